/*
 * Restores alarm state after system broadcasts. It migrates and loads settings and alarms, and
 * schedules the workout reminder when premium is not locked. On boot, on package replacement, or
 * when exact-alarm permission is no longer needed, a scheduled alarm is handled three ways. It is
 * re-armed if its deadline has not passed, the app is started if the deadline has passed but the
 * snooze has not expired, and otherwise alarms are recomputed. A time-zone change only recomputes
 * alarms, and a package replacement also migrates dynamic features.
 */
package com.gallatra.gentlewakeup.alarm;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.gallatra.gentlewakeup.Workout.WorkoutReminder;

import state.AlarmState;
import app.settings.AppSettings;
import app.settings2.SettingsUtils;

public class AutoStart extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("AutoStart", "intentAction " + intent.getAction());
        // On API 24 and above with an initial version stored, the locked-boot action counts as
        // boot. The plain boot action is accepted below in either case.
        String str = (Build.VERSION.SDK_INT < 24 || !SettingsUtils.hasInitialVersion(SettingsUtils.getAppPreferences(context))) ? Intent.ACTION_BOOT_COMPLETED : Intent.ACTION_LOCKED_BOOT_COMPLETED;
        // Migration runs before anything reads the preferences.
        SettingsUtils.migrateSettings(context);
        SharedPreferences appPreferences = SettingsUtils.getAppPreferences(context);
        AppSettings appSettings = new AppSettings(context);
        appSettings.load(appPreferences);
        AlarmState alarmState = new AlarmState();
        AlarmManagement alarmManagement = new AlarmManagement();
        // The default 6:30 alarm survives only when no alarm count is stored, because loadAlarms
        // clears the list only then.
        alarmManagement.setDefaultAlarm(context);
        alarmManagement.loadAlarms(appPreferences, context);
        SettingsUtils.loadNextAlarmSettings(context, alarmManagement, alarmState, appSettings);
        if (!SettingsUtils.isPremiumLocked()) {
            WorkoutReminder.scheduleRepeating(appSettings, context);
        }
        Log.d("AutoStart", "bootCompleteAction " + str);
        boolean equals = Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction());
        // True only on API 31 and above, when the exact-alarm permission state has changed and the
        // permission is no longer needed.
        boolean z2 = Build.VERSION.SDK_INT >= 31 && intent.getAction().equals(AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED) && !SettingsUtils.needsExactAlarmPermission(context);
        // For any other action, only a time-zone change does any work here.
        if (!str.equals(intent.getAction()) && !Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) && !equals && !z2) {
            if (intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                Log.d("AutoStart", "ACTION_TIMEZONE_CHANGED");
                SettingsUtils.updateAlarms(context, true, false, alarmManagement, appSettings, alarmState, true, false);
            }
        } else if (SettingsUtils.isScheduled(alarmState)) {
            long currentTimeMillis = System.currentTimeMillis();
            if (!SettingsUtils.isPastDeadline(currentTimeMillis, alarmState)) {
                alarmManagement.scheduleNextAlarm(context, currentTimeMillis, alarmState.alarmSettings, appSettings.osNotification, appSettings, alarmState);
                SettingsUtils.updateWidgets(context);
            } else if (SettingsUtils.isPastDeadline(currentTimeMillis, alarmState) && !SettingsUtils.isSnoozeExpired(currentTimeMillis, alarmState)) {
                SettingsUtils.startAppWithWakeLock(context, this);
            } else {
                SettingsUtils.updateAlarms(context, true, true, alarmManagement, appSettings, alarmState, false, false);
            }
            SettingsUtils.notifyOverlayPermissionNeeded(context);
            SettingsUtils.notifyExactAlarmPermissionNeeded(context);
        }
        // Feature migration runs only for a package replacement, after the alarm handling above.
        if (equals) {
            SettingsUtils.migrateDynamicFeatures(context, alarmManagement, alarmState, appSettings, false, true);
        }
    }
}
