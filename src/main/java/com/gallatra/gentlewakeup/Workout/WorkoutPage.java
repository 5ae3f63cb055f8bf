/*
 * Is the workout page shown inside the wakeup pager: a quick-start workout, one card per workout
 * category, the weekly medal rows and score chart, and share and history buttons. onCreateView
 * loads the workout settings, restores postWorkoutItem, builds the category cards and wires every
 * button; refreshWorkoutViews then re-syncs the quick-start name, the favorites and 28-day cards,
 * the medals and the chart, and runs again on each onStart. Workouts and history open through the
 * host activity with request codes 10 and 11. When the page state asks for autoStartWorkout,
 * onResume starts the quick workout once per fragment instance, guarded by quickStartDone.
 */
package com.gallatra.gentlewakeup.Workout;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.gallatra.gentlewakeup.R;
import com.github.mikephil.charting.charts.BarChart;

import java.util.ArrayList;

import app.settings2.SettingsUtils;
import app.wakeup.pages.WakeupPageFragment;
import app.wakeup.pages.WakeupPageState;

import workout.WorkoutItem;

import core.Action;

public class WorkoutPage extends WakeupPageFragment {
    @Override
    public int getPresentDuration() {
        // The page stays on screen for the workout duration carried in the shared page state.
        return this.state.workoutDuration;
    }

    @Override
    public void onResume() {
        super.onResume();
        WakeupPageState wakeupPageState;
        // Leaves early when the quick start already ran, there is no state, or auto start is off.
        if (this.quickStartDone || (wakeupPageState = this.state) == null || !wakeupPageState.autoStartWorkout) {
            return;
        }
        // Set before posting, so a second onResume before the posted task runs does not queue
        // another start.
        this.quickStartDone = true;
        // Posted: onResume runs inside the pager's fragment transaction, which must end first.
        getView().post(() -> {
            this.callbacks.onSubShowPrepareEnd();
            startQuickWorkout();
        });
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Written here so onCreateView can read the same key back when the fragment is recreated.
        bundle.putSerializable("postWorkoutItem", this.postWorkoutItem);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Without an attached activity none of the views were bound, so nothing is refreshed.
        if (this.activity != null) {
            // The page is now visible, so a pending training reminder notification is removed.
            WorkoutReminder.cancelTrainingNotification(this.context);
            refreshWorkoutViews();
        }
    }

    @Override
    public void onActionPressed() {
        // The action button opens the settings of the workouts feature.
        this.callbacks.openSettings(this.settings.workoutsFeature);
    }

    ScrollView mainScrollView;
    View timeOfDayFrame;
    Button startButton;
    Button chooseButton;
    View wakeupWorkoutView;
    LinearLayout categoryLayout;
    TextView weekTargetText;
    LinearLayout bronzeLayout;
    LinearLayout silverLayout;
    LinearLayout goldLayout;
    CardView weeklyTargetCard;
    BarChart weekScoreChart;
    ImageView shareButton;
    ImageView historyButton;
    TextView quickStartNameText;

