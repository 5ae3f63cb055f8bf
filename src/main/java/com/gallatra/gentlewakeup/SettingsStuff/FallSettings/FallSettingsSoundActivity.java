/*
 * Settings screen for the breath sound of an alarm profile. The activity creates the fragment and
 * seeds its profile through initFragment, then gives it a SoundManager, which it stops on back and
 * on destroy. The fragment binds each preference to a field of settings.breath. The start and stop
 * minutes are premium-locked, and the category and provider rows are removed when premium is
 * locked. Each edit writes settings.breath and calls onSettingsChanged. refreshUi redraws the
 * summaries and enables each row only while sound is active.
 */
package com.gallatra.gentlewakeup.SettingsStuff.FallSettings;

import android.media.AudioManager;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.view.View;
import android.widget.SeekBar;

import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.Tools.SliderPreference;

import app.settings2.SettingsUtils;
import app.settings2.SliderListener;
import app.sound.SoundItem;

import app.alarm.device.SoundManager;

public class FallSettingsSoundActivity extends FallSettingsActivity {
    /**
     * Kept so that back and destroy can stop the fragment's preview player.
     */
    SoundSettingsFragment soundFragment;

    /**
     * Each change listener writes the edited value into settings.breath and then calls
     * onSettingsChanged, and that call reloads the screen.
     */
    public static class SoundSettingsFragment extends FallSettingsFragment implements SliderListener {
        /**
         * Assigned by the outer activity after initFragment; used for previews, live slider volume
         * and stops.
         */
        public SoundManager soundPlayer;
        ListPreference optAutostopMinutes;
        ListPreference optStartAfterMinutes;
        SwitchPreference optSwitchBreather;
        ListPreference optSoundCategory;
        ListPreference optSoundProvider;
        SliderPreference optSoundVolumeBeforeBreather;
        SliderPreference optSoundVolumeEnd;

        int whichMenu = 0;
        int whichOption = 0;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_fall_sound);
            optSoundProvider = new ListPreference(appContext);
            optSoundCategory = new ListPreference(appContext);

            optSwitchBreather = (SwitchPreference) findPreference("fallSoundActive");
            optSwitchBreather.setChecked(settings.breath.soundActive);
            SettingsUtils.bindChangeListener(appContext, optSwitchBreather, this::onSoundActiveChanged);

            optStartAfterMinutes = (ListPreference) findPreference("fallSoundStartMinutes");
            // The list holds its values as strings, so the minute count is turned into text here
            // and parsed back with Integer.valueOf in the handler.
            optStartAfterMinutes.setValue(String.valueOf(settings.breath.soundStartMinutes));
            // Request code 901 is the one FallSettingsFragment.onActivityResult skips when copying
            // settings back.
            SettingsUtils.applyPremiumLock(optStartAfterMinutes,
                    appContext, settingsActivity, activityLauncher, 901,
                    this::onStartMinutesChanged, null);

