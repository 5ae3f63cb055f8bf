/*
 * Holds one countdown widget's settings and turns them into remaining or elapsed time parts,
 * display strings and a bitmask of matching remembrance days. getTargetDate builds the stored
 * target from the date and time-of-day fields, nextOccurrence moves a past target forward by the
 * repeat period, and computeRemaining splits the span between a moment and that occurrence into
 * the units enabled in multiUnitMask. getMatchedFlags reuses computeRemaining on throwaway
 * snapshots from createSnapshot, each with a different unit set, and tests the results against the
 * flags enabled in memorialMask. saveState and loadState write and read every field under keys
 * suffixed with a caller-supplied id, so several configurations can share one preferences file.
 */
package app.countdown;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import com.gallatra.gentlewakeup.R;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import app.settings2.SettingsUtils;

/**
 * Serializable and Cloneable, with only primitive and String fields, so clone yields an
 * independent copy. Two int masks carry most options: bit i of multiUnitMask enables unit i, and
 * bit i of memorialMask enables flag i.
 */
public class CountdownConfig implements Serializable, Cloneable {
    /**
     * Unit constants are bit positions in multiUnitMask, ordered from largest (years, 0) to
     * smallest (seconds, 6); getSmallestUnit and computeRemaining rely on that order.
     */
    public static int UNIT_YEARS = 0;
    public static int UNIT_MONTHS = 1;
    public static int UNIT_WEEKS = 2;
    public static int UNIT_DAYS = 3;
    public static int UNIT_HOURS = 4;
    public static int UNIT_MINUTES = 5;
    public static int UNIT_SECONDS = 6;

    /**
     * Flag constants are bit positions in memorialMask and in the mask returned by
     * getMatchedFlags; the highest is 23, so every flag fits in a positive int.
     */
    public static int FLAG_YEARLY = 0;
    public static int FLAG_MONTHLY = 1;
    public static int FLAG_WEEKLY = 2;
    public static int FLAG_EVERY25DAYS = 3;
    public static int FLAG_EVERY10DAYS = 4;
    public static int FLAG_EVERY5DAYS = 5;
    public static int FLAG_LAST_MONTH = 6;
    public static int FLAG_LAST_4_WEEKS = 7;
    public static int FLAG_LAST_3_WEEKS = 8;
    public static int FLAG_LAST_2_WEEKS = 9;
    public static int FLAG_LAST_WEEK = 10;
    public static int FLAG_LAST_10_DAYS = 11;
    public static int FLAG_EVERY25MONTHS = 12;
    public static int FLAG_EVERY10MONTHS = 13;
    public static int FLAG_EVERY5MONTHS = 14;
    public static int FLAG_EVERY25WEEKS = 15;
    public static int FLAG_EVERY10WEEKS = 16;
    public static int FLAG_EVERY5WEEKS = 17;
    public static int FLAG_ANNIVERSARIES = 18;
    public static int FLAG_FUNNY_DAY_NUMBERS = 19;
    public static int FLAG_FUNNY_WEEK_NUMBERS = 20;
    public static int FLAG_FUNNY_MONTH_NUMBERS = 21;
    public static int FLAG_FUNNY_YEAR_MONTH_DAY_NUMBERS = 22;
    public static int FLAG_EVERY100DAYS = 23;

    /**
     * Target date fields; the month is a Calendar.MONTH value, so 0 is January.
     */
    public int repeatStartDay = 1;
    public int repeatStartMonth = 0;
    public int repeatStartYear = 2020;

    /**
     * Time of day of the target; getTargetDate combines it with the date fields, and formatTime
     * omits the time when both are zero.
     */
    public int wakeUpHour = 0;
    public int wakeUpMinute = 0;
    public String countdownText = "Counter";
    public String countdownStyle = "countdown_beach_4_1";
    /**
     * Stored and restored with the other options but not otherwise read by this class.
     */
    public String countdownSingleUnit = "days";

    public boolean showZeros = false;
    public boolean showDate = true;
    public boolean arrowUp = true;
    public boolean arrowDown = false;
    /**
     * When false, computeRemaining returns empty parts once the target has passed; when true it
     * counts the time elapsed since the target.
     */
    public boolean forward = true;
    public boolean showUnits = true;
    public boolean autoUnit = false;
    /**
     * nextOccurrence recognises "yearly", "monthly", "weekly" and "daily"; any other value,
     * including the default "no", leaves a passed target where it is.
     */
    public String repeat = "no";
    /**
     * 63 sets bits 0 to 5, i.e. years through minutes, with seconds off.
     */
    public int multiUnitMask = 63;
    public int memorialMask = 0;
    public String countdownImage;
    /**
     * Saved under a key without the id suffix, and loadState reads the same key.
     */
    public String iconFile = "year_countdown";

    /**
     * Picks a widget-sized style, defaults the target to today plus 2 months and 25 days at the
     * default midnight time, then lets setStyle choose the units; an unknown widget type,
     * including the empty string createSnapshot passes, keeps the field default style.
     */
    public CountdownConfig(String widgetType) {

        if ("CountdownWidget_1_1".equals(widgetType)) {
            countdownStyle = "countdown_beach_1_1";
        } else if ("CountdownWidget_2_1".equals(widgetType)) {
            countdownStyle = "countdown_beach_2_1";
        } else if ("CountdownWidget_3_1".equals(widgetType)) {
            countdownStyle = "countdown_beach_4_1";
        }

        Calendar dateInOneMonth = Calendar.getInstance();
        // Months are added before days, so from 31 January the month step lands on the last day of
        // March, clamped by Calendar, before 25 days are added.
        dateInOneMonth.add(Calendar.MONTH, 2);
        dateInOneMonth.add(Calendar.DATE, 25);

        setRepeatDate(dateInOneMonth);
        // Must run after countdownStyle is chosen, since setStyle overwrites multiUnitMask based
        // on the style suffix.
        setStyle(countdownStyle);
    }

