/*
 * Holds the user's weather display settings: unit choices, thresholds for the small weather
 * symbols, forecast options, and one clothing-rule handler for each of ten activities. The
 * constructor fills in defaults and may switch the units by country code. Each threshold is stored
 * in its currently selected unit, so the changeUnit methods convert every dependent threshold
 * before they replace the unit string. The static helpers convert temperature, wind and
 * precipitation between units and format them for display. getSettings and putSettings read and
 * write every field through SharedPreferences, using matching keys.
 */
package com.gallatra.gentlewakeup.SettingsStuff.WeatherSettingsHandlerPackage;

import android.content.Context;
import android.content.SharedPreferences;

import com.gallatra.gentlewakeup.Tools.Tools;

import java.io.Serializable;

/**
 * A single instance owns all ten clothing handlers, and its unit changes also rewrite their
 * thresholds, so those handlers share this object's units.
 */
public class WeatherSettingsHandler implements Serializable {

    /**
     * These indices select slots in clothSettingsHandler and set the preference key suffix used
     * for each slot. Renumbering them would load stored settings into the wrong activity.
     */
    public static int ACTIVITY_Walking = 0;
    public static int ACTIVITY_WalkingFastFreeze = 1;
    public static int ACTIVITY_WalkingSlowFreeze = 2;
    public static int ACTIVITY_BeachMediumSkin = 3;
    public static int ACTIVITY_BeachLightSkin = 4;
    public static int ACTIVITY_BeachDarkSkin = 5;
    public static int ACTIVITY_Standing = 6;
    public static int ACTIVITY_Jogging = 7;
    public static int ACTIVITY_Bicycle = 8;
    public static int ACTIVITY_ChildrenSchool = 9;
    public static int ACTIVITY_LENGTH = 10; // same as NUM_WEATHER_ACTIVITIES

    /**
     * Indexed by the ACTIVITY_ constants. The constructor fills every slot before any unit
     * conversion loops over the array.
     */
    public WeatherClothesSettingsHandler[] clothSettingsHandler = new WeatherClothesSettingsHandler[NUM_WEATHER_ACTIVITIES];

    public static final int NUM_WEATHER_ACTIVITIES = 10;

    //Units
    public String temperatureUnit = "celsius";
    /**
     * Recognized wind units are "kmh", "beaufort", "knot" and "mph"; any other string, including
     * the default "mps", is treated as metres per second. For rain only "inch" is recognized, and
     * anything else means millimetres.
     */
    public String windSpeedUnit = "mps";
    public String rainVolumeUnit = "mm";

    //Feels like symbol
    public float feelsLikeMinDiff = 3.0f; //[K] = [deg Celsius] = [deg Fahrenheit*9/5]
    //Color of humidity symbol
    public float humiditySymbolTempStart = 19.0f;
    /**
     * These humidity temperatures are kept in temperatureUnit, for example 28 when the unit is
     * celsius and 82.4 after a switch to fahrenheit.
     */
    public float humiditySymbol2TempStart = 28.0f;
    public float humiditySymbolTempOrientation = 30.0f;
    public float humiditySymbolTempOrientation2 = 30.0f;
    //Wind symbol
    public float windySymbolMinSpeed = 7.0f;
    /**
     * Wind thresholds are kept in windSpeedUnit and are rewritten by changeUnitWindSpeed.
     */
    public float windySymbolMinSpeed2 = 12.0f;
    public float windySymbolMinGust = 9.0f;
    public float windySymbolMinGust2 = 14.0f;
    //Rain symbol
    public float lightRainMaxIntensity = 2.5f; // mm/h = kg/(m^2*h)
    /**
     * Rain and snow intensities are kept in rainVolumeUnit per hour and are rescaled by
     * changeUnitRainVolume.
     */
    public float heavyRainMinIntensity = 7.6f;
    //Snow symbol
    public float lightSnowMaxIntensity = 2.5f;
    public float heavySnowMinIntensity = 7.6f;
    /**
     * The relative humidity limits are percentages, so no unit change touches them.
     */
    public int humiditySymbolMinRH = 45; //[%]
    public int humiditySymbolMinRH2 = 80;

