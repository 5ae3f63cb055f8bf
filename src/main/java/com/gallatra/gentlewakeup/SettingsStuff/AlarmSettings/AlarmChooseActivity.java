/*
 * Presents a screen of ready-made alarm presets, and picking one hands a configured alarm back to
 * the calling screen. onCreate builds a fresh default alarm for each preset through createAlarm; a
 * setup method then adjusts it and binds a click or list listener to the matching preference, and
 * that listener lambda holds the alarm until the click. Every selection path ends in saveAlarm,
 * which stores the preference key on the alarm, writes the alarm into the activity's intent
 * through alarmState and finishes with that key. Some presets are removed instead: when premium is
 * locked, when there are no alarms to copy, when there is no vibrator, or when no time-zone change
 * is found.
 */
package com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings;

import android.app.AlertDialog;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;

import com.gallatra.gentlewakeup.R;

import com.gallatra.gentlewakeup.HardwareManager.VibratorCompatible;

import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsActivity;

import java.util.ArrayList;

import app.sound.SoundSpec;

import app.settings2.SettingsUtils;

import app.weather2.LocationFinder;

/**
 * Hosts AlarmPreferenceFragment and gives it the device vibrator after showing it.
 */
public class AlarmChooseActivity extends BaseSettingsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlarmPreferenceFragment frag = new AlarmChooseActivity.AlarmPreferenceFragment();
        showFragment(frag, savedInstanceState);
        // The fragment's onCreate reads vibrator for the vibration check, so this field must
        // be set before the fragment is created.
        frag.vibrator = VibratorCompatible.getFromSystemService(this);
    }

    @Override
    public void onBackPressed() {
        // Back goes through the base class's superBackPressed, not super.onBackPressed().
        super.superBackPressed();
    }

    /**
     * All preset wiring lives here; each preset owns the alarm built for it in onCreate.
     */
    public static class AlarmPreferenceFragment extends AlarmSettingsFragment {

        /**
         * Public so the hosting activity can assign it; the only read is the hasVibrator check in
         * onCreate.
         */
        public VibratorCompatible vibrator;
        /**
         * One finder shared by every city picker opened from this fragment.
         */
        LocationFinder locationFinder = new LocationFinder();

        /**
         * List preset without extra adjustments beyond the chosen sound.
         */
        public void bindSoundListPreference(ListPreference pref, final String category) {
            bindSoundListPreferenceInit(pref, category, null);
        }

        /**
         * Unlike the createAlarm setups, adjustments here run only when the user confirms a list
         * entry, after updateListPreference has handled channel 0, so init can still override any
         * field. Example: the awake preset passes applyAwakeDefaults, which sets volume 0.3 and a
         * 15-minute ramp on top of the chosen radio entry.
         */
        public void bindSoundListPreferenceInit(ListPreference pref, final String category, final AlarmInitializer init) {

            createAlarm(alarm -> {

                updateListPreference(pref, category, alarm.soundChannels[0], () -> {
                    // Only the radio category is written back onto channel 0; other categories
                    // keep whatever the channel already holds.
                    if ("soundRadio".equals(category)) {
                        alarm.soundChannels[0].category = category;
                    }

                    if (init != null) {
                        init.apply(alarm);
                    }
                    // Saved under the list preference's key, not under the chosen entry's value.
                    saveAlarm(pref.getKey(), alarm);
                });

            });

        }

        /**
         * Builds an alarm from defaults and hands it to init. Nothing is returned, so the alarm
         * lives on only through references that init keeps, such as listener lambdas. With a null
         * init only the defaults are loaded.
         */
        public void createAlarm(AlarmInitializer init) {
            AlarmSettings a = new AlarmSettings();
            a.loadDefaults(appContext);
            if (init != null) {
                init.apply(a);
            }
        }

        /**
         * Sunset base: every field below is set before init runs, so the caller's init can still
         * override any of them.
         */
        public void createAlarmWithSunset(AlarmInitializer init) {
            createAlarm(alarm -> {
                alarm.adjustWakeupTime = AlarmSettings.AdjustMode.SUNSET;
                alarm.lightStartMinutes = -5;
                alarm.lightUseFlashlight = false;
                alarm.lightFinalAlpha = 0.5f;
                alarm.snoozePossible = false;
                alarm.overTimeText = alarm.alarmText = appContext.getString(R.string.sunset);
                // Worked example: 0.5 * 255.0 = 127.5, which Math.round takes to 128.
                alarm.lightFinalBrightness = (int) Math.round(alarm.lightFinalAlpha * 255.0);
                // Start light values are made equal to the final ones, so brightness is the same
                // at both ends.
                alarm.lightStartAlpha = alarm.lightFinalAlpha;
                alarm.lightStartBrightness = alarm.lightFinalBrightness;

                // Owl sound, labelled with entry 0 of the natural sleep sound names.
                alarm.soundChannels[0] = new SoundSpec(SoundSpec.ProviderType.INTERN, "owl",
                        appContext.getResources().getStringArray(R.array.soundNaturalSleepEntries)[0], "soundAll");
                // Sound begins at an offset of -5 minutes and ramps for 1 minute up to volume 0.5.
                alarm.soundStartMinutes = -5;
                alarm.soundRampDurationMinutes = 1;
                alarm.soundFinalVolume = 0.5f;

                alarm.showCountdowns = false;
                alarm.showGoodMorning = false;
                alarm.showWorkout = false;
                alarm.weatherAnimation = false;

                alarm.alarmActive = true;


                if (init != null) {
                    init.apply(alarm);
                }
            });
        }


        /**
         * Passes hasRepeatDays as bindPreference's flag, the same test that makes saveAlarm
         * refuse; a click saves the alarm under pref's key.
         */
        void bindSoundPreference(final AlarmSettings alarm, final Preference pref) {

            SettingsUtils.bindPreference(pref, SettingsUtils.hasRepeatDays(appContext, alarm), appContext, settingsActivity, activityLauncher, 901,
                    null, preference -> savePreferenceKey(pref, alarm, preference));
        }

        /**
         * Uses the bound pref's key; the clicked preference argument is not read.
         */
        private boolean savePreferenceKey(Preference pref, AlarmSettings alarm, Preference preference) {
            return saveAlarm(pref.getKey(), alarm);
        }

        /**
         * Like bindSoundPreference, but a click first asks for a city before anything is saved.
         */
        public void bindSunTimePreference(final AlarmSettings alarm, final Preference pref) {

            SettingsUtils.bindPreference(pref, SettingsUtils.hasRepeatDays(appContext, alarm), appContext, settingsActivity, activityLauncher, 901,
                    null,
                    preference -> openCityPicker(alarm, pref, preference)
            );
        }

        /**
         * Returns true at once; the save happens later, in the dialog callback.
         */
        private boolean openCityPicker(AlarmSettings alarm, Preference pref, Preference preference) {
            SettingsUtils.showCityEntryDialog(appContext, settingsActivity, this, settingsActivity, locationFinder, alarm.sundialSettings, (location, isManual, isOffline) -> {
                // The dialog may answer after the fragment is detached, in which case the result
                // is dropped.
                if (!isAdded()) {
                    return;
                }
                // A null location shows the GPS error and saves nothing.
                if (location == null) {
                    SettingsUtils.showGpsError(appContext);
                    return;
                }
                // The chosen location replaces the alarm's sundial settings before the save.
                alarm.sundialSettings = location;
                saveAlarm(pref.getKey(), alarm);
            });

            return true;
        }


        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Must come first, because every setup method below looks up its preference by key.
            addPreferencesFromResource(R.xml.pref_choose_alarm);

            createAlarm(alarm -> setupNatureSounds(alarm));

            createAlarm(alarm -> setupBeach(alarm));

            createAlarm(alarm -> setupRainSound(alarm));

            createAlarm(alarm -> setupOwlSound(alarm));

            Preference motivPref = findPreference("wakeup_motivational_music");
            // With premium locked, the motivational preset is removed and its alarm is never
            // built.
            if (SettingsUtils.isPremiumLocked()) {
                SettingsUtils.removePreferenceFromScreen(this, motivPref);
            } else {
                createAlarm(alarm -> setupMelodySound(motivPref, alarm));
            }

            createAlarm(alarm -> setupSunOnly(alarm));

            createAlarm(alarm -> setupSoundOnly(alarm));

            Preference copyPref = findPreference("wakeup_copy");
            // Copying needs at least one existing alarm; with none, or with premium locked, the
            // entry is removed.
            if (activityLauncher.alarmManagement.alarmSettings.size() == 0 || SettingsUtils.isPremiumLocked()) {
                SettingsUtils.removePreferenceFromScreen(this, copyPref);
            } else {
                SettingsUtils.bindClickListener(appContext, copyPref, preference -> showCopyDialog(preference));
            }


            // Each list preset saves under its own key and pairs it with its sound category.
            bindSoundListPreference((ListPreference) findPreference("wakeup_high_nature_sounds"), "soundNaturalWakeup");
            bindSoundListPreference((ListPreference) findPreference("wakeup_deep_nature_sounds"), "soundNaturalSleep");
            bindSoundListPreference((ListPreference) findPreference("wakeup_instrumental_sounds"), "soundInstrumentalWakeup");
            bindSoundListPreference((ListPreference) findPreference("wakeup_own"), "soundCustom");
            bindSoundListPreference((ListPreference) findPreference("wakeup_radio"), "soundRadio");

            ListPreference awakePref = (ListPreference) findPreference("wakeup_awake");
            // Appends the awake description to whatever summary the XML defines.
            awakePref.setSummary(awakePref.getSummary() + " " + appContext.getString(R.string.awake_desc));
            // Uses the radio category but applies its own defaults after the station is chosen.
            bindSoundListPreferenceInit(awakePref, "soundRadio", alarm -> applyAwakeDefaults(alarm));


            createAlarm(alarm -> setupMeditation(alarm));

            createAlarm(alarm -> setupFinalSound(alarm));

            createAlarm(alarm -> setupPulsed(alarm));

            createAlarm(alarm -> setupTiming(alarm));


            // The vibration-only preset stays only on hardware that reports a vibrator.
            Preference vibrationOnly = findPreference("wakeup_vibration_only");
            // Uses vibrator set by the activity; if it were still null this would throw.
            if (!vibrator.hasVibrator()) {
                SettingsUtils.removePreferenceFromScreen(this, vibrationOnly);
            } else {
                createAlarm(alarm -> setupVibrationOnly(vibrationOnly, alarm));
            }

            createAlarm(alarm -> setupStartApp(alarm));


            createAlarm(alarm -> setupNaturalPlaylist(alarm));

            createAlarm(alarm -> setupInstrumentalPlaylist(alarm));

            createAlarm(alarm -> setupNatureInstrumentalPlaylist(alarm));

            createAlarm(alarm -> setupWaterPlaylist(alarm));

            createAlarm(alarm -> setupCustomPlaylist(alarm));


            // Each sun-time preset asks for a city on click; the sunset ones start from
            // createAlarmWithSunset's values.
            createAlarm(alarm -> setupRamadanSunrise(alarm));

            createAlarm(alarm -> setupSunrise(alarm));

            createAlarmWithSunset(alarm -> setupSunset(alarm));

            createAlarm(alarm -> setupSunriseWindow(alarm));

            createAlarmWithSunset(alarm -> setupSunsetWindow(alarm));

            createAlarm(alarm -> setupTimeShift(alarm));

            createAlarm(alarm -> setupTimeChange(alarm));

            SettingsUtils.updatePremiumTitle(this, appContext, activityLauncher);

            refreshUi();


        }

        /**
         * Nothing to refresh here; onCreate still calls it last.
         */
        @Override
        public void refreshUi() {
        }

        /**
         * Light-only sunset window: on top of the sunset base, sound and vibration are turned off.
         */
        private void setupSunsetWindow(AlarmSettings alarm) {
            alarm.soundActive = false;
            alarm.vibrationActive = false;
            Preference preference = findPreference("sunset_window");
            bindSunTimePreference(alarm, preference);
        }

        /**
         * Sunrise counterpart built from plain defaults, so the adjust mode and active flag are
         * set here.
         */
        private void setupSunriseWindow(AlarmSettings alarm) {
            alarm.adjustWakeupTime = AlarmSettings.AdjustMode.SUNRISE;
            alarm.soundActive = false;
            alarm.vibrationActive = false;
            alarm.alarmActive = true;
            Preference preference = findPreference("sunrise_window");
            bindSunTimePreference(alarm, preference);
        }

        /**
         * Waves sound labelled with entry 1 of the natural sleep names; a click saves at once,
         * with no dialog.
         */
        private void setupBeach(AlarmSettings alarm) {
            alarm.soundChannels[0] = new SoundSpec(SoundSpec.ProviderType.INTERN, "waves",
                    appContext.getResources().getStringArray(R.array.soundNaturalSleepEntries)[1], "soundAll");
            findPreference("wakeup_beach").setOnPreferenceClickListener(preference -> saveKeyPreferenceBool(alarm, preference));
        }

        private boolean saveKeyPreferenceBool(AlarmSettings alarm, Preference preference) {
            return saveAlarm(preference.getKey(), alarm);
        }

        /**
         * All sunset fields come from createAlarmWithSunset; only the city binding is added.
         */
        private void setupSunset(AlarmSettings alarm) {
            Preference weckPref = findPreference("sunset_time");
            bindSunTimePreference(alarm, weckPref);
        }

        private void setupSunrise(AlarmSettings alarm) {
            alarm.adjustWakeupTime = AlarmSettings.AdjustMode.SUNRISE;
            alarm.alarmActive = true;
            Preference weckPref = findPreference("sunrise_time");
            bindSunTimePreference(alarm, weckPref);
        }

        /**
         * Like setupSunrise, but the sun-based time is displaced by -60 minutes.
         */
        private void setupRamadanSunrise(AlarmSettings alarm) {
            alarm.adjustWakeupTime = AlarmSettings.AdjustMode.SUNRISE;
            alarm.sundialDisplaceMinutes = -60;
            alarm.alarmActive = true;
            Preference weckPref = findPreference("ramadan_sunrise");
            bindSunTimePreference(alarm, weckPref);
        }

        /**
         * Channel 0 keeps its default here; PlaylistClickListener replaces it once the user picks
         * sounds. The flag passed is false, while the other playlists pass hasRepeatDays.
         */
        private void setupCustomPlaylist(AlarmSettings alarm) {
            Preference customPref = setPlaylistPreferenceTitle("wakeup_playlist_custom_sounds", "playlist11");
            SettingsUtils.applyLockedIcon(customPref, false, appContext, settingsActivity, activityLauncher, 901,
                    "wakeup_playlist_l", null, new PlaylistClickListener(this, alarm));
        }

        /**
         * The sound spec takes the preference title after setPlaylistPreferenceTitle has run on
         * it.
         */
        private void setupWaterPlaylist(AlarmSettings alarm) {
            Preference waterPref = setPlaylistPreferenceTitle("wakeup_playlist_water_sounds", "playlist10");
            alarm.soundChannels[0] = new SoundSpec(SoundSpec.ProviderType.PLAYLIST, "playlist10", waterPref.getTitle().toString(), "soundPlaylist");
            setupPlaylistPreference(alarm, waterPref);
        }

        private void setupNatureInstrumentalPlaylist(AlarmSettings alarm) {
            Preference naturePref = setPlaylistPreferenceTitle("wakeup_playlist_nature_instrumental", "playlist8");
            alarm.soundChannels[0] = new SoundSpec(SoundSpec.ProviderType.PLAYLIST, "playlist8", naturePref.getTitle().toString(), "soundPlaylist");
            setupPlaylistPreference(alarm, naturePref);
        }

        private void setupInstrumentalPlaylist(AlarmSettings alarm) {
            Preference instrumentalPref = setPlaylistPreferenceTitle("wakeup_playlist_instrumental_sounds", "playlist3");
            alarm.soundChannels[0] = new SoundSpec(SoundSpec.ProviderType.PLAYLIST, "playlist3", instrumentalPref.getTitle().toString(), "soundPlaylist");
            setupPlaylistPreference(alarm, instrumentalPref);
        }

        private void setupNaturalPlaylist(AlarmSettings alarm) {
            Preference naturalPref = setPlaylistPreferenceTitle("wakeup_playlist_natural_sounds", "playlist4");
            alarm.soundChannels[0] = new SoundSpec(SoundSpec.ProviderType.PLAYLIST, "playlist4", naturalPref.getTitle().toString(), "soundPlaylist");
            setupPlaylistPreference(alarm, naturalPref);
        }

        /**
         * A click opens an app picker and saves only when the picker calls back; returning false
         * reports the click as unhandled.
         */
        private void setupStartApp(AlarmSettings alarm) {
            alarm.startAppEnabled = true;
            Preference startApp = findPreference("wakeup_start_app");

            SettingsUtils.bindPreference(startApp, false, appContext, settingsActivity, activityLauncher, 901, null,
                    preference -> {
                        SettingsUtils.showLaunchableAppPicker(appContext, alarm, () -> saveKeyPreference(preference, alarm));
                        return false;
                    });
        }

        private void saveKeyPreference(Preference startApp, AlarmSettings alarm) {
            saveAlarm(startApp.getKey(), alarm);
        }

        /**
         * Light and sound are turned off; vibration starts at an offset of -2 minutes.
         */
        private void setupVibrationOnly(Preference vibrationOnly, AlarmSettings alarm) {
            alarm.lightActive = false;
            alarm.soundActive = false;
            alarm.vibrationStartMinutes = -2;
            bindSoundPreference(alarm, vibrationOnly);
        }

        /**
         * Light and sound start at -5 minutes and vibration at 0.
         */
        private void setupTiming(AlarmSettings alarm) {
            alarm.lightStartMinutes = -5;
            alarm.soundStartMinutes = -5;
            alarm.vibrationStartMinutes = 0;
            bindSoundPreference(alarm, findPreference("wakeup_timing"));
        }

        /**
         * Time shift repeats daily; saving waits for onTimeShiftClicked to call back.
         */
        private void setupTimeShift(AlarmSettings alarm) {
            alarm.adjustWakeupTime = AlarmSettings.AdjustMode.TIME_SHIFT;
            SettingsUtils.applyRepeatMode("daily", alarm);
            Preference preference = findPreference("wakeup_time_shift");
            SettingsUtils.bindPreference(preference, false, appContext, settingsActivity, activityLauncher, 901,
                    null, pref -> handleTimeShiftClick(alarm, pref));
        }

        private boolean handleTimeShiftClick(AlarmSettings alarm, Preference pref) {
            SettingsUtils.onTimeShiftClicked(appContext, alarm, () -> savePreference(pref, alarm));
            return false;
        }

        /**
         * Daily repeat is applied before the search for the next time-zone change.
         */
        private void setupTimeChange(AlarmSettings alarm) {
            alarm.adjustWakeupTime = AlarmSettings.AdjustMode.TIME_CHANGE;
            SettingsUtils.applyRepeatMode("daily", alarm);
            long nextChange = SettingsUtils.findNextTimeZoneChange(alarm);
            Preference preference = findPreference("wakeup_time_change");
            // A result of 0 or less removes the preset; otherwise the alarm targets the returned
            // time.
            if (nextChange > 0) {
                alarm.setTargetDate(nextChange);
                bindSoundPreference(alarm, preference);
            } else {
                SettingsUtils.removePreferenceFromScreen(this, preference);
            }
        }

        private void savePreference(Preference pref, AlarmSettings alarm) {
            saveAlarm(pref.getKey(), alarm);
        }

        /**
         * Every playlist preset saves under the shared key wakeup_playlist, not under its own
         * preference key.
         */
        private void setupPlaylistPreference(AlarmSettings alarm, Preference customPref) {

            SettingsUtils.applyLockedIcon(customPref, SettingsUtils.hasRepeatDays(appContext, alarm), appContext,
                    settingsActivity, activityLauncher, 901, "wakeup_playlist_l", null,
                    pref -> savePlaylistPreference(alarm, pref));
        }

        private boolean savePlaylistPreference(AlarmSettings alarm, Preference pref) {
            return saveAlarm("wakeup_playlist", alarm);
        }

        private void setupPulsed(AlarmSettings alarm) {
            alarm.lightFinalPulse = true;
            bindSoundPreference(alarm, findPreference("wakeup_pulsed"));
        }

        private void setupFinalSound(AlarmSettings alarm) {
            alarm.soundChangeFinal = true;
            bindSoundPreference(alarm, findPreference("wakeup_final_sound"));
        }

        /**
         * Meditation sound, labelled with entry 2 of the meditation names.
         */
        private void setupMeditation(AlarmSettings alarm) {
            alarm.soundChannels[0] = new SoundSpec(SoundSpec.ProviderType.INTERN, "wakeup",
                    appContext.getResources().getStringArray(R.array.soundMeditationEntries)[2], "soundAll");
            bindSoundPreference(alarm, findPreference("wakeup_meditation"));
        }

        /**
         * Runs after the radio station is chosen: light and sound start at 0, sound ramps over 15
         * minutes to volume 0.3, and vibration and snooze are off.
         */
        private void applyAwakeDefaults(AlarmSettings alarm) {
            alarm.vibrationActive = false;
            alarm.lightStartMinutes = 0;
            alarm.soundStartMinutes = 0;
            alarm.soundRampDurationMinutes = 15;
            alarm.snoozePossible = false;
            alarm.soundFinalVolume = 0.3f;

            alarm.alarmText = appContext.getString(R.string.wakeup_awake);
        }

        /**
         * Lists every existing alarm in list order, adding the repeat text on a second line for
         * alarms that repeat. AlarmListClickListener receives the same list, so the tapped index
         * maps back to the right alarm.
         */
        private boolean showCopyDialog(Preference preference) {
            ArrayList<AlarmSettings> alarmList = activityLauncher.alarmManagement.alarmSettings;
            CharSequence[] strings = new CharSequence[alarmList.size()];
            for (int i = 0; i < alarmList.size(); i++) {
                AlarmSettings alarm = alarmList.get(i);
                String text = SettingsUtils.describeAlarm(appContext, alarm, activityLauncher.appSettings);
                if (!alarm.isNoRepeat()) {
                    text = text + "\n" + SettingsUtils.describeRepeat(appContext, alarm);
                }
                strings[i] = text;
            }

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(appContext);
            alertDialogBuilder.setTitle(R.string.make_selection);
            alertDialogBuilder.setItems(strings, new AlarmListClickListener(this, alarmList));
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();

            return false;
        }

        /**
         * Sound only: light and vibration are turned off; a click saves at once.
         */
        private void setupSoundOnly(AlarmSettings alarm) {
            alarm.lightActive = false;
            alarm.vibrationActive = false;
            Preference pref = findPreference("wakeup_sound_only");
            SettingsUtils.bindClickListener(appContext, pref, preference -> saveSoundOnly(alarm, preference));
        }

        private boolean saveSoundOnly(AlarmSettings alarm, Preference preference) {
            return saveAlarm(preference.getKey(), alarm);
        }

        private void setupNatureSounds(AlarmSettings alarm) {
            Preference naturePref = findPreference("wakeup_nature");
            SettingsUtils.bindClickListener(appContext, naturePref, preference -> saveNatureSound(alarm, preference));
        }

        private boolean saveNatureSound(AlarmSettings alarm, Preference preference) {
            return saveAlarm(preference.getKey(), alarm);
        }

        private void setupOwlSound(AlarmSettings alarm) {
            alarm.soundChannels[0] = new SoundSpec(SoundSpec.ProviderType.INTERN, "owl",
                    appContext.getResources().getStringArray(R.array.soundNaturalSleepEntries)[0], "soundAll");
            Preference owlPref = findPreference("wakeup_owl");
            SettingsUtils.bindClickListener(appContext, owlPref, preference -> savePreferenceForKey(alarm, preference));
        }

        private boolean savePreferenceForKey(AlarmSettings alarm, Preference preference) {
            return saveAlarm(preference.getKey(), alarm);
        }

        /**
         * Melody, labelled with entry 0 of the instrumental wakeup names.
         */
        private void setupMelodySound(Preference motivPref, AlarmSettings alarm) {
            alarm.soundChannels[0] = new SoundSpec(SoundSpec.ProviderType.INTERN, "melody",
                    appContext.getResources().getStringArray(R.array.soundInstrumentalWakeupEntries)[0], "soundAll");
            bindSoundPreference(alarm, motivPref);
        }

        /**
         * Sun only: sound and vibration are turned off.
         */
        private void setupSunOnly(AlarmSettings alarm) {
            alarm.soundActive = false;
            alarm.vibrationActive = false;
            Preference sunOnly = findPreference("wakeup_sun_only");
            SettingsUtils.bindClickListener(appContext, sunOnly, preference -> saveSunOnlyPreference(alarm, preference));
        }

        private boolean saveSunOnlyPreference(AlarmSettings alarm, Preference preference) {
            return saveAlarm(preference.getKey(), alarm);
        }

        /**
         * Rain, labelled with entry 3 of the natural sleep names.
         */
        private void setupRainSound(AlarmSettings alarm) {
            alarm.soundChannels[0] = new SoundSpec(SoundSpec.ProviderType.INTERN, "rain",
                    appContext.getResources().getStringArray(R.array.soundNaturalSleepEntries)[3], "soundAll");
            Preference rainPref = findPreference("wakeup_rain");
            bindSoundPreference(alarm, rainPref);
        }

        /**
         * Every preset ends here. While hasRepeatDays holds, a download dialog is shown, false is
         * returned and nothing is written. Otherwise the given key is stored as the alarm's
         * iconFile, so the preset key travels with the alarm. The alarm then goes into alarmState
         * and is written into the activity's intent before finishWithResult reports the key.
         */
        public boolean saveAlarm(String iconFile, AlarmSettings alarm) {
            if (SettingsUtils.hasRepeatDays(appContext, alarm)) {
                SettingsUtils.showDownloadDialog(appContext);
                return false;
            }
            alarm.iconFile = iconFile;
            alarmState.alarm = alarm;
            alarmState.writeToIntent(settingsActivity.getIntent());
            return finishWithResult(iconFile);
        }


    }
}
