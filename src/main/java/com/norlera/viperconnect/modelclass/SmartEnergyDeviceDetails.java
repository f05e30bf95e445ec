/*
 * Holds one device's details with its status flags and levels kept as Strings rather than booleans
 * or numbers, plus an attribute list that starts empty.
 */
package com.norlera.viperconnect.modelclass;

import java.util.ArrayList;

public class SmartEnergyDeviceDetails {

    public String deviceName;
    public String deviceDesription;
    public int DeviceType;
    public int Id;
    public String title;
    public int icon;
    public String subType;
    public String userName;
    public String serialNumber;
    public String RfLevel;
    public String batteryLevel;
    /**
     * Flag fields hold text, so testing one means comparing strings, and null means never set.
     */
    public String isTamepered;
    public String hasLowBattery;
    public String hasSupervisionFault;
    public ArrayList<SmartEnergyAttributes> attributes = new ArrayList<SmartEnergyAttributes>();
    public String nightPartition;
    public String dayPartition;
    public String isOpen;
    public String isLocked;
    public String isTriggeredAlarm;
    public String temperatureLevel;
    public int alarmType;
}