    //Options
    public int weatherSlideDuration = 3;
    public boolean weatherShowCurrent = true;
    public boolean weatherNextDayOnEvening = true;
    public boolean weatherCompactView = true;
    /**
     * Possible values of forecastResolution. getSettings does not check the stored int against
     * this range.
     */
    public static final int FORECAST_RESOLUTION_TIME_OF_DAY = 0;
    public static final int FORECAST_RESOLUTION_DAY_OF_WEEK = 1;
    public static final int FORECAST_RESOLUTION_3h = 2;
    public static final int FORECAST_RESOLUTION_1h = 3;
    /**
     * Count of the resolution choices, one more than the highest value.
     */
    public static final int FORECAST_RESOLUTION_SIZE = 4;
    public int forecastResolution = FORECAST_RESOLUTION_TIME_OF_DAY;
    /**
     * Defaults to false, because it is a boolean field with no initializer.
     */
    public boolean weatherLocationLiveUpdate;

    /**
     * Selects which clothSettingsHandler entry toString prints. A value outside 0 to 9 makes
     * toString throw ArrayIndexOutOfBoundsException.
     */
    public int clothIndex;

    public boolean showClothesSymbols = true;
    public String iconFile = "weather_and_clothes";

    /**
     * countryCode must not be null, because compareToIgnoreCase is called on it.
     */
    public WeatherSettingsHandler(Context context, String countryCode){
        //Init clothSettingsHandler
        for(int i=0;i<clothSettingsHandler.length;i++)
            clothSettingsHandler[i] = new WeatherClothesSettingsHandler();

        // The activity defaults are initialized before the unit switch below, so the switch also
        // converts the clothing thresholds and not just this object's own.
        clothIndex = 0;
        clothSettingsHandler[ACTIVITY_Walking].initWalking(context);
        clothSettingsHandler[ACTIVITY_WalkingFastFreeze].initWalkingFastFreeze(context);
        clothSettingsHandler[ACTIVITY_WalkingSlowFreeze].initWalkingSlowFreeze(context);
        clothSettingsHandler[ACTIVITY_BeachMediumSkin].initBeachMediumSkin(context);
        clothSettingsHandler[ACTIVITY_BeachLightSkin].initBeachLightSkin(context);
        clothSettingsHandler[ACTIVITY_BeachDarkSkin].initBeachDarkSkin(context);
        clothSettingsHandler[ACTIVITY_Standing].initStanding(context);
        clothSettingsHandler[ACTIVITY_Jogging].initJogging(context);
        clothSettingsHandler[ACTIVITY_Bicycle].initBicycle(context);
        clothSettingsHandler[ACTIVITY_ChildrenSchool].initChildrenSchool(context);

        // "US" in any letter case switches to fahrenheit, mph and inch. "DE" switches only wind to
        // km/h. Every other code keeps celsius, m/s and mm.
        if(countryCode.compareToIgnoreCase("US")==0){
            Tools.debugLogger.addLog("","Changing units to US country");
            changeUnitTemperature("fahrenheit");
            changeUnitWindSpeed("mph");
            changeUnitRainVolume("inch");

        }else if(countryCode.compareToIgnoreCase("DE")==0){
            Tools.debugLogger.addLog("","Changing units to DE country");
            changeUnitWindSpeed("kmh");
        }
    }



    /**
     * Temperature is left as it is, and wind is converted before rain. Each call converts only its
     * own thresholds.
     */
    public void changeWindAndRainUnits(String windUnit, String rainUnit){
        changeUnitWindSpeed(windUnit);
        changeUnitRainVolume(rainUnit);
    }

