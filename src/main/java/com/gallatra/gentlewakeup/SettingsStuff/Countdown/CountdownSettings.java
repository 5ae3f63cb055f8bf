/*
 * Holds one countdown widget's configuration and turns it into displayed values: a target date and
 * time, a bitmask of display units in countdownMultiUnit, a bitmask of remembrance days in
 * countdownMemorial, and a repeat mode. getSettings and putSettings copy every field to and from
 * SharedPreferences, using keys that end in the widget id suffix. getCountDownValue splits the
 * span between now and the target into the enabled units and reports when the smallest unit next
 * changes. getTargetTimeWithRepeat and getActiveMemorials reuse it through throwaway instances
 * from getCalcCountdown; those instances have repeat "no", which keeps the calls between these
 * methods from going deeper. The remaining methods build display strings and read picker views.
 */
package com.gallatra.gentlewakeup.SettingsStuff.Countdown;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.Tools.Tools;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Counter is one of the more complex projects because of counter style, memorial days,
 * last 3 weeks and so on.
 */
public class CountdownSettings implements Serializable, Cloneable {
	/**
	 * These are bit positions, not masks, inside countdownMultiUnit: unit n is on when the value 1
	 * << n is set, so DAYS = 3 tests the value 8. getCountDownValue and smallestUnit rely on the
	 * order from years to seconds matching increasing position.
	 */
	public static int UNIT_BIT_YEARS = 0;
	public static int UNIT_BIT_MONTHS = 1;
	public static int UNIT_BIT_WEEKS = 2;
	public static int UNIT_BIT_DAYS = 3;
	public static int UNIT_BIT_HOURS = 4;
	public static int UNIT_BIT_MINUTES = 5;
	public static int UNIT_BIT_SECONDS = 6;

	//Important: Add everything not simple data-types manually in the clone-function!
	public int repeatStartDateDay = 1;
	/**
	 * Month uses the 0-based numbering of Calendar.MONTH, because setStartDate copies it straight
	 * from Calendar and getTargetTimeWithoutRepeat passes it straight back; 0 is January.
	 */
	public int repeatStartDateMonth = 0;
	public int repeatStartDateYear = 2020;
	/**
	 * Hour of day (0 to 23) and minute of the target; together with the date fields they form the
	 * target moment, whose seconds are always 0.
	 */
	public int wakeUpHour = 0;
	public int wakeUpMinute = 0;

	/**
	 * These are bit positions inside countdownMemorial and inside the mask that getActiveMemorials
	 * returns. They are not in declaration order but cover 0 to 23 with no repeats. Because they
	 * are stored as bits in preferences, renumbering one would change the meaning of saved
	 * settings.
	 */
	public static int MEMORIAL_yearly = 0;
	public static int MEMORIAL_monthly = 1;
	public static int MEMORIAL_weekly = 2;
	public static int MEMORIAL_every25month = 12;
	public static int MEMORIAL_every10month = 13;
	public static int MEMORIAL_every5month = 14;
	public static int MEMORIAL_every25week = 15;
	public static int MEMORIAL_every10week = 16;
	public static int MEMORIAL_every5week = 17;
	public static int MEMORIAL_every100day = 23;
	public static int MEMORIAL_every25day = 3;
	public static int MEMORIAL_every10day = 4;
	public static int MEMORIAL_every5day = 5;
	public static int MEMORIAL_funnyDayNumbers = 19;
	public static int MEMORIAL_funnyWeekNumbers = 20;
	public static int MEMORIAL_funnyMonthNumbers = 21;
	public static int MEMORIAL_funnyYearMonthDayNumbers = 22;
	public static int MEMORIAL_showAnniversaryDay = 18;
	public static int MEMORIAL_lastMonth = 6;
	public static int MEMORIAL_last4Weeks = 7;
	public static int MEMORIAL_last3Weeks = 8;
	public static int MEMORIAL_last2Weeks = 9;
	public static int MEMORIAL_lastWeek = 10;
	public static int MEMORIAL_last10Days = 11;

	//Bits 0 to 5: years, months, weeks, days, hours and minutes
	public int countdownMultiUnit = 63;
	public String countdownText = "Counter";
	/**
	 * An identifier the constructor does not recognise keeps this style, and with it the months,
	 * weeks and days demo units.
	 */
	public String countdownStyle = "countdown_beach_2_1";
	/**
	 * Holds one of the keys written by singleUnitChecks: years, months, weeks, days, hours,
	 * minutes or seconds.
	 */
	public String countdownSingleUnit = "days";
	public boolean countdownShowZeros = false;
	public boolean countdownShowDate = true;
	public boolean countdownArrowUp = true;
	public boolean countdownArrowDown = false;
	/**
	 * When the target has passed, true makes getCountDownValue count up from it and false makes it
	 * return empty values.
	 */
	public boolean countdownForward = true;
	public boolean countdownShowUnits = true;
	public boolean countdownAutoUnit = false;
	public String countdownRepeat = "no"; //no, daily, weekly, monthly, yearly
	/**
	 * A mask of chosen MEMORIAL_ positions. With 0, hasVisibleConfigured is false, so
	 * getActiveMemorials runs the anniversary checks, and every one of them fails.
	 */
	public int countdownMemorial = 0;
	/**
	 * Has no default, so it stays null until it is set or read from prefs.
	 */
	public String countdownImage;
	public String iconFile = "year_countdown";


	/**
	 * Builds demo settings for a new widget. The style follows the widget identifier; any other
	 * identifier, including the "" passed by getCalcCountdown, keeps the 2_1 default. The target
	 * becomes today plus two months and 25 days at 0:00. Example: created on 10 January, the
	 * target is 10 March plus 25 days, which is 4 April.
	 */
	public CountdownSettings(String countdownWidgetIdentifier) {
		if ("CountdownWidget_1_1".equals(countdownWidgetIdentifier)) {
			countdownStyle = "countdown_beach_1_1";
		} else if ("CountdownWidget_2_1".equals(countdownWidgetIdentifier)) {
			countdownStyle = "countdown_beach_2_1";
		} else if ("CountdownWidget_3_1".equals(countdownWidgetIdentifier)) {
			countdownStyle = "countdown_beach_4_1";
		}

		Calendar wedding_date = Calendar.getInstance();
		// Months are added before days, so a start at the end of a month is clamped first: 31
		// December plus two months is the last day of February, and the 25 days are added after
		// that.
		wedding_date.add(Calendar.MONTH, 2);
		wedding_date.add(Calendar.DATE, 25);

		// Only the date is copied; wakeUpHour and wakeUpMinute keep their 0 defaults, so the demo
		// target is midnight.
		setStartDate(wedding_date);

		// Runs after the style switch above so that the demo units match the chosen style.
		setValuesForDemoCountdown(countdownStyle);
	}

	@Override
	public CountdownSettings clone() {
		// A shallow field copy is enough because every instance field is a primitive or an
		// immutable String. A mutable field added later would be shared between the original and
		// the copy unless copied here. On CloneNotSupportedException the method returns null.
		CountdownSettings cloned;
		try {
			cloned = (CountdownSettings) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			cloned = null;
		}
		return cloned;
	}

