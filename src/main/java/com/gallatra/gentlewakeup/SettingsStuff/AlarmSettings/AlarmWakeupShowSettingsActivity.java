/*
 * Edits what one alarm shows at wake-up and how long each part stays on screen. The activity hosts
 * WakeupShowSettingsFragment, which loads pref_alarm_wakeup_show_settings and seeds each
 * preference from alarmState.alarm. It binds each preference to a listener that writes the new
 * value back into the alarm and calls notifyChanged. Durations are typed into a float dialog and
 * rounded, and list choices are translated between string keys and the ints the alarm stores. The
 * transparency slider previews its value on a dialog view while dragging. refreshUi, run at the
 * end of onCreate, rewrites summaries and enables or disables each dependent entry according to
 * the switch it belongs to.
 */
package com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.view.View;
import android.widget.SeekBar;

import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.Tools.SliderPreference;

import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsActivity;

import app.settings2.FloatValueListener;
import app.settings2.SettingsUtils;
import app.settings2.SliderListener;

public class AlarmWakeupShowSettingsActivity extends BaseSettingsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WakeupShowSettingsFragment fragment = new WakeupShowSettingsFragment();
        showFragment(fragment, savedInstanceState);
    }

    /**
     * Each field is looked up once in onCreate and read again by refreshUi, so the keys must exist
     * in the layout.
     */
    public static class WakeupShowSettingsFragment extends AlarmSettingsFragment {
        SwitchPreference autoSlide;
        SwitchPreference weatherCompactView;
        SwitchPreference countdownCompactView;
        SwitchPreference weatherAnimation;
        SwitchPreference showClothesSymbols;
        ListPreference clothesProfile;
        ListPreference weatherStartPeriod;
        Preference weatherPresentDuration;
        Preference countdownsPresentDuration;
        SwitchPreference showCountdowns;
        SwitchPreference showGoodMorning;
        SwitchPreference showWorkout;
        SwitchPreference autoStartWorkout;
        EditTextPreference goodMorningText;
        Preference goodMorningPresentDuration;
        Preference workoutPresentDuration;
        SliderPreference infoAlphaWakeupShow;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_alarm_wakeup_show_settings);

            // Seeds the slider with the stored alpha and sets its minimum to 0.1.
            infoAlphaWakeupShow = (SliderPreference) findPreference("infoAlphaWakeupShow");
            infoAlphaWakeupShow.setMinValue(0.1f);
            infoAlphaWakeupShow.setCurrentValue(alarmState.alarm.infoAlphaWakeupShow);
            // While dragging, the listener only changes dialogView's alpha as a live preview; the
            // model is written only through onInfoAlphaChanged. Canceling does nothing here.
            infoAlphaWakeupShow.listener = new SliderListener() {
                @Override
                public void onSliderCanceled() {

                }

                @Override
                public void onSliderChanged(SeekBar seekBar, float newValue, boolean Final,
                        View dialogView) {
                    infoAlphaWakeupShow.dialogView.setAlpha(newValue);
                }
            };
            infoAlphaWakeupShow.setOnPreferenceChangeListener(this::onInfoAlphaChanged);
            // On click, applyInfoAlpha sets dialogView to the stored alpha, so the preview starts
            // from the saved value; this relies on dialogView being available at click time.
            SettingsUtils.bindClickListener(appContext, infoAlphaWakeupShow, this::applyInfoAlpha);

            weatherPresentDuration = findPreference("weatherPresentDuration");
            // Opens a float dialog prefilled with the current seconds and rounds the entered
            // number before storing it, for example 7.6 → 8 and 7.4 → 7. The listener goes to
            // applyPremiumLock as the click listener, with no change listener.
            SettingsUtils.applyPremiumLock(weatherPresentDuration, appContext, settingsActivity,
                    activityLauncher, 901, null, new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            SettingsUtils.showFloatInputDialog(appContext,
                                    appContext.getString(R.string.enter_number),
                                    String.valueOf(alarmState.alarm.weatherPresentDuration), false,
                                    false,
                                    new FloatValueListener() {
                                        @Override
                                        public void onValue(float number) {
                                            alarmState.alarm.weatherPresentDuration = Math.round(number);
                                            notifyChanged();
                                        }
                                    });
                            return false;
                        }
                    });

            // Same dialog-and-round pattern as the weather duration, writing
            // countdownsPresentDuration.
            countdownsPresentDuration = findPreference("countdownsPresentDuration");
            SettingsUtils.applyPremiumLock(countdownsPresentDuration, appContext, settingsActivity,
                    activityLauncher, 901, null, new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            SettingsUtils.showFloatInputDialog(appContext,
                                    appContext.getString(R.string.enter_number),
                                    String.valueOf(alarmState.alarm.countdownsPresentDuration), false,
                                    false,
                                    new FloatValueListener() {
                                        @Override
                                        public void onValue(float number) {
                                            alarmState.alarm.countdownsPresentDuration = Math.round(number);
                                            notifyChanged();
                                        }
                                    });
                            return false;
                        }
                    });

            // showGoodMorning is bound again further down with onShowGoodMorningChanged; both
            // handlers write the same alarm field.
            showGoodMorning = (SwitchPreference) findPreference("showGoodMorning");
            showGoodMorning.setChecked(alarmState.alarm.showGoodMorning);
            SettingsUtils.bindChangeListener(appContext, showGoodMorning,
                    this::onGoodMorningSwitchChanged);

            autoSlide = (SwitchPreference) findPreference("autoSlide");
            autoSlide.setChecked(alarmState.alarm.autoSlide);
            SettingsUtils.bindChangeListener(appContext, autoSlide, this::setAutoSlide);

            weatherCompactView = (SwitchPreference) findPreference("weatherCompactView");
            weatherCompactView.setChecked(alarmState.alarm.weatherCompactView);
            SettingsUtils.bindChangeListener(appContext, weatherCompactView,
                    this::setWeatherCompactView);

            countdownCompactView = (SwitchPreference) findPreference("countdownCompactView");
            countdownCompactView.setChecked(alarmState.alarm.countdownCompactView);
            SettingsUtils.bindChangeListener(appContext, countdownCompactView,
                    this::setCountdownCompactView);

            // The stored text is shown in the editor; refreshUi also uses it as the summary.
            goodMorningText = (EditTextPreference) findPreference("goodMorningText");
            goodMorningText.setText(alarmState.alarm.goodMorningText);
            SettingsUtils
                    .bindChangeListener(appContext, goodMorningText, this::setGoodMorningText);

            // Same dialog-and-round pattern, writing goodMorningPresentDuration; refreshUi enables
            // it only while the good morning switch is on.
            goodMorningPresentDuration = findPreference("goodMorningPresentDuration");
            SettingsUtils.applyPremiumLock(goodMorningPresentDuration, appContext, settingsActivity,
                    activityLauncher, 901, null, new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            SettingsUtils.showFloatInputDialog(appContext,
                                    appContext.getString(R.string.enter_number),
                                    String.valueOf(
                                            alarmState.alarm.goodMorningPresentDuration), false,
                                    false,
                                    new FloatValueListener() {
                                        @Override
                                        public void onValue(float number) {
                                            alarmState.alarm.goodMorningPresentDuration = Math.round(number);
                                            notifyChanged();
                                        }
                                    });
                            return false;
                        }
                    });

            weatherAnimation = (SwitchPreference) findPreference("weatherAnimation");
            weatherAnimation.setChecked(alarmState.alarm.weatherAnimation);
            SettingsUtils
                    .bindChangeListener(appContext, weatherAnimation, this::setWeatherAnimation);

            showClothesSymbols = (SwitchPreference) findPreference("showClothesSymbols");
            showClothesSymbols.setChecked(alarmState.alarm.showClothesSymbols);
            SettingsUtils.bindChangeListener(appContext, showClothesSymbols,
                    this::setClothesSymbols);

            showGoodMorning = (SwitchPreference) findPreference("showGoodMorning");
            showGoodMorning.setChecked(alarmState.alarm.showGoodMorning);
            SettingsUtils.bindChangeListener(appContext, showGoodMorning,
                    this::onShowGoodMorningChanged);

            showCountdowns = (SwitchPreference) findPreference("showCountdowns");
            showCountdowns.setChecked(alarmState.alarm.showCountdowns);
            SettingsUtils.bindChangeListener(appContext, showCountdowns,
                    this::setCountdownsEnabled);

            // The alarm stores clothIndex as an int while the list holds strings;
            // onClothesProfileChanged parses the value back, and refreshUi reloads the entries
            // from app settings.
            clothesProfile = (ListPreference) findPreference("clothesProfile");
            clothesProfile.setValue(String.valueOf(alarmState.alarm.clothIndex));
            SettingsUtils.bindChangeListener(appContext, clothesProfile,
                    this::onClothesProfileChanged);

            // The list uses string keys while the alarm stores an int; getWeatherPeriodKey and
            // parseWeatherPeriodKey translate between the two.
            weatherStartPeriod = (ListPreference) findPreference("weatherStartPeriod");
            weatherStartPeriod.setValue(getWeatherPeriodKey());
            SettingsUtils.applyPremiumLock(weatherStartPeriod, appContext, settingsActivity,
                    activityLauncher, 901, new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            alarmState.alarm.forecastResolution = parseWeatherPeriodKey(
                                    (String) newValue);
                            notifyChanged();
                            return true;
                        }
                    }, null);

            showWorkout = (SwitchPreference) findPreference("showWorkout");
            showWorkout.setChecked(alarmState.alarm.showWorkout);
            SettingsUtils.bindChangeListener(appContext, showWorkout,
                    this::setWorkoutEnabled);

            // Same dialog-and-round pattern, writing workoutPresentDuration; it is enabled only
            // while showWorkout is on.
            workoutPresentDuration = findPreference("workoutPresentDuration");
            SettingsUtils.applyPremiumLock(workoutPresentDuration, appContext, settingsActivity,
                    activityLauncher, 901, null, new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            SettingsUtils.showFloatInputDialog(appContext,
                                    appContext.getString(R.string.enter_number),
                                    String.valueOf(
                                            alarmState.alarm.workoutPresentDuration), false,
                                    false,
                                    new FloatValueListener() {
                                        @Override
                                        public void onValue(float number) {
                                            alarmState.alarm.workoutPresentDuration = Math.round(number);
                                            notifyChanged();
                                        }
                                    });
                            return false;
                        }
                    });

            // The change listener passed to applyPremiumLock is what stores the switch value;
            // refreshUi disables this switch while showWorkout is off.
            autoStartWorkout = (SwitchPreference) findPreference("autoStartWorkout");
            autoStartWorkout.setChecked(alarmState.alarm.autoStartWorkout);
            SettingsUtils
                    .applyPremiumLock(autoStartWorkout, appContext, settingsActivity, activityLauncher,
                            901, new Preference.OnPreferenceChangeListener() {
                                @Override
                                public boolean onPreferenceChange(Preference preference,
                                        Object newValue) {
                                    alarmState.alarm.autoStartWorkout = (boolean) newValue;
                                    notifyChanged();
                                    return true;
                                }
                            }, null);

            refreshUi();
        }

        /**
         * Each change handler casts newValue to the type its preference delivers (Boolean for
         * switches, String for text and lists), stores it, calls notifyChanged and returns true so
         * the preference keeps the new value.
         */
        private boolean setWeatherAnimation(Preference preference, Object newValue) {
            alarmState.alarm.weatherAnimation = (boolean) newValue;
            notifyChanged();
            return true;
        }

        private boolean setClothesSymbols(Preference preference, Object newValue) {
            alarmState.alarm.showClothesSymbols = (boolean) newValue;
            notifyChanged();
            return true;
        }

        private boolean onShowGoodMorningChanged(Preference preference, Object newValue) {
            alarmState.alarm.showGoodMorning = (boolean) newValue;
            notifyChanged();
            return true;
        }

        private boolean onGoodMorningSwitchChanged(Preference preference, Object newValue) {
            alarmState.alarm.showGoodMorning = (Boolean) newValue;
            notifyChanged();
            return true;
        }

        private boolean setAutoSlide(Preference preference, Object newValue) {
            alarmState.alarm.autoSlide = (boolean) newValue;
            notifyChanged();
            return true;
        }

        private boolean setWeatherCompactView(Preference preference, Object newValue) {
            alarmState.alarm.weatherCompactView = (boolean) newValue;
            notifyChanged();
            return true;
        }

        private boolean setCountdownCompactView(Preference preference, Object newValue) {
            alarmState.alarm.countdownCompactView = (boolean) newValue;
            notifyChanged();
            return true;
        }

        private boolean setGoodMorningText(Preference preference, Object newValue) {
            alarmState.alarm.goodMorningText = (String) newValue;
            notifyChanged();
            return true;
        }

        private boolean setCountdownsEnabled(Preference preference, Object newValue) {
            alarmState.alarm.showCountdowns = (boolean) newValue;
            notifyChanged();
            return true;
        }

        private boolean onClothesProfileChanged(Preference preference, Object newValue) {
            // Parses the list's string value, for example "2" → 2; a non-numeric value would throw
            // NumberFormatException.
            alarmState.alarm.clothIndex = Integer.valueOf((String) newValue);
            notifyChanged();
            return true;
        }

        private boolean setWorkoutEnabled(Preference preference, Object newValue) {
            alarmState.alarm.showWorkout = (boolean) newValue;
            notifyChanged();
            return true;
        }

        /**
         * Maps list keys to the stored code: "day" → 0, "week" → 1, "3h" → 2, "1h" → 3. Any other
         * key falls back to 0, the same code as "day". The key must be non-null, since equals is
         * called on it.
         */
        private int parseWeatherPeriodKey(String key) {
            if (key.equals("day")) {
                return 0;
            }
            if (key.equals("week")) {
                return 1;
            }
            if (key.equals("1h")) {
                return 3;
            }
            if (key.equals("3h")) {
                return 2;
            }
            return 0;
        }

        /**
         * Inverse of parseWeatherPeriodKey: 0 → "day", 1 → "week", 2 → "3h", 3 → "1h". Any other
         * code returns an empty string.
         */
        private String getWeatherPeriodKey() {
            if (alarmState.alarm.forecastResolution == 0) {
                return "day";
            }
            if (alarmState.alarm.forecastResolution == 1) {
                return "week";
            }
            if (alarmState.alarm.forecastResolution == 3) {
                return "1h";
            }
            if (alarmState.alarm.forecastResolution == 2) {
                return "3h";
            }
            return "";
        }

        /**
         * The slider's value is unboxed as a Float and stored as is; a value of any other boxed
         * type would throw ClassCastException.
         */
        private boolean onInfoAlphaChanged(Preference preference, Object newValue) {
            alarmState.alarm.infoAlphaWakeupShow = (float) newValue;
            notifyChanged();
            return true;
        }

        /**
         * Resets the preview to the stored alpha when the slider entry is clicked.
         */
        private boolean applyInfoAlpha(Preference preference) {
            infoAlphaWakeupShow.dialogView.setAlpha(alarmState.alarm.infoAlphaWakeupShow);
            return true;
        }

        /**
         * Rewrites summaries and enabled states from the model only, so calling it again is
         * harmless.
         */
        @Override
        public void refreshUi() {
            // The clothing entries are reloaded from app settings on each refresh, before the
            // summary below reads one of them by index.
            SettingsUtils.setClothingEntries(clothesProfile, activityLauncher.appSettings);
            goodMorningPresentDuration.setEnabled(alarmState.alarm.showGoodMorning);
            goodMorningPresentDuration.setSummary(String.format(appContext.getString(R.string.x_seconds),
                    SettingsUtils.roundFloat(alarmState.alarm.goodMorningPresentDuration)));
            goodMorningText.setEnabled(alarmState.alarm.showGoodMorning);
            goodMorningText.setSummary(alarmState.alarm.goodMorningText);
            // The clothes profile, clothes symbols, compact weather view and weather duration all
            // follow weatherAnimation. The good-morning text and duration follow showGoodMorning,
            // the countdown entries follow showCountdowns, and the workout entries follow
            // showWorkout.
            clothesProfile.setEnabled(alarmState.alarm.weatherAnimation);

            // Reads clothingSettings at clothIndex, so clothIndex must be a valid index into that
            // array, or this line throws ArrayIndexOutOfBoundsException.
            clothesProfile.setSummary(
                    appContext.getString(R.string.recommendations_activity) + " "
                            + activityLauncher.appSettings.weatherSettings.clothingSettings[alarmState.alarm.clothIndex].activityName);
            showClothesSymbols.setEnabled(alarmState.alarm.weatherAnimation);

            // Shows the alpha as a whole percentage: 0.35 → "35 %".
            infoAlphaWakeupShow.setSummary(String.format("%.0f %%",
                    alarmState.alarm.infoAlphaWakeupShow * 100));

            weatherPresentDuration.setSummary(String.format(appContext.getString(R.string.x_seconds),
                    SettingsUtils.roundFloat(alarmState.alarm.weatherPresentDuration)));

            weatherCompactView.setEnabled((alarmState.alarm.weatherAnimation));
            weatherPresentDuration.setEnabled((alarmState.alarm.weatherAnimation));
            countdownCompactView.setEnabled(alarmState.alarm.showCountdowns);
            countdownsPresentDuration.setEnabled(alarmState.alarm.showCountdowns);
            countdownsPresentDuration.setSummary(
                    String.format(appContext.getString(R.string.x_seconds),
                            SettingsUtils.roundFloat(alarmState.alarm.countdownsPresentDuration)));

            // Finds the current key in the values array and shows the entry at the same position
            // as the summary.
            weatherStartPeriod.setSummary(SettingsUtils.lookupEntryLabel(getWeatherPeriodKey(),
                    getResources().getStringArray(R.array.weatherTimePeriodEntries),
                    getResources().getStringArray(R.array.weatherTimePeriodValues)));
            workoutPresentDuration.setEnabled((alarmState.alarm.showWorkout));
            workoutPresentDuration.setSummary(String.format(
                    appContext.getString(R.string.x_seconds),
                    SettingsUtils.roundFloat(alarmState.alarm.workoutPresentDuration)));
            autoStartWorkout.setEnabled(alarmState.alarm.showWorkout);
        }
    }
}
