/*
 * Holds the app's shared constants as static fields in one class: extra and preference keys,
 * numeric IDs for dialogs, controls, handler messages and request codes, status and error codes,
 * Bluetooth command words, date-format patterns, message texts and canned error replies. There is
 * no logic here; other classes read these values, so a changed value changes every comparison or
 * key that uses it. Most fields are final, but BLUETOOTHVEHICLE_ONLY, ANDROID_ID, appName and the
 * two speed arrays are mutable statics shared across the process. Numeric IDs are unique only
 * within their own group, and several groups reuse the same numbers.
 */
package com.library.directed.android.constants;

/**
 * Every member is static, so an instance of this class would carry no state, and fields are read
 * through the class name.
 */
public class AppConstants {

	/**
	 * 88 sits one below VALID_APP_MESSAGE_STATUS_CODE (89) and apart from DEFAULT_ERROR_CODE (-1),
	 * so a check against one of these codes never matches the others.
	 */
	public static final int DEFAULT_STATUS_CODE = 88;

	/**
	 * Not final: it starts false, and any class that assigns it changes it for every reader in the
	 * process. With no volatile or lock, the Java memory model does not guarantee that a write on
	 * one thread is seen on another.
	 */
	public static boolean BLUETOOTHVEHICLE_ONLY = false;

	public static final String APPLCOATIONY = "applocationY";
	/**
	 * PICK_CONTACT and ALERT_DIALOG_OK both hold 99, so a switch that receives both cannot tell
	 * them apart.
	 */
	public static final int PICK_CONTACT = 99;
	/**
	 * SUCCESS and SET_SPEED_ALERT both equal 0, as do several IDs below, so compare each only
	 * against members of its own group.
	 */
	public static final int SUCCESS = 0;
	public static final int SET_SPEED_ALERT = 0;
	/**
	 * Status keys are plain words. Note that STATUS_TRUNK holds "trunks", plural, so a literal
	 * lookup must use that exact text.
	 */
	public static final String STATUS_REMOTE = "remote";
	public static final String STATUS_IGNITION = "ignition";
	public static final String STATUS_DOOR = "door";
	public static final String STATUS_HOOD = "hood";
	public static final String STATUS_TRUNK = "trunks";
	public static final String STATUS_PANIC = "panic";
	public static final String STATUS_VALET = "valet";
	public static final String STATUS_SECURITY = "security";
	/**
	 * MAKE_LOGIN, GET_DTC and MAKE_CDAS_LOGIN hold unrelated spellings ("makeLogin", "GET_DTC",
	 * "CDAS"), so matching against them is case-sensitive text comparison with no shared pattern.
	 */
	public static final String MAKE_LOGIN = "makeLogin";
	public static final String GET_DTC = "GET_DTC";
	public static final String COMMAND_TO_BE_SEND = "commandToBeSend";
	public static final String MAKE_CDAS_LOGIN = "CDAS";
	/**
	 * The message texts are literals in code rather than Android string resources, so the resource
	 * system never localizes them.
	 */
	public static final String PASSWORDCHANGED = "The password was changed. Please quit SmartStart and login in with your new password.";
	public static final String PASSWORD_RULES = "The password entered does not meet the security rules. Please read the security rules before changing your password.";
	public static final String PASSWORD_MISMATCH = "There was an error changing the password. Please make sure that passwords entered are the same and none of the fields are left blank";
	public static final String LOGIN_FAILED = "User name and or password was incorrect. Please re-enter the user name and password";
	public static final String FORGOT_PASSWORD_FAILED = "There was an error trying to send the forgot password command.";
	public static final String FORGOT_PASSWORD = "You will receive an email with your new password and instructions on how to login with the new password.";
	/**
	 * The text contains HTML tags for line breaks, bold and anchors. It reads correctly only when
	 * rendered as HTML, for example through Html.fromHtml or a WebView. Shown as plain text, the
	 * tags appear literally.
	 */
	public static final String TERMS_SMARTSTART = "Welcome to Viper SmartStart, the world's first smartphone-based remote start system from Example Corp. <BR><BR>If you haven\ufffdt already visited our Customer Service Portal to activate your new Viper SmartStart service plan, please go to  <a href=\"www.portal.example\">www.portal.example</a> to do so now. <B>Until you have activated your service plan, you will not be able to control the vehicle using your SmartStart app.</B><BR><BR>If you\ufffdve already activated your service plan, just click through this note to start using Viper SmartStart. Once you\ufffdre logged in, you will see your active vehicles on the Cars tab. Just select the vehicle you wish to control, or use the menu buttons to personalize your vehicle name or add an image.<BR><BR>For more information on Viper SmartStart, please visit  <a href=\"www.product.example/info\">www.product.example/info </a> .<BR><BR>";

	public static final String PREPAID_PLAN_TERMS_LOCATION = "file:///android_asset/prepaid.html";

	public static final String DEFAULD_PLAN_TERMS_LOCATION = "file:///android_asset/terms_smartstart.html";

