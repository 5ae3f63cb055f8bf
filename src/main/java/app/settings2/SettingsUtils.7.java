/*
 * Static helpers behind the settings screens: they read and write shared preferences, post and
 * cancel system notifications, fill preference summaries and images, build the time-shift dialogs,
 * and react to the additional-files download. The time-shift flow runs as onTimeShiftClicked, then
 * a region picker, then showTimeShiftDatePicker, then onTimeShiftDateSet, which writes the result
 * back into the alarm and runs the caller's Action. The download callbacks share the static flags
 * firstRun, downloadStarted and downloadFailed along with dynamicModuleHelper. Notification ids
 * are fixed per purpose (1 next alarm, 2 missed alarm, 3 overlay warning, 5 exact-alarm warning),
 * so later posts replace earlier ones and cancelOsNotification only clears id 1.
 */
package app.settings2;

import android.app.DatePickerDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.ListPreference;
import android.preference.Preference;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.ProductDetails;
import com.gallatra.gentlewakeup.FullscreenActivity;
import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings;
import com.gallatra.gentlewakeup.alarm.AlarmManagement;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.base.Action;
import app.base.AppLog;
import app.breath.BreathSettings;
import app.edit.AlarmEditRequest;
import app.settings.AlarmBundle;
import app.settings.AppSettings;
import app.settings.SoundPreset;
import app.sound.InternalSound;
import app.sound.PlaylistSound;
import app.sound.SelectSound;
import app.sound.SoundItem;
import app.sound.SoundReference;
import app.attrs.AlarmState;
import app.widget.CountdownWidgetBase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public abstract class SettingsUtils extends AppLog {

	//dynamic feature download callback
	static i6.g_2 dynamicModuleHelper;
    /**
     * Gates the "downloading" toast in onDownloadStateChanged so it appears only on the first
     * downloading update; the code here only reads and clears it, never sets it.
     */
    static boolean firstRun;
    /**
     * Set to true by onDownloadFailed and never reset in this class.
     */
    static boolean downloadFailed;
    static boolean downloadStarted;

    /**
     * Shows or hides the child with id resId and does nothing when the view has no such child;
     * call_back is never used. Hidden children use GONE, so they also give up their layout space.
     */
    public static void setViewVisible(View view, int resId, boolean visible, BitmapCallback call_back) {
        if (view.findViewById(resId) == null) return;

        if (visible) {
            view.findViewById(resId).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(resId).setVisibility(View.GONE);
        }
    }

    /**
     * Stores a timestamp that many days from now through settings.setTestEndDate, with the editor
     * committed asynchronously by apply(). The 1000L literal makes the product long arithmetic;
     * for example, days = 7 gives now + 604,800,000 ms. Negative days give a time in the past.
     */
    public static void setTimestampInDays(String key, int days, Context context, AppSettings settings)
    {
        SharedPreferences preferences = getAppPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        long timestamp = System.currentTimeMillis() + days*1000L*60L*60L*24L;
        settings.setTestEndDate(key, editor, timestamp);
        editor.apply();
    }

    /**
     * Despite its name, this reports whether the alarm's sound channels use an active source as
     * judged by isSourceActive. Channel 0 is checked whenever sound is on, and channel 1 only when
     * soundChangeFinal is set. A null alarm or sound turned off gives false.
     */
    public static boolean hasRepeatDays(Context context, AlarmSettings.Alarm alarmSettings)
    {
        boolean hasDefaultSound = false;
        boolean hasSoundChangeFinal = false;

        if (alarmSettings != null && alarmSettings.soundActive)
        {
            hasDefaultSound = SettingsUtils.isSourceActive(context, alarmSettings.soundChannels[0]);
            if (alarmSettings.soundChangeFinal)
                hasSoundChangeFinal = isSourceActive(context, alarmSettings.soundChannels[1]);
        }

        return (hasDefaultSound || hasSoundChangeFinal);
    }

    public static String getDisplayNameWithVersion(Context context, Boolean enabled, AppSettings settings) {
        return getDisplayName(context, enabled, settings) + " " + context.getString(R.string.v) + getVersionName(context);
    }

    /**
     * Chooses the SoundItem type by name prefix, testing "select" first, then "playlist", with
     * InternalSound as the fallback for any other name. A "select" item is built with empty
     * strings in place of the label.
     */
    public static SoundItem createSoundItem(Context context, String name, String label) {
        if (name.startsWith("select"))
            return new SelectSound("", "", name);
        if (name.startsWith("playlist"))
            return new PlaylistSound(name, label, context);
        return new InternalSound(name, label);
    }

    /**
     * Stores the picked date in the alarm, then spreads the zone offset over up to six daily
     * steps. For example, a 180-minute offset with the target 10 days away gives steps = min(6,
     * 11) = 6 and 30 minutes per step. With 540 minutes and 6 steps, 90 is capped to 60. With 540
     * minutes and the target 2 days away, steps = 3 and 180 minutes per step stays uncapped,
     * because the cap applies only when steps is 6.
     */
    private static void onTimeShiftDateSet(AlarmSettings.Alarm alarmSettings, Context context,
                                           Action onTimeShiftChanged, DatePicker view, int year, int month, int dayOfMonth) {

        alarmSettings.targetDay = dayOfMonth;
        alarmSettings.targetMonth = month;
        alarmSettings.targetYear = year;

        long changeMillis = alarmSettings.timeShiftOffset();
        // A zero offset means the chosen zone matches the current one, so the user is told and
        // neither timeShiftMinutes nor the callback is touched. The target date has already been
        // written by this point.
        if (changeMillis ==0) {
            showMessageDialog(context.getString(R.string.dest_zone_not_different), context);
            return;
        }
        int daysPastToday = SettingsUtils.daysBetween(System.currentTimeMillis(),
                alarmSettings.targetDateMillis());

        int steps = Math.min(6, daysPastToday+1);
        // The float division and ceil round up, and max(1, ...) keeps at least one minute per step
        // for offsets under one minute.
        alarmSettings.timeShiftMinutes = (int)Math.max(1, Math.ceil((float) TimeUnit.MILLISECONDS.toMinutes(
                Math.abs(changeMillis)) / steps));

        if (alarmSettings.timeShiftMinutes >60 && steps==6)
            alarmSettings.timeShiftMinutes=60; //max 1 hour per day

        onTimeShiftChanged.run();
    }

    /**
     * Any failure to start the viewer, for example no app to handle the URL, is logged and
     * reported to the user in a dialog instead of being thrown.
     */
    public static void openWebsite(Context context, String url) {

        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            AppLog.errorLog.logException(e);
            showMessageDialog(String.format(context.getString(R.string.could_not_load_website), url), context);
        }
    }


    public static void setViewShown(View view,
                                    boolean shown) {
        if (shown)
            view.setVisibility(View.VISIBLE);
        else
            view.setVisibility(View.GONE);
    }

    /**
     * The snooze alarm id is kept in preferences under "snoozeAlarm", with -1 meaning none is
     * scheduled. After cancelling, the key is reset to -1 so a second call does nothing.
     */
    public static void cancelSnoozeAlarm(Context context, AlarmManagement alarmManagement) {

        int snoozeAlarmCode;
        SharedPreferences preferences = getAppPreferences(context);
        snoozeAlarmCode = preferences.getInt("snoozeAlarm", -1);
        if (snoozeAlarmCode >=0) {
            alarmManagement.cancelAlarmById(context, snoozeAlarmCode);
            AppLog.errorLog.log("snooze", "alarmManagement.unscheduleSystemAlarm " + String.valueOf(snoozeAlarmCode));
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("snoozeAlarm", -1);
            editor.apply();
        }
    }

    /**
     * Returns true as soon as any source in use needs the extra content: a saved alarm, the
     * current state's alarm (state may be null), power-nap or sleep-timer sounds, the power-nap
     * wakeup alarm, the display background sound, or the intro settings. The || chain stops at the
     * first hit.
     */
    private static boolean checkIfNeedInstallDynamicFeature(Context context, AlarmManagement alarmManagement,
                                                            AlarmState state, AppSettings settings) {

        boolean hasLightSource = false;
        AppLog.errorLog.log("dynamic", "checkIfNeedInstallDynamicFeature");

        for (AlarmSettings.Alarm alarmSettings :alarmManagement.alarmSettings)
        {
            if (hasRepeatDays(context,alarmSettings)) {
                hasLightSource = true;
                break;
            }
        }
        if (state!=null &&hasRepeatDays(context,state.alarmSettings))
            hasLightSource = true;

        if (!(hasLightSource ||

                isSoundEnabled(context, settings.powerNapSound) ||
                isSoundEnabled(context, settings.sleepTimerSound) ||
                hasRepeatDays(context,settings.powerNapWakeupAlarmSettings) ||
                isSourceActive(context, settings.displaySettings.backgroundSound)||
                hasEnabledEntry(context, settings.introSettings))
                )
        {
            return false; }

        return true;
    }

    public static NotificationCompat.Builder buildNotification(Context context, String notificationText,
                                                               int groupKey, NotificationManager mNotificationManager, Class<?> classToOpen) {
        // Each groupKey gets its own channel id made from a fixed package prefix plus the key. The
        // same key is also passed as the channel importance argument.
        String channelId = "com.gallatra.gentlewakeup" + String.valueOf(groupKey);

        String name = "com.gallatra.gentlewakeup";

        // Create a notification channel if android is new enough
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from API 26, so older devices skip this and the builder's
            // channel id is ignored there. Calling it again with an existing id reuses that
            // channel.
            NotificationChannel mChannel = new NotificationChannel(channelId, name, groupKey);

            if (mNotificationManager != null)
                mNotificationManager.createNotificationChannel(mChannel);
        }

