package com.gallatra.gentlewakeup.Tools;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.gallatra.gentlewakeup.HardwareManager.BrightnessManager;
import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.AlarmSettings;
import com.gallatra.gentlewakeup.SettingsStuff.AppSettings;
import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsActivity;
import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsData;
import com.gallatra.gentlewakeup.Tools.ToolsBasePackage.ToolsBase;
import com.gallatra.gentlewakeup.alarm.AlarmManagement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.SwitchPreference;
import android.util.Log;
import android.widget.EditText;
import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsFragment;
import com.gallatra.gentlewakeup.SettingsStuff.PremiumPreferenceActivity;
import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.google.firebase.analytics.FirebaseAnalytics;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import androidx.core.content.FileProvider;
import com.gallatra.gentlewakeup.FullscreenActivity;
import com.gallatra.gentlewakeup.FullscreenSettings;
import com.gallatra.gentlewakeup.SettingsStuff.ClockInfoHandler;
import com.gallatra.gentlewakeup.Tools.PermissionProxyPackage.PermissionChecker;
import com.gallatra.gentlewakeup.Tools.ToolsBasePackage.DebugLogger;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.os.Handler;
import android.os.PowerManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.LinearLayout;
import androidx.core.app.NotificationCompat;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.soundProvider.SoundExternal;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.soundProvider.SoundInternal;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.soundProvider.SoundPlaylist;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.soundProvider.SoundProvider;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.soundProvider.SoundProviderHandler;
import com.gallatra.gentlewakeup.widgets.NextAlarmWidget;
import com.gallatra.gentlewakeup.widgets.NextAlarmWidgetDark;
import dalvik.system.DexFile;
import java.util.Enumeration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import com.gallatra.gentlewakeup.SettingsStuff.Countdown.CountdownSettings;
import com.gallatra.gentlewakeup.SettingsStuff.Countdown.CountdownValues;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.gallatra.gentlewakeup.SettingsStuff.Countdown.BaseCountdownData;
import com.gallatra.gentlewakeup.SettingsStuff.Countdown.CountdownListHandler;
import com.gallatra.gentlewakeup.Tools.StartActivityProxy.StartActivityProvider;
import com.gallatra.gentlewakeup.Tools.StartActivityProxy.StartActivityResponse;
import com.gallatra.gentlewakeup.WakeupShow.WakeupShowData;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import android.Manifest;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.provider.ContactsContract;
import android.util.SparseBooleanArray;
import androidx.core.content.ContextCompat;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.BaseAlarmSettingsData;
import com.gallatra.gentlewakeup.Tools.PermissionProxyPackage.PermissionRequesterPackage.PermissionRequester;
import com.gallatra.gentlewakeup.Tools.PermissionProxyPackage.PermissionRequesterPackage.PermissionResponse;
import com.gallatra.gentlewakeup.Tools.httpClient.HttpClient;
import com.gallatra.gentlewakeup.Tools.httpClient.HttpClientResponse;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import org.json.JSONException;
import org.json.JSONObject;
import android.content.pm.Signature;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.preference.PreferenceGroup;
import android.util.Base64;
import com.gallatra.gentlewakeup.SettingsStuff.FallSettings.BaseFallSettingsData;
import com.gallatra.gentlewakeup.SettingsStuff.FallSettings.BaseFallSettingsFragment;
import com.gallatra.gentlewakeup.SettingsStuff.FallSettings.FallSettingsHandler;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.provider.MediaStore;
import android.view.Gravity;
import android.widget.Toast;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.gallatra.gentlewakeup.WakeupShow.WakeupShow;
import android.content.ClipboardManager;
import android.graphics.drawable.Drawable;
import android.widget.Button;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import java.util.Collections;
import java.util.Comparator;
import java.util.zip.CRC32;

/**
 * Almost every member is static, so the class works as a namespace; debugLogger, used throughout
 * for diagnostics, is not declared here and is therefore inherited from ToolsBase. Callers pass in
 * the Context, the settings objects and listeners, and the class keeps no per-call state apart
 * from the static flags below.
 */
public class Tools extends ToolsBase {

    /**
     * Version number of the countdown deep-link format; configureFromCountdownDeepLink rejects
     * links whose "v" parameter is greater than the literal 1, which matches this value.
     */
    public static final int COUNTDOWN_LINK_VERSION = 1;
    /**
     * When true, renderCountdown leaves the countdown's own text out of the rendered layout and
     * fills in only the numbers, units, arrow and target date.
     */
    public static boolean SCREENSHOT;
    /**
     * When true, appPromotion may offer the feature survey dialog as one of its steps; when false
     * that step is skipped.
     */
    public static boolean SURVEY;
    /**
     * Left at the default 0. renderCountdown fills the inflated layout only when its countdownNo
     * argument equals this value, and the show-data factories below always pass it.
     */
    public static int SELECT_COUNTDOWN_NO;
    public static int SELECT_COUNTDOWN_SINGLE = 1;
    public static int SELECT_COUNTDOWN_TRIPLE = 2;
    /**
     * Device makers compared case-insensitively against Build.BRAND and Build.MANUFACTURER; this
     * array and alarmKillerInfoSite are read in parallel by index, so both must keep the same
     * length and order.
     */
    static String[] alarmKillerManufacturer = {"HUAWEI", "samsung", "OnePlus", "HTC", "xiaomi", "Meizu", "Nokia", "LGE",
            "Sony", "Lenovo", "OPPO", "WIKO", "asus"};
    /**
     * FAQ ids paired by index with alarmKillerManufacturer; the matching entry is appended as the
     * query value of the help-page link in the warning dialog. checkForAlarmKillersAndWarn indexes
     * this array with the first array's bounds.
     */
    static String[] alarmKillerInfoSite = {"397", "412", "413", "424", "426", "428", "429", "430", "433", "558", "748",
            "812", "829"};



    /**
     * Scales a size designed for a 700-pixel short screen edge to the device's real short edge, so
     * layouts keep their proportion in both orientations. Example: short edge 1080 px, pSize 35
     * gives 1080*35/700 = 54 px. Multiplying before dividing keeps integer precision; the result
     * is truncated.
     */
    public static int screenFraction(int pSize, DisplayMetrics metrics)
    {
        // fraction should work relative on the small screen site
        int fraction = Math.min(metrics.widthPixels, metrics.heightPixels) * pSize / 700;
        return fraction;
    }

    /**
     * Both branches measure the short edge: width in portrait, height in landscape, each capped at
     * 3.5 inches' worth of pixels from the dpi, then divided by 1400. Example: portrait 1080 px
     * wide at 400 xdpi gives min(1080, 1400) / 1400 ≈ 0.77. A square screen takes the landscape
     * branch.
     */
    public static float scaleFraction(DisplayMetrics metrics)
    {
        // portrait mode with fraction 1, 1.0 : 1400
        // fraction should work relative on the small screen site
        float portrait = Math.min(metrics.widthPixels, metrics.xdpi * 3.5f);
        float landscape = Math.min(metrics.heightPixels, metrics.ydpi * 3.5f);

        float fraction;
        if (metrics.widthPixels < metrics.heightPixels)
            fraction = portrait / 1400;
        else
            fraction = landscape / 1400;
        return fraction;
    }


