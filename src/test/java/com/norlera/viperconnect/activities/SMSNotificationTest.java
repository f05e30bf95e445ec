/*
 * Tests adding an alert contact reached by SMS on the SMSNotification form. openSms uses
 * PersonalSettingsTest.openContacts, then Edit, then the Using SMS entry. The tests fill the name
 * and phone fields and tap "choose the provider for me", which checks a carrier's radio button in
 * the carrier list. They then submit and check the dialog and what HomeService stored. The second
 * test follows the validation order: name, then phone, then carrier, and finally the server
 * refusing a number.
 */
package com.norlera.viperconnect.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.norlera.viperconnect.AppHost;
import com.norlera.viperconnect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import standin.HomeService;

/** Add an SMS contact: PersonalSettings, Edit, Using SMS. */
@RunWith(RobolectricTestRunner.class)
public class SMSNotificationTest {

	/** Starts logged in, opens the alert contacts and picks Edit, then Using SMS. */
	private static Activity openSms() throws Exception {
		// Reuses the contacts flow, so callers must reset HomeService before calling this.
		Activity screen = PersonalSettingsTest.openContacts("secret1");
		PanelUser.click(screen, R.id.filtertext);
		// The Using SMS entry is looked up inside the overlay menu that Edit opens. It is clicked
		// without PanelUser.click, so the settle that follows is done separately.
		screen.findViewById(R.id.overlay_menu).findViewById(R.id.contacts).performClick();
		PanelUser.settle();
		return screen;
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Taps "choose the provider for me". */
	private static void chooseForMe(Activity screen) throws InterruptedException {
		// Delivers a tap as raw touch events: down and up 50 ms apart at (5, 5), inside the view's
		// bounds. The settle afterwards lets the carrier lookup finish.
		View view = screen.findViewById(R.id.chooseprovider);
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		PanelUser.settle();
	}

	/**
	 * Scans only the visible rows. It returns the first text of the row whose radio button is
	 * checked, or null if none is checked.
	 */
	private static String checkedCarrier(ListView list) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (((RadioButton) list.getChildAt(i).findViewById(R.id.checkbox)).isChecked())
				return AppHost.texts(list.getChildAt(i)).get(0);
		return null;
	}

	@Test
	public void phoneCarrierIsFoundAndTheContactAdded() throws Exception {
		HomeService.reset();
		Activity screen = openSms();
		assertEquals(SMSNotification.class, PanelUser.shown(screen).getClass());
		ListView carriers = (ListView) screen.findViewById(R.id.contactphoneprovider);
		assertEquals(Arrays.asList("Northwind Mobile", "Bluepeak Wireless", "Cedar Cellular", "Harbor Telecom"),
				AppHost.texts(carriers));

		type(screen, R.id.contactname, "Ann Lee");
		type(screen, R.id.contactphone, "(213) 555-0100");
		chooseForMe(screen);
		// For "(213) 555-0100" the lookup checks the second carrier in the list.
		assertEquals("Bluepeak Wireless", checkedCarrier(carriers));

		PanelUser.click(screen, R.id.submit);
		assertEquals(PanelUser.text(R.string.contact_submitted_successfully), PanelUser.dialogMessage());
		// The number is stored exactly as typed, with its parentheses and space, and the email
		// field is left empty.
		assertEquals(Collections.singletonList("Ann Lee||Bluepeak Wireless|(213) 555-0100"),
				HomeService.contacts("demo@home.test"));
		PanelUser.answer(AlertDialog.BUTTON_POSITIVE);
		// After OK on the success dialog the contacts list is shown, with the new row's name and
		// number.
		assertEquals(Arrays.asList("Ann Lee", "(213) 555-0100"), AppHost.texts(screen.findViewById(R.id.contactslist)));
	}

	@Test
	public void missingFieldsAreAskedForAndABadNumberIsRefused() throws Exception {
		HomeService.reset();
		Activity screen = openSms();
		// Submitting an empty form asks for the name first.
		PanelUser.click(screen, R.id.submit);
		assertEquals(PanelUser.text(R.string.please_enter_contact_name), PanelUser.dialogMessage());
		type(screen, R.id.contactname, "Bob Ray");
		PanelUser.click(screen, R.id.submit);
		assertEquals(PanelUser.text(R.string.please_enter_contact_phone), PanelUser.dialogMessage());
		PanelUser.answer(AlertDialog.BUTTON_POSITIVE);
		// The provider lookup with no phone typed also asks for the phone and does not pick a
		// carrier.
		chooseForMe(screen);
		assertEquals(PanelUser.text(R.string.please_enter_contact_phone), PanelUser.dialogMessage());
		type(screen, R.id.contactphone, "555-01");
		// With a name and phone but no carrier checked, submit asks for a service provider.
		PanelUser.click(screen, R.id.submit);
		assertEquals(PanelUser.text(R.string.please_selct_service_provider), PanelUser.dialogMessage());

		// the carrier of such a number cannot be found; picked by hand, the server refuses the number
		chooseForMe(screen);
		assertEquals("Phone number not recognised", PanelUser.dialogMessage());
		ListView carriers = (ListView) screen.findViewById(R.id.contactphoneprovider);
		// Row 2 at position 2 is Cedar Cellular in the listed order. Clicking the item checks it
		// by hand.
		carriers.performItemClick(carriers.getChildAt(2), 2, 0);
		PanelUser.settle();
		PanelUser.click(screen, R.id.submit);
		assertEquals("Invalid phone number 555-01", PanelUser.dialogMessage());
		// The refusal carries code 1 in the title and nothing is stored for the account.
		assertEquals(PanelUser.text(R.string.error_code) + 1, shadowOf(PanelUser.dialog()).getTitle().toString());
		assertEquals(Collections.emptyList(), HomeService.contacts("demo@home.test"));
	}
}
