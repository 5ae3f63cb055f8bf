/*
 * Builds a screen of sleep timer presets, where a click stores one preset as the app's sleep timer
 * and closes the screen with that preset's key as the result. onCreate loads the preference XML
 * and asks createDefaultTimer for a fresh BreathSettings for every preset. A setup method changes
 * a few of its fields (sound, light, duration, autostart flags) and binds a click or list handler
 * that captures that object. Each handler ends in selectTimerValue, which either shows the
 * download dialog and refuses, or writes the object into
 * activityLauncher.appSettings.sleepTimerSound and finishes. Premium-locked presets are removed
 * from the screen instead of bound.
 */
package com.gallatra.gentlewakeup.SettingsStuff;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;

import com.gallatra.gentlewakeup.R;

import app.settings.BaseSettingsFragment;
import app.settings.BreathSettingsConsumer;

import app.settings2.SettingsUtils;

import breath.BreathSettings;

import app.sound.SoundSpec;

/**
 * SleepTimerEasyActivity opens this screen with request code 5 and reads the chosen preset back in
 * its onActivityResult.
 */
public class SleepTimerChooseActivity extends BaseSettingsActivity {

    /**
     * Owns the preset preferences, and every click handler and list callback in it leads into
     * selectTimerValue.
     */
    public static class SleepTimerChooseFragment extends BaseSettingsFragment {

        @Override
        public void refreshUi() {
            // No dynamic preferences.
        }

        /**
         * Creates a new BreathSettings on each call, from the arguments "owl", entry 0 of
         * soundNaturalSleepEntries and "sleep_timer_nature", and hands it to the callback at once.
         * A null callback just drops it. Because each preset gets its own instance, setupOceanOnly
         * can clear lightActive without touching any other preset.
         */
        public void createDefaultTimer(BreathSettingsConsumer callback) {
            BreathSettings settings = new BreathSettings("owl",
                    appContext.getResources().getStringArray(R.array.soundNaturalSleepEntries)[0], "sleep_timer_nature");
            if (callback != null) {
                callback.accept(settings);
            }
        }

        /**
         * If SettingsUtils.isSoundEnabled reports true for the preset, the download dialog is
         * shown and false is returned, so nothing is stored and the screen stays open. Otherwise
         * the preset is stored under the given key and the result of finishWithResult is returned
         * to the click listener.
         */
        public boolean selectTimerValue(String key, BreathSettings settings) {
            if (SettingsUtils.isSoundEnabled(appContext, settings)) {
                SettingsUtils.showDownloadDialog(appContext);
                return false;
            }

            // The key is stored as the icon, since each preset's drawable is named after its key,
            // so the easy screen can later pick the matching icon for it.
            settings.icon = key;
            // The reference is assigned, so from here on the object captured by the click handler
            // and the app setting are one and the same instance.
            activityLauncher.appSettings.sleepTimerSound = settings;
            logEvent("chooseSleepTimer");
            return finishWithResult(key);
        }

        /**
         * Binding waits until createDefaultTimer supplies a fresh preset. value is the name handed
         * on to updateListPreference together with the preset's sound, e.g. "soundRadio" for the
         * sleep_timer_radio list.
         */
        public void setupListPreference(ListPreference listPreference, String value) {
            createDefaultTimer(settings -> bindListPreference(listPreference, value, settings));
        }

