/*
 * Extends DeviceInfo with vehicle status strings, alert toggles, make and model details, Bluetooth
 * link fields and analog override values for arm, disarm, trunk, remote and panic. Every field is
 * public and set directly by other code. The copy constructor carries only the asset id, flag and
 * car name across, so every other field keeps its declared default.
 */
package com.library.directed.android.modelclass;

import com.library.directed.android.bluetooth.BluetoothService;

import java.util.ArrayList;

public class Cars extends DeviceInfo {
    public boolean isHotspotAlertOn;
    public String advancedSearchstatus;
    public String statusAirId;
    public String VIN;
    public String lastUpTime;
    /**
     * Starts as an empty list rather than null.
     */
    public ArrayList<LocateHistoryData> statusLocteHistoryValues = new ArrayList<>();
    public String statusLocateTime;
    public String statusLocateAddress;
    public String statusLastSentTime;
    public String statusLastSentDescription;
    public String statusMembershipValues;

    // status related
    public String field8;
    public String currentStatusValue;
    public String extendedStatusValue;
    public String activeStatusValue;
    public String customerDeviceCapabilitiesStatusValue;

    public String timeStampValue;
    public boolean isbatteryAlertOn;
    public boolean isSpeedAlertOn;
    public boolean isSmartfenceAlertOn;
    public boolean isLockdownAlertOn;
    public String model;
    public String make;
    public String year;
    public String customerdevicecapabilities;
    public String roadSideAssistanceMemberShipStatus;
    public String interfaceType;
    public String planName;
    public String bluetoothName;
    public String bluetoothAddress;
    /**
     * All five analog overrides start at 1 under both constructors, because the copy constructor
     * does not copy them.
     */
    public int analogArmOverride = 1;
    public int analogDisarmOverride = 1;
    public int analogTrunkOverride = 1;
    public int analogRemoteOverride = 1;
    public int analogPanicOverride = 1;
    public CarInfoData carInfoData;
    public BluetoothService bluetoothService;
    /**
     * Defaults to false, and the copy constructor leaves it false as well.
     */
    public boolean bluetoothVehicleOnly = false;

    public Cars() {
    }

    /**
     * Partial copy: status, Bluetooth, alert and location fields of mCars are not carried over, so
     * they must be set on the new object separately.
     */
    public Cars(Cars mCars) {
        this.assetId = mCars.assetId;
        this.flag = mCars.flag;
        this.carName = mCars.carName;
    }
}
