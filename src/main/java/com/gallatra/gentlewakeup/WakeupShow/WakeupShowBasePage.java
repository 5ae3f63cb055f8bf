/*
 * Base for the fragment pages of a wakeup show. Call init before the page builds its views,
 * because it supplies what subclasses read: the activity, settings, shared show data, display
 * metrics and the page index. The three optional buttons are off by default and have empty click
 * handlers until a subclass overrides the matching pair.
 */
package com.gallatra.gentlewakeup.WakeupShow;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.gallatra.gentlewakeup.SettingsStuff.AppSettings;
import com.gallatra.gentlewakeup.WakeupShow.Handler.WakeupShowCallback;

public abstract class WakeupShowBasePage extends Fragment {
    public Activity mActivity;
    public Context mContext;
    public AppSettings mAppSettings;
    public DisplayMetrics metrics;
    public SharedPreferences mSettings;
    public WakeupShowCallback mWakeupShowCallback;
    public WakeupShowData wakeupShowData;
    /**
     * Index of this page within the pager, set by init.
     */
    public int position;

    public void init(SharedPreferences settings, Activity activity, Context context, AppSettings appSettings, WakeupShowCallback wakeupShowCallback, WakeupShowData data, DisplayMetrics displayMetrics, int pos) {
        mActivity = activity;
        mContext = context;
        mAppSettings = appSettings;
        mSettings = settings;
        mWakeupShowCallback = wakeupShowCallback;
        metrics = displayMetrics;
        wakeupShowData = data;
        position = pos;
    }

    /**
     * Returns how long this page is shown.
     */
    public abstract int getPresentationTime();

    public boolean hasCompactButton(){
        return false;
    }

    public void onCompactButtonClicked() {
    }

    public boolean hasPeriodButton(){
        return false;
    }

    public void onPeriodButtonClicked(Button periodButton) {
    }

    public boolean hasActivityButton(){
        return false;
    }

    public void onActivityButtonClicked() {
    }
}
