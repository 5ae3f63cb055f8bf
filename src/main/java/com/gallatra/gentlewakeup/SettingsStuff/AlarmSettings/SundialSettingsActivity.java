/*
 * Hosts the settings screen for alarms whose wake time follows sunrise or sunset. The activity
 * shows a SundialSettingsFragment and then hands it the app preferences. The fragment binds
 * handlers for the sunrise and sunset switches, a minute offset, a time zone and a location; each
 * handler writes into alarmState.alarm and then calls refreshAlarm or notifyChanged. A missing
 * location is requested through a city-entry dialog, whose result returns through
 * onLocationResult. refreshUi shows the computed wake time and next-wakeup text for both modes.
 */
package com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.SwitchPreference;

import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.Tools.ListPreferenceCustomInt;

import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import app.settings2.SettingsUtils;
import app.weather2.LocationFinder;

import location.LocationListener2;
import location.StoredLocation;

/**
 * Konfigurationsfenster für Alarme, die sich nach Sonnenauf- oder
 * Sonnenuntergang richten.
 */
public class SundialSettingsActivity extends BaseSettingsActivity {

	SundialSettingsFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = new SundialSettingsFragment();
		showFragment(fragment, savedInstanceState);

		// Set only after showFragment, so any fragment code that runs during showFragment still
		// sees sharedPrefs as null.
		fragment.sharedPrefs = SettingsUtils.getAppPreferences(this);
	}

	@Override
	public void onSaveInstanceState(Bundle icicle) {
		super.onSaveInstanceState(icicle);
	}

	public static class SundialSettingsFragment extends AlarmSettingsFragment implements LocationListener2 {
		ListPreferenceCustomInt displaceMinutesPref;
		Preference timeZonePref;
		SwitchPreference timeZoneDefaultPref;
		SwitchPreference sunrisePref;
		SwitchPreference sunsetPref;
		Preference locationPref;

		/**
		 * Handed to every city-entry dialog that this fragment opens.
		 */
		public LocationFinder sunHelper = new LocationFinder();

		public SharedPreferences sharedPrefs;

		/**
		 * success is the newReading flag from onLocationResult. The location is stored only when
		 * it is true, but the preferences are refreshed either way. adjustWakeupTime is not
		 * changed here.
		 */
		private void onLocationSelected(boolean success, StoredLocation location) {
			if (success)
				alarmState.alarm.sundialSettings = location;
			refreshAlarm();
		}

		private boolean onSunriseToggled(Preference preference, Object newValue) {
			// Switching on with a stored location selects SUNRISE at once. Without a location, the
			// city dialog opens and adjustWakeupTime keeps its previous value. Returning true lets
			// the switch show as on in both cases.
			if ((boolean) newValue) {
				if (alarmState.alarm.sundialSettings != null)
					alarmState.alarm.adjustWakeupTime = AlarmSettings.AdjustMode.SUNRISE;
				else {
					SettingsUtils.showCityEntryDialog(appContext, settingsActivity, this, settingsActivity, sunHelper,
							alarmState.alarm.sundialSettings, this);
				}
			} else
				alarmState.alarm.adjustWakeupTime = AlarmSettings.AdjustMode.NO;
			refreshAlarm();
			return true;
		}

		private boolean onSunsetToggled(Preference preference, Object newValue) {
			// Mirrors onSunriseToggled with SUNSET. Both switches write the same adjustWakeupTime,
			// so turning one on replaces the other's mode, and switching either off sets NO.
			if ((boolean) newValue) {
				if (alarmState.alarm.sundialSettings != null)
					alarmState.alarm.adjustWakeupTime = AlarmSettings.AdjustMode.SUNSET;
				else {
					SettingsUtils.showCityEntryDialog(appContext, settingsActivity, this, settingsActivity, sunHelper,
							alarmState.alarm.sundialSettings, this);
				}
			} else
				alarmState.alarm.adjustWakeupTime = AlarmSettings.AdjustMode.NO;
			refreshAlarm();
			return true;
		}

		private boolean onDisplaceChanged(Preference preference, Object newValue) {
			// The value arrives as a string and is parsed with Integer.valueOf, so non-numeric
			// input would throw NumberFormatException.
			alarmState.alarm.sundialDisplaceMinutes = Integer.valueOf((String) newValue);
			refreshAlarm();
			return true;
		}

		private void onRegionPicked(String selectedRegion) {
			alarmState.alarm.targetTimeZoneSundial = selectedRegion;
			refreshAlarm();
		}

		private boolean onTimeZoneClick(Preference preference) {
			// The region arrives later through onRegionPicked, which stores it as the sundial's
			// target time zone.
			SettingsUtils.showTimeZoneRegionPicker(appContext, appContext.getString(R.string.select_main_region),
					this::onRegionPicked);
			return true;
		}

		private boolean onTimeZoneDefaultChanged(Preference preference, Object newValue) {
			alarmState.alarm.targetTimeZoneSundialDefault = (boolean) newValue;
			// Unlike the other handlers, this one calls notifyChanged instead of refreshAlarm.
			notifyChanged();
			return true;
		}

		private boolean onLocationClick(Preference preference) {
			SettingsUtils.showCityEntryDialog(appContext, settingsActivity, this, settingsActivity, sunHelper,
					alarmState.alarm.sundialSettings, this);
			return true;
		}

		private void refreshAlarm() {
			refreshPreferences(alarmState.alarm.usesSunTime());
		}

		@Override
		public void refreshUi() {
			AlarmSettings settings = alarmState.alarm;
			// An offset of 0 shows the "no" string. Any other offset shows the entry label whose
			// value matches; for example, 30 looks up the entry with value "30".
			if (settings.sundialDisplaceMinutes != 0)
				displaceMinutesPref.setSummary(SettingsUtils.lookupEntryLabel(
						String.valueOf(settings.sundialDisplaceMinutes),
						displaceMinutesPref.getEntries(), displaceMinutesPref.getEntryValues()));
			else
				displaceMinutesPref.setSummary(appContext.getString(R.string.no));

			// The zone picker is disabled while the default zone is in use. The summary still
			// shows activeTimeZone's GMT offset at the current time.
			timeZonePref.setEnabled(!settings.targetTimeZoneSundialDefault);
			TimeZone timeZone = settings.activeTimeZone();
			String timeZoneId = timeZone.getID();
			timeZonePref.setSummary(SettingsUtils.formatGmtOffset(timeZoneId, timeZoneId, System.currentTimeMillis()));
			sunrisePref.setSummary(formatTime(AlarmSettings.AdjustMode.SUNRISE));
			sunsetPref.setSummary(formatTime(AlarmSettings.AdjustMode.SUNSET));

			sunsetPref.setChecked(settings.adjustWakeupTime == AlarmSettings.AdjustMode.SUNSET);
			sunrisePref.setChecked(settings.adjustWakeupTime == AlarmSettings.AdjustMode.SUNRISE);

			String cityName = "";
			// With no stored location, the summary is left empty.
			if (settings.sundialSettings != null)
				cityName = settings.sundialSettings.displayName;
			locationPref.setSummary(cityName);
		}

		/**
		 * Previews the alarm under the given mode without touching alarmState.alarm. The mode is
		 * set on the object returned by copySettings. Its wake time is derived from now through
		 * wakeTimeWithLightLead and wakeTimeOnDay and formatted with the app's time format. The
		 * next-wakeup text follows on a second line.
		 */
		public String formatTime(AlarmSettings.AdjustMode mode) {
			AlarmSettings other = alarmState.alarm.copySettings();
			other.adjustWakeupTime = mode;

			String result = new SimpleDateFormat(activityLauncher.appSettings.getTimeFormat()).format(new Date(
					other.wakeTimeOnDay(other.wakeTimeWithLightLead(System.currentTimeMillis()))));
			result += "\n";
			result += SettingsUtils.getNextWakeupText(appContext, other);
			return result;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.pref_alarm_sundial);

			// A missing alarm location is filled from the app's current stored location before the
			// switches are set up. This lets a switch turned on here skip the city dialog.
			if (alarmState.alarm.sundialSettings == null && activityLauncher.appSettings.soundSettings.getCurrent() != null)
				alarmState.alarm.sundialSettings = activityLauncher.appSettings.soundSettings.getCurrent();

			sunrisePref = (SwitchPreference) findPreference("sundialSunrise");

			// Both sun switches pass their handlers through applyPremiumLock instead of binding
			// them directly.
			SettingsUtils.applyPremiumLock(sunrisePref, appContext, settingsActivity, activityLauncher,
					901, this::onSunriseToggled, null);

			sunsetPref = (SwitchPreference) findPreference("sundialSunset");

			SettingsUtils.applyPremiumLock(sunsetPref, appContext, settingsActivity, activityLauncher,
					901, this::onSunsetToggled, null);

			displaceMinutesPref = (ListPreferenceCustomInt) findPreference("sundialDisplaceMinutes");
			displaceMinutesPref.setValue(String.valueOf(alarmState.alarm.sundialDisplaceMinutes));
			displaceMinutesPref.numericInput = true;
			SettingsUtils.bindChangeListener(appContext, displaceMinutesPref, this::onDisplaceChanged);

			timeZonePref = findPreference("targetTimeZone");
			SettingsUtils.bindClickListener(appContext, timeZonePref, this::onTimeZoneClick);
			timeZoneDefaultPref = (SwitchPreference) findPreference("targetTimeZoneDefault");
			timeZoneDefaultPref.setChecked(alarmState.alarm.targetTimeZoneSundialDefault);
			SettingsUtils.bindChangeListener(appContext, timeZoneDefaultPref, this::onTimeZoneDefaultChanged);

			locationPref = findPreference("targetLocation");
			SettingsUtils.bindClickListener(appContext, locationPref, this::onLocationClick);

			// Runs last, once every preference field it reads has been looked up.
			refreshUi();
		}

		@Override
		public void onLocationResult(StoredLocation storedLocation, boolean newReading, boolean outdated) {
			// onCheckResult receives the follow-up as a runnable, which forwards newReading as the
			// success flag.
			onCheckResult(appContext, storedLocation, () -> onLocationSelected(newReading, storedLocation));
		}
	}
}
