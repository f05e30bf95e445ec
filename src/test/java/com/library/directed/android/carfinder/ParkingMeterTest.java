/*
 * Tests the parking meter in the More tab: setting it with a time picker, its warning alarms, and
 * stopping it. set() drives the meter's set screen, and Robolectric's alarm manager holds what the
 * app schedules. ring() fires the next alarm by building TimeStampService from the alarm's saved
 * intent and reads the notification the service posts. The last test seeds a saved meter start
 * written in German to check that the meter still opens.
 */
package com.library.directed.android.carfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.library.directed.android.CarUser;
import com.library.directed.android.R;
import com.library.directed.android.RootTab;
import com.library.directed.android.utils.MoreActivityGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import standin.CarService;

/** Parking meter: set the meter, its warning notification (TimeStampService), stop. */
@RunWith(RobolectricTestRunner.class)
public class ParkingMeterTest {

	private static AlarmManager alarms() {
		return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
	}

	/** Opens the meter from the More tab. */
	private static ParkingMeter open() throws Exception {
		// CarService is reset before logging in so each test starts from the same car data.
		CarService.reset();
		RootTab root = SmartParkTest.loggedIn();
		return (ParkingMeter) SmartParkTest.more(root, "Parking Meter");
	}

	/** Taps Set meter, picks hours:minutes and taps Start; returns the meter setting screen. */
	private static SetMeter set(ParkingMeter meter, int hours, int minutes) throws Exception {
		CarUser.tap(meter, R.id.setmeter);
		SetMeter set = (SetMeter) MoreActivityGroup.moreActivityGroup.getCurrentActivity();
		TimePicker picker = (TimePicker) set.findViewById(R.id.TimePicker01);
		picker.setCurrentHour(hours);
		picker.setCurrentMinute(minutes);
		CarUser.tap(set, R.id.Button01);
		return set;
	}

	/** The alarm goes off minutes from the time given (the app reads the wall clock). */
	private static void inMinutes(long from, int minutes, ShadowAlarmManager.ScheduledAlarm alarm) {
		// The test's clock reading and the app's own reading differ slightly, so 5 seconds of
		// slack is allowed; 45 minutes is 2,700,000 ms after from.
		assertEquals(from + minutes * 60000, alarm.triggerAtTime, 5000);
	}

	private static String lcd(ParkingMeter meter) {
		return ((TextView) meter.findViewById(R.id.lcd_display)).getText().toString();
	}

	/** Lets the next alarm go off: starts the service it names; returns the notification's title. */
	private static String ring() {
		// getNextScheduledAlarm removes the alarm it returns, so each ring() uses up one alarm and
		// a later peek sees the next.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).getNextScheduledAlarm();
		Intent service = shadowOf(alarm.operation).getSavedIntent();
		// Creating TimeStampService with the alarm's intent posts the warning, which the next
		// lines read as notification id 1.
		Robolectric.buildService(TimeStampService.class, service).create();
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(notifications).getNotification(1);
		return shown.extras.getString(Notification.EXTRA_TITLE);
	}

	@Test
	public void aMeterOfOneHourWarnsAt15AndAt5Minutes() throws Exception {
		ParkingMeter meter = open();
		long now = System.currentTimeMillis();
		set(meter, 1, 0);
		// back on the meter, counting down from an hour
		assertEquals(meter.getWindow().getDecorView(),
				((ViewGroup) MoreActivityGroup.moreActivityGroup.findViewById(android.R.id.content)).getChildAt(0));
		// The countdown may already have ticked by the time it is read, so 01:00:00 or any
		// 00:59:5x passes.
		assertTrue(lcd(meter), lcd(meter).matches("01:00:00|00:59:5\\d"));

		// A one-hour meter warns 15 minutes before it ends, at 45 minutes, then 5 minutes before,
		// at 55, and after that no alarm is left.
		inMinutes(now, 45, shadowOf(alarms()).peekNextScheduledAlarm());
		assertEquals("Your meter expires in 15 minutes", ring());
		inMinutes(now, 55, shadowOf(alarms()).peekNextScheduledAlarm());
		assertEquals("Your meter expires in 5 minutes", ring());
		assertNull(shadowOf(alarms()).peekNextScheduledAlarm());
	}

	@Test
	public void underAQuarterHourIsRaisedAndStopCancelsTheWarning() throws Exception {
		ParkingMeter meter = open();
		long now = System.currentTimeMillis();
		SetMeter shown = set(meter, 0, 10);
		// A 10-minute request is raised to 15 on the picker, and that first Start schedules
		// nothing.
		assertEquals(15, (int) ((TimePicker) shown.findViewById(R.id.TimePicker01)).getCurrentMinute());
		assertNull(shadowOf(alarms()).peekNextScheduledAlarm());

		CarUser.tap(shown, R.id.Button01);
		// The second Start runs the 15-minute meter, whose 5-minute warning falls at 15 - 5 = 10
		// minutes.
		inMinutes(now, 10, shadowOf(alarms()).peekNextScheduledAlarm());
		CarUser.tap(meter, R.id.stopbtn);
		// Stop clears the display and cancels the pending warning.
		assertEquals("00:00:00", lcd(meter));
		assertNull(shadowOf(alarms()).peekNextScheduledAlarm());
	}

	@Test
	public void aMeterStartSavedInAnotherLanguageStillOpensTheMeter() throws Exception {
		// no spot saved; the meter was started while the phone was set to German
		String started = new SimpleDateFormat("dd/MMM/yy - hh:mm:ss a", Locale.GERMAN).format(new Date());
		// commit() writes the preference at once, so the meter sees it when it opens.
		RuntimeEnvironment.getApplication().getSharedPreferences("parkingUtil", 0).edit().putString("setmeter", started).commit();
		ParkingMeter meter = open();
		assertEquals("00:00:00", lcd(meter));
	}
}
