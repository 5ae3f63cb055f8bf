/*
 * Shows the result screen for a finished workout, passed by intent or restored from saved state.
 * On creation it updates the week's stats, shows either a newly reached award or the next one to
 * earn, and a card when the last day of the 28-day plan is complete. Done records the workout: it
 * advances or ends the 28-day plan or marks the workout performed, inserts it into the history,
 * logs an event unless skipAnalytics is set, saves both settings stores and finishes. Cancel and
 * confirmed back presses log an abort and finish without saving. While the category counts as
 * locked, done opens the premium screen instead, and the lock icon is refreshed after result 901.
 */
package com.gallatra.gentlewakeup.Workout;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import com.gallatra.gentlewakeup.R;
import app.settings2.SettingsUtils;
import workout.WorkoutItem;

public class WorkoutFinished extends WorkoutListActivity {

    WorkoutItem workoutItem;
    String categoryValue;
    LinearLayout workoutRow;
    View mainFrame;
    Button cancelButton;
    Button doneButton;
    View newAwardCard;
    TextView newAwardText;
    ImageView newAwardImage;
    View nextAwardCard;
    TextView nextAwardText;
    ImageView nextAwardImage;
    View finished28DaysCard;


    /**
     * Finishes without saving any settings; only the analytics event is sent, and only when
     * analytics are not skipped.
     */
    private void abortWorkout() {
        if(!CategoryWorkouts.skipAnalytics) {
            FirebaseAnalytics.getInstance(context).logEvent("my_workout_abort", buildAnalyticsParams());
        }
        finish();
    }

    /**
     * Starts from the install bundle and adds the workout's names, category and the current
     * achievement level; on the done path it is built after insertWorkoutSorted.
     */
    private Bundle buildAnalyticsParams() {
        Bundle params = SettingsUtils.createInstallBundle(context);
        params.putString("workoutName", workoutItem.name);
        params.putString("workoutDisplayName", workoutItem.displayName);
        params.putString("workoutCategory", workoutItem.category);
        params.putString("workoutAward", settings.workoutSettings.getAchievementLevel());
        return params;
    }

