/*
 * Handles Cancel on the maximum wake-up warning by resetting the list preference to the alarm's
 * stored minutes, undoing the value the list already showed; the model itself is left unchanged.
 */
package com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings;

import android.content.DialogInterface;

class ResetMaxWakeUpListener implements DialogInterface.OnClickListener {
    final AlarmSettingsActivity.AlarmMainFragment fragment;

    ResetMaxWakeUpListener(AlarmSettingsActivity.AlarmMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

        fragment.maxWakeUpMinutes.setValue(
                String.valueOf(fragment.alarmState.alarm.maxWakeUpMinutes));

    }
}