    /**
     * 20 °C gives 20*9/5+32 = 68 °F.
     */
    public static double celsiusToFahrenheit(double tempC){
        return  tempC*9.0/5.0 + 32.0;
    }
    public static double fahrenheitToCelsius(double tempF) {
        return (tempF - 32.0)*5.0/9.0;
    }
    /**
     * Only "fahrenheit", in any case, is converted. Any other unit string is taken to be Celsius
     * already and is returned unchanged.
     */
    public static double unitToCelsius(double temp, String unit) {
        if (unit.compareToIgnoreCase("fahrenheit") == 0)
            return fahrenheitToCelsius(temp);
        return temp;
    }
    /**
     * The inverse of unitToCelsius. Thresholds change units by going through Celsius as the base,
     * which is why the two are always used together.
     */
    public static double celsiusToUnit(double temp, String unit) {
        if (unit.compareToIgnoreCase("fahrenheit") == 0)
            return celsiusToFahrenheit(temp);
        return temp;
    }
    /**
     * Any unit other than fahrenheit gets the Celsius degree suffix.
     */
    public static String getTemperatureUnitText(String temperatureUnit){
        if (temperatureUnit.compareToIgnoreCase("fahrenheit")==0)
            return "\u00B0F";
        else
            return "\u00B0C";
    }
    /**
     * Rounds to the nearest whole degree, so 21.6 °C in fahrenheit is 70.88 and prints as "71".
     */
    public static String formatTemperatureValue(double tempValueCelsius, String temperatureUnit){
        tempValueCelsius = celsiusToUnit(tempValueCelsius, temperatureUnit);
        return String.format("%d",(int) Math.round(tempValueCelsius));
    }
    /**
     * With showUnit set, 21.6 °C in fahrenheit becomes "71°F". Without it, the result is "71".
     */
    public static String formatTemperature(double tempValueCelsius, String temperatureUnit, boolean showUnit){
        String formattedTemperature = formatTemperatureValue(tempValueCelsius, temperatureUnit);
        if(showUnit) formattedTemperature += getTemperatureUnitText(temperatureUnit);
        return formattedTemperature;
    }




    //public wind conversion

    public static double kmhToMps(double kmh) {
        // 36 km/h divided by 3.6 gives 10 m/s.
        return (double)kmh/3.6;
    }
    /**
     * 10 m/s times 3.6 gives 36 km/h.
     */
    public static double mpsToKmh(double mps) { return   mps * 3.6; // 3600.0/1000.0;
    }
    /**
     * One mile per hour is taken as 0.44704 m/s, so 10 mph is 4.4704 m/s.
     */
    private static double mphToMps(double mph) {
        return (double)mph * 0.44704;
    }
    public static double mpsToMph(double mps) {
        return  mps / 0.44704;
    }
    /**
     * The factor 463/900 is about 0.5144 m/s per knot, so 10 knots is about 5.14 m/s.
     */
    private static double knotToMps(double knot) {
        return knot * 463.0 / 900.0;
    }
    public static double mpsToKnot(double mps) {
        return  mps * 900.0 / 463.0;
    }
    /**
     * Uses the power law v = 0.836·B^1.5, so Beaufort 4 gives 0.836·8 = 6.688 m/s.
     */
    private static double beaufortToMps(double beaufort) {
        return  0.836 * Math.pow(beaufort, 3.0 / 2.0);
    }
    /**
     * The inverse power law: 10 m/s gives (10/0.836)^(2/3), which is about 5.2 Beaufort. The
     * result is fractional and is not rounded to a whole force.
     */
    public static double mpsToBeaufort(double mps) {
        return Math.pow(mps / 0.836, 2.0f / 3.0f);
    }
    /**
     * Metres per second is the base unit. Each branch converts from it, and an unrecognized unit
     * returns the value unchanged, for example 10 m/s in mph is about 22.37.
     */
    public static double mpsToUnit(double windValueMps, String windUnit) {
        if (windUnit.compareToIgnoreCase("kmh")==0)
            return mpsToKmh(windValueMps);
        else if (windUnit.compareToIgnoreCase("beaufort")==0)
            return mpsToBeaufort(windValueMps);
        else if (windUnit.compareToIgnoreCase("knot")==0)
            return mpsToKnot(windValueMps);
        else if (windUnit.compareToIgnoreCase("mph")==0)
            return mpsToMph(windValueMps);
        return windValueMps;
    }
    /**
     * The mirror of mpsToUnit, with the same unit strings. Unknown units pass through, so the
     * value is treated as m/s.
     */
    public static double unitToMps(double windValue, String windUnit) {
        if (windUnit.compareToIgnoreCase("kmh")==0)
            return kmhToMps(windValue);
        else if (windUnit.compareToIgnoreCase("beaufort")==0)
            return beaufortToMps(windValue);
        else if (windUnit.compareToIgnoreCase("knot")==0)
            return knotToMps(windValue);
        else if (windUnit.compareToIgnoreCase("mph")==0)
            return mphToMps(windValue);
        return windValue;
    }
    /**
     * The suffix follows the same unit matching as the conversions, with "m/s" as the fallback.
     */
    public static String getWindUnitText(String windUnit){
        if (windUnit.compareToIgnoreCase("kmh")==0)
            return "km/h";
        if (windUnit.compareToIgnoreCase("beaufort")==0)
            return "bft";
        if (windUnit.compareToIgnoreCase("knot")==0)
            return "kts";
        if (windUnit.compareToIgnoreCase("mph")==0)
            return "mph";
        return "m/s";
    }
    /**
     * The (int) cast truncates instead of rounding, so 22.37 mph prints as "22 mph" and 5.9 Bft as
     * "5 bft".
     */
    public static String formatWindSpeed(double windSpeedMps, String windSpeedUnit){
        windSpeedMps = mpsToUnit(windSpeedMps, windSpeedUnit);
        String formattedWindSpeed = String.format("%d %s",(int) windSpeedMps, getWindUnitText(windSpeedUnit));
        return formattedWindSpeed;
    }



