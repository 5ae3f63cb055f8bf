/*
 * Holds every app-wide setting in public fields, and answers which paid features the user may use.
 * The constructor builds the catalogue of products, bundles, free-access lists and the
 * subscription, fills the sub-handlers with defaults from string resources, and sets up the
 * power-nap wake-up. The unlock checks read flags and dates from SharedPreferences. Product ids
 * are stripped of the ".auto_discount" suffix first, so a discounted id and its base id share one
 * key. getSettings and putSettings use the same keys, and reading falls back to the current field
 * values. The constructor must run before either of them, because the handlers and catalogue
 * fields stay null until it has run.
 */
package com.gallatra.gentlewakeup.SettingsStuff;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.format.DateFormat;

import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.AlarmSettings;
import com.gallatra.gentlewakeup.SettingsStuff.Countdown.CountdownListHandler;
import com.gallatra.gentlewakeup.SettingsStuff.FallSettings.FallSettingsHandler;
import com.gallatra.gentlewakeup.SettingsStuff.WeatherSettingsHandlerPackage.WeatherSettingsHandler;
import com.gallatra.gentlewakeup.Tools.BundleInfo;
import com.gallatra.gentlewakeup.Tools.InAppInfo;
import com.gallatra.gentlewakeup.Tools.Tools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Serializable, so the whole object graph, sub-handlers included, is written out when this object
 * is serialized.
 */
@SuppressWarnings("WeakerAccess")
public class AppSettings implements Serializable {

    // Content
    public ClockInfoHandler clockInfoHandler = new ClockInfoHandler();
    /**
     * The default is replaced in the constructor by the device's 12/24-hour preference. A stored
     * value then wins in getSettings.
     */
    public boolean show24hours = true;
    public boolean osNotification = true;
    public boolean osNotificationSticky = false;
    public boolean autoHideButtons = true;
    /**
     * Half-transparent red: alpha 128 out of 255, full red, no green or blue.
     */
    public int textColor = Color.argb(128, 255, 0, 0);

    // Brightness and volume
    public float infoAlphaWakeupShow = 1.00f;
    /**
     * Alpha values run from 0 (invisible) to 1 (opaque).
     */
    public float infoAlpha = 0.50f;
    public int rampLampSpeed = 6;
    public int lightMaxChangeSpeed = 8;
    public float soundMaxChangeSpeed = 3;
    public float lightAlpha = 1.00f;
    public float offAlpha = 0.50f;
    /**
     * The default depends on Tools.isSeperateApp(). The stored value replaces it once getSettings
     * runs.
     */
    public boolean lightUseBrightness = !Tools.isSeperateApp();
    public int lightBrightness = 255;
    public int offBrightness = 10;
    public String flashLightCameraId = "";
    public boolean testExtensionTaken = false;
    public int batteryLowPercentage = 5;
    public float sliderMinAlpha = 0.2f;

    // Weather
    public WeatherSettingsHandler weatherSettingsHandler;

    /**
     * Stored and restored as a plain long. The default of 0 applies until a value is saved.
     */
    public long skipTimeStamp = 0;
    public int shiftMinutes;


    /**
     * Built at field initialisation, unlike the weather, workout and fall handlers, which need a
     * Context and are created in the constructor.
     */
    public NightModeHandler nightModeHandler = new NightModeHandler();
    public boolean soundUseSystemVolume = true;

    //Workout
    public WorkoutHandler workoutHandler;

    // Sleep timer
    public FallSettingsHandler sleepTimerFallSettingsHandler;

    public FallSettingsHandler powerNapFallSettingsHandler;
    public AlarmSettings powerNapWakeupSettings = new AlarmSettings();

    /**
     * Persisted as a free string under "sleepTimerWhenFinished". Its default is "displayOff".
     */
    public String sleepTimerWhenFinished = "displayOff";

    /**
     * Default set of option keys. getSettings replaces the whole set with the stored one when a
     * stored one exists.
     */
    public Set<String> alarmOffBy = new HashSet<>(Arrays.asList("slider_on_screen"));
    public Set<String> snoozeBy = new HashSet<>(Arrays.asList("screen_touch", "screen_off_button", "shake_device", "volume_button"));

