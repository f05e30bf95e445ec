package com.library.directed.android.homealarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.library.directed.android.CarUser;
import com.library.directed.android.R;
import com.library.directed.android.RootTab;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AlarmService;

/** C40 home alarm by alarm.com: More, Settings, Home Control Login, then the arming controls. */
@RunWith(RobolectricTestRunner.class)
public class HomeAlarmTest {

	private RootTab root;

	@Before
	public void reset() {
		AlarmService.reset();
		HomeControls.sGlobalInstance = null;
		HomeControls.sSessionToken = null;
		HomeControls.armingStateList = null;
		RuntimeEnvironment.getApplication().getSharedPreferences("HomeControlCredentials", 0).edit().clear().commit();
	}

	/** Logs in to the car part, opens More, Settings, the home control row and logs in to alarm.com. */
	private Activity login(String user, String password) throws Exception {
		root = CarUser.loggedIn();
		CarUser.tab(root, 4);
		CarUser.tapIcon(CarUser.shown(root), "Settings");
		CarUser.tap(CarUser.shown(root), R.id.home_control_login);
		Activity login = CarUser.shown(root);
		assertEquals(HomeControlLogin.class, login.getClass());
		((EditText) login.findViewById(R.id.home_control_username)).setText(user);
		((EditText) login.findViewById(R.id.home_control_pwd)).setText(password);
		CarUser.tap(login, R.id.home_control_login);
		CarUser.waitFor(() -> CarUser.dialog() != null);
		return login;
	}

	@Test
	public void logsInSeesTheStateArmsAwayAndOpensPoweredBy() throws Exception {
		login("homeowner", "alarm-pass1");
		assertEquals("", CarUser.alertMessage());
		CarUser.press(AlertDialog.BUTTON_POSITIVE);
		CarUser.waitFor(() -> HomeControls.armingStateList != null);
		CarUser.settle();
		Activity alarm = CarUser.shown(root);
		assertEquals(HomeAlarm.class, alarm.getClass());
		// Disarmed: stay and away may be sent, disarm may not.
		assertTrue(alarm.findViewById(R.id.arm_away).isEnabled());
		assertFalse(alarm.findViewById(R.id.disarm).isEnabled());

		CarUser.tap(alarm, R.id.arm_away);
		CarUser.waitFor(() -> "Arming command received".equals(CarUser.alertMessage()));
		assertEquals(3, AlarmService.armingState(4201, 1));
		CarUser.press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(alarm.findViewById(R.id.disarm).isEnabled());
		assertFalse(alarm.findViewById(R.id.arm_away).isEnabled());

		CarUser.tap(alarm, R.id.powered_by);
		Intent next = shadowOf(alarm).getNextStartedActivity();
		assertEquals(PoweredBy.class.getName(), next.getComponent().getClassName());
		PoweredBy page = Robolectric.buildActivity(PoweredBy.class, next).setup().get();
		assertEquals(page.getString(R.string.contact_us),
				shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void badPasswordAndEmptyFieldAreRefused() throws Exception {
		Activity login = login("homeowner", "wrong");
		assertEquals("Bad credentials", CarUser.alertMessage());
		CarUser.press(AlertDialog.BUTTON_POSITIVE);
		((EditText) login.findViewById(R.id.home_control_pwd)).setText("");
		CarUser.tap(login, R.id.home_control_login);
		assertEquals("Please provide all information.", CarUser.alertMessage());
		assertEquals(HomeControlLogin.class, CarUser.shown(root).getClass());
	}
}
