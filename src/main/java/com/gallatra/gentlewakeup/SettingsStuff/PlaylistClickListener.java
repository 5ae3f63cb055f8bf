/*
 * Lets the user assemble the custom playlist and hands the finished pick to the power-nap chooser.
 * A click builds a playlist sound and starts its selection flow. Only when that flow calls back
 * does applyPlaylist copy the sound into the nap's breath settings and pass them to the fragment's
 * applySoundSelection, which stores them and closes the chooser.
 */
package com.gallatra.gentlewakeup.SettingsStuff;

import android.preference.Preference;

import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.AlarmSettings;

import app.sound.PlaylistSound;
import app.sound.SoundItem;

class PlaylistClickListener implements Preference.OnPreferenceClickListener {
    final private breath.BreathSettings breathSettings;
    final private AlarmSettings alarmSettings;
    final private PowerNapChooseActivity.PowerNapChooseFragment fragment;

    PlaylistClickListener(PowerNapChooseActivity.PowerNapChooseFragment fragment,
                          breath.BreathSettings breathSettings,
                          AlarmSettings alarmSettings) {
        this.fragment = fragment;
        this.breathSettings = breathSettings;
        this.alarmSettings = alarmSettings;
    }

    @Override
    public boolean onPreferenceClick(Preference p) {
        // The id "playlist11" is the same one setupCustomPlaylist uses for this preference's
        // title. The display name is taken from the clicked preference's title.
        SoundItem playlistSound = new PlaylistSound("playlist11", p.getTitle().toString(), fragment.appContext);
        // Selection runs as its own flow. Nothing is stored unless the lambda runs, so backing out
        // of the flow leaves the nap settings untouched.
        playlistSound.selectSound(fragment.settingsActivity, fragment.appContext, fragment.settingsActivity, () -> {
            applyPlaylist(breathSettings, playlistSound, alarmSettings);
        });
        // Returns false at once, before the selection callback has run.
        return false;
    }

    private void applyPlaylist(
            breath.BreathSettings breathSettings,
            SoundItem soundItem,
            AlarmSettings alarmSettings
    ) {
        breathSettings.sound.setFromSound(soundItem);
        // The category is set after setFromSound so that this entry is filed under
        // "soundPlaylist", the category the other playlist entries build their SoundSpec with.
        breathSettings.sound.category = "soundPlaylist";
        // The fixed key "power_nap_playlist" becomes the nap's icon, as it does for the other
        // playlist entries through onPlaylistClick.
        fragment.applySoundSelection("power_nap_playlist", breathSettings, alarmSettings);
    }
}
