/*
 * Runnable that shows an alarm error dialog reporting that sound is playing while the media player
 * is null.
 */
package com.gallatra.gentlewakeup;

import app.settings2.SettingsUtils;

class MediaPlayerNullReporter implements Runnable
{
	final AlarmServiceRunnable owner;
	
	MediaPlayerNullReporter( AlarmServiceRunnable p )
	{
		owner = p;
	}

	@Override
	public void run()
	{
		// Every dialog input is read from the owner's activity when run() executes, not when the
		// reporter is built.
		SettingsUtils.showAlarmErrorDialog( owner.activity.appContext, new Exception(),
			"Sound playing but mediaPlayer is null", "",
			owner.activity.alarmManagement,
			owner.activity.appSettings, owner.activity.isAlarmOrSleepActive() );	
	}
}
