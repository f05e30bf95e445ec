/*
 * Plain alert settings record in which every field, including enabled and measurement, is held as
 * a public String.
 */
package com.library.directed.android.modelclass;

public class Alert {
    public String id;
    public String confidId;
    public String types;
    /**
     * Kept as text rather than boolean, so callers compare string values themselves.
     */
    public String enabled;
    public String textMessage;
    public String timeZone;
    public String assets;
    public String assetId;
    public String email;
    public String phone;
    public String carrier;
    public String measurement;
    public String language;
}
