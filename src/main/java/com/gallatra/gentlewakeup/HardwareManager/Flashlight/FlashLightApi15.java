/*
 * Controls the torch through the legacy Camera API, which lists at most one flash camera: id "0",
 * back-facing, named by a string resource. Turning on opens the default camera, sets torch mode
 * and starts a preview on an offscreen SurfaceTexture. Turning off stops the preview and releases
 * the camera. The cameraId argument is ignored.
 */
package com.gallatra.gentlewakeup.HardwareManager.Flashlight;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;

import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.Tools.ToolsBasePackage.ToolsBase;

import java.util.ArrayList;

public class FlashLightApi15 extends FlashLight {
    /**
     * Static, so the camera opened by one instance can be released by a later off call from any
     * instance.
     */
    public static Camera cam;

    boolean torchModeOn = false;

    public FlashLightApi15(Context context) {
        flashSupportingCameras = getFlashSupportingCameras(context);
    }

    private ArrayList<FlashLightInfo> getFlashSupportingCameras(Context context){
        ArrayList<FlashLightInfo> flashSupportingCameras = new ArrayList<>();
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)){
            FlashLightInfo flashLightInfo = new FlashLightInfo();
            flashLightInfo.cameraId = "0";
            flashLightInfo.lensFacing = CameraCharacteristics.LENS_FACING_BACK;
            flashLightInfo.cameraName = context.getString(R.string.camera);
            flashSupportingCameras.add(flashLightInfo);
        }
        return flashSupportingCameras;
    }

    @Override
    public void setFlashLight(Context context, String cameraId, final boolean isOn) {
        if (isOn) {
            // An on call while a camera is already held does nothing.
            if (FlashLightApi15.cam == null) {
                try {
                    FlashLightApi15.cam = Camera.open();
                    if (FlashLightApi15.cam == null) {
                        return;
                    }
                    Camera.Parameters flash_parameters = FlashLightApi15.cam.getParameters();
                    flash_parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    // If no flash mode is reported, the method returns before applying the
                    // parameters.
                    if (flash_parameters.getFlashMode() == null) {
                        return;
                    }
                    FlashLightApi15.cam.setParameters(flash_parameters);

                    // The preview runs on a texture that is never displayed.
                    SurfaceTexture mPreviewTexture = new SurfaceTexture(0);
                    FlashLightApi15.cam.setPreviewTexture(mPreviewTexture);
                    FlashLightApi15.cam.startPreview();
                } catch (Exception e) {
                    // Any failure is only logged.
                    ToolsBase.debugLogger.addLog("flash CameraException:", e.getMessage());
                }
            }
        } else {
            if (FlashLightApi15.cam != null) {
                FlashLightApi15.cam.stopPreview();
                FlashLightApi15.cam.release();
                FlashLightApi15.cam = null;
            }
        }
    }
}
