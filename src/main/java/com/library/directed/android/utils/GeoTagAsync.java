/*
 * Looks up a last known device location off the main thread, while live updates from the chosen
 * provider stay registered until the task finishes. doInBackground picks a provider and publishes
 * progress, so onProgressUpdate registers the listener on the main thread. onPostExecute then
 * unregisters it. The manager, provider and listener are fields so that these callbacks, which run
 * on two threads, can share them.
 */
package com.library.directed.android.utils;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;

public class GeoTagAsync extends AsyncTask<Void, Void, Location> {

	private LocationManager mLocationManager;

	private String provider;

	private LocationListener locationListener;

	private Context context;

	public GeoTagAsync(Context pContext) {
		context = pContext;
	}

	@Override
	protected Location doInBackground(Void... params) {
		Location location = null;
		mLocationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		// Passing true limits the choice to enabled providers. When none is enabled this is null,
		// and the task returns null without registering anything.
		provider = mLocationManager.getBestProvider(criteria, true);


		locationListener = new LocationListener() {
			public void onLocationChanged(Location location) {
			}

			public void onStatusChanged(String provider, int status,
					Bundle extras) {
			}

			public void onProviderEnabled(String provider) {
			}

			public void onProviderDisabled(String provider) {
			}
		};
		// Registration is handed to the UI thread through onProgressUpdate. That call is posted,
		// so it may run after the lookups below.
		publishProgress();
		if (provider != null) {
			try {
				location = mLocationManager.getLastKnownLocation(provider);
				// When the chosen provider has no stored fix, the network provider's last fix is
				// used instead.
				if (location == null) {
					location = mLocationManager
							.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}

			} catch (IllegalArgumentException e) {
			} catch (RuntimeException e) {
			}
		}

		return location;
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		if (provider != null) {
			try {
				mLocationManager.requestLocationUpdates(provider, 0, 0,
						locationListener);
			} catch (IllegalArgumentException e) {
			} catch (RuntimeException e) {
			}
		}
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(Location result) {
		mLocationManager.removeUpdates(locationListener);
		super.onPostExecute(result);
	}
}
