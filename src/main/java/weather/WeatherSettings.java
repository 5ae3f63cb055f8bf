/*
 * Holds weather display settings and eleven clothing profiles, and converts thresholds between
 * temperature, wind and rain units. The constructor fills each profile from a preset while the
 * units are Celsius, metres per second and millimetres, then switches units for US or DE through
 * the unit setters. Those setters convert every stored threshold through its metric value before
 * storing the new unit name. Static helpers do the raw conversions and formatting, and they treat
 * any unit string they do not recognize as the metric unit. load applies the stored units first
 * and then overwrites thresholds, while save writes thresholds in the current units beside the
 * unit names.
 */
package weather;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.Serializable;

import logging.AppLog;

public class WeatherSettings implements Serializable {

    // settings for the profiles
    public ClothingSettings[] clothingSettings;
    /**
     * Selects the active profile. Rain and wind unit changes convert every profile.
     */
    public int clothIndex = 0;

    /**
     * Compared case-insensitively against fahrenheit; any other text counts as Celsius in
     * conversions and labels.
     */
    public String temperatureUnit = "celsius";
    /**
     * A temperature difference, not a reading: setTemperatureUnit converts it without the
     * 32-degree offset, so 3 in Celsius becomes 5.4 in Fahrenheit.
     */
    public float feelsLikeMinDiff = 3;
    /**
     * The four float temperature fields here are converted by setTemperatureUnit; the two relative
     * humidity integers are not.
     */
    public float humiditySymbolTempStart = 19;
    public float humiditySymbol2TempStart = 28;
    public float humiditySymbolTempOrientation = 30;
    public float humiditySymbolTempOrientation2 = 30;
    public int humiditySymbolMinRH = 45;
    public int humiditySymbolMinRH2 = 80;
    /**
     * Wind thresholds in windSpeedUnit, converted by setWindSpeedUnit together with each profile's
     * raincoat wind minima.
     */
    public float windySymbolMinSpeed = 7;
    public float windySymbolMinSpeed2 = 12;
    public float windySymbolMinGust = 9;
    public float windySymbolMinGust2 = 14;
    /**
     * Recognized names are kmh, beaufort, knot and mph; anything else is handled as metres per
     * second.
     */
    public String windSpeedUnit = "mps";
    /**
     * Only inch is recognized; everything else means millimetres.
     */
    public String rainVolumeUnit = "mm";
    public int weatherSlideDuration = 3;

    public boolean weatherShowCurrent = true;
    public boolean weatherNextDayOnEvening = true;
    public boolean weatherCompactView = true;
    public int forecastResolution = 0;
    public boolean locationLiveUpdate;

    // indices of the profiles
    public static int activityIndexWalking = 0;
    /**
     * Together with activityIndexWalking these constants run from 0 to 10 and index
     * clothingSettings directly, and the array length of 11 in the constructor must exceed the
     * largest. They are not final, so reassigning one would send presets, load and save to another
     * slot.
     */
    public static int activityIndexWalkingFreezingQuickly = 1;
    public static int activityIndexWalkingFreezingSlowly = 2;
    public static int activityIndexBeachMountains = 3;
    public static int activityIndexBeachLightSkin = 4;
    public static int activityIndexBeachDarkSkin = 5;
    public static int activityIndexStandingSitting = 6;
    public static int activityIndexJogging = 7;
    public static int activityIndexBicycling = 8;
    public static int activityIndexChildrenToSchool = 9;
    public static int activityIndexWaterSports = 10;

    /**
     * Holds each of the eleven indices exactly once, in a sequence that differs from their
     * numbering, with activityIndexWalking last.
     */
    public static int activityOrder[] =
            {
                    activityIndexBeachMountains,
                    activityIndexBeachLightSkin,
                    activityIndexBeachDarkSkin,
                    activityIndexWalkingFreezingQuickly,
                    activityIndexWalkingFreezingSlowly,
                    activityIndexWaterSports,
                    activityIndexChildrenToSchool,
                    activityIndexJogging,
                    activityIndexStandingSitting,
                    activityIndexBicycling,
                    activityIndexWalking};

    public boolean showClothesSymbols = true;
    public String weatherIconFile = "weather_and_clothes";

