/*
 * Opens the custom playlist picker for one preset that SleepTimerChooseFragment captured, so the
 * picked sound reaches that preset only through the callback.
 */
package com.gallatra.gentlewakeup.SettingsStuff;

import android.preference.Preference;

import breath.BreathSettings;

import app.sound.PlaylistSound;
import app.sound.SoundItem;

/**
 * Click handler for the custom playlist. It opens the picker and finishes the selection later in
 * SleepTimerPlaylistAddedCallback.
 */
class SleepTimerPlaylistClickListener implements Preference.OnPreferenceClickListener {
    final SleepTimerChooseActivity.SleepTimerChooseFragment fragment;
    final BreathSettings settings;

    SleepTimerPlaylistClickListener(SleepTimerChooseActivity.SleepTimerChooseFragment fragment, BreathSettings settings) {
        this.fragment = fragment;
        this.settings = settings;
    }
    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The id "playlist11" matches the one setupCustomPlaylist passed when it set this
        // preference's title.
        SoundItem sound = new PlaylistSound("playlist11", preference.getTitle().toString(), fragment.appContext);
        sound.selectSound(fragment.settingsActivity, fragment.appContext, fragment.settingsActivity, new SleepTimerPlaylistAddedCallback(this, sound));
        // Returning false reports the click as not handled, since the selection only happens
        // later, when the callback fires.
        return false;
    }
}
