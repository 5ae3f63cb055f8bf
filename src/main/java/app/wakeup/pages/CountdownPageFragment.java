/*
 * Shows the countdown list as a pager page. onCreateView inflates one view per visible countdown
 * into a flow layout and tags each view with its countdown index, and refreshCountdowns then fills
 * each view's image through SettingsUtils callbacks. The shared WakeupPageState decides which
 * countdowns a page shows: compact view puts every countdown on one page, snooze mode puts three
 * on each page, and other modes show one per page, chosen by pageIndex. In the default and timer
 * modes refreshCountdowns reposts itself through refreshTask until onStop removes it.
 */
package app.wakeup.pages;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.countdown.CountdownConfig;
import app.settings2.BitmapCallback;
import app.settings2.SettingsUtils;

import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.Tools.FlowLayout;

import java.util.Calendar;

import logging.AppLog;

public class CountdownPageFragment extends WakeupPageFragment {

    final int rowSize = 4;

    /**
     * True for alarm and snooze modes, where tapping a countdown returns it to the calling
     * activity instead of opening the editor.
     */
    private boolean isSelectionMode() {
        return state.selectedCountdown == SettingsUtils.MODE_ALARM || state.selectedCountdown == SettingsUtils.MODE_SNOOZE;
    }

    /**
     * Number of countdown views on this page. In snooze mode with 7 countdowns, page 2 gets min(3,
     * 7 - 2 * 3) = 1 view. Outside compact and snooze modes it is 1, or 0 when the list is empty.
     */
    private int countVisibleItems() {
        if (state.countdownCompactView) {
            return state.countdownHandler.countdowns.size();
        } else {
            int size = Math.min(1, state.countdownHandler.countdowns.size());
            if (state.selectedCountdown == SettingsUtils.MODE_SNOOZE)
                return Math.min(3, state.countdownHandler.countdowns.size() - pageIndex * 3);
            else
                return size;
        }
    }

    /**
     * Maps position i on this page to an index into countdownHandler.countdowns, the inverse of
     * adjustCount. In snooze mode, page 2 and position 0 give 2 * 3 + 0 = 6.
     */
    private int itemIndexFor(int i) {
        if (state.countdownCompactView) {
            return i;
        } else
            if (state.selectedCountdown == SettingsUtils.MODE_SNOOZE)
                return pageIndex*3+i;
            else
                return pageIndex;
    }

    /**
     * True only in the default mode, the same test that hasTimer uses.
     */
    @Override
    public boolean isTimedMode() {
        return state.selectedCountdown == SettingsUtils.defaultOption;
    }

    @Override
    public int getIconRes() {
        return R.drawable.plus;
    }

    TextView titleView;
    View timeOfDayFrame;
    FlowLayout countdownLayout;

    @Override
    public int getPresentDuration() {
       return state.countdownsDuration;
    }

    @Override
    public boolean hasTimer() {
        return state.selectedCountdown == SettingsUtils.defaultOption;
    }

    @Override
    public void onStart() {
        super.onStart();
        // activity is null when setup was never called, and then no countdown views exist to
        // refresh.
        if (activity != null) {
            refreshCountdowns();
        }
    }

    @Override
    public void onStop() {
        // Removes the queued refresh so it does not run after the page stops. countdownLayout is
        // null when onCreateView returned early.
        if (countdownLayout != null)
            countdownLayout.removeCallbacks(refreshTask);
        super.onStop();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        callbacks.addCountdown();
    }

    @Override
    public void onCompactToggle() {
        super.onCompactToggle();
        AppLog.errorLog.log("Countdown", "compactButton clicked");
        callbacks.onSubShowPrepareEnd();
        // Flips the shared compact flag between onSubShowPrepareEnd and onSubShowEnd(0). The flag
        // is saved to intro settings only for request code 4 or when
        // SettingsUtils.isPremiumLocked() is true.
        state.countdownCompactView = !state.countdownCompactView;
        if (state.requestCode == 4 || SettingsUtils.isPremiumLocked()) {
            settings.introSettings.compactView = state.countdownCompactView;
            SettingsUtils.saveAppSettings(context, settings);
        }
        callbacks.onSubShowEnd(0);
    }

    @Override
    public void onActionPressed() {
        callbacks.openSettings(settings.countdownsFeature);
    }

    // -1 until a countdown reports its next change time
    long nextUpdateTime;

