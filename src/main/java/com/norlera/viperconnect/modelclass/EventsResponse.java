/*
 * Wraps a list of Event objects that starts empty rather than null.
 */
package com.norlera.viperconnect.modelclass;

import java.util.ArrayList;

public class EventsResponse {
    public ArrayList<Event> events = new ArrayList<>();
}
