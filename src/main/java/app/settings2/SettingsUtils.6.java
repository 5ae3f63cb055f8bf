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
package app.settings2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.preference.ListPreference;
import android.widget.ImageView;
import android.widget.TextView;

import billing.ProductDetailsCallback;
import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.AlarmSettings;
import com.gallatra.gentlewakeup.alarm.AlarmManagement;
import com.google.firebase.analytics.FirebaseAnalytics;
import core.Action;
import core.Alarmable;
import core.AppLog;
import app.countdown.CountdownConfig;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;
import launcher.ActionState;
import location.StoredLocation;
import schedule.NextAlarmState;
import app.settings.AppSettings;
import state.AlarmState;

public abstract class SettingsUtils extends AppLog {

    public static boolean enabled;
    /**
     * Paired by index with manufacturerCodes, so both arrays must keep the same length and order;
     * checkAlarmKillers reads element i of each together.
     */
    static String[] manufacturers = {"HUAWEI", "samsung", "OnePlus", "HTC", "xiaomi", "Meizu", "Nokia", "LGE", "Sony", "Lenovo",
            "OPPO", "WIKO", "asus", "TCL", "vivo", "Blackview"};
    static String[] manufacturerCodes = {"397", "412", "413", "424", "426", "428", "429", "430", "433", "558", "748", "812", "829",
            "1032", "1040", "1049"};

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
        if (alarmSettings.adjustWakeupTime == AlarmSettings.WakeupAdjustment.TIME_CHANGE && futureIndex >= 2) {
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
                                               final boolean sendNotification, final boolean playAlarmSound, final boolean requestingVibration, final AlarmState state,
                                               Action correct, final AlarmCheckCallback callback, boolean required, Intent intent) {
        // The system screen is opened only when requestWriteSettings reported it as required. Its
        // result goes to onChannelResult.
        if (required) {
            try {
                activityResult.startForResult(intent, (requestCode, result) -> {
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
        return formatNowForAlarm(preferences, appSettings) + timeShiftString + "    " + preferences.name;
    }

    public static int getResourceIdentifier(Context context, String definitionType, String definitionName, String packageName) {
        // Delegates to Resources.getIdentifier, which returns 0 when no match exists;
        // findResourceId relies on that 0.
        return context.getResources().getIdentifier(definitionName, definitionType, packageName);
    }

    private static void runWithWriteSettings(Context context, AlarmManagement alarm, AppSettings appSettings, ActionState activityResult,
                                             boolean sendNotification, boolean playAlarmSound, AlarmState state, Action correct, AlarmCheckCallback callback,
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

    public static void queryInAppDetails(com.android.billingclient.api.a_2 states, AppSettings appSettings, ProductDetailsCallback coordinator) {
        List keys = new ArrayList();
        // Requests two product ids per feature, the plain name and its discount-suffixed name.
        // Bundles below contribute only their plain name.
        for (Alarmable alarmable : appSettings.allFeatures) {
            keys.add(com.android.billingclient.api.g_2.b_2.a().c("inapp").b(alarmable.name).a());
            keys.add(com.android.billingclient.api.g_2.b_2.a().c("inapp").b(appSettings.withDiscountSuffix(alarmable.name)).a());
        }
        for (Alarmable alarmable : appSettings.bundles) {
            keys.add(com.android.billingclient.api.g_2.b_2.a().c("inapp").b(alarmable.name).a());
        }
        com.android.billingclient.api.g_2.a_2 filter = com.android.billingclient.api.g_2.a();
        filter.b(keys);
        // The assembled list goes to states.f together with coordinator.
        states.f(filter.a(), coordinator);
    }

    public static void loadNextAlarmSettings(Context context, AlarmManagement alarms, NextAlarmState state, AppSettings appSettings) {
        logger.log("", "getSavedNextAlarmSettings");
        final SharedPreferences preferences = getAppPreferences(context);
        // An index of -1, the default when nothing is stored, means no pending alarm unless the
        // power-nap flag is set.
        state.settingsIndex = preferences.getInt("mAlarmSettingsIndex", -1);
        state.powerNap = preferences.getBoolean("powerNapAlarm", false);
        // The power-nap flag takes precedence over any stored index. The start and wake-up times
        // are read from the same keys in both branches.
        if (state.powerNap) {
            state.settings = appSettings.powerNapWakeupAlarmSettings;
            state.wakeUpStartTime = preferences.getLong("wakeUpStartTime", 0);
            state.wakeUpTime = preferences.getLong("wakeUpTime", 0);
        } else if (state.settingsIndex >= 0) {
            // The stored index must still be within alarms.alarmSettings, or get throws.
            state.settings = alarms.alarmSettings.get(state.settingsIndex);
            state.wakeUpStartTime = preferences.getLong("wakeUpStartTime", 0);
            state.wakeUpTime = preferences.getLong("wakeUpTime", 0);
        } else {
            // Clearing every field keeps state from carrying values left over from an earlier
            // load.
            state.settings = null;
            state.wakeUpStartTime = 0;
            state.wakeUpTime = 0;
        }
    }

    private static void runAfterPermissionCheck(Context context, AlarmManagement alarm, AppSettings appSettings, ActionState activityResult,
                                                boolean sendNotification, AlarmState state, Action correct, AlarmCheckCallback callback,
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
        appSettings.saveTo(appSettings.noAdsFeature.name, editor, true);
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

    public static void querySubscriptionDetails(com.android.billingclient.api.a_2 states, AppSettings appSettings, ProductDetailsCallback coordinator) {
        List keys = new ArrayList();
        for (Alarmable alarmable : appSettings.subscriptions) {
            // Same pairing as the in-app query: each subscription is requested under its plain
            // name and its discount-suffixed name.
            keys.add(com.android.billingclient.api.g_2.b_2.a().c("subs").b(alarmable.name).a());
            keys.add(com.android.billingclient.api.g_2.b_2.a().c("subs").b(appSettings.withDiscountSuffix(alarmable.name)).a());
        }
        com.android.billingclient.api.g_2.a_2 filter = com.android.billingclient.api.g_2.a();
        filter.b(keys);
        states.f(filter.a(), coordinator);
    }

    public static SharedPreferences getAppPreferences(Context context) {
        return getNamedPreferences(context, "com.gallatra.gentlewakeup");
    }

    /**
     * Merges the SKUs from in-app purchases and subscriptions. Any key not yet granted is saved
     * with its own editor and apply.
     */
    private static void applyPurchaseNeverAsk(List inapp, List subs, Context activity, AppSettings appSettings, AlarmCheckCallback callback) {
        List<String> keys = collectPurchaseSkus(inapp);
        keys.addAll(collectPurchaseSkus(subs));
        boolean changed = false;
        final SharedPreferences preferences = getAppPreferences(activity);
        for (String key : keys) {
            if (!appSettings.hasAccess(key, preferences)) {
                final SharedPreferences.Editor editor = preferences.edit();
                appSettings.saveTo(key, editor, true);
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

    public static void queryPurchases(com.android.billingclient.api.a_2 states, AppSettings appSettings, Context context, Activity activity, AlarmCheckCallback callback) {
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

    private static void onPurchasesUpdated(final Activity activity, final List inapp, final Context context, final AppSettings appSettings, final AlarmCheckCallback callback, com.android.billingclient.api.d_2 subsResult, List subs) {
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
                    SettingsUtils.openLikeUs(context, context.getString(R.string.likeus));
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

    private static void queryInAppThenNotify(com.android.billingclient.api.a_2 states, Activity activity, Context context, AppSettings appSettings, AlarmCheckCallback callback, com.android.billingclient.api.d_2 inappResult, List inapp) {
        // Step two of the purchase refresh. The subscription result is paired with the earlier
        // in-app list before moving on.
        querySubscriptions(states, (subsResult, subs) -> {
            onPurchasesUpdated(activity, inapp, context, appSettings, callback, subsResult, subs);
        });
    }

    public static void openSpreadsheetLink(Context context) {
        SettingsUtils.openWebsite(context, "https://docs.google.com/spreadsheets/d/SPREADSHEET_ID/edit?usp=sharing");
    }
}
