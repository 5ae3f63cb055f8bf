/*
 * Checks the countdown rules of CountdownConfig and CountdownList: remaining time split into
 * chosen units, repeats that move a passed target, anniversary and last-window flags, list
 * filters, and share links with their checksum. Helpers build a target from a calendar and reset
 * the units before each computation, so each query sees only the units it lists.
 */
package app.countdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import app.settings2.SettingsUtils;

@RunWith(RobolectricTestRunner.class)
public class CountdownRulesTest {

    static Calendar at(int y, int m, int d, int h, int min) {
        Calendar c = Calendar.getInstance();
        // clear() also zeros seconds and milliseconds, so calls with the same fields give equal
        // times. Months count from 0.
        c.clear();
        c.set(y, m, d, h, min, 0);
        return c;
    }

    static CountdownConfig target(Calendar c) {
        CountdownConfig config = new CountdownConfig("");
        config.setRepeatDate(c);
        // Date and time both come from the same calendar.
        config.setWakeUpTime(c);
        config.clearUnits();
        return config;
    }

    static TimeParts remaining(CountdownConfig config, Calendar now, int... units) {
        config.clearUnits();
        for (int unit : units) config.addUnit(unit);
        return config.computeRemaining(now);
    }

    @Test
    public void remainingTimeSplitsIntoEachUnitCountingTheUnitInProgress() {
        // Month 2 is March, so the target is 2027-03-15 00:00 and now is 2026-01-10 10:00.
        CountdownConfig exam = target(at(2027, 2, 15, 0, 0));
        Calendar now = at(2026, 0, 10, 10, 0);
        // A unit in progress counts as whole: after one year and two months, 4 days 14 hours are
        // left, shown as 5 days.
        TimeParts ymd = remaining(exam, now, CountdownConfig.UNIT_YEARS, CountdownConfig.UNIT_MONTHS, CountdownConfig.UNIT_DAYS);
        assertEquals("1y", 1, ymd.years);
        assertEquals("2m", 2, ymd.months);
        assertEquals("5d", 5, ymd.days);
        // With days alone, 428 days 14 hours rounds up to 429. With weeks, about 61.2 rounds up to
        // 62.
        assertEquals(429, remaining(exam, now, CountdownConfig.UNIT_DAYS).days);
        assertEquals(62, remaining(exam, now, CountdownConfig.UNIT_WEEKS).weeks);
        TimeParts dhm = remaining(exam, now, CountdownConfig.UNIT_DAYS, CountdownConfig.UNIT_HOURS, CountdownConfig.UNIT_MINUTES);
        // With hours and minutes listed, 428 days 14 hours are followed by one minute in progress.
        // milliseconds holds a time one minute and one millisecond after now.
        assertEquals(428, dhm.days);
        assertEquals(14, dhm.hours);
        assertEquals(1, dhm.minutes);
        assertEquals(at(2026, 0, 10, 10, 1).getTimeInMillis() + 1, dhm.milliseconds);

        // Without forward, a passed target shows zero.
        exam.forward = false;
        assertEquals(0, remaining(exam, at(2028, 0, 1, 0, 0), CountdownConfig.UNIT_DAYS).days);
        exam.forward = true;
        // With forward, time since the target counts on: 2 days 6 hours after it reads 2 days.
        TimeParts since = remaining(exam, at(2027, 2, 17, 6, 0), CountdownConfig.UNIT_DAYS);
        assertEquals(2, since.days);
    }

    @Test
    public void repeatsMoveAPassedTargetToItsNextOccurrence() {
        // Target July 4, 1990; now is October 1, 2026 at noon.
        CountdownConfig birthday = target(at(1990, 6, 4, 0, 0));
        Calendar now = at(2026, 9, 1, 12, 0);
        // Each repeat mode is paired with the expected next date. "no" keeps the passed date,
        // weekly keeps the target's weekday, and daily gives the midnight after noon.
        String[][] cases = {{"no", "1990-07-04"}, {"yearly", "2027-07-04"}, {"monthly", "2026-10-04"}, {"weekly", "2026-10-07"}, {"daily", "2026-10-02"}};
        for (String[] c : cases) {
            birthday.repeat = c[0];
            Calendar next = birthday.nextOccurrence(now);
            // %< reuses the same argument for the month and the day.
            assertEquals(c[0], c[1], String.format("%tY-%<tm-%<td", next));
        }
    }

