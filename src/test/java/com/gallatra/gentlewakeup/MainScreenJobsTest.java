/*
 * Drives the app's main screen under Robolectric from start to dismissal. Each test saves and
 * schedules an alarm in the app preferences, or sets prefs and settings, and then starts the
 * activity through AppHost with a "startFrom" value. It then steps it with run(n) and checks
 * views, the static screen mode, the shadow media players, sensors and the AlarmManager queue.
 * Time is faked by moving the stored wake times backwards: wakeTimeAgo does this before a start
 * and later does it on the running alarm state. Every start first closes the previous one, because
 * the screen-mode and light flags are statics shared by all starts. The static helpers are also
 * used by PlaylistJobsTest.
 */
package com.gallatra.gentlewakeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.Consumer;

import app.settings.AppSettings;
import app.settings2.SettingsUtils;
import app.settings2.SundialResult;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.AlarmSettings;
import com.gallatra.gentlewakeup.SettingsStuff.AppSettingsActivityTest;
import com.gallatra.gentlewakeup.SettingsStuff.GeneralSettingsActivity;
import com.gallatra.gentlewakeup.SettingsStuff.GeneralSettingsActivityTest;
import com.gallatra.gentlewakeup.SettingsStuff.Countdown.CountdownListActivity;
import com.gallatra.gentlewakeup.WakeupShow.WakeupShow;
import com.gallatra.gentlewakeup.alarm.AlarmManagement;
import location.StoredLocation;
import state.AlarmState;

