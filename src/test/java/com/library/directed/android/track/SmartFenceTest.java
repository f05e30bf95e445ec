package com.library.directed.android.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.location.Address;
import android.location.Geocoder;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.library.directed.android.CarUser;
import com.library.directed.android.R;
import com.library.directed.android.RootTab;
import com.library.directed.android.carfinder.StandInGeocoder;
import com.library.directed.android.modelclass.ScheduleDataSet;
import com.norlera.viperconnect.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import standin.CarService;

/** SmartFence and its map: centre, drag, set, previous centres (SmartFenceMap, PreviousHistory). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInGeocoder.class)
public class SmartFenceTest {

	/** Middle of the fence outline drawn last on the map (72 dashes). */
	static LatLng circleCentre(Activity map) {
		double lat = 0, lng = 0;
		int n = 0;
		List<Polyline> lines = TrackTest.map(map).getPolylines();
		// Only the last 72 polylines are used, so older drawings are ignored. With fewer than 72
		// lines, subList throws IndexOutOfBoundsException.
		for (Polyline line : lines.subList(lines.size() - 72, lines.size()))
			for (LatLng p : line.getPoints()) {
				lat += p.latitude;
				lng += p.longitude;
				n++;
			}
		// The dashes are spread evenly around the circle, so the mean of their points lands near
		// its centre.
		return new LatLng(lat / n, lng / n);
	}

	static void near(LatLng expected, LatLng actual) {
		// 2e-4 degrees of latitude is roughly 22 m.
		assertEquals(expected.latitude, actual.latitude, 2e-4);
		assertEquals(expected.longitude, actual.longitude, 2e-4);
	}

	@Test
	public void smartFenceOnTheMap() throws Exception {
		RootTab root = TrackTest.loggedIn(TrackTest.GPS_PLAN);
		Activity setAlert = AlertsTest.setAlert(root);
		CarUser.tap(setAlert, R.id.smartfencebutton);
		Activity alerts = CarUser.shown(root);
		// The fence screen reuses the mph field for the fence size, which starts at 1.
		assertEquals("1", ((TextView) alerts.findViewById(R.id.mph)).getText().toString());
		CarUser.tap(alerts, R.id.speedAlertToggle);

		// the map opens on the located car, with the one mile fence around it
		CarUser.tap(alerts, R.id.pickCenter);
		Activity map = CarUser.shown(root);
		assertEquals(SmartFenceMap.class, map.getClass());
		Marker centre = TrackTest.marker(map, "SmartFence Center");
		// The centre marker sits exactly on the position the service holds for the car.
		assertEquals(TrackTest.car(), centre.getPosition());
		near(TrackTest.car(), circleCentre(map));

		// the centre is dragged 700 m away; the fence follows
		LatLng moved = new LatLng(37.7850, -122.4150);
		TrackTest.map(map).dragMarker(centre, moved);
		// settle lets the fence redraw around the dragged marker before it is measured.
		CarUser.settle();
		near(moved, circleCentre(map));

		// back on the alert screen, Set sends the fence at the new centre to the car service
		map.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		CarUser.settle();
		CarUser.tap(alerts, R.id.set);
		assertEquals("Smart Fence Alert is enabled.", CarUser.alertMessage());
		assertEquals(true, CarService.state(TrackTest.SEDAN).get("zone2"));
		ScheduleDataSet saved = TrackDatabase.getInstance(alerts).getAlertData(2, TrackTest.SEDAN);
		// Stored as latitude,longitude via Double's toString, so 37.7850 and -122.4150 become
		// "37.785,-122.415".
		assertEquals("37.785,-122.415", saved.geoPoint);
		int events = (Integer) CarService.state(TrackTest.SEDAN).get("history");
		CarService.drive(TrackTest.SEDAN, 37.8100, -122.4000, 30); // out of the fence
		// Driving the car out of the fence adds one history event on the service, which shows the
		// fence is live.
		assertEquals(events + 1, CarService.state(TrackTest.SEDAN).get("history"));
		CarUser.press(AlertDialog.BUTTON_POSITIVE);

		// an address searched on the map becomes the centre Set sends
		CarUser.tap(alerts, R.id.pickCenter);
		map = CarUser.shown(root);
		((EditText) map.findViewById(R.id.searchText)).setText("Pasadena City Hall");
		CarUser.tap(map, R.id.search_app_icon);
		// The same query through the shadowed Geocoder gives the point the map should have moved
		// to.
		Address found = new Geocoder(map).getFromLocationName("Pasadena City Hall", 1).get(0);
		LatLng searched = new LatLng(found.getLatitude(), found.getLongitude());
		assertEquals(searched, TrackTest.marker(map, "SmartFence Center").getPosition());
		map.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		CarUser.settle();
		CarUser.tap(alerts, R.id.set);
		assertEquals(searched.latitude + "," + searched.longitude, TrackDatabase.getInstance(alerts).getAlertData(2, TrackTest.SEDAN).geoPoint);

		// opened again, the screen shows the stored centre's address, not the located car's
		CarUser.press(AlertDialog.BUTTON_POSITIVE);
		CarUser.tap(setAlert, R.id.smartfencebutton);
		// The reopened screen shows the address saved with the fence, not the located car's
		// address.
		assertEquals(TrackDatabase.getInstance(alerts).getAlertData(2, TrackTest.SEDAN).address,
				((TextView) CarUser.shown(root).findViewById(R.id.address)).getText().toString());
	}

	@Test
	public void carButtonMakesTheLocatedCarTheCentre() throws Exception {
		RootTab root = TrackTest.loggedIn(TrackTest.GPS_PLAN);
		Activity alerts = pickingTheCentre(root);
		Activity map = CarUser.shown(root);
		TrackTest.map(map).dragMarker(TrackTest.marker(map, "SmartFence Center"), new LatLng(37.7850, -122.4150));
		CarUser.settle();
		CarService.drive(TrackTest.SEDAN, 37.8000, -122.4300, 0);
		CarUser.tap(map, R.id.car);
		// waitFor polls until the marker reaches the car's new position, since the locate
		// completes later.
		CarUser.waitFor(() -> TrackTest.car().equals(TrackTest.marker(map, "SmartFence Center").getPosition()));
		assertEquals(1, TrackTest.map(map).getMarkers().size());
		// Afterwards there is one marker and one set of 72 dashes, so the earlier drawings were
		// replaced rather than added to.
		assertEquals(72, TrackTest.map(map).getPolylines().size());
		map.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		CarUser.settle();
		CarUser.tap(alerts, R.id.set);
		// The car's new position 37.8000,-122.4300 is stored as "37.8,-122.43".
		assertEquals("37.8,-122.43", TrackDatabase.getInstance(alerts).getAlertData(2, TrackTest.SEDAN).geoPoint);
	}

	@Test
	public void setOnTheAlertScreenAndPickAPreviousCentre() throws Exception {
		RootTab root = TrackTest.loggedIn(TrackTest.GPS_PLAN);
		Activity setAlert = AlertsTest.setAlert(root);
		CarUser.tap(setAlert, R.id.smartfencebutton);
		Activity alerts = CarUser.shown(root);
		CarUser.tap(alerts, R.id.speedAlertToggle);
		CarUser.tap(alerts, R.id.set);
		assertEquals("Smart Fence Alert is enabled.", CarUser.alertMessage());
		LatLng car = TrackTest.car();
		assertEquals(car.latitude + "," + car.longitude, TrackDatabase.getInstance(alerts).getAlertData(2, TrackTest.SEDAN).geoPoint);
		CarUser.press(AlertDialog.BUTTON_POSITIVE);

		// on the map the centre is dragged away, then the saved centre is picked from the history
		CarUser.tap(setAlert, R.id.smartfencebutton);
		alerts = CarUser.shown(root);
		CarUser.tap(alerts, R.id.pickCenter);
		Activity map = CarUser.shown(root);
		TrackTest.map(map).dragMarker(TrackTest.marker(map, "SmartFence Center"), new LatLng(37.7850, -122.4150));
		CarUser.settle();
		CarUser.tap(map, R.id.previousHistory);
		ListView history = (ListView) map.findViewById(R.id.ListView01);
		// Two entries: row 0 is the last requested vehicle location, and row 1 is the centre saved
		// by the earlier Set.
		assertEquals(2, history.getAdapter().getCount());
		assertEquals("Last Requested Vehicle Location",
				AppHost.texts(history.getAdapter().getView(0, null, history)).get(0));
		// Choosing row 1 moves the fence back to the saved centre, undoing the drag.
		history.performItemClick(history.getAdapter().getView(1, null, history), 1, 1);
		CarUser.settle();
		near(car, circleCentre(map));
		// The info icon in the map's info window sets the fence from the map itself.
		TrackTest.tapInfoIcon(map, R.id.map_relative_layout_smart, R.id.info);
		assertEquals("Smart Fence Alert is enabled.", CarUser.alertMessage());
		assertEquals(car.latitude + "," + car.longitude, TrackDatabase.getInstance(map).getAlertData(2, TrackTest.SEDAN).geoPoint);
	}

	/** A fence set from the map once the session ended says the session expired. */
	@Test
	public void setFromTheMapAfterTheSessionEnded() throws Exception {
		RootTab root = TrackTest.loggedIn(TrackTest.GPS_PLAN);
		pickingTheCentre(root);
		Activity map = CarUser.shown(root);
		CarService.expireSessions();
		TrackTest.tapInfoIcon(map, R.id.map_relative_layout_smart, R.id.info);
		// The map's Set reports the expired session with the service's error text.
		assertEquals("Your session has expired. Please log in again (error 20).", CarUser.alertMessage());
	}

	/** The Smart Fence alert switched on and its centre being picked on the map; returns the alert screen. */
	static Activity pickingTheCentre(RootTab root) throws Exception {
		CarUser.tap(AlertsTest.setAlert(root), R.id.smartfencebutton);
		Activity alerts = CarUser.shown(root);
		CarUser.tap(alerts, R.id.speedAlertToggle);
		// The map screen is left open on top, and the caller fetches it with CarUser.shown.
		CarUser.tap(alerts, R.id.pickCenter);
		return alerts;
	}
}
