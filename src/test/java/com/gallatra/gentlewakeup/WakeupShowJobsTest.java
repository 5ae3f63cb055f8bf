/*
 * Runs the wakeup show from start to finish after a simulated sunrise alarm. placeDevice grants
 * location access and sets a last-known position. AppHost runs the alarm and stopWakeup starts the
 * show, which open builds and then waits on until the weather text stops saying "Retrieving".
 * texts gathers every visible text, so assertions can check what a user would read. The tests
 * cover page order, timed sliding and the result, and then what each control does. The page counts
 * here vary with the weather's page count.
 */
package com.gallatra.gentlewakeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import com.gallatra.gentlewakeup.SettingsStuff.AppSettingsActivity;
import com.gallatra.gentlewakeup.SettingsStuff.Countdown.CountdownChooseActivity;
import com.gallatra.gentlewakeup.SettingsStuff.Countdown.CountdownEasyActivity;
import com.gallatra.gentlewakeup.SettingsStuff.PremiumPreferenceActivity;
import com.gallatra.gentlewakeup.WakeupShow.WakeupShow;
import app.settings2.SettingsUtils;

@RunWith(RobolectricTestRunner.class)
public class WakeupShowJobsTest {

    /**
     * Both coarse and fine permission are granted, and a GPS fix is set as the last known
     * location. Code that reads that fix then gets these coordinates without a real provider.
     */
    static void placeDevice() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.14);
        here.setLongitude(11.58);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** Opens the started show, gives it focus and waits for the weather server's answer. */
    static ActivityController<WakeupShow> open(Intent intent) throws InterruptedException {
        // Fails early if the host started some other activity than the show.
        assertEquals(WakeupShow.class.getName(), intent.getComponent().getClassName());
        ActivityController<WakeupShow> show = Robolectric.buildActivity(WakeupShow.class, intent).setup().windowFocusChanged(true);
        // The forecast arrives from a background thread, so the loop waits in real time and idles
        // the main looper to run the posted results. The limit is 100 × 50 ms = 5 s. It does not
        // fail on timeout, so later assertions report a slow answer.
        for (int i = 0; i < 100 && texts(show.get()).contains("Retrieving"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return show;
    }

    static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    /**
     * Depth-first walk: a hidden view's whole subtree is skipped, and empty texts are left out.
     * Each remaining text becomes one line, in layout order.
     */
    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
    }

    static String pageAt(ViewPager pager, int i) {
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getClass().getSimpleName();
    }

    @Test
    public void afterAnAlarmTheShowChainsItsPagesAndEnds() throws Exception {
        placeDevice();
        // Same setup as showAfterAlarm. The show is the next activity the host started once the
        // wakeup is stopped with both flags set.
        AppHost host = AppHost.start("startSunrise");
        host.run(2);
        host.activity.stopWakeup(true, true);
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<WakeupShow> show = open(shadowOf(host.activity).getNextStartedActivity());
        WakeupShow activity = show.get();
        // Records the fullscreen host as the caller, as a start for a result would, so the result
        // code and intent can be read afterwards.
        shadowOf(activity).setCallingActivity(new ComponentName(host.activity, FullscreenActivity.class));
        // The window must show over the lock screen, since the show follows an alarm.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        int count = pager.getAdapter().getCount();
        // The dots row holds one dot per page.
        assertEquals(count, ((ViewGroup) activity.findViewById(R.id.dotsLayout)).getChildCount());
        assertEquals("GoodMorningPageFragment", pageAt(pager, 0));
        assertEquals("WeatherFragment2", pageAt(pager, 1));
        // Weather pages sit between good morning and the last two pages, so those two are
        // addressed from the end.
        assertEquals("CountdownPageFragment", pageAt(pager, count - 2));
        assertEquals("WorkoutPage", pageAt(pager, count - 1));
        assertTrue(texts(activity), texts(activity).contains("Good morning"));

        // The first page must still be current at 7900 ms and switched by 8100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7900));
        assertEquals(0, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, pager.getCurrentItem());
        assertTrue(texts(activity), texts(activity).contains("°"));
        // Each turn moves 12 s on, stopping once the show is finishing. The count bound keeps the
        // loop finite if the show never ends.
        for (int i = 0; i < count && !activity.isFinishing(); i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result tells the caller that good morning was shown.
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("showGoodMorning", false));
    }

    static ActivityController<WakeupShow> showAfterAlarm() throws Exception {
        placeDevice();
        AppHost host = AppHost.start("startSunrise");
        host.run(2);
        host.activity.stopWakeup(true, true);
        shadowOf(Looper.getMainLooper()).idle();
        return open(shadowOf(host.activity).getNextStartedActivity());
    }

    /**
     * performClick only posts some work, so the looper is idled to run it before the caller
     * asserts.
     */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void buttonsPauseSwitchRefreshAndOpenScreens() throws Exception {
        WakeupShow show = showAfterAlarm().get();
        ViewPager pager = show.findViewById(R.id.viewPager);
        ViewGroup dots = show.findViewById(R.id.dotsLayout);
        // A touch-down with no matching up leaves the pager held, so 30 s on, auto sliding has not
        // moved it off page 0.
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(0, pager.getCurrentItem());

        dots.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        click(show, R.id.settingsImage);
        Intent settings = shadowOf(show).getNextStartedActivity();
        assertEquals(AppSettingsActivity.class.getName(), settings.getComponent().getClassName());
        int count = pager.getAdapter().getCount();
        // Compact mode turns the weather pages into one page. Example: with 6 pages and 3 rows in
        // the list, the pager then has 6 − 3 + 1 = 4 pages.
        click(show, R.id.compactImage);
        RecyclerView list = pager.findViewById(R.id.recycler_view);
        assertEquals(View.VISIBLE, list.getVisibility());
        // The weather's pages (how many depends on the time of day) now stand as rows of one page.
        assertTrue(list.getAdapter().getItemCount() > 1);
        assertEquals(count - list.getAdapter().getItemCount() + 1, pager.getAdapter().getCount());
        // Returns to the compact weather page and toggles again, which must restore the original
        // page count.
        dots.getChildAt(1).performClick();
        click(show, R.id.compactImage);
        assertEquals(count, pager.getAdapter().getCount());

        dots.getChildAt(1).performClick();
        click(show, R.id.periodButton);
        // Item 4 of the period dialog is locked here, so choosing it opens the premium screen
        // instead of changing the period.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PremiumPreferenceActivity.class.getName(), shadowOf(show).getNextStartedActivity().getComponent().getClassName());

        SharedPreferences prefs = SettingsUtils.getAppPreferences(show);
        // A forecast time of 1 acts as a marker. Only a completed refresh writes a later time,
        // which the loop then waits for, up to 5 s.
        prefs.edit().putLong("WeatherForecastTime", 1).commit();
        pull(pager.findViewById(R.id.pullToRefresh));
        for (int i = 0; i < 100 && prefs.getLong("WeatherForecastTime", 1) == 1; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(prefs.getLong("WeatherForecastTime", 1) > 1);

        // The countdown page is second from the end.
        pager.setCurrentItem(pager.getAdapter().getCount() - 2);
        shadowOf(Looper.getMainLooper()).idle();
        int before = ((ViewGroup) pager.findViewById(R.id.countdownListLayout)).getChildCount();
        click(show, R.id.activityImage);
        // The chooser is started for a result. Handing back its own intent as the result data is
        // what makes the show add one countdown row.
        Intent chooser = shadowOf(show).getNextStartedActivityForResult().intent;
        assertEquals(CountdownChooseActivity.class.getName(), chooser.getComponent().getClassName());
        shadowOf(show).receiveResult(chooser, Activity.RESULT_OK, chooser);
        shadowOf(Looper.getMainLooper()).idle();
        // The page is selected again and its list looked up afresh after the result, rather than
        // reusing the earlier reference.
        pager.setCurrentItem(pager.getAdapter().getCount() - 2);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup countdowns = pager.findViewById(R.id.countdownListLayout);
        assertEquals(before + 1, countdowns.getChildCount());
        // Tapping a countdown row opens that countdown in the easy editor.
        countdowns.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CountdownEasyActivity.class.getName(), shadowOf(show).getNextStartedActivity().getComponent().getClassName());
    }

    /** Pulls the list down; Robolectric draws no frames, so the listener the spinner's end calls is called here. */
    static void pull(SwipeRefreshLayout view) throws Exception {
        // Presses at y = 20, then moves in 40 px steps to y = 1200 and releases. The drag runs far
        // past the distance at which the layout starts refreshing.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 20, 0));
        for (int y = 40; y <= 1200; y += 40) view.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 50, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 1300, MotionEvent.ACTION_UP, 50, 1200, 0));
        assertTrue(view.isRefreshing());
        // mListener is a private field of SwipeRefreshLayout, so it is read by reflection. If the
        // library renames it, this throws NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(view)).onRefresh();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
