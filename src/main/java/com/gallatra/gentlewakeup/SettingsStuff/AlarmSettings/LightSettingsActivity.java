/*
 * Lets the user edit one alarm's light settings: whether light is used, when it starts and how
 * long it ramps, the start, final and snooze brightness, final pulsing, and the flashlight with
 * its camera. onCreate seeds each preference from alarmState.alarm. Each listener writes the new
 * value back and calls notifyChanged, and refreshUi recomputes every enabled flag and summary from
 * the alarm. The three brightness sliders share one preview flow: a click calls
 * storeAndControlBrightness and shows the stored level, dragging previews each position, and
 * saving or cancelling puts the stored brightness back. The hosting activity creates the
 * brightness controller and carries its state across recreation through the instance-state bundle.
 */
package com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings;

import android.graphics.Color;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.view.View;
import android.widget.SeekBar;

import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.Tools.ListPreferenceCustomInt;
import com.gallatra.gentlewakeup.Tools.SliderPreference;

import app.alarm.device.BatteryOptimizer;

import com.gallatra.gentlewakeup.HardwareManager.Flashlight.FlashLight;
import com.gallatra.gentlewakeup.HardwareManager.Flashlight.FlashLightInfo;

import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsActivity;

import java.util.ArrayList;

import app.settings2.SettingsUtils;
import app.settings2.SliderListener;

public class LightSettingsActivity extends BaseSettingsActivity {

    /**
     * Fragment for the light preferences; it is its own SliderListener, so all three alpha sliders
     * report drags and cancels to the same two methods below.
     */
    public static class LightPreferences extends AlarmSettingsFragment implements SliderListener {

        ListPreferenceCustomInt startMinutesPref;
        ListPreference rampDurationPref;
        SliderPreference finalAlphaPref;
        SliderPreference startAlphaPref;
        SliderPreference snoozeAlphaPref;
        SwitchPreference finalPulsePref;
        SwitchPreference flashlightPref;
        SwitchPreference activePref;

        ListPreference cameraIdPref;

        /**
         * Set by the activity after showFragment, not by the fragment. The fragment uses it only
         * in preference callbacks, and only when appSettings.lightUseBrightness is set.
         */
        public BatteryOptimizer lightController;

        /**
         * Returning true lets the switch keep its new state; refreshUi enables or disables the
         * dependent preferences from this flag.
         */
        private boolean onLightActiveChanged(Preference preference, Object newValue) {
            alarmState.alarm.lightActive = (boolean) newValue;
            notifyChanged();
            return true;
        }
        /**
         * Runs when the final-brightness slider is clicked. It tints the dialog gray at the stored
         * alpha, so 0.5 gives (int) 127.5 = 127 on each channel. With lightUseBrightness it calls
         * storeAndControlBrightness first and then applies the stored lightFinalBrightness, so the
         * preview starts at the saved level. The snooze and start handlers below do the same with
         * their own fields.
         */
        private boolean onFinalAlphaChanged(Preference preference) {
            int i = (int) (alarmState.alarm.lightFinalAlpha * 255.0);
            finalAlphaPref.dialogView.setBackgroundColor(Color.rgb(i, i, i));
            if (activityLauncher.appSettings.lightUseBrightness) {
                lightController.storeAndControlBrightness();
                lightController.setSystemBrightness(alarmState.alarm.lightFinalBrightness);
            }
            return true;
        }
        private boolean onFlashlightChanged(Preference preference, Object newValue) {
            alarmState.alarm.lightUseFlashlight = (boolean) newValue;
            notifyChanged();
            return true;
        }
        /**
         * The value is one of the cameraId strings placed into the entry values in onCreate.
         */
        private boolean onCameraIdChanged(Preference preference, Object newValue) {
            alarmState.alarm.flashLightCameraId = (String) newValue;
            notifyChanged();
            return true;
        }
        private boolean onSnoozeAlphaChanged(Preference preference) {
            int i = (int) (alarmState.alarm.snoozeAlpha * 255.0);
            snoozeAlphaPref.dialogView.setBackgroundColor(Color.rgb(i, i, i));
            if (activityLauncher.appSettings.lightUseBrightness) {
                lightController.storeAndControlBrightness();
                lightController.setSystemBrightness(alarmState.alarm.snoozeBrightness);
            }
            return true;
        }
        private boolean onStartAlphaChanged(Preference preference) {
            int i = (int) (alarmState.alarm.lightStartAlpha * 255.0);
            startAlphaPref.dialogView.setBackgroundColor(Color.rgb(i, i, i));
            if (activityLauncher.appSettings.lightUseBrightness) {
                lightController.storeAndControlBrightness();
                lightController.setSystemBrightness(alarmState.alarm.lightStartBrightness);
            }
            return true;
        }

