/*
 * Holds one polled image's format, camera id, url, timing and grouping texts, and an isLast flag.
 */
package com.norlera.viperconnect.modelclass;

public class PollForVideo {

    public int format, cameraID;
    public String url, imageTime, sequenceInGroup, Scenario, imageGroupID;
    public boolean isLast = false;
}
