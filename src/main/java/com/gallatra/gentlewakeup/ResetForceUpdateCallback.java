/*
 * Action that, when run, sets the held activity's forceUpdate flag back to false and changes
 * nothing else.
 */
package com.gallatra.gentlewakeup;

import core.Action;

class ResetForceUpdateCallback implements Action
{
	final FullscreenActivity activity;
	
	ResetForceUpdateCallback( FullscreenActivity p )
	{
		activity = p;
	}
	
	@Override
	public void run()
	{
		activity.forceUpdate = false;
	}
}