    //public volume conversion

    public static double unitToVolumeMM(double rainVolume, String rainVolumeUnit) {
        // One inch is 100000/3937, about 25.4 mm, so 2 in becomes about 50.8 mm.
        if (rainVolumeUnit.compareToIgnoreCase("inch") ==0)
            rainVolume = rainVolume * 100000.0 / 3937.0;// Convert a total rainfall from inches to millimetres.
        return rainVolume;
    }
    /**
     * 7.6 mm times 3937/100000 gives about 0.299 inches.
     */
    public static double volumeMMToUnit(double rainVolumeMM, String rainVolumeUnit) {
        if (rainVolumeUnit.compareToIgnoreCase("inch") ==0)
            rainVolumeMM = rainVolumeMM * 3937.0 / 100000.0;// Converts ppreipitation in mm to inches
        return rainVolumeMM;
    }
    /**
     * The same matching is used for rain and snow. Both are given as a depth per hour.
     */
    public static String getRainOrSnowIntensityUnitText(String rainIntensityUnit){
        if (rainIntensityUnit.compareToIgnoreCase("inch") ==0)
            return "in/h";
        return "mm/h";
    }
    /**
     * Two decimals are printed in the default locale, so 7.6 mm/h in inches shows "0.30 in/h", and
     * the decimal separator may be a comma on some devices.
     */
    public static String formatRainOrSnowIntensity(double rainIntensity, String rainIntensityUnit){
        rainIntensity = volumeMMToUnit(rainIntensity, rainIntensityUnit);
        String formatedRain = String.format("%.2f %s",rainIntensity,getRainOrSnowIntensityUnitText(rainIntensityUnit));
        return formatedRain;
    }


