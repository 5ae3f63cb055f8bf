/*
 * Slide-to-confirm listener: a drag must pass through the low range before it may reach the top,
 * and a release at 90 or more fires the on-screen slider interaction; the activity's sunriseBusy
 * flag carries that state between callbacks.
 */
package com.gallatra.gentlewakeup;

import android.widget.SeekBar;

class SeekBarTouchListener implements SeekBar.OnSeekBarChangeListener
{
	final FullscreenActivity activity;
	
	SeekBarTouchListener( FullscreenActivity p )
	{
		activity = p;
	}
	
	@Override
	public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser )
	{
		// Values 0 and 1 do not count as passing through the low range.
		if ( progress > 1 && progress < 70 ){
			activity.sunriseBusy = true;
		}
		
		// a jump past 70 without passing through the lower range snaps back
		if ( progress >= 70 && !activity.sunriseBusy ){
			seekBar.setProgress(0);
		}
	}

	@Override
	public void onStartTrackingTouch( SeekBar seekBar )
	{
		activity.sunriseBusy = false;
	}

	@Override
	public void onStopTrackingTouch( SeekBar seekBar )
	{
		// Example: dragging through 30 and releasing at 95 fires the interaction; releasing at 80
		// only resets the bar and clears the flag.
		if ( seekBar.getProgress() >= 90 && activity.sunriseBusy ){
			activity.handleInteractionSetting( "slider_on_screen" );
			seekBar.setProgress(0);
		}
		else {
			seekBar.setProgress(0);
			activity.sunriseBusy = false;
		}
	}
}
