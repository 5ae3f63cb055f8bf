/*
 * Takes the date picked in DateClickListener's dialog, writes it into the WorkoutItem as the start
 * of that day in the default time zone, then redraws the row's details.
 */
package com.gallatra.gentlewakeup.Workout;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import java.util.Calendar;

import workout.WorkoutItem;

class DateSetListener implements DatePickerDialog.OnDateSetListener {
    /**
     * This is the Calendar DateClickListener built from the old timestamp, so every field used
     * here must be overwritten.
     */
    final Calendar calendar;
    final WorkoutItem item;
    final LinearLayout layout;
    final DateClickListener owner;

    DateSetListener(DateClickListener dateClickListener, Calendar calendar2, WorkoutItem workoutItem, LinearLayout linearLayout) {
        this.owner = dateClickListener;
        this.calendar = calendar2;
        this.item = workoutItem;
        this.layout = linearLayout;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int i, int i2, int i3) {
        // Hour, minute, second and milliseconds are zeroed.
        this.calendar.set(i, i2, i3, 0, 0, 0);
        // The six-argument set leaves milliseconds untouched, so without this line the old
        // timestamp's milliseconds would carry over into the new value.
        this.calendar.set(Calendar.MILLISECOND, 0);
        this.item.timestamp = this.calendar.getTimeInMillis();
        DateClickListener dateClickListener = this.owner;
        // The redraw makes the date button show "today" or dd/MM for the new timestamp.
        dateClickListener.activity.bindWorkoutDetails(this.layout, dateClickListener.workoutKey);
    }
}
