package com.norlera.viperconnect.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.norlera.viperconnect.AppHost;
import com.norlera.viperconnect.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/** Small steps shared by the home-screen tests (test helper of job 9, beside AppHost). */
class Screens {

	/** The home settings file the app keeps ("viperhome_credentials"). */
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("viperhome_credentials", 0);
	}

	/** Saves what a user who logged in with the seeded account has, with the given start screen. */
	static void loggedIn(String startscreen) {
		prefs().edit().putBoolean("DontShowAgain", true).putString("startscreen", startscreen)
				.putString("panelID", "100234").putString("username", "demo@home.test")
				.putString("password", "secret1").putString("usercode", "1234").putString("terms", "yes").commit();
	}

	/** The fragment shown in the main area. */
	static Fragment shown(Activity activity) {
		return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.main_fragment);
	}

	/** Taps the view and lets the app finish what the tap started. */
	static void tap(Activity activity, int id) throws Exception {
		activity.findViewById(id).performClick();
		settle();
	}

	static void settle() throws Exception {
		AppHost.settle();
	}

	/** Lets animations and timed work of the given length run. */
	static void letTimePass(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The texts of the dialog shown last. */
	static List<String> dialogTexts() {
		return AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	/** Presses a button of the alert dialog shown last. */
	static void press(int which) throws Exception {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		settle();
	}

	static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
