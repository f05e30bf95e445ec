/*
 * Gives screen fragments a shared base for moving between screens, storing the logged-in user's
 * settings, and turning numeric codes from the panel API into messages and images. Navigation puts
 * the new screen in R.id.main_fragment and records each step on the back stack, which the pop
 * helpers later unwind. All three preference methods use one store, "viperhome_credentials",
 * reached through the application context, so a value written by one fragment is seen by all of
 * them. The three query builders read password, username and usercode from that store and join
 * them with DataCache.panelID. A code with no match gives an empty message or a 0 image id, not an
 * error.
 */
package com.norlera.viperconnect.viperconnectutils;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateFormat;
import android.view.View;

import com.norlera.viperconnect.R;
import com.norlera.viperconnect.ViperHomeApplication;
import com.norlera.viperconnect.constants.DataCache;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import com.norlera.viperconnect.constants.DialogConstants;

/**
 * Helper class used to
 * i) Add and remove fragments from the fragment manager
 * ii) Getting and Setting shared preference values
 * iii) Setting and Displaying image and display message
 */

@SuppressLint("SimpleDateFormat")
public abstract class FragmentHelper extends Fragment {
	
	/**
	 * Not assigned in this class, so it stays null unless a subclass sets it.
	 */
	protected View mView;
	
	
	
	/**
	 * The framework recreates fragments through a public no-argument constructor, so subclasses
	 * rely on this one existing.
	 */
	public FragmentHelper() {
	}

	/**Adding fragments to the fragment manager
	 * @param fragment
	 */
	protected void add(Fragment fragment) {
		// getFragmentManager is null while the fragment is detached, so this must run while it is
		// attached.
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		// replace removes whatever fragments sit in the main container before it adds the new one,
		// so only one screen is shown there at a time.
		fragmentTransaction.replace(R.id.main_fragment, fragment);
		// The back stack entry is named by the calling fragment's tag, which may be null. Pressing
		// back reverses the replace and brings the caller back.
		fragmentTransaction.addToBackStack(this.getTag());
		 fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		// commit is asynchronous, so the new fragment is not in place when this method returns.
		fragmentTransaction.commit();
	}

	/**Setting Shared preference values
	 * @param key
	 * @param value
	 * @param dt
	 */
	protected void writeSharedPrefValue(String key, Object value, dataTypes dt) {
		// Mode 0 is Context.MODE_PRIVATE.
		SharedPreferences.Editor editor = ViperHomeApplication.getAppContext().getSharedPreferences("viperhome_credentials", 0).edit();
		// value must be a Boolean for booleanValue, an Integer for intValue and a String otherwise.
		// A mismatch throws ClassCastException at the cast.
		switch (dt) {
		case booleanValue:
			editor.putBoolean(key, (Boolean) value);
			break;
		case StringValue:
			editor.putString(key, (String) value);
			break;
		case intValue:
			editor.putInt(key, (Integer) value);
			break;
		default:
			editor.putString(key, (String) value);
			break;
		}
		// commit writes to disk synchronously and returns its success flag, which is ignored here.
		// A later getSharedPrefValue therefore sees the new value at once.
		editor.commit();
	}

	/**
	 * Selects which typed getter or setter the preference helpers use. Callers must pass the same
	 * constant to write and read a key.
	 */
	public enum dataTypes {
		booleanValue, StringValue, intValue
	}

	/**Getting Shared Preference values
	 * @param key
	 * @param dt
	 * @return
	 */
	protected Object getSharedPrefValue(String key, dataTypes dt) {
		// Opens the same store that writeSharedPrefValue and removeSharedPrefValue use.
		SharedPreferences prefs = ViperHomeApplication.getAppContext().getSharedPreferences("viperhome_credentials", 0);

		Object value = null;

		// The result is boxed, so callers cast it back. A missing key gives false, "" or -1. For
		// example, an unset "usercode" read as StringValue returns "". A key stored with a
		// different type than requested makes the typed getter throw ClassCastException.
		switch (dt) {
		case booleanValue:
			value = prefs.getBoolean(key, false);
			break;
		case StringValue:
			value = prefs.getString(key, "");
			break;
		case intValue:
			value = prefs.getInt(key, -1);
			break;
		default:
			value = prefs.getString(key, "");
			break;
		}
		return value;
	}

