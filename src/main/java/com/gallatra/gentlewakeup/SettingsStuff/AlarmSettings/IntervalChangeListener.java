/*
 * Stores a number entered in the interval dialog as the alarm's whole-number repeat interval and
 * signals the change.
 */
package com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings;

import app.settings2.FloatValueListener;

class IntervalChangeListener implements FloatValueListener {
    final AlarmEasyActivity.AlarmEasySettingsFragment fragment;

    IntervalChangeListener(AlarmEasyActivity.AlarmEasySettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onValue(float interval) {
        // Values below 1 become 1 and the rest round to the nearest whole number, so 0.3 gives 1
        // and 2.6 gives 3.
        fragment.alarmState.alarm.repeatInterval = Math.round(Math.max(interval, 1));
        fragment.notifyChanged();
    }
}
