/*
 * Holds one activity profile of clothing thresholds: maximum temperatures for garments, minimum
 * rain, snow and wind values for rain gear and boots, minimum UV indices for sun cream and
 * sunglasses, plus a label and one flag. Field initializers give the base profile. WeatherSettings
 * runs each set* preset once on a fresh instance, and the preset either overwrites fields outright
 * or shifts them through shiftTemperatures and shiftUvIndex, so its result depends on the starting
 * values. load and save mirror each other key for key, and every key carries a caller-chosen
 * suffix so several profiles share one SharedPreferences file. Values are stored as they are, and
 * WeatherSettings converts their units.
 */
package weather;

import android.content.Context;
import android.content.SharedPreferences;

import com.gallatra.gentlewakeup.R;

import java.io.Serializable;

public class ClothingSettings implements Serializable {
    /**
     * Display label; every preset replaces it with localized resource strings, and it is persisted
     * under the key prefix weatherActivity rather than under its own name.
     */
    public String activityName = "<...>";
    /**
     * Temperature maxima are Celsius as defaults: WeatherSettings builds the presets while its
     * unit is celsius and converts these fields with setTemperatureUnit only afterwards.
     */
    public float wintercapMaxTemp = -5;
    public float capMaxTemp = 5;
    public float scarfMaxTemp = 8;
    /**
     * This field, rubberBoots, snowbootsSnowMinIntensity and umbrellaRainMinIntensity are the four
     * values WeatherSettings.setRainVolumeUnit converts, so their defaults are in millimetres.
     */
    public float raincoatRainMinIntensity = 7.6f;
    /**
     * The two raincoat wind minima are the only profile fields setWindSpeedUnit converts; their
     * defaults are in metres per second.
     */
    public float raincoatWindMinSpeed = 7;
    public float raincoatWindMinGust = 11;
    public float winterJacketMaxTemp = 0;
    public float jacketMaxTemp = 10;
    public float thinJacketMaxTemp = 17;
    public float sweaterMaxTemp = 22;
    public float winterglovesMaxTemp = -10;
    public float glovesMaxTemp = 2;
    public float glovesthinMaxTemp = 5;
    public float winterPantsMaxTemp = 0;
    public float pantsMaxTemp = 19;
    /**
     * Converted as a rain amount, not a temperature, and saved under the lowercase key
     * rubberboots; load and save must keep that same spelling to find each other's value.
     */
    public float rubberBoots = 7.6f;
    public float snowbootsSnowMinIntensity = 4.5f;
    /**
     * Left out of shiftTemperatures, so the shifting presets never move it; only setJogging and
     * setWaterSports assign it directly.
     */
    public float rubberBootsMaxTemp = 26;
    public float bootsMaxTemp = 0;
    public float shoesMaxTemp = 15;
    public float thinShoesMaxTemp = 25;
    public float umbrellaRainMinIntensity = 0.1f;
    /**
     * UV thresholds are whole index values and are not unit-converted; shiftUvIndex moves all four
     * together.
     */
    public int sunCreamLowMinUVIndex = 3;
    public int sunCreamMediumMinUVIndex = 6;
    public int sunCreamHighMinUVIndex = 8;
    public int sunglassesMinUVIndex = 6;
    public boolean optimizeShortLong = true;

    /**
     * Adds a whole-degree offset to a float threshold; for example -5 with c = 3 gives -2.0.
     */
    public float addOffset(float a, int c) {
        return a + (float) c;
    }

    /**
     * Adds c to a and raises the sum to the floor l when it falls below it. Example: 3 with c = -3
     * gives 0, which is lifted to 1.
     */
    int addAtLeast(int a, int c, int l) {
        int r = a + c;
        if (r < l) r = l;
        return r;
    }

