package com.norlera.viperconnect.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.norlera.viperconnect.AppHost;
import com.norlera.viperconnect.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The panel user's part shared by the tests of the alarm, panic and contact screens: starts the app as Login leaves it for an
 * account, and reads and answers the screen and its dialogs.
 */
public class PanelUser {

	/** AsyncTasks handed to the worker and not yet done. */
	private static final AtomicInteger pending = new AtomicInteger();
	private static final ExecutorService worker = Executors.newSingleThreadExecutor();

	/** Runs the app's AsyncTasks one at a time, as AsyncTask.execute does, and counts them. */
	private static final Executor counted = new Executor() {
		@Override
		public void execute(final Runnable task) {
			pending.incrementAndGet();
			worker.execute(new Runnable() {
				@Override
				public void run() {
					try {
						task.run();
					} finally {
						pending.decrementAndGet();
					}
				}
			});
		}
	};

	/** Saves the prefs Login leaves for the account, with the Home start screen, and starts the app. */
	public static Activity loggedIn(String email, String password, String userCode, String panelId) throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(counted);
		RuntimeEnvironment.getApplication().getSharedPreferences("viperhome_credentials", 0).edit()
				.putBoolean("DontShowAgain", true).putString("startscreen", "Home").putString("panelID", panelId)
				.putString("username", email).putString("password", password).putString("usercode", userCode).commit();
		Activity activity = AppHost.launch();
		settle();
		return activity;
	}

	/**
	 * Runs the main looper until the app's AsyncTasks are done and what they posted has run (a
	 * quicker AppHost.idle for the many steps of these jobs).
	 */
	public static void settle() throws InterruptedException {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		for (int i = 0; i < 3000; i++) {
			boolean busy = pending.get() > 0;
			main.idle();
			if (!busy && pending.get() == 0)
				return;
			Thread.sleep(5);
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
