/*
 * Callback through which a parsed WeatherForecast is delivered to whoever asked for it.
 */
package com.gallatra.gentlewakeup.Weather;

public interface WeatherClientResponse {
    public void weatherResponse(WeatherForecast response);
}