    /**
     * Moves fifteen temperature maxima by c in whatever unit they currently hold;
     * rubberBootsMaxTemp is excluded. Presets call it while the values are still Celsius, so
     * setChildrenToSchool's +3 turns jacketMaxTemp 10 into 13.
     */
    public void shiftTemperatures(int c) {
        winterJacketMaxTemp = addOffset(winterJacketMaxTemp, c);
        jacketMaxTemp = addOffset(jacketMaxTemp, c);
        thinJacketMaxTemp = addOffset(thinJacketMaxTemp, c);
        sweaterMaxTemp = addOffset(sweaterMaxTemp, c);
        winterPantsMaxTemp = addOffset(winterPantsMaxTemp, c);
        pantsMaxTemp = addOffset(pantsMaxTemp, c);
        bootsMaxTemp = addOffset(bootsMaxTemp, c);
        shoesMaxTemp = addOffset(shoesMaxTemp, c);
        thinShoesMaxTemp = addOffset(thinShoesMaxTemp, c);
        wintercapMaxTemp = addOffset(wintercapMaxTemp, c);
        capMaxTemp = addOffset(capMaxTemp, c);
        scarfMaxTemp = addOffset(scarfMaxTemp, c);
        winterglovesMaxTemp = addOffset(winterglovesMaxTemp, c);
        glovesMaxTemp = addOffset(glovesMaxTemp, c);
        glovesthinMaxTemp = addOffset(glovesthinMaxTemp, c);
    }

    /**
     * Shifts the four UV minima by i with floors 1, 2, 3 and 1. Because of the floors, even a
     * large negative shift leaves low, medium and high at 1, 2 and 3, still in rising order. From
     * the defaults, i = -3 gives 1, 3, 5 and 3.
     */
    void shiftUvIndex(int i) {
        sunCreamLowMinUVIndex = addAtLeast(sunCreamLowMinUVIndex, i, 1);
        sunCreamMediumMinUVIndex = addAtLeast(sunCreamMediumMinUVIndex, i, 2);
        sunCreamHighMinUVIndex = addAtLeast(sunCreamHighMinUVIndex, i, 3);
        sunglassesMinUVIndex = addAtLeast(sunglassesMinUVIndex, i, 1);
    }

