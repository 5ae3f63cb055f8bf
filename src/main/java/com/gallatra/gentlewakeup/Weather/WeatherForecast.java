/*
 * Parses a forecast JSON string into a reading for now and an array of hourly readings, then folds
 * the hourly readings into five consecutive time-of-day buckets, starting with the current one.
 * init parses each entry with getForecastData and then calls groupWeatherResponseInTimeOfDay. That
 * method reads period and writes periodTimeOfDay and periodStart. Each bucket takes the most
 * significant icon from a fixed ranking, gets a light or heavy suffix from its precipitation, and
 * is switched between day and night by a count of the day and night icons. Helpers give a felt
 * temperature from wind chill and heat index, and a localized label for each time of day.
 */
package com.gallatra.gentlewakeup.Weather;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.Tools.Tools;
import com.gallatra.gentlewakeup.Weather.LocationProvider.LocationWithName;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherForecast {
    /**
     * The grouping loop steps through these values by ordinal modulo four, so their order sets the
     * bucket order: Morning, AfterNoon, Evening, Night, then Morning again.
     */
    public enum TimeOfDay {
        Morning,
        AfterNoon,
        Evening,
        Night
    }

    /**
     * Exclusive end hours used by getTimeOfDay. Night covers both the hours before NIGHT_ENDS and
     * the hours from EVENING_ENDS onward.
     */
    public static final int MORNING_ENDS = 12;
    public static final int AFTERNOON_ENDS = 18;
    public static final int EVENING_ENDS = 24;
    public static final int NIGHT_ENDS = 6;
    /**
     * With only four times of day, the fifth bucket falls on the same time of day as the first, a
     * day later.
     */
    public final int NUM_PERIODS = 5;

    /**
     * Hourly readings in JSON order. This stays null when the response has no hourly data or an
     * empty data array.
     */
    public WeatherForecastPeriod[] period;
    /**
     * Aggregated buckets. These are filled only when grouping runs with a non-empty period array.
     */
    public WeatherForecastPeriod[] periodTimeOfDay;
    public WeatherForecastPeriod now;
    public String bufferS;
    /**
     * Time of day of the first bucket, taken from the clock when grouping runs, with one hour of
     * look-ahead.
     */
    public TimeOfDay periodStart;
    public LocationWithName location;
    public long sunRiseTime;
    public long sunSetTime;

    public long time;
    /**
     * A lower index means a more significant condition. Any icon not listed here loses to every
     * listed one.
     */
    String[] weatherConditionsRanking = {
            "thunderstorm",
            "hail",
            "sleet",
            "snow",
            "rain",
            "fog",
            "wind",
            "cloudy",
            "partly-cloudy-day",
            "partly-cloudy-night",
            "clear-day",
            "clear-night"
    };

    /**
     * Maps each of the four values to its string resource.
     */
    public static String getTimeOfDayString(Context context, TimeOfDay timeOfDay) {
        String res = "";
        switch (timeOfDay) {
            case Morning:
                res = context.getString(R.string.morning);
                break;
            case AfterNoon:
                res = context.getString(R.string.noon_afternoon);
                break;
            case Evening:
                res = context.getString(R.string.evening);
                break;
            case Night:
                res = context.getString(R.string.night);
                break;
            default:
                break;
        }
        return res;
    }

    public WeatherForecast() {

    }

    /**
     * The boolean from init is dropped here, so a failed parse shows only as fields left null or
     * partly set.
     */
    public WeatherForecast(String bufferS, LocationWithName location, long time) {
        init(bufferS, location, time);
    }

    /**
     * Returns false on any JSONException, such as a missing "currently" object or a required key
     * missing from any entry. A failure can leave now or period partly filled, and grouping is
     * then skipped.
     */
    public boolean init(String bufferS, LocationWithName location, long time) {
        this.bufferS = bufferS;
        JSONObject json;
        try {
            json = new JSONObject(bufferS);
            this.time = time;
            this.location = location;

            // "currently" is required; without it init fails and now stays null.
            JSONObject currently = json.getJSONObject("currently");
            now = new WeatherForecastPeriod();
            getForecastData(currently, now);

            // "hourly" is optional. Without it, period keeps its previous value and grouping has
            // nothing to do for a new object.
            if (json.has("hourly")) {
                JSONObject hourly = json.getJSONObject("hourly");
                JSONArray data = hourly.getJSONArray("data");
                if (data.length() > 0) {
                    period = new WeatherForecastPeriod[data.length()];
                    for (int i = 0; i < data.length(); i++) {
                        period[i] = new WeatherForecastPeriod();

                        JSONObject dataElement = data.getJSONObject(i);
                        getForecastData(dataElement, period[i]);
                    }
                }
            }
        } catch(JSONException e) {
            // The raw buffer is appended to the message so the unparsable input shows in the log.
            Tools.debugLogger.addLog(null, "Exception WeatherForecast init", e.getMessage() + bufferS);
            return false;
        }

        // Runs only after every entry parsed without an exception.
        groupWeatherResponseInTimeOfDay();

        return true;
    }

    private void getForecastData(JSONObject dataElement, WeatherForecastPeriod period) throws JSONException {
        // The JSON time is in seconds and is converted to milliseconds, for example 1700000000
        // becomes 1700000000000.
        period.dt = dataElement.getLong("time") * 1000L;
        period.iconName = dataElement.getString("icon");
        period.precipProbability = dataElement.getDouble("precipProbability");
        // precipAccumulation is optional and stored as an int, so a fractional value loses its
        // fraction.
        if (dataElement.has("precipAccumulation")) {
            period.precipVolume = dataElement.getInt("precipAccumulation");
        }
        period.precipIntensity = dataElement.getDouble("precipIntensity");
        // Any of the keys read with a plain get is required; if it is missing, the whole init
        // fails.
        period.maxTemp = dataElement.getDouble("temperature");
        period.maxTempFelt = dataElement.getDouble("apparentTemperature");
        // A single reading has one temperature, so min equals max; aggregation later widens the
        // range.
        period.minTemp = period.maxTemp;
        period.minTempFelt = period.maxTempFelt;
        // Turns the fraction into a truncated percent, for example 0.875 becomes 87.
        period.humidity = (int) (dataElement.getDouble("humidity") * 100.0);
        period.windSpeed = dataElement.getDouble("windSpeed");
        // With no gust value, the gust falls back to the steady wind speed.
        if (dataElement.has("windGust")) {
            period.windGust = dataElement.getDouble("windGust");
        } else {
            period.windGust = period.windSpeed;
        }
        // Without windBearing the direction keeps its current value, which is 0 for a new period.
        if (dataElement.has("windBearing")) {
            period.windDirection = dataElement.getInt("windBearing");
        }
    }

    /**
     * temp is in Celsius and humidity in percent. Each adjustment is added as a difference from
     * temp. The two conditions never both hold, because 20 °C is below 80 °F.
     */
    double getFeltTemp(double temp, double V, double humidity) {
        double tempFelt = temp;
        if (temp <= 20.0 && V > 4.8) {
            double Ta = temp;
            double Vh016 = Math.pow(V, 0.16);
            // Example: temp 0 and V 10 give Vh016 ≈ 1.445 and Twc ≈ 13.12 − 16.43 ≈ −3.3, so the
            // felt value is about −3.3.
            double Twc = 13.12 + 0.6215 * Ta - 11.37 * Vh016 + 0.3965 * Ta * Vh016;
            tempFelt += (Twc - temp);
        }
        // The heat-index regression works in Fahrenheit; its result is converted back to Celsius
        // before the difference is taken.
        double T = Tools.celsiusToFahrenheit(temp);
        double R = humidity;
        if (T >= 80.0 && R >= 40) {
            double T2 = T * T;
            double R2 = R * R;
            double HI = -42.379 + 2.04901523 * T;
            HI += 10.14333127 * R;
            HI += -0.22475541 * T * R;
            HI += -0.00683783 * T2;
            HI += -0.05481717 * R2;
            HI += 0.00122874 * T2 * R;
            HI += 0.00085282 * T * R2;
            HI += -0.00000199 * T2 * R2;
            tempFelt += Tools.fahrenheitToCelsius(HI) - temp;
        }

        return tempFelt;
    }

    /**
     * Uses the local hour from the default Calendar. hourResolution moves every boundary earlier
     * by that many hours. For example, hour 5 is Night with resolution 0 but Morning with
     * resolution 1.
     */
    public TimeOfDay getTimeOfDay(long time, int hourResolution) {
        TimeOfDay timeOfDay;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        int hourOfDay = c.get(Calendar.HOUR_OF_DAY);
        // Hours run from 0 to 23, so the final Night branch is reached only when hourResolution is
        // at least 1.
        if (hourOfDay < (NIGHT_ENDS - hourResolution))
            timeOfDay = TimeOfDay.Night;
        else if (hourOfDay < (MORNING_ENDS - hourResolution))
            timeOfDay = TimeOfDay.Morning;
        else if (hourOfDay < (AFTERNOON_ENDS - hourResolution))
            timeOfDay = TimeOfDay.AfterNoon;
        else if (hourOfDay < (EVENING_ENDS - hourResolution))
            timeOfDay = TimeOfDay.Evening;
        else timeOfDay = TimeOfDay.Night;
        return timeOfDay;
    }

    /**
     * Does nothing when period is null or empty, so periodTimeOfDay keeps whatever it held before.
     */
    public void groupWeatherResponseInTimeOfDay() {
        if (period != null && period.length > 0) {
            // Buckets start from the WeatherForecastPeriod defaults: an empty icon, max values of
            // 0 and min values of 99999.
            periodTimeOfDay = new WeatherForecastPeriod[NUM_PERIODS];
            for (int i = 0; i < NUM_PERIODS; i++) {
                periodTimeOfDay[i] = new WeatherForecastPeriod();
            }
            int periodIdx = 0;
            long now = System.currentTimeMillis();
            // The one-hour look-ahead means 11:30 already counts as AfterNoon, so a nearly
            // finished part of the day is skipped.
            periodStart = getTimeOfDay(now, 1);
            TimeOfDay timeOfDay = periodStart;

            Calendar dtC = Calendar.getInstance();
            dtC.setTimeInMillis(period[periodIdx].dt);
            Calendar nowC = Calendar.getInstance();
            nowC.setTimeInMillis(now);

            @SuppressLint("SimpleDateFormat")
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy MMM dd HH:mm:ss");
            // These two logs only trace the first forecast time against now; dtC and nowC are used
            // for nothing else.
            Log.d("", "groupWeatherResponseInTimeOfDay: dt " + sdf.format(dtC.getTime()));
            Log.d("", "groupWeatherResponseInTimeOfDay: now " + sdf.format(nowC.getTime()));

            // skip forecasts until the current time of day, within 12 hours of now
            while (periodIdx < period.length &&
                (getTimeOfDay(period[periodIdx].dt, 0) != timeOfDay ||
                        Math.abs(period[periodIdx].dt - now) > 43200000)) {
                periodIdx++;
            }
            // If no entry matched, periodIdx equals period.length here, and every bucket keeps its
            // defaults, including the empty icon.
            Log.d("", "groupWeatherResponseInTimeOfDay: skipped: " + String.valueOf(periodIdx));
            // Each bucket takes the next run of consecutive entries that fall in the expected time
            // of day. If the next entry belongs to another time of day, the bucket stays empty and
            // the expected time still advances.
            for (int periodTOD_idx = 0; periodTOD_idx < NUM_PERIODS; periodTOD_idx++) {
                // Directions are averaged as unit vectors, so 350° and 10° average to 0° rather
                // than 180°.
                double wind_sin = 0;
                double wind_cos = 0;
                int wind_sum = 0;

                int clearDayCounter = 0;
                int clearNightCounter = 0;
                while (periodIdx < period.length && getTimeOfDay(period[periodIdx].dt, 0) == timeOfDay) {
                    // The empty starting icon has no rank, so the first ranked icon always
                    // replaces it.
                    if (secondHasHigherRanking(periodTimeOfDay[periodTOD_idx].iconName, period[periodIdx].iconName)) {
                        periodTimeOfDay[periodTOD_idx].iconName = period[periodIdx].iconName;
                    }
                    // These counts decide later whether a clear or partly cloudy icon is shown as
                    // day or night.
                    if (period[periodIdx].iconName.compareToIgnoreCase("partly-cloudy-day") == 0 ||
                            period[periodIdx].iconName.compareToIgnoreCase("clear-day") == 0) {
                        clearDayCounter++;
                    }
                    if (period[periodIdx].iconName.compareToIgnoreCase("partly-cloudy-night") == 0 ||
                            period[periodIdx].iconName.compareToIgnoreCase("clear-night") == 0) {
                        clearNightCounter++;
                    }
                    // Temperatures keep the range over the bucket. Wind, precipitation and
                    // humidity keep their maxima, while precipVolume is summed.
                    periodTimeOfDay[periodTOD_idx].maxTemp = Math.max(periodTimeOfDay[periodTOD_idx].maxTemp, period[periodIdx].maxTemp);
                    periodTimeOfDay[periodTOD_idx].minTemp = Math.min(periodTimeOfDay[periodTOD_idx].minTemp, period[periodIdx].minTemp);
                    periodTimeOfDay[periodTOD_idx].maxTempFelt = Math.max(periodTimeOfDay[periodTOD_idx].maxTempFelt, period[periodIdx].maxTempFelt);
                    periodTimeOfDay[periodTOD_idx].minTempFelt = Math.min(periodTimeOfDay[periodTOD_idx].minTempFelt, period[periodIdx].minTempFelt);
                    periodTimeOfDay[periodTOD_idx].windSpeed = Math.max(periodTimeOfDay[periodTOD_idx].windSpeed, period[periodIdx].windSpeed);
                    periodTimeOfDay[periodTOD_idx].precipIntensity = Math.max(periodTimeOfDay[periodTOD_idx].precipIntensity, period[periodIdx].precipIntensity);
                    periodTimeOfDay[periodTOD_idx].precipProbability = Math.max(periodTimeOfDay[periodTOD_idx].precipProbability, period[periodIdx].precipProbability);
                    periodTimeOfDay[periodTOD_idx].precipVolume += period[periodIdx].precipVolume;
                    periodTimeOfDay[periodTOD_idx].humidity = Math.max(periodTimeOfDay[periodTOD_idx].humidity, period[periodIdx].humidity);
                    wind_cos += Math.cos(Math.toRadians(period[periodIdx].windDirection));
                    wind_sin += Math.sin(Math.toRadians(period[periodIdx].windDirection));
                    wind_sum++;
                    periodIdx++;
                }

                if (wind_sum != 0) {
                    double average_angle = Math.atan2(wind_sin / wind_sum, wind_cos / wind_sum);
                    // atan2 returns −180° to 180°, so a lone 270° bearing comes out as −90°.
                    periodTimeOfDay[periodTOD_idx].windDirection = Math.round(Math.toDegrees(average_angle));
                }
                if (periodTimeOfDay[periodTOD_idx].iconName.compareToIgnoreCase("sleet") == 0 ||
                    periodTimeOfDay[periodTOD_idx].iconName.compareToIgnoreCase("snow") == 0 ||
                    periodTimeOfDay[periodTOD_idx].iconName.compareToIgnoreCase("rain") == 0) {
                    // The bucket's highest intensity decides the suffix. For example, rain with
                    // 1.2 becomes "rainl", with 9.0 becomes "rainh", and with 5.0 stays "rain".
                    if (periodTimeOfDay[periodTOD_idx].precipIntensity < 2.5) {
                        periodTimeOfDay[periodTOD_idx].iconName = periodTimeOfDay[periodTOD_idx].iconName + "l"; //light rain
                    } else if (periodTimeOfDay[periodTOD_idx].precipIntensity > 7.6) {
                        periodTimeOfDay[periodTOD_idx].iconName = periodTimeOfDay[periodTOD_idx].iconName + "h"; //heavy rain
                    }
                }
                // The four checks run in order. After one flips the icon, the opposite check needs
                // the reverse majority and cannot flip it back. On a tie the icon stays as it is.
                if (periodTimeOfDay[periodTOD_idx].iconName.compareToIgnoreCase("partly-cloudy-day") == 0 &&
                        clearNightCounter > clearDayCounter) {
                    periodTimeOfDay[periodTOD_idx].iconName = "partly-cloudy-night";
                }
                if (periodTimeOfDay[periodTOD_idx].iconName.compareToIgnoreCase("clear-day") == 0 &&
                        clearNightCounter > clearDayCounter) {
                    periodTimeOfDay[periodTOD_idx].iconName = "clear-night";
                }
                if (periodTimeOfDay[periodTOD_idx].iconName.compareToIgnoreCase("partly-cloudy-night") == 0 &&
                        clearDayCounter > clearNightCounter) {
                    periodTimeOfDay[periodTOD_idx].iconName = "partly-cloudy-day";
                }
                if (periodTimeOfDay[periodTOD_idx].iconName.compareToIgnoreCase("clear-night") == 0 &&
                        clearDayCounter > clearNightCounter) {
                    periodTimeOfDay[periodTOD_idx].iconName = "clear-day";
                }
                // Moves cyclically to the next time of day; Night wraps around to Morning.
                timeOfDay = TimeOfDay.values()[(timeOfDay.ordinal() + 1) % TimeOfDay.values().length];
            }
        }
    }

    // a lower index in weatherConditionsRanking means a more significant condition
    private boolean secondHasHigherRanking(String icon1, String icon2) {
        // −1 means not found. The loop stops once both icons have a rank.
        int rank1 = -1;
        int rank2 = -1;
        for (int i = 0; (rank1 == -1 || rank2 == -1) && i < weatherConditionsRanking.length; i++) {
            if (weatherConditionsRanking[i].compareToIgnoreCase(icon1) == 0) {
                rank1 = i;
            }
            if (weatherConditionsRanking[i].compareToIgnoreCase(icon2) == 0) {
                rank2 = i;
            }
        }
        // Returns true only when icon2 is ranked and icon1 is not, or when icon2 has a strictly
        // lower index. For example, icon1 "rain" (4) and icon2 "fog" (5) give false, and equal
        // ranks give false.
        if (rank1 == -1 && rank2 == -1)
            return false;
        else if (rank1 >= 0 && rank2 == -1)
            return false;
        else if (rank1 == -1 && rank2 >= 0)
            return true;
        else if (rank2 < rank1)
            return true;
        else
            return false;
    }
}
