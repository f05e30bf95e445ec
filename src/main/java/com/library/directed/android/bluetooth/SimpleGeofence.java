package com.library.directed.android.bluetooth;

import com.google.android.gms.location.Geofence;

/**
 * A circular geofence as plain values: id, centre, radius in metres, expiry in milliseconds (-1
 * never expires) and the transitions it reports (Geofence.GEOFENCE_TRANSITION_* bits).
 */
public class SimpleGeofence {

	private final String mId;
	private final double mLatitude;
	private final double mLongitude;
	private final float mRadius;
	private final long mExpirationDuration;
	private final int mTransitionType;

	public SimpleGeofence(String geofenceId, double latitude, double longitude,
			float radius, long expiration, int transition) {
		mId = geofenceId;
		mLatitude = latitude;
		mLongitude = longitude;
		mRadius = radius;
		mExpirationDuration = expiration;
		mTransitionType = transition;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public float getRadius() {
		return mRadius;
	}

	public long getExpirationDuration() {
		return mExpirationDuration;
	}

	public int getTransitionType() {
		return mTransitionType;
	}

	/** Builds the Geofence handed to GeofenceRequester.addGeofences. */
	public Geofence toGeofence() {
		return new Geofence.Builder()
				.setRequestId(mId)
				.setTransitionTypes(mTransitionType)
				.setCircularRegion(mLatitude, mLongitude, mRadius)
				.setExpirationDuration(mExpirationDuration)
				.build();
	}
}