    /**
     * Asks SettingsUtils for the image of each visible countdown, using one Calendar snapshot for
     * all of them, and collects the next change time from the callbacks.
     */
    void refreshCountdowns() {
        Calendar calendar = Calendar.getInstance();
        nextUpdateTime = -1;
        int size = countVisibleItems();
        for (int cid = 0; cid < size; cid++) {
            int countdownId = itemIndexFor(cid);
            CountdownConfig countdown = state.countdownHandler.countdowns.get(countdownId);
            // position is the child index in countdownLayout. It matches because onCreateView adds
            // the views in the same order over the same range.
            final int position = cid;
            SettingsUtils.showCountdownImage(context, calendar, countdown, 0,true, state.selectedCountdown, new BitmapCallback() {
                @Override
                public void onBitmapReady(int id, Bitmap bitmap) {
                    View layout = countdownLayout.getChildAt(position);
                    if (layout != null) {
                        ImageView cimg = layout.findViewById(id);
                        cimg.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onDurationChanged(long t) {
                    // Keeps the earliest reported time, so the next refresh falls on the first
                    // change of any countdown.
                    if (nextUpdateTime == -1 || t < nextUpdateTime)
                        nextUpdateTime = t;
                }
            });
        }

        // Only the default and timer modes reschedule. The delay is nextUpdateTime minus the
        // snapshot time taken at the start of this refresh, and the earlier post is removed first
        // so that only one refresh stays queued.
        if (state.selectedCountdown == SettingsUtils.defaultOption || state.selectedCountdown == SettingsUtils.MODE_TIMER) {
            Log.d("", "nextUpdate: " + String.valueOf(nextUpdateTime-calendar.getTimeInMillis()));
            countdownLayout.removeCallbacks(refreshTask);
            countdownLayout.postDelayed(refreshTask, nextUpdateTime-calendar.getTimeInMillis());
        }
    }

    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refreshCountdowns();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootLayout = (ViewGroup) inflater.inflate(R.layout.wakeupshow_countdown_viewpager, container, false);

        if (activity == null) {
            return rootLayout;
        }

        titleView = (TextView) rootLayout.findViewById(R.id.titleText);
        timeOfDayFrame = rootLayout.findViewById(R.id.timeOfDayMainFrame);
        countdownLayout = (FlowLayout) rootLayout.findViewById(R.id.countdownListLayout);

        titleView.setTextColor(settings.reminderSettings.textColor);

        float scale = SettingsUtils.computeScaleFactor(displayMetrics);
        SettingsUtils.scaleViewTree(timeOfDayFrame, scale);

        // Selection mode gets a prompt. The "none" filter gets the generic title, and any other
        // filter value is shown through its label from the countdown mode arrays.
        if (isSelectionMode()) {
            titleView.setText(R.string.select_your_countdown);
        } else {
            if ("none".equals(state.countdownHandler.filter)) {
                titleView.setText(R.string.your_countdowns);
            } else {
                titleView.setText(SettingsUtils.lookupEntryLabel(state.countdownHandler.filter, getResources().getStringArray(R.array.countdownModeEntries), getResources().getStringArray(R.array.countdownModeValues)));
            }
        }

        // An empty list replaces the title chosen above with a message, which depends on whether
        // intro settings define any countdowns.
        if (state.countdownHandler.countdowns.size() == 0) {
            if (settings.introSettings.countdowns.size() > 0)
                titleView.setText(R.string.no_counters_memorial_day);
            else
                titleView.setText(R.string.no_counters_defined);
        } else {

            int size = countVisibleItems();
            for (int cid = 0; cid < size; cid++) {
                int countdownId = itemIndexFor(cid);

                View countdownView = inflater.inflate(R.layout.image_countdown, rootLayout, false);
                countdownView.setPadding(50, 0 ,50, 50);
                SettingsUtils.scaleViewTree(countdownView, SettingsUtils.computeScaleFactor(displayMetrics));

                // The tag holds the countdown index, which the click listener reads back.
                countdownView.setTag(countdownId);
                countdownLayout.addView(countdownView);

                countdownView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // In selection mode the tapped index goes back as the "selectAnswer" extra
                        // with RESULT_OK, and the activity finishes. In the default mode the tap
                        // opens the editor, and other modes ignore it.
                        if (isSelectionMode()) {
                            Intent data = new Intent();
                            data.putExtra("selectAnswer", (int)v.getTag());
                            activity.setResult(Activity.RESULT_OK, data);
                            activity.finish();
                        } else {
                            if (state.selectedCountdown == SettingsUtils.defaultOption) {
                                callbacks.editCountdown((Integer) v.getTag());
                            }
                        }
                    }
                });
            }

            // Runs after every view is added, so onBitmapReady can find its child by position.
            refreshCountdowns();

        }

        return rootLayout;
    }

}
