package com.library.directed.android.carfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;
import android.widget.TimePicker;

import com.library.directed.android.CarUser;
import com.library.directed.android.R;
import com.library.directed.android.RootTab;
import com.library.directed.android.utils.MoreActivityGroup;
import com.norlera.viperconnect.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import standin.CarService;

/** C32 parking meter: set the meter, its warning notification (TimeStampService), stop. */
@RunWith(RobolectricTestRunner.class)
public class ParkingMeterTest {

	private static AlarmManager alarms() {
		return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
	}

	/** Opens the meter from the More tab. */
	private static ParkingMeter open() throws Exception {
		CarService.reset();
		RootTab root = SmartParkTest.loggedIn();
		return (ParkingMeter) SmartParkTest.more(root, "Parking Meter");
	}

	/** Taps Set meter, picks hours:minutes and taps Start; returns the screen then shown. */
	private static Activity set(ParkingMeter meter, int hours, int minutes) throws Exception {
		CarUser.tap(meter, R.id.setmeter);
		SetMeter set = (SetMeter) MoreActivityGroup.moreActivityGroup.getCurrentActivity();
		TimePicker picker = (TimePicker) set.findViewById(R.id.TimePicker01);
		picker.setCurrentHour(hours);
		picker.setCurrentMinute(minutes);
		CarUser.tap(set, R.id.Button01);
		return MoreActivityGroup.moreActivityGroup.getCurrentActivity();
	}

	/** Lets the next alarm go off: starts the service it names; returns the notification's title. */
	private static String ring() {
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).getNextScheduledAlarm();
		Intent service = shadowOf(alarm.operation).getSavedIntent();
		shadowOf(alarms()).getScheduledAlarms().clear();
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
		assertEquals(meter, set(meter, 1, 0));
		assertEquals("01:00:00", ((TextView) meter.findViewById(R.id.lcd_display)).getText().toString());

		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).getNextScheduledAlarm();
		assertEquals(now + 45 * 60000, alarm.triggerAtTime);
		assertEquals("Your meter expires in 15 minutes", ring());
		assertEquals(now + 55 * 60000, shadowOf(alarms()).getNextScheduledAlarm().triggerAtTime);
		assertEquals("Your meter expires in 5 minutes", ring());
		assertNull(shadowOf(alarms()).getNextScheduledAlarm());
	}

	@Test
	public void underAQuarterHourIsRaisedAndStopCancelsTheWarning() throws Exception {
		ParkingMeter meter = open();
		long now = System.currentTimeMillis();
		Activity shown = set(meter, 0, 10);
		assertEquals(SetMeter.class, shown.getClass());
		assertEquals(15, (int) ((TimePicker) shown.findViewById(R.id.TimePicker01)).getCurrentMinute());
		assertNull(shadowOf(alarms()).getNextScheduledAlarm());

		CarUser.tap(shown, R.id.Button01);
		assertEquals(now + 10 * 60000, shadowOf(alarms()).getNextScheduledAlarm().triggerAtTime);
		CarUser.tap(meter, R.id.stopbtn);
		assertEquals("00:00:00", ((TextView) meter.findViewById(R.id.lcd_display)).getText().toString());
		assertNull(shadowOf(alarms()).getNextScheduledAlarm());
	}
}