    /**
     * Restored from the saved-instance bundle under the key postWorkoutItem.
     */
    WorkoutItem postWorkoutItem;
    /**
     * Kept only in memory; it is not written to the saved-instance bundle.
     */
    boolean quickStartDone;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, final ViewGroup viewGroup, Bundle bundle) {
        int i;
        final ViewGroup inflate = (ViewGroup) layoutInflater.inflate(R.layout.wakeupshow_workout_viewpager, viewGroup, false);
        // With no activity the bare layout is returned and no fields are bound, which onStart also
        // checks before refreshing.
        if (this.activity == null) {
            return inflate;
        }
        // Workout settings are loaded before any view below reads them.
        this.settings.workoutSettings.loadFromPreferences(this.context);
        if (bundle != null) {
            this.postWorkoutItem = (WorkoutItem) bundle.getSerializable("postWorkoutItem");
        }
        this.mainScrollView = (ScrollView) inflate.findViewById(R.id.mainFrame);
        this.timeOfDayFrame = inflate.findViewById(R.id.timeOfDayMainFrame);
        this.startButton = (Button) inflate.findViewById(R.id.start);
        this.chooseButton = (Button) inflate.findViewById(R.id.choose);
        this.wakeupWorkoutView = inflate.findViewById(R.id.wakeupWorkout);
        this.categoryLayout = (LinearLayout) inflate.findViewById(R.id.categoryLayout);
        this.weekTargetText = (TextView) inflate.findViewById(R.id.weekTarget);
        this.bronzeLayout = (LinearLayout) inflate.findViewById(R.id.bronzeLayout);
        this.silverLayout = (LinearLayout) inflate.findViewById(R.id.silverLayout);
        this.goldLayout = (LinearLayout) inflate.findViewById(R.id.goldLayout);
        this.weeklyTargetCard = (CardView) inflate.findViewById(R.id.weeklyTarget);
        this.weekScoreChart = (BarChart) inflate.findViewById(R.id.workoutWeekScoreChart);
        this.shareButton = (ImageView) inflate.findViewById(R.id.share);
        this.historyButton = (ImageView) inflate.findViewById(R.id.history);
        this.quickStartNameText = (TextView) inflate.findViewById(R.id.quickStartWorkoutName);
        this.mainScrollView.setVerticalScrollBarEnabled(true);
        // Called on every view creation; it either sets the daily reminder alarm or cancels it,
        // depending on the remind setting.
        WorkoutReminder.scheduleRepeating(this.settings, this.context);
        SettingsUtils.setupWeekScoreChart(this.context, this.weekScoreChart);
        this.startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WorkoutPage.this.startQuickWorkout();
            }
        });
        // Capacities come from the resource arrays; fillCategoryLists clears and refills both
        // lists, keeping labels and values aligned by index.
        final ArrayList arrayList = new ArrayList(getResources().getStringArray(R.array.workoutCategoryEntries).length);
        final ArrayList arrayList2 = new ArrayList(getResources().getStringArray(R.array.workoutCategoryValues).length);
        fillCategoryLists(arrayList, arrayList2);
        for (i = 0; i < arrayList2.size(); i++) {
            // The page root is passed only for layout params; the card is attached to
            // categoryLayout below.
            View inflate2 = layoutInflater.inflate(R.layout.workout_category_cardview, inflate, false);
            ((ImageView) inflate2.findViewById(R.id.categoryImage)).setImageResource(SettingsUtils.getDrawableId(this.context, (String) arrayList2.get(i)));
            ((TextView) inflate2.findViewById(R.id.categoryText)).setText((CharSequence) arrayList.get(i));
            // The category value becomes the card's tag, which refreshWorkoutViews uses to find
            // the favorites and 28-day cards.
            inflate2.setTag(arrayList2.get(i));
            SettingsUtils.updateWorkoutProgress((String) arrayList2.get(i), inflate2.findViewById(R.id.workoutProgressLayout), this.settings, this.context);
            inflate2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final View view2 = view;
                    // Runs through callbacks.runWithAd, and the tag is read from the clicked view,
                    // not captured from the loop.
                    WorkoutPage.this.callbacks.runWithAd(new Action() {
                        @Override
                        public void run() {
                            String str = (String) view2.getTag();
                            WorkoutPage.this.openCategoryWorkouts(str, null);
                        }
                    });
                }
            });
            this.categoryLayout.addView(inflate2);
        }
        this.historyButton.setOnClickListener(this.historyClickListener);
        SettingsUtils.setupSharePromo(this.shareButton, inflate, this.context, this.weeklyTargetCard, this.settings);
        // Must run after the cards exist, because it looks up the 28-day and favorites cards by
        // tag.
        refreshWorkoutViews();
        this.chooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a two-step picker: first a category, then a workout from that category,
                // which becomes the quick-start workout.
                final AlertDialog.Builder builder = new AlertDialog.Builder(WorkoutPage.this.context);
                builder.setTitle(R.string.select_workout_type);
                final ArrayList arrayList4 = new ArrayList(WorkoutPage.this.getResources().getStringArray(R.array.workoutCategoryEntries).length);
                final ArrayList arrayList5 = new ArrayList(WorkoutPage.this.getResources().getStringArray(R.array.workoutCategoryValues).length);
                WorkoutPage.this.fillCategoryLists(arrayList4, arrayList5);
                // categories that cannot be picked as a quick start workout
                for (int index = 0; index < arrayList5.size(); index++) {
                    if (((String) arrayList5.get(index)).equals("workout_28_days") || ((String) arrayList5.get(index)).equals("workout_my_activities") || (WorkoutPage.this.settings.workoutSettings.favorites.size() == 0 && ((String) arrayList5.get(index)).equals("workout_favorites"))) {
                        arrayList5.remove(index);
                        arrayList4.remove(index);
                    }
                }
                builder.setCancelable(true);
                builder.setItems((CharSequence[]) arrayList4.toArray(new CharSequence[arrayList4.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The same builder is reused for the second step; its title and items are
                        // replaced and create() makes a new dialog from it.
                        builder.setTitle(R.string.select_workout);
                        String str = (String) arrayList5.get(which);
                        String str2 = (String) arrayList4.get(which);
                        final ArrayList workoutEntries = SettingsUtils.getWorkoutEntries(WorkoutPage.this.context, str, str2, WorkoutPage.this.settings);
                        ArrayList arrayList7 = new ArrayList(workoutEntries.size());
                        for (int entryIndex = 0; entryIndex < workoutEntries.size(); entryIndex++) {
                            // Entries from the my-activities category are left out of the second
                            // list.
                            if (!((WorkoutItem) workoutEntries.get(entryIndex)).category.equals("workout_my_activities")) {
                                arrayList7.add(WorkoutPage.this.formatWorkoutTitle((WorkoutItem) workoutEntries.get(entryIndex)));
                            }
                        }
                        CharSequence[] charSequenceArr = (CharSequence[]) arrayList7.toArray(new CharSequence[arrayList7.size()]);
                        builder.setCancelable(true);
                        builder.setItems(charSequenceArr, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int position) {
                                WorkoutPage workoutPage = WorkoutPage.this;
                                workoutPage.settings.workoutSettings.quickStartWorkout = (WorkoutItem) workoutEntries.get(position);
                                WorkoutPage.this.updateQuickStartName();
                                // The choice is saved to app settings only for request code 4;
                                // otherwise it lives only in the in-memory settings.
                                if (WorkoutPage.this.state.requestCode == 4) {
                                    SettingsUtils.saveAppSettings(WorkoutPage.this.context, WorkoutPage.this.settings);
                                }
                            }
                        });
                        builder.create().show();
                    }
                });
                // Shows the first step, the category list.
                builder.create().show();
            }
        });
        SettingsUtils.scaleViewTree(this.timeOfDayFrame, SettingsUtils.computeScaleFactor(this.displayMetrics));
        return inflate;
    }

    /**
     * Shows a share prompt for an award at most once: the preference flag is set before the dialog
     * is shown, so dismissing it or answering no still counts.
     */
    private void showShareDialogOnce(boolean award, int icon, String key) {
        // Returns when the award is not held or this key's flag is already stored.
        if (!award || this.preferences.getBoolean(key, false)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(R.string.share);
        builder.setMessage(R.string.share_award);
        builder.setIcon(icon);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Yes reuses the share button's own click handling set up by setupSharePromo.
                WorkoutPage.this.shareButton.callOnClick();
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
            }
        });
        AlertDialog create = builder.create();
        SharedPreferences.Editor edit = this.preferences.edit();
        edit.putBoolean(key, true);
        edit.apply();
        create.show();
    }

    /**
     * Gives the workout name followed, in parentheses, by the num_min string filled with its
     * minutes.
     */
    private String formatWorkoutTitle(WorkoutItem workoutItem) {
        String format = String.format(getString(R.string.num_min), workoutItem.minutes);
        return String.format("%s (%s)", workoutItem.name, format);
    }

    /**
     * Fills both lists in the same order from the entries and values arrays, which must be aligned
     * by index and non-empty. The first category always comes first; with premium locked the rest
     * follow in resource order, otherwise the last four follow it and then the middle ones. For
     * seven categories, indices 0 to 6, the unlocked order is 0, 3, 4, 5, 6, 1, 2.
     */
    public void fillCategoryLists(ArrayList arrayList, ArrayList arrayList2) {
        arrayList.clear();
        arrayList2.clear();
        CharSequence[] stringArray = getResources().getStringArray(R.array.workoutCategoryEntries);
        CharSequence[] stringArray2 = getResources().getStringArray(R.array.workoutCategoryValues);
        arrayList.add(stringArray[0].toString());
        arrayList2.add(stringArray2[0].toString());
        if (SettingsUtils.isPremiumLocked()) {
            for (int i = 1; i < stringArray2.length; i++) {
                arrayList.add(stringArray[i].toString());
                arrayList2.add(stringArray2[i].toString());
            }
            return;
        }
        // otherwise the last four categories come right after the first one
        for (int length = stringArray2.length - 4; length < stringArray2.length; length++) {
            arrayList.add(stringArray[length].toString());
            arrayList2.add(stringArray2[length].toString());
        }
        for (int i = 1; i < stringArray2.length - 4; i++) {
            arrayList.add(stringArray[i].toString());
            arrayList2.add(stringArray2[i].toString());
        }
    }

    void startQuickWorkout() {
        // Uses the stored quick-start workout and passes it on, so CategoryWorkouts gets the
        // quickStart extra.
        WorkoutItem workoutItem = this.settings.workoutSettings.quickStartWorkout;
        String str = workoutItem.category;
        openCategoryWorkouts(str, workoutItem);
    }

    /**
     * Opens the category list for the given value with its looked-up label; the result returns to
     * the host activity under request code 10.
     */
    private void openCategoryWorkouts(String str, WorkoutItem workoutItem) {
        Intent createSettingsIntent = WorkoutListActivity.createSettingsIntent(this.activity, this.settings, CategoryWorkouts.class);
        createSettingsIntent.putExtra("categoryValue", str);
        createSettingsIntent.putExtra("categoryEntry", SettingsUtils.lookupEntryLabel(str, getResources().getStringArray(R.array.workoutCategoryEntries), getResources().getStringArray(R.array.workoutCategoryValues)));
        // A null item opens the category without a quick start.
        if (workoutItem != null) {
            createSettingsIntent.putExtra("quickStart", workoutItem);
        }
        this.activity.startActivityForResult(createSettingsIntent, 10);
    }

    View.OnClickListener historyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            WorkoutPage workoutPage = WorkoutPage.this;
            // The history screen's result returns to the host activity under request code 11.
            Intent createSettingsIntent = WorkoutListActivity.createSettingsIntent(workoutPage.activity, workoutPage.settings, WorkoutHistory.class);
            WorkoutPage.this.activity.startActivityForResult(createSettingsIntent, 11);
        }
    };

    void updateQuickStartName() {
        this.quickStartNameText.setText(formatWorkoutTitle(this.settings.workoutSettings.quickStartWorkout));
    }

    private void refreshWorkoutViews() {
        updateQuickStartName();
        // The favorites card is shown only when at least one favorite exists.
        SettingsUtils.setViewShown(this.categoryLayout.findViewWithTag("workout_favorites"), this.settings.workoutSettings.favorites.size() > 0);
        SettingsUtils.setViewShown(this.bronzeLayout, this.settings.workoutSettings.hasBronze());
        SettingsUtils.setViewShown(this.silverLayout, this.settings.workoutSettings.hasSilver());
        SettingsUtils.setViewShown(this.goldLayout, this.settings.workoutSettings.hasGold());
        // Requires a card tagged workout_28_days in categoryLayout, which every branch of
        // fillCategoryLists adds from the values array.
        View findViewWithTag = this.categoryLayout.findViewWithTag("workout_28_days");
        SettingsUtils.updateWorkoutProgress((String) findViewWithTag.getTag(), findViewWithTag.findViewById(R.id.workoutProgressLayout), this.settings, this.context);
        // The chart shows the week containing the current time.
        SettingsUtils.fillWorkoutBars(this.weekScoreChart, this.settings.workoutSettings.getWeekStats(this.settings.workoutSettings.getWeekNumber(System.currentTimeMillis())), null);
        // Each award held may open its own share prompt, so up to three can appear the first time
        // several awards are held.
        showShareDialogOnce(this.settings.workoutSettings.hasBronze(), R.drawable.medal_bronze, "bronzeShareOnce");
        showShareDialogOnce(this.settings.workoutSettings.hasSilver(), R.drawable.medal_silver, "silverShareOnce");
        showShareDialogOnce(this.settings.workoutSettings.hasGold(), R.drawable.medal_gold, "goldShareOnce");
    }

    public void onVisibilityChanged(boolean visible) {
    }
}
