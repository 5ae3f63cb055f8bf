/*
 * Robolectric tests of two settings paths as the main screen later shows them. One path is the
 * soft lamp level together with the swipe gesture that changes it. The other is a theme chosen on
 * the background screen, which turns up in the settings that the main screen passes to the screen
 * it starts. Each test starts from a night-clock mode with the soft light off.
 */
package com.gallatra.gentlewakeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.gallatra.gentlewakeup.SettingsStuff.AppSettingsActivity;
import com.gallatra.gentlewakeup.SettingsStuff.AppSettingsActivityTest;
import com.gallatra.gentlewakeup.SettingsStuff.BackgroundChooseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.settings.AppSettings;
import app.settings2.SettingsUtils;

/** What the settings screens set, as the main screen then shows it. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(instrumentedPackages = {"com.gallatra.gentlewakeup", "app"})
public class SettingsJobsTest {

    @org.junit.Before
    public void nightClock() {
        // These static fields are read by the main screen, so they are set to known values before
        // each test.
        FullscreenActivity.screenMode = FullscreenActivity.ScreenMode.NIGHT_CLOCK;
        FullscreenActivity.softLightOn = false;
    }

    @Test
    public void softLampShowsTheLampLevelAndSwipesChangeIt() {
        // commit writes the lamp level and the swipe switch before the main screen starts and
        // reads them.
        SettingsUtils.getAppPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit().putFloat("lightAlpha", 0.6f)
                .putBoolean("lightSwipe", true).commit();
        AppHost host = AppHost.start("startSoftLight");
        // The host is run for 20 steps so that the soft light is up before the level is read.
        host.run(20);
        assertTrue(FullscreenActivity.softLightOn);
        android.view.View screen = host.activity.findViewById(R.id.infoLayer);
        // The stored 0.6 appears as the alpha of the info layer, within a tolerance of 0.02.
        assertEquals(0.6f, screen.getAlpha(), 0.02f);
        // a swipe up over a fifth of the screen
        float x = screen.getWidth() / 2f, y = screen.getHeight() * 0.8f;
        screen.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        screen.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_MOVE, x, y - screen.getHeight() / 5f, 0));
        host.run(2);
        // An upward move of a fifth of the screen height raised the alpha by 0.2, from 0.6 to 0.8.
        assertEquals(0.8f, screen.getAlpha(), 0.02f);
    }

    @Test
    public void chosenThemeReachesTheMainScreensWakeUpShow() {
        AppSettingsActivity hub = AppSettingsActivityTest.openHub();
        BackgroundChooseActivity themes = Robolectric.buildActivity(BackgroundChooseActivity.class,
                AppSettingsActivityTest.tap(hub, "backgroundSettings")).setup().get();
        AppSettingsActivityTest.tap(themes, "theme_ocean");
        // A tap on theme_ocean only starts an activity for a result with request code 901, the
        // same code that takeTrial in AppSettingsActivityTest expects from a locked row.
        assertEquals(901, shadowOf(themes).getNextStartedActivityForResult().requestCode);
        AppSettingsActivityTest.tap(themes, "theme_blue");
        // Choosing theme_blue opens a confirmation dialog, and only its positive button makes the
        // screen finish with a result.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(themes.isFinishing());
        Intent result = shadowOf(themes).getResultIntent();
        // The result carries the whole AppSettings object, with the chosen key in its reminder
        // settings.
        assertEquals("theme_blue", ((AppSettings) result.getSerializableExtra("appSettings")).reminderSettings.themeKey);

        // Nothing hands that result to the main screen, so it must read the theme from what the
        // theme screen stored.
        AppHost host = AppHost.start("startWeather");
        Intent show = shadowOf(host.activity).getNextStartedActivity();
        AppSettings shown = (AppSettings) show.getSerializableExtra("appSettings");
        assertEquals("theme_blue", shown.reminderSettings.themeKey);
        // The colour is an ARGB integer with a fully opaque alpha byte that comes along with the
        // chosen theme.
        assertEquals(0xff0067b2, shown.reminderSettings.textColor);
    }
}
