package com.library.directed.android.bluetooth;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.library.directed.android.R;

import java.util.List;

/**
 * Registers geofences as platform proximity alerts. Every fence is registered with the one
 * PendingIntent from getRequestPendingIntent, which delivers the alerts to
 * GeofenceTransitionReceiver. The registered fences are kept in SimpleGeofenceStore. The outcome
 * is broadcast locally: ACTION_GEOFENCES_ADDED, or ACTION_GEOFENCE_ERROR when the platform
 * refuses, each with a text under EXTRA_GEOFENCE_STATUS.
 */
public class GeofenceRequester {

	private static final String TAG = "GeofenceRequester";

	private final Activity mActivity;
	private final SimpleGeofenceStore mStore;
	private boolean mInProgress;

	public GeofenceRequester(Activity activity) {
		mActivity = activity;
		mStore = new SimpleGeofenceStore(activity);
		mInProgress = false;
	}

	/** Marks whether a request is running; addGeofences refuses while it is set. */
	public void setInProgressFlag(boolean flag) {
		mInProgress = flag;
	}

	/** The PendingIntent all geofences are registered with. */
	public PendingIntent getRequestPendingIntent() {
		return createRequestPendingIntent(mActivity);
	}

	/**
	 * Registers the geofences; a fence whose id is registered already is replaced. A Geofence
	 * tells only its request id: the caller stores each fence's region under that id in
	 * SimpleGeofenceStore first (as GeoDisable does), and it is registered from there.
	 *
	 * @throws UnsupportedOperationException
	 *             while an earlier request is still in progress
	 */
	public void addGeofences(List<Geofence> geofences)
			throws UnsupportedOperationException {
		if (mInProgress) {
			throw new UnsupportedOperationException();
		}
		mInProgress = true;
		try {
			registerStoredGeofences(mActivity, mStore);
			broadcastStatus(mActivity, GeofenceUtils.ACTION_GEOFENCES_ADDED,
					mActivity.getString(R.string.add_geofences_result_success));
		} catch (SecurityException e) {
			// The platform refuses proximity alerts without the location permission.
			Log.e(TAG, "add geofences", e);
			broadcastStatus(mActivity, GeofenceUtils.ACTION_GEOFENCE_ERROR,
					mActivity.getString(R.string.add_geofences_result_failure));
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "add geofences", e);
			broadcastStatus(mActivity, GeofenceUtils.ACTION_GEOFENCE_ERROR,
					mActivity.getString(R.string.add_geofences_result_failure));
		} finally {
			mInProgress = false;
		}
	}

	/** The same PendingIntent on every call: a broadcast to GeofenceTransitionReceiver. */
	static PendingIntent createRequestPendingIntent(Context context) {
		Intent intent = new Intent(context, GeofenceTransitionReceiver.class);
		return PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Makes the platform's proximity alerts match the store: the alerts under the request
	 * PendingIntent are dropped and every stored fence is registered again.
	 */
	static void registerStoredGeofences(Context context, SimpleGeofenceStore store) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		PendingIntent pendingIntent = createRequestPendingIntent(context);
		locationManager.removeProximityAlert(pendingIntent);
		for (String id : store.getGeofenceIds()) {
			SimpleGeofence geofence = store.getGeofence(id);
			locationManager.addProximityAlert(geofence.getLatitude(),
					geofence.getLongitude(), geofence.getRadius(),
					geofence.getExpirationDuration(), pendingIntent);
		}
	}

	/** Sends the outcome of a request to the receivers registered with LocalBroadcastManager. */
	static void broadcastStatus(Context context, String action, String status) {
		Intent broadcastIntent = new Intent(action);
		broadcastIntent.addCategory(GeofenceUtils.CATEGORY_LOCATION_SERVICES);
		broadcastIntent.putExtra(GeofenceUtils.EXTRA_GEOFENCE_STATUS, status);
		LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
	}
}