    /**
     * Returns true when at least two numbers are all equal, or at least three run up or down by
     * exactly one. For example [7,7] and [4,5,6] and [3,2,1] match, while [1,2], [5] and an empty
     * list do not. The equal case is checked first and the run checks are skipped when it holds.
     */
    private boolean isDigitPattern(ArrayList array) {

        boolean isEqual = false;
        boolean increasing = false;
        boolean decreasing = false;

        if (array.size() >= 2) {
            isEqual = true;

            Integer first = (Integer) array.get(0);

            for (int i = 1; i < array.size(); i++) {
                // Keeps looping after a mismatch; the && just pins the result to false.
                isEqual = isEqual && ((Integer) array.get(i)).equals(first);
            }
        }

        if (array.size() >= 3 && !isEqual) {
            int previous = (Integer) array.get(0);
            // previous holds the value the next element must have, starting at first plus one and
            // advancing each step.
            previous += 1;
            increasing = true;

            for (int i = 1; i < array.size(); i++) {
                increasing = increasing && ((Integer) array.get(i)).equals(previous);
                previous++;
            }
        }

        if (array.size() >= 3 && !isEqual) {
            int previous = (Integer) array.get(0);
            // Mirror of the increasing check, expecting each element to be one less than the one
            // before it.
            previous -= 1;
            decreasing = true;

            for (int i = 1; i < array.size(); i++) {
                decreasing = decreasing && ((Integer) array.get(i)).equals(previous);
                previous--;
            }
        }

        return isEqual || increasing || decreasing;
    }

    /**
     * Builds a label from the countdown-end flags plus anniversaries, in fixed order, falling back
     * to the "no" string when none is set.
     */
    public String describePastUnits(Context context) {
        String value = "";

        if (isMemorialSet(FLAG_LAST_MONTH)) {
            value = SettingsUtils.joinNonEmpty(value, context.getString(R.string.lastMonth));
        }

        if (isMemorialSet(FLAG_LAST_4_WEEKS)) {
            value = SettingsUtils.joinNonEmpty(value, context.getString(R.string.last4Weeks));
        }
        if (isMemorialSet(FLAG_LAST_3_WEEKS)) {
            value = SettingsUtils.joinNonEmpty(value, context.getString(R.string.last3Weeks));
        }
        if (isMemorialSet(FLAG_LAST_2_WEEKS)) {
            value = SettingsUtils.joinNonEmpty(value, context.getString(R.string.last2Weeks));
        }
        if (isMemorialSet(FLAG_LAST_WEEK)) {
            value = SettingsUtils.joinNonEmpty(value, context.getString(R.string.lastWeek));
        }
        if (isMemorialSet(FLAG_LAST_10_DAYS)) {
            value = SettingsUtils.joinNonEmpty(value, context.getString(R.string.last10Days));
        }
        if (isMemorialSet(FLAG_ANNIVERSARIES)) {
            value = SettingsUtils.joinNonEmpty(value, context.getString(R.string.anniversaries));
        }

        if (value.isEmpty()) {
            value = context.getString(R.string.no);
        }
        return value;
    }

    /**
     * Tests bit indexPos of memorialMask, e.g. FLAG_WEEKLY (2) is set when memorialMask & 4 is
     * non-zero.
     */
    public boolean isMemorialSet(int indexPos) {
        return isBitSet(indexPos, memorialMask);
    }

    /**
     * The parameter shadows the field, so any mask can be tested; the > 0 comparison works for bit
     * positions 0 to 30.
     */
    public boolean isBitSet(int indexPos, int memorialMask) {
        int flag = (1 << indexPos);
        return (flag & memorialMask) > 0;
    }

    public boolean isUnitSet(int unit) {
        int flag = (1 << unit);
        return (flag & multiUnitMask) > 0;
    }

    /**
     * True when any countdown-end option or anniversaries is enabled; getMatchedFlags uses this to
     * decide whether the periodic flags are evaluated at all.
     */
    public boolean hasPastOption() {
        return isMemorialSet(FLAG_LAST_MONTH)
                || isMemorialSet(FLAG_LAST_4_WEEKS)
                || isMemorialSet(FLAG_LAST_3_WEEKS)

                || isMemorialSet(FLAG_LAST_2_WEEKS)
                || isMemorialSet(FLAG_LAST_WEEK)
                || isMemorialSet(FLAG_LAST_10_DAYS)

                || isMemorialSet(FLAG_ANNIVERSARIES);
    }

    /**
     * Writes into the caller's editor only; the values persist once the caller applies or commits
     * it. Key names must stay in step with loadState and with hasSavedState, which probes the
     * style key.
     */
    public void saveState(SharedPreferences.Editor editor, String id) {

        editor.putInt("wakeUpHour" + id, wakeUpHour);
        editor.putInt("wakeUpMinute" + id, wakeUpMinute);

        editor.putInt("repeatStartDateDay" + id, repeatStartDay);
        editor.putInt("repeatStartDateMonth" + id, repeatStartMonth);
        editor.putInt("repeatStartDateYear" + id, repeatStartYear);

        editor.putInt("countdownMultiUnit" + id, multiUnitMask);
        editor.putString("countdownText" + id, countdownText);
        editor.putString("countdownStyle" + id, countdownStyle);
        editor.putString("countdownSingleUnit" + id, countdownSingleUnit);
        editor.putString("countdownImage" + id, countdownImage);
        editor.putBoolean("countdownShowZeros" + id, showZeros);
        editor.putBoolean("countdownShowDate" + id, showDate);
        editor.putBoolean("countdownArrowUp" + id, arrowUp);
        editor.putBoolean("countdownArrowDown" + id, arrowDown);
        editor.putBoolean("countdownForward" + id, forward);
        editor.putBoolean("countdownShowUnits" + id, showUnits);
        editor.putBoolean("countdownAutoUnit" + id, autoUnit);
        editor.putString("countdownRepeat" + id, repeat);
        editor.putInt("countdownMemorial" + id, memorialMask);
        editor.putString("countdownIconFile", iconFile);
    }

    /**
     * Clears one bit, leaving the others; clearing a bit that is already clear does nothing.
     */
    public void removeMemorial(int unit) {
        int flag = (1 << unit);
        memorialMask = memorialMask & ~flag;
    }

    public void removeUnit(int unit) {
        int flag = (1 << unit);
        multiUnitMask = multiUnitMask & ~flag;
    }

    /**
     * Replaces the whole unit mask with one bit, unlike addUnit which adds to it.
     */
    public void setSingleUnit(int unit) {
        multiUnitMask = (1 << unit);
    }


    /**
     * Copies only the date; the time of day is kept separately via setWakeUpTime.
     */
    public void setRepeatDate(Calendar cal) {
        repeatStartYear = cal.get(Calendar.YEAR);
        repeatStartMonth = cal.get(Calendar.MONTH);
        repeatStartDay = cal.get(Calendar.DAY_OF_MONTH);
    }

    public void setWakeUpTime(Calendar localTime) {
        wakeUpHour = localTime.get(Calendar.HOUR_OF_DAY);
        wakeUpMinute = localTime.get(Calendar.MINUTE);
    }

