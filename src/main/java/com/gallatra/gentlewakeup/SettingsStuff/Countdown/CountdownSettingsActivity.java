/*
 * Settings screen for one countdown. The nested fragment maps the config to preferences for time,
 * style, repeat, anniversary markers and past-range display, and writes each change back into
 * data.countdown. Every change handler then calls refreshUi, which rebuilds the summaries and runs
 * the base version to save and broadcast. The style arrays are static fields of the activity,
 * filled in the fragment's onCreate. They are read by the style preview, the summaries and the
 * activity's onActivityResult, which applies the style index returned under "selectAnswer".
 */
package com.gallatra.gentlewakeup.SettingsStuff.Countdown;

import android.app.TimePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.util.Log;

import com.gallatra.gentlewakeup.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import app.countdown.CountdownConfig;
import app.countdown.CountdownList;

import app.settings.AppSettings;

import app.settings2.SettingsUtils;

public class CountdownSettingsActivity extends CountdownBaseActivity {
    /**
     * Static nested fragment, so it reaches the style arrays only through the activity's static
     * fields.
     */
    public static class CountdownSettingsFragment extends CountdownFragmentBase {

        /**
         * Builds the selection from the config: each key is added only if its flag is set. The
         * keys must match the ones the change listener in onCreate applies, or a checked value
         * would not map back to its flag.
         */
        private void initAnniversaries(){
            HashSet<String> desired = new HashSet<>();
            collectAnniversaryFlag(desired, "yearly", CountdownConfig.FLAG_YEARLY);
            collectAnniversaryFlag(desired, "monthly", CountdownConfig.FLAG_MONTHLY);
            collectAnniversaryFlag(desired, "weekly", CountdownConfig.FLAG_WEEKLY);
            collectAnniversaryFlag(desired, "every25month", CountdownConfig.FLAG_EVERY25MONTHS);
            collectAnniversaryFlag(desired, "every10month", CountdownConfig.FLAG_EVERY10MONTHS);
            collectAnniversaryFlag(desired, "every5month", CountdownConfig.FLAG_EVERY5MONTHS);
            collectAnniversaryFlag(desired, "every25week", CountdownConfig.FLAG_EVERY25WEEKS);
            collectAnniversaryFlag(desired, "every10week", CountdownConfig.FLAG_EVERY10WEEKS);
            collectAnniversaryFlag(desired, "every5week", CountdownConfig.FLAG_EVERY5WEEKS);
            collectAnniversaryFlag(desired, "every100day", CountdownConfig.FLAG_EVERY100DAYS);
            collectAnniversaryFlag(desired, "every25day", CountdownConfig.FLAG_EVERY25DAYS);
            collectAnniversaryFlag(desired, "every10day", CountdownConfig.FLAG_EVERY10DAYS);
            collectAnniversaryFlag(desired, "every5day", CountdownConfig.FLAG_EVERY5DAYS);
            collectAnniversaryFlag(desired, "funnyDayNumbers", CountdownConfig.FLAG_FUNNY_DAY_NUMBERS);
            collectAnniversaryFlag(desired, "funnyWeekNumbers", CountdownConfig.FLAG_FUNNY_WEEK_NUMBERS);
            collectAnniversaryFlag(desired, "funnyMonthNumbers", CountdownConfig.FLAG_FUNNY_MONTH_NUMBERS);
            collectAnniversaryFlag(desired, "funnyFullNumbers", CountdownConfig.FLAG_FUNNY_YEAR_MONTH_DAY_NUMBERS);
            // setValues replaces the stored selection, so a flag cleared in the config is also
            // unchecked on screen.
            anniversariesPreference.setValues(desired);
        }

        private boolean showTimePicker(Preference preference) {
            // Opens a 24-hour picker seeded with the current wake-up time. setCancelable(false)
            // blocks dismissal by the back key or an outside touch, and CountdownTimeSetListener
            // writes the chosen time back.
            TimePickerDialog tpd = new TimePickerDialog(appContext, new CountdownTimeSetListener(this), data.countdown.wakeUpHour, data.countdown.wakeUpMinute, true);
            tpd.setCancelable(false);
            tpd.show();
            return (true);
        }