	/**Removing the shared preference value
	 * @param key
	 */
	protected void removeSharedPrefValue(String key) {
		// Removing a key that is absent is harmless. A later read then returns the default from
		// getSharedPrefValue.
		SharedPreferences.Editor editor = ViperHomeApplication.getAppContext().getSharedPreferences("viperhome_credentials", 0).edit();
		editor.remove(key);
		editor.commit();
	}
	
	/**Display the message with pop up messages
	 * @param source
	 * @param handler
	 * @param dialogmessage
	 * @param dialogtitle
	 */
	public void shodialog(int source, Handler handler, String dialogmessage, String dialogtitle) {

		// The handler and the source constant go to the dialog as they are. ErrorHandling passes a
		// null handler.
		ShowDialog confirmationDialog = ShowDialog.newInstance(source, handler, dialogmessage, dialogtitle);
		// The dialog is shown with a null tag, so it cannot be found again by tag.
		confirmationDialog.show(getFragmentManager(), null);
	}
	
	/**Display the error message from the API
	 * @param errorCode
	 */
	protected void ErrorHandling(int errorCode)
	{
		// Stays empty for any code without a case, for example 3 or 50, and the dialog is still
		// shown with an empty message.
		String sDialogMessage = "";
		// Never changed below, so every error dialog opened here has an empty title.
		String sDialogTitle = "";

		switch (errorCode) {
		case 0:
			sDialogMessage = ViperHomeApplication.getAppContext().getString(
					R.string.login_success);
			break;
		case 1:
			sDialogMessage = ViperHomeApplication.getAppContext().getString(
					R.string.general_message);
			break;
		case 2:
			sDialogMessage = ViperHomeApplication.getAppContext().getString(
					R.string.login_invalid_password);
			break;
		case 11:
			sDialogMessage = ViperHomeApplication.getAppContext().getString(
					R.string.result_code_lockout);
			break;
		case 12:
			sDialogMessage = ViperHomeApplication.getAppContext().getString(
					R.string.armfailed_illegal_partition);
			break;
		case 13:
			sDialogMessage = ViperHomeApplication.getAppContext().getString(
					R.string.armfailed_openzone);
			break;
		case 14:
			sDialogMessage = ViperHomeApplication.getAppContext().getString(
					R.string.armfailed_openzone_tamper);
			break;
		case 15:
			sDialogMessage = ViperHomeApplication.getAppContext().getString(
					R.string.armfailed_open_keypad_tamper);
			break;
		case 16:
			sDialogMessage = ViperHomeApplication.getAppContext().getString(
					R.string.armfailed_open_tagreader_tamper);
			break;
		case 17:
			sDialogMessage = ViperHomeApplication.getAppContext().getString(
					R.string.armfailed_open_siren_tamper);
			break;
		case 18:
			sDialogMessage = ViperHomeApplication.getAppContext().getString(
					R.string.armfailed_failed_different_partition);
			break;
		case 19:
			sDialogMessage = ViperHomeApplication.getAppContext().getString(
					R.string.armfailed_maintenance_session);
			break;
		case 22:
			sDialogMessage = ViperHomeApplication.getAppContext().getString(
					R.string.login_panel_notconnected);
			break;
		case 23:
			// Unlike the other cases, this reads the string through the fragment, which needs it
			// to be attached to an activity. The other cases use the application context.
			sDialogMessage = getString(R.string.armfailed_nodevice_toaram);

			break;
		case 26:
			sDialogMessage = ViperHomeApplication.getAppContext().getString(
					R.string.armfailed_device_tamper);
			break;
		case 28:
			sDialogMessage = ViperHomeApplication.getAppContext().getString(
					R.string.login_invalid_usercode);
			break;
		case 29:
			sDialogMessage = ViperHomeApplication.getAppContext().getString(
					R.string.login_invalid_username);
			break;
		case 51:
			sDialogMessage = ViperHomeApplication.getAppContext().getString(
					R.string.response_1);
			break;

		}
		// This runs for every code, including 0, so a success code also opens a dialog with an OK
		// button.
		this.shodialog(DialogConstants.GENERAL_DIALOG_WITH_OK, null, sDialogMessage, sDialogTitle);
	}
	
	
	
