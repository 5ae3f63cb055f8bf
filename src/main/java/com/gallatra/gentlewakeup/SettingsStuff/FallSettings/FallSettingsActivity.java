/*
 * Moves an alarm profile between the launching intent, the saved state and the result.
 * initFragment fills the fragment's settings from the saved bundle when one exists and otherwise
 * from the intent, then shows the fragment. On back the settings go into the result, and on state
 * save they go into the bundle.
 */
package com.gallatra.gentlewakeup.SettingsStuff.FallSettings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsActivity;

public abstract class FallSettingsActivity extends BaseSettingsActivity {

    public void initFragment(FallSettingsFragment newFragment, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            newFragment.settings.readFromBundle(savedInstanceState);
        } else {
            newFragment.settings.readFromIntent(getIntent());
        }
        showFragment(newFragment, savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // The launching intent object itself is returned as the result, with the edited settings
        // written into it.
        Intent result = getIntent();
        ((FallSettingsFragment) fragment).settings.writeToIntent(result);
        setResult(Activity.RESULT_OK, result);

        super.onBackPressed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        ((FallSettingsFragment) fragment).settings.writeToBundle(outState);
        super.onSaveInstanceState(outState);
    }
}
