package com.gallatra.gentlewakeup.SettingsStuff.FallSettings;

import android.content.SharedPreferences;

import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.soundProvider.SoundProviderHandler;

import java.io.Serializable;

/**
 * Serializable so the whole handler, including soundProviderHandler, can ride in an intent or
 * saved-state bundle; SoundProviderHandler must stay serializable too.
 */
public class FallSettingsHandler implements Serializable {

    public String iconFile;
    public SoundProviderHandler soundProviderHandler;

    // fall in general
    public boolean fallLightActive = true;                   // Fall: LightCircle
    /**
     * Total fall length; every ...EndMinutesFromDuration value counts back from this end.
     */
    public int fallDuration = 30 ; //min
    public int fallLightStartMinutes = 0; //min
    /**
     * Light fade ends this many minutes before fallDuration, e.g. 30 - 10 = minute 20.
     */
    public int fallLightEndMinutesFromDuration = 10; //min
    public float fallLightStartAlpha = 0.2f;
    public float fallLightFinalAlpha = 0.1f;
    public boolean fallSoundActive = true;                    // Fall: Sound
    public int fallSoundStartMinutes = 0;//min
    public int fallSoundEndMinutesFromDuration = 10; //min
    public float fallSoundStartVolume = 0.4f;
    public float fallSoundFinalVolume = 0.2f;
    //Info Fall
    public String fallText = "";
    public boolean fallShowInfo = true;
    // Quick Fall Settings
    public int fallQuickStartBreathsPerMinute = 11;
    public int fallQuickEndBreathsPerMinute = 6;
    /**
     * Share of one breath spent breathing out; 60 at 6 breaths per minute gives 6 of 10 seconds.
     */
    public int fallBreathOutPhasePercent = 60; //% of one breath
    public int fallQuickStartMinutes = 0; //min
    public int fallQuickEndMinutesFromDuration = 3; //min
    public float fallQuickStartVolume = 0.4f;
    public float fallQuickFinalVolume = 0.2f;
    public boolean fallQuickPlaySound = true;
    public boolean fallQuickAutostart = false;
    public boolean fallQuickSetup = true;
    // Meditation fall
    public int fallMeditationStartMinutes = 10;//min
    public int fallMeditationEndMinutesFromDuration = 5; //min
    public float fallMeditationStartVolume = 0.4f;
    public float fallMeditationFinalVolume = 0.35f;


    public boolean fallMeditationAutostart = false;


    /**
     * Only the icon and sound provider get caller-given defaults; every other field keeps its
     * initializer until getSettings runs.
     */
    public FallSettingsHandler(String defaultSoundFolder, String defaultSoundFile, String defaultIconFile) {
        this.iconFile = defaultIconFile;
        this.soundProviderHandler = new SoundProviderHandler(SoundProviderHandler.SoundProviderType.INTERN, defaultSoundFolder, defaultSoundFile, "soundAll");
    }

