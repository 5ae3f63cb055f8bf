/*
 * Base for the page sources of a view pager: a subclass says how many pages there are and builds
 * the Fragment for each position, while this class keeps the collaborators those pages share. The
 * constructor stores the FragmentManager, initialize stores the rest and measures the display, and
 * start then signals readiness. So initialize must come before start, or setReady reaches a null
 * callbacks.
 */
package app.pager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.settings.AppSettings;
import app.wakeup.pages.WakeupPageState;
import com.gallatra.gentlewakeup.Tools.PermissionProxyPackage.PermissionRequesterPackage.PermissionRequester;

/**
 * This is an abstract class that implements one of the classes that handle the several view-pagers of the Wakeup Show Activity.
 */
@SuppressWarnings("FieldCanBeLocal")
public abstract class AppState {

    FragmentManager fm;

    public SharedPreferences preferences;
    public Activity activity;
    public Context context;
    public AppSettings settings;
    public PageCallbacks callbacks;
    public WakeupPageState state;
    public PermissionRequester permissionRequester;

    public DisplayMetrics displayMetrics;

    public AppState(FragmentManager fragmentManager) {
        fm = fragmentManager;
    }

    public void initialize(SharedPreferences preferences, Activity activity, Context context, PermissionRequester permissionRequester, AppSettings settings, PageCallbacks callbacks, WakeupPageState state) {

        this.activity = activity;
        this.context = context;
        this.settings = settings;
        this.preferences = preferences;
        this.callbacks = callbacks;

        this.permissionRequester = permissionRequester;

        this.state = state;

        // Filled from the activity's default display, so activity must be non-null here;
        // WeatherFragment hands displayMetrics to each page it builds.
        displayMetrics = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

    }



    public abstract Fragment createFragment(int position);

    /**
     * Builds a fresh Fragment on every call; nothing is cached per position.
     */
    public Fragment getFragment(int position) {
        return createFragment(position);
    }
    public abstract int getCount();

    @SuppressWarnings({"EmptyMethod"})
    public void setUserVisible(boolean hasFocus) {}

    /**
     * Subclasses return true to ask for another start; by default none is needed.
     */
    public boolean needsRebuild() {
        return false;
    }

    public void start(boolean firstTime) {
        setReady(true);
    }

    /**
     * Only true reaches onInitFinished; false does nothing.
     */
    public void setReady(boolean ready) {
        if (ready) {
            callbacks.onInitFinished();
        }
    }


}
