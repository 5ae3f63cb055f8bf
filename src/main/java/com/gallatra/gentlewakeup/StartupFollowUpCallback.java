/*
 * Last step of the startup chain: whatever the abort flag says, it reaches the activity through
 * the request and check callbacks and runs its pending callback.
 */
package com.gallatra.gentlewakeup;

import app.settings2.AlarmCheckCallback;

class StartupFollowUpCallback  implements AlarmCheckCallback
{
	final StartupRequestCallback startupRequestCallback;
	
	StartupFollowUpCallback( StartupRequestCallback p )
	{
		startupRequestCallback = p;
	}
	
	@Override
	public void onToggled(boolean abort)
	{
		FullscreenActivity activity = startupRequestCallback.startupCheckCallback.activity;
		activity.runPendingCallback();		
	}
}
