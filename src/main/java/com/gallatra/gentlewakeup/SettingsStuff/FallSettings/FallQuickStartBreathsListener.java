/*
 * Takes the number entered in a dialog, stores it as the quick screen's start breath count and
 * reloads that screen.
 */
package com.gallatra.gentlewakeup.SettingsStuff.FallSettings;

import app.settings2.FloatValueListener;

class FallQuickStartBreathsListener implements FloatValueListener {
    final FallSettingsQuickActivity.FallQuickSettings owner;
    FallQuickStartBreathsListener(FallSettingsQuickActivity.FallQuickSettings owner) {
        this.owner=owner;
    }
    @Override
    public void onValue(float number) {
        // Values below 1 become 1 before rounding, so 0.4 stores 1 and 7.6 stores 8.
        owner.settings.breath.quickStartBreaths = (int)(Math.round(Math.max(1,number)));
        owner.reloadSettings();
    }
}
