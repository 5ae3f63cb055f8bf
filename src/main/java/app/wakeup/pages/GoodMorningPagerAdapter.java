/*
 * Page adapter for the good-morning greeting. It offers one page when callbacks.isFirstShow() is
 * true and none otherwise, and createFragment passes its shared fields and the position to a
 * GoodMorningPageFragment. initialize only runs the base setup and marks the adapter ready.
 */
package app.wakeup.pages;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.settings.AppSettings;

import com.gallatra.gentlewakeup.Tools.PermissionProxyPackage.PermissionRequesterPackage.PermissionRequester;

import app.pager.AppState;
import app.pager.PageCallbacks;

public class GoodMorningPagerAdapter extends AppState {

    public GoodMorningPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment createFragment(int i) {
        Fragment goodMorningPageFragment = new GoodMorningPageFragment();
        ((WakeupPageFragment)goodMorningPageFragment).setup(preferences, activity, context, settings, callbacks, state, displayMetrics, i);
        return goodMorningPageFragment;
    }

    @Override
    public void initialize(SharedPreferences preferences,
                         Activity activity, Context context,
                         PermissionRequester alarm,
                         AppSettings settings,
                         PageCallbacks callbacks,
                           WakeupPageState pageState) {
        super.initialize(preferences, activity, context, alarm, settings, callbacks, pageState);
        setReady(true);
    }

    @Override
    public int getCount() {
        // Checked on every call, so the page count follows isFirstShow whenever the pager asks
        // again.
        if (callbacks.isFirstShow()) {
             return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void setUserVisible(boolean v) {

    }

}
