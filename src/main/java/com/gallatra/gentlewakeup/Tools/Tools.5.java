package com.gallatra.gentlewakeup.Tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.ListPreference;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import com.gallatra.gentlewakeup.FullscreenSettings;
import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.soundProvider.SoundExternal;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.soundProvider.SoundPlaylist;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.soundProvider.SoundProvider;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.soundProvider.SoundProviderHandler;
import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsData;
import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsFragment;
import com.gallatra.gentlewakeup.SettingsStuff.Countdown.CountdownSettings;
import com.gallatra.gentlewakeup.SettingsStuff.Countdown.CountdownValues;
import com.gallatra.gentlewakeup.SettingsStuff.PremiumPreferenceActivity;
import com.gallatra.gentlewakeup.Tools.ToolsBasePackage.ToolsBase;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Tools extends ToolsBase {

    public static boolean SCREENSHOT;
    public static int SELECT_COUNTDOWN_NO;



    /**
     * Runs after a sound was picked. Picking a premium melody while locked opens the premium
     * screen and keeps the old provider; otherwise the picked provider is stored. The list view is
     * refreshed in both cases.
     */
    public static void soundProviderMenuActionFinished(Context context, SoundProviderHandler soundProviderHandler, SoundProvider temporarySoundProvider, Activity activity, ListPreference listPreferenceSoundName, BaseSettingsFragment baseSettingsFragment, BaseSettingsData settingsData, boolean external, String key) {
        // Check for premium
        if (!settingsData.mAppSettings.isUnlocked(settingsData.mInAppInfo.productId, Tools.getSettings(context)) && Tools.isPremiumMelody(temporarySoundProvider.getEntryValue(), true)) {
            // Premium melody while locked: open the premium screen instead
            baseSettingsFragment.openSubSettings(901, PremiumPreferenceActivity.class);
        } else {
            updateSoundNameListView(context, soundProviderHandler, listPreferenceSoundName, activity, settingsData, external, key);
            // A playlist takes its display name from the list entry that matches its value.
            if (temporarySoundProvider instanceof SoundPlaylist){
                ((SoundPlaylist)temporarySoundProvider).soundDisplayName = entryForValue(temporarySoundProvider.getEntryValue(), listPreferenceSoundName);
            }
            soundProviderHandler.setSoundProvider(temporarySoundProvider);
        }
        updateSoundNameListView(context, soundProviderHandler, listPreferenceSoundName, activity, settingsData, external, key);

    }


    /**
     * Moves a non-empty playlist to its next entry, wrapping to the start, and commits it at once.
     * For example index 2 of 3 entries becomes 0. Empty lists and premium playlists while locked
     * stay unchanged.
     */
    public static void checkPlayListIncrement(SoundProvider soundProvider, SharedPreferences sharedPreferences, boolean debug, boolean isUnlocked) {
        if (soundProvider instanceof SoundPlaylist) {
            SoundPlaylist playlist = (SoundPlaylist) soundProvider;
            if (playlist.playList.size() > 0) {
                if (isUnlocked || !Tools.isPremiumMelody(playlist.soundName, debug)) {
                    playlist.currentIndex = (playlist.currentIndex + 1) % playlist.playList.size();
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    playlist.putSettings(editor);
                    editor.commit();
                }
            }
        }
    }


    /**
     * External sounds with no URI or an invalid one get an error marker in front of their name so
     * the problem shows in the list.
     */
    public static String soundProviderGetDisplayNameErrorCheck(Context context, SoundProvider soundProvider) {
        String name = soundProvider.getDisplayName();
        if (soundProvider instanceof SoundExternal)
            if ((soundProvider.getUri() == null) || !soundUriValid(context, soundProvider.getUri())) name = "(*" + context.getString(R.string.error) + ") " + name;
        return name;
    }

    /**
     * An alarm counts as planned when an alarm index is set (0 or more) or a power nap is pending.
     */
    public static boolean anyAlarmPlanned(FullscreenSettings fullscreenSettings) {
        return (fullscreenSettings.mAlarmSettingsIndex >= 0) || fullscreenSettings.powerNapAlarm;
    }


    /* ********* Countdown Screen: ********** */

    private static void setTextViewText(View view, int id, boolean existence, long number, CountDownUIHandler uiHandler) {
        if ((view.findViewById(id) != null) && existence)
            setTextViewText(view, id, String.valueOf(number), uiHandler);
    }

    private static String addAnyArrows(CountdownSettings countdownSettings, boolean overdue) {
        String text = "";
        if ((overdue) && (countdownSettings.countdownArrowUp)) text += "↑";
        if (((!overdue) && (countdownSettings.countdownArrowDown))) text += "↓";
        return text;
    }

    /**
     * An empty or null text hides the view, and views the layout lacks are skipped, so one routine
     * serves all countdown styles.
     */
    private static void setTextViewText(View view, int id, String text, CountDownUIHandler uiHandler) {
        if (view.findViewById(id) != null) {
            setExistence(view, id, (text != null) && !text.isEmpty(), uiHandler);
            ((TextView) view.findViewById(id)).setText(text);
        }
    }

    public static void setExistence(View view, int id, boolean existence, CountDownUIHandler uiHandler) {
        if (view.findViewById(id) != null) {
            if (existence) view.findViewById(id).setVisibility(View.VISIBLE);
            else view.findViewById(id).setVisibility(View.GONE);
        }
    }

    /**
     * Renders a countdown layout off-screen into a bitmap; returns null if inflating the layout or
     * creating the bitmap runs out of memory. Note that the single-unit path calls
     * setSingleMultiUnit on the passed settings object itself, so the caller's settings are
     * changed; only the memorial path works on a clone.
     */
    public static Bitmap renderCountdown(Context context, Calendar now, CountdownSettings untouchedCountdownSettings, int appWidgetId, boolean hadPowerNap, int countdownNo, CountDownUIHandler uiHandler) {
        CountdownSettings countdownSettings = untouchedCountdownSettings;

        CountdownValues values = null;

        long nowMs = now.getTimeInMillis();
        long laterMs = untouchedCountdownSettings.getTargetTimeWithRepeat(now).getTimeInMillis();
        // Overdue means the target, after applying repeats, lies before now; it picks the arrow
        // direction and how auto unit accepts values.
        boolean overdue = laterMs < nowMs;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        Log.d("", "now: " + sdf.format(nowMs) + " for app id:" + appWidgetId);
        Log.d("", "later: " + sdf.format(laterMs) + " for app id:" + appWidgetId);
        View viewModel = null;
        try {
            // Inflating can fail on low memory, in which case no bitmap is produced.
            viewModel = LayoutInflater.from(context).inflate(Tools.getLayoutResource(context, (untouchedCountdownSettings).countdownStyle), null);
        } catch (OutOfMemoryError e) {
            Log.d("", "OutOfMemoryError");
            return null;
        }

        // Only the selected countdown gets its values filled in; any other number leaves the
        // inflated layout untouched before it is measured and drawn.
        if (countdownNo == SELECT_COUNTDOWN_NO) {
            // A layout containing countdownSingleValue shows one number with one unit; any other
            // layout shows the multi-unit fields.
            if (viewModel.findViewById(R.id.countdownSingleValue) != null) {
                long unitTime = 0;
                String unitName = "";
                String unitLetter = "";
                long timeToWaitForNextTrigger = 0;
                boolean any = false; // none looked good


                // Years
                if ((!untouchedCountdownSettings.countdownAutoUnit && (untouchedCountdownSettings.countdownSingleUnit.equals("years"))) || (untouchedCountdownSettings.countdownAutoUnit)) {
                    untouchedCountdownSettings.setSingleMultiUnit(CountdownSettings.UNIT_BIT_YEARS);
                    values = untouchedCountdownSettings.getCountDownValue(now);
                    unitTime = values.years;
                    timeToWaitForNextTrigger = values.nextTriggerTime;
                    unitName = context.getString(R.string.years);
                    // Before the target a unit is only chosen when it is above 1, so "1 year"
                    // falls through to months; once overdue any value above 0 is accepted. For
                    // example 14 months ahead shows as 1 year rejected, then 14 months accepted.
                    if ((untouchedCountdownSettings.countdownAutoUnit) && (((!overdue) && (unitTime > 1)) || ((overdue) && (unitTime > 0))))
                        any = true;
                    unitLetter = "Y";
                }

                // Months
                if ((!untouchedCountdownSettings.countdownAutoUnit && (untouchedCountdownSettings.countdownSingleUnit.equals("months"))) || (untouchedCountdownSettings.countdownAutoUnit && !any)) {
                    untouchedCountdownSettings.setSingleMultiUnit(CountdownSettings.UNIT_BIT_MONTHS);
                    values = untouchedCountdownSettings.getCountDownValue(now);
                    unitTime = values.months;
                    timeToWaitForNextTrigger = values.nextTriggerTime;
                    unitName = context.getString(R.string.months);
                    if ((untouchedCountdownSettings.countdownAutoUnit) && (((!overdue) && (unitTime > 1)) || ((overdue) && (unitTime > 0))))
                        any = true;
                    unitLetter = "M";
                }

                // Weeks
                if ((!untouchedCountdownSettings.countdownAutoUnit && (untouchedCountdownSettings.countdownSingleUnit.equals("weeks"))) || (untouchedCountdownSettings.countdownAutoUnit && !any)) {
                    untouchedCountdownSettings.setSingleMultiUnit(CountdownSettings.UNIT_BIT_WEEKS);
                    values = untouchedCountdownSettings.getCountDownValue(now);
                    timeToWaitForNextTrigger = values.nextTriggerTime;
                    unitTime = values.weeks;
                    unitName = context.getString(R.string.weeks);
                    if ((untouchedCountdownSettings.countdownAutoUnit) && (((!overdue) && (unitTime > 1)) || ((overdue) && (unitTime > 0))))
                        any = true;
                    unitLetter = "W";
                }

                // Days
                if ((!untouchedCountdownSettings.countdownAutoUnit && (untouchedCountdownSettings.countdownSingleUnit.equals("days"))) || (untouchedCountdownSettings.countdownAutoUnit && !any)) {
                    untouchedCountdownSettings.setSingleMultiUnit(CountdownSettings.UNIT_BIT_DAYS);
                    values = untouchedCountdownSettings.getCountDownValue(now);
                    timeToWaitForNextTrigger = values.nextTriggerTime;
                    unitTime = values.days;
                    unitName = context.getString(R.string.days);
                    if ((untouchedCountdownSettings.countdownAutoUnit) && (((!overdue) && (unitTime > 1)) || ((overdue) && (unitTime > 0))))
                        any = true;
                    unitLetter = "D";
                }

                // Hours
                if ((!untouchedCountdownSettings.countdownAutoUnit && (untouchedCountdownSettings.countdownSingleUnit.equals("hours"))) || (untouchedCountdownSettings.countdownAutoUnit && !any)) {
                    untouchedCountdownSettings.setSingleMultiUnit(CountdownSettings.UNIT_BIT_HOURS);
                    values = untouchedCountdownSettings.getCountDownValue(now);
                    unitTime = values.hours;
                    timeToWaitForNextTrigger = values.nextTriggerTime;
                    unitName = context.getString(R.string.hours);
                    if ((untouchedCountdownSettings.countdownAutoUnit) && (((!overdue) && (unitTime > 1)) || ((overdue) && (unitTime > 0))))
                        any = true;
                    unitLetter = "h";
                }

                // Minutes
                if ((!untouchedCountdownSettings.countdownAutoUnit && (untouchedCountdownSettings.countdownSingleUnit.equals("minutes"))) || (untouchedCountdownSettings.countdownAutoUnit && !any)) {
                    untouchedCountdownSettings.setSingleMultiUnit(CountdownSettings.UNIT_BIT_MINUTES);
                    values = untouchedCountdownSettings.getCountDownValue(now);
                    unitTime = values.minutes;
                    timeToWaitForNextTrigger = values.nextTriggerTime;
                    unitName = context.getString(R.string.minutes);
                    // Minutes are also forced when there was no power nap, so seconds are only
                    // reached in auto mode during a power nap or when the minutes value itself
                    // does not qualify while a power nap is active.
                    if ((untouchedCountdownSettings.countdownAutoUnit) && (((!overdue) && (unitTime > 1)) || ((overdue) && (unitTime > 0))) || ((untouchedCountdownSettings.countdownAutoUnit) && (!hadPowerNap)))
                        any = true;
                    unitLetter = "m";
                }

                // Seconds
                if (((!untouchedCountdownSettings.countdownAutoUnit) && (untouchedCountdownSettings.countdownSingleUnit.equals("seconds"))) || ((untouchedCountdownSettings.countdownAutoUnit) && (!any)))
                {
                    untouchedCountdownSettings.setSingleMultiUnit(CountdownSettings.UNIT_BIT_SECONDS);
                    values = untouchedCountdownSettings.getCountDownValue(now);
                    unitTime = values.seconds;
                    timeToWaitForNextTrigger = values.nextTriggerTime;
                    unitName = context.getString(R.string.seconds);
                    unitLetter = "s";
                }


                setTextViewText(viewModel, R.id.countdownSingleValue, String.valueOf(unitTime), uiHandler);
                setTextViewText(viewModel, R.id.countdownSingleUnitLong, String.valueOf(unitName), uiHandler);
                setExistence(viewModel, R.id.countdownSingleUnitLong, untouchedCountdownSettings.countdownShowUnits, uiHandler);
                setTextViewText(viewModel, R.id.countdownSingleUnitShort, unitLetter, uiHandler);
                setExistence(viewModel, R.id.countdownSingleUnitShort, untouchedCountdownSettings.countdownShowUnits, uiHandler);
                // The caller's handler receives the trigger time of whichever unit block ran last,
                // which is the chosen unit.
                uiHandler.setNextTriggerTime(timeToWaitForNextTrigger);
            } else {
                // Active memorials override the multi-unit selection on a clone, so the stored
                // settings keep the user's own units. Checks are ordered: yearly first, then the
                // year/month/day numbers, then monthly kinds, weekly kinds, and daily kinds; the
                // first match replaces all units.
                int activeMemorials = untouchedCountdownSettings.getActiveMemorials(now);
                if (activeMemorials > 0) {
                    countdownSettings = untouchedCountdownSettings.clone();
                    if (countdownSettings.hasMemorialInVar(CountdownSettings.MEMORIAL_yearly, activeMemorials)) {
                        countdownSettings.clearMultiUnits();
                        countdownSettings.addMultiUnit(CountdownSettings.UNIT_BIT_YEARS);
                    } else if (countdownSettings.hasMemorialInVar(CountdownSettings.MEMORIAL_funnyYearMonthDayNumbers, activeMemorials)) {
                        countdownSettings.clearMultiUnits();
                        countdownSettings.addMultiUnit(CountdownSettings.UNIT_BIT_DAYS);
                        countdownSettings.addMultiUnit(CountdownSettings.UNIT_BIT_MONTHS);
                        countdownSettings.addMultiUnit(CountdownSettings.UNIT_BIT_YEARS);
                    } else {
                        if ((countdownSettings.hasMemorialInVar(CountdownSettings.MEMORIAL_monthly, activeMemorials)) ||
                                (countdownSettings.hasMemorialInVar(CountdownSettings.MEMORIAL_every25month, activeMemorials)) ||
                                (countdownSettings.hasMemorialInVar(CountdownSettings.MEMORIAL_every10month, activeMemorials)) ||
                                (countdownSettings.hasMemorialInVar(CountdownSettings.MEMORIAL_every5month, activeMemorials)) ||
                                (countdownSettings.hasMemorialInVar(CountdownSettings.MEMORIAL_funnyMonthNumbers, activeMemorials))) {
                            countdownSettings.clearMultiUnits();
                            countdownSettings.addMultiUnit(CountdownSettings.UNIT_BIT_MONTHS);
                        } else {
                            if (countdownSettings.hasMemorialInVar(CountdownSettings.MEMORIAL_every25week, activeMemorials) ||
                                    (countdownSettings.hasMemorialInVar(CountdownSettings.MEMORIAL_every10week, activeMemorials)) ||
                                    (countdownSettings.hasMemorialInVar(CountdownSettings.MEMORIAL_every5week, activeMemorials)) ||
                                    (countdownSettings.hasMemorialInVar(CountdownSettings.MEMORIAL_weekly, activeMemorials)) ||
                                    (countdownSettings.hasMemorialInVar(CountdownSettings.MEMORIAL_funnyWeekNumbers, activeMemorials))) {
                                countdownSettings.clearMultiUnits();
                                countdownSettings.addMultiUnit(CountdownSettings.UNIT_BIT_WEEKS);
                            } else if (countdownSettings.hasMemorialInVar(CountdownSettings.MEMORIAL_every100day, activeMemorials) ||
                                    (countdownSettings.hasMemorialInVar(CountdownSettings.MEMORIAL_every25day, activeMemorials)) ||
                                    (countdownSettings.hasMemorialInVar(CountdownSettings.MEMORIAL_every10day, activeMemorials)) ||
                                    (countdownSettings.hasMemorialInVar(CountdownSettings.MEMORIAL_every5day, activeMemorials)) ||
                                    (countdownSettings.hasMemorialInVar(CountdownSettings.MEMORIAL_funnyDayNumbers, activeMemorials))) {
                                countdownSettings.clearMultiUnits();
                                countdownSettings.addMultiUnit(CountdownSettings.UNIT_BIT_DAYS);
                            }
                        }
                    }
                }
                values = countdownSettings.getCountDownValue(now);
                boolean years = countdownSettings.hasMultiUnit(CountdownSettings.UNIT_BIT_YEARS);
                boolean months = countdownSettings.hasMultiUnit(CountdownSettings.UNIT_BIT_MONTHS);
                boolean weeks = countdownSettings.hasMultiUnit(CountdownSettings.UNIT_BIT_WEEKS);
                boolean days = countdownSettings.hasMultiUnit(CountdownSettings.UNIT_BIT_DAYS);
                boolean hours = countdownSettings.hasMultiUnit(CountdownSettings.UNIT_BIT_HOURS);
                boolean minutes = countdownSettings.hasMultiUnit(CountdownSettings.UNIT_BIT_MINUTES);
                boolean seconds = countdownSettings.hasMultiUnit(CountdownSettings.UNIT_BIT_SECONDS);

                // Leading zero units are hidden from the largest unit down and the chain stops at
                // the first nonzero value, so zeros between nonzero units stay visible. The
                // smallest selected unit is never hidden, so at least one number remains; for
                // example 0y 0m 3w 0d with days smallest shows weeks and days.
                if (!countdownSettings.countdownShowZeros) {
                    if ((values.years == 0) && (countdownSettings.smallestUnit() != CountdownSettings.UNIT_BIT_YEARS)) {
                        years = false;
                        if ((values.months == 0) && (countdownSettings.smallestUnit() != CountdownSettings.UNIT_BIT_MONTHS)) {
                            months = false;
                            if ((values.weeks == 0) && (countdownSettings.smallestUnit() != CountdownSettings.UNIT_BIT_WEEKS)) {
                                weeks = false;
                                if ((values.days == 0) && (countdownSettings.smallestUnit() != CountdownSettings.UNIT_BIT_DAYS)) {
                                    days = false;
                                    if ((values.hours == 0) && (countdownSettings.smallestUnit() != CountdownSettings.UNIT_BIT_HOURS)) {
                                        hours = false;
                                        if ((values.minutes == 0) && (countdownSettings.smallestUnit() != CountdownSettings.UNIT_BIT_MINUTES)) {
                                            minutes = false;
                                            if ((values.seconds == 0) && (countdownSettings.smallestUnit() != CountdownSettings.UNIT_BIT_SECONDS)) {
                                                seconds = false;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Arrow visibility uses the same rule as addAnyArrows: up when overdue, down when
                // still ahead, each only if enabled.
                boolean arrow = ((overdue) && (countdownSettings.countdownArrowUp)) || ((!overdue) && (countdownSettings.countdownArrowDown));

                setExistence(viewModel, R.id.years, years, uiHandler);
                setExistence(viewModel, R.id.yearsUnit, years && countdownSettings.countdownShowUnits, uiHandler);
                setExistence(viewModel, R.id.months, months, uiHandler);
                setExistence(viewModel, R.id.monthsUnit, months && countdownSettings.countdownShowUnits, uiHandler);
                setExistence(viewModel, R.id.weeks, weeks, uiHandler);
                setExistence(viewModel, R.id.weeksUnit, weeks && countdownSettings.countdownShowUnits, uiHandler);
                setExistence(viewModel, R.id.days, days, uiHandler);
                setExistence(viewModel, R.id.daysUnit, days && countdownSettings.countdownShowUnits, uiHandler);
                setExistence(viewModel, R.id.hours, hours, uiHandler);
                setExistence(viewModel, R.id.hoursUnit, hours && countdownSettings.countdownShowUnits, uiHandler);
                setExistence(viewModel, R.id.minutes, minutes, uiHandler);
                setExistence(viewModel, R.id.minutesUnit, minutes && countdownSettings.countdownShowUnits, uiHandler);
                setExistence(viewModel, R.id.seconds, seconds, uiHandler);
                setExistence(viewModel, R.id.secondsUnit, seconds && countdownSettings.countdownShowUnits, uiHandler);
                setExistence(viewModel, R.id.countdownArrow, arrow, uiHandler);


                // These overloads only write the number when its flag is true, so hidden units
                // keep their layout text and stay gone.
                setTextViewText(viewModel, R.id.seconds, seconds, values.seconds, uiHandler);
                setTextViewText(viewModel, R.id.minutes, minutes, values.minutes, uiHandler);
                setTextViewText(viewModel, R.id.hours, hours, values.hours, uiHandler);
                setTextViewText(viewModel, R.id.days, days, values.days, uiHandler);
                setTextViewText(viewModel, R.id.weeks, weeks, values.weeks, uiHandler);
                setTextViewText(viewModel, R.id.months, months, values.months, uiHandler);
                setTextViewText(viewModel, R.id.years, years, values.years, uiHandler);

                uiHandler.setNextTriggerTime(values.nextTriggerTime);
            }

            setTextViewText(viewModel, R.id.countdownArrow, addAnyArrows(countdownSettings, overdue), uiHandler);
            // Screenshot mode leaves the user's countdown text out of the render.
            if (!SCREENSHOT) {
                setTextViewText(viewModel, R.id.countdownText, countdownSettings.countdownText, uiHandler);
            }
            setTextViewText(viewModel, R.id.countdownTargetLong, countdownSettings.getDateTimeString(context, now, false), uiHandler);
            setExistence(viewModel, R.id.countdownTargetLong, countdownSettings.countdownShowDate, uiHandler);
            setTextViewText(viewModel, R.id.countdownTargetShort, countdownSettings.getDateTimeString(context, now, true), uiHandler);
            setExistence(viewModel, R.id.countdownTargetShort, countdownSettings.countdownShowDate, uiHandler);
        }

        // An unspecified measure spec lets the layout take its natural size, which becomes the
        // bitmap size.
        int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        viewModel.measure(measureSpec, measureSpec);
        viewModel.layout(0, 0, viewModel.getMeasuredWidth(), viewModel.getMeasuredHeight());
        Bitmap bmp = null;
        // On low memory bmp stays null and is returned as such, after an optional debug report
        // with the view size and heap figures.
        try {
            bmp = Bitmap.createBitmap(viewModel.getMeasuredWidth(), viewModel.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            viewModel.draw(canvas);
        } catch (OutOfMemoryError e) {
            if (notifyExceptionFixed()) {
                if (notifyExceptionFixed())
                    sendExceptionDebugLogger(context, new Exception("OutOfMemoryError"), "w:" + viewModel.getMeasuredWidth() + " h:" + viewModel.getMeasuredHeight() +
                            " tm:" + Runtime.getRuntime().totalMemory() + " fm: " + Runtime.getRuntime().freeMemory(), true);
            }
        }

        return bmp;
    }


}