	public static final String NOTES = "notes";
	public static final String HOME_ALARM_LOGIN = "homeAlarmLogin";
	public static final String CAR_FINDER = "carFinder";
	// GPS ED BLUETOOTH ERROR STATUS COde
	
	public static final int BLUETOOTH_PKE_STATUS_ERROR = -91;
	/**
	 * The Bluetooth result codes run one per value from -91 down to -99, so none equals another or
	 * the -1 used by ERROR_ID and DEFAULT_ERROR_CODE.
	 */
	public static final int BLUETOOTH_PKE_STATUS = -92;
	public static final int BLUETOOTH_PKE_ERROR = -93;
	public static final int BLUETOOTH_PKE_SUCCESS = -94;
	
	public static final int BLUETOOTH_SLEEP_SUCCESS = -95;
	public static final int BLUETOOTH_SLEEP_ERROR = -96;
	public static final int BLUETOOTH_RESPONSE_ERROR = -97;
	public static final int BLUETOOTH_START_ERROR = -98;
	public static final int BLUETOOTH_CONNECTION_ERROR = -99;
	//BLUETOOTHPKE commands
	public static final String SETPKEM="setpkem,4";
	public static final String SETPKEQ="setpkeq";
	public static final String SETPKECUREENT_RSSI="setpke?";
	public static final String SETPKE0="setpke0";
	public static final String SETPKE1="setpke1";
	public static final String SETPKEL0="setpkel0";
	public static final String SETPKEL1="setpkel1";
	public static final String SETPKEPA_0="setpkepa0";
	public static final String SETPKEPA_1="setpkepa1";
	/**
	 * "setpkel" is also the start of SETPKEL0, SETPKEL1 and SETPKELL, so a startsWith test on it
	 * is true for all four. Such a test can only separate them if the longer values are checked
	 * first.
	 */
	public static final String SETPKELXX="setpkel";
	/**
	 * SETPKEL_VALUE ("setpke?l") and SETPKEU_VALUE ("setpke?u") each extend SETPKECUREENT_RSSI
	 * ("setpke?") by one letter, so all three share that prefix.
	 */
	public static final String SETPKEL_VALUE="setpke?l";
	public static final String SETPKELL="setpkell";
	/**
	 * Likewise "setpkeu" begins SETPKEU0, SETPKEU1 and SETPKEUU.
	 */
	public static final String SETPKEUXX="setpkeu";
	public static final String SETPKEU_VALUE="setpke?u";
	public static final String SETPKEU0="setpkeu0";
	public static final String SETPKEU1="setpkeu1";
	public static final String SETPKESL="setpkesl";
	public static final String SETPKEUU="setpkeuu";
	
	
	
	/** variable used in Personal map on map click event */
	public static final String GEO_DISABLE = "geodisable";
	public static final String WHICH_GEO = "geowhich";
	/**
	 * The two header selectors are 0 and 1, so each value picks exactly one of them.
	 */
	public static final int LOGIN_HEADER = 0;
	public static final int GET_ARMING_STATUS_HEADER = 1;
	/**
	 * In the 12-hour pattern, 14:05 formats as "02:05 PM". In the 24-hour pattern, kk counts hours
	 * 1 to 24, so half past midnight formats as "24:30 " rather than "00:30", and the trailing
	 * space appears in every formatted string.
	 */
	public static final String CDAS_DATE_FORMAT_SERVER = "hh:mm a";
	public static final String CDAS_24_DATE_FORMAT_SERVER = "kk:mm ";
	public static final String VERIFY_COMMAND = "ThirdPartyVerifyArmingCommand";
	public static final String ACTION_COMMAND = "ThirdPartySendArmingCommand";
	/**
	 * Each canned reply is a complete XML or JSON document reporting code 51 with description
	 * "SocketTimeout", so a standard parser reads it like any well-formed reply. GET_DTCHISTORY,
	 * GET_SCHEDULE and SET_SCHEDULE nest Code inside a "Status" object. GET_CURRENT_DTCCODE puts
	 * Code and Description at the top level, one level higher.
	 */
	public static final String CDAS_LOGIN = "<Response xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\"><Status><Code>51</Code><Description>SocketTimeout</Description></Status></Response>";
	public static final String GET_DTCHISTORY = "{\"Status\":{\"Code\":51,\"Description\":\"SocketTimeout\"}}";
	public static final String GET_CURRENT_DTCCODE = "{\"Code\":51,\"Description\":\"SocketTimeout\"}";
	public static final String GET_SCHEDULE = "{\"Status\":{\"Code\":51,\"Description\":\"SocketTimeout\"}}";
	public static final String SET_SCHEDULE = "{\"Status\":{\"Code\":51,\"Description\":\"SocketTimeout\"}}";