    /**
     * Every profile starts as a fresh ClothingSettings, so each preset's relative shifts start
     * from the field defaults. The country check runs only after all presets, because the presets
     * are written in metric units and the unit setters then convert them. A null country throws
     * NullPointerException at compareToIgnoreCase.
     */
    public WeatherSettings(Context context, String country) {

        // The size of 11 must cover the highest activity index, which is 10.
        clothingSettings = new ClothingSettings[11];
        for (int t = 0; t < clothingSettings.length; t++)
            clothingSettings[t] = new ClothingSettings();
        clothingSettings[activityIndexWalking].setWalking(context);
        clothingSettings[activityIndexWalkingFreezingQuickly].setWalkingFreezingQuickly(context);
        clothingSettings[activityIndexWalkingFreezingSlowly].setWalkingFreezingSlowly(context);
        clothingSettings[activityIndexBeachMountains].setBeachMountains(context);
        clothingSettings[activityIndexBeachLightSkin].setBeachLightSkin(context);
        clothingSettings[activityIndexBeachDarkSkin].setBeachDarkSkin(context);
        clothingSettings[activityIndexStandingSitting].setStandingSitting(context);
        clothingSettings[activityIndexJogging].setJogging(context);
        clothingSettings[activityIndexBicycling].setBicycling(context);
        clothingSettings[activityIndexChildrenToSchool].setChildrenToSchool(context);
        clothingSettings[activityIndexWaterSports].setWaterSports(context);

        // US switches all three units and DE switches only wind to kmh; any other code keeps
        // Celsius, metres per second and millimetres.
        if (country.compareToIgnoreCase("US") == 0) {
            AppLog.instance.log("", "Changing units to US country");
            setTemperatureUnit("fahrenheit");
            setWindSpeedUnit("mph");
            setRainVolumeUnit("inch");
        } else if (country.compareToIgnoreCase("DE") == 0) {
            AppLog.instance.log("", "Changing units to DE country");
            setWindSpeedUnit("kmh");
        }
    }

    /**
     * 100000/3937 is about 25.4 millimetres per inch, so 1 inch becomes 25.4 mm; every other unit
     * is returned unchanged.
     */
    public static double rainVolumeToMetric(double val, String rainVolumeUnit) {
        double r = val;
        if (rainVolumeUnit.compareToIgnoreCase("inch") == 0) {
            r = val * 100000.0 / 3937.0;
        }
        return r;
    }

    /**
     * Inverse of rainVolumeToMetric: the default raincoat threshold of 7.6 mm becomes about 0.299
     * inch.
     */
    public static double rainVolumeFromMetric(double val, String rainVolumeUnit) {
        double r = val;
        if (rainVolumeUnit.compareToIgnoreCase("inch") == 0) {
            r = val * 3937.0 / 100000.0;
        }
        return r;
    }

    /**
     * Beaufort force B maps to 0.836 times B to the power 1.5 in m/s; force 4 gives 0.836 times 8,
     * which is 6.688.
     */
    private static double beaufortToMps(double val) {
        return 0.836 * Math.pow(val, 1.5);
    }

    /**
     * 10 Celsius gives 10 times 9 divided by 5, plus 32, which is 50 Fahrenheit.
     */
    public static double celsiusToFahrenheit(double val) {
        return val * 9.0 / 5.0 + 32;
    }

    /**
     * Only fahrenheit triggers a conversion; any other unit returns the Celsius value unchanged.
     */
    public static double fromCelsius(double val, String temperatureUnit) {
        double r = val;
        if (temperatureUnit.compareToIgnoreCase("fahrenheit") == 0) {
            r = celsiusToFahrenheit(val);
        }
        return r;
    }

    /**
     * 50 Fahrenheit gives (50 - 32) times 5 divided by 9, which is 10 Celsius; the 5. literal
     * keeps the division in double.
     */
    public static double fahrenheitToCelsius(double val) {
        return (val - 32) * 5. / 9;
    }

    /**
     * Expects a value in millimetres and converts it for display with two decimals; with inch, 7.6
     * becomes "0.30 in/h". String.format without a locale uses the default locale, so the decimal
     * separator can be a comma.
     */
    public static String formatRainVolume(double value, String rainVolumeUnit) {
        double v = WeatherSettings.rainVolumeFromMetric(value, rainVolumeUnit);
        String r = String.format("%.2f %s", v, WeatherSettings.rainVolumeUnitLabel(rainVolumeUnit));
        return r;
    }

