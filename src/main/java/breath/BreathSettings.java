/*
 * Holds the settings of a fall session: a light phase, a sound phase, a quick breathing phase and
 * a meditation phase, each with start and end minutes and start and final levels, plus info text
 * and an icon. load and save use the same key for each field, each key being a fixed name with
 * keySuffix appended, so several profiles can sit side by side in one SharedPreferences. The
 * nested SoundSpec reads and writes its own keys with the same suffix. Whole instances also travel
 * through Java serialization, as in AlarmProfileIntent.
 */
package breath;

import android.content.SharedPreferences;

import app.sound.SoundSpec;

import java.io.Serializable;

/**
 * Java serialization writes sound too, so SoundSpec has to be Serializable for writeToIntent to
 * succeed.
 */
public class BreathSettings implements Serializable {

    public String icon;
    public SoundSpec sound;

    // fall in general
    public boolean lightActive = true;                   // Fall: LightCircle
    /**
     * Total session length in minutes; the end-minute fields are stored under keys ending in
     * FromDuration, and getSoundRampDurationMinutes subtracts soundEndMinutes from this total.
     */
    public int durationMinutes = 30 ; //min
    public int lightStartMinutes = 0; //min
    public int lightEndMinutes = 10; //min
    public float lightStartAlpha = 0.2f;
    public float lightFinalAlpha = 0.1f;
    public boolean soundActive = true;                    // Fall: Sound
    public int soundStartMinutes = 0;//min
    public int soundEndMinutes = 10; //min
    public float soundStartVolume = 0.4f;
    public float soundFinalVolume = 0.2f;
    //Info Fall
    public String fallText = "";
    /**
     * Stored under showInfo plus suffix, without the fall prefix every other key here carries,
     * while toString labels it fallShowInfo.
     */
    public boolean showInfo = true;
    // Quick Fall Settings
    public int quickStartBreaths = 11;
    public int quickEndBreaths = 6;
    public int breathOutPhasePercent = 60; //% of one breath
    public int quickStartMinutes = 0; //min
    public int quickEndMinutes = 3; //min
    public float quickStartVolume = 0.4f;
    public float quickFinalVolume = 0.2f;
    public boolean quickPlaySound = true;
    public boolean quickAutostart = false;
    public boolean quickSetup = true;
    // Meditation fall
    public int meditationStartMinutes = 10;//min
    public int meditationEndMinutes = 5; //min
    public float meditationStartVolume = 0.4f;
    public float meditationFinalVolume = 0.35f;


    public boolean meditationAutostart = false;


    /**
     * Only icon and sound come from arguments; every other field keeps its declared default. The
     * sound starts as an INTERN provider for the given folder and file, with soundAll as its
     * fourth argument.
     */
    public BreathSettings(String defaultSoundFolder, String defaultSoundFile, String defaultIcon) {
        this.icon = defaultIcon;
        this.sound = new SoundSpec(SoundSpec.ProviderType.INTERN, defaultSoundFolder, defaultSoundFile, "soundAll");
    }

