/*
 * Lets the user edit the thresholds behind the clothing advice for one weather activity profile.
 * The activity hosts a single fragment. In onCreate the fragment takes the ClothingSettings
 * element at weatherSettings.clothIndex and edits that object in place, so anything else reading
 * activityLauncher.appSettings sees each change. Each threshold row opens one or more numeric
 * dialogs. Their callbacks write a field and call reloadSettings. refreshUi rebuilds every row
 * summary from the current field values and the user's temperature, wind and rain unit labels.
 */
package com.gallatra.gentlewakeup.SettingsStuff;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.SwitchPreference;

import com.gallatra.gentlewakeup.R;

import app.settings.BaseSettingsFragment;

import app.settings2.SettingsUtils;
import app.settings2.FloatValueListener;

import weather.ClothingSettings;
import weather.WeatherSettings;

/**
 * Host screen: it creates the fragment, shows it through the base class and then hands it the app
 * preferences.
 */
public class WeatherClothesSettingsActivity extends BaseSettingsActivity {
	/**
	 * A new fragment instance is created on every onCreate call, whatever savedInstanceState
	 * holds.
	 */
	WeatherClothesFragment clothesFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		clothesFragment = new WeatherClothesFragment();
		showFragment(clothesFragment, savedInstanceState);
		// prefs is assigned only after showFragment returns. None of the fragment's shown code
		// reads prefs, so its setup does not depend on this order.
		clothesFragment.prefs = SettingsUtils.getAppPreferences(this);
	}
	
	
	/**
	 * Preference screen fragment. A click on any threshold row opens input dialogs, and each
	 * delivered value is stored in settings.
	 */
	public static class WeatherClothesFragment extends BaseSettingsFragment {
		EditTextPreference weatherActivityPref;
		SwitchPreference optimizeShortLongPref;
		/**
		 * Rows for rain gear, upper-body layers and trousers. Apart from the umbrella and raincoat
		 * rows, each one shows a single felt-temperature limit.
		 */
		Preference umbrellaPref,raincoatPref,winterJacketMaxTempPref,jacketMaxTempPref,thinJacketMaxTempPref,sweaterMaxTempPref,winterPantsMaxTempPref,pantsMaxTempPref;
		/**
		 * Footwear rows. rubberboots edits two values, snowboots edits an intensity shown with the
		 * rain unit, and the rest edit a temperature limit.
		 */
		Preference rubberbootsPref,snowbootsSnowMinIntensityPref,bootsMaxTempPref,shoesMaxTempPref,thinShoesMaxTempPref;
		/**
		 * Headwear, scarf and glove rows, each showing one felt-temperature limit.
		 */
		Preference wintercapMaxTempPref,capMaxTempPref,scarfMaxTempPref,winterglovesMaxTempPref,glovesMaxTempPref,glovesthinMaxTempPref;
		/**
		 * UV-index rows. Their dialog values are rounded to whole numbers before they are stored.
		 */
		Preference sunCreamLowMinUVIndexPref,sunCreamMediumMinUVIndexPref,sunCreamHighMinUVIndexPref,sunglassesMinUVIndexPref;
		/**
		 * Set by the host activity after the fragment is shown. The code in this fragment never
		 * reads it.
		 */
		public SharedPreferences prefs;
		/**
		 * The ClothingSettings element chosen in onCreate. Every dialog and both change handlers
		 * mutate this object through the array reference rather than a copy, and refreshUi reads
		 * it back.
		 */
		ClothingSettings settings;
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The XML screen must be inflated first so that findPreference can resolve the keys
			// below. A key missing from that XML makes findPreference return null, and the first
			// setter call on it then fails.
			addPreferencesFromResource(R.xml.pref_weather_clothes);
			
			// set custom preferences and listeners
			settings = activityLauncher.appSettings.weatherSettings.clothingSettings[activityLauncher.appSettings.weatherSettings.clothIndex];
			// settings was selected just above by indexing clothingSettings with clothIndex, so
			// clothIndex must be in range. For example, clothIndex 2 edits the third profile.
			weatherActivityPref = (EditTextPreference)findPreference("weatherActivity");
			// The initial text and switch state come from the ClothingSettings object rather than
			// from stored preference values, so the screen opens on the model's values.
			weatherActivityPref.setText(settings.activityName);
			// The lambda forwards to onWeatherActivityChanged, whose true result accepts the new
			// text.
			SettingsUtils.bindChangeListener(appContext,weatherActivityPref,(preference,newValue)->{return onWeatherActivityChanged(preference,newValue);});
			optimizeShortLongPref = (SwitchPreference)findPreference("optimizeShortLong");
			optimizeShortLongPref.setChecked(settings.optimizeShortLong);
			SettingsUtils.bindChangeListener(appContext,optimizeShortLongPref,(preference,newValue)->{return onOptimizeShortLongChanged(preference,newValue);});
			
			umbrellaPref = findPreference("umbrella");
			// Every threshold row below is wrapped by applyPremiumLock with the same arguments.
			// The listener passed in holds the editing logic, and for the umbrella row it chains
			// three dialogs.
			SettingsUtils.applyPremiumLock(umbrellaPref, appContext,settingsActivity,activityLauncher,901,null, new Preference.OnPreferenceClickListener() {
		    	    @Override
		    	    public boolean onPreferenceClick(Preference preference) {
		    	    	// The rain intensity dialog comes first and is prefilled with
		    	    	// String.valueOf of the current field, so 0.5f shows as 0.5. The
		    	    	// wind-speed dialog is opened only from this callback, so it appears only
		    	    	// after a value is delivered.
		    	    	SettingsUtils.showFloatInputDialog(appContext,appContext.getString(R.string.enter_number),String.valueOf(settings.umbrellaRainMinIntensity),false,true,new FloatValueListener() {
		    	    		@Override
		    	    		public void onValue(float val){
		    	    			settings.umbrellaRainMinIntensity = val;
		    	    	        // reloadSettings runs after every step rather than once at the
		    	    	        // end. Each entered value has therefore passed through it even if
		    	    	        // a later dialog never returns a value.
		    	    	        reloadSettings();
		    	    	        // wind speed and wind gust
		    	    			SettingsUtils.showFloatInputDialog(appContext,appContext.getString(R.string.enter_wind_speed),String.valueOf(settings.raincoatWindMinSpeed),false,true,new FloatValueListener() {
		    	    	    		@Override
		    	    	    		public void onValue(float val){
		    	    	    			// The wind thresholds edited from the umbrella row are
		    	    	    			// stored in the raincoatWind* fields, and refreshUi shows
		    	    	    			// them in the umbrella summary.
		    	    	    			settings.raincoatWindMinSpeed = val;
		    	    	    	        reloadSettings();
		    	    	    	        // The gust dialog is the third and last link in the chain.
		    	    	    	        // It opens only after the wind speed has been stored.
		    	    	    	        SettingsUtils.showFloatInputDialog(appContext,appContext.getString(R.string.enter_wind_gust),String.valueOf(settings.raincoatWindMinGust),false,true,new FloatValueListener() {
		    	    	    	    		@Override
		    	    	    	    		public void onValue(float val){
		    	    	    	    			settings.raincoatWindMinGust = val;
		    	    	    	    	        reloadSettings();
		    	    	    	    		}
		    	    	    		    	});
		    	    			}
		    		    	});
		    			}
		    		    });
		    	        // Returning false reports the click as not consumed. The real work happens
		    	        // later in the dialog callbacks, not through this return value.
		    	        return false;
					}});
			raincoatPref = findPreference("raincoat");
			SettingsUtils.applyPremiumLock(raincoatPref, appContext,settingsActivity,activityLauncher,901,null, new Preference.OnPreferenceClickListener() {
		    	    @Override
		    	    public boolean onPreferenceClick(Preference preference) {

		    	    	// Only the rain intensity is edited here. The wind limits the raincoat
		    	    	// uses are set through the umbrella row.
		    	    	SettingsUtils.showFloatInputDialog(appContext,appContext.getString(R.string.enter_number),String.valueOf(settings.raincoatRainMinIntensity),false,true,new FloatValueListener() {
		    	    		@Override
		    	    		public void onValue(float val){
		    	    			settings.raincoatRainMinIntensity = val;
		    	    	        reloadSettings();
		    	    		}
		    		    	});
		    	        return false;
					}});
			winterJacketMaxTempPref = findPreference("winterJacketMaxTemp");
			SettingsUtils.applyPremiumLock(winterJacketMaxTempPref, appContext,settingsActivity,activityLauncher,901,null, new Preference.OnPreferenceClickListener() {
		    	    @Override
		    	    public boolean onPreferenceClick(Preference preference) {
		    	    	// Temperature rows pass true for both dialog flags, unlike the umbrella,
		    	    	// raincoat and UV rows. The entered float is stored as is, with no
		    	    	// rounding or range check here.
		    	    	SettingsUtils.showFloatInputDialog(appContext,appContext.getString(R.string.enter_number),String.valueOf(settings.winterJacketMaxTemp),true,true,new FloatValueListener() {
		    	    		@Override
		    	    		public void onValue(float val){
		    	    			settings.winterJacketMaxTemp = val;
		    	    	        reloadSettings();
		    	    		}
		    		    	});
		    	        return false;
					}});
			// The jacket row and the temperature rows after it repeat one pattern: a single dialog
			// prefilled with the current value, a write to one field, then reloadSettings.
			jacketMaxTempPref = findPreference("jacketMaxTemp");
			SettingsUtils.applyPremiumLock(jacketMaxTempPref, appContext,settingsActivity,activityLauncher,901,null, new Preference.OnPreferenceClickListener() {
		    	    @Override
		    	    public boolean onPreferenceClick(Preference preference) {

		    	    	SettingsUtils.showFloatInputDialog(appContext,appContext.getString(R.string.enter_number),String.valueOf(settings.jacketMaxTemp),true,true,new FloatValueListener() {
		    	    		@Override
		    	    		public void onValue(float val){
		    	    			settings.jacketMaxTemp = val;
		    	    	        reloadSettings();
		    	    		}
		    		    	});
		    	        return false;
					}});
			thinJacketMaxTempPref = findPreference("thinJacketMaxTemp");
			SettingsUtils.applyPremiumLock(thinJacketMaxTempPref, appContext,settingsActivity,activityLauncher,901,null, new Preference.OnPreferenceClickListener() {
		    	    @Override
		    	    public boolean onPreferenceClick(Preference preference) {

		    	    	// The thin jacket limit is edited independently. No code here keeps it
		    	    	// ordered relative to the jacket or winter jacket limits.
		    	    	SettingsUtils.showFloatInputDialog(appContext,appContext.getString(R.string.enter_number),String.valueOf(settings.thinJacketMaxTemp),true,true,new FloatValueListener() {
		    	    		@Override
		    	    		public void onValue(float val){
		    	    			settings.thinJacketMaxTemp = val;
		    	    	        reloadSettings();
		    	    		}
		    		    	});
		    	        return false;
					}});
			sweaterMaxTempPref = findPreference("sweaterMaxTemp");
			SettingsUtils.applyPremiumLock(sweaterMaxTempPref, appContext,settingsActivity,activityLauncher,901,null, new Preference.OnPreferenceClickListener() {
		    	    @Override
		    	    public boolean onPreferenceClick(Preference preference) {

		    	    	// Sweater limit, same single-dialog pattern as the jacket rows.
		    	    	SettingsUtils.showFloatInputDialog(appContext,appContext.getString(R.string.enter_number),String.valueOf(settings.sweaterMaxTemp),true,true,new FloatValueListener() {
		    	    		@Override
		    	    		public void onValue(float val){
		    	    			settings.sweaterMaxTemp = val;
		    	    	        reloadSettings();
		    	    		}
		    		    	});
		    	        return false;
					}});
			// The trouser limits follow the same pattern, and each writes only its own field.
			winterPantsMaxTempPref = findPreference("winterPantsMaxTemp");
			SettingsUtils.applyPremiumLock(winterPantsMaxTempPref, appContext,settingsActivity,activityLauncher,901,null, new Preference.OnPreferenceClickListener() {
		    	    @Override
		    	    public boolean onPreferenceClick(Preference preference) {

		    	    	SettingsUtils.showFloatInputDialog(appContext,appContext.getString(R.string.enter_number),String.valueOf(settings.winterPantsMaxTemp),true,true,new FloatValueListener() {
		    	    		@Override
		    	    		public void onValue(float val){
		    	    			settings.winterPantsMaxTemp = val;
		    	    	        reloadSettings();
		    	    		}
		    		    	});
		    	        return false;
					}});
			pantsMaxTempPref = findPreference("pantsMaxTemp");
			SettingsUtils.applyPremiumLock(pantsMaxTempPref, appContext,settingsActivity,activityLauncher,901,null, new Preference.OnPreferenceClickListener() {
		    	    @Override
		    	    public boolean onPreferenceClick(Preference preference) {

		    	    	SettingsUtils.showFloatInputDialog(appContext,appContext.getString(R.string.enter_number),String.valueOf(settings.pantsMaxTemp),true,true,new FloatValueListener() {
		    	    		@Override
		    	    		public void onValue(float val){
		    	    			settings.pantsMaxTemp = val;
		    	    	        reloadSettings();
		    	    		}
		    		    	});
		    	        return false;
					}});
			rubberbootsPref = findPreference("rubberboots");
			SettingsUtils.applyPremiumLock(rubberbootsPref, appContext,settingsActivity,activityLauncher,901,null, new Preference.OnPreferenceClickListener() {
		    	    @Override
		    	    public boolean onPreferenceClick(Preference preference) {

		    	    	// Rubber boots take two values in sequence: first the threshold in
		    	    	// rubberBoots, then a maximum temperature. The second dialog opens only
		    	    	// after the first delivers a value.
		    	    	SettingsUtils.showFloatInputDialog(appContext,appContext.getString(R.string.enter_number),String.valueOf(settings.rubberBoots),true,true,new FloatValueListener() {
		    	    		@Override
		    	    		public void onValue(float val){
		    	    			settings.rubberBoots = val;
		    	    	        reloadSettings();
		    	    	        // boots max temp
		    	    			SettingsUtils.showFloatInputDialog(appContext,appContext.getString(R.string.enter_number),String.valueOf(settings.rubberBootsMaxTemp),true,true,new FloatValueListener() {
				    	    		@Override
				    	    		public void onValue(float val){
				    	    			// refreshUi puts both rubber boot fields into one summary,
				    	    			// with the rain unit after the first and the temperature
				    	    			// unit after the second.
				    	    			settings.rubberBootsMaxTemp = val;
				    	    	        reloadSettings();
				    	    		}
				    		    	});
		    	    		}
		    		    	});
		    	        return false;
					}});
			snowbootsSnowMinIntensityPref = findPreference("snowbootsSnowMinIntensity");
			SettingsUtils.applyPremiumLock(snowbootsSnowMinIntensityPref, appContext,settingsActivity,activityLauncher,901,null, new Preference.OnPreferenceClickListener() {
		    	    @Override
		    	    public boolean onPreferenceClick(Preference preference) {

		    	    	// The snow boot intensity dialog uses the same flags as the temperature
		    	    	// rows, but its summary is formatted with the rain unit label.
		    	    	SettingsUtils.showFloatInputDialog(appContext,appContext.getString(R.string.enter_number),String.valueOf(settings.snowbootsSnowMinIntensity),true,true,new FloatValueListener() {
		    	    		@Override
		    	    		public void onValue(float val){
		    	    			settings.snowbootsSnowMinIntensity = val;
		    	    	        reloadSettings();
		    	    		}
		    		    	});
		    	        return false;
					}});
			bootsMaxTempPref = findPreference("bootsMaxTemp");
			SettingsUtils.applyPremiumLock(bootsMaxTempPref, appContext,settingsActivity,activityLauncher,901,null, new Preference.OnPreferenceClickListener() {
		    	    @Override
		    	    public boolean onPreferenceClick(Preference preference) {

		    	    	SettingsUtils.showFloatInputDialog(appContext,appContext.getString(R.string.enter_number),String.valueOf(settings.bootsMaxTemp),true,true,new FloatValueListener() {
		    	    		@Override
		    	    		public void onValue(float val){
		    	    			settings.bootsMaxTemp = val;
		    	    	        reloadSettings();
		    	    		}
		    		    	});
		    	        return false;
					}});
			shoesMaxTempPref = findPreference("shoesMaxTemp");
			SettingsUtils.applyPremiumLock(shoesMaxTempPref, appContext,settingsActivity,activityLauncher,901,null, new Preference.OnPreferenceClickListener() {
		    	    @Override
		    	    public boolean onPreferenceClick(Preference preference) {

		    	    	// Shoe and thin-shoe limits are separate fields, each edited through its
		    	    	// own single dialog.
		    	    	SettingsUtils.showFloatInputDialog(appContext,appContext.getString(R.string.enter_number),String.valueOf(settings.shoesMaxTemp),true,true,new FloatValueListener() {
		    	    		@Override
		    	    		public void onValue(float val){
		    	    			settings.shoesMaxTemp = val;
		    	    	        reloadSettings();
		    	    		}
		    		    	});
		    	        return false;
					}});
			thinShoesMaxTempPref = findPreference("thinShoesMaxTemp");
			SettingsUtils.applyPremiumLock(thinShoesMaxTempPref, appContext,settingsActivity,activityLauncher,901,null, new Preference.OnPreferenceClickListener() {
		    	    @Override
		    	    public boolean onPreferenceClick(Preference preference) {

		    	    	SettingsUtils.showFloatInputDialog(appContext,appContext.getString(R.string.enter_number),String.valueOf(settings.thinShoesMaxTemp),true,true,new FloatValueListener() {
		    	    		@Override
		    	    		public void onValue(float val){
		    	    			settings.thinShoesMaxTemp = val;
		    	    	        reloadSettings();
		    	    		}
		    		    	});
		    	        return false;
					}});
			wintercapMaxTempPref = findPreference("wintercapMaxTemp");
			SettingsUtils.applyPremiumLock(wintercapMaxTempPref, appContext,settingsActivity,activityLauncher,901,null, new Preference.OnPreferenceClickListener() {
		    	    @Override
		    	    public boolean onPreferenceClick(Preference preference) {

		    	    	// Headwear limits use the same felt-temperature template in refreshUi as
		    	    	// the jackets.
		    	    	SettingsUtils.showFloatInputDialog(appContext,appContext.getString(R.string.enter_number),String.valueOf(settings.wintercapMaxTemp),true,true,new FloatValueListener() {
		    	    		@Override
		    	    		public void onValue(float val){
		    	    			settings.wintercapMaxTemp = val;
		    	    	        reloadSettings();
		    	    		}
		    		    	});
		    	        return false;
					}});
			capMaxTempPref = findPreference("capMaxTemp");
			SettingsUtils.applyPremiumLock(capMaxTempPref, appContext,settingsActivity,activityLauncher,901,null, new Preference.OnPreferenceClickListener() {
		    	    @Override
		    	    public boolean onPreferenceClick(Preference preference) {

		    	    	SettingsUtils.showFloatInputDialog(appContext,appContext.getString(R.string.enter_number),String.valueOf(settings.capMaxTemp),true,true,new FloatValueListener() {
		    	    		@Override
		    	    		public void onValue(float val){
		    	    			settings.capMaxTemp = val;
		    	    	        reloadSettings();
		    	    		}
		    		    	});
		    	        return false;
					}});
			sunCreamLowMinUVIndexPref = findPreference("sunCreamLowMinUVIndex");
			SettingsUtils.applyPremiumLock(sunCreamLowMinUVIndexPref, appContext,settingsActivity,activityLauncher,901,null, new Preference.OnPreferenceClickListener() {
		    	    @Override
		    	    public boolean onPreferenceClick(Preference preference) {

		    	    	// UV dialogs pass false for both flags. The result is rounded with
		    	    	// Math.round, which rounds half up: 5.5 becomes 6, 5.4 becomes 5 and -2.5
		    	    	// becomes -2.
		    	    	SettingsUtils.showFloatInputDialog(appContext,appContext.getString(R.string.enter_number),String.valueOf(settings.sunCreamLowMinUVIndex),false,false,new FloatValueListener() {
		    	    		@Override
		    	    		public void onValue(float val){
		    	    			settings.sunCreamLowMinUVIndex = Math.round(val);
		    	    	        reloadSettings();
		    	    		}
		    		    	});
		    	        return false;
					}});
			// The medium, high and sunglasses rows repeat the same rounding. The three sun-cream
			// thresholds are stored independently of each other.
			sunCreamMediumMinUVIndexPref = findPreference("sunCreamMediumMinUVIndex");
			SettingsUtils.applyPremiumLock(sunCreamMediumMinUVIndexPref, appContext,settingsActivity,activityLauncher,901,null, new Preference.OnPreferenceClickListener() {
		    	    @Override
		    	    public boolean onPreferenceClick(Preference preference) {

		    	    	SettingsUtils.showFloatInputDialog(appContext,appContext.getString(R.string.enter_number),String.valueOf(settings.sunCreamMediumMinUVIndex),false,false,new FloatValueListener() {
		    	    		@Override
		    	    		public void onValue(float val){
		    	    			settings.sunCreamMediumMinUVIndex = Math.round(val);
		    	    	        reloadSettings();
		    	    		}
		    		    	});
		    	        return false;
					}});
			sunCreamHighMinUVIndexPref = findPreference("sunCreamHighMinUVIndex");
			SettingsUtils.applyPremiumLock(sunCreamHighMinUVIndexPref, appContext,settingsActivity,activityLauncher,901,null, new Preference.OnPreferenceClickListener() {
		    	    @Override
		    	    public boolean onPreferenceClick(Preference preference) {

		    	    	SettingsUtils.showFloatInputDialog(appContext,appContext.getString(R.string.enter_number),String.valueOf(settings.sunCreamHighMinUVIndex),false,false,new FloatValueListener() {
		    	    		@Override
		    	    		public void onValue(float val){
		    	    			settings.sunCreamHighMinUVIndex = Math.round(val);
		    	    	        reloadSettings();
		    	    		}
		    		    	});
		    	        return false;
					}});
			sunglassesMinUVIndexPref = findPreference("sunglassesMinUVIndex");
			SettingsUtils.applyPremiumLock(sunglassesMinUVIndexPref, appContext,settingsActivity,activityLauncher,901,null, new Preference.OnPreferenceClickListener() {
		    	    @Override
		    	    public boolean onPreferenceClick(Preference preference) {

		    	    	SettingsUtils.showFloatInputDialog(appContext,appContext.getString(R.string.enter_number),String.valueOf(settings.sunglassesMinUVIndex),false,false,new FloatValueListener() {
		    	    		@Override
		    	    		public void onValue(float val){
		    	    			settings.sunglassesMinUVIndex = Math.round(val);
		    	    	        reloadSettings();
		    	    		}
		    		    	});
		    	        return false;
					}});
			// The scarf and glove rows are set up after the UV rows but follow the temperature
			// pattern with true flags and no rounding.
			scarfMaxTempPref = findPreference("scarfMaxTemp");
			SettingsUtils.applyPremiumLock(scarfMaxTempPref, appContext,settingsActivity,activityLauncher,901,null, new Preference.OnPreferenceClickListener() {
		    	    @Override
		    	    public boolean onPreferenceClick(Preference preference) {

		    	    	SettingsUtils.showFloatInputDialog(appContext,appContext.getString(R.string.enter_number),String.valueOf(settings.scarfMaxTemp),true,true,new FloatValueListener() {
		    	    		@Override
		    	    		public void onValue(float val){
		    	    			settings.scarfMaxTemp = val;
		    	    	        reloadSettings();
		    	    		}
		    		    	});
		    	        return false;
					}});
			winterglovesMaxTempPref = findPreference("winterglovesMaxTemp");
			SettingsUtils.applyPremiumLock(winterglovesMaxTempPref, appContext,settingsActivity,activityLauncher,901,null, new Preference.OnPreferenceClickListener() {
		    	    @Override
		    	    public boolean onPreferenceClick(Preference preference) {

		    	    	// The three glove limits are separate fields, each shown with the
		    	    	// felt-temperature template.
		    	    	SettingsUtils.showFloatInputDialog(appContext,appContext.getString(R.string.enter_number),String.valueOf(settings.winterglovesMaxTemp),true,true,new FloatValueListener() {
		    	    		@Override
		    	    		public void onValue(float val){
		    	    			settings.winterglovesMaxTemp = val;
		    	    	        reloadSettings();
		    	    		}
		    		    	});
		    	        return false;
					}});
			glovesMaxTempPref = findPreference("glovesMaxTemp");
			SettingsUtils.applyPremiumLock(glovesMaxTempPref, appContext,settingsActivity,activityLauncher,901,null, new Preference.OnPreferenceClickListener() {
		    	    @Override
		    	    public boolean onPreferenceClick(Preference preference) {

		    	    	SettingsUtils.showFloatInputDialog(appContext,appContext.getString(R.string.enter_number),String.valueOf(settings.glovesMaxTemp),true,true,new FloatValueListener() {
		    	    		@Override
		    	    		public void onValue(float val){
		    	    			settings.glovesMaxTemp = val;
		    	    	        reloadSettings();
		    	    		}
		    		    	});
		    	        return false;
					}});
			glovesthinMaxTempPref = findPreference("glovesthinMaxTemp");
			SettingsUtils.applyPremiumLock(glovesthinMaxTempPref, appContext,settingsActivity,activityLauncher,901,null, new Preference.OnPreferenceClickListener() {
		    	    @Override
		    	    public boolean onPreferenceClick(Preference preference) {

		    	    	SettingsUtils.showFloatInputDialog(appContext,appContext.getString(R.string.enter_number),String.valueOf(settings.glovesthinMaxTemp),true,true,new FloatValueListener() {
		    	    		@Override
		    	    		public void onValue(float val){
		    	    			settings.glovesthinMaxTemp = val;
		    	    	        reloadSettings();
		    	    		}
		    		    	});
		    	        return false;
					}});

			// Called once after all listeners are bound, so every summary is filled in before the
			// first edit.
			refreshUi();
		}
		
		/**
		 * EditTextPreference hands over its new value as a String. The value is stored in
		 * settings, and returning true lets the preference keep the new text.
		 */
		private boolean onWeatherActivityChanged(Preference preference, Object newValue){
            String value = (String)newValue;
            settings.activityName = value;
	        reloadSettings();
            return true;
		}
		private boolean onOptimizeShortLongChanged(Preference preference, Object newValue){
            // Unboxing into the boolean field would throw if newValue were null. A
            // SwitchPreference supplies a non-null Boolean.
            Boolean value = (Boolean)newValue;
            settings.optimizeShortLong = value;
	        reloadSettings();
            return true;
		}
		


		@Override
		public void refreshUi() {
			// Unit labels are looked up on every refresh, so a unit changed elsewhere shows in
			// these summaries on the next refreshUi call.
			String temp = WeatherSettings.temperatureUnitLabel(activityLauncher.appSettings.weatherSettings.temperatureUnit);
			String windSpeed = WeatherSettings.windSpeedUnitLabel(activityLauncher.appSettings.weatherSettings.windSpeedUnit);
			String rain = WeatherSettings.rainVolumeUnitLabel(activityLauncher.appSettings.weatherSettings.rainVolumeUnit);
			
			// Shows the stored activity name that onWeatherActivityChanged updates.
			weatherActivityPref.setSummary(settings.activityName);
			// Shared template for every felt-temperature row. Each call passes the limit first and
			// then the temperature unit label.
			String feltTemp = appContext.getString(R.string.until_felt_temp_of);
			// Six positional arguments, in this order: rain intensity and rain unit, wind speed
			// and wind unit, then gust and wind unit again.
			umbrellaPref.setSummary(String.format(appContext.getString(R.string.use_umbrella_condition),settings.umbrellaRainMinIntensity,rain,settings.raincoatWindMinSpeed,windSpeed,settings.raincoatWindMinGust,windSpeed));
			raincoatPref.setSummary(String.format(appContext.getString(R.string.use_raincoat_condition),settings.raincoatRainMinIntensity,rain));
			winterJacketMaxTempPref.setSummary(String.format(feltTemp,settings.winterJacketMaxTemp,temp));
			jacketMaxTempPref.setSummary(String.format(feltTemp,settings.jacketMaxTemp,temp));
			thinJacketMaxTempPref.setSummary(String.format(feltTemp,settings.thinJacketMaxTemp,temp));
			sweaterMaxTempPref.setSummary(String.format(feltTemp,settings.sweaterMaxTemp,temp));
			winterPantsMaxTempPref.setSummary(String.format(feltTemp,settings.winterPantsMaxTemp,temp));
			pantsMaxTempPref.setSummary(String.format(feltTemp,settings.pantsMaxTemp,temp));
			// Combines the rubber boot rain threshold and its maximum temperature, each followed
			// by its unit.
			rubberbootsPref.setSummary(String.format(appContext.getString(R.string.rubberboots_condition),settings.rubberBoots,rain,settings.rubberBootsMaxTemp,temp));
			snowbootsSnowMinIntensityPref.setSummary(String.format(appContext.getString(R.string.show_symbol_above_intensity),settings.snowbootsSnowMinIntensity,rain));
			bootsMaxTempPref.setSummary(String.format(feltTemp,settings.bootsMaxTemp,temp));
			shoesMaxTempPref.setSummary(String.format(feltTemp,settings.shoesMaxTemp,temp));
			thinShoesMaxTempPref.setSummary(String.format(feltTemp,settings.thinShoesMaxTemp,temp));
			wintercapMaxTempPref.setSummary(String.format(feltTemp,settings.wintercapMaxTemp,temp));
			capMaxTempPref.setSummary(String.format(feltTemp,settings.capMaxTemp,temp));
			// UV summaries take only the index value, with no unit label.
			sunCreamLowMinUVIndexPref.setSummary(String.format(appContext.getString(R.string.sun_cream_low_condition),settings.sunCreamLowMinUVIndex));
			sunCreamMediumMinUVIndexPref.setSummary(String.format(appContext.getString(R.string.sun_cream_medium_condition),settings.sunCreamMediumMinUVIndex));
			sunCreamHighMinUVIndexPref.setSummary(String.format(appContext.getString(R.string.sund_cream_high_condition),settings.sunCreamHighMinUVIndex));
			sunglassesMinUVIndexPref.setSummary(String.format(appContext.getString(R.string.sunglasses_condition),settings.sunglassesMinUVIndex));
			scarfMaxTempPref.setSummary(String.format(feltTemp,settings.scarfMaxTemp,temp));
			winterglovesMaxTempPref.setSummary(String.format(feltTemp,settings.winterglovesMaxTemp,temp));
			glovesMaxTempPref.setSummary(String.format(feltTemp,settings.glovesMaxTemp,temp));
			glovesthinMaxTempPref.setSummary(String.format(feltTemp,settings.glovesthinMaxTemp,temp));
		}

		
		
	}
	


}
