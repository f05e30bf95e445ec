package com.library.directed.android;

import static com.library.directed.android.VehicleTest.item;
import static com.library.directed.android.VehicleTest.s;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.library.directed.android.dtc.CodeDescription;
import com.library.directed.android.dtc.DTCAlertDetail;
import com.library.directed.android.dtc.DTCHistory;
import com.library.directed.android.status.StatusTab;
import com.library.directed.android.utils.MoreActivityGroup;
import com.library.directed.android.utils.ServerCommunication;
import com.library.directed.android.utils.StatusTabActivityGroup;
import com.norlera.viperconnect.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import standin.CarService;

/** Car status, DTC history, alert detail and code description, alerts inbox. */
@RunWith(RobolectricTestRunner.class)
public class StatusAlertsTest {

	/** All rows of a list, scrolled or not. */
	static List<String> rows(Activity a, int id) {
		ListView list = (ListView) a.findViewById(id);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			out.addAll(AppHost.texts(list.getAdapter().getView(i, null, list)));
		return out;
	}

	/** The Refresh item of the status menu, as the tab group hands it on. */
	static void refresh() throws Exception {
		StatusTabActivityGroup.statusTabActivityGroup.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
		CarUser.settle();
	}

	/** The sedan answers the extended status poll; the old truck's status comes from its history and asset. */
	@Test
	public void statusIsReadFromTheCar() throws Exception {
		RootTab root = CarUser.loggedIn();
		CarUser.tab(root, 2);
		Activity status = CarUser.shown(root);
		assertEquals(StatusTab.class, status.getClass());
		refresh();
		assertEquals(Arrays.asList("Off", "Remote Starter", "Locked", "Doors Locked", "Closed", "Doors Open", "Closed",
				"Trunk", "Off", "Panic", "Off", "Ignition", "Closed", "Hood", "Yes", s(R.string.status_dtc_code), "Armed",
				"Security System", "No", "Alarm Triggered"), rows(status, R.id.ListView01));
		// a row as the list lays it out: its name, then its value, on one line
		View row = ((ListView) status.findViewById(R.id.ListView01)).getChildAt(1);
		TextView name = (TextView) row.findViewById(R.id.TextView01), value = (TextView) row.findViewById(R.id.TextView02);
		assertTrue(name.getPaint().measureText(name.getText().toString()) <= name.getWidth());
		assertTrue(name.getRight() <= value.getLeft());

		CarUser.tab(root, 1);
		ListView cars = (ListView) CarUser.shown(root).findViewById(R.id.ListView01);
		cars.performItemClick(cars.getChildAt(2), 2, 2);
		CarUser.settle();
		CarUser.tab(root, 2);
		refresh();
		List<String> truck = rows(CarUser.shown(root), R.id.ListView01);
		assertEquals(Arrays.asList("35910100003", "Air ID"), truck.subList(0, 2));
		assertEquals("Last Command\nRemote Start", truck.get(3));
		assertEquals(Arrays.asList("Not available", "Last Locate", "Not Registered", "Motor Club"), truck.subList(4, 8));
	}

	/** The support request a status reply asks for reloads the capabilities of that car, not of the first. */
	@Test
	public void aSupportRequestTakesTheCapabilitiesOfItsOwnCar() throws Exception {
		RootTab root = CarUser.loggedIn();
		CarService.addCar(CarUser.USER, "4660000104");
		VehicleTest.buyPlan(root, "4660000104", "SmartStart GPS Basic");
		CarUser.tab(root, 1);
		ListView cars = (ListView) CarUser.shown(root).findViewById(R.id.ListView01);
		cars.performItemClick(cars.getChildAt(3), 3, 3);
		CarUser.settle();
		CarService.setCapabilities("4660000104", "D70301"); // all but the hood
		CarUser.tab(root, 2);
		refresh();
		assertEquals(Arrays.asList("N/A", "Hood"), rows(CarUser.shown(root), R.id.ListView01).subList(12, 14));
	}

	/** A car whose status comes from a history without commands shows none, not those of the car shown before. */
	@Test
	public void aCarsStatusShowsNoneOfThePreviousCarsHistory() throws Exception {
		RootTab root = CarUser.loggedIn();
		CarService.addCar(CarUser.USER, "4660000104");
		CarService.setInterfaceType("4660000104", "0");
		VehicleTest.buyPlan(root, "4660000104", "SmartStart GPS Basic");
		for (int car = 2; car <= 3; car++) {
			CarUser.tab(root, 1);
			ListView cars = (ListView) CarUser.shown(root).findViewById(R.id.ListView01);
			cars.performItemClick(cars.getChildAt(car), car, car);
			CarUser.settle();
			CarUser.tab(root, 2);
			refresh();
			assertEquals(car == 2 ? "Last Command\nRemote Start" : "Last Command", rows(CarUser.shown(root), R.id.ListView01).get(3));
		}
	}

