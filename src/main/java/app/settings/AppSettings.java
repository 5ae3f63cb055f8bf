/*
 * Holds the app's global settings and decides which paid features a user may use. The constructor
 * builds the feature and subscription catalog as Alarmable objects, groups them into FeatureBundle
 * objects and fills defaults from resources. load then reads stored values from SharedPreferences
 * over those defaults, and save writes them back through an editor that the caller must apply. The
 * methods that build preference keys reduce an id to its base name first, so an auto-discount
 * product id and its plain id share the same unlocked, discount and test-end keys.
 * isFeatureUnlocked combines direct, subscription, bundle and legacy grants, and hasAccess adds an
 * active test period.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;

import app.countdown.CountdownList;
import app.settings2.FeatureBundle;
import app.settings2.SettingsUtils;
import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.AlarmSettings;
import com.gallatra.gentlewakeup.SettingsStuff.ClockDisplaySettings;
import com.gallatra.gentlewakeup.SettingsStuff.NightModeSettings;
import com.gallatra.gentlewakeup.SettingsStuff.Workouts.WorkoutSettings;
import breath.BreathSettings;
import workout.WorkoutItem;
import core.Alarmable;
import weather.LocationList;
import weather.WeatherSettings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class AppSettings implements Serializable
{
	/**
	 * Product ids of the two subscriptions with the discount suffix appended; they match what
	 * withDiscountSuffix returns for subscriptionFeature and subscriptionOnlyFeature ids.
	 */
	public final String subscriptionDiscountId = "gentlewakeup.subscription.auto_discount";
	public final String subscriptionOnlyDiscountId = "gentlewakeup.subscription_only.auto_discount";
	/**
	 * Marks the discounted variant of a product id; baseName removes these 14 characters from the
	 * end.
	 */
	final String autoDiscountSuffix = ".auto_discount";

	/**
	 * Every purchasable feature in display order; getUnlockedFeatureNames lists unlocked ones in
	 * this order.
	 */
	public ArrayList allFeatures;
	/**
	 * The two subscriptions; isFeatureUnlocked returns true for any id once either of them is
	 * unlocked.
	 */
	public ArrayList subscriptions;
	/**
	 * Features granted when the generic boolean key "unlocked" is set in the preferences.
	 */
	ArrayList basicFeatures;
	/**
	 * Used only by the legacy rule in isFeatureUnlocked.
	 */
	ArrayList weatherSoftLightFeatures;
	/**
	 * Searched by isInUnlockedBundle; an unlocked bundle id unlocks each feature listed in that
	 * bundle.
	 */
	public ArrayList<FeatureBundle> bundles; 

	public ClockDisplaySettings generalSettings = new ClockDisplaySettings();
	public boolean show24Hours = true;
	public boolean osNotification = true;
	public boolean osNotificationSticky = false;
	public boolean autoHideButtons = true;
	public float infoAlphaWakeupShow = 1f;
	public int rampLampSpeed = 6;
	public int lightMaxChangeSpeed = 8;
	public float soundMaxChangeSpeed = 3;
	public float lightAlpha = 1f;
	/**
	 * Evaluated once when the object is built; a stored value read by load replaces it.
	 */
	public boolean lightUseBrightness = !SettingsUtils.isPremiumLocked();
	public int lightBrightness = 255;
	public int offBrightness = 10;
	public boolean lightSwipe = false;
	public String flashLightCameraId = "";
	public boolean testExtensionTaken = false;
	public int batteryLowPercentage = 5;
	public float sliderMinAlpha = 0.2f;
	public WeatherSettings weatherSettings;
	/**
	 * Has its own reset and save helpers, so it can be written to an editor without a full save.
	 */
	public long skipTimeStamp = 0;
	public int shiftMinutes;
	public NightModeSettings displaySettings = new NightModeSettings();
	public WorkoutSettings workoutSettings = new WorkoutSettings();
	public boolean nightModeSoundUseSystemVolume = true;
	public AlarmSettings powerNapWakeupAlarmSettings = new AlarmSettings();
	public BreathSettings powerNapSound;
	public BreathSettings sleepTimerSound;
	public String sleepTimerWhenFinished = "displayOff";
	/**
	 * Defaults used when no set is stored under "alarmOffBy" or "snoozeBy".
	 */
	public Set alarmOffBy = new HashSet<>(Arrays.asList("slider_on_screen"));
	public Set snoozeBy = new HashSet<>(Arrays.asList("screen_touch","screen_off_button","shake_device","volume_button"));

	public CountdownList introSettings = new CountdownList();
	public LocationList soundSettings = new LocationList();
	public ReminderSettings reminderSettings = new ReminderSettings();
	public AlarmSettings manualSunriseAlarmSettings = new AlarmSettings();
	public boolean allowAccessibility = false;

	// Bundles
	public FeatureBundle goodMorningBundle;
	public FeatureBundle nightBundle;
	public FeatureBundle dayNightBundle;
	public FeatureBundle sleepBundle;
	public FeatureBundle wakeupBundle;

	// Features
	public Alarmable alarmsFeature;
	public Alarmable sleepTimerFeature;
	public Alarmable nightModeFeature;
	public Alarmable powerNapFeature;
	public Alarmable weatherFeature;
	public Alarmable countdownsFeature;
	public Alarmable workoutsFeature;
	public Alarmable noAdsFeature;
	public Alarmable softLightFeature;
	public Alarmable themesFeature;
	public Alarmable subscriptionFeature;
	public Alarmable subscriptionOnlyFeature;

	/**
	 * Needs a Context for strings and resources. The features are created before the bundles and
	 * lists that reference them. weatherSettings, the sounds and the workout defaults are also
	 * built here, so load can call into them.
	 */
	public AppSettings(Context context)
	{
		SharedPreferences preferences = SettingsUtils.getAppPreferences(context);

		// True only when a first-installed version is stored and is above 784. It adds themes to
		// every bundle except wakeupBundle. Without a stored version it is false, so themes stay
		// out of the bundles.
		boolean isNewverUser = SettingsUtils.hasInitialVersion(preferences) && SettingsUtils.getInitialVersion(preferences)>784;

		alarmsFeature = new Alarmable("gentlewakeup.alarm",context.getString(R.string.alarms));
		sleepTimerFeature = new Alarmable("gentlewakeup.sleeptimer",context.getString(R.string.sleep_timer));
		nightModeFeature = new Alarmable("gentlewakeup.nightmode",context.getString(R.string.night_clock));
		powerNapFeature = new Alarmable("gentlewakeup.powernap",context.getString(R.string.power_nap));
		weatherFeature = new Alarmable("gentlewakeup.weather",context.getString(R.string.weather_forecast));
		countdownsFeature = new Alarmable("gentlewakeup.countdowns",context.getString(R.string.countdowns));
		workoutsFeature = new Alarmable("gentlewakeup.workouts",context.getString(R.string.workouts));
		noAdsFeature = new Alarmable("gentlewakeup.noads",context.getString(R.string.remove_ads));
		softLightFeature = new Alarmable("gentlewakeup.softlight",context.getString(R.string.soft_light));
		themesFeature = new Alarmable("gentlewakeup.themes",context.getString(R.string.themes));

		allFeatures = new ArrayList();
		allFeatures.add(alarmsFeature);
		allFeatures.add(sleepTimerFeature);
		allFeatures.add(nightModeFeature);
		allFeatures.add(powerNapFeature);
		allFeatures.add(weatherFeature);
		allFeatures.add(noAdsFeature);
		allFeatures.add(softLightFeature);
		allFeatures.add(countdownsFeature);
		allFeatures.add(workoutsFeature);
		allFeatures.add(themesFeature);

		// Bundle membership decides what an unlocked bundle grants. For example, unlocking
		// wakeupBundle makes isFeatureUnlocked true for alarms and no-ads only.
		wakeupBundle = new FeatureBundle("gentlewakeup.bundle_alarms_noads",context.getString(R.string.wakeup_bundle));
		wakeupBundle.features.add(alarmsFeature);
		wakeupBundle.features.add(noAdsFeature);

		goodMorningBundle = new FeatureBundle("gentlewakeup.bundle_alarms_noads_weather",context.getString(R.string.good_morning_bundle));
		goodMorningBundle.features.add(alarmsFeature);
		goodMorningBundle.features.add(weatherFeature);
		goodMorningBundle.features.add(noAdsFeature);
		goodMorningBundle.features.add(countdownsFeature);
		goodMorningBundle.features.add(workoutsFeature);
		if(isNewverUser) {goodMorningBundle.features.add(themesFeature);}

		sleepBundle = new FeatureBundle("gentlewakeup.bundle_sleep",context.getString(R.string.sleep_bundle));
		sleepBundle.features.add(sleepTimerFeature);
		sleepBundle.features.add(powerNapFeature);
		sleepBundle.features.add(noAdsFeature);
		if(isNewverUser) {sleepBundle.features.add(themesFeature);}

		nightBundle = new FeatureBundle("gentlewakeup.bundle_night",context.getString(R.string.night_bundle));
		nightBundle.features.add(nightModeFeature);
		nightBundle.features.add(softLightFeature);
		nightBundle.features.add(noAdsFeature);
		if(isNewverUser) {nightBundle.features.add(themesFeature);}

		dayNightBundle = new FeatureBundle("gentlewakeup.features_bundle_1",context.getString(R.string.night_day_bundle));
		dayNightBundle.features.add(alarmsFeature);
		dayNightBundle.features.add(sleepTimerFeature);
		dayNightBundle.features.add(nightModeFeature);
		dayNightBundle.features.add(powerNapFeature);
		dayNightBundle.features.add(weatherFeature);
		dayNightBundle.features.add(softLightFeature);
		dayNightBundle.features.add(noAdsFeature);
		dayNightBundle.features.add(countdownsFeature);
		dayNightBundle.features.add(workoutsFeature);
		if(isNewverUser) {dayNightBundle.features.add(themesFeature);}

		bundles = new ArrayList();
		bundles.add(wakeupBundle);
		bundles.add(goodMorningBundle);
		bundles.add(sleepBundle);
		bundles.add(nightBundle);
		bundles.add(dayNightBundle);

		weatherSoftLightFeatures = new ArrayList();
		weatherSoftLightFeatures.add(weatherFeature);
		weatherSoftLightFeatures.add(softLightFeature);

		basicFeatures = new ArrayList();
		basicFeatures.add(alarmsFeature);
		basicFeatures.add(sleepTimerFeature);
		basicFeatures.add(nightModeFeature);
		basicFeatures.add(powerNapFeature);
		basicFeatures.add(weatherFeature);
		basicFeatures.add(softLightFeature);

		// Subscriptions are kept out of allFeatures, so getUnlockedFeatureNames never lists them.
		subscriptionFeature = new Alarmable("gentlewakeup.subscription",context.getString(R.string.updates_included));
		subscriptionOnlyFeature = new Alarmable("gentlewakeup.subscription_only",context.getString(R.string.unlock_all_features));

		subscriptions = new ArrayList();
		subscriptions.add(subscriptionFeature);
		subscriptions.add(subscriptionOnlyFeature);

		// The default sound names come from fixed positions in the resource array, so reordering
		// that array changes the defaults.
		powerNapSound = new BreathSettings("waves",context.getResources().getStringArray(R.array.soundNaturalSleepEntries)[1],"power_nap_birds");
		sleepTimerSound = new BreathSettings("owl",context.getResources().getStringArray(R.array.soundNaturalSleepEntries)[0],"sleep_timer_nature");
		// Pairs the first bed-stretch value with the value and the entry at the same index of two
		// category arrays, which must stay aligned with each other.
		workoutSettings.quickStartWorkout = new WorkoutItem(context.getResources().getStringArray(R.array.workout_stretch_bedValues)[0],
				context.getResources().getStringArray(R.array.workoutCategoryValues)[20],
				context.getResources().getStringArray(R.array.workoutCategoryEntries)[20],0);
		// Taken from the system's 24-hour setting here, then replaced by the stored value if load
		// finds one.
		show24Hours = DateFormat.is24HourFormat(context);
		weatherSettings = new WeatherSettings(context,Locale.getDefault().getCountry());
		sleepTimerSound.fallText = context.getString(R.string.sleep_timer);
		powerNapSound.fallText = context.getString(R.string.power_nap);
		// The nested alarm and countdown settings get their defaults now; load later overrides
		// them with stored values.
		powerNapWakeupAlarmSettings.applyMinimalDefaults(context);
		manualSunriseAlarmSettings.loadDefaults(context);
		introSettings.loadDefaultCountdowns(context);
	}

	/**
	 * Example: "gentlewakeup.subscription" becomes "gentlewakeup.subscription.auto_discount", the
	 * value of subscriptionDiscountId.
	 */
	public String withDiscountSuffix(String featureSubscriptionId) {
		return featureSubscriptionId+autoDiscountSuffix;
	}

	/**
	 * Removes one trailing suffix. "gentlewakeup.weather.auto_discount" has 34 characters; minus
	 * 14 leaves "gentlewakeup.weather". Ids without the suffix come back unchanged, and a null id
	 * throws inside isAutoDiscount.
	 */
	public String baseName(String id) {
		return  isAutoDiscount(id) ? id.substring(0,id.length()-autoDiscountSuffix.length()) :  id;
	}

	public boolean isAutoDiscount(String id) {
		return id.endsWith(autoDiscountSuffix);
	}

	/**
	 * Only writes 0 into the editor; nothing is stored until the caller applies or commits it.
	 */
	public void resetShiftMinutes(SharedPreferences.Editor editor)
	{
		shiftMinutes = 0;
		saveShiftMinutes(editor);
	}

	public void resetSkipTimeStamp(SharedPreferences.Editor editor)
	{
		skipTimeStamp = 0;
		saveSkipTimeStamp(editor);
	}

	public void saveShiftMinutes(SharedPreferences.Editor editor)
	{
		editor.putInt("shiftMinutes", shiftMinutes);
	}

	public void saveSkipTimeStamp(SharedPreferences.Editor editor)
	{
		editor.putLong("skipTimeStamp", skipTimeStamp);
	}

	/**
	 * Returns "HH:mm" in 24-hour mode and "h:mm a" otherwise, which gives times like 7:05 PM.
	 */
	public String getTimeFormat()
	{
		String format = (show24Hours ? "HH" : "h") + ":mm";
		return !show24Hours ? format + " a" : format;
	}

	/**
	 * Returns 0 when no discount date was saved. The key uses the base name, so both forms of an
	 * id read the same date.
	 */
	public long getDiscountDate(String id,SharedPreferences prefs)
	{
		id = baseName(id);
		return prefs.getLong("discountDate_" + id, 0);
	}

	public void saveDiscountDate(String id,SharedPreferences.Editor editor,long date)
	{
		id = baseName(id);
		editor.putLong("discountDate_" + id, date);
	}

	/**
	 * With nothing stored the result is 0, which isTestActive treats as expired. A stored end 40
	 * days ahead is returned as now plus 31 days.
	 */
	public long getTestEndDate(String id,SharedPreferences prefs)
	{
		id = baseName(baseName(id)); // basename of discount is also the basename
		long testEndDate = prefs.getLong("testEndDate_" + id, 0);
		// never later than 31 days from now
		testEndDate = Math.min(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(31), testEndDate);
		return testEndDate;
	}

	/**
	 * Stores the end date unchanged; the 31-day cap applies only when reading.
	 */
	public void setTestEndDate(String id,SharedPreferences.Editor editor,long endDate)
	{
		id = baseName(id);
		editor.putLong("testEndDate_" + id, endDate);
	}

	/**
	 * Checks only this base id's own flag; isFeatureUnlocked adds subscriptions, bundles and the
	 * legacy rules.
	 */
	public boolean isUnlocked(String featureSubscriptionId,SharedPreferences prefs) {

		featureSubscriptionId = baseName(featureSubscriptionId);
		return prefs.getBoolean("unlocked_" + featureSubscriptionId, false);
	}

	public void saveUnlocked(String featureSubscriptionId,SharedPreferences.Editor editor, boolean isUnlocked) {

		featureSubscriptionId = baseName(featureSubscriptionId);
		editor.putBoolean("unlocked_" + featureSubscriptionId, isUnlocked);
	}

	/**
	 * True when the saved discount time is less than a whole day away from now. Saved 23 hours
	 * ago, toDays gives 0 and the result is true; 25 hours ago gives 1 and false. A stored 0 means
	 * no discount.
	 */
	public boolean isDiscountedToday(String featureSubscriptionId,SharedPreferences prefs) {
		long discountDate = getDiscountDate(featureSubscriptionId,prefs);
		return discountDate>0 &&  TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis()-discountDate) == 0;
	}

	/**
	 * Returns null, not an empty string, when nothing is unlocked. Otherwise it returns one "+
	 * name" line, ending in a newline, per unlocked feature in allFeatures order.
	 */
	public String getUnlockedFeatureNames(Context context) {

		String result = null;
		for(Object featureObj:allFeatures)
		{
			Alarmable feature = (Alarmable)featureObj;
			if(isFeatureUnlocked(feature.id,SettingsUtils.getAppPreferences(context)))
			{
				if(result==null) {result = "";}
				result +="+ "+feature.displayName+"\n";
			}
		}
		return result;
	}

	/**
	 * The argument should already be a base name, because only the list items are stripped before
	 * the comparison.
	 */
	public boolean listContains(List<String> list, String itemWithoutPurchaseSuffix)
	{
		for(String item:list)
		{
			if(baseName(item).equals(itemWithoutPurchaseSuffix)) {return true;}
		}
		return false;
	}

	/**
	 * Strips the discount suffix from the queried id, then matches it exactly against each
	 * feature's id.
	 */
	public boolean containsFeature(ArrayList features, String feature) {

		feature = baseName(feature);
		for(Object obj:features) {
			Alarmable feature2 = (Alarmable) obj;
			if (feature2.id.equals(feature)) { return true; }
		}
		return false;
	}

	public boolean bundleContains(FeatureBundle bundle, String featureSubscriptionId) {
		return  containsFeature(bundle.features,featureSubscriptionId);
	}

	/**
	 * True when any bundle whose own id is unlocked contains the feature. A discounted bundle
	 * purchase is stored under its base name, so it counts as well.
	 */
	public boolean isInUnlockedBundle(String featureSubscriptionId,SharedPreferences prefs)
	{
		for(Object obj:bundles) {
			FeatureBundle bundle = (FeatureBundle) obj;
			if(isUnlocked(bundle.id,prefs) && bundleContains(bundle,featureSubscriptionId)) {return true;}
		}
		return false;
	}

	/**
	 * Reports no test once the feature is unlocked. Otherwise it compares now with the capped end
	 * date, so a missing date of 0 means no test.
	 */
	public boolean isTestActive(String featureSubscriptionId,SharedPreferences prefs) {

		if(isFeatureUnlocked(featureSubscriptionId,prefs)) {return false;}
		else {return System.currentTimeMillis()<getTestEndDate(featureSubscriptionId,prefs);}
	}

	public boolean hasAccess(String featureSubscriptionId,SharedPreferences prefs) {

		return isFeatureUnlocked(featureSubscriptionId,prefs) || isTestActive(featureSubscriptionId,prefs);
	}
	/**
	 * Grants access through the feature's own flag, either subscription flag, an unlocked bundle
	 * containing it, the legacy weather and soft light rule, or the generic "unlocked" flag for
	 * basicFeatures. Themes, countdowns, workouts and no-ads are not in basicFeatures, so the
	 * generic flag never unlocks them.
	 */
	public boolean isFeatureUnlocked(String featureSubscriptionId,SharedPreferences prefs) {

		boolean result = isUnlocked(featureSubscriptionId,prefs) ||
				isUnlocked(subscriptionFeature.id, prefs) || isUnlocked(subscriptionOnlyFeature.id, prefs);
		result = result || isInUnlockedBundle(featureSubscriptionId,prefs);

		// Users whose initial version is below 270 keep weather and soft light
		boolean isLegacyLightUser = SettingsUtils.hasInitialVersion(prefs) && SettingsUtils.getInitialVersion(prefs)<270 &&
				containsFeature(weatherSoftLightFeatures,featureSubscriptionId);
		result = result || isLegacyLightUser;
		boolean isUpdateFromBasic = containsFeature(basicFeatures,featureSubscriptionId)
				&& prefs.getBoolean("unlocked",false);
		result = result || isUpdateFromBasic;
		return result;
	}

	/**
	 * Each read passes the current field as its default, so keys that were never saved keep the
	 * constructor defaults. Nested objects read their own keys, with suffixes that must match
	 * those used in save.
	 */
	public void load(SharedPreferences prefs)
	{
		// The key is spelled "show24hours", unlike the field, and must stay identical to the key
		// used in save.
		show24Hours = prefs.getBoolean("show24hours", show24Hours);
		generalSettings.load(prefs, "");
		autoHideButtons = prefs.getBoolean("autoHideButtons", autoHideButtons);
		osNotification = prefs.getBoolean("osNotification", osNotification);
		osNotificationSticky = prefs.getBoolean("osNotificationSticky", osNotificationSticky);
		infoAlphaWakeupShow = prefs.getFloat("infoAlphaWakeupShow", infoAlphaWakeupShow);
		rampLampSpeed = prefs.getInt("rampLampSpeed", rampLampSpeed);
		lightMaxChangeSpeed = prefs.getInt("lightMaxChangeSpeed", lightMaxChangeSpeed);
		soundMaxChangeSpeed = prefs.getFloat("soundMaxChangeSpeed", soundMaxChangeSpeed);
		lightAlpha = prefs.getFloat("lightAlpha", lightAlpha);
		sliderMinAlpha = prefs.getFloat("sliderMinAlpha", sliderMinAlpha);
		lightUseBrightness = prefs.getBoolean("lightUseBrightness", lightUseBrightness);
		lightBrightness = prefs.getInt("lightBrightness", lightBrightness);
		offBrightness = prefs.getInt("offBrightness", offBrightness);
		flashLightCameraId = prefs.getString("flashLightCameraId", flashLightCameraId);
		testExtensionTaken = prefs.getBoolean("testExtensionTaken", testExtensionTaken);
		batteryLowPercentage = prefs.getInt("batteryLowPercentage", batteryLowPercentage);
		weatherSettings.load(prefs);
		skipTimeStamp = prefs.getLong("skipTimeStamp", skipTimeStamp);
		shiftMinutes = prefs.getInt("shiftMinutes", shiftMinutes);
		nightModeSoundUseSystemVolume = prefs.getBoolean("nightModeSoundUseSystemVolume", nightModeSoundUseSystemVolume);
		displaySettings.load(prefs);
		workoutSettings.load(prefs);
		sleepTimerSound.load(prefs, "_sleepTimer");
		sleepTimerWhenFinished = prefs.getString("sleepTimerWhenFinished", sleepTimerWhenFinished);
		powerNapSound.load(prefs, "_powerNap");
		powerNapWakeupAlarmSettings.loadFrom(prefs, "_powerNapWakeup");
		introSettings.load(prefs);
		soundSettings.load(prefs);
		alarmOffBy = prefs.getStringSet("alarmOffBy", alarmOffBy);
		snoozeBy = prefs.getStringSet("snoozeBy", snoozeBy);
		reminderSettings.load(prefs);
		manualSunriseAlarmSettings.loadFrom(prefs, "_manualSunrise");
		lightSwipe = prefs.getBoolean("lightSwipe", lightSwipe);
		allowAccessibility = prefs.getBoolean("allowAccessibility", allowAccessibility);
	}

	/**
	 * Writes into the editor only; the caller must apply or commit it. The keys and suffixes
	 * mirror those in load.
	 */
	public void save(SharedPreferences.Editor editor)
	{
		editor.putBoolean("show24hours", show24Hours);
		generalSettings.save(editor, "");
		editor.putBoolean("osNotification", osNotification);
		editor.putBoolean("osNotificationSticky", osNotificationSticky);
		editor.putBoolean("autoHideButtons", autoHideButtons);
		editor.putFloat("infoAlphaWakeupShow", infoAlphaWakeupShow);
		editor.putInt("rampLampSpeed", rampLampSpeed);
		editor.putInt("lightMaxChangeSpeed", lightMaxChangeSpeed);
		editor.putFloat("soundMaxChangeSpeed", soundMaxChangeSpeed);
		editor.putFloat("lightAlpha", lightAlpha);
		editor.putFloat("sliderMinAlpha", sliderMinAlpha);
		editor.putBoolean("lightUseBrightness", lightUseBrightness);
		editor.putInt("lightBrightness", lightBrightness);
		editor.putInt("offBrightness", offBrightness);
		editor.putString("flashLightCameraId", flashLightCameraId);
		editor.putBoolean("testExtensionTaken", testExtensionTaken);
		editor.putInt("batteryLowPercentage", batteryLowPercentage);
		weatherSettings.save(editor);
		// Uses the same single-key helpers as the reset methods.
		saveSkipTimeStamp(editor);
		saveShiftMinutes(editor);
		editor.putBoolean("nightModeSoundUseSystemVolume", nightModeSoundUseSystemVolume);
		displaySettings.save(editor);
		workoutSettings.save(editor);
		sleepTimerSound.save(editor, "_sleepTimer");
		editor.putString("sleepTimerWhenFinished", sleepTimerWhenFinished);
		powerNapSound.save(editor, "_powerNap");
		powerNapWakeupAlarmSettings.saveTo(editor, "_powerNapWakeup");
		introSettings.save(editor);
		soundSettings.save(editor);
		editor.putStringSet("alarmOffBy", alarmOffBy);
		editor.putStringSet("snoozeBy", snoozeBy);
		reminderSettings.save(editor);
		manualSunriseAlarmSettings.saveTo(editor, "_manualSunrise");
		editor.putBoolean("lightSwipe", lightSwipe);
		editor.putBoolean("allowAccessibility", allowAccessibility);
	}

	@Override
	public String toString()
	{
		// Prints the current time next to skipTimeStamp and shiftMinutes. Nested objects supply
		// their own text.
		return "AppSettings{" + generalSettings.toString() + ", show24hours=" + show24Hours + ", osNotification=" + osNotification
				+ ", osNotificationSticky=" + osNotificationSticky + ", autoHideButtons=" + autoHideButtons + ", infoAlphaWakeupShow=" + infoAlphaWakeupShow
				+ ", rampLampSpeed=" + rampLampSpeed + ", lightMaxChangeSpeed=" + lightMaxChangeSpeed + ", soundMaxChangeSpeed=" + soundMaxChangeSpeed + ", lightAlpha="
				+ lightAlpha + ", sliderMinAlpha=" + sliderMinAlpha + ", lightUseBrightness=" + lightUseBrightness + ", lightBrightness=" + lightBrightness
				+ ", offBrightness=" + offBrightness + ", flashLightCameraId='" + flashLightCameraId + "', batteryLowPercentage=" + batteryLowPercentage + weatherSettings.toString()
				+ ", skipTimeStamp='" + skipTimeStamp + "', shiftMinutes='" + shiftMinutes + "', currentTime='" + System.currentTimeMillis()
				+ "', nightModeSoundUseSystemVolume=" + nightModeSoundUseSystemVolume + displaySettings.toString() + workoutSettings.toString() + sleepTimerSound.toString()
				+ ", sleepTimerWhenFinished=" + sleepTimerWhenFinished + powerNapSound.toString() + powerNapWakeupAlarmSettings.toString() + ", alarmOffBy=" + alarmOffBy.toString()
				+ ", snoozeBy=" + snoozeBy.toString() + ", lightSwipe=" + lightSwipe + ", allowAccessibility=" + allowAccessibility + introSettings.toString()
				+ soundSettings.toString() + reminderSettings.toString();
	}
}
