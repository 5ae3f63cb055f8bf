/*
 * Lists night-mode presets for the user to choose from. Each withSettings call gives its own new
 * NightModeSettings, which a setup method fills with sound and light flags before binding a click
 * handler. Every handler ends in applySoundChoice. That method stores the captured settings as
 * appSettings.displaySettings, uses the clicked key as the icon file name, logs the event and
 * finishes with the key as the result. Playlist entries are bound through applyLockedIcon. The
 * custom playlist runs through PlaylistPickListener and PlaylistAddedCallback, and the night
 * window entry first asks for a city.
 */
package com.gallatra.gentlewakeup.SettingsStuff;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;

import app.settings.BaseSettingsFragment;
import app.settings.NightModeSettingsConsumer;
import app.settings2.SettingsUtils;
import app.sound.SoundSpec;
import app.weather2.LocationFinder;
import location.StoredLocation;

import com.gallatra.gentlewakeup.R;

public class NightModeChooseActivity extends BaseSettingsActivity {

    public static class NightModeChooseFragment extends BaseSettingsFragment {

        /**
         * Each call builds a separate instance. Every preference's lambda therefore captures its
         * own settings, and setting up one entry cannot overwrite another entry's sound. A null
         * receiver does nothing.
         */
        void withSettings(final NightModeSettingsConsumer receiver) {
            NightModeSettings n = new NightModeSettings();
            if (receiver != null)
                receiver.accept(n);
        }

        @Override
        public void refreshUi() {
        }

        public boolean applySoundChoice(String keyValue, NightModeSettings nightModeSettings) {
            // When isSourceActive reports true for the chosen sound, a download dialog is shown
            // instead, nothing is stored and the method returns false.
            if (SettingsUtils.isSourceActive(
                    appContext, nightModeSettings.nightModeSound)) {
                SettingsUtils.showDownloadDialog(
                        appContext);
                return false;
            }

            // The preference key doubles as the icon name; NightModeEasyActivity turns it into a
            // drawable through getDrawableId.
            nightModeSettings.nightModeIconFileName = keyValue;
            activityLauncher.appSettings.displaySettings = nightModeSettings;
            logEvent("chooseNightMode");

            return finishWithResult(keyValue);
        }

        /**
         * The lock state comes from isSourceActive on the settings' sound. On click, the choice is
         * applied under the given keyValue rather than the preference's own key, so several
         * playlist entries report the same key.
         */
        private void bindPlaylistPicker(NightModeSettings settings, Preference preference, String requiredTicketId, String keyValue) {
            SettingsUtils.applyLockedIcon(preference, SettingsUtils.isSourceActive(appContext, settings.nightModeSound),
                    appContext, settingsActivity, activityLauncher, 901,
                    requiredTicketId, null,
                    target -> applySoundChoice(keyValue, settings));
        }

        /**
         * The night window keeps sundialAdjust on and turns sound off. Its click handler opens the
         * city entry dialog and applies the choice only once a location comes back.
         */
        private void setupNightWindow(NightModeSettings settings) {
            settings.sundialAdjust = true;
            settings.nightModeSoundActive = false;
            Preference pref = findPreference("night_clock_window");
            Preference.OnPreferenceClickListener listener = clicked -> {
                SettingsUtils.showCityEntryDialog(
                        appContext,
                        settingsActivity,
                        this,
                        settingsActivity,
                        pendingSound,
                        settings.sundial,
                        (StoredLocation loc, boolean a, boolean b) -> {
                            // The dialog answers asynchronously. This check skips the result once
                            // the fragment has left its activity, because appContext and finishing
                            // the screen depend on it.
                            if (NightModeChooseFragment.this.isAdded()) {
                                // A null location means none was found; the GPS error is shown and
                                // nothing is chosen.
                                if (loc == null)
                                    SettingsUtils.showGpsError(
                                            appContext);
                                else {
                                    settings.sundial = loc;
                                    // Applies under the night window preference's own key, with
                                    // the returned location stored in the settings.
                                    applySoundChoice(pref.getKey(), settings);
                                }
                            }
                        }
                );
                return true;
            };
            SettingsUtils.bindPreference(pref, false,
                    appContext, settingsActivity, activityLauncher, 901,
                    null, listener);
        }

        private void setupNightOnly(Preference pref, NightModeSettings settings) {
            // Light-only mode: sound is turned off, and the light flag keeps its value from
            // construction.
            settings.nightModeSoundActive = false;
            SettingsUtils.bindClickListener(appContext, pref, p -> applySoundChoice(p.getKey(), settings));
        }

        private void setupOceanWaves(Preference pref, NightModeSettings settings) {
            // Sound-only mode: light is turned off and the waves sound is set, unlike
            // setupOceanSounds, which leaves the light flag as constructed.
            settings.nightModeLightActive = false;
            // The display name is entry [1] of soundNaturalSleepEntries, so that array must hold
            // at least two entries.
            settings.nightModeSound = new SoundSpec(
                    SoundSpec.ProviderType.INTERN, "waves",
                    appContext.getResources().getStringArray(R.array.soundNaturalSleepEntries)[1],
                    "soundAll");

            SettingsUtils.bindClickListener(appContext, pref, p -> applySoundChoice(p.getKey(), settings));
        }

        private void setupOceanSounds(Preference pref, NightModeSettings settings) {
            settings.nightModeSound = new SoundSpec(
                    SoundSpec.ProviderType.INTERN, "waves",
                    appContext.getResources().getStringArray(R.array.soundNaturalSleepEntries)[1],
                    "soundAll");

            SettingsUtils.bindClickListener(appContext, pref, (Preference p) -> applySoundChoice(p.getKey(), settings));
        }