	/**Getting device image
	 * @param type
	 * @return
	 */
	protected int getDeviceImage(int type) {
		// Unknown types keep 0, which is not a valid resource id, so callers must handle a 0
		// result.
		int img = 0;
		switch (type) {
		case 1:
			img = R.drawable.device_motion_sensor;
			break;
		case 2:
			img = R.drawable.device_window_door_sensor;
			break;
		// These five types share the keyfob image. For example, type 15 falls through to it, while
		// type 3 matches nothing and returns 0.
		case 18:
		case 15:
		case 16:
		case 201:
		case 8:
			img = R.drawable.device_keyfob;
			break;
		case 24:
			img = R.drawable.device_siren;
			break;
		case 38:
			img = R.drawable.device_camera;
			break;
		case 116:
			img=R.drawable.devices_zwave;
		}
		return img;
	}
	
	/**Getting Event history image
	 * @param type
	 * @return
	 */
	 protected int getEventHistoryImage(int type)
	    {
	    	// Codes without a case keep 0. Examples are 4, 30 to 34, 313 and 409.
	    	int img=0;
	        switch (type)
	        {
		        case 1:
		        	img=R.drawable.history_alarm_tripped;
		        	break;
		        case 2:
		        	img=R.drawable.history_disarm;
		        	break;
		        case 3:
		        	img=R.drawable.history_alarm_tripped;
		        	break;
		        case 5:
		        	img=R.drawable.history_disarm;
		        	break;
		        case 6:
		        	img=R.drawable.history_panel;
		        	break;
		        case 7:
		        	img=R.drawable.history_panel;
		        	break;
		        case 8:
		        	img=R.drawable.history_alarm_tripped;
		        	break;
		        case 9:
		        	img=R.drawable.history_disarm;
		        	break;
		        case 10:
		        	img=R.drawable.history_disarm;
		        	break;
		        case 11:
		        	img=R.drawable.history_alarm_tripped;
		        	break;
		        case 12:
		        	img=R.drawable.history_disarm;
		        	break;
		        case 13:
		        	img=R.drawable.history_panel;
		        	break;
		        case 14:
		        	img=R.drawable.history_panel;
		        	break;
		        case 15:
		        	img=R.drawable.history_alarm_tripped;
		        	break;
		        // This fall-through run and the similar groups below map a block of codes to one
		        // image. For example, 305 gives history_panel and 858 gives history_camera.
		        case 16:
		        	img=R.drawable.history_panel;
		        	break;
		        case 17:
		        	img=R.drawable.history_panel;
		        	break;
		        case 18:
		        	img=R.drawable.history_panel;
		        	break;
		        case 19:
		        	img=R.drawable.history_panel;
		        	break;
		        case 20:
		        	img=R.drawable.history_alarm_tripped;
		        	break;
		        case 21:
		        	img=R.drawable.history_siren;
		        	break;
		        case 22:
		        	img=R.drawable.history_windowsensor;
		        	break;
		        case 23:
		        	img=R.drawable.history_alarm_tripped;
		        	break;
		        case 24:
		        	img=R.drawable.history_alarm_tripped;
		        	break;
		        case 25:
		        	img=R.drawable.history_siren;
		        	break;
		        case 26:
		        	img=R.drawable.history_disarm;
		        	break;
		        case 27:
		        	img=R.drawable.history_alarm_tripped;
		        	break;
		        case 28:
		        	img=R.drawable.history_disarm;
		        	break;
		        case 29:
		        	img=R.drawable.history_disarm;
		        	break;
		        case 35:
		        	img=R.drawable.history_alarm_tripped;
		        	break;
		        case 36:
		        	img=R.drawable.history_alarm_tripped;
		        	break;
		        case 39://Arm Away
		        	img=R.drawable.history_arm_away;
		        	break;
		        case 40:
		        	img=R.drawable.history_disarm;
		        	break;
		        case 44:
		        	img=R.drawable.history_alarm_tripped;
		        	break;
		        case 51:
		        	img=R.drawable.history_arm_away;
		        	break;
		        case 55:
		        	img=R.drawable.history_custom_alarm;
		        	break;
		        case 56:
		        	img=R.drawable.history_custom_alarm;
		        	break;
		        case 57:
		        	img=R.drawable.history_arm_stay;
		        	break;
		        case 58:
		        	img=R.drawable.history_custom_alarm;
		        	break;
		        case 59://Arm Stay
		        	img=R.drawable.history_arm_stay;
		        	break;
		        case 101:
		        	img=R.drawable.history_alarm_tripped;
		        	break;
		        case 102:
		        	img=R.drawable.history_disarm;
		        	break;
		        case 103:
		        	img=R.drawable.history_disarm;
		        	break;
		        case 104:
		        	img=R.drawable.history_alarm_tripped;
		        	break;
		        case 105:
		        	img=R.drawable.history_disarm;
		        	break;
		        case 106:
		        	img=R.drawable.history_disarm;
		        	break;
		        case 107:
		        	img=R.drawable.history_alarm_tripped;
		        	break;
		        case 108:
		        	img=R.drawable.history_disarm;
		        	break;
		        case 109:
		        	img=R.drawable.history_disarm;
		        	break;
		        case 110:
		        	img=R.drawable.history_alarm_tripped;
		        	break;
		        case 111:
		        	img=R.drawable.history_disarm;
		        	break;
		        case 112:
		        	img=R.drawable.history_alarm_tripped;
		        	break;
		        case 113:
		        	img=R.drawable.history_disarm;
		        	break;
		        case 114:
		        	img=R.drawable.history_disarm;
		        	break;
		        case 150:
		        	img=R.drawable.history_alarm_tripped;
		        	break;
		        case 151:
		        	img=R.drawable.history_disarm;
		        	break;
		        case 152:
		        	img=R.drawable.history_disarm;
		        	break;
		        case 153:
		        	img=R.drawable.history_alarm_tripped;
		        	break;
		        case 155:
		        	img=R.drawable.history_disarm;
		        	break;
		        case 201:
		        	img=R.drawable.history_sensor;
		        	break;
		        case 202:
		        	img=R.drawable.history_disarm;
		        	break;
		        case 203:
		        	img=R.drawable.history_low_battery;
		        	break;
		        case 204:
		        	img=R.drawable.history_disarm;
		        	break;
		        case 205:
		        	img=R.drawable.history_low_battery;
		        	break;
		        case 206:
		        	img=R.drawable.history_disarm;
		        	break;
		        case 207:
		        	img=R.drawable.history_sensor;
		        	break;
		        case 208:
		        	img=R.drawable.history_panel;
		        	break;
		        case 209:
		        	img=R.drawable.history_panel;
		        	break;
		        case 210:
		        	img=R.drawable.history_sensor;
		        	break;
		        case 211:
		        	img=R.drawable.history_sensor;
		        	break;
		        case 212:
		        	img=R.drawable.history_disarm;
		        	break;
		        case 213:
		        	img=R.drawable.history_alarm_tripped;
		        	break;
		        case 214:
		        	img=R.drawable.history_disarm;
		        	break;
		        case 217:
		        	img=R.drawable.history_panel;
		        	break;
		        case 301:
		        case 302:
		        case 303:
		        case 304:
		        case 305:
		        case 306:
		        case 307:
		        case 308:
		        	img=R.drawable.history_panel;
		        	break;
		        case 309:
		        	img=R.drawable.history_windowsensor;
		        	break;
		        case 310:
		        	img=R.drawable.history_panel;
		        	break;
		        case 311:
		        	img=R.drawable.history_panel;
		        	break;
		        case 312:
		        	img=R.drawable.history_alarm_tripped;
		        	break;
		        case 314:
		        	img=R.drawable.history_low_battery;
		        	break;
		        case 315:
		        	img=R.drawable.history_panel;
		        	break;
		        case 401:
		        case 402:
		        case 403:
		        case 404:
		        case 405:
		        case 406:
		        case 407:
		        case 408:
		        case 410:
		        case 411:
		        case 412:
		        	img=R.drawable.history_camera;
		        	break;
		        case 501:
		        case 502:
		        case 503:
		        case 504:
		        	img=R.drawable.history_panel;
		        	break;
		        case 510:
		        case 511:
		        	img=R.drawable.history_windowsensor;
		        	break;
		        case 703:
		        case 704:
		        case 705:
		        case 706:
		        	img=R.drawable.history_panel;
		        	break;
		        case 801:
		        case 802:
		        case 803:
		        	img=R.drawable.history_panel;
		        	break;
		        case 850:
		        case 851:
		        case 852:
		        case 853:
		        case 854:
		        case 855:
		        case 856:
		        case 857:
		        case 858:
		        case 859:
		        case 860:
		        case 861:
		        case 862:
		        case 863:
		        case 864:
		        case 865:
		        case 866:
		        case 867:
		        case 868:
		        case 869:
		        	img=R.drawable.history_camera;
		        	break;
		        case 901:
		        case 902:
		        case 903:
		        	img=R.drawable.history_new_user;
		        	break;
		        case 904:
		        case 905:
		        case 906:
		        	img=R.drawable.history_panel;
		        	break;
		        case 907:
		        case 908:
		        case 909:
		        	img=R.drawable.history_keyfob;
		        	break;
		        case 910:
		        case 911:
		        	img=R.drawable.history_siren;
		        	break;
		        case 912:
		        case 913:
		        case 914:
		        case 915:
		        case 916:
		        case 917:
		        case 918:
		        case 919:
		        case 920:
		        case 921:
		        	img=R.drawable.history_panel;
		        	break;
		        case 922:
		        case 923:
		        case 924:
		        	img=R.drawable.history_ui_switch;
		        	break;
		        case 1000:
		        case 1001:
		        case 1002:
		        	img=R.drawable.history_new_user;
		        	break;
		        case 1010:
		        	img=R.drawable.history_sensor;
		        	break;
		        case 1020:
		        	img=R.drawable.history_siren;
		        	break;
		        case 1101:
		        case 1102:
		        case 1103:
		        case 1104:
		        case 1105:
		        case 1106:
		        case 1107:
		        case 1108:
		        case 1109:
		        case 1110:
		        	img=R.drawable.history_panel;
		        	break;
		        case 1863:
		        case 1867:
		        case 1868:
		        	img=R.drawable.history_panel;
		        	break;
		        case 1870:
		        case 1871:
		        	img=R.drawable.history_low_battery;
		        	break;
	        }
	        return img;
	    }
	 
