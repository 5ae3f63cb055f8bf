package com.gallatra.gentlewakeup;

import v2.Action;

class ResetForceUpdateCallback implements Action
{
	final FullscreenActivity activity;
	
	ResetForceUpdateCallback( FullscreenActivity p )
	{
		activity = p;
	}
	
	@Override
	public void onComplete()
	{
		// clears the flag once the action finishes, so the next update is not forced again
		activity.forceUpdate = false;
	}
}
