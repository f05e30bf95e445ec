/*
 * Holds one name/value string pair, both null until assigned.
 */
package com.norlera.viperconnect.modelclass;

public class EmailKeyValues {

    public String name;
    public String value;
}
