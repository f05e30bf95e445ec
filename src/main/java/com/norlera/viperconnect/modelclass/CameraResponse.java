/*
 * Pairs a response code with a CameraDetails list that starts empty, not null.
 */
package com.norlera.viperconnect.modelclass;

import java.util.ArrayList;

public class CameraResponse {

    public int responseCode;
    public ArrayList<CameraDetails> cameraDetails = new ArrayList<>();
}
