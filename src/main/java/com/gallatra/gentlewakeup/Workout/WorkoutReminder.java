/*
 * Drives the daily training reminder. scheduleRepeating sets, or cancels, a daily repeating alarm
 * whose broadcast comes back to this receiver; onReceive rebuilds the app settings from
 * preferences and posts the reminder only when reminders are on, today's weekday is selected and
 * no workout was done today. Notification id 4 is used for both showing and cancelling, which lets
 * the workout page remove a pending reminder when it starts.
 */
package com.gallatra.gentlewakeup.Workout;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import app.settings.AppSettings;
import app.settings2.SettingsUtils;

import com.gallatra.gentlewakeup.FullscreenActivity;
import com.gallatra.gentlewakeup.R;

import java.io.Serializable;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import logging.AppLog;

public class WorkoutReminder extends BroadcastReceiver implements Serializable {
    // Schedules the daily training reminder, or cancels it when reminders are off.
    public static void scheduleRepeating(AppSettings appSettings, Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long triggerTime;
        PendingIntent broadcast;
        if (appSettings.workoutSettings.remindTraining) {
            // Request code 1 and the same explicit intent are used in both branches, so
            // FLAG_NO_CREATE below finds the PendingIntent made here; FLAG_UPDATE_CURRENT reuses
            // an existing one instead of stacking alarms.
            broadcast = PendingIntent.getBroadcast(context, 1, new Intent(context, WorkoutReminder.class), SettingsUtils.withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
            triggerTime = appSettings.workoutSettings.getRemindTimeMillis();
            // A remind time already past is moved a day ahead: with a 07:00 time today and the
            // clock at 09:30, the first alarm fires at 07:00 tomorrow.
            if (System.currentTimeMillis() > triggerTime) {
                Calendar instance = Calendar.getInstance();
                instance.setTimeInMillis(triggerTime);
                instance.add(Calendar.DATE, 1);
                triggerTime = instance.getTimeInMillis();
            }
            // Type 0 is RTC_WAKEUP, wall-clock time that wakes the device, repeating every
            // 86,400,000 ms.
            alarmManager.setRepeating(0, triggerTime, TimeUnit.DAYS.toMillis(1L), broadcast);
            AppLog.ErrorLog.log("workout", "addRepeating");
            return;
        }
        broadcast = PendingIntent.getBroadcast(context, 1, new Intent(context, WorkoutReminder.class), SettingsUtils.withImmutableFlag(PendingIntent.FLAG_NO_CREATE));
        // Null means no alarm was registered with this intent, so there is nothing to cancel.
        if (broadcast != null) {
            alarmManager.cancel(broadcast);
            AppLog.ErrorLog.log("workout", "cancelRepeating");
        }
    }

    public static void cancelTrainingNotification(Context context) {
        AppLog.ErrorLog.log("notify", "osNotifyCancelTraining");
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(4);
    }

    public static void showTrainingNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder buildNotification = SettingsUtils.buildNotification(context, context.getString(R.string.remind_training), 2, notificationManager, FullscreenActivity.class);
        AppLog.ErrorLog.log("notify", "osNotifyTraining");
        // The notification is removed when tapped.
        buildNotification.setAutoCancel(true);
        buildNotification.setSmallIcon(R.drawable.workout_smallicon);
        if (notificationManager != null) {
            // Id 4 matches the id cancelled in cancelTrainingNotification.
            notificationManager.notify(4, buildNotification.build());
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("Workout", "onReceive started");
        SharedPreferences appPreferences = SettingsUtils.getAppPreferences(context);
        // The receiver builds its own settings from preferences rather than sharing any UI
        // instance.
        AppSettings appSettings = new AppSettings(context);
        appSettings.load(appPreferences);
        appSettings.workoutSettings.loadFromPreferences(context);
        Calendar instance = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
        if (appSettings.workoutSettings.remindTraining && appSettings.workoutSettings.isWeekdaySet(instance.get(Calendar.DAY_OF_WEEK)) && !appSettings.workoutSettings.isTodayPerformed()) {
            showTrainingNotification(context);
        }
        Log.d("Workout", "onReceive: end of onReceive");
    }
}
