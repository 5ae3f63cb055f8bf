package com.gallatra.gentlewakeup.Weather;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.SettingsStuff.AppSettings;
import com.gallatra.gentlewakeup.Tools.PermissionProxyPackage.PermissionRequesterPackage.PermissionRequester;
import com.gallatra.gentlewakeup.Tools.Tools;
import com.gallatra.gentlewakeup.WakeupShow.Handler.WakeupShowCallback;
import com.gallatra.gentlewakeup.WakeupShow.Handler.WakeupShowImplementer;
import com.gallatra.gentlewakeup.WakeupShow.WakeupShowData;
import com.gallatra.gentlewakeup.Weather.Handler.PeriodConfig;
import com.gallatra.gentlewakeup.Weather.Handler.WakeupShowWeatherHandler;
import com.gallatra.gentlewakeup.Weather.Handler.WeatherAlert;
import com.gallatra.gentlewakeup.Weather.Handler.WeatherClientResponse;
import com.gallatra.gentlewakeup.Weather.Handler.WeatherForecast;

import java.util.Locale;

/**
 * Weather pages for the wakeup show; each reInit builds a new handler and swaps it in only when it
 * succeeds.
 */
public class WakeupShowWeather extends WakeupShowImplementer implements WeatherClientResponse {

    WakeupShowWeatherHandler wakeupShowWeatherHandler;
    /**
     * Holds the handler of the request in flight until weatherResponse decides whether it replaces
     * wakeupShowWeatherHandler.
     */
    WakeupShowWeatherHandler tempWakeupShowHandler;
    String apiKey = "YOUR_API_KEY";
    LocationProviderAndroid locationProvider = new LocationProviderAndroid();
    View mainFrame;
    boolean isWeatherLocked;

    public WakeupShowWeather(FragmentManager fm, boolean isWeatherLocked) {
        super(fm);
        this.isWeatherLocked = isWeatherLocked;
    }

    @Override
    public void reInit(boolean onlyIfLocationChanged) {
        // Retrieve location
        tempWakeupShowHandler = new WakeupShowWeatherHandler();
        // Clears any earlier error and shows a retrieving title until weatherResponse arrives.
        mWakeupShowCallback.setErrorText(null);
        mWakeupShowCallback.setTitleText(mContext.getString(R.string.retrieving_weather_forecast));
        tempWakeupShowHandler.init(this, locationProvider, new WeatherInfo(mSettings, apiKey),
                this, mContext, onlyIfLocationChanged);
        // The result is returned in weatherResponse()
    }

    @Override
    public void init(SharedPreferences mSettings, Activity mActivity, Context context,
                     PermissionRequester permissionRequester, AppSettings appSettings,
                     WakeupShowCallback wakeupShowCallback, WakeupShowData wakeupShowData) {
        super.init(mSettings, mActivity, context, permissionRequester, appSettings,
                wakeupShowCallback, wakeupShowData);
        Tools.debugLogger.addLog("ShowWeather","init begins");
        mainFrame = mActivity.findViewById(R.id.mainFrame);
        Tools.debugLogger.addLog("ShowWeather","init getLocation " + mainFrame.getWidth());
        // Passes true unless running as a separate app, so inside the main app the weather is
        // fetched again only when the location has changed.
        reInit(!Tools.isSeperateApp());
    }