	 /**Getting the logged in user details
	 * @return
	 */
	protected String getUserDetails() {
			// Empty stored values still yield a complete query, for example
			// "password=&panelId=...". The password and email are URL-encoded, and the one-argument
			// encode uses the platform default charset. For example, "a b&c" becomes "a+b%26c".
			String password = (String) getSharedPrefValue("password",
					dataTypes.StringValue);
			String userName = (String) getSharedPrefValue("username",
					dataTypes.StringValue);
			String userCode = (String) getSharedPrefValue("usercode",
					dataTypes.StringValue);
			// The stored value is never null because the getter defaults to "", so encode receives
			// a string.
			String pswd = URLEncoder.encode(password);
			// The pin code and panel id are appended as they are, without encoding.
			return "password=" + pswd + "&panelId=" + DataCache.panelID
					+ "&email=" + URLEncoder.encode(userName) + "&phoneType=2&pinCode=" + userCode;
		}
	 
	 /**
	  * Builds the same query as getUserDetails, but without the phoneType field.
	  */
	 protected String getUserDetailsForAccountPlan() {
			String password = (String) getSharedPrefValue("password",
					dataTypes.StringValue);
			String userName = (String) getSharedPrefValue("username",
					dataTypes.StringValue);
			String userCode = (String) getSharedPrefValue("usercode",
					dataTypes.StringValue);
			String pswd = URLEncoder.encode(password);
			return "password=" + pswd + "&panelId=" + DataCache.panelID
					+ "&email=" + URLEncoder.encode(userName) + "&pinCode=" + userCode;
		}
	 
