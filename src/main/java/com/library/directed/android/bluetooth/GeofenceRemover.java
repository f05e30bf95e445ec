package com.library.directed.android.bluetooth;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.location.LocationManager;
import android.util.Log;

import com.library.directed.android.R;

import java.util.List;

/**
 * Removes geofences registered by GeofenceRequester, either all of them through their
 * PendingIntent or some by id. The outcome is broadcast locally: ACTION_GEOFENCES_REMOVED, or
 * ACTION_GEOFENCE_ERROR when the platform refuses, each with a text under EXTRA_GEOFENCE_STATUS.
 */
public class GeofenceRemover {

	private static final String TAG = "GeofenceRemover";

	private final Activity mActivity;
	private final SimpleGeofenceStore mStore;
	private boolean mInProgress;

	public GeofenceRemover(Activity activity) {
		mActivity = activity;
		mStore = new SimpleGeofenceStore(activity);
		mInProgress = false;
	}

	/** Marks whether a removal is running; the remove methods refuse while it is set. */
	public void setInProgressFlag(boolean flag) {
		mInProgress = flag;
	}

	/**
	 * Removes every geofence registered with the PendingIntent and forgets the registered fences.
	 *
	 * @throws UnsupportedOperationException
	 *             while an earlier removal is still in progress
	 */
	public void removeGeofencesByIntent(PendingIntent requestIntent)
			throws UnsupportedOperationException {
		if (mInProgress) {
			throw new UnsupportedOperationException();
		}
		mInProgress = true;
		try {
			LocationManager locationManager = (LocationManager) mActivity
					.getSystemService(Context.LOCATION_SERVICE);
			locationManager.removeProximityAlert(requestIntent);
			for (String id : mStore.getGeofenceIds()) {
				mStore.clearGeofence(id);
			}
			GeofenceRequester.broadcastStatus(mActivity,
					GeofenceUtils.ACTION_GEOFENCES_REMOVED,
					mActivity.getString(R.string.remove_geofences_intent_success));
		} catch (SecurityException e) {
			Log.e(TAG, "remove geofences", e);
			GeofenceRequester.broadcastStatus(mActivity, GeofenceUtils.ACTION_GEOFENCE_ERROR,
					mActivity.getString(R.string.remove_geofences_intent_failure));
		} finally {
			mInProgress = false;
		}
	}

	/**
	 * Removes the geofences with the given ids; the other registered fences stay.
	 *
	 * @throws UnsupportedOperationException
	 *             while an earlier removal is still in progress
	 */
	public void removeGeofencesById(List<String> geofenceIds)
			throws UnsupportedOperationException {
		if (mInProgress) {
			throw new UnsupportedOperationException();
		}
		mInProgress = true;
		try {
			for (String id : geofenceIds) {
				mStore.clearGeofence(id);
			}
			// Proximity alerts can only be dropped by their PendingIntent, which all fences
			// share, so the remaining fences are registered again.
			GeofenceRequester.registerStoredGeofences(mActivity, mStore);
			GeofenceRequester.broadcastStatus(mActivity,
					GeofenceUtils.ACTION_GEOFENCES_REMOVED,
					mActivity.getString(R.string.remove_geofences_id_success));
		} catch (SecurityException e) {
			Log.e(TAG, "remove geofences", e);
			GeofenceRequester.broadcastStatus(mActivity, GeofenceUtils.ACTION_GEOFENCE_ERROR,
					mActivity.getString(R.string.remove_geofences_id_failure));
		} finally {
			mInProgress = false;
		}
	}
}
