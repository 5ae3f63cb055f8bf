/*
 * Hosts one preference fragment that edits the night-mode display, light, sound and location
 * settings kept on activityLauncher.appSettings.displaySettings. The activity creates and shows
 * the fragment, then gives it a BatteryOptimizer for saved-state handling and a SoundManager for
 * previews. The fragment loads its preference XML and copies each stored value into its widget. It
 * binds handlers that write the new value back to the settings object and call reloadSettings.
 * refreshUi then recomputes enabled states and summaries. The shared soundController is stopped on
 * back press, on volume commit, on slider release and before a new provider is picked.
 */
package com.gallatra.gentlewakeup.SettingsStuff;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.view.View;
import android.widget.SeekBar;

import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.Tools.SliderPreference;

import app.alarm.device.BatteryOptimizer;
import app.alarm.device.SoundManager;

import app.settings.BaseSettingsFragment;

import app.sound.SoundCallback;
import app.sound.SoundItem;

import app.settings2.SettingsUtils;
import app.settings2.SliderListener;

import app.weather2.LocationFinder;
import location.LocationListener2;
import location.StoredLocation;

import java.util.HashSet;

/**
 * Settings for the sleep mode
 */
public class NightModeSettingsActivity extends BaseSettingsActivity
{
    /**
     * The only fragment instance; onBackPressed and onSaveInstanceState reach its soundController
     * and brightnessController, so both rely on onCreate having assigned it first.
     */
    NightModeFragment nightModeFragment;

    @Override
    public void onBackPressed() {
        // Stops any running preview before leaving, otherwise a sound started from the volume
        // slider or the provider menu would keep playing after the screen closes.
        nightModeFragment.soundController.stop();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Stops a preview that is still playing however the screen is closed.
        nightModeFragment.soundController.stop();
        super.onDestroy();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment is shown before brightnessController and soundController are set on it; this works
        // because the fragment's own onCreate never touches them, and they are only used later
        // from user-triggered handlers.
        nightModeFragment = new NightModeFragment();
        showFragment(nightModeFragment, savedInstanceState);

        // Receives savedInstanceState so it can pick up what the matching saveState call in
        // onSaveInstanceState stored.
        nightModeFragment.brightnessController = new BatteryOptimizer(getContentResolver(), this, savedInstanceState);
        nightModeFragment.soundController = new SoundManager(this);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Runs after the base class saves its state; brightnessController is non-null here because onCreate
        // always assigns it.
        nightModeFragment.brightnessController.saveState(outState);
    }





    /**
     * Fragment with the night mode settings
     */
    public static class NightModeFragment extends BaseSettingsFragment implements SliderListener, LocationListener2
    {
        /**
         * These preference widgets are looked up by key in onCreate. The category and provider
         * lists may be removed from the screen when premium is locked, but the fields still hold
         * the objects and refreshUi keeps updating them.
         */
        ListPreference soundCategoryList;
        ListPreference soundProviderList;
        SwitchPreference soundActiveSwitch;
        SwitchPreference screenSaverSwitch;
        SliderPreference soundVolumeSlider;
        SwitchPreference lightActiveSwitch;
        SliderPreference dayAlphaSlider;
        SliderPreference moonAlphaSlider;
        SliderPreference zoomSlider;
        SwitchPreference chargingAdvicesSwitch;
        SwitchPreference wrapTextSwitch;
        MultiSelectListPreference clockInfoList;

        Preference targetLocationPref;
        SwitchPreference exteriorWindowSwitch;


        public BatteryOptimizer brightnessController;

        // handles playing sound and follow its state
        public SoundManager soundController;

        /**
         * The same LocationFinder instance goes to both city dialog calls, from the location click
         * and from the exterior window switch.
         */
        public LocationFinder pickerState = new LocationFinder();




        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            // Load the preferences from an XML resource
            super.onCreate(savedInstanceState);
            // Must run before any findPreference below, since every lookup depends on the inflated
            // hierarchy.
            addPreferencesFromResource(R.xml.pref_night_mode);


