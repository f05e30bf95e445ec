/*
 * Pairs a response code with a SmartEnergyDeviceDetails list that starts empty.
 */
package com.norlera.viperconnect.modelclass;

import java.util.ArrayList;

public class SmartEnergyResponse {
    public int responseCode;
    public ArrayList<SmartEnergyDeviceDetails> smartEnergyDeviceDetails = new ArrayList<SmartEnergyDeviceDetails>();
}
