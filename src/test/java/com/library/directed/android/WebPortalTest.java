/*
 * Drives the app under Robolectric to check that both ways into the web account portal load the
 * same URL, built from the session id HomeTab holds after login and the user's email. The two ways
 * are the renewal offer after a login whose service has expired, and My Account under More.
 */
package com.library.directed.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.webkit.WebView;

import com.norlera.viperconnect.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CarService;

/** The web portal offered after a login whose service expired, and My Account in More. */
@RunWith(RobolectricTestRunner.class)
public class WebPortalTest {

	@Test
	public void expiredServiceOffersTheWebPortalToRenew() throws Exception {
		RootTab root = CarUser.entered();
		CarService.setActivationFlag(CarUser.USER, 2);
		CarUser.logIn(CarUser.loginScreen(root), CarUser.USER, CarUser.PASSWORD);
		// the terms, the server's message, then the offer to renew
		for (int i = 0; i < 2; i++) {
			// Each dialog is awaited before its button is pressed, because the dialogs appear only
			// after the login's replies are handled.
			CarUser.waitFor(() -> CarUser.dialog() != null);
			CarUser.press(AlertDialog.BUTTON_POSITIVE);
		}
		CarUser.waitFor(() -> CarUser.dialog() != null);
		assertEquals(root.getString(R.string.service_expired), CarUser.alertMessage());
		CarUser.press(AlertDialog.BUTTON_POSITIVE);
		Activity portal = AppHost.follow(root);
		assertTrue(portal instanceof LaunchWebview);
		String url = shadowOf((WebView) portal.findViewById(R.id.webview)).getLastLoadedUrl();
		// The expected URL reads HomeTab.sessionid at assert time, so it checks the session the
		// login stored rather than a fixed value.
		assertEquals("http://127.0.0.1/cdas/portal?SessionID=" + HomeTab.sessionid + "&email=" + CarUser.USER, url);
		CarUser.tap(portal, R.id.close);
		assertTrue(portal.isFinishing());
		// Closing the portal leaves SmartstartLogin set to true in the credentials preferences.
		assertTrue(portal.getSharedPreferences("credentials", 0).getBoolean("SmartstartLogin", false));
	}

	@Test
	public void myAccountOpensThePortalWithTheSession() throws Exception {
		RootTab root = CarUser.loggedIn();
		// Tab 4 is More, where My Account sits.
		CarUser.tab(root, 4);
		CarUser.tapIcon(CarUser.shown(root), "My Account");
		Activity page = AppHost.follow(root);
		assertTrue(page instanceof DealerBuy);
		assertEquals("http://127.0.0.1/cdas/portal?SessionID=" + HomeTab.sessionid + "&email=" + CarUser.USER,
				shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
