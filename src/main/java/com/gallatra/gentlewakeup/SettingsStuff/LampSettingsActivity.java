/*
 * Builds the lamp settings screen. A slider sets the light level, lightAlpha, and previews it as a
 * grey background; when lightUseBrightness is on, it also drives the system brightness through
 * lightController. A switch sets lightSwipe, and a shortcut entry is shown only when it can be
 * used. Change handlers write into activityLauncher.appSettings and then call reloadSettings. The
 * activity creates the fragment, then attaches the BatteryOptimizer and passes the saved state
 * both in (constructor) and out (saveState).
 */
package com.gallatra.gentlewakeup.SettingsStuff;

import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.view.View;
import android.widget.SeekBar;

import app.settings.BaseSettingsFragment;
import app.settings2.SettingsUtils;
import app.settings2.SliderListener;

import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.Tools.SliderPreference;

import app.alarm.device.BatteryOptimizer;

public class LampSettingsActivity extends BaseSettingsActivity {

    public static class LampSettingsFragment extends BaseSettingsFragment {

        /**
         * Assigned by the activity after showFragment. The fragment's onCreate never reads it
         * directly; only the slider and click callbacks use it.
         */
        public BatteryOptimizer lightController;
        SwitchPreference swipeSwitch;
        SliderPreference alphaSlider;

        @Override
        public void refreshUi() {
            // Shows the level as a whole percentage; for example, 0.5 becomes "50 %".
            alphaSlider.setSummary(String.format("%.0f %%", activityLauncher.appSettings.lightAlpha * 100));
        }

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.pref_lamp);

            alphaSlider = (SliderPreference)findPreference("lightAlpha");
            // The slider's minimum is 0.1, so the lowest preview grey is (int)(0.1 * 255.0) = 25.
            alphaSlider.setMinValue(0.1f);
            alphaSlider.setCurrentValue(activityLauncher.appSettings.lightAlpha);
            alphaSlider.listener = new SliderListener() {
                @Override
                public void onSliderChanged(SeekBar view, float value, boolean fromUser, View view2) {
                    // Maps the 0..1 slider value to a 0..255 grey by truncation; for example, 0.5
                    // gives 127, drawn as rgb(127,127,127) on the dialog view.
                    int light = (int)(value * 255.0);
                    view2.setBackgroundColor(Color.rgb(light, light, light));
                    if (activityLauncher.appSettings.lightUseBrightness) {
                        lightController.setSystemBrightness(light);
                    }
                }

                @Override
                public void onSliderCanceled() {
                    // Cancelling undoes the live brightness preview set in onSliderChanged.
                    if (activityLauncher.appSettings.lightUseBrightness) {
                        lightController.restoreBrightness();
                    }
                }
            };
            // Clicking the preference starts the preview: it paints the dialog and stores and
            // takes over brightness before the slider moves.
            SettingsUtils.bindClickListener(appContext, alphaSlider, this::onLightPreviewClick);
            SettingsUtils.applyPremiumLock(alphaSlider, appContext, this.settingsActivity, activityLauncher,901, this::onAlphaChanged, null);

            swipeSwitch = (SwitchPreference)findPreference("lightSwipe");
            swipeSwitch.setChecked(activityLauncher.appSettings.lightSwipe);
            // Uses the same lock call and request code as the slider, with onSwipeChanged as the
            // change handler.
            SettingsUtils.applyPremiumLock(swipeSwitch, appContext, this.settingsActivity, activityLauncher,901, this::onSwipeChanged, null);

            final Preference lightShortcutPreference = findPreference("shortcutSoftLight");
            // The pin-shortcut entry stays only when the premium lock is off and the device can
            // pin shortcuts; otherwise it is removed from the screen.
            if (!SettingsUtils.isPremiumLocked() && SettingsUtils.canPinShortcut(appContext)) {
                SettingsUtils.bindClickListener(appContext, lightShortcutPreference, this::onSoftLightClick);
            } else {
                SettingsUtils.removePreferenceFromScreen(this, lightShortcutPreference);
            }

            refreshUi();
        }

        private boolean onLightPreviewClick(Preference pref) {
            int light = (int)(activityLauncher.appSettings.lightAlpha * 255.0);
            // Paints the dialog background with the level that is currently stored.
            alphaSlider.dialogView.setBackgroundColor(Color.rgb(light, light, light));
            if (activityLauncher.appSettings.lightUseBrightness) {
                // Saves the current brightness first, so that the later restoreBrightness in
                // onSliderCanceled or onAlphaChanged has something to return to.
                lightController.storeAndControlBrightness();
                lightController.setSystemBrightness(activityLauncher.appSettings.lightBrightness);
            }
            return true;
        }

        private boolean onAlphaChanged(Preference preference, Object newValue) {
            activityLauncher.appSettings.lightAlpha = (float) newValue;
            // Stored brightness is rounded, not truncated as in the preview: 0.5 * 255.0 = 127.5
            // rounds to 128, while the preview shows 127.
            activityLauncher.appSettings.lightBrightness = (int)Math.round(activityLauncher.appSettings.lightAlpha * 255.0);
            if (activityLauncher.appSettings.lightUseBrightness) {
                // Puts the screen back to the brightness saved before the preview and hands
                // brightness control back to the system.
                lightController.restoreBrightness();
            }
            reloadSettings();
            return true;
        }

        private boolean onSwipeChanged(Preference preference, Object newValue) {
            activityLauncher.appSettings.lightSwipe = (boolean) newValue;
            reloadSettings();
            return true;
        }

        private boolean onSoftLightClick(Preference pref) {
            SettingsUtils.requestPinShortcut2(appContext, "SoftLightShortcut", R.drawable.lighton, R.string.soft_light, R.string.soft_light, "startSoftLight");
            return true;
        }

    }

    LampSettingsFragment lampSettingsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showFragment(lampSettingsFragment = new LampSettingsFragment(), savedInstanceState);

        // Built with savedInstanceState so that state written by saveState in onSaveInstanceState
        // is read back on recreation.
        lampSettingsFragment.lightController = new BatteryOptimizer(
                getContentResolver(),this,savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        lampSettingsFragment.lightController.saveState(outState);
    }

}