    //explicite functions to get Units, Feels-Like, and Micro-Symbols setting :
    public void getSettings(SharedPreferences sharedPreferences) {
        //temperature  and wind setting
        changeUnitTemperature( sharedPreferences.getString("temperatureUnit", temperatureUnit));
        // The stored unit strings are applied first, which converts the current default thresholds
        // into those units. The stored thresholds read below were saved in the same units, so they
        // replace the converted defaults without any further conversion.
        changeUnitWindSpeed( sharedPreferences.getString("windSpeedUnit", windSpeedUnit));
        changeUnitRainVolume( sharedPreferences.getString("rainVolumeUnit", rainVolumeUnit));
        // Each read falls back to the current field value, so a key that is absent leaves that
        // setting as it is.
        feelsLikeMinDiff = sharedPreferences.getFloat("feelsLikeMinDiff", feelsLikeMinDiff);
        humiditySymbolTempStart = sharedPreferences.getFloat("humiditySymbolTempStart", humiditySymbolTempStart);
        humiditySymbol2TempStart = sharedPreferences.getFloat("humiditySymbol2TempStart", humiditySymbol2TempStart);
        humiditySymbolTempOrientation = sharedPreferences.getFloat("humiditySymbolTempOrientation",
                humiditySymbolTempOrientation);
        humiditySymbolTempOrientation2 = sharedPreferences.getFloat("humiditySymbolTempOrientation2", humiditySymbolTempOrientation2);
        humiditySymbolMinRH = sharedPreferences.getInt("humiditySymbolMinRH", humiditySymbolMinRH);
        humiditySymbolMinRH2 = sharedPreferences.getInt("humiditySymbolMinRH2", humiditySymbolMinRH2);
        windySymbolMinSpeed = sharedPreferences.getFloat("windySymbolMinSpeed", windySymbolMinSpeed);
        windySymbolMinSpeed2 = sharedPreferences.getFloat("windySymbolMinSpeed2", windySymbolMinSpeed2);
        windySymbolMinGust = sharedPreferences.getFloat("windySymbolMinGust", windySymbolMinGust);
        windySymbolMinGust2 = sharedPreferences.getFloat("windySymbolMinGust2", windySymbolMinGust2);
        lightRainMaxIntensity = sharedPreferences.getFloat("lightRainMaxIntensity", lightRainMaxIntensity);
        heavyRainMinIntensity = sharedPreferences.getFloat("heavyRainMinIntensity", heavyRainMinIntensity);
        lightSnowMaxIntensity = sharedPreferences.getFloat("lightSnowMaxIntensity", lightSnowMaxIntensity);
        heavySnowMinIntensity = sharedPreferences.getFloat("heavySnowMinIntensity", heavySnowMinIntensity);
        weatherSlideDuration = sharedPreferences.getInt("weatherSlideDuration", weatherSlideDuration);
        weatherShowCurrent = sharedPreferences.getBoolean("weatherShowCurrent", weatherShowCurrent);
        weatherNextDayOnEvening = sharedPreferences.getBoolean("weatherNextDayOnEvening", weatherNextDayOnEvening);
        weatherCompactView = sharedPreferences.getBoolean("weatherCompactView", weatherCompactView);
        forecastResolution = sharedPreferences.getInt("forecastResolution", forecastResolution);
        weatherLocationLiveUpdate = sharedPreferences.getBoolean("weatherLocationLiveUpdate", weatherLocationLiveUpdate);

        // clothIndex is read without any range check against the ten handlers.
        clothIndex = sharedPreferences.getInt("clothIndex", clothIndex);
        // Each activity's settings are stored under its own key suffix, "v3_" plus the index, such
        // as "v3_0" for ACTIVITY_Walking.
        for (int i = 0; i < clothSettingsHandler.length; i++)
            clothSettingsHandler[i].getSettings(sharedPreferences,"v3_" + String.valueOf(i));

        showClothesSymbols = sharedPreferences.getBoolean("showClothesSymbols", showClothesSymbols);
        // This is read from the key "weatherIconFile", not "iconFile". putSettings writes under
        // the same key.
        iconFile = sharedPreferences.getString("weatherIconFile", iconFile);
    }