	/**
	 * The three network-error JSON strings are identical: Type "network.Error", StatusCode 51,
	 * ErrorMessage "Network Error", Heading -1 and every other Device field empty. As separate
	 * literals, editing one leaves the other two unchanged.
	 */
	public static final String POST_INPUTSTREAM = "{\"Return\":{\"Type\":\"network.Error\",\"ResponseSummary\":{\"StatusCode\":51,\"ErrorMessage\":\"Network Error\"},\"Results\":{\"Device\":{\"Action\":\"\",\"RSSI\":\"\",\"Satellites\":\"\",\"Speed\":\"\",\"FastestSpeed\":\"\",\"Heading\":-1,\"TimeOfFix\":\"\",\"UpdateTime\":\"\",\"CommandSequenceNumber\":\"\",\"CustomData\":{\"App_Message\":\"\"}}}}}";

	public static final String GET_INPUTSTREAM_WITHOUTCOOKIE = "{\"Return\":{\"Type\":\"network.Error\",\"ResponseSummary\":{\"StatusCode\":51,\"ErrorMessage\":\"Network Error\"},\"Results\":{\"Device\":{\"Action\":\"\",\"RSSI\":\"\",\"Satellites\":\"\",\"Speed\":\"\",\"FastestSpeed\":\"\",\"Heading\":-1,\"TimeOfFix\":\"\",\"UpdateTime\":\"\",\"CommandSequenceNumber\":\"\",\"CustomData\":{\"App_Message\":\"\"}}}}}";

	public static final String GET_INPUTSTREAM_WITHCOOKIE = "{\"Return\":{\"Type\":\"network.Error\",\"ResponseSummary\":{\"StatusCode\":51,\"ErrorMessage\":\"Network Error\"},\"Results\":{\"Device\":{\"Action\":\"\",\"RSSI\":\"\",\"Satellites\":\"\",\"Speed\":\"\",\"FastestSpeed\":\"\",\"Heading\":-1,\"TimeOfFix\":\"\",\"UpdateTime\":\"\",\"CommandSequenceNumber\":\"\",\"CustomData\":{\"App_Message\":\"\"}}}}}";

	public static final String POWER_USER_NOTIFICATION = "powerUserMode";
	// /// CDAS Disable speed Notification
	public static final String SPEED_ALERT = "speedAlert";
	public static final String POWER_USER_VEHICLE_NAME = "powerUserVehicleName";
	public static final String POWER_USER_MESSAGE = "powerUserMessage";
	public static final String POWER_USER_STATUS_CODE = "isStatusCode";
	public static final String ALERTS_TABLE = "alerts";
	/**
	 * The message codes 1 to 5 are distinct from one another, so they can share one handler switch
	 * on the message's what value.
	 */
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;

	// Intent request codes
	public static final int REQUEST_CONNECT_DEVICE = 123;

	public static final String BOOLEAN_EXTRA = "booleanExtra";
	public static final int SUCCESS_ID = 9;
	public static final int ALERT_DIALOG_OK = 99;
	/**
	 * This is an intent action string, like the other "com.package." values. Sender and receiver
	 * filter must use identical text.
	 */
	public static final String IMAGE_CHANGE = "com.package.IMAGE_CHANGE";
	/**
	 * LATITUDE and GEO_LATITUDE both hold "latitude", and LONGITUDE and GEO_LONGITUDE both hold
	 * "longitude". Putting both of a pair into one Bundle or Intent writes the same key, and the
	 * later value replaces the earlier one.
	 */
	public static final String LONGITUDE = "longitude";
	public static final String LATITUDE = "latitude";
	public static final String VIEW_BOOKMARK = "view_bookmark";
	public static final String BOOKMARK = "bookmark";
	public static final String ISNOTIFICATION = "isNotification";
	public static final String UNITS = "units";
	public static final String UNITS_LOCAL = "units_local";
	public static final String PUSHNOTIFICATION_ID = "pushNotificationID";
	public static final String IS_FROM_LAUNCH_SCREEN = "launch";
	public static final String CAR_NAME = "carName";
	public static final String SENT_FROM = "Sent from my Viper SmartStart GPS";
	public static final String SCHEDULE_ALERT = "scheduleAlert";
	/**
	 * String.format(NUMBER_OF_CODE_RETRIEVAL, 3, 5) yields "3/5 codes retrieved. Press for
	 * update.", and X_ACTIVE_CODES takes a single integer. Too few arguments throws
	 * MissingFormatArgumentException.
	 */
	public static final String X_ACTIVE_CODES = "%d active codes(s).";
	public static final String NUMBER_OF_CODE_RETRIEVAL = "%d/%d codes retrieved. Press for update.";
	public static final String CODE_RETRIEVAL_FAILED = "Code retrieval failed";
	public static final String NO_CODE_RETRIEVAL = "No codes retrieved yet. Press for update.";
	public static final int SHARE_LOCATION_DIALOG = 20;
	// / notieifcation broadcast reciever
	public static final String NOTIFY_CARS = "com.package.NOTIFY_CARS";

