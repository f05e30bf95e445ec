package com.library.directed.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;


import com.library.directed.android.constants.Databaseconstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.CarService;
import standin.StandInServer;

/** The car controls of the Home tab, logged in and in demo. */
@RunWith(RobolectricTestRunner.class)
public class CarControlsTest {

	static final String SEDAN = "4660000101";

	/** Taps a control and waits for the answer dialog. */
	static String command(Activity home, int id) throws Exception {
		CarUser.tap(home, id);
		CarUser.waitFor(() -> CarUser.dialog() != null);
		return message();
	}

	/** The text of the dialog showing: an alert's message or the lock dialog's text. */
	static String message() {
		String m = CarUser.alertMessage();
		return m != null ? m : ((TextView) CarUser.dialog().findViewById(R.id.TextView01)).getText().toString();
	}

	static void ok() throws Exception {
		if (CarUser.dialog() instanceof AlertDialog)
			CarUser.press(AlertDialog.BUTTON_POSITIVE);
		else
			CarUser.dialog().dismiss();
		CarUser.settle();
	}

	/** A confirmed remote start while the car server answers the path's requests with a gateway's error page; its error is closed. */
	static void remoteStartFailingAt(Activity home, String path) throws Exception {
		StandInServer.Service car = StandInServer.services.get("car");
		StandInServer.services.put("car", req -> {
			if (!req.path.startsWith(path))
				return car.handle(req);
			StandInServer.Reply page = StandInServer.Reply.text("text/html", "<html><body><h1>502 Bad Gateway</h1></body></html>");
			page.status = 502;
			return page;
		});
		try {
			command(home, R.id.start_car);
			CarUser.press(AlertDialog.BUTTON_POSITIVE);
			CarUser.waitFor(() -> CarUser.dialog() != null);
			ok();
		} finally {
			StandInServer.services.put("car", car);
		}
	}

	/** The location the phone reports next, from the GPS provider. */
	static void phoneAt(Activity a, double lat, double lng) throws Exception {
		phoneAt(a, lat, lng, new CountDownLatch(1));
	}

