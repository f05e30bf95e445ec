/*
 * Tests picking e-mail contacts from the phone's address book and submitting them as alert
 * contacts. PhoneContacts is registered under the contacts authority so the app's queries reach
 * it. openEmails gets to the e-mail picker through the personal settings contacts screen. Each
 * test then ticks rows, may filter by name, submits, and checks both the dialog and what
 * HomeService stored for the account; every test resets HomeService first.
 */
package com.norlera.viperconnect.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.norlera.viperconnect.AppHost;
import com.norlera.viperconnect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import standin.HomeService;

/** Add e-mail contacts from the phone's contacts: PersonalSettings, Edit, Using e-mail. */
@RunWith(RobolectricTestRunner.class)
public class EmailNotificationTest {

	/**
	 * The phone's contacts: e-mail rows (_id, display_name, data1), by name; a selection argument
	 * "Jo%" keeps the names starting with "Jo".
	 */
	public static class PhoneContacts extends ContentProvider {
		/**
		 * Each row holds id, display name and e-mail in the order query maps column names to; the
		 * second address has nothing after the @, and the refusal test relies on that.
		 */
		static final String[][] ROWS = { { "1", "Ann Lee", "ann@example.com" }, { "2", "Jo Park", "jo.park@" },
				{ "3", "John Moss", "john@example.com" } };

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// The cursor's columns follow the caller's projection, so it fits whatever columns, in
			// whatever order, the app asks for.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (String[] row : ROWS) {
				// Only the first selection argument is used, with every % removed, as a name
				// prefix: "Jo%" keeps the rows whose names start with Jo. With no arguments every
				// row is returned.
				if (args != null && !row[1].startsWith(args[0].replace("%", "")))
					continue;
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++)
					values[i] = row[Arrays.asList("_id", "display_name", "data1").indexOf(projection[i])];
				cursor.addRow(values);
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports the provider as loaded; the write methods below change
			// nothing.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Starts logged in, opens the alert contacts and picks Edit, then Using e-mail. */
	private static Activity openEmails() throws Exception {
		// Registered before the screens open so the picker's query against the contacts authority
		// reaches PhoneContacts.
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
		// Reuses PersonalSettingsTest's route to the contacts screen, logging in with the given
		// password.
		Activity screen = PersonalSettingsTest.openContacts("secret1");
		PanelUser.click(screen, R.id.filtertext);
		// The Using e-mail entry sits inside the overlay menu that the filtertext click opened, so
		// it is looked up there.
		screen.findViewById(R.id.overlay_menu).findViewById(R.id.email).performClick();
		PanelUser.settle();
		return screen;
	}

	/** Ticks or unticks the check box of a row. */
	private static void tick(ListView list, int row) throws InterruptedException {
		// Each call flips the row's box, so two calls on the same row leave it unticked.
		list.getChildAt(row).findViewById(R.id.checkbox1).performClick();
		PanelUser.settle();
	}

	@Test
	public void checkedEmailsAreAdded() throws Exception {
		HomeService.reset();
		Activity screen = openEmails();
		assertEquals(EmailNotification.class, PanelUser.shown(screen).getClass());
		ListView list = (ListView) screen.findViewById(R.id.emaillist);
		assertEquals(Arrays.asList("Ann Lee", "ann@example.com", "Jo Park", "jo.park@", "John Moss",
				"john@example.com"), AppHost.texts(list));

		// Ann and John ticked, John unticked again
		tick(list, 0);
		tick(list, 2);
		// Row 2 is ticked and then unticked, so only row 0 stays ticked.
		tick(list, 2);
		PanelUser.click(screen, R.id.submit);
		assertEquals(PanelUser.text(R.string.contact_submitted_successfully), PanelUser.dialogMessage());
		// HomeService stores the contact as name and address joined by |, followed by two empty
		// fields.
		assertEquals(Collections.singletonList("Ann Lee|ann@example.com||"), HomeService.contacts("demo@home.test"));

		// OK goes back to the contacts, which now list Ann
		PanelUser.answer(AlertDialog.BUTTON_POSITIVE);
		// OK leads back to PersonalSettings, whose contacts list now shows the submitted name and
		// address.
		assertEquals(PersonalSettings.class, PanelUser.shown(screen).getClass());
		assertEquals(Arrays.asList("Ann Lee", "ann@example.com"),
				AppHost.texts(screen.findViewById(R.id.contactslist)));
	}

	@Test
	public void searchByNameSubmitNeedsATickAndABadAddressIsRefused() throws Exception {
		HomeService.reset();
		Activity screen = openEmails();
		ListView list = (ListView) screen.findViewById(R.id.emaillist);
		((EditText) screen.findViewById(R.id.SearchContent)).setText("Jo");
		PanelUser.settle();
		// The filter keeps the two rows whose names start with Jo, in provider order.
		assertEquals(Arrays.asList("Jo Park", "jo.park@", "John Moss", "john@example.com"), AppHost.texts(list));

		PanelUser.click(screen, R.id.submit);
		// With nothing ticked, submit raises no dialog.
		assertNull(PanelUser.dialogMessage());

		// Row 0 is now the first filtered entry, the one whose address is incomplete.
		tick(list, 0);
		PanelUser.click(screen, R.id.submit);
		assertEquals("Invalid e-mail address jo.park@", PanelUser.dialogMessage());
		// The dialog's title is the error_code text followed by 29, and its message is the
		// server's.
		assertEquals(PanelUser.text(R.string.error_code) + 29, shadowOf(PanelUser.dialog()).getTitle().toString());
		// Nothing is stored when the address is refused.
		assertEquals(Collections.emptyList(), HomeService.contacts("demo@home.test"));
	}

	@Test
	public void aTickedEmailStaysTickedAfterTheFilterChanges() throws Exception {
		HomeService.reset();
		Activity screen = openEmails();
		ListView list = (ListView) screen.findViewById(R.id.emaillist);
		EditText search = (EditText) screen.findViewById(R.id.SearchContent);
		tick(list, 0);
		search.setText("Jo");
		PanelUser.settle();
		search.setText("");
		PanelUser.settle();
		// The tick survives both the filter and its clearing: row 0 is the first entry again and
		// is still checked.
		assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.checkbox1)).isChecked());
		PanelUser.click(screen, R.id.submit);
		// Only the ticked row is submitted.
		assertEquals(Collections.singletonList("Ann Lee|ann@example.com||"), HomeService.contacts("demo@home.test"));
	}
}