	public static final String NEW_ALERTS = "com.package.NEW_ALERTS";
	public static final int GENERAL_DIALOG_WITH_OK = 0;
	/**
	 * With GENERAL_DIALOG_WITH_OK at 0, these sums are plain numbers: 0 + 70 = 70 for
	 * MESSAGE_CONTACTS_DIALOG, up to 72 for OFFLINE_CONTACTS_DIALOG. Changing the base shifts
	 * every dialog ID built from it, including DEMO_MODE_DIALOG_ID (19), but not
	 * REGISTERPAGE_DIALOG_WITHOUT_OK, which is the literal 66.
	 */
	public static final int MESSAGE_CONTACTS_DIALOG = GENERAL_DIALOG_WITH_OK + 70;
	public static final int MESSAGE_HOME_CONTACTS_DIALOG = GENERAL_DIALOG_WITH_OK + 71;
	public static final int OFFLINE_CONTACTS_DIALOG = GENERAL_DIALOG_WITH_OK + 72;
	public static final int REGISTERPAGE_DIALOG_WITHOUT_OK = 66;
	public static final int REGISTERPAGE_DIALOG_WITH_OK = GENERAL_DIALOG_WITH_OK + 69;
	public static final int REFER_A_FRIEND_DIALOD_WITHOK = GENERAL_DIALOG_WITH_OK + 67;
	public static final int SMARTSCHEDULE_DIALOG_WITHOK = GENERAL_DIALOG_WITH_OK + 68;


	public static final int DEMO_MODE_DIALOG_ID = GENERAL_DIALOG_WITH_OK + 19;
	/**
	 * LOGGED_IN and LOGGED_OUT are distinct action strings, so a receiver interested in both has
	 * to list both in its filter.
	 */
	public static final String LOGGED_IN = "com.package.ACTION_LOGGED";
	public static final String LOGGED_OUT = "com.package.ACTION_LOGGED_OUT";
	public static final String IS_REGISTERED = "isRegisteredUser";
	public static final String IS_REGISTER_PAGE = "isregisterpage";
	public static final String CLOCK_TYPE = "clockType";
	public static final int TRUNK_CONFIRM_DIALOG = 1;
	public static final String ONCE = "once";
	public static final String WEEKLY = "Weekly";
	/**
	 * DATE_TIME_FORMAT_12 ends in "hh:mm a" and DATE_TIME_FORMAT ends in "HH:mm", so 14:05 appears
	 * as "02:05 PM" in the first and "14:05" in the second. EEE and MMM give day and month names
	 * in the default locale unless a Locale is passed.
	 */
	public static final String DATE_TIME_FORMAT_12 = "EEE, MMM dd, yyyy hh:mm a";
	public static final String TIME_FORMAT = "HH:mm:ss";
	public static final String DATE_TIME_FORMAT = "EEE, MMM dd, yyyy HH:mm";
	public static final String TIME_FORMAT_12 = "hh:mm a";
	/**
	 * A four-digit year with two-digit month and day means comparing the formatted strings as text
	 * orders them the same way as the dates.
	 */
	public static final String DATE_FORMAT_COMPARISON = "yyyy-MM-dd";

	public static final String TIMESTAMP = "timestamp";
	public static final String FIX_STATUS = "FixStatus";

	public static final int SMART_SCHEDULE_CTRL = 7;
	public static final String SMART_SCHEDULE = "smartscheduling";
	public static final String USER_NAME = "username";

	public static final int DIRECTION_LIST = 1;
	public static final String ALERT_CAR_NAME = "alertCarName";
	public static final String QR_LINK = "qrLink";
	public static final int FIND_DEALER_CTRL = 8;
	public static final int TELL_A_FRIEND_CTRL = 9;
	public static final int ALERT_CONTROL = 12;
	public static final int QR_READER_CTRL = 13;
	public static final String TELL_ME_MORE_URI = "tellmeMoreURI";
	/**
	 * GENERAL_DIALOG_WITHOUT_OK and ALERT_CONTROL both hold 12, and LOCK_DIALOG_SMARTPARK_ON
	 * shares 13 with QR_READER_CTRL and ACTIVATE_SCHEDULE. These IDs stay distinct only within
	 * their own dialog or control group.
	 */
	public static final int GENERAL_DIALOG_WITHOUT_OK = 12;
	public static final int NO_PARSE_DIALOG = 98;
	public static final int CAR_INFO_CHANGE_DIALOG = 97;
	public static final String CAR_CREDENTIALS = "credentials";
	public static final int LOCK_DIALOG_SMARTPARK_ON = 13;
	public static final int READER_DIALOG = 95;
	public static final int VIN_LINK_DIALOG = 94;
	public static final int MAKE_CDAS_LOGIN_CALL = 93;
	public static final int GET_DTC_DIALOG = 92;

	public static final int SMARTSTART_BLUETOOTH_CONFIRM_DIALOG = 50;
	public static final int CUSTOMIZED_DATE_TIME_PICKER = 17;

