/*
 * Sets up process-wide state when the app starts. The application context, network status, app
 * name, cached panel ID, screen density and device ID are stored in static fields that library
 * classes also read. onCreate then starts Urban Airship push and installs a custom notification
 * builder. It either tags the install as a demo or records its push ID, depending on whether a
 * panel ID is cached. Other code reads the context through getAppContext and the network flag
 * through getNetworkStatus, and hasNetwork keeps this class's flag and the library's copy in step.
 */
package com.norlera.viperconnect;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.norlera.viperconnect.constants.AppConstant;
import com.norlera.viperconnect.constants.DataCache;
import com.library.directed.android.ViperApplication;
import com.library.directed.android.constants.AppConstants;
import com.library.directed.android.pushnotification.PushNotificationReceiver;
import com.library.directed.android.utils.AppUtils;
import com.urbanairship.UAirship;
import com.urbanairship.push.CustomPushNotificationBuilder;
import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushPreferences;

import java.util.HashSet;
import java.util.Set;

public class ViperHomeApplication extends Application 
{
	public static boolean    sHasNetwork;
	public static Context sBaseActivityContext;
	public static PushPreferences prefs;
	
	
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
	}

	public void onCreate() 
	{

		// This must run first, because getAppContext on the preferences line below returns this
		// field, which would still be null otherwise.
		sAppContext = getApplicationContext();

		setNetworkStatus();
		AppConstants.appName = getString(R.string.app_name);
		
		SharedPreferences dataCacheSharedPreferencesObject = getAppContext().getSharedPreferences( "viperhome_credentials", MODE_PRIVATE );
		// This defaults to an empty string when no panel ID has been saved, and that empty value
		// selects the demo branch further down.
		DataCache.panelID = dataCacheSharedPreferencesObject.getString( "panelID", "" );
		
		ViperApplication.sAppContext = sAppContext;
		AppUtils.density = getResources().getDisplayMetrics().density;
		
		AppConstant.ANDROID_ID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID); 
		
		// Urban Airship Implemenation.
		UAirship.takeOff(this);

		// Turn on push notifications
		PushManager.enablePush();
		
		// Register the intent receiver to receive push notifications, or use a subclass of PushNotificationReceiver receiver.
		PushManager.shared().setIntentReceiver(PushNotificationReceiver.class);

		PushPreferences prefs = PushManager.shared().getPreferences();
		prefs.setSoundEnabled(true);
		prefs.setVibrateEnabled(true);
		// Every builder field is filled in before setNotificationBuilder is called, as the library
		// comment below asks.
		CustomPushNotificationBuilder nb = new CustomPushNotificationBuilder();
		nb.statusBarIconDrawableId = R.drawable.icon;

		// Set custom layout resource
		nb.layout = R.layout.notification_layout;
		nb.layoutIconId = R.id.icon;
		nb.layoutSubjectId = R.id.subject;
		nb.layoutMessageId = R.id.message;

		// Override the sound set in the PushPreferences
		nb.soundUri = Uri.parse("android.resource://" + getPackageName() + "/2131034116");

		// Set this as final step once all the builder attributes has been updated.
		PushManager.shared().setNotificationBuilder(nb);
		
		// An empty cached panel ID marks a demo user, whose install is tagged ANDROID_DEMO; a
		// saved ID instead leads to storing the push APID in AppUtils.
		if(DataCache.panelID != null && TextUtils.isEmpty(DataCache.panelID) )
		{
			Set<String> tags = new HashSet<String>();
			tags.add("ANDROID_DEMO");
			PushManager.shared().setTags(tags);
		}
		else
		{
			AppUtils.getAppUtilsObject();
			AppUtils.pushNotificationID = PushManager.shared().getAPID();
		}
		super.onCreate();
	}
	
	public static Context getAppContext() 
	{
		return sAppContext;
	}

	public static void setAppContext(Context mAppContext) 
	{
		ViperHomeApplication.sAppContext = mAppContext;
	}

	private static Context sAppContext;
	
	public static boolean getNetworkStatus()
	{
		return sHasNetwork;
	}
	
	//This method is to store the connectiviy status of the network.
	public boolean setNetworkStatus()
	{
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		
		// A network that is still only connecting already counts as available here.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) 
			sHasNetwork = true;
		else 
			sHasNetwork = false;
		return sHasNetwork;
	}

	/**
	 * This sets both this class's flag and the library's, so getNetworkStatus and the library code
	 * agree, and it returns the new value.
	 */
	public static boolean hasNetwork(boolean newSHasNetwork) 
	{
		sHasNetwork = newSHasNetwork;
		ViperApplication.sHasNetwork = newSHasNetwork;
		return sHasNetwork;
	}
	
	public void onTerminate() 
	{	
		
		super.onTerminate();
	}

	public void onLowMemory() 
	{	
		
		super.onLowMemory();
	}
}