    public CountdownListHandler countdownListHandler = new CountdownListHandler();

    /**
     * Each InAppInfo here is a single object shared by ALL_PRODUCTS, the bundles and the
     * free-access lists. containedInArrayList compares by productId, so the lists stay consistent
     * as long as the ids match.
     */
    public AppSettings(Context context)
    {
        // Products
        PRODUCT_ALARM = new InAppInfo("gentlewakeup.alarm", context.getString(R.string.alarms));
        PRODUCT_SLEEP_TIMER = new InAppInfo("gentlewakeup.sleeptimer", context.getString(R.string.sleep_timer));
        PRODUCT_NIGHT_MODE = new InAppInfo("gentlewakeup.nightmode", context.getString(R.string.night_clock));
        PRODUCT_POWER_NAP = new InAppInfo("gentlewakeup.powernap", context.getString(R.string.power_nap));
        PRODUCT_WEATHER = new InAppInfo("gentlewakeup.weather", context.getString(R.string.weather_forecast));
        PRODUCT_COUNTDOWNS = new InAppInfo("gentlewakeup.countdowns", context.getString(R.string.countdowns));
        PRODUCT_NOADS = new InAppInfo("gentlewakeup.noads", context.getString(R.string.remove_ads));
        PRODUCT_SOFT_LIGHT = new InAppInfo("gentlewakeup.softlight", context.getString(R.string.soft_light));

        // The order of this list is the order in which getUnlockedFeatureNames lists titles.
        ALL_PRODUCTS = new ArrayList<>();
        ALL_PRODUCTS.add(PRODUCT_ALARM);
        ALL_PRODUCTS.add(PRODUCT_SLEEP_TIMER);
        ALL_PRODUCTS.add(PRODUCT_NIGHT_MODE);
        ALL_PRODUCTS.add(PRODUCT_POWER_NAP);
        ALL_PRODUCTS.add(PRODUCT_WEATHER);
        ALL_PRODUCTS.add(PRODUCT_NOADS);
        ALL_PRODUCTS.add(PRODUCT_SOFT_LIGHT);
        ALL_PRODUCTS.add(PRODUCT_COUNTDOWNS);

        // Bundles
        BUNDLE_ALARMS_NOADS = new BundleInfo("gentlewakeup.bundle_alarms_noads", context.getString(R.string.wakeup_bundle));
        // Buying a bundle id unlocks exactly the products added to its bundleProducts, through
        // isUnlockedByABundle. For example, "gentlewakeup.bundle_sleep" unlocks the sleep timer,
        // power nap and no-ads, but not alarms.
        BUNDLE_ALARMS_NOADS.bundleProducts.add(PRODUCT_ALARM);
        BUNDLE_ALARMS_NOADS.bundleProducts.add(PRODUCT_NOADS);

        BUNDLE_ALARMS_WEATHER_NOADS = new BundleInfo("gentlewakeup.bundle_alarms_noads_weather", context.getString(R.string.good_morning_bundle));
        BUNDLE_ALARMS_WEATHER_NOADS.bundleProducts.add(PRODUCT_ALARM);
        BUNDLE_ALARMS_WEATHER_NOADS.bundleProducts.add(PRODUCT_WEATHER);
        BUNDLE_ALARMS_WEATHER_NOADS.bundleProducts.add(PRODUCT_NOADS);
        BUNDLE_ALARMS_WEATHER_NOADS.bundleProducts.add(PRODUCT_COUNTDOWNS);

        BUNDLE_SLEEP = new BundleInfo("gentlewakeup.bundle_sleep", context.getString(R.string.sleep_bundle));
        BUNDLE_SLEEP.bundleProducts.add(PRODUCT_SLEEP_TIMER);
        BUNDLE_SLEEP.bundleProducts.add(PRODUCT_POWER_NAP);
        BUNDLE_SLEEP.bundleProducts.add(PRODUCT_NOADS);

        BUNDLE_NIGHT = new BundleInfo("gentlewakeup.bundle_night", context.getString(R.string.night_bundle));
        BUNDLE_NIGHT.bundleProducts.add(PRODUCT_NIGHT_MODE);
        BUNDLE_NIGHT.bundleProducts.add(PRODUCT_SOFT_LIGHT);
        BUNDLE_NIGHT.bundleProducts.add(PRODUCT_NOADS);

        // This bundle lists all eight products, so owning it unlocks every entry of ALL_PRODUCTS.
        BUNDLE_NIGHT_AND_DAY = new BundleInfo("gentlewakeup.features_bundle_1", context.getString(R.string.night_day_bundle));
        BUNDLE_NIGHT_AND_DAY.bundleProducts.add(PRODUCT_ALARM);
        BUNDLE_NIGHT_AND_DAY.bundleProducts.add(PRODUCT_SLEEP_TIMER);
        BUNDLE_NIGHT_AND_DAY.bundleProducts.add(PRODUCT_NIGHT_MODE);
        BUNDLE_NIGHT_AND_DAY.bundleProducts.add(PRODUCT_POWER_NAP);
        BUNDLE_NIGHT_AND_DAY.bundleProducts.add(PRODUCT_WEATHER);
        BUNDLE_NIGHT_AND_DAY.bundleProducts.add(PRODUCT_SOFT_LIGHT);
        BUNDLE_NIGHT_AND_DAY.bundleProducts.add(PRODUCT_NOADS);
        BUNDLE_NIGHT_AND_DAY.bundleProducts.add(PRODUCT_COUNTDOWNS);

        ALL_BUNDLES = new ArrayList<>();
        ALL_BUNDLES.add(BUNDLE_ALARMS_NOADS);
        ALL_BUNDLES.add(BUNDLE_ALARMS_WEATHER_NOADS);
        ALL_BUNDLES.add(BUNDLE_SLEEP);
        ALL_BUNDLES.add(BUNDLE_NIGHT);
        ALL_BUNDLES.add(BUNDLE_NIGHT_AND_DAY);

        // Free access for early adopters
        earlyAdaptorsFree = new ArrayList<>();
        earlyAdaptorsFree.add(PRODUCT_WEATHER);
        earlyAdaptorsFree.add(PRODUCT_SOFT_LIGHT);

        // These products are free when the "unlocked" boolean is set. No-ads and countdowns are
        // not in this list.
        earlyAdaptorsFreeWithOldUnlock = new ArrayList<>();
        earlyAdaptorsFreeWithOldUnlock.add(PRODUCT_ALARM);
        earlyAdaptorsFreeWithOldUnlock.add(PRODUCT_SLEEP_TIMER);
        earlyAdaptorsFreeWithOldUnlock.add(PRODUCT_NIGHT_MODE);
        earlyAdaptorsFreeWithOldUnlock.add(PRODUCT_POWER_NAP);
        earlyAdaptorsFreeWithOldUnlock.add(PRODUCT_WEATHER);
        earlyAdaptorsFreeWithOldUnlock.add(PRODUCT_SOFT_LIGHT);

        // Subscriptions
        SUBSCIPTION_FREE_UPDATES_MONTHLY = new InAppInfo("gentlewakeup.subscription", context.getString(R.string.updates_included));
        allSubscriptions = new ArrayList<>();
        allSubscriptions.add(SUBSCIPTION_FREE_UPDATES_MONTHLY);

        // Index 1 of soundNaturalSleepEntries is read here, so that resource array needs at least
        // two entries. The sleep timer below takes index 0.
        powerNapFallSettingsHandler = new FallSettingsHandler("waves", context.getResources().getStringArray(R.array.soundNaturalSleepEntries)[1], "power_nap_birds");
        sleepTimerFallSettingsHandler = new FallSettingsHandler("owl", context.getResources().getStringArray(R.array.soundNaturalSleepEntries)[0], "sleep_timer_nature");

        workoutHandler = new WorkoutHandler(
                context.getResources().getStringArray(R.array.stretchBedValues)[0],
                context.getResources().getStringArray(R.array.stretchBedEntries)[1],
                context.getResources().getStringArray(R.array.workoutCategoryValues)[0],
                context.getResources().getStringArray(R.array.workoutCategoryEntries)[0]);

        // Overwrites the field default of true with the device setting, so 12-hour locales start
        // with the AM/PM format.
        show24hours = DateFormat.is24HourFormat(context); // activate 24 hours only if locale uses it

        weatherSettingsHandler = new WeatherSettingsHandler(context, Locale.getDefault().getCountry());

        // The titles are assigned after construction, so they replace whatever FallSettingsHandler
        // set for fallText.
        sleepTimerFallSettingsHandler.fallText = context.getString(R.string.sleep_timer);
        powerNapFallSettingsHandler.fallText = context.getString(R.string.power_nap);
        // init(context) runs first. The power-nap values below are then set over its defaults, so
        // the nap wake-up differs from a normal alarm.
        powerNapWakeupSettings.init(context);
        powerNapWakeupSettings.lightStartMinutes = -5;
        powerNapWakeupSettings.lightRampDurationMinutes = 5;
        powerNapWakeupSettings.soundForceSpeakers = false;
        powerNapWakeupSettings.weatherAnimation = false;
        powerNapWakeupSettings.showGoodMorning = false;
        powerNapWakeupSettings.showCountdowns = false;

        countdownListHandler.init(context);

    }


