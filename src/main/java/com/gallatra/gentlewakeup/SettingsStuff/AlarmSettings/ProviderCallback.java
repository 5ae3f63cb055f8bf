/*
 * Receives the result of a sound selection for one alarm channel, previews the sound, and then
 * writes it into that channel. The selection is started by
 * SoundSettingsFragment.onProviderChanged. The fragment, channel index and chosen item are fixed
 * when the callback is built. onChanged reads the fragment's alarm state, player and preferences,
 * so the fragment must still hold them when the selection finishes.
 */
package com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings;

import app.settings2.SettingsUtils;

import app.sound.SoundCallback;
import app.sound.SoundItem;

import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.SoundSettingsActivity.SoundSettingsFragment;

class ProviderCallback implements SoundCallback {
    final SoundSettingsFragment fragment;
    final int index;
    final SoundItem item;

    ProviderCallback(SoundSettingsFragment fragment, int index, SoundItem item) {
        this.fragment = fragment;
        this.index = index;
        this.item = item;
    }

    @Override
    public void onChanged() {
        // Jetzt im Lautsprecher testen
        if (!fragment.alarmState.alarm.soundChangeFinal && index == 1) {
            if (!SettingsUtils.isRemovableSource(fragment.appContext, item)) {
                // Zweiter Kanal ist nicht aktiv: stattdessen den Ton des ersten Kanals abspielen
                fragment.player.play(fragment.appContext, 0.5f, false, false, false,
                        fragment.alarmState.alarm.soundChannels[0].createSound(fragment.appContext), 3, true);
            }
        } else if (!SettingsUtils.isRemovableSource(fragment.appContext, item)) {
            // Gewählten Ton testen
            fragment.player.play(fragment.appContext, 0.5f, false, false, false, item, 3, true);
        }
        // The selection is applied and notifyChanged is called after the preview branch, whether
        // or not anything was played.
        SettingsUtils.applySoundSelection(fragment.appContext, fragment.alarmState.alarm.soundChannels[index], item,
                fragment.settingsActivity, fragment.providerPrefs[index], fragment.settingsActivity.fragment,
                fragment.activityLauncher, false, "soundNaturalWakeup");
        fragment.notifyChanged();
    }
}
