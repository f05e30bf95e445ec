package com.library.directed.android.track;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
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
		if (marker != null && map != null && marker.isInfoWindowShown() && infoWindow != null) {
			Point point = map.getProjection().toScreenLocation(marker.getPosition());
			MotionEvent copyEv = MotionEvent.obtain(ev);
			copyEv.offsetLocation(-point.x + (infoWindow.getWidth() / 2), -point.y
					+ infoWindow.getHeight() + bottomOffsetPixels);
			handled = infoWindow.dispatchTouchEvent(copyEv);
			copyEv.recycle();
		}
		// Touches the info window does not take go on to the map as usual.
		return handled || super.dispatchTouchEvent(ev);
	}
}
