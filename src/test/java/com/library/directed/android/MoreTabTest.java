/*
 * Checks the More tab springboard by its icons' labels and by the icon order kept in the
 * "credentials" preferences. One test reads the first two slots, starts rearranging with a long
 * press, drags with raw touch events and saves, then checks the swapped labels and the saved code
 * string. Another plants an 11-code order before opening the springboard and expects the full set
 * of icons. The last clears the portal address and checks that My Account starts DealerBuy with
 * the session id, and that the web view loads that same URL.
 */
package com.library.directed.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.library.directed.android.utils.NewMoreMenu;
import com.norlera.viperconnect.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** The More tab springboard and its reorder by drag; its My Account icon. */
@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {

	/**
	 * Slots are NewMoreMenu views and the label is read from their moreText, so the check follows
	 * what a slot shows, not where its text falls in the icon list.
	 */
	private static String label(Activity more, int id) {
		return ((NewMoreMenu) more.findViewById(id)).moreText.getText().toString();
	}

	/**
	 * The down time and the event time are both the current uptime, so each event is one gesture
	 * step at point (x, y) of v.
	 */
	private static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void showsTheIconsAndADragSwapsTwoOfThem() throws Exception {
		RootTab root = MoreUser.more();
		Activity more = MoreUser.board();
		List<String> icons = AppHost.texts(more.findViewById(R.id.space));
		assertTrue(icons.toString(), icons.containsAll(Arrays.asList("Alerts", "Settings", "SmartSchedule", "SmartPark",
				"Parking Meter", "Refer a Friend", "My Account", "Find a Dealer", "Help", "Tell a Friend", "About",
				"Code Reader")));
		assertEquals("Alerts", label(more, R.id.moremenu1));
		assertEquals("Settings", label(more, R.id.moremenu2));

		// A long press starts the rearranging; Alerts is dragged onto Settings, then Done.
		((NewMoreMenu) more.findViewById(R.id.moremenu1)).moreImageView.performLongClick();
		assertEquals(View.VISIBLE, more.findViewById(R.id.savebtn).getVisibility());
		View space = more.findViewById(R.id.space), board = more.findViewById(R.id.rootLayout);
		// Points are fractions of the icon area's size, but they are sent to the root layout. For
		// a 300 by 600 area the press goes down at x 50, moves to 100 and lifts at 150, all at y
		// 100.
		float w = space.getWidth(), h = space.getHeight();
		touch(board, MotionEvent.ACTION_DOWN, w / 6, h / 6);
		touch(board, MotionEvent.ACTION_MOVE, w / 3, h / 6);
		touch(board, MotionEvent.ACTION_UP, w / 2, h / 6);
		CarUser.tap(more, R.id.savebtn);

		assertEquals("Settings", label(more, R.id.moremenu1));
		assertEquals("Alerts", label(more, R.id.moremenu2));
		// Thirteen codes, the full order after the swap; the whole string is pinned, so any change
		// in the codes or their order fails here.
		assertEquals("6,12,7,2,3,11,10,14,8,5,9,4,13", RuntimeEnvironment.getApplication()
				.getSharedPreferences("credentials", 0).getString("non_international_icon_order", null));
	}

	/** An order saved while logged out (11 codes) gives way to the full one after the login. */
	@Test
	public void anOrderSavedInDemoModeKeepsMyAccountAfterTheLogin() throws Exception {
		CarUser.loggedIn();
		RuntimeEnvironment.getApplication().getSharedPreferences("credentials", 0).edit()
				.putString("non_international_icon_order", "6,12,7,2,3,11,8,5,9,4,13").commit();
		MoreUser.springboard();
		List<String> icons = AppHost.texts(MoreUser.board().findViewById(R.id.space));
		assertTrue(icons.toString(), icons.containsAll(Arrays.asList("My Account", "Refer a Friend", "Code Reader")));
	}

	@Test
	public void myAccountOpensThePortalOnTheFirstTap() throws Exception {
		RootTab root = MoreUser.more();
		// With webportalUrl removed there is no stored portal address, and the tap is expected to
		// start the portal anyway.
		RuntimeEnvironment.getApplication().getSharedPreferences("credentials", 0).edit().remove("webportalUrl").commit();
		CarUser.tapIcon(MoreUser.board(), "My Account");
		Intent page = MoreUser.started();
		assertEquals(DealerBuy.class.getName(), page.getComponent().getClassName());
		// The URL in the dealerbuy extra must carry the current session id; the assertion message
		// prints that URL when it does not.
		assertTrue(page.getStringExtra("dealerbuy"), page.getStringExtra("dealerbuy").contains("SessionID=" + HomeTab.sessionid));
		DealerBuy portal = MoreUser.open(DealerBuy.class, page);
		assertTrue(AppHost.texts(portal.getWindow().getDecorView()).contains("My Account"));
		assertEquals(page.getStringExtra("dealerbuy"),
				shadowOf((WebView) portal.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
