/*
 * Page adapter for the countdown pages, built on AppState. createFragment hands its shared fields
 * and the page position to each CountdownPageFragment. The page count and index mapping follow the
 * same rules the fragment uses to pick its countdowns, and initialize refreshes the countdown list
 * in the default mode before marking the adapter ready.
 */
package app.wakeup.pages;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

import app.countdown.CountdownConfig;
import app.settings.AppSettings;
import app.settings2.SettingsUtils;

import com.gallatra.gentlewakeup.Tools.PermissionProxyPackage.PermissionRequesterPackage.PermissionRequester;

import app.pager.AppState;
import app.pager.PageCallbacks;

public class CountdownPagerAdapter extends AppState {
    public CountdownPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment createFragment(int pos) {
        Fragment countdownPageFragment = new CountdownPageFragment();
        ((WakeupPageFragment)countdownPageFragment).setup(preferences, activity, context, settings, callbacks, state, displayMetrics, pos);
        return countdownPageFragment;
    }

    @Override
    public void initialize(SharedPreferences preferences,
                         Activity activity, Context context,
                         PermissionRequester alarm,
                         AppSettings settings,
                         PageCallbacks callbacks,
                           WakeupPageState pageState) {
        super.initialize(preferences, activity, context, alarm, settings, callbacks, pageState);
        // firstRun is true when settings report no access to the countdowns feature for these
        // preferences.
        firstRun = !this.settings.hasAccess(this.settings.countdownsFeature.id, preferences);
        if (pageState.selectedCountdown == SettingsUtils.defaultOption) {
            pageState.countdownHandler.refresh();
        }
        setReady(true);
    }

    /**
     * Returns the page of the first countdown whose countdownStyle equals currentCountdown, or
     * page 0 when none matches.
     */
    public static int findSelectedIndex(WakeupPageState state) {
        for (int i=0; i<state.countdownHandler.countdowns.size(); i++) {
            if (state.countdownHandler.countdowns.get(i).countdownStyle.equals(state.currentCountdown)) {
                return adjustCount(state, i);
            }
        }
        return 0;
    }

    boolean firstRun;

    @Override
    public boolean needsRebuild() {
        // A rebuild is reported only when premium is locked and the mode is the default one. On
        // top of that, the active countdowns must differ from the shown list, in size or in any
        // element by equals, or the filter must be "random".
        ArrayList<CountdownConfig> newList = settings.introSettings.getActiveCountdowns();
        boolean equal = newList.size() == state.countdownHandler.countdowns.size();
        if (equal) {
            for (int i = 0; i < newList.size(); i++) {
                if (!newList.get(i).equals(state.countdownHandler.countdowns.get(i))) {
                    equal = false;
                    break;
                }
            }
        }
        return SettingsUtils.isPremiumLocked() && state.selectedCountdown == SettingsUtils.defaultOption && (!equal || state.countdownHandler.filter.equals("random"));
    }

    public int adjustedCount(int i) {
        return adjustCount(state, i);
    }

    // maps a countdown index to its page; three countdowns share a page in snooze mode
    public static int adjustCount(WakeupPageState state, int i) {
        // Example in snooze mode: countdown 7 lands on page 7 / 3 = 2. In compact view every index
        // maps to page 0.
        if (state.selectedCountdown == SettingsUtils.MODE_SNOOZE)
            return i / 3;
        else
            if (state.countdownCompactView)
                return 0;
            else
                return i;
    }

    @Override
    public void setUserVisible(boolean v) {
    }

    @Override
    public int getCount() {
        // With 7 countdowns in snooze mode, adjustedCount(6) = 2 gives 3 pages. With an empty
        // list, adjustedCount(-1) is 0 in snooze mode, because integer division truncates toward
        // zero, and -1 otherwise; Math.max still keeps one page.
        return state.countdownCompactView ? 1 : Math.max(adjustedCount(state.countdownHandler.countdowns.size()-1)+1, 1);
    }

}
