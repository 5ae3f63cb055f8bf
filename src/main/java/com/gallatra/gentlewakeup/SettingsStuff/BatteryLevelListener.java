/*
 * Takes a float input, rounds it to the nearest integer (e.g. 14.5 becomes 15), stores it as
 * batteryLowPercentage and reloads the fragment's settings.
 */
package com.gallatra.gentlewakeup.SettingsStuff;

import app.settings2.FloatValueListener;

class BatteryLevelListener implements FloatValueListener {
    final GeneralSettingsActivity.GeneralSettingsFragment fragment;

    BatteryLevelListener(GeneralSettingsActivity.GeneralSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onValue(float value) {
        fragment.activityLauncher.appSettings.batteryLowPercentage = Math.round(value);
        fragment.reloadSettings();
    }
}
