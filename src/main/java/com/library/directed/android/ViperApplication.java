/*
 * Application subclass whose onCreate runs once per process before any activity starts. It fills
 * static holders with the application context, screen density and app name, then starts Urban
 * Airship push with sound, vibration and a custom notification layout and sound. Devices with no
 * recorded successful login get the "ANDROID_DEMO" tag; otherwise the push APID is copied into
 * AppUtils. The static cars list and schedule map are shared across the app, and SettingsNew reads
 * cars to decide which rows to show.
 */
package com.library.directed.android;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;

import com.library.directed.android.constants.AppConstants;
import com.library.directed.android.modelclass.Cars;
import com.library.directed.android.modelclass.GetScheduleResponse;
import com.library.directed.android.pushnotification.PushNotificationReceiver;
import com.library.directed.android.utils.AppUtils;
import com.urbanairship.UAirship;
import com.urbanairship.push.CustomPushNotificationBuilder;
import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Launches as soon as application is launched and only once
 *
 */
public class ViperApplication extends Application
{
	/**
	 * Starts true until other code updates it.
	 */
	public static boolean sHasNetwork = true;
	// list of Getschedule instances
	public static HashMap<String, ArrayList<GetScheduleResponse>> getScheduleResponseList;
	
	/**
	 * List of cars
	 */
	public static ArrayList<Cars> cars;
	
	/**
	 * Assigned in onCreate, so it is null until the application object is created.
	 */
	public static Context sAppContext = null;
	public static Context sRootTabActivityContext = null;

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate()
	{
		
		AppUtils.writeLog("viperapplication");
		sAppContext = getApplicationContext();
		
		AppUtils.density = getResources().getDisplayMetrics().density;
		AppUtils.getAppUtilsObject();
		AppConstants.appName = getString(R.string.app_name);
		
		/**
		 * Airship Server Configuration
			 */

		UAirship.takeOff(this);
		PushManager.enablePush();
		PushManager.shared().setIntentReceiver(PushNotificationReceiver.class);
		
		
		PushPreferences mPref = PushManager.shared().getPreferences();
		mPref.setSoundEnabled(true);
		mPref.setVibrateEnabled(true);
		

		// Set the custom Builder
		CustomPushNotificationBuilder nb = new CustomPushNotificationBuilder();
		nb.statusBarIconDrawableId = R.drawable.icon;
		nb.layout = R.layout.notification_layout;
		nb.layoutIconId = R.id.icon;
		nb.layoutSubjectId = R.id.subject;
		nb.layoutMessageId = R.id.message;
		
		// The sound URI is built from the package name and the raw resource id.
		nb.soundUri = Uri.parse("android.resource://"+ getPackageName() + "/" + R.raw.sixtone_pushfile);
	
		PushManager.shared().setNotificationBuilder(nb);

		// The preference file and its key share the same name, and the key defaults to false when
		// absent.
		SharedPreferences loginPrefs = getSharedPreferences("IS_SUCCESSFULL_LOGIN",Context.MODE_PRIVATE);
		boolean isSuccessfullLogin = loginPrefs.getBoolean("IS_SUCCESSFULL_LOGIN", false);
		
		if (isSuccessfullLogin == false) 
		{
			Set<String> tagSet = new HashSet<String>();
			tagSet.add("ANDROID_DEMO");
			PushManager.shared().setTags(tagSet);
		} 
		else 
		{
			AppUtils.getAppUtilsObject();
			AppUtils.pushNotificationID = PushManager.shared().getAPID();
		}
		
		super.onCreate();
	}

	@Override
	public void onTerminate()
	{
		super.onTerminate();

	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
	}

}
