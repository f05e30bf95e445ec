/*
 * Checks the alert contacts list on PersonalSettings. The test seeds HomeService with contacts,
 * opens the screen through Personal's header button, reads the rows, and swipes a row to show or
 * hide its delete button. It then deletes one contact online and one offline. It also checks the
 * empty-list notice and the dialog for a refused list. openContacts is package-visible so
 * SMSNotificationTest can reuse it as the first step of its own flow.
 */
package com.norlera.viperconnect.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.norlera.viperconnect.AppHost;
import com.norlera.viperconnect.R;
import com.norlera.viperconnect.ViperHomeApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import standin.HomeService;

/** Alert contacts list and delete, on PersonalSettings (Personal's header button). */
@RunWith(RobolectricTestRunner.class)
public class PersonalSettingsTest {

	/** Starts logged in and opens the alert contacts: slide menu Personal, then its header button. */
	static Activity openContacts(String password) throws Exception {
		// Callers reset and seed HomeService first. The password picks the outcome: "secret1"
		// lists the contacts, "secret9" is refused.
		Activity screen = PanelUser.loggedIn("demo@home.test", password, "1234", "100234");
		PanelUser.openPersonal(screen);
		PanelUser.click(screen, R.id.refreshimage);
		return screen;
	}

	/** A finger drags across a row of the list, from one x to another. */
	private static void swipe(ListView list, int row, float fromX, float toX) throws InterruptedException {
		// getChildAt takes the index of a visible child, not an adapter position. The gesture runs
		// at the row's vertical middle: down at fromX, a move halfway 50 ms later, then up at toX
		// 100 ms after the down. For 280 to 40 the move is at x = 160. The events go to the
		// ListView, which passes them on.
		View view = list.getChildAt(row);
		float y = (view.getTop() + view.getBottom()) / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, y, 0));
		PanelUser.settle();
	}

	private static boolean deleteShown(ListView list, int row) {
		// A row counts as marked when its delete button is VISIBLE.
		return list.getChildAt(row).findViewById(R.id.delete).getVisibility() == View.VISIBLE;
	}

	@Test
	public void listThenSwipeLeftAndDelete() throws Exception {
		HomeService.reset();
		HomeService.addContact("demo@home.test", "Ann Lee", "ann@example.com", null, null);
		HomeService.addContact("demo@home.test", "Bob Ray", null, "Cedar Cellular", "3125550100");
		Activity screen = openContacts("secret1");
		assertEquals(PersonalSettings.class, PanelUser.shown(screen).getClass());
		ListView list = (ListView) screen.findViewById(R.id.contactslist);
		// Each row gives its name and then its email, or its phone number when there is no email.
		assertEquals(Arrays.asList("Ann Lee", "ann@example.com", "Bob Ray", "3125550100"), AppHost.texts(list));

		// a left swipe marks a row for deleting, a right swipe on it takes the mark off
		swipe(list, 1, 280, 40);
		assertEquals(Arrays.asList(false, true), Arrays.asList(deleteShown(list, 0), deleteShown(list, 1)));
		swipe(list, 1, 40, 280);
		assertEquals(Arrays.asList(false, false), Arrays.asList(deleteShown(list, 0), deleteShown(list, 1)));

		swipe(list, 0, 280, 40);
		list.getChildAt(0).findViewById(R.id.delete).performClick();
		PanelUser.settle();
		// The service keeps each contact as name|email|carrier|phone, with an empty field for
		// null. Bob Ray has no email, hence the double bar.
		assertEquals(Collections.singletonList("Bob Ray||Cedar Cellular|3125550100"), HomeService.contacts("demo@home.test"));
		assertEquals(Arrays.asList("Bob Ray", "3125550100"), AppHost.texts(list));
	}

	@Test
	public void deleteWhileOfflineKeepsTheRow() throws Exception {
		HomeService.reset();
		HomeService.addContact("demo@home.test", "Ann Lee", "ann@example.com", null, null);
		Activity screen = openContacts("secret1");
		ListView list = (ListView) screen.findViewById(R.id.contactslist);
		swipe(list, 0, 280, 40);
		// The offline flag is set only around the delete click and settle, then set back so later
		// steps run online again.
		ViperHomeApplication.hasNetwork(false);
		list.getChildAt(0).findViewById(R.id.delete).performClick();
		PanelUser.settle();
		ViperHomeApplication.hasNetwork(true);
		assertEquals(PanelUser.text(R.string.offline_message), PanelUser.dialogMessage());
		// The offline dialog is shown and the row stays in the list, so the delete did not go
		// through.
		assertEquals(Arrays.asList("Ann Lee", "ann@example.com"), AppHost.texts(list));
	}

	@Test
	public void noContactsSaysSoAndARefusedListShowsItsCode() throws Exception {
		HomeService.reset();
		Activity screen = openContacts("secret1");
		// With no contacts seeded, the notavailable view is shown in place of rows.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.notavailable).getVisibility());

		// A second launch with the refused password shows the server's message, titled with the
		// literal "Error Code :2".
		screen = openContacts("secret9");
		assertEquals("Wrong password", PanelUser.dialogMessage());
		assertEquals("Error Code :2", shadowOf(PanelUser.dialog()).getTitle().toString());
	}
}
