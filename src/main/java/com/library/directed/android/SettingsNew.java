/*
 * Settings screen that binds rows and checkboxes to stored preferences and to navigation into
 * other screens. onCreate inflates the layout, then initializeViews attaches listeners and
 * restores checkbox states from the "credentials" preferences and from the default preferences'
 * "password" entry. loginSetUp then adapts the header thumbnail, the confirmation checkbox and the
 * home-control and bluetooth rows to the login state and each car's plan. It uses fields that
 * initializeViews assigns, so the two must run in that order. Toggles are saved in
 * onCheckedChanged, and results from launched screens are handled in onActivityResult, which
 * onCustomActivityResult also reaches.
 */
package com.library.directed.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.library.directed.android.homealarm.HomeControlLogin;
import com.library.directed.android.modelclass.Cars;
import com.library.directed.android.utils.AppHeader;
import com.library.directed.android.utils.AppUtils;
import com.library.directed.android.utils.CustomActivity;
import com.library.directed.android.utils.ServerCommunication;
import com.library.directed.android.utils.ViperActivity;

public class SettingsNew extends ViperActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, CustomActivity
{
	private CheckBox passcode;
	private String planName;
	/**
	 * Request code for the SecurityLock screen; its result decides whether the passcode box ends
	 * up checked.
	 */
	private static final int PASSWORD_PROTECT_REQUEST_CODE = 1234;
	private TextView measurementTypeText;
	/**
	 * Request code for the DistanceUnits screen; an OK result refreshes the units label.
	 */
	private static final int DISTANCE_UNIT = 1;
	private AppHeader appHeader;
	private CheckBox bluetoothCheck;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.settings_new);
		appHeader = (AppHeader) findViewById(R.id.AppHeader);
		appHeader.setBackgroundResource(R.drawable.settings_title);

		initializeViews();
		
		loginSetUp();
	}

	/**
	 * Initialise all views of this class
	 */
	private void initializeViews()
	{
		Button howToBuy = (Button) findViewById(R.id.Button02);
		howToBuy.setOnClickListener(this);
		// The "how to buy" button is shown only while ServerCommunication reports no active
		// session.
		if(ServerCommunication.isActive()){
			howToBuy.setVisibility(View.GONE);
		}else
			howToBuy.setVisibility(View.VISIBLE);
		
		
		RelativeLayout smartStartLogin = (RelativeLayout) findViewById(R.id.smartstart_login);
		smartStartLogin.setOnClickListener(this);
		
		// The layouts kept in fields here are read again in loginSetUp, which may hide them.
		homeControlLogin = (RelativeLayout) findViewById(R.id.home_control_login);
		homecarmotion = (RelativeLayout) findViewById(R.id.homeCarmotion);
		homeControlSection = (RelativeLayout) findViewById(R.id.homeControlSection);
		
		// The home control login row is shown, and hidden again in loginSetUp for international plans.
		homeControlLogin.setVisibility(View.VISIBLE);
		homeControlLogin.setOnClickListener(this);
		homecarmotion.setVisibility(View.GONE);
		homeControlSection.setVisibility(View.VISIBLE);
		
		
		/*bluetooth*/
		bluetooth=(RelativeLayout) findViewById(R.id.LinearLayoutBluetooth);
		// Separator image that loginSetUp hides when it shows the bluetooth row.
		image=(ImageView) findViewById(R.id.separator);
		
		
		
		RelativeLayout distanceUnit = (RelativeLayout) findViewById(R.id.distanceUnit);
		distanceUnit.setOnClickListener(this);

		passcode = (CheckBox) findViewById(R.id.passcode_checkbox);
		// Listeners are attached before the stored states are applied below, so each setChecked
		// call that changes a box also runs onCheckedChanged and writes that value back.
		passcode.setOnCheckedChangeListener(this);

		CheckBox smartParkCheckBox = (CheckBox) findViewById(R.id.smartpark_checkbox);
		smartParkCheckBox.setOnCheckedChangeListener(this);

		CheckBox confirmationMessageCheckBox = (CheckBox) findViewById(R.id.confirmation_message_checkbox);
		confirmationMessageCheckBox.setOnCheckedChangeListener(this);

		CheckBox homeCarMotion = (CheckBox) findViewById(R.id.homer_car_motion);
		homeCarMotion.setOnCheckedChangeListener(this);
		
		
		measurementTypeText = (TextView) findViewById(R.id.units);
		measurementTypeText.setText(AppUtils.getAppUtilsObject().getUnitsPrefLocal());
		
		bluetoothCheck=(CheckBox) findViewById(R.id.Bluetooth_Check);
		bluetoothCheck.setOnCheckedChangeListener(this);
		
		/*
		 * read state of carfinder from shaared preferrences and set checkbox
		 * accordingly
		 */
		SharedPreferences carFinderPref = getSharedPreferences("credentials", Context.MODE_PRIVATE);
		// The key defaults to true, so smart park starts checked when nothing has been stored yet.
		boolean isCarFinder = carFinderPref.getBoolean("isCarFinder", true);
		if (isCarFinder == true)
		{
			smartParkCheckBox.setChecked(true);
		}

		/* read state of car confirmation from shared preferrences if the user is logged in */
		carFinderPref = getSharedPreferences("credentials", Context.MODE_PRIVATE);
		boolean isUserConfirmation = carFinderPref.getBoolean("userconfirmation", false);
		// A stored true is applied only during an active session; loginSetUp re-reads the same key
		// and sets the box either way.
		if (isUserConfirmation == true && ServerCommunication.isActive() == true)
		{
			confirmationMessageCheckBox.setChecked(true);
		}

		/* read state of car motion from shared preferrences*/
		carFinderPref = getSharedPreferences("credentials", Context.MODE_PRIVATE);
		boolean isHomeCarMotion = carFinderPref.getBoolean("homeCarMotion", false);
		if (isHomeCarMotion == true)
		{
			homeCarMotion.setChecked(true);
		}
		
		/* read state of bluetooth from shared preferrences*/
				carFinderPref = getSharedPreferences("credentials", Context.MODE_PRIVATE);
				boolean isBluetoothOn = carFinderPref.getBoolean("bluetoothCheck", false);
				// A stored false unchecks the box explicitly, while a stored true leaves the box
				// as the layout defines it.
				if (isBluetoothOn == false)
				{
					bluetoothCheck.setChecked(isBluetoothOn);
				}
				
			
		

		// "nopass" marks that no passcode is set, and the default returns it when the key is
		// absent. Any other stored string checks the box, and the comparison ignores case.
		if (!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("password", "nopass").equalsIgnoreCase("nopass"))
		{
			passcode.setChecked(true);
		}
		else
		{
			passcode.setChecked(false);
		}
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.smartstart_login)
		{
			Intent intent = new Intent(getApplicationContext(), SmartStartLogin.class);
			AppUtils.getAppUtilsObject().replaceActivity("SmartStart", 0, intent);
		}
		else if (v.getId() == R.id.home_control_login)
		{
			MoreTab.replaceActivity("HomeControl", this, HomeControlLogin.class, true);
		}
		else if (v.getId() == R.id.distanceUnit)
		{
			// Started through the parent activity, so the result is delivered to the parent rather
			// than straight to this activity.
			getParent().startActivityForResult(new Intent(this, DistanceUnits.class), DISTANCE_UNIT);
		}/*For displaying the form when user presses the "HOW TO BUY" button*/
		else if (v.getId() == R.id.Button02)
		{
			AppUtils.getAppUtilsObject().howToBuy(this, getString(R.string.how_to_buy));
		}	
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		if (buttonView.getId() == R.id.passcode_checkbox)
		{
			// && binds tighter than ||, so each half reads "pressed and checked" or "focused and
			// checked". setChecked calls made while the box is neither pressed nor focused
			// therefore neither open the lock screen nor clear the password.
			if (buttonView.isPressed() && isChecked || buttonView.isFocused() && isChecked)
			{
				Intent lock = new Intent(this, SecurityLock.class);
				getParent().startActivityForResult(lock, PASSWORD_PROTECT_REQUEST_CODE);
			}
			else if (buttonView.isPressed() && !isChecked || buttonView.isFocused() && !isChecked)
			{
				SharedPreferences prefs_pwd = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				SharedPreferences.Editor spe = prefs_pwd.edit();
				// Clearing stores the "nopass" marker that initializeViews treats as "no
				// passcode".
				spe.putString("password", "nopass");
				spe.commit();
			}
		}
		else if (buttonView.getId() == R.id.smartpark_checkbox)
		{
			writeSharedPrefValue("isCarFinder", isChecked, dataTypes.booleanValue);
		}
		else if (buttonView.getId() == R.id.confirmation_message_checkbox)
		{
			writeSharedPrefValue("userconfirmation", isChecked, dataTypes.booleanValue);
		}
		else if(buttonView.getId() == R.id.homer_car_motion)
		{
			SharedPreferences.Editor carFinderPref = getSharedPreferences("credentials", Context.MODE_PRIVATE).edit();
			carFinderPref.putBoolean("homeCarMotion", isChecked);
			carFinderPref.commit();
		}
		else if(buttonView.getId() == R.id.Bluetooth_Check)
		{
			// Every bluetooth toggle records that it changed, stores the new state and drops both
			// saved icon orders.
			writeSharedPrefValue("bluetoothCheckchanged", "true", dataTypes.StringValue);
			writeSharedPrefValue("bluetoothCheck", isChecked, dataTypes.booleanValue);
			removeSharedPrefValue("non_international_icon_order");
			removeSharedPrefValue("international_icon_order");
			
			//for updating the tabs in rootTab on turning bluetooth on
			
			if(isChecked){
				// If the connection check fails, unchecking the box runs this method again with
				// isChecked false. That second pass stores bluetoothCheck false and IS_BLUETOOTH
				// false and sends the broadcast again.
				boolean bluecheck=blutoothConnectionCheck();   			
	    		if(bluecheck){
	    			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	    			SharedPreferences.Editor spe = prefs.edit();
	    			spe.putBoolean("IS_BLUETOOTH", true);
	    			spe.commit();
	    			// Moves the root tab host to the tab at index 1 after bluetooth is turned on.
	    			RootTab.tabHost.setCurrentTab(1);
	    			
	    		}
	    		else{
	    			bluetoothCheck.setChecked(false);
	    		}
			}
			else{
    			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    			SharedPreferences.Editor spe = prefs.edit();
    			spe.putBoolean("IS_BLUETOOTH", false);
    			spe.commit();
    			
    		}
		// Sent for both on and off, after the IS_BLUETOOTH write.
		AppUtils.getAppUtilsObject().sendLoginBroadCast("bluetoothCheck");
			
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		if (requestCode == DISTANCE_UNIT)
		{
			if (resultCode == RESULT_OK)
			{
				measurementTypeText.setText(AppUtils.getAppUtilsObject().getUnitsPrefLocal());
			}
		}
		else if(requestCode==22)
		{
			if(resultCode== RESULT_OK)
			{
				RootTab.tabHost.setCurrentTab(1);
				writeSharedPrefValue("bluetoothCheck", true, dataTypes.booleanValue);
			}
			else
			{
				bluetoothCheck.setChecked(false);
				writeSharedPrefValue("bluetoothCheck", false, dataTypes.booleanValue);
			}
		}
		
		// A separate if rather than else-if; since the request codes differ, at most one branch
		// still runs.
		if (requestCode == PASSWORD_PROTECT_REQUEST_CODE)
		{
			if (resultCode == RESULT_OK)
			{
				// The box is not pressed here, so this setChecked does not reopen the lock screen
				// through onCheckedChanged.
				passcode.setChecked(true);
			}
			else
			{
				passcode.setChecked(false);
			}
		}
	}

	@Override
	public void onCustomActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Results routed through the CustomActivity interface get the same handling as direct
		// results.
		onActivityResult(requestCode, resultCode, data);
		
	}

	/**
	 * Intentionally empty; this screen takes no action from doAction data.
	 */
	@Override
	public void doAction(String data){
	}

	/**
	 * No per-car refresh is needed on this screen.
	 */
	@Override
	protected void notifyCars() {
	}

	@Override
	protected void loginSetUp() {
		CheckBox confirmationMessageCheckBox = (CheckBox) findViewById(R.id.confirmation_message_checkbox);

		// During an active session, the header shows the thumbnail and the confirmation box is
		// restored from "credentials" and enabled. Otherwise the thumbnail is reset and the box is
		// unchecked and disabled.
		if (ServerCommunication.isActive() == true)
		{
			appHeader.setThumbImage();
			SharedPreferences carFinderPref = getSharedPreferences("carFinder", Context.MODE_PRIVATE);

			carFinderPref = getSharedPreferences("credentials", Context.MODE_PRIVATE);
			boolean isUserConfirmation = carFinderPref.getBoolean("userconfirmation", false);
			confirmationMessageCheckBox.setChecked(isUserConfirmation);
			confirmationMessageCheckBox.setEnabled(true);
		}
		else
		{
			appHeader.resetThumbImage();
			confirmationMessageCheckBox.setChecked(false);
			confirmationMessageCheckBox.setEnabled(false);
		}
		/**
		 * to get all vehicle plantype from cars
		 */
		if (ViperApplication.cars != null)
		{
			// The loop stops at the first car on an international plan. It then hides the
			// home-control rows and the separator and shows the bluetooth row. If no car
			// qualifies, the visibilities set in initializeViews stay in place, and planName ends
			// up holding the last car's plan.
			for (Cars cars : ViperApplication.cars)
			{
				AppUtils.writeLog("planName in MoreTab" + cars.planName);
				planName = cars.planName;
				
				if (AppUtils.getAppUtilsObject().checkForInternationalPlan(planName))
				{
					homeControlLogin.setVisibility(View.GONE);
					homecarmotion.setVisibility(View.GONE);
					homeControlSection.setVisibility(View.GONE);
					bluetooth.setVisibility(View.VISIBLE);
					image.setVisibility(View.GONE);
					break;
				}
			}
		}
	}

	/**
	 * Public view fields assigned in initializeViews and read by loginSetUp.
	 */
	public LinearLayout homecontrol;
	public RelativeLayout bluetooth;
	public RelativeLayout homeControlLogin;
	public ImageView image;
	public RelativeLayout homecarmotion;
	public RelativeLayout homeControlSection;
}
