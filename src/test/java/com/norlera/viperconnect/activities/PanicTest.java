/*
 * Drives the panic flow from the Personal and HomeControl screens through PanelUser and checks the
 * results against HomeService. Each test resets HomeService, grants location permission with GPS
 * enabled, logs in the same account, and sends a GPS fix or withholds it. It then asserts which
 * fragment is shown, the dialog or toast text, and the AlarmState the service keeps. In these
 * tests an accepted panic sets AlarmState to "2". A refused panic, a missing fix or an all clear
 * leaves or returns it to "0".
 */
package com.norlera.viperconnect.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.norlera.viperconnect.AppHost;
import com.norlera.viperconnect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.HomeService;

/** Panic from HomeControl or Personal, then PersonalPanic's 911 call and all clear. */
@RunWith(RobolectricTestRunner.class)
public class PanicTest {

	/**
	 * Grants ACCESS_FINE_LOCATION and enables the GPS provider on the shadow manager. Every test
	 * calls this before logging in, so the app starts with both already in place.
	 */
	private static LocationManager locations() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		return manager;
	}

	/** The phone gets a gps fix. */
	private static void fix(LocationManager manager) throws InterruptedException {
		// Builds a fix stamped with the current wall-clock and elapsed-realtime values, so its age
		// is close to zero, with 5 m accuracy. The settle after simulateLocation lets the app's
		// listener and anything it started finish before the test goes on.
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(40.7128);
		location.setLongitude(-74.006);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		location.setAccuracy(5);
		shadowOf(manager).simulateLocation(location);
		PanelUser.settle();
	}

	private static String alarmState() {
		// Reads the alarm state the service holds for the account: "2" once a panic is accepted,
		// "0" otherwise in these tests.
		return HomeService.panelState("demo@home.test").get("AlarmState");
	}

	@Test
	public void panicFromPersonalThenCall911AndAllClear() throws Exception {
		HomeService.reset();
		LocationManager manager = locations();
		Activity screen = PanelUser.loggedIn("demo@home.test", "secret1", "1234", "100234");
		PanelUser.openPersonal(screen);
		assertEquals(Personal.class, PanelUser.shown(screen).getClass());
		fix(manager);

		// Tapping panic only asks for confirmation; the request is sent after the positive answer
		// on the next step.
		PanelUser.click(screen, R.id.personal_panic);
		assertEquals(PanelUser.text(R.string.panic_confirmation_dialog), PanelUser.dialogMessage());
		PanelUser.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(PersonalPanic.class, PanelUser.shown(screen).getClass());
		assertEquals("2", alarmState());

		// The dial button asks before calling. After the positive answer the call intent is taken
		// from the shadow activity's queue of started activities.
		PanelUser.click(screen, R.id.dial);
		assertEquals(PanelUser.text(R.string.emergency_services), PanelUser.dialogMessage());
		PanelUser.answer(AlertDialog.BUTTON_POSITIVE);
		Intent call = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:911", call.getDataString());

		// A fresh fix is sent before all clear. The last test shows that all clear without one
		// only raises the location toast and leaves the alarm at "2".
		fix(manager);
		PanelUser.click(screen, R.id.clear);
		assertEquals(PanelUser.text(R.string.allclear_success), PanelUser.dialogMessage());
		assertEquals("0", alarmState());
	}

	@Test
	public void panicFromHomeControlOpensPersonalPanicWhoseHeaderOpensTheContacts() throws Exception {
		HomeService.reset();
		LocationManager manager = locations();
		Activity screen = PanelUser.loggedIn("demo@home.test", "secret1", "1234", "100234");
		fix(manager);
		// On HomeControl the panic button leads to the same confirmation, and accepting it opens
		// PersonalPanic.
		PanelUser.click(screen, R.id.panic);
		PanelUser.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(PersonalPanic.class, PanelUser.shown(screen).getClass());
		assertEquals("2", alarmState());

		// On PersonalPanic the header button opens PersonalSettings, the alert contacts screen.
		PanelUser.click(screen, R.id.refreshimage);
		assertEquals(PersonalSettings.class, PanelUser.shown(screen).getClass());
	}

	@Test
	public void withoutAFixNothingIsSentAndTheUserIsTold() throws Exception {
		HomeService.reset();
		LocationManager manager = locations();
		Activity screen = PanelUser.loggedIn("demo@home.test", "secret1", "1234", "100234");
		PanelUser.openPersonal(screen);
		// With no fix yet, accepting the panic sends nothing. The user gets the
		// location_not_enabled toast, the screen stays on Personal and the state stays "0".
		PanelUser.click(screen, R.id.personal_panic);
		PanelUser.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(PanelUser.text(R.string.location_not_enabled), ShadowToast.getTextOfLatestToast());
		assertEquals(Personal.class, PanelUser.shown(screen).getClass());
		assertEquals("0", alarmState());

		// a fix comes; on PersonalPanic all clear without a new fix only tells of the location
		fix(manager);
		PanelUser.click(screen, R.id.personal_panic);
		PanelUser.answer(AlertDialog.BUTTON_POSITIVE);
		// Clears the recorded toasts, so the next assertion sees only the toast from the clear tap
		// and not the one from the first attempt.
		ShadowToast.reset();
		PanelUser.click(screen, R.id.clear);
		assertEquals(PanelUser.text(R.string.location_not_enabled), ShadowToast.getTextOfLatestToast());
		// No success dialog appears, because dialog() returns null when the latest alert is not
		// showing.
		assertNull(PanelUser.dialogMessage());
		assertEquals("2", alarmState());
	}

	@Test
	public void refusedPanicShowsTheServersReasonAndCode() throws Exception {
		HomeService.reset();
		LocationManager manager = locations();
		// With this password the service refuses the panic with the message "Wrong password" and
		// code 2.
		Activity screen = PanelUser.loggedIn("demo@home.test", "secret9", "1234", "100234");
		PanelUser.openPersonal(screen);
		fix(manager);
		PanelUser.click(screen, R.id.personal_panic);
		PanelUser.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Wrong password", PanelUser.dialogMessage());
		// The title is the error_code string followed by the code, for example "Error Code :2", as
		// the contacts test asserts literally.
		assertEquals(PanelUser.text(R.string.error_code) + 2, shadowOf(PanelUser.dialog()).getTitle().toString());
		assertEquals(Personal.class, PanelUser.shown(screen).getClass());
		assertEquals("0", alarmState());
	}
}
