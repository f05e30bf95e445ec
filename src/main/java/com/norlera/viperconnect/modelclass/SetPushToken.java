/*
 * Holds a boolean value and a boxed Integer response that stays null until set.
 */
package com.norlera.viperconnect.modelclass;

public class SetPushToken {

    public boolean value;
    public Integer response;
}
