package com.gallatra.gentlewakeup;

import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.AlarmSettings;

import java.io.Serializable;

/**
 * Serializable so the whole settings object can be passed between components; every field,
 * including AlarmSettings, must stay serializable too.
 */
public class FullscreenSettings implements Serializable {
    public AlarmSettings mAlarmSettings = null;
    public boolean startedOnTime;
    public boolean powerNapAlarm;
    public long wakeUpStartTime = 0;
    public long wakeUpTime = 0;
    public long sleepWakeUpStartTime;
    public long sleepWakeUpTime;
    public int mAlarmSettingsIndex = 0;
}
