/*
 * Starts the app logged in with "Apps" as start screen and checks where each way of moving goes.
 * Dashboard tiles, bottom tabs and slide menu rows swap the main fragment. The car entries start
 * RootTab and pass it flags through the default SharedPreferences. getNextStartedActivity consumes
 * the intent it returns, so each car tap is checked once and an empty queue shows no activity was
 * started.
 */
package com.norlera.viperconnect.activities;

import static com.norlera.viperconnect.activities.Screens.loggedIn;
import static com.norlera.viperconnect.activities.Screens.shown;
import static com.norlera.viperconnect.activities.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.norlera.viperconnect.AppHost;
import com.norlera.viperconnect.R;
import com.library.directed.android.RootTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.HomeService;

/** Dashboard tiles, the slide menu and the bottom bar of a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

	private static Activity dashboard() throws Exception {
		HomeService.reset();
		loggedIn("Apps");
		Activity screen = AppHost.launch();
		assertEquals(DashBoard.class, shown(screen).getClass());
		return screen;
	}

	/** The car part started by the last tap, with the default prefs RootTab reads. */
	private static SharedPreferences startedRootTab(Activity screen) {
		// Fails unless the last tap started RootTab. The returned prefs are where the tap left its
		// flags for RootTab.
		Intent started = shadowOf(screen).getNextStartedActivity();
		assertEquals(RootTab.class.getName(), started.getComponent().getClassName());
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@Test
	public void dashboardTilesOpenTheHomeScreensAndHandTheCarTilesToRootTab() throws Exception {
		Activity screen = dashboard();
		tap(screen, R.id.homecontrol);
		assertEquals(HomeControl.class, shown(screen).getClass());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.menu).getVisibility());

		backToTheDashboard(screen);
		tap(screen, R.id.personalsafety);
		assertEquals(Personal.class, shown(screen).getClass());

		backToTheDashboard(screen);
		tap(screen, R.id.smartstart);
		SharedPreferences car = startedRootTab(screen);
		// SmartStart from the dashboard sets both dashboard and isregisterpage.
		assertTrue(car.getBoolean("dashboard", false));
		assertTrue(car.getBoolean("isregisterpage", false));
		tap(screen, R.id.driversafety);
		assertTrue(startedRootTab(screen).getBoolean("driversafety", false));
		tap(screen, R.id.roadsideassistance);
		car = startedRootTab(screen);
		assertTrue(car.getBoolean("roaadsideassistance", false));
		// Roadside assistance writes driversafety as false, so the flag left by the previous tile
		// does not carry over.
		assertEquals(false, car.getBoolean("driversafety", true));
	}

	/** Slide menu, Apps. */
	private static void backToTheDashboard(Activity screen) throws Exception {
		tap(screen, R.id.actionmenu);
		tap(screen, R.id.appstext);
		// The menu's row switches the screen only after time passes, so a second is let pass
		// before checking.
		Screens.letTimePass(1000);
		assertEquals(DashBoard.class, shown(screen).getClass());
	}

	@Test
	public void bottomBarAndSlideMenuSwitchScreens() throws Exception {
		Activity screen = dashboard();
		tap(screen, R.id.homecontrol);
		// tabs and screens are parallel arrays, and each tap must both show its screen and mark
		// its tab selected.
		int[] tabs = { R.id.video, R.id.control, R.id.history, R.id.more, R.id.home };
		Class<?>[] screens = { VideoList.class, Control.class, History.class, More.class, HomeControl.class };
		for (int i = 0; i < tabs.length; i++) {
			tap(screen, tabs[i]);
			assertEquals(screens[i], shown(screen).getClass());
			assertTrue(screen.findViewById(tabs[i]).isSelected());
		}

		int[] rows = { R.id.appstext, R.id.personal, R.id.hometext };
		screens = new Class<?>[] { DashBoard.class, Personal.class, HomeControl.class };
		for (int i = 0; i < rows.length; i++) {
			tap(screen, R.id.actionmenu);
			// The menu panel is open after each actionmenu tap and closed again once a row has
			// switched the screen.
			assertEquals(View.VISIBLE, screen.findViewById(R.id.menuPanel).getVisibility());
			tap(screen, rows[i]);
			Screens.letTimePass(1000);
			assertEquals(screens[i], shown(screen).getClass());
			assertEquals(View.GONE, screen.findViewById(R.id.menuPanel).getVisibility());
		}
		// None of the tabs or menu rows above started an activity.
		assertNull(shadowOf(screen).getNextStartedActivity());

		tap(screen, R.id.actionmenu);
		tap(screen, R.id.carstext);
		// The Cars row starts RootTab only after its delay, so two seconds are let pass first.
		Screens.letTimePass(2000);
		startedRootTab(screen);
	}
}
