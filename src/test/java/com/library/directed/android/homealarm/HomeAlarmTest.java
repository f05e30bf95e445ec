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
import com.library.directed.android.MoreUser;
import com.library.directed.android.R;
import com.library.directed.android.RootTab;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.RuntimeEnvironment;

import standin.AlarmService;

/** Home alarm by alarm.com: More, Settings, Home Control Login, then the arming controls. */
@RunWith(HomeAlarmTest.HttpsRunner.class)
public class HomeAlarmTest {

	/**
	 * alarm.com is reached over https. The sandbox would take org.apache.http.conn.ssl from
	 * android-all, an older SSLSocketFactory that httpclient 4.5 cannot use; this runner leaves
	 * org.apache.http to the class path, where httpclient comes first, as a device's own client does.
	 * The class named apart makes Robolectric give this set-up a sandbox of its own rather than
	 * reuse one that took those classes from android-all.
	 */
	public static class HttpsRunner extends RobolectricTestRunner {
		public HttpsRunner(Class<?> test) throws InitializationError {
			super(test);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquirePackage("org.apache.http.")
					.doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory").build();
		}
	}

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
		root = MoreUser.more();
		CarUser.tapIcon(MoreUser.board(), "Settings");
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
		assertEquals("", MoreUser.message());
		CarUser.press(AlertDialog.BUTTON_POSITIVE);
		CarUser.waitFor(() -> HomeControls.armingStateList != null);
		CarUser.settle();
		Activity alarm = CarUser.shown(root);
		assertEquals(HomeAlarm.class, alarm.getClass());
		// Disarmed: stay and away may be sent, disarm may not.
		assertTrue(alarm.findViewById(R.id.arm_away).isEnabled());
		assertFalse(alarm.findViewById(R.id.disarm).isEnabled());

		CarUser.tap(alarm, R.id.arm_away);
		// RootTab's dialog tells of the send, then of the check (its message is set for each show).
		CarUser.waitFor(() -> CarUser.dialog() != null && "Arming command received".equals(RootTab.sDialogMessage));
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

	/** The session ends before the first load: the states stay unloaded, and refresh stays usable. */
	@Test
	public void failedFirstLoadLeavesRefreshEnabled() throws Exception {
		login("homeowner", "alarm-pass1");
		AlarmService.expireSessions();
		CarUser.press(AlertDialog.BUTTON_POSITIVE);
		Activity alarm = CarUser.shown(root);
		assertEquals(HomeAlarm.class, alarm.getClass());
		assertEquals(null, HomeControls.armingStateList);
		assertTrue(alarm.findViewById(R.id.system_status).isEnabled());
	}

	@Test
	public void emptyFieldAndBadPasswordAreRefused() throws Exception {
		Activity login = login("homeowner", "");
		assertEquals("Please provide all information.", MoreUser.message());
		CarUser.press(AlertDialog.BUTTON_POSITIVE);
		((EditText) login.findViewById(R.id.home_control_pwd)).setText("wrong");
		CarUser.tap(login, R.id.home_control_login);
		assertEquals("Bad credentials", MoreUser.message());
		assertEquals(HomeControlLogin.class, CarUser.shown(root).getClass());
		assertEquals(null, HomeControls.sSessionToken);
	}
}
