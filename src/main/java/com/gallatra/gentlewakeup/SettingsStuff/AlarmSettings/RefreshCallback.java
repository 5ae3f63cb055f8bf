/*
 * When run, calls notifyChanged on the fragment it was built with; the launchable app picker
 * receives it.
 */
package com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings;

import core.Action;

class RefreshCallback implements Action {
    final AlarmSettingsActivity.AlarmMainFragment fragment;

    RefreshCallback(AlarmSettingsActivity.AlarmMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.notifyChanged();
    }
}
