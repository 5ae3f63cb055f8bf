/*
 * Shows the sleep timer's current preset and links to choosing a preset, the detailed settings, an
 * article and a home-screen shortcut. The activity gives its fragment a SoundManager right after
 * showing it. When SleepTimerChooseActivity returns (request 5), the activity reloads settings and
 * either previews the chosen sound or stops playback, then refreshes the preset icon. Pressing
 * back and destroying the activity both stop the player.
 */
package com.gallatra.gentlewakeup.SettingsStuff;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;

import com.gallatra.gentlewakeup.R;

import app.alarm.device.SoundManager;

import app.settings.AppSettings;
import app.settings.BaseSettingsFragment;

import app.settings2.SettingsUtils;

import breath.BreathSettings;

public class SleepTimerEasyActivity extends BaseSettingsActivity {

    /**
     * Typed reference to the shown fragment, kept so its player can be reached. The other calls go
     * through the inherited fragment field.
     */
    SleepTimerEasyFragment easyFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        easyFragment = new SleepTimerEasyFragment();
        showFragment(easyFragment, savedInstanceState);
        easyFragment.player = new SoundManager(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 5 is the code onChangeClicked passes when it opens SleepTimerChooseActivity.
        if (requestCode == 5 && resultCode == RESULT_OK) {
            fragment.activityLauncher.readFromIntent(data, this);
            fragment.reloadSettings();
            AppSettings appConfig = fragment.activityLauncher.appSettings;
            BreathSettings config = appConfig.sleepTimerSound;
            // A preview plays only for a preset that has sound and neither autostart flag.
            // Example: beach plays its waves sound; the sleep aid (quickAutostart true) and sunset
            // only (soundActive false) both stop the player instead.
            if (config.soundActive && !config.quickAutostart && !config.meditationAutostart) {
                easyFragment.player.play(this, 0.5f, false, false, false,
                        config.sound.createSound(this), 3, true);
            } else {
                easyFragment.player.stop();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
        // Runs after every result, whatever its code, so the icon always matches the current
        // sleepTimerSound.
        fragment.refreshUi();
    }

    @Override
    public void onBackPressed() {
        easyFragment.player.stop();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Stops a preview that is still playing however the screen is closed.
        easyFragment.player.stop();
        super.onDestroy();
    }

    public static class SleepTimerEasyFragment extends BaseSettingsFragment {

        Preference changePreference;

        public SoundManager player;

        @Override
        public void refreshUi() {
            // The icon is the preset key stored by selectTimerValue; each preset's drawable bears
            // its key's name.
            changePreference.setIcon(SettingsUtils.getDrawableId(appContext,
                    activityLauncher.appSettings.sleepTimerSound.icon));
        }

        /**
         * Requests a pinned shortcut with "SleepTimerShortcut", the timer drawable, the
         * sleep_timer string and "startSleepTimer". Reached only when onCreate kept the entry.
         */
        private boolean onShortcutClicked(Preference p) {
            SettingsUtils.requestPinShortcut2(appContext, "SleepTimerShortcut", R.drawable.timer,
                    R.string.sleep_timer, R.string.sleep_timer, "startSleepTimer");
            return true;
        }

        private boolean onSettingsClicked(Preference p) {
            // Opens the detailed settings with request code 0, which is separate from code 5 that
            // the activity handles.
            startActivityWithRequest(0, SleepTimerSettingsActivity.class);
            return true;
        }

        private boolean onChangeClicked(Preference p) {
            // Request code 5 here must match the check in SleepTimerEasyActivity.onActivityResult,
            // or the chosen preset is never reloaded.
            BaseSettingsFragment.startSettingsActivity(settingsActivity, activityLauncher, 5, SleepTimerChooseActivity.class);
            return true;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_sleep_timer_easy);

            changePreference = findPreference("change");
            SettingsUtils.bindClickListener(appContext, changePreference, p -> onChangeClicked(p));

            Preference settingsPreference = findPreference("settings");
            SettingsUtils.bindClickListener(appContext, settingsPreference, p -> onSettingsClicked(p));

            Preference articlePreference = findPreference("article");
            SettingsUtils.bindClickListener(appContext, articlePreference, new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    SettingsUtils.logArticleOpened(appContext, "lull");
                    SettingsUtils.openWebsite(appContext, "http://sleep-articles.example/articles/how-to-fall-asleep-faster");
                    return true;
                }
            });

            Preference shortcutClicked = findPreference("shortcut");
            // Removed when premium locked or when SettingsUtils.canPinShortcut returns false, so
            // onShortcutClicked is bound only when both checks pass.
            if (SettingsUtils.isPremiumLocked() || !SettingsUtils.canPinShortcut(appContext)) {
                SettingsUtils.removePreferenceFromScreen(this, shortcutClicked);
            } else {
                SettingsUtils.bindClickListener(appContext, shortcutClicked, p -> onShortcutClicked(p));
            }

            // Called after changePreference is assigned, which refreshUi needs.
            refreshUi();
        }
    }
}
