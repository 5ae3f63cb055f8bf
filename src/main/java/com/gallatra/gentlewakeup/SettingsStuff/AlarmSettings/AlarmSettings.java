/*
 * Holds one alarm's settings as public fields and turns them into concrete alarm times. The public
 * entry points wakeTimeWithLightLead and snoozeTime go through nextRepeatTime, which picks the
 * daily, weekly, monthly or one-off rule. Each rule places a day at its alarm start with
 * alarmTimeOnDay, which takes the wake time from the fixed hour and minute, the sun position or a
 * day-by-day time-shift list. It then moves that wake time by the earliest start offset of the
 * active light, sound and vibration channels. saveTo and loadFrom mirror each other on prefixed
 * SharedPreferences keys, and copySettings duplicates an instance. Day arithmetic uses Calendar in
 * the device's default zone and locale, while targetDateMillis and timeShiftList work in
 * activeTimeZone().
 */
package com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;

import com.gallatra.gentlewakeup.R;

import app.settings2.SettingsUtils;

import app.sound.SoundSpec;

import com.gallatra.gentlewakeup.HardwareManager.VibratorCompatible;

import com.gallatra.gentlewakeup.HardwareManager.Flashlight.FlashLight;


import location.StoredLocation;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Field initializers set the defaults, and the constructor then replaces the wake time, start date
 * and target date with values taken from the current moment, so a fresh instance is tied to when
 * it was created.
 */
public class AlarmSettings implements Serializable {
    public String name = "";
    public boolean alarmActive = false;
    /**
     * 7 and 0 hold only until the constructor overwrites them with the current hour and minute.
     */
    public int wakeUpHour = 7;
    public int wakeUpMinute = 0;
    public int maxWakeUpMinutes = 120;

    // repeat options
    public String repeatProfile = "no";
    /**
     * Any value other than daily, weekly or monthly, "no" included, sends nextRepeatTime to its
     * last branch, which gives today's alarm or tomorrow's.
     */
    public String repeatFrequency = "no"; // no, daily, weekly, monthly
    /**
     * Used as a modulus in nextRepeatTime, so it must be at least 1; it counts days, weeks or
     * months according to repeatFrequency.
     */
    public int repeatInterval = 1; // every x days/weeks/months
    /**
     * Bit n stands for Calendar.DAY_OF_WEEK value n, so bit 0 is never tested; e.g. Monday and
     * Friday are 1<<2 | 1<<6 = 68. A mask of 0 makes isWeekdayEnabled report every day as enabled.
     */
    public int repeatWeekdaysBits = 0; // 2^day, sunday is 1, saturday is 7
    /**
     * The default 1 enables only the 1st, and 0 enables every day; an enabled day beyond a short
     * month's end is moved to its last day by isMonthDayCounted.
     */
    public int repeatMonthDaysBits = 1; // 2^(day-1)
    /**
     * Day, zero-based Calendar.MONTH and year in the default zone; setStartDate writes the three,
     * and startDateMillis turns them back into that day's midnight.
     */
    public int repeatStartDay;
    public int repeatStartMonth;
    public int repeatStartYear;

    // snooze
    public boolean snoozePossible = true;
    public int snoozeLengthMinutes = 5;
    public int snoozePossibleTimes = 10;
    /**
     * Each later snooze is this many minutes shorter, so with the default length 5 and a value of
     * 2, snoozes 1 to 4 last 5, 3, 1 and -1 minutes; callers clamp the negative case.
     */
    public int snoozeShortenMinutes = 0;
    public String snoozeText = "Snooze";
    public float soundSnoozeVolume = 0.2f;
    /**
     * Read by snoozeLengthOrZero, which cuts it by however far the snooze length has dropped below
     * zero.
     */
    public int rampDurationMinutesAfterSnooze = 5;
    public int snoozePossibleMinutes = 15;
    public float snoozeAlpha = 0.3f;
    /**
     * Computed once from snoozeAlpha during initialization, 255 * 0.3 = 76.5 truncated to 76.
     * Later changes to snoozeAlpha do not update it, and the two are saved and loaded under
     * separate keys.
     */
    public int snoozeBrightness = (int)(255.0f * snoozeAlpha);
    public String snoozeModes = "softAndFull";
    public boolean snoozeAutoEnabled;
    public int snoozeAutoTime = 5;

    // light options
    public boolean lightActive = true;
    /**
     * Minutes relative to the wake time, negative meaning before it. With the default ramp, start
     * plus ramp is -20 + 20 = 0, the light's end value in getMaxOffsetMinutes.
     */
    public int lightStartMinutes = -20;
    public int lightRampDurationMinutes = 20;
    public float lightFinalAlpha = 1.0f;
    public float lightStartAlpha = 0.08f;
    public int lightFinalBrightness = 255;
    public int lightStartBrightness = 20;
    public boolean lightUseFlashlight = false;
    /**
     * Empty until loadDefaults picks the first flash-capable camera.
     */
    public String flashLightCameraId="";
    public boolean lightFinalPulse = false;
    public int lightFinalPulseInterval = 5000;
    public float lightFinalPulseAlpha = 0.3f;

    // sound options
    public boolean soundActive = true;
    /**
     * copySettings, saveTo and loadFrom walk this array by index, and the saved keys carry the
     * index, so the order of the channels is part of the stored format.
     */
    public SoundSpec[] soundChannels = {
        new SoundSpec(SoundSpec.ProviderType.INTERN, "birds", "", "soundAll"),
        new SoundSpec(SoundSpec.ProviderType.INTERN, "melody", "", "soundAll"),
    };
    /**
     * Like lightStartMinutes, in minutes from the wake time. getMinOffsetMinutes takes the
     * smallest start over the active channels, and getMaxOffsetMinutes takes the largest start
     * plus ramp.
     */
    public int soundStartMinutes = 0;
    public int soundRampDurationMinutes = 5;
    public float soundFinalVolume = 1.0f;
    /**
     * getAudioStreamType returns the alarm stream when this is set and the music stream otherwise.
     */
    public boolean soundForceSpeakers = true;
    public boolean soundChangeFinal = false;

    // vibration options
    public boolean vibrationActive = false;
    /**
     * Vibration is off by default at initialization; loadDefaults turns it on when the device
     * reports a vibrator, after which this start and ramp join the offset calculations.
     */
    public int vibrationStartMinutes = 5;
    public int vibrationRampDurationMinutes = 5;
    public int vibrationStartIntervalSeconds = 30;
    public int vibrationFinalIntervalSeconds = 5;
    public int vibrationStartLengthMilliseconds = 50;
    public int vibrationFinalLengthMilliseconds = 2000;

    // wakeup view misc options
    public String alarmText = "";
    /**
     * Like alarmText, this starts empty; loadDefaults sets alarmText and snoozeText but leaves
     * this one as it is.
     */
    public String overTimeText = "";
    public boolean weatherAnimation = true;
    public boolean showClothesSymbols = true;
    public int clothIndex = 0;
    public boolean showInfo = true;
    public boolean keyboardLight = false;
    public boolean showGoodMorning = true;
    public boolean showCountdowns = true;
    /**
     * No initializer, so it stays null until loadDefaults or loadFrom sets it; startApp below is
     * likewise null until loaded.
     */
    public String goodMorningText;
    public int goodMorningPresentDuration = 8;
    public boolean startAppEnabled;
    public String startApp;
    public boolean lightOnAfterWakeup;
    public String iconFile = "wakeup_nature";
    public float infoAlphaWakeupShow = 1.0f;
    public int weatherPresentDuration = 8;
    public int countdownsPresentDuration = 8;
    public boolean autoSlide = true;
    public boolean weatherCompactView = false;
    public boolean countdownCompactView = true;
    public int forecastResolution = 0;
    public boolean showWorkout = true;
    public int workoutPresentDuration = 8;
    public boolean autoStartWorkout = false;
    /**
     * Chooses how wakeTimeOnDay derives the wake time. NO uses wakeUpHour and wakeUpMinute, and
     * SUNRISE and SUNSET use the sun time at sundialSettings. TIME_SHIFT and TIME_CHANGE step the
     * time by a fixed amount per day towards the target date. It is persisted by ordinal.
     */
    public AdjustMode adjustWakeupTime = AdjustMode.NO;
    /**
     * Minutes added to the computed sun time in wakeTimeOnDay; it may be negative to wake before
     * sunrise or sunset.
     */
    public int sundialDisplaceMinutes = 0;
    public boolean targetTimeZoneSundialDefault = true;
    /**
     * Captured from the device zone at construction; activeTimeZone reads it only in sun modes
     * while targetTimeZoneSundialDefault is false.
     */
    public String targetTimeZoneSundial = TimeZone.getDefault().getID();

    // time shift options
    public String targetTimeZoneShift = TimeZone.getDefault().getID();
    /**
     * Target date with zero-based month, reassembled in activeTimeZone() by targetDateMillis.
     * setTargetDate leaves these unchanged in TIME_CHANGE mode, where the target comes from the
     * next zone change instead.
     */
    public int targetDay;
    public int targetMonth;
    public int targetYear;
    /**
     * Per-day step for TIME_SHIFT; shiftCount divides the total offset by it, rounding up.
     */
    public int timeShiftMinutes = 60;
    /**
     * When set, timeShiftList adds an entry timeShiftSleepHours before each shifted wake time
     * except the earliest, and isSnoozeShortened can become true.
     */
    public boolean useSleepHours = true;
    public int timeShiftSleepHours = 8;

    // time change options
    public int timeChangeMinutes = 10;

    // sundial location settings
    public StoredLocation sundialSettings;

    int spareCounter = 0;

