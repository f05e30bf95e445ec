/*
 * Holds one history entry: event code id, time, device type and label, extra data, image group,
 * user details and response code.
 */
package com.norlera.viperconnect.modelclass;

public class Events {

    public int eventCodeId;
    public String time;
    public int deviceType;
    public String subDeviceType;
    public String additionalData;
    public String imageGroupId;
    public String deviceLabel;
    public String userName;
    public String userId;
    public int responseCode;
    public boolean arrowIcon;
}