    // ************** Time handling **************//

    public String getNextTimeFormatString()
    {
        // With show24hours true the result is "HH:mm", for example "07:05". Otherwise it is "h:mm
        // a", for example "7:05 AM".
        String res = "";
        if(show24hours)
            res+="H"+"H";
        else
            res+="h";
        res += ":mm";
        if(!show24hours)
            res += " a";
        return res;
    }

    // ************** Test handling from trial to final **************//

    public boolean isUnlocked(String productId, SharedPreferences sharedPreferences)
    {
        // True for a purchase, subscription, bundle or free-access case, and also while an
        // unexpired trial end date is stored.
        return isUnlockedWithoutTrial(productId, sharedPreferences) || isTrial(productId, sharedPreferences);
    }

    public boolean containedInArrayList(ArrayList<InAppInfo> productList, String productId)
    {
        // Only the queried id is stripped of ".auto_discount"; the list entries are compared as
        // stored. A query for "gentlewakeup.alarm.auto_discount" therefore matches PRODUCT_ALARM.
        productId = removeAnyDiscountID(productId);
        for(InAppInfo i : productList)
        {
            if(i.productId.equals(productId))
                return true;
        }
        return false;
    }


    //whether the bundle contains this product
    public boolean containedInBundle(BundleInfo bi, String productId)
    {
        return containedInArrayList(bi.bundleProducts, productId);
    }

