/*
 * Base for torch control. getFlashLightInstance returns the camera2 version on SDK 24 and above
 * and the legacy Camera version below that; flashSupportingCameras lists the selectable cameras.
 */
package com.gallatra.gentlewakeup.HardwareManager.Flashlight;

import android.content.Context;
import android.os.Build;

import java.util.ArrayList;

public abstract class FlashLight {
    public ArrayList<FlashLightInfo> flashSupportingCameras = new ArrayList<>();

    public static FlashLight getFlashLightInstance(Context context){
        if (Build.VERSION.SDK_INT >= 24) {
            return new FlashLightApi23(context);
        }else{
            return new FlashLightApi15(context);
        }
    }

    public abstract void setFlashLight(Context context, String cameraId, boolean isOn);
}
