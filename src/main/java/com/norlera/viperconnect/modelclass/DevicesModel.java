/*
 * Holds one device's display data and status as public fields: ints for type, alarm type and icon
 * ids, Strings for levels and ids, and boxed Boolean flags.
 */
package com.norlera.viperconnect.modelclass;

public class DevicesModel {


    public int icon;
    public int type;
    public String title;
    public String subType;
    public boolean isSelected = false;
    public String Name;
    public String Attributes;
    public String DeviceId;
    public String Username;
    public String SerialNumber;
    public int AlarmType;
    public String BatteryLevel;
    /**
     * These Boolean flags start null, not false, so unboxing one never set throws
     * NullPointerException; check null first.
     */
    public Boolean DayPartition;
    public Boolean HasSupervisionFault;
    public Boolean isLocked;
    public String RfLevel;
    public Boolean HasLowBattery;
    public int dooricon;
    public Boolean isOpen;
    public Boolean NightPartition;
    public Boolean isTriggeredAlarm;
    public Boolean isTampered;
    public String temperatureLevel;
    public int tampericon;
    public int lockicon;
    public int lowbatteryicon;
    public int supervisionFaulticon;

}
