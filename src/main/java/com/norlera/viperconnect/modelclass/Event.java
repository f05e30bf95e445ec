/*
 * Holds one event's icon, type and code texts, and a selection flag starting false.
 */
package com.norlera.viperconnect.modelclass;

public class Event {

    public int icon;
    public String eventType;
    public String eventCode;
    public boolean isSelected = false;
}
