/*
 * Copies an existing alarm when the user taps it in the copy dialog, then hands the copy to
 * saveAlarm.
 */
package com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings;

import android.content.DialogInterface;

import java.util.ArrayList;

class AlarmListClickListener implements DialogInterface.OnClickListener {
    final AlarmChooseActivity.AlarmPreferenceFragment fragment;
    /**
     * The same list the dialog items were built from, so the tapped index matches.
     */
    final ArrayList alarms;

    AlarmListClickListener(AlarmChooseActivity.AlarmPreferenceFragment fragment, ArrayList alarms) {
        this.fragment = fragment;
        this.alarms = alarms;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The copy is what gets saved, under the copy's own iconFile as key.
        AlarmSettings alarm = ((AlarmSettings) alarms.get(which)).copySettings();
        fragment.saveAlarm(alarm.iconFile, alarm);
    }
}
