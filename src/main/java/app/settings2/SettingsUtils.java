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
import app.sound.StreamLinkListener;
import app.links.DynamicLinkHelper;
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

import app.state.AlarmState;
import app.core.Action;
import app.core.Alarmable;
import app.core.AppLog;
import app.core.ErrorUtils;

import billing.PurchaseResponseListener;

/*
 * Settings helpers: countdown links, error and debug reports, sharing, store links and
 * runtime permission requests.
 */
public abstract class SettingsUtils extends AppLog {

    public static boolean pendingChoice;
    public static boolean enabled;

    /**
     * Key of the SharedPreferences flag that this name refers to.
     */
    static String neverRatePrefKey = "neverRate2";

    static boolean dynamicInitialized;
    static boolean downloadFailed;
    static boolean checkedOnce;
    static boolean handledOnce;
    static boolean shownOnce;

    static DynamicLinkHelper downloadCallback;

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
        // A missing checksum rejects the link outright; a non-numeric value here would throw
        // NumberFormatException from Long.valueOf.
        if (data.getQueryParameter("c") == null) {
            showMessageDialog(context.getString(R.string.countdown_link_invalid), context);
            return false;
        }
        long checkSum = Long.valueOf(data.getQueryParameter("c"));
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
    public static int MODE_TIMER = 3;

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
                "&body=" + ErrorUtils.c(e) +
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

        if (appSettings.displaySettings.hasSunTimes(seasonalDate)) {
            // The local zone offset is converted to hours and added to each value from
            // computeSunTime, and setCalendarTime then applies the sum to today's date.
            double timeZone = TimeUnit.MILLISECONDS.toHours(TimeZone.getDefault().getOffset(System.currentTimeMillis()));

            // Seconds and milliseconds are cleared so the formatted times show only the computed
            // time of day.
            date.set(Calendar.SECOND, 0);
            date.set(Calendar.MILLISECOND, 0);

            SimpleDateFormat format = new SimpleDateFormat(appSettings.getTimeFormat());

            double sunrise = computeSunTime(seasonalDate, appSettings.displaySettings.location.latitude, appSettings.displaySettings.location.longitude, true, SettingsUtils.sunriseAltitude);
            sunrise += timeZone;
            setCalendarTime(date, sunrise);
            String sunriseText = format.format(date.getTimeInMillis());

            // Sunset uses the same sunriseAltitude as sunrise, so both events are measured against
            // the same horizon.
            double sunset = computeSunTime(seasonalDate, appSettings.displaySettings.location.latitude, appSettings.displaySettings.location.longitude, false, SettingsUtils.sunriseAltitude);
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
    public static void requestNotificationPermission(final Context context, AlarmState alarmState, final AppSettings appSettings, Action action, final AlarmCheckCallback callback) {

        NotificationManager notificationManager = getNotificationManager(context);

        if ((Build.VERSION.SDK_INT < 33) || !appSettings.useNotifications || notificationManager.areNotificationsEnabled())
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
    public static void queryInAppProducts(BillingClient billingClient, PurchaseResponseListener listener)
    {
        billingClient.g(
                z1.g_2.a()
                        .b("inapp")
                        .a(),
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
            if (b.appSettings.isProductPurchased(ack.productId, appPrefs)) {
                if (!b.appSettings.containsProduct(ownedProducts, ack.productId)) {

                    // Each change is applied on its own editor, so flags cleared before any later
                    // exception are kept.
                    SharedPreferences.Editor e = appPrefs.edit();
                    b.appSettings.setProductPurchased(ack.productId, e, false);
                    e.apply();
                    purchased += findProductById(ack.productId, prods).e() + "\n";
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

        return "App name: " + getDisplayName(context, false, appSettings) + getVersionInfo(context) +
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
                "\ndynamicFeaturesInstalled=" + hasDynamicResourcesPref(context) +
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

    public static void querySubscriptions(BillingClient billingClient, PurchaseResponseListener listener)
    {
        billingClient.g(
                z1.g_2.a()
                        .b("subs")
                        .a(),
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
        return createSoundSource(context, langName, getEntryForValue(langName, pref));
    }

    /**
     * Passes the activity's launch intent through the chained calls, with a DynamicLinkListener
     * for the result and a callback that logs failures. An IllegalStateException raised while
     * setting this up is logged instead of being thrown to the caller.
     */
    public static void handleDynamicLink(Context context, Activity activity, AppSettings appSettings, Action callbackAction) {
        try {
            k7.b_2
                    .c()
                    .b(activity.getIntent())
                    .g(activity, new DynamicLinkListener(context, appSettings, callbackAction, activity))
                    .d(activity,
                            new f6.g_2() {
                                @Override
                                public void d(Exception e) {
                                    AppLog.errorLog.log("", "getDynamicLink:onFailure");
                                }
                            });
        } catch (IllegalStateException e) {
            AppLog.errorLog.logException(e);
        }
    }

}
