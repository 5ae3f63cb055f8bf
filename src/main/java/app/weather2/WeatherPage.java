/*
 * Lets a weather page hook its action buttons to a bound WeatherViewHolder.
 */
package app.weather2;

public interface WeatherPage {
    void bindActionButtons(WeatherViewHolder pageIds);
}
