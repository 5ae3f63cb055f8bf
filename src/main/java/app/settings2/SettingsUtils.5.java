/*
 * Static helpers for the settings screens. They build display text for offsets and repeat rules,
 * and decide from SharedPreferences timestamps when promotion, rating and discount dialogs are
 * due. They also report crashes and send feedback mail, broadcast widget updates, compute sunrise
 * and sunset hours, and start the app from a broadcast receiver under a wake lock. Crash reporting
 * has two steps: showCrashDialog in silent mode stores a mailto recipient, and reportPendingCrash
 * later shows the dialog for it and passes null back. Promotion dialogs follow a fixed order:
 * shouldShowPromotion decides first, and showPromotionDialog runs only when it returns true. Sun
 * times flow from computeSolarAngle through isValidCosine into computeSunTime.
 */
package app.settings2;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.widget.EditText;
import androidx.core.content.FileProvider;

import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.AlarmSettings;
import com.gallatra.gentlewakeup.SettingsStuff.PremiumPreferenceActivity;
import com.gallatra.gentlewakeup.alarm.AlarmManagement;
import com.gallatra.gentlewakeup.widgets.NextAlarmWidget;
import com.gallatra.gentlewakeup.widgets.NextAlarmWidgetDark;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.alarm.device.BatteryOptimizer;

import app.settings.AppSettings;
import app.settings.BaseSettingsFragment;
import app.settings.AlarmBundle;

import app.sound.ExternalSound;
import app.sound.StreamLinkListener;

import app.notification.NotificationChannels;

import app.alarm.state.AlarmState;
import app.alarm.action.ActionState;

import app.core.Action;
import app.core.Alarmable;
import app.core.AppLog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Set;
import java.util.zip.CRC32;

/**
 * Abstract and holding only static members, so it is used without instances; logging goes through
 * the inherited AppLog.errorLog.
 */
public abstract class SettingsUtils extends AppLog {
    public static boolean pendingChoice = false;
    public static boolean initialized;
    public static int MODE_ALARM = 1;
    public static int MODE_TIMER = 3;
    static boolean checkedOnce;
    static boolean shownOnce;
    /**
     Returns a formatted text to be used for a TextView to display an offset, e.g. "+5 min" for a
     positive and "-5 min" for a negative offsetMinutes.
     */
    public static String formatMinuteOffset(Context context, long offsetMinutes) {
        // The sign is written apart from Math.abs, and zero counts as positive. For example, 0
        // gives "+0 min", -5 gives "-5 min" and 12 gives "+12 min", where the unit text after the
        // space comes from R.string.min.
        String text = "";
        if (offsetMinutes < 0) {
            text += "-";
        } else {
            text += "+";
        }
        text += String.valueOf(Math.abs(offsetMinutes));
        text += " "+context.getString(R.string.min);
        return text;
    }

    /**
     * Shows a message asking the user to unlock once if the user is not unlocked yet
     * @return true if unlocked else false
     */
    public static boolean requireUnlock(final Context context) {
        // When the user is still locked, the dialog is shown and false tells the caller to stop.
        // Nothing is retried automatically after the user unlocks.
        if (!isUserUnlocked2(context)) {
            showMessageDialog(context.getString(R.string.unlock_once), context);
            return false;
        } else {
            return true;
        }
    }


    static void resetAlarm(Context context) {
        // All three listener outcomes lead to restartAlarm. Whatever the user picks in the check
        // started by checkAlarmKillers, the alarm is restarted afterwards.
        checkAlarmKillers(context, new ConsentListener() {
            @Override
            public void onAccepted() {
                restartAlarm(context);
            }

            @Override
            public void onDeclined() {
                restartAlarm(context);
            }

            @Override
            public void onDismissed() {
                restartAlarm(context);
            }
        });
    }

