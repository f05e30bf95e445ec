/*
 * Plain mutable holder of one camera's icon, ids, texts and device type.
 */
package com.norlera.viperconnect.modelclass;

public class CameraDetails {

    public int icon;
    public int Id;
    public String title;
    public String cameraName;
    public String cameraDesription;
    public int DeviceType;
}
