/*
 * Workout preferences and history, with weekly achievement checks. Reminder fields, favorites and
 * the 28-day plan state persist through the PersistentSettings load and save. The history is
 * loaded and saved separately through the app SharedPreferences. Days are numbered from a fixed
 * calendar anchor, and weeks are that number divided by 7. A day is active when its workouts reach
 * 100 in one stat or in total. A week is complete when all 8 stat sums are at least 700 and all 7
 * days are active. Bronze, silver and gold need 1, 2 and 4 consecutive complete weeks ending this
 * week or last.
 */
package com.gallatra.gentlewakeup.SettingsStuff.Workouts;

import android.content.Context;
import android.content.SharedPreferences;

import com.gallatra.gentlewakeup.R;

import app.settings2.SettingsUtils;
import util.PersistentSettings;
import util.ItemFactory;

import workout.ChartData;
import workout.WorkoutItem;
import workout.WorkoutLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.ListIterator;

public class WorkoutSettings extends PersistentSettings implements Serializable, ItemFactory {
    public WorkoutLog history;
    /**
     * Raw list of WorkoutItem; load fills it through createItem, and indexOfFavorite casts its
     * elements back.
     */
    public ArrayList favorites = new ArrayList<>();
    public WorkoutItem quickStartWorkout;
    public boolean remindTraining = false;
    public int remindHour = 20;
    public int remindMinute = 0;
    /**
     * Bits are indexed by Calendar day constants, Sunday 1 through Saturday 7. 254 is binary
     * 11111110, which sets bits 1 to 7, so every weekday is on and bit 0 is unused.
     */
    public int repeatWeekdaysBits = 254;
    /**
     * Shared by every getDayNumber call, which resets its date each time.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * An empty workout28DaysCategory means no plan is chosen; hasWorkout28DaysCategory tests
     * exactly this.
     */
    public boolean quickerStart;    public String workout28DaysCategory = "";
      public int workout28DaysCurrentDay = 0;
      /**
       * workout28DaysCurrentDayPerformed is a bitmask of plan days counted from 0.
       * insertWorkoutSorted keeps history.workouts newest first: w goes before the first entry
       * with an older timestamp, or at the end. Equal timestamps go after the existing entries.
       * The day scans below stop at the first older day and rely on this order.
       */
      public int workout28DaysCurrentDayPerformed = 0;    public void insertWorkoutSorted(WorkoutItem w) {
        ListIterator<WorkoutItem> iter = history.workouts.listIterator();
        while(iter.hasNext()){
            WorkoutItem cs=iter.next();
            if (w.timestamp>cs.timestamp){
                // Steps back over cs so that add places w in front of it.
                iter.previous();
                iter.add(w);
                return;
            }
        }
        iter.add(w);
    }

    public boolean isWeekdaySet(int weekday) {
        // Monday is Calendar constant 2, so it tests 1 << 2 = 4.
        return (repeatWeekdaysBits & (1 << weekday)) > 0;
    }





      

    /**
     * Checked from highest to lowest, so a gold history reports only "gold"; it returns an empty
     * string when no level is reached.
     */
    public String getAchievementLevel() {
        if (hasGold()) return "gold";
        if (hasSilver()) return "silver";
        if (hasBronze()) return "bronze";
        return "";
    }


    /**
     * Adding 7 keeps the sum non-negative. Friday (6) with Sunday (1) first gives (6+7-1)%7 = 5;
     * with Monday (2) first it gives 4.
     */
    public int dayOfWeekOffset(int firstDayOfWeek, int someDayOfWeek) {
        
        return (someDayOfWeek + 7 - firstDayOfWeek) % 7;
    }

    
    public int getDayNumber(long someMillis) {
        // Only the year, month and day of the shared calendar are set, so its time-of-day fields
        // stay as they were. Friday's offset from the locale's first weekday is added to the day
        // count, so with Sunday first the anchor day counts as 5.
        calendar.set(2021, 0, 1);           return SettingsUtils.daysBetweenCalendar( calendar.getTimeInMillis(), someMillis, calendar) + dayOfWeekOffset(calendar.getFirstDayOfWeek(), Calendar.FRIDAY);
    }

