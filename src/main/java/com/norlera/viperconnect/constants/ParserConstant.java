/*
 * Collects fixed key strings as public static final constants, so code that looks up keyed fields
 * can share one spelling of each key instead of repeating the literal. Several constants carry the
 * same text, and String equality is case sensitive, so the value, not the constant's name, decides
 * which key a lookup matches.
 */
package com.norlera.viperconnect.constants;

public class ParserConstant {

    public static final String RESULT = "Result";
    public static final String RETURN = "Return";
    public static final String IS_LAST = "IsLast";
    public static final String VALUE = "Value";
    public static final String HEADER = "Header";
    public static final String EMAIL = "Email";
    public static final String NAME = "Name";
    public static final String ID = "Id";
    public static final String CODE = "Code";
    public static final String ISTRIGGEREDALARM = "IsTriggeredAlarm";
    /**
     * Holds the text IsLocked; callers reach it only through this exact constant name.
     */
    public static final String ISLOCKECD = "IsLocked";
    public static final String ISOPEN = "IsOpen";
    /**
     * Same text as ID, so either constant selects the Id key, and the two cannot be told apart at
     * lookup.
     */
    public static final String ID_NOTIFICATION = "Id";
    /**
     * Same text as NAME, so both constants select the Name key.
     */
    public static final String NAME_NOtification = "Name";
    public static final String DESCRIPTION = "Description";
    public static final String SERVERNAME = "ServerName";
    public static final String SERVERDNS = "ServerDns";
    public static final String INSTALLATIONSITE = "InstallationSite";
    public static final String TYPE = "Type";
    /**
     * Same text as ISOPEN; either constant finds the IsOpen key.
     */
    public static final String IS_OPEN = "IsOpen";
    public static final String IS_TAMPERED = "IsTampered";
    public static final String IS_SUPERVISIONLOST= "IsSupervisionLost";
    /**
     * Differs from IS_TAMPERED only in its ending, so a lookup with one will not match a key
     * written as the other.
     */
    public static final String IS_TAMPER = "IsTamper";
    public static final String HAS_SUPERVISION_FAULT = "HasSupervisionFault";
    public static final String HAS_LOW_BATTERY = "HasLowBattery";
    public static final String LABEL = "Label";

    /**
     * Keys for per-device state: day and night partition flags, then battery, temperature and
     * radio levels.
     */
    public static final String DAY_PARTITION = "DayPartition";
    public static final String NIGHT_PARTITION = "NightPartition";
    public static final String BATTERY_LEVEL = "BatteryLevel";
    public static final String TEMPERATURE_LEVEL = "TemperatureLevel";
    public static final String RF_LEVEL = "RfLevel";
    public static final String EVENT_CODE_ID = "EventCodeId";
    public static final String ADDITIONAL_DATA = "AdditionalData";
    public static final String TIME = "Time";
    public static final String DEVICE_TYPE = "DeviceType";
    public static final String SUB_DEVICE_TYPE = "SubDeviceType";
    public static final String DEVICE_LABEL = "DeviceLabel";
    public static final String IMAGE_GROUPID = "ImageGroupId";
    public static final String USER_NAME = "UserName";
    public static final String USER_ID = "UserId";
    public static final String CONTACTS = "Contacts";
    public static final String NOTIFICATION_METHODS = "NotificationMethods";
    public static final String SUB_TYPE = "SubType";
    /**
     * Holds the key text DeviceName.
     */
    public static final String DEVCIE_NAME = "DeviceName";
    public static final String ATTRIBUTES = "Attributes";
    public static final String CAMERA_ID = "CameraId";
    public static final String FORMAT = "Format";
    public static final String URL = "Url";
    public static final String USERREADTERMSANDCONDITION = "UserReadTermsAndConditions";
    /**
     * Its value is Response, not ResponseCode, so it matches a key named exactly Response.
     */
    public static final String RESPONSE_CODE = "Response";
    public static final String IMAGE_TIME = "ImageTime";
    public static final String SEQUENCE_GROUP = "SequenceInGroup";
    public static final String SCENARIO = "Scenario";
    public static final String PHONE = "Phone";
    public static final String CARRIER = "Carrier";
    /**
     * Plural form of CARRIER; the two are distinct strings and match different keys.
     */
    public static final String CARRIERS = "Carriers";
    public static final String GATEWAY = "Gateway";
    public static final String ARM_FORCED_STATE = "ArmForcedState";
    public static final String ALARM_STATE = "AlarmState";
    public static final String PARTITION = "Partition";
    public static final String ARM_TYPE = "ArmType";
    public static final String ALARM_TYPE = "AlarmType";
    public static final String ALARM_STATE_TIME = "AlarmStateTime";
    public static final String EVENTS = "Events";
    public static final String FAULT_DEVICES = "FaultDevices";
    public static final String SERIAL_NUMBER = "SerialNumber";
    public static final String PANEL_BATTERY_LEVEL = "PanelBatteryLevel";
    public static final String RECEPTION_LEVEL = "ReceptionLevel";
}
