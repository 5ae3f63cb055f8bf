/*
 * Callback that receives breath settings together with one alarm settings entry.
 */
package app.settings;

import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.AlarmSettings;

import breath.BreathSettings;

public interface SettingsCallback {
	void accept(BreathSettings s, AlarmSettings entry);
}
