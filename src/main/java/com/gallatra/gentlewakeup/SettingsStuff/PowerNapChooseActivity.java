/*
 * Presents a screen of ready-made power-nap presets and returns the one the user taps. For each
 * preset, onCreate asks loadAlarmProfile for a fresh pair of breath and alarm settings, and a
 * setup method adjusts that pair and binds a click handler to one preference. Every handler ends
 * in applySoundSelection. When the two checks in SettingsUtils both return false, it writes the
 * chosen pair and the preference key into activityLauncher.appSettings and finishes with a result.
 * The Easy screen starts this activity with request code 6 and reads that result back.
 */
package com.gallatra.gentlewakeup.SettingsStuff;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;

import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.AlarmSettings;

import app.settings.BaseSettingsFragment;
import app.settings.SettingsCallback;

import app.settings2.SettingsUtils;

import app.sound.SoundSpec;

/**
 * this class is responsible for choosing a power nap sound and settings
 */
public class PowerNapChooseActivity extends BaseSettingsActivity
{
    @Override
    public void onBackPressed() {
        superBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        showFragment(new PowerNapChooseFragment(), savedInstanceState);
    }

/**
 * Each setup method captures its own settings pair in a lambda, so the state of a preset lives in
 * those closures and not in fields.
 */
public static class PowerNapChooseFragment extends BaseSettingsFragment
{
    void bindAlarmPreference(breath.BreathSettings breathSettings, AlarmSettings alarmSettings, Preference preference) {
        // This uses the same two checks as applySoundSelection, so the flag handed to the lock
        // matches the branch a click will later take.
        boolean locked = SettingsUtils.isSoundEnabled(appContext, breathSettings) || SettingsUtils.hasRepeatDays(appContext, alarmSettings);
        SettingsUtils.applyPremiumLockWithFlag(
                preference,
                locked,
                appContext,
                settingsActivity,
                activityLauncher,
                901,
                null,
                p -> applySoundSelection(p.getKey(), breathSettings, alarmSettings)
        );
    }

    /**
     * Returns false whenever a check is true: the download dialog is shown and nothing is stored.
     * Otherwise it returns whatever finishWithResult returns.
     */
    public boolean applySoundSelection(
            String iconOrSoundKey,
            breath.BreathSettings breathSettings,
            AlarmSettings alarmSettings
    ) {
        if(SettingsUtils.isSoundEnabled(appContext, breathSettings) || SettingsUtils.hasRepeatDays(appContext, alarmSettings))
            SettingsUtils.showDownloadDialog(appContext);
        else
        {
            // The preference key doubles as the icon name. The Easy screen turns
            // powerNapSound.icon into a drawable with getDrawableId, so each key needs a drawable
            // of the same name.
            breathSettings.icon = iconOrSoundKey;
            // Both objects are stored by reference, replacing the current nap profile as a whole.
            // No field-by-field merge is done.
            activityLauncher.appSettings.powerNapSound = breathSettings;
            activityLauncher.appSettings.powerNapWakeupAlarmSettings = alarmSettings;

            logEvent("choosePowerNap");
            return finishWithResult(iconOrSoundKey);
        }
        return false;
    }

    /**
     * Builds a new pair on every call and invokes the callback synchronously. Presets can
     * therefore change their pair freely without touching one another. With a null callback the
     * pair is built and dropped.
     */
    public void loadAlarmProfile(SettingsCallback callback)
    {
        AlarmSettings alarmSettings = new AlarmSettings();
        alarmSettings.applyMinimalDefaults(appContext);

        // The default breath sound is the ocean-wave entry: id "waves", name taken from index 1 of
        // the natural sleep entries, and icon "power_nap_birds". A preset that does not replace
        // the sound, such as sun only, keeps it.
        breath.BreathSettings breathSettings = new breath.BreathSettings(
                "waves",
                appContext.getResources().getStringArray(R.array.soundNaturalSleepEntries)[1],
                "power_nap_birds"
        );

        if (callback != null) {
            callback.accept(breathSettings, alarmSettings);
        }
    }

