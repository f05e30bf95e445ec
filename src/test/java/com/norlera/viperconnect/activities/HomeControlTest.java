/*
 * Drives HomeControl through PanelUser and checks its status image and the enabled state of its
 * arm and disarm buttons. The server's view of the panel is read with panel(). armElsewhere
 * changes the panel over HTTP the way another phone would, so the screen only learns of it on its
 * next fetch. Each test calls HomeService.reset itself. ArmType reads "0" after arm away, "3" when
 * disarmed and "1" after arm stay.
 */
package com.norlera.viperconnect.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ImageView;

import com.norlera.viperconnect.R;
import com.norlera.viperconnect.ViperHomeApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;

import standin.HomeService;

/** Alarm status and refresh, arm away / arm stay / disarm / force arm, on HomeControl. */
@RunWith(RobolectricTestRunner.class)
public class HomeControlTest {

	/**
	 * Robolectric's shadow records which resource the drawable was built from, so statuses are
	 * compared as drawable ids rather than as pixels.
	 */
	private static int statusImage(Activity screen) {
		return shadowOf(((ImageView) screen.findViewById(R.id.system_status)).getDrawable()).getCreatedFromResId();
	}

	private static boolean enabled(Activity screen, int id) {
		return screen.findViewById(id).isEnabled();
	}

	private static String panel(String email, String key) {
		return HomeService.panelState(email).get(key);
	}

	/** Another phone of the demo user arms the panel (partition 0 away, 1 stay). */
	private static void armElsewhere(int partition) throws Exception {
		// Sends the same arm request the app makes, using the demo account, pin 1234 and
		// isForced=0. Partition 0 arms away and 1 arms stay.
		HttpURLConnection other = (HttpURLConnection) new URL("http://127.0.0.1/homepanel/api/arm?password=secret1"
				+ "&panelId=100234&email=demo@home.test&phoneType=2&pinCode=1234&isForced=0&partition=" + partition)
				.openConnection();
		// An HttpURLConnection only sends its request once a stream or response is asked for, so
		// opening and closing the input stream is what performs the arm.
		other.getInputStream().close();
	}

	@Test
	public void statusAndRefreshShowThePanelState() throws Exception {
		HomeService.reset();
		Activity screen = PanelUser.loggedIn("demo@home.test", "secret1", "1234", "100234");
		assertEquals(HomeControl.class, PanelUser.shown(screen).getClass());
		assertEquals(R.drawable.status_disarmed, statusImage(screen));
		assertTrue(enabled(screen, R.id.arm_away) && enabled(screen, R.id.arm_stay));
		assertFalse(enabled(screen, R.id.disarm));

		// the header's refresh button fetches the state again
		armElsewhere(0);
		PanelUser.click(screen, R.id.refreshimage);
		// Once armed away, both arm buttons are disabled and only disarm is enabled.
		assertEquals(R.drawable.status_armed_away, statusImage(screen));
		assertFalse(enabled(screen, R.id.arm_away) || enabled(screen, R.id.arm_stay));
		assertTrue(enabled(screen, R.id.disarm));
	}

	@Test
	public void refreshAfterAnOfflineStartFetchesTheStateOnceTheNetworkIsBack() throws Exception {
		HomeService.reset();
		// With no network at launch, no status is fetched and the offline alert is shown instead.
		ViperHomeApplication.hasNetwork(false);
		Activity screen = PanelUser.loggedIn("demo@home.test", "secret1", "1234", "100234");
		assertEquals(PanelUser.text(R.string.offline_message), PanelUser.dialogMessage());
		PanelUser.answer(AlertDialog.BUTTON_POSITIVE);

		ViperHomeApplication.hasNetwork(true);
		armElsewhere(0);
		PanelUser.click(screen, R.id.refreshimage);
		// Once the network is back, refresh alone brings in the arm made elsewhere.
		assertEquals(R.drawable.status_armed_away, statusImage(screen));
	}

	@Test
	public void wrongSavedPasswordShowsTheErrorOnEachFetch() throws Exception {
		HomeService.reset();
		// secret9 is not the seeded password, so the first fetch fails and leaves arm and disarm
		// disabled.
		Activity screen = PanelUser.loggedIn("demo@home.test", "secret9", "1234", "100234");
		assertEquals(PanelUser.text(R.string.login_invalid_password), PanelUser.dialogMessage());
		assertFalse(enabled(screen, R.id.arm_away) || enabled(screen, R.id.disarm));
		PanelUser.answer(AlertDialog.BUTTON_POSITIVE);

		// A failed fetch is not remembered, so every refresh asks again and shows the same error.
		PanelUser.click(screen, R.id.refreshimage);
		assertEquals(PanelUser.text(R.string.login_invalid_password), PanelUser.dialogMessage());
	}