    //whether one of the bundles with this productID was purchased and contains this product
    public boolean isUnlockedByABundle(String productId, SharedPreferences sharedPreferences)
    {
        // A bundle counts only if its own id has the "unlocked_" flag and the product is listed in
        // it. Owning a bundle does not set the flags of its member products.
        for(BundleInfo bi : ALL_BUNDLES)
        {
            if(getUnlocked(bi.productId, sharedPreferences) && containedInBundle(bi, productId))
                return true;
        }
        return false;
    }

    // Whether the app has already been purchased
    public boolean isUnlockedWithoutTrial(String productId, SharedPreferences sharedPreferences)
    {

        // The first matching case ends the check. The subscription flag unlocks every id, because
        // it does not depend on productId. The version test needs both hasInitialVersion and a
        // value below 270. The legacy "unlocked" boolean only covers ids in
        // earlyAdaptorsFreeWithOldUnlock.
        return getUnlocked(productId, sharedPreferences)                     // Purchased full product directly
                || getUnlocked(SUBSCIPTION_FREE_UPDATES_MONTHLY.productId, sharedPreferences)       // Has subscription (with free updates)
                || isUnlockedByABundle(productId, sharedPreferences)
                || (
                (Tools.hasInitialVersion(sharedPreferences)
                        && Tools.getInitialVersion(sharedPreferences) < 270
                        && containedInArrayList(earlyAdaptorsFree, productId)
                   )
                )
                || (containedInArrayList(earlyAdaptorsFreeWithOldUnlock, productId) && sharedPreferences.getBoolean("unlocked", false))
            ;
    }

