package com.library.directed.android.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * One-shot location fetch. getLocation asks every enabled provider (gps, network) for updates and
 * hands the first fix to the LocationResult. If no fix arrives within LOCATION_TIMEOUT, the newest
 * last known location of those providers is handed over instead, which may be null. The result is
 * delivered off the main thread, on AsyncTask's thread pool, so the LocationResult may look up
 * the address and write the database there and uses runOnUiThread for the screen. It is delivered
 * at most once per getLocation call.
 */
public class MyLocation {

	/** How long to wait for a fresh fix before falling back to the last known location. */
	private static final long LOCATION_TIMEOUT = 20000;

	private LocationManager mLocationManager;
	private LocationResult mLocationResult;
	private Handler mHandler;
	private boolean mGpsEnabled = false;
	private boolean mNetworkEnabled = false;

	/**
	 * Starts the location request.
	 * 
	 * @return false when neither gps nor network provider is enabled (or usable); nothing will
	 *         then be delivered. true when a result will follow.
	 */
	public boolean getLocation(Context context, LocationResult result) {
		mLocationResult = result;
		if (mLocationManager == null) {
			mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		}
		if (mLocationManager == null) {
			return false;
		}

		try {
			mGpsEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception e) {
			mGpsEnabled = false;
		}
		try {
			mNetworkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception e) {
			mNetworkEnabled = false;
		}

		if (!mGpsEnabled && !mNetworkEnabled) {
			return false;
		}

		// Updates and the timeout both run on the main looper; deliver hands the fix on to
		// another thread.
		Looper mainLooper = Looper.getMainLooper();
		if (mGpsEnabled) {
			try {
				mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
						locationListenerGps, mainLooper);
			} catch (SecurityException e) {
				mGpsEnabled = false;
			} catch (IllegalArgumentException e) {
				mGpsEnabled = false;
			}
		}
		if (mNetworkEnabled) {
			try {
				mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0,
						locationListenerNetwork, mainLooper);
			} catch (SecurityException e) {
				mNetworkEnabled = false;
			} catch (IllegalArgumentException e) {
				mNetworkEnabled = false;
			}
		}
		if (!mGpsEnabled && !mNetworkEnabled) {
			return false;
		}

		mHandler = new Handler(mainLooper);
		mHandler.postDelayed(getLastLocation, LOCATION_TIMEOUT);
		return true;
	}

	/**
	 * Stops the running request. The LocationResult of that request is not called for a fix that
	 * comes afterwards.
	 */
	public void cancelOperation() {
		stopUpdates();
		mLocationResult = null;
	}

	private void stopUpdates() {
		if (mHandler != null) {
			mHandler.removeCallbacks(getLastLocation);
		}
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(locationListenerGps);
			mLocationManager.removeUpdates(locationListenerNetwork);
		}
	}

	/** Delivers once, off the main thread: the result is dropped after the first call. */
	private void deliver(final Location location) {
		stopUpdates();
		final LocationResult result = mLocationResult;
		mLocationResult = null;
		if (result != null) {
			AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
				public void run() {
					result.gotLocation(location);
				}
			});
		}
	}

	private final LocationListener locationListenerGps = new LocationListener() {
		public void onLocationChanged(Location location) {
			deliver(location);
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	private final LocationListener locationListenerNetwork = new LocationListener() {
		public void onLocationChanged(Location location) {
			deliver(location);
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	/**
	 * Timeout: no fresh fix came in, so the newer of the providers' last known locations is used.
	 * Both can be null, and then null is delivered.
	 */
	private final Runnable getLastLocation = new Runnable() {
		public void run() {
			Location gpsLocation = null;
			Location networkLocation = null;
			try {
				if (mGpsEnabled) {
					gpsLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				}
				if (mNetworkEnabled) {
					networkLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			}

			if (gpsLocation != null && networkLocation != null) {
				if (gpsLocation.getTime() > networkLocation.getTime()) {
					deliver(gpsLocation);
				} else {
					deliver(networkLocation);
				}
			} else if (gpsLocation != null) {
				deliver(gpsLocation);
			} else {
				deliver(networkLocation);
			}
		}
	};

	/**
	 * Receives the fix. location may be null when no provider had one before the timeout.
	 */
	public static abstract class LocationResult {
		public abstract void gotLocation(Location location);
	}
}
