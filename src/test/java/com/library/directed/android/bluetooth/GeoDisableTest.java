package com.library.directed.android.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.library.directed.android.CarUser;
import com.library.directed.android.R;
import com.library.directed.android.RootTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** A geo-disable fence: the smart key goes off inside it and on again outside. */
@RunWith(RobolectricTestRunner.class)
public class GeoDisableTest {

	@Test
	public void fenceAtTheCurrentPlaceTurnsTheSmartKeyOffInsideAndOnOutside() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Activity geo = geoDisable();

		// Geofence 1 on, its location: the map opens at the phone's place and Set keeps it.
		CarUser.tap(geo, R.id.geofence1toggleButton);
		CarUser.tap(geo, R.id.locationmorebutton);
		geo = pickHere();
		assertTrue(geo instanceof GeoDisable);

		CarUser.tap(geo, R.id.set);
		assertEquals("Geo-Disable is on: the smart key turns off inside a fence and on again outside.", CarUser.alertMessage());
		CarUser.dialog().dismiss();
		SimpleGeofence fence = new SimpleGeofenceStore(app).getGeofence("1");
		assertEquals(37.4219, fence.getLatitude(), 1e-9);
		assertEquals(-122.084, fence.getLongitude(), 1e-9);

		// Geofence 2 on at the same place: a second trip to the map, and Set keeps both fences.
		CarUser.tap(geo, R.id.geofence2toggleButton);
		CarUser.tap(geo, R.id.geofence2_locationmorebutton);
		touch(((GeoDisableMap) CarUser.shown(root)).map.getInfoWindowView().findViewById(R.id.info));
		geo = CarUser.shown(root);
		CarUser.tap(geo, R.id.set);
		CarUser.dialog().dismiss();
		assertEquals(37.4219, new SimpleGeofenceStore(app).getGeofence("2").getLatitude(), 1e-9);

		// each entry and exit sends its command once, however often the map was visited, and the
		// module's answer, or its silence, is shown
		transition(geo, true);
		assertEquals("setpke0", Module.sent().trim());
		Module.reply("OK");
		assertEquals("Smart key disabled.", CarUser.alertMessage());
		CarUser.dialog().dismiss();
		transition(geo, false);
		assertEquals("setpke1", Module.sent().trim());
		Module.reply("ERR");
		assertEquals("The smart key setting could not be changed.", CarUser.alertMessage());
		CarUser.dialog().dismiss();
		transition(geo, false);
		Module.sent();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("Could not connect to My Sedan over Bluetooth.", CarUser.alertMessage());
		CarUser.dialog().dismiss();

		// Geofence 2 off: Set drops it and keeps fence 1.
		CarUser.tap(geo, R.id.geofence2toggleButton);
		CarUser.tap(geo, R.id.set);
		CarUser.dialog().dismiss();
		assertNull(new SimpleGeofenceStore(app).getGeofence("2"));
		assertEquals(37.4219, new SimpleGeofenceStore(app).getGeofence("1").getLatitude(), 1e-9);

		CarUser.tap(geo, R.id.geofence1toggleButton);
		CarUser.tap(geo, R.id.set);
		assertEquals("Geo-Disable is off for this vehicle.", CarUser.alertMessage());
		assertNull(new SimpleGeofenceStore(app).getGeofence("1"));
	}

	@Test
	public void fenceTwoIsKeptWhenFenceOneHasNoPlace() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Activity geo = geoDisable();

		// both fences on, only fence 2 placed on the map
		CarUser.tap(geo, R.id.geofence1toggleButton);
		CarUser.tap(geo, R.id.geofence2toggleButton);
		CarUser.tap(geo, R.id.geofence2_locationmorebutton);
		geo = pickHere();
		CarUser.tap(geo, R.id.set);
		assertNull(new SimpleGeofenceStore(app).getGeofence("1"));
		assertNotNull("fence 2 not registered", new SimpleGeofenceStore(app).getGeofence("2"));
		// leaving the screen lets go of its receivers, which the next test would meet again
		CarUser.dialog().dismiss();
		geo.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		CarUser.settle();
	}

	private RootTab root;
	private LocationManager gps;

	/** Location on, the module linked and its smart key settings read, then Geo-Disable opened. */
	private Activity geoDisable() throws Exception {
		gps = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		GeoDisableMap.mCurrentLoction = null;
		GeoDisableMap.chosenAddressPoint = null;
		root = Module.linked();
		Activity pke = SmartKeyTest.smartKey(root);
		Module.sent();
		Module.reply("E6");
		Module.sent();
		Module.reply("F0");
		CarUser.tap(pke, R.id.geodisable);
		return CarUser.shown(root);
	}

	/** On the map a fence's location button opened, the phone's place is set; back on Geo-Disable. */
	private Activity pickHere() throws Exception {
		GeoDisableMap map = (GeoDisableMap) CarUser.shown(root);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(37.4219);
		here.setLongitude(-122.084);
		here.setTime(System.currentTimeMillis());
		shadowOf(gps).simulateLocation(here);
		CarUser.settle();
		touch(map.map.getInfoWindowView().findViewById(R.id.info));
		return CarUser.shown(root);
	}

	/** The platform's proximity alert for the fences, as it fires the registered PendingIntent. */
	private static void transition(Activity geo, boolean entering) throws Exception {
		Intent alert = new Intent().putExtra(LocationManager.KEY_PROXIMITY_ENTERING, entering);
		new GeofenceRequester(geo).getRequestPendingIntent().send(geo, 0, alert);
		CarUser.settle();
	}

	/** A finger taps the view (the Set icon of the map's info window). */
	private static void touch(View view) throws Exception {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		CarUser.settle();
	}
}
