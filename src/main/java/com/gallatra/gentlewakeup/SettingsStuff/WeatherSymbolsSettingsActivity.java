/*
 * Edits the thresholds that control when weather symbols appear: the feels-like difference, two
 * wind speed and gust pairs, two humidity temperature orientations, two humidity start
 * temperatures and two minimum relative humidities. Each entry in pref_weather_symbols gets a
 * click handler through SettingsUtils.applyPremiumLock that opens a number dialog filled with the
 * current value. On input, the value is written into activityLauncher.appSettings.weatherSettings,
 * reloadSettings runs, and for wind a second dialog asks for the gust. refreshUi builds each
 * summary from a string resource, the stored numbers and the current temperature or wind speed
 * unit label. The hosting activity creates the fragment and sets symbolPreferences just after
 * showing it.
 */
package com.gallatra.gentlewakeup.SettingsStuff;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;

import com.gallatra.gentlewakeup.R;

import app.settings.BaseSettingsFragment;

import app.settings2.FloatValueListener;
import app.settings2.SettingsUtils;

import weather.WeatherSettings;

/**
 * Weather symbol threshold settings.
 *
 */
public class WeatherSymbolsSettingsActivity extends BaseSettingsActivity{
    /* *************************************************************************
     * Weather symbols
     * ************************************************************************/
    static public class WeatherSymbolsFragment extends BaseSettingsFragment {
        /**
         * Assigned by the activity right after showFragment, not by the fragment itself.
         */
        public SharedPreferences symbolPreferences;

        /**
         * Builds each summary from the current settings and unit labels; the unit list screen can
         * change those labels, so the texts depend on weatherSettings and not on the entries here.
         */
        @Override
        public void refreshUi() {
            String temperatureUnitLabel = WeatherSettings.temperatureUnitLabel((activityLauncher.appSettings.weatherSettings.temperatureUnit));
            String windSpeedUnitLabel = WeatherSettings.windSpeedUnitLabel((activityLauncher.appSettings.weatherSettings.windSpeedUnit));
            WeatherSettings.rainVolumeUnitLabel((activityLauncher.appSettings.weatherSettings.rainVolumeUnit));
            // The format string receives the number first and its unit label second.
            feelsLikeMinDiffPref.setSummary(String.format(appContext.getString(R.string.show_feels_like), activityLauncher.appSettings.weatherSettings.feelsLikeMinDiff, temperatureUnitLabel));
            // show_windy takes four values in this order: speed, speed label, gust, speed label.
            // The gust is shown with the wind speed unit too.
            windySymbolMinSpeedPref.setSummary(String.format(appContext.getString(R.string.show_windy), activityLauncher.appSettings.weatherSettings.windySymbolMinSpeed, windSpeedUnitLabel, activityLauncher.appSettings.weatherSettings.windySymbolMinGust, windSpeedUnitLabel));
            windySymbolMinSpeed2Pref.setSummary(String.format(appContext.getString(R.string.show_windy), activityLauncher.appSettings.weatherSettings.windySymbolMinSpeed2, windSpeedUnitLabel, activityLauncher.appSettings.weatherSettings.windySymbolMinGust2, windSpeedUnitLabel));
            humidityTempOrientationPref.setSummary(String.format(appContext.getString(R.string.show_humid_temp), activityLauncher.appSettings.weatherSettings.humiditySymbolTempOrientation, temperatureUnitLabel));
            humidityTempOrientation2Pref.setSummary(String.format(appContext.getString(R.string.show_humid_temp), activityLauncher.appSettings.weatherSettings.humiditySymbolTempOrientation2, temperatureUnitLabel));
            humidityTempStartPref.setSummary(String.format(appContext.getString(R.string.humid_start_temp), activityLauncher.appSettings.weatherSettings.humiditySymbolTempStart, temperatureUnitLabel));
            humidity2TempStartPref.setSummary(String.format(appContext.getString(R.string.humid_start_temp), activityLauncher.appSettings.weatherSettings.humiditySymbol2TempStart, temperatureUnitLabel));
            // The relative humidity summaries get only the number, with no unit label.
            humidityMinRhPref.setSummary(String.format(appContext.getString(R.string.show_humid_rh), activityLauncher.appSettings.weatherSettings.humiditySymbolMinRH));
            humidityMinRh2Pref.setSummary(String.format(appContext.getString(R.string.show_humid_rh), activityLauncher.appSettings.weatherSettings.humiditySymbolMinRH2));
        }



