/*
 * Abstract preference click listener that keeps an Alarmable for its subclasses, which implement
 * onPreferenceClick.
 */
package app.settings2;

import android.preference.Preference;

import core.Alarmable;

public abstract class BasePreferenceClickListener implements Preference.OnPreferenceClickListener {
    public Alarmable inAppInfo;

    public BasePreferenceClickListener(Alarmable inAppInfo) {
        this.inAppInfo = inAppInfo;
    }
}