	// //new variable for getting current lat lon from shared preferences.
	public static final String GET_GEOPOINT = "getGeoPoint";
	public static final String GET_GEOPOINT_FROM_MAP = "getGeoPointFromMap";
	public static final String TITLELOCATIONY = "titlelocationY";
	public static final String CARSLOCATIONY = "carlocationY";
	public static final String PERSONALLOCATIONY = "personallocationY";
	public static final String HOMELOCATIONY = "homlocationY";
	public static final String UPDATECALLBOOL = "updatecallbool";
	public static final int FIND_MY_CAR = 0;
	/**
	 * There is one generic extra key per value type, so an Intent carries at most one string,
	 * string array, int, serializable and bundle under these names.
	 */
	public static final String STRING_EXTRA = "stringExtra";
	public static final String STRING_ARRAY_EXTRA = "stringArrayExtra";
	public static final String INTEGER_EXTRA = "intExtra";
	public static final String SERIALIZABLE_EXTRA = "serializableExtra";
	public static final String BUNDLE_EXTRA = "bundleExtra";
	public static final String DIRECTIONLIST_EXTRAS = "parent";
	public static final int VIPER_CTRL = 2;
	public static final int SMART_PARK_CTRL = 3;
	public static final int GEO_FENCE = 4;
	public static final String UPDATE_ON_OR_OFF = "updateOnOrOff";
	public static final int LOGIN_MODE = 2;
	public static final int ACTIVATE_SCHEDULE = 13;
	public static final int DEACTIVATE_SCHEDULE = 14;
	public static final int ALL_WEEK_DAY_PATTERN = 18;
	public static final int NO_WEEK_SELECTED_ID = 10;
	// / constant to store times an DAyes Checked
	public static final String REPEAT = "repeat";
	public static final String DAYS = "days";

	/**
	 * Both values are seven flags joined by dashes: all ones in ALL_SELECTED_DAYS, all zeros in
	 * DEFAULT_DAYS. Splitting either on "-" gives seven parts.
	 */
	public static final String ALL_SELECTED_DAYS = "1-1-1-1-1-1-1";
	public static final String DEFAULT_DAYS = "0-0-0-0-0-0-0";
	public static final String BLUETOOTH_CHECK = "bluetoothCheck";
	public static final String BLUETOOTH_CHECKCHANGED = "bluetoothCheckchanged";
	public static final int BLUETOOTHDEVICE_ADD = 76;
	public static final String BLUETOOTH_UNCHECKED = "bt_unchecked";
	public static final String BLUETOOTH_DEVICE_NAME = "bluetoothDeviceName";
	/**
	 * The limit is held as the string "200", so a numeric check needs Integer.parseInt first.
	 * Compared as text, "40" would sort after "200".
	 */
	public static final String MAX_SPEED_SET_ALERT = "200";
	/**
	 * The temperature bounds pair by unit, Celsius 0 to 30 and Fahrenheit 32 to 80. The lower
	 * bounds agree, since 0 °C is 32 °F.
	 */
	public static final int MAX_CELSIUS_ABOVE_VALUE = 30;
	public static final int MAX_CELSIUS_BELOW_VALUE = 0;
	public static final int MAX_FARENHEIT_ABOVE_VALUE = 80;
	public static final int MAX_FARENHEIT_BELOW_VALUE = 32;
	public static final int ABOUT_CTRL = 4;
	public static final int CAMERA = 1;
	public static final int IDLE = 3;
	public static final int SYSTEM_BRAND = 23;
	public static final int SERVICE_PROVIDER = 27;
	/**
	 * LOGGING_IN and FINISHED_LOGGIN_IN are successive values 1 and 2. ERROR_ID equals
	 * DEFAULT_ERROR_CODE at -1.
	 */
	public static final int LOGGING_IN = 1;
	public static final int FINISHED_LOGGIN_IN = 2;
	public static final int ERROR_ID = -1;
	public static final int BLUETOOTH_FADING_DIALOG = 86;
	public static final String BLUETOOTH_EXISTING_CARS = "bluetoothcars";
	public static final String BLUETOOTH_PKE = "bluetoothpke";
	public static final int END_PINS = 22;
	public static final int BARCODE_EDITABLE_DIALOG = 96;
	public static final String ASSET_ID = "assetId";
	public static final String LATITUDE_GEO_POINT = "latitudeGeoPoint";
	public static final String LONGITUDE_GEO_POINT = "longitudeGeoPoint";
	public static final String ADDRESS = "address";
	public static final String DESCRIPTION = "description";
	public static final String POSITION = "position";
	public static final String DEVICE_ID = "deviceId";