        /**
         * Recomputes every enabled state and summary from the alarm; onCreate calls it last, after
         * all preferences are bound.
         */
        @Override
        public void refreshUi() {
            startMinutesPref.setEnabled(alarmState.alarm.lightActive);
            startMinutesPref.setSummary(String.format(
                    appContext.getString(R.string.increment_gently_time),
                    SettingsUtils.describeWakeupOffset(appContext, alarmState.alarm.lightStartMinutes)));
            rampDurationPref.setEnabled(alarmState.alarm.lightActive);
            // The ramp summary uses both the start minutes and the ramp duration, so a change to
            // either shows up here on the next refresh.
            rampDurationPref.setSummary(SettingsUtils.getIncrementText(appContext, alarmState.alarm.lightStartMinutes,alarmState.alarm.lightRampDurationMinutes));
            finalAlphaPref.setEnabled(alarmState.alarm.lightActive);
            // Alpha is a fraction shown as a whole percent: 0.355 becomes 35.5, "%.0f" rounds it
            // to 36, and "%%" adds a literal percent sign, giving "36 %".
            finalAlphaPref.setSummary(String.format("%.0f %%", alarmState.alarm.lightFinalAlpha * 100));
            snoozeAlphaPref.setEnabled(alarmState.alarm.lightActive);
            snoozeAlphaPref.setSummary(String.format("%.0f %%", alarmState.alarm.snoozeAlpha * 100));

            // onCreate may have removed and nulled both flashlight preferences when the device has
            // too few flash-capable cameras, hence these null checks.
            if (flashlightPref != null)
                flashlightPref.setEnabled(alarmState.alarm.lightActive);
            if (cameraIdPref != null) {
                // The camera picker is usable only when light is active and the flashlight option
                // is on. Its summary is the entry label whose value matches the stored camera id.
                cameraIdPref.setEnabled(alarmState.alarm.lightActive && alarmState.alarm.lightUseFlashlight);
                cameraIdPref.setSummary(SettingsUtils.lookupEntryLabel(alarmState.alarm.flashLightCameraId, cameraIdPref.getEntries(), cameraIdPref.getEntryValues()));
            }

            startAlphaPref.setEnabled(alarmState.alarm.lightActive);
            startAlphaPref.setSummary(String.format("%.0f %%", alarmState.alarm.lightStartAlpha * 100));
            finalPulsePref.setEnabled(alarmState.alarm.lightActive);
        }
        /**
         * Called for each slider move, where value is the 0..1 fraction. For example, 0.8 gives i
         * = (int) 204.0 = 204, used as the gray preview level and, with lightUseBrightness,
         * directly as the system brightness.
         */
        @Override
        public void onSliderChanged(SeekBar seekBar, float value, boolean fromUser, View viewToColorize) {
            int i = (int) (value * 255.0);
            viewToColorize.setBackgroundColor(Color.rgb(i, i, i));
            if (activityLauncher.appSettings.lightUseBrightness) {
                lightController.setSystemBrightness(i);
            }
        }
        /**
         * Undoes a cancelled preview: sets the brightness back to the level captured when the
         * slider was clicked, then calls restoreBrightness.
         */
        @Override
        public void onSliderCanceled() {
            if (activityLauncher.appSettings.lightUseBrightness) {
                lightController.setSystemBrightness(lightController.getStoredBrightness());
                lightController.restoreBrightness();
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_light);

            activePref = (SwitchPreference) findPreference("lightActive");
            activePref.setChecked(alarmState.alarm.lightActive);
            SettingsUtils.bindChangeListener(appContext, activePref, (p, o) -> onLightActiveChanged(p, o));

            startMinutesPref = (ListPreferenceCustomInt) findPreference("lightStartMinutes");
            startMinutesPref.setValue(String.valueOf(alarmState.alarm.lightStartMinutes));

            startMinutesPref.numericInput = true; //lightStartMinutes is an Integer

            // The list delivers its value as a String, so it is parsed to an int, and a
            // non-numeric entry value would throw NumberFormatException. The change listener goes
            // through applyPremiumLock instead of being set directly.
            SettingsUtils.applyPremiumLock(startMinutesPref, appContext, settingsActivity, activityLauncher, 901, new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    alarmState.alarm.lightStartMinutes = Integer.valueOf((String) o);
                    notifyChanged();
                    return true;
                }
            }, null);

