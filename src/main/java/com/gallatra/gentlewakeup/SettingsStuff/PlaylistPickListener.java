/*
 * Handles clicks on the custom-sounds playlist entry. It builds a PlaylistSound named after the
 * preference title, opens its sound picker, and lets PlaylistAddedCallback apply the result to the
 * captured settings.
 */
package com.gallatra.gentlewakeup.SettingsStuff;

import android.preference.Preference;

import app.sound.PlaylistSound;
import app.sound.SoundItem;

class PlaylistPickListener implements Preference.OnPreferenceClickListener {
    PlaylistPickListener(NightModeChooseActivity.NightModeChooseFragment fragment, NightModeSettings settings) {
        this.fragment = fragment;
        this.settings = settings;
    }

    NightModeChooseActivity.NightModeChooseFragment fragment;
    NightModeSettings settings;

    @Override
    public boolean onPreferenceClick(Preference pref) {
        // "playlist11" matches the id that setupCustomSoundsPlaylist uses for this entry.
        SoundItem si = new PlaylistSound("playlist11", pref.getTitle().toString(), fragment.appContext);
        si.selectSound(
                fragment.settingsActivity,
                fragment.appContext,
                fragment.settingsActivity,
                new PlaylistAddedCallback(this, si));
        // Returns false, so the click is reported as not handled to the preference framework.
        return false;
    }
}
