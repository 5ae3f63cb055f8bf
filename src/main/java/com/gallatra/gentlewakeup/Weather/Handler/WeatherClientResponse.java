/*
 * Callback receiving a weather forecast, which is null when retrieval failed.
 */
package com.gallatra.gentlewakeup.Weather.Handler;

public interface WeatherClientResponse {
    void weatherResponse(WeatherForecast weatherForecast);
}
