/*
 * Holds the per-activity thresholds that decide which clothing and accessories apply for a weather
 * forecast: temperature ceilings, rain, snow and wind minimums for rain gear and boots, and UV
 * index minimums for sun protection. Values start at built-in defaults and can be read from and
 * written to SharedPreferences under keys that share a caller-chosen suffix. The init presets then
 * reshape them. The presets build on whatever the object already holds, so a preset on a fresh
 * instance gives defaults plus its offsets, while a second preset stacks on the first. Every field
 * is a primitive or a String, so whole instances serialize.
 */
package com.gallatra.gentlewakeup.SettingsStuff.WeatherSettingsHandlerPackage;

import android.content.Context;
import android.content.SharedPreferences;

import com.gallatra.gentlewakeup.R;

import java.io.Serializable;

public class WeatherClothesSettingsHandler implements Serializable{

    /**
     * Label of the active preset; each init method overwrites it with localized text from string
     * resources, and it is stored and printed along with the thresholds.
     */
    public String weatherActivity = "<...>";

    /**
     * The MaxTemp fields are upper limits in degrees; addTemperature shifts all but
     * rubberBootsMaxTemp, and the jogging and bicycle presets overwrite several with fixed values.
     */
    public float wintercapMaxTemp = -5;
    public float capMaxTemp = 5; //below -> baseball-cap, sports cap
    public float scarfMaxTemp = 8;
    public float raincoatRainMinIntensity = 7.6f; //[l/m2/h]=[mm/h]
    public float raincoatWindMinSpeed = 7.0f; //[m/s]
    public float raincoatWindMinGust = 11.0f; //[m/s]
    public float winterJacketMaxTemp = 0;
    public float jacketMaxTemp = 17;
    public float sweaterMaxTemp = 22;
    public float winterglovesMaxTemp = -10;
    public float glovesMaxTemp = 2;
    public float glovesthinMaxTemp = 5;
    public float winterPantsMaxTemp = 0;
    public float pantsMaxTemp = 19;
    public float rubberbootsRainMinIntensity = 7.6f; //[l/m2/h]=[mm/h]
    public float snowbootsSnowMinIntensity = 4.5f; //[cm/h]
    public float rubberBootsMaxTemp = 26;
    public float bootsMaxTemp = 0;
    public float shoesMaxTemp = 25;
    public float umbrellaRainMinIntensity = 0.1f; //[l/m2/h]
    /**
     * UV thresholds are ints, read and written with getInt and putInt; addUVIndex lowers them for
     * the beach presets but never below floors of 1, 2, 3 and 1.
     */
    public int sunCreamLowMinUVIndex = 3;
    public int sunCreamMediumMinUVIndex = 6;
    public int sunCreamHighMinUVIndex = 8;
    public int sunglassesMinUVIndex = 6;

    /**
     * Leaves the field defaults in place, which getSettings then uses as fallbacks for keys not
     * yet saved.
     */
    public WeatherClothesSettingsHandler(){

    }

