// Stand-in for the maps SDK's Polyline: a line drawn on a GoogleMap stand-in.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final GoogleMap map;
    private final List<LatLng> points;
    private final int color;
    private final float width;

    /** Made by GoogleMap.addPolyline. */
    public Polyline(GoogleMap map, PolylineOptions options) {
        this.map = map;
        this.points = new ArrayList<LatLng>(options.getPoints());
        this.color = options.getColor();
        this.width = options.getWidth();
    }

    /** Takes the line off its map. */
    public void remove() {
        map.removePolyline(this);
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
