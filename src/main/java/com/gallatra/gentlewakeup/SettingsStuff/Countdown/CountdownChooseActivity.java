/*
 * Lets the user pick a countdown preset. Each preference click builds a fresh set of candidate
 * CountdownConfig objects, one per display style, copying the text, wake-up time and repeat start
 * date from data.countdown into every candidate. The candidates go into the static countdowns
 * list, and refreshCountdowns passes that list to SettingsUtils.startWakeupShow with the number 1.
 * The activity's onActivityResult handles request code 1 by reading an index into that same list,
 * making the chosen candidate data.countdown and calling finishWithResult, which writes data into
 * the activity's intent. When data.appWidgetId is nonzero, several presets are removed from the
 * screen instead of being bound.
 */
package com.gallatra.gentlewakeup.SettingsStuff.Countdown;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.util.Log;
import android.widget.EditText;

import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsActivity;

import app.settings.AlarmBundle;
import app.settings.AppSettings;

import app.countdown.CountdownConfig;
import app.countdown.CountdownList;

import app.settings2.SettingsUtils;

/**
 * Hosts CountdownFragment and turns the returned selection index into the chosen countdown.
 * Everything else it does comes from CountdownBaseActivity.
 */
public class CountdownChooseActivity extends CountdownBaseActivity {