    /**
     * Thresholds are written in their current units, next to the unit strings, which getSettings
     * relies on. The values go only into the editor, and nothing is stored until the caller
     * applies or commits it.
     */
    public void putSettings(SharedPreferences.Editor sPEditor) {
        sPEditor.putString("temperatureUnit", temperatureUnit);
        sPEditor.putFloat("feelsLikeMinDiff", feelsLikeMinDiff);
        sPEditor.putFloat("humiditySymbolTempStart", humiditySymbolTempStart);
        sPEditor.putFloat("humiditySymbol2TempStart", humiditySymbol2TempStart);
        sPEditor.putFloat("humiditySymbolTempOrientation", humiditySymbolTempOrientation);
        sPEditor.putFloat("humiditySymbolTempOrientation2", humiditySymbolTempOrientation2);
        sPEditor.putInt("humiditySymbolMinRH", humiditySymbolMinRH);
        sPEditor.putInt("humiditySymbolMinRH2", humiditySymbolMinRH2);
        sPEditor.putFloat("windySymbolMinSpeed", windySymbolMinSpeed);
        sPEditor.putFloat("windySymbolMinSpeed2", windySymbolMinSpeed2);
        sPEditor.putFloat("windySymbolMinGust", windySymbolMinGust);
        sPEditor.putFloat("windySymbolMinGust2", windySymbolMinGust2);
        sPEditor.putString("windSpeedUnit", windSpeedUnit);
        sPEditor.putString("rainVolumeUnit", rainVolumeUnit);
        sPEditor.putFloat("lightRainMaxIntensity", lightRainMaxIntensity);
        sPEditor.putFloat("heavyRainMinIntensity", heavyRainMinIntensity);
        sPEditor.putFloat("lightSnowMaxIntensity", lightSnowMaxIntensity);
        sPEditor.putFloat("heavySnowMinIntensity", heavySnowMinIntensity);
        sPEditor.putInt("weatherSlideDuration", weatherSlideDuration);
        sPEditor.putBoolean("weatherShowCurrent", weatherShowCurrent);
        sPEditor.putBoolean("weatherNextDayOnEvening", weatherNextDayOnEvening);
        sPEditor.putBoolean("weatherCompactView", weatherCompactView);
        sPEditor.putInt("forecastResolution", forecastResolution);
        sPEditor.putBoolean("weatherLocationLiveUpdate", weatherLocationLiveUpdate);
        sPEditor.putInt("clothIndex", clothIndex);
        // The same "v3_" plus index suffixes as in getSettings keep each activity paired with its
        // stored values.
        for (int i = 0; i < clothSettingsHandler.length; i++)
            clothSettingsHandler[i].putSettings(sPEditor, "v3_" + String.valueOf(i));

        sPEditor.putBoolean("showClothesSymbols", showClothesSymbols);
        sPEditor.putString("weatherIconFile", iconFile);
    }


    @Override
    public String toString() {
        // Only the clothing handler at clothIndex is included, not all ten.
        return  ", temperatureUnit='" + temperatureUnit + '\'' +
                ", feelsLikeMinDiff='" + feelsLikeMinDiff + '\'' +
                ", humiditySymbolTempStart='" + humiditySymbolTempStart + '\'' +
                ", humiditySymbol2TempStart='" + humiditySymbol2TempStart + '\'' +
                ", humiditySymbolTempOrientation='" + humiditySymbolTempOrientation + '\'' +
                ", humiditySymbolTempOrientation2='" + humiditySymbolTempOrientation2 + '\'' +
                ", humiditySymbolMinRH='" + humiditySymbolMinRH + '\'' +
                ", humiditySymbolMinRH2='" + humiditySymbolMinRH2 + '\'' +
                ", windySymbolMinSpeed='" + windySymbolMinSpeed + '\'' +
                ", windySymbolMinSpeed2='" + windySymbolMinSpeed2 + '\'' +
                ", windySymbolMinGust='" + windySymbolMinGust + '\'' +
                ", windySymbolMinGust2='" + windySymbolMinGust2 + '\'' +
                ", lightRainMaxIntensity='" + lightRainMaxIntensity + '\'' +
                ", heavyRainMinIntensity='" + heavyRainMinIntensity + '\'' +
                ", lightSnowMaxIntensity='" + lightSnowMaxIntensity + '\'' +
                ", heavySnowMinIntensity='" + heavySnowMinIntensity + '\'' +
                ", weatherSlideDuration='" + weatherSlideDuration + '\'' +
                ", weatherShowCurrent='" + weatherShowCurrent + '\'' +
                ", weatherNextDayOnEvening='" + weatherNextDayOnEvening + '\'' +
                ", weatherCompactView='" + weatherCompactView + '\'' +
                ", forecastResolution='" + forecastResolution + '\'' +
                ", weatherLocationLiveUpdate='" + weatherLocationLiveUpdate + '\'' +
                ", clothIndex='" + clothIndex + '\'' +
                ", clothSettings='" + clothSettingsHandler[clothIndex].toString() + '\'' +
                ", showClothesSymbols='" + showClothesSymbols + '\'' +
                ", iconFile='" + iconFile + '\'';
    }