    /**
     * The category string tells updateListPreference which group of sounds the list offers.
     * Picking an item ends in applySoundSelection with the list's key.
     */
    public void bindListPreference(final ListPreference listPreference, final String category)
    {
        loadAlarmProfile((breathSettings, alarmSettings) -> setupListSoundPreference(listPreference, category, breathSettings, alarmSettings));
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The XML has to be loaded first, because every later findPreference and preferenceByKey
        // call looks up keys from it.
        addPreferencesFromResource(R.xml.pref_choose_power_nap);

        // Birds
        loadAlarmProfile((breathSettings, alarmSettings) -> setupBirds(breathSettings, alarmSettings));

        // ocean waves
        loadAlarmProfile((breathSettings, alarmSettings) -> setupOceanWaves(breathSettings, alarmSettings));

        // white noise
        loadAlarmProfile((breathSettings, alarmSettings) -> setupWhiteNoise(breathSettings, alarmSettings));

        // no sound just light
        loadAlarmProfile((breathSettings, alarmSettings) -> setupSunOnly(breathSettings, alarmSettings));

        // Birds only
        loadAlarmProfile((breathSettings, alarmSettings) -> setupBirdsOnly(breathSettings, alarmSettings));

        // ----- Timer
        loadAlarmProfile(this::setupOceanWavesTimer);

        // ----- Deep breathing
        Preference meditationPreference = findPreference("power_nap_meditation");
        // The meditation and sleep-aid presets are removed rather than bound when isPremiumLocked
        // is true. No setup runs for them, so their settings are never built.
        if(SettingsUtils.isPremiumLocked()) {
            SettingsUtils.removePreferenceFromScreen(this, meditationPreference);
        } else {
            loadAlarmProfile((breathSettings, alarmSettings) -> setupMeditation(meditationPreference, breathSettings, alarmSettings));
        }

        Preference sleepAidPreference = findPreference("power_nap_sleep_aid");
        if(SettingsUtils.isPremiumLocked()) {
            SettingsUtils.removePreferenceFromScreen(this, sleepAidPreference);
        } else {
            loadAlarmProfile((breathSettings, alarmSettings) ->
                    setupSleepAid(sleepAidPreference, breathSettings, alarmSettings)
            );
        }

        // ------ Sounds
        bindListPreference((ListPreference) findPreference("power_nap_deep_nature_sounds"), "soundNaturalSleep");
        // Each list gets its own settings pair through loadAlarmProfile, so a sound picked in one
        // list does not affect another.
        bindListPreference((ListPreference) findPreference("power_nap_home_sounds"), "soundHomeSleep");
        bindListPreference((ListPreference) findPreference("power_nap_travel_sounds"), "soundTravelingSleep");
        bindListPreference((ListPreference) findPreference("power_nap_instrumental_sounds"), "soundInstrumentalWakeup");

        bindListPreference((ListPreference) findPreference("power_nap_own_sounds"), "soundCustom");
        bindListPreference((ListPreference) findPreference("power_nap_radio"), "soundRadio");

        // ------ power nap sounds
        loadAlarmProfile((breathSettings, alarmSettings) -> setupQuickNap(breathSettings, alarmSettings));

        // All playlist presets but the custom one take their sound from a fixed playlist id and
        // the preference title. The custom one defers its choice to PlaylistClickListener.
        loadAlarmProfile((breathSettings, alarmSettings) ->  setupNaturalSoundsPlaylist(breathSettings, alarmSettings));
        loadAlarmProfile((breathSettings, alarmSettings) ->  setupNatureDeepPlaylist(breathSettings, alarmSettings));
        loadAlarmProfile((breathSettings, alarmSettings) ->  setupInstrumentalPlaylist(breathSettings, alarmSettings));
        loadAlarmProfile((breathSettings, alarmSettings) ->  setupHomePlaylist(breathSettings, alarmSettings));
        loadAlarmProfile((breathSettings, alarmSettings) ->  setupCustomPlaylist(breathSettings, alarmSettings));

        // Runs after every preference has been bound or removed, so only the preferences left on
        // screen have their titles updated.
        SettingsUtils.updatePremiumTitle(this, appContext, activityLauncher);

        refreshUi();
    }

    /**
     * There is nothing to refresh here. All state is fixed at bind time in onCreate.
     */
    @Override
    public void refreshUi()
    {}

    private void setupListSoundPreference(
            final ListPreference listPreference,
            final String category,
            final breath.BreathSettings breathSettings,
            final AlarmSettings alarmSettings
    ) {
        updateListPreference(
                listPreference,
                category,
                breathSettings.sound,
                () -> applySoundSelection(listPreference.getKey(), breathSettings, alarmSettings)
        );
    }

    /**
     * The lock flag is computed once, when the preference is bound. A click still checks again in
     * applySoundSelection.
     */
    private void setupPlaylistPreference(
            final breath.BreathSettings breathSettings,
            final AlarmSettings alarmSettings,
            Preference preference
    ) {
        boolean locked = SettingsUtils.isSoundEnabled(appContext, breathSettings) || SettingsUtils.hasRepeatDays(appContext, alarmSettings);
        SettingsUtils.applyLockedIcon(
                preference,
                locked,
                appContext,
                settingsActivity,
                activityLauncher,
                901,
                "power_nap_playlist_l",
                null,
                p -> onPlaylistClick(breathSettings, alarmSettings, p)
        );
    }

