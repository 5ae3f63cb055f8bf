/*
 * Flat, serializable description of a sound: which implementation to build, its name, URI or
 * playlist id, a label and a category. setFromSound captures a SoundItem, the write methods store
 * the fields in intent extras or preferences, the read methods restore them, and createSound
 * builds a SoundItem again. Keys are a fixed prefix plus a caller-given suffix, so several specs
 * can share one intent or preferences file, as numbered playlist entries do.
 */
package app.sound;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.Serializable;

public class SoundSpec implements Serializable {

    public enum ProviderType { INTERN, EXTERN, PLAYLIST }

    /**
     * Stored as the enum ordinal, so reordering the constants changes what already-saved values
     * mean.
     */
    public ProviderType providerType;
    public String name;
    public String displayName;
    public String category;

    public SoundSpec(){};

    public SoundSpec(ProviderType providerType, String name, String displayName, String category) {
        this.providerType = providerType;
        this.name = name;
        this.displayName = displayName;
        this.category = category;
    }

    public void readFromIntent(Intent intent, String suffix) {
        // A missing type defaults to INTERN, and a stored ordinal outside the enum throws
        // ArrayIndexOutOfBoundsException. With suffix "0" the keys read are "soundProviderType0",
        // "soundName0" and so on.
        providerType = ProviderType.values()[intent.getIntExtra("soundProviderType" + suffix, ProviderType.INTERN.ordinal())];
        name = intent.getStringExtra("soundName" + suffix);
        displayName = intent.getStringExtra("soundDisplayName" + suffix);
        category = intent.getStringExtra("soundCategory" + suffix);
    }

    public void readFromPrefs(SharedPreferences prefs, String suffix) {
        providerType = ProviderType.values()[prefs.getInt("soundProviderType" + suffix, ProviderType.INTERN.ordinal())];
        // A missing string key keeps the current field value instead of becoming null, which
        // matters when one instance is reused across reads.
        name = prefs.getString("soundName" + suffix, name);
        displayName = prefs.getString("soundDisplayName" + suffix, displayName);
        category = prefs.getString("soundCategory" + suffix, category);
    }

    /**
     * Category is not passed on: external sounds always get "select", so their selectSound runs
     * the full, unfiltered media list. Playlists take the context for their resources and
     * preferences.
     */
    public SoundItem createSound(Context context) {
        switch (providerType) {
            case INTERN: {
                return new InternalSound(name, displayName);
            }
            case EXTERN: {
                return new ExternalSound(name, displayName, "select");
            }
            case PLAYLIST: {
                return new PlaylistSound(name, displayName, context);
            }
            default:
                return null;
        }
    }

    public void writeToIntent(Intent intent, String suffix) {
        intent.putExtra("soundProviderType" + suffix, providerType.ordinal());
        intent.putExtra("soundName" + suffix, name);
        intent.putExtra("soundDisplayName" + suffix, displayName);
        intent.putExtra("soundCategory" + suffix, category);
    }

    public void writeToPrefs(SharedPreferences.Editor editor, String suffix) {
        editor.putInt("soundProviderType" + suffix, providerType.ordinal());
        editor.putString("soundName" + suffix, name);
        editor.putString("soundDisplayName" + suffix, displayName);
        editor.putString("soundCategory" + suffix, category);
    }

    /**
     * Never sets category, and leaves every field unchanged for null or any other SoundItem type.
     * For an ExternalSound, name holds the URI string.
     */
    public void setFromSound(SoundItem sound) {
        if (sound instanceof InternalSound) {
            providerType = ProviderType.INTERN;
            InternalSound soundItem = (InternalSound)sound;
            name = soundItem.name;
            displayName = soundItem.displayName;
        }
        else
        if (sound instanceof ExternalSound) {
            providerType = ProviderType.EXTERN;
            ExternalSound soundItem = (ExternalSound)sound;
            name = soundItem.uri;
            displayName = soundItem.displayName;
        }
        else
        if (sound instanceof PlaylistSound) {
            providerType = ProviderType.PLAYLIST;
            PlaylistSound soundItem = (PlaylistSound)sound;
            name = soundItem.playlistId;
            displayName = soundItem.displayName;
        }
    }

    @Override
    public String toString() {
        return ", soundProviderType=" + providerType +
                ", soundName=" + name +
                ", soundDisplayName=" + displayName +
                ", soundCategory=" + category;
    }
}
