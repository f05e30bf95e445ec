/*
 * Stores and reads a tracking app's per-device data in a local SQLite database named "db": alert
 * settings in Alert, downloaded alerts in alerts, last located positions in locateTable, saved
 * addresses in previousHistoryTable, auxiliary settings in auxtable, and the asset-to-device
 * mapping in cars. One lazily created instance is shared. Each instance method builds a fresh
 * Databaseconstants helper from ViperApplication.sAppContext, opens a database, does its query or
 * write, then closes both, so no connection survives between calls. Asset ids from callers are
 * mapped to device ids through cars before the Alert lookups that key on device_id. The
 * synchronized methods take turns using the shared trackDatabase field, which each call
 * overwrites.
 */
package com.library.directed.android.track;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.library.directed.android.ViperApplication;
import com.library.directed.android.constants.AppConstants;
import com.library.directed.android.constants.Databaseconstants;
import com.library.directed.android.dtc.modelclass.Auxiliary;
import com.library.directed.android.modelclass.LocateHistoryData;
import com.library.directed.android.modelclass.PreviousHistoryData;
import com.library.directed.android.modelclass.ScheduleDataSet;
import com.library.directed.android.utils.AppUtils;
import com.library.directed.android.utils.Helper;

import java.util.ArrayList;

public class TrackDatabase {
	 /**
	  * Int flag values; TRUE is the argument passed to getUnitsPref in getSpeedAndUnits.
	  */
	 public static final int TRUE  = 1;
	 public static final int FALSE = 0;
	/**
	 * The Context argument is ignored, and instance methods use ViperApplication.sAppContext
	 * instead. The constructor is private, so instances come only from getInstance.
	 */
	@SuppressWarnings("unused")
	private TrackDatabase(Context mContext) {
	}

	/**
	 * Shared instance handed out by getInstance. destroyTrackDatabase sets it back to null so the
	 * next getInstance call builds a new one.
	 */
	private static TrackDatabase globalInstance;
	/**
	 * Helper for the current call only. Each method replaces it with a new Databaseconstants and
	 * closes it before returning, so its value between calls has no meaning. The synchronized
	 * methods keep two calls from swapping it under each other.
	 */
	private Databaseconstants trackDatabase;

	/**
	 * Lazy creation: the first call stores a new instance, and every later call returns that same
	 * object until destroyTrackDatabase clears it. The context passed after the first call is not
	 * used.
	 */
	public static TrackDatabase getInstance(Context mContext) {
		if (globalInstance != null)
			return globalInstance;
		else {
			globalInstance = new TrackDatabase(mContext);
			return globalInstance;
		}

	}
	/**
	 * Returns true when the battery alert is switched on for the given device.
	 */

	public synchronized boolean getBatteryAlertStatus(String mNmea) {
		// Stays 0, read as off, when no row exists for this device.
		int alertStatus = 0;
		trackDatabase = new Databaseconstants(ViperApplication.sAppContext, "db",
				null, 0);
		SQLiteDatabase sqlDatabase = trackDatabase.getWritableDatabase();
		// Battery alert rows are the Alert rows with alert code 4. Their on/off value lives in the
		// speedAlert column, the same column speed alerts use for their own toggle.
		Cursor cursor = sqlDatabase.query("Alert",
				new String[] { "speedAlert" }, "device_id = ? AND Alert = ?",
				new String[] { mNmea, String.valueOf(4) }, null, null, null);

		if (cursor.moveToFirst())
			alertStatus = cursor.getInt(cursor.getColumnIndex("speedAlert"));
		cursor.close();
		sqlDatabase.close();
		if (trackDatabase != null)
			trackDatabase.close();
		// Only a stored 1 counts as on; any other number, or no row at all, gives false.
		return (alertStatus == 1) ? true : false;
	}
	/**
	 * Switches the battery alert for the given device on (1) or off (0).
	 */

