/*
 * Builds display bitmaps, dialogs, shortcuts and option objects for the settings and wakeup
 * screens, all as static helpers. renderCountdown is the core path: it picks a layout by the
 * countdown style name, inflates it, fills its views through setViewText, setViewVisible and
 * setTimeView with a BitmapCallback, then measures the view off-screen and draws it into a new
 * bitmap. The countdown values come from CountdownConfig, which is mutated in single-unit mode and
 * cloned when a special occasion matches. The static download flags are shared state:
 * initDynamicResources sets them, and logDynamicAnalytics reports them in its history string.
 */
package app.settings2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Icon;
import android.os.Bundle;
import android.preference.Preference;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.gallatra.gentlewakeup.FullscreenActivity;
import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.AlarmSettings;
import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.settings.AppSettings;
import app.settings.AlarmBundle;

import i6.DownloadStatus;
import i6.DynamicLinkHelper;
import i6.ResourceManager;
import i6.ResourceManagerFactory;
import i6.ResourceRequest;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import app.countdown.CountdownConfig;
import app.countdown.CountdownList;
import app.countdown.TimeParts;
import app.wakeup.pages.WakeupPageState;

import v2.AppLog;

/**
 * Abstract and holding only static members, so it is used as a namespace rather than instantiated;
 * it extends AppLog, whose static logger renderCountdown uses for inflation errors.
 */
public abstract class SettingsUtils extends AppLog
{
    /**
     * When false, renderCountdown writes config.countdownText into the countdownText view; when
     * true, that view keeps whatever text the inflated layout had.
     */
    public static boolean enabled = false;
    /**
     * renderCountdown fills the countdown views only when classId equals this value or
     * classIdFull; any other id gets the layout drawn exactly as inflated.
     */
    public static int classIdVertical=3;
    /**
     * Also passed by createDisplayOptionsFor as the matchingSpinnerKey.
     */
    public static int classIdFull=0;

