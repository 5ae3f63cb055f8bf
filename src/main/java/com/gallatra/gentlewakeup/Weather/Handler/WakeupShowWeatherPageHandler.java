/*
 * Turns one forecast period plus the user's weather settings into display decisions: which icon
 * resource to use, whether felt-temperature, wind and humidity symbols appear, and which clothing
 * items to suggest. Period values go through the settings' conversion helpers for temperature,
 * wind speed and volume before being compared with the threshold settings. The methods keep no
 * state and read only their arguments.
 */
package com.gallatra.gentlewakeup.Weather.Handler;

import com.gallatra.gentlewakeup.SettingsStuff.WeatherSettingsHandlerPackage.WeatherClothesSettingsHandler;
import com.gallatra.gentlewakeup.SettingsStuff.WeatherSettingsHandlerPackage.WeatherSettingsHandler;

public class WakeupShowWeatherPageHandler {

    public WakeupShowWeatherPageHandler(){
    }

    /**
     * Builds "w_" plus the icon name with hyphens turned into underscores, so "partly-cloudy"
     * gives "w_partly_cloudy"; only the exact names rain, snow and sleet, in any case, get an
     * intensity suffix.
     */
    public String getIconResourceName(WeatherForecastPeriod period, WeatherSettingsHandler settings){

        double rainVolume = WeatherSettingsHandler.volumeMMToUnit(period.precipIntensity, settings.rainVolumeUnit);

        String iconResourceName = "w_" + period.iconName.replace("-", "_");

        if ((period.iconName.compareToIgnoreCase("sleet") == 0)||(period.iconName.compareToIgnoreCase("snow") == 0)||(period.iconName.compareToIgnoreCase("rain") == 0)) {
            float minValueForLight;
            float maxValueForLight;
            if (period.iconName.compareToIgnoreCase("rain") == 0){
                minValueForLight = settings.lightRainMaxIntensity;
                maxValueForLight = settings.heavyRainMinIntensity;
            } else{
                if (period.iconName.compareToIgnoreCase("snow") == 0) {
                    minValueForLight = settings.lightSnowMaxIntensity;
                    maxValueForLight = settings.heavySnowMinIntensity;
                } else {
                    // Sleet uses the lower of the two light limits and the higher of the two heavy
                    // limits, so it is marked light or heavy only where both rain and snow would
                    // be.
                    minValueForLight = Math.min(settings.lightRainMaxIntensity, settings.lightSnowMaxIntensity);
                    maxValueForLight = Math.max(settings.heavyRainMinIntensity, settings.heavySnowMinIntensity);
                }
            }
            // Below the light limit appends "l", above the heavy limit appends "h", and values
            // between or equal to either limit get no suffix; for rain with limits 0.5 and 4, a
            // volume of 0.2 gives "w_rainl" and 4 gives "w_rain".
            if (rainVolume < minValueForLight) {
                iconResourceName += "l";
            }else{
                if (rainVolume > maxValueForLight) {
                    iconResourceName += "h";
                }
            }
        }
        return iconResourceName;
    }

    /**
     * Compares actual and felt minimum after both are converted to the user's temperature unit;
     * the test is inclusive, so 10 against 7 with a minimum difference of 3 shows the felt value.
     */
    public boolean isFeelsLikeVisibleMin(WeatherForecastPeriod period, WeatherSettingsHandler settings){
        double feelsLikeDiff = Math.abs(WeatherSettingsHandler.celsiusToUnit(period.minTemp, settings.temperatureUnit)-WeatherSettingsHandler.celsiusToUnit(period.minTempFelt, settings.temperatureUnit));
        return feelsLikeDiff >= settings.feelsLikeMinDiff;
    }

    public boolean isFeelsLikeVisibleMax(WeatherForecastPeriod period, WeatherSettingsHandler settings){
        double feelsLikeDiff = Math.abs(WeatherSettingsHandler.celsiusToUnit(period.maxTemp, settings.temperatureUnit)-WeatherSettingsHandler.celsiusToUnit(period.maxTempFelt, settings.temperatureUnit));
        return feelsLikeDiff >= settings.feelsLikeMinDiff;
    }

    public boolean isFeelsLikeVisible(WeatherForecastPeriod period, WeatherSettingsHandler settings){
        return isFeelsLikeVisibleMin(period, settings) || isFeelsLikeVisibleMax(period, settings);
    }

    /**
     * Same test as windInfo but with the second set of thresholds; either speed or gust reaching
     * its limit is enough.
     */
    public boolean windWarning(WeatherForecastPeriod period, WeatherSettingsHandler settings){
        double windSpeed = WeatherSettingsHandler.mpsToUnit(period.windSpeed, settings.windSpeedUnit);
        double windGust = WeatherSettingsHandler.mpsToUnit(period.windGust, settings.windSpeedUnit);
        return (windSpeed >= settings.windySymbolMinSpeed2)||(windGust >= settings.windySymbolMinGust2);
    }

