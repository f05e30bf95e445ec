/*
 * Tests Find my car and directions on SmartPark's map, with StandInGeocoder shadowing the geocoder
 * that turns points and addresses into each other. parked() opens SmartPark, parks at LAT, LNG and
 * closes the saved dialog, and the other test classes use it too. A route is checked by its ends:
 * the first point of the first polyline must be the start, and the second point of the last
 * polyline must be the car. The tests also step through walking directions, check that a find from
 * the parked spot draws no route, and take a start address from bookmarks and then from contacts.
 */
package com.library.directed.android.carfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.library.directed.android.CarUser;
import com.library.directed.android.R;
import com.library.directed.android.utils.MoreActivityGroup;
import com.norlera.viperconnect.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Find my car: the route from here, and directions to the car from an address. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInGeocoder.class)
public class FindMyCarTest {

	static final double LAT = SmartParkTest.LAT, LNG = SmartParkTest.LNG;

	/** Opens SmartPark and parks at LAT, LNG. */
	static SmartPark parked() throws Exception {
		SmartPark park = SmartParkTest.open(LAT, LNG);
		SmartParkTest.park(park, LAT, LNG);
		CarUser.dialog().findViewById(R.id.Button01).performClick();
		return park;
	}

	/** The point is lat, lng (to the 1e-5 degree the route is given in). */
	static void at(double lat, double lng, LatLng point) {
		// A tolerance of 1e-5 degrees allows for rounding in the route's coordinates; that is
		// about a metre of latitude.
		assertEquals(lat, point.latitude, 1e-5);
		assertEquals(lng, point.longitude, 1e-5);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void findMyCarDrawsTheRouteAndDirectionsListItsSteps() throws Exception {
		SmartPark park = parked();
		CarUser.tap(park, R.id.find);
		SmartParkTest.fix(LAT - 0.02, LNG + 0.01);
		List<Polyline> route = SmartParkTest.map(park).getPolylines();
		// The route is drawn as several polylines, so both ends are taken from different segments.
		assertTrue(route.size() > 1);
		at(LAT - 0.02, LNG + 0.01, route.get(0).getPoints().get(0));
		at(LAT, LNG, route.get(route.size() - 1).getPoints().get(1));

		// Directions: on foot, the steps one by one
		MoreActivityGroup.moreActivityGroup.onOptionsItemSelected(new RoboMenuItem(R.id.directions));
		View choice = SmartParkTest.popup(park);
		choice.findViewWithTag("walk").performClick();
		choice.findViewWithTag("route_go").performClick();
		AppHost.settle();
		// Choosing walking shows the beta warning toast before the steps.
		assertEquals("Walking directions are in beta. Use caution - This route may be missing sidewalks or pedestrian paths.",
				ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, park.findViewById(R.id.direction_steps).getVisibility());
		// The first of the four steps shows the starting address, with a leading newline like
		// every step text.
		assertEquals("1 of 4", text(park.getWindow().getDecorView(), R.id.steps_count));
		assertEquals("\n7131 Spring Way, Springfield, OH 41306, USA", text(park.getWindow().getDecorView(), R.id.address_text));
		CarUser.tap(park, R.id.next);
		assertEquals("2 of 4", text(park.getWindow().getDecorView(), R.id.steps_count));
		assertEquals("\nHead north on Maple Rd toward Meadow St", text(park.getWindow().getDecorView(), R.id.address_text));
		CarUser.tap(park, R.id.next);
		// Next moves to step 3 and previous returns to step 2, so the step text follows the
		// counter both ways.
		CarUser.tap(park, R.id.previous);
		assertEquals("2 of 4", text(park.getWindow().getDecorView(), R.id.steps_count));
		assertEquals("\nHead north on Maple Rd toward Meadow St", text(park.getWindow().getDecorView(), R.id.address_text));
	}

	@Test
	public void findingTheCarWhereItIsParkedSaysSameLocation() throws Exception {
		SmartPark park = parked();
		CarUser.tap(park, R.id.find);
		SmartParkTest.fix(LAT, LNG);
		assertEquals("Same Location", ShadowToast.getTextOfLatestToast());
		// A fix exactly at the car gives the "Same Location" toast and no polylines.
		assertEquals(0, SmartParkTest.map(park).getPolylines().size());
		// away from it, a new find draws the route
		CarUser.tap(park, R.id.find);
		SmartParkTest.fix(LAT - 0.02, LNG + 0.01);
		assertNotEquals(0, SmartParkTest.map(park).getPolylines().size());
		// due east of it, on the same latitude, a find draws the route too
		CarUser.tap(park, R.id.find);
		// Only the longitude differs here, so the same-location check has to compare both
		// coordinates and not the latitude alone.
		SmartParkTest.fix(LAT, LNG + 0.01);
		assertNotEquals(0, SmartParkTest.map(park).getPolylines().size());
	}

	@Test
	public void directionsToTheCarFromAContactsAddress() throws Exception {
		PhoneContacts.install();
		SmartPark park = parked();
		MyCarDetails car = SmartParkTest.details(park, "My Sedan");
		CarUser.tap(car, R.id.Bookmarks);
		// This bookmark is the car's address that later shows up in the bookmark list.
		assertEquals("Bookmark added", ShadowToast.getTextOfLatestToast());

		// Directions to here: from where the phone is, to the car
		CarUser.tap(car, R.id.directions_to_here);
		SmartParkTest.fix(LAT - 0.02, LNG + 0.01);
		// Directions to here show SmartPark again in the More tab, so the screen is fetched afresh
		// instead of reusing the earlier reference.
		park = SmartParkTest.smartPark();
		View popup = SmartParkTest.popup(park);
		// The start is the geocoder's street for the phone's position, and the destination is the
		// car's street.
		assertEquals("566 Maple Rd", text(popup, R.id.TextView01));
		assertEquals("7131 Spring Way", text(popup, R.id.TextView02));

		// the start from the bookmarks, there switched to the contacts: Ann's address
		popup.findViewById(R.id.start_bookmarks).performClick();
		AppHost.settle();
		Activity marks = MoreActivityGroup.moreActivityGroup.getCurrentActivity();
		ListView list = (ListView) marks.findViewById(R.id.list);
		assertEquals(Arrays.asList("7131 Spring Way\nSpringfield\nMarion County\n41306"), AppHost.texts(list));
		// The cont menu item turns the same list from bookmarks into contacts, so the earlier
		// ListView reference then shows contact names.
		MoreActivityGroup.moreActivityGroup.onOptionsItemSelected(new RoboMenuItem(R.id.cont));
		AppHost.settle();
		assertEquals(Arrays.asList("Ann Lee", "Bob Stone"), AppHost.texts(list));
		list.performItemClick(list.getChildAt(0), 0, 0);
		AppHost.settle();
		park = SmartParkTest.smartPark();
		popup = SmartParkTest.popup(park);
		// The contact's street, city and region are joined with bare commas to form the start
		// address.
		assertEquals("500 Market St,Springfield,CA", text(popup, R.id.TextView01));
		popup.findViewWithTag("go").performClick();
		AppHost.settle();

		// Geocoding the same string gives the point where the route must start.
		Address ann = new Geocoder(park).getFromLocationName("500 Market St,Springfield,CA", 1).get(0);
		List<Polyline> route = SmartParkTest.map(park).getPolylines();
		at(ann.getLatitude(), ann.getLongitude(), route.get(0).getPoints().get(0));
		at(LAT, LNG, route.get(route.size() - 1).getPoints().get(1));
	}
}
