/*
 * Creates and migrates the app's SQLite schema and keeps a small shared-preferences helper next to
 * it. The constructor picks the schema version from the app name and stores that name in
 * AppConstants.appName. onUpgrade reads that name again to choose its starting step. onCreate
 * builds every table at its final shape. An upgrade enters a chain of private steps at a point set
 * by the old version, and each step calls the next, so every later step runs after it. The
 * preference helpers all read and write one private "credentials" file, and the version-eight step
 * writes to it during migration.
 */
package com.library.directed.android.constants;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import com.library.directed.android.R;
import com.library.directed.android.ViperApplication;
import com.library.directed.android.utils.AppUtils;
import com.library.directed.android.utils.ViperActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Databaseconstants extends SQLiteOpenHelper {

    /* for login table */
    public static final String LOGIN_TABLE = "login";
    /**
     * Column holding the login name; it has the same text as the table name. The cars table uses
     * it as well, and the login table is unique on it, so each login name has at most one row.
     */
    public static final String LOGIN_ID = "login";
    public static final String LOGIN_PWD = "password";
    public static final String LOGINFLAG = "loginflag";
    public static final String RECENT = "recentlogin";

    /* for cars table */

    public static final String CAR_TABLE = "cars";
    /**
     * Scratch table that only the version-four step uses while it rebuilds the cars table, before
     * renaming it back to "cars".
     */
    public static final String CAR_TABLE_TEMP = "cars1";
    public static final String CAR_NAME = "name";
    public static final String AIR_ID = "air_id";
    public static final String ASSET_ID = "asset_id";
    public static final String FLAG = "Flag";
    public static final String LAST_UP_TIME = "lastupdated";
    public static final String DEVICE_ID = "device_id";
    public static final String INTERFACE_TYPE = "interfacetype";
    public static final String PLAN_NAME = "planName";
    public static final String FIELD_8 = "Field8";
    public static final String ADVANCED_SEARCH_STATUS = "Status";
    public static final String ANALOG_REMOTE_OVERRIDE = "analogRemoteOverride";
    public static final String ANALOG_ARM_OVERRIDE = "analogArmOverride";
    public static final String ANALOG_DISARM_OVERRIDE = "analogDisarmOverride";
    public static final String ANALOG_TRUNK_OVERRIDE = "analogTrunkOverride";
    public static final String ANALOG_PANIC_OVERRIDE = "analogPanicOVerride";
    public static final String CUSTOMER_DEVICE_CAPABILITIES = "customerdevicecapabilities";
    public static final String BLUETOOTH_ADDRESS = "bluetooth_address";
    public static final String BLUETOOTH_NAME = "bluetooth_name";
    public static final String PHONE_NUMBER = "phonenumber";
    public static final String SERVICE_PROVIDER = "serviceprovider";
    public static final String EMAIL_TEXT = "emailtext";
    @Deprecated
    public static final int DATABASE_VERSION = 0;
    public static final String BLUETOOTHVEHICLE_ONLY = "bluetoothvehicle_only";
    public static final String GEOFENCE1NAME = "geofence1name";
    public static final String GEOFENCE1LOCATION = "geofence1location";
    public static final String GEOFENCE2NAME = "geofence2name";
    public static final String GEOFENCE2LOCATION = "geofence2location";
    public static final String GEOFENCE1 = "geofence1";
    public static final String GEOFENCE2 = "geofence2";
    public static final Boolean STATUS_PROGRESS_VALUE = false;
    /**
     * Final shape of the cars table for fresh installs; the upgrade steps add the later columns
     * one by one. The unique key is the pair (air_id, device_id), so one air_id may appear under
     * several device ids, but a repeated pair conflicts.
     */
    private static final String CAR_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + CAR_TABLE + " ("
            + CAR_NAME + " TEXT, " + AIR_ID + " TEXT, " + ASSET_ID + " TEXT, " + FLAG
            + " TEXT DEFAULT FALSE, " + LOGIN_ID + " TEXT , " + LAST_UP_TIME + " TEXT ,"
            + DEVICE_ID + " TEXT ," + INTERFACE_TYPE + " TEXT," + PLAN_NAME + " TEXT,"
            + FIELD_8 + " TEXT,"
            + ADVANCED_SEARCH_STATUS + " TEXT,"
            + ANALOG_REMOTE_OVERRIDE + " INTEGER,"
            + ANALOG_ARM_OVERRIDE + " INTEGER,"
            + ANALOG_DISARM_OVERRIDE + " INTEGER,"
            + ANALOG_TRUNK_OVERRIDE + " INTEGER,"
            + ANALOG_PANIC_OVERRIDE + " INTEGER,"
            + CUSTOMER_DEVICE_CAPABILITIES + " TEXT,"
            + BLUETOOTH_ADDRESS + " TEXT,"
            + BLUETOOTH_NAME + " TEXT,"
            + PHONE_NUMBER + " TEXT,"
            + SERVICE_PROVIDER + " TEXT,"
            + EMAIL_TEXT + " TEXT ,"
            + BLUETOOTHVEHICLE_ONLY + " TEXT,"
            + GEOFENCE1NAME + " TEXT,"
            + GEOFENCE1LOCATION + " TEXT,"
            + GEOFENCE2NAME + " TEXT,"
            + GEOFENCE2LOCATION + " TEXT,"
            + GEOFENCE1 + " TEXT,"
            + GEOFENCE2 + " TEXT,"
            + "UNIQUE (" + AIR_ID + "," + DEVICE_ID + "))";

    /*
     * user Car finder table
     */
    public static final String CAR_FINDER_TABLE = "car_finder";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String DATE = "date";
    public static final String IMAGE = "image";
    public static final String ADDRESS_LINE1 = "address_line1";
    public static final String ADDRESS_LINE2 = "address_line2";
    public static final String ADDRESS_LINE3 = "address_line3";
    public static final String NOTES = "notes";
    /**
     * Each car-finder row gets an auto-incrementing parking_id as its primary key. The table is
     * also unique on the date text, so two records with the same date string conflict.
     */
    public static final String PARKING_ID = "parking_id";
    /**
     * air_id type TEXT
     */
    private static final String CAR_FINDER_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + CAR_FINDER_TABLE + " ( "
            + LATITUDE + " DOUBLE , "
            + LONGITUDE + "  DOUBLE , "
            + DATE + " TEXT , "
            + IMAGE + " BLOB, "
            + ADDRESS_LINE1 + " TEXT , "
            + ADDRESS_LINE2 + " TEXT , "
            + ADDRESS_LINE3 + " TEXT , "
            + NOTES + " TEXT , "
            + AIR_ID + " TEXT DEFAULT NULL, "
            + PARKING_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "UNIQUE ( " + DATE + " ))";

    /***car thumbnail Table***/
    public static final String CAR_THUMBNAIL = "thumbnail";
    /**
     * The thumbnail table and its image column share the name "thumbnail".
     */
    public static final String CAR_IMAGE = "thumbnail";
    public static final String BRAND_NAME = "brand";
    /**
     * Thumbnail rows are unique on (air_id, device_id), the same pair the cars table is keyed on,
     * so a thumbnail lines up with one car row.
     */
    private static final String CAR_THUMBANAIL = "CREATE TABLE IF NOT EXISTS thumbnail (thumbnail BLOB, air_id TEXT, device_id TEXT, brand TEXT DEFAULT Directed, UNIQUE (air_id,device_id))";
    /***End car thumbnail Table***/

    /***update status screen table***/
    public static final String STATUS_UPDATE_VALUE = "mValueText";
    /**
     * Header and value text plus a timestamp for the status screen; none of the create statements
     * here builds this table.
     */
    public static final String STATUS_HEADER_VALUE = "mHeaderText";
    public static final String STATUS_TIMESTAMP_VALUE = "status_timestamp_value";
    public static final String STATUS_TAB_TABLE = "statustable";

    /***End update status screen table***/
    /**
     * login type TEXT
     */
    private static final String LOGIN_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + LOGIN_TABLE + " (" + LOGIN_ID
            + " TEXT, " + LOGIN_PWD + " TEXT, " + LOGINFLAG + " TEXT DEFAULT FALSE," + RECENT + " TEXT DEFAULT FALSE,"
            + "UNIQUE (" + LOGIN_ID + "))";

    /*
     * MOTOR_CLUB_TABLE-User Motor club details table
     */
    public static final String MOTOR_CLUB_TABLE = "motorclubtable";
    public static final String FIRST_NAME = "firstname";
    public static final String LAST_NAME = "lastname";
    public static final String EMAIL = "email";
    public static final String MEMBER_TYPE = "membertype";
    public static final String MEMBER_SINCE = "membersince";
    /**
     * Motor club members are unique per (email, air_id) pair, so the same email can be stored once
     * for each air_id.
     */
    private static final String MOTOR_CLUB_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + MOTOR_CLUB_TABLE + " ( "
            + FIRST_NAME + " TEXT, "
            + LAST_NAME + " TEXT, "
            + EMAIL + " TEXT, "
            + MEMBER_TYPE + " TEXT, "
            + MEMBER_SINCE + " DATE, "
            + AIR_ID + " TEXT, "
            + "UNIQUE (" + EMAIL + "," + AIR_ID + "))";

    /**
     * Past alert locations, unique on geoPoint, so a second row at the same point conflicts.
     */
    public static final String PREVIOUS_HISTORY = "CREATE TABLE IF NOT EXISTS previousHistoryTable (address TEXT DEFAULT NULL, startDate TEXT, geoPoint TEXT DEFAULT NULL, Alert NUMBER," + "UNIQUE (geoPoint))";
    /**
     * Stored alert settings, one row per (Alert, device_id) primary key. The version-seven step
     * matches rows on that same pair when it rewrites or deletes them. The timestamp column is
     * part of this statement, so the version-seven step checks for it before adding it.
     */
    private static final String SPEED_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS Alert (Alert NUMBER,"
            + DEVICE_ID + " TEXT, "
            + "speedAlert NUMBER,"
            + " position NUMBER DEFAULT NULL, "
            + "units TEXT DEFAULT NULL, "
            + "scheduleAlert NUMBER DEFAULT NULL, "
            + "startDate TEXT DEFAULT NULL, "
            + "endDate TEXT DEFAULT NULL, "
            + "clockType TEXT, "
            + "repeat TEXT, "
            + "days TEXT, "
            + "address TEXT DEFAULT NULL, "
            + "geoPoint TEXT DEFAULT NULL, "
            + "timestamp TEXT DEFAULT NULL,"
            + " PRIMARY KEY (Alert," + DEVICE_ID + "))";
    /* for locate table */
    public static final String LOCATE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS locateTable (latitude TEXT, longitude TEXT, address TEXT, speed TEXT, heading TEXT, date TEXT, device_id TEXT," + "UNIQUE (device_id))";
    /*
     * Auxillary Table
     */
    public static final String AUXILIARY_TABLE = "auxtable";
    /**
     * Per-device auxiliary output settings; the aux table is unique on device_id, so each device
     * keeps one row.
     */
    public static final String AUXILIARY1 = "aux1";
    public static final String AUXILIARY2 = "aux2";
    public static final String DRIVER_TYPE = "drivertype";
    public static final String AUXILIARY1_TEXT = "aux1text";
    public static final String AUXILIARY2_TEXT = "aux2text";

    private static final String AUX_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + AUXILIARY_TABLE + "(" + DEVICE_ID
            + " TEXT,"
            + AUXILIARY1 + " TEXT,"
            + AUXILIARY2 + " TEXT,"
            + DRIVER_TYPE + " TEXT,"
            + AUXILIARY1_TEXT + " TEXT,"
            + AUXILIARY2_TEXT + " TEXT,"
            + "UNIQUE (" + DEVICE_ID + "))";

    /**
     * Alert events with no unique key, so repeated events are all kept. Because updatetime and
     * FixStatus are already in this statement, the version-eight step checks for them before
     * altering.
     */
    public static final String ALERTS_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS alerts (shortName TEXT DEFAULT NULL, eventcode TEXT DEFAULT NULL, date TEXT DEFAULT NULL,assetId TEXT DEFAULT NULL,description TEXT DEFAULT NULL," +
            "latitude TEXT DEFAULT NULL,longitude TEXT DEFAULT NULL,heading TEXT DEFAULT NULL,address TEXT DEFAULT NULL,updatetime TEXT DEFAULT NULL,FixStatus TEXT DEFAULT NULL,speed TEXT DEFAULT NULL)";

    /* to creat the table for viper */
    public static final String ALERT_TABLE = "viperdb";
    /**
     * The viperdb table stores message and datetime as TEXT and ct as integer, and is unique on
     * datetime.
     */
    public static final String ALERT_MESSAGE = "message";
    public static final String ALERT_STRING = "datetime";
    public static final String ALERT_CT_TIME = "ct";
    /**
     * message type TEXT
     * datetime type TEXT
     */

    private static final String VIPER_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + ALERT_TABLE + " (" + ALERT_MESSAGE
            + " TEXT, " + ALERT_STRING + " TEXT, " + ALERT_CT_TIME + " integer, " + "UNIQUE (" + ALERT_STRING + "))";

    /**
     * The version argument is not passed on. The helper always asks for version 12 when the app
     * name is "SmartStart" and 8 otherwise, so SQLiteOpenHelper decides between onCreate and
     * onUpgrade against that number.
     */
    public Databaseconstants(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, context.getString(R.string.app_name).equals("SmartStart") ? 12 : 8);
        // onUpgrade and the version-nine step read this static name, so it must be set before the
        // database is first opened; it is set here, before getWritableDatabase can trigger an
        // upgrade.
        AppConstants.appName = context.getString(R.string.app_name);
    }

    /**
     * Synchronized so that two threads opening through this helper cannot run onCreate or
     * onUpgrade at the same time.
     */
    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        return super.getWritableDatabase();
    }

    /**
     * A fresh install gets all eleven tables at their newest shape here and never runs an upgrade
     * step. A new column therefore has to go both into the create statement and into an upgrade
     * step.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(VIPER_TABLE_CREATE);
        db.execSQL(LOGIN_TABLE_CREATE);
        db.execSQL(CAR_TABLE_CREATE);
        db.execSQL(CAR_THUMBANAIL);
        db.execSQL(CAR_FINDER_TABLE_CREATE);
        db.execSQL(MOTOR_CLUB_TABLE_CREATE);
        db.execSQL(SPEED_CREATE_TABLE);
        db.execSQL(LOCATE_TABLE_CREATE);
        db.execSQL(AUX_TABLE_CREATE);
        db.execSQL(PREVIOUS_HISTORY);
        db.execSQL(ALERTS_TABLE_CREATE);
    }

    /**
     * Rebuilds the cars table through cars1 with six columns and a unique air_id, then adds the
     * motor club table and continues the chain at step five.
     */
    private void upgradingFromVersionFour(final SQLiteDatabase db) {
        // INSERT ... SELECT * copies by position, so the old cars table must have exactly these
        // six columns in this order.
        String POPULATE_CAR_TABLE_ALTER = "INSERT INTO " + CAR_TABLE_TEMP + " SELECT * FROM " + CAR_TABLE;
        String DROP_CAR_TABLE = "DROP TABLE " + CAR_TABLE;
        String RENAME_CAR_TABLE_TEMP = "ALTER TABLE " + CAR_TABLE_TEMP + " RENAME TO " + CAR_TABLE;
        String CAR_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + CAR_TABLE_TEMP + " ("
                + CAR_NAME + " TEXT, " + AIR_ID + " TEXT, " + ASSET_ID + " TEXT, " + FLAG
                + " TEXT DEFAULT FALSE, " + LOGIN_ID + " TEXT , " + LAST_UP_TIME + " TEXT ,"
                + "UNIQUE (" + AIR_ID + "))";
        db.execSQL(CAR_TABLE_CREATE);
        // The order matters: the copy must run before the old table is dropped, and the rename
        // must run after the drop so that the name "cars" is free.
        db.execSQL(POPULATE_CAR_TABLE_ALTER);
        db.execSQL(DROP_CAR_TABLE);
        db.execSQL(RENAME_CAR_TABLE_TEMP);
        db.execSQL(MOTOR_CLUB_TABLE_CREATE);
        upgradingFromVersionFive(db);
    }

    /**
     * Adds device_id to cars and creates the car-finder table, then goes on to step six.
     */
    private void upgradingFromVersionFive(final SQLiteDatabase db) {
        // SQLite's ADD COLUMN throws if the column already exists. This step assumes that cars has
        // no device_id yet, which holds after the six-column rebuild in step four.
        String addDeviceIdColumn = "ALTER TABLE " + CAR_TABLE + " " + "ADD COLUMN " + DEVICE_ID + " TEXT" ;
        db.execSQL(addDeviceIdColumn);
        db.execSQL(CAR_FINDER_TABLE_CREATE);
        upgradingFromVersionSix(db);
    }

    /**
     * Creates the alert, locate, aux, previous-history and alerts tables. IF NOT EXISTS makes each
     * create a no-op when the table is already there. It then continues at step seven.
     */
    private void upgradingFromVersionSix(final SQLiteDatabase db) {

        db.execSQL(SPEED_CREATE_TABLE);
        db.execSQL(LOCATE_TABLE_CREATE);
        db.execSQL(AUX_TABLE_CREATE);
        db.execSQL(PREVIOUS_HISTORY);
        db.execSQL(ALERTS_TABLE_CREATE);
        upgradingFromVersionSeven(db);
    }

    /**
     * Picks an entry point from oldVersion, and the chain then runs to step ten. For example, a
     * non-SmartStart database at version 2 runs six, seven, eight, nine and ten in that order. An
     * oldVersion with no matching case runs no step at all.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.e("ONUPGRADE", "OLDVERSION" + oldVersion+"new version"+newVersion);
        // The two app builds number their versions differently, so the same oldVersion leads to
        // different steps; for example, 5 means step five for SmartStart but step nine otherwise.
        if (AppConstants.appName.equals("SmartStart")) {
            switch (oldVersion) {
                case 1:
                    upgradingFromVersionFour(db);
                    break;
                case 5:
                    upgradingFromVersionFive(db);
                    break;
                case 6:
                    upgradingFromVersionSix(db);
                    break;
                case 7:
                    upgradingFromVersionSeven(db);
                    break;
                case 8:
                    upgradingFromVersionEight(db);
                    break;
                case 9:
                    upgradingFromVersionNine(db);
                    break;

                // SmartStart version 11 needs only the last step, which adds the Bluetooth-only
                // and geofence columns to cars.
                case 11:

                    upgradingFromVersionTen(db);
                    break;
            }
        } else {
            Log.e("ONUPGRADE", "else" + oldVersion+"new version"+newVersion);
            // Non-SmartStart versions 1 to 5 map onto steps five through nine, and version 7 maps
            // onto step ten.
            switch (oldVersion) {
                case 1:
                    upgradingFromVersionFive(db);
                    break;
                case 2:
                    upgradingFromVersionSix(db);
                    break;
                case 3:
                    upgradingFromVersionSeven(db);
                    break;
                case 4:
                    upgradingFromVersionEight(db);
                    break;

                case 5:

                    upgradingFromVersionNine(db);
                    break;
                case 7:

                    upgradingFromVersionTen(db);
                    break;
            }
        }
    }

    /**
     * Adds the phone, service provider and email text columns to cars, then ends the chain through
     * step ten.
     */
    private void upgradingFromVersionNine(final SQLiteDatabase db) {
        // Only SmartStart thumbnail tables gain the brand column here; other builds keep their
        // thumbnail table unchanged.
        if (AppConstants.appName.equals("SmartStart")) {
            String addColumnStatementAlertsTable = "ALTER TABLE " + CAR_THUMBNAIL + " " + "ADD COLUMN " + BRAND_NAME + " TEXT " + "DEFAULT NULL ";
            db.execSQL(addColumnStatementAlertsTable);
        }

        String addColumnStatementCarTable = "ALTER TABLE " + CAR_TABLE + " " + "ADD COLUMN " + PHONE_NUMBER + " TEXT " + "DEFAULT NULL ";
        db.execSQL(addColumnStatementCarTable);
        addColumnStatementCarTable = "ALTER TABLE " + CAR_TABLE + " " + "ADD COLUMN " + SERVICE_PROVIDER + " TEXT " + "DEFAULT NULL ";
        db.execSQL(addColumnStatementCarTable);
        addColumnStatementCarTable = "ALTER TABLE " + CAR_TABLE + " " + "ADD COLUMN " + EMAIL_TEXT + " TEXT " + "DEFAULT NULL ";
        db.execSQL(addColumnStatementCarTable);
        upgradingFromVersionTen(db);
    }

    /**
     * Last step of every chain. It adds seven nullable TEXT columns to cars and calls nothing
     * after it.
     */
    private void upgradingFromVersionTen(final SQLiteDatabase db) {
        Log.e("ONUPGRADE", "upgradingFromVersionTen");
        String addColumnStatementCarTable = "";

        addColumnStatementCarTable = "ALTER TABLE " + CAR_TABLE + " " + "ADD COLUMN " + BLUETOOTHVEHICLE_ONLY + " TEXT " + "DEFAULT NULL ";
        db.execSQL(addColumnStatementCarTable);
        addColumnStatementCarTable = "ALTER TABLE " + CAR_TABLE + " " + "ADD COLUMN " + GEOFENCE1NAME + " TEXT " + "DEFAULT NULL ";
        db.execSQL(addColumnStatementCarTable);
        addColumnStatementCarTable = "ALTER TABLE " + CAR_TABLE + " " + "ADD COLUMN " + GEOFENCE1LOCATION + " TEXT " + "DEFAULT NULL ";
        db.execSQL(addColumnStatementCarTable);
        addColumnStatementCarTable = "ALTER TABLE " + CAR_TABLE + " " + "ADD COLUMN " + GEOFENCE2NAME + " TEXT " + "DEFAULT NULL ";
        db.execSQL(addColumnStatementCarTable);
        addColumnStatementCarTable = "ALTER TABLE " + CAR_TABLE + " " + "ADD COLUMN " + GEOFENCE2LOCATION + " TEXT " + "DEFAULT NULL ";
        db.execSQL(addColumnStatementCarTable);
        addColumnStatementCarTable = "ALTER TABLE " + CAR_TABLE + " " + "ADD COLUMN " + GEOFENCE1 + " TEXT " + "DEFAULT NULL ";
        db.execSQL(addColumnStatementCarTable);
        addColumnStatementCarTable = "ALTER TABLE " + CAR_TABLE + " " + "ADD COLUMN " + GEOFENCE2 + " TEXT " + "DEFAULT NULL ";
        db.execSQL(addColumnStatementCarTable);
    }

    /**
     * Adds the plan, status, analog override, capability and Bluetooth columns to cars. It adds
     * the missing alerts columns and device_id to thumbnails, copies device ids into the
     * thumbnails, creates the aux table and then continues at step nine.
     */
    private void upgradingFromVersionEight(final SQLiteDatabase db) {
        String addColumnStatementCarTable = "ALTER TABLE " + CAR_TABLE + " " + "ADD COLUMN " + "timestamp" + " TEXT " + "DEFAULT NULL ";
        db.execSQL(addColumnStatementCarTable);
        addColumnStatementCarTable = "ALTER TABLE " + CAR_TABLE + " " + "ADD COLUMN " + INTERFACE_TYPE + " TEXT " + "DEFAULT NULL ";
        db.execSQL(addColumnStatementCarTable);
        addColumnStatementCarTable = "ALTER TABLE " + CAR_TABLE + " " + "ADD COLUMN " + FIELD_8 + " TEXT " + "DEFAULT NULL ";
        db.execSQL(addColumnStatementCarTable);
        addColumnStatementCarTable = "ALTER TABLE " + CAR_TABLE + " " + "ADD COLUMN " + PLAN_NAME + " TEXT " + "DEFAULT NULL ";
        db.execSQL(addColumnStatementCarTable);
        addColumnStatementCarTable = "ALTER TABLE " + CAR_TABLE + " " + "ADD COLUMN " + ADVANCED_SEARCH_STATUS + " TEXT " + "DEFAULT NULL ";
        db.execSQL(addColumnStatementCarTable);
        addColumnStatementCarTable = "ALTER TABLE " + CAR_TABLE + " " + "ADD COLUMN " + ANALOG_ARM_OVERRIDE + " TEXT " + "DEFAULT NULL ";
        db.execSQL(addColumnStatementCarTable);
        addColumnStatementCarTable = "ALTER TABLE " + CAR_TABLE + " " + "ADD COLUMN " + ANALOG_REMOTE_OVERRIDE + " TEXT " + "DEFAULT NULL ";
        db.execSQL(addColumnStatementCarTable);
        addColumnStatementCarTable = "ALTER TABLE " + CAR_TABLE + " " + "ADD COLUMN " + ANALOG_DISARM_OVERRIDE + " TEXT " + "DEFAULT NULL ";
        db.execSQL(addColumnStatementCarTable);
        addColumnStatementCarTable = "ALTER TABLE " + CAR_TABLE + " " + "ADD COLUMN " + ANALOG_TRUNK_OVERRIDE + " TEXT " + "DEFAULT NULL ";
        db.execSQL(addColumnStatementCarTable);
        addColumnStatementCarTable = "ALTER TABLE " + CAR_TABLE + " " + "ADD COLUMN " + ANALOG_PANIC_OVERRIDE + " TEXT " + "DEFAULT NULL ";
        db.execSQL(addColumnStatementCarTable);
        addColumnStatementCarTable = "ALTER TABLE " + CAR_TABLE + " " + "ADD COLUMN " + CUSTOMER_DEVICE_CAPABILITIES + " TEXT " + "DEFAULT NULL ";
        db.execSQL(addColumnStatementCarTable);
        addColumnStatementCarTable = "ALTER TABLE " + CAR_TABLE + " " + "ADD COLUMN " + BLUETOOTH_ADDRESS + " TEXT " + "DEFAULT NULL ";
        db.execSQL(addColumnStatementCarTable);
        addColumnStatementCarTable = "ALTER TABLE " + CAR_TABLE + " " + "ADD COLUMN " + BLUETOOTH_NAME + " TEXT " + "DEFAULT NULL ";
        db.execSQL(addColumnStatementCarTable);
        // A one-row query with limit "1" still reports the table's column names even when the
        // table is empty, so it is used only to probe which columns exist.
        Cursor alertsColumns = db.query("alerts", null, null, null, null, null, null, "1");
        String addColumnStatementAlertsTable = "ALTER TABLE " + "alerts" + " " + "ADD COLUMN " + "updatetime" + " TEXT " + "DEFAULT NULL ";
        // ALTER only when getColumnIndex returns -1, because an alerts table built by step six
        // already has these columns and a second ADD COLUMN would throw.
        if (alertsColumns.getColumnIndex("updatetime") < 0) {
            db.execSQL(addColumnStatementAlertsTable);
        }
        addColumnStatementAlertsTable = "ALTER TABLE " + "alerts" + " " + "ADD COLUMN " + "FixStatus" + " TEXT " + "DEFAULT NULL ";
        if (alertsColumns.getColumnIndex("FixStatus") < 0) {
            db.execSQL(addColumnStatementAlertsTable);
        }
        alertsColumns.close();
        // Thumbnails had no device_id before this point; it is filled in by the loop below, so
        // that thumbnails can be matched on the (air_id, device_id) pair.
        String addColumnStatementThumbnailTable = "ALTER TABLE " + CAR_THUMBNAIL + " " + "ADD COLUMN " + DEVICE_ID + " TEXT";
        db.execSQL(addColumnStatementThumbnailTable);
        /**
         * update device id in car thumbnail table
         */
        final Cursor cursorThumbnail = db.query(CAR_THUMBNAIL, new String[]{AIR_ID}, null, null, null, null, null);
        // One ContentValues is reused for every row and cleared each pass, so a device_id from an
        // earlier row never carries over.
        final ContentValues contentValues = new ContentValues();
        if (cursorThumbnail.moveToFirst()) {
            do {
                // For each thumbnail air_id, the first car row with the same air_id supplies the
                // device_id. The update then writes it into every thumbnail row with that air_id.
                final Cursor cursorDetail = db.query(CAR_TABLE, new String[]{AIR_ID, DEVICE_ID}, AIR_ID + "=?",
                        new String[]{cursorThumbnail.getString(cursorThumbnail.getColumnIndex(AIR_ID))}, null, null, null);
               AppUtils.writeLog("Update get air id in car thumbnail"+cursorThumbnail.getString(cursorDetail.getColumnIndex(AIR_ID)));
                contentValues.clear();
                // A thumbnail whose air_id has no car row is left with a null device_id.
                if (cursorDetail.moveToFirst()) {
                    contentValues.put(DEVICE_ID, cursorDetail.getString(cursorDetail.getColumnIndex(DEVICE_ID)));
                    db.update(CAR_THUMBNAIL, contentValues, AIR_ID + "=?",
                            new String[]{cursorDetail.getString(cursorDetail.getColumnIndex(AIR_ID))});
                    AppUtils.writeLog("Update get air id in car thumbnail"+cursorDetail.getString(cursorDetail.getColumnIndex(AIR_ID)));
                    AppUtils.writeLog("Update device id in car thumbnail"+cursorDetail.getString(cursorDetail.getColumnIndex(DEVICE_ID)));
                }
                // Each inner cursor is closed inside the loop, so only one per-row cursor is open
                // at a time.
                cursorDetail.close();
            } while (cursorThumbnail.moveToNext());
        }
        cursorThumbnail.close();
        // Uses IF NOT EXISTS, so it does nothing when step six already made the aux table.
        db.execSQL(AUX_TABLE_CREATE);
        // Sets the userconfirmation preference to true in the credentials file as part of this
        // migration.
        writeSharedPrefValue("userconfirmation", true, ViperActivity.dataTypes.booleanValue);
        upgradingFromVersionNine(db);

    }
    /**
     * Adds a timestamp column to Alert if it is missing, converts 12-hour start and end dates to
     * 24-hour text, and then continues at step eight.
     */
    @SuppressLint("SimpleDateFormat")
    private void upgradingFromVersionSeven(SQLiteDatabase mDatabase) {


        String ALTER_SEVEN_ALERT = "ALTER TABLE " + "Alert" + " ADD COLUMN " + "timestamp" + " TEXT DEFAULT NULL ";
        // Probes the Alert columns first, because a table created from the current statement
        // already has timestamp and ADD COLUMN would throw.
        Cursor columns = mDatabase.query("Alert", null, null, null, null, null, null, "1");
        boolean hasTimestamp = columns.getColumnIndex("timestamp") >= 0;
        columns.close();
        if (!hasTimestamp) {
            mDatabase.execSQL(ALTER_SEVEN_ALERT);
        }
        // Reads every Alert row, and the column indexes are looked up once before the loop. Rows
        // whose clockType is anything other than "12" are left as they are.
        Cursor curser = mDatabase.query("Alert", null, null, null, null, null, null);
        int startDate = curser.getColumnIndex("startDate");
        int endDate = curser.getColumnIndex("endDate");
        int alerttype = curser.getColumnIndex("Alert");
        int clocktype = curser.getColumnIndex("clockType");
        int deviceid = curser.getColumnIndex(DEVICE_ID);
        if (curser.moveToFirst()) {
            // The WHERE clause matches on Alert and device_id, so only the row being read gets
            // these dates.
            String sql = "UPDATE " + "Alert" + " SET " + "startDate" + "=?," + "endDate" + "=? WHERE " + "Alert" + "=? AND " + DEVICE_ID + " IS ? ";
            do {


                // 12-hour alert dates are rewritten in 24-hour format
                if (!TextUtils.isEmpty(curser.getString(clocktype)) && curser.getString(clocktype).equals("12")) {

                    int alert = curser.getInt(alerttype);
                    String device = curser.getString(deviceid);
                    // The key values are read before the try, so the catch can delete the exact
                    // (Alert, device_id) row whose dates failed to parse.
                    try {
                        String start_date = curser.getString(startDate);
                        String end_date = curser.getString(endDate);
                        if (!TextUtils.isEmpty(start_date) ) {
                            // The source pattern uses hh and the AM/PM marker a; the target uses
                            // HH with no marker. So "02:30 PM" becomes "14:30", and the day and
                            // date text stays the same.
                            SimpleDateFormat sourceFormat = new SimpleDateFormat("EEE, MMM dd, yyyy hh:mm a");
                            // Both formats use the same GMT-8 zone, so the instant parsed is
                            // printed back at the same wall-clock time and no hours are shifted.
                            sourceFormat.setTimeZone(TimeZone.getTimeZone("GMT-8"));
                            Date startAlertDate = sourceFormat.parse(start_date);
                            // The end date is parsed only when the start date is non-empty. An
                            // empty or malformed end date throws ParseException and sends the row
                            // to the delete in the catch.
                            Date endAlertDate = sourceFormat.parse(end_date);
                            SimpleDateFormat targetFormat = new SimpleDateFormat("EEE, MMM dd, yyyy HH:mm");
                            targetFormat.setTimeZone(TimeZone.getTimeZone("GMT-8"));
                            start_date = targetFormat.format(startAlertDate);
                            end_date = targetFormat.format(endAlertDate);
                            // A new statement is compiled for each converted row and closed after
                            // it runs, so no statement stays bound across rows.
                            SQLiteStatement statement = mDatabase.compileStatement(sql);
                            if (!TextUtils.isEmpty(start_date)) {
                                statement.bindString(1, start_date);
                            }
                            if (!TextUtils.isEmpty(end_date)) {
                                statement.bindString(2, end_date);
                            }
                            statement.bindLong(3,alert);
                            // When device is null, parameter 4 stays unbound, and SQLite treats an
                            // unbound parameter as NULL. Because the WHERE clause uses IS rather
                            // than =, that NULL still matches a row whose device_id is null.
                            if (device != null) {
                                statement.bindString(4, device);
                            }
                            statement.executeInsert();
                            statement.close();
                        }

                    } catch (ParseException e) {

                        // alerts whose dates cannot be parsed are removed
                        mDatabase.delete("Alert", "Alert"+"=? AND " + DEVICE_ID + " IS ? ", new String[]{String.valueOf(alert), device});

                        e.printStackTrace();
                    }
                }

            } while (curser.moveToNext());

        }
        // The cursor is closed before the chain moves on to step eight, which runs its own queries
        // and table changes.
        curser.close();
        upgradingFromVersionEight(mDatabase);
    }

    /*
     * to read Shared Preference Values*/

    public Object getSharedPrefValue(String name, ViperActivity.dataTypes type) {
        // Mode 0 is Context.MODE_PRIVATE. Reads use the application context, so they do not depend
        // on which activity is running.
        SharedPreferences mPrefs = ViperApplication.sAppContext.getSharedPreferences(
                        "credentials", 0);
        Object value = null;
        switch (type) {
            case booleanValue:
                // A missing boolean key reads as true, so for example userconfirmation counts as
                // confirmed until something writes false.
                value = mPrefs.getBoolean(name, true);
                break;
            case StringValue:
                // A missing string key reads as an empty string, never null; any other data type
                // also falls back to a string read.
                value = mPrefs.getString(name, "");
                break;
            default:
                value = mPrefs.getString(name, "");
                break;
        }
        return value;

    }

    /*to writeShared preference values*/
    public void writeSharedPrefValue(String name, Object value, ViperActivity.dataTypes type) {
        // Writes to the same "credentials" file that getSharedPrefValue reads.
        SharedPreferences mPrefs = ViperApplication.sAppContext.getSharedPreferences(
                        "credentials", 0);
        SharedPreferences.Editor mEditor = mPrefs.edit();
        switch (type) {
            case booleanValue:
                // The value is cast to the type named by the type argument. A mismatch, such as a
                // String passed with booleanValue, throws ClassCastException before anything is
                // written.
                mEditor.putBoolean(name, (Boolean) value);
                break;
            case StringValue:
                mEditor.putString(name, (String) value);
                break;
            default:
                mEditor.putString(name, (String) value);
                break;

        }
        // commit writes synchronously, so the value is on disk before the method returns; its
        // boolean result is ignored.
        mEditor.commit();

    }

    /**
     * to remove shared preference
     */
    public void removeSharedPrefValue(String name) {
        // Removing a key makes the next read return the defaults above: true for booleans and an
        // empty string for strings.
        SharedPreferences mPrefs = ViperApplication.sAppContext.getSharedPreferences(
                        "credentials", 0);
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.remove(name);
        mEditor.commit();
    }
}
