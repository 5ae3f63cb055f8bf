/*
 * Drives the main alarm editor. The activity hosts one settings fragment and owns its SoundManager
 * preview, which it stops on back and on destroy. The fragment shows the wake time, a repeat
 * section rebuilt from the alarm's repeat profile and frequency, and entries that open other alarm
 * screens. Every edit is written into alarmState.alarm and followed by notifyChanged, while
 * refreshUi derives all summaries and the icon from that same object. Results come back through
 * the picker callbacks, IntervalChangeListener, and onActivityResult with request code 4 after a
 * new alarm type is chosen.
 */
package com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.gallatra.gentlewakeup.R;

import app.alarm.device.SoundManager;

import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsActivity;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import app.settings2.AddAlarmPreference;
import app.settings2.SettingsUtils;

import logging.AppLog;

public class AlarmEasyActivity extends BaseSettingsActivity {

    /**
     * Kept so the activity can stop the fragment's player from its own lifecycle callbacks.
     */
    AlarmEasySettingsFragment settingsFragment;

    @Override
    public void onBackPressed() {
        AppLog.Logger.log("", "AlarmEasyActivity onBackPressed");
        // The preview is stopped before super.onBackPressed so it does not keep playing after the
        // screen closes. The delete flow also ends here.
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
        settingsFragment = new AlarmEasySettingsFragment();
        showFragment(settingsFragment, savedInstanceState);
        // The player is built by the activity with itself as context and placed in the fragment's
        // public field, rather than created inside the fragment.
        settingsFragment.player = new SoundManager(this);
    }

    /**
     * Implements both picker listeners itself, so the time and date dialogs report straight back
     * to this fragment.
     */
    public static class AlarmEasySettingsFragment extends AlarmSettingsFragment implements TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener {
        Preference wakeupTimePreference;
        /**
         * rebuildRepeatPreferences clears this container and recreates its children. The fields
         * below that depend on the profile are only assigned when their condition holds, and
         * refreshUi checks them for null.
         */
        PreferenceGroup repeatCategory;
        MultiSelectListPreference weekdaysPreference;
        MultiSelectListPreference monthDaysPreference;
        Preference startDatePreference;
        ListPreference repeatPreference;
        ListPreference frequencyPreference;
        Preference intervalPreference;
        Preference changePreference;
        public SoundManager player;

        /**
         * Opens a number input filled with the current interval. IntervalChangeListener then
         * stores the entered value and calls notifyChanged.
         */
        private boolean onIntervalClick(Preference preference) {
            SettingsUtils.showFloatInputDialog(appContext, appContext.getString(R.string.enter_number), String.valueOf(alarmState.alarm.repeatInterval), false, false, new IntervalChangeListener(this));
            return false;
        }

        /**
         * When sound is active, plays the alarm's first sound channel as a preview; otherwise it
         * stops any preview. It is called when a newly added alarm is first shown and after a new
         * alarm type is chosen.
         */
        private void updateSunriseLight() {
            if(alarmState.alarm.soundActive)
                player.play(appContext,0.5f,false,false,false, alarmState.alarm.soundChannels[0].createSound(appContext), 3, true);
            else
                player.stop();
        }

        /**
         * The branches are tested in order, so an alarm that uses sun time always opens the
         * sundial screen, even if a shift or change is pending. timeChangeMode tells
         * TimeShiftSettingsActivity which of the two pending cases it is handling. Only a plain
         * alarm gets the time picker, which follows the app's 24-hour setting and cannot be
         * cancelled with back or an outside tap.
         */
        private boolean onWakeupTimeClick(TimePickerDialog.OnTimeSetListener fragment, Preference preference) {
            if(alarmState.alarm.usesSunTime()) {
                launchSettingsActivity(SundialSettingsActivity.class);
            } else if(alarmState.alarm.isTimeShiftPending()) {
                alarmState.timeChangeMode = false;
                launchSettingsActivity(TimeShiftSettingsActivity.class);
            } else if(alarmState.alarm.isTimeChangePending()) {
                alarmState.timeChangeMode = true;
                launchSettingsActivity(TimeShiftSettingsActivity.class);
            } else {
                TimePickerDialog dialog = new TimePickerDialog(appContext, fragment, alarmState.alarm.wakeUpHour, alarmState.alarm.wakeUpMinute, activityLauncher.appSettings.show24Hours);
                dialog.setCancelable(false);
                dialog.show();
            }
            return true;
        }

