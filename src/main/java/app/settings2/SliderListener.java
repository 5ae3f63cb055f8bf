package app.settings2;

import android.view.View;
import android.widget.SeekBar;

/**
 * Receiver for slider changes and for an aborted edit.
 */
public interface SliderListener {
	
	/**
	 * Called when the slider value changed
	 * @param slider The view that sent the event
	 * @param progress The new slider progress
	 * @param fromUser True if the change came from the user
	 */
	void onSliderChanged(SeekBar slider, float progress, boolean fromUser, View anchor);

	/**
	 * Called when the user aborts the edit
	 */
	void onSliderCanceled();
	
}
