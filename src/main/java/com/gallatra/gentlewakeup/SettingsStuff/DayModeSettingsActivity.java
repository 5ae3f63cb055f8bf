/*
 * Builds the day-mode settings screen. The activity adds a BrightnessFragment and then hands it a
 * BrightnessManager. The fragment binds three sliders, a brightness switch and, when several
 * flash-capable cameras exist, a camera list to fields of baseSettingsData.mAppSettings. Each
 * change listener writes the new value into those settings, calls onAppSettingChanged and returns
 * true so the preference accepts it, and updateUI rebuilds the summaries from the settings. While
 * lightUseBrightness is on, the light and off sliders preview their level on the real screen: a
 * click stores and takes control of the brightness, dragging sets it, and aborting or committing
 * restores the stored level and releases control.
 */
package com.gallatra.gentlewakeup.SettingsStuff;

import android.graphics.Color;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.view.View;
import android.widget.SeekBar;

import com.gallatra.gentlewakeup.HardwareManager.BrightnessManager;
import com.gallatra.gentlewakeup.HardwareManager.Flashlight.FlashLight;
import com.gallatra.gentlewakeup.HardwareManager.Flashlight.FlashLightInfo;
import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.Tools.Tools;

import java.util.ArrayList;

import net.lantavik.android.preference.SliderChangeListener;
import net.lantavik.android.preference.SliderPreference;

