package app.weather;

/**
 * failed is true when no forecast could be had, and the forecast passed in may be null when no
 * location is available.
 */
public interface ForecastCallback {
    void onForecast(WeatherForecast weatherForecast, boolean failed);

}
