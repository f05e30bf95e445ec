package com.library.directed.android.bluetooth;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps geofences by id in SharedPreferences. The geofence helpers keep here the fences that are
 * registered with the platform, so a removal by id can register the others again.
 */
public class SimpleGeofenceStore {

	private static final String KEY_IDS = "KEY_IDS";
	private static final String KEY_LATITUDE = "LATITUDE";
	private static final String KEY_LONGITUDE = "LONGITUDE";
	private static final String KEY_RADIUS = "RADIUS";
	private static final String KEY_EXPIRATION_DURATION = "EXPIRATION_DURATION";
	private static final String KEY_TRANSITION_TYPE = "TRANSITION_TYPE";
	private static final String KEY_PREFIX = "KEY";

	private final SharedPreferences mPrefs;

	public SimpleGeofenceStore(Context context) {
		mPrefs = context.getSharedPreferences(GeofenceUtils.SHARED_PREFERENCES,
				Context.MODE_PRIVATE);
	}

	/** Returns the stored geofence, or null when none is stored under the id. */
	public SimpleGeofence getGeofence(String id) {
		if (!mPrefs.contains(getGeofenceFieldKey(id, KEY_LATITUDE))) {
			return null;
		}
		// Coordinates are kept as the bits of the double so no precision is lost.
		double lat = Double.longBitsToDouble(mPrefs.getLong(
				getGeofenceFieldKey(id, KEY_LATITUDE), 0L));
		double lng = Double.longBitsToDouble(mPrefs.getLong(
				getGeofenceFieldKey(id, KEY_LONGITUDE), 0L));
		float radius = mPrefs.getFloat(getGeofenceFieldKey(id, KEY_RADIUS), 0f);
		long expiration = mPrefs.getLong(
				getGeofenceFieldKey(id, KEY_EXPIRATION_DURATION), -1L);
		int transition = mPrefs.getInt(getGeofenceFieldKey(id, KEY_TRANSITION_TYPE), 0);
		return new SimpleGeofence(id, lat, lng, radius, expiration, transition);
	}

	/** Stores the geofence under the id, replacing what was there. */
	public void setGeofence(String id, SimpleGeofence geofence) {
		Set<String> ids = getGeofenceIds();
		ids.add(id);
		mPrefs.edit()
				.putLong(getGeofenceFieldKey(id, KEY_LATITUDE),
						Double.doubleToRawLongBits(geofence.getLatitude()))
				.putLong(getGeofenceFieldKey(id, KEY_LONGITUDE),
						Double.doubleToRawLongBits(geofence.getLongitude()))
				.putFloat(getGeofenceFieldKey(id, KEY_RADIUS), geofence.getRadius())
				.putLong(getGeofenceFieldKey(id, KEY_EXPIRATION_DURATION),
						geofence.getExpirationDuration())
				.putInt(getGeofenceFieldKey(id, KEY_TRANSITION_TYPE),
						geofence.getTransitionType())
				.putStringSet(KEY_IDS, ids)
				.commit();
	}

	/** Removes the geofence stored under the id. */
	public void clearGeofence(String id) {
		Set<String> ids = getGeofenceIds();
		ids.remove(id);
		mPrefs.edit()
				.remove(getGeofenceFieldKey(id, KEY_LATITUDE))
				.remove(getGeofenceFieldKey(id, KEY_LONGITUDE))
				.remove(getGeofenceFieldKey(id, KEY_RADIUS))
				.remove(getGeofenceFieldKey(id, KEY_EXPIRATION_DURATION))
				.remove(getGeofenceFieldKey(id, KEY_TRANSITION_TYPE))
				.putStringSet(KEY_IDS, ids)
				.commit();
	}

	/** The ids of all stored geofences, as a copy the caller may change. */
	public Set<String> getGeofenceIds() {
		return new HashSet<String>(mPrefs.getStringSet(KEY_IDS, new HashSet<String>()));
	}

	private static String getGeofenceFieldKey(String id, String fieldName) {
		return KEY_PREFIX + "_" + id + "_" + fieldName;
	}
}