            rampDurationPref = (ListPreference) findPreference("lightRampDurationMinutes");
            rampDurationPref.setValue(String.valueOf(alarmState.alarm.lightRampDurationMinutes));
            SettingsUtils.applyPremiumLock(rampDurationPref, appContext, settingsActivity, activityLauncher, 901, new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    alarmState.alarm.lightRampDurationMinutes = Integer.valueOf((String) o);
                    notifyChanged();
                    return true;
                }
            }, null);

            // Each alpha slider is wired the same way: seed the current value, register this
            // fragment for drags, store on save, and preview on click.
            finalAlphaPref = (SliderPreference) findPreference("lightFinalAlpha");
            finalAlphaPref.setCurrentValue(alarmState.alarm.lightFinalAlpha);
            finalAlphaPref.listener = this;
            finalAlphaPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference p, Object o) {
                    alarmState.alarm.lightFinalAlpha = (float) o;
                    // Brightness is the alpha scaled to 0..255 and rounded, so 0.5 gives
                    // Math.round(127.5) = 128. The gray preview truncates the same alpha to 127.
                    alarmState.alarm.lightFinalBrightness = (int) Math.round(((float) o) * 255.0);
                    // Puts back the brightness saved when the preview opened, not the newly saved
                    // value, and hands brightness control back to the system.
                    if (activityLauncher.appSettings.lightUseBrightness)
                        lightController.restoreBrightness();
                    notifyChanged();
                    return true;
                }
            });
            SettingsUtils.bindClickListener(appContext, finalAlphaPref, (p) -> onFinalAlphaChanged(p));
            
            // The flash-capable camera list decides which flashlight preferences stay. None
            // removes both, exactly one keeps the switch but removes the camera picker, and two or
            // more keep both.
            FlashLight alarmList = FlashLight.getFlashLightInstance(appContext);

            flashlightPref = (SwitchPreference) findPreference("lightUseFlashlight");
            if (alarmList.flashSupportingCameras.size() > 0) { //flashlight available?
                flashlightPref.setChecked(alarmState.alarm.lightUseFlashlight);
                SettingsUtils.bindChangeListener(appContext, flashlightPref, (p, o) -> onFlashlightChanged(p, o));
            } else {
                getPreferenceScreen().removePreference(flashlightPref);
                flashlightPref = null;
            }

            cameraIdPref = (ListPreference) findPreference("flashLightCameraId");
            if (alarmList.flashSupportingCameras.size() > 1) { //more than one camera?
                ArrayList<CharSequence> labels = new ArrayList<>();
                ArrayList<CharSequence> values = new ArrayList<>();
                for (FlashLightInfo ali: alarmList.flashSupportingCameras) {
                    labels.add(ali.cameraName);
                    values.add(ali.cameraId);
                }
                // Labels and values are filled in the same loop, so index k of the entries and of
                // the entry values describes the same camera.
                cameraIdPref.setEntries(labels.toArray(new CharSequence[labels.size()]));
                cameraIdPref.setEntryValues(values.toArray(new CharSequence[values.size()]));
                cameraIdPref.setValue(alarmState.alarm.flashLightCameraId);
                SettingsUtils.bindChangeListener(appContext, cameraIdPref, (p, o) -> onCameraIdChanged(p, o));
            } else {
                getPreferenceScreen().removePreference(cameraIdPref);
                cameraIdPref = null;
            }

            snoozeAlphaPref = (SliderPreference) findPreference("snoozeAlpha");
            snoozeAlphaPref.setCurrentValue(alarmState.alarm.snoozeAlpha);
            snoozeAlphaPref.listener = this;
            snoozeAlphaPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference p, Object o) {
                    alarmState.alarm.snoozeAlpha = (float) o;
                    alarmState.alarm.snoozeBrightness = (int) Math.round(((float) o) * 255.0);
                    // As with the final slider, a saved value restores the brightness captured at
                    // click time instead of applying the new level.
                    if (activityLauncher.appSettings.lightUseBrightness)
                        lightController.restoreBrightness();
                    notifyChanged();
                    return true;
                }
            });
            SettingsUtils.bindClickListener(appContext, snoozeAlphaPref, (p) -> onSnoozeAlphaChanged(p));

            startAlphaPref = (SliderPreference) findPreference("lightStartAlpha");
            startAlphaPref.setCurrentValue(alarmState.alarm.lightStartAlpha);
            startAlphaPref.listener = this;
            startAlphaPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference p, Object o) {
                    alarmState.alarm.lightStartAlpha = (float) o;
                    alarmState.alarm.lightStartBrightness = (int) Math.round(((float) o) * 255.0);
                    if (activityLauncher.appSettings.lightUseBrightness)
                        lightController.restoreBrightness();
                    notifyChanged();
                    return true;
                }
            });
            SettingsUtils.bindClickListener(appContext, startAlphaPref, (p) -> onStartAlphaChanged(p));

            finalPulsePref = (SwitchPreference) findPreference("lightFinalPulse");
            finalPulsePref.setChecked(alarmState.alarm.lightFinalPulse);
            SettingsUtils.applyPremiumLock(finalPulsePref, appContext, settingsActivity, activityLauncher, 901, new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    alarmState.alarm.lightFinalPulse = (boolean) o;
                    notifyChanged();
                    return true;
                }
            }, null);

            // Runs once after every listener is bound, so the initial enabled states and summaries
            // match the loaded alarm.
            refreshUi();

        }
    }

    /**
     * The fragment instance is kept so onSaveInstanceState can reach its lightController.
     */
    LightPreferences settings;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = new LightPreferences();
        showFragment(settings, savedInstanceState);
        // On recreation, savedInstanceState holds what saveState wrote in onSaveInstanceState, and
        // the new controller is built from it.
        settings.lightController = new BatteryOptimizer(getContentResolver(), this, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the controller's state into the bundle that onCreate later hands to a new
        // BatteryOptimizer.
        settings.lightController.saveState(outState);
    }

}
