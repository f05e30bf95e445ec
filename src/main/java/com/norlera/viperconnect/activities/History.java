/*
 * Shows a security panel's event history for a date range, optionally narrowed to chosen devices
 * and event types. On creation it restores the saved range and filters from shared preferences.
 * With a panel ID in DataCache it starts GetAccountPlanValue and GetEventList against the server;
 * without one it shows a demo dialog and parses a bundled JSON asset through DemoEventHistory.
 * Date picks arrive through mHandler, which stores them and calls doAction to check the range and
 * reload, while the header text button toggles a filter overlay or resets every filter. Both
 * loaders write the shared eventHistory field, which displayEvents turns into an EventListAdapter.
 */
package com.norlera.viperconnect.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlera.viperconnect.R;
import com.norlera.viperconnect.ViperHomeApplication;
import com.norlera.viperconnect.constants.AppConstant;
import com.norlera.viperconnect.constants.DataCache;
import com.norlera.viperconnect.modelclass.Events;
import com.norlera.viperconnect.modelclass.GetAccountPlan;
import com.norlera.viperconnect.modelclass.HistoryEvent;
import com.norlera.viperconnect.serverutils.ServerUtils;
import com.norlera.viperconnect.views.SlideMenuInterface;
import com.norlera.viperconnect.viperconnectutils.AppParser;
import com.norlera.viperconnect.viperconnectutils.FragmentHelper;
import com.norlera.viperconnect.viperconnectutils.ObjectSerializer;
import com.norlera.viperconnect.viperconnectutils.TextClickInterface;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import com.norlera.viperconnect.constants.DialogConstants;

