/*
 * Fetches the location and then the weather forecast for the wake-up show, acting as the callback
 * for both steps. init resets the failure flags and starts the location request; a location leads
 * to a weather request, while a missing location ends the chain early. Either way the client
 * callback gets the forecast, possibly null, before the show's init-finished callback fires, and
 * the two flags tell which step failed.
 */
package com.gallatra.gentlewakeup.Weather.Handler;

import android.content.Context;
import android.util.Log;

import com.gallatra.gentlewakeup.Tools.ToolsBasePackage.ToolsBase;
import com.gallatra.gentlewakeup.WakeupShow.Handler.WakeupShowImplementer;
import com.gallatra.gentlewakeup.Weather.LocationProvider.LocationProviderBase;
import com.gallatra.gentlewakeup.Weather.LocationProvider.LocationResponse;
import com.gallatra.gentlewakeup.Weather.LocationProvider.LocationWithName;

public class WakeupShowWeatherHandler implements WeatherClientResponse, LocationResponse {

    public WakeupShowImplementer mWakeupShowWeather;

    public boolean mCouldNotRetrieveWeatherForecast;
    public boolean mCouldNotDetectLocation;

    /**
     * Static, so it is shared by every instance of this handler.
     */
    public static int forecastResolution;

    public LocationWithName weatherLocation;

    public WeatherInfoBase weatherInfo;

    WeatherClientResponse clientResponse;

    Context context;

    boolean refreshOldData;

    public WeatherForecast weatherForecast;

    public WakeupShowWeatherHandler(){

    }

    public void init(WakeupShowImplementer wakeupShowWeather, LocationProviderBase locationProvider, WeatherInfoBase weatherInfo, WeatherClientResponse clientResponse, Context context, boolean refreshOldData){
        this.context = context;
        this.mWakeupShowWeather = wakeupShowWeather;
        this.weatherInfo = weatherInfo;
        this.clientResponse = clientResponse;
        this.refreshOldData = refreshOldData;
        mCouldNotRetrieveWeatherForecast = false;
        mCouldNotDetectLocation = false;
        locationProvider.getLocation(this, mWakeupShowWeather.mActivity, mWakeupShowWeather.mContext, mWakeupShowWeather.mPermissionRequester, mWakeupShowWeather.mSettings, mWakeupShowWeather.mAppSettings.weatherSettingsHandler.weatherLocationLiveUpdate);
    }

    /**
     * Steps through 0 to 3 and wraps around, so 3 gives 0.
     */
    public static int nextForecastResolution(int forecastResolution){
        return (forecastResolution + 1)%4;
    }

    @Override
    public void locationResponse(LocationWithName location) {
        ToolsBase.debugLogger.addLog("ShowWeather", "locationResponse location:"+location);
        // Without a location the client gets whatever forecast this object already holds, which is
        // null unless an earlier response stored one.
        if (location == null){
            mCouldNotDetectLocation = true;
            clientResponse.weatherResponse(weatherForecast);
            mWakeupShowWeather.mWakeupShowCallback.onInitFinished();
        }else {
            // The location is stored in settings under the key "Location" before the weather
            // request, which reports back through weatherResponse on this object.
            location.saveLocation(mWakeupShowWeather.mSettings, "Location");
            weatherLocation = location;
            weatherInfo.getWeather(location, this, context, refreshOldData);
        }
    }

    @Override
    public void weatherResponse(WeatherForecast weatherForecast) {
        ToolsBase.debugLogger.addLog("ShowWeather", "weatherResponse weatherForecast:"+weatherForecast);
        this.weatherForecast = weatherForecast;
        if (weatherForecast == null) {
            mCouldNotRetrieveWeatherForecast = true;
        }
        else{
            // Reading period[0] needs a non-empty period array in the non-null forecast.
            Log.d("Weather", "weatherResponse: "+weatherForecast.period[0].iconName);
        }
        clientResponse.weatherResponse(weatherForecast);
        mWakeupShowWeather.mWakeupShowCallback.onInitFinished();
    }
}
