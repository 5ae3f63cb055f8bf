/*
 * Shows the workouts of one category, one inflated row per item, and follows a started workout
 * through to the WorkoutFinished screen. Tapping a row either picks it as the 28-day plan or,
 * after the video disclaimer callback, stores a clone in postWorkoutItem with a start time.
 * checkPostWorkoutItem, run from onStart and on window focus, launches WorkoutFinished once the
 * item qualifies and then clears it; the result rebuilds the rows. The category keys and the
 * pending item are kept in the saved instance state, so a recreated activity still finishes the
 * workout.
 */
package com.gallatra.gentlewakeup.Workout;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.gallatra.gentlewakeup.R;
import app.settings2.AdManager;
import app.settings2.AlarmCheckCallback;
import app.settings2.SettingsUtils;
import workout.WorkoutItem;
import logging.AppLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;

public class CategoryWorkouts extends WorkoutListActivity {

    String categoryValue;
    String categoryEntry;
    LinearLayout workoutRows;
    ImageView categoryImage;
    TextView categoryText;
    View mainFrame;
    Button cancelButton;
    TextView tomorrowText;
    TextView workoutsLeftText;
    LinearLayout progressLayout;
    /**
     * Rebuilt on every refreshWorkoutRows call.
     */
    ArrayList workoutItems;
    /**
     * Static and also read by WorkoutFinished: when true, run tracking and abort/done events are
     * skipped, and the finished screen opens without waiting for elapsed time.
     */
    public static boolean skipAnalytics;
    /**
     * Non-null only between the start of a video and the launch of WorkoutFinished.
     */
    WorkoutItem postWorkoutItem;


    final int viewType = 1;

    private FrameLayout adContainer;
    AdManager adHelper = new AdManager();