    /**
     * The size is set in raw pixels, so the value from screenFraction is not scaled again by the
     * platform's font or density settings.
     */
    public static void setTextSize(TextView pView, int pSize, DisplayMetrics metrics)
    {
        pView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenFraction(pSize, metrics));
    }


    /**
     * Both dimensions go through screenFraction; the view must already have layout params, since
     * they are read and changed in place before being set back.
     */
    public static void setImageSize(ImageView imageview, int width, int height, DisplayMetrics metrics)
    {
        ViewGroup.LayoutParams lp = imageview.getLayoutParams();
        lp.width = screenFraction(width, metrics);
        lp.height = screenFraction(height, metrics);
        imageview.setLayoutParams(lp);
    }



    /**
     * getIdentifier returns 0 when no resource has that name, and callers such as
     * configureFromCountdownDeepLink treat 0 as "not found".
     */
    public static int getRawResource(final Context context, String resourceName) {
        return context.getResources().getIdentifier(resourceName,
                "raw", context.getPackageName());
    }

    /**
     * Only delegates to getRawResource; mp3 files are looked up like any other raw resource.
     */
    public static int getRawMp3Resource(final Context context, String resourceName) {
        return getRawResource(context, resourceName);
    }

    public static int getDrawableResource(final Context context, String resourceName) {
        return context.getResources().getIdentifier(resourceName,
                "drawable", context.getPackageName());
    }

    public static int getViewResource(final Context context, String resourceName) {
        return context.getResources().getIdentifier(resourceName,
                "id", context.getPackageName());
    }

    public static int getLayoutResource(final Context context, String resourceName) {
        return context.getResources().getIdentifier(resourceName,
                "layout", context.getPackageName());
    }



    /**
     * Asks for the system-settings write permission only when brightness control is enabled and
     * BrightnessManager reports it as missing. The listener is called once: with true and a
     * prepared intent after the user taps OK, or at once with false and null. The intent is not
     * started here; the caller decides how to launch it.
     */
    public static void grantIntentIfUsesAnyDeviceBrightnessNotAllowed(final Context context, final AlarmManagement mAlarmManagement, AppSettings appSettings, final GrantIntentListener grantIntentListener) {
        if( appSettings.lightUseBrightness && !BrightnessManager.checkAllowed(context)) {
            // The dialog cannot be cancelled, so OK is its only way out and the listener is always
            // reached once it is shown.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            // set title
            alertDialogBuilder.setTitle(R.string.accessRequired);

            // set dialog message
            alertDialogBuilder
                    .setMessage(R.string.systemAccessDesc)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {

                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            // The package URI makes the settings screen open directly on this
                            // app's permission entry.
                            intent.setData(Uri.fromParts("package", context.getPackageName(), null));

                            grantIntentListener.intentIfNeeded(true, intent);
                        }
                    });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();
        }
        else
            grantIntentListener.intentIfNeeded(false, null);
    }



    /**
     * Linear scan over two parallel arrays; when several values match, the last index wins, and it
     * returns null when nothing matches. Elements are cast to String, so both arrays must hold
     * String objects.
     */
    public static String entryForValue(String value, CharSequence[] entries, CharSequence[] entryValues)
    {
        String entry = null;
        for (int i = 0; i < entryValues.length; i++) {
            if (((String) entryValues[i]).equals(value))
                entry = (String) entries[i];
        }
        return entry;
    }


    /**
     * The int is turned into its decimal text first, because list entry values are stored as
     * strings.
     */
    public static String entryAsNumberForValue(int value, ListPreference pref)
    {
        return entryForValue(String.valueOf(value), pref.getEntries(), pref.getEntryValues());
    }

    public static String entryForValue(String value, ListPreference pref)
    {
        return entryForValue(value, pref.getEntries(), pref.getEntryValues());
    }

    /**
     * Joins the labels of every selected value with ", " in the set's iteration order. An unknown
     * value yields null from entryForValue, which string concatenation turns into the text "null".
     */
    public static String entriesForMultiValues(Set<String> values, MultiSelectListPreference pref)
    {
        String entries = "";
        Iterator<String> iterator = values.iterator();
        while (iterator.hasNext()) {
            entries = addCommaList(entries, entryForValue(iterator.next(), pref.getEntries(), pref.getEntryValues()));
        }
        return entries;
    }

    /**
     * The pattern comes from the app settings, and the wake-up time is computed relative to the
     * current moment, so the result can change between calls.
     */
    public static String getTimeString(AlarmSettings alarm, AppSettings appSettings) {
        final SimpleDateFormat sdf = new SimpleDateFormat(appSettings.getNextTimeFormatString());
        return sdf.format(alarm.getWakeUpTime(System.currentTimeMillis()));
    }

    /**
     * Builds a signed minute offset. Example: -15 gives "-15 " plus the localized minute unit; 0
     * gives "+0 ...".
     */
    public static String getOffsetTimeString(Context context, long offset) {
        return (offset < 0 ? "-" : "+") + String.valueOf(Math.abs(offset)) + " " + context.getString(R.string.min);
    }


    /**
     * Adds a separator only when text already has content. Example: "" plus "Mon" gives "Mon",
     * then plus "Tue" gives "Mon, Tue".
     */
    public static String addCommaList(String text, String addedString) {
        if(!text.isEmpty())
            text += ", ";
        text += addedString;
        return text;
    }

    /**
     * Picks the most compact wording first: every day, then weekend, then workdays, and otherwise
     * lists single days in fixed Monday-to-Sunday order whatever the locale's first weekday.
     */
    public static String getWeekRepeatString(Context context, AlarmSettings alarm) {
        String repeatString = "";
        if(alarm.allRepeatWeek()) {
            repeatString = context.getString(R.string.all);
        }
        else if(alarm.repeatWeekend()) {
            repeatString = context.getString(R.string.Weekend);
        }
        else {
            if(alarm.repeatWorkdays()) {
                repeatString = context.getString(R.string.Workdays);
            }
            else {
                if(alarm.dayOfWeekActive(Calendar.MONDAY))
                    repeatString = addCommaList(repeatString, context.getString(R.string.Mondays));
                if(alarm.dayOfWeekActive(Calendar.TUESDAY))
                    repeatString = addCommaList(repeatString, context.getString(R.string.Tuesdays));
                if(alarm.dayOfWeekActive(Calendar.WEDNESDAY))
                    repeatString = addCommaList(repeatString, context.getString(R.string.Wednesdays));
                if(alarm.dayOfWeekActive(Calendar.THURSDAY))
                    repeatString = addCommaList(repeatString, context.getString(R.string.Thursdays));
                if(alarm.dayOfWeekActive(Calendar.FRIDAY))
                    repeatString = addCommaList(repeatString, context.getString(R.string.Fridays));
                if(alarm.dayOfWeekActive(Calendar.SATURDAY))
                    repeatString = addCommaList(repeatString, context.getString(R.string.Saturdays));
                if(alarm.dayOfWeekActive(Calendar.SUNDAY))
                    repeatString = addCommaList(repeatString, context.getString(R.string.Sundays));
            }
        }

        return repeatString;
    }


    /**
     * Lists active days 1 to 31 separated by "; " inside parentheses, e.g. days 1 and 15 give "(1;
     * 15)"; with no active day the result is "()".
     */
    public static String getMonthRepeatString(Context context, AlarmSettings alarm) {
        String repeatString = "";
        if(alarm.allRepeatMonth()) {
            repeatString = context.getString(R.string.all);
        }
        else {
            String repeatStr = "";
            for(int i = 1; i <= 31; i++) {
                if(alarm.dayOfMonthActive(i)) {
                    if(!repeatStr.isEmpty())
                        repeatStr += "; ";
                    repeatStr += String.valueOf(i);
                }
            }
            repeatString = "(" + repeatStr + ")";
        }
        return repeatString;
    }

    /**
     * The date is shown only while the repeat start date is still in the future; flags 0 use
     * DateUtils' default date format.
     */
    public static String addStartDateIfInFuture(String text, Context context, AlarmSettings alarm) {
        if(alarm.getRepeatStartDate() > System.currentTimeMillis()) {
            if(!text.isEmpty())
                text += " - ";
            text += DateUtils.formatDateTime(context, alarm.getRepeatStartDate(), 0);
        }
        return text;
    }

    /**
     * Layout is time, optional offset and name, each separated by four spaces. Example: "07:00
     * (-15 min)    Work". The offset part is left out when the start offset is 0.
     */
    public static String getAlarmTitleString(Context context, AlarmSettings alarm, AppSettings appSettings) {
        String offsetStr = "";
        int offset = alarm.getMinStartMinutes();
        if(offset != 0) {
            offsetStr = "    (" + Tools.getOffsetTimeString(context, offset) + ")";
        }
        String time = Tools.getTimeString(alarm, appSettings);

        String alarmText = "";
            alarmText += time + offsetStr + "    " + alarm.name;

        return alarmText;
    }

    /**
     * Builds the repeat summary from repeatFrequency; any value other than "daily", "weekly" or
     * "monthly" returns "". Each branch then appends the future start date when there is one.
     */
    public static String getRepeatString(Context context, AlarmSettings alarm) {
        String text = "";
        if(alarm.repeatFrequency.equals("daily")) {
            // Interval 1 gets the plain "daily" text; otherwise the every-x-days format is filled
            // with the interval, e.g. 3.
            if(alarm.repeatInterval == 1)
                text += context.getString(R.string.daily);
            else
                text += String.format(context.getString(R.string.every_x_days), alarm.repeatInterval);
            text = addStartDateIfInFuture(text, context, alarm);
        }
        else if(alarm.repeatFrequency.equals("weekly")) {

            // A weekly alarm every week on all seven days is really a daily alarm, so it is
            // summarized as such.
            if(alarm.repeatInterval == 1 && alarm.allRepeatWeek()) {
                text += context.getString(R.string.daily);
            }
            else {
                // Example: interval 2 on Mondays and Fridays gives "every 2 weeks - Mondays,
                // Fridays"; interval 2 on all days gives only the interval text.
                if (alarm.repeatInterval != 1)
                    text += String.format(context.getString(R.string.every_x_weeks), alarm.repeatInterval);

                if (!alarm.allRepeatWeek()) {
                    if (!text.isEmpty())
                        text += " - ";
                    text += Tools.getWeekRepeatString(context, alarm);
                }
            }
            text = addStartDateIfInFuture(text, context, alarm);
        }
        else if(alarm.repeatFrequency.equals("monthly")) {
            // A monthly alarm every month on all days also collapses to the "daily" text.
            if(alarm.repeatInterval == 1 && alarm.allRepeatMonth()) {
                text += context.getString(R.string.daily);
            }
            else {
                // Example: interval 2 with days 1 and 15 gives "monthly - every 2 months - (1;
                // 15)".
                text += context.getString(R.string.monthly);
                if (alarm.repeatInterval != 1)
                    text += " - " + String.format(context.getString(R.string.every_x_months), alarm.repeatInterval);

                if (!alarm.allRepeatMonth()) {
                    text += " - " + Tools.getMonthRepeatString(context, alarm);
                }
            }
            text = addStartDateIfInFuture(text, context, alarm);
        }
        return text;
    }

    /**
     * Uses the label from the application info, so it follows the current device language.
     */
    public static String getAppName(final Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * Forces the English locale for the app_name resource, independent of the device language.
     */
    public static String getEnglishAppName(final Context context) {
        return getLocaleStringResource(new Locale("en"), R.string.app_name, context);
    }

    /**
     * Returns the localized label when localizedName is true and the English one otherwise;
     * appSettings does not affect the result.
     */
    public static String getAppNameAndVariant(final Context context, boolean localizedName, AppSettings appSettings) {
        String name = Tools.getAppName(context);
        if(!localizedName)
            name = Tools.getEnglishAppName(context);

        return name;
    }

    /**
     * Reads versionName from this package's own PackageInfo.
     */
    public static String getAppVersionName(final Context context) {
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pInfo.versionName;
    }

    /**
     * Reads versionCode from this package's own PackageInfo; setInitialAppVersionAndDate compares
     * it to decide whether an update happened.
     */
    public static int getAppVersionCode(final Context context) {
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pInfo.versionCode;
    }

    /**
     * -1 means no initial version was ever stored; hasInitialVersion relies on that sentinel.
     */
    public static int getInitialVersion(final SharedPreferences appPreferences) {
        return appPreferences.getInt(Initial_Version, -1);
    }

    /**
     * Milliseconds timestamp of the first recorded start; 0 when none is stored.
     */
    public static long getInitialDate(final SharedPreferences appPreferences) {
        return appPreferences.getLong(InitialDate, 0);
    }


    /**
     * -1 until setInitialAppVersionAndDate records a version change from a real earlier version.
     */
    public static int getPreviousVersion(final SharedPreferences appPreferences) {
        return appPreferences.getInt(PreviousVersion, -1);
    }

    /**
     * Text in the "dd.MM.yyyy" form written on each detected update, or "" when none was stored.
     */
    public static String getUpdateDate(final SharedPreferences appPreferences) {
        return appPreferences.getString(updateDate, "");
    }


    /**
     * Needs both a recorded update and an install at least minDays old. Example: installed 10 days
     * ago with PreviousVersion 300 and minDays 7 gives true; a fresh install keeps PreviousVersion
     * at -1 and gives false.
     */
    public static boolean hasPreviousVersionAndInitialDateMinDays(final SharedPreferences appPreferences, int minDays) {
        final long currentDate = System.currentTimeMillis();
        long diff = currentDate - getInitialDate(appPreferences);
        return getPreviousVersion(appPreferences) >= 0 &&
                TimeUnit.MILLISECONDS.toDays(diff) >= minDays;
    }


    /**
     * Preference keys for the install and update bookkeeping; changing a key string makes existing
     * installs look like first runs.
     */
    static final String Initial_Version = "InitialVersion";
    static final String InitialDate = "InitialDate";
    static final String PreviousVersion = "PreviousVersion";
    static final String updateDate = "UpdateDate";
    static final String LastRunVersion = "LastRunVersion";


    public static boolean hasInitialVersion(final SharedPreferences appPreferences) {
        return getInitialVersion(appPreferences) >= 0;
    }

    /**
     * Run at startup before anything reads these keys. The first run stores the initial version
     * and date; any start with a code higher than LastRunVersion stores the old LastRunVersion as
     * PreviousVersion and today as update date. Example: fresh install of code 500 gives Initial
     * 500, Previous -1, LastRun 500; a later update to 510 gives Previous 500, LastRun 510.
     */
    public static void setInitialAppVersionAndDate(final Context context, final SharedPreferences appPreferences) {
        SharedPreferences.Editor appPreferencesEdit = appPreferences.edit();
        int appVersion = getAppVersionCode(context);
        // Read before any put; the editor's pending values are not visible to reads until commit,
        // so the second read of the same key below returns this same value.
        int lastOwnRunVersion = appPreferences.getInt(LastRunVersion, -1);
        if(!hasInitialVersion(appPreferences)) {
            appPreferencesEdit.putInt(Initial_Version, appVersion);
            appPreferencesEdit.putLong(InitialDate, System.currentTimeMillis());
        }
        // On a fresh install LastRunVersion is -1, so this branch also runs and stores -1 as
        // PreviousVersion, which keeps hasPreviousVersionAndInitialDateMinDays false.
        if(appVersion > appPreferences.getInt(LastRunVersion, -1)) {
            appPreferencesEdit.putInt(PreviousVersion, lastOwnRunVersion);
            final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
            appPreferencesEdit.putString(updateDate, sdf.format(new Date()));
        }

        appPreferencesEdit.putInt(LastRunVersion, Tools.getAppVersionCode(context));
        // commit writes synchronously, so later reads in the same start already see the new
        // values.
        appPreferencesEdit.commit();
    }

    /**
     * Maps 'a'..'z' to 10..35 and '0'..'9' to 0..9; anything else, including uppercase letters,
     * counts 0.
     */
    public static int getChecksumNominal(char c) {
        if(isLetter(c))
            return (c - 'a' + 10);
        else if(isNumber(c))
            return (c - '0');
        return 0;
    }

    /**
     * Lowercases first, then keeps only a-z and 0-9. Example: "AB-12" becomes "ab12".
     */
    static public String OnlyLowerLettersAndNumbers(String instance) {
        instance = instance.toLowerCase();
        char[] sou = instance.toCharArray();
        String dest = "";
        for (int i = 0; i < sou.length; i++) {
            if (isLetter(sou[i]) || isNumber(sou[i]))
                dest += sou[i];
        }
        return dest;
    }


    /**
     * Sums the character values of the first len ids after normalizing them, modulo 1000. Example:
     * ["ab", "1"] gives 10 + 11 + 1 = 22.
     */
    public static int getCheckSum(ArrayList<String> ids, int len) {
        int checksum = 0;
        for(int i = 0; i < len; i++) {
            String id = OnlyLowerLettersAndNumbers(ids.get(i));
            for(int j = 0; j < id.length(); j++) {
                checksum += getChecksumNominal(id.charAt(j));
            }
        }
        return checksum % 1000;
    }


    /**
     * Notification channel prefix and ids; the notify helpers below use the literals 1, 2 and 3
     * that match these ids. PERMISSION_WRITE_EXTERNAL_STORAGE is a request code, a separate
     * numbering from notification ids.
     */
    static final String NOTIFICATION_CHANNEL_ID = "com.gallatra.gentlewakeup";
    static final int NOTIFICATION_ID_ALARM = 1;
    static final int NOTIFICATION_ID_MISSED = 2;
    static final int NOTIFICATION_ID_OVERLAY_PERMISSION = 3;
    static final int PERMISSION_WRITE_EXTERNAL_STORAGE = 3;


    /**
     * Changes the caller's list in place: each id is normalized and a checksum element "a" plus
     * the checksum digits is appended. Each element is then written as its decimal length followed
     * by its text, and every character is shifted back by 4 (letters mod 26, digits mod 10).
     * Example: ["ab"] gets checksum 21, buffer "2ab3a21", encoded "8wx9w87".
     */
    public static String encodeUnlockCode(ArrayList<String> ids) {
        for(int i = 0; i < ids.size(); i++) {
            ids.set(i, Tools.OnlyLowerLettersAndNumbers(ids.get(i)));
        }

        String checksum = "a" + String.valueOf(Tools.getCheckSum(ids, ids.size()));
        ids.add(checksum);

        // each id is written as its length followed by the id itself
        String buffer = "";
        for(int j = 0; j < ids.size(); j++) {
            String id = ids.get(j);
            buffer += String.valueOf(id.length());
            buffer += id;
        }

        String dest = "";
        char[] sou = buffer.toCharArray();
        final int shift = 4;
        for (int j = 0; j < sou.length; j++) {
            if(isLetter(sou[j]))
                dest += (char) ((sou[j] - 'a' + 26 - shift) % 26 + 'a');
            else if(isNumber(sou[j]))
                dest += (char) ((sou[j] - '0' + 10 - shift) % 10 + '0');
        }


        return new String(dest);
    }

    /**
     * Reverses encodeUnlockCode: shifts each character forward by 4, splits the length-prefixed
     * pieces, and checks the last piece as checksum of the others. Example: "8wx9w87" becomes
     * "2ab3a21", then ["ab", "a21"]; the checksum of ["ab"] is 21 and matches. It returns an empty
     * list when fewer than two pieces are found or the checksum differs. Exceptions are swallowed.
     */
    public static ArrayList<String> decodeUnlockCode(String encoded) {
        ArrayList<String> ids = new ArrayList<String>();
        try {
            // Input is lowercased first, so codes can be typed in any case; characters outside a-z
            // and 0-9 are dropped before parsing.
            char[] sou = encoded.toLowerCase().toCharArray();
            String dest = "";
            final int shift = 4;
            for (int j = 0; j < sou.length; j++) {
                if (isLetter(sou[j]))
                    dest += (char) ((sou[j] - 'a' + shift) % 26 + 'a');
                else if (isNumber(sou[j]))
                    dest += (char) ((sou[j] - '0' + shift) % 10 + '0');
            }

            char[] buffer = dest.toCharArray();
            int start = 0;
            int i = 0;
            // start marks where the next length prefix begins and i scans forward from it; each
            // pass consumes one length prefix and its piece.
            while (i < buffer.length) {
                // read the length prefix of the next id
                while (i < buffer.length && isNumber(buffer[i]))
                    i++;

                // No digits at the current position means no further length prefix can be read, so
                // parsing stops.
                if (i <= start)
                    break;
                int len = Integer.valueOf(new String(buffer, start, i - start));

                start = i + len;
                // Stops when the declared length would run past the end of the buffer, so a
                // truncated code only yields the pieces before it.
                if (start - 1 >= buffer.length)
                    break;
                ids.add(new String(buffer, i, len));

                i = start;
            }


            if(ids.size() <= 1) {
                ids.clear();
                return ids;
            }

            // The checksum covers every piece except the last, which holds the stored checksum.
            int checksum = Tools.getCheckSum(ids, ids.size() - 1);
            String checksum_str = ids.get(ids.size() - 1);
            // Drops the leading "a" that encodeUnlockCode put before the checksum digits.
            if(checksum_str.length() > 1)
                checksum_str = checksum_str.substring(1);
            if(Integer.valueOf(checksum_str) != checksum)
                ids.clear();
        }
        catch(Exception e) {
        }
        return ids;
    }


    /**
     * Key for the "never ask again" flag of the rating prompt; canAsk reads it, so giving it a new
     * string makes the prompt reappear for users who already answered.
     */
    static String neverRateRefresh = "neverRate2";

    /**
     * One-button information dialog; OK only closes it.
     */
    public static void showMessage(String message, Context context) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        // set dialog message
        alertDialogBuilder
                .setMessage(message)
                .setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }


    // return true, if locked
    public static boolean lockPreferenceWithImage(final Preference preference, PreferenceFragment pf, final Context context, BaseSettingsActivity baseSettingsActivity, BaseSettingsData baseSettingsData, int lockTextId, String imageId, Preference.OnPreferenceChangeListener onPreferenceChangeListener, Preference.OnPreferenceClickListener onPreferenceClickListener) {
        // Delegates to lockPreference with the product stored in baseSettingsData, then shows the
        // drawable named imageId as the icon when the row is locked.
        boolean locked = lockPreference(preference, pf, context, baseSettingsActivity, baseSettingsData, baseSettingsData.mInAppInfo, lockTextId, onPreferenceChangeListener, onPreferenceClickListener);
        if(locked)
            preference.setIcon(Tools.getDrawableResource(context, imageId));
        return locked;
    }

    public static boolean lockPreferenceWithImageFromKeyname(final Preference preference, PreferenceFragment pf, final Context context, BaseSettingsActivity baseSettingsActivity, BaseSettingsData baseSettingsData, int lockTextId, Preference.OnPreferenceChangeListener onPreferenceChangeListener, Preference.OnPreferenceClickListener onPreferenceClickListener) {
        // The lock image name is the preference key plus "_l", e.g. key "weather" looks up
        // drawable "weather_l".
        return Tools.lockPreferenceWithImage(preference, pf, context, baseSettingsActivity, baseSettingsData, lockTextId, preference.getKey() + "_l", onPreferenceChangeListener, onPreferenceClickListener);
    }

    public static boolean lockPreference(final Preference preference, PreferenceFragment pf, final Context context, BaseSettingsActivity baseSettingsActivity, BaseSettingsData baseSettingsData, int lockTextId, Preference.OnPreferenceChangeListener onPreferenceChangeListener, Preference.OnPreferenceClickListener onPreferenceClickListener) {
        // lockTextId is passed on as the request code for opening the premium screen.
        return lockPreference(preference, pf, context, baseSettingsActivity, baseSettingsData, baseSettingsData.mInAppInfo, lockTextId, onPreferenceChangeListener, onPreferenceClickListener);
    }

    public static boolean lockPreference(final Preference pref, PreferenceFragment prefFrag, final Context context, final BaseSettingsActivity activity,
                                         final BaseSettingsData baseSettingsData, final InAppInfo inAppInfo, final int requestCode,
                                         Preference.OnPreferenceChangeListener onPreferenceChangeListener, Preference.OnPreferenceClickListener onPreferenceClickListener) {
        // Locking depends on whether the given product is unlocked in the stored settings. Returns
        // true when locked; in that case the caller's change listener is not attached at all, so a
        // locked row cannot commit a value through it.
        if (!baseSettingsData.mAppSettings.isUnlocked(inAppInfo.productId, getSettings(context))) {
            // A row without icon gets the lock drawable; a row that already has one keeps it and
            // gets the premium note appended to its title.
            if (pref.getIcon() == null) {
                pref.setIcon(com.gallatra.gentlewakeup.R.drawable.lock);
            } else {
                pref.setTitle(pref.getTitle() + context.getString(R.string.premiumNote));
            }

            pref.setOnPreferenceClickListener(new Tools.OnPreferenceClickListenerInApp(inAppInfo) {
                @Override
                public boolean onPreferenceClick(Preference _preference) {
                    // In the framework's click handling the preference has already handled the
                    // click before this listener runs, so opened dialogs are dismissed and a
                    // switch is flipped back to undo that handling.
                    firebaseLogLockedPreference(context, _preference);
                    if (_preference instanceof ListPreference) {
                        ((ListPreference) _preference).getDialog().dismiss();
                    }
                    if (_preference instanceof MultiSelectListPreference) {
                        ((MultiSelectListPreference) _preference).getDialog().dismiss();
                    }
                    if (_preference instanceof EditTextPreference) {
                        ((EditTextPreference) _preference).getDialog().dismiss();
                    }
                    if (_preference instanceof SliderPreference) {
                        ((SliderPreference) _preference).getDialog().dismiss();
                    }
                    if (_preference instanceof SwitchPreference) {
                        ((SwitchPreference) _preference).setChecked(!((SwitchPreference) _preference).isChecked());
                    }

                    // Stored before opening the premium screen so that screen knows which product
                    // to offer.
                    baseSettingsData.mInAppInfo = inAppInfo;
                    // isSeperateApp returns false in this class, so the premium screen is opened
                    // and the download dialog branch is not reached.
                    if (!isSeperateApp())
                        ((BaseSettingsActivity) activity).mPrefFragment.openSubSettings(requestCode, PremiumPreferenceActivity.class);
                    else {
                        showDownloadFullAppDialog(context, getMsgTestPremiumDownloadFullApp(context));
                    }
                    // Returning true marks the click as consumed.
                    return true;
                }
            });
            return true;
        }
        // Not locked:
        if (onPreferenceChangeListener != null) {
            pref.setOnPreferenceChangeListener(onPreferenceChangeListener);
        }
        if (onPreferenceClickListener != null) {
            pref.setOnPreferenceClickListener(onPreferenceClickListener);
        }
        return false;

    }

    /**
     * Joins two resource strings with ".\n", making the second a new sentence on its own line.
     */
    public static String getMsgTestPremiumDownloadFullApp(Context context) {
        return context.getString(R.string.test_premium_free) + ".\n" + context.getString(R.string.download_full_app_desc);
    }



    /**
     * Logs a "my_lock" analytics event with the days since installation and the key of the locked
     * row.
     */
    public static void firebaseLogLockedPreference(Context context, Preference preference) {
        Bundle bundle = getBundleDaysSinceInstallation(context);
        bundle.putString("preference_key", preference.getKey());
        FirebaseAnalytics.getInstance(context).logEvent("my_lock", bundle);
    }

    /**
     * Adds the product id to the install-days bundle and logs it under the given event name on the
     * passed analytics instance.
     */
    public static void logInstallDaysAndProductId(Context context, String event, String productId, FirebaseAnalytics firebaseAnalytics) {
        Bundle bundle = getBundleDaysSinceInstallation(context);
        bundle.putString("id", productId);
        firebaseAnalytics.logEvent(event, bundle);
    }

    /**
     * Logs a "my_article" event with the article's short name and the install age.
     */
    public static void logReadArticle(Context context, String shortName) {
        Bundle bundle = getBundleDaysSinceInstallation(context);
        bundle.putString("article", shortName);
        FirebaseAnalytics.getInstance(context).logEvent("my_article", bundle);
    }

    /**
     * Tries the primary URI, usually a store-app link, then the secondary web URL; the stored UTM
     * parameters are appended to both. Only when both fail are both exceptions logged and a
     * message shown naming the primary URL.
     */
    public static void launchFunnelApp(Context context, String urlPrimary, String urlSecondary) {
        String utm_params = ReferrerReceiver.generateUTM_ParamsFromStoredValues(context);

        try {
            context.startActivity(
                    new Intent(Intent.ACTION_VIEW,
                            Uri.parse(urlPrimary + utm_params)));
        } catch (Exception ex) {
            try {
                context.startActivity(
                        new Intent(Intent.ACTION_VIEW,
                                Uri.parse(urlSecondary + utm_params)));
            } catch (Exception ex2) {
                debugLogger.addException(ex);
                debugLogger.addException(ex2);
                showMessage(String.format(context.getString(R.string.could_not_load_website), urlPrimary + utm_params), context);
            }
        }
    }


    /**
     * Opens the store page of the pro package, with the web page as fallback when no store app can
     * handle it.
     */
    public static void launchProPageFromFreeVersion(Context context) {
        launchFunnelApp(context, "market://details?id=com.gallatra.gentlewakeuppro",
                "https://play.google.com/store/apps/details?id=com.gallatra.gentlewakeuppro");
    }

    /**
     * Opens the store page of the free package, with the web page as fallback.
     */
    public static void launchFreeVersion(Context context) {
        launchFunnelApp(context, "market://details?id=com.gallatra.gentlewakeup",
                "https://play.google.com/store/apps/details?id=com.gallatra.gentlewakeup");
    }


    /**
     * Shown after a code unlocks everything; it cannot be cancelled, and OK goes straight on to
     * the rating prompt.
     */
    public static void promoUnlockMessage(final Context context, AppSettings mAppSettings) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(com.gallatra.gentlewakeup.R.string.congrats_unlock) + "\n\n" +
                context.getString(R.string.close_settings_once) + "\n\n" +
                context.getString(com.gallatra.gentlewakeup.R.string.happyReview));
        builder.setCancelable(false);
        builder.setPositiveButton(com.gallatra.gentlewakeup.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                askForRatePromotionDirectly(context, context.getString(R.string.five_star_rating_desc));
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Uses minDays -1 with the shared "firstStart" clock, so the prompt appears whenever some time
     * has passed since the last promotion or it is after 12 o'clock, unless the neverRateRefresh
     * flag is already set.
     */
    public static void askForRatePromotionDirectly(final Context context, String msg) {
        checkAndAskPromotion(context, getSettings(context), -1, com.gallatra.gentlewakeup.R.drawable.rate,
                context.getString(R.string.five_star_rating), msg,
                context.getString(com.gallatra.gentlewakeup.R.string.five_star_rating),
                "firstStart", neverRateRefresh, new ListenerSelection() {
                    @Override
                    public void onSelection(int value) {
                        if (value == DialogInterface.BUTTON_POSITIVE) {
                            rateApp(context);
                        }
                    }
                });
    }

    /**
     * End date is now plus days in milliseconds, computed in long. Example: 31 days is
     * 2,678,400,000 ms, which would overflow an int.
     */
    public static void unlockForDaysStore(String productID, int days, final Context context, AppSettings mAppSettings) {
        SharedPreferences.Editor editor = getSettings(context).edit();
        mAppSettings.setEndDate(productID, editor, System.currentTimeMillis() + (long) 86400 * (long) 1000 * (long) days);
        editor.commit();
    }

    /**
     * Stores the unlock first, so it holds even if the dialog is dismissed without pressing OK;
     * happyReview then controls whether OK leads to the rating prompt.
     */
    public static void unlockForDays(final String productID,
                                     final int days,
                                     final Context context,
                                     final AppSettings mAppSettings,
                                     final boolean happyReview) {
        unlockForDaysStore(productID, days, context, mAppSettings);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(String.format(context.getString(R.string.now_unlocked_three_days), days) + "\n" +
                context.getString(R.string.close_settings_once));
        builder.setPositiveButton(com.gallatra.gentlewakeup.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (happyReview) askForRatePromotionDirectly(context, context.getString(R.string.likeus));
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Asks for a code and compares it, trimmed and case-insensitively, against three fixed codes:
     * a 7-day unlock of the given product, a permanent global unlock flag, and a 31-day unlock of
     * the no-ads product. Any other input does nothing. The listener fires only after a successful
     * unlock.
     */
    public static void enterUnlockCode(final String productID, final Context context, final AppSettings mAppSettings, final OnUnlockedListener unlockedListener) {
        final EditText txt = new EditText(context);

        new AlertDialog.Builder(context)
                .setMessage(R.string.enterUnlock)
                .setView(txt)
                .setCancelable(false)
                .setPositiveButton(com.gallatra.gentlewakeup.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String code = txt.getText().toString();
                        // The 7-day unlock needs a product context; opened without one, it only
                        // explains where to enter the code.
                        if (code.trim().compareToIgnoreCase("wakeup2604") == 0) {
                            if (!isSeperateApp()) {
                                if (!productID.isEmpty()) {
                                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
                                    logInstallDaysAndProductId(context, "my_unlock7", productIDForFirebaseEvent(productID), firebaseAnalytics);

                                    unlockForDays(productID, 7, context, mAppSettings, false);
                                    if (unlockedListener != null) unlockedListener.onUnlocked();
                                } else {
                                    showMessage("Please enter this code in the menu of a premium function you want to unlock.", context);
                                }
                            } else {
                                // Reached only when isSeperateApp returns true, which it does not
                                // in this class.
                                unlockAdsPromoMessage(context, mAppSettings, unlockedListener);
                            }
                        } else if (code.trim().compareToIgnoreCase("adda2604") == 0) {
                            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
                            firebaseAnalytics.logEvent("my_unlock_adda", getBundleDaysSinceInstallation(context));
                            SharedPreferences.Editor editor = getSettings(context).edit();
                            // Sets the plain "unlocked" boolean rather than a per-product end
                            // date.
                            editor.putBoolean("unlocked", true);
                            editor.commit();

                            promoUnlockMessage(context, mAppSettings);
                            if (unlockedListener != null) unlockedListener.onUnlocked();
                        } else if (code.trim().compareToIgnoreCase("unlock2604") == 0) {
                            if (!isSeperateApp()) {
                                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
                                logInstallDaysAndProductId(context, "my_unlock31", productIDForFirebaseEvent(mAppSettings.PRODUCT_NOADS.productId), firebaseAnalytics);

                                unlockForDays(mAppSettings.PRODUCT_NOADS.productId, 31, context, mAppSettings, true);

                                if (unlockedListener != null) unlockedListener.onUnlocked();
                            } else {
                                unlockAdsPromoMessage(context, mAppSettings, unlockedListener);
                            }
                        }
                    }
                })
                .setNegativeButton(com.gallatra.gentlewakeup.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * Marks the no-ads product unlocked with no end date, unlike the day-limited unlocks above.
     */
    public static void unlockAds(Context context, AppSettings mAppSettings) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.logEvent("my_remove_ads_free", getBundleDaysSinceInstallation(context));

        SharedPreferences.Editor editor = getSettings(context).edit();
        mAppSettings.setUnlocked(mAppSettings.PRODUCT_NOADS.productId, editor, true);
        editor.commit();
    }

    /**
     * Unlocks ads, shows the promo message and then notifies the listener, in that order.
     */
    private static void unlockAdsPromoMessage(final Context context, AppSettings mAppSettings, OnUnlockedListener unlockedListener) {
        unlockAds(context, mAppSettings);
        promoUnlockMessage(context, mAppSettings);
        if (unlockedListener != null) unlockedListener.onUnlocked();
    }


    /**
     * Falls back to the web page only when no activity can handle the store URI.
     */
    public static void rateApp(Context context) {

        try {
            context.startActivity(
                    new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.gallatra.gentlewakeup")));
        } catch (ActivityNotFoundException a) {
            openURL(context, "https://play.google.com/store/apps/details?id=com.gallatra.gentlewakeup");
        }
    }

    /**
     * The isPro flag is used as localizedName, so true gives the localized label and false the
     * English one, followed by the version name.
     */
    public static String getAppNameAndVersion(Context context, Boolean isPro, AppSettings mAppSettings) {
        return getAppNameAndVariant(context, isPro, mAppSettings) + " " + context.getString(R.string.v) + getAppVersionName(context);
    }

    /**
     * Stored in seconds since the epoch as an int; 0 means unset, and the first call stores the
     * current time.
     */
    public static int initFirstStart(SharedPreferences settings, String firstStart) {
        int firstStartDate = settings.getInt(firstStart, 0);
        if (firstStartDate == 0) {
            SharedPreferences.Editor editor = settings.edit();
            firstStartDate = (int) (System.currentTimeMillis() / 1000L);
            Log.d("PROMOTION", "Setting " + firstStart + " to now: " + firstStartDate);
            editor.putInt(firstStart, firstStartDate);
            editor.commit();
        }
        return firstStartDate;
    }

    /**
     * Decides whether a promotion may be shown: never once its neverRate flag is set, otherwise
     * when the days since firstStart exceed minDays by more than 1, or by more than 0 after 12
     * o'clock. Example: minDays 0.8 and firstStart 1.5 days ago gives 0.7, so only from 13:00; 2
     * days ago gives 1.2, so at any hour.
     */
    public static boolean canAsk(SharedPreferences settings, double minDaysAfter12oClock, String firstStart, String neverRate) {
        int now = (int) (System.currentTimeMillis() / 1000L);
        SharedPreferences.Editor editor = settings.edit();
        int hours = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);


        // Initializes the shared firstStart clock if missing, so the very first check counts from
        // now.
        int firstStartDate = initFirstStart(settings, firstStart);

        Log.d("PROMOTION", "now: " + now + " firstStart: " + firstStartDate);
        double numDays = (now - firstStartDate) / (3600 * 24d);
        Log.d("PROMOTION", " numDays: " + numDays + " minDaysAfter12oClock: " + minDaysAfter12oClock);
        boolean ask = false;
        boolean neverRateMe = settings.getBoolean(neverRate, false);
        editor.commit();
        if (!neverRateMe) {
            // Negative minDays make the prompt eligible early: with -2, even numDays 0 gives 2 >
            // 1.
            double numDaysAfter12oClock = (numDays - minDaysAfter12oClock);
            if ((numDaysAfter12oClock > 1 || (numDaysAfter12oClock > 0 && hours > 12))
            ) {
                ask = true;
            }
        }
        return ask;
    }

    /**
     * Shows a non-cancelable three-button promotion. The firstStart reset to now is only staged in
     * the shared editor and is committed by whichever button is pressed, restarting the delay for
     * every promotion on that key. Yes and No both set neverRate so this prompt never returns;
     * Later keeps it eligible.
     */
    public static void askPromotion(final Context context,
                                    final SharedPreferences settings,
                                    double minDaysAfter12oClock,
                                    int dialogIcon,
                                    String title,
                                    String message,
                                    String buttonText,
                                    String firstStart,
                                    final String neverRate,
                                    final ListenerSelection listenerSelection
    ) {
        final SharedPreferences.Editor editor = settings.edit();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        editor.putInt(firstStart, (int) (System.currentTimeMillis() / 1000L));
        builder.setTitle(title);
        builder.setMessage(message);
        if (dialogIcon != 0) builder.setIcon(dialogIcon);
        builder.setCancelable(false);

        debugLogger.addLog("", "AskPromotion: " + message);

        builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                firebaseLogDialogAnswer(context, neverRate, DialogInterface.BUTTON_POSITIVE);
                editor.putBoolean(neverRate, true);
                editor.commit();
                if (listenerSelection != null) listenerSelection.onSelection(DialogInterface.BUTTON_POSITIVE);
            }
        });
        builder.setNegativeButton(com.gallatra.gentlewakeup.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                firebaseLogDialogAnswer(context, neverRate, DialogInterface.BUTTON_NEGATIVE);
                editor.putBoolean(neverRate, true);
                editor.commit();
                if (listenerSelection != null) listenerSelection.onSelection(DialogInterface.BUTTON_NEGATIVE);
            }
        });
        builder.setNeutralButton(R.string.later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                firebaseLogDialogAnswer(context, neverRate, DialogInterface.BUTTON_NEUTRAL);
                editor.commit();
                if (listenerSelection != null) listenerSelection.onSelection(DialogInterface.BUTTON_NEUTRAL);

            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Returns whether the dialog was shown; the listener is called later, only when a button is
     * pressed.
     */
    public static boolean checkAndAskPromotion(Context context,
                                               SharedPreferences settings,
                                               double minDaysAfter12oClock,
                                               int dialogIcon,
                                               String title,
                                               String message,
                                               String positiveButtonText,
                                               String firstStart,
                                               String neverRate,
                                               ListenerSelection listenerSelection) {
        boolean ask = false;
        if (canAsk(settings, minDaysAfter12oClock, firstStart, neverRate)) {
            ask = true;
            askPromotion(context, settings, minDaysAfter12oClock, dialogIcon, title, message, positiveButtonText, firstStart, neverRate, listenerSelection);
        }
        return ask;
    }

    /**
     * Same flow as the rating step in appPromotion, with a fixed five-star message and a listener
     * that opens the store page on Yes.
     */
    public static boolean checkAndAskRatePromotion(final Context context, final SharedPreferences settings, double minDaysAfter12oClock, String firstStart, String neverRate, AppSettings mAppSettings) {
        SharedPreferences.Editor editor = settings.edit();
        boolean ask = false;
        if (canAsk(settings, minDaysAfter12oClock, firstStart, neverRate)) {
            ask = true;
            String msg = context.getString(R.string.five_star_rating_desc) + "\n\n" +
                    context.getString(R.string.trouble_desc) + "\n" + context.getString(R.string.feedback_desc);

            askPromotion(context, settings, minDaysAfter12oClock, R.drawable.rate,
                    context.getString(R.string.five_star_rating), msg,
                    context.getString(R.string.five_star_rating),
                    firstStart, neverRate,
                    new ListenerSelection() {
                        @Override
                        public void onSelection(int value) {
                            if (value == DialogInterface.BUTTON_POSITIVE) {
                                rateApp(context);
                            }
                        }
                    });
        }
        return ask;
    }

    /**
     * Offers a discount for a product still locked whose discount date for this promotion index is
     * 0, i.e. not offered before. Any answer stores the current time as discount date both for
     * product plus index and for the plain product, so this offer is not repeated.
     */
    public static boolean checkAndAskPurchasePromotion(final int i, final InAppInfo productID,
                                                       final Context context, final Activity activity, final SharedPreferences settings,
                                                       double minDaysAfter12oClock, String neverRatePrefix,
                                                       final ListenerDecision onPromotionShown, final AppSettings mAppSettings) {

        boolean ask = false;

        if (!mAppSettings.isUnlocked(productID.productId, settings)) {
            if (mAppSettings.getDiscountDate(productID.productId + String.valueOf(i), settings) == 0) {
                // The never-ask key is the prefix plus the index, so each promotion round of a
                // product has its own flag.
                if (checkAndAskPromotion(context, settings, minDaysAfter12oClock,
                        R.drawable.discount,
                        context.getString(R.string.discount_offer),
                        String.format(context.getString(R.string.feature_discount_today), productID.title),
                        context.getString(R.string.view_offer),
                        "firstStart", neverRatePrefix + String.valueOf(i),
                        new ListenerSelection() {
                            @Override
                            public void onSelection(int value) {
                                SharedPreferences.Editor editor = settings.edit();
                                mAppSettings.setDiscountDate(productID.productId + String.valueOf(i), editor, System.currentTimeMillis());
                                mAppSettings.setDiscountDate(productID.productId, editor, System.currentTimeMillis());
                                editor.commit();

                                firebaseLogDialogAnswer(context, "discount_" + productIDForFirebaseEvent(productID.productId), value);

                                if (value == DialogInterface.BUTTON_POSITIVE) {
                                    BaseSettingsData mBaseSettingsData = new BaseSettingsData();
                                    mBaseSettingsData.mAppSettings = mAppSettings;
                                    mBaseSettingsData.mInAppInfo = productID;
                                    // Request code 901 is the one used elsewhere in this class to
                                    // open the premium screen.
                                    BaseSettingsFragment.openSubSettings(activity, mBaseSettingsData, 901, PremiumPreferenceActivity.class);
                                }
                                if (value == DialogInterface.BUTTON_NEUTRAL) {
                                    showMessage(context.getString(R.string.later_offer), context);
                                }

                                if (onPromotionShown != null) onPromotionShown.onDecided(true);
                            }
                        }
                )) {
                    ask = true;
                }
            }
        }
        return ask;
    }


    /**
     * Uses the standalone player when the YouTube service reports SUCCESS, otherwise falls back to
     * opening the video's web URL. The context is cast to Activity, so this path needs an Activity
     * context.
     */
    private static void showVideo(Context context, String videoID, boolean fullscreen) {
        if (YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(context).equals(YouTubeInitializationResult.SUCCESS)) {

            //checks if YouTube App is installed or not
            String YouTubeDeveloperKey = "YOUR_YOUTUBE_API_KEY";
            Intent intent = YouTubeStandalonePlayer.createVideoIntent((Activity) context, YouTubeDeveloperKey, videoID, 0, true, fullscreen);
            context.startActivity(intent);

        } else {
            openURL(context, "https://youtu.be/" + videoID + "?rel=0&autoplay=1");
        }
    }

    /**
     * Delegates with fullscreen on.
     */
    public static void showOwnVideo(Context context, String code) {
        showVideo(context, code, true);
    }

    /**
     * Also always fullscreen, so it currently behaves exactly like showOwnVideo.
     */
    public static void showExternalVideo(Context context, String code) {
        showVideo(context, code, true);
    }


    /**
     * Plays the fixed demo video id through showOwnVideo.
     */
    public static void demoVideo(Context context) {
        showOwnVideo(context, "jf-K3NGYMJg");
    }

    /**
     * Uses its own clock and flag keys, independent of the shared "firstStart" key, and minDays
     * -2, so it is eligible on the first call. listenerEvent runs exactly once: after the answer
     * when the dialog is shown, or at once when it is not.
     */
    public static void checkVideo(final Context context, final SharedPreferences settings,
                                  final ListenerEvent listenerEvent) {

        if (!Tools.checkAndAskPromotion(context, settings, -2, R.drawable.video,
                context.getString(R.string.video_demonstration),
                context.getString(R.string.ask_video_demonstration),
                context.getString(R.string.yes),
                "DfirstStart", "DneverRate", new ListenerSelection() {
                    @Override
                    public void onSelection(int value) {
                        firebaseLogDialogAnswer(context, "video", value);

                        if (value == DialogInterface.BUTTON_POSITIVE) {
                            demoVideo(context);
                        }
                        listenerEvent.onEvent();
                    }
                })) {
            listenerEvent.onEvent();
        }
    }

    /**
     * Opens the survey form in the browser through openURL.
     */
    public static void openSurvey(Context context) {
        openURL(context, "https://docs.google.com/forms/d/e/1FAIpQLSdlBkJKwQvE1UnMYwDpY7FN14kjY-cGD3d_fWhQiIpp_dnfjQ/viewform?usp=sf_link");
    }

    /**
     * Opens the shared translation sheet through openURL.
     */
    public static void openTranslationSupport(Context context) {
        openURL(context,
                "https://docs.google.com/spreadsheets/d/1QV0Jomdlkysjjsixoc7Kt5eenZPAbP_Uvw1Cl4N4TEM/edit?usp=sharing");
    }

    /**
     * Months are 1-based, and the end day is inclusive because one day is added to its midnight.
     * Example: 1 March to 3 March covers times from the start of 1 March until the start of 4
     * March.
     */
    static public boolean dayInRange(long time, int startDay, int startMonth, int startYear,
                                     int endDay, int endMonth, int endYear)
    {
        Calendar cal = Calendar.getInstance();
        cal.set(startYear, startMonth-1, startDay, 0, 0, 0);
        long starttime = cal.getTimeInMillis();

        cal.set(endYear, endMonth-1, endDay, 0, 0, 0);
        long endtime = cal.getTimeInMillis()+ TimeUnit.DAYS.toMillis(1);

        if (time>=starttime && time < endtime) return true;
        return false;
    }

    /**
     * Whatever the stored flag says, the result is false, so the caller's check never starts that
     * promotion.
     */
    public static boolean checkProVersionGoneFreeToday(Context context, SharedPreferences settings)
    {
        // Only clears the first-check flag; the promotion itself is no longer active
        settings.getBoolean("ProVersionGoneFreeFirstCheck", true);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("ProVersionGoneFreeFirstCheck", false);
        editor.commit();
        return false;
    }




    /**
     * Active from the given day to six days after it in the given month, only for installs more
     * than 7 days old. The never key adds the year, e.g. "birthdayNeverRate2024", so it can appear
     * once per year. Returns whether the dialog was shown.
     */
    public static boolean checkBirthdayRate(int month, int day,
                                         String headline, String message, String firstBirhtday, final Context context,
                                         SharedPreferences settings, final ListenerDecision onPromotionShown)
    {
        Calendar cal = Calendar.getInstance();
        if (cal.get(Calendar.MONTH)+1==month &&
                cal.get(Calendar.DAY_OF_MONTH)>=day &&
                cal.get(Calendar.DAY_OF_MONTH)<=(day+6))
        {
            long elapsed = System.currentTimeMillis()-Tools.getInitialDate(settings);
            long elapsedDays = TimeUnit.MILLISECONDS.toDays(elapsed);

            if (elapsedDays>7)
            {
                message += " "+context.getString(R.string.congratulate);

                return checkAndAskPromotion(context, settings, -1, R.drawable.birthday, headline, message, context.getString(R.string.rate), "firstStart", firstBirhtday+cal.get(Calendar.YEAR), new ListenerSelection() {
                    @Override
                    public void onSelection(int button) {
                        if (button==DialogInterface.BUTTON_POSITIVE) rateApp(context);
                        if (onPromotionShown!=null) onPromotionShown.onDecided(true);
                    }
                });
            }
        }

        return false;
    }

    /**
     * Shows at most one promotion per call, trying each step in a fixed priority only while
     * nothing has been shown yet. Each dialog's listener reports true once answered; when no step
     * shows anything, onDecided(false) is called here directly. All steps except the video use the
     * shared "firstStart" clock, so a shown dialog delays the next by at least its threshold.
     */
    public static void appPromotion(final Context context, final Activity activity, final SharedPreferences settings, final AppSettings mAppSettings, final ListenerDecision onPromotionShown)
    {
        boolean shown = checkBirthdayRate(11, 6, context.getString(R.string.dev_birthday), context.getString(R.string.birthday_dev_today), "birthdayNeverRate", context, settings, onPromotionShown);

        if (!shown)
        {
            Calendar cal = Calendar.getInstance();

            // The second text is formatted with the app's age in years, the current year minus
            // 2016.
            shown = checkBirthdayRate(2, 22, context.getString(R.string.apps_birthday), String.format(context.getString(R.string.apps_birthday_today), cal.get(Calendar.YEAR)-2016), "appBirthdayNeverRate", context, settings, onPromotionShown);
        }

        if (!shown)
        {

            // The rating request needs a recorded update and an install at least 7 days old.
            if (hasPreviousVersionAndInitialDateMinDays(settings, 7))
            {
                shown = checkAndAskPromotion(context, settings, 0.8, R.drawable.rate, context.getString(R.string.five_star_rating),
                        context.getString(R.string.five_star_rating_desc) + "\n\n" + context.getString(R.string.trouble_desc) + "\n" + context.getString(R.string.feedback_desc),
                        context.getString(R.string.five_star_rating), "firstStart", neverRateRefresh, new ListenerSelection() {
                    @Override
                    public void onSelection(int button) {
                        if (button==DialogInterface.BUTTON_POSITIVE) rateApp(context);
                        if (onPromotionShown!=null) onPromotionShown.onDecided(true);
                    }
                });
            }


        }

        if (!shown &&  !isSeperateApp())
        {
            shown = checkAndAskPromotion(context, settings, 0.8, R.drawable.weatherproof, context.getString(R.string.weather_ios_headline), context.getString(R.string.weather_ios_news), context.getString(R.string.share), "firstStart", "weatherIosNeverRate", new ListenerSelection() {
                @Override
                public void onSelection(int button) {
                    if (button==DialogInterface.BUTTON_POSITIVE)
                    {
                        shareWeatherProofIOS(context);
                    }
                    if (onPromotionShown!=null) onPromotionShown.onDecided(true);
                }
            }); }

        if (!shown &&  SURVEY)
        {
            shown = checkAndAskPromotion(context, settings, 0.8, 0,  context.getString(R.string.survey), context.getString(R.string.feature_improvement), context.getString(R.string.ok), "firstStart", "voteFeatureNeverRate4", new ListenerSelection() {
                @Override
                public void onSelection(int button) {
                    if (button==DialogInterface.BUTTON_POSITIVE) openSurvey(context);
                    if (onPromotionShown!=null) onPromotionShown.onDecided(true);
                }
            }); }

        if (!shown && isSeperateApp())
        {
            shown = checkAndAskPromotion(context, settings, 0.8, R.drawable.gentle_wakeup, context.getString(R.string.get_full_app), getNeedMoreFeaturesDownloadFullAppSummary(context), context.getString(R.string.download), "firstStart", "downloadNeverRate", new ListenerSelection() {
                @Override
                public void onSelection(int button) {
                    if (button==DialogInterface.BUTTON_POSITIVE)
                    {
                        launchFreeVersion(context);
                    }
                    if (onPromotionShown!=null) onPromotionShown.onDecided(true);
                }
            }); }

        if (!shown)
        {
            shown = checkAndAskPromotion(context, settings, 0.8, R.drawable.read_articles, context.getString(R.string.read_articles), context.getString(R.string.read_articles_text), context.getString(R.string.website), "firstStart", "RAneverRate", new ListenerSelection() {
                @Override
                public void onSelection(int button) {
                    if (button==DialogInterface.BUTTON_POSITIVE) readArticles(context);
                    if (onPromotionShown!=null) onPromotionShown.onDecided(true);
                }
            }); }

        if (!shown && !isSeperateApp())
        {
            // Promotion round 1 for the alarm product runs here with minDays 0.8; checkDiscounts
            // below offers it again, but its never key and discount date make it show only once.
            shown = checkDiscount(shown, 1, mAppSettings.PRODUCT_ALARM, context, activity, settings, 0.8, "AlarmPurchaseNeverAsk", onPromotionShown, mAppSettings);
        }

        if (!shown)
        {
            shown = checkAndAskPromotion(context, settings, 0.8, R.drawable.recommend, context.getString(R.string.recommendFriends), context.getString(R.string.help_market), context.getString(R.string.share), "firstStart", "OneverRate", new ListenerSelection() {
                @Override
                public void onSelection(int button) {
                    if (button==DialogInterface.BUTTON_POSITIVE) recommendApp(context);
                    if (onPromotionShown!=null) onPromotionShown.onDecided(true);
                }
            }); }

        // The third argument is forwarded as the minimum-days threshold: round 1 waits 7 days and
        // round 2 waits 30 days after the last promotion.
        shown = checkDiscounts(shown, 1, 7, context, activity, settings, mAppSettings, onPromotionShown);
        shown = checkDiscounts(shown, 2, 30, context, activity, settings, mAppSettings, onPromotionShown);

        if (!shown && onPromotionShown!=null)
        {
            onPromotionShown.onDecided(false);
        }
    }

    /**
     * Builds a recommendation text from resources and passes it to the share chooser.
     */
    static public void shareWeatherProofIOS(Context context)
    {
        String text = context.getString(R.string.Irecommend) + " " +context.getString(R.string.weatherproof_title) + "\n"+context.getString(R.string.weather_ios_details)+"\n\n";
        shareText(context, text, context.getString(R.string.share), context.getString(R.string.app_recommendation));
    }

    /**
     * Picks the store host from the device locale's country code; countries not listed use the
     * ".com" host.
     */
    static public void launchWeatherAlexa(Context context)
    {
        String countryCode = Locale.getDefault().getCountry();
        String store = "skills-store.amazon.";

        if (countryCode.equalsIgnoreCase("de")) store += "de";
        else if (countryCode.equalsIgnoreCase("in")) store += "in";
        else if (countryCode.equalsIgnoreCase("gb")) store += "co.uk";
        else if (countryCode.equalsIgnoreCase("ca")) store += "ca";
        else if (countryCode.equalsIgnoreCase("au")) store += "com.au";
        else store += "com";

        openURL(context, "https://"+store+"/deeplink/dp/SKILL_ID_PLACEHOLDER?deviceType=app&share&refSuffix=ss_copy");
    }

    /**
     * Forwards to checkAndAskPurchasePromotion only while nothing was shown, so a chain of calls
     * stops at the first shown dialog; the probability argument becomes its minimum-days
     * threshold.
     */
    static public boolean checkDiscount(boolean shown, int promotionID, InAppInfo info, final Context context, Activity activity, SharedPreferences settings, double probability, String neverAskTag, final ListenerDecision onPromotionShown,AppSettings mAppSettings)
    {
        if (!shown && !Tools.isSeperateApp())
        {
            shown = checkAndAskPurchasePromotion(promotionID, info, context, activity, settings, probability, neverAskTag, onPromotionShown, mAppSettings);
        }

        return shown;
    }

    /**
     * Tries eight products in fixed order with one promotion round; since each call passes the
     * previous result on, at most one discount dialog appears.
     */
    static public boolean checkDiscounts(boolean shown, int promotionID, double probability, final Context context, Activity activity, SharedPreferences settings, AppSettings mAppSettings, final ListenerDecision onPromotionShown)
    {
        shown = checkDiscount(shown, promotionID, mAppSettings.PRODUCT_ALARM, context, activity, settings, probability, "AlarmPurchaseNeverAsk", onPromotionShown, mAppSettings);
        shown = checkDiscount(shown, promotionID, mAppSettings.PRODUCT_NOADS, context, activity, settings, probability, "NoAdsPurchaseNeverAsk", onPromotionShown, mAppSettings);
        shown = checkDiscount(shown, promotionID, mAppSettings.PRODUCT_NIGHT_MODE, context, activity, settings, probability, "NightModeNeverAsk", onPromotionShown, mAppSettings);
        shown = checkDiscount(shown, promotionID, mAppSettings.PRODUCT_SLEEP_TIMER, context, activity, settings, probability, "SleepTimerNeverAsk", onPromotionShown, mAppSettings);
        shown = checkDiscount(shown, promotionID, mAppSettings.PRODUCT_POWER_NAP, context, activity, settings, probability, "PowerNapPurchaseNeverAsk", onPromotionShown, mAppSettings);
        shown = checkDiscount(shown, promotionID, mAppSettings.PRODUCT_SOFT_LIGHT, context, activity, settings, probability, "SoftLightPurchaseNeverAsk", onPromotionShown, mAppSettings);
        shown = checkDiscount(shown, promotionID, mAppSettings.PRODUCT_WEATHER, context, activity, settings, probability, "WeatherPurchaseNeverAsk", onPromotionShown, mAppSettings);
        shown = checkDiscount(shown, promotionID, mAppSettings.PRODUCT_COUNTDOWNS, context, activity, settings, probability, "CountdownsPurchaseNeverAsk", onPromotionShown, mAppSettings);
        return shown;
    }

    static public void readArticles(Context context)
    {
        // Opens the articles page through openURL.
        openURL(context, "http://www.wakeup-apps.example/gentlewakeup/articles");
    }

    static public void moreApps(Context context)
    {
        // Opens the store search for the publisher's apps.
        openURL(context, "market://search?q=pub:Sample Developer");
    }

    static public void helpOthers(Context context)
    {
        // Opens the help-others page through openURL.
        openURL(context, "http://www.wakeup-apps.example/gentlewakeup/help-others");
    }

    /**
     * Builds CSV text with one line per installed app: package name, its launch intent or "null",
     * and its APK path.
     */
    public static String getInstalledPackages(Context context)
    {
        PackageManager packageManager = context.getPackageManager();
        List<ApplicationInfo> apps = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

        String erg = "Installed_package,Launch_Activity,Source_dir";

        for (ApplicationInfo app: apps)
        {
            String name = app.packageName;
            Intent leaintent = packageManager.getLaunchIntentForPackage(name);

            String str = leaintent==null?"null":leaintent.toString();

            erg += "\n"+name+","+str+","+app.sourceDir;
        }

        return erg;
    }


    /**
     * Each entry starts with a newline, so the text can be appended directly to a header line.
     */
    public static String getDeviceInfo(Context context)
    {
        SharedPreferences settings = getSettings(context);

        String s="";
        s += "\nOSVersion="+Build.VERSION.SDK_INT;
        s += "\nBrand="+Build.BRAND;
        s += "\nModel="+Build.MODEL;
        s += "\nDevice="+Build.DEVICE;
        s += "\nManufacturer="+Build.MANUFACTURER;

        s += "\nCurrent Version="+ getAppVersionName(context)+" ("+getAppVersionCode(context)+")";
        s += "\nUpdate date="+getUpdateDate(settings);
        s += "\nPrevious Version="+getPreviousVersion(settings);
        s += "\nInitial Version="+getInitialVersion(settings);

        return s;
    }

    /**
     * Collects app name, device and version data, UTM values, current screen state, warning
     * checks, the app settings, every alarm and all debug logs into one text for support.
     */
    public static String getFeedbackInfo(final Context context, AlarmManagement alarmManagement, AppSettings mAppSettings)
    {
        SharedPreferences settings = getSettings(context);

        String s = "App name: "+Tools.getAppNameAndVariant(context, false, mAppSettings);

        s += getDeviceInfo(context);
        s += "\nUTM="+ReferrerReceiver.generateUTM_ParamsFromStoredValues(context);

        s+= "\nBrightnessChangeAllowed="+BrightnessManager.checkAllowed(context);

        // These values are read from static fields of FullscreenActivity, so they reflect the
        // current process only.
        s+= "\nmode="+ FullscreenActivity.mode;
        s+= "\nlamp on="+ FullscreenActivity.lampOn;
        s+= "\nflashlight on="+ FullscreenActivity.flashLightOn;
        s+="\nAlarmSupressionFound="+Tools.alarmKillerFound(context);
        s+="\ncheckedAlarmSupression="+settings.getBoolean("checkedAlarmKiller", false);
        s+="\nneedsOverlayPermission="+Tools.needsOverlayPermission(context);
        s+="\nFLAVOR=playStoreFree";
        s += "\n\n"+mAppSettings.toString();

        s += "\n"+alarmManagement.alarmSettingsList.toString();

        s += "\n\n"+debugLogger.getAllLogs();

        return s;
    }

    /**
     * With a log file URI, the file is attached through both ClipData and EXTRA_STREAM with a read
     * grant, so the receiving mail app can open it; without one, the full feedback info is written
     * into the mail body.
     */
    public static void sendFeedbackMail(final Context context,AlarmManagement alarmManagement,AppSettings mAppSettings, Uri uri)
    {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("vnd.android.cursor.dir/email");

        String to[] = {"support@wakeup-apps.example"};
        intent.putExtra(Intent.EXTRA_EMAIL, to);

        String subject = "Feedback "+Tools.getAppNameAndVariant(context, false, mAppSettings);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);

        String message = "Enter your message here in english or german:\n->      \n\n";
        message += "The developer can investigate the attached log file to understand what actions the app took. For this it is important that you send the feedback immediately after your issue occurred.\n Did this issue happened right before you used \"Send Feedback\"?\n->      \n\n\n\n\n";

        if (uri!=null) {
            String[] mimeTypes = new String[]{"text/plain"};
            ClipData clipData = new ClipData("Log file for support", mimeTypes, new ClipData.Item(uri));
            intent.setClipData(clipData);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }else{
            message += getFeedbackInfo(context, alarmManagement,mAppSettings);
        }

        intent.putExtra(Intent.EXTRA_TEXT,   message   );

        context.startActivity(Intent.createChooser(intent, "Send email..."));
    }

    /**
     * With no permission checker, the info goes inline into the mail. Otherwise, once write access
     * is granted, the info is written to log.txt in the app's external files folder and shared
     * through the FileProvider authority package name plus ".provider", which must match the
     * manifest. When access is refused, the uri stays null and the info goes inline.
     */
    public static void sendFeedback(PermissionChecker pc, final Context context,final AlarmManagement alarmManagement,final AppSettings mAppSettings)
    {
        if (pc ==null)
        {
            sendFeedbackMail(context, alarmManagement, mAppSettings, null);
        }else{
            pc.checkPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, new ListenerDecision(){
                @Override
                public void onDecided(boolean result) {
                    Uri uri = null;
                    if (result)
                    {
                        {
                            File logFile = new File(context.getExternalFilesDir(null)+File.separator+"log.txt");

                            try (BufferedWriter write = new BufferedWriter(new FileWriter(logFile))) {
                                write.write(getFeedbackInfo(context, alarmManagement, mAppSettings));
                            }catch (IOException e)
                            {
                                debugLogger.addLog("Error", "Could not create log file");
                            }

                            uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", logFile);
                        }
                    }
                    sendFeedbackMail(context, alarmManagement,mAppSettings, uri);
                }
            });
        }
    }

    static public String getLaterExceptionMailTo(Context context)
    {
        // null means no crash report is waiting to be sent.
        return getSettings(context).getString("laterExceptionMailTo", null);
    }

    static public void setLaterExceptionMailTo(Context context, String mailto)
    {
        SharedPreferences settings = Tools.getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("laterExceptionMailTo", mailto);
        editor.commit();
    }

    /**
     * Sends the waiting report at most once: the stored mailto link is cleared after the dialog is
     * shown. Returns whether one was waiting.
     */
    static public boolean sendAnyStoredException(Context context)
    {
        String mailto = getLaterExceptionMailTo(context);
        if (mailto != null)
        {
            sendException(context, mailto, false);
            setLaterExceptionMailTo(context, null);
            return true;
        }

        return false;
    }

    /**
     * Puts tag and stack trace directly into the mailto subject and body, without URL-encoding.
     */
    static String getExceptionMailToString(Context context, Exception another, String tag, String message)
    {
        return "mailto:support@wakeup-apps.example"+
                "?subject="+tag+
                "&body="+ DebugLogger.exceptionToString(another)+
                message;
    }

    /**
     * Prints the exception's stack trace into a string and appends it, together with the full
     * feedback info, after the message.
     */
    static String getExceptionMailTo(Context context, Exception another, String tag, String message, AlarmManagement alarmManagement, AppSettings mAppSettings)
    {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        another.printStackTrace(pw);


        return getExceptionMailToString(context, another, tag, "\n\n"+message+"\n\n"+sw.toString()+"\n\n"+getFeedbackInfo(context, alarmManagement, mAppSettings));
    }

    /**
     * Builds the mailto link with all infos and hands it to sendException, either to show now or
     * to store for later.
     */
    public static void sendExceptionWithAllInfos(final Context context,final Exception another,String tag, String message, AlarmManagement alarmManagement, AppSettings mAppSettings, boolean later)
    {
        sendException(context, getExceptionMailTo(context, another, tag, message, alarmManagement, mAppSettings), later);
    }

    /**
     * Lighter report than getExceptionMailTo: only device info and debug logs, without settings or
     * alarms.
     */
    public static void sendExceptionDebugLogger(final Context context,final Exception another,String tag, boolean later)
    {

        String message = "";

        message += getDeviceInfo(context);
        message += "\n"+debugLogger.getAllLogs();

        sendException(context, getExceptionMailToString(context, another, tag, message), later);
    }

    /**
     * With later, the link is only stored, and only when none is waiting, so the first crash is
     * kept until sendAnyStoredException. Otherwise a dialog offers to open the mail app with the
     * prepared link.
     */
    static void sendException(final Context context,final String mailTo, boolean later)
    {
        if (later)
        {
            if (getLaterExceptionMailTo(context)==null)
                setLaterExceptionMailTo(context, mailTo);
        }else{

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("There was a crash in the app. You can help the developer to fix it by sending an email with crash information.");
            builder.setCancelable(false);

            builder.setPositiveButton("Send Mail", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent mailIntent = new Intent(Intent.ACTION_VIEW);
                    mailIntent.setData(Uri.parse(mailTo));

                    context.startActivity(mailIntent);
                }
            });
            builder.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }


    /**
     * Returns the signed offset text, or "" when the alarm has no start offset.
     */
    static public String getNextStartMinuteText(final Context context, AlarmSettings mAlarmSettings)
    {
        String timetext = "";
        long offsetminutes = mAlarmSettings.getMinStartMinutes();
        if (offsetminutes!=0)
        {
            timetext = getOffsetTimeString(context, offsetminutes);
        }

        return timetext;
    }

    /**
     * Formats the next alarm time, prefixed by a weekday or date only when the alarm is not within
     * the next 24 hours on the same weekday. Example: now Monday 22:00 and alarm Tuesday 07:00
     * gives "Tue, 07:00"; an alarm on the next Monday at 21:00 shares the weekday but is more than
     * a day away, so the date part is kept.
     */
    static public String getNextAlarmText(final Context context, long nextAlarmTime, AppSettings mAppSettings)
    {
        String text = "";
        long current = System.currentTimeMillis();

        Calendar nextcal = Calendar.getInstance();
        nextcal.setTimeInMillis(nextAlarmTime);
        int nextDay =  nextcal.get(Calendar.DAY_OF_WEEK);
        Calendar currentcal = Calendar.getInstance();
        currentcal.setTimeInMillis(current);
        int currentDay =  currentcal.get(Calendar.DAY_OF_WEEK);

        String format = mAppSettings.getNextTimeFormatString();

        SimpleDateFormat	sdf = new SimpleDateFormat(format);

        boolean doDisplayDate = true;

        if (nextDay==currentDay)
        {
            //We have to check if it is at least one day in future, as after midnight the day is equal
            long diff = nextAlarmTime - current;
            if (diff < TimeUnit.DAYS.toMillis(1)) doDisplayDate = false;
        }

        if (doDisplayDate)
        {
            int timeflags = DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_WEEKDAY;
            long diffTo = nextAlarmTime - current;
            // Alarms more than 7 days ahead also show the date, and more than 365 days ahead also
            // the year.
            if (diffTo>TimeUnit.DAYS.toMillis(7)) timeflags |= DateUtils.FORMAT_SHOW_DATE;
            if (diffTo>TimeUnit.DAYS.toMillis(365)) timeflags |= DateUtils.FORMAT_SHOW_YEAR;
            else timeflags |= DateUtils.FORMAT_NO_YEAR;

            text += DateUtils.formatDateTime(context, nextAlarmTime, timeflags);
            text += ", ";
        }

        text += sdf.format(nextAlarmTime);

        return text;
    }

    /**
     * Appends the start offset in parentheses only when the clock info settings ask for it and the
     * offset is not zero.
     */
    static public String getNextAlarmTextAndStartMinute(final Context context, AppSettings mAppSettings, ClockInfoHandler mClockInfoHandler, FullscreenSettings mFullscreenSettings)
    {
        String text = getNextAlarmText(context, mFullscreenSettings.wakeUpTime, mAppSettings);

        if (mClockInfoHandler.showNextAlarmStartMinutes)
        {
            String autoOffsetText = getNextStartMinuteText(context, mFullscreenSettings.mAlarmSettings);
            if (!autoOffsetText.isEmpty()) text += "     ("+autoOffsetText+")";
        }

        return text;
    }

    /**
     * Returns the notification service, which callers null-check before use.
     */
    public static NotificationManager getNotificationManager(Context context) {

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return manager;
    }

    /**
     * Each id gets its own channel, "com.gallatra.gentlewakeup" plus the id; on Android O and
     * later the channel is created before the builder uses it. Tapping the notification opens
     * FullscreenActivity.
     */
    public static NotificationCompat.Builder getAppNotifyBuilder(Context context, String text, int id, NotificationManager nm) {
        NotificationCompat.Builder builder;
        String channelId;
        channelId = "com.gallatra.gentlewakeup" + String.valueOf(id);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // the id is also used as the channel importance
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "com.gallatra.gentlewakeup", id);
            if(nm!=null) nm.createNotificationChannel(notificationChannel);
        }
        builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.smallicon);

        builder.setContentText(text);

        builder.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, FullscreenActivity.class), 0));
        return builder;
    }

    /**
     * Posts under id 1, so each call replaces the previous next-alarm notification; it stays
     * ongoing when the sticky setting is on.
     */
    public static void osNotifyAlarm(Context context, AppSettings appSettings, FullscreenSettings fullscreenSettings) {
        NotificationManager nm = getNotificationManager(context);
        NotificationCompat.Builder builder;

        String text = getNextAlarmTextAndStartMinute(context, appSettings, appSettings.clockInfoHandler, fullscreenSettings);
        builder = getAppNotifyBuilder(context, text, 2, nm);
        debugLogger.addLog("notify", "osNotifyAlarm " + text);

        builder.setContentTitle(context.getString(R.string.nextWakeup));
        builder.setOngoing(appSettings.osNotificationSticky);
        if(nm!=null) nm.notify(1, builder.build());
    }

    /**
     * Removes the next-alarm notification posted under id 1.
     */
    public static void osNotifyCancelAlarm(Context context) {

        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        debugLogger.addLog("notify", "osNotifyCancelAlarm");
        nm.cancel(1);
    }

    /**
     * Posts under id 2 on its own channel, so a missed-alarm notice can stand beside the
     * next-alarm one.
     */
    public static void osNotifyMissedAlarm(Context context, AppSettings appSettings, FullscreenSettings fullscreenSettings) {
        NotificationManager nm = getNotificationManager(context);
        NotificationCompat.Builder builder;

        String text = getNextAlarmTextAndStartMinute(context, appSettings, appSettings.clockInfoHandler, fullscreenSettings);
        builder = getAppNotifyBuilder(context, text, 3, nm);

        debugLogger.addLog("notify", "osNotifyMissedAlarm " + text);

        builder.setContentTitle(context.getString(R.string.missed_alarm));
        if(nm!=null) nm.notify(2, builder.build());
    }

    /**
     * Refreshes both widget variants, light and dark.
     */
    public static void notifyWidgets(Context context) {
        notifyWidgets(context, NextAlarmWidget.class);
        notifyWidgets(context, NextAlarmWidgetDark.class);
    }

    /**
     * Sends an update broadcast carrying all ids of that widget class, so every placed instance
     * redraws.
     */
    public static void notifyWidgets(Context context, Class classType) {
        Intent intent = new Intent(context, classType);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] ids = AppWidgetManager.getInstance(context)
                .getAppWidgetIds(new ComponentName(context, classType));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(intent);
    }

    /**
     * Central rescheduling step. silent posts a missed-alarm notice; only alarmHidden or silent
     * trigger rescheduling: snooze and the current alarm are cancelled, the next alarm or power
     * nap is chosen and scheduled, and the result is written to the keys that
     * getSavedNextAlarmSettings reads. App settings are always saved, and widgets are refreshed
     * only when a regular alarm was chosen or cleared.
     */
    public static void communicateAnyMissedAndScheduleAnyNext(Context context, boolean alarmHidden, boolean silent, AlarmManagement alarmManagement, AppSettings appSettings, FullscreenSettings mSettings, boolean calledFromReceiver) {

        SharedPreferences.Editor mEditor = getSettings(context).edit();
        if (silent && appSettings.osNotification) {
            osNotifyMissedAlarm(context, appSettings, mSettings);
        }
        boolean widgetsChanged = false;
        if (alarmHidden || silent) {
            unscheduleAnySnoozeAlarm(context, alarmManagement);
            alarmManagement.unscheduleSingleAlarm(context);

            // A one-time alarm that ended silently is switched off so it is not found again.
            if (silent && mSettings.mAlarmSettings != null && mSettings.mAlarmSettings.noRepeat()) {
                mSettings.mAlarmSettings.alarmActive = false;
            }
            if (silent) {
                // shiftMinutes only applies to the alarm that just ended silently, so it is reset
                // to 0.
                appSettings.shiftMinutes = 0;
            }
            mSettings.startedOnTime = false; // do not put to mEditor
            long now = System.currentTimeMillis();
            // Alarms before the skip timestamp are skipped. Example: now 07:00 and skipTimeStamp
            // 09:00 start the search at 09:00.
            long time = Math.max(now, appSettings.skipTimeStamp);
            debugLogger.addLog("", "getNextActiveAlarmIndex from: " + String.valueOf(time) + " now: " + now + " skipTimeStamp: " + appSettings.skipTimeStamp);
            mSettings.mAlarmSettingsIndex = alarmManagement.getNextActiveAlarmIndex(time, silent, -1, 0);

            // The power nap wins while it is active, its wake time plus its maximum wake minutes
            // is still in the future, and it starts before the next regular alarm or no regular
            // alarm exists.
            boolean powerNapNext = appSettings.powerNapWakeupSettings.alarmActive
                && now < mSettings.sleepWakeUpTime + TimeUnit.MINUTES.toMillis(appSettings.powerNapWakeupSettings.maxWakeUpMinutes)
                && (mSettings.mAlarmSettingsIndex < 0
                    || mSettings.sleepWakeUpStartTime < alarmManagement.alarmSettingsList.get(mSettings.mAlarmSettingsIndex).getNextStartTime(time, 0 )
                );
            if (powerNapNext) {
                debugLogger.addLog("", "schedule powernap alarm");
                //start powernap alarm
                mSettings.mAlarmSettings = appSettings.powerNapWakeupSettings;
                mSettings.wakeUpStartTime = mSettings.sleepWakeUpStartTime;
                mSettings.wakeUpTime = mSettings.sleepWakeUpTime;
                mSettings.mAlarmSettingsIndex = -1;
                mSettings.powerNapAlarm = true;
                // Only the system alarm at the nap's start time is scheduled, and the index -1
                // marks that no regular alarm is selected.
                alarmManagement.scheduleSystemAlarm(context, 0, mSettings.wakeUpStartTime);
            } else {

                if (mSettings.mAlarmSettingsIndex >= 0) {
                    debugLogger.addLog("", "schedule alarm");
                    mSettings.mAlarmSettings = alarmManagement.alarmSettingsList.get(mSettings.mAlarmSettingsIndex);
                    // Writes the chosen alarm's settings once more under the "_0" suffix.
                    mSettings.mAlarmSettings.putSettings(mEditor, "_0");
                    debugLogger.addLog("", "wakeUpStartTime before next: " + String.valueOf(mSettings.wakeUpStartTime) + " wakeUpTime: " + mSettings.wakeUpTime + " wakeUpStartTime: " + mSettings.mAlarmSettings.getMinStartMinutes());
                    mSettings.wakeUpStartTime = mSettings.mAlarmSettings.getNextStartTime(time, appSettings.shiftMinutes);
                    // wakeUpTime lies the start offset after the start. Example: start 06:45 and
                    // getMinStartMinutes -15 gives a wake-up time of 07:00.
                    mSettings.wakeUpTime = mSettings.wakeUpStartTime - TimeUnit.MINUTES.toMillis(mSettings.mAlarmSettings.getMinStartMinutes());
                    debugLogger.addLog("", "getNextStartTime from: " + String.valueOf(time) + " wakeUpStartTime: " + mSettings.wakeUpStartTime + " wakeUpTime: " + mSettings.wakeUpTime);
                    // The next-alarm notification is only requested when enabled and this call
                    // does not come from the alarm receiver.
                    alarmManagement.scheduleSingleAlarm(context, now, mSettings.mAlarmSettings, appSettings.osNotification && !calledFromReceiver, appSettings, mSettings);
                    mSettings.powerNapAlarm = false;

                } else {
                    // No active alarm: the state is cleared to null and 0, and the next-alarm
                    // notification is removed if enabled.
                    mSettings.mAlarmSettings = null;
                    debugLogger.addLog("", "setting alarmSettings to null");
                    mSettings.wakeUpStartTime = 0;
                    mSettings.wakeUpTime = 0;
                    if (appSettings.osNotification) {
                        osNotifyCancelAlarm(context);
                    }
                    mSettings.powerNapAlarm = false;
                }
                widgetsChanged = true;
            }

            debugLogger.addLog("", "putInt mAlarmSettingsIndex: " + String.valueOf(mSettings.mAlarmSettingsIndex));
            // These four keys are exactly what getSavedNextAlarmSettings reads back, so names and
            // types must stay in step.
            mEditor.putInt("mAlarmSettingsIndex", mSettings.mAlarmSettingsIndex);
            mEditor.putLong("wakeUpStartTime", mSettings.wakeUpStartTime);
            mEditor.putLong("wakeUpTime", mSettings.wakeUpTime);
            mEditor.putBoolean("powerNapAlarm", mSettings.powerNapAlarm);
            alarmManagement.putSettings(mEditor);
        }
        appSettings.putSettings(mEditor);
        mEditor.commit();
        if (widgetsChanged) {
            notifyWidgets(context);
        }
    }

    /**
     * True once a planned start time (non-zero) has been reached or passed.
     */
    public static boolean missedAlarmStart(long time, FullscreenSettings mSettings) {
        return mSettings.wakeUpStartTime > 0 && time >= mSettings.wakeUpStartTime;
    }

    /**
     * Converts the distance from the wake-up time to whole minutes and compares it with the
     * alarm's maximum. Example: wake-up 07:00, now 07:31, maximum 30 gives 31 ≥ 30, so missed. No
     * alarm settings gives false.
     */
    public static boolean missedAlarm(long time, FullscreenSettings mSettings) {
        int timeFromStart = (int) (time - mSettings.wakeUpTime);
        timeFromStart /= 1000;
        timeFromStart /= 60;
        return mSettings.mAlarmSettings != null && timeFromStart >= mSettings.mAlarmSettings.maxWakeUpMinutes;
    }

    /**
     * Restores the state written by communicateAnyMissedAndScheduleAnyNext: the power nap first,
     * then a stored index into the current alarm list, otherwise no alarm with times 0. The index
     * must still be valid for the list.
     */
    public static void getSavedNextAlarmSettings(Context context, AlarmManagement alarmManagement, FullscreenSettings mAlarmPlayerState, AppSettings appSettings) {
        debugLogger.addLog("", "getSavedNextAlarmSettings");
        SharedPreferences mSettings = getSettings(context);
        mAlarmPlayerState.mAlarmSettingsIndex = mSettings.getInt("mAlarmSettingsIndex", -1);
        mAlarmPlayerState.powerNapAlarm = mSettings.getBoolean("powerNapAlarm", false);
        if (mAlarmPlayerState.powerNapAlarm) {
            mAlarmPlayerState.mAlarmSettings = appSettings.powerNapWakeupSettings;
            mAlarmPlayerState.wakeUpStartTime = mSettings.getLong("wakeUpStartTime", 0);
            mAlarmPlayerState.wakeUpTime = mSettings.getLong("wakeUpTime", 0);
        }else
        if (mAlarmPlayerState.mAlarmSettingsIndex >= 0) {
            mAlarmPlayerState.mAlarmSettings = alarmManagement.alarmSettingsList.get(mAlarmPlayerState.mAlarmSettingsIndex);
            mAlarmPlayerState.wakeUpStartTime = mSettings.getLong("wakeUpStartTime", 0);
            mAlarmPlayerState.wakeUpTime = mSettings.getLong("wakeUpTime", 0);
        } else {
            mAlarmPlayerState.mAlarmSettings = null;
            mAlarmPlayerState.wakeUpStartTime = 0;
            mAlarmPlayerState.wakeUpTime = 0;
        }
    }

    /**
     * An index outside the list appends the alarm, which is how new alarms are added; an index
     * inside replaces it, or removes it when alarmSettings is null; null with an outside index
     * changes nothing. The whole list is then saved.
     */
    public static void saveAlarmSettings(Context context, AlarmManagement alarmManagement, AlarmSettings alarmSettings, int alarmSettingsIndex) {
        debugLogger.addLog("", "saveAlarmSettings alarmSettingsIndex: " + alarmSettingsIndex);
        if (alarmSettingsIndex < 0 || alarmSettingsIndex >= alarmManagement.alarmSettingsList.size()) {
            if (alarmSettings != null) {
                alarmManagement.alarmSettingsList.add(alarmSettings);
            }
        } else {
            if (alarmSettings != null) {
                alarmManagement.alarmSettingsList.set(alarmSettingsIndex, alarmSettings);
            } else {
                alarmManagement.alarmSettingsList.remove(alarmSettingsIndex);
            }
        }
        SharedPreferences mSettings = getSettings(context);
        SharedPreferences.Editor mEditor = mSettings.edit();
        alarmManagement.putSettings(mEditor);
        mEditor.commit();
    }

    /**
     * Saves all app settings through their own putSettings into the shared file.
     */
    public static void saveAppSettings(Context context, AppSettings appSettings) {
        SharedPreferences mSettings = getSettings(context);
        SharedPreferences.Editor mEditor = mSettings.edit();
        appSettings.putSettings(mEditor);
        mEditor.commit();
    }


    /**
     * The one preferences file used throughout this class; mode 0 is private.
     */
    public static SharedPreferences getSettings(Context context) {
        return context.getSharedPreferences("com.gallatra.gentlewakeup", 0);
    }


    /**
     * The extra tells FullscreenActivity it was started by the alarm; CLEAR_TOP and NEW_TASK allow
     * the start from a non-activity context and reuse an existing instance.
     */
    public static Intent getStartAppIntent(Context context) {
        Intent startActivity = new Intent(context, FullscreenActivity.class);
        startActivity.putExtra("AlarmManStart", true);
        startActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        return startActivity;
    }

    public static void startApp(Context context) {
        Log.d("Lifecyle", "startApp: ");
        context.startActivity(getStartAppIntent(context));
    }

    /**
     * Must be called from onReceive on a thread with a Looper, because goAsync is only valid there
     * and the Handler binds to the current one. A partial wake lock with a 10-second timeout keeps
     * the CPU awake while the activity starts; after 9 seconds the pending result is finished and
     * the lock released if still held, before the timeout would end it.
     */
    public static void startAppFromBroadcastReceiver(Context context, BroadcastReceiver broadcastReceiver) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "GentleWakeup::startAppWakeLock");
        wakeLock.acquire(10_000);
        Log.d("", "onReceive: wake lock acquired " + wakeLock.isHeld());


        Log.d("", "onReceive: starting app");
        startApp(context);



        Log.d("", "onReceive: going async");
        final BroadcastReceiver.PendingResult pendingResult = broadcastReceiver.goAsync();



        new Handler().postDelayed(() -> {
            Log.d("", "onReceive: handler started, wake lock held " + wakeLock.isHeld());
            Log.d("", "onReceive: finishing pendingResult");
            pendingResult.finish();
            Log.d("", "onReceive: releasing wake lock");
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }, 9_000);
    }

    /**
     * Lists class names from the given dex path; on an IOException only the header line is
     * returned.
     */
    public static String getClassesOfPackage(String packageName) {
        String classes = packageName + ":\n";
        try {
            DexFile df = new DexFile(packageName);
            for (Enumeration iter = df.entries(); iter.hasMoreElements(); ) {
                String className = (String) iter.nextElement();
                classes += className + "\n";
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return classes;
    }

    /**
     * Matches when brand or manufacturer equals the name, ignoring case.
     */
    public static boolean checkAlarmKiller(Context context, String phoneModel) {
        return android.os.Build.BRAND.equalsIgnoreCase(phoneModel)
                || android.os.Build.MANUFACTURER.equalsIgnoreCase(phoneModel);
    }

    /**
     * Shows the warning only for a matching device. Website opens the FAQ entry for this maker,
     * Done stores the check together with the current SDK level so it can be reset after an OS
     * update, and Later only reports back. Returns whether the dialog was shown.
     */
    public static boolean checkAlarmKillerAndWarn(final Context context, String phoneTypeApp, final String brandFAQ, final SharedPreferences settings, final AlertResult alertResult) {
        if (checkAlarmKiller(context, phoneTypeApp)) {
            AlertDialog.Builder message = new AlertDialog.Builder(context);
            message.setTitle(R.string.warning);
            message.setMessage(R.string.warn_alarmkiller);
            message.setCancelable(false);
            message.setNeutralButton(R.string.website, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String url = "http://alarm-help.example/app-support/?Display_FAQ=" + brandFAQ;
                    Tools.openURL(context, url);
                    alertResult.onNeutral();
                }
            });
            message.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferences.Editor mEditor = settings.edit();
                    mEditor.putBoolean("checkedAlarmKiller", true);
                    mEditor.putInt("checkedAlarmKillerOS", android.os.Build.VERSION.SDK_INT);
                    mEditor.commit();
                    alertResult.onPositive();
                }
            });
            message.setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    alertResult.onNegative();
                }
            });
            message.create().show();
            return true;
        }
        return false;
    }

    /**
     * Two-step flow: the first button opens the store page, the second a form for the rating and
     * the review username. OK then opens a mail to one of two addresses, chosen by whether the
     * rating is exactly "5".
     */
    public static void unlockByRateApp(final Context context, final AppSettings appSettings, final String appNameAndLink) {
        AlertDialog.Builder message = new AlertDialog.Builder(context);
        message.setMessage(R.string.rateDescription);
        message.setCancelable(true);
        message.setNeutralButton("1." + context.getString(R.string.rate), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Tools.rateApp(context);
            }
        }).setPositiveButton("2." + context.getString(R.string.sendMail), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AlertDialog.Builder message = new AlertDialog.Builder(context);
                message.setCancelable(false);
                message.setMessage(R.string.enter_information);
                LinearLayout lay = new LinearLayout(context);
                lay.setOrientation(LinearLayout.VERTICAL);
                final EditText rating = new EditText(context);
                rating.setInputType(InputType.TYPE_CLASS_NUMBER);
                final EditText name = new EditText(context);
                TextView ratingT = new TextView(context);
                ratingT.setText(context.getString(R.string.rating_in_review));
                TextView nameT = new TextView(context);
                nameT.setText(context.getString(R.string.username_in_review));
                lay.addView(ratingT);
                lay.addView(rating);
                lay.addView(nameT);
                lay.addView(name);
                message.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String rev;
                        if (rating.getText().toString().compareToIgnoreCase("5") == 0) {
                            rev = "reviewg@alarm-help.example";
                        } else {
                            rev = "reviewb@alarm-help.example";
                        }
                        Intent mailIntent = new Intent(Intent.ACTION_VIEW);
                        Uri data = Uri.parse("mailto:" + rev + "?subject=Review " + getAppNameAndVariant(context, false, appSettings) + "&body=My rating in review:"
                                + "\n->" + rating.getText() + "\n\n" + "My username in review:\n->" + name.getText()
                        );
                        mailIntent.setData(data);
                        context.startActivity(mailIntent);
                    }
                });
                message.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                message.setView(lay);
                final AlertDialog alert = message.create();
                rating.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Each field's watcher checks both fields, so OK is enabled only while
                        // both contain text.
                        alert.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(s.length() > 0 && name.length() > 0);
                    }
                });
                name.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        alert.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(s.length() > 0 && rating.length() > 0);
                    }
                });
                alert.show();
                // The button exists only after show, which is why it is disabled here rather than
                // before.
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            }
        });
        message.create().show();
    }

    /**
     * Keeps the current provider when its entry value matches the selection, ignoring case.
     * Otherwise the special values "select" and "selectByString" create an external provider with
     * no file yet, a value starting with "playlist" creates a playlist, and anything else an
     * internal sound named after its list label.
     */
    public static SoundProvider getFinalSoundProvider(Context context, SoundProviderHandler soundProviderHandler, String selectedSoundEntryValue, ListPreference lp) {
        getSettings(context);
        SoundProvider finalSoundProvider = soundProviderHandler.getSoundProvider(context);
        if (!finalSoundProvider.getEntryValue().equalsIgnoreCase(selectedSoundEntryValue)) {

            if (selectedSoundEntryValue.equalsIgnoreCase("select")) {
                finalSoundProvider = new SoundExternal("", "", "select");
            } else if (selectedSoundEntryValue.equalsIgnoreCase("selectByString")) {
                finalSoundProvider = new SoundExternal("", "", "selectByString");
            } else if (selectedSoundEntryValue.startsWith("playlist")) {
                finalSoundProvider = new SoundPlaylist(selectedSoundEntryValue, entryForValue(selectedSoundEntryValue,lp), context);
            
            } else {
                finalSoundProvider = new SoundInternal(selectedSoundEntryValue, entryForValue(selectedSoundEntryValue,lp));
            }
        }
        return finalSoundProvider;
    }

    /**
     * The "soundAll" category gets a merged list; any other category looks up arrays named after
     * it, e.g. "soundNature" uses "soundNatureValues" and "soundNatureEntries". The current
     * provider's value is then selected and the labels decorated. isPremium is passed both as
     * hasPremium and as the audio flag, and secureString as the playlist category.
     */
    public static void updateSoundNameListView(Context context, SoundProviderHandler soundProviderHandler, ListPreference lp, Activity activity, BaseSettingsData baseSettings, boolean isPremium, String secureString) {
        if (soundProviderHandler.soundCategory.equals("soundAll")) {
            setAllSoundsForPreference(context, activity, lp, isPremium, secureString);
        } else {
            lp.setEntryValues(activity.getResources().getIdentifier(soundProviderHandler.soundCategory + "Values", "array", activity.getPackageName()));
            lp.setEntries(activity.getResources().getIdentifier(soundProviderHandler.soundCategory + "Entries", "array", activity.getPackageName()));
        }
        lp.setValue(soundProviderHandler.getSoundProvider(context).getEntryValue());
        addPremiumNoteAndPlaylistToSoundNames(lp, context, baseSettings, isPremium);
    }

    /**
     * A premium sound chosen while the product is locked opens the premium screen and keeps the
     * old provider. Otherwise the list is refreshed before setting the new provider, so a
     * playlist's display name can be read from the refreshed list.
     */
    public static void soundProviderMenuActionFinished(Context context, SoundProviderHandler soundProviderHandler, SoundProvider temporarySoundProvider, Activity activity, ListPreference listPreferenceSoundName, BaseSettingsFragment baseSettingsFragment, BaseSettingsData settingsData, boolean external, String key) {
        // Check for premium
        if (!settingsData.mAppSettings.isUnlocked(settingsData.mInAppInfo.productId, Tools.getSettings(context)) && Tools.isPremiumMelody(temporarySoundProvider.getEntryValue(), true)) {
            // Premium melody while locked: open the premium screen instead
            baseSettingsFragment.openSubSettings(901, PremiumPreferenceActivity.class);
        } else {
            updateSoundNameListView(context, soundProviderHandler, listPreferenceSoundName, activity, settingsData, external, key);
            if (temporarySoundProvider instanceof SoundPlaylist){
                ((SoundPlaylist)temporarySoundProvider).soundDisplayName = entryForValue(temporarySoundProvider.getEntryValue(), listPreferenceSoundName);
            }
            soundProviderHandler.setSoundProvider(temporarySoundProvider);
        }
        // Runs again after the provider may have changed, because the refresh selects the
        // handler's current provider; the first refresh happened before setSoundProvider.
        updateSoundNameListView(context, soundProviderHandler, listPreferenceSoundName, activity, settingsData, external, key);

    }


    /**
     * Moves a playlist to its next sound, wrapping around, and saves it. Example: 3 sounds at
     * index 2 go to 0. An empty playlist, or a premium playlist while locked, stays unchanged.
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
     * An external sound whose URI is missing or no longer points to an existing file gets an error
     * marker before its name.
     */
    public static String soundProviderGetDisplayNameErrorCheck(Context context, SoundProvider soundProvider) {
        String name = soundProvider.getDisplayName();
        if (soundProvider instanceof SoundExternal)
            if ((soundProvider.getUri() == null) || !soundUriValid(context, soundProvider.getUri())) name = "(*" + context.getString(R.string.error) + ") " + name;
        return name;
    }

    /**
     * True when a regular alarm index is stored or a power nap is planned.
     */
    public static boolean anyAlarmPlanned(FullscreenSettings fullscreenSettings) {
        return (fullscreenSettings.mAlarmSettingsIndex >= 0) || fullscreenSettings.powerNapAlarm;
    }


    /* ********* Countdown Screen: ********** */

    private static void setTextViewText(View view, int id, boolean existence, long number, CountDownUIHandler uiHandler) {
        // Writes the number only when the view exists and should be visible; hiding is done
        // separately through setExistence.
        if ((view.findViewById(id) != null) && existence)
            setTextViewText(view, id, String.valueOf(number), uiHandler);
    }

    /**
     * Overdue countdowns may show an up arrow and upcoming ones a down arrow, each only when
     * enabled.
     */
    private static String addAnyArrows(CountdownSettings countdownSettings, boolean overdue) {
        String text = "";
        if ((overdue) && (countdownSettings.countdownArrowUp)) text += "↑";
        if (((!overdue) && (countdownSettings.countdownArrowDown))) text += "↓";
        return text;
    }

    /**
     * Writing empty or null text also hides the view, so empty labels take no space.
     */
    private static void setTextViewText(View view, int id, String text, CountDownUIHandler uiHandler) {
        if (view.findViewById(id) != null) {
            setExistence(view, id, (text != null) && !text.isEmpty(), uiHandler);
            ((TextView) view.findViewById(id)).setText(text);
        }
    }

    /**
     * Views not in the current layout are ignored, so one routine can serve layouts with different
     * parts.
     */
    public static void setExistence(View view, int id, boolean existence, CountDownUIHandler uiHandler) {
        if (view.findViewById(id) != null) {
            if (existence) view.findViewById(id).setVisibility(View.VISIBLE);
            else view.findViewById(id).setVisibility(View.GONE);
        }
    }

    /**
     * Inflates the layout named by countdownStyle, fills it for the current time and draws it into
     * a bitmap at its natural size. Single-value layouts choose one unit; multi-value layouts show
     * several. It returns null when memory runs out while inflating or drawing. The single-value
     * path changes the unit selection of the passed settings object.
     */
    public static Bitmap renderCountdown(Context context, Calendar now, CountdownSettings untouchedCountdownSettings, int appWidgetId, boolean hadPowerNap, int countdownNo, CountDownUIHandler uiHandler) {
        CountdownSettings countdownSettings = untouchedCountdownSettings;

        CountdownValues values = null;

        long nowMs = now.getTimeInMillis();
        long laterMs = untouchedCountdownSettings.getTargetTimeWithRepeat(now).getTimeInMillis();
        // A target in the past counts as overdue; that changes both the arrow and the rule for
        // picking a unit.
        boolean overdue = laterMs < nowMs;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        Log.d("", "now: " + sdf.format(nowMs) + " for app id:" + appWidgetId);
        Log.d("", "later: " + sdf.format(laterMs) + " for app id:" + appWidgetId);
        View viewModel = null;
        try {
            viewModel = LayoutInflater.from(context).inflate(Tools.getLayoutResource(context, (untouchedCountdownSettings).countdownStyle), null);
        } catch (OutOfMemoryError e) {
            Log.d("", "OutOfMemoryError");
            return null;
        }

        // Any other countdownNo leaves the inflated layout unfilled and only measures and draws
        // it.
        if (countdownNo == SELECT_COUNTDOWN_NO) {
            // The single-value element marks layouts that show one number with one unit.
            if (viewModel.findViewById(R.id.countdownSingleValue) != null) {
                long unitTime = 0;
                String unitName = "";
                String unitLetter = "";
                long timeToWaitForNextTrigger = 0;
                // In auto mode each unit from years down to seconds is tried until one qualifies:
                // more than 1 when upcoming, more than 0 when overdue. Example: an upcoming value
                // of 1 month does not qualify, so weeks are tried next. Outside auto mode only the
                // configured unit's block runs.
                boolean any = false; // none looked good


                // Years
                if ((!untouchedCountdownSettings.countdownAutoUnit && (untouchedCountdownSettings.countdownSingleUnit.equals("years"))) || (untouchedCountdownSettings.countdownAutoUnit)) {
                    untouchedCountdownSettings.setSingleMultiUnit(CountdownSettings.UNIT_BIT_YEARS);
                    values = untouchedCountdownSettings.getCountDownValue(now);
                    unitTime = values.years;
                    timeToWaitForNextTrigger = values.nextTriggerTime;
                    unitName = context.getString(R.string.years);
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
                    // In auto mode the minutes step also qualifies whenever hadPowerNap is false,
                    // so seconds are reached only after a power nap.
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
                // Tells the caller when the shown value next changes, so it can redraw then.
                uiHandler.setNextTriggerTime(timeToWaitForNextTrigger);
            } else {
                // Multi-value layouts: an active memorial switches a clone of the settings to the
                // memorial's units, leaving the stored settings unchanged. Checked in order:
                // yearly, year-month-day numbers, month-based, week-based, day-based.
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

                // Without zeros, leading units are hidden while their value is 0, stopping at the
                // first non-zero value; the smallest unit always stays. Example: 0 y, 0 m, 2 w, 3
                // d hides years and months and shows weeks and days.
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


                // Numbers are written only for visible units; visibility was set above.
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
            // Screenshot mode leaves the countdown's own text out.
            if (!SCREENSHOT) {
                setTextViewText(viewModel, R.id.countdownText, countdownSettings.countdownText, uiHandler);
            }
            setTextViewText(viewModel, R.id.countdownTargetLong, countdownSettings.getDateTimeString(context, now, false), uiHandler);
            setExistence(viewModel, R.id.countdownTargetLong, countdownSettings.countdownShowDate, uiHandler);
            setTextViewText(viewModel, R.id.countdownTargetShort, countdownSettings.getDateTimeString(context, now, true), uiHandler);
            setExistence(viewModel, R.id.countdownTargetShort, countdownSettings.countdownShowDate, uiHandler);
        }

        // An UNSPECIFIED measure gives the layout its natural size, and layout must run before
        // draw or nothing is placed.
        int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        viewModel.measure(measureSpec, measureSpec);
        viewModel.layout(0, 0, viewModel.getMeasuredWidth(), viewModel.getMeasuredHeight());
        Bitmap bmp = null;
        try {
            bmp = Bitmap.createBitmap(viewModel.getMeasuredWidth(), viewModel.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            viewModel.draw(canvas);
        } catch (OutOfMemoryError e) {
            // Stores a report with view size and memory figures to be offered later, instead of
            // interrupting the user.
            if (notifyExceptionFixed()) {
                if (notifyExceptionFixed())
                    sendExceptionDebugLogger(context, new Exception("OutOfMemoryError"), "w:" + viewModel.getMeasuredWidth() + " h:" + viewModel.getMeasuredHeight() +
                            " tm:" + Runtime.getRuntime().totalMemory() + " fm: " + Runtime.getRuntime().freeMemory(), true);
            }
        }

        return bmp;
    }

    /**
     * Renders through renderCountdown with its arguments forwarded in order, shows the bitmap in
     * the fit image view when rendering succeeded, then requests garbage collection.
     */
    public static void setCountDownUI(Context c, Calendar now, CountdownSettings countdownSettings, int width, boolean noText, int textColor, CountDownUIHandler countDownUIHandler) {
            Bitmap bitmap = renderCountdown(c, now, countdownSettings, width, noText, textColor, countDownUIHandler);
            if (bitmap != null)
                countDownUIHandler.setBitmap(R.id.countdownImageFit, bitmap);
        System.gc();
    }

    /**
     * Previews one countdown: a clone without the last-period and anniversary memorials is put
     * into a one-item list and shown with countdowns enabled, leaving the stored countdown
     * unchanged.
     */
    public static void showCountdownPreview(final BaseSettingsActivity activity, int requestCode, BaseSettingsData settingsData, BaseCountdownData countdownData) {
        final CountdownListHandler countdownListHandler = new CountdownListHandler();
        CountdownSettings countdownSettings = countdownData.countdownSettings.clone();
        countdownSettings.removeMemorial(CountdownSettings.MEMORIAL_lastMonth);
        countdownSettings.removeMemorial(CountdownSettings.MEMORIAL_last4Weeks);
        countdownSettings.removeMemorial(CountdownSettings.MEMORIAL_last3Weeks);
        countdownSettings.removeMemorial(CountdownSettings.MEMORIAL_last2Weeks);
        countdownSettings.removeMemorial(CountdownSettings.MEMORIAL_lastWeek);
        countdownSettings.removeMemorial(CountdownSettings.MEMORIAL_last10Days);
        countdownSettings.removeMemorial(CountdownSettings.MEMORIAL_showAnniversaryDay);
        countdownListHandler.countdownList.add(countdownSettings);
        showWakeupShow(activity, requestCode, settingsData.mAppSettings,
                createWakeupShowData(false, false, 0, false, settingsData.mAppSettings.weatherSettingsHandler.forecastResolution, false, false, 0, false, "", 0,
                        true, 0, settingsData.mAppSettings.infoAlphaWakeupShow,
                        SELECT_COUNTDOWN_NO, "", countdownListHandler, false, 0, false, null));
    }


    /**
     * The query is URL-decoded twice, so double-encoded text becomes plain: "%2525" gives "%25",
     * then "%". Each "&" part must contain "="; a later duplicate key overwrites the value but
     * keeps the first position.
     */
    public static Map<String, String> getHashMapFromQuery(String str) throws UnsupportedEncodingException {
        String str2 = "UTF-8";
        String str3;
        Map<String, String> query_pairs = new LinkedHashMap<>();
        str3 = URLDecoder.decode(str, str2);
        str3 = URLDecoder.decode(str3, str2);
        String[] pairs = str3.split("&");
        for (String pair : pairs) {
            int idx = pair.indexOf("=");
            query_pairs.put(pair.substring(0, idx), pair.substring(idx + 1));
        }
        return query_pairs;
    }

    /**
     * Builds a dynamic link for the given deep link with this app's Android package, so the link
     * opens in the app when it is installed.
     */
    public static DynamicLink createDynamicLink(Uri uri) {
        return FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(uri)
                .setDomainUriPrefix("https://" + "alarm-links" + ".example")
                // Open links with this app on Android
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("com.gallatra." + "gentlewakeup").build())
                .buildDynamicLink();
    }

    // PERMISSION
    public static boolean needsOverlayPermission(Context context) {
        // Needed only from Android 10 in the main app, and only while the draw-over-apps
        // permission is missing.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Tools.isSeperateApp() && !Settings.canDrawOverlays(context);
    }

    /**
     * Explains why the overlay permission is needed and opens its settings page on OK. The
     * listener gets true once the page has been requested, whether or not the user grants it, and
     * false at once when nothing is needed.
     */
    public static void grantIntentIfNeedsOverlayPermission(final Context context, final AlarmManagement alarmManagement, final AppSettings mAppSettings, final ListenerDecision needsPermission) {
        if (needsOverlayPermission(context)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.accessRequired);
            builder.setMessage(R.string.overlay_permission_desc);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    Intent grantIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    grantIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
                    try {
                        context.startActivity(grantIntent);
                    } catch (ActivityNotFoundException anf) {
                        if (notifyExceptionFixed()) sendExceptionWithAllInfos(context, new Exception(), "startActivity ACTION_MANAGE_OVERLAY_PERMISSION", anf.getMessage(), alarmManagement, mAppSettings, false);
                    }
                    if (needsPermission != null) needsPermission.onDecided(true);
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            if (needsPermission != null) needsPermission.onDecided(false);
        }
    }

    /**
     * Checks the notification settings without a callback at the end of the chain.
     */
    static void nextCheckNotificationKillers(final Context context) {
        checkForNotificationKillers(context, null);
    }

    /**
     * Any answer in the device warning goes on to the notification check, so both run in order.
     */
    static void nextCheckAlarmKillers(final Context context) {
        checkForAlarmKillersAndWarn(context, new AlertResult() {
            @Override
            public void onPositive() { nextCheckNotificationKillers(context); }
            @Override
            public void onNegative() { nextCheckNotificationKillers(context); }
            @Override
            public void onNeutral() { nextCheckNotificationKillers(context); }
        });
    }

    /**
     * Runs the checks one after the other so their dialogs never stack: overlay permission, then
     * system-settings write for brightness, then the device and notification warnings.
     * needsAPermission gets the OR of the first two results; it is called right after the warning
     * chain starts, without waiting for those dialogs.
     */
    public static void alarmSettingsPermissionsCheck(final Context context, final AlarmManagement mAlarmManagement, final AppSettings mAppSettings, final StartActivityProvider startActivityProvider, final ListenerDecision needsAPermission) {
        grantIntentIfNeedsOverlayPermission(context, mAlarmManagement, mAppSettings, new ListenerDecision() {
            @Override
            public void onDecided(final boolean needsOverLayPermission) {
            // For a separate app the brightness check and the warnings are skipped, and only the
            // overlay result is reported.
            if (!isSeperateApp())
                grantIntentIfUsesAnyDeviceBrightnessNotAllowed(context, mAlarmManagement, mAppSettings, new GrantIntentListener() {
                    @Override
                    public void intentIfNeeded(boolean needsPermission, Intent intent) {
                        if (needsPermission) {
                            try {
                                startActivityProvider.startActivity(intent, new StartActivityResponse() {
                                    @Override
                                    public void onActivityResult(int resultCode, Intent data) {
                                        if (resultCode == Activity.RESULT_OK) BrightnessManager.checkAllowed(context);
                                    }
                                });
                            } catch (ActivityNotFoundException anf) {
                                if (notifyExceptionFixed()) sendExceptionWithAllInfos(context, new Exception(), "startActivityForResult ACTION_MANAGE_WRITE_SETTINGS", anf.getMessage(), mAlarmManagement, mAppSettings, false);
                            }
                        }
                        nextCheckAlarmKillers(context);
                        if (needsAPermission != null) needsAPermission.onDecided(needsOverLayPermission || needsPermission);
                    }
                });
            else if (needsAPermission != null) needsAPermission.onDecided(needsOverLayPermission);
            }
        });
    }

    /**
     * Posts a self-clearing warning under id 3 on channel id 5 while the overlay permission is
     * missing.
     */
    public static void osNotifyIfNeedsOverlayPermission(Context context) {
        if (needsOverlayPermission(context)) {
            NotificationManager notificationManager = Tools.getNotificationManager(context);
            NotificationCompat.Builder notificationBuilder = Tools.getAppNotifyBuilder(context, context.getString(R.string.overlay_permission_notify), 5, notificationManager);
            notificationBuilder.setContentTitle(context.getString(R.string.warning));
            notificationBuilder.setAutoCancel(true);
            if (notificationManager != null) {
                debugLogger.addLog("notify", "osNotifyIfNeedsOverlayPermission " + context.getString(R.string.overlay_permission_notify));
                notificationManager.notify(3, notificationBuilder.build());
            }
        }
    }

	// DISPLAY
    public static boolean displayIsOn(PowerManager powerManager) {
        // API 20 and later use isInteractive; older versions use the earlier isScreenOn call.
        if (Build.VERSION.SDK_INT >= 20)
            return powerManager.isInteractive();
        else return powerManager.isScreenOn();
    }

    // CALENDAR
    public static Calendar getCalendarInstance(Context c) {
        // Returns the default-locale calendar; the context does not affect the result.
        return Calendar.getInstance();
    }

    // PREMIUM
    public static void launchKidDay(Context context) {
        // Opens another app's store page through openURL.
        openURL(context, "https://play.google.com/store/apps/details?id=com.gallatra.kidOfTheDay");
    }

    /**
     * Non-cancelable dialog; Download opens the store page of the full app, No only closes.
     */
    public static void showDownloadFullAppDialog(final Context context, String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.get_full_app);
        builder.setMessage(text);
        builder.setIcon(R.drawable.gentle_wakeup);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                launchFreeVersion(context);
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    // TIME
    public static boolean sameDay(long time1, long time2) {
        // Compares day, month and year in the default time zone, so two times a few minutes apart
        // around midnight count as different days.
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(time1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(time2);

        return cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH)
                && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)
                && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
    }

    /**
     * Once the product is unlocked, the title of the "premium" category is cleared.
     */
    public static void removePremiumTextFromCategory(BaseSettingsFragment fragment, Context context, BaseSettingsData baseSettingsData) {
        if (baseSettingsData.mAppSettings.isUnlocked(baseSettingsData.mInAppInfo.productId, getSettings(context)))
            fragment.findPreference("premium").setTitle("");
    }

    /**
     * Countdown screen: countdowns on with the countdown product, weather animation, good-morning
     * text and workout off.
     */
    public static WakeupShowData createCountdownShowData(AppSettings mAppSettings) {
        return createWakeupShowData(false, false, 0, mAppSettings.weatherSettingsHandler.weatherCompactView, mAppSettings.weatherSettingsHandler.forecastResolution, mAppSettings.countdownListHandler.countdownCompactView, false, 0, false, "", 0,
                true, 0, mAppSettings.infoAlphaWakeupShow,
                SELECT_COUNTDOWN_NO, "", mAppSettings.countdownListHandler, false, 0, false, mAppSettings.PRODUCT_COUNTDOWNS);
    }

    /**
     * Workout screen: countdowns off, workout on, and no product attached.
     */
    public static WakeupShowData createWorkoutShowData(AppSettings mAppSettings) {
        return createWakeupShowData(false, false, 0, mAppSettings.weatherSettingsHandler.weatherCompactView, mAppSettings.weatherSettingsHandler.forecastResolution, mAppSettings.countdownListHandler.countdownCompactView, false, 0, false, "", 0,
                false, 0, mAppSettings.infoAlphaWakeupShow,
                SELECT_COUNTDOWN_NO, "", mAppSettings.countdownListHandler, true, 0, false, null);
    }


    /**
     * Weather screen: weather animation and the clothes settings on, countdowns off, no countdown
     * list, with the weather product.
     */
    public static WakeupShowData createWeatherShowData(AppSettings mAppSettings) {
        return createWakeupShowData(false, true, 0, mAppSettings.weatherSettingsHandler.weatherCompactView, mAppSettings.weatherSettingsHandler.forecastResolution,
                mAppSettings.countdownListHandler.countdownCompactView, mAppSettings.weatherSettingsHandler.showClothesSymbols, mAppSettings.weatherSettingsHandler.clothIndex, false, "", 0,
                false, 0, mAppSettings.infoAlphaWakeupShow,
                SELECT_COUNTDOWN_NO, "", null, false, 0, false,  mAppSettings.PRODUCT_WEATHER);
    }

    // ADS
    public static void checkPersonalizedAdsMessage(Context context, final SharedPreferences settings, final AppSettings mAppSettings, final ListenerEvent onFinished) {
        // Shows the ads notice once, for users without no-ads who have not accepted yet and whose
        // initial version is unknown or at least 479. The only button is Accept, and onFinished is
        // called after accepting or at once when nothing is shown.
        if (!mAppSettings.isUnlocked(mAppSettings.PRODUCT_NOADS.productId, settings) && !settings.getBoolean("personalizedAdsChecked", false)
                && (!hasInitialVersion(settings) || getInitialVersion(settings) >= 479)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(String.format(context.getString(R.string.thanks_for_using), getAppName(context)));
            builder.setMessage(R.string.personalized_ads_desc);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    settings.edit().putBoolean("personalizedAdsChecked", true).commit();
                    if (onFinished != null) onFinished.onEvent();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            if (onFinished != null) onFinished.onEvent();
        }
    }

    /**
     * Synchronous query from the local purchase cache; a null list becomes an empty one, so
     * callers can loop without checks.
     */
    public static List<Purchase> listOwnedSubscriptions(BillingClient billingClient) {
        List<Purchase> list = billingClient.queryPurchases(BillingClient.SkuType.SUBS).getPurchasesList();
        if (list == null) list = new ArrayList<>();
        return list;
    }

    /**
     * Same as the subscription variant, for one-time products.
     */
    public static List<Purchase> listOwnedProducts(BillingClient billingClient) {
        List<Purchase> list = billingClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();
        if (list == null) list = new ArrayList<>();
        return list;
    }

    /**
     * Keeps one SKU per purchase in the same order.
     */
    public static List<String> skuList(List<Purchase> purchases) {
        List<String> list = new ArrayList<>();
        for (Purchase purchase : purchases) list.add(purchase.getSku());
        return list;
    }

    /**
     * Relocks every product unlocked in the stored settings that is no longer among the owned ones
     * (compared through containsWithoutDiscount) and returns their store titles, one per line, or
     * "" when nothing changed.
     */
    public static String removeExpiredProducts(BaseSettingsData baseSettingsData, SharedPreferences sharedPreferences, ArrayList<InAppInfo> INAPP_LISTINGS, List<String> ownedProducts, List<SkuDetails> productDetails) {
        String message = "";
        for (InAppInfo inAppInfo : INAPP_LISTINGS) {
            if (baseSettingsData.mAppSettings.isUnlocked(inAppInfo.productId, sharedPreferences) && !baseSettingsData.mAppSettings.containsWithoutDiscount(ownedProducts, inAppInfo.productId)) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                baseSettingsData.mAppSettings.setUnlocked(inAppInfo.productId, editor, false);
                editor.commit();
                message += getListingDetails(inAppInfo.productId, productDetails).getTitle() + "\n";
            }
        }
        return message;
    }

    /**
     * Starts the purchase flow for the SKU's details and returns the billing response code; the
     * purchase itself arrives later through the billing client's listener.
     */
    public static int purchase(BillingClient billingClient, BaseSettingsActivity mAppCompatActivity, String sku, List<SkuDetails> productDetails) {
        BillingResult billingResult = billingClient.launchBillingFlow(mAppCompatActivity, BillingFlowParams.newBuilder().setSkuDetails(getListingDetails(sku, productDetails)).build());
        return billingResult.getResponseCode();
    }

	// VIEW STUFF
    /**
     * Scales a view and its children so that it fits into the bounds of another view.
     *
     * @param scalingRef  The view that should get scaled.
     * @param boundsRef The view that the first view should fill after scaling.
     */
    private void scaleContents(View scalingRef, View boundsRef) {
        // Compute the scaling ratio
        float xScale = (float) boundsRef.getWidth() / scalingRef.getWidth();
        // The smaller ratio is used so the view fits both ways. Example: bounds 200×100 and view
        // 100×100 give 2 and 1, so scale 1.
        float yScale = (float) boundsRef.getHeight() / scalingRef.getHeight();
        float scale = Math.min(xScale, yScale);

        scaleViewAndChildren(scalingRef, scale);
    }

    /**
     * Width and height are given in dp and converted with the display metrics, e.g. 48 dp at
     * density 2 gives 96 px; padding is applied as raw pixels.
     */
    public static void setViewSizeDp(View v, int width, int height, DisplayMetrics metrics, int padding) {
        ViewGroup.LayoutParams params = v.getLayoutParams();
        params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, metrics);
        params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, metrics);
        v.setLayoutParams(params);
        v.setPadding(padding, padding, padding, padding);
    }

    /**
     * The view's layout params must be margin params, because they are cast without a check; all
     * four margins are given in dp.
     */
    public static void setMargin(View v, int left, int right, int top, int bottom, DisplayMetrics metrics) {
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)layoutParams;
        marginLayoutParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, left, metrics);
        marginLayoutParams.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, right, metrics);
        marginLayoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, top, metrics);
        marginLayoutParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bottom, metrics);
        v.setLayoutParams(layoutParams);
    }

    /**
     * Scale a view and all its descendants by the passed in ratio. Note that margins and padding will not be exactly the same as the original zoomed out view due
     * to rounding.
     * @param view View to scale.
     * @param ratio Scale ratio.
     */
    public static void scaleViewAndChildren(View view, float ratio) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

        // Scale width.
        if (layoutParams.width != ViewGroup.LayoutParams.MATCH_PARENT && layoutParams.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
            layoutParams.width *= ratio;
        }

        // Scale height.
        if (layoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT && layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
            layoutParams.height *= ratio;
        }

        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
            marginLayoutParams.leftMargin = (int) (marginLayoutParams.leftMargin * ratio);
            marginLayoutParams.rightMargin = (int) (marginLayoutParams.rightMargin * ratio);
            marginLayoutParams.topMargin = (int) (marginLayoutParams.topMargin * ratio);
            marginLayoutParams.bottomMargin = (int) (marginLayoutParams.bottomMargin * ratio);
        }

        view.setLayoutParams(layoutParams);

        // Padding is scaled like the margins and truncated to whole pixels, which causes the
        // rounding noted above.
        view.setPadding((int) (ratio * view.getPaddingLeft()), (int) (ratio * view.getPaddingTop()), (int) (ratio * view.getPaddingRight()),
                (int) (ratio * view.getPaddingBottom()));

        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // Text size is read and set in pixels so the ratio applies exactly, without a further
            // density conversion.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * ratio);
        }

        // Recursion covers the whole subtree, so nested layouts scale too.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                scaleViewAndChildren(group.getChildAt(i), ratio);
            }
        }
    }

    /**
     * Sets the alpha of every TextView in the subtree; other views keep theirs.
     */
    public static void setTextAlphaAllChildren(View view, float value) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setAlpha(value);
        }

        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setTextAlphaAllChildren(group.getChildAt(i), value);
            }
        }
    }

    /**
     * title is the chooser's heading; the text goes into the shared extras and the subject into
     * EXTRA_SUBJECT.
     */
    public static void shareText(Context context, String text, String title, String subject) {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, text);
        share.putExtra(Intent.EXTRA_TITLE, text);
        share.putExtra(Intent.EXTRA_SUBJECT, subject);
        share.setType("text/plain");
        context.startActivity(Intent.createChooser(share, title));
    }

    /**
     * Whatever the permission result, the bitmap is written as PNG to a fixed file in the app's
     * external files folder, replacing the last share, and shared through the FileProvider
     * authority package name plus ".provider" with a read grant.
     */
    public static void shareImageAndText(final PermissionChecker permissionChecker, final Context context, final String text, final Bitmap bmp, final String shareMenuTitle, final String emailSubject)
    {
        permissionChecker.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new ListenerDecision()
        {
            @Override
            public void onDecided(boolean ok)
            {
                Intent shareIntent = new Intent();

                File file = new File(context.getExternalFilesDir(null) + File.separator + "gentle-wakeup-share.png");
                try
                {
                    OutputStream out = new FileOutputStream(file);
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    out.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                final String AUTHORITY_STRING = ".provider";
                Uri shareImage = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + AUTHORITY_STRING, file);

                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
                shareIntent.putExtra(Intent.EXTRA_STREAM, shareImage);
                shareIntent.setType("image/*");
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(Intent.createChooser(shareIntent, shareMenuTitle));
            }
        });
    }

    /**
     * Adds an install referrer in already encoded form: "recommend" gives
     * "&referrer=utm_source%3Dar%26utm_campaign%3Drecommend", which decodes to
     * "utm_source=ar&utm_campaign=recommend".
     */
    public static String addReferrer(String referrer)
    {
        return "&referrer=utm_source%3Dar%26utm_campaign%3D" + referrer;
    }

    /**
     * Shares a recommendation made of the app name, a short description and the store link with
     * the "recommend" referrer attached.
     */
    public static void recommendApp(Context context)
    {
        String text = context.getString(R.string.Irecommend) + " " + getAppName(context) + "\n" +
                context.getString(R.string.store_short_description) + "\n" +
                "\nPlay Store - " + context.getString(R.string.downloadAndroidText) + " ";

        shareText(context, text + getDownloadLink(context) + addReferrer("recommend"), context.getString(R.string.share), context.getString(R.string.app_recommendation));
    }

    /**
     * True when the current hour is after the given hour and the current time is before the end of
     * the given date (month 1-based). Used to decide whether crash reports are offered.
     */
    public static boolean notifyException(int hour, int date, int month, int year)
    {
        boolean notify = false;
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        int thour = cal.get(Calendar.HOUR_OF_DAY);
        if (thour > hour)
        {
            cal.set(year, month - 1, date);
            long end = cal.getTimeInMillis() + DateUtils.DAY_IN_MILLIS;

            if (System.currentTimeMillis() < end)
                notify = true;
        }
        return notify;
    }

    /**
     * Fixed arguments; whether this returns true depends only on the current clock.
     */
    public static boolean notifyExceptionFixed()
    {
        return notifyException(0, 1, 9, 2019);
    }
    /**
     * Until at least minContacts are checked, the positive button shows how many are missing and
     * stays disabled. Example: minimum 3 with 1 checked shows 2.
     */
    public static void updateSelectContacts(AlertDialog dialog, int minContacts, Context context)
    {
        int numSelected = dialog.getListView().getCheckedItemCount();
        if (numSelected < minContacts)
        {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(String.format(context.getString(R.string.select_min_contacts), minContacts - numSelected));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        }
        else
        {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(R.string.ok);
        }
    }

    /**
     * Lists every email address of every contact, sorted by upper-cased name, one query for the
     * contacts and one per contact for its addresses. items and mails are filled together, so a
     * list position maps to its address. Needs READ_CONTACTS; the result goes to the listener on
     * the positive button.
     */
    public static void selectEmailContacts(final Context context, final int minContacts, EmailContactsResult emailContactsResult)
    {
        final ArrayList<String> items = new ArrayList<>();
        final ArrayList<String> mails = new ArrayList<>();

        ContentResolver cr = context.getContentResolver();

        String ORDER_BY = "upper(" + ContactsContract.Contacts.DISPLAY_NAME + ") ASC";

        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, ORDER_BY);
        if (cur.getCount() > 0)
        {
            while (cur.moveToNext())
            {
                String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                Cursor cur2 = cr.query(
                        ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                        new String[]{id}, null);
                while (cur2.moveToNext())
                {
                    String name = cur2.getString(cur2.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME));
                    String mail = cur2.getString(cur2.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                    if (mail != null)
                    {
                        // Shows only the address when the contact has an empty name, otherwise
                        // "Name (address)".
                        String item = name.isEmpty() ? mail : (name + " (" + mail + ")");
                        items.add(item);
                        mails.add(mail);
                    }
                }
                cur2.close();
            }
        }
        cur.close();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.recommendFriends));
        builder.setMultiChoiceItems(items.toArray(new CharSequence[items.size()]), null, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i, boolean b) {
                AlertDialog dialog = (AlertDialog) dialogInterface;
                Tools.updateSelectContacts(dialog, minContacts, context);
            }
        });
        builder.setPositiveButton(R.string.recommendFriends, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ArrayList<String> selectedMails = new ArrayList<>();

                AlertDialog dialog = (AlertDialog) dialogInterface;

                SparseBooleanArray checked = dialog.getListView().getCheckedItemPositions();

                if (checked != null)
                {
                    for (int j = 0; j < checked.size(); j++)
                    {
                        // Only positions still checked are used, since the sparse array can also
                        // hold positions that were unchecked again.
                        if (checked.valueAt(j))
                            selectedMails.add(mails.get(checked.keyAt(j)));
                    }
                }

                emailContactsResult.onSelected(selectedMails);
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

        // Called after show because the dialog's buttons exist only then.
        Tools.updateSelectContacts(dialog, minContacts, context);
    }

    /**
     * Gets contacts permission if needed, lets the user pick addresses, asks for a sender name and
     * sends one request with name, package name and addresses to the recommendation service. The
     * reply is handled asynchronously. If the permission is refused, nothing further happens.
     */
    public static void sendToFriends(final Context context, final int minContacts, final SendToFriendsResponse sendToFriendsResponse, PermissionRequester permissionRequester)
    {
        EmailContactsResult emailContactsResult = new EmailContactsResult() {
            @Override
            public void onSelected(final ArrayList<String> selectedEmails)
            {
                final EditText input = new EditText(context);

                AlertDialog.Builder inputDialog = new AlertDialog.Builder(context);

                inputDialog.setCancelable(false);
                inputDialog.setMessage("Enter your name:");
                inputDialog.setView(input);
                inputDialog.setPositiveButton(R.string.sendMail, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // "User" is kept only if encoding throws; otherwise the typed name is sent
                        // URL-encoded.
                        String name = "User";
                        try {
                            name = URLEncoder.encode(input.getText().toString(), "UTF-8");
                        } catch (UnsupportedEncodingException e) {}
                        String body = getGooglePackageName();
                        String mails = "";


                        // Addresses are URL-encoded one by one and joined with ";".
                        boolean isFirstMail = true;
                        for (int i = 0; i < selectedEmails.size(); i++)
                        {
                            if (!isFirstMail)
                                mails += ";";
                            else
                                isFirstMail = false;

                            String mail = selectedEmails.get(i);
                            try {
                                mail = URLEncoder.encode(mail, "UTF-8");
                            } catch (UnsupportedEncodingException e) {}
                            mails += mail;
                        }

                        try
                        {
                            HttpClientResponse clientResponse = new HttpClientResponse() {
                                @Override
                                public void onHttpResponse(String reply) {
                                    // A JSON result of 1 means success; 0 carries an error message
                                    // in "msg". A missing reply or invalid JSON is reported as a
                                    // network error.
                                    boolean success = false;
                                    String error = "";
                                    if (reply != null)
                                    {
                                        try {
                                            JSONObject jsonObject = new JSONObject(reply);

                                            int result = jsonObject.getInt("result");
                                            if (result == 0)
                                                error = jsonObject.getString("msg");
                                            success = result == 1;
                                            sendToFriendsResponse.onSendToFriendsResponse(success, error);
                                        }
                                        catch (JSONException e)
                                        {
                                            e.printStackTrace();
                                            sendToFriendsResponse.onSendToFriendsResponse(false, context.getString(R.string.networkError));
                                        }
                                    }
                                    else
                                        sendToFriendsResponse.onSendToFriendsResponse(false, context.getString(R.string.networkError));
                                }
                            };

                            URL url = new URL(String.format("%s?name=%s&body=%s&mails=%s", "https://cgi.app-maker.example/recommend_friends/recommend_friends.cgi", name, body, mails));
                            HttpClient httpClient = new HttpClient();
                            httpClient.delegate = clientResponse;
                            httpClient.execute(url);
                        }
                        catch (MalformedURLException e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
                inputDialog.setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });
                AlertDialog alert = inputDialog.create();
                alert.show();

                input.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        alert.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(s.length() > 0);
                    }
                });
                // Sending stays disabled until a name is typed.
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            }
        };

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
        {
            PermissionResponse permissionResponse = new PermissionResponse() {
                @Override
                public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    {
                        selectEmailContacts(context, minContacts, emailContactsResult);
                    }
                }
            };

            permissionRequester.requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 0, permissionResponse);
        }
        else
        {
            selectEmailContacts(context, minContacts, emailContactsResult);
        }
    }

    /**
     * True as soon as any network reports being connected. Lollipop and later iterate the Network
     * objects; older versions check the older NetworkInfo array.
     */
    public static boolean isInternetConnected(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            for (Network network : cm.getAllNetworks())
            {
                NetworkInfo networkInfo = cm.getNetworkInfo(network);
                if (networkInfo.isConnected())
                    return true;
            }
        }
        else
        {
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null)
            {
                for (int i = 0; i < info.length; i++)
                {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED)
                    {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    // Unschedules the snooze alarm remembered in the settings under "snoozeAlarm", if any.
    public static void unscheduleAnySnoozeAlarm(Context context, AlarmManagement alarmManagement)
    {
        SharedPreferences preferences = getSettings(context);
        // The stored id is reset to -1 after cancelling, so a second call does nothing.
        int alarm = preferences.getInt("snoozeAlarm", -1);
        if (alarm >= 0)
        {
            alarmManagement.unscheduleSystemAlarm(context, alarm);
            debugLogger.addLog("snooze" ,"alarmManagement.unscheduleSystemAlarm " + String.valueOf(alarm));
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("snoozeAlarm", -1);
            editor.commit();
        }
    }

    /**
     * Maps value linearly from minValueClipping..minValueClipping+deltaValueClipping onto the
     * output range, clamped at both ends. Example: value 15, minimum 10, delta 20, output 0..100
     * gives 100*5/20 = 25. Integer math truncates.
     */
    public static int interpolateWithClipping(int value, int minValueClipping, int deltaValueClipping, int minValueOutput, int maxValueOutput)
    {
        if (value <= minValueClipping)
            return minValueOutput;
        else if (value >= minValueClipping + deltaValueClipping)
                return maxValueOutput;
        else
            return minValueOutput + (maxValueOutput - minValueOutput) * (value - minValueClipping) / deltaValueClipping;
    }


    /**
     * Saves the edited alarm, clears skip and shift, then reschedules with alarmHidden true so the
     * scheduling branch runs; silent is false, so no missed-alarm notice appears.
     */
    public static void updateAlarmSettings(Context context, BaseSettingsData baseSettingsData, BaseAlarmSettingsData settings)
    {
        debugLogger.addLog("", "updateAlarmSettings alarmSettingsIndex:" + settings.mAlarmSettingsIndex);
        saveAlarmSettings(context, baseSettingsData.mAlarmManagement, settings.mAlarmSettings, settings.mAlarmSettingsIndex);
        baseSettingsData.mAppSettings.skipTimeStamp = 0;
        baseSettingsData.mAppSettings.shiftMinutes = 0;
        communicateAnyMissedAndScheduleAnyNext(context, true, false, baseSettingsData.mAlarmManagement, baseSettingsData.mAppSettings, baseSettingsData.mFullscreenSettings, false);
    }

    /**
     * Returns false for the free sounds and true for all others. Which extra sounds are free
     * depends on fullVersion: "rain" is free when it is true and premium when it is false. The
     * non-short-circuit | only evaluates all comparisons.
     */
    public static boolean isPremiumMelody(String entry, boolean fullVersion)
    {
        return !(entry.equals("birds") |
            entry.equals("melody") |
            entry.equals("waves") |
            entry.equals("owl") |
            entry.equals("fan") |
            entry.equals("highway") |
            entry.equals("playlist1") |
            (fullVersion ?
            (entry.equals("i811836_river") | entry.equals("rain") | entry.equals("whitenoise") | entry.equals("humming"))
                    :
            (entry.equals("relax") | entry.equals("sleep"))));

    }

    /**
     * Copies each element's toString into a new list, keeping the order.
     */
    public static ArrayList<String> charSequencesToArrayList(CharSequence[] sequence)
    {
        ArrayList<String> result = new ArrayList<>();
        for (int i = 0; i < sequence.length; i++)
        {
            result.add(sequence[i].toString());
        }
        return result;
    }

    /**
     * The value must exist; indexOf returns -1 otherwise and remove(-1) throws. Labels and values
     * are removed at the same index so they stay paired.
     */
    public static void removeEntryFromListPreference(ListPreference preference, String entryString)
    {
        ArrayList<String> entries = charSequencesToArrayList(preference.getEntries());
        ArrayList<String> entryValues = charSequencesToArrayList(preference.getEntryValues());

        int idx = entryValues.indexOf(entryString);

        entries.remove(idx);
        entryValues.remove(idx);

        preference.setEntries(entries.toArray(new CharSequence[entries.size()]));
        preference.setEntryValues(entryValues.toArray(new CharSequence[entryValues.size()]));
    }

    /**
     * Same rule as for the single-choice list: the value must be present.
     */
    public static void removeEntryFromMultiSelectListPreference(MultiSelectListPreference preference, String entryString)
    {
        ArrayList<String> entries = charSequencesToArrayList(preference.getEntries());
        ArrayList<String> entryValues = charSequencesToArrayList(preference.getEntryValues());

        int idx = entryValues.indexOf(entryString);

        entries.remove(idx);
        entryValues.remove(idx);

        preference.setEntries(entries.toArray(new CharSequence[entries.size()]));
        preference.setEntryValues(entryValues.toArray(new CharSequence[entryValues.size()]));
    }


    /**
     * True when the device matches any listed maker; all entries are checked.
     */
    static public boolean alarmKillerFound(Context context)
    {
        boolean result = false;
        for (String manufacturer : alarmKillerManufacturer)
        {
            if (checkAlarmKiller(context, manufacturer))
                result = true;
        }
        return result;
    }

    /**
     * Stores the OS level the first time the check runs, then clears the "already confirmed" flag
     * when it was confirmed below androidOSVersion and the device now runs at or above it.
     * Example: confirmed on 29, now 30, threshold 30 shows the warning again.
     */
    public static void resetAlarmKillerCheckOnOSChange(Context context, SharedPreferences preferences, String manufacturer, int androidOSVersion)
    {
        if (checkAlarmKiller(context, manufacturer))
        {
            if (!preferences.contains("checkedAlarmKillerOS"))
            {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("checkedAlarmKillerOS", android.os.Build.VERSION.SDK_INT);
                editor.commit();
            }

            if (preferences.getBoolean("checkedAlarmKiller", false) &&
                (preferences.getInt("checkedAlarmKillerOS", android.os.Build.VERSION.SDK_INT) < androidOSVersion) &&
                (android.os.Build.VERSION.SDK_INT >= androidOSVersion))
            {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("checkedAlarmKiller", false);
                editor.commit();
            }
        }
    }

    /**
     * Unless already confirmed, shows the warning for the first matching maker and lets that
     * dialog call alertResult. When nothing matches, or the check was already confirmed,
     * onPositive is called right away, so the callback always comes.
     */
    public static void checkForAlarmKillersAndWarn(Context context, AlertResult alertResult)
    {
        SharedPreferences preferences = getSettings(context);

        // One maker gets its confirmation reset after an update to OS level 30 or later.
        resetAlarmKillerCheckOnOSChange(context, preferences, "samsung", 30);

        if (!preferences.getBoolean("checkedAlarmKiller", false))
        {
            boolean alarmKillerFound = false;
            for (int i = 0; i < alarmKillerManufacturer.length && !alarmKillerFound; i++)
            {
                alarmKillerFound = checkAlarmKillerAndWarn(context, alarmKillerManufacturer[i], alarmKillerInfoSite[i], preferences, alertResult);
            }

            if (!alarmKillerFound)
                alertResult.onPositive();
        }
        else
            alertResult.onPositive();
    }

    /**
     * Shown only until the key is confirmed. With showStopper, Done does not store the
     * confirmation, so the warning keeps coming back until Ignore. Otherwise Done stores it and
     * Later does not. Opening settings never stores it. Returns whether the dialog was shown.
     */
    public static boolean warnUser(Context context, final AlertResult alertResult, String appName, final String preferenceKeyConfirmed, final boolean showStopper)
    {
        final SharedPreferences settings = getSettings(context);
        boolean shown = false;
        if (!settings.getBoolean(preferenceKeyConfirmed, false))
        {
            AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
            builderSingle.setTitle(R.string.warning);

            builderSingle.setMessage(appName);
            builderSingle.setCancelable(false);
            builderSingle.setNeutralButton(R.string.open_settings, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    context.startActivity(new Intent(Settings.ACTION_SETTINGS));
                    alertResult.onNeutral();
                }
            });
            builderSingle.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (!showStopper)
                    {
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putBoolean(preferenceKeyConfirmed, true);
                        editor.commit();
                    }
                    alertResult.onPositive();
                }
            });

            if (showStopper)
            {
                builderSingle.setNegativeButton(R.string.ignore, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putBoolean(preferenceKeyConfirmed, true);
                        editor.commit();
                        alertResult.onNegative();
                    }
                });
            }
            else
            {
                builderSingle.setNegativeButton(R.string.later, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertResult.onNegative();
                    }
                });
            }

            AlertDialog dialog = builderSingle.create();
            dialog.show();

            shown = true;
        }

        return shown;
    }

    /**
     * Warns when do-not-disturb or a low notification importance could hide alarm notices. At most
     * one dialog appears, and onFound gets true after any answer or false when nothing is shown.
     */
    public static void checkForNotificationKillers(Context context, final ListenerDecision onFound){
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        AlertResult alertResult=new AlertResult() {
            @Override
            public void onPositive() {
                if (onFound != null) onFound.onDecided(true);
            }

            @Override
            public void onNegative() {
                if (onFound != null) onFound.onDecided(true);
            }

            @Override
            public void onNeutral() {
                if (onFound != null) onFound.onDecided(true);
            }
        };

        boolean wasShown=false;

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M && !isSeperateApp()){
            //Do-not-disturb interruption filter
            int notiImportance = notificationManager.getCurrentInterruptionFilter();

            // Filter value 3 is checked under the key "INTERRUPTION_FILTER_NONE" as a show-stopper
            // and 2 under "INTERRUPTION_FILTER_PRIORITY" as a normal warning.
            if (notiImportance == 3) wasShown=warnUser(context, alertResult,
                    context.getString(R.string.interruption_filter_none),
                    "INTERRUPTION_FILTER_NONE",true);
            else if (notiImportance == 2) wasShown=warnUser(context, alertResult,
                    context.getString(R.string.interruption_filter_priority_new),
                    "INTERRUPTION_FILTER_PRIORITY",false);
        }

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N && !isSeperateApp()) {
            int importanceConst=notificationManager.getImportance();
            if(importanceConst==NotificationManager.IMPORTANCE_LOW
                    || importanceConst==NotificationManager.IMPORTANCE_DEFAULT
                    || importanceConst==NotificationManager.IMPORTANCE_NONE
                    || importanceConst==NotificationManager.IMPORTANCE_MIN){
                // The || skips this warning when a do-not-disturb warning was already shown, so
                // two dialogs never stack.
                wasShown=wasShown || warnUser(context, alertResult,
                        context.getString(R.string.importance_filter),
                            "ImportanceCheck",true);
            }
        }

        if (!wasShown) {
            if (onFound != null) onFound.onDecided(false);
        }
    }

    public static void copySharedPreferences(SharedPreferences src, SharedPreferences dest){
        copySharedPreferences(src, dest, true);
    }

    /**
     * With doClear the target is emptied first, so it becomes an exact copy; without it, keys only
     * present in the target are kept.
     */
    public static void copySharedPreferences(SharedPreferences src, SharedPreferences dest, boolean doClear){
        SharedPreferences.Editor editor=dest.edit();
        if(doClear) editor.clear();
        copySharedPreferences(src, editor);
        editor.commit();
    }

    /**
     * Copies each value by its runtime type; string sets are cast unchecked, and types not listed
     * here are skipped.
     */
    public static void copySharedPreferences(SharedPreferences src, SharedPreferences.Editor dest){
        Map<String,?> keys = src.getAll();

        for(Map.Entry<String,?> entry : keys.entrySet()) {
            Object value=entry.getValue();
            String key=entry.getKey();

            if(value instanceof String) dest.putString(key,(String)value);
            else if(value instanceof Set<?>)
                dest.putStringSet(key, (Set<String>)value);
            else if(value instanceof Integer)
                dest.putInt(key,(Integer)value);
            else if(value instanceof Long)
                dest.putLong(key,(Long)value);
            else if(value instanceof Float)
                dest.putFloat(key,(Float)value);
            else if(value instanceof Boolean)
                dest.putBoolean(key,(Boolean)value);
        }

    }

    /**
     * Starts a background thread that renders 40 sunrise frames for landscape (2400×1200) and then
     * portrait (1200×2400) and saves them as PNG files named "sunrise" plus "l" or "p" and a
     * two-digit number.
     */
    static public void generateSunriseImages(){
        new Thread(new Runnable() {
            public void generateForOrientation(boolean portrait){
                int [] generatorOptions=new int[9];
                // Keyframe rows of nine option values; each frame's options are interpolated
                // between two neighboring rows.
                int [][] generatorOptionsFinal={
                        {220, 84, 87, 0,0,73,0,255,0},
                        {220, 36, 87, 46,0,73,98,255,0},
                        {220, 9, 17, 69, 69, 224, 28, 113,0},
                        {220, 3, 3, 183, 183, 255, 14, 84, 0}};
                // Keyframe times as fractions of the sequence; the last is above 1, so the final
                // frame at 1.0 still finds an upper keyframe.
                float [] generatorOptionsTime={
                        0.0f, 0.5f,0.9f,1.01f};
                int actProcedure=0;

                String root = Environment.getExternalStorageDirectory().toString();
                int iw=portrait?1200:2400;
                int ih=portrait?2400:1200;

                for(int actImg=0; actImg<40; actImg++){
                    Log.d("", "generateSunriseImages: "+(actImg+1)+"/40");
                    // percDone runs from 0 to 1 over the 40 frames. Example: frame 20 gives 20/39
                    // ≈ 0.513, which falls between the keyframes at 0.5 and 0.9.
                    float percDone=(float)actImg/39.0f;
                    while(percDone>=generatorOptionsTime[actProcedure]) actProcedure++;
                    // actProcedure only increases, so each frame interpolates between keyframe
                    // actProcedure-1 and actProcedure; the while loop leaves it at least 1.
                    for(int opc=0; opc<generatorOptionsFinal[actProcedure].length; opc++) {
                        generatorOptions[opc] = (int) scl(percDone,
                                generatorOptionsTime[actProcedure-1], generatorOptionsTime[actProcedure],
                                generatorOptionsFinal[actProcedure-1][opc], generatorOptionsFinal[actProcedure][opc]);
                    }
                    saveImageToExternalStorage(generateSunriseImage(iw,ih, generatorOptions),
                            String.format("sunrise%c%02d", portrait?'p':'l', actImg));
                }
            }
            @Override
            public void run() {
                generateForOrientation(false);
                generateForOrientation(true);
            }
        }).start();

    }

    /**
     * Writes into a "saved_images" folder inside the public Pictures directory, replacing a file
     * of the same name.
     */
    static public void saveImageToExternalStorage(Bitmap image,String name) {
        String root = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).toString();
        File myDir = new File(root + "/saved_images");
        myDir.mkdirs();
        String fname = name+".png";
        File file=new File (myDir, fname);
        if (file.exists ()) file.delete ();
        try {
            FileOutputStream out = new FileOutputStream(file);
            image.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves x speedUp times faster from minX and clamps it to minX..maxX before mapping. Example:
     * speedUp 2 on 0..1 maps 0.3 like 0.6 and 0.7 like 1.
     */
    static float scl_faster(float x, float minX, float maxX, float minY, float maxY, float speedUp){
        x=(x-minX)*speedUp+minX;
        x=Math.min(x,maxX);
        x=Math.max(x,minX);
        return scl(x,minX,maxX,minY,maxY);
    }

    static int hsv2rgb(float h, float s, float v, float b) {
        //h is the hue in degrees
        //s is 0 to 99
        //v is 0 to 99
        //b is 0.0f to 1.0f (brightness)
        int col=Color.HSVToColor(new float[]{h,s/99f,v/99f});
        // Each channel is multiplied by b and truncated, so b 0.5 halves the color's brightness.
        return Color.rgb((int)(Color.red(col)*b), (int)(Color.green(col)*b), (int)(Color.blue(col)*b));
    }

    static int c2m(int x, int y) {
        //Size from center to xy according to pytagoras
        return (int)Math.sqrt(x*x+y*y);
    }

    /**
     * Fills a width×height bitmap pixel by pixel. The distance from the image center picks the
     * zone: star core, sun, sky or outer sky. Each zone interpolates hue, saturation and
     * brightness with scl from the option values.
     */
    static Bitmap generateSunriseImage(int width,int height, int[] generatorOptions){
        int[] pixels=new int[width*height];
        int [] ge=new int[100];

        // Zone radii scale with the smaller half of the image, so the picture keeps its
        // proportions in both orientations.
        ge[1]=generatorOptions[0]*Math.min(width/2,height/2)/255;//radius of stars
        ge[2]=ge[1]+generatorOptions[1]*Math.min(width/2,height/2)*1414/255/1000;//radius of sun
        ge[11]=413-generatorOptions[4];//sun hue
        ge[3]=413-generatorOptions[3];//sky hue
        ge[5]=210*(ge[11]-ge[3])/255;
        ge[6]=generatorOptions[6]*99/255;//sky sat
        ge[7]=ge[2]+generatorOptions[2]*Math.min(width/2,height/2)*1414/255/1000;//radius of sky
        ge[8]=generatorOptions[5]*ge[5]/255;//sun h scl
        ge[9]=(int)Math.sqrt(width*width+height*height)/2;
        ge[13]=generatorOptions[7];//bright of sky and stars
        ge[14]=generatorOptions[8];

        //0: m, 1: starsEnd, 2: sunEnd, 3: sky hue, 5: sunH change
        //10: m new
        //11: sun hue
        //13: sky bright
        int i=0;
        // Pixels are filled row by row, so index i equals y*width+x, which is the layout setPixels
        // expects with stride width.
        for(int y=0; y<height; y++){
            for(int x=0; x<width; x++){
                ge[0]=c2m(x-width/2,y-height/2);
                ge[10]=c2m(x-width/2+ge[1]/2,y-height/2+ge[1]/2);
                float starsSkyV=scl((float)ge[10],0,ge[2],990000,(99-ge[14])*10000);
                if (ge[0] < ge[1]) {
                    //stars
                    pixels[i] = hsv2rgb(
                            0.0f,
                            0,
                            99.0f,
                            starsSkyV / 10000.0f / 99.0f);
                } else if (ge[0] < ge[2]) {
                    pixels[i] = hsv2rgb(
                            scl((float) ge[0], ge[1], ge[2], (float)ge[11], (float)(ge[11]-ge[8]))%360,
                            scl((float) ge[0], ge[1], ge[2], 0.0f, (float)99),
                            99.0f,
                            scl((float)ge[0], ge[1], ge[2], starsSkyV, starsSkyV*ge[13]/255f)/ 10000.0f / 99.0f
                    );
                } else if (ge[0] < ge[7]) {
                    pixels[i] = hsv2rgb(
                            scl((float) ge[0], ge[2], ge[7], (float)(ge[11]-ge[8]), (float)(ge[11]-ge[5]))%360,
                            99.0f, 99.0f,
                            scl((float)ge[0], ge[2], ge[9], (99-ge[14])*ge[13]/255, (99-ge[14]-ge[6])*ge[13]/255)/99.0f
                    );
                } else {
                    pixels[i] = hsv2rgb(
                            scl((float) ge[0], ge[7], ge[9], (float)(ge[11]-ge[5]), ge[3])%360,
                            99.0f, 99.0f,
                            scl((float)ge[0], ge[2], ge[9], (99-ge[14])*ge[13]/255, (99-ge[14]-ge[6])*ge[13]/255)/99.0f
                    );
                }
                i++;
            }
        }
        Bitmap bmp=Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.setPixels(pixels, 0, width, 0, 0, width, height);
        return bmp;
    }

    /**
     * Moves src toward dst by speed without passing it. Example: 10 toward 13 with speed 5 gives
     * 13.
     */
    public static int controlInt(int src, int dst, int speed){
        if(src<dst){
            return Math.min(src + speed, dst);
        }else
            return Math.max(src - speed, dst);
    }

    /**
     * Float version of controlInt with the same step-and-stop rule.
     */
    public static float controlFloat(float src, float dst, float speed){
        if(src<dst){
            return Math.min(src + speed, dst);
        }else
            return Math.max(src - speed, dst);
    }

    /**
     * Every pixel gets the same HSV color while keeping its own alpha, so the image becomes a
     * single-color silhouette of its shape.
     */
    public static void setHSVForImageView(Context context, ImageView imgV, int resource, float hsv[]){

        Bitmap bmp=BitmapFactory.decodeResource(context.getResources(), resource);
        int width=bmp.getWidth();
        int height=bmp.getHeight();
        int [] pixels=new int[width*height];

        bmp.getPixels( pixels, 0, width, 0, 0, width, height);

        for(int i=0;i<bmp.getHeight()*bmp.getWidth();i++){
            pixels[i]=Color.HSVToColor(Color.alpha(pixels[i]), hsv);
        }

        Bitmap bmp2=Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp2.setPixels(pixels, 0, width, 0, 0, width, height);

        imgV.setImageBitmap(bmp2);
    }

    /**
     * true selects the drawable named with the "_n" suffix, false the plain name.
     */
    public static void setImageViewDayOrNight(Context context, ImageView imgV, String resourceString, boolean dayOrNight){
        if(dayOrNight){
            imgV.setImageResource(getDrawableResource(context, resourceString+"_n"));
        }else{
            imgV.setImageResource(getDrawableResource(context, resourceString));
        }

    }

    /**
     * INVISIBLE keeps the view's space in the layout, unlike setExistence, which uses GONE.
     */
    public static void setVisibility(View v, boolean visible){
        if(visible) v.setVisibility(View.VISIBLE);
        else v.setVisibility(View.INVISIBLE);
    }

    public static void setExistence(View v, boolean exists){
        if(exists) v.setVisibility(View.VISIBLE);
        else v.setVisibility(View.GONE);
    }

    /**
     * Input flags follow withSign and decimal. OK is enabled only while the field has text, and
     * text that cannot be parsed is reported as 0. Example: "-3.5" needs both flags. Cancel does
     * not call the listener.
     */
    public static void showGetNumberDialog(Context context, String message, String old, boolean withSign, boolean decimal, final ListenerNumberResult listenerNumberResult){
        AlertDialog.Builder builder=new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setMessage(message);
        LinearLayout originalView=new LinearLayout(context);
        originalView.setOrientation(LinearLayout.VERTICAL);
        final EditText editNumber = new EditText(context);
        int dType=decimal?InputType.TYPE_NUMBER_FLAG_DECIMAL:0;

        editNumber.setInputType(
                InputType.TYPE_CLASS_NUMBER | (withSign?InputType.TYPE_NUMBER_FLAG_SIGNED:0) | dType);
        editNumber.setText(old);
        editNumber.setSelectAllOnFocus(true);
        originalView.addView(editNumber);
        builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                float val=0;
                try{
                    val=Float.parseFloat(editNumber.getText().toString());
                }catch (NumberFormatException e){
                }
                listenerNumberResult.onNumberResult(val);
            }
        });
        builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setView(originalView);
        final AlertDialog alert = builder.create();

        editNumber.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void afterTextChanged(Editable s) {
                alert.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setEnabled(s.length()>0 && editNumber.length()>0);
            }
        });
        alert.show();
        // Set after show because buttons exist only then; initial state follows whether the old
        // value is empty.
        alert.getButton(AlertDialog.BUTTON_POSITIVE)
                .setEnabled(editNumber.length()>0);
    }

    public static int round(float i){
        return Math.round(i);
    }

    /**
     * Uses Date.toString, so the text is in the default time zone and not localized.
     */
    public static String timeToString(long time){
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(time);
        return date.getTime().toString();
    }

    /**
     * For each sound, playlists get a label "Playlist X: name" from the stored playlist, and
     * premium sounds while locked get the premium note. A separate app leaves premium sounds out
     * entirely. listValues and listKeys are filled together and stay parallel.
     */
    public static void addPremiumNoteAndPlaylistToSoundNamesArrayList(BaseSettingsData baseSettingsData,
            CharSequence[] entries, CharSequence[] entryValues, ArrayList<String> listValues, ArrayList<String> listKeys,
            boolean audio, Context context){

        for(int i=0; i<entries.length; i++){
            String strValue=entries[i].toString();
            String strKey=entryValues[i].toString();

            boolean strKeyPremium=isPremiumMelody(strKey, audio);
            if(strKey.startsWith("playlist")){
                SoundPlaylist soundPlaylist=new SoundPlaylist(strKey, strValue, context);
                strValue=context.getString(R.string.playlist)+" "+strValue+": "+soundPlaylist.name;
            }

            if(strKeyPremium && !baseSettingsData.mAppSettings.isUnlocked(baseSettingsData.mInAppInfo.productId, getSettings(context)))
                strValue=strValue+context.getString(R.string.premiumNote);

            if(!(isSeperateApp() && strKeyPremium)){
                listValues.add(strValue);
                listKeys.add(entryValues[i].toString());
            }
        }
    }

    /**
     * Replaces the preference's labels and values with the decorated, possibly shorter, lists.
     */
    public static void addPremiumNoteAndPlaylistToSoundNames(ListPreference alarmMelody, Context context, BaseSettingsData baseSettingsData, boolean audio){
        //Set the names for the premium melodies
        CharSequence [] enV=alarmMelody.getEntryValues();
        CharSequence [] en=alarmMelody.getEntries();

        ArrayList<String> list=new ArrayList<String>();
        ArrayList<String> listKeys=new ArrayList<String>();
        addPremiumNoteAndPlaylistToSoundNamesArrayList(baseSettingsData, en, enV, list, listKeys, audio, context);
        alarmMelody.setEntries(list.toArray(new CharSequence[list.size()]));
        alarmMelody.setEntryValues(listKeys.toArray(new CharSequence[listKeys.size()]));
    }

    /**
     * translationHelpNeeded returns false in this class, so the translation row is removed from
     * its parent.
     */
    public static void setupTranlationPreference(PreferenceFragment settingsFragment, final Context context, String pref_usage_contributeTranslation, PreferenceGroup parent){
        if(translationHelpNeeded() && !isSeperateApp())
            settingsFragment.findPreference(pref_usage_contributeTranslation)
                    .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        public boolean onPreferenceClick(Preference preference) {
                            Tools.openTranslationSupport(context);
                            return true;
                        }});
        else {
            parent.removePreference(settingsFragment.findPreference(pref_usage_contributeTranslation));
        }

    }

    /**
     * Wraps the fall settings handler in its data holder and opens the fall settings screen.
     */
    public static void showSettingsForFall(PreferenceFragment settingsFragment,
                                           BaseSettingsData baseSettingsData,
                                           FallSettingsHandler fallSettingsHandler,
                                           int requestCode,
                                           Class<?> openClass){
        BaseFallSettingsData baseFallSettingsData=new BaseFallSettingsData();
        baseFallSettingsData.fallSettingsHandler=fallSettingsHandler;
        BaseFallSettingsFragment.openFallSettings(settingsFragment, baseSettingsData,
                baseFallSettingsData, requestCode, openClass);
    }

    /**
     * "No" when fall is off, otherwise "yes" with the start time relative to the start.
     */
    public static void updateFallSummary(Context context, Preference pref, boolean pref_useFall, int pref_startFallTime){
        pref.setSummary(!pref_useFall ?
                context.getString(R.string.no) :
                String.format(context.getString(R.string.yes_start_fall_time), formatRelStartTime(context, pref_startFallTime)));
    }

    /**
     * Example: 12 and 6 give "12 breaths per minute -> 6 breaths per minute", using the localized
     * unit.
     */
    public static void updateBreathSummary(Context context, Preference pref, FallSettingsHandler fallSettingsHandler){
        pref.setSummary(
                String.format("%d %s -> %d %s",
                        fallSettingsHandler.fallQuickStartBreathsPerMinute,
                        context.getString(R.string.breaths_per_minute),
                        fallSettingsHandler.fallQuickEndBreathsPerMinute,
                        context.getString(R.string.breaths_per_minute)));
    }

    /**
     * Negative values mean before and positive after the wake-up time; 0 gives the "on wake-up
     * time" text. Example: -10 gives "10 minutes before wake-up".
     */
    public static String formatRelWakeupTime(Context context, int relTime){
        String message=context.getString(R.string.on_wakeup_time);
        if(relTime<0) message=String.format(
                context.getString(R.string.x_minutes_before_wakeup),
                -relTime);
        else if(relTime>0) message=String.format(
                context.getString(R.string.x_minutes_after_wakeup),
                relTime);
        return message;
    }

    /**
     * 0 or negative gives "immediately"; positive values give minutes after the start.
     */
    public static String formatRelStartTime(Context context, int relTime){
        String message=context.getString(R.string.immediately);
        if(relTime>0) message=String.format(
                context.getString(R.string.x_minutes_after_start),
                relTime);
        return message;
    }

    /**
     * 0 or negative gives "at the end"; positive values give minutes before the end.
     */
    public static String formatRelEndTime(Context context, int relTime){
        String message=context.getString(R.string.at_the_end);
        if(relTime>0) message=String.format(
                context.getString(R.string.x_minutes_before_end),
                relTime);
        return message;
    }

    /**
     * Adds when the final level is reached, relative to the wake-up time, unless relTime is 0.
     * Example: relTime -30 and duration 20 reach it at -10, "10 minutes before wake-up".
     */
    public static String updateRiseDurationSummary(Context context, int relTime, int duration){
        String riseDuration=String.format(context.getString(R.string.increment_gently_x_minutes),
                duration);
        return riseDuration+(relTime==0?"":(" "+String.format(context.getString(R.string.reach_final_time), formatRelWakeupTime(context,relTime+duration))));
    }

    /**
     * Only when the fall starts later than the start does it add the time the lowest level is
     * reached.
     */
    public static String updateFallDurationSummary(Context context, int relTime, int duration){
        String fallDuration=String.format(context.getString(R.string.decrement_gently_x_minutes),
                duration);
        return fallDuration+(relTime>0?(" "+String.format(context.getString(R.string.reach_final_time), formatRelStartTime(context,relTime+duration))):"");
    }

    /**
     * Computes a SHA digest of each signing certificate and opens one mail with it in Base64 per
     * signature; lookup or digest errors are silently ignored.
     */
    public static void sendFacebookKeyhash(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Intent mail = new Intent(Intent.ACTION_VIEW);
                mail.setData(Uri.parse("mailto:support@mail.example?subject=KeyHash&body="+
                        Base64.encodeToString(md.digest(), Base64.DEFAULT)));
                context.startActivity(mail);
            }
        }catch(PackageManager.NameNotFoundException e) {
        }catch(NoSuchAlgorithmException e) {
        }
    }

    public static void shareStory(Context context){
        openURL(context,"https://stories.example/share");
    }

    /**
     * Linear search by SKU; returns null when the product is not in the list.
     */
    public static SkuDetails getListingDetails(String productId, List<SkuDetails> skuDetailsList){
        for(SkuDetails skuDetails : skuDetailsList){
            if(skuDetails.getSku().equals(productId)) return skuDetails;
        }
        return null;
    }

    /**
     * "subs" is the billing library's type string for subscriptions.
     */
    public static boolean isSubscription(SkuDetails skuDetails) {
        return skuDetails.getType().equals("subs");
    }

    /**
     * Prices are given in millionths of the currency unit: 1,990,000 micros is 1.99.
     */
    public static double priceValue(SkuDetails skuDetails) {
        return (double) skuDetails.getPriceAmountMicros() / 1000000.0;
    }


    /**
     * Asks for every product's details twice, under its own id and its discount id, plus every
     * bundle, all as one-time products. The result arrives asynchronously in the listener.
     */
    public static void getAllListingDetailsInApp(BillingClient billingClient, AppSettings appSettings, SkuDetailsResponseListener skuDetailsResponseListener) {
        List<String> skuList = new ArrayList<> ();
        for (InAppInfo i: appSettings.ALL_PRODUCTS) {
            skuList.add(i.productId);
            skuList.add(appSettings.addDiscountID(i.productId));

        }
        for (InAppInfo i: appSettings.ALL_BUNDLES) {
            skuList.add(i.productId);
        }
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        // Specify a list of SKUs of in-app or subscription items and specify the `skuType` as either `SkuType.INAPP` or `SkuType.SUBS`.
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(), skuDetailsResponseListener);
    }

    /**
     * Same for subscriptions and their discount ids, queried as subscription type.
     */
    public static void getAllListingDetailsSubs(BillingClient billingClient, AppSettings appSettings, SkuDetailsResponseListener skuDetailsResponseListener) {
        List<String> skuList = new ArrayList<> ();
        for (InAppInfo i: appSettings.allSubscriptions) {
            skuList.add(i.productId);
            skuList.add(appSettings.addDiscountID(i.productId));
        }
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        // Specify a list of SKUs of in-app or subscription items and specify the `skuType` as either `SkuType.INAPP` or `SkuType.SUBS`.
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
        billingClient.querySkuDetailsAsync(params.build(), skuDetailsResponseListener);
    }

    /**
     * Lists the names of all unlocked features and reminds the user to close the settings once.
     */
    public static void showUnlockMessage(final Context context, AppSettings appSettings) {
        String str = appSettings.getUnlockedFeatureNames(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.new_unlocked_feature)
                + "\n"
                + str
                + "\n"
                + context.getString(R.string.close_settings_once)
        );
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog alert = builder.create();
        alert.show();


    }

    /**
     * Unlocks every owned one-time product and subscription not yet unlocked in the settings and
     * shows one message if any was new. It never relocks; removeExpiredProducts does that.
     */
    public static boolean checkForNewUnlocks(BillingClient billingClient, AppSettings appSettings, Context context) {
        List<Purchase> ownedList = listOwnedProducts(billingClient);
        List<String> skuList = skuList(ownedList);
        skuList.addAll(skuList(listOwnedSubscriptions(billingClient)));
        SharedPreferences settings = Tools.getSettings(context);
        boolean aNewUnlock = false;
        for (String sku : skuList) {
            if (appSettings.isUnlocked(sku, settings) == false) {
                SharedPreferences.Editor editor = settings.edit();
                appSettings.setUnlocked(sku, editor, true);
                editor.commit();
                aNewUnlock = true;
            }
        }
        if (aNewUnlock) {
            showUnlockMessage(context, appSettings);
        }
        return aNewUnlock;
    }
    /**
     * Whole days since the stored install date, rounded down.
     */
    public static long getDaysSinceInstallation(SharedPreferences settings) {
        long elapsedTime = System.currentTimeMillis() - getInitialDate(settings);
        return TimeUnit.MILLISECONDS.toDays(elapsedTime);
    }
    /**
     * The install age is added as "install_days" to the analytics events built from this bundle.
     */
    public static Bundle getBundleDaysSinceInstallation(Context context) {
        Bundle bundle = new Bundle();
        bundle.putInt("install_days", (int) getDaysSinceInstallation(getSettings(context)));
        return bundle;
    }


    /**
     * Drops everything up to and including the first dot, then replaces the remaining dots with
     * underscores. Example: "a.b.c" gives "b_c".
     */
    public static String removeFirstPart(String s) {
        int pos = s.indexOf('.');
        if (pos >= 0) {
            s = s.substring(pos + 1);
        }
        pos = s.indexOf('.');
        s = s.replace('.', '_');
        return s;
    }
    /**
     * Turns a product id into the form used in analytics event parameters via removeFirstPart.
     */
    public static String productIDForFirebaseEvent(String productID) {
        productID = removeFirstPart(productID);
        return productID;
    }

    /**
     * The event name is "my_answer_" plus name; the answer is the pressed button's constant.
     */
    public static void firebaseLogDialogAnswer(Context context, String name, int answer) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putInt("answer", answer);
        mFirebaseAnalytics.logEvent("my_answer_" + name, bundle);
    }



    /**
     * Depth-first search by identity for the group that directly holds the preference; null when
     * it is not in the tree.
     */
    private static PreferenceGroup getParent(PreferenceGroup preferenceGroup, Preference preference) {
        int cnt = preferenceGroup.getPreferenceCount();
        for (int i = 0; i < cnt; ++i) {
            Preference current = preferenceGroup.getPreference(i);
            if (current == preference) {
                return preferenceGroup;
            } else if (current instanceof PreferenceGroup) {
                PreferenceGroup result = getParent((PreferenceGroup) current, preference);
                if (result != null) {
                    return result;
                }
            }

        }
        return null;
    }

    /**
     * Throws when the preference is not in the screen, rather than failing silently.
     */
    public static void removePreference(PreferenceFragment preferenceFragment, Preference preference) {
        PreferenceGroup rootPreferenceGroup = preferenceFragment.getPreferenceScreen();
        PreferenceGroup result = getParent(rootPreferenceGroup, preference);
        if (result == null) {
            throw new RuntimeException("Couldn't find preference");
        } else {
            result.removePreference(preference);
        }
    }


    /**
     * Tied to isSeperateApp, which returns false in this class.
     */
    public static boolean flavorWithoutSystemVolume() {
        return isSeperateApp();
    }

    /**
     * Only a separate app drops the custom and instrumental categories from the list.
     */
    public static void removeSoundCategoriesForNightClockApp(ListPreference soundPlaylistPreference) {
        if (isSeperateApp()) {
            CharSequenceArrayPair sc = new CharSequenceArrayPair(soundPlaylistPreference.getEntryValues(), soundPlaylistPreference.getEntries());
            removeSoundCategory(sc, "soundCustom");
            removeSoundCategory(sc, "soundInstrumentalWakeup");
            soundPlaylistPreference.setEntries(sc.entries);
            soundPlaylistPreference.setEntryValues(sc.entryValues);
        }
    }

    /**
     * Keeps all pairs whose value differs from category and rebuilds both arrays, which stay
     * paired.
     */
    public static void removeSoundCategory(CharSequenceArrayPair sc, String category) {
        ArrayList<String> ll1 = new ArrayList<>();
        ArrayList<String> ll2 = new ArrayList<>();
        for (int i = 0; i < sc.entries.length; i++) {
            String w = sc.entryValues[i].toString();
            if (w.equals(category) == false) {
                ll1.add(sc.entries[i].toString());
                ll2.add(w);
            }
        }
        sc.entries = ll1.toArray(new CharSequence[ll1.size()]);
        sc.entryValues = ll2.toArray(new CharSequence[ll2.size()]);
    }

    /**
     * Removes the playlist and "all sounds" categories, since a playlist cannot contain those.
     */
    public static CharSequenceArrayPair removeSoundCategoriesForPlaylist(CharSequence[] entries, CharSequence[] entryValues) {
        CharSequenceArrayPair sc= new  CharSequenceArrayPair(entries, entryValues);
        removeSoundCategory(sc, "soundPlaylist");
        removeSoundCategory(sc, "soundAll");
        return sc;
    }

    /**
     * Walks every sound category except "soundAll". exclude true skips the playlistString
     * category; exclude false keeps only it. Only sounds whose premium status equals
     * premiumMelodies are added, to both lists in step.
     */
    public static void generateAllSounds(boolean premiumMelodies, String playlistString, boolean exclude, Context context, Activity activity, boolean hasPremium, ArrayList<String> entries, ArrayList<String> entryValues) {
        String[] romantic = context.getResources().getStringArray(R.array.soundCategoryValues);
        for (int j = 0; j < romantic.length; j++) {
            String s = romantic[j].toString();
            if (s.equals("soundAll")) {
                continue;
            }
            if (exclude && s.equals(playlistString) || exclude == false && s.equals(playlistString) == false) {
                continue;
            }
            String[] list3Entries = activity.getResources().getStringArray(activity.getResources().getIdentifier(s + "Entries", "array", activity.getPackageName()));
            String[] list3Values = activity.getResources().getStringArray(activity.getResources().getIdentifier(s + "Values", "array", activity.getPackageName()));
            for (int i = 0; i < list3Values.length; i++) {
                if (isPremiumMelody(list3Values[i].toString(), hasPremium) == premiumMelodies) {
                    entries.add(list3Entries[i].toString());
                    entryValues.add(list3Values[i].toString());
                }
            }
        }
    }


    /**
     * Order of the merged list: all free sounds, then premium sounds of the playlistString
     * category, then the remaining premium sounds.
     */
    public static void setAllSoundsForArrayList(Context context, Activity activity, boolean hasPremium, String playlistString, ArrayList<String> entries, ArrayList<String> entryValues) {
        generateAllSounds(false, "", true, context, activity, hasPremium, entries, entryValues);
        generateAllSounds(true, playlistString, false, context, activity, hasPremium, entries, entryValues);
        generateAllSounds(true, playlistString, true, context, activity, hasPremium, entries, entryValues);
    }


    /**
     * Builds the merged list and sets labels and values on the preference.
     */
    public static void setAllSoundsForPreference(Context context, Activity activity, ListPreference soundList, boolean hasPremium, String playlistString) {
        ArrayList<String> entries = new ArrayList<>();
        ArrayList<String> entryValues = new ArrayList<>();
        setAllSoundsForArrayList(context, activity, hasPremium, playlistString, entries, entryValues);
        soundList.setEntries(entries.toArray(new CharSequence[entries.size()]));
        soundList.setEntryValues(entryValues.toArray(new CharSequence[entryValues.size()]));


    }


    /**
     * Returns the old pixel size so it can be restored later.
     */
    public static float scaleAndSaveTextView(TextView view, float factor) {
        float savedTextSize = view.getTextSize();
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX,  view.getTextSize() * factor);
        return savedTextSize;
    }

    /**
     * Keeps a copy of the old size and margins before scaling them by factor, and returns the copy
     * for restoreSavedLayoutParams.
     */
    public static ViewGroup.LayoutParams scaleAndSaveLayoutParams(View view, float factor) {
        ViewGroup.LayoutParams oldLayoutParams;
        ViewGroup.LayoutParams mLayoutParams= view.getLayoutParams();
        if (mLayoutParams instanceof ViewGroup.MarginLayoutParams) {
            oldLayoutParams = new ViewGroup.MarginLayoutParams(mLayoutParams.width, mLayoutParams.height);
            ((ViewGroup.MarginLayoutParams) oldLayoutParams).leftMargin = ((ViewGroup.MarginLayoutParams) mLayoutParams).leftMargin;
            ((ViewGroup.MarginLayoutParams) oldLayoutParams).rightMargin = ((ViewGroup.MarginLayoutParams) mLayoutParams).rightMargin;
            ((ViewGroup.MarginLayoutParams) oldLayoutParams).topMargin = ((ViewGroup.MarginLayoutParams) mLayoutParams).topMargin;
            ((ViewGroup.MarginLayoutParams) oldLayoutParams).bottomMargin = ((ViewGroup.MarginLayoutParams) mLayoutParams).bottomMargin;
        } else {
            oldLayoutParams = new ViewGroup.LayoutParams(mLayoutParams.width, mLayoutParams.height);
        }

        if (mLayoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) mLayoutParams).leftMargin = (int) (factor * ((ViewGroup.MarginLayoutParams) mLayoutParams).leftMargin);
            ((ViewGroup.MarginLayoutParams) mLayoutParams).rightMargin = (int) (factor * ((ViewGroup.MarginLayoutParams) mLayoutParams).rightMargin);
            ((ViewGroup.MarginLayoutParams) mLayoutParams).topMargin = (int) (factor * ((ViewGroup.MarginLayoutParams) mLayoutParams).topMargin);
            ((ViewGroup.MarginLayoutParams) mLayoutParams).bottomMargin = (int) (factor * ((ViewGroup.MarginLayoutParams) mLayoutParams).bottomMargin);
        }

        mLayoutParams.width = (int) (mLayoutParams.width * factor);
        mLayoutParams.height = (int) (mLayoutParams.height * factor);
        view.setLayoutParams(mLayoutParams);
        return oldLayoutParams;
    }
    /**
     * Undoes scaleAndSaveLayoutParams; the saved copy has the same margin type, so the cast holds
     * when both come from the same view.
     */
    public static void restoreSavedLayoutParams(View view, ViewGroup.LayoutParams savedLayoutParams) {
        ViewGroup.LayoutParams mLayoutParams= view.getLayoutParams();
        mLayoutParams.width = savedLayoutParams.width;
        mLayoutParams.height = savedLayoutParams.height;
        if (mLayoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) mLayoutParams).leftMargin = ((ViewGroup.MarginLayoutParams) savedLayoutParams).leftMargin;
            ((ViewGroup.MarginLayoutParams) mLayoutParams).rightMargin = ((ViewGroup.MarginLayoutParams) savedLayoutParams).rightMargin;
            ((ViewGroup.MarginLayoutParams) mLayoutParams).topMargin = ((ViewGroup.MarginLayoutParams) savedLayoutParams).topMargin;
            ((ViewGroup.MarginLayoutParams) mLayoutParams).bottomMargin = ((ViewGroup.MarginLayoutParams) savedLayoutParams).bottomMargin;
        }
        view.setLayoutParams(mLayoutParams);
    }

    /**
     * Labels are the profiles' activity names and values their indices as text, "0", "1", and so
     * on.
     */
    public static void updateClothesProfiles(ListPreference clothesProfile, AppSettings appSettings) {
        ArrayList<String> df12 = new ArrayList<>();
        ArrayList<String> df13 = new ArrayList<>();
        for (int i = 0; i < appSettings.weatherSettingsHandler.clothSettingsHandler.length; i++ ) {
            df13.add(String.valueOf(i));
            df12.add(appSettings.weatherSettingsHandler.clothSettingsHandler[i].weatherActivity);
        }
        clothesProfile.setEntries((CharSequence[]) df12.toArray(new CharSequence[df12.size()]));
        clothesProfile.setEntryValues((CharSequence[]) df13.toArray(new CharSequence[df13.size()]));
    }

    /**
     * Places a short toast at the view's position on screen, moved by dx and dy.
     */
    public static void showToastRelView(Context context, View view, String s, int dx, int dy) {
        Toast toast = Toast.makeText(context, s, Toast.LENGTH_SHORT);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        toast.setGravity(Gravity.TOP | Gravity.LEFT, location[0] + dx, location[1] + dy);
        toast.show();
    }

    /**
     * Shows a one-time tip unless all tips were turned off, this tip was seen, or the install
     * started before version 436. listenerEvent runs exactly once in every case.
     */
    public static void showFirstUserInfo(Context context, String key, String m_title, String m_msg, ListenerEvent listenerEvent) {
        final SharedPreferences settings = Tools.getSettings(context);
        if (settings.getBoolean("noMoreTips", false) || settings.getBoolean(key, false) || hasInitialVersion(settings) && Tools.getInitialVersion(settings) < 436) {
            listenerEvent.onEvent();
            return;
        }
        AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
        alertbox.setTitle(m_title);
        alertbox.setMessage(m_msg);
        alertbox.setCancelable(false);
        alertbox.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean(key, true);
                editor.apply();
                listenerEvent.onEvent();
            }
        });
        alertbox.setNegativeButton(R.string.no_more_tips, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("noMoreTips", true);
                editor.apply();
                listenerEvent.onEvent();
            }
        });
        alertbox.create().show();
    }

    /**
     * Looks up the file path of the URI and checks that the file exists; no access, no row or a
     * null cursor gives false.
     */
    public static boolean soundUriValid(Context context, Uri mediaPath) {
        boolean validResult = false;
        final String[] selection = {MediaStore.Audio.Media.DATA};
        Cursor cursor;
        try {
            cursor = context.getContentResolver().query(mediaPath, selection, null, null, null);
        } catch (SecurityException e) {
            debugLogger.addException(e);
            return false;
        }
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                final String filePath = cursor.getString(0);
                File validFile = new File(filePath);
                validResult = validFile.exists();
            } else {
                validResult = false;
            }
            cursor.close();
        }
        return validResult;
    }

    /**
     * Copies every argument into a new data object; requestCode is set later by showWakeupShow.
     */
    public static WakeupShowData createWakeupShowData(boolean autoSlide, boolean weatherAnimation, int weatherPresentDuration, boolean weatherCompactView, int forecastResolution, boolean countdownCompactView, boolean showClothesSymbols, int clothIndex, boolean showGoodMorning, String goodMorningText, int goodMorningPresentDuration, boolean showCountdowns, int countdownsPresentDuration, float brightness, int selectCountdown, String currentCountdown,  CountdownListHandler countdownListHandler, boolean showWorkout, int workoutPresentDuration, boolean autoStartWorkout, InAppInfo inAppInfo) {
        WakeupShowData wakeupShowData = new WakeupShowData();
        wakeupShowData.showClothesSymbols = showClothesSymbols;
        wakeupShowData.clothIndex = clothIndex;
        wakeupShowData.weatherAnimation = weatherAnimation;
        wakeupShowData.showGoodMorning = showGoodMorning;
        wakeupShowData.showWorkout = showWorkout;
        wakeupShowData.goodMorningText = goodMorningText;
        wakeupShowData.goodMorningPresentDuration = goodMorningPresentDuration;
        wakeupShowData.showCountdowns = showCountdowns;
        wakeupShowData.selectCountdown = selectCountdown;
        wakeupShowData.currentCountdown = currentCountdown;
        wakeupShowData.countdownListHandler = countdownListHandler;
        wakeupShowData.autoSlide = autoSlide;
        wakeupShowData.weatherPresentDuration = weatherPresentDuration;
        wakeupShowData.countdownsPresentDuration = countdownsPresentDuration;
        wakeupShowData.weatherCompactView = weatherCompactView;
        wakeupShowData.forecastResolution = forecastResolution;
        wakeupShowData.countdownCompactView = countdownCompactView;
        wakeupShowData.brightness = brightness;
        wakeupShowData.workoutPresentDuration = workoutPresentDuration;
        wakeupShowData.autoStartWorkout = autoStartWorkout;
        wakeupShowData.inAppInfo = inAppInfo;

        return wakeupShowData;
    }

    /**
     * Passes the settings and show data through the intent. When the lamp is on or night-clock
     * mode is active, their brightness replaces the requested one, and the result comes back under
     * requestCode.
     */
    public static void showWakeupShow(Activity activity, int requestCode, AppSettings appSettings, WakeupShowData wakeupShowData) {
        Intent intent10 = new Intent(activity, WakeupShow.class);
        intent10.putExtra("appSettings", appSettings);

        if (FullscreenActivity.lampOn) {
            //flashlight is switched on
            wakeupShowData.brightness = appSettings.lightAlpha;
        } else if (FullscreenActivity.mode == FullscreenActivity.Mode.NIGHT_CLOCK) {
            wakeupShowData.brightness = appSettings.nightModeHandler.infoAlphaNightModeMoon;
        }
        wakeupShowData.requestCode = requestCode;
        wakeupShowData.toIntent(intent10);
        activity.startActivityForResult(intent10, requestCode);
    }





    /**
     * From API 17 on, the string is read from a separate context with the requested locale,
     * leaving the app's resources unchanged. Older versions switch the shared resources' locale
     * and switch it back afterwards.
     */
    public static String getLocaleStringResource(Locale requestedLocale, int resourceId, Context context)
    {
        String result;


        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.JELLY_BEAN_MR1) { // jellybean
            Configuration config = new Configuration(context.getResources().getConfiguration());
            config.setLocale(requestedLocale);
            result=  context.createConfigurationContext(config).getText(resourceId).toString();
        }
        else{ // Older

            Resources resources = context.getResources();
            Configuration config = resources.getConfiguration();
            Locale savedLocale = config.locale;
            config.locale = requestedLocale;
            resources.updateConfiguration(config, null);

            // retrieve resources from desired locale
            result = resources.getString(resourceId);

            // restore original locale
            config.locale = savedLocale;
            resources.updateConfiguration(config, null);
        }

        return result;
    }

    /**
     * Yes opens the download page to get a newer version; No only closes.
     */
    public static void askCheckNewVersion(final Context context, int titleResID, int msgResID) {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
        alertbox.setTitle(titleResID);
        alertbox.setMessage(context.getString(msgResID) + " " + context.getString(R.string.check_for_new_version));
        alertbox.setCancelable(false);
        alertbox.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                //go to download Site of app
                Tools.openURL(context, Tools.getDownloadLink(context));
            }
        });

        alertbox.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        alertbox.create().show();

    }

    /**
     * Returns null when decoding fails with an unsupported encoding.
     */
    public static String decodeURLString(String str){
        String result = null;
        try {
            result = URLDecoder.decode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Decodes the whole URI string, not only its query.
     */
    public static String decodeURL(Uri uri) {
        return decodeURLString(uri.toString());
    }

    /**
     * Applies a shared countdown link to mCountdownSettings. Invalid checksum, newer link version
     * or unknown style stop it with a message and return false. Each present parameter then
     * overrides one field; parameters other than "c" are parsed without a guard, so a malformed
     * number throws to the caller. Returns true when applied.
     */
    public static boolean configureFromCountdownDeepLink(final Context context, int startDiff, final CountdownSettings mCountdownSettings, Uri deepLink, boolean bShowMessage) {

        boolean bOK = false;
        if (deepLink.getQueryParameter("c") != null) {
            try {
                long nQuery = Long.valueOf(deepLink.getQueryParameter("c"));
                // The checksum is the sum of per-value CRC32s over every query parameter except "c",
                // so reordering parameters does not change it, but any edited value does; a
                // non-numeric "c" counts as an invalid link.
                if (getQueryCheckSumExcludeParamC(deepLink) == nQuery) {
                    bOK = true;
                }
            } catch (NumberFormatException e) {
                debugLogger.addException(e);
            }
        }
        if (bOK == false) {
            showMessage(context.getString(R.string.countdown_link_invalid), context);
            return false;
        }
        // Links made by a newer version (v above 1) suggest updating instead of being applied.
        if (deepLink.getQueryParameter("v") != null) {
            if (Integer.valueOf(deepLink.getQueryParameter("v")) > 1) {
                askCheckNewVersion(context, R.string.old_version, R.string.old_link_desc);
                return false;
            }
        }
        if (deepLink.getQueryParameter("st") != null) {
            // The style must name an existing layout; getIdentifier returns 0 otherwise.
            if (getLayoutResource(context, deepLink.getQueryParameter("st")) == 0) {
                askCheckNewVersion(context, R.string.countdown_not_found, R.string.countdown_not_found_desc);
                return false;
            }
            mCountdownSettings.countdownStyle = deepLink.getQueryParameter("st");
        }
        if (deepLink.getQueryParameter("rd") != null) {
            mCountdownSettings.repeatStartDateDay = Integer.valueOf(deepLink.getQueryParameter("rd"));
        }
        if (deepLink.getQueryParameter("rm") != null) {
            mCountdownSettings.repeatStartDateMonth = Integer.valueOf(deepLink.getQueryParameter("rm"));
        }
        if (deepLink.getQueryParameter("ry") != null) {
            mCountdownSettings.repeatStartDateYear = Integer.valueOf(deepLink.getQueryParameter("ry"));
        }
        if (deepLink.getQueryParameter("wh") != null) {
            mCountdownSettings.wakeUpHour = Integer.valueOf(deepLink.getQueryParameter("wh"));
        }
        if (deepLink.getQueryParameter("wm") != null) {
            mCountdownSettings.wakeUpMinute = Integer.valueOf(deepLink.getQueryParameter("wm"));
        }
        // "ft" is a millisecond timestamp that sets both start date and start time.
        if (deepLink.getQueryParameter("ft") != null) {
            Calendar timePoint = Calendar.getInstance();
            timePoint.setTimeInMillis(Long.valueOf(deepLink.getQueryParameter("ft")));
            mCountdownSettings.setStartDate(timePoint);
            mCountdownSettings.setStartTime(timePoint);
        }
        if (deepLink.getQueryParameter("te") != null) {
            mCountdownSettings.countdownText = deepLink.getQueryParameter("te");
        }
        if (deepLink.getQueryParameter("si") != null) {
            mCountdownSettings.countdownSingleUnit = deepLink.getQueryParameter("si");
        }
        if (deepLink.getQueryParameter("sz") != null) {
            // getBooleanQueryParameter treats "false" and "0" as false and any other value as
            // true.
            mCountdownSettings.countdownShowZeros = deepLink.getBooleanQueryParameter("sz", mCountdownSettings.countdownShowZeros);
        }
        if (deepLink.getQueryParameter("sd") != null) {
            mCountdownSettings.countdownShowDate = deepLink.getBooleanQueryParameter("sd", mCountdownSettings.countdownShowDate);
        }
        if (deepLink.getQueryParameter("up") != null) {
            mCountdownSettings.countdownArrowUp = deepLink.getBooleanQueryParameter("up", mCountdownSettings.countdownArrowUp);
        }
        if (deepLink.getQueryParameter("do") != null) {
            mCountdownSettings.countdownArrowDown = deepLink.getBooleanQueryParameter("do", mCountdownSettings.countdownArrowDown);
        }
        if (deepLink.getQueryParameter("fo") != null) {
            mCountdownSettings.countdownForward = deepLink.getBooleanQueryParameter("fo", mCountdownSettings.countdownForward);
        }
        if (deepLink.getQueryParameter("sh") != null) {
            mCountdownSettings.countdownShowUnits = deepLink.getBooleanQueryParameter("sh", mCountdownSettings.countdownShowUnits);
        }
        if (deepLink.getQueryParameter("au") != null) {
            mCountdownSettings.countdownAutoUnit = deepLink.getBooleanQueryParameter("au", mCountdownSettings.countdownAutoUnit);
        }
        if (deepLink.getQueryParameter("re") != null) {
            mCountdownSettings.countdownRepeat = deepLink.getQueryParameter("re");
        }
        if (deepLink.getQueryParameter("mu") != null) {
            mCountdownSettings.countdownMultiUnit = Integer.valueOf(deepLink.getQueryParameter("mu"));
            // A non-zero startDiff also drops the seconds unit.
            if (startDiff != 0) {
                mCountdownSettings.removeMultiUnit(CountdownSettings.UNIT_BIT_SECONDS);
            }
        }
        if (deepLink.getQueryParameter("me") != null) {
            mCountdownSettings.countdownMemorial = Integer.valueOf(deepLink.getQueryParameter("me"));
        }
        if (bShowMessage) {
            showMessage(context.getString(R.string.countdown_configured_by_link), context);
        }
        return true;
    }

    /**
     * Adds the CRC32 of each query value except "c", using the platform default charset. The sum
     * does not depend on parameter order, and the long type leaves room for many parameters.
     */
    public static long getQueryCheckSumExcludeParamC(Uri deepLink) {

        long crc = 0;
        for (String arg:deepLink.getQueryParameterNames()) {
            if (!arg.equals("c")) {
                CRC32 oCRC32 = new CRC32();
                oCRC32.update(deepLink.getQueryParameter(arg).getBytes());
                crc += oCRC32.getValue();
            }
        }
        return crc;
    }

    /**
     * Shows a message with the URL when no app can open it, instead of crashing.
     */
    public static void openURL(Context context, String strUrl) {

        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl)));
        } catch (Exception ex) {
            debugLogger.addException(ex);
            showMessage(String.format(context.getString(R.string.could_not_load_website), strUrl), context);
        }
    }

    /**
     * Lists launchable apps sorted by label, ignoring case. The chosen app's package name becomes
     * the alarm's start app and listenerEvent fires; apps that cause errors are logged and
     * skipped.
     */
    public static void selectStartApp(final Context context, final AlarmSettings mAlarmSettings, final ListenerEvent listenerEvent) {

        final PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        Collections.sort(packages, new Comparator<ApplicationInfo>() {
            @Override
            public int compare(ApplicationInfo o1, ApplicationInfo o2) {
                return o1.loadLabel(pm).toString().compareToIgnoreCase(o2.loadLabel(pm).toString());
            }
        });
        // Names and labels are added together, so a list position maps back to its package.
        final List<String> packageNames = new ArrayList<String>();
        List<String> displayNames = new ArrayList<String>();
        for (ApplicationInfo packageInfo : packages) {
            try {
                if (pm.getLaunchIntentForPackage(packageInfo.packageName) != null) {
                    packageNames.add(packageInfo.packageName);
                    displayNames.add(packageInfo.loadLabel(pm).toString());
                }
            } catch (Exception ex) {
                debugLogger.addLog("", "packageInfo " + packageInfo.packageName + " error " + ex.getMessage());
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.make_selection);
        final CharSequence[] items = displayNames.toArray(new CharSequence[displayNames.size()]);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mAlarmSettings.startApp = packageNames.get(which);
                listenerEvent.onEvent();
            }
        });
        AlertDialog.Builder dialogBuilder = builder;
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * Joins three resource strings with spaces for the get-full-app promotion.
     */
    public static String getNeedMoreFeaturesDownloadFullAppSummary(Context context) {
        return context.getString(R.string.need_more_features_question) + " " + context.getString(R.string.part_bigger_app) + " " + context.getString(R.string.download_full_app_desc);
    }

    /**
     * Returns false in this class, so setupTranlationPreference removes the translation row.
     */
    public static boolean translationHelpNeeded() {
        return false;
    }
    
    /**
     * Any non-zero period counts as premium.
     */
    public static boolean isPremiumTimePeriod(int nFinalPeriod) {
        return nFinalPeriod != 0;
    }

    /**
     * Returns false in this class; all branches marked for a separate app are therefore not taken
     * here.
     */
    public static boolean isSeperateApp() {
        return false;
    }

    /**
     * Holds one maker name with its FAQ id, the same pairing the two static arrays keep by index;
     * as a non-static inner class it needs a Tools instance.
     */
    class AlarmKillerData {
        public String manufacturer;
        public String infoSite;
        AlarmKillerData(String manufacturer, String infoSite) {
            this.manufacturer = manufacturer;
            this.infoSite = infoSite;
        }
    }

    /**
     * Runs each settings migration at most once. Every step is gated on the stored initial version
     * and on its own done flag, so rerunning at startup does not reapply it.
     */
    public static void migration(Context context, Activity activity) {

        hasInitialVersion(getSettings(context));

        // if hasInitialVersion(tempSettings) is false and the old preference file exists, copy the settings to recent version
        if (!hasInitialVersion(getSettings(context)) && hasInitialVersion(context.getSharedPreferences("GentleWakeup", Activity.MODE_PRIVATE))) {
            if (getInitialVersion(context.getSharedPreferences("GentleWakeup", Activity.MODE_PRIVATE)) <= 201) {
                copySharedPreferences(context.getSharedPreferences("GentleWakeup",Activity.MODE_PRIVATE), getSettings(context));
            }
        }

        SharedPreferences tempSettings = getSettings(context);
        // Without a recorded initial version there is nothing to migrate, so later steps do not
        // run.
        if (!hasInitialVersion(tempSettings)) {
            return;
        } else if (getInitialVersion(tempSettings) < 200) {
            // Converts the seven weekday booleans of each alarm into a bit mask with one bit per
            // Calendar day constant. Example: Monday (2) and Friday (6) give 4 + 64 = 68. Only
            // alarms with at least one day become weekly individual-weekday alarms.
            if (!tempSettings.getBoolean("repeatMigrate", false)) {
                SharedPreferences.Editor editor = tempSettings.edit();
                int nNumAlarmSettings = tempSettings.getInt("numAlarmSettings", 0);
                String suffix;
                for (int f = 0; f < nNumAlarmSettings; ++f) {
                    suffix = String.valueOf(f);
                    int nWeekDaysBits = 0;

                    if (tempSettings.getBoolean("repeatMondays_" + suffix, false)) {
                        nWeekDaysBits |= 1 << Calendar.MONDAY;
                    }
                    if (tempSettings.getBoolean("repeatTuesdays_" + suffix, false)) {
                        nWeekDaysBits |= 1 << Calendar.TUESDAY;
                    }
                    if (tempSettings.getBoolean("repeatWednesdays_" + suffix, false)) {
                        nWeekDaysBits |= 1 << Calendar.WEDNESDAY;
                    }
                    if (tempSettings.getBoolean("repeatThursdays_" + suffix, false)) {
                        nWeekDaysBits |= 1 << Calendar.THURSDAY;
                    }
                    if (tempSettings.getBoolean("repeatFridays_" + suffix, false)) {
                        nWeekDaysBits |= 1 << Calendar.FRIDAY;
                    }
                    if (tempSettings.getBoolean("repeatSaturdays_" + suffix, false)) {
                        nWeekDaysBits |= 1 << Calendar.SATURDAY;
                    }
                    if (tempSettings.getBoolean("repeatSundays_" + suffix, false)) {
                        nWeekDaysBits |= 1 << Calendar.SUNDAY;
                    }
                    if (nWeekDaysBits != 0) {
                        editor.putString("repeatProfile_" + suffix, "individualWeekdays");
                        editor.putString("repeatFrequency_" + suffix, "weekly");
                        editor.putInt("repeatWeekdaysBits_" + suffix, nWeekDaysBits);
                    }
                }
                editor.putBoolean("repeatMigrate", true);
                editor.commit();
            }
        }

        // split the single sound name into wake-up (_0) and sound (_1) entries with display names
        if (hasInitialVersion(tempSettings) && getInitialVersion(tempSettings) < 240) {

            // Splits the single sound name into a first sound "_0" and a wake-up sound "_1". A
            // wake-up sound still set to the internal "same" becomes "melody" with
            // soundChangeFinal false; any other choice keeps it with soundChangeFinal true.
            // Display names are looked up from the sound arrays.
            if (!tempSettings.getBoolean("sameMigrate", false)) {
                SharedPreferences.Editor editor = tempSettings.edit();
                int nNumAlarmSettings = tempSettings.getInt("numAlarmSettings", 0);

                for (int f = 0; f < nNumAlarmSettings; ++f) {

                    String sIdx = String.valueOf(f);
                    String soundNameTemp = tempSettings.getString("soundName_" + sIdx, "birds");
                    String soundInternalNameWakeUpTemp = tempSettings.getString("soundInternalName_" + sIdx + "_1", "same");
                    int soundProviderTypeWakeUpTemp = tempSettings.getInt("soundProviderType_" + sIdx + "_1", SoundProviderHandler.SoundProviderType.INTERN.ordinal());

                    if (soundInternalNameWakeUpTemp.equals("same") && soundProviderTypeWakeUpTemp == SoundProviderHandler.SoundProviderType.INTERN.ordinal()) {
                        soundInternalNameWakeUpTemp = "melody";
                        soundProviderTypeWakeUpTemp = SoundProviderHandler.SoundProviderType.INTERN.ordinal();
                        editor.putInt("soundProviderType_" + sIdx + "_1", soundProviderTypeWakeUpTemp);

                        editor.putBoolean("soundChangeFinal_" + sIdx, false);

                    } else {
                        editor.putBoolean("soundChangeFinal_" + sIdx, true);
                    }

                    editor.putString("soundInternalName_" + sIdx + "_0", soundNameTemp);
                    editor.putString("soundInternalName_" + sIdx + "_1", soundInternalNameWakeUpTemp);

                    editor.putString("soundInternalDisplayName_" + sIdx + "_0",
                            entryForValue(soundNameTemp, activity.getResources().getStringArray(R.array.soundNameEntries), activity.getResources().getStringArray(R.array.soundNameValues)));
                    editor.putString("soundInternalDisplayName_" + sIdx + "_1",
                            entryForValue(soundInternalNameWakeUpTemp, activity.getResources().getStringArray(R.array.soundNameEntries), activity.getResources().getStringArray(R.array.soundNameValues)));
                }
                editor.putString("nightModeSoundInternalDisplayName", entryForValue(tempSettings.getString("nightModeSoundInternalName", "owl"), activity.getResources().getStringArray(R.array.soundNameEntries), activity.getResources().getStringArray(R.array.soundNameValues)));

                editor.putBoolean("sameMigrate", true);
                editor.commit();
            }
        }

        // merge internal/external sound names into soundName/soundDisplayName/soundCategory
        // and add the ramp time after snooze to the snooze length
        if (hasInitialVersion(tempSettings) && getInitialVersion(tempSettings) < 250) {

            // Merges the internal and external sound keys of both sounds and of night mode into
            // single soundName and soundDisplayName keys, and adds the ramp time after snooze to
            // the snooze length (defaults 5 + 5 = 10).
            if (!tempSettings.getBoolean("soundNameMigrate", false)) {
                SharedPreferences.Editor editor = tempSettings.edit();
                int nNumAlarmSettings = tempSettings.getInt("numAlarmSettings", 0);

                for (int f = 0; f < nNumAlarmSettings; ++f) {

                    soundNameMigrate(tempSettings, editor, "soundProviderType", "soundInternalName", "soundInternalDisplayName", "soundExternalName", "soundExternalDisplayName", "soundCategory", "_" + f + "_0", "_" + f + "_0");
                    soundNameMigrate(tempSettings, editor, "soundProviderType", "soundInternalName", "soundInternalDisplayName", "soundExternalName", "soundExternalDisplayName", "soundCategory", "_" + f + "_1", "_" + f + "_1");

                    int nNewSnoozeLength = tempSettings.getInt("snoozeLengthMinutes_" + f, 5) + tempSettings.getInt("rampDurationMinutesAfterSnooze_" + f, 5);
                    editor.putInt("snoozeLengthMinutes_" + f, nNewSnoozeLength);
                }
                soundNameMigrate(tempSettings, editor, "nightModeSoundProviderType", "nightModeSoundInternalName", "nightModeSoundInternalDisplayName", "nightModeSoundExternalName", "nightModeSoundExternalDisplayName", "nightModeSoundCategory", "", "_nightMode");

                editor.putBoolean("soundNameMigrate", true);
                editor.commit();
            }
        }

        // new snoozeLength without added rampTime
        if (hasInitialVersion(tempSettings) && getInitialVersion(tempSettings) < 431) {

            // Takes the ramp time out of the snooze length again, at least 1. Example: 12 - 5
            // gives 7; 3 - 5 gives 1. For installs below 250 both steps run in one start; the
            // earlier commit is already visible here, so the length returns to its value before
            // the addition unless the floor of 1 applies.
            if (!tempSettings.getBoolean("snoozeMigrate", false)) {
                SharedPreferences.Editor editor = tempSettings.edit();
                int nNumAlarmSettings = tempSettings.getInt("numAlarmSettings", 0);

                for (int f = 0; f < nNumAlarmSettings; ++f) {

                    int nNewSnoozeLength = tempSettings.getInt("snoozeLengthMinutes_" + f, 10) - tempSettings.getInt("rampDurationMinutesAfterSnooze_" + f, 5);
                    nNewSnoozeLength = Math.max(1, nNewSnoozeLength);
                    editor.putInt("snoozeLengthMinutes_" + f, nNewSnoozeLength);
                }
                editor.putBoolean("snoozeMigrate", true);
                editor.commit();
            }
        }

        // reset the memorial filter and show the anniversary day for memorial countdowns
        if (hasInitialVersion(tempSettings) && getInitialVersion(tempSettings) < 468) {

            // The "remembranceMigrate" done flag keeps this step from rerunning.
            if (!tempSettings.getBoolean("remembranceMigrate", false)) {
            // A "memorial" list filter becomes "none", and every memorial countdown gets the
            // anniversary-day memorial.
            SharedPreferences.Editor editor = tempSettings.edit();
            CountdownListHandler mCountdownListHandler = new CountdownListHandler();
            mCountdownListHandler.getSettings(tempSettings);
            if ("memorial".equals(mCountdownListHandler.countdownFilter)) {
                mCountdownListHandler.countdownFilter = "none";
            }
            for (int f = 0; f < mCountdownListHandler.countdownList.size(); ++f) {
                CountdownSettings mCountdownSettings = mCountdownListHandler.countdownList.get(f);
                if (mCountdownSettings.countdownMemorial > 0) {
                    mCountdownSettings.addMemorial(CountdownSettings.MEMORIAL_showAnniversaryDay);
                }
            }
            mCountdownListHandler.putSettings(editor);

            editor.putBoolean("remembranceMigrate", true);
            editor.commit();
            }
        }
    }

    /**
     * Takes the name and display name from the external keys when the stored type is external and
     * from the internal keys otherwise, writing them under soundName or soundDisplayName plus
     * idxFinal. Example: suffix "_3_0" reads "soundInternalName_3_0" and writes "soundName_3_0".
     * Empty values are not written, so existing keys stay.
     */
    public static void soundNameMigrate(SharedPreferences tempSettings, SharedPreferences.Editor editor, String soundProviderTypeTemp, String soundInternalNameTemp, String soundInternalDisplayNameTemp, String soundExternalNameTemp, String soundExternalDisplayNameTemp, String soundCategoryTemp, String idxInternalTemp, String idxFinal) {
        String soundNameTemp = tempSettings.getString(soundInternalNameTemp + idxInternalTemp, "");
        String soundDisplayNameTemp = tempSettings.getString(soundInternalDisplayNameTemp + idxInternalTemp, "");
        String soundExternalNameTemp2 = tempSettings.getString(soundExternalNameTemp + idxInternalTemp, "");
        String soundExternalDisplayNameTemp2 = tempSettings.getString(soundExternalDisplayNameTemp + idxInternalTemp, "");
        String soundCategoryTemp2 = tempSettings.getString(soundCategoryTemp + idxInternalTemp, "");
        if (tempSettings.getInt(soundProviderTypeTemp + idxInternalTemp, SoundProviderHandler.SoundProviderType.INTERN.ordinal()) == SoundProviderHandler.SoundProviderType.EXTERN.ordinal()) {
            if (!soundExternalNameTemp2.isEmpty()) {
                editor.putString("soundName" + idxFinal, soundExternalNameTemp2);
            }
            if (!soundExternalDisplayNameTemp2.isEmpty()) {
                editor.putString("soundDisplayName" + idxFinal, soundExternalDisplayNameTemp2);
            }
        } else {
            if (!soundNameTemp.isEmpty()) {
                editor.putString("soundName" + idxFinal, soundNameTemp);
            }
            if (!soundDisplayNameTemp.isEmpty()) {
                editor.putString("soundDisplayName" + idxFinal, soundDisplayNameTemp);
            }
        }
        if (!soundCategoryTemp2.isEmpty()) {
            editor.putString("soundCategory" + idxFinal, soundCategoryTemp2);
        }
    }

    /**
     * Asks asynchronously for a dynamic link that opened the activity. If there is one, a dialog
     * offers to add it as a new countdown at the top of the list, copy a fresh link to the
     * clipboard, or cancel. An IllegalStateException from the lookup is only logged.
     */
    public static void handleDynamicLinks(final Context context, final Activity activity, final AppSettings mAppSettings, final ListenerEvent listenerEventAdded) {

        try {
            FirebaseDynamicLinks.getInstance()
                    .getDynamicLink(activity.getIntent())
                    .addOnSuccessListener(activity, new OnSuccessListener<PendingDynamicLinkData>() {
                        @Override
                        public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                            if (pendingDynamicLinkData != null) {
                                final Uri deepLink = pendingDynamicLinkData.getLink();

                                AlertDialog.Builder builder = new AlertDialog.Builder(context)
                                        .setTitle(R.string.shared_countdown)
                                        .setCancelable(false)
                                        .setMessage(R.string.countdown_link_received_desc);
                                DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                CountdownSettings mCountdownSettingsTemp = new CountdownSettings("");
                                                // The countdown is added and saved only when the
                                                // link passed all checks; otherwise
                                                // configureFromCountdownDeepLink has already shown
                                                // its message.
                                                if (configureFromCountdownDeepLink(context, 0, mCountdownSettingsTemp, deepLink, true)) {
                                                    mAppSettings.countdownListHandler.countdownList.add(0, mCountdownSettingsTemp);
                                                    saveAppSettings(context, mAppSettings);
                                                    firebaseLogDialogAnswer(context, "shared_countdown", DialogInterface.BUTTON_POSITIVE);
                                                    if (listenerEventAdded != null) {
                                                        listenerEventAdded.onEvent();
                                                    }
                                                }
                                                break;
                                            case DialogInterface.BUTTON_NEGATIVE:
                                                firebaseLogDialogAnswer(context, "shared_countdown", DialogInterface.BUTTON_NEGATIVE);
                                                break;
                                            case DialogInterface.BUTTON_NEUTRAL:
                                                DynamicLink dynamicLink = createDynamicLink(deepLink);
                                                ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
                                                ClipData clip = ClipData.newRawUri(activity.getString(R.string.countdown_link), dynamicLink.getUri());
                                                clipboard.setPrimaryClip(clip);
                                                showMessage(activity.getString(R.string.link_clipboard), context);
                                                firebaseLogDialogAnswer(context, "shared_countdown", DialogInterface.BUTTON_NEUTRAL);
                                                break;
                                        }
                                    }
                                };
                                builder.setPositiveButton(R.string.add, dialogListener);
                                builder.setNeutralButton(R.string.clipboard, dialogListener);
                                builder.setNegativeButton(R.string.cancel, dialogListener);
                                AlertDialog.Builder dialogBuilder = builder;
                                AlertDialog dialog = dialogBuilder.create();
                                dialog.show();
                            }
                        }
                    })
                    .addOnFailureListener(activity, new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            debugLogger.addLog("", "getDynamicLink:onFailure");
                        }
                    });
        } catch(java.lang.IllegalStateException ex) {
            debugLogger.addException(ex);
        }
    }

    /**
     * Compound drawables need explicit bounds; both sides are scaled by scaleFraction. Example:
     * size 100 at scale 0.77 gives 77 px.
     */
    public static void setImageForButtonWithScaleFraction(Context context, Button button, int imageResource, int size, int fineSize, DisplayMetrics metrics) {
        Drawable imgDrawable = ContextCompat.getDrawable(context, imageResource);
        imgDrawable.setBounds(0, 0, (int)(size * scaleFraction(metrics)), (int)(fineSize * scaleFraction(metrics)));
        button.setCompoundDrawables(imgDrawable, null, null, null);
    }

    /**
     * Removes every compound drawable from the button.
     */
    public static void clearImageForButton(Button button) {
        button.setCompoundDrawables(null, null, null, null);
    }

    /**
     * Returns the fixed store link of this package; the context does not affect it.
     */
    public static String getDownloadLink(Context context) {
        return "https://play.google.com/store/apps/details?id=com.gallatra.gentlewakeup";
    }

    /**
     * Returns the fixed package name, which sendToFriends uses as the request body.
     */
    public static String getGooglePackageName() {
        return "com.gallatra.gentlewakeup";
    }

    /**
     * Float version with a time axis: before the start it returns beginValue, after start plus
     * length finalValue, and in between a linear value. Example: start 1000, length 2000, values 0
     * to 1 at time 2000 gives 1000/2000 = 0.5.
     */
    public static float interpolateWithClipping(long absTimeStamp, long beginTimeStamp, int lengthTime, float beginValue, float finalValue) {

        if (absTimeStamp <= beginTimeStamp) {
            return beginValue;
        } else if (absTimeStamp >= beginTimeStamp + lengthTime) {
            return finalValue;
        } else {
            // (y-beginValue)/(finalValue-beginValue) = (absTimeStamp-beginTimeStamp)/lengthTime
            // y = beginValue + (absTimeStamp-beginTimeStamp)*(finalValue-beginValue)/lengthTime;

            return beginValue + (absTimeStamp - beginTimeStamp)*(finalValue - beginValue)/lengthTime;
        }
    }

    /**
     * Maps pos_orig linearly from ref1..ref2 onto ref3..ref4 without clamping. Example: scl(5, 0,
     * 10, 100, 200) = 150. Equal ref1 and ref2 divide by zero, which in float math gives infinity
     * or NaN.
     */
    public static float scl(float pos_orig, float ref1, float ref2, float ref3, float ref4) {
        return (pos_orig-ref1)*(ref4-ref3)/(ref2-ref1) + ref3;
    }

    /**
     * Only lowercase ASCII letters count, which is why callers lowercase first.
     */
    public static boolean isLetter(char letter) {
        return letter >= 'a' && letter <= 'z';
    }

    /**
     * Only ASCII digits count.
     */
    public static boolean isNumber(char letter) {
        return letter >= '0' && letter <= '9';
    }
}
