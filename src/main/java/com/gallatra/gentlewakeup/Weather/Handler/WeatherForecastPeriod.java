/*
 * Holds one forecast interval, either a single reading or a merged group; the temperature extremes
 * start at opposite limits, so the first merged value replaces them.
 */
package com.gallatra.gentlewakeup.Weather.Handler;

public class WeatherForecastPeriod {
    public long dt;
    public double windSpeed;
    public double windGust;
    public double windDirection;
    public double precipProbability;
    public int precipVolume;
    public double precipIntensity;
    public int humidity;
    public double maxTemp = -99999;
    public double maxTempFelt = -99999;
    public double minTemp = 99999;
    public double minTempFelt = 99999;
    public String iconName = "";
    public int maxUvIndex = 0, minUvIndex = 0;
}