    /**
     * The label is appended with no space, giving for example 71°F.
     */
    public static String formatTemperatureWithUnit(double value, String temperatureUnit, boolean includeUnit) {
        String r = formatTemperature(value, temperatureUnit);
        if (includeUnit)
            r = r + temperatureUnitLabel(temperatureUnit);
        return r;
    }

    /**
     * Converts the value, then rounds it to a whole degree with Math.round, which rounds halves
     * up. For example, 21.6 Celsius in Fahrenheit is 70.88 and shows as 71, and -0.5 shows as 0.
     */
    public static String formatTemperature(double value, String temperatureUnit) {
        return String.format("%d", (int) Math.round(WeatherSettings.fromCelsius(value, temperatureUnit)));
    }

    /**
     * The cast to int truncates toward zero instead of rounding, so 3.9 m/s shows as 3 m/s.
     */
    public static String formatWindSpeed(double value, String speedUnit) {
        return String.format("%d %s", (int) windFromMps(value, speedUnit), windSpeedUnitLabel(speedUnit));
    }

    /**
     * Any unit other than inch gets the millimetre label.
     */
    public static String rainVolumeUnitLabel(String rainVolumeUnit) {
        if (rainVolumeUnit.compareToIgnoreCase("inch") == 0)
            return "in/h";
        else
            return "mm/h";
    }

    public static String temperatureUnitLabel(String temperatureUnit) {
        if (temperatureUnit.compareToIgnoreCase("fahrenheit") == 0) {
            return "°F";
        } else
            return "°C";
    }

    /**
     * Tests the same names in the same order as windFromMps, so a converted value and its label
     * match; unknown names get m/s.
     */
    public static String windSpeedUnitLabel(String speedUnit) {
        String unit;
        if (speedUnit.compareToIgnoreCase("kmh") == 0) {
            unit = "km/h";
        } else if (speedUnit.compareToIgnoreCase("beaufort") == 0)
            unit = "bft";
        else if (speedUnit.compareToIgnoreCase("knot") == 0)
            unit = "kts";
        else if (speedUnit.compareToIgnoreCase("mph") == 0)
            unit = "mph";
        else
            unit = "m/s";
        return unit;
    }

    /**
     * 36 km/h gives 10 m/s.
     */
    public static double kmhToMps(double val) {
        return val / 3.6;
    }

    /**
     * 463/900 is about 0.5144 m/s per knot, so 10 knots is about 5.14 m/s.
     */
    private static double knotsToMps(double val) {
        return val * 463.0 / 900.0;
    }

    /**
     * 0.44704 m/s per mile per hour.
     */
    private static double mphToMps(double val) {
        return val * 0.44704;
    }

    /**
     * Inverse of beaufortToMps. The exponent 2f/3 is computed in float, so a round trip lands near
     * a whole force but not exactly on it, for example slightly above 4 for 6.688 m/s.
     */
    public static double mpsToBeaufort(double val) {
        return Math.pow(val / 0.836, 2f / 3);
    }

    public static double mpsToKmh(double val) {
        return val * 3.6;
    }

    public static double mpsToKnots(double val) {
        return val * 900.0 / 463.0; // 1852/3600
    }

    public static double mpsToMph(double val) {
        return val / 0.44704;
    }

    /**
     * Inverse of fromCelsius; the same fahrenheit test decides whether anything changes.
     */
    public static double toCelsius(double val, String temperatureUnit) {
        double r = val;
        if (temperatureUnit.compareToIgnoreCase("fahrenheit") == 0)
            r = fahrenheitToCelsius(val);
        return r;
    }

    /**
     * Unknown names return the value untouched, matching windToMps, so a round trip through both
     * restores the value up to rounding.
     */
    public static double windFromMps(double val, String speedUnit) {
        double r = val;
        if (speedUnit.compareToIgnoreCase("kmh") == 0)
            r = mpsToKmh(val);
        else if (speedUnit.compareToIgnoreCase("beaufort") == 0)
            r = mpsToBeaufort(val);
        else if (speedUnit.compareToIgnoreCase("knot") == 0)
            r = mpsToKnots(val);
        else if (speedUnit.compareToIgnoreCase("mph") == 0)
            r = mpsToMph(val);
        return r;
    }