/**
 * Issue 13: the main screen and the alarm run, from the app's start. The clock cannot be moved under
 * Robolectric for the app's System.currentTimeMillis(), so "time passing" moves the alarm's times back.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = SettingsUtils.getAppPreferences(app);
    /**
     * Filled through AlarmEditJobsTest.players() and handed to AlarmEditJobsTest.playing to find
     * the sounding player; the tests treat an empty list as no sound having been started yet.
     */
    private List<ShadowMediaPlayer> players;
    /**
     * The latest start; start() and tearDown() close it, so at most one activity's scheduler and
     * sound run at a time.
     */
    private AppHost host;

    @Before
    public void setUp() {
        // Lets the shadow AlarmManager accept exact alarms, so saveAlarm's scheduling leaves an
        // entry that nextAlarm() can peek.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        players = AlarmEditJobsTest.players();
    }

    /** Starts the app as AppHost does, after closing the screen of the previous start. */
    private AppHost start(String startFrom) {
        // Closing first stops the old activity's scheduled tasks and sound and resets the static
        // modes; otherwise an earlier activity could still change FullscreenActivity.screenMode
        // while the new one is checked.
        tearDown();
        // Kept in the field so tearDown closes it after the test.
        return host = AppHost.start(startFrom);
    }

    @After
    public void tearDown() {
        close(host);
    }

    /** Closes the screen of a start (if any) and puts the main screen's modes back. */
    static void close(AppHost host) {
        // Null when the test never started the app, as in a test that only edits settings; then
        // only the statics are reset.
        if (host != null) {
            host.activity.scheduler.shutdownNow();
            host.activity.soundManager.stop();
        }
        // These are static and outlive the activity, so a mode left by one test would otherwise be
        // read as the next test's result.
        FullscreenActivity.screenMode = FullscreenActivity.ScreenMode.NIGHT_CLOCK;
        FullscreenActivity.softLightOn = FullscreenActivity.flashlightOn = false;
    }

    /** Saves the default 6:30 alarm, active and changed by edit, and schedules it as the settings do. */
    public static void saveAlarm(Consumer<AlarmSettings> edit) {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = SettingsUtils.getAppPreferences(app);
        // A fresh AlarmManagement replaces whatever alarms the prefs held, so each call starts
        // from the default alarm at index 0.
        AlarmManagement alarms = new AlarmManagement();
        alarms.setDefaultAlarm(app);
        AlarmSettings alarm = (AlarmSettings) alarms.alarmSettings.get(0);
        alarm.alarmActive = true;
        // A null edit keeps the default alarm as it is, apart from making it active.
        if (edit != null) edit.accept(alarm);
        SharedPreferences.Editor editor = prefs.edit();
        alarms.saveAlarms(editor);
        // commit() rather than apply(), so the alarm is on disk before updateAlarms and any later
        // start read the prefs.
        editor.commit();
        AppSettings appSettings = new AppSettings(app);
        appSettings.load(prefs);
        // Stores wakeUpTime and wakeUpStartTime in the prefs and schedules the AlarmManager entry;
        // wakeTimeAgo and nextAlarm() depend on both.
        SettingsUtils.updateAlarms(app, true, false, alarms, appSettings, new AlarmState(), false, false);
    }

    /** The stored alarm as if its wake time had been the given minutes ago. */
    static void wakeTimeAgo(double minutes) {
        SharedPreferences prefs = SettingsUtils.getAppPreferences(RuntimeEnvironment.getApplication());
        // shift is chosen so that wakeUpTime - shift = now - minutes·60000; e.g. minutes = 1 puts
        // the wake time one minute in the past, and minutes = -20 puts it 20 minutes ahead.
        // wakeUpStartTime moves by the same shift, so the gap between start and wake time is kept.
        long shift = prefs.getLong("wakeUpTime", 0) - System.currentTimeMillis() + (long) (minutes * 60000);
        prefs.edit().putLong("wakeUpTime", prefs.getLong("wakeUpTime", 0) - shift)
                .putLong("wakeUpStartTime", prefs.getLong("wakeUpStartTime", 0) - shift).commit();
    }

    /** The clock moves on by the given minutes for the running alarm. */
    static void later(AppHost host, int minutes) {
        // Works on the live alarmState rather than the prefs, since a running activity does not
        // reread them; both times move together, so later(host, 20) makes a wake time 20 minutes
        // ahead fall at now.
        host.activity.runWithSemaphore(() -> {
            host.activity.alarmState.wakeUpTime -= minutes * 60000L;
            host.activity.alarmState.wakeUpStartTime -= minutes * 60000L;
        });
        // One step lets the activity act on the shifted times before the caller asserts.
        host.run(1);
    }

    private static String text(AppHost host, int id) {
        return ((TextView) host.activity.findViewById(id)).getText().toString();
    }

    private ShadowMediaPlayer playing() {
        return AlarmEditJobsTest.playing(players);
    }

    private ShadowAlarmManager.ScheduledAlarm nextAlarm() {
        // The earliest alarm still queued in the shadow AlarmManager, or null if none is queued.
        return shadowOf((AlarmManager) app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
    }

    @Test
    public void startShowsNextAlarmAndItsStartAndEndsTheStartupChains() {
        saveAlarm(null);
        AppHost host = start(null);
        host.run(2);
        assertTrue(text(host, R.id.clockText).matches("\\d{1,2}:\\d{2}.*"));
        // The info line must show the default 6:30 alarm together with its start offset of 20
        // minutes; (?s) lets the match run across the line breaks of a multi-line info text.
        assertTrue(text(host, R.id.infoText), text(host, R.id.infoText).matches("(?s).*6:30.*\\(-20 min\\).*"));
        AlertDialog video = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("the video offer ends the first start's chain", app.getString(R.string.ask_video_demonstration),
                shadowOf(video).getMessage().toString());
        assertOwnedBy(host.activity, video);
        // Declining the offer and idling the main looper runs the work queued behind the dialog,
        // and that work clears the flag checked next.
        video.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("PrefsApplyCallback ran", prefs.getBoolean("ProVersionGoneFreeFirstCheck", true));

        AppHost again = start(null);
        // The latest dialog is still the first start's, so this start showed none.
        assertEquals("no dialog once asked", video, ShadowAlertDialog.getLatestAlertDialog());
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The shadow only accepts a new interruption filter once policy access is granted.
        shadowOf(notifications).setNotificationPolicyAccessGranted(true);
        notifications.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_NONE);
        again = start(null);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.interruption_filter_none), shadowOf(warning).getMessage().toString());
        assertOwnedBy(again.activity, warning);

        notifications.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);
        int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
        // Makes the app's first start nine days ago and marks this year's birthday prompts as
        // declined, so the rating prompt is the dialog chosen. Setting
        // ProVersionGoneFreeFirstCheck back to true lets the assert below see the chain reach its
        // end again.
        prefs.edit().putInt("firstStart", (int) (System.currentTimeMillis() / 1000) - 9 * 86400)
                .putLong("InitialDate", System.currentTimeMillis() - 9 * DateUtils.DAY_IN_MILLIS)
                .putBoolean("birthdayNeverRate" + year, true).putBoolean("appBirthdayNeverRate" + year, true)
                .putBoolean("ProVersionGoneFreeFirstCheck", true).apply();
        start(null);
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.five_star_rating), shadowOf(rate).getTitle().toString());
        rate.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("the chain goes on once the rating prompt is answered", prefs.getBoolean("ProVersionGoneFreeFirstCheck", true));
    }

    /** A dialog needs its activity's window: an application context fails to show it on a device. */
    private static void assertOwnedBy(Activity activity, AlertDialog dialog) {
        // Walks the ContextWrapper chain down from the dialog's context; it stops at the activity
        // or at the first context that is not a wrapper, and the check fails in the second case.
        Context context = dialog.getContext();
        while (context instanceof ContextWrapper && context != activity) context = ((ContextWrapper) context).getBaseContext();
        assertEquals(activity, context);
    }

    @Test
    public void firedAlarmRaisesLightSoundAndVibration() throws Exception {
        // A camera with a flash unit, so the torch can be switched on and checked later with
        // getTorchMode("0").
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(camera).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", camera);
        // Manual brightness mode at 100, so a lower value read later shows that the alarm itself
        // dimmed the system brightness.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        saveAlarm(alarm -> {
            alarm.vibrationActive = true;
            alarm.soundChangeFinal = true;
            alarm.vibrationStartMinutes = 0;
            alarm.lightRampDurationMinutes = 1;
            alarm.alarmText = "Rise Ada";
            alarm.overTimeText = "Late, Ada";
            alarm.keyboardLight = true;
        });
        ShadowAlarmManager.ScheduledAlarm scheduled = nextAlarm();
        assertNotNull(scheduled.getAlarmClockInfo());
        // The alarm clock entry fires at the start of the wake-up, not at the wake time itself.
        assertEquals(prefs.getLong("wakeUpStartTime", 0), scheduled.triggerAtTime);

        // Wake time 20 minutes ahead, so firing now lands in the early part of the wake-up where
        // only the light acts.
        wakeTimeAgo(-20);
        // Sends the scheduled PendingIntent as the system would; idling runs the receiver, which
        // must hold a wake lock and start FullscreenActivity.
        scheduled.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(FullscreenActivity.class.getName(), started.getComponent().getClassName());
        // The started intent's startFrom extra is used so that the app is started just as the
        // alarm would start it.
        AppHost host = start(started.getStringExtra("startFrom"));
        host.run(2);
        assertEquals(FullscreenActivity.ScreenMode.WAKEUP, FullscreenActivity.screenMode);
        assertEquals(View.VISIBLE, host.activity.findViewById(R.id.dismissSlider).getVisibility());
        assertTrue(host.activity.findViewById(R.id.mainFrame).getAlpha() > 0.05f);
        // No player exists yet: the sound has not reached its start this early.
        assertTrue(players.isEmpty());
        assertTrue(Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) < 100);
        assertTrue(text(host, R.id.infoText).startsWith("Rise Ada"));
        // keyboardLight is expected to turn the hardware button backlight fully on.
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL, host.activity.getWindow().getAttributes().buttonBrightness, 0.001f);

        // Twenty minutes on, the wake time is reached: the over-time text replaces the alarm text,
        // the light is at full alpha, the torch is on, sound plays, and vibration starts, since it
        // was set to begin at minute 0.
        later(host, 20);
        host.run(5);
        assertTrue("after the wake time", text(host, R.id.infoText).startsWith("Late, Ada"));
        assertEquals(1f, host.activity.findViewById(R.id.mainFrame).getAlpha(), 0.01f);
        assertTrue(shadowOf(app.getSystemService(CameraManager.class)).getTorchMode("0"));
        assertNotNull(playing());
        assertEquals(50, shadowOf(app.getSystemService(android.os.Vibrator.class)).getMilliseconds());
        ShadowMediaPlayer first = playing();
        later(host, 2);
        host.run(15);
        // The volume ramps linearly over five minutes, so two minutes in gives 2 / 5 = 0.4 on the
        // first player.
        assertEquals("2 of the 5 ramp minutes", 0.4f, first.getLeftVolume(), 0.05f);
        later(host, 3);
        // Three more minutes end the ramp; the loop steps up to 60 times until a different player
        // is playing, because the change to the final sound is not tied to one exact step.
        for (int i = 0; i < 60 && playing() == first; i++) host.run(1);
        assertTrue("the final channel takes over", playing() != null && playing() != first);
    }

    /**
     * Touch events across the slider at half its height, with x = width × fraction and 50 ms
     * between events. The first is DOWN, the last is UP and any between are MOVE. With two
     * fractions there is no MOVE at all, and a single fraction sends only a DOWN.
     */
    private void drag(SeekBar slider, float... fractions) {
        long t = SystemClock.uptimeMillis();
        float y = slider.getHeight() / 2f;
        for (int i = 0; i < fractions.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == fractions.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            slider.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, action, slider.getWidth() * fractions[i], y, 0));
        }
    }

    /**
     * Saves an alarm whose wake time was one minute ago and starts the app as the alarm manager
     * would, so the alarm is already ringing.
     */
    private AppHost ringing(Consumer<AlarmSettings> edit) {
        saveAlarm(edit);
        wakeTimeAgo(1);
        AppHost host = start("AlarmManStart");
        host.run(2);
        assertEquals(FullscreenActivity.ScreenMode.WAKEUP, FullscreenActivity.screenMode);
        return host;
    }

    @Test
    public void sliderEndsTheAlarmAndTouchSnoozesUntilANewWakeup() throws Exception {
        SensorManager sensors = app.getSystemService(SensorManager.class);
        // Shaking can only snooze if the sensor manager has an accelerometer for the app to listen
        // to.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        AppHost host = ringing(alarm -> {
            // A zero-minute snooze ends at the next step, so each way of snoozing below is
            // followed at once by a new wake-up.
            alarm.snoozeLengthMinutes = 0;
            alarm.lightOnAfterWakeup = true;
        });
        // The four ways tried are a tap on the info layer, a screen-off broadcast, a strong
        // accelerometer reading and the volume-down key; each must raise snoozeCount by exactly
        // one.
        Runnable[] snoozeBy = {() -> host.activity.findViewById(R.id.infoLayer).performClick(),
                () -> app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF)),
                () -> shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{30, 9, 0}).build()),
                () -> host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN))};
        for (int i = 0; i < snoozeBy.length; i++) {
            snoozeBy[i].run();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("snoozed by way " + i, i + 1, host.activity.snoozeCount);
            // The app reads the real clock, so a short sleep lets time pass the end of the
            // zero-minute snooze before the next step.
            Thread.sleep(2);
            host.run(1);
            assertEquals("the snooze ends in a new wake-up", FullscreenActivity.ScreenMode.WAKEUP, FullscreenActivity.screenMode);
        }

        SeekBar slider = host.activity.findViewById(R.id.dismissSlider);
        // The press starts near the end of the slider, so reaching the end from there must not
        // dismiss the alarm.
        drag(slider, 0.95f, 0.98f);
        assertEquals("a tap onto the end does not count", FullscreenActivity.ScreenMode.WAKEUP, FullscreenActivity.screenMode);
        long scheduledBefore = nextAlarm().triggerAtTime;
        // A drag from the start to the end dismisses; the alarm that gets scheduled next must lie
        // in the future and must not be earlier than the one queued before.
        drag(slider, 0.05f, 0.3f, 0.6f, 0.95f);
        host.run(1);
        assertEquals(FullscreenActivity.ScreenMode.NIGHT_CLOCK, FullscreenActivity.screenMode);
        assertNull(playing());
        assertEquals(WakeupShow.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue("next alarm scheduled", nextAlarm().triggerAtTime > System.currentTimeMillis());
        assertTrue(nextAlarm().triggerAtTime >= scheduledBefore);
        // lightOnAfterWakeup keeps the light at the end, and it is reported as the soft light.
        assertTrue("the light stays on as the lamp", FullscreenActivity.softLightOn);
        assertTrue(host.activity.findViewById(R.id.mainFrame).getAlpha() > 0.05f);
    }

    @Test
    public void snoozeLimitsMaximumWakeupTimeAndLowBattery() throws Exception {
        AppHost host = ringing(alarm -> {
            alarm.snoozePossibleTimes = 1;
            alarm.snoozeLengthMinutes = 0;
        });
        View screen = host.activity.findViewById(R.id.infoLayer);
        // The first tap snoozes; after the zero-minute snooze has run out, the second tap must be
        // refused because only one snooze is allowed.
        screen.performClick();
        Thread.sleep(2);
        host.run(1);
        screen.performClick();
        assertEquals("snoozePossibleTimes", 1, host.activity.snoozeCount);
        assertEquals(FullscreenActivity.ScreenMode.WAKEUP, FullscreenActivity.screenMode);
        // 120 minutes on, the alarm stops by itself and the night clock returns.
        later(host, 120);
        assertEquals("maxWakeUpMinutes ends it", FullscreenActivity.ScreenMode.NIGHT_CLOCK, FullscreenActivity.screenMode);

        host = ringing(alarm -> alarm.snoozePossibleMinutes = 15);
        // Sixteen minutes after the wake time, a tap no longer snoozes and the alarm keeps
        // ringing.
        later(host, 15);
        host.activity.findViewById(R.id.infoLayer).performClick();
        assertEquals("no snooze after snoozePossibleMinutes", FullscreenActivity.ScreenMode.WAKEUP, FullscreenActivity.screenMode);

        // A sticky battery broadcast at 10 % while charging on AC; with the wake time 15 minutes
        // ahead, no sound should play yet.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 10)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        saveAlarm(null);
        wakeTimeAgo(-15);
        host = start("AlarmManStart");
        host.run(2);
        assertNull("charging: no sound before its start", playing());
        // At 5 % and unplugged, the battery is low enough that the alarm sounds at once instead of
        // waiting for its sound start.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 5)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        host.run(2);
        assertNotNull("low battery rings at once", playing());
    }

    /** By day the night clock shows at the general "off" level, at dusk between it and the moon's, at night at its own. */
    @Test
    public void nightClockFollowsTheSunAtTheStoredLocation() {
        // The current UTC hour as a fraction, taken from the milliseconds since the epoch; e.g.
        // 6.5 means half past six UTC.
        double utcHour = (System.currentTimeMillis() / 3600000.0) % 24;
        int today = java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_YEAR);
        // The hour half way between the two sun times computeSunTime gives for today, one for the
        // sunrise altitude and one for the civil twilight angle; the Twilight phase uses it as its
        // solar hour.
        double dusk = (SettingsUtils.computeSunTime(today, 0, 0, false, SettingsUtils.sunriseAltitude)
                + SettingsUtils.computeSunTime(today, 0, 0, false, SettingsUtils.civilTwilightAngle)) / 2;
        // The expected levels: 0.6 by day, 0.3 + 0.3 × sunOffsetFactor at twilight, which lies
        // between the two set values, and 0.25 at night.
        prefs.edit().putFloat("offAlpha", 0.6f).putFloat("infoAlphaNightModeMoon", 0.3f).commit();
        for (SundialResult.SundialPhase phase : SundialResult.SundialPhase.values()) {
            StoredLocation window = new StoredLocation("test");
            // the place whose solar time is now midday, half way between sunset and dusk, or midnight
            double solarHour = phase == SundialResult.SundialPhase.Day ? 12 : phase == SundialResult.SundialPhase.Twilight ? dusk : 0;
            // Solar time is UTC plus longitude / 15, so longitude = (solar − UTC) × 15. Adding 540
            // keeps the value positive for Java's %, since the smallest raw value is −360, and the
            // −180 brings it back into [−180, 180). e.g. solar 0, UTC 18: −270 + 540 = 270, and
            // 270 − 180 = 90.
            window.longitude = ((solarHour - utcHour) * 15 + 540) % 360 - 180;
            boolean night = phase == SundialResult.SundialPhase.Night;
            // Night sound is switched on only in the night pass, so a playing player is expected
            // exactly at night.
            SharedPreferences.Editor editor = prefs.edit().putBoolean("sundialAdjust", true).putBoolean("nightModeSoundActive", night);
            window.save(editor, "nightMode");
            editor.commit();
            AppHost host = start("startNightClock");
            // Forty-five steps give the sun state and the night clock phase time to settle before
            // they are read.
            host.run(45);
            assertEquals(phase, host.activity.sunState.phase);
            assertEquals(night ? FullscreenActivity.NightClockPhase.BIG_NIGHT_CLOCK : FullscreenActivity.NightClockPhase.MOON, host.activity.nightClockPhase);
            float level = night ? 0.25f : 0.3f + 0.3f * host.activity.sunOffsetFactor;
            assertEquals(phase.name(), phase == SundialResult.SundialPhase.Day ? 0.6f : level, host.activity.findViewById(R.id.infoLayer).getAlpha(), 0.01f);
            assertEquals(night, playing() != null);
        }
    }

    /** What the General settings set shapes the alarm screen: clock information, alphas and the buttons. */
    @Test
    public void generalSettingsShapeTheAlarmScreen() {
        // Opens General settings through the settings hub as a user would, so the changes are
        // stored by the screen itself.
        GeneralSettingsActivity general = Robolectric.buildActivity(GeneralSettingsActivity.class,
                AppSettingsActivityTest.tap(AppSettingsActivityTest.openHub(), "generalSettings")).setup().get();
        GeneralSettingsActivityTest.change(general, "clockInfo", new HashSet<>(Arrays.asList("showTime", "showSeconds", "showDate")));
        GeneralSettingsActivityTest.change(general, "show24hours", true);
        GeneralSettingsActivityTest.change(general, "infoAlpha", 0.35f);
        GeneralSettingsActivityTest.change(general, "sliderMinAlpha", 0.3f);
        GeneralSettingsActivityTest.change(general, "autoHideButtons", true);
        AppHost host = start("startSunrise");
        host.run(2);
        // With seconds shown and the 24-hour clock, the time reads as two-digit hours, minutes and
        // seconds.
        assertTrue(text(host, R.id.clockText), text(host, R.id.clockText).matches("\\d{2}:\\d{2}:\\d{2}"));
        // after the sunrise preset's alarm text
        assertTrue(text(host, R.id.infoText), text(host, R.id.infoText).endsWith("\n" + DateUtils.formatDateTime(app, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE)));
        assertEquals(0.35f, host.activity.findViewById(R.id.infoLayer).getAlpha(), 0.01f);
        float light = host.activity.findViewById(R.id.mainFrame).getAlpha();
        assertTrue("the light is below the minimum", light < 0.3f);
        // The slider is held at sliderMinAlpha even while the light is dimmer than that.
        assertEquals(0.3f, host.activity.findViewById(R.id.dismissSlider).getAlpha(), 0.01f);
        View button = host.activity.findViewById(R.id.settingsButton);
        // Ten steps are enough for autoHideButtons to hide the settings button; a tap on the info
        // layer shows it again.
        host.run(10);
        assertEquals(View.GONE, button.getVisibility());
        host.activity.findViewById(R.id.infoLayer).performClick();
        assertEquals(View.VISIBLE, button.getVisibility());
    }

    @Test
    public void everyStartFromLeadsWhereItsShortcutSays() {
        // Each row gives a startFrom value, the activity it must start (null for none) and the
        // screen mode it must leave.
        String[][] routes = {
                {"NextAlarmWidget", null, "NIGHT_CLOCK"}, {"startSunrise", null, "WAKEUP"},
                {"startSoftLight", null, "NIGHT_CLOCK"}, {"startWeather", WakeupShow.class.getName(), "NIGHT_CLOCK"},
                {"startCountdowns", CountdownListActivity.class.getName(), "NIGHT_CLOCK"}, {"startPowerNap", null, "POWER_NAP"},
                {"startSleepTimer", null, "SLEEP_TIMER"}, {"startWorkouts", WakeupShow.class.getName(), "NIGHT_CLOCK"}};
        for (String[] route : routes) {
            AppHost host = start(route[0]);
            host.run(1);
            // Reading the next started activity also removes it from the queue, so no row sees an
            // intent left over from an earlier row.
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(route[0], route[1], next == null ? null : next.getComponent().getClassName());
            assertEquals(route[0], route[2], FullscreenActivity.screenMode.name());
            // Only startSoftLight may leave the soft light on.
            assertEquals(route[0], route[0].equals("startSoftLight"), FullscreenActivity.softLightOn);
        }
    }
}