        private void setupWhiteNoise(Preference pref, NightModeSettings settings) {
            // Same pattern as the ocean entries, using entry [1] of soundHomeSleepEntries. The
            // listener is set directly on the preference rather than through bindClickListener.
            settings.nightModeSound = new SoundSpec(
                    SoundSpec.ProviderType.INTERN, "whitenoise",
                    appContext.getResources().getStringArray(R.array.soundHomeSleepEntries)[1],
                    "soundAll");

            pref.setOnPreferenceClickListener(p -> applySoundChoice(p.getKey(), settings));
        }

        private void setupNatureSoundsPlaylist(NightModeSettings settings) {
            String requiredTicketId = "playlist4";
            String keyValue = "night_clock_playlist";
            String requiredTicketId2 = "night_clock_playlist_l";

            // setPlaylistPreferenceTitle returns the preference. Its title then serves as the
            // sound's display name, and the first id becomes the playlist SoundSpec's id.
            Preference pref = setPlaylistPreferenceTitle(
                    "night_clock_playlist_deep_sounds_nature", requiredTicketId);
            settings.nightModeSound = new SoundSpec(
                    SoundSpec.ProviderType.PLAYLIST, requiredTicketId, pref.getTitle().toString(), "soundPlaylist");

            // Passes the second id, not the playlist id, as the ticket to the lock.
            bindPlaylistPicker(settings, pref, requiredTicketId2, keyValue);
        }

        private void setupHomeSoundsPlaylist(NightModeSettings settings) {
            String requiredTicketId = "playlist9";
            String keyValue = "night_clock_playlist";
            String requiredTicketId2 = "night_clock_playlist_l";

            Preference pref = setPlaylistPreferenceTitle(
                    "night_clock_playlist_home_journey_sounds", requiredTicketId);
            settings.nightModeSound = new SoundSpec(
                    SoundSpec.ProviderType.PLAYLIST, requiredTicketId, pref.getTitle().toString(), "soundPlaylist");

            bindPlaylistPicker(settings, pref, requiredTicketId2, keyValue);
        }

        /**
         * No SoundSpec is set here; PlaylistAddedCallback fills it in after the user picks sounds.
         * The lock flag is fixed at false.
         */
        private void setupCustomSoundsPlaylist(NightModeSettings settings) {
            String requiredTicketId = "playlist11";
            String requiredTicketId2 = "night_clock_playlist_l";

            Preference pref = setPlaylistPreferenceTitle(
                    "night_clock_playlist_custom_sounds", requiredTicketId);
            SettingsUtils.applyLockedIcon(pref, false,
                    appContext, settingsActivity, activityLauncher, 901,
                    requiredTicketId2, null,
                    new PlaylistPickListener(this, settings));
        }

        /**
         * Uses the same preference, ids and key as setupHomeSoundsPlaylist, with its own settings
         * instance.
         */
        private void setupHomeJourneyPlaylist(NightModeSettings settings) {
            String requiredTicketId = "playlist9";
            String keyValue = "night_clock_playlist";
            String requiredTicketId2 = "night_clock_playlist_l";

            Preference pref = setPlaylistPreferenceTitle(
                    "night_clock_playlist_home_journey_sounds", requiredTicketId);
            settings.nightModeSound = new SoundSpec(
                    SoundSpec.ProviderType.PLAYLIST, requiredTicketId, pref.getTitle().toString(), "soundPlaylist");

            bindPlaylistPicker(settings, pref, requiredTicketId2, keyValue);
        }

        /**
         * updateListPreference is given the list, its category, the settings' current sound and a
         * callback that applies the list's key with those same settings.
         */
        public void bindSoundList(final ListPreference lp, final String soundCategory) {
            withSettings(n -> updateListPreference(lp, soundCategory, n.nightModeSound,
                    () -> applySoundChoice(lp.getKey(), n)));
        }

        /**
         * Passed to the city entry dialog in setupNightWindow.
         */
        LocationFinder pendingSound = new LocationFinder();

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Preferences must be inflated before any findPreference call below.
            addPreferencesFromResource(R.xml.pref_choose_night_clock);

            Preference pref = findPreference("night_clock_only");
            withSettings(settings -> setupNightOnly(pref, settings));

            Preference oceanPref = findPreference("night_clock_ocean");
            withSettings(settings -> setupOceanSounds(oceanPref, settings));

            Preference whiteNoisePref = findPreference("night_clock_white_noise");
            withSettings(settings -> setupWhiteNoise(whiteNoisePref, settings));

            Preference oceanOnlyPref = findPreference("night_clock_ocean_only");
            withSettings(settings -> setupOceanWaves(oceanOnlyPref, settings));

            bindSoundList((ListPreference)findPreference("night_clock_deep_nature_sounds"), "soundNaturalSleep");
            bindSoundList((ListPreference)findPreference("night_clock_home_sounds"), "soundHomeSleep");
            bindSoundList((ListPreference)findPreference("night_clock_travel_sounds"), "soundTravelingSleep");
            bindSoundList((ListPreference)findPreference("night_clock_own_sounds"), "soundCustom");
            bindSoundList((ListPreference)findPreference("night_clock_radio"), "soundRadio");

            withSettings(settings -> setupNatureSoundsPlaylist(settings));
            withSettings(settings -> setupHomeSoundsPlaylist(settings));
            withSettings(settings -> setupCustomSoundsPlaylist(settings));
            withSettings(settings -> setupHomeJourneyPlaylist(settings));

            withSettings(settings -> setupNightWindow(settings));

            // The premium title is updated after all entries are bound; refreshUi is empty for
            // this screen.
            SettingsUtils.updatePremiumTitle(this, appContext, activityLauncher);
            refreshUi();
        }
    }

    @Override
    public void onBackPressed() {
        superBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showFragment(new NightModeChooseFragment(), savedInstanceState);
    }
}