        /**
         * All nine are assigned in onCreate before the final refreshUi, which dereferences every
         * one.
         */
        Preference feelsLikeMinDiffPref;
        Preference windySymbolMinSpeedPref,windySymbolMinSpeed2Pref;
        Preference humidityTempOrientationPref,humidityTempOrientation2Pref;
        Preference humidityTempStartPref,humidity2TempStartPref;
        Preference humidityMinRhPref,humidityMinRh2Pref;
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The keys looked up below must exist in pref_weather_symbols, or the lookup returns
            // null.
            addPreferencesFromResource(R.xml.pref_weather_symbols);
            feelsLikeMinDiffPref = findPreference("feelsLikeMinDiff");
            // Every entry uses this pattern: applyPremiumLock gets a click listener and no change
            // listener, and the click opens a dialog seeded with the current value as text. The
            // value is then changed only in the dialog callback, not through the preference
            // itself.
            SettingsUtils.applyPremiumLock(feelsLikeMinDiffPref, appContext, settingsActivity, activityLauncher, 901, null, new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    // The dialog is only opened here; the listener returns before any value is
                    // entered, and the setting changes later in onValue.
                    SettingsUtils.showFloatInputDialog(appContext, appContext.getString(R.string.enter_number), String.valueOf(activityLauncher.appSettings.weatherSettings.feelsLikeMinDiff), false,true,
                            new FloatValueListener() {
                                @Override
                                public void onValue(float value) {
                                    // Writes straight into the shared settings object, and
                                    // reloadSettings then refreshes the screen from it.
                                    activityLauncher.appSettings.weatherSettings.feelsLikeMinDiff = value;
                                    reloadSettings();
                                }
                            });
                    return false;
                }
            });

            // The two orientation entries differ only in which field they read and write, ending
            // in nothing or in "2".
            humidityTempOrientationPref = findPreference("humiditySymbolTempOrientation");
            SettingsUtils.applyPremiumLock(humidityTempOrientationPref, appContext, settingsActivity, activityLauncher, 901, null, new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    SettingsUtils.showFloatInputDialog(appContext, appContext.getString(R.string.enter_number), String.valueOf(activityLauncher.appSettings.weatherSettings.humiditySymbolTempOrientation),
                            false,true,
                            new FloatValueListener() {
                                @Override
                                public void onValue(float value) {
                                    activityLauncher.appSettings.weatherSettings.humiditySymbolTempOrientation= value;
                                    reloadSettings();
                                }
                            });
                    return false;
                }
            });
            humidityTempOrientation2Pref = findPreference("humiditySymbolTempOrientation2");
            SettingsUtils.applyPremiumLock(humidityTempOrientation2Pref, appContext, settingsActivity, activityLauncher, 901, null, new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    SettingsUtils.showFloatInputDialog(appContext, appContext.getString(R.string.enter_number), String.valueOf(activityLauncher.appSettings.weatherSettings.humiditySymbolTempOrientation2),
                            false,true,
                            new FloatValueListener() {
                                @Override
                                public void onValue(float value) {
                                    activityLauncher.appSettings.weatherSettings.humiditySymbolTempOrientation2 = value;
                                    reloadSettings();
                                }
                            });
                    return false;
                }
            });


            // The start temperature pair follows the same pattern, with "humiditySymbolTempStart"
            // and "humiditySymbol2TempStart" as keys.
            humidityTempStartPref = findPreference("humiditySymbolTempStart");
            SettingsUtils.applyPremiumLock(humidityTempStartPref, appContext, settingsActivity, activityLauncher, 901, null, new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    SettingsUtils.showFloatInputDialog(appContext, appContext.getString(R.string.enter_number), String.valueOf(activityLauncher.appSettings.weatherSettings.humiditySymbolTempStart),
                            false,true, new FloatValueListener() {
                        @Override
                        public void onValue(float value) {
                            activityLauncher.appSettings.weatherSettings.humiditySymbolTempStart = value;
                            reloadSettings();
                        }
                    });
                    return false;
                }
            });
            humidity2TempStartPref = findPreference("humiditySymbol2TempStart");
            SettingsUtils.applyPremiumLock(humidity2TempStartPref, appContext, settingsActivity, activityLauncher, 901, null, new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    SettingsUtils.showFloatInputDialog(appContext, appContext.getString(R.string.enter_number), String.valueOf(activityLauncher.appSettings.weatherSettings.humiditySymbol2TempStart),
                            false,true,
                            new FloatValueListener() {
                        @Override
                        public void onValue(float value) {
                            activityLauncher.appSettings.weatherSettings.humiditySymbol2TempStart = value;
                            reloadSettings();
                        }
                    });
                    return false;
                }
            });


            // The humidity dialogs pass false as their last flag, while every other dialog here
            // passes true.
            humidityMinRhPref = findPreference("humiditySymbolMinRH");
            SettingsUtils.applyPremiumLock(humidityMinRhPref, appContext, settingsActivity, activityLauncher, 901, null, new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    SettingsUtils.showFloatInputDialog(appContext, appContext.getString(R.string.enter_number), String.valueOf(activityLauncher.appSettings.weatherSettings.humiditySymbolMinRH),
                            false,false, new FloatValueListener() {
                        @Override
                        public void onValue(float value) {
                            // The float from the dialog is rounded to the nearest whole number,
                            // e.g. 64.4 gives 64 and 64.5 gives 65.
                            activityLauncher.appSettings.weatherSettings.humiditySymbolMinRH = Math.round(value);
                            reloadSettings();
                        }
                    });
                    return false;
                }
            });
            humidityMinRh2Pref = findPreference("humiditySymbolMinRH2");
            SettingsUtils.applyPremiumLock(humidityMinRh2Pref, appContext, settingsActivity, activityLauncher, 901, null, new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    SettingsUtils.showFloatInputDialog(appContext, appContext.getString(R.string.enter_number), String.valueOf(activityLauncher.appSettings.weatherSettings.humiditySymbolMinRH2),
                            false,false, new FloatValueListener() {
                        @Override
                        public void onValue(float value) {
                            activityLauncher.appSettings.weatherSettings.humiditySymbolMinRH2 = Math.round(value);
                            reloadSettings();
                        }
                    });
                    return false;
                }
            });

            // A click here asks for two numbers in turn, first the minimum wind speed and then the
            // minimum gust.
            windySymbolMinSpeedPref = findPreference("windySymbolMinSpeed");
            SettingsUtils.applyPremiumLock(windySymbolMinSpeedPref, appContext, settingsActivity, activityLauncher, 901, null, new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {

                    SettingsUtils.showFloatInputDialog(appContext, appContext.getString(R.string.enter_wind_speed), String.valueOf(activityLauncher.appSettings.weatherSettings.windySymbolMinSpeed), false,true,
                            new FloatValueListener() {
                                @Override
                                public void onValue(float value) {
                                    // The speed is stored and shown before the gust dialog opens,
                                    // so dropping the second dialog still keeps the new speed.
                                    activityLauncher.appSettings.weatherSettings.windySymbolMinSpeed = value;
                                    reloadSettings();
                                    // The gust dialog opens only from inside the speed callback,
                                    // so the gust is never asked unless a speed value came through
                                    // first.
                                    SettingsUtils.showFloatInputDialog(appContext, appContext.getString(R.string.enter_wind_gust), String.valueOf(activityLauncher.appSettings.weatherSettings.windySymbolMinGust),false,true, new FloatValueListener() {
                                        @Override
                                        public void onValue(float value) {
                                            activityLauncher.appSettings.weatherSettings.windySymbolMinGust = value;
                                            reloadSettings();
                                        }
                                    });
                                }
                            });
                    return false;
                }
            });

            // The second wind pair repeats the chain above, using windySymbolMinSpeed2 and
            // windySymbolMinGust2.
            windySymbolMinSpeed2Pref = findPreference("windySymbolMinSpeed2");
            SettingsUtils.applyPremiumLock(windySymbolMinSpeed2Pref, appContext, settingsActivity, activityLauncher, 901, null, new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    SettingsUtils.showFloatInputDialog(appContext, appContext.getString(R.string.enter_wind_speed), String.valueOf(activityLauncher.appSettings.weatherSettings.windySymbolMinSpeed2), false,true,
                            new FloatValueListener() {
                                @Override
                                public void onValue(float value) {
                                    activityLauncher.appSettings.weatherSettings.windySymbolMinSpeed2 = value;
                                    reloadSettings();
                                    SettingsUtils.showFloatInputDialog(appContext, appContext.getString(R.string.enter_wind_gust), String.valueOf(activityLauncher.appSettings.weatherSettings.windySymbolMinGust2),false,true, new FloatValueListener() {
                                        @Override
                                        public void onValue(float value) {
                                            activityLauncher.appSettings.weatherSettings.windySymbolMinGust2 = value;
                                            reloadSettings();
                                        }
                                    });
                                }
                            });
                    return false;
                }
            });
            // Fills all summaries once every preference field has been assigned.
            refreshUi();
        }
    }
    /**
     * Holds the fragment created in onCreate.
     */
    WeatherSymbolsFragment symbolsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate runs first so preferences are loaded before the fragment is shown.
        super.onCreate(savedInstanceState);
        showFragment(symbolsFragment = new WeatherSymbolsFragment(), savedInstanceState);
        // commit() inside showFragment only schedules the transaction, so this field is set on the
        // fragment right after it is queued.
        symbolsFragment.symbolPreferences =SettingsUtils.getAppPreferences(this);
    }
}
