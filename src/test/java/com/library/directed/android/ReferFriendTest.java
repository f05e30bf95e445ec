package com.library.directed.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.library.directed.android.utils.MoreActivityGroup;
import com.norlera.viperconnect.activities.EmailNotificationTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.Arrays;
import java.util.Collections;

import standin.CarService;

/** Tell a friend (the More icon's dialog) and refer a friend by e-mail or from the contacts. */
@RunWith(RobolectricTestRunner.class)
public class ReferFriendTest {

	/**
	 * Set by referFriend or by the Tell a Friend test; any helper calling CarUser.shown(root)
	 * needs it set first, or it reads a null root.
	 */
	private RootTab root;

	/**
	 * The phone's e-mail rows (_id, the address's display name data4, the address data1), in a
	 * cursor that, like the provider's database cursor, cannot be requeried once closed.
	 */
	public static class PhoneContacts extends EmailNotificationTest.PhoneContacts {
		/**
		 * Ignores uri, selection, args and sortOrder and returns the same three rows on every
		 * call. MatrixCursor.addRow rejects a row whose length differs from the column count, so
		 * the caller's projection must name exactly three columns.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(projection) {
				@Override
				public boolean requery() {
					// Once closed, requery returns false without reloading, as the provider's own
					// cursor does; the come-back-to-the-app test then still expects the list to
					// show three rows.
					return !isClosed() && super.requery();
				}
			};
			// Rows 0 and 2 are the ones ticked in refersTheTickedContacts, which expects their two
			// addresses, in that order, as the invitations.
			cursor.addRow(new Object[] { "1", "Ann Lee", "ann@example.com" });
			cursor.addRow(new Object[] { "2", "Jo Park", "jo.park@example.com" });
			cursor.addRow(new Object[] { "3", "John Moss", "john@example.com" });
			return cursor;
		}
	}

	private Activity referFriend() throws Exception {
		root = MoreUser.more();
		CarUser.tapIcon(MoreUser.board(), "Refer a Friend");
		Activity refer = CarUser.shown(root);
		assertEquals(ReferFriend.class, refer.getClass());
		// Returns the Refer a Friend activity itself, so callers tap email or contacts on it and
		// Back from Email lands on it again.
		CarUser.tap(refer, R.id.refer);
		return refer;
	}

	@SuppressWarnings("unchecked")
	private static Object invited() {
		// Tests compare this entry to a list of addresses; an empty list means nothing was sent.
		return CarService.account(CarUser.USER).get("invitations");
	}

	@Test
	public void refersAFriendByEmail() throws Exception {
		Activity refer = referFriend();
		CarUser.tap(refer, R.id.email);
		Activity first = CarUser.shown(root);
		first.onBackPressed(); // back goes to Refer a Friend, and only there: Email is closed, the More tab stays
		assertEquals("referafriend", MoreUser.showing());
		// The Email screen is destroyed while the More group stays alive, so the second tap below
		// opens a new Email activity rather than the closed one.
		assertTrue(first.isDestroyed());
		assertFalse(MoreActivityGroup.moreActivityGroup.isFinishing());
		CarUser.tap(refer, R.id.email);
		Activity email = CarUser.shown(root);
		assertEquals(Email.class, email.getClass());
		((EditText) email.findViewById(R.id.email_edit)).setText("pal@mail.example.com");
		CarUser.tap(email, R.id.savebtn);
		// Waiting for the referral page message before reading invitations keeps the assertion
		// from racing the background send.
		CarUser.waitFor(() -> email.getString(R.string.referalpage).equals(MoreUser.message()));
		assertEquals(Collections.singletonList("pal@mail.example.com"), invited());
		// Dismissing the confirmation with its positive button returns to Refer a Friend, not to
		// the More board.
		CarUser.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("referafriend", MoreUser.showing());
	}

	/** Opens Refer a Friend's e-mail screen, types the address and taps Save. */
	private Activity saved(String address) throws Exception {
		CarUser.tap(referFriend(), R.id.email);
		Activity email = CarUser.shown(root);
		((EditText) email.findViewById(R.id.email_edit)).setText(address);
		CarUser.tap(email, R.id.savebtn);
		return email;
	}