    /**
     * Converts a threshold to m/s using the same four names as windFromMps.
     */
    public static double windToMps(double val, String speedUnit) {
        double r = val;
        if (speedUnit.compareToIgnoreCase("kmh") == 0)
            r = kmhToMps(val);
        else if (speedUnit.compareToIgnoreCase("beaufort") == 0)
            r = beaufortToMps(val);
        else if (speedUnit.compareToIgnoreCase("knot") == 0)
            r = knotsToMps(val);
        else if (speedUnit.compareToIgnoreCase("mph") == 0)
            r = mphToMps(val);
        return r;
    }

    /**
     * Converts from the old unit through metric into the new one before storing the new unit name.
     * Setting the name first would make the conversion a no-op. Every profile is converted.
     */
    public void setRainVolumeUnit(String rainVolumeUnitNew) {
        for (int t = 0; t < clothingSettings.length; t++) {
            ClothingSettings cs = clothingSettings[t];
            // For a switch from mm to inch, 7.6 becomes about 0.2992. Each result is cast back to
            // float, so switching units back and forth can drift by float rounding.
            cs.raincoatRainMinIntensity = (float) WeatherSettings.rainVolumeFromMetric(WeatherSettings.rainVolumeToMetric(cs.raincoatRainMinIntensity, rainVolumeUnit), rainVolumeUnitNew);
            cs.rubberBoots = (float) WeatherSettings.rainVolumeFromMetric(WeatherSettings.rainVolumeToMetric(cs.rubberBoots, rainVolumeUnit), rainVolumeUnitNew);
            cs.snowbootsSnowMinIntensity = (float) WeatherSettings.rainVolumeFromMetric(WeatherSettings.rainVolumeToMetric(cs.snowbootsSnowMinIntensity, rainVolumeUnit), rainVolumeUnitNew);
            cs.umbrellaRainMinIntensity = (float) WeatherSettings.rainVolumeFromMetric(WeatherSettings.rainVolumeToMetric(cs.umbrellaRainMinIntensity, rainVolumeUnit), rainVolumeUnitNew);
        }
        rainVolumeUnit = rainVolumeUnitNew;
    }

