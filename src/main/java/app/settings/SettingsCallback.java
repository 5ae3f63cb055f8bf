package app.settings;

import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings;

import breath.BreathSettings;

/**
 * Callback receiving breath settings together with one alarm entry.
 */
public interface SettingsCallback {
	void apply(BreathSettings s, AlarmSettings.Entry entry);
}
