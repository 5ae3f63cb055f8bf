/*
 * Page adapter with one page, a workout page, marked ready as soon as it is initialized.
 * createFragment builds that page and hands it the inherited adapter fields along with its
 * position.
 */
package extra;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.settings.AppSettings;
import app.wakeup.pages.WakeupPageFragment;
import app.wakeup.pages.WakeupPageState;

import com.gallatra.gentlewakeup.Tools.PermissionProxyPackage.PermissionRequesterPackage.PermissionRequester;
import com.gallatra.gentlewakeup.Workout.WorkoutPage;

import app.pager.AppState;
import app.pager.PageCallbacks;

/**
 * Adapter for the single workout page of the wake-up show.
 */
public class ExtraShowPage extends AppState {

    public ExtraShowPage(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment createFragment(int i) {
        Fragment workoutPage = new WorkoutPage();
        ((WakeupPageFragment)workoutPage).setup(preferences, activity, context, settings, callbacks, state, displayMetrics, i);
        return workoutPage;
    }

    @Override
    public void initialize(SharedPreferences preferences,
                         Activity activity, Context context,
                         PermissionRequester alarm,
                         AppSettings settings,
                         PageCallbacks callbacks,
                           WakeupPageState pageState) {
        super.initialize(preferences, activity, context, alarm, settings, callbacks, pageState);
        // Readiness is set right after the base initialization, with no further loading step.
        setReady(true);
    }

    @Override
    public int getCount() {
        return 1;
    }

    /**
     * Visibility changes are ignored for this page.
     */
    @Override
    public void setUserVisible(boolean v) {
    }
}
