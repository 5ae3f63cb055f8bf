package com.gallatra.gentlewakeup.WakeupShow.Handler;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.gallatra.gentlewakeup.SettingsStuff.AppSettings;
import com.gallatra.gentlewakeup.Tools.PermissionProxyPackage.PermissionRequesterPackage.PermissionRequester;
import com.gallatra.gentlewakeup.WakeupShow.WakeupShowData;

/**
 * This is an abstract class that implements one of the classes that handle the several view-pagers of the Wakeup Show Activity.
 */
@SuppressWarnings("FieldCanBeLocal")
public abstract class WakeupShowImplementer {

    FragmentManager fm;

    public SharedPreferences mSettings;
    public Activity mActivity;
    public Context mContext;
    public AppSettings mAppSettings;
    public WakeupShowCallback mWakeupShowCallback;
    public WakeupShowData wakeupShowData;
    public PermissionRequester mPermissionRequester;

    public DisplayMetrics metrics;

    public WakeupShowImplementer(FragmentManager fragmentManager) {
        fm = fragmentManager;
    }

    public void init(SharedPreferences settings, Activity activity, Context context, PermissionRequester permissionRequester, AppSettings appSettings, WakeupShowCallback wakeupShowCallback, WakeupShowData wakeupShowData) {

        mActivity = activity;
        mContext = context;
        mAppSettings = appSettings;
        mSettings = settings;
        mWakeupShowCallback = wakeupShowCallback;

        mPermissionRequester = permissionRequester;

        this.wakeupShowData = wakeupShowData;

        // The metrics are filled once from the activity's default display; activity must be
        // non-null here or this throws.
        metrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

    }



    /**
     * Supplies the fragment for a given pager position.
     */
    public abstract Fragment getItem(int position);
    /**
     * A count of 0 means this pager shows no pages.
     */
    public abstract int getCount();

    @SuppressWarnings({"EmptyMethod"})
    public void onWindowFocusChanged(boolean hasFocus) {}

    /**
     * Subclasses return true to ask for another reInit; by default none is needed.
     */
    public boolean needsReInit() {
        return false;
    }

    /**
     * Subclasses that override this must still end by calling onInitFinished, directly or through
     * super.
     */
    public void reInit(boolean firstTime) {
        mWakeupShowCallback.onInitFinished();
    }


}
