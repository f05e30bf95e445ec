/*
 * Shows and saves two geofences for the selected vehicle and, while they are active, turns
 * Bluetooth replies into user dialogs. The screen reads the vehicle's identifiers, then restores
 * each fence's on/off state, name and stored location, kept per deviceId through Helper. A
 * location is stored as "lat,lng$text". The set button persists the toggles and registers or
 * removes fences with Google Play location services through GeofenceRequester and GeofenceRemover.
 * Enter and exit transitions arrive through a local broadcast receiver and are sent to the vehicle
 * over the shared Bluetooth service as "setpke0" or "setpke1". mHandler maps each reply, or a
 * five-second silence, to a status code, and updateUI shows it in dialog 0.
 */
package com.library.directed.android.bluetooth;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;
import com.library.directed.android.R;
import com.library.directed.android.RootTab;
import com.library.directed.android.ViperApplication;
import com.library.directed.android.modelclass.Cars;
import com.library.directed.android.modelclass.ResponseSummary;
import com.library.directed.android.utils.AppHeader;
import com.library.directed.android.utils.AppUtils;
import com.library.directed.android.utils.CarTabActivityGroup;
import com.library.directed.android.utils.ConfigurationChange;
import com.library.directed.android.utils.Helper;
import com.library.directed.android.utils.ViperActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This Class is for creating the GeoDisable feature UI. GeoDisable contains two
 * GeoFences.
 */
public class GeoDisable extends ViperActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, ConfigurationChange {

	/**
	 * Toggles for fence 1 and fence 2; each change is written to storage at once by
	 * onCheckedChanged and shows or hides that fence's name and location rows.
	 */
	private ToggleButton geoFenceToggle1, geoFenceToggle2;
	private RelativeLayout nameLayoutGeoFence1, locationLayoutGeoFence1,
			nameLayoutGeoFence2, locationLayoutGeoFence2, geofence1,
			geofence2;
	private TextView nameValueGeoFence1, locationValueGeoFence1,
			nameValueGeoFence2, locationValueGeoFence2, vehicleValue;
	private Button setButton;
	private ImageView nameMoreGeoFence1, locationMoreGeoFence1,
			nameMoreGeoFence2, locationMoreGeoFence2;
	/**
	 * Which row was tapped last; doAction reads it to decide whether the entered text becomes the
	 * name of fence 1 or fence 2.
	 */
	private GeoFenceDetails clickState;
	private ImageView moreButton;
	/**
	 * Filled in onCreate from the selected device: assetID from slot 1, deviceId from slot 2,
	 * vehicleName from slot 3, btAddress from slot 12; deviceId is the key for every geofence
	 * value read or written here.
	 */
	private String deviceId, vehicleName, assetID, btAddress;
	private TextView unavailableBT;
	private View geoFenceView,geoFencenameView, geoFence2View,geoFence2NameView;

	/**
	 * Holds a Dialog set from outside and hands it back from onCreateDialog; onCreateDialog
	 * returns null until setDialog has been called.
	 */
	public static class ErrorDialogFragment extends DialogFragment {
		private Dialog mDialog = null;

		public ErrorDialogFragment() {
			super();
		}

		public void setDialog(Dialog dialog) {
			mDialog = dialog;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return mDialog;
		}
	}
	/**
	 * Coordinate text for each fence, set by onCheckedChanged from the stored location or set to
	 * "" when none exists; onClick builds a fence only when both values for it are non-empty.
	 */
	private String latitudeGeoFence1,longitudeGeoFence1,latitudeGeoFence2,longitudeGeoFence2;
	
	private GeofenceSampleReceiver mBroadcastReceiver;

	// Intent filter for incoming geofence broadcasts.
	private IntentFilter mIntentFilter;

	/**
	 * Ids passed to removeGeofencesById, either "1" or "2"; kept in a field so onActivityResult
	 * can repeat the same removal.
	 */
	private List<String> mGeofenceIdsToRemove;
	// Internal List of Geofence objects.
	List<Geofence> mCurrentGeofences;

	// Persistent storage for geofences.
	private SimpleGeofenceStore mPrefs;

	// Stores the PendingIntent used to request geofence monitoring.
	private com.library.directed.android.bluetooth.GeofenceRequester mGeofenceRequester;
	
	private com.library.directed.android.bluetooth.GeofenceRemover mGeofenceRemover;
	
	/**
	 * Set before each remove request so that a retry after request code 9000 removes the same way,
	 * by PendingIntent or by id list.
	 */
	private GeofenceUtils.REMOVE_TYPE mRemoveType;

	/**
	 * Last request kind, ADD or REMOVE, which onActivityResult checks to decide what to resend.
	 */
	private GeofenceUtils.REQUEST_TYPE mRequestType;
	
	/**
	 * Built on set with id "1" or "2", radius 20.0f and the same fixed expiration and transition
	 * arguments, then saved to mPrefs and turned into a Geofence.
	 */
	private SimpleGeofence mUIGeofence1;
	private SimpleGeofence mUIGeofence2;