    void bindRow(View workoutRow, final WorkoutItem item, final String category, int position) {

        bindWorkoutView(workoutRow, item, category, position);

        Button text = workoutRow.findViewById(R.id.workoutText);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the item from the tag of the button's fourth ancestor, not from the bound
                // parameter; that ancestor must be a LinearLayout or the cast throws.
                WorkoutItem item = (WorkoutItem) ((LinearLayout)SettingsUtils.getAncestorView(v,4)).getTag();
                // For an unlockable category the tap makes this workout the 28-day plan, starting
                // at day index 0 with nothing performed, then saves and rebuilds the rows;
                // otherwise the tap starts the video.
                if(SettingsUtils.isWorkoutUnlockable(categoryValue, settings)) {
                    settings.workoutSettings.workout28DaysCategory = item.name;
                    settings.workoutSettings.workout28DaysCurrentDay = 0;
                    settings.workoutSettings.workout28DaysCurrentDayPerformed = 0;
                    SettingsUtils.saveAppSettings(context, settings);
                    refreshWorkoutRows();
                }
                else {
                    startWorkoutVideo(item);
                }
            }
        });


        // The shared cancel button gets its listener only here, so it has none until at least one
        // row has been bound.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.are_you_sure);
                builder.setMessage(R.string.cancel_workout);

                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty category ends the plan; the day counters keep their values.
                        settings.workoutSettings.workout28DaysCategory = "";
                        SettingsUtils.saveAppSettings(context, settings);
                        refreshWorkoutRows();
                    }
                });
                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            }
        });


    }

    private void refreshWorkoutRows() {
        // Removes every old row first, so each call starts from an empty container.
        workoutRows.removeAllViews();

        // The cancel button stays hidden unless the category is locked.
        SettingsUtils.setViewShown(cancelButton, false);

        long nowTime = System.currentTimeMillis();

        workoutItems = SettingsUtils.getWorkoutEntries(context, categoryValue, categoryEntry, settings);
        if(SettingsUtils.isWorkoutLocked(categoryValue, settings)) {
            SettingsUtils.setViewShown(cancelButton, true);
        }

        // Only the user's own activities are sorted, by display name ignoring case; other
        // categories keep the order returned.
        if(categoryValue.equals("workout_my_activities")) {
            Collections.sort(workoutItems, new Comparator<WorkoutItem>() {
                @Override
                public int compare(WorkoutItem o1, WorkoutItem o2) {
                    return o1.displayName.compareToIgnoreCase(o2.displayName);
                }
            });
        }

        for(int i=0; i<workoutItems.size(); ++i) {
            WorkoutItem item = (WorkoutItem) workoutItems.get(i);

            View row = getLayoutInflater().inflate(R.layout.workout_row, null);

            if(item.category.equals("workout_my_activities")) {
                // Own-activity items take the build time as timestamp; startWorkoutVideo keeps
                // that time for them.
                item.timestamp = nowTime;
            }

            bindRow(row, item, categoryValue, i);

            workoutRows.addView(row);
        }
        SettingsUtils.scaleViewTree(workoutRows, SettingsUtils.computeScaleFactor(displayMetrics));

        // Must come after the rows are added, because onStartWorkouts walks the children of
        // workoutRows.
        onStartWorkouts();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLog.instance.logE("workout", "onCreate: savedInstanceState: " + (savedInstanceState != null));
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Content view must be set before the findViewById calls below.
        setContentView(R.layout.workout_category_workouts);

        mainFrame = findViewById(R.id.timeOfDayMainFrame);

        categoryImage = (ImageView) findViewById(R.id.categoryImage);
        categoryText = (TextView) findViewById(R.id.categoryText);
        workoutRows = (LinearLayout) findViewById(R.id.workoutRows);
        cancelButton = (Button) findViewById(R.id.cancelled);
        tomorrowText = (TextView) findViewById(R.id.tomorrow);
        workoutsLeftText = (TextView) findViewById(R.id.workoutsLeft);
        progressLayout = (LinearLayout) findViewById(R.id.workoutProgressLayout);

        // First start reads the intent; after recreation the bundle is used instead, and only the
        // bundle can restore a pending postWorkoutItem.
        if(savedInstanceState == null) {
            categoryValue = intent.getStringExtra("categoryValue");
            categoryEntry = intent.getStringExtra("categoryEntry");
        }
        else {
            categoryValue = savedInstanceState.getString("categoryValue");
            categoryEntry = savedInstanceState.getString("categoryEntry");
            postWorkoutItem = (WorkoutItem) savedInstanceState.getSerializable("postWorkoutItem");
        }

        // The header image is looked up by the category value.
        int id = SettingsUtils.getDrawableId(this, categoryValue);
        categoryImage.setImageResource(id);
        categoryText.setText(categoryEntry);
        SettingsUtils.scaleViewTree(mainFrame, SettingsUtils.computeScaleFactor(displayMetrics));

        refreshWorkoutRows();

        // An ad is added only when the no-ads feature is not owned, SettingsUtils.enabled is false
        // and the ad manager allows one.
        if(!settings.hasAccess(settings.noAdsFeature.id, prefs) && !SettingsUtils.enabled) {
            if(adHelper.canShowAd(this, prefs, true)) {
                adContainer = (FrameLayout) findViewById(R.id.ad_view_container);
                adContainer.addView(adHelper.createView(context, getWindowManager()));
                adHelper.createView(context, getWindowManager());
                adContainer.setMinimumHeight(150);
            }
        }


        WorkoutItem item = (WorkoutItem) intent.getSerializableExtra("quickStart");
        // A quick-start item launches its video only on first creation, so recreating the activity
        // does not start it again.
        if(savedInstanceState == null && item != null) {
            startWorkoutVideo(item);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        AppLog.instance.logE("workout", "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        outState.putString("categoryValue", categoryValue);
        outState.putString("categoryEntry", categoryEntry);
        outState.putSerializable("postWorkoutItem", postWorkoutItem);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.instance.logE("workout", "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // Rebuilds the rows for any request and result code, so progress saved by WorkoutFinished
        // shows at once.
        refreshWorkoutRows();
    }


    @Override
    protected void onDestroy() {
        AppLog.instance.logE("workout", "onDestroy");
        super.onDestroy();
        adHelper.destroy();
    }

    @Override
    protected void onStart() {
        AppLog.instance.logE("workout", "onStart");
        super.onStart();
        // Together with onWindowFocusChanged this can call checkPostWorkoutItem twice; the item is
        // cleared after launching, so WorkoutFinished opens once.
        checkPostWorkoutItem();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        AppLog.instance.logE("workout", "CategoryWorkouts onWindowFocusChanged: " + hasFocus);
        if(hasFocus) {
            checkPostWorkoutItem();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        adHelper.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adHelper.resume();
    }

    private void startWorkoutVideo(final WorkoutItem item) {
        SettingsUtils.showYoutubeDisclaimer(prefs, context, new AlarmCheckCallback() {
            @Override
            public void onToggled(boolean preloadedAdId) {
                // Nothing happens unless the callback passes true.
                if(preloadedAdId) {
                    // A clone, so the timestamp set below does not change the item shown in the
                    // row.
                    postWorkoutItem = item.clone();
                    AppLog.instance.logE("workout", "startWorkoutVideo postWorkoutItem.time: " + postWorkoutItem.timestamp);
                    if(!item.category.equals("workout_my_activities")) {
                        postWorkoutItem.timestamp = System.currentTimeMillis();
                    }
                    // Tracked runs wait for onStart or window focus to check the item; own
                    // activities and skipAnalytics runs check at once, and since both bypass the
                    // time test, the finished screen opens straight away.
                    if(!skipAnalytics && !item.category.equals("workout_my_activities")) {
                        SettingsUtils.trackWorkoutRun(context, postWorkoutItem, settings);
                    }
                    else {
                        checkPostWorkoutItem();
                    }
                }
            }
        });
    }

    @Override
    public void onStartWorkouts() {
        super.onStartWorkouts();

        // Progress layout is updated before the rows are re-examined.
        SettingsUtils.updateWorkoutProgress(categoryValue, progressLayout, settings, context);

        int rowId = 0;
        int remains = 0;
        boolean previousWasWeekdaySet = false;
        for(int i = 0; i < workoutRows.getChildCount(); ++i) {
            LinearLayout row = (LinearLayout) workoutRows.getChildAt(i);

            LinearLayout buttons = (LinearLayout) row.findViewById(R.id.workoutButtonLayout);
            CardView week = (CardView) row.findViewById(R.id.workoutWeekLayout);
            TextView workoutName = (TextView) row.findViewById(R.id.workoutName);
            long nowTime = System.currentTimeMillis();

            WorkoutItem item = (WorkoutItem) row.getTag();
            SettingsUtils.setViewShown(buttons, true);

            if(SettingsUtils.isWorkoutLocked(categoryValue, settings)) {
                boolean hasMatchingActivity = SettingsUtils.hasMatchingActivity(context, settings);

                // In a locked plan only rows that apply to the current day and are not yet
                // performed stay visible and count toward remains. rowId advances only on applying
                // rows, so isPerformedDay receives the row's position among that day's workouts.
                if(item.appliesToDay(settings.workoutSettings.workout28DaysCurrentDay) && !settings.workoutSettings.isPerformedDay(rowId)) {
                    ++remains;
                    if(item.appliesToDay(settings.workoutSettings.workout28DaysCurrentDay)) {
                        // Names the row by day and slot: on day index 4, a first applying row
                        // becomes "Workout 5.1", and one that follows another applying row becomes
                        // "Workout 5.2".
                        workoutName.setText(item.displayName = String.format("%s %d.%d", getString(R.string.workout), settings.workoutSettings.workout28DaysCurrentDay + 1, (previousWasWeekdaySet?2:1)));
                    }
                }
                else {
                    SettingsUtils.setViewShown(row, false);
                }

                // Rows for the current day are dimmed to half opacity once a matching activity
                // exists.
                if(hasMatchingActivity && item.appliesToDay(settings.workoutSettings.workout28DaysCurrentDay)) {
                    week.setAlpha(0.5f);
                }
                else {
                    week.setAlpha(1.0f);
                }

                if(item.appliesToDay(settings.workoutSettings.workout28DaysCurrentDay)) {
                    ++rowId;
                }
            }

            if(!item.category.equals("workout_my_activities")) {
                // Non-own items get a fresh timestamp on every pass.
                item.timestamp = nowTime;
            }
            bindWorkoutDetails(row, categoryValue);
            // Set after every row, locked or not, for the naming of the next row.
            previousWasWeekdaySet = item.appliesToDay(settings.workoutSettings.workout28DaysCurrentDay);
        }

        // With a matching activity the label reads tomorrow; without one it reads today and shows
        // the count, e.g. 3 rows for the day with 1 performed gives "Remaining workouts: 2".
        SettingsUtils.setViewShown(tomorrowText, SettingsUtils.isWorkoutLocked(categoryValue, settings));
        SettingsUtils.setViewShown(workoutsLeftText, false);
        if(SettingsUtils.isWorkoutLocked(categoryValue, settings) && SettingsUtils.hasMatchingActivity(context, settings)) {
            tomorrowText.setText(R.string.tomorrow);
        }
        else if(SettingsUtils.isWorkoutLocked(categoryValue, settings) && !SettingsUtils.hasMatchingActivity(context, settings)) {
            tomorrowText.setText(R.string.today);
            workoutsLeftText.setText(String.format("Remaining workouts: %d", remains));
            SettingsUtils.setViewShown(workoutsLeftText, true);
        }
    }

    void checkPostWorkoutItem() {
        AppLog.instance.logE("workout", "CategoryWorkouts checkPostWorkoutItem");
        long nowTime = System.currentTimeMillis();
        if(postWorkoutItem != null) {
            AppLog.instance.logE("workout", "now: " + nowTime + " postWorkoutItem.time: " + postWorkoutItem.timestamp + " postWorkoutItem.minutes: " + postWorkoutItem.minutes);
            // The finished screen is shown once more than half of the workout's duration has passed
            if(nowTime - postWorkoutItem.timestamp > TimeUnit.MINUTES.toMillis(postWorkoutItem.minutes)/2 || postWorkoutItem.category.equals("workout_my_activities") || skipAnalytics) {
                Intent workoutFinished = createIntent(WorkoutFinished.class);
                workoutFinished.putExtra("workoutItem", postWorkoutItem);
                workoutFinished.putExtra("categoryValue", categoryValue);
                AppLog.instance.logE("workout", "startActivityForResult WORKOUT_FINISHED");
                // onActivityResult does not check request code 1; any result rebuilds the rows.
                startActivityForResult(workoutFinished, 1);
                // Cleared after launching so later onStart or focus calls do not open the screen
                // again.
                postWorkoutItem = null;
            }
        }
    }
}
