/*
 * Second step of the startup chain: unless aborted, it shows promotion dialogs using the check
 * callback's context, host activity, preferences and settings, passing StartupFollowUpCallback,
 * which runs the pending callback; on abort it runs that callback at once.
 */
package com.gallatra.gentlewakeup;

import app.settings2.SettingsUtils;
import app.settings2.AlarmCheckCallback;

class StartupRequestCallback  implements AlarmCheckCallback
{
	final StartupCheckCallback startupCheckCallback;
	
	StartupRequestCallback( StartupCheckCallback p )
	{
		startupCheckCallback = p;
	}
	
	@Override
	public void onToggled(boolean abort)
	{
		if ( !abort )
			SettingsUtils.showPromotionDialogs(
				startupCheckCallback.activity.appContext,
				startupCheckCallback.hostActivity,
				startupCheckCallback.preferences,
				startupCheckCallback.activity.appSettings,
				new StartupFollowUpCallback( this )
			);
		else {
			FullscreenActivity activity = startupCheckCallback.activity;
			activity.runPendingCallback();
		}
	}
}