    /**
     * Styles ending in "_2_1" show months, weeks and days (mask 14); all others reset to the
     * default mask 63, discarding any custom unit choice.
     */
    public void setStyle(String style) {
        countdownStyle = style;

        Calendar now = Calendar.getInstance();

        if (countdownStyle.endsWith("_2_1")) {
            clearUnits();
            addUnit(UNIT_MONTHS);
            addUnit(UNIT_WEEKS);
            addUnit(UNIT_DAYS);
        } else {
            multiUnitMask = 63;
        }
    }

    /**
     * Scans from seconds upward and returns the first set unit; index 0 is not scanned, so a mask
     * with only years, or no units at all, yields UNIT_YEARS. For mask 14 (months, weeks, days)
     * the result is UNIT_DAYS, 3.
     */
    public int getSmallestUnit() {
        int smallest = 0;
        for (int i = UNIT_SECONDS; i > UNIT_YEARS; i--) {
            if (isUnitSet(i)) {
                smallest = i;
                break;
            }
        }

        return smallest;
    }

    public void addMemorial(int unit) {
        memorialMask = withBit(unit, memorialMask);
    }

    public int withBit(int unit, int mask) {
        return mask | (1 << unit);
    }

    public void addUnit(int unit) {
        multiUnitMask |= (1 << unit);
    }

    /**
     * Turns each character into its digit value via Character.getNumericValue, so "123" becomes
     * [1, 2, 3], ready for isDigitPattern.
     */
    ArrayList toDigitList(char[] charArray) {

        ArrayList result = new ArrayList();
        for (int i = 0; i < charArray.length; i++) {
            result.add(Character.getNumericValue(charArray[i]));
        }

        return result;
    }

    public void clearUnits() {
        multiUnitMask = 0;
    }

