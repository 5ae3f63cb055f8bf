/*
 * Supplies the weather pages of the wakeup show pager. start hands a new WeatherPresenter to its
 * init with this class as the ForecastCallback, and the answer returns in onForecast, which adopts
 * that presenter as wakeupShowWeatherHandler when none exists yet or when location and forecast
 * both succeeded, then reports any error through callbacks. getCount, createFragment and
 * setUserVisible read the adopted presenter's forecast, failure flags and location, together with
 * state.forecastResolution and the weather settings, to decide how many WeatherFragment2 pages
 * exist and what each shows. When SettingsUtils.enabled is set, onForecast also overwrites the
 * forecast with one of four fixed samples in turn.
 */
package app.weather2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.Tools.PermissionProxyPackage.PermissionRequesterPackage.PermissionRequester;
import com.gallatra.gentlewakeup.Tools.ToolsBasePackage.ToolsBase;

import app.pager.AppState;
import app.pager.PageCallbacks;
import app.settings.AppSettings;
import app.settings2.SettingsUtils;
import app.wakeup.pages.WakeupPageState;
import app.weather.ForecastCallback;
import app.weather.ForecastEntry;
import app.weather.OfferListener;
import app.weather.WeatherForecast;
import app.weather.WeatherPresenter;
import app.weather.WindowInfo;

import java.util.Locale;

/**
 * Weather pages for the wakeup show; each start builds a new presenter and swaps it in only when it
 * succeeds.
 */
public class WeatherFragment extends AppState implements ForecastCallback {

    /**
     * Presenter whose results the pages show; null until the first onForecast, after which it is
     * never cleared. getCount, createFragment and setUserVisible read it without a null check, so
     * they must only run after that first callback.
     */
    WeatherPresenter wakeupShowWeatherHandler;
    /**
     * Holds the presenter of the request in flight until onForecast decides whether it replaces
     * wakeupShowWeatherHandler.
     */
    WeatherPresenter tempWakeupShowHandler;
    /**
     * One LocationFinder shared by every presenter this class creates across starts.
     */
    LocationFinder locationProvider = new LocationFinder();
    View mainFrame;
    /**
     * Passed unchanged to every WeatherFragment2 this class builds.
     */
    boolean isWeatherLocked;

    public WeatherFragment(FragmentManager fm, boolean isWeatherLocked) {
        super(fm);
        this.isWeatherLocked = isWeatherLocked;
    }

    /**
     * Needs initialize to have run first, as it reads callbacks, context, settings and
     * preferences. The flag goes to the presenter's init as its last argument; the base start is
     * not called, so setReady does not fire from here.
     */
    @Override
    public void start(boolean onlyIfLocationChanged) {
        // Retrieve location
        tempWakeupShowHandler = new WeatherPresenter();
        // Clears any earlier error and shows a retrieving title until onForecast arrives.
        callbacks.showError(null);
        callbacks.showTitle(context.getString(R.string.retrieving_weather_forecast));
        // Each call replaces tempWakeupShowHandler, so if a second start runs before the first
        // answer arrives, onForecast reads the newer presenter's flags.
        tempWakeupShowHandler.init(settings, this, locationProvider, new OfferListener(preferences, settings),
                this, context, onlyIfLocationChanged);
        // The result is returned in onForecast()
    }

    /**
     * Sets the shared fields through super.initialize first, because the mainFrame lookup uses the
     * activity and start uses callbacks and context.
     */
    @Override
    public void initialize(SharedPreferences mSettings, Activity mActivity, Context context,
                     PermissionRequester permissionRequester, AppSettings appSettings,
                     PageCallbacks wakeupShowCallback, WakeupPageState wakeupShowData) {
        super.initialize(mSettings, mActivity, context, permissionRequester, appSettings,
                wakeupShowCallback, wakeupShowData);
        ToolsBase.debugLogger.addLog("ShowWeather","init begins");
        mainFrame = mActivity.findViewById(R.id.mainFrame);
        ToolsBase.debugLogger.addLog("ShowWeather","init getLocation " + mainFrame.getWidth());
        // The start flag is the inverse of SettingsUtils.isPremiumLocked(): not locked gives
        // start(true), locked gives start(false).
        start(!SettingsUtils.isPremiumLocked());
    }


