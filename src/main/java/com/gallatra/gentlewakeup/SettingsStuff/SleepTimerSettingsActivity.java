/*
 * Edits the sleep timer preset held in activityLauncher.appSettings: its duration, what happens
 * when it finishes, the fall-asleep text, the info switch, and the sound, light, quick and
 * meditation sub-screens. onCreate loads the XML, seeds each preference from the stored values and
 * binds handlers. Each change handler writes one field and then calls reloadSettings. Sub-screens
 * open through SettingsUtils.openFallSettings with request code 0, and their returned result
 * replaces the whole preset. Premium locking removes the when-finished, quick and meditation
 * entries.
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
import com.gallatra.gentlewakeup.SettingsStuff.FallSettings.FallSettingsLightActivity;
import com.gallatra.gentlewakeup.SettingsStuff.FallSettings.FallSettingsMeditationActivity;
import com.gallatra.gentlewakeup.SettingsStuff.FallSettings.FallSettingsQuickActivity;
import com.gallatra.gentlewakeup.SettingsStuff.FallSettings.FallSettingsSoundActivity;

import app.settings.BaseSettingsFragment;

import app.settings2.SettingsUtils;

import breath.AlarmProfileIntent;

/**
 * Detailed sleep timer settings that edit activityLauncher.settings.sleepTimerSound in place.
 */
