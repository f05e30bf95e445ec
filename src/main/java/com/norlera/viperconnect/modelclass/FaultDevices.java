/*
 * Holds a faulty device's label, boxed open, tamper and supervision flags (null until set) and
 * response code.
 */
package com.norlera.viperconnect.modelclass;

public class FaultDevices {

    public String label;
    public Boolean isOpen;
    public Boolean isTampered;
    public Boolean isSpvLst;
    public int responseCode;

}
