/*
 * Edits the display options of the alarm held in alarmState.alarm. onCreate loads the preference
 * screen, sets every switch and text field from the alarm, and binds a change listener to each
 * one. Each listener writes the new value straight into the alarm object and calls notifyChanged,
 * so the alarm object is the only place these values are kept. refreshUi copies the two text
 * values into their preference summaries, so it can only run after onCreate has assigned both text
 * preference fields.
 */
package com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.preference.TwoStatePreference;

import com.gallatra.gentlewakeup.R;

import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsActivity;

import app.settings2.SettingsUtils;

public class AlarmDisplaySettingsActivity extends BaseSettingsActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showFragment(new AlarmDisplaySettingsFragment(), savedInstanceState);
    }

    public static class AlarmDisplaySettingsFragment extends AlarmSettingsFragment {
        /**
         * Unlike the switches, these two are kept as fields because refreshUi updates their
         * summaries later.
         */
        EditTextPreference alarmTextPreference;
        EditTextPreference overTimePreference;

        /**
         * Returning true lets the switch take the new value. The cast holds because the "showInfo"
         * key is looked up as a SwitchPreference, whose value is a Boolean.
         */
        private boolean onShowInfoChanged(Preference preference, Object o) {
            alarmState.alarm.showInfo = (Boolean)o;
            notifyChanged();
            return true;
        }

        /**
         * An EditTextPreference reports a String, hence the cast. The summary is set by refreshUi,
         * not here.
         */
        private boolean onAlarmTextChanged(Preference preference, Object o) {
            alarmState.alarm.alarmText = (String)o;
            notifyChanged();
            return true;
        }

        private boolean onOverTimeTextChanged(Preference preference, Object o) {
            alarmState.alarm.overTimeText = (String)o;
            notifyChanged();
            return true;
        }

        private boolean onKeyboardLightChanged(Preference preference, Object o) {
            alarmState.alarm.keyboardLight = (Boolean)o;
            notifyChanged();
            return true;
        }

        @Override
        public void refreshUi() {
            alarmTextPreference.setSummary(alarmState.alarm.alarmText);
            overTimePreference.setSummary(alarmState.alarm.overTimeText);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            final AlarmDisplaySettingsFragment fragment = this;
            Preference preference;

            addPreferencesFromResource(R.xml.pref_alarm_display);

            // The switch shows the stored value; the cast to TwoStatePreference is only there to
            // reach setChecked.
            preference = (SwitchPreference)findPreference("showInfo");
            ((TwoStatePreference)preference).setChecked(alarmState.alarm.showInfo);
            SettingsUtils.bindChangeListener(appContext, preference, (preference1, o) -> fragment.onShowInfoChanged(preference1, o));

            alarmTextPreference = (EditTextPreference)findPreference("alarmText");
            alarmTextPreference.setText(alarmState.alarm.alarmText);
            SettingsUtils.bindChangeListener(appContext, alarmTextPreference, (preference1, o) -> fragment.onAlarmTextChanged(preference1, o));

            overTimePreference = (EditTextPreference)findPreference("overTimeText");
            overTimePreference.setText(alarmState.alarm.overTimeText);
            SettingsUtils.bindChangeListener(appContext, overTimePreference, (preference1, o) -> fragment.onOverTimeTextChanged(preference1, o));

            preference = (SwitchPreference)findPreference("lightOnAfterWakeup");
            ((TwoStatePreference)preference).setChecked(alarmState.alarm.lightOnAfterWakeup);
            // Unlike the other switches, this one is wired through applyPremiumLock. That call
            // receives the activity, the launcher and the listener that writes lightOnAfterWakeup;
            // the remaining arguments are passed unchanged.
            SettingsUtils.applyPremiumLock(preference, appContext, settingsActivity, activityLauncher, 901, new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    alarmState.alarm.lightOnAfterWakeup = (Boolean)newValue;
                    notifyChanged();
                    return true;
                }
            }, null);

            preference = (SwitchPreference)findPreference("keyboardLight");
            ((TwoStatePreference)preference).setChecked(alarmState.alarm.keyboardLight);
            SettingsUtils.bindChangeListener(appContext, preference, (preference1, o) -> fragment.onKeyboardLightChanged(preference1, o));

            // Fills the text summaries once, now that both text preference fields are assigned.
            refreshUi();
        }
    }
}
