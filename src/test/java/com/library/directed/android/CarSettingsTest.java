/*
 * Tests the car Settings screen, reached through More. Choosing metric units goes through
 * DistanceUnits, which Settings starts for a result. MoreUser catches the started intent, opens
 * the activity by hand and feeds its result back. The value is then checked on the label, in the
 * "credentials" preferences and on the server account. The passcode checkbox starts SecurityLock
 * and clears a saved code when unticked.
 */
package com.library.directed.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CarService;

/** Car settings (More, Settings): distance units and the passcode row. */
@RunWith(RobolectricTestRunner.class)
public class CarSettingsTest {

	private static Activity settings() throws Exception {
		RootTab root = MoreUser.more();
		CarUser.tapIcon(MoreUser.board(), "Settings");
		Activity settings = CarUser.shown(root);
		assertEquals(SettingsNew.class, settings.getClass());
		return settings;
	}

	/** A finger tap: down and up on the view, as the screen sends it. */
	private static void press(View v) throws Exception {
		// Unlike CarUser.tap, this goes through dispatchTouchEvent as a down and an up. The point
		// (1, 1) lies inside any view larger than one pixel.
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		CarUser.settle();
	}

	@Test
	public void metricUnitsAreSavedOnTheServerAndShownInSettings() throws Exception {
		Activity settings = settings();
		// Before any choice, the units label reads "US".
		assertEquals("US", ((TextView) settings.findViewById(R.id.units)).getText().toString());
		CarUser.tap(settings, R.id.distanceUnit);
		Intent request = MoreUser.started();
		DistanceUnits units = MoreUser.open(DistanceUnits.class, request);
		// Position 1 of the list is the choice that later shows as "metric".
		units.getListView().performItemClick(null, 1, 1);
		CarUser.waitFor(() -> CarUser.dialog() != null && units.getString(R.string.distance_units).equals(MoreUser.message()));
		// The choice alone does not close DistanceUnits; pressing Ok on its confirmation does.
		assertFalse(units.isFinishing()); // the confirmation stays until Ok
		CarUser.press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(units.isFinishing());
		// Feeding the finished activity's result back into Settings is what updates its units
		// label.
		MoreUser.answer(request, units);
		assertEquals("metric", ((TextView) settings.findViewById(R.id.units)).getText().toString());
		assertEquals("metric", RuntimeEnvironment.getApplication().getSharedPreferences("credentials", 0).getString("units", null));
		assertEquals("metric", CarService.account(CarUser.USER).get("measurement"));
	}

	@Test
	public void passcodeRowAsksForACodeAndClearsIt() throws Exception {
		Activity settings = settings();
		// Pressing the unticked row starts SecurityLock for a result rather than ticking at once.
		CheckBox passcode = (CheckBox) settings.findViewById(R.id.passcode_checkbox);
		press(passcode);
		Intent lock = MoreUser.started();
		assertEquals(SecurityLock.class.getName(), lock.getComponent().getClassName());

		// Leaving the lock screen without a code unticks the row.
		Activity cancelled = MoreUser.open(SecurityLock.class, lock);
		// Finished without a code, the lock screen returns no code, and Settings unticks the row.
		cancelled.finish();
		MoreUser.answer(lock, cancelled);
		assertFalse(passcode.isChecked());

		// With a code saved the row is ticked; unticking it clears the code.
		PreferenceManager.getDefaultSharedPreferences(settings).edit().putString("password", "1234").commit();
		passcode.setChecked(true);
		press(passcode);
		assertFalse(passcode.isChecked());
		// Unticking stores "nopass" under "password" rather than removing the key.
		assertEquals("nopass", PreferenceManager.getDefaultSharedPreferences(settings).getString("password", null));
	}
}
