/*
 * Single-method callback that is handed a WeatherSettings value.
 */
package app.settings;

import weather.WeatherSettings;

public interface WeatherSettingsConsumer {
	void accept(WeatherSettings w);
}
