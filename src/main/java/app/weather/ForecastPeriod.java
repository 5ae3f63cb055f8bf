/*
 * Holds one forecast period's values as public fields. Temperature and apparent-temperature
 * extremes start at far-out sentinels, so merging by max and min takes the first real value.
 */
package app.weather;

public class ForecastPeriod {

    public long time;
    public String conditionCode = "";
    public boolean daylight = true;
    public int precipitationLevel;

    public double precipitationChance;
    public int precipitationAmount;
    public double precipitationIntensity;

    public double temperatureMax = -99999;
    public double temperatureMin = 99999;
    public double apparentTemperatureMax = -99999;
    public double apparentTemperatureMin = 99999;
    public int uvIndexMax = 0;
    public int uvIndexMin = 0;

    public double windSpeed;
    public double windDirection;
    public double windGust;
    public int humidity;


}