        /**
         * The alarm is cleared first and the null alarm is handed to updateAlarmSettings. The
         * context is then cast to AlarmEasyActivity so its onBackPressed stops the preview and
         * closes the screen; this requires appContext to be that activity.
         */
        private void onDeleteConfirmed(DialogInterface dialog, int id) {
            dialog.cancel();
            alarmState.alarm = null;
            SettingsUtils.updateAlarmSettings(appContext, activityLauncher, alarmState);
            ((AlarmEasyActivity)appContext).onBackPressed();
        }

        private static void onDeleteCancelled(DialogInterface dialog, int id) {
            dialog.cancel();
        }

        /**
         * Nothing is removed until the user confirms. The negative button, or an outside tap on
         * this cancelable dialog, leaves the alarm as it is.
         */
        private void showDeleteDialog(View button) {
            AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
            builder.setMessage(R.string.sureDelete).setCancelable(true).setPositiveButton(R.string.yes, (dialog, id) -> {
                onDeleteConfirmed(dialog, id);
            }).setNegativeButton(R.string.no, (dialog, id) -> {
                onDeleteCancelled(dialog, id);
            });
            AlertDialog alert = builder.create();
            alert.show();
        }

        /**
         * Logs the article opening under the "wakeup" key before opening the page.
         */
        private boolean onArticleClick(Preference preference) {
            SettingsUtils.logArticleOpened(appContext, "wakeup");
            SettingsUtils.openWebsite(appContext, "http://vendor.example/articles/waking-up-more-refreshed/");
            return true;
        }

        /**
         * Request code 4 is the one onActivityResult matches in order to take over the chosen
         * settings.
         */
        private boolean onChangeClick(Preference preference) {
            AlarmSettingsFragment.startSettingsActivity(settingsActivity.fragment, activityLauncher, alarmState, 4, AlarmChooseActivity.class);
            return true;
        }

        private boolean onSettingsClick(Preference preference) {
            launchSettingsActivity(AlarmSettingsActivity.class);
            return true;
        }

        /**
         * The bits are reset to 0 first, so the new set replaces the old days instead of adding to
         * them. For example, {"repeatMondays", "repeatFridays"} leaves only Monday and Friday
         * enabled, and an empty set leaves no weekday bit set. Strings other than the seven names
         * are ignored.
         */
        private boolean onWeekdaysChanged(Preference preference, Object o) {
            Set<String> setObject = (HashSet<String>)o;
            alarmState.alarm.repeatWeekdaysBits = 0;
            if (setObject.contains("repeatMondays"))
                alarmState.alarm.enableWeekday(Calendar.MONDAY);
            if (setObject.contains("repeatTuesdays"))
                alarmState.alarm.enableWeekday(Calendar.TUESDAY);
            if (setObject.contains("repeatWednesdays"))
                alarmState.alarm.enableWeekday(Calendar.WEDNESDAY);
            if (setObject.contains("repeatThursdays"))
                alarmState.alarm.enableWeekday(Calendar.THURSDAY);
            if (setObject.contains("repeatFridays"))
                alarmState.alarm.enableWeekday(Calendar.FRIDAY);
            if (setObject.contains("repeatSaturdays"))
                alarmState.alarm.enableWeekday(Calendar.SATURDAY);
            if (setObject.contains("repeatSundays"))
                alarmState.alarm.enableWeekday(Calendar.SUNDAY);
            notifyChanged();
            return true;
        }

        /**
         * Uses the same replace-not-merge rule as weekdays. Entries are the strings "1" to "31",
         * so {"1", "15"} enables only days 1 and 15, and any other string is ignored.
         */
        private boolean onMonthDaysChanged(Preference preference, Object o) {
            Set<String> setObject = (HashSet<String>)o;

            alarmState.alarm.repeatMonthDaysBits = 0;
            for(int dayOfMonth = 1; dayOfMonth <= 31; dayOfMonth += 1)
                if (setObject.contains(String.valueOf(dayOfMonth)))
                    alarmState.alarm.enableMonthDay(dayOfMonth);

            notifyChanged();
            return true;
        }

        /**
         * Opens on the stored start date. DatePickerDialog takes a zero-based month, and
         * repeatStartMonth is passed to it unchanged. The chosen date arrives in onDateSet.
         */
        private boolean showStartDatePicker(DatePickerDialog.OnDateSetListener fragment, Preference preference) {
            Dialog dialog = new DatePickerDialog(appContext, fragment, alarmState.alarm.repeatStartYear, alarmState.alarm.repeatStartMonth,alarmState.alarm.repeatStartDay);
            dialog.setCancelable(false);
            dialog.show();
            return true;
        }

