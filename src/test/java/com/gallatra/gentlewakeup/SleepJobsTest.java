package com.gallatra.gentlewakeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.gallatra.gentlewakeup.SettingsStuff.AppSettingsActivity;
import com.gallatra.gentlewakeup.SettingsStuff.AppSettingsActivityTest;
import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.settings.AppSettings;
import app.settings2.SettingsUtils;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(instrumentedPackages = {"com.gallatra.gentlewakeup", "app"})
public class SleepJobsTest {

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Opens the chooser from the easy screen, taps a preset and hands its result back. */
    static void choose(BaseSettingsActivity easy, Class<? extends Activity> chooser, String preset) {
        Intent intent = AppSettingsActivityTest.tap(easy, "change");
        BaseSettingsActivity screen = (BaseSettingsActivity) open(chooser, intent);
        AppSettingsActivityTest.tap(screen, preset);
        assertTrue(screen.isFinishing());
        shadowOf(easy).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    static AppSettings saved() {
        AppSettings settings = new AppSettings(org.robolectric.RuntimeEnvironment.getApplication());
        settings.load(SettingsUtils.getAppPreferences(org.robolectric.RuntimeEnvironment.getApplication()));
        return settings;
    }

    @Test
    public void sleepTimerFadesLightAndSoundAndEndsAsSet() {
        AppSettingsActivity hub = AppSettingsActivityTest.openHub();
        BaseSettingsActivity easy = open(com.gallatra.gentlewakeup.SettingsStuff.SleepTimerEasyActivity.class, AppSettingsActivityTest.tap(hub, "sleepTimerSettings"));
        choose(easy, com.gallatra.gentlewakeup.SettingsStuff.SleepTimerChooseActivity.class, "sleep_timer_nature");
        assertEquals("sleep_timer_nature", saved().sleepTimerSound.icon);

        AppHost host = AppHost.start("startSleepTimer");
        assertEquals(FullscreenActivity.ScreenMode.SLEEP_TIMER, FullscreenActivity.screenMode);
        host.run(600);
        // 30 minutes, light and sound fade until 10 minutes before the end: half way at minute 10
        assertEquals(0.15f, host.activity.sunAlpha, 0.01f);
        assertEquals(0.3f, host.activity.sunBrightness, 0.01f);
        assertTrue(host.activity.soundPlaying);
        host.run(1201);
        assertEquals(FullscreenActivity.ScreenMode.NIGHT_CLOCK, FullscreenActivity.screenMode);
        assertFalse(host.activity.soundPlaying);
        assertTrue(host.activity.isFinishing());
    }
}