    /**
     * Candidates built by the most recent preset click. The field is static so that
     * onActivityResult in the activity can index the list the fragment filled. Every click clears
     * the list before adding, so position i always holds the candidate built from choices[i].
     */
    static CountdownList countdowns;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 is handled here, the same number refreshCountdowns passes to
        // startWakeupShow. A cancelled result or any other code goes straight to super, leaving
        // data.countdown untouched.
        if(requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // Index of the picked candidate in countdowns.countdowns. A missing extra gives 0,
                // which selects the first candidate. Example: if three styles were built,
                // selectAnswer 2 picks the config built from the third style entry.
                int selection = data.getIntExtra("selectAnswer", 0);
                // The chosen candidate replaces data.countdown outright. It therefore carries the
                // style, the icon file (the preference key) and the fields createCountdown copied
                // from the previous data.countdown.
                countdownFragment.data.countdown = countdowns.countdowns.get(selection);
                // Passing the candidate's own iconFile leaves that value unchanged; the call is
                // what writes data into the intent.
                countdownFragment.finishWithResult(countdownFragment.data.countdown.iconFile);
            }
        }

        // Super runs for every request code, after any selection has already been applied.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back goes through the base class's superBackPressed rather than super.onBackPressed().
        superBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("","CountdownSettingsActivity");
        // A new fragment is handed to setupFragment each time the activity is created. That
        // fragment's onCreate replaces the static countdowns list.
        setupFragment(new CountdownFragment(), savedInstanceState);
    }

    /**
     * Preference screen in which each preset's click handler rebuilds the candidate list and opens
     * the preview. The handlers share the choices field and the static countdowns list.
     */
    public static class CountdownFragment extends CountdownFragmentBase {

        /**
         * Style entries of the latest click. Every handler overwrites this field, so it only ever
         * reflects the most recent click.
         */
        CharSequence[] choices;

        /**
         * Builds one candidate per entry from data.get4x1Entries, each tagged with this
         * preference's key as its icon file, then opens the preview. The result of
         * refreshCountdowns becomes the click result.
         */
        private boolean addYearCountdowns(final Preference preference) {
            choices = data.get4x1Entries(appContext, R.array.countdownStylesValues, false);
            // Clearing first keeps list positions aligned with choices, which onActivityResult
            // relies on when it indexes by selectAnswer. An empty choices array leaves an empty
            // list to preview.
            countdowns.countdowns.clear();
            for (int i = 0; i < choices.length; i++) {
                createCountdown(preference.getKey(), choices[i].toString());
            }
            return refreshCountdowns();
        }

        /**
         * Same steps as addYearCountdowns, except the entries come from data.get2x1Entries.
         */
        private boolean addMonthCountdowns(final Preference preference) {
            choices = data.get2x1Entries(appContext, R.array.countdownStylesValues, false);
            countdowns.countdowns.clear();
            for (int i = 0; i < choices.length; i++) {
                createCountdown(preference.getKey(), choices[i].toString());
            }
            return refreshCountdowns();
        }

        /**
         * Same steps again, with the entries taken from data.get1x1Entries.
         */
        private boolean addDayCountdowns(final Preference preference) {
            choices = data.get1x1Entries(appContext, R.array.countdownStylesValues, false);
            countdowns.countdowns.clear();
            for (int i = 0; i < choices.length; i++) {
                createCountdown(preference.getKey(), choices[i].toString());
            }
            return refreshCountdowns();
        }

        /**
         * Asks for a shared countdown link in a free-text field. OK hands the field to
         * PasteLinkClickListener, which applies the link. Cancel uses CancelClickListener, whose
         * click does nothing. The neutral paste button is created with no listener. Always returns
         * true to the click binding.
         */
        private boolean showSharedLinkDialog(Preference preference) {
            final EditText input = new EditText(appContext);
            input.setMaxLines(6);
            AlertDialog dialog = new AlertDialog.Builder(appContext)
                    .setMessage(R.string.enter_countdown_link)
                    .setView(input)
                    .setPositiveButton(R.string.ok, new PasteLinkClickListener(this, input))
                    .setNeutralButton(R.string.paste, null)
                    .setNegativeButton(R.string.cancel, new CancelClickListener(this))
                    .create();
            // The dialog must be shown before the next step.
            dialog.show();
            // Runs after show() because an AlertDialog creates its buttons only when it is shown,
            // so anything that reaches them through the dialog must come after this point.
            SettingsUtils.setPasteButton(appContext, input, dialog);
            return true;
        }

        /**
         * Shows the add_widget_desc text in a message dialog. This is bound only when the fragment
         * is not editing a widget.
         */
        private boolean showWidgetHelp(Preference preference) {
            SettingsUtils.showMessageDialog(settingsActivity.getString(R.string.add_widget_desc), appContext);
            return true;
        }

        @Override
        public boolean finishWithResult(String iconResourcePkg) {
            data.countdown.iconFile = iconResourcePkg;
            data.writeIntent(settingsActivity.getIntent());
            return super.finishWithResult(iconResourcePkg);
        }

        @Override
        public void refreshUi() {
        }

        /**
         * Builds a candidate with the given style and stores the preference key in iconFile. It
         * copies the text, wake-up hour and minute, and repeat start day, month and year from
         * data.countdown, then appends the candidate to the shared list. Other fields keep their
         * CountdownConfig defaults unless a caller changes the returned object, as the unit,
         * repeat and anniversary handlers do.
         */
        CountdownConfig createCountdown(String resourcePkg,String mainStyle) {
            CountdownConfig countdown = new CountdownConfig("");
            countdown.setStyle(mainStyle);
            countdown.iconFile = resourcePkg;
            countdown.countdownText = data.countdown.countdownText;
            countdown.wakeUpHour = data.countdown.wakeUpHour;
            countdown.wakeUpMinute = data.countdown.wakeUpMinute;
            countdown.repeatStartDay = data.countdown.repeatStartDay;
            countdown.repeatStartMonth = data.countdown.repeatStartMonth;
            countdown.repeatStartYear = data.countdown.repeatStartYear;
            countdowns.countdowns.add(countdown);
            return countdown;
        }

        /**
         * Removes the preference from the screen when the fragment edits a widget (appWidgetId
         * nonzero). Otherwise it binds the preference with the given request code and listeners.
         * In widget mode the click handler passed in is never attached.
         */
        void setupCountdownPref(Preference preference, PreferenceFragment preferenceFragment, Context context, BaseSettingsActivity settingsActivity, AlarmBundle activityLauncher, int requestCode, Preference.OnPreferenceChangeListener listener, Preference.OnPreferenceClickListener clickListener) {
            if(data.appWidgetId != 0) {
                SettingsUtils.removePreferenceFromScreen(this, preference);
            } else {
                SettingsUtils.bindPreference(preference, false, context, settingsActivity, activityLauncher, requestCode, listener, clickListener);
            }
        }

        public boolean refreshCountdowns() {
            // Settings supply the forecast resolution and the wake-up show alpha for the preview
            // options.
            AppSettings settings = activityLauncher.appSettings;
            int cardMargin = SettingsUtils.MODE_SNOOZE;
            // Previews every candidate in countdowns at once. The 1 passed here matches the
            // request code onActivityResult handles. Besides literal flags, the display options
            // carry cardMargin, the current countdown style and the candidate list itself.
            SettingsUtils.startWakeupShow(settingsActivity, 1, settings,
                    SettingsUtils.createDisplayOptions(false,false,0,false,settings.weatherSettings.forecastResolution,false,false,0,false,"",0,true,0,settings.infoAlphaWakeupShow,cardMargin,data.countdown.countdownStyle,countdowns,false,0,false));
            // Always false, and every preset handler returns this value as its click result.
            return false;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // The base setup runs before the preferences are inflated.
            super.onCreate(savedInstanceState);
            // The preferences must be inflated before the findPreference calls below, which look
            // them up by key in this resource.
            addPreferencesFromResource(R.xml.pref_choose_countdown);

            final CountdownFragment myReference = this;

            // A new list replaces whatever the static field held, so candidates left from an
            // earlier fragment are dropped before any click can add new ones.
            countdowns = new CountdownList();

            final Preference createYearCountdowns = findPreference("year_countdown");
            // The year, month and day presets each call their own builder through the captured
            // myReference, differing only in which entry list they use.
            SettingsUtils.bindClickListener(appContext,createYearCountdowns,(Preference preference) ->
                    myReference.addYearCountdowns(preference));

            final Preference createMonthCountdowns = findPreference("month_countdown");
            SettingsUtils.bindClickListener(appContext,createMonthCountdowns,(Preference preference) ->
                    myReference.addMonthCountdowns(preference));

            final Preference createDayCountdowns = findPreference("day_countdown");
            SettingsUtils.bindClickListener(appContext,createDayCountdowns,(Preference preference) ->
                    myReference.addDayCountdowns(preference));

            // The shared-link entry is bound in every mode, widget or not.
            final Preference getSharedCountdown = findPreference("get_shared_countdown");
            SettingsUtils.bindClickListener(appContext, getSharedCountdown, (Preference preference) ->
                    myReference.showSharedLinkDialog(preference));

            final Preference getWidgetInfo = findPreference("widgets_countdown");
            // In widget mode (appWidgetId nonzero) the widget help entry is removed instead of
            // bound.
            if(data.appWidgetId != 0) {
                SettingsUtils.removePreferenceFromScreen(this,getWidgetInfo);
            } else {
                SettingsUtils.bindClickListener(appContext, getWidgetInfo, (Preference preference) ->
                        myReference.showWidgetHelp(preference));
            }

            final Preference getCountdownSeconds = findPreference("countdown_seconds_only");
            // The seconds-only preset is likewise removed in widget mode. The minutes, hours,
            // weeks and months presets below are bound in every mode.
            if(data.appWidgetId != 0) {
                SettingsUtils.removePreferenceFromScreen(this,getCountdownSeconds);
            } else {
                // All the bindings from here on pass request code 901 and no change listener; only
                // the click handler differs between them.
                SettingsUtils.bindPreference(getCountdownSeconds, false, appContext, settingsActivity, activityLauncher,
                        901, null, new Preference.OnPreferenceClickListener() {
                            @Override
                            public boolean onPreferenceClick(Preference preference) {
                                // Unit presets take their styles from data.getStyleEntryValues, so
                                // each style yields one candidate that counts in a single unit.
                                choices = data.getStyleEntryValues(appContext);
                                countdowns.countdowns.clear();
                                for(int i = 0;i < choices.length;i++) {
                                    CountdownConfig countdown = createCountdown(preference.getKey(),choices[i].toString());
                                    // The mask is zeroed before the single unit is set, and the
                                    // unit's name is also stored as text in countdownSingleUnit.
                                    countdown.multiUnitMask = 0;
                                    countdown.setSingleUnit(CountdownConfig.UNIT_SECONDS);
                                    countdown.countdownSingleUnit = "seconds";
                                }
                                return refreshCountdowns();
                            }
                        });
            }

            final Preference getCountdownMinutes = findPreference("countdown_minutes_only");
            SettingsUtils.bindPreference(getCountdownMinutes,false,appContext,settingsActivity,activityLauncher,
                    901,null,new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            // Same build as the seconds preset, except every candidate counts in
                            // minutes.
                            choices = data.getStyleEntryValues(appContext);
                            countdowns.countdowns.clear();
                            for(int i = 0;i < choices.length;i++) {
                                CountdownConfig countdown = createCountdown(preference.getKey(),choices[i].toString());
                                countdown.multiUnitMask = 0;
                                countdown.setSingleUnit(CountdownConfig.UNIT_MINUTES);
                                countdown.countdownSingleUnit = "minutes";
                            }
                            return refreshCountdowns();
                        }
                    });

            final Preference getCountdownHours = findPreference("countdown_hours_only");
            SettingsUtils.bindPreference(getCountdownHours,false,appContext,settingsActivity,activityLauncher,
                    901,null,new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            // Same build again, with hours as the single unit.
                            choices = data.getStyleEntryValues(appContext);
                            countdowns.countdowns.clear();
                            for(int i = 0;i < choices.length;i++) {
                                CountdownConfig countdown = createCountdown(preference.getKey(),choices[i].toString());
                                countdown.multiUnitMask = 0;
                                countdown.setSingleUnit(CountdownConfig.UNIT_HOURS);
                                countdown.countdownSingleUnit = "hours";
                            }
                            return refreshCountdowns();
                        }
                    });

            final Preference getCountdownWeeks = findPreference("countdown_weeks_only");
            SettingsUtils.bindPreference(getCountdownWeeks,false,appContext,settingsActivity,activityLauncher,
                    901,null,new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            // Same build, with weeks as the single unit.
                            choices = data.getStyleEntryValues(appContext);
                            countdowns.countdowns.clear();
                            for(int i = 0;i < choices.length;i++) {
                                CountdownConfig countdown = createCountdown(preference.getKey(),choices[i].toString());
                                countdown.multiUnitMask = 0;
                                countdown.setSingleUnit(CountdownConfig.UNIT_WEEKS);
                                countdown.countdownSingleUnit = "weeks";
                            }
                            return refreshCountdowns();
                        }
                    });

            final Preference getCountdownMonths = findPreference("countdown_months_only");
            SettingsUtils.bindPreference(getCountdownMonths,false,appContext,settingsActivity,activityLauncher,
                    901,null,new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            // Same build, with months as the single unit.
                            choices = data.getStyleEntryValues(appContext);
                            countdowns.countdowns.clear();
                            for(int i = 0;i < choices.length;i++) {
                                CountdownConfig countdown = createCountdown(preference.getKey(),choices[i].toString());
                                countdown.multiUnitMask = 0;
                                countdown.setSingleUnit(CountdownConfig.UNIT_MONTHS);
                                countdown.countdownSingleUnit = "months";
                            }
                            return refreshCountdowns();
                        }
                    });

            final Preference getAutoRepeat = findPreference("auto_repeat_yearly");
            SettingsUtils.bindPreference(getAutoRepeat,false,appContext,settingsActivity,activityLauncher,
                    901,null,new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            // Repeat presets keep the copied fields and only set the repeat text,
                            // here yearly.
                            choices = data.getStyleEntryValues(appContext);
                            countdowns.countdowns.clear();
                            for(int i = 0;i < choices.length;i++) {
                                CountdownConfig countdown = createCountdown(preference.getKey(),choices[i].toString());
                                countdown.repeat = "yearly";
                            }
                            return refreshCountdowns();
                        }
                    });

            final Preference getAutoRepeat2 = findPreference("auto_repeat_monthly");
            SettingsUtils.bindPreference(getAutoRepeat2,false,appContext,settingsActivity,activityLauncher,
                    901,null,new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            // Same as the yearly preset, except the repeat text is monthly.
                            choices = data.getStyleEntryValues(appContext);
                            countdowns.countdowns.clear();
                            for(int i = 0;i < choices.length;i++) {
                                CountdownConfig countdown = createCountdown(preference.getKey(),choices[i].toString());
                                countdown.repeat = "monthly";
                            }
                            return refreshCountdowns();
                        }
                    });

            final Preference getAutoRepeat3 = findPreference("auto_repeat_weekly");
            SettingsUtils.bindPreference(getAutoRepeat3,false,appContext,settingsActivity,activityLauncher,
                    901,null,new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            // Same again, with weekly as the repeat text.
                            choices = data.getStyleEntryValues(appContext);
                            countdowns.countdowns.clear();
                            for(int i = 0;i < choices.length;i++) {
                                CountdownConfig countdown = createCountdown(preference.getKey(),choices[i].toString());
                                countdown.repeat = "weekly";
                            }
                            return refreshCountdowns();
                        }
                    });

            final Preference getMonthlyAnniversary = findPreference("monthly_anniversary");
            // The anniversary presets go through setupCountdownPref, so each of them disappears in
            // widget mode instead of being bound.
            setupCountdownPref(getMonthlyAnniversary,this,appContext,settingsActivity,activityLauncher,
                    901,null,new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            choices = data.getStyleEntryValues(appContext);
                            countdowns.countdowns.clear();
                            for(int i = 0;i < choices.length;i++) {
                                CountdownConfig countdown = createCountdown(preference.getKey(),choices[i].toString());
                                // Each candidate gets two memorial flags: the interval flag
                                // (monthly here) and FLAG_ANNIVERSARIES. The weekly, 10-day,
                                // 25-day, 10-week and 5-month presets below use the same pairing
                                // with their own interval flag.
                                countdown.addMemorial(CountdownConfig.FLAG_MONTHLY);
                                countdown.addMemorial(CountdownConfig.FLAG_ANNIVERSARIES);
                            }
                            return refreshCountdowns();
                        }
                    });

            final Preference getWeeklyAnniversary = findPreference("weekly_anniversary");
            setupCountdownPref(getWeeklyAnniversary,this,appContext,settingsActivity,activityLauncher,
                    901,null,new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            choices = data.getStyleEntryValues(appContext);
                            countdowns.countdowns.clear();
                            for(int i = 0;i < choices.length;i++) {
                                CountdownConfig countdown = createCountdown(preference.getKey(),choices[i].toString());
                                countdown.addMemorial(CountdownConfig.FLAG_WEEKLY);
                                countdown.addMemorial(CountdownConfig.FLAG_ANNIVERSARIES);
                            }
                            return refreshCountdowns();
                        }
                    });

            final Preference getAnniversary10Days = findPreference("anniversary_10_days");
            setupCountdownPref(getAnniversary10Days,this,appContext,settingsActivity,activityLauncher,
                    901,null,new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            choices = data.getStyleEntryValues(appContext);
                            countdowns.countdowns.clear();
                            for(int i = 0;i < choices.length;i++) {
                                CountdownConfig countdown = createCountdown(preference.getKey(),choices[i].toString());
                                countdown.addMemorial(CountdownConfig.FLAG_EVERY10DAYS);
                                countdown.addMemorial(CountdownConfig.FLAG_ANNIVERSARIES);
                            }
                            return refreshCountdowns();
                        }
                    });

            final Preference getAnniversary25Days = findPreference("anniversary_25_days");
            setupCountdownPref(getAnniversary25Days,this,appContext,settingsActivity,activityLauncher,
                    901,null,new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            choices = data.getStyleEntryValues(appContext);
                            countdowns.countdowns.clear();
                            for(int i = 0;i < choices.length;i++) {
                                CountdownConfig countdown = createCountdown(preference.getKey(),choices[i].toString());
                                countdown.addMemorial(CountdownConfig.FLAG_EVERY25DAYS);
                                countdown.addMemorial(CountdownConfig.FLAG_ANNIVERSARIES);
                            }
                            return refreshCountdowns();
                        }
                    });

            final Preference getAnniversary10Weeks = findPreference("anniversary_10_weeks");
            setupCountdownPref(getAnniversary10Weeks,this,appContext,settingsActivity,activityLauncher,
                    901,null,new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            choices = data.getStyleEntryValues(appContext);
                            countdowns.countdowns.clear();
                            for(int i = 0;i < choices.length;i++) {
                                CountdownConfig countdown = createCountdown(preference.getKey(),choices[i].toString());
                                countdown.addMemorial(CountdownConfig.FLAG_EVERY10WEEKS);
                                countdown.addMemorial(CountdownConfig.FLAG_ANNIVERSARIES);
                            }
                            return refreshCountdowns();
                        }
                    });

            final Preference getAnniversary5Months = findPreference("anniversary_5_months");
            setupCountdownPref(getAnniversary5Months,this,appContext,settingsActivity,activityLauncher,
                    901,null,new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            choices = data.getStyleEntryValues(appContext);
                            countdowns.countdowns.clear();
                            for(int i = 0;i < choices.length;i++) {
                                CountdownConfig countdown = createCountdown(preference.getKey(),choices[i].toString());
                                countdown.addMemorial(CountdownConfig.FLAG_EVERY5MONTHS);
                                countdown.addMemorial(CountdownConfig.FLAG_ANNIVERSARIES);
                            }
                            return refreshCountdowns();
                        }
                    });

            final Preference getLast2Weeks = findPreference("count_last_2_weeks");
            // Appends the counter_not_whole_year text to the existing summary. This runs before
            // setupCountdownPref, so it happens even when the preference is then removed in widget
            // mode.
            getLast2Weeks.setSummary(getLast2Weeks.getSummary() + " " + appContext.getString(R.string.counter_not_whole_year));
            setupCountdownPref(getLast2Weeks,this,appContext,settingsActivity,activityLauncher,
                    901,null,new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            choices = data.getStyleEntryValues(appContext);
                            countdowns.countdowns.clear();
                            for(int i = 0;i < choices.length;i++) {
                                CountdownConfig countdown = createCountdown(preference.getKey(),choices[i].toString());
                                // The last-period presets add only their own flag, without
                                // FLAG_ANNIVERSARIES.
                                countdown.addMemorial(CountdownConfig.FLAG_LAST_2_WEEKS);
                            }
                            return refreshCountdowns();
                        }
                    });

            final Preference getLastWeek = findPreference("count_last_week");
            getLastWeek.setSummary(getLastWeek.getSummary() + " " + appContext.getString(R.string.counter_not_whole_year));
            // Looks the preference up again by the same key that getLastWeek was found with.
            setupCountdownPref(findPreference("count_last_week"),this,appContext,settingsActivity,activityLauncher,
                    901,null,new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            choices = data.getStyleEntryValues(appContext);
                            countdowns.countdowns.clear();
                            for(int i = 0;i < choices.length;i++) {
                                CountdownConfig countdown = createCountdown(preference.getKey(),choices[i].toString());
                                countdown.addMemorial(CountdownConfig.FLAG_LAST_WEEK);
                            }
                            return refreshCountdowns();
                        }
                    });

            final Preference getLast10Days = findPreference("count_last_10_days");
            getLast10Days.setSummary(getLast10Days.getSummary() + " " + appContext.getString(R.string.counter_not_whole_year));
            // Same lookup again, by the key already used for getLast10Days.
            setupCountdownPref(findPreference("count_last_10_days"),this,appContext,settingsActivity,activityLauncher,
                    901,null,new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            choices = data.getStyleEntryValues(appContext);
                            countdowns.countdowns.clear();
                            for(int i = 0;i < choices.length;i++) {
                                CountdownConfig countdown = createCountdown(preference.getKey(),choices[i].toString());
                                countdown.addMemorial(CountdownConfig.FLAG_LAST_10_DAYS);
                            }
                            return refreshCountdowns();
                        }
                    });

            // Runs after every preference has been bound or removed.
            SettingsUtils.updatePremiumTitle(this,appContext,activityLauncher);

            refreshUi();
        }
    }
}