    //changeUnit All units() :
    public void changeUnitTemperature(String temperatureUnit) {
        // feelsLikeMinDiff is a temperature difference, not a point on the scale, so the converted
        // zero offset is subtracted. For celsius to fahrenheit, 3 becomes 37.4 − 32 = 5.4, and the
        // return trip gives 3 again. Each value is converted back to Celsius from the old unit and
        // then out to the new one.
        WeatherSettingsHandler wSH = this;

        //temperature Thresholds
        wSH.feelsLikeMinDiff=(float) celsiusToUnit(unitToCelsius(feelsLikeMinDiff, wSH.temperatureUnit),temperatureUnit)-
                (float) celsiusToUnit(unitToCelsius(0, wSH.temperatureUnit),temperatureUnit);
        // Absolute thresholds are converted directly. 30 °C becomes 86 °F.
        wSH.humiditySymbolTempOrientation = (float) celsiusToUnit(unitToCelsius(humiditySymbolTempOrientation, wSH.temperatureUnit),temperatureUnit);
        wSH.humiditySymbolTempOrientation2 = (float) celsiusToUnit(unitToCelsius(humiditySymbolTempOrientation2, wSH.temperatureUnit),temperatureUnit);
        wSH.humiditySymbolTempStart = (float) celsiusToUnit(unitToCelsius(humiditySymbolTempStart, wSH.temperatureUnit),temperatureUnit);
        wSH.humiditySymbol2TempStart = (float) celsiusToUnit(unitToCelsius(humiditySymbol2TempStart, wSH.temperatureUnit),temperatureUnit);

        //temperature Thresholds
        for(int i=0;i<clothSettingsHandler.length;i++)
        {
            // Every activity's clothing limits are converted as well, because they are compared in
            // the same shared temperatureUnit.
            WeatherClothesSettingsHandler cSH = clothSettingsHandler[i];
            cSH.winterJacketMaxTemp = (float) celsiusToUnit(unitToCelsius(cSH.winterJacketMaxTemp, wSH.temperatureUnit), temperatureUnit);
            cSH.jacketMaxTemp = (float) celsiusToUnit(unitToCelsius(cSH.jacketMaxTemp, wSH.temperatureUnit), temperatureUnit);
            cSH.sweaterMaxTemp = (float) celsiusToUnit(unitToCelsius(cSH.sweaterMaxTemp, wSH.temperatureUnit), temperatureUnit);
            cSH.winterPantsMaxTemp = (float) celsiusToUnit(unitToCelsius(cSH.winterPantsMaxTemp, wSH.temperatureUnit), temperatureUnit);
            cSH.pantsMaxTemp = (float) celsiusToUnit(unitToCelsius(cSH.pantsMaxTemp, wSH.temperatureUnit), temperatureUnit);
            cSH.rubberBootsMaxTemp = (float) celsiusToUnit(unitToCelsius(cSH.rubberBootsMaxTemp, wSH.temperatureUnit), temperatureUnit);
            cSH.bootsMaxTemp = (float) celsiusToUnit(unitToCelsius(cSH.bootsMaxTemp, wSH.temperatureUnit), temperatureUnit);
            cSH.shoesMaxTemp = (float) celsiusToUnit(unitToCelsius(cSH.shoesMaxTemp, wSH.temperatureUnit), temperatureUnit);
            cSH.wintercapMaxTemp = (float) celsiusToUnit(unitToCelsius(cSH.wintercapMaxTemp, wSH.temperatureUnit), temperatureUnit);
            cSH.capMaxTemp = (float) celsiusToUnit(unitToCelsius(cSH.capMaxTemp, wSH.temperatureUnit), temperatureUnit);
            cSH.scarfMaxTemp = (float) celsiusToUnit(unitToCelsius(cSH.scarfMaxTemp, wSH.temperatureUnit), temperatureUnit);
            cSH.winterglovesMaxTemp = (float) celsiusToUnit(unitToCelsius(cSH.winterglovesMaxTemp, wSH.temperatureUnit), temperatureUnit);
            cSH.glovesMaxTemp = (float) celsiusToUnit(unitToCelsius(cSH.glovesMaxTemp, wSH.temperatureUnit), temperatureUnit);
            cSH.glovesthinMaxTemp = (float) celsiusToUnit(unitToCelsius(cSH.glovesthinMaxTemp, wSH.temperatureUnit), temperatureUnit);
        }

        // The unit is assigned only after all conversions, because each one reads the old unit
        // from this field. Assigning it first would turn every conversion into a no-op while the
        // unit label changed.
        wSH.temperatureUnit = temperatureUnit;
    }

