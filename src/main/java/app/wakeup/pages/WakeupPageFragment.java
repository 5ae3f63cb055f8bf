/*
 * Base class for the wake-up pager pages. The adapter calls setup after creating a page to hand it
 * the shared activity, settings, callbacks, page state and page index, and subclasses read these
 * fields when they build their views. The refresh, compact-toggle and action-button hooks do
 * nothing unless a subclass overrides them, and each page must supply getPresentDuration.
 */
package app.wakeup.pages;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.gallatra.gentlewakeup.R;

import app.settings.AppSettings;

import app.pager.PageCallbacks;

public abstract class WakeupPageFragment extends Fragment {
    public Activity activity;
    public Context context;
    public AppSettings settings;
    public SharedPreferences preferences;
    public DisplayMetrics displayMetrics;
    public WakeupPageState state;
    public int pageIndex;
    public PageCallbacks callbacks;

    public int getIconRes() { return R.drawable.activity; };

    public boolean isTimedMode() { return false;}
    public boolean hasTimer() { return false; }
    public boolean hasDivider() {return false;}
    public boolean showsTitle() {return true;}

    /**
     * Must run before the view is created. The subclasses shown treat a null activity as a page
     * that was never set up.
     */
    public void setup(SharedPreferences preferences, Activity activity, Context context, AppSettings settings, PageCallbacks callbacks, WakeupPageState state, DisplayMetrics displayMetrics, int pageIndex) {
        this.activity = activity;
        this.context = context;
        this.settings = settings;
        this.preferences = preferences;
        this.callbacks = callbacks;
        this.displayMetrics = displayMetrics;
        this.state = state;
        this.pageIndex = pageIndex;
    }

    public abstract int getPresentDuration();

    public void onRefresh(){};

    public void onCompactToggle(){ };

    public void bindActionButton(Button actionButton){ };
    public void onActionPressed() { };
}
