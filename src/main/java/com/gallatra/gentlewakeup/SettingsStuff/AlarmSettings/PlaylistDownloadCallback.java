/*
 * Completes the custom playlist flow. When the sound item reports a change, channel 0 of the
 * listener's alarm takes the sound, is marked as a playlist, and the alarm is saved.
 */
package com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings;

import app.sound.SoundCallback;
import app.sound.SoundItem;

class PlaylistDownloadCallback implements SoundCallback {
    final PlaylistClickListener playlistClick;
    final SoundItem sound;

    PlaylistDownloadCallback(PlaylistClickListener playlistClick, SoundItem sound) {
        this.playlistClick = playlistClick;
        this.sound = sound;
    }

    @Override
    public void onChanged() {
        playlistClick.alarm.soundChannels[0].setFromSound(sound);
        // The category is set after setFromSound, so it always ends up as soundPlaylist.
        playlistClick.alarm.soundChannels[0].category = "soundPlaylist";
        // Saved under the shared playlist key, as the other playlist presets are.
        playlistClick.fragment.saveAlarm("wakeup_playlist", playlistClick.alarm);
    }
}
