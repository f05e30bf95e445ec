/*
 * Holds a value string and a response code that starts at -1 instead of zero.
 */
package com.norlera.viperconnect.modelclass;

public class Video {
    public int responseCode = -1;
    public String value;
}
