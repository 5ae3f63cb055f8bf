/*
 * Static helpers used by the settings screens. They persist small flags and version bookkeeping in
 * SharedPreferences and wrap preference listeners so each interaction is logged before the real
 * listener runs. They also build warning and congratulation dialogs, and format alarm times across
 * the device and alarm time zones. Further helpers apply repeat-mode presets to an Alarm, list
 * workout items for a plan day, and fill a stacked bar chart of week scores. setupWeekScoreChart
 * must run on a chart before fillWorkoutBars, which rewrites the entries that setup created.
 */
package app.settings2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.PowerManager;
import android.preference.ListPreference;
import android.preference.Preference;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.Alarm;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import base.ActionCallback;
import base.AppLog;

import app.countdown.CountdownConfig;
import app.countdown.CountdownList;

import profile.AlarmProfile;

import app.settings.AlarmBundle;
import app.settings.AppSettings;

import app.sound.PlaylistSound;
import app.sound.SoundItem;
import app.sound.SoundSpec;

import workout.WeekScore;
import workout.WorkoutItem;

/**
 * Abstract, and every method shown is static, so the class is used through its name.
 */
public abstract class SettingsUtils extends AppLog {
    /**
     * Fixed limit of 3, handed out by a method rather than exposed as a field.
     */
    public static int getRepeatLimit() { return 3; }

