/*
 * Launches the app with no saved prefs, which shows the seven-page intro pager, and walks through
 * it. The swipe hint shows only on the first pages and the button row only on the last. Try it
 * goes to the screen that the startscreen pref names.
 */
package com.norlera.viperconnect.activities;

import static com.norlera.viperconnect.activities.Screens.prefs;
import static com.norlera.viperconnect.activities.Screens.shown;
import static com.norlera.viperconnect.activities.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.norlera.viperconnect.AppHost;
import com.norlera.viperconnect.R;
import com.library.directed.android.RootTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The intro tour of a fresh install. */
@RunWith(RobolectricTestRunner.class)
public class IntroTest {

	/** Swipes the pager to the page, as a finger would: a smooth scroll drawn frame by frame. */
	private static void swipeTo(ViewPager pager, int page) {
		// setCurrentItem scrolls smoothly once the pager has been laid out, so the page is only
		// reached after the scroller has run.
		pager.setCurrentItem(page);
		// 60 frames of 16 ms cover about 960 ms. Each computeScroll moves the pager one step, and
		// without these frames it would stay part way between pages.
		for (int i = 0; i < 60; i++) {
			Screens.letTimePass(16);
			pager.computeScroll();
		}
	}

	@Test
	public void tourToTheLastPageThenTryItShowsTheDashboard() throws Exception {
		Activity screen = AppHost.launch();
		ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
		assertEquals(7, pager.getAdapter().getCount());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.swipeup).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.buttonlayout).getVisibility());

		swipeTo(pager, 3);
		// By page 3 the swipe hint is hidden, and the button row still waits for the last page,
		// index 6.
		assertEquals(View.GONE, screen.findViewById(R.id.swipeup).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.buttonlayout).getVisibility());
		swipeTo(pager, 6);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.buttonlayout).getVisibility());

		tap(screen, R.id.dontshow);
		assertTrue(prefs().getBoolean("DontShowAgain", false));
		tap(screen, R.id.tryit);
		assertEquals(DashBoard.class, shown(screen).getClass());
		// Try it with no start screen saved stores "Apps" and shows the dashboard.
		assertEquals("Apps", prefs().getString("startscreen", ""));
	}

	@Test
	public void tryItFollowsTheStartScreenChosenInSettings() throws Exception {
		prefs().edit().putString("startscreen", "Home").commit();
		Activity screen = AppHost.launch();
		tap(screen, R.id.tryit);
		assertEquals(HomeControl.class, shown(screen).getClass());

		prefs().edit().putString("startscreen", "Cars").commit();
		screen = AppHost.launch();
		tap(screen, R.id.tryit);
		// For "Cars", Try it starts the RootTab activity instead of swapping a fragment, so the
		// started intent is checked.
		Intent started = shadowOf(screen).getNextStartedActivity();
		assertEquals(RootTab.class.getName(), started.getComponent().getClassName());
	}
}