	/** The Trouble Codes row opens the code history, an alert its codes, a code its description. */
	@Test
	public void troubleCodesAreListedAndDescribed() throws Exception {
		RootTab root = CarUser.loggedIn();
		CarUser.tab(root, 2);
		refresh();
		item(CarUser.shown(root), R.id.ListView01, s(R.string.status_dtc_code));
		Activity history = CarUser.shown(root);
		assertEquals(DTCHistory.class, history.getClass());
		List<String> alerts = rows(history, R.id.ListView01);
		assertEquals(Arrays.asList("DTC ALERT", "1 active codes(s)."), Arrays.asList(alerts.get(0), alerts.get(2)));
		item(history, R.id.ListView01, "DTC ALERT");
		Activity detail = CarUser.shown(root);
		assertEquals(DTCAlertDetail.class, detail.getClass());
		assertEquals(Arrays.asList("P0455"), rows(detail, R.id.ListView01));
		item(detail, R.id.ListView01, "P0455");
		Activity description = CarUser.shown(root);
		assertEquals(CodeDescription.class, description.getClass());
		assertEquals("http://127.0.0.1/cdas/dtc/code/P0455",
				shadowOf((WebView) description.findViewById(R.id.webview)).getLastLoadedUrl());
		// Back shows the alert detail again, still alive under its own id
		StatusTabActivityGroup group = StatusTabActivityGroup.statusTabActivityGroup;
		VehicleTest.back(group);
		assertEquals("dtcAlertDetail", group.getActivityId());
		assertEquals(detail, group.getLocalActivityManager().getActivity("dtcAlertDetail"));
	}

	/** Current codes: from My Vehicle's DTC History, Get DTC reads the car's codes now. */
	@Test
	public void currentCodesAreReadOnRequest() throws Exception {
		RootTab root = CarUser.loggedIn();
		item(VehicleTest.myVehicle(root), R.id.vehicle_operations, s(R.string.car_dtc_history));
		Activity history = CarUser.shown(root);
		assertEquals(DTCHistory.class, history.getClass());
		assertEquals("DTC ALERT", rows(history, R.id.ListView01).get(0));
		assertEquals(1, ((ListView) history.findViewById(R.id.ListView01)).getAdapter().getCount());

		CarUser.tap(history, R.id.dtc_button);
		assertEquals(s(R.string.get_dtc, "My Sedan"), CarUser.alertMessage());
		CarUser.press(AlertDialog.BUTTON_POSITIVE);
		CarUser.waitFor(() -> ((ListView) history.findViewById(R.id.ListView01)).getAdapter().getCount() > 1);
		List<String> now = rows(history, R.id.ListView01);
		assertEquals(Arrays.asList("DTC REQUEST", "1 active codes(s)."), Arrays.asList(now.get(0), now.get(2)));
		assertEquals("DTC ALERT", now.get(3));
	}

