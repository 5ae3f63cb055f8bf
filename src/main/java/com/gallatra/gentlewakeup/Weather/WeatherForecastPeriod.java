/*
 * Plain holder for one forecast period, either a single reading or an aggregated bucket. The min
 * temperatures start at 99999 so the first Math.min during aggregation replaces them.
 */
package com.gallatra.gentlewakeup.Weather;

public class WeatherForecastPeriod {
    public long dt;
    public double maxTemp;
    public double maxTempFelt;
    public double minTemp = 99999.0;
    public double minTempFelt = 99999.0;
    public String iconName = "";
    public double precipIntensity;
    public double precipProbability;
    public int precipVolume;
    public double windSpeed;
    public double windGust;
    public double windDirection;
    public int humidity;
}
