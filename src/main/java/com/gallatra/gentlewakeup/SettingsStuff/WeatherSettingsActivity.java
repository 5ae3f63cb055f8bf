/*
 * Shows the weather settings and edits activityLauncher.appSettings.weatherSettings in place. In
 * onCreate the fragment finds each preference from pref_weather by key and sets it from the
 * current settings. It then binds a handler that writes the new value back and calls
 * reloadSettings. Unit lists show their chosen label as summary through refreshUi, which runs
 * again after a child screen returns. Two entries open the symbol and clothes threshold screens.
 * The changed settings go back to the caller when the hosting activity's back handling writes them
 * into the result intent.
 */
package com.gallatra.gentlewakeup.SettingsStuff;

import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.SwitchPreference;

import com.gallatra.gentlewakeup.R;

import app.settings.BaseSettingsFragment;

import app.settings2.SettingsUtils;

import weather.WeatherSettings;

/**
 * Weather settings.
 *
 */
public class WeatherSettingsActivity extends BaseSettingsActivity{

    /* *************************************************************************
     * Weather
     * ************************************************************************/
    static public class WeatherSettingsFragment extends BaseSettingsFragment {

        /**
         * ListPreference hands its entry value as a String. Returning true lets the preference
         * accept the new value after the setting is updated.
         */
        private boolean onTemperatureUnitChanged(Preference preference, Object newValue) {
            activityLauncher.appSettings.weatherSettings.setTemperatureUnit((String) newValue);
            reloadSettings();
            return true;
        }

        private boolean onWindSpeedUnitChanged(Preference preference, Object newValue) {
            activityLauncher.appSettings.weatherSettings.setWindSpeedUnit((String) newValue);
            reloadSettings();
            return true;
        }

        private boolean onRainVolumeUnitChanged(Preference preference, Object newValue) {
            activityLauncher.appSettings.weatherSettings.setRainVolumeUnit((String) newValue);
            reloadSettings();
            return true;
        }

        /**
         * Both symbol screens start with request code 0; onActivityResult does not tell them apart
         * and refreshes either way.
         */
        private boolean openWeatherSymbols(Preference preference) {
            startActivityWithRequest(0, WeatherSymbolsSettingsActivity.class);
            return true;
        }
        private boolean openClothesSymbols(Preference preference) {
            startActivityWithRequest(0, WeatherClothesSettingsActivity.class);
            return true;
        }

        /**
         * SwitchPreference delivers a Boolean, unboxed here by the cast.
         */
        private boolean onShowClothesSymbolsChanged(Preference preference, Object newValue) {
            activityLauncher.appSettings.weatherSettings.showClothesSymbols = (boolean)newValue;
            reloadSettings();
            return true;
        }

        private boolean onShowCurrentChanged(Preference preference, Object newValue) {
            activityLauncher.appSettings.weatherSettings.weatherShowCurrent = (boolean) newValue;
            reloadSettings();
            return true;
        }
        private boolean onNextDayOnEveningChanged(Preference preference, Object newValue) {
            activityLauncher.appSettings.weatherSettings.weatherNextDayOnEvening = (boolean) newValue;
            reloadSettings();
            return true;
        }

