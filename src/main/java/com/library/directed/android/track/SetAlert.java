/*
 * Lets the user pick a vehicle alert to configure and switch a low-battery alert on or off.
 * onCreate takes the device fields either from CarTab.deviceInfo (tab 2) or from Helper's stored
 * selection. It shows the battery toggle only when checkForGPSBasicPlan passes, and sets the
 * toggle from TrackDatabase. Clicks on the four alert rows open TrackAlerts through
 * startTrackActivity. The battery toggle starts a BatterAlert task, which sends the change to the
 * server in the background and stores the new state locally only when the status is 0. onPause
 * cancels a running task and puts the toggle back.
 */
package com.library.directed.android.track;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.library.directed.android.CarTab;
import com.library.directed.android.R;
import com.library.directed.android.modelclass.ResponseSummary;
import com.library.directed.android.utils.AppHeader;
import com.library.directed.android.utils.AppUtils;
import com.library.directed.android.utils.Helper;
import com.library.directed.android.utils.ServerCommunication;
import com.library.directed.android.utils.ViperActivity;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

/**
 * The Class SetAlert.
 *         
 */



public class SetAlert extends ViperActivity implements View.OnClickListener {

	/**
	 * Assigned only when the plan check in onCreate passes; BatterAlert and onPause write to it to
	 * undo a change that did not take effect.
	 */
	private ToggleButton batteryAlert;
	/**
	 * Holds the last battery task started; onPause cancels it while running and sets it to null,
	 * and onPostExecute shows its result dialog only while this is non-null.
	 */
	private BatterAlert batterAlertTask;

	private String deviceId;
	private String carName;
	private String assetId;
	private String planName;
	/**
	 * A value of 2 means the device fields come from CarTab.deviceInfo and replaceActivity gets 2.
	 * Any other value uses Helper and 1. It defaults to 1 when the intent has no "stringExtra".
	 */
	private int tabId;

	/* (non-Javadoc)
	 * @see com.library.directed.android.utils.ViperActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle bundle) {

		super.onCreate(bundle);
		setContentView(R.layout.set_alert);

		((RelativeLayout) findViewById(R.id.speedbutton)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.lockdownbutton)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.smartfencebutton)).setOnClickListener(this);		
		((RelativeLayout) findViewById(R.id.hotspotbutton)).setOnClickListener(this);

		appHeader = (AppHeader) findViewById(R.id.AppHeader);
		appHeader.changeHeaderBackground(getApplicationContext(), R.drawable.setalert);
  
		// Retrieve the intent values from the calling tab screen.
		tabId = getIntent().getIntExtra("stringExtra", 1);

		// Fetch the device id and car model
		if (tabId == 2) {
			deviceId = CarTab.deviceInfo.deviceId;
			carName = CarTab.deviceInfo.carName;
			assetId = CarTab.deviceInfo.assetId;
			planName = CarTab.deviceInfo.planName;
		}
		else {
			// Each field reads a different getSelectedDevice index (2, 3, 1, 6), so each index
			// must stay paired with its field.
			deviceId = Helper.getInstance(getApplicationContext()).getSelectedDevice(2);
			carName = Helper.getInstance(getApplicationContext()).getSelectedDevice(3);
			assetId = Helper.getInstance(getApplicationContext()).getSelectedDevice(1);
			planName = Helper.getInstance(getApplicationContext()).getSelectedDevice(6);  
		}

		// Check the device's plan details and makes the battery alert visible or not.
		if (AppUtils.getAppUtilsObject().checkForGPSBasicPlan(planName))
		{
			((RelativeLayout) findViewById(R.id.BatterAlertFeature)).setVisibility(View.VISIBLE);

			batteryAlert = (ToggleButton) findViewById(R.id.batteryAlert);			
			batteryAlert.setOnClickListener(this);

			// The toggle starts from the locally stored status, which onPostExecute updates only
			// after the server returns status 0.
			TrackDatabase db = TrackDatabase.getInstance(getApplicationContext());
			boolean isSet = db.getBatteryAlertStatus(deviceId);
			batteryAlert.setChecked(isSet);

		}
		else {
			((RelativeLayout) findViewById(R.id.BatterAlertFeature)).setVisibility(View.GONE);			
		}

		((TextView) findViewById(R.id.title)).setText(carName);
	}

	@Override
	public void doAction(String sData) {

	}

	/* (non-Javadoc)
	 * @see com.library.directed.android.utils.ViperActivity#loginSetUp()
	 */
	@Override
	protected void loginSetUp() {

	}

