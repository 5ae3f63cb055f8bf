/*
 * One selectable camera: its id, display name and lens facing.
 */
package com.gallatra.gentlewakeup.HardwareManager.Flashlight;

public class FlashLightInfo {
    public String cameraId;
    public String cameraName;
    public int lensFacing;
}