	/**
	 * The display suffixes ("mph", "km/h") and the settings words ("Miles", "Kilometers") are
	 * different text, so a value stored in one form never equals the other form.
	 */
	public static final String UNITS_MILES = "mph";
	public static final String UNITS_KILOMETER = "km/h";
	public static final String UNITS_MILES_SETTINGS = "Miles";
	public static final String UNITS_KILOMETER_SETTINGS = "Kilometers";
	public static final String BLUETOOTH_VEHICLE_ONLY = "bluetoothonly";
	public static final String AUXILIARY_SELECTOR_2 = "aux_selector_2";
	public static final String AUXILIARY_SELECTOR_1 = "aux_selector_1";
	public static final String PREVIOUS_COMMAND = "prviouscommand";
	public static final String FROM_ACTIVITY = "fromactivity";
	public static final int JSON_ERROR_CODE = 31;
	public static final String HISTORY_RELOAD = "historyReload";
	public static final int TRACK_SHARE = 1;
	public static final int TRACK_ROUTE_ON = 2;
	/**
	 * Each clock constant equals the hour count it names, so the stored value can be compared
	 * directly with 12 or 24.
	 */
	public static final int HOUR_CLOCK_12 = 12;
	public static final int HOUR_CLOCK_24 = 24;
	public static final String APP_VERSION = "appVersion";
	public static final String FROM_ACTIVITY_URI = "uri";
	/**
	 * FROM_ACTIVITY_POSITION and POSITION both hold "position", so they address the same extra.
	 */
	public static final String FROM_ACTIVITY_POSITION = "position";

	/** variables used for GEOFENCING */
	public static final int DISABLE_MOVEMENT_ALERT = 1;
	/**
	 * The movement-alert values run opposite to a boolean reading: enable is 0 and disable is 1.
	 */
	public static final int ENABLE_MOVEMENT_ALERT = 0;
	public static final String SMARTFENCE = "smartfence";

	public static final String FROM_TAB = "fromTab";
	public static final String PREVIOUS_HISTORY_TABLE = "previousHistoryTable";
	public static final String DEFAULT_CUSTOMER_DEVICE_CAPABILITIES = "000000000000000000000000";
	public static final String HOMEALARM_REMEMBER_ME = "keepMeLoggedIn";



	public static final String HOTSPOT = "hotspot";
	public static final int LOCATE_HISTORY = 3;
	public static final String LOCATE_TABLE = "locateTable";
	/**
	 * "transit", "driving" and "walking" are the travel-mode words that the Google Directions API
	 * accepts in its mode parameter.
	 */
	public static final String PUBLIC_TRANSIT_MODE = "transit";
	public static final String DRIVING_MODE = "driving";
	public static final String WALKING_MODE = "walking";
	/** table name for the status tab */
	public static final String STATUS_TAB_TABLE = "statusTable";
	public static final int GPS_LOCATION = 2;
	public static final String DASHBOARD = "dashboard";
	public static final int BATTERY_ALERT = 4;
	public static final int PREPAID_TERMS_CONDITIONS_DIALOG = 91;
	public static final int APP_MESSAGE_DIALOG = 90;
	public static final int DEFAULT_ERROR_CODE = -1;
	public static final int LOGIN_SUCCESS = 29;
	public static final int LOGIN_ERROR = 5;


	public static final int ALERTS_FETHCED = 6;
	// ////listeners constants
	public static final int ERROR_36_DIALOG = 85;
	public static final int BOOKMARK_DIALOG = 87;
	public static final int SHARE_DIALOG = 3;
	public static final int VEHICLE_NAME_CHANGE_DIALOG = 2;
	public static final int HELP_CTRL = 5;
	public static final int NO_RESPONSE_BLUETOOTH_ONLY_BT = 8;
	public static final int SETTNGS_CTRL = 6;
	public static final int MYACCOUNT = 14;
	/**
	 * SESSION_TIMEOUT and BLUETOOTH both hold 15, and SHARE_DIALOG shares 3 with SMARTFENCE_MAP,
	 * so a switch over mixed IDs cannot tell these pairs apart.
	 */
	public static final int SESSION_TIMEOUT = 15;
	public static final int BLUETOOTH = 15;
	public static final int SMARTFENCE_MAP = 3;
	public static final int BLUE_TOOTH_LOCK = 20;

	public static final int BLUE_TOOTH_RESPONSE = 21;
	public static final int BLUE_TOOTH_REQUEST = 22;
	/** ALERT Tabs extras */
	public static final int SET_LOCKDOWN_ALERT = 1;
	public static final int SET_SMARTFENCE_ALERT = 2;
	public static final int SET_HOTSPOT_ALERT = 3;
	/**
	 * The connection codes 6, 7 and 4 reuse numbers found in other groups, such as ALERTS_FETHCED
	 * at 6, so they are meaningful only in their own context.
	 */
	public static final int CONNECTION_ATTEMPT_FAILED = 6;
	public static final int CONNECTION_LOST = 7;
	public static final int NO_NETWORK = 4;
	// ////Tracker variables
	public final static String TRACK_SMARTFENCE_ALERT_CREDENTIALS = "TrackSmartFenceAlert";
	public final static String TRACK_LOCKDOWN_ALERT_CREDENTIALS = "TrackLockDownAlert";
	public final static String TRACK_HOTSPOT_ALERT_CREDENTIALS = "TrackHotspotAlert";
	public final static String TRACK_SPEED_ALERT_CREDENTIALS = "TrackSpeedAlert";