    /**
     * Returns null if inflation runs out of memory, or if the later bitmap allocation does;
     * otherwise the bitmap is sized to the layout's natural measured size. The callback receives
     * every view change and one onDurationChanged call with the remaining milliseconds.
     */
    public static Bitmap renderCountdown(Context context, Calendar now, CountdownConfig config, int preView, boolean checkIf24Clock, int classId, BitmapCallback callback)
    {
        long millisNow = now.getTimeInMillis();
        long millisNext = config.nextOccurrence(now).getTimeInMillis();

        // True once the next occurrence lies before now, meaning the target has passed; it selects
        // the arrow and changes the auto-unit threshold below.
        boolean isFinishedText = millisNext<millisNow;

        // Debug output only: both instants are logged with millisecond precision, tagged with
        // preView so separate renders can be told apart.
        Format format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        Log.d("", "now: " + format.format(millisNow) + " for app id:"+preView);
        Log.d("", "later: " + format.format(millisNext) + " for app id:"+preView);

        // A blocked reminder never inflates a layout; a fixed 320x325 yellow card with the red
        // update string is returned instead. A nonzero preView also requests the deferred install
        // of the dynamic resources module.
        if(isReminderBlocked(context, config))
        {
            if(preView!=0) {
                initDynamicResources(context, true);
            }

            Bitmap bitmap = Bitmap.createBitmap(320, 325, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);

            Paint paint = new Paint();
            paint.setTextAlign(Paint.Align.CENTER);

            paint.setColor(Color.YELLOW);
            c.drawRect(0f, 0f, (float) (c.getWidth() - 1), (float) (c.getHeight() - 1), paint);

            paint.setColor(Color.RED);
            paint.setTextSize(80);
            int x = (c.getWidth() / 2);
            // The baseline is shifted so the text's vertical middle sits on the canvas middle:
            // ascent is negative and descent positive, so with ascent -74 and descent 20 the sum
            // is -54, and y = 162 + 27 = 189.
            int y = (int) ((c.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2));
            c.drawText(context.getString(R.string.update), x, y, paint);

            return bitmap;
        }

        // The layout is inflated with the application context, while every string lookup below
        // still uses the passed context.
        Context appContext = context.getApplicationContext();

        View layout = null;
        try {
            // The layout resource is looked up by name from config.countdownStyle through
            // getLayoutResId, so a style name must match a layout resource name.
            layout = LayoutInflater.from(appContext).inflate(SettingsUtils.getLayoutResId(appContext, config.countdownStyle), null);
        } catch (java.lang.OutOfMemoryError e) {
            Log.d("", "OutOfMemoryError");
            return null;
        }
        catch(Exception e)
        {
            AppLog.logger.log("error", "renderCountdown: "+config.countdownStyle);
        }

        // Only these two classes get their values, units, arrow, text and target date filled in.
        if(classId==classIdFull || classId==classIdVertical) {

            if (layout.findViewById(R.id.countdownSingleValue) != null) {
                // Single value layout: one unit, either the configured one or, in auto mode,
                // the largest unit whose value is still big enough.
                long value;
                long milliseconds;
                String unitLong;
                String unitShort;
                boolean unitFound;

                // The years branch runs when years is the fixed unit, or always in auto mode. Each
                // later branch runs when its unit is the fixed one, or in auto mode while no unit
                // has been accepted yet. This gives a cascade from largest to smallest unit.
                // setSingleUnit is called on the caller's config before each computeRemaining
                // call, so the config keeps the last unit tried.
                if ((!config.autoUnit && config.singleUnit.equals("years")) || config.autoUnit) {
                    config.setSingleUnit(CountdownConfig.UNIT_YEARS);
                    TimeParts remaining = config.computeRemaining(now);
                    value = remaining.years;
                    milliseconds = remaining.milliseconds;
                    unitLong = context.getString(R.string.years);
                    // In auto mode a unit is rejected while counting down if its value is at most
                    // 1, and once finished only if its value is 0. A target one year away
                    // therefore falls through to months, but one year past still shows 1 year.
                    // Outside auto mode this is always true.
                    unitFound = !(config.autoUnit && (isFinishedText || value <= 1) && (!isFinishedText || value <= 0));
                    unitShort = "Y";
                } else {
                    // Placeholders for a fixed unit other than years. If the fixed unit matches
                    // none of the names, the view ends up showing 0 with empty unit labels and 0
                    // milliseconds.
                    milliseconds = 0;
                    unitLong = "";
                    unitShort = "";
                    unitFound = false;
                    value = 0;
                }

                if ((!config.autoUnit && config.singleUnit.equals("months")) || (config.autoUnit && !unitFound)) {
                    config.setSingleUnit(CountdownConfig.UNIT_MONTHS);
                    TimeParts remaining = config.computeRemaining(now);
                    value = remaining.months;
                    milliseconds = remaining.milliseconds;
                    unitLong = context.getString(R.string.months);
                    unitFound = !(config.autoUnit && (isFinishedText || value <= 1) && (!isFinishedText || value <= 0));
                    unitShort = "M";
                }

                if ((!config.autoUnit && config.singleUnit.equals("weeks")) || (config.autoUnit && !unitFound)) {
                    config.setSingleUnit(CountdownConfig.UNIT_WEEKS);
                    TimeParts remaining = config.computeRemaining(now);
                    milliseconds = remaining.milliseconds;
                    value = remaining.weeks;
                    unitLong = context.getString(R.string.weeks);
                    unitFound = !(config.autoUnit && (isFinishedText || value <= 1) && (!isFinishedText || value <= 0));
                    unitShort = "W";
                }

                if ((!config.autoUnit && config.singleUnit.equals("days")) || (config.autoUnit && !unitFound)) {
                    config.setSingleUnit(CountdownConfig.UNIT_DAYS);
                    TimeParts remaining = config.computeRemaining(now);
                    milliseconds = remaining.milliseconds;
                    value = remaining.days;
                    unitLong = context.getString(R.string.days);
                    unitFound = !(config.autoUnit && (isFinishedText || value <= 1) && (!isFinishedText || value <= 0));
                    unitShort = "D";
                }

                if ((!config.autoUnit && config.singleUnit.equals("hours")) || (config.autoUnit && !unitFound)) {
                    config.setSingleUnit(CountdownConfig.UNIT_HOURS);
                    TimeParts remaining = config.computeRemaining(now);
                    value = remaining.hours;
                    milliseconds = remaining.milliseconds;
                    unitLong = context.getString(R.string.hours);
                    unitFound = !(config.autoUnit && (isFinishedText || value <= 1) && (!isFinishedText || value <= 0));
                    unitShort = "h";
                }

                if ((!config.autoUnit && config.singleUnit.equals("minutes")) || (config.autoUnit && !unitFound)) {
                    config.setSingleUnit(CountdownConfig.UNIT_MINUTES);
                    TimeParts remaining = config.computeRemaining(now);
                    value = remaining.minutes;
                    milliseconds = remaining.milliseconds;
                    unitLong = context.getString(R.string.minutes);
                    boolean auto = config.autoUnit;
                    unitShort = "m";
                    // With auto on, the last term reduces to checkIf24Clock, so minutes are
                    // rejected in favour of seconds only when checkIf24Clock is true as well. When
                    // it is false, minutes are kept even at 0 or 1.
                    unitFound = !(auto && (isFinishedText || value <= 1) && (!isFinishedText || value <= 0) && (!auto || checkIf24Clock));
                }

                // Seconds are the last resort, so unitFound is not updated here.
                if ((!config.autoUnit && config.singleUnit.equals("seconds")) || (config.autoUnit && !unitFound)) {
                    config.setSingleUnit(CountdownConfig.UNIT_SECONDS);
                    TimeParts remaining = config.computeRemaining(now);
                    value = remaining.seconds;
                    milliseconds = remaining.milliseconds;
                    unitLong = context.getString(R.string.seconds);
                    unitShort = "s";
                }

                // The unit labels follow showUnits, and the duration reported to the callback is
                // the one from the chosen unit's breakdown.
                setViewText(layout, R.id.countdownSingleValue, String.valueOf(value), callback);
                setViewText(layout, R.id.countdownSingleUnitLong, String.valueOf(unitLong), callback);
                setViewVisible(layout, R.id.countdownSingleUnitLong, config.showUnits, callback);
                setViewText(layout, R.id.countdownSingleUnitShort, unitShort, callback);
                setViewVisible(layout, R.id.countdownSingleUnitShort, config.showUnits, callback);
                callback.onDurationChanged(milliseconds);
            }
            else {

                // Multi-unit layout: getMatchedFlags returns a bitmask of matched occasions. When
                // it is nonzero, a clone gets its unit set replaced so the caller's config keeps
                // its own units. The groups are tested in this order: yearly, years-months-days,
                // month milestones, week milestones, day milestones. With both yearly and weekly
                // bits set, only years are shown. A bitmask matching none of the groups keeps the
                // clone's original units.
                int matchedFlag = config.getMatchedFlags(now);
                if (matchedFlag > 0) {

                    CountdownConfig matchedConfig = config.clone();

                    if (matchedConfig.isBitSet(CountdownConfig.FLAG_YEARLY, matchedFlag)) {
                        matchedConfig.clearUnits();
                        matchedConfig.addUnit(CountdownConfig.UNIT_YEARS);
                    } else if (matchedConfig.isBitSet(CountdownConfig.FLAG_YEARS_MONTHS_DAYS, matchedFlag)) {
                        matchedConfig.clearUnits();
                        matchedConfig.addUnit(CountdownConfig.UNIT_DAYS);
                        matchedConfig.addUnit(CountdownConfig.UNIT_MONTHS);
                        matchedConfig.addUnit(CountdownConfig.UNIT_YEARS);
                    } else if (matchedConfig.isBitSet(CountdownConfig.FLAG_EVERY100MONTHS, matchedFlag)
                            || matchedConfig.isBitSet(CountdownConfig.FLAG_EVERY25MONTHS, matchedFlag)
                            || matchedConfig.isBitSet(CountdownConfig.FLAG_EVERY10MONTHS, matchedFlag)
                            || matchedConfig.isBitSet(CountdownConfig.FLAG_EVERY5MONTHS, matchedFlag)
                            || matchedConfig.isBitSet(CountdownConfig.FLAG_FUNNY_MONTH_NUMBERS, matchedFlag)) {
                        matchedConfig.clearUnits();
                        matchedConfig.addUnit(CountdownConfig.UNIT_MONTHS);
                    } else if (matchedConfig.isBitSet(CountdownConfig.FLAG_EVERY25WEEKS, matchedFlag)
                            || matchedConfig.isBitSet(CountdownConfig.FLAG_EVERY10WEEKS, matchedFlag)
                            || matchedConfig.isBitSet(CountdownConfig.FLAG_EVERY5WEEKS, matchedFlag)
                            || matchedConfig.isBitSet(CountdownConfig.FLAG_WEEKLY, matchedFlag)
                            || matchedConfig.isBitSet(CountdownConfig.FLAG_FUNNY_WEEK_NUMBERS, matchedFlag)) {
                        matchedConfig.clearUnits();
                        matchedConfig.addUnit(CountdownConfig.UNIT_WEEKS);
                    } else if (
                            matchedConfig.isBitSet(CountdownConfig.FLAG_EVERY100DAYS, matchedFlag)
                                    || matchedConfig.isBitSet(CountdownConfig.FLAG_EVERY25DAYS, matchedFlag)
                                    || matchedConfig.isBitSet(CountdownConfig.FLAG_EVERY10DAYS, matchedFlag)
                                    || matchedConfig.isBitSet(CountdownConfig.FLAG_EVERY5DAYS, matchedFlag)
                                    || matchedConfig.isBitSet(CountdownConfig.FLAG_FUNNY_DAY_NUMBERS, matchedFlag)) {
                        matchedConfig.clearUnits();
                        matchedConfig.addUnit(CountdownConfig.UNIT_DAYS);
                    }

                    // From here on the clone drives computeRemaining, buildArrows and formatTime.
                    config = matchedConfig;
                }

                TimeParts remaining = config.computeRemaining(now);

                boolean showSeconds = config.isUnitSet(CountdownConfig.UNIT_SECONDS);
                boolean showMinutes = config.isUnitSet(CountdownConfig.UNIT_MINUTES);
                boolean showHours = config.isUnitSet(CountdownConfig.UNIT_HOURS);
                boolean showDays = config.isUnitSet(CountdownConfig.UNIT_DAYS);
                boolean showWeeks = config.isUnitSet(CountdownConfig.UNIT_WEEKS);
                boolean showMonths = config.isUnitSet(CountdownConfig.UNIT_MONTHS);
                boolean showYears = config.isUnitSet(CountdownConfig.UNIT_YEARS);

                // hide leading zero units, down to the smallest configured unit
                if (!config.showZeros) {
                    // The cascade stops at the first nonzero unit, so zeros after it stay visible.
                    // For example 2d 0h 5m keeps its 0h. The smallest configured unit is never
                    // hidden, even at 0. With 0 years, 0 months and 3 days remaining, years and
                    // months are hidden and days onward are shown.
                    if (remaining.years == 0) {
                        if (config.getSmallestUnit() != CountdownConfig.UNIT_YEARS) {
                            showYears = false;
                            if (remaining.months == 0) {
                                if (config.getSmallestUnit() != CountdownConfig.UNIT_MONTHS) {
                                    showMonths = false;
                                    if (remaining.weeks == 0) {
                                        if (config.getSmallestUnit() != CountdownConfig.UNIT_WEEKS) {
                                            showWeeks = false;
                                            if (remaining.days == 0) {
                                                if (config.getSmallestUnit() != CountdownConfig.UNIT_DAYS) {
                                                    showDays = false;
                                                    if (remaining.hours == 0) {
                                                        if (config.getSmallestUnit() != CountdownConfig.UNIT_HOURS) {
                                                            showHours = false;
                                                            if (remaining.minutes == 0) {
                                                                if (config.getSmallestUnit() != CountdownConfig.UNIT_MINUTES) {
                                                                    showMinutes = false;
                                                                    if (remaining.seconds == 0 && config.getSmallestUnit() != CountdownConfig.UNIT_SECONDS) {
                                                                        showSeconds = false;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // The arrow appears upward after the target only if arrowUp is set, and before it
                // only if arrowDown is set.
                boolean showArrow = (isFinishedText && config.arrowUp) || (!isFinishedText && config.arrowDown);
                boolean showUnits = config.showUnits;

                // Each unit label needs both its value visible and showUnits set.
                setViewVisible(layout, R.id.years, showYears, callback);
                setViewVisible(layout, R.id.yearsUnit, showYears && showUnits, callback);
                setViewVisible(layout, R.id.months, showMonths, callback);
                setViewVisible(layout, R.id.monthsUnit, showMonths && showUnits, callback);
                setViewVisible(layout, R.id.weeks, showWeeks, callback);
                setViewVisible(layout, R.id.weeksUnit, showWeeks && showUnits, callback);
                setViewVisible(layout, R.id.days, showDays, callback);
                setViewVisible(layout, R.id.daysUnit, showDays && showUnits, callback);
                setViewVisible(layout, R.id.hours, showHours, callback);
                setViewVisible(layout, R.id.hoursUnit, showHours && showUnits, callback);
                setViewVisible(layout, R.id.minutes, showMinutes, callback);
                setViewVisible(layout, R.id.minutesUnit, showMinutes && showUnits, callback);
                setViewVisible(layout, R.id.seconds, showSeconds, callback);
                setViewVisible(layout, R.id.secondsUnit, showSeconds && showUnits, callback);
                setViewVisible(layout, R.id.countdownArrow, showArrow, callback);

                setTimeView(layout, R.id.seconds, showSeconds, remaining.seconds, callback);
                setTimeView(layout, R.id.minutes, showMinutes, remaining.minutes, callback);
                setTimeView(layout, R.id.hours, showHours, remaining.hours, callback);
                setTimeView(layout, R.id.days, showDays, remaining.days, callback);
                setTimeView(layout, R.id.weeks, showWeeks, remaining.weeks, callback);
                setTimeView(layout, R.id.months, showMonths, remaining.months, callback);
                setTimeView(layout, R.id.years, showYears, remaining.years, callback);

                // The duration reported here comes from the possibly cloned config's breakdown.
                callback.onDurationChanged(remaining.milliseconds);
            }

            // The arrow text is built for both the single-value and the multi-unit layouts, from
            // the same finished state used above.
            String arrow = buildArrows(config, isFinishedText);

            setViewText(layout, R.id.countdownArrow, arrow, callback);

            if (!enabled) {
                setViewText(layout, R.id.countdownText, config.countdownText, callback);
            }

            // Long and short target strings are both set and both follow showDate; the inflated
            // layout decides which of the two views exist.
            setViewText(layout, R.id.countdownTargetLong, config.formatTime(context, now, false), callback);
            setViewVisible(layout, R.id.countdownTargetLong, config.showDate, callback);

            setViewText(layout, R.id.countdownTargetShort, config.formatTime(context, now, true), callback);
            setViewVisible(layout, R.id.countdownTargetShort, config.showDate, callback);
        }

        // An UNSPECIFIED spec with size 0, used for both axes, lets the layout take its natural
        // size; laying it out at the origin makes draw cover exactly that area.
        int widthPx = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        layout.measure(widthPx, widthPx);
        layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());

        Bitmap result = null;
        try {
            // If this allocation runs out of memory, result stays null and is returned as null. A
            // report with the width, height and heap figures is sent only while
            // isBeforeReleaseDate holds.
            result = Bitmap.createBitmap(layout.getMeasuredWidth(), layout.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(result);
            layout.draw(c);
        }
        catch(java.lang.OutOfMemoryError e)
        {
            if(isBeforeReleaseDate())
            if(isBeforeReleaseDate()) {
                reportException(context, new Exception("OutOfMemoryError"), "w:" + layout.getMeasuredWidth() + " h:" + layout.getMeasuredHeight()+ " tm:" + Runtime.getRuntime().totalMemory() + " fm: " + Runtime.getRuntime().freeMemory(), true);
            }
        }
        return result;
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap; only OK or Cancel closes it. OK
     * always calls the listener and Cancel never does.
     */
    public static void showFloatInputDialog(Context context, String message, String defaultValue, boolean isSigned, boolean isFloat, final FloatValueListener floatValueListener)
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setCancelable(false);

        alert.setMessage(message);
        final LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText value = new EditText(context);
        int inputType = 0;
        // The input type is built from flags: signed adds the sign flag, and float adds the
        // decimal flag on top. For example signed and float together allow "-2.5".
        if(isSigned) {
            inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
        }
        else
        {
            inputType = InputType.TYPE_CLASS_NUMBER;
        }
        if(isFloat)
        {
            inputType |= InputType.TYPE_NUMBER_FLAG_DECIMAL;
        }
        value.setInputType(inputType);
        value.setText(defaultValue);
        value.setSelectAllOnFocus(true);
        layout.addView(value);
        alert.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                // Text that does not parse as a float, such as a lone "-" or ".", is reported to
                // the listener as 0 rather than rejected.
                float actualValue = 0;
                try {
                    actualValue = Float.parseFloat(value.getText().toString());
                }
                catch(NumberFormatException e)
                {
                }

                floatValueListener.onFloatValue(actualValue);

            }
        });
        alert.setNegativeButton(context.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog,
                            int which) {}
                });
        alert.setView(layout);
        final AlertDialog dialog = alert.create();
        // Keeps OK disabled while the field is empty; the default text was set before this watcher
        // was added, so it does not trigger it.
        value.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                Button btn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                btn.setEnabled(arg0.length() > 0 && value.length() > 0);
            }
        });
        // The initial button state is set after show, because the dialog's buttons are created
        // when it is shown.
        dialog.show();
        Button btn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btn.setEnabled(value.length() > 0);
    }

    /**
     * The start date is appended only when it lies in the future; the " - " separator is added
     * only if text already has content, so an empty text yields just the date.
     */
    public static String appendFormattedDate(String text, Context context, AlarmSettings alarm) {
        long menuStartDate = alarm.startDateMillis();
        if(menuStartDate > System.currentTimeMillis()) {
            if(!text.isEmpty())
            {
                text += " - ";
            }
            String format = DateUtils.formatDateTime(context, menuStartDate, 0);
            text = text + format;
        }
        return text;
    }

    /**
     * Copies each argument into a new WakeupPageState. For countdownList it stores the result of
     * copy(), and a null list leaves that field at its default.
     */
    public static WakeupPageState createDisplayOptions(boolean showSlides, boolean silentWeatherUpdate, int alarmTimeoutMillis, boolean currentWeatherCompact, int forecastSpinnerIndex, boolean countdownSpinnerIndex, boolean showClothes, int clothesIndex, boolean showGoodMorning, String goodMorningText, int goodMorningMinutes, boolean showCountdown, int countdownMinutes, float brightness, int matchingSpinnerKey, String matchingSpinnerValue, CountdownList countdownList, boolean showWorkout, int workoutMinutes, boolean startWorkout) {
        WakeupPageState displayOptions = new WakeupPageState();
        displayOptions.showClothes = showClothes;

        displayOptions.clothesIndex = clothesIndex;
        displayOptions.silentWeatherUpdate = silentWeatherUpdate;
        displayOptions.showGoodMorning = showGoodMorning;
        displayOptions.showWorkout = showWorkout;

        displayOptions.goodMorningText = goodMorningText;
        displayOptions.goodMorningMinutes = goodMorningMinutes;

        displayOptions.showCountdown = showCountdown;
        displayOptions.matchingSpinnerKey = matchingSpinnerKey;
        displayOptions.matchingSpinnerValue = matchingSpinnerValue;

        if (countdownList != null) {
            displayOptions.countdownList = countdownList.copy();
        }
        displayOptions.showSlides = showSlides;
        displayOptions.alarmTimeoutMillis = alarmTimeoutMillis;
        displayOptions.countdownMinutes = countdownMinutes;
        displayOptions.currentWeatherCompact = currentWeatherCompact;
        displayOptions.forecastSpinnerIndex = forecastSpinnerIndex;
        displayOptions.countdownSpinnerIndex = countdownSpinnerIndex;
        displayOptions.brightness = brightness;
        displayOptions.workoutMinutes = workoutMinutes;
        displayOptions.startWorkout = startWorkout;
        return displayOptions;
    }

    /**
     * Returns null when no address was ever stored under this key.
     */
    public static String getLaterExceptionMailTo(Context context)
    {
        SharedPreferences prefs = getAppPreferences(context);
        return prefs.getString("laterExceptionMailTo", null);
    }

    /**
     * Resolves the layout by its resource name through findResourceId with the type "layout".
     */
    public static int getLayoutResId(Context context, String name)
    {
        return findResourceId(context, "layout", name);
    }

    /**
     * Static flags shared by the dynamic-resource helpers; deferredInstallRequested,
     * downloadFailed and alarmKillerChecked are reported by logDynamicAnalytics.
     */
    static boolean dynamicInitialized = false;
    static boolean alarmKillerChecked = false;

    /**
     * Holds the registered status listener for the module download.
     */
    static DynamicLinkHelper downloadCallback = null;
    static boolean deferredInstallRequested = false;
    static boolean downloadFailed = false;

    /**
     * With usexisting true, only a deferred install of the "dynamicResources" module is requested,
     * and deferredInstallRequested is set. Otherwise an install request is started immediately,
     * with status updates and failures routed to the handlers below.
     */
    public static void initDynamicResources(Context context, boolean usexisting){

        ResourceManager resourceManager = ResourceManagerFactory.create(context);

        if(usexisting)
        {
            resourceManager.installLater(Arrays.asList(new String[]{"dynamicResources"}));
            deferredInstallRequested = true;
        }
        else {

            ResourceRequest downloadRequest =
                    ResourceRequest.newBuilder()
                            .addModule("dynamicResources")
                            .build();

            // Set before the install starts, so it is true even if the request later fails.
            dynamicInitialized = true;

            // The listener is kept in a static field and forwards each status, together with the
            // context and manager, to lambda$made$17.
            downloadCallback = (downloadStatus) -> lambda$made$17(context, resourceManager, (DownloadStatus) downloadStatus);

            // Listen for status updates.
            resourceManager.registerListener(downloadCallback);

            // Start the request.
            resourceManager.startInstall(downloadRequest).addOnFailureListener((e) -> onDownloadFailed(context, resourceManager, e));
        }

    }

    /**
     * Sends four events. Only the first, my_dynamic_history, carries the history string, such as
     * "status 5, b true, f false, d false" for deferredInstallRequested, downloadFailed and
     * alarmKillerChecked. The bundle is then replaced, so c_dynamic2, c_dynamic and my_dynamic get
     * just success and status.
     */
    public static void logDynamicAnalytics(Context context, boolean success, int status)
    {
        Bundle bundle = new Bundle();
        bundle.putBoolean("success", success);
        bundle.putInt("status", status);
        bundle.putString("history", String.format("status %d, b %b, f %b, d %b", status, deferredInstallRequested, downloadFailed, alarmKillerChecked));
        FirebaseAnalytics.getInstance(context).logEvent("my_dynamic_history", bundle);

        bundle = new Bundle();
        bundle.putBoolean("success", success);
        bundle.putInt("status", status);
        FirebaseAnalytics.getInstance(context).logEvent("c_dynamic2", bundle);
        FirebaseAnalytics.getInstance(context).logEvent("c_dynamic", bundle);

        FirebaseAnalytics.getInstance(context).logEvent("my_dynamic", bundle);
    }

    /**
     * Delegates to applyLockedIcon with the preference key plus "_l", so a preference keyed
     * "sound" uses "sound_l", and returns its result.
     */
    public static boolean bindPreference(Preference preference, final boolean showLocked, final Context context, final BaseSettingsActivity activity, final AlarmBundle alarm, final int state_index, Preference.OnPreferenceChangeListener preferenceListener, Preference.OnPreferenceClickListener preferenceClickListener)
    {
        return applyLockedIcon(preference, showLocked, context, activity, alarm, state_index, preference.getKey()+"_l", preferenceListener, preferenceClickListener);
    }

    /**
     * Pins a launcher shortcut that opens FullscreenActivity with ACTION_MAIN and a "startFrom"
     * extra naming the page. The labels and icon come from resource ids, and the null callback
     * means no result is reported back. ShortcutManager.requestPinShortcut needs API level 26.
     */
    public static void requestPinShortcut2(Context context, String id, int iconId, int shortLabel, int longLabel, String page)
    {
        ShortcutManager mShortcutManager = context.getSystemService(ShortcutManager.class);

        ShortcutInfo pinShortcutInfo2 =
                ShortcutBuilders.createBuilder(context, id)
                .setShortLabel(context.getString(shortLabel))
                .setLongLabel(context.getString(longLabel))
                .setIcon(Icon.createWithResource(context, iconId))
                .setIntent(
                        new Intent(context, FullscreenActivity.class)
                                .setAction(Intent.ACTION_MAIN)
                                .putExtra("startFrom", page))
                .build();
        mShortcutManager.requestPinShortcut(pinShortcutInfo2, null);
    }

    /**
     * Shows a plain message with a single OK button that cancels the dialog.
     */
    public static void showMessageDialog(String text, Context context)
    {
        AlertDialog.Builder alert;
        alert = new AlertDialog.Builder(context);

        alert.setMessage(text);
        alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        AlertDialog dialog = alert.create();
        dialog.show();
    }

    /**
     * Appends at most one block, chosen in priority order: sun-based wake time, then a pending
     * time shift, then a pending time change. A newline goes before it only when details already
     * has text, and when none apply details is returned unchanged. The sleep timer note is
     * appended directly after the shift or change text, with no separator.
     */
    public static String buildAlarmDetailsText(Context context, AppSettings appSettings, AlarmSettings alarm, String details) {
        if(alarm.usesSunTime())
        {
            if(!details.isEmpty())
            {
                details += "\n";
            }
            details += getNextWakeupText(context, alarm);
        }
        else if(alarm.isTimeShiftPending())
        {
            if(!details.isEmpty())
            {
                details += "\n";
            }

            details += describeTimeShift(context, appSettings, alarm);
            details += getSleepTimerNote(context, alarm);

        }
        else if(alarm.isTimeChangePending())
        {
            if(!details.isEmpty())
            {
                details += "\n";
            }

            details += getTimeChangeText(context, appSettings, alarm);
            details += getSleepTimerNote(context, alarm);
        }

        return details;
    }

    /**
     * Fixed defaults: no slides, silent weather update, zero timeout, and good morning, countdown
     * and workout all off with empty texts and zero minutes. The weather, clothes and spinner
     * fields come from appSettings, brightness from infoAlphaWakeupShow, the spinner key is
     * classIdFull, and no countdown list is passed.
     */
    public static WakeupPageState createDisplayOptionsFor(AppSettings appSettings) {
        return SettingsUtils.createDisplayOptions(false, true, 0,
                appSettings.weatherSettings.weatherCompactView,
                appSettings.weatherSettings.forecastResolution,
                appSettings.introSettings.countdownSpinnerIndex,
                appSettings.weatherSettings.showClothesSymbols,
                appSettings.weatherSettings.clothIndex,
                false,
                "",
                0,
                false,
                0,
                appSettings.infoAlphaWakeupShow,
                classIdFull,
                "",
                null,
                false,
                0,
                false);
    }

    /**
     * Clamped linear interpolation. For example t=5 between t0=0 and t1=10 maps 100..200 to 150,
     * and any t outside the range returns the nearer end. When t0 equals t1, one of the two guards
     * always returns first, so the division is never reached with a zero divisor.
     */
    public static double interpolate(double t, double t0, double t1, double a, double b) {

        //a is start
        //b is end
        //t is value to calculate between

        if (t <= t0)
        {
            return a;
        }
        if (t >= t1)
        {
            return b;
        }

        return a + (t - t0) * (b - a) / (t1 - t0);
    }

}
