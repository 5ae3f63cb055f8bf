/*
 * Checks the weather rules. These cover unit conversions, settings that convert their thresholds
 * when the unit changes, and the clothing flags and symbols ForecastStyler derives from one
 * period. They also cover grouping an hourly forecast into times of day, three-hour blocks and
 * hours, and the ten-minute, ten-kilometre cache rule of OfferListener. Periods and forecasts are
 * built by hand or from generated JSON, so every expected number follows from the inputs.
 */
package app.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import app.settings.AppSettings;
import location.StoredLocation;
import weather.ClothingSettings;
import weather.WeatherSettings;

@RunWith(RobolectricTestRunner.class)
public class ForecastRulesTest {
    final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void unitsConvertBothWaysAndSettingsFollowTheUnit() {
        // 100 °C is 212 °F. 10 m/s is 36 km/h (times 3.6), about 22.369 mph and about 19.438
        // knots. 25.4 mm is one inch. Beaufort is checked only as a round trip.
        assertEquals(212, WeatherSettings.celsiusToFahrenheit(100), 1e-9);
        assertEquals(0, WeatherSettings.toCelsius(32, "fahrenheit"), 1e-9);
        assertEquals(36, WeatherSettings.windFromMps(10, "kmh"), 1e-9);
        assertEquals(22.369, WeatherSettings.windFromMps(10, "mph"), 1e-3);
        assertEquals(19.438, WeatherSettings.windFromMps(10, "knot"), 1e-3);
        assertEquals(10, WeatherSettings.windToMps(WeatherSettings.windFromMps(10, "beaufort"), "beaufort"), 1e-5);
        assertEquals(1, WeatherSettings.rainVolumeFromMetric(25.4, "inch"), 1e-4);
        assertEquals(25.4, WeatherSettings.rainVolumeToMetric(1, "inch"), 1e-3);

        // The "XX" settings hold the metric defaults that the conversions below start from.
        WeatherSettings settings = new WeatherSettings(context, "XX");
        ClothingSettings walking = settings.clothingSettings[0];
        float jacket = walking.jacketMaxTemp, diff = settings.feelsLikeMinDiff, coat = walking.raincoatWindMinSpeed;
        settings.setTemperatureUnit("fahrenheit");
        settings.setWindSpeedUnit("kmh");
        // A temperature limit converts with the +32 offset. feelsLikeMinDiff is a difference, so
        // only the factor 9/5 applies. Wind limits are multiplied by 3.6 into km/h.
        assertEquals(jacket * 9 / 5 + 32, walking.jacketMaxTemp, 1e-3);
        assertEquals(diff * 9 / 5, settings.feelsLikeMinDiff, 1e-3);
        assertEquals(coat * 3.6, walking.raincoatWindMinSpeed, 1e-3);

        // For every clothing profile, the US defaults must equal the metric ones converted and
        // cast to float, with zero tolerance.
        WeatherSettings us = new WeatherSettings(context, "US"), metric = new WeatherSettings(context, "XX");
        for (int t = 0; t < us.clothingSettings.length; t++) {
            ClothingSettings inches = us.clothingSettings[t], mm = metric.clothingSettings[t];
            assertEquals("profile " + t, (float) WeatherSettings.rainVolumeFromMetric(mm.raincoatRainMinIntensity, "inch"), inches.raincoatRainMinIntensity, 0);
            assertEquals("profile " + t, (float) WeatherSettings.windFromMps(mm.raincoatWindMinGust, "mph"), inches.raincoatWindMinGust, 0);
        }
    }

    /**
     * Speed and gust get one value, so a wind threshold on either one is met alike.
     */
    static ForecastPeriod period(String code, double rain, double windMps, int uv) {
        ForecastPeriod day = new ForecastPeriod();
        day.conditionCode = code;
        day.precipitationIntensity = rain;
        day.windSpeed = day.windGust = windMps;
        day.uvIndexMax = uv;
        return day;
    }

