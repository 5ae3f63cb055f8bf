/*
 * Supplies a WeatherForecast to a ForecastCallback, either rebuilt from JSON cached in
 * SharedPreferences or fetched from the forecast web service. requestForecast stores the context and
 * delegate, loads the cache, and uses needsWeatherFromServer to decide whether to start a request.
 * A request runs through HttpClient with this object as delegate. onHttpResponse parses the text,
 * caches it with its fetch time and location on success, and passes the result or null on. The
 * location and context fields link a request to its response, so a new requestForecast call before the
 * answer arrives changes what the pending response is parsed with.
 */
package app.weather;

import android.content.Context;
import android.content.SharedPreferences;

import com.gallatra.gentlewakeup.Tools.ToolsBasePackage.ToolsBase;
import com.gallatra.gentlewakeup.Tools.httpClient.HttpClient;
import com.gallatra.gentlewakeup.Tools.httpClient.HttpClientResponse;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.TimeZone;

import app.settings.AppSettings;
import location.StoredLocation;

public class OfferListener implements HttpClientResponse {
    SharedPreferences settings;
    ForecastCallback mWeatherDelegate;
    Context context;
    StoredLocation location;
    AppSettings appSettings;
    final boolean forceServer;

    public OfferListener(SharedPreferences settings, AppSettings appSettings) {
        forceServer = false;
        this.settings = settings;
        this.appSettings = appSettings;
    }

    /**
     * A fetch is needed when nothing is cached, or when the cache is older than ten minutes or the
     * position moved more than 10 km (distanceTo gives metres) while Wi-Fi is connected. Without
     * Wi-Fi a stale cache is still used, and the test-data flag always prevents fetching.
     */
    public boolean needsWeatherFromServer(WeatherForecast weatherForecast, boolean wifiConnected, StoredLocation locationWithName) {
        return (weatherForecast == null ||
                ((cacheTimeOver(weatherForecast) || locationWithName.toLocation().distanceTo(weatherForecast.location.toLocation()) > 10000)
                        && wifiConnected))
                    && !ToolsBase.useWeatherForecastTestData;
    }

    public void requestForecast(StoredLocation locationWithName, ForecastCallback weatherDelegate, Context context, boolean wifiConnected) {
        WeatherForecast weatherForecast = null;

        this.context = context;
        mWeatherDelegate = weatherDelegate;

        // An empty string means nothing has been cached yet.
        String s = settings.getString("WeatherForecast",  "");
        if (!s.isEmpty()) {
            ToolsBase.debugLogger.addLog("", "stored WeatherForecast found");
            weatherForecast = new WeatherForecast(s, StoredLocation.load(settings, "WeatherForecastLocation"), context, appSettings);
            // A cache that does not parse (for example one written in an older format) counts as
            // nothing cached.
            if (!weatherForecast.valid || weatherForecast.location == null)
                weatherForecast = null;
        }

        if (needsWeatherFromServer(weatherForecast, wifiConnected, locationWithName))
            getWeatherFromServer(locationWithName, weatherDelegate);
        else {
            ToolsBase.debugLogger.addLog("", "stored WeatherForecast can be used");
            // When no fetch is needed, the delegate is answered within this call with the cached
            // forecast, which is null if the test-data flag blocked fetching and nothing was
            // cached.
            if (mWeatherDelegate != null)
                mWeatherDelegate.onForecast(weatherForecast, weatherForecast == null);
        }
    }

    public boolean cacheTimeOver(WeatherForecast weatherForecast) {
        // The stored time is written only after a successful fetch; a missing time (0) always
        // counts as expired, and the absolute value also treats a stored time in the future as
        // expired.
        return Math.abs(System.currentTimeMillis() - settings.getLong("WeatherForecastTime", 0L)) > 600000; // 10 min
    }

    void getWeatherFromServer(StoredLocation locationWithName, ForecastCallback weatherClientResponse) {
        location = locationWithName;
        try {
            // Locale.US keeps a dot as the decimal separator in latitude and longitude. The base
            // address is a setting, so another server can stand in for the public one.
            String base = settings.getString("weatherApiUrl", "https://weatherkit.apple.com/");
            URL api = new URL(String.format(Locale.US, "%sapi/v1/weather/%s/%f/%f?dataSets=currentWeather,forecastHourly,forecastDaily,weatherAlerts&timezone=%s", base, Locale.getDefault().getLanguage(), locationWithName.latitude, locationWithName.longitude, URLEncoder.encode(TimeZone.getDefault().getID(), "UTF-8")));
            ToolsBase.debugLogger.addLog("ShowWeather", "getWeatherFromServer: " + String.valueOf(locationWithName.latitude) + " " + String.valueOf(locationWithName.longitude));
            HttpClient httpClient = new HttpClient();
            // The answer arrives through onHttpResponse, and location was stored above so the
            // response is parsed with it.
            httpClient.delegate = this;
            httpClient.execute(api);
        } catch (MalformedURLException | UnsupportedEncodingException e) {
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
            weatherForecast = new WeatherForecast(response, location, context, appSettings);

            boolean success = weatherForecast.valid;
            ToolsBase.debugLogger.addLog("ShowWeather", "onHttpResponse initSuccess: " + String.valueOf(success));
            if (success) {
                SharedPreferences.Editor editor = settings.edit();
                // Only successfully parsed text is cached, with the fetch time for cacheTimeOver
                // and the location for the distance check; commit writes synchronously before the
                // delegate is called.
                editor.putString("WeatherForecast", weatherForecast.json);
                editor.putLong("WeatherForecastTime", System.currentTimeMillis());
                weatherForecast.location.save(editor, "WeatherForecastLocation");
                editor.commit();
            } else
                weatherForecast = null;
        }

        if (mWeatherDelegate != null) mWeatherDelegate.onForecast(weatherForecast, weatherForecast == null);
    }
}