        private boolean showStylePicker(Preference preference) {
            // Builds one clone of the countdown per style value, differing only in countdownStyle,
            // so the preview shows each style with the user's other settings; with three style
            // values the list holds three configs.
            CountdownList cdl=new CountdownList();
            for(int i=0;i<styleValues.length;++i){
                CountdownConfig config=data.countdown.clone();
                config.countdownStyle = styleValues[i].toString();
                cdl.countdowns.add(config);
            }
            // The preview runs in SettingsUtils.MODE_SNOOZE. It is started from the activity with
            // request code 1, which matches the requestCode==1 check in the activity's
            // onActivityResult that reads "selectAnswer".
            int VORSCHAU_LAUFZEIT=SettingsUtils.MODE_SNOOZE;
            AppSettings appSettings=activityLauncher.appSettings;
            SettingsUtils.startWakeupShow(settingsActivity, 1, appSettings, SettingsUtils.createDisplayOptions(false, false, 0, false, appSettings.weatherSettings.forecastResolution, false, false, 0, false, "", 0, true, 0, appSettings.infoAlphaWakeupShow, VORSCHAU_LAUFZEIT, data.countdown.countdownStyle, cdl, false, 0, false));
            return (true);
        }

        private boolean openAppearance(Preference preference) {
            // Started from the fragment, so the result reaches the inherited onActivityResult,
            // which reloads the config and refreshes.
            launchActivity(CountdownAppearanceActivity.class);
            return (true);
        }

        private boolean openPreview(Preference preference) {
            // Hands both the launcher bundle and the current config over with request code 1.
            SettingsUtils.launchSettingsWithDefaults(settingsActivity, 1, activityLauncher, data);
            return (true);
        }

        /**
         * Sets the flag when its key is in the selected set and clears it otherwise, so one call
         * per key fully syncs that flag; flags without a call are left unchanged.
         */
        private void applyAnniversaryFlag(HashSet set, String setId, int flag) {
            if (set.contains(setId)==true) {
                data.countdown.addMemorial(flag);
            } else {
                data.countdown.removeMemorial(flag);
            }
        }

        /**
         * Only adds and never removes, so target should start empty for the result to mirror the
         * config.
         */
        private void collectAnniversaryFlag(Set target, String setId, int flag) {
            if (data.countdown.isMemorialSet(flag) == true) {
                target.add(setId);
            }
        }

        FirebaseAnalytics analytics;
        /**
         * Preference handles found by key in onCreate; refreshUi reads all of them, so it must not
         * run before they are assigned.
         */
        Preference stylePreference;
        Preference timePreference;
        ListPreference repeatPreference;
        MultiSelectListPreference anniversariesPreference;
        MultiSelectListPreference visiblePreference;

        /**
         * Same mapping as initAnniversaries but for the past-range keys; the shared helpers work
         * for both because each call touches only the flag it is given.
         */
        private void initVisible(){
            HashSet<String> desired = new HashSet<>();
            collectAnniversaryFlag(desired, "lastMonth", CountdownConfig.FLAG_LAST_MONTH);
            collectAnniversaryFlag(desired, "last4Weeks", CountdownConfig.FLAG_LAST_4_WEEKS);
            collectAnniversaryFlag(desired, "last3Weeks", CountdownConfig.FLAG_LAST_3_WEEKS);
            collectAnniversaryFlag(desired, "last2Weeks", CountdownConfig.FLAG_LAST_2_WEEKS);
            collectAnniversaryFlag(desired, "lastWeek", CountdownConfig.FLAG_LAST_WEEK);
            collectAnniversaryFlag(desired, "last10Days", CountdownConfig.FLAG_LAST_10_DAYS);
            collectAnniversaryFlag(desired, "showAnniversary", CountdownConfig.FLAG_ANNIVERSARIES);
            visiblePreference.setValues(desired);

        }

