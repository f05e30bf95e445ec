package com.library.directed.android;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.library.directed.android.track.TrackDatabase;
import com.library.directed.android.utils.AppParser;
import com.library.directed.android.utils.AppUtils;
import com.library.directed.android.utils.Helper;
import com.library.directed.android.utils.NewMoreMenu;
import com.library.directed.android.utils.ServerCommunication;
import com.library.directed.android.utils.ViperActivityGroup;
import com.norlera.viperconnect.AppHost;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import standin.CarService;

/**
 * What a car user does in the tests of the car screens: skips the home intro, taps the SmartStart
 * tile of the dashboard (RootTab opens on the Home tab), opens More, Settings, SmartStart Login,
 * logs in as driver@example.com, accepts the terms and is back on the Home tab with the vehicles
 * loaded. Also taps tabs, views and dialog buttons, and finds the activity shown in a tab.
 * Tabs and activity groups run through RealTabs, which robolectric.properties of this package (so
 * for test classes in com.library.directed.android and below) puts in place of Robolectric's own;
 * so take shadowOf((Activity) root) of a RootTab or tab group, not Robolectric's ShadowActivityGroup.
 */
public class CarUser {

	public static final String USER = "driver@example.com", PASSWORD = "Secret123";

	/** Starts the app, enters the car part from the dashboard and logs in; returns RootTab on Home. */
	public static RootTab loggedIn() throws Exception {
		return loggedIn(USER, PASSWORD);
	}

	/** As loggedIn(), as the given user. */
	public static RootTab loggedIn(String user, String password) throws Exception {
		RootTab root = entered();
		logIn(loginScreen(root), user, password);
		// the terms (first login on this install), then the server's messages, each with its Ok
		for (int i = 0; i < 5 && !(shown(root) instanceof HomeTab); i++) {
			waitFor(() -> dialog() != null || shown(root) instanceof HomeTab);
			if (dialog() != null)
				press(AlertDialog.BUTTON_POSITIVE);
		}
		// the terms accepted are stored by a thread of their own (the user's login flag, the cars)
		waitFor(() -> HomeTab.sessionid != null && ViperApplication.cars != null && !ViperApplication.cars.isEmpty()
				&& shown(root) instanceof HomeTab && Helper.getInstance(root).selectflag(user));
		settle();
		return root;
	}

	/** The login screen of the car part, reached from More, Settings. */
	public static Activity loginScreen(RootTab root) throws Exception {
		tab(root, 4);
		tapIcon(shown(root), "Settings");
		tap(shown(root), R.id.smartstart_login);
		return shown(root);
	}

	/** Types the user name and password on the login screen and taps Login. */
	public static void logIn(Activity login, String user, String password) throws Exception {
		((EditText) login.findViewById(R.id.username)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText(password);
		tap(login, R.id.carControlsLogin);
	}

	/** Starts the app with the intro skipped and taps the SmartStart tile of the dashboard. */
	public static RootTab entered() throws Exception {
		reset();
		RuntimeEnvironment.getApplication().getSharedPreferences("viperhome_credentials", 0).edit()
				.putBoolean("DontShowAgain", true).putString("startscreen", "Apps").commit();
		Activity dashboard = AppHost.launch();
		tap(dashboard, com.norlera.viperconnect.R.id.smartstart);
		Activity root = AppHost.follow(dashboard);
		settle();
		return (RootTab) root;
	}

	/**
	 * Resets the stand-in and the statics the car part keeps between tests in one JVM; for a test
	 * that enters the car part another way than entered().
	 */
	public static void reset() {
		CarService.reset();
		// the RootTab of an earlier test is never destroyed: drop what its cleanUpMemory drops
		Helper.destroyHelper();
		AppUtils.destroyAppUtils();
		AppParser.destroyAppParser();
		ServerCommunication.destroyServerCommnuication();
		TrackDatabase.destroyTrackDatabase(RuntimeEnvironment.getApplication());
		ViperApplication.cars = null;
		RootTab.launchScreen = false;
		RootTab.fromViperconnect = false;
		RootTab.isExpanded = false;
		HomeTab.sessionid = null;
		TabHost.HomeTapClicked = true;
	}

	/**
	 * The activity shown in the current tab, down through the activity groups: a tab group shows
	 * the top of its history (as TabHost finds it), another group its current activity.
	 */
	public static Activity shown(RootTab root) {
		Activity a = root.getLocalActivityManager().getCurrentActivity();
		while (a instanceof ActivityGroup) {
			Activity inner = a instanceof ViperActivityGroup && ((ViperActivityGroup) a).historyArray != null
					&& !((ViperActivityGroup) a).historyArray.isEmpty()
					? ((ActivityGroup) a).getLocalActivityManager().getActivity(((ViperActivityGroup) a).getActivityId())
					: ((ActivityGroup) a).getLocalActivityManager().getCurrentActivity();
			if (inner == null)
				break;
			a = inner;
		}
		return a;
	}

	/**
	 * Switches tab as a tap on the tab bar does: a touch down and up on the tab, which the tab
	 * groups also see (a tap on the tab shown takes its group back to its first screen).
	 */
	public static void tab(RootTab root, int index) throws Exception {
		View tab = RootTab.tabHost.getTabWidget().getChildAt(index);
		long now = SystemClock.uptimeMillis();
		float x = tab.getWidth() / 2f, y = tab.getHeight() / 2f;
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
		tab.dispatchTouchEvent(down);
		tab.dispatchTouchEvent(up);
		down.recycle();
		up.recycle();
		settle();
	}

	/** Taps a view (a button, a control) and lets the app answer. */
	public static void tap(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		settle();
	}

	/** Taps the icon of the More menu labelled with the text. */
	public static void tapIcon(Activity more, String label) throws Exception {
		NewMoreMenu icon = find(more.getWindow().getDecorView(), label);
		icon.moreImageView.performClick();
		settle();
	}

	private static NewMoreMenu find(View v, String label) {
		if (v instanceof NewMoreMenu && AppHost.texts(v).contains(label))
			return (NewMoreMenu) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				NewMoreMenu f = find(((ViewGroup) v).getChildAt(i), label);
				if (f != null)
					return f;
			}
		return null;
	}

	public static Dialog dialog() {
		return AppHost.dialog();
	}

	public static String alertMessage() {
		return AppHost.alertMessage();
	}

	public static void press(int which) throws Exception {
		AppHost.press(which);
	}

	public static void settle() throws Exception {
		AppHost.settle();
	}

	public static void waitFor(Callable<Boolean> condition) throws Exception {
		AppHost.waitFor(condition);
	}
}
