/*
 * Builds the settings screen for the meditation sound: two timing lists, start and final volume
 * sliders, an autostart switch and an article link, each bound to settings.breath. The activity
 * creates a SoundManager and hands it to the fragment, which uses it to preview volumes. A click
 * on a slider starts the sound, dragging changes its volume, and committing or cancelling stops
 * it. Every stored change ends in onSettingsChanged, and refreshUi rewrites the summaries. The
 * activity also stops the preview on back and on destroy.
 */
package com.gallatra.gentlewakeup.SettingsStuff.FallSettings;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.view.View;
import android.widget.SeekBar;

import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.Tools.SliderPreference;

import app.alarm.device.SoundManager;

import app.settings2.SettingsUtils;
import app.settings2.SliderListener;

public class FallSettingsMeditationActivity extends FallSettingsActivity {

    /**
     * Holds the fragment, not a settings object; the activity needs it to reach the fragment's
     * SoundManager.
     */
    FallMeditationSettings settings;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initFragment(settings = new FallMeditationSettings(), savedInstanceState);
        // The fragment's onCreate never touches audioController, and only its click and slider
        // callbacks do, so setting it here after initFragment is enough.
        settings.audioController=new SoundManager(this);
    }

    @Override
    public void onBackPressed() {
        // Stops the preview before the screen is popped.
        settings.audioController.stop();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Stop any preview that is still playing however the screen is closed.
        settings.audioController.stop();
        super.onDestroy();
    }

    /**
     * Owns the preference fields and the preview player. The activity sets the player; this
     * fragment does not create it.
     */
    public static class FallMeditationSettings extends FallSettingsFragment implements SliderListener
    {
        ListPreference startMinutesList;
        ListPreference endMinutesList;
        SliderPreference finalVolumeSlider;
        SliderPreference startVolumeSlider;
        SwitchPreference autostartSwitch;

        public SoundManager audioController;

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            // Inflates R.xml.pref_meditation, and the keys looked up below must exist in it.
            addPreferencesFromResource(R.xml.pref_meditation);

            startMinutesList=(ListPreference)findPreference("fallMeditationStartMinutes");
            // Minute values are held in the list as strings, so they are converted in both
            // directions.
            startMinutesList.setValue(String.valueOf(settings.breath.meditationStartMinutes));
            SettingsUtils.applyPremiumLock(startMinutesList, appContext, settingsActivity, activityLauncher, 901, new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    settings.breath.meditationStartMinutes = Integer.valueOf((String) newValue);
                    onSettingsChanged();
                    return true;
                }
            },null);

            endMinutesList=(ListPreference)findPreference("fallMeditationEndMinutesFromDuration");
            endMinutesList.setValue(String.valueOf(settings.breath.meditationEndMinutes));
            SettingsUtils.applyPremiumLock(endMinutesList, appContext, settingsActivity, activityLauncher, 901, new Preference.OnPreferenceChangeListener()
            {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)
                {
                    settings.breath.meditationEndMinutes=Integer.valueOf((String) newValue);
                    onSettingsChanged();
                    return true;
                }
            },null);

            finalVolumeSlider=(SliderPreference)findPreference("fallMeditationFinalVolume");
            finalVolumeSlider.setCurrentValue(settings.breath.meditationFinalVolume);
            // Sends drag and cancel events from this slider to onSliderChanged and
            // onSliderCanceled.
            finalVolumeSlider.listener=this;
            // Opening the slider starts the preview, and committing it stores the value and stops
            // the preview.
            SettingsUtils.bindClickListener(appContext, finalVolumeSlider, this::onFinalVolumeClick);
            finalVolumeSlider.setOnPreferenceChangeListener(this::onFinalVolumeChanged);

            startVolumeSlider=(SliderPreference)findPreference("fallMeditationStartVolume");
            startVolumeSlider.setCurrentValue(settings.breath.meditationStartVolume);
            startVolumeSlider.listener=this;
            SettingsUtils.bindClickListener(appContext, startVolumeSlider, this::onStartVolumeClick);
            startVolumeSlider.setOnPreferenceChangeListener(this::onStartVolumeChanged);

            autostartSwitch = (SwitchPreference)findPreference("fallMeditationAutostart");
            autostartSwitch.setChecked(settings.breath.meditationAutostart);
            // When premium is locked, the switch is removed and no listener is bound. refreshUi
            // never reads this switch, so removing it does not affect refreshUi.
            if(SettingsUtils.isPremiumLocked())
                SettingsUtils.removePreferenceFromScreen(this,autostartSwitch);
            else SettingsUtils.applyPremiumLock(autostartSwitch, appContext, settingsActivity, activityLauncher, 901, new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    settings.breath.meditationAutostart = (boolean)newValue;
                    // only one of the fall-asleep modes may autostart
                    if (settings.breath.meditationAutostart) settings.breath.quickAutostart=false;
                    onSettingsChanged();
                    return true;
                }
            },null);

            SettingsUtils.bindClickListener(appContext,findPreference("article"),this::onArticleClick);

            refreshUi();
        }

        private boolean onArticleClick(Preference s)
        {
            // Logs the open under the key lull, then opens the article page.
            SettingsUtils.logArticleOpened(appContext, "lull");
            SettingsUtils.openWebsite(appContext,"http://app.example/articles/how-to-fall-asleep-faster");
            return true;
        }

        private boolean onFinalVolumeClick(Preference s)
        {
            // Plays the raw resource named sleep at the stored final volume, looking the id up by
            // name on each click.
            audioController.start(settings.breath.meditationFinalVolume, true, activityLauncher.appSettings.nightModeSoundUseSystemVolume, false, SettingsUtils.getRawResourceIdOf(appContext,"sleep"), null, SettingsUtils.getRawResourceIdOf(appContext,"sleep"), 3, true);
            return true;
        }

        private boolean onFinalVolumeChanged(Preference s, Object newValue)
        {
            settings.breath.meditationFinalVolume = (float)newValue;
            // Committing a value ends the preview, so the sound does not keep playing at the new
            // level.
            audioController.stop();
            onSettingsChanged();
            return true;
        }

        private boolean onStartVolumeClick(Preference s)
        {
            // Works like the final-volume preview, but uses the resource named relax and the
            // stored start volume.
            audioController.start(settings.breath.meditationStartVolume, true, activityLauncher.appSettings.nightModeSoundUseSystemVolume, false, SettingsUtils.getRawResourceIdOf(appContext,"relax"), null, SettingsUtils.getRawResourceIdOf(appContext,"relax"), 3, true);
            return true;
        }

        private boolean onStartVolumeChanged(Preference s, Object newValue)
        {
            settings.breath.meditationStartVolume = (float)newValue;
            audioController.stop();
            onSettingsChanged();
            return true;
        }

        @Override
        public void refreshUi()
        {
            // Only the summaries change here; unlike the light screen, no control is disabled.
            // Volumes show as percentages, so 0.5 shows as 50 %.
            startMinutesList.setSummary(String.format(appContext.getString(R.string.decrement_gently_time),SettingsUtils.describeStartOffset(appContext,settings.breath.meditationStartMinutes)));
            endMinutesList.setSummary(String.format(appContext.getString(R.string.reach_final_time),SettingsUtils.describeEndOffset(appContext,settings.breath.meditationEndMinutes)));
            finalVolumeSlider.setSummary(String.format("%.0f %%",settings.breath.meditationFinalVolume*100.0));
            startVolumeSlider.setSummary(String.format("%.0f %%",settings.breath.meditationStartVolume*100.0));
        }

        @Override
        public void onSliderChanged(SeekBar seekBar, float number, boolean showText, View v)
        {
            // Follows the thumb, so the running preview plays at the level being chosen.
            audioController.setVolume(number);
        }

        @Override
        public void onSliderCanceled()
        {
            // Cancelling the dialog stops the preview without storing anything.
            this.audioController.stop();
        }
    }
}
