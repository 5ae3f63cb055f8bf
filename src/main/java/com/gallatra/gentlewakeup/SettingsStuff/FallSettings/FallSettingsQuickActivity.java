/*
 * Builds the quick-sleep settings screen: a play-sound switch, two timing lists, start and final
 * volume sliders, start and end breath rates, and autostart and setup switches, each bound to
 * settings.breath. Each listener writes the new value back and calls onSettingsChanged. refreshUi
 * enables the timing lists and volume sliders only when sound is on, and it rewrites every
 * summary. The two breath-rate entries open a number dialog; FallQuickStartBreathsListener or
 * FallQuickEndBreathsListener clamps and stores the result, then calls reloadSettings. The
 * activity supplies the SoundManager used for volume previews and stops it on back and on destroy.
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

public class FallSettingsQuickActivity extends FallSettingsActivity {

    /**
     * Holds the fragment instance so that the back and destroy handlers can stop its player.
     */
    FallQuickSettings settings;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initFragment(settings = new FallQuickSettings(), savedInstanceState);
        // Set after initFragment, because only the fragment's later click and slider callbacks
        // read it.
        settings.audioController=new SoundManager(this);
    }

    @Override
    public void onBackPressed() {
        // Stops any preview before the screen closes.
        settings.audioController.stop();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Stop any running preview however the screen is left.
        settings.audioController.stop();
        super.onDestroy();
    }

    /**
     * Keeps each preference in a field for refreshUi, and holds the preview player supplied by the
     * activity.
     */
    public static class FallQuickSettings extends FallSettingsFragment implements SliderListener
    {
        SwitchPreference playSoundSwitch;
        ListPreference startMinutesList;
        ListPreference endMinutesList;
        SliderPreference finalVolumeSlider;
        SliderPreference startVolumeSlider;
        Preference startBreathsPreference;
        Preference endBreathsPreference;
        SwitchPreference autostartSwitch;
        SwitchPreference setupSwitch;

        public SoundManager audioController;

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            // The keys looked up below must exist in R.xml.pref_quicksleep.
            addPreferencesFromResource(R.xml.pref_quicksleep);

            playSoundSwitch=(SwitchPreference)findPreference("fallQuickPlaySound");
            playSoundSwitch.setChecked(settings.breath.quickPlaySound);
            // refreshUi reads this flag to enable or disable the timing lists and volume sliders.
            SettingsUtils.bindChangeListener(appContext,playSoundSwitch,this::onPlaySoundChanged);

            startMinutesList=(ListPreference)findPreference("fallQuickStartMinutes");
            startMinutesList.setValue(String.valueOf(settings.breath.quickStartMinutes));
            // Storing the start minutes goes through applyPremiumLock, which is given
            // onStartMinutesChanged as its listener.
            SettingsUtils.applyPremiumLock(startMinutesList, appContext, settingsActivity, activityLauncher, 901, this::onStartMinutesChanged,null);

            endMinutesList=(ListPreference)findPreference("fallQuickEndMinutesFromDuration");
            endMinutesList.setValue(String.valueOf(settings.breath.quickEndMinutes));
            SettingsUtils.applyPremiumLock(endMinutesList, appContext, settingsActivity, activityLauncher, 901, new Preference.OnPreferenceChangeListener()
            {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)
                {
                    // List values arrive as strings and are parsed to a minute count.
                    settings.breath.quickEndMinutes=Integer.valueOf((String) newValue);
                    onSettingsChanged();
                    return true;
                }
            },null);

            finalVolumeSlider=(SliderPreference)findPreference("fallQuickFinalVolume");
            finalVolumeSlider.setCurrentValue(settings.breath.quickFinalVolume);
            // Sends drag and cancel events from this slider to onSliderChanged and
            // onSliderCanceled for the preview.
            finalVolumeSlider.listener=this;
            SettingsUtils.bindClickListener(appContext, finalVolumeSlider, this::onFinalVolumeClick);
            finalVolumeSlider.setOnPreferenceChangeListener(this::onFinalVolumeChanged);

            startVolumeSlider=(SliderPreference)findPreference("fallQuickStartVolume");
            startVolumeSlider.setCurrentValue(settings.breath.quickStartVolume);
            startVolumeSlider.listener=this;
            SettingsUtils.bindClickListener(appContext, startVolumeSlider, this::onStartVolumeClick);
            startVolumeSlider.setOnPreferenceChangeListener(this::onStartVolumeChanged);

            // The breath rates have no stored control value of their own. A click opens a number
            // dialog, and the summary shows the result.
            startBreathsPreference=findPreference("fallQuickStartBreathsPerMinute");
            SettingsUtils.bindClickListener(appContext, startBreathsPreference, this::onStartBreathsClick);

            endBreathsPreference=findPreference("fallQuickEndBreathsPerMinute");
            SettingsUtils.bindClickListener(appContext, endBreathsPreference, this::onEndBreathsClick);

            autostartSwitch=(SwitchPreference)findPreference("fallQuickAutostart");
            autostartSwitch.setChecked(settings.breath.quickAutostart);
            // When premium is locked, autostart and setup are removed from the screen and their
            // listeners are never bound. refreshUi reads neither switch.
            if(SettingsUtils.isPremiumLocked())
                SettingsUtils.removePreferenceFromScreen(this,autostartSwitch);
            else SettingsUtils.bindChangeListener(appContext,autostartSwitch, this::onAutostartChanged);

            setupSwitch=(SwitchPreference)findPreference("fallQuickSetup");
            setupSwitch.setChecked(settings.breath.quickSetup);
            if(SettingsUtils.isPremiumLocked())
                SettingsUtils.removePreferenceFromScreen(this,setupSwitch);
            else SettingsUtils.bindChangeListener(appContext,setupSwitch, this::onSetupChanged);

            SettingsUtils.bindClickListener(appContext,findPreference("article"),this::onArticleClick);

            refreshUi();
        }

        private boolean onArticleClick(Preference s)
        {
            // Logs the open under the key sleepaid, then opens the article page.
            SettingsUtils.logArticleOpened(appContext, "sleepaid");
            SettingsUtils.openWebsite(appContext, "http://app.example/articles/sleep-aid");
            return true;
        }

        private boolean onPlaySoundChanged(Preference s, Object newValue)
        {
            settings.breath.quickPlaySound=(boolean)newValue;
            onSettingsChanged();
            return true;
        }

        private boolean onStartMinutesChanged(Preference s, Object newValue)
        {
            settings.breath.quickStartMinutes=Integer.valueOf((String) newValue);
            onSettingsChanged();
            return true;
        }

        private boolean onFinalVolumeClick(Preference s)
        {
            // Both volume previews play the raw resource named breathin, each at its own stored
            // volume.
            audioController.start(settings.breath.quickFinalVolume, true, activityLauncher.appSettings.nightModeSoundUseSystemVolume, false, SettingsUtils.getRawResourceIdOf(appContext,"breathin"), null, SettingsUtils.getRawResourceIdOf(appContext,"breathin"), 3, true);
            return true;
        }

        private boolean onFinalVolumeChanged(Preference s, Object newValue)
        {
            settings.breath.quickFinalVolume = (float)newValue;
            // Committing a volume ends the running preview.
            audioController.stop();
            onSettingsChanged();
            return true;
        }

        private boolean onStartVolumeClick(Preference s)
        {
            audioController.start(settings.breath.quickStartVolume, true, activityLauncher.appSettings.nightModeSoundUseSystemVolume, false, SettingsUtils.getRawResourceIdOf(appContext,"breathin"), null, SettingsUtils.getRawResourceIdOf(appContext,"breathin"), 3, true);
            return true;
        }

        private boolean onStartVolumeChanged(Preference s, Object newValue)
        {
            settings.breath.quickStartVolume = (float)newValue;
            audioController.stop();
            onSettingsChanged();
            return true;
        }

        private boolean onStartBreathsClick(Preference s)
        {
            // Opens the dialog prefilled with the current count. The listener clamps values below
            // 1 to 1, rounds, stores and reloads, so nothing is updated here.
            SettingsUtils.showFloatInputDialog(appContext,appContext.getString(R.string.enter_number),String.valueOf(settings.breath.quickStartBreaths),false,false,new FallQuickStartBreathsListener(this));
            return false;
        }

        private boolean onEndBreathsClick(Preference s)
        {
            // Works like the start rate, but writes quickEndBreaths instead.
            SettingsUtils.showFloatInputDialog(appContext, appContext.getString(R.string.enter_number),String.valueOf(settings.breath.quickEndBreaths),false,false,new FallQuickEndBreathsListener(this));
            return false;
        }

        private boolean onAutostartChanged(Preference s, Object newValue)
        {
            settings.breath.quickAutostart = (boolean)newValue;
            // only one of the fall-asleep modes may autostart
            if (settings.breath.quickAutostart) settings.breath.meditationAutostart=false;
            onSettingsChanged();
            return true;
        }

        private boolean onSetupChanged(Preference s, Object newValue)
        {
            // Stored and reported like the other switches; nothing on this screen reads it back
            // except the initial setChecked.
            settings.breath.quickSetup = (boolean)newValue;
            onSettingsChanged();
            return true;
        }

        @Override
        public void refreshUi()
        {
            // With sound off, both lists and both volume sliders are disabled, while the breath
            // rates stay editable either way.
            startMinutesList.setEnabled(settings.breath.quickPlaySound);
            startMinutesList.setSummary(String.format(appContext.getString(R.string.decrement_gently_time),SettingsUtils.describeStartOffset(appContext,settings.breath.quickStartMinutes)));
            endMinutesList.setEnabled(settings.breath.quickPlaySound);
            endMinutesList.setSummary(String.format(appContext.getString(R.string.reach_final_time),SettingsUtils.describeEndOffset(appContext,settings.breath.quickEndMinutes)));
            // Breath counts are ints, so 6 shows as 6 followed by the breaths-per-minute text.
            startBreathsPreference.setSummary(String.format("%d %s",settings.breath.quickStartBreaths,appContext.getString(R.string.breaths_per_minute)));
            endBreathsPreference.setSummary(String.format("%d %s",settings.breath.quickEndBreaths,appContext.getString(R.string.breaths_per_minute)));
            finalVolumeSlider.setEnabled(settings.breath.quickPlaySound);
            // Volumes are stored as fractions, so 0.5 shows as 50 %.
            finalVolumeSlider.setSummary(String.format("%.0f %%",settings.breath.quickFinalVolume*100.0));
            startVolumeSlider.setEnabled(settings.breath.quickPlaySound);
            startVolumeSlider.setSummary(String.format("%.0f %%",settings.breath.quickStartVolume*100.0));
        }

        @Override
        public void onSliderChanged(SeekBar seekBar, float number, boolean showText, View v) {
            // Changes the running preview's volume as the thumb moves.
            audioController.setVolume(number);
        }

        @Override
        public void onSliderCanceled() {
            // Cancelling stops the preview and stores nothing.
            this.audioController.stop();
        }
    }
}