    /**
     * Object.clone copies every field; since the class implements Cloneable the exception branch
     * is not reached, and since the fields are primitives or Strings the copy shares nothing
     * mutable.
     */
    @Override
    public CountdownConfig clone() {
        Object obj = null;
        try {
            obj = super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return (CountdownConfig) obj;
    }

    /**
     * Uses the style key alone as the marker that saveState has run for this id.
     */
    public boolean hasSavedState(SharedPreferences sharedPrefs, String configId) {
        String key = "countdownStyle" + configId;
        return sharedPrefs.contains(key);
    }

    /**
     * Returns the memorialMask flags that hold on the day of nextWakeUpTime, relative to this
     * config's next occurrence. Both ends are truncated to midnight, and the span between them is
     * measured several times by a snapshot config with different unit sets, because each flag
     * needs the remainder in a different breakdown.
     */
    public int getMatchedFlags(Calendar nextWakeUpTime) {

        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(nextWakeUpTime.getTimeInMillis());
        // Truncating to midnight makes all comparisons whole-day based, so the hour of the alarm
        // does not shift a day count.
        time.set(Calendar.HOUR_OF_DAY, 0);
        time.set(Calendar.MINUTE, 0);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);

        // repeat
        Calendar targetDate = nextOccurrence(time);

        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(targetDate.getTimeInMillis());
        calendar2.set(Calendar.HOUR_OF_DAY, 0);
        calendar2.set(Calendar.MINUTE, 0);
        calendar2.set(Calendar.SECOND, 0);
        calendar2.set(Calendar.MILLISECOND, 0);
        int dayOfMonth = calendar2.get(Calendar.DAY_OF_MONTH);
        int curHour = calendar2.get(Calendar.HOUR_OF_DAY);

        // The snapshot's target is `time`, and calendar2 is passed as its "now": when calendar2 is
        // later, computeRemaining takes its elapsed branch with left = time and right = calendar2,
        // yielding the span from the day to the target.
        CountdownConfig dd = createSnapshot(time);
        // Days plus hours with no larger unit, so delta.days is the total day count, e.g. 45 for a
        // target 45 days away.
        dd.addUnit(CountdownConfig.UNIT_DAYS);
        dd.addUnit(CountdownConfig.UNIT_HOURS);
        TimeParts delta = dd.computeRemaining(calendar2);

        // Named yearMonthWeek but measured in years, days and hours; months is not enabled, so
        // yearMonthWeek.months stays at its initial value and days is the remainder after whole
        // years.
        dd.clearUnits();
        dd.addUnit(CountdownConfig.UNIT_YEARS);
        dd.addUnit(CountdownConfig.UNIT_DAYS);
        dd.addUnit(CountdownConfig.UNIT_HOURS);
        TimeParts yearMonthWeek = dd.computeRemaining(calendar2);

        // Months, days and hours: days == 0 means the span is a whole number of months.
        dd.clearUnits();
        dd.addUnit(CountdownConfig.UNIT_MONTHS);
        dd.addUnit(CountdownConfig.UNIT_DAYS);
        dd.addUnit(CountdownConfig.UNIT_HOURS);
        TimeParts yearMonthDay = dd.computeRemaining(calendar2);

        // Weeks, days and hours: days == 0 means the span is a whole number of weeks.
        dd.clearUnits();
        dd.addUnit(CountdownConfig.UNIT_WEEKS);
        dd.addUnit(CountdownConfig.UNIT_DAYS);
        dd.addUnit(CountdownConfig.UNIT_HOURS);
        TimeParts yearWeekDay = dd.computeRemaining(calendar2);

        // Years, months, days and hours, feeding the year/month/day digit pattern test further
        // down.
        dd.clearUnits();
        dd.addUnit(CountdownConfig.UNIT_YEARS);
        dd.addUnit(CountdownConfig.UNIT_MONTHS);
        dd.addUnit(CountdownConfig.UNIT_DAYS);
        dd.addUnit(CountdownConfig.UNIT_HOURS);
        TimeParts yearMonthDayHour = dd.computeRemaining(calendar2);

        // True only when the target lies after the checked day; the countdown-end flags below
        // require it.
        boolean future = time.getTimeInMillis() < calendar2.getTimeInMillis();

        int flags = 0;

        // Periodic and pattern flags are evaluated only when anniversaries is on or no
        // countdown-end option is set, so enabling just a countdown-end option suppresses them.
        if (isMemorialSet(CountdownConfig.FLAG_ANNIVERSARIES) || !hasPastOption()) {

            if (isMemorialSet(CountdownConfig.FLAG_YEARLY)) {
                if (yearMonthWeek.months == 0 && yearMonthWeek.days == 0) {
                    flags = withBit(CountdownConfig.FLAG_YEARLY, flags);
                }
            }

            if (isMemorialSet(CountdownConfig.FLAG_MONTHLY)) {
                if (yearMonthDay.days == 0) {
                    flags = withBit(CountdownConfig.FLAG_MONTHLY, flags);
                }
            }

            if (isMemorialSet(CountdownConfig.FLAG_WEEKLY)) {
                if (yearWeekDay.days == 0) {
                    flags = withBit(CountdownConfig.FLAG_WEEKLY, flags);
                }
            }

            if (isMemorialSet(CountdownConfig.FLAG_EVERY25MONTHS)) {
                // Integer division equals floating division exactly when months is a multiple of
                // 25: 50 months gives 2 == 2.0, 30 months gives 1 == 1.2 and fails. Zero months
                // also passes.
                if (yearMonthDay.months / 25 == yearMonthDay.months / 25.0 && yearMonthDay.days == 0) {
                    flags = withBit(CountdownConfig.FLAG_EVERY25MONTHS, flags);
                }
            }
            if (isMemorialSet(CountdownConfig.FLAG_EVERY10MONTHS)) {
                if (yearMonthDay.months / 10 == yearMonthDay.months / 10.0 && yearMonthDay.days == 0) {
                    flags = withBit(CountdownConfig.FLAG_EVERY10MONTHS, flags);
                }
            }
            if (isMemorialSet(CountdownConfig.FLAG_EVERY5MONTHS)) {
                if (yearMonthDay.months / 5 == yearMonthDay.months / 5.0 && yearMonthDay.days == 0) {
                    flags = withBit(CountdownConfig.FLAG_EVERY5MONTHS, flags);
                }
            }

            if (isMemorialSet(CountdownConfig.FLAG_EVERY25WEEKS)) {
                if (yearWeekDay.weeks / 25 == yearWeekDay.weeks / 25.0 && yearWeekDay.days == 0) {
                    flags = withBit(CountdownConfig.FLAG_EVERY25WEEKS, flags);
                }
            }
            if (isMemorialSet(CountdownConfig.FLAG_EVERY10WEEKS)) {
                if (yearWeekDay.weeks / 10 == yearWeekDay.weeks / 10.0 && yearWeekDay.days == 0) {
                    flags = withBit(CountdownConfig.FLAG_EVERY10WEEKS, flags);
                }
            }
            if (isMemorialSet(CountdownConfig.FLAG_EVERY5WEEKS)) {
                if (yearWeekDay.weeks / 5 == yearWeekDay.weeks / 5.0 && yearWeekDay.days == 0) {
                    flags = withBit(CountdownConfig.FLAG_EVERY5WEEKS, flags);
                }
            }

            if (isMemorialSet(CountdownConfig.FLAG_EVERY100DAYS)) {
                // Same divisibility test on the total day count; a span of 0 days matches every
                // day-based interval.
                if (delta.days / 100 == delta.days / 100.0) {
                    flags = withBit(CountdownConfig.FLAG_EVERY100DAYS, flags);
                }
            }
            if (isMemorialSet(CountdownConfig.FLAG_EVERY25DAYS)) {
                if (delta.days / 25 == delta.days / 25.0) {
                    flags = withBit(CountdownConfig.FLAG_EVERY25DAYS, flags);
                }
            }
            if (isMemorialSet(CountdownConfig.FLAG_EVERY10DAYS)) {
                if (delta.days / 10 == delta.days / 10.0) {
                    flags = withBit(CountdownConfig.FLAG_EVERY10DAYS, flags);
                }
            }
            if (isMemorialSet(CountdownConfig.FLAG_EVERY5DAYS)) {
                if (delta.days / 5 == delta.days / 5.0) {
                    flags = withBit(CountdownConfig.FLAG_EVERY5DAYS, flags);
                }
            }

            if (isMemorialSet(CountdownConfig.FLAG_FUNNY_DAY_NUMBERS)) {
                // Digits of the total day count, so 111 or 456 days match while 45 does not, since
                // a two-digit run needs equal digits.
                ArrayList numbers = toDigitList(String.valueOf(delta.days).toCharArray());
                if (isDigitPattern(numbers)) {
                    flags = withBit(CountdownConfig.FLAG_FUNNY_DAY_NUMBERS, flags);
                }
            }

            if (isMemorialSet(CountdownConfig.FLAG_FUNNY_WEEK_NUMBERS)) {
                ArrayList numbers = toDigitList(String.valueOf(yearWeekDay.weeks).toCharArray());
                // Only fires on exact week boundaries, so a patterned week count is flagged once
                // rather than on each of its seven days.
                if (isDigitPattern(numbers) && yearWeekDay.days == 0) {
                    flags = withBit(CountdownConfig.FLAG_FUNNY_WEEK_NUMBERS, flags);
                }
            }

            if (isMemorialSet(CountdownConfig.FLAG_FUNNY_MONTH_NUMBERS)) {
                // Pattern in the month count of the month/day breakdown, gated on the days value
                // of the same breakdown.
                ArrayList numbers = toDigitList(String.valueOf(yearMonthDay.months).toCharArray());
                if (isDigitPattern(numbers) && yearMonthDay.days == 0) {
                    flags = withBit(CountdownConfig.FLAG_FUNNY_MONTH_NUMBERS, flags);
                }
            }

            // Compares the three parts as whole numbers, so 1 year, 2 months, 3 days matches as a
            // run and 2, 2, 2 as equal parts.
            ArrayList numbers = new ArrayList();
            numbers.add((int) yearMonthDayHour.years);
            numbers.add((int) yearMonthDayHour.months);
            numbers.add((int) yearMonthDayHour.days);

            if (isMemorialSet(CountdownConfig.FLAG_FUNNY_YEAR_MONTH_DAY_NUMBERS)) {
                if (isDigitPattern(numbers)) {
                    flags = withBit(CountdownConfig.FLAG_FUNNY_YEAR_MONTH_DAY_NUMBERS, flags);
                }
            }
        }


        // Countdown-end flags are evaluated regardless of the gate above. months == 0 in the month
        // breakdown means less than one whole month remains.
        if (isMemorialSet(CountdownConfig.FLAG_LAST_MONTH)) {
            if (yearMonthDay.months == 0 && future) {
                flags = withBit(CountdownConfig.FLAG_LAST_MONTH, flags);
            }
        }
        if (isMemorialSet(CountdownConfig.FLAG_LAST_4_WEEKS)) {
            // The thresholds nest: with 1 week and some days left, LAST_4_WEEKS, LAST_3_WEEKS and
            // LAST_2_WEEKS all match while LAST_WEEK does not.
            if (yearWeekDay.weeks < 4 && future) {
                flags = withBit(CountdownConfig.FLAG_LAST_4_WEEKS, flags);
            }
        }
        if (isMemorialSet(CountdownConfig.FLAG_LAST_3_WEEKS)) {
            if (yearWeekDay.weeks < 3 && future) {
                flags = withBit(CountdownConfig.FLAG_LAST_3_WEEKS, flags);
            }
        }

        if (isMemorialSet(CountdownConfig.FLAG_LAST_2_WEEKS)) {
            if (yearWeekDay.weeks < 2 && future) {
                flags = withBit(CountdownConfig.FLAG_LAST_2_WEEKS, flags);
            }
        }

        if (isMemorialSet(CountdownConfig.FLAG_LAST_WEEK)) {
            if (yearWeekDay.weeks < 1 && future) {
                flags = withBit(CountdownConfig.FLAG_LAST_WEEK, flags);
            }
        }

        if (isMemorialSet(CountdownConfig.FLAG_LAST_10_DAYS)) {
            // Uses the total day count, so 10 days remaining still matches.
            if (delta.days <= 10 && future) {
                flags = withBit(CountdownConfig.FLAG_LAST_10_DAYS, flags);
            }
        }
        return flags;
    }

