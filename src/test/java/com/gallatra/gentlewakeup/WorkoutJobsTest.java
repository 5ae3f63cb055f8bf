/*
 * Tests the workout area. That covers the workout page opened through AppHost, category screens,
 * the finish screen and its record, the history calendar, the daily reminder, and the workout page
 * at the end of an alarm show. The screen helpers come from CountdownJobsTest. build starts an
 * activity from an intent and keeps its controller for lifecycle steps. finishOwnActivity walks
 * from the page to a finish screen. recorded and saved reload stored settings to read the results.
 */
package com.gallatra.gentlewakeup;

import static com.gallatra.gentlewakeup.CountdownJobsTest.*;
import static com.gallatra.gentlewakeup.WakeupShowJobsTest.texts;
import static com.gallatra.gentlewakeup.WeatherJobsTest.saved;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import com.gallatra.gentlewakeup.SettingsStuff.Workouts.WorkoutSettings;
import com.gallatra.gentlewakeup.Workout.CategoryWorkouts;
import com.gallatra.gentlewakeup.Workout.WorkoutFinished;
import com.gallatra.gentlewakeup.Workout.WorkoutHistory;

@RunWith(RobolectricTestRunner.class)
public class WorkoutJobsTest {

    static Activity workoutPage() {
        return next(AppHost.start("startWorkouts").activity);
    }

    static String startedClass(Activity from) {
        return started(from).getComponent().getClassName();
    }

    /**
     * The controller is returned so tests can pause, stop and resume the activity later. The idle
     * after setup runs work posted during start-up.
     */
    static ActivityController<Activity> build(Intent intent) throws Exception {
        ActivityController<Activity> c = Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        idle();
        return c;
    }

    /**
     * Confirms the latest dialog, which on the category screen is the disclaimer that must be
     * accepted before a workout starts.
     */
    static void acceptDisclaimer() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void pageOffersQuickStartCategoriesAndHistory() {
        Activity show = workoutPage();
        String t = texts(show);
        assertTrue(t, t.contains("bed_stretch (5 min)") && t.contains("28-day plans") && t.contains("My activities"));

        click(show, R.id.start);
        Intent quick = started(show);
        assertEquals(CategoryWorkouts.class.getName(), quick.getComponent().getClassName());
        // The quick-start workout travels as a serialized WorkoutItem extra.
        assertEquals("bed_stretch", ((workout.WorkoutItem) quick.getSerializableExtra("quickStart")).name);
        // Category entries are found by their view tag, and that tag is passed on as the
        // categoryValue extra.
        show.getWindow().getDecorView().findViewWithTag("workout_my_activities").performClick();
        assertEquals("workout_my_activities", started(show).getStringExtra("categoryValue"));
        click(show, R.id.history);
        assertEquals(WorkoutHistory.class.getName(), startedClass(show));

        // Choosing opens two dialogs in turn. Picking item 1 in each replaces the quick-start
        // workout, so its name no longer begins with bed_stretch.
        click(show, R.id.choose);
        shadowOf(dialog()).clickOnItem(1);
        idle();
        shadowOf(dialog()).clickOnItem(1);
        idle();
        assertFalse(((TextView) show.findViewById(R.id.quickStartWorkoutName)).getText().toString().startsWith("bed_stretch"));
    }

    @Test
    @Config(instrumentedPackages = "com.gallatra.gentlewakeup.Workout.CategoryWorkouts")
    public void categoryWorkoutOpensVideoAndFinishesAfterHalfItsMinutes() throws Exception {
        Activity show = workoutPage();
        click(show, R.id.start);
        ActivityController<Activity> category = build(started(show));
        acceptDisclaimer();
        // After the disclaimer, the category screen opens the workout's video with a plain view
        // intent.
        Intent video = started(category.get());
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertTrue(video.getDataString(), video.getDataString().contains("bed_stretch"));

        // bed_stretch lasts 5 minutes. After 2 minutes away, less than half has passed, so
        // returning starts nothing. After 3 minutes in all, more than half has passed, so the
        // finish screen opens.
        category.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        category.restart().start().resume();
        assertNull(started(category.get()));
        category.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        category.restart().start().resume();
        assertEquals(WorkoutFinished.class.getName(), startedClass(category.get()));
    }

