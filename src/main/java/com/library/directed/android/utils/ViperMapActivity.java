/*
 * Serves as a base for map screens that share dialog handling, broadcast handling, geocoding and a
 * car-locate request. Subclasses set sDialogTitle and sDialogMessage, then call showDialog with an
 * id. onCreateDialog builds the dialog for that id once, and onPrepareDialog refreshes the text of
 * ids 0, 12 and 13 on later shows. Dialog buttons and received broadcasts call back into the
 * subclass through doAction, setUpView and loggedOut. LocateCarAsyncTask fetches a device location
 * off the UI thread and sends the response code to showCustomDialog or the lock dialog, with
 * progressDialog shown while the request runs.
 */
package com.library.directed.android.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.library.directed.android.HomeTab;
import com.library.directed.android.R;
import com.library.directed.android.ViperApplication;
import com.library.directed.android.carfinder.MakeANote;
import com.library.directed.android.modelclass.LocateHistoryData;
import com.library.directed.android.track.MapWrapperLayout;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.client.ClientProtocolException;

public abstract class ViperMapActivity extends FragmentActivity implements
		DialogInterface.OnClickListener {
	
	/**
	 * Shared by LocateCarAsyncTask, which shows and dismisses it, and onPause, which dismisses it
	 * if it is still showing.
	 */
	protected ProgressDialog progressDialog;

	/**
	 * Title and message read by onCreateDialog and onPrepareDialog, so they must be set before
	 * showDialog is called for the text to appear.
	 */
	protected String sDialogTitle;
	protected String sDialogMessage;
	protected AlertsBroadCastReceiver alertsBroadCastReceiver;

	protected AppHeader appHeader;

	protected Geocoder geoCoder;
	/**
	 * Static, so every instance of every subclass sees the same value.
	 */
	protected static MapWrapperLayout mapWrapperLayout;
	protected SupportMapFragment mapFragment;
	
	protected enum GeoFenceDetails {
		GEOFENCE1_NAME, GEOFENCE2_NAME, GEOFENCE1_LOCATION, GEOFENCE2_LOCATION
	}
	
	protected void clearOverlay(final GoogleMap map) {
		map.clear();
	}

	

	/**
	 * Called by AlertsBroadCastReceiver when a logged-in or notify-cars broadcast arrives.
	 */
	protected abstract void setUpView();

	/**
	 * Called by AlertsBroadCastReceiver when a logged-out broadcast arrives.
	 */
	protected abstract void loggedOut();


	/**
	 * This method should be implemented in the class that extends
	 * this class
	 */
	public abstract void doAction(String args);

	/**
	 * Managed dialogs are created once per id and reused, so this refreshes the title and message
	 * from the shared fields each time ids 0, 12 or 13 are shown; ids 9, 33 and 34 keep the text
	 * they were built with.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		
		switch (id) {
		case 0:
		case 12:
			((AlertDialog) dialog).setMessage(sDialogMessage);
			((AlertDialog) dialog).setTitle(sDialogTitle);
			
		break;

		case 13:
			((TextView) dialog.findViewById(R.id.TextView01)).setText(sDialogMessage);
			((TextView) dialog.findViewById(R.id.alertTitle)).setText(sDialogTitle);
			// The extra section (LinearLayout03 and ImageView02) of the lock dialog is shown only
			// while ServerCommunication reports itself active, and hidden otherwise.
			if(ServerCommunication.isActive())
			{
				((LinearLayout) dialog.findViewById(R.id.LinearLayout03))
				.setVisibility(View.VISIBLE);
				((ImageView) dialog.findViewById(R.id.ImageView02))
						.setVisibility(View.VISIBLE);
	
				((TextView) dialog.findViewById(R.id.alertTitle))
						.setText(sDialogTitle);
			}
			else
			{
				((LinearLayout) dialog.findViewById(R.id.LinearLayout03))
				.setVisibility(View.GONE);
				((ImageView) dialog.findViewById(R.id.ImageView02))
						.setVisibility(View.GONE);
			}
			break;

		default:

		}
		super.onPrepareDialog(id, dialog);
	}

	/**
	 * Returns null for any id without a case. Every dialog uses the parent activity as its
	 * context, so the camera and note results also go to that parent.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {

		case 0:
			AlertDialog alertDialog = new AlertDialog.Builder(getParent())
					.setMessage(sDialogMessage).setPositiveButton("Ok", this)
					.setTitle(sDialogTitle).create();

			dialog = alertDialog;
			break;

		// Not cancelable, and it has no title, unlike id 0.
		case 9:
			alertDialog = new AlertDialog.Builder(getParent())
					.setMessage(sDialogMessage)
					.setCancelable(false).setPositiveButton("Ok", this).create();

			dialog = alertDialog;
			break;

		// Has no buttons and is not cancelable, so code that shows it must also dismiss it.
		case 12:
			alertDialog = new AlertDialog.Builder(getParent())
					.setMessage(sDialogMessage)
					.setCancelable(false).setTitle(sDialogTitle).create();

			dialog = alertDialog;
			break;
			
		// Custom lock dialog that offers OK, taking a picture (request code 1) or writing a note
		// (request code 4), both started through the parent activity.
		case 13:
			dialog = new Dialog(getParent());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.lock_dialog);

			TextView message = (TextView) dialog.findViewById(R.id.TextView01);
			message.setText(sDialogMessage);
			TextView title = (TextView) dialog.findViewById(R.id.alertTitle);
			title.setText(sDialogTitle);

			Button okButton = (Button) dialog.findViewById(R.id.Button01);
			Button takePicButton = (Button) dialog.findViewById(R.id.Button02);
			Button makeNoteButton = (Button) dialog.findViewById(R.id.Button03);

			final Dialog lockDialog = dialog;
			okButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					lockDialog.dismiss();
				}
			});

			takePicButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					final Intent cameraIntent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					ViperMapActivity.this.getParent().startActivityForResult(
							cameraIntent, 1);

				}
			});

			makeNoteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					final Intent t = new Intent(getApplicationContext(),
							MakeANote.class);
					ViperMapActivity.this.getParent().startActivityForResult(t,
							4);
				}
			});
			break;

		// Picking an item passes its index to doAction as text: "0" for park, "1" for find and "2"
		// for history.
		case 19:
			final CharSequence[] items = {
					getString(R.string.park_my_car),
					getString(R.string.find_my_car), getString(R.string.parking_history) };
			dialog = new AlertDialog.Builder(getParent())
					.setTitle(getString(R.string.smart_park))
					.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							doAction(item + "");
						}
					}).create();
			break;

		// YES calls doAction("0"); NO goes to this activity's onClick, which only dismisses the
		// dialog.
		case 33:
			alertDialog = new AlertDialog.Builder(getParent())
					.setMessage(sDialogMessage)
					.setCancelable(false)
					.setPositiveButton("YES",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									doAction("0");
								}
							}).setNegativeButton("NO", this).create();
			dialog = alertDialog;
			break;

		// OK calls doAction with null, so the subclass must handle a null argument.
		case 34:
			alertDialog = new AlertDialog.Builder(getParent())
					.setMessage(sDialogMessage)
					.setCancelable(false)
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									doAction(null);
								}

							}).create();

			dialog = alertDialog;
			break;

		}

		return dialog;
	}

	/**
	 * Default handler for buttons that pass this activity as their listener; it only closes the
	 * dialog.
	 */
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	/**
	 * Codes 0 and 89 show dialog 0 with whatever title and message were last stored. Any other
	 * code first stores carNumber as the title and a message from AppUtils, then shows the lock
	 * dialog for 31 and dialog 0 for the rest. The response argument is not read.
	 */
	protected void showCustomDialog(int iResponseCode, String carNumber,
			String response) {
		try {
			if (iResponseCode == 0) {
				SharedPreferences pref = ViperApplication.sAppContext
						.getSharedPreferences("credentials", 0);
				if (pref.getBoolean("userconfirmation", false) == false) {
					showDialog(0);
				} else {
					showDialog(0);
					// Starts a 3-second timer with a 1-second tick, whose tick and finish
					// callbacks are empty.
					CountDownTimer cd = new CountDownTimer(3000, 1000) {

						@Override
						public void onTick(long millisUntilFinished) {
							
						}

						@Override
						public void onFinish() {
							
						}

					};
					cd.start();
				}
			} else if (iResponseCode == 89) {
				showDialog(0);
			}

			else {

				sDialogTitle = carNumber;
				sDialogMessage = AppUtils.getAppUtilsObject()
						.getUserFriendlyErrorMessage(
								ViperApplication.sAppContext, iResponseCode,
								carNumber);

				if(iResponseCode == 20){
					showDialog(0);
				}
				else if (iResponseCode == 31) {
					showDialog(13);
				} else
					showDialog(0);

			}
		} catch (Exception e) {
			Toast.makeText(ViperApplication.sAppContext, sDialogMessage,
					Toast.LENGTH_LONG).show();
			e.printStackTrace();

		}

	}

	/**
	 * One receiver instance handles the logged-in, logged-out, image-change and notify-cars
	 * actions; unRegisterReceicer removes it.
	 */
	protected void registerListener() {
		alertsBroadCastReceiver = new AlertsBroadCastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.package.ACTION_LOGGED");
		registerReceiver(alertsBroadCastReceiver, intentFilter);
		intentFilter.addAction("com.package.ACTION_LOGGED_OUT");
		registerReceiver(alertsBroadCastReceiver, intentFilter);
		IntentFilter intentFilter1 = new IntentFilter();
		intentFilter1.addAction("com.package.IMAGE_CHANGE");
		registerReceiver(alertsBroadCastReceiver, intentFilter1);
		IntentFilter notifyCars = new IntentFilter();
		notifyCars.addAction("com.package.NOTIFY_CARS");
		registerReceiver(alertsBroadCastReceiver, notifyCars);

	}

	public class AlertsBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("com.package.ACTION_LOGGED")
					|| intent.getAction().equals(
							"com.package.NOTIFY_CARS")) {
				setUpView();
			} else if (intent.getAction().equals(
					"com.package.ACTION_LOGGED_OUT")) {
				loggedOut();
			} else {
				// Every other action, which here is only the image-change broadcast, refreshes the
				// header thumbnail; appHeader must therefore be set before registerListener is
				// called.
				appHeader.setThumbImage();
			}
		}

	}

	@Override
	protected void onPause() {
		// Closes a showing progress dialog before the activity pauses, so it is not left attached
		// to a window that is going away.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		super.onPause();
	}

	/**
	 * Creates the Geocoder on first use and asks it for a single match. Returns that match's
	 * coordinates, or null when there is no match or an IOException occurs.
	 */
	public LatLng getLatLng(String searchString) {
		LatLng geoPoint = null;
		try {

			if (geoCoder == null)
				geoCoder = new Geocoder(ViperApplication.sAppContext);

			List<Address> addresses = geoCoder.getFromLocationName(
					searchString, 1);
			if (addresses.size() > 0) {
				Address address = addresses.get(0);
				geoPoint = getPoint(address.getLatitude(), address
						.getLongitude());
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		return geoPoint;
	}

	protected LatLng getPoint(double lat, double lon) {
		return (new LatLng(lat, lon));
	}

	/**
	 * Returns "Not Available" when nothing is found or an IOException occurs. Otherwise it returns
	 * every line of the first address, each followed by a comma: lines "A" and "B" give "A,B,". If
	 * the first address reports a maximum line index of -1, the loop does not run and the result
	 * is empty.
	 */
	public String getAddressFromLatLng(LatLng gp) {
		StringBuilder sb = new StringBuilder("Not Available");
		Location loc = new Location("gps");
		loc.setLatitude(gp.latitude);
		loc.setLongitude(gp.longitude);
		List<Address> addresses = null;
		try {

			if (geoCoder == null)
				geoCoder = new Geocoder(ViperApplication.sAppContext);

			addresses = geoCoder.getFromLocation(loc.getLatitude(),
					loc.getLongitude(), 1);
			if (addresses.size() > 0) {
				sb.delete(0, sb.length());
				for (int i = 0; i <= addresses.get(0).getMaxAddressLineIndex(); i++) {
					sb.append(addresses.get(0).getAddressLine(i)).append(",");
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
	
	/**
	 * The field is set to null whether or not a receiver was registered, and an
	 * IllegalArgumentException thrown by unregistering is caught and printed.
	 */
	protected void unRegisterReceicer() {
		try {
			if(alertsBroadCastReceiver != null)
			unregisterReceiver(alertsBroadCastReceiver);
			alertsBroadCastReceiver=null;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Holds the locate result in locateDataAsync, which keeps the constructor's value when the
	 * request is skipped or fails.
	 */
	public class LocateCarAsyncTask extends AsyncTask<Void, Void, Void> {

		String deviceId;
		String vehicleName;
		protected LocateHistoryData locateDataAsync;

		public LocateCarAsyncTask(String deviceId, String vehicleName,
				LocateHistoryData locateData) {

			this.deviceId = deviceId;
			this.vehicleName = vehicleName;
			locateDataAsync = locateData;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			 
				// Title is the trackTabCarButton string formatted with the vehicle name.
				progressDialog = ProgressDialog
						.show(getParent(), getString(R.string.trackTabCarButton,
										vehicleName),
								getString(R.string.pleaseWait));
			
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The request is made only when there is a device id and a session id; otherwise
			// onPostExecute works with the data passed in.
			if (!TextUtils.isEmpty(deviceId)
					&& HomeTab.sessionid != null) {

				// The locate URL is a format template, and the device id is filled into it below.
				String locateUrl = ServerCommunication
						.getInstance(getApplicationContext()).buildUrl(
								R.string.baseUrl, R.string.locateUrl)
						.toString();
				try {
					locateDataAsync = ServerCommunication.getInstance(
							getApplicationContext()).parseDeviceLocateData(
							String.format(locateUrl, deviceId));
				} catch (ClientProtocolException e) {
					handleException();
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					handleException();
					e.printStackTrace();
				} catch (IOException e) {
					handleException();
					e.printStackTrace();
				}
			}
			 
			return null;
		}

		/**
		 * doInBackground runs on a worker thread, so the offline toast is posted to the UI thread.
		 */
		private void handleException() {
			runOnUiThread(new Runnable()
			{
				@Override
				public void run() {
					Toast.makeText(getApplicationContext(), getString(R.string.offline_message),
							Toast.LENGTH_SHORT).show();
					
				}
				
			});
		}

		@Override
		protected void onPostExecute(Void result) {
			// A cancelled task skips all handling, including dismissing the progress dialog.
			if (!isCancelled()) {
				if (locateDataAsync != null) {
					// Code 31 shows the lock dialog, with the selected device's name as title and
					// the message built for code 31; code 0 shows nothing.
					if (locateDataAsync.successCode == 31) {

						sDialogTitle = Helper
								.getInstance(getApplicationContext())
								.getSelectedDevice(3);
						sDialogMessage = AppUtils
								.getAppUtilsObject()
								.getUserFriendlyErrorMessage(
										getApplicationContext(),
										31,
										Helper.getInstance(
												getApplicationContext())
												.getSelectedDevice(3));
						showDialog(13);
						
					} else if (locateDataAsync.successCode != 0) {
						// The pattern follows the user's 12- or 24-hour setting, because that
						// choice decides which pattern the stored date text is parsed with.
						final SimpleDateFormat formatter;
						if (AppUtils.getAppUtilsObject().is24hour()) {
							formatter = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
						} else {
							formatter = new SimpleDateFormat(
									"yyyy-MM-dd hh:mm:ss a");
						}
						formatter.setTimeZone(TimeZone.getDefault());

						if (locateDataAsync.successCode == 25) {

							// Check here for 20 mins
							Date lastDate = null;
							try {
								if (!TextUtils.isEmpty(locateDataAsync.date)) {
									lastDate = formatter
											.parse(locateDataAsync.date);
								}
							} catch (ParseException e) {
								e.printStackTrace();
							}
							int speed = -1;
							// Speed is the number before the first space, so "12 mph" gives 12.
							// Text with no space, or an unparsable number, leaves it at -1.
							if (!TextUtils.isEmpty(locateDataAsync.speed)) {
								// Get the speed

								if (locateDataAsync.speed.contains(" ")) {
									try {
										speed = Integer
												.valueOf(locateDataAsync.speed.substring(
														0, locateDataAsync.speed
																.indexOf(" ")));
									} catch (NumberFormatException ex) {
										speed = -1;
									}
								}
								// The dialog is shown only when speed is above 3, or when the last
								// fix is more than 20 whole minutes old. Integer division means a
								// fix 20 min 59 s old counts as 20 and does not qualify, while one
								// 25 minutes old does.
								if (speed > 3
										|| (lastDate != null && ((new Date()).getTime() - lastDate
												.getTime()) / (1000 * 60) > 20))
									showCustomDialog(
											locateDataAsync.successCode,
											vehicleName, "");
							} else {
								// When there is no speed, only the "Last Known:" prefix is removed
								// from the address, and no dialog is shown.
								if (!TextUtils.isEmpty(locateDataAsync.address))
									locateDataAsync.address = locateDataAsync.address
											.replace("Last Known:", "");

							}
						}
						else {
							showCustomDialog(locateDataAsync.successCode,
									vehicleName, "");
						}
					}
				}
				 
					// Reached for every result of a task that was not cancelled, including null
					// data and code 0.
					progressDialog.dismiss();
			}
			super.onPostExecute(result);
		}
	}


}
