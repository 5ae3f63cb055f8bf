/*
 * Plain value holder grouping a page index, a forecast resolution and two display flags for one
 * weather period; the constructor copies each argument unchanged.
 */
package com.gallatra.gentlewakeup.Weather.Handler;

public class PeriodConfig {

    public int pageIndex;
    public int forecastResolution;
    public boolean weatherShowCurrent;
    public boolean weatherNextDayOnEvening;

    public PeriodConfig(int pageIndex, int forecastResolution, boolean weatherShowCurrent, boolean weatherNextDayOnEvening){
        this.pageIndex = pageIndex;
        this.forecastResolution = forecastResolution;
        this.weatherShowCurrent = weatherShowCurrent;
        this.weatherNextDayOnEvening = weatherNextDayOnEvening;
    }


}