    @Test
    public void clothesAndSymbolsFollowTheirThresholds() {
        WeatherSettings settings = new WeatherSettings(context, "DE");
        ClothingSettings cs = settings.clothingSettings[0];
        ForecastStyler styler = new ForecastStyler();
        // The fourth argument is set to the profile's temperature limits. At the winter-jacket
        // limit, flags 5 and 13 are set and 6, 0 and 1 are clear. One degree above the sweater
        // limit sets 9 and clears 8, 2, 3 and 10. At the jacket limit, flag 6 is set.
        boolean[] cold = styler.computeFlags(period("Clear", 0, 0, 0), settings, 0, cs.winterJacketMaxTemp, context).flags;
        assertTrue(cold[5] && cold[13] && !cold[6] && !cold[0] && !cold[1]);
        boolean[] warm = styler.computeFlags(period("Clear", 0, 0, 0), settings, 0, cs.sweaterMaxTemp + 1, context).flags;
        assertTrue(warm[9] && !warm[8] && !warm[2] && !warm[3] && !warm[10]);
        assertTrue(styler.computeFlags(period("Clear", 0, 0, 0), settings, 0, cs.jacketMaxTemp, context).flags[6]);

        // Half the raincoat wind limit, converted from the settings unit to m/s, is calm; twice
        // that reaches the limit.
        double calm = WeatherSettings.windToMps(cs.raincoatWindMinSpeed, settings.windSpeedUnit) / 2;
        // At the umbrella intensity with calm wind, flag 1 is set without 0. At the raincoat
        // intensity, flags 0, 1 and 17 are set. Light rain at the wind limit sets 0 without 1.
        boolean[] drizzle = styler.computeFlags(period("Drizzle", cs.umbrellaRainMinIntensity, calm, 0), settings, 0, 15, context).flags;
        assertTrue(drizzle[1] && !drizzle[0]);
        boolean[] heavy = styler.computeFlags(period("HeavyRain", cs.raincoatRainMinIntensity, calm, 0), settings, 0, 15, context).flags;
        assertTrue(heavy[1] && heavy[0] && heavy[17]);
        boolean[] windy = styler.computeFlags(period("Rain", 1, calm * 2, 0), settings, 0, 15, context).flags;
        assertTrue(windy[0] && !windy[1]);
        // Intensity alone does not set flag 1: a Clear period with intensity 9 keeps it off.
        assertFalse(styler.computeFlags(period("Clear", 9, calm, 0), settings, 0, 15, context).flags[1]);
        // Snow at the snow-boot intensity, one degree above the cap limit, sets 16 and 3.
        boolean[] snow = styler.computeFlags(period("Snow", cs.snowbootsSnowMinIntensity, 0, 0), settings, 0, cs.capMaxTemp + 1, context).flags;
        assertTrue(snow[16] && snow[3]);
        // UV at the high limit sets 24 and 25 but not 22 or 23. UV at the low limit sets 23
        // without 25.
        boolean[] sun = styler.computeFlags(period("Clear", 0, 0, cs.sunCreamHighMinUVIndex), settings, 0, 25, context).flags;
        assertTrue(sun[24] && sun[25] && !sun[22] && !sun[23]);
        boolean[] lowSun = styler.computeFlags(period("Clear", 0, 0, cs.sunCreamLowMinUVIndex), settings, 0, 25, context).flags;
        assertTrue(lowSun[23] && !lowSun[25]);

        // The windy-symbol limit is read as km/h here. At that speed high wind applies, while 0.1
        // m/s does not.
        ForecastPeriod day = period("PartlyCloudy", 0, WeatherSettings.windToMps(settings.windySymbolMinSpeed, "kmh"), 0);
        assertTrue(styler.hasHighWind(day, settings));
        assertFalse(styler.hasHighWind(period("Clear", 0, 0.1, 0), settings));
        day.daylight = false;
        // A night period gets the _night icon; heavy rain maps to its own icon name.
        assertEquals("w_partlycloudy_night", styler.iconName(day, settings));
        assertEquals("w_heavyrain", styler.iconName(period("HeavyRain", 0, 0, 0), settings));
        day.temperatureMax = 20;
        // A felt maximum lower by the full feelsLikeMinDiff counts as a wide range; lower by half
        // of it does not.
        day.apparentTemperatureMax = 20 - settings.feelsLikeMinDiff;
        day.temperatureMin = day.apparentTemperatureMin = 10;
        assertTrue(styler.hasWideRange(day, settings));
        day.apparentTemperatureMax = 20 - settings.feelsLikeMinDiff / 2;
        assertFalse(styler.hasWideRange(day, settings));
        // At precipitation level 2 the period counts as snowy and not rainy, even under a
        // PartlyCloudy code.
        day.precipitationLevel = 2;
        assertTrue(styler.isSnowy(day, settings) && !styler.isRainy(day, settings));
    }

    /** 30 hours from 07:00 local: temperature = hour index, rain at 09:00, snow at 10:00. */
    static String json(long start) {
        // The literal 'Z' is correct only because the formatter is set to UTC.
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        StringBuilder hours = new StringBuilder();
        for (int i = 0; i < 30; i++) {
            if (i > 0) hours.append(',');
            // The temperature equals the hour index, so each grouped period's min and max show
            // which hours it covers. Daylight lasts for the first eleven hours.
            hours.append("{\"forecastStart\":\"").append(iso.format(start + i * 3600000L)).append("\",\"conditionCode\":\"")
                    .append(i == 2 ? "Rain" : i == 3 ? "Snow" : "Clear").append("\",\"daylight\":").append(i < 11)
                    .append(",\"precipitationChance\":0,\"precipitationIntensity\":0,\"temperature\":").append(i)
                    .append(",\"humidity\":0.5,\"windSpeed\":0}");
        }
        return "{\"currentWeather\":{\"metadata\":{\"readTime\":\"" + iso.format(start) + "\"},\"asOf\":\"" + iso.format(start)
                + "\",\"conditionCode\":\"Clear\",\"daylight\":true,\"precipitationIntensity\":0,\"temperature\":0,\"humidity\":0.5,\"windSpeed\":0},"
                + "\"forecastHourly\":{\"hours\":[" + hours + "]}}";
    }