	/**
	 * Sets the style and the matching demo units.
	 */
	public void setValuesForDemoCountdown(String countdownStyle0) {
		countdownStyle = countdownStyle0;

		Calendar wedding_date = Calendar.getInstance();

		// Example: "countdown_beach_2_1" ends in "_2_1", so the mask becomes 2 + 4 + 8 = 14
		// (months, weeks, days). "countdown_beach_4_1" takes the other branch.
		if (countdownStyle.endsWith("_2_1")) {
			clearMultiUnits();
			addMultiUnit(UNIT_BIT_MONTHS);
			addMultiUnit(UNIT_BIT_WEEKS);
			addMultiUnit(UNIT_BIT_DAYS);

		} else {
			// 63 sets bits 0 to 5, years through minutes, and leaves seconds off.
			countdownMultiUnit = 63;
		}
	}



	/**
	 * Copies only year, month and day; the time of day stays whatever setStartTime last set.
	 */
	public void setStartDate(Calendar calendar) {
		repeatStartDateYear = calendar.get(Calendar.YEAR);
		repeatStartDateMonth = calendar.get(Calendar.MONTH);
		repeatStartDateDay = calendar.get(Calendar.DAY_OF_MONTH);
	}

	public void setStartTime(Calendar calendar) {
		wakeUpHour = calendar.get(Calendar.HOUR_OF_DAY);
		wakeUpMinute = calendar.get(Calendar.MINUTE);
	}

	/**
	 * @param appWidgetId Suffix of the preference keys, otherwise ""
	 */
	public boolean exists(SharedPreferences prefs, String appWidgetId) {
		// The style key serves as the marker because putSettings always writes it; a widget id
		// that was never saved has no such key.
		return (prefs.contains("countdownStyle" + appWidgetId));
	}

	/**
	 * @param appWidgetId Suffix of the preference keys, otherwise ""
	 */
	public void getSettings(SharedPreferences prefs, String appWidgetId) {

		// Each read uses the field's current value as its default, so a key missing from prefs
		// leaves that field unchanged. For example, the constructor's demo values survive for a
		// fresh widget.
		wakeUpHour = prefs.getInt("wakeUpHour" + appWidgetId, wakeUpHour);

		wakeUpMinute = prefs.getInt("wakeUpMinute" + appWidgetId, wakeUpMinute);

		repeatStartDateDay = prefs.getInt("repeatStartDateDay" + appWidgetId, repeatStartDateDay);
		repeatStartDateMonth = prefs.getInt("repeatStartDateMonth" + appWidgetId, repeatStartDateMonth);
		repeatStartDateYear = prefs.getInt("repeatStartDateYear" + appWidgetId, repeatStartDateYear);

		countdownMultiUnit = prefs.getInt("countdownMultiUnit" + appWidgetId, countdownMultiUnit);
		countdownText = prefs.getString("countdownText" + appWidgetId, countdownText);
		countdownStyle = prefs.getString("countdownStyle" + appWidgetId, countdownStyle);
		countdownSingleUnit = prefs.getString("countdownSingleUnit" + appWidgetId, countdownSingleUnit);
		countdownImage = prefs.getString("countdownImage" + appWidgetId, countdownImage);

		countdownShowZeros = prefs.getBoolean("countdownShowZeros" + appWidgetId, countdownShowZeros);
		countdownShowDate = prefs.getBoolean("countdownShowDate" + appWidgetId, countdownShowDate);
		countdownArrowUp = prefs.getBoolean("countdownArrowUp" + appWidgetId, countdownArrowUp);
		countdownArrowDown = prefs.getBoolean("countdownArrowDown" + appWidgetId, countdownArrowDown);
		countdownForward = prefs.getBoolean("countdownForward" + appWidgetId, countdownForward);
		countdownShowUnits = prefs.getBoolean("countdownShowUnits" + appWidgetId, countdownShowUnits);
		countdownAutoUnit = prefs.getBoolean("countdownAutoUnit" + appWidgetId, countdownAutoUnit);

		countdownRepeat = prefs.getString("countdownRepeat" + appWidgetId, countdownRepeat);

		countdownMemorial = prefs.getInt("countdownMemorial" + appWidgetId, countdownMemorial);

		// This key has no appWidgetId suffix, so every widget reads the same stored icon value,
		// and putSettings writes it the same way.
		iconFile = prefs.getString("countdownIconFile", iconFile);
	}

	/**
	 * @param appWidgetId Suffix of the preference keys, otherwise ""
	 */
	public void putSettings(SharedPreferences.Editor editor, String appWidgetId) {

		// Writes the same keys that getSettings reads; the two lists must stay in step, or a field
		// will quietly keep its default after a reload. Nothing is committed here: the caller owns
		// the editor and must apply or commit it.
		editor.putInt("wakeUpHour" + appWidgetId, wakeUpHour);

		editor.putInt("wakeUpMinute" + appWidgetId, wakeUpMinute);

		editor.putInt("repeatStartDateDay" + appWidgetId, repeatStartDateDay);
		editor.putInt("repeatStartDateMonth" + appWidgetId, repeatStartDateMonth);
		editor.putInt("repeatStartDateYear" + appWidgetId, repeatStartDateYear);

		editor.putInt("countdownMultiUnit" + appWidgetId, countdownMultiUnit);
		editor.putString("countdownText" + appWidgetId, countdownText);
		editor.putString("countdownStyle" + appWidgetId, countdownStyle);
		editor.putString("countdownSingleUnit" + appWidgetId, countdownSingleUnit);
		editor.putString("countdownImage" + appWidgetId, countdownImage);

		editor.putBoolean("countdownShowZeros" + appWidgetId, countdownShowZeros);
		editor.putBoolean("countdownShowDate" + appWidgetId, countdownShowDate);
		editor.putBoolean("countdownArrowUp" + appWidgetId, countdownArrowUp);
		editor.putBoolean("countdownArrowDown" + appWidgetId, countdownArrowDown);
		editor.putBoolean("countdownForward" + appWidgetId, countdownForward);
		editor.putBoolean("countdownShowUnits" + appWidgetId, countdownShowUnits);
		editor.putBoolean("countdownAutoUnit" + appWidgetId, countdownAutoUnit);

		editor.putString("countdownRepeat" + appWidgetId, countdownRepeat);

		editor.putInt("countdownMemorial" + appWidgetId, countdownMemorial);

		editor.putString("countdownIconFile", iconFile);
	}



	@Override
	public String toString()
	{
		return (
				  ", wakeUpHour=" + wakeUpHour
				+ ", wakeUpMinute=" + wakeUpMinute
				+ ", repeatStartDateDay=" + repeatStartDateDay
				+ ", repeatStartDateMonth=" + repeatStartDateMonth
				+ ", repeatStartDateYear=" + repeatStartDateYear
				+ ", countdownMultiUnit=" + countdownMultiUnit
				+ ", countdownText=" + countdownText
				+ ", countdownStyle=" + countdownStyle
				+ ", countdownSingleUnit=" + countdownSingleUnit
				+ ", countdownImage=" + countdownImage
				+ ", countdownShowZeros=" + countdownShowZeros
				+ ", countdownShowDate=" + countdownShowDate
				+ ", countdownArrowUp=" + countdownArrowUp
				+ ", countdownArrowDown=" + countdownArrowDown
				+ ", countdownAutoUnit=" + countdownAutoUnit
				+ ", countdownShowUnits=" + countdownShowUnits
				+ ", countdownForward=" + countdownForward
				+ ", countdownRepeat=" + countdownRepeat
				+ ", countdownMemorial=" + countdownMemorial
				+ ", iconFile='" + iconFile + '\''
				);
	}



