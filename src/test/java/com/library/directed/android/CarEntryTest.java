/*
 * Covers the ways into the car part and its storage. Logging in through CarUser must leave five
 * tabs, the Home tab current, the cars loaded and the device's push id registered for the user. A
 * database left at an older schema version is rebuilt by hand and then opened through
 * Databaseconstants, which upgrades it. Dashboard tiles must open particular tabs. The slide menu
 * rows are hit with raw touch events at each row's middle. Each entry path starts from reset
 * statics, through CarUser.entered, loggedIn or tile.
 */
package com.library.directed.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.library.directed.android.constants.Databaseconstants;
import com.norlera.viperconnect.AppHost;
import com.norlera.viperconnect.ViperHomeApplication;
import com.norlera.viperconnect.activities.DashBoard;
import com.norlera.viperconnect.activities.HomeControl;
import com.norlera.viperconnect.activities.Personal;

import com.urbanairship.push.PushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CarService;

/** The car part entered from the dashboard tiles, logged in, and left through the slide menu. */
@RunWith(RobolectricTestRunner.class)
public class CarEntryTest {

	@Test
	public void carTileThenLoginShowsTheVehiclesOnTheHomeTab() throws Exception {
		RootTab root = CarUser.loggedIn();
		// The tab bar holds five tabs, and login leaves the first one (index 0) current.
		assertEquals(5, RootTab.tabHost.getTabWidget().getTabCount());
		assertEquals(0, RootTab.tabHost.getCurrentTab());
		assertTrue(CarUser.shown(root) instanceof HomeTab);
		assertEquals("My Sedan", ViperApplication.cars.get(0).carName);
		assertEquals(3, ViperApplication.cars.size());
		assertEquals("SmartStart Standard", ViperApplication.cars.get(0).planName);
		// The server's push tokens for the user must include this device's push id, so login
		// registers it.
		assertTrue(CarService.pushTokens(CarUser.USER).containsKey(PushManager.shared().getAPID()));
	}

	/** The database an older version of the app left (its version; from 3 on with alerts of the devices), upgraded. */
	private static SQLiteDatabase upgraded(int version, String... alerts) {
		Context app = RuntimeEnvironment.getApplication();
		// Deleting first makes each call start from an empty file, so two calls in one test don't
		// see each other's tables.
		app.deleteDatabase("db");
		SQLiteDatabase old = app.openOrCreateDatabase("db", 0, null);
		old.execSQL("CREATE TABLE cars (name TEXT, air_id TEXT, asset_id TEXT, Flag TEXT DEFAULT FALSE, login TEXT, lastupdated TEXT, device_id TEXT, UNIQUE (air_id))");
		old.execSQL("CREATE TABLE thumbnail (thumbnail BLOB, air_id TEXT, UNIQUE (air_id))");
		// Version 3 and later also carry the alert tables, filled with 12-hour times.
		if (version >= 3) {
			old.execSQL("CREATE TABLE Alert (Alert NUMBER, device_id TEXT, startDate TEXT, endDate TEXT, clockType TEXT, PRIMARY KEY (Alert, device_id))");
			old.execSQL("CREATE TABLE alerts (shortName TEXT, eventcode TEXT, date TEXT)");
			// alerts holds pairs of device id and date; each pair becomes one row whose start and
			// end are the same date. An odd count would make alerts[i + 1] throw.
			for (int i = 0; i < alerts.length; i += 2)
				old.execSQL("INSERT INTO Alert VALUES (2, ?, ?, ?, '12')", new Object[] { alerts[i], alerts[i + 1], alerts[i + 1] });
		}
		// The stored version is what the helper compares on opening, so it picks the upgrade path
		// from this value.
		old.setVersion(version);
		old.close();
		// Opening through the app's helper is the step that runs the upgrade.
		return new Databaseconstants(app, "db", null, 0).getWritableDatabase();
	}