    @Test
    public void hoursAreGroupedIntoTimesOfDayThreeHoursAndHours() {
        // Today at 07:00 local time, where json starts.
        Calendar seven = Calendar.getInstance();
        seven.set(Calendar.HOUR_OF_DAY, 7);
        seven.set(Calendar.MINUTE, 0);
        seven.set(Calendar.SECOND, 0);
        seven.set(Calendar.MILLISECOND, 0);
        WeatherForecast forecast = new WeatherForecast(json(seven.getTimeInMillis()), new StoredLocation("gps"), context, new AppSettings(context));
        assertTrue(forecast.valid);
        assertEquals(WeatherForecast.TimeOfDay.Morning, forecast.timeOfDay);
        // Times of day counted from 07:00, read off the temperatures: hours 0 to 4 (07:00 to
        // 11:59), then 5 to 10, then blocks of six.
        double[][] timesOfDay = {{0, 4}, {5, 10}, {11, 16}, {17, 22}, {23, 28}};
        for (int i = 0; i < timesOfDay.length; i++) {
            assertEquals(timesOfDay[i][0], forecast.timeOfDayPeriods[i].temperatureMin, 0);
            assertEquals(timesOfDay[i][1], forecast.timeOfDayPeriods[i].temperatureMax, 0);
        }
        // The first time of day covers the rain at hour 2 and the snow at hour 3, so it is mixed;
        // the second is all clear.
        assertEquals("MixedRainAndSnow", forecast.timeOfDayPeriods[0].conditionCode);
        assertEquals("Clear", forecast.timeOfDayPeriods[1].conditionCode);
        assertEquals(7, forecast.startHour);
        // Eight three-hour blocks start at hour 0, so the last spans 21 to 23. Block 1 (hours 3 to
        // 5, 10:00 to 13:00) joins snow with clear.
        assertEquals(8, forecast.threeHourPeriods.length);
        assertEquals(21, forecast.threeHourPeriods[7].temperatureMin, 0);
        assertEquals(23, forecast.threeHourPeriods[7].temperatureMax, 0);
        assertEquals("MixedSnowAndClear", forecast.threeHourPeriods[1].conditionCode);
        assertEquals(3, forecast.hourly[3].temperatureMax, 0);

        // In these pairs, with a true third value, (0,0) maps to current, first value 2 maps to
        // timeOfDayPeriods[1] and first value 5 maps to hourly[4]. With a false third value, (2,2)
        // maps to threeHourPeriods[2].
        assertEquals(forecast.current, forecast.periodFor(new WindowInfo(0, 0, true, false)));
        assertEquals(forecast.timeOfDayPeriods[1], forecast.periodFor(new WindowInfo(2, 0, true, false)));
        assertEquals(forecast.hourly[4], forecast.periodFor(new WindowInfo(5, 3, true, false)));
        assertEquals(forecast.threeHourPeriods[2], forecast.periodFor(new WindowInfo(2, 2, false, false)));
        // The second time of day is labelled "Afternoon"; three-hour block 1 is labelled with its
        // clock span.
        assertEquals("Afternoon", forecast.slotLabel(context, new WindowInfo(2, 0, true, false), "HH:mm"));
        assertEquals("10:00 - 13:00", forecast.slotLabel(context, new WindowInfo(1, 2, false, false), "HH:mm"));
    }

    @Test
    public void theCacheServesTenMinutesAndTenKilometres() {
        SharedPreferences prefs = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
        // The cache reads its age from the "WeatherForecastTime" key of these preferences.
        OfferListener cache = new OfferListener(prefs, new AppSettings(context));
        WeatherForecast cached = new WeatherForecast();
        cached.location = new StoredLocation("gps");
        cached.location.latitude = 48.14;
        cached.location.longitude = 11.58;
        StoredLocation near = cached.location.copy(), far = cached.location.copy();
        // One degree of latitude is about 111 km, so +0.08° is about 8.9 km (near) and +0.1° about
        // 11.1 km (far).
        near.latitude += 0.08;
        far.latitude += 0.1;

        // With nothing cached, the server is needed.
        assertTrue(cache.needsWeatherFromServer(null, false, near));
        prefs.edit().putLong("WeatherForecastTime", System.currentTimeMillis() - 9 * 60000).commit();
        // At 9 minutes old, the near place is served from cache. The far one needs the server when
        // the second argument is true, but not when it is false.
        assertFalse(cache.needsWeatherFromServer(cached, true, near));
        assertTrue(cache.needsWeatherFromServer(cached, true, far));
        assertFalse(cache.needsWeatherFromServer(cached, false, far));
        // At 11 minutes the cache time is over. The server is needed with true but still not with
        // false.
        prefs.edit().putLong("WeatherForecastTime", System.currentTimeMillis() - 11 * 60000).commit();
        assertTrue(cache.cacheTimeOver(cached));
        assertTrue(cache.needsWeatherFromServer(cached, true, near));
        assertFalse(cache.needsWeatherFromServer(cached, false, near));
    }
}
