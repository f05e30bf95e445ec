/*
 * Checks the details screen of a parked car and the parking history. details() parks through
 * FindMyCarTest and SmartParkTest and opens the car marker's details after installing
 * PhoneContacts, so the contact screens read and write its seeded database. Contact screens open
 * inside the More tab's activity group, so they are fetched from MoreActivityGroup, and what a
 * save wrote is then read back with PhoneContacts.rowsOf(). Further checks cover the share intent,
 * form validation, the receiver the details register, and deleting a history row.
 */
package com.library.directed.android.carfinder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.library.directed.android.CarUser;
import com.library.directed.android.R;
import com.library.directed.android.modelclass.CarFinder;
import com.library.directed.android.utils.MoreActivityGroup;
import com.norlera.viperconnect.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/** Parking history; the parked car's details: share, bookmark, add / view contact. */
@RunWith(RobolectricTestRunner.class)
public class CarDetailsTest {

	static final double LAT = SmartParkTest.LAT, LNG = SmartParkTest.LNG;

	/** Parks at LAT, LNG and opens the details of the car's marker. */
	private static MyCarDetails details() throws Exception {
		// The provider has to be registered before any screen queries contacts, so it is installed
		// before parking.
		PhoneContacts.install();
		SmartPark park = FindMyCarTest.parked();
		return SmartParkTest.details(park, "My Sedan");
	}

	/** Taps Add to contacts and picks the item (0 create, 1 add to existing); returns the screen. */
	private static Activity contacts(MyCarDetails car, int item) throws Exception {
		CarUser.tap(car, R.id.Contacts);
		shadowOf((AlertDialog) CarUser.dialog()).clickOnItem(item);
		AppHost.settle();
		// Contact screens open inside the More tab's group rather than as separate activities, so
		// the one shown is the group's current activity.
		return MoreActivityGroup.moreActivityGroup.getCurrentActivity();
	}

	private static String field(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void theCarsDetailsShareItsSpotAndMakeAContactOfIt() throws Exception {
		MyCarDetails car = details();
		assertEquals(Arrays.asList("My Car", "7131 Spring Way\nSpringfield\nMarion County\n"),
				AppHost.texts(car.getWindow().getDecorView()).subList(0, 2));
		// The map snapshot on the details screen is expected to be a bitmap 100 pixels wide.
		assertEquals(100, ((BitmapDrawable) ((ImageView) car.findViewById(R.id.map_location)).getDrawable())
				.getBitmap().getWidth());

		// Share, Send Email
		CarUser.tap(car, R.id.Share);
		shadowOf((AlertDialog) CarUser.dialog()).clickOnItem(0);
		Intent chooser = shadowOf(car).getNextStartedActivity();
		// Share hands the system a chooser, and the mail intent is the one wrapped inside it as
		// EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Dude, here's my car", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("My Sedan\n\nhttp://maps.google.com/maps?q=" + LAT + "," + LNG + "\n\nSent from SmartPark",
				mail.getStringExtra(Intent.EXTRA_TEXT));

		// Add to contacts, Create Contact: the address comes filled in
		Activity add = contacts(car, 0);
		assertEquals(AddContacts.class, add.getClass());
		assertEquals(Arrays.asList("7131 Spring Way", "Springfield", "Marion County", "41306"), Arrays.asList(
				field(add, R.id.street), field(add, R.id.city), field(add, R.id.state), field(add, R.id.zipcode)));
		((EditText) add.findViewById(R.id.name)).setText("Garage");
		CarUser.tap(add, R.id.Save);
		assertEquals("Contact saved", ShadowToast.getTextOfLatestToast());
		// Each row reads as mimetype tail, data1, then street, city, region and postcode; the
		// phone row is written with an empty number even though none was typed.
		assertEquals(Arrays.asList("name|Garage|null|null|null|null", "phone_v2||null|null|null|null",
				"postal-address_v2|null|7131 Spring Way|Springfield|Marion County|41306"), PhoneContacts.rowsOf("Garage"));
	}

