/*
 * Runs one tick of the alarm screen's update loop and then schedules the next tick on the
 * activity's scheduler. The loop keeps going while an alarm or sleep mode is active or the display
 * is still changing. Each tick turns the time since the wake-up time into six-second steps and
 * minutes. It then advances the state for the current mode (sleep timer, snooze, wake-up or power
 * nap), which sets target values for light, volume, screen brightness and vibration. Finally it
 * moves the shown view alphas, system brightness and player volume one small step toward those
 * targets. All shared state lives in fields of FullscreenActivity, and breathPercent carries the
 * delay until the next tick.
 */
package com.gallatra.gentlewakeup;

import android.util.Log;

import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.AlarmSettings;

import java.util.concurrent.TimeUnit;

import app.sound.SoundItem;

import app.settings2.SettingsUtils;
import app.settings2.SundialResult;

import logging.AppLog;

/**
 * Keeps no state of its own, so each tick works only from the activity's fields and carries
 * nothing over between runs.
 */
class AlarmServiceRunnable implements Runnable {
    final FullscreenActivity activity;

    AlarmServiceRunnable(FullscreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The whole tick runs as one call inside the activity's runWithSemaphore, so every read
        // and write of shared activity fields below happens within that call.
        activity.runWithSemaphore(() -> runAlarmTick());
    }

    /**
     * Reuses the activity's touch handler to refresh the screen; it is only posted to the UI
     * thread from the sundial phase check near the end of the tick.
     */
    private void refreshScreen() {
        activity.onScreenTouched();
    }

