/*
 * Opens the More tab as a logged-in user and follows its Store, My Account and About rows. page()
 * fetches again the URL the web view was given, to check what the service serves there. About
 * loads a bundled asset, and Store without a network stays on More behind the offline alert.
 */
package com.norlera.viperconnect.activities;

import static com.norlera.viperconnect.activities.Screens.dialogTexts;
import static com.norlera.viperconnect.activities.Screens.loggedIn;
import static com.norlera.viperconnect.activities.Screens.shown;
import static com.norlera.viperconnect.activities.Screens.tap;
import static com.norlera.viperconnect.activities.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.norlera.viperconnect.AppHost;
import com.norlera.viperconnect.R;
import com.norlera.viperconnect.ViperHomeApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;

import standin.HomeService;

/** The More tab's store and my-account web pages and the About page. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {

	/**
	 * "Home" as the start screen makes the launch land on the home screens, where the More tab is
	 * tapped.
	 */
	private static Activity more() throws Exception {
		HomeService.reset();
		loggedIn("Home");
		Activity screen = AppHost.launch();
		tap(screen, R.id.more);
		assertEquals(More.class, shown(screen).getClass());
		return screen;
	}

	/** The page the web view was given, as the service serves it. */
	private static String page(Activity screen) throws Exception {
		// The URL is taken from what the web view last loaded, and a status other than 200 fails
		// here.
		String url = shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl();
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, c.getResponseCode());
		// The \A delimiter makes the whole body one token. An empty body would make next() throw
		// instead of returning.
		Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
		String body = in.next();
		in.close();
		return body;
	}

	@After
	public void networkBack() {
		ViperHomeApplication.hasNetwork(true);
	}

	@Test
	public void storeAndMyAccountOpenTheServicesPagesAndAboutTheBundledPage() throws Exception {
		Activity screen = more();
		tap(screen, R.id.store);
		assertEquals(ViperConnectWebView.class, shown(screen).getClass());
		assertTrue(AppHost.texts(screen.findViewById(R.id.AppHeader)).contains(text(R.string.store)));
		assertTrue(page(screen).contains("<h1>Store</h1>"));

		// Each web page is left by tapping the More tab again before the next row is tapped.
		tap(screen, R.id.more);
		tap(screen, R.id.account);
		assertTrue(AppHost.texts(screen.findViewById(R.id.AppHeader)).contains(text(R.string.my_account)));
		assertTrue(page(screen).contains("<h1>My Account</h1>"));

		tap(screen, R.id.more);
		// the row shows a plain label
		assertEquals(Arrays.asList("About us"), AppHost.texts((View) screen.findViewById(R.id.about).getParent()));
		tap(screen, R.id.about);
		assertEquals(About.class, shown(screen).getClass());
		assertEquals("file:///android_asset/about.html",
				shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl());
		InputStream about = RuntimeEnvironment.getApplication().getAssets().open("about.html");
		assertTrue(about.read() > 0);
		about.close();
	}

	@Test
	public void withoutNetworkTheStoreSaysOfflineAndGoesBack() throws Exception {
		Activity screen = more();
		ViperHomeApplication.hasNetwork(false);
		tap(screen, R.id.store);
		// Without a network, the Store row shows the offline alert and More stays shown.
		assertEquals(text(R.string.offline_message), dialogTexts().get(0));
		assertEquals(More.class, shown(screen).getClass());
	}
}
