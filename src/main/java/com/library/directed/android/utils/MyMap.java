/*
 * A map view that records the event times of the latest touch down and touch up, then passes every
 * touch event on to MapView unchanged.
 */
package com.library.directed.android.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.library.directed.android.track.SmartFenceMap;

public class MyMap extends MapView {
    /**
     * Both times use the time base of MotionEvent.getEventTime, milliseconds since boot.
     */
    private long startTime = 0;
    private long endTime = 0;

    public SmartFenceMap _smartFenceMap = null;

    public MyMap(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            startTime = ev.getEventTime();
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            endTime = ev.getEventTime();
        }
        return super.onTouchEvent(ev);
    }
    /**
     * Formats a point as latitude,longitude, so (12.5, 77.25) becomes "12.5,77.25".
     */
    private String getGeoPointAsString(LatLng geoPointToBeString)
    {
        String latLong;
        latLong = new StringBuilder().append(geoPointToBeString.latitude).append(",").append(geoPointToBeString.longitude).toString();
        return latLong;
    }
}
