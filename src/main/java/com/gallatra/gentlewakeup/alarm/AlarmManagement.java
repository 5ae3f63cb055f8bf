/*
 * Keeps a list of alarm settings and saves it to SharedPreferences under keys with numbered
 * suffixes. It picks which active alarm rings next, and schedules or cancels the system alarm that
 * fires it. Scheduling uses AlarmManager.setAlarmClock with a broadcast back to this same class,
 * and onReceive hands control to the app under a wake lock. scheduleNextAlarm and
 * cancelDefaultAlarm both use request code 0, so a new schedule made through them replaces the
 * earlier one.
 */
package com.gallatra.gentlewakeup.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.gallatra.gentlewakeup.FullscreenActivity;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.AlarmSettings;

import state.AlarmState;
import app.settings.AppSettings;
import app.settings2.SettingsUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

import logging.AppLog;

public class AlarmManagement extends BroadcastReceiver implements Serializable {
    /**
     * A raw list that the loops cast to AlarmSettings, so it must hold only AlarmSettings objects.
     */
    public ArrayList alarmSettings = new ArrayList<>();

    /**
     * Checks whether the first alarm's snoozeTime from j, with offset i, comes strictly before the
     * second alarm's, with offset i2. When z is set, each alarm is measured from j minus its own
     * maxWakeUpMinutes instead of from j.
     */
    public boolean isEarlier(long j, AlarmSettings alarmSettings2, int i, AlarmSettings alarmSettings3, int i2, boolean z) {
        if (!z) {
            return alarmSettings2.snoozeTime(j, i) < alarmSettings3.snoozeTime(j, i2);
        }
        return alarmSettings2.snoozeTime(j - alarmSettings2.maxWakeUpMinutes, i) < alarmSettings3.snoozeTime(j - alarmSettings3.maxWakeUpMinutes, i2);
    }

    /**
     * Returns the index of the active alarm with the earliest time, or -1 if none is active.
     * Because the comparison is strict, a tie keeps the lower index.
     */
    public int findNextAlarmIndex(long j, boolean z, int i, int i2) {
        AlarmSettings alarmSettings2 = null;
        int i3 = -1;
        int i4 = 0;
        for (AlarmSettings next : (ArrayList<AlarmSettings>) this.alarmSettings) {
            // Offset i2 applies only to the alarm at index i, whether it is the candidate (i5) or
            // the current best (i6). With i=2, alarm 2 gets i2 in both roles and every other alarm
            // gets 0.
            int i5 = i4 == i ? i2 : 0;
            int i6 = i3 == i ? i2 : 0;
            if (next.alarmActive && (alarmSettings2 == null || isEarlier(j, next, i5, alarmSettings2, i6, z))) {
                alarmSettings2 = next;
                i3 = i4;
            }
            i4++;
        }
        return i3;
    }

    public void loadAlarms(SharedPreferences sharedPreferences, Context context) {
        // The list is cleared only when a count is stored. With no count, existing entries such as
        // the setDefaultAlarm one stay; a stored count of 0 empties the list.
        if (sharedPreferences.contains("numAlarmSettings")) {
            this.alarmSettings.clear();
        }
        int i = sharedPreferences.getInt("numAlarmSettings", 0);
        for (int i2 = 0; i2 < i; i2++) {
            AlarmSettings alarmSettings2 = new AlarmSettings();
            // Defaults are loaded first so loadFrom starts from default values.
            alarmSettings2.loadDefaults(context);
            // Uses the suffixes _0, _1 and so on, matching saveAlarms.
            alarmSettings2.loadFrom(sharedPreferences, "_" + i2);
            this.alarmSettings.add(alarmSettings2);
        }
    }

    /**
     * Returns a copy sorted by time of day and leaves alarmSettings in its original order.
     */
    public ArrayList getSortedAlarms() {
        ArrayList arrayList = new ArrayList();
        for (AlarmSettings alarm : (ArrayList<AlarmSettings>) this.alarmSettings) {
            arrayList.add(alarm);
        }
        Collections.sort(arrayList, new Comparator() {
            public int compareAlarmTimes(AlarmSettings alarmSettings, AlarmSettings alarmSettings2) {
                // Encodes each time as hour*100+minute. For 6:30 against 7:05 that gives 630-705 =
                // -75, so 6:30 sorts first.
                return (alarmSettings.wakeUpHour * 100) + alarmSettings.wakeUpMinute
                        - ((alarmSettings2.wakeUpHour * 100) + alarmSettings2.wakeUpMinute);
            }

            @Override
            public int compare(Object obj, Object obj2) {
                return compareAlarmTimes((AlarmSettings) obj, (AlarmSettings) obj2);
            }
        });
        return arrayList;
    }