public class SleepTimerSettingsActivity extends BaseSettingsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showFragment(new SleepTimerSettingsFragment(), savedInstanceState);
    }

    public static class SleepTimerSettingsFragment extends BaseSettingsFragment {

        /**
         * Assigned in onCreate before its final refreshUi call, which reads them.
         */
        Preference quickSettingsPreference;
        Preference meditationSettingsPreference;
        ListPreference durationPreference;
        ListPreference whenFinishedPreference;
        Preference lightSettingsPreference;
        Preference soundSettingsPreference;
        EditTextPreference fallTextPreference;

        /**
         * Reads only from activityLauncher.appSettings, so the summaries follow the shared
         * settings rather than what the preferences store. Example: durationMinutes 60 shows the
         * duration entry label matching 60.
         */
        @Override
        public void refreshUi() {
            durationPreference.setSummary(SettingsUtils.getEntryLabel(activityLauncher.appSettings.sleepTimerSound.durationMinutes, durationPreference));
            // whenFinishedPreference and quickSettingsPreference are used here even after onCreate
            // removed them for premium lock. removePreference only detaches them from the screen,
            // and the fields still hold the objects.
            whenFinishedPreference.setSummary(SettingsUtils.getEntryForValue(activityLauncher.appSettings.sleepTimerWhenFinished, whenFinishedPreference));

            SettingsUtils.setFallTimeSummary(appContext, soundSettingsPreference,
                    activityLauncher.appSettings.sleepTimerSound.soundActive, activityLauncher.appSettings.sleepTimerSound.soundStartMinutes);
            SettingsUtils.setFallTimeSummary(appContext, lightSettingsPreference,
                    activityLauncher.appSettings.sleepTimerSound.lightActive, activityLauncher.appSettings.sleepTimerSound.lightStartMinutes);
            SettingsUtils.setBreathSummary(appContext, quickSettingsPreference,
                    activityLauncher.appSettings.sleepTimerSound);

            fallTextPreference.setSummary(activityLauncher.appSettings.sleepTimerSound.fallText);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_sleep_timer);

            // Looked up before the premium check and kept in the field in both branches, because
            // refreshUi uses it either way.
            whenFinishedPreference = (ListPreference) findPreference("sleepTimerWhenFinished");
            if (SettingsUtils.isPremiumLocked()) {
                getPreferenceScreen().removePreference(whenFinishedPreference);
            } else {
                whenFinishedPreference.setValue(String.valueOf(activityLauncher.appSettings.sleepTimerWhenFinished));
                SettingsUtils.bindChangeListener(appContext, whenFinishedPreference,
                        (p, o) -> onWhenFinishedChanged(p, o));
            }

            durationPreference = (ListPreference) findPreference("sleepTimerDuration");
            // The list holds minutes as strings, e.g. 60 becomes "60", so an entry value must
            // equal that text for the row to show as selected.
            durationPreference.setValue(String.valueOf(activityLauncher.appSettings.sleepTimerSound.durationMinutes));
            // The lock helper gets request code 901 and the change listener. That listener writes
            // only durationMinutes.
            SettingsUtils.applyPremiumLock(durationPreference, appContext, settingsActivity,
                    activityLauncher, 901, new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            // Integer.valueOf needs every entry value to be a decimal integer
                            // string; any other value throws NumberFormatException.
                            activityLauncher.appSettings.sleepTimerSound.durationMinutes = Integer.valueOf((String)newValue);
                            reloadSettings();
                            return true;
                        }
                    }, null);

            lightSettingsPreference = findPreference("sleepTimerLightSettings");
            SettingsUtils.bindClickListener(appContext, lightSettingsPreference,
                    p -> onLightSettingsClicked(p));

            soundSettingsPreference = findPreference("sleepTimerSoundSettings");
            SettingsUtils.bindClickListener(appContext, soundSettingsPreference,
                    p -> onSoundSettingsClicked(p));

            quickSettingsPreference = findPreference("sleepTimerQuickSettings");
            // Same removal pattern as the when-finished entry: the field keeps the preference so
            // refreshUi can still set its breath summary.
            if (SettingsUtils.isPremiumLocked()) {
                getPreferenceScreen().removePreference(quickSettingsPreference);
            } else {
                SettingsUtils.bindClickListener(appContext, quickSettingsPreference,
                        (Preference p) -> {
                            return onQuickSettingsClicked(p);
                        });
            }

            meditationSettingsPreference = findPreference("sleepTimerMeditationSettings");
            if (SettingsUtils.isPremiumLocked()) {
                getPreferenceScreen().removePreference(meditationSettingsPreference);
            } else {
                SettingsUtils.bindClickListener(appContext, meditationSettingsPreference,
                        p -> onMeditationSettingsClicked(p));
            }

            fallTextPreference = (EditTextPreference)findPreference("fallText");
            // Seeded with the stored text, so the edit dialog opens on the current value.
            fallTextPreference.setText(activityLauncher.appSettings.sleepTimerSound.fallText);
            SettingsUtils.bindChangeListener(appContext, fallTextPreference,
                    (p, o) -> onFallTextChanged(p, o));

            SwitchPreference switchPreference = (SwitchPreference) findPreference("fallShowInfo");
            switchPreference.setChecked(activityLauncher.appSettings.sleepTimerSound.showInfo);
            SettingsUtils.bindChangeListener(appContext, switchPreference,
                    (p, value) -> onFallShowInfoChanged(p, value));

            Preference articlePreference = findPreference("article");
            SettingsUtils.bindClickListener(appContext, articlePreference,
                    p -> onArticleClicked(p));

            refreshUi();
        }

        private boolean onArticleClicked(Preference p) {
            SettingsUtils.logArticleOpened(appContext, "lull");
            SettingsUtils.openWebsite(appContext, "http://sleep-articles.example/articles/how-to-fall-asleep-faster");
            return true;
        }

        private boolean onFallShowInfoChanged(Preference preference, Object newValue) {
            // SwitchPreference delivers its new state as a Boolean, which this cast relies on.
            activityLauncher.appSettings.sleepTimerSound.showInfo = (Boolean) newValue;
            reloadSettings();
            return true;
        }

        private boolean onFallTextChanged(Preference preference, Object newValue) {
            activityLauncher.appSettings.sleepTimerSound.fallText = (String) newValue;
            reloadSettings();
            return true;
        }

        private boolean onMeditationSettingsClicked(Preference p) {
            // All four sub-screens get the same preset object and request code 0, so their results
            // share the one path in onActivityResult.
            SettingsUtils.openFallSettings(this, activityLauncher, activityLauncher.appSettings.sleepTimerSound, 0,
                    FallSettingsMeditationActivity.class);
            return true;
        }

        private boolean onQuickSettingsClicked(Preference p) {
            SettingsUtils.openFallSettings(this, activityLauncher, activityLauncher.appSettings.sleepTimerSound, 0,
                    FallSettingsQuickActivity.class);
            return true;
        }

        private boolean onSoundSettingsClicked(Preference p) {
            SettingsUtils.openFallSettings(this, activityLauncher, activityLauncher.appSettings.sleepTimerSound, 0,
                    FallSettingsSoundActivity.class);
            return true;
        }

        private boolean onLightSettingsClicked(Preference p) {
            SettingsUtils.openFallSettings(this, activityLauncher, activityLauncher.appSettings.sleepTimerSound, 0,
                    FallSettingsLightActivity.class);
            return true;
        }

        private boolean onWhenFinishedChanged(Preference preference, Object newValue) {
            // Stores the chosen entry value as is, e.g. "nightMode", the same value
            // SleepTimerChooseFragment writes for the night clock preset.
            activityLauncher.appSettings.sleepTimerWhenFinished = (String) newValue;
            reloadSettings();
            return true;
        }

        /**
         * A request 0 result replaces the whole sleepTimerSound object with the one read from
         * the returned intent.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Runs for every result, before the request-0 check.
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
                AlarmProfileIntent intent = new AlarmProfileIntent();
                intent.readFromIntent(data);
                // The reference is replaced, not updated, and every handler and refreshUi reaches
                // it through activityLauncher.appSettings, so they all see the new object.
                activityLauncher.appSettings.sleepTimerSound = intent.breath;
                reloadSettings();
            }
        }
    }
}
