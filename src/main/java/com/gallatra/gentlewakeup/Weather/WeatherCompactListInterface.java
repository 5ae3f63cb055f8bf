package com.gallatra.gentlewakeup.Weather;

/**
 * Callback for building the views of one compact-list page.
 */
public interface WeatherCompactListInterface {
    void createViewForPageIds(WeatherPageIds pageIds);
}
