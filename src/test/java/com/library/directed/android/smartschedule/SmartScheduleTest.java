package com.library.directed.android.smartschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.library.directed.android.CarUser;
import com.library.directed.android.MoreUser;
import com.library.directed.android.R;
import com.library.directed.android.RootTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import standin.CarService;

/** SmartSchedule: read and save a car's schedules, their week days and the car list. */
@RunWith(RobolectricTestRunner.class)
public class SmartScheduleTest {

	private RootTab root;

	/** Opens SmartSchedule; the car has no schedule yet, which the app says. */
	private SmartScheduling open() throws Exception {
		root = MoreUser.more();
		CarUser.tapIcon(MoreUser.board(), "SmartSchedule");
		CarUser.waitFor(() -> "No data from the server".equals(MoreUser.message()));
		CarUser.press(AlertDialog.BUTTON_POSITIVE);
		return (SmartScheduling) CarUser.shown(root);
	}

	/** Plays a screen the schedule starts for a result: picks the rows and hands the answer back. */
	private void pick(SmartScheduling schedule, int row, int... positions) throws Exception {
		CarUser.tap(schedule, row);
		Intent request = MoreUser.started();
		Activity list = MoreUser.open(Class.forName(request.getComponent().getClassName()).asSubclass(Activity.class), request);
		android.widget.ListView view = (android.widget.ListView) list.findViewById(android.R.id.list);
		for (int p : positions)
			view.performItemClick(null, p, p);
		if (list instanceof WeekListActivity)
			CarUser.tap(list, R.id.save);
		MoreUser.answer(request, list);
	}

	/** Switches the schedule on for the days at the time, sets it with a location fix, answers its Ok. */
	private void save(SmartScheduling schedule, int hour, int minute, int... days) throws Exception {
		((ToggleButton) schedule.findViewById(R.id.toggleButton1)).setChecked(true);
		pick(schedule, R.id.weekly, days);
		CarUser.tap(schedule, R.id.time_schedule);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(hour, minute);
		time.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		set(schedule);
	}

	/** Sets the schedule with a location fix and answers its Ok. */
	private void set(SmartScheduling schedule) throws Exception {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		CarUser.tap(schedule, R.id.set);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(34.05);
		here.setLongitude(-118.25);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(here);
		CarUser.waitFor(() -> MoreUser.message() != null && MoreUser.message().startsWith("SmartSchedule is enabled for My Sedan"));
		CarUser.press(AlertDialog.BUTTON_POSITIVE);
	}

	/** SmartSchedule opened again from the springboard, once it has read the saved schedule. */
	private SmartScheduling reopened() throws Exception {
		CarUser.tapIcon(MoreUser.board(), "SmartSchedule");
		SmartScheduling again = (SmartScheduling) CarUser.shown(root);
		CarUser.waitFor(() -> ((ToggleButton) again.findViewById(R.id.toggleButton1)).isChecked());
		return again;
	}

	@Test
	public void savesAWeekdaySchedule() throws Exception {
		save(open(), 7, 30, 1, 3); // Monday, Wednesday

		Map<String, Object> saved = CarService.smartSchedules("4660000101").get("1");
		assertEquals("1,3", saved.get("days"));
		assertEquals("1", saved.get("schedule_status"));
		assertEquals("07:30 AM", saved.get("time"));
		assertEquals("0", CarService.smartSchedules("4660000101").get("2").get("schedule_status"));

		// Saved, the screen goes back to the springboard; opened again it reads the schedule, and
		// another car from the car list has none.
		assertEquals("MoreActivity", MoreUser.showing());
		SmartScheduling again = reopened();
		assertTrue(((TextView) again.findViewById(R.id.linearLayout1).findViewById(R.id.Timetext)).getText().toString().startsWith("07:30 AM"));
		pick(again, R.id.vehicle_layout, 1);
		CarUser.waitFor(() -> "No data from the server".equals(MoreUser.message()));
		assertEquals("Family Van", ((TextView) again.findViewById(R.id.vehicle_layout).findViewById(R.id.Timetext)).getText().toString());
	}

	/** With a 24-hour phone a quarter past midnight is sent as 00:15 and read back so. */
	@Test
	public void savesATimeOnA24HourPhone() throws Exception {
		Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.TIME_12_24, "24");
		save(open(), 0, 15, 1);
		assertEquals("00:15", CarService.smartSchedules("4660000101").get("1").get("time"));
		assertTrue(((TextView) reopened().findViewById(R.id.linearLayout1).findViewById(R.id.Timetext)).getText().toString().startsWith("00:15"));
	}

	/** 19:30 saved on a 12-hour phone shows as 19:30 on a 24-hour phone and is saved again so. */
	@Test
	public void readsA12HourTimeOnA24HourPhone() throws Exception {
		save(open(), 19, 30, 1);
		Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.TIME_12_24, "24");
		SmartScheduling again = reopened();
		String shown = ((TextView) again.findViewById(R.id.linearLayout1).findViewById(R.id.Timetext)).getText().toString();
		assertTrue(shown, shown.startsWith("19:30"));
		set(again);
		assertEquals("19:30", CarService.smartSchedules("4660000101").get("1").get("time"));
	}

	@Test
	public void anEnabledScheduleNeedsADay() throws Exception {
		SmartScheduling schedule = open();
		((ToggleButton) schedule.findViewById(R.id.toggleButton1)).setChecked(true);
		CarUser.tap(schedule, R.id.set);
		assertEquals("You must specify at least one day of the week to enable a schedule.", MoreUser.message());
		assertEquals(null, CarService.smartSchedules("4660000101").get("1"));
	}
}
