/*
 * Parses a weather JSON response into a current period, daily and hourly periods and alerts, then
 * regroups the hourly periods into three-hour slots and time-of-day windows. parseJson drives the
 * flow: parsePeriod fills each period and derives an apparent temperature and a precipitation
 * level. groupByTimeOfDay and groupThreeHourly then fold ranges of hourly entries into fresh
 * periods through mergePeriods, which keeps the most severe condition code, extreme values and a
 * mean wind direction. periodFor, slotIndex and slotLabel map a WindowInfo to one of those arrays
 * and to its label. The grouping methods need hourly set and non-empty, which parseJson checks
 * before calling them.
 */
package app.weather;

import android.content.Context;
import android.text.format.DateUtils;

import com.gallatra.gentlewakeup.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.settings.AppSettings;
import app.settings2.SettingsUtils;
import location.StoredLocation;
import logging.AppLog;
import weather.WeatherSettings;

public class WeatherForecast {

    /**
     * Order matters: timeOfDayAfter and groupByTimeOfDay step through these by ordinal and wrap
     * from Night back to Morning.
     */
    public enum TimeOfDay {
        Morning,
        AfterNoon,
        Evening,
        Night
    }

    /**
     * Selects which JSON keys parsePeriod reads: CURRENT takes its time from asOf, and DAILY reads
     * most fields from the nested daytimeForecast object.
     */
    enum ForecastType {
        CURRENT,
        HOURLY,
        DAILY
    }

    public StoredLocation location;
    public long readTime;
    /**
     * Hour of readTime, set by parseJson; slotLabel counts hourly labels from it.
     */
    public int currentHour;
    /**
     * First hour of the three-hour slots, set by groupThreeHourly and read by slotLabel.
     */
    public int startHour;
    public ForecastPeriod []hourly;
    public ForecastPeriod []threeHourPeriods;
    public ForecastPeriod []daily;
    /**
     * Ten time-of-day windows built by groupByTimeOfDay; timeOfDay holds the part the first one
     * starts in.
     */
    public ForecastPeriod []timeOfDayPeriods;
    public ForecastEntry []alerts;
    public TimeOfDay timeOfDay;
    public ForecastPeriod current;

    /**
     * Set from parseJson's result by the parsing constructor; stays false for the empty
     * constructor.
     */
    boolean valid = false;
    public String json;

    SimpleDateFormat dateFormat = SettingsUtils.createIsoDateFormat();
    /**
     * Array position is the severity rank isMoreSevere uses: an earlier entry counts as more
     * severe, so Tornado outranks everything and Clear ranks lowest.
     */
    String []conditionCodes = {
            "Tornado",
            "TropicalStorm",
            "Hurricane",
            "SevereThunderstorm",
            "Thunderstorms",
            "IsolatedThunderstorms",
            "ScatteredThunderstorms",
            "Blizzard",
            "HeavySnow",
            "HeavyRain",
            "FreezingRain",
            "FreezingDrizzle",
            "BlowingSnow",
            "Hail",
            "MixedSnowAndSleet",
            "MixedRainAndSleet",
            "MixedRainAndSnow",
            "MixedSnowAndClear",
            "MixedSleetAndClear",
            "MixedRainAndClear",
            "Sleet",
            "Snow",
            "SnowShowers",
            "ScatteredSnowShowers",
            "MixedRainfall",
            "Rain",
            "Showers",
            "ScatteredShowers",
            "Drizzle",
            "Fog",
            "Haze",
            "Dust",
            "Flurries",
            "Breezy",
            "Windy",
            "Hot",
            "Frigid",
            "Cloudy",
            "Smoke",
            "MostlyCloudy",
            "PartlyCloudy",
            "MostlyClear",
            "Clear",
    };