    /**
     * Reads each field from the key fieldName plus suffix, passing the current value as default,
     * so a key never written keeps the value already in the object. Different suffixes give
     * separate key sets in the same preferences. A key stored with another type, such as an int
     * under a float key, makes SharedPreferences throw ClassCastException.
     */
    public void getSettings(SharedPreferences settings, String settingsSuffix) {
        weatherActivity = settings.getString("weatherActivity" + settingsSuffix, weatherActivity);
        raincoatRainMinIntensity = settings.getFloat("raincoatRainMinIntensity" + settingsSuffix,raincoatRainMinIntensity);
        umbrellaRainMinIntensity = settings.getFloat("umbrellaRainMinIntensity" + settingsSuffix,umbrellaRainMinIntensity);
        raincoatWindMinSpeed = settings.getFloat("raincoatWindMinSpeed" + settingsSuffix,raincoatWindMinSpeed);
        raincoatWindMinGust = settings.getFloat("raincoatWindMinGust" + settingsSuffix,raincoatWindMinGust);
        winterJacketMaxTemp = settings.getFloat("winterJacketMaxTemp" + settingsSuffix,winterJacketMaxTemp);
        jacketMaxTemp = settings.getFloat("jacketMaxTemp" + settingsSuffix,jacketMaxTemp);
        sweaterMaxTemp = settings.getFloat("sweaterMaxTemp" + settingsSuffix,sweaterMaxTemp);
        winterPantsMaxTemp = settings.getFloat("winterPantsMaxTemp" + settingsSuffix,winterPantsMaxTemp);
        pantsMaxTemp = settings.getFloat("pantsMaxTemp" + settingsSuffix,pantsMaxTemp);
        // The key "rubberboots" differs from the field name; putSettings writes the same key, so
        // both must change together or saved values stop being found on read.
        rubberbootsRainMinIntensity = settings.getFloat("rubberboots" + settingsSuffix,rubberbootsRainMinIntensity);
        snowbootsSnowMinIntensity = settings.getFloat("snowbootsSnowMinIntensity" + settingsSuffix,snowbootsSnowMinIntensity);
        rubberBootsMaxTemp = settings.getFloat("rubberBootsMaxTemp" + settingsSuffix,rubberBootsMaxTemp);
        bootsMaxTemp = settings.getFloat("bootsMaxTemp" + settingsSuffix,bootsMaxTemp);
        shoesMaxTemp = settings.getFloat("shoesMaxTemp" + settingsSuffix,shoesMaxTemp);
        wintercapMaxTemp = settings.getFloat("wintercapMaxTemp" + settingsSuffix,wintercapMaxTemp);
        capMaxTemp = settings.getFloat("capMaxTemp" + settingsSuffix,capMaxTemp);
        scarfMaxTemp = settings.getFloat("scarfMaxTemp" + settingsSuffix,scarfMaxTemp);
        winterglovesMaxTemp = settings.getFloat("winterglovesMaxTemp" + settingsSuffix,winterglovesMaxTemp);
        glovesMaxTemp = settings.getFloat("glovesMaxTemp" + settingsSuffix,glovesMaxTemp);
        glovesthinMaxTemp = settings.getFloat("glovesthinMaxTemp" + settingsSuffix,glovesthinMaxTemp);
        sunCreamLowMinUVIndex = settings.getInt("sunCreamLowMinUVIndex" + settingsSuffix, sunCreamLowMinUVIndex);
        sunCreamMediumMinUVIndex = settings.getInt("sunCreamMediumMinUVIndex" + settingsSuffix, sunCreamMediumMinUVIndex);
        sunCreamHighMinUVIndex = settings.getInt("sunCreamHighMinUVIndex" + settingsSuffix, sunCreamHighMinUVIndex);
        sunglassesMinUVIndex = settings.getInt("sunglassesMinUVIndex" + settingsSuffix, sunglassesMinUVIndex);
    }

    /**
     * Writes the same keys and types that getSettings reads, but only stages them in the editor;
     * the caller has to apply or commit it for anything to persist.
     */
    public void putSettings(SharedPreferences.Editor editor, String settingsSuffix) {
        editor.putString("weatherActivity" + settingsSuffix, weatherActivity);
        editor.putFloat("raincoatRainMinIntensity" + settingsSuffix, raincoatRainMinIntensity);
        editor.putFloat("umbrellaRainMinIntensity" + settingsSuffix, umbrellaRainMinIntensity);
        editor.putFloat("raincoatWindMinSpeed" + settingsSuffix, raincoatWindMinSpeed);
        editor.putFloat("raincoatWindMinGust" + settingsSuffix, raincoatWindMinGust);
        editor.putFloat("winterJacketMaxTemp" + settingsSuffix, winterJacketMaxTemp);
        editor.putFloat("jacketMaxTemp" + settingsSuffix, jacketMaxTemp);
        editor.putFloat("sweaterMaxTemp" + settingsSuffix, sweaterMaxTemp);
        editor.putFloat("winterPantsMaxTemp" + settingsSuffix, winterPantsMaxTemp);
        editor.putFloat("pantsMaxTemp" + settingsSuffix, pantsMaxTemp);
        editor.putFloat("rubberboots" + settingsSuffix, rubberbootsRainMinIntensity);
        editor.putFloat("snowbootsSnowMinIntensity" + settingsSuffix, snowbootsSnowMinIntensity);
        editor.putFloat("rubberBootsMaxTemp" + settingsSuffix, rubberBootsMaxTemp);
        editor.putFloat("bootsMaxTemp" + settingsSuffix, bootsMaxTemp);
        editor.putFloat("shoesMaxTemp" + settingsSuffix, shoesMaxTemp);
        editor.putFloat("wintercapMaxTemp" + settingsSuffix, wintercapMaxTemp);
        editor.putFloat("capMaxTemp" + settingsSuffix, capMaxTemp);
        editor.putFloat("scarfMaxTemp" + settingsSuffix, scarfMaxTemp);
        editor.putFloat("winterglovesMaxTemp" + settingsSuffix, winterglovesMaxTemp);
        editor.putFloat("glovesMaxTemp" + settingsSuffix, glovesMaxTemp);
        editor.putFloat("glovesthinMaxTemp" + settingsSuffix, glovesthinMaxTemp);
        editor.putInt("sunCreamLowMinUVIndex" + settingsSuffix, sunCreamLowMinUVIndex);
        editor.putInt("sunCreamMediumMinUVIndex" + settingsSuffix, sunCreamMediumMinUVIndex);
        editor.putInt("sunCreamHighMinUVIndex" + settingsSuffix, sunCreamHighMinUVIndex);
        editor.putInt("sunglassesMinUVIndex" + settingsSuffix, sunglassesMinUVIndex);
    }

