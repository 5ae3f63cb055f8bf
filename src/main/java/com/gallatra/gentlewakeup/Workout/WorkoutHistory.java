/*
 * Shows a calendar of every logged workout, each day marked with the medal icon earned by its
 * week, and below it the workouts of one chosen day together with that week's medal rows and score
 * chart. onCreate binds the views, turns the workout history into calendar events and routes every
 * tapped day to showDay, then shows today. showDay clears and rebuilds the day's rows on each
 * call, so repeated taps replace the list rather than append to it. Award state, displayMetrics
 * and context come from the inherited WorkoutListActivity settings.
 */
package com.gallatra.gentlewakeup.Workout;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.applandeo.materialcalendarview.EventDay;
import com.applandeo.materialcalendarview.listeners.OnDayClickListener;

import com.applandeo.materialcalendarview.CalendarView;
import com.gallatra.gentlewakeup.R;
import com.github.mikephil.charting.charts.BarChart;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import workout.ChartData;
import workout.WorkoutItem;

import app.settings2.SettingsUtils;

public class WorkoutHistory extends WorkoutListActivity {
    View timeOfDayFrame;
    CalendarView calendarView;
    LinearLayout workoutsLayout;
    TextView weekTargetText;
    View weekCardView;
    BarChart weekScoreChart;
    ImageView shareButton;
    CardView calendarCard;
    View historyButton;
    LinearLayout bronzeLayout;
    LinearLayout silverLayout;
    LinearLayout goldLayout;

    /**
     * Checks awards from the highest down, so a gold week gets the gold medal even if it also
     * counts as silver or done; a week with no award falls back to the plain workout icon.
     */
    private int getAwardDrawable(int week) {
        if (settings.workoutSettings.isGoldWeek(week, null)) {
            return R.drawable.medal_gold;
        }
        if (settings.workoutSettings.isSilverWeek(week, null)) {
            return R.drawable.medal_silver;
        }
        return settings.workoutSettings.isWeekDone(week, null) ? R.drawable.medal_bronze : R.drawable.workout;
    }

    /**
     * Week and day are both derived from the same timestamp, so the medal rows, the chart and the
     * rows always describe the week containing the tapped day.
     */
    private void showDay(Calendar calendar) {
        // Rows from the previously shown day are dropped first; without this each tap would stack
        // another day's list.
        workoutsLayout.removeAllViews();
        long timeInMillis = calendar.getTimeInMillis();
        int weekNumber = settings.workoutSettings.getWeekNumber(timeInMillis);
        ArrayList workouts = settings.workoutSettings.getWorkoutsForDay(settings.workoutSettings.getDayNumber(timeInMillis), null);
        SettingsUtils.setViewShown(bronzeLayout, settings.workoutSettings.isWeekDone(weekNumber, null));
        SettingsUtils.setViewShown(silverLayout, settings.workoutSettings.isSilverWeek(weekNumber, null));
        SettingsUtils.setViewShown(goldLayout, settings.workoutSettings.isGoldWeek(weekNumber, null));
        ChartData weekStats = settings.workoutSettings.getWeekStats(weekNumber);
        SettingsUtils.fillWorkoutBars(weekScoreChart, weekStats, null);
        // Times are shown as 24-hour hours and minutes, for example 07:05, in the device's default
        // time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        // newest entries first
        for (int size = workouts.size() - 1; size >= 0; size--) {
            WorkoutItem workoutItem = (WorkoutItem) workouts.get(size);
            // Every row shows the same medal, the award of the tapped day's week, not a
            // per-workout one.
            View inflate = getLayoutInflater().inflate(R.layout.workout_history_row, (ViewGroup) null);
            ((ImageView) inflate.findViewById(R.id.awardImage)).setImageResource(getAwardDrawable(weekNumber));
            ((TextView) inflate.findViewById(R.id.workoutDate)).setText(simpleDateFormat.format(Long.valueOf(workoutItem.timestamp)));
            ((TextView) inflate.findViewById(R.id.workoutText)).setText(String.format("%s - %s", workoutItem.name, SettingsUtils.formatMinutes(workoutItem.minutes)));
            workoutsLayout.addView(inflate);
        }
        // Scaling runs after the rows are added so the freshly inflated rows get the same scale as
        // the rest of the screen.
        SettingsUtils.scaleViewTree(workoutsLayout, SettingsUtils.computeScaleFactor(this.displayMetrics));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Collects the calendar events built below.
        ArrayList arrayList = new ArrayList();
        super.onCreate(bundle);
        setContentView(R.layout.workout_history);
        this.timeOfDayFrame = findViewById(R.id.timeOfDayMainFrame);
        this.calendarView = (CalendarView) findViewById(R.id.calendarView);
        this.workoutsLayout = (LinearLayout) findViewById(R.id.workoutsLayout);
        this.weekTargetText = (TextView) findViewById(R.id.weekTarget);
        this.weekCardView = findViewById(R.id.workoutWeekCardView);
        this.weekScoreChart = (BarChart) findViewById(R.id.workoutWeekScoreChart);
        this.calendarCard = (CardView) findViewById(R.id.calendarCardView);
        this.bronzeLayout = (LinearLayout) findViewById(R.id.bronzeLayout);
        this.silverLayout = (LinearLayout) findViewById(R.id.silverLayout);
        this.goldLayout = (LinearLayout) findViewById(R.id.goldLayout);
        this.shareButton = (ImageView) findViewById(R.id.share);
        this.historyButton = findViewById(R.id.history);
        // The shared layout carries a history button, which is hidden on this screen.
        SettingsUtils.setViewShown(this.historyButton, false);
        // one calendar event per logged workout, marked with that week's award
        Iterator it = ((ArrayList) this.settings.workoutSettings.history.workouts).iterator();
        while (it.hasNext()) {
            WorkoutItem workoutItem = (WorkoutItem) it.next();
            Calendar instance = Calendar.getInstance();
            instance.setTimeInMillis(workoutItem.timestamp);
            // Each event's icon comes from the week of that workout's own timestamp, so past days
            // keep the medal their week earned; a day with several workouts gets several events.
            arrayList.add(new EventDay(instance, getAwardDrawable(this.settings.workoutSettings.getWeekNumber(workoutItem.timestamp))));
        }
        this.calendarView.setEvents(arrayList);
        this.calendarView.setOnDayClickListener(new OnDayClickListener() {
            @Override
            public void onDayClick(EventDay eventDay) {
                WorkoutHistory.this.showDay(eventDay.getCalendar());
            }
        });
        SettingsUtils.setupSharePromo(this.shareButton, this.timeOfDayFrame, this.context, this.calendarCard, this.settings);
        SettingsUtils.setupWeekScoreChart(this.context, this.weekScoreChart);
        SettingsUtils.scaleViewTree(this.timeOfDayFrame, SettingsUtils.computeScaleFactor(this.displayMetrics));
        // The screen opens on today's day and week.
        showDay(Calendar.getInstance());
    }
}
