/*
 * Single-method callback that is handed a BreathSettings value.
 */
package app.settings;

import breath.BreathSettings;

public interface BreathSettingsConsumer {
	void accept(BreathSettings s);
}