    /**
     * Length of the n-th snooze, counting from 1. With length 5 and shorten 2, the 4th snooze
     * gives 5 - 3 * 2 = -1; this helper does not clamp.
     */
    private int snoozeLengthAt(int snoozeNumber) {
        return snoozeLengthMinutes - (snoozeNumber-1) * snoozeShortenMinutes;
    }

    /**
     * Returns the first alarm start after time, channel offset included. Every repeat branch first
     * returns the first occurrence from the start date when time lies before it. An alarm exactly
     * at time counts as passed, because each comparison is time < candidate.
     */
    private long nextRepeatTime(long time) {
        // Daily: alarms fall on every repeatInterval-th calendar day counted from the start date.
        if(repeatFrequency.equals("daily")) {
            long firstOccurrence = alarmTimeOnDay(startDateMillis());
            if(time < firstOccurrence) {
                return firstOccurrence;
            }
            // Days since the first occurrence modulo the interval; e.g. interval 3 and 7 days
            // elapsed gives 1, so the next alarm is 2 days on. Calendar days are counted, as a
            // daylight saving change makes the span an hour short of or over whole days.
            int dayRemainder = SettingsUtils.daysBetween(firstOccurrence, alarmTimeOnDay(time)) % repeatInterval;
            // Today is an alarm day and its alarm is still ahead.
            if(dayRemainder == 0 && time < alarmTimeOnDay(time)) {
                return alarmTimeOnDay(time);
            }
            // Otherwise jump to the next day at a multiple of the interval. With remainder 0 and
            // today's alarm passed, that is a whole interval later, e.g. 3 days for interval 3.
            return alarmTimeOnDay(addRepeatDays(time, repeatInterval - dayRemainder));
        } else if(repeatFrequency.equals("weekly")) {
            long firstOccurrence = nextWeeklyAlarm(startDateMillis());
            if(time < firstOccurrence) {
                return firstOccurrence;
            }
            // Weeks between the weeks of time and of the first occurrence, modulo the interval;
            // both are first enabled days so the difference is whole weeks of calendar days.
            int weekRemainder = (SettingsUtils.daysBetween(firstEnabledWeeklyTime(firstOccurrence), firstEnabledWeeklyTime(time)) / 7) % repeatInterval;
            // In an alarm week that still has an enabled day ahead of time, nextWeeklyAlarm finds
            // that day within the same week.
            if(weekRemainder == 0 && time < lastEnabledWeeklyTime(time)) {
                return nextWeeklyAlarm(time);
            }
            // Otherwise take the first enabled day of the week (interval - remainder) weeks on;
            // with interval 2 that is one week for remainder 1 and two weeks for remainder 0.
            return firstEnabledWeeklyTime(addRepeatDays(time, (repeatInterval - weekRemainder) * 7));
        } else if(repeatFrequency.equals("monthly")) {
            long monthGroup = nextMonthlyAlarm(startDateMillis());
            if(time < monthGroup) {
                return monthGroup;
            }
            // Months are counted as year * 12 + month between the start month and this month, so
            // the day within each month has no effect on the remainder.
            int monthRemainder = monthsBetween(firstEnabledMonthDay(monthGroup), firstEnabledMonthDay(time)) % repeatInterval;
            if(monthRemainder == 0 && time < lastEnabledMonthDay(time)) {
                return nextMonthlyAlarm(time);
            }
            // addMonths lands on the 1st of the target month, and firstEnabledMonthDay then moves
            // to that month's first counted day at alarm time.
            return firstEnabledMonthDay(addMonths(time, repeatInterval - monthRemainder));
        }
        // No repeat: today's alarm if it is still ahead of time, otherwise tomorrow's.
        return alarmTimeOnDay(addRepeatDays(time, time >= alarmTimeOnDay(time)?1:0));
    }

    /**
     * Keeps only the calendar day of time in the default zone; the time of day is dropped, and
     * startDateMillis later rebuilds midnight of that day.
     */
    public void setStartDate(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        repeatStartDay = calendar.get(Calendar.DAY_OF_MONTH);
        repeatStartMonth = calendar.get(Calendar.MONTH);
        repeatStartYear = calendar.get(Calendar.YEAR);
    }

    /**
     * Moves time to another day of its own month by the day difference and returns that day's
     * alarm start; e.g. from the 10th to targetDay 3 is -7 days. Going through addRepeatDays makes
     * days count along the shift list while a time shift runs.
     */
    long timeOnMonthDay(long time, int targetDay) {
        return alarmTimeOnDay(addRepeatDays(time, targetDay - dayOfMonth(time)));
    }

    /**
     * Three cases within time's month. Before the first counted day's alarm, that alarm is
     * returned. Before the last counted day's alarm, the next counted day is returned. Past it,
     * the result is the first counted day of the following month.
     */
    long nextMonthlyAlarm(long time) {
        if(time < firstEnabledMonthDay(time)) {
            return firstEnabledMonthDay(time);
        }
        if(time < lastEnabledMonthDay(time)) {
            return nextEnabledMonthDay(time);
        }
        return firstEnabledMonthDay(addMonths(time, 1));
    }

    /**
     * Scans from the 1st upward and returns 0 only when no day of the month counts; with a zero
     * mask every day is enabled, so day 1 is found.
     */
    long firstEnabledMonthDay(long time) {
        int totalDays = daysInMonth(time);
        for(int day = 1; day <= totalDays; day++)
            if(isMonthDayCounted(day, totalDays))
                return timeOnMonthDay(time, day);
        return 0L;
    }

    /**
     * Same scan from the month's last day downward. With only the 31st enabled, a 30-day month
     * yields the 30th, because isMonthDayCounted lets the last day stand in for later days.
     */
    long lastEnabledMonthDay(long time) {
        int totalDays = daysInMonth(time);
        for(int day = totalDays; day > 0; day--)
            if(isMonthDayCounted(day, totalDays))
                return timeOnMonthDay(time, day);
        return 0L;
    }

    /**
     * Starts at today's day-of-month so today's alarm counts while still ahead. nextMonthlyAlarm
     * calls it only when time lies before the last counted day's alarm, so a match exists there;
     * otherwise 0 is returned.
     */
    long nextEnabledMonthDay(long time) {
        int totalDays = daysInMonth(time);
        for(int day = dayOfMonth(time); day <= totalDays; day++) {
            long candidateTime = timeOnMonthDay(time, day);
            if(isMonthDayCounted(day, totalDays) && time < candidateTime)
                return candidateTime;
        }
        return 0L;
    }

    int dayOfMonth(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * getActualMaximum gives the real length of time's month in the default zone, 28 to 31, taking
     * leap years into account.
     */
    int daysInMonth(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Difference of year * 12 + month values; the day within each month is ignored. November of
     * one year to February of the next gives (12y + 13) - (12y + 10) = 3.
     */
    int monthsBetween(long fromTime, long toTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(toTime);
        int totalMonths = calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH);
        calendar.setTimeInMillis(fromTime);
        return totalMonths - (calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH));
    }

