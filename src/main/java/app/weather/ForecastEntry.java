/*
 * Plain mutable holder for forecast text, tags, an icon URL and sunrise and sunset values.
 */
package app.weather;

public class ForecastEntry {


    public String summary;
    public String description;
    public String[] tags;
    public String iconUrl;
    public long sunrise;
    public long sunset;


}