    /**
     * Each getter falls back to the field's current value, so keys absent for this suffix leave
     * the field unchanged, and loading into a fresh instance yields the declared defaults for
     * them.
     */
    public void load(SharedPreferences sharedPref, String keySuffix) {
        lightActive = sharedPref.getBoolean("fallLightActive" + keySuffix, lightActive);
        durationMinutes = sharedPref.getInt("fallDuration" + keySuffix, durationMinutes);
        lightStartMinutes = sharedPref.getInt("fallLightStartMinutes" + keySuffix, lightStartMinutes);
        // Field and key names differ here and for the other end minutes: lightEndMinutes is stored
        // as fallLightEndMinutesFromDuration.
        lightEndMinutes = sharedPref.getInt("fallLightEndMinutesFromDuration" + keySuffix, lightEndMinutes);
        lightStartAlpha = sharedPref.getFloat("fallLightStartAlpha" + keySuffix, lightStartAlpha);
        lightFinalAlpha = sharedPref.getFloat("fallLightFinalAlpha" + keySuffix, lightFinalAlpha);
        soundActive = sharedPref.getBoolean("fallSoundActive" + keySuffix, soundActive);
        soundStartMinutes = sharedPref.getInt("fallSoundStartMinutes" + keySuffix, soundStartMinutes);
        soundEndMinutes = sharedPref.getInt("fallSoundEndMinutesFromDuration" + keySuffix, soundEndMinutes);
        // The sound delegates its own keys to SoundSpec with the same suffix, so a profile's sound
        // is stored beside its other values.
        sound.readFromPrefs(sharedPref,keySuffix);
        soundStartVolume = sharedPref.getFloat("fallSoundStartVolume" + keySuffix, soundStartVolume);
        soundFinalVolume = sharedPref.getFloat("fallSoundFinalVolume" + keySuffix, soundFinalVolume);

        //Info Fall
        fallText = sharedPref.getString("fallText" + keySuffix, fallText);
        showInfo = sharedPref.getBoolean("showInfo" + keySuffix, showInfo);

        //Quick Fall
        quickStartBreaths = sharedPref.getInt("fallQuickStartBreathsPerMinute" + keySuffix, quickStartBreaths);
        // A stored rate of zero or below is raised to one: a stored 0 loads as 1, and a stored 4
        // stays 4. Only the two breath rates are clamped; all other values load as stored.
        quickStartBreaths = Math.max(1,quickStartBreaths);
        quickEndBreaths = sharedPref.getInt("fallQuickEndBreathsPerMinute" + keySuffix, quickEndBreaths);
        quickEndBreaths = Math.max(1,quickEndBreaths);
        breathOutPhasePercent = sharedPref.getInt("fallBreathOutPhasePercent" + keySuffix, breathOutPhasePercent);
        quickStartMinutes = sharedPref.getInt("fallQuickStartMinutes" + keySuffix, quickStartMinutes);
        quickEndMinutes = sharedPref.getInt("fallQuickEndMinutesFromDuration" + keySuffix, quickEndMinutes);

        quickStartVolume = sharedPref.getFloat("fallQuickStartVolume" + keySuffix, quickStartVolume);
        quickFinalVolume = sharedPref.getFloat("fallQuickFinalVolume" + keySuffix, quickFinalVolume);
        quickPlaySound = sharedPref.getBoolean("fallQuickPlaySound" + keySuffix, quickPlaySound);
        quickAutostart = sharedPref.getBoolean("fallQuickAutostart" + keySuffix, quickAutostart);
        quickSetup = sharedPref.getBoolean("fallQuickSetup" + keySuffix, quickSetup);

        // Meditation Fall
        meditationStartMinutes = sharedPref.getInt("fallMeditationStartMinutes" + keySuffix, meditationStartMinutes);
        meditationEndMinutes = sharedPref.getInt("fallMeditationEndMinutesFromDuration" + keySuffix, meditationEndMinutes);
        meditationStartVolume = sharedPref.getFloat("fallMeditationStartVolume" + keySuffix, meditationStartVolume);
        meditationFinalVolume = sharedPref.getFloat("fallMeditationFinalVolume" + keySuffix, meditationFinalVolume);

        meditationAutostart = sharedPref.getBoolean("fallMeditationAutostart" + keySuffix, meditationAutostart);

        // tech stuff
        this.icon = sharedPref.getString("fallIconFile" + keySuffix, icon);

    }

