/*
 * Supplies the good-morning pages to the wakeup show's pager. getCount reports one page only while
 * the callback's isFirstTime() is true and none otherwise. getItem builds a fresh
 * WakeupShowGoodMorningPage and hands it the state held by the base class together with the shared
 * WakeupShowData.
 */
package com.gallatra.gentlewakeup.WakeupShow;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.gallatra.gentlewakeup.SettingsStuff.AppSettings;
import com.gallatra.gentlewakeup.Tools.PermissionProxyPackage.PermissionRequesterPackage.PermissionRequester;
import com.gallatra.gentlewakeup.WakeupShow.Handler.WakeupShowCallback;
import com.gallatra.gentlewakeup.WakeupShow.Handler.WakeupShowImplementer;

/**
 * This class implements the good-morning-view-pager for the wakeup show activity.
 */
public class WakeupShowGoodMorning extends WakeupShowImplementer {

    public WakeupShowGoodMorning(FragmentManager fm) {
        super(fm);
    }

    /**
     * Passes every argument to the base init first and only then calls reInit(true), so reInit
     * runs after the base has received this state.
     */
    @Override
    public void init(SharedPreferences settings, Activity activity, Context context, PermissionRequester permissionRequester, AppSettings appSettings, WakeupShowCallback wakeupShowCallback, WakeupShowData wakeupShowData) {
        super.init(settings, activity, context, permissionRequester, appSettings, wakeupShowCallback, wakeupShowData);
        reInit(true);
    }


    /**
     * A new page is created on each call rather than cached. Because getCount returns at most 1,
     * the position passed on is 0 whenever a page is requested.
     */
    @Override
    public Fragment getItem(int position) {
        WakeupShowGoodMorningPage goodMorningPage = new WakeupShowGoodMorningPage();
        goodMorningPage.init(mSettings, mActivity, mContext, mAppSettings, mWakeupShowCallback, wakeupShowData, metrics, position);
        return goodMorningPage;
    }

    /**
     * Returning 0 gives the pager no good-morning page at all when isFirstTime() is false.
     */
    @Override
    public int getCount() {
        if(mWakeupShowCallback.isFirstTime())
            return 1;
        return 0;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }
}