	/** An update over an old install: the alert tables come in, and each car's 12-hour alert times turn 24-hour. */
	@Test
	public void anOldInstallsDatabaseIsUpgraded() throws Exception {
		// A version 2 install must upgrade without error; the file is then deleted by the next
		// call.
		upgraded(2).close();
		// The first two pairs trace as "03:30 PM" to "15:30" and "04:45 PM" to "16:45". The third
		// pair's date does not parse, and no row for that device appears in the result.
		SQLiteDatabase db = upgraded(3, "4660000101", "Mon, Jan 05, 2015 03:30 PM", "4660000102", "Mon, Jan 05, 2015 04:45 PM",
				"4660000103", "not a date");
		Cursor c = db.rawQuery("SELECT device_id, startDate, endDate FROM Alert ORDER BY device_id", null);
		StringBuilder out = new StringBuilder();
		while (c.moveToNext())
			out.append(c.getString(0)).append(' ').append(c.getString(1)).append(" - ").append(c.getString(2)).append(';');
		c.close();
		db.close();
		assertEquals("4660000101 Mon, Jan 05, 2015 15:30 - Mon, Jan 05, 2015 15:30;"
				+ "4660000102 Mon, Jan 05, 2015 16:45 - Mon, Jan 05, 2015 16:45;", out.toString());
	}

	/** The tile of the dashboard tapped, and the RootTab it opens. */
	private static RootTab tile(int id) throws Exception {
		CarUser.reset();
		// These preferences make the launch land on the dashboard, with the intro skipped.
		RuntimeEnvironment.getApplication().getSharedPreferences("viperhome_credentials", 0).edit()
				.putBoolean("DontShowAgain", true).putString("startscreen", "Apps").commit();
		Activity dashboard = AppHost.launch();
		CarUser.tap(dashboard, id);
		// The tap starts RootTab from the dashboard; follow() returns that started activity, and
		// the settle lets its tab show.
		RootTab root = (RootTab) AppHost.follow(dashboard);
		CarUser.settle();
		return root;
	}

	@Test
	public void driverSafetyAndRoadsideTilesOpenTrackAndTheMotorClub() throws Exception {
		// The driver-safety tile opens tab 3; the roadside tile opens tab 4, on the motor club
		// menu.
		tile(com.norlera.viperconnect.R.id.driversafety);
		assertEquals(3, RootTab.tabHost.getCurrentTab());
		RootTab root = tile(com.norlera.viperconnect.R.id.roadsideassistance);
		assertEquals(4, RootTab.tabHost.getCurrentTab());
		assertTrue(CarUser.shown(root) instanceof com.library.directed.android.motorclub.MotorClubMenu);
	}

	@Test
	public void slideMenuRowsOpenTheirScreens() throws Exception {
		// Index 2 is null because the Cars row stays in the car part and no fragment is checked
		// for it.
		Class<?>[] screens = { DashBoard.class, HomeControl.class, null, Personal.class };
		for (int row = 0; row < 4; row++) {
			// Entered afresh for each row, because rows other than Cars finish the RootTab they
			// were tapped from.
			RootTab root = CarUser.entered();
			CarUser.tap(CarUser.shown(root), R.id.menu);
			assertTrue(RootTab.isExpanded);
			// the row drawn behind the tab host, tapped in its middle
			touch(root.findViewById(R.id.touchHandling), middle(root, row));
			assertFalse(RootTab.isExpanded);
			// Cars closes the menu on the car part; the others leave it for their screen
			assertEquals(row != 2, root.isFinishing());
			// The other rows put their screen as the main fragment of the base activity, held in a
			// static field.
			FragmentActivity base = (FragmentActivity) ViperHomeApplication.sBaseActivityContext;
			if (row != 2)
				assertTrue(screens[row].isInstance(base.getSupportFragmentManager()
						.findFragmentById(com.norlera.viperconnect.R.id.main_fragment)));
		}
	}

	/** The middle of the row drawn at the index (Apps, Home, Cars, Personal) behind the tab host. */
	private static float middle(RootTab root, int row) {
		// The first child of the touch area holds the rows in menu order. The middle is top plus
		// half the height; for example, top 100 and height 60 give y 130.
		View drawn = ((ViewGroup) ((ViewGroup) root.findViewById(R.id.touchHandling)).getChildAt(0)).getChildAt(row);
		return drawn.getTop() + drawn.getHeight() / 2f;
	}

	private static void touch(View view, float y) throws Exception {
		long now = SystemClock.uptimeMillis();
		// x is fixed at 10, inside the row. The up comes 50 ms after the down, so the pair reads
		// as a tap rather than a drag.
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0);
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, y, 0);
		view.dispatchTouchEvent(down);
		view.dispatchTouchEvent(up);
		CarUser.settle();
	}
}
