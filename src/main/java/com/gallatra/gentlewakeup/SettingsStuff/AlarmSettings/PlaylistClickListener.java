/*
 * Handles a click on the custom playlist preset: it builds a playlist11 sound item named after the
 * preference and starts its selection. PlaylistDownloadCallback completes the save.
 */
package com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings;

import android.preference.Preference;

import app.sound.PlaylistSound;
import app.sound.SoundItem;

class PlaylistClickListener implements Preference.OnPreferenceClickListener {
    final AlarmChooseActivity.AlarmPreferenceFragment fragment;
    final AlarmSettings alarm;

    PlaylistClickListener(AlarmChooseActivity.AlarmPreferenceFragment fragment, AlarmSettings alarm) {
        this.fragment = fragment;
        this.alarm = alarm;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The playlist11 id matches the custom playlist preference in setupCustomPlaylist.
        SoundItem si = new PlaylistSound("playlist11", preference.getTitle().toString(), fragment.appContext);
        si.selectSound(fragment.settingsActivity, fragment.appContext, fragment.settingsActivity, new PlaylistDownloadCallback(this, si));
        // Returns false; saving waits for the callback.
        return false;
    }
}