    /**
     * Writes the same keys load reads, so values written here come back from load with the same
     * suffix, apart from breath rates below one, which load raises to one. The editor is neither
     * applied nor committed here; the caller must do that.
     */
    public void save(SharedPreferences.Editor editor, String keySuffix) {
        editor.putBoolean("fallLightActive" + keySuffix, lightActive);
        editor.putInt("fallDuration" + keySuffix, durationMinutes);
        editor.putInt("fallLightStartMinutes" + keySuffix, lightStartMinutes);
        editor.putInt("fallLightEndMinutesFromDuration" + keySuffix, lightEndMinutes);
        editor.putFloat("fallLightStartAlpha" + keySuffix, lightStartAlpha);
        editor.putFloat("fallLightFinalAlpha" + keySuffix, lightFinalAlpha);
        editor.putBoolean("fallSoundActive" + keySuffix, soundActive);
        editor.putInt("fallSoundStartMinutes" + keySuffix, soundStartMinutes);
        editor.putInt("fallSoundEndMinutesFromDuration" + keySuffix, soundEndMinutes);
        sound.writeToPrefs(editor, keySuffix);
        editor.putFloat("fallSoundStartVolume" + keySuffix, soundStartVolume);
        editor.putFloat("fallSoundFinalVolume" + keySuffix, soundFinalVolume);

        //Info Fall
        editor.putString("fallText" + keySuffix, fallText);
        editor.putBoolean("showInfo" + keySuffix, showInfo);

        //fall quick
        editor.putInt("fallQuickStartBreathsPerMinute" + keySuffix, quickStartBreaths);
        editor.putInt("fallQuickEndBreathsPerMinute" + keySuffix, quickEndBreaths);
        editor.putInt("fallBreathOutPhasePercent" + keySuffix, breathOutPhasePercent);
        editor.putInt("fallQuickStartMinutes" + keySuffix, quickStartMinutes);
        editor.putInt("fallQuickEndMinutesFromDuration" + keySuffix, quickEndMinutes);

        editor.putFloat("fallQuickStartVolume" + keySuffix, quickStartVolume);
        editor.putFloat("fallQuickFinalVolume" + keySuffix, quickFinalVolume);
        editor.putBoolean("fallQuickPlaySound" + keySuffix, quickPlaySound);
        editor.putBoolean("fallQuickAutostart" + keySuffix, quickAutostart);
        editor.putBoolean("fallQuickSetup" + keySuffix, quickSetup);

        //Meditation fall
        editor.putInt("fallMeditationStartMinutes" + keySuffix, meditationStartMinutes);
        editor.putInt("fallMeditationEndMinutesFromDuration" + keySuffix, meditationEndMinutes);
        editor.putFloat("fallMeditationStartVolume" + keySuffix, meditationStartVolume);
        editor.putFloat("fallMeditationFinalVolume" + keySuffix, meditationFinalVolume);

        editor.putBoolean("fallMeditationAutostart" + keySuffix, meditationAutostart);

        // tech stuff
        editor.putString("fallIconFile" + keySuffix, icon);
    }

    @Override
    public String toString() {
        // Labels mirror the preference keys without suffix, except fallShowInfo and iconFile;
        // sound is left out and the text starts with a comma.
        return ", fallLightActive=" + lightActive + ", fallDuration=" + durationMinutes + ", fallLightStartMinutes=" + lightStartMinutes + ", fallLightEndMinutesFromDuration=" + lightEndMinutes + ", fallLightStartAlpha=" + lightStartAlpha + ", fallLightFinalAlpha=" + lightFinalAlpha + ", fallSoundActive=" + soundActive + ", fallSoundStartMinutes=" + soundStartMinutes + ", fallSoundEndMinutesFromDuration=" + soundEndMinutes + ", fallSoundStartVolume=" + soundStartVolume + ", fallSoundFinalVolume=" + soundFinalVolume + ", fallText=" + fallText + ", fallShowInfo=" + showInfo + ", fallQuickStartBreathsPerMinute=" + quickStartBreaths + ", fallQuickEndBreathsPerMinute=" + quickEndBreaths + ", fallBreathOutPhasePercent=" + breathOutPhasePercent + ", fallQuickStartMinutes=" + quickStartMinutes + ", fallQuickEndMinutesFromDuration=" + quickEndMinutes + ", fallQuickStartVolume=" + quickStartVolume + ", fallQuickFinalVolume=" + quickFinalVolume + ", fallQuickPlaySound=" + quickPlaySound + ", fallQuickAutostart=" + quickAutostart + ", fallQuickSetup=" + quickSetup + ", fallMeditationStartMinutes=" + meditationStartMinutes + ", fallMeditationEndMinutesFromDuration=" + meditationEndMinutes + ", fallMeditationStartVolume=" + meditationStartVolume + ", fallMeditationFinalVolume=" + meditationFinalVolume + ", fallMeditationAutostart=" + meditationAutostart  + ", iconFile=" + icon;
    }
    /**
     * Minutes left after taking the sound end margin and the sound start offset from the duration,
     * never negative. With the defaults, 30 - 10 - 0 gives 20; with duration 30, start 15 and end
     * 20 the raw value is -5, so the result is 0.
     */
    public int getSoundRampDurationMinutes ( ) {
        return Math.max(0, durationMinutes - soundEndMinutes - soundStartMinutes);
    }
}