    // whether the trial period is still valid
    public boolean isTrial(String productId, SharedPreferences sharedPreferences)
    {
        // An unlocked product never counts as a trial, so callers can tell a trial from a
        // purchase. With no stored end date, getEndDate gives 0 and the trial is over.
        return !isUnlockedWithoutTrial(productId, sharedPreferences) && System.currentTimeMillis() < getEndDate(productId, sharedPreferences); // Trial valid
    }

    public long getTrialDaysLeft(String productId, SharedPreferences sharedPreferences)
    {
        // toDays truncates, and max keeps the result at 0 or above. An end 36 hours ahead gives 1;
        // an end two days past gives -2, which becomes 0.
        return Math.max(0, TimeUnit.MILLISECONDS.toDays(getEndDate(productId, sharedPreferences) - System.currentTimeMillis()));
    }

    // who has access for free
    ArrayList<InAppInfo>
            earlyAdaptorsFree,
            earlyAdaptorsFreeWithOldUnlock;


    // whether a specific product has been purchased directly
    private boolean getUnlocked(String productId, SharedPreferences sharedPreferences)
    {
        // The key is "unlocked_" plus the stripped id. "gentlewakeup.subscription.auto_discount"
        // therefore reads the same flag as the monthly subscription id, so either purchase sets
        // the flag the subscription check uses.
        return sharedPreferences.getBoolean("unlocked_" + removeAnyDiscountID(productId), false);
    }

    public void setUnlocked(String productId, SharedPreferences.Editor editor, boolean unlocked)
    {
        // Only adds to the editor. The caller must commit or apply it before reading the flag
        // back.
        editor.putBoolean("unlocked_" + removeAnyDiscountID(productId), unlocked); // does really unlock a product or subscription
    }

    public long getEndDate(String productId, SharedPreferences sharedPreferences)
    {
        // Stripping makes the discounted and base ids share one trial key. A second strip would
        // only matter for an id ending in the suffix twice.
        productId = removeAnyDiscountID(removeAnyDiscountID(productId));
        long defaultDate = 0;

        // When nothing is stored, 0 comes back, which is always in the past, so no trial is
        // active.
        long date = sharedPreferences.getLong("testEndDate_" + productId, defaultDate); // Trial valid
        // the trial end never lies more than 31 days ahead
        long maxDate = System.currentTimeMillis() + 31L * 86400000L;
        // The cap is 31 × 86,400,000 = 2,678,400,000 ms ahead of now. A stored end further out is
        // treated as now plus 31 days on every read; the stored value itself is left as it is.
        if(date > maxDate)
            return maxDate;
        return date;

    }

    /**
     * Writes under the same stripped key that getEndDate reads. Only the editor is changed.
     */
    public void setEndDate(String productId, SharedPreferences.Editor editor, long date)
    {
        productId = removeAnyDiscountID(productId);
        editor.putLong("testEndDate_" + productId, date);
    }

    /**
     * Stores the moment a discount was granted, in milliseconds, which hasDiscount compares with
     * the current time.
     */
    public void setDiscountDate(String productId, SharedPreferences.Editor editor, long date)
    {
        productId = removeAnyDiscountID(productId);
        editor.putLong("discountDate_" + productId, date);
    }

    public long getDiscountDate(String productId, SharedPreferences sharedPreferences)
    {
        return sharedPreferences.getLong("discountDate_" + removeAnyDiscountID(productId), 0);
    }