    /**
     * Each stored value falls back to the current field, so keys absent under this keySuffix keep
     * defaults or earlier values.
     */
    public void getSettings(SharedPreferences sharedPref, String keySuffix) {
        fallLightActive = sharedPref.getBoolean("fallLightActive" + keySuffix, fallLightActive);
        fallDuration = sharedPref.getInt("fallDuration" + keySuffix, fallDuration);
        fallLightStartMinutes = sharedPref.getInt("fallLightStartMinutes" + keySuffix, fallLightStartMinutes);
        fallLightEndMinutesFromDuration = sharedPref.getInt("fallLightEndMinutesFromDuration" + keySuffix, fallLightEndMinutesFromDuration);
        fallLightStartAlpha = sharedPref.getFloat("fallLightStartAlpha" + keySuffix, fallLightStartAlpha);
        fallLightFinalAlpha = sharedPref.getFloat("fallLightFinalAlpha" + keySuffix, fallLightFinalAlpha);
        fallSoundActive = sharedPref.getBoolean("fallSoundActive" + keySuffix, fallSoundActive);
        fallSoundStartMinutes = sharedPref.getInt("fallSoundStartMinutes" + keySuffix, fallSoundStartMinutes);
        fallSoundEndMinutesFromDuration = sharedPref.getInt("fallSoundEndMinutesFromDuration" + keySuffix, fallSoundEndMinutesFromDuration);
        // Sound provider keys share the same keySuffix, so different suffixes keep separate
        // settings sets apart.
        soundProviderHandler.getSettings(sharedPref,keySuffix);
        fallSoundStartVolume = sharedPref.getFloat("fallSoundStartVolume" + keySuffix, fallSoundStartVolume);
        fallSoundFinalVolume = sharedPref.getFloat("fallSoundFinalVolume" + keySuffix, fallSoundFinalVolume);

        //Info Fall
        fallText = sharedPref.getString("fallText" + keySuffix, fallText);
        // Stored key is "showInfo", not "fallShowInfo"; putSettings must keep the same key or
        // stored values are lost.
        fallShowInfo = sharedPref.getBoolean("showInfo" + keySuffix, fallShowInfo);

        //Quick Fall
        fallQuickStartBreathsPerMinute = sharedPref.getInt("fallQuickStartBreathsPerMinute" + keySuffix, fallQuickStartBreathsPerMinute);
        // Clamped to at least 1 so a stored 0 or negative rate cannot yield a zero or negative
        // breath length.
        fallQuickStartBreathsPerMinute = Math.max(1,fallQuickStartBreathsPerMinute);
        fallQuickEndBreathsPerMinute = sharedPref.getInt("fallQuickEndBreathsPerMinute" + keySuffix, fallQuickEndBreathsPerMinute);
        // Same lower bound of 1 as the start rate.
        fallQuickEndBreathsPerMinute = Math.max(1,fallQuickEndBreathsPerMinute);
        fallBreathOutPhasePercent = sharedPref.getInt("fallBreathOutPhasePercent" + keySuffix, fallBreathOutPhasePercent);
        fallQuickStartMinutes = sharedPref.getInt("fallQuickStartMinutes" + keySuffix, fallQuickStartMinutes);
        fallQuickEndMinutesFromDuration = sharedPref.getInt("fallQuickEndMinutesFromDuration" + keySuffix, fallQuickEndMinutesFromDuration);

        fallQuickStartVolume = sharedPref.getFloat("fallQuickStartVolume" + keySuffix, fallQuickStartVolume);
        fallQuickFinalVolume = sharedPref.getFloat("fallQuickFinalVolume" + keySuffix, fallQuickFinalVolume);
        fallQuickPlaySound = sharedPref.getBoolean("fallQuickPlaySound" + keySuffix, fallQuickPlaySound);
        fallQuickAutostart = sharedPref.getBoolean("fallQuickAutostart" + keySuffix, fallQuickAutostart);
        fallQuickSetup = sharedPref.getBoolean("fallQuickSetup" + keySuffix, fallQuickSetup);

        // Meditation Fall
        fallMeditationStartMinutes = sharedPref.getInt("fallMeditationStartMinutes" + keySuffix, fallMeditationStartMinutes);
        fallMeditationEndMinutesFromDuration = sharedPref.getInt("fallMeditationEndMinutesFromDuration" + keySuffix, fallMeditationEndMinutesFromDuration);
        fallMeditationStartVolume = sharedPref.getFloat("fallMeditationStartVolume" + keySuffix, fallMeditationStartVolume);
        fallMeditationFinalVolume = sharedPref.getFloat("fallMeditationFinalVolume" + keySuffix, fallMeditationFinalVolume);

        fallMeditationAutostart = sharedPref.getBoolean("fallMeditationAutostart" + keySuffix, fallMeditationAutostart);

        // tech stuff
        this.iconFile = sharedPref.getString("fallIconFile" + keySuffix, iconFile);

    }