    /**
     * Adds on a single month count, so crossing a year or using a negative amount needs no special
     * case. December (month 11) plus 1 gives total % 12 = 0, January of the next year.
     */
    long addMonths(long time, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int totalMonths = calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH) + amount;
        // Day 1 at 00:00:00 is set, so adding a month to the 31st cannot spill into the month
        // after. The callers move on to a counted day and reset the time of day.
        calendar.set(totalMonths / 12, totalMonths % 12, 1, 0, 0, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Same three cases as nextMonthlyAlarm, within time's locale week; past the last enabled day
     * it rolls 7 days on and takes that week's first enabled day.
     */
    long nextWeeklyAlarm(long time) {
        if(time < firstEnabledWeeklyTime(time)) {
            return firstEnabledWeeklyTime(time);
        }
        if(time < lastEnabledWeeklyTime(time)) {
            return nextEnabledWeeklyTime(time);
        }
        return firstEnabledWeeklyTime(addRepeatDays(time, 7));
    }

    /**
     * Visits weekdays in locale order from getFirstDayOfWeek, so which day is first depends on the
     * device locale. Returns 0 when none of days 1 to 7 is enabled.
     */
    long firstEnabledWeeklyTime(long time) {
        int startDay = Calendar.getInstance().getFirstDayOfWeek();
        for(int day = 0; day < 7; day++)
            if(isWeekdayEnabled(weekdayShift(startDay, day)))
                return weeklyTimeFor(time, weekdayShift(startDay, day));
        return 0L;
    }

    /**
     * Same walk backwards from the sixth offset after the week start, returning the last enabled
     * day of time's week.
     */
    long lastEnabledWeeklyTime(long time) {
        int startDay = Calendar.getInstance().getFirstDayOfWeek();
        for(int day = 6; day >= 0; day--)
            if(isWeekdayEnabled(weekdayShift(startDay, day)))
                return weeklyTimeFor(time, weekdayShift(startDay, day));
        return 0L;
    }

    /**
     * Checks only the days left in time's locale week, starting with today; 0 means none of them
     * still has an alarm ahead.
     */
    long nextEnabledWeeklyTime(long time) {
        Calendar calendar = Calendar.getInstance();
        int currentDay = weekdayOf(time);
        // Position of today within the locale week. With Monday (2) as first day, Thursday (5)
        // gives (5 + 7 - 2) % 7 = 3, so the loop checks 4 days, Thursday to Sunday.
        int offsetFromWeekStart = (currentDay + 7 - calendar.getFirstDayOfWeek()) % 7;
        for(int day = 0; day < 7 - offsetFromWeekStart; day++) {
            long candidateTime = weeklyTimeFor(time, weekdayShift(currentDay, day));
            if(isWeekdayEnabled(weekdayShift(currentDay, day)) && time < candidateTime)
                return candidateTime;
        }
        return 0L;
    }

    /**
     * Wraps 1 to 7 forward; e.g. start 2 (Monday) with offset 6 gives (1 + 6) % 7 + 1 = 1, Sunday.
     */
    int weekdayShift(int startDay, int offset) {
        return (startDay - 1 + offset) % 7 + 1;
    }

    int weekdayOf(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Places time on targetDay within the same locale week and returns that day's alarm start. The
     * day shift is the difference of both positions from the week start.
     */
    long weeklyTimeFor(long time, int targetDay) {
        int currentDay = weekdayOf(time);
        Calendar calendar = Calendar.getInstance();
        // With Monday first, current Wednesday (4) sits at 2 and target Monday (2) at 0, so the
        // shift is -2 days, back to the start of the week rather than forward to the next Monday.
        int shiftedTarget = (targetDay + 7 - calendar.getFirstDayOfWeek()) % 7;
        int shiftedCurrent = (currentDay + 7 - calendar.getFirstDayOfWeek()) % 7;
        return alarmTimeOnDay(addRepeatDays(time, shiftedTarget - shiftedCurrent));
    }

    /**
     * Shift binds tighter than &, so this tests bit day alone; a zero mask means nothing chosen
     * and counts as every day enabled.
     */
    public boolean isWeekdayEnabled(int day) {
        return (1 << day & repeatWeekdaysBits) > 0 || repeatWeekdaysBits == 0;
    }

    /**
     * Tests bit day - 1, so days run from 1; a zero mask again enables every day.
     */
    public boolean isMonthDayEnabled(int day) {
        return (1 << (day-1) & repeatMonthDaysBits) > 0 || repeatMonthDaysBits == 0;
    }

    /**
     * A day counts when enabled, or when it is the month's last day and a later day up to 31 is
     * enabled. With the 30th and 31st enabled, February's 28th counts once, standing in for both.
     */
    boolean isMonthDayCounted(int day, int totalDays) {
        return isMonthDayEnabled(day) || day == totalDays && hasLaterMonthDay(day);
    }

    /**
     * Looks up to day 31 regardless of the current month's length.
     */
    boolean hasLaterMonthDay(int day) {
        for(int laterDay = day + 1; laterDay <= 31; laterDay++)
            if(isMonthDayEnabled(laterDay))
                return true;
        return false;
    }

    /**
     * Sets the start date to today, the wake time to the current minute and the target date to 14
     * days ahead, all in the default zone.
     */
    public AlarmSettings() {
        long now = System.currentTimeMillis();
        setStartDate(now);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        wakeUpHour = calendar.get(Calendar.HOUR_OF_DAY);
        wakeUpMinute = calendar.get(Calendar.MINUTE);
        // Noon keeps the target day clear of midnight; adjustWakeupTime is still NO here, so
        // setTargetDate stores the date.
        calendar.add(Calendar.DATE,14);
        calendar.set(Calendar.HOUR_OF_DAY,12);
        setTargetDate(calendar.getTimeInMillis());
    }

    /**
     * Starts from a fresh instance, so the constructor's values fill anything not copied.
     * alarmActive is not copied, which leaves the copy with false. Sound channels are copied field
     * by field into the new instance's own SoundSpec objects.
     */
    public AlarmSettings copySettings() {
        AlarmSettings settings = new AlarmSettings();
        settings.name = name;
        copyRepeatFields(settings);
        settings.maxWakeUpMinutes = maxWakeUpMinutes;
        settings.snoozePossible = snoozePossible;
        settings.snoozeAutoEnabled = snoozeAutoEnabled;
        settings.snoozeAutoTime = snoozeAutoTime;
        settings.snoozeLengthMinutes = snoozeLengthMinutes;
        settings.snoozePossibleTimes = snoozePossibleTimes;
        settings.snoozeShortenMinutes = snoozeShortenMinutes;
        settings.snoozePossibleMinutes = snoozePossibleMinutes;
        settings.snoozeAlpha = snoozeAlpha;
        settings.snoozeBrightness = snoozeBrightness;
        settings.snoozeModes = snoozeModes;
        settings.rampDurationMinutesAfterSnooze = rampDurationMinutesAfterSnooze;
        settings.lightActive = lightActive;
        settings.lightStartMinutes = lightStartMinutes;
        settings.lightRampDurationMinutes = lightRampDurationMinutes;
        settings.lightFinalAlpha = lightFinalAlpha;
        settings.lightStartAlpha = lightStartAlpha;
        settings.lightFinalBrightness = lightFinalBrightness;
        settings.lightStartBrightness = lightStartBrightness;
        settings.lightUseFlashlight = lightUseFlashlight;
        settings.flashLightCameraId = flashLightCameraId;
        settings.lightFinalPulse = lightFinalPulse;
        settings.lightFinalPulseInterval = lightFinalPulseInterval;
        settings.lightFinalPulseAlpha = lightFinalPulseAlpha;
        settings.soundActive = soundActive;
        settings.soundStartMinutes = soundStartMinutes;
        settings.soundRampDurationMinutes = soundRampDurationMinutes;
        settings.soundFinalVolume = soundFinalVolume;
        settings.soundSnoozeVolume = soundSnoozeVolume;
        settings.soundForceSpeakers = soundForceSpeakers;
        settings.soundChangeFinal = soundChangeFinal;
        settings.vibrationActive = vibrationActive;
        settings.vibrationStartMinutes = vibrationStartMinutes;
        settings.vibrationRampDurationMinutes = vibrationRampDurationMinutes;
        settings.vibrationStartIntervalSeconds = vibrationStartIntervalSeconds;
        settings.vibrationFinalIntervalSeconds = vibrationFinalIntervalSeconds;
        settings.vibrationStartLengthMilliseconds = vibrationStartLengthMilliseconds;
        settings.vibrationFinalLengthMilliseconds = vibrationFinalLengthMilliseconds;
        settings.alarmText = alarmText;
        settings.snoozeText = snoozeText;
        settings.overTimeText = overTimeText;
        settings.showInfo = showInfo;
        settings.keyboardLight = keyboardLight;
        // Indexes the new array with this array's length, so both must hold the same number of
        // channels, as the field initializer gives every new instance.
        for (int i = 0; i < soundChannels.length; i++) {
            settings.soundChannels[i].providerType = soundChannels[i].providerType;
            settings.soundChannels[i].name  = soundChannels[i].name;
            settings.soundChannels[i].displayName  = soundChannels[i].displayName;
            settings.soundChannels[i].category  = soundChannels[i].category;
        }
        settings.weatherAnimation = weatherAnimation;
        settings.showClothesSymbols = showClothesSymbols;
        settings.clothIndex = clothIndex;
        settings.showGoodMorning = showGoodMorning;
        settings.showCountdowns = showCountdowns;
        settings.goodMorningText = goodMorningText;
        settings.goodMorningPresentDuration = goodMorningPresentDuration;
        settings.startAppEnabled = startAppEnabled;
        settings.startApp = startApp;
        settings.lightOnAfterWakeup = lightOnAfterWakeup;
        settings.iconFile = iconFile;
        settings.infoAlphaWakeupShow = infoAlphaWakeupShow;
        settings.weatherPresentDuration = weatherPresentDuration;
        settings.countdownsPresentDuration = countdownsPresentDuration;
        settings.autoSlide = autoSlide;
        settings.weatherCompactView = weatherCompactView;
        settings.countdownCompactView = countdownCompactView;
        settings.forecastResolution = forecastResolution;
        settings.showWorkout = showWorkout;
        settings.workoutPresentDuration = workoutPresentDuration;
        settings.autoStartWorkout = autoStartWorkout;
        settings.adjustWakeupTime = adjustWakeupTime;
        settings.sundialDisplaceMinutes = sundialDisplaceMinutes;
        settings.targetTimeZoneSundial = targetTimeZoneSundial;
        settings.targetTimeZoneSundialDefault = targetTimeZoneSundialDefault;
        settings.targetTimeZoneShift = targetTimeZoneShift;
        settings.targetDay = targetDay;
        settings.targetMonth = targetMonth;
        settings.targetYear = targetYear;
        settings.timeShiftMinutes = timeShiftMinutes;
        settings.useSleepHours = useSleepHours;
        settings.timeShiftSleepHours = timeShiftSleepHours;
        settings.timeChangeMinutes = timeChangeMinutes;
        // Copied through StoredLocation.copy(); a null location leaves the copy's field at its
        // null default.
        if(sundialSettings != null)
            settings.sundialSettings = sundialSettings.copy();
        return settings;
    }

    /**
     * Copies the wake time together with the repeat rule, since nextRepeatTime needs both;
     * copySettings relies on it for these fields.
     */
    public void copyRepeatFields(AlarmSettings target) {
        target.wakeUpHour = wakeUpHour;
        target.wakeUpMinute = wakeUpMinute;
        target.repeatProfile = repeatProfile;
        target.repeatFrequency = repeatFrequency;
        target.repeatInterval = repeatInterval;
        target.repeatWeekdaysBits = repeatWeekdaysBits;
        target.repeatMonthDaysBits = repeatMonthDaysBits;
        target.repeatStartDay = repeatStartDay;
        target.repeatStartMonth = repeatStartMonth;
        target.repeatStartYear = repeatStartYear;
    }

    /**
     * Each key is a name followed by prefix, so one preferences file can hold several alarms under
     * different prefixes. A few keys differ from their fields, such as the repeatStartDate and
     * targetDateShift ones, and must stay matched with loadFrom. The editor is only filled here;
     * committing it is the caller's job.
     */
    public void saveTo(SharedPreferences.Editor editor, String prefix) {
        editor.putString("name" + prefix, name);
        editor.putBoolean("alarmActive" + prefix, alarmActive);
        editor.putInt("wakeUpHour" + prefix, wakeUpHour);
        editor.putInt("wakeUpMinute" + prefix, wakeUpMinute);
        editor.putInt("maxWakeUpMinutes" + prefix, maxWakeUpMinutes);
        editor.putString("repeatProfile" + prefix, repeatProfile);
        editor.putString("repeatFrequency" + prefix, repeatFrequency);
        editor.putInt("repeatInterval" + prefix, repeatInterval);
        editor.putInt("repeatWeekdaysBits" + prefix, repeatWeekdaysBits);
        editor.putInt("repeatMonthDaysBits" + prefix, repeatMonthDaysBits);
        editor.putInt("repeatStartDateDay" + prefix, repeatStartDay);
        editor.putInt("repeatStartDateMonth" + prefix, repeatStartMonth);
        editor.putInt("repeatStartDateYear" + prefix, repeatStartYear);

        editor.putBoolean("snoozePossible" + prefix, snoozePossible);
        editor.putInt("snoozeLengthMinutes" + prefix, snoozeLengthMinutes);
        editor.putInt("snoozePossibleTimes" + prefix, snoozePossibleTimes);
        editor.putInt("snoozeShortenMinutes" + prefix, snoozeShortenMinutes);
        editor.putInt("snoozePossibleMinutes" + prefix, snoozePossibleMinutes);
        editor.putFloat("snoozeAlpha" + prefix, snoozeAlpha);
        editor.putInt("snoozeBrightness" + prefix, snoozeBrightness);
        editor.putString("snoozeModes" + prefix, snoozeModes);
        editor.putInt("rampDurationMinutesAfterSnooze" + prefix, rampDurationMinutesAfterSnooze);
        editor.putBoolean("snoozeAutoEnabled" + prefix, snoozeAutoEnabled);
        editor.putInt("snoozeAutoTime" + prefix, snoozeAutoTime);

        editor.putBoolean("lightActive" + prefix, lightActive);
        editor.putInt("lightStartMinutes" + prefix, lightStartMinutes);
        editor.putInt("lightRampDurationMinutes" + prefix, lightRampDurationMinutes);
        editor.putFloat("lightFinalAlpha" + prefix, lightFinalAlpha);
        editor.putFloat("lightStartAlpha" + prefix, lightStartAlpha);
        editor.putInt("lightFinalBrightness" + prefix, lightFinalBrightness);
        editor.putInt("lightStartBrightness" + prefix, lightStartBrightness);
        editor.putBoolean("lightUseFlashlight" + prefix, lightUseFlashlight);
        editor.putString("flashLightCameraId" + prefix, flashLightCameraId);
        editor.putBoolean("lightFinalPulse" + prefix, lightFinalPulse);
        editor.putInt("lightFinalPulseInterval" + prefix, lightFinalPulseInterval);
        editor.putFloat("lightFinalPulseAlpha" + prefix, lightFinalPulseAlpha);

        editor.putBoolean("soundActive" + prefix, soundActive);
        editor.putInt("soundStartMinutes" + prefix, soundStartMinutes);
        editor.putInt("soundRampDurationMinutes" + prefix, soundRampDurationMinutes);
        editor.putFloat("soundFinalVolume" + prefix, soundFinalVolume);
        editor.putFloat("soundSnoozeVolume" + prefix, soundSnoozeVolume);
        editor.putBoolean("soundForceSpeakers" + prefix, soundForceSpeakers);
        editor.putBoolean("soundChangeFinal" + prefix, soundChangeFinal);

        editor.putBoolean("vibrationActive" + prefix, vibrationActive);
        editor.putInt("vibrationStartMinutes" + prefix, vibrationStartMinutes);
        editor.putInt("vibrationRampDurationMinutes" + prefix, vibrationRampDurationMinutes);
        editor.putInt("vibrationStartIntervalSeconds" + prefix, vibrationStartIntervalSeconds);
        editor.putInt("vibrationFinalIntervalSeconds" + prefix, vibrationFinalIntervalSeconds);
        editor.putInt("vibrationStartLengthMilliseconds" + prefix, vibrationStartLengthMilliseconds);
        editor.putInt("vibrationFinalLengthMilliseconds" + prefix, vibrationFinalLengthMilliseconds);

        editor.putString("alarmText" + prefix, alarmText);
        editor.putString("snoozeText" + prefix, snoozeText);
        editor.putString("overTimeText" + prefix, overTimeText);
        editor.putBoolean("showInfo" + prefix, showInfo);
        editor.putBoolean("keyboardLight" + prefix, keyboardLight);
        editor.putInt("forecastResolution" + prefix, forecastResolution);
        // Each channel writes under prefix plus an underscore and its index; prefix "3" gives
        // "3_0" and "3_1".
        for(int sound=0; sound<soundChannels.length; sound++) {
            soundChannels[sound].writeToPrefs(editor, prefix + "_" + sound);
        }

        editor.putBoolean("weatherAnimation" + prefix, weatherAnimation);
        editor.putBoolean("showClothesSymbols" + prefix, showClothesSymbols);
        editor.putInt("clothIndex" + prefix, clothIndex);
        editor.putBoolean("showGoodMorning" + prefix, showGoodMorning);
        editor.putBoolean("showCountdowns" + prefix, showCountdowns);
        editor.putString("goodMorningText" + prefix, goodMorningText);
        editor.putInt("goodMorningPresentDuration" + prefix, goodMorningPresentDuration);
        editor.putBoolean("startAppEnabled" + prefix, startAppEnabled);
        editor.putString("startApp" + prefix, startApp);
        editor.putBoolean("lightOnAfterWakeup" + prefix, lightOnAfterWakeup);
        editor.putString("iconFile" + prefix, iconFile);
        editor.putFloat("infoAlphaWakeupShow" + prefix, infoAlphaWakeupShow);
        editor.putInt("weatherPresentDuration" + prefix, weatherPresentDuration);
        editor.putBoolean("autoSlide" + prefix, autoSlide);
        editor.putBoolean("weatherCompactView" + prefix, weatherCompactView);
        editor.putBoolean("countdownCompactView" + prefix, countdownCompactView);
        editor.putInt("countdownsPresentDuration" + prefix, countdownsPresentDuration);
        editor.putBoolean("showWorkout" + prefix, showWorkout);
        editor.putInt("workoutPresentDuration" + prefix, workoutPresentDuration);
        editor.putBoolean("autoStartWorkout" + prefix, autoStartWorkout);
        // Stored by ordinal, so reordering or inserting AdjustMode constants changes what saved
        // values mean.
        editor.putInt("adjustWakeupTime" + prefix, adjustWakeupTime.ordinal());
        editor.putInt("sundialDisplaceMinutes" + prefix, sundialDisplaceMinutes);
        editor.putString("targetTimeZoneSundial" + prefix, targetTimeZoneSundial);
        editor.putBoolean("targetTimeZoneSundialDefault" + prefix, targetTimeZoneSundialDefault);
        editor.putString("targetTimeZoneShift" + prefix, targetTimeZoneShift);
        editor.putInt("targetDateShiftDay" + prefix, targetDay);
        editor.putInt("targetDateShiftMonth" + prefix, targetMonth);
        editor.putInt("targetDateShiftYear" + prefix, targetYear);
        editor.putInt("timeShiftMinutes" + prefix, timeShiftMinutes);
        editor.putBoolean("useSleepHours" + prefix, useSleepHours);
        editor.putInt("timeShiftSleepHours" + prefix, timeShiftSleepHours);
        editor.putInt("timeChangeMinutes" + prefix, timeChangeMinutes);

        // A null location writes nothing, and loadFrom then keeps whatever location the instance
        // already holds.
        if(sundialSettings!= null)
            sundialSettings.save(editor, prefix);
    }

    /**
     * Each read passes the current value as its default, so a missing key leaves the field as it
     * was. Loading into a new or default-filled instance thus fills gaps with those defaults.
     */
    public void loadFrom(SharedPreferences prefs, String prefix) {
        name = prefs.getString("name" + prefix, name);
        alarmActive = prefs.getBoolean("alarmActive" + prefix, alarmActive);
        wakeUpHour = prefs.getInt("wakeUpHour" + prefix, wakeUpHour);
        wakeUpMinute = prefs.getInt("wakeUpMinute" + prefix, wakeUpMinute);
        maxWakeUpMinutes = prefs.getInt("maxWakeUpMinutes" + prefix, maxWakeUpMinutes);
        repeatProfile = prefs.getString("repeatProfile" + prefix, repeatProfile);
        repeatFrequency = prefs.getString("repeatFrequency" + prefix, repeatFrequency);
        repeatInterval = prefs.getInt("repeatInterval" + prefix, repeatInterval);
        repeatWeekdaysBits = prefs.getInt("repeatWeekdaysBits" + prefix, repeatWeekdaysBits);
        repeatMonthDaysBits = prefs.getInt("repeatMonthDaysBits" + prefix, repeatMonthDaysBits);
        repeatStartDay = prefs.getInt("repeatStartDateDay" + prefix, repeatStartDay);
        repeatStartMonth = prefs.getInt("repeatStartDateMonth" + prefix, repeatStartMonth);
        repeatStartYear = prefs.getInt("repeatStartDateYear" + prefix, repeatStartYear);

        snoozePossible = prefs.getBoolean("snoozePossible" + prefix, snoozePossible);
        snoozeLengthMinutes = prefs.getInt("snoozeLengthMinutes" + prefix, snoozeLengthMinutes);
        snoozePossibleTimes = prefs.getInt("snoozePossibleTimes" + prefix, snoozePossibleTimes);
        snoozeShortenMinutes = prefs.getInt("snoozeShortenMinutes" + prefix, snoozeShortenMinutes);
        snoozePossibleMinutes = prefs.getInt("snoozePossibleMinutes" + prefix, snoozePossibleMinutes);
        // Read from its own key and not recomputed from snoozeAlpha, which is loaded two lines
        // later.
        snoozeBrightness = prefs.getInt("snoozeBrightness" + prefix, snoozeBrightness);
        snoozeModes = prefs.getString("snoozeModes" + prefix, snoozeModes);
        snoozeAlpha = prefs.getFloat("snoozeAlpha" + prefix, snoozeAlpha);
        rampDurationMinutesAfterSnooze = prefs.getInt("rampDurationMinutesAfterSnooze" + prefix, rampDurationMinutesAfterSnooze);
        snoozeAutoEnabled = prefs.getBoolean("snoozeAutoEnabled" + prefix, snoozeAutoEnabled);
        snoozeAutoTime = prefs.getInt("snoozeAutoTime" + prefix, snoozeAutoTime);

        lightActive = prefs.getBoolean("lightActive" + prefix, lightActive);
        lightStartMinutes = prefs.getInt("lightStartMinutes" + prefix, lightStartMinutes);
        lightRampDurationMinutes = prefs.getInt("lightRampDurationMinutes" + prefix, lightRampDurationMinutes);
        lightFinalAlpha = prefs.getFloat("lightFinalAlpha" + prefix, lightFinalAlpha);
        lightStartAlpha = prefs.getFloat("lightStartAlpha" + prefix, lightStartAlpha);
        lightFinalBrightness = prefs.getInt("lightFinalBrightness" + prefix, lightFinalBrightness);
        lightStartBrightness = prefs.getInt("lightStartBrightness" + prefix, lightStartBrightness);
        lightUseFlashlight = prefs.getBoolean("lightUseFlashlight" + prefix, lightUseFlashlight);
        flashLightCameraId = prefs.getString("flashLightCameraId" + prefix, flashLightCameraId);
        lightFinalPulse = prefs.getBoolean("lightFinalPulse" + prefix, lightFinalPulse);
        lightFinalPulseInterval = prefs.getInt("lightFinalPulseInterval" + prefix, lightFinalPulseInterval);
        lightFinalPulseAlpha = prefs.getFloat("lightFinalPulseAlpha" + prefix, lightFinalPulseAlpha);

        soundActive = prefs.getBoolean("soundActive" + prefix, soundActive);
        soundStartMinutes = prefs.getInt("soundStartMinutes" + prefix, soundStartMinutes);
        soundRampDurationMinutes = prefs.getInt("soundRampDurationMinutes" + prefix, soundRampDurationMinutes);
        soundFinalVolume = prefs.getFloat("soundFinalVolume" + prefix, soundFinalVolume);
        soundSnoozeVolume = prefs.getFloat("soundSnoozeVolume" + prefix, soundSnoozeVolume);
        soundForceSpeakers = prefs.getBoolean("soundForceSpeakers" + prefix, soundForceSpeakers);
        soundChangeFinal = prefs.getBoolean("soundChangeFinal" + prefix, soundChangeFinal);

        vibrationActive = prefs.getBoolean("vibrationActive" + prefix, vibrationActive);
        vibrationStartMinutes = prefs.getInt("vibrationStartMinutes" + prefix, vibrationStartMinutes);
        vibrationRampDurationMinutes = prefs.getInt("vibrationRampDurationMinutes" + prefix, vibrationRampDurationMinutes);
        vibrationStartIntervalSeconds = prefs.getInt("vibrationStartIntervalSeconds" + prefix, vibrationStartIntervalSeconds);
        vibrationFinalIntervalSeconds = prefs.getInt("vibrationFinalIntervalSeconds" + prefix, vibrationFinalIntervalSeconds);
        vibrationStartLengthMilliseconds = prefs.getInt("vibrationStartLengthMilliseconds" + prefix, vibrationStartLengthMilliseconds);
        vibrationFinalLengthMilliseconds = prefs.getInt("vibrationFinalLengthMilliseconds" + prefix, vibrationFinalLengthMilliseconds);

        alarmText = prefs.getString("alarmText" + prefix, alarmText);
        snoozeText = prefs.getString("snoozeText" + prefix, snoozeText);
        overTimeText = prefs.getString("overTimeText" + prefix, overTimeText);
        showInfo = prefs.getBoolean("showInfo" + prefix, showInfo);
        keyboardLight = prefs.getBoolean("keyboardLight" + prefix, keyboardLight);
        for(int sound=0; sound<soundChannels.length; sound++) {
            soundChannels[sound].readFromPrefs(prefs, prefix + "_" + sound);
        }
        weatherAnimation = prefs.getBoolean("weatherAnimation" + prefix, weatherAnimation);
        showClothesSymbols = prefs.getBoolean("showClothesSymbols" + prefix, showClothesSymbols);
        clothIndex = prefs.getInt("clothIndex" + prefix, clothIndex);
        showGoodMorning = prefs.getBoolean("showGoodMorning" + prefix, showGoodMorning);
        showCountdowns = prefs.getBoolean("showCountdowns" + prefix, showCountdowns);
        goodMorningText = prefs.getString("goodMorningText" + prefix, goodMorningText);
        goodMorningPresentDuration = prefs.getInt("goodMorningPresentDuration" + prefix, goodMorningPresentDuration);
        startAppEnabled = prefs.getBoolean("startAppEnabled" + prefix, startAppEnabled);
        startApp = prefs.getString("startApp" + prefix, startApp);
        lightOnAfterWakeup = prefs.getBoolean("lightOnAfterWakeup" + prefix, lightOnAfterWakeup);
        iconFile = prefs.getString("iconFile" + prefix, iconFile);
        infoAlphaWakeupShow = prefs.getFloat("infoAlphaWakeupShow" + prefix, infoAlphaWakeupShow);
        weatherPresentDuration = prefs.getInt("weatherPresentDuration" + prefix, weatherPresentDuration);
        autoSlide = prefs.getBoolean("autoSlide" + prefix, autoSlide);
        weatherCompactView = prefs.getBoolean("weatherCompactView" + prefix, weatherCompactView);
        countdownCompactView = prefs.getBoolean("countdownCompactView" + prefix, countdownCompactView);
        countdownsPresentDuration = prefs.getInt("countdownsPresentDuration" + prefix, countdownsPresentDuration);
        forecastResolution = prefs.getInt("forecastResolution" + prefix, forecastResolution);
        showWorkout = prefs.getBoolean("showWorkout" + prefix, showWorkout);
        workoutPresentDuration = prefs.getInt("workoutPresentDuration" + prefix, workoutPresentDuration);
        autoStartWorkout = prefs.getBoolean("autoStartWorkout" + prefix, autoStartWorkout);
        // The saved ordinal indexes AdjustMode.values(); an ordinal outside that range throws
        // ArrayIndexOutOfBoundsException.
        adjustWakeupTime = AdjustMode.values()[prefs.getInt("adjustWakeupTime" + prefix, adjustWakeupTime.ordinal())];
        sundialDisplaceMinutes = prefs.getInt("sundialDisplaceMinutes" + prefix, sundialDisplaceMinutes);

        targetTimeZoneSundial = prefs.getString("targetTimeZoneSundial" + prefix, targetTimeZoneSundial);
        targetTimeZoneSundialDefault = prefs.getBoolean("targetTimeZoneSundialDefault" + prefix, targetTimeZoneSundialDefault);
        targetTimeZoneShift = prefs.getString("targetTimeZoneShift" + prefix, targetTimeZoneShift);
        targetDay = prefs.getInt("targetDateShiftDay" + prefix, targetDay);
        targetMonth = prefs.getInt("targetDateShiftMonth" + prefix, targetMonth);
        targetYear = prefs.getInt("targetDateShiftYear" + prefix, targetYear);
        timeShiftMinutes = prefs.getInt("timeShiftMinutes" + prefix, timeShiftMinutes);
        useSleepHours = prefs.getBoolean("useSleepHours" + prefix, useSleepHours);
        timeShiftSleepHours = prefs.getInt("timeShiftSleepHours" + prefix, timeShiftSleepHours);
        timeChangeMinutes = prefs.getInt("timeChangeMinutes" + prefix, timeChangeMinutes);

        // The location is replaced only when StoredLocation.load returns non-null, so a missing
        // entry keeps the current one.
        StoredLocation loadedSundialSettings = StoredLocation.load(prefs, prefix);
        if(loadedSundialSettings != null)
            sundialSettings = loadedSundialSettings;
    }

    /**
     * Sets the defaults that need a Context: localized texts, sound display names from the first
     * entry of each resource array, vibration when the device has a vibrator, and the flashlight
     * under the condition below.
     */
    public void loadDefaults(Context context) {
        alarmText = context.getString(R.string.tapsun);
        snoozeText = context.getString(R.string.snooze_text);
        soundChannels[0].displayName = context.getResources().getStringArray(R.array.soundNaturalWakeupEntries)[0];
        soundChannels[1].displayName = context.getResources().getStringArray(R.array.soundInstrumentalWakeupEntries)[0];
        if(VibratorCompatible.getFromSystemService(context).hasVibrator())
            vibrationActive = true;
        FlashLight alarmList = FlashLight.getFlashLightInstance(context);
        // The flashlight is enabled only when at least one flash-capable camera exists and
        // SettingsUtils.isPremiumLocked() is false; the first such camera is chosen.
        if(alarmList.flashSupportingCameras.size()>0 && !SettingsUtils.isPremiumLocked()) {
            lightUseFlashlight = true;
            flashLightCameraId = alarmList.flashSupportingCameras.get(0).cameraId;
        }
        goodMorningText = context.getString(R.string.good_morning) + " :)";
    }

    /**
     * Calls loadDefaults first, so these overrides win. The light then starts 5 minutes before the
     * wake time with a 5-minute ramp, and several wake-up screens are off.
     */
    public void applyMinimalDefaults(Context context) {
        loadDefaults(context);
        lightStartMinutes = -5;
        lightRampDurationMinutes = 5;
        soundForceSpeakers = false;
        weatherAnimation = false;
        showGoodMorning = false;
        showCountdowns = false;
        showWorkout = false;
    }

    /**
     * Reads the date of time in the default zone, while targetDateMillis reassembles it in
     * activeTimeZone().
     */
    public void setTargetDate(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // In TIME_CHANGE the target comes from SettingsUtils.findNextTimeZoneChange, so the stored
        // date is left untouched.
        if(adjustWakeupTime != AdjustMode.TIME_CHANGE) {
            targetDay = calendar.get(Calendar.DAY_OF_MONTH);
            targetMonth = calendar.get(Calendar.MONTH);
            targetYear = calendar.get(Calendar.YEAR);
        }
    }

    /**
     * Midnight of the start day in the default zone. Its callers pass it on to helpers that reset
     * the time of day to the alarm time, so only the day matters.
     */
    public long startDateMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(repeatStartYear,repeatStartMonth,repeatStartDay,0,0,0);
        return calendar.getTimeInMillis();
    }

    /**
     * Built in activeTimeZone(), so the target day and wake time are wall-clock values of that
     * zone. In TIME_SHIFT, for example, the alarm is set at wakeUpHour:wakeUpMinute in the shift's
     * target zone.
     */
    public long targetDateMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(activeTimeZone());
        // Takes the instant of the next zone change instead of the stored date; the milliseconds
        // are cleared below in both branches.
        if(adjustWakeupTime == AdjustMode.TIME_CHANGE) {
            calendar.setTimeInMillis(SettingsUtils.findNextTimeZoneChange(this));
        } else {
            calendar.set(targetYear, targetMonth, targetDay, wakeUpHour, wakeUpMinute, 0);
        }
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * OR-ing into a zero mask turns "every day" into "only this day", since zero means all days
     * enabled.
     */
    public void enableWeekday(int day) {
        repeatWeekdaysBits = repeatWeekdaysBits | 1 << day;
    }

    /**
     * Same rule for month days: the first call on a zero mask limits the alarm to that one day.
     */
    void enableMonthDay(int day) {
        repeatMonthDaysBits = repeatMonthDaysBits | 1 << (day-1);
    }

    /**
     * Resets the mode to NO and returns true once a shift is over. TIME_SHIFT ends when the target
     * day's alarm has passed and the active zone's offset now equals the device's. TIME_CHANGE
     * ends when that alarm has passed and the device zone shows no offset change between now and
     * the target.
     */
    public boolean disableExpired() {
        long now = System.currentTimeMillis();
        boolean timeShiftExpired = now > alarmTimeOnDay(targetDateMillis()) && adjustWakeupTime == AdjustMode.TIME_SHIFT && !isDstDiffersNow();
        boolean timeChangedExpired = adjustWakeupTime == AdjustMode.TIME_CHANGE && now > alarmTimeOnDay(targetDateMillis()) && !isDstChangePending();
        boolean disableShift = timeShiftExpired || timeChangedExpired;
        if(disableShift) {
            adjustWakeupTime = AdjustMode.NO;
        }
        return disableShift;
    }

    /**
     * Largest start plus ramp over the active channels, or 0 when none is active. The first pass
     * seeds a value at most 0 and no greater than any end, so the second pass can return a
     * negative maximum.
     */
    public int getMaxOffsetMinutes() {
        int maxOffset = 0;
        if(lightActive) {
            maxOffset = Math.min(lightStartMinutes + lightRampDurationMinutes, 0);
        }
        if(soundActive) {
            maxOffset = Math.min(soundStartMinutes + soundRampDurationMinutes, maxOffset);
        }
        if(vibrationActive) {
            maxOffset = Math.min(vibrationStartMinutes + vibrationRampDurationMinutes, maxOffset);
        }
        // With the defaults, light gives -20 + 20 = 0 and sound 0 + 5 = 5, while vibration is off,
        // so the result is 5.
        if(lightActive) {
            maxOffset = Math.max(lightStartMinutes + lightRampDurationMinutes, maxOffset);
        }
        if(soundActive) {
            maxOffset = Math.max(soundStartMinutes + soundRampDurationMinutes, maxOffset);
        }
        if(vibrationActive) {
            maxOffset = Math.max(vibrationStartMinutes + vibrationRampDurationMinutes, maxOffset);
        }
        return maxOffset;
    }

    /**
     * Smallest start over the active channels, or 0 when none is active. The first pass seeds a
     * value of at least 0 and no less than any start, so the second pass can return a positive
     * minimum.
     */
    public int getMinOffsetMinutes() {
        int minOffset = 0;
        if(lightActive) {
            minOffset = Math.max(lightStartMinutes, 0);
        }
        if(soundActive) {
            minOffset = Math.max(soundStartMinutes, minOffset);
        }
        if(vibrationActive) {
            minOffset = Math.max(vibrationStartMinutes, minOffset);
        }
        // With the defaults, light starts at -20 and sound at 0, so the result is -20.
        if(lightActive) {
            minOffset = Math.min(lightStartMinutes, minOffset);
        }
        if(soundActive) {
            minOffset = Math.min(soundStartMinutes, minOffset);
        }
        if(vibrationActive) {
            minOffset = Math.min(vibrationStartMinutes, minOffset);
        }
        return minOffset;
    }

    /**
     * Moves a wake time to the earliest start of any active channel, not only light; with the
     * defaults that is 20 minutes earlier.
     */
    public long applyLightOffset(long time) {
        return time + getMinOffsetMinutes() * 60 * 1000;
    }

    /**
     * Inverse of applyLightOffset; wakeTimeOnDay and addRepeatDays use it to compare alarm starts
     * with the bare wake times in the shift list.
     */
    public long removeLightOffset(long time) {
        return time - getMinOffsetMinutes() * 60 * 1000;
    }

    public int getAudioStreamType() {
        return soundForceSpeakers?AudioManager.STREAM_ALARM:AudioManager.STREAM_MUSIC;
    }

    /**
     * Also true for a zero mask, which counts as every day enabled.
     */
    public boolean isEveryDay() {
        return isWeekdayEnabled(1) && isWeekdayEnabled(2) && isWeekdayEnabled(3) && isWeekdayEnabled(4) && isWeekdayEnabled(5) && isWeekdayEnabled(6) && isWeekdayEnabled(7);
    }

    /**
     * Sunday and Saturday are Calendar days 1 and 7.
     */
    public boolean isWeekendOnly() {
        return isWeekdayEnabled(1) && !isWeekdayEnabled(2) && !isWeekdayEnabled(3) && !isWeekdayEnabled(4) && !isWeekdayEnabled(5) && !isWeekdayEnabled(6) && isWeekdayEnabled(7);
    }

    public boolean isWeekdaysOnly() {
        return !isWeekdayEnabled(1) && isWeekdayEnabled(2) && isWeekdayEnabled(3) && isWeekdayEnabled(4) && isWeekdayEnabled(5) && isWeekdayEnabled(6) && !isWeekdayEnabled(7);
    }

    public boolean isNoRepeat() {
        return repeatFrequency.equals("no");
    }

    /**
     * True for a zero mask; otherwise all 31 bits must be set, even though shorter months never
     * reach the 31st.
     */
    public boolean allMonthDaysEnabled() {
        for(int day = 1; day <= 31; day++)
            if(!isMonthDayEnabled(day))
                return false;
        return true;
    }

    /**
     * Alarm start on time's day: its wake time shifted by the earliest channel offset. Every
     * repeat helper places days through this method, so all their results include that offset.
     */
    long alarmTimeOnDay(long time) {
        return applyLightOffset(wakeTimeOnDay(time));
    }

    /**
     * nextRepeatTime returns alarm starts that include the offset, and subtracting the minimum
     * offset gives back the wake time of that occurrence. An alarm start at 06:40 with offset -20
     * returns 07:00.
     */
    public long wakeTimeWithLightLead(long time) {
        return nextRepeatTime(time) - TimeUnit.MINUTES.toMillis(getMinOffsetMinutes());
    }

    /**
     * Adds snoozeAmount minutes to the next alarm start, which still carries the channel offset.
     */
    public long snoozeTime(long time, int snoozeAmount) {
        return nextRepeatTime(time) + TimeUnit.MINUTES.toMillis(snoozeAmount);
    }

    /**
     * With useSleepHours, odd indices of timeShiftList hold the entries set timeShiftSleepHours
     * before a shifted wake time, and odd counts match them.
     */
    public boolean isSnoozeShortened(int snoozedCount) {
        return snoozedCount % 2 == 1 && useSleepHours;
    }

    /**
     * When time precedes every entry the index is -1, and -1 % 2 is -1 in Java, so the result is
     * false.
     */
    public boolean isSnoozeAt(long time, ArrayList<Long> timeShiftList) {
        return isSnoozeShortened(findIndexBefore(time, timeShiftList));
    }

    /**
     * Equals the ramp while the snooze length is 0 or more; a negative length L shortens it to
     * ramp + L, and it never drops below 1. Ramp 5 with length 5, shorten 2 and count 4 gives L =
     * -1 and so 4.
     */
    public int snoozeLengthOrZero(int snoozedCount) {
        return Math.max(rampDurationMinutesAfterSnooze + snoozeLengthAt(snoozedCount) - snoozeLengthOrZero2(snoozedCount), 1);
    }

    /**
     * Snooze length clamped at 0; with length 5 and shorten 2 the 4th snooze gives 0 instead of
     * -1.
     */
    public int snoozeLengthOrZero2(int snoozedCount) {
        return Math.max(snoozeLengthAt(snoozedCount), 0);
    }

    /**
     * Per-day step of the running shift mode, and 0 in every other mode.
     */
    public int getTimeShiftMinutes() {
        if(adjustWakeupTime == AdjustMode.TIME_SHIFT)
            return timeShiftMinutes;
        else if(adjustWakeupTime == AdjustMode.TIME_CHANGE)
            return timeChangeMinutes;
        return 0;
    }

    /**
     * Days needed to cover the whole offset, rounded up: 180 minutes with a 60-minute step gives
     * 3, and with a 50-minute step 3.6 rounds to 4.
     */
    public int shiftCount() {
        return (int)Math.ceil((float)(TimeUnit.MILLISECONDS.toMinutes(Math.abs(timeShiftOffset()))) / getTimeShiftMinutes());
    }

    public long timeShiftOffset() {
        return offsetDifference(targetDateMillis());
    }

    /**
     * Device-zone offset minus active-zone offset, wrapped by circularOffset, so it is positive
     * when the device zone is ahead. In TIME_CHANGE the device offset is taken now instead of at
     * time, so the result is the change between now and time.
     */
    public long offsetDifference(long time) {
        TimeZone activeTimeZone = activeTimeZone();
        long now = adjustWakeupTime == AdjustMode.TIME_CHANGE? System.currentTimeMillis() :time;
        // In TIME_CHANGE the active zone is the device zone, so both offsets come from the same
        // zone at two instants.
        return circularOffset(activeTimeZone.getOffset(time), TimeZone.getDefault().getOffset(now));
    }

    /**
     * Builds the day-by-day wake times of a shift, ending at the target date and listed from
     * earliest to latest. Each day back from the target moves the wake time by one step towards
     * undoing the offset, and with useSleepHours a sleep entry precedes every wake entry except
     * the earliest.
     */
    public ArrayList<Long> timeShiftList() {
        ArrayList<Long> targetTimes = new ArrayList<>();
        TimeZone activeTimeZone = activeTimeZone();
        long targetDate = targetDateMillis();
        Calendar current = Calendar.getInstance();
        current.setTimeZone(activeTimeZone);
        current.setTimeInMillis(targetDate);
        int totalShifts = shiftCount();
        int minutesPerShift = getTimeShiftMinutes();
        long offsetDifferenceMillis = timeShiftOffset();
        // A positive offset, device zone ahead, moves earlier days' wake times earlier on the
        // active zone's clock; otherwise they move later.
        int direction = offsetDifferenceMillis > 0 ? -1 : 1;
        // Overshoot of the whole steps past the real offset. With offset 150 and step 60 that is 3
        // * 60 - 150 = 30, taken back on the last step.
        int undoMinutes = totalShifts * minutesPerShift - Math.abs((int) TimeUnit.MILLISECONDS.toMinutes(offsetDifferenceMillis));
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatter.setTimeZone(activeTimeZone());
        // Runs totalShifts + 1 times, so 3 shifts give 4 wake entries, plus 3 sleep entries with
        // useSleepHours, 7 in all.
        for(int step = 0; step < totalShifts + 1; step++) {
            // Inserting at the front as the loop walks back in time leaves the list in ascending
            // order.
            targetTimes.add(0, current.getTimeInMillis());
            // The sleep entry goes in front of its own wake entry and after the previous day's, so
            // sleep and wake entries alternate.
            if(step < totalShifts && useSleepHours) {
                current.add(Calendar.HOUR_OF_DAY, -timeShiftSleepHours);
                targetTimes.add(0, current.getTimeInMillis());
                current.add(Calendar.HOUR_OF_DAY, timeShiftSleepHours);
            }
            // Steps back one calendar day in the active zone, then moves the wall-clock time by
            // one step in the chosen direction.
            current.add(Calendar.HOUR_OF_DAY, -24);
            current.add(Calendar.MINUTE, direction * minutesPerShift);
            // On the last step the overshoot is taken back, so the earliest day differs from the
            // target by exactly the offset. With 07:00, offset 150 and step 60, the wake times run
            // 04:30, 05:00, 06:00 and 07:00.
            if(step == totalShifts - 1)
                current.add(Calendar.MINUTE, -direction * undoMinutes);
        }
        return targetTimes;
    }

    /**
     * Index of the last entry at or before time, or -1 when time precedes every entry; all entries
     * are checked and the last match wins.
     */
    public int findIndexBefore(long time, ArrayList<Long> timeShiftList) {
        int result = -1;
        for(int i = 0; i < timeShiftList.size(); i++)
            if(time >= timeShiftList.get(i))
                result = i;
        return result;
    }

    /**
     * get(0) needs a non-empty list, which timeShiftList provides since it always holds at least
     * the target entry. Both ends of the range are inclusive.
     */
    public boolean isInTimeShiftRange(long time, ArrayList<Long> timeShiftList) {
        boolean shiftActive = adjustWakeupTime == AdjustMode.TIME_SHIFT || adjustWakeupTime == AdjustMode.TIME_CHANGE;
        return shiftActive && time >= timeShiftList.get(0) && time <= timeShiftList.get(timeShiftList.size()-1);
    }

    /**
     * Wake time on time's day in the default zone. It is replaced by the sun time on days with a
     * valid sun time in sun modes, or by the matching shift-list entry while a shift runs and time
     * lies within the list.
     */
    public long wakeTimeOnDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, wakeUpHour);
        calendar.set(Calendar.MINUTE, wakeUpMinute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // When the channel offset carries the start across midnight, the wake time moves a day
        // later. With wake 00:10 and offset -20 this puts the alarm start at 23:50 on the given
        // day rather than on the day before.
        if(!SettingsUtils.isSameDay(calendar.getTimeInMillis(), applyLightOffset(calendar.getTimeInMillis()))) {
            calendar.add(Calendar.DATE, 1);
        }
        long newTime = calendar.getTimeInMillis();
        // Sun modes fall through to the plain wake time on days that isSunBasedDay rejects; the
        // else branch cannot match them.
        if(isSunBasedDay(calendar.get(Calendar.DAY_OF_YEAR))) {
            // Sun time in hours is turned into whole minutes, then the displacement and the active
            // zone's offset at time are added. For example 5.5 hours, no displacement and a
            // +60-minute zone give 330 + 60 = 390 minutes.
            long minutesOfDay = (int)(SettingsUtils.computeSunTime(calendar.get(Calendar.DAY_OF_YEAR),sundialSettings.latitude, sundialSettings.longitude, adjustWakeupTime == AdjustMode.SUNRISE, SettingsUtils.sunriseAltitude) * 60.0) + sundialDisplaceMinutes + TimeUnit.MILLISECONDS.toMinutes(activeTimeZone().getOffset(time));
            // The hour is minutes / 60 and the minute is the remainder, so 390 gives 06:30; the
            // lenient default Calendar carries values outside a day into the neighbouring day.
            calendar.set(Calendar.HOUR_OF_DAY, (int)(minutesOfDay /60));
            calendar.set(Calendar.MINUTE, (int)(minutesOfDay % 60));
            newTime = calendar.getTimeInMillis();
        } else if(adjustWakeupTime == AdjustMode.TIME_SHIFT || adjustWakeupTime == AdjustMode.TIME_CHANGE) {
            ArrayList<Long> targetTimes = timeShiftList();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Callers pass alarm starts that carry the channel offset, while list entries are bare
            // wake times, so the offset is removed before comparing.
            long removeOffset = removeLightOffset(time);
            boolean inRange = isInTimeShiftRange(removeOffset, targetTimes);
            if(inRange) {
                // The latest entry at or before that moment replaces date and time together. With
                // useSleepHours this can be a sleep entry, the odd-index case that isSnoozeAt
                // detects.
                calendar.setTimeInMillis(targetTimes.get(findIndexBefore(removeOffset, targetTimes)));
                newTime = calendar.getTimeInMillis();
            } else {
                newTime = calendar.getTimeInMillis();
            }
        }
        return newTime;
    }