    public boolean windInfo(WeatherForecastPeriod period, WeatherSettingsHandler settings){
        double windSpeed = WeatherSettingsHandler.mpsToUnit(period.windSpeed, settings.windSpeedUnit);
        double windGust = WeatherSettingsHandler.mpsToUnit(period.windGust, settings.windSpeedUnit);
        return (windSpeed >= settings.windySymbolMinSpeed)||(windGust >= settings.windySymbolMinGust);
    }

    /**
     * Required humidity falls by 3.5 points per degree that temperature lies above the orientation
     * value, which is first passed through unitToCelsius: minRH 80, orientation 20 and temperature
     * 24 give a bound of 66. The temperature, converted to the user's unit, must also reach
     * minTempForTransparent.
     */
    private static boolean checkHumid(int humidity, int temperature, int minRH, float celsiusAtOrientation, float minTempForTransparent, WeatherSettingsHandler settings){
        double maxHumidityLowerBound = minRH - (temperature - WeatherSettingsHandler.unitToCelsius(celsiusAtOrientation, settings.temperatureUnit))*35.0/10.0;
        return ((humidity >= maxHumidityLowerBound)&&(WeatherSettingsHandler.celsiusToUnit(temperature, settings.temperatureUnit) >= minTempForTransparent));
    }

    public boolean humidInfo(WeatherForecastPeriod period, WeatherSettingsHandler settings){
        // The maximum temperature is cast to int, dropping its fraction, so 24.9 is tested as 24.
        return checkHumid(period.humidity, (int) period.maxTemp, settings.humiditySymbolMinRH, settings.humiditySymbolTempOrientation, settings.humiditySymbolTempStart, settings);
    }

    public boolean humidWarning( WeatherForecastPeriod period, WeatherSettingsHandler settings){
        return checkHumid(period.humidity, (int) period.maxTemp, settings.humiditySymbolMinRH2, settings.humiditySymbolTempOrientation2, settings.humiditySymbol2TempStart, settings);
    }

