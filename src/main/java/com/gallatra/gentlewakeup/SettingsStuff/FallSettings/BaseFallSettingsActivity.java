/*
 * Hosts a fall settings fragment and carries its fall data through the activity's life. The data
 * is loaded from saved state or the launching intent before the fragment is added, saved to the
 * bundle, and returned to the caller on back.
 */
package com.gallatra.gentlewakeup.SettingsStuff.FallSettings;

import android.content.Intent;
import android.os.Bundle;

import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsActivity;

public class BaseFallSettingsActivity extends BaseSettingsActivity {

    /**
     * Saved state wins over the intent, so edits survive recreation.
     */
    public void addFallSettingsFragment(BaseFallSettingsFragment fallSettingsFragment, Bundle savedInstanceState) {
        // retrieve information from saved state or from intent
        if (savedInstanceState!=null)
            fallSettingsFragment.baseFallSettingsData.fromSavedInstance(savedInstanceState);
        else
            fallSettingsFragment.baseFallSettingsData.fromIntent(getIntent());

        addSettingsFragment(fallSettingsFragment, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Assumes the base class holds a fall settings fragment; any other type throws
        // ClassCastException.
        BaseFallSettingsFragment fallSettingsFragment = (BaseFallSettingsFragment) mPrefFragment;
        fallSettingsFragment.baseFallSettingsData.toSavedInstance(outState);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        BaseFallSettingsFragment fallSettingsFragment = (BaseFallSettingsFragment) mPrefFragment;

        Intent intent = getIntent();
        fallSettingsFragment.baseFallSettingsData.toIntent(intent);
        // The reused intent returns the caller's extras plus updated fall data; setResult must
        // precede super, which finishes the activity.
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

}
