/*
 * Runs the sleep timer, power nap and night clock end to end. Each test sets a preset through the
 * easy, chooser and settings screens, checks what saved() reads back, then starts the main screen
 * through AppHost and advances it in seconds to check light, sound, guide text and screen mode.
 * Locked screens are opened once, unlocked with takeTrial and reopened. Results between activities
 * are handed over by hand with receiveResult, since the test runtime does not route them.
 * FullscreenActivity keeps its mode in static fields, so each test starts from the night clock
 * with the soft light off.
 */
package com.gallatra.gentlewakeup;

import static com.gallatra.gentlewakeup.WeatherJobsTest.saved;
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

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(instrumentedPackages = {"com.gallatra.gentlewakeup", "app"})
public class SleepJobsTest {

    @org.junit.Before
    public void nightClock() {
        // Static state survives between tests in the same process, so it is reset before each one.
        FullscreenActivity.screenMode = FullscreenActivity.ScreenMode.NIGHT_CLOCK;
        FullscreenActivity.softLightOn = false;
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // Fails early when a tap led to a different screen from the one the test expects to build.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Opens the chooser from the easy screen, taps a preset and hands its result back. */
    static void choose(BaseSettingsActivity easy, Class<? extends Activity> chooser, String preset) {
        Intent intent = AppSettingsActivityTest.tap(easy, "change");
        BaseSettingsActivity screen = (BaseSettingsActivity) open(chooser, intent);
        AppSettingsActivityTest.tap(screen, preset);
        assertTrue(screen.isFinishing());
        // Delivers the chooser's result to the easy screen as if the chooser had returned, so the
        // easy screen saves the preset.
        shadowOf(easy).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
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
        // 600 + 1201 = 1801 seconds, one past the 1800 of 30 minutes, so the timer has ended, the
        // sound has stopped and the screen is back to the night clock.
        host.run(1201);
        assertEquals(FullscreenActivity.ScreenMode.NIGHT_CLOCK, FullscreenActivity.screenMode);
        assertFalse(host.activity.soundPlaying);
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void powerNapEndsWithItsWakeUpAlarm() {
        AppSettingsActivity hub = AppSettingsActivityTest.openHub();
        BaseSettingsActivity easy = open(com.gallatra.gentlewakeup.SettingsStuff.PowerNapEasyActivity.class, AppSettingsActivityTest.tap(hub, "powerNapSettings"));
        choose(easy, com.gallatra.gentlewakeup.SettingsStuff.PowerNapChooseActivity.class, "power_nap_ocean");
        assertEquals("power_nap_ocean", saved().powerNapSound.icon);
        Intent intent = AppSettingsActivityTest.tap(easy, "settings");
        BaseSettingsActivity settings = open(com.gallatra.gentlewakeup.SettingsStuff.PowerNapSettingsActivity.class, intent);
        // The wake-up row leads to the alarm screen that has no time, matched by class name suffix
        // only.
        assertTrue(AppSettingsActivityTest.tap(settings, "powerNapWakeupSettings").getComponent().getClassName().endsWith(".AlarmNoTimeEasyActivity"));
        AppSettingsActivityTest.tap(settings, "powerNapDuration");
        // The duration row is locked; after the trial, the screen is reopened to get an editable
        // row.
        AppSettingsActivityTest.takeTrial(settings);
        settings = open(com.gallatra.gentlewakeup.SettingsStuff.PowerNapSettingsActivity.class, intent);
        android.preference.Preference duration = settings.fragment.findPreference("powerNapDuration");
        // The list value arrives as a string and is stored as 20 minutes.
        duration.getOnPreferenceChangeListener().onPreferenceChange(duration, "20");
        assertEquals(20, saved().powerNapSound.durationMinutes);

        AppHost host = AppHost.start("startPowerNap");
        host.run(300);
        assertEquals(FullscreenActivity.ScreenMode.POWER_NAP, FullscreenActivity.screenMode);
        assertEquals(0.15f, host.activity.sunAlpha, 0.01f);
        assertTrue(host.activity.soundPlaying);
        // 300 + 901 = 1201 seconds passes the 20 minutes (1200 s), so the nap hands over to the
        // wake-up mode with its power nap alarm.
        host.run(901);
        assertEquals(FullscreenActivity.ScreenMode.WAKEUP, FullscreenActivity.screenMode);
        assertTrue(host.activity.alarmState.powerNapAlarm);
    }

    @Test
    public void sleepTimerPresetsSetWhatTheyName() {
        AppSettingsActivity hub = AppSettingsActivityTest.openHub();
        BaseSettingsActivity easy = open(com.gallatra.gentlewakeup.SettingsStuff.SleepTimerEasyActivity.class, AppSettingsActivityTest.tap(hub, "sleepTimerSettings"));
        Intent intent = AppSettingsActivityTest.tap(easy, "change");
        // Each pair holds a preset key and the expected summary of sound, light, quick start and
        // what follows the timer, compared as one string so a failure shows every field.
        String[][] presets = {{"sleep_timer_sunset_only", "sound false light true quick false displayOff"},
                {"sleep_timer_ocean_only", "sound true light false quick false displayOff"},
                {"sleep_timer_sleep_aid", "sound true light true quick true displayOff"},
                {"sleep_timer_night_clock", "sound true light true quick false nightMode"}};
        for (String[] preset : presets) {
            // Each preset gets a copy of the first chooser intent, so every screen starts from the
            // same extras.
            BaseSettingsActivity screen = open(com.gallatra.gentlewakeup.SettingsStuff.SleepTimerChooseActivity.class, new Intent(intent));
            AppSettingsActivityTest.tap(screen, preset[0]);
            // Read from the result intent rather than from saved(), since this test never hands
            // the result back.
            AppSettings chosen = (AppSettings) shadowOf(screen).getResultIntent().getSerializableExtra("appSettings");
            assertEquals(preset[0], chosen.sleepTimerSound.icon);
            assertEquals(preset[0], preset[1], "sound " + chosen.sleepTimerSound.soundActive + " light " + chosen.sleepTimerSound.lightActive
                    + " quick " + chosen.sleepTimerSound.quickAutostart + " " + chosen.sleepTimerWhenFinished);
        }
    }

    @Test
    public void fallScreensReturnTheirSettingsToTheTimer() throws Exception {
        AppSettingsActivity hub = AppSettingsActivityTest.openHub();
        BaseSettingsActivity easy = open(com.gallatra.gentlewakeup.SettingsStuff.SleepTimerEasyActivity.class, AppSettingsActivityTest.tap(hub, "sleepTimerSettings"));
        BaseSettingsActivity settings = open(com.gallatra.gentlewakeup.SettingsStuff.SleepTimerSettingsActivity.class, AppSettingsActivityTest.tap(easy, "settings"));
        // Each row holds the sub-screen's key on the settings screen, the row to edit there and
        // the new value.
        Object[][] edits = {{"sleepTimerLightSettings", "fallLightStartAlpha", 0.5f}, {"sleepTimerQuickSettings", "fallQuickAutostart", true},
                {"sleepTimerSoundSettings", "fallSoundActive", false}, {"sleepTimerMeditationSettings", "fallMeditationFinalVolume", 0.3f}};
        for (Object[] edit : edits) {
            Intent intent = AppSettingsActivityTest.tap(settings, (String) edit[0]);
            BaseSettingsActivity fall = (BaseSettingsActivity) WeatherJobsTest.next(intent);
            android.preference.Preference pref = fall.fragment.findPreference((String) edit[1]);
            pref.getOnPreferenceChangeListener().onPreferenceChange(pref, edit[2]);
            // Back finishes the sub-screen with its edited settings as the result, which is then
            // handed to the settings screen so all four edits reach the saved sleep timer
            // settings.
            fall.onBackPressed();
            shadowOf(settings).receiveResult(intent, shadowOf(fall).getResultCode(), shadowOf(fall).getResultIntent());
        }
        breath.BreathSettings sound = saved().sleepTimerSound;
        assertEquals(0.5f, sound.lightStartAlpha, 0.001f);
        assertFalse(sound.soundActive);
        assertEquals(0.3f, sound.meditationFinalVolume, 0.001f);
        assertTrue(sound.quickAutostart);
    }

    @Test
    public void quickSetupMeasuresBreathsAndTheRunUsesThem() {
        AppSettingsActivity hub = AppSettingsActivityTest.openHub();
        BaseSettingsActivity easy = open(com.gallatra.gentlewakeup.SettingsStuff.SleepTimerEasyActivity.class, AppSettingsActivityTest.tap(hub, "sleepTimerSettings"));
        choose(easy, com.gallatra.gentlewakeup.SettingsStuff.SleepTimerChooseActivity.class, "sleep_timer_sleep_aid");

        AppHost host = AppHost.start("startSleepTimer");
        // The quick sleep aid preset first opens the breath setup, so the mode stays night clock
        // until the setup's result returns.
        assertEquals(FullscreenActivity.ScreenMode.NIGHT_CLOCK, FullscreenActivity.screenMode);
        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        // The setup is opened for the sleep timer, not a power nap; the default of true makes a
        // missing extra fail.
        assertFalse(intent.getBooleanExtra("isPowerNap", true));
        QuickSleepSetup setup = open(QuickSleepSetup.class, intent);
        android.view.ViewGroup frame = setup.findViewById(R.id.timeOfDayMainFrame);
        // The second child of the frame is the breath tap target; each click marks one breath.
        android.view.View breath = frame.getChildAt(1);
        // Four clicks 4.9 seconds apart; the displayed rate starts with 12, consistent with 60 /
        // 4.9 ≈ 12.2 breaths a minute.
        for (int i = 0; i < 4; i++) {
            breath.performClick();
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(4900));
        }
        assertTrue(setup.measuredBreaths.getText().toString().startsWith("12 "));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(30));
        breath.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        breath.performClick();
        assertTrue(setup.measuredBreaths.getText().toString().startsWith("40 "));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(30));
        breath.performClick();
        // 7.4 seconds between the last two clicks fits 60 / 7.4 ≈ 8.1, and the displayed 8 is the
        // rate the run later uses.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(7400));
        breath.performClick();
        assertTrue(setup.measuredBreaths.getText().toString().startsWith("8 "));
        assertEquals(4, setup.appSettings.sleepTimerSound.quickStartMinutes);

