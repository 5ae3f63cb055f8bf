/*
 * Holds four pieces of alarm state and moves them in and out of an Intent or a saved-instance
 * Bundle under fixed string keys. readFromIntent does not read alarm management from the intent;
 * it rebuilds it from the app preferences, which is why writeToIntent leaves it out. saveState and
 * restoreState carry it under "mAlarmManagement". Each writer and its reader must use the same
 * keys.
 */
package app.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.gallatra.gentlewakeup.alarm.AlarmManagement;

import state.AlarmState;

import app.settings2.SettingsUtils;

import core.Alarmable;

/**
 * Wrapper for alarm-related info: alarms, settings, state, info texts
 */
public class AlarmBundle {

	public AppSettings appSettings;
	public AlarmManagement alarmManagement;
	public AlarmState fullscreenSettings;
	public Alarmable inAppInfo;

	public AlarmBundle() {

	}

	// load
	public void readFromIntent(final Intent intent, final Context context) {
		// Missing extras leave the field null; an extra of another type makes the cast throw
		// ClassCastException.
		appSettings = (AppSettings) intent.getSerializableExtra("appSettings");
		fullscreenSettings = (AlarmState) intent.getSerializableExtra("fullscreenSettings");

		alarmManagement = new AlarmManagement();
		// The default alarm is set before stored alarms are loaded from preferences.
		alarmManagement.setDefaultAlarm(context);
		SharedPreferences p = SettingsUtils
				.getAppPreferences(context);
		alarmManagement.loadAlarms(p, context);

		inAppInfo = (Alarmable) intent.getSerializableExtra("inAppInfo");
	}

	// load
	public void restoreState(final Bundle savedInstanceState) {
		// A null bundle throws NullPointerException here; keys that are missing give null fields.
		appSettings = (AppSettings) savedInstanceState
				.getSerializable("appSettings");
		alarmManagement = (AlarmManagement) savedInstanceState.getSerializable("mAlarmManagement");
		fullscreenSettings = (AlarmState) savedInstanceState
				.getSerializable("fullscreenSettings");
		inAppInfo = (Alarmable) savedInstanceState.getSerializable("inAppInfo");
	}

	// save
	public void writeToIntent(final Intent intent) {
		intent.putExtra("appSettings", appSettings);
		intent.putExtra("fullscreenSettings", fullscreenSettings);
		intent.putExtra("inAppInfo", inAppInfo);
	}

	// save
	public void saveState(final Bundle state) {
		state.putSerializable("appSettings", appSettings);
		state.putSerializable("mAlarmManagement", alarmManagement);
		state.putSerializable("fullscreenSettings", fullscreenSettings);
		state.putSerializable("inAppInfo", inAppInfo);
	}

}
