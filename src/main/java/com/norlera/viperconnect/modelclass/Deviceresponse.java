/*
 * Pairs a response code with a DevicesModel list that starts empty.
 */
package com.norlera.viperconnect.modelclass;

import java.util.ArrayList;

public class Deviceresponse {

    public int responseCode;
    public ArrayList<DevicesModel> devicesModels = new ArrayList<>();
}