        ((android.view.ViewGroup) frame.getChildAt(4)).getChildAt(0).performClick();
        // The click on the first child of the fifth frame child ends the setup, and its result is
        // handed back to the main screen here.
        shadowOf(host.activity).receiveResult(intent, shadowOf(setup).getResultCode(), shadowOf(setup).getResultIntent());
        assertEquals(FullscreenActivity.ScreenMode.SLEEP_TIMER, FullscreenActivity.screenMode);
        assertEquals(8, host.activity.appSettings.sleepTimerSound.quickStartBreaths);
        // the breathing starts at the measured rate after its 4 minutes, the light rising and falling with each breath
        host.run(240);
        java.util.Set<Long> breaths = new java.util.HashSet<>();
        float darkest = 1, brightest = 0;
        // Samples one minute, second by second, collecting distinct breath start times and the
        // range of the light's alpha.
        for (int i = 0; i < 60; i++) {
            host.run(1);
            breaths.add(host.activity.breathStartMillis);
            darkest = Math.min(darkest, host.activity.sunAlpha);
            brightest = Math.max(brightest, host.activity.sunAlpha);
        }
        // Eight distinct starts in a minute, give or take one, match the 8 measured breaths, and a
        // light range above 0.1 shows the light rises and falls.
        assertEquals(8, breaths.size(), 1);
        assertTrue(darkest + " " + brightest, brightest - darkest > 0.1f);
        assertEquals("breathin", host.activity.sleepGuide);
        assertEquals(0.4f, host.activity.sunBrightness, 0.01f);
    }

    @Test
    public void meditationPlaysItsSoundsAndTheRunShowsItsText() {
        AppSettingsActivity hub = AppSettingsActivityTest.openHub();
        BaseSettingsActivity easy = open(com.gallatra.gentlewakeup.SettingsStuff.SleepTimerEasyActivity.class, AppSettingsActivityTest.tap(hub, "sleepTimerSettings"));
        BaseSettingsActivity chooser = open(com.gallatra.gentlewakeup.SettingsStuff.SleepTimerChooseActivity.class, AppSettingsActivityTest.tap(easy, "change"));
        // Meditation is locked: the first tap leads to the trial, after which choose() can pick
        // it.
        AppSettingsActivityTest.tap(chooser, "sleep_timer_meditation");
        AppSettingsActivityTest.takeTrial(chooser);
        choose(easy, com.gallatra.gentlewakeup.SettingsStuff.SleepTimerChooseActivity.class, "sleep_timer_meditation");
        BaseSettingsActivity settings = open(com.gallatra.gentlewakeup.SettingsStuff.SleepTimerSettingsActivity.class, AppSettingsActivityTest.tap(easy, "settings"));
        android.preference.Preference text = settings.fragment.findPreference("fallText");
        text.getOnPreferenceChangeListener().onPreferenceChange(text, "Sleep well, Ada");
        // Handle on the media players, checked later for one that is playing.
        java.util.List<org.robolectric.shadows.ShadowMediaPlayer> players = AlarmEditJobsTest.players();

        AppHost host = AppHost.start("startSleepTimer");
        host.run(20);
        // Twenty seconds in, the text set on the settings screen is on screen; texts() doubles as
        // the failure message.
        assertTrue(host.texts(), host.texts().contains("Sleep well, Ada"));
        assertEquals("the timer's own sound before minute 10", null, host.activity.sleepGuide);
        host.run(620);
        // 20 + 620 = 640 seconds, past minute 10, so the meditation guide has begun.
        assertEquals("relax", host.activity.sleepGuide);
        // from 0.4 at minute 10 to 0.35 at minute 25 (the timer's own sound would be at 0.29)
        assertEquals(0.4f, host.activity.sunBrightness, 0.005f);
        assertTrue(AlarmEditJobsTest.playing(players) != null);
        host.run(500);
        // 1140 seconds, 19 minutes in, the guide has moved on to sleep.
        assertEquals("sleep", host.activity.sleepGuide);
    }

    // PlaceNames serves the place lookup, so a place stored with WeatherJobsTest.place can be
    // confirmed in the city dialog.
    @Test
    @org.robolectric.annotation.Config(shadows = WeatherJobsTest.PlaceNames.class)
    public void nightClockRunsWithTheChosenPresetAndAlpha() {
        AppSettingsActivity hub = AppSettingsActivityTest.openHub();
        BaseSettingsActivity easy = open(com.gallatra.gentlewakeup.SettingsStuff.NightModeEasyActivity.class, AppSettingsActivityTest.tap(hub, "nightModeSettings"));
        choose(easy, com.gallatra.gentlewakeup.SettingsStuff.NightModeChooseActivity.class, "night_clock_only");
        // The clock-only preset turns the night mode sound off.
        assertFalse(saved().displaySettings.nightModeSoundActive);

        Intent intent = AppSettingsActivityTest.tap(easy, "settings");
        BaseSettingsActivity settings = open(com.gallatra.gentlewakeup.SettingsStuff.NightModeSettingsActivity.class, intent);
        AppSettingsActivityTest.tap(settings, "infoAlphaNightMode");
        AppSettingsActivityTest.takeTrial(settings);
        settings = open(com.gallatra.gentlewakeup.SettingsStuff.NightModeSettingsActivity.class, intent);
        android.preference.Preference alpha = settings.fragment.findPreference("infoAlphaNightMode");
        alpha.getOnPreferenceChangeListener().onPreferenceChange(alpha, 0.4f);
        // Changing the alpha saves at once and leaves the preset's sound choice as it was.
        assertEquals(0.4f, saved().displaySettings.infoAlphaNightMode, 0.001f);
        assertFalse(saved().displaySettings.nightModeSoundActive);
        android.preference.Preference zoom = settings.fragment.findPreference("nightModeZoom");
        zoom.getOnPreferenceChangeListener().onPreferenceChange(zoom, 0.7f);
        android.preference.Preference info = settings.fragment.findPreference("clockInfo");
        info.getOnPreferenceChangeListener().onPreferenceChange(info, new java.util.HashSet<>(java.util.Arrays.asList("showTime", "showSeconds")));
        android.preference.Preference wrap = settings.fragment.findPreference("nightModeWrapText");
        wrap.getOnPreferenceChangeListener().onPreferenceChange(wrap, true);

        AppHost host = AppHost.start("startNightClock");
        host.run(60);
        assertEquals(FullscreenActivity.ScreenMode.NIGHT_CLOCK, FullscreenActivity.screenMode);
        // The info layer shows the 0.4 alpha, and the clock text is scaled by the 0.7 zoom.
        assertEquals(0.4f, host.activity.findViewById(R.id.infoLayer).getAlpha(), 0.02f);
        assertEquals(0.7f, host.activity.findViewById(R.id.clockText).getScaleX(), 0.001f);
        android.widget.TextView clock = host.activity.findViewById(R.id.clockText), advice = host.activity.findViewById(R.id.infoText);
        // With showSeconds chosen, the clock reads H:MM:SS, with anything after it allowed.
        assertTrue(clock.getText().toString(), clock.getText().toString().matches("\\d{1,2}:\\d{2}:\\d{2}.*"));
        assertEquals("not charging: its own clock information is the charging advice alone", host.activity.getString(R.string.charging_advice), advice.getText().toString());
        assertTrue("wrapped", advice.getMaxLines() > 1);

        // the exterior window turned on with no place stored: cancelling the city dialog leaves it off, a place confirmed
        // there (where it is midday now) turns it on and the night clock then follows the sun
        AppSettingsActivityTest.tap(settings, "exterior_window");
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(saved().displaySettings.sundialAdjust);
        assertFalse(((android.preference.SwitchPreference) settings.fragment.findPreference("exterior_window")).isChecked());
        // Hours since the epoch, taken modulo 24, give the current UTC hour as a fraction.
        double utcHour = (System.currentTimeMillis() / 3600000.0) % 24;
        // Longitude where it is solar noon now: 15 degrees per hour away from UTC noon, wrapped
        // into -180..180, with the added 540 keeping the value positive before the modulo. At UTC
        // hour 12 this gives (0 + 540) % 360 - 180 = 0; at hour 0 it gives (180 + 540) % 360 - 180
        // = -180.
        WeatherJobsTest.place("Noon", 0, ((12 - utcHour) * 15 + 540) % 360 - 180);
        AppSettingsActivityTest.tap(settings, "exterior_window");
        // Confirms Noon in the city dialog, which turns the exterior window on.
        PlaylistJobsTest.enter("Noon");
        assertTrue(saved().displaySettings.sundialAdjust);
        // Reopened so the switch is read from the saved settings.
        settings = open(com.gallatra.gentlewakeup.SettingsStuff.NightModeSettingsActivity.class, intent);
        assertTrue(((android.preference.SwitchPreference) settings.fragment.findPreference("exterior_window")).isChecked());
        host = AppHost.start("startNightClock");
        host.run(60);
        assertEquals(FullscreenActivity.NightClockPhase.MOON, host.activity.nightClockPhase);
        assertEquals("by day the general off level", saved().reminderSettings.offAlpha, host.activity.findViewById(R.id.infoLayer).getAlpha(), 0.02f);

        // Switching to the ocean-only preset turns the night mode light off, which blanks both the
        // info layer and the sun.
        choose(easy, com.gallatra.gentlewakeup.SettingsStuff.NightModeChooseActivity.class, "night_clock_ocean_only");
        assertFalse(saved().displaySettings.nightModeLightActive);
        host = AppHost.start("startNightClock");
        host.run(60);
        assertEquals("the light off shows nothing", 0f, host.activity.findViewById(R.id.infoLayer).getAlpha(), 0.01f);
        assertEquals(0f, host.activity.findViewById(R.id.sunView).getAlpha(), 0.01f);
    }
}