    /**
     * Outside shift modes, Calendar.DATE steps keep the wall-clock time across daylight saving
     * changes. Negative days move back.
     */
    public long addRepeatDays(long time, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // During a time shift each day step jumps to the neighbouring entry of the shift list,
        // since entries are not 24 hours apart; outside the list plain calendar days are used.
        if(adjustWakeupTime == AdjustMode.TIME_CHANGE || adjustWakeupTime == AdjustMode.TIME_SHIFT) {
            // Zero days gives direction 0 and no loop pass, so time comes back unchanged.
            int direction = days > 0 ? 1 : (days < 0 ? -1 : 0);
            // Built once and reused for every step of the loop below.
            ArrayList<Long> targetTimes = timeShiftList();
            // A negative days value steps back to the preceding entries.
            for(int repeat = 0; repeat < Math.abs(days); repeat++) {
                long removeOffset = removeLightOffset(calendar.getTimeInMillis());
                boolean inRange = isInTimeShiftRange(removeOffset, targetTimes);
                if(inRange) {
                    int currentIndex = findIndexBefore(removeOffset, targetTimes);
                    // The first and last entries have no neighbour beyond them, so the step falls
                    // back to a calendar day.
                    if(currentIndex + direction >= 0 && currentIndex + direction < targetTimes.size()) {
                        calendar.setTimeInMillis(applyLightOffset(targetTimes.get(currentIndex + direction)));
                    } else {
                        calendar.add(Calendar.DATE, direction);
                    }
                } else {
                    calendar.add(Calendar.DATE, direction);
                }
            }
        } else {
            calendar.add(Calendar.DATE, days);
        }
        return calendar.getTimeInMillis();
    }

