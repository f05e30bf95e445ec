/*
 * Holds app-wide helpers for a car remote and tracking client, reached through one lazily created
 * shared instance plus static methods. The instance keeps the session's auth key, session id,
 * security code, selected asset id and the context used by the dealer lookup. Most settings are
 * read and written in the "credentials" shared preferences. At login, getDeviceListAndPlan fills
 * ViperApplication.cars with each car's plan and override flags, then broadcasts; the plan checks,
 * setCarSelection and insertflag later read or change the car whose flag contains "true". Server
 * times are parsed and formatted as GMT-8 before being shown in the device's zone.
 */
package com.library.directed.android.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.library.directed.android.DealerBuy;
import com.library.directed.android.HomeTab;
import com.library.directed.android.LocateHistoryMap;
import com.library.directed.android.R;
import com.library.directed.android.RootTab;
import com.library.directed.android.TabHost;
import com.library.directed.android.ViperApplication;
import com.library.directed.android.bluetooth.BluetoothService;
import com.library.directed.android.constants.Databaseconstants;
import com.library.directed.android.dtc.modelclass.Auxiliary;
import com.library.directed.android.modelclass.Cars;
import com.library.directed.android.modelclass.GetAvailableActions;
import com.library.directed.android.modelclass.LocateHistoryData;
import com.library.directed.android.track.TrackDatabase;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class AppUtils{

	/**
	 * The one shared instance; getAppUtilsObject creates it on first use and destroyAppUtils
	 * clears it.
	 */
	public static AppUtils appUtilsObject;
	/**
	 * Context for the Geocoder in getPostalCode and the database and Helper lookups in
	 * setAuxButtonResources; it must be set before those run.
	 */
	public static Activity sRootActivityContext;
	

	public String CDAS_AUTH_KEY;

	private String CDAS_SESS_ID;

	public String CDAS_SECURITY_CODE;

	public Thread loginThread;

	/**
	 * The five command names below are matched case-insensitively against action names in
	 * getDeviceListAndPlan to pick which override field of a car to set.
	 */
	private static final String DISARM_COMMAND = "disarm";

	private static final String ARM_COMMAND = "arm";

	private static final String TRUNK_COMMAND = "trunk";

	private static final String REMOTE_COMMAND = "remote";

	private static final String PANIC_COMMAND = "panic";
	
	/**
	 * The five group ids below select the activity group whose view replaceActivity swaps;
	 * handleLocateMap passes 0 or 2.
	 */
	public static final int MORE_GROUP = 0;

	public static final int TRACK_GROUP = 1;

	public static final int CAR_GROUP = 2;

	public static final int ALERT_GROUP = 3;

	public static final int STATUS_GROUP = 4;

	public static double density = 1.0;
	public static String pushNotificationID;		
	
	/**
	 * Set by howToBuy before its task runs, and used by HowtoBuy.onPostExecute to start the dealer
	 * page.
	 */
	public Context howtobuy;
	public boolean isInternational = false;
	
	public String[] auxiliary1types={"None","Aux1","Open Sliding Door","Close Sliding Door","Open Window","Close Window"};
	public String[] auxiliary2types={"None","Aux2","Open Sliding Door","Close Sliding Door","Open Window","Close Window"};
	public String[] drivertypes = {};
	public boolean showConfirmation = true;
	
	private HowtoBuy mHowtoBuy;
	
	/**
	 * Compared with each car's assetId in setCarSelection to choose the selected car; when null,
	 * no car is selected.
	 */
	public String assetID = null;

	public BluetoothService bluetoothService=null;

	private AppUtils() {

	}
	

	/**
	 * @return CDAS_AUTH_KEY
	 */
	public String getCDAS_AUTH_KEY() {
		return CDAS_AUTH_KEY;
	}

	/**
	 * @param cDAS_AUTH_KEY
	 *            - Auth key and is set
	 */
	public void setCDAS_AUTH_KEY(String cDAS_AUTH_KEY) {
		CDAS_AUTH_KEY = cDAS_AUTH_KEY;
	}

	/**
	 * @return CDAS_SESS_ID
	 */
	public String getCDAS_SESS_ID() {
		return CDAS_SESS_ID;
	}

	/**
	 * @param cDAS_SESS_ID
	 *            - session key and is set
	 */
	public void setCDAS_SESS_ID(String cDAS_SESS_ID) {
		CDAS_SESS_ID = cDAS_SESS_ID;
	}

	/**
	 * @return CDAS_SECURITY_CODE
	 */
	public String getCDAS_SECURITY_CODE() {
		return CDAS_SECURITY_CODE;
	}

	/**
	 * @param cDAS_SECURITY_CODE
	 *            - security code and is set
	 */
	public void setCDAS_SECURITY_CODE(String cDAS_SECURITY_CODE) {
		CDAS_SECURITY_CODE = cDAS_SECURITY_CODE;
	}

	
	/**
	 * @return App Utils object
	 */
	public static AppUtils getAppUtilsObject() {
		// The first call creates the instance; later calls return the same one until
		// destroyAppUtils sets it back to null.
		if (appUtilsObject == null) {
			appUtilsObject = new AppUtils();
		}
		return appUtilsObject;
	}

	/**
	 * destroys application util object
	 */
	public static void destroyAppUtils() {
		// The next getAppUtilsObject call builds a fresh instance, so the auth key, session id,
		// security code and assetID start out null again.
		appUtilsObject = null;
	}

	/**
	 * @return whether the network is available
	 */
	public static boolean checkNetworkStatus(Context context) {
		// The context argument is not read; the answer is the network flag cached in
		// ViperApplication.
		return ViperApplication.sHasNetwork;
	}
	
	/**
	 * save the user-selected units
	 * 
	 * @param unit
	 *            - stores the value to be saved in shared prefs
	 */
	public void writeUnitsPref(String unit) {
		SharedPreferences.Editor unitsSharedPref = ViperApplication.sAppContext
				.getSharedPreferences("credentials", 0).edit();
		unitsSharedPref.putString("units", unit);
		// commit writes synchronously, so getUnitsPref sees the new value as soon as this returns.
		unitsSharedPref.commit();
	}
	
	/**
	 * returns saved units value
	 * 
	 * @param kmpref
	 *            - 0 indicates units ,1 indicates speed unit
	 * @return - value to be retrived from shared preference
	 */
	public String getUnitsPref(int kmpref) {
		String returnUnitValue = ViperApplication.sAppContext
				.getSharedPreferences("credentials", 0).getString("units", null);
		// A missing or empty "units" value gets the same imperial answer as any value other than
		// "metric".
		if(!TextUtils.isEmpty(returnUnitValue)){
		if (returnUnitValue.equals("metric")) {
			// Any kmpref other than 0 is taken as a request for the speed unit; for example,
			// stored "metric" with kmpref 1 gives "km/h", and stored "imperial" with kmpref 0
			// gives "Miles".
			if (kmpref == 0) {
				return "metric";
			} else {
				return "km/h";
			}
		} else {
			if (kmpref == 0) {
				return "Miles";
			} else {
				return "mph";
			}
		}
		} else {
			if (kmpref == 0) {
				return "Miles";
			} else {
				return "mph";
			}
		}
	}
	

	/**
	 * returns saved local units value
	 * 
	 * @return - "metric", "UK" or "US"
	 */
	public String getUnitsPrefLocal() {
		String returnUnitValue = ViperApplication.sAppContext
				.getSharedPreferences("credentials", 0).getString("units_local",
						null);
		// Three outcomes: "metric" only on an exact match, "US" when the value is absent, empty or
		// "US", and "UK" for anything else, such as "uk" in lower case.
		if (!TextUtils.isEmpty(returnUnitValue)
				&& returnUnitValue.equals("metric")) {
			return "metric";
		} else {
			if (TextUtils.isEmpty(returnUnitValue)
					|| returnUnitValue.equals("US")) {
				return "US";
			} else {
				return "UK";
			}
		}
	}


	/**
	 * 
	 * @param activityName
	 *            - A string value used as identifier
	 * @param activityGroup
	 *            - activity group type to be set
	 * @param myIntent
	 *            - intent value
	 */
	@SuppressWarnings("deprecation")
	public void replaceActivity(String activityName, int activityGroup, Intent myIntent) {
		// Each case starts the activity through that group's LocalActivityManager with
		// FLAG_ACTIVITY_CLEAR_TOP, takes its decor view and gives it to the group's replaceView.
		// An unknown group id does nothing.
		switch (activityGroup) {
		case MORE_GROUP:
			View w = MoreActivityGroup.moreActivityGroup.getLocalActivityManager()
			.startActivity(activityName,myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
						.getDecorView();
			MoreActivityGroup.moreActivityGroup.replaceView(w);
			break;
		case TRACK_GROUP:
			View w1 = TrackActivityGroup.trackActivityGroup.getLocalActivityManager()
			.startActivity(activityName,
						myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
						.getDecorView();
			TrackActivityGroup.trackActivityGroup.replaceView(w1);
			break;
		case CAR_GROUP:
			View w2 = CarTabActivityGroup.carTabActivityGroup
			.localActivityManager
			.startActivity(activityName,
					myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView();
			CarTabActivityGroup.carTabActivityGroup.replaceView(w2);
			writeLog("car group called");
			break;
		case ALERT_GROUP:
			View w3 = AlertTabActivityGroup.alertTabActivityGroup
			.localActivityManager
			.startActivity(activityName,
					myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView();
			AlertTabActivityGroup.alertTabActivityGroup.replaceView(w3);
			break;
		case STATUS_GROUP:
			View w4 = StatusTabActivityGroup.statusTabActivityGroup
			.localActivityManager
			.startActivity(activityName,
					myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView();
			StatusTabActivityGroup.statusTabActivityGroup.replaceView(w4);
			break;
		default:
			break;
		}
	}

	/**
	 * @param data
	 *            is a Car object which is to be populated to db
	 * 
	 **/
	public synchronized long insertflag(Cars data) {
		// Persists the selected car: every other car in ViperApplication.cars gets Flag "false" in
		// the "cars" table, then the given car gets its own flag. The return value is the number
		// of rows updated for data.deviceId, so 0 means that device has no row.
		Databaseconstants db = new Databaseconstants(ViperApplication.sAppContext, "db", null, 0);
		SQLiteDatabase inst = db.getWritableDatabase();

		ContentValues car_data = new ContentValues();

		car_data.put("Flag", "false");
		// Cars are told apart by deviceId, so the given car is skipped here and written only by
		// the second update.
		for (Cars car : ViperApplication.cars) {
			if (!car.deviceId.equals(data.deviceId)) {
				long result0 = inst.update("cars", car_data, "device_id=?",
						new String[] { car.deviceId });
				writeLog("Flag updation count: " + result0);
			}
		}

		car_data.remove("Flag");
		// Writes data.flag as stored in the object, so the caller sets it to "true" first, as
		// setCarSelection does.
		car_data.put("Flag", data.flag);

		long result1 = inst.update("cars", car_data, "device_id=?",
				new String[] { data.deviceId });

		writeLog("Flag updation count values: " + result1);
		inst.close();
		db.close();
		return result1;
	}
	
	public void howToBuy(Activity context, final String urlToLoad) {
		// Does nothing without a network. Otherwise it builds a reverse-geocode request from the
		// last known location and hands it, with the dealer URL, to a HowtoBuy task.
		if(checkNetworkStatus(ViperApplication.sAppContext)){
		
		howtobuy = context;
		String[] zipcodes = new String[2];
		 Double Latitude =null;
		 Double Longitude=null;
		LocationManager lm = (LocationManager) ViperApplication.sAppContext.getApplicationContext().getSystemService(
				Context.LOCATION_SERVICE);
		Location currentLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		Location networkLocation = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		// The GPS fix is used in preference to the network fix. With neither fix, zipcodes[0]
		// stays null and the task returns without a request.
		if ((currentLocation != null) || (networkLocation != null)) {

			if(currentLocation != null){
				Latitude =currentLocation.getLatitude();
				Longitude = currentLocation.getLongitude();
			}else if(networkLocation != null){
				Latitude =networkLocation.getLatitude();
				Longitude = networkLocation.getLongitude();
			}
			
			if((Latitude!=null) && (Longitude!=null)){
				// The Google geocoding web service answers with JSON that HowtoBuy.onPostExecute
				// searches for a postal code.
				String googleapi = "http://maps.googleapis.com/maps/api/geocode/json?latlng="
						+ Latitude + "," + Longitude + "&sensor=false";

				zipcodes[0]= googleapi;
			}
		}
		
		// Both branches store urlToLoad in slot 1, where doInBackground reads it into urltoLoad.
		if(!TextUtils.isEmpty(zipcodes[0])){
				zipcodes[1]= urlToLoad;
		}else{
			zipcodes[1] =urlToLoad;
		}
		
		mHowtoBuy = new HowtoBuy();
		mHowtoBuy.execute(zipcodes);
		
		}
	}
	
	/*
	 * show user friendly messages to the user based on Error code
	 */
	public String getUserFriendlyErrorMessage(Context context, int errorCode, String carName) {

		String userFriendlyMessage;
		// Negative codes map to fixed offline, sleep and Bluetooth messages. Positive codes fill a
		// template with the code, or with the car name and then the code; for example, 10 uses
		// template_c with carName and 10. Unlisted codes fill bad_error_code with the code.
		switch (errorCode) {
		case -1:
			userFriendlyMessage = context.getString(R.string.offline_message);

			break;
		case -95:
			userFriendlyMessage = context.getString(R.string.sleep_success);
			break;
		case -96:
			userFriendlyMessage = context.getString(R.string.sleep_failure);
			break;
		case -99:
			userFriendlyMessage = context.getString(R.string.bluetooth_error);
			break;
		case -98:
			userFriendlyMessage = context.getString(R.string.bluetooth_start_error);
			break;
		case 1:
		case 2:
		case 3:
		case 8:
		case 9:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 21:
		case 23:
			userFriendlyMessage = context.getString(R.string.template_a);
			userFriendlyMessage = String.format(userFriendlyMessage, errorCode);
			break;
		case 4:
		case 5:
		case 6:
		case 7:
			userFriendlyMessage = context.getString(R.string.template_b);
			userFriendlyMessage = String.format(userFriendlyMessage, errorCode);
			break;
		case 10:
		case 12:
			userFriendlyMessage = context.getString(R.string.template_c);
			userFriendlyMessage = String.format(userFriendlyMessage, carName, errorCode);
			break;
		case 11:
			userFriendlyMessage = context.getString(R.string.template_g);
			userFriendlyMessage = String.format(userFriendlyMessage, carName, errorCode);
			break;
		case 20:
			userFriendlyMessage = context.getString(R.string.template_e);
			userFriendlyMessage = String.format(userFriendlyMessage, errorCode);
			break;
		case 22:
			userFriendlyMessage = context.getString(R.string.template_d);
			userFriendlyMessage = String.format(userFriendlyMessage, errorCode);
			break;
		case 24:
			userFriendlyMessage = context.getString(R.string.template_f);
			userFriendlyMessage = String.format(userFriendlyMessage, carName, errorCode);
			break;
		case 25:
			userFriendlyMessage = context.getString(R.string.template_h);
			userFriendlyMessage = String.format(userFriendlyMessage, carName, errorCode);
			break;
		case 31:
			userFriendlyMessage = context.getString(R.string.template_i);
			userFriendlyMessage = String.format(userFriendlyMessage, carName, errorCode);
			break;
		case 35:
			userFriendlyMessage = context.getString(R.string.template_k);
			userFriendlyMessage = String.format(userFriendlyMessage, carName, errorCode);
			break;
		case 36:
			userFriendlyMessage = context.getString(R.string.template_j);
			userFriendlyMessage = String.format(userFriendlyMessage, carName, errorCode);
			break;
		case 51:
			userFriendlyMessage = context.getString(R.string.socket_timeout);
			userFriendlyMessage = String.format(userFriendlyMessage, carName, errorCode);
			break;

		/**
		 * password error code
		 */
		case 32:
			// The template gets the error text last kept by ServerCommunication, then the code.
			userFriendlyMessage = context.getString(R.string.password_error);
			userFriendlyMessage = String.format(userFriendlyMessage, ServerCommunication
					.getInstance().getErrorMessage(), errorCode);
			break;
		case 88:
			userFriendlyMessage = context.getString(R.string.default_bad_error_code);
			break;
			
		default:
			userFriendlyMessage = String.format(context.getString(R.string.bad_error_code), errorCode);
			break;
		}

		return userFriendlyMessage;
	}


	/**
	 * Check if the plan is an international plan
	 * 
	 * @return
	 */

	public boolean checkForInternationalPlan(String usedPlan) {
		// This local hides the isInternational field, which this method leaves unchanged.
		boolean isInternational = false;
		if (!TextUtils.isEmpty(usedPlan)) {
			// The match is case-insensitive and may fall anywhere in the name; for example,
			// "Premium International" gives true.
			if (containsInCaseSensitive(usedPlan, "International")) {
				isInternational = true;
			}
		}
		return isInternational;
	}

	/**
	 * Check if the plan is a GPS plan; falls back to the selected car's plan
	 * 
	 * @param usedPlan
	 * @return
	 */
	public boolean checkForGPSBasicPlan(String usedPlan) {
		boolean isGPSPlan = false;
		// An empty plan name falls back to the planName of the car whose flag contains "true"; if
		// more than one matches, the last in the list wins. The same rule applies in
		// checkForPremiumPlan and checkForPrepaidPlan.
		if (TextUtils.isEmpty(usedPlan) && ViperApplication.cars!=null) {
			for (Cars cars : ViperApplication.cars) {
				if (cars.flag.contains("true"))
					usedPlan = cars.planName;
			}
		}
		if (!TextUtils.isEmpty(usedPlan)) {
			// For example, "GPS Basic" contains "gps" regardless of case, so the result is true.
			if (containsInCaseSensitive(usedPlan, "gps")) {
				isGPSPlan = true;
			}
		}
		return isGPSPlan;
	}

	/**
	 * check for premium plan
	 * 
	 * @param usedPlan
	 * @return
	 */

	public boolean checkForPremiumPlan(String usedPlan) {
		boolean isPrePlan = false;
		if (TextUtils.isEmpty(usedPlan) && ViperApplication.cars!=null) {
			for (Cars cars : ViperApplication.cars) {
				if (cars.flag.contains("true"))
					usedPlan = cars.planName;
			}
		}
		if (!TextUtils.isEmpty(usedPlan)) {
			if (containsInCaseSensitive(usedPlan, "premium")) {
				isPrePlan = true;
			}
		}
		return isPrePlan;
	}
	
	/**
	 * check for prepaid plan
	 * 
	 * @param usedPlan
	 * @return
	 */

	public boolean checkForPrepaidPlan(String usedPlan) {
		boolean isPrePaidPlan = false;
		if (TextUtils.isEmpty(usedPlan) && ViperApplication.cars!=null) {
			for (Cars cars : ViperApplication.cars) {
				if (cars.flag.contains("true"))
					usedPlan = cars.planName;
			}
		}
		if (!TextUtils.isEmpty(usedPlan)) {
			if (containsInCaseSensitive(usedPlan, "prepaid")) {
				isPrePaidPlan = true;
			}
		}
		return isPrePaidPlan;
	}
	
	public boolean checkForInterfaceType(String field8, int tempValue) {
		boolean show = false;
		// A literal "null" string counts as no value. Any other non-numeric field8 makes parseInt
		// throw NumberFormatException to the caller.
		if(!TextUtils.isEmpty(field8) && !field8.equals("null")){
			if ((Integer.parseInt(field8) == tempValue)) {
				show = true;
			}
		}
		return show;
	}
	

	/**
	 * @param actualString
	 *            - full string
	 * @param toSearch
	 *            - string to be searched
	 * @return if matched string is found
	 */
	public static boolean containsInCaseSensitive(String actualString,
			String toSearch) {
		// toSearch is compiled as a regular expression, so characters such as "." or "+" in it act
		// as regex operators, not literal text.
		Pattern p = Pattern.compile(toSearch, Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(actualString);
		return m.find();
	}

	public void sendLoginBroadCast(final String action) {
		Intent intent = new Intent();
		intent.setAction(action);
		// Without an application context the broadcast is skipped without any error.
		if (ViperApplication.sAppContext != null) {
			ViperApplication.sAppContext.sendBroadcast(intent);
		}
	}

	/**
	 * Returns 0 once the server call completes and -1 after a protocol, argument or I/O exception;
	 * the fetched data is handled inside ServerCommunication.
	 */
	public int getCarsList(Context context,String assetId) {
		try {
			ServerCommunication.getInstance().getIndividualCarList(context, assetId);
			return 0;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return -1;
	}

	/**
	 * Returns 0 on success, the server's error code when the device-list call returns an Integer,
	 * and -1 on a caught exception. On success it fills ViperApplication.cars, sets each car's
	 * plan and five override flags, stores the sync time and broadcasts ACTION_LOGGED.
	 */
	public int getDeviceListAndPlan(Context context) {
		try {
			Object serverDeviceList = ServerCommunication.getInstance().getDeviceList();
			if (serverDeviceList instanceof ArrayList<?>) {
				ViperApplication.cars = (ArrayList<Cars>) serverDeviceList;
			} else {
				// A null response is neither a list nor a code, so the method goes on with
				// whatever list ViperApplication.cars already holds.
				if (serverDeviceList != null) {
					int errorCode = (Integer) serverDeviceList;
					return errorCode;
				}
			}

			// The lock on the shared instance stops two calls from filling the same car list at
			// the same time.
			synchronized (this) {
				if (ViperApplication.cars != null) {
					
					try{
						for (Cars cars : ViperApplication.cars) {
							Object serverCallResponse = ServerCommunication.getInstance().getAirTimePlan(
									cars.deviceId);

							// Any non-String response, including null, leaves an empty plan name,
							// which the plan checks treat as no plan.
							if (serverCallResponse != null && serverCallResponse instanceof String) {
								String airTimePlan = (String) serverCallResponse;
								cars.planName = airTimePlan;
							} else {
								cars.planName = "";
							}
						}

						for (Cars cars : ViperApplication.cars) {

							boolean isRemote = false;
							boolean isArm = false;
							boolean isDisarm = false;
							boolean isTrunk = false;
							boolean isPanic = false;

							boolean isRemoteOverride = false;
							boolean isArmOverride = false;
							boolean isDisarmOverride = false;
							boolean isTrunkOverride = false;
							boolean isPanicOverride = false;

							
							// One request per car; each returned action is checked against the
							// five command names and sets at most one override field.
							ArrayList<GetAvailableActions> parseGetAvailableActions = ServerCommunication.getInstance().parseGetAvailableActions(cars.deviceId);
							if (parseGetAvailableActions!=null && !parseGetAvailableActions.isEmpty()) {									
								
								for (int j = 0; j < parseGetAvailableActions.size(); j++) {
									if(parseGetAvailableActions.get(j).name!=null){
										isRemote = parseGetAvailableActions.get(j).name.equalsIgnoreCase(REMOTE_COMMAND);
										isArm = parseGetAvailableActions.get(j).name.equalsIgnoreCase(ARM_COMMAND);
										isDisarm=parseGetAvailableActions.get(j).name.equalsIgnoreCase(DISARM_COMMAND);
										isTrunk=parseGetAvailableActions.get(j).name.equalsIgnoreCase(TRUNK_COMMAND);
										isPanic=parseGetAvailableActions.get(j).name.equalsIgnoreCase(PANIC_COMMAND);						
									}
									
									// an override name of "null" means the action is not overridden
									if(parseGetAvailableActions.get(j).overriddenActionName!=null){
										// All five override flags get the same value: true only
										// when overriddenActionName is the text "null" in any
										// case.
										isRemoteOverride = isArmOverride = isDisarmOverride = isTrunkOverride = isPanicOverride = parseGetAvailableActions.get(j).overriddenActionName.equalsIgnoreCase("null");
									} else {
										isRemoteOverride = isArmOverride = isDisarmOverride = isTrunkOverride = isPanicOverride = false;
									}
									
									if(isRemote){
										// Example: an action named "ARM" with overriddenActionName
										// "null" sets analogArmOverride to 0; any other override
										// name, or a null one, sets it to 1.
										if(isRemote && isRemoteOverride){
											cars.analogRemoteOverride = 0;
										}									
										else{
											cars.analogRemoteOverride = 1;	
										}
									}
									else if(isArm){
										if(isArm && isArmOverride){
											cars.analogArmOverride = 0;
										}									
										else{
											cars.analogArmOverride = 1;	
										}
									}else if(isDisarm){
										if(isDisarm && isDisarmOverride){
											cars.analogDisarmOverride = 0;
										}									
										else{
											cars.analogDisarmOverride = 1;	
										}										
									}else if(isTrunk){
										if(isTrunk && isTrunkOverride){
											cars.analogTrunkOverride = 0;
										}									
										else{
											cars.analogTrunkOverride = 1;	
										}										
									}else if(isPanic){
										if(isPanic && isPanicOverride){
											cars.analogPanicOverride = 0;
										}									
										else{
											cars.analogPanicOverride = 1;	
										}										
									}
								}
							}else{

								// With no action list, all five commands get the value 1.
								cars.analogArmOverride = 1;
								cars.analogDisarmOverride = 1;
								cars.analogRemoteOverride = 1;
								cars.analogTrunkOverride = 1;
								cars.analogPanicOverride = 1;
							}
						}


						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date date = new Date();
						// The time is stored in the same GMT-08 "yyyy-MM-dd HH:mm:ss" form that
						// getStartDate and compareTwoDates use.
						dateFormat.setTimeZone(TimeZone.getTimeZone("GMT-08"));
						String date_string = dateFormat.format(date);
						writeSharedPrefValue("lastServerCallTime", ""+date_string,
								ViperActivity.dataTypes.StringValue);
					}

					catch(ConcurrentModificationException e){
						// If the car list changes during the loops, the sync time is removed so no
						// completed sync is recorded; the method still broadcasts and returns 0.
						removeSharedPrefValue("lastServerCallTime");
						e.printStackTrace();
					}
				}

				getAppUtilsObject().sendLoginBroadCast("com.package.ACTION_LOGGED");
				return 0;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return -1;
	}

	public boolean is24hour(){
		if (ViperApplication.sAppContext != null) {
			return	DateFormat.is24HourFormat(ViperApplication.sAppContext);
		}
		return false;
	}

	/**
	 * convert string to Integer
	 * 
	 * @param data
	 * @return
	 */
	public int converToInt(String data) {
		// Returns -1 for empty input, input containing "null", or anything that is not plain
		// digits; for example, "-5" fails isDigitsOnly. "42" gives 42. A digits-only value too big
		// for an int, such as "99999999999", throws NumberFormatException, which is caught, so the
		// result is still -1.
		int dataToBeReturned = -1;
		if (!TextUtils.isEmpty(data)) {
			if (!data.contains("null")) {
				if (TextUtils.isDigitsOnly(data)) {
					try {
						dataToBeReturned = Integer.valueOf(data);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return dataToBeReturned;
	}



	public void handleLocateMap(Activity context,
			LocateHistoryData locateHistoryDatatobeBundled,boolean fromAlert) {

		String latitude = locateHistoryDatatobeBundled.latitude;
		String longitude = locateHistoryDatatobeBundled.longitude;

		// The toast appears only when both coordinates are empty. A latitude of "null" opens
		// nothing. A non-numeric coordinate makes Double.valueOf throw.
		if (TextUtils.isEmpty(latitude) && TextUtils.isEmpty(longitude)) {
			Toast.makeText(context, context.getString(R.string.no_location_detail),
					Toast.LENGTH_SHORT).show();
		} else {
			if(!latitude.equals("null")){			
				Intent map_intent = new Intent(context,LocateHistoryMap.class);

				Bundle carInfoBundle = new Bundle();
				carInfoBundle.putDouble("latitude", Double.valueOf(latitude));
				carInfoBundle.putDouble("longitude", Double.valueOf(longitude));
				carInfoBundle.putString("shortName",
						locateHistoryDatatobeBundled.shortName);
				carInfoBundle.putString("speed", locateHistoryDatatobeBundled.speed);
				carInfoBundle.putString("heading",
						locateHistoryDatatobeBundled.heading);
				// The fix time is preferred; the record's date is used only when timeOfFix is
				// empty.
				if(TextUtils.isEmpty(locateHistoryDatatobeBundled.timeOfFix)){
					carInfoBundle.putString("date",
							locateHistoryDatatobeBundled.date);
				}else{
					carInfoBundle.putString("date",
							locateHistoryDatatobeBundled.timeOfFix);
				}
				writeLog("$$$ date value"+ locateHistoryDatatobeBundled.timeOfFix);
				carInfoBundle.putString("address", locateHistoryDatatobeBundled.address);
				map_intent.putExtra("bundleExtra", carInfoBundle);
				// A map opened from an alert goes to group 0 with fromTab 3; otherwise it goes to
				// the car group, 2, with fromTab 2.
				if(fromAlert){
					map_intent.putExtra("fromTab", 3);
					appUtilsObject.replaceActivity("ViperMapActivity",0,map_intent);
				}else{
					map_intent.putExtra("fromTab", 2);
					appUtilsObject.replaceActivity("ViperMapActivity",2,map_intent);
				}


			}
		}
	}

	
	
	/**
	 * save Alerts last call time in preferences
	 * 
	 * @param lastcalltime
	 * @return
	 */
	public synchronized boolean saveLastAlertsCallTime(String lastcalltime) {
		SharedPreferences.Editor sharedPref;
		boolean isSavesuccess = false;
		// Returns false only when there is no application context; otherwise the value is
		// committed and true is returned.
		if (ViperApplication.sAppContext != null) {
			sharedPref = ViperApplication.sAppContext.getSharedPreferences("credentials", 0)
					.edit();
			sharedPref.putString("lastAlertTime", lastcalltime);
			writeLog("save Alerts time"+lastcalltime);
			sharedPref.commit();
			isSavesuccess = true;
		}
		return isSavesuccess;
	}

	/**
	 * get last call time
	 * 
	 * @return
	 */
	public String getLastAlertsCallTime() {
		SharedPreferences settings = ViperApplication.sAppContext.getSharedPreferences("credentials",
				0);
		// null until saveLastAlertsCallTime has stored a value.
		String timeOfLastCall = settings.getString("lastAlertTime", null);
		return timeOfLastCall;
	}

	/**
	 * 
	 * @param timeInUnix
	 *            - unix time in long
	 * @param timeZone
	 * @return String Value of Date in GMT -8 zone
	 * @throws ParseException
	 */
	public String convertUNIXTimeToGMT(Long timeInUnix, String timeZone)
			throws ParseException {
		// Takes seconds since the epoch, formats them in the given zone, parses the text back in
		// that zone, which yields the same instant, then formats it in GMT-8. Example: 3600 with
		// "UTC" gives 01:00:00 on the first day of the epoch, returned as 17:00:00 on the previous
		// day.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		formatter.setTimeZone(TimeZone.getTimeZone(timeZone));
		String formatted_date_string = formatter
				.format(new Date(timeInUnix * 1000L));
		writeLog(" UNIX time in  GMT" + formatted_date_string);
		Date dateToBeDisplayed = formatter.parse(formatted_date_string);
		formatter.setTimeZone(TimeZone.getTimeZone("GMT-8"));
		writeLog("date changed to GMT-8" + dateToBeDisplayed);
		StringBuilder dateWithThreeLetterGMT = new StringBuilder(
				formatter.format(dateToBeDisplayed));

		return dateWithThreeLetterGMT.toString();
	}

	/**
	 * Changing server date to user timezone specified by three letter code
	 * 
	 * @param date
	 * @return
	 * @throws ParseException
	 */
	public String setUserTimeZone(String date) throws ParseException {
		// Reads a "yyyy-MM-dd HH:mm:ss" server time as GMT-8 and rewrites it in the device zone,
		// in 24-hour or am/pm form, followed by the zone's short name. For example, 10:00:00 on a
		// device set to UTC becomes 18:00:00 UTC, or 06:00:00 PM in 12-hour mode.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");

		// Getting user timezone
		TimeZone tz = TimeZone.getDefault();
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT-8"));
		writeLog("dgshdg" + date);

		Date dateToBeDisplayed = simpleDateFormat.parse(date.trim());

		// Output comes from the new formatter below, which uses the default zone; this formatter
		// is not used again.
		simpleDateFormat.setTimeZone(TimeZone.getDefault());
		SimpleDateFormat simpleDateFormat1;

		if (getAppUtilsObject().is24hour()) {
			simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		} else {
			simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a");
		}

		StringBuilder dateWithThreeLetterGMT = new StringBuilder(
				simpleDateFormat1.format(dateToBeDisplayed));

		dateWithThreeLetterGMT.append(" ");
		// The daylight flag shows whether the zone ever uses daylight time, not whether it is in
		// effect now, so a zone with summer time always shows its daylight name.
		dateWithThreeLetterGMT.append(tz.getDisplayName(tz.useDaylightTime(), TimeZone.SHORT));
		writeLog("Date with three letter" + dateWithThreeLetterGMT);
		return dateWithThreeLetterGMT.toString();
	}

	/**
	 * 
	 * @param latitude
	 * @param longitude
	 * @return
	 * @throws IOException
	 */
	public Address getPostalCode(double latitude, double longitude) throws IOException {
		Geocoder geoCoder = new Geocoder(sRootActivityContext);

		// Asks for at most one address. Returns null when none is found, and passes on the
		// Geocoder's IOException.
		List<Address> addresses = geoCoder.getFromLocation(latitude, longitude, 1);
		if (addresses != null && !addresses.isEmpty()) {
			return addresses.get(0);
		}
		return null;
	}

	/**
	 * 
	 * @return current time formatted in GMT-08
	 */
	public static String getStartDate(boolean storeAction) {
		// Both patterns match, so the result is the current time in GMT-08 as "yyyy-MM-dd
		// HH:mm:ss" either way.
		SimpleDateFormat dateFormat = null;
		if(!storeAction){
			dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		}else{
			dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		}
		Date date = new Date();
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT-08"));
		return dateFormat.format(date);
	}

	/**
	 * Compare two dates of String object by converting to Date object
	 * 
	 * @param dateFirst
	 * 
	 * @param dateEarlier
	 */
	public boolean compareTwoDates(String dateFirst, String dateEarlier) {
		boolean accept = false;
		// True only when dateFirst is strictly later. Equal times, an empty argument or text that
		// fails to parse give false.
		if (!TextUtils.isEmpty(dateEarlier) && !TextUtils.isEmpty(dateFirst)) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			dateFormat.setTimeZone(TimeZone.getTimeZone("GMT-08"));

			try {
				Date date1FirstDate = dateFormat.parse(dateFirst);
				Date date2EarlierDate = dateFormat.parse(dateEarlier);
				if (date1FirstDate.getTime() > date2EarlierDate.getTime()) {
					accept = true;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return accept;
	}

	/**
	 * Compare two dates
	 * 
	 * @param dateFirst
	 *            - Latest Location From Server Call
	 * @param dateEarlier
	 *            - First Location From Database
	 */
	public boolean compareTwoDates(Date dateFirst, Date dateEarlier) {
		boolean accept = false;
		if (dateFirst != null && dateEarlier != null) {
			// Unlike the String overload, equal times count as accepted; a null argument gives
			// false.
			if (dateFirst.getTime() > dateEarlier.getTime()
					|| dateFirst.getTime() == dateEarlier.getTime()) {
				accept = true;
			}
		}
		return accept;
	}

	public boolean isUserRegisteredForMotorClub() {
		boolean isRegistered = false;
		SharedPreferences spf = ViperApplication.sAppContext.getSharedPreferences(
				"MotorClubRegistered", 0);
		isRegistered = spf.getBoolean("isRegistered", false);
		// A stored registration counts only for the same username as the current login. If either
		// name is missing, the stored flag is kept.
		if (isRegistered) {
			String mRegisteredUser = spf.getString("username", null);
			SharedPreferences signedPrefs = ViperApplication.sAppContext.getSharedPreferences(
					"credentials", Context.MODE_PRIVATE);
			String mSignedIn = signedPrefs.getString("username", null);
			if (mSignedIn != null && mRegisteredUser != null) {
				if (mRegisteredUser.equals(mSignedIn)) {
					isRegistered = true;
				} else {
					isRegistered = false;
				}
			}

		}
		return isRegistered;
	}

	/**
	 * 
	 * @param installationDate
	 *            - Date of installtion
	 * @param guest
	 *            - Is a guest
	 * @return
	 * @throws ParseException
	 */
	public String getInstallationDate(String installationDate, boolean guest) throws ParseException {
		SimpleDateFormat simpleDateFormat = null;
		// Guest dates are read as "yyyy-M-d", others as "M/d/yyyy", both in GMT-8, and are always
		// returned as zero-padded "MM/dd/yyyy" from a formatter in the device zone; for example,
		// month 3 and day 7 become "03/07/" plus the year.
		if (guest) {
			simpleDateFormat = new SimpleDateFormat("yyyy-M-d");
		} else {
			simpleDateFormat = new SimpleDateFormat("M/d/yyyy");
		}
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT-8"));

		Date dateToBeDisplayed = simpleDateFormat.parse(installationDate);

		simpleDateFormat.setTimeZone(TimeZone.getDefault());
		SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("MM/dd/yyyy");

		StringBuilder dateWithThreeLetterGMT = new StringBuilder(
				simpleDateFormat2.format(dateToBeDisplayed));

		return dateWithThreeLetterGMT.toString();
	}

	/**
	 * @param message
	 *            - message for the log output (logging is disabled)
	 */
	public static void writeLog(String message) {

	}

	public void setNonEditableProperty(EditText mEditText) {
		mEditText.setCursorVisible(false);
		// The filter blocks every change. An insert returns "", so nothing is added, and a delete
		// arrives with an empty src and gets back the replaced dst range, so the text stays as it
		// was.
		mEditText.setFilters(new InputFilter[] { new InputFilter() {
			public CharSequence filter(CharSequence src, int start, int end, Spanned dst,
					int dstart, int dend) {
				if (src.length() < 1) {
					return dst.subSequence(dstart, dend);
				}
				return "";
			}
		} });
	}

	public static void ToastUtils(String message) {
		// Empty or null messages are skipped, so no blank toast is shown.
		if (!TextUtils.isEmpty(message)) {
			Toast.makeText(ViperApplication.sAppContext, message, Toast.LENGTH_SHORT).show();
		}
	}

	public static String getCurrentTimeZone() {
		TimeZone tz = TimeZone.getDefault();
		// Returns the long US-English zone name; the useDaylightTime flag picks the daylight name
		// for any zone with summer time.
		tz.getDisplayName(tz.useDaylightTime(), TimeZone.LONG, Locale.US);
		writeLog("current timezone" + TimeZone.getDefault().getDisplayName(Locale.US));
		return TimeZone.getDefault().getDisplayName(tz.useDaylightTime(), TimeZone.LONG, Locale.US);
	}

	public static String getCurrentShortTimeZone() {
		TimeZone tz = TimeZone.getDefault();
		writeLog("current short timezone" + tz.getDisplayName(tz.useDaylightTime(), TimeZone.SHORT));
		// Returns the long, standard-time name in US English, the same as getDisplayName(false,
		// TimeZone.LONG, Locale.US).
		return TimeZone.getDefault().getDisplayName(Locale.US);
	}

	/**
	 * returns true if the selected device has a field8 value greater than 1
	 * 
	 * @return
	 */
	public boolean checkForField8() {
		boolean isPlus = false;

		// Needs a session id and a selected car whose digits-only field8 is above 1; for example,
		// "2" gives true, "1" or "abc" gives false.
		if (!TextUtils.isEmpty(HomeTab.sessionid)) {
			if (ViperApplication.cars!=null) {
				for (Cars getCars : ViperApplication.cars) {
					if (getCars.flag.contains("true") && !TextUtils.isEmpty(getCars.field8)) {
						if (TextUtils.isDigitsOnly(getCars.field8)) {
							if (Integer.parseInt(getCars.field8) > 1) {
								isPlus = true;
							}
						}
					}
				}
			}
		}
		return isPlus;
	}

	/**
	 * Method to process the status of device, if its active, suspended, etc.
	 * 
	 * @param deviceStatus
	 * @param isDevice
	 * @return
	 */
	public static String function(String deviceStatus, boolean isDevice) {
		String newDeviceStatus;
		// Empty, non-numeric or out-of-range statuses give "Not Available" for a device and "N/A"
		// otherwise. For example, "5" gives "Active", and "1" gives "Not Registered" for a device
		// but "Guest" otherwise.
		if (TextUtils.isEmpty(deviceStatus)) {
			newDeviceStatus = (isDevice) ? "Not Available" : "N/A";
		} else {
			if (TextUtils.isDigitsOnly(deviceStatus)) {
				switch (Integer.valueOf(deviceStatus)) {
				case 0:
					newDeviceStatus = "Not Eligible";
					break;
				case 1:
					newDeviceStatus = (isDevice) ? "Not Registered" : "Guest";
					break;
				case 2:
					newDeviceStatus = "Activation In Progress";
					break;
				case 3:
					newDeviceStatus = "Active (Account update in progress)";
					break;
				case 4:
					newDeviceStatus = "Cancellation In Progress";
					break;
				case 5:
					newDeviceStatus = "Active";
					break;
				default:
					newDeviceStatus = (isDevice) ? "Not Available" : "N/A";
					break;
				}
			} else {
				newDeviceStatus = (isDevice) ? "Not Available" : "N/A";
			}
		}
		return newDeviceStatus;
	}

	public String convertingUpdateTimeToGMT(String lastUpdateDate) throws ParseException {
		// Parsing and formatting use the same pattern and zone, so a well-formed value comes back
		// unchanged. Parsing is lenient by default, so out-of-range fields such as hour 24 roll
		// over into the next day.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT-8"));
		java.util.Date dateToBeDisplayed = simpleDateFormat.parse(lastUpdateDate);
		writeLog("dgshdg" + lastUpdateDate);
		StringBuilder dateWithThreeLetterGMT = new StringBuilder(
				simpleDateFormat.format(dateToBeDisplayed));
		return dateWithThreeLetterGMT.toString();
	}

	/**
	 * Converting time to user readable date
	 */
	public static String convertingTimeOfFixToUserReadableDate(int timeOfFix)
			throws ParseException {
		// The int seconds are widened to long before multiplying by 1000, so the product cannot
		// overflow an int. The GMT-8 text is the input setUserTimeZone expects.
		Long convertTime = (long) timeOfFix;
		AppUtils.writeLog("Convert time" + timeOfFix);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		formatter.setTimeZone(TimeZone.getTimeZone("GMT-8"));
		String formatted_date_string = formatter.format(new Date(convertTime * 1000L));
		return getAppUtilsObject().setUserTimeZone(formatted_date_string);
	}

	public void setAuxButtonResources() {

		// Both containers and labels come from HomeTab.mContainer, which must already hold the
		// home layout.
		LinearLayout aux1view = (LinearLayout) HomeTab.mContainer.findViewById(R.id.aux1container);
		LinearLayout aux2view = (LinearLayout) HomeTab.mContainer.findViewById(R.id.aux2container);
		((TextView) HomeTab.mContainer.findViewById(R.id.aux_1)).setText("");
		((TextView) HomeTab.mContainer.findViewById(R.id.aux_2)).setText("");
		// The two drawable arrays are indexed by the position of the aux type in auxiliarytypes
		// below, so both must keep five entries in the same order.
		Integer[] aux1thumbs = new Integer[] { R.drawable.aux1_none,
				R.drawable.aux1_s, R.drawable.aux1_opensliding,
				R.drawable.aux1_openwindow,
				R.drawable.aux1_none };

		Integer[] aux2thumbs = new Integer[] { R.drawable.aux2_none,
				R.drawable.aux2_s, R.drawable.aux2_opensliding,
				R.drawable.aux2_openwindow,
				R.drawable.aux2_none };
		int aux1pos = 0;
		int aux2pos = 0;

		Auxiliary auxiliarydata;
		try {

			aux1view.setEnabled(true);
			aux2view.setEnabled(true);
			// Any failure to load the selected device's auxiliary settings falls back to an empty
			// Auxiliary, whose nulls are replaced with defaults below.
			if (TrackDatabase.getInstance(sRootActivityContext).getSingleAuxiliaryObject(
					Helper.getInstance(sRootActivityContext)
					.getSelectedDevice(2)) != null) {
				auxiliarydata = TrackDatabase.getInstance(sRootActivityContext).getSingleAuxiliaryObject(
						Helper.getInstance(sRootActivityContext)
						.getSelectedDevice(2));
			} else {
				auxiliarydata = new Auxiliary();
			}
		} catch (Exception e) {
			auxiliarydata = new Auxiliary();
		}
		if (auxiliarydata.aux1 == null)
			auxiliarydata.aux1 = "None";
		if (auxiliarydata.aux2 == null)
			auxiliarydata.aux2 = "None";
		if (auxiliarydata.drivertype == null)
			auxiliarydata.drivertype = "Main Driver";
		if (auxiliarydata.aux1text == null)
			auxiliarydata.aux1text = "";
		if (auxiliarydata.aux2text == null)
			auxiliarydata.aux2text = "";

		String[] auxiliarytypes = { "None", "Aux", "Sliding Door", "Window", "Free Form" };
		ArrayList<String> auxtypes = new ArrayList<String>(
				Arrays.asList(auxiliarytypes));

		// Unknown type names keep position 0; for example, "Window" gives 3 and "Garage" gives 0.
		if (auxtypes.contains(auxiliarydata.aux1)) {
			aux1pos = auxtypes.indexOf(auxiliarydata.aux1);
		}
		if (auxtypes.contains(auxiliarydata.aux2)) {
			aux2pos = auxtypes.indexOf(auxiliarydata.aux2);
		}
		AppUtils.writeLog("aux choice pos++" + aux1pos);

		aux1view.setBackgroundResource(aux1thumbs[aux1pos]);
		aux2view.setBackgroundResource(aux2thumbs[aux2pos]);

		// Position 0, "None", clears the background after it was set.
		if (aux1pos == 0) {
			aux1view.setBackgroundResource(0);
		}
		if (aux2pos == 0) {
			aux2view.setBackgroundResource(0);
		}
		if (auxiliarydata != null) {

			// Position 4, free-form text, is drawn as a vertical label sized by its length through
			// fitToAuxButton.
			if (aux1pos == 4) {
				aux1view.setBackgroundResource(aux1thumbs[aux1pos]);
				int aux1_length = auxiliarydata.aux1text.length();
				float aux1_size = fitToAuxButton(aux1_length);
				((TextView) HomeTab.mContainer.findViewById(R.id.aux_1))
				.setTextSize(aux1_size);
				((TextView) HomeTab.mContainer.findViewById(R.id.aux_1))
				.setText(getVerticleAuxString((auxiliarydata.aux1text)));
			}
			if (aux2pos == 4) {
				aux2view.setBackgroundResource(aux2thumbs[aux2pos]);
				int aux2_length = auxiliarydata.aux2text.length();
				float aux2_size = fitToAuxButton(aux2_length);
				((TextView) HomeTab.mContainer.findViewById(R.id.aux_2))
				.setTextSize(aux2_size);
				((TextView) HomeTab.mContainer.findViewById(R.id.aux_2))
				.setText(getVerticleAuxString((auxiliarydata.aux2text)));
			}
		}

	}
	public String getVerticleAuxString(String auxtext){
		// Example: "ABC" becomes "A\nB\nC". The index steps by 2 because each insert lengthens the
		// buffer by one.
		StringBuffer auxtextbuffer = new StringBuffer(auxtext);
		for (int l = 1; l < auxtextbuffer.length(); l+=2) {
			// Insert a line break after every character
		
			auxtextbuffer.insert(l, "\n");

		}
		return auxtextbuffer.toString();
	}
	/**
	 * @param str
	 *            - validator for hexadecimal values
	 * @return true for hexa decimal else false
	 */
	public static boolean isHex(String str) {
		// An empty string gives false because the pattern needs at least one character; a null
		// string throws NullPointerException.
		return str.matches("[0-9A-Fa-f]+");
	}

	/**
	 * Check whether password is valid or not based on following condition
	 * 
	 * length - 12> 8 Uppercase character - minimum 1 Lowercase character -
	 * minimum 1 Special chars - minimum 1 Number - minimum 1 NOT include " '%* /
	 * [ ]
	 * 
	 * @param password
	 */
	public boolean passwordValidation(String password) {
		boolean validation = false;
		int passwordlength = password.length();
		writeLog("password length" + passwordlength);
		// Needs 8 to 12 characters and at least one digit, one lowercase letter, one uppercase
		// letter and one symbol from isValid's set, with none of ? * " ' % / [ ]. For example,
		// "Abcdef1!" passes; "Abcdef1*" fails, since * is not an allowed symbol.
		if (passwordlength <= 12 && passwordlength >= 8) {

			if (isValid(password)
					&& !isInValid(password)) {
				writeLog("Validation successful");
				validation = true;

			} else {
				writeLog("Validation Failed");
			}

		}

		return validation;

	}

	private boolean isValid(String password) {
		// Each lookahead checks its own class anywhere in the string; the length limit is checked
		// by the caller.
		Pattern p = Pattern
				.compile("((?=.*\\d)(?=.*[a-z])(?=.*[A-Z])(?=.*[~!@#$\\^&()_+=\\-{}|:]).{8,12})");
		Matcher matcher = p.matcher(password);
		return matcher.find();
	}

	private boolean isInValid(String password) {
		// Finding any one of these characters makes passwordValidation return false.
		Pattern p = Pattern.compile("[\\?\\*\\\"\\'\\%\\/\\[\\]]");
		Matcher matcher = p.matcher(password);
		return matcher.find();
	}

	
	/**
	 * Fetches the geocode JSON off the main thread, then on the main thread opens DealerBuy with
	 * the dealer URL and the postal code found, using the howtobuy context.
	 */
	class HowtoBuy extends AsyncTask<String,Void,String>{

		String urltoLoad ;
		@Override
		protected String doInBackground(String... params) {
			urltoLoad = params[1];
			String jsonResult = null;

			// With no location URL the result is null, and onPostExecute skips empty results, so
			// no page opens.
			if (params[0] == null) {
				return jsonResult;
			}
			DefaultHttpClient httpclient = new DefaultHttpClient();

			HttpGet getMethod = new HttpGet(params[0]);
			try {
				HttpResponse httpResponse = httpclient.execute(getMethod);

				InputStream inputStream = httpResponse.getEntity().getContent();
				jsonResult = ServerCommunication.getInstance().retrieveInputStream(inputStream);

			} catch (IllegalStateException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			return jsonResult;
		}

		@Override
		protected void onPostExecute(String jsonresult) {


			// Only a response with status "ok" is searched. Malformed JSON or a missing key is
			// caught as a JSONException.
			if(! TextUtils.isEmpty(jsonresult)){
				try {
					JSONObject rootObject = new JSONObject(jsonresult);


					if (rootObject.getString("status")
							.equalsIgnoreCase("ok")) {

						JSONArray results = rootObject.getJSONArray("results");

						for (int i = 0; i < results.length(); i++) {

							JSONObject object = results.getJSONObject(i);

							// types is read as a string, so contains checks the JSON text of the
							// array for "postal_code".
							if (object.getString("types").contains(
									"postal_code")) {

								JSONArray addressComponeent = object
										.getJSONArray("address_components");

								for (int j = 0; j < addressComponeent.length(); j++) {

									JSONObject postalCode = addressComponeent
											.getJSONObject(j);

									// Each matching component starts a DealerBuy activity with
									// "?zipcode=" and its long_name added to the URL. The loop
									// ends at the first component whose types lack postal_code.
									if (postalCode.getString("types").contains(
											"postal_code")) {

										String url = urltoLoad
												+ "?zipcode="
												+ postalCode
												.getString("long_name");
										Intent web = new Intent(ViperApplication.sAppContext,
												DealerBuy.class);
										web.putExtra("dealerbuy", url);
										howtobuy.startActivity(web);										
									} else {
										break;
									}

								}

							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	}	
	
	public void setCarSelection() {
		AppUtils.writeLog("Inside setCareSelection");
		// The flag is set even when there is no car list.
		TabHost.HomeTapClicked = true;
		if (ViperApplication.cars!=null) {
			AppUtils.writeLog("Inside setCareSelection-Cars available");					
			for (Cars car : ViperApplication.cars) {
				car.flag = "false";
				// Every car is cleared first, and only the car whose assetId equals assetID is
				// marked true and saved through insertflag.
				if (car.assetId.equals(assetID)){
					car.flag = "true";	
					getAppUtilsObject().insertflag(car);
				}					
			}
			getAppUtilsObject().sendLoginBroadCast("com.package.NOTIFY_CARS");
			// After NOTIFY_CARS is broadcast, the first tab is shown.
			RootTab.tabHost.setCurrentTab(0);
		}
	}	
	
	public Object getSharedPrefValue(String key,ViperActivity.dataTypes dt){
		SharedPreferences s = ViperApplication.sAppContext.getSharedPreferences("credentials",
				Context.MODE_PRIVATE);	
		Object o=null;
		// Missing boolean keys read as true and missing strings read as "", both from the
		// "credentials" file.
		switch(dt){
		case booleanValue:
			o = s.getBoolean(key, true);
			break;
		case StringValue:
			o = s.getString(key, "");
			break;
		default:
			o = s.getString(key, "");
			break;

		}
		return o;

	}

	
    public void writeSharedPrefValue(String key,Object value,ViperActivity.dataTypes dt){
		SharedPreferences.Editor s = ViperApplication.sAppContext.getSharedPreferences("credentials",
				Context.MODE_PRIVATE).edit();
		switch(dt){
		case booleanValue:
			// The value must match dt; for example, a String passed with booleanValue throws
			// ClassCastException before anything is committed.
			s.putBoolean(key, (Boolean) value);
			break;
		case StringValue:
			s.putString(key, (String) value);
			break;
		default:
			s.putString(key, (String) value);
			break;

		}
		s.commit();

	}

	public void removeSharedPrefValue(String key){
		SharedPreferences.Editor s = ViperApplication.sAppContext.getSharedPreferences("credentials",
				Context.MODE_PRIVATE).edit();	    	
		// Removing a key that is not present leaves the file unchanged.
		s.remove(key);
		s.commit();

	}

	private float fitToAuxButton(int auxLength){
		float auxSize=0;
		// Shorter free-form labels get larger text: 3 characters give 20, 6 give 10. Lengths of 0
		// or above 6 get 0.
		switch (auxLength) {
		case 1:
			auxSize = 30;
			break;
		case 2:
			auxSize = 25;
			break;
		case 3:
			auxSize = 20;
			break;
		case 4:
			auxSize = 15;
			break;
		case 5:
			auxSize = 13;
			break;
		case 6:
			auxSize = 10;
			break;
		default:
			break;
		}
		return auxSize;
	}
	
	public void setProxy(DefaultHttpClient httpclient){
		// Only debuggable builds route the client through a fixed HTTP proxy on port 8888; other
		// builds leave the client as it is.
		if((ViperApplication.sAppContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			HttpHost httproxy = new HttpHost("172.27.200.47", 8888,"http");
			httpclient.getParams().setParameter("http.route.default-proxy", httproxy);
		}
	}
	
	
	
}
