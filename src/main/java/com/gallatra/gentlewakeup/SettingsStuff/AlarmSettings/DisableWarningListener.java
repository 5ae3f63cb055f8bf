/*
 * Handles the positive button of the maximum wake-up warning. It saves the WarnMaxWakeUpMinutes
 * flag as false, so onMaxWakeUpMinutesChanged stops asking, then writes the minutes captured when
 * the dialog was built into the fragment's alarm and calls notifyChanged.
 */
package com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class DisableWarningListener implements DialogInterface.OnClickListener {
    final AlarmSettingsActivity.AlarmMainFragment fragment;
    final SharedPreferences preferences;
    final int minutes;

    DisableWarningListener(AlarmSettingsActivity.AlarmMainFragment fragment,
            SharedPreferences preferences, int minutes) {
        this.fragment = fragment;
        this.preferences = preferences;
        this.minutes = minutes;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("WarnMaxWakeUpMinutes", false);
        edit.apply();
        fragment.alarmState.alarm.maxWakeUpMinutes = minutes;
        fragment.notifyChanged();
    }
}
