/*
 * Holds one carrier's name and gateway, plus a selection flag starting false.
 */
package com.norlera.viperconnect.modelclass;

public class Carriers {

    public String name;
    public String gateWay;
    public boolean isSelected = false;
}
