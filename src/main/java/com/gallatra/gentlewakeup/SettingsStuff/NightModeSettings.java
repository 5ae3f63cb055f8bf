/*
 * Keeps the night mode settings: light, advice and screensaver switches, look values, sound choice
 * and volume, a clock display selection and an optional stored location. load and save map each
 * field to a fixed preference key. The sound and clock display write their own keys under the
 * "_nightMode" suffix, and the location is stored under "nightMode". isNightModeActiveAt uses that
 * location to decide from solar angle checks whether night applies at a given minute value.
 */
package com.gallatra.gentlewakeup.SettingsStuff;

import android.content.SharedPreferences;

import java.io.Serializable;

import app.sound.SoundSpec;

import app.settings2.SettingsUtils;

import location.StoredLocation;

/**
 * The settings for night mode.
 */
public class NightModeSettings implements Serializable {
    // What is shown / active on night mode
    public boolean nightModeLightActive = true;
    public boolean chargingAdvices = true;

    // How the screen looks
    public float infoAlphaNightMode = 0.25f;
    public float infoAlphaNightModeMoon = 0.5f;
    public boolean nightModeScreenSaver = true;
    public float nightModeZoom = 0.85f;
    public boolean nightModeWrapText = false;

    // Sound
    public boolean nightModeSoundActive = true; // activate sound during night mode
    public float nightModeSoundVolume = 0.3f;
    public ClockDisplaySettings clockDisplay = new ClockDisplaySettings();
    public SoundSpec nightModeSound = new SoundSpec(SoundSpec.ProviderType.INTERN, "waves", "", "soundAll");

    /**
     * Its preference key is "nightModeIconFile", not the field name.
     */
    String nightModeIconFileName ="night_clock_only"; // name of the background icon file

    // When switched on, night is taken from the sun position at the stored location
    public boolean sundialAdjust = false;
    /**
     * Null until load finds a stored location; the night checks return false while it is null.
     */
    public StoredLocation sundial;

    public void load(SharedPreferences sharedPref) {
        nightModeLightActive = sharedPref.getBoolean("nightModeLightActive", nightModeLightActive);
        chargingAdvices = sharedPref.getBoolean("chargingAdvices", chargingAdvices);
        infoAlphaNightMode = sharedPref.getFloat("infoAlphaNightMode", infoAlphaNightMode);
        infoAlphaNightModeMoon = sharedPref.getFloat("infoAlphaNightModeMoon", infoAlphaNightModeMoon);
        nightModeScreenSaver = sharedPref.getBoolean("nightModeScreenSaver", nightModeScreenSaver);
        nightModeZoom = sharedPref.getFloat("nightModeZoom", nightModeZoom);
        nightModeWrapText = sharedPref.getBoolean("nightModeWrapText", nightModeWrapText);
        nightModeSoundActive = sharedPref.getBoolean("nightModeSoundActive", nightModeSoundActive);
        // These delegated reads use the "_nightMode" suffix, so the sound and clock keys stay
        // apart from copies stored for other screens.
        nightModeSound.readFromPrefs(sharedPref, "_nightMode");
        nightModeSoundVolume = sharedPref.getFloat("nightModeSoundVolume", nightModeSoundVolume);
        clockDisplay.load(sharedPref, "_nightMode");
        nightModeIconFileName = sharedPref.getString("nightModeIconFile", nightModeIconFileName);
        sundialAdjust = sharedPref.getBoolean("sundialAdjust", sundialAdjust);

        // Load the sundial
        StoredLocation sundial = StoredLocation.load(sharedPref, "nightMode");
        // A missing stored location keeps the current sundial rather than clearing it.
        if (sundial != null) this.sundial = sundial;
    }

    /**
     * Writes the same keys that load reads; the caller must apply or commit the editor. When
     * sundial is null nothing is written for it.
     */
    public void save(SharedPreferences.Editor saver) {
        saver.putBoolean("nightModeLightActive", nightModeLightActive);
        saver.putBoolean("chargingAdvices", chargingAdvices);

        saver.putFloat("infoAlphaNightMode", infoAlphaNightMode);
        saver.putFloat("infoAlphaNightModeMoon", infoAlphaNightModeMoon);
        saver.putBoolean("nightModeScreenSaver", nightModeScreenSaver);
        saver.putFloat("nightModeZoom", nightModeZoom);
        saver.putBoolean("nightModeWrapText", nightModeWrapText);
        saver.putBoolean("nightModeSoundActive", nightModeSoundActive);
        nightModeSound.writeToPrefs(saver, "_nightMode");
        saver.putFloat("nightModeSoundVolume", nightModeSoundVolume);
        clockDisplay.save(saver, "_nightMode");
        saver.putString("nightModeIconFile", nightModeIconFileName);
        saver.putBoolean("sundialAdjust", sundialAdjust);

        // Save sundial
        if (sundial != null) sundial.save(saver, "nightMode");
    }

    /**
     * True only when sundialAdjust is on and isNightAt passes; with the switch off it is false
     * whatever the location.
     */
    public boolean isNightModeActiveAt(int eveningMinutes){
        return sundialAdjust && isNightAt(eveningMinutes);
    }

    /**
     * Needs a sundial, then runs SettingsUtils.computeSolarAngle twice on its latitude, once with
     * civilTwilightAngle and once with zeroAltitude. It is true only if isValidCosine accepts both
     * results.
     */
    public boolean isNightAt(int eveningMinutes){
        return (sundial != null) && SettingsUtils.isValidCosine(SettingsUtils.computeSolarAngle(eveningMinutes, sundial.latitude, SettingsUtils.civilTwilightAngle))
                && SettingsUtils.isValidCosine(SettingsUtils.computeSolarAngle(eveningMinutes, sundial.latitude, SettingsUtils.zeroAltitude));
    }

    /**
     * Leans on the ", "-prefixed strings of ClockDisplaySettings and the sound spec, and on
     * describeLocation for the possibly null sundial.
     */
    public String toString(){
        return  ", chargingAdvices="+ chargingAdvices+
                ", infoAlphaNightMode="+ infoAlphaNightMode+", infoAlphaNightModeMoon="+ infoAlphaNightModeMoon+
                ", nightModeScreenSaver="+ nightModeScreenSaver
                +", nightModeZoom="+nightModeZoom
                +", nightModeWrapText="+ nightModeWrapText
                +", nightModeSoundVolume="+nightModeSoundVolume
                +", nightModeSoundActive="+ nightModeSoundActive
                +", nightModeLightActive="+ nightModeLightActive
                +clockDisplay.toString()
                +nightModeSound.toString()
                +", iconFile="+nightModeIconFileName
                +", sundialAdjust="+sundialAdjust
                +SettingsUtils.describeLocation(sundial);
    }
}