        /**
         * Binds through SettingsUtils.bindPreference, passing the preset's isSoundEnabled result
         * and request code 901. A click runs onTimerPreferenceSelected with the captured preset.
         * The long timer and meditation presets use this path.
         */
        void setupTimerPreference(BreathSettings settings, Preference preference) {
            SettingsUtils.bindPreference(preference, SettingsUtils.isSoundEnabled(appContext, settings), appContext, settingsActivity, activityLauncher, 901, null,
                    p -> onTimerPreferenceSelected(settings, p));
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Must run before any findPreference or preferenceByKey call below, since those look
            // up keys defined in this XML.
            addPreferencesFromResource(R.xml.pref_choose_sleep_timer);

            // Each call gives its setup method a separate object. With one shared instance,
            // setupBeach's waves sound would also replace the sound of the nature preset bound
            // just before it.
            createDefaultTimer(settings -> setupNatureTimer(settings));
            createDefaultTimer(settings -> setupBeach(settings));
            createDefaultTimer(settings -> setupWhiteNoise(settings));

            // Looked up before the premium check because both branches need it: one removes the
            // preference, the other binds it.
            Preference nightClock = findPreference("sleep_timer_night_clock");
            if (SettingsUtils.isPremiumLocked()) {
                SettingsUtils.removePreferenceFromScreen(this, nightClock);
            } else {
                // setupNightMode also writes sleepTimerWhenFinished into the shared settings while
                // the screen is built, not only when clicked.
                createDefaultTimer(settings -> setupNightMode(nightClock, settings));
            }

            createDefaultTimer(settings -> setupSunsetOnly(settings));
            createDefaultTimer(settings -> setupNightOwlOnly(settings));
            createDefaultTimer(settings -> setupOceanOnly(settings));

            Preference sleepAid = findPreference("sleep_timer_sleep_aid");
            if (SettingsUtils.isPremiumLocked()) {
                SettingsUtils.removePreferenceFromScreen(this, sleepAid);
            } else {
                createDefaultTimer(settings -> setupSleepAid(sleepAid, settings));
            }

            // The six list presets bind the same way and differ only in preference key and the
            // value name given to updateListPreference.
            setupListPreference((ListPreference)findPreference("sleep_timer_deep_nature_sounds"),
                    "soundNaturalSleep");
            setupListPreference((ListPreference)findPreference("sleep_timer_home_sounds"),
                    "soundHomeSleep");
            setupListPreference((ListPreference)findPreference("sleep_timer_travel_sounds"),
                    "soundTravelingSleep");
            setupListPreference((ListPreference)findPreference("sleep_timer_instrumental_sounds"),
                    "soundInstrumentalWakeup");
            setupListPreference((ListPreference)findPreference("sleep_timer_own"),
                    "soundCustom");
            setupListPreference((ListPreference)findPreference("sleep_timer_radio"),
                    "soundRadio");

            createDefaultTimer((BreathSettings settings) -> setupLongTimer(settings));

            Preference meditationTimer = findPreference("sleep_timer_meditation");
            if (SettingsUtils.isPremiumLocked()) {
                SettingsUtils.removePreferenceFromScreen(this, meditationTimer);
            } else {
                createDefaultTimer(settings -> setupMeditation(meditationTimer, settings));
            }

            createDefaultTimer((BreathSettings settings) -> setupNaturePlaylist(settings));
            createDefaultTimer((BreathSettings settings) -> setupDeepPlaylist(settings));
            createDefaultTimer((BreathSettings settings) -> setupInstrumentalPlaylist(settings));
            createDefaultTimer((BreathSettings settings) -> setupHomePlaylist(settings));
            createDefaultTimer((BreathSettings settings) -> setupCustomPlaylist(settings));

            // Runs after all presets are bound or removed, so it sees the final set of
            // preferences.
            SettingsUtils.updatePremiumTitle(this, appContext, activityLauncher);
            refreshUi();
        }

        /**
         * Playlist variant of setupTimerPreference. applyLockedIcon also gets the
         * "sleep_timer_playlist_l" key, and a click goes to onPlaylistSelected.
         */
        private void setupPlaylistPreference(BreathSettings settings, Preference preference) {
            SettingsUtils.applyLockedIcon(preference, SettingsUtils.isSoundEnabled(appContext, settings),
                    appContext, settingsActivity, activityLauncher, 901,
                    "sleep_timer_playlist_l", null, p -> onPlaylistSelected(settings, p));
        }

        /**
         * The boolean from selectTimerValue is dropped, so a refusal (download dialog shown) is
         * not reported back through updateListPreference's callback.
         */
        private void saveListValue(ListPreference listPreference, BreathSettings settings) {
            selectTimerValue(listPreference.getKey(), settings);
        }

        /**
         * The callback selects under the list preference's own key, e.g.
         * "sleep_timer_home_sounds", not under the value name.
         */
        private void bindListPreference(ListPreference listPreference, String value, BreathSettings settings) {
            updateListPreference(listPreference, value, settings.sound,
                    () -> saveListValue(listPreference, settings));
        }

