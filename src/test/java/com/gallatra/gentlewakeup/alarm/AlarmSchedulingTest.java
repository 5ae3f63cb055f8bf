/*
 * Robolectric test of alarm scheduling. saveAndSchedule saves two on-the-hour alarms, one always
 * active three hours past the current hour and one an hour before it, then runs
 * SettingsUtils.updateAlarms. The test reads the shadow AlarmManager and the notification with id
 * 1. With the earlier alarm made active, it checks that the earlier one wins. It then cancels the
 * pending alarm and sends AutoStart a boot, package-replaced, exact-alarm-permission or time-zone
 * broadcast, expecting the same trigger time back each time. Last, it stores a wake-up window
 * around now and expects a boot broadcast to start FullscreenActivity.
 */
package com.gallatra.gentlewakeup.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import app.settings.AppSettings;
import app.settings2.SettingsUtils;
import com.gallatra.gentlewakeup.FullscreenActivity;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.AlarmSettings;
import state.AlarmState;

@RunWith(RobolectricTestRunner.class)
public class AlarmSchedulingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = SettingsUtils.getAppPreferences(app);
    private final ShadowAlarmManager alarmManager = shadowOf(app.getSystemService(AlarmManager.class));

    /**
     * late is three hours past the current hour, wrapping at midnight, and early is one hour
     * before late: at 22:40 late is 1 and early is 0.
     */
    private final int late = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 3) % 24, early = (late + 23) % 24;

    /**
     * Rebuilds the alarm list from defaults on every call rather than reading back an earlier
     * save, then saves it, loads AppSettings from the same preferences and schedules.
     */
    private void saveAndSchedule(boolean earlyActive) {
        AlarmManagement alarms = new AlarmManagement();
        alarms.setDefaultAlarm(app);
        AlarmSettings first = (AlarmSettings) alarms.alarmSettings.get(0), second = new AlarmSettings();
        second.loadDefaults(app);
        second.wakeUpHour = early;
        // Minute 0 on both alarms keeps the expected trigger at a whole hour less 20 minutes.
        second.wakeUpMinute = first.wakeUpMinute = 0;
        second.alarmActive = earlyActive;
        first.wakeUpHour = late;
        first.alarmActive = true;
        alarms.alarmSettings.add(second);
        SharedPreferences.Editor editor = prefs.edit();
        alarms.saveAlarms(editor);
        // commit writes synchronously, so the stored alarms are in place before scheduling and
        // before the later AutoStart broadcasts run.
        editor.commit();
        AppSettings appSettings = new AppSettings(app);
        appSettings.load(prefs);
        SettingsUtils.updateAlarms(app, true, false, alarms, appSettings, new AlarmState(), false, false);
    }

    /**
     * Minutes since local midnight in the default time zone, e.g. 23:40 gives 1420, to match the
     * modulo-1440 expectations.
     */
    private static int minuteOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }

    /**
     * Sends an explicit broadcast to AutoStart and idles the main looper so the receiver has run
     * before the caller inspects the alarms.
     */
    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action).setClass(app, AutoStart.class));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void earliestActiveAlarmIsScheduledNotifiedAndRestoredByAutoStart() {
        // Lets the shadow report that exact alarms may be scheduled, so that permission check does
        // not stand in the way.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        saveAndSchedule(false);
        ShadowAlarmManager.ScheduledAlarm scheduled = alarmManager.peekNextScheduledAlarm();
        // Twenty minutes before late:00, wrapping to the day before: for late = 0, (0 + 1420) %
        // 1440 = 1420, which is 23:40.
        assertEquals("wake time less the 20 light minutes", (late * 60 + 1420) % 1440, minuteOfDay(scheduled.triggerAtTime));
        assertTrue(scheduled.triggerAtTime > System.currentTimeMillis());
        // Alarm clock info is only present when the alarm was set through setAlarmClock.
        assertTrue(scheduled.getAlarmClockInfo() != null);
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        String text = shadowOf(notification).getContentText().toString();
        // Accepts 12- or 24-hour text: late = 15 gives 3:00 or 15:00, and late = 0 gives 12:00 or
        // 0:00.
        assertTrue(text, text.contains((late + 11) % 12 + 1 + ":00") || text.contains(late + ":00"));

        // Same setup but with the early alarm active, so the earlier of the two is expected next.
        saveAndSchedule(true);
        assertEquals((early * 60 + 1420) % 1440, minuteOfDay(alarmManager.peekNextScheduledAlarm().triggerAtTime));
        long trigger = alarmManager.peekNextScheduledAlarm().triggerAtTime;

        String[] actions = {Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_MY_PACKAGE_REPLACED,
                AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED, Intent.ACTION_TIMEZONE_CHANGED};
        for (String action : actions) {
            // Removes the pending alarm via its PendingIntent, so the next one can only come from
            // AutoStart's rescheduling.
            app.getSystemService(AlarmManager.class).cancel(alarmManager.peekNextScheduledAlarm().operation);
            assertNull(alarmManager.peekNextScheduledAlarm());
            broadcast(action);
            // The action is the failure message, naming the broadcast that did not restore the
            // trigger.
            assertEquals(action, trigger, alarmManager.peekNextScheduledAlarm().triggerAtTime);
        }

        long now = System.currentTimeMillis();
        // A wake-up that began five minutes ago and ends in fifteen, so the boot broadcast arrives
        // mid-alarm.
        prefs.edit().putLong("wakeUpStartTime", now - 5 * 60000).putLong("wakeUpTime", now + 15 * 60000).commit();
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("within the snooze window the alarm goes on", FullscreenActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("AlarmManStart", started.getStringExtra("startFrom"));
    }
}