    /**
     * Replaces the whole list with a single 6:30 alarm built on the loaded defaults.
     */
    public void setDefaultAlarm(Context context) {
        this.alarmSettings.clear();
        AlarmSettings alarmSettings2 = new AlarmSettings();
        alarmSettings2.loadDefaults(context);
        alarmSettings2.wakeUpHour = 6;
        alarmSettings2.wakeUpMinute = 30;
        this.alarmSettings.add(alarmSettings2);
    }

    public void saveAlarms(SharedPreferences.Editor editor) {
        // The count and the per-index suffixes are the ones loadAlarms reads back.
        editor.putInt("numAlarmSettings", this.alarmSettings.size());
        int i = 0;
        for (AlarmSettings alarm : (ArrayList<AlarmSettings>) this.alarmSettings) {
            alarm.saveTo(editor, "_" + i);
            i++;
        }
    }

    public void scheduleNextAlarm(Context context, long j, AlarmSettings alarmSettings2, boolean z, AppSettings appSettings, AlarmState alarmState) {
        if (alarmSettings2.alarmActive) {
            // Counts from whichever is later, j or skipTimeStamp, and applies the global
            // shiftMinutes as the offset.
            long snoozeTime = alarmSettings2.snoozeTime(Math.max(j, appSettings.skipTimeStamp), appSettings.shiftMinutes);
            Calendar instance = Calendar.getInstance();
            instance.setTimeInMillis(snoozeTime);
            instance.get(7);
            // Uses request code 0, the same code cancelDefaultAlarm removes.
            scheduleAlarm(context, 0, snoozeTime);
            // z controls only the triggered notification; the alarm is scheduled either way.
            if (z) {
                SettingsUtils.notifyAlarmTriggered(context, appSettings, alarmState);
            }
        }
    }

    public void scheduleAlarm(Context context, int i, long j) {
        // The broadcast comes back to this class with request code i, and the alarm-clock info
        // opens FullscreenActivity.
        PendingIntent broadcast = PendingIntent.getBroadcast(context, i, new Intent(context, AlarmManagement.class), SettingsUtils.withImmutableFlag(0));
        // When exact-alarm permission is needed, nothing is scheduled and only a log line is
        // written.
        if (!SettingsUtils.needsExactAlarmPermission(context)) {
            setAlarmClock(context, j, broadcast);
            Calendar instance = Calendar.getInstance();
            instance.setTimeInMillis(j);
            AppLog.instance.log("alarm", "addAlarm: Alarm id " + i + " scheduled for android dayOfWeek: " + instance.get(7) + " " + instance.get(11) + ":" + instance.get(12) + ":" + instance.get(13) + "." + instance.get(14));
            return;
        }
        AppLog.instance.log("alarm", "Could not set alarm! needsExactAlarmPermission!");
    }

    public void setAlarmClock(Context context, long j, PendingIntent pendingIntent) {
        ((AlarmManager) context.getSystemService("alarm")).setAlarmClock(new AlarmManager.AlarmClockInfo(j, PendingIntent.getActivity(context, 0, new Intent(context, FullscreenActivity.class), SettingsUtils.withImmutableFlag(0))), pendingIntent);
    }

    public void cancelDefaultAlarm(Context context) {
        cancelAlarmById(context, 0);
    }

    public void cancelAlarmById(Context context, int i) {
        Intent intent = new Intent(context, AlarmManagement.class);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService("alarm");
        // If no matching PendingIntent is returned, nothing is cancelled or logged.
        PendingIntent broadcast = PendingIntent.getBroadcast(context, i, intent, SettingsUtils.withImmutableFlag(536870912));
        if (broadcast != null) {
            Calendar.getInstance();
            alarmManager.cancel(broadcast);
            AppLog.instance.log("alarm", "cancelAlarm: Alarm id " + i + " removed for android");
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("AlarmManagement", "onReceive started");
        // Starting the app with a wake lock keeps the device awake while the alarm screen comes
        // up.
        SettingsUtils.startAppWithWakeLock(context, this);
        Log.d("AlarmManagement", "onReceive: end of onReceive");
    }
}
