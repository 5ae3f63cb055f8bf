/*
 * Middle step of the preferences chain: after the alarm-killer check, it shows a video
 * demonstration dialog and passes a PrefsApplyCallback for the dialog to run.
 */
package com.gallatra.gentlewakeup;

import app.settings2.SettingsUtils;
import app.settings2.AlarmCheckCallback;

class PrefsPermissionCallback implements AlarmCheckCallback
{
	final PrefsStartCallback startCallback;
	
	PrefsPermissionCallback( PrefsStartCallback p )
	{
		startCallback = p;
	}
	
	@Override
	public void onToggled(boolean abort)
	{
		// The abort flag is ignored here; only the premium lock ends the chain.
		if ( SettingsUtils.isPremiumLocked() ) return;

		PrefsStartCallback p = startCallback;
		SettingsUtils.showVideoDemonstrationDialog(
			p.activity.appContext, p.preferences, new PrefsApplyCallback(this) );
	}
}
