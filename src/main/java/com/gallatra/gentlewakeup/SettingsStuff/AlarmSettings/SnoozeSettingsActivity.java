/*
 * Lets the user edit one alarm's snooze behaviour: whether snoozing is possible, its length, the
 * limits on minutes and count, shortening, the ramp after snooze, the mode, the shown text and
 * automatic snooze. onCreate seeds each preference from alarmState.alarm and binds a handler that
 * writes the chosen value back and calls notifyChanged. refreshUi then recomputes enabled flags
 * and summaries from the alarm. Several preferences are bound through applyPremiumLock instead of
 * directly. Two numeric values have no list and are typed into a number dialog opened on click.
 */
package com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.SwitchPreference;

import com.gallatra.gentlewakeup.R;

import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsActivity;

import app.settings2.FloatValueListener;
import app.settings2.SettingsUtils;

public class SnoozeSettingsActivity extends BaseSettingsActivity {

    /**
     * Fragment whose preference fields are kept so refreshUi can update their enabled state and
     * summaries.
     */
    public static class SnoozePreferences extends AlarmSettingsFragment {

        ListPreference possibleMinutesPref;
        ListPreference shortenMinutesPref;
        ListPreference rampAfterSnoozePref;
        ListPreference modesPref;
        ListPreference lengthMinutesPref;
        EditTextPreference textPref;
        Preference autoTimePref;
        Preference possibleTimesPref;
        SwitchPreference possiblePref;
        SwitchPreference autoEnabledPref;

        /**
         * Every other option is enabled from this flag in refreshUi.
         */
        private boolean onSnoozePossibleChanged(Preference preference, Object newValue) {
            alarmState.alarm.snoozePossible = (boolean) newValue;
            notifyChanged();
            return true;
        }
        private boolean onSnoozeAutoEnabledChanged(Preference preference, Object newValue) {
            alarmState.alarm.snoozeAutoEnabled = (boolean) newValue;
            notifyChanged();
            return true;
        }

        /**
         * Opens a number dialog filled with the current value. The typed float is rounded to the
         * nearest int, so 7.5 becomes 8, and the value is stored only when the dialog calls
         * onValue. The handler itself returns false.
         */
        private boolean onSnoozeAutoTimeClicked(Preference preference) {
            SettingsUtils.showFloatInputDialog(appContext, appContext.getString(R.string.enter_number), String.valueOf(alarmState.alarm.snoozeAutoTime), false, false, new FloatValueListener() {
                @Override
                public void onValue(float value) {
                    alarmState.alarm.snoozeAutoTime = Math.round(value);
                    notifyChanged();
                }
            });
            return false;
        }
        /**
         * List values arrive as Strings and are parsed with Integer.valueOf, so a non-numeric
         * entry value would throw NumberFormatException. The shorten, possible-minutes and ramp
         * handlers below parse the same way.
         */
        private boolean onSnoozeLengthChanged(Preference preference, Object newValue) {
            alarmState.alarm.snoozeLengthMinutes = Integer.valueOf((String) newValue);
            notifyChanged();
            return true;
        }
        /**
         * Same dialog flow as the auto time, for the limit on the number of snoozes; for example,
         * 2.4 rounds to 2.
         */
        private boolean onPossibleTimesClicked(Preference preference) {
            SettingsUtils.showFloatInputDialog(appContext, appContext.getString(R.string.enter_number), String.valueOf(alarmState.alarm.snoozePossibleTimes), false, false, new FloatValueListener() {
                @Override
                public void onValue(float value) {
                    alarmState.alarm.snoozePossibleTimes = Math.round(value);
                    notifyChanged();
                }
            });
            return false;
        }
        private boolean onShortenChanged(Preference preference, Object newValue) {
            alarmState.alarm.snoozeShortenMinutes = Integer.valueOf((String) newValue);
            notifyChanged();
            return true;
        }
        private boolean onPossibleMinutesChanged(Preference preference, Object newValue) {
            alarmState.alarm.snoozePossibleMinutes = Integer.valueOf((String) newValue);
            notifyChanged();
            return true;
        }
        private boolean onRampAfterSnoozeChanged(Preference preference, Object newValue) {
            alarmState.alarm.rampDurationMinutesAfterSnooze = Integer.valueOf((String) newValue);
            notifyChanged();
            return true;
        }

        /**
         * Text and modes are stored as the raw String with no parsing; refreshUi later looks up
         * the mode's label by this value.
         */
        private boolean onSnoozeTextChanged(Preference preference, Object newValue) {
            alarmState.alarm.snoozeText = (String) newValue;
            notifyChanged();
            return true;
        }
        private boolean onSnoozeModesChanged(Preference preference, Object newValue) {
            alarmState.alarm.snoozeModes = (String) newValue;
            notifyChanged();
            return true;
        }