        /**
         * applyRepeatMode updates the alarm for the chosen profile before the rebuild, because
         * which repeat entries exist depends on the new profile.
         */
        private boolean onRepeatChanged(Preference preference, Object o) {
            SettingsUtils.applyRepeatMode((String)o, alarmState.alarm);
            rebuildRepeatPreferences();
            notifyChanged();
            return true;
        }

        /**
         * A new frequency can swap the weekday list for the month-day list, so the section is
         * rebuilt.
         */
        private boolean onFrequencyChanged(Preference preference, Object o) {
            alarmState.alarm.repeatFrequency = (String)o;
            rebuildRepeatPreferences();
            notifyChanged();
            return true;
        }

        /**
         * Clears the repeat category and recreates its entries from the current profile and
         * frequency. The repeat list is always added; frequency and interval are added only for
         * "customRepeat". For example, "individualWeekdays" yields just the repeat list and the
         * weekday list, while "customRepeat" with "monthly" yields repeat, frequency, interval,
         * month days and start date.
         */
        void rebuildRepeatPreferences() {
            final AlarmEasySettingsFragment fragment = this;
            repeatCategory.removeAll();

            repeatPreference = new ListPreference(appContext);
            repeatPreference.setTitle(R.string.repeat);
            repeatPreference.setEntries(R.array.repeatProfileEntries);
            repeatPreference.setEntryValues(R.array.repeatProfileValues);
            repeatPreference.setValue(alarmState.alarm.repeatProfile);
            // Each rebuild creates new preference objects, so listeners are bound here on every
            // rebuild rather than once in onCreate.
            SettingsUtils.bindChangeListener(appContext, repeatPreference, (preference, o) -> fragment.onRepeatChanged(preference, o));
            repeatCategory.addPreference(repeatPreference);

            if (alarmState.alarm.repeatProfile.equals("customRepeat")) {
                frequencyPreference = new ListPreference(appContext);
                frequencyPreference.setTitle(R.string.frequency);
                frequencyPreference.setEntries(R.array.repeatFrequencyEntries);
                frequencyPreference.setEntryValues(R.array.repeatFrequencyValues);
                frequencyPreference.setValue(alarmState.alarm.repeatFrequency);
                SettingsUtils.bindChangeListener(appContext, frequencyPreference, (preference, o) -> fragment.onFrequencyChanged(preference, o));
                repeatCategory.addPreference(frequencyPreference);
            }

            if (alarmState.alarm.repeatProfile.equals("customRepeat")) {
                intervalPreference = new Preference(appContext);
                intervalPreference.setTitle(R.string.interval);
                SettingsUtils.bindClickListener(appContext, intervalPreference, (preference) -> fragment.onIntervalClick(preference));
                repeatCategory.addPreference(intervalPreference);
            }

            // The weekday choice appears for a weekly custom repeat and for the two per-weekday
            // profiles.
            if ((alarmState.alarm.repeatFrequency.equals("weekly") && alarmState.alarm.repeatProfile.equals("customRepeat")) || alarmState.alarm.repeatProfile.equals("individualWeekdays") || alarmState.alarm.repeatProfile.equals("individualDaysEverySecondWeek")) {
                weekdaysPreference = new MultiSelectListPreference(appContext);
                weekdaysPreference.setTitle(R.string.days_of_week);
                weekdaysPreference.setEntries(R.array.repeatWeekdaysEntries);
                weekdaysPreference.setEntryValues(R.array.repeatWeekdaysValues);
                Set<String> weekDaySet = new HashSet<>();
                // When every day is enabled, the list is shown with nothing checked rather than
                // all seven.
                if (!alarmState.alarm.isEveryDay()) {
                    if (alarmState.alarm.isWeekdayEnabled(Calendar.MONDAY)) weekDaySet.add("repeatMondays");
                    if (alarmState.alarm.isWeekdayEnabled(Calendar.TUESDAY)) weekDaySet.add("repeatTuesdays");
                    if (alarmState.alarm.isWeekdayEnabled(Calendar.WEDNESDAY)) weekDaySet.add("repeatWednesdays");
                    if (alarmState.alarm.isWeekdayEnabled(Calendar.THURSDAY)) weekDaySet.add("repeatThursdays");
                    if (alarmState.alarm.isWeekdayEnabled(Calendar.FRIDAY)) weekDaySet.add("repeatFridays");
                    if (alarmState.alarm.isWeekdayEnabled(Calendar.SATURDAY)) weekDaySet.add("repeatSaturdays");
                    if (alarmState.alarm.isWeekdayEnabled(Calendar.SUNDAY)) weekDaySet.add("repeatSundays");
                }
                weekdaysPreference.setValues(weekDaySet);
                SettingsUtils.bindChangeListener(appContext, weekdaysPreference, (preference, o) -> fragment.onWeekdaysChanged(preference, o));
                repeatCategory.addPreference(weekdaysPreference);
            }

            // The month-day choice appears for a monthly custom repeat or for the per-day-of-month
            // profile.
            if ((alarmState.alarm.repeatFrequency.equals("monthly") && alarmState.alarm.repeatProfile.equals("customRepeat")) || alarmState.alarm.repeatProfile.equals("individualDaysOfMonth")) {
                monthDaysPreference = new MultiSelectListPreference(appContext);
                monthDaysPreference.setTitle(R.string.days_of_month);
                monthDaysPreference.setEntries(R.array.repeatMonthDayEntries);
                monthDaysPreference.setEntryValues(R.array.repeatMonthDayValues);
                Set<String> monthDaySet = new HashSet<>();
                // As with weekdays, all days enabled shows as nothing checked; otherwise days 1 to
                // 31 are tested one by one.
                if(!alarmState.alarm.allMonthDaysEnabled())
                    for(int dayOfMonth = 1; dayOfMonth <= 31; dayOfMonth += 1)
                        if(alarmState.alarm.isMonthDayEnabled(dayOfMonth))
                            monthDaySet.add(String.valueOf(dayOfMonth));
                monthDaysPreference.setValues(monthDaySet);
                SettingsUtils.bindChangeListener(appContext, monthDaysPreference, (preference, o) -> fragment.onMonthDaysChanged(preference, o));
                repeatCategory.addPreference(monthDaysPreference);
            }

            // A start date is offered for "customRepeat", "individualDaysEverySecondWeek" and
            // "everySecondDay".
            if (alarmState.alarm.repeatProfile.equals("customRepeat") || alarmState.alarm.repeatProfile.equals("individualDaysEverySecondWeek") || alarmState.alarm.repeatProfile.equals("everySecondDay")) {
                startDatePreference = new Preference(appContext);
                startDatePreference.setTitle(R.string.start_date);
                SettingsUtils.bindClickListener(appContext, startDatePreference, preference -> fragment.showStartDatePicker(fragment, preference));
                repeatCategory.addPreference(startDatePreference);
            }
        }

