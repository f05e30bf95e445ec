/*
 * Gives the rest of the app one shared object for reading and writing the local car database and a
 * few preference files. Most methods open a fresh Databaseconstants helper on the "db" database,
 * query or write the cars, login, thumbnail, car_finder or viperdb tables, and close what they
 * opened before returning. The signed-in user comes either from the username entry of the
 * credentials preferences or from the login row marked recentlogin TRUE, and car rows with no
 * login are the demo cars. updateCarInfo merges the server's list in ViperApplication.cars into
 * the cars table, calling fetchCarDetails and then getFlagOfDevices first. insertParkingDetail
 * must run before updatePictureForParkedLocation and updateNotesForParkedLocation, because it
 * records the date text those two use to find the parking row.
 */
package com.library.directed.android.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.text.TextUtils;

import com.library.directed.android.HomeTab;
import com.library.directed.android.R;
import com.library.directed.android.ViperApplication;
import com.library.directed.android.carfinder.TimeStampService;
import com.library.directed.android.constants.Databaseconstants;
import com.library.directed.android.modelclass.Alert;
import com.library.directed.android.modelclass.AlertData;
import com.library.directed.android.modelclass.CarFinder;
import com.library.directed.android.modelclass.Cars;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

/**
 * A single shared instance whose only state is the stored context and the date text of the last
 * parking row inserted through it.
 */
public class Helper {

	/**
	 * Cached instance handed out by getInstance; destroyHelper sets it back to null so the next
	 * getInstance call builds a new one.
	 */
	private static Helper sGlobalInstance = null;

	/**
	 * Context kept from the first getInstance call and used for preferences, database helpers and
	 * system services in most methods.
	 */
	private Context mApplicationContext = null;

	private Helper(Context appContext) {
		mApplicationContext = appContext;
	}

	/**
	 * Creates the instance lazily on the first call; later calls return the cached one and ignore
	 * their argument, so the context given first is kept until destroyHelper runs.
	 */
	public static Helper getInstance(Context appContext) {
		if (sGlobalInstance != null) {
			return sGlobalInstance;
		} else {
			sGlobalInstance = new Helper(appContext);
			return sGlobalInstance;
		}
	}

	/**
	 * Dropping the instance also drops recentDate, so a parking row inserted before this call can
	 * no longer receive a picture or notes through the new instance.
	 */
	public static void destroyHelper() {
		sGlobalInstance = null;
	}

	public void cancelAlarm() {
		AlarmManager am = (AlarmManager) mApplicationContext
				.getSystemService(Context.ALARM_SERVICE);
		// The PendingIntent is built with request code 0, target TimeStampService and no flags;
		// AlarmManager cancels alarms whose intent matches this one, so these values must match
		// the ones used when the alarm was set.
		PendingIntent mAlarmSender = PendingIntent.getService(
				mApplicationContext, 0, new Intent(mApplicationContext,
						TimeStampService.class), 0);
		am.cancel(mAlarmSender);

	}