    @Override
    public void onBackPressed() {
        // Until "do not ask" is stored, back opens a dialog: yes aborts, no stays, and the neutral
        // button stores the flag and then aborts. Afterwards back goes to the base handling
        // without the abort event.
        if(!prefs.getBoolean("workoutBackPress", false)) {
            new AlertDialog.Builder(context)
                    .setMessage(R.string.back_press_workout)
                    .setTitle(R.string.are_you_sure)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            abortWorkout();
                        }
                    })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setNeutralButton(R.string.do_not_ask, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("workoutBackPress", true);
                            editor.apply();
                            abortWorkout();
                        }
                    })
                    .show();
        }
        else {
            super.onBackPressed();
        }
    }

    /**
     * True only while a 28-day plan is chosen, for a workout of the 28-day category, when every
     * other workout of the day is already performed; the current one counts as done.
     */
    private boolean isWorkout28DaysComplete() {
        if(settings.workoutSettings.hasWorkout28DaysCategory() && workoutItem.category.equals("workout_28_days")) {
            ArrayList items = SettingsUtils.getCurrentDayWorkouts(context, settings);
            boolean done = true;
            // The loop index is used as the performed-day index, so getCurrentDayWorkouts must
            // list the day in the order marks were made. Example: three workouts, the current one
            // second, with the first and third performed, gives true; the first other unperformed
            // workout stops the loop with false.
            for(int i=0; i<items.size(); ++i) {
                WorkoutItem item = (WorkoutItem) items.get(i);
                if(workoutItem.name.equals(item.name)) {
                    settings.workoutSettings.isPerformedDay(i);
                }
                if(!workoutItem.name.equals(item.name) && !settings.workoutSettings.isPerformedDay(i)) {
                    done = false;
                    break;
                }
            }
            if(done) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // First start reads the intent extras; recreation restores from the bundle saved in
        // onSaveInstanceState.
        if(savedInstanceState == null) {
            workoutItem = (WorkoutItem) intent.getSerializableExtra("workoutItem");
            categoryValue = intent.getStringExtra("categoryValue");
        }
        else {
            workoutItem = (WorkoutItem) savedInstanceState.getSerializable("workoutItem");
            categoryValue = savedInstanceState.getString("categoryValue");
        }

        setContentView(R.layout.workout_finished);
        mainFrame = findViewById(R.id.timeOfDayMainFrame);
        cancelButton = (Button) findViewById(R.id.cancelled);
        doneButton = (Button) findViewById(R.id.done);
        nextAwardCard = findViewById(R.id.nextAwardCardView);
        nextAwardText = (TextView) findViewById(R.id.nextAwardText);
        nextAwardImage = (ImageView) findViewById(R.id.nextAwardImage);
        newAwardCard = findViewById(R.id.newAwardCardView);
        newAwardText = (TextView) findViewById(R.id.newAwardText);
        newAwardImage = (ImageView) findViewById(R.id.newAwardImage);
        finished28DaysCard = findViewById(R.id.finished28DaysCardView);
        workoutRow = (LinearLayout) findViewById(R.id.workoutRow);

        // The week is chosen from the workout's timestamp, then this workout is added into that
        // week's stats.
        int weekNumber = settings.workoutSettings.getWeekNumber(workoutItem.timestamp);
        settings.workoutSettings.getWeekStats(weekNumber);
        settings.workoutSettings.computeWeekStats(weekNumber, workoutItem);
        bindWorkoutView(workoutRow, workoutItem, categoryValue, 0);
        bindWorkoutDetails(workoutRow, categoryValue);

        View workoutText = workoutRow.findViewById(R.id.workoutText);
        // The row's start button is hidden on this screen.
        SettingsUtils.setViewShown(workoutText, false);
        // Gold is checked before silver and bronze, so only the highest award not yet held but
        // reached with this workout is shown, and the next-award card is then hidden. Otherwise
        // the next card shows the lowest award not yet reached for this item, or is hidden when
        // all three are.
        if(!settings.workoutSettings.hasGold() && settings.workoutSettings.hasGoldFor(workoutItem)) {
            SettingsUtils.setGoldAward(newAwardImage, newAwardText);
            SettingsUtils.setViewShown(nextAwardCard, false);
        }
        else if(!settings.workoutSettings.hasSilver() && settings.workoutSettings.hasSilverFor(workoutItem)) {
            SettingsUtils.showSilverAward(newAwardImage, newAwardText);
            SettingsUtils.setViewShown(nextAwardCard, false);
        }
        else if(!settings.workoutSettings.hasBronze() && settings.workoutSettings.hasBronzeFor(workoutItem)) {
            SettingsUtils.showBronzeAward(newAwardImage, newAwardText);
            SettingsUtils.setViewShown(nextAwardCard, false);
        }
        else {
            SettingsUtils.setViewShown(newAwardCard, false);
            if (!settings.workoutSettings.hasBronzeFor(workoutItem)) {
                SettingsUtils.showBronzeAward(nextAwardImage, nextAwardText);
            }
            else if (!settings.workoutSettings.hasSilverFor(workoutItem)) {
                SettingsUtils.showSilverAward(nextAwardImage, nextAwardText);
            }
            else if (!settings.workoutSettings.hasGoldFor(workoutItem)) {
                SettingsUtils.setGoldAward(nextAwardImage, nextAwardText);
            }
            else {
                SettingsUtils.setViewShown(nextAwardCard, false);
            }
        }

        // Day index 27 is the 28th day, so the card appears only when that last day is complete.
        SettingsUtils.setViewShown(finished28DaysCard, isWorkout28DaysComplete() && settings.workoutSettings.workout28DaysCurrentDay + 1 == 28);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                abortWorkout();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the category is locked, done only opens premium and records nothing.
                if(SettingsUtils.isVisibleWorkout(categoryValue, settings, prefs)) {
                    openPremium();
                }
                else {
                    if (isWorkout28DaysComplete()) {
                        // Example: day index 5 becomes 6 with the performed counter reset; at
                        // index 27, 28 is not below 28, so the category is cleared and the plan
                        // ends.
                        if (settings.workoutSettings.workout28DaysCurrentDay + 1 < 28) {
                            ++settings.workoutSettings.workout28DaysCurrentDay;
                            settings.workoutSettings.workout28DaysCurrentDayPerformed = 0;
                        } else {
                            settings.workoutSettings.workout28DaysCategory = "";
                        }
                    } else if (settings.workoutSettings.hasWorkout28DaysCategory() && workoutItem.category.equals("workout_28_days")) {
                        ArrayList items = SettingsUtils.getCurrentDayWorkouts(context, settings);
                        for (int i = 0; i < items.size(); ++i) {
                            WorkoutItem item = (WorkoutItem) items.get(i);
                            if (workoutItem.name.equals(item.name)) {
                                settings.workoutSettings.markPerformedDay(i);
                            }
                        }
                    }
                    settings.workoutSettings.insertWorkoutSorted(workoutItem);

                    if (!CategoryWorkouts.skipAnalytics) {
                        FirebaseAnalytics.getInstance(context).logEvent("my_workout_done", buildAnalyticsParams());
                    }
                    // Both the app settings and the workout settings are saved before the screen
                    // closes.
                    SettingsUtils.saveAppSettings(context, settings);
                    settings.workoutSettings.saveToPreferences(context);
                    finish();
                }
            }
        });

        updateLockState();
        SettingsUtils.scaleViewTree(mainFrame, SettingsUtils.computeScaleFactor(displayMetrics));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("workoutItem", workoutItem);
        outState.putString("categoryValue", categoryValue);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request 901 returning RESULT_OK refreshes the lock icon.
        if(requestCode == 901 && resultCode == RESULT_OK) {
            updateLockState();
        }
    }
    void updateLockState() {
        // Shows the lock icon on the done button while the category is locked, and removes the
        // button's drawables otherwise.
        if(SettingsUtils.isVisibleWorkout(categoryValue, settings, prefs)) {
            SettingsUtils.setButtonIcon(context, doneButton, R.drawable.lock, 126, 75, displayMetrics);
        }
        else {
            SettingsUtils.removeDrawables(doneButton);
        }
    }
}
