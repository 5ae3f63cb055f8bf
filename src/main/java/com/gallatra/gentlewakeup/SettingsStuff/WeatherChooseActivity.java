/*
 * Builds a screen of weather presets. Each preset gets a fresh WeatherSettings from
 * withWeatherConfig, and a setup method changes one field and binds a click handler. selectWeather
 * stores the clicked preset as activityLauncher.appSettings.weatherSettings and finishes with the
 * preference key as the result. Unlike the sleep timer chooser, there is no refusal path before
 * storing. The weather-only preset is removed when premium locked.
 */
package com.gallatra.gentlewakeup.SettingsStuff;

import android.os.Bundle;
import android.preference.Preference;

import com.gallatra.gentlewakeup.R;

import app.settings.BaseSettingsFragment;
import app.settings.WeatherSettingsConsumer;

import weather.WeatherSettings;

import java.util.Locale;

import app.settings2.SettingsUtils;

public class WeatherChooseActivity extends BaseSettingsActivity {

    public static class WeatherChooseFragment extends BaseSettingsFragment {

        @Override
        public void refreshUi() {
            // No dynamic preferences.
        }

        /**
         * Creates a new WeatherSettings on every call, from appContext and the default locale's
         * country code, e.g. "DE" for Locale.GERMANY. Separate instances keep one preset's change
         * out of the others. A null callback drops the object.
         */
        void withWeatherConfig(WeatherSettingsConsumer callback) {
            Locale current = Locale.getDefault();
            WeatherSettings weatherConfig = new WeatherSettings(appContext, current.getCountry());
            if (callback != null) {
                callback.accept(weatherConfig);
            }
        }

        public boolean selectWeather(String key, WeatherSettings weatherConfig) {
            // The preference key doubles as the icon file name, e.g. "views_3h".
            weatherConfig.weatherIconFile = key;
            // The preset reference itself becomes the app setting.
            activityLauncher.appSettings.weatherSettings = weatherConfig;
            logEvent("chooseWeather");
            return finishWithResult(key);
        }

        private void setupWeatherClothes(WeatherSettings weatherConfig){
            SettingsUtils.bindClickListener(appContext, findPreference("weather_and_clothes"),
                    p -> onWeatherClothesClicked(weatherConfig, p));
        }

        private boolean onWeatherClothesClicked(WeatherSettings weatherConfig, Preference preference) {
            return selectWeather(preference.getKey(), weatherConfig);
        }

        private void setupWeatherOnly(Preference preference, WeatherSettings weatherConfig) {
            // The only preset that hides the clothes symbols. It is set up only when not premium
            // locked.
            weatherConfig.showClothesSymbols = false;
            SettingsUtils.bindClickListener(appContext, preference, p -> onWeatherOnlyClicked(weatherConfig, p));
        }

        private boolean onWeatherOnlyClicked(WeatherSettings weatherConfig, Preference preference) {
            return selectWeather(preference.getKey(), weatherConfig);
        }

        private void setupLiveUpdate(WeatherSettings weatherConfig) {
            // Live update turns on locationLiveUpdate and leaves forecastResolution at its
            // default.
            weatherConfig.locationLiveUpdate = true;
            setupWeatherPreference(weatherConfig, findPreference("live_update"));
        }

        private void setupViews1h(WeatherSettings weatherConfig) {
            // The resolution presets each set forecastResolution: views_1h sets 3, views_3h sets 2
            // and daily_views sets 1.
            weatherConfig.forecastResolution = 3;
            setupWeatherPreference(weatherConfig, findPreference("views_1h"));
        }

        private void setupViews3h(WeatherSettings weatherConfig) {
            weatherConfig.forecastResolution = 2;
            setupWeatherPreference(weatherConfig, findPreference("views_3h"));
        }

        private void setupDailyViews(WeatherSettings weatherConfig) {
            weatherConfig.forecastResolution = 1;
            setupWeatherPreference(weatherConfig, findPreference("daily_views"));
        }

        void setupWeatherPreference(WeatherSettings weatherConfig, Preference preference) {
            // Always passes false as the flag to bindPreference, while the sleep timer passes each
            // preset's isSoundEnabled result, with the same request code 901.
            SettingsUtils.bindPreference(preference, false, appContext, settingsActivity, activityLauncher, 901, null,
                    p -> onWeatherOptionClicked(weatherConfig, p));
        }

        private boolean onWeatherOptionClicked(WeatherSettings weatherConfig, Preference preference) {
            return selectWeather(preference.getKey(), weatherConfig);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_choose_weather);

            // One fresh config per preset, built the same way for each call below.
            withWeatherConfig((WeatherSettings weatherSettings) -> {
                setupWeatherClothes(weatherSettings);
            });

            Preference weatherOnly = findPreference("weather_only");
            if (SettingsUtils.isPremiumLocked()) {
                SettingsUtils.removePreferenceFromScreen(this, weatherOnly);
            } else {
                withWeatherConfig(weatherSettings -> setupWeatherOnly(weatherOnly, weatherSettings));
            }

            withWeatherConfig((WeatherSettings weatherSettings) -> {
                setupLiveUpdate(weatherSettings);
            });

            withWeatherConfig((WeatherSettings weatherSettings) -> {
                setupDailyViews(weatherSettings);
            });

            withWeatherConfig((WeatherSettings weatherSettings) -> {
                setupViews3h(weatherSettings);
            });

            withWeatherConfig((WeatherSettings weatherSettings) -> {
                setupViews1h(weatherSettings);
            });

            // Runs after all presets are bound or removed, so it sees the final set of
            // preferences.
            SettingsUtils.updatePremiumTitle(this, appContext, activityLauncher);
            refreshUi();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showFragment(new WeatherChooseFragment(), savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        superBackPressed();
    }
}