    /**
     * Lists enabled periodic and pattern flags in fixed order; when any is present a note about
     * remembrance days is appended after ". ", otherwise the "no" string is returned.
     */
    public String describeUnits(Context context) {
        String value = "";

        if (isMemorialSet(CountdownConfig.FLAG_YEARLY)) {
            value = SettingsUtils.joinNonEmpty(value, context.getString(R.string.yearly));
        }
        if (isMemorialSet(CountdownConfig.FLAG_MONTHLY)) {
            value = SettingsUtils.joinNonEmpty(value, context.getString(R.string.montly));
        }

        if (isMemorialSet(CountdownConfig.FLAG_WEEKLY)) {
            value = SettingsUtils.joinNonEmpty(value, context.getString(R.string.weekly));
        }

        if (isMemorialSet(CountdownConfig.FLAG_EVERY25MONTHS)) {
            value = SettingsUtils.joinNonEmpty(value, context.getString(R.string.every25month));
        }

        if (isMemorialSet(CountdownConfig.FLAG_EVERY10MONTHS)) {
            value = SettingsUtils.joinNonEmpty(value, context.getString(R.string.every10month));
        }

        if (isMemorialSet(CountdownConfig.FLAG_EVERY5MONTHS)) {
            value = SettingsUtils.joinNonEmpty(value, context.getString(R.string.every5month));
        }

        if (isMemorialSet(CountdownConfig.FLAG_EVERY25WEEKS)) {
            value = SettingsUtils.joinNonEmpty(value, context.getString(R.string.every25week));
        }

        if (isMemorialSet(CountdownConfig.FLAG_EVERY10WEEKS)) {
            value = SettingsUtils.joinNonEmpty(value, context.getString(R.string.every10week));
        }

        if (isMemorialSet(CountdownConfig.FLAG_EVERY5WEEKS)) {
            value = SettingsUtils.joinNonEmpty(value, context.getString(R.string.every5week));
        }

        if (isMemorialSet(CountdownConfig.FLAG_EVERY100DAYS)) {
            value = SettingsUtils.joinNonEmpty(value, context.getString(R.string.every100day));
        }

        if (isMemorialSet(CountdownConfig.FLAG_EVERY25DAYS)) {
            value = SettingsUtils.joinNonEmpty(value, context.getString(R.string.every25day));
        }

        if (isMemorialSet(CountdownConfig.FLAG_EVERY10DAYS)) {
            value = SettingsUtils.joinNonEmpty(value, context.getString(R.string.every10day));
        }

        if (isMemorialSet(CountdownConfig.FLAG_EVERY5DAYS)) {
            value = SettingsUtils.joinNonEmpty(value, context.getString(R.string.every5day));
        }

        if (isMemorialSet(CountdownConfig.FLAG_FUNNY_DAY_NUMBERS)) {
            value = SettingsUtils.joinNonEmpty(value, context.getString(R.string.funny_day_numbers));
        }

        if (isMemorialSet(CountdownConfig.FLAG_FUNNY_WEEK_NUMBERS)) {
            value = SettingsUtils.joinNonEmpty(value, context.getString(R.string.funny_week_numbers));
        }

        if (isMemorialSet(CountdownConfig.FLAG_FUNNY_MONTH_NUMBERS)) {
            value = SettingsUtils.joinNonEmpty(value, context.getString(R.string.funny_month_numbers));
        }

        if (isMemorialSet(CountdownConfig.FLAG_FUNNY_YEAR_MONTH_DAY_NUMBERS)) {
            value = SettingsUtils.joinNonEmpty(value, context.getString(R.string.funny_year_month_day_numbers));
        }

        if (value.isEmpty()) {
            value = context.getString(R.string.no);
        } else {
            value += ". " + context.getString(R.string.auto_adjust_units_remembrance_days);
        }


        return value;
    }

    /**
     * A fresh config whose target is the given moment, truncated to the minute, with no repeat,
     * forward counting and no units, so callers choose units with addUnit before calling
     * computeRemaining. The constructor's own defaults are overwritten here.
     */
    public CountdownConfig createSnapshot(Calendar calendar) {
        CountdownConfig dayBefore = new CountdownConfig("");
        dayBefore.setRepeatDate(calendar);
        dayBefore.setWakeUpTime(calendar);
        dayBefore.forward = true;
        dayBefore.repeat = "no";
        dayBefore.clearUnits();
        return dayBefore;
    }

