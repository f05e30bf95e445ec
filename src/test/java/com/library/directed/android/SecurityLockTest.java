/*
 * Walks the passcode lifecycle: switching it on in Settings, setting it twice on the lock screen,
 * then being asked for it when the car part is entered again from the dashboard tile. enter taps
 * one digit button per character, and lockMessage reads the error dialog's text; each error dialog
 * is dismissed before the next digits are entered.
 */
package com.library.directed.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norlera.viperconnect.AppHost;
import com.norlera.viperconnect.ViperHomeApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The passcode set in Settings, then asked for when the car part is entered. */
@RunWith(RobolectricTestRunner.class)
public class SecurityLockTest {

	/**
	 * Indexed by digit value, so DIGITS[c - '0'] maps '0' to btn0 up to '9' to btn9; any non-digit
	 * character falls outside 0 to 9 and throws ArrayIndexOutOfBoundsException.
	 */
	private static final int[] DIGITS = { R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5,
			R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9 };

	private static void enter(Activity lock, String code) throws Exception {
		for (char c : code.toCharArray())
			CarUser.tap(lock, DIGITS[c - '0']);
	}

	private static String lockMessage() {
		return ((TextView) CarUser.dialog().findViewById(R.id.TextView01)).getText().toString();
	}

	@Test
	public void passcodeSetInSettingsIsAskedOnTheNextEntry() throws Exception {
		RootTab root = CarUser.loggedIn();
		CarUser.tab(root, 4);
		CarUser.tapIcon(CarUser.shown(root), "Settings");
		Activity settings = CarUser.shown(root);
		CheckBox box = (CheckBox) settings.findViewById(R.id.passcode_checkbox);
		// Setting pressed around performClick makes the click arrive with the box in the pressed
		// state, as a finger's does.
		box.setPressed(true);
		box.performClick();
		box.setPressed(false);
		// Captures the request Settings started for the lock screen, so its result can be handed
		// back once the lock finishes.
		ShadowActivity.IntentForResult asked = shadowOf((Activity) root).getNextStartedActivityForResult();
		Activity lock = AppHost.follow(root);
		assertEquals("Set Passcode", ((TextView) lock.findViewById(R.id.pwdtitle)).getText().toString());
		// Two different four-digit entries: the second is taken as the confirmation and fails to
		// match, so the mismatch message appears.
		enter(lock, "1234");
		enter(lock, "4321");
		assertEquals("The passcodes entered do not match. Please enter the new passcode again.", lockMessage());
		CarUser.dialog().dismiss();
		enter(lock, "2468");
		enter(lock, "2468");
		assertTrue(lock.isFinishing());
		// Delivers the lock's result code to root, as the platform would, so Settings can tick the
		// box and keep the passcode.
		shadowOf((Activity) root).receiveResult(asked.intent, shadowOf(lock).getResultCode(), null);
		assertTrue(box.isChecked());
		assertEquals("2468", PreferenceManager.getDefaultSharedPreferences(root).getString("password", null));

		// out of the car part and in again through the dashboard tile
		root.finish();
		// Finishing root leaves the car part; the dashboard activity kept in sBaseActivityContext
		// and its smartstart tile re-enter it.
		Activity base = (Activity) ViperHomeApplication.sBaseActivityContext;
		CarUser.tap(base, com.norlera.viperconnect.R.id.smartstart);
		lock = AppHost.follow(base);
		assertTrue(lock instanceof SecurityLock);
		enter(lock, "1111");
		assertEquals("The passcode entered is not correct. Please try again.", lockMessage());
		CarUser.dialog().dismiss();
		enter(lock, "2468");
		// The right code leads on to a new RootTab; after settling, its shown screen is HomeTab.
		RootTab again = (RootTab) AppHost.follow(lock);
		CarUser.settle();
		assertTrue(CarUser.shown(again) instanceof HomeTab);
	}
}
