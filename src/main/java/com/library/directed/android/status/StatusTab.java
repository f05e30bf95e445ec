/*
 * Shows the selected car's status as a list of rows, each with a title, a value and a progress
 * flag; which rows appear depends on the car's interface type and plan. Opening or resuming the
 * screen, or a car-list notification, rebuilds the rows from values cached on the matching
 * ViperApplication.cars entry. The Refresh menu item starts one of three requests: an
 * extended-status poll, a READ_CURRENT poll followed by a READ_ACTIVE poll, or, for other
 * interface types, an asset-history fetch plus an asset read. The two AsyncTasks decode hex
 * replies into bit strings and map chosen bits through resource string arrays. They then write the
 * results back to the cached car and rebuild the rows on the UI thread. The shared flags
 * isCallMade, isFirstCallUpdated and isCancelClicked link the tasks to the menu, so a
 * current/active request can be cancelled between its two polls.
 */
package com.library.directed.android.status;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.library.directed.android.R;
import com.library.directed.android.RootTab;
import com.library.directed.android.ViperApplication;
import com.library.directed.android.dtc.DTCHistory;
import com.library.directed.android.modelclass.CarInfoData;
import com.library.directed.android.modelclass.Cars;
import com.library.directed.android.modelclass.LocateHistoryData;
import com.library.directed.android.modelclass.PollCommand;
import com.library.directed.android.modelclass.ResponseSummary;
import com.library.directed.android.modelclass.ScheduleDataSet;
import com.library.directed.android.track.TrackDatabase;
import com.library.directed.android.utils.AppHeader;
import com.library.directed.android.utils.AppUtils;
import com.library.directed.android.utils.Helper;
import com.library.directed.android.utils.ParseResponse;
import com.library.directed.android.utils.ServerCommunication;
import com.library.directed.android.utils.ViperActivity;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

/**
 * It displays the current status of the selected car: remote starter, doors,
 * trunk, panic, ignition, hood, security system and alerts.
 */
