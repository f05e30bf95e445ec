/*
 * Walks through demo mode on a fresh install. demoHome launches the app, taps Try it and then home
 * control, and each test goes on from that screen. The first test checks the dialog a demo command
 * raises and where each of its buttons leads. The second checks the bundled data that each demo
 * tab lists.
 */
package com.norlera.viperconnect.activities;

import static com.norlera.viperconnect.activities.Screens.dialogTexts;
import static com.norlera.viperconnect.activities.Screens.press;
import static com.norlera.viperconnect.activities.Screens.shown;
import static com.norlera.viperconnect.activities.Screens.tap;
import static com.norlera.viperconnect.activities.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.webkit.WebView;

import com.norlera.viperconnect.AppHost;
import com.norlera.viperconnect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** Demo mode, reached with Try it on a fresh install (no panel saved). */
@RunWith(RobolectricTestRunner.class)
public class DemoModeTest {

	private static Activity demoHome() throws Exception {
		Activity screen = AppHost.launch();
		tap(screen, R.id.tryit);
		tap(screen, R.id.homecontrol);
		// Fails at once if the taps did not reach home control, so any later failure concerns the
		// screen under test.
		assertEquals(HomeControl.class, shown(screen).getClass());
		return screen;
	}

	private static List<String> shownTexts(Activity screen) {
		// Limits the collected texts to the views under main_fragment.
		return AppHost.texts(screen.findViewById(R.id.main_fragment));
	}

	@Test
	public void demoCommandOffersLearnMoreWhichOpensTheServicesPage() throws Exception {
		Activity screen = demoHome();
		tap(screen, R.id.arm_away);
		// The dialog lists the demo message first, then the Learn more button, then Close.
		assertEquals(Arrays.asList(text(R.string.arm_away_demo), text(R.string.learn_more), text(R.string.close)),
				dialogTexts());
		// The negative button is Close, and the screen stays on home control.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(HomeControl.class, shown(screen).getClass());

		tap(screen, R.id.disarm);
		assertEquals(text(R.string.disarm_demo), dialogTexts().get(0));
		// The positive button is Learn more, which opens the web view on learn_more_url.
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(ViperConnectWebView.class, shown(screen).getClass());
		assertEquals(screen.getString(R.string.learn_more_url),
				shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl());
		// Pins the string resource itself, so a change to the learn-more address fails here as
		// well.
		assertEquals("http://127.0.0.1/homepanel/web/learnmore", screen.getString(R.string.learn_more_url));
	}

	@Test
	public void demoScreensShowTheBundledDevicesHistoryAndCamera() throws Exception {
		Activity screen = demoHome();
		tap(screen, R.id.control);
		assertEquals(Arrays.asList("Hall Thermostat", "Front Door Lock", "Porch Light", "Lounge Dimmer"), shownTexts(screen));
		tap(screen, R.id.history);
		assertTrue(shownTexts(screen).contains("Power restored"));
		tap(screen, R.id.video);
		assertEquals(Arrays.asList(text(R.string.demo_camera)), shownTexts(screen));
		// The demo devices come from bundled data and differ from the seeded panel's list that
		// DevicesTest checks.
		tap(screen, R.id.more);
		tap(screen, R.id.devices);
		assertEquals(Arrays.asList("Front Door", "Kitchen Window", "Living Room Motion", "Key Fob", "Hall Siren",
				"Porch Camera"), shownTexts(screen));
	}
}
