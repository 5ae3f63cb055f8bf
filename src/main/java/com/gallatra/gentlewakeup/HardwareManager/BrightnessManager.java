/*
 * Saves the system screen brightness and brightness mode, forces brightness to zero in manual
 * mode, and later writes the saved values back. The order of calls is storeAndControlBrightness,
 * which reads the mode and value and then calls controlBrightness, followed by uncontrolBrightness
 * to restore them. The flag mBrightnessIsControlled makes each direction a no-op when repeated.
 * The static allowed flag gates the writes and is refreshed by checkAllowed. saveInstanceData and
 * the constructor's Bundle carry the stored state across recreation.
 */
package com.gallatra.gentlewakeup.HardwareManager;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.gallatra.gentlewakeup.Tools.Tools;

public class BrightnessManager {
    /**
     * This field is static, so it is shared by every instance, and the most recent checkAllowed
     * call from any caller decides whether writes are attempted.
     */
    protected static boolean allowed = false;

    private ContentResolver m_Conresolver;
    Context mContext;

    /**
     * Set from the system by storeAndControlBrightness; uncontrolBrightness writes the mode back
     * only when this holds the automatic mode.
     */
    private int m_brightnessMode = 0;
    private int m_brightness;
    private int brightnessStored = 0;
    /**
     * True from a successful controlBrightness until uncontrolBrightness, so repeated calls in
     * either direction do nothing.
     */
    boolean mBrightnessIsControlled = false;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BrightnessManager(ContentResolver conresolver, Context context, Bundle savedInstanceData) {
        m_Conresolver = conresolver;
        mContext = context;
        // Refreshes the shared permission flag on every construction, so a permission granted
        // since the last check takes effect here.
        checkAllowed(mContext);
        // Without a Bundle, the stored value, the mode and the control flag keep their field
        // defaults.
        if (savedInstanceData != null) {
            restoreInstanceData(savedInstanceData);
        }
    }

    /**
     * The keys must match saveInstanceData; a key absent from the Bundle reads back as 0 or false.
     */
    private void restoreInstanceData(Bundle savedInstance) {
        m_brightness = savedInstance.getInt("m_brightness");
        m_brightnessMode = savedInstance.getInt("m_brightnessMode");
        mBrightnessIsControlled = savedInstance.getBoolean("mBrightnessIsControlled");
    }

    public void saveInstanceData(Bundle bundle) {
        bundle.putInt("m_brightness", m_brightness);
        bundle.putInt("m_brightnessMode", m_brightnessMode);
        bundle.putBoolean("mBrightnessIsControlled", mBrightnessIsControlled);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean checkAllowed(Context context) {
        // Settings.System.canWrite exists only from API 23; on earlier versions the flag is simply
        // set true.
        if (Build.VERSION.SDK_INT>=23) {
            allowed = Settings.System.canWrite(context);
        } else {
            allowed = true;
        }
        return allowed;
    }

    public int getBrightness() {
        // -1 is returned when the setting cannot be read, and that value is also what ends up
        // stored by storeAndControlBrightness.
        int brightness = -1;
        try {
            brightness = Settings.System.getInt(m_Conresolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            Tools.debugLogger.addLog("Error","Cannot access system brightness");
        }
        return brightness;
    }

    public void setBrightness(int value) {
        if (allowed) {
            boolean result = false;
            try {
                // Both a false result and any thrown exception leave result false, so every
                // failure produces the same log line.
                result = Settings.System.putInt(m_Conresolver, Settings.System.SCREEN_BRIGHTNESS, value);
            } catch (Exception e) {
            }
            if (!result)
                Tools.debugLogger.addLog("Error","Cannot set system brightness");
        } else {
            Tools.debugLogger.addLog("Error", "Not allowed to write settings (system brightness)");
        }
    }

    public boolean brightnessIsControlled() {
        return mBrightnessIsControlled;
    }

    public void controlBrightness() {
        // Called directly, without storeAndControlBrightness, this decides the mode switch from
        // whatever m_brightnessMode last held (default, restored or stored).
        if (mBrightnessIsControlled) return;
        Tools.debugLogger.addLog("Brightness","controlBrightness");
        if (allowed) {
            // Writes 0, the lowest value. The mode is then switched to manual only if the stored
            // mode differs from manual.
            setBrightness(0);
            // Switch brightness mode to manual
            if (m_brightnessMode!=Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL)
                Settings.System.putInt(m_Conresolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            // The flag is set only when writes are allowed, so after a refused write a later call
            // tries again.
            mBrightnessIsControlled = true;
        } else {
            Tools.debugLogger.addLog("Error", "Not allowed to write settings (system brightness mode)");
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void storeAndControlBrightness() {
        // The early return keeps the original values; a second pass would otherwise store the
        // already-zeroed brightness as the value to restore.
        if (mBrightnessIsControlled) return;
        Tools.debugLogger.addLog("Brightness","storeAndControlBrightness");
        try {
            // Store Brightness Mode
            m_brightnessMode = Settings.System.getInt(
                    m_Conresolver,
                    Settings.System.SCREEN_BRIGHTNESS_MODE);

            // Read before controlBrightness writes 0, so the pre-alarm value is kept.
            m_brightness = getBrightness();

            Tools.debugLogger.addLog("Brightness","m_brightnessMode:"+m_brightnessMode+" Brightness value stored: "+m_brightness);

            // Reached only if reading the mode succeeded; a SettingNotFoundException skips both
            // storing the value and taking control.
            controlBrightness();

        } catch (Settings.SettingNotFoundException e) {
            Tools.debugLogger.addLog("Error","Cannot access system brightness mode");
        }
    }

    public void uncontrolBrightness() {
        if (!mBrightnessIsControlled) return;
        Tools.debugLogger.addLog("Brightness","uncontrolBrightness");
        // In automatic mode, the mode is written back first and then the value. Otherwise the mode
        // was never changed, so only the value is written.
        if (m_brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
            // Restore Brightness Mode
            if (allowed) {
                Settings.System.putInt(m_Conresolver,
                        Settings.System.SCREEN_BRIGHTNESS_MODE,
                        m_brightnessMode);

                Tools.debugLogger.addLog("Brightness","BrightnessMode Automatic restored");

                try {
                    Tools.debugLogger.addLog("Brightness","Brightness value before restore:"+ getBrightness());
                    // The brightness value is written after the mode has been restored, and it is
                    // logged before and after for comparison.
                    setBrightness(m_brightness);
                    Tools.debugLogger.addLog("Brightness","Brightness Value restored:"+m_brightness+ " read back:"+getBrightness()+
                            " automatic: "+Settings.System.getInt(m_Conresolver,
                            Settings.System.SCREEN_BRIGHTNESS_MODE));
                } catch (Settings.SettingNotFoundException e) {
                    Tools.debugLogger.addLog("Error","Cannot access system brightness mode");
                }
            } else {
                Tools.debugLogger.addLog("Error", "Not allowed to write settings (system brightness mode)");
            }
        } else {
            // Restore Brightness Value
            setBrightness(m_brightness);
            // The logged read-back lets you compare what the system holds with the value that was
            // written.
            Tools.debugLogger.addLog("Brightness","Brightness Value restored:"+m_brightness+ " read back:"+getBrightness());
        }
        // Cleared even when writing was not allowed, so the next storeAndControlBrightness
        // captures fresh values.
        mBrightnessIsControlled = false;
    }

    public int getStoredBrightness() {
        // Holds the value from the last storeAndControlBrightness or from the Bundle, and it can
        // be -1 if the read failed.
        return m_brightness;
    }
}
