/*
 * Applies the duration chosen in DurationClickListener's dialog to a WorkoutItem, which rescales
 * its stats, and then redraws the row.
 */
package com.gallatra.gentlewakeup.Workout;

import android.content.DialogInterface;
import android.widget.LinearLayout;

import workout.WorkoutItem;

class DurationSelectListener implements DialogInterface.OnClickListener {
    final WorkoutItem item;
    final LinearLayout layout;
    final DurationClickListener owner;
    /**
     * Values that run in parallel with the dialog labels; the clicked index i picks the matching
     * entry.
     */
    final CharSequence[] values;

    DurationSelectListener(DurationClickListener durationClickListener, WorkoutItem workoutItem, CharSequence[] charSequenceArr, LinearLayout linearLayout) {
        this.owner = durationClickListener;
        this.item = workoutItem;
        this.values = charSequenceArr;
        this.layout = linearLayout;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Integer.parseInt throws NumberFormatException unless the entry is a plain integer, so
        // the values resource must hold whole minute counts.
        this.owner.activity.setWorkoutDuration(this.item, Integer.parseInt(this.values[i].toString()));
        DurationClickListener durationClickListener = this.owner;
        // This must run after setWorkoutDuration so that the duration text shows the new minutes.
        durationClickListener.activity.bindWorkoutDetails(this.layout, durationClickListener.workoutKey);
    }
}