    @Override
    public String toString(){
        // Only the activity is labelled; the numbers follow in the same order as getSettings, so
        // reading the string depends on that order, e.g. the second value is
        // umbrellaRainMinIntensity.
        return ", weatherActivity=" + weatherActivity +
                ","+ raincoatRainMinIntensity +
                ","+ umbrellaRainMinIntensity +
                ","+ raincoatWindMinSpeed +
                ","+ raincoatWindMinGust +
                ","+ winterJacketMaxTemp +
                ","+ jacketMaxTemp +
                ","+ sweaterMaxTemp +
                ","+ winterPantsMaxTemp +
                ","+ pantsMaxTemp +
                ","+ rubberbootsRainMinIntensity +
                ","+ snowbootsSnowMinIntensity +
                ","+ rubberBootsMaxTemp +
                ","+ bootsMaxTemp +
                ","+ shoesMaxTemp +
                ","+ wintercapMaxTemp +
                ","+ capMaxTemp +
                ","+ scarfMaxTemp +
                ","+ winterglovesMaxTemp +
                ","+ glovesMaxTemp +
                ","+ glovesthinMaxTemp+
                "," + sunCreamLowMinUVIndex +
                "," + sunCreamMediumMinUVIndex +
                "," + sunCreamHighMinUVIndex +
                "," + sunglassesMinUVIndex;
    }

    /**
     * Sets only the label; the thresholds stay as the object holds them, the defaults on a fresh
     * instance.
     */
    public void initWalking(Context context) {
        weatherActivity = context.getString(R.string.walking);
    }
    /**
     * Shifts thirteen temperature thresholds through addIfBelow25; rubberBootsMaxTemp and all
     * rain, snow, wind and UV limits are left alone. With +3 on defaults, pantsMaxTemp goes from
     * 19 to 22, but sweaterMaxTemp stays 22 because 25 is not below 25, and shoesMaxTemp stays 25.
     */
    public void addTemperature(int addToTemperature) {
        winterJacketMaxTemp = addIfBelow25(winterJacketMaxTemp, addToTemperature);
        jacketMaxTemp = addIfBelow25(jacketMaxTemp,addToTemperature);
        sweaterMaxTemp = addIfBelow25(sweaterMaxTemp,addToTemperature);
        winterPantsMaxTemp = addIfBelow25(winterPantsMaxTemp,addToTemperature);
        pantsMaxTemp = addIfBelow25(pantsMaxTemp,addToTemperature);
        bootsMaxTemp = addIfBelow25(bootsMaxTemp,addToTemperature);
        shoesMaxTemp = addIfBelow25(shoesMaxTemp,addToTemperature);
        wintercapMaxTemp = addIfBelow25(wintercapMaxTemp,addToTemperature);
        capMaxTemp = addIfBelow25(capMaxTemp,addToTemperature);
        scarfMaxTemp = addIfBelow25(scarfMaxTemp,addToTemperature);
        winterglovesMaxTemp = addIfBelow25(winterglovesMaxTemp,addToTemperature);
        glovesMaxTemp = addIfBelow25(glovesMaxTemp,addToTemperature);
        glovesthinMaxTemp = addIfBelow25(glovesthinMaxTemp,addToTemperature);
    }

    public void initWalkingFastFreeze(Context context) {
        weatherActivity = context.getString(R.string.walking) + " & " +
                context.getString(R.string.freezing_quickly);
        // On defaults this moves jacketMaxTemp from 17 to 20 and winterJacketMaxTemp from 0 to 3.
        addTemperature(3); // +3
    }

    public void initWalkingSlowFreeze(Context context) {
        weatherActivity = context.getString(R.string.walking) + " & " +
                context.getString(R.string.freezing_slowly);
        // A shift of -3 passes the below-25 check for any start under 28, so on defaults every
        // shifted ceiling drops, e.g. shoesMaxTemp 25 becomes 22.
        addTemperature(-3);
    }