    /**
     * Uses today's date with the reminder's hour and minute, so the result can already lie in the
     * past.
     */
    public long getRemindTimeMillis() {
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(System.currentTimeMillis());
        c2.set(Calendar.HOUR_OF_DAY, remindHour);
        c2.set(Calendar.MINUTE, remindMinute);
        c2.set(Calendar.SECOND, 0);
        c2.set(Calendar.MILLISECOND, 0);
        return c2.getTimeInMillis();
    }


    public int getWeekNumber(long someMillis) {
        // Integer division: day numbers 7 to 13 all give week 1.
        return getDayNumber(someMillis) / 7;
    }


    /**
     * Days are always listed Monday through Sunday, whatever the locale's first weekday, and the
     * result is empty when no bit is set.
     */
    public String getRepeatDaysText(Context appContext) {
        
        String repeatDays = "";
            if (isWeekdaySet(Calendar.MONDAY))
                repeatDays = SettingsUtils.joinNonEmpty(repeatDays, appContext.getString(R.string.Mondays));
            if (isWeekdaySet(Calendar.TUESDAY))
                repeatDays = SettingsUtils.joinNonEmpty(repeatDays, appContext.getString(R.string.Tuesdays));
            if (isWeekdaySet(Calendar.WEDNESDAY))
                repeatDays = SettingsUtils.joinNonEmpty(repeatDays, appContext.getString(R.string.Wednesdays));
            if (isWeekdaySet(Calendar.THURSDAY))
                repeatDays = SettingsUtils.joinNonEmpty(repeatDays, appContext.getString(R.string.Thursdays));
            if (isWeekdaySet(Calendar.FRIDAY))
                repeatDays = SettingsUtils.joinNonEmpty(repeatDays, appContext.getString(R.string.Fridays));
            if (isWeekdaySet(Calendar.SATURDAY))
                repeatDays = SettingsUtils.joinNonEmpty(repeatDays, appContext.getString(R.string.Saturdays));
            if (isWeekdaySet(Calendar.SUNDAY))
                repeatDays = SettingsUtils.joinNonEmpty(repeatDays, appContext.getString(R.string.Sundays));
        return repeatDays;
    }





    public ChartData getWeekStats(int thisWeek) {
        return computeWeekStats(thisWeek, null);
    }

    
    /**
     * Week w covers day numbers 7w to 7w+6. The 8 stat values of each workout are summed, and each
     * day that hasEnoughTimeOnDay accepts is counted; pending is counted as if it were already
     * logged.
     */
    public ChartData computeWeekStats(int thisWeek, WorkoutItem pending) {
        ChartData sumV = new ChartData();
        for (int i = 0; i < 7; i++) {
            ArrayList<WorkoutItem> xs = getWorkoutsForDay(thisWeek * 7 + i, pending);
            for (WorkoutItem x : xs)                 for (int j = 0; j < 8; j++) sumV.values[j] += x.stats.values[j];
            if (hasEnoughTimeOnDay(thisWeek * 7 + i, pending))
                sumV.activeDays++;
        }
        return sumV;
    }

    public boolean isPerformedDay(int i) {
        return (workout28DaysCurrentDayPerformed & (1 << i)) > 0;
    }

    /**
     * Returns the workouts of the single day numbered from weekMillis, plus pending if it falls on
     * that day.
     */
    public ArrayList getWeekWorkouts(long weekMillis, WorkoutItem pending) {
                return getWorkoutsForDay(getDayNumber(weekMillis), pending);
    }

    
    /**
     * The scan ends at the first workout from an earlier day, relying on the newest-first order.
     * pending is appended without checking whether history already holds it.
     */
    public ArrayList getWorkoutsForDay(int day, WorkoutItem pending) {
        ArrayList result = new ArrayList<WorkoutItem>();
        for (WorkoutItem x : (ArrayList<WorkoutItem>) history.workouts) {
            int d = getDayNumber(x.timestamp);
            if (day > d) break;
            if (d == day)
                result.add(x);
        }
        if (pending != null) {
            if (getDayNumber(pending.timestamp) == day)
                result.add(pending);
        }

        return result;
    }

