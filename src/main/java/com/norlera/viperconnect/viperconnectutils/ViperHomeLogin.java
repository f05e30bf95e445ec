/*
 * Logs in to the server off the UI thread with credentials saved in the viperhome_credentials
 * preferences file, then reports a result code through a Handler. doInBackground reads username,
 * password and user code, calls ServerUtils.login, and on a successful response stores the panel
 * id, clears saved selections and registers the push id. onPostExecute turns the response into a
 * single message whose bundle holds "error_code". The three preference helpers all work on the
 * same private preferences file.
 */
package com.norlera.viperconnect.viperconnectutils;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.norlera.viperconnect.ViperHomeApplication;
import com.norlera.viperconnect.constants.DataCache;
import com.norlera.viperconnect.modelclass.LoginResponse;
import com.norlera.viperconnect.serverutils.ServerUtils;
import com.library.directed.android.constants.AppConstants;
import com.library.directed.android.utils.AppUtils;
import com.urbanairship.push.PushManager;

public class ViperHomeLogin extends AsyncTask<LoginResponse, Void, LoginResponse> {

	/**
	 * Receives the single result message sent from onPostExecute, so it must be non-null before
	 * execute is called.
	 */
	private Handler mHandler;
	private FragmentManager mFragmentManager;

	/**
	 * Constructor to call Request
	 * 
	 * @param fragmentManager
	 *            for Showing Dialog box
	 * @param mHandler
	 *            used for handler reference to send the message
	 */
	public ViperHomeLogin(FragmentManager fragmentManager, Handler mHandler) {
		this.mFragmentManager = fragmentManager;
		this.mHandler = mHandler;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected LoginResponse doInBackground(LoginResponse... params) {
		
		// A key that was never saved comes back as "" from getSharedPrefValue, so login is still
		// attempted with empty strings.
		String usern = (String) getSharedPrefValue("username",FragmentHelper.dataTypes.StringValue);
		String password =(String)getSharedPrefValue("password",FragmentHelper.dataTypes.StringValue);
		String userCode = (String)getSharedPrefValue("usercode",FragmentHelper.dataTypes.StringValue);
		LoginResponse returnedValue;
		// Blocking network call, which is allowed here because doInBackground runs on a worker
		// thread; the result may be null.
		returnedValue =	ServerUtils.getInstance(ViperHomeApplication.getAppContext()).login(usern, password, userCode);
		if(returnedValue!=null){
			// Response 0 is treated as success; only then are the panel entries in the response
			// list processed.
			if(returnedValue.Response==0){
				
				if(returnedValue!=null && returnedValue.response.size()>0){
			// Each entry with a non-empty id repeats the whole block, so with several panels the
			// last such id ends up in DataCache.panelID and in preferences, and setPushToken is
			// sent once per entry.
			for(int i=0;i<returnedValue.response.size();i++){
				
				if(!TextUtils.isEmpty(returnedValue.response.get(i).id)){
					DataCache.panelID=returnedValue.response.get(i).id;
				writeSharedPrefValue("panelID", returnedValue.response.get(i).id, FragmentHelper.dataTypes.StringValue);
				writeSharedPrefValue("DontShowAgain", true, FragmentHelper.dataTypes.booleanValue);
				// This flag goes to the default preferences file, not to viperhome_credentials
				// like the other values.
				if(AppConstants.appName.equalsIgnoreCase("SmartStart")){
				SharedPreferences	preferences=PreferenceManager.getDefaultSharedPreferences(ViperHomeApplication.getAppContext());
				SharedPreferences.Editor sharedPreference=preferences.edit();
				sharedPreference.putBoolean("viperhomelogin", true);
				sharedPreference.commit();
				}
				// Clears the selections saved earlier, so that none carry over once the newly
				// saved panel id is in place.
				removeSharedPrefValue("SelectedDevice");
				removeSharedPrefValue("SelectedEvents");
				// A panel is saved now, so the push id is kept, as at start (sent as pushToken).
				AppUtils.pushNotificationID = PushManager.shared().getAPID();
				ServerUtils.getInstance(ViperHomeApplication.getAppContext()).setPushToken(usern, password, userCode);
				
				}
			}
			
			}
			}
		}
		return returnedValue;
	}

	

	@Override
	protected void onPostExecute(LoginResponse result) {
		super.onPostExecute(result);
		
		// Examples: Response 0 sends "0" and Response 3 sends "3", while a null result or Response
		// 1 both send "51".
		if(result!=null && result.Response!=1){
			messageHandler(0, "error_code",
					String.valueOf(result.Response));
		}else{
			messageHandler(0, "error_code",String.valueOf(51));	
		}
	}
/* (non-Javadoc)
 * Retrieve the values from the sharePreferences Values 
 * @return shared preferences values.*/


	protected Object getSharedPrefValue(String key,FragmentHelper.dataTypes dt) {
		// Mode 0 is MODE_PRIVATE. The defaults for a missing key are "" for strings, -1 for ints
		// and false for booleans.
		Object value = null;
		SharedPreferences pref = ViperHomeApplication.getAppContext().getSharedPreferences("viperhome_credentials", 0);

		switch(dt){

		case StringValue:
			value = pref.getString(key, "");	
			break;
		case intValue:
			value = pref.getInt(key, -1);
			break;
		case booleanValue:
			value =pref.getBoolean(key, false);
			break;
		default:
			value = pref.getString(key, "");
			break;
		}
		return value;
	}
	protected void removeSharedPrefValue(String key) {
		SharedPreferences appSharedPrefs = ViperHomeApplication.getAppContext().getSharedPreferences("viperhome_credentials", 0);

		SharedPreferences.Editor editor = appSharedPrefs.edit();
		// commit writes synchronously on the calling thread and returns only when the change is
		// stored.
		editor.remove(key);
		editor.commit();

	}
	/* (non-Javadoc)
	 * Update or Save the values into the sharePreferenceFile */
	protected void writeSharedPrefValue(String key,Object value,FragmentHelper.dataTypes dt){
		SharedPreferences appSharedPrefs = ViperHomeApplication.getAppContext().getSharedPreferences("viperhome_credentials", 0);
		SharedPreferences.Editor editor = appSharedPrefs.edit();
		// The value must match the dt type given, for example a Boolean for booleanValue;
		// otherwise the cast throws ClassCastException.
		switch(dt){

		case StringValue:
			editor.putString(key, (String)value);
			break;
		case intValue:
			editor.putInt(key, (Integer)value);
			break;
		case booleanValue:
			editor.putBoolean(key, (Boolean)value);
			break;
		default:
			editor.putString(key, (String)value);
			break;
		}
		editor.commit();

	}
	/**
	 * Sending the handler message to Calling Object
	 *
	 * @param source
	 *            Current value
	 * @param key_message
	 *            is Bundle Key
	 * @param value
	 *            is Bundle value*
	 */
	private void messageHandler(int source, String key_message, String value) {

		// arg1 carries the source (0 from onPostExecute) and the bundle carries one key/value
		// pair; the Handler's own thread delivers it.
		Message msg = new Message();
		msg.arg1 = source;
		Bundle bundle = new Bundle();
		bundle.putString(key_message, value);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

}
