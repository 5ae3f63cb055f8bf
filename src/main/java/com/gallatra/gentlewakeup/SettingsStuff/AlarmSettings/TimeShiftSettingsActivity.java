/*
 * Hosts a preference screen that spreads a change of an alarm's wake-up time over several days. In
 * time-shift mode it works toward a target region and date. In time-change mode it works toward
 * the next time zone transition, and alarmState.timeChangeMode selects the mode. Each picker or
 * dialog callback writes one field of alarmState.alarm and then calls updateTimeShiftSwitch. That
 * method refreshes the preferences and passes, as the changed flag, whether the adjust mode
 * matching the screen's mode is on. Summaries are computed from the adjusted settings that
 * getShiftAlarm returns. Time-change mode removes the zone and date preferences and stores the
 * step in timeChangeMinutes instead of timeShiftMinutes.
 */
package com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.text.format.DateUtils;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.gallatra.gentlewakeup.R;

import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsActivity;

import java.util.Calendar;

import app.settings2.SettingsUtils;

public class TimeShiftSettingsActivity extends BaseSettingsActivity {
    TimeShiftSettingsFragment settingsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        settingsFragment = new TimeShiftSettingsFragment();
        showFragment(settingsFragment, savedInstanceState);
        // These fields are assigned after showFragment. alarmState is read here from the activity
        // intent, and it is read again from the same intent in the base fragment's onCreate.
        settingsFragment.sharedPrefs = SettingsUtils.getAppPreferences(this);
        settingsFragment.alarmState.readFromIntent(getIntent());
        // Time-change mode relabels the whole screen; the fragment relabels its own preferences.
        if (settingsFragment.alarmState.timeChangeMode) {
            setTitle(R.string.gentle_time_change);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Fragment that holds the time shift preferences. All edits go into alarmState.alarm.
     */
    public static class TimeShiftSettingsFragment extends AlarmSettingsFragment {
        Preference wakeupTimePref;
        SwitchPreference gentleTimeShiftSwitch;
        Preference targetTimeZonePref;
        Preference shiftDaysPref;
        SwitchPreference useSleepHoursSwitch;
        Preference sleepHoursPref;
        Preference shiftStepPref;
        Preference targetDatePref;
        Preference wakeupTimesListPref;
        public SharedPreferences sharedPrefs;

        /**
         * Builds the settings used for previews. In time-change mode the copy gets TIME_CHANGE,
         * repeat "no" and a target date at the edited alarm's next zone change. Otherwise
         * TIME_SHIFT is set. The mode is set even while the switch is off, so the summaries show
         * what enabling it would give.
         */
        AlarmSettings getShiftAlarm() {
            AlarmSettings shifted = alarmState.alarm.copySettings();
            if (alarmState.timeChangeMode) {
                shifted.adjustWakeupTime = AlarmSettings.AdjustMode.TIME_CHANGE;
                SettingsUtils.applyRepeatMode("no", shifted);
                long nextTransition = SettingsUtils.findNextTimeZoneChange(alarmState.alarm);
                shifted.setTargetDate(nextTransition);
            } else {
                shifted.adjustWakeupTime = AlarmSettings.AdjustMode.TIME_SHIFT;
            }
            return shifted;
        }

        @Override
        public void refreshUi() {
            AlarmSettings shiftAlarm = getShiftAlarm();
            long now = System.currentTimeMillis();
            long earliestImmediate = alarmState.alarm.wakeTimeWithLightLead(now);
            long targetMillis = shiftAlarm.targetDateMillis();

            // The preview uses the later of the target date and the earliest wake time reachable
            // from now. A target date already in the past therefore shows the next reachable wake
            // time instead.
            long previewWait = Math.max(targetMillis, earliestImmediate);
            String wakeupText = SettingsUtils.formatTargetTime
                    (appContext, activityLauncher.appSettings, shiftAlarm,previewWait, false);
            wakeupTimePref.setSummary(wakeupText);
            targetTimeZonePref.setSummary(SettingsUtils.formatGmtOffset
                    (alarmState.alarm.targetTimeZoneShift, alarmState.alarm.targetTimeZoneShift, System.currentTimeMillis()));
            gentleTimeShiftSwitch.setSummary(getShiftSummary(shiftAlarm));
            shiftDaysPref.setSummary(String.format(
                    appContext.getString(R.string.x_days), shiftAlarm.shiftCount()));
            sleepHoursPref.setEnabled(alarmState.alarm.useSleepHours);
            sleepHoursPref.setSummary(String.format(
                    appContext.getString(R.string.x_hours), alarmState.alarm.timeShiftSleepHours));
            shiftStepPref.setSummary(String.format(appContext.getString(R.string.num_min), shiftAlarm.getTimeShiftMinutes()));
            Calendar cal = Calendar.getInstance();
            // targetMonth is passed unchanged, so it is zero-based like Calendar.MONTH and the
            // DatePicker month stored in onTargetDateSet. The millisecond field has to be cleared
            // separately because this set call leaves it untouched.
            cal.set(alarmState.alarm.targetYear, alarmState.alarm.targetMonth, alarmState.alarm.targetDay, 0, 0, 0);
            cal.set(Calendar.MILLISECOND, 0);
            targetDatePref.setSummary(DateUtils.formatDateTime(appContext, cal.getTimeInMillis(), 0));
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_alarm_time_shift);

            // Gets the preference
            wakeupTimePref = findPreference("wakeupTime");
            // In time-change mode the time picked here is the final time reached after the change,
            // so the title says so.
            if (alarmState.timeChangeMode) wakeupTimePref.setTitle(R.string.final_wake_up_time);
            SettingsUtils.bindClickListener(appContext, wakeupTimePref, v -> showWakeupTimePicker(v));

            // Gets the switch preference
            gentleTimeShiftSwitch=(SwitchPreference)findPreference("gentleTimeShift");
            if (alarmState.timeChangeMode) {
                gentleTimeShiftSwitch.setTitle(R.string.gentle_time_change);
                // The switch shows on only when the alarm's adjust mode matches this screen's
                // mode. A TIME_SHIFT alarm opened in time-change mode appears off.
                gentleTimeShiftSwitch.setChecked(alarmState.alarm.adjustWakeupTime == AlarmSettings.AdjustMode.TIME_CHANGE);
            } else {
                gentleTimeShiftSwitch.setChecked(alarmState.alarm.adjustWakeupTime == AlarmSettings.AdjustMode.TIME_SHIFT);
            }
            // Request code 901 is the one AlarmSettingsFragment.onActivityResult skips when
            // reading alarm data.
            SettingsUtils.applyPremiumLock(gentleTimeShiftSwitch, appContext, settingsActivity, activityLauncher, 901,
                    (p, v) -> onGentleTimeShiftChanged(p,v), null );

            targetTimeZonePref=findPreference("targetTimeZone");
            // In time-change mode getShiftAlarm derives the target date from the next transition,
            // so the zone and date pickers are removed. refreshUi still sets summaries on the
            // references kept here.
            if (alarmState.timeChangeMode) {
                SettingsUtils.removePreferenceFromScreen(this, targetTimeZonePref);
            } else {
                SettingsUtils.bindClickListener(appContext, targetTimeZonePref, v -> showRegionPicker(v));
            }

            shiftDaysPref = findPreference("timeShiftDays");
            SettingsUtils.bindClickListener(appContext, shiftDaysPref, v -> showShiftDaysDialog(v));

            useSleepHoursSwitch = (SwitchPreference) findPreference("useSleepHours");
            useSleepHoursSwitch.setChecked(alarmState.alarm.useSleepHours);
            SettingsUtils.bindChangeListener(appContext, useSleepHoursSwitch, (p, v) -> onUseSleepHoursChanged(p, v));

            sleepHoursPref = findPreference("timeShiftSleepHours");
            SettingsUtils.bindClickListener(appContext, sleepHoursPref, v -> showSleepHoursDialog(v));

            shiftStepPref = findPreference("timeShiftStep");
            SettingsUtils.bindClickListener(appContext, shiftStepPref, v -> showShiftStepDialog(v));

            targetDatePref=findPreference("targetDate");
            if (alarmState.timeChangeMode) {
                SettingsUtils.removePreferenceFromScreen(this, targetDatePref);
            } else {
                SettingsUtils.bindClickListener(appContext, targetDatePref, v -> showTargetDatePicker(v));
            }

            wakeupTimesListPref=findPreference("wakeupTimesList");
            SettingsUtils.bindClickListener(appContext, wakeupTimesListPref, v -> showWakeupTimesList(v));

            refreshUi();
        }

        public String getShiftSummary(AlarmSettings shiftAlarm) {
            if (alarmState.timeChangeMode) {
                return SettingsUtils.getTimeChangeText(appContext, activityLauncher.appSettings, shiftAlarm);
            } else {
                return SettingsUtils.describeTimeShift(appContext, activityLauncher.appSettings, shiftAlarm);
            }
        }

        private boolean showRegionPicker(Preference v) {
            SettingsUtils.showTimeZoneRegionPicker(appContext, appContext.getString(R.string.select_main_region),
                    this::setRegion);
            return true;
        }

        private void setRegion(String region) {
            alarmState.alarm.targetTimeZoneShift=region;
            updateTimeShiftSwitch();
        }

        private boolean showShiftDaysDialog(Preference v) {
            SettingsUtils.showFloatInputDialog(appContext, appContext.getString(R.string.enter_number),
                    String.valueOf(getShiftAlarm().shiftCount()), false, true,
                    this::setShiftCount);
            return true;
        }

        /**
         * Turns a day count into a step in minutes. The day count is clamped to at least 1 and
         * rounded, the total offset in minutes is divided by it, and the result is rounded up with
         * a floor of 1. A 180-minute offset over 4 days gives 45; over 7 days ceil(25.7) gives 26.
         * A zero offset gives 1.
         */
        private void setShiftCount(float days) {
            long intDays=Math.round(Math.max(days,1));
            long totalMinutes=java.util.concurrent.TimeUnit.MILLISECONDS.toMinutes(Math.abs(getShiftAlarm().timeShiftOffset()));
            int intStep= (int)Math.max(1,Math.ceil(totalMinutes / (float) intDays));
            storeShiftValue(intStep);

            updateTimeShiftSwitch();
        }

        private boolean onUseSleepHoursChanged(Preference preference, Object newValue) {
            // The switch supplies its new state as a Boolean.
            alarmState.alarm.useSleepHours=(Boolean) newValue;
            notifyChanged();
            return true;
        }

        private boolean showSleepHoursDialog(Preference v) {
            SettingsUtils.showFloatInputDialog(appContext, appContext.getString(R.string.enter_number),
                    String.valueOf(alarmState.alarm.timeShiftSleepHours),true,true,
                    this::setSleepHours);
            return true;
        }

        private void setSleepHours(float value) {
            // Values below 1 are raised to 1 before rounding, so 0.4 is stored as 1 and 7.6 as 8.
            alarmState.alarm.timeShiftSleepHours=Math.round(Math.max(value,1));
            updateTimeShiftSwitch();
        }

        private boolean onGentleTimeShiftChanged(Preference preference, Object newValue) {
            if ((Boolean) newValue) {
                // Turning the switch on selects the mode of this screen. Turning it off sets NO in
                // either mode.
                if (alarmState.timeChangeMode) {
                    alarmState.alarm.adjustWakeupTime = AlarmSettings.AdjustMode.TIME_CHANGE;
                } else {
                    alarmState.alarm.adjustWakeupTime = AlarmSettings.AdjustMode.TIME_SHIFT;
                }
            }
            else
                alarmState.alarm.adjustWakeupTime= AlarmSettings.AdjustMode.NO;
            updateTimeShiftSwitch();
            return true;
        }

        /**
         * The changed flag is true only while the matching mode is on. So persistAlarm switches an
         * inactive alarm on only when shifting is enabled.
         */
        private void updateTimeShiftSwitch() {
            if (alarmState.timeChangeMode) {
                refreshPreferences(alarmState.alarm.adjustWakeupTime == AlarmSettings.AdjustMode.TIME_CHANGE);
            } else {
                refreshPreferences(alarmState.alarm.adjustWakeupTime == AlarmSettings.AdjustMode.TIME_SHIFT);
            }
        }

        private boolean showShiftStepDialog(Preference v) {
            SettingsUtils.showFloatInputDialog(appContext, appContext.getString(R.string.enter_number),
                    String.valueOf(getShiftAlarm().getTimeShiftMinutes()), false, true,
                    this::setShiftStep);
            return true;
        }

        private void setShiftStep(float minutes) {
            // A step below 1 is raised to 1 minute, then rounded.
            storeShiftValue(Math.round(Math.max(minutes,1)));
            updateTimeShiftSwitch();
        }

        /**
         * Both dialogs write through here, so the mode decides which minutes field receives the
         * step.
         */
        private void storeShiftValue(int minutes) {
            if (alarmState.timeChangeMode) {
                alarmState.alarm.timeChangeMinutes = minutes;
            } else {
                alarmState.alarm.timeShiftMinutes = minutes;
            }
        }

        private boolean showTargetDatePicker(Preference v) {
            DatePickerDialog.OnDateSetListener onTargetDateSetListener = this::onTargetDateSet;
            // The picker opens on the stored date, with the month zero-based.
            DatePickerDialog tpd = new DatePickerDialog(appContext, onTargetDateSetListener,
                    alarmState.alarm.targetYear, alarmState.alarm.targetMonth, alarmState.alarm.targetDay);
            tpd.show();
            return true;
        }

        private void onTargetDateSet(DatePicker dp, int year, int month, int day){
            alarmState.alarm.targetDay = day;
            alarmState.alarm.targetMonth = month;
            alarmState.alarm.targetYear = year;
            updateTimeShiftSwitch();
        }

        private boolean showWakeupTimesList(Preference v) {
            // Lists the wake-up times of the adjusted alarm from getShiftAlarm, not of the
            // unadjusted one.
            AlarmSettings shiftAlarm = getShiftAlarm();
            String message = SettingsUtils.buildAlarmSummary(appContext, activityLauncher.appSettings, shiftAlarm);
            SettingsUtils.showMessageDialog(message, appContext);
            return true;
        }

        private boolean showWakeupTimePicker(Preference v) {
            TimePickerDialog.OnTimeSetListener onTimeSetListener = this::onWakeupTimeSet;
            TimePickerDialog mTimePicker = new TimePickerDialog(appContext, onTimeSetListener,
                    alarmState.alarm.wakeUpHour, alarmState.alarm.wakeUpMinute,
                    activityLauncher.appSettings.show24Hours);
            // Back presses and outside taps do not close the picker; its own buttons still do.
            mTimePicker.setCancelable(false);
            mTimePicker.show();
            return true;
        }

        private void onWakeupTimeSet(TimePicker timePicker, int hours, int minutes) {
            alarmState.alarm.wakeUpHour=hours;
            alarmState.alarm.wakeUpMinute=minutes;
            updateTimeShiftSwitch();
        }
    }
}