    /**
     * Splits the span between `now` and the next occurrence into the enabled units, largest first,
     * each unit taking what it can and passing the remainder down. A passed target gives empty
     * parts when counting is not forward, otherwise the elapsed time with negative set. The
     * milliseconds field receives an absolute epoch time: the next boundary of the smallest
     * enabled unit after now, plus one millisecond.
     */
    public TimeParts computeRemaining(Calendar now) {

        // Working on a clone keeps the caller's calendar unchanged when left is shifted below.
        Calendar nowTemp = (Calendar) now.clone();

        TimeParts timeParts = new TimeParts();

        Calendar targetTime = nextOccurrence(nowTemp);

        boolean negative;
        Calendar left;
        Calendar right;

        boolean forwardCountdown = forward;

        // Past target: in the elapsed case left and right are swapped so the unit arithmetic below
        // always runs from the earlier to the later moment.
        if (nowTemp.getTimeInMillis() > targetTime.getTimeInMillis()) {
            if (!forwardCountdown) {
                return timeParts;
            } else {
                negative = true;
                left = targetTime;
                right = nowTemp;
            }
        } else {
            negative = false;
            left = nowTemp;
            right = targetTime;

            // Moving the start back by one smallest unit makes the count include the unit in
            // progress. With only days set and 1 day 14 hours left, left moves back a day, the
            // span becomes 2 days 14 hours and days becomes 2. The check order matches
            // getSmallestUnit.
            if (isUnitSet(CountdownConfig.UNIT_SECONDS)) {
                left.add(Calendar.SECOND, -1);
            } else
            if (isUnitSet(CountdownConfig.UNIT_MINUTES)) {
                left.add(Calendar.MINUTE, -1);
            } else
            if (isUnitSet(CountdownConfig.UNIT_HOURS)) {
                left.add(Calendar.HOUR_OF_DAY, -1);
            } else
            if (isUnitSet(CountdownConfig.UNIT_DAYS)) {
                left.add(Calendar.DATE, -1);
            } else  if (isUnitSet(CountdownConfig.UNIT_WEEKS)) {
                left.add(Calendar.DATE, -7);
            } else  if (isUnitSet(CountdownConfig.UNIT_MONTHS)) {
                left.add(Calendar.MONTH, -1);
            } else  if (isUnitSet(CountdownConfig.UNIT_YEARS)) {
                left.add(Calendar.YEAR, -1);
            }
        }

        int nowYear = left.get(Calendar.YEAR);
        int nowMonth = left.get(Calendar.MONTH);

        int wakeUpYear = right.get(Calendar.YEAR);
        int wakeUpMonth = right.get(Calendar.MONTH);

        Calendar time = (Calendar) left.clone();
        Calendar tempTime = (Calendar) left.clone();

        if (this.isUnitSet(CountdownConfig.UNIT_YEARS)) {
            // Starts one year short of the calendar-year difference and then tries one more, so a
            // partial final year is not counted. From 2023-03-10 to 2025-05-01: 2 - 1 = 1 gives
            // 2024-03-10, adding a year gives 2025-03-10, which is not after right, so years
            // becomes 2 and time advances to it.
            timeParts.years = Math.max(wakeUpYear - nowYear - 1, 0);
            time.add(Calendar.YEAR, (int) timeParts.years);
            tempTime.setTimeInMillis(time.getTimeInMillis());
            tempTime.add(Calendar.YEAR, 1);

            if (!tempTime.after(right)) {
                timeParts.years++;
                time.setTimeInMillis(tempTime.getTimeInMillis());
            }

            // Only the smallest enabled unit sets milliseconds; here it becomes the instant just
            // after the next 1 January midnight.
            if (getSmallestUnit() == CountdownConfig.UNIT_YEARS) {
                if (!negative) {
                    tempTime.setTimeInMillis(now.getTimeInMillis());
                } else {
                    tempTime.setTimeInMillis(right.getTimeInMillis());
                }
                tempTime.add(Calendar.YEAR, 1);
                tempTime.set(Calendar.MONTH, 0);
                tempTime.set(Calendar.DATE, 1);
                tempTime.set(Calendar.HOUR_OF_DAY, 0);
                tempTime.set(Calendar.MINUTE, 0);
                tempTime.set(Calendar.SECOND, 0);
                tempTime.set(Calendar.MILLISECOND, 1);
                timeParts.milliseconds = tempTime.getTimeInMillis();
            }
        }

        // Month counting continues from where the year step stopped, so months only covers what
        // whole years left over.
        int recentYears = time.get(Calendar.YEAR);
        int recentMonths = time.get(Calendar.MONTH);

        if (this.isUnitSet(CountdownConfig.UNIT_MONTHS)) {

            // Months as absolute indexes (year × 12 + month) so the difference crosses year
            // boundaries. From 2025-03-10 to 2025-05-01: indexes differ by 2, minus one gives 1
            // and 2025-04-10; the extra step to 2025-05-10 passes right, so months stays 1.
            int remainingEndMonthNumber = wakeUpYear * 12 + wakeUpMonth;
            int remainingStartMonthNumber = recentYears * 12 + recentMonths;

            long months = remainingEndMonthNumber - remainingStartMonthNumber - 1;
            timeParts.months = Math.max(months, 0);
            time.add(Calendar.MONTH, (int) timeParts.months);

            if (!this.isUnitSet(CountdownConfig.UNIT_YEARS)) {
                timeParts.months += (timeParts.years * 12);
                timeParts.years = 0;
            }

            tempTime.setTimeInMillis(time.getTimeInMillis());
            tempTime.add(Calendar.MONTH, 1);
            if (!tempTime.after(right)) {
                timeParts.months++;
                time.setTimeInMillis(tempTime.getTimeInMillis());
            }

            if (getSmallestUnit() == CountdownConfig.UNIT_MONTHS) {
                if (!negative) {
                    tempTime.setTimeInMillis(now.getTimeInMillis());
                } else {
                    tempTime.setTimeInMillis(right.getTimeInMillis());
                }
                tempTime.add(Calendar.MONTH, 1);
                tempTime.set(Calendar.DATE, 1);
                tempTime.set(Calendar.HOUR_OF_DAY, 0);
                tempTime.set(Calendar.MINUTE, 0);
                tempTime.set(Calendar.SECOND, 0);
                tempTime.set(Calendar.MILLISECOND, 1);
                timeParts.milliseconds = tempTime.getTimeInMillis();
            }
        }

        // Weeks and below are taken from the millisecond difference, adjusted for any change in
        // UTC offset between the two moments, since they have fixed lengths in this calculation;
        // any unit left disabled passes its share to the next smaller one, so without weeks days
        // can exceed 6.
        long diff = right.getTimeInMillis() - time.getTimeInMillis();
        diff += (right.get(Calendar.ZONE_OFFSET) + right.get(Calendar.DST_OFFSET))
                - (time.get(Calendar.ZONE_OFFSET) + time.get(Calendar.DST_OFFSET));

        if (this.isUnitSet(CountdownConfig.UNIT_WEEKS)) {

            // toDays truncates, so the weeks are whole: 17 days give 2 weeks and leave 3 days in
            // diff.
            timeParts.weeks = TimeUnit.MILLISECONDS.toDays(diff) / 7;
            long weeksToMillis = TimeUnit.DAYS.toMillis(timeParts.weeks * 7);
            diff -= weeksToMillis;

            if (getSmallestUnit() == CountdownConfig.UNIT_WEEKS) {

                if (!negative) {
                    tempTime.setTimeInMillis(now.getTimeInMillis());
                } else {
                    tempTime.setTimeInMillis(right.getTimeInMillis());
                }
                tempTime.add(Calendar.DATE, 7);
                tempTime.set(Calendar.HOUR_OF_DAY, 0);
                tempTime.set(Calendar.MINUTE, 0);
                tempTime.set(Calendar.SECOND, 0);
                tempTime.set(Calendar.MILLISECOND, 1);

                timeParts.milliseconds = tempTime.getTimeInMillis();
            }
        }

        if (this.isUnitSet(CountdownConfig.UNIT_DAYS)) {

            timeParts.days = TimeUnit.MILLISECONDS.toDays(diff);
            long daysToMillis = TimeUnit.DAYS.toMillis(timeParts.days);
            diff -= daysToMillis;

            if (getSmallestUnit() == CountdownConfig.UNIT_DAYS) {

                if (!negative) {
                    tempTime.setTimeInMillis(now.getTimeInMillis());
                } else {
                    tempTime.setTimeInMillis(right.getTimeInMillis());
                }
                tempTime.add(Calendar.DATE, 1);
                tempTime.set(Calendar.HOUR_OF_DAY, 0);
                tempTime.set(Calendar.MINUTE, 0);
                tempTime.set(Calendar.SECOND, 0);
                tempTime.set(Calendar.MILLISECOND, 1);
                timeParts.milliseconds = tempTime.getTimeInMillis();
            }
        }

        if (this.isUnitSet(CountdownConfig.UNIT_HOURS)) {
            timeParts.hours = TimeUnit.MILLISECONDS.toHours(diff);
            long hoursToMillis = TimeUnit.HOURS.toMillis(timeParts.hours);
            diff -= hoursToMillis;

            if (getSmallestUnit() == CountdownConfig.UNIT_HOURS) {
                if (!negative) {
                    tempTime.setTimeInMillis(now.getTimeInMillis());
                } else {
                    tempTime.setTimeInMillis(right.getTimeInMillis());
                }

                tempTime.add(Calendar.HOUR_OF_DAY, 1);
                tempTime.set(Calendar.MINUTE, 0);
                tempTime.set(Calendar.SECOND, 0);
                tempTime.set(Calendar.MILLISECOND, 1);
                timeParts.milliseconds = tempTime.getTimeInMillis();
            }
        }

        if (this.isUnitSet(CountdownConfig.UNIT_MINUTES)) {
            timeParts.minutes = TimeUnit.MILLISECONDS.toMinutes(diff);
            long minutesToMillis = TimeUnit.MINUTES.toMillis(timeParts.minutes);
            diff -= minutesToMillis;

            if (getSmallestUnit() == CountdownConfig.UNIT_MINUTES) {

                if (!negative) {
                    tempTime.setTimeInMillis(now.getTimeInMillis());
                } else {
                    tempTime.setTimeInMillis(right.getTimeInMillis());
                }
                tempTime.add(Calendar.MINUTE, 1);

                tempTime.set(Calendar.SECOND, 0);
                tempTime.set(Calendar.MILLISECOND, 1);

                timeParts.milliseconds = tempTime.getTimeInMillis();
            }
        }

        // Seconds is the smallest possible unit, so milliseconds is set here whenever seconds is
        // enabled, without the smallest-unit check the larger units use.
        if (this.isUnitSet(CountdownConfig.UNIT_SECONDS)) {
            timeParts.seconds = TimeUnit.MILLISECONDS.toSeconds(diff);
            long secondsToMillis = TimeUnit.SECONDS.toMillis(timeParts.seconds);
            diff -= secondsToMillis;

            if (!negative) {
                tempTime.setTimeInMillis(now.getTimeInMillis());
            } else {
                tempTime.setTimeInMillis(right.getTimeInMillis());
            }

            tempTime.add(Calendar.SECOND, 1);
            tempTime.set(Calendar.MILLISECOND, 1);

            timeParts.milliseconds = tempTime.getTimeInMillis();

        }

        return timeParts;
    }

