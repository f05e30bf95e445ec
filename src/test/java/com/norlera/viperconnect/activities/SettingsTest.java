/*
 * Tests the More > Settings screen: logging out and back in from the credentials row, the
 * temperature units, and the start screen. The settings helper resets HomeService, saves a
 * logged-in account with the given start screen, launches the app and opens Settings. Within one
 * test the preferences persist, so a second AppHost.launch starts from what Settings saved.
 */
package com.norlera.viperconnect.activities;

import static com.norlera.viperconnect.activities.Screens.dialogTexts;
import static com.norlera.viperconnect.activities.Screens.loggedIn;
import static com.norlera.viperconnect.activities.Screens.prefs;
import static com.norlera.viperconnect.activities.Screens.press;
import static com.norlera.viperconnect.activities.Screens.shown;
import static com.norlera.viperconnect.activities.Screens.tap;
import static com.norlera.viperconnect.activities.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.norlera.viperconnect.AppHost;
import com.norlera.viperconnect.R;
import com.norlera.viperconnect.constants.DataCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.HomeService;

/** Log out, units and start screen, all from More > Settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * The reset must come before loggedIn and launch, so the app starts against fresh service data
	 * with the account already saved.
	 */
	private static Activity settings(String startscreen) throws Exception {
		HomeService.reset();
		loggedIn(startscreen);
		Activity screen = AppHost.launch();
		tap(screen, R.id.more);
		tap(screen, R.id.settings);
		assertEquals(Settings.class, shown(screen).getClass());
		return screen;
	}

	private static String shownText(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void logOutForgetsTheAccountAndTheRowLogsInAgain() throws Exception {
		Activity screen = settings("Home");
		assertEquals(text(R.string.log_out), shownText(screen, R.id.logon));
		assertEquals("demo@home.test", shownText(screen, R.id.usernametext));

		// While logged in, a tap on the row logs out at once. A dialog is shown, the label
		// switches to the logon text and the username is blanked.
		tap(screen, R.id.credentialsLayout);
		assertEquals(text(R.string.logout), dialogTexts().get(0));
		assertEquals(text(R.string.logon), shownText(screen, R.id.logon));
		assertEquals("", shownText(screen, R.id.usernametext));
		// Log out empties the cached panel ID and removes all five account keys from the
		// preferences.
		assertEquals("", DataCache.panelID);
		for (String key : new String[] { "terms", "username", "password", "usercode", "panelID" })
			assertFalse(key, prefs().contains(key));

		// logging in again from the row comes back to Settings, logged in
		tap(screen, R.id.credentialsLayout);
		// While logged out, the same row opens Login instead.
		assertEquals(Login.class, shown(screen).getClass());
		((EditText) screen.findViewById(R.id.username)).setText("second@home.test");
		((EditText) screen.findViewById(R.id.password)).setText("secret2");
		((EditText) screen.findViewById(R.id.usercode)).setText("5678");
		tap(screen, R.id.Login);
		// Confirming the login dialog returns to Settings rather than to the start screen.
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Settings.class, shown(screen).getClass());
		assertEquals(text(R.string.log_out), shownText(screen, R.id.logon));
		assertEquals("second@home.test", shownText(screen, R.id.usernametext));
		// The second account has its own panel ID, different from the seeded "100234".
		assertEquals("100235", DataCache.panelID);
	}

	@Test
	public void unitsAndStartScreenAreSavedShownAndUsedAtTheNextStart() throws Exception {
		Activity screen = settings("Home");
		// With no units saved, Fahrenheit is shown and its box is checked when the picker opens.
		assertEquals("°F", shownText(screen, R.id.unitstext));
		tap(screen, R.id.unitsLayout);
		assertTrue(((CheckBox) screen.findViewById(R.id.fahreinheit)).isChecked());
		// Checking celsius unchecks fahreinheit, so only one unit is checked at a time.
		tap(screen, R.id.celsius);
		assertFalse(((CheckBox) screen.findViewById(R.id.fahreinheit)).isChecked());
		// Going back shows the new unit on Settings and saves the celsius string under
		// "unitsofmeasurment".
		screen.onBackPressed();
		Screens.settle();
		assertEquals("°C", shownText(screen, R.id.unitstext));
		assertEquals(text(R.string.celsius), prefs().getString("unitsofmeasurment", ""));

		assertEquals("Home", shownText(screen, R.id.startscreentext));
		tap(screen, R.id.startscreenLayout);
		// The start-screen boxes are looked up inside the shown fragment's view.
		assertTrue(((CheckBox) shown(screen).getView().findViewById(R.id.home)).isChecked());
		tap(screen, R.id.apps);
		assertFalse(((CheckBox) shown(screen).getView().findViewById(R.id.home)).isChecked());
		screen.onBackPressed();
		Screens.settle();
		assertEquals("Apps", shownText(screen, R.id.startscreentext));

		// A fresh launch reads the saved start screen "Apps" and opens DashBoard.
		assertEquals(DashBoard.class, shown(AppHost.launch()).getClass());
	}
}