        @Override
        public void refreshUi() {
            // Rebuilds every summary from data.countdown, then runs the base version, so each
            // handler that calls this also saves the config and notifies the widget.
            stylePreference.setSummary(
                    SettingsUtils.lookupEntryLabel(data.countdown.countdownStyle
                            , styleTitles, styleValues));
            repeatPreference.setSummary(
                    SettingsUtils.getEntryForValue(data.countdown.repeat,repeatPreference));
            Calendar calendar
                    =Calendar.getInstance();
            timePreference.setSummary(data.countdown.formatTargetTime(calendar));
            anniversariesPreference.
                    setSummary(
                            data.countdown.describeUnits(appContext)
                    );
            visiblePreference.
                    setSummary(
                            data.countdown.describePastUnits(appContext)
                    );
            super.refreshUi();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_countdown_settings);

            analytics = FirebaseAnalytics.getInstance(appContext);

            // Fills the activity's static style arrays, which the summaries, the style preview and
            // onActivityResult all index into; they must be set before the first refreshUi at the
            // end of onCreate.
            styleTitles = data.getStyleEntryNames(appContext);
            styleValues = data.getStyleEntryValues(appContext);



            timePreference = findPreference("countdownTime");
            SettingsUtils.bindClickListener(appContext, timePreference, (Preference preference) -> {return showTimePicker(preference);});
            stylePreference = findPreference("countdownStyle");
            SettingsUtils.bindClickListener(appContext, stylePreference, (Preference preference) -> {return showStylePicker(preference);});
            repeatPreference = (ListPreference) findPreference("countdownRepeat");
            // Shows the config's repeat value before the lock and listener are attached.
            repeatPreference.setValue(data.countdown.repeat);
            // Bound through applyPremiumLock with request code 901; the base onActivityResult
            // skips 901, so that result never reloads the config.
            SettingsUtils.applyPremiumLock(repeatPreference, appContext, settingsActivity, activityLauncher,
                    901, new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object value) {
                            // ListPreference supplies the chosen entry value as a String.
                            data.countdown.repeat = (String) value;
                            refreshUi();
                            return (true);
                        }
                    },null);

            SettingsUtils.bindClickListener(appContext, findPreference("appearance"), (Preference preference) -> {return openAppearance(preference);});
            SettingsUtils.bindClickListener(appContext, findPreference("preview"), (Preference preference) -> {return openPreview(preference);});

            anniversariesPreference=(MultiSelectListPreference)
                    findPreference("countdownAnniversaries");
            initAnniversaries();
            SettingsUtils.applyPremiumLock(anniversariesPreference, appContext, settingsActivity, activityLauncher,901, new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object value) {
                    // The new selection arrives as a set of strings. Every anniversary key is
                    // applied, so unchecked keys clear their flags.
                    HashSet desired = (HashSet) value;
                    applyAnniversaryFlag(desired, "yearly", CountdownConfig.FLAG_YEARLY);
                    applyAnniversaryFlag(desired, "monthly", CountdownConfig.FLAG_MONTHLY);
                    applyAnniversaryFlag(desired, "weekly",CountdownConfig.FLAG_WEEKLY);
                    applyAnniversaryFlag(desired, "every25month", CountdownConfig.FLAG_EVERY25MONTHS);
                    applyAnniversaryFlag(desired, "every10month", CountdownConfig.FLAG_EVERY10MONTHS);
                    applyAnniversaryFlag(desired, "every5month", CountdownConfig.FLAG_EVERY5MONTHS);
                    applyAnniversaryFlag(desired, "every25week", CountdownConfig.FLAG_EVERY25WEEKS);
                    applyAnniversaryFlag(desired, "every10week", CountdownConfig.FLAG_EVERY10WEEKS);
                    applyAnniversaryFlag(desired, "every5week", CountdownConfig.FLAG_EVERY5WEEKS);
                    applyAnniversaryFlag(desired, "every100day", CountdownConfig.FLAG_EVERY100DAYS);
                    applyAnniversaryFlag(desired, "every25day", CountdownConfig.FLAG_EVERY25DAYS);
                    applyAnniversaryFlag(desired, "every10day", CountdownConfig.FLAG_EVERY10DAYS);
                    applyAnniversaryFlag(desired, "every5day", CountdownConfig.FLAG_EVERY5DAYS);
                    applyAnniversaryFlag(desired, "funnyDayNumbers", CountdownConfig.FLAG_FUNNY_DAY_NUMBERS);
                    applyAnniversaryFlag(desired, "funnyWeekNumbers", CountdownConfig.FLAG_FUNNY_WEEK_NUMBERS);
                    applyAnniversaryFlag(desired, "funnyMonthNumbers", CountdownConfig.FLAG_FUNNY_MONTH_NUMBERS);
                    applyAnniversaryFlag(desired, "funnyFullNumbers", CountdownConfig.FLAG_FUNNY_YEAR_MONTH_DAY_NUMBERS);

                    refreshUi();
                    return (true);
                }
            }, null);



            visiblePreference=(MultiSelectListPreference)
                    findPreference("countdownVisible");
            // With a valid appWidgetId the past-range preference is removed and its flags are left
            // as they are. Otherwise it is filled and bound like the anniversaries.
            if (data.appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                SettingsUtils.removePreferenceFromScreen(this, visiblePreference);
            } else {
                initVisible();
                SettingsUtils.applyPremiumLock(visiblePreference, appContext, settingsActivity, activityLauncher, 901, new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object value) {
                        HashSet desired = (HashSet) value;
                        applyAnniversaryFlag(desired, "lastMonth", CountdownConfig.FLAG_LAST_MONTH);
                        applyAnniversaryFlag(desired, "last4Weeks", CountdownConfig.FLAG_LAST_4_WEEKS);
                        applyAnniversaryFlag(desired, "last3Weeks", CountdownConfig.FLAG_LAST_3_WEEKS);
                        applyAnniversaryFlag(desired, "last2Weeks", CountdownConfig.FLAG_LAST_2_WEEKS);
                        applyAnniversaryFlag(desired, "lastWeek", CountdownConfig.FLAG_LAST_WEEK);
                        applyAnniversaryFlag(desired, "last10Days", CountdownConfig.FLAG_LAST_10_DAYS);
                        applyAnniversaryFlag(desired, "showAnniversary", CountdownConfig.FLAG_ANNIVERSARIES);

                        refreshUi();
                        return (true);
                    }
                }, null);
            }
            // First summaries, after every preference handle has been assigned.
            refreshUi();
        }
    }
    CountdownSettingsFragment settingsFragment;
    /**
     * Static, so each activity instance shares the values loaded last.
     */
    static CharSequence[] styleTitles;
    static CharSequence[] styleValues;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("", "CountdownSettingsActivity");
        settingsFragment=new CountdownSettingsFragment();
        setupFragment(settingsFragment, savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the preview's answer: "selectAnswer" is an index into styleValues, so 2 picks
        // the third style value. Without that extra the branch is skipped, so the default 0 is
        // never used.
        if (requestCode==1 && resultCode == RESULT_OK && data!=null && data.hasExtra("selectAnswer")) {
            int style=data.getIntExtra("selectAnswer", 0);
            settingsFragment.data.countdown.setStyle(styleValues[style].toString());
            // Re-inflates for the new style before refreshUi saves it and updates the summaries.
            settingsFragment.updateStyle();
            settingsFragment.refreshUi();

            Bundle bundle = new Bundle();
            // Logs the style as stored after setStyle.
            bundle.putString("countdownStyle", settingsFragment.data.countdown.countdownStyle);
            FirebaseAnalytics.getInstance(this).logEvent("my_select_countdown", bundle);
        }

        // Runs for every result, including those handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }


}
