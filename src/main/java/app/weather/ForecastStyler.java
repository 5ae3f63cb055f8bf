/*
 * Turns one ForecastPeriod into clothing flags and display hints. buildFlags calls computeFlags
 * twice, once with the apparent minimum and once with the apparent maximum, each converted to the
 * user's temperature unit. computeFlags converts wind and rain to the user's units and fills
 * groups of indices in a FlagArray from the ClothingSettings that clothingType selects. The other
 * methods derive an icon name, precipitation kind, feels-like gaps and wind levels. The class
 * holds no state, so any method can be called on its own.
 */
package app.weather;

import android.content.Context;

import weather.ClothingSettings;
import weather.WeatherSettings;

public class ForecastStyler {


    public DayFlagsPair buildFlags(ForecastPeriod day, WeatherSettings settings, int clothingType, Context context) {

        DayFlagsPair df = new DayFlagsPair();

        // The today slot is computed from the apparent minimum and the tomorrow slot from the
        // apparent maximum of the same period, and each replaces the empty array that the
        // constructor made.
        df.today = computeFlags(day, settings, clothingType, WeatherSettings.fromCelsius(day.apparentTemperatureMin, settings.temperatureUnit), context);
        df.tomorrow = computeFlags(day, settings, clothingType, WeatherSettings.fromCelsius(day.apparentTemperatureMax, settings.temperatureUnit), context);

        return df;

    }

    public FlagArray computeFlags(ForecastPeriod day, WeatherSettings settings, int clothingType,
                                  double temperature, Context context) {
        FlagArray out = new FlagArray();

        boolean rainy = false;
        boolean snowy = false;
        double windSpeed = WeatherSettings.windFromMps(day.windSpeed, settings.windSpeedUnit);
        double windGust = WeatherSettings.windFromMps(day.windGust, settings.windSpeedUnit);
        double rain = WeatherSettings.rainVolumeFromMetric(day.precipitationIntensity, settings.rainVolumeUnit);
        // This is a substring test, so a code such as "HeavyRain" counts as rainy, while snowy
        // below needs the code to start with "Snow", so "HeavySnow" is not snowy.
        if (day.conditionCode.contains("Hurricane") || day.conditionCode.contains("TropicalStorm") || day.conditionCode.contains("Thunderstorm") || day.conditionCode.contains("Rain") || day.conditionCode.contains("Drizzle") || day.conditionCode.contains("Showers") || day.conditionCode.contains("Sleet") || day.conditionCode.contains("Hail")) {
            rainy = true;
        }
        if (day.conditionCode.startsWith("Snow")) {
            snowy = true;
        }

        // clothingType indexes the settings array directly, so a value outside its bounds throws
        // ArrayIndexOutOfBoundsException.
        ClothingSettings cs = settings.clothingSettings[clothingType];

        // 0-1: rain clothes
        if (rainy && rain >= cs.umbrellaRainMinIntensity) {
            // This branch runs only when the period is rainy and the rain reaches
            // umbrellaRainMinIntensity. A wind speed or gust at or above either raincoat limit
            // sets flag 0 alone.
            if (windSpeed >= cs.raincoatWindMinSpeed || windGust >= cs.raincoatWindMinGust) {
                out.flags[0] = true;
            } else {
                // In calm weather flag 1 is always set, and flag 0 is added when rain also reaches
                // raincoatRainMinIntensity, so both can be true at once.
                out.flags[1] = true;
                if (rain >= cs.raincoatRainMinIntensity) {
                    out.flags[0] = true;
                }
            }
        }
        // 5-9: jackets
        if (temperature <= cs.winterJacketMaxTemp) {
            // Limits are tested from coldest up with <=, so exactly one jacket flag is set. For
            // example, with winter 0, jacket 10 and thin 15, a temperature of 12 sets flag 7.
            out.flags[5] = true;
        } else if (temperature <= cs.jacketMaxTemp) {
            out.flags[6] = true;
        } else if (temperature <= cs.thinJacketMaxTemp) {
            out.flags[7] = true;
        } else if (temperature <= cs.sweaterMaxTemp) {
            out.flags[8] = true;
        } else {
            out.flags[9] = true;
        }

        // 13-15: legs
        if (temperature <= cs.winterPantsMaxTemp) {
            // Exactly one legs flag is set, and flag 15 catches everything above pantsMaxTemp.
            out.flags[13] = true;
        } else if (temperature <= cs.pantsMaxTemp) {
            out.flags[14] = true;
        } else {
            out.flags[15] = true;
        }
        // 16-21: feet
        if (snowy && rain >= cs.snowbootsSnowMinIntensity) {
            // Snow is tested first and compared against the same converted rain value. Rubber
            // boots need rain, enough volume and a cold enough temperature. Otherwise the
            // temperature tiers pick exactly one feet flag.
            out.flags[16] = true;
        } else if (rainy && rain >= cs.rubberBoots && temperature <= cs.rubberBootsMaxTemp) {
            out.flags[17] = true;
        } else if (temperature <= cs.bootsMaxTemp) {
            out.flags[18] = true;
        } else if (temperature <= cs.shoesMaxTemp) {
            out.flags[19] = true;
        } else if (temperature <= cs.thinShoesMaxTemp) {
            out.flags[20] = true;
        } else {
            out.flags[21] = true;
        }
        // 2-4: caps and scarf
        if (temperature <= cs.wintercapMaxTemp) {
            out.flags[2] = true;
        } else if (temperature <= cs.capMaxTemp || snowy) {
            // At most one cap flag is set. Snow forces flag 3 whenever the winter cap limit is not
            // met, and the scarf at flag 4 is decided separately.
            out.flags[3] = true;
        }
        if (temperature <= cs.scarfMaxTemp) {
            out.flags[4] = true;
        }

        // 10-12: hands
        if (temperature <= cs.winterglovesMaxTemp) {
            // At most one hands flag is set, and none is set above glovesthinMaxTemp.
            out.flags[10] = true;
        } else if (temperature <= cs.glovesMaxTemp) {
            out.flags[11] = true;
        } else if (temperature <= cs.glovesthinMaxTemp) {
            out.flags[12] = true;
        }

        // 22-24: sun cream
        int index = day.uvIndexMax;
        // The high level is tested first, so at most one sun-cream flag is set. Medium maps to
        // index 22 and low to index 23. Sunglasses are decided separately.
        if (index >= cs.sunCreamHighMinUVIndex) {
            out.flags[24] = true;
        } else if (index >= cs.sunCreamMediumMinUVIndex) {
            out.flags[22] = true;
        } else if (index >= cs.sunCreamLowMinUVIndex) {
            out.flags[23] = true;
        }
        // 25: sunglasses
        if (index >= cs.sunglassesMinUVIndex) {
            out.flags[25] = true;
        }
        return out;

    }

