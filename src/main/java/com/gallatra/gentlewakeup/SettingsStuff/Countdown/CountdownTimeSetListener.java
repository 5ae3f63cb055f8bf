/*
 * Receives the time chosen in the countdown's picker and stores hour and minute in the owning
 * fragment's config. It then calls refreshUi, which updates the summary and saves and broadcasts
 * the change.
 */
package com.gallatra.gentlewakeup.SettingsStuff.Countdown;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

class CountdownTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    final CountdownSettingsActivity.CountdownSettingsFragment owner;
    CountdownTimeSetListener(CountdownSettingsActivity.CountdownSettingsFragment owner){this.owner=owner;}
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        owner.data.countdown.wakeUpHour = hourOfDay; owner.data.countdown.wakeUpMinute = minute;
        owner.refreshUi();
    }
}
