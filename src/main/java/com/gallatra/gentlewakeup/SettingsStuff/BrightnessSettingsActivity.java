/*
 * Builds a brightness settings screen. The activity adds a preference fragment and then gives it a
 * BrightnessManager. The fragment binds three sliders, a switch and, when more than one
 * flash-capable camera is listed, a camera chooser to fields of the shared mAppSettings object.
 * Each change is written back and followed by onAppSettingChanged. While the switch is on, a click
 * on the light or off slider stores and takes over the device brightness, dragging sets it live,
 * and a commit or abort restores the stored level and releases control.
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

public class BrightnessSettingsActivity extends BaseSettingsActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BrightnessFragment prefFragment = new BrightnessFragment();
        addSettingsFragment(prefFragment, savedInstanceState);
        // Assigning the manager after the fragment is added is enough because the fragment's
        // onCreate never reads this field itself; only its listeners do, and they run later when
        // the user touches a slider.
        prefFragment.brightnessManager = new BrightnessManager(this.getContentResolver(), this);
    }
    public static class BrightnessFragment extends BaseSettingsFragment {
        public BrightnessManager brightnessManager;
        SliderPreference infoAlpha;
        SliderPreference lightAlpha;
        SliderPreference offAlpha;
        SwitchPreference lightUseBrightness;
        ListPreference flashLightCameraId;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_brightness);

            // slider values are stored as 0.9 * value + 0.1
            infoAlpha = (SliderPreference) findPreference("infoAlpha");
            // Seeds the slider from the stored alpha shifted by a fixed offset; the change
            // listener below applies the 0.9 * v + 0.1 mapping when saving.
            infoAlpha.setValue(mAppSettings.infoAlpha - 0.11111112F);
            infoAlpha.sliderChangeListener = new SliderChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, float v, boolean b, View view) {
                    // Live preview fades the preference's own row with the mapped alpha, so v =
                    // 0.5 shows 0.55 and v = 0 still shows 0.1, never a fully invisible row.
                    infoAlpha.view.setAlpha((float) 0.9 * v + (float) 0.1);
                }

                @Override
                public void onAbort() {

                }
            };
            infoAlpha.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    // The listener receives the raw slider float and saves it mapped: 1.0 stays
                    // 1.0 and 0 becomes 0.1. onAppSettingChanged then propagates the new value.
                    mAppSettings.infoAlpha = (float) 0.9 * (Float) o + (float) 0.1;
                    onAppSettingChanged();
                    return true;
                }
            });
            infoAlpha.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Resets the preview to the saved alpha when the row is tapped, so dragging
                    // starts from the current setting rather than from a leftover preview.
                    infoAlpha.view.setAlpha(mAppSettings.infoAlpha);
                    return true;
                }
            });


            lightAlpha = (SliderPreference) findPreference("lightAlpha");
            lightAlpha.setValue(mAppSettings.lightAlpha - 0.11111112F);
            lightAlpha.sliderChangeListener = new SliderChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, float v, boolean b, View view) {
                    // Grey level from the mapped value: v = 0.5 gives (0.45 + 0.1) * 255 = 140.25,
                    // truncated to 140; v = 0 gives 25 and v = 1 gives 255. The same level also
                    // drives the screen brightness when the switch is on.
                    int col = (int) (((float) 0.9 * v + (float)0.1) * 255.0);
                    view.setBackgroundColor(Color.rgb(col,col,col));
                    if(mAppSettings.lightUseBrightness)
                        brightnessManager.setBrightness(col);
                }

                @Override
                public void onAbort() {
                    // Restores the brightness saved at click time before releasing control, so the
                    // user's own level is back in place when the manager lets go.
                    if(mAppSettings.lightUseBrightness) {
                        brightnessManager.setBrightness(brightnessManager.getStoredBrightness());
                        brightnessManager.uncontrolBrightness();
                    }
                }
            };
            lightAlpha.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    mAppSettings.lightAlpha = (float) 0.9 * (Float) o + (float) 0.1;
                    // Brightness is taken from the raw slider value, not the mapped alpha: o = 0.5
                    // gives 127.5, which rounds to 128. Math.round on a double returns a long,
                    // hence the int cast.
                    mAppSettings.lightBrightness = (int) Math.round((Float) o * 255.0);
                    // Committing a value ends the live preview the same way an abort does.
                    if(mAppSettings.lightUseBrightness) {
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
                    // Paints the row grey from the stored alpha shifted by the same offset used
                    // when seeding the slider.
                    int col = (int) ((mAppSettings.lightAlpha - 0.11111112F) * 255.0);
                    lightAlpha.view.setBackgroundColor(Color.rgb(col, col, col));
                    if(mAppSettings.lightUseBrightness) {
                        // Storing must happen before setBrightness overwrites the level; the abort
                        // and change listeners later restore exactly this stored value.
                        brightnessManager.storeAndControlBrightness();
                        brightnessManager.setBrightness(mAppSettings.lightBrightness);
                    }
                    return true;
                }
            });


            offAlpha = (SliderPreference) findPreference("offAlpha");
            offAlpha.setValue(mAppSettings.offAlpha - 0.11111112F);
            offAlpha.sliderChangeListener = new SliderChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, float v, boolean b, View view) {
                    // Same mapping as the light slider, computed in double: v = 0.5 again gives
                    // 140.
                    int col = (int) (((v * 0.9 + 0.1) * 255.0));
                    view.setBackgroundColor(Color.rgb(col,col,col));
                    if(mAppSettings.lightUseBrightness)
                        brightnessManager.setBrightness(col);
                }

                @Override
                public void onAbort() {
                    if(mAppSettings.lightUseBrightness){
                        brightnessManager.setBrightness(brightnessManager.getStoredBrightness());
                        brightnessManager.uncontrolBrightness();
                    }
                }
            };
            offAlpha.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    mAppSettings.offAlpha = (float) 0.9 * (Float) o + (float) 0.1;
                    // As with the light slider, the off brightness uses the raw slider value, so o
                    // = 1.0 gives 255.
                    mAppSettings.offBrightness = (int) Math.round((Float) o * 255.0);
                    if(mAppSettings.lightUseBrightness) {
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
                    // Unlike the other sliders, this uses a different fixed offset before scaling
                    // to a grey level.
                    int col = (int) ((mAppSettings.offAlpha - 0.089999996F) * 255.0);
                    offAlpha.view.setBackgroundColor(Color.rgb(col, col, col));
                    if(mAppSettings.lightUseBrightness) {
                        brightnessManager.storeAndControlBrightness();
                        brightnessManager.setBrightness(mAppSettings.offBrightness);
                    }
                    return true;
                }
            });


            lightUseBrightness = (SwitchPreference) findPreference("lightUseBrightness");
            lightUseBrightness.setChecked(mAppSettings.lightUseBrightness);
            lightUseBrightness.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    // Listeners read this flag each time they fire, so toggling it immediately
                    // changes whether slider previews drive the device brightness.
                    mAppSettings.lightUseBrightness = (Boolean) o;
                    onAppSettingChanged();
                    return true;
                }
            });


            flashLightCameraId = (ListPreference) findPreference("flashLightCameraId");
            // A chooser is only meaningful with two or more cameras. With zero or one, the row is
            // removed and the field nulled, which updateUI checks before touching it.
            if(FlashLight.flashSupportingCameras.size()<=1) {
                getPreferenceScreen().removePreference(flashLightCameraId);
                flashLightCameraId = null;
            }else {
                ArrayList<String> flashLightCameraEntries = new ArrayList<>();
                ArrayList<String> flashLightCameraEntryValues = new ArrayList<>();
                // Labels and ids are filled in parallel, so index i in both arrays refers to the
                // same camera.
                for(FlashLightInfo flashLightInfo:FlashLight.flashSupportingCameras){
                    flashLightCameraEntries.add(flashLightInfo.cameraName);
                    flashLightCameraEntryValues.add(flashLightInfo.cameraId);
                }
                flashLightCameraId.setEntries(flashLightCameraEntries.toArray(new CharSequence[flashLightCameraEntries.size()]));
                flashLightCameraId.setEntryValues(flashLightCameraEntryValues.toArray(new CharSequence[flashLightCameraEntryValues.size()]));

                flashLightCameraId.setValue(mAppSettings.flashLightCameraId);
                flashLightCameraId.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object o) {
                        mAppSettings.flashLightCameraId = (String) o;
                        onAppSettingChanged();
                        return true;
                    }
                });
            }


            // Runs last, after every field is bound and the chooser may have been nulled, so all
            // summaries reflect mAppSettings from the start.
            updateUI();
        }

        @Override
        public void updateUI(){
            // Summaries show the stored mapped alpha as a whole percentage, for example 0.55 shows
            // as "55 %". The doubled percent sign prints a literal percent, and formatting follows
            // the default locale.
            infoAlpha.setSummary(String.format( "%.0f %%", mAppSettings.infoAlpha *100));
            lightAlpha.setSummary(String.format( "%.0f %%", mAppSettings.lightAlpha *100));
            offAlpha.setSummary(String.format( "%.0f %%", mAppSettings.offAlpha *100));

            // The switch summary always starts with the same sentence, then adds a second one
            // chosen by the current flag value.
            String summary = context.getString(R.string.useDeviceBrightness)+".\n";
            if(mAppSettings.lightUseBrightness)
                summary+=context.getString(R.string.max_brightness_possible);
            else
                summary+=context.getString(R.string.only_current_brightness);
            lightUseBrightness.setSummary(summary);

            // The stored id and both parallel arrays are passed to Tools.entryForValue to produce
            // the summary text.
            if(flashLightCameraId!=null)
                flashLightCameraId.setSummary(Tools.entryForValue(mAppSettings.flashLightCameraId, flashLightCameraId.getEntries(), flashLightCameraId.getEntryValues()));
        }
    }
}