            optAutostopMinutes = (ListPreference) findPreference("fallSoundEndMinutesFromDuration");
            optAutostopMinutes.setValue(String.valueOf(settings.breath.soundEndMinutes));
            SettingsUtils.applyPremiumLock(optAutostopMinutes, appContext, settingsActivity, activityLauncher, 901,
                    new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            settings.breath.soundEndMinutes = Integer.valueOf((String) newValue);
                            onSettingsChanged();
                            return true;
                        }
                    }, null);

            optSoundProvider = (ListPreference) findPreference("fallSoundProvider");
            optSoundCategory = (ListPreference) findPreference("fallSoundCategory");

            // When locked, the row is removed from the screen, but the field still holds the found
            // preference, and refreshUi keeps updating it.
            if (SettingsUtils.isPremiumLocked()) {
                SettingsUtils.removePreferenceFromScreen(this, optSoundCategory);
            } else {
                optSoundCategory.setValue(settings.breath.sound.category);
                SettingsUtils.bindChangeListener(appContext, optSoundCategory, this::onCategoryChanged);
            }

            if (SettingsUtils.isPremiumLocked()) {
                SettingsUtils.removePreferenceFromScreen(this, optSoundProvider);
            } else {
                // The provider list is filled for the current category before its listener is
                // bound.
                applySoundProvider();
                bindProviderListener();
            }

            optSoundVolumeEnd = (SliderPreference) findPreference("fallSoundFinalVolume");
            optSoundVolumeEnd.setCurrentValue(settings.breath.soundFinalVolume);
            // With the fragment as listener, dragging the slider changes the preview volume live
            // and cancelling stops it.
            optSoundVolumeEnd.listener = this;
            optSoundVolumeEnd.setOnPreferenceChangeListener(this::onFinalVolumeChanged);
            // A click on the row plays the profile's sound at the stored final volume as a
            // preview.
            SettingsUtils.bindClickListener(appContext, optSoundVolumeEnd, this::onFinalVolumePreview);

            optSoundVolumeBeforeBreather = (SliderPreference) findPreference("fallSoundStartVolume");
            optSoundVolumeBeforeBreather.setCurrentValue(settings.breath.soundStartVolume);
            optSoundVolumeBeforeBreather.listener = this;
            optSoundVolumeBeforeBreather.setOnPreferenceChangeListener(this::onStartVolumeChanged);
            SettingsUtils.bindClickListener(appContext, optSoundVolumeBeforeBreather, this::onStartVolumePreview);

            // Runs once, after every preference field above is assigned, because refreshUi touches
            // each of them.
            refreshUi();
        }

        private boolean onSoundActiveChanged(Preference preference, Object newValue) {
            settings.breath.soundActive = (Boolean) newValue;
            onSettingsChanged();
            return true;
        }

        private boolean onStartMinutesChanged(Preference preference, Object newValue) {
            settings.breath.soundStartMinutes = Integer.valueOf((String) newValue);
            onSettingsChanged();
            return true;
        }

        private boolean onCategoryChanged(Preference preference, Object newValue) {
            settings.breath.sound.category = (String) newValue;
            // The provider list is filled again for the new category before the reload, so its
            // choices match that category.
            applySoundProvider();
            onSettingsChanged();
            return true;
        }

        private boolean onFinalVolumeChanged(Preference preference, Object newValue) {
            settings.breath.soundFinalVolume = (Float) newValue;
            // Stops a preview started from the row before the screen reloads.
            soundPlayer.stop();
            onSettingsChanged();
            return true;
        }

        private boolean onFinalVolumePreview(Preference preference) {
            // Builds the sound from settings.breath.sound and plays it on the music stream at the
            // stored final volume; the system-volume flag follows the app-wide
            // nightModeSoundUseSystemVolume setting.
            soundPlayer.play(appContext, settings.breath.soundFinalVolume, true, activityLauncher.appSettings.nightModeSoundUseSystemVolume,
                    false, settings.breath.sound.createSound(appContext), AudioManager.STREAM_MUSIC, true);
            return true;
        }

        private boolean onStartVolumeChanged(Preference preference, Object newValue) {
            settings.breath.soundStartVolume = (Float) newValue;
            soundPlayer.stop();
            onSettingsChanged();
            return true;
        }

        private boolean onStartVolumePreview(Preference preference) {
            soundPlayer.play(appContext, settings.breath.soundStartVolume, true, activityLauncher.appSettings.nightModeSoundUseSystemVolume,
                    false, settings.breath.sound.createSound(appContext), AudioManager.STREAM_MUSIC, true);
            return true;
        }

        /**
         * Returns false, so the list does not store the raw value. The choice is finished later by
         * FallSoundCallback, which applies the selection and reloads the screen.
         */
        private boolean onProviderChanged(Preference preference, Object newValue) {
            soundPlayer.stop();
            // Builds a SoundItem from the current sound, the chosen provider value and the list;
            // selectSound then reports back through the callback.
            SoundItem sound = SettingsUtils.getLanguageSettings(appContext, settings.breath.sound, (String) newValue, optSoundProvider);
            sound.selectSound(settingsActivity, appContext, settingsActivity, new FallSoundCallback(this, sound));
            return false;
        }

        @Override
        public void refreshUi() {
            // Every row below is enabled only while soundActive is true.
            optStartAfterMinutes.setEnabled(settings.breath.soundActive);
            optStartAfterMinutes.setSummary(String.format(appContext.getString(R.string.decrement_gently_time),
                    SettingsUtils.describeStartOffset(appContext, settings.breath.soundStartMinutes)));

            optAutostopMinutes.setEnabled(settings.breath.soundActive);
            optAutostopMinutes.setSummary(String.format(appContext.getString(R.string.reach_final_time),
                    SettingsUtils.describeEndOffset(appContext, settings.breath.soundEndMinutes)));
            optSoundProvider.setEnabled(settings.breath.soundActive);
            optSoundProvider.setSummary(SettingsUtils.labelWithError(appContext, settings.breath.sound.createSound(appContext)));

            optSoundCategory.setEnabled(settings.breath.soundActive);
            optSoundCategory.setSummary(SettingsUtils.getEntryForValue(settings.breath.sound.category, optSoundCategory));

            optSoundVolumeEnd.setEnabled(settings.breath.soundActive);
            // Volumes are stored as fractions; 0.35 becomes 35.0 and shows as "35 %", with %%
            // printing a literal percent sign.
            optSoundVolumeEnd.setSummary(String.format("%.0f %%", settings.breath.soundFinalVolume * 100.0));

            optSoundVolumeBeforeBreather.setEnabled(settings.breath.soundActive);
            optSoundVolumeBeforeBreather.setSummary(String.format("%.0f %%", settings.breath.soundStartVolume * 100.0));

        }

        @Override
        public void onSliderChanged(SeekBar seekBar, float newValue, boolean fromUser, View seekPlus) {
            // Called while a slider is dragged; only the volume of what is playing changes, and
            // nothing is saved.
            soundPlayer.setVolume(newValue);
        }

        @Override
        public void onSliderCanceled() {
            soundPlayer.stop();
        }

        void bindProviderListener() {
            SettingsUtils.bindChangeListener(appContext, optSoundProvider, this::onProviderChanged);
        }

        public void applySoundProvider() {
            // The same false and "soundNaturalSleep" arguments go to applySoundSelection in
            // FallSoundCallback, so filling the list and applying a choice stay consistent.
            SettingsUtils.applyListPreference(appContext,
                    settings.breath.sound, optSoundProvider, settingsActivity,
                    activityLauncher, false, "soundNaturalSleep");
        }


    }

    @Override
    public void onBackPressed() {
        // The preview stops before super returns the result and closes the screen.
        soundFragment.soundPlayer.stop();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        soundFragment = new SoundSettingsFragment();
        initFragment(soundFragment, savedInstanceState);
        // The player is created after initFragment and is read only by the handlers, which run on
        // user action.
        soundFragment.soundPlayer = new SoundManager(this);
    }

    @Override
    protected void onDestroy() {
        soundFragment.soundPlayer.stop();
        super.onDestroy();
    }


}