    /**
     * Called with the unit that is already set, it converts each value out and back, so the
     * numbers stay the same apart from float rounding.
     */
    public void changeUnitWindSpeed(String windSpeedUnit) {
        WeatherSettingsHandler wSH = this;
        // Every activity has its raincoat wind limits converted, because windSpeedUnit is shared
        // by all of them.

        wSH.windySymbolMinSpeed = (float) mpsToUnit(unitToMps(windySymbolMinSpeed, wSH.windSpeedUnit), windSpeedUnit);
        // Each threshold goes back to m/s in the old unit and then out to the new one. For
        // example, 12 m/s becomes about 43.2 in kmh.
        wSH.windySymbolMinSpeed2 = (float) mpsToUnit(unitToMps(windySymbolMinSpeed2, wSH.windSpeedUnit), windSpeedUnit);
        wSH.windySymbolMinGust = (float) mpsToUnit(unitToMps(windySymbolMinGust, wSH.windSpeedUnit), windSpeedUnit);
        wSH.windySymbolMinGust2 = (float) mpsToUnit(unitToMps(windySymbolMinGust2, wSH.windSpeedUnit), windSpeedUnit);
        for(int i=0;i<clothSettingsHandler.length;i++)
        {
            WeatherClothesSettingsHandler cSH = clothSettingsHandler[i];
            cSH.raincoatWindMinSpeed = (float)mpsToUnit(unitToMps(cSH.raincoatWindMinSpeed, wSH.windSpeedUnit), windSpeedUnit);
            cSH.raincoatWindMinGust = (float) mpsToUnit(unitToMps(cSH.raincoatWindMinGust, wSH.windSpeedUnit), windSpeedUnit);
        }

        // As with temperature, the new unit is stored last, so that the conversions above still
        // see the old one.
        wSH.windSpeedUnit = windSpeedUnit;
    }

    public void changeUnitRainVolume(String rainVolumeUnit) {
        WeatherSettingsHandler wSH = this;
        // As with wind, every activity has its rain and snow limits rescaled.

        wSH.lightRainMaxIntensity = (float) volumeMMToUnit(unitToVolumeMM(lightRainMaxIntensity, wSH.rainVolumeUnit), rainVolumeUnit);
        // Each value goes through millimetres as the base. With the default "mm", a switch to inch
        // turns 7.6 into about 0.299.
        wSH.heavyRainMinIntensity = (float) volumeMMToUnit(unitToVolumeMM(heavyRainMinIntensity, wSH.rainVolumeUnit), rainVolumeUnit);
        wSH.lightSnowMaxIntensity = (float) volumeMMToUnit(unitToVolumeMM(lightSnowMaxIntensity, wSH.rainVolumeUnit), rainVolumeUnit);
        wSH.heavySnowMinIntensity = (float) volumeMMToUnit(unitToVolumeMM(heavySnowMinIntensity, wSH.rainVolumeUnit), rainVolumeUnit);
        for(int i=0;i<clothSettingsHandler.length;i++)
        {
            WeatherClothesSettingsHandler cSH = clothSettingsHandler[i];
            cSH.raincoatRainMinIntensity = (float) volumeMMToUnit(unitToVolumeMM(cSH.raincoatRainMinIntensity, wSH.rainVolumeUnit), rainVolumeUnit);
            cSH.rubberbootsRainMinIntensity = (float) volumeMMToUnit(unitToVolumeMM(cSH.rubberbootsRainMinIntensity, wSH.rainVolumeUnit), rainVolumeUnit);
            cSH.snowbootsSnowMinIntensity = (float) volumeMMToUnit(unitToVolumeMM(cSH.snowbootsSnowMinIntensity, wSH.rainVolumeUnit), rainVolumeUnit);
            cSH.umbrellaRainMinIntensity = (float) volumeMMToUnit(unitToVolumeMM(cSH.umbrellaRainMinIntensity, wSH.rainVolumeUnit), rainVolumeUnit);
        }

        // The new unit is recorded only after every rain and snow threshold, here and in each
        // activity, has been rescaled from the old one.
        wSH.rainVolumeUnit = rainVolumeUnit;
    }
}