    public String iconName(ForecastPeriod day, WeatherSettings settings) {
        double rain = WeatherSettings.rainVolumeFromMetric(day.precipitationIntensity, settings.rainVolumeUnit);
        String s = day.conditionCode;
        // "PartlyCloudy" at night yields "w_partlycloudy_night", and "Rain" yields "w_rain".
        if (s.contains("Clear") || "MostlyCloudy".equals(s) || "PartlyCloudy".equals(s)) {
            if (day.daylight) {
                s += "_day";
            } else {
                s += "_night";
            }
        }
        return "w_" + s.toLowerCase();
    }

    public boolean isRainy(ForecastPeriod day, WeatherSettings settings) {
        // Rainy and snowy here are read from precipitationLevel values 1 and 2, not from the condition
        // code used in computeFlags.
        return day.precipitationLevel == 1;
    }

    public boolean isSnowy(ForecastPeriod day, WeatherSettings settings) {
        return day.precipitationLevel == 2;
    }

    public boolean hasWideRange(ForecastPeriod day, WeatherSettings settings) {
        // True when either the minimum or the maximum gap between actual and apparent temperature
        // reaches feelsLikeMinDiff.
        return hasTempDiff(day, settings) || hasTempSwing(day, settings);
    }

    public boolean hasTempSwing(ForecastPeriod day, WeatherSettings settings) {
        double max = WeatherSettings.fromCelsius(day.temperatureMax, settings.temperatureUnit);
        double max2 = WeatherSettings.fromCelsius(day.apparentTemperatureMax, settings.temperatureUnit);
        // Both values are converted before subtracting, so the gap is in the user's unit. For
        // example, 20 and 17 with a limit of 3 gives true.
        return Math.abs(max - max2) >= settings.feelsLikeMinDiff;
    }

    public boolean hasTempDiff(ForecastPeriod day, WeatherSettings settings) {
        double min = WeatherSettings.fromCelsius(day.temperatureMin, settings.temperatureUnit);
        double min2 = WeatherSettings.fromCelsius(day.apparentTemperatureMin, settings.temperatureUnit);
        return Math.abs(min - min2) >= settings.feelsLikeMinDiff;
    }

    public boolean hasHighWind(ForecastPeriod day, WeatherSettings settings) {
        double windSpeed = WeatherSettings.windFromMps(day.windSpeed, settings.windSpeedUnit);
        double windGust = WeatherSettings.windFromMps(day.windGust, settings.windSpeedUnit);

        // Either speed or gust alone is enough. hasStrongWind applies the same test with the
        // second pair of limits.
        return windSpeed >= settings.windySymbolMinSpeed
                || windGust >= settings.windySymbolMinGust;
    }

    public boolean hasStrongWind(ForecastPeriod day, WeatherSettings settings) {
        double windSpeed = WeatherSettings.windFromMps(day.windSpeed, settings.windSpeedUnit);
        double windGust = WeatherSettings.windFromMps(day.windGust, settings.windSpeedUnit);

        return windSpeed >= settings.windySymbolMinSpeed2
                || windGust >= settings.windySymbolMinGust2;
    }

}