    /**
     * Shifts temperatures by -5 first, then overwrites the gloves, shoes and boots ceilings with
     * fixed values; moving these assignments before addTemperature would shift them by -5 as well.
     * The raincoat rain minimum is lowered to 4 and both wind minimums to zero.
     */
    public void initJogging(Context context) {
        weatherActivity = context.getString(R.string.jogging);
        raincoatRainMinIntensity = 4;
        raincoatWindMinSpeed = 0;
        raincoatWindMinGust = 0;
        addTemperature(-5);
        winterglovesMaxTemp = -5f;
        glovesMaxTemp = 5f;
        glovesthinMaxTemp = 10f;
        shoesMaxTemp = 50f;
        bootsMaxTemp = -5f;
        // addTemperature never touches rubberBootsMaxTemp, so this value stays as set even if
        // another shift follows.
        rubberBootsMaxTemp = -50f;
    }

    /**
     * Sets absolute values instead of shifting, so these fields come out the same whatever preset
     * ran before. Boots, shoes, rubber boots, snow, umbrella and UV thresholds keep what the
     * object already held.
     */
    public void initBicycle(Context context) {
        weatherActivity = context.getString(R.string.bicycling);
        raincoatRainMinIntensity = 2.5f;
        raincoatWindMinSpeed = 0.0f;
        raincoatWindMinGust = 0.0f;
        wintercapMaxTemp = 5.0f;
        capMaxTemp = 10.0f;
        scarfMaxTemp = 12f;
        winterglovesMaxTemp = -5f;
        glovesMaxTemp = 5f;
        glovesthinMaxTemp = 10f;
        winterJacketMaxTemp = -3f;
        jacketMaxTemp = 15f;
        sweaterMaxTemp = 22f;
        winterPantsMaxTemp = 4f;
        pantsMaxTemp = 20f;
    }

    public void initStanding(Context context) {
        weatherActivity = context.getString(R.string.standing_sitting);
        // On defaults: jacketMaxTemp 17 to 22, pantsMaxTemp 19 to 24, scarfMaxTemp 8 to 13, while
        // sweaterMaxTemp 22 and shoesMaxTemp 25 stay put, since 27 and 30 are not below 25.
        addTemperature(5);
        // Halves the default umbrella rain minimum of 0.1.
        umbrellaRainMinIntensity = 0.05f;
    }

    public void initChildrenSchool(Context context) {
        weatherActivity = context.getString(R.string.children_to_school);
        // The same +3 shift as the fast-freeze walking preset.
        addTemperature(3);
        // Raises the umbrella rain minimum fivefold from the 0.1 default, and the next two lines
        // zero the raincoat wind minimums.
        umbrellaRainMinIntensity = 0.5f;
        raincoatWindMinSpeed = 0.0f;
        raincoatWindMinGust = 0.0f;
    }


    /**
     * Adds the offset and clamps from below only; for example 3 + (-3) = 0 is raised to the floor
     * of 1. Positive offsets are not capped.
     */
    int addClipMin(int uvIndex, int addToUVIndex, int minuvindex) {
        return Math.max(uvIndex + addToUVIndex,minuvindex);
    }

    /**
     * The floors keep each UV threshold at 1 or more however large the negative offset is.
     */
    void addUVIndex(int addToUVIndex) {
        sunCreamLowMinUVIndex = addClipMin(sunCreamLowMinUVIndex,addToUVIndex,1);
        sunCreamMediumMinUVIndex = addClipMin(sunCreamMediumMinUVIndex,addToUVIndex,2);
        sunCreamHighMinUVIndex = addClipMin(sunCreamHighMinUVIndex,addToUVIndex,3);
        sunglassesMinUVIndex = addClipMin(sunglassesMinUVIndex,addToUVIndex,1);
    }

    public void initBeachLightSkin(Context context) {
        weatherActivity = context.getString(R.string.beach_mountains) + " & " +
                context.getString(R.string.light_skin);
        // On defaults: low 3 to 1 after the floor, medium 6 to 3, high 8 to 5, sunglasses 6 to 3.
        addUVIndex(-3);
    }

    public void initBeachMediumSkin(Context context) {
        weatherActivity = context.getString(R.string.beach_mountains);
        // Medium skin keeps the plain activity label; defaults become 1, 4, 6 and 4, the first
        // through the floor.
        addUVIndex(-2);
    }

    public void initBeachDarkSkin(Context context) {
        weatherActivity = context.getString(R.string.beach_mountains) + " & " +
                context.getString(R.string.dark_skin);
        // On defaults the thresholds become 2, 5, 7 and 5.
        addUVIndex(-1);
    }


    // Shifts the threshold only while the result stays below 25 degrees
    public float addIfBelow25(float temperature, int addToTemperature) {
        // The int offset is widened to float before the addition.
        float addedTemperature = temperature + addToTemperature;
        // The test is strict, so a sum of exactly 25 is not applied, and the original value comes
        // back unchanged rather than capped, e.g. 22 + 5 = 27 returns 22, not 25.
        if (addedTemperature < 25f){
            return addedTemperature;
        } else {
            return temperature;
        }
    }
}
