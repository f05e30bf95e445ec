/*
 * Holds a Carriers list, empty at start, with a description and response code.
 */
package com.norlera.viperconnect.modelclass;

import java.util.ArrayList;

public class GetCarriers {
    public ArrayList<Carriers> carriers = new ArrayList<>();
    public String description;
    public int responseCode;
}
