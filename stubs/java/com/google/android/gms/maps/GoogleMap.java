// Stand-in for the maps SDK's GoogleMap: draws nothing, keeps the markers, lines, camera, map type,
// adapter and listener the code gives it, with plain getters so a run can read them back. Points are
// projected onto the view of the SupportMapFragment that holds it.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private final UiSettings uiSettings = new UiSettings();
    private int mapType = MAP_TYPE_NORMAL;
    private LatLng cameraTarget = new LatLng(0, 0);
    private float cameraZoom = 2f;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMarkerDragListener onMarkerDragListener;
    private Marker infoWindowMarker;
    private View infoWindowView;
    /** The view the map is shown in; set by SupportMapFragment.onCreateView. */
    View view;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        polylines.add(polyline);
        return polyline;
    }

    /** Called by Polyline.remove. */
    public void removePolyline(Polyline polyline) {
        polylines.remove(polyline);
    }

    /** Removes every marker and line and closes the info window. */
    public void clear() {
        markers.clear();
        polylines.clear();
        infoWindowMarker = null;
        infoWindowView = null;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            cameraTarget = update.target;
        }
        if (update.zoom != null) {
            cameraZoom = update.zoom.floatValue();
        }
    }

    /** Nothing is drawn, so the animation ends at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(cameraTarget, cameraZoom);
    }

    public Projection getProjection() {
        return new Projection(getCameraPosition(), view);
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public InfoWindowAdapter getInfoWindowAdapter() {
        return infoWindowAdapter;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        onMarkerDragListener = listener;
    }

    public OnMarkerDragListener getOnMarkerDragListener() {
        return onMarkerDragListener;
    }

    /**
     * Called by Marker.showInfoWindow. One info window is open at a time; its view comes from the
     * adapter (getInfoWindow, else getInfoContents), as the real map asks it.
     */
    public void showInfoWindow(Marker marker) {
        infoWindowMarker = marker;
        infoWindowView = null;
        if (infoWindowAdapter != null) {
            infoWindowView = infoWindowAdapter.getInfoWindow(marker);
            if (infoWindowView == null) {
                infoWindowView = infoWindowAdapter.getInfoContents(marker);
            }
        }
    }

    /** Called by Marker.isInfoWindowShown. */
    public boolean isInfoWindowShown(Marker marker) {
        return infoWindowMarker == marker;
    }

    /** The view the adapter gave for the open info window, or null. */
    public View getInfoWindowView() {
        return infoWindowView;
    }

    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(polylines);
    }

    /**
     * Input in place of a user's drag: moves a draggable marker to the given point and tells the
     * drag listener (start, drag, end) as the real map does.
     */
    public void dragMarker(Marker marker, LatLng to) {
        if (!marker.isDraggable()) {
            return;
        }
        if (onMarkerDragListener != null) {
            onMarkerDragListener.onMarkerDragStart(marker);
        }
        marker.setPosition(to);
        if (onMarkerDragListener != null) {
            onMarkerDragListener.onMarkerDrag(marker);
            onMarkerDragListener.onMarkerDragEnd(marker);
        }
    }
}
