/*
 * Runs the full-screen clock and light screen, and hosts the alarm wake-up, snooze, sleep timer
 * and power nap runs. onCreate loads the preferences, settings and alarms, wires the views,
 * gestures, screen-off receiver and shake sensor, and creates a one-thread scheduler for
 * AlarmServiceRunnable; onResume and every touch call startTicks. The static screenMode, with
 * softLightOn and flashlightOn, picks what the alarm, light and text methods do. The alpha and
 * state fields are read and written on the scheduler thread, while view work goes through
 * runOnUiThread. Touches, volume keys, shaking and the screen-off button all go through
 * handleInteractionSetting, which either ends the alarm or snoozes it.
 */
package com.gallatra.gentlewakeup;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gallatra.gentlewakeup.HardwareManager.Flashlight.FlashLight;
import app.alarm.device.SoundManager;
import com.gallatra.gentlewakeup.HardwareManager.VibratorCompatible;
import com.gallatra.gentlewakeup.SettingsStuff.AppSettingsActivity;
import com.gallatra.gentlewakeup.SettingsStuff.ClockDisplaySettings;
import com.gallatra.gentlewakeup.SettingsStuff.NightModeSettings;
import com.gallatra.gentlewakeup.SettingsStuff.Countdown.CountdownListActivity;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.AlarmSettings;
import com.gallatra.gentlewakeup.alarm.AlarmManagement;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.Semaphore;

import app.alarm.device.BatteryOptimizer;
import app.settings.AlarmBundle;
import app.settings.AppSettings;
import app.settings.BaseSettingsFragment;
import app.settings2.AlarmCheckCallback;
import app.settings2.ConsentListener;
import app.settings2.SettingsUtils;
import app.settings2.SundialResult;
import breath.BreathSettings;
import core.Action;
import logging.AppLog;
import state.AlarmState;

/**
 * The main screen: a clock over the sunrise light, and the host of the alarm run. AlarmServiceRunnable ticks on
 * the scheduler and drives the light, sound and vibration ramps through the members below.
 */
public class FullscreenActivity extends Activity {
    /**
     * isWakeupOrSnooze groups WAKEUP and SNOOZE, and isSleepModeActive groups SLEEP_TIMER and
     * POWER_NAP. The ordinal also forms activity request codes (ordinal + 100) that
     * onActivityResult maps back with values(), so reordering the constants changes those codes.
     */
    public enum ScreenMode { NIGHT_CLOCK, WAKEUP, SNOOZE, SLEEP_TIMER, POWER_NAP }

    /**
     * Set by a forced updateUi: a Night sun phase gives BIG_NIGHT_CLOCK, and Day or Twilight gives
     * MOON. updateAlphaForMode and isSunriseDark read it.
     */
    enum NightClockPhase { BIG_NIGHT_CLOCK, MOON }

    /**
     * Static, so it is shared with other classes in the process and keeps its value when the
     * activity is recreated.
     */
    public static ScreenMode screenMode = ScreenMode.NIGHT_CLOCK;
    /**
     * softLightOn puts the screen in lamp mode, which wins over every other alpha choice in
     * updateAlphaForMode. flashlightOn is set only when applyBrightnessRamp turns the torch on, so
     * stopWakeup turns it off once and then clears the flag.
     */
    public static boolean softLightOn;
    public static boolean flashlightOn;

    NightClockPhase nightClockPhase = NightClockPhase.BIG_NIGHT_CLOCK;

    /**
     * The activity itself, passed wherever the settings and sound helpers need a Context.
     */
    Context appContext;
    AppSettings appSettings;
    AlarmManagement alarmManagement;
    AlarmState alarmState;
    FirebaseAnalytics analytics;
    boolean forceUpdate;
    boolean sunriseBusy;
    /**
     * Set to PrefsStartCallback in onCreate. runPendingCallback runs it once and clears it, and
     * any later call runs ResetForceUpdateCallback instead.
     */
    private Action pendingCallback;

    // Scheduler of AlarmServiceRunnable
    final Semaphore semaphore = new Semaphore(1);
    /**
     * A single thread, so two ticks never run at the same time. onDestroy shuts it down with
     * shutdownNow.
     */
    ScheduledExecutorService scheduler;
    private final Random random = new Random();
    Runnable alarmRunnable;
    ScheduledFuture<?> alarmFuture;
    /**
     * Starts above 100; applySleepStep lowers it to at most 100 once quick breathing runs, and
     * nothing here raises it again.
     */
    int breathPercent = 1000;
    boolean pendingDisplayMode, continuousUpdate, infoNeedsUpdate;
    long lastUpdateTime;
    /**
     * Millisecond timestamps for debug logs, for example 06:30:05.123.
     */
    final SimpleDateFormat debugDateFormat2 = new SimpleDateFormat("HH:mm:ss.SSS");
    String lastFrom = "", timeSuffix = "";
    /**
     * Counts the callers currently inside runWithSemaphore; with one permit it is 0 or 1.
     */
    int semaphoreCount;

    // Alarm run
    boolean batteryLow, batteryLowNotify, snoozeFlagT0, snoozedBefore, sleepTimerDone;
    /**
     * snoozeCount is reset by startWakeup, raised by transitToSnooze and read by computeSnoozeEnd
     * and isSnoozeAllowed.
     */
    int breathCountStart, snoozeCount, pendingSettings, pendingWakeCount, lightRampStart;
    float ambientLevel, sunSpeed;
    /**
     * Anchors of the elapsed-time clocks: snoozeStartMillis for computeSnoozeEnd, and
     * sleepStartMillis for applySleepStep and computeSleepProgress.
     */
    private long snoozeStartMillis, sleepStartMillis;
    /**
     * Start of the current breath in quick breathing; applySleepStep moves it forward by whole
     * breaths.
     */
    long breathStartMillis;
    /**
     * Name of the guide sound now playing ("breathin", "relax" or "sleep"), or null when no guide
     * plays.
     */
    String sleepGuide;