        /**
         * Every option is enabled only while snoozing is possible, and the auto time also needs
         * snoozeAutoEnabled.
         */
        @Override
        public void refreshUi() {
            lengthMinutesPref.setEnabled(alarmState.alarm.snoozePossible);
            // The summary shows the list's label for the stored minutes, not the bare number.
            lengthMinutesPref.setSummary(SettingsUtils.getEntryLabel(alarmState.alarm.snoozeLengthMinutes, lengthMinutesPref));
            possibleMinutesPref.setEnabled(alarmState.alarm.snoozePossible);
            possibleMinutesPref.setSummary(String.format(appContext.getString(R.string.silentMinutes2), alarmState.alarm.snoozePossibleMinutes));
            possibleTimesPref.setEnabled(alarmState.alarm.snoozePossible);
            possibleTimesPref.setSummary(String.format(appContext.getString(R.string.limit_to_snoozes), alarmState.alarm.snoozePossibleTimes));
            shortenMinutesPref.setEnabled(alarmState.alarm.snoozePossible);
            shortenMinutesPref.setSummary(String.format(settingsActivity.getString(R.string.snooze_shorten_summary), SettingsUtils.getEntryLabel(alarmState.alarm.snoozeShortenMinutes, shortenMinutesPref)));
            modesPref.setEnabled(alarmState.alarm.snoozePossible);
            modesPref.setSummary(SettingsUtils.getEntryForValue(alarmState.alarm.snoozeModes, modesPref));
            rampAfterSnoozePref.setEnabled(alarmState.alarm.snoozePossible);
            // The ramp after snooze is described with a start offset of 0, unlike the light
            // screen, which passes its start minutes.
            rampAfterSnoozePref.setSummary(SettingsUtils.getIncrementText(appContext, 0, alarmState.alarm.rampDurationMinutesAfterSnooze));
            autoEnabledPref.setEnabled(alarmState.alarm.snoozePossible);
            // autoTimePref and possibleTimesPref hold no list value, so these summaries are where
            // their current numbers appear.
            autoTimePref.setSummary(String.format(appContext.getString(R.string.snooze_auto_summary), alarmState.alarm.snoozeAutoTime));
            autoTimePref.setEnabled(alarmState.alarm.snoozePossible && alarmState.alarm.snoozeAutoEnabled);
            textPref.setEnabled(alarmState.alarm.snoozePossible);
            textPref.setSummary(alarmState.alarm.snoozeText);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_snooze);

            possiblePref = (SwitchPreference) findPreference("snoozePossible");
            possiblePref.setChecked(alarmState.alarm.snoozePossible);
            SettingsUtils.bindChangeListener(appContext, possiblePref, (p, o) -> onSnoozePossibleChanged(p, o));

            autoEnabledPref = (SwitchPreference) findPreference("snoozeAutoEnabled");
            autoEnabledPref.setChecked(alarmState.alarm.snoozeAutoEnabled);
            SettingsUtils.applyPremiumLock(autoEnabledPref, appContext, settingsActivity, activityLauncher, 901, (p, o) -> onSnoozeAutoEnabledChanged(p, o), null);

            // Bound with a click handler and a null change listener, because its value is set by
            // the dialog and not by the preference itself.
            autoTimePref = (Preference) findPreference("snoozeAutoTime");
            SettingsUtils.applyPremiumLock(autoTimePref, appContext, settingsActivity, activityLauncher, 901, null, (p) -> onSnoozeAutoTimeClicked(p));

            lengthMinutesPref = (ListPreference) findPreference("snoozeLengthMinutes");
            lengthMinutesPref.setValue(String.valueOf(alarmState.alarm.snoozeLengthMinutes));
            SettingsUtils.applyPremiumLock(lengthMinutesPref, appContext, settingsActivity, activityLauncher, 901, (p, o) -> onSnoozeLengthChanged(p, o), null);

            possibleTimesPref = (Preference) findPreference("snoozePossibleTimes");
            SettingsUtils.applyPremiumLock(possibleTimesPref, appContext, settingsActivity, activityLauncher, 901, null, (p) -> onPossibleTimesClicked(p));

            shortenMinutesPref = (ListPreference) findPreference("snoozeShortenMinutes");
            shortenMinutesPref.setValue(String.valueOf(alarmState.alarm.snoozeShortenMinutes));
            SettingsUtils.applyPremiumLock(shortenMinutesPref, appContext, settingsActivity, activityLauncher, 901, (p, o) -> onShortenChanged(p, o), null);

            // Not passed through applyPremiumLock; like the on/off switch, the text and the modes,
            // it is bound directly.
            possibleMinutesPref = (ListPreference) findPreference("snoozePossibleMinutes");
            possibleMinutesPref.setValue(String.valueOf(alarmState.alarm.snoozePossibleMinutes));
            SettingsUtils.bindChangeListener(appContext, possibleMinutesPref, (p, o) -> onPossibleMinutesChanged(p, o));

            rampAfterSnoozePref = (ListPreference) findPreference("rampDurationMinutesAfterSnooze");
            rampAfterSnoozePref.setValue(String.valueOf(alarmState.alarm.rampDurationMinutesAfterSnooze));
            SettingsUtils.applyPremiumLock(rampAfterSnoozePref, appContext, settingsActivity, activityLauncher, 901, (p, o) -> onRampAfterSnoozeChanged(p, o), null);

            textPref = (EditTextPreference) findPreference("snoozeText");
            textPref.setText(alarmState.alarm.snoozeText);
            SettingsUtils.bindChangeListener(appContext, textPref, (p, o) -> onSnoozeTextChanged(p, o));

            modesPref = (ListPreference) findPreference("snoozeModes");
            // Modes are kept as a String, so the value is set as is, without String.valueOf.
            modesPref.setValue(alarmState.alarm.snoozeModes);
            SettingsUtils.bindChangeListener(appContext, modesPref, (p, o) -> onSnoozeModesChanged(p, o));

            // Runs last so the initial enabled states and summaries match the loaded alarm.
            refreshUi();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike the light screen, no controller or instance state is kept here; only the fragment
        // is shown.
        showFragment(new SnoozePreferences(), savedInstanceState);
    }
}
