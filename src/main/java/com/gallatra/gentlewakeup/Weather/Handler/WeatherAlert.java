/*
 * Plain holder for one weather alert's regions, texts, link and two time values.
 */
package com.gallatra.gentlewakeup.Weather.Handler;

public class WeatherAlert {
    public String[] regions;
    public String title;
    public String description;
    public String uri;
    public long time;
    public long expires;
}