        @Override
        public void refreshUi() {
            // The wake-time summary combines the formatted next alarm time with detail text built
            // from the same alarm.
            String nowText = SettingsUtils.formatNextAlarmTime(alarmState.alarm, activityLauncher.appSettings);
            String details = SettingsUtils.buildAlarmDetailsText(appContext, activityLauncher.appSettings, alarmState.alarm, nowText);
            wakeupTimePreference.setSummary(details);
            repeatPreference.setSummary(SettingsUtils.getEntryForValue(alarmState.alarm.repeatProfile, repeatPreference));
            // These null checks cover entries that rebuildRepeatPreferences did not create for the
            // current profile.
            if (frequencyPreference != null)
                frequencyPreference.setSummary(SettingsUtils.getEntryForValue(alarmState.alarm.repeatFrequency, frequencyPreference));
            if(intervalPreference != null) {
                String text = "";
                // An interval of 1 uses the singular text. Any other value fills a format string,
                // so 3 with "daily" gives the every_x_days text formatted with 3. A frequency
                // matching none of the three leaves the summary empty.
                if(alarmState.alarm.repeatInterval == 1) {
                    if(alarmState.alarm.repeatFrequency.equals("daily")) text = appContext.getString(R.string.every_day);
                    else if(alarmState.alarm.repeatFrequency.equals("monthly")) text = appContext.getString(R.string.every_month);
                    else if(alarmState.alarm.repeatFrequency.equals("weekly")) text = appContext.getString(R.string.every_week);
                    intervalPreference.setSummary(text);
                } else {
                    if(alarmState.alarm.repeatFrequency.equals("daily")) text = appContext.getString(R.string.every_x_days);
                    else if(alarmState.alarm.repeatFrequency.equals("monthly")) text = appContext.getString(R.string.every_x_months);
                    else if(alarmState.alarm.repeatFrequency.equals("weekly")) text = appContext.getString(R.string.every_x_weeks);
                    intervalPreference.setSummary(String.format(text, alarmState.alarm.repeatInterval));
                }
            }

            if(weekdaysPreference != null)
                weekdaysPreference.setSummary(SettingsUtils.getDaysDescription(appContext, alarmState.alarm));
            if(monthDaysPreference != null)
                monthDaysPreference.setSummary(SettingsUtils.getRepeatDaysText(appContext, alarmState.alarm));
            if(startDatePreference != null)
                startDatePreference.setSummary(DateUtils.formatDateTime(appContext, alarmState.alarm.startDateMillis(), 0));
            // The icon follows the alarm's iconFile, which changes when a new alarm type is
            // chosen.
            changePreference.setIcon(SettingsUtils.getDrawableId(appContext, alarmState.alarm.iconFile));
        }

