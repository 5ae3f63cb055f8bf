/*
 * Common contract for a selectable sound: a label, a raw resource id or URI to play, a name, and a
 * selection flow that reports through SoundCallback.
 */
package app.sound;

import android.content.Context;
import android.net.Uri;

import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsActivity;

import app.launcher.ActionState;

public interface SoundItem {

    String getDisplayName();

    int getResId(Context context);

    String getName();

    void selectSound(BaseSettingsActivity activity, Context context, ActionState actionState, SoundCallback callback);

    Uri getUri();
}