    /**
     * Returns true when humidity reaches a threshold that drops 3.5 points for each Celsius degree
     * tminc lies above orientation, and tmaxc, converted back to the settings' unit, is at least
     * intersection. For example, with offset 80 and tminc 4 degrees above orientation, the
     * threshold is 80 - 14 = 66, so humidity 70 passes the first test.
     */
    private static boolean matchesRange(int humidity, int tminc, int tmaxc, int offset, float orientation, float intersection, WeatherSettings settings) {
        double x = offset - (tminc - WeatherSettings.toCelsius(orientation, settings.temperatureUnit)) * 35.0 / 10.0;

        double y = WeatherSettings.fromCelsius(tmaxc, settings.temperatureUnit);

        return humidity >= x && y >= intersection;
    }

    /**
     * Fills period from one JSON entry. For DAILY, most fields come from daytimeForecast while
     * temperatureMax, temperatureMin and uvIndex come from the day object itself. A missing
     * required key throws JSONException, which parseJson catches.
     */
    private void parsePeriod(JSONObject jsonObject, ForecastPeriod period, ForecastType type, AppSettings settings) throws JSONException {
        JSONObject partObject = jsonObject;
        if (type == ForecastType.DAILY) {
            partObject = jsonObject.getJSONObject("daytimeForecast");
        }
        period.time = parseTime(partObject.getString(type == ForecastType.CURRENT ? "asOf" : "forecastStart"));
        period.conditionCode = partObject.getString("conditionCode");

        if (type != ForecastType.DAILY) {
            period.daylight = jsonObject.getBoolean("daylight");
        }

        if (type != ForecastType.CURRENT) {
            period.precipitationChance = partObject.getDouble("precipitationChance");
        }
        if (partObject.has("precipitationAmount")) {
            period.precipitationAmount = partObject.getInt("precipitationAmount");
        }
        if (type != ForecastType.DAILY) {
            period.precipitationIntensity = jsonObject.getDouble("precipitationIntensity");
        }

        // Hourly and current entries carry one temperature, so min and max both take it; only
        // DAILY gives a range.
        double temperatureMax = jsonObject.getDouble(type == ForecastType.DAILY ? "temperatureMax" : "temperature");
        period.temperatureMax = temperatureMax;
        double temperatureMin = type == ForecastType.DAILY ? jsonObject.getDouble("temperatureMin") : temperatureMax;
        period.temperatureMin = temperatureMin;

        // Humidity arrives as a fraction and is truncated to a percentage, e.g. 0.856 becomes 85.
        period.humidity = (int)(partObject.getDouble("humidity") * 100);

        // Wind is stored in m/s; a missing gust falls back to the sustained speed.
        period.windSpeed = WeatherSettings.kmhToMps(partObject.getDouble("windSpeed"));
        if (partObject.has("windGust")) {
            period.windGust = WeatherSettings.kmhToMps(partObject.getDouble("windGust"));
        } else {
            period.windGust = period.windSpeed;
        }
        if (partObject.has("windDirection")) {
            period.windDirection = partObject.getInt("windDirection");
        }
        if (jsonObject.has("uvIndex")) {
            // Both extremes take the single reading so mergePeriods can take max and min over the
            // hours.
            period.uvIndexMin = period.uvIndexMax = jsonObject.getInt("uvIndex");
        }

        // apparentTemperature expects km/h, so the stored m/s speed is converted back.
        double windKmh = WeatherSettings.mpsToKmh(period.windSpeed);
        int uvIndex = period.uvIndexMax;
        // The UV index fed to apparentTemperature is scaled by condition code with integer
        // division: Clear 9 gives 9*2/3 = 6, MostlyClear 9 gives 9/2 = 4, and any other code gives
        // 9/2 = 4, then 4*2/3 = 2.
        if (!period.conditionCode.equals("Clear")) {
            uvIndex /= 2;
        }
        if (!period.conditionCode.equals("MostlyClear")) {
            uvIndex = uvIndex * 2 / 3;
        }
        period.apparentTemperatureMax = apparentTemperature(period.temperatureMax, windKmh, period.humidity, uvIndex);
        period.apparentTemperatureMin = apparentTemperature(period.temperatureMin, windKmh, period.humidity, uvIndex);

        // Computed last because it reads the humidity and temperatures set above.
        period.precipitationLevel = precipitationLevel(period, settings);
    }