	/** A code read the car has not answered yet says so; a press on it updates it. */
	@Test
	public void aPendingCodeReadIsUpdatedOnAPress() throws Exception {
		RootTab root = CarUser.loggedIn();
		item(VehicleTest.myVehicle(root), R.id.vehicle_operations, s(R.string.car_dtc_history));
		Activity history = CarUser.shown(root);
		CarService.outOfReach("4660000101", true);
		CarUser.tap(history, R.id.dtc_button);
		CarUser.press(AlertDialog.BUTTON_POSITIVE);
		CarUser.waitFor(() -> ((ListView) history.findViewById(R.id.ListView01)).getAdapter().getCount() > 1);
		String pending = "No codes retrieved yet. Press for update.";
		assertEquals(pending, rows(history, R.id.ListView01).get(2));
		CarService.outOfReach("4660000101", false);
		item(history, R.id.ListView01, pending);
		assertEquals("Updating Status \nPlease Wait...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
		assertEquals("1 active codes(s).", rows(history, R.id.ListView01).get(2));
	}

	/** An alert the unit has not given a status yet is listed without a status line. */
	@Test
	public void anAlertWithoutStatusIsListed() throws Exception {
		RootTab root = CarUser.loggedIn();
		CarService.addDtc("4660000101", "P0300");
		CarService.dtcWithoutStatus("4660000101");
		item(VehicleTest.myVehicle(root), R.id.vehicle_operations, s(R.string.car_dtc_history));
		List<String> rows = rows(CarUser.shown(root), R.id.ListView01);
		assertEquals(Arrays.asList("DTC ALERT", "DTC ALERT", "1 active codes(s)."), Arrays.asList(rows.get(0), rows.get(2), rows.get(4)));
	}

	/** Opens the alerts inbox from the More tab. */
	static Activity inbox(RootTab root) throws Exception {
		CarUser.tab(root, 4);
		// a touch on the tab already shown takes its group back to its first screen
		CarUser.tab(root, 4);
		CarUser.tapIcon(MoreActivityGroup.moreActivityGroup.getLocalActivityManager().getActivity("MoreActivity"), "Alerts");
		return CarUser.shown(root);
	}

	/**
	 * The inbox looked at once (its first fetch starts the alerts period), an alert raised, the
	 * inbox opened again: it fetches the new alert and pops it up.
	 */
	static Activity newAlert(RootTab root, Runnable raise) throws Exception {
		inbox(root);
		Thread.sleep(1000);
		raise.run();
		Activity inbox = inbox(root);
		CarUser.waitFor(() -> CarUser.dialog() != null);
		CarUser.settle();
		return inbox;
	}

	/** A trouble code alert is listed and popped up; tapped, it opens its code report. */
	@Test
	public void alertsAreListedAndATroubleCodeAlertOpensItsReport() throws Exception {
		RootTab root = CarUser.loggedIn();
		Activity inbox = newAlert(root, () -> CarService.addDtc("4660000101", "P0301"));
		assertEquals(AlertsTab.class, inbox.getClass());
		List<String> listed = rows(inbox, R.id.ListView01);
		assertEquals(Arrays.asList("My Sedan:", s(R.string.event_code_202)), listed.subList(0, 2));
		assertEquals(s(R.string.event_code_202) + "\n" + listed.get(2), CarUser.alertMessage());
		CarUser.press(AlertDialog.BUTTON_POSITIVE);
		item(inbox, R.id.ListView01, "My Sedan:");
		Activity report = CarUser.shown(root);
		assertEquals(DTCHistory.class, report.getClass());
		assertEquals("My Sedan", AppHost.texts(report.findViewById(R.id.title)).get(0));
		assertEquals(Arrays.asList("DTC ALERT", listed.get(2), "1 active codes(s)."), rows(report, R.id.ListView01));
	}

	/** A speed alert is listed as an alert, not taken for an error code; tapped, it shows where it happened. */
	@Test
	public void aSpeedAlertIsListedAndMapped() throws Exception {
		RootTab root = CarUser.loggedIn();
		VehicleTest.buyPlan(root, "4660000101", "GPS Basic");
		ServerCommunication.getInstance().setSpeedAlert("60mph", "4660000101");
		Activity inbox = newAlert(root, () -> CarService.drive("4660000101", 37.80, -122.41, 80));
		List<String> listed = rows(inbox, R.id.ListView01);
		assertEquals("My Sedan:", listed.get(0));
		assertTrue(listed.get(1), listed.get(1).startsWith("Speed alert"));
		assertEquals("My Sedan", shadowOf((AlertDialog) CarUser.dialog()).getTitle().toString());
		CarUser.press(AlertDialog.BUTTON_POSITIVE);
		item(inbox, R.id.ListView01, "My Sedan:");
		Activity map = CarUser.shown(root);
		assertEquals(LocateHistoryMap.class, map.getClass());
		assertEquals(R.drawable.alertmessages, HistoryNotificationTest.headerImage(map));
		Marker spot = ((SupportMapFragment) ((FragmentActivity) map).getSupportFragmentManager()
				.findFragmentById(R.id.map)).getMap().getMarkers().get(0);
		assertEquals(37.80, spot.getPosition().latitude, 1e-6);
	}

	/** An alert raised while the car had no GPS fix is stored without a spot, not with the next alert's. */
	@Test
	public void anAlertWithoutAFixIsNotMapped() throws Exception {
		RootTab root = CarUser.loggedIn();
		VehicleTest.buyPlan(root, "4660000101", "GPS Basic");
		ServerCommunication.getInstance().setSpeedAlert("60mph", "4660000101");
		ServerCommunication.getInstance().toggleBatteryAlert("4660000101", true);
		Activity inbox = newAlert(root, () -> {
			CarService.loseFix("4660000101");
			CarService.lowBattery("4660000101");
			LockSupport.parkNanos(20000000);
			CarService.drive("4660000101", 37.80, -122.41, 80);
		});
		CarUser.press(AlertDialog.BUTTON_POSITIVE);
		item(inbox, R.id.ListView01, s(R.string.event_code_60));
		assertEquals(AlertsTab.class, CarUser.shown(root).getClass());
		assertEquals(s(R.string.no_location_detail), ShadowToast.getTextOfLatestToast());
	}
}