    private void setupBirds(final breath.BreathSettings breathSettings, final AlarmSettings alarmSettings)
    {
        // The name comes from index 0 of the natural sleep entries. Birds and birds only both use
        // the "owl" sound.
        breathSettings.sound = new SoundSpec(SoundSpec.ProviderType.INTERN, "owl", appContext.getResources().getStringArray(R.array.soundNaturalSleepEntries)[0], "soundAll");
        Preference preference = preferenceByKey("power_nap_birds");
        SettingsUtils.bindClickListener(appContext, preference, p ->
                applySoundSelection(preference.getKey(), breathSettings, alarmSettings)
        );
    }

    private void setupOceanWaves(final breath.BreathSettings breathSettings, final AlarmSettings alarmSettings)
    {
        breathSettings.sound = new SoundSpec(SoundSpec.ProviderType.INTERN, "waves", appContext.getResources().getStringArray(R.array.soundNaturalSleepEntries)[1], "soundAll");
        // Alarm channel 0 gets its own SoundSpec with the same values, so the wake-up alarm also
        // plays waves instead of its minimal default.
        alarmSettings.soundChannels[0] = new SoundSpec(SoundSpec.ProviderType.INTERN, "waves", appContext.getResources().getStringArray(R.array.soundNaturalSleepEntries)[1], "soundAll");

        Preference preference = preferenceByKey("power_nap_ocean");
        SettingsUtils.bindClickListener(appContext, preference, p ->
                applySoundSelection(preference.getKey(), breathSettings, alarmSettings)
        );
    }

    private void setupWhiteNoise(final breath.BreathSettings breathSettings, final AlarmSettings alarmSettings)
    {
        // White noise is taken from the home sleep list, index 1, unlike the presets above, which
        // draw on the natural sleep list.
        breathSettings.sound = new SoundSpec(SoundSpec.ProviderType.INTERN, "whitenoise", appContext.getResources().getStringArray(R.array.soundHomeSleepEntries)[1], "soundAll");
        Preference preference = preferenceByKey("power_nap_white_noise");
        SettingsUtils.bindClickListener(appContext, preference, p ->
                applySoundSelection(preference.getKey(), breathSettings, alarmSettings)
        );
    }

    private void setupSunOnly(final breath.BreathSettings breathSettings, final AlarmSettings alarmSettings)
    {
        // Sound is switched off in both the breath and the alarm settings. Only light is left for
        // the whole nap and the wake-up.
        breathSettings.soundActive = false;
        alarmSettings.soundActive = false;

        Preference sunOnlyPreference = preferenceByKey("power_nap_sun_only");
        SettingsUtils.bindClickListener(appContext, sunOnlyPreference, p ->
                applySoundSelection(sunOnlyPreference.getKey(), breathSettings, alarmSettings)
        );
    }

    private void setupBirdsOnly(final breath.BreathSettings breathSettings, final AlarmSettings alarmSettings)
    {
        breathSettings.sound = new SoundSpec(SoundSpec.ProviderType.INTERN, "owl", appContext.getResources().getStringArray(R.array.soundNaturalSleepEntries)[0], "soundAll");
        // This is the opposite of sun only: light is off in both settings, and the owl sound is
        // kept.
        breathSettings.lightActive = false;
        alarmSettings.lightActive = false;

        Preference birdsOnlyPreference = preferenceByKey("power_nap_birds_only");
        SettingsUtils.bindClickListener(appContext, birdsOnlyPreference, p ->
                applySoundSelection(birdsOnlyPreference.getKey(), breathSettings, alarmSettings)
        );
    }

    /**
     * The timer preset turns light off and sets waves on both the breath sound and alarm channel
     * 0. It is bound to the preference key "timer_ocean_waves_only".
     */
    private void setupOceanWavesTimer(final breath.BreathSettings breathSettings, final AlarmSettings alarmSettings)
    {
        breathSettings.lightActive = false;
        alarmSettings.lightActive = false;

        breathSettings.sound = new SoundSpec(SoundSpec.ProviderType.INTERN, "waves", appContext.getResources().getStringArray(R.array.soundNaturalSleepEntries)[1], "soundAll");
        alarmSettings.soundChannels[0] = new SoundSpec(SoundSpec.ProviderType.INTERN, "waves", appContext.getResources().getStringArray(R.array.soundNaturalSleepEntries)[1], "soundAll");

        Preference birdsOnlyPreference = preferenceByKey("timer_ocean_waves_only");
        SettingsUtils.bindClickListener(appContext, birdsOnlyPreference, p ->
                applySoundSelection(birdsOnlyPreference.getKey(), breathSettings, alarmSettings)
        );
    }

    private void setupQuickNap(final breath.BreathSettings breathSettings, final AlarmSettings alarmSettings)
    {
        // 15 minutes replaces whatever duration the default breath settings hold. No other field
        // is changed.
        breathSettings.durationMinutes = 15;
        Preference preference = findPreference("power_nap_quick");
        bindAlarmPreference(breathSettings, alarmSettings, preference);
    }