	@Test
	public void addToAnExistingContactUpdatesThatContact() throws Exception {
		MyCarDetails car = details();
		Activity list = contacts(car, 1);
		assertEquals(ViewContact.class, list.getClass());
		ListView contacts = (ListView) list.findViewById(R.id.list);
		assertEquals(Arrays.asList("Ann Lee", "Bob Stone"), AppHost.texts(contacts));
		contacts.performItemClick(contacts.getChildAt(1), 1, 1);
		AppHost.settle();

		Activity edit = MoreActivityGroup.moreActivityGroup.getCurrentActivity();
		// The edit screen shows Bob's number as "5551234" but keeps the car's street and postcode
		// it was given.
		assertEquals(Arrays.asList("Bob Stone", "5551234", "7131 Spring Way", "41306"), Arrays.asList(
				field(edit, R.id.name), field(edit, R.id.number), field(edit, R.id.street), field(edit, R.id.zipcode)));
		CarUser.tap(edit, R.id.Save);
		// Bob's stored phone row keeps its dashed form "5-551-234" after the save, and a postal
		// row with the car's address is added after it.
		assertEquals(Arrays.asList("name|Bob Stone|null|null|null|null", "phone_v2|5-551-234|null|null|null|null",
				"postal-address_v2|null|7131 Spring Way|Springfield|Marion County|41306"),
				PhoneContacts.rowsOf("Bob Stone"));
		// Ann's rows, including her own postal address, stay as they were seeded.
		assertEquals(Arrays.asList("name|Ann Lee|null|null|null|null",
				"postal-address_v2|null|500 Market St|Springfield|CA|94105"), PhoneContacts.rowsOf("Ann Lee"));
	}

	@Test
	public void aContactNeedsANameAndAWellFormedEmail() throws Exception {
		Activity add = contacts(details(), 0);
		CarUser.tap(add, R.id.Save);
		// An empty name is refused first; the e-mail check runs only once a name is present.
		assertEquals("Name can not be empty", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.name)).setText("Garage");
		((EditText) add.findViewById(R.id.email)).setText("garage@");
		CarUser.tap(add, R.id.Save);
		assertEquals("Invalid e-mail id Format", ShadowToast.getTextOfLatestToast());
		// Both refusals leave the form open and write nothing to the provider.
		assertEquals(add, MoreActivityGroup.moreActivityGroup.getCurrentActivity());
		assertEquals(Collections.emptyList(), PhoneContacts.rowsOf("Garage"));
	}

	@Test
	public void leavingTheDetailsDropsTheirReceiver() throws Exception {
		details();
		MoreActivityGroup.moreActivityGroup.back();
		AppHost.settle();
		// Going back from the details must unregister their GetChosenAction receiver.
		assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.filter(w -> w.broadcastReceiver instanceof MyCarDetails.GetChosenAction).count());
	}

	@Test
	public void aHistoryRowIsDeletedAfterYes() throws Exception {
		SmartPark park = FindMyCarTest.parked();
		// Waits just over a second so the two parkings are saved at different times.
		Thread.sleep(1100);
		SmartParkTest.park(park, LAT + 0.01, LNG);
		// Dismisses the "spot saved" dialog the same way parked() does.
		CarUser.dialog().findViewById(R.id.Button01).performClick();
		ListView list = SmartParkTest.history(park);
		assertEquals(2, list.getAdapter().getCount());

		// the newest row first: its delete, No, then Yes
		list.getChildAt(0).findViewById(R.id.ImageButton01).performClick();
		// No keeps the row; only Yes on the second try removes it.
		CarUser.press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(2, list.getAdapter().getCount());
		list.getChildAt(0).findViewById(R.id.ImageButton01).performClick();
		CarUser.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, list.getAdapter().getCount());
		// After the newest row goes, the older spot at LAT, LNG with 7131 Spring Way is the one
		// left.
		assertEquals("7131 Spring Way", ((CarFinder) list.getAdapter().getItem(0)).mAddressLine1);
	}
}

