package com.library.directed.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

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

/** C1 and C4: the car part entered from the dashboard tiles, logged in, and left through the slide menu. */
@RunWith(RobolectricTestRunner.class)
public class CarEntryTest {

	@Test
	public void carTileThenLoginShowsTheVehiclesOnTheHomeTab() throws Exception {
		RootTab root = CarUser.loggedIn();
		assertEquals(5, RootTab.tabHost.getTabWidget().getTabCount());
		assertEquals(0, RootTab.tabHost.getCurrentTab());
		assertTrue(CarUser.shown(root) instanceof HomeTab);
		assertEquals("My Sedan", ViperApplication.cars.get(0).carName);
		assertEquals(3, ViperApplication.cars.size());
		assertEquals("SmartStart Standard", ViperApplication.cars.get(0).planName);
		assertTrue(CarService.pushTokens(CarUser.USER).containsKey(PushManager.shared().getAPID()));
	}

	/** The tile of the dashboard tapped, and the RootTab it opens. */
	private static RootTab tile(int id) throws Exception {
		CarUser.reset();
		RuntimeEnvironment.getApplication().getSharedPreferences("viperhome_credentials", 0).edit()
				.putBoolean("DontShowAgain", true).putString("startscreen", "Apps").commit();
		Activity dashboard = AppHost.launch();
		CarUser.tap(dashboard, id);
		RootTab root = (RootTab) AppHost.follow(dashboard);
		CarUser.settle();
		return root;
	}

	@Test
	public void driverSafetyAndRoadsideTilesOpenTrackAndTheMotorClub() throws Exception {
		tile(com.norlera.viperconnect.R.id.driversafety);
		assertEquals(3, RootTab.tabHost.getCurrentTab());
		RootTab root = tile(com.norlera.viperconnect.R.id.roadsideassistance);
		assertEquals(4, RootTab.tabHost.getCurrentTab());
		assertTrue(CarUser.shown(root) instanceof com.library.directed.android.motorclub.MotorClubMenu);
	}

	@Test
	public void slideMenuRowsOpenTheirScreens() throws Exception {
		Class<?>[] screens = { DashBoard.class, HomeControl.class, null, Personal.class };
		for (int row = 0; row < 4; row++) {
			RootTab root = CarUser.entered();
			CarUser.tap(CarUser.shown(root), R.id.menu);
			assertTrue(RootTab.isExpanded);
			// the row drawn behind the tab host, tapped in its middle
			touch(root.findViewById(R.id.touchHandling), middle(root, row));
			assertFalse(RootTab.isExpanded);
			// Cars closes the menu on the car part; the others leave it for their screen
			assertEquals(row != 2, root.isFinishing());
			FragmentActivity base = (FragmentActivity) ViperHomeApplication.sBaseActivityContext;
			if (row != 2)
				assertTrue(screens[row].isInstance(base.getSupportFragmentManager()
						.findFragmentById(com.norlera.viperconnect.R.id.main_fragment)));
		}
	}

	/** The middle of the row drawn at the index (Apps, Home, Cars, Personal) behind the tab host. */
	private static float middle(RootTab root, int row) {
		View drawn = ((ViewGroup) ((ViewGroup) root.findViewById(R.id.touchHandling)).getChildAt(0)).getChildAt(row);
		return drawn.getTop() + drawn.getHeight() / 2f;
	}

	private static void touch(View view, float y) throws Exception {
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0);
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, y, 0);
		view.dispatchTouchEvent(down);
		view.dispatchTouchEvent(up);
		CarUser.settle();
	}
}
