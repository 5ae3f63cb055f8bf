/*
 * Serializable record of which alarm sound is chosen, kept as an enum type plus name, display name
 * and category strings. getSoundProvider turns the record into a concrete provider, and
 * setSoundProvider copies a provider back into it. getSettings and putSettings round-trip the
 * fields through SharedPreferences, adding a caller-given suffix to each key so several handlers
 * can share one preferences file.
 */
package com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.soundProvider;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.Serializable;

public class SoundProviderHandler implements Serializable {

    public SoundProviderHandler(SoundProviderType soundProviderType, String soundName, String soundDisplayName, String soundCategory) {
        this.soundProviderType = soundProviderType;
        this.soundName = soundName;
        this.soundDisplayName = soundDisplayName;
        this.soundCategory = soundCategory;
    }

    public SoundProviderHandler() {
    }

    /**
     * The ordinal of each constant is what gets persisted, so reordering or inserting constants
     * changes the meaning of values already stored.
     */
    public enum SoundProviderType {
        INTERN,
        EXTERN,
        PLAYLIST
    }

    public SoundProviderType soundProviderType;
    public String soundName;
    public String soundDisplayName;
    public String soundCategory;

    /**
     * soundProviderType must be set first: the no-argument constructor leaves it null, and a
     * switch on a null enum throws NullPointerException.
     */
    public SoundProvider getSoundProvider(Context context) {
        switch (soundProviderType) {
            case INTERN:
                return new SoundInternal(soundName, soundDisplayName);

            case EXTERN:
                // External sounds are always rebuilt with the fixed third argument "select",
                // whatever was used when they were first created.
                return new SoundExternal(soundName, soundDisplayName, "select");

            case PLAYLIST:
                return new SoundPlaylist(soundName, soundDisplayName, context);
        }
        // Every enum constant returns above, so this line only satisfies the compiler.
        return null;
    }

    /**
     * soundCategory is left untouched here, and an implementation that matches none of the three
     * classes leaves every field as it was.
     */
    public void setSoundProvider(SoundProvider soundProvider) {
        if (soundProvider instanceof SoundInternal) {
            soundProviderType = SoundProviderType.INTERN;
            soundName = ((SoundInternal)soundProvider).soundName;
            soundDisplayName = ((SoundInternal)soundProvider).soundDisplayName;
        }
        else if (soundProvider instanceof SoundExternal) {
            soundProviderType = SoundProviderType.EXTERN;
            soundName = ((SoundExternal)soundProvider).soundName;
            soundDisplayName = ((SoundExternal)soundProvider).soundDisplayName;
        }
        else if (soundProvider instanceof SoundPlaylist) {
            soundProviderType = SoundProviderType.PLAYLIST;
            soundName = ((SoundPlaylist)soundProvider).soundName;
            soundDisplayName = ((SoundPlaylist)soundProvider).soundDisplayName;
        }
    }

    public void getSettings(SharedPreferences settings, String postFix) {
        // A missing key falls back to INTERN's ordinal, and a stored ordinal outside the enum's
        // range throws ArrayIndexOutOfBoundsException. For example, postFix "Alarm2" reads the key
        // "soundProviderTypeAlarm2". The string keys fall back to the current field values.
        soundProviderType = SoundProviderType.values()[settings.getInt("soundProviderType"+ postFix, SoundProviderType.INTERN.ordinal())];
        soundName = settings.getString("soundName" + postFix, soundName);
        soundDisplayName = settings.getString("soundDisplayName" + postFix, soundDisplayName);
        soundCategory = settings.getString("soundCategory" + postFix, soundCategory);
    }

    /**
     * Must be paired with the same postFix used by getSettings. It only fills the editor, so the
     * caller has to commit or apply it, and a null soundProviderType throws here.
     */
    public void putSettings(SharedPreferences.Editor editor, String postFix) {
        editor.putInt("soundProviderType"+ postFix, soundProviderType.ordinal());
        editor.putString("soundName" + postFix, soundName);
        editor.putString("soundDisplayName" + postFix, soundDisplayName);
        editor.putString("soundCategory" + postFix, soundCategory);
    }

    @Override
    public String toString() {
        return ", soundProviderType=" + soundProviderType +
                ", soundName=" + soundName +
                ", soundDisplayName=" + soundDisplayName +
                ", soundCategory=" + soundCategory;
    }
}