    /**
     * Reads each field under its key plus postFix, passing the current value as fallback, so a
     * missing key keeps whatever the preset set. No unit conversion happens here; the stored
     * numbers must already be in the units WeatherSettings has set. A key holding a value of
     * another type makes SharedPreferences throw ClassCastException.
     */
    public void load(SharedPreferences p, String postFix) {
        activityName = p.getString("weatherActivity" + postFix, activityName);
        raincoatRainMinIntensity = p.getFloat("raincoatRainMinIntensity" + postFix, raincoatRainMinIntensity);
        umbrellaRainMinIntensity = p.getFloat("umbrellaRainMinIntensity" + postFix, umbrellaRainMinIntensity);
        raincoatWindMinSpeed = p.getFloat("raincoatWindMinSpeed" + postFix, raincoatWindMinSpeed);
        raincoatWindMinGust = p.getFloat("raincoatWindMinGust" + postFix, raincoatWindMinGust);
        winterJacketMaxTemp = p.getFloat("winterJacketMaxTemp" + postFix, winterJacketMaxTemp);
        jacketMaxTemp = p.getFloat("jacketMaxTemp" + postFix, jacketMaxTemp);
        thinJacketMaxTemp = p.getFloat("thinJacketMaxTemp" + postFix, thinJacketMaxTemp);
        sweaterMaxTemp = p.getFloat("sweaterMaxTemp" + postFix, sweaterMaxTemp);
        winterPantsMaxTemp = p.getFloat("winterPantsMaxTemp" + postFix, winterPantsMaxTemp);
        pantsMaxTemp = p.getFloat("pantsMaxTemp" + postFix, pantsMaxTemp);
        rubberBoots = p.getFloat("rubberboots" + postFix, rubberBoots);
        snowbootsSnowMinIntensity = p.getFloat("snowbootsSnowMinIntensity" + postFix, snowbootsSnowMinIntensity);
        rubberBootsMaxTemp = p.getFloat("rubberBootsMaxTemp" + postFix, rubberBootsMaxTemp);
        bootsMaxTemp = p.getFloat("bootsMaxTemp" + postFix, bootsMaxTemp);
        shoesMaxTemp = p.getFloat("shoesMaxTemp" + postFix, shoesMaxTemp);
        thinShoesMaxTemp = p.getFloat("thinShoesMaxTemp" + postFix, thinShoesMaxTemp);
        wintercapMaxTemp = p.getFloat("wintercapMaxTemp" + postFix, wintercapMaxTemp);
        capMaxTemp = p.getFloat("capMaxTemp" + postFix, capMaxTemp);
        scarfMaxTemp = p.getFloat("scarfMaxTemp" + postFix, scarfMaxTemp);
        winterglovesMaxTemp = p.getFloat("winterglovesMaxTemp" + postFix, winterglovesMaxTemp);
        glovesMaxTemp = p.getFloat("glovesMaxTemp" + postFix, glovesMaxTemp);
        glovesthinMaxTemp = p.getFloat("glovesthinMaxTemp" + postFix, glovesthinMaxTemp);
        sunCreamLowMinUVIndex = p.getInt("sunCreamLowMinUVIndex" + postFix, sunCreamLowMinUVIndex);
        sunCreamMediumMinUVIndex = p.getInt("sunCreamMediumMinUVIndex" + postFix, sunCreamMediumMinUVIndex);
        sunCreamHighMinUVIndex = p.getInt("sunCreamHighMinUVIndex" + postFix, sunCreamHighMinUVIndex);
        sunglassesMinUVIndex = p.getInt("sunglassesMinUVIndex" + postFix, sunglassesMinUVIndex);
        optimizeShortLong = p.getBoolean("optimizeShortLong" + postFix, optimizeShortLong);
    }

    /**
     * Joins the beach label and the dark-skin label, and lowers the UV minima by one, giving 2, 5,
     * 7 and 5 from the defaults.
     */
    public void setBeachDarkSkin(Context context) {
        activityName = context.getString(R.string.beach_mountains) + " & " + context.getString(R.string.dark_skin);
        shiftUvIndex(-1);
    }

    /**
     * Same label pattern with light skin; the shift of -3 drops the low sun cream minimum to its
     * floor of 1.
     */
    public void setBeachLightSkin(Context context) {
        activityName = context.getString(R.string.beach_mountains) + " & " + context.getString(R.string.light_skin);
        shiftUvIndex(-3);
    }

    /**
     * A shift of -2 gives 1, 4, 6 and 4 from the defaults.
     */
    public void setBeachMountains(Context context) {
        activityName = context.getString(R.string.beach_mountains);
        shiftUvIndex(-2);
    }

    /**
     * Assigns absolute values instead of shifting, so the result does not depend on the prior
     * temperature fields. Footwear, umbrella and UV fields stay at their defaults.
     */
    public void setBicycling(Context context) {
        activityName = context.getString(R.string.bicycling);
        raincoatRainMinIntensity = 2.5f;
        raincoatWindMinSpeed = 0;
        raincoatWindMinGust = 0;
        wintercapMaxTemp = 5;
        capMaxTemp = 10;
        scarfMaxTemp = 12;
        winterglovesMaxTemp = -5;
        glovesMaxTemp = 5;
        glovesthinMaxTemp = 10;
        winterJacketMaxTemp = -3;
        jacketMaxTemp = 8;
        thinJacketMaxTemp = 14;
        sweaterMaxTemp = 22;
        winterPantsMaxTemp = 4;
        pantsMaxTemp = 20;
    }

