/*
 * Logs in from the intro's Login button with given credentials against the seeded HomeService. On
 * success it checks that the panel id and push id are saved and that the terms dialog leads to the
 * dashboard. The other tests check each refusal: by the service, by empty fields on the screen,
 * and by having no network. Every test starts through loginScreen(), which resets the service and
 * the push id.
 */
package com.norlera.viperconnect.activities;

import static com.norlera.viperconnect.activities.Screens.dialogTexts;
import static com.norlera.viperconnect.activities.Screens.prefs;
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
import android.widget.EditText;

import com.norlera.viperconnect.AppHost;
import com.norlera.viperconnect.R;
import com.norlera.viperconnect.ViperHomeApplication;
import com.norlera.viperconnect.constants.DataCache;
import com.library.directed.android.utils.AppUtils;
import com.urbanairship.push.PushManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;

import standin.HomeService;

/** Logging in from the intro's Login button, against the stand-in home panel service. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/** Opens the Login screen from a fresh install's intro. */
	private static Activity loginScreen() throws Exception {
		HomeService.reset();
		// a fresh process: the push id is only known to the app once a panel is saved
		AppUtils.pushNotificationID = null;
		// R.id.Login is both the intro's button and the login screen's submit, so the same id
		// opens the screen and later submits it.
		Activity screen = AppHost.launch();
		tap(screen, R.id.Login);
		assertEquals(Login.class, shown(screen).getClass());
		return screen;
	}

	/**
	 * Fills all three fields and submits. Fields left over from an earlier call are always
	 * overwritten.
	 */
	private static void logIn(Activity screen, String user, String password, String code) throws Exception {
		((EditText) screen.findViewById(R.id.username)).setText(user);
		((EditText) screen.findViewById(R.id.password)).setText(password);
		((EditText) screen.findViewById(R.id.usercode)).setText(code);
		tap(screen, R.id.Login);
	}

	@After
	public void networkBack() {
		// The network flag outlives a single test, so it is set back on after each one.
		ViperHomeApplication.hasNetwork(true);
	}

	@Test
	public void seededAccountLogsInAcceptsTheTermsAndGetsTheDashboard() throws Exception {
		Activity screen = loginScreen();
		// The username has a trailing space, while the saved username below has none, so input is
		// trimmed before it is used.
		logIn(screen, "demo@home.test ", "secret1", "1234");

		// the panel the service answered with is saved, and the push id registered for it
		assertEquals("100234", prefs().getString("panelID", ""));
		assertEquals("100234", DataCache.panelID);
		// The push id the app registers with the service equals the one PushManager holds.
		assertEquals(PushManager.shared().getAPID(), HomeService.pushToken("demo@home.test"));

		WebView terms = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.tc);
		assertEquals("file:///android_asset/ViperHome_TC.html", shadowOf(terms).getLastLoadedUrl());
		InputStream page = RuntimeEnvironment.getApplication().getAssets().open("ViperHome_TC.html");
		// read() returns -1 at the end of a stream, so a positive first byte shows the asset
		// exists and is not empty.
		assertTrue(page.read() > 0);
		page.close();
		assertEquals(text(R.string.terms_and_conditions), dialogTexts().get(0));
		press(DialogInterface.BUTTON_POSITIVE);

		assertEquals(DashBoard.class, shown(screen).getClass());
		// Accepting the terms stores "yes" and moves on to the dashboard.
		assertEquals("yes", prefs().getString("terms", ""));
		assertEquals("demo@home.test", prefs().getString("username", ""));
	}

	@Test
	public void refusedLoginsShowTheServicesReasonAndSaveNoPanel() throws Exception {
		Activity screen = loginScreen();
		logIn(screen, "demo@home.test", "wrong-pass", "1234");
		// Each refusal reason from the service maps to its own message: password, usercode, then
		// username.
		assertEquals(text(R.string.login_invalid_password), dialogTexts().get(0));
		logIn(screen, "demo@home.test", "secret1", "9999");
		assertEquals(text(R.string.login_invalid_usercode), dialogTexts().get(0));
		logIn(screen, "nobody@home.test", "secret1", "1234");
		assertEquals(text(R.string.login_invalid_username), dialogTexts().get(0));

		// No refused attempt saves a panel, and the Login button is enabled again afterwards.
		assertEquals("", prefs().getString("panelID", ""));
		assertEquals(Login.class, shown(screen).getClass());
		assertTrue(screen.findViewById(R.id.Login).isEnabled());
	}

	@Test
	public void emptyFieldsAndNoNetworkAreRefusedOnTheScreen() throws Exception {
		Activity screen = loginScreen();
		logIn(screen, "", "secret1", "1234");
		assertEquals(text(R.string.username_validation), dialogTexts().get(0));
		// A username made only of spaces counts as empty.
		logIn(screen, "   ", "secret1", "1234");
		assertEquals(text(R.string.username_validation), dialogTexts().get(0));
		assertTrue(screen.findViewById(R.id.Login).isEnabled());
		logIn(screen, "demo@home.test", "", "1234");
		assertEquals(text(R.string.password_validation), dialogTexts().get(0));
		logIn(screen, "demo@home.test", "secret1", "");
		assertEquals(text(R.string.usercode_validation), dialogTexts().get(0));

		ViperHomeApplication.hasNetwork(false);
		// The offline check comes after the field checks, and it stops the login before any panel
		// or push token is saved.
		logIn(screen, "demo@home.test", "secret1", "1234");
		assertEquals(text(R.string.offline_message), dialogTexts().get(0));
		assertEquals("", prefs().getString("panelID", ""));
		assertEquals(null, HomeService.pushToken("demo@home.test"));
	}
}