            // clockInfo
            clockInfoList = (MultiSelectListPreference) findPreference("clockInfo");
            // Widgets are seeded from the in-memory settings object, and every handler below
            // writes back to that object, so it is the value the screen treats as current.
            clockInfoList.setValues(activityLauncher.appSettings.displaySettings.clockDisplay.enabledKeys());
            SettingsUtils.bindChangeListener(appContext, clockInfoList, this::onClockInfoChanged);

            // night mode alpha
            dayAlphaSlider = (SliderPreference) findPreference("infoAlphaNightMode");
            dayAlphaSlider.setMinValue(0.01f);  // must have some minimal value
            dayAlphaSlider.setCurrentValue(activityLauncher.appSettings.displaySettings.infoAlphaNightMode);
            // While dragging, only the dialog content's alpha changes as a live preview; nothing
            // is stored until the change listener fires, and onTrackingStopped has nothing to
            // undo.
            dayAlphaSlider.listener = new SliderListener() {
                @Override
                public void onSliderChanged(SeekBar seekBar, float newValue, boolean fromUser, View dialogView) {
                     dayAlphaSlider.dialogView.setAlpha(newValue);
                }

                @Override
                public void onSliderCanceled() {
                }
            };
            // Reapplies the stored alpha when the dialog opens, so a drag that was abandoned
            // without saving does not leave the preview at the wrong opacity; returning true marks
            // the click as handled.
            dayAlphaSlider.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // show the dialog content with the current alpha
                    dayAlphaSlider.dialogView.setAlpha(activityLauncher.appSettings.displaySettings.infoAlphaNightMode);