public class DayModeSettingsActivity extends BaseSettingsActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        BrightnessFragment prefFragment = new BrightnessFragment();
        addSettingsFragment(prefFragment, savedInstanceState);
        // In the fragment, brightnessManager is read only inside slider callbacks, never in
        // onCreate or updateUI, so it can be assigned after the fragment has been added.
        prefFragment.brightnessManager = new BrightnessManager(this.getContentResolver(), this);
    }

    public static class BrightnessFragment extends BaseSettingsFragment {

        SliderPreference infoAlpha;
        SliderPreference lightAlpha;
        SliderPreference offAlpha;

        SwitchPreference lightUseBrightness;
        public BrightnessManager brightnessManager;
        /**
         * Set to null when the list is removed from the screen; updateUI checks for that.
         */
        ListPreference flashLightCameraId;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The preferences must be inflated before findPreference can return them, and each key
            // looked up below must exist in this XML.
            addPreferencesFromResource(R.xml.pref_day_mode);

            infoAlpha = (SliderPreference) findPreference("infoAlpha");
            infoAlpha.setMinDisplayPercent(0.1f);
            infoAlpha.setValue(baseSettingsData.mAppSettings.infoAlpha);
            infoAlpha.sliderChangeListener = new SliderChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, float value, boolean fromUser, View view) {
                    // The slider value is used directly as the view alpha, so dragging fades the
                    // row live before anything is saved.
                    infoAlpha.view.setAlpha(value);
                }

                @Override
                public void onAbort() {
                }
            };
            infoAlpha.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The slider reports its value as a Float; the cast fails for any other type.
                    baseSettingsData.mAppSettings.infoAlpha = (Float) newValue;
                    onAppSettingChanged();
                    return true;
                }
            });
            infoAlpha.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // A click resets the preview to the saved alpha, so each drag starts from the
                    // stored value rather than from a leftover preview.
                    infoAlpha.view.setAlpha(baseSettingsData.mAppSettings.infoAlpha);
                    return true;
                }
            });
            lightAlpha = (SliderPreference) findPreference("lightAlpha");
            lightAlpha.setMinDisplayPercent(0.1f);
            lightAlpha.setValue(baseSettingsData.mAppSettings.lightAlpha);
            lightAlpha.sliderChangeListener = new SliderChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, float value, boolean fromUser, View view) {
                    // The slider value is scaled to a grey level that truncates, so 0.5 gives
                    // (int)127.5 = 127 and a background of rgb(127,127,127).
                    int col = (int)(value * 255.0);
                    view.setBackgroundColor(Color.rgb(col, col, col));
                    // The same 0..255 level drives the real screen brightness, so the user sees
                    // the actual result while dragging.
                    if(baseSettingsData.mAppSettings.lightUseBrightness)
                        brightnessManager.setBrightness(col);
                }

                @Override
                public void onAbort() {
                    // Puts back the brightness that the click listener stored before the drag and
                    // hands control back.
                    if(baseSettingsData.mAppSettings.lightUseBrightness) {
                        brightnessManager.setBrightness(brightnessManager.getStoredBrightness());
                        brightnessManager.uncontrolBrightness();
                    }
                }
            };
            lightAlpha.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    baseSettingsData.mAppSettings.lightAlpha = (Float) newValue;
                    // The saved brightness is rounded, not truncated, so 0.5 stores 128 while the
                    // drag preview showed 127.
                    baseSettingsData.mAppSettings.lightBrightness = (int)Math.round(255.0 * (Float)newValue);

                    // Committing only saves the level: the screen goes back to the brightness from
                    // before the click, and control is released.
                    if(baseSettingsData.mAppSettings.lightUseBrightness) {
                        brightnessManager.setBrightness(brightnessManager.getStoredBrightness());
                        brightnessManager.uncontrolBrightness();
                    }

                    onAppSettingChanged();
                    return true;
                }
            });
            lightAlpha.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    int col = (int)(baseSettingsData.mAppSettings.lightAlpha * 255.0);
                    lightAlpha.view.setBackgroundColor(Color.rgb(col, col, col));
                    if(baseSettingsData.mAppSettings.lightUseBrightness) {
                        // The current brightness must be stored before it is overwritten, or a
                        // later abort or commit would restore the preview level instead of the
                        // user's own.
                        brightnessManager.storeAndControlBrightness();
                        brightnessManager.setBrightness(baseSettingsData.mAppSettings.lightBrightness);
                    }
                    return true;
                }
            });
            offAlpha = (SliderPreference) findPreference("offAlpha");
            offAlpha.setMinDisplayPercent(0.1f);
            offAlpha.setValue(baseSettingsData.mAppSettings.offAlpha);
            offAlpha.sliderChangeListener = new SliderChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, float value, boolean fromUser, View view) {
                    int col = (int)(value * 255.0);
                    view.setBackgroundColor(Color.rgb(col, col, col));
                    // The off slider previews on the real screen too; its click listener stores
                    // the brightness that onAbort restores.
                    if(baseSettingsData.mAppSettings.lightUseBrightness)
                        brightnessManager.setBrightness(col);
                }

                @Override
                public void onAbort() {
                    if(baseSettingsData.mAppSettings.lightUseBrightness) {
                        brightnessManager.setBrightness(brightnessManager.getStoredBrightness());
                        brightnessManager.uncontrolBrightness();
                    }
                }
            };
            offAlpha.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    baseSettingsData.mAppSettings.offAlpha = (Float) newValue;
                    // Rounded the same way as lightBrightness, for example 0.1 becomes 26.
                    baseSettingsData.mAppSettings.offBrightness = (int)Math.round(255.0 * (Float)newValue);
                    if(baseSettingsData.mAppSettings.lightUseBrightness) {
                        brightnessManager.setBrightness(brightnessManager.getStoredBrightness());
                        brightnessManager.uncontrolBrightness();
                    }
                    onAppSettingChanged();
                    return true;
                }
            });
            offAlpha.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    int col = (int)(baseSettingsData.mAppSettings.offAlpha * 255.0);
                    offAlpha.view.setBackgroundColor(Color.rgb(col, col, col));
                    // Unlike the light slider, a click here only stores and takes control; the
                    // screen changes once the slider moves.
                    if(baseSettingsData.mAppSettings.lightUseBrightness)
                        brightnessManager.storeAndControlBrightness();
                    return true;
                }
            });
            lightUseBrightness = (SwitchPreference) findPreference("lightUseBrightness");
            lightUseBrightness.setChecked(baseSettingsData.mAppSettings.lightUseBrightness);
            lightUseBrightness.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The flag is read when each click, drag or abort happens, so switching it
                    // affects only later slider interactions.
                    baseSettingsData.mAppSettings.lightUseBrightness = (Boolean)newValue;
                    onAppSettingChanged();
                    return true;
                }
            });
            flashLightCameraId = (ListPreference)findPreference("flashLightCameraId");
            // With zero or one flash-capable camera there is nothing to choose, so the list is
            // removed and the field nulled.
            if(FlashLight.flashSupportingCameras.size() <= 1){
                getPreferenceScreen().removePreference(flashLightCameraId);
                flashLightCameraId = null;
            }
            else{
                ArrayList<String> flashLightCameraEntries = new ArrayList<String>();
                ArrayList<String> flashLightCameraEntryValues = new ArrayList<String>();
                // Names and ids are added in the same loop, so the entry at each index shows the
                // camera whose id sits at the same index in the values.
                for(FlashLightInfo flashLightInfo: FlashLight.flashSupportingCameras){
                    flashLightCameraEntries.add(flashLightInfo.cameraName);
                    flashLightCameraEntryValues.add(flashLightInfo.cameraId);
                }
                flashLightCameraId.setEntries(flashLightCameraEntries.toArray(new CharSequence[flashLightCameraEntries.size()]));
                flashLightCameraId.setEntryValues(flashLightCameraEntryValues.toArray(new CharSequence[flashLightCameraEntryValues.size()]));
                // Selects the stored camera id among the values just built.
                flashLightCameraId.setValue(baseSettingsData.mAppSettings.flashLightCameraId);
                flashLightCameraId.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        baseSettingsData.mAppSettings.flashLightCameraId = (String)newValue;
                        onAppSettingChanged();
                        return true;
                    }
                });
            }

            // Runs last because it dereferences every preference field set up above.
            updateUI();
        }


        @Override
        public void updateUI() {
            // "%.0f %%" prints a whole percentage followed by a literal percent sign, so 0.25
            // shows as "25 %".
            infoAlpha.setSummary(String.format("%.0f %%",baseSettingsData.mAppSettings.infoAlpha * 100.0f));
            lightAlpha.setSummary(String.format("%.0f %%",baseSettingsData.mAppSettings.lightAlpha * 100.0f));
            offAlpha.setSummary(String.format("%.0f %%",baseSettingsData.mAppSettings.offAlpha * 100.0f));
            // The first line is fixed; the second depends on the switch and explains which
            // brightness the light mode can use.
            String summary = context.getString(R.string.useDeviceBrightness)+".\n";
            if(baseSettingsData.mAppSettings.lightUseBrightness)
                summary += context.getString(R.string.max_brightness_possible);
            else
                summary += context.getString(R.string.only_current_brightness);

            lightUseBrightness.setSummary(summary);

            // Skipped when there was at most one flash camera and the list was removed.
            if(flashLightCameraId != null){
                flashLightCameraId.setSummary(Tools.entryForValue(baseSettingsData.mAppSettings.flashLightCameraId,
                        flashLightCameraId.getEntries(), flashLightCameraId.getEntryValues()));
            }
        }
    }
}
