/*
 * Static helpers behind the settings screens. applyCountdownLink checks a link's checksum, version
 * and style, then copies its query parameters into a CountdownConfig. The permission helpers show
 * a dialog only when access is still missing and report the outcome through a callback.
 * buildErrorReport nests buildMailtoUri and buildDebugInfo into one mailto string. The remaining
 * helpers share content through chooser intents, edit preference entry lists, copy
 * SharedPreferences, step values toward a target and start billing queries; the only shared state
 * is a set of static fields.
 */
package app.settings2;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import androidx.core.content.FileProvider;

import com.gallatra.gentlewakeup.FullscreenActivity;
import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.Tools.ListPreferenceCustomInt;
import com.gallatra.gentlewakeup.Tools.ReferrerReceiver;
import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsActivity;
import com.gallatra.gentlewakeup.alarm.AlarmManagement;
import com.android.billingclient.api.BillingClient;

import app.alarm.device.BatteryOptimizer;

import app.settings.AppSettings;
import app.settings.AlarmBundle;

import app.countdown.CountdownConfig;
import app.sound.SoundItem;
import app.sound.SoundSpec;
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import state.AlarmState;
import com.gallatra.gentlewakeup.Tools.PermissionProxyPackage.PermissionRequesterPackage.PermissionRequester;
import core.Action;
import core.Alarmable;
import logging.AppLog;
import com.gallatra.gentlewakeup.Tools.ToolsBasePackage.DebugLogger;

import com.android.billingclient.api.PurchasesResponseListener;

import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Icon;
import android.os.Bundle;
import android.text.InputType;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.AlarmSettings;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.play.core.splitinstall.SplitInstallSessionState;
import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.google.android.play.core.splitinstall.SplitInstallRequest;
import java.text.Format;
import java.util.Arrays;
import app.countdown.CountdownList;
import app.countdown.TimeParts;
import app.wakeup.pages.WakeupPageState;
import android.content.res.Configuration;
import android.os.PowerManager;
import android.view.Gravity;
import android.widget.Toast;
import location.StoredLocation;
import com.gallatra.gentlewakeup.SettingsStuff.FallSettings.FallSettingsFragment;
import app.launcher.ActionState;
import breath.AlarmProfileIntent;
import breath.BreathSettings;
import weather.LocationList;
import android.app.AlarmManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.UserManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;
import app.settings.BaseSettingsFragment;
import app.sound.ExternalSound;
import app.sound.PlaylistSound;
import com.gallatra.gentlewakeup.SettingsStuff.ClockDisplaySettings;
import com.gallatra.gentlewakeup.SettingsStuff.PremiumPreferenceActivity;
import com.gallatra.gentlewakeup.WakeupShow.WakeupShow;
import workout.WorkoutItem;
import java.util.Collections;
import java.util.Comparator;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.database.Cursor;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.ViewParent;
import com.gallatra.gentlewakeup.widgets.NextAlarmWidget;
import com.gallatra.gentlewakeup.widgets.NextAlarmWidgetDark;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.zip.CRC32;
import android.content.res.AssetFileDescriptor;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import java.io.InputStream;
import android.app.DatePickerDialog;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.widget.DatePicker;
import androidx.cardview.widget.CardView;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import com.android.billingclient.api.ProductDetails;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.AlarmEditRequest;
import app.settings.ReminderSettings;
import app.sound.InternalSound;
import app.widget.CountdownWidgetBase;
import android.widget.ProgressBar;
import com.android.billingclient.api.Purchase;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.model.GradientColor;
import java.text.DateFormat;
import java.util.Date;
import java.util.Iterator;
import workout.ChartData;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import android.app.Dialog;
import android.graphics.drawable.LayerDrawable;
import android.preference.EditTextPreference;
import android.preference.SwitchPreference;
import android.preference.TwoStatePreference;
import app.countdown.CountdownWidgetConfig;
import com.gallatra.gentlewakeup.Tools.SliderPreference;
import location.LocationFetcher;
import location.LocationListener2;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;

/*
 * Settings helpers: countdown links, error and debug reports, sharing, store links and
 * runtime permission requests.
 */
/**
 * Abstract and holding only static members, so it is used as a namespace rather than instantiated;
 * it extends AppLog, whose static logger renderCountdown uses for inflation errors.
 */
/**
 * Has only static members. Unqualified helpers such as isManufacturer, showMessageDialog and
 * getAppPreferences resolve through the AppLog superclass.
 */
/**
 * Abstract and holding only static members, so it is used without instances; logging goes through
 * the inherited AppLog.errorLog.
 */
/**
 * Abstract, and every method shown is static, so the class is used through its name.
 */
/**
 * Holds no instance state and is used only through its static methods.
 */
public abstract class SettingsUtils extends AppLog {

    /**
     * When true, showPromotionDialogs may offer the feature survey. When false, that step is
     * skipped.
     */
    public static boolean pendingChoice;
    /**
     * When false, renderCountdown writes config.countdownText into the countdownText view; when
     * true, that view keeps whatever text the inflated layout had.
     */
    public static boolean enabled;

    /**
     * Key of the SharedPreferences flag that this name refers to.
     */
    static String neverRatePrefKey = "neverRate2";

    static boolean dynamicInitialized;
    /**
     * Set to true by onDownloadFailed and never reset in this class.
     */
    static boolean downloadFailed;
    static boolean checkedOnce;
    static boolean handledOnce;
    static boolean shownOnce;

    /**
     * Holds the registered status listener for the module download.
     */
    static SplitInstallStateUpdatedListener downloadCallback;

    // Device manufacturers
    static String[] knownManufacturers = {"HUAWEI", "samsung", "OnePlus", "HTC", "xiaomi", "Meizu", "Nokia", "LGE", "Sony", "Lenovo",
            "OPPO", "WIKO", "asus", "TCL", "vivo", "Blackview"};
    static String[] manufacturerCodes = {"397", "412", "413", "424", "426", "428", "429", "430", "433", "558", "748", "812", "829",
            "1032", "1040", "1049"};

    /**
     * Validates the link and then writes its values into reminder in place; it returns false,
     * after showing a dialog, as soon as a check fails, and returns true once every present
     * parameter is copied. Absent parameters leave the matching reminder field unchanged.
     */
    public static boolean applyCountdownLink(Context context, int reminderCount, CountdownConfig reminder, Uri data, boolean informUser) {
        // A missing or non-numeric checksum rejects the link outright; Long.valueOf throws
        // NumberFormatException for both.
        long checkSum;
        try {
            checkSum = Long.valueOf(data.getQueryParameter("c"));
        } catch (NumberFormatException e) {
            showMessageDialog(context.getString(R.string.countdown_link_invalid), context);
            return false;
        }
        // The checksum is recomputed over the link's query, so any edited parameter makes the
        // values differ and the link is rejected.
        if (SettingsUtils.computeQueryChecksum(data) != checkSum) {
            showMessageDialog(context.getString(R.string.countdown_link_invalid), context);
            return false;
        }
        // A link that carries a version above 1 comes from a newer format, so the user is asked to
        // update instead; a link with no "v" is accepted.
        if (data.getQueryParameter("v") != null && Integer.valueOf(data.getQueryParameter("v")) > 1) {
            showUpdateDialog(context, R.string.old_version, R.string.old_link_desc);
            return false;
        }
        if (data.getQueryParameter("st") != null) {

            // A layout id of 0 means this install has no layout for the requested style, so the
            // link cannot be applied yet.
            if (getLayoutResId(context, data.getQueryParameter("st")) == 0) {

                // A throwaway config carrying only the style is enough to ask whether the style is
                // blocked, choosing between the download dialog and the update dialog.
                CountdownConfig toCheck = new CountdownConfig("");
                toCheck.countdownStyle = data.getQueryParameter("st");
                if (isReminderBlocked(context, toCheck)) {
                    showDownloadDialog(context);
                } else {
                    showUpdateDialog(context, R.string.countdown_not_found, R.string.countdown_not_found_desc);
                }
                return false;
            }

            // The style is written only after it has been proven to resolve, so a rejected link
            // never changes reminder's style.
            reminder.countdownStyle = data.getQueryParameter("st");
        }
        // From here on, a non-numeric number parameter throws NumberFormatException after the
        // earlier fields have already been written into reminder.
        if (data.getQueryParameter("rd") != null)
            reminder.repeatStartDay = Integer.valueOf(data.getQueryParameter("rd"));
        if (data.getQueryParameter("rm") != null)
            reminder.repeatStartMonth = Integer.valueOf(data.getQueryParameter("rm"));
        if (data.getQueryParameter("ry") != null)
            reminder.repeatStartYear = Integer.valueOf(data.getQueryParameter("ry"));
        if (data.getQueryParameter("wh") != null)
            reminder.wakeUpHour = Integer.valueOf(data.getQueryParameter("wh"));
        if (data.getQueryParameter("wm") != null)
            reminder.wakeUpMinute = Integer.valueOf(data.getQueryParameter("wm"));
        // "ft" is an epoch-millisecond timestamp that sets date and time together; because it is
        // applied after rd/rm/ry/wh/wm, it overrides them, e.g. ft=0 sets the start of the epoch
        // in the device's zone.
        if (data.getQueryParameter("ft") != null) {
            Calendar fullCal = Calendar.getInstance();
            fullCal.setTimeInMillis((Long.valueOf(data.getQueryParameter("ft"))));
            reminder.setRepeatDate(fullCal);
            reminder.setWakeUpTime(fullCal);
        }
        if (data.getQueryParameter("te") != null)
            reminder.countdownText = data.getQueryParameter("te");
        if (data.getQueryParameter("si") != null)
            reminder.countdownSingleUnit = data.getQueryParameter("si");
        // getBooleanQueryParameter treats "false" and "0" (case-insensitive) as false and any
        // other value as true; the null check in front makes the default argument unreachable.
        if (data.getQueryParameter("sz") != null)
            reminder.showZeros = data.getBooleanQueryParameter("sz", reminder.showZeros);
        if (data.getQueryParameter("sd") != null)
            reminder.showDate = data.getBooleanQueryParameter("sd", reminder.showDate);
        if (data.getQueryParameter("up") != null)
            reminder.arrowUp = data.getBooleanQueryParameter("up", reminder.arrowUp);
        if (data.getQueryParameter("do") != null)
            reminder.arrowDown = data.getBooleanQueryParameter("do", reminder.arrowDown);
        if (data.getQueryParameter("fo") != null)
            reminder.forward = data.getBooleanQueryParameter("fo", reminder.forward);
        if (data.getQueryParameter("sh") != null)
            reminder.showUnits = data.getBooleanQueryParameter("sh", reminder.showUnits);
        if (data.getQueryParameter("au") != null)
            reminder.autoUnit = data.getBooleanQueryParameter("au", reminder.autoUnit);
        if (data.getQueryParameter("re") != null)
            reminder.repeat = data.getQueryParameter("re");
        // When reminderCount is not 0, the seconds unit is removed from the mask that the link has
        // just set.
        if (data.getQueryParameter("mu") != null) {
            reminder.multiUnitMask = Integer.valueOf(data.getQueryParameter("mu"));
            if (reminderCount != 0)
                reminder.removeUnit(CountdownConfig.UNIT_SECONDS);
        }
        if (data.getQueryParameter("me") != null) {
            reminder.memorialMask = Integer.valueOf(data.getQueryParameter("me"));
        }
        // The confirmation appears only on success and only when the caller asks for it, so silent
        // imports stay silent.
        if (informUser) {
            showMessageDialog(context.getString(R.string.countdown_configured_by_link), context);
        }
        return true;
    }

    public static int MODE_ALARM = 1;
    public static int MODE_SNOOZE = 2;
    /**
     * Passed as the display mode by launchSettingsWithDefaults; createPlayRequest passes
     * defaultOption in the same argument position instead.
     */
    public static int MODE_TIMER = 3;

    /**
     * Shared mutable value passed as the option argument of createDisplayOptions in
     * buildPlaybackInfo.
     */
    public static int defaultOption;

    /**
     * Returns a mailto string whose body is the caller's message, the full stack trace of e and
     * the buildDebugInfo dump, separated by blank lines.
     */
    static String buildErrorReport(Context context, Exception e, String subject, String messageInfo, AlarmManagement alarmManagement, AppSettings appSettings) {
        StringWriter stringOut = new StringWriter();
        e.printStackTrace(new PrintWriter(stringOut));

        String mailto = buildMailtoUri(context, e, subject,
                "\n\n" +
                        messageInfo + "\n\n" +
                        stringOut.toString() + "\n\n" +
                        buildDebugInfo(context, alarmManagement, appSettings)
        );
        return mailto;
    }

    /**
     * If no overlay permission is needed, callback gets false and no dialog is shown; otherwise a
     * dialog that cannot be cancelled leads to the system overlay settings for this package.
     */
    public static void requestOverlayPermission(final Context context, final AlarmManagement alarmManagement, final AppSettings appSettings, final AlarmCheckCallback callback) {

        if (!needsOverlayPermission(context))
        {
            if (callback != null)
                callback.onToggled(false);
            return;
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(R.string.accessRequired);
        dialog.setMessage(R.string.overlay_permission_desc);
        dialog.setCancelable(false);
        dialog.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                        // ActivityNotFoundException is caught so devices without this settings
                        // screen don't crash; it is reported only while isBeforeReleaseDate()
                        // holds.
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException anfe) {
                            if (isBeforeReleaseDate())
                                showAlarmErrorDialog(context, new Exception(), "startActivity ACTION_MANAGE_OVERLAY_PERMISSION",  anfe.getMessage(), alarmManagement, appSettings, false);
                        }
                        // true is reported after the settings screen was requested, even when
                        // starting it failed.
                        if (callback != null)
                            callback.onToggled(true);
                    }
                });
        dialog.create().show();
    }

    /**
     * Tries the market: URI first and the https store page as the fallback.
     */
    public static void openProStorePage(Context context)
    {
        openUrlWithReferrer(context, "market://details?id=com.example.alarmpro", "https://play.google.com/store/apps/details?id=com.example.alarmpro");
    }

    /**
     * Removes the entry whose value equals value, along with its label at the same index, so both
     * arrays stay aligned; value must be present, since indexOf returns -1 and remove(-1) throws
     * IndexOutOfBoundsException.
     */
    public static void removeListEntry(ListPreference pref, String value)
    {
        ArrayList<String> entries = toStringList(pref.getEntries());
        ArrayList<String> values = toStringList(pref.getEntryValues());
        int idx = values.indexOf(value);
        entries.remove(idx);
        values.remove(idx);
        pref.setEntries(entries.toArray(new CharSequence[entries.size()]));
        pref.setEntryValues(values.toArray(new CharSequence[values.size()]));
    }

    /**
     * dialog must already be shown, because AlertDialog.getButton returns null before then.
     * Setting the listener on the button itself keeps the dialog open after a paste.
     */
    public static void setPasteButton(final Context context, final EditText editText, final AlertDialog dialog) {
        Button closeButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // Only the first clip item is used; coerceToText turns non-text clips such as URIs
                // into text, which then replaces the field's contents.
                if (clipboard.hasPrimaryClip()) {
                    ClipData clipData = clipboard.getPrimaryClip();
                    ClipData.Item item = clipData.getItemAt(0);
                    String text = item.coerceToText(context).toString();
                    editText.setText(text);
                }
            }
        });
    }

    /**
     * Callers use this to skip UI work on an activity that is finishing or already destroyed.
     */
    public static boolean isActivityGone(BaseSettingsActivity activity) {
        if (activity.isFinishing())
            return true;
        if (activity.isDestroyed())
            return true;
        return false;
    }

    /**
     * Moves currentValue toward targetValue by at most change without overshooting, e.g. 0.2
     * toward 1.0 by 0.5 gives 0.7, then 1.0. With equal values the else branch returns the target,
     * as long as change is not negative.
     */
    public static float approachFloat(float currentValue, float targetValue, float change) {
        float valueNew;
        if (currentValue < targetValue)
            valueNew = Math.min(currentValue + change, targetValue);
        else
            valueNew = Math.max(currentValue - change, targetValue);
        return valueNew;
    }

    /**
     * Joins the support address, subject and body into one mailto string; the body starts with
     * ErrorUtils.c(e), followed by messageInfo.
     */
    static String buildMailtoUri(Context context, Exception e, String subject, String messageInfo) {
        return "mailto:support@mail.example" +
                "?subject=" + subject +
                "&body=" + DebugLogger.exceptionToString(e) +
                messageInfo;
    }

    /**
     * Reports (false, null) when brightness control is off or write access is already granted.
     * Otherwise OK passes the system write-settings intent to callback instead of starting it, so
     * the caller decides how to launch it.
     */
    public static void requestWriteSettings(final Context context, AlarmManagement alarmManagement, AppSettings appSettings, final PermissionCallback callback) {
        if (!appSettings.lightUseBrightness || BatteryOptimizer.checkWriteSettings(context)) {
            callback.onActivityResult(false, null);
            return;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(R.string.accessRequired);
        dialog.setMessage(R.string.systemAccessDesc);
        dialog.setCancelable(false);
        dialog.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                        callback.onActivityResult(true, intent);
                    }
                });

        dialog.create().show();
    }

    /**
     * Picks the store domain suffix from the default locale's country code (DE, IN, GB, CA, AU);
     * any other or empty country falls back to "com", e.g. GB gives "co.uk".
     */
    public static void openAmazonStore(Context context)
    {
        String locale = Locale.getDefault().getCountry();
        String eShop;
        if (locale.equalsIgnoreCase("de")) eShop = "de";
        else if (locale.equalsIgnoreCase("in")) eShop = "in";
        else if (locale.equalsIgnoreCase("gb")) eShop = "co.uk";
        else if (locale.equalsIgnoreCase("ca")) eShop = "ca";
        else if (locale.equalsIgnoreCase("au")) eShop = "com.au";
        else eShop = "com";
        openWebsite(context, "https://skills-store.amazon." + eShop + "/deeplink/dp/YOUR_SKILL_ID?deviceType=app&share&refSuffix=ss_copy");
    }

    /**
     * Works like removeListEntry on a multi-select list: value must exist. Only the offered
     * entries change; values already selected and stored are not touched.
     */
    public static void removeMultiSelectEntry(MultiSelectListPreference pref, String value)
    {
        ArrayList<String> entries = toStringList(pref.getEntries());
        ArrayList<String> values = toStringList(pref.getEntryValues());
        int idx = values.indexOf(value);
        entries.remove(idx);
        values.remove(idx);
        pref.setEntries(entries.toArray(new CharSequence[entries.size()]));
        pref.setEntryValues(values.toArray(new CharSequence[values.size()]));
    }

    /**
     * When both flags allow it, a click on the preference opens the spreadsheet link; otherwise
     * the preference is removed from advancedGroup. findPreference(key) must therefore resolve to
     * a child of advancedGroup.
     */
    public static void bindAlarmKillerPreference(PreferenceFragment fragment, final Context context, String key, PreferenceGroup advancedGroup)
    {
        if (isUnlockedFlag() && !isPremiumLocked()) {
            fragment.findPreference(key).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    openSpreadsheetLink(context);
                    return true;
                }
            });
        } else {
            advancedGroup.removePreference(fragment.findPreference(key));
        }
    }

    /**
     * Gives at most one arrow: up once the reminder has passed and arrowUp is set, down before it
     * when arrowDown is set, otherwise an empty string.
     */
    private static String buildArrows(CountdownConfig config, boolean reminderPassed) {
        String arrows = "";
        if (reminderPassed && config.arrowUp)
            arrows += "\u2191";
        if (!reminderPassed && config.arrowDown)
            arrows += "\u2193";
        return arrows;
    }

    /**
     * The integer form of approachFloat, e.g. 10 toward 3 by 4 gives 6, then 3 because max(2, 3)
     * clamps. currentValue + change must stay within int range.
     */
    public static int approachInt(int currentValue, int targetValue, int change) {
        int valueNew;
        if (currentValue < targetValue)
            valueNew = Math.min(currentValue + change, targetValue);
        else
            valueNew = Math.max(currentValue - change, targetValue);
        return valueNew;
    }

    /**
     * Appends today's sunrise and sunset times to the window description, or a no-sunrise note
     * when displaySettings reports no sun times for this day of the year.
     */
    public static String describeSunTimes(final Context context, AppSettings appSettings)
    {
        String description = context.getString(R.string.exterior_window_desc);
        Calendar date = Calendar.getInstance();
        int seasonalDate = date.get(Calendar.DAY_OF_YEAR);

        if (appSettings.displaySettings.isNightAt(seasonalDate)) {
            // The local zone offset is converted to hours and added to each value from
            // computeSunTime, and setCalendarTime then applies the sum to today's date.
            double timeZone = TimeUnit.MILLISECONDS.toHours(TimeZone.getDefault().getOffset(System.currentTimeMillis()));

            // Seconds and milliseconds are cleared so the formatted times show only the computed
            // time of day.
            date.set(Calendar.SECOND, 0);
            date.set(Calendar.MILLISECOND, 0);

            SimpleDateFormat format = new SimpleDateFormat(appSettings.getTimeFormat());

            double sunrise = computeSunTime(seasonalDate, appSettings.displaySettings.sundial.latitude, appSettings.displaySettings.sundial.longitude, true, SettingsUtils.sunriseAltitude);
            sunrise += timeZone;
            setCalendarTime(date, sunrise);
            String sunriseText = format.format(date.getTimeInMillis());

            // Sunset uses the same sunriseAltitude as sunrise, so both events are measured against
            // the same horizon.
            double sunset = computeSunTime(seasonalDate, appSettings.displaySettings.sundial.latitude, appSettings.displaySettings.sundial.longitude, false, SettingsUtils.sunriseAltitude);
            sunset += timeZone;
            setCalendarTime(date, sunset);
            String sunsetText = format.format(date.getTimeInMillis());

            description += "\n" + context.getString(R.string.sunrise) + ": " + sunriseText + "\n" + context.getString(R.string.sunset) + ": " + sunsetText;
        } else {
            description += "\n\n" + context.getString(R.string.no_sunrise);
        }
        return description;
    }

    /**
     * Sun altitudes in radians: -6 degrees is civil twilight, and -0.833 degrees is the standard
     * sunrise/sunset altitude allowing for refraction and the sun's radius.
     */
    public static final double civilTwilightAngle = Math.toRadians(-6);
    public static final double sunriseAltitude = Math.toRadians(-0.833);
    public static final double zeroAltitude = Math.toRadians(0);

    /**
     * Below API 33 there is no runtime notification permission, so callback gets true straight
     * away, as it does when notifications are unused or already enabled. Otherwise
     * POST_NOTIFICATIONS is requested with request code 1, and the result goes to
     * onNotificationPermissionResult.
     */
    public static void requestNotificationPermission(final Context context, PermissionRequester alarmState, final AppSettings appSettings, Action action, final AlarmCheckCallback callback) {

        NotificationManager notificationManager = getNotificationManager(context);

        if ((Build.VERSION.SDK_INT < 33) || !appSettings.osNotification || notificationManager.areNotificationsEnabled())
        {
            if (callback != null)
                callback.onToggled(true);
            return;
        }

        alarmState.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                1,
                (requestCode, permissions, grantResults) -> onNotificationPermissionResult(callback, appSettings, action, requestCode, permissions, grantResults));
    }

    /**
     * Starts a product query for the "inapp" product type and hands the response to listener;
     * querySubscriptions below does the same for "subs".
     */
    public static void queryInAppProducts(BillingClient billingClient, PurchasesResponseListener listener)
    {
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType("inapp")
                        .build(),
                listener);
    }

    /**
     * For each candidate that local prefs mark as purchased but that is missing from
     * ownedProducts, it clears the local purchased flag and adds one line from
     * findProductById(...).e(). The newline-joined result is empty when nothing changed.
     */
    public static String acknowledgePurchases(AlarmBundle b, SharedPreferences appPrefs, ArrayList<Alarmable> acks, List ownedProducts, List prods) {
        String purchased = "";
        for (Alarmable ack: acks) {
            if (b.appSettings.isUnlocked(ack.id, appPrefs)) {
                if (!b.appSettings.listContains(ownedProducts, ack.id)) {

                    // Each change is applied on its own editor, so flags cleared before any later
                    // exception are kept.
                    SharedPreferences.Editor e = appPrefs.edit();
                    b.appSettings.saveUnlocked(ack.id, e, false);
                    e.apply();
                    purchased += findProductById(ack.id, prods).getTitle() + "\n";
                }
            }
        }
        return purchased;
    }

    /**
     * Writes bitmap as a PNG to a fixed cache file, overwriting the previous share, and offers it
     * through a chooser. PNG is lossless, so the quality value 100 is ignored. A failed write is
     * only printed, and the share still goes ahead.
     */
    public static void shareImage(Context context, String text, Bitmap bitmap, String title, String subject) {
        Intent shareIntent = new Intent();

        File file = new File(context.getCacheDir() + File.separator + "app-share.png");
        try {
            OutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch(Exception e) {
            e.printStackTrace();
        }

        // The authority must match the FileProvider declared for packageName + ".provider", and
        // the read-grant flag lets the receiving app open the cached file.
        Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("image/*");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(shareIntent, title));
    }

    /**
     * Appends additional after a comma separator unless text is empty, e.g. ("", "a") gives "a"
     * and ("a", "b") gives "a, b"; text must not be null.
     */
    public static String joinNonEmpty(String text, String additional)
    {
        String newText = text;
        if (text.isEmpty())
            newText += additional;
        else
            newText += ", " + additional;
        return newText;
    }

    /**
     * Copies every entry with its own type into the editor but never commits, so the caller must
     * apply or commit. Values of any type other than the six handled here are skipped.
     */
    public static void copyPreferencesToEditor(SharedPreferences from, SharedPreferences.Editor to)
    {
        Map<String, ?> values = from.getAll();
        SharedPreferences.Editor editor = to;
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof String) {
                editor.putString(entry.getKey(), (String) entry.getValue());
            } else if (value instanceof Set) {
                editor.putStringSet(entry.getKey(), (Set<String>) entry.getValue());
            } else if (value instanceof Integer) {
                editor.putInt(entry.getKey(), (Integer) entry.getValue());
            } else if (value instanceof Long) {
                editor.putLong(entry.getKey(), (Long) entry.getValue());
            } else if (value instanceof Float) {
                editor.putFloat(entry.getKey(), (Float) entry.getValue());
            } else if (value instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (Boolean) entry.getValue());
            }
        }
    }

    /**
     * Builds a plain-text dump of app version, referrer, permission and battery-optimization
     * state, the light and flashlight flags, the stored check flags, both settings objects and the
     * error log, used as the tail of error reports.
     */
    public static String buildDebugInfo(Context context, AlarmManagement alarmManagement, AppSettings appSettings)
    {
        SharedPreferences prefs = getAppPreferences(context);

        return "App name: " + getDisplayName(context, false, appSettings) + " v" + getVersionName(context) +
                "\nUTM=" + ReferrerReceiver.getReferrerParams(context) +
                "\nBrightnessChangeAllowed=" + BatteryOptimizer.checkWriteSettings(context) +
                "\nmode=" + FullscreenActivity.screenMode +
                "\nlamp on=" + FullscreenActivity.softLightOn +
                "\nflashlight on=" + FullscreenActivity.flashlightOn +
                "\nAlarmSupressionFound=" + hasAlarmKillerDevice(context) +
                "\ncheckedAlarmSupression=" + prefs.getBoolean("checkedAlarmKiller", false) +
                "\nneedsOverlayPermission=" + needsOverlayPermission(context)
                + "\nneedsExactAlarmPermission=" + needsExactAlarmPermission(context)
                + "\nbatteryOptMenuFailed=" + prefs.getBoolean("batteryOptMenuFailed", false)
                + "\nbatteryOptMenuIgnored=" + prefs.getBoolean("batteryOptMenuIgnored", false) +
                "\nFLAVOR=playStoreFree" +
                "\ndynamicFeaturesInstalled=" + isDynamicResourcesInstalled(context) +
                "\n\n" + appSettings.toString() +
                "\n" + alarmManagement.alarmSettings.toString() +
                "\n\n" + AppLog.errorLog.getLogText();
    }

    /**
     * Only a null value from a ListPreferenceCustomInt is replaced, with the preference's
     * formatValue(); any other value, null or not, is returned unchanged.
     */
    public static String valueOrDefault(ListPreference preference, String value)
    {
        if ((value == null) && (preference instanceof ListPreferenceCustomInt))
            value = ((ListPreferenceCustomInt)preference).formatValue();
        return value;
    }

    public static void querySubscriptions(BillingClient billingClient, PurchasesResponseListener listener)
    {
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType("subs")
                        .build(),
                listener);
    }

    /**
     * Drops everything up to the first dot, then turns any remaining dots into underscores, e.g.
     * "com.foo.bar" gives "foo_bar"; a name without dots is returned unchanged.
     */
    public static String stripPackagePrefix(String packageName)
    {
        // Strip packagePrefix
        int dot = packageName.indexOf('.');
        if (dot >= 0)
            packageName = packageName.substring(dot + 1);
        dot = packageName.indexOf('.');
        if (dot >= 0)
            packageName = packageName.replace('.', '_');
        return packageName;
    }

    /**
     * Offers plain text through a system chooser titled title.
     */
    public static void shareText(Context context, String text, String title, String subject) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        shareIntent.putExtra(Intent.EXTRA_TITLE, text);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.setType("text/plain");
        context.startActivity(Intent.createChooser(shareIntent, title));
    }

    /**
     * Asks for a stream URL; OK is enabled only while the trimmed input starts with "http" and
     * hands the input to handleRadioUrlInput.
     */
    public static void showStreamLinkDialog(final Context context, final StreamLinkListener listener) {
        final EditText input = new EditText(context);
        input.setMaxLines(6);

        // Build a dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.search_radio_stations);
        builder.setMessage(R.string.stream_link_desc);
        // The paste and website buttons are created with null listeners here and wired after
        // show(), because getButton returns null before the dialog is shown.
        builder.setNeutralButton(R.string.paste, null);
        builder.setView(input);

        builder.setPositiveButton(R.string.ok, (dialog, which) -> handleRadioUrlInput(input, context, listener, dialog, which));
        builder.setNegativeButton(R.string.website, null);
        final AlertDialog dialog = builder.create();

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {
                Button button= dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setEnabled((input.getText().toString() != null) && input.getText().toString().trim().startsWith("http"));
            }
        });

        dialog.show();
        // The field starts empty, so OK is disabled right after show(); afterTextChanged enables
        // it again once a URL is typed.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

        Button neutralButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        neutralButton.setOnClickListener(view -> openLanguagesPage(context, view));
        setPasteButton(context, input, (AlertDialog) dialog);
    }

    public static void copyAllPreferences(SharedPreferences from, SharedPreferences to)
    {
        copyPreferences(from, to, true);
    }

    /**
     * Returns the spec's own sound when its name matches langName ignoring case; otherwise builds
     * a new source from langName and the preference's entry label for that value.
     */
    public static SoundItem getLanguageSettings(Context context, SoundSpec sound, String langName, ListPreference pref)
    {
        SoundItem definition = sound.createSound(context);
        if (definition.getName().equalsIgnoreCase(langName))
            return definition;
        return createSoundItem(context, langName, getEntryForValue(langName, pref));
    }

    /**
     * Passes the activity's launch intent through the chained calls, with a DynamicLinkListener
     * for the result and a callback that logs failures. An IllegalStateException raised while
     * setting this up is logged instead of being thrown to the caller.
     */
    public static void handleDynamicLink(Context context, Activity activity, AppSettings appSettings, Action callbackAction) {
        try {
            FirebaseDynamicLinks
                    .getInstance()
                    .getDynamicLink(activity.getIntent())
                    .addOnSuccessListener(activity, new DynamicLinkListener(context, appSettings, callbackAction, activity))
                    .addOnFailureListener(activity,
                            new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    AppLog.errorLog.log("", "getDynamicLink:onFailure");
                                }
                            });
        } catch (IllegalStateException e) {
            AppLog.errorLog.logException(e);
        }
    }