	public final static String NOT_AVAILABLE = "NOT AVAILABLE";
	public static final String HOME_CARMOTION = "homeCarMotion";
	public static final int FORGOT_PASSWORD_DIALOG = 5;
	public static final String EVERYDAY = "everyday";

	public static final String BACK = "back_clicked";
	/**
	 * The stored value is "roaadsideassistance", and comparisons match that exact text.
	 */
	public static final String ROADSIDE_ASSISTANCE = "roaadsideassistance";
	public static final String DRIVER_SAFETY = "driversafety";
	public static final String TEXT_NOTIFICATION = "textnotification";
	public static final String USER_CONFIRMATION = "userconfirmation";
	public static final String LOCKDOWN = "lockdown";
	public static final String SMART_SCHEDULE_LATITUDE = "smartschedulelatitude";
	public static final String SMART_SCHEDULE_LONGITUDE = "smartschedulelongitude";
	public static final String DIRECTIONS_FROM_HERE = "directions_from_here";
	public static final String DIRECTIONS_TO_HERE = "directions_to_here";
	public static final String GEO_POINT = "geoPoint";
	public static final String GEO_LATITUDE = "latitude";
	public static final String GEO_LONGITUDE = "longitude";
	public static final String CONTACTS = "contacts";
	public static final String HEADING = "heading";
	public static final String SPEED = "speed";
	public static final String TIME_OF_FIX = "TimeOfFix";
	/**
	 * String.format fills the five %s placeholders in order: origin latitude, origin longitude,
	 * destination latitude, destination longitude, then a travel-mode word. The sensor flag is
	 * fixed to true.
	 */
	public static final String GOOGLE_DIRECTION_API = "http://maps.googleapis.com/maps/api/directions/json?origin=%s,%s&destination=%s,%s&sensor=true&mode=%s";
	// Android ID
	public static String ANDROID_ID = "android_id";
	public static final String START_TIME = "startTime";
	public static final String END_TIME = "endTime";
	public static final String DATE = "date";
	public static final String START_DATE = "startDate";
	public static final String END_DATE = "endDate";
	public static final String ICONS_ORDER = "icons_order";
	public static final String INTERNATIONAL_ICON_ORDER = "international_icon_order";
	public static final String NON_INTERNATIONAL_ICON_ORDER = "non_international_icon_order";
	public static final int SMART_PARK_OPTIONS = 19;
	public static final String VIEW_CONTACT = "view_contact";
	/**
	 * The route choices are ints 1 to 3, and nothing in this class ties them to the mode strings
	 * above.
	 */
	public static final int ROUTE_BY_CAR = 1;
	public static final int ROUTE_BY_WALK = 2;
	public static final int ROUTE_BY_PUBLIC_TRANSIT = 3;
	public static final String SHOW_DIRECTION_OPTION = "show_direction_option";

	public static final String DEALERBUY = "dealerbuy";
	public static final String BLUETOOTH_WORKAROUD = "is_workaround";
	/** Variable Pushnotification */
	public static final String PARSE_RESPONSE = "parse_response";
	public static final int TEXT_NOTIFICATION_MESSAGE = 28;
	public static final int TEXT_NOTIFICATION_EMAIL = 25;
	public static final int TEXT_NOTIFICATION_SMS = 26;
	public static final int SERVICE_EXPIRED = 45;

	public static final String PASSWORD = "pwd";

	/**
	 * The acceptance values are the strings "yes" and "no", so they need equals rather than == to
	 * compare reliably.
	 */
	public static final String ACCEPTED_CONDITIONS = "yes";
	public static final String NOT_ACCEPTED_CONDITIONS = "no";
	public static final String ACCEPT_TERMS = "terms";
	public static final int ALERT_LEAVING_CONFIRMATION_MESSAGE = 14;
	public static final String ALERT_SIZE = "alert_size";
	public static final int ALERT_TAB_CLEAR = 16;
	public static final int BTPKE_DIALOG_WITH_OK = 75;

	// CDAS status codes
	public static final int CDAS_STATUS_CODE_600 = 600;
	public static final int CDAS_STATUS_CODE_601 = 601;
	public static final int CDAS_STATUS_CODE_602 = 602;
	public static final int CDAS_STATUS_CODE_603 = 603;
	public static final int CDAS_STATUS_CODE_604 = 604;
	public static final int CDAS_STATUS_CODE_605 = 605;
	public static final int CDAS_STATUS_CODE_606 = 606;
	public static final int CDAS_STATUS_CODE_698 = 698;
	public static final int CDAS_STATUS_CODE_699 = 699;
	// CDAS header names
	public static final String CDAS_XDEI_AUTH_KEY = "x-dei-auth-key";
	public static final String CDAS_XDEI_SEC_CODE = "x-dei-sec-code";
	public static final String CDAS_XDEI_SESS_ID = "x-dei-sess-id";

