/*
 * Holds a response code, a description and a single result string.
 */
package com.norlera.viperconnect.modelclass;

public class GetPhoneCarrier {

    public int responseCode;
    public String description;
    public String result;
}
