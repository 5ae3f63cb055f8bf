/*
 * Last step of the preferences chain: when run, it reaches the start callback through the
 * permission callback and marks the pro check done in that callback's preferences.
 */
package com.gallatra.gentlewakeup;

import app.settings2.SettingsUtils;

import core.Action;

class PrefsApplyCallback implements Action
{
	final PrefsPermissionCallback permissionCallback;
	
	PrefsApplyCallback( PrefsPermissionCallback p )
	{
		permissionCallback = p;
	}
	
	@Override
	public void run()
	{
		PrefsStartCallback startCallback = permissionCallback.startCallback;
		SettingsUtils.markProCheckDone( startCallback.activity.appContext, startCallback.preferences );
	}
}
