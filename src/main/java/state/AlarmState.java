/*
 * Serializable record of an alarm's state: its settings and index, flags for on-time start and
 * power nap, and start and wake times as long values.
 */
package state;

import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.AlarmSettings;

import java.io.Serializable;

public class AlarmState implements Serializable {
    public AlarmSettings alarmSettings = null;
    public boolean startedOnTime;
    public boolean powerNapAlarm;
    public long wakeUpStartTime = 0;
    public long wakeUpTime = 0;
    public long powerNapStartTime;
    public long powerNapWakeTime;
    public int alarmSettingsIndex = 0;
}
