package com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings;

import android.content.Intent;
import android.os.Bundle;

/**
 * Carrier for one alarm being edited. An index of -1 means the alarm is not yet in the stored
 * list.
 */
public class BaseAlarmSettingsData {
    public AlarmSettings mAlarmSettings;
    public int mAlarmSettingsIndex;
    public boolean powerNapAlarm;
    public boolean playPreviewSoundOnStart;

    public void toIntent(Intent returnIntent){
        returnIntent.putExtra("alarmSettings",mAlarmSettings);
        returnIntent.putExtra("alarmSettingsIndex",mAlarmSettingsIndex);
        returnIntent.putExtra("powerNapAlarm",powerNapAlarm);
        returnIntent.putExtra("playPreviewSoundOnStart",playPreviewSoundOnStart);
    }

    public void fromIntent(Intent intent){
        mAlarmSettings = (AlarmSettings) intent.getSerializableExtra("alarmSettings");
        // Defaults to -1 when absent, which callers treat as "not an existing alarm".
        mAlarmSettingsIndex = intent.getIntExtra("alarmSettingsIndex",-1);
        powerNapAlarm = intent.getBooleanExtra("powerNapAlarm",false);
        playPreviewSoundOnStart = intent.getBooleanExtra("playPreviewSoundOnStart",false);
    }

    /**
     * playPreviewSoundOnStart is not saved here, so after recreation it keeps its field default of
     * false.
     */
    public void toSavedInstance(Bundle savedInstanceState){
        savedInstanceState.putSerializable("alarmSettings", mAlarmSettings);
        savedInstanceState.putInt("alarmSettingsIndex", mAlarmSettingsIndex);
        savedInstanceState.putBoolean("powerNapAlarm", powerNapAlarm);
    }

    public void fromSavedInstance(Bundle savedInstanceState){
        mAlarmSettings = (AlarmSettings) savedInstanceState.getSerializable("alarmSettings");
        // Without a default, a missing key reads as 0, not -1, which would point at the first
        // existing alarm.
        mAlarmSettingsIndex = savedInstanceState.getInt("alarmSettingsIndex");
        powerNapAlarm = savedInstanceState.getBoolean("powerNapAlarm");
    }
}
