/*
 * Names a built-in sound by a string that is either a URL or a raw resource name, depending on
 * whether SettingsUtils.isHttpUrl accepts it. For a URL, getUri parses it and getResId returns 0;
 * otherwise getUri is null and getResId looks up the raw resource by that name.
 */
package app.sound;

import android.content.Context;
import android.net.Uri;

import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsActivity;

import app.settings2.SettingsUtils;

import app.launcher.ActionState;

public class InternalSound implements SoundItem {

    public String displayName;
    public String name;

    public InternalSound(String name, String displayName) {
        this.name = name;
        this.displayName = displayName;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public int getResId(Context context) {
        if (isResourceValid()) {
            return 0;
        }
        else {
            return SettingsUtils.getRawResourceId(context, name);
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void selectSound(BaseSettingsActivity activity, Context context, ActionState actionState, SoundCallback callback) {
        // Shows no picker; selecting simply reports the current value as changed.
        callback.onChanged();
    }

    @Override
    public Uri getUri() {
        if (isResourceValid()) {
            return Uri.parse(name);
        }
        else {
            return null;
        }
    }

    public boolean isResourceValid() {
        return SettingsUtils.isHttpUrl(name);
    }

    @Override
    public String toString() {
        return ", soundName='" + name + '\'';
    }
}
