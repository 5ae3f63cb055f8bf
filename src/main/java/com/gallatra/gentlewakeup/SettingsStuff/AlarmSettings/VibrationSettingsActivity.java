/*
 * Edits an alarm's vibration: whether it is on, when it starts relative to wake-up, how long it
 * ramps, and the interval and pulse length at the start and at the end. Each change listener
 * parses the chosen list value into an int field of alarmState.alarm and calls notifyChanged.
 * notifyChanged refreshes the summaries and, for an alarm with a non-negative index, checks and
 * saves it with changed=true. Interval and length changes also play a sample on the vibrator that
 * the activity supplies after showing the fragment. refreshUi enables the detail preferences only
 * while vibration is active.
 */
package com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.SwitchPreference;

import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.Tools.ListPreferenceCustomInt;

import com.gallatra.gentlewakeup.HardwareManager.VibratorCompatible;

import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsActivity;

import app.settings2.SettingsUtils;

public class VibrationSettingsActivity extends BaseSettingsActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        VibrationSettingsFragment vibrationFragment = new VibrationSettingsFragment();
        showFragment(vibrationFragment, savedInstanceState);
        // The vibrator is assigned after showFragment. It is used only by listeners that fire on
        // later user changes.
        vibrationFragment.vibrator = VibratorCompatible.getFromSystemService(this);
    }

    public static class VibrationSettingsFragment extends AlarmSettingsFragment {
        SwitchPreference vibrationActiveSwitch;
        ListPreferenceCustomInt startMinutesPref;
        ListPreference rampDurationPref;
        ListPreferenceCustomInt startIntervalPref;
        ListPreferenceCustomInt finalIntervalPref;
        ListPreferenceCustomInt startLengthPref;
        ListPreferenceCustomInt finalLengthPref;
        public VibratorCompatible vibrator;

        private boolean onVibrationActiveChanged(Preference preference, Object newValue) {
            // The switch supplies its new state as a Boolean, and the next refresh enables or
            // disables the other preferences to match it.
            alarmState.alarm.vibrationActive =(Boolean)newValue;
            notifyChanged();
            return true;
        }

        private boolean onStartMinutesChanged(Preference preference, Object newValue) {
            // List values arrive as strings and are parsed with Integer.valueOf.
            alarmState.alarm.vibrationStartMinutes = Integer.valueOf((String)newValue);
            notifyChanged();
            return true;
        }

        private boolean onRampDurationChanged(Preference preference, Object newValue) {
            alarmState.alarm.vibrationRampDurationMinutes = Integer.valueOf((String)newValue);
            notifyChanged();
            return true;
        }

        private boolean onStartIntervalChanged(Preference preference, Object newValue) {
            alarmState.alarm.vibrationStartIntervalSeconds = Integer.valueOf((String)newValue);
            notifyChanged();
            AlarmSettings as = alarmState.alarm;
            // A sample plays only for intervals of 5 seconds or less. The array is a wait of 0,
            // one pulse, a gap of the interval in milliseconds, then a second pulse. For example,
            // 3 s with 500 ms gives {0, 500, 3000, 500}.
            if (as.vibrationStartIntervalSeconds <= 5) {
                vibrator.vibrate(new long[]{0, as.vibrationStartLengthMilliseconds, as.vibrationStartIntervalSeconds * 1000, as.vibrationStartLengthMilliseconds}, -1);
            }
            return true;
        }

        private boolean onFinalIntervalChanged(Preference preference, Object newValue) {
            alarmState.alarm.vibrationFinalIntervalSeconds = Integer.valueOf((String) newValue);
            notifyChanged();
            AlarmSettings as = alarmState.alarm;
            // The same sample as for the start interval, built from the final interval and the
            // final pulse length.
            if (as.vibrationFinalIntervalSeconds <= 5) {
                vibrator.vibrate(new long[]{0, as.vibrationFinalLengthMilliseconds, as.vibrationFinalIntervalSeconds * 1000, as.vibrationFinalLengthMilliseconds}, -1);
            }
            return true;
        }

        private boolean onStartLengthChanged(Preference preference, Object newValue) {
            alarmState.alarm.vibrationStartLengthMilliseconds = Integer.valueOf((String) newValue);
            notifyChanged();
            // A single pulse of the new length lets the user feel the choice.
            vibrator.vibrate(alarmState.alarm.vibrationStartLengthMilliseconds);
            return true;
        }

        private boolean onFinalLengthChanged(Preference preference, Object newValue) {
            alarmState.alarm.vibrationFinalLengthMilliseconds = Integer.valueOf((String) newValue);
            notifyChanged();
            vibrator.vibrate(alarmState.alarm.vibrationFinalLengthMilliseconds);
            return true;
        }

        @Override
        public void refreshUi() {
            startMinutesPref.setEnabled(alarmState.alarm.vibrationActive);
            // The start offset is described relative to wake-up and inserted into the
            // increment_gently_time format.
            startMinutesPref.setSummary(String.format(appContext.getString(R.string.increment_gently_time),
                    SettingsUtils.describeWakeupOffset(appContext, alarmState.alarm.vibrationStartMinutes)));
            rampDurationPref.setEnabled(alarmState.alarm.vibrationActive);
            // The ramp summary is derived from both the start offset and the ramp duration.
            rampDurationPref.setSummary(SettingsUtils.getIncrementText(appContext, alarmState.alarm.vibrationStartMinutes, alarmState.alarm.vibrationRampDurationMinutes));
            startIntervalPref.setEnabled(alarmState.alarm.vibrationActive);
            // Each summary is the entry label that the list preference matches to the stored
            // value.
            startIntervalPref.setSummary(SettingsUtils.getEntryLabel(alarmState.alarm.vibrationStartIntervalSeconds, startIntervalPref));
            finalIntervalPref.setEnabled(alarmState.alarm.vibrationActive);
            finalIntervalPref.setSummary(SettingsUtils.getEntryLabel(alarmState.alarm.vibrationFinalIntervalSeconds, finalIntervalPref));
            startLengthPref.setEnabled(alarmState.alarm.vibrationActive);
            startLengthPref.setSummary(SettingsUtils.getEntryLabel(alarmState.alarm.vibrationStartLengthMilliseconds, startLengthPref));
            finalLengthPref.setEnabled(alarmState.alarm.vibrationActive);
            finalLengthPref.setSummary(SettingsUtils.getEntryLabel(alarmState.alarm.vibrationFinalLengthMilliseconds, finalLengthPref));
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_vibration);

            // Gets the preference
            vibrationActiveSwitch = (SwitchPreference) findPreference("vibrationActive");
            vibrationActiveSwitch.setChecked(alarmState.alarm.vibrationActive);
            SettingsUtils.bindChangeListener(appContext, vibrationActiveSwitch, (p, v) -> onVibrationActiveChanged(p, v));

            startMinutesPref = (ListPreferenceCustomInt) findPreference("vibrationStartMinutes");
            startMinutesPref.setValue(String.valueOf(alarmState.alarm.vibrationStartMinutes));
            // Only this list is switched to numeric input.
            startMinutesPref.numericInput = true;
            // This preference is behind the premium lock and uses request code 901, which the base
            // fragment does not read as alarm data.
            SettingsUtils.applyPremiumLock(startMinutesPref, appContext, settingsActivity, activityLauncher, 901,
                    (p, v) -> onStartMinutesChanged(p, v),null);

            rampDurationPref = (ListPreference) findPreference("vibrationRampDurationMinutes");
            rampDurationPref.setValue(String.valueOf(alarmState.alarm.vibrationRampDurationMinutes));
            SettingsUtils.bindChangeListener(appContext, rampDurationPref, (p , v) -> onRampDurationChanged(p, v));

            startIntervalPref = (ListPreferenceCustomInt) findPreference("vibrationStartIntervalSeconds");
            startIntervalPref.setValue(String.valueOf(alarmState.alarm.vibrationStartIntervalSeconds));
            // Interval lists are labelled in seconds and length lists in milliseconds, matching
            // the units their fields are stored in.
            startIntervalPref.setUnit(appContext.getString(R.string.seconds));
            SettingsUtils.bindChangeListener(appContext, startIntervalPref, (p , v) -> onStartIntervalChanged(p, v));

            finalIntervalPref = (ListPreferenceCustomInt) findPreference("vibrationFinalIntervalSeconds");
            finalIntervalPref.setValue(String.valueOf(alarmState.alarm.vibrationFinalIntervalSeconds));
            finalIntervalPref.setUnit(appContext.getString(R.string.seconds));
            SettingsUtils.bindChangeListener(appContext, finalIntervalPref, (p , v) -> onFinalIntervalChanged(p, v));

            startLengthPref = (ListPreferenceCustomInt) findPreference("vibrationStartLengthMilliseconds");
            startLengthPref.setValue(String.valueOf(alarmState.alarm.vibrationStartLengthMilliseconds));
            startLengthPref.setUnit(appContext.getString(R.string.ms));
            SettingsUtils.bindChangeListener(appContext, startLengthPref, (p , v) -> onStartLengthChanged(p, v));

            finalLengthPref = (ListPreferenceCustomInt) findPreference("vibrationFinalLengthMilliseconds");
            finalLengthPref.setValue(String.valueOf(alarmState.alarm.vibrationFinalLengthMilliseconds));
            finalLengthPref.setUnit(appContext.getString(R.string.ms));
            SettingsUtils.bindChangeListener(appContext, finalLengthPref, (p , v) -> onFinalLengthChanged(p, v));

            refreshUi();
        }
    }
}
