/*
 * Exercises the workout rules against a WorkoutSettings with an empty log: weekly scores and
 * active days, medals that need consecutive full weeks, which workouts belong to a day, plan days
 * per category, and favourite lookup. Workouts are placed by absolute day number: done() turns a
 * day into a noon timestamp relative to today and inserts it in sorted order. Weeks are taken as
 * day numbers week × 7 to week × 7 + 6.
 */
package com.gallatra.gentlewakeup.SettingsStuff.Workouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;

import app.settings.AppSettings;
import app.settings2.SettingsUtils;
import workout.WorkoutItem;
import workout.WorkoutLog;

@RunWith(RobolectricTestRunner.class)
public class WorkoutRulesTest {
    final WorkoutSettings settings = new WorkoutSettings();
    final int today;

    public WorkoutRulesTest() {
        settings.history = new WorkoutLog();
        // Day number of today, so tests can give days as absolute numbers and done() can turn them
        // back into offsets.
        today = settings.getDayNumber(noon(0));
    }

    static long noon(int daysFromToday) {
        Calendar c = Calendar.getInstance();
        // Noon keeps the timestamp inside the intended date even when a one-hour daylight saving
        // shift falls in between.
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.add(Calendar.DATE, daysFromToday);
        return c.getTimeInMillis();
    }

    WorkoutItem done(String value, int day) {
        WorkoutItem item = new WorkoutItem(value, "workout_cardio", "Cardio", 0);
        item.timestamp = noon(day - today);
        settings.insertWorkoutSorted(item);
        return item;
    }

    void fullWeek(int week) {
        // Seven workouts with 100 in every slot, one on each day of the week.
        for (int day = week * 7; day < week * 7 + 7; day++) done("all|30|2|11111|1111111|100,100,100,100,100,100,100,100", day);
    }

    @Test
    public void weekScoreCountsActiveDaysAndMedalsNeedOneTwoOrFourFullWeeks() {
        int week = settings.getWeekNumber(noon(0));
        done("walk|10|1|11111|1111111|50,0,0,0,0,50,0,0", week * 7);
        done("jog|10|1|11111|1111111|60,0,0,0,0,0,0,0", week * 7 + 1);
        // Slot 0 sums across the week: 50 + 60 = 110.
        assertEquals(110, settings.getWeekStats(week).values[0]);
        assertEquals(1, settings.getWeekStats(week).activeDays);
        // The day holding 60 alone does not count as active; adding 40 to it makes it count,
        // giving two.
        assertEquals(2, settings.computeWeekStats(week, done("jog2|10|1|11111|1111111|40,0,0,0,0,0,0,0", week * 7 + 1)).activeDays);
        assertEquals("", settings.getAchievementLevel());

        fullWeek(week - 1);
        assertTrue(settings.hasBronze());
        assertFalse(settings.hasSilver());
        fullWeek(week - 2);
        assertEquals("silver", settings.getAchievementLevel());
        // Four full weeks with a gap at week - 3 are not consecutive, so there is no gold yet.
        fullWeek(week - 4);
        assertFalse(settings.hasGold());
        fullWeek(week - 3);
        assertEquals("gold", settings.getAchievementLevel());

        // Dropping the last day of last week breaks the run the medals rest on, which clears every
        // level.
        settings.history.workouts.removeIf(w -> settings.getDayNumber(w.timestamp) == (week - 1) * 7 + 6);
        assertEquals("", settings.getAchievementLevel());
    }

    @Test
    public void aDayHoldsItsOwnWorkoutsAndThePendingOne() {
        WorkoutItem b = done("b|10|1|11111|1111111|10,0,0,0,0,0,0,0", today - 1);
        WorkoutItem a = done("a|10|1|11111|1111111|10,0,0,0,0,0,0,0", today);
        WorkoutItem c = done("c|10|1|11111|1111111|10,0,0,0,0,0,0,0", today - 1);
        // d is eight days back, so it must not appear in either day's list.
        done("d|10|1|11111|1111111|10,0,0,0,0,0,0,0", today - 8);
        ArrayList yesterday = settings.getWorkoutsForDay(today - 1, null);
        assertEquals(2, yesterday.size());
        assertTrue(yesterday.contains(b) && yesterday.contains(c));
        WorkoutItem pending = new WorkoutItem("p|5|1|11111|1111111|10,0,0,0,0,0,0,0", "workout_my_activities", "Mine", 0);
        pending.timestamp = noon(0);
        // The pending item is passed in rather than inserted, and it still counts for today.
        ArrayList day = settings.getWorkoutsForDay(today, pending);
        assertEquals(2, day.size());
        assertTrue(day.contains(a) && day.contains(pending));
        assertTrue(settings.isWorkoutDoneThisWeek(a));
    }

    @Test
    public void planDaysFavouritesAndPerformedSlots() {
        Context context = RuntimeEnvironment.getApplication();
        AppSettings app = new AppSettings(context);
        app.workoutSettings.workout28DaysCategory = "workout_morning_stretch";
        assertEquals(2, SettingsUtils.getWorkoutDays(context, app, 0).size());
        assertEquals(1, SettingsUtils.getWorkoutDays(context, app, 1).size());
        assertEquals(2, SettingsUtils.getWorkoutDays(context, app, 9).size());
        app.workoutSettings.markPerformedDay(1);
        assertTrue(app.workoutSettings.isPerformedDay(1));
        assertFalse(app.workoutSettings.isPerformedDay(0));

        WorkoutItem legs = new WorkoutItem("squats|10|1|11111|1111111|0,0,0,0,0,0,0,0", "workout_legs", "Legs", 0);
        WorkoutItem core = new WorkoutItem("squats|10|1|11111|1111111|0,0,0,0,0,0,0,0", "workout_core", "Core", 0);
        settings.favorites.add(legs);
        assertEquals(0, settings.indexOfFavorite(legs.id));
        // legs and core share a value but not a category, and only legs is found, so favourites
        // are matched by id and the two ids differ.
        assertEquals(-1, settings.indexOfFavorite(core.id));
    }
}