        Preference weatherSymbolsPref,clothesSymbolsPref;
        ListPreference temperatureUnitPref,windSpeedUnitPref,rainVolumeUnitPref;
        @Override
        public void refreshUi(){
            WeatherSettings.temperatureUnitLabel((activityLauncher.appSettings.weatherSettings.temperatureUnit));
            WeatherSettings.windSpeedUnitLabel((activityLauncher.appSettings.weatherSettings.windSpeedUnit));
            // Each summary finds the label whose entry value matches the stored unit, so the
            // entries and entryValues arrays in the XML must stay in the same order.
            temperatureUnitPref.setSummary(SettingsUtils.lookupEntryLabel((activityLauncher.appSettings.weatherSettings.temperatureUnit), temperatureUnitPref.getEntries(), temperatureUnitPref.getEntryValues()));
            windSpeedUnitPref.setSummary(SettingsUtils.lookupEntryLabel((activityLauncher.appSettings.weatherSettings.windSpeedUnit), windSpeedUnitPref.getEntries(), windSpeedUnitPref.getEntryValues()));
            rainVolumeUnitPref.setSummary(SettingsUtils.lookupEntryLabel((activityLauncher.appSettings.weatherSettings.rainVolumeUnit), rainVolumeUnitPref.getEntries(), rainVolumeUnitPref.getEntryValues()));
        }
        /**
         * A child screen may have changed the shared settings, so the summaries are rebuilt on
         * return.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            refreshUi();
        }

        SwitchPreference weatherShowCurrentPref,nextDayOnEveningPref,showClothesSymbolsPref,locationLiveUpdatePref;
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Every key looked up below must exist in pref_weather; a missing one returns null,
            // and the next setValue or setChecked throws.
            addPreferencesFromResource(R.xml.pref_weather);

            this.temperatureUnitPref = (ListPreference)findPreference("temperatureUnit");
            // The value is set before the listener is bound, and a value set in code does not fire
            // the change listener, so opening the screen does not trigger reloadSettings.
            this.temperatureUnitPref.setValue(String.valueOf((activityLauncher.appSettings.weatherSettings.temperatureUnit)));
            SettingsUtils.bindChangeListener(appContext, temperatureUnitPref,this::onTemperatureUnitChanged);

            this.windSpeedUnitPref = (ListPreference)findPreference("windSpeedUnit");
            this.windSpeedUnitPref.setValue(String.valueOf((activityLauncher.appSettings.weatherSettings.windSpeedUnit)));
            SettingsUtils.bindChangeListener(appContext, windSpeedUnitPref,this::onWindSpeedUnitChanged);

            this.rainVolumeUnitPref = (ListPreference)findPreference("rainVolumeUnit");
            this.rainVolumeUnitPref.setValue(String.valueOf((activityLauncher.appSettings.weatherSettings.rainVolumeUnit)));
            SettingsUtils.bindChangeListener(appContext, rainVolumeUnitPref,this::onRainVolumeUnitChanged);

            this.weatherSymbolsPref = findPreference("weatherSymbols");
            SettingsUtils.bindClickListener(appContext, weatherSymbolsPref, this::openWeatherSymbols);
            this.clothesSymbolsPref = findPreference("clothesSymbols");
            SettingsUtils.bindClickListener(appContext, clothesSymbolsPref, this::openClothesSymbols);
            
            this.showClothesSymbolsPref = (SwitchPreference)findPreference("showClothesSymbols");
            showClothesSymbolsPref.setChecked(activityLauncher.appSettings.weatherSettings.showClothesSymbols);
            SettingsUtils.bindChangeListener(appContext, showClothesSymbolsPref, this::onShowClothesSymbolsChanged);

            this.weatherShowCurrentPref = (SwitchPreference)findPreference("weatherShowCurrent");
            weatherShowCurrentPref.setChecked(activityLauncher.appSettings.weatherSettings.weatherShowCurrent);
            SettingsUtils.bindChangeListener(appContext, weatherShowCurrentPref, this::onShowCurrentChanged);

            this.nextDayOnEveningPref = (SwitchPreference)findPreference("weatherNextDayOnEvening");
            nextDayOnEveningPref.setChecked(activityLauncher.appSettings.weatherSettings.weatherNextDayOnEvening);
            SettingsUtils.bindChangeListener(appContext, nextDayOnEveningPref, this::onNextDayOnEveningChanged);

            this.locationLiveUpdatePref = (SwitchPreference)findPreference("weatherLocationLiveUpdate");
            this.locationLiveUpdatePref.setChecked(activityLauncher.appSettings.weatherSettings.locationLiveUpdate);
            // Unlike the other switches, this one gets its change listener through
            // applyPremiumLock, with no click listener.
            SettingsUtils.applyPremiumLock(locationLiveUpdatePref, appContext, settingsActivity, activityLauncher, 901, new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    activityLauncher.appSettings.weatherSettings.locationLiveUpdate = (boolean)newValue;
                    reloadSettings();
                    return true;
                }
            }, null);

            // Must come after all three unit lists are assigned, since refreshUi dereferences each
            // of them.
            refreshUi();
        }
    }
    WeatherSettingsFragment weatherFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so the base class has loaded its preferences before the
        // fragment is shown.
        showFragment(weatherFragment = new WeatherSettingsFragment(), savedInstanceState);
    }
}
