/*
 * Holds a map marker's coordinates, title, snippet and BitmapDescriptor icon. The constructor sets
 * these values and the getters read them back.
 */
package com.library.directed.android.modelclass;

import android.content.Context;

import com.google.android.gms.maps.model.BitmapDescriptor;

public class MapModel {

    double lat;
    double lon;
    String title;
    String snippet;
    String key;
    BitmapDescriptor drawable;

    /**
     * ctxt is accepted but not kept by this object.
     */
    public MapModel(Context ctxt, double lat, double lon, String title, String snippet, BitmapDescriptor drawable) {
        this.title = title;
        this.snippet = snippet;
        this.lat = lat;
        this.lon = lon;
        this.drawable = drawable;
    }

    public String getTitle() {
        return this.title;
    }

    public BitmapDescriptor getDrawable() {
        return this.drawable;
    }

    public String getSnippet() {
        return this.snippet;
    }

    /**
     * Returns latitude exactly as passed to the constructor, with no range check or rounding.
     */
    public double getLatitude() {
        return this.lat;
    }

    public double getLongitude() {
        return this.lon;
    }
}
