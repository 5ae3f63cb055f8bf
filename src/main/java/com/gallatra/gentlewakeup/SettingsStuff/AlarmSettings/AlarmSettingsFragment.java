/*
 * Base for alarm settings screens that keep one AlarmEditRequest in step with the hosting
 * activity's intent. The state is read from that intent on create and written back on each refresh
 * and each OK result. For an alarm with a non-negative index it is also passed to SettingsUtils to
 * check and save. Child screens are opened for a result, and the state they return replaces the
 * local copy.
 */
package com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import app.settings.AlarmBundle;
import app.settings.BaseSettingsFragment;


import app.settings2.SettingsUtils;

public abstract class AlarmSettingsFragment extends BaseSettingsFragment {
    public AlarmEditRequest alarmState = new AlarmEditRequest();

    private void persistAlarm(boolean changed, boolean isActive) {
        // Editing an inactive alarm switches it on only when the edit counts as a change:
        // changed=true with isActive=false sets alarmActive before saving.
        if (!isActive && changed)
            alarmState.alarm.alarmActive = true;
        SettingsUtils.updateAlarmSettings(appContext, activityLauncher, alarmState);
    }

    public static void startSettingsActivity(PreferenceFragment caller, AlarmBundle calling, AlarmEditRequest toEdit,
                                             int requestNumber, Class activity) {
        Intent settingsIntent = new Intent(caller.getActivity(), activity);
        calling.writeToIntent(settingsIntent);
        toEdit.writeToIntent(settingsIntent);

        caller.startActivityForResult(settingsIntent, requestNumber);
    }

    public void notifyChanged() {
        refreshPreferences(true);
    }

    public void refreshPreferences(boolean changed) {
        alarmState.writeToIntent(settingsActivity.getIntent());
        refreshUi();
        // Only a non-negative index starts the check and save. Otherwise only the intent and the
        // UI are updated.
        if (alarmState.index >= 0)
            SettingsUtils.checkAlarmAndRun(appContext,
                    activityLauncher.alarmManagement, activityLauncher.appSettings, this, settingsActivity,
                    this::reloadSettings,
                    isActive -> persistAlarm(changed, isActive));
    }

    void launchSettingsActivity(Class activity) {
        startSettingsActivity(this, activityLauncher, alarmState, 1, activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The alarm is loaded before the base onCreate runs, so subclass code placed after
        // super.onCreate already sees it.
        alarmState.readFromIntent(settingsActivity.getIntent());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Results for 901 and for resultRequestCode are not read as alarm data. Any other OK
            // result replaces alarmState.
            if (requestCode != 901 && requestCode != resultRequestCode)
                alarmState.readFromIntent(data);
            alarmState.writeToIntent(settingsActivity.getIntent());
            super.onActivityResult(requestCode, resultCode, data);

        }
    }
}