        /**
         * Uses the fixed key "sleep_timer_playlist" instead of the preference's key. As a result
         * all four built-in playlists, and the custom one through its callback, store the same
         * icon and result key.
         */
        private boolean onPlaylistSelected(BreathSettings settings, Preference preference) {
            return selectTimerValue("sleep_timer_playlist", settings);
        }

        private boolean onNaturePreferenceSelected(BreathSettings settings, Preference preference) {
            return selectTimerValue(preference.getKey(), settings);
        }

        private boolean onTimerPreferenceSelected(BreathSettings settings, Preference preference) {
            return selectTimerValue(preference.getKey(), settings);
        }

        /**
         * The only preset kept exactly as createDefaultTimer made it.
         */
        private void setupNatureTimer(BreathSettings settings) {
            SettingsUtils.bindClickListener(appContext, preferenceByKey("sleep_timer_nature"),
                    p -> onNaturePreferenceSelected(settings, p));
        }

        private void setupSunsetOnly(BreathSettings settings) {
            // Sunset only: sound turned off, light left at its default.
            settings.soundActive = false;
            SettingsUtils.bindClickListener(appContext, preferenceByKey("sleep_timer_sunset_only"),
                    p -> onSunsetSelected(settings, p));
        }

        private boolean onSunsetSelected(BreathSettings settings, Preference preference) {
            return selectTimerValue(preference.getKey(), settings);
        }

        /**
         * Only the click handler is bound here. The value "nightMode" is written to
         * sleepTimerWhenFinished inside onNightModeSelected, when the preference is clicked.
         */
        private void setupNightMode(Preference preference, BreathSettings settings) {
            SettingsUtils.bindClickListener(appContext, preference, p -> onNightModeSelected(settings, p));
        }

        private boolean onNightModeSelected(BreathSettings settings, Preference preference) {
            // Written before selectTimerValue, so it stays set even when selectTimerValue refuses
            // and returns false.
            activityLauncher.appSettings.sleepTimerWhenFinished = "nightMode";
            return selectTimerValue(preference.getKey(), settings);
        }

        private void setupWhiteNoise(BreathSettings settings) {
            // Replaces the default sound with the internal "whitenoise" sound, titled from entry 1
            // of soundHomeSleepEntries. That array needs at least two entries, or the index throws
            // ArrayIndexOutOfBoundsException.
            settings.sound = new SoundSpec(SoundSpec.ProviderType.INTERN, "whitenoise",
                    appContext.getResources().getStringArray(R.array.soundHomeSleepEntries)[1], "soundAll");
            SettingsUtils.bindClickListener(appContext, preferenceByKey("sleep_timer_white_noise"),
                    p -> onWhiteNoiseSelected(settings, p));
        }

        private boolean onWhiteNoiseSelected(BreathSettings settings, Preference preference) {
            return selectTimerValue(preference.getKey(), settings);
        }

        private void setupBeach(BreathSettings settings) {
            // Like white noise, but uses "waves", titled from entry 1 of soundNaturalSleepEntries;
            // createDefaultTimer uses entry 0 of the same array.
            settings.sound = new SoundSpec(SoundSpec.ProviderType.INTERN, "waves",
                    appContext.getResources().getStringArray(R.array.soundNaturalSleepEntries)[1], "soundAll");
            SettingsUtils.bindClickListener(appContext, preferenceByKey("sleep_timer_beach"),
                    p -> onBeachSelected(settings, p));
        }

        private boolean onBeachSelected(BreathSettings settings, Preference preference) {
            return selectTimerValue(preference.getKey(), settings);
        }

        /**
         * The custom playlist starts a sound picker through SleepTimerPlaylistClickListener rather than
         * selecting at once; premium locking is applied with sound-enabled false.
         */
        private void setupCustomPlaylist(BreathSettings settings) {
            // The title is set here because the click listener later reads preference.getTitle().
            // Unlike the other playlists, settings.sound is not filled here;
            // SleepTimerPlaylistAddedCallback fills it once the picker reports a sound.
            Preference playlistPreference = setPlaylistPreferenceTitle("sleep_timer_playlist_custom_sounds", "playlist11");
            SettingsUtils.applyLockedIcon(playlistPreference, false, appContext, settingsActivity, activityLauncher, 901,
                    "sleep_timer_playlist_l", null, new SleepTimerPlaylistClickListener(this, settings));
        }