    @Override
    public boolean needsRebuild() {
        // Before the first response there is nothing to compare, so no start is asked for.
        if (wakeupShowWeatherHandler == null) {
            return false;
        }
        // The locator is asked with the adopted forecast, true and the location; a missing
        // location always answers false.
        if (!wakeupShowWeatherHandler.locationMissing &&
                wakeupShowWeatherHandler.locator.needsWeatherFromServer(wakeupShowWeatherHandler.forecast,
                        true, wakeupShowWeatherHandler.location)) {
            // The location is known and the weather has to be fetched from the server again
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public void onForecast(WeatherForecast weatherForecast, boolean failed){
        // Kickoff point: The location was located, the weather data collected from internet or from cache
        if (wakeupShowWeatherHandler == null ||
                (!tempWakeupShowHandler.locationMissing &&
                !tempWakeupShowHandler.forecastFailed)) {
            // A failed first result is still adopted so later methods have a presenter to read; a
            // failed later result leaves the earlier one in place while its error is still
            // reported below.
            wakeupShowWeatherHandler = tempWakeupShowHandler;
            // Only replace an earlier handler if location and weather forecast were both retrieved
        }
        // Only one error is shown, and a missing location takes precedence over a failed forecast.
        if (tempWakeupShowHandler.locationMissing) {
            callbacks.showError(context.getString(R.string.could_not_detect));
        }
        else if (tempWakeupShowHandler.forecastFailed) {
            callbacks.showError(context.getString(R.string.could_not_retrieve_forecast));
        }
        // The retrieving title set by start is cleared on every result, success or failure.
        callbacks.showTitle(null);
        // With SettingsUtils.enabled set, the forecast and settings below are overwritten with
        // fixed sample content; without a forecast nothing is changed.
        if (weatherForecast != null && SettingsUtils.enabled){
            // Writes into the adopted presenter's location, which stays the earlier presenter's
            // when this result failed after an earlier success. English outside the US then gets
            // Rome instead of the localized string.
            wakeupShowWeatherHandler.location.displayName = context.getString(R.string.capital_city_of_language_country);
            if (Locale.getDefault().getLanguage().equalsIgnoreCase("en") && !Locale.getDefault().getCountry().equalsIgnoreCase("us")) {
                wakeupShowWeatherHandler.location.displayName = "Rome";
            }
            // US locales get fahrenheit, mph and inch; DE gets celsius and kmh with the rain unit
            // left as it was; other countries keep their units.
            if (Locale.getDefault().getCountry().equalsIgnoreCase("us")) {
                settings.weatherSettings.setTemperatureUnit("fahrenheit");
                settings.weatherSettings.setWindSpeedUnit("mph");
                settings.weatherSettings.setRainVolumeUnit("inch");
            }
            else if (Locale.getDefault().getCountry().compareToIgnoreCase("DE") == 0) {
                settings.weatherSettings.setTemperatureUnit("celsius");
                settings.weatherSettings.setWindSpeedUnit("kmh");
            }
            // Turning off the current page makes showCurrent false, so computePageCount adds no
            // extra page and position 0 is an ordinary forecast page.
            settings.weatherSettings.weatherShowCurrent = false;
            state.weatherDuration = 100000;
            // screenShotCount picks one of four samples: 0 is afternoon rain in
            // timeOfDayPeriods[0], 1 switches state.forecastResolution to daily (this class never
            // sets it back) and writes daily[0], 2 is evening with one alert, and 3 edits
            // timeOfDayPeriods[0] but keeps the forecast's timeOfDay. Each sample needs index 0 to
            // exist in the array it writes.
            if (screenShotCount == 0) {
                weatherForecast.timeOfDay = WeatherForecast.TimeOfDay.AfterNoon;
                weatherForecast.timeOfDayPeriods[0].temperatureMax = 30;
                weatherForecast.timeOfDayPeriods[0].temperatureMin = 28;
                weatherForecast.timeOfDayPeriods[0].conditionCode = "Rain";
                weatherForecast.timeOfDayPeriods[0].precipitationIntensity = 3;
                weatherForecast.timeOfDayPeriods[0].apparentTemperatureMax = 27;
                weatherForecast.timeOfDayPeriods[0].apparentTemperatureMin = 24;
                weatherForecast.timeOfDayPeriods[0].humidity = 0;
                weatherForecast.timeOfDayPeriods[0].uvIndexMax = 0;
                weatherForecast.timeOfDayPeriods[0].windSpeed = 0;
                weatherForecast.timeOfDayPeriods[0].windGust = 0;
            }
            else if (screenShotCount == 1) {
                state.forecastResolution = 1;
                weatherForecast.timeOfDay = WeatherForecast.TimeOfDay.Morning;
                weatherForecast.daily[0].temperatureMax = -1;
                weatherForecast.daily[0].temperatureMin = -5;
                weatherForecast.daily[0].conditionCode = "Snow";
                weatherForecast.daily[0].precipitationIntensity = 8;
                weatherForecast.daily[0].apparentTemperatureMax = -4;
                weatherForecast.daily[0].apparentTemperatureMin = -9;
                weatherForecast.daily[0].humidity = 0;
                weatherForecast.daily[0].windSpeed = 0;
                weatherForecast.daily[0].windGust = 0;
                weatherForecast.daily[0].uvIndexMax = 0;
            }
            else if (screenShotCount == 2) {
                weatherForecast.timeOfDay = WeatherForecast.TimeOfDay.Evening;
                weatherForecast.alerts = new ForecastEntry[1];
                weatherForecast.alerts[0] = new ForecastEntry();
                weatherForecast.alerts[0].summary = context.getString(R.string.hurricane_warning);
                weatherForecast.timeOfDayPeriods[0].temperatureMax = 14;
                weatherForecast.timeOfDayPeriods[0].temperatureMin = 8;
                weatherForecast.timeOfDayPeriods[0].conditionCode = "Cloudy";
                weatherForecast.timeOfDayPeriods[0].precipitationIntensity = 8;
                weatherForecast.timeOfDayPeriods[0].apparentTemperatureMax = 10;
                weatherForecast.timeOfDayPeriods[0].apparentTemperatureMin = 4;
                weatherForecast.timeOfDayPeriods[0].humidity = 0;
                weatherForecast.timeOfDayPeriods[0].windSpeed = 20;
                weatherForecast.timeOfDayPeriods[0].windGust = 20;
                weatherForecast.timeOfDayPeriods[0].uvIndexMax = 0;
            }
            else if (screenShotCount == 3) {
                weatherForecast.timeOfDayPeriods[0].temperatureMax = 28;
                weatherForecast.timeOfDayPeriods[0].temperatureMin = 23;
                weatherForecast.timeOfDayPeriods[0].conditionCode = "PartlyCloudy";
                weatherForecast.timeOfDayPeriods[0].apparentTemperatureMax = 35;
                weatherForecast.timeOfDayPeriods[0].apparentTemperatureMin = 26;
                weatherForecast.timeOfDayPeriods[0].humidity = 0;
                weatherForecast.timeOfDayPeriods[0].uvIndexMax = 6;
                weatherForecast.timeOfDayPeriods[0].windSpeed = 0;
                weatherForecast.timeOfDayPeriods[0].windGust = 0;
            }
            // Advances the shared counter and wraps 3 back to 0, so successive results cycle
            // through the four samples.
            screenShotCount = (screenShotCount + 1) % 4;
            activity.getWindow().getDecorView().setSystemUiVisibility(4870);
        }
    }

    /**
     * When the page gains focus with a known location, calls onSubShowEnd(0) if there is no
     * locator, no forecast, or cacheTimeOver reports the cached forecast as expired.
     */
    @Override
    public void setUserVisible(boolean hasFocus) {
        if (hasFocus && callbacks != null &&
                !wakeupShowWeatherHandler.locationMissing) {
            if (wakeupShowWeatherHandler.locator == null ||
                    wakeupShowWeatherHandler.forecast == null ||
                    wakeupShowWeatherHandler.locator.cacheTimeOver(wakeupShowWeatherHandler.forecast)) {
                callbacks.onSubShowEnd(0);
            }
        }
    }

    /**
     * Failure and compact view come first and yield a single page even without a forecast; only
     * after them does a missing forecast give 0.
     */
    @Override
    public int getCount() {
        if (wakeupShowWeatherHandler.forecastFailed ||
                wakeupShowWeatherHandler.locationMissing || state.weatherCompactView) {
            return 1;
        }
        if (wakeupShowWeatherHandler.forecast == null) {
            return 0;
        }
        else {
            return computePageCount();
        }
    }

    /**
     * Daily, three-hour and hourly views return the array length capped at 7, 8 and 24, with no
     * current page added. The time-of-day view picks a count by part of day and
     * weatherNextDayOnEvening, then adds one when showCurrent holds; for example, Evening with the
     * flag off gives 6, and the current page makes it 7.
     */
    public int computePageCount() {
        int itemCount = 7;
        if (state.forecastResolution == 1) {
            // daily
            if (wakeupShowWeatherHandler.forecast.daily != null) {
                return Math.min(itemCount, wakeupShowWeatherHandler.forecast.daily.length);
            }
            else {
                return 0;
            }
        }
        else if (state.forecastResolution == 0) {
            // TimeOfDay
            if (wakeupShowWeatherHandler.forecast.timeOfDay == WeatherForecast.TimeOfDay.Morning) {
                if (settings.weatherSettings.weatherNextDayOnEvening) {
                    itemCount = 3;
                } else {
                    itemCount = 4;
                }
            }
            else if (wakeupShowWeatherHandler.forecast.timeOfDay == WeatherForecast.TimeOfDay.Night) {
                if (settings.weatherSettings.weatherNextDayOnEvening) {
                    itemCount = 3;
                } else {
                    itemCount = 5;
                }
            }
            else if (wakeupShowWeatherHandler.forecast.timeOfDay == WeatherForecast.TimeOfDay.Evening) {
                if (settings.weatherSettings.weatherNextDayOnEvening) {
                    itemCount = 4;
                } else {
                    itemCount = 6;
                }
            }
            else {
                // Any other time of day, afternoon included, keeps 7, or 5 with
                // weatherNextDayOnEvening.
                if (settings.weatherSettings.weatherNextDayOnEvening) {
                    itemCount = 5;
                }
            }
        }
        else if (state.forecastResolution == 2) {
            // 3 hours
            if (wakeupShowWeatherHandler.forecast.threeHourPeriods != null) {
                return Math.min(8, wakeupShowWeatherHandler.forecast.threeHourPeriods.length);
            }
            else {
                return 0;
            }
        }
        else if (state.forecastResolution == 3) {
            // hourly
            if (wakeupShowWeatherHandler.forecast.hourly != null) {
                return Math.min(24, wakeupShowWeatherHandler.forecast.hourly.length);
            }
            else {
                return 0;
            }
        }
        else {
            // An unknown resolution gives no forecast pages, though showCurrent can still make the
            // count 1.
            itemCount = 0;
        }

        if (showCurrent()) {
            itemCount++;
        }
        return itemCount;
    }

    /**
     * The current-conditions page needs both the setting and callbacks reporting the first show.
     */
    boolean showCurrent() {
        return settings.weatherSettings.weatherShowCurrent && callbacks.isFirstShow();
    }


    WindowInfo getPeriodConfig(int showPosition) {
        boolean mshowCurrent = showCurrent();
        WindowInfo periodConfig = new WindowInfo(showPosition, state.forecastResolution,
                mshowCurrent, settings.weatherSettings.weatherNextDayOnEvening);
        return periodConfig;
    }




    /**
     * 24-hour settings build HH:mm and 12-hour settings h:mm a; slotLabel gets that pattern with
     * the period config and returns the label.
     */
    String getTimeOfDayContent(int position, WindowInfo periodConfig) {
        String clockTimeFormat;
        if (settings.show24Hours) {
            clockTimeFormat = "HH";
        }
        else {
            clockTimeFormat = "h";
        }
        clockTimeFormat += ":mm";
        if (!settings.show24Hours) {
            clockTimeFormat += " a";
        }
        return wakeupShowWeatherHandler.forecast.slotLabel(context, periodConfig, clockTimeFormat);
    }

    /**
     * Builds a new WeatherFragment2 on every call. With a missing location or a failed forecast
     * the page gets no period, an empty label and no alerts, plus the failure flags and the
     * location.
     */
    @Override
    public Fragment createFragment(int position) {
        // createFragment is called to instantiate the fragment for the given page.
        WeatherFragment2 fragment = new WeatherFragment2();

        if (wakeupShowWeatherHandler.locationMissing ||
                wakeupShowWeatherHandler.forecastFailed) {
            fragment.initialize(preferences, activity, context, settings, callbacks,
                    state,null, "",
                    false, null,
                    wakeupShowWeatherHandler.forecastFailed, wakeupShowWeatherHandler.locationMissing,
                    wakeupShowWeatherHandler.location, displayMetrics, position, this, isWeatherLocked);
        }
        else {
            boolean mshowCurrent = showCurrent();
            WindowInfo periodConfig = getPeriodConfig(position);
            // The flag after the label is false only for position 0 while showCurrent holds; every
            // other page gets true.
            fragment.initialize(preferences, activity, context, settings, callbacks, state,
                    wakeupShowWeatherHandler.forecast.periodFor(periodConfig), getTimeOfDayContent(position, periodConfig),
                    !mshowCurrent || position != 0, wakeupShowWeatherHandler.forecast.alerts,
                    wakeupShowWeatherHandler.forecastFailed, wakeupShowWeatherHandler.locationMissing,
                    wakeupShowWeatherHandler.location, displayMetrics, position, this, isWeatherLocked);
        }
        return fragment;
    }

    /**
     * Static, so the sample counter is shared by all instances and carries over when a new
     * WeatherFragment is created in the same process.
     */
    static int screenShotCount = 0;
}
