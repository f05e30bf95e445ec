/*
 * Shows the list of settings and actions for the car currently held in CarTab.deviceInfo, and
 * carries out whatever the user picks. onResume builds the menu text from the login or Bluetooth
 * mode, the app name, the plan and the interface type, and the VehicleOperations adapter draws
 * each row by matching its text. Row clicks open dialogs or other screens, or send smart key
 * commands through the shared BluetoothService. Dialog answers come back through doAction. Name
 * and thumbnail changes are written to the local SQLite tables, then a car update is broadcast.
 * Bluetooth replies go through mHandler, the 5 second responseTimeOut timer and updateUI.
 */
package com.library.directed.android;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.library.directed.android.auxiliarycommands.AuxButtons;
import com.library.directed.android.auxiliarycommands.DriverSettings;
import com.library.directed.android.bluetooth.BluetoothPKE;
import com.library.directed.android.bluetooth.BluetoothService;
import com.library.directed.android.constants.AppConstants;
import com.library.directed.android.constants.Databaseconstants;
import com.library.directed.android.dtc.DTCHistory;
import com.library.directed.android.modelclass.Cars;
import com.library.directed.android.modelclass.DeviceInfo;
import com.library.directed.android.modelclass.ResponseSummary;
import com.library.directed.android.track.SetAlert;
import com.library.directed.android.track.TrackDatabase;
import com.library.directed.android.utils.AppHeader;
import com.library.directed.android.utils.AppUtils;
import com.library.directed.android.utils.CarTabActivityGroup;
import com.library.directed.android.utils.CustomActivity;
import com.library.directed.android.utils.Helper;
import com.library.directed.android.utils.ServerCommunication;
import com.library.directed.android.utils.ViperActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;

/**
 * The photo picker is started through getParent(), so the parent activity gets its result.
 * onCustomActivityResult passes whatever it is given on to onActivityResult. Most state is shared
 * with other screens: CarTab.deviceInfo, ViperApplication.cars and the BluetoothService held by
 * AppUtils.
 */
public class MyVehicle extends ViperActivity implements CustomActivity, AdapterView.OnItemClickListener {

	/**
	 * Request code for the image picker started from the edit image row; onActivityResult ignores
	 * any other code.
	 */
	private static final int CHOOSE_PHOTO_REQUEST = 1;
	private ListView listView;
	/**
	 * Backing list for the adapter, holding the text of every row in display order. It is null
	 * until the first onResume and is cleared and refilled on each later resume.
	 */
	private ArrayList<String> vehicleOperationsList;
	private VehicleOperations vehicleOperations;
	/**
	 * Copied from CarTab.deviceInfo in onResume and loginSetUp; the DTC history row passes it to
	 * checkForInterfaceType.
	 */
	private String interfaceType;
	private String carName;
	/**
	 * Last thumbnail decoded by the adapter; kept here so onPause can recycle it when the activity
	 * finishes.
	 */
	private Bitmap bitmapimage;


	/**
	 * The most recent rename task; each non-empty name given to doAction creates and runs a new
	 * one.
	 */
	private SendChangeCarName sendChageCarName;

	/**
	 * Capability string of the current car, read when the DTC history row is tapped; its character
	 * at index 23 drives deviceCapabilitiesValue.
	 */
	private String binary_customer_deviceCapabilities;
	/**
	 * Starts at -1 and changes only when the capability string is longer than 23 characters. The
	 * value persists between taps, so a later tap with a short string reuses the last parsed flag.
	 */
	private int deviceCapabilitiesValue = -1;
	/**
	 * Set to "setpke1" or "setpke0" just before a smart key command is sent. updateUI reads it to
	 * pick the result text; it stays null until the first command, so no smart key dialog is shown
	 * before one is sent.
	 */
	private String commandToBeSend;
	// Added to check the bluetoothVehicle
	private boolean bluetoothVehicles = false;
	/**
	 * Set to false when a command is written and to true when a reply is read. When the timer runs
	 * out it checks this flag to decide whether a timeout still has to be reported.
	 */
	private boolean isRead = false;
	/**
	 * It is used to Set the BluetoothService instance in each and every car
	 * objects. For every car we need one BluetoothService instance.
	 */
	private boolean shouldCheckBT = true;

	/**
	 * Sets up only the header and the empty list here; the rows themselves are filled by onResume,
	 * which runs after onCreate.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.my_vehicle);

		appHeader = (AppHeader) findViewById(R.id.AppHeader);

		// Set header image here
		appHeader.changeHeaderBackground(getApplicationContext(), R.drawable.my_vehicles);

		AppUtils.checkNetworkStatus(this);

		// This has to run before onResume, because onResume calls notifyDataSetChanged on the
		// adapter that is created here.
		initializeViews();

	}

	/**
	 * Shows the user friendly message for the given error code.
	 * 
	 * @param errorCode
	 */
	private void getErrorDisplayMessage(int errorCode) {
		// The text goes into the shared sDialogMessage field, which the dialog shown next
		// displays. The third argument is the value getSelectedDevice(3) returns for the current
		// selection.
		sDialogMessage = AppUtils.getAppUtilsObject().getUserFriendlyErrorMessage(
				getApplicationContext(), errorCode,
				Helper.getInstance(getApplicationContext()).getSelectedDevice(3));
		// Error code 31 gets its own dialog id, 98; every other code, including -1 for a missing
		// server reply, uses dialog 0.
		if (errorCode == 31) {
			showDialog(98);
		} else {
			showDialog(0);
		}
	}

	/**
	 * Creates the adapter once. The list it reads is still null here, so getCount reports 0 until
	 * onResume supplies rows.
	 */
	private void initializeViews() {
		listView = (ListView) findViewById(R.id.vehicle_operations);
		listView.setOnItemClickListener(this);
		vehicleOperations = new VehicleOperations();
		listView.setAdapter(vehicleOperations);

	}