	public static final int CHANGE_PASSWORD_DIALOG = 4;
	public static final String CODE_READER_URI = "codeReaderURI";
	public static final int CONTACTS_DIALOG = 21;
	public static final int CURRENT_LOCATION = 1;
	public static final String DATE_FORMAT = "EEE, MMM dd, yyyy";
	/**
	 * 2 PM formats as "02:00:00 PM" with the 12-hour server pattern and as "14:00:00" with
	 * DATE_FORMAT_SERVER, so a server time has to be parsed with the pattern that produced it.
	 */
	public static final String DATE_FORMAT_12_SERVER = "yyyy-MM-dd hh:mm:ss a";
	public static final String DATE_FORMAT_SERVER = "yyyy-MM-dd HH:mm:ss";
	public static final String DTC_ALERT = "DTC ALERT";
	public static final String DTC_ID_VALUE = "dtc_id_value";
	public static final String DTC_REQUEST = "DTC REQUEST";
	public static final String EMAIL_VALID = "Please enter a valid Email Address.";
	public static final String PHONENUMBER_VALID = "Please enter a valid Phone Number.";
	public static final String ERROR = "error";
	public static final String EVENT_CODE = "eventcode";
	public static final String FROM_VIPERCONNECT = "fromviperconnect";
	public static final int GEODISABLE_LEAVING_CONFIRMATION_MESSAGE = 78;
	public static final String HOMEALARM_CREDENTIALS = "HomeControlCredentials";
	public static final int HOME_CTRL = 1;
	/**
	 * The database pattern does not pad month or day, so month 9 writes "9" and month 10 writes
	 * "10", and such strings do not sort by date. The display pattern (MM/dd) and server pattern
	 * (M/d) also differ, so converting means parsing with one and formatting with the other.
	 */
	public static final String INSTALLATION_DATE_FORMAT_DB = "yyyy-M-d";
	public static final String INSTALLATION_DATE_FORMAT_DISPLAY = "MM/dd/yyyy";
	public static final String INSTALLATION_DATE_FORMAT_SERVER = "M/d/yyyy";
	public static final String LAST_ALERT_TIME = "lastAlertTime";
	public static final String LAST_SERVER_CALL_TIME = "lastServerCallTime";
	public static final int MAKEANOTE = 4;
	public static final int MAY_BE_LATER = 35;
	public static final String NEVER = "Never";
	public static final int NO_LOGIN_MODE = 1;
	public static final int NO_RESPONSE_BLUETOOTH_DUAL = 9;
	public static final int PARKED_LOCATION = 20;
	public static final int PARKING_METER_CTRL = 11;
	public static final String PLAN_NAME = "planName";
	public static final int REFER_A_FRIEND = 10;
	public static final int REPEAT_NEVER = 11;
	public static final int REPEAT_OPTION = 2;
	public static final int REPEAT_WEEKLY = 12;
	public static final int WEEKLY_OPTION = 1;
	public static final String SET_ALERT = "Alert";
	public static final String SET_METER = "setMeter";
	public static final String SHORT_NAME = "shortName";
	public static final String SHOULD_NOTIFY = "isNotify";
	public static final String SLEEP = "SLEEP";
	public static final String SMARTPARK_CONFIRMATION = "isCarFinder";
	public static final int SMART_FENCE_CLEAR = 33;
	public static final int SMART_FENCE_SUCCESS_ID = 34;
	public static final String STATUS_TIMESTAMP_VALUE = "timeStampValue";
	public static final int TERMS_CONDITIONS_DIALOG = 6;
	public static final String TIME_FORMAT_DISPLAY = "HH:mm";
	public static final int UNITS_SETTINGS = 0;
	public static final int UNITS_TRACK = 1;
	public static final String UPDATE_TIME = "updatetime";
	public static final int VALID_APP_MESSAGE_STATUS_CODE = 89;
	public static final int VEHICLE_NAME_GEOCHANGE_DIALOG = 79;
	public static final String VIPERHOMELOGIN = "viperhomelogin";
	public static final String WEB_PORTAL = "webportalUrl";
	public static final String WHICH_TAB_GROUP = "whichTabGroup";
	public static final int WRONG_AUTHENTICATION = 3;

	// Speed alert choices
	public static String[] speedMilesArray = {"40", "45", "50", "55", "60", "65", "70", "75", "80", "85", "90", "95",
			"100"};
	/**
	 * Mile choices run 40 to 100 in steps of 5 (13 entries), and kilometer choices run 60 to 150
	 * in steps of 10 (10 entries), so an index into one list does not pick a matching speed in the
	 * other. Neither array is final, so writing an element changes it for every reader.
	 */
	public static String[] speedKiloMetersArray = {"60", "70", "80", "90", "100", "110", "120", "130", "140", "150"};
	/**
	 * appName is a non-final static, so whichever class assigns it sets it for the whole process.
	 */
	public static String appName = "";

}
