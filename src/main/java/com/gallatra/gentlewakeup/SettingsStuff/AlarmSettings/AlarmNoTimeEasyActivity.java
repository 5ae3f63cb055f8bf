/*
 * Edits an alarm that has no wake time. As in the timed editor, the activity hosts the fragment
 * and stops its SoundManager preview on back and on destroy. The fragment offers entries for an
 * article, for choosing another alarm type and for the full settings screen. Where pinning is
 * allowed and the alarm is not new, it also offers a sunrise shortcut. Choosing a type returns
 * through onActivityResult with request code 1, after which the settings are reloaded; refreshUi
 * only updates the change entry's icon.
 */
package com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;

import com.gallatra.gentlewakeup.R;

import app.alarm.device.SoundManager;

import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsActivity;

import app.settings2.SettingsUtils;

import logging.AppLog;

public class AlarmNoTimeEasyActivity extends BaseSettingsActivity {
    AlarmNoTimeEasySettingsFragment settingsFragment;

    @Override
    public void onBackPressed() {
        AppLog.Logger.log("", "AlarmNoTimeEasyActivity onBackPressed");
        settingsFragment.player.stop();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Stops a preview that is still playing however the screen is closed.
        settingsFragment.player.stop();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settingsFragment = new AlarmNoTimeEasySettingsFragment();
        showFragment(settingsFragment, savedInstanceState);
        // The preview player belongs to the activity's lifecycle: it is built here and stopped in
        // onBackPressed and onDestroy.
        settingsFragment.player = new SoundManager(this);
    }

    public static class AlarmNoTimeEasySettingsFragment extends AlarmSettingsFragment {
        Preference changePreference;
        public SoundManager player;

        private boolean onArticleClick(Preference preference) {
            SettingsUtils.logArticleOpened(appContext, "wakeup");
            SettingsUtils.openWebsite(appContext, "http://vendor.example/articles/waking-up-more-refreshed/");
            return true;
        }

        private boolean onChangeClick(Preference preference) {
            // Request code 1 is the one onActivityResult checks.
            AlarmSettingsFragment.startSettingsActivity(settingsActivity.fragment, activityLauncher, alarmState, 1, AlarmChooseActivity.class);
            return true;
        }

        private boolean onSettingsClick(Preference preference) {
            launchSettingsActivity(AlarmSettingsActivity.class);
            return true;
        }

        private boolean onSunriseShortcutClick(Preference preference) {
            // Passes the shortcut id "sunriseShortcut" and the action "startSunrise", together
            // with the nature icon and the sunrise texts.
            SettingsUtils.requestPinShortcut2(appContext, "sunriseShortcut", R.drawable.wakeup_nature, R.string.sunrise, R.string.start_sunrise, "startSunrise");
            return true;
        }

        /**
         * When sound is active, plays the first sound channel as a preview; otherwise it stops the
         * preview.
         */
        private void updateSunriseLight() {
            if(alarmState.alarm.soundActive)
                player.play(appContext,0.5f,false,false,false, alarmState.alarm.soundChannels[0].createSound(appContext), 3, true);
            else
                player.stop();
        }

        @Override
        public void refreshUi() {
            changePreference.setIcon(SettingsUtils.getDrawableId(appContext, alarmState.alarm.iconFile));
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent intentData) {
            // super runs first for every result. Only an OK result for request 1 parses the
            // returned intent and then calls reloadSettings.
            super.onActivityResult(requestCode, resultCode, intentData);
            if(resultCode == Activity.RESULT_OK && requestCode == 1) {
                new AlarmEditRequest().readFromIntent(intentData);
                reloadSettings();
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            final AlarmNoTimeEasySettingsFragment fragment = this;
            addPreferencesFromResource(R.xml.pref_alarm_no_time_easy);
            // Only a newly added alarm, on first creation, starts the preview; a restored instance
            // does not.
            if (savedInstanceState == null && alarmState.added)
                updateSunriseLight();

            Preference preference = findPreference("article");
            SettingsUtils.bindClickListener(appContext, preference, preference1 -> fragment.onArticleClick(preference1));

            changePreference = findPreference("change");
            SettingsUtils.bindClickListener(appContext, changePreference, preference1 -> fragment.onChangeClick(preference1));

            preference = findPreference("settings");
            SettingsUtils.bindClickListener(appContext, preference, preference1 -> fragment.onSettingsClick(preference1));

            preference = findPreference("shortcutSunrise");
            // The shortcut entry is removed for a new alarm (isNew) or when pinning is
            // unsupported, so the click handler is bound only in the remaining case.
            if (alarmState.isNew || !SettingsUtils.canPinShortcut(appContext))
                SettingsUtils.removePreferenceFromScreen(this, preference);
            else
                SettingsUtils.bindClickListener(appContext, preference, preference1 -> fragment.onSunriseShortcutClick(preference1));
            // Runs last because refreshUi needs changePreference, which is assigned above.
            refreshUi();
        }
    }
}
