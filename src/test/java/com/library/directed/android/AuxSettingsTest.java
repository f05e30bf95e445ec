/*
 * Drives the aux and driver screens of the car part as a logged-in user, under Robolectric. From
 * My Vehicle it opens the aux button set-up, picks a choice for each slot in the selector, and
 * checks two things: the record the track database holds for the car, and how the Home tab draws
 * the buttons. The driver test starts DriverSettings in the car tab group, taps a row and checks
 * the saved driver type. saved() and shows() are read again after each step, so each assertion
 * sees the state at that point.
 */
package com.library.directed.android;

import static com.library.directed.android.VehicleTest.item;
import static com.library.directed.android.VehicleTest.s;
import static com.library.directed.android.VehicleTest.myVehicle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.library.directed.android.auxiliarycommands.AuxButtons;
import com.library.directed.android.auxiliarycommands.AuxiliarySelector;
import com.library.directed.android.auxiliarycommands.DriverSettings;
import com.library.directed.android.dtc.modelclass.Auxiliary;
import com.library.directed.android.track.TrackDatabase;
import com.library.directed.android.utils.AppUtils;
import com.library.directed.android.utils.CarTabActivityGroup;
import com.norlera.viperconnect.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Aux button set-up and driver settings. */
@RunWith(RobolectricTestRunner.class)
public class AuxSettingsTest {

	/**
	 * Key under which the track database's auxiliary record is read; every check of aux1, aux2,
	 * aux2text and drivertype goes through it.
	 */
	static final String SEDAN = "4660000101";

	/**
	 * Called again after each step rather than kept, so an assertion reads what the database holds
	 * once that step has run.
	 */
	static Auxiliary saved() {
		return TrackDatabase.getInstance(ViperApplication.sAppContext).getSingleAuxiliaryObject(SEDAN);
	}

	/**
	 * True only for View.VISIBLE; both INVISIBLE and GONE count as not shown. The id must be in
	 * the activity's layout, or findViewById returns null and the call throws.
	 */
	static boolean shows(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Aux 1 becomes the sliding door, aux 2 a free-form label; the Home tab buttons follow. */
	@Test
	public void auxButtonsAreSetUpAndShownOnTheHomeTab() throws Exception {
		RootTab root = CarUser.loggedIn();
		item(myVehicle(root), R.id.vehicle_operations, s(R.string.aux_buttons));
		Activity aux = CarUser.shown(root);
		assertEquals(AuxButtons.class, aux.getClass());

		CarUser.tap(aux, R.id.auxilary1);
		Activity selector = CarUser.shown(root);
		assertEquals(AuxiliarySelector.class, selector.getClass());
		// For a slot with nothing chosen yet, only the "none" tick is visible; the list order is
		// none, aux, sliding door.
		assertEquals(Arrays.asList(true, false, false), Arrays.asList(shows(selector, R.id.none_image),
				shows(selector, R.id.aux_image), shows(selector, R.id.open_sliding_image)));
		CarUser.tap(selector, R.id.open_sliding);
		// After a pick, the car tab group's current activity is AuxButtons again, so the next taps
		// on aux still reach a live screen.
		assertEquals("AuxButtons", CarTabActivityGroup.carTabActivityGroup.getActivityId());
		assertEquals("Sliding Door", saved().aux1);

		CarUser.tap(aux, R.id.auxilary2);
		Activity second = CarUser.shown(root);
		EditText label = (EditText) second.findViewById(R.id.free_form_text);
		label.setText("GATE");
		// Committing the label with the Done action before tapping Free Form makes the typed text
		// the one saved as aux2text.
		label.onEditorAction(EditorInfo.IME_ACTION_DONE);
		CarUser.tap(second, R.id.free_form);
		assertEquals("Free Form", saved().aux2);
		assertEquals("GATE", saved().aux2text);

		// Home tab's container is read through its static field, so no tab switch is needed to
		// check what it draws.
		View home = HomeTab.mContainer;
		assertEquals(R.drawable.aux1_opensliding,
				shadowOf(home.findViewById(R.id.aux1container).getBackground()).getCreatedFromResId());
		// The free-form label is drawn one letter per line: "GATE" becomes "G\nA\nT\nE".
		assertEquals("G\nA\nT\nE", ((TextView) home.findViewById(R.id.aux_2)).getText().toString());
	}

	/**
	 * Driver settings: no list of My Vehicle offers its entry, so it is opened with the call My
	 * Vehicle makes for it; the chosen driver is kept for the car.
	 */
	@Test
	public void driverSettingsKeepTheChosenDriver() throws Exception {
		RootTab root = CarUser.loggedIn();
		myVehicle(root);
		AppUtils.getAppUtilsObject().replaceActivity("DriverSettings", 2,
				new Intent(ViperApplication.sAppContext, DriverSettings.class));
		// Without settling, shown() can still return My Vehicle rather than the activity just put
		// in the group.
		CarUser.settle();
		Activity drivers = CarUser.shown(root);
		assertEquals(DriverSettings.class, drivers.getClass());
		ListView list = (ListView) drivers.findViewById(R.id.ListView01);
		assertEquals(Arrays.asList("Main Driver", "Driver #2", "Driver #3"), AppHost.texts(list));
		// Before any tap, the radio button of the first row is the visible one.
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.RadioButton01).getVisibility());
		// Taps row 1 ("Driver #2"); the settle that follows lets the save and the return to My
		// Vehicle run before they are checked.
		list.performItemClick(list.getChildAt(1), 1, 1);
		CarUser.settle();
		assertEquals("Driver #2", saved().drivertype);
		assertEquals(MyVehicle.class, CarUser.shown(root).getClass());
	}
}