    /**
     * The +3 shift runs first and the umbrella and wind values are overwritten afterwards; those
     * are not temperature fields, so the shift never touches them.
     */
    public void setChildrenToSchool(Context context) {
        activityName = context.getString(R.string.children_to_school);
        shiftTemperatures(3);
        umbrellaRainMinIntensity = 0.5f;
        raincoatWindMinSpeed = 0f;
        raincoatWindMinGust = 0f;
    }

    /**
     * Order matters: shiftTemperatures(-5) lowers all fifteen maxima first, and the glove, shoe
     * and boot values written after it replace the shifted ones. jacketMaxTemp ends at 5, while
     * glovesMaxTemp is set to 5 instead of being shifted to -3.
     */
    public void setJogging(Context context) {
        activityName = context.getString(R.string.jogging);
        raincoatRainMinIntensity = 4.0f;
        raincoatWindMinSpeed = 0f;
        raincoatWindMinGust = 0f;
        shiftTemperatures(-5);
        winterglovesMaxTemp = -5;
        glovesMaxTemp = 5;
        glovesthinMaxTemp = 10;
        shoesMaxTemp = 25;
        thinShoesMaxTemp = 50;
        bootsMaxTemp = -5;
        rubberBootsMaxTemp = -50;
    }

    /**
     * Shift of +5, with the umbrella minimum lowered from 0.1 to 0.05.
     */
    public void setStandingSitting(Context context) {
        activityName = context.getString(R.string.standing_sitting);
        shiftTemperatures(5);
        umbrellaRainMinIntensity = 0.05f;
    }

    /**
     * Keeps the base defaults; only the label changes.
     */
    public void setWalking(Context context) {
        activityName = context.getString(R.string.walking);
    }

    /**
     * Shift of +3: jacketMaxTemp 10 becomes 13.
     */
    public void setWalkingFreezingQuickly(Context context) {
        activityName = context.getString(R.string.walking) + " & " + context.getString(R.string.freezing_quickly);
        shiftTemperatures(3);
    }

    /**
     * Shift of -3: jacketMaxTemp 10 becomes 7.
     */
    public void setWalkingFreezingSlowly(Context context) {
        activityName = context.getString(R.string.walking) + " & " + context.getString(R.string.freezing_slowly);
        shiftTemperatures(-3);
    }

    public void setWaterSports(Context context) {
        activityName = context.getString(R.string.water_sports);

        // The largest float value, used below for rain, snow, umbrella and thin-shoe thresholds.
        float f = Float.MAX_VALUE;

        raincoatRainMinIntensity = f;


        scarfMaxTemp = 13f;
        // Integer.MAX_VALUE; the later shiftUvIndex(-2) lowers it by two without overflow.
        sunglassesMinUVIndex = Integer.MAX_VALUE;
        umbrellaRainMinIntensity = f;

        winterJacketMaxTemp = 11;
        jacketMaxTemp = 18;
        thinJacketMaxTemp = 25;
        sweaterMaxTemp = 34;
        winterPantsMaxTemp = 11;
        pantsMaxTemp = 25;
        winterglovesMaxTemp = 0;
        glovesMaxTemp = 5;
        glovesthinMaxTemp = 13;
        rubberBoots = f;
        snowbootsSnowMinIntensity = f;
        bootsMaxTemp = 0;
        shoesMaxTemp = 25;
        // Float.MIN_VALUE is the smallest positive float, about 1.4e-45, not the most negative
        // one, so this maximum sits just above zero.
        rubberBootsMaxTemp = Float.MIN_VALUE;
        thinShoesMaxTemp = f;

        // Runs after the direct assignments, so the sun cream minima become 1, 4 and 6 from the
        // defaults.
        shiftUvIndex(-2);
        optimizeShortLong = false;
    }