    private void runAlarmTick() {
        // A destroyed activity ends the chain: returning before the scheduling at the end means no
        // further tick is queued.
        if (activity.isDestroyed()) {
            activity.logDebug("", "Thread called but activity is already destroyed");
            activity.logDebug("scheduler", "Not scheduling new alarmServiceRunnable");
            return;
        }
        // lastFrom records when this tick began, for the wake-up debug message below.
        activity.lastFrom = activity.debugDateFormat2.format(System.currentTimeMillis());
        // breathPercent is the delay in milliseconds until the next tick. It starts at 1000, and
        // any step below that still has a change to show lowers it to 100, so ticks run ten times
        // as often while something is moving. pendingDisplayMode records that such a change
        // happened.
        activity.breathPercent = 1000;
        activity.pendingDisplayMode = false;
        long nowMillis = System.currentTimeMillis();
        int elapsedSeconds = (int)(nowMillis - activity.alarmState.wakeUpTime)/1000;
        // counted in steps of six seconds (tenths of a minute)
        int breathCount = elapsedSeconds/6;
        // Java division truncates toward zero, so without this step a few seconds before the
        // wake-up time would share step 0 with the first seconds after it; for example, -3 seconds
        // gives 0 and then -1.
        if (elapsedSeconds < 0) breathCount--;
        int elapsedMinutes = elapsedSeconds/60;
        // The same shift applies to minutes: -30 seconds gives minute 0 and then -1, so
        // start-minute checks such as elapsedMinutes >= 0 stay false until the wake-up time
        // itself.
        if (elapsedSeconds < 0) elapsedMinutes--;
        // startWakeup runs before the switch reads screenMode, so whatever mode it leaves is
        // handled in this same tick.
        if (activity.isWakeupTimeReached(nowMillis)) {
            activity.logDebug("", "Thread fullscreenSettings mAlarmSettings: " + (activity.alarmState.alarmSettings != null) + " mAlarmSettingsIndex:"+ activity.alarmState.alarmSettingsIndex + " wakeUpStartTime: "+ activity.alarmState.wakeUpStartTime +" runStart: "+activity.lastFrom+ " time when scheduled: "+ activity.timeSuffix + " debugSemaphore: " + activity.semaphoreCount + " isDestroyed: " + activity.isDestroyed() +" isFinishing: " + activity.isFinishing());
            activity.startWakeup();
        }
        // screenMode is a static field of FullscreenActivity, not a field of this activity
        // instance.
        switch(FullscreenActivity.screenMode) {
            case SLEEP_TIMER:
                activity.updateSleepTimerState();
                break;
            case SNOOZE:
                // Snooze still ends the alarm once the total minutes since the wake-up time reach
                // maxWakeUpMinutes.
                if (elapsedMinutes >= activity.alarmState.alarmSettings.maxWakeUpMinutes) {
                    activity.logDebug("", "calling stopwakeup from snooze maxWakeUpMinutes");
                    activity.stopWakeup(true, true);
                } else {
                    if (activity.alarmState.alarmSettings.lightActive) {
                        // snoozeFlagT0 chooses between the configured snooze light level and full
                        // darkness; screen brightness follows the same flag only when brightness
                        // control is enabled.
                        if (activity.snoozeFlagT0) {
                            activity.sunAlpha = activity.alarmState.alarmSettings.snoozeAlpha;
                        } else {
                            activity.sunAlpha = 0;
                        }
                        if (activity.appSettings.lightUseBrightness) {
                            if (activity.snoozeFlagT0) {
                                activity.brightness = activity.alarmState.alarmSettings.snoozeBrightness;
                            } else {
                                activity.brightness = 0;
                            }
                        }
                    }
                    // Leaving snooze at its end or on low battery saves the minute, light alpha,
                    // screen brightness and volume target reached so far. The WAKEUP case reads
                    // pendingSettings, ambientLevel, pendingWakeCount and sunSpeed to resume its
                    // ramps from these values.
                    if (nowMillis > activity.computeSnoozeEnd() || activity.batteryLow) {
                        activity.transitSnoozeToWakeup();
                        activity.pendingSettings = elapsedMinutes;
                        activity.ambientLevel = activity.sunAlpha;
                        activity.pendingWakeCount = activity.brightness;
                        activity.sunSpeed = activity.sunBrightness;
                    }
                }
                break;
            case WAKEUP:
                // Battery status is refreshed first, because the branches below read batteryLow
                // and batteryLowNotify.
                activity.updateBatteryStatus(nowMillis, false);
                // Missing settings are logged and a backup alarm is scheduled one minute ahead;
                // the tick chain then ends here.
                if (activity.alarmState == null || activity.alarmState.alarmSettings == null) {
                    activity.logDebug("", "Null in Wakeup fullScreenSettings==0: " + activity.alarmState);
                    if (SettingsUtils.isBeforeReleaseDate()) {
                        SettingsUtils.reportException(activity.appContext, new Exception(""), "Null in Wakeup", true);
                    }
                    activity.alarmManagement.scheduleAlarm(activity.appContext, 32003, nowMillis + 60000L);
                    activity.alarmFuture = null;
                    return;
                }
                // Wake-up stops itself after maxWakeUpMinutes counted from the wake-up time, with
                // any snoozes included.
                if (elapsedMinutes >= activity.alarmState.alarmSettings.maxWakeUpMinutes) {
                    activity.logDebug("", "calling stopwakeup from wakeup maxWakeUpMinutes");
                    activity.stopWakeup(true, true);
                } else {
                    // Once low battery has been announced, only the volume keeps ramping: from 0
                    // to soundFinalVolume over 10 six-second steps (one minute) from
                    // breathCountStart. Light, vibration and auto-snooze are skipped on these
                    // ticks.
                    if(activity.batteryLowNotify) {
                        activity.sunBrightness = SettingsUtils.interpolateFloat(breathCount, activity.breathCountStart, 10, 0, activity.alarmState.alarmSettings.soundFinalVolume);
                    }
                    else if (activity.batteryLow) {
                        activity.soundManager.play(activity.appContext, 0f, true, activity.appSettings.nightModeSoundUseSystemVolume, activity.appSettings.nightModeSoundUseSystemVolume, activity.alarmState.alarmSettings.soundChannels[activity.soundSwitchIndex].createSound(activity.appContext), activity.alarmState.alarmSettings.getAudioStreamType(), false);
                        activity.breathCountStart = breathCount;
                        activity.batteryLowNotify = true;
                        activity.analytics.logEvent("my_low_bat", null);
                        AppLog.instance.log("", activity.getString(R.string.battery_to_low_notify));
                    }
                    else
                    {
                        boolean snoozeAutoActive = false;
                        // The first auto-snooze is measured from the wake-up time. After an
                        // earlier snooze it is measured from the resume minute plus that snooze's
                        // length; for example, resuming at minute 12 with length 5 and
                        // snoozeAutoTime 10 snoozes again at minute 27.
                        if (activity.alarmState.alarmSettings.snoozeAutoEnabled && activity.isSnoozeAllowed()) {
                            if (!activity.snoozedBefore && elapsedMinutes >= activity.alarmState.alarmSettings.snoozeAutoTime) {
                                snoozeAutoActive = true;
                            }
                            else if (activity.alarmState.alarmSettings.snoozeAutoEnabled && activity.snoozedBefore && elapsedMinutes >= activity.pendingSettings + activity.alarmState.alarmSettings.snoozeLengthOrZero(activity.snoozeCount) + activity.alarmState.alarmSettings.snoozeAutoTime)
                            {
                                snoozeAutoActive = true;
                            }
                        }
                        if (snoozeAutoActive) {
                            activity.logDebug("", "auto snooze");
                            // The argument is false only when snoozeModes is exactly fullOnly.
                            activity.transitToSnooze(!activity.alarmState.alarmSettings.snoozeModes.equals("fullOnly"));
                        }
                        else {
                            int l_start;
                            int l_len;
                            float l_aStart;
                            int	l_iStart;
                            if (activity.alarmState.alarmSettings.lightActive) {
                                // after a snooze the ramp continues from the values reached before snoozing
                                if (activity.snoozedBefore && activity.pendingSettings > activity.alarmState.alarmSettings.lightStartMinutes) {
                                    l_start = activity.pendingSettings;
                                    l_len= activity.alarmState.alarmSettings.snoozeLengthOrZero(activity.snoozeCount);
                                    l_aStart = activity.ambientLevel;
                                    l_iStart = activity.pendingWakeCount;
                                }
                                else {
                                    l_start = activity.alarmState.alarmSettings.lightStartMinutes;
                                    l_len = activity.alarmState.alarmSettings.lightRampDurationMinutes;
                                    l_aStart = activity.alarmState.alarmSettings.lightStartAlpha;
                                    l_iStart = activity.alarmState.alarmSettings.lightStartBrightness;
                                }
                                // sleepTimerDone acts as a once-only flag here: the first tick at
                                // or after the ramp's start minute records its step in
                                // lightRampStart, which is then passed to applyBrightnessRamp on
                                // every tick.
                                if (elapsedMinutes >= l_start && !activity.sleepTimerDone) {
                                    activity.sleepTimerDone=true;
                                    activity.lightRampStart=breathCount;
                                    activity.brightnessWasControlled=false;
                                }
                                activity.applyBrightnessRamp(breathCount, elapsedMinutes, activity.lightRampStart, l_start, l_len,
                                        l_aStart, l_iStart,
                                        activity.alarmState.alarmSettings.lightFinalAlpha, activity.alarmState.alarmSettings.lightFinalBrightness,
                                        activity.alarmState.alarmSettings.lightUseFlashlight, activity.alarmState.alarmSettings.flashLightCameraId,
                                        activity.appSettings.lightUseBrightness,
                                        activity.alarmState.alarmSettings.lightFinalPulse, activity.alarmState.alarmSettings.lightFinalPulseInterval,
                                        activity.alarmState.alarmSettings.lightFinalPulseAlpha);
                            }
                            if (activity.alarmState.alarmSettings.soundActive) {
                                int s_start;
                                int s_len;
                                float s_volStart;
                                // As with the light, a snooze that ended after the sound's start
                                // minute restarts the sound ramp at the resume minute. That ramp
                                // runs over the snooze length and starts from the volume target
                                // saved as sunSpeed.
                                if (activity.snoozedBefore && activity.pendingSettings > activity.alarmState.alarmSettings.soundStartMinutes)
                                {
                                    s_start = activity.pendingSettings;
                                    s_len = activity.alarmState.alarmSettings.snoozeLengthOrZero(activity.snoozeCount);
                                    s_volStart = activity.sunSpeed;
                                }
                                else
                                {
                                    s_start = activity.alarmState.alarmSettings.soundStartMinutes;
                                    s_len = activity.alarmState.alarmSettings.soundRampDurationMinutes;
                                    s_volStart = 0;
                                }
                                if (elapsedMinutes >= s_start) {
                                    // soundPlaying and soundStarted limit the start to one tick. A
                                    // channel is chosen and played at volume 0 only if nothing is
                                    // already playing; the audible fade-in comes from the volume
                                    // step further down.
                                    if (!activity.soundPlaying && !activity.soundStarted) {
                                        activity.soundPlaying = true;
                                        activity.soundActivated = true;
                                        if (!activity.soundManager.isPlaying()) {
                                            activity.soundSwitchIndex = activity.soundSwitchIndex(elapsedMinutes);
                                            activity.soundManager.play(activity.appContext, 0f, true, activity.appSettings.nightModeSoundUseSystemVolume, activity.appSettings.nightModeSoundUseSystemVolume, activity.alarmState.alarmSettings.soundChannels[activity.soundSwitchIndex].createSound(activity.appContext), activity.alarmState.alarmSettings.getAudioStreamType(), false);
                                            activity.logDebug("soundManager", "startSound: ");
                                        }
                                        activity.breathCountStart = breathCount;
                                    }
                                    // sunBrightness is only the target volume. With s_len 3 it
                                    // rises from s_volStart to soundFinalVolume over 30 steps
                                    // (three minutes) counted from breathCountStart.
                                    activity.sunBrightness = SettingsUtils.interpolateFloat(breathCount, activity.breathCountStart, s_len * 10, s_volStart, activity.alarmState.alarmSettings.soundFinalVolume);
                                }
                            }
                            int vibration_len;
                            int vibStart;
                            if (activity.alarmState.alarmSettings.vibrationActive) {
                                if (activity.snoozedBefore && activity.pendingSettings > activity.alarmState.alarmSettings.vibrationStartMinutes)
                                {
                                    vibStart = activity.pendingSettings;
                                    vibration_len = activity.alarmState.alarmSettings.snoozeLengthOrZero(activity.snoozeCount);
                                }
                                else
                                {
                                    vibStart = activity.alarmState.alarmSettings.vibrationStartMinutes;
                                    vibration_len = activity.alarmState.alarmSettings.vibrationRampDurationMinutes;
                                }

                                if (elapsedMinutes >= vibStart) {
                                    // Setting lastVibrationTime to 0 makes the interval check
                                    // below pass at once, so the first pulse comes on the tick the
                                    // vibration ramp starts.
                                    if (!activity.vibrationStarted) {
                                        activity.vibrationStarted = true;
                                        activity.vibrationStartTenths = breathCount;
                                        activity.lastVibrationTime = 0;
                                    }
                                    // Interval and pulse length both move from their start values
                                    // to their final values over vibration_len minutes in
                                    // six-second steps, measured from vibrationStartTenths.
                                    activity.vibrationIntervalSeconds= SettingsUtils.interpolateInt(breathCount, activity.vibrationStartTenths, vibration_len *10, activity.alarmState.alarmSettings.vibrationStartIntervalSeconds, activity.alarmState.alarmSettings.vibrationFinalIntervalSeconds);
                                    Log.d("VibrationInterval",String.format("%d",activity.vibrationIntervalSeconds));
                                    activity.vibrationLength=SettingsUtils.interpolateInt(breathCount, activity.vibrationStartTenths, vibration_len *10, activity.alarmState.alarmSettings.vibrationStartLengthMilliseconds, activity.alarmState.alarmSettings.vibrationFinalLengthMilliseconds);
                                    Log.d("VibrationLength",String.format("%d",activity.vibrationLength));

                                    // Pulses fire when more than vibrationIntervalSeconds have
                                    // passed since the last one; because this is checked once per
                                    // tick, the actual spacing can run up to one tick delay
                                    // longer.
                                    if (nowMillis - activity.lastVibrationTime > activity.vibrationIntervalSeconds * 1000) {
                                        activity.logDebug("vibrate", "vibrate " + String.valueOf(activity.vibrationLength));
                                        activity.ambientManager.vibrate(activity.vibrationLength);
                                        activity.lastVibrationTime = nowMillis;
                                    }
                                }
                            }
                        }


                    }
               }
               break;
            case POWER_NAP:
                activity.applyPowerNapStep();
                break;
            default:
                break;
        }

        // sunBrightnessFactor is a target on a 0 to 39 scale; during wake-up or snooze with light
        // it falls from 39 to 0 across the light ramp.
        if (activity.isAlarmOrSleepActive())
        {
            if (activity.isWakeupOrSnooze() && activity.alarmState.alarmSettings.lightActive) {
                activity.sunBrightnessFactor = SettingsUtils.interpolateInt(breathCount,  activity.alarmState.alarmSettings.lightStartMinutes *10, activity.alarmState.alarmSettings.lightRampDurationMinutes *10, 39, 0);
                // In SUNSET mode the scale is halved and inverted: with integer division, 39
                // becomes 39 - 19 = 20 and 0 becomes 39, so the target rises from 20 to 39.
                if (activity.alarmState.alarmSettings.adjustWakeupTime == AlarmSettings.AdjustMode.SUNSET) {
                    activity.sunBrightnessFactor=39-activity.sunBrightnessFactor/2;
                }
            }
            else if (activity.isSleepModeActive() && activity.getActiveSleepSettings().lightActive) {
                activity.sunBrightnessFactor = activity.computeSleepProgress(activity.getActiveSleepSettings());
            }
        }
        else if (FullscreenActivity.screenMode == FullscreenActivity.ScreenMode.NIGHT_CLOCK) {
            activity.sunStateCache = activity.computeSunState();
            activity.sunBrightnessFactor = activity.sunStateCache.level;
        }

        activity.infoNeedsUpdate = false;
        // dimStep moves one unit per tick toward the target, so a full change from 39 to 0 takes
        // 39 ticks, about four seconds at the 100 ms delay.
        if (activity.dimStep != activity.sunBrightnessFactor) {
            activity.breathPercent = Math.min(activity.breathPercent, 100);
            if (!activity.forceUpdate || nowMillis + 1000 > activity.lastUpdateTime) {
                activity.dimStep = SettingsUtils.approachInt(activity.dimStep, activity.sunBrightnessFactor, 1);
                if (!activity.isAlarmOrSleepActive()) {
                    if (FullscreenActivity.screenMode != FullscreenActivity.ScreenMode.NIGHT_CLOCK || !FullscreenActivity.softLightOn && !activity.keepSunPosition) {
                        // Outside alarm and sleep modes the sun offset follows dimStep inversely:
                        // dimStep 39 gives 0 and dimStep 0 gives 1. In the night clock it is left
                        // alone while soft light is on or keepSunPosition is set.
                        activity.sunOffsetFactor = (39 - activity.dimStep) / 39.0f;
                    }
                    activity.updateAlphaForMode();
                }
                activity.infoNeedsUpdate = true;
                activity.lastUpdateTime = nowMillis;
                activity.forceUpdate = true;
                activity.pendingDisplayMode=true;
            }
        }

        // The current alphas are read back from the views, so each step below starts from what is
        // actually shown; differences under 0.01 count as reached.
        activity.mainFrameAlpha = activity.mainFrame.getAlpha();
        activity.sunViewAlpha = activity.sunView.getAlpha();
        boolean manualBrightnessNeedsUpdate = Math.abs(activity.mainFrameAlpha - activity.sunAlpha) > 0.01;
        boolean sunViewNeedsUpdate = Math.abs(activity.sunViewAlpha - activity.sunOffsetFactor) > 0.01;
        boolean backgroundShouldBeOpaque = Math.abs(activity.sunViewAlpha) < 0.01;
        boolean savedAlphaNeedsUpdate = Math.abs(activity.savedAlpha-activity.mainAlpha)>0.01;
        boolean sunViewShouldBeOpaque = !backgroundShouldBeOpaque && activity.sunOffsetFactor == 0.0;
        boolean skipSunBlend = Math.abs(activity.mainFrameAlpha) < 0.01 && activity.sunAlpha>0.01;
        // The step passed to approachFloat is lightBrightness / 255 (for example, 51 gives 0.2).
        // It becomes 99999, far beyond any alpha difference, while the sun view's alpha is near 0.
        // Both this blend and the next are held while the sun view is visible and its target
        // offset is 0.
        if(savedAlphaNeedsUpdate && !sunViewShouldBeOpaque) {
            activity.brightnessRampStarted=true;
            float speed = activity.appSettings.lightBrightness / 255.0f;
            float sunSpeed_f = 99999f;
            if (!backgroundShouldBeOpaque) sunSpeed_f = speed;
            activity.savedAlpha = SettingsUtils.approachFloat(activity.savedAlpha, activity.mainAlpha, sunSpeed_f);
            activity.breathPercent = Math.min(activity.breathPercent, 100);
            activity.pendingDisplayMode=true;
        }
        if (manualBrightnessNeedsUpdate && !sunViewShouldBeOpaque) {
            activity.sunAlphaDirty=true;
            float speed = activity.appSettings.lightBrightness / 255.0f;
            float sunSpeed_f = 99999f;
            if (!backgroundShouldBeOpaque) sunSpeed_f = speed;
            activity.mainFrameAlpha = SettingsUtils.approachFloat(activity.mainFrameAlpha, activity.sunAlpha, sunSpeed_f);
            activity.breathPercent = Math.min(activity.breathPercent, 100);
            activity.pendingDisplayMode=true;
        }
        // The sun view's alpha follows sunOffsetFactor at the same speed, except while the main
        // frame is invisible but its target alpha is still above 0.01.
        if (sunViewNeedsUpdate && !skipSunBlend) {
            activity.sunSizeDirty=true;
            float speed = activity.appSettings.lightBrightness / 255.0f;
            activity.sunViewAlpha = SettingsUtils.approachFloat(activity.sunViewAlpha, activity.sunOffsetFactor, speed);
            activity.breathPercent = Math.min(activity.breathPercent, 100);
            activity.pendingDisplayMode=true;
        }

        // sunAnimating holds the previous tick's isDimmingComplete, so the big night clock is set
        // and the UI rebuilt only on the tick dimming becomes complete; other ticks just refresh
        // the info texts.
        if (activity.isDimmingComplete() && !activity.sunAnimating) {
            activity.nightClockPhase =  FullscreenActivity.NightClockPhase.BIG_NIGHT_CLOCK;
            activity.updateUi(false, false,false);
        }
        else
        {
            activity.updateInfoTexts();
        }

        // nightAnimating likewise holds the previous isSunriseDark, so the UI is rebuilt once for
        // each change of that state.
        if (activity.isSunriseDark() != activity.nightAnimating) {
            activity.updateUi(false, false, false);
        }
        // With sundial adjustment, entering or leaving the Night phase refreshes the screen when
        // the shown clock no longer fits: leaving Night while the big night clock shows, or
        // entering Night while the moon shows.
        if (FullscreenActivity.screenMode == FullscreenActivity.ScreenMode.NIGHT_CLOCK && !activity.isAlarmOrSleepActive() && (activity.appSettings.displaySettings.sundialAdjust)) {
            if (activity.sunState != null && (activity.sunState.phase == SundialResult.SundialPhase.Night && activity.sunStateCache.phase != SundialResult.SundialPhase.Night && activity.nightClockPhase==FullscreenActivity.NightClockPhase.BIG_NIGHT_CLOCK
                    || activity.sunState.phase != SundialResult.SundialPhase.Night && activity.sunStateCache.phase == SundialResult.SundialPhase.Night && activity.nightClockPhase==FullscreenActivity.NightClockPhase.MOON
            ))
            {
                activity.runOnUiThread(()->refreshScreen());
                AppLog.instance.log("", "night clock sundialPhase change requires night clock change");
            }
        }
        // These saves must come after the checks above, which compare against the previous tick's
        // values.
        activity.sunAnimating=activity.isDimmingComplete();
        activity.sunState = activity.sunStateCache;
        activity.nightAnimating = activity.isSunriseDark();

        // System brightness moves toward brightness by lightMaxChangeSpeed per tick; for example,
        // 100 toward 150 with speed 10 gives 110, and the shortened delay keeps it stepping.
        if (activity.appSettings.lightUseBrightness && activity.brightnessController.isBrightnessControlled()) {
            int interpolationStart= activity.brightnessController.readSystemBrightness();
            if (interpolationStart!= activity.brightness) {
                interpolationStart= SettingsUtils.approachInt(interpolationStart, activity.brightness, activity.appSettings.lightMaxChangeSpeed);
                activity.brightnessController.setSystemBrightness(interpolationStart);
                activity.pendingDisplayMode = true;
                activity.breathPercent = Math.min(activity.breathPercent, 100);
            }
        }
        if (activity.soundManager.isPlaying() ) {
            // a pending stop fades the volume out before the sound is stopped
            if (activity.soundStarted) activity.sunBrightness=0;
            // Volume steps by 0.03137255 per tick, so a full rise from 0 to 1 needs 32 ticks,
            // about 3.2 seconds at the 100 ms delay.
            if (Math.abs(activity.previousMediaPlayerVolume-activity.sunBrightness) > 0.01 ) {
                Log.d("Volume",String.format("%f",activity.sunBrightness));
                activity.previousMediaPlayerVolume = SettingsUtils.approachFloat(activity.previousMediaPlayerVolume, activity.sunBrightness, 0.03137255f);
                activity.soundManager.setVolume(activity.previousMediaPlayerVolume);
                activity.breathPercent = Math.min(activity.breathPercent, 100);
                activity.pendingDisplayMode = true;
            }
            else {
                // The sound is stopped only once the fade has reached its target. A return of -1
                // from stop is reported on the UI thread, and only before the release date.
                if (activity.soundStarted) {
                    activity.logDebug("soundManager", "stop");
                    if (activity.soundManager.stop()==-1 && SettingsUtils.isBeforeReleaseDate()) {
                        activity.runOnUiThread(new MediaPlayerNullReporter(this));
                    }

                    activity.soundStarted = false;
                }
            }
        } else {
            // Clears a stop request when the sound has already ended, since a set soundStarted
            // would block the next sound start in the WAKEUP case.
            if (activity.soundStarted)
            {
                activity.soundStarted = false;
                activity.logDebug("soundManager", "deactivated was not active");
            }
        }


        if (activity.isWakeupOrSnooze())
        {
            // A change of sound channel for the current minute spans several ticks when
            // soundChangeFinal is set. While the old sound plays, soundStarted requests the
            // fade-out and stop above. On a later tick with nothing playing, the old item's
            // rotation is advanced and the new channel starts at the current target volume.
            int currentSwitch = activity.soundSwitchIndex(elapsedMinutes);
            if (activity.soundSwitchIndex != currentSwitch) {
                if (activity.alarmState.alarmSettings.soundChangeFinal) {
                    if (activity.soundManager.isPlaying()) {
                        if (!activity.soundStarted) {
                            activity.soundStarted = true;
                        }
                    } else {
                        SoundItem mediaStream = activity.alarmState.alarmSettings.soundChannels[activity.soundSwitchIndex].createSound(activity.appContext);
                        SettingsUtils.advanceRotation(mediaStream, SettingsUtils.getAppPreferences(activity.appContext), false, activity.appSettings.hasAccess(activity.appSettings.alarmsFeature.id, SettingsUtils.getAppPreferences(activity.appContext)));
                        activity.soundSwitchIndex = currentSwitch;
                        activity.soundManager.play(activity.appContext, activity.sunBrightness, true, activity.appSettings.nightModeSoundUseSystemVolume, activity.appSettings.nightModeSoundUseSystemVolume, activity.alarmState.alarmSettings.soundChannels[currentSwitch].createSound(activity.appContext), activity.alarmState.alarmSettings.getAudioStreamType(), false);
                    }
                }
            }
        }
        // The chain continues while an alarm or sleep mode runs, while anything above is still
        // moving, or when continuousUpdate is set; otherwise it ends and alarmFuture is cleared.
        if (activity.isAlarmOrSleepActive() || activity.pendingDisplayMode || activity.continuousUpdate)
        {
            activity.alarmFuture = activity.scheduler.schedule(activity.alarmRunnable, activity.breathPercent, TimeUnit.MILLISECONDS);
            activity.timeSuffix = activity.debugDateFormat2.format(System.currentTimeMillis());
        }
        else {

            activity.alarmFuture = null;
            activity.logDebug("scheduler", "Not scheduling new alarmServiceRunnable");
        }
    }
}