    @Test
    public void anniversariesAndLastWindowsFlagTheRightDays() {
        // The target is May 10, 2020.
        CountdownConfig together = target(at(2020, 4, 10, 0, 0));
        together.addMemorial(CountdownConfig.FLAG_YEARLY);
        together.addMemorial(CountdownConfig.FLAG_MONTHLY);
        together.addMemorial(CountdownConfig.FLAG_EVERY100DAYS);
        // May 10, 2026 matches yearly. June 10 matches monthly but not yearly. August 18, 2020 is
        // 100 days later (21 days left in May, then 30, 31 and 18). June 11 matches nothing and
        // gives 0.
        assertTrue(together.isBitSet(CountdownConfig.FLAG_YEARLY, together.getMatchedFlags(at(2026, 4, 10, 8, 0))));
        assertTrue(together.isBitSet(CountdownConfig.FLAG_MONTHLY, together.getMatchedFlags(at(2026, 5, 10, 8, 0))));
        assertFalse(together.isBitSet(CountdownConfig.FLAG_YEARLY, together.getMatchedFlags(at(2026, 5, 10, 8, 0))));
        assertTrue(together.isBitSet(CountdownConfig.FLAG_EVERY100DAYS, together.getMatchedFlags(at(2020, 7, 18, 8, 0))));
        assertEquals(0, together.getMatchedFlags(at(2026, 5, 11, 8, 0)));

        // For a trip on July 20, 2026, July 15 falls in its last week and July 1 does not.
        CountdownConfig trip = target(at(2026, 6, 20, 0, 0));
        trip.addMemorial(CountdownConfig.FLAG_LAST_WEEK);
        assertTrue(trip.hasPastOption());
        assertTrue(trip.isBitSet(CountdownConfig.FLAG_LAST_WEEK, trip.getMatchedFlags(at(2026, 6, 15, 8, 0))));
        assertEquals(0, trip.getMatchedFlags(at(2026, 6, 1, 8, 0)));
    }

    @Test
    public void filtersKeepTheNextOrOneRandomCountdown() {
        Context context = RuntimeEnvironment.getApplication();
        // Loads the default countdowns from resources; the next one expected is the entry whose
        // text is R.string.match.
        CountdownList list = new CountdownList();
        list.loadDefaultCountdowns(context);
        list.filter = "next";
        assertEquals(1, list.filterCountdowns().size());
        assertEquals(context.getString(com.gallatra.gentlewakeup.R.string.match), list.filterCountdowns().get(0).countdownText);
        list.filter = "random";
        // Twenty draws check that random keeps exactly the entry at the drawn index.
        for (int i = 0; i < 20; i++) {
            list.randomizeIndex();
            assertEquals(list.countdowns.get(list.currentIndex), list.filterCountdowns().get(0));
        }
        list.filter = "none";
        assertEquals(list.countdowns.size(), list.filterCountdowns().size());
    }

    @Test
    public void shareLinkCarriesTheCountdownAndRefusesNewerVersionsAndUnknownStyles() {
        Context context = RuntimeEnvironment.getApplication();
        CountdownConfig sent = target(at(2030, 1, 3, 7, 45));
        sent.countdownText = "Launch";
        sent.setStyle("countdown_fireworks_4_1");
        sent.repeat = "monthly";
        sent.addMemorial(CountdownConfig.FLAG_WEEKLY);
        sent.showZeros = true;
        // A round trip: the link built from sent is applied to a blank config and must reproduce
        // its text form and target date.
        Uri link = Uri.parse(SettingsUtils.buildShareUrl(sent));
        CountdownConfig got = new CountdownConfig("");
        assertTrue(SettingsUtils.applyCountdownLink(context, 0, got, link, false));
        assertEquals(sent.toString(), got.toString());
        assertEquals(sent.getTargetDate(), got.getTargetDate());

        // Links are re-signed with one changed field. Version 2 and an unknown style are refused,
        // while new text is accepted, so each refusal comes from the field and not from the
        // checksum.
        assertFalse(SettingsUtils.applyCountdownLink(context, 0, new CountdownConfig(""), signed(link, "v", "2"), false));
        assertFalse(SettingsUtils.applyCountdownLink(context, 0, new CountdownConfig(""), signed(link, "st", "countdown_moon_4_1"), false));
        assertTrue(SettingsUtils.applyCountdownLink(context, 0, new CountdownConfig(""), signed(link, "te", "Other"), false));
    }

    /**
     * Rebuilds the query with one value replaced, keeping the other parameters in order, and
     * appends a fresh checksum "c" over the rest so the link passes the checksum check. A name
     * that is not already present is not added.
     */
    static Uri signed(Uri link, String name, String value) {
        Uri.Builder b = link.buildUpon().clearQuery();
        for (String n : link.getQueryParameterNames())
            if (!n.equals("c")) b.appendQueryParameter(n, n.equals(name) ? value : link.getQueryParameter(n));
        return b.appendQueryParameter("c", String.valueOf(SettingsUtils.computeQueryChecksum(b.build()))).build();
    }
}
