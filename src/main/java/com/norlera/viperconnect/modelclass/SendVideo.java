/*
 * Holds a boolean value and integer response code, defaulting to false and zero.
 */
package com.norlera.viperconnect.modelclass;

public class SendVideo {

    public boolean value;
    public int responseCode;
}
