package com.library.directed.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.library.directed.android.pushnotification.PushNotificationReceiver;
import com.norlera.viperconnect.AppHost;
import com.urbanairship.push.PushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * A pushed notification the user opens starts RootTab; before the car part was ever
 * used that shows the launch screen (Login, Try it), and with RootTab on top it logs in again and
 * shows the Home tab.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchScreenTest {

	/** The home app with the intro skipped, on the dashboard. */
	static Activity dashboard() throws Exception {
		CarUser.reset();
		RuntimeEnvironment.getApplication().getSharedPreferences("viperhome_credentials", 0).edit()
				.putBoolean("DontShowAgain", true).putString("startscreen", "Apps").commit();
		return AppHost.launch();
	}

	/** The user opens a pushed notification; RootTab (singleTop) on top gets it as a new intent. */
	static Activity pushOpened(Activity top) throws Exception {
		Intent push = new Intent(PushManager.ACTION_NOTIFICATION_OPENED).putExtra(PushManager.EXTRA_ALERT, "My Sedan: engine started");
		new PushNotificationReceiver().onReceive(RuntimeEnvironment.getApplication(), push);
		if (top instanceof RootTab && !top.isFinishing()) {
			ReflectionHelpers.callInstanceMethod(Activity.class, top, "onNewIntent",
					ReflectionHelpers.ClassParameter.from(Intent.class, shadowOf(top).getNextStartedActivity()));
			CarUser.settle();
			return top;
		}
		return follow(top);
	}

	/** AppHost.follow, leaving unanswered the system screens (no component) the app asks for. */
	static Activity follow(Activity activity) throws Exception {
		CarUser.settle();
		Intent next;
		while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
			if (next.getComponent() == null)
				continue;
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			activity = Robolectric.buildActivity(type, next).setup().get();
			CarUser.settle();
		}
		return activity;
	}

	@Test
	public void launchScreenLoginOpensTheLoginThenMoreShowsItsMenu() throws Exception {
		Activity launch = pushOpened(dashboard());
		assertTrue(launch instanceof LaunchScreen);
		CarUser.tap(launch, R.id.login);
		RootTab root = (RootTab) follow(launch);
		assertEquals(4, RootTab.tabHost.getCurrentTab());
		Activity login = CarUser.shown(root);
		assertTrue(login instanceof SmartStartLogin);
		CarUser.logIn(login, CarUser.USER, CarUser.PASSWORD);
		// the terms, then the server's message; then the Home tab
		for (int i = 0; i < 2; i++) {
			CarUser.waitFor(() -> CarUser.dialog() != null);
			CarUser.press(AlertDialog.BUTTON_POSITIVE);
		}
		CarUser.waitFor(() -> CarUser.shown(root) instanceof HomeTab);
		CarUser.tab(root, 4);
		assertTrue(CarUser.shown(root) instanceof MoreTab);
	}

	@Test
	public void tryItRegistersTheEmailThenTheLaunchScreenIsNotShownAgain() throws Exception {
		Activity launch = pushOpened(dashboard());
		CarUser.tap(launch, R.id.tryit);
		Activity register = follow(launch);
		assertTrue(register instanceof RegisterPage);
		((EditText) register.findViewById(R.id.email_text)).setText("new driver");
		CarUser.tap(register, R.id.submit);
		assertEquals("Please enter a valid e-mail address.", CarUser.alertMessage());
		CarUser.press(AlertDialog.BUTTON_POSITIVE);

		((EditText) register.findViewById(R.id.email_text)).setText("new@example.com");
		CarUser.tap(register, R.id.submit);
		RootTab root = (RootTab) follow(register);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(root).getBoolean("IS_REGISTER", false));
		assertTrue(CarUser.shown(root) instanceof HomeTab);

		root.finish();
		assertTrue(pushOpened(root) instanceof RootTab);
	}

	@Test
	public void openedPushWithRootTabOnTopLogsInAgainOnTheHomeTab() throws Exception {
		RootTab root = CarUser.loggedIn();
		CarUser.tab(root, 1);
		final String before = HomeTab.sessionid;
		assertEquals(root, pushOpened(root));
		CarUser.waitFor(() -> HomeTab.sessionid != null && !HomeTab.sessionid.equals(before));
		assertEquals(0, RootTab.tabHost.getCurrentTab());
		assertTrue(CarUser.shown(root) instanceof HomeTab);
	}
}
