/*
 * Shows the main power-nap screen, with entries to change the nap preset, open its settings, and
 * pin a shortcut. Changing the preset starts the chooser with request code 6. When it returns, the
 * activity reloads the settings and plays a preview of the new sound through the fragment's
 * SoundManager, or stops any preview. The icon on the change entry always mirrors the current
 * nap's icon key.
 */
package com.gallatra.gentlewakeup.SettingsStuff;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;

import com.gallatra.gentlewakeup.R;

import app.settings.BaseSettingsFragment;

import app.settings2.SettingsUtils;

import app.alarm.device.SoundManager;

public class PowerNapEasyActivity extends BaseSettingsActivity
{
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Code 6 is the one openChooser uses. Any other code goes to the base class, and the icon
        // is refreshed in both cases.
        if( requestCode == 6 && resultCode == RESULT_OK )
        {
            fragment.activityLauncher.readFromIntent(data, this);
            fragment.reloadSettings();

            breath.BreathSettings breathSettings = fragment.activityLauncher.appSettings.powerNapSound;
            // The preview plays only when sound is active and neither autostart flag is set.
            // Otherwise any preview still running from an earlier pick is stopped.
            if(breathSettings.soundActive && !breathSettings.quickAutostart && !breathSettings.meditationAutostart ) {
                napFragment.alarmPlayer.play(this, 0.5f, false, false, false, breathSettings.sound.createSound(this), 3, true);
            } else {
                napFragment.alarmPlayer.stop();
            }
        }
        else
            super.onActivityResult(requestCode, resultCode, data);

        fragment.refreshUi();
    }

    PowerNapEasyFragment napFragment;

    @Override
    public void onBackPressed()
    {
        napFragment.alarmPlayer.stop();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy()
    {
        // Stops the preview whenever the screen goes away, not only through the back key.
        napFragment.alarmPlayer.stop();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The SoundManager is created after showFragment. The fragment's own onCreate does not use
        // alarmPlayer; only this activity's callbacks do.
        showFragment(napFragment = new PowerNapEasyFragment(), savedInstanceState);
        napFragment.alarmPlayer = new SoundManager(this);
    }

public static class PowerNapEasyFragment extends BaseSettingsFragment
{
    Preference changePreference;
    public SoundManager alarmPlayer;

    private boolean openChooser(Preference p) {
        startSettingsActivity(settingsActivity, activityLauncher, 6, PowerNapChooseActivity.class);
        return true;
    }

    private boolean openSettings(Preference p) {
        startActivityWithRequest(0, PowerNapSettingsActivity.class);
        return true;
    }

    private boolean addShortcut(Preference p) {
        SettingsUtils.requestPinShortcut2(appContext, "PowerNapShortcut", R.drawable.mask, R.string.power_nap, R.string.power_nap, "startPowerNap");
        return true;
    }

    @Override
    public void refreshUi()
    {
        // Turns the icon key saved by the chooser, such as "power_nap_ocean", into a drawable id
        // for the change entry.
        changePreference.setIcon(SettingsUtils.getDrawableId(appContext, activityLauncher.appSettings.powerNapSound.icon));
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_power_nap_easy);

        changePreference = this.findPreference("change");
        SettingsUtils.bindClickListener(appContext, changePreference, p -> openChooser(p));

        Preference preference = this.findPreference("settings");
        SettingsUtils.bindClickListener(appContext, preference, p -> openSettings(p));

        preference = this.findPreference("shortcut");
        // The shortcut entry is removed if either check fails. It is bound only when
        // isPremiumLocked is false and pinning is supported.
        if(SettingsUtils.isPremiumLocked() || !SettingsUtils.canPinShortcut(appContext))
            SettingsUtils.removePreferenceFromScreen(this, preference);
        else
            SettingsUtils.bindClickListener(appContext, preference, p -> addShortcut(p));

        refreshUi();
    }
}

}