    private void setupSleepAid(Preference preference, final breath.BreathSettings breathSettings, final AlarmSettings alarmSettings)
    {
        // Only the quick autostart flag is set. The Easy screen's result handler skips the sound
        // preview when this flag is true.
        breathSettings.quickAutostart = true;
        SettingsUtils.bindClickListener(appContext, preference, p ->
                applySoundSelection(preference.getKey(), breathSettings, alarmSettings)
        );
    }

    private void setupMeditation(Preference preference, final breath.BreathSettings breathSettings, final AlarmSettings alarmSettings)
    {
        breathSettings.meditationAutostart = true;
        // Alarm channel 0 plays the third meditation entry (index 2). It fades to half volume
        // (0.5f) over 1 minute, and meditation autostart is set on the breath side.
        alarmSettings.soundChannels[0] = new SoundSpec(SoundSpec.ProviderType.INTERN, "wakeup", appContext.getResources().getStringArray(R.array.soundMeditationEntries)[2], "soundAll");
        alarmSettings.soundFinalVolume = 0.5f;
        alarmSettings.soundRampDurationMinutes = 1;
        bindAlarmPreference(breathSettings, alarmSettings, preference);
    }

    private boolean onPlaylistClick(
            final breath.BreathSettings breathSettings,
            final AlarmSettings alarmSettings,
            Preference preference
    ) {
        return applySoundSelection("power_nap_playlist", breathSettings, alarmSettings);
    }

    private void setupNaturalSoundsPlaylist(final breath.BreathSettings breathSettings, final AlarmSettings alarmSettings)
    {
        Preference deepNaturalSoundPlaylistPreference = setPlaylistPreferenceTitle("power_nap_playlist_natural_sounds", "playlist7");
        // The SoundSpec name is read from the preference title after setPlaylistPreferenceTitle
        // runs, so the stored name matches what the user sees.
        breathSettings.sound = new SoundSpec(SoundSpec.ProviderType.PLAYLIST, "playlist7", deepNaturalSoundPlaylistPreference.getTitle().toString(), "soundPlaylist");
        setupPlaylistPreference(breathSettings, alarmSettings, deepNaturalSoundPlaylistPreference);
    }

    private void setupNatureDeepPlaylist(final breath.BreathSettings breathSettings, final AlarmSettings alarmSettings)
    {
        Preference deepNaturalSoundPlaylistPreference = setPlaylistPreferenceTitle("power_nap_playlist_deep_sounds_nature", "playlist4");
        breathSettings.sound = new SoundSpec(SoundSpec.ProviderType.PLAYLIST, "playlist4", deepNaturalSoundPlaylistPreference.getTitle().toString(), "soundPlaylist");
        setupPlaylistPreference(breathSettings, alarmSettings, deepNaturalSoundPlaylistPreference);
    }

    private void setupInstrumentalPlaylist(final breath.BreathSettings breathSettings, final AlarmSettings alarmSettings)
    {
        Preference preference = setPlaylistPreferenceTitle("power_nap_playlist_instrumental_sounds", "playlist3");
        breathSettings.sound = new SoundSpec(SoundSpec.ProviderType.PLAYLIST, "playlist3", preference.getTitle().toString(), "soundPlaylist");
        // Instrumental is the only id-based playlist that also sets alarm channel 0, so the
        // wake-up uses the same playlist.
        alarmSettings.soundChannels[0] = new SoundSpec(SoundSpec.ProviderType.PLAYLIST, "playlist3", preference.getTitle().toString(), "soundPlaylist");
        setupPlaylistPreference(breathSettings, alarmSettings, preference);
    }

    private void setupHomePlaylist(final breath.BreathSettings breathSettings, final AlarmSettings alarmSettings)
    {
        Preference preference = setPlaylistPreferenceTitle("power_nap_playlist_home_journey_sounds", "playlist9");
        breathSettings.sound = new SoundSpec(SoundSpec.ProviderType.PLAYLIST, "playlist9", preference.getTitle().toString(), "soundPlaylist");
        setupPlaylistPreference(breathSettings, alarmSettings, preference);
    }

    private void setupCustomPlaylist(final breath.BreathSettings breathSettings, final AlarmSettings alarmSettings)
    {
        Preference customPlaylistPreference = setPlaylistPreferenceTitle("power_nap_playlist_custom_sounds", "playlist11");
        // The lock flag is always false here, and the click handler is a PlaylistClickListener.
        // The settings pair is stored only after the user finishes the playlist selection.
        SettingsUtils.applyLockedIcon(
                customPlaylistPreference,
                false,
                appContext,
                settingsActivity,
                activityLauncher,
                901,
                "power_nap_playlist_l",
                null,
                new PlaylistClickListener(this, breathSettings, alarmSettings)
        );
    }
}

}
