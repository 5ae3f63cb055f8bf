/*
 * Robolectric tests of how AlarmSettings computes its next trigger time. They cover repeat
 * profiles, sunrise and sunset adjustment, stepwise shifts towards another time zone, and the
 * steps before a daylight-saving change. Each test pins the default zone to Europe/Berlin and
 * restores it afterwards, so at() and the expected times are Berlin wall-clock times. next()
 * compares results as Date strings, so a failure shows readable times.
 */
package com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import app.settings2.SettingsUtils;
import location.StoredLocation;

@RunWith(RobolectricTestRunner.class)
public class AlarmSettingsRulesTest {
    /**
     * TimeZone.setDefault changes the zone for the whole JVM, so the previous default is kept and
     * put back after each test.
     */
    private TimeZone saved;

    @Before
    public void berlin() {
        saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
    }

    @After
    public void restore() {
        TimeZone.setDefault(saved);
    }

    /**
     * Takes a month numbered from 1, because Calendar months start at 0; clear() zeroes the
     * seconds and milliseconds. For example, at(2027, 1, 8, 8, 0) is the eighth of January at
     * 08:00 in the default zone.
     */
    static long at(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day, hour, minute);
        return calendar.getTimeInMillis();
    }

    /**
     * Gives a 7:00 alarm with light, sound and vibration off, so no light lead moves the trigger,
     * and the named profile sets its repeat rules.
     */
    static AlarmSettings alarm(String profile) {
        AlarmSettings alarm = new AlarmSettings();
        alarm.wakeUpHour = 7;
        alarm.wakeUpMinute = 0;
        alarm.lightActive = alarm.soundActive = alarm.vibrationActive = false;
        SettingsUtils.applyRepeatMode(profile, alarm);
        return alarm;
    }

    /**
     * A second argument of 0 asks snoozeTime for the plain next trigger after from; the Date
     * strings hide millisecond differences.
     */
    static void next(AlarmSettings alarm, long from, long expected) {
        assertEquals(new java.util.Date(expected).toString(), new java.util.Date(alarm.snoozeTime(from, 0)).toString());
    }

    @Test
    public void repeatProfilesWeekdayAndMonthDayRules() {
        // This date is a Friday, so the ninth to the eleventh are Saturday, Sunday and Monday.
        long friday = at(2027, 1, 8, 8, 0);
        next(alarm("no"), friday, at(2027, 1, 9, 7, 0));
        // Without a repeat, the alarm still fires later the same day when from is before 7:00.
        next(alarm("no"), at(2027, 1, 8, 6, 0), at(2027, 1, 8, 7, 0));
        next(alarm("daily"), friday, at(2027, 1, 9, 7, 0));
        // From Friday at 08:00, the workdays profile skips the weekend and goes to Monday.
        next(alarm("workdays"), friday, at(2027, 1, 11, 7, 0));
        next(alarm("weekend"), friday, at(2027, 1, 9, 7, 0));
        next(alarm("weekend"), at(2027, 1, 9, 8, 0), at(2027, 1, 10, 7, 0));
        // From Saturday at 08:00, moTillSa skips Sunday and goes to Monday.
        next(alarm("moTillSa"), at(2027, 1, 9, 8, 0), at(2027, 1, 11, 7, 0));

        AlarmSettings everySecondDay = alarm("everySecondDay");
        everySecondDay.setStartDate(at(2027, 1, 7, 0, 0));
        // Days are counted from the start date, the seventh, so the alarm days are the seventh,
        // ninth, eleventh and so on.
        next(everySecondDay, friday, at(2027, 1, 9, 7, 0));
        next(everySecondDay, at(2027, 1, 9, 8, 0), at(2027, 1, 11, 7, 0));
        everySecondDay.setStartDate(at(2027, 3, 25, 0, 0));
        // Starting on the 25th gives the 27th, 29th and 31st; this stretch crosses the switch to
        // summer time, so the count must go by calendar days, not 24-hour blocks.
        next(everySecondDay, at(2027, 3, 29, 8, 0), at(2027, 3, 31, 7, 0));

        AlarmSettings secondWeek = alarm("individualDaysEverySecondWeek");
        secondWeek.enableWeekday(Calendar.MONDAY);
        secondWeek.setStartDate(at(2027, 1, 4, 0, 0));
        // The week starting on Monday the fourth is an on-week, the eleventh is skipped and Monday
        // the eighteenth is next.
        next(secondWeek, friday, at(2027, 1, 18, 7, 0));
        secondWeek.setStartDate(at(2027, 3, 15, 0, 0));
        // From the 15th of March, the Mondays on are the 29th of March and the 12th of April, so
        // the 30th of March leads to the 12th of April.
        next(secondWeek, at(2027, 3, 30, 8, 0), at(2027, 4, 12, 7, 0));

        AlarmSettings weekdays = alarm("individualWeekdays");
        weekdays.enableWeekday(Calendar.MONDAY);
        weekdays.enableWeekday(Calendar.FRIDAY);
        // With Monday and Friday enabled, Friday at 06:00 still gives the same Friday.
        next(weekdays, at(2027, 1, 8, 6, 0), at(2027, 1, 8, 7, 0));
        next(weekdays, friday, at(2027, 1, 11, 7, 0));

        AlarmSettings monthly = alarm("individualDaysOfMonth");
        monthly.enableMonthDay(31);
        next(monthly, friday, at(2027, 1, 31, 7, 0));
        // A month with fewer than 31 days fires on its last day instead, the 30th in April and the
        // 28th in this February.
        next(monthly, at(2027, 4, 1, 8, 0), at(2027, 4, 30, 7, 0));
        next(monthly, at(2027, 2, 1, 8, 0), at(2027, 2, 28, 7, 0));

        AlarmSettings everyOtherMonth = alarm("customRepeat");
        everyOtherMonth.repeatFrequency = "monthly";
        everyOtherMonth.repeatInterval = 2;
        everyOtherMonth.enableMonthDay(15);
        everyOtherMonth.setStartDate(at(2027, 1, 1, 0, 0));
        // With an interval of 2 counted from January, February is skipped, so from the 20th of
        // January, after the 15th, the next alarm is the 15th of March.
        next(everyOtherMonth, at(2027, 1, 20, 8, 0), at(2027, 3, 15, 7, 0));

        AlarmSettings lead = alarm("daily");
        lead.lightActive = true;
        lead.lightStartMinutes = -20;
        // A light start of -20 minutes makes the trigger 6:40, twenty minutes before the wake-up.
        next(lead, friday, at(2027, 1, 9, 6, 40));
        assertEquals(at(2027, 1, 9, 7, 0), lead.wakeTimeWithLightLead(friday));
        // wakeTimeWithLightLead goes back to the 7:00 wake-up, and a second snoozeTime argument of
        // 5 gives 6:45, five minutes after the 6:40 start.
        assertEquals(at(2027, 1, 9, 6, 45), lead.snoozeTime(friday, 5));
    }

    @Test
    public void sunriseAndSunsetWithOffsets() {
        AlarmSettings sun = alarm("daily");
        sun.adjustWakeupTime = AlarmSettings.AdjustMode.SUNRISE;
        sun.sundialSettings = new StoredLocation("test");
        // These coordinates are Berlin, and from noon on the 20th of June the next sunrise is the
        // following morning at about 4:43 summer time.
        sun.sundialSettings.latitude = 52.52;
        sun.sundialSettings.longitude = 13.40;
        long midsummer = at(2027, 6, 20, 12, 0);
        long sunrise = sun.snoozeTime(midsummer, 0);
        assertTrue(new java.util.Date(sunrise).toString(), Math.abs(sunrise - at(2027, 6, 21, 4, 43)) < TimeUnit.MINUTES.toMillis(5));
        sun.sundialDisplaceMinutes = -60;
        // A displacement of -60 minutes moves the sunrise trigger exactly one hour earlier.
        assertEquals(sunrise - TimeUnit.HOURS.toMillis(1), sun.snoozeTime(midsummer, 0));

        sun.adjustWakeupTime = AlarmSettings.AdjustMode.SUNSET;
        sun.sundialDisplaceMinutes = 30;
        long sunset = sun.snoozeTime(midsummer, 0);
        // From noon, the sunset on the same day is the next event; with +30 minutes it is expected
        // at about 22:03.
        assertTrue(new java.util.Date(sunset).toString(), Math.abs(sunset - at(2027, 6, 20, 22, 3)) < TimeUnit.MINUTES.toMillis(5));

        sun.sundialSettings.latitude = 78.2;
        sun.adjustWakeupTime = AlarmSettings.AdjustMode.SUNRISE;
        // At latitude 78.2 there is no sunrise in late December, and the alarm falls back to its
        // plain 7:00 on the next day, with no displacement applied.
        next(sun, at(2027, 12, 20, 12, 0), at(2027, 12, 21, 7, 0));
    }

    @Test
    public void timeShiftStepsTowardsTheTargetZone() {
        AlarmSettings shift = alarm("daily");
        shift.adjustWakeupTime = AlarmSettings.AdjustMode.TIME_SHIFT;
        shift.targetTimeZoneShift = "America/New_York";
        shift.timeShiftMinutes = 90;
        shift.useSleepHours = false;
        shift.setTargetDate(at(2027, 1, 20, 12, 0));
        ArrayList<Long> list = shift.timeShiftList();
        // Berlin is six hours ahead of New York in January, and 360 / 90 gives four steps, so five
        // times: a start and four shifted days.
        assertEquals(5, list.size());
        Calendar target = Calendar.getInstance(TimeZone.getTimeZone("America/New_York"));
        target.setTimeInMillis(list.get(4));
        assertEquals(20, target.get(Calendar.DAY_OF_MONTH));
        assertEquals(7, target.get(Calendar.HOUR_OF_DAY));
        // The list starts at 7:00 Berlin time on the 16th, and each entry is 24 h 90 min after the
        // one before; 4 × 25.5 h gives 13:00 Berlin time on the 20th, which is 7:00 in New York.
        assertEquals(at(2027, 1, 16, 7, 0), (long) list.get(0));
        for (int i = 1; i < 5; i++) assertEquals(TimeUnit.MINUTES.toMillis(24 * 60 + 90), list.get(i) - list.get(i - 1));
        // From noon on the 17th, the entry for the 17th (8:30) has passed, so the next trigger is
        // the entry for the 18th.
        next(shift, at(2027, 1, 17, 12, 0), list.get(2));
        // The 18th is a Monday, so the Monday weekly time is taken from the shift list.
        assertEquals((long) list.get(2), shift.weeklyTimeFor(at(2027, 1, 19, 12, 0), Calendar.MONDAY));

        shift.useSleepHours = true;
        ArrayList<Long> withSleep = shift.timeShiftList();
        assertEquals(9, withSleep.size());
        // With sleep hours on, the list has nine entries, and the last two are eight hours apart.
        assertEquals(TimeUnit.HOURS.toMillis(8), withSleep.get(8) - withSleep.get(7));
    }

    @Test
    public void daylightSavingChangeMovesTheAlarmInSteps() {
        AlarmSettings change = alarm("daily");
        change.adjustWakeupTime = AlarmSettings.AdjustMode.TIME_CHANGE;
        change.timeChangeMinutes = 15;
        change.useSleepHours = false;
        // The transition is found from the real current time, so the direction of the change
        // depends on when the test runs, and the assertions below are written for both directions.
        long transition = SettingsUtils.findNextTimeZoneChange(change);
        long now = System.currentTimeMillis();
        assertTrue(transition > now && TimeZone.getDefault().getOffset(transition) != TimeZone.getDefault().getOffset(now));
        assertTrue(change.isTimeChangePending() && change.isDstChangePending());
        ArrayList<Long> list = change.timeShiftList();
        assertEquals(5, list.size());
        assertEquals(transition, (long) list.get(4));
        long hourChange = TimeZone.getDefault().getOffset(transition) - TimeZone.getDefault().getOffset(now);
        for (int i = 1; i < 5; i++)
            assertEquals(TimeUnit.DAYS.toMillis(1) - Long.signum(hourChange) * TimeUnit.MINUTES.toMillis(15), list.get(i) - list.get(i - 1));
    }
}
