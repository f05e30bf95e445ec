package com.library.directed.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.TextView;

import com.norlera.viperconnect.AppHost;
import com.norlera.viperconnect.ViperHomeApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.CarService;
import standin.StandInServer;

/**
 * The SmartStart login screen (More, Settings, SmartStart Login): empty fields and a
 * wrong password, forgot password, change password, and the error report sent when a reply can't
 * be read.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartStartLoginTest {

	/**
	 * Runs after every test, passed or failed, so an outage switched on by one test does not leak
	 * into the next.
	 */
	@After
	public void serviceBack() {
		CarService.outage(false);
	}

	private static void logIn(Activity login, String user, String password) throws Exception {
		CarUser.logIn(login, user, password);
		// Login completes asynchronously; waiting for any dialog means the result alert is up
		// before the caller reads it.
		CarUser.waitFor(() -> CarUser.dialog() != null);
	}

	private static String title() {
		// String.valueOf turns a missing title into the text null instead of throwing.
		return String.valueOf(shadowOf((AlertDialog) CarUser.dialog()).getTitle());
	}

	private static void type(int id, String text) {
		((EditText) CarUser.dialog().findViewById(id)).setText(text);
	}

	/** The text colours of the dialog's views. */
	private static List<Integer> colours(int... ids) {
		List<Integer> out = new ArrayList<Integer>();
		for (int id : ids)
			out.add(((TextView) CarUser.dialog().findViewById(id)).getCurrentTextColor());
		return out;
	}

	@Test
	public void emptyUserThenWrongPasswordAreRefused() throws Exception {
		Activity login = CarUser.loginScreen(CarUser.entered());
		logIn(login, "", "Secret123");
		assertEquals("Please enter your user name.", CarUser.alertMessage());
		CarUser.press(AlertDialog.BUTTON_POSITIVE);
		// A wrong password is refused with the server's error 32, and the session id stays null.
		logIn(login, CarUser.USER, "Wrong123");
		assertEquals("Invalid user name or password (error 32)", CarUser.alertMessage());
		assertEquals(null, HomeTab.sessionid);
	}

	@Test
	public void forgotPasswordAfterAFailedLogin() throws Exception {
		Activity login = CarUser.loginScreen(CarUser.entered());
		logIn(login, CarUser.USER, "Wrong123");
		CarUser.press(AlertDialog.BUTTON_POSITIVE);
		CarUser.tap(login, R.id.forgot_password);
		assertEquals(Arrays.asList(Color.WHITE), colours(R.id.username_view));
		// An unknown user name draws error 32, shown under the Forgot Password Failed title; the
		// real user name then gets the e-mail notice.
		type(R.id.username_edit, "nobody@example.com");
		CarUser.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Forgot Password Failed", title());
		assertEquals("No account was found for this user name (error 32)", CarUser.alertMessage());
		CarUser.press(AlertDialog.BUTTON_POSITIVE);
		CarUser.tap(login, R.id.forgot_password);
		type(R.id.username_edit, CarUser.USER);
		CarUser.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("You will receive an email with your new password and instructions on how to login with the new password.",
				CarUser.alertMessage());
	}

	@Test
	public void changePasswordKeepsTheNewOneForTheNextLogin() throws Exception {
		RootTab root = CarUser.loggedIn();
		Activity login = CarUser.loginScreen(root);
		CarUser.tap(login, R.id.change_password);
		// the labels and rules, light on the dialog's dark background
		assertEquals(Arrays.asList(Color.WHITE, Color.WHITE, Color.WHITE),
				colours(R.id.username_view, R.id.password_view, R.id.password_rules));
		// In the change password dialog these two fields carry the new password and its repeat;
		// they differ, so the change fails.
		type(R.id.username_edit, "Newpass456");
		type(R.id.password_edit, "Newpass457");
		CarUser.press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(CarUser.alertMessage().startsWith("There was an error changing the password."));
		CarUser.press(AlertDialog.BUTTON_POSITIVE);
		// no symbol: the security rules refuse it
		CarUser.tap(login, R.id.change_password);
		type(R.id.username_edit, "Newpass456");
		type(R.id.password_edit, "Newpass456");
		CarUser.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Password Alert", title());
		CarUser.press(AlertDialog.BUTTON_POSITIVE);
		CarUser.tap(login, R.id.change_password);
		// The underscore supplies the symbol the rules ask for, so this value is accepted and
		// saved.
		type(R.id.username_edit, "Newpass_456");
		type(R.id.password_edit, "Newpass_456");
		CarUser.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("The password was changed. Please quit SmartStart and login in with your new password.", CarUser.alertMessage());
		// The new password is kept in the credentials preferences under pwd, which the re-entry
		// below logs in with.
		assertEquals("Newpass_456", root.getSharedPreferences("credentials", 0).getString("pwd", null));
		// out of the car part and in again: the Home tab logs in with what was saved
		CarUser.press(AlertDialog.BUTTON_POSITIVE);
		root.finish();
		Activity base = (Activity) ViperHomeApplication.sBaseActivityContext;
		CarUser.tap(base, com.norlera.viperconnect.R.id.smartstart);
		AppHost.follow(base);
		// A non-null sessionid shows the Home tab logged in with the saved password after coming
		// back through the tile.
		CarUser.waitFor(() -> HomeTab.sessionid != null);
	}

	@Test
	public void unreadableReplySendsAnErrorReport() throws Exception {
		Activity login = CarUser.loginScreen(CarUser.entered());
		// With the outage on, the login reply cannot be parsed and the alert reports error 31.
		CarService.outage(true);
		logIn(login, CarUser.USER, CarUser.PASSWORD);
		assertEquals("The reply for null could not be read (error 31).", CarUser.alertMessage());
		CarUser.press(AlertDialog.BUTTON_POSITIVE);
		// The error report arrives asynchronously; wait until one is recorded for the user before
		// checking that it quotes the 502 page.
		CarUser.waitFor(() -> !CarService.errorReports(CarUser.USER).isEmpty());
		assertTrue(CarService.errorReports(CarUser.USER).get(0).contains("502 Bad Gateway"));
	}

	/** A login with unread messages that can't be fetched (a failing gateway) still logs in. */
	@Test
	public void loginGoesOnWhenItsMessagesCannotBeFetched() throws Exception {
		StandInServer.start();
		StandInServer.Service car = StandInServer.services.get("car");
		// Every path except new messages still goes to the original handler; new messages gets an
		// HTML page with status 502, and loggedIn must still finish.
		StandInServer.services.put("car", req -> {
			if (!req.path.equals("/cdas/messages/new"))
				return car.handle(req);
			StandInServer.Reply page = StandInServer.Reply.text("text/html", "<html><body><h1>502 Bad Gateway</h1></body></html>");
			page.status = 502;
			return page;
		});
		try {
			CarUser.loggedIn();
		} finally {
			// Restoring in finally keeps the replaced handler from reaching later tests even when
			// the login throws.
			StandInServer.services.put("car", car);
		}
	}
}