    /**
     * Formats the stored target date, not its next repeat; the now argument is not read, and flag
     * 0 leaves the layout to DateUtils defaults.
     */
    public String formatDate(Context context, Calendar now) {
        Calendar calendar = getTargetDate();
        return DateUtils.formatDateTime(context, calendar.getTimeInMillis(), 0);
    }

    @Override
    public String toString() {
        return ", wakeUpHour=" + wakeUpHour +
                ", wakeUpMinute=" + wakeUpMinute +
                ", repeatStartDateDay=" + repeatStartDay +
                ", repeatStartDateMonth=" + repeatStartMonth +
                ", repeatStartDateYear=" + repeatStartYear +
                ", countdownMultiUnit=" + multiUnitMask +
                ", countdownText=" + countdownText +
                ", countdownStyle=" + countdownStyle +
                ", countdownSingleUnit=" + countdownSingleUnit +
                ", countdownImage=" + countdownImage +
                ", countdownShowZeros=" + showZeros +
                ", countdownShowDate=" + showDate +
                ", countdownArrowUp=" + arrowUp +
                ", countdownArrowDown=" + arrowDown +
                ", countdownAutoUnit=" + autoUnit +
                ", countdownShowUnits=" + showUnits +
                ", countdownForward=" + forward +
                ", countdownRepeat=" + repeat +
                ", countdownMemorial=" + memorialMask +
                ", iconFile='" + iconFile + '\'';
    }

    /**
     * Returns the date of the next occurrence plus, unless the stored time is midnight, its HH:mm.
     * A space is always appended after the date, followed by the time when one was computed.
     * SimpleDateFormat uses the default locale and time zone.
     */
    public String formatTime(Context context, Calendar now, boolean addDate) {
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");
        String timeInfo = "";

        if (this.wakeUpMinute != 0 || this.wakeUpHour != 0) {
            Calendar nextWakeUp = nextOccurrence(now);
            timeInfo = df.format(nextWakeUp.getTimeInMillis());
        }

        int flags = 0;
        if (addDate) {
            // Only with addDate is a numeric, abbreviated date requested; otherwise flags stay 0
            // and DateUtils picks its default format.
            flags |= DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_ABBREV_ALL;
        }

        Calendar targetDate = nextOccurrence(now);

        String descriptionSaveTheDate = DateUtils.formatDateTime(context,
                targetDate.getTimeInMillis(), flags);

        descriptionSaveTheDate += " " + timeInfo;
        return descriptionSaveTheDate;
    }

