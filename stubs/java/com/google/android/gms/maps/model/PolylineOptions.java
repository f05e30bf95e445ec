// Stand-in for the maps SDK's PolylineOptions: chainable setters that keep points, colour and width.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps only points, colour and width, while the real PolylineOptions also offers addAll,
 * geodesic, visibility and z-index options.
 */
public final class PolylineOptions {
    private final List<LatLng> points = new ArrayList<LatLng>();
    private int color = 0xff000000;
    private float width = 10f;

    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public PolylineOptions add(LatLng... points) {
        Collections.addAll(this.points, points);
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }
}
