package app.weather;

/**
 * isPartial is true for incomplete results, and the forecast passed in may be null when no
 * location is available.
 */
public interface ForecastCallback {
    void onForecast(WeatherForecast weatherForecast, boolean isPartial);

}