    /**
     * Lists the enabled display units in order from years to seconds, or the "none" string when
     * the unit mask is empty.
     */
    public String describeRepeat(Context context) {
        String value = "";

        if (multiUnitMask == 0) {
            value = context.getString(R.string.none);
        } else {

            if (isUnitSet(CountdownConfig.UNIT_YEARS)) {
                value = SettingsUtils.joinNonEmpty(value, context.getString(R.string.years));
            }

            if (isUnitSet(CountdownConfig.UNIT_MONTHS)) {
                value = SettingsUtils.joinNonEmpty(value, context.getString(R.string.months));
            }

            if (isUnitSet(CountdownConfig.UNIT_WEEKS)) {
                value = SettingsUtils.joinNonEmpty(value, context.getString(R.string.weeks));
            }

            if (isUnitSet(CountdownConfig.UNIT_DAYS)) {
                value = SettingsUtils.joinNonEmpty(value, context.getString(R.string.days));
            }
            if (isUnitSet(CountdownConfig.UNIT_HOURS)) {
                value = SettingsUtils.joinNonEmpty(value, context.getString(R.string.hours));
            }

            if (isUnitSet(CountdownConfig.UNIT_MINUTES)) {
                value = SettingsUtils.joinNonEmpty(value, context.getString(R.string.minutes));
            }
            if (isUnitSet(CountdownConfig.UNIT_SECONDS)) {
                value = SettingsUtils.joinNonEmpty(value, context.getString(R.string.seconds));
            }
        }

        return value;
    }

    /**
     * Each read falls back to the current field value, so missing keys keep whatever the
     * constructor or an earlier load set. Keys must match those in saveState.
     */
    public void loadState(SharedPreferences sharedPrefs, String configId) {


        wakeUpHour = sharedPrefs.getInt("wakeUpHour" + configId, wakeUpHour);
        wakeUpMinute = sharedPrefs.getInt("wakeUpMinute" + configId, wakeUpMinute);

        repeatStartDay = sharedPrefs.getInt("repeatStartDateDay" + configId, repeatStartDay);
        repeatStartMonth = sharedPrefs.getInt("repeatStartDateMonth" + configId, repeatStartMonth);
        repeatStartYear = sharedPrefs.getInt("repeatStartDateYear" + configId, repeatStartYear);

        multiUnitMask = sharedPrefs.getInt("countdownMultiUnit" + configId, multiUnitMask);
        countdownText = sharedPrefs.getString("countdownText" + configId, countdownText);
        countdownStyle = sharedPrefs.getString("countdownStyle" + configId, countdownStyle);
        countdownSingleUnit = sharedPrefs.getString("countdownSingleUnit" + configId,
                countdownSingleUnit);

        countdownImage = sharedPrefs.getString("countdownImage" + configId,
                countdownImage);

        showZeros = sharedPrefs.getBoolean("countdownShowZeros" + configId,
                showZeros);
        showDate = sharedPrefs.getBoolean("countdownShowDate" + configId, showDate);

        arrowUp = sharedPrefs.getBoolean("countdownArrowUp" + configId, arrowUp);
        arrowDown = sharedPrefs.getBoolean("countdownArrowDown" + configId,
                arrowDown);

        forward = sharedPrefs.getBoolean("countdownForward" + configId, forward);
        showUnits = sharedPrefs.getBoolean("countdownShowUnits" + configId,
                showUnits);

        autoUnit = sharedPrefs.getBoolean("countdownAutoUnit" + configId,
                autoUnit);

        repeat = sharedPrefs.getString("countdownRepeat" + configId, repeat);
        memorialMask = sharedPrefs.getInt("countdownMemorial" + configId,
                memorialMask);

        // Read without the id suffix, matching how saveState writes it.
        iconFile = sharedPrefs.getString("countdownIconFile" , iconFile);
    }

    /**
     * Returns the stored target, or for a passed target with a known repeat, that target moved
     * forward by whole periods. A snapshot at `now` measures target→now in a single unit, and
     * computeRemaining's one-unit step back makes the count reach the next occurrence. Yearly,
     * target 2023-06-01 and now 2025-02-01: left becomes 2022-06-01, years counts to 2, and the
     * result is 2025-06-01.
     */
    public Calendar nextOccurrence(Calendar now) {

        Calendar targetDate = getTargetDate();

        CountdownConfig calc;
        // A target that is not yet past is returned unchanged, whatever the repeat setting.
        if (now.getTimeInMillis() > targetDate.getTimeInMillis()) {
            if (repeat.equals("yearly")) {
                calc = createSnapshot(now);
                calc.addUnit(CountdownConfig.UNIT_YEARS);
                TimeParts delta = calc.computeRemaining(targetDate);
                targetDate.add(Calendar.YEAR, (int) delta.years);
            } else if (repeat.equals("monthly")) {
                calc = createSnapshot(now);
                calc.addUnit(CountdownConfig.UNIT_MONTHS);
                TimeParts delta = calc.computeRemaining(targetDate);
                targetDate.add(Calendar.MONTH, (int) delta.months);
            } else if (repeat.equals("weekly")) {
                calc = createSnapshot(now);
                calc.addUnit(CountdownConfig.UNIT_WEEKS);
                TimeParts delta = calc.computeRemaining(targetDate);
                // Weeks are converted to days since Calendar adds weeks here as a count of days.
                targetDate.add(Calendar.DATE, (int) delta.weeks * 7);
            } else if (repeat.equals("daily")) {
                calc = createSnapshot(now);
                calc.addUnit(CountdownConfig.UNIT_DAYS);
                TimeParts delta = calc.computeRemaining(targetDate);
                targetDate.add(Calendar.DATE, (int) (delta.days));
            }
        }

        return targetDate;
    }

    /**
     * Always builds a fresh Calendar, so callers may modify the result. Seconds and milliseconds
     * are zeroed, keeping targets minute-aligned. Calendar is lenient by default, so an
     * out-of-range day rolls into the following month.
     */
    public Calendar getTargetDate() {

        Calendar targetDate = Calendar.getInstance();

        targetDate.set(repeatStartYear, repeatStartMonth, repeatStartDay,
                wakeUpHour, wakeUpMinute, 0);
        targetDate.set(Calendar.MILLISECOND, 0);
        return targetDate;
    }

    /**
     * Formats only the stored wake-up time as HH:mm; the now argument is not read.
     */
    public String formatTargetTime(Calendar now) {
        String timeInfo = "";
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");
        Calendar targetDate = getTargetDate();
        timeInfo = df.format(targetDate.getTimeInMillis());
        return timeInfo;
    }
}
