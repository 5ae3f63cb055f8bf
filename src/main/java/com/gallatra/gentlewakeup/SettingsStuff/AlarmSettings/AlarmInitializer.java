/*
 * Callback that takes one AlarmSettings object and applies changes to it.
 */
package com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings;

public interface AlarmInitializer {
    void apply(AlarmSettings alarm);
}
