/*
 * Carries an alarm being edited, its list index and three flags between screens. writeToIntent and
 * readFromIntent use the same five extra keys. The saved-instance pair keeps only the alarm, the
 * index and isNew.
 */
package com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings;

import android.content.Intent;
import android.os.Bundle;

public class AlarmEditRequest {
    public AlarmSettings alarm;
    /**
     * Starts at -1, the same value readFromIntent gives when the index extra is absent.
     */
    public int index = -1;
    public boolean isNew;
    public boolean added;
    public boolean timeChangeMode;

    public void writeToIntent(Intent returnIntent){
        returnIntent.putExtra("alarmSettings",alarm);
        returnIntent.putExtra("alarmSettingsIndex",index);
        returnIntent.putExtra("powerNapAlarm",isNew);
        returnIntent.putExtra("playPreviewSoundOnStart",added);
        returnIntent.putExtra("timeChangeMode",timeChangeMode);
    }

    public void readFromIntent(Intent intent){
        // A missing extra gives null here, so alarm may be null after reading an Intent built
        // without writeToIntent.
        alarm = (AlarmSettings) intent.getSerializableExtra("alarmSettings");
        index = intent.getIntExtra("alarmSettingsIndex",-1);
        isNew = intent.getBooleanExtra("powerNapAlarm",false);
        added = intent.getBooleanExtra("playPreviewSoundOnStart",false);
        timeChangeMode = intent.getBooleanExtra("timeChangeMode",false);
    }

    /**
     * Only alarm, index and isNew go into the bundle, so added and timeChangeMode keep their
     * current values through fromSavedInstance.
     */
    public void toSavedInstance(Bundle savedInstanceState){
        savedInstanceState.putSerializable("alarmSettings", alarm);
        savedInstanceState.putInt("alarmSettingsIndex", index);
        savedInstanceState.putBoolean("powerNapAlarm", isNew);
    }

    public void fromSavedInstance(Bundle savedInstanceState){
        alarm = (AlarmSettings) savedInstanceState.getSerializable("alarmSettings");
        // Without a default, a missing key yields 0 here, not the -1 that readFromIntent uses.
        index = savedInstanceState.getInt("alarmSettingsIndex");
        isNew = savedInstanceState.getBoolean("powerNapAlarm");
    }
}