    /**
     * Sun modes use the device zone or targetTimeZoneSundial, chosen by
     * targetTimeZoneSundialDefault. TIME_SHIFT uses targetTimeZoneShift, and every other mode uses
     * the device zone. TimeZone.getTimeZone returns GMT for an unknown ID.
     */
    public TimeZone activeTimeZone() {
        if(!usesSunTime()) {
            if(adjustWakeupTime == AdjustMode.TIME_SHIFT)
                return TimeZone.getTimeZone(targetTimeZoneShift);
            return TimeZone.getDefault();
        } else {
            if(targetTimeZoneSundialDefault)
                return TimeZone.getDefault();
            return TimeZone.getTimeZone(targetTimeZoneSundial);
        }
    }

    public boolean usesSunTime() {
        return adjustWakeupTime == AdjustMode.SUNRISE || adjustWakeupTime == AdjustMode.SUNSET;
    }

    /**
     * A null location, or a day whose solar angle fails SettingsUtils.isValidCosine, makes
     * wakeTimeOnDay use the plain wake time instead.
     */
    public boolean isSunBasedDay(int dayOfYear) {
        return usesSunTime() && sundialSettings != null && SettingsUtils.isValidCosine(SettingsUtils.computeSolarAngle(dayOfYear, sundialSettings.latitude, SettingsUtils.sunriseAltitude));
    }

