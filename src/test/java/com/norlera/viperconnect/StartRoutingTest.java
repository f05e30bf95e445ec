/*
 * Checks which first screen the app ends on for different contents of the viperhome_credentials
 * preferences. Most tests write the preferences, launch through AppHost and read the fragment
 * placed in main_fragment. The last test builds BaseActivity directly and taps a menu row instead.
 */
package com.norlera.viperconnect;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;

import com.norlera.viperconnect.activities.BaseActivity;
import com.norlera.viperconnect.activities.DashBoard;
import com.norlera.viperconnect.activities.HomeControl;
import com.norlera.viperconnect.activities.ViperHomeIntroScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher routes to the intro, the dashboard or the home control screen from the saved prefs. */
@RunWith(RobolectricTestRunner.class)
public class StartRoutingTest {

	/**
	 * Routing shows up as the class of the fragment in main_fragment rather than as the activity
	 * class, so the tests compare that; the activity must be a FragmentActivity with that
	 * container filled.
	 */
	private static Class<?> firstScreen(Activity activity) {
		return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.main_fragment).getClass();
	}

	/**
	 * Mode 0 is MODE_PRIVATE; callers commit the editor before launching so the launcher reads the
	 * new values.
	 */
	private static SharedPreferences.Editor prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("viperhome_credentials", 0).edit();
	}

	@Test
	public void freshInstallShowsTheIntro() throws Exception {
		Activity screen = AppHost.launch();
		assertEquals(BaseActivity.class, screen.getClass());
		assertEquals(ViperHomeIntroScreen.class, firstScreen(screen));
	}

	@Test
	public void dontShowAgainWithAppsStartScreenShowsTheDashboard() throws Exception {
		prefs().putBoolean("DontShowAgain", true).putString("startscreen", "Apps").commit();
		assertEquals(DashBoard.class, firstScreen(AppHost.launch()));
	}

	@Test
	public void savedPanelShowsHomeControl() throws Exception {
		// A panel id saved together with username, password and user code is what sends the
		// launcher to home control.
		prefs().putBoolean("DontShowAgain", true).putString("startscreen", "Home").putString("panelID", "100234")
				.putString("username", "demo@home.test").putString("password", "secret1").putString("usercode", "1234").commit();
		assertEquals(HomeControl.class, firstScreen(AppHost.launch()));
	}

	@Test
	public void carsStartScreenThenAMenuRowShowsThatScreen() throws Exception {
		prefs().putBoolean("DontShowAgain", true).putString("startscreen", "Cars").commit();
		// Built without AppHost.launch, so nothing the activity starts is followed; settle then
		// lets the tap's work finish before the fragment is read.
		Activity screen = Robolectric.buildActivity(BaseActivity.class).setup().get();
		screen.findViewById(R.id.appstext).performClick();
		AppHost.settle();
		assertEquals(DashBoard.class, firstScreen(screen));
	}
}
