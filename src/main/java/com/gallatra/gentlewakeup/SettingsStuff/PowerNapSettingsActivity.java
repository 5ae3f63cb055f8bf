/*
 * Edits the details of the current power-nap profile held in activityLauncher.appSettings:
 * duration, fall text, info switch, and links to the light, sound, quick, meditation and wake-up
 * editors. Change listeners write straight into powerNapSound and call reloadSettings. The editors
 * are started with request code 0 for the breath profile and 1 for the wake-up alarm.
 * onActivityResult replaces the whole object with whatever comes back. refreshUi builds every
 * summary from the stored settings, not from preference values.
 */
package com.gallatra.gentlewakeup.SettingsStuff;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.SwitchPreference;

import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.AlarmNoTimeEasyActivity;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.AlarmSettingsFragment;
import com.gallatra.gentlewakeup.SettingsStuff.FallSettings.FallSettingsLightActivity;
import com.gallatra.gentlewakeup.SettingsStuff.FallSettings.FallSettingsMeditationActivity;
import com.gallatra.gentlewakeup.SettingsStuff.FallSettings.FallSettingsQuickActivity;
import com.gallatra.gentlewakeup.SettingsStuff.FallSettings.FallSettingsSoundActivity;

import app.settings.BaseSettingsFragment;

import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.AlarmEditRequest;

import app.settings2.SettingsUtils;

public class PowerNapSettingsActivity extends BaseSettingsActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        showFragment(new PowerNapSettingsFragment(), savedInstanceState);
    }

public static class PowerNapSettingsFragment extends BaseSettingsFragment
{
    Preference lightPreference;
    Preference soundPreference;
    Preference quickPreference;
    Preference meditationPreference;
    Preference wakeupPreference;
    ListPreference durationPreference;
    EditTextPreference fallTextPreference;

    private boolean onDurationChanged(Preference p, Object newValue) {
        // List values are strings, so "20" is parsed to 20. A non-numeric entry value would throw
        // NumberFormatException.
        activityLauncher.appSettings.powerNapSound.durationMinutes = Integer.valueOf((String)newValue);
        reloadSettings();
        return true;
    }

    private boolean onFallTextChanged(Preference p, Object newValue) {
        activityLauncher.appSettings.powerNapSound.fallText = (String) newValue;
        reloadSettings();
        return true;
    }

    private boolean onShowInfoChanged(Preference p, Object newValue) {
        activityLauncher.appSettings.powerNapSound.showInfo = (Boolean) newValue;
        reloadSettings();
        return true;
    }

    private boolean openLightSettings(Preference p) {
        // All four fall editors share request code 0 and receive the same powerNapSound. Their
        // results are read alike, as an AlarmProfileIntent.
        SettingsUtils.openFallSettings(
                this,
                activityLauncher,
                activityLauncher.appSettings.powerNapSound,
                0,
                FallSettingsLightActivity.class
        );
        return true;
    }

    private boolean openSoundSettings(Preference p) {
        SettingsUtils.openFallSettings(
                this,
                activityLauncher,
                activityLauncher.appSettings.powerNapSound,
                0,
                FallSettingsSoundActivity.class
        );
        return true;
    }

    private boolean openQuickSettings(Preference p)
    {
        SettingsUtils.openFallSettings(
                this,
                activityLauncher,
                activityLauncher.appSettings.powerNapSound,
                0,
                FallSettingsQuickActivity.class
        );
        return true;
    }

    private boolean openWakeupSettings(Preference p) {
        AlarmEditRequest request = new AlarmEditRequest();
        request.alarm = activityLauncher.appSettings.powerNapWakeupAlarmSettings;
        request.isNew = true;
        // The wake-up alarm is sent with isNew true and index -1. Its result comes back under
        // request code 1.
        request.index = -1;
        AlarmSettingsFragment.startSettingsActivity(
                this,
                activityLauncher,
                request,
                1,
                AlarmNoTimeEasyActivity.class
        );
        return true;
    }