    /**
     * Compares both offsets at the current instant; disableExpired keeps a TIME_SHIFT running
     * while they still differ.
     */
    public boolean isDstDiffersNow() {
        long now = System.currentTimeMillis();
        return TimeZone.getDefault().getOffset(now) != activeTimeZone().getOffset(now);
    }

    /**
     * Compares the device zone's offset now with its offset at the target instant; disableExpired
     * keeps a TIME_CHANGE running while they differ.
     */
    public boolean isDstChangePending() {
        long now = System.currentTimeMillis();
        return TimeZone.getDefault().getOffset(now) != TimeZone.getDefault().getOffset(targetDateMillis());
    }

    /**
     * Pending while the alarm start on the target day still lies ahead of now.
     */
    public boolean isTimeShiftPending() {
        return adjustWakeupTime == AdjustMode.TIME_SHIFT && alarmTimeOnDay(targetDateMillis()) > System.currentTimeMillis();
    }

    public boolean isTimeChangePending() {
        return adjustWakeupTime == AdjustMode.TIME_CHANGE && alarmTimeOnDay(targetDateMillis()) > System.currentTimeMillis();
    }

    // difference of two offsets, wrapped into [-12h, 12h)
    public long circularOffset(long offsetA, long offsetB) {
        long dayInMillis = TimeUnit.HOURS.toMillis(24);
        // Adding 1.5 days keeps the dividend positive for any difference above -36 hours before
        // the modulo. Offsets -10h and +12h differ by 22h, giving (22 + 36) % 24 - 12 = -2 hours.
        return (offsetB - offsetA + dayInMillis * 3 / 2) % dayInMillis - dayInMillis / 2;
    }