                    return true;
                }
            });
            // The change listener casts newValue to float, so the slider must deliver a Float; it
            // stores the day alpha and reloads, which also refreshes the percentage summary.
            SettingsUtils.applyPremiumLock(dayAlphaSlider, appContext, settingsActivity, activityLauncher, 901, new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    activityLauncher.appSettings.displaySettings.infoAlphaNightMode = (float) newValue;
                    reloadSettings();
                    return true;
                }
            }, null);


            // Moon brightness
            moonAlphaSlider = (SliderPreference) findPreference("infoAlphaNightModeMoon");
            // The moon floor of 0.05 is higher than the 0.01 used for the day alpha; the rest of
            // this block mirrors the day slider.
            moonAlphaSlider.setMinValue(0.05f);
            moonAlphaSlider.setCurrentValue(activityLauncher.appSettings.displaySettings.infoAlphaNightModeMoon );
            moonAlphaSlider.listener = new SliderListener() {
                @Override
                public void onSliderChanged(SeekBar seekBar, float newValue, boolean fromUser, View dialogView) {
                    moonAlphaSlider.dialogView.setAlpha(newValue);
                }

                @Override
                public void onSliderCanceled() {
                }
            };
            moonAlphaSlider.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // show the dialog content with the current alpha
                    moonAlphaSlider.dialogView.setAlpha(activityLauncher.appSettings.displaySettings.infoAlphaNightModeMoon );

                    return true;
                }
            });
            SettingsUtils.applyPremiumLock(moonAlphaSlider, appContext, settingsActivity, activityLauncher, 901, new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    activityLauncher.appSettings.displaySettings.infoAlphaNightModeMoon = (float) newValue;
                    reloadSettings();
                    return true;
                }
            }, null);


            // screen saver
            screenSaverSwitch = (SwitchPreference) findPreference ("nightModeScreenSaver");
            screenSaverSwitch.setChecked(activityLauncher.appSettings.displaySettings.nightModeScreenSaver);
            SettingsUtils.bindChangeListener(appContext, screenSaverSwitch, this::onScreenSaverChanged);


            // zoom
            zoomSlider = (SliderPreference) findPreference("nightModeZoom");
            // Unlike the alpha sliders, no minimum is set here, so whatever the slider's own range
            // allows is stored as nightModeZoom.
            zoomSlider.setCurrentValue(activityLauncher.appSettings.displaySettings.nightModeZoom);
            SettingsUtils.applyPremiumLock(zoomSlider, appContext, settingsActivity, activityLauncher, 901, new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    activityLauncher.appSettings.displaySettings.nightModeZoom = (float) newValue;
                    reloadSettings();
                    return true;
                }
            }, null);


            // soundActiveSwitch
            soundActiveSwitch = (SwitchPreference) findPreference ("nightModeSoundActive");
            soundActiveSwitch.setChecked(activityLauncher.appSettings.displaySettings.nightModeSoundActive);
            SettingsUtils.bindChangeListener(appContext, soundActiveSwitch, this::onSoundActiveChanged);


            // sound category
            soundCategoryList = (ListPreference)findPreference("nightModeSoundCategory");
            // When premium is locked, the category and provider lists are taken off the screen and
            // get no listener, so their handlers can never run in that case.
            if (SettingsUtils.isPremiumLocked())
                SettingsUtils.removePreferenceFromScreen(this, soundCategoryList);
            else  {
                soundCategoryList.setValue(String.valueOf(activityLauncher.appSettings.displaySettings.nightModeSound.category));
                SettingsUtils.bindChangeListener(appContext, soundCategoryList, this::onSoundCategoryChanged);
            }
            // sound provider
            soundProviderList = (ListPreference)findPreference("nightModeSoundProvider");
            if (SettingsUtils.isPremiumLocked())
                SettingsUtils.removePreferenceFromScreen(this, soundProviderList);
            else  {
                // Fills the provider list from the stored nightModeSound before the custom change
                // listener is attached.
                applySoundProvider();
                setupSoundProviderListener();
            }


            // sound volume slider
            soundVolumeSlider = (SliderPreference) findPreference ("nightModeSoundVolume");
            soundVolumeSlider.setCurrentValue(activityLauncher.appSettings.displaySettings.nightModeSoundVolume);
            // The fragment itself is the slider listener: dragging adjusts the preview volume and
            // letting go stops it.
            soundVolumeSlider.listener = this;
            // Clicking the slider starts a preview, so a sound is playing while the volume dialog
            // is open and onProgressChanged has something to act on.
            SettingsUtils.bindClickListener(appContext, soundVolumeSlider, this::onSoundVolumeClick);
            // Attached directly rather than through SettingsUtils.bindChangeListener, unlike the
            // other plain switches.
            soundVolumeSlider.setOnPreferenceChangeListener(this::onSoundVolumeChanged);


            // charging advices
            chargingAdvicesSwitch = (SwitchPreference) findPreference ("chargingAdvices");
            chargingAdvicesSwitch.setChecked(activityLauncher.appSettings.displaySettings.chargingAdvices);
            SettingsUtils.bindChangeListener(appContext, chargingAdvicesSwitch, this::onChargingAdvicesChanged);


            // wrap text
            wrapTextSwitch = (SwitchPreference) findPreference ("nightModeWrapText");
            wrapTextSwitch.setChecked(activityLauncher.appSettings.displaySettings.nightModeWrapText);
            SettingsUtils.bindChangeListener(appContext, wrapTextSwitch, this::onWrapTextChanged);


            // Article
            SettingsUtils.bindClickListener(appContext, findPreference ("article"), this::onArticleClick);

            // lightActiveSwitch
            lightActiveSwitch = (SwitchPreference) findPreference ("lightActive");
            lightActiveSwitch.setChecked(activityLauncher.appSettings.displaySettings.nightModeLightActive);
            SettingsUtils.bindChangeListener(appContext, lightActiveSwitch, this::onLightActiveChanged);


            // change location
            targetLocationPref = findPreference("targetLocation");
            SettingsUtils.bindClickListener(appContext, targetLocationPref, this::onTargetLocationClick);

            // exterior window
            exteriorWindowSwitch = (SwitchPreference) findPreference ("exterior_window");
            exteriorWindowSwitch.setChecked(activityLauncher.appSettings.displaySettings.sundialAdjust);
            // Goes through the premium lock like the sliders; the handler may open the city dialog
            // instead of setting the flag.
            SettingsUtils.applyPremiumLock(exteriorWindowSwitch,appContext, settingsActivity, activityLauncher, 901, this::onExteriorWindowChanged, null);


            // So that all summaries are updated
            refreshUi();
        }





        /**
         * Called once the user chose a location
         * @param location the chosen location
         * @param confirmed true when this location should become the new target location
         * @param setAsTarget not used here
         */
        @Override
        public void onLocationResult(StoredLocation location, boolean confirmed, boolean setAsTarget) {
            // The result first passes through the inherited onCheckResult, which is given
            // onLocationSet as a callback; setAsTarget is ignored.
            onCheckResult(appContext, location, () -> onLocationSet(confirmed, location));
        }



        // When the screensaver switch changed
        private boolean onScreenSaverChanged(Preference preference, Object newValue) {
            activityLauncher.appSettings.displaySettings.nightModeScreenSaver = (boolean) newValue;
            reloadSettings();
            return true;
        }

        // The user selected a new location in the GUI
        private void onLocationSet(boolean confirmed, StoredLocation location) {
            // Only a confirmed pick replaces sundial; the reload still runs either way so the
            // summaries stay current.
            if (confirmed)
                activityLauncher.appSettings.displaySettings.sundial = location;

            reloadSettings();
        }

        // User wants to choose a new location
        private boolean onTargetLocationClick(Preference preference) {
            // The current sundial, which may be null, is passed as the dialog's starting value,
            // and this fragment receives the result via onLocationResult.
            SettingsUtils.showCityEntryDialog(appContext, settingsActivity, this, settingsActivity, pickerState, activityLauncher.appSettings.displaySettings.sundial, this);
            return true;
        }

        private boolean onExteriorWindowChanged(Preference preference, Object newValue) {
            // The cast assumes a Boolean. On enabling with no sundial yet, the city dialog opens
            // and the switch and sundialAdjust turn on once a place is confirmed there. With a
            // stored sundial the flag is set at once. Disabling always clears it.
            boolean nowActivated = (boolean) newValue;
            if (nowActivated) {
                if (activityLauncher.appSettings.displaySettings.sundial == null) {
                    // No position chosen yet: the switch stays off until a place is confirmed
                    SettingsUtils.showCityEntryDialog(appContext, settingsActivity, this, settingsActivity, pickerState, activityLauncher.appSettings.displaySettings.sundial,
                            (location, confirmed, setAsTarget) -> onCheckResult(appContext, location, () -> onExteriorWindowLocationSet(confirmed, location)));
                    return false;
                }
                else {
                    // The user already chose a location, so we can do this directly
                    activityLauncher.appSettings.displaySettings.sundialAdjust = true;
                }
            }
            else {
                activityLauncher.appSettings.displaySettings.sundialAdjust = false;
            }

            reloadSettings();
            return true;
        }

        // The place chosen when the exterior window was turned on with none stored
        private void onExteriorWindowLocationSet(boolean confirmed, StoredLocation location) {
            activityLauncher.appSettings.displaySettings.sundialAdjust = confirmed;
            exteriorWindowSwitch.setChecked(confirmed);
            onLocationSet(confirmed, location);
        }

        // checkbox of whether this night mode sound is enabled
        private boolean onSoundActiveChanged(Preference preference, Object newValue) {
            activityLauncher.appSettings.displaySettings.nightModeSoundActive = (boolean) newValue;
            reloadSettings();
            return true;
        }

        private boolean onSoundCategoryChanged(Preference preference, Object newValue) {
            // The category is stored as a String. The provider list is then reapplied from the
            // updated nightModeSound so it reflects the new category.
            activityLauncher.appSettings.displaySettings.nightModeSound.category = (String) newValue;

            applySoundProvider();
            reloadSettings();
            return true;
        }


        // plays a preview of the night mode sound at the chosen volume
        private boolean onSoundVolumeClick(Preference preference) {
            // Plays the stored volume on STREAM_MUSIC, and the system-volume flag comes from
            // appSettings rather than displaySettings. A fresh sound object is created from
            // nightModeSound on every click.
            soundController.play(appContext, activityLauncher.appSettings.displaySettings.nightModeSoundVolume, true, activityLauncher.appSettings.nightModeSoundUseSystemVolume, false, activityLauncher.appSettings.displaySettings.nightModeSound.createSound(appContext), AudioManager.STREAM_MUSIC, true);

            return true;
        }


        // Applies the slider value to the playing preview
        @Override
        public void onSliderChanged(SeekBar seekBar, float newValue, boolean fromUser, View dialogView) {
            // Changes only the playing preview's volume; the stored value changes only when
            // onSoundVolumeChanged fires.
            soundController.setVolume(newValue);
        }

        // Called when the user lets go of the volume adjuster
        @Override
        public void onSliderCanceled() {
            // stop sound preview
            soundController.stop();
        }



        private boolean onSoundVolumeChanged(Preference preference, Object newValue) {
            // Stores the committed volume as a float fraction, for example 0.6, which refreshUi
            // shows as "60 %".
            activityLauncher.appSettings.displaySettings.nightModeSoundVolume = (float) newValue;

            // stop sound preview
            soundController.stop();

            reloadSettings();
            return true;
        }


        // called when the user changed the charging advice feature
        private boolean onChargingAdvicesChanged(Preference preference, Object newValue) {
            activityLauncher.appSettings.displaySettings.chargingAdvices = (boolean) newValue;
            reloadSettings();
            return true;
        }


        private boolean onWrapTextChanged(Preference preference, Object newValue) {
            activityLauncher.appSettings.displaySettings.nightModeWrapText = (boolean) newValue;
            reloadSettings();
            return true;
        }


        // user clicks the link to the sleep article
        private boolean onArticleClick(Preference preference) {
            // Logs the open under the "sleep" topic before launching the site, so the log entry is
            // written even if opening the page fails afterwards.
            SettingsUtils.logArticleOpened(appContext, "sleep");

            SettingsUtils.openWebsite(appContext, "http://sleep-articles.example/articles/how-to-better-sleep-through-the-night/");
            return true;
        }


        // User toggled the night light settings
        private boolean onLightActiveChanged(Preference preference, Object newValue) {
            activityLauncher.appSettings.displaySettings.nightModeLightActive = (boolean) newValue;
            reloadSettings();
            return true;
        }

        // User changed which infos the clock shows
        private boolean onClockInfoChanged(Preference preference, Object newValue) {
            // Unchecked cast: the code assumes the multi-select preference delivers a HashSet, and
            // any other Set type would throw ClassCastException here.
            HashSet<String> values = (HashSet<String>) newValue;
            activityLauncher.appSettings.displaySettings.clockDisplay.setFromKeys(values);

            // Refresh the view
            reloadSettings();
            return true;
        }


        @Override
        public void refreshUi()
        {
            // Light-related widgets are enabled only when nightModeLightActive is true, and sound
            // widgets only when nightModeSoundActive is true; values are kept while disabled.
            dayAlphaSlider.setEnabled(activityLauncher.appSettings.displaySettings.nightModeLightActive);
            // "%.0f %%" rounds to whole percent and %% prints a literal sign: an alpha of 0.354
            // becomes "35 %"; formatting uses the default locale.
            dayAlphaSlider.setSummary(String.format("%.0f %%", activityLauncher.appSettings.displaySettings.infoAlphaNightMode * 100f));

            moonAlphaSlider.setEnabled(activityLauncher.appSettings.displaySettings.nightModeLightActive);
            moonAlphaSlider.setSummary(String.format("%.0f %%", activityLauncher.appSettings.displaySettings.infoAlphaNightModeMoon * 100f));

            screenSaverSwitch.setEnabled(activityLauncher.appSettings.displaySettings.nightModeLightActive);
            // The string resource receives 100 minus the zoom percentage, for example zoom 0.8
            // gives 20.0, so the summary reflects the space left around the zoomed clock.
            screenSaverSwitch.setSummary(String.format(appContext.getString(R.string.move_clock_oled), 100 - 100f*activityLauncher.appSettings.displaySettings.nightModeZoom));

            zoomSlider.setEnabled(activityLauncher.appSettings.displaySettings.nightModeLightActive);
            zoomSlider.setSummary(String.format("%.0f %%", 100f*activityLauncher.appSettings.displaySettings.nightModeZoom));


            // audio playback related
            soundProviderList.setEnabled(activityLauncher.appSettings.displaySettings.nightModeSoundActive);
            // Built from a newly created sound, so the summary can include an error label when
            // that sound cannot be produced.
            soundProviderList.setSummary(SettingsUtils.labelWithError(appContext, activityLauncher.appSettings.displaySettings.nightModeSound.createSound(appContext)));

            soundCategoryList.setEnabled(activityLauncher.appSettings.displaySettings.nightModeSoundActive);
            soundCategoryList.setSummary(SettingsUtils.getEntryForValue(activityLauncher.appSettings.displaySettings.nightModeSound.category,soundCategoryList));

            soundVolumeSlider.setEnabled(activityLauncher.appSettings.displaySettings.nightModeSoundActive);
            // Multiplies by the double 100.0, so the argument passed to %.0f is a double, unlike
            // the float arithmetic used above.
            soundVolumeSlider.setSummary(String.format("%.0f %%", activityLauncher.appSettings.displaySettings.nightModeSoundVolume*100.0));

            clockInfoList.setEnabled(activityLauncher.appSettings.displaySettings.nightModeLightActive);

            wrapTextSwitch.setEnabled(activityLauncher.appSettings.displaySettings.nightModeLightActive);
            chargingAdvicesSwitch.setEnabled(activityLauncher.appSettings.displaySettings.nightModeLightActive);

            // response of the time display
            exteriorWindowSwitch.setSummary(SettingsUtils.describeSunTimes(appContext, activityLauncher.appSettings));


            // response of the location info
            String locationName = "";
            // With no sundial stored, the summary is set to an empty string.
            if (activityLauncher.appSettings.displaySettings.sundial!=null)
                locationName = activityLauncher.appSettings.displaySettings.sundial.displayName;
            targetLocationPref.setSummary(locationName);
        }

        // applies the night mode sound to the sound provider list
        public void applySoundProvider() {
            // The "soundNaturalSleep" key passed here is the same one passed to
            // handlePremiumSelection after a new selection.
            SettingsUtils.applyListPreference(appContext, activityLauncher.appSettings.displaySettings.nightModeSound, soundProviderList, settingsActivity, activityLauncher, true, "soundNaturalSleep");
        }

        // Handles when the user selects something from the sound provider menu
        void setupSoundProviderListener() {
            // Replaces the default change handling for the provider list; the handler below
            // decides whether a pick takes effect.
            soundProviderList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)  {
                    // stop any potentially previewed sound
                    soundController.stop();

                    // Resolves the chosen entry into a SoundItem for nightModeSound; the previous
                    // preview is stopped first so two sounds never overlap.
                    final SoundItem sound = SettingsUtils.getLanguageSettings(appContext, activityLauncher.appSettings.displaySettings.nightModeSound, (String)newValue, soundProviderList);

                    // Selection may be asynchronous; the stored setting and the UI are only
                    // updated inside onSoundSelected, so a selection that never calls back leaves
                    // everything unchanged.
                    sound.selectSound(settingsActivity, appContext, settingsActivity, new SoundCallback() {
                        @Override
                        public void onChanged() {
                            // preview the chosen sound unless it is a removable source
                            if (!SettingsUtils.isRemovableSource(appContext, sound))
                                 soundController.play(appContext, 0.5f, false, false, false, sound, AudioManager.STREAM_MUSIC, true);


                            // Runs whether or not a preview played, and reloadSettings follows so
                            // the list summary shows the result.
                            SettingsUtils.applySoundSelection(appContext, activityLauncher.appSettings.displaySettings.nightModeSound, sound, settingsActivity, soundProviderList, settingsActivity.fragment, activityLauncher, true, "soundNaturalSleep");
                            reloadSettings();
                        }
                    });

                    // wait for user response
                    return false;
                }
            });
        }
    }

}