    /**
     * The discount holds while the truncated day difference is 0, that is, less than 24 hours from
     * the stored date. A date 10 hours ago gives true; 30 hours ago gives 1 day and false. An
     * unset date of 0 gives false.
     */
    public boolean hasDiscount(String productId, SharedPreferences sharedPreferences)
    {
        long date = getDiscountDate(productId, sharedPreferences);

        return date > 0l && TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - date) == 0;
    }

    // ************** IAP related **************//

    // *** PRODUCTS ***//

    public ArrayList<InAppInfo> ALL_PRODUCTS;
    /**
     * All of these stay null until the constructor assigns them.
     */
    public InAppInfo
            PRODUCT_ALARM,
            PRODUCT_SLEEP_TIMER,
            PRODUCT_NIGHT_MODE,
            PRODUCT_POWER_NAP,
            PRODUCT_WEATHER,
            PRODUCT_COUNTDOWNS,
            PRODUCT_NOADS,
            PRODUCT_SOFT_LIGHT
    ;

    // *** SUBSCRIPTIONS ***//

    public final String SUBSCRIPTION_FREE_UPDATES_YEARLY = "gentlewakeup.subscription.auto_discount";
    /**
     * Its id with ".auto_discount" appended equals SUBSCRIPTION_FREE_UPDATES_YEARLY, so both strip
     * to the same "unlocked_" key.
     */
    public InAppInfo SUBSCIPTION_FREE_UPDATES_MONTHLY;
    public ArrayList<InAppInfo> allSubscriptions;
    /**
     * 14 characters long; removeAnyDiscountID cuts exactly this many from the end.
     */
    final String AUTO_DISCOUNT = ".auto_discount";

    // *** BUNDLES ***//

    public ArrayList<BundleInfo> ALL_BUNDLES;
    /**
     * Filled, and added to ALL_BUNDLES, in the constructor. isUnlockedByABundle only checks
     * bundles in that list.
     */
    public BundleInfo
            BUNDLE_ALARMS_NOADS,
            BUNDLE_ALARMS_WEATHER_NOADS,

            BUNDLE_SLEEP,
            BUNDLE_NIGHT,
            BUNDLE_NIGHT_AND_DAY

            ;

    // *** ADDITIONS FOR DISCOUNTS ***//

    public String removeAnyDiscountID(String productId)
    {
        // Only a trailing suffix is removed. "a.auto_discount" becomes "a", and
        // "a.auto_discount.x" stays unchanged.
        if(hasDiscountID(productId))
            return productId.substring(0, productId.length() - AUTO_DISCOUNT.length());
        return productId;
    }

    /**
     * Appends the suffix without checking for one, so calling it twice gives the suffix twice.
     */
    public String addDiscountID(String productId)
    {
        return productId + AUTO_DISCOUNT;
    }

    public boolean hasDiscountID(String productId)
    {
        return productId.endsWith(AUTO_DISCOUNT);
    }

    public boolean containsWithoutDiscount(List<String> productIds, String productId)
    {
        // Strips each list entry but compares with productId as given. A caller passing a base id
        // therefore matches both the base and the discounted form in the list.
        for(String existingProductId : productIds)
        {
            existingProductId = removeAnyDiscountID(existingProductId);
            if(existingProductId.equals(productId))
                return true;
        }
        return false;
    }

    // verbose info

    public String getUnlockedFeatureNames(Context context)
    {
        // Returns null when nothing is owned, not an empty string. Otherwise it returns one "+
        // title" line per owned product, in ALL_PRODUCTS order. Trials are not counted, because
        // isUnlockedWithoutTrial is used.
        String s = null;
        for(InAppInfo i : ALL_PRODUCTS)
        {
            if(isUnlockedWithoutTrial(i.productId, Tools.getSettings(context)))
            {
                if(s == null)
                    s = "";
                s += "+ " + i.title + "\n";
            }
        }
        return s;
    }

    // ************** IO **************

    public void getSettings(SharedPreferences sharedPreferences)
    {
        // Each read passes the current field as its default, so keys never saved leave the
        // constructor defaults in place.
        show24hours = sharedPreferences.getBoolean("show24hours", show24hours);
        // The empty prefix leaves the clock-info keys unprefixed.
        clockInfoHandler.getSettings(sharedPreferences, "");
        autoHideButtons = sharedPreferences.getBoolean("autoHideButtons", autoHideButtons);
        osNotification = sharedPreferences.getBoolean("osNotification", osNotification);
        osNotificationSticky = sharedPreferences.getBoolean("osNotificationSticky", osNotificationSticky);
        textColor = sharedPreferences.getInt("textColor", textColor);
        infoAlpha = sharedPreferences.getFloat("infoAlpha", infoAlpha);
        infoAlphaWakeupShow = sharedPreferences.getFloat("infoAlphaWakeupShow", infoAlphaWakeupShow);
        rampLampSpeed = sharedPreferences.getInt("rampLampSpeed", rampLampSpeed);
        lightMaxChangeSpeed = sharedPreferences.getInt("lightMaxChangeSpeed", lightMaxChangeSpeed);
        soundMaxChangeSpeed = sharedPreferences.getFloat("soundMaxChangeSpeed", soundMaxChangeSpeed);
        lightAlpha = sharedPreferences.getFloat("lightAlpha", lightAlpha);
        offAlpha = sharedPreferences.getFloat("offAlpha", offAlpha);
        sliderMinAlpha = sharedPreferences.getFloat("sliderMinAlpha", sliderMinAlpha);
        lightUseBrightness = sharedPreferences.getBoolean("lightUseBrightness", lightUseBrightness);
        lightBrightness = sharedPreferences.getInt("lightBrightness", lightBrightness);
        offBrightness = sharedPreferences.getInt("offBrightness", offBrightness);
        flashLightCameraId = sharedPreferences.getString("flashLightCameraId", flashLightCameraId);
        testExtensionTaken = sharedPreferences.getBoolean("testExtensionTaken", testExtensionTaken);
        batteryLowPercentage = sharedPreferences.getInt("batteryLowPercentage", batteryLowPercentage);
        weatherSettingsHandler.getSettings(sharedPreferences);
        skipTimeStamp = sharedPreferences.getLong("skipTimeStamp", skipTimeStamp);
        shiftMinutes = sharedPreferences.getInt("shiftMinutes", shiftMinutes);
        // The key string differs from the field name. Renaming it would lose values already
        // stored.
        soundUseSystemVolume = sharedPreferences.getBoolean("nightModeSoundUseSystemVolume", soundUseSystemVolume);
        nightModeHandler.getSettings(sharedPreferences);
        workoutHandler.getSettings(sharedPreferences);
        // Both fall handlers share one type, so the "_sleepTimer" and "_powerNap" suffixes keep
        // their stored keys apart. putSettings must pass the same suffixes.
        sleepTimerFallSettingsHandler.getSettings(sharedPreferences, "_sleepTimer");
        sleepTimerWhenFinished = sharedPreferences.getString("sleepTimerWhenFinished", sleepTimerWhenFinished);
        powerNapFallSettingsHandler.getSettings(sharedPreferences, "_powerNap");
        powerNapWakeupSettings.getSettings(sharedPreferences, "_powerNapWakeup");
        countdownListHandler.getSettings(sharedPreferences);
        // When the key exists, the field is replaced by the set that SharedPreferences returns,
        // not merged with the defaults.
        alarmOffBy = sharedPreferences.getStringSet("alarmOffBy", alarmOffBy);
        snoozeBy = sharedPreferences.getStringSet("snoozeBy", snoozeBy);
    }

    /**
     * Writes the same keys getSettings reads, with matching suffixes for the sub-handlers. Nothing
     * is saved until the caller commits or applies the editor.
     */
    public void putSettings(SharedPreferences.Editor editor)
    {
        editor.putBoolean("show24hours", show24hours);
        clockInfoHandler.putSettings(editor, "");
        editor.putBoolean("osNotification", osNotification);
        editor.putBoolean("osNotificationSticky", osNotificationSticky);
        editor.putBoolean("autoHideButtons", autoHideButtons);
        editor.putInt("textColor", textColor);
        editor.putFloat("infoAlpha", infoAlpha);
        editor.putFloat("infoAlphaWakeupShow", infoAlphaWakeupShow);
        editor.putInt("rampLampSpeed", rampLampSpeed);
        editor.putInt("lightMaxChangeSpeed", lightMaxChangeSpeed);
        editor.putFloat("soundMaxChangeSpeed", soundMaxChangeSpeed);
        editor.putFloat("lightAlpha", lightAlpha);
        editor.putFloat("offAlpha", offAlpha);
        editor.putFloat("sliderMinAlpha", sliderMinAlpha);
        editor.putBoolean("lightUseBrightness", lightUseBrightness);
        editor.putInt("lightBrightness", lightBrightness);
        editor.putInt("offBrightness", offBrightness);
        editor.putString("flashLightCameraId", flashLightCameraId);
        editor.putBoolean("testExtensionTaken", testExtensionTaken);
        editor.putInt("batteryLowPercentage", batteryLowPercentage);
        weatherSettingsHandler.putSettings(editor);
        editor.putLong("skipTimeStamp", skipTimeStamp);
        editor.putInt("shiftMinutes", shiftMinutes);
        editor.putBoolean("nightModeSoundUseSystemVolume", soundUseSystemVolume);
        nightModeHandler.putSettings(editor);
        workoutHandler.putSettings(editor);
        sleepTimerFallSettingsHandler.putSettings(editor, "_sleepTimer");
        editor.putString("sleepTimerWhenFinished", sleepTimerWhenFinished);
        powerNapFallSettingsHandler.putSettings(editor, "_powerNap");
        powerNapWakeupSettings.putSettings(editor, "_powerNapWakeup");
        countdownListHandler.putSettings(editor);
        // The whole option sets are written as string sets, which getSettings reads back under the
        // same keys.
        editor.putStringSet("alarmOffBy", alarmOffBy);
        editor.putStringSet("snoozeBy", snoozeBy);
    }

    @Override
    public String toString()
    {
        // Builds a debug string from most fields and the sub-handlers' own toString output. It
        // includes the current time, so two calls seldom give the same text.
        return "AppSettings{" +
                 clockInfoHandler.toString() +
                ", show24hours=" + show24hours +
                ", osNotification=" + osNotification +
                ", osNotificationSticky=" + osNotificationSticky +
                ", autoHideButtons=" + autoHideButtons +
                ", textColor=" + textColor +
                ", infoAlpha=" + infoAlpha +
                ", infoAlphaWakeupShow=" + infoAlphaWakeupShow +
                ", rampLampSpeed=" + rampLampSpeed +
                ", lightMaxChangeSpeed=" + lightMaxChangeSpeed +
                ", soundMaxChangeSpeed=" + soundMaxChangeSpeed +
                ", lightAlpha=" + lightAlpha +
                ", offAlpha=" + offAlpha +
                ", sliderMinAlpha=" + sliderMinAlpha +
                ", lightUseBrightness=" + lightUseBrightness +
                ", lightBrightness=" + lightBrightness +
                ", offBrightness=" + offBrightness +
                ", flashLightCameraId='" + flashLightCameraId + '\'' +
                ", batteryLowPercentage=" + batteryLowPercentage +
                weatherSettingsHandler.toString() +
                ", skipTimeStamp='" + skipTimeStamp + '\'' +
                ", shiftMinutes='" + shiftMinutes + '\'' +
                ", currentTime='" + System.currentTimeMillis() + '\'' +
                ", nightModeSoundUseSystemVolume=" + soundUseSystemVolume +
                nightModeHandler.toString() +
                workoutHandler.toString() +
                sleepTimerFallSettingsHandler.toString() +
                ", sleepTimerWhenFinished=" + sleepTimerWhenFinished +
                powerNapFallSettingsHandler.toString() +
                powerNapWakeupSettings.toString() +
                ", alarmOffBy=" + alarmOffBy.toString() +
                ", snoozeBy=" + snoozeBy.toString();
    }


}