	/**
	 * Saves the car's thumbnail and name after a photo pick or a rename. When a thumbnail exists
	 * it is encoded as PNG and written with an insert or replace into the thumbnail table. The
	 * cars row with the same device_id then gets the new name, car info is reloaded and
	 * NOTIFY_CARS is broadcast. The method returns 0 in every case.
	 */
	public long updateVehcileProfile(DeviceInfo data) {
		Databaseconstants database = null;
		SQLiteDatabase instance = null;
		try {
			// Opens the local "db" database through Databaseconstants; the same helper and handle
			// are closed at the end of the method.
			database = new Databaseconstants(getApplicationContext(), "db", null, 0);
			instance = database.getWritableDatabase();
			if (data.thumbnail != null) {

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// PNG is lossless, so the quality value 100 does not change the output; the full
				// bitmap is stored as a blob.
				data.thumbnail.compress(Bitmap.CompressFormat.PNG, 100, baos);
				byte[] bbyteArray = baos.toByteArray();
				if (bbyteArray != null) {
					try {
						// Insert or replace removes any existing row that clashes with the new one
						// on the table's unique constraints, so repeated saves do not pile up rows
						// for the same car.
						String sqlstatementimage = "insert or replace into thumbnail (thumbnail,device_id,air_id , brand ) values (?,?,?,?) ";

						SQLiteStatement sqlimg = instance.compileStatement(sqlstatementimage);
						if (data.thumbnail != null) {
							sqlimg.bindBlob(1, bbyteArray);
							sqlimg.bindString(2, data.deviceId);
							sqlimg.bindString(3, data.airId);
							sqlimg.bindString(4, data.brand);
							// executeInsert returns the new row id, or -1 when the insert fails;
							// the log label calls this value the tables affected.
							long result = sqlimg.executeInsert();
							AppUtils.writeLog("Image updation: Tb affected: " + result);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Renames the row by device_id. update returns the number of rows changed, so the log
		// shows 1 when the car is stored and 0 when no row has that id.
		ContentValues contentValues = new ContentValues();
		contentValues.put("name", data.carName);
		int result = instance.update("cars", contentValues, "device_id=?",
				new String[] { data.deviceId });
		AppUtils.writeLog("Result is: " + result);

		// The helper and the handle are both closed before the broadcast, so listeners that reopen
		// the database read the committed data.
		if (database != null) {

			database.close();
		}
		if (instance != null) {
			instance.close();
		}
		// Reloads the cached car info first, then broadcasts NOTIFY_CARS, so anything reacting to
		// the broadcast reads the updated name and thumbnail.
		Helper.getInstance(this).updateCarInfo();
		AppUtils.getAppUtilsObject().sendLoginBroadCast("com.package.NOTIFY_CARS");

		// The return value carries no status; failures only show up as printed stack traces.
		return 0;
	}

	@Override
	public void onCustomActivityResult(int requestCode, int resultCode, Intent data) {
		// Hands the forwarded result to the normal handler, so picker results arriving through the
		// parent are treated like direct ones.
		this.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A cancelled picker or any other request code falls through and nothing changes.
		if (CHOOSE_PHOTO_REQUEST == requestCode && resultCode == RESULT_OK) {
			try {
				Uri photoUri = data.getData();
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Subsampling decodes the photo at a fraction of its size to save memory. For
				// example, a photo 4000 pixels wide comes out a few hundred pixels wide.
				options.inSampleSize = 10;
				InputStream photoStream = getApplicationContext().getContentResolver()
						.openInputStream(photoUri);
				Bitmap bitmap;
				try {
					bitmap = BitmapFactory.decodeStream(photoStream, null, options);
				} finally {
					// The finally block closes the stream even when decoding throws;
					// openInputStream may return null, which is why the check is here.
					if (photoStream != null) {
						photoStream.close();
					}
				}
				// The new image is shown at once, stored on the shared deviceInfo, saved to the
				// database, and then announced with IMAGE_CHANGE. updateVehcileProfile also
				// broadcasts NOTIFY_CARS, so a successful pick sends both broadcasts.
				ImageView img = (ImageView) findViewById(R.id.thumbnail);
				img.setImageBitmap(bitmap);
				CarTab.deviceInfo.thumbnail = bitmap;
				updateVehcileProfile(CarTab.deviceInfo);
				AppUtils.writeLog("broadcast myvehicle2");
				AppUtils.getAppUtilsObject().sendLoginBroadCast("com.package.IMAGE_CHANGE");

			} catch (Exception e) {
				// A missing intent, an unreadable URI or a database error all end here; only the
				// stack trace is printed and the screen keeps its old image.
				e.printStackTrace();
			}

		}

	}

	/**
	 * Receives the text a dialog returns and picks an action from it. "no" does nothing, "not_bt"
	 * unlinks the Bluetooth device, "remove" drops the car, the PKE-enable string opens
	 * BluetoothPKE, empty text shows a toast, and any other text becomes a new car name. The
	 * keywords are tested first, so a name equal to one of them is handled as that keyword rather
	 * than as a rename.
	 */
	@Override
	public void doAction(String data) {

		// "no" enters this branch but skips the inner block, so it returns without changing
		// anything.
		if (!TextUtils.isEmpty(data) && (data.equals("no") || data.equals("not_bt"))) {
			if (!data.equals("no")) {
				// The stored Bluetooth address is removed for this device id, the logged-in
				// username from the shared preferences and the asset id.
				Helper.getInstance(getApplicationContext()).removeBluetoothAddress(
						CarTab.deviceInfo.deviceId,
						(String) getSharedPrefValue("username", dataTypes.StringValue),
						CarTab.deviceInfo.assetId);
				// The loop changes the list it is iterating and then breaks at once, so the
				// iterator is never advanced over the changed list.
				for (Cars car : ViperApplication.cars) {
					if (car.deviceId.equals(CarTab.deviceInfo.deviceId)) {

						if (TextUtils.isEmpty(CarTab.deviceInfo.assetId)) {
							/**
							 * No asset id: drop the car from the list and move
							 * the flag to the first remaining car.
							 **/
							ViperApplication.cars.remove(car);
							// Example: with cars A (flag "true"), B and C, removing A leaves B and
							// C, so B is flagged and its device id is stored as the flagged one.
							// If the removed car was the only one, no car is flagged.
							if (car.flag.equals("true") && ViperApplication.cars.size() > 0) {
								ViperApplication.cars.get(0).flag = "true";
								Helper.getInstance(getApplicationContext()).setFlagBluetoothAddress(
										ViperApplication.cars.get(0).deviceId);
							}
							// The car list in CarTab is refreshed before going back, so the
							// removed car is gone from the list that comes into view.
							CarTab.deviceListAdapater.notifyDataSetChanged();
							CarTabActivityGroup.carTabActivityGroup.back();
						} else {
							/**
							 * Otherwise keep the car and only clean the
							 * bluetoothAddress and bluetoothFriendlyName.
							 **/
							car.bluetoothAddress = null;
							// Only the address on the matching list entry and the name on
							// deviceInfo are cleared; the car stays in the list, and the Bluetooth
							// rows rebuilt on the next resume drop the Bluetooth entries.
							CarTab.deviceInfo.bluetoothName = null;
							CarTabActivityGroup.carTabActivityGroup.back();
						}
						break;
					}
				}
				/**
				 * Stopping the BluetoothService if it is running.
				 */
				if (CarTab.deviceInfo.bluetoothService != null) {
					// The service is stopped and its reference dropped, so nothing still tied to
					// the unlinked device keeps running through deviceInfo.
					CarTab.deviceInfo.bluetoothService.stop();
					CarTab.deviceInfo.bluetoothService = null;
				}

				// The aux button resources are reloaded, since they can depend on whether a
				// Bluetooth device is linked.
				AppUtils.getAppUtilsObject().setAuxButtonResources();

				Toast.makeText(getApplicationContext(), "BT device has been successfully removed.",
						Toast.LENGTH_SHORT).show();

				return;
			}

		} else if (!TextUtils.isEmpty(data) && data.equals("remove")) {
			// Unlike "not_bt", this path deletes the car's Bluetooth rows from TrackDatabase and
			// removes the car from the list whatever its asset id. It hands the flag on in the
			// same way.
			String deviceID = CarTab.deviceInfo.deviceId;

			// The database rows are deleted before the service is stopped and the list is changed,
			// so the stored state is gone even if a later step fails.
			TrackDatabase.getInstance(getApplicationContext()).deleteBlueTooth(deviceID);
			if (CarTab.deviceInfo.bluetoothService != null) {
				CarTab.deviceInfo.bluetoothService.stop();
				CarTab.deviceInfo.bluetoothService = null;
			}

			// Same pattern as above: one matching car is removed and the loop breaks straight
			// away.
			for (Cars car : ViperApplication.cars) {
				if (car.deviceId.equals(CarTab.deviceInfo.deviceId)) {
					{
						ViperApplication.cars.remove(car);
						if (car.flag.equals("true") && ViperApplication.cars.size() > 0) {
							ViperApplication.cars.get(0).flag = "true";
							Helper.getInstance(getApplicationContext()).setFlagBluetoothAddress(
									ViperApplication.cars.get(0).deviceId);
						}
					}
					break;
				}
			}
			CarTab.deviceListAdapater.notifyDataSetChanged();
			CarTabActivityGroup.carTabActivityGroup.back();
			Toast.makeText(getApplicationContext(), "BT device has been successfully removed.",
					Toast.LENGTH_SHORT).show();
			return;
		} else if (data != null && data.equalsIgnoreCase(getString(R.string.pke_enable))) {
			// Opens the PKE screen through the same replaceActivity call, with group argument 2,
			// that the row clicks use.
			Intent bluetoothPKE = new Intent(getApplicationContext(), BluetoothPKE.class);
			AppUtils.getAppUtilsObject().replaceActivity("bluetoothpke", 2, bluetoothPKE);
		} else {
			// Text that is null or empty never reaches the server; the user is just asked for a
			// name.
			if (TextUtils.isEmpty(data)) {
				Toast.makeText(getApplicationContext(), "Please Enter Car Name",
						Toast.LENGTH_SHORT).show();
			} else {

				// A fresh AsyncTask is created every time, because an AsyncTask instance can be
				// executed only once.
				sendChageCarName = new SendChangeCarName();
				sendChageCarName.execute(data);
			}
		}

	}

	@Override
	protected void onPause() {
		// Bitmaps are released only when the activity is finishing, not on every pause, so a
		// paused screen keeps its image.
		if (isFinishing()) {
			// The image is detached from its view before recycle, so the view never tries to draw
			// a recycled bitmap.
			ImageView img = (ImageView) findViewById(R.id.thumbnail);
			if (img != null) {
				img.setImageBitmap(null);
			}
			if (bitmapimage != null) {
				bitmapimage.recycle();

			}
		}

		// The superclass call comes last, after the bitmap cleanup.
		super.onPause();
	}

	/**
	 * Deliberately empty here: car list change notifications cause no work on this screen.
	 */
	@Override
	protected void notifyCars() {

	}

	/**
	 * Refreshes the cached name and interface type from deviceInfo. For the "Directed" app it also
	 * copies the current brand field into deviceInfo, saves it through insertdata and redraws the
	 * rows.
	 */
	@Override
	protected void loginSetUp() {

		carName = CarTab.deviceInfo.carName;
		interfaceType = CarTab.deviceInfo.interfaceType;
		// Only the "Directed" app stores the brand; for other apps the brand in deviceInfo is left
		// as it was.
		if (AppConstants.appName.equals("Directed")) {
			CarTab.deviceInfo.brand = brand;
			insertdata(CarTab.deviceInfo);
			vehicleOperations.notifyDataSetChanged();
		}

	}

	/**
	 * Saves the thumbnail, name and brand for the car. First the thumbnail row is written with an
	 * insert or replace on air_id, device_id and brand. Then the cars row with the same air_id
	 * gets the name and the brand. As in updateVehcileProfile, it always ends by closing,
	 * reloading car info, broadcasting NOTIFY_CARS and returning 0.
	 */
	public long insertdata(DeviceInfo data) {
		Databaseconstants database = null;
		SQLiteDatabase instance = null;
		try {
			database = new Databaseconstants(getApplicationContext(), "db", null, 0);
			instance = database.getWritableDatabase();
			// Stays null when there is no thumbnail or when PNG encoding throws, because that
			// exception is swallowed silently.
			byte[] bbyteArray = null;
			try {
				if (data.thumbnail != null) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					data.thumbnail.compress(Bitmap.CompressFormat.PNG, 100, baos);
					bbyteArray = baos.toByteArray();
				}
			} catch (Exception e) {

			}
			// The column order differs from updateVehcileProfile, with air_id second and device_id
			// third, so the bind indexes below follow this statement's list.
			String sqlstatementimage = "insert or replace into thumbnail (thumbnail,air_id,device_id,brand) values (?,?,?,?) ";
			SQLiteStatement sqlimg = instance.compileStatement(sqlstatementimage);
			// The blob is bound only when a thumbnail exists. A parameter left unbound is NULL in
			// SQLite, so a car without an image gets a row with a NULL thumbnail.
			if (data.thumbnail != null) {
				try {

					if (data.thumbnail != null) {
						sqlimg.bindBlob(1, bbyteArray);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// If air id, device id or brand is null, bindString throws. The outer catch then skips
			// the insert and the cars update, but the broadcast at the end still runs.
			sqlimg.bindString(2, data.airId);
			sqlimg.bindString(3, data.deviceId);
			sqlimg.bindString(4, data.brand);

			sqlimg.executeInsert();

			// The handle is closed after the thumbnail write and a new writable one is taken from
			// the same helper for the cars update.
			if (instance != null) {
				instance.close();
			}

			// The update keys on air_id, while updateVehcileProfile keys its update on device_id.
			String sqlStatement = "update cars set name=? , brand=?";
			sqlStatement = sqlStatement + " where " + "air_id" + "=?";
			instance = database.getWritableDatabase();

			SQLiteStatement sqlStmt = instance.compileStatement(sqlStatement);

			try {

				sqlStmt.bindString(1, data.carName);

				sqlStmt.bindString(2, data.brand);

				sqlStmt.bindString(3, data.airId);

				// Runs the UPDATE statement through executeInsert; its return value is not read,
				// and failures are only printed.
				sqlStmt.executeInsert();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Cleanup and the NOTIFY_CARS broadcast run even after a failure, so listeners reload
		// whatever state the database is now in.
		if (database != null) {

			database.close();
		}
		if (instance != null) {
			instance.close();
		}
		Helper.getInstance(this).updateCarInfo();
		AppUtils.getAppUtilsObject().sendLoginBroadCast("com.package.NOTIFY_CARS");

		return 0;
	}

	/**
	 * Each resume redoes the Bluetooth setup, rereads the Bluetooth-only setting and rebuilds
	 * every row, so changes made on other screens appear on return. checkMode() selects one of
	 * three cases; any other mode leaves the array null and the list empty.
	 */
	@Override
	protected void onResume() {
		// Reset on every resume, so a failed connection check on the last resume does not stop the
		// setup from being tried again.
		shouldCheckBT = true;
		initializeBTState();

		carName = CarTab.deviceInfo.carName;
		// There is no break, so if several cars share the device id, the last one decides. If none
		// matches, bluetoothVehicles keeps the value from the previous resume.
		for (Cars car : ViperApplication.cars) {
			if (car.deviceId.equals(CarTab.deviceInfo.deviceId)) {
				/**
				 * Getting the bluetoothOnly enabled information.
				 */
				bluetoothVehicles = Helper.getInstance(getApplicationContext())
						.getBluetoothVehicleOnly(car.airId);
			}
		}
		// In every case below an array is built in full and then, for interface type 2, replaced
		// by a longer one ending with DTC history. For example, another app with a GPS basic plan
		// and interface type 2 gets 11 rows, headed by car_configuration and ending with
		// car_history and car_dtc_history.
		interfaceType = CarTab.deviceInfo.interfaceType;
		String vechileOperationArray[] = null;
		/**
		 * The menu depends on the login/bluetooth mode, the app, the plan and
		 * the interface type. Interface types 1 and 2 get the aux buttons
		 * entry, interface type 2 also gets the DTC history.
		 */
		switch (checkMode()) {
			// Without Bluetooth only server-backed rows appear, and no Bluetooth or smart key rows
			// are added.
			case NO_BLUETOOTH_LOGIN:
				// "SmartStart" and "Viper" get the same rows without select_brand; every other app
				// name gets the brand row.
				if (!AppConstants.appName.equals("SmartStart")
						&& !AppConstants.appName.equals("Viper")) {
					// A GPS basic plan is what adds set_alert; the same check gates the car
					// history screen in onItemClick.
					if (AppUtils.getAppUtilsObject().checkForGPSBasicPlan(
							CarTab.deviceInfo.planName)) {
						// Interface type 1 or 2 adds aux_buttons; only type 2 also adds the DTC
						// history row below.
						if (AppUtils.getAppUtilsObject().checkForInterfaceType(
								CarTab.deviceInfo.interfaceType, 1)
								|| AppUtils.getAppUtilsObject().checkForInterfaceType(
										CarTab.deviceInfo.interfaceType, 2)) {

							vechileOperationArray = new String[] { getString(R.string.car_configuration),
									getString(R.string.editcarname),
									getString(R.string.editimage), getString(R.string.aux_buttons),
									getString(R.string.select_brand), getString(R.string.set_alert),
									getString(R.string.text_notification),
									getString(R.string.car_info),
									getString(R.string.connected_features),
									getString(R.string.car_history) };
							// Checked again after the 1-or-2 test, so type 2 replaces the array
							// just built with the same rows plus car_dtc_history at the end.
							if (AppUtils.getAppUtilsObject().checkForInterfaceType(
									CarTab.deviceInfo.interfaceType, 2)) {
								vechileOperationArray = new String[] {
										getString(R.string.car_configuration),
										getString(R.string.editcarname),
										getString(R.string.editimage),
										getString(R.string.aux_buttons),
										getString(R.string.select_brand),
										getString(R.string.set_alert),
										getString(R.string.text_notification),
										getString(R.string.car_info),
										getString(R.string.connected_features),
										getString(R.string.car_history),
										getString(R.string.car_dtc_history) };
							}

						} else {
							// Interface types other than 1 and 2 get neither aux_buttons nor DTC
							// history.
							vechileOperationArray = new String[] { getString(R.string.car_configuration),
									getString(R.string.editcarname),
									getString(R.string.editimage),
									getString(R.string.select_brand),
									getString(R.string.set_alert),
									getString(R.string.text_notification),
									getString(R.string.car_info),
									getString(R.string.connected_features),
									getString(R.string.car_history) };
						}

					} else {

						if (AppUtils.getAppUtilsObject().checkForInterfaceType(
								CarTab.deviceInfo.interfaceType, 1)
								|| AppUtils.getAppUtilsObject().checkForInterfaceType(
										CarTab.deviceInfo.interfaceType, 2)) {

							vechileOperationArray = new String[] { getString(R.string.car_configuration),
									getString(R.string.editcarname),
									getString(R.string.editimage),
									getString(R.string.aux_buttons),
									getString(R.string.select_brand),
									getString(R.string.text_notification),
									getString(R.string.car_info),
									getString(R.string.connected_features),
									getString(R.string.car_history) };
							if (AppUtils.getAppUtilsObject()
									.checkForInterfaceType(CarTab.deviceInfo.interfaceType, 2)) {
								vechileOperationArray = new String[] {
										getString(R.string.car_configuration),
										getString(R.string.editcarname),
										getString(R.string.editimage),
										getString(R.string.aux_buttons),
										getString(R.string.select_brand),
										getString(R.string.text_notification),
										getString(R.string.car_info),
										getString(R.string.connected_features),
										getString(R.string.car_history),
										getString(R.string.car_dtc_history) };
							}

						} else {
							vechileOperationArray = new String[] { getString(R.string.car_configuration),
									getString(R.string.editcarname),
									getString(R.string.editimage),
									getString(R.string.select_brand),
									getString(R.string.text_notification),
									getString(R.string.car_info),
									getString(R.string.connected_features),
									getString(R.string.car_history) };
						}

					}
				} else {
					// Same plan and interface rules as above for "SmartStart" and "Viper", minus
					// the select_brand row.
					if (AppUtils.getAppUtilsObject().checkForGPSBasicPlan(
							CarTab.deviceInfo.planName)) {
						if (AppUtils.getAppUtilsObject().checkForInterfaceType(
								CarTab.deviceInfo.interfaceType, 1)
								|| AppUtils.getAppUtilsObject().checkForInterfaceType(
										CarTab.deviceInfo.interfaceType, 2)) {

							vechileOperationArray = new String[] { getString(R.string.car_configuration),
									getString(R.string.editcarname),
									getString(R.string.editimage), getString(R.string.aux_buttons),
									getString(R.string.set_alert),
									getString(R.string.text_notification),
									getString(R.string.car_info),
									getString(R.string.connected_features),
									getString(R.string.car_history) };
							if (AppUtils.getAppUtilsObject().checkForInterfaceType(
									CarTab.deviceInfo.interfaceType, 2)) {
								vechileOperationArray = new String[] {
										getString(R.string.car_configuration),
										getString(R.string.editcarname),
										getString(R.string.editimage),
										getString(R.string.aux_buttons),
										getString(R.string.set_alert),
										getString(R.string.text_notification),
										getString(R.string.car_info),
										getString(R.string.connected_features),
										getString(R.string.car_history),
										getString(R.string.car_dtc_history) };
							}

						} else {
							vechileOperationArray = new String[] { getString(R.string.car_configuration),
									getString(R.string.editcarname),
									getString(R.string.editimage), getString(R.string.set_alert),
									getString(R.string.text_notification),
									getString(R.string.car_info),
									getString(R.string.connected_features),
									getString(R.string.car_history) };
						}
					} else {

						if (AppUtils.getAppUtilsObject().checkForInterfaceType(
								CarTab.deviceInfo.interfaceType, 1)
								|| AppUtils.getAppUtilsObject().checkForInterfaceType(
										CarTab.deviceInfo.interfaceType, 2)) {

							vechileOperationArray = new String[] { getString(R.string.car_configuration),
									getString(R.string.editcarname),
									getString(R.string.editimage), getString(R.string.aux_buttons),
									getString(R.string.text_notification),
									getString(R.string.car_info),
									getString(R.string.connected_features),
									getString(R.string.car_history) };
							if (AppUtils.getAppUtilsObject()
									.checkForInterfaceType(CarTab.deviceInfo.interfaceType, 2)) {
								vechileOperationArray = new String[] {
										getString(R.string.car_configuration),
										getString(R.string.editcarname),
										getString(R.string.editimage),
										getString(R.string.aux_buttons),
										getString(R.string.text_notification),
										getString(R.string.car_info),
										getString(R.string.connected_features),
										getString(R.string.car_history),
										getString(R.string.car_dtc_history) };
							}

						} else {
							vechileOperationArray = new String[] { getString(R.string.car_configuration),
									getString(R.string.editcarname),
									getString(R.string.editimage),
									getString(R.string.text_notification),
									getString(R.string.car_info),
									getString(R.string.connected_features),
									getString(R.string.car_history) };
						}
					}
				}

				break;
			// With Bluetooth but no login, plan and interface type are not checked; only local
			// rows and, once an address is stored, the Bluetooth rows are offered.
			case BLUETOOTH_NO_LOGIN:
				// Only "SmartStart" and "Viper" drop select_brand here; other apps list it after
				// aux_buttons.
				if (AppConstants.appName.equals("SmartStart")
						|| AppConstants.appName.equals("Viper")) {
					// An empty or null stored address means no Bluetooth device is linked, so the
					// Bluetooth header, the remove row and the smart key rows are left out.
					if (TextUtils.isEmpty(CarTab.deviceInfo.bluetoothAddress)) {
						vechileOperationArray = new String[] { getString(R.string.car_configuration),
								getString(R.string.editcarname), getString(R.string.editimage),
								getString(R.string.aux_buttons) };
					} else {
						// The remove row's text is filled in with the device's Bluetooth name.
						// onItemClick recognises removal rows only by the words "Unlink" or
						// "Remove" in their shown text.
						vechileOperationArray = new String[] {
								getString(R.string.car_configuration),
								getString(R.string.editcarname), getString(R.string.editimage),
								getString(R.string.aux_buttons),
								getString(R.string.bluetooth_control),
								getString(R.string.remove_oly_bt, CarTab.deviceInfo.bluetoothName),
								getString(R.string.enable_smartkey),
								getString(R.string.disable_smartkey) };

					}
				} else {

					if (TextUtils.isEmpty(CarTab.deviceInfo.bluetoothAddress)) {
						vechileOperationArray = new String[] { getString(R.string.car_configuration),
								getString(R.string.editcarname), getString(R.string.editimage),
								getString(R.string.aux_buttons), getString(R.string.select_brand) };
					} else {
						vechileOperationArray = new String[] {
								getString(R.string.car_configuration),
								getString(R.string.editcarname), getString(R.string.editimage),
								getString(R.string.aux_buttons), getString(R.string.select_brand),
								getString(R.string.bluetooth_control),
								getString(R.string.remove_oly_bt, CarTab.deviceInfo.bluetoothName),
								getString(R.string.enable_smartkey),
								getString(R.string.disable_smartkey) };
					}

				}
				break;
			// Logged in with Bluetooth: a Bluetooth-only car gets the short local menu, and any
			// other car gets the full server menu plus Bluetooth rows when an address is stored.
			case BLUETOOTH_LOGIN:
				if (AppConstants.appName.equals("SmartStart")
						|| AppConstants.appName.equals("Viper")) {
					// The break in this block leaves the whole switch, so a Bluetooth-only car
					// skips every plan and interface check below.
					if (bluetoothVehicles) {
						if (TextUtils.isEmpty(CarTab.deviceInfo.bluetoothAddress)) {
							vechileOperationArray = new String[] {
									getString(R.string.car_configuration),
									getString(R.string.editcarname),
									getString(R.string.editimage), getString(R.string.aux_buttons) };
						} else {
							vechileOperationArray = new String[] {
									getString(R.string.car_configuration),
									getString(R.string.editcarname),
									getString(R.string.editimage), getString(R.string.aux_buttons),
									getString(R.string.bluetooth_control),
									getString(R.string.remove_oly_bt,
											CarTab.deviceInfo.bluetoothName),
									getString(R.string.enable_smartkey),
									getString(R.string.disable_smartkey) };

						}

						break;
					}

					// From here the rules match the no-Bluetooth case, with the remove_bt text
					// used instead of remove_oly_bt.
					if (AppUtils.getAppUtilsObject().checkForGPSBasicPlan(
							CarTab.deviceInfo.planName)) {
						if (AppUtils.getAppUtilsObject().checkForInterfaceType(
								CarTab.deviceInfo.interfaceType, 1)
								|| AppUtils.getAppUtilsObject().checkForInterfaceType(
										CarTab.deviceInfo.interfaceType, 2)) {
							if (TextUtils.isEmpty(CarTab.deviceInfo.bluetoothAddress)) {
								vechileOperationArray = new String[] {
										getString(R.string.car_configuration),
										getString(R.string.editcarname),
										getString(R.string.editimage), getString(R.string.aux_buttons),
										getString(R.string.set_alert),
										getString(R.string.text_notification),
										getString(R.string.car_info),
										getString(R.string.connected_features),
										getString(R.string.car_history) };
							} else {
								// The Bluetooth header, the remove row and both smart key rows go
								// after car_info and before connected_features.
								vechileOperationArray = new String[] {
										getString(R.string.car_configuration),
										getString(R.string.editcarname),
										getString(R.string.editimage),
										getString(R.string.aux_buttons),
										getString(R.string.set_alert),
										getString(R.string.text_notification),
										getString(R.string.car_info),
										getString(R.string.bluetooth_control),
										getString(R.string.remove_bt,
												CarTab.deviceInfo.bluetoothName),
										getString(R.string.enable_smartkey),
										getString(R.string.disable_smartkey),
										getString(R.string.connected_features),
										getString(R.string.car_history) };
							}
							if (AppUtils.getAppUtilsObject().checkForInterfaceType(
									CarTab.deviceInfo.interfaceType, 2)) {
								if (TextUtils.isEmpty(CarTab.deviceInfo.bluetoothAddress)) {
									vechileOperationArray = new String[] {
											getString(R.string.car_configuration),
											getString(R.string.editcarname),
											getString(R.string.editimage),
											getString(R.string.aux_buttons),
											getString(R.string.set_alert),
											getString(R.string.text_notification),
											getString(R.string.car_info),
											getString(R.string.connected_features),
											getString(R.string.car_history),
											getString(R.string.car_dtc_history) };
								} else {
									vechileOperationArray = new String[] {
											getString(R.string.car_configuration),
											getString(R.string.editcarname),
											getString(R.string.editimage),
											getString(R.string.aux_buttons),
											getString(R.string.set_alert),
											getString(R.string.text_notification),
											getString(R.string.car_info),
											getString(R.string.bluetooth_control),
											getString(R.string.remove_bt,
													CarTab.deviceInfo.bluetoothName),
											getString(R.string.enable_smartkey),
											getString(R.string.disable_smartkey),
											getString(R.string.connected_features),
											getString(R.string.car_history),
											getString(R.string.car_dtc_history) };
								}

							}

						} else {
							if (TextUtils.isEmpty(CarTab.deviceInfo.bluetoothAddress)) {
								vechileOperationArray = new String[] {
										getString(R.string.car_configuration),
										getString(R.string.editcarname),
										getString(R.string.editimage),
										getString(R.string.set_alert),
										getString(R.string.text_notification),
										getString(R.string.car_info),
										getString(R.string.connected_features),
										getString(R.string.car_history) };
							} else {
								// In this branch the two smart key rows come before the remove
								// row, the reverse of the branches above; click handling goes by
								// text, so order only affects display.
								vechileOperationArray = new String[] {
										getString(R.string.car_configuration),
										getString(R.string.editcarname),
										getString(R.string.editimage),
										getString(R.string.set_alert),
										getString(R.string.text_notification),
										getString(R.string.car_info),
										getString(R.string.bluetooth_control),
										getString(R.string.enable_smartkey),
										getString(R.string.disable_smartkey),
										getString(R.string.remove_bt,
												CarTab.deviceInfo.bluetoothName),
										getString(R.string.connected_features),
										getString(R.string.car_history) };
							}

						}
					} else {

						if (AppUtils.getAppUtilsObject().checkForInterfaceType(
								CarTab.deviceInfo.interfaceType, 1)
								|| AppUtils.getAppUtilsObject().checkForInterfaceType(
										CarTab.deviceInfo.interfaceType, 2)) {
							if (TextUtils.isEmpty(CarTab.deviceInfo.bluetoothAddress)) {
								vechileOperationArray = new String[] {
										getString(R.string.car_configuration),
										getString(R.string.editcarname),
										getString(R.string.editimage), getString(R.string.aux_buttons),
										getString(R.string.text_notification),
										getString(R.string.car_info),
										getString(R.string.connected_features),
										getString(R.string.car_history) };
							} else {
								vechileOperationArray = new String[] {
										getString(R.string.car_configuration),
										getString(R.string.editcarname),
										getString(R.string.editimage),
										getString(R.string.aux_buttons),
										getString(R.string.text_notification),
										getString(R.string.car_info),
										getString(R.string.bluetooth_control),
										getString(R.string.remove_bt,
												CarTab.deviceInfo.bluetoothName),
										getString(R.string.enable_smartkey),
										getString(R.string.disable_smartkey),
										getString(R.string.connected_features),
										getString(R.string.car_history) };
							}

							if (AppUtils.getAppUtilsObject()
									.checkForInterfaceType(CarTab.deviceInfo.interfaceType, 2)) {
								if (TextUtils.isEmpty(CarTab.deviceInfo.bluetoothAddress)) {
									// Here car_history comes before car_info, unlike the sibling
									// arrays; the same rows still appear, only the order differs.
									vechileOperationArray = new String[] {
											getString(R.string.car_configuration),
											getString(R.string.editcarname),
											getString(R.string.editimage),
											getString(R.string.aux_buttons),
											getString(R.string.text_notification),
											getString(R.string.car_history),
											getString(R.string.car_info),
											getString(R.string.connected_features),
											getString(R.string.car_dtc_history) };
								} else {
									vechileOperationArray = new String[] {
											getString(R.string.car_configuration),
											getString(R.string.editcarname),
											getString(R.string.editimage),
											getString(R.string.aux_buttons),
											getString(R.string.text_notification),
											getString(R.string.car_info),
											getString(R.string.bluetooth_control),
											getString(R.string.remove_bt,
													CarTab.deviceInfo.bluetoothName),
											getString(R.string.enable_smartkey),
											getString(R.string.disable_smartkey),
											getString(R.string.connected_features),
											getString(R.string.car_history),
											getString(R.string.car_dtc_history) };
								}

							}
						} else {
							if (TextUtils.isEmpty(CarTab.deviceInfo.bluetoothAddress)) {
								vechileOperationArray = new String[] {
										getString(R.string.car_configuration),
										getString(R.string.editcarname),
										getString(R.string.editimage),
										getString(R.string.text_notification),
										getString(R.string.car_info),
										getString(R.string.connected_features),
										getString(R.string.car_history) };
							} else {
								vechileOperationArray = new String[] {
										getString(R.string.car_configuration),
										getString(R.string.editcarname),
										getString(R.string.editimage),
										getString(R.string.text_notification),
										getString(R.string.car_info),
										getString(R.string.bluetooth_control),
										getString(R.string.remove_bt,
												CarTab.deviceInfo.bluetoothName),
										getString(R.string.enable_smartkey),
										getString(R.string.disable_smartkey),
										getString(R.string.connected_features),
										getString(R.string.car_history) };
							}

						}
					}
				} else {

					// Other apps follow the same Bluetooth-only shortcut, with select_brand added
					// after aux_buttons.
					if (bluetoothVehicles) {
						if (TextUtils.isEmpty(CarTab.deviceInfo.bluetoothAddress)) {
							vechileOperationArray = new String[] {
									getString(R.string.car_configuration),
									getString(R.string.editcarname),
									getString(R.string.editimage), getString(R.string.aux_buttons),
									getString(R.string.select_brand) };
						} else {
							vechileOperationArray = new String[] {
									getString(R.string.car_configuration),
									getString(R.string.editcarname),
									getString(R.string.editimage), getString(R.string.aux_buttons),
									getString(R.string.select_brand),
									getString(R.string.bluetooth_control),
									getString(R.string.remove_oly_bt,
											CarTab.deviceInfo.bluetoothName),
									getString(R.string.enable_smartkey),
									getString(R.string.disable_smartkey) };

						}

						// Like the break above, this ends the switch for Bluetooth-only cars.
						break;
					}

					if (AppUtils.getAppUtilsObject().checkForGPSBasicPlan(
							CarTab.deviceInfo.planName)) {
						if (AppUtils.getAppUtilsObject().checkForInterfaceType(
								CarTab.deviceInfo.interfaceType, 1)
								|| AppUtils.getAppUtilsObject().checkForInterfaceType(
										CarTab.deviceInfo.interfaceType, 2)) {
							if (TextUtils.isEmpty(CarTab.deviceInfo.bluetoothAddress)) {
								vechileOperationArray = new String[] {
										getString(R.string.car_configuration),
										getString(R.string.editcarname),
										getString(R.string.editimage),
										getString(R.string.aux_buttons),
										getString(R.string.select_brand),
										getString(R.string.set_alert),
										getString(R.string.text_notification),
										getString(R.string.car_info),
										getString(R.string.connected_features),
										getString(R.string.car_history) };
							} else {
								vechileOperationArray = new String[] {
										getString(R.string.car_configuration),
										getString(R.string.editcarname),
										getString(R.string.editimage),
										getString(R.string.aux_buttons),
										getString(R.string.select_brand),
										getString(R.string.set_alert),
										getString(R.string.text_notification),
										getString(R.string.car_info),
										getString(R.string.bluetooth_control),
										getString(R.string.remove_bt,
												CarTab.deviceInfo.bluetoothName),
										getString(R.string.enable_smartkey),
										getString(R.string.disable_smartkey),
										getString(R.string.connected_features),
										getString(R.string.car_history) };
							}
							if (AppUtils.getAppUtilsObject().checkForInterfaceType(
									CarTab.deviceInfo.interfaceType, 2)) {
								if (TextUtils.isEmpty(CarTab.deviceInfo.bluetoothAddress)) {
									vechileOperationArray = new String[] {
											getString(R.string.car_configuration),
											getString(R.string.editcarname),
											getString(R.string.editimage),
											getString(R.string.aux_buttons),
											getString(R.string.select_brand),
											getString(R.string.set_alert),
											getString(R.string.text_notification),
											getString(R.string.car_info),
											getString(R.string.connected_features),
											getString(R.string.car_history),
											getString(R.string.car_dtc_history) };
								} else {
									vechileOperationArray = new String[] {
											getString(R.string.car_configuration),
											getString(R.string.editcarname),
											getString(R.string.editimage),
											getString(R.string.aux_buttons),
											getString(R.string.select_brand),
											getString(R.string.set_alert),
											getString(R.string.text_notification),
											getString(R.string.car_info),
											getString(R.string.bluetooth_control),
											getString(R.string.remove_bt,
													CarTab.deviceInfo.bluetoothName),
											getString(R.string.enable_smartkey),
											getString(R.string.disable_smartkey),
											getString(R.string.connected_features),
											getString(R.string.car_history),
											getString(R.string.car_dtc_history) };
								}

							}

						} else {
							if (TextUtils.isEmpty(CarTab.deviceInfo.bluetoothAddress)) {
								vechileOperationArray = new String[] {
										getString(R.string.car_configuration),
										getString(R.string.editcarname),
										getString(R.string.editimage),
										getString(R.string.select_brand),
										getString(R.string.set_alert),
										getString(R.string.text_notification),
										getString(R.string.car_info),
										getString(R.string.connected_features),
										getString(R.string.car_history) };
							} else {
								vechileOperationArray = new String[] {
										getString(R.string.car_configuration),
										getString(R.string.editcarname),
										getString(R.string.editimage),
										getString(R.string.select_brand),
										getString(R.string.set_alert),
										getString(R.string.text_notification),
										getString(R.string.car_info),
										getString(R.string.bluetooth_control),
										getString(R.string.remove_bt,
												CarTab.deviceInfo.bluetoothName),
										getString(R.string.enable_smartkey),
										getString(R.string.disable_smartkey),
										getString(R.string.connected_features),
										getString(R.string.car_history) };
							}

						}
					} else {
						if (AppUtils.getAppUtilsObject().checkForInterfaceType(
								CarTab.deviceInfo.interfaceType, 1)
								|| AppUtils.getAppUtilsObject().checkForInterfaceType(
										CarTab.deviceInfo.interfaceType, 2)) {
							if (TextUtils.isEmpty(CarTab.deviceInfo.bluetoothAddress)) {
								vechileOperationArray = new String[] {
										getString(R.string.car_configuration),
										getString(R.string.editcarname),
										getString(R.string.editimage), getString(R.string.aux_buttons),
										getString(R.string.select_brand),
										getString(R.string.text_notification),
										getString(R.string.car_info),
										getString(R.string.connected_features),
										getString(R.string.car_history) };
							} else {
								vechileOperationArray = new String[] {
										getString(R.string.car_configuration),
										getString(R.string.editcarname),
										getString(R.string.editimage),
										getString(R.string.aux_buttons),
										getString(R.string.select_brand),
										getString(R.string.text_notification),
										getString(R.string.car_info),
										getString(R.string.bluetooth_control),
										getString(R.string.remove_bt,
												CarTab.deviceInfo.bluetoothName),
										getString(R.string.enable_smartkey),
										getString(R.string.disable_smartkey),
										getString(R.string.connected_features),
										getString(R.string.car_history) };
							}
							if (AppUtils.getAppUtilsObject()
									.checkForInterfaceType(CarTab.deviceInfo.interfaceType, 2)) {
								if (TextUtils.isEmpty(CarTab.deviceInfo.bluetoothAddress)) {
									vechileOperationArray = new String[] {
											getString(R.string.car_configuration),
											getString(R.string.editcarname),
											getString(R.string.editimage),
											getString(R.string.aux_buttons),
											getString(R.string.select_brand),
											getString(R.string.text_notification),
											getString(R.string.car_history),
											getString(R.string.car_info),
											getString(R.string.connected_features),
											getString(R.string.car_dtc_history) };
								} else {
									vechileOperationArray = new String[] {
											getString(R.string.car_configuration),
											getString(R.string.editcarname),
											getString(R.string.editimage),
											getString(R.string.aux_buttons),
											getString(R.string.select_brand),
											getString(R.string.text_notification),
											getString(R.string.car_info),
											getString(R.string.bluetooth_control),
											getString(R.string.remove_bt,
													CarTab.deviceInfo.bluetoothName),
											getString(R.string.enable_smartkey),
											getString(R.string.disable_smartkey),
											getString(R.string.connected_features),
											getString(R.string.car_history),
											getString(R.string.car_dtc_history) };
								}

							}

						} else {
							if (TextUtils.isEmpty(CarTab.deviceInfo.bluetoothAddress)) {
								vechileOperationArray = new String[] {
										getString(R.string.car_configuration),
										getString(R.string.editcarname),
										getString(R.string.editimage),
										getString(R.string.select_brand),
										getString(R.string.text_notification),
										getString(R.string.car_info),
										getString(R.string.connected_features),
										getString(R.string.car_history) };
							} else {
								vechileOperationArray = new String[] {
										getString(R.string.car_configuration),
										getString(R.string.editcarname),
										getString(R.string.editimage),
										getString(R.string.select_brand),
										getString(R.string.text_notification),
										getString(R.string.car_info),
										getString(R.string.bluetooth_control),
										getString(R.string.remove_bt,
												CarTab.deviceInfo.bluetoothName),
										getString(R.string.enable_smartkey),
										getString(R.string.disable_smartkey),
										getString(R.string.connected_features),
										getString(R.string.car_history) };
							}

						}
					}

				}
				break;
			// Modes other than the three above leave the array null, and
			// initializevehicleOperationsList then shows an empty list.
			default:
				break;
		}
		// The rows are filled in before super.onResume.
		initializevehicleOperationsList(vechileOperationArray);
		super.onResume();

	}

	/**
	 * Keeps the same list object when one exists, so the adapter always reads from the field even
	 * after a rebuild.
	 */
	private void initializevehicleOperationsList(String[] vechileOperationArray) {
		if (vehicleOperationsList != null) {
			vehicleOperationsList.clear();
		} else {
			vehicleOperationsList = new ArrayList<String>();
		}
		// A null array, from the default case, just leaves the list empty; notifyDataSetChanged
		// still runs so old rows disappear.
		if (vechileOperationArray != null) {
			for (String vechileOperation : vechileOperationArray) {
				vehicleOperationsList.add(vechileOperation);
			}
		}
		vehicleOperations.notifyDataSetChanged();

	}

	/**
	 * Picks an action by comparing the tapped row's text with the string resources, so the rows
	 * and this method must use the same resources. Header rows are disabled by the adapter, so
	 * they never reach this method.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes vehicleOperationsList directly; this works because the adapter's
		// getItem and getCount use the same list.
		String vechileOperation = vehicleOperationsList.get(position);
		if (vechileOperation.equals(getString(R.string.editcarname))) {
			showDialog(2);
		} else if (vechileOperation.equals(getString(R.string.editimage))) {
			// Opens any app that can return an openable image. The result comes back under
			// CHOOSE_PHOTO_REQUEST and is handled in onActivityResult.
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			// Started from the parent activity, so the result reaches this screen only through
			// onCustomActivityResult.
			getParent().startActivityForResult(intent, CHOOSE_PHOTO_REQUEST);
		} else if (vechileOperation.equals(getString(R.string.car_history))) {
			// The plan is checked again on tap: without a GPS basic plan a privilege message is
			// shown instead of the history screen.
			if (AppUtils.getAppUtilsObject().checkForGPSBasicPlan(CarTab.deviceInfo.planName)) {
				Intent intent = new Intent(this, LocateHistory.class);
				AppUtils.getAppUtilsObject()
						.replaceActivity("LocateHistory", 2, intent);
			} else {
				sDialogMessage = getString(R.string.locate_history_privilege);
				showDialog(0);
			}
		} else if (vechileOperation.equals(getString(R.string.set_alert))) {
			Intent setAlertIntent = new Intent(getApplicationContext(), SetAlert.class);
			// The extra "stringExtra" is set to 2 for SetAlert.
			setAlertIntent.putExtra("stringExtra", 2);
			AppUtils.getAppUtilsObject().replaceActivity("SetAlert", 2, setAlertIntent);
		} else if (vechileOperation.equals(getString(R.string.text_notification))) {
			Intent setAlertIntent = new Intent(getApplicationContext(), TextNotification.class);
			AppUtils.getAppUtilsObject().replaceActivity("text_notification", 2, setAlertIntent);
		} else if (vechileOperation.equals(getString(R.string.car_info))) {
			Intent intent = new Intent(this, CarInfo.class);
			AppUtils.getAppUtilsObject().replaceActivity("carinfo", 2, intent);
		} else if (vechileOperation.contains("Unlink")) {
			sDialogTitle = CarTab.deviceInfo.carName;
			// An empty value selects the remove-only-Bluetooth confirmation; any other value
			// selects the wider remove confirmation.
			if (TextUtils.isEmpty(Helper.getInstance(getApplicationContext())
					.getSelectedDevice(1))) {
				sDialogMessage = getString(R.string.remove_only_bt_confirmation);
			} else {
				sDialogMessage = getString(R.string.remove_bt_confirmation);
			}
			showDialog(1);
		} else if (vechileOperation.contains("Remove")
				&& ServerCommunication.isActive()) {
			// While ServerCommunication is active, a "Remove" row always uses dialog 50 with the
			// remove-only-Bluetooth text.
			sDialogTitle = CarTab.deviceInfo.carName;
			sDialogMessage = getString(R.string.remove_only_bt_confirmation);
			showDialog(50);
		} else if (vechileOperation.contains("Remove")
				&& !ServerCommunication.isActive()) {

			// When it is not active, dialog 1 is used and the text depends on whether
			// getSelectedDevice(3) is empty.
			sDialogTitle = CarTab.deviceInfo.carName;
			if (TextUtils.isEmpty(Helper.getInstance(getApplicationContext())
					.getSelectedDevice(3))) {
				sDialogMessage = getString(R.string.remove_only_bt_confirmation);
			} else {
				sDialogMessage = getString(R.string.remove_bt_confirmation);
			}
			showDialog(1);

		} else if (vechileOperation.equals(getString(R.string.aux_buttons))) {

			Intent auxButtonintent = new Intent(this, AuxButtons.class);
			AppUtils.getAppUtilsObject().replaceActivity("AuxButtons", 2, auxButtonintent);

		} else if (vechileOperation.equals(getString(R.string.enable_smartkey))
				|| vechileOperation.equals(getString(R.string.disable_smartkey))) {
			// commandToBeSend is set before sending, so updateUI can match the reply or timeout to
			// the right command.
			if (vechileOperation.contains(getString(R.string.enable_smartkey))) {
				commandToBeSend = "setpke1";
				sendBTCommand("setpke1");

			} else if (vechileOperation.contains(getString(R.string.disable_smartkey))) {
				commandToBeSend = "setpke0";
				sendBTCommand("setpke0");
			}

		} else if (vechileOperation.equals(getString(R.string.driver_settings))) {

			Intent intent = new Intent(this, DriverSettings.class);
			AppUtils.getAppUtilsObject().replaceActivity("DriverSettings", 2, intent);

		} else if (vechileOperation.equals(getString(R.string.car_dtc_history))) {

			binary_customer_deviceCapabilities = CarTab.deviceInfo.customerdevicecapabilities;

			// Example: if character 23 is '1', the value becomes 1 and DTC history opens; '0'
			// shows the DTC dialog instead. A string of 23 characters or fewer leaves the previous
			// value, which starts at -1, and then neither branch runs.
			if (binary_customer_deviceCapabilities != null
					&& binary_customer_deviceCapabilities.length() > 23) {
				// Capability flag at index 23 of the binary string
				deviceCapabilitiesValue = Integer.parseInt(""
						+ binary_customer_deviceCapabilities.charAt(23));

			}
			// Both branches require interface type 2; for any other type, tapping does nothing.
			if (AppUtils.getAppUtilsObject().checkForInterfaceType(interfaceType, 2)
					&& deviceCapabilitiesValue == 0) {
				sDialogTitle = carName;
				sDialogMessage = getString(R.string.dtc_dialog);
				showDialog(0);
			} else if (AppUtils.getAppUtilsObject().checkForInterfaceType(interfaceType, 2)
					&& deviceCapabilitiesValue == 1) {
				Intent intent = new Intent(this, DTCHistory.class);
				intent.putExtra("whichTabGroup", 2);
				AppUtils.getAppUtilsObject().replaceActivity("dtcHistory", 2, intent);
			}
		} else if (vechileOperation.equals(getString(R.string.select_brand))) {
			// The brand to preselect comes from deviceInfo when ServerCommunication is not active.
			// Otherwise it comes from the "carbrand" preference, which falls back to "nobrand".
			// Dialog 23 then uses the brand field.
			if (!ServerCommunication.isActive()) {

				brand = CarTab.deviceInfo.brand;

			} else {

				// Reads the private "credentials" preferences file, where the brand is looked up
				// under the key "carbrand".
				SharedPreferences sharedPref = getSharedPreferences("credentials", MODE_PRIVATE);
				brand = sharedPref.getString("carbrand", "nobrand");

			}
			showDialog(23);
		}

	}

	/**
	 * Sending the Bluetooth Command directly through the BluetoothService
	 * class. Consider the service is already initiated and the response
	 * handling will be taken by this Activity only.
	 * 
	 * @param value
	 */
	private void sendBTCommand(String value) {
		/**
		 * Only send when the selected device has a bluetooth address.
		 */
		String BTAddress = Helper.getInstance(getApplicationContext()).getSelectedDevice(12);
		// With no address, nothing is sent and no message reaches the handler, so the tap gives no
		// feedback.
		if (!TextUtils.isEmpty(BTAddress)) {
			/**
			 * When the Bluetooth Address is present now check whether we have
			 * the bluetoothService or not.
			 */
			if (AppUtils.getAppUtilsObject().bluetoothService != null) {
				/**
				 * Send only while the Bluetooth is connected.
				 */
				if (AppUtils.getAppUtilsObject().bluetoothService.getState() == 3) {
					sendMessage(value);
				} else {
					/**
					 * Not connected: report the failure through the handler.
					 */
					if (TextUtils.isEmpty(Helper.getInstance(getApplicationContext())
							.getSelectedDevice(1))) {
						// A send attempted while the service is not connected is reported like a
						// timeout. Code 8 or 9 is chosen by whether getSelectedDevice(1) is empty,
						// and updateUI then shows the smart key error.
						mHandler.obtainMessage(8).sendToTarget();
					} else {
						mHandler.obtainMessage(9).sendToTarget();
					}
				}
			}
		}
	}

	/**
	 * Sending the Bluetooth Encoded Command to the BTDevice.
	 * 
	 * @param message
	 */
	private void sendMessage(String message) {
		// Check that it is connected and there's actually something to send
		if (AppUtils.getAppUtilsObject().bluetoothService.getState() == 3 && message.length() > 0) {
			// Get the message bytes and tell the BluetoothService to write
			byte[] send = message.getBytes();
			// getBytes uses the platform default charset, UTF-8 on Android, so a command such as
			// "setpke1" goes out as 7 single-byte characters.
			AppUtils.getAppUtilsObject().bluetoothService.write(send);
		}
	}

	/**
	 * Initialization step for the BluetoothService and the handler.
	 */
	private void initializeBTState() {
		// Runs only when the car list exists and the "bluetoothCheck" preference is true. It also
		// needs shouldCheckBT and blutoothConnectionCheck() to pass; otherwise shouldCheckBT
		// becomes false until the next resume.
		if (ViperApplication.cars != null) {
			/**
			 * Checking the Shared Preference value
			 */

			if ((Boolean) getSharedPrefValue("bluetoothCheck", dataTypes.booleanValue)) {

				/**
				 * It is used to set for every car's BluetoothService instance.
				 */
				if (shouldCheckBT && blutoothConnectionCheck()) {

					// Each car gets its own BluetoothService, built with its stored address. Every
					// service's handler points at this activity's mHandler, so replies from any
					// car's device arrive here.
					for (Cars car : ViperApplication.cars) {
						if (car.bluetoothService == null) {
							car.bluetoothService = new BluetoothService(MyVehicle.this,
									car.bluetoothAddress);
							car.bluetoothService.setHandler(mHandler);
							car.bluetoothService.start();
						}
						// The flagged car's service becomes the shared AppUtils service that
						// sendBTCommand uses. It is started again if its state is 0.
						if (car.flag.equals("true")) {
							AppUtils.getAppUtilsObject().bluetoothService = car.bluetoothService;
							AppUtils.getAppUtilsObject().bluetoothService.setHandler(mHandler);
							if (AppUtils.getAppUtilsObject().bluetoothService.getState() == 0) {
								AppUtils.getAppUtilsObject().bluetoothService.start();
							}
						} else {
							car.bluetoothService.setHandler(mHandler);
						}
					}
					shouldCheckBT = true;
				} else {
					shouldCheckBT = false;
				}
			}
		}

	}

	/**
	 * Renames the car off the main thread. doInBackground calls the server when
	 * getSelectedDevice(1) is not empty; otherwise it builds a local success result.
	 * onPostExecute, on the main thread, saves the name on success or shows the error for the
	 * returned code.
	 */
	private class SendChangeCarName extends AsyncTask<String, ResponseSummary, ResponseSummary> {

		/**
		 * Shadows the activity's carName field; onPostExecute stores this value, the name sent to
		 * the server, into deviceInfo.
		 */
		private String carName;

		@Override
		protected ResponseSummary doInBackground(String... params) {
			ResponseSummary responseSummary = null;
			carName = params[0];
			// An empty value skips the server and treats the rename as a local success with status
			// 0.
			if (!TextUtils.isEmpty(Helper.getInstance(getApplicationContext()).getSelectedDevice(1))) {
				// Without a network, responseSummary stays null and onPostExecute reports error
				// -1.
				if (AppUtils.checkNetworkStatus(getApplicationContext())) {
					HashMap<String, String> keyValue = new HashMap<String, String>();
					keyValue.put("Name", carName);
					try {
						// The server receives the name under the key "Name" for the car's asset
						// id; protocol and I/O exceptions leave the result null.
						responseSummary = ServerCommunication.getInstance(getApplicationContext())
								.changeVehicleName(CarTab.deviceInfo.assetId, keyValue);
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						// Handle Connection problem; onPostExecute reports error -1 for the null result
						e.printStackTrace();
					}
				}
			} else {
				responseSummary = new ResponseSummary();
				responseSummary.mStatusCode = 0;
				// Navigation has to run on the main thread, so back() is posted from the
				// background thread. It can therefore run before onPostExecute saves the name.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						CarTabActivityGroup.carTabActivityGroup.back();
					}
				});
			}

			return responseSummary;
		}

		@Override
		protected void onPostExecute(ResponseSummary result) {
			super.onPostExecute(result);
			// A null result, from no network or a failed request, becomes error -1; any non-zero
			// status is shown with its own message.
			if (result != null) {
				if (result.mStatusCode == 0) {
					// The name is set on deviceInfo before saving, because updateVehcileProfile
					// writes data.carName to the cars table.
					CarTab.deviceInfo.carName = carName;
					updateVehcileProfile(CarTab.deviceInfo);
				} else {
					getErrorDisplayMessage(result.mStatusCode);
				}
			} else {
				getErrorDisplayMessage(-1);
			}

		}

	}

	/**
	 * 
	 * VehicleOperations BaseAdapter for the ListView.
	 * 
	 */
	public class VehicleOperations extends BaseAdapter {

		/**
		 * Row styles for the adapter. getItemViewType picks one by matching the row's text, and
		 * ListView reuses a view only for rows of the same type. The values 0 to 6 must stay below
		 * VIEW_TYPE_COUNT, or recycling breaks.
		 */
		private static final int MORE_ACCESSORY_VIEW = 0;
		private static final int CAR_IMAGE = 1;
		private static final int ALERT_ACCESSORY_VIEW = 2;
		private static final int TEXT_NOTIFICATION_VIEW = 3;
		private static final int GROUP_VIEW = 4;
		private static final int CAR_NAME_VIEW = 5;
		private static final int BRAND_NAME_VIEW = 6;
		/**
		 * Must equal the number of distinct values getItemViewType can return, here 7 for types 0
		 * to 6.
		 */
		private static final int VIEW_TYPE_COUNT = 7;

		@Override
		public int getViewTypeCount() {
			return VIEW_TYPE_COUNT;
		}

		/**
		 * Text matching decides the style; any row text not listed here gets the plain
		 * MORE_ACCESSORY_VIEW layout.
		 */
		@Override
		public int getItemViewType(int position) {
			int itemViewType;
			String vechileOperation = vehicleOperationsList.get(position);
			if (vechileOperation.equals(getString(R.string.set_alert))) {
				itemViewType = ALERT_ACCESSORY_VIEW;
			} else if (vechileOperation.equals(getString(R.string.text_notification))) {
				itemViewType = TEXT_NOTIFICATION_VIEW;
			} else if (vechileOperation.equals(getString(R.string.car_image))) {
				itemViewType = CAR_IMAGE;
			} else if (vechileOperation.equals(getString(R.string.editcarname))) {
				itemViewType = CAR_NAME_VIEW;
			} else if (vechileOperation.equals(getString(R.string.editbrandname))) {
				itemViewType = BRAND_NAME_VIEW;
			} else if (vechileOperation.equals(getString(R.string.car_configuration))
					|| vechileOperation.equals(getString(R.string.bluetooth_control))
					|| vechileOperation.equals(getString(R.string.connected_features))) {
				// The three section headers share GROUP_VIEW, which isEnabled treats as not
				// clickable.
				itemViewType = GROUP_VIEW;
			} else {
				itemViewType = MORE_ACCESSORY_VIEW;
			}
			return itemViewType;
		}

		/**
		 * Returning false for headers means ListView neither highlights them nor sends their
		 * clicks to onItemClick.
		 */
		@Override
		public boolean isEnabled(int position) {
			boolean isClickable = true;
			switch (getItemViewType(position)) {
				case GROUP_VIEW:
					isClickable = false;
					break;
			}
			return isClickable;
		}

		/**
		 * Returns 0 while the list is still null, before the first onResume.
		 */
		@Override
		public int getCount() {
			return vehicleOperationsList == null ? 0 : vehicleOperationsList.size();
		}

		@Override
		public Object getItem(int position) {
			return vehicleOperationsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a layout for the row's type when no recycled view is given and stores its views
		 * in a ViewHolder tag. It then fills in the text, or the image for CAR_IMAGE. The holder
		 * cast on a recycled view is valid because ListView only passes back views of the same
		 * type.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int viewType = getItemViewType(position);
			ViewHolder holder = null;

			// Each case fills only the holder fields its layout has; the bind step below touches
			// only those fields for the same type.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getApplicationContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				switch (viewType) {
					case MORE_ACCESSORY_VIEW:
						convertView = inflater.inflate(R.layout.bt_supporting_list, null);
						holder = new ViewHolder();
						holder.fieldName = (TextView) convertView.findViewById(R.id.field_name);
						holder.fieldValue = (TextView) convertView.findViewById(R.id.field_value);
						break;
					case CAR_IMAGE:
						convertView = inflater.inflate(R.layout.car_image_change, null);
						holder = new ViewHolder();
						holder.fieldName = (TextView) convertView.findViewById(R.id.field_name);
						holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
						break;
					case ALERT_ACCESSORY_VIEW:
						convertView = inflater.inflate(R.layout.set_alert_supporting, null);
						holder = new ViewHolder();
						holder.fieldName = (TextView) convertView.findViewById(R.id.field_name);
						break;
					case TEXT_NOTIFICATION_VIEW:
						convertView = inflater.inflate(R.layout.text_notification_supporting,
								null);
						holder = new ViewHolder();
						holder.fieldName = (TextView) convertView.findViewById(R.id.field_name);
						break;
					case GROUP_VIEW:
						convertView = inflater.inflate(R.layout.car_group_list, null);
						holder = new ViewHolder();
						holder.fieldName = (TextView) convertView.findViewById(R.id.group_field);
						break;
					case CAR_NAME_VIEW:
						convertView = inflater.inflate(R.layout.bt_supporting_list, null);
						holder = new ViewHolder();
						holder.fieldName = (TextView) convertView.findViewById(R.id.field_name);
						holder.fieldValue = (TextView) convertView.findViewById(R.id.field_value);
						break;
					case BRAND_NAME_VIEW:
						convertView = inflater.inflate(R.layout.systembrand, null);
						holder = new ViewHolder();
						holder.fieldName = (TextView) convertView.findViewById(R.id.field_name);
						holder.fieldValue = (TextView) convertView.findViewById(R.id.field_value);
						break;
					default:
						break;
				}

				// The tag keeps the holder, so a recycled row skips the findViewById lookups.
				convertView.setTag(holder);
			} else {
				// Reached when ListView passes back a view that had earlier been inflated for this
				// same view type.
				holder = ((ViewHolder) convertView.getTag());
			}

			switch (viewType) {
				case MORE_ACCESSORY_VIEW:
					holder.fieldName.setText(vehicleOperationsList.get(position));
					break;
				case CAR_IMAGE:

					// The stored thumbnail bytes are decoded on every bind, and the result is kept
					// in bitmapimage so onPause can recycle it.
					if (CarTab.deviceInfo.thmb_array != null) {
						bitmapimage = BitmapFactory.decodeByteArray(CarTab.deviceInfo.thmb_array, 0,
								CarTab.deviceInfo.thmb_array.length);
						// Bounds are adjusted only when either side is 60 pixels or more. An 80 by
						// 40 image qualifies, while 50 by 50 keeps the view's own bounds.
						if (bitmapimage.getHeight() >= 60 || bitmapimage.getWidth() >= 60) {
							holder.thumbnail.setAdjustViewBounds(true);
						}
						holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

						holder.thumbnail.setImageBitmap(bitmapimage);

					}
					break;
				case ALERT_ACCESSORY_VIEW:
					holder.fieldName.setText(vehicleOperationsList.get(position));
					break;
				case TEXT_NOTIFICATION_VIEW:
					holder.fieldName.setText(vehicleOperationsList.get(position));
					break;
				case GROUP_VIEW:
					holder.fieldName.setText(vehicleOperationsList.get(position));
					break;
				case CAR_NAME_VIEW:
					holder.fieldValue.setVisibility(View.VISIBLE);
					holder.fieldName.setText(vehicleOperationsList.get(position));
					holder.fieldValue.setText(CarTab.deviceInfo.carName);
					break;
				case BRAND_NAME_VIEW:
					// Only "Directed" shows the brand value; other apps hide it with INVISIBLE,
					// which still keeps its space in the row.
					if (AppConstants.appName.equals("Directed")) {
						holder.fieldValue.setVisibility(View.VISIBLE);
						holder.fieldName.setText(vehicleOperationsList.get(position));
						holder.fieldValue.setText(CarTab.deviceInfo.brand);
					} else {
						holder.fieldValue.setVisibility(View.INVISIBLE);
					}
					break;
				default:
					break;
			}

			return convertView;
		}

		/**
		 * Holds the views found when a row was inflated; fields a layout does not have stay null
		 * and are not touched for that type.
		 */
		class ViewHolder {
			public TextView fieldName;
			public TextView fieldValue;
			public ImageView thumbnail;
		}

	}

	/**
	 * 
	 * ResponseTimeOut is started when the Bluetooth message is sent and runs
	 * for 5 seconds. If we get the response from the BTDevice we cancel the
	 * timer, or else the failure is reported as a time out.
	 * 
	 */

	private CountDownTimer responseTimeOut = new CountDownTimer(5000, 5000) {

		// Start and tick interval are both 5000 ms, so nothing needs to happen per tick; only
		// onFinish matters.
		@Override
		public void onTick(long millisUntilFinished) {

		}

		// Runs 5 seconds after the last write unless a read cancelled the timer first.
		@Override
		public void onFinish() {
			/**
			 * No response arrived: hand the failure to the handler on the main
			 * thread to do the ui operation.
			 */
			if (!isRead) {
				// Reports the timeout with the same 8 or 9 codes sendBTCommand uses, chosen by
				// whether getSelectedDevice(1) is empty. The handler delivers it on the main
				// thread for updateUI.
				if (TextUtils.isEmpty(Helper.getInstance(getApplicationContext())
						.getSelectedDevice(1))) {
					mHandler.obtainMessage(8).sendToTarget();
				} else {
					mHandler.obtainMessage(9).sendToTarget();
				}
			}
		}
	};

	/**
	 * 
	 * Handles the BluetoothService messages: the read response, the write
	 * notification, connection failures and the codes 8 and 9 for failed
	 * sends.
	 * 
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {

		// Reused for each message that needs a result; a new summary is created for every reply
		// before updateUI is called.
		ResponseSummary message;

		// The handler is created while the activity is built on the main thread, so every
		// Bluetooth message is handled there. Codes 2 and 3 drive the timeout, 6 reports -99, and
		// 8 and 9 pass on the send failures.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				/**
				 * State changes from the BluetoothService are not handled
				 * here.
				 */
				case 1:
					break;
				/**
				 * This case is initiated when we are sending the Bluetooth
				 * command to the Bluetooth Device. Once the command is send we
				 * restart the timer so a missing response ends in a time out.
				 */
				case 3:
					// The written bytes are decoded but not acted on; the write only starts the
					// timeout.
					byte[] writeBuf = (byte[]) msg.obj;
					// construct a string from the buffer
					String writeMessage = new String(writeBuf);
					// Cancelling before starting restarts the full 5 seconds for each new write,
					// even if a timer from an earlier command is still running.
					responseTimeOut.cancel();
					isRead = false;
					responseTimeOut.start();

					break;
				/**
				 * This is used to read the response from the Bluetooth Device.
				 */
				case 2:

					// arg1 holds the number of valid bytes, so only that many bytes of the buffer
					// are decoded.
					byte[] readBuf = (byte[]) msg.obj;
					// construct a string from the valid bytes in the buffer
					String readMessage = new String(readBuf, 0, msg.arg1);

					isRead = true;
					responseTimeOut.cancel();

					message = new ResponseSummary();
					// "OK" is checked first, so a reply containing both "OK" and "ERR" counts as
					// success.
					if (readMessage.contains("OK")) {
						message.mStatusCode = 0;
					} else if (readMessage.contains("START ERR")) {
						// "START ERR" must be tested before "ERR", because it also contains "ERR".
						// For example, "START ERR" gives -98 and "ERR 2" gives -97.
						message.mStatusCode = -98;
					} else if (readMessage.contains("ERR")) {
						message.mStatusCode = -97;
					}
					updateUI(message);
					break;
				/**
				 * This case is called if no Bluetooth connection could be
				 * made.
				 */
				case 6:

					// Both branches build the same result, so a failed connection always reaches
					// updateUI with -99.
					if (TextUtils.isEmpty(Helper.getInstance(getApplicationContext())
							.getSelectedDevice(1))) {

						message = new ResponseSummary();
						message.mStatusCode = -99;
						updateUI(message);
					} else {
						message = new ResponseSummary();
						message.mStatusCode = -99;
						updateUI(message);
					}
					break;

				// The message code itself becomes the status, so updateUI gets 8 or 9, which it
				// treats as an error.
				case 8:
				case 9:
					message = new ResponseSummary();
					message.mStatusCode = msg.what;
					updateUI(message);
					break;

				default:
					break;
			}
		}

	};

	/**
	 * It is used to show the result of the smart key command.
	 * 
	 * @param message
	 */

	private void updateUI(ResponseSummary message) {
		/**
		 * -1 is used for the unknown cases
		 */
		int statusCode = -1;
		// With a null summary the status stays -1, and neither branch below shows anything.
		if (message != null) {
			statusCode = message.mStatusCode;
		}
		/**
		 * 0 is used for success cases
		 */
		if (statusCode != -1 && statusCode != 0) {
			// Java groups this as (non-zero and "setpke1") or "setpke0". Inside this branch the
			// status is already non-zero, so the error dialog shows whenever the last command was
			// either smart key command. The == checks compare references, and they match because
			// commandToBeSend only ever holds these same literals.
			if (statusCode != 0 && commandToBeSend == "setpke1" || commandToBeSend == "setpke0") {
				sDialogMessage = getString(R.string.setpke1_error);
				showDialog(0);
			}
		} else if (statusCode == 0) {
			// On success, enabling shows the pke_enable text in dialog 75, the same string
			// doAction matches to open BluetoothPKE. Disabling shows pke_disable in dialog 0.
			if (commandToBeSend == "setpke1") {
				sDialogMessage = getString(R.string.pke_enable);
				showDialog(75);
			} else if (commandToBeSend == "setpke0") {
				sDialogMessage = getString(R.string.pke_disable);
				showDialog(0);
			}
		}

	}
}
