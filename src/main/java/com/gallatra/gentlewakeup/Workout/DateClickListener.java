/*
 * Opens a date picker for a workout row's date button, starting on the date stored in the row's
 * WorkoutItem, and hands the chosen date to DateSetListener, which stores it and redraws the row.
 */
package com.gallatra.gentlewakeup.Workout;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Calendar;

import app.settings2.SettingsUtils;

import workout.WorkoutItem;

class DateClickListener implements View.OnClickListener {
    final WorkoutListActivity activity;
    /**
     * Category value that is passed back to bindWorkoutDetails when the row is redrawn.
     */
    final String workoutKey;

    DateClickListener(WorkoutListActivity workoutListActivity, String str) {
        this.activity = workoutListActivity;
        this.workoutKey = str;
    }

    @Override
    public void onClick(View view) {
        // Climbs four levels from the clicked button to the row layout, whose tag bindWorkoutView
        // set to the WorkoutItem.
        LinearLayout linearLayout = (LinearLayout) SettingsUtils.getAncestorView(view, 4);
        WorkoutItem workoutItem = (WorkoutItem) linearLayout.getTag();
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(workoutItem.timestamp);
        // Calendar fields 1, 2 and 5 are year, zero-based month and day of month, so the picker
        // opens on the stored date; the same Calendar object is passed on and reused.
        new DatePickerDialog(this.activity.context, new DateSetListener(this, instance, workoutItem, linearLayout), instance.get(1), instance.get(2), instance.get(5)).show();
    }
}
