package com.library.directed.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.library.directed.android.utils.MoreActivityGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;

/**
 * The More tab's part of the car tests: opens the tab, and plays the screens the tab starts for a
 * result (units, week days, car list, code reader), handing their answer back as Android does.
 */
public class MoreUser {

	/** Logs in, opens the More tab on its springboard and returns RootTab. */
	public static RootTab more() throws Exception {
		RootTab root = CarUser.loggedIn();
		springboard();
		return root;
	}

	/** Taps the More tab, which takes it back to its springboard. */
	public static void springboard() throws Exception {
		CarUser.tab(null, 4);
	}

	/** The screen the More tab started last, also one shown without a place in its history. */
	public static Activity current() {
		return MoreActivityGroup.moreActivityGroup.getLocalActivityManager().getCurrentActivity();
	}

	/** The id of the screen the More tab shows (its history's last entry). */
	public static String showing() {
		return MoreActivityGroup.moreActivityGroup.getActivityId();
	}

	/** The springboard, MoreTab. */
	public static MoreTab board() {
		return (MoreTab) MoreActivityGroup.moreActivityGroup.getLocalActivityManager().getActivity("MoreActivity");
	}

	/**
	 * The message of the dialog showing last, as its message view shows it (a dialog shown again
	 * with a new message keeps the first one in Robolectric's record of it).
	 */
	public static String message() {
		Dialog d = CarUser.dialog();
		TextView text = d == null ? null : (TextView) d.findViewById(android.R.id.message);
		return text == null ? null : text.getText().toString();
	}

	/** The activity the app asked for last, as the intent it sent. */
	public static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Starts the screen the intent names (or the given class) and lets it run. */
	public static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
		T screen = Robolectric.buildActivity(type, new Intent(intent)).setup().get();
		CarUser.settle();
		return screen;
	}

	/** Hands the finished screen's result back to the More tab, which passes it to its screen. */
	public static void answer(Intent request, Activity finished) throws Exception {
		ShadowActivity group = Shadow.extract(MoreActivityGroup.moreActivityGroup);
		group.receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		CarUser.settle();
	}
}
