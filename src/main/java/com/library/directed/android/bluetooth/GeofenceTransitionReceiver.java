package com.library.directed.android.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Receives the platform's proximity alerts for the fences GeofenceRequester registered and
 * passes each on as a local ACTION_GEOFENCE_TRANSITION broadcast. The broadcast keeps
 * LocationManager.KEY_PROXIMITY_ENTERING (true on entry, false on exit), which
 * LocationClient.getGeofenceTransition reads. Must be declared as a receiver in the manifest.
 */
public class GeofenceTransitionReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!intent.hasExtra(LocationManager.KEY_PROXIMITY_ENTERING)) {
			return;
		}
		Intent broadcastIntent = new Intent(GeofenceUtils.ACTION_GEOFENCE_TRANSITION);
		broadcastIntent.addCategory(GeofenceUtils.CATEGORY_LOCATION_SERVICES);
		broadcastIntent.putExtra(LocationManager.KEY_PROXIMITY_ENTERING,
				intent.getBooleanExtra(LocationManager.KEY_PROXIMITY_ENTERING, false));
		LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
	}
}
