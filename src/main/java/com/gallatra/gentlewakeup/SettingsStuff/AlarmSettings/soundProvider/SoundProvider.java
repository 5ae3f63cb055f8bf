/*
 * Contract for an alarm sound source, implemented by the internal, external and playlist sound
 * classes. It offers a menu action that reports back through SoundProviderListener, and accessors
 * for a resource id, a stored entry value, a display name and a Uri.
 */
package com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.soundProvider;

import android.content.Context;
import android.net.Uri;

import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsActivity;
import com.gallatra.gentlewakeup.Tools.StartActivityProxy.StartActivityProvider;

public interface SoundProvider {
    void onMenuAction(BaseSettingsActivity baseSettingsActivity, Context context,
                      StartActivityProvider startActivityProvider,
                      SoundProviderListener soundProviderListener);

    int getResId(Context context);

    String getEntryValue();

    String getDisplayName();

    Uri getUri();

    @Override
    String toString();
}
