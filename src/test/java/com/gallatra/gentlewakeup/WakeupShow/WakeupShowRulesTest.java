/*
 * Checks how WakeupShow builds and advances its pages from a WakeupPageState. show writes that
 * state and the stored AppSettings into the launch intent, and then starts the activity with
 * window focus. The tests then move the main looper's clock forward to check when pages switch and
 * when the show finishes. They also check that the good-morning page is dropped after the first
 * pass.
 */
package com.gallatra.gentlewakeup.WakeupShow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import com.gallatra.gentlewakeup.R;

import app.settings.AppSettings;
import app.settings2.SettingsUtils;
import app.wakeup.pages.WakeupPageState;

@RunWith(RobolectricTestRunner.class)
public class WakeupShowRulesTest {

    /**
     * Only the good-morning, countdown and auto-slide flags vary between calls. The other
     * positional options stay fixed, so results differ only by these three flags. The settings
     * come from whatever the preferences hold at that moment.
     */
    static WakeupShow show(boolean goodMorning, boolean countdowns, boolean autoSlide) {
        Context context = RuntimeEnvironment.getApplication();
        AppSettings settings = new AppSettings(context);
        settings.load(SettingsUtils.getAppPreferences(context));
        WakeupPageState state = SettingsUtils.createDisplayOptions(autoSlide, false, 0, false, 0, true, false, 0, goodMorning, "Hello", 2,
                countdowns, 3, 1, SettingsUtils.defaultOption, "", settings.introSettings, false, 0, false);
        Intent intent = new Intent(context, WakeupShow.class).putExtra("appSettings", settings);
        state.writeToIntent(intent);
        return Robolectric.buildActivity(WakeupShow.class, intent).setup().windowFocusChanged(true).get();
    }

    /**
     * getItem builds the fragment for that position, so the class name reports the page type
     * without the pager having shown it.
     */
    static String page(ViewPager pager, int i) {
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getClass().getSimpleName();
    }

    /**
     * idleFor moves the looper's clock forward and runs every delayed message that falls due, so
     * slide timers fire without waiting in real time.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void pagesFollowTheStateInOrderAndSlideByTheirDurations() {
        WakeupShow show = show(true, true, true);
        ViewPager pager = show.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("GoodMorningPageFragment", page(pager, 0));
        assertEquals("CountdownPageFragment", page(pager, 1));
        // The duration is stored in seconds, so it is scaled to the milliseconds that idle takes.
        int scroll = show.appSettings.weatherSettings.weatherSlideDuration * 1000;
        // The first page must switch after 1990 ms and no later than 2010 ms, which pins its timer
        // to about 2 seconds.
        idle(1990);
        assertEquals(0, pager.getCurrentItem());
        idle(20);
        assertEquals(1, pager.getCurrentItem());
        // Totals so far: the switch came by 2010 ms, and the show is still open at scroll + 4990
        // ms but finishing by scroll + 5010 ms. That gives the last page about scroll + 3000 ms.
        idle(scroll + 2980);
        assertFalse(show.isFinishing());
        idle(20);
        assertTrue(show.isFinishing());

        // Without good morning and auto slide, only the countdown page remains, the page dots are
        // hidden, and a minute passes without the show ending.
        WakeupShow still = show(false, true, false);
        ViewPager one = still.findViewById(R.id.viewPager);
        assertEquals(1, one.getAdapter().getCount());
        assertEquals(View.GONE, still.findViewById(R.id.dotsLayout).getVisibility());
        idle(60000);
        assertFalse(still.isFinishing());
    }

    @Test
    public void goodMorningIsShownOnTheFirstPassOnly() {
        WakeupShow show = show(true, true, false);
        ViewPager pager = show.findViewById(R.id.viewPager);
        assertEquals("GoodMorningPageFragment", page(pager, 0));
        // Ending a pass makes the adapter rebuild without the good-morning page, so the countdown
        // page moves to index 0.
        show.onSubShowEnd(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("CountdownPageFragment", page(pager, 0));
    }
}
