/*
 * Click listener base that keeps a FeatureBundle for subclasses, which supply onPreferenceClick.
 */
package util;

import android.preference.Preference;

import app.settings2.FeatureBundle;

public abstract class FeatureBundleClickListener implements Preference.OnPreferenceClickListener {
    public final FeatureBundle bundle;

    public FeatureBundleClickListener(FeatureBundle bundle) {
        this.bundle = bundle;
    }
}