	/* (non-Javadoc)
	 * @see com.library.directed.android.utils.ViperActivity#notifyCars()
	 */
	@Override
	protected void notifyCars() {

	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {

		// Speed and lockdown open as alert types 0 and 1 with no plan check; smartfence and
		// hotspot (2 and 3) need a premium plan.
		if (view.getId() == R.id.speedbutton) {
			startTrackActivity(0);
		}
		else if (view.getId() == R.id.lockdownbutton) {
			startTrackActivity(1);
		}

		else if (view.getId() == R.id.smartfencebutton) {
			// Clears the shared SmartFenceMap selection before the map screen can open, whether or
			// not the plan check passes.
			SmartFenceMap.chosenAddressPoint = null;
			SmartFenceMap.isEqualAddress = true;

			if (AppUtils.getAppUtilsObject().checkForPremiumPlan(planName)) {
				startTrackActivity(2);
			}
			else {
				sDialogMessage = getString(R.string.tracking_privilege);
				showDialog(0);
			}
		}		
		else if (view.getId() == R.id.hotspotbutton) {
			SmartFenceMap.chosenAddressPoint = null;
			SmartFenceMap.isEqualAddress = true;
			if (AppUtils.getAppUtilsObject().checkForPremiumPlan(planName)) {
				startTrackActivity(3);
			}
			else {
				sDialogMessage = getString(R.string.tracking_privilege);
				showDialog(0);
			}

		}
		else if (view.getId() == R.id.batteryAlert) {
			// Without a network connection nothing is sent or stored, and the toggle is set back
			// to the state it had before the click.
			if (AppUtils.checkNetworkStatus(getApplicationContext())) {
				// After the click, isChecked already holds the new state, so value is the state
				// being requested.
				boolean value = ((ToggleButton) view).isChecked();
				batterAlertTask = new BatterAlert(value);
				batterAlertTask.execute();
			}
			else {
				((ToggleButton) view).setChecked(!((ToggleButton) view).isChecked());
				sDialogMessage = AppUtils.getAppUtilsObject().getUserFriendlyErrorMessage(getApplicationContext(), -1, carName);
				showDialog(0);
			}
		}
	}

	/**
	 * Start Track Activity to set the corresponding alerts.
	 * @param alert the type of alert to be set
	 */

	private void startTrackActivity(int alert) {
		// Every alert type gets the same device extras. For example, tabId 3 passes 1 to
		// replaceActivity and tabId 2 passes 2.
		Intent intent = new Intent(SetAlert.this, TrackAlerts.class);
		intent.putExtra("Alert", alert);
		intent.putExtra("deviceId", deviceId);
		intent.putExtra("carName", carName);
		intent.putExtra("assetId", assetId);
		intent.putExtra("planName", planName);
		intent.putExtra("fromTab", tabId);
		
		if (tabId == 2) {
			AppUtils.getAppUtilsObject().replaceActivity("Alert", 2, intent);
		}
		else {
			AppUtils.getAppUtilsObject().replaceActivity("Alert", 1, intent);
		}

	}

	/**
	 * 
	 * Set the battery alert.
	 *
	 */
	public class BatterAlert extends AsyncTask<Void, Void, ResponseSummary> {

		/**
		 * Holds the requested state. onPause also reads it to restore the toggle to the opposite
		 * value.
		 */
		private boolean isEnable = false;

		public BatterAlert(boolean isChecked) {
			this.isEnable = isChecked;
		}

		@Override
		protected void onPreExecute() {	
			String message;
			if (isEnable)
				message = String.format(getString(R.string.setAlertEnablingDialog), getString(R.string.low_battery));
			else 
				message = String.format(getString(R.string.setAlertDisablingDialog), getString(R.string.low_battery));

			// progressDialog is the shared field that onPostExecute and onPause dismiss; it is
			// shown on the activity from getParent().
			progressDialog = ProgressDialog.show(getParent(), message, getString(R.string.pleaseWait));
			super.onPreExecute();
		}

		@Override
		protected ResponseSummary doInBackground(Void... params) {
			ResponseSummary summary = null;			
			try {
				// Any of the three caught exceptions leaves summary null, which onPostExecute
				// treats as a failure with code -1.
				summary = ServerCommunication.getInstance(getApplicationContext()).toggleBatteryAlert(deviceId, isEnable);
			} catch (ClientProtocolException e) {				
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return summary;
		}

		@Override
		protected void onPostExecute(ResponseSummary result) {
			// A cancelled task makes no UI changes, because onPause has already put the toggle
			// back and dismissed the dialog.
			if (!isCancelled()) {
				if (result != null ) {
					// Status 0 means success. The message names low battery, and the new state is
					// saved to TrackDatabase as 1 or 0.
					if (result.mStatusCode == 0) {
						if (isEnable)
							sDialogMessage = String.format(getString(R.string.setAlertEnableSuccessDialog), getString(R.string.low_battery));  
						else 
							sDialogMessage = String.format(getString(R.string.setAlertDisableSuccessDialog), getString(R.string.low_battery));

						TrackDatabase mDatabase = TrackDatabase.getInstance(getApplicationContext());      
						AppUtils.writeLog("Value either on or off"+(((isEnable == true) ? 1 : 0)));
						mDatabase.toggleBatteryAlert(deviceId, ((isEnable == true) ? 1 : 0));
					}
					else {
						// Restore the toggle to the state it had before the failed request
						batteryAlert.setChecked(!isEnable);
						sDialogMessage = AppUtils.getAppUtilsObject().getUserFriendlyErrorMessage(getApplicationContext(), result.mStatusCode, carName);		
					}
				}
				else {
					// With a null result, the toggle ends at !isEnable. After a failed enable it
					// stays unchecked; after a failed disable, handleServerResponse checks it
					// again.
					batteryAlert.setChecked(false);
					handleServerResponse(-1);
				}
				progressDialog.dismiss();
				if (batterAlertTask != null) {
					// Status 20 gets a custom dialog and 31 shows dialog 98. Every other outcome,
					// including success, shows dialog 0 with sDialogMessage.
					if (result != null && result.mStatusCode == 20) {
						showCustomDialog(result.mStatusCode, carName);
					}
					else if (result !=null && result.mStatusCode == 31) {
						
						showDialog(98);
					}
					else {
						showDialog(0);
					}
				}			}
			super.onPostExecute(result);
		}

		/**
		 * Handle any other responses from the server
		 * @param responeCode
		 */

		private void handleServerResponse(int responeCode) {
			// Sets the toggle to the opposite of the requested state and uses responeCode to pick
			// the error text.
			batteryAlert.setChecked((isEnable) ? false : true);	
			sDialogMessage = AppUtils.getAppUtilsObject().getUserFriendlyErrorMessage(getApplicationContext(), responeCode, carName);
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		// A task still running when the screen pauses is cancelled. Its dialog is dismissed, the
		// toggle is set back, and the reference is dropped so no result dialog is shown.
		if (batterAlertTask != null && batterAlertTask.getStatus() == AsyncTask.Status.RUNNING) {							
			progressDialog.dismiss();
			batteryAlert.setChecked(!batterAlertTask.isEnable);
			batterAlertTask.cancel(true);
			batterAlertTask = null;
		}
		super.onPause();
	}
}