    /**
     * Joins each SoundSpec's toString with no separator between channels.
     */
    public String channelsDescription() {
        String result = "";
        for(int channel = 0; channel < soundChannels.length; channel++) {
            result += soundChannels[channel].toString();
        }
        return result;
    }

    @Override
    public String toString() {
        // Field dump for logging. The target date prints as day.month.year with the zero-based
        // Calendar month, and the text ends with two newlines.
        return "AlarmSettings{ " + ""
                + " name=" + this.name + ""
                + ", alarmActive=" + this.alarmActive + ""
                + ", wakeUpHour=" + this.wakeUpHour + ""
                + ", wakeUpMinute=" + this.wakeUpMinute + ""
                + ", maxWakeUpMinutes=" + this.maxWakeUpMinutes + ""
                + ", repeatProfile=" + this.repeatProfile + ""
                + ", repeatFrequency=" + this.repeatFrequency + ""
                + ", repeatInterval=" + this.repeatInterval + ""
                + ", repeatWeekdaysBits=" + this.repeatWeekdaysBits + ""
                + ", repeatMonthDaysBits=" + this.repeatMonthDaysBits + ""
                + ", repeatStartDateDay=" + this.repeatStartDay + ""
                + ", repeatStartDateMonth=" + this.repeatStartMonth + ""
                + ", repeatStartDateYear=" + this.repeatStartYear + ""

                + ", snoozePossible=" + this.snoozePossible + ""
                + ", snoozeAutoEnabled=" + this.snoozeAutoEnabled + ""
                + ", snoozeAutoTime=" + this.snoozeAutoTime + ""
                + ", snoozeLengthMinutes=" + this.snoozeLengthMinutes + ""
                + ", snoozePossibleTimes=" + this.snoozePossibleTimes + ""
                + ", snoozeShortenMinutes=" + this.snoozeShortenMinutes + ""
                + ", snoozePossibleMinutes=" + this.snoozePossibleMinutes + ""
                + ", snoozeText=" + this.snoozeText + ""
                + ", snoozeAlpha=" + this.snoozeAlpha + ""
                + ", snoozeBrightness=" + this.snoozeBrightness + ""
                + ", snoozeModes=" + this.snoozeModes + ""
                + ", rampDurationMinutesAfterSnooze=" + this.rampDurationMinutesAfterSnooze + ""

                + ", lightActive=" + this.lightActive + ""
                + ", lightStartMinutes=" + this.lightStartMinutes + ""
                + ", lightRampDurationMinutes=" + this.lightRampDurationMinutes + ""
                + ", lightFinalAlpha=" + this.lightFinalAlpha + ""
                + ", lightStartAlpha=" + this.lightStartAlpha + ""
                + ", lightFinalBrightness=" + this.lightFinalBrightness + ""
                + ", lightStartBrightness=" + this.lightStartBrightness + ""
                + ", lightUseFlashlight=" + this.lightUseFlashlight + ""
                + ", flashLightCameraId=" + this.flashLightCameraId + ""
                + ", lightFinalPulse=" + this.lightFinalPulse + ""
                + ", lightFinalPulseInterval=" + this.lightFinalPulseInterval + ""
                + ", lightFinalPulseAlpha=" + this.lightFinalPulseAlpha + ""

                + ", soundActive=" + this.soundActive + ""
                + ", soundStartMinutes=" + this.soundStartMinutes + ""
                + ", soundRampDurationMinutes=" + this.soundRampDurationMinutes + ""
                + ", soundFinalVolume=" + this.soundFinalVolume + ""
                + ", soundSnoozeVolume=" + this.soundSnoozeVolume + ""
                + ", soundForceSpeakers=" + this.soundForceSpeakers + ""
                + ", soundChangeFinal=" + this.soundChangeFinal + ""

                + ", vibrationActive=" + this.vibrationActive + ""
                + ", vibrationStartMinutes=" + this.vibrationStartMinutes + ""
                + ", vibrationRampDurationMinutes=" + this.vibrationRampDurationMinutes + ""
                + ", vibrationStartIntervalSeconds=" + this.vibrationStartIntervalSeconds + ""
                + ", vibrationFinalIntervalSeconds=" + this.vibrationFinalIntervalSeconds + ""
                + ", vibrationStartLengthMilliseconds=" + this.vibrationStartLengthMilliseconds + ""
                + ", vibrationFinalLengthMilliseconds=" + this.vibrationFinalLengthMilliseconds + ""

                + ", alarmText=" + this.alarmText + ""
                + ", overTimeText=" + this.overTimeText + ""
                + ", weatherAnimation=" + this.weatherAnimation + ""
                + ", showClothesSymbols=" + this.showClothesSymbols + ""
                + ", clothIndex=" + this.clothIndex + ""
                + ", showInfo=" + this.showInfo + ""
                + ", keyboardLight=" + this.keyboardLight + ""
                + channelsDescription()

                + ", showGoodMorning=" + this.showGoodMorning + ""
                + ", showCountdowns=" + this.showCountdowns + ""
                + ", goodMorningText=" + this.goodMorningText + ""
                + ", goodMorningPresentDuration=" + this.goodMorningPresentDuration + ""

                + ", startAppEnabled=" + this.startAppEnabled + ""
                + ", startApp=" + this.startApp + ""
                + ", lightOnAfterWakeup=" + this.lightOnAfterWakeup + ""
                + ", iconFile=" + this.iconFile + ""
                + ", infoAlphaWakeupShow=" + this.infoAlphaWakeupShow + ""
                + ", weatherPresentDuration='" + this.weatherPresentDuration + ""
                + ", countdownsPresentDuration=" + this.countdownsPresentDuration + ""
                + ", autoSlide=" + this.autoSlide + ""
                + ", weatherCompactView=" + this.weatherCompactView + ""
                + ", countdownCompactView=" + this.countdownCompactView + ""
                + ", forecastResolution=" + this.forecastResolution + ""
                + ", showWorkout=" + this.showWorkout + ""
                + ", workoutPresentDuration=" + this.workoutPresentDuration + ""
                + ", autoStartWorkout=" + this.autoStartWorkout + ""
                + ", adjustWakeupTime=" + this.adjustWakeupTime + ""
                + ", sundialDisplaceMinutes=" + this.sundialDisplaceMinutes + ""
                + ", targetTimeZoneSundial=" + this.targetTimeZoneSundial + ""
                + ", targetTimeZoneSundialDefault=" + this.targetTimeZoneSundialDefault + ""
                + ", targetTimeZoneShift=" + this.targetTimeZoneShift + ""
                + ", targetDateShift=" + this.targetDay+"."+this.targetMonth+"."+this.targetYear + ""
                + ", timeShiftMinutes=" + this.timeShiftMinutes + ""
                + ", useSleepHours=" + this.useSleepHours + ""
                + ", timeShiftSleepHours=" + this.timeShiftSleepHours + ""
                + ", timeChangeMinutes=" + this.timeChangeMinutes
                + SettingsUtils.describeLocation(this.sundialSettings)
                + "}\n\n";
    }

    /**
     * The ordinal order is what saveTo writes and loadFrom reads back, so constants may only be
     * appended.
     */
    public enum AdjustMode {NO,SUNSET,SUNRISE,TIME_SHIFT,TIME_CHANGE};
}
