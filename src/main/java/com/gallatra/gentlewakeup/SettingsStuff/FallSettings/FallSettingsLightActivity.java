/*
 * Builds the settings screen for the fall-asleep light: an on/off switch, two timing lists and two
 * brightness sliders, each read from and written back to settings.breath. Each change listener
 * stores the new value and calls onSettingsChanged, while refreshUi enables the lists and sliders
 * only when the light is active and rewrites their summaries. The sliders preview brightness by
 * tinting their dialog grey, first at the stored value when opened and then live through
 * onSliderChanged as the thumb moves.
 */
package com.gallatra.gentlewakeup.SettingsStuff.FallSettings;

import android.graphics.Color;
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

public class FallSettingsLightActivity extends FallSettingsActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Hosts the fragment below; the activity adds no behaviour of its own.
        initFragment(new FallLightSettings(), savedInstanceState);
    }

    /**
     * The fragment keeps each preference in a field so that refreshUi can update it after every
     * change.
     */
    public static class FallLightSettings extends FallSettingsFragment implements SliderListener
    {
        SwitchPreference activeSwitch;
        ListPreference startMinutesList;
        ListPreference endMinutesList;
        SliderPreference finalAlphaSlider;
        SliderPreference startAlphaSlider;

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            // The lookups below depend on this screen being inflated first, and their keys must
            // exist in R.xml.pref_fall_light.
            addPreferencesFromResource(R.xml.pref_fall_light);

            activeSwitch = (SwitchPreference)findPreference("fallLightActive");
            // Each control shows the stored value first, and its listener is bound afterwards.
            activeSwitch.setChecked(settings.breath.lightActive);
            SettingsUtils.bindChangeListener(appContext,activeSwitch,(preference, newValue) -> {
                settings.breath.lightActive=(boolean)newValue;
                onSettingsChanged();
                return true;
            });

            startMinutesList = (ListPreference)findPreference("fallLightStartMinutes");
            // List entries are strings, so the stored minute count is shown as a string here and
            // parsed back with Integer.valueOf on change.
            startMinutesList.setValue(String.valueOf(settings.breath.lightStartMinutes));
            // The change listener is handed to applyPremiumLock rather than set directly, so
            // storing the value goes through that helper.
            SettingsUtils.applyPremiumLock(startMinutesList, appContext, settingsActivity, activityLauncher, 901, new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    settings.breath.lightStartMinutes = Integer.valueOf((String) newValue);
                    onSettingsChanged();
                    return true;
                }
            },null);

            endMinutesList = (ListPreference) findPreference("fallLightEndMinutesFromDuration");
            endMinutesList.setValue(String.valueOf(settings.breath.lightEndMinutes));
            SettingsUtils.applyPremiumLock(endMinutesList, appContext, settingsActivity, activityLauncher, 901, new Preference.OnPreferenceChangeListener()
            {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    settings.breath.lightEndMinutes=Integer.valueOf((String) newValue);
                    onSettingsChanged();
                    return true;
                }
            },null);

            finalAlphaSlider = (SliderPreference)findPreference("fallLightFinalAlpha");
            finalAlphaSlider.setCurrentValue(settings.breath.lightFinalAlpha);
            // Registering this fragment as the slider listener sends drag updates to
            // onSliderChanged and cancels to onSliderCanceled.
            finalAlphaSlider.listener=this;
            SettingsUtils.bindClickListener(appContext, finalAlphaSlider, preference -> {
                // Tints the opened dialog with the stored alpha as a grey level: 0.5 gives 127, so
                // the colour is rgb(127,127,127).
                int c=(int)(settings.breath.lightFinalAlpha*255.0);
                finalAlphaSlider.dialogView.setBackgroundColor(Color.rgb(c,c,c));
                return true;
            });
            finalAlphaSlider.setOnPreferenceChangeListener((preference, newValue) -> {
                settings.breath.lightFinalAlpha=(float)newValue;
                onSettingsChanged();
                return true;
            });

            startAlphaSlider = (SliderPreference)findPreference("fallLightStartAlpha");
            startAlphaSlider.setCurrentValue(settings.breath.lightStartAlpha);
            startAlphaSlider.listener=this;
            SettingsUtils.bindClickListener(appContext, startAlphaSlider, preference -> {
                int c=(int)(settings.breath.lightStartAlpha*255.0);
                startAlphaSlider.dialogView.setBackgroundColor(Color.rgb(c,c,c));
                return true;
            });
            startAlphaSlider.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    settings.breath.lightStartAlpha=(float)newValue;
                    onSettingsChanged();
                    return true;
                }
            });

            // Runs last because it reads every field assigned above.
            refreshUi();
        }

        /**
         * Disables both lists and both sliders whenever the light is off, leaving the switch
         * usable. Alpha summaries are percentages, so 0.25 shows as 25 %.
         */
        @Override
        public void refreshUi() {
            startMinutesList.setEnabled(settings.breath.lightActive);
            startMinutesList.setSummary(String.format(appContext.getString(R.string.decrement_gently_time),SettingsUtils.describeStartOffset(appContext,settings.breath.lightStartMinutes)));
            endMinutesList.setEnabled(settings.breath.lightActive);
            endMinutesList.setSummary(String.format(appContext.getString(R.string.reach_final_time),SettingsUtils.describeEndOffset(appContext,settings.breath.lightEndMinutes)));
            finalAlphaSlider.setEnabled(settings.breath.lightActive);
            finalAlphaSlider.setSummary(String.format("%.0f %%",settings.breath.lightFinalAlpha*100));
            startAlphaSlider.setEnabled(settings.breath.lightActive);
            startAlphaSlider.setSummary(String.format("%.0f %%",settings.breath.lightStartAlpha*100));
        }

        @Override
        public void onSliderChanged(SeekBar seekBar, float number, boolean showText, View v) {
            // Uses the same grey mapping as the click handlers, applied to the dialog view while
            // dragging: 1.0 gives white and 0 gives black.
            int c=(int)(number*255.0);
            v.setBackgroundColor(Color.rgb(c,c,c));
        }

        /**
         * There is nothing to undo, because the preview only tinted the dialog view.
         */
        @Override
        public void onSliderCanceled() {
        }
    }
}