	 /**
	  * Carries the same values as getUserDetailsForAccountPlan under different key names: "panel"
	  * for the panel id and "pin" for the pin code.
	  */
	 protected String getUserDetailsDCScall() {
			String password = (String) getSharedPrefValue("password",
					dataTypes.StringValue);
			String userName = (String) getSharedPrefValue("username",
					dataTypes.StringValue);
			String userCode = (String) getSharedPrefValue("usercode",
					dataTypes.StringValue);
			String pswd = URLEncoder.encode(password);
			return "password=" + pswd + "&panel=" + DataCache.panelID
					+ "&email=" + URLEncoder.encode(userName) + "&pin=" + userCode;
		}
	 
	 /**
	  * Clears the whole back stack.
	  */
	 protected void backStackRemoved() {
		 FragmentManager backstackfragment = getFragmentManager();
		 // popBackStack is asynchronous, so the count read on each pass keeps its starting value
		 // and one pop is queued per entry. With three entries, three pops are queued, and all run
		 // later.
		 for (int i = 0; i < backstackfragment.getBackStackEntryCount(); i++) {
			 backstackfragment.popBackStack();
		 }
		}	 
	 
	 /**
	  * Counts the entries that add and the pops above have left on this fragment's manager.
	  */
	 protected int getEntryCount(){
		 FragmentManager backstackfragment = getFragmentManager();
		 return backstackfragment.getBackStackEntryCount();
	 }
	 
