/*
 * A single pager page that shows one or more countdown images and, outside selection mode, keeps
 * them updating. onCreateView inflates one image view for each counter that getNumCounters and
 * getPos assign to this page, and tags each view with its list index. In selection mode a tap
 * returns that index to the calling activity. updateCountersRun redraws every counter through
 * Tools.setCountDownUI. When not selecting, it reposts itself for the earliest next trigger time
 * any counter reported. onDestroyView removes the pending repost, so updates stop with the view.
 */
package com.gallatra.gentlewakeup.WakeupShow;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.SettingsStuff.Countdown.CountdownSettings;
import com.gallatra.gentlewakeup.Tools.CountDownUIHandler;
import com.gallatra.gentlewakeup.Tools.FlowLayout;
import com.gallatra.gentlewakeup.Tools.Tools;

import java.util.Calendar;

public class WakeupShowCountdownPage extends WakeupShowBasePage {
    View timeOfDayMainFrame;
    TextView titleText;
    FlowLayout countdownListLayout;
    final int SINGLE_SHOW=4;
    /**
     * Earliest next trigger time reported in the current update pass, or -1 until a counter
     * reports one.
     */
    long minNextTriggerTime;
    /**
     * A single Runnable instance, so the same object can be posted and later removed in
     * onDestroyView.
     */
    Runnable updateCounters = new Runnable() {
        @Override
        public void run() {
            updateCountersRun();
        }
    };

    void updateCountersRun(){
        Calendar gcal = Calendar.getInstance();
        // Reset on each pass, so the delay reflects only the counters drawn now.
        minNextTriggerTime = -1;
        int numCounters = getNumCounters();
        for (int i = 0; i < numCounters; i++) {
            int pos = getPos(i);
            // onCreateView adds child views in the same order as i, so child counterIndex is this
            // counter's image.
            final int counterIndex = i; //index of the child view in the layout
            CountdownSettings countdownSettings = wakeupShowData.countdownListHandler.countdownList.get(pos);
            CountDownUIHandler countDownUIHandler = new CountDownUIHandler() {
                @Override
                public void setBitmap(int view, Bitmap bitmap) {
                    View countdownView = countdownListLayout.getChildAt(counterIndex);
                    // If the layout no longer holds that child, the bitmap is dropped.
                    if(countdownView!=null){
                        ImageView countdownImage = (ImageView) countdownView.findViewById(view);
                        countdownImage.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void setNextTriggerTime(long nextTriggerTime) {
                    // Keeps the minimum: reports of 5000 and 3000 leave 3000.
                    if (minNextTriggerTime == -1 || nextTriggerTime < minNextTriggerTime) {
                        minNextTriggerTime = nextTriggerTime;
                    }
                }
            };
            Tools.setCountDownUI(mContext, gcal, countdownSettings, 0, true, wakeupShowData.selectCountdown , countDownUIHandler);
        }
        if(wakeupShowData.selectCountdown == Tools.SELECT_COUNTDOWN_NO) {
            Log.d("", "nextUpdate: " + String.valueOf(minNextTriggerTime - gcal.getTimeInMillis()));
            // The delay runs from this pass's clock reading to the earliest trigger: a trigger
            // 1200 ms ahead reposts after 1200 ms.
            countdownListLayout.postDelayed(updateCounters, minNextTriggerTime - gcal.getTimeInMillis());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.wakeupshow_countdown_viewpager, container, false);
        // Without init the page has no activity or data, so only the empty layout is returned.
        if(mActivity==null)
            return rootView;

        //find main frame
        titleText = (TextView) rootView.findViewById(R.id.titleText);
        timeOfDayMainFrame = (View) rootView.findViewById(R.id.timeOfDayMainFrame);
        countdownListLayout = (FlowLayout) rootView.findViewById(R.id.countdownListLayout);
        Tools.scaleViewAndChildren(timeOfDayMainFrame, Tools.scaleFraction(metrics));

        if(wakeupShowData.selectCountdown != Tools.SELECT_COUNTDOWN_NO) {
            titleText.setText(R.string.select_your_countdown);
        }
        // The title separates two cases: counters that exist in app settings but are absent from
        // this show's list, and no counters defined at all.
        if(wakeupShowData.countdownListHandler.countdownList.size()==0){
            if(mAppSettings.countdownListHandler.countdownList.size()>0) {
                titleText.setText(R.string.no_counters_memorial_day);
            }
            else{
                titleText.setText(R.string.no_counters_defined);
            }
        }
        else {
            int numCounters = getNumCounters();
            for (int i = 0; i < numCounters; i++) {
                int pos = getPos(i);
                CountdownSettings countdownSettings = wakeupShowData.countdownListHandler.countdownList.get(pos);
                View countdownMain = inflater.inflate(R.layout.image_countdown, rootView, false);
                countdownMain.setPadding(50, 0, 50, 50);

                Tools.scaleViewAndChildren(countdownMain, Tools.scaleFraction(metrics));
                // The tag carries the list index, which the click listener below reads back.
                countdownMain.setTag(pos);
                countdownListLayout.addView(countdownMain);
                if(wakeupShowData.selectCountdown != Tools.SELECT_COUNTDOWN_NO) {
                    countdownMain.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent();
                            // Returns the tapped counter's list index as "selectAnswer" with
                            // RESULT_OK, then closes the activity.
                            intent.putExtra("selectAnswer",((Integer)view.getTag()).intValue());
                            mActivity.setResult(Activity.RESULT_OK, intent);
                            mActivity.finish();
                        }
                    });
                }
            }

            // The first pass runs right away. Later passes come from the postDelayed call inside
            // it.
            updateCountersRun();
        }

