package com.library.directed.android.track;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Layout around a map fragment that lets the views inside a marker's info window take touches.
 * The map draws an info window as a picture, so its buttons never get touches of their own; while
 * a marker's info window is open, every touch is also handed to the live info-window view, moved
 * into that view's coordinates (the window sits centred above the marker, bottomOffsetPixels
 * above the marker's point). Listeners such as OnInfoWindowElemTouchListener set on its children
 * then see the touches.
 */
public class MapWrapperLayout extends RelativeLayout {

	/**
	 * Width in pixels, per unit of screen density, of the whole world at zoom 0.
	 */
	private static final double WORLD_SIZE_DP = 256;

	private GoogleMap map;

	/**
	 * Distance in pixels from the bottom edge of the info window to the marker's point: the
	 * marker image height plus the gap above it.
	 */
	private int bottomOffsetPixels;

	private Marker marker;

	private View infoWindow;

	public MapWrapperLayout(Context context) {
		super(context);
	}

	public MapWrapperLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapWrapperLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Must be called before the info-window touches are routed.
	 */
	public void init(GoogleMap map, int bottomOffsetPixels) {
		this.map = map;
		this.bottomOffsetPixels = bottomOffsetPixels;
	}

	/**
	 * Called from the info window adapter with the marker and the view it returns for it.
	 */
	public void setMarkerWithInfoWindow(Marker marker, View infoWindow) {
		this.marker = marker;
		this.infoWindow = infoWindow;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = false;
		// The maps stand-in has no Marker.isInfoWindowShown(); the map tells which marker's
		// info window is open.
		if (marker != null && map != null && map.getInfoWindowMarker() == marker
				&& infoWindow != null) {
			Point point = toScreenLocation(marker.getPosition());
			MotionEvent copyEv = MotionEvent.obtain(ev);
			copyEv.offsetLocation(-point.x + (infoWindow.getWidth() / 2), -point.y
					+ infoWindow.getHeight() + bottomOffsetPixels);
			handled = infoWindow.dispatchTouchEvent(copyEv);
			copyEv.recycle();
		}
		// Touches the info window does not take go on to the map as usual.
		return handled || super.dispatchTouchEvent(ev);
	}

	/**
	 * Position of a point on this layout, which the map fills. The maps stand-in has no
	 * Projection, so the point is projected here from the camera (target and zoom) in the map's
	 * Web Mercator projection, with the camera target at the centre of the layout.
	 */
	private Point toScreenLocation(LatLng position) {
		CameraPosition camera = map.getCameraPosition();
		double worldSize = WORLD_SIZE_DP * getResources().getDisplayMetrics().density
				* Math.pow(2, camera.zoom);
		double x = (mercatorX(position) - mercatorX(camera.target)) * worldSize;
		double y = (mercatorY(position) - mercatorY(camera.target)) * worldSize;
		return new Point((int) Math.round(x + getWidth() / 2.0),
				(int) Math.round(y + getHeight() / 2.0));
	}

	/**
	 * Longitude as a fraction (0 to 1) of the world width, west to east.
	 */
	private static double mercatorX(LatLng point) {
		return (point.longitude + 180) / 360;
	}

	/**
	 * Latitude as a fraction (0 to 1) of the world height, north to south.
	 */
	private static double mercatorY(LatLng point) {
		double sinLatitude = Math.sin(Math.toRadians(point.latitude));
		return 0.5 - Math.log((1 + sinLatitude) / (1 - sinLatitude)) / (4 * Math.PI);
	}
}
