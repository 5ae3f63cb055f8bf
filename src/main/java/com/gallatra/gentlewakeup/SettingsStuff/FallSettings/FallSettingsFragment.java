/*
 * Holds the alarm profile that a fall settings screen edits, and opens such screens for a result.
 * openFallSettings packs an alarm bundle and a profile into an intent for the given activity
 * class. onActivityResult copies an OK result back into activityLauncher and the profile, and
 * onSettingsChanged reloads the screen.
 */
package com.gallatra.gentlewakeup.SettingsStuff.FallSettings;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceFragment;

import app.settings.AlarmBundle;
import app.settings.BaseSettingsFragment;

import breath.AlarmProfileIntent;

public abstract class FallSettingsFragment extends BaseSettingsFragment {
    AlarmProfileIntent settings = new AlarmProfileIntent();

    public static void openFallSettings(PreferenceFragment fragment, AlarmBundle bundle, AlarmProfileIntent profile,
                                              int requestCode, Class activityForResult) {
        Intent starter = new Intent(fragment.getActivity(), activityForResult);
        bundle.writeToIntent(starter);
        profile.writeToIntent(starter);
        fragment.startActivityForResult(starter, requestCode);
    }

    public void onSettingsChanged() {
        reloadSettings();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 901 is the one the sound screen hands to applyPremiumLock, and
        // resultRequestCode comes from the base class; neither copies settings back here, and
        // every result still reaches super.
        if (requestCode != 901 &&
                requestCode != resultRequestCode &&
                resultCode == Activity.RESULT_OK) {
            activityLauncher.readFromIntent(data, appContext);
            settings.readFromIntent(data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }



}