// Create a notification and set the notification channel.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.smallicon);

        builder.setContentText(notificationText);

        Intent notificationIntent = new Intent(context, classToOpen);

        // Request code 0 with an intent that differs only by target class means notifications
        // opening the same class share one PendingIntent; the flags come from
        // withImmutableFlag(0).
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                0, notificationIntent,
                withImmutableFlag(0));

        builder.setContentIntent(contentIntent);
        return builder;
    }

    public static Intent createFullscreenIntent(Context context, String startFrom) {
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context such as a receiver,
        // and CLEAR_TOP reuses an existing instance of the activity instead of stacking a new one.
        // The receiver reads startFrom to learn the caller.
        Intent intent = new Intent(context, FullscreenActivity.class);
        intent.putExtra("startFrom", startFrom);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }


    private static void showTimeShiftDatePicker(final AlarmSettings.Alarm alarmSettings, final Context context,
                                                final Action  onTimeShiftChanged, final String sleepHours) {

        // The sleep hours are stored before the dialog opens, so they stay set even if the user
        // cancels the date picker.
        alarmSettings.timeShiftSleepHours = sleepHours;

        // DatePickerDialog months are zero-based, so targetMonth is kept in that same zero-based
        // form.
        DatePickerDialog dialog = new DatePickerDialog(context, (view, year, month, dayOfMonth) ->
                onTimeShiftDateSet(alarmSettings, context, onTimeShiftChanged, view, year, month, dayOfMonth),
                alarmSettings.targetYear, alarmSettings.targetMonth, alarmSettings.targetDay);
        dialog.show();
    }


    /**
     * Posts the next-alarm text on channel group 2 under notification id 1, which
     * cancelOsNotification removes. Whether it can be swiped away follows osNotificationSticky.
     */
    public static void notifyAlarmTriggered(Context context, AppSettings settings, AlarmState state) {
        NotificationManager mNotificationManager =
                getNotificationManager(context);

        String nextAlarmText = formatAlarmDescription(context, settings, settings.generalSettings, state);
        NotificationCompat.Builder builder = buildNotification(context, nextAlarmText, 2, mNotificationManager, FullscreenActivity.class);
        AppLog.errorLog.log("notify", "osNotifyAlarm " + nextAlarmText);
        builder.setContentTitle(context.getString(R.string.nextWakeup));
        builder.setOngoing(settings.osNotificationSticky);

        // Build the notification and issues it with notification manager.
        if (mNotificationManager != null)
            mNotificationManager.notify(1, builder.build());
    }

    public static void setGoldAward(ImageView imageView, TextView txView) {
        imageView.setImageResource(R.drawable.medal_gold);
        txView.setText(R.string.gold_award_title);
    }

    /**
     * Saves the edited alarm at its index, then reschedules all alarms from the bundle's settings,
     * so every saved alarm is scheduled from the new data.
     */
    public static void updateAlarmSettings(Context context, AlarmBundle bundle, AlarmEditRequest request) {

        AppLog.errorLog.log("", "updateAlarmSettings alarmSettingsIndex:" + request.alarmSettingsIndex);
        saveAlarmSettings(context, bundle.alarmManagement, request.alarmSettings, request.alarmSettingsIndex);
        rescheduleAlarms(context, true, false, bundle.alarmManagement,
                bundle.appSettings, bundle.fullscreenSettings, false, true);

    }


    /**
     * Backgrounds starting with "sunrise" always report false; other names are checked as a
     * drawable with an "l" suffix appended.
     */
    public static boolean hasDrawableFor(Context context, SoundPreset p) {
        String resourceName =p.themeBackground;
        if (resourceName.startsWith("sunrise"))
            return false;

        return isResourceFound(context, "drawable", resourceName + "l");
    }

    /**
     * If the package lookup throws, pinfo stays null and the return line throws a
     * NullPointerException.
     */
    public static int getVersionCode(Context context) {
        PackageInfo pinfo  = null;
        try {
            pinfo  = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pinfo.versionCode;
    }

    /**
     * Reads the first pricing phase of the first subscription offer; an empty offer or phase list
     * makes get(0) throw.
     */
    public static ProductDetails.PricingPhase getFirstPurchase(ProductDetails purchase) {
        ProductDetails.SubscriptionOfferDetails offer = purchase.getSubscriptionOfferDetails().get(0);
        ProductDetails.PricingPhase info = offer.getPricingPhases().getPricingPhaseList().get(0);
        return info;
    }

    /**
     * Opens the system screen for scheduling exact alarms for this package. The callback reports
     * true right away, before the user has made any choice there.
     */
    private static void requestExactAlarmPermission(Context context, AlarmCheckCallback call_back, DialogInterface dialog, int i) {
        Intent intent = new Intent(android.provider.Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
        if (call_back !=null)
            call_back.onToggled(true);
    }

    public static void cancelOsNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        AppLog.errorLog.log("notify", "osNotifyCancelAlarm");
        notificationManager.cancel(1);
    }

    /**
     * time is in hours with a fraction. For example, 7.75 gives 465 minutes, so 7:45. The int cast
     * truncates instead of rounding, so 7.999 gives 7:59. Seconds and date are left as they were.
     */
    private static void setCalendarTime(Calendar calendar, double time) {
        long minutesSinceMidnight = (int) (time * 60);
        int hours = (int) (minutesSinceMidnight / 60);
        int minutes = (int) (minutesSinceMidnight % 60);

        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);
    }

    public static void setBreathSummary(Context context, Preference pref, BreathSettings breathSettings) {
        String summary = String.format("%d %s -> %d %s", breathSettings.startBreathsPerMinute, context.getString(R.string.breaths_per_minute),
                breathSettings.endBreathsPerMinute, context.getString(R.string.breaths_per_minute));

        pref.setSummary(summary);
    }

    /**
     * True only when findResourceId returns 0 and the dynamic-resources preference is off.
     */
    public static boolean isResourceFound(Context context, String resType, String resName) {
        return findResourceId(context, resType, resName) == 0 && !hasDynamicResourcesPref(context);
    }

    public static String getVersionName(Context context) {
        PackageInfo pinfo  = null;
        try {
            pinfo  = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pinfo.versionName;
    }

    /**
     * Returns an empty string when sleep hours are unused, so callers can append the result
     * unconditionally.
     */
    private static String getSleepTimerNote(Context context, AlarmSettings.Alarm alarmSettings) {
        String sleepTimerNote=  "";
        if(alarmSettings.useSleepHours)
            sleepTimerNote = "\n"+context.getString(R.string.use_sleep_timers) + ".";
        return sleepTimerNote;
    }

    /**
     * Only request code 1 is handled. An empty grantResults, as when the request is cancelled,
     * counts as a denial. A denial turns off notificationsEnabled and then runs the reschedule
     * action before telling the callback.
     */
    private static void onNotificationPermissionResult(AlarmCheckCallback call_back, AppSettings settings, Action onAlarmRescheduleSettings, int requestCode, String[] permissions, int[] grantResults) {

        AppLog.errorLog.log("", "postNotification onRequestPermissionsResult");

        if (requestCode != 1) {
            return;
        }
        if (grantResults.length > 0 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            AppLog.errorLog.log("", "postNotification Permission granted");
            if (call_back !=null)
                call_back.onToggled(true);
        } else {
            AppLog.errorLog.log("", "postNotification Permission not granted");
            settings.notificationsEnabled =false;
            if (onAlarmRescheduleSettings!=null)
                onAlarmRescheduleSettings.run();

            if (call_back !=null)
                call_back.onToggled(false);
        }
    }

    /**
     * Posts under id 5 with group 5, using the same message text as the overlay warning.
     * Auto-cancel removes it once the user taps it.
     */
    public static void notifyExactAlarmPermissionNeeded(Context context) {
        if (SettingsUtils.needsExactAlarmPermission(context)) {
            NotificationManager mNotificationManager = SettingsUtils.getNotificationManager(context);
            NotificationCompat.Builder builder = SettingsUtils.buildNotification(context, context.getString(R.string.overlay_permission_notify), 5,
                    mNotificationManager, FullscreenActivity.class);
            builder.setContentTitle(context.getString(R.string.warning));
            builder.setAutoCancel(true);

            if (mNotificationManager != null) {
                AppLog.errorLog.log("notify", "osNotifyIfNeedsExactAlarmPermission " + context.getString(R.string.overlay_permission_notify));
                mNotificationManager.notify(5, builder.build());
            }
        }
    }

    public static void setButtonIcon(Context context, Button button, int resourceId, int width, int height, DisplayMetrics dm) {

        Drawable m_Drawable = ContextCompat.getDrawable(context, resourceId);
        // Bounds are scaled by computeScaleFactor(dm); setCompoundDrawables, unlike the
        // intrinsic-size variant, relies on these bounds being set first.
        m_Drawable.setBounds(0, 0 , (int)(computeScaleFactor(dm)*width), (int)(computeScaleFactor(dm)*height));  // set the image size
        button.setCompoundDrawables( m_Drawable, null, null, null );
    }

    /**
     * Entry values are array indexes as strings ("0", "1", ...), so the stored preference is an
     * index into soundSettings.sounds and changes meaning if that array is reordered.
     */
    public static void setSoundEntries(ListPreference listPreference, AppSettings settings) {
        ArrayList<CharSequence> entries = new ArrayList<CharSequence>();
        ArrayList<CharSequence> entryValues = new ArrayList<CharSequence>();

        for (int i=0; i<settings.soundSettings.sounds.length; i++) {
            entryValues.add(String.valueOf(i));
            entries.add(settings.soundSettings.sounds[i].name);
        }

        CharSequence[] entriesArray = entries.toArray(new CharSequence[entries.size()]);
        CharSequence[] entryValuesArray = entryValues.toArray(new CharSequence[entryValues.size()]);

        listPreference.setEntries(entriesArray);
        listPreference.setEntryValues(entryValuesArray);
    }

    /**
     * True only for an InternalSound with no resource id, an invalid resource, and the
     * dynamic-resources preference off; every other SoundItem type gives false.
     */
    public static boolean isRemovableSource(Context context, SoundItem soundItem) {
        return soundItem instanceof InternalSound && soundItem.getResId(context) == 0 &&
                ((InternalSound) soundItem).isResourceValid() ==false
                && !hasDynamicResourcesPref(context);
    }

    public static Bundle createInstallBundle(Context context) {
        Bundle bundle = new Bundle();
        // The day count is narrowed to int for the "install_days" value.
        long daysSinceFirstRun = getDaysSinceFirstRun(getAppPreferences(context));
        bundle.putInt("install_days", (int) daysSinceFirstRun);
        return bundle;
    }

    /**
     * Starts from the "no" text, which is returned unchanged for alarms that do not use sun times.
     * Otherwise the day of year of the next wakeup time, including the light lead, decides whether
     * a sun-based time exists that day. Any adjust mode other than SUNRISE is treated as sunset.
     */
    public static String getNextWakeupText(Context context, AlarmSettings.Alarm a) {
        String text = context.getString(R.string.no);
        long wakeupTime = a.wakeTimeWithLightLead(System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(wakeupTime);

        if (a.usesSunTime())
        {
            boolean hasSunTimeToday = a.isSunBasedDay(calendar.get(Calendar.DAY_OF_YEAR) );
            if (a.adjustWakeupTime == AlarmSettings.Alarm.AdjustMode.SUNRISE)
            {
                if (hasSunTimeToday)
                    text = describeAlarmOffset(a,
                            context.getString(R.string.start_local_sunrise),
                            context.getString(R.string.x_min_before_sunrise),
                            context.getString(R.string.x_min_after_sunrise));
                else
                    text = context.getString(R.string.no_sunrise);
            }
            else
            {
                if (hasSunTimeToday)
                    text = describeAlarmOffset(a,
                            context.getString(R.string.start_local_sunset),
                            context.getString(R.string.x_min_before_sunset),
                            context.getString(R.string.x_min_after_sunset));
                else
                    text = context.getString(R.string.no_sunset);
            }
        }

        return text;
    }

    // download status 5: completed, 2: downloading, 6: failed
    private static void onDownloadStateChanged(Context context, i6.c_2 installManager, i6.f_2 downloadState) {
        // An empty message means no toast and no log. Other states, and downloading updates after
        // the first, fall through silently.
        String message = "";
        if (downloadState.i() == 5) {
            message = context.getString(R.string.download_complete);
            createNotificationChannel(context);
            // Passes dynamicModuleHelper to installManager.e on completion, the same call
            // onDownloadFailed makes, and then refreshes the countdown widgets.
            installManager.e(dynamicModuleHelper);

            CountdownWidgetBase.updateAllCountdownWidgets(context);
            logDynamicAnalytics(context, true, downloadState.i());
        } else if (downloadState.i() == 2 && firstRun) {
            firstRun = false;
            downloadStarted = true;
            message = context.getString(R.string.dowloading_additional_files);
        } else if (downloadState.i() == 6) {
            message = context.getString(R.string.download_failed)  + "(" + downloadState.c() + ")";
            logDynamicAnalytics(context, false, downloadState.i());
        }

        if (!message.isEmpty()) {
            AppLog.errorLog.log("dynamic", message);
            Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Posts the overlay warning under id 3 but builds it on channel group 5, the same channel the
     * exact-alarm warning uses.
     */
    public static void notifyOverlayPermissionNeeded(Context context) {
        if (SettingsUtils.needsOverlayPermission(context)) {
            NotificationManager mNotificationManager = SettingsUtils.getNotificationManager(context);
            NotificationCompat.Builder builder = SettingsUtils.buildNotification(context, context.getString(R.string.overlay_permission_notify), 5,
                    mNotificationManager, FullscreenActivity.class);
            builder.setContentTitle(context.getString(R.string.warning));
            builder.setAutoCancel(true);

            if (mNotificationManager != null) {
                AppLog.errorLog.log("notify", "osNotifyIfNeedsOverlayPermission " + context.getString(R.string.overlay_permission_notify));
                mNotificationManager.notify(3, builder.build());
            }
        }
    }

    /**
     * The view's tag caches the last resource id, so repeated calls with the same id skip
     * reloading the image. A non-Integer tag set elsewhere would make the cast throw.
     */
    public static void setImageIfChanged(ImageView imageView, int resourceId) {
        Object resourceIdTag = imageView.getTag();
        if (resourceIdTag == null || ((Integer) resourceIdTag).intValue() != resourceId) {
            imageView.setImageResource(resourceId);
            imageView.setTag(Integer.valueOf(resourceId));
        }
    }

    /**
     * When enabled, the start offset in minutes is described by describeStartOffset and put into
     * the localized sentence.
     */
    public static void setFallTimeSummary(Context context, Preference pref, boolean enabled, int time) {
        String sentence;
        if (!enabled)
            sentence = context.getString(R.string.no);
        else {
            sentence = String.format(context.getString(R.string.yes_start_fall_time),describeStartOffset(context, time));
        }

        pref.setSummary(sentence);
    }

    /**
     * For a playlist, this is true when any contained sound passes isRemovableSource, and an empty
     * playlist gives false. Other sources are checked as their single created sound.
     */
    public static boolean isSourceActive(Context context, SoundReference soundReference) {
        if (soundReference.providerType == SoundReference.SoundType.PLAYLIST) {
            PlaylistSound playlist = (PlaylistSound) soundReference.createSound(context);
            for (int i=0; i<playlist.sounds.size(); i++) {
                if (isRemovableSource(context, playlist.sounds.get(i)))
                    return true;
            }
        } else {
            if (isRemovableSource(context, soundReference.createSound(context)))
                return true;
        }
        return false;
    }

    /**
     * The context is unused; this returns a calendar in the default zone and locale set to the
     * current time.
     */
    public static Calendar getCalendar(Context context) {
        return Calendar.getInstance();
    }

    /**
     * A target date of 0 means no time change is set. A set date whose change is no longer pending
     * keeps the default "no" text.
     */
    public static String getTimeChangeText(Context context, AppSettings settings, AlarmSettings.Alarm a) {
        String text = context.getString(R.string.no);
        long millis = a.targetDateMillis();
        if (millis ==0) {
            text = context.getString(R.string.no_time_change);
        } else if (a.isTimeChangePending()) {
            text = describeAdjustedSteps(context, settings, a, millis);
        }
        return text;
    }

    /**
     * Error codes from i6.a_2 add a specific hint: -10 adds the no-space text, -14 the
     * store-install text, and -6 the no-internet text. Any other code appends the exception
     * message. Other exception types keep error code 0 and ask whether the store app is installed.
     */
    private static void onDownloadFailed(Context context, i6.c_2 installManager, Exception e) {
        String errormessage = context.getString(R.string.download_failed);
        int errorcode = 0;

        if (e instanceof i6.a_2)
        {
            errorcode = ((i6.a_2)e).c();
            errormessage = errormessage  + "(" + errorcode + ").\n";
            if (errorcode == -10)
            {
                errormessage = errormessage +  context.getString(R.string.no_space);
            }
            else if (errorcode == -14)
            {
                errormessage = errormessage +  context.getString(R.string.install_play_store);
            }
            else if (errorcode == -6)
            {
                errormessage = errormessage +  context.getString(R.string.no_internet);
            }
            else
            {
                errormessage = errormessage +  e.getMessage();
            }
        }
        else
        {
            errormessage = errormessage +  ". " +e.getMessage() + "\n" + context.getString(R.string.is_play_store_installed_question);
        }

        Toast.makeText(context.getApplicationContext(), errormessage, Toast.LENGTH_LONG).show();
        AppLog.errorLog.log("dynamic", errormessage);
        logDynamicAnalytics(context, false, errorcode);
        downloadFailed = true;
        installManager.e(dynamicModuleHelper);
    }

    /**
     * Posts the missed-alarm text under id 2 on channel group 3, so it sits beside the next-alarm
     * notification (id 1) rather than replacing it.
     */
    public static void notifyMissedAlarm(Context context, AppSettings settings, AlarmState state) {
        NotificationManager mNotificationManager =
                getNotificationManager(context);

        String nextAlarmText = formatAlarmDescription(context, settings, settings.generalSettings, state);

        NotificationCompat.Builder  builder = buildNotification(context, nextAlarmText, 3,mNotificationManager, FullscreenActivity.class);
        AppLog.errorLog.log("notify", "osNotifyMissedAlarm " + nextAlarmText);
        builder.setContentTitle(context.getString(R.string.missed_alarm));

        // Build the notification and issues it with notification manager.
        if (mNotificationManager!=null)
            mNotificationManager.notify(2, builder.build());
    }


    /**
     * With a non-default tint, the image is always re-tinted and the tag updated. Without a tint,
     * setImageIfChanged skips reloading when the tag already holds this id.
     */
    public static void setPreviewImage(Context context, ImageView imageView, String backgroundFile, boolean isNight, AppSettings settings) {
        int resourceId = getDrawableIdFor(context, backgroundFile, isNight);
        if (!settings.tintSettings.isDefaultColor()) {
            setTintedImage(context, imageView, resourceId, settings.tintSettings.tintColor);
            imageView.setTag(Integer.valueOf(resourceId));
        } else
            setImageIfChanged(imageView, resourceId);
    }

    /**
     * When startMinutes is 0, the final-time clause is left out. Otherwise the final offset is
     * start plus delta; for example, start 10 and delta 20 describe 30 minutes.
     */
    public static String getIncrementText(Context context, int startMinutes, int deltaMinutes) {
        String sentence = String.format(context.getString(R.string.increment_gently_x_minutes), deltaMinutes);
        if (startMinutes !=0) {
            sentence = sentence + " " + String.format(context.getString(R.string.reach_final_time), describeWakeupOffset(context, startMinutes + deltaMinutes));
        }
        return sentence;
    }

    /**
     * Checks each language value of the preference for its sound variant and stops at the first
     * one isRemovableSource accepts; a preference with no entries gives false.
     */
    public static boolean hasAvailableEntry(Context context, SoundReference soundReference, ListPreference languagePreference) {
        boolean hasAvailable = false;
        CharSequence[] entries = languagePreference.getEntryValues();
        for (int i=0; i<entries.length; i++) {
            SoundItem sound = getLanguageSettings(context, soundReference, entries[i].toString(), languagePreference);
            if (isRemovableSource(context, sound)) {
                hasAvailable = true;
                break;
            }
        }

        return hasAvailable;
    }

    /**
     * Night variants use the same base name with "_n" appended, for example "forest" becomes
     * "forest_n".
     */
    private static int getDrawableIdFor(Context context, String backgroundFile, boolean isNight) {
        String filename = backgroundFile;
        if (isNight)
            filename = filename + "_n";

        return getDrawableId(context, filename);
    }

    public static void onTimeShiftClicked(Context context, AlarmSettings.Alarm a, Action onTimeShiftChanged) {
        showTimeZoneRegionPicker(context, context.getString(R.string.set_time_shift_info), (s) -> {
            showTimeShiftDatePicker(a, context, onTimeShiftChanged, s);
        } );
    }

    /**
     * Orders zones by their UTC offset at the given instant, so daylight saving changes with the
     * date. Zones with equal offsets fall back to a case-insensitive name order, so only identical
     * names compare as 0.
     */
    private static int compareTimeZones(long timeMillis, String tz1, String tz2) {
        int val = TimeZone.getTimeZone(tz1).getOffset(timeMillis) - TimeZone.getTimeZone(tz2).getOffset(timeMillis);
        if (val ==0) {
            val = tz1.compareToIgnoreCase(tz2);
        }
        return val;
    }

    /**
     * The promo row starts hidden. A tap on the screenshot shows the promo and hides the buttons,
     * so the captured card includes the promo and leaves out the buttons; both are restored after
     * sharing.
     */
    public static void setupSharePromo(ImageView screenshotImageView, View root, Context context, CardView cardView, AppSettings settings) {
        LinearLayout appPromoLayout = root.findViewById(R.id.appPromoLayout);
        SettingsUtils.setViewShown(appPromoLayout, false);
        screenshotImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LinearLayout buttonsLayout = root.findViewById(R.id.buttonsLayout);

                SettingsUtils.setViewShown(appPromoLayout, true);
                SettingsUtils.setViewShown(buttonsLayout, false);

                Handler h = new Handler();
                // The zero-delay post runs the capture on a later turn of the main loop, after the
                // click handler has returned and the visibility changes have been made.
                h.postDelayed(new Runnable() {
                    public void run() {
                        Bitmap screenshotBitmap  = captureView(cardView);
                        String text = "Check out my fitness results for the week :)";
                        shareImage(context, text, screenshotBitmap,
                                context.getString(R.string.share), "My fitness results");


                        SettingsUtils.setViewShown(appPromoLayout, false);
                        SettingsUtils.setViewShown(buttonsLayout, true);

                        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
                        Bundle bundle  = new Bundle();
                        bundle.putString("workoutAward", settings.workoutSettings.getAwardName());
                        firebaseAnalytics.logEvent("my_share_workout", bundle);
                    }
                }, 0);
            }

        });
    }

    /**
     * Unlike setPreviewImage, this ignores tint settings and always goes through the tag check.
     */
    public static void setPreviewResource(Context context, ImageView imageView, String backgroundFile, boolean isNight) {
        int resourceId = getDrawableIdFor(context, backgroundFile, isNight);
        setImageIfChanged(imageView, resourceId);
    }

}
