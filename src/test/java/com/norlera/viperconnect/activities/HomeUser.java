package com.norlera.viperconnect.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.norlera.viperconnect.AppHost;
import com.norlera.viperconnect.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * The home user's part shared by the home job tests: starts the app as Login leaves it for an
 * account, and reads and answers the screen and its dialogs.
 */
public class HomeUser {

	/** Saves the prefs Login leaves for the account, with the Home start screen, and starts the app. */
	public static Activity loggedIn(String email, String password, String userCode, String panelId) throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("viperhome_credentials", 0).edit()
				.putBoolean("DontShowAgain", true).putString("startscreen", "Home").putString("panelID", panelId)
				.putString("username", email).putString("password", password).putString("usercode", userCode).commit();
		return AppHost.launch();
	}

	/**
	 * Runs the main looper until the app's background tasks are done and it has nothing due (a
	 * quicker AppHost.idle for the many steps of these jobs).
	 */
	public static void settle() throws InterruptedException {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		for (int quiet = 0, i = 0; quiet < 3 && i < 500; i++) {
			Thread.sleep(10);
			boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
			main.idle();
			quiet = busy ? 0 : quiet + 1;
		}
	}

	/** Opens the slide menu from the header and picks Personal. */
	public static void openPersonal(Activity activity) throws InterruptedException {
		click(activity, R.id.actionmenu);
		click(activity, R.id.personal);
	}

	/** The fragment on screen. */
	public static Fragment shown(Activity activity) {
		return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.main_fragment);
	}

	/** Clicks a view and lets what it started finish. */
	public static void click(Activity activity, int id) throws InterruptedException {
		activity.findViewById(id).performClick();
		settle();
	}

	/** The dialog on screen, or null. */
	public static AlertDialog dialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** The message of the dialog on screen, or null. */
	public static String dialogMessage() {
		AlertDialog dialog = dialog();
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	/** Presses a button (AlertDialog.BUTTON_POSITIVE ...) of the dialog on screen. */
	public static void answer(int which) throws InterruptedException {
		View button = dialog().getButton(which);
		button.performClick();
		settle();
	}

	public static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
