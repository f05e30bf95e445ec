/*
 * Drives the History screen through HomeUser as the logged-in demo user and checks the result
 * against the panel that HomeService seeds. The checks cover the event list's codes and texts, the
 * from/to date range and the ways it is refused, and the device and event filters. They also cover
 * the clip screen, which only a paid plan opens. seed() resets HomeService before every test, so a
 * plan set or an arm made in one test never reaches the next. The helpers pickDate, openFilters
 * and tick only work after a test has tapped the history tab.
 */
package com.norlera.viperconnect.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norlera.viperconnect.AppHost;
import com.norlera.viperconnect.R;
import com.norlera.viperconnect.ViperHomeApplication;
import com.norlera.viperconnect.modelclass.Events;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import standin.HomeService;

/**
 * Event history with a date range, its device and event filters, replaying a history
 * clip and e-mailing it. The seeded panel has, within the last 180 days: disarmed, the porch
 * camera's security video and the burglary alarm before it, armed (three days ago), and the key
 * fob's low battery (five days ago); a power restore 200 days ago.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	/**
	 * These are event codes as Events.eventCodeId gives them. They are boxed Integers so that
	 * Arrays.asList of them equals the List<Integer> built by shown().
	 */
	private static final Integer DISARMED = 40, SECURITY_VIDEO = 412, BURGLARY = 1, ARMED = 39, LOW_BATTERY = 203;

	@Before
	public void seed() {
		// A fresh seed per test matters because setPlan and arm_stay both change the server's
		// state.
		HomeService.reset();
	}

	/** The event codes the history list shows, top down. */
	private static List<Integer> shown(Activity app) {
		// shown() reads the adapter rather than the drawn rows, so off-screen items count too. The
		// adapter is null until the list is filled, and the loop guard then returns an empty list.
		ListAdapter adapter = ((ListView) app.findViewById(R.id.videoeventlist)).getAdapter();
		List<Integer> codes = new ArrayList<Integer>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			codes.add(((Events) adapter.getItem(i)).eventCodeId);
		return codes;
	}

	/**
	 * Formats a date the way the fromdate and todate fields are expected to show it. Locale.US
	 * keeps the digits ASCII under any default locale.
	 */
	private static String daysAgo(int days) {
		Calendar c = Calendar.getInstance();
		// Calendar arithmetic rolls across month and year ends; for example, 5 days before March 2
		// lands in late February.
		c.add(Calendar.DATE, -days);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
	}

	/** Taps a date row and picks the day so many days back in the date picker. */
	private static void pickDate(Activity app, int row, int days) throws Exception {
		HomeUser.tap(app, row);
		// The cast fails if the tapped row opened anything other than a date picker.
		DatePickerDialog picker = (DatePickerDialog) HomeUser.dialog();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -days);
		// Calendar.MONTH is zero-based, which is the same form updateDate expects, so no offset is
		// added.
		picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		// The range is only checked when the date is confirmed, so the refusal alerts appear right
		// after this press.
		HomeUser.press(DialogInterface.BUTTON_POSITIVE);
	}

	private static void openFilters(Activity app) throws Exception {
		// The label reads Filters while the overlay is closed and Clear while it is open. Calling
		// this a second time without closing the overlay therefore fails here.
		assertEquals(app.getString(R.string.filters), ((TextView) app.findViewById(R.id.filtertext)).getText().toString());
		HomeUser.tap(app, R.id.filtertext);
		assertEquals(View.VISIBLE, app.findViewById(R.id.filteroverlay).getVisibility());
		assertEquals(app.getString(R.string.clear), ((TextView) app.findViewById(R.id.filtertext)).getText().toString());
	}

	@Test
	public void historyShowsTheLastSixMonthsThenThePickedDays() throws Exception {
		Activity app = HomeUser.loggedIn();
		HomeUser.tap(app, R.id.history);
		// The default range is the last 180 days, so the power restore from 200 days ago is left
		// out. The rest run from newest to oldest, with armed (3 days ago) before low battery (5
		// days ago).
		assertEquals(Arrays.asList(DISARMED, SECURITY_VIDEO, BURGLARY, ARMED, LOW_BATTERY), shown(app));
		ListView events = (ListView) app.findViewById(R.id.videoeventlist);
		// get(0) is the row's first text, made of the event name followed by the user or device.
		assertEquals("System disarmed by Demo User", AppHost.texts(events.getChildAt(0)).get(0));
		assertEquals("Security video taken Porch Camera", AppHost.texts(events.getChildAt(1)).get(0));

		openFilters(app);
		// A range from 5 to 4 days back keeps only the low battery event from five days ago. The
		// arm from three days ago falls after the end of the range.
		pickDate(app, R.id.fromdate_accessory_view, 5);
		pickDate(app, R.id.todate_accessory_view, 4);
		assertEquals(daysAgo(5), ((TextView) app.findViewById(R.id.fromdate)).getText().toString());
		assertEquals(daysAgo(4), ((TextView) app.findViewById(R.id.todate)).getText().toString());
		assertEquals(Arrays.asList(LOW_BATTERY), shown(app));
	}

	@Test
	public void armingStayShowsAsDayArmed() throws Exception {
		Activity app = HomeUser.loggedIn();
		HomeUser.tap(app, R.id.arm_stay);
		HomeUser.pressOk();
		HomeUser.tap(app, R.id.history);
		ListView events = (ListView) app.findViewById(R.id.videoeventlist);
		// An arm stay made from this app shows as the newest event, with the wording "day armed".
		assertEquals("System day armed Demo User", AppHost.texts(events.getChildAt(0)).get(0));
	}

	@Test
	public void aReversedOrTooLongDateRangeIsRefused() throws Exception {
		Activity app = HomeUser.loggedIn();
		HomeUser.tap(app, R.id.history);
		openFilters(app);
		// A from date 4 days back with a to date 5 days back is reversed, so date_validation is
		// shown.
		pickDate(app, R.id.fromdate_accessory_view, 4);
		pickDate(app, R.id.todate_accessory_view, 5);
		assertEquals(app.getString(R.string.date_validation), HomeUser.alertMessage());
		HomeUser.pressOk();
		// The to date stayed at its last accepted value, so a from date 200 days back makes the
		// span too long and month_validation is shown.
		pickDate(app, R.id.fromdate_accessory_view, 200);
		assertEquals(app.getString(R.string.month_validation), HomeUser.alertMessage());
		HomeUser.pressOk();
		// the list still holds the last range that passed: from four days back to today
		assertEquals(Arrays.asList(DISARMED, SECURITY_VIDEO, BURGLARY, ARMED), shown(app));
	}

	/** Ticks the row of the filter list with the given text. */
	private static void tick(Activity app, String text) {
		// Only drawn children are searched, so the row has to be on screen. On failure the error
		// lists every text the list shows.
		ListView list = (ListView) app.findViewById(R.id.filterlist);
		for (int i = 0; i < list.getChildCount(); i++)
			if (AppHost.texts(list.getChildAt(i)).contains(text)) {
				((CheckBox) list.getChildAt(i).findViewById(R.id.device_event_check)).performClick();
				return;
			}
		throw new AssertionError("no row " + text + " in " + AppHost.texts(list));
	}

	@Test
	public void deviceAndEventFiltersNarrowTheHistoryUntilCleared() throws Exception {
		Activity app = HomeUser.loggedIn();
		HomeUser.tap(app, R.id.history);
		openFilters(app);

		HomeUser.tap(app, R.id.alldevices_accessory_view);
		// The device picker replaces History in the main fragment, and OK brings History back.
		assertTrue(HomeUser.screen(app) instanceof Filters);
		assertTrue(AppHost.texts(app.findViewById(R.id.filterlist)).containsAll(Arrays.asList("Front Door", "Living Room Motion")));
		tick(app, "Living Room Motion");
		HomeUser.tap(app, R.id.ok);
		assertTrue(HomeUser.screen(app) instanceof History);
		assertEquals(app.getString(R.string.filtered_device), ((TextView) app.findViewById(R.id.alldevices)).getText().toString());
		// Of the shown events, only the burglary comes from Living Room Motion.
		assertEquals(Arrays.asList(BURGLARY), shown(app));

		HomeUser.tap(app, R.id.allevents_accessory_view);
		tick(app, "System Armed");
		HomeUser.tap(app, R.id.ok);
		assertEquals(app.getString(R.string.filtered_event), ((TextView) app.findViewById(R.id.allevents)).getText().toString());
		// The filters intersect: the device filter leaves only the burglary, which is not a System
		// Armed event, so the list empties and the notavailable text appears.
		assertEquals(Collections.emptyList(), shown(app));
		assertEquals(app.getString(R.string.no_events_occured), ((TextView) app.findViewById(R.id.notavailable)).getText().toString());

		// Clear drops both filters and closes the overlay
		HomeUser.tap(app, R.id.filtertext);
		// Tapping the toggle while it reads Clear restores all five events and resets the label.
		assertEquals(Arrays.asList(DISARMED, SECURITY_VIDEO, BURGLARY, ARMED, LOW_BATTERY), shown(app));
		assertEquals(app.getString(R.string.filters), ((TextView) app.findViewById(R.id.filtertext)).getText().toString());
	}

	@Test
	public void unpaidAccountCannotOpenHistoryClips() throws Exception {
		Activity app = HomeUser.loggedIn();
		HomeUser.tap(app, R.id.history);
		ListView events = (ListView) app.findViewById(R.id.videoeventlist);
		// Row 1 is the security video. On the default plan its arrow is hidden, and tapping it
		// leaves History shown.
		assertEquals(View.GONE, events.getChildAt(1).findViewById(R.id.arrow).getVisibility());
		HomeUser.tapRow(events, app.getString(R.string.security_video_taken) + "Porch Camera");
		assertTrue(HomeUser.screen(app) instanceof History);
	}

	@Test
	public void anOfflineRefreshKeepsTheShownEventsOpenable() throws Exception {
		// Plan "1" is the one under which the video arrow shows and clips open.
		HomeService.setPlan("demo@home.test", "1");
		Activity app = HomeUser.loggedIn();
		HomeUser.tap(app, R.id.history);
		// The network goes off only after the list has loaded, so the refresh fails while the rows
		// are still held.
		ViperHomeApplication.hasNetwork(false);
		HomeUser.tap(app, R.id.refreshimage);
		assertEquals(app.getString(R.string.offline_message), HomeUser.alertMessage());
		HomeUser.pressOk();
		HomeUser.tapRow((ListView) app.findViewById(R.id.videoeventlist),
				app.getString(R.string.security_video_taken) + "Porch Camera");
		assertTrue(HomeUser.screen(app) instanceof HistoryVideo);
		// Sets the network flag back on for later tests in the same process.
		ViperHomeApplication.hasNetwork(true);
	}

	@Test
	public void paidAccountReplaysAVideoEventAndEmailsIt() throws Exception {
		HomeService.setPlan("demo@home.test", "1");
		final Activity app = HomeUser.loggedIn();
		HomeUser.tap(app, R.id.history);
		ListView events = (ListView) app.findViewById(R.id.videoeventlist);
		assertEquals(View.VISIBLE, events.getChildAt(1).findViewById(R.id.arrow).getVisibility());
		HomeUser.tapRow(events, app.getString(R.string.security_video_taken) + "Porch Camera");
		assertTrue(HomeUser.screen(app) instanceof HistoryVideo);
		assertEquals("Porch Camera", HomeUser.header(app));
		// The clip frames arrive after the screen opens, so the test polls until the image holds
		// an AnimationDrawable.
		HomeUser.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) app.findViewById(R.id.videoimage)).getDrawable() instanceof AnimationDrawable;
			}
		});
		assertEquals(4, ((AnimationDrawable) ((ImageView) app.findViewById(R.id.videoimage)).getDrawable()).getNumberOfFrames());

		HomeUser.tap(app, R.id.sendVideo);
		assertEquals(app.getString(R.string.send_video_dialog), HomeUser.alertMessage());
		HomeUser.pressOk();
		assertEquals(app.getString(R.string.video_sent), HomeUser.alertMessage());
		// Each sent mail is recorded as one '|'-joined string of recipient, subject, kind and clip
		// id.
		assertEquals(Arrays.asList("demo@home.test|" + app.getString(R.string.email_subject) + "|EventVideo|AG100234-1"),
				HomeService.sentVideoEmails("demo@home.test"));
	}
}
