package com.library.directed.android.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.library.directed.android.CarUser;
import com.library.directed.android.DistanceUnits;
import com.library.directed.android.MoreUser;
import com.library.directed.android.R;
import com.library.directed.android.RootTab;
import com.library.directed.android.carfinder.DirectionsList;
import com.library.directed.android.carfinder.SmartPark;
import com.library.directed.android.share.Facebook;
import com.library.directed.android.utils.MapUtils;
import com.norlera.viperconnect.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import standin.CarService;
import standin.StandInServer;

/**
 * Locate the car and my location, route and directions list, share the car's
 * location, speed / heading banner: the Track tab (tab 3) on the maps stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackTest {

	static final String SEDAN = "4660000101";
	static final String GPS_PLAN = "SmartStart GPS Premium";
	/** Where the phone is: about a kilometre from the sedan. */
	static final double HERE_LAT = 37.7749, HERE_LNG = -122.4313;

	/**
	 * CarUser.loggedIn() with the sedan's plan bought (null: unpaid). The stand-in is reset as the
	 * app starts, so the plan is set on it when the login request comes in.
	 */
	static RootTab loggedIn(final String plan) throws Exception {
		StandInServer.start();
		final StandInServer.Service car = StandInServer.services.get("car");
		final boolean[] bought = { plan == null };
		StandInServer.services.put("car", req -> {
			if (!bought[0] && req.path.startsWith("/car/login/")) {
				CarService.setPlan(SEDAN, plan);
				bought[0] = true;
			}
			return car.handle(req);
		});
		try {
			return CarUser.loggedIn();
		} finally {
			StandInServer.services.put("car", car);
		}
	}

	/** The phone's GPS gets a fix at the point. */
	static void fix(double lat, double lng) throws Exception {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		ShadowLocationManager gps = shadowOf(lm);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lng);
		here.setTime(System.currentTimeMillis());
		gps.simulateLocation(here);
		CarUser.settle();
	}

	/** Logged in with the plan, the Track tab open and the phone's position found. */
	static Track trackTab(RootTab root) throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		ShadowLocationManager gps = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE));
		gps.setLocationEnabled(true);
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Track.mCurrentLoction = null;
		Track.locateData = null;
		Track.isRouteOn = true;
		Track.mSavedGeoPoints = null;
		Track.isSameLocation = false;
		MapUtils.sPlacemark = new java.util.ArrayList<>();
		CarUser.tab(root, 3);
		fix(HERE_LAT, HERE_LNG);
		return (Track) CarUser.shown(root);
	}

	/** The Track tab with the car located by a tap on the car button. */
	static Track located(RootTab root) throws Exception {
		Track track = trackTab(root);
		CarUser.tap(track, R.id.car);
		return track;
	}

	/** Metric chosen in More, Settings, Distance units. */
	static void metric(RootTab root) throws Exception {
		MoreUser.springboard();
		CarUser.tapIcon(MoreUser.board(), "Settings");
		CarUser.tap(CarUser.shown(root), R.id.distanceUnit);
		Intent request = MoreUser.started();
		DistanceUnits units = MoreUser.open(DistanceUnits.class, request);
		units.getListView().performItemClick(null, 1, 1);
		CarUser.waitFor(() -> CarUser.dialog() != null);
		CarUser.press(AlertDialog.BUTTON_POSITIVE);
		MoreUser.answer(request, units);
	}

	static GoogleMap map(Activity screen) {
		int id = screen instanceof Track ? R.id.maptrack : screen instanceof SmartPark ? R.id.map : R.id.map_fence_fragment;
		return ((SupportMapFragment) ((android.support.v4.app.FragmentActivity) screen).getSupportFragmentManager()
				.findFragmentById(id)).getMap();
	}

	static Marker marker(Activity screen, String title) {
		Marker found = null;
		for (Marker m : map(screen).getMarkers())
			if (m.getTitle().equals(title))
				found = m;
		return found;
	}

	/**
	 * Taps an icon in the open info window as a finger on the map does: the map draws the window
	 * centred above its marker, at the point its projection gives, and MapWrapperLayout hands the
	 * touch on to it.
	 */
	public static void tapInfoIcon(Activity screen, int wrapperId, int iconId) throws Exception {
		GoogleMap map = map(screen);
		View window = map.getInfoWindowView();
		int any = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		window.measure(any, any);
		window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
		View icon = window.findViewById(iconId);
		View wrapper = screen.findViewById(wrapperId);
		LatLng at = null;
		for (Marker m : map.getMarkers())
			if (m.isInfoWindowShown())
				at = m.getPosition();
		Point p = map.getProjection().toScreenLocation(at);
		int offset = (int) (59 * screen.getResources().getDisplayMetrics().density + 0.5f);
		float x = p.x - window.getWidth() / 2 + icon.getLeft() + icon.getWidth() / 2f;
		float y = p.y - window.getHeight() - offset + icon.getTop() + icon.getHeight() / 2f;
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent ev = MotionEvent.obtain(0, 0, action, x, y, 0);
			wrapper.dispatchTouchEvent(ev);
			ev.recycle();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		CarUser.settle();
	}

	static LatLng car() {
		Map<String, Object> car = CarService.state(SEDAN);
		return new LatLng((Double) car.get("latitude"), (Double) car.get("longitude"));
	}

	@Test
	public void locateTheCarAndMyLocation() throws Exception {
		Track track = located(loggedIn(GPS_PLAN));

		Marker car = marker(track, "Here's My Sedan");
		assertEquals(car(), car.getPosition());
		assertTrue(car.getSnippet(), car.getSnippet().matches("\\d+ .+, .+, [A-Z]{2} \\d{5}"));
		assertEquals(car.getPosition(), map(track).getCameraPosition().target);
		assertEquals(new LatLng(HERE_LAT, HERE_LNG), marker(track, "current location").getPosition());

		// my location: the phone button asks for a new fix; the map shows it with the car
		CarUser.tap(track, R.id.phone);
		fix(37.7701, -122.4402);
		assertEquals(new LatLng(37.7701, -122.4402), marker(track, "current location").getPosition());
		assertEquals(car(), marker(track, "Here's My Sedan").getPosition());

		// the car moved: a second locate shows it at its new place, with one car pin
		CarService.drive(SEDAN, 37.7850, -122.4150, 0);
		CarUser.tap(track, R.id.car);
		assertEquals(1, map(track).getMarkers().stream().filter(m -> m.getTitle().equals("Here's My Sedan")).count());
		assertEquals(car(), marker(track, "Here's My Sedan").getPosition());
	}

	/** The car service fails the locate while the phone has no fix yet: the page stays, with no car pin. */
	@Test
	public void locateFailsBeforeMyLocationIsKnown() throws Exception {
		Track track = trackTab(loggedIn(GPS_PLAN));
		Track.mCurrentLoction = null;
		CarService.outage(true);
		CarUser.tap(track, R.id.car);
		assertNull(marker(track, "Here's My Sedan"));
	}

	@Test
	public void locatingNeedsAGpsPlan() throws Exception {
		Track track = trackTab(loggedIn(null));
		CarUser.tap(track, R.id.car);
		assertEquals(track.getString(R.string.locate_history_privilege), CarUser.alertMessage());
		assertNull(marker(track, "Here's My Sedan"));
	}

	@Test
	public void routeAndDirectionsList() throws Exception {
		RootTab root = loggedIn(GPS_PLAN);
		Track track = located(root);
		RoboMenu menu = new RoboMenu(track);
		track.onCreateOptionsMenu(menu);
		track.onPrepareOptionsMenu(menu);
		assertEquals("Route On", menu.findItem(R.id.route).getTitle());
		track.onOptionsItemSelected(menu.findItem(R.id.route));
		CarUser.settle();

		// the route runs from the phone to the car, and its steps are listed
		List<com.google.android.gms.maps.model.Polyline> route = map(track).getPolylines();
		assertTrue(route.size() > 0);
		assertEquals(HERE_LAT, route.get(0).getPoints().get(0).latitude, 1e-5);
		assertEquals(car().latitude, route.get(route.size() - 1).getPoints().get(1).latitude, 1e-5);
		Activity list = CarUser.shown(root);
		assertEquals(DirectionsList.class, list.getClass());
		ListView steps = (ListView) list.findViewById(R.id.list);
		String first = AppHost.texts(steps.getAdapter().getView(3, null, steps)).toString();
		assertTrue(first, first.contains("Head "));
		String last = AppHost.texts(steps.getAdapter().getView(steps.getAdapter().getCount() - 1, null, steps)).toString();
		assertTrue(last, last.contains("Destination will be on the"));

		// "Show on map" goes back to the map page, where the menu now offers Route Off
		steps.getAdapter().getView(1, null, steps).performClick();
		CarUser.settle();
		track = (Track) CarUser.shown(root);
		track.onPrepareOptionsMenu(menu);
		assertEquals("Route Off", menu.findItem(R.id.route).getTitle());
		assertEquals(car(), marker(track, "Here's My Sedan").getPosition());
		assertEquals(route.size(), map(track).getPolylines().size());

		// a request with the phone at the car draws none; a later one from elsewhere draws its route
		CarUser.tap(track, R.id.car);
		CarUser.tap(track, R.id.phone);
		fix(car().latitude, car().longitude);
		track.onPrepareOptionsMenu(menu);
		track.onOptionsItemSelected(menu.findItem(R.id.route));
		CarUser.settle();
		assertEquals("Same Location", ShadowToast.getTextOfLatestToast());
		CarUser.tap(track, R.id.phone);
		fix(HERE_LAT, HERE_LNG);
		track.onPrepareOptionsMenu(menu);
		track.onOptionsItemSelected(menu.findItem(R.id.route));
		CarUser.settle();
		assertTrue(map(track).getPolylines().size() > 0);
	}

	@Test
	public void shareTheCarsLocation() throws Exception {
		Track track = located(loggedIn(GPS_PLAN));
		String link = "http://maps.google.com/maps?q=" + car().latitude + "," + car().longitude;

		tapInfoIcon(track, R.id.map_relative_layout, R.id.share);
		shadowOf((AlertDialog) CarUser.dialog()).clickOnItem(0);
		Intent chooser = shadowOf(track).getNextStartedActivity();
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).startsWith("My Sedan \n\n" + link));

		tapInfoIcon(track, R.id.map_relative_layout, R.id.share);
		shadowOf((AlertDialog) CarUser.dialog()).clickOnItem(1);
		Intent mms = shadowOf(track).getNextStartedActivity();
		assertEquals("vnd.android-dir/mms-sms", mms.getType());
		assertTrue(mms.getStringExtra("sms_body").contains(link));

		tapInfoIcon(track, R.id.map_relative_layout, R.id.share);
		shadowOf((AlertDialog) CarUser.dialog()).clickOnItem(2);
		List<Bundle> posts = Facebook.getInstance(track.getString(R.string.facebook_app_id)).getPostedParams();
		String post = posts.get(posts.size() - 1).getString("attachment");
		assertTrue(post, post.contains(link) && post.contains("Car My Sedan located at"));
	}

	@Test
	public void speedAndHeadingBanner() throws Exception {
		RootTab root = loggedIn(GPS_PLAN);
		CarService.drive(SEDAN, 37.7793, -122.4100, 35); // heading east at 35 mph
		Track track = located(root);
		View banner = track.findViewById(R.id.directionMotionTimeStamp);
		assertEquals(View.GONE, banner.getVisibility());

		tapInfoIcon(track, R.id.map_relative_layout, R.id.info);
		assertEquals(View.VISIBLE, banner.getVisibility());
		List<String> lines = AppHost.texts(banner);
		assertEquals("Speed:   35 mph, Heading: E", lines.get(0));
		assertTrue(lines.get(1), lines.get(1).startsWith("Timestamp:"));

		// a second tap hides it, as the 10 second timer would
		tapInfoIcon(track, R.id.map_relative_layout, R.id.info);
		assertEquals(View.GONE, banner.getVisibility());

		// with Metric chosen in Settings, the server's speed comes in km/h
		metric(root);
		CarUser.tab(root, 3);
		track = (Track) CarUser.shown(root);
		CarUser.tap(track, R.id.car);
		tapInfoIcon(track, R.id.map_relative_layout, R.id.info);
		assertEquals("Speed:   56 km/h, Heading: E", AppHost.texts(track.findViewById(R.id.directionMotionTimeStamp)).get(0));
	}
}
