/*
 * Schedule entry whose ten string fields all default to empty strings rather than null, so callers
 * can read them before they are assigned.
 */
package com.library.directed.android.modelclass;

public class Schedule {

    public String id = "";
    public String action = "";
    public String actionParam = "";
    public String start = "";
    public String end = "";
    public String scheduleTime = "";
    public String type = "";
    public String interval = "";
    public String assets = "";
    public String maxActions = "";

}