    /**
     * Writes every field under the same keys load reads. Changes reach storage only once the
     * caller commits or applies the editor.
     */
    public void save(SharedPreferences.Editor p, String postfix) {
        p.putString("weatherActivity" + postfix, activityName);
        p.putFloat("raincoatRainMinIntensity" + postfix, raincoatRainMinIntensity);
        p.putFloat("umbrellaRainMinIntensity" + postfix, umbrellaRainMinIntensity);
        p.putFloat("raincoatWindMinSpeed" + postfix, raincoatWindMinSpeed);
        p.putFloat("raincoatWindMinGust" + postfix, raincoatWindMinGust);
        p.putFloat("winterJacketMaxTemp" + postfix, winterJacketMaxTemp);
        p.putFloat("jacketMaxTemp" + postfix, jacketMaxTemp);
        p.putFloat("thinJacketMaxTemp" + postfix, thinJacketMaxTemp);
        p.putFloat("sweaterMaxTemp" + postfix, sweaterMaxTemp);
        p.putFloat("winterPantsMaxTemp" + postfix, winterPantsMaxTemp);
        p.putFloat("pantsMaxTemp" + postfix, pantsMaxTemp);
        p.putFloat("rubberboots" + postfix, rubberBoots);
        p.putFloat("snowbootsSnowMinIntensity" + postfix, snowbootsSnowMinIntensity);
        p.putFloat("rubberBootsMaxTemp" + postfix, rubberBootsMaxTemp);
        p.putFloat("bootsMaxTemp" + postfix, bootsMaxTemp);
        p.putFloat("shoesMaxTemp" + postfix, shoesMaxTemp);
        p.putFloat("thinShoesMaxTemp" + postfix, thinShoesMaxTemp);
        p.putFloat("wintercapMaxTemp" + postfix, wintercapMaxTemp);
        p.putFloat("capMaxTemp" + postfix, capMaxTemp);
        p.putFloat("scarfMaxTemp" + postfix, scarfMaxTemp);
        p.putFloat("winterglovesMaxTemp" + postfix, winterglovesMaxTemp);
        p.putFloat("glovesMaxTemp" + postfix, glovesMaxTemp);
        p.putFloat("glovesthinMaxTemp" + postfix, glovesthinMaxTemp);
        p.putInt("sunCreamLowMinUVIndex" + postfix, sunCreamLowMinUVIndex);
        p.putInt("sunCreamMediumMinUVIndex" + postfix, sunCreamMediumMinUVIndex);
        p.putInt("sunCreamHighMinUVIndex" + postfix, sunCreamHighMinUVIndex);
        p.putInt("sunglassesMinUVIndex" + postfix, sunglassesMinUVIndex);
        p.putBoolean("optimizeShortLong" + postfix, optimizeShortLong);
    }

    /**
     * Lists values without names after the label, in save order; the leading comma lets
     * WeatherSettings.toString append the result.
     */
    public String toString() {
        String s = ", weatherActivity=" + activityName + ",";
        s += raincoatRainMinIntensity + ",";
        s += umbrellaRainMinIntensity + ",";
        s += raincoatWindMinSpeed + ",";
        s += raincoatWindMinGust + ",";
        s += winterJacketMaxTemp + ",";
        s += jacketMaxTemp + ",";
        s += thinJacketMaxTemp + ",";
        s += sweaterMaxTemp + ",";
        s += winterPantsMaxTemp + ",";
        s += pantsMaxTemp + ",";
        s += rubberBoots + ",";
        s += snowbootsSnowMinIntensity + ",";
        s += rubberBootsMaxTemp + ",";
        s += bootsMaxTemp + ",";
        s += shoesMaxTemp + ",";
        s += thinShoesMaxTemp + ",";
        s += wintercapMaxTemp + ",";
        s += capMaxTemp + ",";
        s += scarfMaxTemp + ",";
        s += winterglovesMaxTemp + ",";
        s += glovesMaxTemp + ",";
        s += glovesthinMaxTemp + ",";
        s += sunCreamLowMinUVIndex + ",";
        s += sunCreamMediumMinUVIndex + ",";
        s += sunCreamHighMinUVIndex + ",";
        s += sunglassesMinUVIndex + ",";
        s += optimizeShortLong;

        return s;
    }

}
