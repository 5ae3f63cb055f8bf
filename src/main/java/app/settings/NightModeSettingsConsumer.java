/*
 * Single-method callback that is handed a NightModeSettings value.
 */
package app.settings;

import com.gallatra.gentlewakeup.SettingsStuff.NightModeSettings;

public interface NightModeSettingsConsumer {
	void accept(NightModeSettings s);
}
