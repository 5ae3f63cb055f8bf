package com.gallatra.gentlewakeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Instant;

import app.settings.AppSettings;
import app.settings2.SettingsUtils;

/**
 * The start command (README): -DstartFrom=<value> -Dseconds=<n> -Dpng=<file>. It also checks that the main
 * screen shows the clock and the next alarm saved in the settings, that the app's clock moves with the run's
 * seconds (from today's time), and that the start records the app's version as a new install's.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = {"com.gallatra.gentlewakeup", "app"})
public class AppStartTest {

    @Test
    public void startShowsClockAndSavedNextAlarm() throws Exception {
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        MainScreenJobsTest.saveAlarm(null);

        AppHost host = AppHost.start(System.getProperty("startFrom"));
        long started = ShadowSystem.currentTimeMillis();
        int seconds = Integer.getInteger("seconds", 3);
        host.run(seconds);
        String texts = host.texts();
        System.out.println(texts);
        host.savePng(new File(System.getProperty("png", "target/screen.png")));

        assertTrue(texts, texts.matches("(?s)\\d{1,2}:\\d{2}.*"));
        if (System.getProperty("startFrom") == null) assertTrue(texts, texts.contains("6:30") || texts.contains("06:30"));
        SimpleDateFormat tick = host.activity.debugDateFormat2;
        long moved = Math.floorMod(tick.parse(host.activity.lastFrom).getTime() - tick.parse(tick.format(started)).getTime(), 86400000L);
        // Drawing a frame takes the looper a few milliseconds on.
        assertTrue("the app's last tick saw the run's seconds: " + moved, moved >= seconds * 1000L && moved < seconds * 1100L + 500);
        SharedPreferences prefs = SettingsUtils.getAppPreferences(RuntimeEnvironment.getApplication());
        assertEquals(SettingsUtils.getVersionCode(host.activity), SettingsUtils.getInitialVersion(prefs));
        AppSettings settings = host.activity.appSettings;
        assertFalse(settings.isFeatureUnlocked(settings.weatherFeature.id, prefs) || settings.isFeatureUnlocked(settings.softLightFeature.id, prefs));
    }
}
