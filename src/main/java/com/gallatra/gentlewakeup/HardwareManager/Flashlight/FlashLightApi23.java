/*
 * Lists cameras and switches the torch through CameraManager. The constructor builds
 * flashSupportingCameras once: cameras that have a flash and a known lens facing get a
 * facing-based name. The list is ordered front, back, external, then the rest. Cameras without a
 * flash, or with a flash but no reported facing, go last and are named by their id. setFlashLight
 * passes the id straight to setTorchMode.
 */
package com.gallatra.gentlewakeup.HardwareManager.Flashlight;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;

import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.Tools.ToolsBasePackage.ToolsBase;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.M)
public class FlashLightApi23 extends FlashLight{
    /**
     * Must be set before getFlashSupportingCameras runs, because the scan uses it.
     */
    private CameraManager cameraManager;

    boolean torchModeOn = false;

    public FlashLightApi23(Context context) {
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        flashSupportingCameras = getFlashSupportingCameras(context);
    }

    /**
     * Field initializers run before the constructor body, so this is false during the scan; it
     * turns on extra scan logging and is reset to false afterward.
     */
    boolean debugStuff = false;

    private ArrayList<FlashLightInfo> getFlashSupportingCameras(Context context){
        ArrayList<FlashLightInfo> flashSupportingCameras = new ArrayList<>();
        // Separate groups make the final order independent of the order getCameraIdList returns.
        ArrayList<FlashLightInfo> flashSupportingRearCameras = new ArrayList<>();

        ArrayList<FlashLightInfo> flashSupportingFrontCameras = new ArrayList<>();

        ArrayList<FlashLightInfo> flashSupportingExternalCameras = new ArrayList<>();
        ArrayList<FlashLightInfo> flashSupportingAnyCameras = new ArrayList<>();

        //collect cameras, grouped by lens facing
        try {
            String[] cameraIdList;
            cameraIdList = cameraManager.getCameraIdList();
            if (debugStuff) ToolsBase.debugLogger.addLog("flash","cameraIdList.length: "+cameraIdList.length);

            for (int i = 0; i < cameraIdList.length; i++) {
                CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraIdList[i]);
                // May be null, and null counts as no flash.
                Boolean flashAvailable = cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);

                FlashLightInfo flashLightInfo = new FlashLightInfo();
                flashLightInfo.cameraId = cameraIdList[i];
                if (debugStuff) ToolsBase.debugLogger.addLog("flash i:"+i+" cameraId:", flashLightInfo.cameraId);

                if (flashAvailable!=null && flashAvailable){

                    Integer lensFacing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
                    if (lensFacing != null) {
                        flashLightInfo.lensFacing = lensFacing;
                        // A facing value outside these three cases puts the camera in no group, so
                        // it is left out of the result.
                        switch(flashLightInfo.lensFacing){
                            case CameraCharacteristics.LENS_FACING_BACK:
                                flashLightInfo.cameraName = context.getString(R.string.Back);
                                flashSupportingRearCameras.add(flashLightInfo);
                                break;
                            case CameraCharacteristics.LENS_FACING_FRONT:
                                flashLightInfo.cameraName = context.getString(R.string.front);
                                flashSupportingFrontCameras.add(flashLightInfo);
                                break;
                            case CameraCharacteristics.LENS_FACING_EXTERNAL:
                                flashLightInfo.cameraName = context.getString(R.string.external);
                                flashSupportingExternalCameras.add(flashLightInfo);
                                break;
                        }
                    }else{
                        flashLightInfo.cameraName = flashLightInfo.cameraId;
                        flashSupportingAnyCameras.add(flashLightInfo);
                    }
                }else{
                    flashLightInfo.cameraName = flashLightInfo.cameraId;
                    flashSupportingAnyCameras.add(flashLightInfo);
                }
                if (debugStuff) ToolsBase.debugLogger.addLog("flash cameraName:", flashLightInfo.cameraName);
            }

            //sort front, then back, then external, then any cameras
            flashSupportingCameras.addAll(flashSupportingFrontCameras);
            flashSupportingCameras.addAll(flashSupportingRearCameras);
            flashSupportingCameras.addAll(flashSupportingExternalCameras);
            flashSupportingCameras.addAll(flashSupportingAnyCameras);

        }catch (Exception e){
            ToolsBase.debugLogger.addLog("flash Exception:", e.getMessage());
        } catch (AssertionError e) {
            ToolsBase.debugLogger.addException(new Exception("AssertionError"));
        }
        debugStuff = false;
        return flashSupportingCameras;
    }

    @Override
    public void setFlashLight(Context context, String cameraId, final boolean isOn) {
        try {
            ToolsBase.debugLogger.addLog("flash", " setFlashLight cameraId: "+cameraId);
            // An unknown id or a camera that is busy makes setTorchMode throw; the error is only
            // logged.
            cameraManager.setTorchMode(cameraId, isOn);
        } catch (Exception e) {
            ToolsBase.debugLogger.addLog("flash Exception:", e.getMessage());
        }
    }


    /**
     * Copies each reported torch state into torchModeOn.
     */
    @TargetApi(Build.VERSION_CODES.M)
    class TorchModeCallback extends CameraManager.TorchCallback {
        @Override
        public void onTorchModeChanged(String cameraId, boolean enabled){
            torchModeOn = enabled;
        }
    }
}