    public boolean isWeekComplete(int thisWeek, WorkoutItem pending) {
        ChartData sumV = computeWeekStats(thisWeek, pending);
        boolean ok = true;
        // All 8 sums must reach 700; for example 7 days of 100 in one stat gives exactly 700.
        for (int i = 0; i < 8; i++) ok = ok && (sumV.values[i] >= 700);
        if (sumV.activeDays < 7) ok = false;
        return ok;
    }

    public boolean isWeekDone(int thisWeek, WorkoutItem pending) {
        return isWeekComplete(thisWeek, pending);
    }

    
    public boolean hasBronze() {
        return hasBronzeFor(null);
    }

    
    /**
     * Accepting last week as well keeps bronze through the week after a complete one.
     */
    public boolean hasBronzeFor(WorkoutItem pending) {
        int thisWeek = getWeekNumber(System.currentTimeMillis());
        return isWeekDone(thisWeek, pending) || isWeekDone(thisWeek - 1, pending);
    }

    public boolean isGoldWeek(int thisWeek, WorkoutItem pending) {
        return (isWeekComplete(thisWeek - 3, pending) &&
                isWeekComplete(thisWeek - 2, pending) &&
                isWeekComplete(thisWeek - 1, pending) &&
                isWeekComplete(thisWeek, pending));

    }

    
    public boolean hasGold() {
        return hasGoldFor(null);
    }

    
    public boolean hasGoldFor(WorkoutItem pending) {
        int thisWeek = getWeekNumber(System.currentTimeMillis());
        return isGoldWeek(thisWeek, pending) || isGoldWeek(thisWeek-1, pending);
    }

    public boolean isSilverWeek(int someWeek, WorkoutItem pending) {
        return (
                isWeekComplete(someWeek - 1, pending) &&
                isWeekComplete(someWeek, pending));
    }

    
    public boolean hasSilver() {
        return hasSilverFor(null);
    }

    
    public boolean hasSilverFor(WorkoutItem pending) {
        int thisWeek = getWeekNumber(System.currentTimeMillis());
        return isSilverWeek(thisWeek, pending) || isSilverWeek(thisWeek-1, pending);
    }


    /**
     * Replaces history with a freshly loaded log; the other fields come from load instead.
     */
    public void loadFromPreferences(Context appContext) {
        SharedPreferences prefs = SettingsUtils.getAppPreferences( appContext);
        history = new WorkoutLog();
        history.load(prefs);
    }

    public void saveToPreferences(Context appContext) {
        SharedPreferences prefs = SettingsUtils.getAppPreferences( appContext);
        SharedPreferences.Editor editor = prefs.edit();
        history.save(editor);
        editor.apply();
    }


    /**
     * Passed as the factory to readList in load, so each stored favorite is rebuilt as a
     * WorkoutItem.
     */
    @Override
    public PersistentSettings createItem() {
        return new WorkoutItem();
    }

    /**
     * Only sets bits; onWeekdaysChanged in the settings screen clears the mask to 0 before calling
     * this for each chosen day.
     */
    void setRepeatWeekday(int weekday) {
        repeatWeekdaysBits = repeatWeekdaysBits | (1 << weekday);
    }

    public void markPerformedDay(int day) {
        workout28DaysCurrentDayPerformed = workout28DaysCurrentDayPerformed | (1 << day);
    }

    /**
     * Today's day number is checked with the same rule used for active days in a week.
     */
    public boolean isTodayPerformed() {
        return hasEnoughTimeOnDay(getDayNumber(System.currentTimeMillis()), null);
    }

    public boolean hasWorkout28DaysCategory() {
        return !workout28DaysCategory.isEmpty();
    }