    @Override
    public boolean needsReInit() {
        // Before the first response there is nothing to compare, so no reInit is asked for.
        if (wakeupShowWeatherHandler == null) {
            return false;
        }
        if (!wakeupShowWeatherHandler.mCouldNotDetectLocation &&
                wakeupShowWeatherHandler.weatherInfo.needsWeatherFromServer(wakeupShowWeatherHandler.weatherForecast,
                        true, wakeupShowWeatherHandler.weatherLocation)) {
            // The location is known and the weather has to be fetched from the server again
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public void weatherResponse(WeatherForecast weatherForecast){
        // Kickoff point: The location was located, the weather data collected from internet or from cache
        if (wakeupShowWeatherHandler == null ||
                (!tempWakeupShowHandler.mCouldNotDetectLocation &&
                !tempWakeupShowHandler.mCouldNotRetrieveWeatherForecast)) {
            wakeupShowWeatherHandler = tempWakeupShowHandler;
            // Only replace an earlier handler if location and weather forecast were both retrieved
        }
        if (tempWakeupShowHandler.mCouldNotDetectLocation) {
            mWakeupShowCallback.setErrorText(mContext.getString(R.string.could_not_detect));
        }
        else if (tempWakeupShowHandler.mCouldNotRetrieveWeatherForecast) {
            mWakeupShowCallback.setErrorText(mContext.getString(R.string.could_not_retrieve_forecast));
        }
        mWakeupShowCallback.setTitleText(null);
        // Screenshot mode only: overwrites location, units and forecast values with fixed samples,
        // changing to the next of four in turn on each response.
        if (weatherForecast != null && Tools.SCREENSHOT){
            wakeupShowWeatherHandler.weatherLocation.locationDisplayName = mContext.getString(R.string.capital_city_of_language_country);
            if (Locale.getDefault().getLanguage().equalsIgnoreCase("en") && !Locale.getDefault().getCountry().equalsIgnoreCase("us")) {
                wakeupShowWeatherHandler.weatherLocation.locationDisplayName = "Rome";
            }
            if (Locale.getDefault().getCountry().equalsIgnoreCase("us")) {
                mAppSettings.weatherSettingsHandler.changeUnitTemperature("fahrenheit");
                mAppSettings.weatherSettingsHandler.changeUnitWindSpeed("mph");
                mAppSettings.weatherSettingsHandler.changeUnitRainVolume("inch");
            }
            else if (Locale.getDefault().getCountry().compareToIgnoreCase("DE") == 0) {
                mAppSettings.weatherSettingsHandler.changeUnitTemperature("celsius");
                mAppSettings.weatherSettingsHandler.changeUnitWindSpeed("kmh");
            }
            mAppSettings.weatherSettingsHandler.weatherShowCurrent = false;
            // Keeps the weather on screen long enough to take the screenshot.
            wakeupShowData.weatherPresentDuration = 100000;
            if (screenShotCount == 0) {
                weatherForecast.periodStart = WeatherForecast.TimeOfDay.AfterNoon;
                weatherForecast.periodTimeOfDay[0].maxTemp = 30;
                weatherForecast.periodTimeOfDay[0].minTemp = 28;
                weatherForecast.periodTimeOfDay[0].iconName = "rain";
                weatherForecast.periodTimeOfDay[0].precipIntensity = 3;
                weatherForecast.periodTimeOfDay[0].maxTempFelt = 27;
                weatherForecast.periodTimeOfDay[0].minTempFelt = 24;
                weatherForecast.periodTimeOfDay[0].humidity = 0;
                weatherForecast.periodTimeOfDay[0].maxUvIndex = 0;
                weatherForecast.periodTimeOfDay[0].windSpeed = 0;
                weatherForecast.periodTimeOfDay[0].windGust = 0;
            }
            else if (screenShotCount == 1) {
                wakeupShowData.forecastResolution = 1;
                weatherForecast.periodStart = WeatherForecast.TimeOfDay.Morning;
                weatherForecast.periodDays[0].maxTemp = -1;
                weatherForecast.periodDays[0].minTemp = -5;
                weatherForecast.periodDays[0].iconName = "snow";
                weatherForecast.periodDays[0].precipIntensity = 8;
                weatherForecast.periodDays[0].maxTempFelt = -4;
                weatherForecast.periodDays[0].minTempFelt = -9;
                weatherForecast.periodDays[0].humidity = 0;
                weatherForecast.periodDays[0].windSpeed = 0;
                weatherForecast.periodDays[0].windGust = 0;
                weatherForecast.periodDays[0].maxUvIndex = 0;
            }
            else if (screenShotCount == 2) {
                weatherForecast.periodStart = WeatherForecast.TimeOfDay.Evening;
                weatherForecast.weatherAlerts = new WeatherAlert[1];
                weatherForecast.weatherAlerts[0] = new WeatherAlert();
                weatherForecast.weatherAlerts[0].title = mContext.getString(R.string.hurricane_warning);
                weatherForecast.periodTimeOfDay[0].maxTemp = 14;
                weatherForecast.periodTimeOfDay[0].minTemp = 8;
                weatherForecast.periodTimeOfDay[0].iconName = "cloudy";
                weatherForecast.periodTimeOfDay[0].precipIntensity = 8;
                weatherForecast.periodTimeOfDay[0].maxTempFelt = 10;
                weatherForecast.periodTimeOfDay[0].minTempFelt = 4;
                weatherForecast.periodTimeOfDay[0].humidity = 0;
                weatherForecast.periodTimeOfDay[0].windSpeed = 20;
                weatherForecast.periodTimeOfDay[0].windGust = 20;
                weatherForecast.periodTimeOfDay[0].maxUvIndex = 0;
            }
            else if (screenShotCount == 3) {
                weatherForecast.periodTimeOfDay[0].maxTemp = 28;
                weatherForecast.periodTimeOfDay[0].minTemp = 23;
                weatherForecast.periodTimeOfDay[0].iconName = "partly-cloudy-day";
                weatherForecast.periodTimeOfDay[0].maxTempFelt = 35;
                weatherForecast.periodTimeOfDay[0].minTempFelt = 26;
                weatherForecast.periodTimeOfDay[0].humidity = 0;
                weatherForecast.periodTimeOfDay[0].maxUvIndex = 6;
                weatherForecast.periodTimeOfDay[0].windSpeed = 0;
                weatherForecast.periodTimeOfDay[0].windGust = 0;
            }
            screenShotCount = (screenShotCount + 1) % 4;
            // Raw flag set for the system UI visibility of the decor view.
            mActivity.getWindow().getDecorView().setSystemUiVisibility(4870);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Reads wakeupShowWeatherHandler without a null check, so this relies on a response having
        // arrived before focus changes.
        if (hasFocus && mWakeupShowCallback != null &&
                !wakeupShowWeatherHandler.mCouldNotDetectLocation) {
            if (wakeupShowWeatherHandler.weatherInfo == null ||
                    wakeupShowWeatherHandler.weatherForecast == null ||
                    wakeupShowWeatherHandler.weatherInfo.cacheTimeOver(wakeupShowWeatherHandler.weatherForecast)) {
                // Ends the sub show when the forecast is missing or its cache time is over.
                mWakeupShowCallback.onSubShowEnd(0);
            }
        }
    }

    @Override
    public int getCount() {
        // An error or the compact view uses a single page.
        if (wakeupShowWeatherHandler.mCouldNotRetrieveWeatherForecast ||
                wakeupShowWeatherHandler.mCouldNotDetectLocation || wakeupShowData.weatherCompactView) {
            return 1;
        }
        if (wakeupShowWeatherHandler.weatherForecast == null) {
            return 0;
        }
        else {
            return getItemCount();
        }
    }

    /**
     * Number of forecast pages for the current resolution: 0 time of day, 1 daily up to 7, 2
     * three-hour up to 8, 3 hourly up to 24.
     */
    public int getItemCount() {
        int itemCount = 7;
        if (wakeupShowData.forecastResolution == 1) {
            // daily
            if (wakeupShowWeatherHandler.weatherForecast.periodDays != null) {
                return Math.min(itemCount, wakeupShowWeatherHandler.weatherForecast.periodDays.length);
            }
            else {
                return 0;
            }
        }
        else if (wakeupShowData.forecastResolution == 0) {
            // TimeOfDay
            if (wakeupShowWeatherHandler.weatherForecast.periodStart == WeatherForecast.TimeOfDay.Morning) {
                // With weatherNextDayOnEvening set, fewer time-of-day periods are shown; for
                // example Morning gives 3 instead of 4.
                if (mAppSettings.weatherSettingsHandler.weatherNextDayOnEvening) {
                    itemCount = 3;
                } else {
                    itemCount = 4;
                }
            }
            else if (wakeupShowWeatherHandler.weatherForecast.periodStart == WeatherForecast.TimeOfDay.Night) {
                if (mAppSettings.weatherSettingsHandler.weatherNextDayOnEvening) {
                    itemCount = 3;
                } else {
                    itemCount = 5;
                }
            }
            else if (wakeupShowWeatherHandler.weatherForecast.periodStart == WeatherForecast.TimeOfDay.Evening) {
                if (mAppSettings.weatherSettingsHandler.weatherNextDayOnEvening) {
                    itemCount = 4;
                } else {
                    itemCount = 6;
                }
            }
            else {
                if (mAppSettings.weatherSettingsHandler.weatherNextDayOnEvening) {
                    itemCount = 5;
                }
            }
        }
        else if (wakeupShowData.forecastResolution == 2) {
            // 3 hours
            if (wakeupShowWeatherHandler.weatherForecast.period3h != null) {
                return Math.min(8, wakeupShowWeatherHandler.weatherForecast.period3h.length);
            }
            else {
                return 0;
            }
        }
        else if (wakeupShowData.forecastResolution == 3) {
            // hourly
            if (wakeupShowWeatherHandler.weatherForecast.period != null) {
                return Math.min(24, wakeupShowWeatherHandler.weatherForecast.period.length);
            }
            else {
                return 0;
            }
        }
        else {
            itemCount = 0;
        }

        // Only the time-of-day count gets the extra current-weather page; the other resolutions
        // have already returned.
        if (showCurrent()) {
            itemCount++;
        }
        return itemCount;
    }

    boolean showCurrent() {
        // The current-weather page appears only on the first showing.
        return mAppSettings.weatherSettingsHandler.weatherShowCurrent && mWakeupShowCallback.isFirstTime();
    }


    PeriodConfig getPeriodConfig(int showPosition) {
        boolean mshowCurrent = showCurrent();
        PeriodConfig periodConfig = new PeriodConfig(showPosition, wakeupShowData.forecastResolution,
                mshowCurrent, mAppSettings.weatherSettingsHandler.weatherNextDayOnEvening);
        return periodConfig;
    }




    /**
     * Builds the clock format, for example "HH:mm" for 24 hours or "h:mm a" for 12 hours; position
     * is not used.
     */
    String getTimeOfDayContent(int position, PeriodConfig periodConfig) {
        String clockTimeFormat;
        if (mAppSettings.show24hours) {
            clockTimeFormat = "HH";
        }
        else {
            clockTimeFormat = "h";
        }
        clockTimeFormat += ":mm";
        if (!mAppSettings.show24hours) {
            clockTimeFormat += " a";
        }
        return wakeupShowWeatherHandler.weatherForecast.getTimeOfDayContent(mContext, periodConfig, clockTimeFormat);
    }

    @Override
    public Fragment getItem(int position) {
        // getItem is called to instantiate the fragment for the given page.
        WakeupShowWeatherPage fragment = new WakeupShowWeatherPage();

        if (wakeupShowWeatherHandler.mCouldNotDetectLocation ||
                wakeupShowWeatherHandler.mCouldNotRetrieveWeatherForecast) {
            fragment.init(mSettings, mActivity, mContext, mAppSettings, mWakeupShowCallback,
                    wakeupShowData,null, "",
                    false, null,
                    wakeupShowWeatherHandler.mCouldNotRetrieveWeatherForecast, wakeupShowWeatherHandler.mCouldNotDetectLocation,
                    wakeupShowWeatherHandler.weatherLocation, metrics, position, this, isWeatherLocked);
        }
        else {
            boolean mshowCurrent = showCurrent();
            PeriodConfig periodConfig = getPeriodConfig(position);
            fragment.init(mSettings, mActivity, mContext, mAppSettings, mWakeupShowCallback, wakeupShowData,
                    wakeupShowWeatherHandler.weatherForecast.getPeriod(periodConfig), getTimeOfDayContent(position, periodConfig),
                    !mshowCurrent || position != 0, wakeupShowWeatherHandler.weatherForecast.weatherAlerts,
                    wakeupShowWeatherHandler.mCouldNotRetrieveWeatherForecast, wakeupShowWeatherHandler.mCouldNotDetectLocation,
                    wakeupShowWeatherHandler.weatherLocation, metrics, position, this, isWeatherLocked);
        }
        return fragment;
    }

    /**
     * Static, so the screenshot sequence goes on across instances.
     */
    static int screenShotCount = 0;
}
