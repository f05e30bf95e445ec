// Stand-in for the maps SDK's Projection (what GoogleMap.getProjection returns): where a point lies on
// the map's view, for the camera as it was when the projection was asked for. The map is the Web
// Mercator projection, with the camera target at the centre of the view.
package com.google.android.gms.maps;

import android.graphics.Point;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    /** Width in pixels, per unit of screen density, of the whole world at zoom 0. */
    private static final double WORLD_SIZE_DP = 256;

    private final CameraPosition camera;
    private final View view;

    Projection(CameraPosition camera, View view) {
        this.camera = camera;
        this.view = view;
    }

    /** The point's position in pixels on the map's view. */
    public Point toScreenLocation(LatLng location) {
        double worldSize = WORLD_SIZE_DP * view.getResources().getDisplayMetrics().density
                * Math.pow(2, camera.zoom);
        double x = (mercatorX(location) - mercatorX(camera.target)) * worldSize;
        double y = (mercatorY(location) - mercatorY(camera.target)) * worldSize;
        return new Point((int) Math.round(x + view.getWidth() / 2.0),
                (int) Math.round(y + view.getHeight() / 2.0));
    }

    /** Longitude as a fraction (0 to 1) of the world width, west to east. */
    private static double mercatorX(LatLng point) {
        return (point.longitude + 180) / 360;
    }

    /** Latitude as a fraction (0 to 1) of the world height, north to south. */
    private static double mercatorY(LatLng point) {
        double sinLatitude = Math.sin(Math.toRadians(point.latitude));
        return 0.5 - Math.log((1 + sinLatitude) / (1 - sinLatitude)) / (4 * Math.PI);
    }
}