	public synchronized void toggleBatteryAlert(String mAsset, int alert) {
		trackDatabase = new Databaseconstants(ViperApplication.sAppContext, "db",
				null, 0);
		SQLiteDatabase sqlDatabase = trackDatabase.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("Alert", 4);
		values.put("device_id", mAsset);
		values.put("speedAlert", alert);

		// Writes alert code 4, the device and the toggle through a compiled statement. Whether an
		// existing row for this device is replaced or a second one added depends on the Alert
		// table's unique constraints, which are defined outside this class.
		String query = "INSERT OR REPLACE INTO Alert( Alert , device_id , speedAlert"
				+ ") VALUES (?,?,?)";
		SQLiteStatement sqlStmt = sqlDatabase.compileStatement(query);
		sqlStmt.bindLong(1, 4);
		sqlStmt.bindString(2, mAsset);
		sqlStmt.bindLong(3, alert);

		try {
			sqlStmt.executeInsert();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		sqlDatabase.close();
		if (trackDatabase != null)
			trackDatabase.close();
	}

	public synchronized void deleteAlerts() {
		trackDatabase = new Databaseconstants(ViperApplication.sAppContext, "db",
				null, 0);
		SQLiteDatabase sqlDatabase = trackDatabase.getWritableDatabase();
		// With a null where clause, every row in alerts is removed, for all assets.
		sqlDatabase.delete("alerts", null, null);
		sqlDatabase.close();
		if (trackDatabase != null)
			trackDatabase.close();
	}

	public synchronized void deleteBlueTooth(String mNmea) {
		trackDatabase = new Databaseconstants(ViperApplication.sAppContext, "db",
				null, 0);
		SQLiteDatabase sqlDatabase = trackDatabase.getWritableDatabase();
		// Removes the cars rows for this device, which also drops the asset-to-device mapping that
		// getDeviceId and getAssetId read.
		sqlDatabase.delete("cars", "device_id=?", new String[] { mNmea });
		sqlDatabase.close();
		if (trackDatabase != null)
			trackDatabase.close();
	}

	public synchronized void deleteSmartFence() {
		trackDatabase = new Databaseconstants(ViperApplication.sAppContext, "db",
				null, 0);
		SQLiteDatabase sqlDatabase = trackDatabase.getWritableDatabase();
		// Clears every saved address of every alert type, which are the rows getAddressHistory
		// reads.
		sqlDatabase.delete("previousHistoryTable", null, null);
		sqlDatabase.close();
		if (trackDatabase != null)
			trackDatabase.close();
	}

	/****************************************************************************************/
	/* Bulk inserting alerts into database so this method handles it */
	/****************************************************************************************/
	public synchronized void saveAlerts(ArrayList<LocateHistoryData> datas)
			throws IllegalStateException {
		trackDatabase = new Databaseconstants(ViperApplication.sAppContext, "db",
				null, 0);
		// The helper above is built before this check, so the check only decides whether any
		// database work happens. With no app context, nothing is inserted and no error is raised.
		if (ViperApplication.sAppContext != null) {
			SQLiteDatabase sqlDatabase = trackDatabase.getWritableDatabase();

			String query = "INSERT INTO alerts( shortName , eventcode , latitude , longitude"
					+ " ,"
					+ " description , assetId , heading , address"
					+ " , date , updatetime , FixStatus , speed"
					+ ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
			// One statement is compiled and reused for each item, rebinding its twelve parameters
			// per row.
			SQLiteStatement sqlStmt = sqlDatabase.compileStatement(query);
			for (LocateHistoryData data : datas) {
				// Needed because some parameters are bound only when their value is non-empty.
				// Without clearing, an item with an empty latitude would be stored with the
				// previous item's latitude instead of NULL.
				sqlStmt.clearBindings();
				sqlStmt.bindString(1, data.shortName);
				// shortName, description and assetId are bound unconditionally, so each item must
				// have them non-null or bindString throws IllegalArgumentException.
				sqlStmt.bindLong(2, data.eventCode);
				// An empty or null optional field leaves its parameter unbound, which SQLite
				// stores as NULL.
				if (!TextUtils.isEmpty(data.latitude))
					sqlStmt.bindString(3, data.latitude);
				if (!TextUtils.isEmpty(data.longitude))
					sqlStmt.bindString(4, data.longitude);
				sqlStmt.bindString(5, data.description);
				sqlStmt.bindString(6, data.assetId);
				if (!TextUtils.isEmpty(data.heading))
					sqlStmt.bindString(7, data.heading);
				if (!TextUtils.isEmpty(data.address))
					sqlStmt.bindString(8, data.address);
				if (!TextUtils.isEmpty(data.date))
					sqlStmt.bindString(9, data.date);
				if (!TextUtils.isEmpty(data.update_time))
					sqlStmt.bindString(10, data.update_time);
				if (!TextUtils.isEmpty(data.fix_status))
					sqlStmt.bindString(11, data.fix_status);
				if (!TextUtils.isEmpty(data.speed))
					sqlStmt.bindString(12, data.speed);
				// Each row is inserted on its own; a failing row is printed and skipped while the
				// rest of the list continues.
				try {
					sqlStmt.executeInsert();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			sqlDatabase.close();
			if (trackDatabase != null)
				trackDatabase.close();
		}
	}

	/* Retrieve alerts from downloaded alerts */
	public synchronized ArrayList<LocateHistoryData> getAlerts() {
		// Stays null, not an empty list, when the app context is missing or no stored alert
		// matches, so callers must check for null.
		ArrayList<LocateHistoryData> previousHistoryDatas = null;
		trackDatabase = new Databaseconstants(ViperApplication.sAppContext, "db",
				null, 0);
		if (ViperApplication.sAppContext != null) {
			SQLiteDatabase sqlDatabase = trackDatabase.getReadableDatabase();
			// The IN list is pasted from Helper.getAssetIds into the SQL text, so it must already
			// be valid SQL for an IN list. Results come newest date first.
			String query = "SELECT * FROM alerts WHERE assetId IN ("
					+ Helper.getInstance(ViperApplication.sAppContext).getAssetIds()
					+ ") ORDER BY date DESC";
			Cursor cursor = sqlDatabase.rawQuery(query, null);
			if (cursor.moveToFirst()) {

				previousHistoryDatas = new ArrayList<LocateHistoryData>();
				// Column positions are looked up once, so the loop reads each row by index.
				int shortName = cursor.getColumnIndex("shortName");
				int eventCode = cursor.getColumnIndex("eventcode");
				int date = cursor.getColumnIndex("date");
				int latitude = cursor.getColumnIndex("latitude");
				int longitude = cursor.getColumnIndex("longitude");
				int assetId = cursor.getColumnIndex("assetId");
				int heading = cursor.getColumnIndex("heading");
				int speed = cursor.getColumnIndex("speed");
				int description = cursor.getColumnIndex("description");
				int address = cursor.getColumnIndex("address");
				int updatetime = cursor.getColumnIndex("updatetime");
				int fixStatus = cursor.getColumnIndex("FixStatus");

				do {
					LocateHistoryData previousHistoryData = new LocateHistoryData();

					previousHistoryData.shortName = cursor.getString(shortName);
					// eventcode is read as a long and narrowed to int, mirroring the bindLong used
					// in saveAlerts.
					previousHistoryData.eventCode = (int) cursor
							.getLong(eventCode);
					previousHistoryData.date = cursor.getString(date);
					previousHistoryData.latitude = cursor.getString(latitude);
					previousHistoryData.longitude = cursor.getString(longitude);
					previousHistoryData.assetId = cursor.getString(assetId);
					previousHistoryData.heading = cursor.getString(heading);
					previousHistoryData.speed = cursor.getString(speed);
					previousHistoryData.description = cursor.getString(description);
					previousHistoryData.address = cursor.getString(address);
					previousHistoryData.update_time = cursor.getString(updatetime);
					previousHistoryData.fix_status = cursor.getString(fixStatus);

					previousHistoryDatas.add(previousHistoryData);

				} while (cursor.moveToNext());
			}
			// Closing stuffs to which we have opened
			cursor.close();
			sqlDatabase.close();
			if (trackDatabase != null)
				trackDatabase.close();
		}

		if (previousHistoryDatas != null
				&& !previousHistoryDatas.isEmpty()) {
			previousHistoryDatas.size();
		}
		return previousHistoryDatas;
	}
	/************************************************************************************************************/
	/* Saves Address if we have any in db for smart fence reference purpose */
	/************************************************************************************************************/
	public synchronized void saveAddress(PreviousHistoryData previousHistoryData) {
		trackDatabase = new Databaseconstants(ViperApplication.sAppContext, "db",
				null, 0);
		SQLiteDatabase sqlDatabase = trackDatabase.getWritableDatabase();

		// geoPoint and startDate must be non-null, since bindString throws on null, while an empty
		// address is stored as NULL. alertType goes into the Alert column that getAddressHistory
		// filters on.
		String query = "INSERT OR REPLACE INTO previousHistoryTable( geoPoint , address"
				+ " , startDate , Alert" + ") VALUES (?,?,?,?)";
		SQLiteStatement sqlStmt = sqlDatabase.compileStatement(query);
		sqlStmt.bindString(1, previousHistoryData.geoPoint);
		if (!TextUtils.isEmpty(previousHistoryData.address))
			sqlStmt.bindString(2, previousHistoryData.address);
		sqlStmt.bindString(3, previousHistoryData.startDate);
		sqlStmt.bindLong(4, previousHistoryData.alertType);
		try {
			sqlStmt.executeInsert();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		sqlDatabase.close();
		if (trackDatabase != null)
			trackDatabase.close();
	}
	/************************************************************************************************************/
	/*  get all addresses from database*/
	/************************************************************************************************************/
	public synchronized ArrayList<PreviousHistoryData> getAddressHistory(int alertType) {
		trackDatabase = new Databaseconstants(ViperApplication.sAppContext, "db",
				null, 0);
		ArrayList<PreviousHistoryData> previousHistoryDatas = null;
		SQLiteDatabase sqlDatabase = trackDatabase.getReadableDatabase();

		// alertType is an int, so concatenating it yields a plain number in the SQL text, for
		// example Alert=3.
		String query = "SELECT * FROM previousHistoryTable WHERE Alert="
				+ alertType;

		Cursor cursor = sqlDatabase.rawQuery(query, null);
		// Returns null rather than an empty list when no address has this alert type.
		if (cursor.moveToFirst()) {

			previousHistoryDatas = new ArrayList<PreviousHistoryData>();
			int geoPoint = cursor.getColumnIndex("geoPoint");
			int address = cursor.getColumnIndex("address");
			int startDate = cursor.getColumnIndex("startDate");

			do {
				PreviousHistoryData previousHistoryData = new PreviousHistoryData();

				previousHistoryData.address = cursor.getString(address);
				previousHistoryData.geoPoint = cursor.getString(geoPoint);
				previousHistoryData.startDate = cursor.getString(startDate);

				previousHistoryDatas.add(previousHistoryData);

			} while (cursor.moveToNext());
		}
		// Closing stuffs to which we have opened
		cursor.close();
		sqlDatabase.close();
		if (trackDatabase != null)
			trackDatabase.close();

		return previousHistoryDatas;
	}

	/****************************************************************************************/
	/* Locate location saving with time,latitude,longitude,speed,address */
	/****************************************************************************************/
	public synchronized void saveLocatedPosition(String deviceId,
			LocateHistoryData locateHistoryData) {
		trackDatabase = new Databaseconstants(ViperApplication.sAppContext, "db",
				null, 0);
		SQLiteDatabase sqlDatabase = trackDatabase.getWritableDatabase();

		// Binds deviceId unconditionally, so it must be non-null, and stores empty fields as NULL.
		// A later save replaces the earlier position only if device_id is a unique key of
		// locateTable.
		String query = "INSERT OR REPLACE INTO locateTable(device_id,latitude,longitude,date,address,speed,heading)"
				+ " VALUES (?,?,?,?,?,?,?)";
		SQLiteStatement sqlStmt = sqlDatabase.compileStatement(query);
		sqlStmt.bindString(1, deviceId);
		if (!TextUtils.isEmpty(locateHistoryData.latitude))
			sqlStmt.bindString(2, locateHistoryData.latitude);
		if (!TextUtils.isEmpty(locateHistoryData.longitude))
			sqlStmt.bindString(3, locateHistoryData.longitude);
		if (!TextUtils.isEmpty(locateHistoryData.date))
			sqlStmt.bindString(4, locateHistoryData.date);
		if (!TextUtils.isEmpty(locateHistoryData.address))
			sqlStmt.bindString(5, locateHistoryData.address);
		if (!TextUtils.isEmpty(locateHistoryData.speed))
			sqlStmt.bindString(6, locateHistoryData.speed);
		if (!TextUtils.isEmpty(locateHistoryData.heading))
			sqlStmt.bindString(7, locateHistoryData.heading);
		// Any exception, not only SQLException, is printed and swallowed, so a failed save is
		// silent to the caller.
		try {
			sqlStmt.executeInsert();
		} catch (Exception e) {
			e.printStackTrace();
		}
		sqlDatabase.close();
		if (trackDatabase != null)
			trackDatabase.close();
	}

	public synchronized LocateHistoryData getLastLocatedPosition(String deviceId) {
		// Null when no row exists for the device or when any step throws; only the first matching
		// row is read.
		LocateHistoryData locateHistoryData = null;
		try {
			trackDatabase = new Databaseconstants(ViperApplication.sAppContext,
					"db", null, 0);
			SQLiteDatabase sqlDatabase = trackDatabase.getReadableDatabase();

			String query = "SELECT * FROM locateTable WHERE device_id=?";
			SQLiteStatement sqlStmt = sqlDatabase.compileStatement(query);

			sqlStmt.bindString(1, deviceId);
			Cursor cursor = sqlDatabase.rawQuery(query, new String[] { deviceId });

			if (cursor.moveToFirst()) {
				locateHistoryData = new LocateHistoryData();
				int latitude = cursor.getColumnIndex("latitude");
				int longitude = cursor.getColumnIndex("longitude");
				int date = cursor.getColumnIndex("date");
				int speed = cursor.getColumnIndex("speed");
				int address = cursor.getColumnIndex("address");
				int heading = cursor.getColumnIndex("heading");

				locateHistoryData.address = cursor.getString(address);
				locateHistoryData.date = cursor.getString(date);
				locateHistoryData.latitude = cursor.getString(latitude);
				locateHistoryData.longitude = cursor.getString(longitude);
				locateHistoryData.speed = cursor.getString(speed);
				locateHistoryData.heading = cursor.getString(heading);
			}
			cursor.close();
			sqlStmt.close();
			sqlDatabase.close();
			if (trackDatabase != null)
				trackDatabase.close();
		} catch (Exception e) {
			// The failure is printed, and the method returns whatever locateHistoryData held at
			// that point, which is null if the row was not reached.
			e.printStackTrace();
		}
		return locateHistoryData;
	}

	/****************************************************************************************/
	/* All located positions will be erased */
	/****************************************************************************************/
	public static void deleteLocateHistory(Context mContext) {
		// Static, so it can run without the shared instance. It builds its own helper from the
		// given context and does not touch trackDatabase.
		Databaseconstants databaseConstants = new Databaseconstants(mContext, "db",
				null, 0);
		SQLiteDatabase sqlDatabase = databaseConstants.getWritableDatabase();
		String query = "DELETE FROM locateTable";
		// The delete runs only if the database came back open; otherwise nothing is deleted and
		// only the helper is closed.
		if (sqlDatabase != null && sqlDatabase.isOpen()) {
			SQLiteStatement sqlStmt = sqlDatabase.compileStatement(query);
			sqlStmt.execute();
			sqlDatabase.close();
		}
		if (databaseConstants != null)
			databaseConstants.close();

	}

	public static void destroyTrackDatabase(Context mContext) {
		// Clears stored positions before dropping the shared instance, so the next getInstance
		// starts with a new object and an emptied locateTable.
		deleteLocateHistory(mContext);
		globalInstance = null;
	}

	/*****************************************************************************************************************
	 * Saves the alert settings of a device in the database
	 */
	public synchronized long saveAlertData(ScheduleDataSet alertData) {
		trackDatabase = new Databaseconstants(ViperApplication.sAppContext, "db",
				null, 0);
		SQLiteDatabase sqlDatabase = trackDatabase.getWritableDatabase();

		// Writes one full settings row for this alert type and device. The booleans become 1 or 0,
		// and empty dates, address and geoPoint become NULL. timestamp gets
		// AppUtils.getStartDate(true) at save time, the column getTimeOfFix can read back.
		String query = "INSERT OR REPLACE INTO Alert(Alert,device_id,speedAlert,scheduleAlert,"
				+ "position,units,startDate,endDate,repeat,days,clockType,address,geoPoint,timestamp"
				+ ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?);";

		SQLiteStatement sqlStmt = sqlDatabase.compileStatement(query);
		sqlStmt.bindLong(1, alertData.alertType);
		sqlStmt.bindString(2, alertData.deviceId);
		sqlStmt.bindLong(3, (alertData.speedAlertToggleValue) ? 1 : 0);
		sqlStmt.bindLong(4, (alertData.scheduleToggleValue) ? 1 : 0);
		sqlStmt.bindLong(5, alertData.position);
		sqlStmt.bindString(6, alertData.units);
		if (!TextUtils.isEmpty(alertData.startDate))
			sqlStmt.bindString(7, alertData.startDate);
		if (!TextUtils.isEmpty(alertData.endDate))
			sqlStmt.bindString(8, alertData.endDate);
		sqlStmt.bindString(9, alertData.repeat);
		sqlStmt.bindString(10, alertData.days);
		sqlStmt.bindLong(11, alertData.clockType);
		if (!TextUtils.isEmpty(alertData.address))
			sqlStmt.bindString(12, alertData.address);
		if (!TextUtils.isEmpty(alertData.geoPoint))
			sqlStmt.bindString(13, alertData.geoPoint);
		sqlStmt.bindString(14, AppUtils.getStartDate(true));
		// Returns the row id from executeInsert. A SQLException is not caught here and reaches the
		// caller.
		long data = sqlStmt.executeInsert();
		sqlDatabase.close();
		if (trackDatabase != null)
			trackDatabase.close();
		return data;
	}

	public synchronized long updateAlertData(ScheduleDataSet alertData) {
		trackDatabase = new Databaseconstants(ViperApplication.sAppContext, "db",
				null, 0);
		SQLiteDatabase sqlDatabase = trackDatabase.getWritableDatabase();

		// Changes only the schedule columns of the row for this device and alert type. Toggles,
		// position, units, address and geoPoint keep their stored values, and an empty start or
		// end date is written as NULL.
		String query = "UPDATE Alert SET startDate=?,endDate=?,repeat=?,days=?,clockType=? WHERE device_id=? AND Alert=?";

		SQLiteStatement sqlStmt = sqlDatabase.compileStatement(query);
		if (!TextUtils.isEmpty(alertData.startDate))
			sqlStmt.bindString(1, alertData.startDate);
		if (!TextUtils.isEmpty(alertData.endDate))
			sqlStmt.bindString(2, alertData.endDate);
		sqlStmt.bindString(3, alertData.repeat);
		sqlStmt.bindString(4, alertData.days);
		sqlStmt.bindLong(5, alertData.clockType);
		sqlStmt.bindString(6, alertData.deviceId);
		sqlStmt.bindLong(7, alertData.alertType);
		long data = sqlStmt.executeInsert();
		sqlStmt.close();
		sqlDatabase.close();
		if (trackDatabase != null)
			trackDatabase.close();
		return data;
	}

	public synchronized ScheduleDataSet getAlertData(int alertType, String mDeviceId) {
		trackDatabase = new Databaseconstants(ViperApplication.sAppContext, "db",
				null, 0);
		// Always returns this object, never null, with deviceId set to the argument. If no row
		// matches, every other field keeps the value ScheduleDataSet starts with.
		ScheduleDataSet alertData = new ScheduleDataSet();
		int speedAlertToggle, scheduleToggle, position, units, startDate, endDate, repeat, days, clockType, address, geoPoint;
		SQLiteDatabase sqlDatabase = trackDatabase.getReadableDatabase();

		String query = "SELECT * FROM Alert WHERE device_id=? AND Alert=?";
		alertData.deviceId = mDeviceId;
		// A null device id is sent as an empty string because selection arguments cannot be null.
		// The lookup then matches no row.
		Cursor cursor = sqlDatabase.rawQuery(query, new String[] {
				(alertData.deviceId != null) ? alertData.deviceId : "",
				String.valueOf(alertType) });
		// Indices are read before moving the cursor; this works on an empty result because the
		// column set comes from the query. Each call throws IllegalArgumentException if the Alert
		// table lacks that column.
		speedAlertToggle = cursor.getColumnIndexOrThrow("speedAlert");
		scheduleToggle = cursor.getColumnIndexOrThrow("scheduleAlert");
		position = cursor.getColumnIndexOrThrow("position");
		units = cursor.getColumnIndexOrThrow("units");
		startDate = cursor.getColumnIndexOrThrow("startDate");
		endDate = cursor.getColumnIndexOrThrow("endDate");
		repeat = cursor.getColumnIndexOrThrow("repeat");
		days = cursor.getColumnIndexOrThrow("days");
		clockType = cursor.getColumnIndexOrThrow("clockType");
		address = cursor.getColumnIndexOrThrow("address");
		geoPoint = cursor.getColumnIndexOrThrow("geoPoint");

		if (cursor.moveToFirst()) {
			// If several rows match, the last one wins, because each pass overwrites the same
			// object.
			do {
				alertData.speedAlertToggleValue = (cursor
						.getLong(speedAlertToggle) == 1) ? true : false;
				alertData.scheduleToggleValue = (cursor.getLong(scheduleToggle) == 1) ? true
						: false;
				alertData.position = (cursor.getInt(position));
				alertData.units = cursor.getString(units);
				// A NULL date leaves the field as it was instead of setting null, so a cleared
				// date reads back as ScheduleDataSet's default.
				if (!cursor.isNull(startDate))
					alertData.startDate = cursor.getString(startDate);
				if (!cursor.isNull(endDate))
					alertData.endDate = cursor.getString(endDate);
				alertData.repeat = cursor.getString(repeat);
				alertData.days = cursor.getString(days);
				alertData.clockType = cursor.getInt(clockType);
				alertData.address = cursor.getString(address);
				alertData.geoPoint = cursor.getString(geoPoint);

			} while (cursor.moveToNext());
		}
		cursor.close();
		sqlDatabase.close();
		if (trackDatabase != null)
			trackDatabase.close();

		return alertData;

	}

	public synchronized String getDeviceId(String mAssetId)
			throws IllegalStateException {
		// Returns an empty string, not null, when mAssetId is empty, the context is missing, or no
		// car has this asset id. With several matches, the last row read is returned.
		String deviceId = "";
		if (!TextUtils.isEmpty(mAssetId)) {

			trackDatabase = new Databaseconstants(ViperApplication.sAppContext,
					"db", null, 0);
			if (ViperApplication.sAppContext != null) {
				SQLiteDatabase sqlDatabase = trackDatabase.getReadableDatabase();

				String query = "SELECT device_id FROM cars WHERE asset_id = ?";

				Cursor cursor = sqlDatabase.rawQuery(query,
						new String[] { mAssetId });

				int deviceid = cursor.getColumnIndexOrThrow("device_id");

				if (cursor.moveToFirst()) {
					do {
						deviceId = cursor.getString(deviceid);

					} while (cursor.moveToNext());
				}
				cursor.close();
				sqlDatabase.close();
				if (trackDatabase != null)
					trackDatabase.close();
			}
		}
		return deviceId;
	}

	public synchronized String getAssetId(String deviceId) {
		// Reverse of getDeviceId: reads asset_id for a device_id from cars, with the same
		// empty-string and last-row rules.
		String assetId = "";

		if (!TextUtils.isEmpty(deviceId)) {

			trackDatabase = new Databaseconstants(ViperApplication.sAppContext,
					"db", null, 0);

			SQLiteDatabase sqlDatabase = trackDatabase.getReadableDatabase();

			String query = "SELECT asset_id FROM cars WHERE device_id = ?";

			Cursor cursor = sqlDatabase.rawQuery(query, new String[] { deviceId });

			int deviceid = cursor.getColumnIndexOrThrow("asset_id");

			if (cursor.moveToFirst()) {
				do {
					assetId = cursor.getString(deviceid);

				} while (cursor.moveToNext());
			}
			cursor.close();
			sqlDatabase.close();
			if (trackDatabase != null)
				trackDatabase.close();
		}
		return assetId;
	}

	/**
	 * Queries through a database the caller already opened and leaves it open. It is not
	 * synchronized and does not touch trackDatabase, so the caller owns the connection and its
	 * closing.
	 */
	public String getDeviceId(String mAssetId, SQLiteDatabase sqlDatabase) {
		String deviceId = "";
		if (!TextUtils.isEmpty(mAssetId)) {

			String query = "SELECT device_id FROM cars WHERE asset_id = ?";

			Cursor cursor = sqlDatabase.rawQuery(query,
					new String[] { mAssetId });

			int deviceid = cursor.getColumnIndexOrThrow("device_id");

			if (cursor.moveToFirst()) {
				do {
					deviceId = cursor.getString(deviceid);

				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return deviceId;
	}

	/***************************************************************************************************************/
	/* For speed alert pass the asset ID to retrieve user saved speed and units */
	/***************************************************************************************************************/
	public synchronized String getSpeedAndUnits(String mAssetId)
			throws IllegalArgumentException, IllegalStateException {
		trackDatabase = new Databaseconstants(ViperApplication.sAppContext, "db",
				null, 0);
		String speed = "";
		String units = "";
		int speedSelectedPos = 0;
		if (ViperApplication.sAppContext != null) {
			SQLiteDatabase sqlDatabase = trackDatabase.getReadableDatabase();
			// The device id is resolved through the database already open here, so no second
			// helper is created mid-call.
			String mNmea = getDeviceId(mAssetId, sqlDatabase);
			if (!TextUtils.isEmpty(mNmea)) {

				// Speed alert settings are the Alert rows with alert code 0, and position is an
				// index into a speed table rather than a speed value.
				String query = "SELECT position,units FROM Alert WHERE device_id=? AND Alert=?";

				Cursor cursor = sqlDatabase.rawQuery(query, new String[] { mNmea,
						"0" });

				int position = cursor.getColumnIndexOrThrow("position");
				int unit = cursor.getColumnIndexOrThrow("units");

				if (cursor.moveToFirst()) {
					do {
						speedSelectedPos = cursor.getInt(position);
						units = cursor.getString(unit);
					} while (cursor.moveToNext());
				}
				String[] mphKmPh = null;
				// The table is chosen by the current units preference, not by the stored units
				// text. For example, position 2 with the mph preference returns
				// AppConstants.speedMilesArray[2] followed by the stored units. With no row,
				// position stays 0 and units stays empty, giving the first table entry alone.
				if(AppUtils.getAppUtilsObject().getUnitsPref(TRUE).equals("mph")) {
					mphKmPh = AppConstants.speedMilesArray;
				} else {
					mphKmPh = AppConstants.speedKiloMetersArray;
				}
				speed = mphKmPh[speedSelectedPos] + units;
				cursor.close();
			}
			// If the asset has no device id, speed stays an empty string.
			sqlDatabase.close();
			if (trackDatabase != null)
				trackDatabase.close();
		}
		return speed;
	}


	public synchronized String getTimeOfFix(String mAssetId, String timeStamp,
			int alert) throws IllegalStateException {
		trackDatabase = new Databaseconstants(ViperApplication.sAppContext, "db",
				null, 0);
		// timeStamp names the column to read, not a value; passing "timestamp" reads the save time
		// written by saveAlertData. Returns null when the asset has no device id, no row matches,
		// or the context is missing.
		String scheduleLastSeen = null;
		if (ViperApplication.sAppContext != null) {
			SQLiteDatabase sqlDatabase = trackDatabase.getReadableDatabase();
			String aNmea = getDeviceId(mAssetId, sqlDatabase);

			if (!TextUtils.isEmpty(aNmea)) {

				Cursor cursor = sqlDatabase.query("Alert",
						new String[] { timeStamp },
						"device_id = ? AND Alert = ? ",
						new String[] { aNmea, String.valueOf(alert) }, null, null,
						null);

				// Throws IllegalArgumentException if the named column is not in the Alert table.
				int scheduleTime = cursor.getColumnIndexOrThrow(timeStamp);

				// Only the first matching row is read.
				if (cursor.moveToFirst()) {
							scheduleLastSeen = cursor.getString(scheduleTime);
				}
				cursor.close();
			}
			sqlDatabase.close();
			if (trackDatabase != null)
				trackDatabase.close();
		}
		return scheduleLastSeen;

	}

	public synchronized long updateAlertAfterDeactivation(int alertValue,
			String mAsset, int alertCode) throws NullPointerException,
			IllegalStateException {
		long data = -1;
		trackDatabase = new Databaseconstants(ViperApplication.sAppContext, "db",
				null, 0);
		if (ViperApplication.sAppContext != null) {
			SQLiteDatabase sqlDatabase = trackDatabase.getWritableDatabase();
			// Maps the asset id to a device id first; an unknown asset leaves every row unchanged.
			String mNmea = getDeviceId(mAsset, sqlDatabase);
			if (!TextUtils.isEmpty(mNmea)) {
				// Overwrites only the speedAlert toggle of the row with this alert code. For
				// example, alertCode 4 with alertValue 0 turns the battery alert off, as
				// toggleBatteryAlert would.
				String query = "UPDATE Alert SET speedAlert=? WHERE device_id=? AND Alert=?";

				SQLiteStatement sqlStmt = sqlDatabase.compileStatement(query);
				sqlStmt.bindLong(1, alertValue);
				sqlStmt.bindString(2, mNmea);
				sqlStmt.bindLong(3, alertCode);
				sqlStmt.execute();
				sqlStmt.close();
			}
			sqlDatabase.close();
			if (trackDatabase != null)
				trackDatabase.close();
		}
		return data;
	}

	public synchronized void updateAuxDataInAuxTable(String columnname,
										String auxData, String mNmea) {
		trackDatabase = new Databaseconstants(ViperApplication.sAppContext, "db",
				null, 0);
		String checkDeviceIdExistInAuxTable =  "SELECT *FROM auxtable"
				+ " WHERE device_id=?";

		if (ViperApplication.sAppContext != null) {

			SQLiteDatabase sqlDatabase = trackDatabase.getReadableDatabase();

			Cursor cursor = sqlDatabase.rawQuery(
					checkDeviceIdExistInAuxTable,
					new String[] { mNmea });

			// A count other than exactly one, such as zero for a new device, writes the default
			// row through insertInitialAuxValues, so the UPDATE below has a row to change.
			if (cursor.getCount() != 1) {
				// If not present in the table then insert the first time
				insertInitialAuxValues(mNmea);

			}

			cursor.close();
			sqlDatabase.close();

			if (ViperApplication.sAppContext != null) {
				// insertInitialAuxValues may have replaced trackDatabase with its own helper, so
				// this write goes through whichever helper the field now holds.
				sqlDatabase = trackDatabase.getWritableDatabase();

				// The column name is concatenated because SQL parameters can bind only values, not
				// identifiers. columnname must therefore be a real auxtable column, such as aux1
				// or drivertype.
				String setAuxvalue = "UPDATE auxtable SET " + columnname + "=?"
						+ " WHERE device_id=?";
				SQLiteStatement sqlStmt = sqlDatabase
						.compileStatement(setAuxvalue);

				sqlStmt.bindString(1, auxData);
				sqlStmt.bindString(2, mNmea);

				sqlStmt.execute();

				sqlStmt.close();
				sqlDatabase.close();
				if (trackDatabase != null)
					trackDatabase.close();
			}

		}
	}

	public synchronized Auxiliary getSingleAuxiliaryObject(String deviceID) {
		// Stays null when the context or deviceID is null.
		Auxiliary aux = null;
		trackDatabase = new Databaseconstants(ViperApplication.sAppContext, "db",
				null, 0);
		String checkDeviceIdExistInAuxTable =  "SELECT *FROM auxtable"
				+ " WHERE device_id=?";

		if (ViperApplication.sAppContext != null) {

			if (deviceID != null) {
				SQLiteDatabase sqlDatabase = trackDatabase
						.getReadableDatabase();

				Cursor cursor = sqlDatabase.rawQuery(
						checkDeviceIdExistInAuxTable,
						new String[] { deviceID });


				// For a new device the count is 0. The default row (None, None, Main Driver, empty
				// texts) is inserted, and the method calls itself once to read it back, where the
				// count is then 1. The empty cursor below then leaves that result in aux.
				if (cursor.getCount() != 1) {
					// If not present in the table then insert the first time
					insertInitialAuxValues(deviceID);
					aux = getSingleAuxiliaryObject(deviceID);
				}

				sqlDatabase.close();
				int aux1 = cursor.getColumnIndexOrThrow("aux1"), aux2 = cursor
						.getColumnIndexOrThrow("aux2"), drivertype = cursor
						.getColumnIndexOrThrow("drivertype"), aux1text = cursor
						.getColumnIndexOrThrow("aux1text"), aux2text = cursor
						.getColumnIndexOrThrow("aux2text");

				if (cursor.moveToFirst()) {

					do {
						// A fresh Auxiliary is made per row, so with several rows the last one is
						// returned.
						aux = new Auxiliary();
						aux.aux1 = cursor.getString(aux1);
						aux.aux2 = cursor.getString(aux2);
						aux.drivertype = cursor.getString(drivertype);
						aux.aux1text = cursor.getString(aux1text);
						aux.aux2text = cursor.getString(aux2text);

					} while (cursor.moveToNext());

				}

				cursor.close();
				sqlDatabase.close();
				if (trackDatabase != null)
					trackDatabase.close();

			}
		}
		return aux;
	}

	/**
	 * Not synchronized, and called only from synchronized methods of this class. It replaces the
	 * shared trackDatabase with its own helper and closes it, and a failed insert is printed and
	 * ignored.
	 */
	private void insertInitialAuxValues(String mNmea) {
		trackDatabase = new Databaseconstants(ViperApplication.sAppContext, "db",
				null, 0);
		SQLiteDatabase sqlDatabase = trackDatabase.getWritableDatabase();

		// Default auxiliary values for a device: both aux inputs None, driver type Main Driver,
		// and empty labels.
		String query = "INSERT OR REPLACE  INTO auxtable (device_id,aux1,"
				+ "aux2,drivertype,aux1text,aux2text)" + " values (?,?,?,?,?,?)";
		SQLiteStatement sqlStmt = sqlDatabase.compileStatement(query);

		sqlStmt.bindString(1, mNmea);
		sqlStmt.bindString(2, "None");
		sqlStmt.bindString(3, "None");
		sqlStmt.bindString(4, "Main Driver");
		sqlStmt.bindString(5, "");
		sqlStmt.bindString(6, "");

		try {
			sqlStmt.executeInsert();
		} catch (Exception e) {
			e.printStackTrace();
		}

		sqlDatabase.close();
		if (trackDatabase != null)
			trackDatabase.close();
	}

	public synchronized void updateCarTableFlag(Context mContext,String assetid) {

		// Uses the given context rather than ViperApplication.sAppContext.
		trackDatabase = new Databaseconstants(mContext, "db", null, 0);

		if (mContext != null) {

		String checkDeviceIdExistInAuxTable =  "SELECT *FROM cars"
						+ " WHERE asset_id=?";
				SQLiteDatabase sqlDatabase = trackDatabase
						.getReadableDatabase();
				Cursor cursor = sqlDatabase.rawQuery(
						checkDeviceIdExistInAuxTable,
				 new String[] { assetid });
				// Checks that the asset exists first; if no car has it, the database is closed and
				// no flag changes.
				int count = cursor.getCount();
				cursor.close();
				if (count <= 0) {
					sqlDatabase.close();
					trackDatabase.close();
				}
				if(count>0){
				sqlDatabase.close();
			if (mContext != null) {
			sqlDatabase = trackDatabase.getWritableDatabase();
			// Marks this asset's cars rows with the text "true", and the next statement marks
			// every other row "false". After both run, only this asset's rows hold "true".
			String setAuxvalue = "UPDATE cars SET Flag=?"
				 + " WHERE asset_id=?";
			SQLiteStatement sqlStmt = sqlDatabase
				.compileStatement(setAuxvalue);
			sqlStmt.bindString(1,"true");
			sqlStmt.bindString(2,assetid);
			sqlStmt.execute();

			String setOtherAuxvalue = "UPDATE cars SET Flag=?"
					 + " WHERE asset_id!=?";
			SQLiteStatement sqlStmt2 = sqlDatabase
				.compileStatement(setOtherAuxvalue);
			sqlStmt2.bindString(1,"false");
			sqlStmt2.bindString(2,assetid);
			sqlStmt2.execute();
			sqlStmt.close();
			sqlStmt2.close();
			sqlDatabase.close();
			if (trackDatabase != null)
				trackDatabase.close();
			}
			}
			}
		}
}
