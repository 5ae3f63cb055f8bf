/*
 * Settings screen for workout reminders, plus a few links and a shortcut. The fragment edits
 * activityLauncher.appSettings.workoutSettings directly. The reminder switch, the reminder time
 * (set in a time picker that calls back onTimeSet) and the weekday multi-select each write their
 * field, reschedule the repeating reminder through WorkoutReminder and reload the screen. The
 * quick start switch only stores its flag. Weekday list ids map to bits of repeatWeekdaysBits
 * keyed by Calendar day constants.
 */
package com.gallatra.gentlewakeup.SettingsStuff.Workouts;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.widget.TimePicker;

import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsActivity;
import com.gallatra.gentlewakeup.Workout.WorkoutReminder;

import app.settings.BaseSettingsFragment;
import app.settings2.SettingsUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

public class WorkoutsSettingsActivity extends BaseSettingsActivity {
    WorkoutsSettingsFragment workoutsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        workoutsFragment = new WorkoutsSettingsFragment();
        showFragment(workoutsFragment, savedInstanceState);
    }

    public static class WorkoutsSettingsFragment extends BaseSettingsFragment implements TimePickerDialog.OnTimeSetListener {
        SwitchPreference remindSwitch;
        SwitchPreference quickStartSwitch;
        Preference remindTimePref;
        MultiSelectListPreference weekdaysPref;

        /**
         * The flag is written before scheduleRepeating reads the app settings, so the new schedule
         * reflects it.
         */
        private boolean onRemindChanged(Preference preference, Object newValue) {
            activityLauncher.appSettings.workoutSettings.remindTraining = (Boolean) newValue;
            WorkoutReminder.scheduleRepeating(activityLauncher.appSettings, appContext);
            reloadSettings();
            return true;
        }

        /**
         * Only stores the flag; no reminder is rescheduled.
         */
        private boolean onQuickStartChanged(Preference preference, Object newValue) {
            activityLauncher.appSettings.workoutSettings.quickerStart = (Boolean) newValue;
            reloadSettings();
            return true;
        }

        /**
         * The dialog opens at the stored reminder time and uses 24-hour mode per show24Hours;
         * because it is not cancelable, back and outside taps do not close it.
         */
        private boolean showTimePicker(TimePickerDialog.OnTimeSetListener callback, Preference preference) {
            TimePickerDialog timePicker = new TimePickerDialog(appContext,
                    callback,
                    activityLauncher.appSettings.workoutSettings.remindHour,
                    activityLauncher.appSettings.workoutSettings.remindMinute,
                    activityLauncher.appSettings.show24Hours);

            timePicker.setCancelable(false);
            timePicker.show();
            return true;
        }

        private boolean onWeekdaysChanged(Preference preference, Object newValue) {
            // The mask is cleared first because applyWeekday only sets bits, which lets unchecked
            // days drop out. For example, choosing only Mondays and Fridays gives 1<<2 | 1<<6 =
            // 68.
            HashSet<String> selected = (HashSet<String>) newValue;
            activityLauncher.appSettings.workoutSettings.repeatWeekdaysBits = 0;
            applyWeekday(Calendar.MONDAY, selected, "repeatMondays");
            applyWeekday(Calendar.TUESDAY, selected, "repeatTuesdays");
            applyWeekday(Calendar.WEDNESDAY, selected, "repeatWednesdays");
            applyWeekday(Calendar.THURSDAY, selected, "repeatThursdays");
            applyWeekday(Calendar.FRIDAY, selected, "repeatFridays");
            applyWeekday(Calendar.SATURDAY, selected, "repeatSaturdays");
            applyWeekday(Calendar.SUNDAY, selected, "repeatSundays");
            WorkoutReminder.scheduleRepeating(activityLauncher.appSettings, appContext);
            reloadSettings();
            return true;
        }

        private boolean openFacebookPage(Preference preference) {
            SettingsUtils.openWebsite(appContext, "https://www.facebook.com/ExamplePage");
            return true;
        }

        private boolean openVotePage(Preference preference) {
            SettingsUtils.openWebsite(appContext, "https://docs.google.com/forms/d/e/FORM_ID/viewform?usp=sf_link");
            return true;
        }

        private boolean addShortcut(Preference preference) {
            SettingsUtils.requestPinShortcut2(appContext, "WorkoutShortcut",
                    R.drawable.workout, R.string.workouts, R.string.workouts,
                    "startWorkouts");
            return true;
        }

        @Override
        public void refreshUi() {
            // Formats today's date at the reminder time with the app's time pattern, so only the
            // time part matters in the summary.
            String remindTimeText = new SimpleDateFormat(activityLauncher.appSettings.getTimeFormat()).format(activityLauncher.appSettings.workoutSettings.getRemindTimeMillis());
            remindTimePref.setSummary(remindTimeText);

            weekdaysPref.setSummary(activityLauncher.appSettings.workoutSettings.getRepeatDaysText(appContext));
            // The day list and the time row are enabled only while reminders are on.
            weekdaysPref.setEnabled(activityLauncher.appSettings.workoutSettings.remindTraining);

            remindTimePref.setEnabled(activityLauncher.appSettings.workoutSettings.remindTraining);
        }

        void addWeekdayIfSet(int weekday, Set<String> selected, String id) {
            if (activityLauncher.appSettings.workoutSettings.isWeekdaySet(weekday)) selected.add(id);
        }

        /**
         * Sets the bit for weekday when its list id is among the selected values.
         */
        void applyWeekday(int weekday, Set<String> selected, String id) {
            if (selected.contains(id))
                activityLauncher.appSettings.workoutSettings.setRepeatWeekday(weekday);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_workouts);

            remindSwitch = (SwitchPreference) findPreference("remindTraining");
            remindSwitch.setChecked(activityLauncher.appSettings.workoutSettings.remindTraining);
            SettingsUtils.bindChangeListener(appContext, remindSwitch, this::onRemindChanged);

            quickStartSwitch = (SwitchPreference) findPreference("quickerStart");
            quickStartSwitch.setChecked(activityLauncher.appSettings.workoutSettings.quickerStart);
            SettingsUtils.bindChangeListener(appContext, quickStartSwitch, this::onQuickStartChanged);

            remindTimePref = findPreference("workoutRemindTime");
            // The fragment itself is the OnTimeSetListener, so the chosen time arrives in
            // onTimeSet.
            SettingsUtils.bindClickListener(appContext, remindTimePref, preference -> showTimePicker(this, preference));

            weekdaysPref = (MultiSelectListPreference) findPreference("workoutRemindWeekdays");
            // The list selection is built from the stored bits; the default mask of 254 selects
            // all seven days.
            HashSet<String> selected = new HashSet<String>();
            addWeekdayIfSet(Calendar.MONDAY, selected, "repeatMondays");
            addWeekdayIfSet(Calendar.TUESDAY, selected, "repeatTuesdays");
            addWeekdayIfSet(Calendar.WEDNESDAY, selected, "repeatWednesdays");
            addWeekdayIfSet(Calendar.THURSDAY, selected, "repeatThursdays");
            addWeekdayIfSet(Calendar.FRIDAY, selected, "repeatFridays");
            addWeekdayIfSet(Calendar.SATURDAY, selected, "repeatSaturdays");
            addWeekdayIfSet(Calendar.SUNDAY, selected, "repeatSundays");
            weekdaysPref.setValues(selected);
            SettingsUtils.bindChangeListener(appContext, weekdaysPref, this::onWeekdaysChanged);

            SettingsUtils.bindClickListener(appContext, findPreference("shareAchievements"), this::openFacebookPage);
            SettingsUtils.bindClickListener(appContext, findPreference("vote"), this::openVotePage);

            Preference shortcutPreference = findPreference("shortcut");

            // The shortcut row is removed when premium is locked or the launcher cannot pin
            // shortcuts.
            if (SettingsUtils.isPremiumLocked() || !SettingsUtils.canPinShortcut(appContext))
                SettingsUtils.removePreferenceFromScreen(this, shortcutPreference);
            else
                SettingsUtils.bindClickListener(appContext, shortcutPreference, this::addShortcut);

            refreshUi();
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Stores the picked hour and minute, reschedules the reminder, and then reloads the
            // screen so the summary shows the new time.
            WorkoutSettings wset = activityLauncher.appSettings.workoutSettings;
            wset.remindHour = hourOfDay;
            wset.remindMinute = minute;
            WorkoutReminder.scheduleRepeating(activityLauncher.appSettings, appContext);
            reloadSettings();
        }
    }
}
