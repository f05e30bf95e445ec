package com.norlera.viperconnect.activities;


import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norlera.viperconnect.AppHost;
import com.norlera.viperconnect.R;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * What a logged-in home user does in the tests of the home screens: starts the app with the prefs
 * Login leaves (as StartRoutingTest.savedPanelShowsHomeControl), taps the bottom tabs, list rows
 * and dialog buttons, and waits for the answers of the stand-in server.
 */
class HomeUser {

	/** Starts the app as the seeded user demo@home.test, logged in on panel 100234. */
	static Activity loggedIn() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("viperhome_credentials", 0).edit()
				.putBoolean("DontShowAgain", true).putString("startscreen", "Home").putString("panelID", "100234")
				.putString("username", "demo@home.test").putString("password", "secret1").putString("usercode", "1234")
				.commit();
		return AppHost.launch();
	}

	/** The fragment shown in the main area. */
	static Fragment screen(Activity activity) {
		return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.main_fragment);
	}

	/** Taps a view (a bottom tab, a button) and lets the app answer. */
	static void tap(Activity activity, int id) throws Exception {
		activity.findViewById(id).performClick();
		settle();
	}

	/** Taps the row of a list whose text is the given one, once the list shows it. */
	static void tapRow(final ListView list, final String text) throws Exception {
		final int[] row = { -1 };
		try {
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					for (int i = 0; i < list.getChildCount() && row[0] < 0; i++)
						if (AppHost.texts(list.getChildAt(i)).contains(text))
							row[0] = i;
					return row[0] >= 0;
				}
			});
		} catch (AssertionError e) {
			throw new AssertionError("no row " + text + " in " + AppHost.texts(list));
		}
		list.performItemClick(list.getChildAt(row[0]), row[0], list.getItemIdAtPosition(row[0]));
		settle();
	}

	/** A finger put down and lifted at (x, y) of the view. */
	static void touch(View view, float x, float y) throws Exception {
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
		view.dispatchTouchEvent(down);
		view.dispatchTouchEvent(up);
		down.recycle();
		up.recycle();
		settle();
	}

	/** The texts of the header bar. */
	static String header(Activity activity) {
		return ((TextView) activity.findViewById(R.id.HeaderText)).getText().toString();
	}

	static Dialog dialog() {
		return AppHost.dialog();
	}

	static String alertMessage() {
		return AppHost.alertMessage();
	}

	static void press(int which) throws Exception {
		AppHost.press(which);
	}

	static void pressOk() throws Exception {
		press(DialogInterface.BUTTON_POSITIVE);
	}

	static void settle() throws Exception {
		AppHost.settle();
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		AppHost.waitFor(condition);
	}
}
