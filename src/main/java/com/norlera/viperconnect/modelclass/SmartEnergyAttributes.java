/*
 * Holds one name/value string pair used in a device's attribute list.
 */
package com.norlera.viperconnect.modelclass;

public class SmartEnergyAttributes {

    public String name;
    public String value;
}