	public boolean hasMultiUnit(int bit) {
		// Example: mask 14 and bit 2 give 14 & 4 = 4 > 0, so weeks is set.
		return ((countdownMultiUnit & (1 << bit)) > 0);
	}

	/**
	 * Scans from seconds down to months and returns the first set bit. Years is never tested, so a
	 * years-only mask and an empty mask both return 0, which equals UNIT_BIT_YEARS.
	 * getCountDownValue uses the result to choose which unit computes nextTriggerTime.
	 */
	public int smallestUnit() {
		for (int i = UNIT_BIT_SECONDS; i > UNIT_BIT_YEARS; i--) {
			if (hasMultiUnit(i)) {
				return i;
			}
		}
		return 0;
	}

	public void addMultiUnit(int bit) {
		// Setting a bit that is already set changes nothing; for example, 8 | (1 << 2) = 12 adds
		// weeks to days.
		countdownMultiUnit = countdownMultiUnit | (1 << bit);
	}

	public void removeMultiUnit(int bit) {
		// Example: mask 14 without weeks is 14 & ~4 = 10. Removing a bit that is not set leaves
		// the mask as it was.
		countdownMultiUnit = countdownMultiUnit & (~(1 << bit));
	}

	/**
	 * Erasing all existing multi-units and setting a single-unit.
	 * @param bit The bit of the unit that should be set as a single unit.
	 */
	public void setSingleMultiUnit(int bit) {
		// Example: days gives 1 << 3 = 8 and drops every other unit.
		countdownMultiUnit = (1 << bit);
	}

	/**
	 * Does not erase memorials.
	 */
	public void clearMultiUnits() {
		// Zeroes only the unit mask; countdownMemorial is left untouched.
		countdownMultiUnit = 0;
	}

	/**
	 * If true, a memorial has been entered.
	 * @param memorial One of the MEMORIAL_ values
	 * @return true if the memorial is supposed to show.
	 */
	public boolean hasMemorial(int memorial) {
		// Tests the stored choice only; getActiveMemorials decides whether a chosen memorial
		// applies on a given day.
		return hasMemorialInVar(memorial, countdownMemorial);
	}


	public boolean hasVisibleConfigured() {
		// Any option that shows the widget only near the target, or the explicit anniversary
		// option, counts as a visibility setting. getActiveMemorials runs the anniversary checks
		// only when this is false or when showAnniversaryDay is chosen.
		return   hasMemorial(MEMORIAL_lastMonth)
				|| hasMemorial(MEMORIAL_last4Weeks)
				|| hasMemorial(MEMORIAL_last3Weeks)
				|| hasMemorial(MEMORIAL_last2Weeks)
				|| hasMemorial(MEMORIAL_lastWeek)
				|| hasMemorial(MEMORIAL_last10Days)
				|| hasMemorial(MEMORIAL_showAnniversaryDay);
	}

	/**
	 * Sets a bit for the memorial
	 * @param memorial One of the MEMORIAL_ values
	 */
	public void addMemorial(int memorial) {
		countdownMemorial = addMemorialToVar(memorial, countdownMemorial);
	}

	public void removeMemorial(int memorial) {
		// Uses the same bit layout as addMemorialToVar; for example, clearing position 3 from 9
		// leaves 1.
		countdownMemorial = countdownMemorial & (~(1 << memorial));
	}