    /**
     * check if a crash report was saved in an earlier session, offer to send it
     * to the developer and clear it
     */
    public static boolean reportPendingCrash(final Context context) {
        // A non-null value is a recipient saved earlier by the silent path of showCrashDialog.
        String mailto = getLaterExceptionMailTo(context);
        if (mailto != null) {
            // Passing false forces the visible dialog, because this is the moment the saved report
            // is offered to the user.
            showCrashDialog(context, mailto, false);
            // Passing null matters because the silent path of showCrashDialog only stores a new
            // recipient when getLaterExceptionMailTo returns null. Without this step, later
            // crashes would never be saved.
            saveExceptionMailRecipient(context, null);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Is the file available locally and does it exists.
     */
    public static boolean isLocalFileUri(Context context, Uri fileUri) {
        // http URLs count as available without any lookup. Only content URIs are resolved to a
        // file path and checked on disk.
        if (isHttpUrl(fileUri.toString())) {
            return true;
        } else {
            String[] coloumns = {MediaStore.Files.FileColumns.DATA};  // get raw data column
            Cursor cursor = null;  // perform query on the content resolver to get a cursor for the data
            try {
                // A provider that refuses access throws SecurityException. That case is logged and
                // reported as not local instead of crashing the caller.
                cursor = context.getContentResolver().query(fileUri, coloumns, null, null, null);
            } catch (SecurityException se) {
                AppLog.errorLog.logException(se);
                return false;
            }
            if (cursor != null) {
                // Only the DATA column is requested, so it is always column 0 in the cursor.
                int index = 0;  // get the column index in MediaStore.Files.FileColumns.DATA
                boolean localFileExists = false;
                // An empty cursor leaves localFileExists false, so a URI the provider knows
                // nothing about counts as missing.
                if (cursor.moveToFirst() == true) {
                    String localPath = cursor.getString(index);
                    localFileExists = new File(localPath).exists();
                }
                // The cursor is closed before returning on every path where the query produced
                // one.
                cursor.close();
                return localFileExists;
            } else {
                return false;
            }
        }
    }

    public static boolean shouldShowPromotion(SharedPreferences prefs, double minDaysAfter12oClock, String sharedPreferenceTimeStampName, String sharedPreferenceShownName) {
        // Unix time in seconds, stored as int so it can be compared with the int timestamp from
        // getOrSetTimestamp.
        int nowTimepstamp = (int) (System.currentTimeMillis() / 1000);
        boolean showDialog = false;
        SharedPreferences.Editor edit = prefs.edit();
        Boolean promotionInfoShown = prefs.getBoolean(sharedPreferenceShownName, false);
        Calendar cal = Calendar.getInstance();
        int hour24hrs = cal.get(Calendar.HOUR_OF_DAY);
        // The first-start timestamp for this key is the base for counting days.
        int firstStart = getOrSetTimestamp(prefs, sharedPreferenceTimeStampName);
        Log.d("PROMOTION", "now: " + nowTimepstamp + " firstStart: " + firstStart);
        // The day count is fractional: 129600 seconds since first start gives 1.5 days.
        double numDays = (((double) nowTimepstamp) - ((double) firstStart)) / 86400;
        Log.d("PROMOTION", " numDays: " + numDays + " minDaysAfter12oClock: " + minDaysAfter12oClock);

        // The dialog is due when it has not been shown and either more than one full day is left
        // over the minimum, or the minimum is passed and the hour is after 12. With a minimum of
        // 3: 4.2 days shows at any hour, 3.5 days shows at 14:00 but not at 09:00, and 2.9 days
        // never shows.
        if (!promotionInfoShown && (numDays - minDaysAfter12oClock > 1 || (numDays > minDaysAfter12oClock && hour24hrs > 12))) {
            showDialog = true;
        }


        edit.apply();
        return showDialog;
    }

    public static void logPreferenceClick(Context context, Preference preference) {
        FirebaseAnalytics tracker = FirebaseAnalytics.getInstance(context);
        Bundle params = new Bundle();
        params.putString("preference_key", preference.getKey());
        tracker.logEvent("my_preference", params);
    }


    private static PreferenceGroup findParentGroup(PreferenceGroup parent, Preference preference) {
        // Depth-first search that compares by identity, not equals. It returns the innermost group
        // that holds the preference as a direct child, or null when no group in the tree contains
        // it.
        for (int index = 0; index < parent.getPreferenceCount(); index++) {
            Preference child = parent.getPreference(index);
            if (child == preference) {
                return parent;
            }
            if (child instanceof PreferenceGroup) {
                PreferenceGroup tempParent = findParentGroup((PreferenceGroup) child, preference);
                if (tempParent != null) {
                    return tempParent;
                }
            }
        }
        return null;
    }

    public static boolean isWorkoutLocked(String prefKey, AppSettings appSettings) {
        // True only for the workout_28_days key while its workout settings are locked; every other
        // key returns false.
        if (prefKey.equals("workout_28_days") && appSettings.workoutSettings.isLocked()) {
            return true;
        }
        return false;
    }

    static void restartAlarm(Context context) {
        // Passes null to checkInterruptionFilter, so no callback is supplied for its result.
        checkInterruptionFilter(context, null);
    }

    /**
     * Displays either a dialog offering to send a crash message if silent==false
     * or saves the information that a crash report can be send later
     */
    static void showCrashDialog(final Context context, final String mailto, boolean silent) {
        // The silent path shows nothing. It keeps the first saved report and never overwrites it
        // until reportPendingCrash passes null back.
        if (silent) {
            if (getLaterExceptionMailTo(context) == null) {
                saveExceptionMailRecipient(context, mailto);
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("There was a crash in the app. You can help the developer to fix it by sending an email with crash information.");
            // Not cancelable, so the user must pick one of the two buttons to close it.
            builder.setCancelable(false);

            builder.setPositiveButton("Send Mail", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    // The mailto string is opened with ACTION_VIEW, so a mail app builds the
                    // message from the address, subject and body encoded in the URI.
                    i.setData(Uri.parse(mailto));
                    context.startActivity(i);
                }
            });

            // Declining only closes the dialog; the report is neither stored nor sent.
            builder.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * create the notification channels on Android 8 and newer
     */
    public static void createNotificationChannel(Context context) {
        // Notification channels exist only from API 26, so older devices skip the call entirely.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannels.createChannels(context);
        }

    }
    public static ArrayList toStringList(CharSequence[] list) {
        // Each element is converted with toString. An empty array gives an empty list, and the raw
        // ArrayList return type holds only Strings here.
        ArrayList<String> retList = new ArrayList<String>();
        for (int i = 0 ; i < list.length ; i++ ) {
            retList.add(list[i].toString());
        }
        return retList;
    }

    public static boolean shouldShowAds() {
        // Ads appear only while premium is locked and the build is not the free variant.
        return isPremiumLocked() && !isFreeBuild();
    }

    public static ViewParent getAncestorView(View view, int level) {
        // A level of 1 or less returns the direct parent, and a level of 3 returns the parent's
        // parent's parent. Each loop step climbs one more level.
        ViewParent parent = view.getParent();
        for (int i = 1; i < level; i++) {
            parent = parent.getParent();
        }
        return parent;
    }

    public static boolean isWorkoutUnlockable(String prefKey, AppSettings appSettings) {
        return prefKey.equals("workout_28_days") && !appSettings.workoutSettings.isLocked();
    }

    public static boolean hasText(String str) {
        // Null and "" give false, but a string of only spaces gives true because nothing is
        // trimmed.
        return str != null && !str.isEmpty();
    }

    public static void reportException(final Context context, Exception exception, String errorSubject, boolean silent) {
        // The report body joins the device debug info and the error log history, separated by a
        // newline, before it is encoded into a mailto URI.
        String stackTrace = getDebugInfo(context)+"\n"+AppLog.errorLog.getHistory();
        String mailto = buildMailtoUri(context, exception, errorSubject, stackTrace);
        showCrashDialog(context, mailto, silent);
    }

    public static void startAppActivity(Context context, String tag) {
        Log.d("Lifecyle", "startApp: ");
        // The tag is passed to createFullscreenIntent to mark where the start came from;
        // "AlarmManStart" is used by startAppWithWakeLock.
        Intent startAppIntent = createFullscreenIntent(context, tag);
        context.startActivity(startAppIntent);
    }

    public static boolean isManufacturer(Context context, String manufacturerName) {
        // Matches when either the brand or the manufacturer equals the name, ignoring case, since
        // some devices report the name in only one of the two fields.
        return Build.BRAND.equalsIgnoreCase(manufacturerName) || Build.MANUFACTURER.equalsIgnoreCase(manufacturerName);
    }


    public static String describeEndOffset(Context context, int endOffset) {
        String text = context.getString(R.string.at_the_end);
        // Zero and negative offsets both fall back to the "at the end" text. Only positive values
        // are formatted into the minutes-before-end string.
        if(endOffset > 0){
            text = String.format(context.getString(R.string.x_minutes_before_end), endOffset);
        }
        return text;
    }

    public static int getPreviousVersion(SharedPreferences sharedPreferences) {
        // Returns -1 when PreviousVersion has never been stored, so callers can tell a first
        // install from an upgrade.
        return sharedPreferences.getInt("PreviousVersion", -1);
    }



    private static void handleRadioUrlInput(EditText editText, Context context, StreamLinkListener onSelectListener, DialogInterface dialog, int which) {
        try {
            String urlText = editText.getText().toString().trim();
            urlText = urlText.replace("\n","");
            urlText = urlText.replace("\r","");
            Uri parsed = Uri.parse(urlText);
            String title = context.getString(R.string.radio)+": "+parsed.toString();
            String description = "";
            // The title is the localized radio label plus ": " and the parsed URI text, and the
            // description is empty.
            onSelectListener.onLinkSelected(new ExternalSound(parsed.toString(), title, description));
        } catch (Exception e) {
            // Any failure while reading or parsing is only logged. In that case the listener is
            // never called, so no sound is selected.
            AppLog.errorLog.logException(e);
        }
    }

    /**
     * true if the current hour is past the given hour and less than one day has passed
     * since the start of the given date
     */
    public static boolean wasWithinLastDay(int hour, int day, int month, int year) {
        boolean fit = false;
        // The calendar starts at the current time, so after the date is set below it keeps the
        // current time of day.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        int hour24hrs = cal.get(Calendar.HOUR_OF_DAY);
        if (hour24hrs > hour) {
            // Month is taken 1-based and converted to Calendar's 0-based month. Only year, month
            // and day change, while hour, minute and second stay at the current values.
            cal.set(year, month-1, day);
            // The window ends 86400000 ms, which is 24 hours, after the given date at the current
            // time of day. Any moment before that date also passes, since no lower bound is
            // checked.
            if (System.currentTimeMillis() < cal.getTimeInMillis()+86400000) {
                fit = true;
            }
        }
        return fit;
    }

    public static void showAlarmErrorDialog( Context context, Exception e, String errorSubject, String errorDescription , AlarmManagement alarmManagement, AppSettings settings, boolean silent) {
        // The assembled error report takes the place of the mailto argument of showCrashDialog, so
        // silent mode stores it for a later prompt.
        String reportCrash = buildErrorReport(context, e, errorSubject, errorDescription, alarmManagement, settings);
        SettingsUtils.showCrashDialog(context, reportCrash, silent);
    }

    /**
     * Starts the app from a broadcast receiver and holds a wake lock
     * while the receiver finishes asynchronously.
     * @param context context used
     * @param receiver receiver to call goAsync function on
     */
    public static void startAppWithWakeLock(Context context, BroadcastReceiver receiver) {
        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen may stay off, so the activity
        // start and the delayed release are not cut short by sleep.
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "GentleWakeup::startAppWakeLock");
        // The 10 s timeout releases the lock even if the posted release never runs.
        wakeLock.acquire(10000);
        Log.d("", "onReceive: wake lock acquired "+wakeLock.isHeld());

        Log.d("", "onReceive: starting app");
        SettingsUtils.startAppActivity(context, "AlarmManStart");

        Log.d("", "onReceive: going async");
        // goAsync keeps the broadcast open after onReceive returns. It has to be finished later,
        // which the delayed runnable does.
        final BroadcastReceiver.PendingResult asyncResult = receiver.goAsync();
        // new Handler() binds to the calling thread's Looper, so this method must be called on a
        // thread that has one, such as the main thread in onReceive.
        Handler  handler = new Handler();
        Runnable release = () -> releaseWakeLockAndFinish(wakeLock,asyncResult);
        // The release runs after 9 s, just before the 10 s wake-lock timeout, and finishes the
        // pending broadcast result in the same step.
        handler.postDelayed(release, 9000);
    }

    public static boolean showAlarmKillerWarning(final Context context, String brand, final String faqAnchor, final SharedPreferences preferences, final ConsentListener listener) {
        // The dialog only appears for the matching brand; the return value tells the caller
        // whether a dialog was shown.
        if (isManufacturer(context, brand)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.warning);
            builder.setMessage(R.string.warn_alarmkiller);
            builder.setCancelable(false);
            builder.setNeutralButton(R.string.website, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The FAQ anchor is appended as the Display_FAQ query value, so each brand
                    // opens its own FAQ entry; this button reports onAccepted.
                    String website = "http://alarm-app.example/app-support/?Display_FAQ="+faqAnchor;
                    SettingsUtils.openWebsite(context, website);
                    listener.onAccepted();
                }
            });
            builder.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Only this button records the check, storing the flag together with the
                    // current SDK level. A later OS upgrade can then be told apart from the OS
                    // version that was checked.
                    SharedPreferences.Editor edit = preferences.edit();
                    edit.putBoolean("checkedAlarmKiller", true);
                    edit.putInt("checkedAlarmKillerOS", Build.VERSION.SDK_INT);
                    edit.apply();
                    listener.onDeclined();
                }
            });

            builder.setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Later stores nothing, so the warning can appear again on a future check.
                    listener.onDismissed();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
            return true;
        } else {
            return false;
        }
    }

    public static String describeStartOffset(Context context, int startOffset) {
        String text = context.getString(R.string.immediately);
        // Zero and negative offsets give the "immediately" text; positive minutes are formatted
        // into the after-start string.
        if(startOffset > 0){
            text = String.format(context.getString(R.string.x_minutes_after_start), startOffset);
        }
        return text;
    }

    /**
     * calculate checksum over all parameters except c
     */
    public static long computeQueryChecksum(Uri uri) {
        // Sums one CRC32 per parameter value, skipping the parameter named c. Addition makes the
        // result independent of parameter order. Each CRC is below 2^32, so a long holds the sum
        // of many parameters without overflow.
        long sum = 0;
        Set<String> queryParameterNames = uri.getQueryParameterNames();
        for (String queryParameterName : queryParameterNames) {
            if (!queryParameterName.equals("c")) {
                CRC32 crc32 = new CRC32();
                // getQueryParameter yields the first value for a name, and getBytes uses the
                // platform default charset, so both sides must encode the values the same way.
                crc32.update(uri.getQueryParameter(queryParameterName).getBytes());
                sum += crc32.getValue();
            }

        }
        return sum;
    }


    private static void openLanguagesPage(Context context, View v) {
        openWebsite(context, "https://www.radio-browser.info/languages");
    }

    public static boolean isBeforeReleaseDate() {
        // Uses hour 0 and a fixed date with wasWithinLastDay. The result is true for any moment
        // before that date and up to 24 hours after it at the current time of day, except during
        // hour 0.
        return wasWithinLastDay(0, 1, 9, 2019);
    }

    public static void sendLogByEmail(Context context, AlarmManagement alarmManagement, AppSettings settings) {

        // log.txt in the cache directory is overwritten on every call, so only the latest debug
        // info is attached.
        File file = new File(context.getCacheDir()+File.separator+"log.txt");
        try {
            BufferedWriter writer = new BufferedWriter(new FileWriter(file));
            writer.write(buildDebugInfo(context, alarmManagement, settings));
            writer.close();
        } catch (IOException e) {
            AppLog.errorLog.logError("Error", "Could not create log file");
        }

        // share the log file through the FileProvider and attach it to the mail
        Uri myUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
        // The content URI comes from the FileProvider with authority packageName + ".provider", so
        // sendEmailIntent takes its attachment branch. getUriForFile throws
        // IllegalArgumentException when no provider with that authority covers the cache path.
        sendEmailIntent(context, alarmManagement, settings, myUri);
    }



    public static boolean isValidCosine(double value) {
        // Bounds are inclusive because Math.acos is defined on [-1, 1] and returns NaN outside it.
        return (value <= 1 && value >= -1);
    }

    /**
     * Shows the promotion dialog once the given number of days after 12 o'clock has passed
     */
    public static boolean showPromotionIfDue(Context context, final SharedPreferences prefs, double minDaysAfter12oClock, int imageResID, String title, String message, String buttonTitle, String sharedPreferenceTimeStampName, String sharedPreferenceShownName, IntCallback callback) {
        // The timing and shown-flag logic live in shouldShowPromotion; this method only adds the
        // dialog and reports whether it was shown.
        boolean showDialog = shouldShowPromotion(prefs, minDaysAfter12oClock, sharedPreferenceTimeStampName, sharedPreferenceShownName);
        if (showDialog) {
            showPromotionDialog(context, prefs, minDaysAfter12oClock, imageResID, title,  message,  buttonTitle, sharedPreferenceTimeStampName, sharedPreferenceShownName, callback);
            return true;
        }
        return false;
    }

    public static String describeWakeupOffset(Context context, int wakeupOffset) {
        String text = context.getString(R.string.on_wakeup_time);
        // Negative offsets are shown as a positive count of minutes before wakeup. For example,
        // -10 gives 10 in the before-wakeup string, 15 gives the after-wakeup string and 0 gives
        // the on-wakeup text.
        if(wakeupOffset < 0){
            text = String.format(context.getString(R.string.x_minutes_before_wakeup), -wakeupOffset);
        } else if(wakeupOffset > 0){
            text = String.format(context.getString(R.string.x_minutes_after_wakeup), wakeupOffset);
        }
        return text;
    }

    public static int getRawResourceId(Context context, String rawName) {
        // Looks up the name in the raw resource type through findResourceId.
        return getRawResourceIdOf(context, rawName);
    }

    private static void ensureUnlockedThen(Context context, AlarmManagement alarmManagement, AppSettings appSettings, ActionState previousAlarmActionState, AlarmState alarmState, Action action, AlarmCheckCallback alarmToggledCallback, boolean requiredPremium) {
        // Without a premium lock, or in the free build, the alarm permission is asked first and
        // its result is forwarded with all the alarm state. Otherwise only the callback is told
        // about requiredPremium, and no permission prompt appears.
        if (!isPremiumLocked() || isFreeBuild()) {
            askAlarmPermission(context, (allowed) -> runAfterPermissionCheck(context, alarmManagement, appSettings, previousAlarmActionState, requiredPremium, alarmState, action, alarmToggledCallback, allowed));
        } else if (alarmToggledCallback != null) {
            alarmToggledCallback.onToggled(requiredPremium);
        }
    }

    public static void updateWidgets(Context context ) {
        // Before the user unlocks the device, the widgets are not updated and only a log entry is
        // written.
        if (!isUserUnlocked2(context)) {
            AppLog.errorLog.logError("","no notifyWidgets because not unlocked");
        } else {
            sendWidgetUpdate(context, NextAlarmWidget.class);
            // Both widget providers are refreshed so the light and dark variants show the same
            // next alarm.
            sendWidgetUpdate(context, NextAlarmWidgetDark.class);
        }
    }

    public static void sendEmailIntent(Context context, AlarmManagement alarmManagement, AppSettings settings, Uri myUri) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // The email MIME type restricts the chooser to mail apps rather than every app that can
        // handle ACTION_SEND.
        emailIntent .setType("vnd.android.cursor.dir/email");
        String to = "support@alarm-app.example";
        emailIntent .putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        // The subject joins "Feedback" with the display name from getDisplayName, which lets
        // support replies be matched to a setup.
        emailIntent .putExtra(Intent.EXTRA_SUBJECT, "Feedback "+ getDisplayName(context, false, settings));
        String message = "Enter your message here in english or german:" +
                "\n->      \n\n" +
                "The developer can investigate the attached log file to understand what actions the app took. For this it is important that " +
                "you send the feedback immediately after your issue occurred." +
                "\n Did this issue happened right before you used \"Send Feedback\"?" +
                "\n->      \n\n" +
                "\n\n\n";
        if (myUri != null) {
            // attach the debug info file
            ClipData.Item item = new ClipData.Item(myUri);
            String[] mimeTypes = { "text/plain" };
            ClipData cdj = new ClipData("Log file for support", mimeTypes, item);
            emailIntent.setClipData(cdj);
            // The URI is set both as ClipData and as EXTRA_STREAM. FLAG_GRANT_READ_URI_PERMISSION
            // lets the chosen mail app read the content URI, which it could not open otherwise.
            emailIntent.putExtra(Intent.EXTRA_STREAM, myUri);
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            // could not load attachment, we are going to write all debug info into the message
            message += buildDebugInfo(context, alarmManagement, settings);
        }
        // In the inline branch the message carries all debug info as plain text, so it can become
        // long.
        emailIntent .putExtra(Intent.EXTRA_TEXT, message);
        context.startActivity(Intent.createChooser(emailIntent , "Send email..."));
    }

    /**
     * Returns the hour of sunrise or sunset, or 0 if the sun does not reach the given altitude
     */
    public static double computeSunTime(int dayOfYear, double latitude, double longitude, boolean sunrise, double degree) {
        double hourAngle = 0;
        // The cosine of the hour angle is the ratio computed by computeSolarAngle for the given
        // altitude.
        double cosOfHourAngle = computeSolarAngle(dayOfYear, latitude, degree);
        if (isValidCosine(cosOfHourAngle)) {
            // acos gives 0 to π radians, and ×12/π turns that into 0 to 12 hours, since π radians
            // of hour angle equal 12 hours. For example, a cosine of 0 gives π/2, which is 6
            // hours.
            hourAngle = Math.acos(cosOfHourAngle) * 12.0 / Math.PI;
            double sunTime = 0;
            if (sunrise) {
                sunTime = 12 - hourAngle;
            } else {
                sunTime = 12 + hourAngle;
            }
            // Sunrise is that many hours before 12 and sunset that many after; with 6 hours the
            // result is 6 and 18, before computeSunOffset adjusts it for the day and longitude.
            return computeSunOffset(dayOfYear, sunTime, longitude);
        }
        // When the cosine is outside [-1, 1], the sun never reaches the given altitude that day,
        // and 0 is returned instead of a time.
        return 0;
    }

    public static boolean showDiscountOffer(int validDays, Alarmable app, Context context, Activity activity, SharedPreferences sharedPreferences, double daysAfterLtreminder, String iteration, AlarmCheckCallback alarmToggledCallback, AppSettings appSettings) {

        // The offer applies only when the user has no access to the product and no discount date
        // is stored for productId plus validDays. For example, product "x" with validDays 3 checks
        // key "x3".
        if (!appSettings.hasAccess(app.productId, sharedPreferences) && appSettings.getDiscountDate(app.productId+String.valueOf(validDays), sharedPreferences) == 0) {
            // Timing uses the shared firstStart timestamp, while the shown flag key is iteration
            // plus validDays, so each offer round and duration is shown at most once.
            return showPromotionIfDue(context, sharedPreferences, daysAfterLtreminder, R.drawable.discount, context.getString(R.string.discount_offer), String.format(context.getString(R.string.feature_discount_today), app.title), context.getString(R.string.view_offer), "firstStart", iteration + String.valueOf(validDays), new IntCallback() {
                @Override
                public void onIntValue(int value) {
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    // Both the duration-specific key and the plain product key receive the current
                    // time through lightMaxChangeSpeed, before the answer is logged.
                    appSettings.lightMaxChangeSpeed(app.productId + String.valueOf(validDays), edit, System.currentTimeMillis());
                    appSettings.lightMaxChangeSpeed(app.productId, edit, System.currentTimeMillis());
                    edit.apply();
                    logAnswer(context, "discount_" + toDisplayText(app.productId), value);
                    // The positive button opens the premium screen with request code 901, carrying
                    // the settings and the product in an AlarmBundle.
                    if (value == DialogInterface.BUTTON_POSITIVE) {
                        AlarmBundle alarmBundle = new AlarmBundle();
                        alarmBundle.appSettings = appSettings;
                        alarmBundle.inAppInfo = app;
                        BaseSettingsFragment.startSettingsActivity(activity, alarmBundle, 901, PremiumPreferenceActivity.class);
                    }
                    if (value == DialogInterface.BUTTON_NEUTRAL) {
                        showMessageDialog(context.getString(R.string.later_offer), context);
                    }
                    // Runs with true for every button, after any screen or message has been
                    // started.
                    if (alarmToggledCallback != null) {
                        alarmToggledCallback.onToggled(true);
                    }
                }
            });
        } else {
            return false;
        }
    }

    public static String describeAlarmOffset(AlarmSettings alarmSettings, String sunriseSunsetFormat, String minutesBeforeSunriseSunsetFormat, String minutesAfterSunriseSunsetFormat) {
        String sunriseSunsetText = String.format(sunriseSunsetFormat, alarmSettings.sundialSettings.name);
        // Negative displacement is shown as minutes before, using the absolute value; positive is
        // shown as minutes after; zero uses only the sundial name. Each format receives the
        // minutes first and the name second.
        if(alarmSettings.sundialDisplaceMinutes < 0){
            sunriseSunsetText = String.format(minutesBeforeSunriseSunsetFormat, -alarmSettings.sundialDisplaceMinutes, alarmSettings.sundialSettings.name);
        } else if(alarmSettings.sundialDisplaceMinutes > 0){
            sunriseSunsetText = String.format(minutesAfterSunriseSunsetFormat, alarmSettings.sundialDisplaceMinutes, alarmSettings.sundialSettings.name);
        }
        return sunriseSunsetText;
    }

    public static int getRawResourceIdOf(Context context, String rawName) {
        // Resolves by name and type, so the name must match a file in the raw resource folder.
        return findResourceId(context, "raw", rawName);
    }

    private static void onChannelResult(Context context, int resultCode, Intent intent) {
        // Only RESULT_OK leads to the write-settings check; a cancelled result does nothing.
        if (resultCode == Activity.RESULT_OK) {
            BatteryOptimizer.checkWriteSettings(context);
        }
    }

    public static void sendWidgetUpdate(Context context,  Class widgetClass) {
        Intent intent = new Intent(context, widgetClass);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // Collects every placed instance of this provider and sends them all to the provider class
        // in one explicit broadcast. An empty array is still sent.
        int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, widgetClass));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(intent);
    }

    public static boolean isDebugDisabled() {
        // Always false, so any code that checks it never treats debug as disabled.
        return false;
    }

    public static double computeSolarAngle(int dayOfYear, double latitude, double seaLevelOffset) {
        // Latitude is given in degrees and converted here, while seaLevelOffset goes into Math.sin
        // directly and so must already be in radians.
        double latitudeRad = (latitude * Math.PI / 180.0);
        // declination of the earth axis
        double distFromSummereStart = (dayOfYear - 80.086);
        // betaRad is the declination angle, in radians, computed from the day of the year.
        double betaRad = Math.sin(distFromSummereStart * 0.016906) * 0.4095;

        // Hour angle cosine from the altitude, latitude and declination: (sin altitude − sin
        // lat·sin decl) / (cos lat·cos decl). At latitude 0 with altitude 0 this gives 0, which
        // means a 6-hour half day.
        double hourAngleCos = ((Math.sin(seaLevelOffset) - (Math.sin(latitudeRad) * Math.sin(betaRad))) / (Math.cos(latitudeRad) * Math.cos(betaRad)));
        return hourAngleCos;
    }

    /**
     * Check whether we should show the 5 star rating prompt and show it
     * @return returns true if the message was shown
     */
    public static boolean showRatingPrompt(final Context context, SharedPreferences prefs, double promptDelayAfter12AM, String sharedPreferenceUnixTimestampName, String sharedPreferencePromptShownName, AppSettings appSettings) {
        SharedPreferences.Editor edit = prefs.edit();
        // Uses the same timing rule as the other promotions, with its own timestamp and shown
        // keys.
        if (shouldShowPromotion(prefs, promptDelayAfter12AM, sharedPreferenceUnixTimestampName, sharedPreferencePromptShownName)) {
            String message = context.getString(R.string.five_star_rating_desc)+"\n\n"+context.getString(R.string.trouble_desc)+"\n"+context.getString(R.string.feedback_desc);
            showPromotionDialog(context, prefs, promptDelayAfter12AM, R.drawable.rate, context.getString(R.string.five_star_rating), message, context.getString(R.string.five_star_rating), sharedPreferenceUnixTimestampName, sharedPreferencePromptShownName, new IntCallback() {
                @Override
                public void onIntValue(int value) {
                    // Only the positive button acts, calling openPlayStore; every other answer
                    // only closes the dialog.
                    if (value == DialogInterface.BUTTON_POSITIVE) {
                        openPlayStore(context);
                    }
                }
            });
            return true;
        }
        return false;
    }

    public static void collectSoundCategories(boolean isExporting, String query, boolean isAllDefinition,  Context context, Activity activity, boolean includeExternals, ArrayList outTitles, ArrayList outValues) {
        // Categories come from a resource array; for each category, arrays named category +
        // "Entries" and category + "Values" are read below.
        String[] soundCategoryValues = context.getResources().getStringArray(R.array.soundCategoryValues);
        for (int i = 0 ; i < soundCategoryValues.length ; i++) {
            String soundCategoryValue = soundCategoryValues[i].toString();
            // soundAll is skipped because it is the union of the other categories, not a category
            // with its own arrays.
            if (soundCategoryValue.equals("soundAll")) {
                continue;

            }
            // With isAllDefinition, every category except query is included; without it, only the
            // category equal to query is included.
            if ((isAllDefinition && !soundCategoryValue.equals(query)) || (!isAllDefinition && soundCategoryValue.equals(query))) {
                // getIdentifier returns 0 for a missing name, and getStringArray then throws
                // Resources.NotFoundException. Entries and values must be parallel arrays of equal
                // length, matched by index.
                String[] entries = activity.getResources().getStringArray(activity.getResources().getIdentifier(soundCategoryValue+"Entries", "array", activity.getPackageName()));
                String[] values = activity.getResources().getStringArray(activity.getResources().getIdentifier(soundCategoryValue+"Values", "array", activity.getPackageName()));
                for (int j = 0; j < values.length; j++) {
                    boolean isExternalSound = isNotBuiltInSound(values[j].toString(), includeExternals);
                    // When exporting, only sounds that are not built in are kept; otherwise only
                    // built-in ones. Results are appended to the output lists, which are never
                    // cleared here.
                    if (isExternalSound == isExporting) {
                        outTitles.add(entries[j].toString());
                        outValues.add(values[j].toString());
                    }
                }
            }
        }
    }

    public static String describeRepeat(Context context, AlarmSettings tempAlarmSettings) {
        String repeatSummary = "";
        // Daily with interval 1 shows the daily text, while interval 3 shows the every-x-days text
        // with 3.
        if(tempAlarmSettings.repeatFrequency.equals("daily")){
            repeatSummary = tempAlarmSettings.repeatInterval == 1 ? context.getString(R.string.daily) : String.format(context.getString(R.string.every_x_days), tempAlarmSettings.repeatInterval);
            repeatSummary = appendFormattedDate(repeatSummary, context, tempAlarmSettings);
        } else if(tempAlarmSettings.repeatFrequency.equals("weekly")){
            // Weekly with interval 1 on every day reads as daily, and no weekday list is added.
            if(tempAlarmSettings.repeatInterval == 1 && tempAlarmSettings.isEveryDay()){
                repeatSummary = context.getString(R.string.daily);
            } else {
                // Interval 1 adds no prefix, so only the day list remains. For example, interval 2
                // on Monday and Wednesday gives the every-x-weeks text, then " - " and the day
                // names; interval 2 on every day gives only the every-x-weeks text.
                repeatSummary = tempAlarmSettings.repeatInterval == 1 ? "" : String.format(context.getString(R.string.every_x_weeks), tempAlarmSettings.repeatInterval);
                if (!tempAlarmSettings.isEveryDay()) {
                    if (!repeatSummary.isEmpty()) {
                        repeatSummary += " - ";
                    }
                    repeatSummary += getDaysDescription(context, tempAlarmSettings);
                }
            }
            repeatSummary = appendFormattedDate(repeatSummary, context, tempAlarmSettings);
        } else if(tempAlarmSettings.repeatFrequency.equals("monthly")){
            // Monthly with interval 1 on every month day reads as daily.
            if(tempAlarmSettings.repeatInterval == 1 && tempAlarmSettings.allMonthDaysEnabled()){
                repeatSummary = context.getString(R.string.daily);
            } else {
                repeatSummary = context.getString(R.string.monthly);
                // The interval part is added only when it is not 1. An interval of 3 with some
                // days selected gives the monthly text, " - ", the every-x-months text, " - " and
                // the selected days.
                repeatSummary += tempAlarmSettings.repeatInterval == 1 ? "" : " - " + String.format(context.getString(R.string.every_x_months), tempAlarmSettings.repeatInterval);
                if (!tempAlarmSettings.allMonthDaysEnabled()) {
                    repeatSummary += " - " + getRepeatDaysText(context, tempAlarmSettings);
                }
            }
            repeatSummary = appendFormattedDate(repeatSummary, context, tempAlarmSettings);
        }
        // An unknown repeatFrequency returns an empty string, and no date is appended.
        return repeatSummary;
    }
}