    /**
     * Every formula reads temperatureUnit as the old unit, so assigning the new unit must stay
     * last. Calling with the current unit converts each value to itself.
     */
    public void setTemperatureUnit(String temperatureUnitNew) {
        // Converts the difference by converting both it and zero as readings and subtracting: 3
        // Celsius gives 37.4 - 32, which is 5.4 Fahrenheit.
        feelsLikeMinDiff = (float) WeatherSettings.fromCelsius(WeatherSettings.toCelsius(feelsLikeMinDiff, temperatureUnit), temperatureUnitNew) - (float) WeatherSettings.fromCelsius(WeatherSettings.toCelsius(0, temperatureUnit), temperatureUnitNew);
        humiditySymbolTempOrientation = (float) WeatherSettings.fromCelsius(WeatherSettings.toCelsius(humiditySymbolTempOrientation, temperatureUnit), temperatureUnitNew);
        humiditySymbolTempOrientation2 = (float) WeatherSettings.fromCelsius(WeatherSettings.toCelsius(humiditySymbolTempOrientation2, temperatureUnit), temperatureUnitNew);
        humiditySymbolTempStart = (float) WeatherSettings.fromCelsius(WeatherSettings.toCelsius(humiditySymbolTempStart, temperatureUnit), temperatureUnitNew);
        humiditySymbol2TempStart = (float) WeatherSettings.fromCelsius(WeatherSettings.toCelsius(humiditySymbol2TempStart, temperatureUnit), temperatureUnitNew);

        // As with rain and wind, temperature thresholds are converted for every profile.
        for (int t = 0; t < clothingSettings.length; t++) {
            ClothingSettings cs = clothingSettings[t];
            // For example, jacketMaxTemp 10 Celsius becomes 50 Fahrenheit. rubberBootsMaxTemp is
            // converted here even though shiftTemperatures leaves it alone.
            cs.winterJacketMaxTemp = (float) WeatherSettings.fromCelsius(WeatherSettings.toCelsius(cs.winterJacketMaxTemp, temperatureUnit), temperatureUnitNew);
            cs.jacketMaxTemp = (float) WeatherSettings.fromCelsius(WeatherSettings.toCelsius(cs.jacketMaxTemp, temperatureUnit), temperatureUnitNew);
            cs.thinJacketMaxTemp = (float) WeatherSettings.fromCelsius(WeatherSettings.toCelsius(cs.thinJacketMaxTemp, temperatureUnit), temperatureUnitNew);
            cs.sweaterMaxTemp = (float) WeatherSettings.fromCelsius(WeatherSettings.toCelsius(cs.sweaterMaxTemp, temperatureUnit), temperatureUnitNew);
            cs.winterPantsMaxTemp = (float) WeatherSettings.fromCelsius(WeatherSettings.toCelsius(cs.winterPantsMaxTemp, temperatureUnit), temperatureUnitNew);
            cs.pantsMaxTemp = (float) WeatherSettings.fromCelsius(WeatherSettings.toCelsius(cs.pantsMaxTemp, temperatureUnit), temperatureUnitNew);
            cs.rubberBootsMaxTemp = (float) WeatherSettings.fromCelsius(WeatherSettings.toCelsius(cs.rubberBootsMaxTemp, temperatureUnit), temperatureUnitNew);
            cs.bootsMaxTemp = (float) WeatherSettings.fromCelsius(WeatherSettings.toCelsius(cs.bootsMaxTemp, temperatureUnit), temperatureUnitNew);
            cs.shoesMaxTemp = (float) WeatherSettings.fromCelsius(WeatherSettings.toCelsius(cs.shoesMaxTemp, temperatureUnit), temperatureUnitNew);
            cs.thinShoesMaxTemp = (float) WeatherSettings.fromCelsius(WeatherSettings.toCelsius(cs.thinShoesMaxTemp, temperatureUnit), temperatureUnitNew);
            cs.wintercapMaxTemp = (float) WeatherSettings.fromCelsius(WeatherSettings.toCelsius(cs.wintercapMaxTemp, temperatureUnit), temperatureUnitNew);
            cs.capMaxTemp = (float) WeatherSettings.fromCelsius(WeatherSettings.toCelsius(cs.capMaxTemp, temperatureUnit), temperatureUnitNew);
            cs.scarfMaxTemp = (float) WeatherSettings.fromCelsius(WeatherSettings.toCelsius(cs.scarfMaxTemp, temperatureUnit), temperatureUnitNew);
            cs.winterglovesMaxTemp = (float) WeatherSettings.fromCelsius(WeatherSettings.toCelsius(cs.winterglovesMaxTemp, temperatureUnit), temperatureUnitNew);
            cs.glovesMaxTemp = (float) WeatherSettings.fromCelsius(WeatherSettings.toCelsius(cs.glovesMaxTemp, temperatureUnit), temperatureUnitNew);
            cs.glovesthinMaxTemp = (float) WeatherSettings.fromCelsius(WeatherSettings.toCelsius(cs.glovesthinMaxTemp, temperatureUnit), temperatureUnitNew);
        }
        temperatureUnit = temperatureUnitNew;
    }

