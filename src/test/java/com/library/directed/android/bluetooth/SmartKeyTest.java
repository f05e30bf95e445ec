/*
 * Drives the smart key (PKE) screens of the app against a scripted module: each test reads the
 * command the app last sent with Module.sent() and answers it with Module.reply(), and then checks
 * what the screen or alert shows. The settings screen is reached only through smartKey(), which
 * enables the feature from My Vehicle and confirms the success alert. The checks cover reading the
 * unlock and lock ranges, setting the lock range with a drag, sleep, geo-lock and smart lock, a
 * module that stays silent, and the Bluetooth receiver the settings register.
 */
package com.library.directed.android.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.library.directed.android.CarUser;
import com.library.directed.android.MyVehicle;
import com.library.directed.android.R;
import com.library.directed.android.RootTab;
import com.library.directed.android.utils.CarTabActivityGroup;
import com.library.directed.android.utils.SeekBarCustom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Smart key (PKE) settings over the module: enable, ranges, smart lock, sleep. */
@RunWith(RobolectricTestRunner.class)
public class SmartKeyTest {

	@Test
	public void enableSmartKeyThenSetTheLockRangeAndSleep() throws Exception {
		RootTab root = Module.linked();
		Activity pke = smartKey(root);
		// The settings ask for the unlock range first and then the lock range, and each reply is
		// hex shown as decimal: "E6" is 230 and "F0" is 240.
		assertEquals("setpke?u", Module.sent());
		Module.reply("E6");
		assertEquals("230", text(pke, R.id.unlocktext));
		assertEquals("setpke?l", Module.sent());
		Module.reply("F0");
		assertEquals("240", text(pke, R.id.locktext));

		SeekBarCustom seek = (SeekBarCustom) pke.findViewById(R.id.unlockseek);
		int w = seek.getWidth();
		// The thumb's x position is taken as (255 - value) * width / 31; with a width of 310 the
		// drag runs from 150 (value 240) to 200 (value 235), so the value lands near 235 after
		// pixel rounding.
		drag(seek, (255 - 240) * w / 31, (255 - 235) * w / 31); // the lock thumb from 240 to about 235
		String sent = Module.sent();
		assertTrue(sent, sent.startsWith("setpkel"));
		// The reply repeats the value the app sent, upper-cased, with " OK" after it; "setpkelec"
		// has "ec" after its seven-character prefix and gets the reply "EC OK".
		Module.reply(sent.substring(7).toUpperCase() + " OK");
		assertEquals("Lock range set.", CarUser.alertMessage());
		// The lock text must show the sent hex value in decimal; "ec" would show as 236.
		assertEquals(String.valueOf(Integer.parseInt(sent.substring(7), 16)), text(pke, R.id.locktext));
		CarUser.press(AlertDialog.BUTTON_POSITIVE);

		CarUser.tap(pke, R.id.sleepmode);
		assertEquals("sleep", Module.sent());
		Module.reply("OK");
		assertEquals("The module is going to sleep.", CarUser.alertMessage());
	}

	@Test
	public void rangesAreKeptInTheBandAndASilentModuleIsAnError() throws Exception {
		RootTab root = Module.linked();
		Activity pke = smartKey(root);
		// The two opening range queries are read and answered as in the first test, so the screen
		// starts from unlock 230 and lock 240.
		Module.sent();
		Module.reply("E6");
		Module.sent();
		Module.reply("F0");

		CarUser.tap(pke, R.id.geolock);
		assertEquals("setpkem,4", Module.sent());
		Module.reply("1A,F0 OK\r\n"); // unlock 0x1A is below the band
		// The reply's unlock of 0x1A (26) is shown as 224 rather than 26, while F0 passes through
		// as 240; out-of-band values are pulled into the band.
		assertEquals("224", text(pke, R.id.unlocktext));
		assertEquals("240", text(pke, R.id.locktext));

		CarUser.tap(pke, R.id.smartlock);
		assertEquals("setpkesl,1,2", Module.sent());
		// The module never answers, and six seconds of main-looper time are enough for the command
		// to time out into the failure alert.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6)); // no answer
		assertEquals("The smart key command failed.", CarUser.alertMessage());
	}

	@Test
	public void refusedEnableStaysOnMyVehicle() throws Exception {
		RootTab root = Module.linked();
		Module.tapItem(Module.vehicle(root, 0), "Enable Smart Key");
		assertEquals("setpke1", Module.sent());
		Module.reply("ERR");
		assertEquals("The smart key setting could not be changed.", CarUser.alertMessage());
		// A refused enable opens no settings screen, so the Cars tab still shows My Vehicle.
		assertTrue(CarUser.shown(root) instanceof MyVehicle);
	}

	@Test
	public void leavingTheSettingsDropsTheirBluetoothReceiver() throws Exception {
		RootTab root = Module.linked();
		smartKey(root);
		// A bare Instrumentation pauses and resumes the root activity the way a trip to the
		// background would.
		Instrumentation app = new Instrumentation(); // the app to the background and back
		app.callActivityOnPause(root);
		app.callActivityOnResume(root);
		CarUser.settle();
		// After the resume exactly one receiver is registered, so resuming does not register a
		// second copy.
		assertEquals(1, uncheckReceivers());
		CarUser.tab(root, 2); // away and back: the Cars tab shows its first screen again
		CarUser.tab(root, 1);
		// Switching tabs away and back leaves the settings screen, which must have unregistered
		// its receiver.
		assertEquals(0, uncheckReceivers());
	}

	/**
	 * Counts the receivers of the uncheck type now registered on the application.
	 */
	private static long uncheckReceivers() {
		return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.filter(w -> w.broadcastReceiver instanceof BluetoothPKE.BlueToothUnCheckReceiver).count();
	}

	/** Cars, My Sedan, Enable Smart Key; the module agrees and Ok on "Smart key enabled." opens the settings. */
	static Activity smartKey(RootTab root) throws Exception {
		Module.tapItem(Module.vehicle(root, 0), "Enable Smart Key");
		assertEquals("setpke1", Module.sent());
		Module.reply("OK");
		assertEquals("Smart key enabled.", CarUser.alertMessage());
		CarUser.press(AlertDialog.BUTTON_POSITIVE);
		// After Ok the Cars tab shows the settings screen, and the test fails unless it is a
		// BluetoothPKE.
		Activity pke = CarUser.shown(root);
		assertTrue(pke instanceof BluetoothPKE);
		return pke;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A finger drags on the range bar from x to x2. */
	private static void drag(SeekBarCustom seek, int x, int x2) throws Exception {
		// All three events share the down time t and the bar's mid-height y, so they read as one
		// gesture from x to x2.
		long t = SystemClock.uptimeMillis();
		int y = seek.getHeight() / 2;
		seek.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		seek.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x2, y, 0));
		seek.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x2, y, 0));
		// Lets the work triggered by the drag run, so the command is ready before the caller reads
		// Module.sent().
		CarUser.settle();
	}
}
