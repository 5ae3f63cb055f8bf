/*
 * Hosts the main weather screen: a location row, a weather chooser row, links to the detailed
 * weather settings and a clothing article, and an optional home-screen shortcut. The location row
 * launches a sub-screen with request code 9 and the chooser row with code 8. onActivityResult
 * reads their returned data back into activityLauncher, reloads settings and then refreshes the
 * summaries for every result. The fragment also receives location results and, through
 * onCheckResult, stores the chosen location as the current one.
 */
package com.gallatra.gentlewakeup.SettingsStuff;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;

import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.Weather.LocationListActivity;

import app.settings.BaseSettingsFragment;

import app.settings2.SettingsUtils;

import com.gallatra.gentlewakeup.Tools.PermissionProxyPackage.PermissionRequesterPackage.PermissionRequester;

import location.LocationListener2;
import location.StoredLocation;

public class WeatherEasyActivity extends BaseSettingsActivity {
	final int mode=1;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 8 and 9 match openWeatherChooser and openLocationList. Because resultCode is part
        // of the test, a cancelled result from either one falls through to the super call.
        if (requestCode == 8 && resultCode == RESULT_OK) {
    		fragment.activityLauncher.readFromIntent(data,this);
            fragment.reloadSettings();
        } else if (requestCode == 9 && resultCode == RESULT_OK) {
    		fragment.activityLauncher.readFromIntent(data,this);
            fragment.reloadSettings();
        } else
        	super.onActivityResult(requestCode,resultCode,data);
        
        // Runs after every result, including code 0 from openWeatherSettings and cancelled
        // results, so the location summary and chooser icon are always rebuilt.
        fragment.refreshUi();
    }

	
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WeatherEasyFragment weatherEasyFragment = new WeatherEasyFragment();
		showFragment(weatherEasyFragment, savedInstanceState);
		// The activity itself is passed as the fragment's PermissionRequester.
		weatherEasyFragment.settings = this;
		weatherEasyFragment.prefs = SettingsUtils.getAppPreferences(this);
	}
	
	
	public static class WeatherEasyFragment extends BaseSettingsFragment implements LocationListener2 {
		public PermissionRequester settings;
		public SharedPreferences prefs;
		
		Preference locationPref;
		Preference changePref;
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.pref_weather_easy);
			
			locationPref = findPreference("weatherLocation");
			SettingsUtils.bindClickListener(appContext,locationPref,(value)->{return openLocationList(value);});
	    	
			changePref = findPreference("change");
			SettingsUtils.bindClickListener(appContext,changePref,(value)->{return openWeatherChooser(value);});
			
			SettingsUtils.bindClickListener(appContext,findPreference("settings"),(value)->{return openWeatherSettings(value);});
			SettingsUtils.bindClickListener(appContext,findPreference("article"),(value)->{return openClothingArticle(value);});
			
			Preference shortcutPref = findPreference("shortcut");
			// The shortcut row is removed when premium-locked or when pinning is not supported. It
			// is bound only when both checks pass.
			if(SettingsUtils.isPremiumLocked() || ! SettingsUtils.canPinShortcut(appContext))
				SettingsUtils.removePreferenceFromScreen(this,shortcutPref);
			else
				SettingsUtils.bindClickListener(appContext,shortcutPref,(value)->{return addWeatherShortcut(value);});
	    	
			refreshUi();
		}
		
		@Override
		public void refreshUi() {
			String location = "";
			// The summary stays empty when no current location is set. The location is read from
			// soundSettings, which is also where applyLocationChoice stores it.
			if(activityLauncher.appSettings.soundSettings.getCurrent() != null) location = activityLauncher.appSettings.soundSettings.getCurrent().displayName;
	    	locationPref.setSummary(location);
	    	
	    	// The chooser icon is resolved on every refresh from the stored icon file name.
	    	changePref.setIcon(SettingsUtils.getDrawableId(appContext,activityLauncher.appSettings.weatherSettings.weatherIconFile));
		}

		

	    private boolean openLocationList(Preference preference){
    	    startSettingsActivity(settingsActivity,activityLauncher,9,LocationListActivity.class);	    	
	    	return true;
	    }
	    
	    private boolean openWeatherChooser(Preference preference) {
	    	startSettingsActivity(settingsActivity,activityLauncher,8,WeatherChooseActivity.class);
	        return true;
	    }
        
	    private boolean openWeatherSettings(Preference preference) {
	    	startActivityWithRequest(0,WeatherSettingsActivity.class);	    	
	        return true;
	    }
	    private boolean openClothingArticle(Preference preference) {
		    SettingsUtils.logArticleOpened(appContext,"weather");
	        String url = "http://alarm-app.example/articles/get-clothing-recommendations-in-the-morning-for-todays-weather/";
	        SettingsUtils.openWebsite(appContext,url);
	    	return true;
	    }
	    private boolean addWeatherShortcut(Preference preference) {
	    	SettingsUtils.requestPinShortcut2(appContext,"WeatherShortcut",R.drawable.cloud,R.string.weather_forecast,R.string.weather_forecast,"startWeather");
	    	return true;
	    }

        
        private void applyLocationChoice(boolean approximate,StoredLocation location,boolean saved){
    	    // An approximate location is also written to prefs under the Location key. This relies
    	    // on the host activity having set prefs in its onCreate.
    	    if(approximate) {
    	    	location.persist(this.prefs,"Location");
    	    }
    	    // A location picked from the saved list turns off live location updates before it
    	    // becomes the current location.
    	    if(saved) activityLauncher.appSettings.weatherSettings.locationLiveUpdate = false;
    	    activityLauncher.appSettings.soundSettings.setCurrent(location);
    	    reloadSettings();
        }
        
		@Override
		public void onLocationResult(StoredLocation location,boolean approximate,boolean saved) {
			// The choice is handed to onCheckResult as a callback, so applyLocationChoice runs
			// from there rather than directly here.
			onCheckResult(appContext,location,()->applyLocationChoice(approximate,location,saved));
		}
	}
	

}
