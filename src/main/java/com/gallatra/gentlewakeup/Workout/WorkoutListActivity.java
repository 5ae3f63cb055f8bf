/*
 * Base screen for workout lists. bindWorkoutView wires one row: it tags the row with its
 * WorkoutItem and attaches the date, duration and favourite listeners. bindWorkoutDetails fills in
 * the duration, date, target groups and weekly bar chart, and the listeners call it again after
 * each edit. All of them share the settings loaded in onCreate. A favourite change is saved at
 * once, and the settings are reloaded whenever a started activity returns. onStart clears the
 * training notification and then calls onStartWorkouts, an empty hook that subclasses can
 * override.
 */
package com.gallatra.gentlewakeup.Workout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallatra.gentlewakeup.SettingsStuff.PremiumPreferenceActivity;
import com.github.mikephil.charting.charts.BarChart;

import app.settings.AlarmBundle;
import app.settings.AppSettings;
import app.settings.BaseSettingsFragment;
import app.settings2.BaseActivity;
import app.settings2.SettingsUtils;

import workout.ChartData;
import workout.WorkoutItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public abstract class WorkoutListActivity extends BaseActivity {
    /**
     * Set to this activity in onCreate, so it is null before that point.
     */
    Context context;
    AppSettings settings;
    DisplayMetrics displayMetrics;
    SharedPreferences prefs;
    /**
     * Formats a date that is not today for the date button, so 5 March shows as 05/03. The year is
     * left out.
     */
    DateFormat dateFormat = new SimpleDateFormat("dd/MM");

    /**
     * If premium is not locked, opens the premium settings screen for the workouts feature with
     * request code 901. When it is reached through openPremium, the result comes back to
     * onActivityResult here, which reloads the settings. If premium is locked, only the
     * get-full-app dialog is shown.
     */
    public static void startPremiumFlow(Activity activity, AppSettings appSettings) {
        if (!SettingsUtils.isPremiumLocked()) {
            AlarmBundle launcher = new AlarmBundle();
            launcher.appSettings = appSettings;
            launcher.inAppInfo = appSettings.workoutsFeature;
            BaseSettingsFragment.startSettingsActivity(activity, launcher, 901, PremiumPreferenceActivity.class);
        } else {
            SettingsUtils.showGetFullAppDialog(activity, SettingsUtils.buildFullAppDescription(activity));
        }
    }

    /**
     * The target activity receives the settings under the "appSettings" extra.
     */
    static Intent createSettingsIntent(Activity activity, AppSettings appSettings, Class cls) {
        Intent intent = new Intent(activity, cls);
        intent.putExtra("appSettings", appSettings);
        return intent;
    }

    public void openPremium() {
        startPremiumFlow(this, this.settings);
    }

    Intent createIntent(Class cls) {
        return createSettingsIntent(this, this.settings, cls);
    }

    /**
     * Wires one row. The date and duration buttons are shown only for items in the
     * workout_my_activities category, and the favourite icon is hidden for categories that
     * isWorkoutUnlockable reports. categoryValue is the key the listeners pass back when they
     * redraw the row.
     */
    void bindWorkoutView(View view, WorkoutItem workoutItem, String categoryValue, int index) {
        ImageView imageView = (ImageView) view.findViewById(com.gallatra.gentlewakeup.R.id.favoriteImage);
        Button durationButton = (Button) view.findViewById(com.gallatra.gentlewakeup.R.id.plus30min);
        Button dateButton = (Button) view.findViewById(com.gallatra.gentlewakeup.R.id.date);
        BarChart barChart = (BarChart) view.findViewById(com.gallatra.gentlewakeup.R.id.workoutWeekScoreChart);
        // The tag has to be set here because every listener below reads it back from the row.
        view.setTag(workoutItem);
        SettingsUtils.setupWeekScoreChart(this.context, barChart);
        SettingsUtils.setViewShown(durationButton, workoutItem.category.equals("workout_my_activities"));
        SettingsUtils.setViewShown(dateButton, workoutItem.category.equals("workout_my_activities"));
        durationButton.setOnClickListener(new DurationClickListener(this, categoryValue));
        dateButton.setOnClickListener(new DateClickListener(this, categoryValue));
        SettingsUtils.setViewShown(imageView, !SettingsUtils.isWorkoutUnlockable(categoryValue, this.settings));
        updateFavoriteIcon(imageView, workoutItem);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same four-level climb as the date and duration listeners to reach the
                // tagged row.
                View row = (LinearLayout) SettingsUtils.getAncestorView(view, 4);
                WorkoutListActivity.this.toggleFavorite((ImageView) view, (WorkoutItem) row.getTag());
            }
        });
        ((TextView) view.findViewById(com.gallatra.gentlewakeup.R.id.workoutName)).setText(workoutItem.name);
    }

    /**
     * Scales the first eight stats values by the ratio of new minutes to old minutes using integer
     * division. For example, 7 at 30 minutes becomes 7*45/30 = 10 at 45 minutes. The current
     * minutes value is the divisor and must not be zero, and stats.values must have at least eight
     * entries.
     */
    void setWorkoutDuration(WorkoutItem workoutItem, int minutes) {
        for (int k = 0; k < 8; k++) {
            int[] values = workoutItem.stats.values;
            values[k] = values[k] * minutes / workoutItem.minutes;
        }
        // This is updated only after the loop, because each step of the loop divides by the old
        // value.
        workoutItem.minutes = minutes;
    }

    /**
     * Removes the item from the favourites if its id is already there, and appends it otherwise.
     * The settings are saved before the icon is refreshed, so the icon matches what is stored.
     */
    void toggleFavorite(ImageView imageView, WorkoutItem workoutItem) {
        int index = this.settings.workoutSettings.indexOfFavorite(workoutItem.id);
        if (index >= 0) {
            this.settings.workoutSettings.favorites.remove(index);
        } else {
            this.settings.workoutSettings.favorites.add(workoutItem);
        }
        SettingsUtils.saveAppSettings(this.context, this.settings);
        updateFavoriteIcon(imageView, workoutItem);
    }

    public void onStartWorkouts() {
    }

    void updateFavoriteIcon(ImageView imageView, WorkoutItem workoutItem) {
        // Membership is checked by id, so a different WorkoutItem object with the same id counts
        // as a favourite.
        if (this.settings.workoutSettings.indexOfFavorite(workoutItem.id) >= 0) {
            imageView.setImageResource(com.gallatra.gentlewakeup.R.drawable.favorite_on);
        } else {
            imageView.setImageResource(com.gallatra.gentlewakeup.R.drawable.favorite_off);
        }
    }

    /**
     * Fills a row from the WorkoutItem in its tag. It can be called again on the same row, and the
     * date and duration listeners do so after each edit.
     */
    public void bindWorkoutDetails(LinearLayout linearLayout, String categoryValue) {
        TextView descriptionText = (TextView) linearLayout.findViewById(com.gallatra.gentlewakeup.R.id.workoutDesc);
        Button dateButton = (Button) linearLayout.findViewById(com.gallatra.gentlewakeup.R.id.date);
        BarChart barChart = (BarChart) linearLayout.findViewById(com.gallatra.gentlewakeup.R.id.workoutWeekScoreChart);
        TextView durationText = (TextView) linearLayout.findViewById(com.gallatra.gentlewakeup.R.id.workoutDuration);
        WorkoutItem workoutItem = (WorkoutItem) linearLayout.getTag();
        durationText.setText(SettingsUtils.formatMinutes(workoutItem.minutes));
        // For unlockable categories, the duration text is replaced by the 28-days string and the
        // chart is hidden.
        if (SettingsUtils.isWorkoutUnlockable(categoryValue, this.settings)) {
            durationText.setText(com.gallatra.gentlewakeup.R.string.days_28);
            SettingsUtils.setViewShown(barChart, false);
        }
        if (workoutItem.category.equals("workout_my_activities")) {
            // Day numbers are compared instead of raw times, so any timestamp within the current
            // day shows "today".
            if (this.settings.workoutSettings.getDayNumber(workoutItem.timestamp) == this.settings.workoutSettings.getDayNumber(System.currentTimeMillis())) {
                dateButton.setText(com.gallatra.gentlewakeup.R.string.today);
            } else {
                // Any other day shows as dd/MM.
                dateButton.setText(this.dateFormat.format(Long.valueOf(workoutItem.timestamp)));
            }
        } else {
            SettingsUtils.setViewShown(dateButton, false);
        }
        long currentTimeMillis = System.currentTimeMillis();
        // Both the overall stats and this item's stats are for the current week, and
        // fillWorkoutBars draws them together.
        int week = this.settings.workoutSettings.getWeekNumber(currentTimeMillis);
        ChartData chartData = this.settings.workoutSettings.getWeekStats(week);
        ChartData workoutChartData = this.settings.workoutSettings.computeWeekStats(week, workoutItem);
        // targets must have at least five entries. The name of each flagged group is appended
        // through joinNonEmpty, always in the same fixed order.
        String targetGroups = "";
        if (workoutItem.targets[0]) {
            targetGroups = SettingsUtils.joinNonEmpty(targetGroups, getString(com.gallatra.gentlewakeup.R.string.beginners));
        }
        if (workoutItem.targets[1]) {
            targetGroups = SettingsUtils.joinNonEmpty(targetGroups, getString(com.gallatra.gentlewakeup.R.string.sporty));
        }
        if (workoutItem.targets[2]) {
            targetGroups = SettingsUtils.joinNonEmpty(targetGroups, getString(com.gallatra.gentlewakeup.R.string.overweight));
        }
        if (workoutItem.targets[3]) {
            targetGroups = SettingsUtils.joinNonEmpty(targetGroups, getString(com.gallatra.gentlewakeup.R.string.seniors));
        }
        if (workoutItem.targets[4]) {
            targetGroups = SettingsUtils.joinNonEmpty(targetGroups, getString(com.gallatra.gentlewakeup.R.string.families));
        }
        descriptionText.setText(targetGroups);
        SettingsUtils.fillWorkoutBars(barChart, chartData, workoutChartData);
    }

    @Override
    protected void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        // Reloads the settings after any launched screen returns, since that screen may have
        // changed the stored settings. App settings load first, then workout settings, the same
        // order as in onCreate.
        this.settings.load(this.prefs);
        this.settings.workoutSettings.loadFromPreferences(this.context);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.context = this;
        this.prefs = SettingsUtils.getAppPreferences(this);
        getIntent();
        this.displayMetrics = new DisplayMetrics();
        // Fills displayMetrics with the size and density of the default display.
        getWindowManager().getDefaultDisplay().getMetrics(this.displayMetrics);
        this.settings = new AppSettings(this.context);
        this.settings.load(this.prefs);
        // Must come after settings.load, the same order used in onActivityResult.
        this.settings.workoutSettings.loadFromPreferences(this.context);
        // show when locked and dismiss the keyguard
        getWindow().addFlags(4718592);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            // The home button finishes with RESULT_OK and passes back the original intent.
            setResult(RESULT_OK, getIntent());
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clears any pending training reminder before the onStartWorkouts hook runs.
        WorkoutReminder.cancelTrainingNotification(this);
        onStartWorkouts();
    }
}
