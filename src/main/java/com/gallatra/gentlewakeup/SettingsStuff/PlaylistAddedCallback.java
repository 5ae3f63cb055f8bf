/*
 * Runs after a custom playlist is picked. It copies the picked sound into the listener's settings,
 * forces the category to soundPlaylist and applies the choice under the shared playlist key.
 */
package com.gallatra.gentlewakeup.SettingsStuff;

import app.sound.SoundCallback;
import app.sound.SoundItem;

class PlaylistAddedCallback implements SoundCallback {
    PlaylistAddedCallback(PlaylistPickListener listener, SoundItem sound) {
        this.listener = listener;
        this.sound = sound;
    }

    PlaylistPickListener listener;
    SoundItem sound;

    @Override
    public void onChanged() {
        listener.settings.nightModeSound.setFromSound(sound);
        listener.settings.nightModeSound.category = "soundPlaylist";
        listener.fragment.applySoundChoice("night_clock_playlist", listener.settings);
    }
}