	@Test
	public void badAddressIsRefusedAndNothingIsSent() throws Exception {
		saved("pal@example");
		// The address has no part after a dot in its domain; the check refuses it, shows the
		// format message, and the invitations list stays empty.
		assertEquals("The email address format you have entered is invalid.", MoreUser.message());
		assertEquals(Collections.emptyList(), invited());
	}

	@Test
	public void refersAnAddressWhoseDomainHasCapitalsDigitsAndHyphens() throws Exception {
		// Capitals, a digit and a hyphen in the domain must pass the format check, and the address
		// is stored exactly as typed, case included.
		Activity email = saved("Pal@Site-2.com");
		CarUser.waitFor(() -> email.getString(R.string.referalpage).equals(MoreUser.message()));
		assertEquals(Collections.singletonList("Pal@Site-2.com"), invited());
	}

	/** Opens Refer a Friend's contact list, allowing it to read the phone's contacts. */
	private Activity contactList() throws Exception {
		// Registers PhoneContacts under the contacts authority before the list opens, so the list
		// reads the three fixed rows.
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
		Activity refer = referFriend();
		CarUser.tap(refer, R.id.contacts);
		CarUser.press(AlertDialog.BUTTON_POSITIVE); // allow reading the contacts
		Activity contacts = CarUser.shown(root);
		assertEquals(ContactList.class, contacts.getClass());
		return contacts;
	}

	/** The check box of the row as the contact list shows it now. */
	private static CheckBox row(Activity contacts, int row) {
		ListView list = (ListView) contacts.findViewById(android.R.id.list);
		// Measuring and laying out at 480 by 800 makes the list create its child views; getChildAt
		// counts only laid-out children, so row is a visible position, not an adapter position.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		return (CheckBox) list.getChildAt(row).findViewById(R.id.checkbox1);
	}

	@Test
	public void refersTheTickedContacts() throws Exception {
		Activity contacts = contactList();
		row(contacts, 0).performClick();
		row(contacts, 2).performClick();
		CarUser.tap(contacts, R.id.submit);
		CarUser.waitFor(() -> contacts.getString(R.string.referalpage).equals(MoreUser.message()));
		assertEquals(Arrays.asList("ann@example.com", "john@example.com"), invited());
	}

	@Test
	public void aSearchKeepsTheTickedContactsTicked() throws Exception {
		Activity contacts = contactList();
		row(contacts, 0).performClick();
		((EditText) contacts.findViewById(R.id.SearchContent)).setText("Ann");
		assertTrue(row(contacts, 0).isChecked());
		CarUser.tap(contacts, R.id.submit);
		CarUser.waitFor(() -> contacts.getString(R.string.referalpage).equals(MoreUser.message()));
		assertEquals(Collections.singletonList("ann@example.com"), invited());
	}

	@Test
	public void theContactListIsShownAgainWhenTheUserComesBackToTheApp() throws Exception {
		Activity contacts = contactList();
		// Calls the lifecycle steps in the platform's order, pause, stop, restart, start, resume;
		// the same ContactList instance must still be shown with all three rows.
		Instrumentation host = ShadowInstrumentation.getInstrumentation();
		host.callActivityOnPause(root); // the user leaves the app
		host.callActivityOnStop(root);
		host.callActivityOnRestart(root); // and comes back
		host.callActivityOnStart(root);
		host.callActivityOnResume(root);
		assertSame(contacts, CarUser.shown(root));
		assertEquals(3, ((ListView) contacts.findViewById(android.R.id.list)).getCount());
	}

	@Test
	public void tellAFriendSendsTheStoreLinkByEmail() throws Exception {
		root = MoreUser.more();
		CarUser.tapIcon(MoreUser.board(), "Tell a Friend");
		AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
		// Clicks the first item of the Tell a Friend choice dialog; the test then expects a
		// chooser around an e-mail send intent.
		choice.getListView().performItemClick(null, 0, 0);
		Intent chooser = MoreUser.started();
		// The started intent is a chooser; the ACTION_SEND intent it offers sits in its
		// EXTRA_INTENT extra.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(choice.getContext().getString(R.string.email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// Only part of the body is checked, so the rest of the message text and link may vary.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("play.google.com"));
	}
}
