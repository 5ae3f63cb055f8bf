package app.weather;

import android.content.Context;
import android.util.Log;

import app.settings.AppSettings;
import app.settings2.SettingsUtils;
import location.LocationFetcher;
import location.LocationListener2;
import location.StoredLocation;
import logging.AppLog;
import app.pager.AppState;

public class WeatherPresenter implements ForecastCallback, LocationListener2 {
    public boolean forecastFailed;
    public OfferListener locator;
    public StoredLocation location;
    public AppState appState;
    public WeatherForecast forecast;
    public boolean locationMissing;
    Context context;
    boolean refreshOldData;
    ForecastCallback listener;
    AppSettings settings;

    @Override
    public void onForecast(WeatherForecast weatherForecast, boolean failed) {
        AppLog.BG.log("ShowWeather", "weatherResponse weatherForecast:" + weatherForecast);
        forecast = weatherForecast;
        // Only a failed result sets forecastFailed; a forecast leaves the flag as it was.
        if (failed) {
            forecastFailed = true;
        } else {
            // Only a forecast is logged, and it reads hourly[0], so it throws if hourly is
            // null or empty.
            Log.d("Weather", "weatherResponse: " + weatherForecast.hourly[0].conditionCode);

        }
        // The listener is notified before the screen refresh so the redraw sees the new state.
        listener.onForecast(weatherForecast, failed);
        appState.setReady(true);
    }

    public void init(AppSettings settings, AppState appState, LocationFetcher locationFetcher,
                     OfferListener locator,
                     ForecastCallback listener, Context context, boolean refreshOldData) {
        this.context = context;

        this.settings = settings;
        this.appState = appState;
        this.locator = locator;
        this.listener = listener;
        this.refreshOldData = refreshOldData;
        // Resets the state flags before the location request, because the response may arrive
        // during the request call.
        forecastFailed = false;
        locationMissing = false;
        locationFetcher.request(this, appState.activity, appState.context, appState.permissionRequester,
                settings.soundSettings.getCurrent(),
                settings.weatherSettings.locationLiveUpdate, true);
    }

    @Override
    public void onLocationResult(StoredLocation location, boolean isNew, boolean hasGone) {
        AppLog.BG.log("ShowWeather", "locationResponse location:" + (location != null));
        // With no location the listener still gets the last forecast, which may be null, marked as
        // failed, so the UI can leave its loading state.
        if (location == null) {
            locationMissing = true;

            listener.onForecast(forecast, true);
            appState.setReady(true);


        } else {
            // Only a newly obtained location is persisted, so a cached one does not rewrite the
            // settings.
            if (isNew) {
                settings.soundSettings.setCurrent(location);
                SettingsUtils.saveAppSettings(context, settings);
            }
            this.location = location;
            locator.requestForecast(location, this, context, refreshOldData);
        }

    }
}
