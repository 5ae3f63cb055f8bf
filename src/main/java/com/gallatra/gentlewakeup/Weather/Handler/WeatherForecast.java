/*
 * Parses a forecast JSON response into a current reading, daily and hourly periods and alerts,
 * then regroups the hourly entries into time-of-day slots and three-hour blocks for display. init
 * drives the work: getForecastData fills each WeatherForecastPeriod and derives felt temperatures,
 * then groupWeatherResponseInTimeOfDay and groupWeatherResponseIn3h fold consecutive hourly
 * entries together through mergeWithNextPeriod and mergePeriods. The start slot and start hours
 * found during grouping are kept in fields. getPeriod and getTimeOfDayContent later turn a page
 * configuration into the matching period and its label, so they rely on init having returned true.
 */
package com.gallatra.gentlewakeup.Weather.Handler;

import android.content.Context;
import android.text.format.DateUtils;

import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.SettingsStuff.WeatherSettingsHandlerPackage.WeatherSettingsHandler;
import com.gallatra.gentlewakeup.Tools.Tools;
import com.gallatra.gentlewakeup.Tools.ToolsBasePackage.ToolsBase;
import com.gallatra.gentlewakeup.Weather.LocationProvider.LocationWithName;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherForecast {
    public long sunRiseTime, sunSetTime;
    /**
     * Time of the current reading in milliseconds; the JSON gives seconds, so init multiplies by
     * 1000.
     */
    public long time;
    public WeatherForecastPeriod now;
    /**
     * Hourly entries in response order; stays null when the response has no non-empty hourly
     * block, and init then returns false.
     */
    public WeatherForecastPeriod[] period;
    /**
     * Daily entries; index 0 is later replaced by a merge of the hourly entries that remain for
     * the current day.
     */
    public WeatherForecastPeriod[] periodDays;
    /**
     * NUM_PERIODS merged time-of-day slots, the first of which is periodStart.
     */
    public WeatherForecastPeriod[] periodTimeOfDay;
    /**
     * NUM_PERIODS_3H merged three-hour blocks, labelled from hour periodStart3h on.
     */
    public WeatherForecastPeriod[] period3h;
    public TimeOfDay periodStart;
    /**
     * Hour of day (0-23) of time, used as the first hour when labelling three-hour and hourly
     * pages.
     */
    public int periodStart3h;
    public int periodStart1h;
    public LocationWithName location;
    /**
     * Raw JSON text, kept so that a successful parse can be stored and parsed again later.
     */
    public String bufferS;
    public WeatherAlert[] weatherAlerts;
    // icon names ordered from most to least significant
    String[] weatherConditionsRanking = {
            "thunderstorm", "hail", "sleet", "snow", "rain", "fog", "wind", "cloudy",
            "partly-cloudy-day", "partly-cloudy-night",
            "clear-day", "clear-night",
    };

    public enum TimeOfDay {Morning, AfterNoon, Evening, Night};
    /**
     * Seven time-of-day slots, each about a quarter of a day, starting with the current one.
     */
    public static final int NUM_PERIODS = 7;
    public static final int NUM_PERIODS_3H = 8;
    public static final int NUM_PERIODS_1H = 24;
    /**
     * Exclusive end hours of each time of day; Night covers the hours before NIGHT_ENDS and from
     * EVENING_ENDS on.
     */
    public static final int MORNING_ENDS = 12;
    public static final int AFTERNOON_ENDS = 18;
    public static final int EVENING_ENDS = 24;
    public static final int NIGHT_ENDS = 6;

    /**
     * The trailing empty string is reached only if the switch matches no case.
     */
    static public String getTimeOfDayString(Context context, TimeOfDay td) {
        switch (td) {
            case Morning: return context.getString(R.string.morning);
            case AfterNoon: return context.getString(R.string.noon_afternoon);
            case Evening: return context.getString(R.string.evening);
            case Night: return context.getString(R.string.night);
        };
        return "";
    };

    public WeatherForecast() {}

    public WeatherForecast(String weather, LocationWithName locationWithName, Context context) {
        init(weather, locationWithName, context);
    }

    /**
     * Returns false when the text cannot be parsed or has no hourly data; any missing required
     * key, such as currently.time, raises JSONException and ends the whole parse. The grouping
     * steps run only after parsing succeeded.
     */
    public boolean init(String weather, LocationWithName locationWithName, Context context) {
        int hourOfDay;

        bufferS = weather;
        try {
            JSONObject jObject = new JSONObject(weather);

            location = locationWithName;

            JSONObject currently = jObject.getJSONObject("currently");
            time = currently.getLong("time") * 1000;
            now = new WeatherForecastPeriod();
            getForecastData(currently, now, false);
            // One empty day is the default, so periodDays[0] exists even when the daily block is
            // missing or empty.
            periodDays = new WeatherForecastPeriod[1];
            periodDays[0] = new WeatherForecastPeriod();

            if (jObject.has("daily")) {
                JSONObject daily = jObject.getJSONObject("daily");
                JSONArray data = daily.getJSONArray("data");
                if (data.length() > 0) {
                    periodDays = new WeatherForecastPeriod[data.length()];
                    for (int m = 0; m < data.length(); m++) {
                        periodDays[m] = new WeatherForecastPeriod();
                        getForecastData(data.getJSONObject(m), periodDays[m], true);
                    }
                }
            }

            if (jObject.has("hourly")) {
                JSONObject hourly = jObject.getJSONObject("hourly");
                JSONArray data = hourly.getJSONArray("data");
                if (data.length() > 0) {
                    period = new WeatherForecastPeriod[data.length()];
                    for (int m = 0; m < data.length(); m++) {
                        period[m] = new WeatherForecastPeriod();
                        getForecastData(data.getJSONObject(m), period[m], false);
                    }
                }
            }

            if (jObject.has("alerts")) {
                JSONArray alerts = jObject.getJSONArray("alerts");
                if (alerts.length() > 0) {
                    weatherAlerts = new WeatherAlert[alerts.length()];
                    for (int m = 0; m < alerts.length(); m++) {
                        weatherAlerts[m] = new WeatherAlert();
                        JSONObject alert = alerts.getJSONObject(m);
                        // Alert times are converted from seconds to milliseconds like the forecast
                        // times; title, description and uri are required, while regions is
                        // optional and stays null when absent or empty.
                        weatherAlerts[m].title = alert.getString("title");
                        weatherAlerts[m].time = alert.getLong("time") * 1000;
                        weatherAlerts[m].expires = alert.getLong("expires") * 1000;
                        weatherAlerts[m].description = alert.getString("description");
                        weatherAlerts[m].uri = alert.getString("uri");

                        if (alert.has("regions")) {
                            JSONArray regions = alert.getJSONArray("regions");
                            if (regions.length() > 0) {
                                weatherAlerts[m].regions = new String[regions.length()];
                                for (int r = 0; r < regions.length(); r++) {
                                    weatherAlerts[m].regions[r] = regions.getString(r);
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (JSONException e) {
            ToolsBase.debugLogger.addLog("Exception WeatherForecast init", e.getMessage() + weather);
            return false;
        }

        // Without hourly entries nothing can be grouped, so the forecast counts as failed even
        // though the current and daily data were read.
        if (period == null) return false;

        hourOfDay = getHourOfDay(time, context);

        periodStart1h = hourOfDay;

        // Time-of-day grouping sets periodStart and periodTimeOfDay and overwrites periodDays[0];
        // the three-hour grouping does not depend on it.
        groupWeatherResponseInTimeOfDay(context, time);
        groupWeatherResponseIn3h(context, hourOfDay);
        return true;
    }

    /**
     * Daily points carry separate max and min values, while hourly and current points have one
     * temperature that is used for both. Example: humidity 0.65 becomes 65, and a time of
     * 1,600,000,000 s becomes 1,600,000,000,000 ms.
     */
    private void getForecastData(JSONObject jo, WeatherForecastPeriod p, boolean daily) throws JSONException {

        p.dt = jo.getLong("time") * 1000;
        p.iconName = jo.getString("icon");
        p.precipProbability = jo.getDouble("precipProbability");
        // Without an accumulation value, precipVolume keeps its previous value (0 for a new
        // period); getInt truncates a fractional amount.
        if (jo.has("precipAccumulation")) p.precipVolume = jo.getInt("precipAccumulation");
        p.precipIntensity = jo.getDouble(daily ? "precipIntensityMax" : "precipIntensity");
        p.maxTemp = jo.getDouble(daily ? "temperatureMax" : "temperature");
        if (daily)
            p.minTemp = jo.getDouble("temperatureMin");
        else
            p.minTemp = p.maxTemp;
        p.humidity = (int) (jo.getDouble("humidity") * 100);
        p.windSpeed = jo.getDouble("windSpeed");

        // is there a gust?
        if (jo.has("windGust"))
            p.windGust = jo.getDouble("windGust");
        else
            p.windGust = p.windSpeed;

        // A missing bearing leaves windDirection at 0, and that 0 still counts in the circular
        // mean when periods are merged.
        if (jo.has("windBearing"))
            p.windDirection = jo.getInt("windBearing");

        if (jo.has("uvIndex"))
            p.maxUvIndex = p.minUvIndex = jo.getInt("uvIndex");

        // getFeltTemp expects km/h, while windSpeed is converted here from metres per second.
        double windSpeedKmh = WeatherSettingsHandler.mpsToKmh(p.windSpeed);
        int uvIndex = p.maxUvIndex;
        // Non-clear skies halve the UV contribution by integer division; for example, UV 5 becomes
        // 2.
        if (!p.iconName.startsWith("clear"))
            uvIndex /= 2;
        p.maxTempFelt = getFeltTemp(p.maxTemp, windSpeedKmh, p.humidity, uvIndex);
        p.minTempFelt = getFeltTemp(p.minTemp, windSpeedKmh, p.humidity, uvIndex);
    }

    /**
     * The hour is taken in the calendar returned by Tools.getCalendarInstance, not in raw UTC
     * arithmetic.
     */
    int getHourOfDay(long timeMSec, Context context) {
        Calendar calendar = Tools.getCalendarInstance(context);
        calendar.setTimeInMillis(timeMSec);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * The offset moves every boundary earlier by that many hours. With offset 1, 11:30 falls in
     * AfterNoon (11 is not below 11 but is below 17), and 23:00 falls in Night.
     */
    public TimeOfDay getTimeOfDay(long timeMSec, int offset, Context context) {
        int hourOfDay = getHourOfDay(timeMSec, context);
        if (hourOfDay < NIGHT_ENDS - offset) return TimeOfDay.Night;
        if (hourOfDay < MORNING_ENDS - offset) return TimeOfDay.Morning;
        if (hourOfDay < AFTERNOON_ENDS - offset) return TimeOfDay.AfterNoon;
        if (hourOfDay < EVENING_ENDS - offset) return TimeOfDay.Evening;

        return TimeOfDay.Night;
    }


    /**
     * Starting at index i, walks forward while the previous hourly entry lies in td, then merges
     * the visited range into m. The range ends at the first entry outside td, which is also the
     * returned index, so that boundary hour feeds both this slot and the next call. Example:
     * entries 0-2 in Morning and 3 in AfterNoon, with i = 0, merge 0..3 and return 3. If entry i
     * itself is not in td, nothing is merged and i is returned unchanged.
     */
    private int mergeWithNextPeriod(WeatherForecastPeriod m, int i, TimeOfDay td, Context context, boolean daily) {
        i++;
        int startIndex = i - 1;

        while (i < period.length && getTimeOfDay(period[i - 1].dt, 0, context) == td)
            i++;

        if (i != (startIndex + 1))
            mergePeriods(m, startIndex, i - 1, context, daily);

        return i - 1;
    }

    /**
     * Folds entries start..end inclusive into m. The icon becomes the most significant one,
     * temperatures and UV widen to their extremes, wind speed, precipitation intensity,
     * probability and humidity take the maximum, and precipitation volume is summed. Because m
     * starts with the WeatherForecastPeriod defaults, the first entry always sets the extremes.
     * Repeated calls on the same m extend the aggregate, which is how periodDays[0] is built.
     */
    private void mergePeriods(WeatherForecastPeriod m, int start, int end, Context context, boolean daily) {
        int p = 0, n = 0, windDirectionElements = 0;
        double windDirectionXSum = 0, windDirectionYSum = 0;

        for (int i = start; i <= end; i++) {
            if (secondHasHigherRanking(m.iconName, period[i].iconName))
                m.iconName = period[i].iconName;

            // p counts daytime icons and n counts night-time icons, to decide afterwards whether
            // the merged icon shows day or night.
            if (period[i].iconName.compareToIgnoreCase("partly-cloudy-day") == 0) p++;
            if (period[i].iconName.compareToIgnoreCase("clear-day") == 0) p++;
            if (period[i].iconName.compareToIgnoreCase("partly-cloudy-night") == 0) n++;
            if (period[i].iconName.compareToIgnoreCase("clear-night") == 0) n++;
            m.maxTemp = Math.max(m.maxTemp, period[i].maxTemp);
            m.minTemp = Math.min(m.minTemp, period[i].minTemp);
            m.maxTempFelt = Math.max(m.maxTempFelt, period[i].maxTempFelt);
            m.minTempFelt = Math.min(m.minTempFelt, period[i].minTempFelt);
            m.maxUvIndex = Math.max(m.maxUvIndex, period[i].maxUvIndex);
            m.minUvIndex = Math.min(m.minUvIndex, period[i].minUvIndex);
            m.windSpeed = Math.max(m.windSpeed, period[i].windSpeed);
            m.precipIntensity = Math.max(m.precipIntensity, period[i].precipIntensity);
            m.precipProbability = Math.max(m.precipProbability, period[i].precipProbability);
            m.precipVolume += period[i].precipVolume;
            m.humidity = Math.max(m.humidity, period[i].humidity);

            // Each direction is added as a unit vector, so 350° and 10° average to 0° instead of
            // 180°; atan2 then yields a value between -180 and 180, so a mean such as -10° can
            // result.
            windDirectionXSum += Math.cos(Math.toRadians(period[i].windDirection));
            windDirectionYSum += Math.sin(Math.toRadians(period[i].windDirection));

            windDirectionElements++;
        }

        // circular mean of the wind directions
        if (windDirectionElements != 0)
            m.windDirection = Math.round(Math.toDegrees(Math.atan2(windDirectionYSum / windDirectionElements, windDirectionXSum / windDirectionElements)));

        // For hourly groups a day icon turns into its night variant only when night icons
        // outnumber day icons, and a tie keeps it. A night icon turns into its day variant when
        // day icons win or, for daily aggregates, when any day icon occurs.
        if (m.iconName.compareToIgnoreCase("partly-cloudy-day") == 0 && n > p  && !daily)
            m.iconName = "partly-cloudy-night";
        if (m.iconName.compareToIgnoreCase("clear-day") == 0 && n > p && !daily)
            m.iconName = "clear-night";

        if (m.iconName.compareToIgnoreCase("partly-cloudy-night") == 0 && (p > n || (daily && p > 0)))
            m.iconName = "partly-cloudy-day";
        if (m.iconName.compareToIgnoreCase("clear-night") == 0 && (p > n || (daily && p > 0)))
            m.iconName = "clear-day";
    }

    /**
     * Block i merges hourly entries 3i..3i+3 inclusive, so each block spans four entries and
     * shares its last entry with the next block (block 1 uses 3..6). The last block reads index
     * 24, so at least 25 hourly entries are needed.
     */
    public void groupWeatherResponseIn3h(Context context, int hourOfDay) {
        int i = 0;

        // Returning early leaves period3h null.
        if (period.length <= 0) return;

        period3h = new WeatherForecastPeriod[NUM_PERIODS_3H];

        // Labels start at the hour of the current reading, while merging starts at hourly index 0,
        // the first entry of the response.
        periodStart3h = hourOfDay;

        for (i = 0; i < NUM_PERIODS_3H; i++) {
            period3h[i] = new WeatherForecastPeriod();
            mergePeriods(period3h[i], i * 3, (i + 1) * 3, context, false);
        }
    }

    /**
     * Fills periodTimeOfDay starting from the time of day of now, and rebuilds periodDays[0] from
     * the same hourly entries up to the next night.
     */
    public void groupWeatherResponseInTimeOfDay(Context context, long now) {
        int i = 0, index = 0;

        if (period.length <= 0) return;

        periodTimeOfDay = new WeatherForecastPeriod[NUM_PERIODS];
        for (i = 0; i < NUM_PERIODS; i++)
            periodTimeOfDay[i] = new WeatherForecastPeriod();

        // With offset 1, a time within the last hour of a slot already selects the next slot; for
        // example, 17:40 gives Evening.
        TimeOfDay pt = getTimeOfDay(now, 1, context); // no need to be precise. +1 h is safe.
        periodStart = pt;

        // debug
        Calendar cal1 = Tools.getCalendarInstance(context), cal2 = Tools.getCalendarInstance(context);
        // The calendars are used only for the log lines below and do not affect the grouping.
        cal1.setTimeInMillis(period[0].dt);
        cal2.setTimeInMillis(now);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy MMM dd HH:mm:ss");
        ToolsBase.debugLogger.addLog("", "groupWeatherResponseInTimeOfDay: dt " + sdf.format(cal1.getTime()));
        ToolsBase.debugLogger.addLog("", "groupWeatherResponseInTimeOfDay: now " + sdf.format(cal2.getTime()));

        // skip outdated data
        while (index + 1 < period.length
                && (getTimeOfDay(period[index].dt, 0, context) != pt
                || Math.abs(period[index].dt - now) > 12 * 60 * 60 * 1000 // 12h, to make sure, tomorrow is not treated as today
        ))
            index++;
        // index now points at the first hourly entry that is in slot pt and within 12 h of now, or
        // at the last entry when none qualifies.
        ToolsBase.debugLogger.addLog("", "groupWeatherResponseInTimeOfDay: skipped: " + String.valueOf(index));

        // Today's daily value is discarded and rebuilt from the hourly entries of the rest of the
        // day.
        if (periodDays != null)
            periodDays[0] = new WeatherForecastPeriod();

        // periodDays[0] accumulates every slot from the start up to, but not including, the next
        // Night slot; a Night slot at the start is included.
        boolean first = true;
        for (i = 0; i < NUM_PERIODS; i++) {
            if (index >= period.length) break;

            if (i > 0 && pt == TimeOfDay.Night)
                first = false;

            // The return value is ignored, so index advances only through the periodTimeOfDay
            // merge below, which covers the same range.
            if (first && periodDays != null)
                mergeWithNextPeriod(periodDays[0], index, pt, context, true);

            index = mergeWithNextPeriod(periodTimeOfDay[i], index, pt, context, false);

            // Cycles from Morning to AfterNoon, Evening and Night, then back to Morning.
            pt = TimeOfDay.values()[(pt.ordinal() + 1) % TimeOfDay.values().length];
        }
    }

    /**
     * Starts from the air temperature in °C and adds corrections: wind chill at or below 20 °C
     * with wind above 4.8 km/h, heat index from 80 °F with at least 40 % humidity (humidity is a
     * percentage here), then a UV term.
     */
    double getFeltTemp(double tempC, double windSpeedKmh, double humidity, int uvIndex) {
        double feltTemperatureC = tempC;

        // wind chill
        if (feltTemperatureC <= 20 && windSpeedKmh > 4.8) {
            double v16 = Math.pow(windSpeedKmh, 0.16);
            // The added amount is the formula result minus tempC, so feltTemperatureC becomes the
            // wind chill value.
            feltTemperatureC += 13.12 + 0.6215 * tempC - 11.37 * v16 + 0.3965 * tempC * v16 - tempC;
        }

        // heat index
        double heatIndexF = WeatherSettingsHandler.celsiusToFahrenheit(tempC);
        if (heatIndexF >= 80 && humidity >= 40) {
            // Computed in Fahrenheit, and only its difference from the air temperature is added
            // back in Celsius. Wind chill and heat index never both apply, since 80 °F is above 20
            // °C.
            heatIndexF = -42.379 + 2.04901523 * heatIndexF + 10.14333127 * humidity - 0.22475541 * heatIndexF * humidity - 0.00683783 * heatIndexF * heatIndexF - 0.05481717 * humidity * humidity + 0.00122874 * heatIndexF * heatIndexF * humidity + 0.00085282 * heatIndexF * humidity * humidity - 0.00000199 * heatIndexF * heatIndexF * humidity * humidity;
            feltTemperatureC += WeatherSettingsHandler.fahrenheitToCelsius(heatIndexF) - tempC;
        }

        // Integer arithmetic: UV 11 adds 8, UV 5 adds 40/11 = 3, and UV 1 adds 0.
        feltTemperatureC += uvIndex * 8 / 11;  // make the UV index add-up only half to max. 8° without clouds to 4° with overcast conditions

        return feltTemperatureC;
    }

    /**
     * True when j is more significant than i: either j has a lower index in
     * weatherConditionsRanking, or j is listed and i is not. Example: i "rain" (4) and j "snow"
     * (3) give true, while equal or both unlisted names give false. Matching ignores case, and the
     * search stops once both names are found.
     */
    private boolean secondHasHigherRanking(String i, String j) {
        int iRanking = -1, jRanking = -1;

        for (int y = 0; (iRanking == -1 || jRanking == -1) && (y < weatherConditionsRanking.length); y++) {
            if (weatherConditionsRanking[y].compareToIgnoreCase(i) == 0)
                iRanking = y;
            if (weatherConditionsRanking[y].compareToIgnoreCase(j) == 0)
                jRanking = y;
        }

        if (iRanking != -1 || jRanking != -1) {
            if (iRanking >= 0 && jRanking == -1) return false;
            if (jRanking >= 0 && iRanking == -1) return true;
            if (jRanking < iRanking) return true;
            return false;
        }

        return false;
    }

    /**
     * Turns a page index into an index into periodTimeOfDay, where -1 means the current-conditions
     * page. With weatherNextDayOnEvening the upcoming Night slot is skipped: starting at Evening,
     * page index 1 (Night) becomes 2 (Morning).
     */
    public int getPeriodIndexForTimeOfDay(PeriodConfig config) {
        int periodIndex = config.pageIndex;

        if (config.weatherShowCurrent) periodIndex--;
        if (config.weatherNextDayOnEvening) {
            if ((periodStart == TimeOfDay.Night && periodIndex >= 0) ||
                    (periodStart == TimeOfDay.Evening && periodIndex >= 1) ||
                    (periodStart == TimeOfDay.AfterNoon && periodIndex >= 2))
                periodIndex++;
        }

        return periodIndex;
    }

    /**
     * Resolution 0 selects time-of-day slots, 1 days, 2 three-hour blocks and 3 hourly entries,
     * and any other value yields null. The page index must lie within the chosen array.
     */
    public WeatherForecastPeriod getPeriod(PeriodConfig config) {
        WeatherForecastPeriod p = null;
        if (config.forecastResolution == 0) {
            if (getPeriodIndexForTimeOfDay(config) == -1) {
                p = now;
            } else {
                p = periodTimeOfDay[getPeriodIndexForTimeOfDay(config)];
            }

        } else {
            int idx = config.pageIndex;
            if (config.weatherShowCurrent) idx--;
            if (idx == -1) {
                p = now;
            } else {
                if (config.forecastResolution == 1)
                    p = periodDays[idx];
                else if (config.forecastResolution == 2)
                    p = period3h[idx];
                else if (config.forecastResolution == 3)
                    p = period[idx];
            }
        }

        return p;
    }

    /**
     * idx is expected to come from getPeriodIndexForTimeOfDay, as in getTimeOfDayContent; 4 is the
     * number of TimeOfDay values.
     */
    public TimeOfDay getTimeOfDayFromPeriodIndex(int idx) {
        return TimeOfDay.values()[(periodStart.ordinal() + idx) % 4];
    }

    /**
     * Builds the label that matches getPeriod: "now" for the current page, a time-of-day name, a
     * date idx days from today, or a time range.
     */
    public String getTimeOfDayContent(Context context, PeriodConfig config, String timeFormat) {
        String s = "";
        if (config.forecastResolution == 0) {
            int idx = getPeriodIndexForTimeOfDay(config);
            s = idx == -1 ? context.getString(R.string.now) : getTimeOfDayString(context, getTimeOfDayFromPeriodIndex(idx));
        } else {
            int idx = config.pageIndex;
            if (config.weatherShowCurrent) idx--;
            if (idx != -1) {
                Calendar cal = Tools.getCalendarInstance(context);
                if (config.forecastResolution == 1) {
                    // Days are counted from the calendar's current date, not from the forecast
                    // time.
                    cal.add(Calendar.DAY_OF_YEAR, idx);
                    s = DateUtils.formatDateTime(context, cal.getTimeInMillis(), DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY);
                } else if  (config.forecastResolution == 2) {
                    SimpleDateFormat sdf = new SimpleDateFormat(timeFormat);
                    // Example: periodStart3h 7 and idx 2 give 13:00 - 16:00 in the given format,
                    // and Calendar.add rolls past midnight into the next day.
                    cal.set(Calendar.HOUR_OF_DAY, periodStart3h);
                    cal.set(Calendar.MINUTE, 0);
                    cal.add(Calendar.HOUR_OF_DAY, idx * 3);
                    s = sdf.format(cal.getTime());
                    cal.add(Calendar.HOUR_OF_DAY, 3);
                    s += " - " + sdf.format(cal.getTime());
                } else if  (config.forecastResolution == 3) {
                    SimpleDateFormat sdf = new SimpleDateFormat(timeFormat);
                    // Example: periodStart1h 22 and idx 3 give 01:00 - 02:00 on the following day.
                    cal.set(Calendar.HOUR_OF_DAY, periodStart1h);
                    cal.set(Calendar.MINUTE, 0);
                    cal.add(Calendar.HOUR_OF_DAY, idx * 1);
                    s = sdf.format(cal.getTime());
                    cal.add(Calendar.HOUR_OF_DAY, 1);
                    s += " - " + sdf.format(cal.getTime());
                }

            }
            else {
                s = context.getString(R.string.now);
            }
        }

        return s;
    }

}