	@Test
	public void armRefusedBeforeAnyStatusWasFetchedShowsTheError() throws Exception {
		HomeService.reset();
		ViperHomeApplication.hasNetwork(false);
		Activity screen = PanelUser.loggedIn("demo@home.test", "secret1", "1234", "100234");
		PanelUser.answer(AlertDialog.BUTTON_POSITIVE);
		ViperHomeApplication.hasNetwork(true);
		// The screen never fetched a status, yet arm_away is still refused by the server because
		// stay is already set on partition 1.
		armElsewhere(1);
		PanelUser.click(screen, R.id.arm_away);
		assertEquals(PanelUser.text(R.string.armfailed_failed_different_partition), PanelUser.dialogMessage());
	}

	@Test
	public void armingAPanelArmedElsewhereIsRefused() throws Exception {
		HomeService.reset();
		Activity screen = PanelUser.loggedIn("demo@home.test", "secret1", "1234", "100234");
		armElsewhere(1);
		PanelUser.click(screen, R.id.arm_away);
		assertEquals(PanelUser.text(R.string.armfailed_failed_different_partition), PanelUser.dialogMessage());
		// The server keeps partition 1, and the screen stays on disarmed because a refused arm
		// does not refetch the state.
		assertEquals("1", panel("demo@home.test", "Partition"));
		assertEquals(R.drawable.status_disarmed, statusImage(screen));
	}

	@Test
	public void armAwayDisarmAndArmStay() throws Exception {
		HomeService.reset();
		Activity screen = PanelUser.loggedIn("demo@home.test", "secret1", "1234", "100234");

		PanelUser.click(screen, R.id.arm_away);
		assertEquals(PanelUser.text(R.string.arm_away_success), PanelUser.dialogMessage());
		assertEquals("0", panel("demo@home.test", "ArmType"));
		assertEquals(R.drawable.status_armed_away, statusImage(screen));
		PanelUser.answer(AlertDialog.BUTTON_POSITIVE);

		PanelUser.click(screen, R.id.disarm);
		assertEquals(PanelUser.text(R.string.disarm_success), PanelUser.dialogMessage());
		assertEquals("3", panel("demo@home.test", "ArmType"));
		assertEquals(R.drawable.status_disarmed, statusImage(screen));
		PanelUser.answer(AlertDialog.BUTTON_POSITIVE);

		PanelUser.click(screen, R.id.arm_stay);
		assertEquals(PanelUser.text(R.string.arm_stay_success), PanelUser.dialogMessage());
		assertEquals("1", panel("demo@home.test", "ArmType"));
		assertEquals("1", panel("demo@home.test", "Partition"));
		assertEquals(R.drawable.status_armed_stay, statusImage(screen));
		PanelUser.answer(AlertDialog.BUTTON_POSITIVE);

		// a disarm refused (the password was changed elsewhere) keeps the armed status
		RuntimeEnvironment.getApplication().getSharedPreferences("viperhome_credentials", 0).edit()
				.putString("password", "old-password").commit();
		// The stored password no longer matches the server's, so the disarm is refused and the
		// stay status remains.
		PanelUser.click(screen, R.id.disarm);
		assertEquals(PanelUser.text(R.string.login_invalid_password), PanelUser.dialogMessage());
		assertEquals(R.drawable.status_armed_stay, statusImage(screen));
	}

	@Test
	public void openWindowAsksToForceArmOrCancel() throws Exception {
		HomeService.reset();
		// The second seeded panel has an open Kitchen Window, so arming it first asks whether to
		// force the arm.
		Activity screen = PanelUser.loggedIn("second@home.test", "secret2", "5678", "100235");

		PanelUser.click(screen, R.id.arm_away);
		assertEquals("Open Devices: Kitchen Window", PanelUser.dialogMessage());
		// Cancelling leaves the panel disarmed ("3") and keeps arm_away usable.
		PanelUser.answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("3", panel("second@home.test", "ArmType"));
		assertEquals(R.drawable.status_disarmed, statusImage(screen));
		assertTrue(enabled(screen, R.id.arm_away));

		PanelUser.click(screen, R.id.arm_away);
		// Confirming forces the arm, which the server records as ArmForcedState "true".
		PanelUser.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(PanelUser.text(R.string.arm_away_success), PanelUser.dialogMessage());
		assertEquals("0", panel("second@home.test", "ArmType"));
		assertEquals("true", panel("second@home.test", "ArmForcedState"));
		assertEquals(R.drawable.status_armed_away, statusImage(screen));
	}
}