/*
 * Builds display bitmaps, dialogs, shortcuts and option objects for the settings and wakeup
 * screens, all as static helpers. renderCountdown is the core path: it picks a layout by the
 * countdown style name, inflates it, fills its views through setViewText, setViewVisible and
 * setTimeView with a BitmapCallback, then measures the view off-screen and draws it into a new
 * bitmap. The countdown values come from CountdownConfig, which is mutated in single-unit mode and
 * cloned when a special occasion matches. The static download flags are shared state:
 * initDynamicResources sets them, and logDynamicAnalytics reports them in its history string.
 */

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
                if ((!config.autoUnit && config.countdownSingleUnit.equals("years")) || config.autoUnit) {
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

                if ((!config.autoUnit && config.countdownSingleUnit.equals("months")) || (config.autoUnit && !unitFound)) {
                    config.setSingleUnit(CountdownConfig.UNIT_MONTHS);
                    TimeParts remaining = config.computeRemaining(now);
                    value = remaining.months;
                    milliseconds = remaining.milliseconds;
                    unitLong = context.getString(R.string.months);
                    unitFound = !(config.autoUnit && (isFinishedText || value <= 1) && (!isFinishedText || value <= 0));
                    unitShort = "M";
                }

                if ((!config.autoUnit && config.countdownSingleUnit.equals("weeks")) || (config.autoUnit && !unitFound)) {
                    config.setSingleUnit(CountdownConfig.UNIT_WEEKS);
                    TimeParts remaining = config.computeRemaining(now);
                    milliseconds = remaining.milliseconds;
                    value = remaining.weeks;
                    unitLong = context.getString(R.string.weeks);
                    unitFound = !(config.autoUnit && (isFinishedText || value <= 1) && (!isFinishedText || value <= 0));
                    unitShort = "W";
                }

                if ((!config.autoUnit && config.countdownSingleUnit.equals("days")) || (config.autoUnit && !unitFound)) {
                    config.setSingleUnit(CountdownConfig.UNIT_DAYS);
                    TimeParts remaining = config.computeRemaining(now);
                    milliseconds = remaining.milliseconds;
                    value = remaining.days;
                    unitLong = context.getString(R.string.days);
                    unitFound = !(config.autoUnit && (isFinishedText || value <= 1) && (!isFinishedText || value <= 0));
                    unitShort = "D";
                }

                if ((!config.autoUnit && config.countdownSingleUnit.equals("hours")) || (config.autoUnit && !unitFound)) {
                    config.setSingleUnit(CountdownConfig.UNIT_HOURS);
                    TimeParts remaining = config.computeRemaining(now);
                    value = remaining.hours;
                    milliseconds = remaining.milliseconds;
                    unitLong = context.getString(R.string.hours);
                    unitFound = !(config.autoUnit && (isFinishedText || value <= 1) && (!isFinishedText || value <= 0));
                    unitShort = "h";
                }

                if ((!config.autoUnit && config.countdownSingleUnit.equals("minutes")) || (config.autoUnit && !unitFound)) {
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
                if ((!config.autoUnit && config.countdownSingleUnit.equals("seconds")) || (config.autoUnit && !unitFound)) {
                    config.setSingleUnit(CountdownConfig.UNIT_SECONDS);
                    TimeParts remaining = config.computeRemaining(now);
                    value = remaining.seconds;
                    milliseconds = remaining.milliseconds;
                    unitLong = context.getString(R.string.seconds);
                    unitShort = "s";
                }

                // The unit labels follow showUnits, and the duration reported to the callback is
                // the one from the chosen unit's breakdown.
                setTextAndVisibility(layout, R.id.countdownSingleValue, String.valueOf(value), callback);
                setTextAndVisibility(layout, R.id.countdownSingleUnitLong, String.valueOf(unitLong), callback);
                setViewVisible(layout, R.id.countdownSingleUnitLong, config.showUnits, callback);
                setTextAndVisibility(layout, R.id.countdownSingleUnitShort, unitShort, callback);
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
                    } else if (matchedConfig.isBitSet(CountdownConfig.FLAG_FUNNY_YEAR_MONTH_DAY_NUMBERS, matchedFlag)) {
                        matchedConfig.clearUnits();
                        matchedConfig.addUnit(CountdownConfig.UNIT_DAYS);
                        matchedConfig.addUnit(CountdownConfig.UNIT_MONTHS);
                        matchedConfig.addUnit(CountdownConfig.UNIT_YEARS);
                    } else if (matchedConfig.isBitSet(CountdownConfig.FLAG_MONTHLY, matchedFlag)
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

                setNumberIfEnabled(layout, R.id.seconds, showSeconds, remaining.seconds, callback);
                setNumberIfEnabled(layout, R.id.minutes, showMinutes, remaining.minutes, callback);
                setNumberIfEnabled(layout, R.id.hours, showHours, remaining.hours, callback);
                setNumberIfEnabled(layout, R.id.days, showDays, remaining.days, callback);
                setNumberIfEnabled(layout, R.id.weeks, showWeeks, remaining.weeks, callback);
                setNumberIfEnabled(layout, R.id.months, showMonths, remaining.months, callback);
                setNumberIfEnabled(layout, R.id.years, showYears, remaining.years, callback);

                // The duration reported here comes from the possibly cloned config's breakdown.
                callback.onDurationChanged(remaining.milliseconds);
            }

            // The arrow text is built for both the single-value and the multi-unit layouts, from
            // the same finished state used above.
            String arrow = buildArrows(config, isFinishedText);

            setTextAndVisibility(layout, R.id.countdownArrow, arrow, callback);

            if (!enabled) {
                setTextAndVisibility(layout, R.id.countdownText, config.countdownText, callback);
            }

            // Long and short target strings are both set and both follow showDate; the inflated
            // layout decides which of the two views exist.
            setTextAndVisibility(layout, R.id.countdownTargetLong, config.formatTime(context, now, false), callback);
            setViewVisible(layout, R.id.countdownTargetLong, config.showDate, callback);

            setTextAndVisibility(layout, R.id.countdownTargetShort, config.formatTime(context, now, true), callback);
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

                floatValueListener.onValue(actualValue);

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
        displayOptions.showClothesSymbols = showClothes;

        displayOptions.clothIndex = clothesIndex;
        displayOptions.weatherAnimation = silentWeatherUpdate;
        displayOptions.showGoodMorning = showGoodMorning;
        displayOptions.showWorkout = showWorkout;

        displayOptions.goodMorningText = goodMorningText;
        displayOptions.goodMorningDuration = goodMorningMinutes;

        displayOptions.showCountdowns = showCountdown;
        displayOptions.selectedCountdown = matchingSpinnerKey;
        displayOptions.currentCountdown = matchingSpinnerValue;

        if (countdownList != null) {
            displayOptions.countdownHandler = countdownList.copy();
        }
        displayOptions.autoSlide = showSlides;
        displayOptions.weatherDuration = alarmTimeoutMillis;
        displayOptions.countdownsDuration = countdownMinutes;
        displayOptions.weatherCompactView = currentWeatherCompact;
        displayOptions.forecastResolution = forecastSpinnerIndex;
        displayOptions.countdownCompactView = countdownSpinnerIndex;
        displayOptions.brightness = brightness;
        displayOptions.workoutDuration = workoutMinutes;
        displayOptions.autoStartWorkout = startWorkout;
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
    static boolean alarmKillerChecked = false;

    static boolean deferredInstallRequested = false;

    /**
     * With usexisting true, only a deferred install of the "dynamicResources" module is requested,
     * and deferredInstallRequested is set. Otherwise an install request is started immediately,
     * with status updates and failures routed to the handlers below.
     */
    public static void initDynamicResources(Context context, boolean usexisting){

        SplitInstallManager resourceManager = SplitInstallManagerFactory.create(context);

        if(usexisting)
        {
            resourceManager.deferredInstall(Arrays.asList(new String[]{"dynamicResources"}));
            deferredInstallRequested = true;
        }
        else {

            SplitInstallRequest downloadRequest =
                    SplitInstallRequest.newBuilder()
                            .addModule("dynamicResources")
                            .build();

            // Set before the install starts, so it is true even if the request later fails.
            dynamicInitialized = true;

            // The listener is kept in a static field and forwards each status, together with the
            // context and manager, to lambda$made$17.
            downloadCallback = (downloadStatus) -> onDownloadStateChanged(context, resourceManager, (SplitInstallSessionState) downloadStatus);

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
                new ShortcutInfo.Builder(context, id)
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
                appSettings.introSettings.compactView,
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

/*
 * Static helpers for the settings screens, covering preference migration, promotion and rating
 * dialogs, alarm list persistence, analytics events, interpolation and small formatting checks.
 * Most methods read or write SharedPreferences: migrateSettings upgrades stored keys step by step,
 * and checkAlarmKillerOs and the promotion chain use stored flags so each prompt or migration runs
 * once. showPromotionDialogs tries its dialogs in a fixed priority order and stops at the first
 * one shown, then passes the outcome to an AlarmCheckCallback. The static fields defaultOption and
 * pendingChoice are shared, mutable state that other code sets before buildPlaybackInfo or
 * showPromotionDialogs read them.
 */

    /**
     * Runs only on devices of the given manufacturer. It stores the SDK level at the first call,
     * then clears the "checkedAlarmKiller" flag once the OS has crossed requiredSdkVersion, so the
     * alarm-killer check is requested again.
     */
    public static void checkAlarmKillerOs(Context context, SharedPreferences sp, String manufacturer, int requiredSdkVersion) {
        if (isManufacturer(context, manufacturer)) {
            // The SDK level is written only when the key is absent, so it keeps the level of the
            // first call. Nothing here updates it afterwards.
            if (!sp.contains("checkedAlarmKillerOS")) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("checkedAlarmKillerOS", android.os.Build.VERSION.SDK_INT);
                editor.apply();
            }

            // if the OS was updated, request the check for the alarm killer again
            if (sp.getBoolean("checkedAlarmKiller", false)) {
                // Example: requiredSdkVersion 28, stored level 26 and current level 28 clears the
                // flag. A stored level of 28 or higher, or a current level below 28, leaves it
                // set.
                int cdi = android.os.Build.VERSION.SDK_INT;
                int checkedOsVersion = sp.getInt("checkedAlarmKillerOS", cdi);
                if (checkedOsVersion < requiredSdkVersion && cdi >= requiredSdkVersion) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("checkedAlarmKiller", false);
                    editor.apply();
                }
            }

        }
    }

    public static void showGpsError(final Context context) {
        showMessageDialog(context.getString(R.string.could_not_detect) + "\n\n" + context.getString(R.string.gps_only), context);
    }

    /**
     * Preference key for the "never rate" choice of the rating prompt. It is passed to
     * showRatingPrompt.
     */
    static String neverRateKey = "neverRate2";

    /**
     * Manufacturer strings checked one by one with isManufacturer by hasAlarmKillerDevice. The
     * mixed casing is kept as written.
     */
    /**
     * Paired by index with manufacturerCodes, so both arrays must keep the same length and order;
     * checkAlarmKillers reads element i of each together.
     */
    static String[] manufacturers = new String[] {
            "HUAWEI",
            "samsung",
            "OnePlus",
            "HTC",
            "xiaomi",
            "Meizu",
            "Nokia",
            "LGE",
            "Sony",
            "Lenovo",
            "OPPO",
            "WIKO",
            "asus",
            "TCL",
            "vivo",
            "Blackview"
    };

    /**
     * ORs every manufacturer check together without stopping early. The result is true if any
     * entry matches and false for an empty array.
     */
    public static boolean hasAlarmKillerDevice(final Context context) {
        boolean result = false;

        for (String manufacturer: manufacturers) {
            result |= isManufacturer(context, manufacturer);
        }

        return result;
    }

    /**
     * Only the weather compact view, forecast resolution, countdown compact view and list, info
     * alpha and defaultOption come from the inputs. All other display options are fixed false, 0
     * or empty-string defaults.
     */
    public static WakeupPageState buildPlaybackInfo(AppSettings appSettings) {
        return createDisplayOptions(false, false, 0, appSettings.weatherSettings.weatherCompactView, appSettings.weatherSettings.forecastResolution, appSettings.introSettings.compactView, false, 0, false, "", 0, false, 0, appSettings.infoAlphaWakeupShow, defaultOption, "", appSettings.introSettings, true, 0, false);
    }

    /**
     * Linear search over an untyped list, cast to f_2 elements. Returns the first element for
     * which b() equals productId, or null if none matches or the list is empty.
     */
    public static ProductDetails findProductById(String productId, List productDetails) {
        for (ProductDetails pd : (List<ProductDetails>)productDetails) {
            if (pd.getProductId().equals(productId))
                return pd;
        }
        return null;
    }

    /**
     * Linear ramp from startValue to endValue over interpolationTime, clamped at both ends.
     * Example: start 0, time 1000, values 0 to 1 and curTime 250 gives 0.25. Before the start the
     * result is startValue; at or after the end it is endValue.
     */
    public static float interpolateFloat(long curTime, long startTime, int interpolationTime, float startValue, float endValue) {
        long relTime = curTime - startTime;
        if (relTime <= 0)
            return startValue;

        if (relTime >= interpolationTime)
            return endValue;

        // The multiplication runs in float, because relTime is promoted when multiplied by the
        // float difference.
        return (startValue + relTime * (endValue - startValue) / interpolationTime);
    }

    public static void logAnalyticsEvent(final Context context, String eventName, String value, FirebaseAnalytics mFirebaseAnalytics) {
        // Starts from the common install bundle built by createInstallBundle and adds the value
        // under "id" before logging it with the given analytics instance.
        Bundle bundle = createInstallBundle(context);
        bundle.putString("id", value);
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

    public static int roundToInt(double value) {
        return (int) Math.round(value);
    }

    public static void showToast(Context context, String tutorialVideo) {
        // Forwards the argument to playYoutubeVideo with true and 0. No Toast is created here.
        playYoutubeVideo(context, tutorialVideo, true, 0);
    }

    /**
     * Runs two steps in order. requestOverlayPermission goes first, and only its callback starts
     * ensureUnlockedThen, which receives that step's success flag together with the caller's
     * callback.
     */
    public static void checkAlarmAndRun(final Context context, final AlarmManagement mAlarms, final AppSettings appSettings, final ActionState state, final PermissionRequester alarmState, final Action action, final AlarmCheckCallback callback) {
        requestOverlayPermission(context, mAlarms, appSettings, new AlarmCheckCallback() {
            @Override
            public void onToggled(boolean success) {
                ensureUnlockedThen(context, mAlarms, appSettings, state, alarmState, action, callback, success);
            }
        });
    }

    public static void showTutorialToast(Context context) {
        // Delegates to showToast with a fixed identifier.
        showToast(context, "jf-K3NGYMJg");
    }

    /**
     * Builds a copy of the current configuration, so the locale change does not touch the
     * context's own resources. The text is resolved through a separate configuration context.
     */
    public static String getLocalizedString(Locale locale, int textId, Context context) {
        Configuration conf = new Configuration(context.getResources().getConfiguration());
        conf.setLocale(locale);
        Context ctx = context.createConfigurationContext(conf);
        return ctx.getText(textId).toString();
    }

    /**
     * Integer version of interpolateFloat. The division truncates: start 0, time 4, values 0 to 10
     * and curTime 3 gives 30 / 4 = 7.
     */
    public static int interpolateInt(int curTime, int startTime, int interpolationTime, int startValue, int endValue) {
        int relTime = curTime - startTime;
        if (relTime <= 0)
            return startValue;

        if (relTime >= interpolationTime)
            return endValue;

        return (startValue + relTime * (endValue - startValue) / interpolationTime);
    }

    public static void logArticleOpened(Context context, String articleId) {
        FirebaseAnalytics mFirebaseAnalytics;
        // Fetches the analytics instance on every call instead of taking it as a parameter like
        // logAnalyticsEvent.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = createInstallBundle(context);
        bundle.putString("article", articleId);
        // Logged as "my_article" with the article id, on top of the install bundle fields.
        mFirebaseAnalytics.logEvent("my_article", bundle);
    }

    /**
     * Math.round(float) returns int, so no cast is needed, unlike roundToInt.
     */
    public static int roundFloat(float value) {
        return Math.round(value);
    }

    public static void openFallSettings(PreferenceFragment fragment, AlarmBundle settings, BreathSettings templateSettings, int fallSettingsRequestCode, Class SettingsActivity) {
        // Wraps the template settings in a new AlarmProfileIntent. Only its template field is set
        // before it is handed to FallSettingsFragment.
        AlarmProfileIntent profileIntent = new AlarmProfileIntent();
        profileIntent.breath = templateSettings;

        FallSettingsFragment.openFallSettings(fragment, settings, profileIntent, fallSettingsRequestCode, SettingsActivity);
    }

    /**
     * Counts as scheduled either through a valid alarm index (0 or greater) or a manual schedule.
     * An index of -1 without a manual schedule gives false.
     */
    public static boolean isScheduled(AlarmState session) {
        return ((session.alarmSettingsIndex >= 0) || session.powerNapAlarm);
    }

    public static boolean isScreenOn(PowerManager powerManager) {
        return powerManager.isInteractive();
    }

    /**
     * Returns the "all" string when every day is selected. Otherwise it lists the selected numbers
     * 1 to 31 in parentheses, joined by "; ". For example, days 1 and 15 give "(1; 15)", and no
     * selected days give "()".
     */
    public static String getRepeatDaysText(Context context, AlarmSettings settings) {
        String weekDaysText = "";
        if (settings.allMonthDaysEnabled()) {
            weekDaysText = context.getString(R.string.all);
        } else {
            for (int i = 1; i <= 31; i++) {
                if (settings.isMonthDayEnabled(i)) {
                    if (!weekDaysText.isEmpty())
                        weekDaysText += "; ";

                    weekDaysText += String.valueOf(i);
                }
            }
            weekDaysText = "("+weekDaysText+")";
        }
        return weekDaysText;
    }

    // true if the sound is none of the built-in sounds
    public static boolean isNotBuiltInSound(String soundId, boolean isNightMode) {
        // Uses non-short-circuit & and &=, so every comparison runs. soundId must be non-null or
        // equals throws.
        boolean required = !soundId.equals("birds") & !soundId.equals("waves");
        required &= !soundId.equals("owl") & !soundId.equals("fan") & !soundId.equals("highway");
        required &= !soundId.equals("playlist1");
        required &= !soundId.equals("whitenoise");
        return required;
    }

    /**
     * Each migration step runs only if the stored initial version is below its threshold and its
     * own done flag is unset. It then sets that flag, so repeated calls are no-ops.
     */
    public static void migrateSettings(final Context context) {

        // Preferences are not read before the user has unlocked the device. The method logs and
        // returns, and the check is retried on a later call.
        if (!isUserUnlocked(context)) {
            AppLog.logger.log("", "no migration check because not unlocked");
            return;
        }

        AppLog.logger.log("", "migration check");
        {
            SharedPreferences cp = getAppPreferences(context);
            // Both values are read once here and used by every step below, before any legacy copy.
            boolean definedInitialVersion = hasInitialVersion(cp);
            int initialVersion = getInitialVersion(cp);

            // moveSharedPreferencesFrom and device-protected storage exist only from API 24 (N),
            // so this step is skipped on older versions.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                SharedPreferences dp = context.getSharedPreferences("com.gallatra.gentlewakeup", Context.MODE_PRIVATE);
                boolean definedInitialVersion2 = hasInitialVersion(dp);
                int initialVersion2 = getInitialVersion(dp);

                // move the settings into the protected storage context
                if (definedInitialVersion2 && initialVersion2 < 604) {
                    // The done flag is written to the preferences read before the move. If the
                    // move fails, the flag stays false and the move is retried on the next call.
                    boolean done = dp.getBoolean("encryptionMigrate", false);
                    if (!done) {
                        Context deviceContext = getProtectedContext(context);
                        done = deviceContext.moveSharedPreferencesFrom(context, "com.gallatra.gentlewakeup");
                        if (done) {
                            SharedPreferences.Editor editor = dp.edit();
                            editor.putBoolean("encryptionMigrate", true);
                            editor.apply();
                            AppLog.logger.log("", "encryptionMigrate success");
                        } else {
                            AppLog.logger.log("error", "encryptionMigrate failed");
                        }
                    }
                }
            }

            // take over the settings from the former preferences file
            if (!definedInitialVersion) {
                SharedPreferences gcp = getProtectedPreferences(context, "GentleWakeup");
                boolean definedInitialVersion3 = hasInitialVersion(gcp);
                int initialVersion3 = getInitialVersion(gcp);

                if (definedInitialVersion3 && initialVersion3 <= 201) {
                    copyAllPreferences(gcp, cp);
                }
            }

            // repeat alarm migration
            if (definedInitialVersion && initialVersion < 200) {
                boolean done = cp.getBoolean("repeatMigrate", false);
                if (!done) {
                    SharedPreferences.Editor cpe = cp.edit();
                    // With no stored alarm count the loop does nothing, but the done flag is still
                    // set.
                    int num = cp.getInt("numAlarmSettings", 0);

                    // add property of periodic repetition and adapt weekday repetition
                    for (int alarmSettingsIndex = 0; alarmSettingsIndex < num; alarmSettingsIndex++) {
                        String suffix = String.valueOf(alarmSettingsIndex);

                        // Each old per-weekday boolean adds one bit. Example: Monday and Friday
                        // give 4 | 0x40 = 0x44. Alarms with no weekday set get no new keys.
                        int value = 0;
                        if (cp.getBoolean("repeatMondays_" + suffix, false))
                            value |= 4;

                        if (cp.getBoolean("repeatTuesdays_" + suffix, false))
                            value |= 8;

                        if (cp.getBoolean("repeatWednesdays_" + suffix, false))
                            value |= 0x10;

                        if (cp.getBoolean("repeatThursdays_" + suffix, false))
                            value |= 0x20;

                        if (cp.getBoolean("repeatFridays_" + suffix, false))
                            value |= 0x40;

                        if (cp.getBoolean("repeatSaturdays_" + suffix, false))
                            value |= 0x80;

                        if (cp.getBoolean("repeatSundays_" + suffix, false))
                            value |= 2;

                        if (value != 0) {
                            cpe.putString("repeatProfile_" + suffix, "individualWeekdays");
                            cpe.putString("repeatFrequency_" + suffix, "weekly");
                            cpe.putInt("repeatWeekdaysBits_" + suffix, value);
                        }
                    }

                    cpe.putBoolean("repeatMigrate", true);
                    cpe.apply();
                }
            }

            // sound setting for final and initial
            if (definedInitialVersion && initialVersion < 240) {
                boolean done = cp.getBoolean("sameMigrate", false);

                if (!done) {
                    SharedPreferences.Editor cpe = cp.edit();

                    int numAlarms = cp.getInt("numAlarmSettings", 0);
                    for (int alarmSettingsIndex=0; alarmSettingsIndex<numAlarms; alarmSettingsIndex++) {
                        // The old single sound becomes the final sound (slot _0). The initial
                        // sound (slot _1) is replaced by "melody" only if it was "same" from the
                        // internal provider.
                        String oldSoundName = cp.getString("soundName_"+alarmSettingsIndex, "birds");
                        String initialSoundName = cp.getString("soundInternalName_"+alarmSettingsIndex+"_1", "same");
                        int providerType = cp.getInt("soundProviderType_"+alarmSettingsIndex+"_1", SoundSpec.ProviderType.INTERN.ordinal());
                        if (initialSoundName.equals("same") && providerType == SoundSpec.ProviderType.INTERN.ordinal()) {
                            initialSoundName = "melody";
                            providerType = SoundSpec.ProviderType.INTERN.ordinal();
                            cpe.putInt("soundProviderType_"+alarmSettingsIndex+"_1", providerType);
                            // soundChangeFinal is false when the initial sound was filled in with
                            // "melody", and true when a distinct initial sound was already set.
                            cpe.putBoolean("soundChangeFinal_"+alarmSettingsIndex, false);
                        } else {
                            cpe.putBoolean("soundChangeFinal_"+alarmSettingsIndex, true);
                        }
                        // store final sound name
                        cpe.putString("soundInternalName_"+alarmSettingsIndex+"_0", oldSoundName);
                        // store initial sound name
                        cpe.putString("soundInternalName_"+alarmSettingsIndex+"_1", initialSoundName);

                        // Display names come from lookupEntryLabel matched against the parallel
                        // soundNameEntries and soundNameValues arrays.
                        cpe.putString("soundInternalDisplayName_"+alarmSettingsIndex+"_0", lookupEntryLabel(oldSoundName, context.getResources().getStringArray(R.array.soundNameEntries), context.getResources().getStringArray(R.array.soundNameValues)));
                        cpe.putString("soundInternalDisplayName_"+alarmSettingsIndex+"_1", lookupEntryLabel(initialSoundName, context.getResources().getStringArray(R.array.soundNameEntries), context.getResources().getStringArray(R.array.soundNameValues)));
                    }

                    String nightModeSoundKey = "nightModeSoundInternalDisplayName";
                    String nightModeSoundName = cp.getString("nightModeSoundInternalName", "owl");
                    cpe.putString(nightModeSoundKey, lookupEntryLabel(nightModeSoundName, context.getResources().getStringArray(R.array.soundNameEntries), context.getResources().getStringArray(R.array.soundNameValues)));

                    cpe.putBoolean("sameMigrate", true);
                    cpe.apply();
                }
            }

            // sound name to sound id (app dependent id)
            if (definedInitialVersion && initialVersion < 250) {
                boolean done = cp.getBoolean("soundNameMigrate", false);

                if (!done) {
                    SharedPreferences.Editor editor = cp.edit();

                    // migrate all alarm sound keys
                    int num = cp.getInt("numAlarmSettings", 0);

                    for (int alarmIndex=0; alarmIndex<num; alarmIndex++) {

                        // sound index 0 for the final and 1 for the initial alarm sound
                        for (int soundIndex=0; soundIndex<=1; soundIndex++) {
                            // Copies each alarm's final (0) and initial (1) sound keys with
                            // copySoundSettings, using the same suffix for source and target.
                            copySoundSettings(cp, editor, "soundProviderType", "soundInternalName", "soundInternalDisplayName", "soundExternalName", "soundExternalDisplayName", "soundCategory", "_"+alarmIndex+"_"+soundIndex, "_"+alarmIndex+"_"+soundIndex);
                        }

                        int snoozeLengthMinutes = cp.getInt("snoozeLengthMinutes_" + alarmIndex, 5);
                        int rampDurationMinutesAfterSnooze = cp.getInt("rampDurationMinutesAfterSnooze_" + alarmIndex, 5);
                        // Folds the ramp duration into the snooze length. Example: 5 + 5 stores
                        // 10, which the step below reduces again.
                        editor.putInt("snoozeLengthMinutes_" + alarmIndex, snoozeLengthMinutes + rampDurationMinutesAfterSnooze);

                    }

                    // migrate night sound key
                    copySoundSettings(cp, editor, "nightModeSoundProviderType", "nightModeSoundInternalName", "nightModeSoundInternalDisplayName", "nightModeSoundExternalName", "nightModeSoundExternalDisplayName", "nightModeSoundCategory", "", "_nightMode");

                    editor.putBoolean("soundNameMigrate", true);
                    editor.apply();
                }
            }

            // create meaningful snooze length setting
            if (definedInitialVersion && initialVersion < 431) {
                boolean done = cp.getBoolean("snoozeMigrate", false);

                if (!done) {
                    SharedPreferences.Editor editor = cp.edit();

                    // migrate the snooze lengths of all alarms
                    int num = cp.getInt("numAlarmSettings", 0);

                    for (int alarmIndex=0; alarmIndex<num; alarmIndex++) {
                        int snoozeDuration = cp.getInt("snoozeLengthMinutes_" + alarmIndex, 10); // 5 + ramp duration min minutes
                        int rampDurationMinutesAfterSnooze = cp.getInt("rampDurationMinutesAfterSnooze_" + alarmIndex, 5);
                        // Subtracts the ramp again and keeps at least 1 minute. Example: 10 - 5
                        // stores 5, and 3 - 5 stores 1.
                        editor.putInt("snoozeLengthMinutes_" + alarmIndex, Math.max(1, snoozeDuration - rampDurationMinutesAfterSnooze));
                    }

                    editor.putBoolean("snoozeMigrate", true);
                    editor.apply();
                }

            }

            // switch on memorial anniversaries
            if (definedInitialVersion && initialVersion < 468) {
                boolean done = cp.getBoolean("remembranceMigrate", false);
                if (!done) {
                    SharedPreferences.Editor editor = cp.edit();
                    CountdownList countdownList = new CountdownList();
                    // Loads the whole countdown list, changes it in memory, and writes it back
                    // through the same editor before the done flag.
                    countdownList.load(cp);

                    // set none filter instead of memorial
                    if ("memorial".equals(countdownList.filter))
                        countdownList.filter = "none";

                    // add anniversaries flag
                    for (int i=0; i<countdownList.countdowns.size(); i++) {
                        CountdownConfig countdownConfig = (CountdownConfig) countdownList.countdowns.get(i);
                        // Only countdowns with a positive memorialMask also get
                        // FLAG_ANNIVERSARIES.
                        if (countdownConfig.memorialMask > 0)
                            countdownConfig.addMemorial(CountdownConfig.FLAG_ANNIVERSARIES);
                    }

                    countdownList.save(editor);
                    editor.putBoolean("remembranceMigrate", true);
                    editor.apply();
                }
            }

            // multi-locations
            if (definedInitialVersion && initialVersion < 771) {
                boolean done = cp.getBoolean("locationMigrate", false);
                if (!done) {
                    SharedPreferences.Editor editor = cp.edit();

                    // store former quick location in list
                    StoredLocation quickLocation = StoredLocation.load(cp, "Location");
                    // A null quick location writes no list, and only the done flag is set.
                    if (quickLocation != null) {
                        LocationList list = new LocationList();
                        list.locations.add(quickLocation);
                        list.save(editor);
                    }

                    editor.putBoolean("locationMigrate", true);
                    editor.apply();
                }
            }

        }
    }

    /**
     * Compares calendar day, month and year in the default time zone of Calendar.getInstance. Two
     * times on the same local date give true whatever their clock times.
     */
    public static boolean isSameDay(long startTime, long sleepStart) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(startTime);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(sleepStart);
        return (cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH)) && (cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)) && (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR));
    }

    public static void showToastAtView(Context context, View view, String info, int xOffset, int yOffset) {
        final Toast toast = Toast.makeText(context, info, Toast.LENGTH_SHORT);
        int[] location = new int[2];
        // getLocationOnScreen fills the view's top-left corner in absolute screen coordinates.
        // With TOP|LEFT gravity the offsets are measured from that corner.
        view.getLocationOnScreen(location);
        toast.setGravity(Gravity.TOP|Gravity.LEFT, location[0]+xOffset, location[1]+yOffset);
        toast.show();
    }

    // shows the next due promotion or purchase dialog; reports false to the callback if none was shown
    public static void showPromotionDialogs(final Context context, Activity activity, SharedPreferences sp, AppSettings appSettings, AlarmCheckCallback callback) {
        // Each step below runs only while shownDialog is false, so at most one prompt appears per
        // call. The order sets priority: birthday prompts, rating, survey, premium offer,
        // articles, purchase, recommend, then the timed purchase checks.
        boolean shownDialog = false;
        double minChance = 0.8; // probability of proposing feedback form (0.0 - 1.0f)

        if (!shownDialog) {
            String message = context.getString(R.string.birthday_dev_today);
            shownDialog = showBirthdayPrompt(11,6, context.getString(R.string.dev_birthday), message, "birthdayNeverRate", context, sp, callback);
        }

        if (!shownDialog) {
            int cMonth = 2;
            int cDay = 22;
            int cYear = Calendar.getInstance().get(Calendar.YEAR);
            // Years since a fixed base year, inserted into the anniversary message.
            int years = cYear - 2016;
            String message = String.format(context.getString(R.string.apps_birthday_today), years);
            shownDialog = showBirthdayPrompt(cMonth,cDay, context.getString(R.string.apps_birthday), message, "appBirthdayNeverRate", context, sp, callback);
        }

        if (!shownDialog) {
            // The rating prompt is considered only once the delay checked by isDueAfterDays with 7
            // has passed.
            boolean dueAfterWeek = isDueAfterDays(sp, 7);
            if (dueAfterWeek)
                shownDialog = showRatingPrompt(context, sp, minChance, "firstStart", neverRateKey, appSettings, callback);
        }

        if (!shownDialog && pendingChoice) {
            // The survey prompt depends on the shared pendingChoice flag. Its button callback
            // reports true to the caller whichever button was pressed.
            shownDialog = showPromotionIfDue(context, sp, minChance, 0, context.getString(R.string.survey), context.getString(R.string.feature_improvement), context.getString(R.string.ok), "firstStart", "voteFeatureNeverRate4", new IntCallback() {
                @Override
                public void onIntValue(int buttonId) {
                    if (buttonId == DialogInterface.BUTTON_POSITIVE)
                        openFeedbackForm(context);

                    if (callback != null)
                        callback.onToggled(true);
                }
            });
        }

        // The full-app offer is shown only while isPremiumLocked is true. The in-app purchase
        // prompt below needs the opposite state.
        if (!shownDialog && isPremiumLocked()) {
            shownDialog = showPromotionIfDue(context, sp, minChance, R.drawable.gentle_wakeup, context.getString(R.string.get_full_app), buildTestPremiumMessage(context), "Play Store", "firstStart", "downloadNeverRate", new IntCallback() {
                @Override
                public void onIntValue(int buttonId) {
                    if (buttonId == DialogInterface.BUTTON_POSITIVE) {
                        openPlayStoreListing(context);
                    }
                    if (callback != null)
                        callback.onToggled(true);
                }
            });
        }

        if (!shownDialog) {
            shownDialog = showPromotionIfDue(context, sp, minChance, R.drawable.read_articles, context.getString(R.string.read_articles), context.getString(R.string.read_articles_text), context.getString(R.string.website), "firstStart", "RAneverRate", new IntCallback() {
                @Override
                public void onIntValue(int buttonId) {
                    if (buttonId == DialogInterface.BUTTON_POSITIVE)
                        openArticles(context);

                    if (callback != null)
                        callback.onToggled(true);
                }
            });
        }

        if (!shownDialog && !isPremiumLocked())
            shownDialog = checkNeverAskPurchase(shownDialog, 1, appSettings.alarmsFeature, context, activity, sp, minChance, "AlarmPurchaseNeverAsk", callback, appSettings);

        if (!shownDialog)
            shownDialog = showPromotionIfDue(context, sp, minChance, R.drawable.recommend, context.getString(R.string.recommendFriends), context.getString(R.string.help_market), context.getString(R.string.share), "firstStart", "OneverRate", new IntCallback() {
                @Override
                public void onIntValue(int buttonId) {
                    if (buttonId == DialogInterface.BUTTON_POSITIVE)
                        shareApp(context);

                    if (callback != null)
                        callback.onToggled(true);
                }
            });

        // These purchase checks take shownDialog and return the updated value, so they run after
        // every other prompt and can still show one.
        shownDialog = shouldAskForPurchases(shownDialog, 1, 7.0, context, activity, sp, appSettings, callback);
        shownDialog = shouldAskForPurchases(shownDialog, 2, 30.0, context, activity, sp, appSettings, callback);

        // The callback hears false only when no prompt was shown. When a prompt was shown, its
        // button handler reports true.
        if (!shownDialog) {
            // last call to allow options dialog
            if (callback != null)
                callback.onToggled(false);
        }
    }

    public static boolean isDynamicResourcesInstalled(Context context) {
        // True only if the installed module names include "dynamicResources".
        return SplitInstallManagerFactory.create(context).getInstalledModules().contains("dynamicResources");
    }

    public static String buildTestPremiumMessage(Context context) {
        return context.getString(R.string.test_premium_free) + ".\n\n" + context.getString(R.string.part_bigger_app) + "\n\n" + context.getString(R.string.download_full_app_desc);
    }

    public static boolean isNonZero(int value) {
        return value != 0;
    }

    public static boolean isSnoozeExpired(long now, AlarmState session) {
        // Casts the millisecond difference to int before dividing, then converts to whole minutes.
        // Example: 15 minutes elapsed with a limit of 15 gives true.
        int snoozeTimeMinutes = (int)(now-session.wakeUpStartTime)/1000/60;
        // A session without alarm settings never counts as expired.
        if (session.alarmSettings != null && snoozeTimeMinutes >= session.alarmSettings.snoozePossibleMinutes) {
            return  true;
        }
        return false;
    }

    /**
     * An index in range replaces the entry, or removes it when the settings are null, which shifts
     * later indices down. An index out of range appends non-null settings. Out-of-range null
     * changes nothing. The whole list is saved in every case.
     */
    public static void saveAlarmSettings(Context context, AlarmManagement mAlarms, AlarmSettings alarmSettings3, int alarmSettingsIndex) {
        AppLog.logger.log("", "saveAlarmSettings alarmSettingsIndex: "+alarmSettingsIndex);
        if (alarmSettingsIndex >= 0 && alarmSettingsIndex < mAlarms.alarmSettings.size()) {
            if (alarmSettings3 != null) {
                mAlarms.alarmSettings.set(alarmSettingsIndex, alarmSettings3);
            } else {
                mAlarms.alarmSettings.remove(alarmSettingsIndex);
            }
        } else {
            if (alarmSettings3 != null) {
                mAlarms.alarmSettings.add(alarmSettings3);
            }
        }

        SharedPreferences cp = getAppPreferences(context);
        SharedPreferences.Editor e = cp.edit();
        // Saves the complete alarm list through one editor, so the stored list mirrors
        // mAlarms.alarmSettings after any change.
        mAlarms.saveAlarms(e);
        e.apply();
    }

    public static void showUnlockedFeatureDialog(Context context, AppSettings appSettings, Action action) {
        String msg = context.getString(R.string.new_unlocked_feature);
        String newFeatureNames = appSettings.getUnlockedFeatureNames(context);
        AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
        // The message joins a heading, the unlocked feature names and a closing hint on separate
        // lines.
        builder1.setMessage(msg +"\n" + newFeatureNames + "\n" + context.getString(R.string.close_settings_once));
        builder1.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The action runs only from the positive button and may be null.
                if (action != null)
                    action.run();
            }
        });
        AlertDialog alertDialog = builder1.create();
        alertDialog.show();
    }

    static boolean isNotTriggered(AppSettings appSettings, SharedPreferences sp) {
        // True when the stored preferences grant no access to the workouts feature key.
        return !appSettings.hasAccess(appSettings.workoutsFeature.id, sp);
    }


    public static void showUnlockDialog(final String unlockCode, final Context context, final AppSettings appSettings, final UnlockListener unlockListener) {
        final EditText input = new EditText(context);
        android.app.AlertDialog.Builder alert2 = new android.app.AlertDialog.Builder(context)
                .setMessage(R.string.enterUnlock)
                .setView(input)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String val = input.getText().toString();
                        if (val.trim().compareToIgnoreCase("wakeup2604") == 0) {
                            if (!isPremiumLocked()) {
                                if (unlockCode.isEmpty()) {
                                    showMessageDialog("Please enter this code in the menu of a premium function you want to unlock.", context);
                                } else {
                                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
                                    logAnalyticsEvent(context, "my_unlock7", toDisplayText(unlockCode), mFirebaseAnalytics);
                                    showUnlockedDialog(unlockCode, 7, context, appSettings, false, false);

                                    if (unlockListener != null)
                                        unlockListener.onUnlocked();
                                }
                            } else {
                                finishAfterPurchase(context, appSettings, unlockListener);
                            }
                        } else if (val.trim().compareToIgnoreCase("adda2604") == 0) {
                            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
                            Bundle bundle = createInstallBundle(context);
                            mFirebaseAnalytics.logEvent("my_unlock_adda", bundle);

                            SharedPreferences.Editor se = getAppPreferences(context).edit();
                            se.putBoolean("unlocked", true);
                            se.apply();

                            showUnlockCongrats(context, appSettings);
                            if (unlockListener != null)
                                unlockListener.onUnlocked();
                        } else if (val.trim().compareToIgnoreCase("unlock2604") == 0) {
                            if (!isPremiumLocked()) {
                                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
                                logAnalyticsEvent(context, "my_unlock31", toDisplayText(appSettings.alarmsFeature.id), mFirebaseAnalytics);
                                showUnlockedDialog(appSettings.alarmsFeature.id, 31, context, appSettings, true, false);

                                if (unlockListener != null)
                                    unlockListener.onUnlocked();
                            } else {
                                finishAfterPurchase(context, appSettings, unlockListener);
                            }
                        }
                    }
                });

        alert2.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        }).show();
    }

    public static String getMoreFeaturesText(Context context) {
        return context.getString(R.string.need_more_features_question) + "\n\n"
                + context.getString(R.string.part_bigger_app) + "\n\n"
                + context.getString(R.string.download_full_app_desc);
    }

    public static boolean canPinShortcut(Context context) {
        boolean canPinShortcut = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ShortcutManager scm = context.getSystemService(ShortcutManager.class);
                canPinShortcut = scm.isRequestPinShortcutSupported();
            }
        } catch (IllegalStateException e) {
            AppLog.logger.report(e);
        }
        return canPinShortcut;
    }

    public static void logAnswer(Context context, String id, int which) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putInt("answer", which);
        mFirebaseAnalytics.logEvent("my_answer_" + id, bundle);
    }

    public static void saveAppSettings(Context context, AppSettings appSettings) {
        SharedPreferences sp = getAppPreferences(context);
        SharedPreferences.Editor se = sp.edit();
        appSettings.save(se);
        se.apply();
    }

    public static boolean isPastDeadline(long time, AlarmState alarmState) {
        return alarmState.wakeUpStartTime > 0 && time >= alarmState.wakeUpStartTime;
    }

    private static void playYoutubeVideo(Context context, String id, boolean fullscreen, int startSec) {
        String url2 = "https://youtu.be/" + id + "?rel=0" +
                "&autoplay=1"
                + "&start=" + String.valueOf(startSec);
        openWebsite(context, url2);
    }

    public static boolean isHttpUrl(String uri) {
        return uri != null && uri.startsWith("http");
    }

    public static void showUpdateDialog(final Context context, int line1, int line2) {
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(context);
        alert.setTitle(line1);
        alert.setMessage(context.getString(line2) + " " + context.getString(R.string.check_for_new_version));
        alert.setCancelable(false)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        openWebsite(context, getStoreUrl(context));
                    }
                });
        alert.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        alert.create().show();
    }

    public static String joinSelectedEntries(Set<String> appInfo, MultiSelectListPreference mlp) {
        String result = "";
        for (String entryValue : appInfo) {
            String s = lookupEntryLabel(entryValue, mlp.getEntries(), mlp.getEntryValues());
            result = SettingsUtils.joinNonEmpty(result, s);
        }
        return result;
    }

    public static String formatAlarmDate(Context context, long alarmTime, AppSettings appSettings) {
        long millis = System.currentTimeMillis();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(alarmTime);
        int alarmdate = c.get(Calendar.DAY_OF_WEEK);
        c.setTimeInMillis(millis);
        int curdate = c.get(Calendar.DAY_OF_WEEK);

        String timeFormat = appSettings.getTimeFormat();
        java.text.Format formatter = new SimpleDateFormat(timeFormat);

        String result;
        if (alarmdate != curdate || alarmTime - millis >= 86400000) //if day != heute
        {
            int flags = DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_WEEKDAY;
            if (alarmTime - millis > 7 * 86400000L) flags |= DateUtils.FORMAT_SHOW_DATE;

            if (alarmTime - millis > 365 * 86400000L) flags |= DateUtils.FORMAT_SHOW_YEAR;
            else flags |= DateUtils.FORMAT_NO_YEAR;

            result = DateUtils.formatDateTime(context,
                    alarmTime,
                    flags
            ) + ", ";
        } else {
            result = "";
        }
        String time = formatter.format(alarmTime);
        return result + time;
    }

    public static void openDeveloperMarket(Context context) {
        openWebsite(context, "market://search?q=pub:Example Developer");
    }

    public static void showRatingDialog(final Context context, final String question) {
        showPromotionIfDue(context,
                SettingsUtils.getAppPreferences(context),
                -1,
                R.drawable.rate,
                context.getString(R.string.five_star_rating),
                question,
                context.getString(R.string.five_star_rating),
                "firstStart", neverRateKey,
                answer -> {
                    if (answer == DialogInterface.BUTTON_POSITIVE)
                        openPlayStore(context);
                });
    }

    public static String getEntryLabel(int resultCode, ListPreference somePreference) {
        return SettingsUtils.valueOrDefault(
                somePreference,
                lookupEntryLabel(String.valueOf(resultCode),
                        somePreference.getEntries(),
                        somePreference.getEntryValues()
                ));
    }

    public static String formatAlarmDescription(Context context, AppSettings appSettings, ClockDisplaySettings settings, AlarmState alarmState) {
        String alarmDate = formatAlarmDate(context, alarmState.wakeUpTime, appSettings);

        if (settings.showNextAlarmStartMinutes) {
            String text2 = formatAlarmSoundName(context, alarmState.alarmSettings);
            if (!text2.isEmpty())
                alarmDate += "     (" + text2 + ")";
        }

        return alarmDate;
    }

    public static boolean isFreeBuild() {
        return false;
    }

    public static boolean isPremiumLocked() {
        return isFreeBuild();
    }

    public static boolean needsExactAlarmPermission(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        return lacksExactAlarmPermission(context, alarmManager);
    }

    public static boolean lacksExactAlarmPermission(Context context, AlarmManager alarmManager) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms();
    }

    public static boolean needsOverlayPermission(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && (!isPremiumLocked()
                || isFreeBuild())
                && !Settings.canDrawOverlays(context);
    }

    public static boolean startWakeupShow(
            Activity activity,
            int requestId,
            AppSettings appSettings,
            WakeupPageState wakeupPageState) {
        if (wakeupPageState.showCountdowns &&
                SettingsUtils.hasEnabledEntry(activity, wakeupPageState.countdownHandler)) {
            showDownloadDialog(activity);
            return false;
        }
        Intent i = new Intent(activity, WakeupShow.class);
        i.putExtra("appSettings", appSettings);

        if (FullscreenActivity.softLightOn)
            wakeupPageState.brightness = appSettings.lightAlpha;
        else if (FullscreenActivity.screenMode == FullscreenActivity.ScreenMode.NIGHT_CLOCK) {
            wakeupPageState.brightness = appSettings.displaySettings.infoAlphaNightModeMoon;
        }

        wakeupPageState.requestCode = requestId;
        wakeupPageState.writeToIntent(i);
        activity.startActivityForResult(i, requestId);
        return true;
    }

    public static float computeScaleFactor(DisplayMetrics displayMetrics) {
        //scale the graphics by screen size, relative to a design size of 1400
        float scalex = 3.5f * displayMetrics.xdpi;
        float scaleaverage = (displayMetrics.widthPixels < displayMetrics.heightPixels)
                ? Math.min(displayMetrics.widthPixels, scalex)
                : Math.min(displayMetrics.heightPixels, 3.5f * displayMetrics.ydpi);
        final float design = 1400;
        return scaleaverage / design;
    }

    public static void trackWorkoutRun(Context context, WorkoutItem workoutItem, AppSettings appSettings) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = createInstallBundle(context);
        bundle.putString("workoutName", workoutItem.name);
        bundle.putString("workoutDisplayName", workoutItem.displayName);
        bundle.putString("workoutCategory", workoutItem.category);
        bundle.putString("workoutAward", appSettings.workoutSettings.getAchievementLevel());
        mFirebaseAnalytics.logEvent("my_workout_run", bundle);

        showPremiumNotice(context, workoutItem.name, appSettings.workoutSettings.quickerStart
                ? workoutItem.bonus : 0);
    }

    public static void scaleViewTree(View v, float scale) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        int k = lp.width;
        if ((k != -1) && (k != -2)) lp.width = (int) ((k) * scale);

        k = lp.height;
        if ((k != -1) && (k != -2)) lp.height = (int) ((k) * scale);

        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).leftMargin = (int) (((ViewGroup.MarginLayoutParams) lp).leftMargin * scale);
            ((ViewGroup.MarginLayoutParams) lp).rightMargin = (int) (((ViewGroup.MarginLayoutParams) lp).rightMargin * scale);
            ((ViewGroup.MarginLayoutParams) lp).topMargin = (int) (((ViewGroup.MarginLayoutParams) lp).topMargin * scale);
            ((ViewGroup.MarginLayoutParams) lp).bottomMargin = (int) (((ViewGroup.MarginLayoutParams) lp).bottomMargin * scale);
        }
        v.setLayoutParams(lp);
        v.setPadding((int) (v.getPaddingLeft() * scale), (int) (v.getPaddingTop() * scale), (int) (v.getPaddingRight() * scale), (int) (v.getPaddingBottom() * scale));

        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() * scale);
        }
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int n = 0; n < vg.getChildCount(); n++) {
                scaleViewTree(vg.getChildAt(n), scale);
            }
        }
    }

    public static int scaleForScreen(int val, final DisplayMetrics displayMetrics) {
        return val * Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) / 700;
    }

    public static String labelWithError(Context context, SoundItem sound) {
        String label = sound.getDisplayName();
        if (sound instanceof ExternalSound && (sound.getUri() == null || !isLocalFileUri(context, sound.getUri()))) {
            label = "(*" + context.getString(R.string.error) + ") " + label;
        }
        return label;
    }

    public static void installSplitCompat(Context context) {
        boolean installed = com.google.android.play.core.splitcompat.SplitCompat.install(unwrapContext(context));
        AppLog.logger.log("", "SplitCompat.install " + installed);
    }

    public static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static boolean isUserUnlocked(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N
                || ((UserManager) context.getSystemService(Context.USER_SERVICE)).isUserUnlocked();
    }

    public static boolean isInternetConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (Network network : cm.getAllNetworks()) {
            NetworkInfo networkInfo = cm.getNetworkInfo(network);
            if (networkInfo != null && networkInfo.isConnected())
                return true;
        }
        return false;
    }

    static Context unwrapContext(Context context) {
        return context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static String buildFullAppDescription(Context context) {
        return context.getString(R.string.part_bigger_app) + "\n\n" + context.getString(R.string.download_full_app_desc);
    }

    public static SimpleDateFormat createIsoDateFormat() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX");
        }
        // the "X" pattern letter is not available before Android 7
        return new CompatIsoDateFormat();
    }

    public static void showLaunchableAppPicker(final Context context,
                                               final AlarmSettings alarmSettings,
                                               final Action action) {

        final PackageManager packageManager = context.getPackageManager();
        //get a list of installed apps.
        List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

        Collections.sort(packages, new Comparator<ApplicationInfo>() {
            @Override
            public int compare(ApplicationInfo o1, ApplicationInfo o2) {
                return o1.loadLabel(packageManager).toString().compareToIgnoreCase(o2.loadLabel(packageManager).toString());
            }
        });

        final ArrayList<String> launchables = new ArrayList<>();
        final ArrayList<String> labels = new ArrayList<>();

        for (ApplicationInfo packageInfo : packages) {
            try {
                //only display apps which can be launched
                if (packageManager.getLaunchIntentForPackage(packageInfo.packageName) != null) {
                    launchables.add(packageInfo.packageName);
                    labels.add(packageInfo.loadLabel(packageManager).toString());
                }
            } catch (Exception ex) {
                AppLog.logger.log("", "packageInfo " + packageInfo.packageName + " error " + ex.getMessage());
            }
        }

        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(context);
        alert.setTitle(R.string.make_selection);

        CharSequence[] charSequence = labels.toArray(new CharSequence[labels.size()]);
        alert.setItems(charSequence, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int select) {
                alarmSettings.startApp = launchables.get(select);
                action.run();
            }
        });
        android.app.AlertDialog alert2 = alert.create();
        alert2.show();
    }

    public static void copySoundSettings(SharedPreferences sp,
                                         SharedPreferences.Editor se,
                                         String providerTypeKey,
                                         String nameKey,
                                         String displayNameKey,
                                         String externalNameKey,
                                         String externalDisplayNameKey,
                                         String categoryKey,
                                         String sourceSuffix,
                                         String destSuffix) {

        String source = sp.getString(nameKey + sourceSuffix, "");
        String displayName = sp.getString(displayNameKey + sourceSuffix, "");
        String externalPath = sp.getString(externalNameKey + sourceSuffix, "");
        String externalDisplayName = sp.getString(externalDisplayNameKey + sourceSuffix, "");
        String category = sp.getString(categoryKey + sourceSuffix, "");
        int sourceType = sp.getInt(providerTypeKey + sourceSuffix, SoundSpec.ProviderType.INTERN.ordinal());

        if (sourceType == SoundSpec.ProviderType.EXTERN.ordinal()) {
            if (!externalPath.isEmpty())
                se.putString("soundName" + destSuffix, externalPath);
            if (!externalDisplayName.isEmpty())
                se.putString("soundDisplayName" + destSuffix, externalDisplayName);
        } else {
            if (!source.isEmpty())
                se.putString("soundName" + destSuffix, source);
            if (!displayName.isEmpty())
                se.putString("soundDisplayName" + destSuffix, displayName);
        }

        if (!category.isEmpty())
            se.putString("soundCategory" + destSuffix, category);

    }

    public static void showPromotionDialog(final Context context,
                                           SharedPreferences sp,
                                           double probability,
                                           int icon,
                                           String title,
                                           String message,
                                           String positiveText,
                                           String lastAskedKey,
                                           final String neverAskKey,
                                           final IntCallback answerListener) {
        final SharedPreferences.Editor se = sp.edit();
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        se.putInt(lastAskedKey, (int) (System.currentTimeMillis() / 1000L));
        alert.setTitle(title);
        alert.setMessage(message);
        if (icon != 0)
            alert.setIcon(icon);
        alert.setCancelable(false);
        AppLog.logger.log("", "AskPromotion: " + message);
        alert.setPositiveButton(positiveText, (dialog, whichButton) -> {
            logAnswer(context, neverAskKey, DialogInterface.BUTTON_POSITIVE);
            se.putBoolean(neverAskKey, true);
            se.apply();
            if (answerListener != null)
                answerListener.onIntValue(DialogInterface.BUTTON_POSITIVE);
        });
        alert.setNegativeButton(R.string.no, (dialog, whichButton) -> {
            logAnswer(context, neverAskKey, DialogInterface.BUTTON_NEGATIVE);
            se.putBoolean(neverAskKey, true);
            se.apply();
            if (answerListener != null)
                answerListener.onIntValue(DialogInterface.BUTTON_NEGATIVE);
        });
        // "later" only stores the time of asking, so the question comes again
        alert.setNeutralButton(R.string.later, (dialog, whichButton) -> {
            logAnswer(context, neverAskKey, DialogInterface.BUTTON_NEUTRAL);
            se.apply();
            if (answerListener != null)
                answerListener.onIntValue(DialogInterface.BUTTON_NEUTRAL);
        });
        alert.create().show();
    }

    public static String getEntryForValue(String value, ListPreference hourPref) {
        return SettingsUtils.valueOrDefault(
                hourPref,
                lookupEntryLabel(
                        value,
                        hourPref.getEntries(),
                        hourPref.getEntryValues()));
    }

    public static String lookupEntryLabel(String value,
                                          CharSequence[] labels,
                                          CharSequence[] values) {
        String result = null;
        for (int i = 0; i < values.length; i++) {
            if (((String) values[i]).equals(value)) result = (String) labels[i];
        }
        return result;
    }

    public static long findNextTimeZoneChange(AlarmSettings alarmSettings) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, alarmSettings.wakeUpHour);
        cal.set(Calendar.MINUTE, alarmSettings.wakeUpMinute);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        TimeZone zone = TimeZone.getDefault();
        int offset = zone.getOffset(System.currentTimeMillis());
        // look day by day, about a year ahead, for the first alarm time with another UTC offset
        for (int day = 0; day < 370; day++) {
            if (zone.getOffset(cal.getTimeInMillis()) != offset) {
                return cal.getTimeInMillis();
            }
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        return 0L;
    }

    public static boolean isSubscription(ProductDetails details) {
        return details.getProductType().equals("subs");
    }

    public static String formatAlarmSoundName(Context context, AlarmSettings alarmSettings) {
        String alarmDate = "";
        long minutes = alarmSettings.getMinOffsetMinutes();
        if (minutes != 0) {
            alarmDate = formatMinuteOffset(context, minutes);
        }
        return alarmDate;
    }

    public static void showTimeZoneRegionPicker(final Context context, String message, final SelectionCallback stringCallback) {
        final String[] ids = TimeZone.getAvailableIDs();

        ArrayList<String> regionsA = new ArrayList<>();
        for (String idi : ids) {
            String[] words = idi.split("/", 2);
            String s = (words.length >= 2) ? words[0] : idi;

            if (!regionsA.contains(s)) {
                regionsA.add(s);
            }
        }

        final CharSequence[] regions = regionsA.toArray(new CharSequence[regionsA.size()]);

        final ArrayList<String> seidsi = new ArrayList<>();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(message);
        builder.setItems(regions,
                (dialog, item) -> onRegionSelected(ids, regions, seidsi, regionsA, stringCallback, context, dialog, item)
        );

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public static boolean applySoundSelection(Context context,
                                              SoundSpec soundSpec,
                                              SoundItem sound,
                                              Activity activity,
                                              ListPreference preference,
                                              BaseSettingsFragment settingsFragment,
                                              AlarmBundle preferenceContext,
                                              boolean silent,
                                              String key) {
        boolean downloadNeeded = isRemovableSource(context, sound);
        boolean purchased = preferenceContext.appSettings.hasAccess(preferenceContext.inAppInfo.id, getAppPreferences(context));
        boolean selected = true;
        if (!purchased && isNotBuiltInSound(sound.getName(), true)) {
            settingsFragment.startActivityWithInstall(901, PremiumPreferenceActivity.class, downloadNeeded);
            selected = false;
        } else if (!downloadNeeded) {
            applyListPreference(context, soundSpec, preference, activity, preferenceContext, silent, key);
            if (sound instanceof PlaylistSound) {
                ((PlaylistSound) sound).displayName = getEntryForValue(sound.getName(), preference);
            }
            soundSpec.setFromSound(sound);
        } else {
            showDownloadDialog(context);
            selected = false;
        }
        applyListPreference(context, soundSpec, preference, activity, preferenceContext, silent, key);
        return selected;
    }

    private static String boolToString(boolean b) {
        return b ? "1" : "0";
    }

    public static void logLockPreference(Context context, Preference preference) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = createInstallBundle(context);
        bundle.putString("preference_key", preference.getKey());
        mFirebaseAnalytics.logEvent("my_lock", bundle);
    }

    public static void showDownloadDialog(final Context context) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(R.string.download_additional_files);
        alert.setMessage(R.string.download_additional_files_desc);
        alert.setCancelable(false).setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                initDynamicResources(context, false);
            }
        });
        alert.setNegativeButton(R.string.cancel, null);
        AlertDialog dialog = alert.create();
        dialog.show();
    }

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

    public static boolean initialized;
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
        if (!isUserUnlocked(context)) {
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
            setLaterExceptionMailTo(context, null);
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
        if (prefKey.equals("workout_28_days") && appSettings.workoutSettings.hasWorkout28DaysCategory()) {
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
                setLaterExceptionMailTo(context, mailto);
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
            NotificationManager manager = getNotificationManager(context);
            for (int groupKey : new int[]{2, 3, 5})
                manager.createNotificationChannel(new NotificationChannel("com.gallatra.gentlewakeup" + groupKey, "com.gallatra.gentlewakeup", groupKey));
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
        return prefKey.equals("workout_28_days") && !appSettings.workoutSettings.hasWorkout28DaysCategory();
    }

    public static boolean hasText(String str) {
        // Null and "" give false, but a string of only spaces gives true because nothing is
        // trimmed.
        return str != null && !str.isEmpty();
    }

    public static void reportException(final Context context, Exception exception, String errorSubject, boolean silent) {
        // The report body joins the device debug info and the error log history, separated by a
        // newline, before it is encoded into a mailto URI.
        String stackTrace = getDeviceInfo(context)+"\n"+AppLog.errorLog.getHistory();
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
        Runnable release = () -> finishReceive(wakeLock,asyncResult);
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
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
            writer.write(buildDebugInfo(context, alarmManagement, settings));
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

    private static void ensureUnlockedThen(Context context, AlarmManagement alarmManagement, AppSettings appSettings, ActionState previousAlarmActionState, PermissionRequester alarmState, Action action, AlarmCheckCallback alarmToggledCallback, boolean requiredPremium) {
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
        if (!isUserUnlocked(context)) {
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
        if (!appSettings.hasAccess(app.id, sharedPreferences) && appSettings.getDiscountDate(app.id+String.valueOf(validDays), sharedPreferences) == 0) {
            // Timing uses the shared firstStart timestamp, while the shown flag key is iteration
            // plus validDays, so each offer round and duration is shown at most once.
            return showPromotionIfDue(context, sharedPreferences, daysAfterLtreminder, R.drawable.discount, context.getString(R.string.discount_offer), String.format(context.getString(R.string.feature_discount_today), app.displayName), context.getString(R.string.view_offer), "firstStart", iteration + String.valueOf(validDays), new IntCallback() {
                @Override
                public void onIntValue(int value) {
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    // Both the duration-specific key and the plain product key receive the current
                    // time through lightMaxChangeSpeed, before the answer is logged.
                    appSettings.saveDiscountDate(app.id + String.valueOf(validDays), edit, System.currentTimeMillis());
                    appSettings.saveDiscountDate(app.id, edit, System.currentTimeMillis());
                    edit.apply();
                    logAnswer(context, "discount_" + toDisplayText(app.id), value);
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
        String sunriseSunsetText = String.format(sunriseSunsetFormat, alarmSettings.sundialSettings.displayName);
        // Negative displacement is shown as minutes before, using the absolute value; positive is
        // shown as minutes after; zero uses only the sundial name. Each format receives the
        // minutes first and the name second.
        if(alarmSettings.sundialDisplaceMinutes < 0){
            sunriseSunsetText = String.format(minutesBeforeSunriseSunsetFormat, -alarmSettings.sundialDisplaceMinutes, alarmSettings.sundialSettings.displayName);
        } else if(alarmSettings.sundialDisplaceMinutes > 0){
            sunriseSunsetText = String.format(minutesAfterSunriseSunsetFormat, alarmSettings.sundialDisplaceMinutes, alarmSettings.sundialSettings.displayName);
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
    public static boolean showRatingPrompt(final Context context, SharedPreferences prefs, double promptDelayAfter12AM, String sharedPreferenceUnixTimestampName, String sharedPreferencePromptShownName, AppSettings appSettings, AlarmCheckCallback callback) {
        SharedPreferences.Editor edit = prefs.edit();
        // Uses the same timing rule as the other promotions, with its own timestamp and shown
        // keys.
        if (shouldShowPromotion(prefs, promptDelayAfter12AM, sharedPreferenceUnixTimestampName, sharedPreferencePromptShownName)) {
            String message = context.getString(R.string.five_star_rating_desc)+"\n\n"+context.getString(R.string.trouble_desc)+"\n"+context.getString(R.string.feedback_desc);
            showPromotionDialog(context, prefs, promptDelayAfter12AM, R.drawable.rate, context.getString(R.string.five_star_rating), message, context.getString(R.string.five_star_rating), sharedPreferenceUnixTimestampName, sharedPreferencePromptShownName, new IntCallback() {
                @Override
                public void onIntValue(int value) {
                    // Only the positive button acts, calling openPlayStore; every answer is
                    // reported to the callback, as the other prompts do.
                    if (value == DialogInterface.BUTTON_POSITIVE) {
                        openPlayStore(context);
                    }
                    if (callback != null)
                        callback.onToggled(true);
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

/*
 * Static helpers for the app's settings screens. They cover date arithmetic, alarm descriptions,
 * resource lookup, bitmap tinting, share-link building, purchase and billing queries, and
 * system-permission prompts. Several flows are chains of callbacks that must run in a fixed order.
 * The permission check goes battery optimization, then write settings, then the result handler,
 * then notification permission. Purchase refresh goes in-app query, then subscription query, then
 * a hop to the UI thread, then saving each unlocked key. Both flows report back through a single
 * AlarmCheckCallback. All persistent state goes through the SharedPreferences returned by
 * getAppPreferences.
 */

    /**
     * Forwards value to the callback when one is given; with a null callback the call does
     * nothing.
     */
    private static void notifyCallback(AlarmCheckCallback callback, boolean value, boolean required) {
        if (callback != null) {
            callback.onToggled(value);
        }
    }

    /**
     * Uses a fresh Calendar in the default time zone, so the count is in local calendar days
     * rather than 24-hour spans.
     */
    public static int daysBetween(long current, long setting) {
        return daysBetweenCalendar(current, setting, Calendar.getInstance());
    }

    /**
     * Fills keys and value in three passes, so entries appear in that order: the first pass with
     * an empty building string, then two passes with the given building. The two lists grow in
     * step and stay aligned by index.
     */
    public static void collectOptions(final Context context, final Activity activity, boolean free, String building, ArrayList<CharSequence> keys, ArrayList<CharSequence> value) {
        SettingsUtils.collectSoundCategories(false, "", true, context, activity, free, keys, value);
        SettingsUtils.collectSoundCategories(true, building, false, context, activity, free, keys, value);
        SettingsUtils.collectSoundCategories(true, building, true, context, activity, free, keys, value);
    }

    // Local time corrected by the equation of time (in hours) and by the longitude (15 degrees per hour)
    public static double computeSunOffset(final int dayOfYear, final double localTime, double longitude) {
        // The two sine terms together give the equation of time in hours; their sum is subtracted
        // from the local time below.
        final double eccentricityTerm = -0.1299 * Math.sin(0.01787 * dayOfYear - 0.168);
        final double obliquityTerm = -0.171 * Math.sin(0.0337 * dayOfYear + 0.465);
        // Longitude is converted at 15 degrees per hour, so a longitude of 15 moves the result one
        // hour earlier: localTime 12 becomes 11 minus the equation-of-time sum.
        return localTime - (eccentricityTerm + obliquityTerm) - longitude / 15D;
    }

    public static boolean showBirthdayPrompt(int currentMonth, int currentDay, String link, String promotionId, String likeId,
                                             final Context context, final SharedPreferences preferences, final AlarmCheckCallback callback) {
        final Calendar today = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1. The prompt window is seven days: with
        // currentMonth 5 and currentDay 10 it covers May 10 to 16. It also requires more than 7
        // whole days since the stored initial date.
        if (today.get(Calendar.MONTH) + 1 == currentMonth && today.get(Calendar.DAY_OF_MONTH) >= currentDay && today.get(Calendar.DAY_OF_MONTH) <= currentDay + 6 &&
                (TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - SettingsUtils.getInitialDate(preferences)) > 7)) {
            // The current year is appended to likeId, so each year's prompt is handled under its
            // own id.
            return SettingsUtils.showPromotionIfDue(context, preferences, -1D, R.drawable.birthday, link, promotionId + " " + context.getString(R.string.birthday_5_stars),
                    context.getString(R.string.rate), "firstStart", likeId + today.get(Calendar.YEAR), new IntCallback() {
                @Override
                public void onIntValue(int value) {
                    // A value of -1 from the dialog opens the Play Store; the callback is told
                    // true whatever the answer.
                    if (value == -1) SettingsUtils.openPlayStore(context);
                    if (callback != null) callback.onToggled(true);
                }
            });
        }
        return false;
    }

    public static String describeAdjustedSteps(Context context, AppSettings appSettings, AlarmSettings alarmSettings, long now) {
        ArrayList<Long> testMoments = alarmSettings.timeShiftList();
        int numberSteps = testMoments.size();
        // The list must not be empty, since both index 0 and futureIndex are read. By default the
        // last moment is the end of the range.
        int futureIndex = numberSteps - 1;
        // With TIME_CHANGE the end moves back one step, or two with sleep hours. With 5 moments
        // the end is index 3, or 2 with sleep hours; with 2 moments futureIndex is 1, so no shift
        // happens.
        if (alarmSettings.adjustWakeupTime == AlarmSettings.AdjustMode.TIME_CHANGE && futureIndex >= 2) {
            futureIndex = numberSteps - 2;
            if (alarmSettings.useSleepHours) futureIndex = numberSteps - 3;
        }
        long futureDate = testMoments.get(futureIndex);
        final SimpleDateFormat format = new SimpleDateFormat("E, dd MMM yyyy " + appSettings.getTimeFormat());
        String end = format.format(futureDate);
        String start = format.format(testMoments.get(0));
        return String.format(context.getString(R.string.adjust_from_to_steps), start, end, alarmSettings.getTimeShiftMinutes());
    }

    /**
     * Looks the name up first in the application package, then under the package name plus
     * ".dynamicResources". A result of 0 means neither lookup found it.
     */
    public static int findResourceId(Context context, String type, String name) {
        Context restricted = context.getApplicationContext();
        int id = getResourceIdentifier(restricted, type, name, restricted.getPackageName());
        if (id == 0) {
            id = getResourceIdentifier(restricted, type, name, restricted.getPackageName() + ".dynamicResources");
        }
        return id;
    }

    private static void startWriteSettingsFlow(final ActionState activityResult, final Context context, final AlarmManagement alarm, AppSettings appSettings,
                                               final boolean sendNotification, final boolean playAlarmSound, final boolean requestingVibration, final PermissionRequester state,
                                               Action correct, final AlarmCheckCallback callback, boolean required, Intent intent) {
        // The system screen is opened only when requestWriteSettings reported it as required. Its
        // result goes to onChannelResult.
        if (required) {
            try {
                activityResult.launch(intent, (requestCode, result) -> {
                    onChannelResult(context, requestCode, result);
                });
            } catch (ActivityNotFoundException e) {
                // A missing settings activity is swallowed; an error dialog is shown only while
                // isBeforeReleaseDate holds.
                if (SettingsUtils.isBeforeReleaseDate()) {
                    SettingsUtils.showAlarmErrorDialog(context, new Exception(), "startActivityForResult ACTION_MANAGE_WRITE_SETTINGS", e.getMessage(), alarm, appSettings, false);
                }
            }
        }
        // Runs on every path, including when the activity could not be started.
        resetAlarm(context);
        boolean alarmChanged = sendNotification || playAlarmSound || required || requestingVibration;
        // When nothing needed a change, notification permission is asked next and the callback
        // gets false afterwards. Otherwise the callback gets true at once, and the permission step
        // is skipped.
        if (!alarmChanged) {
            requestNotificationPermission(context, state, appSettings, correct, (enabled) -> {
                notifyCallback(callback, alarmChanged, enabled);
            });
        } else if (callback != null) {
            callback.onToggled(alarmChanged);
        }
    }

    /**
     * Counts calendar-day boundaries between the two instants, ignoring time of day. The result is
     * positive when setting is later and negative or zero otherwise. The passed calendar is
     * overwritten.
     */
    public static int daysBetweenCalendar(long current, long setting, Calendar calendar) {
        if (setting > current) calendar.setTimeInMillis(setting);
        else calendar.setTimeInMillis(current);
        int futureYear = calendar.get(Calendar.YEAR);
        int futureDay = calendar.get(Calendar.DAY_OF_YEAR);
        if (setting > current) calendar.setTimeInMillis(current);
        else calendar.setTimeInMillis(setting);
        // Starts as the difference of day-of-year values, which can be negative across a year
        // boundary. Example: from Dec 30 (day 364) of a 365-day year to Jan 2 (day 2) gives -362.
        int days = futureDay - calendar.get(Calendar.DAY_OF_YEAR);
        // Adds each full year's actual length while walking the earlier date forward. In the
        // example one pass adds 365, giving 3. Leap years count 366.
        while (calendar.get(Calendar.YEAR) < futureYear) {
            days += calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
            calendar.add(Calendar.YEAR, 1);
        }
        // Equal instants give 0. A past setting gets the count negated, so one day earlier yields
        // -1.
        if (setting <= current) days = -days;
        return days;
    }

    public static void fillPreferenceEntries(final Context context, final Activity activity, final ListPreference list, boolean free, String building) {
        ArrayList<CharSequence> keys = new ArrayList<>();
        ArrayList<CharSequence> value = new ArrayList<>();
        collectOptions(context, activity, free, building, keys, value);
        // Entries become the display labels and entry values the stored values, both taken from
        // the same collectOptions pass, so they line up by index.
        list.setEntries(keys.toArray(new CharSequence[keys.size()]));
        list.setEntryValues(value.toArray(new CharSequence[value.size()]));
    }

    public static String describeLocation(StoredLocation alarmLocation) {
        if (alarmLocation != null)
            return ", locationLatitude="+alarmLocation.latitude+", locationLongitude="+alarmLocation.longitude
            +", locationDisplayName="+alarmLocation.displayName+", locationTime=" + alarmLocation.time + ", locationProvider=" + alarmLocation.provider;
        else
            return ", targetLocation=" + alarmLocation + "'";
    }

    public static boolean checkNeverAskPurchase(boolean neverAsk, int currentMonth, Alarmable place, Context activity, Activity link, SharedPreferences preferences, double promotionId, String neverAskPurchase, AlarmCheckCallback androidCallback, AppSettings appSettings) {
        // A neverAsk that is already true passes straight through. When premium is locked the
        // incoming false is returned without showing anything. Only otherwise does
        // showDiscountOffer decide the result.
        return (!neverAsk && !isPremiumLocked()) ? showDiscountOffer(currentMonth, place, activity, link, preferences, promotionId, neverAskPurchase, androidCallback, appSettings) : neverAsk;
    }

    public static String describeAlarm(Context activity, AlarmSettings preferences, AppSettings appSettings) {
        String timeShiftString;
        // A zero offset adds nothing; any other value is formatted and appended in parentheses
        // after four spaces.
        int timeShift = preferences.getMinOffsetMinutes();
        if (timeShift != 0) {
            timeShiftString = "    (" + SettingsUtils.formatMinuteOffset(activity, timeShift) + ")";
        } else {
            timeShiftString = "";
        }
        return formatNextAlarmTime(preferences, appSettings) + timeShiftString + "    " + preferences.name;
    }

    public static int getResourceIdentifier(Context context, String definitionType, String definitionName, String packageName) {
        // Delegates to Resources.getIdentifier, which returns 0 when no match exists;
        // findResourceId relies on that 0.
        return context.getResources().getIdentifier(definitionName, definitionType, packageName);
    }

    private static void runWithWriteSettings(Context context, AlarmManagement alarm, AppSettings appSettings, ActionState activityResult,
                                             boolean sendNotification, boolean playAlarmSound, PermissionRequester state, Action correct, AlarmCheckCallback callback,
                                             boolean requestingVibration) {
        // The lambda receives whether the write-settings screen is required and the intent to open
        // it. It then continues the flow in startWriteSettingsFlow.
        requestWriteSettings(context, alarm, appSettings, (required, intent) -> {
            startWriteSettingsFlow(activityResult, context, alarm, appSettings, sendNotification, playAlarmSound, requestingVibration, state, correct, callback, required, intent);
        });
    }

    public static boolean isAvailable() {
        return true;
    }

    public static void showBronzeAward(ImageView image, TextView finished) {
        image.setImageResource(R.drawable.medal_bronze);
        finished.setText(R.string.bronze_award_title);
    }

    public static boolean isUnlockedFlag() {
        return false;
    }

    /**
     * Walks the features in a fixed order, threading neverAsk through each call. Once a call
     * yields true, every later feature passes straight through without an offer. Each feature has
     * its own preference key.
     */
    public static boolean shouldAskForPurchases(boolean neverAsk, int currentMonth, double link, Context context, Activity place, SharedPreferences purchase, AppSettings appSettings, AlarmCheckCallback records) {
        neverAsk = checkNeverAskPurchase(neverAsk, currentMonth, appSettings.alarmsFeature, context, place, purchase, link, "AlarmPurchaseNeverAsk", records, appSettings);
        neverAsk = checkNeverAskPurchase(neverAsk, currentMonth, appSettings.noAdsFeature, context, place, purchase, link, "NoAdsPurchaseNeverAsk", records, appSettings);
        neverAsk = checkNeverAskPurchase(neverAsk, currentMonth, appSettings.nightModeFeature, context, place, purchase, link, "NightModeNeverAsk", records, appSettings);
        neverAsk = checkNeverAskPurchase(neverAsk, currentMonth, appSettings.sleepTimerFeature, context, place, purchase, link, "SleepTimerNeverAsk", records, appSettings);
        neverAsk = checkNeverAskPurchase(neverAsk, currentMonth, appSettings.powerNapFeature, context, place, purchase, link, "PowerNapPurchaseNeverAsk", records, appSettings);
        neverAsk = checkNeverAskPurchase(neverAsk, currentMonth, appSettings.workoutsFeature, context, place, purchase, link, "WorkoutsPurchaseNeverAsk", records, appSettings);
        neverAsk = checkNeverAskPurchase(neverAsk, currentMonth, appSettings.softLightFeature, context, place, purchase, link, "SoftLightPurchaseNeverAsk", records, appSettings);
        neverAsk = checkNeverAskPurchase(neverAsk, currentMonth, appSettings.weatherFeature, context, place, purchase, link, "WeatherPurchaseNeverAsk", records, appSettings);
        neverAsk = checkNeverAskPurchase(neverAsk, currentMonth, appSettings.countdownsFeature, context, place, purchase, link, "CountdownsPurchaseNeverAsk", records, appSettings);
        return neverAsk;
    }

    public static void queryInAppDetails(BillingClient states, AppSettings appSettings, ProductDetailsResponseListener coordinator) {
        List keys = new ArrayList();
        // Requests two product ids per feature, the plain name and its discount-suffixed name.
        // Bundles below contribute only their plain name.
        for (Alarmable alarmable : (ArrayList<Alarmable>) appSettings.allFeatures) {
            keys.add(QueryProductDetailsParams.Product.newBuilder().setProductType("inapp").setProductId(alarmable.id).build());
            keys.add(QueryProductDetailsParams.Product.newBuilder().setProductType("inapp").setProductId(appSettings.withDiscountSuffix(alarmable.id)).build());
        }
        for (FeatureBundle alarmable : appSettings.bundles) {
            keys.add(QueryProductDetailsParams.Product.newBuilder().setProductType("inapp").setProductId(alarmable.id).build());
        }
        QueryProductDetailsParams.Builder filter = QueryProductDetailsParams.newBuilder();
        filter.setProductList(keys);
        // The assembled list goes to states.f together with coordinator.
        states.queryProductDetailsAsync(filter.build(), coordinator);
    }

    public static void loadNextAlarmSettings(Context context, AlarmManagement alarms, AlarmState state, AppSettings appSettings) {
        logger.log("", "getSavedNextAlarmSettings");
        final SharedPreferences preferences = getAppPreferences(context);
        // An index of -1, the default when nothing is stored, means no pending alarm unless the
        // power-nap flag is set.
        state.alarmSettingsIndex = preferences.getInt("mAlarmSettingsIndex", -1);
        state.powerNapAlarm = preferences.getBoolean("powerNapAlarm", false);
        // The power-nap flag takes precedence over any stored index. The start and wake-up times
        // are read from the same keys in both branches.
        if (state.powerNapAlarm) {
            state.alarmSettings = appSettings.powerNapWakeupAlarmSettings;
            state.wakeUpStartTime = preferences.getLong("wakeUpStartTime", 0);
            state.wakeUpTime = preferences.getLong("wakeUpTime", 0);
        } else if (state.alarmSettingsIndex >= 0) {
            // The stored index must still be within alarms.alarmSettings, or get throws.
            state.alarmSettings = (AlarmSettings) alarms.alarmSettings.get(state.alarmSettingsIndex);
            state.wakeUpStartTime = preferences.getLong("wakeUpStartTime", 0);
            state.wakeUpTime = preferences.getLong("wakeUpTime", 0);
        } else {
            // Clearing every field keeps state from carrying values left over from an earlier
            // load.
            state.alarmSettings = null;
            state.wakeUpStartTime = 0;
            state.wakeUpTime = 0;
        }
    }

    private static void runAfterPermissionCheck(Context context, AlarmManagement alarm, AppSettings appSettings, ActionState activityResult,
                                                boolean sendNotification, PermissionRequester state, Action correct, AlarmCheckCallback callback,
                                                boolean playAlarmSound) {
        // First step of the permission chain. The battery-optimization answer arrives as
        // requestingVibration and is passed on, so it counts towards alarmChanged in
        // startWriteSettingsFlow.
        askBatteryOptimization(context, (requestingVibration) -> {
            runWithWriteSettings(context, alarm, appSettings, activityResult, sendNotification, playAlarmSound, state, correct, callback, requestingVibration);
        });
    }

    public static InputStream openRawStream(Context context, int id) {
        return context.getApplicationContext().getResources().openRawResource(id);
    }

    /**
     * Keeps each pixel's alpha and replaces its red, green and blue with those of color; the alpha
     * of color itself is ignored. With color 0xFFFF0000, a pixel of alpha 128 becomes argb(128,
     * 255, 0, 0).
     */
    public static Bitmap tintBitmap(final int color, Bitmap bitmap) {
        int redValue = Color.red(color);
        int greenValue = Color.green(color);
        int blueValue = Color.blue(color);
        int alphaValue;
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int i = 0; i < bitmap.getHeight() * bitmap.getWidth(); i++) {
            alphaValue = Color.alpha(pixels[i]);
            pixels[i] = Color.argb(alphaValue, redValue, greenValue, blueValue);
        }
        // The result is a new ARGB_8888 bitmap; the pixels are written there rather than back into
        // the source bitmap.
        Bitmap resultBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        resultBitmap.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return resultBitmap;
    }

    public static void markRemoveAdsPurchased(Context context, AppSettings appSettings) {
        // Logs the analytics event before saving the flag. The preference is written with apply,
        // so the save finishes in the background.
        FirebaseAnalytics.getInstance(context).logEvent("my_remove_ads_free", SettingsUtils.createInstallBundle(context));
        final SharedPreferences.Editor editor = SettingsUtils.getAppPreferences(context).edit();
        appSettings.saveUnlocked(appSettings.noAdsFeature.id, editor, true);
        editor.apply();
    }

    public static void checkAlarmKillers(Context activity, ConsentListener callback) {
        SharedPreferences preferences = getAppPreferences(activity);
        // Runs before the checkedAlarmKiller flag is read, so it happens on every call.
        checkAlarmKillerOs(activity, preferences, "samsung", 30);
        boolean isChecked = false;
        if (preferences.getBoolean("checkedAlarmKiller", false) == false) {
            // Stops at the first manufacturer whose warning reports true, so at most one warning
            // is shown per call.
            for (int i = 0; i < manufacturers.length && !isChecked; ++i) {
                isChecked = showAlarmKillerWarning(activity, manufacturers[i], manufacturerCodes[i], preferences, callback);
            }
            // The listener always gets onDeclined when no warning was shown, whether because none
            // matched or because the check was already done.
            if (!isChecked) callback.onDeclined();
        } else callback.onDeclined();
    }

    public static void querySubscriptionDetails(BillingClient states, AppSettings appSettings, ProductDetailsResponseListener coordinator) {
        List keys = new ArrayList();
        for (Alarmable alarmable : (ArrayList<Alarmable>) appSettings.subscriptions) {
            // Same pairing as the in-app query: each subscription is requested under its plain
            // name and its discount-suffixed name.
            keys.add(QueryProductDetailsParams.Product.newBuilder().setProductType("subs").setProductId(alarmable.id).build());
            keys.add(QueryProductDetailsParams.Product.newBuilder().setProductType("subs").setProductId(appSettings.withDiscountSuffix(alarmable.id)).build());
        }
        QueryProductDetailsParams.Builder filter = QueryProductDetailsParams.newBuilder();
        filter.setProductList(keys);
        states.queryProductDetailsAsync(filter.build(), coordinator);
    }

    public static SharedPreferences getAppPreferences(Context context) {
        return getProtectedPreferences(context, "com.gallatra.gentlewakeup");
    }

    /**
     * Merges the SKUs from in-app purchases and subscriptions. Any key not yet granted is saved
     * with its own editor and apply.
     */
    private static void applyPurchaseNeverAsk(List inapp, List subs, Context activity, AppSettings appSettings, AlarmCheckCallback callback) {
        List<String> keys = collectProductIds(inapp);
        keys.addAll(collectProductIds(subs));
        boolean changed = false;
        final SharedPreferences preferences = getAppPreferences(activity);
        for (String key : keys) {
            if (!appSettings.hasAccess(key, preferences)) {
                final SharedPreferences.Editor editor = preferences.edit();
                appSettings.saveUnlocked(key, editor, true);
                editor.apply();
                changed = true;
            }
        }
        // The dialog is shown once however many keys were newly saved. The callback learns whether
        // anything changed, and gets false when everything was already granted.
        if (changed) showUnlockedFeatureDialog(activity, appSettings, null);
        if (callback != null) callback.onToggled(changed);
    }

    public static AssetFileDescriptor openRawResourceFd2(Context context, int currentFill) {
        return context.getApplicationContext().getResources().openRawResourceFd(currentFill);
    }

    public static void setTintedImage(Context context, ImageView view, int colorResId, final int color) {
        Bitmap image = BitmapFactory.decodeResource(context.getResources(), colorResId);
        view.setImageBitmap(tintBitmap(color, image));
    }

    /**
     * Saves the no-ads flag first, then shows the congratulation, and notifies the listener last.
     */
    private static void finishAfterPurchase(Context context, AppSettings appSettings, UnlockListener callback) {
        markRemoveAdsPurchased(context, appSettings);
        showUnlockCongrats(context, appSettings);
        if (callback != null) callback.onUnlocked();
    }

    public static void queryPurchases(BillingClient states, AppSettings appSettings, Context context, Activity activity, AlarmCheckCallback callback) {
        // Step one of the purchase refresh. The in-app result is held in the lambda until the
        // subscription query returns.
        SettingsUtils.queryInAppProducts(states, (inappResult, inapp) -> {
            queryInAppThenNotify(states, activity, context, appSettings, callback, inappResult, inapp);
        });
    }

    public static String getAppLabel(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String buildShareUrl(CountdownConfig config) {
        Uri.Builder builder = new Uri.Builder()
                .scheme("https")
                .authority("www.wakeup-app.example")
                .appendPath("gentlewakeup")
                .appendPath("deep-link-gentle-wakeup")
                .appendQueryParameter("v", String.valueOf(1))
                .appendQueryParameter("st", config.countdownStyle);
        // A non-zero wake-up time sends the single target time as ft. When both are zero the link
        // carries the repeat start date and wh and wm instead, and these are then both 0.
        if (config.wakeUpHour != 0 || config.wakeUpMinute != 0) {
            builder
                    .appendQueryParameter("ft", String.valueOf(config.getTargetDate().getTimeInMillis()));
        } else {
            builder
                    .appendQueryParameter("rd", String.valueOf(config.repeatStartDay))
                    .appendQueryParameter("rm", String.valueOf(config.repeatStartMonth))
                    .appendQueryParameter("ry", String.valueOf(config.repeatStartYear))
                    .appendQueryParameter("wh", String.valueOf(config.wakeUpHour))
                    .appendQueryParameter("wm", String.valueOf(config.wakeUpMinute));
        }
        builder
                .appendQueryParameter("te", config.countdownText)
                .appendQueryParameter("si", config.countdownSingleUnit)
                .appendQueryParameter("sz", boolToString(config.showZeros))
                .appendQueryParameter("sd", boolToString(config.showDate))
                .appendQueryParameter("up", boolToString(config.arrowUp))
                .appendQueryParameter("do", boolToString(config.arrowDown))
                .appendQueryParameter("fo", boolToString(config.forward))
                .appendQueryParameter("sh", boolToString(config.showUnits))
                .appendQueryParameter("au", boolToString(config.autoUnit))
                .appendQueryParameter("re", config.repeat)
                .appendQueryParameter("mu", String.valueOf(config.multiUnitMask))
                .appendQueryParameter("me", String.valueOf(config.memorialMask))
        ;
        // The checksum is computed over the link with every parameter except c. It is appended
        // last, so adding parameters after this point would leave them out of the checksum.
        final long checkSum = computeQueryChecksum(builder.build());
        builder.appendQueryParameter("c", String.valueOf(checkSum));
        return builder.build().toString();
    }

    private static void onPurchasesUpdated(final Activity activity, final List inapp, final Context context, final AppSettings appSettings, final AlarmCheckCallback callback, BillingResult subsResult, List subs) {
        // The billing callback may arrive off the main thread. Saving keys and showing the dialog
        // are therefore posted to the UI thread.
        activity.runOnUiThread(() -> {
            applyPurchaseNeverAsk(inapp, subs, context, appSettings, callback);
        });
    }

    public static void openFeedbackForm(Context context) {
        openWebsite(context, "https://docs.google.com/forms/d/e/FORM_ID/viewform?usp=sf_link");
    }

    public static void showCountdownImage(final Context context, Calendar today, CountdownConfig config, int max,
                                          boolean forShare, final int imageId, final BitmapCallback callback) {
        // The callback gets the bitmap under R.id.countdownImageFit only when rendering returned
        // one; a null result produces no call here.
        Bitmap image = renderCountdown(context, today, config, max, forShare, imageId, callback);
        if (image != null)
            callback.onBitmapReady(R.id.countdownImageFit, image);
        System.gc();
    }

    public static void showUnlockedDialog(String type, int time, final Context context, final AppSettings appSettings, final boolean opensPlayStore, final boolean countdowns) {
        // Records the unlock timestamp before the dialog appears, so it is stored even if the user
        // never presses OK.
        setTimestampInDays(type, time, context, appSettings);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The unlock duration in time is formatted into the message, followed by a hint on its own
        // line.
        String message = String.format(context.getString(R.string.now_unlocked_three_days), time);
        message += "\n" + context.getString(R.string.close_settings_once);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int arg) {
                // Both actions run only when OK is pressed, and countdown resources are set up
                // before the Play Store link opens.
                if (countdowns) {
                    initDynamicResources(context, false);
                }
                if (opensPlayStore) {
                    SettingsUtils.openPlayStore(context);
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public static void checkInterruptionFilter(final Context context, final AlarmCheckCallback callback) {
        boolean questioning = false;
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every outcome of the warning dialog reports true. This tells the caller that the user
        // was asked, whichever button was chosen.
        ConsentListener alarmClickListener = new ConsentListener() {
            @Override
            public void onAccepted() {
                if (callback != null) callback.onToggled(true);
            }
            @Override
            public void onDeclined() {
                if (callback != null) callback.onToggled(true);
            }
            @Override
            public void onDismissed() {
                if (callback != null) callback.onToggled(true);
            }
        };
        // Needs API 23 for the interruption filter. The check is skipped when premium is locked,
        // unless this is a free build.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (!isPremiumLocked() || isFreeBuild())) {
            int currentInterruptionFilter = notificationManager.getCurrentInterruptionFilter();
            // Total silence shows the warning as mandatory and priority-only as optional. Other
            // filter values show nothing and leave questioning false.
            if (currentInterruptionFilter == NotificationManager.INTERRUPTION_FILTER_NONE) {
                boolean mandatory = true;
                questioning = showWarningDialog(context, alarmClickListener, context.getString(R.string.interruption_filter_none), "INTERRUPTION_FILTER_NONE", mandatory);
            } else if (currentInterruptionFilter == NotificationManager.INTERRUPTION_FILTER_PRIORITY) {
                final boolean mandatory = false;
                questioning = showWarningDialog(context, alarmClickListener, context.getString(R.string.interruption_filter_priority_new), "INTERRUPTION_FILTER_PRIORITY", mandatory);
            }
        }
        // Importance is only logged here and does not affect the result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && (!isPremiumLocked() || isFreeBuild())) {
            int importance = notificationManager.getImportance();
            logger.log("", "NotificationManager importance: " + String.valueOf(importance));
        }
        // When no dialog was shown, the callback gets false straight away. Otherwise it waits for
        // the listener, which reports true.
        if (!questioning)
            if (callback != null) callback.onToggled(false);
    }

    public static String getDisplayName(Context context, boolean showEnterLink, AppSettings appSettings) {
        // The enter-link case uses the label from the application info; otherwise the name comes
        // from getAppName.
        if (showEnterLink) {
            return getAppLabel(context);
        } else {
            return getAppName(context);
        }
    }

    public static String buildCountdownShareText(Context context) {
        return "This countdown has been created with the Android App \"" + getAppName(context) + "\". You can get the countdown on your device for free by using the link below.\n" +
                "After installing the app, create a new countdown, select 'Enter countdown link' and paste the link into the text field.\n\n";
    }

    private static void queryInAppThenNotify(BillingClient states, Activity activity, Context context, AppSettings appSettings, AlarmCheckCallback callback, BillingResult inappResult, List inapp) {
        // Step two of the purchase refresh. The subscription result is paired with the earlier
        // in-app list before moving on.
        querySubscriptions(states, (subsResult, subs) -> {
            onPurchasesUpdated(activity, inapp, context, appSettings, callback, subsResult, subs);
        });
    }

    public static void openSpreadsheetLink(Context context) {
        SettingsUtils.openWebsite(context, "https://docs.google.com/spreadsheets/d/SPREADSHEET_ID/edit?usp=sharing");
    }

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

	//dynamic feature download callback
	static SplitInstallStateUpdatedListener dynamicModuleHelper;
    /**
     * Gates the "downloading" toast in onDownloadStateChanged so it appears only on the first
     * downloading update; the code here only reads and clears it, never sets it.
     */
    static boolean firstRun;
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
    public static boolean hasRepeatDays(Context context, AlarmSettings alarmSettings)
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
            return new ExternalSound("", "", name);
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
    private static void onTimeShiftDateSet(AlarmSettings alarmSettings, Context context,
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

        for (AlarmSettings alarmSettings : (ArrayList<AlarmSettings>) alarmManagement.alarmSettings)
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
                isSourceActive(context, settings.displaySettings.nightModeSound)||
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

    private static void showTimeShiftDatePicker(final AlarmSettings alarmSettings, final Context context,
                                                final Action  onTimeShiftChanged, final String sleepHours) {

        // The sleep hours are stored before the dialog opens, so they stay set even if the user
        // cancels the date picker.
        alarmSettings.targetTimeZoneShift = sleepHours;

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

        AppLog.errorLog.log("", "updateAlarmSettings alarmSettingsIndex:" + request.index);
        saveAlarmSettings(context, bundle.alarmManagement, request.alarm, request.index);
        updateAlarms(context, true, false, bundle.alarmManagement,
                bundle.appSettings, bundle.fullscreenSettings, false, true);

    }

    /**
     * Backgrounds starting with "sunrise" always report false; other names are checked as a
     * drawable with an "l" suffix appended.
     */
    public static boolean hasDrawableFor(Context context, ReminderSettings p) {
        String resourceName =p.themeKey;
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
        String summary = String.format("%d %s -> %d %s", breathSettings.quickStartBreaths, context.getString(R.string.breaths_per_minute),
                breathSettings.quickEndBreaths, context.getString(R.string.breaths_per_minute));

        pref.setSummary(summary);
    }

    /**
     * True only when findResourceId returns 0 and the dynamic-resources preference is off.
     */
    public static boolean isResourceFound(Context context, String resType, String resName) {
        return findResourceId(context, resType, resName) == 0 && !isDynamicResourcesInstalled(context);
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
    private static String getSleepTimerNote(Context context, AlarmSettings alarmSettings) {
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
            settings.osNotification =false;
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
     * Fills the list with the clothing profiles' names. Entry values are array indexes as strings
     * ("0", "1", ...), so the stored preference is an index into weatherSettings.clothingSettings
     * and changes meaning if that array is reordered.
     */
    public static void setClothingEntries(ListPreference listPreference, AppSettings settings) {
        ArrayList<CharSequence> entries = new ArrayList<CharSequence>();
        ArrayList<CharSequence> entryValues = new ArrayList<CharSequence>();

        for (int i=0; i<settings.weatherSettings.clothingSettings.length; i++) {
            entryValues.add(String.valueOf(i));
            entries.add(settings.weatherSettings.clothingSettings[i].activityName);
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
                && !isDynamicResourcesInstalled(context);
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
    public static String getNextWakeupText(Context context, AlarmSettings a) {
        String text = context.getString(R.string.no);
        long wakeupTime = a.wakeTimeWithLightLead(System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(wakeupTime);

        if (a.usesSunTime())
        {
            boolean hasSunTimeToday = a.isSunBasedDay(calendar.get(Calendar.DAY_OF_YEAR) );
            if (a.adjustWakeupTime == AlarmSettings.AdjustMode.SUNRISE)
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
    private static void onDownloadStateChanged(Context context, SplitInstallManager installManager, SplitInstallSessionState downloadState) {
        // An empty message means no toast and no log. Other states, and downloading updates after
        // the first, fall through silently.
        String message = "";
        if (downloadState.status() == 5) {
            message = context.getString(R.string.download_complete);
            createNotificationChannel(context);
            // Unregisters the download listener on completion, the same call
            // onDownloadFailed makes, and then refreshes the countdown widgets.
            installManager.unregisterListener(downloadCallback);

            CountdownWidgetBase.updateAllCountdownWidgets(context);
            logDynamicAnalytics(context, true, downloadState.status());
        } else if (downloadState.status() == 2 && firstRun) {
            firstRun = false;
            downloadStarted = true;
            message = context.getString(R.string.dowloading_additional_files);
        } else if (downloadState.status() == 6) {
            message = context.getString(R.string.download_failed)  + "(" + downloadState.errorCode() + ")";
            logDynamicAnalytics(context, false, downloadState.status());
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
    public static boolean isSourceActive(Context context, SoundSpec soundReference) {
        if (soundReference.providerType == SoundSpec.ProviderType.PLAYLIST) {
            PlaylistSound playlist = (PlaylistSound) soundReference.createSound(context);
            for (int i=0; i<playlist.sounds.size(); i++) {
                if (isRemovableSource(context, (SoundItem) playlist.sounds.get(i)))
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
    public static String getTimeChangeText(Context context, AppSettings settings, AlarmSettings a) {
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
    private static void onDownloadFailed(Context context, SplitInstallManager installManager, Exception e) {
        String errormessage = context.getString(R.string.download_failed);
        int errorcode = 0;

        if (e instanceof com.google.android.play.core.splitinstall.SplitInstallException)
        {
            errorcode = ((com.google.android.play.core.splitinstall.SplitInstallException)e).getErrorCode();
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
        installManager.unregisterListener(downloadCallback);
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
        if (settings.reminderSettings.enabled) {
            setTintedImage(context, imageView, resourceId, Color.WHITE);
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
    public static boolean hasAvailableEntry(Context context, SoundSpec soundReference, ListPreference languagePreference) {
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

    public static void onTimeShiftClicked(Context context, AlarmSettings a, Action onTimeShiftChanged) {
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
                        bundle.putString("workoutAward", settings.workoutSettings.getAchievementLevel());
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

/*
 * Static helpers used by the settings screens. They persist small flags and version bookkeeping in
 * SharedPreferences and wrap preference listeners so each interaction is logged before the real
 * listener runs. They also build warning and congratulation dialogs, and format alarm times across
 * the device and alarm time zones. Further helpers apply repeat-mode presets to an Alarm, list
 * workout items for a plan day, and fill a stacked bar chart of week scores. setupWeekScoreChart
 * must run on a chart before fillWorkoutBars, which rewrites the entries that setup created.
 */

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
                !isNotBuiltInSound(playSound.playlistId, withDownload) ) ) {
                playSound.currentIndex = (playSound.currentIndex + 1) % playSound.sounds.size();
                SharedPreferences.Editor e = prefs.edit();
                playSound.save(e);
                e.apply();
            }
        }
    }

    public static String toDisplayText(String text) {
        return stripPackagePrefix(text);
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
        b.setNeutralButton(R.string.open_settings, (dialog, which) -> openSystemSettings(c, listener, dialog, which));
        b.setPositiveButton(R.string.done,
                (dialog, which) -> dismissPrompt(cancelable, prefs, deactivateFlag, listener, dialog, which));
        if (cancelable) {
            b.setNegativeButton(R.string.ignore,
                    (dialog, which) -> neverAskAgain(prefs, deactivateFlag, listener, dialog, which));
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
    public static void invokeCallback(Activity a, Context c, SharedPreferences prefs, AppSettings settings, Action callback) {
        if( callback != null) {
            callback.run();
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
    public static boolean isSoundEnabled(Context c, BreathSettings profile) {
        return profile.soundActive && isSourceActive(c, profile.sound)
                || profile.meditationAutostart
                && (isResourceFound(c, "raw", "relax") || isResourceFound(c, "raw", "sleep"));
    }

    /**
     * True only when the style's layout lookup returns 0 and the dynamic-resources preference is
     * off.
     */
    public static boolean isReminderBlocked(Context c, CountdownConfig config) {
        return getLayoutResId( c, config.countdownStyle)==0 &&
           !isDynamicResourcesInstalled(c);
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
        return String.format(context.getString(R.string.day_x), Integer.valueOf(a.workoutSettings.workout28DaysCurrentDay + 1));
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
            progress.setProgress((settings.workoutSettings.workout28DaysCurrentDay + 1) * 100 / 28);
            daylabel.setText( formatDayLabel( settings, context));
        }
    }

    public static ArrayList getCurrentDayWorkouts( Context c, AppSettings settings) {
        return getWorkoutDays(c, settings, settings.workoutSettings.workout28DaysCurrentDay);
    }

    /**
     * Reads the string array named after the workout type plus "Values". getIdentifier returns 0
     * when no such array exists, and getStringArray(0) then throws Resources.NotFoundException.
     */
    public static ArrayList getWorkoutDays( Context c, AppSettings settings, int currentWorkoutDay) {
        ArrayList list = new ArrayList<>();
        String[] workoutDays = c.getResources().getStringArray(c.getResources()
                .getIdentifier(settings.workoutSettings.workout28DaysCategory + "Values", "array", c.getPackageName()));
        final String[] vs = c.getResources().getStringArray(R.array.workout_28_daysValues);
        final String[] es = c.getResources().getStringArray(R.array.workout_28_daysEntries);
        // The display name comes from the shared 28-day entries and values arrays, matched by
        // workout type.
        String workoutName = lookupEntryLabel(settings.workoutSettings.workout28DaysCategory, es, vs);
        for( int i = 0; i< workoutDays.length; i++ ) {
            // Each item keeps its position in the array, and only items whose appliesToDay accepts
            // the given day are returned.
            WorkoutItem item = new WorkoutItem(workoutDays[i].toString(), settings.workoutSettings.workout28DaysCategory, workoutName, i);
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
    public static String formatTargetTime(Context c, AppSettings settings, AlarmSettings alarm, long time, boolean small) {
        String normalBase = settings.getTimeFormat();
        String smallFormat = normalBase;
        if( small && alarm.adjustWakeupTime== AlarmSettings.AdjustMode.TIME_SHIFT )
            smallFormat += " yyyy-MM-dd";
        SimpleDateFormat small2 = new SimpleDateFormat(smallFormat);
        String normalFormat = normalBase;
        if( small && alarm.adjustWakeupTime== AlarmSettings.AdjustMode.TIME_CHANGE )
            normalFormat += " yyyy-MM-dd";
        SimpleDateFormat normal =
                new SimpleDateFormat(normalFormat);
        // shift between the device time zone and the alarm's time zone
        int offset = !small  && alarm.adjustWakeupTime== AlarmSettings.AdjustMode.TIME_CHANGE ?
                TimeZone.getDefault().getOffset(System.currentTimeMillis())
                        - alarm.activeTimeZone().getOffset(alarm.targetDateMillis() ) : 0;
        // Example for TIME_CHANGE, not small, device at UTC+1 and alarm zone at UTC+3: offset is
        // 3,600,000 - 10,800,000 = -7,200,000, so this text is two hours earlier than time.
        String normalFormatted = normal.format(time+offset );
        small2.setTimeZone(alarm.activeTimeZone());
        // Same example: this offset is +7,200,000 and is added before formatting in the alarm
        // zone. For other modes both offsets are 0.
        offset = alarm.adjustWakeupTime== AlarmSettings.AdjustMode.TIME_CHANGE ?
                alarm.activeTimeZone().getOffset(alarm.targetDateMillis() )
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
    public static String formatNextAlarmTime(AlarmSettings alarm, AppSettings settings) {
        return new SimpleDateFormat(settings.getTimeFormat())
                .format(Long.valueOf(alarm.wakeTimeWithLightLead(System.currentTimeMillis())));
    }

    /**
     * Stays at "no" unless the mode is TIME_SHIFT. It then reports that arrival is over when no
     * shift is pending, asks for a different zone when the shift is 0, and otherwise describes the
     * adjusted steps.
     */
    public static String describeTimeShift(Context c, AppSettings settings, AlarmSettings alarm) {
        String timeChangeLabel = c.getString(R.string.no);
        if( alarm.adjustWakeupTime == AlarmSettings.AdjustMode.TIME_SHIFT) {
            long targetTime = alarm.targetDateMillis();
            if( !alarm.isTimeShiftPending())
                timeChangeLabel = c.getString(R.string.arrival_date_over);
            else if( alarm.timeShiftOffset()== 0)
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
    public static String buildAlarmSummary(Context c, AppSettings settings, AlarmSettings alarm) {
        Calendar cal = Calendar.getInstance();
        long targetTime = alarm.targetDateMillis();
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
                    alarm.adjustWakeupTime== AlarmSettings.AdjustMode.TIME_CHANGE ) {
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
        if( alarm.adjustWakeupTime== AlarmSettings.AdjustMode.TIME_SHIFT) {
            dateFormat.setTimeZone( alarm.activeTimeZone());
            timeFormat.setTimeZone( alarm.activeTimeZone());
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
        Collections.sort((ArrayList<String>) zones, (first, second) -> compareTimeZones(now, first, second));
        labels.clear();
        for (String zone : (ArrayList<String>) zones) {
            String[] parts = zone.split("/", 2);
            // Labels drop the region: "America/Argentina/Salta" is labelled from
            // "Argentina/Salta".
            labels.add(formatGmtOffset(zone, parts.length > 1 ? parts[1] : parts[0], now));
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
                showRatingDialog(context, context.getString(R.string.five_star_rating_desc));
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
    public static void applyRepeatMode(String mode, AlarmSettings alarm) {
        alarm.repeatProfile = mode;
        if (mode.equals("no")) {
            // "no" leaves the interval and day masks as they were.
            alarm.repeatFrequency = "no";
        } else if (alarm.repeatProfile.equals("daily")) {
            alarm.repeatFrequency = "daily";
            alarm.repeatInterval = 1;
            alarm.setStartDate(System.currentTimeMillis());
        } else if (alarm.repeatProfile.equals("workdays")) {
            alarm.repeatFrequency = "weekly";
            alarm.repeatInterval = 1;
            alarm.setStartDate(System.currentTimeMillis());
            alarm.repeatWeekdaysBits = 0;
            alarm.enableWeekday(2);
            alarm.enableWeekday(3);
            alarm.enableWeekday(4);
            alarm.enableWeekday(5);
            alarm.enableWeekday(6);
        } else if (alarm.repeatProfile.equals("individualWeekdays")) {
            alarm.repeatFrequency = "weekly";
            alarm.repeatInterval = 1;
            alarm.setStartDate(System.currentTimeMillis());
            alarm.repeatWeekdaysBits = 0;
        } else if (alarm.repeatProfile.equals("weekend")) {
            alarm.repeatFrequency = "weekly";
            alarm.repeatInterval = 1;
            alarm.setStartDate(System.currentTimeMillis());
            alarm.repeatWeekdaysBits = 0;
            alarm.enableWeekday(7);
            alarm.enableWeekday(1);
        } else if (alarm.repeatProfile.equals("moTillSa")) {
            alarm.repeatFrequency = "weekly";
            alarm.repeatInterval = 1;
            alarm.setStartDate(System.currentTimeMillis());
            alarm.repeatWeekdaysBits = 0;
            alarm.enableWeekday(2);
            alarm.enableWeekday(3);
            alarm.enableWeekday(4);
            alarm.enableWeekday(5);
            alarm.enableWeekday(6);
            alarm.enableWeekday(7);
        } else if (alarm.repeatProfile.equals("individualDaysEverySecondWeek")) {
            alarm.repeatFrequency = "weekly";
            alarm.repeatInterval = 2;
            alarm.setStartDate(System.currentTimeMillis());
            alarm.repeatWeekdaysBits = 0;
        } else if (alarm.repeatProfile.equals("everySecondDay")) {
            alarm.repeatFrequency = "daily";
            alarm.repeatInterval = 2;
            alarm.setStartDate(System.currentTimeMillis());
        } else if (alarm.repeatProfile.equals("individualDaysOfMonth")) {
            alarm.repeatFrequency = "monthly";
            alarm.repeatInterval = 1;
            alarm.setStartDate(System.currentTimeMillis());
            alarm.repeatMonthDaysBits = 0;
        } else if (alarm.repeatProfile.equals("customRepeat")) {
            alarm.repeatFrequency = "daily";
            alarm.repeatInterval = 1;
            alarm.setStartDate(System.currentTimeMillis());
            alarm.repeatWeekdaysBits = 0;
            alarm.repeatMonthDaysBits = 0;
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
        data.setDrawValues(false);
        chart.setData(data);
        chart.getAxisRight().setEnabled(false);
        chart.getDescription().setEnabled(false);
        chart.getLegend().setEnabled(false);
        chart.setTouchEnabled(false);
        // Limit line at 7.0, attached to the left axis further down.
        LimitLine ll = new LimitLine( 7.0F, null);
        ll.setLineWidth( 4f);
        ll.setTextColor(-32768);
        ll.setLineColor(-32768);
        ll.setTextSize( 22.0F);
        XAxis xAxis = chart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setPosition( XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1.0F);
        xAxis.setAxisMaximum(8.5F);
        xAxis.setLabelCount( 9);
        xAxis.setTextSize( 12.0F);
        xAxis.setLabelRotationAngle( -30.0F);
        xAxis.setValueFormatter( new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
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
        yAxis.addLimitLine(ll);
        yAxis.setDrawGridLines(false);
        yAxis.setAxisMinimum( 0f);
    }

    public static void fillWorkoutBars(BarChart chart, ChartData data, ChartData goalData) {
        // Uses the first data set, which must already hold the nine entries made by
        // setupWeekScoreChart.
        BarDataSet bars = (BarDataSet) chart.getBarData().getDataSets().get(0);
        int maxSum = 8;
        for (int i = 0; i < 8; i++) {
            float[] vals = new float[2];
            // Day scores are divided by 100: 250 becomes 2.5. A zero score is drawn at 0.1 instead
            // of 0.
            vals[0] = (float) (data.values[i]) / 100;
            if( data.values[i] == 0) vals[0] = .1f;
            // The goal segment is goal minus actual, so with a goal of 400 and a score of 250 it
            // is 1.5, stacked above 2.5.
            if( goalData != null)
                vals[1] = ( goalData.values[i] - data.values[i] )/ 100f;
            // maxSum starts at 8 and grows with the truncated parts: 2.5 and 1.5 add up to 2+1 =
            // 3, which keeps 8.
            maxSum = Math.max(maxSum, (int)vals[0]+(int)vals[1]);
            ((BarEntry) bars.getEntryForIndex(i)).setVals( vals);
        }
        float[] vals = new float[2];
        // The total is used unscaled. A total of 12 with a goal of 15 gives segments 12 and 3,
        // which lifts the axis maximum to 15.
        vals[0] = (float) (data.activeDays);
        if( data.activeDays == 0) vals[0] = .1f;
        if( goalData != null)
            vals[1] = ( goalData.activeDays - data.activeDays);
        maxSum = Math.max(maxSum, (int)vals[0]+(int)vals[1]);
        ((BarEntry) bars.getEntryForIndex(8)).setVals( vals);
        List stackedColors = new ArrayList<>();
        if( goalData != null) {
            stackedColors.add(new GradientColor(-7361828, -7361828));
        }
        stackedColors.add(new GradientColor(-13543525, -12291388));
        bars.setGradientColors(stackedColors);
        YAxis yAxis =  chart.getAxisLeft();
        yAxis.setAxisMaximum((float)maxSum);
        chart.notifyDataSetChanged();
    }

    public static double getPurchasePrice(ProductDetails product) {
        // The amount comes from the first purchase for subscriptions and from the product
        // otherwise, then is divided by one million: 4990000 becomes 4.99.
        return (isSubscription(product) ? getFirstPurchase(product).getPriceAmountMicros() : product.getOneTimePurchaseOfferDetails().getPriceAmountMicros()) / 1E06;
    }

    /**
     * Every element must be a Purchase. Strings from each purchase's list are appended in order
     * with duplicates kept, and empty input gives an empty list.
     */
    public static List collectProductIds(List purchases) {
        ArrayList productIds = new ArrayList<>();
        Iterator iterator = purchases.iterator();
        while (iterator.hasNext()) {
            for (String productId : (List<String>) ((Purchase) iterator.next()).getProducts()) {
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

/*
 * Static helpers for the settings screens: opening store pages and websites, permission and
 * battery prompts, starting purchases, small view helpers, building workout lists and rescheduling
 * alarms. Most prompt helpers follow one pattern. They either show an AlertDialog and report the
 * user's choice later through a callback, or they call the callback at once with false when no
 * prompt is needed. Flags such as "batteryOptMenuAsked" and "youtubeAgree" are kept in
 * SharedPreferences so that a prompt is not repeated. updateAlarms is the central path: it reloads
 * the alarm configs, picks the next active alarm or a pending power nap, schedules it, and writes
 * the resulting AlarmState and management data through one editor that is applied once at the end.
 */

    /**
     * Invalidates the view, then draws it into a new ARGB_8888 bitmap of its current size. The
     * view must already be laid out, because a width or height of 0 makes Bitmap.createBitmap
     * throw IllegalArgumentException.
     */
    public static Bitmap captureView(View view) {
        view.invalidate();
        Bitmap result = Bitmap.createBitmap(view.getWidth(),
                view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(result);
        view.draw(c);
        return result;
    }

    /**
     * Starts the general system settings screen and calls onConfirm straight after startActivity
     * returns, without waiting for the user to come back.
     */
    private static void openSystemSettings(final Context context, final ConsentListener listener,
                                           final DialogInterface dialog, int which) {
        context.startActivity(new Intent(Settings.ACTION_SETTINGS));
        listener.onAccepted();
    }

    /**
     * Tries the market scheme first. When no installed app handles it, ActivityNotFoundException
     * sends the user to the web address through openWebsite instead.
     */
    public static void openPlayStore(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.gallatra.gentlewakeup")));
        } catch (android.content.ActivityNotFoundException anfe) {
            openWebsite(context, "https://play.google.com/store/apps/details?id=com.gallatra.gentlewakeup");
        }
    }

    /**
     * The same referrer parameters are appended to both addresses. Any Exception, not only a
     * missing activity, triggers the web fallback. If the fallback also fails, both exceptions are
     * logged and a dialog names the market address with its parameters. For example, market_url
     * "m" and params "&r=x" put "m&r=x" in the message.
     */
    public static void openUrlWithReferrer(final Context context, final String market_url, final String web_url) {
        String referrer_params = ReferrerReceiver.getReferrerParams(context);
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(market_url + referrer_params)));
        } catch (Exception e) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(web_url + referrer_params)));
            } catch (Exception e2) {
                AppLog.logger.logException(e);
                AppLog.logger.logException(e2);
                showMessageDialog(String.format(context.getString(R.string.could_not_load_website), market_url + referrer_params), context);
            }
        }
    }

    /**
     * Uses the referrer-aware opener, so store visits started here carry the install referrer
     * parameters.
     */
    public static void openPlayStoreListing(final Context context) {
        openUrlWithReferrer(context, "market://details?id=com.gallatra.gentlewakeup", "https://play.google.com/store/apps/details?id=com.gallatra.gentlewakeup");
    }

    public static void openArticles(final Context context) {
        openWebsite(context, "http://www.appvendor.example/wakeup/articles");
    }

    public static String getStoreUrl(Context context) {
        return "https://play.google.com/store/apps/details?id=com.gallatra.gentlewakeup";
    }

    /**
     * The dialog is not cancelable, so the user can only continue with OK, which hands the
     * callback on to requestExactAlarmPermission. When no exact-alarm permission is needed, the
     * callback gets false right away, meaning no prompt was shown.
     */
    public static void askAlarmPermission(final Context context, final AlarmCheckCallback callback) {
        if (needsExactAlarmPermission(context)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setTitle(R.string.accessRequired);
            builder.setMessage(R.string.set_alarm_permission_desc);
            builder.setCancelable(false);

            builder.setPositiveButton(R.string.ok, (dialog, which) -> requestExactAlarmPermission(context, callback, dialog, which));

            builder.create().show();
        } else {
            if (callback != null) {
                callback.onToggled(false);
            }
        }
    }

    /**
     * Looks up the product in the queried details list and starts the billing flow for it. Returns
     * the launch response code. If the product is not found, it logs the list, shows an error
     * dialog and returns 0. The purchase outcome itself arrives through the billing client's
     * purchase listener, not through this return value.
     */
    public static int launchPurchase(BillingClient billingClient, final BaseSettingsActivity activity, final String productID,
                                     List<ProductDetails> productDetailsList) {
        ProductDetails productDetails = findProductById(productID, productDetailsList);

        AppLog.logger.log("InApp", "purchase productID: " + productID + " list size: " + productDetailsList.size());

        BillingFlowParams.ProductDetailsParams.Builder productDetailsParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails);

        // A subscription purchase needs an offer token, and the first offer in
        // getSubscriptionOfferDetails is always the one chosen. One-time products get no token.
        if (isSubscription(productDetails))
            productDetailsParamsBuilder.setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken());

        BillingFlowParams.ProductDetailsParams productDetailsParams = productDetailsParamsBuilder.build();

        // The billing flow takes a list of products, but only this single product is ever put in
        // it.
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<BillingFlowParams.ProductDetailsParams>();
        productDetailsParamsList.add(productDetailsParams);

        if (productDetails != null) {
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build();

            BillingResult result = billingClient.launchBillingFlow(activity, billingFlowParams);
            return result.getResponseCode();
        } else {
            // The message records whether the list was null and, when it wasn't, the list
            // contents, to help diagnose why the product was missing.
            String message = "purchase, productDetails null, productID: " + productID + " list!=null:" + (productDetailsList!=null);
            if (productDetailsList!=null) {
                message = message + " " + productDetailsList.toString();
            }
            AppLog.logger.log("Error", message);
            showMessageDialog("Sorry but there was an error in preparing the purchase. Do you have the Play Store installed? If you keep getting this error please use 'Send Feedback' to contact the developer.",
                    activity);
            return 0;
        }
    }

    /**
     * Calls setText only when the content differs. contentEquals compares characters, so a styled
     * CharSequence with the same characters counts as unchanged, and the view skips a needless
     * text update.
     */
    public static void setTextIfChanged(TextView textView, String newText) {
        CharSequence currentText = textView.getText();
        if (newText == null && currentText != null || newText != null && currentText == null || !newText.contentEquals(currentText))
            textView.setText(newText);
    }

    public static void removeDrawables(Button button) {
        button.setCompoundDrawables(null, null, null, null);
    }

    /**
     * Hiding uses INVISIBLE rather than GONE, so the view keeps its space in the layout and nearby
     * views don't shift.
     */
    public static void setVisibleOrHidden(View view, boolean visible) {
        if (visible)
            view.setVisibility(View.VISIBLE);
        else
            view.setVisibility(View.INVISIBLE);
    }

    public static void showVideoDemonstrationDialog(final Context context,
                                                    final SharedPreferences preferences,
                                                    final Action action) {
        // showPromotionIfDue returns false when the prompt is not due, and then the action runs
        // directly. When the prompt is shown, the callback logs the answer, shows the tutorial
        // toast when the answer is -1, and then runs the action.
        if (!showPromotionIfDue(context, preferences, -2,
                R.drawable.video,
                context.getString(R.string.video_demonstration),
                context.getString(R.string.ask_video_demonstration),
                context.getString(R.string.yes),
                "DfirstStart", "DneverRate",
                new IntCallback() {
            @Override
            public void onIntValue(int ret) {
                logAnswer(context, "video", ret);
                if (ret == -1)
                    showTutorialToast(context);
                action.run();
            }
        }))
            action.run();
    }

    public static void showSilverAward(ImageView imageView, TextView textView) {
        imageView.setImageResource(R.drawable.medal_silver);
        textView.setText(R.string.silver_award_title);
    }

    /**
     * Checks the combined patterns first: every day, then weekend, then workdays. Otherwise it
     * lists single days Monday through Sunday. Day numbers start at Sunday = 1, which is why
     * Sunday's check (1) comes last. For example, with days 2 and 4 active it appends Mondays and
     * then Wednesdays through appendItem.
     */
    public static String getDaysDescription(Context context, AlarmSettings alarmConfig) {
        String description;
        if (alarmConfig.isEveryDay()) {
            description = context.getString(R.string.all);
        } else if (alarmConfig.isWeekendOnly()) {
            description = context.getString(R.string.Weekend);
        } else if (alarmConfig.isWeekdaysOnly()) {
            description = context.getString(R.string.Workdays);
        } else {
            String days = "";
            if (alarmConfig.isWeekdayEnabled(2))
                days = joinNonEmpty(days, context.getString(R.string.Mondays));
            if (alarmConfig.isWeekdayEnabled(3))
                days = joinNonEmpty(days, context.getString(R.string.Tuesdays));
            if (alarmConfig.isWeekdayEnabled(4))
                days = joinNonEmpty(days, context.getString(R.string.Wednesdays));
            if (alarmConfig.isWeekdayEnabled(5))
                days = joinNonEmpty(days, context.getString(R.string.Thursdays));
            if (alarmConfig.isWeekdayEnabled(6))
                days = joinNonEmpty(days, context.getString(R.string.Fridays));
            if (alarmConfig.isWeekdayEnabled(7))
                days = joinNonEmpty(days, context.getString(R.string.Saturdays));
            if (alarmConfig.isWeekdayEnabled(1))
                days = joinNonEmpty(days, context.getString(R.string.Sundays));
            description = days;
        }
        return description;
    }

    /**
     * Records the key as true only when keepAsking is false, and notifies the listener of the
     * dismissal either way.
     */
    private static void dismissPrompt(boolean keepAsking, SharedPreferences preferences, String key,
                                      ConsentListener listener, DialogInterface dialog, int which) {
        if (!keepAsking) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(key, true);
            editor.apply();
        }
        listener.onDismissed();
    }

    /**
     * Only writes into the given editor. The caller must apply or commit it, as updateAlarms does
     * after also saving the management data.
     */
    public static void saveAlarmState(AlarmState state, SharedPreferences.Editor editor) {
        AppLog.logger.log("", "putInt mAlarmSettingsIndex: " + String.valueOf(state.alarmSettingsIndex));
        editor.putInt("mAlarmSettingsIndex", state.alarmSettingsIndex);
        editor.putLong("wakeUpStartTime", state.wakeUpStartTime);
        editor.putLong("wakeUpTime", state.wakeUpTime);
        editor.putBoolean("powerNapAlarm", state.powerNapAlarm);
    }

    /**
     * The prompt appears only on API 23 and later, while the app is still battery-optimized, and
     * only if an earlier attempt to open the settings screen didn't fail and the user didn't
     * choose Ignore. A callback value of true means the dialog was shown and a button was pressed.
     * False means no dialog was shown.
     */
    public static void askBatteryOptimization(final Context context, final AlarmCheckCallback callback) {
        final SharedPreferences preferences = getAppPreferences(context);

        final int asked = preferences.getInt("batteryOptMenuAsked", 0);
        final PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Short-circuit evaluation ensures isIgnoringBatteryOptimizations, which exists only from
        // API 23, is never called on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                !powerManager.isIgnoringBatteryOptimizations(context.getPackageName()) &&
                !preferences.getBoolean("batteryOptMenuFailed", false) &&
                !preferences.getBoolean("batteryOptMenuIgnored", false)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setTitle(R.string.accessRequired);
            String body = context.getString(R.string.disable_energy_optimization);
            // From the third time shown onward (asked is 2 or more), an extra note is added to the
            // message. For example, the first call sees asked = 0, the second sees 1, and the
            // third sees 2 and gets both the note and the Ignore button.
            if (asked >= 2)
                body += "\n\n" + context.getString(R.string.battery_opt_ask_once_msg);
            builder.setMessage(body);
            builder.setCancelable(false);

            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                    // If the device has no such settings screen, batteryOptMenuFailed is stored so
                    // the prompt never appears again. The callback still receives true.
                    try {
                        context.startActivity(intent);
                    } catch (android.content.ActivityNotFoundException anfe) {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("batteryOptMenuFailed", true);
                        editor.apply();
                        showMessageDialog(context.getString(R.string.battery_opt_menu_failed), context);
                    }
                    if (callback != null) {
                        callback.onToggled(true);
                    }
                }
            });
            if (asked >= 2) {
                // Choosing Ignore stops all future prompts in the same way a failed launch does,
                // and shows the same message.
                builder.setNegativeButton(R.string.ignore, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("batteryOptMenuIgnored", true);
                        editor.apply();
                        showMessageDialog(context.getString(R.string.battery_opt_menu_failed), context);
                        if (callback != null) {
                            callback.onToggled(true);
                        }
                    }
                });
            }

            builder.create().show();

            // The counter is raised as soon as the dialog is shown, before any button is pressed.
            // Showing the dialog alone counts as asking.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("batteryOptMenuAsked", asked + 1);
            editor.apply();
        } else {
            if (callback != null) {
                callback.onToggled(false);
            }
        }
    }

    /**
     * After the user accepts, youtubeAgree is stored, so later calls skip the dialog and report
     * true immediately. Because the dialog is cancelable, dismissing it with Back runs neither
     * button listener, and the callback receives no call.
     */
    public static void showYoutubeDisclaimer(final SharedPreferences preferences, final Context context, final AlarmCheckCallback callback) {
        if (!preferences.getBoolean("youtubeAgree", false)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setTitle(R.string.disclaimer);
            builder.setMessage(R.string.youtube_disclaimer);
            builder.setCancelable(true);

            builder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("youtubeAgree", true);
                    editor.apply();

                    if (callback != null) {
                        callback.onToggled(true);
                    }
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (callback != null) {
                        callback.onToggled(false);
                    }
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        } else {
            callback.onToggled(true);
        }
    }

    public static int getDrawableId(final Context context, final String drawableName) {
        return findResourceId(context, "drawable", drawableName);
    }

    /**
     * Builds the workout list for one name in one of three ways: the favorites list, a list
     * collected by body target from every plain category, or a single category's items.
     */
    public static ArrayList<WorkoutItem> getWorkoutEntries(final Context context, final String workoutName,
                                                 final String readableWorkoutName, AppSettings settings) {
        ArrayList<WorkoutItem> workoutEntries;
        String[] valueArray = context.getResources().getStringArray(R.array.workout_my_activitiesValues);

        if (workoutName.equals("workout_favorites")) {
            // Returns the favorites list held in the settings itself, not a new list, so changes
            // to the result also change the settings.
            workoutEntries = settings.workoutSettings.favorites;
        } else if (workoutName.startsWith("workout_target_")) {
            workoutEntries = new ArrayList<WorkoutItem>();
            // "workout_target_" is 15 characters long, so index 15 is the single digit that
            // follows it. For example, "workout_target_3" gives target 3. Only one digit is read.
            final int target = Integer.parseInt(String.valueOf(workoutName.charAt(15)));

            final String[] workoutCategoryValues = context.getResources().getStringArray(R.array.workoutCategoryValues);
            final String[] workoutCategoryEntries = context.getResources().getStringArray(R.array.workoutCategoryEntries);
            // Starts at index 1, so the first category value is never scanned. Aggregate
            // categories (favorites, 28 days, my activities, targets) are skipped so that only
            // concrete categories supply items.
            for (int i = 1; i < workoutCategoryValues.length; i++) {
                String workoutCategory = workoutCategoryValues[i].toString();
                if (!workoutCategory.equals("workout_favorites") && !workoutCategory.equals("workout_28_days") &&
                        !workoutCategory.equals("workout_my_activities") &&
                        !workoutCategory.startsWith("workout_target_")) {
                    String arrayName = workoutCategory + "Values";
                    // Each category's item names come from the string array named after the
                    // category plus "Values", looked up by name at runtime.
                    int id = context.getResources().getIdentifier(arrayName, "array", context.getPackageName());

                    final String[] workoutValueArray = context.getResources().getStringArray(id);
                    // items with difficulty 1 first, then the harder ones
                    for (int j = 0; j < workoutValueArray.length; j++) {
                        String plainWorkoutName = workoutValueArray[j].toString();
                        WorkoutItem workoutItem = new WorkoutItem(plainWorkoutName,
                                workoutCategory, workoutCategoryEntries[i].toString(), j);
                        if (workoutItem.targets[target] && workoutItem.getDifficulty() == 1)
                            workoutEntries.add(workoutItem);
                    }
                    // This second pass adds the harder items. Easy-first ordering therefore holds
                    // within each category, not across the whole list.
                    for (int j = 0; j < workoutValueArray.length; j++) {
                        String plainWorkoutName = workoutValueArray[j].toString();
                        WorkoutItem workoutItem = new WorkoutItem(plainWorkoutName,
                                workoutCategory, workoutCategoryEntries[i].toString(), j);
                        if (workoutItem.targets[target] && workoutItem.getDifficulty() > 1)
                            workoutEntries.add(workoutItem);
                    }
                }
            }
        } else {
            String[] valueArrayCategory;
            // A locked workout shows the items of the currently selected category instead, but
            // each item still carries workoutName and its readable name.
            if (isWorkoutLocked(workoutName, settings))
                valueArrayCategory =
                        context.getResources().getStringArray(
                                context.getResources().getIdentifier(settings.workoutSettings.workout28DaysCategory + "Values", "array", context.getPackageName()));
            else
                valueArrayCategory =
                        context.getResources().getStringArray(
                                context.getResources().getIdentifier(workoutName + "Values", "array", context.getPackageName()));
            workoutEntries = new ArrayList<WorkoutItem>(valueArrayCategory.length);
            String[] entryArray = context.getResources().getStringArray(R.array.workout_28_daysEntries);

            for (int i = 0; i < valueArrayCategory.length; i++) {
                WorkoutItem workoutItem = new WorkoutItem(valueArrayCategory[i].toString(), workoutName, readableWorkoutName, i);
                // Unlockable workouts take their display names from workout_28_daysEntries by
                // position, so that array must be at least as long as the category's values.
                if (isWorkoutUnlockable(workoutName, settings))
                    workoutItem.displayName = entryArray[i].toString();
                else if (workoutName.equals("workout_my_activities")) {
                    // Entries in workout_my_activitiesValues start with the item name followed by
                    // "|". The first entry with that prefix gives the index of the display name in
                    // the Entries array. For example, name "run" matches a value starting with
                    // "run|".
                    String searchFor = workoutItem.name + "|";
                    for (int j = 0; j < valueArray.length; j++) {
                        if (valueArray[j].startsWith(searchFor)) {
                            workoutItem.displayName = context.getResources().getStringArray(R.array.workout_my_activitiesEntries)[j];
                            break;
                        }
                    }
                }

                workoutEntries.add(workoutItem);
            }
        }
        return workoutEntries;
    }

    /**
     * Stores the key as true regardless of which button led here, then reports onNeverAgain.
     */
    private static void neverAskAgain(SharedPreferences preferences, String key, ConsentListener listener,
                                      DialogInterface dialog, int which) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, true);
        editor.apply();
        listener.onDeclined();
    }

    /**
     * Does nothing when the view doesn't contain viewId. Otherwise it shows the view only for
     * non-null, non-empty text, then sets the text.
     */
    private static void setTextAndVisibility(View view, int viewId, String text, BitmapCallback listener) {
        if (view.findViewById(viewId) != null) {
            setViewVisible(view, viewId, text != null && !text.isEmpty(), listener);
            ((TextView) view.findViewById(viewId)).setText(text);
        }
    }

    /**
     * Whole hours print as integers and mixed values as decimal hours. For example, 120 gives "2
     * h", 90 gives "1.5 h" and 45 gives "45 min". String.format uses the default locale, so the
     * decimal separator can be a comma.
     */
    public static String formatMinutes(int minutes) {
        int hours = minutes / 60;
        int remainingMinutes = minutes - hours * 60;
        if (hours > 0 && remainingMinutes == 0)
            return String.format("%d h", hours);
        else if (hours > 0 && remainingMinutes > 0)
            return String.format("%.1f h", minutes / 60.0f);
        else
            return "" + String.format("%d min", minutes);
    }

    /**
     * The number is shown only when enabled is true and the view exists. Otherwise the view is
     * left exactly as it was.
     */
    private static void setNumberIfEnabled(View view, int viewId, boolean enabled, long number, BitmapCallback listener) {
        if (view.findViewById(viewId) != null && enabled) {
            setTextAndVisibility(view, viewId, String.valueOf(number), listener);
        }
    }

    /**
     * Does nothing beyond a possible notification update unless a reschedule was requested or the
     * settings changed. In that case it cancels the existing alarms, reloads the configs, chooses
     * the next alarm and writes everything in one apply at the end.
     */
    public static void updateAlarms(Context context, boolean rescheduleRequested, boolean settingsChanged,
                                    AlarmManagement management, AppSettings settings, AlarmState state,
                                    boolean suppressNotification, boolean resetIfStartChanged) {
        if (settingsChanged && settings.osNotification) {
            notifyAlarmTriggered(context, settings, state);
        }
        if (rescheduleRequested || settingsChanged) {
            SharedPreferences.Editor editor = getAppPreferences(context).edit();
            cancelSnoozeAlarm(context, management);
            management.cancelDefaultAlarm(context);
            if (settingsChanged) {
                AlarmSettings currentAlarm = state.alarmSettings;
                if (currentAlarm != null) {
                    // When settings change, the current alarm is disabled if it is a one-time
                    // alarm, and then refreshed.
                    if (currentAlarm.isNoRepeat()) {
                        state.alarmSettings.alarmActive = false;
                    }
                    state.alarmSettings.disableExpired();
                }
            }
            if (settingsChanged) {
                settings.resetSkipTimeStamp(editor);
            }
            long now = System.currentTimeMillis();
            // The search for the next regular alarm starts at the time resolveStartTime returns
            // for the skip timestamp. nowIndex below repeats the search from the real current
            // time, so the two results can be compared.
            long from = maxLong(now, settings.skipTimeStamp);
            AppLog.logger.log("", "getNextActiveAlarmIndex from: " + String.valueOf(from) + " now: " + now
                    + " skipTimeStamp: " + settings.skipTimeStamp);
            int previousIndex = state.alarmSettingsIndex;
            state.alarmSettingsIndex = management.findNextAlarmIndex(from, settingsChanged, -1, 0);
            int nowIndex = management.findNextAlarmIndex(now, settingsChanged, -1, 0);
            AlarmSettings nowAlarm;
            if (nowIndex >= 0)
                nowAlarm = (AlarmSettings) management.alarmSettings.get(nowIndex);
            else
                nowAlarm = null;
            // Shift and skip are reset and the search is repeated in three cases: no alarm is
            // found; the alarm due from now differs from the previous one and its wake time (start
            // minus duration) falls before the skip timestamp; or the same alarm's shifted start
            // no longer matches the stored wakeUpStartTime.
            if (resetIfStartChanged && (state.alarmSettingsIndex < 0
                    || (nowIndex != previousIndex && state.alarmSettings != null
                        && nowAlarm.snoozeTime(now, 0) - 60000 * nowAlarm.getMinOffsetMinutes() < settings.skipTimeStamp
                    || nowIndex == previousIndex && state.alarmSettings != null
                        && nowAlarm.snoozeTime(from, settings.shiftMinutes) != state.wakeUpStartTime))) {
                settings.resetShiftMinutes(editor);
                settings.resetSkipTimeStamp(editor);
                AppLog.logger.log("", "start time changed, resetting shiftMinutes and skipTimeChange");
                from = maxLong(now, settings.skipTimeStamp);
                state.alarmSettingsIndex = management.findNextAlarmIndex(from, settingsChanged, -1, 0);
            }
            AlarmSettings powerNap = settings.powerNapWakeupAlarmSettings;
            boolean refreshNeeded;
            // The power nap wins while it is enabled and still within its window (now before
            // powerNapWakeTime plus duration), and when either no regular alarm exists or the nap
            // starts before the next regular alarm.
            if (powerNap.alarmActive && now < state.powerNapWakeTime + TimeUnit.MINUTES.toMillis(powerNap.maxWakeUpMinutes)
                    && (state.alarmSettingsIndex < 0 || state.powerNapStartTime
                        < ((AlarmSettings) management.alarmSettings.get(state.alarmSettingsIndex)).snoozeTime(from, 0))) {
                AppLog.logger.log("", "schedule powernap alarm");
                state.alarmSettings = settings.powerNapWakeupAlarmSettings;
                long startTime = state.wakeUpStartTime = state.powerNapStartTime;
                state.wakeUpTime = state.powerNapWakeTime;
                // An index of -1 together with powerNapAlarm = true marks the nap as the active
                // alarm. refreshNeeded stays false, so no change notice is sent.
                state.alarmSettingsIndex = -1;
                state.powerNapAlarm = true;
                management.scheduleAlarm(context, 0, startTime);
                refreshNeeded = false;
            } else {
                if (state.alarmSettingsIndex >= 0) {
                    AppLog.logger.log("", "schedule alarm");
                    state.alarmSettings = (AlarmSettings) management.alarmSettings.get(state.alarmSettingsIndex);
                    // The chosen config is also stored under the suffix "_0", next to the index
                    // saved by saveAlarmState.
                    state.alarmSettings.saveTo(editor, "_0");
                    AppLog.logger.log("", "wakeUpStartTime before next: " + String.valueOf(state.wakeUpStartTime)
                            + " wakeUpTime: " + state.wakeUpTime
                            + " wakeUpStartTime: " + state.alarmSettings.getMinOffsetMinutes());
                    state.wakeUpStartTime = state.alarmSettings.snoozeTime(from, settings.shiftMinutes);
                    // The wake time is the start minus the alarm's duration. For example, a start
                    // of 07:00 with 30 minutes gives a wakeUpTime of 06:30.
                    state.wakeUpTime = state.wakeUpStartTime - TimeUnit.MINUTES.toMillis(state.alarmSettings.getMinOffsetMinutes());
                    AppLog.logger.log("", "getNextStartTime from: " + String.valueOf(from)
                            + " wakeUpStartTime: " + state.wakeUpStartTime
                            + " wakeUpTime: " + state.wakeUpTime);
                    management.scheduleNextAlarm(context, now, state.alarmSettings,
                            settings.osNotification && !suppressNotification, settings, state);
                    state.powerNapAlarm = false;
                } else {
                    // With no alarm left, both times are cleared to 0, and the notification is
                    // cancelled if notifications are on.
                    state.alarmSettings = null;
                    AppLog.logger.log("", "setting alarmSettings to null");
                    state.wakeUpStartTime = 0L;
                    state.wakeUpTime = 0L;
                    if (settings.osNotification) {
                        cancelOsNotification(context);
                    }
                    state.powerNapAlarm = false;
                }
                refreshNeeded = true;
            }
            // Every earlier reset of skip time and shift used this same editor, so all of those
            // changes are persisted only by this single apply.
            saveAlarmState(state, editor);
            management.saveAlarms(editor);
            editor.apply();
            if (refreshNeeded) {
                updateWidgets(context);
            }
        }
    }

    /**
     * Returns false when isNotTriggered reports false, or for the my-activities workout. Every
     * other case returns true.
     */
    public static boolean isVisibleWorkout(final String workoutName, AppSettings settings, SharedPreferences preferences) {
        boolean ret = true;

        if (!isNotTriggered(settings, preferences)) {
            ret = false;
        } else if (workoutName.equals("workout_my_activities")) {
            ret = false;
        }

        return ret;
    }

    /**
     * currentDay 0 means there is no current day, so the result is false. Otherwise the list is
     * built for the zero-based index currentDay - 1, and the result is true if any of its workouts
     * is contained in the settings.
     */
    public static boolean hasMatchingActivity(Context context, AppSettings settings) {
        if (settings.workoutSettings.workout28DaysCurrentDay == 0)
            return false;

        boolean hasMatching = false;

        ArrayList<WorkoutItem> workoutDays = SettingsUtils.getWorkoutDays(context, settings, settings.workoutSettings.workout28DaysCurrentDay - 1);
        for (int j = 0; j < workoutDays.size(); j++) {
            WorkoutItem day = workoutDays.get(j);
            if (settings.workoutSettings.isWorkoutDoneThisWeek(day))
                hasMatching = true;
        }

        return hasMatching;
    }

    /**
     * Always reads the name from English resources, so the result is the same whatever the device
     * language is.
     */
    public static String getAppName(Context context) {
        return getLocalizedString(new Locale("en"), R.string.app_name, context);
    }

    public static void shareApp(final Context context) {
        String message = context.getString(R.string.Irecommend) + " " + getAppLabel(context) + "\n" +
                context.getString(R.string.store_short_description) + "\n" +
                "\n" +
                "Play Store - " + context.getString(R.string.downloadAndroidText) + " ";;
        // The store address carries a referrer suffix tagged "recommend", so installs from shared
        // links can be told apart.
        shareText(context, message + getStoreUrl(context) + buildReferrerSuffix("recommend"),
                context.getString(R.string.share),
                context.getString(R.string.app_recommendation));
    }

/*
 * Static helpers for a preference-based settings UI, built on the platform preference framework
 * and an app-level shared preferences store. One group gates features behind premium access: when
 * access is missing it marks a preference with a lock icon or title note, then replaces its click
 * handling so that a click undoes the preference's own action and sends the user to a purchase
 * screen or a full-app dialog. Other helpers filter and relabel list entries, show one-time tips,
 * read install markers such as InitialDate and InitialVersion, migrate dynamic features and format
 * strings.
 */

    public static boolean active;
    static boolean pending;

    /**
     * The dialog cannot be cancelled, so it closes only through one of its three buttons. OK hands
     * the typed text to CityEntryListener. Detect asks the fetcher for a location with the true
     * and false flags shown. Cancel only closes the dialog, because AlertDialog buttons dismiss it
     * on their own.
     */
    public static void showCityEntryDialog(final Context context, final Activity activity, final BaseSettingsFragment fragment, final PermissionRequester state, final LocationFetcher fetcher, final StoredLocation location, final LocationListener2 locationListener) {
        final EditText edittext = new EditText(context);
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setCancelable(false);
        alert.setMessage(R.string.enter_city);
        alert.setView(edittext);

        alert.setPositiveButton(R.string.ok, new CityEntryListener(context, edittext, fragment, locationListener));

        alert.setNeutralButton(R.string.detect, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                fetcher.request(locationListener, activity, context, state, location, true, false);
            }
        });

        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        alert.show();
    }

    /**
     * Looks for the group that holds pref anywhere under the fragment's screen and removes pref
     * from that group. A preference that is not on the screen is treated as a programming error
     * and throws instead of being ignored.
     */
    public static void removePreferenceFromScreen(PreferenceFragment fragment, Preference pref) {
        PreferenceGroup group= findParentGroup(fragment.getPreferenceScreen(), pref);
        if(group==null)
            throw new RuntimeException("Couldn't find preference");
        group.removePreference(pref);
    }

    /**
     * Builds a single-countdown list from the widget's countdown with the recent-period and
     * anniversary memorial flags removed, then starts the wakeup show in MODE_TIMER. The removals
     * are made on the clone() result, not on config.countdown directly.
     */
    public static void launchSettingsWithDefaults(BaseSettingsActivity activity, int ireq, AlarmBundle alarmBundle, CountdownWidgetConfig config) {
        CountdownList list= new CountdownList();
        CountdownConfig countdown= config.countdown.clone();
        countdown.removeMemorial(CountdownConfig.FLAG_LAST_MONTH);
        countdown.removeMemorial(CountdownConfig.FLAG_LAST_4_WEEKS);
        countdown.removeMemorial(CountdownConfig.FLAG_LAST_3_WEEKS);
        countdown.removeMemorial(CountdownConfig.FLAG_LAST_2_WEEKS);
        countdown.removeMemorial(CountdownConfig.FLAG_LAST_WEEK);
        countdown.removeMemorial(CountdownConfig.FLAG_LAST_10_DAYS);

        countdown.removeMemorial(CountdownConfig.FLAG_ANNIVERSARIES);
        list.countdowns.add(countdown);

        WakeupPageState page= createDisplayOptions(false, false, 0, false, alarmBundle.appSettings.weatherSettings.forecastResolution,
                false, false, 0, false, "", 0, true, 0, alarmBundle.appSettings.infoAlphaWakeupShow, MODE_TIMER, "", list, false, 0, false);

        startWakeupShow(activity, ireq, alarmBundle.appSettings, page);
    }

    /**
     * FLAG_IMMUTABLE exists only from API 23, so older devices get the flags unchanged. For
     * example, FLAG_UPDATE_CURRENT becomes FLAG_UPDATE_CURRENT|FLAG_IMMUTABLE on API 23 and later.
     */
    public static int withImmutableFlag(int flags) {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return flags;
    }

    /**
     * When b is true the target is cleared first, so it ends up holding exactly the copied
     * entries. Otherwise the copied entries are merged over the existing keys. Everything goes
     * through one editor and one apply, so readers of the target see the change as a single
     * update.
     */
    static public void copyPreferences(SharedPreferences from, SharedPreferences to, boolean b) {
        SharedPreferences.Editor pEdit = to.edit();
        if(b)
            pEdit.clear();
        copyPreferencesToEditor(from, pEdit);
        pEdit.apply();
    }

    public static long maxLong(long a, long b) {
        return Math.max(a, b);
    }

    /**
     * InitialVersion defaults to -1 when absent, so any stored value of zero or more counts as
     * present.
     */
    static public boolean hasInitialVersion(SharedPreferences prefs) {return getInitialVersion(prefs)>=0;}

    /**
     * Same as applyPremiumLockWithFlag with the dynamic-feature flag set to false; the gate is
     * checked against bundle.inAppInfo.
     */
    static public boolean applyPremiumLock(Preference preference, Context context, BaseSettingsActivity activity, final AlarmBundle bundle, final int ireq, Preference.OnPreferenceChangeListener onPreferenceChangeListener, Preference.OnPreferenceClickListener onPreferenceClickListener) {
        return applyPremiumGate(preference, false, context, activity, bundle, bundle.inAppInfo, ireq, onPreferenceChangeListener, onPreferenceClickListener);
    }

    /**
     * With access, the premium entry's title is blanked. Without access, the title shows the
     * free-try text filled in with getRepeatLimit().
     */
    public static void updatePremiumTitle(BaseSettingsFragment fragment, Context context, AlarmBundle bundle) {
        Preference premium= fragment.findPreference("premium");
        if(bundle.appSettings.hasAccess(bundle.inAppInfo.id, getAppPreferences(context))) {
            premium.setTitle("");
        }
        else
            premium.setTitle(String.format(context.getString(R.string.premium_try_free), SettingsUtils.getRepeatLimit()));
    }

    /**
     * Not cancellable, so the user must choose between opening the store listing and No.
     */
    static public void showGetFullAppDialog(final Context context, String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.get_full_app);
        builder.setMessage(content);
        builder.setIcon(R.drawable.gentle_wakeup);
        builder.setCancelable(false);
        builder.setPositiveButton("Play Store", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                openPlayStoreListing(context);
                // User clicked OK button
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // User cancelled the dialog
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Rebuilds the list in place from its current entries. It runs them through filterEntries, so
     * labels may gain prefixes or a premium note and locked pairs may disappear; the arrays stay
     * index-aligned.
     */
    public static void refreshListPreferenceEntries(ListPreference preference, Context context, AlarmBundle bundle, boolean onlyPersonal) {
        CharSequence[] entryValues= preference.getEntryValues();
        CharSequence[] entries= preference.getEntries();
        ArrayList<String> e_entr = new ArrayList<String>();
        ArrayList<String> e_vals = new ArrayList<String>();

        filterEntries(bundle, entries, entryValues, e_entr, e_vals, onlyPersonal, context);

        preference.setEntries(e_entr.toArray(new CharSequence[e_entr.size()]));
        preference.setEntryValues(e_vals.toArray(new CharSequence[e_vals.size()]));
    }

    /**
     * Reshuffles the intro index before the page state is built, so each play request can start at
     * a different intro item. The mode is defaultOption and introSettings is passed as the
     * content.
     */
    public static WakeupPageState createPlayRequest(AppSettings appSettings) {
        if(appSettings.introSettings!=null)
            appSettings.introSettings.randomizeIndex();

        WakeupPageState cr= SettingsUtils.createDisplayOptions(false, false, 0, appSettings.weatherSettings.weatherCompactView,
                appSettings.weatherSettings.forecastResolution, appSettings.introSettings.compactView, false,
                0, false, "",
                0,
                true, 0, appSettings.infoAlphaWakeupShow, SettingsUtils.defaultOption, "", appSettings.introSettings, false, 0, false);
        return cr;
    }

    /**
     * Decodes the input twice, so double-encoded text comes out plain: "a%253D1" becomes "a%3D1"
     * and then "a=1". Each '&' token is split at its first '=', so "k=a=b" maps k to "a=b".
     * LinkedHashMap keeps the order of the keys; a repeated key keeps its first position but takes
     * the last value.
     */
    public static Map parseQueryParams(String rawBase64) throws UnsupportedEncodingException {
        String query= URLDecoder.decode(URLDecoder.decode(rawBase64, "UTF-8"), "UTF-8");

        Map<String,String> map = new LinkedHashMap<>();
        for(String token: query.split("&")) {
            int i= token.indexOf("=");
            map.put(token.substring(0, i), token.substring(i+1));
        }
        return map;
    }

    /**
     * Returns false only while a last version is stored (zero or more) and fewer than days whole
     * days have passed since InitialDate. For days=3, an elapsed 2.9 days truncates to 2 and gives
     * false. A missing InitialDate reads as 0, so the elapsed time is huge and the result is true.
     */
    public static boolean isDueAfterDays(SharedPreferences prefs, int days) {
        long currentTimeMillis= System.currentTimeMillis();

        long initialDate= SettingsUtils.getInitialDate(prefs);
        if (getPreviousVersion(prefs)>=0 && TimeUnit.MILLISECONDS.toDays(currentTimeMillis-initialDate)<days)
            return false;
        return true;
    }

    static public boolean applyPremiumLockWithFlag(Preference preference, boolean needsDynamicFeatureInstallation, Context context, BaseSettingsActivity activity, final AlarmBundle bundle, final int ireq, Preference.OnPreferenceChangeListener onPreferenceChangeListener, Preference.OnPreferenceClickListener onPreferenceClickListener) {
        return applyPremiumGate(preference, needsDynamicFeatureInstallation, context, activity, bundle, bundle.inAppInfo, ireq, onPreferenceChangeListener, onPreferenceClickListener);
    }

    /**
     * Drops the pairs whose display entry is "soundPlaylist" or "soundAll"; removeEntryByValue
     * compares entry labels, not values.
     */
    static public SoundCategories buildSoundEntries(CharSequence[] entries, CharSequence[] entryValues) {
        SoundCategories data= new SoundCategories(entries, entryValues);
        removeEntryByValue(data, "soundPlaylist");
        removeEntryByValue(data, "soundAll");
        return data;
    }

    public static void showPremiumNotice(Context context, String videoId, int videoResult) {
        playYoutubeVideo(context, videoId, true, videoResult);
    }

    /**
     * entryValues must be at least as long as entries, because both are indexed by i. Only the
     * label is decorated: "playlist" values gain the playlist prefix and list name, http values
     * gain the radio prefix, and full-app items without access get the premium note. The value is
     * stored unchanged. Full-app items are left out entirely while isPremiumLocked() is true.
     */
    public static void filterEntries(AlarmBundle bundle, CharSequence[] entries, CharSequence[] entryValues, ArrayList<String> e_entr, ArrayList<String> e_vals, boolean forFullAppPromo, Context context) {
        for (int i = 0; i < entries.length; i++) {
            String s_entr= entries[i].toString();
            String s_val= entryValues[i].toString();

            boolean b_partOfFullApp = isNotBuiltInSound(s_val, forFullAppPromo);

            if (s_val.startsWith("playlist")) {
                PlaylistSound playlist = new PlaylistSound(s_val, s_entr, context);
                s_entr= context.getString(R.string.playlist) + " " + s_entr + ": " + playlist.listName;
            }
            if (isHttpUrl(s_val))
                s_entr= context.getString(R.string.radio) + ": " + s_entr;

            if(b_partOfFullApp && !bundle.appSettings.hasAccess(bundle.inAppInfo.id, getAppPreferences(context)))
                s_entr= s_entr + context.getString(R.string.premiumNote);

            if (!(isPremiumLocked() && b_partOfFullApp)) {
                e_entr.add(s_entr);
                e_vals.add(entryValues[i].toString());
            }
        }
    }

    /**
     * Returns the result of the k7 builder chain, fed with uri, an https address formed from
     * website and a package-style name formed from the same string.
     */
    public static DynamicLink createShareLink(Uri uri) {
        String website = "sampleapp";

        DynamicLink shareLink = FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(uri)
                .setDomainUriPrefix("https://" + website + ".page.example")
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("com.example." + website).build())
                .buildDynamicLink();
        return shareLink;
    }

    /**
     * 0 when never stored, which isDueAfterDays treats as a very old install.
     */
    static public long getInitialDate(SharedPreferences prefs) {
        return prefs.getLong("InitialDate", 0);
    }

    /**
     * Stores whole seconds since the epoch as an int, using 0 to mean unset. The first call writes
     * the current time and later calls return that same value, so a stamp that was stored as 0
     * would be overwritten.
     */
    static public int getOrSetTimestamp(SharedPreferences prefs, String param) {
        int time= prefs.getInt(param, 0);
        if(time==0) {
            SharedPreferences.Editor editor = prefs.edit();
            time= (int) (System.currentTimeMillis() / 1000L);
            Log.d("PROMOTION", "Setting " + param + " to now: " + time);
            editor.putInt(param, time);
            editor.apply();
        }
        return time;
    }

    /**
     * Returns false when the user has access, after attaching whichever of the two listeners is
     * non-null. Returns true when the preference is locked; in that case the given listeners are
     * not attached. A preference without an icon gets the lock icon, and one with an icon gets the
     * premium note in its title. The dynamic-feature flag is kept in the extras so the click
     * handler can read it later.
     */
    public static boolean applyPremiumGate(Preference preference, boolean needsDynamicFeatureInstallation, Context context, BaseSettingsActivity activity, final AlarmBundle bundle, final Alarmable target, final int ireq, Preference.OnPreferenceChangeListener onPreferenceChangeListener, Preference.OnPreferenceClickListener onPreferenceClickListener) {
        if(bundle.appSettings.hasAccess(target.id, getAppPreferences(context))) {
            if(onPreferenceChangeListener!=null)
                bindChangeListener(context, preference, onPreferenceChangeListener);
            if(onPreferenceClickListener!=null)
                bindClickListener(context, preference, onPreferenceClickListener);
            return false;
        }

        if(preference.getIcon()==null) {
            preference.setIcon(R.drawable.lock);
        } else
            preference.setTitle(preference.getTitle()+context.getString(R.string.premiumNote));

        preference.getExtras().putBoolean("needsDynamicFeatureInstallation", needsDynamicFeatureInstallation);
        // Preference.performClick runs the preference's own onClick before this listener, so a
        // dialog preference has already opened its dialog and a switch has already toggled. The
        // handler dismisses that dialog or flips the switch back, so nothing changes.
        preference.setOnPreferenceClickListener(new BasePreferenceClickListener(target) {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                logLockPreference(context, preference);
                logPreferenceClick(context, preference);

                if(preference instanceof ListPreference) {
                    Dialog root = ((ListPreference) preference).getDialog();
                    root.dismiss();
                }
                if(preference instanceof MultiSelectListPreference) {
                    Dialog root = ((MultiSelectListPreference) preference).getDialog();
                    root.dismiss();
                }
                if(preference instanceof EditTextPreference) {
                    Dialog root = ((EditTextPreference) preference).getDialog();
                    root.dismiss();
                }
                if(preference instanceof SliderPreference) {
                    Dialog root = ((SliderPreference) preference).getDialog();
                    root.dismiss();
                }
                if(preference instanceof SwitchPreference) {
                    TwoStatePreference switchPreference = (TwoStatePreference) preference;
                    switchPreference.setChecked(!switchPreference.isChecked());
                }

                // Copies the listener's inAppInfo into the bundle before the premium screen opens.
                bundle.inAppInfo= inAppInfo;

                // When premium is not locked, opens the premium activity and asks for
                // dynamic-feature installation according to the stored flag; otherwise only the
                // full-app dialog is shown.
                if(!isPremiumLocked())
                    activity.fragment.startActivityWithInstall(ireq, PremiumPreferenceActivity.class, preference.getExtras().getBoolean("needsDynamicFeatureInstallation"));
                else
                    showGetFullAppDialog(context, buildFullAppDescription(context));

                return true;
            }
        });
        return true;
    }

    /**
     * Removes every pair whose display entry equals value, not whose entry value does. The arrays
     * are rebuilt in index order, so entries and values stay paired.
     */
    public static void removeEntryByValue(SoundCategories data, String value) {
        ArrayList<String> e_vals= new ArrayList<String>();
        ArrayList<String> e_entr= new ArrayList<String>();
        for (int i = 0; i < data.labels.length; i++) {
            String s_entr= data.values[i].toString();
            String s_val= data.labels[i].toString();
            if (!s_entr.equals(value)) {
                e_vals.add(s_val);
                e_entr.add(s_entr);
            }
        }
        data.labels= e_vals.toArray(new CharSequence[e_vals.size()]);
        data.values= e_entr.toArray(new CharSequence[e_entr.size()]);
    }

    /**
     * The tip appears only if tips are not globally off, this tip's param is unset, and the
     * install either has no InitialVersion or one of 436 or more. Every path runs action exactly
     * once: at once when nothing is shown, otherwise after either button. OK marks only this tip
     * as seen, while No more tips turns all tips off but leaves param unset.
     */
    public static void showTipOnce(Context context, String param, String header, String message, Action action) {
        SharedPreferences preferences= getAppPreferences(context);
        if(!preferences.getBoolean("noMoreTips", false) && !preferences.getBoolean(param, false)
                && (!hasInitialVersion(preferences) || getInitialVersion(preferences)>=436)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(header);
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    SharedPreferences.Editor edit = preferences.edit();
                    edit.putBoolean(param, true);
                    edit.apply();
                    action.run();
                }
            });
            builder.setNegativeButton(R.string.no_more_tips, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferences.Editor edit= preferences.edit();
                    edit.putBoolean("noMoreTips", true);
                    edit.apply();
                    action.run();
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        } else
            action.run();
    }

    /**
     * %3D and %26 are the percent forms of '=' and '&', so the whole utm string stays inside the
     * referrer value. name is appended as given, with no encoding.
     */
    public static String buildReferrerSuffix(String name) {
        return "&referrer=utm_source%3Dar%26utm_campaign%3D"+name;
    }

    /**
     * Integer division truncates toward zero, so for -5:30 the offset is -330 minutes, hours is -5
     * and the absolute remainder is 30, giving "GMT-5:30 text". For +5:45 it gives "GMT+5:45
     * text". %+02d always shows the sign but adds no zero padding to a single digit.
     */
    public static String formatGmtOffset(String tz, String text, long millis) {
        TimeZone timeZone = TimeZone.getTimeZone(tz);
        int offsetMillis = timeZone.getOffset(millis);
        int offsetSeconds = offsetMillis / 1000;
        int offsetMinutes = offsetSeconds / 60;
        int hours = offsetMinutes / 60;
        // the sign is carried by the hours only
        int minutes = Math.abs(offsetMinutes % 60);

        return String.format("GMT%+02d:%02d %s", hours, minutes, text);
    }

    public static int getInitialVersion(SharedPreferences prefs) { return prefs.getInt("InitialVersion", -1);}

    /**
     * Skips installs without InitialVersion, installs with InitialVersion of 671 or more, and
     * installs already marked as checked. The checked flag is written only when no install is
     * needed, so while files are still missing, every call repeats the check and the install
     * request.
     */
    static public void migrateDynamicFeatures(Context context, AlarmManagement alarmManagement, AlarmState alarmState, AppSettings appSettings, boolean carefullyInstall, boolean render) {
        SharedPreferences prefs= SettingsUtils.getAppPreferences(context);
        if(!hasInitialVersion(prefs) || getInitialVersion(prefs)>=671 ||
                prefs.getBoolean("dynamicFeatureMigrationChecked", false))
            return;
        if(checkIfNeedInstallDynamicFeature(context, alarmManagement, alarmState, appSettings)) {
            AppLog.errorLog.log("dynamic", "Installing additional files");
            if(carefullyInstall)
                showDownloadDialog(context);
            else
                initDynamicResources(context, render);
        }
        else {
            SharedPreferences.Editor edit= prefs.edit();
            edit.putBoolean("dynamicFeatureMigrationChecked", true);
            edit.apply();
        }
    }

    /**
     * When the gate locks the preference, a lock overlay is layered over its current icon. Layer
     * 1's left and top insets equal the size difference, which pins the lock to the bottom-right
     * corner: a 48x48 icon with a 16x16 lock gives insets 32,32,0,0.
     */
    public static boolean applyLockedIcon(Preference preference, boolean dynamicFeatureInstallationNeeded, Context context, BaseSettingsActivity act, AlarmBundle alarmBundle, int ireq, String tag, Preference.OnPreferenceChangeListener onPreferenceChangeListener, Preference.OnPreferenceClickListener onPreferenceClickListener) {
        boolean premiumLock= applyPremiumLockWithFlag(preference, dynamicFeatureInstallationNeeded,
                context, act, alarmBundle, ireq, onPreferenceChangeListener, onPreferenceClickListener);
        if(premiumLock) {
            Drawable icon1= preference.getIcon();
            Drawable lockDrawable= ContextCompat.getDrawable(context, R.drawable.lock_overdraw);

            LayerDrawable icon = new LayerDrawable(new Drawable[] {icon1, lockDrawable});
            icon.setLayerInset(0, 0, 0, 0, 0);
            icon.setLayerInset(1, icon1.getIntrinsicWidth()-lockDrawable.getIntrinsicWidth(), icon1.getIntrinsicHeight()-lockDrawable.getIntrinsicHeight(), 0, 0);
            preference.setIcon(icon);
        }
        return premiumLock;
    }

}