        private void setupHomePlaylist(BreathSettings settings) {
            Preference playlistPreference = setPlaylistPreferenceTitle("sleep_timer_playlist_home_journey_sounds", "playlist9");
            // getTitle() is read after setPlaylistPreferenceTitle, so the SoundSpec carries the
            // title that call just set. Its id "playlist9" matches the one passed to that call.
            settings.sound = new SoundSpec(SoundSpec.ProviderType.PLAYLIST, "playlist9", playlistPreference.getTitle().toString(), "soundPlaylist");
            setupPlaylistPreference(settings, playlistPreference);
        }

        private void setupInstrumentalPlaylist(BreathSettings settings) {
            Preference playlistPreference = setPlaylistPreferenceTitle("sleep_timer_playlist_instrumental_sounds", "playlist3");
            settings.sound = new SoundSpec(SoundSpec.ProviderType.PLAYLIST, "playlist3", playlistPreference.getTitle().toString(), "soundPlaylist");
            setupPlaylistPreference(settings, playlistPreference);
        }

        private void setupDeepPlaylist(BreathSettings settings) {
            Preference playlistPreference = setPlaylistPreferenceTitle("sleep_timer_playlist_deep_sounds_nature", "playlist4");
            settings.sound = new SoundSpec(SoundSpec.ProviderType.PLAYLIST, "playlist4", playlistPreference.getTitle().toString(), "soundPlaylist");
            setupPlaylistPreference(settings, playlistPreference);
        }

        private void setupNaturePlaylist(BreathSettings settings) {
            Preference playlistPreference = setPlaylistPreferenceTitle("sleep_timer_playlist_natural_sounds", "playlist7");
            settings.sound = new SoundSpec(SoundSpec.ProviderType.PLAYLIST, "playlist7", playlistPreference.getTitle().toString(), "soundPlaylist");
            setupPlaylistPreference(settings, playlistPreference);
        }

        private void setupMeditation(Preference preference, BreathSettings settings) {
            // meditationAutostart is one of the flags SleepTimerEasyActivity checks before playing
            // a preview.
            settings.meditationAutostart = true;
            setupTimerPreference(settings, preference);
        }

        private void setupLongTimer(BreathSettings settings) {
            // The only preset that changes durationMinutes, here to 60.
            settings.durationMinutes = 60;
            setupTimerPreference(settings, findPreference("sleep_timer_long"));
        }

        private void setupSleepAid(Preference preference, BreathSettings settings) {
            // quickAutostart also makes SleepTimerEasyActivity stop instead of preview, e.g. after
            // picking the sleep aid.
            settings.quickAutostart = true;
            SettingsUtils.bindClickListener(appContext, preference, p -> onSleepAidSelected(settings, p));
        }

        private boolean onSleepAidSelected(BreathSettings settings, Preference preference) {
            return selectTimerValue(preference.getKey(), settings);
        }

        private void setupOceanOnly(BreathSettings settings) {
            // Ocean only is the beach preset with lightActive false.
            settings.lightActive = false;
            settings.sound = new SoundSpec(SoundSpec.ProviderType.INTERN, "waves",
                    appContext.getResources().getStringArray(R.array.soundNaturalSleepEntries)[1], "soundAll");
            SettingsUtils.bindClickListener(appContext, preferenceByKey("sleep_timer_ocean_only"),
                    p -> onOceanOnlySelected(settings, p));
        }

        private boolean onOceanOnlySelected(BreathSettings settings, Preference preference) {
            return selectTimerValue(preference.getKey(), settings);
        }

        private void setupNightOwlOnly(BreathSettings settings) {
            // Night owl only keeps the default sound and turns the light off, the mirror of
            // setupSunsetOnly.
            settings.lightActive = false;
            SettingsUtils.bindClickListener(appContext, preferenceByKey("sleep_timer_night_owl_only"),
                    p -> onNightOwlSelected(settings, p));
        }

        private boolean onNightOwlSelected(BreathSettings settings, Preference preference) {
            return selectTimerValue(preference.getKey(), settings);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showFragment(new SleepTimerChooseFragment(), savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        superBackPressed();
    }
}
