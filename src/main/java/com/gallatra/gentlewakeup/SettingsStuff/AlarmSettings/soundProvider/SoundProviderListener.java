/*
 * Callback passed to SoundProvider.onMenuAction to signal that the action has finished.
 */
package com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.soundProvider;

public interface SoundProviderListener {
    void onMenuActionFinished();
}
