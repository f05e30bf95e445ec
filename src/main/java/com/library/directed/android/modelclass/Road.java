/*
 * Route record holding a name, description, LatLng point, overview polyline string and warnings.
 */
package com.library.directed.android.modelclass;

import com.google.android.gms.maps.model.LatLng;

public class Road {
    public String mName;
    public String mDescription;
    public LatLng geoPoint;
    public String overview_polyline;
    public String warnings;
}
