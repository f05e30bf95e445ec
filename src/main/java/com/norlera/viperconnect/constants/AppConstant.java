/*
 * Holds the app-wide constants: panel arm-state codes, date patterns, shared-preference keys, HTTP
 * header names with their fixed values, and form-body field prefixes. It also holds device command
 * class and command names with switch levels, bundled page URLs, and IDs for the more menu. The
 * strings are compared with stored values or concatenated into requests, so changing one changes
 * every key or piece of request text built from it.
 */
package com.norlera.viperconnect.constants;

public class AppConstant {
	/**
	 * Arm states: disarmed is 1, armed stay is 2 and armed away is 3; the values are distinct, so
	 * they can be compared with == or used as switch cases.
	 */
	public static final int ARMED_STAY = 2;
	public static final int ARMED_AWAY = 3;
	public static final int DISAARMED = 1;
	/**
	 * SimpleDateFormat pattern with full weekday, short month, two-digit day, four-digit year and
	 * a 12-hour clock with seconds and an AM/PM marker.
	 */
	public static final String DISPLAY_DATE_FORMAT = "EEEE, MMM dd, yyyy hh:mm:ss a";
	public static final String TERMS = "terms";
	public static final String DEMO = "demo";
	public static final String PASSWORD = "password";
	public static final String USER_NAME = "username";
	/**
	 * Starts with a space so it can be appended straight after a column name in an ORDER BY; for
	 * example "name" plus this gives "name COLLATE LOCALIZED ASC", using the locale-aware
	 * collation that Android registers for SQLite.
	 */
	public static final String COLLATE_LOCALIZED_ASC = " COLLATE LOCALIZED ASC";
	public static final String DATE_FORMAT = "yyyy-MM-dd";
	public static final String START_SCREEN = "startscreen";
	public static final String LOGINID = "loginid";
	public static final String PANELID = "panelID";
	public static final String LOGIN = "login";
	public static final String STATUS = "Status";
	public static final String SIZE = "Size";
	public static final String SCALE = "Scale";
	public static final String PRECISION = "Precision";
	public static final String FROMDATE = "fromdate";
	public static final String TODATE = "todate";
	public static final String UNITS_OF_MEASUREMENT = "unitsofmeasurment";
	public static final String Door_Lock_Mode_SECURED = "Secured";
	public static final String Door_Lock_Mode_UNSECURED = "Unsecured";
	public static final String ARM_TYPE = "ArmType";
	/**
	 * The server pattern uses the 24-hour HH, unlike the display pattern's hh with an a marker,
	 * and it puts the date first with dashes.
	 */
	public static final String DATE_FORMAT_SERVER = "yyyy-MM-dd HH:mm:ss";
	public static final String VALUE = "Value";
	public static final String VIPER_HOME_CREDENTIALS = "viperhome_credentials";
	/**
	 * The literal text "null", for comparing against values that arrive as that string rather than
	 * as a Java null reference.
	 */
	public static final String IS_NULL = "null";
	/**
	 * Unlike its neighbours, this field is not final, so any code can reassign it.
	 */
	public static String ANDROID_ID = "android_id";
	public static final String USERCODE = "usercode";
	public static final String DONT_SHOW_AGAIN = "DontShowAgain";
	/**
	 * Names of HTTP request headers; the values sent with them are defined further down, from
	 * APPBRAND to ACCEPT.
	 */
	public static final String Accept_HEADER = "Accept";
	public static final String CONNECTION_HEADER = "Connection";
	public static final String HANDSET_HEADER = "x-dei-handset-id";
	public static final String CONTENT_TYPE_HEADER = "Content-Type";
	public static final String APPTOKEN_HEADER = "x-dei-app-token";
	public static final String APPBRAND_HEADER = "x-dei-app-brand";
	public static final String APPVERSION_HEADER = "x-dei-app-version";
	public static final String PLATFORM_HEADER = "x-dei-app-platform";
	public static final String APPBRAND = "ViperConnect";
	public static final String CONTENT_TYPE_URLENCODED = "application/x-www-form-urlencoded";
	public static final String CONTENT_TYPE = "application/json; charset=UTF-8";
	public static final String APPVERSION = "1.0";
	public static final String PHONETYPE = "2";
	public static final String CONNECTION = "keep-alive";
	public static final String PLATFORM = "Android";
	public static final String ACCEPT = "application/json";
	public static final String OFFLINE = "Offline";
	public static final String ERROR_CODE = "error_code";
	/**
	 * Form-body fragments. Those without a leading ampersand (password, deviceType, deviceId,
	 * cameraId, videoSessionId) open a body. The ampersand-prefixed ones follow them, so
	 * "password=" + p + "&panelId=" + id yields "password=p&panelId=id".
	 */
	public static final String PASSWORD_HEADER = "password=";
	public static final String PANNEL_HEADER = "&panelId=";
	public static final String PUSHTOKEN_HEADER = "&pushToken=";
	public static final String PHONETYPE_HEADER = "&phoneType=";
	/**
	 * Kept as a string so it can be concatenated directly into a request without conversion.
	 */
	public static final String EVENTS_LIMIT = "100";
	public static final String VIDEO_SESSION_ID = "videoSessionID";
	public static final String PINCODE_HEADER = "&pinCode=";
	public static final String FROM_DATE_HEADER = "&fromDate=";
	public static final String TO_DATE_HEADER = "&toDate=";
	public static final String ACTIONS_HEADER = "&Actions=";
	public static final String EMAIL_HEADER = "&email=";
	/**
	 * Switch levels are sent as strings: 255 for on and 0 for off, while a dimmer is switched on
	 * with 99.
	 */
	public static final String SWITCH_ON_VAVLUE = "255";
	public static final String SWITCH_OFF_VALUE = "0";
	public static final String Door_Lock_Mode_VALUE = "Door Lock Mode";
	public static final String SWITCH_ON = "On";
	public static final String SWITCH_OFF = "Off";
	public static final String DIMMER_ON_VALUE = "99";
	public static final String SWITCH_VALUE = "Value";
	public static final String NUMBER_EVENTS_HEADER = "&NumberOfEvents=";
	public static final String DEVICETYPE_HEADER = "deviceType=";
	public static final String DEVICEID_HEADER = "deviceId=";
	public static final String ISFORCED_HEADER = "&isForced=";
	public static final String CONTACTS = "&Contacts=";
	public static final String PARTITION_HEADER = "&partition=";
	public static final String EMAIL_BODY_HEADER = "&emailBody=";
	public static final String EMAIL_SUBJECT_HEADER = "&emailSubject=";
	public static final String TO_EMAIL_ADDRESS_HEADER = "&toEmailAddress=";
	public static final String ATTCHMENT_NAME_HEADER = "&attachmentName=";
	public static final String EVENT_TYPE_LIST_HEADER = "&eventTypeList=";
	public static final String ACCEPT_TERMS_VIPERHOME = "yes";
	public static final String SWITCH_BINARY_SET = "BASIC_SET";
	public static final String IDS = "&ids=";
	public static final String LONGITUDE = "&lon=";
	public static final String LATITUDE = "&lat=";
	/**
	 * The intro screen reads these four int values and copies them into default preferences under
	 * the matching keys ending in Y before it starts RootTab.
	 */
	public static final String HOMELOCATION = "homelocation";
	public static final String APPLOCATION = "applocation";
	public static final String CARSLOCATION = "carlocation";
	public static final String PERSONALLOCATION = "personallocation";
	public static final String MODE = "Mode";
	public static final String PRECISION_SCALE_SIZE = "PrecisionScaleSize";
	public static final String FAN_LEVEL = "FanLevel";
	public static final String HEAT = "Heat";
	public static final String COOL = "Cool";
	public static final String SET_POINT_TYPE = "Setpoint Type";
	public static final String FAN_MODE = "Fan Mode";
	public static final String TIME_DELAY = "TimeDelay";
	public static final String SHOW_OVERLAY = "showoverlay";
	public static final String SYSTEM_STATES = "SystemStates";
	public static final String COMMAND_CLASS_THERMOSTAT_SETPOINT = "COMMAND_CLASS_THERMOSTAT_SETPOINT";
	public static final String COMMAND_CLASS_THERMOSTAT_MODE = "COMMAND_CLASS_THERMOSTAT_MODE";
	public static final String COMMAND_CLASS_THERMOSTAT_FAN_MODE = "COMMAND_CLASS_THERMOSTAT_FAN_MODE";
	public static final String COMMAND_CLASS_DOOR_LOCK = "COMMAND_CLASS_DOOR_LOCK";
	public static final String COMMAND_CLASS_SWITCH_MULTILEVEL = "COMMAND_CLASS_SWITCH_MULTILEVEL";
	public static final String COMMAND_CLASS_BASIC = "COMMAND_CLASS_BASIC";
	public static final String DIMMER_DURATION = "DimmingDuration";
	public static final String SWITCH_MULTILEVEL_SET = "SWITCH_MULTILEVEL_SET";
	public static final String DOOR_LOCK_OPERATION_SET = "DOOR_LOCK_OPERATION_SET";
	public static final String THERMOSTAT_SETPOINT_SET = "THERMOSTAT_SETPOINT_SET";
	public static final String THERMOSTAT_MODE_SET = "THERMOSTAT_MODE_SET";
	public static final String THERMOSTATE_FAN_MODE_SET = "THERMOSTAT_FAN_MODE_SET";
	public static final String CAMERA_ID_HEADER = "cameraId=";
	public static final String VIDEO_SESSION_ID_HEADER = "videoSessionId=";
	public static final String SELECTED_DEVICE = "SelectedDevice";
	public static final String SELECTED_EVENTS = "SelectedEvents";
	public static final String ALLITEMS_CHECKED_DEVICES = "checkedallitemsdevices";
	public static final String ALLITEMS_CHECKED_EVENTS = "checkedallitemsevents";
	public static final String NORAML = "0";
	/**
	 * Three states for an image refresh; NONE is separate from NOTAVAILABLE, so a missing image
	 * and no refresh at all can be told apart.
	 */
	public static enum REFRESH_IMAGE_STATUS {
		AVAILABLE, NOTAVAILABLE, NONE
	}
	public static final String DEVICE_NAME_LIST_HEADER = "&deviceNameList=";
	public static final String DEFAULD_TERMS_LOCATION_VIPER = "file:///android_asset/ViperHome_TC.html";
	public static final String ABOUT_US="file:///android_asset/about.html";
	public static final String MORE_ICONS_ORDER="more_icon_order";
	/**
	 * IDs 1 to 4 for the more menu items, kept alongside the MORE_ICONS_ORDER preference key.
	 */
	public static final int MORE_DEVICES_ID=1;
	public static final int MORE_STORE_ID=2;
	public static final int MORE_SETTINGS_ID=3;
	public static final int MORE_ABOUT_ID=4;
	public static final String ALARM_STATE="Alarmstate";
}
