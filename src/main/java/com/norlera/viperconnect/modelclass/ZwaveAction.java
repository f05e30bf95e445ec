/*
 * Holds a response code and a values string.
 */
package com.norlera.viperconnect.modelclass;

public class ZwaveAction {

    public int responseCode;
    public String values;
}
