package com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings;

import core.Action;

/**
 * Called after an app is picked, so the new choice is saved and shown.
 */
class RefreshCallback implements Action {
    final AlarmSettingsActivity.AlarmSettingsFragment fragment;

    RefreshCallback(AlarmSettingsActivity.AlarmSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.notifyChanged();
    }
}
