/*
 * Entry point of the preferences chain: it holds the activity and preferences, and when run asks
 * the activity to check the alarm killer, continuing through PrefsPermissionCallback.
 */
package com.gallatra.gentlewakeup;

import android.content.SharedPreferences;

import core.Action;

class PrefsStartCallback implements Action
{
	final FullscreenActivity activity;
	final SharedPreferences preferences;
	
	PrefsStartCallback( FullscreenActivity p, SharedPreferences prefs )
	{
		activity = p;
		preferences = prefs;
	}
	
	@Override
	public void run()
	{
		activity.checkAlarmKiller( new PrefsPermissionCallback(this) );
	}
}
