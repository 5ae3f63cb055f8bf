/*
 * Shows the general settings screen and keeps each control in step with
 * activityLauncher.appSettings. The activity shows GeneralSettingsFragment, gives it a
 * BatteryOptimizer built from the saved state, and writes that controller's state back when
 * saving. The fragment's onCreate loads pref_general, seeds each preference from appSettings,
 * removes entries based on build, premium and ad flags, and binds handlers. Each handler writes
 * the new value into appSettings, calls reloadSettings and returns whether the change is kept;
 * refreshUi then rebuilds the summaries. The alpha sliders preview their value while dragging, and
 * the off-alpha slider also drives system brightness when lightUseBrightness is on.
 */
package com.gallatra.gentlewakeup.SettingsStuff;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.SwitchPreference;
import android.view.View;
import android.widget.SeekBar;

import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.Tools.SliderPreference;

import app.alarm.device.BatteryOptimizer;

import com.gallatra.gentlewakeup.HardwareManager.Flashlight.FlashLight;
import com.gallatra.gentlewakeup.HardwareManager.Flashlight.FlashLightInfo;

import app.settings.BaseSettingsFragment;

import app.settings2.AdManager;
import app.settings2.SettingsUtils;
import app.settings2.SliderListener;

import java.util.ArrayList;
import java.util.HashSet;