    /**
     * Linear search comparing the argument with each favorite's id; returns -1 when none matches.
     */
    public int indexOfFavorite(String category) {
        for (int i=0; i < favorites.size(); i++) {
            if (((WorkoutItem) favorites.get(i)).id.equals(category)) return i;
        }
        return -1;
    }

    /**
     * Looks only at workouts on today's day number, matching by category, and stops at the first
     * older day.
     */
    public boolean isWorkoutDoneThisWeek(WorkoutItem c) {
        int d = getDayNumber(System.currentTimeMillis());
        for (WorkoutItem x : (ArrayList<WorkoutItem>) history.workouts) {
            int day = getDayNumber(x.timestamp);
            if (d > day) break;
            if (d != day) continue;
            if (x.category.equals(c.category)) return true;
        }
        return false;
    }

    
    /**
     * Returns true as soon as one stat summed over the day's workouts reaches 100; otherwise it
     * checks the total of all stats. For example, stats 60 and 50 miss individually but total 110,
     * so the day counts.
     */
    public boolean hasEnoughTimeOnDay(int day, WorkoutItem pending) {
        ListIterator<WorkoutItem> iter = getWorkoutsForDay(day, pending).listIterator();
        ChartData sumV2 = new ChartData();
        int totalV = 0;
        while(iter.hasNext()) {
            WorkoutItem w = iter.next();
            for (int i = 0; i < 8; i++) {
                sumV2.values[i] += w.stats.values[i];
                totalV = totalV + w.stats.values[i];
                if (sumV2.values[i] >= 100) return true;
            }
        }
        if (totalV >= 100) return true;
        return false;
    }

    @Override
    public void load() {
        // this acts as the item factory, so each stored favorite is created through createItem.
        favorites = readList("workoutFavorites", favorites, this);
        quickStartWorkout = (WorkoutItem) readObject("quickStartWorkout", quickStartWorkout);
        workout28DaysCategory = readString("workout28DaysCategory", workout28DaysCategory);
        workout28DaysCurrentDay = readInt("workout28DaysCurrentDay", workout28DaysCurrentDay);
        workout28DaysCurrentDayPerformed = readInt("workout28DaysCurrentDayPerformed", workout28DaysCurrentDayPerformed);
        remindTraining  = readBoolean("remindTraining", remindTraining);
        quickerStart  = readBoolean("quickerStart", quickerStart);
        remindHour = readInt("workoutRemindHour", remindHour);
        remindMinute = readInt("workoutRemindMinute", remindMinute);
        repeatWeekdaysBits = readInt("workoutRepeatWeekdaysBits", repeatWeekdaysBits);

    }

    @Override
    public String toString() {
        return
                ", lastWorkout:" + String.valueOf(quickStartWorkout) +
                ", numFavorites" + favorites.size() +
                                ", workout28DaysCategory" + workout28DaysCategory +
                ", workout28DaysCurrentDay" + workout28DaysCurrentDay +
                ", workout28DaysCurrentDayPerformed" + workout28DaysCurrentDayPerformed +
                ", quickerStart" + quickerStart +
                ", workoutRemindHour" + remindHour +
                ", workoutRemindMinute" + remindMinute +
                ", workoutRepeatWeekdaysBits" + repeatWeekdaysBits +
                ", remindTraining" + remindTraining;
    }

    @Override
    public void save() {
        // Keys match those read in load one for one; the history is not written here.
        writeList("workoutFavorites", favorites);
        writeObject("quickStartWorkout", quickStartWorkout);
        writeString("workout28DaysCategory", workout28DaysCategory);
        writeInt("workout28DaysCurrentDay", workout28DaysCurrentDay);
        writeInt("workout28DaysCurrentDayPerformed", workout28DaysCurrentDayPerformed);
        writeBoolean("remindTraining" , remindTraining);
        writeBoolean("quickerStart" , quickerStart);
        writeInt("workoutRemindHour", remindHour);
        writeInt("workoutRemindMinute", remindMinute);
        writeInt("workoutRepeatWeekdaysBits", repeatWeekdaysBits);
    }



}