	/**
	 * <p>
	 * Stores the state of the parking meter for the current (active or demo)
	 * mode.
	 * <p>
	 * 
	 * @param b
	 *            <p>
	 *            boolean value
	 *            </p>
	 * @return void
	 * 
	 */
	public void toggleAlarm(Boolean b) {
		// Active and demo modes keep the flag in separate preference files, parkingDetailsActive
		// and parkingDetailsDemo, under the same key parkingMeter; commit writes the change
		// synchronously before returning.
		if (ServerCommunication.isActive()) {
			SharedPreferences settings = mApplicationContext
					.getSharedPreferences("parkingDetailsActive",
							Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("parkingMeter", b);
			editor.commit();
		} else {
			SharedPreferences settings = mApplicationContext
					.getSharedPreferences("parkingDetailsDemo",
							Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("parkingMeter", b);
			editor.commit();
		}
	}

	/**
	 * <p>
	 * Fetches the login flag of a user from the login table. <br>
	 * It tells whether the user has accepted the terms.
	 * </p>
	 * 
	 * @param loginid
	 *            <p>
	 *            Username given to database query for particular user.
	 *            </p>
	 * @return boolean
	 */
	public boolean selectflag(String loginid) {
		boolean flag = false;
		// The helper is opened just for this lookup and closed along with its database and cursor
		// before returning.
		Databaseconstants db = new Databaseconstants(mApplicationContext, "db",
				null, 0);
		SQLiteDatabase sqlDb = db.getReadableDatabase();
		Cursor cursor = sqlDb.query("login", new String[] { "loginflag" },
				"login = ?", new String[] { loginid }, null, null, null);
		// Any row for loginid whose loginflag, trimmed and compared without case, reads true makes
		// the result true and stops the scan; for example " TRUE " yields true. No rows, or only
		// other values, give false.
		if (cursor.moveToFirst()) {
			do {
				String value = cursor.getString(cursor
						.getColumnIndex("loginflag"));
				if (value.trim().equalsIgnoreCase("true")) {
					flag = true;
					break;
				} else
					flag = false;
			} while (cursor.moveToNext());

		}
		if (cursor != null)
			cursor.close();
		if (sqlDb != null)
			sqlDb.close();
		if (db != null)
			db.close();
		return flag;
	}

	/**
	 * <p>
	 * Fetches the image associated with a particular device from thumbnail
	 * table.
	 * <p>
	 * 
	 * @return bitmap <p>
	 *         Image, if any, of the currently selected car.
	 *         </p>
	 * 
	 */
	public Bitmap selectimage() {
		Bitmap bitmapimage = null;
		byte[] thmb_array = null;

		// Without an application context nothing is queried and null is returned.
		if (ViperApplication.sAppContext != null) {

			Databaseconstants db = new Databaseconstants(mApplicationContext,
					"db", null, 0);
			SQLiteDatabase sqlDb = db.getReadableDatabase();
			// The login row marked recentlogin TRUE names the signed-in user; if there is none,
			// the else branch falls back to the selected demo car.
			Cursor cursor = sqlDb.query("login", new String[] { "login" },
					"recentlogin =?", new String[] { "TRUE" }, null, null, null);

			if (cursor.moveToFirst()) {
				String currentLogin = cursor.getString(cursor
						.getColumnIndex("login"));
				if (cursor != null) {
					cursor.close();
				}
				// If the stored login is empty the cursor stays the one just closed, and the
				// isClosed check below then skips reading it, so the result is null.
				if (!TextUtils.isEmpty(currentLogin)) {
					// Picks the user's selected car, the row whose Flag is true; only the first
					// such row is used.
					cursor = sqlDb.query("cars", null, "login = ? AND Flag = ? ",
							new String[] { currentLogin, "true" }, null, null,
							null);
				}

				if (!cursor.isClosed() && cursor.moveToFirst()) {
					// fetchImageCursor looks up the thumbnail by the device_id of the current cars
					// row; a missing thumbnail leaves the bitmap null, and BitmapFactory also
					// returns null for bytes it cannot decode.
					thmb_array = fetchImageCursor(sqlDb, cursor);
					if (thmb_array != null) {
						bitmapimage = BitmapFactory.decodeByteArray(thmb_array,
								0, thmb_array.length);
					}

				}
				if (cursor != null) {
					cursor.close();
				}
			} else {
				if (cursor != null) {
					cursor.close();
				}
				// Demo cars have no asset_id; the selected one is again the row whose Flag is
				// true.
				cursor = sqlDb.query("cars", null, "asset_id IS NULL AND Flag = ? ",
						new String[] { "true" }, null, null, null);

				if (cursor.moveToFirst()) {
					thmb_array = fetchImageCursor(sqlDb, cursor);
					if (thmb_array != null) {
						bitmapimage = BitmapFactory.decodeByteArray(thmb_array,
								0, thmb_array.length);
					}

				}
				if (cursor != null) {
					cursor.close();
				}
			}

			sqlDb.close();

		}

		return bitmapimage;
	}

	/**
	 * <p>
	 * Fetches the air id of the selected car of the logged in user.
	 * 
	 * @return String
	 *         <p>
	 *         Air_id which is sent for querying servers.
	 *         </p>
	 * 
	 */
	public String selectdata() {
		String airid = null;

		Context context = mApplicationContext;
		SharedPreferences settings = context.getSharedPreferences(
				"credentials", Context.MODE_PRIVATE);
		// When no username is stored, the literal loginid is used as the login, which only finds
		// cars saved under that exact login.
		String name = settings.getString("username", "loginid");
		Databaseconstants db = null;
		SQLiteDatabase sqlDb = null;
		Cursor c = null;
		try {
			db = new Databaseconstants(context, "db", null, 0);
			// Returns the air_id of the user's selected car; with several flagged rows the first
			// one returned wins, and with none the result is null.
			String stringquery = "select air_id from cars where login=? AND Flag='true'";
			sqlDb = db.getReadableDatabase();
			c = sqlDb.rawQuery(stringquery, new String[] { name });

			int idxairid = c.getColumnIndexOrThrow("air_id");

			if (c.moveToFirst()) {
				airid = c.getString(idxairid);
			}

		} catch (Exception e) {

		}

		if (c != null) {
			c.close();
		}
		if (sqlDb != null) {
			sqlDb.close();
		}

		if (db != null) {
			db.close();
		}

		return airid;
	}
	/**
	 * <p>
	 * Adds the alerts to the database with the current time.
	 * </p>
	 * 
	 * @param alertsData
	 *            Alerts to be stored.
	 * 
	 * @return long
	 */
	public long insertAlertsData(ArrayList<AlertData> alertsData) {
		Databaseconstants db = null;

		try {
			db = new Databaseconstants(mApplicationContext, "db", null, 0);
			SQLiteDatabase inst = db.getWritableDatabase();

			// insert or replace lets a row that clashes with a constraint on viperdb be replaced
			// instead of failing the insert.
			String sql = "insert or replace into viperdb(message,datetime,ct) VALUES (?,?,?);";

			SQLiteStatement sqlStmt = inst.compileStatement(sql);
			// The compiled statement is rebound for each alert; a failing insert is logged and the
			// loop continues with the next alert.
			for (int index = 0; index < alertsData.size(); index++) {
				try {
					AlertData item = alertsData.get(index);
					Date time;
					long uptime;
					time = new Date();
					// ct is the insert time in whole seconds since the epoch, truncated by integer
					// division: 5,250 ms becomes 5.
					uptime = time.getTime() / 1000;

					sqlStmt.bindString(1, item.message);
					sqlStmt.bindString(2, item.date);
					sqlStmt.bindDouble(3, uptime);

					sqlStmt.executeInsert();
				} catch (SQLException e) {
					e.printStackTrace();
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (db != null) {
			db.close();
		}

		// Returns 0 whatever was inserted, including when the database could not be opened.
		return 0;
	}

	public String getSelectedDevice(int WhichId) throws NullPointerException {
		// Out-of-range selectors fall back to 0, the air_id column: WhichId 20 or -1 both read
		// air_id.
		if (WhichId < 0 || WhichId > 13) {
			WhichId = 0;
		}
		String id = null;
		SharedPreferences settings = mApplicationContext.getSharedPreferences(
				"credentials", Context.MODE_PRIVATE);
		String login = settings.getString("username", null);
		Databaseconstants database = new Databaseconstants(
				mApplicationContext.getApplicationContext(), "db", null, 0);
		SQLiteDatabase sqlDb = database.getReadableDatabase();
		Cursor cursor;
		// An empty or missing username means demo mode, whose cars are stored with no login.
		if (TextUtils.isEmpty(login)) {
			cursor = sqlDb.query("cars", null, "login IS NULL", null, null,
					null, null);
		} else {
			cursor = sqlDb.query("cars", null, "login=?", new String[] { login },
					null, null, null);
		}
		int columnid = 0;
		// Maps the selector 0 to 13 to a cars column; getColumnIndexOrThrow throws
		// IllegalArgumentException if the column is absent, and that propagates to the caller
		// without the cursor being closed.
		switch (WhichId) {
		case 0:
			columnid = cursor.getColumnIndexOrThrow("air_id");
			break;
		case 1:
			columnid = cursor.getColumnIndexOrThrow("asset_id");
			break;
		case 2:
			columnid = cursor.getColumnIndexOrThrow("device_id");
			break;
		case 3:
			columnid = cursor.getColumnIndexOrThrow("name");
			break;
		case 4:
			columnid = cursor.getColumnIndexOrThrow("interfacetype");
			break;
		case 5:
			columnid = cursor
					.getColumnIndexOrThrow("customerdevicecapabilities");
			break;
		case 6:
			columnid = cursor.getColumnIndexOrThrow("planName");
			break;
		case 7:
			columnid = cursor.getColumnIndexOrThrow("analogRemoteOverride");
			break;
		case 8:
			columnid = cursor.getColumnIndexOrThrow("analogArmOverride");
			break;
		case 9:
			columnid = cursor.getColumnIndexOrThrow("analogDisarmOverride");
			break;
		case 10:
			columnid = cursor.getColumnIndexOrThrow("analogTrunkOverride");
			AppUtils.writeLog("columnID" + columnid);
			break;
		case 11:
			columnid = cursor.getColumnIndexOrThrow("analogPanicOVerride");
			AppUtils.writeLog("columnID" + columnid);
			break;
		case 12:
			columnid = cursor.getColumnIndexOrThrow("bluetooth_address");
			break;
		case 13:
			columnid = cursor.getColumnIndexOrThrow("bluetooth_name");
			break;
		}

		int idxflag = cursor.getColumnIndexOrThrow("Flag");

		// Returns the chosen column of the first row whose Flag is exactly true, case included;
		// with no such row the result is null.
		if (cursor.moveToFirst()) {
			do {

				String flag = cursor.getString(idxflag);
				if (flag.equals("true")) {
					id = cursor.getString(columnid);
					break;
				}

			} while (cursor.moveToNext());

		}
		if (cursor != null) {
			cursor.close();
		}
		if (sqlDb != null) {
			sqlDb.close();
		}
		if (database != null) {
			database.close();
		}
		return id;
	}

	public ArrayList<Cars> getListOfDevice() {
		// Stays null when there is no context or no stored username; otherwise a list, empty if
		// the user has no cars.
		ArrayList<Cars> carList = null;
		Databaseconstants database = null;
		Cursor cursorToFetchCarDetail = null;
		if (mApplicationContext != null) {
			SharedPreferences settings_pwd = mApplicationContext
					.getSharedPreferences("credentials", Context.MODE_PRIVATE);
			String username = settings_pwd.getString("username", null);

			if (username != null) {
				try {
					carList = new ArrayList<>();
					database = new Databaseconstants(mApplicationContext, "db",
							null, 0);
					// Rows come back in lastupdated order, so list positions follow that order.
					String stringquery = "select * from cars where login=? order by lastupdated";
					SQLiteDatabase sqlDb = database.getReadableDatabase();
					cursorToFetchCarDetail = sqlDb.rawQuery(stringquery,
							new String[] { username });

					int idxname = cursorToFetchCarDetail.getColumnIndexOrThrow("name");
					int idxairid = cursorToFetchCarDetail
							.getColumnIndexOrThrow("air_id");
					int idxassetid = cursorToFetchCarDetail
							.getColumnIndexOrThrow("asset_id");
					int idxflag = cursorToFetchCarDetail.getColumnIndexOrThrow("Flag");
					int deviceId = cursorToFetchCarDetail.getColumnIndexOrThrow("device_id");

					if (cursorToFetchCarDetail.moveToFirst()) {
						do {

							Cars car = new Cars();
							car.carName = cursorToFetchCarDetail.getString(idxname);
							car.airId = cursorToFetchCarDetail.getString(idxairid);
							car.assetId = cursorToFetchCarDetail
									.getString(idxassetid);
							car.deviceId = cursorToFetchCarDetail
									.getString(deviceId);

							car.flag = cursorToFetchCarDetail.getString(idxflag);

							// The thumbnail is matched by air_id here, while fetchImageCursor
							// matches by device_id; if several thumbnail rows match, the loop
							// keeps the last one read.
							String sqlgetthumbnail = "select * from thumbnail where air_id=?";
							Cursor cursorToFetchCorrespondingImage = sqlDb
									.rawQuery(sqlgetthumbnail,
											new String[] { cursorToFetchCarDetail
													.getString(idxairid) });
							int idximage = cursorToFetchCorrespondingImage
									.getColumnIndexOrThrow("thumbnail");

							if (cursorToFetchCorrespondingImage.moveToFirst()) {
								do {
									byte[] thmb_array = cursorToFetchCorrespondingImage
											.getBlob(idximage);
									car.thmb_array = thmb_array;
								} while (cursorToFetchCorrespondingImage
										.moveToNext());

							}
							cursorToFetchCorrespondingImage.close();

							carList.add(car);
						} while (cursorToFetchCarDetail.moveToNext());
					}

				} catch (Exception e) {
					e.printStackTrace();

				}
				if (cursorToFetchCarDetail != null) {
					cursorToFetchCarDetail.close();
				}
				if (database != null) {
					database.close();
				}
			}
		}

		return carList;
	}

	/**
	 * <p>
	 * Returns the asset ids of the user's cars as a comma separated list.
	 * </p>
	 * 
	 * @return String
	 */
	public String getAssetIds() {
		// Builds on getListOfDevice, so the result is the empty string when that returns null or
		// an empty list.
		ArrayList<Cars> deviceInfoList = getListOfDevice();
		int index = 0;
		String assetIds = "";
		int size = 0;
		if (deviceInfoList != null) {
			size = deviceInfoList.size();
			for (index = 0; index < size; index++) {
				assetIds = assetIds
						+ deviceInfoList.get(index).assetId
						+ ",";
			}
			// Drops the trailing comma: asset ids A1 and B2 build A1,B2, and then become A1,B2.
			if (assetIds.lastIndexOf(",") > -1)
				assetIds = assetIds.substring(0, assetIds.lastIndexOf(","));
			return assetIds;
		} else {
			return assetIds;
		}
	}

	/**
	 * <p>
	 * Synchronizes the cars table with the car list received from the server.
	 * </p>
	 * 
	 * 
	 */
	public void updateCarInfo() {
		String username = null;

		ArrayList<Cars> dbCars = new ArrayList<Cars>();

		if (mApplicationContext != null) {
			username = (String) AppUtils
					.getAppUtilsObject()
					.getSharedPrefValue("username",
							ViperActivity.dataTypes.StringValue);

			// Loads the user's stored cars into dbCars; fetchCarDetails clears the list first and
			// also sends the login broadcast.
			fetchCarDetails(username, dbCars);

			// With nothing stored yet, the first server car's asset id is put into
			// AppUtils.assetID so that getFlagOfDevices can mark that car as selected.
			if (dbCars.isEmpty()) {
				if (ViperApplication.cars != null
						&& ViperApplication.cars.size() > 0) {
					AppUtils.getAppUtilsObject().assetID = ViperApplication.cars
							.get(0).assetId;
				}

			}

			// Updates the selected flag and loads thumbnails and brands
			getFlagOfDevices();

			Databaseconstants db = new Databaseconstants(mApplicationContext,
					"db", null, 0);
			SQLiteDatabase inst = db.getWritableDatabase();
			ContentValues contentValues = new ContentValues();
			if (ViperApplication.cars != null) {

				// Each server car is matched to a stored car by deviceId; a matched row is
				// rewritten with the server's values, the stored flag, thumbnail and brand move
				// onto the server object, and the stored car is removed from dbCars, so afterwards
				// dbCars holds only cars the server no longer lists.
				for (Cars serverCar : ViperApplication.cars) {
					boolean isItemPresent = false;
					Iterator<Cars> dbcarIterator = dbCars.iterator();
					while (dbcarIterator.hasNext()) {
						Cars dbcar = dbcarIterator.next();

						if (dbcar.deviceId.equals(serverCar.deviceId)) {
							isItemPresent = true;
							contentValues.put("name", serverCar.carName);
							contentValues.put("asset_id",
									serverCar.assetId);
							serverCar.flag = dbcar.flag;
							serverCar.thmb_array = dbcar.thmb_array;
							serverCar.brand = dbcar.brand;
							contentValues.put("device_id",
									serverCar.deviceId);
							contentValues.put("interfacetype",
									serverCar.interfaceType);
							contentValues.put("planName",
									serverCar.planName);

							contentValues.put("Field8",
									serverCar.field8);

							contentValues.put("Status",
									serverCar.advancedSearchstatus);
							contentValues
									.put("analogRemoteOverride",
											serverCar.analogRemoteOverride);
							contentValues.put("analogArmOverride",
									serverCar.analogArmOverride);
							contentValues.put("analogDisarmOverride",
									serverCar.analogDisarmOverride);
							contentValues.put("analogTrunkOverride",
									serverCar.analogTrunkOverride);
							contentValues.put("analogPanicOVerride",
									serverCar.analogPanicOverride);
							contentValues.put("customerdevicecapabilities",
									serverCar.customerdevicecapabilities);
							contentValues.put("air_id", serverCar.airId);
							inst.update("cars", contentValues,
									"device_id=?",
									new String[] { serverCar.deviceId });
							// Removing through the iterator is what lets the list shrink while it
							// is being walked.
							dbcarIterator.remove();
						}
					}
					// Unmatched server cars are inserted as new rows under the current username;
					// contentValues is cleared first so no column from an earlier car carries over
					// into the new row.
					if (!isItemPresent) {
						if (contentValues != null) {
							contentValues.clear();
						}
						contentValues.put("name", serverCar.carName);
						contentValues.put("asset_id", serverCar.assetId);
						contentValues.put("device_id", serverCar.deviceId);
						contentValues.put("interfacetype",
								serverCar.interfaceType);
						contentValues.put("planName", serverCar.planName);
						contentValues.put("Field8",
								serverCar.field8);
						contentValues.put("Status",
								serverCar.advancedSearchstatus);
						contentValues.put("analogRemoteOverride",
								serverCar.analogRemoteOverride);
						contentValues.put("analogArmOverride",
								serverCar.analogArmOverride);
						contentValues.put("analogDisarmOverride",
								serverCar.analogDisarmOverride);
						contentValues.put("analogTrunkOverride",
								serverCar.analogTrunkOverride);
						contentValues.put("analogPanicOVerride",
								serverCar.analogPanicOverride);
						contentValues.put("customerdevicecapabilities",
								serverCar.customerdevicecapabilities);
						contentValues.put("air_id", serverCar.airId);
						contentValues.put("login", username);

						inst.insert("cars", null, contentValues);

					}
				}

				// Cars left here are no longer on the server
				if (dbCars != null && !dbCars.isEmpty()) {
					// Each leftover stored car is deleted; if it was the selected one, the first
					// server car is marked true and passed to AppUtils.insertflag so a selection
					// remains after the delete.
					for (Cars car : dbCars) {
						if (car.flag.equals("true")) {
							if (ViperApplication.cars.size() > 0) {
								Cars t = ViperApplication.cars.get(0);
								t.flag = "true";
								AppUtils.getAppUtilsObject().insertflag(t);
							}
						}
						inst.delete("cars", "device_id=?",
								new String[] { car.deviceId });
					}
				}
			}
			inst.close();
			db.close();

		}
	}

	/**
	 * Uses AppUtils.assetID once: matching cars get Flag true and, only if at least one matched,
	 * every other car gets false; the field is then cleared so the selection is applied once.
	 * Example: assetID A7 matching one row sets that row true and all other rows false; matching
	 * none changes nothing.
	 */
	private void getFlagOfDevices() {
		if (mApplicationContext != null) {
			SharedPreferences settings_pwd = mApplicationContext
					.getSharedPreferences("credentials", Context.MODE_PRIVATE);
			String login = settings_pwd.getString("username", null);
			if (login != null) {
				Databaseconstants database = null;
				try {
					database = new Databaseconstants(
							mApplicationContext.getApplicationContext(), "db",
							null, 0);
					SQLiteDatabase sqlDb = database.getReadableDatabase();

					String assetid = AppUtils.getAppUtilsObject().assetID;

					if (!TextUtils.isEmpty(assetid)) {
						AppUtils.writeLog("Asset ID is found");
						ContentValues cv = new ContentValues();
						cv.put("Flag", "true");
						// LIKE with no wildcard compares the whole value and ignores case for
						// ASCII letters, so a7 and A7 both match.
						int res = sqlDb.update("cars", cv, "asset_id Like ?",
								new String[] { assetid });
						if (res > 0) {
							AppUtils.writeLog("Asset ID is found in DB too: "
									+ res);
							cv.clear();
							cv.put("Flag", "false");
							res = sqlDb.update("cars", cv, "asset_id Not Like ?",
									new String[] { assetid });
							AppUtils.writeLog("Asset ID is found in DB too: "
									+ res);
						}
						AppUtils.getAppUtilsObject().assetID = null;

					}

					Cursor cursorToFetchCarBrand;
					String sqlgetthumbnail = "select * from thumbnail where air_id=?";

					// Copies thumbnail and brand from the thumbnail table onto each server car by
					// air_id; if ViperApplication.cars is null the loop throws and the catch below
					// ends this work, leaving only the helper close.
					for (Cars car : ViperApplication.cars) {

						cursorToFetchCarBrand = sqlDb.rawQuery(sqlgetthumbnail,
								new String[] { car.airId });
						if (cursorToFetchCarBrand.moveToFirst()) {
							int idximage = cursorToFetchCarBrand
									.getColumnIndexOrThrow("thumbnail");
							int brandFlag = cursorToFetchCarBrand
									.getColumnIndexOrThrow("brand");

							if (cursorToFetchCarBrand.moveToFirst()) {
								car.thmb_array = cursorToFetchCarBrand
										.getBlob(idximage);
							}
							// The brand is read only when a thumbnail row exists, so a car with no
							// row keeps its previous brand.
							car.brand = cursorToFetchCarBrand.getString(brandFlag);
						}
						cursorToFetchCarBrand.close();
					}
					sqlDb.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (database != null) {
					database.close();
				}
			}
		}

	}

	/**
	 * <p>
	 * Adds the parking location to the database with latitude, longitude,
	 * current date and address.
	 * </p>
	 * 
	 * 
	 * @return long
	 */
	public long insertParkingDetail(Context context,
			ArrayList<String> currentAddress, Location location) {
		// Stays -1 when the insert throws or is never reached.
		long result = -1;
		Databaseconstants db = new Databaseconstants(context, "db", null, 0);
		SQLiteDatabase inst = db.getWritableDatabase();
		try {
			String sql = "INSERT INTO car_finder(latitude,longitude,date,address_line1,address_line2,address_line3,air_id) VALUES (?,?,?,?,?,?,?);";

			SQLiteStatement sqlStmt = inst.compileStatement(sql);

			sqlStmt.bindDouble(1, location.getLatitude());
			sqlStmt.bindDouble(2, location.getLongitude());

			// The stored date text uses the pattern from ServerCommunication.savingDateFormat; it
			// is kept in recentDate before the insert runs, so it is set even when the insert
			// later fails.
			SimpleDateFormat saveDateFormat = new SimpleDateFormat(
					ServerCommunication.getInstance(context).savingDateFormat());
			Calendar currentDate = Calendar.getInstance();
			String dateNow = saveDateFormat.format(currentDate.getTime());
			recentDate = dateNow;
			sqlStmt.bindString(3, dateNow);
			if (currentAddress != null) {
				try {
					if (!currentAddress.isEmpty()) {
						sqlStmt.bindString(4, currentAddress.get(0));
						sqlStmt.bindString(
								5,
								currentAddress.get(1) + ","
										+ currentAddress.get(2));
						sqlStmt.bindString(6, currentAddress.get(3));
					}

				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}
			}

			// Only active mode records the car's air_id; demo rows keep air_id null, which is what
			// the demo queries in getRecentParkedData and getRecentParkedPicture look for.
			if (ServerCommunication.isActive())
				sqlStmt.bindString(7, selectdata());
			result = sqlStmt.executeInsert();
			AppUtils.writeLog("Parking detail---->saveAlerts(ArrayList<LocateHistoryData> alerts)----------------->"
							+ result);

			AppUtils.writeLog("result of parking detail" + result);

		} catch (SQLException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		db.close();
		inst.close();
		return result;
	}

	/**
	 * <p>
	 * Fetch the recent parked data from database.
	 * </p>
	 * 
	 * 
	 * @return CarFinder
	 */
	public CarFinder getRecentParkedData() {

		CarFinder carFinderData = null;

		Databaseconstants db = new Databaseconstants(
				ViperApplication.sAppContext, "db", null, 0);
		SQLiteDatabase sqlDb = db.getReadableDatabase();
		String fetchData;
		String[] fetchArgs = null;
		// Active mode reads rows for the selected car's air_id through selectdata; demo mode reads
		// rows whose air_id is null. Descending parking_id puts the latest row first, and only
		// that row is read.
		if (ServerCommunication.isActive()) {
			fetchData = "SELECT * FROM car_finder WHERE air_id=? ORDER BY parking_id DESC";
			fetchArgs = new String[] { String.valueOf(Helper.getInstance(
					ViperApplication.sAppContext).selectdata()) };
		} else {
			fetchData = "SELECT * FROM car_finder WHERE air_id IS NULL  ORDER BY parking_id DESC";
		}
		Cursor cursor = null;
		try {
			cursor = sqlDb.rawQuery(fetchData, fetchArgs);
			// The date and notes columns must exist, or IllegalArgumentException is thrown and
			// caught, leaving the result null; the other columns are looked up with
			// getColumnIndex.
			int idxdate = cursor.getColumnIndexOrThrow("date");
			int idxnotes = cursor.getColumnIndexOrThrow("notes");
			int idxadressline1 = cursor.getColumnIndex("address_line1");
			int idxadressline2 = cursor.getColumnIndex("address_line2");
			int idxadressline3 = cursor.getColumnIndex("address_line3");
			int lat = cursor.getColumnIndex("latitude");
			int lon = cursor.getColumnIndex("longitude");
			int airid = cursor.getColumnIndex("air_id");

			if (cursor.moveToFirst()) {

				carFinderData = new CarFinder();
				String mRecentDate = cursor.getString(idxdate);
				SimpleDateFormat formatterToBeDisplayed = new SimpleDateFormat(
						"hh:mm a");
				// Stored dates are parsed with dd/MMM/yy - hh:mm:ss a and shown as hh:mm a, so a
				// stored time of 02:30:15 PM is shown as 02:30 PM; a null date, or one in another
				// pattern, shows the not_available string.
				SimpleDateFormat formatter = new SimpleDateFormat(
						"dd/MMM/yy - hh:mm:ss a");
				try {
					if (mRecentDate != null) {
						carFinderData.mDate = formatterToBeDisplayed
								.format(formatter.parse(mRecentDate));
					} else {
						carFinderData.mDate = ViperApplication.sAppContext.getString(R.string.not_available);
					}
				} catch (ParseException e) {
					carFinderData.mDate = ViperApplication.sAppContext.getString(R.string.not_available);
				}
				carFinderData.mNotes = cursor.getString(idxnotes);
				carFinderData.mLatitude = cursor.getDouble(lat);
				carFinderData.mLongitude = cursor.getDouble(lon);
				carFinderData.mAirId = cursor.getString(airid);
				carFinderData.mAddressLine1 = cursor.getString(idxadressline1);
				carFinderData.mAddressLine2 = cursor.getString(idxadressline2);
				carFinderData.mAddressLine3 = cursor.getString(idxadressline3);

			}
		} catch (IllegalArgumentException e) {

			e.printStackTrace();
		}
		if (cursor != null) {
			cursor.close();
		}
		sqlDb.close();
		db.close();

		return carFinderData;
	}

	/**
	 * Date text of the last parking row inserted through this instance, the key the picture and
	 * notes updates use; null until insertParkingDetail formats a date.
	 */
	private String recentDate = null;

	/**
	 * <p>
	 * Update the database with a image which corresponds to parking picture .
	 * <p>
	 * 
	 * @param thumbnail
	 *            <p>
	 *            Image to be updated in car_finder table.
	 *            </p>
	 * @return void
	 * 
	 */
	public void updatePictureForParkedLocation(Bitmap thumbnail) {
		byte[] image = null;
		// A null bitmap, or one that fails to compress, stores NULL in the image column; PNG is
		// lossless, so the quality value 100 has no effect on the bytes.
		if (thumbnail != null) {
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				thumbnail.compress(Bitmap.CompressFormat.PNG, 100, baos);
				image = baos.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Databaseconstants db = new Databaseconstants(
				ViperApplication.sAppContext, "db", null, 0);
		SQLiteDatabase inst = db.getWritableDatabase();

		String sql = "UPDATE car_finder SET image = ? WHERE date = ?";

		try {
			SQLiteStatement sqlStmt = inst.compileStatement(sql);
			if (image != null)
				sqlStmt.bindBlob(1, image);
			else
				sqlStmt.bindNull(1);
			// The row is found by the date held in recentDate; before any insertParkingDetail call
			// this binds the text null. Every car_finder row sharing that date text is updated.
			sqlStmt.bindString(2, String.valueOf(recentDate));
			sqlStmt.execute();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		inst.close();
		db.close();
	}

	/**
	 * <p>
	 * Update the database with notes corresponding to parking location .
	 * <p>
	 * 
	 * @param notes
	 *            <p>
	 *            Notes entered by user to be updated in car_finder table.
	 *            </p>
	 * @return void
	 * 
	 */
	public void updateNotesForParkedLocation(String notes) {

		Databaseconstants db = new Databaseconstants(
				ViperApplication.sAppContext, "db", null, 0);
		SQLiteDatabase inst = db.getWritableDatabase();

		// Finds the row the same way as the picture update, by the date held in recentDate; SQL
		// errors are ignored without logging.
		String sql = "UPDATE car_finder SET notes = ? WHERE date = ?";

		try {
			SQLiteStatement sqlStmt = inst.compileStatement(sql);
			// notes must not be null, because bindString rejects null with
			// IllegalArgumentException, which is not caught here.
			sqlStmt.bindString(1, notes);
			sqlStmt.bindString(2, String.valueOf(recentDate));
			sqlStmt.execute();
		} catch (SQLException e) {

		}
		inst.close();
		db.close();
	}

	/**
	 * <p>
	 * It returns the name of the car with the given air id
	 * </p>
	 * 
	 * 
	 * @return String
	 */
	public String getCarName(String airid) {
		Databaseconstants database = null;
		Cursor cursorToFetchCarDetail = null;
		String carName = null;
		// Null without a context or stored username, or when the user has no car with that air_id.
		if (mApplicationContext != null) {
			SharedPreferences settings_pwd = mApplicationContext
					.getSharedPreferences("credentials", Context.MODE_PRIVATE);
			String login = settings_pwd.getString("username", null);
			if (login != null) {
				try {
					database = new Databaseconstants(mApplicationContext, "db",
							null, 0);
					String stringquery = "select * from cars where air_id=? and login=?";
					SQLiteDatabase sqlDb = database.getReadableDatabase();
					cursorToFetchCarDetail = sqlDb.rawQuery(stringquery,
							new String[] { airid, login });
					int idxname = cursorToFetchCarDetail.getColumnIndexOrThrow("name");
					if (cursorToFetchCarDetail.moveToFirst()) {
						carName = cursorToFetchCarDetail.getString(idxname);
					}

				} catch (Exception e) {
					e.printStackTrace();

				}
				if (cursorToFetchCarDetail != null) {
					cursorToFetchCarDetail.close();
				}
				if (database != null) {
					database.close();
				}
			}
		}
		return carName;
	}

	/**
	 * <p>
	 * It returns whether the car is a bluetooth only vehicle
	 * </p>
	 * 
	 * @param airid
	 * 
	 * 
	 * @return boolean
	 */
	public boolean getBluetoothVehicleOnly(String airid) {
		boolean bluetoothvehicle = false;

		Databaseconstants database = null;
		Cursor cursorToFetchCarDetail = null;

		if (mApplicationContext != null) {
			SharedPreferences settings_pwd = mApplicationContext
					.getSharedPreferences("credentials", Context.MODE_PRIVATE);
			String login = settings_pwd.getString("username", null);
			if (login != null) {
				try {
					database = new Databaseconstants(mApplicationContext, "db",
							null, 0);
					String stringquery = "select * from cars where air_id=? and login=?";
					SQLiteDatabase sqlDb = database.getReadableDatabase();
					cursorToFetchCarDetail = sqlDb.rawQuery(stringquery,
							new String[] { airid, login });
					int idxname = cursorToFetchCarDetail
							.getColumnIndexOrThrow("bluetoothvehicle_only");
					if (cursorToFetchCarDetail.moveToFirst()) {
						// Boolean.valueOf gives true only for the text true in any letter case;
						// null or any other text gives false, as does no matching row.
						bluetoothvehicle = Boolean.valueOf(cursorToFetchCarDetail
								.getString(idxname));
					}

				} catch (Exception e) {
					e.printStackTrace();

				}
				if (cursorToFetchCarDetail != null) {
					cursorToFetchCarDetail.close();
				}
				if (database != null) {
					database.close();
				}
			}
		}
		return bluetoothvehicle;
	}

	/**
	 * <p>
	 * It returns bluetooth address
	 * </p>
	 * 
	 * @param assetID
	 * 
	 * 
	 * @return String
	 */
	public String getBluetoothAddress(String assetID) {
		Databaseconstants database = null;
		Cursor cursorToFetchCarDetail = null;
		// Returns the empty string when no row is found, and null when the row exists but its
		// bluetooth_address is null.
		String bluetoothName = "";
		if (mApplicationContext != null) {
			SharedPreferences settings_pwd = mApplicationContext
					.getSharedPreferences("credentials", Context.MODE_PRIVATE);
			String login = settings_pwd.getString("username", null);
			if (login != null) {
				try {
					database = new Databaseconstants(mApplicationContext, "db",
							null, 0);
					String stringquery = "select * from cars where asset_id=? and login=?";
					SQLiteDatabase sqlDb = database.getReadableDatabase();
					cursorToFetchCarDetail = sqlDb.rawQuery(stringquery,
							new String[] { assetID, login });
					int idxname = cursorToFetchCarDetail.getColumnIndexOrThrow("bluetooth_address");
					if (cursorToFetchCarDetail.moveToFirst()) {
						bluetoothName = cursorToFetchCarDetail
								.getString(idxname);
					}

				} catch (Exception e) {
					e.printStackTrace();

				}
				if (cursorToFetchCarDetail != null) {
					cursorToFetchCarDetail.close();
				}
				if (database != null) {
					database.close();
				}
			}
		}
		return bluetoothName;
	}

	/**
	 * <p>
	 * It returns geofence details
	 * </p>
	 * 
	 * @param deviceId
	 * @param columnName
	 * 
	 * 
	 * @return String
	 */
	public String getGeoFenceDetails(String deviceId, String columnName) {
		Databaseconstants database = null;
		Cursor cursorToFetchCarDetail = null;
		String fenceDetails = "";
		if (mApplicationContext != null) {
			SharedPreferences settings_pwd = mApplicationContext
					.getSharedPreferences("credentials", Context.MODE_PRIVATE);
			String login = settings_pwd.getString("username", null);
			if (login != null) {
				try {
					database = new Databaseconstants(mApplicationContext, "db",
							null, 0);
					String stringquery = "select * from cars where device_id=? and login=?";
					SQLiteDatabase sqlDb = database.getReadableDatabase();
					cursorToFetchCarDetail = sqlDb.rawQuery(stringquery,
							new String[] { deviceId, login });
					// columnName is compared with six geofence column names; when none matches,
					// idxname stays -1 and the empty string is returned without reading a row.
					int idxname = -1;
					if (columnName == "geofence1name")
						idxname = cursorToFetchCarDetail
								.getColumnIndexOrThrow("geofence1name");
					else if (columnName == "geofence1location")
						idxname = cursorToFetchCarDetail
								.getColumnIndexOrThrow("geofence1location");
					else if (columnName == "geofence2name")
						idxname = cursorToFetchCarDetail
								.getColumnIndexOrThrow("geofence2name");
					else if (columnName == "geofence2location")
						idxname = cursorToFetchCarDetail
								.getColumnIndexOrThrow("geofence2location");
					else if (columnName == "geofence1")
						idxname = cursorToFetchCarDetail
								.getColumnIndexOrThrow("geofence1");
					else if (columnName == "geofence2")
						idxname = cursorToFetchCarDetail
								.getColumnIndexOrThrow("geofence2");
					if (idxname != -1 && cursorToFetchCarDetail.moveToFirst()) {
						fenceDetails = cursorToFetchCarDetail.getString(idxname);
					}

				} catch (Exception e) {
					e.printStackTrace();

				}
				if (cursorToFetchCarDetail != null) {
					cursorToFetchCarDetail.close();
				}
				if (database != null) {
					database.close();
				}
			} else {
				// Without a stored username the lookup ignores login, so any row with that
				// device_id can supply the value.
				try {
					database = new Databaseconstants(mApplicationContext, "db",
							null, 0);
					String stringquery = "select * from cars where device_id=?";
					SQLiteDatabase sqlDb = database.getReadableDatabase();
					cursorToFetchCarDetail = sqlDb.rawQuery(stringquery,
							new String[] { deviceId });
					int idxname = -1;
					if (columnName == "geofence1name")
						idxname = cursorToFetchCarDetail
								.getColumnIndexOrThrow("geofence1name");
					else if (columnName == "geofence1location")
						idxname = cursorToFetchCarDetail
								.getColumnIndexOrThrow("geofence1location");
					else if (columnName == "geofence2name")
						idxname = cursorToFetchCarDetail
								.getColumnIndexOrThrow("geofence2name");
					else if (columnName == "geofence2location")
						idxname = cursorToFetchCarDetail
								.getColumnIndexOrThrow("geofence2location");
					else if (columnName == "geofence1")
						idxname = cursorToFetchCarDetail
								.getColumnIndexOrThrow("geofence1");
					else if (columnName == "geofence2")
						idxname = cursorToFetchCarDetail
								.getColumnIndexOrThrow("geofence2");
					if (idxname != -1 && cursorToFetchCarDetail.moveToFirst()) {
						fenceDetails = cursorToFetchCarDetail.getString(idxname);
					}

				} catch (Exception e) {
					e.printStackTrace();

				}
				if (cursorToFetchCarDetail != null) {
					cursorToFetchCarDetail.close();
				}
				if (database != null) {
					database.close();
				}
			}
		}
		return fenceDetails;
	}

	/**
	 * <p>
	 * Fetches the picture of the most recent parking location, null if there
	 * is no entry for the current air id.
	 * </p>
	 * 
	 * 
	 * @return bitmap
	 *         <p>
	 *         Returns image which corresponds to last parked car.
	 *         </p>
	 */
	public Bitmap getRecentParkedPicture(Context context) {
		Bitmap thumbnail = null;

		Databaseconstants db = new Databaseconstants(context, "db", null, 0);
		SQLiteDatabase sqlDb = db.getReadableDatabase();
		String fetchData;
		String[] fetchArgs = null;
		// Same selection as getRecentParkedData: the selected car's air_id in active mode, null
		// air_id in demo mode, latest parking_id first.
		if (ServerCommunication.isActive()) {

			fetchData = "SELECT image FROM car_finder WHERE air_id=? ORDER BY parking_id DESC";
			fetchArgs = new String[] { String.valueOf(Helper.getInstance(
					context).selectdata()) };
		} else
			fetchData = "SELECT image FROM car_finder WHERE air_id IS NULL  ORDER BY parking_id DESC";
		Cursor cursor = null;
		try {
			cursor = sqlDb.rawQuery(fetchData, fetchArgs);
			int idximage = cursor.getColumnIndexOrThrow("image");
			if (cursor.moveToFirst()) {

				// A NULL image gives null without a decode attempt; BitmapFactory itself returns
				// null for bytes it cannot decode.
				byte[] tmp = cursor.getBlob(idximage);
				if (tmp != null)
					thumbnail = BitmapFactory.decodeByteArray(tmp, 0,
							tmp.length);
				else
					thumbnail = null;
			}
		} catch (IllegalArgumentException e) {

			e.printStackTrace();
		}
		if (cursor != null) {
			cursor.close();
		}
		sqlDb.close();
		db.close();

		return thumbnail;
	}

	/**
	 * <p>
	 * Fetches the details of the user's cars from the cars table.
	 * </p>
	 * 
	 * @param userName
	 *            <p>
	 *            Value corresponding to the login column of the table.
	 *            </p>
	 * @param dbCars
	 *            <p>
	 *            List that is filled with the cars found.
	 *            </p>
	 * @return int
	 *         <p>
	 *         Number of cars found, -1 if none.
	 *         </p>
	 * 
	 */
	public int fetchCarDetails(String userName, ArrayList<Cars> dbCars) {
		Databaseconstants database = new Databaseconstants(mApplicationContext,
				"db", null, 0);
		int result = -1;
		SQLiteDatabase sqlDb = database.getReadableDatabase();
		Cursor cursor = null;
		// The list is emptied first, so afterwards it holds only this query's cars; a null list is
		// allowed and just counts rows.
		if (dbCars != null)
			dbCars.clear();
		// Three cases: no username reads demo cars stored with no login; a username without a
		// HomeTab session id reads all of that user's cars; with a session id only that user's
		// cars that have an asset_id.
		if (!TextUtils.isEmpty(userName)) {
			if (TextUtils.isEmpty(HomeTab.sessionid)) {
				cursor = sqlDb.query("cars", null, "login=?",
						new String[] { userName }, null, null, null);
			} else {
				cursor = sqlDb.query("cars", null,
						"login=? AND asset_id IS NOT NULL ",
						new String[] { userName }, null, null, null);
			}
		} else {
			cursor = sqlDb.query("cars", null, "login IS NULL ", null, null,
					null, null);
		}
		if (cursor.moveToFirst()) {
			// Returns the row count, or -1 when no row matched, never 0; writeBluetoothAddressDemo
			// relies on this through its <= 0 check.
			result = cursor.getCount();

			do {
				Cars car = new Cars();
				car.carName = cursor.getString(cursor.getColumnIndex("name"));
				car.airId = cursor.getString(cursor.getColumnIndex("air_id"));
				car.assetId = cursor.getString(cursor.getColumnIndex("asset_id"));
				car.flag = cursor.getString(cursor.getColumnIndex("Flag"));
				car.deviceId = cursor.getString(cursor
						.getColumnIndex("device_id"));
				car.interfaceType = cursor.getString(cursor
						.getColumnIndex("interfacetype"));
				car.planName = cursor.getString(cursor
						.getColumnIndex("planName"));
				car.field8 = cursor
						.getString(cursor.getColumnIndex("Field8"));
				car.advancedSearchstatus = cursor.getString(cursor
						.getColumnIndex("Status"));
				car.analogRemoteOverride = cursor.getInt(cursor
						.getColumnIndex("analogRemoteOverride"));
				car.analogArmOverride = cursor.getInt(cursor
						.getColumnIndex("analogArmOverride"));
				car.analogDisarmOverride = cursor.getInt(cursor
						.getColumnIndex("analogDisarmOverride"));
				car.analogTrunkOverride = cursor.getInt(cursor
						.getColumnIndex("analogTrunkOverride"));
				car.analogPanicOverride = cursor.getInt(cursor
						.getColumnIndex("analogPanicOVerride"));
				car.customerdevicecapabilities = cursor.getString(cursor
						.getColumnIndex("customerdevicecapabilities"));
				car.bluetoothAddress = cursor.getString(cursor
						.getColumnIndex("bluetooth_address"));
				car.bluetoothName = cursor.getString(cursor
						.getColumnIndex("bluetooth_name"));
				// Thumbnail and brand come from separate lookups in the thumbnail table keyed by
				// this row's device_id, run while the cars cursor stays on the current row.
				car.thmb_array = fetchImageCursor(sqlDb, cursor);
				car.brand = fetchBrandName(sqlDb, cursor);
				car.bluetoothVehicleOnly = Boolean.valueOf(cursor.getString(cursor
						.getColumnIndex("bluetoothvehicle_only")));
				if (dbCars != null)
					dbCars.add(car);
			} while (cursor.moveToNext()
					);

		} 
		cursor.close();
		sqlDb.close();
		database.close();
		// The login broadcast is sent on every call, even when no car was found, so callers such
		// as updateCarInfo and writeBluetoothAddressDemo trigger it too.
		AppUtils.getAppUtilsObject().sendLoginBroadCast(
				"com.package.ACTION_LOGGED");
		return result;
	}

	/**
	 * Brand of the device the cursor points at, read from the thumbnail table by device_id; a
	 * missing row or an empty brand gives a fixed default brand name.
	 */
	private String fetchBrandName(SQLiteDatabase sqlDb, Cursor cursor) {
		String brandName = null;
		String sqlgetthumbnail = "select * from thumbnail where device_id=?";
		Cursor cursorToFetchCorrespondingImage = sqlDb.rawQuery(
				sqlgetthumbnail,
				new String[] { cursor.getString(cursor
						.getColumnIndex("device_id")) });
		int idximage = cursorToFetchCorrespondingImage
				.getColumnIndexOrThrow("brand");

		if (cursorToFetchCorrespondingImage.moveToFirst()) {

			brandName = cursorToFetchCorrespondingImage
					.getString(idximage);

		}
		cursorToFetchCorrespondingImage.close();
		if (TextUtils.isEmpty(brandName))
			brandName = "Directed";
		return brandName;
	}

	/**
	 * <p>
	 * Inserts Bluetooth Address to database.
	 * </p>
	 * 
	 * @param deviceid
	 *            <p>
	 *            Device to be updated, or empty to insert a new one.
	 *            </p>
	 * @param bluetoothAddress
	 *            <p>
	 *            Bluetooth device whose address and name are stored.
	 *            </p>
	 * @return long
	 * 
	 */

	public long writeBluetoothAddress(String deviceid,
			BluetoothDevice bluetoothAddress) {
		Databaseconstants db = new Databaseconstants(mApplicationContext, "db",
				null, 0);
		SQLiteDatabase inst = db.getWritableDatabase();
		final ContentValues initialValues = new ContentValues();
		// The BluetoothDevice supplies both the address and the name stored for the car.
		initialValues.put("bluetooth_address", bluetoothAddress.getAddress());
		initialValues.put("bluetooth_name", bluetoothAddress.getName());
		// The user comes from the login row marked recentlogin TRUE; with no such row, or an empty
		// login, nothing is written and -1 is returned.
		Cursor cursor = inst.query("login", new String[] { "login" },
				"recentlogin =?", new String[] { "TRUE" }, null, null, null);
		long result = -1;
		if (cursor.moveToFirst()) {
			String username = cursor.getString(cursor.getColumnIndex("login"));
			if (!TextUtils.isEmpty(username)) {
				// With a device id, that user's existing car gets the Bluetooth columns and the
				// result is the number of rows updated; without one, a new car row is inserted
				// with the address also used as device_id, and the result is its row id or -1.
				if (!TextUtils.isEmpty(deviceid)) {
					result = inst.update("cars", initialValues, "device_id=? AND login = ?",
							new String[] { deviceid, username });
					AppUtils.writeLog("Update count: " + result);
				} else {
					initialValues.put("device_id", bluetoothAddress.getAddress());
					initialValues.put("login", username);
					result = inst.insert("cars", null, initialValues);
				}
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		inst.close();
		return result;
	}

	/**
	 * <p>
	 * Inserts geoFence details to database.
	 * </p>
	 * 
	 * @param deviceid
	 *            <p>
	 *            Device to be updated, or empty to insert a new one.
	 *            </p>
	 * @param data
	 *            <p>
	 *            Value to be stored.
	 *            </p>
	 * @param columnName
	 *            <p>
	 *            Geofence column the value is stored in.
	 *            </p>
	 * @return long
	 * 
	 */

	public long writeGeoFenceDetails(String deviceid, String data,
			String columnName) {
		Databaseconstants db = new Databaseconstants(mApplicationContext, "db",
				null, 0);
		SQLiteDatabase inst = db.getWritableDatabase();
		final ContentValues initialValues = new ContentValues();
		// Only one of the six geofence columns is set; any other columnName leaves initialValues
		// empty.
		if (columnName == "geofence1name")
			initialValues.put("geofence1name", data);
		else if (columnName == "geofence1location")
			initialValues.put("geofence1location", data);
		else if (columnName == "geofence2name")
			initialValues.put("geofence2name", data);
		else if (columnName == "geofence2location")
			initialValues.put("geofence2location", data);
		else if (columnName == "geofence1")
			initialValues.put("geofence1", data);
		else if (columnName == "geofence2")
			initialValues.put("geofence2", data);
		Cursor cursor = inst.query("login", new String[] { "login" },
				"recentlogin =?", new String[] { "TRUE" }, null, null, null);
		long result = -1;
		// With a recent login the update is limited to that user's car; without one, only
		// device_id is matched. An empty deviceid inserts a new cars row holding just the geofence
		// value and returns its row id.
		if (cursor.moveToFirst()) {
			String username = cursor.getString(cursor.getColumnIndex("login"));
			if (!TextUtils.isEmpty(deviceid)) {
				result = inst
						.update("cars", initialValues,
								"device_id=? AND login = ?", new String[] {
										deviceid, username });
			} else {
				if (columnName == "geofence1name")
					initialValues.put("geofence1name", data);
				else if (columnName == "geofence1location")
					initialValues.put("geofence1location", data);
				else if (columnName == "geofence2name")
					initialValues.put("geofence2name", data);
				else if (columnName == "geofence2location")
					initialValues.put("geofence2location", data);
				else if (columnName == "geofence1")
					initialValues.put("geofence1", data);
				else if (columnName == "geofence2")
					initialValues.put("geofence2", data);
				result = inst.insert("cars", null, initialValues);
			}
		} else {
			if (!TextUtils.isEmpty(deviceid)) {
				result = inst.update("cars", initialValues, "device_id=?",
						new String[] { deviceid });
			} else {
				if (columnName == "geofence1name")
					initialValues.put("geofence1name", data);
				else if (columnName == "geofence1location")
					initialValues.put("geofence1location", data);
				else if (columnName == "geofence2name")
					initialValues.put("geofence2name", data);
				else if (columnName == "geofence2location")
					initialValues.put("geofence2location", data);
				else if (columnName == "geofence1")
					initialValues.put("geofence1", data);
				else if (columnName == "geofence2")
					initialValues.put("geofence2", data);
				result = inst.insert("cars", null, initialValues);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		inst.close();
		return result;
	}

	/**
	 * <p>
	 * Removes Bluetooth Address for a particular device.
	 * </p>
	 * 
	 * @param deviceID
	 *            <p>
	 *            Device whose bluetooth address is removed.
	 *            </p>
	 * @param username
	 *            <p>
	 *            Logged in user, empty in demo mode.
	 *            </p>
	 * @param assetid
	 *            <p>
	 *            Asset id of the device, if any.
	 *            </p>
	 * @return void
	 * 
	 */
	public void removeBluetoothAddress(String deviceID, String username,
			String assetid) {
		Databaseconstants db = new Databaseconstants(mApplicationContext, "db",
				null, 0);
		SQLiteDatabase inst = db.getWritableDatabase();
		final ContentValues initialValues = new ContentValues();
		initialValues.put("bluetooth_address", "");
		int result;
		// In demo mode, or when the car has no asset id, the whole car row whose bluetooth_address
		// equals deviceID is deleted; otherwise only its bluetooth_address is blanked, with
		// deviceID then matched against device_id.
		if (TextUtils.isEmpty(username)) {
			result = inst.delete("cars", "bluetooth_address=?",
					new String[] { deviceID });
		} else {
			if (TextUtils.isEmpty(assetid)) {
				result = inst.delete("cars", "bluetooth_address=?",
						new String[] { deviceID });
			} else
				result = inst.update("cars", initialValues, "device_id=?",
						new String[] { deviceID });
		}
		AppUtils.writeLog("Update count: " + result);
		inst.close();
	}

	/**
	 * <p>
	 * Sets Flag equal to true for the given device.
	 * </p>
	 * 
	 * @param deviceID
	 *            <p>
	 *            Device to be flagged.
	 *            </p>
	 * @return void
	 * 
	 */
	public void setFlagBluetoothAddress(String deviceID) {
		Databaseconstants db = new Databaseconstants(mApplicationContext, "db",
				null, 0);
		SQLiteDatabase inst = db.getWritableDatabase();
		final ContentValues initialValues = new ContentValues();
		// Only this device's Flag is set to true; the Flag of other cars is not changed here.
		initialValues.put("Flag", "true");
		int result = inst.update("cars", initialValues, "device_id=?",
				new String[] { deviceID });
		AppUtils.writeLog("Update count: " + result);
		inst.close();
	}

	/**
	 * <p>
	 * Inserts a bluetooth car for demo mode.{@link HomeTab}.
	 * </p>
	 * 
	 * @param bluetoothAddress
	 *            <p>
	 *            Bluetooth address of the car.
	 *            </p>
	 * @param bluetoothName
	 *            <p>
	 *            Name of the car.
	 *            </p>
	 * @return long
	 *         <p>
	 *         Row id of the inserted car.
	 *         </p>
	 */
	public long writeBluetoothAddressDemo(String bluetoothAddress,
			String bluetoothName) {
		Databaseconstants db = new Databaseconstants(mApplicationContext, "db",
				null, 0);
		SQLiteDatabase inst = db.getWritableDatabase();
		// The Bluetooth address fills bluetooth_address, device_id and air_id alike; the name
		// fills both name and bluetooth_name.
		String sql = "INSERT OR REPLACE INTO cars( bluetooth_address , device_id , name,Flag,air_id,bluetooth_name) VALUES (?,?,?,?,?,?)";
		SQLiteStatement sqlStmt = inst.compileStatement(sql);
		sqlStmt.bindString(1, bluetoothAddress);
		sqlStmt.bindString(2, bluetoothAddress);
		sqlStmt.bindString(3, bluetoothName);
		// fetchCarDetails with a null user counts demo cars stored with no login and returns -1
		// when there are none, so the first demo car becomes the selected one and later ones start
		// unselected. That call also sends the login broadcast.
		if (fetchCarDetails(null, new ArrayList<Cars>()) <= 0)
			sqlStmt.bindString(4, "true");
		else
			sqlStmt.bindString(4, "false");
		sqlStmt.bindString(5, bluetoothAddress);
		sqlStmt.bindString(6, bluetoothName);
		// executeInsert returns the new row id, or -1 on failure.
		long result = sqlStmt.executeInsert();
		AppUtils.writeLog("Result is: " + result);
		inst.close();
		return result;
	}

	/**
	 * <p>
	 * Checks whether a car with the given bluetooth address is stored.
	 * </p>
	 * 
	 * @param bluetoothAddress
	 *            <p>
	 *            Bluetooth address to look for.
	 *            </p>
	 * @return boolean
	 */
	public boolean isAssociated(String bluetoothAddress) {
		Databaseconstants db = new Databaseconstants(mApplicationContext, "db",
				null, 0);
		SQLiteDatabase sqlDb = db.getReadableDatabase();
		// True as soon as any row carries the address, whatever its login or flag.
		Cursor cursor = sqlDb.query("cars", null, "bluetooth_address = ?",
				new String[] { bluetoothAddress }, null, null, null);
		boolean isAssociated = false;
		if (cursor.moveToFirst())
			isAssociated = true;
		cursor.close();
		sqlDb.close();
		return isAssociated;
	}

	/**
	 * <p>
	 * Fetches the image for the device the cursor points at.
	 * <p>
	 * 
	 * @return byte array
	 *         <p>
	 *         Image, if any, corresponding to the device id. null if no
	 *         record found.
	 *         </p>
	 */
	private byte[] fetchImageCursor(SQLiteDatabase sqlDb,
			Cursor cursorToFetchCarDetail) {
		byte[] thmb_array = null;
		String sqlgetthumbnail = "select * from thumbnail where device_id=?";
		// Reads device_id from the caller's current row without moving that cursor, so it can be
		// called inside the caller's loop; only the first matching thumbnail row is used.
		Cursor cursorToFetchCorrespondingImage = sqlDb.rawQuery(
				sqlgetthumbnail,
				new String[] { cursorToFetchCarDetail.getString(cursorToFetchCarDetail
						.getColumnIndex("device_id")) });
		int idximage = cursorToFetchCorrespondingImage
				.getColumnIndexOrThrow("thumbnail");

		if (cursorToFetchCorrespondingImage.moveToFirst()) {

			thmb_array = cursorToFetchCorrespondingImage.getBlob(idximage);

		}
		cursorToFetchCorrespondingImage.close();
		return thmb_array;
	}

	/**
	 * <p>
	 * Checks whether the user is stored in the login table.
	 * <p>
	 * 
	 * @param username
	 *            <p>
	 *            Value corresponding to the login column of the table.
	 *            </p>
	 * @return boolean
	 *         <p>
	 *         true if user is already logged in, else false
	 *         </p>
	 */
	public boolean isUserAlreadyLoggedin(String username) {
		boolean isUserLOggedIn = false;
		// An empty or null username returns false without opening the database; any login row for
		// that name counts, and recentlogin is not checked.
		if (!TextUtils.isEmpty(username)) {
			Databaseconstants db = new Databaseconstants(mApplicationContext,
					"db", null, 0);
			SQLiteDatabase sqlDb = db.getReadableDatabase();
			Cursor cursor = sqlDb.query("login", new String[] { "login" },
					"login =?", new String[] { username }, null, null, null);
			if (cursor.moveToFirst())
				isUserLOggedIn = true;
			cursor.close();
			sqlDb.close();
		}
		return isUserLOggedIn;
	}

	/**
	 * <p>
	 * Update the database with the text and email notification details of a
	 * device.
	 * <p>
	 * 
	 * @param mobno
	 *            <p>
	 *            mobile number for text msg alerts.
	 *            </p>
	 * @param carriername
	 *            <p>
	 *            carrier name of the sim corresponding to the car.
	 *            </p>
	 * @param emailaddress
	 *            <p>
	 *            email address for email alerts.
	 *            </p>
	 * @return int
	 *         <p>
	 *         Number of rows updated, -1 if nothing was given.
	 *         </p>
	 * 
	 */
	public int writeTextNotification(String mobno, String carriername,
			String emailaddress, String deviceId, String airId) {
		long result = -1;
		final Databaseconstants dbHelper = new Databaseconstants(
				mApplicationContext, "db", null, 0);
		SQLiteDatabase textwritableDatabase = dbHelper.getWritableDatabase();

		ContentValues cv = new ContentValues();
		// Only non-empty values are written, so a blank field keeps the stored one: passing just
		// an email updates emailtext alone. With all three empty no update runs and -1 is
		// returned; otherwise the result is the number of rows updated.
		if (!TextUtils.isEmpty(mobno)) {
			cv.put("phonenumber", mobno);
		}
		if (!TextUtils.isEmpty(carriername)) {
			cv.put("serviceprovider", carriername);
		}
		if (!TextUtils.isEmpty(emailaddress)) {
			cv.put("emailtext", emailaddress);
		}

		if (cv.size() > 0) {
			result = textwritableDatabase.update("cars", cv, "device_id=?",
					new String[] { deviceId });
		}
		textwritableDatabase.close();
		dbHelper.close();
		return (int) result;
	}

	/**
	 * <p>
	 * Fetch the text and email notification details of a device from
	 * database.
	 * </p>
	 * 
	 * @param deviceid
	 *            Device whose details are fetched.
	 * @param arrAlert
	 *            List that is filled with the details found.
	 * 
	 * @return int
	 */

	public int fetchtextDetails(String deviceid, ArrayList<Alert> arrAlert) {
		int count = -1;
		Databaseconstants database = new Databaseconstants(mApplicationContext,
				"db", null, 0);
		SQLiteDatabase sqlDb = database.getReadableDatabase();
		Cursor cursor = null;
		if (arrAlert != null)
			arrAlert.clear();
		// An empty deviceid skips the query, leaving the list empty and returning -1; otherwise
		// the result is the count of matching rows, or -1 if none matched.
		if (!TextUtils.isEmpty(deviceid))
			cursor = sqlDb.query("cars", null, "device_id=?",
					new String[] { deviceid }, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			count = cursor.getCount();
			do {
				Alert alert = new Alert();
				alert.textMessage = cursor.getString(cursor
						.getColumnIndex("phonenumber"));
				alert.carrier = cursor.getString(cursor
						.getColumnIndex("serviceprovider"));
				alert.email = cursor.getString(cursor
						.getColumnIndex("emailtext"));
				if (arrAlert != null)
					arrAlert.add(alert);
			} while (cursor.moveToNext());

		}

		if (cursor != null)
			cursor.close();
		sqlDb.close();
		database.close();

		return count;

	}
}
