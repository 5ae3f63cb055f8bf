/*
 * Pager source for the countdown part of a wakeup show. It maps countdown list positions to page
 * indexes: three counters per page in triple selection, one page for everything in compact view,
 * and otherwise one counter per page. getItem builds a new WakeupShowCountdownPage for each index
 * and passes it the shared WakeupShowData. getCount derives the page total from the page of the
 * last counter.
 */
package com.gallatra.gentlewakeup.WakeupShow;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.gallatra.gentlewakeup.SettingsStuff.AppSettings;
import com.gallatra.gentlewakeup.Tools.PermissionProxyPackage.PermissionRequesterPackage.PermissionRequester;
import com.gallatra.gentlewakeup.Tools.Tools;
import com.gallatra.gentlewakeup.WakeupShow.Handler.WakeupShowCallback;
import com.gallatra.gentlewakeup.WakeupShow.Handler.WakeupShowImplementer;

public class WakeupShowCountdown extends WakeupShowImplementer {
    boolean isLocked;

    public WakeupShowCountdown(FragmentManager fm) {
        super(fm);
    }

    @Override
    public void init(SharedPreferences settings, Activity activity, Context context, PermissionRequester requester, AppSettings appSettings, WakeupShowCallback wakeupShowCallback, WakeupShowData data) {
        super.init(settings, activity, context, requester, appSettings, wakeupShowCallback, data);
        isLocked =  ! mAppSettings.isUnlocked(mAppSettings.PRODUCT_COUNTDOWNS.productId, settings);

        // Outside selection mode the list is filtered first, so page counts use the filtered list.
        if(data.selectCountdown == Tools.SELECT_COUNTDOWN_NO){
            data.countdownListHandler.applyFilter();
        }
        reInit(true);
    }

    @Override
    public Fragment getItem(int position) {
        WakeupShowCountdownPage page = new WakeupShowCountdownPage();
        page.init(mSettings, mActivity, mContext, mAppSettings, mWakeupShowCallback, wakeupShowData, metrics, position);
        return page;
    }

    @Override
    public int getCount() {
        if(wakeupShowData.countdownCompactView){
            return 1;
        }
        else{
            // Example: triple selection with 7 counters maps the last index 6 to page 2, giving 3
            // pages. An empty list gives -1/3 = 0 or -1, and the max keeps at least one page.
            return Math.max(counterPosToPagePos(wakeupShowData.countdownListHandler.countdownList.size()-1) + 1, 1);
        }
    }

    public static int counterPosToPagePos(WakeupShowData data, int counterPos) {
        // Integer division groups counters in threes: indexes 0 to 2 go to page 0, and 3 to 5 go
        // to page 1. This check comes before the compact-view check, so triple selection ignores
        // compact view.
        if(data.selectCountdown == Tools.SELECT_COUNTDOWN_TRIPLE) {
            return counterPos /3;
        }
        else{
            if (data.countdownCompactView) {
                // Compact view has only page 0.
                return 0;
            } else {
                return counterPos;
            }
        }
    }

    public int counterPosToPagePos(int counterPos) {
        return counterPosToPagePos(wakeupShowData, counterPos);
    }

    public static int getPositionForCurrentCountdown(WakeupShowData data) {
        for (int i = 0; i < data.countdownListHandler.countdownList.size(); i++) {
            // The first counter whose style equals currentCountdown wins. If none matches, page 0
            // is returned.
            if (data.countdownListHandler.countdownList.get(i).countdownStyle.equals(data.currentCountdown)) {
                return counterPosToPagePos(data, i);
            }
        }
        return 0;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }
}