    @Override
    public void refreshUi()
    {
        // The summary shows the list label that matches the stored minutes, not the raw number.
        durationPreference.setSummary(
                SettingsUtils.getEntryLabel(
                        activityLauncher.appSettings.powerNapSound.durationMinutes,
                        durationPreference
                )
        );

        // The wake-up summary puts the alarm's smallest offset, described by describeWakeupOffset,
        // into the increment_gently_time format string.
        wakeupPreference.setSummary(
                String.format(
                        appContext.getString(R.string.increment_gently_time),
                        SettingsUtils.describeWakeupOffset(
                                appContext,
                                activityLauncher.appSettings.powerNapWakeupAlarmSettings.getMinOffsetMinutes()
                        )
                )
        );

        SettingsUtils.setFallTimeSummary(
                appContext,
                soundPreference,
                activityLauncher.appSettings.powerNapSound.soundActive,
                activityLauncher.appSettings.powerNapSound.soundStartMinutes
        );

        SettingsUtils.setFallTimeSummary(
                appContext,
                lightPreference,
                activityLauncher.appSettings.powerNapSound.lightActive,
                activityLauncher.appSettings.powerNapSound.lightStartMinutes
        );

        SettingsUtils.setBreathSummary(appContext, quickPreference, activityLauncher.appSettings.powerNapSound);
        fallTextPreference.setSummary(activityLauncher.appSettings.powerNapSound.fallText);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data )
    {
        // The super call runs first, for every code. Only a RESULT_OK result is applied here.
        super.onActivityResult(requestCode, resultCode, data);
        if( resultCode == Activity.RESULT_OK )
        {
            if( requestCode == 0 )
            {
                breath.AlarmProfileIntent alarmProfileIntent = new breath.AlarmProfileIntent();
                alarmProfileIntent.readFromIntent(data);
                // The returned breath profile replaces powerNapSound as a whole, so any field the
                // editor left out is lost rather than merged.
                activityLauncher.appSettings.powerNapSound = alarmProfileIntent.breath;
                reloadSettings();
            }
            else if( requestCode == 1 )
            {
                AlarmEditRequest request = new AlarmEditRequest();
                request.readFromIntent(data);
                activityLauncher.appSettings.powerNapWakeupAlarmSettings = request.alarm;
                reloadSettings();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_power_nap);

        durationPreference = (ListPreference) this.findPreference("powerNapDuration");
        // The minutes are written back as a string so the list shows the current selection. For
        // example, 15 selects the entry whose value is "15", if one exists.
        durationPreference.setValue(String.valueOf(activityLauncher.appSettings.powerNapSound.durationMinutes));
        // A duration change goes through applyPremiumLock, with 901 as the request code.
        // onDurationChanged is the change handler.
        SettingsUtils.applyPremiumLock(durationPreference, appContext, settingsActivity, activityLauncher, 901, this::onDurationChanged, null);


        lightPreference = findPreference("powerNapLightSettings");
        SettingsUtils.bindClickListener(appContext, lightPreference, p -> openLightSettings(p));

        soundPreference = this.findPreference("powerNapSoundSettings");
        SettingsUtils.bindClickListener(appContext, soundPreference, p -> openSoundSettings(p));

        quickPreference = findPreference("powerNapQuickSettings");
        // When isPremiumLocked is true, the quick and meditation entries are removed from the
        // screen. Their fields stay assigned, so later code that uses them still works.
        if(SettingsUtils.isPremiumLocked())
            getPreferenceScreen().removePreference(quickPreference);
        else
            SettingsUtils.bindClickListener(appContext, quickPreference, p -> openQuickSettings(p));

        meditationPreference = this.findPreference("powerNapMeditationSettings");
        if(SettingsUtils.isPremiumLocked())
            getPreferenceScreen().removePreference(meditationPreference);
        else
            SettingsUtils.bindClickListener(appContext, meditationPreference, p -> {
                SettingsUtils.openFallSettings(
                        this,
                        activityLauncher,
                        activityLauncher.appSettings.powerNapSound,
                        0,
                        FallSettingsMeditationActivity.class
                );
                return true;
            });

        fallTextPreference = (EditTextPreference) this.findPreference("fallText");
        // The text field starts from the stored fall text. Each edit is written back by
        // onFallTextChanged.
        fallTextPreference.setText(activityLauncher.appSettings.powerNapSound.fallText);
        SettingsUtils.bindChangeListener(appContext, fallTextPreference, this::onFallTextChanged);

        wakeupPreference = this.findPreference("powerNapWakeupSettings");
        if(SettingsUtils.isPremiumLocked())
            SettingsUtils.removePreferenceFromScreen(this, wakeupPreference);
        else
            SettingsUtils.bindClickListener(appContext, wakeupPreference, p -> openWakeupSettings(p));

        SwitchPreference powerNapShowInfoPreference = (SwitchPreference) this.findPreference("fallShowInfo");
        // The switch starts from showInfo. onShowInfoChanged casts the new value to Boolean, which
        // matches what a SwitchPreference reports.
        powerNapShowInfoPreference.setChecked(activityLauncher.appSettings.powerNapSound.showInfo);
        SettingsUtils.bindChangeListener(appContext, powerNapShowInfoPreference, this::onShowInfoChanged);

        refreshUi();
    }
}

}