    /**
     * The old windSpeedUnit must still hold the previous unit while converting. Raincoat wind
     * limits change for every profile.
     */
    public void setWindSpeedUnit(String windSpeedUnitNew) {
        // Switching to kmh turns 7 m/s into 25.2 km/h.
        windySymbolMinSpeed = (float) WeatherSettings.windFromMps(WeatherSettings.windToMps(windySymbolMinSpeed, windSpeedUnit), windSpeedUnitNew);
        windySymbolMinSpeed2 = (float) WeatherSettings.windFromMps(WeatherSettings.windToMps(windySymbolMinSpeed2, windSpeedUnit), windSpeedUnitNew);
        windySymbolMinGust = (float) WeatherSettings.windFromMps(WeatherSettings.windToMps(windySymbolMinGust, windSpeedUnit), windSpeedUnitNew);
        windySymbolMinGust2 = (float) WeatherSettings.windFromMps(WeatherSettings.windToMps(windySymbolMinGust2, windSpeedUnit), windSpeedUnitNew);
        for (int t = 0; t < clothingSettings.length; t++) {
            ClothingSettings cs = clothingSettings[t];
            // The default raincoatWindMinSpeed of 7 m/s becomes about 15.66 mph for the US.
            cs.raincoatWindMinSpeed = (float) WeatherSettings.windFromMps(WeatherSettings.windToMps(cs.raincoatWindMinSpeed, windSpeedUnit), windSpeedUnitNew);
            cs.raincoatWindMinGust = (float) WeatherSettings.windFromMps(WeatherSettings.windToMps(cs.raincoatWindMinGust, windSpeedUnit), windSpeedUnitNew);
        }
        // Assigned only after all conversions, because they read the old unit from this field.
        windSpeedUnit = windSpeedUnitNew;
    }

    /**
     * Units are applied through the setters first so defaults are converted into the stored units.
     * The stored thresholds loaded afterwards are already in those units and overwrite the
     * converted defaults. Profiles are loaded after clothIndex, so unit conversion above touches
     * the default profiles rather than the stored ones.
     */
    public void load(SharedPreferences p) {
        // When a key is absent, the fallback is the current unit, so the setter converts to the
        // same unit and changes nothing. Each setter touches only its own fields, so the three can
        // run in any order among themselves.
        setTemperatureUnit(p.getString("temperatureUnit", temperatureUnit));
        setWindSpeedUnit(p.getString("windSpeedUnit", windSpeedUnit));
        setRainVolumeUnit(p.getString("rainVolumeUnit", rainVolumeUnit));

        // A key that was never saved keeps the default just converted into the current unit, so
        // the fallback is already in the right unit.
        feelsLikeMinDiff = p.getFloat("feelsLikeMinDiff", feelsLikeMinDiff);
        humiditySymbolTempStart = p.getFloat("humiditySymbolTempStart", humiditySymbolTempStart);
        humiditySymbol2TempStart = p.getFloat("humiditySymbol2TempStart", humiditySymbol2TempStart);
        humiditySymbolTempOrientation = p.getFloat("humiditySymbolTempOrientation", humiditySymbolTempOrientation);
        humiditySymbolTempOrientation2 = p.getFloat("humiditySymbolTempOrientation2", humiditySymbolTempOrientation2);
        humiditySymbolMinRH = p.getInt("humiditySymbolMinRH", humiditySymbolMinRH);
        humiditySymbolMinRH2 = p.getInt("humiditySymbolMinRH2", humiditySymbolMinRH2);
        windySymbolMinSpeed = p.getFloat("windySymbolMinSpeed", windySymbolMinSpeed);
        windySymbolMinSpeed2 = p.getFloat("windySymbolMinSpeed2", windySymbolMinSpeed2);
        windySymbolMinGust = p.getFloat("windySymbolMinGust", windySymbolMinGust);
        windySymbolMinGust2 = p.getFloat("windySymbolMinGust2", windySymbolMinGust2);

        weatherSlideDuration = p.getInt("weatherSlideDuration", weatherSlideDuration);
        weatherShowCurrent = p.getBoolean("weatherShowCurrent", weatherShowCurrent);
        weatherNextDayOnEvening = p.getBoolean("weatherNextDayOnEvening", weatherNextDayOnEvening);
        weatherCompactView = p.getBoolean("weatherCompactView", weatherCompactView);
        forecastResolution = p.getInt("forecastResolution", forecastResolution);
        locationLiveUpdate = p.getBoolean("weatherLocationLiveUpdate", locationLiveUpdate);

        // Read without a range check; toString uses it as an index into clothingSettings.
        clothIndex = p.getInt("clothIndex", clothIndex);
        // The suffix v3_ plus the index must match save; each profile reads its thresholds in the
        // stored units.
        for (int t = 0; t < clothingSettings.length; t++)
            clothingSettings[t].load(p, "v3_" + String.valueOf(t));
        showClothesSymbols = p.getBoolean("showClothesSymbols", showClothesSymbols);
        weatherIconFile = p.getString("weatherIconFile", weatherIconFile);
    }

