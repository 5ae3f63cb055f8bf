/*
 * First step of the startup chain: after the alarm check it checks the interruption filter and
 * continues with StartupRequestCallback, or on abort runs the activity's pending callback straight
 * away.
 */
package com.gallatra.gentlewakeup;

import android.app.Activity;
import android.content.SharedPreferences;

import app.settings2.SettingsUtils;
import app.settings2.AlarmCheckCallback;

class StartupCheckCallback  implements AlarmCheckCallback
{
	final FullscreenActivity activity;
	final Activity hostActivity;
	final SharedPreferences preferences;
	
	StartupCheckCallback( FullscreenActivity p, Activity a, SharedPreferences prefs )
	{
		activity = p;
		hostActivity = a;
		preferences = prefs;
	}
	
	@Override
	public void onToggled(boolean abort)
	{
		if ( !abort )
			SettingsUtils.checkInterruptionFilter(
				activity.appContext,
				new StartupRequestCallback( this ) );
		else
			activity.runPendingCallback();
	}
}