    // Light
    float sunAlpha, mainAlpha, savedAlpha, mainFrameAlpha, sunViewAlpha, sunOffsetFactor = 1;
    /**
     * dimStep and sunBrightnessFactor share the 0 to 39 scale that isDimmingComplete and
     * isSunriseDark test; a resetSun update copies sunBrightnessFactor into dimStep. brightness is
     * the ramp value from applyBrightnessRamp, and stopWakeup resets it to 0.
     */
    int brightness, dimStep, sunBrightnessFactor;
    /**
     * sunAlphaDirty, sunSizeDirty and brightnessRampStarted tell updateInfoTexts which view alphas
     * to apply, and it clears them afterwards.
     */
    boolean brightnessWasControlled, brightnessRampStarted, sunAlphaDirty, sunSizeDirty, sunAnimating, nightAnimating,
            keepSunPosition;
    View mainFrame, sunView, infoLayer;
    /**
     * Stores and restores the system brightness around an alarm ramp. Its state goes through the
     * saved-instance Bundle in onCreate and onSaveInstanceState.
     */
    BatteryOptimizer brightnessController;
    SundialResult sunState, sunStateCache;

    // Sound
    SoundManager soundManager;
    /**
     * When soundPlaying is false, the next sleep step starts the session sound again. soundStarted
     * records whether sound was playing when the snooze began.
     */
    boolean soundPlaying, soundStarted, soundActivated;
    /**
     * Index into the alarm's soundChannels, chosen by soundSwitchIndex.
     */
    int soundSwitchIndex;
    /**
     * During sleep runs, sunBrightness holds the current guide or session volume computed by
     * applySleepStep.
     */
    float sunBrightness, previousMediaPlayerVolume;

    // Vibration
    VibratorCompatible ambientManager;
    boolean vibrationStarted;
    int vibrationStartTenths, vibrationIntervalSeconds, vibrationLength;
    long lastVibrationTime;

    private TextView clockText, infoText;
    private SeekBar dismissSlider;
    private View settingsButton;
    /**
     * showButtons removes this Runnable before posting it again, so only the latest ten-second
     * hide is pending.
     */
    private final Runnable hideButtons = () -> settingsButton.setVisibility(View.GONE);
    /**
     * The Y position of the previous touch event; swipeLight measures each move from it.
     */
    private float swipeY;

