/*
 * Finishes a custom playlist pick: when the picker reports a change, it copies the picked sound
 * into the listener's preset, sets the category to "soundPlaylist" and selects the preset under
 * "sleep_timer_playlist", the key the built-in playlists use.
 */
package com.gallatra.gentlewakeup.SettingsStuff;

import app.sound.SoundCallback;
import app.sound.SoundItem;

class SleepTimerPlaylistAddedCallback implements SoundCallback {
    final SleepTimerPlaylistClickListener playlistClick;
    final SoundItem sound;

    SleepTimerPlaylistAddedCallback(SleepTimerPlaylistClickListener outer, SoundItem sound) {
        this.playlistClick = outer;
        this.sound = sound;
    }
    @Override
    public void onChanged() {
        playlistClick.settings.sound.setFromSound(sound);
        playlistClick.settings.sound.category = "soundPlaylist";
        playlistClick.fragment.selectTimerValue("sleep_timer_playlist", playlistClick.settings);
    }
}