	 protected void backPressed(){
		 // getActivity is null once the fragment is detached. Only the top entry is popped, and
		 // asynchronously.
		 FragmentManager backFragmentManager=getActivity().getSupportFragmentManager();
		 backFragmentManager.popBackStack();
	 }
	 
	 /**Setting the users timezone 
	 * @param date
	 * @return
	 * @throws ParseException
	 */
	protected String setUserTimeZone(String date) throws ParseException {
         // Uses the default locale, so day and month names must match it. Parsing happens in the
         // default time zone, so no shift between zones happens here.
         SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, MMM dd, yyyy hh:mm:ss a");
         dateFormat.setTimeZone(TimeZone.getDefault());
         Date dateToBeDisplayed=dateFormat.parse(date.trim());
         dateFormat.setTimeZone(TimeZone.getDefault());
         SimpleDateFormat format;
        // In 24-hour mode 03:04:05 PM comes out as 15:04:05 in year-month-day order. Otherwise the
        // output pattern is the same as the input.
        if(is24hour()){
            format= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
         }else{
             format = new SimpleDateFormat("EEEE, MMM dd, yyyy hh:mm:ss a");
         }
         StringBuilder dateWithThreeLetterGMT=new StringBuilder(format.format(dateToBeDisplayed));
         TimeZone tz = TimeZone.getDefault();           
         dateWithThreeLetterGMT.append(" ");
         // The daylight flag comes from the parsed date, so the name fits that moment and not the
         // current time. For example, a summer date in a zone with daylight saving gets the summer
         // abbreviation.
         dateWithThreeLetterGMT.append(tz.getDisplayName(tz.inDaylightTime(dateToBeDisplayed), TimeZone.SHORT));
         return dateWithThreeLetterGMT.toString();
	  }

     /**
      * Follows the device's 12 or 24-hour setting. If the application context is not yet
      * available, it falls back to false, which is the 12-hour format.
      */
     protected boolean is24hour() {
        if(ViperHomeApplication.getAppContext() != null){
            return DateFormat.is24HourFormat(ViperHomeApplication.getAppContext());
        }
        return false;
    }
}