        /**
         * For request 4 the returned settings replace the current ones; copyRepeatFields carries
         * the old wake time and repeat over to the new object before the preview and listeners
         * see it.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent intentData) {
            if(requestCode == 4 && resultCode == Activity.RESULT_OK) {
                AlarmSettings oldSettings = alarmState.alarm;
                AlarmEditRequest result = new AlarmEditRequest();
                result.readFromIntent(intentData);
                // The assignment inside the argument runs first, so alarmState.alarm already
                // points to the new object when the old one copies its fields into it.
                oldSettings.copyRepeatFields(alarmState.alarm = result.alarm);
                // Starts or stops the preview to match the sound of the newly chosen settings.
                updateSunriseLight();
                notifyChanged();
            } else {
                super.onActivityResult(requestCode, resultCode, intentData);
            }
            // Runs for every result, including those passed to the superclass.
            refreshUi();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            final AlarmEasySettingsFragment fragment = this;

            addPreferencesFromResource(R.xml.pref_alarm_easy);

            // Runs only on the first creation of a just-added alarm, so a restored instance does
            // not start the preview again.
            if(savedInstanceState == null && alarmState.added)
                updateSunriseLight();

            wakeupTimePreference = findPreference("wakeupTime");
            SettingsUtils.bindClickListener(appContext, wakeupTimePreference, preference -> fragment.onWakeupTimeClick(fragment, preference));
            repeatCategory = (PreferenceGroup)findPreference("repeatCategory");
            // The repeat section is built before refreshUi, which reads repeatPreference without a
            // null check.
            rebuildRepeatPreferences();

            // The delete button exists only outside the free build. Order 99 sorts it after
            // entries with lower order values.
            if (!SettingsUtils.isFreeBuild()) {
                Preference deleteButton = new AddAlarmPreference(appContext, appContext.getString(R.string.remove), false, view -> fragment.showDeleteDialog(view));
                deleteButton.setOrder(99);
                getPreferenceScreen().addPreference(deleteButton);
            }

            Preference preference = findPreference("article");
            SettingsUtils.bindClickListener(appContext, preference, preference1 -> fragment.onArticleClick(preference1));
            changePreference = findPreference("change");
            SettingsUtils.bindClickListener(appContext, changePreference, preference1 -> fragment.onChangeClick(preference1));
            preference = findPreference("settings");
            SettingsUtils.bindClickListener(appContext, preference, preference1 -> fragment.onSettingsClick(preference1));
            // Under the premium lock, the "moreSettings" entry is removed from the screen.
            if(SettingsUtils.isPremiumLocked())
                SettingsUtils.removePreferenceFromScreen(this, findPreference("moreSettings"));
            // Runs last because it needs changePreference and the repeat fields assigned above.
            refreshUi();
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // set overwrites year through second with the chosen date at 00:00:00. The month is
            // zero-based in both the picker and Calendar, so it passes through unchanged.
            Calendar date = Calendar.getInstance();
            date.set(year, month, dayOfMonth, 0, 0, 0);
            alarmState.alarm.setStartDate(date.getTimeInMillis());
            notifyChanged();
        }

        @Override
        public void onTimeSet(TimePicker view, int hour, int minute) {
            // The picker reports the hour as 0 to 23, whatever display format it used.
            alarmState.alarm.wakeUpHour = hour;
            alarmState.alarm.wakeUpMinute = minute;
            notifyChanged();
        }
    }
}