    /**
     * Returns a fresh set for one temperature, already in the user's unit, using the clothing
     * settings entry at index. Rain means an icon name starting with rain or sleet and snow one
     * starting with snow, unlike the exact match in getIconResourceName.
     */
    public ClothesToWearSet calcClothesVisible(WeatherForecastPeriod period, WeatherSettingsHandler settings, int index, double temperature){
        ClothesToWearSet clothesToWear = new ClothesToWearSet();

        double windSpeed = WeatherSettingsHandler.mpsToUnit(period.windSpeed, settings.windSpeedUnit);
        double windGust = WeatherSettingsHandler.mpsToUnit(period.windGust, settings.windSpeedUnit);
        double rainVolume = WeatherSettingsHandler.volumeMMToUnit(period.precipIntensity, settings.rainVolumeUnit);
        boolean isRain = ((period.iconName.toLowerCase().startsWith("rain"))||(period.iconName.toLowerCase().startsWith("sleet")));
        boolean isSnow = (period.iconName.toLowerCase().startsWith("snow"));

        WeatherClothesSettingsHandler clSet = settings.clothSettingsHandler[index];

        // Rain protection needs rain at or above the umbrella limit; wind at the raincoat limits
        // gives a raincoat alone, otherwise an umbrella, plus a raincoat once the volume reaches
        // the raincoat rain limit.
        if ((isRain)&&(rainVolume >= clSet.umbrellaRainMinIntensity)){
            if ((windSpeed >= clSet.raincoatWindMinSpeed)||(windGust >= clSet.raincoatWindMinGust)){
                clothesToWear.visible[ClothesToWearSet.raincoat] = true;
            }else{
                //Umbrella
                clothesToWear.visible[ClothesToWearSet.umbrella] = true;
                if (rainVolume >= clSet.raincoatRainMinIntensity){
                    clothesToWear.visible[ClothesToWearSet.raincoat] = true;
                }

            }
        }

        if (clothesToWear.visible[ClothesToWearSet.raincoat]){
            clothesToWear.visible[ClothesToWearSet.raincoat] = true;
        }

        //Warmth Level Upper Body
        if (temperature <= clSet.winterJacketMaxTemp){
            // Limits are checked from the coldest item upwards and the first match wins, so
            // exactly one upper-body item is set: with limits 0, 10 and 18, a temperature of 12
            // picks the sweater.
            clothesToWear.visible[ClothesToWearSet.winterjacket] = true;
        }else{
            if (temperature <= clSet.jacketMaxTemp){
                clothesToWear.visible[ClothesToWearSet.jacket] = true;
            }else{
                if (temperature <= clSet.sweaterMaxTemp){
                    clothesToWear.visible[ClothesToWearSet.sweater] = true;
                }else{
                    clothesToWear.visible[ClothesToWearSet.shirt] = true;
                }
            }
        }

        //Warmth Level Lower Body
        if (temperature <= clSet.winterPantsMaxTemp){
            // Exactly one of winter pants, pants or shorts is set, by the same first-match order.
            clothesToWear.visible[ClothesToWearSet.winterpants] = true;
        }else{
            if (temperature <= clSet.pantsMaxTemp){
                clothesToWear.visible[ClothesToWearSet.pants] = true;
            }else{
                clothesToWear.visible[ClothesToWearSet.shorts] = true;
            }
        }

        //Warmth Level Shoes
        if ((isSnow)&&(rainVolume >= clSet.snowbootsSnowMinIntensity)){
            // Snow boots win whenever snow reaches its limit, whatever the temperature; rubber
            // boots also need the temperature at or below their own limit; otherwise boots, shoes
            // or sandals follow from temperature, so exactly one shoe item is set.
            clothesToWear.visible[ClothesToWearSet.snowboots] = true;
        }else {
            if ((isRain) && (rainVolume >= clSet.rubberbootsRainMinIntensity) && (temperature <= clSet.rubberBootsMaxTemp)) {
                clothesToWear.visible[ClothesToWearSet.rubberboots] = true;
            } else {
                if (temperature <= clSet.bootsMaxTemp) {
                    clothesToWear.visible[ClothesToWearSet.boots] = true;
                } else {
                    if (temperature <= clSet.shoesMaxTemp) {
                        clothesToWear.visible[ClothesToWearSet.shoes] = true;
                    } else {
                        clothesToWear.visible[ClothesToWearSet.sandals] = true;
                    }
                }
            }
        }

        //Cap and Scarf
        if (temperature <= clSet.wintercapMaxTemp){
            // A winter cap when cold enough, otherwise a cap when cool or snowing, and no headwear
            // above both limits; the scarf is decided on its own.
            clothesToWear.visible[ClothesToWearSet.wintercap] = true;
        }else {
            if ((temperature <= clSet.capMaxTemp)||(isSnow)) {
                clothesToWear.visible[ClothesToWearSet.cap] = true;
            }
        }
        if (temperature <= clSet.scarfMaxTemp){
            clothesToWear.visible[ClothesToWearSet.scarf] = true;
        }

        //Gloves
        if (temperature <= clSet.winterglovesMaxTemp){
            // At most one glove item is set, and none above the thin-glove limit.
            clothesToWear.visible[ClothesToWearSet.wintergloves] = true;
        }else{
            if (temperature <= clSet.glovesMaxTemp) {
                clothesToWear.visible[ClothesToWearSet.gloves] = true;
            }else{
                if (temperature <= clSet.glovesthinMaxTemp) {
                    clothesToWear.visible[ClothesToWearSet.glovesthin] = true;
                }
            }
        }

        //Sun Protection
        if (period.maxUvIndex >= clSet.sunCreamHighMinUVIndex){
            // The UV index is tested from the high limit down, setting at most one sun cream item;
            // sunglasses are checked separately.
            clothesToWear.visible[ClothesToWearSet.suncreamh] = true;
        }else{
            if (period.maxUvIndex >= clSet.sunCreamMediumMinUVIndex){
                clothesToWear.visible[ClothesToWearSet.suncream] = true;
            }else{
                if (period.maxUvIndex >= clSet.sunCreamLowMinUVIndex){
                    clothesToWear.visible[ClothesToWearSet.suncreaml] = true;
                }

            }
        }

        if (period.maxUvIndex >= clSet.sunglassesMinUVIndex){
            clothesToWear.visible[ClothesToWearSet.sunglasses] = true;
        }
        return clothesToWear;

    }

    /**
     * Builds the pair from the felt minimum and felt maximum, each converted to the user's
     * temperature unit, replacing the empty sets the ClothesToWear constructor made.
     */
    public ClothesToWear calcClothesVisible(WeatherForecastPeriod period, WeatherSettingsHandler settings, int index){
        ClothesToWear clothesToWear = new ClothesToWear();
        clothesToWear.clothesToWearMinTemp = calcClothesVisible(period, settings, index, WeatherSettingsHandler.celsiusToUnit(period.minTempFelt, settings.temperatureUnit));
        clothesToWear.clothesToWearMaxTemp = calcClothesVisible(period, settings, index, WeatherSettingsHandler.celsiusToUnit(period.maxTempFelt, settings.temperatureUnit));
        return clothesToWear;
    }

}
