package com.library.directed.android.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.library.directed.android.CarUser;
import com.library.directed.android.HomeTab;
import com.library.directed.android.R;
import com.library.directed.android.RootTab;
import com.library.directed.android.utils.DateTimePicker;
import com.library.directed.android.utils.RepeatSelect;
import com.library.directed.android.utils.TrackActivityGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Scanner;
import java.util.TimeZone;

import standin.CarService;

/**
 * Battery alert (SetAlert), speed and lockdown alerts with schedule (TrackAlerts on
 * ScheduleActivity, RepeatSelect, DateTimePicker, TrackAlertUtils), reached from the alert icon
 * of the located car on the Track tab.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertsTest {

	/** Logged in with the plan, the car located on the Track tab, its alert icon tapped: SetAlert. */
	static Activity setAlert(RootTab root) throws Exception {
		// The car must already be located, because the alert icon is in the info window that the
		// locate opens.
		Track track = TrackTest.located(root);
		// The icon sits inside the map's info window, so it is reached by a touch routed through
		// the wrapper layout rather than by performClick.
		TrackTest.tapInfoIcon(track, R.id.map_relative_layout, R.id.alert);
		return CarUser.shown(root);
	}

	/** Answers the picker the alert screen started for a result, as the user picks in it. */
	static void pick(int... rows) throws Exception {
		// The alert screens live in TrackActivityGroup, so their startActivityForResult calls are
		// recorded on the group's shadow, not on the alert activity.
		ShadowActivity group = Shadow.extract(TrackActivityGroup.trackActivityGroup);
		// Each call takes the next pending request, so one pick must follow each tap that opens a
		// picker, in the same order.
		ShadowActivity.IntentForResult asked = group.getNextStartedActivityForResult();
		// The picker is built from the exact intent the app sent, so it shows the list that the
		// app asked for.
		RepeatSelect picker = Robolectric.buildActivity(RepeatSelect.class, asked.intent).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.ListView01);
		// Each row index is passed as both position and id. For example, pick(0, 2) on the weekly
		// list later yields the interval 1-0-1-0-0-0-0.
		for (int row : rows)
			list.performItemClick(list.getChildAt(row), row, row);
		// If a click has already finished the picker, Save is skipped. Otherwise Save closes it
		// with the choices made.
		if (!picker.isFinishing())
			picker.findViewById(R.id.save).performClick();
		// The picker's result code and intent are handed back to the group, as Android does on
		// return, so the alert screen's result handling runs.
		group.receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		CarUser.settle();
	}

	/**
	 * Taps the view that opens the date and time dialog. Android's showDialog creates the dialog
	 * (its onCreate installs the view) before onPrepareDialog; Robolectric's prepares it first, so
	 * the dialog is made ready here the Android way, then the tap shows it.
	 */
	static Dialog openDateTime(Activity alerts, int id) throws Exception {
		// onCreateDialog is called directly with the same dialog id that onPrepareDialog and the
		// shadow's map use below.
		Dialog d = ReflectionHelpers.callInstanceMethod(alerts, "onCreateDialog", ClassParameter.from(int.class, 17));
		// create() runs the dialog's onCreate, so its content view exists before onPrepareDialog
		// looks up views in it.
		d.create();
		ReflectionHelpers.callInstanceMethod(alerts, "onPrepareDialog", ClassParameter.from(int.class, 17),
				ClassParameter.from(Dialog.class, d));
		// The prepared dialog is stored under its id in the shadow's dialog map, so the tap's
		// showDialog reuses it instead of building and preparing a new one.
		Map<Integer, Dialog> made = ReflectionHelpers.getField(shadowOf(alerts), "dialogForId");
		made.put(17, d);
		CarUser.tap(alerts, id);
		return d;
	}

	/** The sedan's schedules as the car service lists them. */
	static String schedules() throws Exception {
		InputStream in = new URL("http://127.0.0.1/car/schedules/100001?sessid=" + HomeTab.sessionid).openStream();
		// The \A delimiter makes Scanner return the whole body as one token. An empty body makes
		// next() throw NoSuchElementException.
		String s = new Scanner(in).useDelimiter("\\A").next();
		in.close();
		return s;
	}

	static boolean checked(Activity a, int id) {
		// The view must be a ToggleButton, or the cast throws.
		return ((ToggleButton) a.findViewById(id)).isChecked();
	}

	@Test
	public void batteryAlert() throws Exception {
		Activity setAlert = setAlert(TrackTest.loggedIn(TrackTest.GPS_PLAN));
		assertEquals(SetAlert.class, setAlert.getClass());
		assertEquals("My Sedan", ((TextView) setAlert.findViewById(R.id.title)).getText().toString());

		CarUser.tap(setAlert, R.id.batteryAlert);
		assertEquals("Low battery is enabled.", CarUser.alertMessage());
		// Right after the tap, the service already records the battery alert as on.
		assertEquals(true, CarService.state(TrackTest.SEDAN).get("battery"));
		CarUser.press(AlertDialog.BUTTON_POSITIVE);

		// the session ended on the server: switching off fails and the toggle goes back on
		CarService.expireSessions();
		CarUser.tap(setAlert, R.id.batteryAlert);
		// Switching off fails on the expired session, so both the toggle and the server state stay
		// on.
		assertTrue(checked(setAlert, R.id.batteryAlert));
		assertEquals(true, CarService.state(TrackTest.SEDAN).get("battery"));
	}

	@Test
	public void speedAndLockdownAlertsWithSchedule() throws Exception {
		RootTab root = TrackTest.loggedIn(TrackTest.GPS_PLAN);
		Activity setAlert = setAlert(root);

		// speed alert: on, two steps up from 40 mph, set
		CarUser.tap(setAlert, R.id.speedbutton);
		Activity alerts = CarUser.shown(root);
		// The speed screen opens at 40 in mph.
		assertEquals("40", ((TextView) alerts.findViewById(R.id.mph)).getText().toString());
		CarUser.tap(alerts, R.id.speedAlertToggle);
		CarUser.tap(alerts, R.id.plus);
		// Each plus adds 5: 40 becomes 45, then 50, which the service stores as "50mph".
		CarUser.tap(alerts, R.id.plus);
		CarUser.tap(alerts, R.id.set);
		assertEquals("Speed Alert is enabled.", CarUser.alertMessage());
		assertEquals("50mph", CarService.state(TrackTest.SEDAN).get("speedLimit"));
		// Ok goes back to the alert list
		CarUser.press(AlertDialog.BUTTON_POSITIVE);
		// After OK, the newest entry in the group's history is SetAlert's decor view, so the alert
		// list is back on top.
		assertEquals(setAlert.getWindow().getDecorView(), TrackActivityGroup.trackActivityGroup.historyArray
				.get(TrackActivityGroup.trackActivityGroup.historyArray.size() - 1).view);

		// lockdown alert on Mondays and Wednesdays, from a start date picked three days ahead
		CarUser.tap(setAlert, R.id.lockdownbutton);
		alerts = CarUser.shown(root);
		// The lockdown screen reuses the speedAlertToggle id as its on/off switch.
		CarUser.tap(alerts, R.id.speedAlertToggle);
		CarUser.tap(alerts, R.id.scheduleToggle);
		assertEquals(View.VISIBLE, alerts.findViewById(R.id.scheduleControl).getVisibility());
		CarUser.tap(alerts, R.id.repeat);
		// Row 1 of the repeat list is Weekly.
		pick(1);
		assertEquals("Weekly", ((TextView) alerts.findViewById(R.id.repeatOptions)).getText().toString());
		CarUser.tap(alerts, R.id.weekly);
		// Rows 0 and 2 are the first and third weekdays, saved as Interval 1-0-1-0-0-0-0 below.
		pick(0, 2);
		Dialog dateTime = openDateTime(alerts, R.id.startDate);
		Calendar start = Calendar.getInstance();
		start.add(Calendar.DATE, 3);
		((DateTimePicker) dateTime.findViewById(R.id.DateTimePicker)).updateDate(start);
		dateTime.findViewById(R.id.SetDateTime).performClick();
		CarUser.settle();
		String shown = ((TextView) alerts.findViewById(R.id.startDate)).getText().toString();
		// The same pattern, default zone and locale that the screen uses must produce the shown
		// text exactly.
		assertEquals(new java.text.SimpleDateFormat("EEE, MMM dd, yyyy").format(start.getTime()), shown);

		CarUser.tap(alerts, R.id.set);
		assertEquals("Lockdown Alert is enabled.", CarUser.alertMessage());
		String list = schedules();
		// The lockdown schedule is stored as a pair of actions: enable and disable movement alert.
		assertTrue(list, list.contains("\"Action\":\"enable_movement_alert\"") && list.contains("\"Action\":\"disable_movement_alert\""));
		assertTrue(list, list.contains("\"Type\":\"weekly\",\"Interval\":\"1-0-1-0-0-0-0\""));
		// the schedule switches lockdown on; until then it is off
		assertEquals(false, CarService.state(TrackTest.SEDAN).get("lockdown"));
	}

	@Test
	public void metricSpeedAlertKeepsItsSpeedWhenOpenedAgain() throws Exception {
		RootTab root = TrackTest.loggedIn(TrackTest.GPS_PLAN);
		TrackTest.metric(root);
		Activity setAlert = setAlert(root);
		CarUser.tap(setAlert, R.id.speedbutton);
		Activity alerts = CarUser.shown(root);
		CarUser.tap(alerts, R.id.speedAlertToggle);
		CarUser.tap(alerts, R.id.plus);
		CarUser.tap(alerts, R.id.set);
		assertEquals("70kmph", CarService.state(TrackTest.SEDAN).get("speedLimit"));
		CarUser.press(AlertDialog.BUTTON_POSITIVE);
		CarUser.tap(setAlert, R.id.speedbutton);
		// The reopened screen shows the stored 70, the same figure that was set.
		assertEquals("70", ((TextView) CarUser.shown(root).findViewById(R.id.mph)).getText().toString());
	}

	@Test
	public void weeklyScheduleNeedsADayAndNotAllSeven() throws Exception {
		RootTab root = TrackTest.loggedIn(TrackTest.GPS_PLAN);
		CarUser.tap(setAlert(root), R.id.speedbutton);
		Activity alerts = CarUser.shown(root);
		CarUser.tap(alerts, R.id.speedAlertToggle);
		CarUser.tap(alerts, R.id.scheduleToggle);
		CarUser.tap(alerts, R.id.repeat);
		pick(1);
		// Weekly with no day chosen is refused with no_week_selected, and no speed schedule
		// reaches the service.
		CarUser.tap(alerts, R.id.set);
		assertEquals(alerts.getString(R.string.no_week_selected), CarUser.alertMessage());
		assertFalse(schedules().contains("set_speed_alert"));
		CarUser.press(AlertDialog.BUTTON_POSITIVE);

		CarUser.tap(alerts, R.id.weekly);
		pick(0, 1, 2, 3, 4, 5, 6);
		// Choosing all seven days triggers all_week_day_pattern as soon as the picker returns. Set
		// then saves a one-off schedule, type "once".
		assertEquals(alerts.getString(R.string.all_week_day_pattern), CarUser.alertMessage());
		CarUser.press(AlertDialog.BUTTON_POSITIVE);
		CarUser.tap(alerts, R.id.set);
		assertEquals("Speed Alert is enabled.", CarUser.alertMessage());
		assertTrue(schedules().contains("\"Type\":\"once\""));
	}

	/** Weekly chosen at 23:40 on a phone outside GMT-8: the start saved is this time tomorrow, in GMT-8. */
	@Test
	public void weeklyChosenLateStartsThisTimeTomorrow() throws Exception {
		TimeZone phone = TimeZone.getDefault();
		// The offset in minutes that makes the local time 23:40. For example, at 10:00 UTC (600
		// minutes), floorMod(1420 - 600, 1440) = 820, which gives GMT+13:40.
		int east = Math.floorMod(23 * 60 + 40 - (int) (System.currentTimeMillis() / 60000 % 1440), 1440);
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+%02d:%02d", east / 60, east % 60)));
		try {
			RootTab root = TrackTest.loggedIn(TrackTest.GPS_PLAN);
			CarUser.tap(setAlert(root), R.id.speedbutton);
			Activity alerts = CarUser.shown(root);
			CarUser.tap(alerts, R.id.speedAlertToggle);
			CarUser.tap(alerts, R.id.scheduleToggle);
			SimpleDateFormat gmt8 = new SimpleDateFormat("EEE, MMM dd, yyyy HH:mm");
			gmt8.setTimeZone(TimeZone.getTimeZone("GMT-8"));
			// The expected start is this time tomorrow, shown in GMT-8. It is read both before and
			// after the pick, because the minute can roll over in between.
			String before = gmt8.format(new Date(System.currentTimeMillis() + 86400000L));
			CarUser.tap(alerts, R.id.repeat);
			pick(1);
			String after = gmt8.format(new Date(System.currentTimeMillis() + 86400000L));
			CarUser.tap(alerts, R.id.weekly);
			pick(0, 2);
			CarUser.tap(alerts, R.id.set);
			assertEquals("Speed Alert is enabled.", CarUser.alertMessage());
			// The speed alert's record is read from slot 0 for the sedan.
			String saved = TrackDatabase.getInstance(alerts).getAlertData(0, TrackTest.SEDAN).startDate;
			assertTrue(saved, saved.equals(before) || saved.equals(after));
		} finally {
			// The zone is restored even if an assertion fails, so later tests do not inherit it.
			TimeZone.setDefault(phone);
		}
	}

	@Test
	public void premiumPlanRulesAndLeavingWithAChange() throws Exception {
		RootTab root = TrackTest.loggedIn("SmartStart GPS Basic");
		Activity setAlert = setAlert(root);
		CarUser.tap(setAlert, R.id.smartfencebutton);
		// On the Basic plan, SmartFence is refused with tracking_privilege.
		assertEquals(setAlert.getString(R.string.tracking_privilege), CarUser.alertMessage());
		CarUser.press(AlertDialog.BUTTON_POSITIVE);

		CarUser.tap(setAlert, R.id.speedbutton);
		Activity alerts = CarUser.shown(root);
		CarUser.tap(alerts, R.id.scheduleToggle);
		assertEquals(alerts.getString(R.string.tracking_privilege), CarUser.alertMessage());
		// The schedule toggle is turned back off and its controls stay hidden after the refusal.
		assertFalse(checked(alerts, R.id.scheduleToggle));
		assertEquals(View.GONE, alerts.findViewById(R.id.scheduleControl).getVisibility());
		CarUser.press(AlertDialog.BUTTON_POSITIVE);

		// leaving with a change not set asks first; No stays on the alert
		CarUser.tap(alerts, R.id.plus);
		// Switching to tab 0 with an unsaved change raises the leaving confirmation first.
		CarUser.tab(root, 0);
		assertEquals(alerts.getString(R.string.setAlertLeavingConfirmationMessage), CarUser.alertMessage());
		CarUser.press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(3, RootTab.tabHost.getCurrentTab());
		// After No, the Track tab (3) stays current and the unsaved 45 remains.
		assertEquals("45", ((TextView) alerts.findViewById(R.id.mph)).getText().toString());
	}
}
