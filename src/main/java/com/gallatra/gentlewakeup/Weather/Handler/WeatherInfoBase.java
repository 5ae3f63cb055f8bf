/*
 * Supplies a WeatherForecast to a WeatherClientResponse, either rebuilt from JSON cached in
 * SharedPreferences or fetched from the forecast web service. getWeather stores the context and
 * delegate, loads the cache, and uses needsWeatherFromServer to decide whether to start a request.
 * A request runs through HttpClient with this object as delegate. onHttpResponse parses the text,
 * caches it with its fetch time and location on success, and passes the result or null on. The
 * location and context fields link a request to its response, so a new getWeather call before the
 * answer arrives changes what the pending response is parsed with.
 */
package com.gallatra.gentlewakeup.Weather.Handler;

import android.content.Context;
import android.content.SharedPreferences;

import com.gallatra.gentlewakeup.Tools.Tools;
import com.gallatra.gentlewakeup.Tools.ToolsBasePackage.ToolsBase;
import com.gallatra.gentlewakeup.Tools.httpClient.HttpClient;
import com.gallatra.gentlewakeup.Tools.httpClient.HttpClientResponse;
import com.gallatra.gentlewakeup.Weather.LocationProvider.LocationWithName;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public class WeatherInfoBase implements HttpClientResponse {
    SharedPreferences settings;
    WeatherClientResponse mWeatherDelegate;
    Context context;
    LocationWithName location;
    String apiKey;
    final boolean forceServer;

    public WeatherInfoBase(SharedPreferences settings, String apiKey) {
        forceServer = false;
        this.settings = settings;
        this.apiKey = apiKey;
    }

    /**
     * A fetch is needed when nothing is cached, or when the cache is older than ten minutes or the
     * position moved more than 10 km (distanceTo gives metres) while Wi-Fi is connected. Without
     * Wi-Fi a stale cache is still used, and the test-data flag always prevents fetching.
     */
    public boolean needsWeatherFromServer(WeatherForecast weatherForecast, boolean wifiConnected, LocationWithName locationWithName) {
        return (weatherForecast == null ||
                ((cacheTimeOver(weatherForecast) || locationWithName.location.distanceTo(weatherForecast.location.location) > 10000)
                        && wifiConnected))
                    && !Tools.useWeatherForecastTestData;
    }

    public void getWeather(LocationWithName locationWithName, WeatherClientResponse weatherDelegate, Context context, boolean wifiConnected) {
        WeatherForecast weatherForecast = null;

        this.context = context;
        mWeatherDelegate = weatherDelegate;

        // An empty string means nothing has been cached yet.
        String s = settings.getString("WeatherForecast",  "");
        if (!s.isEmpty()) {
            ToolsBase.debugLogger.addLog("", "stored WeatherForecast found");
            weatherForecast = new WeatherForecast(s, LocationWithName.loadLocation(settings, "WeatherForecastLocation"), context);
        }

        if (needsWeatherFromServer(weatherForecast, wifiConnected, locationWithName))
            getWeatherFromServer(locationWithName, weatherDelegate);
        else {
            ToolsBase.debugLogger.addLog("", "stored WeatherForecast can be used");
            // When no fetch is needed, the delegate is answered within this call with the cached
            // forecast, which is null if the test-data flag blocked fetching and nothing was
            // cached.
            if (mWeatherDelegate != null)
                mWeatherDelegate.weatherResponse(weatherForecast);
        }
    }

    public boolean cacheTimeOver(WeatherForecast weatherForecast) {
        // The stored time is written only after a successful fetch; a missing time (0) always
        // counts as expired, and the absolute value also treats a stored time in the future as
        // expired.
        return Math.abs(System.currentTimeMillis() - settings.getLong("WeatherForecastTime", 0L)) > 600000; // 10 min
    }

    void getWeatherFromServer(LocationWithName locationWithName, WeatherClientResponse weatherClientResponse) {
        location = locationWithName;
        try {
            // Locale.US keeps a dot as the decimal separator in latitude and longitude; the
            // minutely and flags blocks are excluded and si units are requested, which is why wind
            // speeds are later converted from metres per second.
            URL api = new URL(String.format(Locale.US, "%s/%s/%f,%f?units=%s&exclude=minutely,flags", "https://api.darksky.net/forecast", apiKey, locationWithName.location.getLatitude(), locationWithName.location.getLongitude(), "si"));
            ToolsBase.debugLogger.addLog("ShowWeather", "getWeatherFromServer: " + String.valueOf(locationWithName.location.getLatitude()) + " " + String.valueOf(locationWithName.location.getLongitude()) + " " + "si");
            HttpClient httpClient = new HttpClient();
            // The answer arrives through onHttpResponse, and location was stored above so the
            // response is parsed with it.
            httpClient.delegate = this;
            httpClient.execute(api);
        } catch (MalformedURLException e) {
            // On a malformed URL nothing is requested and the delegate is not called.
            e.printStackTrace();
        }
    }

    @Override
    public void onHttpResponse(String response) {
        WeatherForecast weatherForecast = null;

        ToolsBase.debugLogger.addLog("ShowWeather", "onHttpResponse response is empty: " + String.valueOf(response == null || response.isEmpty()));
        // A null response skips parsing and the delegate receives null; an empty or invalid body
        // makes init return false, which also leads to null.
        if (response != null) {
            weatherForecast = new WeatherForecast();

            boolean success = weatherForecast.init(response, location, context);
            ToolsBase.debugLogger.addLog("ShowWeather", "onHttpResponse initSuccess: " + String.valueOf(success));
            if (success) {
                SharedPreferences.Editor editor = settings.edit();
                // Only successfully parsed text is cached, with the fetch time for cacheTimeOver
                // and the location for the distance check; commit writes synchronously before the
                // delegate is called.
                editor.putString("WeatherForecast", weatherForecast.bufferS);
                editor.putLong("WeatherForecastTime", System.currentTimeMillis());
                weatherForecast.location.putLocation(editor, "WeatherForecastLocation");
                editor.commit();
            } else
                weatherForecast = null;
        }

        if (mWeatherDelegate != null) mWeatherDelegate.weatherResponse(weatherForecast);
    }
}