    @Test
    public void categoryKeepsFavouritesRunsThePlanAndSetsOwnDuration() throws Exception {
        Activity show = workoutPage();
        show.getWindow().getDecorView().findViewWithTag("workout_my_activities").performClick();
        Activity mine = build(started(show)).get();
        assertEquals("30 min", ((TextView) mine.findViewById(R.id.workoutDuration)).getText().toString());
        // The default 30 min becomes "1 h" after picking item 4 of the duration dialog.
        click(mine, R.id.plus30min);
        shadowOf(dialog()).clickOnItem(4);
        idle();
        assertEquals("1 h", ((TextView) mine.findViewById(R.id.workoutDuration)).getText().toString());
        // The favourite button toggles, so a second tap removes the single stored entry.
        click(mine, R.id.favoriteImage);
        assertEquals(1, saved().workoutSettings.favorites.size());
        click(mine, R.id.favoriteImage);
        assertEquals(0, saved().workoutSettings.favorites.size());

        show.getWindow().getDecorView().findViewWithTag("workout_28_days").performClick();
        Activity plan = build(started(show)).get();
        // Starting a workout in the 28-day category stores it as the running plan and shows the
        // workouts left.
        click(plan, R.id.workoutText);
        assertEquals("workout_morning_stretch", saved().workoutSettings.workout28DaysCategory);
        assertTrue(texts(plan), texts(plan).contains("Remaining workouts: 2"));
        // Cancelling the plan, once confirmed, stores an empty category and removes the
        // remaining-count text.
        click(plan, R.id.cancelled);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("", saved().workoutSettings.workout28DaysCategory);
        assertFalse(texts(plan), texts(plan).contains("Remaining workouts"));
    }

    static Activity finishOwnActivity(Activity show) throws Exception {
        show.getWindow().getDecorView().findViewWithTag("workout_my_activities").performClick();
        Activity category = build(started(show)).get();
        category.findViewById(R.id.workoutText).performClick();
        idle();
        // The disclaimer is accepted only if it is showing.
        if (dialog() != null && dialog().isShowing()) acceptDisclaimer();
        return build(started(category)).get();
    }

    static int recorded() {
        // A new WorkoutSettings is loaded from the preferences, so the count reflects only saved
        // history.
        WorkoutSettings settings = new WorkoutSettings();
        settings.loadFromPreferences(org.robolectric.RuntimeEnvironment.getApplication());
        return settings.history.workouts.size();
    }

    @Test
    public void finishedDoneRecordsAndCancelRecordsNothing() throws Exception {
        Activity show = workoutPage();
        Activity finished = finishOwnActivity(show);
        // Cancel leaves the history empty, while done adds one entry and closes the screen.
        click(finished, R.id.cancelled);
        assertEquals(0, recorded());
        finished = finishOwnActivity(show);
        click(finished, R.id.done);
        assertEquals(1, recorded());
        assertTrue(finished.isFinishing());
    }

    /**
     * Searches the view tree for a calendar GridView cell with the same day of year and year, and
     * skips cells whose day label alpha is not 1. It reads whether the cell has an icon before
     * clicking it. An unmarked match returns false, so the search then goes on in later views.
     */
    static boolean tapDay(View view, java.util.Calendar day) {
        if (view instanceof android.widget.GridView) {
            android.widget.GridView grid = (android.widget.GridView) view;
            for (int i = 0; i < grid.getChildCount(); i++) {
                java.util.Calendar cell = java.util.Calendar.getInstance();
                // The calendar adapter's items are Dates, so each cell's date comes from its
                // adapter position.
                cell.setTime((java.util.Date) grid.getAdapter().getItem(i));
                if (cell.get(java.util.Calendar.DAY_OF_YEAR) == day.get(java.util.Calendar.DAY_OF_YEAR) && cell.get(java.util.Calendar.YEAR) == day.get(java.util.Calendar.YEAR)
                        && grid.getChildAt(i).findViewById(com.applandeo.materialcalendarview.R.id.dayLabel).getAlpha() == 1f) {
                    boolean marked = ((android.widget.ImageView) grid.getChildAt(i).findViewById(com.applandeo.materialcalendarview.R.id.dayIcon)).getDrawable() != null;
                    grid.performItemClick(grid.getChildAt(i), i, i);
                    idle();
                    return marked;
                }
            }
        }
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                if (tapDay(((android.view.ViewGroup) view).getChildAt(i), day)) return true;
        return false;
    }

    @Test
    public void historyMarksWorkoutDaysAndListsTheTappedDay() throws Exception {
        Activity show = workoutPage();
        click(finishOwnActivity(show), R.id.done);
        click(show, R.id.history);
        Activity history = next(show);
        java.util.Calendar other = java.util.Calendar.getInstance();
        // Picks a neighbouring day in the same month. On the 1st that is the 2nd; on the 15th it
        // is the 14th.
        other.add(java.util.Calendar.DATE, other.get(java.util.Calendar.DAY_OF_MONTH) == 1 ? 1 : -1);
        // No workout was done that day, so its cell is unmarked and the list does not show today's
        // workout.
        assertFalse(tapDay(history.getWindow().getDecorView(), other));
        assertFalse(texts(history).contains("cycling - 30 min"));
        assertTrue(tapDay(history.getWindow().getDecorView(), java.util.Calendar.getInstance()));
        assertTrue(texts(history).contains("cycling - 30 min"));
    }

