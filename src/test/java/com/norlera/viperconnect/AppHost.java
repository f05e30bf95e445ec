package com.norlera.viperconnect;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlera.viperconnect.activities.RootActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import standin.StandInServer;

/**
 * The host's part, shared by the start class and the tests: starts the stand-in server, launches
 * the manifest's launcher activity and starts each activity the app asks for, as Android would.
 */
public class AppHost {

	/** Starts the app from its launcher activity and returns the activity on top. */
	public static Activity launch() throws Exception {
		StandInServer.start();
		Activity activity = Robolectric.buildActivity(RootActivity.class).setup().get();
		return follow(activity);
	}

	/** Starts every activity the given one asked for, in turn, and returns the last one. */
	public static Activity follow(Activity activity) throws Exception {
		idle();
		Intent next;
		while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			activity = Robolectric.buildActivity(type, next).setup().get();
			idle();
		}
		return activity;
	}

	/** Runs what is due on the main looper, after letting background work finish. */
	public static void idle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The texts of the visible TextViews under the view, in screen order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), out);
	}

	/** Draws the activity's window into a PNG file. */
	public static void screenshot(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/**
	 * Lets the app's background tasks finish and runs what they hand to the main looper, until
	 * neither has anything left to do.
	 */
	public static void settle() throws Exception {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		int quiet = 0;
		while (quiet < 3) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
			boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()
					|| !shadowOf(Looper.getMainLooper()).isIdle();
			quiet = busy ? 0 : quiet + 1;
		}
	}

	/** Waits (up to 10 s) until the condition holds, running the main looper meanwhile. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	/** The dialog showing last, or null. */
	public static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** The message of the alert dialog showing last, or null. */
	public static String alertMessage() {
		Dialog d = dialog();
		return d instanceof AlertDialog ? String.valueOf(shadowOf((AlertDialog) d).getMessage()) : null;
	}

	/** Presses a button of the alert dialog showing last. */
	public static void press(int which) throws Exception {
		((AlertDialog) dialog()).getButton(which).performClick();
		settle();
	}
}