	private BlueToothUnCheckReceiver bluetoothUnCheckReceiver;
	/**
	 * Stored location split on "$": element 0 holds "lat,lng" and element 1 the shown text, so
	 * "12.5,77.6$Main Street" gives coordinates "12.5,77.6" and text "Main Street". Stays null
	 * while nothing is stored.
	 */
	private String[] locationGeoFence1 = null;
	private String[] locationGeoFence2 = null;
	/**
	 * Snapshot from getVerificationData, taken on resume and on set; leaving the screen compares
	 * against it to detect unsaved edits.
	 */
	private String verificationString = "";
	/**
	 * Tab target and click flag kept by checkConfigurationChange when it shows dialog 78 instead
	 * of switching tabs.
	 */
	private int tabIndex = -1;
	private boolean clicked = false;
	/**
	 * False after each write to the vehicle and true once a reply is read; the timeout only
	 * reports an error while it is still false.
	 */
	private boolean isRead = false;
	/**
	 * Lets initializeBTState run its connection check; cleared when the check fails and set again
	 * on each resume.
	 */
	private boolean shouldCheckBT = true;
	private String locationValueGeofence1;
	private String locationValueGeofence2;
	/**
	 * Command most recently sent by handleGeofenceTransition; the read case of mHandler uses it to
	 * choose the status codes for the reply.
	 */
	private String commandToBeSend;
	/**
	 * Five-second reply timeout. The tick interval equals the duration, so onTick has no work to
	 * do and only onFinish matters. Case 3 of mHandler restarts it on every write.
	 */
	private CountDownTimer responseTimeOut = new CountDownTimer(5000,
			5000) {
		public void onTick(long millisUntilFinished) {

		}

		public void onFinish() {
			// Example: a command is written at 0 s and no reply has come by 5 s, so isRead is
			// still false. Message 8 is posted when device slot 1 is empty and 9 otherwise, and
			// updateUI shows the Bluetooth error with the vehicle name for both.
			if (!isRead) {
				if (TextUtils.isEmpty(Helper.getInstance(
						getApplicationContext()).getSelectedDevice(1))) 
					mHandler.obtainMessage(8)
							.sendToTarget();
				else
					mHandler.obtainMessage(9)
							.sendToTarget();
			}
		}
	};
	// This handler is for handling the connection status
	private final Handler mHandler = new Handler() {

		// Reused for each message; each case that reports a result assigns a new ResponseSummary
		// before use.
		ResponseSummary message;

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				// connection state changes need no handling here
				break;
			case 3:
				// A write was sent: any earlier timeout is cancelled and a fresh five-second wait
				// begins.
				byte[] writeBuf = (byte[]) msg.obj;
				// construct a string from the buffer
				String writeMessage = new String(writeBuf);
				isRead = false;
				responseTimeOut.cancel();
				responseTimeOut.start();
				break;
			case 2:
				// A reply arrived: arg1 holds the number of valid bytes, and cancelling the timer
				// here keeps a late onFinish from also reporting an error.
				byte[] readBuf = (byte[]) msg.obj;
				// construct a string from the valid bytes in the buffer
				String readMessage = new String(readBuf, 0, msg.arg1);
				isRead = true;
				responseTimeOut.cancel();
				message = new ResponseSummary();
				// With no command recorded, the reply only stops the timer and no dialog is shown.
				if (commandToBeSend != null) {
					// Exit command: "OK" anywhere in the reply gives -94, which updateUI shows as
					// smart key enabled; any other reply gives -93, which falls to the setpke1
					// error text.
					if (commandToBeSend.equals("setpke1")) {
						if (readMessage.contains("OK")) {
							message.mStatusCode = -94;
						} else {
							message.mStatusCode = -93;

						}
					}
					// Codes -92 and -91 keep the reply text or failure but reach updateUI's
					// default branch.
					if (commandToBeSend.equals("setpkeq")) {
						if (readMessage.contains("OK")) {
							message.mStatusCode = -92;
							message.appMessage = readMessage;

						} else {
							message.mStatusCode = -91;
						}
					}
					// Every other command, such as the "setpke0" sent on entry, maps "OK" to 0
					// (smart key disabled), "START ERR" to -98 and anything else to -97; both
					// errors reach updateUI's default text. "OK" is checked first, so a reply
					// holding both gives 0.
					if (!commandToBeSend.equals("setpkeq")
							&& !commandToBeSend.equals("setpke1")) {
						if (readMessage.contains("OK")) {
							message.mStatusCode = 0;
						} else if (readMessage.contains("START ERR")) {
							message.mStatusCode = -98;
						} else {
							message.mStatusCode = -97;
						}
					}
					updateUI(message);
				}
				break;
			// Both branches give -99, which updateUI shows as a Bluetooth error naming device slot
			// 13.
			case 6:
				if (TextUtils.isEmpty(Helper.getInstance(getApplicationContext())
						.getSelectedDevice(1))) {
					message = new ResponseSummary();
					message.mStatusCode = -99;
				} else {
					message = new ResponseSummary();
					message.mStatusCode = -99;
				}
				updateUI(message);
				break;
			// The message number itself becomes the status code, so updateUI's case 8 and 9 show
			// the error with the vehicle name.
			case 8:
			case 9:
				message = new ResponseSummary();
				message.mStatusCode = msg.what;
				updateUI(message);
				break;
			}
		}

	};

	/**
	 * Shows in dialog 0 what became of the geofence command: the smart key state it set, or why
	 * it failed.
	 */
	private void updateUI(ResponseSummary message) {
		switch (message.mStatusCode) {
		case 0:
			sDialogMessage = getString(R.string.pke_disable);
			break;
		case -94:
			sDialogMessage = getString(R.string.pke_enable);
			break;
		case -99:
			sDialogMessage = getString(R.string.bluetooth_error, Helper.getInstance(
					getApplicationContext()).getSelectedDevice(13));
			break;
		// Timeout and not-connected errors, posted by responseTimeOut and sendBTCommand.
		case 8:
		case 9:
			sDialogMessage = getString(R.string.bluetooth_error, vehicleName);
			break;
		// Every code without its own case, such as -93, -97 or -98, shows the same error text.
		default:
			sDialogMessage = getString(R.string.setpke1_error);
			break;
		}
		showDialog(0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.geodisable);
		appHeader = (AppHeader) findViewById(R.id.AppHeader);
		appHeader.setBackgroundResource(R.drawable.header_tab);
		appHeader.setHeaderText(getString(R.string.geo_disable));
		geoFenceToggle1 = (ToggleButton) findViewById(R.id.geofence1toggleButton);
		geoFenceToggle2 = (ToggleButton) findViewById(R.id.geofence2toggleButton);
		nameLayoutGeoFence1 = (RelativeLayout) findViewById(R.id.name_layout);
		locationLayoutGeoFence1 = (RelativeLayout) findViewById(R.id.location_layout);
		nameLayoutGeoFence2 = (RelativeLayout) findViewById(R.id.geofence2_name_layout);
		locationLayoutGeoFence2 = (RelativeLayout) findViewById(R.id.geofence2_location_layout);
		geofence1 = (RelativeLayout) findViewById(R.id.geofence1);
		geofence2 = (RelativeLayout) findViewById(R.id.geofence2);
		nameValueGeoFence1 = (TextView) findViewById(R.id.namevalue);
		locationValueGeoFence1 = (TextView) findViewById(R.id.locationvalue);
		setButton = (Button) findViewById(R.id.set);
		nameValueGeoFence2 = (TextView) findViewById(R.id.geofence2_namevalue);
		locationValueGeoFence2 = (TextView) findViewById(R.id.geofence2_locationvalue);
		nameMoreGeoFence1 = (ImageView) findViewById(R.id.namemorebutton);
		locationMoreGeoFence1 = (ImageView) findViewById(R.id.locationmorebutton);
		nameMoreGeoFence2 = (ImageView) findViewById(R.id.geofence2_namemorebutton);
		locationMoreGeoFence2 = (ImageView) findViewById(R.id.geofence2_locationmorebutton);
		vehicleValue = (TextView) findViewById(R.id.vehicletext);
		moreButton = (ImageView) findViewById(R.id.morebutton);
		// The header's more button is hidden on this screen.
		moreButton.setVisibility(View.INVISIBLE);
		geoFenceView = findViewById(R.id.geofenceview);
		geoFencenameView = findViewById(R.id.nameview);
		geoFence2View = findViewById(R.id.geofence2view);
		geoFence2NameView = findViewById(R.id.geofence2nameview);
		unavailableBT = (TextView) findViewById(R.id.geobluetooth_unavailable);
		nameMoreGeoFence1.setOnClickListener(GeoDisable.this);
		locationMoreGeoFence1.setOnClickListener(GeoDisable.this);
		nameMoreGeoFence2.setOnClickListener(GeoDisable.this);
		locationMoreGeoFence2.setOnClickListener(GeoDisable.this);
		setButton.setOnClickListener(GeoDisable.this);

		geoFenceToggle1.setOnCheckedChangeListener(GeoDisable.this);
		geoFenceToggle2.setOnCheckedChangeListener(GeoDisable.this);
		assetID = Helper.getInstance(getApplicationContext()).getSelectedDevice(
				1);
		deviceId = Helper.getInstance(getApplicationContext()).getSelectedDevice(
				2);
		vehicleName = Helper.getInstance(getApplicationContext())
				.getSelectedDevice(3);
		btAddress = Helper.getInstance(getApplicationContext()).getSelectedDevice(
				12);
		// Without a stored Bluetooth address, both fence sections and their divider views are
		// hidden and only the unavailable notice shows, so no fence can be edited.
		if (!TextUtils.isEmpty(btAddress)) {
			geofence1.setVisibility(View.VISIBLE);
			geofence2.setVisibility(View.VISIBLE);
			geoFenceView.setVisibility(View.VISIBLE);
			geoFencenameView.setVisibility(View.VISIBLE);
			geoFence2View.setVisibility(View.VISIBLE);
			geoFence2NameView.setVisibility(View.VISIBLE);
		} else {
			unavailableBT.setVisibility(View.VISIBLE);
			geofence1.setVisibility(View.GONE);
			geofence2.setVisibility(View.GONE);
			geoFenceView.setVisibility(View.GONE);
			geoFencenameView.setVisibility(View.GONE);
			geoFence2View.setVisibility(View.GONE);
			geoFence2NameView.setVisibility(View.GONE);
		}
		vehicleValue.setText(vehicleName);

	}

	@Override
	protected void onResume() {
		
		// A new receiver is registered on every resume, in place of the earlier one. shouldCheckBT
		// is reset so that initializeBTState runs its connection check again.
		if (bluetoothUnCheckReceiver != null)
			unregisterReceiver(bluetoothUnCheckReceiver);
		bluetoothUnCheckReceiver = new BlueToothUnCheckReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("bluetoothCheck");
		registerReceiver(bluetoothUnCheckReceiver, intentFilter);
		shouldCheckBT = true;
		// Runs after shouldCheckBT is set true so the Bluetooth services get the handler of this
		// screen.
		initializeBTState();
		verificationString = getVerificationData();

		//get the intent filter for the broadcast messages and initialise location global variables
		mIntentFilter =
				new IntentFilter();

		// Adds Geofence request actions
		mIntentFilter.addAction(
				"com.library.directed.android.bluetooth.ACTION_GEOFENCES_ADDED");

		// Adds Geofence remove actions
		mIntentFilter.addAction(
				"com.library.directed.android.bluetooth.ACTION_GEOFENCES_DELETED");

		// Adds error reporting actions
		mIntentFilter.addAction(
				"com.library.directed.android.bluetooth.ACTION_GEOFENCES_ERROR");

		// Adds the geofence transitions handled by handleGeofenceTransition
		mIntentFilter.addAction(GeofenceUtils.ACTION_GEOFENCE_TRANSITION);

		/*
		 * Adds this (IntentReceiver) as the category for receiving Intents that
		 * are broadcast by Location Services
		 */
		mIntentFilter.addCategory("com.library.directed.android.bluetooth.CATEGORY_LOCATION_SERVICES");

		//gets persistence variable to store geofences
		mPrefs = new SimpleGeofenceStore(this);
		//creates new list of geofences
		mCurrentGeofences = new ArrayList<Geofence>();
		// A new requester and remover are made on every resume, so any in-progress flag of the
		// earlier instances does not carry over.
		mGeofenceRequester =
				new GeofenceRequester(this);

		mGeofenceRemover =
				new GeofenceRemover(this);
		// Create a new broadcast receiver to receive updates from the listeners
		// and service, in place of the one an earlier resume registered
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
		mBroadcastReceiver = new GeofenceSampleReceiver();

		// Registers the broadcast receiver and intent filter
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mBroadcastReceiver,
				mIntentFilter);

		// Re-reads the stored locations on each resume, for example after returning from the map
		// screen. The arrays are only replaced when the stored text is non-empty, so otherwise
		// they keep the value they already held.
		locationValueGeofence1 = Helper.getInstance(getApplicationContext())
				.getGeoFenceDetails(deviceId, "geofence1location");
		if (!(TextUtils.isEmpty(locationValueGeofence1)))
			locationGeoFence1 = locationValueGeofence1.split("\\$");
		locationValueGeofence2 = Helper.getInstance(getApplicationContext())
				.getGeoFenceDetails(deviceId, "geofence2location");
		if (!(TextUtils.isEmpty(locationValueGeofence2)))
			locationGeoFence2 = locationValueGeofence2.split("\\$");
		// Boolean.valueOf yields true only for "true" in any letter case, so a missing value
		// leaves the toggle off. setChecked calls onCheckedChanged only when the state actually
		// changes.
		if (Boolean.valueOf(Helper.getInstance(getApplicationContext())
				.getGeoFenceDetails(deviceId, "geofence1")))
			geoFenceToggle1.setChecked(true);
		else
			geoFenceToggle1.setChecked(false);
		if (Boolean.valueOf(Helper.getInstance(getApplicationContext())
				.getGeoFenceDetails(deviceId, "geofence2")))
			geoFenceToggle2.setChecked(true);
		else
			geoFenceToggle2.setChecked(false);
		// The base class's onResume runs only after all the state above has been set up.
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Both receivers registered in onResume are released here.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
		if (bluetoothUnCheckReceiver != null)
			unregisterReceiver(bluetoothUnCheckReceiver);
		super.onDestroy();
	}

	/**
	 * Does nothing unless the cars list exists and the "bluetoothCheck" preference is true.
	 */
	private void initializeBTState() {
		// Check the user's prefrences
		if(ViperApplication.cars!=null){
		if ((Boolean) getSharedPrefValue("bluetoothCheck",
				dataTypes.booleanValue)) {
			if (shouldCheckBT && blutoothConnectionCheck()) {
				// Each car gets a BluetoothService if it has none, and every service reports to
				// mHandler. The car whose flag is "true" becomes the shared AppUtils service, and
				// it is started when its state is 0.
				for (Cars car : ViperApplication.cars) {

					if (car.bluetoothService == null) {
						car.bluetoothService = new BluetoothService(this,
								car.bluetoothAddress);
						car.bluetoothService.setHandler(mHandler);
						car.bluetoothService.start();
					}
					// If any of the bluetooth service has active connection, it
					// will be now assigned to the global variable "bluetooth"
					// of class AppUtils.
					if (car.flag.equals("true")) {
						AppUtils.getAppUtilsObject().bluetoothService = car.bluetoothService;
						AppUtils.getAppUtilsObject().bluetoothService
								.setHandler(mHandler);
						if (AppUtils.getAppUtilsObject().bluetoothService
								.getState() == 0) {
							AppUtils.getAppUtilsObject().bluetoothService
									.start();
						}
					} else {
						car.bluetoothService.setHandler(mHandler);

					}
				}
				// After a failed connection check, later calls skip the loop until onResume sets
				// the flag again.
				shouldCheckBT = true;
			} else
				shouldCheckBT = false;
		}
		}
	}

	@Override
	public void doAction(String data) {
		// A null argument, which checkConfigurationChange passes, does nothing. "back" only
		// navigates back and never becomes a name, whatever row was tapped.
		if (data != null) {
			if (data != null && data.equalsIgnoreCase("back")) {
				CarTabActivityGroup.carTabActivityGroup.back();
			}

			if (clickState == GeoFenceDetails.GEOFENCE1_NAME
					&& !data.equalsIgnoreCase("back")) {
				nameValueGeoFence1.setText(data);
				Helper.getInstance(getApplicationContext()).writeGeoFenceDetails(
						deviceId, data, "geofence1name");
			} else if (clickState == GeoFenceDetails.GEOFENCE2_NAME
					&& !data.equalsIgnoreCase("back")) {
				nameValueGeoFence2.setText(data);
				Helper.getInstance(getApplicationContext()).writeGeoFenceDetails(
						deviceId, data, "geofence2name");
			} 
		}
	}

	@Override
	protected void loginSetUp() {
	}

	@Override
	protected void notifyCars() {

	}

	@Override
	public void onClick(View v) {
		// Name rows open dialog 79 with sDialogMessage prefilled with the current name, or "" when
		// there is none.
		if (v.getId() == R.id.namemorebutton) {
			clickState = GeoFenceDetails.GEOFENCE1_NAME;
			if (!TextUtils.isEmpty(nameValueGeoFence1.getText().toString()))
				sDialogMessage = nameValueGeoFence1.getText().toString();
			else
				sDialogMessage = "";
			showDialog(79);
		} else if (v.getId() == R.id.locationmorebutton) {
			// Location rows open GeoDisableMap inside the tab group, telling it which fence is
			// being edited. Known coordinates from the stored "lat,lng" part are passed so the map
			// can start there.
			clickState = GeoFenceDetails.GEOFENCE1_LOCATION;
			Intent GeoDisableMap = new Intent(this, GeoDisableMap.class);
			Bundle bundleExtra = new Bundle();
			GeoDisableMap.putExtra("bundleExtra", bundleExtra);
			GeoDisableMap.putExtra("booleanExtra", false);
			GeoDisableMap.putExtra("deviceId", deviceId);
			GeoDisableMap.putExtra("carName", vehicleName);
			GeoDisableMap.putExtra("assetId", assetID);
			GeoDisableMap.putExtra("geowhich",
					String.valueOf(GeoFenceDetails.GEOFENCE1_LOCATION));
			if (locationGeoFence1 != null) {
				String latlng[] = locationGeoFence1[0].split(",");
				GeoDisableMap.putExtra("latitude", String.valueOf(latlng[0]));
				GeoDisableMap.putExtra("longitude", String.valueOf(latlng[1]));
			}
			AppUtils.appUtilsObject.replaceActivity("geoDisableMap",
					2, GeoDisableMap);
		} else if (v.getId() == R.id.geofence2_namemorebutton) {
			clickState = GeoFenceDetails.GEOFENCE2_NAME;
			if (!TextUtils.isEmpty(nameValueGeoFence2.getText().toString()))
				sDialogMessage = nameValueGeoFence2.getText().toString();
			else
				sDialogMessage = "";
			showDialog(79);
		} else if (v.getId() == R.id.geofence2_locationmorebutton) {
			clickState = GeoFenceDetails.GEOFENCE2_LOCATION;
			Intent GeoDisableMap = new Intent(this, GeoDisableMap.class);
			Bundle bundleExtra = new Bundle();
			GeoDisableMap.putExtra("bundleExtra", bundleExtra);
			GeoDisableMap.putExtra("booleanExtra", false);
			GeoDisableMap.putExtra("deviceId", deviceId);
			GeoDisableMap.putExtra("carName", vehicleName);
			GeoDisableMap.putExtra("assetId", assetID);
			GeoDisableMap.putExtra("geowhich",
					String.valueOf(GeoFenceDetails.GEOFENCE2_LOCATION));
			if (locationGeoFence2 != null) {
				String latlng[] = locationGeoFence2[0].split(",");
				GeoDisableMap.putExtra("latitude", String.valueOf(latlng[0]));
				GeoDisableMap.putExtra("longitude", String.valueOf(latlng[1]));
			}
			AppUtils.appUtilsObject.replaceActivity("geoDisableMap",
					2, GeoDisableMap);
		} else if (v.getId() == R.id.set && servicesConnected()) {

			String vehicleEnableDisableText;

			// The title depends only on the toggles; the same word "Enabling" is checked at the
			// end to pick the result dialog.
			if (!geoFenceToggle1.isChecked() && !(geoFenceToggle2.isChecked()))
				vehicleEnableDisableText = vehicleName+'\n'+"Disabling Geo-Disable Feature";
			else
				vehicleEnableDisableText = vehicleName+'\n'+"Enabling Geo-Disable Feature";
			progressDialog = ProgressDialog.show(getParent(),
					vehicleEnableDisableText, "Please Wait...");
			verificationString = getVerificationData();
			// Cleared so that only fences built during this press are sent to addGeofences.
			mCurrentGeofences.clear();

			// Both off: both flags are persisted as false and every fence is removed through the
			// PendingIntent used to add them.
			if (!geoFenceToggle1.isChecked() && !(geoFenceToggle2.isChecked())) {

				Helper.getInstance(getApplicationContext()).writeGeoFenceDetails(
						deviceId, String.valueOf(geoFenceToggle1.isChecked()),
						"geofence1");
				Helper.getInstance(getApplicationContext()).writeGeoFenceDetails(
						deviceId, String.valueOf(geoFenceToggle2.isChecked()),
						"geofence2");

				mRemoveType = GeofenceUtils.REMOVE_TYPE.INTENT;
				mRequestType = GeofenceUtils.REQUEST_TYPE.REMOVE;
				/*
				 * Check for Google Play services after setting the request
				 * type.
				 */
				if (!servicesConnected()) {

					return;
				}

				/*
				 * Remove the geofences represented by the currently-active
				 * PendingIntent.
				 */
				try {
					// Remove geofences.
					mGeofenceRemover.removeGeofencesByIntent(
							mGeofenceRequester.getRequestPendingIntent());
				} catch (UnsupportedOperationException e) {
					// Notify user that previous request hasn't finished.
					Toast.makeText(this,
							R.string.remove_geofences_already_requested_error,
							Toast.LENGTH_LONG).show();
				}
			} else if (!(geoFenceToggle2.isChecked())) {
				// Only fence 2 is off, so only id "2" is removed. The add branches below can still
				// run for fence 1 in the same press. Example: fence 1 on and fence 2 off removes
				// "2", then adds fence 1 if it has coordinates.
				mRemoveType = GeofenceUtils.REMOVE_TYPE.LIST;
				/*
				 * Test for Google Play services after setting the request type.
				 */
				mGeofenceIdsToRemove = Collections.singletonList("2");
				mRequestType = GeofenceUtils.REQUEST_TYPE.REMOVE;
				if (!servicesConnected()) {
					return;
				}

				try {

						mGeofenceRemover.removeGeofencesById(mGeofenceIdsToRemove);


				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (UnsupportedOperationException e) {
					// Notify user that the removal request is already
					// underway

					Toast
					.makeText(this,R.string.remove_geofences_already_requested_error
							,Toast.LENGTH_LONG)
							.show();
				}
				
			} else if (!(geoFenceToggle1.isChecked())) {
				// Only fence 1 is off, so only id "1" is removed; when both toggles are on, none
				// of these removal branches run.
				mRemoveType = GeofenceUtils.REMOVE_TYPE.LIST;
				/*
				 * Test for Google Play services after setting the request type.
				 */
				mGeofenceIdsToRemove = Collections.singletonList("1");
				mRequestType = GeofenceUtils.REQUEST_TYPE.REMOVE;
				if (!servicesConnected()) {
					return;
				}
		
				try {

						mGeofenceRemover.removeGeofencesById(mGeofenceIdsToRemove);

				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (UnsupportedOperationException e) {
					// Notify user that the removal request is already
					// underway

					Toast
					.makeText(this,
							R.string.remove_geofences_already_requested_error,
							Toast.LENGTH_LONG)
							.show();
				}
			}
			// Both on: toggles and names are persisted, then each fence that has both coordinates
			// is stored and added. A fence without coordinates is skipped, so with one missing
			// fence only the other is registered.
			if (geoFenceToggle1.isChecked() && geoFenceToggle2.isChecked()) {
				Helper.getInstance(getApplicationContext()).writeGeoFenceDetails(
						deviceId, String.valueOf(geoFenceToggle1.isChecked()),
						"geofence1");
				Helper.getInstance(getApplicationContext()).writeGeoFenceDetails(
						deviceId, String.valueOf(nameValueGeoFence1.getText()
								.toString()), "geofence1name");
				Helper.getInstance(getApplicationContext()).writeGeoFenceDetails(
						deviceId, String.valueOf(geoFenceToggle2.isChecked()),
						"geofence2");
				Helper.getInstance(getApplicationContext()).writeGeoFenceDetails(
						deviceId, String.valueOf(nameValueGeoFence2.getText()
								.toString()), "geofence2name");
				if(!TextUtils.isEmpty(latitudeGeoFence1) && !TextUtils.isEmpty(longitudeGeoFence1)){
					mUIGeofence1 = new SimpleGeofence(
							"1",
							Double.valueOf(latitudeGeoFence1),
							Double.valueOf(longitudeGeoFence1),
							20.0f,
							-1L,
							3
							);
	
					// Store this flat version in SharedPreferences
					mPrefs.setGeofence("1", mUIGeofence1);
					
					
					//get the geofences to add to geofencelist
					mCurrentGeofences.add(mUIGeofence1.toGeofence());
				}
					// Fence 2 is checked on its own, so it is added whether or not fence 1 has
					// coordinates.
					if(!TextUtils.isEmpty(latitudeGeoFence2) && !TextUtils.isEmpty(longitudeGeoFence2)){
						mUIGeofence2 = new SimpleGeofence(
								"2",
								Double.valueOf(latitudeGeoFence2),
								Double.valueOf(longitudeGeoFence2),
								20.0f,
								-1L,
								3
								);

						// Store this flat version in SharedPreferences
						mPrefs.setGeofence("2", mUIGeofence2);
						
						
						//get the geofences to add to geofencelist
						mCurrentGeofences.add(mUIGeofence2.toGeofence());
					}
					
				// addGeofences is called only with at least one fence, and mRequestType becomes
				// ADD only in that case.
				if (!mCurrentGeofences.isEmpty()) {
					mRequestType = GeofenceUtils.REQUEST_TYPE.ADD;
					try {
						mGeofenceRequester.addGeofences(mCurrentGeofences);
					} catch (UnsupportedOperationException e) {
						// Notify user that previous request hasn't finished.
						Toast.makeText(this, R.string.add_geofences_already_requested_error,
								Toast.LENGTH_LONG).show();
					}

				}
			} else if (geoFenceToggle1.isChecked() ) {
				// mRequestType becomes ADD only when fence 1 has coordinates, matching the check
				// that guards building and adding it.
				if(!TextUtils.isEmpty(latitudeGeoFence1) && !TextUtils.isEmpty(longitudeGeoFence1))
					mRequestType = GeofenceUtils.REQUEST_TYPE.ADD;
				Helper.getInstance(getApplicationContext()).writeGeoFenceDetails(
						deviceId, String.valueOf(geoFenceToggle1.isChecked()),
						"geofence1");
				Helper.getInstance(getApplicationContext()).writeGeoFenceDetails(
						deviceId, String.valueOf(nameValueGeoFence1.getText()
								.toString()), "geofence1name");
				
				if(!TextUtils.isEmpty(latitudeGeoFence1) && !TextUtils.isEmpty(longitudeGeoFence1)){
					mUIGeofence1 = new SimpleGeofence(
							"1",
							Double.valueOf(latitudeGeoFence1),
							Double.valueOf(longitudeGeoFence1),
							20.0f,
							-1L,
							3
							);
	
					// Store this flat version in SharedPreferences
					mPrefs.setGeofence("1", mUIGeofence1);
					
					
					//get the geofences to add to geofencelist
					mCurrentGeofences.add(mUIGeofence1.toGeofence());
					
	
					try {
						// Try to add geofences
						mGeofenceRequester.addGeofences(mCurrentGeofences);
					} catch (UnsupportedOperationException e) {
						// Notify user that previous request hasn't finished.
						Toast.makeText(this, R.string.add_geofences_already_requested_error,
								Toast.LENGTH_LONG).show();
					}

				}
			} else if (geoFenceToggle2.isChecked() ) {
				// Mirror of the fence 1 branch, with id "2" and fence 2's name and coordinates.
				Helper.getInstance(getApplicationContext()).writeGeoFenceDetails(
						deviceId, String.valueOf(geoFenceToggle2.isChecked()),
						"geofence2");
				Helper.getInstance(getApplicationContext()).writeGeoFenceDetails(
						deviceId, String.valueOf(nameValueGeoFence2.getText()
								.toString()), "geofence2name");
				if(!TextUtils.isEmpty(latitudeGeoFence2) && !TextUtils.isEmpty(longitudeGeoFence2)){
					mRequestType = GeofenceUtils.REQUEST_TYPE.ADD;
					mUIGeofence2 = new SimpleGeofence(
							"2",
							Double.valueOf(latitudeGeoFence2),
							Double.valueOf(longitudeGeoFence2),
							20.0f,
							-1L,
							3
							);
	
					// Store this flat version in SharedPreferences
					mPrefs.setGeofence("2", mUIGeofence2);
					
					
					//get the geofences to add to geofencelist
					mCurrentGeofences.add(mUIGeofence2.toGeofence());
					
	
					try {
						// Try to add geofences
						mGeofenceRequester.addGeofences(mCurrentGeofences);
					} catch (UnsupportedOperationException e) {
						// Notify user that previous request hasn't finished.
						Toast.makeText(this, R.string.add_geofences_already_requested_error,
								Toast.LENGTH_LONG).show();
					}

				}
			}
			// The progress dialog closes as soon as the requests are issued. The dialog shown next
			// depends on the toggles, not on the request results, which arrive later through
			// GeofenceSampleReceiver.
			progressDialog.cancel();
			if (vehicleEnableDisableText.contains("Enabling")) {
				sDialogMessage = getString(R.string.geo_enable);
				showDialog(0);
			} else {
				sDialogMessage = getString(R.string.geo_disabled);
				showDialog(0);
			}

		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The toggle state is persisted right away, before set is pressed.
		if (buttonView.getId() == R.id.geofence1toggleButton) {
			Helper.getInstance(getApplicationContext()).writeGeoFenceDetails(
					deviceId, String.valueOf(isChecked),
					"geofence1");
			if (isChecked) {
				nameLayoutGeoFence1.setVisibility(View.VISIBLE);
				locationLayoutGeoFence1.setVisibility(View.VISIBLE);
				String nameValueText = Helper.getInstance(
						getApplicationContext()).getGeoFenceDetails(deviceId,
						"geofence1name");
				if (!TextUtils.isEmpty(nameValueText))
					nameValueGeoFence1.setText(nameValueText);
				else
					nameValueGeoFence1.setText("");
				// Example: "12.5,77.6$Main Street" shows "Main Street" and sets latitude "12.5"
				// and longitude "77.6". Fence 1 uses the array parsed in onResume, while fence 2
				// below re-splits its stored text on every check.
				if (locationGeoFence1 != null){
					locationValueGeoFence1.setText(locationGeoFence1[1]);
				String latlng[] = locationGeoFence1[0].split(",");
				latitudeGeoFence1 = latlng[0];
				longitudeGeoFence1 = latlng[1];
				}
					else {
						locationValueGeoFence1.setText("");
						latitudeGeoFence1 = "";
						longitudeGeoFence1 = "";
					}

			} else {
				// Unchecking only hides the rows; the coordinate fields keep their last values.
				nameLayoutGeoFence1.setVisibility(View.GONE);
				locationLayoutGeoFence1.setVisibility(View.GONE);
			}
		} else if (buttonView.getId() == R.id.geofence2toggleButton) {
			Helper.getInstance(getApplicationContext()).writeGeoFenceDetails(
					deviceId, String.valueOf(isChecked),
					"geofence2");
			if (isChecked) {
				nameLayoutGeoFence2.setVisibility(View.VISIBLE);
				locationLayoutGeoFence2.setVisibility(View.VISIBLE);
				String nameValueText = Helper.getInstance(
						getApplicationContext()).getGeoFenceDetails(deviceId,
								"geofence2name");
				// The split uses locationValueGeofence2 as read in the last onResume.
				if (!TextUtils.isEmpty(locationValueGeofence2))
					locationGeoFence2 = locationValueGeofence2.split("\\$");
				if (!TextUtils.isEmpty(nameValueText))
					nameValueGeoFence2.setText(nameValueText);
				else
					nameValueGeoFence2.setText("");
				if (locationGeoFence2 != null){
					locationValueGeoFence2.setText(locationGeoFence2[1]);
				String latlng[] = locationGeoFence2[0].split(",");
				latitudeGeoFence2 = latlng[0];
				longitudeGeoFence2 = latlng[1];
				}
					else {
						locationValueGeoFence2.setText("");
						latitudeGeoFence2 = "";
						longitudeGeoFence2 = "";
					}
			} else {
				nameLayoutGeoFence2.setVisibility(View.GONE);
				locationLayoutGeoFence2.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent intent) {

	
		Log.e("requestcode", "onActivityResult" + requestCode);
		// Only request code 9000 with RESULT_OK leads to a retry. The in-progress flag is cleared
		// first so that the repeated add or remove request is not turned away.
		switch (requestCode) {

		// Connection failure resolution request
		case 9000:

			switch (resultCode) {
			// If Google Play services resolved the problem
			case Activity.RESULT_OK:
				// If the request was to add geofences
				if (GeofenceUtils.REQUEST_TYPE.ADD == mRequestType) {

					// Toggle the request flag and send a new request
					mGeofenceRequester.setInProgressFlag(false);
					mGeofenceRequester.addGeofences(mCurrentGeofences);
							
				// If the request was to remove geofences
				} else if (GeofenceUtils.REQUEST_TYPE.REMOVE == mRequestType ){

					// Toggle the removal flag and send a new removal request
					mGeofenceRemover.setInProgressFlag(false);
					// If the removal was by Intent
					if (GeofenceUtils.REMOVE_TYPE.INTENT == mRemoveType ) {

						mGeofenceRemover.removeGeofencesByIntent(mGeofenceRequester.getRequestPendingIntent());

						// Otherwise, removal was by a List of geofence IDs
					} else {

						mGeofenceRemover.removeGeofencesById(mGeofenceIdsToRemove);

					}
				}
				Log.d("Geofence Detection",
						getString(R.string.unknown_activity_request_code,
								requestCode));
				break;
			// Any other result code only logs that there was no resolution.
			default:
				// Report that Google Play services was unable to resolve the
				// problem.
				Log.d("Geofence Detection", getString(R.string.no_resolution));
				Log.d("Geofence Detection",
						getString(R.string.unknown_activity_request_code,
								requestCode));
			}
			break;

		default:
			// Report that this Activity received an unknown requestCode
			Log.d("Geofence Detection",
					getString(R.string.unknown_activity_request_code,
							requestCode));
			break;
		}
	}

	/**
	 * True only when Google Play services report SUCCESS; otherwise false, with nothing logged or
	 * shown.
	 */
	private boolean servicesConnected() {

		// Check that Google Play services is available
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

		// If Google Play services is available
		if (ConnectionResult.SUCCESS == resultCode) {
			Log.d("Geofence Detection", getString(R.string.play_services_available));
			return true;
		} else {

			return false;
		}
	}

	@Override
	public void checkConfigurationChange(int tabIndex, boolean clicked) {
		// Unsaved edits show dialog 78 and keep the requested tab for later. With nothing changed,
		// doAction(null) runs, and the tab changes only when tabIndex is not -1, the value
		// onKeyDown passes.
		if (!verificationString.equalsIgnoreCase(getVerificationData())) {
			this.tabIndex = tabIndex;
			this.clicked = clicked;
			sDialogMessage = getString(R.string.setAlertLeavingConfirmationMessage);
			showDialog(78);
		} else {
			if (tabIndex > -1) {
				doAction(null);
				RootTab.tabHost.changeTab(tabIndex, clicked);
			} else
				doAction(null);
		}
	}

	/**
	 * Does nothing when slot 12 holds no address or no shared service exists. With a service in
	 * any state other than 3, message 8 or 9 is posted so the user sees the Bluetooth error
	 * without waiting for the timeout.
	 */
	private void sendBTCommand(String myMessage) {
		String BTAddress = Helper.getInstance(getApplicationContext())
				.getSelectedDevice(12);
		if (!TextUtils.isEmpty(BTAddress)){
			if (AppUtils.getAppUtilsObject().bluetoothService != null){
			if (AppUtils.getAppUtilsObject().bluetoothService.getState() == 3)
				sendMessage(myMessage);
			else {
				if (TextUtils.isEmpty(Helper.getInstance(
						getApplicationContext()).getSelectedDevice(1))) 
					mHandler.obtainMessage(8)
							.sendToTarget();
				else
					mHandler.obtainMessage(9)
							.sendToTarget();

			}
			}
				
		}
	}

	/**
	 * Sends a message.
	 * 
	 * @param message
	 *            A string of text to send.
	 */
	private void sendMessage(String message) {
		// Check that we're actually connected before trying anything

		if (AppUtils.getAppUtilsObject().bluetoothService.getState() == 3) {
			// Check that there's actually something to send
			if (message.length() > 0) {
				// Get the message bytes and tell the BluetoothService to write
				byte[] send = message.getBytes();
				// The string goes out as bytes in the platform default charset. An empty message
				// is never written, so no write message reaches mHandler and no timeout starts.
				AppUtils.getAppUtilsObject().bluetoothService.write(send);

			}

		}
	}
	/**
	 * Dispatches the local broadcasts registered in onResume by action: errors to
	 * handleGeofenceError, added or deleted to handleGeofenceStatus, transitions to
	 * handleGeofenceTransition.
	 */
	public class GeofenceSampleReceiver extends BroadcastReceiver {

		/*
		 * Define the required method for broadcast receivers This method is
		 * invoked when a broadcast Intent triggers the receiver
		 */
		@Override
		public void onReceive(Context context, Intent intent) {

			// Get the broadcast action
			String action = intent.getAction();
			Log.e("requestcode", "onReceive" + action);
		
			// If the broadcast is an error report
			if (TextUtils.equals(action, "com.library.directed.android.bluetooth.ACTION_GEOFENCES_ERROR")) {

				handleGeofenceError(context, intent);	
			
				}
			
			else if (TextUtils.equals(action, "com.library.directed.android.bluetooth.ACTION_GEOFENCES_ADDED") ||
					TextUtils.equals(action, "com.library.directed.android.bluetooth.ACTION_GEOFENCES_DELETED")){
						

							handleGeofenceStatus(context, intent);
				
			} else if (TextUtils.equals(action, "com.library.directed.android.bluetooth.ACTION_GEOFENCE_TRANSITION")){

						handleGeofenceTransition(context, intent);
					

				// An invalid action was detected
			} else {
				// Any other action is logged and shown to the user as invalid.
				Log.e("Geofence Detection", getString(R.string.invalid_action_detail, action));
				Toast.makeText(context, R.string.invalid_action, Toast.LENGTH_LONG).show();
			}
		}
		private void handleGeofenceStatus(Context context, Intent intent) {


		}

		private void handleGeofenceTransition(Context context, Intent intent) {

				// Get the type of transition (entry or exit)
				int transition = LocationClient.getGeofenceTransition(intent);

				// Entering a fence sends "setpke0" and leaving sends "setpke1"; commandToBeSend is
				// set before sending so the reply in mHandler is matched to the right codes. Other
				// transition values are only logged.
				switch(transition){
				case Geofence.GEOFENCE_TRANSITION_ENTER:
					commandToBeSend="setpke0";
					sendBTCommand("setpke0");
					
					break;
				case Geofence.GEOFENCE_TRANSITION_EXIT:
					commandToBeSend="setpke1";
					sendBTCommand("setpke1");
				
					break;
				default:
					Log.e("transisition","intent");
					break;
				}

			}
		

		/**
		 * Report a geofence error to the UI
		 * 
		 * @param context
		 *            A Context for this component
		 * @param intent
		 *            The Intent containing the error
		 */
		private void handleGeofenceError(Context context, Intent intent) {
			// Get the error message from the Intent
			String msg = intent
					.getStringExtra("com.library.directed.android.bluetooth.EXTRA_GEOFENCE_STATUS");

			// Log the error
			Log.e("Geofence Detection", msg);

			// The status text from the broadcast extra is shown as a long toast.
			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Keys other than back go to the default handling; back returns true. Unsaved
		// changes go through checkConfigurationChange with -1, so the tab stays as it is.
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode, msg);
		// With unsaved edits, checkConfigurationChange runs with -1, shows dialog 78 and changes
		// no tab; otherwise the tab group goes back directly.
		if (!verificationString.equalsIgnoreCase(getVerificationData())) {
			sDialogMessage = getString(R.string.setAlertLeavingConfirmationMessage);
			checkConfigurationChange(-1, false);
		} else {
			CarTabActivityGroup.carTabActivityGroup.back();
		}
		return true;
	}
	/**
	 * 
	 * Stops all the current Bluetooth connections
	 * 
	 */

	protected void stopAllCurrentConnection() {
		// Stops the service of every car that has one, without clearing the references, so
		// initializeBTState will not create new services for those cars.
		if (ViperApplication.cars != null) {
			for (Cars car : ViperApplication.cars) {
				if (car.bluetoothService != null) {
					car.bluetoothService.stop();
				}

			}
		}
	}

	protected String getVerificationData() {
		// Concatenates toggles, names and location texts with no separator. For example, true,
		// "Home", false, "", "Main Street", "" give "trueHomefalseMain Street". Callers compare
		// with equalsIgnoreCase, so a change in letter case alone counts as no change.
		String verifyString = "" + geoFenceToggle1.isChecked()
				+ nameValueGeoFence1.getText() + geoFenceToggle2.isChecked()
				+ nameValueGeoFence2.getText() + locationValueGeoFence1.getText()+ locationValueGeoFence2.getText();
		return verifyString;

	}

	/**
	 * Stops all Bluetooth connections when a "bluetoothCheck" broadcast arrives while the stored
	 * preference is false; registered again on each resume and released in onDestroy.
	 */
	protected class BlueToothUnCheckReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// When Bluetooth is unchecked from Setting page.
			if ("bluetoothCheck".equals(action)
					&& !(Boolean) getSharedPrefValue(
							"bluetoothCheck",
							dataTypes.booleanValue)) {
				stopAllCurrentConnection();
			}
		}
	}


}