public class StatusTab extends ViperActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Command name passed to parsePollCommand for the extended poll. onPostExecute picks its
	 * extended branch when statusCommandType ends as this name or as REQ_EXTENDED_STATUS_SUPPORT,
	 * because a reply with bit 16 set switches the type to the support command partway through the
	 * task.
	 */
	private static final String REQ_EXTENDED_STATUS = "REQ_EXTENDED_STATUS";

	/**
	 * Second poll of the current/active pair; it is sent only after a READ_CURRENT reply has been
	 * decoded, and convertHexToBinaryValues uses this name to fill binary_active_status.
	 */
	private static final String READ_ACTIVE = "READ_ACTIVE";

	/**
	 * First poll for interface types that match checkForInterfaceType with 1;
	 * convertHexToBinaryValues uses this name to fill binary_custom_status.
	 */
	private static final String READ_CURRENT = "READ_CURRENT";

	/**
	 * Follow-up command sent when bit 16 of binary_extended_status is '1'; when it succeeds, the
	 * car list is reloaded and binary_custom_device_capabilities is re-read from
	 * getSelectedDevice(5).
	 */
	private static final String REQ_EXTENDED_STATUS_SUPPORT = "REQ_EXTENDED_STATUS_SUPPORT_SYNC";

	/**
	 * Task used for interface types that match neither the check with 2 nor the check with 1; it
	 * gathers the last command, last locate and membership rows instead of polling the car.
	 */
	protected StatusTabCommand statusTabCommand;

	private CarInfoData mCarInfoData;

	/**
	 * Row titles. StatusListAdapter reads this list, mValueText and mProgressText at the same
	 * position and takes getCount from this list. Every rebuild must therefore leave all three
	 * lists the same length, or getView reads past the end of a shorter one.
	 */
	private ArrayList<String> mHeaderText = new ArrayList<String>();

	private ArrayList<String> mValueText = new ArrayList<String>();

	/**
	 * A true entry shows that row's progress bar. Rebuilds append one flag per row: all false when
	 * idle, and all true once doAction starts a request.
	 */
	private ArrayList<Boolean> mProgressText = new ArrayList<Boolean>();

	/**
	 * Used as a set of keys. A key is put after its value has been decoded, and
	 * updateInterfaceTypeOneValues and updateReadCurrentValue add a row only for keys present. No
	 * code here removes keys, so once a reply has been decoded its rows keep appearing.
	 */
	private HashMap<String, String> hashMap = new HashMap<String, String>();

	/**
	 * Must be assigned before execute, because the sendCommand method declines to poll when this
	 * field is null or cancelled. Cancel in the menu calls cancel on it.
	 */
	protected SendCarCommand sendCommand;

	private TextView carTitle;

	private String carName;

	private String assetID;

	private String deviceID;

	private String airId;

	private TextView timestamp;

	/**
	 * Set on the worker thread once a READ_CURRENT reply has been decoded. It makes the task go on
	 * to READ_ACTIVE and turns the menu item into Cancel; statusView and onPostExecute clear it.
	 */
	private boolean isFirstCallUpdated = false;

	/**
	 * Set by Cancel and cleared by Refresh. While it is set, updateReadCurrentValue shows
	 * ignition, door, trunk and hood as cancelled, and the READ_ACTIVE result is neither cached
	 * nor shown.
	 */
	private boolean isCancelClicked = false;

	private ListView statusList;

	private StatusListAdapter statusListAdapter;

	/**
	 * True while a task is working. Together with isFirstCallUpdated it decides in
	 * onPrepareOptionsMenu whether the menu item can be pressed.
	 */
	private boolean isCallMade = false;

	/**
	 * Set when a reply fails its format checks and an error dialog is posted; while set, the
	 * update methods skip clearing the row lists before adding rows. It is reset at the start of
	 * each SendCarCommand and at the end of its onPostExecute.
	 */
	private boolean isError31 = false;

	private String locateDescription = null;

	private String lastLocateAddress = null;

	private String lastLocateTime = null;

	private String lastSentTime = null;

	private String lastSentCommand = null;

	private String membership_value;

	/**
	 * Eight-character bit string decoded from the READ_CURRENT reply; setCarCurrentStatus reads
	 * characters 3, 4, 6 and 7.
	 */
	private String binary_custom_status;

	/**
	 * Eight-character bit string decoded from the READ_ACTIVE reply; setCarActiveStatusValues
	 * reads characters 7, 5, 3 and 2. The Cancel path nulls it so those values fall back to the
	 * status_update text.
	 */
	private String binary_active_status;

	/**
	 * Display texts picked from the resource arrays by setCarCurrentStatus and
	 * setCarActiveStatusValues, or the status_update text when no bits are known.
	 */
	private String remote, security, panic, valet, trunks, door, ignition, hood;

	/**
	 * Arrays indexed by a status bit: 0 or 1 selects that entry and any other digit selects entry
	 * 2, so each array needs at least three entries.
	 */
	private String[] trunk, external_selector, security_system_state, remote_starter;

	/**
	 * Twenty-four character bit string, left-padded with zeros, with index 0 as the highest bit;
	 * it is also cached as Cars.extendedStatusValue.
	 */
	private String binary_extended_status;

	/**
	 * Bit string read at the same positions as binary_extended_status. A '1' at a position lets
	 * the matching status bit be shown; a '0' selects entry 0 of the value array.
	 */
	private String binary_custom_device_capabilities;

	private String interfaceType;

	/**
	 * Display values for the extended rows. updateRequestExtendedStatusValue adds a row only for
	 * the fields that are non-null, so before the first decode none are shown.
	 */
	public String req_engine, req_door_lock, req_door_open, req_trunk, req_panic, req_ignition,
			req_hood, req_secure_armed, req_secure_triggered, req_dtc_code;

	/**
	 * Each array is indexed 0 when the device lacks the capability and otherwise by the status bit
	 * plus one, so each needs at least three entries.
	 */
	private String[] req_extended_remote, req_extended_security_system_state,
			req_extended_security_system_trigerred, req_extended_trunk, req_extended_locked,
			req_extended_external_selector, req_extended_dtc;

	/**
	 * Alert flags shown as on/off rows for plan-gated alerts; they are copied to the matching Cars
	 * entry so that statusView can restore them later.
	 */
	private boolean isbatteryAlertOn = false;

	private boolean isSpeedAlertOn = false;

	private boolean isLockdownAlertOn = false;

	private boolean isSmartfenceAlertOn = false;

	private boolean isHotspotAlertOn = false;

	/**
	 * Alert records read from TrackDatabase by updateInterfaceTypeNullValues; of these, only
	 * speedAlertToggleValue feeds the rows.
	 */
	protected ScheduleDataSet batteryAlert;

	protected ScheduleDataSet hotspot;

	protected ScheduleDataSet lockdownAlert;

	protected ScheduleDataSet smartFence;

	protected ScheduleDataSet speedAlert;

	/**
	 * Copy of the asset-history list from the last StatusTabCommand; whether it is non-null picks
	 * the first branch of that task's onPostExecute.
	 */
	private ArrayList<LocateHistoryData> locateHistoryData;

	/**
	 * Binds the views and the adapter, then loads every status string array once. The arrays must
	 * be loaded before loginSetUp or any decode, because the setCar methods index into them
	 * directly.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.status);
		appHeader = (AppHeader) findViewById(R.id.AppHeader);
		appHeader.setBackgroundResource(R.drawable.header_tab);
		appHeader.setHeaderText(getString(R.string.status_header));
		appHeader.thumbImageEnable(true);
		carTitle = (TextView) findViewById(R.id.title);
		timestamp = (TextView) findViewById(R.id.timestamp_value);
		timestamp.setText("");
		statusList = (ListView) findViewById(R.id.ListView01);
		statusList.setOnItemClickListener(this);
		statusList.setEmptyView(findViewById(R.id.empty));
		statusListAdapter = new StatusListAdapter();
		statusList.setAdapter(statusListAdapter);

		req_extended_remote = getResources().getStringArray(R.array.req_extended_remote);
		req_extended_security_system_state = getResources().getStringArray(
				R.array.req_extended_security_system_state);
		req_extended_security_system_trigerred = getResources().getStringArray(
				R.array.req_extended_security_system_trigerred);
		req_extended_trunk = getResources().getStringArray(R.array.req_extended_trunk);
		req_extended_locked = getResources().getStringArray(R.array.req_extended_locked);
		req_extended_external_selector =
				getResources().getStringArray(R.array.req_extended_external_selector);
		req_extended_dtc = getResources().getStringArray(R.array.req_extended_dtc);
		trunk = getResources().getStringArray(R.array.trunk);
		external_selector = getResources().getStringArray(R.array.external_selector);
		remote_starter = getResources().getStringArray(R.array.remote_starter);
		security_system_state = getResources().getStringArray(R.array.security_system_state);
		AppUtils.checkNetworkStatus(this);
		loginSetUp();
		registerListener();
	}

	/**
	 * Fills placeholder rows showing the status_update text before any reply arrives. The check
	 * with 2 gives ten rows and the check with 1 gives eight. Other types get three rows, plus
	 * membership unless the plan is international, three alert rows for GPS-basic plans and two
	 * for premium plans. The plan is read from getSelectedDevice(6). Each layout uses the same row
	 * order as the method that later fills real values for that type.
	 */
	private void arrayListDefaultView() {
		if (AppUtils.getAppUtilsObject().checkForInterfaceType(interfaceType, 2)) {
			if (mHeaderText != null && mValueText != null) {
				mHeaderText.clear();
				mValueText.clear();
				mProgressText.clear();
				timestamp.setText("");
			}
			mHeaderText.add(getString(R.string.status_remote_starter));
			mValueText.add(getString(R.string.status_update));
			mHeaderText.add(getString(R.string.status_door_lu));
			mValueText.add(getString(R.string.status_update));
			mHeaderText.add(getString(R.string.status_door_oc));
			mValueText.add(getString(R.string.status_update));
			mHeaderText.add(getString(R.string.status_trunk));
			mValueText.add(getString(R.string.status_update));
			mHeaderText.add(getString(R.string.status_panic));
			mValueText.add(getString(R.string.status_update));
			mHeaderText.add(getString(R.string.status_ignition));
			mValueText.add(getString(R.string.status_update));
			mHeaderText.add(getString(R.string.status_hood));
			mValueText.add(getString(R.string.status_update));
			mHeaderText.add(getString(R.string.status_dtc_code));
			mValueText.add(getString(R.string.status_update));
			mHeaderText.add(getString(R.string.status_security_system_state));
			mValueText.add(getString(R.string.status_update));
			mHeaderText.add(getString(R.string.status_security_system_triggered));
			mValueText.add(getString(R.string.status_update));
		} else if (AppUtils.getAppUtilsObject().checkForInterfaceType(interfaceType, 1)) {
			if (mHeaderText != null && mValueText != null) {
				mHeaderText.clear();
				mValueText.clear();
				mProgressText.clear();
				timestamp.setText("");
			}
			mHeaderText.add(getString(R.string.status_remote_starter));
			mValueText.add(getString(R.string.status_update));
			mHeaderText.add(getString(R.string.status_ignition));
			mValueText.add(getString(R.string.status_update));
			mHeaderText.add(getString(R.string.status_door_oc));
			mValueText.add(getString(R.string.status_update));
			mHeaderText.add(getString(R.string.status_security_system_state));
			mValueText.add(getString(R.string.status_update));
			mHeaderText.add(getString(R.string.status_trunk));
			mValueText.add(getString(R.string.status_update));
			mHeaderText.add(getString(R.string.status_panic));
			mValueText.add(getString(R.string.status_update));
			mHeaderText.add(getString(R.string.status_hood));
			mValueText.add(getString(R.string.status_update));
			mHeaderText.add(getString(R.string.status_valet));
			mValueText.add(getString(R.string.status_update));
		} else {
			if (mHeaderText != null && mValueText != null) {
				mHeaderText.clear();
				mValueText.clear();
				mProgressText.clear();
				timestamp.setText("");
			}
			mHeaderText.add(getString(R.string.status_airid));
			mValueText.add(getString(R.string.status_update));
			mHeaderText.add(getString(R.string.status_last_sent_command));
			mValueText.add(getString(R.string.status_update));
			mHeaderText.add(getString(R.string.status_last_locate_request));
			mValueText.add(getString(R.string.status_update));
			if (!AppUtils.getAppUtilsObject().checkForInternationalPlan(
					Helper.getInstance(getApplicationContext()).getSelectedDevice(6))) {
				mHeaderText.add(getString(R.string.status_motorclub_membership));
				mValueText.add(getString(R.string.status_update));
			}
			if (AppUtils.getAppUtilsObject().checkForGPSBasicPlan(
					Helper.getInstance(getApplicationContext()).getSelectedDevice(6))) {
				mHeaderText.add(getString(R.string.status_battery_alert));
				mValueText.add(getString(R.string.status_update));
				mHeaderText.add(getString(R.string.status_speed_alert));
				mValueText.add(getString(R.string.status_update));
				mHeaderText.add(getString(R.string.status_lockdown_alert));
				mValueText.add(getString(R.string.status_update));
			}
			if (AppUtils.getAppUtilsObject().checkForPremiumPlan(
					Helper.getInstance(getApplicationContext()).getSelectedDevice(6))) {
				mHeaderText.add(getString(R.string.status_smartfence_alert));
				mValueText.add(getString(R.string.status_update));
				mHeaderText.add(getString(R.string.status_hotspot_alert));
				mValueText.add(getString(R.string.status_update));
			}
		}
		// Builds the flags after all branches, so each layout gets exactly one false flag per row.
		for (@SuppressWarnings("unused") String row : mValueText) {
			mProgressText.add(false);
		}

		statusListAdapter.notifyDataSetChanged();
	}

	/**
	 * Item 0 reads Cancel while the READ_ACTIVE phase is pending and Refresh otherwise. It is
	 * disabled only when a call is running and the first phase has not finished, so a running
	 * request can be cancelled only between READ_CURRENT and READ_ACTIVE.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (isFirstCallUpdated) {
			menu.getItem(0).setTitle("Cancel");
		} else {
			menu.getItem(0).setTitle("Refresh");
		}
		if (isFirstCallUpdated && isCallMade) {
			menu.getItem(0).setEnabled(true);
		} else if (isCallMade) {
			menu.getItem(0).setEnabled(false);
		} else {
			menu.getItem(0).setEnabled(true);
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.status_menu, menu);
		return true;
	}

	/**
	 * It refreshes the current status of the car by sending status commands to
	 * the server, or cancels the running status request.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.refresh) {
			// Cancel path: restores the tabs and header, then clears binary_active_status so
			// setCarActiveStatusValues resets trunk, door, ignition and hood to status_update. The
			// rows are rebuilt as cancelled before the task is cancelled. AsyncTask then calls
			// onCancelled instead of onPostExecute, so these rows stay.
			if (isFirstCallUpdated) {
				RootTab.tabHost.getTabWidget().setEnabled(true);
				appHeader.thumbImageEnable(true);
				isCancelClicked = true;
				mProgressText.clear();
				for (@SuppressWarnings("unused")
				String row : mHeaderText) {
					mProgressText.add(false);
				}
				binary_active_status = null;
				setCarActiveStatusValues();
				updateReadCurrentValue();
				statusListAdapter.notifyDataSetChanged();
				sendCommand.cancel(true);
				isFirstCallUpdated = false;
				isCallMade = false;
			} else {
				// Refresh path: live accounts go through doAction with the yes text, which starts
				// a task; demo accounts only get the demo dialog.
				isCancelClicked = false;
				if (ServerCommunication.isActive()) {
					appHeader.thumbImageEnable(false);
					doAction(getString(R.string.dialog_yes));
				} else {
					sDialogTitle = getString(R.string.demo);
					sDialogMessage = getString(R.string.msg_demo_status);
					showDialog(0);
				}
			}
		}
		return true;
	}

	/**
	 * Handles the dialog answers and the refresh request. "2" opens ParseResponse, the no text
	 * stops all spinners, and the yes text or "not_bt" sets every row spinning and starts a task.
	 * The task only starts when both the network check and ServerCommunication.isActive pass.
	 */
	@Override
	public void doAction(String data) {

		if (!TextUtils.isEmpty(data)) {

			if (data.equals("2")) {
				Intent responeIntent = new Intent(this, ParseResponse.class);
				startActivity(responeIntent);
			} else if (data.equals(getString(R.string.dialog_no))) {
				mProgressText.clear();
				for (@SuppressWarnings("unused")
				String row : mHeaderText) {
					mProgressText.add(false);
				}
				statusListAdapter.notifyDataSetChanged();
			} else if (data.equals(getString(R.string.dialog_yes)) || data.equals("not_bt")) {
				mProgressText.clear();
				for (@SuppressWarnings("unused")
				String row : mHeaderText) {
					mProgressText.add(true);
				}
				statusListAdapter.notifyDataSetChanged();
				// Re-read here so that the branch below follows the car selected now, not the
				// value stored by loginSetUp or statusView.
				interfaceType =
						Helper.getInstance(getApplicationContext()).getSelectedDevice(4);
				if (AppUtils.checkNetworkStatus(getApplicationContext()) && ServerCommunication.isActive()) {
					// The interface type decides which status command is sent
					if (AppUtils.getAppUtilsObject().checkForInterfaceType(interfaceType, 2)) {
						sendCommand = new SendCarCommand();
						sendCommand.execute(REQ_EXTENDED_STATUS);
					} else if (AppUtils.getAppUtilsObject().checkForInterfaceType(interfaceType,
							1)) {
						sendCommand = new SendCarCommand();
						sendCommand.execute(READ_CURRENT);
					} else {
						statusTabCommand = new StatusTabCommand();
						statusTabCommand.execute();
					}
				} else {
					// Without a network or a live session, the spinner flags are reset and the
					// offline message is shown; no task starts.
					mProgressText.clear();
					for (@SuppressWarnings("unused")
					String row : mHeaderText) {
						mProgressText.add(false);
					}
					sDialogMessage = getString(R.string.offline_message);
					showDialog(0);
				}
			}
		}
	}

	/**
	 * Builds rows for interface types that match neither check, using the fields restored from
	 * cache or fetched by StatusTabCommand. Alert records 0 to 3 are read for
	 * getSelectedDevice(2). The air id, last-command and last-locate rows fall back to
	 * status_not_available when their data is missing. Membership and alert rows are gated by plan
	 * exactly as in arrayListDefaultView, so the placeholders and the final rows match.
	 */
	private void updateInterfaceTypeNullValues() {
		TrackDatabase trackDatabase = TrackDatabase.getInstance(getApplicationContext());
		speedAlert =
				trackDatabase.getAlertData(0, Helper.getInstance(
						getApplicationContext()).getSelectedDevice(2));
		lockdownAlert =
				trackDatabase.getAlertData(1, Helper.getInstance(
						getApplicationContext()).getSelectedDevice(2));
		smartFence =
				trackDatabase.getAlertData(2, Helper.getInstance(
						getApplicationContext()).getSelectedDevice(2));
		hotspot =
				trackDatabase.getAlertData(3, Helper.getInstance(
						getApplicationContext()).getSelectedDevice(2));

		if (mHeaderText != null && mValueText != null) {
			mHeaderText.clear();
			mValueText.clear();
			mProgressText.clear();
		}
		mHeaderText.add(getString(R.string.status_airid));
		if (!TextUtils.isEmpty(airId)) {
			AppUtils.writeLog("air id value" + airId);
			mValueText.add(airId);
		} else {
			mValueText.add(getString(R.string.status_not_available));
		}

		// The description goes on a second title line after a newline and the time goes in the
		// value column; both must be non-empty, or the row shows status_not_available.
		if (!TextUtils.isEmpty(locateDescription) && !TextUtils.isEmpty(lastSentTime)) {
			mHeaderText.add(getString(R.string.status_last_sent_command) + "\n"
					+ locateDescription);
			mValueText.add(lastSentTime);
		} else {
			mHeaderText.add(getString(R.string.status_last_sent_command));
			mValueText.add(getString(R.string.status_not_available));
		}

		if (!TextUtils.isEmpty(lastLocateAddress) && !TextUtils.isEmpty(lastLocateTime)) {
			mHeaderText.add(getString(R.string.status_last_locate_request) + "\n"
					+ lastLocateAddress);
			mValueText.add(lastLocateTime);
		} else {
			mHeaderText.add(getString(R.string.status_last_locate_request));
			mValueText.add(getString(R.string.status_not_available));
		}
		if (!AppUtils.getAppUtilsObject().checkForInternationalPlan(
				Helper.getInstance(getApplicationContext()).getSelectedDevice(6))) {
			if (membership_value != null) {
				mHeaderText.add(getString(R.string.status_motorclub_membership));
				mValueText.add(membership_value);
			} else {
				mHeaderText.add(getString(R.string.status_motorclub_membership));
				mValueText.add(getString(R.string.status_not_available));
			}
		}

		if (AppUtils.getAppUtilsObject().checkForGPSBasicPlan(
				Helper.getInstance(getApplicationContext()).getSelectedDevice(6))) {
			// The battery flag comes from the database and the speed and lockdown flags from their
			// records. Values restored by statusView are replaced here for GPS-basic plans.
			isbatteryAlertOn =
					trackDatabase.getBatteryAlertStatus(Helper.getInstance(
							getApplicationContext()).getSelectedDevice(2));
			isSpeedAlertOn = speedAlert.speedAlertToggleValue;
			isLockdownAlertOn = lockdownAlert.speedAlertToggleValue;
			// Only the first Cars entry whose deviceId equals deviceID gets the flags; the loop
			// stops at that match.
			if (ViperApplication.cars != null) {
				for (Cars cars : ViperApplication.cars) {
					if (cars.deviceId.equals(deviceID)) {
						cars.isbatteryAlertOn = isbatteryAlertOn;
						cars.isSpeedAlertOn = isSpeedAlertOn;
						cars.isLockdownAlertOn = isLockdownAlertOn;
						break;
					}
				}
			}
			if (isbatteryAlertOn) {
				mHeaderText.add(getString(R.string.status_battery_alert));
				mValueText.add(getString(R.string.status_on));
			} else {
				mHeaderText.add(getString(R.string.status_battery_alert));
				mValueText.add(getString(R.string.status_off));
			}

			if (isSpeedAlertOn) {
				mHeaderText.add(getString(R.string.status_speed_alert));
				mValueText.add(getString(R.string.status_on));
			} else {
				mHeaderText.add(getString(R.string.status_speed_alert));
				mValueText.add(getString(R.string.status_off));
			}
			if (isLockdownAlertOn) {
				mHeaderText.add(getString(R.string.status_lockdown_alert));
				mValueText.add(getString(R.string.status_on));
			} else {
				mHeaderText.add(getString(R.string.status_lockdown_alert));
				mValueText.add(getString(R.string.status_off));
			}
		}
		if (AppUtils.getAppUtilsObject().checkForPremiumPlan(
				Helper.getInstance(getApplicationContext()).getSelectedDevice(6))) {
			isSmartfenceAlertOn = smartFence.speedAlertToggleValue;
			isHotspotAlertOn = hotspot.speedAlertToggleValue;
			if (ViperApplication.cars != null) {
				for (Cars cars : ViperApplication.cars) {
					if (cars.deviceId.equals(deviceID)) {
						cars.isSmartfenceAlertOn = isSmartfenceAlertOn;
						cars.isHotspotAlertOn = isHotspotAlertOn;
						break;
					}
				}
			}
			if (isSmartfenceAlertOn) {
				mHeaderText.add(getString(R.string.status_smartfence_alert));
				mValueText.add(getString(R.string.status_on));
			} else {
				mHeaderText.add(getString(R.string.status_smartfence_alert));
				mValueText.add(getString(R.string.status_off));
			}
			if (isHotspotAlertOn) {
				mHeaderText.add(getString(R.string.status_hotspot_alert));
				mValueText.add(getString(R.string.status_on));
			} else {
				mHeaderText.add(getString(R.string.status_hotspot_alert));
				mValueText.add(getString(R.string.status_off));
			}
		}
		// Flags are built after every conditional row has been added, so the list matches
		// whichever rows the plan allowed.
		for (@SuppressWarnings("unused")
		String row : mHeaderText) {
			mProgressText.add(false);
		}
		statusListAdapter.notifyDataSetChanged();
	}

	@Override
	protected void loginSetUp() {
		carTitle.setText("My Car");
		if (ServerCommunication.isActive()) {
			carName = Helper.getInstance(getApplicationContext()).getSelectedDevice(3);
			airId = Helper.getInstance(getApplicationContext()).getSelectedDevice(0);
			assetID = Helper.getInstance(getApplicationContext()).getSelectedDevice(1);
			deviceID = Helper.getInstance(getApplicationContext()).getSelectedDevice(2);
			binary_custom_device_capabilities = Helper.getInstance(getApplicationContext()).getSelectedDevice(5);
			interfaceType = Helper.getInstance(getApplicationContext()).getSelectedDevice(4);
			carTitle.setText(carName);
			appHeader.setThumbImage();
			arrayListDefaultView();
			removeSharedPrefValue("deviceId");
		} else {
			carTitle.setText("Demo");
			demoListValues();
			appHeader.resetThumbImage();
		}
	}

	/**
	 * Nine fixed placeholder rows: the extended layout's titles without the DTC row.
	 */
	private void demoListValues() {
		if (mHeaderText != null && mValueText != null) {
			mHeaderText.clear();
			mValueText.clear();
			mProgressText.clear();
		}
		mHeaderText.add(getString(R.string.status_remote_starter));
		mValueText.add(getString(R.string.status_update));
		mHeaderText.add(getString(R.string.status_door_lu));
		mValueText.add(getString(R.string.status_update));
		mHeaderText.add(getString(R.string.status_door_oc));
		mValueText.add(getString(R.string.status_update));
		mHeaderText.add(getString(R.string.status_trunk));
		mValueText.add(getString(R.string.status_update));
		mHeaderText.add(getString(R.string.status_panic));
		mValueText.add(getString(R.string.status_update));
		mHeaderText.add(getString(R.string.status_ignition));
		mValueText.add(getString(R.string.status_update));
		mHeaderText.add(getString(R.string.status_hood));
		mValueText.add(getString(R.string.status_update));
		mHeaderText.add(getString(R.string.status_security_system_state));
		mValueText.add(getString(R.string.status_update));
		mHeaderText.add(getString(R.string.status_security_system_triggered));
		mValueText.add(getString(R.string.status_update));
		for (@SuppressWarnings("unused")
		String row : mHeaderText) {
			mProgressText.add(false);
		}
		statusListAdapter.notifyDataSetChanged();
	}

	@Override
	protected void notifyCars() {
		AppUtils.writeLog("Inside notify cars of status tab");
		if (ServerCommunication.isActive()) {
			statusView();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		statusView();
	}

	/**
	 * It refreshes the current list
	 */
	private void statusView() {
		// Reset here so that after returning to the screen the menu item reads Refresh, even if a
		// poll was pending when the screen was left.
		isFirstCallUpdated = false;
		if (ServerCommunication.isActive()) {

			carName = Helper.getInstance(getApplicationContext()).getSelectedDevice(3);
			carTitle.setText(carName);
			airId = Helper.getInstance(getApplicationContext()).getSelectedDevice(0);
			assetID = Helper.getInstance(getApplicationContext()).getSelectedDevice(1);
			deviceID = Helper.getInstance(getApplicationContext()).getSelectedDevice(2);
			interfaceType =
					Helper.getInstance(getApplicationContext()).getSelectedDevice(4);
			binary_custom_device_capabilities =
					Helper.getInstance(getApplicationContext()).getSelectedDevice(5);

			// Restores from cache in priority order: extended status first, then current status,
			// then the text fields. Only the first Cars entry matching deviceID is used. If the
			// car list is null, the rows are left unchanged.
			if (ViperApplication.cars != null) {
				for (Cars cars : ViperApplication.cars) {
					if (cars.deviceId.equals(deviceID)) {
						if (cars.extendedStatusValue != null
								&& cars.extendedStatusValue.length() > 0) {
							binary_extended_status = cars.extendedStatusValue;
							binary_custom_device_capabilities = cars.customerDeviceCapabilitiesStatusValue;
							setCarExtendedStatusValues();
							updateRequestExtendedStatusValue();
							timestamp.setText(cars.timeStampValue);
							statusListAdapter.notifyDataSetChanged();
						}

						else if (cars.currentStatusValue != null
								&& cars.currentStatusValue.length() > 0) {
							binary_custom_status = cars.currentStatusValue;
							setCarCurrentStatus();
							// isCancelClicked is forced true for one call, so the active-status
							// rows show request_cancelled without spinners instead of spinning
							// placeholders. The flag is then restored. If an active status is
							// cached too and Cancel was not pressed, the rows are rebuilt from
							// both values.
							boolean currentStatus = isCancelClicked;
							isCancelClicked = true;
							updateReadCurrentValue();
							isCancelClicked = currentStatus;
							timestamp.setText(cars.timeStampValue);
							if (!isCancelClicked) {
								if (cars.activeStatusValue != null
										&& cars.activeStatusValue.length() > 0) {
									binary_active_status = cars.activeStatusValue;
									setCarActiveStatusValues();
									updateInterfaceTypeOneValues();
									timestamp.setText(cars.timeStampValue);
								}
							}
							statusListAdapter.notifyDataSetChanged();
						}

						else if (cars.statusLastSentDescription == null
								&& cars.statusLocateAddress == null && cars.statusLocateTime == null
								&& cars.statusLastSentTime == null
								&& cars.statusMembershipValues == null) {
							if (cars.statusLocateAddress == null
									&& cars.statusLastSentDescription == null
									&& cars.statusLocateTime == null
									&& cars.statusLastSentTime == null
									&& cars.statusMembershipValues == null && !cars.isbatteryAlertOn
									&& !cars.isSpeedAlertOn && !cars.isLockdownAlertOn
									&& !cars.isSmartfenceAlertOn && !cars.isHotspotAlertOn) {
								if (cars.statusMembershipValues == null
										&& cars.statusAirId == null) {
									arrayListDefaultView();
								} else {
									airId = cars.airId;
									lastLocateAddress = cars.statusLocateAddress;
									lastLocateTime = cars.statusLocateTime;
									locateDescription = cars.statusLastSentDescription;
									lastSentTime = cars.statusLastSentTime;
									membership_value = cars.statusMembershipValues;
									updateInterfaceTypeNullValues();
									timestamp.setText(cars.timeStampValue);
									statusListAdapter.notifyDataSetChanged();
								}

							} else {
								lastLocateAddress = cars.statusLocateAddress;
								lastLocateTime = cars.statusLocateTime;
								locateDescription = cars.statusLastSentDescription;
								lastSentTime = cars.statusLastSentTime;
								membership_value = cars.statusMembershipValues;
								isbatteryAlertOn = cars.isbatteryAlertOn;
								isSpeedAlertOn = cars.isSpeedAlertOn;
								isLockdownAlertOn = cars.isLockdownAlertOn;
								isSmartfenceAlertOn = cars.isSmartfenceAlertOn;
								isHotspotAlertOn = cars.isHotspotAlertOn;
								updateInterfaceTypeNullValues();
								timestamp.setText(cars.timeStampValue);
								statusListAdapter.notifyDataSetChanged();
							}
						} else {
							// At least one cached text field exists, so the cached values are
							// restored and the rows rebuilt; alert flags come from the database
							// inside updateInterfaceTypeNullValues.
							lastLocateAddress = cars.statusLocateAddress;
							lastLocateTime = cars.statusLocateTime;
							locateDescription = cars.statusLastSentDescription;
							lastSentTime = cars.statusLastSentTime;
							membership_value = cars.statusMembershipValues;
							updateInterfaceTypeNullValues();
							timestamp.setText(cars.timeStampValue);
							statusListAdapter.notifyDataSetChanged();
						}
						break;
					}
				}
			}
		} else {
			// Demo accounts see the demo rows and a dialog every time the screen resumes.
			demoListValues();
			sDialogTitle = getString(R.string.demo);
			sDialogMessage = getString(R.string.msg_demo_status);
			showDialog(0);
		}
	}

	/**
	 * It converts the hexa decimal extended status received from server into a
	 * 24 digit binary value, if the device capabilities are known
	 * 
	 * @param commandType
	 *        - command the value was received for
	 * @param app_message
	 *        - hexa decimal value
	 * @return - false if the device capabilities are missing
	 */
	private boolean convertHexToBinary(String commandType, String app_message) {
		// Example: "00FF01" parses to 65281, whose binary form "1111111100000001" has 16 digits.
		// %24s pads it with eight spaces that turn into '0', giving "000000001111111100000001".
		// The method returns true for any command type once the capabilities string has six or
		// more characters, but only REQ_EXTENDED_STATUS updates the field. parseInt throws
		// NumberFormatException on non-hex input, which is why the caller checks AppUtils.isHex
		// first.
		if (binary_custom_device_capabilities != null
				&& binary_custom_device_capabilities.length() >= 6) {
			if (commandType.equals(REQ_EXTENDED_STATUS)) {
				binary_extended_status =
						String.format("%24s",
								Integer.toBinaryString(Integer.parseInt(app_message, 16)))
								.replaceAll(" ", "0");
			}
			return true;
		} else {
			return false;
		}

	}

	/**
	 * It converts the hexa decimal value received from server into an 8 digit
	 * binary value for the current or active status
	 * 
	 * @param commandType
	 *        - command the value was received for
	 * @param app_message
	 *        - hexa decimal value
	 */
	public void convertHexToBinaryValues(String commandType, String app_message) {
		// Example: "05" parses to 5, becomes "101", is padded to "     101" and ends as
		// "00000101". Two hex digits never exceed eight bits, so the result is always eight
		// characters. Any other command type leaves both fields unchanged.
		if (commandType.equals(READ_CURRENT)) {
			binary_custom_status =
					String.format("%8s", Integer.toBinaryString(Integer.parseInt(app_message, 16)))
							.replaceAll(" ", "0");
		} else if (commandType.equals(READ_ACTIVE)) {
			binary_active_status =
					String.format("%8s", Integer.toBinaryString(Integer.parseInt(app_message, 16)))
							.replaceAll(" ", "0");
		}
	}

	/**
	 * It sends the given poll command for the selected device, unless the
	 * running status task was cancelled
	 * 
	 * @throws JSONException
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	private PollCommand sendCommand(String commandType) throws ClientProtocolException,
			JSONException, IOException {
		// Returns null without polling when no SendCarCommand is stored or when it was cancelled.
		// Every poll in that task passes through here, so a cancel between polls stops the chain.
		// The device id is read fresh from getSelectedDevice(2) on each call.
		PollCommand pollCommand = null;
		if (sendCommand == null || sendCommand.isCancelled()) {
			return pollCommand;
		}
		String deviceId =
				Helper.getInstance(getApplicationContext())
						.getSelectedDevice(2);
		pollCommand =
				ServerCommunication.getInstance(getApplicationContext()).parsePollCommand(deviceId,
						commandType);

		return pollCommand;
	}

	/**
	 * Handles interface types that match neither check. In the background it fetches the asset
	 * history and asset details, derives the last command, last locate and membership, and caches
	 * them on the matching car. The rows are then rebuilt when the task ends.
	 */
	public class StatusTabCommand extends AsyncTask<Void, Void, Object> {
		@Override
		protected void onPreExecute() {
			// The tabs and the header thumb stay disabled for the whole run; onPostExecute
			// re-enables them.
			RootTab.tabHost.getTabWidget().setEnabled(false);
			appHeader.thumbImageEnable(false);
			super.onPreExecute();
		}

		String time;

		@Override
		protected Object doInBackground(Void... params) {
			// Clears the previous run's values first, so a history without a matching entry shows
			// status_not_available instead of old data.
			String planName = null;
			Object lastSentCommandResponse = null;
			isCallMade = true;
			time = null;
			lastSentCommand = null;
			lastSentTime = null;
			lastLocateAddress = null;
			lastLocateTime = null;
			locateDescription = null;
			membership_value = null;
			try {
				// Index 0 holds airId, and the readAsset entries are appended after it.
				mCarInfoData = new CarInfoData();
				mCarInfoData.carInfoData.add(airId);
				// The plan of the first car whose flag is "true" decides whether locate entries
				// are searched in the history below.
				for (Cars cars : ViperApplication.cars) {
					if (cars.flag.equals("true")) {
						planName = cars.planName;
						break;
					}
				}
				lastSentCommandResponse =
						ServerCommunication.getInstance(StatusTab.this).getAssetHistory(assetID,
								true);
				// Only a list is parsed. Any other response, such as an Integer that onPostExecute
				// treats as an error code, skips the parsing and is returned as the task result.
				if (lastSentCommandResponse instanceof ArrayList<?>) {
					locateHistoryData = (ArrayList<LocateHistoryData>) ((ArrayList<LocateHistoryData>) lastSentCommandResponse)
							.clone();
					if (locateHistoryData != null && !locateHistoryData.isEmpty()) {
						int indexSize = locateHistoryData.size();
						AppUtils.writeLog("index size" + indexSize);
						boolean isHomeCommands = false;
						boolean isLocateCommand = false;
						// Scans from index 0 and keeps the first entry of each kind. A description
						// containing the remote, arm, disarm, trunk or panic text becomes the last
						// sent command. On a GPS-basic plan, the first description containing
						// "Locate" supplies the locate address and time. The loop stops once both
						// have been found.
						for (int index = 0; index < indexSize; index++) {
							LocateHistoryData locateHistoryList = locateHistoryData.get(index);
							if (!isHomeCommands
									&& (AppUtils.containsInCaseSensitive(
											locateHistoryList.description,
											getString(R.string.remote_command_case)) || AppUtils
											.containsInCaseSensitive(locateHistoryList.description,
													getString(R.string.arm_command_case))
											|| AppUtils.containsInCaseSensitive(
													locateHistoryList.description,
													getString(R.string.disarm_command_case))
											|| AppUtils.containsInCaseSensitive(
													locateHistoryList.description,
													getString(R.string.trunk_command_case)) || AppUtils
												.containsInCaseSensitive(
														locateHistoryList.description,
														getString(R.string.panic_command_case)))) {

								lastSentCommand = locateHistoryList.description;
								lastSentTime = locateHistoryList.date;
								isHomeCommands = true;
							} else if (AppUtils.getAppUtilsObject().checkForGPSBasicPlan(
									planName)
									&& !isLocateCommand
									&& locateHistoryList.description.contains("Locate")) {
								lastLocateAddress = locateHistoryList.address;
								lastLocateTime = locateHistoryList.date;
								isLocateCommand = true;
							}
							if (isHomeCommands && isLocateCommand) {
								break;
							}
						}

						// Maps the raw description to display text by whole-string,
						// case-insensitive match. For example, a description equal to the arm text
						// shows lock_command, and one equal to the disarm text shows
						// unlock_command. A description that only contains a keyword matches none
						// of these, so locateDescription stays null and the row shows
						// status_not_available.
						if (lastSentCommand != null) {
							if (lastSentCommand.equalsIgnoreCase(getString(R.string.remote_command_case))
									|| lastSentCommand.equalsIgnoreCase(getString(R.string.start_command_case))
									|| lastSentCommand.equalsIgnoreCase(getString(R.string.remote_start_command_case))) {
								locateDescription = getString(R.string.start_command);
							}
							if (lastSentCommand.equalsIgnoreCase(getString(R.string.lock_command_case))
									|| lastSentCommand.equalsIgnoreCase(getString(R.string.arm_command_case))) {
								locateDescription = getString(R.string.lock_command);
							}

							if (lastSentCommand.equalsIgnoreCase(getString(R.string.unlock_command_case))
									|| lastSentCommand.equalsIgnoreCase(getString(R.string.disarm_command_case))) {
								locateDescription = getString(R.string.unlock_command);
							}
							if (lastSentCommand.equalsIgnoreCase(getString(R.string.trunk_command_case))) {
								locateDescription = getString(R.string.trunk_command);
							}
							if (lastSentCommand.equalsIgnoreCase(getString(R.string.panic_command_case))) {
								locateDescription = getString(R.string.panic_command);
							}

						}
						// The rows are rebuilt on the UI thread, where the list reads them.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								updateLocateDescriptionValue();
								if (!TextUtils.isEmpty(time)) {
									timestamp.setText(time);
								}
								statusListAdapter.notifyDataSetChanged();
							}
						});

						// Only non-empty values overwrite the cache, so an earlier cached command
						// or locate survives a history without one; the timestamp is refreshed on
						// every pass.
						if (ViperApplication.cars != null) {
							for (Cars cars : ViperApplication.cars) {
								if (cars.deviceId.equals(deviceID)) {
									if (!TextUtils.isEmpty(lastSentTime)) {
										cars.statusLastSentTime = lastSentTime;
									}
									if (!TextUtils.isEmpty(locateDescription)) {
										cars.statusLastSentDescription = locateDescription;
									}
									if (!TextUtils.isEmpty(lastLocateTime)) {
										cars.statusLocateTime = lastLocateTime;
									}
									if (!TextUtils.isEmpty(lastLocateAddress)) {
										cars.statusLocateAddress = lastLocateAddress;
									}
									cars.timeStampValue = getTimeStampValue();
									time = cars.timeStampValue;
									break;
								}
							}
						}
					}
				}

				// The asset details are appended only when readAsset returned data with errorCode
				// 0.
				CarInfoData carInfoData =
						ServerCommunication.getInstance(getApplicationContext()).readAsset(assetID);
				if (carInfoData != null && carInfoData.carInfoData != null
						&& carInfoData.errorCode == 0) {
					mCarInfoData.carInfoData.addAll(carInfoData.carInfoData);
				}

				// Because index 0 holds airId, more than five entries means readAsset supplied at
				// least five, so its entry at index 4 (index 5 of mCarInfoData) exists. That
				// entry, passed through AppUtils.function, becomes the membership text.
				if (mCarInfoData != null && mCarInfoData.carInfoData.size() > 5) {
					String data =
							AppUtils.function(carInfoData.carInfoData.get(4), true);
					membership_value = data;
				}
				// The membership is cached together with the air id and a new timestamp; time
				// keeps the newest stamp for onPostExecute to show.
				if (membership_value != null) {
					if (ViperApplication.cars != null) {
						for (Cars cars : ViperApplication.cars) {
							if (cars.deviceId.equals(deviceID)) {
								cars.statusAirId = airId;
								cars.statusMembershipValues = membership_value;
								cars.timeStampValue = getTimeStampValue();
								time = cars.timeStampValue;
								break;
							}
						}
					}

				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return lastSentCommandResponse;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Re-enables the tabs and header. Both branches below rebuild the rows with
			// updateInterfaceTypeNullValues; the first also clears isCallMade, shows the new
			// timestamp and caches the air id on the matching car.
			if (RootTab.tabHost != null) {
				RootTab.tabHost.getTabWidget().setEnabled(true);
			}
			appHeader.thumbImageEnable(true);
			if (!isCancelled()) {
				// Show the fetched history and asset details for the car
				if (locateHistoryData != null || mCarInfoData != null) {
					isCallMade = false;
					if (!TextUtils.isEmpty(time)) {
						timestamp.setText(time);
					}
					if (ViperApplication.cars != null) {
						for (Cars cars : ViperApplication.cars) {
							if (cars.deviceId.equals(deviceID)) {
								cars.statusAirId = airId;
								break;
							}
						}
					}
					updateInterfaceTypeNullValues();
				} else {
					updateInterfaceTypeNullValues();
				}
				// An Integer result is treated as an error code. A non-zero code replaces the
				// dialog message with friendly text, and 31 also shows dialog 98. Dialog 0 is then
				// shown for any Integer, including 0.
				if (result instanceof Integer) {
					isCallMade = false;
					if ((Integer) result != 0) {
						sDialogMessage =
								AppUtils.getAppUtilsObject().getUserFriendlyErrorMessage(
										getApplicationContext(), (Integer) result, null);
					}
					if ((Integer) result == 31) {
						showDialog(98);
					}
					showDialog(0);
				}
			}

			super.onPostExecute(result);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * It polls the car for its status and shows the received values in the
	 * list
	 */
	private class SendCarCommand extends AsyncTask<String, Void, PollCommand> {

		@Override
		protected void onPreExecute() {
			RootTab.tabHost.getTabWidget().setEnabled(false);
			appHeader.thumbImageEnable(false);
			super.onPreExecute();
		}

		/**
		 * Latest poll reply. Each early return hands it to onPostExecute, and the catch blocks
		 * replace it with an empty PollCommand.
		 */
		private PollCommand message = null;

		/**
		 * Set when a poll fails or a phase is skipped; onPostExecute reads it only when the
		 * reply's status code is non-zero.
		 */
		private boolean errorStatuscode = false;

		/**
		 * Starts as the command passed to execute and switches to the support or READ_ACTIVE name
		 * as later polls are sent; onPostExecute branches on its final value.
		 */
		private String statusCommandType;

		/**
		 * Timestamp written to the cached car by the latest successful decode; it is shown on the
		 * UI thread after the work is done.
		 */
		String time;

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			statusListAdapter.notifyDataSetChanged();

		}

		@Override
		protected PollCommand doInBackground(String... command) {
			// Marking the call as running disables the menu item until READ_CURRENT has been
			// decoded.
			statusCommandType = command[0];
			isCallMade = true;
			isError31 = false;
			time = null;

			try {
				message = sendCommand(statusCommandType);
				// A null reply comes from a missing or cancelled task, and a non-zero status skips
				// decoding; both end with errorStatuscode set.
				if (message != null && message.responseSummary.mStatusCode == 0) {
					String app_msg = message.responseSummary.appMessage;
					/**
					 * It handles extended status command
					 */
					if (statusCommandType.equals(REQ_EXTENDED_STATUS)) {
						if (!TextUtils.isEmpty(app_msg)) {
							// Each substring is taken only when the reply is long enough, so short
							// replies leave empty strings that fail the checks instead of
							// throwing. For example, a 20-character reply gets the first three
							// parts but not the fourth, because that test needs more than 20
							// characters.
							int applength = app_msg.length();
							String applength_validation1 = "";
							String applength_validation2 = "";
							String applength_validation3 = "";
							String applength_validation4 = "";

							if (applength >= 2)
								applength_validation1 = app_msg.substring(0, 2);
							if (applength >= 14)
								applength_validation2 = app_msg.substring(12, 14);
							if (applength >= 18)
								applength_validation3 = app_msg.substring(14, 18);
							if (applength > 20)
								applength_validation4 = app_msg.substring(18, 20);

							// An accepted extended reply is exactly 26 characters, with "02" at
							// 0-1, "75" at 12-13, "00CE" at 14-17 and "03" at 18-19. Its last six
							// characters, at 20-25, carry the 24 status bits.
							if (app_msg.length() == 26 && applength_validation1.equals("02")
									&& applength_validation2.equals("75")
									&& applength_validation3.equals("00CE")
									&& applength_validation4.equals("03")) {

								if (app_msg.length() >= 6) {

									String app_converted_msg =
											"" + app_msg.substring(app_msg.length() - 6);

									AppUtils.writeLog("App_MSG 6 digits" + app_converted_msg);
									if (AppUtils.isHex(app_converted_msg)) {
										AppUtils.writeLog("status command Type" + statusCommandType);
										// When convertHexToBinary returns false because the
										// capabilities are missing or short, the 31 message is
										// shown, the same as for a malformed reply.
										if (convertHexToBinary(statusCommandType, app_converted_msg)) {
											AppUtils.writeLog("binary_extended_status"
													+ binary_extended_status.charAt(16));
											// Bit 16 set triggers the support poll. If that poll
											// fails, its reply is returned at once so
											// onPostExecute shows its error code. Otherwise the
											// car list is reloaded for the asset, and the
											// capabilities are re-read when the reload returns 0.
											if (binary_extended_status != null
													&& binary_extended_status.length() > 16
													&& binary_extended_status.charAt(16) == '1') {
												AppUtils.writeLog("Inside if"
														+ binary_extended_status.charAt(16));
												statusCommandType = REQ_EXTENDED_STATUS_SUPPORT;
												PollCommand supportMessage = sendCommand(statusCommandType);
												if (supportMessage != null
														&& supportMessage.responseSummary.mStatusCode == 0) {
													AppUtils.writeLog("send asset id" + assetID);
													int result =
															AppUtils.getAppUtilsObject().getCarsList(
																	getApplicationContext(), assetID);
													AppUtils.writeLog("Result" + result);
													if (result == 0) {
														binary_custom_device_capabilities =
																Helper.getInstance(
																		getApplicationContext())
																		.getSelectedDevice(5);
														AppUtils.writeLog("new binary_custom_device_capabilities"
																+ binary_custom_device_capabilities);
													}
												} else {
													errorStatuscode = true;
													return supportMessage;
												}
											}
											// Caches the bits, the capabilities and a new
											// timestamp on the first matching car, so statusView
											// can show them without polling.
											if (ViperApplication.cars != null) {
												for (Cars cars : ViperApplication.cars) {
													if (cars.deviceId.equals(deviceID)) {
														cars.extendedStatusValue = binary_extended_status;
														cars.timeStampValue = getTimeStampValue();
														cars.customerDeviceCapabilitiesStatusValue = binary_custom_device_capabilities;
														time = cars.timeStampValue;
														break;
													}
												}
											}
											// The text values are computed on the worker thread,
											// while the row lists the adapter reads are rebuilt on
											// the UI thread.
											setCarExtendedStatusValues();
											runOnUiThread(new Runnable() {

												@Override
												public void run() {
													updateRequestExtendedStatusValue();
												}
											});
										} else {
											isError31 = true;
											showCustomAppMessage(getString(R.string.error_message_31,
													message));
										}
									} else {
										isError31 = true;
										showCustomAppMessage(getString(R.string.error_message_31,
												message));
									}
								}
							} else if (app_msg.length() == 20 && applength_validation1.equals("02")) {
								// A 20-character reply starting with "02" carries a response code
								// at characters 14-17. The five listed codes show
								// status_request_failed with the car name; any other code shows
								// the 31 message.
								String responseCode = app_msg.substring(14, 18);
								if (responseCode.equals("00C8")
										|| responseCode.equals("00CE")
										|| responseCode.equals("00D1")
										|| responseCode.equals("00D3")
										|| responseCode.equals("00D4")) {
									isError31 = true;
									showCustomDialogue(getString(R.string.status_request_failed,
											carName));
								} else {
									isError31 = true;
									showCustomAppMessage(getString(R.string.error_message_31,
											message));
								}
							} else {
								isError31 = true;
								showCustomAppMessage(getString(R.string.error_message_31, message));
							}
						} else {
							isError31 = true;
							showCustomAppMessage(getString(R.string.error_message_31, message));
						}
					}
					/**
					 * It handles the read current command
					 */
					else if (statusCommandType.equals(READ_CURRENT)) {
						// The reply is accepted only when it starts with "01" and is exactly ten
						// characters; applength_validation2 stays 0 for shorter replies, so they
						// fail. The last two characters hold the eight status bits: for example,
						// "05" gives "00000101".
						if (message != null && message.responseSummary.mStatusCode == 0) {
							app_msg = message.responseSummary.appMessage;

							if (TextUtils.isEmpty(app_msg)) {
								isError31 = true;
								showCustomAppMessage(getString(R.string.error_message_31, message));
							} else {
								int applength = app_msg.length();
								String applength_validation1 = "";
								int applength_validation2 = 0;

								if (applength >= 2)
									applength_validation1 = app_msg.substring(0, 2);
								if (applength >= 10)
									applength_validation2 = app_msg.length();

								if (!applength_validation1.equals("01") || applength_validation2 != 10) {
									isError31 = true;
									showCustomAppMessage(getString(R.string.error_message_31, message));
								} else {
									if (app_msg != null && app_msg.length() >= 6) {
										String app_converted_msg =
												"" + app_msg.substring(app_msg.length() - 2);
										if (AppUtils.isHex(app_converted_msg)) {
											statusCommandType = READ_CURRENT;
											convertHexToBinaryValues(statusCommandType,
													app_converted_msg);

											if (binary_custom_status != null) {
												if (ViperApplication.cars != null) {
													for (Cars cars : ViperApplication.cars) {
														if (cars.deviceId.equals(deviceID)) {
															cars.currentStatusValue = binary_custom_status;
															cars.timeStampValue = getTimeStampValue();
															time = cars.timeStampValue;
															break;
														}
													}
												}
											}
											// Once the values are set, the four current-status
											// keys are added. Setting isFirstCallUpdated turns on
											// the READ_ACTIVE phase below and lets the menu offer
											// Cancel while that phase runs.
											setCarCurrentStatus();
											hashMap.put("remote", remote);
											hashMap.put("security", security);
											hashMap.put("panic", panic);
											hashMap.put("valet", valet);
											isFirstCallUpdated = true;
											isCallMade = true;
											runOnUiThread(new Runnable() {

												@Override
												public void run() {
													// Shows the decoded current values, with spinning
													// placeholders in the active-status rows that
													// READ_ACTIVE will fill.
													updateReadCurrentValue();
												}
											});
										} else {
											isError31 = true;
											showCustomAppMessage(getString(R.string.error_message_31,
													message));

										}
									}
								}
							}
							// Posted whether or not decoding succeeded, so the list always redraws
							// after the READ_CURRENT step.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if (!TextUtils.isEmpty(time)) {
										timestamp.setText(time);
									}
									statusListAdapter.notifyDataSetChanged();
								}
							});
						} else {
							errorStatuscode = true;
						}
					}
					/**
					 * It handles the read active command
					 */
					if (isFirstCallUpdated) {
						// READ_ACTIVE is sent only after READ_CURRENT has been decoded; otherwise
						// errorStatuscode is set. If Cancel was pressed while the poll was out,
						// the reply is returned without being used.
						if (message.responseSummary.mStatusCode == 0) {
							message = sendCommand(READ_ACTIVE);
							if (message != null
									&& message.responseSummary.mStatusCode == 0) {
								if (isCancelClicked) {
									return message;
								}
								app_msg = message.responseSummary.appMessage;
								if (TextUtils.isEmpty(app_msg)) {
									isError31 = true;
									showCustomAppMessage(getString(R.string.error_message_31,
											message));
								} else {
									// Uses the same format as READ_CURRENT: "01" at the start,
									// exactly ten characters, and the last two hex digits
									// converted to eight bits.
									statusCommandType = READ_ACTIVE;
									int applength = app_msg.length();
									String applength_validation1 = "";
									int applength_validation2 = 0;

									if (applength >= 2)
										applength_validation1 = app_msg.substring(0, 2);
									if (applength >= 10)
										applength_validation2 = app_msg.length();
									applength_validation1 = app_msg.substring(0, 2);
									applength_validation2 = app_msg.length();

									if (!applength_validation1.equals("01")
											|| applength_validation2 != 10) {
										isError31 = true;
										showCustomAppMessage(getString(R.string.error_message_31,
												message));

									} else {
										if (app_msg != null && app_msg.length() >= 6) {
											String app_converted_msg =
													"" + app_msg.substring(app_msg.length() - 2);
											if (AppUtils.isHex(app_converted_msg)) {
												convertHexToBinaryValues(statusCommandType,
														app_converted_msg);
												// The active status is cached only when the request
												// was not cancelled, so a cancelled run never
												// overwrites the stored value.
												if (binary_active_status != null
														&& !isCancelClicked) {
													if (ViperApplication.cars != null) {
														for (Cars cars : ViperApplication.cars) {
															if (cars.deviceId.equals(deviceID)) {
																cars.activeStatusValue = binary_active_status;
																cars.timeStampValue = getTimeStampValue();
																time = cars.timeStampValue;
																break;
															}
														}
													}
												}
												// Sets the four active values and their keys on the
												// UI thread. This runnable is posted before
												// doInBackground returns, so it runs ahead of
												// onPostExecute, which then builds the rows from
												// these keys.
												runOnUiThread(new Runnable() {

													@Override
													public void run() {
														setCarActiveStatusValues();
														hashMap.put("ignition", ignition);
														hashMap.put("door", door);
														hashMap.put("trunks", trunks);
														hashMap.put("hood", hood);
													}
												});

											} else {
												isError31 = true;
												showCustomAppMessage(getString(R.string.error_message_31,
														message));

											}
										}
									}

								}
							} else {
								errorStatuscode = true;
							}
						} else {
							errorStatuscode = true;
						}
					} else {
						errorStatuscode = true;
					}
				} else {
					errorStatuscode = true;
				}
			} catch (ClientProtocolException e) {
				// Network or JSON failures return a PollCommand with a fresh ResponseSummary, and
				// its status code decides which branch of onPostExecute runs.
				message = new PollCommand();
				message.responseSummary = new ResponseSummary();
				e.printStackTrace();
			} catch (JSONException e) {
				message = new PollCommand();
				message.responseSummary = new ResponseSummary();
				e.printStackTrace();
			} catch (IOException e) {
				message = new PollCommand();
				message.responseSummary = new ResponseSummary();
				e.printStackTrace();
			}
			return message;
		}

		@Override
		protected void onPostExecute(PollCommand message) {
			if (RootTab.tabHost != null) {
				RootTab.tabHost.getTabWidget().setEnabled(true);
			}
			appHeader.thumbImageEnable(true);
			isFirstCallUpdated = false;
			isCallMade = false;
			if (!isCancelled()) {
				if (message == null) {
					isFirstCallUpdated = false;
					isCallMade = false;
					mProgressText.clear();
					for (@SuppressWarnings("unused")
					String row : mValueText) {
						mProgressText.add(false);
					}
					statusListAdapter.notifyDataSetChanged();
					showCustomDialog(88, carName);
				} else if (message.responseSummary.mStatusCode != 0) {
					isCallMade = false;
					if (errorStatuscode && isFirstCallUpdated) {
						updateReadCurrentValue();
						mProgressText.clear();
						for (@SuppressWarnings("unused")
						String row : mValueText) {
							mProgressText.add(false);
						}
						statusListAdapter.notifyDataSetChanged();
						showCustomDialog(message.responseSummary.mStatusCode,
								Helper.getInstance(getApplicationContext()).getSelectedDevice(3));

					} else if (errorStatuscode) {
						mProgressText.clear();
						for (@SuppressWarnings("unused")
						String row : mValueText) {
							mProgressText.add(false);
						}
						statusListAdapter.notifyDataSetChanged();
						showCustomDialog(message.responseSummary.mStatusCode,
								Helper.getInstance(getApplicationContext()).getSelectedDevice(3));
					} else {
						mProgressText.clear();
						for (@SuppressWarnings("unused")
						String row : mValueText) {
							mProgressText.add(false);
						}
						statusListAdapter.notifyDataSetChanged();
						showCustomDialog(message.responseSummary.mStatusCode,
								Helper.getInstance(getApplicationContext()).getSelectedDevice(3));
					}
				} else {
					// Extended replies, including runs that switched to the support command,
					// rebuild with the extended values. Current/active replies rebuild with
					// updateInterfaceTypeOneValues unless Cancel was pressed.
					if (statusCommandType.equals(REQ_EXTENDED_STATUS)
							|| statusCommandType.equals(REQ_EXTENDED_STATUS_SUPPORT)) {
						if (!TextUtils.isEmpty(time)) {
							timestamp.setText(time);
						}
						updateRequestExtendedStatusValue();
					} else if (!isCancelClicked) {
						if (!TextUtils.isEmpty(time)) {
							timestamp.setText(time);
						}
						updateInterfaceTypeOneValues();
					}
					statusListAdapter.notifyDataSetChanged();
				}
			}
			isError31 = false;
			super.onPostExecute(message);
		}
	}

	/**
	 * It sets remote starter, panic, valet and security values from the
	 * current status of the device
	 */
	private void setCarCurrentStatus() {
		// Example: "00000101" gives remote_starter[0] from character 3, external_selector[0] for
		// panic and valet from characters 4 and 6, and security_system_state[1] from character 7.
		// With no bits, all four show the status_update text.
		int status_index;
		if (binary_custom_status != null) {
			status_index =
					Integer.parseInt(new StringBuilder().append(binary_custom_status.charAt(3))
							.toString());
			remote = remote_starter[(status_index == 0 || status_index == 1) ? status_index : 2];
			status_index =
					Integer.parseInt(new StringBuilder().append(binary_custom_status.charAt(4))
							.toString());
			panic = external_selector[(status_index == 0 || status_index == 1) ? status_index : 2];
			status_index =
					Integer.parseInt(new StringBuilder().append(binary_custom_status.charAt(6))
							.toString());
			valet = external_selector[(status_index == 0 || status_index == 1) ? status_index : 2];
			status_index =
					Integer.parseInt(new StringBuilder().append(binary_custom_status.charAt(7))
							.toString());
			security = security_system_state[(status_index == 0 || status_index == 1) ? status_index
					: 2];
		} else {
			remote = getString(R.string.status_update);
			panic = getString(R.string.status_update);
			valet = getString(R.string.status_update);
			security = getString(R.string.status_update);
		}
	}

	/**
	 * It sets trunk, door, ignition and hood values from the active status of
	 * the device
	 */
	private void setCarActiveStatusValues() {
		// Characters 7, 5, 3 and 2 give trunk, door, ignition and hood; door and hood index the
		// trunk array, and ignition indexes external_selector. Example: "00100000" gives hood
		// trunk[1] and the other three entry 0.
		int status_index;
		if (binary_active_status != null) {
			status_index =
					Integer.parseInt(new StringBuilder().append(binary_active_status.charAt(7))
							.toString());
			trunks = trunk[(status_index == 0 || status_index == 1) ? status_index : 2];
			status_index =
					Integer.parseInt(new StringBuilder().append(binary_active_status.charAt(5))
							.toString());
			door = trunk[(status_index == 0 || status_index == 1) ? status_index : 2];
			status_index =
					Integer.parseInt(new StringBuilder().append(binary_active_status.charAt(3))
							.toString());
			ignition = external_selector[(status_index == 0 || status_index == 1) ? status_index : 2];
			status_index =
					Integer.parseInt(new StringBuilder().append(binary_active_status.charAt(2))
							.toString());
			hood = trunk[(status_index == 0 || status_index == 1) ? status_index : 2];
		} else {
			trunks = getString(R.string.status_update);
			door = getString(R.string.status_update);
			ignition = getString(R.string.status_update);
			hood = getString(R.string.status_update);
		}

	}

	/**
	 * This method is executed for set extended status values; a value is only
	 * read where the device capabilities support it
	 */
	private void setCarExtendedStatusValues() {
		// For each value, a '1' in the capabilities at a position picks entry status-bit plus one,
		// and a '0' picks entry 0. For example, capability 1 '1' with status 1 '1' gives
		// req_extended_remote[2]. Panic, armed and triggered accept either of two capability bits
		// and OR the two matching status bits. Both strings need at least 24 characters, or charAt
		// throws. A capabilities value equal to "null" is treated as missing.
		if (binary_custom_device_capabilities != null
				&& !binary_custom_device_capabilities.equals("null")
				&& binary_extended_status != null) {
			req_engine =
					req_extended_remote[Integer.parseInt(new StringBuilder().append(
							binary_custom_device_capabilities.charAt(1)).toString()) == 1 ? Integer
							.parseInt(new StringBuilder().append(binary_extended_status.charAt(1))
									.toString()) + 1 : 0];
			req_door_lock =
					req_extended_locked[Integer.parseInt(new StringBuilder().append(
							binary_custom_device_capabilities.charAt(7)).toString()) == 1 ? Integer
							.parseInt(new StringBuilder().append(binary_extended_status.charAt(7))
									.toString()) + 1 : 0];
			req_door_open =
					req_extended_trunk[Integer.parseInt(new StringBuilder().append(
							binary_custom_device_capabilities.charAt(15)).toString()) == 1 ? Integer
							.parseInt(new StringBuilder().append(binary_extended_status.charAt(15))
									.toString()) + 1 : 0];
			req_trunk =
					req_extended_trunk[Integer.parseInt(new StringBuilder().append(
							binary_custom_device_capabilities.charAt(14)).toString()) == 1 ? Integer
							.parseInt(new StringBuilder().append(binary_extended_status.charAt(14))
									.toString()) + 1 : 0];
			req_panic =
					req_extended_external_selector[(Integer.parseInt(new StringBuilder().append(
							binary_custom_device_capabilities.charAt(0)).toString()) == 1
							|| Integer.parseInt(new StringBuilder().append(
									binary_custom_device_capabilities.charAt(17)).toString()) == 1) ? (Integer
							.parseInt(new StringBuilder().append(binary_extended_status.charAt(0))
									.toString()) | Integer.parseInt(new StringBuilder().append(
							binary_extended_status.charAt(17)).toString())) + 1 : 0];
			req_ignition =
					req_extended_external_selector[Integer.parseInt(new StringBuilder().append(
							binary_custom_device_capabilities.charAt(5)).toString()) == 1 ? Integer
							.parseInt(new StringBuilder().append(binary_extended_status.charAt(5))
									.toString()) + 1 : 0];
			req_hood =
					req_extended_trunk[Integer.parseInt(new StringBuilder().append(
							binary_custom_device_capabilities.charAt(13)).toString()) == 1 ? Integer
							.parseInt(new StringBuilder().append(binary_extended_status.charAt(13))
									.toString()) + 1 : 0];
			req_secure_armed =
					req_extended_security_system_state[(Integer.parseInt(new StringBuilder().append(
							binary_custom_device_capabilities.charAt(6)).toString()) == 1 || Integer
							.parseInt(new StringBuilder().append(
									binary_custom_device_capabilities.charAt(19)).toString()) == 1) ? (Integer
							.parseInt(new StringBuilder().append(binary_extended_status.charAt(6))
									.toString()) | Integer.parseInt(new StringBuilder().append(
							binary_extended_status.charAt(19)).toString())) + 1 : 0];
			req_secure_triggered =
					req_extended_security_system_trigerred[(Integer.parseInt(new StringBuilder()
							.append(binary_custom_device_capabilities.charAt(3)).toString()) == 1 || Integer
							.parseInt(new StringBuilder().append(
									binary_custom_device_capabilities.charAt(18)).toString()) == 1) ? (Integer
							.parseInt(new StringBuilder().append(binary_extended_status.charAt(3))
									.toString()) | Integer.parseInt(new StringBuilder().append(
							binary_extended_status.charAt(18)).toString())) + 1 : 0];
			req_dtc_code =
					req_extended_dtc[Integer.parseInt(new StringBuilder().append(
							binary_custom_device_capabilities.charAt(23)).toString()) == 1 ? Integer
							.parseInt(new StringBuilder().append(binary_extended_status.charAt(23))
									.toString()) + 1 : 0];
		} else {
			req_engine = getString(R.string.status_update);
			req_door_lock = getString(R.string.status_update);
			req_door_open = getString(R.string.status_update);
			req_trunk = getString(R.string.status_update);
			req_panic = getString(R.string.status_update);
			req_ignition = getString(R.string.status_update);
			req_hood = getString(R.string.status_update);
			req_secure_armed = getString(R.string.status_update);
			req_secure_triggered = getString(R.string.status_update);
			req_dtc_code = getString(R.string.status_update);
		}

	}

	/**
	 * Rebuilds the rows for the check-with-1 interface in the same order as its placeholders. A
	 * row is added only for keys present in hashMap, and every spinner is turned off.
	 */
	private void updateInterfaceTypeOneValues() {
		if (!isError31) {
			mHeaderText.clear();
			mValueText.clear();
			mProgressText.clear();
		}
		if (hashMap.get("remote") != null) {
			mHeaderText.add(getString(R.string.status_remote_starter));
			mValueText.add(remote);
		}
		if (hashMap.get("ignition") != null) {
			mHeaderText.add(getString(R.string.status_ignition));
			mValueText.add(ignition);
		}
		if (hashMap.get("door") != null) {
			mHeaderText.add(getString(R.string.status_door_oc));
			mValueText.add(door);
		}
		if (hashMap.get("security") != null) {
			mHeaderText.add(getString(R.string.status_security_system_state));
			mValueText.add(security);
		}
		if (hashMap.get("trunks") != null) {
			mHeaderText.add(getString(R.string.status_trunk));
			mValueText.add(trunks);
		}
		if (hashMap.get("panic") != null) {
			mHeaderText.add(getString(R.string.status_panic));
			mValueText.add(panic);
		}
		if (hashMap.get("hood") != null) {
			mHeaderText.add(getString(R.string.status_hood));
			mValueText.add(hood);
		}
		if (hashMap.get("valet") != null) {
			mHeaderText.add(getString(R.string.status_valet));
			mValueText.add(valet);
		}
		for (@SuppressWarnings("unused")
		String row : mHeaderText) {
			mProgressText.add(false);
		}

	}

	/**
	 * Used after READ_CURRENT, on Cancel and on a cache restore. Ignition, door, trunk and hood
	 * are always listed. When cancelled, they show request_cancelled without a spinner and the
	 * stored value resets to status_update. Otherwise they show the value, or request_cancelled
	 * while it is still status_update, with the spinner on. Current-status rows appear only for
	 * present keys and never spin.
	 */
	private void updateReadCurrentValue() {
		if (!isError31) {
			mHeaderText.clear();
			mValueText.clear();
			mProgressText.clear();
		}

		if (hashMap.get("remote") != null) {
			mHeaderText.add(getString(R.string.status_remote_starter));
			mValueText.add(remote);
			mProgressText.add(false);
		}
		if (hashMap.get("ignition") != null) {
			mHeaderText.add(getString(R.string.status_ignition));
			if (isCancelClicked) {
				mValueText.add(getString(R.string.request_cancelled));
				mProgressText.add(false);
				ignition = getString(R.string.status_update);
			} else {
				if (ignition.equals(getString(R.string.status_update))) {
					mValueText.add(getString(R.string.request_cancelled));
				} else
					mValueText.add(ignition);
				mProgressText.add(true);
			}
		} else {
			mHeaderText.add(getString(R.string.status_ignition));
			if (isCancelClicked) {
				mValueText.add(getString(R.string.request_cancelled));
				mProgressText.add(false);
			} else {
				mValueText.add(getString(R.string.status_update));
				mProgressText.add(true);
			}
		}
		if (hashMap.get("door") != null) {
			mHeaderText.add(getString(R.string.status_door_oc));
			if (isCancelClicked) {
				mValueText.add(getString(R.string.request_cancelled));
				mProgressText.add(false);
				door = getString(R.string.status_update);
			} else {
				if (door.equals(getString(R.string.status_update))) {
					mValueText.add(getString(R.string.request_cancelled));
				} else
					mValueText.add(door);
				mProgressText.add(true);
			}
		} else {
			mHeaderText.add(getString(R.string.status_door_oc));
			if (isCancelClicked) {
				mValueText.add(getString(R.string.request_cancelled));
				mProgressText.add(false);
			} else {
				mValueText.add(getString(R.string.status_update));
				mProgressText.add(true);
			}
		}
		if (hashMap.get("security") != null) {
			mHeaderText.add(getString(R.string.status_security_system_state));
			mValueText.add(security);
			mProgressText.add(false);
		}
		if (hashMap.get("trunks") != null) {
			mHeaderText.add(getString(R.string.status_trunk));
			if (isCancelClicked) {
				mValueText.add(getString(R.string.request_cancelled));
				mProgressText.add(false);
				trunks = getString(R.string.status_update);
			} else {
				if (trunks.equals(getString(R.string.status_update))) {
					mValueText.add(getString(R.string.request_cancelled));
				} else
					mValueText.add(trunks);
				mProgressText.add(true);
			}
		} else {
			mHeaderText.add(getString(R.string.status_trunk));
			if (isCancelClicked) {
				mValueText.add(getString(R.string.request_cancelled));
				mProgressText.add(false);
			} else {
				mValueText.add(getString(R.string.status_update));
				mProgressText.add(true);
			}
		}
		if (hashMap.get("panic") != null) {
			mHeaderText.add(getString(R.string.status_panic));
			mValueText.add(panic);
			mProgressText.add(false);
		}
		if (hashMap.get("hood") != null) {
			mHeaderText.add(getString(R.string.status_hood));
			if (isCancelClicked) {
				mValueText.add(getString(R.string.request_cancelled));
				mProgressText.add(false);
				hood = getString(R.string.status_update);
			} else {
				if (hood.equals(getString(R.string.status_update))) {
					mValueText.add(getString(R.string.request_cancelled));
				} else
					mValueText.add(hood);
				mProgressText.add(true);
			}
		} else {
			mHeaderText.add(getString(R.string.status_hood));
			if (isCancelClicked) {
				mValueText.add(getString(R.string.request_cancelled));
				mProgressText.add(false);
			} else {
				mValueText.add(getString(R.string.status_update));
				mProgressText.add(true);
			}
		}
		if (hashMap.get("valet") != null) {
			mHeaderText.add(getString(R.string.status_valet));
			mValueText.add(valet);
			mProgressText.add(false);
		}
	}

	/**
	 * Rows filled from StatusTabCommand's fresh fields. A row without data keeps its spinner
	 * because the task is still running. Membership and alert rows always show
	 * status_not_available and spin here; onPostExecute fills them later through
	 * updateInterfaceTypeNullValues.
	 */
	private void updateLocateDescriptionValue() {
		if (mHeaderText != null && mValueText != null) {
			mHeaderText.clear();
			mValueText.clear();
			mProgressText.clear();
		}
		mHeaderText.add(getString(R.string.status_airid));
		if (!TextUtils.isEmpty(airId)) {
			mValueText.add(airId);
			mProgressText.add(false);
		} else {
			mValueText.add(getString(R.string.status_not_available));
			mProgressText.add(true);
		}
		if (!TextUtils.isEmpty(locateDescription)) {
			mHeaderText.add(getString(R.string.status_last_sent_command) + "\n"
					+ locateDescription);
			mValueText.add(lastSentTime);
			mProgressText.add(false);
		} else {
			mHeaderText.add(getString(R.string.status_last_sent_command));
			mValueText.add(getString(R.string.status_not_available));
			mProgressText.add(true);
		}
		if (lastLocateAddress != null && lastLocateTime != null) {
			mHeaderText.add(getString(R.string.status_last_locate_request) + "\n"
					+ lastLocateAddress);
			mValueText.add(lastLocateTime);
			mProgressText.add(false);
		} else {
			mHeaderText.add(getString(R.string.status_last_locate_request));
			mValueText.add(getString(R.string.status_not_available));
			mProgressText.add(true);
		}
		if (!AppUtils.getAppUtilsObject().checkForInternationalPlan(
				Helper.getInstance(getApplicationContext()).getSelectedDevice(6))) {
			mHeaderText.add(getString(R.string.status_motorclub_membership));
			mValueText.add(getString(R.string.status_not_available));
			mProgressText.add(true);
		}
		if (AppUtils.getAppUtilsObject().checkForGPSBasicPlan(
				Helper.getInstance(getApplicationContext()).getSelectedDevice(6))) {
			mHeaderText.add(getString(R.string.status_battery_alert));
			mValueText.add(getString(R.string.status_not_available));
			mProgressText.add(true);
			mHeaderText.add(getString(R.string.status_speed_alert));
			mValueText.add(getString(R.string.status_not_available));
			mProgressText.add(true);
			mHeaderText.add(getString(R.string.status_lockdown_alert));
			mValueText.add(getString(R.string.status_not_available));
			mProgressText.add(true);
		}
		if (AppUtils.getAppUtilsObject().checkForPremiumPlan(
				Helper.getInstance(getApplicationContext()).getSelectedDevice(6))) {
			mHeaderText.add(getString(R.string.status_smartfence_alert));
			mValueText.add(getString(R.string.status_not_available));
			mProgressText.add(true);
			mHeaderText.add(getString(R.string.status_hotspot_alert));
			mValueText.add(getString(R.string.status_not_available));
			mProgressText.add(true);
		}
	}

	/**
	 * Uses the same order as the extended placeholders in arrayListDefaultView, adding rows only
	 * for non-null fields, so nothing is listed before setCarExtendedStatusValues has run.
	 */
	private void updateRequestExtendedStatusValue() {
		if (!isError31) {
			mHeaderText.clear();
			mValueText.clear();
			mProgressText.clear();
		}
		if (req_engine != null) {
			mHeaderText.add(getString(R.string.status_remote_starter));
			mValueText.add(req_engine);
			mProgressText.add(false);
		}
		if (req_door_lock != null) {
			mHeaderText.add(getString(R.string.status_door_lu));
			mValueText.add(req_door_lock);
			mProgressText.add(false);
		}
		if (req_door_open != null) {
			mHeaderText.add(getString(R.string.status_door_oc));
			mValueText.add(req_door_open);
			mProgressText.add(false);
		}
		if (req_trunk != null) {
			mHeaderText.add(getString(R.string.status_trunk));
			mValueText.add(req_trunk);
			mProgressText.add(false);
		}
		if (req_panic != null) {
			mHeaderText.add(getString(R.string.status_panic));
			mValueText.add(req_panic);
			mProgressText.add(false);
		}
		if (req_ignition != null) {
			mHeaderText.add(getString(R.string.status_ignition));
			mValueText.add(req_ignition);
			mProgressText.add(false);
		}
		if (req_hood != null) {
			mHeaderText.add(getString(R.string.status_hood));
			mValueText.add(req_hood);
			mProgressText.add(false);
		}
		if (req_dtc_code != null) {
			mHeaderText.add(getString(R.string.status_dtc_code));
			mValueText.add(req_dtc_code);
			mProgressText.add(false);
		}
		if (req_secure_armed != null) {
			mHeaderText.add(getString(R.string.status_security_system_state));
			mValueText.add(req_secure_armed);
			mProgressText.add(false);
		}
		if (req_secure_triggered != null) {
			mHeaderText.add(getString(R.string.status_security_system_triggered));
			mValueText.add(req_secure_triggered);
			mProgressText.add(false);
		}
	}

	/**
	 * It builds the current time stamp with the short time zone name
	 * 
	 * @return formatted time stamp
	 */
	private String getTimeStampValue() {
		// Chooses a 24-hour or 12-hour pattern from the app setting, formats the current time in
		// the default zone and appends the zone's short display name.
		SimpleDateFormat simpledateFormat = null;
		if (AppUtils.getAppUtilsObject().is24hour())
			simpledateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		else
			simpledateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a");
		simpledateFormat.setTimeZone(TimeZone.getDefault());
		StringBuilder dateWithThreeLetterGMT = new StringBuilder(simpledateFormat.format(new Date()));
		TimeZone tz = TimeZone.getDefault();
		dateWithThreeLetterGMT.append(" ");
		// inDaylightTime tells whether daylight saving is in effect now, so the daylight name is
		// shown only while it applies.
		boolean daylight = tz.inDaylightTime(new Date());
		dateWithThreeLetterGMT.append(tz.getDisplayName(daylight,
				TimeZone.SHORT));
		return dateWithThreeLetterGMT.toString();
	}

	/**
	 * Called from the worker thread, so all view work is posted to the UI thread. It stops every
	 * spinner, shows the message titled with the car name and re-enables the tabs and header.
	 */
	private void showCustomDialogue(final String dialogMessage) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				isCallMade = true;
				mProgressText.clear();
				for (@SuppressWarnings("unused")
				String row : mValueText) {
					mProgressText.add(false);
				}
				statusListAdapter.notifyDataSetChanged();
				sDialogTitle = carName;
				sDialogMessage = dialogMessage;
				showDialog(0);
				RootTab.tabHost.getTabWidget().setEnabled(true);
				appHeader.thumbImageEnable(true);
			}
		});
	}

	/**
	 * Posts to the UI thread a dialog 98 whose text comes from getUserFriendlyErrorMessage for
	 * code 31 with the car name. It also stops the spinners and re-enables the tabs.
	 */
	private void showCustomAppMessage(final String message) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AppUtils.writeLog("Inside show custom APp message");
				isCallMade = true;
				mProgressText.clear();
				for (@SuppressWarnings("unused")
				String row : mValueText) {
					mProgressText.add(false);
				}
				statusListAdapter.notifyDataSetChanged();
				sDialogTitle = carName;
				sDialogMessage =
						AppUtils.getAppUtilsObject().getUserFriendlyErrorMessage(
								getApplicationContext(), 31, carName);
				showDialog(98);
				RootTab.tabHost.getTabWidget().setEnabled(true);
				appHeader.thumbImageEnable(true);
			}
		});
	}

	/**
	 * Adapter over the three parallel lists. Only a DTC row whose value contains "Yes" and is not
	 * loading gets the info icon and a click.
	 */
	class StatusListAdapter extends BaseAdapter implements View.OnClickListener {

		/**
		 * Must exceed the largest type returned by getItemViewType; only types 1 and 2 are
		 * returned.
		 */
		private static final int VIEW_TYPE_COUNT = 3;

		private static final int ACCESSORY_VIEW_TYPE = 1;

		private static final int NORMAL_STATUS_TYPE = 2;

		@Override
		public boolean isEnabled(int position) {
			boolean value = true;
			switch (getItemViewType(position)) {
				case NORMAL_STATUS_TYPE:
					value = false;
					break;
			}
			return value;
		}

		@Override
		public int getItemViewType(int position) {
			// Example: a title containing the DTC text, a value containing "Yes" and a false flag
			// give ACCESSORY_VIEW_TYPE; a spinning DTC row stays normal.
			String checkForClickableRow = mHeaderText.get(position);
			String valueOfClickableRow = mValueText.get(position);
			Boolean checkForProgressbar = mProgressText.get(position);
			if (checkForClickableRow.contains(getString(R.string.status_dtc_code))
					&& valueOfClickableRow.contains("Yes")
					&& !checkForProgressbar) {
				return ACCESSORY_VIEW_TYPE;
			} else {
				return NORMAL_STATUS_TYPE;
			}

		}

		@Override
		public int getViewTypeCount() {
			return VIEW_TYPE_COUNT;
		}

		@Override
		public int getCount() {
			return mHeaderText.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder viewHolder;
			final int viewType = getItemViewType(position);
			if (view == null) {

				viewHolder = new ViewHolder();
				view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.status_support, null);

				viewHolder.headerText = (TextView) view.findViewById(R.id.TextView01);
				viewHolder.valueText = (TextView) view.findViewById(R.id.TextView02);
				viewHolder.infoIcon = (ImageView) view.findViewById(R.id.info);
				viewHolder.statusText = (ProgressBar) view.findViewById(R.id.status_progress);
				viewHolder.statusText.setProgressDrawable(getResources().getDrawable(R.drawable.custom_progress));

				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			switch (viewType) {
				case ACCESSORY_VIEW_TYPE:
					viewHolder.infoIcon.setVisibility(View.VISIBLE);
					viewHolder.infoIcon.setOnClickListener(this);
					break;
				case NORMAL_STATUS_TYPE:
					viewHolder.infoIcon.setVisibility(View.GONE);
					break;
			}
			viewHolder.headerText.setText(mHeaderText.get(position));
			viewHolder.valueText.setText(mValueText.get(position));
			if (mProgressText.get(position)) {
				viewHolder.statusText.setVisibility(View.VISIBLE);
			} else {
				viewHolder.statusText.setVisibility(View.GONE);
			}
			return view;
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.info) {
				Intent intent = new Intent(StatusTab.this, DTCHistory.class);
				intent.putExtra("whichTabGroup", 4);
				intent.putExtra("fromactivity", "status");
				AppUtils.getAppUtilsObject().replaceActivity("dtcHistory",
						4, intent);
			}
		}

		public class ViewHolder {

			TextView headerText;
			TextView valueText;
			ImageView infoIcon;
			ProgressBar statusText;
			TextView requestCancelText;
		}
	}

	@Override
	public void onClick(View button) {
		if (button.getId() == R.id.Button02) {
			AppUtils.getAppUtilsObject().howToBuy(this, getString(R.string.how_to_buy));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String clickedOn = mHeaderText.get(position);
		if (clickedOn.contains(getString(R.string.status_dtc_code)) || view.getId() == R.id.info) {
			if (mValueText.get(position).equals("Yes")) {
				Intent intent = new Intent(StatusTab.this, DTCHistory.class);
				intent.putExtra("whichTabGroup", 4);
				intent.putExtra("fromactivity", "status");
				AppUtils.getAppUtilsObject().replaceActivity("dtcHistory",
						4, intent);
			}
		}
	}
}