    @Test
    public void reminderOnSetWeekdaysUntilTheDaysWorkoutIsDone() throws Exception {
        Activity show = workoutPage();
        click(show, R.id.settingsImage);
        com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsActivity hub = (com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsActivity) next(show);
        tap(hub, "workoutSettings");
        com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsActivity screen = (com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsActivity) next(hub);
        // Turning reminders on schedules a repeating alarm with a one-day interval, due at 20:00.
        change(screen, "remindTraining", true);

        android.app.AlarmManager am = (android.app.AlarmManager) screen.getSystemService(android.content.Context.ALARM_SERVICE);
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
        assertEquals(java.util.concurrent.TimeUnit.DAYS.toMillis(1), alarm.interval);
        java.util.Calendar at = java.util.Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(20, at.get(java.util.Calendar.HOUR_OF_DAY));

        // The ids run Sunday to Saturday, matching DAY_OF_WEEK values 1 to 7. On a Monday, value 2
        // gives ids[1], "repeatMondays".
        String[] ids = {"repeatSundays", "repeatMondays", "repeatTuesdays", "repeatWednesdays", "repeatThursdays", "repeatFridays", "repeatSaturdays"};
        String today = ids[java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_WEEK) - 1];
        android.app.NotificationManager nm = (android.app.NotificationManager) screen.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // Chooses some weekday other than today, so firing the alarm must post no reminder.
        change(screen, "workoutRemindWeekdays", new java.util.HashSet<>(java.util.Arrays.asList(ids[0].equals(today) ? ids[1] : ids[0])));
        // The alarm's PendingIntent is sent directly, and the looper is idled so its handling
        // finishes before notification 4 is checked.
        shadowOf(am).peekNextScheduledAlarm().operation.send();
        idle();
        assertNull(shadowOf(nm).getNotification(4));

        change(screen, "workoutRemindWeekdays", new java.util.HashSet<>(java.util.Arrays.asList(today)));
        shadowOf(am).peekNextScheduledAlarm().operation.send();
        idle();
        // On a chosen weekday, the reminder is posted as notification 4 and opens
        // FullscreenActivity.
        android.app.Notification note = shadowOf(nm).getNotification(4);
        assertEquals(FullscreenActivity.class.getName(), shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());

        // Once today's workout is recorded as done, the same alarm posts nothing.
        nm.cancelAll();
        click(finishOwnActivity(show), R.id.done);
        shadowOf(am).peekNextScheduledAlarm().operation.send();
        idle();
        assertNull(shadowOf(nm).getNotification(4));
    }

    static ActivityController<Activity> showAfterAlarm(boolean autoStart) {
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        app.settings.AppSettings settings = saved();
        com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.AlarmSettings alarm = settings.manualSunriseAlarmSettings;
        // Chained assignment turns off good morning, countdowns and the weather animation
        // together, so the workout page is what the show presents.
        alarm.showGoodMorning = alarm.showCountdowns = alarm.weatherAnimation = false;
        alarm.autoStartWorkout = autoStart;
        alarm.workoutPresentDuration = 20;
        alarm.goodMorningPresentDuration = 5;
        app.settings2.SettingsUtils.saveAppSettings(context, settings);
        AppHost host = AppHost.start("startSunrise");
        host.run(2);
        host.activity.stopWakeup(true, true);
        idle();
        // The double cast through the raw Class lets the show fit an ActivityController<Activity>.
        ActivityController<Activity> show = Robolectric.buildActivity((Class<Activity>) (Class) com.gallatra.gentlewakeup.WakeupShow.WakeupShow.class, started(host.activity)).setup().windowFocusChanged(true);
        idle();
        return show;
    }

    @Test
    public void afterAnAlarmTheWorkoutPageAutostartsOnce() {
        ActivityController<Activity> show = showAfterAlarm(true);
        Intent auto = started(show.get());
        assertEquals("bed_stretch", ((workout.WorkoutItem) auto.getSerializableExtra("quickStart")).name);
        // Pausing and resuming the show must not start the workout a second time.
        show.pause().resume();
        idle();
        assertNull(started(show.get()));
    }

    @Test
    public void afterAnAlarmTheWorkoutPageStaysItsOwnDuration() {
        ActivityController<Activity> show = showAfterAlarm(false);
        // With the workout page's duration set to 20, the show is still open after 10 s and
        // finishing by 25 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(show.get().isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertTrue(show.get().isFinishing());
    }
}
