/*
 * Shows a list dialog of workout durations for a row's duration button. The labels come from one
 * string array and the matching minute numbers from a parallel array. DurationSelectListener
 * applies the chosen entry and redraws the row.
 */
package com.gallatra.gentlewakeup.Workout;

import android.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;

import app.settings2.SettingsUtils;

import workout.WorkoutItem;

class DurationClickListener implements View.OnClickListener {
    final WorkoutListActivity activity;
    final String workoutKey;

    DurationClickListener(WorkoutListActivity workoutListActivity, String str) {
        this.activity = workoutListActivity;
        this.workoutKey = str;
    }

    @Override
    public void onClick(View view) {
        LinearLayout linearLayout = (LinearLayout) SettingsUtils.getAncestorView(view, 4);
        WorkoutItem workoutItem = (WorkoutItem) linearLayout.getTag();
        // Both arrays must have the same order and length. The position clicked in this label list
        // is used as an index into the values array.
        String[] textArray = this.activity.getResources().getStringArray(com.gallatra.gentlewakeup.R.array.workoutDurationEntries);
        String[] textArray2 = this.activity.getResources().getStringArray(com.gallatra.gentlewakeup.R.array.workoutDurationValues);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity.context);
        builder.setTitle(com.gallatra.gentlewakeup.R.string.duration);
        // Only the values array is handed on, because the listener gets the clicked position and
        // needs only the matching number.
        builder.setItems(textArray, new DurationSelectListener(this, workoutItem, textArray2, linearLayout));
        builder.create().show();
    }
}