    // The other ways AppSettings.alarmOffBy and snoozeBy name: screen off button, shaking, volume button
    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleInteractionSetting("screen_off_button");
        }
    };
    private final SensorEventListener shakeListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float[] v = event.values;
            // Compares squared magnitudes to avoid a square root. 6.25 is 2.5 squared, so it fires
            // above 2.5 g: a phone at rest reads about 9.81² ≈ 96, against a threshold of about
            // 601. It fires again on every event while the shaking lasts.
            if (v[0] * v[0] + v[1] * v[1] + v[2] * v[2] > 6.25f * SensorManager.GRAVITY_EARTH * SensorManager.GRAVITY_EARTH) {
                handleInteractionSetting("shake_device");
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen);
        appContext = this;
        SharedPreferences prefs = SettingsUtils.getAppPreferences(appContext);
        // Runs before the settings and alarms below are read from prefs.
        SettingsUtils.migrateSettings(appContext);
        SettingsUtils.recordAppVersion(appContext, prefs);
        appSettings = new AppSettings(appContext);
        appSettings.load(prefs);
        alarmManagement = new AlarmManagement();
        alarmManagement.setDefaultAlarm(appContext);
        // The default alarm is set before the stored alarms are loaded, and the next alarm is
        // looked up only after both.
        alarmManagement.loadAlarms(prefs, appContext);
        alarmState = new AlarmState();
        SettingsUtils.loadNextAlarmSettings(appContext, alarmManagement, alarmState, appSettings);
        analytics = FirebaseAnalytics.getInstance(appContext);
        soundManager = new SoundManager(this);
        ambientManager = VibratorCompatible.getFromSystemService(this);
        // Gets the Bundle that onSaveInstanceState filled through saveState, so brightness control
        // survives recreation.
        brightnessController = new BatteryOptimizer(getContentResolver(), this, savedInstanceState);

        mainFrame = findViewById(R.id.mainFrame);
        sunView = findViewById(R.id.sunView);
        infoLayer = findViewById(R.id.infoLayer);
        clockText = findViewById(R.id.clockText);
        infoText = findViewById(R.id.infoText);
        dismissSlider = findViewById(R.id.dismissSlider);
        dismissSlider.setOnSeekBarChangeListener(new SeekBarTouchListener(this));
        infoLayer.setOnClickListener(v -> onScreenTouched());
        // swipeLight returns false, so the view still handles the event and a tap still reaches
        // onScreenTouched.
        infoLayer.setOnTouchListener((v, event) -> swipeLight(event));
        settingsButton = findViewById(R.id.settingsButton);
        settingsButton.setOnClickListener(v -> openSettings());
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        SensorManager sensors = (SensorManager) getSystemService(SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Without an accelerometer, shaking never triggers an action.
        if (accelerometer != null) sensors.registerListener(shakeListener, accelerometer, SensorManager.SENSOR_DELAY_UI);

        // Created here so that onResume's startTicks always has a scheduler.
        scheduler = Executors.newSingleThreadScheduledExecutor();
        alarmRunnable = new AlarmServiceRunnable(this);
        pendingCallback = new PrefsStartCallback(this, prefs);
        // Starts the startup checks with false; runPendingCallback ends that chain.
        new StartupCheckCallback(this, this, prefs).onToggled(false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onResume reads the extra from getIntent(), so the new intent has to replace the old one
        // here to be seen.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String startFrom = getIntent().getStringExtra("startFrom");
        // The extra is removed so that a later resume, such as returning from settings, does not
        // start the feature again.
        getIntent().removeExtra("startFrom");
        if (startFrom != null) startFeature(startFrom);
        // A forced refresh recomputes the night clock phase and alphas before the ticks start.
        forceUpdate = true;
        updateUi(true, false, false);
        showButtons();
        startTicks();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the savedInstanceState passed to the controller in onCreate.
        brightnessController.saveState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupts a running tick and drops pending ones.
        scheduler.shutdownNow();
        // Sound is left playing only while an alarm or sleep run is active.
        if (!isAlarmOrSleepActive()) soundManager.stop();
        unregisterReceiver(screenOffReceiver);
        ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(shakeListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // During a wake-up or snooze the volume keys are used as a gesture and consumed, so the
        // system volume does not change; at other times they work normally.
        if (isWakeupOrSnooze() && (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
            handleInteractionSetting("volume_button");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Starts what the "startFrom" extra of an alarm, a notification, a widget or a pinned shortcut names.
     */
    private void startFeature(String startFrom) {
        logDebug("start", "startFrom " + startFrom);
        long now = System.currentTimeMillis();
        switch (startFrom) {
            // Reloads the next alarm into alarmState.
            case "AlarmManStart":
                SettingsUtils.loadNextAlarmSettings(appContext, alarmManagement, alarmState, appSettings);
                break;
            case "startSunrise":
                AlarmSettings sunrise = appSettings.manualSunriseAlarmSettings;
                alarmState.alarmSettings = sunrise;
                alarmState.wakeUpStartTime = now;
                // The sunrise starts now, with wakeUpTime getMinOffsetMinutes before now; an
                // offset of 30 places wakeUpTime 1,800,000 ms earlier. isWakeupTimeReached then
                // holds on the next check, because wakeUpStartTime equals now.
                alarmState.wakeUpTime = now - sunrise.getMinOffsetMinutes() * 60000L;
                break;
            case "startNightClock":
                // Turns the lamp off, so the night clock alpha and texts apply.
                softLightOn = false;
                screenMode = ScreenMode.NIGHT_CLOCK;
                if (appSettings.displaySettings.nightModeSoundActive) {
                    soundManager.play(appContext, appSettings.displaySettings.nightModeSoundVolume, true, appSettings.nightModeSoundUseSystemVolume,
                            appSettings.nightModeSoundUseSystemVolume, appSettings.displaySettings.nightModeSound.createSound(appContext), AudioManager.STREAM_MUSIC, false);
                }
                break;
            case "startSoftLight":
                softLightOn = true;
                break;
            case "startSleepTimer":
                // With setup true this may first open QuickSleepSetup instead of starting.
                startSleepMode(ScreenMode.SLEEP_TIMER, now, true);
                break;
            case "startPowerNap":
                startSleepMode(ScreenMode.POWER_NAP, now, true);
                break;
            case "startWeather":
                SettingsUtils.startWakeupShow(this, 0, appSettings, SettingsUtils.createDisplayOptionsFor(appSettings));
                break;
            case "startCountdowns":
                openSettings(CountdownListActivity.class);
                break;
            case "startWorkouts":
                // The same display options as startWeather, with the weather animation off and the
                // workout shown.
                app.wakeup.pages.WakeupPageState workouts = SettingsUtils.createDisplayOptionsFor(appSettings);
                workouts.weatherAnimation = false;
                workouts.showWorkout = true;
                SettingsUtils.startWakeupShow(this, 0, appSettings, workouts);
                break;
            default:
                break;
        }
    }

    /**
     * Used both for the first start and, with setup false, after QuickSleepSetup returns. Without
     * a quick setup it anchors the session clock at now, and clears soundPlaying so applySleepStep
     * starts the session sound afresh.
     */
    private void startSleepMode(ScreenMode mode, long now, boolean setup) {
        BreathSettings settings = mode == ScreenMode.POWER_NAP ? appSettings.powerNapSound : appSettings.sleepTimerSound;
        // Opens the quick setup with request code ordinal + 100 (103 for SLEEP_TIMER, 104 for
        // POWER_NAP) and returns without changing the mode. onActivityResult then calls back here.
        if (setup && settings.quickAutostart && settings.quickSetup) {
            startActivityForResult(new Intent(this, QuickSleepSetup.class).putExtra("appSettings", appSettings)
                    .putExtra("brightness", infoLayer.getAlpha()).putExtra("isPowerNap", mode == ScreenMode.POWER_NAP), mode.ordinal() + 100);
            return;
        }
        screenMode = mode;
        sleepStartMillis = now;
        soundPlaying = false;
        sleepTimerDone = false;
        updateAlphaForMode();
    }

    private void openSettings() {
        openSettings(AppSettingsActivity.class);
    }

    /**
     * Passes the live settings, alarms and alarm state. Request code 0 sends the result to the
     * reload path of onActivityResult.
     */
    private void openSettings(Class cls) {
        AlarmBundle bundle = new AlarmBundle();
        if (cls == CountdownListActivity.class) bundle.inAppInfo = appSettings.countdownsFeature;
        bundle.appSettings = appSettings;
        bundle.alarmManagement = alarmManagement;
        bundle.fullscreenSettings = alarmState;
        BaseSettingsFragment.startSettingsActivity(this, bundle, 0, cls);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed quick setup replaces appSettings with the returned copy and starts the
        // mode. A cancelled quick setup, or any settings screen, falls through to the reload
        // below.
        if (requestCode >= 100 && resultCode == RESULT_OK) {
            appSettings = (AppSettings) data.getSerializableExtra("appSettings");
            startSleepMode(ScreenMode.values()[requestCode - 100], System.currentTimeMillis(), false);
            return;
        }
        // The settings screens save what they change; reload it.
        SharedPreferences prefs = SettingsUtils.getAppPreferences(appContext);
        appSettings.load(prefs);
        alarmManagement.loadAlarms(prefs, appContext);
        SettingsUtils.loadNextAlarmSettings(appContext, alarmManagement, alarmState, appSettings);
    }

    private void startTicks() {
        // Schedules a single run at delay 0, and only when nothing is pending or the last run
        // finished, so repeated touches do not stack ticks.
        if (alarmFuture == null || alarmFuture.isDone()) {
            alarmFuture = scheduler.schedule(alarmRunnable, 0, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Runs callers one at a time across threads through a single permit. The permit is released
     * even if the runnable throws. Waiting ignores interrupts. The semaphore is not reentrant, so
     * a runnable must not call this method again on the same thread, or it blocks.
     */
    void runWithSemaphore(Runnable runnable) {
        semaphore.acquireUninterruptibly();
        semaphoreCount++;
        try {
            runnable.run();
        } finally {
            semaphoreCount--;
            semaphore.release();
        }
    }

    void onScreenTouched() {
        // The gesture is handled first, so the refresh below already shows the new mode.
        if (isWakeupOrSnooze()) handleInteractionSetting("screen_touch");
        forceUpdate = true;
        updateUi(true, false, false);
        showButtons();
        startTicks();
    }

    /**
     * The settings button shows after a touch; with autoHideButtons it hides again after ten seconds.
     */
    private void showButtons() {
        settingsButton.setVisibility(View.VISIBLE);
        settingsButton.removeCallbacks(hideButtons);
        // 10000 ms after the last touch.
        if (appSettings.autoHideButtons) settingsButton.postDelayed(hideButtons, 10000);
    }

    /**
     * With lightSwipe, swiping up over the lamp makes it brighter and swiping down darker.
     */
    private boolean swipeLight(MotionEvent event) {
        // Works only in lamp mode with lightSwipe on. Swiping up raises the alpha by the share of
        // the layer height moved: on a 1000 px layer, moving from y 800 to 600 adds 0.2, so 0.4
        // becomes 0.6. The result is clamped to 0.1..1.
        if (softLightOn && appSettings.lightSwipe && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            appSettings.lightAlpha = Math.max(0.1f, Math.min(1f, appSettings.lightAlpha + (swipeY - event.getY()) / infoLayer.getHeight()));
            updateAlphaForMode();
            startTicks();
        }
        // Also updated on the down event, so the first move is measured from where the finger
        // landed.
        swipeY = event.getY();
        return false;
    }

    void logDebug(String tag, String message) {
        AppLog.logger.log(tag, message);
    }

    /**
     * wakeUpStartTime of 0 means no alarm is set. During a power nap this check stays off, and
     * applyPowerNapStep starts the nap's alarm itself.
     */
    boolean isWakeupTimeReached(long now) {
        return !isWakeupOrSnooze() && screenMode != ScreenMode.POWER_NAP && alarmState.alarmSettings != null
                && alarmState.wakeUpStartTime > 0 && now >= alarmState.wakeUpStartTime;
    }

    /**
     * Resets all per-run sound, vibration, battery and snooze state. soundSwitchIndex(0) picks the
     * last channel only if the sound ramp ends at minute 0. It needs alarmState.alarmSettings to
     * be set, for the keyboard light. The window changes go through runOnUiThread because callers
     * may be off the UI thread.
     */
    void startWakeup() {
        screenMode = ScreenMode.WAKEUP;
        soundManager.stop();
        soundPlaying = soundStarted = soundActivated = false;
        vibrationStarted = sleepTimerDone = snoozedBefore = false;
        batteryLow = batteryLowNotify = false;
        snoozeCount = 0;
        soundSwitchIndex = soundSwitchIndex(0);
        updateAlphaForMode();
        runOnUiThread(() -> {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            dismissSlider.setVisibility(View.VISIBLE);
            setKeyboardLight(alarmState.alarmSettings.keyboardLight);
        });
    }

    private void setKeyboardLight(boolean on) {
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // The keyboard or button backlight is at full brightness, or under system control.
        attributes.buttonBrightness = on ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        getWindow().setAttributes(attributes);
    }

    /**
     * Ends the alarm: sound, vibration ramp and lamp stop (the light stays on as the lamp with lightOnAfterWakeup),
     * the brightness is given back, the next alarm is scheduled and, with showWakeupShow, the alarm's wake-up show
     * starts; then the app the alarm names, if it is on.
     */
    void stopWakeup(boolean reschedule, boolean showWakeupShow) {
        // Kept in a local so that the UI lambda below uses this alarm, even if alarmState changes
        // before the lambda runs.
        AlarmSettings alarm = alarmState.alarmSettings;
        screenMode = ScreenMode.NIGHT_CLOCK;
        soundManager.stop();
        soundPlaying = false;
        // With lightOnAfterWakeup the lamp takes over; otherwise the sun goes dark.
        // updateAlphaForMode then picks the lamp's alpha or the night clock's.
        if (alarm != null && alarm.lightOnAfterWakeup) softLightOn = true;
        else sunAlpha = 0;
        brightness = 0;
        updateAlphaForMode();
        if (flashlightOn) {
            FlashLight.getFlashLightInstance(appContext).setFlashLight(appContext, alarm.flashLightCameraId, false);
            flashlightOn = false;
        }
        // Restores the brightness only if a ramp took control of it.
        if (brightnessWasControlled) {
            brightnessController.restoreBrightness();
            brightnessWasControlled = false;
        }
        if (reschedule) {
            SettingsUtils.updateAlarms(appContext, true, false, alarmManagement, appSettings, alarmState, false, false);
        }
        runOnUiThread(() -> {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            dismissSlider.setVisibility(View.GONE);
            setKeyboardLight(false);
            if (showWakeupShow && alarm != null) {
                SettingsUtils.startWakeupShow(this, 0, appSettings, SettingsUtils.createDisplayOptions(alarm.autoSlide, alarm.weatherAnimation, alarm.weatherPresentDuration,
                        alarm.weatherCompactView, alarm.forecastResolution, alarm.countdownCompactView, alarm.showClothesSymbols,
                        alarm.clothIndex, alarm.showGoodMorning, alarm.goodMorningText, alarm.goodMorningPresentDuration,
                        alarm.showCountdowns, alarm.countdownsPresentDuration, alarm.infoAlphaWakeupShow,
                        SettingsUtils.defaultOption, "", appSettings.introSettings, alarm.showWorkout,
                        alarm.workoutPresentDuration, alarm.autoStartWorkout));
            }
            // If the package has no launch intent, nothing starts.
            if (alarm != null && alarm.startAppEnabled && alarm.startApp != null) {
                Intent launch = getPackageManager().getLaunchIntentForPackage(alarm.startApp);
                if (launch != null) startActivity(launch);
            }
        });
    }

    long computeSnoozeEnd() {
        // snoozeCount was already raised by transitToSnooze, so the first snooze passes 1. With a
        // length of 9 minutes, the end is 540,000 ms after snoozeStartMillis.
        return snoozeStartMillis + alarmState.alarmSettings.snoozeLengthOrZero2(snoozeCount) * 60000L;
    }

    void transitSnoozeToWakeup() {
        // Keeps snoozeCount. Clearing soundPlaying and vibrationStarted lets the sound and
        // vibration start again.
        screenMode = ScreenMode.WAKEUP;
        snoozedBefore = true;
        soundPlaying = false;
        vibrationStarted = false;
        sleepTimerDone = false;
    }

    /**
     * Low battery (at or below the set percentage, not charging) makes the alarm ring at once.
     */
    void updateBatteryStatus(long now, boolean force) {
        // Once low, the battery is not checked again until forced; startWakeup clears the flag.
        if (batteryLow && !force) return;
        // A null receiver returns the last sticky battery intent without registering anything.
        Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) return;
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        boolean charging = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
        // Integer percentage: a level of 15 with scale 100 gives 15, and a level of 149 with scale
        // 1000 gives 14. The battery counts as low at or below batteryLowPercentage. Any
        // plugged-in source counts as charging.
        if (level >= 0 && !charging && level * 100 / scale <= appSettings.batteryLowPercentage) {
            logDebug("battery", "low battery at " + debugDateFormat2.format(now));
            batteryLow = true;
        }
    }

    private boolean isCharging() {
        Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
    }

    boolean isSnoozeAllowed() {
        AlarmSettings alarm = alarmState.alarmSettings;
        // All three must hold: snoozing is enabled, fewer snoozes so far than snoozePossibleTimes
        // (with 3, counts 0 to 2 pass), and still within snoozePossibleMinutes of wakeUpTime.
        // alarmSettings must be set.
        return alarm.snoozePossible && snoozeCount < alarm.snoozePossibleTimes
                && System.currentTimeMillis() - alarmState.wakeUpTime < alarm.snoozePossibleMinutes * 60000L;
    }

    /**
     * softLight keeps the snooze light level (snoozeAlpha) on; otherwise the screen goes dark while snoozing.
     */
    void transitToSnooze(boolean softLight) {
        screenMode = ScreenMode.SNOOZE;
        // handleInteractionSetting passes true unless snoozeModes is "fullOnly".
        snoozeFlagT0 = softLight;
        snoozeStartMillis = System.currentTimeMillis();
        snoozeCount++;
        // Remembers whether sound was playing when the snooze began, then lets it stop.
        soundStarted = soundPlaying;
        soundPlaying = false;
    }

    void applyBrightnessRamp(int step, int minute, int rampStartStep, int startMinute, int lengthMinutes, float startAlpha,
                             int startBrightness, float finalAlpha, int finalBrightness, boolean flashlight, String cameraId,
                             boolean useBrightness, boolean pulse, int pulseMillis, float pulseAlpha) {
        // Steps are tenths of a minute, so the ramp spans lengthMinutes * 10 steps from
        // rampStartStep; with 15 minutes, that is 150 steps. Before startMinute nothing changes.
        if (minute < startMinute) return;
        sunAlpha = SettingsUtils.interpolateFloat(step, rampStartStep, lengthMinutes * 10, startAlpha, finalAlpha);
        if (useBrightness) {
            // The original brightness is stored once, on the first controlled step, so stopWakeup
            // can restore it.
            if (!brightnessWasControlled) {
                brightnessController.storeAndControlBrightness();
                brightnessWasControlled = true;
            }
            brightness = SettingsUtils.interpolateInt(step, rampStartStep, lengthMinutes * 10, startBrightness, finalBrightness);
        }
        boolean rampDone = step >= rampStartStep + lengthMinutes * 10;
        // The torch comes on only after the ramp ends, and only once.
        if (flashlight && rampDone && !flashlightOn) {
            FlashLight.getFlashLightInstance(appContext).setFlashLight(appContext, cameraId, true);
            flashlightOn = true;
        }
        // After the ramp, the alpha alternates on the wall clock: odd pulseMillis periods show
        // pulseAlpha. With 500 ms, it switches every half second. pulseMillis must be above zero
        // here.
        if (pulse && rampDone && (System.currentTimeMillis() / pulseMillis) % 2 == 1) {
            sunAlpha = pulseAlpha;
        }
    }

    /**
     * With soundChangeFinal the last sound takes over once the sound ramp has ended.
     */
    int soundSwitchIndex(int minute) {
        AlarmSettings alarm = alarmState.alarmSettings;
        // No alarm, the switch turned off, or fewer than two channels all give the first channel.
        if (alarm == null || !alarm.soundChangeFinal || alarm.soundChannels.length < 2) return 0;
        // With soundStartMinutes 10 and a ramp of 20, minute 30 and later returns the last index;
        // with 3 channels, that is 2.
        return minute >= alarm.soundStartMinutes + alarm.soundRampDurationMinutes ? alarm.soundChannels.length - 1 : 0;
    }

    void updateSleepTimerState() {
        if (applySleepStep(appSettings.sleepTimerSound)) {
            screenMode = ScreenMode.NIGHT_CLOCK;
            // With "displayOff" the activity closes on the UI thread; otherwise the night clock
            // stays.
            if (appSettings.sleepTimerWhenFinished.equals("displayOff")) runOnUiThread(this::finish);
        }
    }

    /**
     * At the end of the nap its wake-up alarm starts.
     */
    void applyPowerNapStep() {
        if (applySleepStep(appSettings.powerNapSound)) {
            long now = System.currentTimeMillis();
            AlarmSettings wakeup = appSettings.powerNapWakeupAlarmSettings;
            // Set up like a manual sunrise, with wakeUpStartTime at now. powerNapAlarm marks the
            // alarm as coming from the nap.
            alarmState.alarmSettings = wakeup;
            alarmState.powerNapAlarm = true;
            alarmState.wakeUpStartTime = now;
            alarmState.wakeUpTime = now - wakeup.getMinOffsetMinutes() * 60000L;
            startWakeup();
        }
    }

    /**
     * One step of the fall-asleep light and sound fades; true once the session's minutes are over. From its start
     * minute to its minutes before the end, quick breathing paces the light, and its breathing sound, from the start
     * to the end rate, and meditation plays its relax and then its sleep sound; both in place of the session's sound.
     */
    private boolean applySleepStep(BreathSettings settings) {
        long now = System.currentTimeMillis();
        // Elapsed tenths of a minute: 90 s gives 15.
        int tenths = (int) ((now - sleepStartMillis) / 6000);
        // A 20-minute session ends at step 200: sound and guide stop, and the sun goes dark.
        if (tenths >= settings.durationMinutes * 10) {
            soundManager.stop();
            soundPlaying = false;
            sleepGuide = null;
            sunAlpha = 0;
            return true;
        }
        if (settings.lightActive) {
            // The fade runs from lightStartMinutes until lightEndMinutes before the end. With
            // duration 30, start 5 and end 10, it starts at step 50 and lasts 150 steps.
            sunAlpha = SettingsUtils.interpolateFloat(tenths, settings.lightStartMinutes * 10,
                    (settings.durationMinutes - settings.lightEndMinutes - settings.lightStartMinutes) * 10, settings.lightStartAlpha, settings.lightFinalAlpha);
        }
        String guide = null;
        float guideVolume = 0;
        boolean newBreath = false;
        // Duration 20, quickStart 2 and quickEnd 5 give a window from step 20 of 130 steps, up to
        // step 150. Meditation windows are built the same way.
        int quickStart = settings.quickStartMinutes * 10, quickLength = (settings.durationMinutes - settings.quickEndMinutes) * 10 - quickStart;
        int meditationStart = settings.meditationStartMinutes * 10, meditationLength = (settings.durationMinutes - settings.meditationEndMinutes) * 10 - meditationStart;
        // Quick breathing wins where its window overlaps meditation.
        if (settings.quickAutostart && tenths >= quickStart && tenths < quickStart + quickLength) {
            // Breaths per minute become a period: 6 breaths give 10000 ms.
            long breathMillis = (long) (60000 / SettingsUtils.interpolateFloat(tenths, quickStart, quickLength, settings.quickStartBreaths, settings.quickEndBreaths));
            newBreath = now - breathStartMillis >= breathMillis;
            // Less than two periods late, the start moves by one period and keeps the rhythm;
            // later than that, it resets to now. With a 10000 ms period, 13000 ms in moves the
            // start by 10000, and 25000 ms in resets it.
            if (newBreath) breathStartMillis = now - breathStartMillis < 2 * breathMillis ? breathStartMillis + breathMillis : now;
            // The light rises while breathing in and falls over the breathing-out share.
            float share = (now - breathStartMillis) / (float) breathMillis, in = 1 - settings.breathOutPhasePercent / 100f;
            // With breathOutPhasePercent 40, in is 0.6. A share of 0.3 gives half the base alpha
            // while rising, and 0.8 gives (0.2 / 0.4) = half while falling. The base is the faded
            // light, or lightStartAlpha when the light fade is off.
            sunAlpha = (settings.lightActive ? sunAlpha : settings.lightStartAlpha) * (share < in ? share / in : (1 - share) / (1 - in));
            breathPercent = Math.min(breathPercent, 100);
            if (settings.quickPlaySound) {
                guide = "breathin";
                guideVolume = SettingsUtils.interpolateFloat(tenths, quickStart, quickLength, settings.quickStartVolume, settings.quickFinalVolume);
            }
        } else if (settings.meditationAutostart && tenths >= meditationStart && tenths < meditationStart + meditationLength) {
            // The first half of the window plays relax and the second half sleep: with start 50
            // and length 100, steps 50 to 99 play relax and 100 to 149 play sleep.
            guide = tenths < meditationStart + meditationLength / 2 ? "relax" : "sleep";
            guideVolume = SettingsUtils.interpolateFloat(tenths, meditationStart, meditationLength, settings.meditationStartVolume, settings.meditationFinalVolume);
        }
        if (guide != null) {
            sunBrightness = guideVolume;
            // Restarts the sound at each new breath or guide change. Clearing soundPlaying makes
            // the session sound start again once the guide ends.
            if (newBreath || !guide.equals(sleepGuide)) {
                sleepGuide = guide;
                soundPlaying = false;
                int sound = SettingsUtils.getRawResourceIdOf(appContext, guide);
                soundManager.start(guideVolume, !guide.equals("breathin"), appSettings.nightModeSoundUseSystemVolume, appSettings.nightModeSoundUseSystemVolume,
                        sound, null, sound, AudioManager.STREAM_MUSIC, false);
            }
            // Returning here skips the session sound while a guide plays.
            return false;
        }
        // After leaving a guide window, its sound is stopped before the session sound resumes.
        if (sleepGuide != null) {
            soundManager.stop();
            sleepGuide = null;
        }
        if (settings.soundActive && tenths >= settings.soundStartMinutes * 10) {
            sunBrightness = SettingsUtils.interpolateFloat(tenths, settings.soundStartMinutes * 10,
                    (settings.durationMinutes - settings.soundEndMinutes - settings.soundStartMinutes) * 10, settings.soundStartVolume, settings.soundFinalVolume);
            // The sound is started once, at the volume of that step.
            if (!soundPlaying) {
                soundPlaying = true;
                soundManager.play(appContext, sunBrightness, true, appSettings.nightModeSoundUseSystemVolume,
                        appSettings.nightModeSoundUseSystemVolume, settings.sound.createSound(appContext), AudioManager.STREAM_MUSIC, false);
            }
        }
        return false;
    }

    boolean isAlarmOrSleepActive() {
        return isWakeupOrSnooze() || isSleepModeActive();
    }

    boolean isWakeupOrSnooze() {
        return screenMode == ScreenMode.WAKEUP || screenMode == ScreenMode.SNOOZE;
    }

    boolean isSleepModeActive() {
        return screenMode == ScreenMode.SLEEP_TIMER || screenMode == ScreenMode.POWER_NAP;
    }

    BreathSettings getActiveSleepSettings() {
        // Outside a power nap, including when no sleep run is active, this gives the sleep timer
        // settings.
        return screenMode == ScreenMode.POWER_NAP ? appSettings.powerNapSound : appSettings.sleepTimerSound;
    }

    /**
     * The sun dims from 0 (light on) to 39 (dark) over the session's light minutes.
     */
    int computeSleepProgress(BreathSettings settings) {
        // Uses the same tenths clock and light window as applySleepStep.
        int tenths = (int) ((System.currentTimeMillis() - sleepStartMillis) / 6000);
        return SettingsUtils.interpolateInt(tenths, settings.lightStartMinutes * 10,
                (settings.durationMinutes - settings.lightEndMinutes - settings.lightStartMinutes) * 10, 0, 39);
    }

    /**
     * The night clock by the sun: dark (level 39) at night, light (0) by day, in between at twilight. Without
     * a window location it is always night.
     */
    SundialResult computeSunState() {
        SundialResult result = new SundialResult();
        if (!appSettings.displaySettings.sundialAdjust || appSettings.displaySettings.sundial == null) {
            result.phase = SundialResult.SundialPhase.Night;
            result.level = 39;
            return result;
        }
        Calendar now = Calendar.getInstance();
        int day = now.get(Calendar.DAY_OF_YEAR);
        double latitude = appSettings.displaySettings.sundial.latitude;
        double longitude = appSettings.displaySettings.sundial.longitude;
        // Hours since the epoch modulo 24, which is the UTC time of day as a fraction: 6.5 means
        // 06:30 UTC.
        double hour = (now.getTimeInMillis() / 3600000.0) % 24;
        double sunrise = SettingsUtils.computeSunTime(day, latitude, longitude, true, SettingsUtils.sunriseAltitude);
        double sunset = SettingsUtils.computeSunTime(day, latitude, longitude, false, SettingsUtils.sunriseAltitude);
        // Dawn and dusk use the civil twilight angle, while sunrise and sunset use the sunrise
        // altitude.
        double dawn = SettingsUtils.computeSunTime(day, latitude, longitude, true, SettingsUtils.civilTwilightAngle);
        double dusk = SettingsUtils.computeSunTime(day, latitude, longitude, false, SettingsUtils.civilTwilightAngle);
        if (isBetween(hour, sunrise, sunset)) {
            result.phase = SundialResult.SundialPhase.Day;
            result.level = 0;
        } else if (isBetween(hour, dawn, sunrise)) {
            result.phase = SundialResult.SundialPhase.Twilight;
            // The level falls from 39 at dawn to 0 at sunrise: with dawn 5.5, sunrise 6.0 and hour
            // 5.75, it is 39 × 0.25 / 0.5 = 19.
            result.level = (int) (39 * (sunrise - hour) / (sunrise - dawn));
        } else if (isBetween(hour, sunset, dusk)) {
            result.phase = SundialResult.SundialPhase.Twilight;
            // The level rises from 0 at sunset to 39 at dusk.
            result.level = (int) (39 * (hour - sunset) / (dusk - sunset));
        } else {
            result.phase = SundialResult.SundialPhase.Night;
            result.level = 39;
        }
        return result;
    }

    private static boolean isBetween(double hour, double from, double to) {
        // A NaN time, when the sun does not cross that angle that day, matches no window, so the
        // code falls through to night.
        if (Double.isNaN(from) || Double.isNaN(to)) return false;
        // Times are moved into 0..24, so -1 becomes 23. A window such as 22 to 2 wraps midnight
        // and matches 23 or 1. The start is included and the end excluded.
        from = (from + 24) % 24;
        to = (to + 24) % 24;
        return from <= to ? hour >= from && hour < to : hour >= from || hour < to;
    }

    /**
     * The information shows at the lamp's level, at the general information level during an alarm or a sleep run,
     * or else as the night clock: dimmed by the sun from the general "off" level to the level of its phase (the
     * moon outside the night, the big night clock at night); with the night clock's light off, nothing shows.
     */
    void updateAlphaForMode() {
        NightModeSettings night = appSettings.displaySettings;
        // The lamp wins even during an alarm or sleep run.
        if (softLightOn) {
            mainAlpha = appSettings.lightAlpha;
        } else if (isAlarmOrSleepActive()) {
            mainAlpha = appSettings.reminderSettings.infoAlpha;
        } else if (!night.nightModeLightActive) {
            mainAlpha = sunOffsetFactor = 0;
        } else {
            float nightAlpha = nightClockPhase == NightClockPhase.MOON ? night.infoAlphaNightModeMoon : night.infoAlphaNightMode;
            // With a night alpha of 0.2, an off alpha of 0.8 and sunOffsetFactor 0.5, mainAlpha is
            // 0.5.
            mainAlpha = nightAlpha + (appSettings.reminderSettings.offAlpha - nightAlpha) * sunOffsetFactor;
        }
    }

    boolean isDimmingComplete() {
        // True only when both values are at the last level, 39.
        return dimStep == sunBrightnessFactor && dimStep == 39;
    }

    void updateUi(boolean force, boolean animate, boolean resetSun) {
        if (force) {
            // A refresh takes the night clock's phase from the sun.
            nightClockPhase = computeSunState().phase == SundialResult.SundialPhase.Night ? NightClockPhase.BIG_NIGHT_CLOCK : NightClockPhase.MOON;
            updateAlphaForMode();
        }
        runOnUiThread(() -> {
            // The views get mainFrameAlpha, sunViewAlpha and savedAlpha as they stand;
            // updateAlphaForMode changes only mainAlpha.
            if (resetSun) dimStep = sunBrightnessFactor;
            mainFrame.setAlpha(mainFrameAlpha);
            sunView.setAlpha(sunViewAlpha);
            if (animate) infoLayer.animate().alpha(savedAlpha);
            else infoLayer.setAlpha(savedAlpha);
            showTexts(force);
        });
    }

    /**
     * Shows the texts, and the light, sun and info alphas that the last tick changed.
     */
    void updateInfoTexts() {
        runOnUiThread(() -> {
            // Applies only the alphas flagged since the last call. infoNeedsUpdate forces the
            // texts to be rebuilt.
            if (sunAlphaDirty) mainFrame.setAlpha(mainFrameAlpha);
            if (sunSizeDirty) sunView.setAlpha(sunViewAlpha);
            if (brightnessRampStarted) infoLayer.setAlpha(savedAlpha);
            sunAlphaDirty = sunSizeDirty = brightnessRampStarted = false;
            showTexts(infoNeedsUpdate);
        });
    }

    /**
     * The night clock shows its own clock information, the main screen the general one; the clock keeps ticking
     * while it shows the time.
     */
    private void showTexts(boolean force) {
        // The night clock applies only with the lamp off.
        boolean nightClock = screenMode == ScreenMode.NIGHT_CLOCK && !softLightOn;
        ClockDisplaySettings display = nightClock ? appSettings.displaySettings.clockDisplay : appSettings.generalSettings;
        long now = System.currentTimeMillis();
        // ":mm" becomes ":mm:ss", so "HH:mm" becomes "HH:mm:ss" and "h:mm a" becomes "h:mm:ss a".
        String format = display.showSeconds ? appSettings.getTimeFormat().replace(":mm", ":mm:ss") : appSettings.getTimeFormat();
        String time = display.showTime ? android.text.format.DateFormat.format(format, now).toString() : "";
        continuousUpdate = display.showTime;
        // The text, zoom and offset are reapplied only when the shown time changes or the refresh
        // is forced, so the clock moves at most once per shown change.
        if (force || !time.contentEquals(clockText.getText())) {
            clockText.setText(time);
            // The night clock takes the set share of its size; the screen saver moves it within the space left each minute.
            float zoom = screenMode == ScreenMode.NIGHT_CLOCK ? appSettings.displaySettings.nightModeZoom : 1f;
            boolean move = zoom < 1f && appSettings.displaySettings.nightModeScreenSaver;
            clockText.setScaleX(zoom);
            clockText.setScaleY(zoom);
            // The offset is random within plus or minus half the free space: with zoom 0.6 and a
            // width of 1000 px, x lies in -200..200.
            clockText.setTranslationX(move ? (random.nextFloat() - 0.5f) * (1 - zoom) * clockText.getWidth() : 0);
            clockText.setTranslationY(move ? (random.nextFloat() - 0.5f) * (1 - zoom) * clockText.getHeight() : 0);
        }
        List<String> info = new ArrayList<>();
        AlarmSettings alarm = alarmState.alarmSettings;
        if (isWakeupOrSnooze() && alarm.showInfo) {
            // The alarm text shows before wakeUpTime and the overtime text after it. The alarm
            // must be set while waking or snoozing.
            String text = now < alarmState.wakeUpTime ? alarm.alarmText : alarm.overTimeText;
            if (!text.isEmpty()) info.add(text);
        }
        if (isSleepModeActive() && getActiveSleepSettings().showInfo && !getActiveSleepSettings().fallText.isEmpty()) {
            info.add(getActiveSleepSettings().fallText);
        }
        int dateFlags = (display.showDayOfWeek ? DateUtils.FORMAT_SHOW_WEEKDAY : 0) | (display.showDate ? DateUtils.FORMAT_SHOW_DATE : 0);
        if (dateFlags != 0) info.add(DateUtils.formatDateTime(appContext, now, dateFlags));
        if (display.showNextAlarm && alarm != null && alarmState.wakeUpTime > 0) {
            info.add(SettingsUtils.formatAlarmDescription(appContext, appSettings, display, alarmState));
        }
        if (display.showTimeLeft && alarm != null && alarmState.wakeUpTime > now) {
            // Whole minutes, truncated: 90 s left shows 1.
            info.add(getString(R.string.time_left, SettingsUtils.formatMinutes((int) ((alarmState.wakeUpTime - now) / 60000))));
        }
        // The charging advice shows on the night clock while not charging.
        if (nightClock && appSettings.displaySettings.chargingAdvices && !isCharging()) info.add(getString(R.string.charging_advice));
        infoText.setText(TextUtils.join("\n", info));
        boolean singleLine = nightClock && !appSettings.displaySettings.nightModeWrapText;
        // Single-line mode is switched only on a change, using maxLines == 1 as the current state.
        if (singleLine != (infoText.getMaxLines() == 1)) infoText.setSingleLine(singleLine);
        // The slider is as bright as the light, but not below its minimum.
        dismissSlider.setAlpha(Math.max(appSettings.sliderMinAlpha, mainFrameAlpha));
    }

    /**
     * The sun is dark when the night clock has dimmed it to its last step.
     */
    boolean isSunriseDark() {
        // The moon phase counts as dark too.
        return nightClockPhase == NightClockPhase.MOON || dimStep >= 39;
    }

    void checkAlarmKiller(AlarmCheckCallback callback) {
        SettingsUtils.checkAlarmKillers(this, new ConsentListener() {
            @Override
            public void onAccepted() {
                // Accepted and declined both continue with false; only a dismissed dialog passes
                // true.
                callback.onToggled(false);
            }

            @Override
            public void onDeclined() {
                callback.onToggled(false);
            }

            @Override
            public void onDismissed() {
                callback.onToggled(true);
            }
        });
    }

    /**
     * The end of the startup check chain: runs the pending pro check, or else ends the forced first update.
     */
    void runPendingCallback() {
        // The pending callback runs at most once.
        Action action = pendingCallback != null ? pendingCallback : new ResetForceUpdateCallback(this);
        pendingCallback = null;
        action.run();
    }

    /**
     * A gesture turns the alarm off if AppSettings.alarmOffBy holds it, or snoozes if snoozeBy holds it.
     */
    void handleInteractionSetting(String interaction) {
        // Outside a wake-up or snooze every gesture is ignored. When a gesture is in both lists,
        // turning off wins. Snoozing works only from WAKEUP, so a snooze-only gesture during
        // SNOOZE does nothing.
        if (!isWakeupOrSnooze()) return;
        if (appSettings.alarmOffBy.contains(interaction)) {
            stopWakeup(true, true);
        } else if (appSettings.snoozeBy.contains(interaction) && screenMode == ScreenMode.WAKEUP && isSnoozeAllowed()) {
            transitToSnooze(!alarmState.alarmSettings.snoozeModes.equals("fullOnly"));
        }
        // A tick follows so that the new mode takes effect.
        startTicks();
    }
}
