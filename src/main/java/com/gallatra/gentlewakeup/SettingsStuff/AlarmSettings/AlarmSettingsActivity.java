/*
 * Builds the main settings screen for one alarm. The activity hosts AlarmMainFragment, which loads
 * the pref_alarm layout and removes entries that do not apply. It wires each remaining entry
 * either to open a sub-screen or to write straight into alarmState.alarm and then call
 * notifyChanged. Entries are removed for new alarms, on devices without a vibrator, and for
 * time-change settings when none applies. refreshUi rebuilds every summary from the alarm model;
 * it runs at the end of onCreate and after each activity result, so edits made in sub-screens show
 * up here. Choosing a maximum wake-up time below the alarm's largest offset can raise a warning
 * dialog, whose two buttons are handled by DisableWarningListener and ResetMaxWakeUpListener.
 */
package com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.SwitchPreference;

import com.gallatra.gentlewakeup.R;

import com.gallatra.gentlewakeup.HardwareManager.VibratorCompatible;

import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsActivity;

import app.settings2.SettingsUtils;

import logging.AppLog;

/**
 * Keeps no state of its own; it only creates the fragment, shows it and hands it the device's
 * vibrator wrapper.
 */
public class AlarmSettingsActivity extends BaseSettingsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlarmMainFragment fragment = new AlarmMainFragment();
        showFragment(fragment, savedInstanceState);
        // Assigned after attachFragment, so the fragment's onCreate relies on this field being set
        // before it runs; reading vibrator.hasVibrator() earlier would hit a null field.
        fragment.vibrator = VibratorCompatible.getFromSystemService(AlarmSettingsActivity.this);
    }


    /**
     * Each preference field is looked up once in onCreate, before any removal, so refreshUi can
     * still reach entries that were taken off the screen.
     */
    public static class AlarmMainFragment extends AlarmSettingsFragment {
        Preference lightSettings;
        Preference soundSettings;
        Preference vibrationSettings;
        ListPreference maxWakeUpMinutes;
        Preference snoozeSettings;
        Preference startApp;
        SwitchPreference startAppEnabled;
        Preference sundialSettings;
        Preference timeShiftSettings;
        Preference timeChangeSettings;
        Preference wakeupShowSettings;
        /**
         * Read in both onCreate and refreshUi; its answer decides whether the vibration entry
         * exists at all.
         */
        public VibratorCompatible vibrator;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_alarm);
            lightSettings = findPreference("lightSettings");
            SettingsUtils.bindClickListener(appContext, lightSettings, this::openLightSettings);

            soundSettings = findPreference("soundSettings");
            SettingsUtils.bindClickListener(appContext, soundSettings, this::openSoundSettings);

            vibrationSettings = findPreference("vibrationSettings");
            // Without a vibrator, the vibration entry is removed from its category and gets no
            // click listener; refreshUi skips its summary for the same reason.
            if (!vibrator.hasVibrator()) {
                PreferenceCategory cat = (PreferenceCategory) findPreference("wakeUpMethods");
                cat.removePreference(vibrationSettings);
            } else
                SettingsUtils.bindClickListener(appContext, vibrationSettings, this::openVibrationSettings);

            snoozeSettings = findPreference("snoozeSettings");
            SettingsUtils.bindClickListener(appContext, snoozeSettings, this::openSnoozeSettings);

            Preference displaySettings = findPreference("displaySettings");
            SettingsUtils.bindClickListener(appContext, displaySettings, this::openDisplaySettings);

            wakeupShowSettings = findPreference("wakeupShowSettings");
            SettingsUtils.bindClickListener(appContext, wakeupShowSettings, this::openWakeupShowSettings);

            EditTextPreference name = (EditTextPreference) findPreference("alarmName");
            // New alarms get no name entry: it is removed from the expert category. This is also
            // why refreshUi only looks up "alarmName" for existing alarms, since a removed
            // preference is no longer found in the hierarchy.
            if (alarmState.isNew) {
                PreferenceCategory adv = (PreferenceCategory) findPreference("expertSettingsCategory");
                adv.removePreference(name);
            } else {
                name.setText(alarmState.alarm.name);
                SettingsUtils.bindChangeListener(appContext, name,
                        this::onAlarmNameChanged);
            }

            maxWakeUpMinutes = (ListPreference) findPreference("maxWakeUpMinutes");
            // The list holds string values, so the int minutes are converted for display;
            // onMaxWakeUpMinutesChanged parses them back.
            maxWakeUpMinutes.setValue(String.valueOf(alarmState.alarm.maxWakeUpMinutes));
            SettingsUtils.bindChangeListener(appContext, maxWakeUpMinutes,
                    this::onMaxWakeUpMinutesChanged);

            startAppEnabled = (SwitchPreference) findPreference("startAppEnabled");
            startAppEnabled.setChecked(alarmState.alarm.startAppEnabled);
            // The change listener handed to applyPremiumLock is what copies the switch's Boolean
            // into the alarm; refreshUi ties the app chooser entry's enabled state to this flag.
            SettingsUtils.applyPremiumLock(startAppEnabled, appContext, settingsActivity,
                    activityLauncher, 901, new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            alarmState.alarm.startAppEnabled = (Boolean) newValue;
                            notifyChanged();
                            return true;
                        }
                    }, null);

            startApp = findPreference("startApp");
            SettingsUtils.bindClickListener(appContext, startApp, this::openStartAppChooser);

            sundialSettings = findPreference("sundialSettings");
            // Sundial and time-shift entries are wired only for alarms that are not new; for new
            // alarms they are removed instead.
            if (alarmState.isNew)
                SettingsUtils.removePreferenceFromScreen(this, sundialSettings);
            else
                SettingsUtils.bindClickListener(appContext, sundialSettings,
                        this::openSundialSettings);

            timeShiftSettings = findPreference("timeShiftSettings");
            if (alarmState.isNew)
                SettingsUtils.removePreferenceFromScreen(this, timeShiftSettings);
            else
                SettingsUtils.bindClickListener(appContext, timeShiftSettings,
                        this::openTimeShiftSettingsFlagOff);

            timeChangeSettings = findPreference("timeChangeSettings");
            // The time-change entry is kept only for an existing alarm that either has an upcoming
            // time zone change or already uses TIME_CHANGE mode; a result of 0L is taken here as
            // no change. Example: existing alarm, result 0L, mode not TIME_CHANGE → entry removed.
            if (alarmState.isNew || (SettingsUtils.findNextTimeZoneChange(alarmState.alarm) == 0L
                    && alarmState.alarm.adjustWakeupTime != AlarmSettings.AdjustMode.TIME_CHANGE))
                SettingsUtils.removePreferenceFromScreen(this, timeChangeSettings);
            else
                SettingsUtils.bindClickListener(appContext, timeChangeSettings,
                        this::openTimeShiftSettingsFlagOn);

            // Fills every summary once all listeners are bound.
            refreshUi();
        }

        private boolean openLightSettings(Preference preference) {
            launchSettingsActivity(LightSettingsActivity.class);
            return true;
        }

        private boolean openSoundSettings(Preference preference) {
            launchSettingsActivity(SoundSettingsActivity.class);
            return true;
        }

        private boolean openVibrationSettings(Preference preference) {
            launchSettingsActivity(VibrationSettingsActivity.class);
            return true;
        }

        private boolean openSnoozeSettings(Preference preference) {
            launchSettingsActivity(SnoozeSettingsActivity.class);
            return true;
        }

        private boolean openDisplaySettings(Preference preference) {
            launchSettingsActivity(AlarmDisplaySettingsActivity.class);
            return true;
        }

        private boolean openWakeupShowSettings(Preference preference) {
            launchSettingsActivity(AlarmWakeupShowSettingsActivity.class);
            return true;
        }

        private boolean onAlarmNameChanged(Preference preference, Object newValue) {
            alarmState.alarm.name = (String) newValue;
            notifyChanged();
            return true;
        }

        /**
         * Parses the chosen string, for example "45" → 45, and compares it with the alarm's
         * largest offset before storing it.
         */
        private boolean onMaxWakeUpMinutesChanged(Preference preference, Object newValue) {
            int newMinutes = Integer.valueOf((String) newValue);
            // If the value is below that offset and the warning flag is still set (it defaults to
            // true), a non-cancelable dialog opens and the method returns true without touching
            // the model. The list then shows the new value while the alarm keeps the old one until
            // a button is pressed.
            if (newMinutes < alarmState.alarm.getMaxOffsetMinutes()) {
                SharedPreferences prefs =
                        SettingsUtils.getAppPreferences(appContext);
                if (prefs.getBoolean("WarnMaxWakeUpMinutes", true)) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(appContext);
                    alertDialogBuilder.setTitle(R.string.warning);
                    alertDialogBuilder.setMessage(R.string.alarm_off_before_max);
                    alertDialogBuilder.setCancelable(false);
                    // "Disable warning" stores the value and clears the flag; Cancel resets the
                    // list to the model's value, so the list and the alarm agree again.
                    alertDialogBuilder.setPositiveButton(R.string.disable_warning,
                            new DisableWarningListener(this, prefs, newMinutes));
                    alertDialogBuilder.setNegativeButton(R.string.cancel,
                            new ResetMaxWakeUpListener(this));
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                    return true;
                }
            }
            alarmState.alarm.maxWakeUpMinutes = newMinutes;
            notifyChanged();
            return true;
        }

        /**
         * The picker receives the alarm model and a RefreshCallback, which calls notifyChanged on
         * this fragment.
         */
        private boolean openStartAppChooser(Preference preference) {
            SettingsUtils.showLaunchableAppPicker(appContext, alarmState.alarm,
                    new RefreshCallback(this));
            return true;
        }

        private boolean openSundialSettings(Preference preference) {
            launchSettingsActivity(SundialSettingsActivity.class);
            return true;
        }

        /**
         * Both time-shift entries open the same activity. They differ only in the timeChangeMode
         * stored on the shared alarmState before launching: false here, true for the time-change
         * entry.
         */
        private boolean openTimeShiftSettingsFlagOff(Preference preference) {
            alarmState.timeChangeMode = false;
            launchSettingsActivity(TimeShiftSettingsActivity.class);
            return true;
        }

        private boolean openTimeShiftSettingsFlagOn(Preference preference) {
            alarmState.timeChangeMode = true;
            launchSettingsActivity(TimeShiftSettingsActivity.class);
            return true;
        }

        /**
         * Shows "no" when snoozing is off. Otherwise it joins the length, window and count texts
         * with single spaces, and appends the auto-snooze text when that is enabled.
         */
        void updateSnoozeSummary() {
            String s = "";
            if (!alarmState.alarm.snoozePossible)
                s = appContext.getString(R.string.no);
            else {
                s = String.format(appContext.getString(R.string.silentMinutes1),
                        alarmState.alarm.snoozeLengthMinutes) + " ";
                s += String.format(appContext.getString(R.string.silentMinutes2),
                        alarmState.alarm.snoozePossibleMinutes) + " ";
                s += String.format(appContext.getString(R.string.limit_to_snoozes),
                        alarmState.alarm.snoozePossibleTimes);
                if (alarmState.alarm.snoozeAutoEnabled)
                    s += " " + String.format(appContext.getString(R.string.snooze_auto_summary),
                            alarmState.alarm.snoozeAutoTime);
            }
            snoozeSettings.setSummary(s);
        }

        /**
         * Rebuilds summaries and enabled states only from the alarm model, so calling it again is
         * harmless.
         */
        @Override
        public void refreshUi() {
            setIncrementSummary(lightSettings, alarmState.alarm.lightActive,
                    alarmState.alarm.lightStartMinutes);
            setIncrementSummary(soundSettings, alarmState.alarm.soundActive,
                    alarmState.alarm.soundStartMinutes);
            // These entries may have been removed for new alarms, but the references were taken
            // before removal, so the calls reach detached preferences rather than null.
            sundialSettings.setSummary(SettingsUtils.getNextWakeupText(appContext,
                    alarmState.alarm));
            timeShiftSettings.setSummary(SettingsUtils.describeTimeShift(appContext,
                    activityLauncher.appSettings, alarmState.alarm));
            timeChangeSettings.setSummary(SettingsUtils.getTimeChangeText(appContext,
                    activityLauncher.appSettings, alarmState.alarm));
            // Same check as in onCreate; the vibration entry only exists when a vibrator is
            // present.
            if (vibrator.hasVibrator()) {
                setIncrementSummary(vibrationSettings, alarmState.alarm.vibrationActive,
                        alarmState.alarm.vibrationStartMinutes);
            }

            updateSnoozeSummary();
            if (!alarmState.isNew)
                findPreference("alarmName").setSummary(alarmState.alarm.name);
            maxWakeUpMinutes.setSummary(String.format(
                    appContext.getString(R.string.maxWakeUpExplain),
                    SettingsUtils.getEntryLabel(alarmState.alarm.maxWakeUpMinutes,
                            maxWakeUpMinutes)));
            // Joins the labels of the enabled wake-up show features with joinNonEmpty. Example:
            // weather animation and workout on → those two labels joined; nothing on → the "no"
            // string.
            String s = "";

            if (alarmState.alarm.showGoodMorning)
                s = SettingsUtils.joinNonEmpty(s, (appContext.getString(R.string.good_morning_screen)));
            if (alarmState.alarm.weatherAnimation)
                s = SettingsUtils.joinNonEmpty(s, (appContext.getString(R.string.weather_forecast)));
            if (alarmState.alarm.showWorkout)
                s = SettingsUtils.joinNonEmpty(s, (appContext.getString(R.string.workout)));
            if (alarmState.alarm.showCountdowns)
                s = SettingsUtils.joinNonEmpty(s, (appContext.getString(R.string.countdowns)));
            if (s.isEmpty())
                s = appContext.getString(R.string.no);
            wakeupShowSettings.setSummary(s);

            startApp.setEnabled(alarmState.alarm.startAppEnabled);
            // The app summary changes only when a package name is stored; an empty or null name
            // leaves the previous summary. If the package cannot be resolved, getApplicationInfo
            // throws, the exception is logged and the summary shows the error string.
            if (alarmState.alarm.startApp != null
                    && alarmState.alarm.startApp.isEmpty() == false) {
                try {
                    PackageManager pm = appContext.getPackageManager();
                    PackageItemInfo infos = pm.getApplicationInfo(alarmState.alarm.startApp, 0);
                    startApp.setSummary(infos.loadLabel(pm).toString());
                } catch (Exception e) {
                    AppLog.instance.logException(e);
                    startApp.setSummary(R.string.error);
                }
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Summaries are rebuilt after any result, whatever the request or result code, so
            // values changed on other screens appear here.
            super.onActivityResult(requestCode, resultCode, data);
            refreshUi();
        }

        /**
         * Shows "no" when the method is inactive and "yes" when it starts with a 0-minute offset.
         * Otherwise it fills increment_gently_time with describeWakeupOffset's text for the
         * offset; for example, active with 15 uses the description of 15 minutes.
         */
        public void setIncrementSummary(Preference pref, boolean active, int offsetMinutes) {
            String summary = "";
            if (!active)
                summary = appContext.getString(R.string.no);
            else if (offsetMinutes == 0)
                summary = appContext.getString(R.string.yes);
            else
                summary = String.format(appContext.getString(R.string.increment_gently_time),
                        SettingsUtils.describeWakeupOffset(appContext, offsetMinutes));
            pref.setSummary(summary);
        }
    }
}
