package app.weather;

import android.content.Context;
import android.util.Log;

import app.settings.AppSettings;
import app.settings2.SettingsUtils;
import location.LocationFetcher;
import location.LocationListener2;
import location.StoredLocation;
import logging.AppLog;
import state.AppState;

public class WeatherPresenter implements ForecastCallback, LocationListener2 {
    public boolean hasForecast;
    public OfferListener locator;
    public StoredLocation location;
    public AppState appState;
    public WeatherForecast forecast;
    public boolean locationMissing;
    Context context;
    boolean metric;
    ForecastCallback listener;
    AppSettings settings;

    @Override
    public void onForecast(WeatherForecast weatherForecast, boolean isPartial) {
        AppLog.BG.log("ShowWeather", "weatherResponse weatherForecast:" + weatherForecast);
        forecast = weatherForecast;
        // Only a partial result sets hasForecast; a full one leaves the flag as it was.
        if (isPartial) {
            hasForecast = true;
        } else {
            // Only a full forecast is logged, and it reads hourly[0], so it throws if hourly is
            // null or empty.
            Log.d("Weather", "weatherResponse: " + weatherForecast.hourly[0].conditionCode);

        }
        // The listener is notified before the screen refresh so the redraw sees the new state.
        listener.onForecast(weatherForecast, isPartial);
        appState.screen.refresh();
    }

    public void init(AppSettings settings, AppState appState, LocationFetcher locationFetcher,
                     OfferListener locator,
                     ForecastCallback listener, Context context, boolean metric) {
        this.context = context;

        this.settings = settings;
        this.appState = appState;
        this.locator = locator;
        this.listener = listener;
        this.metric = metric;
        // Resets the state flags before the location request, because the response may arrive
        // during the request call.
        hasForecast = false;
        locationMissing = false;
        locationFetcher.request(this, appState.activity, appState.locationPermission, appState.locationDialog,
                settings.soundSettings.getLocation(),
                this.appState.config.weather.useCurrentLocation, true);
    }

    @Override
    public void onLocationResponse(StoredLocation location, boolean isNew, boolean hasGone) {
        AppLog.BG.log("ShowWeather", "locationResponse location:" + (location != null));
        // With no location the listener still gets the last forecast, which may be null, marked as
        // partial, so the UI can leave its loading state.
        if (location == null) {
            locationMissing = true;

            listener.onForecast(forecast, true);
            appState.screen.refresh();


        } else {
            // Only a newly obtained location is persisted, so a cached one does not rewrite the
            // settings.
            if (isNew) {
                settings.soundSettings.setLocation(location);
                SettingsUtils.saveAppSettings(context, settings);
            }
            this.location = location;
            locator.requestForecast(location, this, context, metric);
        }

    }
}