    /**
     * Reads the one-time flag (default true) and then stores false, so every later read sees
     * false; the method returns false whatever the stored flag held.
     */
    public static boolean markProCheckDone(Context c, SharedPreferences prefs) {
        boolean f= prefs.getBoolean("ProVersionGoneFreeFirstCheck", true);
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean("ProVersionGoneFreeFirstCheck", false);
        e.apply();
        return  false;
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE; the file lives in whichever storage getProtectedContext
     * picks.
     */
    public static SharedPreferences getProtectedPreferences(Context c, String name) {
        return getProtectedContext(c).getSharedPreferences(name, 0);
    }

    /**
     * On API 24 and later, device-protected storage can be read before the user first unlocks
     * after a reboot; older devices fall back to normal storage.
     */
    public static Context getProtectedContext(Context c) {
        return Build.VERSION.SDK_INT >= 24 ? c.createDeviceProtectedStorageContext() : c;
    }

    /**
     * Moves a playlist's current index forward by one, wrapping at the end, and saves it. Example:
     * with 3 sounds, index 2 becomes (2+1)%3 = 0. Non-playlist sounds are ignored. The size check
     * keeps the modulo away from zero. Rotation happens only for the current lock, or when
     * isNotBuiltInSound is false for the sound key.
     */
    public static void advanceRotation(SoundItem sound, SharedPreferences prefs, boolean withDownload, boolean isCurrentLock) {
        if (sound instanceof PlaylistSound) {
            PlaylistSound playSound = (PlaylistSound)sound;
            if( playSound.sounds.size()>0 && ( isCurrentLock ||
                !isNotBuiltInSound(playSound.soundKey, withDownload) ) ) {
                playSound.currentIndex = (playSound.currentIndex + 1) % playSound.sounds.size();
                SharedPreferences.Editor e = prefs.edit();
                playSound.saveToPreferences(e);
                e.apply();
            }
        }
    }

    public static String toDisplayText(String text) {
        return showCountdownText(text);
    }

    /**
     * Logs first, so the interaction is recorded even when the wrapped listener returns false.
     */
    private static boolean onLoggedPreferenceClick(Context c, Preference.OnPreferenceClickListener listener, Preference pref) {
        logPreferenceClick(c, pref);
        return listener.onPreferenceClick(pref);
    }

    /**
     * A Preference keeps one click listener, so this replaces any listener set before.
     */
    public static void bindClickListener(Context c, Preference pref, Preference.OnPreferenceClickListener listener) {
        pref.setOnPreferenceClickListener(p -> onLoggedPreferenceClick(c, listener, p));
    }

    /**
     * For change listeners, the wrapped listener's false return still rejects the new value;
     * logging happens either way.
     */
    private static boolean onLoggedPreferenceChange(Context c, Preference.OnPreferenceChangeListener listener,
            Preference pref, Object obj) {
        logPreferenceClick(c, pref);
        return listener.onPreferenceChange(pref, obj);
    }

    public static void bindChangeListener(Context c, Preference pref, Preference.OnPreferenceChangeListener listener) {
        pref.setOnPreferenceChangeListener((p,obj)-> onLoggedPreferenceChange(c, listener, p, obj));
    }

    /**
     * Returns false and shows nothing once the deactivate flag is stored as true. Otherwise it
     * shows the dialog and returns true at once, before any button is pressed. Back and outside
     * taps never dismiss it. The cancelable argument only chooses the negative button: Ignore
     * receives the prefs and flag, while Later only reports onDismissed and leaves the flag
     * untouched, so the warning appears again on the next call.
     */
    public static boolean showWarningDialog(Context c, ConsentListener listener,
                                            String message, String deactivateFlag, boolean cancelable) {
        final SharedPreferences prefs = getAppPreferences(c);
        if (prefs.getBoolean(deactivateFlag, false)) return false;
        AlertDialog.Builder b = new AlertDialog.Builder(c);
        b.setTitle(R.string.warning);
        b.setMessage(message);
        b.setCancelable(false);
        b.setNeutralButton(R.string.open_settings, (dialog, which) -> onOpenSettingsClicked(c, listener, dialog, which));
        b.setPositiveButton(R.string.done,
                (dialog, which) -> onDoneClicked(cancelable, prefs, deactivateFlag, listener, dialog, which));
        if (cancelable) {
            b.setNegativeButton(R.string.ignore,
                    (dialog, which) -> onIgnoreClicked(prefs, deactivateFlag, listener, dialog, which));
        } else {
            b.setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.onDismissed();
                }
            });
        }
        b.create().show();
        return true;
    }

    /**
     * Only the callback is used; a null callback makes this a no-op.
     */
    public static void invokeCallback(Activity a, Context c, SharedPreferences prefs, AppSettings settings, ActionCallback callback) {
        if( callback != null) {
            callback.onAction();
        }
    }
    /**
     * toDays truncates, so 36 hours after the initial date gives 1 day.
     */
    public static long getDaysSinceFirstRun(SharedPreferences prefs) {
        return TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis()
                - getInitialDate( prefs));
    }

    /**
     * && binds tighter than ||: true when sound is on and its sound is missing, or when relax
     * sounds are on and either raw resource "relax" or "sleep" is missing.
     */
    public static boolean isSoundEnabled(Context c, AlarmProfile profile) {
        return profile.soundEnabled && isSoundMissing(c, profile.sound)
                || profile.relaxSoundsEnabled
                && (isResourceMissing(c, "raw", "relax") || isResourceMissing(c, "raw", "sleep"));
    }

    /**
     * True only when the style's layout lookup returns 0 and the dynamic-resources preference is
     * off.
     */
    public static boolean isReminderBlocked(Context c, CountdownConfig config) {
        return getLayoutResId( c, config.countdownStyle)==0 &&
           !hasDynamicResourcesPref(c);
    }

    /**
     * Stops at the first blocked countdown; an empty list gives false. Each element is cast to
     * CountdownConfig.
     */
    public static boolean hasEnabledEntry(Context c, CountdownList list) {
        for( int i = 0; i< list.countdowns.size(); i++ ) {
            if( isReminderBlocked(c, (CountdownConfig)list.countdowns.get(i))) {
                return true;
            }
        }
        return false;
    }

    public static String formatDayLabel( AppSettings a, Context context) {
        // currentDay is zero-based, so day 0 is shown as number 1 in the day_x format.
        return String.format(context.getString(R.string.day_x), Integer.valueOf(a.workout.currentDay + 1));
    }

    /**
     * The progress bar and day label are shown only for a locked workout, and only then updated.
     */
    public static void updateWorkoutProgress(String prefKey, View progressView, AppSettings settings, Context context) {
        ProgressBar progress = progressView.findViewById(R.id.workoutProgress);
        TextView daylabel = progressView.findViewById(R.id.currentDay);
        boolean locked = isWorkoutLocked(prefKey, settings);
        setViewShown( progressView, locked );
        setViewShown( daylabel, locked );
        setViewShown( progressView, locked );
        setViewShown( daylabel, locked );
        if( locked ) {
            // Percent of a 28-day plan using integer division: day 13 gives 14*100/28 = 50, and
            // day 0 gives 3.
            progress.setProgress((settings.workout.currentDay + 1) * 100 / 28);
            daylabel.setText( formatDayLabel( settings, context));
        }
    }

    public static ArrayList getCurrentDayWorkouts( Context c, AppSettings settings) {
        return getWorkoutDays(c, settings, settings.workout.currentDay);
    }

    /**
     * Reads the string array named after the workout type plus "Values". getIdentifier returns 0
     * when no such array exists, and getStringArray(0) then throws Resources.NotFoundException.
     */
    public static ArrayList getWorkoutDays( Context c, AppSettings settings, int currentWorkoutDay) {
        ArrayList list = new ArrayList<>();
        String[] workoutDays = c.getResources().getStringArray(c.getResources()
                .getIdentifier(settings.workout.workoutType + "Values", "array", c.getPackageName()));
        final String[] vs = c.getResources().getStringArray(R.array.workout_28_daysValues);
        final String[] es = c.getResources().getStringArray(R.array.workout_28_daysEntries);
        // The display name comes from the shared 28-day entries and values arrays, matched by
        // workout type.
        String workoutName = lookupEntryLabel(settings.workout.workoutType, es, vs);
        for( int i = 0; i< workoutDays.length; i++ ) {
            // Each item keeps its position in the array, and only items whose appliesToDay accepts
            // the given day are returned.
            WorkoutItem item = new WorkoutItem(workoutDays[i].toString(), settings.workout.workoutType, workoutName, i);
            if( item.appliesToDay(currentWorkoutDay))
                list.add(item);
        }
        return list;
    }

    /**
     * small2 formats in the alarm's zone and normal in the device zone. In small mode the date is
     * added to the alarm-zone text for TIME_SHIFT and to the device-zone text for TIME_CHANGE.
     * Small mode returns "device => alarm"; otherwise the alarm text goes first into
     * target_time_current_time.
     */
    public static String formatTargetTime(Context c, AppSettings settings, Alarm alarm, long time, boolean small) {
        String normalBase = settings.getTimeFormat();
        String smallFormat = normalBase;
        if( small && alarm.adjustWakeupTime== Alarm.AdjustMode.TIME_SHIFT )
            smallFormat += " yyyy-MM-dd";
        SimpleDateFormat small2 = new SimpleDateFormat(smallFormat);
        String normalFormat = normalBase;
        if( small && alarm.adjustWakeupTime== Alarm.AdjustMode.TIME_CHANGE )
            normalFormat += " yyyy-MM-dd";
        SimpleDateFormat normal =
                new SimpleDateFormat(normalFormat);
        // shift between the device time zone and the alarm's time zone
        int offset = !small  && alarm.adjustWakeupTime== Alarm.AdjustMode.TIME_CHANGE ?
                TimeZone.getDefault().getOffset(System.currentTimeMillis())
                        - alarm.timeZone().getOffset(alarm.getTargetTime() ) : 0;
        // Example for TIME_CHANGE, not small, device at UTC+1 and alarm zone at UTC+3: offset is
        // 3,600,000 - 10,800,000 = -7,200,000, so this text is two hours earlier than time.
        String normalFormatted = normal.format(time+offset );
        small2.setTimeZone(alarm.timeZone());
        // Same example: this offset is +7,200,000 and is added before formatting in the alarm
        // zone. For other modes both offsets are 0.
        offset = alarm.adjustWakeupTime== Alarm.AdjustMode.TIME_CHANGE ?
                alarm.timeZone().getOffset(alarm.getTargetTime() )
                - TimeZone.getDefault().getOffset(time ) : 0;
        String text = small2.format(time + offset);
        if( small )
            return String.format("%s => %s", normalFormatted, text);
        else
            return String.format(c.getString(R.string.target_time_current_time), text, normalFormatted);
    }

    /**
     * Formats the next occurrence after now, in the device zone and the settings time format.
     */
    public static String formatNextAlarmTime(Alarm alarm, AppSettings settings) {
        return new SimpleDateFormat(settings.getTimeFormat())
                .format(Long.valueOf(alarm.nextAlarmTime(System.currentTimeMillis())));
    }

    /**
     * Stays at "no" unless the mode is TIME_SHIFT. It then reports that arrival is over when no
     * shift is pending, asks for a different zone when the shift is 0, and otherwise describes the
     * adjusted steps.
     */
    public static String describeTimeShift(Context c, AppSettings settings, Alarm alarm) {
        String timeChangeLabel = c.getString(R.string.no);
        if( alarm.adjustWakeupTime == Alarm.AdjustMode.TIME_SHIFT) {
            long targetTime = alarm.getTargetTime();
            if( !alarm.isTimeShiftPending())
                timeChangeLabel = c.getString(R.string.arrival_date_over);
            else if( alarm.timeShift()== 0)
                timeChangeLabel = c.getString(R.string.dest_time_zone_must_different);
            else {
                timeChangeLabel = describeAdjustedSteps( c, settings, alarm, targetTime);
            }
        }
        return  timeChangeLabel;
    }

    /**
     * Needs at least one entry in timeShiftList, because get(0) is read unconditionally. Walking
     * starts one day before the first shift with the light offset applied. Each pass asks
     * snoozeTime for the next time and strips the light offset.
     */
    public static String buildAlarmSummary(Context c, AppSettings settings, Alarm alarm) {
        Calendar cal = Calendar.getInstance();
        long targetTime = alarm.getTargetTime();
        ArrayList timeShifts = alarm.timeShiftList();
        cal.setTimeInMillis(alarm.applyLightOffset( (Long) timeShifts.get( 0)));
        cal.add(Calendar.DAY_OF_MONTH, -1);
        long timeLocal = cal.getTimeInMillis();
        DateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        DateFormat timeFormat = new SimpleDateFormat(settings.getTimeFormat());
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String adjustedSummary = "";
        long timeIntern = 0L;
        for( int i = 0; i < timeShifts.size(); i++) {
            timeLocal = alarm.snoozeTime( timeLocal, 0);
            timeIntern = alarm.removeLightOffset( timeLocal);
            if( i == timeShifts.size()-1 &&
                    alarm.adjustWakeupTime== Alarm.AdjustMode.TIME_CHANGE ) {
                // For TIME_CHANGE, a time-change marker is inserted just before the last entry's
                // text.
                adjustedSummary += "\n\n("+c.getString(R.string.time_change) + ")";
            }
            // Snooze points are added to the current line as "(sleep time)". Other points open a
            // new block of date and time, with a blank line between blocks but not before the
            // first.
            if( alarm.isSnoozeAt(timeIntern, timeShifts)) {
                adjustedSummary += " (" + c.getString(R.string.sleep) + " " + timeFormat.format( timeIntern) + ")";
            } else {
                adjustedSummary += (i>0 ? "\n\n" : "") + dateFormat.format(timeIntern) + '\n' + timeFormat.format(timeIntern);
            }
        }
        // After the loop, timeIntern holds the last point, which is formatted again in the alarm's
        // zone as the destination line.
        if( alarm.adjustWakeupTime== Alarm.AdjustMode.TIME_SHIFT) {
            dateFormat.setTimeZone( alarm.timeZone());
            timeFormat.setTimeZone( alarm.timeZone());
            adjustedSummary+="\n("+c.getString(R.string.destination)+ " " +
                    timeFormat.format( timeIntern)+" "+dateFormat.format(timeIntern)+")\n";
        }
        return adjustedSummary;
    }

    /**
     * zones and the dialog labels share the same order, so the chosen index maps straight to a
     * zone id.
     */
    private static void onZoneSelected(SelectionCallback callback, ArrayList zones, DialogInterface dialog, int which) {
        callback.onSelected((String) zones.get(which));
    }

    /**
     * A zone's region is the text before the first slash: "America/New_York" gives "America", and
     * "UTC" gives "UTC".
     */
    private static void onRegionSelected(String[] allZones, CharSequence[] regions, ArrayList zones, ArrayList labels,
            SelectionCallback callback, Context c, DialogInterface dialog, int which) {
        // One timestamp is reused for sorting and labels, so every comparison and label uses the
        // same instant.
        long now = System.currentTimeMillis();
        for (String zone : allZones) {
            String region = zone.split("/", 2)[0];
            if (regions[which].equals(region)) {
                zones.add(zone);
            }
        }
        Collections.sort((ArrayList<String>) zones, (first, second) -> compareZones(now, first, second));
        labels.clear();
        for (String zone : (ArrayList<String>) zones) {
            String[] parts = zone.split("/", 2);
            // Labels drop the region: "America/Argentina/Salta" is labelled from
            // "Argentina/Salta".
            labels.add(formatZoneEntry(zone, parts.length > 1 ? parts[1] : parts[0], now));
        }
        // With exactly one matching zone, the callback runs directly and no second dialog is
        // shown.
        if (zones.size() == 1) {
            callback.onSelected((String) zones.get(0));
        } else {
            CharSequence[] items = (CharSequence[]) labels.toArray(new CharSequence[labels.size()]);
            AlertDialog.Builder builder = new AlertDialog.Builder(c);
            builder.setTitle(R.string.make_selection);
            builder.setItems(items, (dialog1, which1) -> onZoneSelected(callback, zones, dialog1, which1));
            builder.create().show();
        }
    }

    /**
     * All writes go through one editor and one apply, so they are stored together.
     */
    public static void recordAppVersion(Context c, SharedPreferences prefs)  {
        SharedPreferences.Editor edit = prefs.edit();
        int currentVersion = getVersionCode(c);
        int previousVersion = prefs.getInt("LastRunVersion", -1) ;
        // The first run stores the initial version and date.
        if( !hasInitialVersion( prefs)
            ) {
            edit.putInt("InitialVersion", currentVersion);
            edit.putLong("InitialDate", System.currentTimeMillis());
        }
        // Runs on the first launch, where the default is -1, and after any upgrade. Example: last
        // run 41 and current 42 store PreviousVersion 41 and today's date. The same version or a
        // downgrade only rewrites LastRunVersion.
        if( currentVersion > prefs.getInt("LastRunVersion", -1 )) {
            edit.putInt( "PreviousVersion", previousVersion);
            edit.putString("UpdateDate", new SimpleDateFormat("dd.MM.yyyy").format(new Date()) );
        }
        edit.putInt( "LastRunVersion", getVersionCode(c));
        edit.apply();
    }

    public static void setLaterExceptionMailTo(Context c, String address) {
        // apply writes the value asynchronously.
        SharedPreferences.Editor edit = getAppPreferences(c).edit();
        edit.putString("laterExceptionMailTo", address);
        edit.apply();
    }

    public static String getUpdateDate(SharedPreferences prefs) {
        // Stays empty until recordAppVersion has seen a newer version.
        return prefs.getString("UpdateDate", "");
    }

    public static String getDeviceInfo(Context c) {
        SharedPreferences prefs = getAppPreferences(c);
        // Each field is on its own line, starting with a leading newline.
        return "\nOSVersion=" + Build.VERSION.SDK_INT + "\nBrand=" + Build.BRAND + "\nModel=" + Build.MODEL
                + "\nDevice=" + Build.DEVICE + "\nManufacturer=" + Build.MANUFACTURER + "\nCurrent Version="
                + getVersionName(c) + " (" + getVersionCode(c) + ")\nUpdate date=" + getUpdateDate(prefs)
                + "\nPrevious Version=" + getPreviousVersion(prefs) + "\nInitial Version=" + getInitialVersion(prefs);
    }

    /**
     * Finishes the broadcast result first, then releases the wake lock only if it is still held.
     * Releasing an unheld reference-counted lock throws.
     */
    private static void finishReceive(PowerManager.WakeLock lock, BroadcastReceiver.PendingResult result) {
        Log.d("", "onReceive: handler started, wake lock held " + lock.isHeld());
        Log.d("", "onReceive: finishing pendingResult");
        result.finish();
        Log.d("", "onReceive: releasing wake lock");
        if (lock.isHeld()) {
            lock.release();
        }
    }

    /**
     * The dialog cannot be dismissed without a button; OK asks for a rating.
     */
    public static void showUnlockCongrats(Context context, AppSettings settings) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String message = context.getString(R.string.congrats_unlock) + "\n\n";
        builder.setMessage(message + context.getString(R.string.close_settings_once) + "\n\n"
                + context.getString(R.string.happyReview));
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestRating(context, context.getString(R.string.five_star_rating_desc));
            }
        });
        builder.create().show();
    }

    /**
     * Every repeating mode resets the repeat start to now. Weekday numbers follow
     * Calendar.DAY_OF_WEEK, with 1 for Sunday and 7 for Saturday, so workdays add 2 to 6 and
     * weekend adds 7 and 1. The individual and custom modes clear the day masks so days can be
     * picked afterwards. An unknown mode only changes repeatMode.
     */
    public static void applyRepeatMode(String mode, Alarm alarm) {
        alarm.repeatMode = mode;
        if (mode.equals("no")) {
            // "no" leaves the interval and day masks as they were.
            alarm.repeatType = "no";
        } else if (alarm.repeatMode.equals("daily")) {
            alarm.repeatType = "daily";
            alarm.repeatInterval = 1;
            alarm.setRepeatStart(System.currentTimeMillis());
        } else if (alarm.repeatMode.equals("workdays")) {
            alarm.repeatType = "weekly";
            alarm.repeatInterval = 1;
            alarm.setRepeatStart(System.currentTimeMillis());
            alarm.weekdays = 0;
            alarm.addWeekday(2);
            alarm.addWeekday(3);
            alarm.addWeekday(4);
            alarm.addWeekday(5);
            alarm.addWeekday(6);
        } else if (alarm.repeatMode.equals("individualWeekdays")) {
            alarm.repeatType = "weekly";
            alarm.repeatInterval = 1;
            alarm.setRepeatStart(System.currentTimeMillis());
            alarm.weekdays = 0;
        } else if (alarm.repeatMode.equals("weekend")) {
            alarm.repeatType = "weekly";
            alarm.repeatInterval = 1;
            alarm.setRepeatStart(System.currentTimeMillis());
            alarm.weekdays = 0;
            alarm.addWeekday(7);
            alarm.addWeekday(1);
        } else if (alarm.repeatMode.equals("moTillSa")) {
            alarm.repeatType = "weekly";
            alarm.repeatInterval = 1;
            alarm.setRepeatStart(System.currentTimeMillis());
            alarm.weekdays = 0;
            alarm.addWeekday(2);
            alarm.addWeekday(3);
            alarm.addWeekday(4);
            alarm.addWeekday(5);
            alarm.addWeekday(6);
            alarm.addWeekday(7);
        } else if (alarm.repeatMode.equals("individualDaysEverySecondWeek")) {
            alarm.repeatType = "weekly";
            alarm.repeatInterval = 2;
            alarm.setRepeatStart(System.currentTimeMillis());
            alarm.weekdays = 0;
        } else if (alarm.repeatMode.equals("everySecondDay")) {
            alarm.repeatType = "daily";
            alarm.repeatInterval = 2;
            alarm.setRepeatStart(System.currentTimeMillis());
        } else if (alarm.repeatMode.equals("individualDaysOfMonth")) {
            alarm.repeatType = "monthly";
            alarm.repeatInterval = 1;
            alarm.setRepeatStart(System.currentTimeMillis());
            alarm.monthDays = 0;
        } else if (alarm.repeatMode.equals("customRepeat")) {
            alarm.repeatType = "daily";
            alarm.repeatInterval = 1;
            alarm.setRepeatStart(System.currentTimeMillis());
            alarm.weekdays = 0;
            alarm.monthDays = 0;
        }
    }

    public static void setupWeekScoreChart(Context context, BarChart chart) {
        ArrayList<BarEntry> yVals = new ArrayList<>();
        // Nine slots with two stacked values each: days 0 to 7 and a total at index 8.
        // fillWorkoutBars writes exactly these indices.
        for (int i = 0; i < 9; i++) {
            float[] vals = new float[2];
            yVals.add(new BarEntry(i, vals));
        }
        BarDataSet set = new BarDataSet(yVals, null);
        BarData data = new BarData(set);
        data.s(false);
        chart.setData(data);
        chart.getAxisRight().g(false);
        chart.getDescription().g(false);
        chart.getLegend().g(false);
        chart.setTouchEnabled(false);
        // Limit line at 7.0, attached to the left axis further down.
        LimitLine ll = new LimitLine( 7.0F, null);
        ll.r( 4f);
        ll.h(-32768);
        ll.q(-32768);
        ll.i( 22.0F);
        XAxis xAxis = chart.getXAxis();
        xAxis.H(false);
        xAxis.R( XAxis.XAxisPosition.BOTTOM);
        xAxis.I(1.0F);
        xAxis.F(8.5F);
        xAxis.J( 9);
        xAxis.i( 12.0F);
        xAxis.Q( -30.0F);
        xAxis.M( new i3.c_2() {
            @Override
            public String a(float value, AxisBase axis) {
                // The axis value is truncated to an index; values outside the label array get an
                // empty label rather than throwing.
                int valueInt = (int) value;
                String[] columnNames = context.getResources().getStringArray( R.array.weekScoreLabelEntries);
                if( valueInt>=0 && valueInt <columnNames.length)
                    return columnNames[ valueInt];
                return "";
            }
        });

        YAxis yAxis =  chart.getAxisLeft();
        yAxis.j(ll);
        yAxis.H(false);
        yAxis.G( 0f);
    }

    public static void fillWorkoutBars(BarChart chart, WeekScore data, WeekScore goalData) {
        // Uses the first data set, which must already hold the nine entries made by
        // setupWeekScoreChart.
        BarDataSet bars = (BarDataSet) chart.getBarData().g().get(0);
        int maxSum = 8;
        for (int i = 0; i < 8; i++) {
            float[] vals = new float[2];
            // Day scores are divided by 100: 250 becomes 2.5. A zero score is drawn at 0.1 instead
            // of 0.
            vals[0] = (float) (data.dayScores[i]) / 100;
            if( data.dayScores[i] == 0) vals[0] = .1f;
            // The goal segment is goal minus actual, so with a goal of 400 and a score of 250 it
            // is 1.5, stacked above 2.5.
            if( goalData != null)
                vals[1] = ( goalData.dayScores[i] - data.dayScores[i] )/ 100f;
            // maxSum starts at 8 and grows with the truncated parts: 2.5 and 1.5 add up to 2+1 =
            // 3, which keeps 8.
            maxSum = Math.max(maxSum, (int)vals[0]+(int)vals[1]);
            ((BarEntry) bars.p(i)).p( vals);
        }
        float[] vals = new float[2];
        // The total is used unscaled. A total of 12 with a goal of 15 gives segments 12 and 3,
        // which lifts the axis maximum to 15.
        vals[0] = (float) (data.total);
        if( data.total == 0) vals[0] = .1f;
        if( goalData != null)
            vals[1] = ( goalData.total - data.total);
        maxSum = Math.max(maxSum, (int)vals[0]+(int)vals[1]);
        ((BarEntry) bars.p(8)).p( vals);
        List stackedColors = new ArrayList<>();
        if( goalData != null) {
            stackedColors.add(new n3.a_2(-7361828, -7361828));
        }
        stackedColors.add(new n3.a_2(-13543525, -12291388));
        bars.Q(stackedColors);
        YAxis yAxis =  chart.getAxisLeft();
        yAxis.F((float)maxSum);
        chart.y();
    }

    public static double getPurchasePrice(com.android.billingclient.api.f_2 product) {
        // The amount comes from the first purchase for subscriptions and from the product
        // otherwise, then is divided by one million: 4990000 becomes 4.99.
        return (isSubscriptionPurchase(product) ? getFirstPurchase(product).c() : product.a().b()) / 1E06;
    }

    /**
     * Every element must be a Purchase. Strings from each purchase's list are appended in order
     * with duplicates kept, and empty input gives an empty list.
     */
    public static List collectProductIds(List purchases) {
        ArrayList productIds = new ArrayList<>();
        Iterator iterator = purchases.iterator();
        while (iterator.hasNext()) {
            for (String productId : (List<String>) ((Purchase) iterator.next()).b()) {
                productIds.add(productId);
            }
        }
        return productIds;
    }

    public static void applyListPreference(Context c, SoundSpec sound, ListPreference pref, Activity activity, AlarmBundle a, boolean skipEmpty, String lang) {
        // "soundAll" builds its entries in code; any other category uses the arrays named category
        // plus "Values" and "Entries".
        if( sound.category.equals("soundAll") ) {
            fillPreferenceEntries(c, activity, pref, skipEmpty, lang);
        } else {
            pref.setEntryValues( activity.getResources().getIdentifier(sound.category+"Values","array",activity.getPackageName()));
            pref.setEntries( activity.getResources().getIdentifier(sound.category+"Entries","array",activity.getPackageName()));
        }
        String soundName = sound.createSound(c).getName();
        // The value is set before the refresh, so the refresh sees the current sound's name.
        pref.setValue( soundName );
        refreshListPreferenceEntries( pref, c, a, skipEmpty);
    }
}
