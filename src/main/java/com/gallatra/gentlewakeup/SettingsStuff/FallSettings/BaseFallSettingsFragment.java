/*
 * Lets each fall settings fragment own a fall data object and launch another settings activity
 * with its general and fall data packed into one intent. When that activity returns RESULT_OK,
 * both are read back, except for request codes 900 and 901, which are left to the superclass.
 */
package com.gallatra.gentlewakeup.SettingsStuff.FallSettings;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceFragment;

import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsData;
import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsFragment;

public abstract class BaseFallSettingsFragment extends BaseSettingsFragment {
    BaseFallSettingsData baseFallSettingsData;

    {
        // The instance initializer gives each subclass fragment its own data object before any
        // constructor body runs, so the activity can fill it before adding the fragment.
        baseFallSettingsData = new BaseFallSettingsData();
    }

    public static void openFallSettings(PreferenceFragment preferenceFragment, BaseSettingsData baseSettingsData,
                                        BaseFallSettingsData baseFallSettingsData, int requestCode, Class<?> activityClass) {
        Intent intent = new Intent(preferenceFragment.getActivity(), activityClass);
        // Both objects write into the same intent, and the launched activity reads them back from
        // it.
        baseSettingsData.toIntent(intent);
        baseFallSettingsData.toIntent(intent);
        preferenceFragment.startActivityForResult(intent, requestCode);
    }


    void openFallSettings(Class<?> activityClass) {
        // Request code 1 is neither 900 nor 901, so its result is read back here.
        openFallSettings( this, baseSettingsData, baseFallSettingsData, 1, activityClass);
    }

    public void onFallSettingChanged() {
        onAppSettingChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requests 900 and 901 are left to the super class
        if (requestCode != 901 && requestCode != 900 && resultCode == Activity.RESULT_OK) {
            baseSettingsData.fromIntent(data, context);
            baseFallSettingsData.fromIntent(data);
        }
        // Super runs for every request, including the ones read above.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