    /**
     * Returns the hour, 0 to 23, of dt in the calendar SettingsUtils supplies for the context.
     */
    static int hourOfDay(long dt, Context context) {
        Calendar localTime = SettingsUtils.getCalendar(context);
        localTime.setTimeInMillis(dt);
        return localTime.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Splits the day into four six-hour parts shifted earlier by nightStartsAfter hours. With 0,
     * hours 0-5 are Night, 6-11 Morning, 12-17 AfterNoon and 18-23 Evening; with 1, Night covers
     * 23 and 0-4 and each other part starts an hour earlier.
     */
    public static TimeOfDay timeOfDayAt(long dt, int nightStartsAfter, Context context) {
        int hourOfDay = hourOfDay(dt, context);
        if (hourOfDay < 6 - nightStartsAfter) {
            return TimeOfDay.Night;
        }
        if (hourOfDay < 12 - nightStartsAfter) {
            return TimeOfDay.Morning;
        }
        if (hourOfDay < 18 - nightStartsAfter) {
            return TimeOfDay.AfterNoon;
        }
        if (hourOfDay < 24 - nightStartsAfter) {
            return TimeOfDay.Evening;
        }
        return TimeOfDay.Night;
    }


    public static String timeOfDayLabel(Context context, TimeOfDay timeOfDay) {
        String label = "";
        switch (timeOfDay) {
            case Morning:
                label = context.getString(R.string.morning);
                break;
            case AfterNoon:
                label = context.getString(R.string.noon_afternoon);
                break;
            case Evening:
                label = context.getString(R.string.evening);
                break;
            case Night:
                label = context.getString(R.string.night);
                break;
        }
        return label;
    }

    /**
     * Folds hourly[start..end] inclusive into target, which should hold ForecastPeriod's starting
     * sentinels or earlier merge results, because temperatures, UV, wind, humidity and
     * precipitation combine by max, by min or, for precipitationAmount, by sum. target.time is
     * overwritten with the first hour's time on every call, so a target merged several times keeps
     * the time of its last range.
     */
    private void mergePeriods(ForecastPeriod target, int start, int end, Context context, boolean priorityDayPart) {
        target.time = hourly[start].time;
        int count = 0;
        double sumsin = 0;
        double sumcos = 0;
        int rain = 0, sleet = 0, snow = 0, day = 0, clear = 0;
        int night = 0;
        for (int i = start; i <= end; i++) {
            if (isMoreSevere(target.conditionCode, hourly[i].conditionCode)) {
                target.conditionCode = hourly[i].conditionCode;
            }
            // Daylight follows the majority of hours seen so far and keeps its prior value on a
            // tie; with priorityDayPart, any single daylight hour makes the result daylight.
            if (hourly[i].daylight) {
                day++;
            } else {
                night++;
            }
            if (night > day && !priorityDayPart) {
                target.daylight = false;
            }
            if (day > night) {
                target.daylight = true;
            }
            if (priorityDayPart && day > 0) {
                target.daylight = true;
            }
            // Substring matches count codes in several families, so MixedRainAndSnow adds to both
            // rain and snow and MostlyClear adds to clear; the counts build up across the window.
            if (hourly[i].conditionCode.contains("Snow")) {
                snow++;
            }
            if (hourly[i].conditionCode.contains("Rain") || hourly[i].conditionCode.contains("Showers") || hourly[i].conditionCode.contains("Drizzle")) {
                rain++;
            }
            if (hourly[i].conditionCode.contains("Sleet")) {
                sleet++;
            }
            if (hourly[i].conditionCode.contains("Clear")) {
                clear++;
            }
            // Counts how many of the four families have appeared so far; two or more can turn the
            // code into a mixed one.
            int mixedCount = (snow > 0 ? 1 : 0) + (rain > 0 ? 1 : 0) + (sleet > 0 ? 1 : 0) + (clear > 0 ? 1 : 0);

            // The mixed code replaces the current one only when the current code does not rank
            // above MixedSnowAndSleet, and the first matching pair wins, so snow with sleet beats
            // rain with sleet. For example, a Rain hour then a Snow hour gives Snow, then
            // MixedRainAndSnow.
            if (!isMoreSevere("MixedSnowAndSleet", target.conditionCode) && mixedCount > 1) {
                if (snow > 0 && sleet > 0) {
                    target.conditionCode = "MixedSnowAndSleet";
                } else if (rain > 0 && sleet > 0) {
                    target.conditionCode = "MixedRainAndSleet";
                } else if (rain > 0 && snow > 0) {
                    target.conditionCode = "MixedRainAndSnow";
                } else if (clear > 0 && sleet > 0) {
                    target.conditionCode = "MixedSleetAndClear";
                } else if (clear > 0 && snow > 0) {
                    target.conditionCode = "MixedSnowAndClear";
                } else if (rain > 0 && clear > 0) {
                    target.conditionCode = "MixedRainAndClear";
                }
            }

            target.temperatureMax = Math.max(target.temperatureMax, hourly[i].temperatureMax);
            target.temperatureMin = Math.min(target.temperatureMin, hourly[i].temperatureMin);
            target.apparentTemperatureMax = Math.max(target.apparentTemperatureMax, hourly[i].apparentTemperatureMax);
            target.apparentTemperatureMin = Math.min(target.apparentTemperatureMin, hourly[i].apparentTemperatureMin);
            target.uvIndexMax = Math.max(target.uvIndexMax, hourly[i].uvIndexMax);
            target.uvIndexMin = Math.min(target.uvIndexMin, hourly[i].uvIndexMin);
            target.windSpeed = Math.max(target.windSpeed, hourly[i].windSpeed);
            target.precipitationIntensity = Math.max(target.precipitationIntensity, hourly[i].precipitationIntensity);
            target.precipitationChance = Math.max(target.precipitationChance, hourly[i].precipitationChance);
            target.precipitationAmount = target.precipitationAmount + hourly[i].precipitationAmount;
            target.humidity = Math.max(target.humidity, hourly[i].humidity);
            target.precipitationLevel = Math.max(target.precipitationLevel, hourly[i].precipitationLevel);

            // Wind direction is averaged as unit vectors, so 350 and 10 degrees give 0 rather than
            // 180; the atan2 result can be negative, e.g. -10 for 340 and 0.
            sumcos += Math.cos(Math.toRadians(hourly[i].windDirection));
            sumsin += Math.sin(Math.toRadians(hourly[i].windDirection));
            count++;
        }
        // count stays 0 only when end is before start, which leaves windDirection untouched.
        if (count != 0) {
            target.windDirection = Math.round(Math.toDegrees(Math.atan2(sumsin / count, sumcos / count)));
        }
    }

    /**
     * Hour boundaries here use nightStartsAfter 0, unlike the one-hour shift groupByTimeOfDay uses
     * to pick its starting part.
     */
    private int mergeSameTimeOfDay(ForecastPeriod target, int start, TimeOfDay timeOfDay, Context context, boolean priorityDayPart) {

        int end = start;
        // Extends end while the hour at end still falls in timeOfDay. The loop stops on the first
        // hour of the next part, which becomes the next start. A window with no hours (end == start)
        // is left unmerged, with its sentinel values intact.
        while (end < hourly.length && timeOfDayAt(hourly[end].time, 0, context) == timeOfDay) {
            end++;
        }

        if (end != start) {
            mergePeriods(target, start, end - 1, context, priorityDayPart);
        }
        return end;
    }


    /**
     * Returns true when compared should replace base: compared is a known code and base is
     * unknown, or compared sits earlier in conditionCodes. Matching ignores case, and the scan
     * stops once both codes are found. For example, base Rain with compared Snow gives true, and
     * any unknown compared code gives false.
     */
    private boolean isMoreSevere(String base, String compared) {
        int position1 = -1;
        int position2 = -1;

        int i = 0;
        while (position1 == -1 || position2 == -1) {
            if (i >= conditionCodes.length) {
                break;
            }
            if (conditionCodes[i].compareToIgnoreCase(base) == 0) {
                position1 = i;
            }
            if (conditionCodes[i].compareToIgnoreCase(compared) == 0) {
                position2 = i;
            }
            i++;
        }

        if (position1 == -1 && position2 == -1) {
            // Unknown target code, trying to overwrite with unknown compared code
            return false;
        }
        if (position1 >= 0 && position2 == -1) {
            // Known target code and a new unknown code is not more severe
            return false;
        }
        if (position1 == -1 && position2 >= 0 || position2 < position1) {
            return true;
        }
        return false;
    }

    /**
     * Returns 2 when the second set of humiditySymbol settings matches, else 1 when the first set
     * matches, else 0; the second set is tried first, so it wins when both match. Temperatures are
     * truncated to whole degrees before the test.
     */
    int precipitationLevel(ForecastPeriod period, AppSettings settings) {
        int out = 0;
        if (matchesRange(period.humidity, (int) period.temperatureMin, (int) period.temperatureMax, settings.weatherSettings.humiditySymbolMinRH2, settings.weatherSettings.humiditySymbolTempOrientation2, settings.weatherSettings.humiditySymbol2TempStart, settings.weatherSettings)) {
            out = 2;
        } else if (matchesRange(period.humidity, (int) period.temperatureMin, (int) period.temperatureMax, settings.weatherSettings.humiditySymbolMinRH, settings.weatherSettings.humiditySymbolTempOrientation, settings.weatherSettings.humiditySymbolTempStart, settings.weatherSettings)) {
            out = 1;
        }
        return out;
    }

    /**
     * Starts from tc in Celsius and replaces it with the wind-chill value when tc is at most 20
     * and wind exceeds 4.8 km/h. It then adds the heat-index excess over tc when the temperature
     * is at least 80 °F and humidity at least 40 percent, and finally adds a UV term. For example,
     * tc 0 with 20 km/h wind gives about 13.12 - 11.37*1.615 = -5.2. The two adjustments cannot
     * both apply, since 80 °F is about 26.7 °C.
     */
    double apparentTemperature(double tc, double windKmh, double humidity, int uvIndex) {
        // Wind chill
        double out = tc;
        if (tc <= 20 && windKmh > 4.8) {

           double A = Math.pow(windKmh, 0.16);
           out = (13.12 + 0.6215 * tc - 11.37 * A + 0.3965 * tc * A) ;
        }
        // Heat index
        double tf = WeatherSettings.celsiusToFahrenheit(tc);
        if (tf >= 80 && humidity >= 40) {
            out += WeatherSettings.fahrenheitToCelsius(-42.379 + 2.04901523 * tf + 10.14333127 * humidity - 0.22475541 * tf * humidity - 0.00683783 * tf * tf - 0.05481717 * humidity * humidity + 0.00122874 * tf * tf * humidity + 0.00085282 * tf * humidity * humidity - 0.00000199 * tf * tf * humidity * humidity) - tc;
        }

        // Integer arithmetic: uvIndex 5 adds 40/11 = 3 degrees, while 0 or 1 adds nothing.
        out += uvIndex * 8 / 11;

        return out;
    }

    /**
     * window.endHour picks the array: 0 means time-of-day windows through slotIndex, 1 daily, 2
     * three-hour slots and 3 hourly, and any other value yields null. An index of -1, from
     * startHour 0 with night set, selects current. An index past the chosen array's end throws.
     */
    public ForecastPeriod periodFor(WindowInfo window) {
        ForecastPeriod period = null;
        if (window.endHour == 0) {
            period = slotIndex(window) == -1 ? current : timeOfDayPeriods[slotIndex(window)];
        } else {
            int idx = window.startHour;
            if (window.night) {
                idx--;
            }
            period = idx == -1 ? current : window.endHour == 1 ? daily[idx] : window.endHour == 2 ? threeHourPeriods[idx] : window.endHour == 3 ? hourly[idx] : null;
        }
        return period;
    }
    /**
     * Turns the window's startHour into an index into timeOfDayPeriods, with night shifting it
     * down by one so that -1 means current. When enabled, the index moves up one past a threshold
     * set by the current part: from 0 at Night, 1 at Evening and 2 at AfterNoon, never at Morning.
     * For example, at Evening, startHour 1 with enabled gives 2.
     */
    public int slotIndex(WindowInfo window) {
        int idx = window.startHour;
        if (window.night) {
            idx--;
        }
        if (window.enabled) {
            if ((timeOfDay == TimeOfDay.Night && idx >= 0) ||
                    (timeOfDay == TimeOfDay.Evening && idx >= 1) ||
                    (timeOfDay == TimeOfDay.AfterNoon && idx >= 2)) {
                idx++;
            }
        }
        return idx;
    }

    /**
     * Builds the label for the same slot periodFor returns; format is a SimpleDateFormat pattern
     * used for the hour ranges.
     */
    public String slotLabel(Context context, WindowInfo window, String format) {
        String out = "";
        if (window.endHour == 0) {
            int idx = slotIndex(window);
            out = idx == -1 ? context.getString(R.string.now) : timeOfDayLabel(context, timeOfDayAfter(idx));
        } else {
            int idx = window.startHour;
            if (window.night) {
                idx--;
            }
            if (idx == -1) {
                out = context.getString(R.string.now);
            } else {
                Calendar localCalendar = SettingsUtils.getCalendar(context);
                if (window.endHour == 1) {
                    // Daily labels add idx days to the calendar's date.
                    localCalendar.add(Calendar.DAY_OF_YEAR, idx);
                    out = DateUtils.formatDateTime(context, localCalendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE);
                } else if (window.endHour == 2) {
                    DateFormat dateFormat = new SimpleDateFormat(format);
                    // Three-hour labels count from startHour, e.g. startHour 7 and idx 2 give the
                    // hours 13:00 to 16:00.
                    localCalendar.set(Calendar.HOUR_OF_DAY, startHour);
                    localCalendar.set(Calendar.MINUTE, 0);
                    localCalendar.add(Calendar.HOUR_OF_DAY, idx * 3);
                    String t1 = dateFormat.format(localCalendar.getTime());
                    localCalendar.add(Calendar.HOUR_OF_DAY, 3);
                    out = t1 + " - " + dateFormat.format(localCalendar.getTime());
                } else if (window.endHour == 3) {
                    DateFormat dateFormat = new SimpleDateFormat(format);
                    // Hourly labels count from currentHour, one hour per index.
                    localCalendar.set(Calendar.HOUR_OF_DAY, currentHour);
                    localCalendar.set(Calendar.MINUTE, 0);
                    localCalendar.add(Calendar.HOUR_OF_DAY, idx);
                    String t = dateFormat.format(localCalendar.getTime());
                    localCalendar.add(Calendar.HOUR_OF_DAY, 1);
                    out = t + " - " + dateFormat.format(localCalendar.getTime());
                }
            }
        }
        return out;
    }

    /**
     * Steps forward offset parts from timeOfDay and wraps around, e.g. Evening plus 3 is
     * AfterNoon; timeOfDay must already be set by groupByTimeOfDay.
     */
    public TimeOfDay timeOfDayAfter(int offset) {
        int id = timeOfDay.ordinal() + offset;
        int max = TimeOfDay.values().length;
        return TimeOfDay.values()[id % max];
    }

    /**
     * valid records whether parseJson succeeded; the object is built either way.
     */
    public WeatherForecast(String jsonData, StoredLocation location, Context context, AppSettings settings) {
        valid = parseJson(jsonData, location, context, settings);
    }

    /**
     * Leaves every array null, so the grouping and lookup methods need fields assigned first.
     */
    public WeatherForecast() {
    }


    /**
     * Fills eight slots of three consecutive hourly entries counted from hourly[0], so covering up
     * to 24 hours; startHour only labels them. For example, 10 hourly entries fill slots 0 to 3,
     * the last holding hour 9 alone. hourly must be non-null.
     */
    public void groupThreeHourly(Context context, int startHour) {
        if (hourly.length > 0) {
            threeHourPeriods = new ForecastPeriod[8];
            this.startHour = startHour;
            for (int period = 0; period < 8; period++) {
                threeHourPeriods[period] = new ForecastPeriod();
                // Each slot merges hours period*3 through period*3+2 inclusive. Slots beyond the
                // available hourly entries are left with their sentinel values.
                if (period * 3 < hourly.length) {
                    mergePeriods(threeHourPeriods[period], period * 3, Math.min(period * 3 + 2, hourly.length - 1), context, false);
                }
            }
        }
    }

    /**
     * Splits hourly entries into up to ten consecutive time-of-day windows starting at the part
     * that time falls in, and rebuilds daily[0] from the windows up to the next Night. The
     * starting part uses nightStartsAfter 1 while window boundaries use 0, so at 23:00 the start
     * is Night and an hour labelled 23:00 is skipped as Evening. It also sets timeOfDay, which
     * slotIndex and timeOfDayAfter read.
     */
    public void groupByTimeOfDay(Context context, long time) {
        if (hourly.length > 0) {
            timeOfDayPeriods = new ForecastPeriod[10];
            for (int period = 0; period < 10; period++) {
                timeOfDayPeriods[period] = new ForecastPeriod();
            }

            // Skip hourly entries until one lies in the current time of day and within 12 hours of the given time
            TimeOfDay currentTimeOfDay = timeOfDayAt(time, 1, context);
            timeOfDay = currentTimeOfDay;
            Calendar startTime = SettingsUtils.getCalendar(context);
            startTime.setTimeInMillis(hourly[0].time);
            Calendar endTime = SettingsUtils.getCalendar(context);
            endTime.setTimeInMillis(time);
            DateFormat df = new SimpleDateFormat("yyyy MMM dd HH:mm:ss");
            AppLog.instance.log("", "groupWeatherResponseInTimeOfDay: dt " + df.format(startTime.getTime()));
            AppLog.instance.log("", "groupWeatherResponseInTimeOfDay: now " + df.format(endTime.getTime()));
            int skipped = 0;
            // The bound keeps at least the last entry, so if no hour matches, grouping starts from
            // the final one.
            while (skipped + 1 < hourly.length) {
                TimeOfDay tod = timeOfDayAt(hourly[skipped].time, 0, context);
                if (tod == currentTimeOfDay && Math.abs(hourly[skipped].time - time) <= 43200000L) {
                    break;
                }
                skipped++;
            }
            AppLog.instance.log("", "groupWeatherResponseInTimeOfDay: skipped: " + String.valueOf(skipped));

            if (daily != null) {
                // The parsed first day is discarded; daily[0] is rebuilt from the merged windows
                // and counts as daylight if any of its hours is daylight.
                daily[0] = new ForecastPeriod();
            }
            // For example, starting at AfterNoon, the AfterNoon and Evening windows go into
            // daily[0] and the Night pass stops it; starting at Night, that first Night window is
            // included.
            boolean mergeDaySymbol = true;
            // Each pass advances currentTimeOfDay even when its window is empty because the hour
            // at skipped belongs to another part; the loop ends after ten windows or when the
            // hours run out.
            for (int tod = 0; tod < 10 && skipped < hourly.length; tod++) {
                // Day symbol collects time of day windows until the first night after the start
                if (tod > 0 && currentTimeOfDay == TimeOfDay.Night) {
                    mergeDaySymbol = false;
                }
                if (mergeDaySymbol && daily != null) {
                    // Both calls start at skipped and cover the same hours; only the second call's
                    // return value advances skipped.
                    mergeSameTimeOfDay(daily[0], skipped, currentTimeOfDay, context, true);
                }
                // time of day window
                int end = mergeSameTimeOfDay(timeOfDayPeriods[tod], skipped, currentTimeOfDay, context, false);
                skipped = end;
                currentTimeOfDay = TimeOfDay.values()[(currentTimeOfDay.ordinal() + 1) % TimeOfDay.values().length];
            }
        }
    }

    // init forecast entry from parsed json data string
    public boolean parseJson(String jsonData, StoredLocation storedLocation, Context context, AppSettings settings) {
        // The raw text is kept even when parsing fails.
        json = jsonData;
        try {
            JSONObject data = new JSONObject(jsonData);
            location = storedLocation;

            JSONObject currentObject = data.getJSONObject("currentWeather");
            JSONObject metaObject = currentObject.getJSONObject("metadata");
            // readTime becomes the reference time for currentHour and for the time-of-day grouping
            // below.
            readTime = parseTime(metaObject.getString("readTime"));

            current = new ForecastPeriod();
            parsePeriod(currentObject, current, ForecastType.CURRENT, settings);

            // daily always ends up non-null: a missing or empty days array leaves one blank
            // period.
            daily = new ForecastPeriod[1];
            daily[0] = new ForecastPeriod();
            if (data.has("forecastDaily")) {
                JSONObject dailyObject = data.getJSONObject("forecastDaily");
                JSONArray array = dailyObject.getJSONArray("days");
                if (array.length() > 0) {
                    daily = new ForecastPeriod[array.length()];
                    for (int i = 0; i < array.length(); i++) {
                        daily[i] = new ForecastPeriod();
                        parsePeriod(array.getJSONObject(i), daily[i], ForecastType.DAILY, settings);
                    }
                }
            }

            if (data.has("forecastHourly")) {
                JSONObject hourlyObject = data.getJSONObject("forecastHourly");
                JSONArray array = hourlyObject.getJSONArray("hours");
                // hourly stays null when the key is missing or the array is empty, which makes
                // parseJson return false after the try block.
                if (array.length() > 0) {
                    hourly = new ForecastPeriod[array.length()];
                    for (int i = 0; i < array.length(); i++) {
                        hourly[i] = new ForecastPeriod();
                        parsePeriod(array.getJSONObject(i), hourly[i], ForecastType.HOURLY, settings);
                    }
                }
            }

            if (data.has("weatherAlerts")) {
                JSONObject alertsObject = data.getJSONObject("weatherAlerts");
                if (alertsObject.has("alerts")) {
                    JSONArray array = alertsObject.getJSONArray("alerts");
                    if (array.length() > 0) {
                        // ForecastEntry fields are reused here: sunrise holds the issued time,
                        // sunset the expiry time, iconUrl the description plus any area name, and
                        // description the details URL.
                        alerts = new ForecastEntry[array.length()];
                        for (int i = 0; i < array.length(); i++) {
                            alerts[i] = new ForecastEntry();
                            JSONObject alert = array.getJSONObject(i);
                            alerts[i].summary = alert.getString("description");
                            alerts[i].sunrise = parseTime(alert.getString("issuedTime"));
                            alerts[i].sunset = parseTime(alert.getString("expireTime"));
                            alerts[i].iconUrl = alert.getString("description");
                            if (alert.has("areaName")) {
                                alerts[i].iconUrl += "\n\n" + alert.getString("areaName");
                            }
                            if (alert.has("detailsUrl")) {
                                alerts[i].description = alert.getString("detailsUrl");
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Any failure, including a missing required key, logs the raw JSON and returns false;
            // fields assigned before the failure keep their values.
            AppLog.instance.log("error", "Exception WeatherForecast init " + e.getMessage() + jsonData);
            return false;
        }

        if (hourly == null) {
            return false;
        }

        // Grouping runs only once hourly is known to exist; the three-hour slots are labelled from
        // readTime's hour.
        int curHour = hourOfDay(readTime, context);
        currentHour = curHour;
        groupByTimeOfDay(context, readTime);
        groupThreeHourly(context, curHour);
        return true;
    }

    /**
     * Returns epoch milliseconds, or 0 when the string does not parse; the stack trace is printed
     * and no ParseException leaves the method.
     */
    public long parseTime(String dateString) {

        Date utcDate = null;
        try {
            utcDate = dateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long time = 0;
        if (utcDate != null) {
            time = utcDate.getTime();
        }
        return time;
    }

}