public class GeneralSettingsActivity extends BaseSettingsActivity {
    /**
     * Kept so onSaveInstanceState can reach the fragment's brightness controller.
     */
    GeneralSettingsFragment generalFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        GeneralSettingsFragment fragment = new GeneralSettingsFragment();
        generalFragment = fragment;
        showFragment(fragment, savedInstanceState);
        // Built from the same savedInstanceState bundle that onSaveInstanceState fills through
        // saveState. It is assigned after showFragment, and the fragment's handlers reach it only
        // through this field.
        fragment.brightnessController = new BatteryOptimizer(getContentResolver(), this, savedInstanceState);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Relies on onCreate having set generalFragment and its controller before state is saved.
        generalFragment.brightnessController.saveState(outState);
    }

    public static class GeneralSettingsFragment extends BaseSettingsFragment {
        /**
         * Handles found in onCreate. Removing a preference from the screen leaves its field set,
         * so refreshUi still writes summaries to it. Only flashLightCameraList is nulled on
         * removal, which is why refreshUi checks it.
         */
        MultiSelectListPreference alarmOffByList, snoozeByList;
        SliderPreference infoAlphaSlider, offAlphaSlider, minAlphaSlider;
        SwitchPreference lightBrightnessSwitch, soundSystemVolumeSwitch,
                show24HoursSwitch, osNotificationSwitch, osNotificationStickySwitch, autoHideButtonsSwitch;
        ListPreference flashLightCameraList;
        Preference batteryLowPref, removeAdsPref;
        /**
         * Assigned by the activity after the fragment is created. The off-alpha preview, slider
         * and change handlers call it only while lightUseBrightness is on.
         */
        public BatteryOptimizer brightnessController;

        /**
         * Paints the slider dialog gray at the stored sliderMinAlpha when the preference is
         * clicked. For example, 0.5 gives (int)127.5 = 127 for each channel.
         */
        private boolean previewMinAlpha(Preference pref) {
            int col = (int)(255.0 * activityLauncher.appSettings.sliderMinAlpha);
            minAlphaSlider.dialogView.setBackgroundColor(Color.rgb(col, col, col));
            return true;
        }

        /**
         * The value is a camera id string taken from the entryValues filled in onCreate.
         */
        private boolean onFlashCameraChanged(Preference pref, Object newValue) {
            activityLauncher.appSettings.flashLightCameraId = (String) newValue;
            reloadSettings();
            return true;
        }

        /**
         * Reloads settings first. Then, on API 33 and above, where posting notifications needs a
         * runtime permission, it undoes a refused switch-on: the switch is re-checked from the
         * stored osNotification flag and a message tells the user to enable notifications first.
         */
        private void onOsNotificationResult(Object newValue, boolean permissionGranted) {
            reloadSettings();
            if (Build.VERSION.SDK_INT >= 33 && !permissionGranted && (Boolean) newValue) {
                osNotificationSwitch.setChecked(activityLauncher.appSettings.osNotification);
                SettingsUtils.showMessageDialog(appContext.getString(R.string.enable_notifications_first), appContext);
            }
        }

        /**
         * Unchecked cast: the multi-select preference must deliver a HashSet. The selection is
         * stored through setFromKeys, and widgets are then asked to update.
         */
        private boolean onClockInfoChanged(Preference pref, Object newValue) {
            HashSet<String> allValues = (HashSet<String>) newValue;
            activityLauncher.appSettings.generalSettings.setFromKeys(allValues);
            reloadSettings();
            SettingsUtils.updateWidgets(appContext);
            return true;
        }

        private boolean on24HoursChanged(Preference pref, Object newValue) {
            activityLauncher.appSettings.show24Hours = (Boolean) newValue;
            reloadSettings();
            SettingsUtils.updateWidgets(appContext);
            return true;
        }

        /**
         * Stores the new flag before the permission request and returns true right away, so the
         * switch shows the new state at once. reloadSettings runs later in onOsNotificationResult,
         * which may turn the switch back.
         */
        private boolean onOsNotificationChanged(Preference pref, Object newValue) {
            activityLauncher.appSettings.osNotification = (Boolean) newValue;
            SettingsUtils.requestNotificationPermission(
                    appContext, settingsActivity, activityLauncher.appSettings,
                    null, result -> onOsNotificationResult(newValue, result));
            return true;
        }

        private boolean onOsNotificationStickyChanged(Preference pref, Object newValue) {
            activityLauncher.appSettings.osNotificationSticky = (Boolean) newValue;
            reloadSettings();
            return true;
        }

        private boolean onAutoHideChanged(Preference pref, Object newValue) {
            activityLauncher.appSettings.autoHideButtons = (Boolean) newValue;
            reloadSettings();
            return true;
        }

        private boolean onLightBrightnessChanged(Preference pref, Object newValue) {
            activityLauncher.appSettings.lightUseBrightness = (Boolean) newValue;
            reloadSettings();
            return true;
        }

        private boolean onSoundVolumeChanged(Preference pref, Object newValue) {
            activityLauncher.appSettings.nightModeSoundUseSystemVolume = (Boolean) newValue;
            reloadSettings();
            return true;
        }

        /**
         * Only reachable when the user lacks the no-ads feature; otherwise onCreate removes the
         * whole adCategory.
         */
        private boolean onConsentRevocationClicked(Preference pref) {
            AdManager.revokeConsent(settingsActivity);
            return true;
        }

        /**
         * Opens a numeric input prefilled with the current percentage. The entered value goes to
         * BatteryLevelListener, which rounds and stores it. Returns false.
         */
        private boolean onBatteryLowClicked(Preference pref) {
            SettingsUtils.showFloatInputDialog(
                    appContext,
                    appContext.getString(R.string.enter_number),
                    String.valueOf(activityLauncher.appSettings.batteryLowPercentage),
                    false,
                    false,
                    new BatteryLevelListener(this));
            return false;
        }


        /**
         * newValue must be a Float. Widgets are updated after the reload because the info alpha is
         * also written into reminderSettings.
         */
        private boolean onInfoAlphaChanged(Preference pref, Object newValue) {
            activityLauncher.appSettings.reminderSettings.infoAlpha = (Float) newValue;
            reloadSettings();
            SettingsUtils.updateWidgets(appContext);
            return true;
        }

        /**
         * Sets the dialog's alpha to the stored value on click, so the preview starts from the
         * saved value.
         */
        private boolean previewInfoAlpha(Preference pref) {
            infoAlphaSlider.dialogView.setAlpha(activityLauncher.appSettings.reminderSettings.infoAlpha);
            return true;
        }
        /**
         * Derives offBrightness on a 0 to 255 scale before reloading; for example, 0.4 gives
         * Math.round(102.0) = 102. When lightUseBrightness is on, it restores the brightness that
         * previewOffAlpha stored, ending the live preview.
         */
        private boolean onOffAlphaChanged(Preference pref, Object newValue) {
            activityLauncher.appSettings.reminderSettings.offAlpha = (Float) newValue;
            activityLauncher.appSettings.offBrightness
                    = (int) Math.round(255.0 * activityLauncher.appSettings.reminderSettings.offAlpha);
            if (activityLauncher.appSettings.lightUseBrightness) {
                brightnessController.restoreBrightness();
            }
            reloadSettings();
            return true;
        }

        /**
         * On click, shows gray at the stored offAlpha; for example, 0.1 gives (int)25.5 = 25 for
         * each channel.
         */
        private boolean previewOffAlpha(Preference pref) {
            int col = (int)(255.0 * activityLauncher.appSettings.reminderSettings.offAlpha);
            offAlphaSlider.dialogView.setBackgroundColor(Color.rgb(col, col, col));
            if (activityLauncher.appSettings.lightUseBrightness) {
                // Saves the current brightness before the preview overrides it, so the cancel and
                // change paths can restore it.
                brightnessController.storeAndControlBrightness();
                brightnessController.setSystemBrightness(activityLauncher.appSettings.offBrightness);
            }
            return true;
        }

        /**
         * Stores the value and reloads; unlike the info alpha, no widget update follows.
         */
        private boolean onMinAlphaChanged(Preference pref, Object newValue) {
            activityLauncher.appSettings.sliderMinAlpha = (Float) newValue;
            reloadSettings();
            return true;
        }

        /**
         * Rebuilds every summary from appSettings. It also runs at the end of onCreate, so by then
         * every handle field except flashLightCameraList must be set. Alphas show as whole
         * percentages; for example, 0.85 gives "85 %".
         */
        @Override
        public void refreshUi() {
            infoAlphaSlider.setSummary(String.format("%.0f %%",
                    100 * activityLauncher.appSettings.reminderSettings.infoAlpha));
            offAlphaSlider.setSummary(String.format("%.0f %%",
                    100 * activityLauncher.appSettings.reminderSettings.offAlpha));
            minAlphaSlider.setSummary(String.format("%.0f %%",
                    100 * activityLauncher.appSettings.sliderMinAlpha));

            // The summary is the device-brightness label plus ".\n", followed by one of two
            // explanations chosen by lightUseBrightness.
            String summarySwitch = appContext.getString(R.string.useDeviceBrightness) + ".\n";
            if (activityLauncher.appSettings.lightUseBrightness) {
                summarySwitch += appContext.getString(R.string.max_brightness_possible);
            } else {
                summarySwitch += appContext.getString(R.string.only_current_brightness);
            }
            lightBrightnessSwitch.setSummary(summarySwitch);
            if (flashLightCameraList != null) {
                flashLightCameraList.setSummary(SettingsUtils.lookupEntryLabel(
                        activityLauncher.appSettings.flashLightCameraId,
                        flashLightCameraList.getEntries(),
                        flashLightCameraList.getEntryValues()));
            }
            // The sticky switch can only be changed while osNotification is on.
            osNotificationStickySwitch.setEnabled(activityLauncher.appSettings.osNotification);
            summarySwitch = appContext.getString(R.string.useSystemVolume) + ".\n";
            if (activityLauncher.appSettings.nightModeSoundUseSystemVolume) {
                summarySwitch += appContext.getString(R.string.max_sound_possible);
            } else {
                summarySwitch += appContext.getString(R.string.only_current_sound_possible);
            }
            soundSystemVolumeSwitch.setSummary(summarySwitch);

            // The resource string is a format pattern that receives the integer percentage.
            batteryLowPref.setSummary(String.format(
                    appContext.getString(R.string.switch_low_energy_alarm),
                    activityLauncher.appSettings.batteryLowPercentage));
            // Both lists show their stored selections joined into one summary by
            // SettingsUtils.joinSelectedEntries.
            alarmOffByList.setSummary(SettingsUtils.joinSelectedEntries(
                    activityLauncher.appSettings.alarmOffBy, alarmOffByList));
            snoozeByList.setSummary(SettingsUtils.joinSelectedEntries(
                    activityLauncher.appSettings.snoozeBy, snoozeByList));
        }

        /**
         * addPreferencesFromResource must come first because every handle comes from
         * findPreference. Each block then seeds a preference from appSettings and either removes
         * it or binds its handler.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.pref_general);
            // When isDebugDisabled returns true, clockInfo, show24hours and sliderMinAlpha are
            // removed; their values are set before removal either way.
            boolean freeBuild = SettingsUtils.isDebugDisabled();

            MultiSelectListPreference clockInfoList = (MultiSelectListPreference) findPreference("clockInfo");
            clockInfoList.setValues(activityLauncher.appSettings.generalSettings.enabledKeys());
            if (freeBuild) {
                SettingsUtils.removePreferenceFromScreen(this, clockInfoList);
            } else {
                SettingsUtils.bindChangeListener(
                        appContext, clockInfoList, (pref, newValue) -> onClockInfoChanged(pref, newValue));
            }

            show24HoursSwitch = (SwitchPreference) findPreference("show24hours");
            show24HoursSwitch.setChecked(activityLauncher.appSettings.show24Hours);
            if (freeBuild) {
                SettingsUtils.removePreferenceFromScreen(this, show24HoursSwitch);
            } else {
                SettingsUtils.bindChangeListener(
                        appContext, show24HoursSwitch, (pref, newValue) -> on24HoursChanged(pref, newValue));
            }

            infoAlphaSlider = (SliderPreference) findPreference("infoAlpha");
            // The info alpha cannot go below 0.1.
            infoAlphaSlider.setMinValue(.1f);
            infoAlphaSlider.setCurrentValue(activityLauncher.appSettings.reminderSettings.infoAlpha);
            // Dragging only changes the alpha of the fragment-held dialogView, so cancel has
            // nothing to undo.
            infoAlphaSlider.listener = new SliderListener() {
                @Override
                public void onSliderChanged(SeekBar seekBar, float progress, boolean fromUser, View dialogView2) {
                    infoAlphaSlider.dialogView.setAlpha(progress);
                }

                @Override
                public void onSliderCanceled() {
                }
            };
            infoAlphaSlider.setOnPreferenceChangeListener((pref, newValue) -> onInfoAlphaChanged(pref, newValue));
            SettingsUtils.bindClickListener(appContext, infoAlphaSlider, pref -> previewInfoAlpha(pref));

            offAlphaSlider = (SliderPreference) findPreference("offAlpha");
            offAlphaSlider.setMinValue(.1f);
            offAlphaSlider.setCurrentValue(activityLauncher.appSettings.reminderSettings.offAlpha);
            // While dragging, progress 0.5 shows gray (int)127.5 = 127 and, with
            // lightUseBrightness on, sets system brightness to 127. Cancelling restores the
            // brightness previewOffAlpha stored; a confirmed value goes through onOffAlphaChanged.
            offAlphaSlider.listener = new SliderListener() {
                @Override
                public void onSliderChanged(SeekBar seekBar, float progress, boolean fromUser, View dialogView2) {
                    int col = (int)(progress * 255.0);
                    dialogView2.setBackgroundColor(Color.rgb(col, col, col));
                    if (activityLauncher.appSettings.lightUseBrightness) {
                        brightnessController.setSystemBrightness(col);
                    }
                }

                @Override
                public void onSliderCanceled() {
                    if (activityLauncher.appSettings.lightUseBrightness) {
                        brightnessController.restoreBrightness();
                    }
                }
            };
            offAlphaSlider.setOnPreferenceChangeListener((pref, newValue) -> onOffAlphaChanged(pref, newValue));
            SettingsUtils.bindClickListener(appContext, offAlphaSlider, pref -> previewOffAlpha(pref));

            // No minimum value is set for this slider, unlike the two above.
            minAlphaSlider = (SliderPreference) findPreference("sliderMinAlpha");
            minAlphaSlider.setCurrentValue(activityLauncher.appSettings.sliderMinAlpha);
            if (freeBuild) {
                SettingsUtils.removePreferenceFromScreen(this, minAlphaSlider);
            } else {
                minAlphaSlider.listener = new SliderListener() {
                    @Override
                    public void onSliderChanged(SeekBar seekBar, float progress, boolean fromUser, View dialogView2) {
                        int col = (int) (progress * 255.0);
                        dialogView2.setBackgroundColor(Color.rgb(col, col, col));
                    }

                    @Override
                    public void onSliderCanceled() {

                    }
                };
                minAlphaSlider.setOnPreferenceChangeListener((pref, newValue) -> onMinAlphaChanged(pref, newValue));
                SettingsUtils.bindClickListener(appContext, minAlphaSlider, pref -> previewMinAlpha(pref));
            }

            flashLightCameraList = (ListPreference) findPreference("flashLightCameraId");
            FlashLight alarmList = FlashLight.getFlashLightInstance(appContext);
            // With one or no flash-capable camera, or while premium is locked, the list is removed
            // and the field is nulled so refreshUi skips it.
            if (alarmList.flashSupportingCameras.size() <= 1 || SettingsUtils.isPremiumLocked()) {
                getPreferenceScreen().removePreference(flashLightCameraList);
                flashLightCameraList = null;
            } else {
                // Names and ids are added in the same loop, so entries[i] labels entryValues[i];
                // refreshUi passes this pairing to lookupEntryLabel.
                ArrayList<String> entries = new ArrayList<>();
                ArrayList<String> entryValues = new ArrayList<>();
                for (FlashLightInfo item : alarmList.flashSupportingCameras) {
                    entries.add(item.cameraName);
                    entryValues.add(item.cameraId);
                }
                flashLightCameraList.setEntries(entries.toArray(new String[entries.size()]));
                flashLightCameraList.setEntryValues(entryValues.toArray(new String[entryValues.size()]));
                flashLightCameraList.setValue(activityLauncher.appSettings.flashLightCameraId);
                SettingsUtils.bindChangeListener(
                        appContext, flashLightCameraList,
                        (pref, newValue) -> onFlashCameraChanged(pref, newValue));
            }

            osNotificationSwitch = (SwitchPreference) findPreference("osNotification");
            osNotificationSwitch.setChecked(activityLauncher.appSettings.osNotification);
            SettingsUtils.bindChangeListener(
                    appContext, osNotificationSwitch, (pref, newValue) -> onOsNotificationChanged(pref, newValue));

            osNotificationStickySwitch = (SwitchPreference) findPreference("osNotificationSticky");
            osNotificationStickySwitch.setChecked(activityLauncher.appSettings.osNotificationSticky);
            SettingsUtils.bindChangeListener(appContext, osNotificationStickySwitch,
                    (pref, newValue) -> onOsNotificationStickyChanged(pref, newValue));

            autoHideButtonsSwitch = (SwitchPreference) findPreference("autoHideButtons");
            autoHideButtonsSwitch.setChecked(activityLauncher.appSettings.autoHideButtons);
            SettingsUtils.bindChangeListener(appContext, autoHideButtonsSwitch,
                    (pref, newValue) -> onAutoHideChanged(pref, newValue));

            lightBrightnessSwitch = (SwitchPreference) findPreference("lightUseBrightness");
            // The change listener below is bound whether or not the switch was removed; the
            // checked state is only seeded when the switch stays.
            if (SettingsUtils.isPremiumLocked()) {
                SettingsUtils.removePreferenceFromScreen(this, lightBrightnessSwitch);
            } else {
                lightBrightnessSwitch.setChecked(activityLauncher.appSettings.lightUseBrightness);
            }
            SettingsUtils.bindChangeListener(
                    appContext, lightBrightnessSwitch, (pref, newValue) -> onLightBrightnessChanged(pref, newValue));

            soundSystemVolumeSwitch = (SwitchPreference) findPreference("soundUseSystemVolume");
            // The system-volume switch is removed whenever ads are shown.
            if (SettingsUtils.shouldShowAds()) {
                SettingsUtils.removePreferenceFromScreen(this, soundSystemVolumeSwitch);
            } else {
                soundSystemVolumeSwitch.setChecked(activityLauncher.appSettings.nightModeSoundUseSystemVolume);
                SettingsUtils.bindChangeListener(
                        appContext, soundSystemVolumeSwitch, (pref, newValue) -> onSoundVolumeChanged(pref, newValue));
            }

            // The notification entry is removed only when premium is locked and isFreeBuild is
            // false.
            if (SettingsUtils.isPremiumLocked() && !SettingsUtils.isFreeBuild()) {
                Preference pref = findPreference("notification");
                SettingsUtils.removePreferenceFromScreen(this, pref);
            }


            removeAdsPref = findPreference("removeAds");
            Preference consentPref = findPreference("consentRevocation");
            // With access to the no-ads feature, the whole adCategory is removed. Otherwise
            // removeAds gets the premium lock with request code 901, the same code the premium
            // gates below pass, and consent revocation becomes clickable.
            if (activityLauncher.appSettings.hasAccess(activityLauncher.appSettings.noAdsFeature.id,
                    SettingsUtils.getAppPreferences(appContext))) {
                Preference pref = findPreference("adCategory");
                getPreferenceScreen().removePreference(pref);
            } else {
                SettingsUtils.applyPremiumLock(removeAdsPref, appContext, settingsActivity,
                        activityLauncher, 901, null, null);
                SettingsUtils.bindClickListener(appContext, consentPref, pref -> onConsentRevocationClicked(pref));
            }

            batteryLowPref = findPreference("batteryLowPercentage");
            SettingsUtils.bindClickListener(appContext, batteryLowPref, pref -> onBatteryLowClicked(pref));


            alarmOffByList = (MultiSelectListPreference) findPreference("alarmOffBy");
            alarmOffByList.setValues(activityLauncher.appSettings.alarmOffBy);
            // Gated on alarmsFeature, with the listener below handling accepted changes.
            SettingsUtils.applyPremiumGate(
                    alarmOffByList, false, appContext, settingsActivity, activityLauncher,
                    activityLauncher.appSettings.alarmsFeature, 901,
                    new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference pref, Object newValue) {
                            HashSet<String> allValues = (HashSet<String>) newValue;
                            // An empty selection is refused with a message and a false return, so
                            // alarmOffBy is never replaced by an empty set.
                            if (allValues.isEmpty()) {
                                String text = appContext.getString(R.string.select_one_option);
                                SettingsUtils.showMessageDialog(text, appContext);
                                return false;
                            }
                            activityLauncher.appSettings.alarmOffBy = allValues;
                            reloadSettings();
                            return true;
                        }
                    },
                    null);

            snoozeByList = (MultiSelectListPreference) findPreference("snoozeBy");
            snoozeByList.setValues(activityLauncher.appSettings.snoozeBy);
            SettingsUtils.applyPremiumGate(
                    snoozeByList, false, appContext, settingsActivity, activityLauncher,
                    activityLauncher.appSettings.alarmsFeature, 901,
                    new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference pref, Object newValue) {
                            HashSet<String> allValues = (HashSet<String>) newValue;
                            // Same rule as alarmOffBy: refusing an empty set keeps the previous
                            // snoozeBy.
                            if (allValues.isEmpty()) {
                                String text = appContext.getString(R.string.select_one_option);
                                SettingsUtils.showMessageDialog(text, appContext);
                                return false;
                            }
                            activityLauncher.appSettings.snoozeBy = allValues;
                            reloadSettings();
                            return true;
                        }
                    },
                    null);

            if (SettingsUtils.isPremiumLocked()) {
                Preference pref = findPreference("disableMethods");
                SettingsUtils.removePreferenceFromScreen(this, pref);
            }

            PreferenceCategory category = (PreferenceCategory) findPreference("expertSettings");
            // The expert category is removed only when premium is locked and ads are shown
            // together.
            if (SettingsUtils.isPremiumLocked() && SettingsUtils.shouldShowAds()) {
                SettingsUtils.removePreferenceFromScreen(this, category);
            }

            // Runs last, once every handle field has been assigned or nulled.
            refreshUi();
        }

    }
}