	/** As phoneAt; the latch is counted down once the main thread has taken the fix in. */
	static void phoneAt(Activity a, double lat, double lng, CountDownLatch taken) throws Exception {
		LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lng);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(here);
		shadowOf(Looper.getMainLooper()).idle();
		taken.countDown();
		CarUser.settle();
	}

	/** The parking spots saved: latitude, longitude, air id of the car (null in demo). */
	static String spots(Activity a) {
		SQLiteDatabase db = new Databaseconstants(a, "db", null, 0).getReadableDatabase();
		Cursor c = db.rawQuery("SELECT latitude, longitude, air_id FROM car_finder", null);
		StringBuilder out = new StringBuilder();
		while (c.moveToNext())
			out.append(c.getDouble(0)).append(' ').append(c.getDouble(1)).append(' ').append(c.getString(2)).append(';');
		c.close();
		db.close();
		return out.toString();
	}

	@Test
	public void commandsReachTheCar() throws Exception {
		RootTab root = CarUser.loggedIn();
		Activity home = CarUser.shown(root);
		assertEquals("Disarm doors unlocked", command(home, R.id.unlock_car));
		ok();
		assertEquals(false, CarService.state(SEDAN).get("locked"));
		assertEquals("Open the trunk?", command(home, R.id.trunck_car));
		CarUser.press(AlertDialog.BUTTON_POSITIVE);
		CarUser.waitFor(() -> CarUser.dialog() != null);
		assertEquals("Trunk open", message());
		ok();
		assertEquals(true, CarService.state(SEDAN).get("trunk"));
		assertEquals("Sound the panic alarm?", command(home, R.id.panic_car));
		CarUser.press(AlertDialog.BUTTON_NEUTRAL);
		assertEquals(false, CarService.state(SEDAN).get("panic"));
		// remote start: the command, then its poll, whose status tells the engine runs
		assertEquals("Start your car?", command(home, R.id.start_car));
		CarUser.press(AlertDialog.BUTTON_POSITIVE);
		CarUser.waitFor(() -> CarUser.dialog() != null);
		assertEquals("The engine is running.", message());
		ok();
		assertEquals(true, CarService.state(SEDAN).get("engine"));
		assertEquals("Aux 1 was sent to your car.", command(home, R.id.aux1container));
		ok();
		assertEquals(true, CarService.state(SEDAN).get("aux1"));
	}

	/** A remote start whose poll fails (a failing gateway) is told; a lock tapped next is sent as a lock. */
	@Test
	public void lockAfterAFailedRemoteStartPollIsSent() throws Exception {
		RootTab root = CarUser.loggedIn();
		Activity home = CarUser.shown(root);
		remoteStartFailingAt(home, "/car/pollcommand/");
		assertTrue(command(home, R.id.lock_car).endsWith("Saving your parking spot…"));
		assertEquals(true, CarService.state(SEDAN).get("locked"));
	}

	/** A remote start the server refuses is told; an unlock sent next is answered as an unlock, with no start poll. */
	@Test
	public void unlockAfterARefusedRemoteStartIsAnsweredAsAnUnlock() throws Exception {
		RootTab root = CarUser.loggedIn();
		Activity home = CarUser.shown(root);
		remoteStartFailingAt(home, "/car/command/");
		assertEquals("Disarm doors unlocked", command(home, R.id.unlock_car));
	}

	@Test
	public void lockSavesTheParkingSpot() throws Exception {
		RootTab root = CarUser.loggedIn();
		Activity home = CarUser.shown(root);
		assertTrue(command(home, R.id.lock_car).endsWith("Saving your parking spot…"));
		assertEquals(true, CarService.state(SEDAN).get("locked"));
		// The spot's address is looked up off the main thread: the geocode service answers once
		// the main thread has gone on past the fix (within 5 s).
		CountDownLatch mainGoesOn = new CountDownLatch(1);
		boolean[] answeredOffMain = { false };
		StandInServer.Service google = StandInServer.services.get("google");
		StandInServer.services.put("google", req -> {
			if (req.path.equals("/maps/api/geocode/json"))
				answeredOffMain[0] = mainGoesOn.await(5, TimeUnit.SECONDS);
			return google.handle(req);
		});
		try {
			phoneAt(home, 37.7793, -122.4193, mainGoesOn);
		} finally {
			StandInServer.services.put("google", google);
		}
		assertTrue(answeredOffMain[0]);
		assertEquals("37.7793 -122.4193 35910100001;", spots(home));
	}

	/** On a fresh install, logged in from the launch screen (Settings never opened), a lock saves the spot too. */
	@Test
	public void lockSavesTheParkingSpotBeforeSettingsWasOpened() throws Exception {
		Activity launch = LaunchScreenTest.pushOpened(LaunchScreenTest.dashboard());
		CarUser.tap(launch, R.id.login);
		RootTab root = (RootTab) LaunchScreenTest.follow(launch);
		CarUser.logIn(CarUser.shown(root), CarUser.USER, CarUser.PASSWORD);
		for (int i = 0; i < 2; i++) {
			CarUser.waitFor(() -> CarUser.dialog() != null);
			CarUser.press(AlertDialog.BUTTON_POSITIVE);
		}
		CarUser.waitFor(() -> CarUser.shown(root) instanceof HomeTab);
		Activity home = CarUser.shown(root);
		String locked = command(home, R.id.lock_car);
		assertTrue(locked, locked.endsWith("Saving your parking spot…"));
		phoneAt(home, 37.7793, -122.4193);
		assertEquals("37.7793 -122.4193 35910100001;", spots(home));
	}

	@Test
	public void demoControlsAnswerWithoutLogin() throws Exception {
		RootTab root = CarUser.entered();
		Activity home = CarUser.shown(root);
		assertEquals("Demo: your car is now unlocked.", command(home, R.id.unlock_car));
		ok();
		assertEquals("Demo: your trunk is now open.", command(home, R.id.trunck_car));
		ok();
		assertEquals("Demo: your engine is running.", command(home, R.id.start_car));
		ok();
		// a demo lock saves the spot too, for no car
		assertEquals("Saving your parking spot…", command(home, R.id.lock_car));
		phoneAt(home, 37.8044, -122.2712);
		assertEquals("37.8044 -122.2712 null;", spots(home));
	}
}
