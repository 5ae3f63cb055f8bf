package com.gallatra.gentlewakeup.SettingsStuff.FallSettings;

import android.content.Intent;
import android.os.Bundle;

/**
 * Carries one FallSettingsHandler between screens under the single extra key "fallSettings".
 */
public class BaseFallSettingsData {

    public FallSettingsHandler fallSettingsHandler;

    public void toIntent(Intent intent) {
        intent.putExtra("fallSettings", fallSettingsHandler);
    }

    public void fromIntent(Intent intent) {
        // Yields null when the intent has no "fallSettings" extra; callers then hold no handler.
        fallSettingsHandler= (FallSettingsHandler) intent.getSerializableExtra("fallSettings");
    }

    /**
     * Uses the same key as the intent extra so both restore paths read identically.
     */
    public void toSavedInstance(Bundle outState) {
        outState.putSerializable("fallSettings", fallSettingsHandler);
    }

    public void fromSavedInstance(Bundle savedInstanceState) {
        fallSettingsHandler= (FallSettingsHandler) savedInstanceState.getSerializable("fallSettings");
    }
}
