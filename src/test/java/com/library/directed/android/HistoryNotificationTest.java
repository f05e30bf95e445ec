package com.library.directed.android;

import static com.library.directed.android.VehicleTest.item;
import static com.library.directed.android.VehicleTest.s;
import static com.library.directed.android.VehicleTest.myVehicle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.library.directed.android.utils.CarTabActivityGroup;
import com.norlera.viperconnect.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.CarService;

/** Locate history and its map, text and e-mail notifications. */
@RunWith(RobolectricTestRunner.class)
public class HistoryNotificationTest {

	/** With a GPS plan the car's locates are listed; a tap shows the spot on the map. */
	@Test
	public void locateHistoryListsTheLocatesAndMapsOne() throws Exception {
		RootTab root = CarUser.loggedIn();
		ListView list = (ListView) locateHistory(root).findViewById(R.id.locate_history);
		assertEquals(1, list.getAdapter().getCount());
		String address = AppHost.texts(list).get(0);
		assertTrue(address, address.matches("\\d+ \\w+ \\w+, [A-Za-z ]+, [A-Z]{2} \\d{5}"));

		list.performItemClick(list.getChildAt(0), 0, 0);
		CarUser.settle();
		Activity map = CarUser.shown(root);
		assertEquals(LocateHistoryMap.class, map.getClass());
		assertEquals(R.drawable.locate_history, headerImage(map));
		GoogleMap google = ((SupportMapFragment) ((FragmentActivity) map).getSupportFragmentManager()
				.findFragmentById(R.id.map)).getMap();
		Marker car = google.getMarkers().get(0);
		assertEquals("My Sedan location", car.getTitle());
		assertEquals(address, car.getSnippet());
		assertEquals(37.7793, car.getPosition().latitude, 1e-6);
	}

	/** One press of Back (its key-down and key-up) leaves Locate History for My Vehicle, no further. */
	@Test
	public void locateHistoryBackGoesBackOneScreen() throws Exception {
		RootTab root = CarUser.loggedIn();
		// to the map and back (the group pops the map on the key-down, the key-up reaches the list)
		ListView list = (ListView) locateHistory(root).findViewById(R.id.locate_history);
		list.performItemClick(list.getChildAt(0), 0, 0);
		CarUser.settle();
		VehicleTest.back(CarTabActivityGroup.carTabActivityGroup);
		Activity again = CarUser.shown(root);
		assertEquals(LocateHistory.class, again.getClass());
		again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(again, CarUser.shown(root));
		// one press of Back: its key-down and key-up
		again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		CarUser.settle();
		assertEquals(MyVehicle.class, CarUser.shown(root).getClass());
	}

	/** Locate History of the sedan on a GPS plan, opened from My Vehicle, once its list is filled. */
	static Activity locateHistory(RootTab root) throws Exception {
		VehicleTest.buyPlan(root, "4660000101", "GPS Basic");
		item(myVehicle(root), R.id.vehicle_operations, s(R.string.car_history));
		Activity history = CarUser.shown(root);
		assertEquals(LocateHistory.class, history.getClass());
		ListView list = (ListView) history.findViewById(R.id.locate_history);
		CarUser.waitFor(() -> list.getChildCount() > 0);
		return history;
	}

	/** The header picture of a screen. */
	static int headerImage(Activity a) {
		return shadowOf(a.findViewById(R.id.AppHeader).getBackground()).getCreatedFromResId();
	}

	/** Locate history is part of the GPS plans: the unpaid plan gets the notice instead. */
	@Test
	public void locateHistoryNeedsAGpsPlan() throws Exception {
		RootTab root = CarUser.loggedIn();
		item(myVehicle(root), R.id.vehicle_operations, s(R.string.car_history));
		assertEquals(s(R.string.locate_history_privilege), CarUser.alertMessage());
		assertEquals(MyVehicle.class, CarUser.shown(root).getClass());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Alerts by text message and e-mail are switched on with number, carrier and address. */
	@Test
	public void textAndEmailNotificationsAreSaved() throws Exception {
		RootTab root = CarUser.loggedIn();
		item(myVehicle(root), R.id.vehicle_operations, s(R.string.text_notification));
		Activity notify = CarUser.shown(root);
		assertEquals(TextNotification.class, notify.getClass());
		assertFalse(((ToggleButton) notify.findViewById(R.id.toggleButton1)).isChecked());

		CarUser.tap(notify, R.id.toggleButton1);
		CarUser.tap(notify, R.id.time_schedule);
		VehicleTest.enter("5551234567");
		CarUser.tap(notify, R.id.service_sms);
		ListView carriers = (ListView) CarUser.dialog().findViewById(R.id.listBTDevices);
		assertEquals(Arrays.asList("AT&T", "Sprint", "T-Mobile", "US Cellular", "Verizon", "Virgin Mobile"),
				AppHost.texts(carriers));
		carriers.performItemClick(carriers.getChildAt(4), 4, 4);
		CarUser.settle();
		CarUser.tap(notify, R.id.toggleButton2);
		CarUser.tap(notify, R.id.time_schedule_2);
		VehicleTest.enter("alerts@example.com");
		CarUser.tap(notify, R.id.set);
		assertEquals("Text Notification Settings updated successfully.", CarUser.alertMessage());
		CarUser.waitFor(() -> CarUser.shown(root) instanceof MyVehicle);

		// opened again, the settings come back from the server
		item(CarUser.shown(root), R.id.vehicle_operations, s(R.string.text_notification));
		Activity again = CarUser.shown(root);
		CarUser.waitFor(() -> CarUser.dialog() == null);
		assertTrue(((ToggleButton) again.findViewById(R.id.toggleButton1)).isChecked());
		assertTrue(((ToggleButton) again.findViewById(R.id.toggleButton2)).isChecked());
		assertEquals(Arrays.asList("5551234567", "Verizon", "alerts@example.com"), Arrays.asList(
				text(again, R.id.phonenumber_edit), text(again, R.id.serviceprovider_edit), text(again, R.id.email_edit)));
	}

	/** A setting without alert types loads too: its wait ends. */
	@Test
	public void aSettingWithoutTypesLoads() throws Exception {
		RootTab root = CarUser.loggedIn();
		CarService.noAlertTypes("4660000101");
		item(myVehicle(root), R.id.vehicle_operations, s(R.string.text_notification));
		CarUser.waitFor(() -> CarUser.dialog() == null);
		assertEquals(TextNotification.class, CarUser.shown(root).getClass());
	}

	/** Text messages need a phone number: without one nothing is sent. */
	@Test
	public void textMessagesNeedAPhoneNumber() throws Exception {
		RootTab root = CarUser.loggedIn();
		item(myVehicle(root), R.id.vehicle_operations, s(R.string.text_notification));
		Activity notify = CarUser.shown(root);
		CarUser.tap(notify, R.id.toggleButton1);
		CarUser.tap(notify, R.id.set);
		assertEquals("Please enter the phone number.", CarUser.alertMessage());
		assertEquals(TextNotification.class, CarUser.shown(root).getClass());
	}

	/** An update the server answers with a broken page says something went wrong. */
	@Test
	public void aFailedUpdateShowsTheError() throws Exception {
		RootTab root = CarUser.loggedIn();
		item(myVehicle(root), R.id.vehicle_operations, s(R.string.text_notification));
		Activity notify = CarUser.shown(root);
		CarUser.waitFor(() -> CarUser.dialog() == null);
		CarService.outage(true);
		CarUser.tap(notify, R.id.set);
		assertEquals(s(R.string.default_bad_error_code), CarUser.alertMessage());
	}
}
