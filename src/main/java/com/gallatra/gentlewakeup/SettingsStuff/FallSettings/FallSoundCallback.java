/*
 * Completes a provider choice on the sound screen when the SoundItem reports a change. It previews
 * the chosen sound unless it is a removable source, applies it to settings.breath.sound and the
 * provider list, and then reloads the fragment.
 */
package com.gallatra.gentlewakeup.SettingsStuff.FallSettings;

import android.media.AudioManager;

import app.settings2.SettingsUtils;
import app.sound.SoundCallback;
import app.sound.SoundItem;

class FallSoundCallback implements SoundCallback {
    final FallSettingsSoundActivity.SoundSettingsFragment fragment;
    final SoundItem sound;

    FallSoundCallback(FallSettingsSoundActivity.SoundSettingsFragment fragment, SoundItem sound) {
        this.fragment = fragment;
        this.sound = sound;
    }

    @Override
    public void onChanged() {
        // Removable sources get no preview; the others play on the music stream at volume 0.5.
        if (!SettingsUtils.isRemovableSource(fragment.appContext, sound)) {
            fragment.soundPlayer.play(fragment.appContext, 0.5f, false,
                    false, false, sound, AudioManager.STREAM_MUSIC, true);
        }
        SettingsUtils.applySoundSelection(fragment.appContext, fragment.settings.breath.sound, sound,
                fragment.settingsActivity, fragment.optSoundProvider, fragment.settingsActivity.fragment,
                fragment.activityLauncher, false, "soundNaturalSleep");
        fragment.onSettingsChanged();
    }
}
