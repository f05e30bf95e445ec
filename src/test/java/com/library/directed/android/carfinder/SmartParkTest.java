package com.library.directed.android.carfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.library.directed.android.CarUser;
import com.library.directed.android.R;
import com.library.directed.android.RootTab;
import com.library.directed.android.track.TrackTest;
import com.library.directed.android.utils.MapUtils;
import com.library.directed.android.utils.MoreActivityGroup;
import com.norlera.viperconnect.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

import standin.CarService;

/** SmartPark: park and remember the spot, with a photo and a note. */
@RunWith(RobolectricTestRunner.class)
public class SmartParkTest {

	static final double LAT = 37.7793, LNG = -122.4193;

	/** The phone's GPS, switched on or off. */
	static LocationManager gps(boolean on) {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		return manager;
	}

	/** The phone finds itself at lat, lng. */
	static void fix(double lat, double lng) throws Exception {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		shadowOf(gps(true)).simulateLocation(location);
		AppHost.settle();
	}

	/** Taps the More tab icon with the given label and returns the screen it opens. */
	static Activity more(RootTab root, String label) throws Exception {
		CarUser.tab(root, 4);
		CarUser.tapIcon(MoreActivityGroup.moreActivityGroup, label);
		return CarUser.shown(root);
	}

	/** Logs in (the map helper lets go of the last test's application first). */
	static RootTab loggedIn() throws Exception {
		MapUtils.mapUtilsObject = null;
		return CarUser.loggedIn();
	}

	/** Logs in, opens SmartPark where the phone is at lat, lng. */
	static SmartPark open(double lat, double lng) throws Exception {
		CarService.reset();
		gps(true);
		RootTab root = loggedIn();
		more(root, "SmartPark");
		fix(lat, lng);
		return (SmartPark) CarUser.shown(root);
	}

	/** Taps Park with the phone at lat, lng. */
	static void park(SmartPark park, double lat, double lng) throws Exception {
		CarUser.tap(park, R.id.park);
		fix(lat, lng);
	}

	/** Make a Note in the parking spot dialog: the note is written and saved. */
	static void note(Dialog saved, String text) throws Exception {
		Activity group = MoreActivityGroup.moreActivityGroup;
		saved.findViewById(R.id.Button03).performClick();
		ShadowActivity.IntentForResult request = shadowOf(group).getNextStartedActivityForResult();
		MakeANote note = Robolectric.buildActivity(MakeANote.class, request.intent).setup().get();
		LinearLayout page = (LinearLayout) note.findViewById(R.id.LinearLayout02);
		((EditText) page.getChildAt(page.getChildCount() - 1)).setText(text);
		note.findViewById(R.id.Button01).performClick();
		shadowOf(group).receiveResult(request.intent, shadowOf(note).getResultCode(), shadowOf(note).getResultIntent());
	}

	/** The map SmartPark draws on. */
	static GoogleMap map(SmartPark park) {
		return ((SupportMapFragment) park.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	/** The marker with the title, or null. */
	static Marker marker(SmartPark park, String title) {
		for (Marker m : map(park).getMarkers())
			if (m.getTitle().equals(title))
				return m;
		return null;
	}

	/** Taps the marker titled so and the info arrow of its window; returns the details shown. */
	static MyCarDetails details(SmartPark park, String title) throws Exception {
		marker(park, title).showInfoWindow();
		TrackTest.tapInfoIcon(park, R.id.map_wraper, R.id.info);
		return (MyCarDetails) MoreActivityGroup.moreActivityGroup.getCurrentActivity();
	}

	/** The SmartPark shown in the More tab. */
	static SmartPark smartPark() {
		return (SmartPark) MoreActivityGroup.moreActivityGroup.getCurrentActivity();
	}

	/** The content of the directions pop-up SmartPark shows. */
	static View popup(SmartPark park) {
		PopupWindow popup = ReflectionHelpers.getField(park, "mDirectionDialogue");
		assertTrue(popup.isShowing());
		return popup.getContentView();
	}

	/** Opens the parking history; returns its list. */
	static ListView history(SmartPark park) throws Exception {
		CarUser.tap(park, R.id.history);
		Activity history = MoreActivityGroup.moreActivityGroup.getCurrentActivity();
		assertEquals(ShowHistory.class, history.getClass());
		return (ListView) history.findViewById(R.id.history_list);
	}

	/** The drawable resource an image view of the row shows. */
	static int icon(View row, int id) {
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void parkTakeAPictureAndANoteAndSeeThemInTheHistory() throws Exception {
		SmartPark park = open(LAT, LNG);
		park(park, LAT, LNG);
		Dialog saved = ShadowDialog.getLatestDialog();
		assertEquals("Your parking spot has been saved.",
				((TextView) saved.findViewById(R.id.TextView01)).getText().toString());

		// Take a Picture: the camera's shot comes back to the group, which hands it to SmartPark
		Activity group = MoreActivityGroup.moreActivityGroup;
		saved.findViewById(R.id.Button02).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(group).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Bitmap shot = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
		shadowOf(group).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", shot));

		note(saved, "Level 3, row F");
		saved.findViewById(R.id.Button01).performClick();

		// the history lists the spot with its address (the stand-in's for that point), note and picture
		ListView list = history(park);
		assertEquals(Arrays.asList("7131 Spring Way", "Springfield,Marion County"),
				AppHost.texts(list).subList(1, 3));
		View row = list.getChildAt(0);
		assertEquals(R.drawable.pic_icon_color, icon(row, R.id.Button01));
		assertEquals(R.drawable.note_icon, icon(row, R.id.Button02));
		row.findViewById(R.id.Button02).performClick();
		AppHost.settle();
		assertEquals("Level 3, row F", ((TextView) CarUser.dialog().findViewById(R.id.TextView01)).getText().toString());
	}

	@Test
	public void parkingWithoutALocationSaysSoAndSavesNothing() throws Exception {
		SmartPark park = open(LAT, LNG);
		park(park, LAT, LNG);
		CarUser.dialog().findViewById(R.id.Button01).performClick();

		// no fix comes, and the phone knows no last location: the wait ends with nothing
		LocationManager manager = gps(true);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		CarUser.tap(park, R.id.park);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		AppHost.settle();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.location_not_enabled), CarUser.alertMessage());
		CarUser.press(AlertDialog.BUTTON_POSITIVE);

		// location switched off
		gps(false);
		CarUser.tap(park, R.id.park);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.location_not_enabled), CarUser.alertMessage());
		assertEquals(1, history(park).getAdapter().getCount());
	}

	@Test
	public void backOnTheMapTheBlueDotIsWhereThePhoneIs() throws Exception {
		SmartPark park = open(LAT - 0.01, LNG);
		park(park, LAT, LNG);
		CarUser.dialog().findViewById(R.id.Button01).performClick();
		history(park);
		MoreActivityGroup.moreActivityGroup.back();
		Marker me = null;
		for (Marker m : map(smartPark()).getMarkers())
			if (m.getTitle().equals("current location"))
				me = m;
		FindMyCarTest.at(LAT - 0.01, LNG, me.getPosition());
	}
}
