/*
 * Takes the number entered in a dialog, stores it as the quick screen's end breath count and
 * reloads that screen.
 */
package com.gallatra.gentlewakeup.SettingsStuff.FallSettings;

import app.settings2.FloatValueListener;

class FallQuickEndBreathsListener implements FloatValueListener {
    final FallSettingsQuickActivity.FallQuickSettings owner;
    FallQuickEndBreathsListener(FallSettingsQuickActivity.FallQuickSettings owner) {this.owner=owner;}
    @Override
    public void onValue(float number) {
        // Values below 1 become 1 before rounding, so 0.2 stores 1 and 2.5 stores 3.
        owner.settings.breath.quickEndBreaths = (int)(Math.round(Math.max(1,number)));
        owner.reloadSettings();
    }
}