public class History extends FragmentHelper implements AdapterView.OnItemClickListener, View.OnClickListener,
		SlideMenuInterface.OnSlideMenuItemClickListener, TextClickInterface.TextClickInterfaceClickListener {

	/**
	 * Label row for the start date; it shows either the stored date string or a placeholder, never
	 * the computed default.
	 */
	private TextView fromdate;
	private TextView todate, eventtext, filtertext, notAvailableText;
	private ListView filteredList;
	private HistoryEvent eventHistory;
	private EventListAdapter mEventListAdapter;
	private GetEventList mEventHistoryList;
	private GetAccountPlanValue mGetAccountPlan;
	private GetAccountPlan getAccountPlan;
	/**
	 * Gate for mHandler: onClick sets it false before each date picker opens, and doAction sets it
	 * true once a live reload has been started, so later messages are ignored until the next
	 * picker.
	 */
	private boolean fired = false;
	private LinearLayout mHistoryOverLay;
	/**
	 * fromDateValue and toDateValue hold yyyy-MM-dd strings that go into every request; date holds
	 * the last string returned by a picker.
	 */
	private String date, fromDateValue, toDateValue;
	/**
	 * toCalendar is today and fromCalendar is 180 days earlier; together they give the default
	 * range, which matches the 180-day limit checked in doAction.
	 */
	private Calendar toCalendar, fromCalendar;
	private ProgressDialog progressDialog;
	private SimpleDateFormat dateFormat;
	/**
	 * Filter selections deserialized from the "SelectedDevice" and "SelectedEvents" preferences,
	 * then joined with commas into request parameters 2 and 3.
	 */
	private ArrayList<String> selectedDevice, selectedEvent;
	private DemoEventHistory demoEventHistory;
	/**
	 * 0 while the account plan is unknown in live mode, 1 in demo mode, otherwise the server's
	 * plan value; only 1 lets video rows show an arrow and open HistoryVideo.
	 */
	private int planValue;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is kept in mView, the inherited field, so helper methods and the async tasks
		// can reach it later.
		mView = inflater.inflate(R.layout.history, container, false);

		// The four accessory rows all route to onClick, which tells them apart by view id.
		RelativeLayout allDevices = (RelativeLayout) mView.findViewById(R.id.alldevices_accessory_view);
		allDevices.setOnClickListener(this);

		RelativeLayout allEvents = (RelativeLayout) mView.findViewById(R.id.allevents_accessory_view);
		allEvents.setOnClickListener(this);

		RelativeLayout fromDate = (RelativeLayout) mView.findViewById(R.id.fromdate_accessory_view);
		fromDate.setOnClickListener(this);

		RelativeLayout toDate = (RelativeLayout) mView.findViewById(R.id.todate_accessory_view);
		toDate.setOnClickListener(this);

		// Hidden or shown by GetEventList.onPostExecute to report an empty result.
		notAvailableText = (TextView) mView.findViewById(R.id.notavailable);

		((BaseActivity) getActivity()).setInterfaceListener(this);
		((BaseActivity) getActivity()).navigationVisibility(View.VISIBLE);
		((BaseActivity) getActivity()).toogelNavigation(R.id.history);
		((BaseActivity) getActivity()).headerChange(getString(R.string.history), 0, 0, -1);
		((BaseActivity) getActivity()).RefreshImageChange(-1, AppConstant.REFRESH_IMAGE_STATUS.AVAILABLE, 0, getString(R.string.filters));
		((BaseActivity) getActivity()).setTextInterfaceListener(this);

		// Filter panel that slides in and out; its visibility is restored below from the
		// "showoverlay" preference.
		mHistoryOverLay = (LinearLayout) mView.findViewById(R.id.filteroverlay);

		fromdate = (TextView) mView.findViewById(R.id.fromdate);
		todate = (TextView) mView.findViewById(R.id.todate);

		filteredList = (ListView) mView.findViewById(R.id.videoeventlist);

		eventtext = (TextView) mView.findViewById(R.id.alldevices);
		filtertext = (TextView) mView.findViewById(R.id.allevents);

		// Default range: from 180 days before now up to now.
		toCalendar = Calendar.getInstance();
		fromCalendar = Calendar.getInstance();
		fromCalendar.add(Calendar.DATE, -180);

		// The defaults below are formatted in GMT, so near midnight they can differ by a day from
		// the device's local date.
		dateFormat = getDeviceDateFormat();

		// A stored "fromdate" wins: it is shown and used as the value. Otherwise the label keeps
		// its placeholder text while fromDateValue silently holds the date 180 days back.
		if (!TextUtils.isEmpty((String) getSharedPrefValue("fromdate", FragmentHelper.dataTypes.StringValue))) {
			fromdate.setText((String) getSharedPrefValue("fromdate", FragmentHelper.dataTypes.StringValue));
			fromDateValue = (String) getSharedPrefValue("fromdate", FragmentHelper.dataTypes.StringValue);
		} else {
			fromdate.setText(getString(R.string.fromdate));
			fromDateValue = dateFormat.format(fromCalendar.getTime()).toString();
		}

		// Same rule for the end date: a stored "todate" is shown and used, otherwise the
		// placeholder is shown and today's GMT date is used.
		if (!TextUtils.isEmpty((String) getSharedPrefValue("todate", FragmentHelper.dataTypes.StringValue))) {
			todate.setText((String) getSharedPrefValue("todate", FragmentHelper.dataTypes.StringValue));
			toDateValue = (String) getSharedPrefValue("todate", FragmentHelper.dataTypes.StringValue);
		} else {
			todate.setText(getString(R.string.todate));
			toDateValue = dateFormat.format(toCalendar.getTime()).toString();
		}

		// Starts as an empty holder so displayEvents and the demo error path have an object before
		// any load finishes.
		eventHistory = new HistoryEvent();

		selectedDevice = new ArrayList<String>();
		selectedEvent = new ArrayList<String>();

		SharedPreferences prefs = ViperHomeApplication.getAppContext().getSharedPreferences("viperhome_credentials", 0);
		// The default passed to getString is a serialized empty list, so an absent preference
		// deserializes to an empty list rather than failing the size checks below.
		selectedDevice = (ArrayList<String>) ObjectSerializer.deserialize(prefs.getString("SelectedDevice", ObjectSerializer.serialize(new ArrayList<String>())));
		selectedEvent = (ArrayList<String>) ObjectSerializer.deserialize(prefs.getString("SelectedEvents", ObjectSerializer.serialize(new ArrayList<String>())));

		// A non-empty panel ID selects the live server path; an empty one switches the screen to
		// demo data.
		if (!TextUtils.isEmpty(DataCache.panelID)) {

			// Reset to 0 so video navigation stays off until GetAccountPlanValue reports the plan.
			planValue = 0;

			// Request layout read by index in GetEventList: [0] start date, [1] end date, [2]
			// comma-joined device ids or "", [3] comma-joined event ids or "".
			String[] datevalues = new String[4];
			datevalues[0] = fromDateValue;
			datevalues[1] = toDateValue;

			String deviceList = null;
			if (selectedDevice.size() > 0) {

				// Joins the ids in list order; for example ["7","9"] becomes "7,9".
				for (int i = 0; i < selectedDevice.size(); i++) {
					if (deviceList == null) { // Avoid starting with a comma
						deviceList = selectedDevice.get(i);
					} else {
						deviceList = deviceList.concat("," + selectedDevice.get(i));
					}
				}

				// With a device selection the label changes to the filtered text; with none it
				// reads all devices and the parameter is "".
				datevalues[2] = deviceList;
				eventtext.setText(getString(R.string.filtered_device));

			} else {
				eventtext.setText(getString(R.string.alldevices));
				datevalues[2] = "";
			}

			// Built exactly like the device list; an empty selection sends "" and labels the row
			// all events.
			String deviceEvent = null;
			if (selectedEvent.size() > 0) {

				for (int i = 0; i < selectedEvent.size(); i++) {
					if (deviceEvent == null) {
						deviceEvent = selectedEvent.get(i);
					} else {
						deviceEvent = deviceEvent.concat("," + selectedEvent.get(i));
					}
				}

				datevalues[3] = deviceEvent;
				filtertext.setText(getString(R.string.filtered_event));

			} else {
				filtertext.setText(getString(R.string.allevents));
				datevalues[3] = "";
			}

			// Tasks start only while the fragment is attached, because both use getActivity and
			// string resources.
			if (isAdded()) {
				// The plan request and the list request run independently, so planValue may change
				// after rows are drawn; each row reads planValue when getView runs.
				mGetAccountPlan = new GetAccountPlanValue();
				mGetAccountPlan.execute();

				mEventHistoryList = new GetEventList();
				mEventHistoryList.execute(datevalues);
			}
		}

		else {

			// Demo mode fixes the plan at 1, so demo video events show arrows and open
			// HistoryVideo.
			planValue = 1;

			// The demo dialog's buttons report back through mDemoHandler.
			shodialog(DialogConstants.DEMO_DIALOG_WITH_LEARNMORE_OK, mDemoHandler, getString(R.string.history_onload), "");

			try {
				// Load Demo Json File from assets folder
				InputStream is = ViperHomeApplication.getAppContext().getAssets().open("demo-eventhistory.json");

				// The buffer is sized from available() and filled with a single read call before
				// the stream is closed.
				int size = is.available();
				byte[] buffer = new byte[size];
				is.read(buffer);
				is.close();

				// Bytes are decoded with the platform default charset before being handed to the
				// parser task.
				String bufferString = new String(buffer);

				// The parsed result is shown by DemoEventHistory.onPostExecute; an IOException is
				// only logged and leaves the list empty.
				demoEventHistory = new DemoEventHistory();
				demoEventHistory.execute(bufferString);

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Both live and demo rows use onItemClick, which itself checks planValue.
		filteredList.setOnItemClickListener(this);

		// Restores the overlay state. When it is shown the header button reads "clear", and
		// onTextItemClick uses that text to decide between opening and resetting.
		if ((Boolean) getSharedPrefValue("showoverlay", FragmentHelper.dataTypes.booleanValue)) {
			mHistoryOverLay.setVisibility(View.VISIBLE);
			((BaseActivity) getActivity()).RefreshImageChange(-1, AppConstant.REFRESH_IMAGE_STATUS.AVAILABLE, 0,
					getString(R.string.clear));
		} else {
			((BaseActivity) getActivity()).RefreshImageChange(-1, AppConstant.REFRESH_IMAGE_STATUS.AVAILABLE, 0,
					getString(R.string.filters));
			mHistoryOverLay.setVisibility(View.GONE);
		}

		// Loading continues asynchronously after the view is returned.
		return mView;
	}

	/**
	 * Hides the filters header text when the screen is paused
	 */
	@Override
	public void onPause() {
		// Passing View.GONE as the third argument hides the header text button while this screen
		// is not in front.
		super.onPause();
		((BaseActivity) getActivity()).RefreshImageChange(-1, AppConstant.REFRESH_IMAGE_STATUS.AVAILABLE, View.GONE,
				getString(R.string.filters));
	}

	/**
	 * This method animates to show filtered overlay
	 */
	private void ShowFiltersOverlay() {
		// Slides the panel from 250 px above its place down to its place over two seconds; it is
		// made visible at once, so it can be seen during the whole slide.
		Animation animation = new TranslateAnimation(0, 0, -250, 0);
		animation.setDuration(2000);
		// Fill-after keeps the panel at the animation's final position after it ends.
		animation.setFillAfter(true);
		mHistoryOverLay.startAnimation(animation);
		mHistoryOverLay.setVisibility(View.VISIBLE);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});
	}

	/**
	 * This method animates to hide filtered overlay
	 */
	private void HideFiltersOverlay() {
		// Slides the panel 300 px upward over two seconds; the panel stays visible during the
		// slide.
		Animation animation = new TranslateAnimation(0, 0, 0, -300);
		animation.setDuration(2000);
		animation.setFillAfter(true);
		mHistoryOverLay.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Only at the end of the slide is the panel removed from layout, so it does not
				// vanish before moving.
				mHistoryOverLay.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * This method does addition of one day to the date
	 * 
	 * @param dateValue
	 */
	@SuppressLint("SimpleDateFormat")
	public String addOneDay(String dateValue) {

		// Parses a yyyy-MM-dd string in the default time zone and returns the next calendar day;
		// GetEventList uses it to send the day after the chosen end date.
		String date = dateValue;
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// On a ParseException the calendar is never moved, so the method returns today's date
		// rather than a shifted one.
		Date convertedDate = new Date();
		Calendar calendar = Calendar.getInstance();

		try {
			convertedDate = dateFormat.parse(date);
			calendar.setTime(convertedDate);
			// Calendar.add rolls over month and year ends, so the last day of a month becomes the
			// first day of the next.
			calendar.add(Calendar.DATE, 1);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dateFormat.format(calendar.getTime());
	}

	/**
	 * This method is responsible to render filtered event history list
	 */
	private void displayEvents() {
		// Snapshots the current event list into an array, so the adapter is not affected by a
		// later reassignment of eventHistory.
		Events[] array = eventHistory.events.toArray(new Events[eventHistory.events.size()]);

		// A detached fragment has no activity, so no adapter is built in that case.
		if (isAdded()) {
			// A new adapter replaces any previous one on each load instead of updating it.
			mEventListAdapter = new EventListAdapter(getActivity(), R.layout.history_list_support, array);
			filteredList.setAdapter(mEventListAdapter);
		}
	}

	/**
	 * This method formats a time in milliseconds with the given pattern in the
	 * device time zone
	 * 
	 * @param milliSeconds
	 * @param dateFormat
	 */
	@SuppressLint("SimpleDateFormat")
	private String getDate(long milliSeconds, String dateFormat) {

		// Create a DateFormatter object for displaying date in specified
		// format.
		DateFormat formatter = new SimpleDateFormat(dateFormat);

		// Create a calendar object that will convert the date and time value in
		// milliseconds to date.
		formatter.setTimeZone(TimeZone.getDefault());
		// The milliseconds are read as an instant and printed in the device's default zone.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliSeconds);
		return formatter.format(calendar.getTime());
	}

	/**
	 * Onclick implementation on views
	 */
	@Override
	public void onClick(View view) {
		// Both filter rows open the same Filters fragment; the title argument tells it whether to
		// list devices or events.
		if (view.getId() == R.id.alldevices_accessory_view) {
			Filters mFilters = new Filters();
			Bundle devices = new Bundle();
			devices.putString(getString(R.string.title), getString(R.string.alldevices));
			mFilters.setArguments(devices);
			add(mFilters);

		} else if (view.getId() == R.id.allevents_accessory_view) {
			Filters mFilters = new Filters();
			Bundle devices = new Bundle();
			devices.putString(getString(R.string.title), getString(R.string.allevents));
			mFilters.setArguments(devices);
			add(mFilters);
		}

		else if (view.getId() == R.id.fromdate_accessory_view) {
			// Clearing fired lets mHandler act on the result of the picker opened next.
			fired = false;
			shodialog(DialogConstants.FROM_DATE_PICKER_DIALOG, mHandler, "", "");
		}

		else if (view.getId() == R.id.todate_accessory_view) {
			fired = false;
			shodialog(DialogConstants.TO_DATE_PICKER_DIALOG, mHandler, "", "");
		}

	}

	/**
	 * Opens the history video for video events when the plan value is 1
	 */
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long arg3) {
		// Taps do nothing unless the plan value is exactly 1.
		if (position >= 0 && planValue == 1) {
			// The position indexes eventHistory.events, the list the adapter was built from.
			Events event = eventHistory.events.get(position);
			// Only event codes 411 and 412 open video; additionalData is passed as the camera id
			// and deviceLabel as its name.
			if (event.eventCodeId == 411 || event.eventCodeId == 412) {
				HistoryVideo mHistoryVideo = new HistoryVideo();
				Bundle bundle = new Bundle();
				bundle.putString(getString(R.string.camera_id), eventHistory.events.get(position).additionalData);
				bundle.putString(getString(R.string.camera_name), eventHistory.events.get(position).deviceLabel);
				mHistoryVideo.setArguments(bundle);
				add(mHistoryVideo);
			}
		}
	}

	/**
	 * Reloads the event history with the current filters, or shows the demo
	 * alert when no panel is set
	 */
	@Override
	public void onSlideMenuItemClick(int itemId) {

		// Reloads with the current range and filters and skips doAction's checks; in demo mode it
		// only shows the demo dialog.
		if (!TextUtils.isEmpty(DataCache.panelID)) {

			// Same four-slot layout as in onCreateView. Here only the filtered labels are updated;
			// the "all" labels are left as they were.
			String[] datevalues = new String[4];
			datevalues[0] = fromDateValue;
			datevalues[1] = toDateValue;

			String deviceList = null;
			if (selectedDevice.size() > 0) {

				for (int i = 0; i < selectedDevice.size(); i++) {
					if (deviceList == null) { // Avoid starting with a comma
						deviceList = selectedDevice.get(i);
					} else {
						deviceList = deviceList.concat("," + selectedDevice.get(i));
					}
				}

				datevalues[2] = deviceList;
				eventtext.setText(getString(R.string.filtered_device));

			} else {
				datevalues[2] = "";
			}

			String deviceEvent = null;
			if (selectedEvent.size() > 0) {

				for (int i = 0; i < selectedEvent.size(); i++) {
					if (deviceEvent == null) { // Avoid starting with a comma
						deviceEvent = selectedEvent.get(i);
					} else {
						deviceEvent = deviceEvent.concat("," + selectedEvent.get(i));
					}
				}

				datevalues[3] = deviceEvent;
			} else {
				datevalues[3] = "";
			}

			// A new task is needed for each reload, because an AsyncTask instance can run only
			// once.
			if (isAdded()) {
				mEventHistoryList = new GetEventList();
				mEventHistoryList.execute(datevalues);
			}
		}

		else {
			// Demo mode never reloads; the dialog's Learn more button is handled by mDemoHandler.
			shodialog(DialogConstants.DEMO_DIALOG_WITH_LEARNMORE_OK, mDemoHandler, getString(R.string.history_refresh_demo), "");
		}

	}

	@Override
	public void onTextItemClick(int itemId) {
		// The current header text selects the action: "filters" opens the overlay and remembers
		// it; any other text resets the range and filters and closes the overlay.
		if (((BaseActivity) getActivity()).getHeaderText() == getString(R.string.filters)) {
			((BaseActivity) getActivity()).RefreshImageChange(-1, AppConstant.REFRESH_IMAGE_STATUS.AVAILABLE, 0,
					getString(R.string.clear));
			// The overlay's open state is saved so onCreateView can restore it.
			ShowFiltersOverlay();
			writeSharedPrefValue("showoverlay", true, FragmentHelper.dataTypes.booleanValue);
		} else {
			writeSharedPrefValue("showoverlay", false, FragmentHelper.dataTypes.booleanValue);
			((BaseActivity) getActivity()).RefreshImageChange(-1, AppConstant.REFRESH_IMAGE_STATUS.AVAILABLE, 0,
					getString(R.string.filters));
			// Reset mirrors onCreateView's defaults: the labels show placeholders while the values
			// cover the last 180 days in GMT.
			toCalendar = Calendar.getInstance();
			fromCalendar = Calendar.getInstance();
			fromCalendar.add(Calendar.DATE, -180);

			dateFormat = getDeviceDateFormat();

			fromdate.setText(getString(R.string.fromdate));
			todate.setText(getString(R.string.todate));
			fromDateValue = dateFormat.format(fromCalendar.getTime());
			toDateValue = dateFormat.format(toCalendar.getTime());

			// The reset dates are written to preferences. In live mode they are removed again
			// below, so a reload falls back to the same defaults; in demo mode they stay stored.
			writeSharedPrefValue("fromdate", fromDateValue, FragmentHelper.dataTypes.StringValue);
			writeSharedPrefValue("todate", toDateValue, FragmentHelper.dataTypes.StringValue);

			if (!TextUtils.isEmpty(DataCache.panelID)) {

				// A reload runs only when a device or event filter was set; a reset of the dates
				// alone does not fetch again.
				if (selectedDevice.size() > 0 || selectedEvent.size() > 0) {
					selectedDevice.clear();
					selectedEvent.clear();

					SharedPreferences.Editor s = ViperHomeApplication.getAppContext()
							.getSharedPreferences("viperhome_credentials", 0).edit();
					// Removing the stored selections stops onCreateView from restoring them the
					// next time the screen opens.
					s.remove("SelectedDevice");
					s.remove("SelectedEvents");
					s.commit();

					// The request carries the reset range with empty device and event parameters,
					// and both labels go back to their "all" text.
					String[] datevalues = new String[4];
					datevalues[0] = fromDateValue;
					datevalues[1] = toDateValue;
					eventtext.setText(getString(R.string.alldevices));
					datevalues[2] = "";
					filtertext.setText(getString(R.string.allevents));
					datevalues[3] = "";

					if (isAdded()) {
						mEventHistoryList = new GetEventList();
						mEventHistoryList.execute(datevalues);
					}
				}

				removeSharedPrefValue("fromdate");
				removeSharedPrefValue("todate");

				// In live mode the overlay closes after any reload has been queued.
				HideFiltersOverlay();
			}

			else {
				// Demo mode closes the overlay and shows the demo dialog instead of reloading.
				HideFiltersOverlay();
				shodialog(DialogConstants.DEMO_DIALOG_WITH_LEARNMORE_OK, mDemoHandler, getString(R.string.history_refresh_demo), "");
			}
		}
	}

	/**
	 * Creates the yyyy-MM-dd formatter for default filter dates; the US locale keeps the digits
	 * ASCII whatever the device language.
	 */
	private SimpleDateFormat getDeviceDateFormat() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		// Filter dates are kept in GMT
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		return dateFormat;
	}

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Handles picker results only while fired is false. arg1 4 updates the start date and
			// 5 the end date, and each new value is shown, stored in preferences and validated by
			// doAction.
			if (!fired) {
				Bundle bundle = msg.getData();
				switch (msg.arg1) {
				case 4:
					date = bundle.getString(getString(R.string.date));
					fromdate.setText(date);
					fromDateValue = date;
					writeSharedPrefValue("fromdate", fromDateValue, FragmentHelper.dataTypes.StringValue);
					break;

				case 5:
					date = bundle.getString(getString(R.string.date));
					todate.setText(date);
					toDateValue = date;
					writeSharedPrefValue("todate", toDateValue, FragmentHelper.dataTypes.StringValue);
					break;
				}

				// doAction runs for any message that gets past the gate, including ones whose arg1
				// matches neither case.
				doAction();
			}
		}
	};

	/**
	 * This method does simple validations and makes actual request to retrieve
	 * events depends on the selected dates, devices and events
	 */
	private void doAction() {

		// Validation and reload happen only in live mode; in demo mode a picked date is stored but
		// fired stays false.
		if (!TextUtils.isEmpty(DataCache.panelID)) {

			// Set before validation, so even a rejected range blocks further picker messages until
			// a picker is opened again.
			fired = true;
			// The stored strings are parsed in the default zone; both ends use the same zone, so
			// the day count between them is consistent.
			SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			Date fromDate = null;
			Date toDate = null;

			try {
				fromDate = myFormat.parse(fromDateValue);
				toDate = myFormat.parse(toDateValue);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// The request is built in the same four-slot layout used by onCreateView.
			String[] datevalues = new String[4];
			datevalues[0] = fromDateValue;
			datevalues[1] = toDateValue;

			String deviceList = null;
			if (selectedDevice.size() > 0) {

				for (int i = 0; i < selectedDevice.size(); i++) {
					if (deviceList == null) {
						deviceList = selectedDevice.get(i);
					} else {
						deviceList = deviceList.concat("," + selectedDevice.get(i));
					}
				}
				datevalues[2] = deviceList;
			}

			else {
				datevalues[2] = "";
			}

			String deviceEvent = null;
			if (selectedEvent.size() > 0) {

				for (int i = 0; i < selectedEvent.size(); i++) {
					if (deviceEvent == null) {
						deviceEvent = selectedEvent.get(i);
					} else {
						deviceEvent = deviceEvent.concat("," + selectedEvent.get(i));
					}
				}
				datevalues[3] = deviceEvent;
			}

			else {
				datevalues[3] = "";
			}

			// The span in whole days; anything above 180 is rejected first.
			long timediffer = timeDifference(fromDate, toDate);

			// For example, dates 181 days apart show the month validation dialog, while exactly
			// 180 days are allowed.
			if (timediffer > 180L) {
				shodialog(DialogConstants.GENERAL_DIALOG_WITH_OK, null, getActivity().getString(R.string.month_validation), "");
			} else if (!toDate.after(fromDate) && !fromDate.equals(toDate)) {
				shodialog(DialogConstants.GENERAL_DIALOG_WITH_OK, null, getActivity().getString(R.string.date_validation), "");
			} else if (isAdded()) {
				mEventHistoryList = new GetEventList();
				mEventHistoryList.execute(datevalues);
			}
		}
	}

	/**
	 * This method calculates the number of days between two given dates
	 * 
	 * @param fromDate
	 *            starting date
	 * @param toDate
	 *            ending date
	 * @return number of days
	 */
	private long timeDifference(Date fromDate, Date toDate) {
		// The difference in milliseconds is negative when toDate is earlier than fromDate.
		long diff = toDate.getTime() - fromDate.getTime();
		// 1000*60*60*24 = 86,400,000 fits in an int. Integer division truncates, so 180 days and
		// 23 hours count as 180.
		long diffDays = diff / (1000 * 60 * 60 * 24); // convert long to days

		return diffDays;
	}

	/**
	 * This method renders the description of an event history event code
	 * 
	 * @param eventCodeId
	 * @param deviceLabel
	 * @param userName
	 */
	private String eventCodeDescription(int eventCodeId, String deviceLabel, String userName) {
		String eventMessage;
		// Maps a numeric event code to localized text. Some codes append deviceLabel or userName,
		// a few put the label first, and unknown codes fall through to default text followed by
		// the number.
		switch (eventCodeId) {

		// For example, code 1 gives the burglary alarm text followed by the device label.
		case 1:
			eventMessage = getString(R.string.burglary_alarm_detected).concat(deviceLabel);
			break;

		case 2:
			eventMessage = getString(R.string.burglary_alarm_reset_detected).concat(deviceLabel);
			break;

		case 3:
			eventMessage = getString(R.string.panic_alarm_activated).concat(deviceLabel);
			break;

		case 5:
			eventMessage = getString(R.string.burglary_alarm_cancelled);
			break;

		case 6:
			eventMessage = getString(R.string.guard_code_entered).concat(deviceLabel);
			break;

		case 7:
			eventMessage = getString(R.string.new_guard_code).concat(deviceLabel);
			break;

		case 8:
			eventMessage = getString(R.string.tamper_alarm).concat(deviceLabel).concat(getString(R.string.detected_by));
			break;

		case 9:
			eventMessage = getString(R.string.tamper_reset);
			break;

		case 10:
			eventMessage = getString(R.string.external_disarm);
			break;

		case 11:
			eventMessage = getString(R.string.jamming_detected);
			break;

		case 12:
			eventMessage = getString(R.string.jammingrestored);
			break;

		case 13:
			eventMessage = getString(R.string.device_bypassed);
			break;

		case 14:
			eventMessage = getString(R.string.device_unbypassed);
			break;

		case 15:
			eventMessage = getString(R.string.user_code_tamper);
			break;

		case 16:
			eventMessage = getString(R.string.begin_local_programming);
			break;

		case 17:
			eventMessage = getString(R.string.begin_remote_programming);
			break;

		case 18:
			eventMessage = getString(R.string.end_local_programming);
			break;

		case 19:
			eventMessage = getString(R.string.end_remote_programming);
			break;

		case 20:
			eventMessage = getString(R.string.perimeter_alarm);
			break;

		case 21:
			eventMessage = getString(R.string.stopped_siren);
			break;

		case 22:
			eventMessage = getString(R.string.door_lock_remote_request);
			break;

		case 23:
			eventMessage = getString(R.string.external_arm);
			break;

		case 24:
			eventMessage = getString(R.string.medication_missed);
			break;

		case 25:
			eventMessage = getString(R.string.started_siren);
			break;

		case 26:
			eventMessage = getString(R.string.wrong_medication);
			break;

		case 27:
			eventMessage = getString(R.string.inactivity_alarm);
			break;

		case 28:
			eventMessage = getString(R.string.inactivity_alarm_reset);
			break;

		case 29:
			eventMessage = getString(R.string.perimeter_alarm_reset);
			break;

		case 35:
			eventMessage = getString(R.string.device_temporarily_bypassed);
			break;

		case 36:
			eventMessage = getString(R.string.device_temporrily_unbypassed);
			break;

		case 39:
			eventMessage = getString(R.string.system_armed_by).concat(userName);
			break;

		case 40:
			eventMessage = getString(R.string.system_disarmed_by).concat(userName);
			break;

		case 44:
			eventMessage = getString(R.string.intrusion_alarm).concat(deviceLabel)
					.concat(getString(R.string.intrusion_detected));
			break;

		case 51:
			eventMessage = getString(R.string.system_armed_forced_by).concat(userName);
			break;

		case 55:
			eventMessage = getString(R.string.system_part_armed).concat(userName);
			break;

		case 56:
			eventMessage = getString(R.string.system_day_armed).concat(userName);
			break;

		case 57:
			eventMessage = getString(R.string.system_night_armed).concat(userName);
			break;

		case 58:
			eventMessage = getString(R.string.system_day_armed_forced_by).concat(userName);
			break;

		case 59:
			eventMessage = getString(R.string.system_night_armed_forced_by).concat(userName);
			break;

		case 101:
			eventMessage = getString(R.string.fire_alarm_detected).concat(deviceLabel);
			break;

		case 102:
			eventMessage = getString(R.string.fire_alarm_reset_detected).concat(deviceLabel);
			break;

		case 103:
			eventMessage = getString(R.string.fire_alarm_cancelled);
			break;

		case 104:
			eventMessage = getString(R.string.water_leakage_alarm).concat(deviceLabel);
			break;

		case 105:
			eventMessage = getString(R.string.water_leakage_alarm_reset).concat(deviceLabel);
			break;

		case 106:
			eventMessage = getString(R.string.water_leakage_alarm_cancelled);
			break;

		case 107:
			eventMessage = getString(R.string.gas_alarm_detedcted).concat(deviceLabel);
			break;

		case 108:
			eventMessage = getString(R.string.gas_alarm_detedcted_reset).concat(deviceLabel);
			break;

		case 109:
			eventMessage = getString(R.string.gas_alarm_cancelled);
			break;

		case 110:
			eventMessage = getString(R.string.external_temperature_alarm);
			break;

		case 111:
			eventMessage = getString(R.string.external_temperature_alarm_reset);
			break;

		case 112:
			eventMessage = getString(R.string.flood_alarm);
			break;

		case 113:
			eventMessage = getString(R.string.flood_alarm_reset);
			break;

		case 114:
			eventMessage = getString(R.string.flood_alarm_cancelled);
			break;

		case 150:
			eventMessage = getString(R.string.safety_alarm_detected);
			break;

		case 151:
			eventMessage = getString(R.string.safety_alarm_reset);
			break;

		case 152:
			eventMessage = getString(R.string.safety_alarm_cancelled);
			break;

		case 153:
			eventMessage = getString(R.string.other_alarm);
			break;

		case 154:
			eventMessage = getString(R.string.other_alarm_reset);
			break;

		case 155:
			eventMessage = getString(R.string.other_alarm_cancelled);
			break;

		case 201:
			eventMessage = getString(R.string.power_failure);
			break;

		case 202:
			eventMessage = getString(R.string.power_restored);
			break;

		case 203:
			eventMessage = getString(R.string.low_battery_detected);
			break;

		case 204:
			eventMessage = getString(R.string.low_battery_reset);
			break;

		case 205:
			eventMessage = getString(R.string.empty_battery).concat(deviceLabel);
			break;

		case 206:
			eventMessage = getString(R.string.empty_battery_reset).concat(deviceLabel);
			break;

		case 207:
			eventMessage = getString(R.string.communication_fault);
			break;

		case 208:
			eventMessage = getString(R.string.new_operative_code);
			break;

		case 209:
			eventMessage = getString(R.string.configuration_change);
			break;

		case 210:
			eventMessage = getString(R.string.transmitter_fault);
			break;

		case 211:
			eventMessage = getString(R.string.supervision_lost);
			break;

		case 212:
			eventMessage = getString(R.string.supervision_restored);
			break;

		case 213:
			eventMessage = getString(R.string.apn_failed);
			break;

		case 214:
			eventMessage = getString(R.string.apn_restored);
			break;

		case 217:
			eventMessage = getString(R.string.device_power_up);
			break;

		case 301:
			eventMessage = getString(R.string.gsmlevel);
			break;

		case 302:
			eventMessage = getString(R.string.panel_communication_status);
			break;

		case 303:
			eventMessage = getString(R.string.control_panel_arming_usage);
			break;

		case 304:
			eventMessage = getString(R.string.panel_release_information);
			break;

		case 305:
			eventMessage = getString(R.string.call_cms);
			break;

		case 306:
			eventMessage = getString(R.string.perimeteral_flash_function);
			break;

		case 307:
			eventMessage = getString(R.string.perimeteral_voice_function);
			break;

		case 308:
			eventMessage = getString(R.string.home_automation_status);
			break;

		case 309:
			eventMessage = getString(R.string.door_lock_status);
			break;

		case 310:
			eventMessage = getString(R.string.home_automation_request);
			break;

		case 311:
			eventMessage = getString(R.string.entry_ip_listening);
			break;

		case 312:
			eventMessage = getString(R.string.panic_alarm_triggered).concat(deviceLabel);
			break;

		case 314:
			eventMessage = getString(R.string.power_failure);
			break;

		case 315:
			eventMessage = getString(R.string.device_release_information);
			break;

		case 401:
			eventMessage = getString(R.string.security_video_panel);
			break;

		case 402:
			eventMessage = getString(R.string.comfort_video_panel);
			break;

		case 403:
			eventMessage = getString(R.string.prealarm_video_panel);
			break;

		case 404:
			eventMessage = getString(R.string.security_video_cms);
			break;

		case 405:
			eventMessage = getString(R.string.prealarm_video_cms);
			break;

		case 406:
			eventMessage = getString(R.string.video_capture_failure);
			break;

		case 407:
			eventMessage = getString(R.string.comfort_cms);
			break;

		case 408:
			eventMessage = getString(R.string.last_video_detection);
			break;

		case 410:
			eventMessage = getString(R.string.new_video);
			break;

		case 411:
			eventMessage = getString(R.string.video_from).concat(deviceLabel)
					.concat(getString(R.string.taken_by).concat(userName));
			break;

		case 412:
			eventMessage = getString(R.string.security_video_taken).concat(deviceLabel);
			break;

		case 501:
			eventMessage = getString(R.string.employ_entry);
			break;

		case 502:
			eventMessage = getString(R.string.employ_exit);
			break;

		case 503:
			eventMessage = getString(R.string.controlled_user_arm);
			break;

		case 504:
			eventMessage = getString(R.string.controlled_user_disarm);
			break;

		case 510:
			// Codes 510, 511 and 1010 start with the device label and append the state text.
			eventMessage = deviceLabel.concat(getString(R.string.opened));
			break;

		case 511:
			eventMessage = deviceLabel.concat(getString(R.string.closed));
			break;

		case 703:
			eventMessage = getString(R.string.panel_suspened_service);
			break;

		case 704:
			eventMessage = getString(R.string.panel_resumed_service);
			break;

		case 705:
			eventMessage = getString(R.string.panel_online);
			break;

		case 706:
			eventMessage = getString(R.string.panel_offline);
			break;

		case 801:
			eventMessage = getString(R.string.response_usercommand);
			break;

		case 802:
			eventMessage = getString(R.string.activation_request);
			break;

		case 803:
			eventMessage = getString(R.string.activation_success);
			break;

		// Codes 850–859 other than 857 share the detection video text; 857 has its own text.
		case 850:
		case 851:
		case 852:
		case 853:
		case 854:
		case 855:
		case 856:
		case 858:
		case 859:
			eventMessage = getString(R.string.detection_video);
			break;

		// Codes 860–869 other than 867 share the detection photo text; 867 has its own.
		case 857:
			eventMessage = getString(R.string.requested_video);
			break;

		case 860:
		case 861:
		case 862:
		case 863:
		case 864:
		case 865:
		case 866:
		case 868:
		case 869:
			eventMessage = getString(R.string.detection_photo);
			break;

		case 867:
			eventMessage = getString(R.string.requested_photo);
			break;

		case 901:
			eventMessage = getString(R.string.new_user).concat(userName);
			break;

		case 902:
			eventMessage = getString(R.string.userdata_refreshed);
			break;

		case 903:
			eventMessage = getString(R.string.user_deleted).concat(userName);
			break;

		case 904:
			eventMessage = getString(R.string.security_device_added);
			break;

		case 905:
			eventMessage = getString(R.string.security_device_refreshed);
			break;

		case 906:
			eventMessage = getString(R.string.security_device_deleted);
			break;

		case 907:
			eventMessage = getString(R.string.keyfob_added).concat(deviceLabel);
			break;

		case 908:
			eventMessage = getString(R.string.keyfob_refreshed);
			break;

		case 909:
			eventMessage = getString(R.string.keyfob_deleted).concat(deviceLabel);
			break;

		case 910:
			eventMessage = getString(R.string.siren_added).concat(deviceLabel);
			break;

		case 911:
			eventMessage = getString(R.string.siren_data_refreshed);
			break;

		case 912:
			eventMessage = getString(R.string.siren_deleted);
			break;

		case 913:
			eventMessage = getString(R.string.new_tag_added).concat(deviceLabel);
			break;

		case 914:
			eventMessage = getString(R.string.tag_refreshed);
			break;

		case 915:
			eventMessage = getString(R.string.tag_deleted);
			break;

		case 916:
			eventMessage = getString(R.string.rfinput_added).concat(deviceLabel);
			break;

		case 917:
			eventMessage = getString(R.string.rfinput_refreshed);
			break;

		case 918:
			eventMessage = getString(R.string.rfinput_deleted);
			break;

		case 919:
			eventMessage = getString(R.string.tagreader_added).concat(deviceLabel);
			break;

		case 920:
			eventMessage = getString(R.string.tagreader_refreshed);
			break;

		case 921:
			eventMessage = getString(R.string.tagreader_deleted);
			break;

		case 922:
			eventMessage = getString(R.string.rfoutput_added);
			break;

		case 923:
			eventMessage = getString(R.string.smartplug_refresh);
			break;

		case 924:
			eventMessage = getString(R.string.rfoutput_deleted);
			break;

		// Like 510 and 511, the tamper text follows the device label.
		case 1010:
			eventMessage = deviceLabel.concat(getString(R.string.tampered));
			break;

		case 1870:
			eventMessage = getString(R.string.device_battery_critical);
			break;

		case 1871:
			eventMessage = getString(R.string.battery_level_critical);
			break;

		default:
			// An unlisted code such as 999 yields the default text followed by "999".
			eventMessage = getString(R.string.default_event_code).concat(String.valueOf(eventCodeId));
			break;
		}

		return eventMessage;
	}

	/**
	 * AsyncTask Class-1 GetAccountPlanValue to retrieve the history plan details
	 */
	public class GetAccountPlanValue extends AsyncTask<String, Void, GetAccountPlan> {

		/**
		 * Fetches the account plan once; the result only sets planValue and never redraws the
		 * list.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected GetAccountPlan doInBackground(String... params) {
			// Without a network the plan is not requested and the field keeps its earlier value,
			// which is null if no plan was ever loaded.
			if (ViperHomeApplication.getNetworkStatus()) {
				// The result is stored in the fragment field as well as returned; onPostExecute
				// reads the field.
				getAccountPlan = ServerUtils.getInstance(ViperHomeApplication.getAppContext()).getPlan(getUserDetailsForAccountPlan());
			} else {
				shodialog(DialogConstants.GENERAL_DIALOG_WITH_OK, null, getString(R.string.offline_message), "");
			}

			return getAccountPlan;
		}

		@Override
		protected void onPostExecute(GetAccountPlan result) {
			super.onPostExecute(result);

			// planValue changes only on a non-null result with Response 0; otherwise it keeps 0
			// from onCreateView.
			if (getAccountPlan != null) {
				if (getAccountPlan.Response == 0) {
					planValue = getAccountPlan.planValue;
				}
			}
		}
	}

	/**
	 * AsyncTask Class-2 GetEventList to retrieve the Filtered History
	 * 
	 * Param value 0 = fromDate Param value 1 = toDate Param value 2 = Select
	 * device id Param value 3 = selectedEvents
	 */
	public class GetEventList extends AsyncTask<String, Void, HistoryEvent> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Uses the shared progressDialog field, which onPostExecute dismisses; a newer task
			// overwrites the field.
			progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading));
		}

		@Override
		protected HistoryEvent doInBackground(String... params) throws NullPointerException {

			// The request's end value is the day after the chosen end date, so a one-day range of
			// equal dates still spans a day.
			String toDate = addOneDay(params[1]);

			if (ViperHomeApplication.getNetworkStatus()) {
				// Parameters 2 and 3 are passed exactly as built by the callers: comma-joined ids,
				// or "" when nothing is selected.
				eventHistory = ServerUtils.getInstance(ViperHomeApplication.getAppContext()).getEventHistory(getUserDetails(), params[0], toDate, params[2], params[3]);
			} else {
				shodialog(DialogConstants.GENERAL_DIALOG_WITH_OK, null, getString(R.string.offline_message), "");
				// Offline, the task returns null, and onPostExecute then only dismisses the
				// dialog, leaving the list as it was.
				return null;
			}

			return eventHistory;

		}

		@Override
		protected void onPostExecute(HistoryEvent result) {
			super.onPostExecute(result);
			progressDialog.dismiss();

			// Three outcomes: events are shown; an empty list with responseCode 0 clears the list
			// and shows the no-events text; any other code goes to ErrorHandling and clears the
			// list.
			if (result != null && result.events.size() > 0) {
				notAvailableText.setVisibility(View.GONE);
				displayEvents();
			} else if (result != null && result.responseCode == 0) {
				filteredList.setAdapter(null);
				notAvailableText.setText(getString(R.string.no_events_occured));
				notAvailableText.setVisibility(View.VISIBLE);
			} else if (result != null) {
				ErrorHandling(result.responseCode);
				filteredList.setAdapter(null);
			}
		}
	}

	/**
	 * Adapter EventListAdapter to render the event history list
	 */
	public class EventListAdapter extends ArrayAdapter<Events> {

		/**
		 * The array is kept for position lookups in getView; it is the same array that was passed
		 * to the superclass.
		 */
		Events[] data = null;
		int layoutResourceId;
		Context context;

		/**
		 * The layout id is used for inflating each row; the context must be an Activity, because
		 * getView casts it to one.
		 */
		public EventListAdapter(Context context, int textViewResourceId, Events[] objects) {
			super(context, textViewResourceId, objects);
			this.layoutResourceId = textViewResourceId;
			this.context = context;
			this.data = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; when the fragment is detached the row is returned without
			// being filled.
			View row = convertView;
			if (isAdded()) {
				EventHistoryHolder holder = null;
				// A new row is inflated once and its child views are cached in a holder tag, so
				// later binds skip findViewById.
				if (row == null) {
					LayoutInflater inflater = ((Activity) context).getLayoutInflater();
					row = inflater.inflate(layoutResourceId, parent, false);
					holder = new EventHistoryHolder();
					holder.eventIcon = (ImageView) row.findViewById(R.id.events_image);
					holder.eventDescription = (TextView) row.findViewById(R.id.eventdescription);
					holder.eventTime = (TextView) row.findViewById(R.id.eventtime);
					holder.arrowIcon = (ImageView) row.findViewById(R.id.arrow);
					row.setTag(holder);
				} else {
					holder = (EventHistoryHolder) row.getTag();
				}
				// Icon, text and arrow are all derived from this event's code and fields.
				Events device = data[position];
				String eventDescription = eventCodeDescription(device.eventCodeId, device.deviceLabel, device.userName);
				// Keeps the characters between a six-character prefix and a two-character suffix,
				// which must parse as epoch milliseconds; for example "xxxxxx1500yy" yields 1500.
				// The result is then printed in the device zone.
				String date = getDate(Long.valueOf(device.time.substring(6, device.time.length() - 2)), "EEEE, MMM dd, yyyy hh:mm:ss a");

				// The icon comes from getEventHistoryImage, looked up by the same code that
				// selects the text.
				holder.eventIcon.setImageResource(getEventHistoryImage(device.eventCodeId));
				holder.eventDescription.setText(eventDescription);
				// setUserTimeZone rewrites the formatted time; on a ParseException the time view
				// keeps whatever text it already had.
				try {
					holder.eventTime.setText(setUserTimeZone(date));
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// The arrow follows the same rule as onItemClick: the event must carry the arrow
				// flag and the plan must be 1.
				if (device.arrowIcon && planValue == 1) {
					holder.arrowIcon.setVisibility(View.VISIBLE);
				} else {
					holder.arrowIcon.setVisibility(View.GONE);
				}
			}

			return row;
		}

		/**
		 * ViewHolder class to hold the event history view's
		 */
		class EventHistoryHolder {
			/**
			 * Cached child views of one row, stored as the row's tag.
			 */
			private ImageView eventIcon, arrowIcon;
			private TextView eventDescription;
			private TextView eventTime;
		}
	}

	/**
	 * DemoEventHistory AsyncTask<String,Void,HistoryEvent> Load event history
	 * from json file
	 */
	public class DemoEventHistory extends AsyncTask<String, Void, HistoryEvent> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shares the progressDialog field with GetEventList and is dismissed in onPostExecute,
			// or earlier by mDemoHandler.
			progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading));
		}

		@Override
		protected HistoryEvent doInBackground(String... params) throws NullPointerException {

			try {
				// On a JSONException eventHistory keeps its previous value, normally the empty
				// holder created in onCreateView.
				eventHistory = AppParser.getInstance().getEventHIstory(params[0]);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return eventHistory;
		}

		@Override
		protected void onPostExecute(HistoryEvent result) {
			super.onPostExecute(result);

			// An empty demo list is passed to ErrorHandling with its response code instead of
			// showing the no-events text.
			if (result.events.size() > 0) {
				displayEvents();
			} else {
				ErrorHandling(eventHistory.responseCode);
			}

			// The dialog may already have been dismissed by the Learn more handler, so it is
			// dismissed only if still showing.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}

	}

	@SuppressLint("HandlerLeak")
	private final Handler mDemoHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Only arg1 3 is handled; it carries the demo dialog's button result under the Learn
			// more key.
			Bundle bundle = msg.getData();
			switch (msg.arg1) {

			case 3:
				String yesbutton = bundle.getString(ViperHomeApplication.getAppContext().getString(R.string.learn_more));
				// The fragment opens only when the button text equals the Learn more string,
				// ignoring case; other buttons just close the dialog.
				if (!TextUtils.isEmpty(yesbutton)) {
					if (yesbutton.equalsIgnoreCase(getString(R.string.learn_more))) {

						// The loading dialog is dismissed before the web view fragment is pushed
						// on top.
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						// Open a webview to display demo app url
						ViperConnectWebView webView = new ViperConnectWebView();
						android.os.Bundle webviewBundle = new android.os.Bundle();
						// The URL and title come from string resources, keyed by the Learn more
						// strings that the web view fragment reads.
						webviewBundle.putString(getString(R.string.learn_more), getString(R.string.learn_more_url));
						webviewBundle.putString(getString(R.string.learn_more_title), getString(R.string.learn_more));
						webView.setArguments(webviewBundle);
						add(webView);
					}
				}

				break;

			}
		}
	};

}