    /**
     * Uses clothIndex as an array index, so a value outside 0 to 10 throws
     * ArrayIndexOutOfBoundsException; only the active profile is included.
     */
    public String toString() {
        String s = ", temperatureUnit='" + temperatureUnit + "'";
        s += ", feelsLikeMinDiff='" + feelsLikeMinDiff + "'";
        s += ", humiditySymbolTempStart='" + humiditySymbolTempStart + "'";
        s += ", humiditySymbol2TempStart='" + humiditySymbol2TempStart + "'";
        s += ", humiditySymbolTempOrientation='" + humiditySymbolTempOrientation + "'";
        s += ", humiditySymbolTempOrientation2='" + humiditySymbolTempOrientation2 + "'";
        s += ", humiditySymbolMinRH='" + humiditySymbolMinRH + "'";
        s += ", humiditySymbolMinRH2='" + humiditySymbolMinRH2 + "'";
        s += ", windySymbolMinSpeed='" + windySymbolMinSpeed + "'";
        s += ", windySymbolMinSpeed2='" + windySymbolMinSpeed2 + "'";
        s += ", windySymbolMinGust='" + windySymbolMinGust + "'";
        s += ", windySymbolMinGust2='" + windySymbolMinGust2 + "'";

        s += ", weatherSlideDuration='" + weatherSlideDuration + "'";
        s += ", weatherShowCurrent='" + weatherShowCurrent + "'";
        s += ", weatherNextDayOnEvening='" + weatherNextDayOnEvening + "'";
        s += ", weatherCompactView='" + weatherCompactView + "'";
        s += ", forecastResolution='" + forecastResolution + "'";
        s += ", weatherLocationLiveUpdate='" + locationLiveUpdate + "'";

        s += ", clothIndex='" + clothIndex + "'";
        s += ", clothSettings='" + clothingSettings[clothIndex].toString() + "'";
        s += ", showClothesSymbols='" + showClothesSymbols + "'";
        s += ", iconFile='" + weatherIconFile + "'";
        return s;
    }

    /**
     * Saves the unit names beside thresholds kept in those units, which load relies on when it
     * applies the units before reading thresholds. Nothing is written until the caller commits or
     * applies the editor.
     */
    public void save(SharedPreferences.Editor p) {
        p.putString("temperatureUnit", temperatureUnit);
        p.putFloat("feelsLikeMinDiff", feelsLikeMinDiff);
        p.putFloat("humiditySymbolTempStart", humiditySymbolTempStart);
        p.putFloat("humiditySymbol2TempStart", humiditySymbol2TempStart);
        p.putFloat("humiditySymbolTempOrientation", humiditySymbolTempOrientation);
        p.putFloat("humiditySymbolTempOrientation2", humiditySymbolTempOrientation2);
        p.putInt("humiditySymbolMinRH", humiditySymbolMinRH);
        p.putInt("humiditySymbolMinRH2", humiditySymbolMinRH2);
        p.putFloat("windySymbolMinSpeed", windySymbolMinSpeed);
        p.putFloat("windySymbolMinSpeed2", windySymbolMinSpeed2);
        p.putFloat("windySymbolMinGust", windySymbolMinGust);
        p.putFloat("windySymbolMinGust2", windySymbolMinGust2);
        p.putString("windSpeedUnit", windSpeedUnit);
        p.putString("rainVolumeUnit", rainVolumeUnit);

        p.putInt("weatherSlideDuration", weatherSlideDuration);
        p.putBoolean("weatherShowCurrent", weatherShowCurrent);
        p.putBoolean("weatherNextDayOnEvening", weatherNextDayOnEvening);
        p.putBoolean("weatherCompactView", weatherCompactView);
        p.putInt("forecastResolution", forecastResolution);
        p.putBoolean("weatherLocationLiveUpdate", locationLiveUpdate);

        p.putInt("clothIndex", clothIndex);
        // Uses the same v3_ suffix as load.
        for (int t = 0; t < clothingSettings.length; t++)
            clothingSettings[t].save(p, "v3_" + String.valueOf(t));
        p.putBoolean("showClothesSymbols", showClothesSymbols);
        p.putString("weatherIconFile", weatherIconFile);
    }

}
