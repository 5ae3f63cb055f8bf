/*
 * Opens the night clock. It shows the current mode's icon, opens the chooser, the detailed
 * settings and an article, and offers a pin shortcut when allowed. When the chooser returns OK
 * (request code 7), the activity reads the returned settings, reloads them, and previews the
 * chosen sound through a SoundManager, or stops playback when the new mode has no sound. Playback
 * is also stopped on back and on destroy.
 */
package com.gallatra.gentlewakeup.SettingsStuff;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;

import app.settings.BaseSettingsFragment;
import app.settings2.SettingsUtils;
import app.alarm.device.SoundManager;

import com.gallatra.gentlewakeup.R;

public class NightModeEasyActivity extends BaseSettingsActivity {

    public static class NightModeEasyFragment extends BaseSettingsFragment {

        Preference changePreference;
        /**
         * Created by the activity after showFragment; the fragment's own methods never use it.
         */
        public SoundManager player;

        @Override
        public void refreshUi() {
            // Resolves the key that NightModeChooseFragment.applySoundChoice stored as
            // nightModeIconFileName.
            changePreference.setIcon(SettingsUtils.getDrawableId(appContext, activityLauncher.appSettings.displaySettings.nightModeIconFileName));
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_night_mode_easy);

            changePreference = findPreference("change");
            SettingsUtils.bindClickListener(appContext, changePreference, this::onChangeClicked);

            SettingsUtils.bindClickListener(appContext, findPreference("settings"), this::onSettingsClicked);

            SettingsUtils.bindClickListener(appContext, findPreference("article"), this::onArticleClicked);

            final Preference shortcutPreference = findPreference("shortcut");
            // Same rule as the lamp screen: the shortcut entry stays only when the premium lock is
            // off and pinning is supported.
            if (!SettingsUtils.isPremiumLocked() && SettingsUtils.canPinShortcut(appContext)) {
                SettingsUtils.bindClickListener(appContext, shortcutPreference, this::onShortcutClicked);
            } else {
                SettingsUtils.removePreferenceFromScreen(this, shortcutPreference);
            }

            refreshUi();
        }

        private boolean onChangeClicked(Preference pref) {
            // Request code 7 is the one onActivityResult checks to handle the chooser's result.
            BaseSettingsFragment.startSettingsActivity(
                    this.settingsActivity,
                    activityLauncher,
                    7,
                    NightModeChooseActivity.class
            );
            return true;
        }

        private boolean onSettingsClicked(Preference pref) {
            // Request code 0 is not matched in onActivityResult, so its result goes to the
            // superclass.
            startActivityWithRequest(0, NightModeSettingsActivity.class);
            return true;
        }

        private boolean onArticleClicked(Preference pref) {
            SettingsUtils.logArticleOpened(appContext, "sleep");
            SettingsUtils.openWebsite(appContext, "http://app.example/articles/how-to-better-sleep-through-the-night/");
            return true;
        }

        private boolean onShortcutClicked(Preference pref) {
            SettingsUtils.requestPinShortcut2(appContext, "NightClockShortcut", R.drawable.moonon, R.string.night_clock, R.string.night_clock, "startNightClock");
            return true;
        }
    }

    NightModeEasyFragment easyFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showFragment(easyFragment = new NightModeEasyFragment(), savedInstanceState);

        // Set after showFragment; the fragment only uses player through the activity's
        // result and back handling.
        easyFragment.player = new SoundManager(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 7 is the request code used when opening NightModeChooseActivity
        if (requestCode == 7 && resultCode == RESULT_OK) {
            // The returned data is read into activityLauncher before reloadSettings, so
            // displaySettings below holds the newly chosen mode.
            fragment.activityLauncher.readFromIntent(data, this);

            fragment.reloadSettings();

            NightModeSettings nm = fragment.activityLauncher.appSettings.displaySettings;
            // Previews the chosen sound only when the mode has sound turned on; a mode without
            // sound stops any preview already playing.
            if (nm.nightModeSoundActive) {
                easyFragment.player.play(
                        this,
                        0.5f,
                        false,
                        false,
                        false,
                        nm.nightModeSound.createSound(this),
                        3,
                        true);
            } else {
                easyFragment.player.stop();
            }
        } else
            super.onActivityResult(requestCode, resultCode, data);

        // Runs for every result, handled here or not, so the icon always shows the current mode.
        fragment.refreshUi();
    }

    @Override
    public void onBackPressed() {
        // Stops the preview before the activity is closed.
        easyFragment.player.stop();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Stops a preview that is still playing however the screen is closed.
        easyFragment.player.stop();
        super.onDestroy();
    }

}