    /**
     * Writes the same keys getSettings reads; adding a field needs both methods changed together.
     * Committing the editor is left to the caller.
     */
    public void putSettings(SharedPreferences.Editor editor, String keySuffix) {
        editor.putBoolean("fallLightActive" + keySuffix, fallLightActive);
        editor.putInt("fallDuration" + keySuffix, fallDuration);
        editor.putInt("fallLightStartMinutes" + keySuffix, fallLightStartMinutes);
        editor.putInt("fallLightEndMinutesFromDuration" + keySuffix, fallLightEndMinutesFromDuration);
        editor.putFloat("fallLightStartAlpha" + keySuffix, fallLightStartAlpha);
        editor.putFloat("fallLightFinalAlpha" + keySuffix, fallLightFinalAlpha);
        editor.putBoolean("fallSoundActive" + keySuffix, fallSoundActive);
        editor.putInt("fallSoundStartMinutes" + keySuffix, fallSoundStartMinutes);
        editor.putInt("fallSoundEndMinutesFromDuration" + keySuffix, fallSoundEndMinutesFromDuration);
        soundProviderHandler.putSettings(editor, keySuffix);
        editor.putFloat("fallSoundStartVolume" + keySuffix, fallSoundStartVolume);
        editor.putFloat("fallSoundFinalVolume" + keySuffix, fallSoundFinalVolume);

        //Info Fall
        editor.putString("fallText" + keySuffix, fallText);
        // Must match the "showInfo" key read in getSettings.
        editor.putBoolean("showInfo" + keySuffix, fallShowInfo);

        //fall quick
        editor.putInt("fallQuickStartBreathsPerMinute" + keySuffix, fallQuickStartBreathsPerMinute);
        editor.putInt("fallQuickEndBreathsPerMinute" + keySuffix, fallQuickEndBreathsPerMinute);
        editor.putInt("fallBreathOutPhasePercent" + keySuffix, fallBreathOutPhasePercent);
        editor.putInt("fallQuickStartMinutes" + keySuffix, fallQuickStartMinutes);
        editor.putInt("fallQuickEndMinutesFromDuration" + keySuffix, fallQuickEndMinutesFromDuration);

        editor.putFloat("fallQuickStartVolume" + keySuffix, fallQuickStartVolume);
        editor.putFloat("fallQuickFinalVolume" + keySuffix, fallQuickFinalVolume);
        editor.putBoolean("fallQuickPlaySound" + keySuffix, fallQuickPlaySound);
        editor.putBoolean("fallQuickAutostart" + keySuffix, fallQuickAutostart);
        editor.putBoolean("fallQuickSetup" + keySuffix, fallQuickSetup);

        //Meditation fall
        editor.putInt("fallMeditationStartMinutes" + keySuffix, fallMeditationStartMinutes);
        editor.putInt("fallMeditationEndMinutesFromDuration" + keySuffix, fallMeditationEndMinutesFromDuration);
        editor.putFloat("fallMeditationStartVolume" + keySuffix, fallMeditationStartVolume);
        editor.putFloat("fallMeditationFinalVolume" + keySuffix, fallMeditationFinalVolume);

        editor.putBoolean("fallMeditationAutostart" + keySuffix, fallMeditationAutostart);

        // tech stuff
        editor.putString("fallIconFile" + keySuffix, iconFile);
    }

    @Override
    public String toString() {
        // Begins with a leading separator and leaves out soundProviderHandler.
        return ", fallLightActive=" + fallLightActive + ", fallDuration=" + fallDuration + ", fallLightStartMinutes=" + fallLightStartMinutes + ", fallLightEndMinutesFromDuration=" + fallLightEndMinutesFromDuration + ", fallLightStartAlpha=" + fallLightStartAlpha + ", fallLightFinalAlpha=" + fallLightFinalAlpha + ", fallSoundActive=" + fallSoundActive + ", fallSoundStartMinutes=" + fallSoundStartMinutes + ", fallSoundEndMinutesFromDuration=" + fallSoundEndMinutesFromDuration + ", fallSoundStartVolume=" + fallSoundStartVolume + ", fallSoundFinalVolume=" + fallSoundFinalVolume + ", fallText=" + fallText + ", fallShowInfo=" + fallShowInfo + ", fallQuickStartBreathsPerMinute=" + fallQuickStartBreathsPerMinute + ", fallQuickEndBreathsPerMinute=" + fallQuickEndBreathsPerMinute + ", fallBreathOutPhasePercent=" + fallBreathOutPhasePercent + ", fallQuickStartMinutes=" + fallQuickStartMinutes + ", fallQuickEndMinutesFromDuration=" + fallQuickEndMinutesFromDuration + ", fallQuickStartVolume=" + fallQuickStartVolume + ", fallQuickFinalVolume=" + fallQuickFinalVolume + ", fallQuickPlaySound=" + fallQuickPlaySound + ", fallQuickAutostart=" + fallQuickAutostart + ", fallQuickSetup=" + fallQuickSetup + ", fallMeditationStartMinutes=" + fallMeditationStartMinutes + ", fallMeditationEndMinutesFromDuration=" + fallMeditationEndMinutesFromDuration + ", fallMeditationStartVolume=" + fallMeditationStartVolume + ", fallMeditationFinalVolume=" + fallMeditationFinalVolume + ", fallMeditationAutostart=" + fallMeditationAutostart  + ", iconFile=" + iconFile;
    }
    /**
     * Minutes from sound start to sound end, e.g. defaults 30 - 10 - 0 = 20; overlapping settings
     * give 0, never a negative span.
     */
    public int getSoundRampDurationMinutes ( ) {
        return Math.max(0, fallDuration - fallSoundEndMinutesFromDuration - fallSoundStartMinutes);
    }
}