        //return view
        return rootView;
    }

    /**
     * Compact view maps i straight to the list index. Triple selection maps page 2, i = 1 to 2*3+1
     * = 7. Otherwise the page index is the list index.
     */
    private int getPos(int i) {
        if(wakeupShowData.countdownCompactView) {
            return  i;
        }
        int pos = position;
        if(wakeupShowData.selectCountdown == Tools.SELECT_COUNTDOWN_TRIPLE) {
            pos = position*3 + i;
        }
        return pos;
    }

    /**
     * In triple selection the last page can hold fewer than three: 7 counters on page 2 gives
     * min(3, 7-6) = 1.
     */
    private int getNumCounters() {
        int numCounters;
        if(wakeupShowData.countdownCompactView) {
            numCounters = wakeupShowData.countdownListHandler.countdownList.size();
        }
        else {
            if(wakeupShowData.selectCountdown == Tools.SELECT_COUNTDOWN_TRIPLE) {
                numCounters = Math.min(3, wakeupShowData.countdownListHandler.countdownList.size()-position *3);
            }
            else {
                numCounters = 1;
            }
        }
        return numCounters;
    }

    @Override
    public int getPresentationTime() {
        return wakeupShowData.countdownsPresentDuration;
    }

    @Override
    public void onCompactButtonClicked() {
        super.onCompactButtonClicked();
        Tools.debugLogger.addLog("Countdown", "compactButton clicked");
        // onSubShowPrepareEndMultiCall runs before the toggle and onSubShowEnd(0) after it. The
        // new value is saved to app settings only when requestCode is 4.
        mWakeupShowCallback.onSubShowPrepareEndMultiCall();
        wakeupShowData.countdownCompactView = !wakeupShowData.countdownCompactView;
        if(wakeupShowData.requestCode == 4){
            mAppSettings.countdownListHandler.countdownCompactView = wakeupShowData.countdownCompactView;
            Tools.saveAppSettings(mContext, mAppSettings);
        }
        mWakeupShowCallback.onSubShowEnd(0);
    }

    @Override
    public boolean hasCompactButton() {
        // The compact toggle is offered only outside selection mode.
        return wakeupShowData.selectCountdown == Tools.SELECT_COUNTDOWN_NO;
    }

    @Override
    public void onDestroyView() {
        // Still null when onCreateView returned early without init.
        if(countdownListLayout!=null) {
            countdownListLayout.removeCallbacks(updateCounters);
        }
        super.onDestroyView();
    }
}