	public Calendar getTargetTimeWithoutRepeat() {
		Calendar calendar = Calendar.getInstance();
		// Calendar is lenient by default, so an impossible date rolls over: day 31 in month 1
		// (February) of a non-leap year becomes 3 March. set() does not touch the milliseconds
		// left over from getInstance, which is why they are cleared separately. Without that, the
		// target would carry the current millisecond and comparisons against it would drift.
		calendar.set(repeatStartDateYear, repeatStartDateMonth, repeatStartDateDay, wakeUpHour, wakeUpMinute, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		return calendar;
	}

	/**
	 * Builds a helper whose target is the given moment cut to the minute, counting forward, with
	 * no repeat and no units. Callers add the units they need and pass their real target as the
	 * "now" argument of getCountDownValue. The roles are therefore reversed, and the result is the
	 * span between the real target and this moment. Because repeat is "no", the helper's own
	 * getTargetTimeWithRepeat never calls back into getCalcCountdown.
	 */
	public CountdownSettings getCalcCountdown(Calendar now) {
		CountdownSettings calcCountdown = new CountdownSettings("");
		calcCountdown.setStartDate(now);
		calcCountdown.setStartTime(now);

		calcCountdown.countdownForward = true;
		calcCountdown.countdownRepeat = "no";
		calcCountdown.clearMultiUnits();

		return calcCountdown;
	}

	/**
	 * @param now Not changed here.
	 */
	public Calendar getTargetTimeWithRepeat(Calendar now) {
		// Only a target that is already in the past is moved. A future target, repeat "no" or any
		// unknown repeat string returns the stored target unchanged.
		Calendar targetCal = getTargetTimeWithoutRepeat();

		// if the time has passed, move the target forward by whole repeat intervals
		if (now.getTimeInMillis() > targetCal.getTimeInMillis() ) {
			if (countdownRepeat.equals("yearly")) {
				// The helper counts whole years from the stored target up to now. Because years is
				// its smallest unit, getCountDownValue first moves the start back one year, so the
				// count carries the target to the next anniversary. Example: target 10 March 2020,
				// now 1 May 2023. The start is 10 March 2019, and the estimate 2023 - 2019 - 1 = 3
				// reaches 10 March 2022. One more year still fits, so 4 years are added and the
				// result is 10 March 2024.
				CountdownSettings calcCountdown = getCalcCountdown(now);
				calcCountdown.addMultiUnit(UNIT_BIT_YEARS);

				CountdownValues values = calcCountdown.getCountDownValue(targetCal);
				targetCal.add(Calendar.YEAR, (int)values.years);

			} else if (countdownRepeat.equals("monthly")) {
				// Example: target 5 January 2023 08:00, now 20 March 2023. The start moves back to
				// 5 December 2022, and the estimate 24302 - 24275 - 1 = 2 months reaches 5
				// February. One more month still fits, so 3 months are added and the result is 5
				// April.
				CountdownSettings calcCountdown = getCalcCountdown(now);
				calcCountdown.addMultiUnit(UNIT_BIT_MONTHS);

				CountdownValues values = calcCountdown.getCountDownValue(targetCal);
				targetCal.add(Calendar.MONTH, (int)values.months);

			} else if (countdownRepeat.equals("weekly")) {
				// Example: target Monday 1 May 08:00, now Thursday 18 May 10:00. The start moves
				// back 7 days to 24 April 08:00, and the 24 days 2 hours up to now give 3 weeks.
				// The target advances 21 days to Monday 22 May.
				CountdownSettings calcCountdown = getCalcCountdown(now);
				calcCountdown.addMultiUnit(UNIT_BIT_WEEKS);

				CountdownValues values = calcCountdown.getCountDownValue(targetCal);
				targetCal.add(Calendar.DATE, (int)values.weeks * 7);

			} else if (countdownRepeat.equals("daily")) {
				// Example: target 1 May 08:00, now 3 May 10:30. The start moves back to 30 April
				// 08:00, which gives 3 days, so the result is 4 May 08:00. At 3 May 07:00 the span
				// is 2 days 23 hours, so the result is 3 May 08:00.
				CountdownSettings calcCountdown = getCalcCountdown(now);
				calcCountdown.addMultiUnit(UNIT_BIT_DAYS);

				CountdownValues values = calcCountdown.getCountDownValue(targetCal);
				targetCal.add(Calendar.DATE, (int)values.days);
			}
		}

		return targetCal;
	}



	/**
	 * Runs through the memorials and returns the bits of the currently active memorials
	 */
	public int getActiveMemorials(Calendar now) {
		// Works in whole days: both today and the target occurrence are cut to midnight, so every
		// check below compares calendar dates and the time of day never matters.
		Calendar calendar_now = Calendar.getInstance();
		calendar_now.setTimeInMillis(now.getTimeInMillis());
		calendar_now.set(Calendar.HOUR_OF_DAY, 0);
		calendar_now.set(Calendar.MINUTE, 0);
		calendar_now.set(Calendar.SECOND, 0);
		calendar_now.set(Calendar.MILLISECOND, 0);

		int showingMemorials = 0;


		//Getting the next occurrence
		Calendar calendar_target = getTargetTimeWithRepeat(calendar_now);	//Not changed.

		// This copy is cut to midnight so that all spans below run between two midnights.
		Calendar calendar_target_with_time = Calendar.getInstance();	//Used in the functions.
		calendar_target_with_time.setTimeInMillis(calendar_target.getTimeInMillis());
		calendar_target_with_time.set(Calendar.HOUR_OF_DAY, 0);
		calendar_target_with_time.set(Calendar.MINUTE, 0);
		calendar_target_with_time.set(Calendar.SECOND, 0);
		calendar_target_with_time.set(Calendar.MILLISECOND, 0);
		int target_d = calendar_target_with_time.get(Calendar.DATE);
		int target_H = calendar_target_with_time.get(Calendar.HOUR_OF_DAY);

		//At this object can be played with without harming everything else
		CountdownSettings calcCountdown = getCalcCountdown(calendar_now);

		// The helper's moment is today at midnight, and each call passes the target day as "now",
		// so every result is the span between today and the target day. When the target is later,
		// getCountDownValue swaps the ends and measures exactly. When the target is today or
		// earlier, it moves the start back one step of the smallest unit. Adding hours makes that
		// step one hour, which the hours value takes up, so days stays the whole-day count.
		// Example: a target of today gives 0 days 1 hour.
		calcCountdown.addMultiUnit(UNIT_BIT_DAYS);
		calcCountdown.addMultiUnit(UNIT_BIT_HOURS);
		CountdownValues visValues = calcCountdown.getCountDownValue(calendar_target_with_time);

		calcCountdown.clearMultiUnits();
		calcCountdown.addMultiUnit(UNIT_BIT_YEARS);
		calcCountdown.addMultiUnit(UNIT_BIT_DAYS);
		calcCountdown.addMultiUnit(UNIT_BIT_HOURS);
		// With years and days enabled, days is zero only when today is a whole number of years
		// from the target day. Example: target 10 March 2020, today 10 March 2023, no repeat. The
		// start is 9 March 2020 23:00, and 3 years reach 9 March 2023 23:00, leaving 1 hour, so
		// days is 0.
		CountdownValues funnyValuesY = calcCountdown.getCountDownValue(calendar_target_with_time);

		calcCountdown.clearMultiUnits();
		calcCountdown.addMultiUnit(UNIT_BIT_MONTHS);
		calcCountdown.addMultiUnit(UNIT_BIT_DAYS);
		calcCountdown.addMultiUnit(UNIT_BIT_HOURS);
		// Here days is zero only on the same day of the month, a whole number of months from the
		// target day.
		CountdownValues funnyValuesM = calcCountdown.getCountDownValue(calendar_target_with_time);

		calcCountdown.clearMultiUnits();
		calcCountdown.addMultiUnit(UNIT_BIT_WEEKS);
		calcCountdown.addMultiUnit(UNIT_BIT_DAYS);
		calcCountdown.addMultiUnit(UNIT_BIT_HOURS);
		// Here days is zero only on the same weekday, a whole number of weeks from the target day.
		CountdownValues funnyValuesW = calcCountdown.getCountDownValue(calendar_target_with_time);

		calcCountdown.clearMultiUnits();
		calcCountdown.addMultiUnit(UNIT_BIT_YEARS);
		calcCountdown.addMultiUnit(UNIT_BIT_MONTHS);
		calcCountdown.addMultiUnit(UNIT_BIT_DAYS);
		calcCountdown.addMultiUnit(UNIT_BIT_HOURS);
		// Splits the span into years, months and days for the combined pattern check, for example
		// 1 year 2 months 3 days.
		CountdownValues funnyValuesYMD = calcCountdown.getCountDownValue(calendar_target_with_time);

		// True only while today is before the target day, so the "last ..." windows below never
		// show on or after the target day.
		boolean isFuture = calendar_now.getTimeInMillis() < calendar_target_with_time.getTimeInMillis();



		//Adding the anniversaries.
		if (hasMemorial(MEMORIAL_showAnniversaryDay) || !hasVisibleConfigured()) {
			// These checks run when the anniversary option is chosen, or when no visibility option
			// is chosen at all, so remembrance days are still detected by default.
			if (hasMemorial(MEMORIAL_yearly)
					&& funnyValuesY.months==0 && funnyValuesY.days==0) {
				//Is every year on the same date = a yearly event

				showingMemorials = addMemorialToVar(MEMORIAL_yearly, showingMemorials);
			}

			if (hasMemorial(MEMORIAL_monthly)
					&& funnyValuesM.days==0) {
				//Is every month on the same date = a monthly event

				showingMemorials = addMemorialToVar(MEMORIAL_monthly, showingMemorials);
			}

			if (hasMemorial(MEMORIAL_weekly)
					&& funnyValuesW.days==0) {
				//Is every week on the same weekday = a weekly event

				showingMemorials = addMemorialToVar(MEMORIAL_weekly, showingMemorials);
			}

			// The modulo test also accepts a count of 0. A span of 50 months with days at 0 passes
			// the 25, 10 and 5 month checks together.
			if (hasMemorial(MEMORIAL_every25month)
					&& funnyValuesM.months % 25 == 0
					&& funnyValuesM.days==0) {
				//Every 25th month etc.

				showingMemorials = addMemorialToVar(MEMORIAL_every25month, showingMemorials);
			}
			if (hasMemorial(MEMORIAL_every10month)
					&& funnyValuesM.months % 10 == 0
					&& funnyValuesM.days==0) {
				//Every 10th month etc.

				showingMemorials = addMemorialToVar(MEMORIAL_every10month, showingMemorials);
			}
			if (hasMemorial(MEMORIAL_every5month)
					&& funnyValuesM.months % 5 == 0
					&& funnyValuesM.days==0) {
				//Every 5th month etc.

				showingMemorials = addMemorialToVar(MEMORIAL_every5month, showingMemorials);
			}

			if (hasMemorial(MEMORIAL_every25week)
					&& funnyValuesW.weeks % 25 == 0
					&& funnyValuesW.days==0) {
				//Every 25th week etc.

				showingMemorials = addMemorialToVar(MEMORIAL_every25week, showingMemorials);
			}
			if (hasMemorial(MEMORIAL_every10week)
					&& funnyValuesW.weeks % 10 == 0
					&& funnyValuesW.days==0) {
				//Every 10th week etc.

				showingMemorials = addMemorialToVar(MEMORIAL_every10week, showingMemorials);
			}
			if (hasMemorial(MEMORIAL_every5week)
					&& funnyValuesW.weeks % 5 == 0
					&& funnyValuesW.days==0) {
				//Every 5th week etc.

				showingMemorials = addMemorialToVar(MEMORIAL_every5week, showingMemorials);
			}

			// Uses the plain day count from visValues; for example, 300 days matches every100day,
			// every25day, every10day and every5day together.
			if (hasMemorial(MEMORIAL_every100day)
					&& visValues.days % 100 == 0) {
				//Every 100th day etc.

				showingMemorials = addMemorialToVar(MEMORIAL_every100day, showingMemorials);
			}
			if (hasMemorial(MEMORIAL_every25day)
					&& visValues.days % 25 == 0) {
				//Every 25th day etc.

				showingMemorials = addMemorialToVar(MEMORIAL_every25day, showingMemorials);
			}
			if (hasMemorial(MEMORIAL_every10day)
					&& visValues.days % 10 == 0) {
				//Every 10th day etc.

				showingMemorials = addMemorialToVar(MEMORIAL_every10day, showingMemorials);
			}
			if (hasMemorial(MEMORIAL_every5day)
					&& visValues.days % 5 == 0) {
				//Every 5th day etc.

				showingMemorials = addMemorialToVar(MEMORIAL_every5day, showingMemorials);
			}

			//Checking of funny numbers.
			//Reporting if all digits are the same, or if they count up or down by one.
			//Counting in days
			if (hasMemorial(MEMORIAL_funnyDayNumbers) && funnyNumber(charArrayToNumberArray(String.valueOf(visValues.days).toCharArray())) ) {
				// The day count is split into digits: 333 days gives [3, 3, 3] and 456 days gives
				// [4, 5, 6], and both pass funnyNumber.
				showingMemorials = addMemorialToVar(MEMORIAL_funnyDayNumbers, showingMemorials);
			}

			//Counting in weeks. Note: If days remainder != 0 its not a simple week number
			if (hasMemorial(MEMORIAL_funnyWeekNumbers)
					&& funnyNumber(charArrayToNumberArray(String.valueOf(funnyValuesW.weeks).toCharArray())) && funnyValuesW.days==0) {
				// Example: exactly 22 weeks gives [2, 2], which passes the all-same test.
				showingMemorials = addMemorialToVar(MEMORIAL_funnyWeekNumbers, showingMemorials);
			}

			//months counter
			if (hasMemorial(MEMORIAL_funnyMonthNumbers)
					&& funnyNumber(charArrayToNumberArray(String.valueOf(funnyValuesM.months).toCharArray())) && funnyValuesM.days==0) {
				showingMemorials = addMemorialToVar(MEMORIAL_funnyMonthNumbers, showingMemorials);
			}

			if (hasMemorial(MEMORIAL_funnyYearMonthDayNumbers)) {
				ArrayList<Integer> checkList = new ArrayList<>();
				// This list holds whole unit values, not digits: 1 year 2 months 3 days gives [1,
				// 2, 3], which counts up, and 4 years 4 months 4 days passes the all-same test.
				checkList.add((int)funnyValuesYMD.years);
				checkList.add((int)funnyValuesYMD.months);
				checkList.add((int)funnyValuesYMD.days);

				if (funnyNumber(checkList)) {
					showingMemorials = addMemorialToVar(MEMORIAL_funnyYearMonthDayNumbers, showingMemorials);
				}
			}
		}




		//Counter-Values...

		//Only when something is told to show up
		if (hasMemorial(MEMORIAL_lastMonth)
				&& funnyValuesM.months==0 && isFuture) {
			// months is 0 when less than one whole month separates today from the target day, for
			// example 20 days before it.
			showingMemorials = addMemorialToVar(MEMORIAL_lastMonth, showingMemorials);

		}
		if (hasMemorial(MEMORIAL_last4Weeks)
				&& funnyValuesW.weeks < 4 && isFuture) {
			// weeks below 4 means fewer than 28 days remain; the 3, 2 and 1 week windows follow
			// the same rule with 21, 14 and 7 days.
			showingMemorials = addMemorialToVar(MEMORIAL_last4Weeks, showingMemorials);

		}
		if (hasMemorial(MEMORIAL_last3Weeks)
				&& funnyValuesW.weeks < 3 && isFuture) {
			showingMemorials = addMemorialToVar(MEMORIAL_last3Weeks, showingMemorials);

		}
		if (hasMemorial(MEMORIAL_last2Weeks)
				&& funnyValuesW.weeks < 2 && isFuture) {
			showingMemorials = addMemorialToVar(MEMORIAL_last2Weeks, showingMemorials);

		}
		if (hasMemorial(MEMORIAL_lastWeek)
				&& funnyValuesW.weeks < 1 && isFuture) {
			showingMemorials = addMemorialToVar(MEMORIAL_lastWeek, showingMemorials);

		}
		if (hasMemorial(MEMORIAL_last10Days)
				&& visValues.days <= 10 && isFuture) {
			// Uses the day count with <=, so a target 10 days away still matches.
			showingMemorials = addMemorialToVar(MEMORIAL_last10Days, showingMemorials);

		}


		// The mask uses the same positions as countdownMemorial, so hasMemorialInVar can test it.
		return showingMemorials;
	}



	/**
	 * Turns each character into its Character.getNumericValue, so "405" becomes [4, 0, 5].
	 */
	ArrayList<Integer> charArrayToNumberArray(char[] values) {
		ArrayList<Integer> list = new ArrayList<>();
		for (int i=0; i<values.length; i++) {
			list.add(Character.getNumericValue(values[i]));
		}
		return list;
	}

	//True if at least two digits are all the same, or at least three digits count up or down by one.
	private boolean funnyNumber(ArrayList<Integer> digits) {
		// Tests all-same for two or more entries, then counting up, then counting down for three
		// or more. Each later test runs only if the earlier ones failed. Examples: [7, 7] is true,
		// [1, 2] is false, [3, 4, 5] is true, [9, 8, 7] is true, and [5] and an empty list are
		// false.
		boolean good = false;

		if (digits.size() >= 2) {
			//Check all the same
			int lastD = digits.get(0);
			good = true;
			for (int i=1; i<digits.size(); i++) {
				if (digits.get(i) != lastD) {
					good = false;
				}
			}
		}

		if (digits.size() >= 3 && !good) {
			//Check counting up
			int lastD = digits.get(0)+1;
			good = true;
			for (int i=1; i<digits.size(); i++) {
				if (digits.get(i) != lastD) {
					good = false;
				}
				lastD++;
			}
		}

		if (digits.size() >= 3 && !good) {
			//Check counting down
			int lastD = digits.get(0)-1;
			good = true;
			for (int i=1; i<digits.size(); i++) {
				if (digits.get(i) != lastD) {
					good = false;
				}
				lastD--;
			}
		}

		return good;
	}




	/**
	 * Produces day.month.year hour:minute, with the month shifted to 1-based and no zero padding;
	 * 5 March 2024 08:05 gives 5.3.2024 8:5.
	 */
	String calendarToString(Calendar calendar) {
		String cal_data = "";
		cal_data += calendar.get(Calendar.DATE) + ".";
		cal_data += (calendar.get(Calendar.MONTH) + 1) + ".";
		cal_data += calendar.get(Calendar.YEAR) + " ";
		cal_data += calendar.get(Calendar.HOUR_OF_DAY) + ":";
		cal_data += calendar.get(Calendar.MINUTE);
		return cal_data;
	}

	/**
	 * @param now Not changed here.
	 */
	public CountdownValues getCountDownValue(Calendar now) {
		// Works on clones so the caller's Calendar is never moved. endC is the next repeat
		// occurrence. If now is past it, a count-up swaps the ends and sets forward to 1, so the
		// span runs from the target to now; a plain countdown returns a fresh CountdownValues with
		// nothing set. Otherwise the start moves back one step of the smallest unit. Units are
		// then taken from years down to seconds, each from what the larger ones leave.
		Calendar now2 = (Calendar)now.clone();
		CountdownValues countdownValues = new CountdownValues();

		int forward = 0;
		Calendar startC = (Calendar)now2.clone();
		Calendar endC = getTargetTimeWithRepeat(now2);

		//Past-countdown
		if (now2.getTimeInMillis() > endC.getTimeInMillis()) {
			//Switching Start and Endtime for simpler calculations
			if (countdownForward) {
				Calendar tmp = endC;
				endC = startC;
				startC = tmp;

				forward = 1;
			} else {
				return countdownValues;
			}

		} else {
			//Moving the start back by one step of the smallest unit, so the counter does not jump at the exact boundary.
			if (hasMultiUnit(UNIT_BIT_SECONDS)) {
				startC.add(Calendar.SECOND, -1);
			} else if (hasMultiUnit(UNIT_BIT_MINUTES)) {
				startC.add(Calendar.SECOND, -1);
			} else if (hasMultiUnit(UNIT_BIT_HOURS)) {
				startC.add(Calendar.HOUR_OF_DAY, -1);
			} else if (hasMultiUnit(UNIT_BIT_DAYS)) {
				// Example: 2 days 5 hours before the target, with days as the smallest unit, the
				// span becomes 3 days 5 hours, so the display reads 3 days.
				startC.add(Calendar.DATE, -1);
			} else if (hasMultiUnit(UNIT_BIT_WEEKS)) {
				startC.add(Calendar.DATE, -7);
			} else if (hasMultiUnit(UNIT_BIT_MONTHS)) {
				startC.add(Calendar.MONTH, -1);
			} else if (hasMultiUnit(UNIT_BIT_YEARS)) {
				startC.add(Calendar.YEAR, -1);
			}
		}

		int y1 = startC.get(Calendar.YEAR);
		int m1 = startC.get(Calendar.MONTH);
		int y2 = endC.get(Calendar.YEAR);
		int m2 = endC.get(Calendar.MONTH);

		//Extracting the years and months.
		Calendar userAge = (Calendar)startC.clone();
		Calendar compareAge = (Calendar)startC.clone();
		// The true whole-year count is either y2 - y1 or one less. Starting from y2 - y1 - 1
		// (never below 0) and testing one more year finds it without overshooting. Example: start
		// 15 June 2021, end 1 March 2024. Two years reach 15 June 2023; a third would reach 15
		// June 2024, after the end, so years stays 2.
		if (hasMultiUnit(UNIT_BIT_YEARS)) {
			//Using smallest values to safely find a hit, just checking upwards

			countdownValues.years = Math.max(y2 - y1 - 1, 0);		//adding minus 1 to really safely find the hit, days are getting added later
			userAge.add(Calendar.YEAR, (int)countdownValues.years);		//moving the date to that position, will not be the same here
			compareAge.setTimeInMillis(userAge.getTimeInMillis());
			compareAge.add(Calendar.YEAR, 1);

			if (!compareAge.after(endC)) {		//One more year still fits before endC
				countdownValues.years += 1;
				userAge.setTimeInMillis(compareAge.getTimeInMillis());	//by doing this now, it is usable with months
			}

			// Only the smallest enabled unit sets nextTriggerTime. Counting down, it is
			// 00:00:00.001 on 1 January of the year after startC. Counting up, it is based on
			// endC, which is now after the swap.
			if (smallestUnit() == UNIT_BIT_YEARS) {
				if (forward == 0) {
					compareAge.setTimeInMillis(startC.getTimeInMillis());
				} else {
					compareAge.setTimeInMillis(endC.getTimeInMillis());
				}
				compareAge.add(Calendar.YEAR, 1);
				compareAge.set(Calendar.MONTH, 0);
				compareAge.set(Calendar.DATE, 1);
				compareAge.set(Calendar.HOUR_OF_DAY, 0);
				compareAge.set(Calendar.MINUTE, 0);
				compareAge.set(Calendar.SECOND, 0);
				compareAge.set(Calendar.MILLISECOND, 1);
				countdownValues.nextTriggerTime = compareAge.getTimeInMillis(); //Next trigger, just after the start of the next unit
			}
		}
		// Re-read from userAge so that months count from where the years stopped; without years
		// enabled, userAge is still startC.
		y1 = userAge.get(Calendar.YEAR);
		m1 = userAge.get(Calendar.MONTH);

		//Extracting months
		if (hasMultiUnit(UNIT_BIT_MONTHS)) {
			// Uses the same estimate-then-check scheme on a month index of year * 12 + month.
			// Example: userAge 15 June 2023, end 1 March 2024: 24290 - 24281 - 1 = 8 reaches 15
			// February 2024. A ninth month would reach 15 March, past the end, so months stays 8.
			countdownValues.months = Math.max(y2*12 + m2 - (y1*12 + m1) - 1, 0);
			userAge.add(Calendar.MONTH, (int)countdownValues.months);

			if (!hasMultiUnit(UNIT_BIT_YEARS)) {
				//The months were not shown before, adding them up.
				countdownValues.months += countdownValues.years * 12;
				countdownValues.years = 0;	//They were not counted.
			}

			compareAge.setTimeInMillis(userAge.getTimeInMillis());
			compareAge.add(Calendar.MONTH, 1);

			if (!compareAge.after(endC)) {		//One more month still fits before endC
				countdownValues.months += 1;
				userAge.setTimeInMillis(compareAge.getTimeInMillis());	//by doing this now, it is usable with weeks
			}

			if (smallestUnit() == UNIT_BIT_MONTHS) {
				if (forward == 0) {
					compareAge.setTimeInMillis(startC.getTimeInMillis());
				} else {
					compareAge.setTimeInMillis(endC.getTimeInMillis());
				}
				compareAge.add(Calendar.MONTH, 1);
				compareAge.set(Calendar.DATE, 1);
				compareAge.set(Calendar.HOUR_OF_DAY, 0);
				compareAge.set(Calendar.MINUTE, 0);
				compareAge.set(Calendar.SECOND, 0);
				compareAge.set(Calendar.MILLISECOND, 1);
				countdownValues.nextTriggerTime = compareAge.getTimeInMillis();
			}
		}

		// From here the spans are plain milliseconds, so weeks, days and hours use fixed lengths
		// (a day is always 24 hours), while years and months followed the calendar. Continuing the
		// example, 15 February to 1 March 2024 is 15 days, which gives 2 weeks and 1 day.
		long timeLeft = endC.getTimeInMillis() - userAge.getTimeInMillis();		//days*24*60*60*1000

		//Extracting weeks
		if (hasMultiUnit(UNIT_BIT_WEEKS)) {
			// Integer division rounds down, so 13 days are 1 week, and the other 6 days stay in
			// timeLeft for days.
			countdownValues.weeks = TimeUnit.MILLISECONDS.toDays(timeLeft) / 7;
			timeLeft = timeLeft - TimeUnit.DAYS.toMillis(countdownValues.weeks * 7);

			if (smallestUnit() == UNIT_BIT_WEEKS) {
				if (forward == 0) {
					compareAge.setTimeInMillis(startC.getTimeInMillis());
				} else {
					compareAge.setTimeInMillis(endC.getTimeInMillis());
				}
				compareAge.add(Calendar.DATE, 7);
				compareAge.set(Calendar.HOUR_OF_DAY, 0);
				compareAge.set(Calendar.MINUTE, 0);
				compareAge.set(Calendar.SECOND, 0);
				compareAge.set(Calendar.MILLISECOND, 1);
				countdownValues.nextTriggerTime = compareAge.getTimeInMillis();
			}
		}

		//Extracting days
		if (hasMultiUnit(UNIT_BIT_DAYS)) {
			// Without weeks enabled this is the full day count; with weeks it is 0 to 6.
			countdownValues.days = TimeUnit.MILLISECONDS.toDays(timeLeft);
			timeLeft = timeLeft - TimeUnit.DAYS.toMillis(countdownValues.days);

			if (smallestUnit() == UNIT_BIT_DAYS) {
				if (forward == 0) {
					compareAge.setTimeInMillis(startC.getTimeInMillis());
				} else {
					compareAge.setTimeInMillis(endC.getTimeInMillis());
				}
				compareAge.add(Calendar.DATE, 1);
				compareAge.set(Calendar.HOUR_OF_DAY, 0);
				compareAge.set(Calendar.MINUTE, 0);
				compareAge.set(Calendar.SECOND, 0);
				compareAge.set(Calendar.MILLISECOND, 1);
				countdownValues.nextTriggerTime = compareAge.getTimeInMillis();
			}
		}

		//Extracting hours
		if (hasMultiUnit(UNIT_BIT_HOURS)) {
			// Whatever disabled units leave is carried down: with days off, 2 days 3 hours become
			// 51 hours.
			countdownValues.hours = TimeUnit.MILLISECONDS.toHours(timeLeft);
			timeLeft = timeLeft - TimeUnit.HOURS.toMillis(countdownValues.hours);

			if (smallestUnit() == UNIT_BIT_HOURS) {
				if (forward == 0) {
					compareAge.setTimeInMillis(startC.getTimeInMillis());
				} else {
					compareAge.setTimeInMillis(endC.getTimeInMillis());
				}
				compareAge.add(Calendar.HOUR_OF_DAY, 1);
				compareAge.set(Calendar.MINUTE, 0);
				compareAge.set(Calendar.SECOND, 0);
				compareAge.set(Calendar.MILLISECOND, 1);
				countdownValues.nextTriggerTime = compareAge.getTimeInMillis();
			}
		}

		//Extracting minutes
		if (hasMultiUnit(UNIT_BIT_MINUTES)) {
			countdownValues.minutes = TimeUnit.MILLISECONDS.toMinutes(timeLeft);
			timeLeft = timeLeft - TimeUnit.MINUTES.toMillis(countdownValues.minutes);

			if (smallestUnit() == UNIT_BIT_MINUTES) {
				if (forward == 0) {
					countdownValues.minutes += 1; //Adding one minute to start counting at 1. Minute already started / One -is-left-minute
					compareAge.setTimeInMillis(startC.getTimeInMillis());
				} else {
					compareAge.setTimeInMillis(endC.getTimeInMillis());
				}
				compareAge.add(Calendar.MINUTE, 1);
				compareAge.set(Calendar.SECOND, 0);
				compareAge.set(Calendar.MILLISECOND, 1);
				countdownValues.nextTriggerTime = compareAge.getTimeInMillis();
			}
		}

		//Extracting seconds
		if (hasMultiUnit(UNIT_BIT_SECONDS)) {
			countdownValues.seconds = TimeUnit.MILLISECONDS.toSeconds(timeLeft);
			timeLeft = timeLeft - TimeUnit.SECONDS.toMillis(countdownValues.seconds);

			// Seconds is always the smallest unit when enabled, so this block sets nextTriggerTime
			// without checking smallestUnit.
			if (forward == 0) {
				compareAge.setTimeInMillis(startC.getTimeInMillis());
			} else {
				compareAge.setTimeInMillis(endC.getTimeInMillis());
			}
			compareAge.add(Calendar.SECOND, 1);
			compareAge.set(Calendar.MILLISECOND, 1);
			countdownValues.nextTriggerTime = compareAge.getTimeInMillis();
		}

		return countdownValues;
	}



	/**
	 * Returns only the date-string, without the time. For the
	 * time, use getTimeString.
	 */
	public String getDateString(Context context, Calendar now) {
		// Formats the stored target, not the next repeat occurrence. The flags are 0, so DateUtils
		// and the context's locale choose the layout.
		return DateUtils.formatDateTime(context, getTargetTimeWithoutRepeat().getTimeInMillis(), 0);
	}

	/**
	 * Returns the time-string
	 */
	public String getTimeString(Calendar now) {
		// HH gives hours 0 to 23 with zero padding, for example 08:05. Like getDateString, this
		// reads the stored target, not the repeat.
		return new SimpleDateFormat("HH:mm").format(getTargetTimeWithoutRepeat().getTimeInMillis());
	}


	/**
	 * Lists the enabled units in a fixed order, years to seconds, through Tools.addCommaList. An
	 * empty mask gives the "none" string.
	 */
	public String getMultiUnitsString(Context context) {
		String result = "";
		if (countdownMultiUnit == 0) {
			result = context.getString(R.string.none);
		} else {
			if (hasMultiUnit(UNIT_BIT_YEARS)) {
				result = Tools.addCommaList(result, context.getString(R.string.years));
			}

			if (hasMultiUnit(UNIT_BIT_MONTHS)) {
				result = Tools.addCommaList(result, context.getString(R.string.months));
			}

			if (hasMultiUnit(UNIT_BIT_WEEKS)) {
				result = Tools.addCommaList(result, context.getString(R.string.weeks));
			}

			if (hasMultiUnit(UNIT_BIT_DAYS)) {
				result = Tools.addCommaList(result, context.getString(R.string.days));
			}

			if (hasMultiUnit(UNIT_BIT_HOURS)) {
				result = Tools.addCommaList(result, context.getString(R.string.hours));
			}

			if (hasMultiUnit(UNIT_BIT_MINUTES)) {
				result = Tools.addCommaList(result, context.getString(R.string.minutes));
			}

			if (hasMultiUnit(UNIT_BIT_SECONDS)) {
				result = Tools.addCommaList(result, context.getString(R.string.seconds));
			}
		}

		return result;
	}

	/**
	 * Lists the chosen remembrance options in a fixed order. With none chosen it gives the "no"
	 * string; otherwise it appends ". " and one more explanatory string. The "last ..." windows
	 * and showAnniversaryDay belong to getVisibleString instead.
	 */
	public String getAnniversaryString(Context context) {
		String result = "";

		if (hasMemorial(MEMORIAL_yearly)) {
			result = Tools.addCommaList(result, context.getString(R.string.yearly));
		}

		if (hasMemorial(MEMORIAL_monthly)) {
			result = Tools.addCommaList(result, context.getString(R.string.montly));
		}

		if (hasMemorial(MEMORIAL_weekly)) {
			result = Tools.addCommaList(result, context.getString(R.string.weekly));
		}


		if (hasMemorial(MEMORIAL_every25month)) {
			result = Tools.addCommaList(result, context.getString(R.string.every25month));
		}
		if (hasMemorial(MEMORIAL_every10month)) {
			result = Tools.addCommaList(result, context.getString(R.string.every10month));
		}
		if (hasMemorial(MEMORIAL_every5month)) {
			result = Tools.addCommaList(result, context.getString(R.string.every5month));
		}

		if (hasMemorial(MEMORIAL_every25week)) {
			result = Tools.addCommaList(result, context.getString(R.string.every25week));
		}
		if (hasMemorial(MEMORIAL_every10week)) {
			result = Tools.addCommaList(result, context.getString(R.string.every10week));
		}
		if (hasMemorial(MEMORIAL_every5week)) {
			result = Tools.addCommaList(result, context.getString(R.string.every5week));
		}


		if (hasMemorial(MEMORIAL_every100day)) {
			result = Tools.addCommaList(result, context.getString(R.string.every100day));
		}
		if (hasMemorial(MEMORIAL_every25day)) {
			result = Tools.addCommaList(result, context.getString(R.string.every25day));
		}
		if (hasMemorial(MEMORIAL_every10day)) {
			result = Tools.addCommaList(result, context.getString(R.string.every10day));
		}
		if (hasMemorial(MEMORIAL_every5day)) {
			result = Tools.addCommaList(result, context.getString(R.string.every5day));
		}

		if (hasMemorial(MEMORIAL_funnyDayNumbers)) {
			result = Tools.addCommaList(result, context.getString(R.string.funny_day_numbers));
		}

		if (hasMemorial(MEMORIAL_funnyWeekNumbers)) {
			result = Tools.addCommaList(result, context.getString(R.string.funny_week_numbers));
		}

		if (hasMemorial(MEMORIAL_funnyMonthNumbers)) {
			result = Tools.addCommaList(result, context.getString(R.string.funny_month_numbers));
		}

		if (hasMemorial(MEMORIAL_funnyYearMonthDayNumbers)) {
			result = Tools.addCommaList(result, context.getString(R.string.funny_year_month_day_numbers));
		}

		if (result.isEmpty()) {
			result = context.getString(R.string.no);
		} else {
			result += ". " + context.getString(R.string.auto_adjust_units_remembrance_days);
		}

		return result;
	}

	/**
	 * Lists the chosen visibility windows and the anniversary option in a fixed order, or the "no"
	 * string when none is set.
	 */
	public String getVisibleString(Context context) {
		String result = "";

		if (hasMemorial(MEMORIAL_lastMonth)) {
			result = Tools.addCommaList(result, context.getString(R.string.lastMonth));
		}
		if (hasMemorial(MEMORIAL_last4Weeks)) {
			result = Tools.addCommaList(result, context.getString(R.string.last4Weeks));
		}
		if (hasMemorial(MEMORIAL_last3Weeks)) {
			result = Tools.addCommaList(result, context.getString(R.string.last3Weeks));
		}
		if (hasMemorial(MEMORIAL_last2Weeks)) {
			result = Tools.addCommaList(result, context.getString(R.string.last2Weeks));
		}
		if (hasMemorial(MEMORIAL_lastWeek)) {
			result = Tools.addCommaList(result, context.getString(R.string.lastWeek));
		}
		if (hasMemorial(MEMORIAL_last10Days)) {
			result = Tools.addCommaList(result, context.getString(R.string.last10Days));
		}

		if (hasMemorial(MEMORIAL_showAnniversaryDay)) {
			result = Tools.addCommaList(result, context.getString(R.string.anniversaries));
		}

		if (result.isEmpty()) {
			result = context.getString(R.string.no);
		}

		return result;
	}



	/**
	 * @return Date and time as a string
	 */
	public String getDateTimeString(Context context, Calendar now, boolean year)
	{
		// The time is added only when the target is not midnight, so a date-only target prints
		// just the date. Both parts use the next repeat occurrence from
		// getTargetTimeWithRepeat(now); when year is true, the date is numeric and abbreviated.
		SimpleDateFormat local_time = new SimpleDateFormat("HH:mm");

		String time_string = "";

		if (wakeUpMinute != 0 || wakeUpHour != 0) {
			time_string = local_time.format(getTargetTimeWithRepeat(now).getTimeInMillis());
		}

		int year_flag = 0;
		if (year) {
			year_flag = DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_ABBREV_ALL;
		}

		return DateUtils.formatDateTime(context, getTargetTimeWithRepeat(now).getTimeInMillis(), year_flag) + " " + time_string;
	}


	/**
	 * Returns false both when the view is missing and when it is INVISIBLE or GONE.
	 */
	public boolean getVisibleIfExists(View picker, int viewId) {
		return (picker.findViewById(viewId) != null && picker.findViewById(viewId).getVisibility() == View.VISIBLE);
	}


	/**
	 * Compares refString with the found view's text and sets countdownSingleUnit only on a
	 * match; a missing view changes nothing.
	 */
	public void setSingleUnitIfEquals(View picker, int viewId, String refString, String newValue) {
		if (picker.findViewById(viewId) instanceof TextView && refString.equals(((TextView) picker.findViewById(viewId)).getText().toString())) {
			countdownSingleUnit = newValue;
		}
	}


	/**
	 * Maps each localized unit label to its stored key. The checks run in order, so if several
	 * labels matched, the last one would win.
	 */
	public void singleUnitChecks(View picker, int viewId, Context context) {
		setSingleUnitIfEquals(picker, viewId, context.getString(R.string.years), "years");
		setSingleUnitIfEquals(picker, viewId, context.getString(R.string.months), "months");
		setSingleUnitIfEquals(picker, viewId, context.getString(R.string.weeks), "weeks");
		setSingleUnitIfEquals(picker, viewId, context.getString(R.string.days), "days");
		setSingleUnitIfEquals(picker, viewId, context.getString(R.string.hours), "hours");
		setSingleUnitIfEquals(picker, viewId, context.getString(R.string.minutes), "minutes");
		setSingleUnitIfEquals(picker, viewId, context.getString(R.string.seconds), "seconds");
	}




	/**
	 * Shift binds tighter than |, so this is var | (1 << memorial). Example: memorial 3 into var 1
	 * gives 1 | 8 = 9. The argument itself is not changed, so callers must store the result.
	 */
	public int addMemorialToVar(int memorial, int var) {
		return var | 1 << memorial;
	}

	/**
	 * Example: var 9 and memorial 3 give 9 & 8 = 8 > 0, which is true; memorial 2 gives 9 & 4 = 0,
	 * which is false.
	 */
	public boolean hasMemorialInVar(int memorial, int var) {
		return ((var & (1<<memorial)) > 0);
	}

}
