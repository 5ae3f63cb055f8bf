/*
 * Dims the screen by writing Android system settings and later puts back the user's own brightness
 * and brightness mode. storeAndControlBrightness reads the current mode and level into fields and
 * then calls controlBrightness. controlBrightness writes brightness 0 and forces manual mode, and
 * restoreBrightness writes the saved values back. The brightnessControlled flag keeps each
 * direction from running twice in a row. saveState and the constructor's Bundle carry the saved
 * values and the flag across re-creation under three fixed keys. Every write is gated by the
 * static canWriteSettings, which checkWriteSettings refreshes and all instances share.
 */
package app.alarm.device;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import logging.AppLog;

// Helper class for controlling and restoring the screen brightness
public class BatteryOptimizer {
	Context context;
	private ContentResolver resolver;
	///////////////// keys for restore /////////////
	//m_brightness
	//m_brightnessMode
	//mBrightnessIsControlled
    private int savedBrightnessMode = 0, savedBrightness;
    private int initialBrightness = 0;
    boolean brightnessControlled = false;

    /**
     * Static, so the last checkWriteSettings call from any instance decides whether every instance
     * may write.
     */
    protected static boolean canWriteSettings;

    // checks whether the app may write system settings
    public static boolean checkWriteSettings(Context context) {
        // Before Android M there is no runtime check for writing system settings, so writing is
        // assumed allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            canWriteSettings = Settings.System.canWrite(context);
        else
            canWriteSettings = true;
        return canWriteSettings;
    }
    
	public BatteryOptimizer(final ContentResolver resolver, final Context context, Bundle restoreState)
	{
		savedBrightnessMode = 0;
		initialBrightness = 0;
		brightnessControlled = false;
		
		this.resolver = resolver;
		this.context = context;

		checkWriteSettings(context);
		
		// A null Bundle means a fresh start; otherwise the saved mode, level and flag are reloaded
		// so a later restoreBrightness can still put back the user's values.
		if (restoreState != null)
			restoreState(restoreState);
	}
	
	private void restoreState(Bundle savedInstanceState)
	{
    	savedBrightness = savedInstanceState.getInt("m_brightness");
    	savedBrightnessMode = savedInstanceState.getInt("m_brightnessMode");
    	brightnessControlled = savedInstanceState.getBoolean("mBrightnessIsControlled");
	}
	
	public boolean isBrightnessControlled()
	{
		return brightnessControlled;
	}
	
	
	
	public void controlBrightness()
	{
		// Returning early keeps repeated calls from writing again while the screen is already
		// dimmed.
		if (brightnessControlled)
			return;

		AppLog.logger.log("Brightness", "controlBrightness");
			
		if (canWriteSettings)
		{
			// Sets the system brightness to its minimum.
			setSystemBrightness(0);
			// Mode is forced to manual only when the saved mode is not already manual; with
			// savedBrightnessMode still at its initial 0, which equals
			// SCREEN_BRIGHTNESS_MODE_MANUAL, this write is skipped.
			if (savedBrightnessMode != Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
				Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
			}
			// Set only when writing was permitted, so without permission restoreBrightness later
			// returns at once.
			brightnessControlled = true;
		}
		else
		{
			AppLog.logger.log("Error", "Not allowed to write settings (system brightness mode)");
		}
	}
	
	public int readSystemBrightness()
	{
		int brightness = 0;
		try{
			brightness = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS);
		}
		catch (Settings.SettingNotFoundException e) {
			AppLog.logger.log("Error", "Cannot access system brightness");
			// -1 marks a missing setting and is returned instead of an exception;
			// storeAndControlBrightness saves whatever comes back as the level to restore.
			brightness = -1;
		}
		return brightness;
	}
	
	// Gets the brightness level to restore to.
	public int getStoredBrightness()
	{
		return savedBrightness;
	}

	public void saveState(Bundle bundle) {
    	bundle.putInt("m_brightness", savedBrightness);
    	bundle.putInt("m_brightnessMode", savedBrightnessMode);
    	bundle.putBoolean("mBrightnessIsControlled", brightnessControlled);
	}
	
	public void setSystemBrightness(int brightness) {
        if (canWriteSettings)
        {
        	boolean success = false;
        	try {
        		success = Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
			}
			catch(Exception e)
			{
					
			}
        	if (!success)
        		AppLog.logger.log("Error", "Cannot set system brightness");
        }
        else
        {
			AppLog.logger.log("Error", "Not allowed to write settings (system brightness)");
        }
    }
	
	public void storeAndControlBrightness()
	{
		if (brightnessControlled)
			return;

		AppLog.logger.log("Brightness", "storeAndControlBrightness");

		// Takes note of user's current brightness level/mode and apply app brightness settings instead.
		try
    	{
			// Mode is read first; if it is missing, the exception skips the level read and
			// controlBrightness, leaving the screen as it was and the flag false.
			savedBrightnessMode = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE);
			savedBrightness = readSystemBrightness();
			AppLog.logger.log("Brightness", "m_brightnessMode:"+savedBrightnessMode+ " Brightness value stored: "+savedBrightness);

			controlBrightness();
    	} 
    	catch (Settings.SettingNotFoundException e) 
		{
			AppLog.logger.log("Error", "Cannot access system brightness mode");
    	}
	}

	public void restoreBrightness()
	{
		if (!brightnessControlled)
			return;
		
		AppLog.logger.log("Brightness", "uncontrolBrightness");
		// Automatic mode is restored before the level, and the level write is posted 500 ms later
		// on the main looper rather than done at once.
		if (savedBrightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) // brightness mode
		{
	        if (canWriteSettings)
	        {
				Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, savedBrightnessMode);
				AppLog.logger.log("Brightness", "BrightnessMode Automatic restored");
				AppLog.logger.log("Brightness", "Brightness value before restore:" + readSystemBrightness());

				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						setSystemBrightness(savedBrightness);
					}
				}, 500);

				try
				{
					// This read runs right after posting, before the delayed level write has run,
					// so the read-back value is the one present at this moment.
					AppLog.logger.log("Brightness", "Brightness Value restored:"+ savedBrightness+" read back:"+ readSystemBrightness()+ " automatic: "+ Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE));
				} catch (Settings.SettingNotFoundException e) {
					AppLog.logger.log("Error", "Cannot access system brightness mode");
				}
	        }
	        else
	        {
				AppLog.logger.log("Error", "Not allowed to write settings (system brightness mode)");
	        }
		}
		else
		{
			setSystemBrightness(savedBrightness);
			AppLog.logger.log("Brightness", "Brightness Value restored:"+ savedBrightness+" read back:"+ readSystemBrightness());
		}

		// Cleared even when writing was not permitted, so the next storeAndControlBrightness
		// captures fresh values.
		brightnessControlled = false;
	}
}
