/*
 * Enables or disables a smart fence (alert type 2) or a hot spot (alert type 3) for a device on a
 * background thread, and shows a progress dialog while it runs. doInBackground first deletes the
 * asset's existing track alerts. makeServerCalls then chooses the deactivate, activate or
 * deactivate-plus-schedule calls from the toggle values in the shared ScheduleDataSet. On success,
 * saveAlertDataInDatabase stores the alert and a timestamped address history entry. The static
 * helpers turn a LatLng into a "lat,lng" string or a reverse-geocoded address.
 */
package com.library.directed.android.track;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
import com.library.directed.android.R;
import com.library.directed.android.modelclass.PreviousHistoryData;
import com.library.directed.android.modelclass.ResponseSummary;
import com.library.directed.android.modelclass.ScheduleDataSet;
import com.library.directed.android.utils.ServerCommunication;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class HotSpotSmartFenceAsyncTask extends AsyncTask<Void, Void , ResponseSummary>{

	Activity activity;
	ScheduleDataSet dataSet;
	LatLng geoPoint;
	ProgressDialog progressDialog;
	String address;
	/**
	 * Label of the alert being changed, set in onPreExecute from the alert type; it stays empty
	 * for any type other than 2 or 3.
	 */
	protected String currentAlert = "";
	public HotSpotSmartFenceAsyncTask(ScheduleDataSet dataSet, Activity activity, LatLng geoPoint, String address) {
		this.dataSet = dataSet;
		this.activity = activity;
		this.geoPoint = geoPoint;
		this.address = address;
	}

	protected void onPreExecute() {
		super.onPreExecute();
		String displayDialog = "";
		// The title comes from the enabling or the disabling template, chosen by
		// speedAlertToggleValue and filled with the alert label. For example, type 3 with the
		// toggle on formats the enabling text with the hot spot label; other types leave the title
		// empty.
		switch (dataSet.alertType) {
		case 2:
		
			currentAlert = activity.getString(R.string.smartFenceAlert);
			displayDialog = String.format(dataSet.speedAlertToggleValue ? activity
					.getString(R.string.setAlertEnablingDialog) : activity
					.getString(R.string.setAlertDisablingDialog), currentAlert);
			break;
		case 3:
			
			currentAlert = activity.getString(R.string.hotSpotAlert);
			displayDialog = String.format(dataSet.speedAlertToggleValue ? activity
					.getString(R.string.setAlertEnablingDialog) : activity
					.getString(R.string.setAlertDisablingDialog), currentAlert);
			break;
		default:
			break;
		}
		// The dialog is shown over the parent of the given activity, not over the activity itself.
		progressDialog = ProgressDialog.show(activity.getParent(), displayDialog,
				activity.getString(R.string.pleaseWait), true);
	}
	
	@Override
	protected ResponseSummary doInBackground(Void... params) {
		// delete First
		ResponseSummary responseSummary = new ResponseSummary();
		try {
		    ServerCommunication serverCommunication = ServerCommunication
		            .getInstance(activity);

			// Existing alerts of this type are deleted before any new setting is sent. A delete
			// status of 0 or -1 still lets the type-specific calls run, and their status replaces
			// the delete status; for types other than 2 and 3 the delete status is returned as is.
			responseSummary = serverCommunication.deleteTrackAlerts(
					dataSet.alertType, dataSet.assetId);
			if ((responseSummary.mStatusCode == 0
					|| responseSummary.mStatusCode == -1)) {
				switch (dataSet.alertType) {
				case 2:

					responseSummary.mStatusCode = makeServerCalls(true);
					break;
				case 3:
					responseSummary.mStatusCode = makeServerCalls(false);
					break;
				default:
					break;
				}
			}

		} catch (JSONException e) {
			// Exceptions become status codes: 31 for a JSON failure and -1 for protocol, timeout,
			// I/O and parse failures.
			responseSummary.mStatusCode = 31;
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			responseSummary.mStatusCode = -1;
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			responseSummary.mStatusCode = -1;
			e.printStackTrace();
		} catch (IOException e) {
			responseSummary.mStatusCode = -1;
			e.printStackTrace();
		} catch (ParseException parseException) {
			responseSummary.mStatusCode = -1;
			parseException.printStackTrace();
		}
		return responseSummary;
	}
	
	/**
	 * Returns the final status of the chain. With the alert enabled and a schedule on, it
	 * deactivates the geo zone, disables entry/exit, then creates the schedule, each step only
	 * after the previous one returned 0. Enabled without a schedule, it activates the zone;
	 * disabled, it only deactivates. Local data is saved only when the final status is 0.
	 */
	private int makeServerCalls(boolean isSmartFence)
			throws ClientProtocolException, ParseException, IOException,
			JSONException {
		ResponseSummary responseSummary = new ResponseSummary();
		if (dataSet.speedAlertToggleValue) {
			// if enabled is true in case of both SmartFence and HotSpot then we
			// have to disable the Entry Exit.
			if (dataSet.scheduleToggleValue) {
				// Call Deactivate Geo Zone
				// Call View/Edit Location with disabled True.
				// Create Schedule on Success
				responseSummary = deactivateSmartFence(isSmartFence);
				if (responseSummary.mStatusCode == 0) {
					responseSummary = ServerCommunication
							.getInstance(activity).disableEntryExit(
									isSmartFence, dataSet.deviceId);
				}
				if (responseSummary.mStatusCode == 0) {
					// saveDataAndCreateSchedule writes the schedule status into this same
					// responseSummary, so the database save below depends on the schedule call
					// returning 0.
					saveDataAndCreateSchedule(responseSummary, dataSet, true);
				}
			} else {
				// activate geo zone
				responseSummary.mStatusCode = activateSmartFence(isSmartFence);
			}
		} else {
			// call Deactivate Geo Zone .
			responseSummary = deactivateSmartFence(isSmartFence);
		}
		if (responseSummary.mStatusCode == 0) {
			saveAlertDataInDatabase();
		}
		
		return responseSummary.mStatusCode;
	}
	
	/**
	 * Mutates and returns the status of the passed summary; with createSchedule false the incoming
	 * status comes back unchanged. The dataSet parameter hides the field of the same name.
	 */
	private int saveDataAndCreateSchedule(ResponseSummary responseSummary,
			ScheduleDataSet dataSet, boolean createSchedule)
			throws ClientProtocolException, ParseException, IOException,
			JSONException {
		if (createSchedule) {
			// Creates the schedule through scheduleToggle().
			responseSummary.mStatusCode = TrackAlertUtils
					.getObject(activity).scheduleToggle(dataSet);

		}
		return responseSummary.mStatusCode;
	}
	
	/**
	 * Stores the alert settings and a history row stamped with the current time as yyyy-MM-dd
	 * HH:mm:ss in GMT-8. PreviousHistory parses startDate with the same pattern and zone, so the
	 * two must change together.
	 */
	private void saveAlertDataInDatabase() throws ParseException {

		TrackDatabase trackDatabase = TrackDatabase.getInstance(activity);
		// Overwrites the data set's point with the "lat,lng" text of this task's point, and the
		// history row stores that same text.
		dataSet.geoPoint = getLatLong(geoPoint);
		PreviousHistoryData previousHistory = new PreviousHistoryData();
		previousHistory.address = dataSet.address;
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT-8"));
		String dateToBeDisplayed = dateFormat.format(new Date());
		previousHistory.startDate = dateToBeDisplayed;
		previousHistory.alertType = dataSet.alertType;
		previousHistory.geoPoint = dataSet.geoPoint;
		trackDatabase.saveAddress(previousHistory);
		trackDatabase.saveAlertData(dataSet);
	
	}

	/**
	 * Exceptions here are only logged, so the caller then sees the status of a freshly built
	 * ResponseSummary instead of a server result.
	 */
	private ResponseSummary deactivateSmartFence(boolean isSmartStart) {
		ResponseSummary responseSummary = new ResponseSummary();
		try {
			responseSummary = ServerCommunication.getInstance(activity)
					.deactivateGeoZone(isSmartStart, getLatLong(geoPoint),
							dataSet.deviceId);
		} catch (ClientProtocolException e) {
			
			e.printStackTrace();
		} catch (NullPointerException e) {
			
			e.printStackTrace();
		} catch (JSONException e) {
			
			e.printStackTrace();
		} catch (IOException e) {
			
			e.printStackTrace();
		}

		return responseSummary;

	}
	/**
	 * Activates the geo zone with the selected radius.
	 ***/
	private int activateSmartFence(boolean isSmartStart) {

		ResponseSummary responseSummary = new ResponseSummary();
		try {
			// The radius sent is the wheel text at the data set's selected position.
			String radius = dataSet.wheelArray[dataSet.position];
			if (radius.contains(".")) {
				radius.concat("00");
			} else {
				radius.concat(".00");
			}
			// Caught exceptions are only logged and leave the default status of the new
			// ResponseSummary.
			responseSummary.mStatusCode = ServerCommunication.getInstance(
					activity).activateGeoZone(isSmartStart, radius,
					getLatLong(geoPoint), dataSet.deviceId);

		} catch (ClientProtocolException e) {
			
			e.printStackTrace();
		} catch (NullPointerException e) {
			
			e.printStackTrace();
		} catch (IOException e) {
			
			e.printStackTrace();
		}

		return responseSummary.mStatusCode;
	}
	

	/***LatLong******/
	public String getLatLong(LatLng point) {
        // Returns an empty string for a null point, otherwise "lat,lng" from the double text, e.g.
        // (10.0, 20.5) gives "10.0,20.5"; passing through Location keeps the same values.
        StringBuilder addressLine = null;
        Location latlong = new Location(LocationManager.GPS_PROVIDER);
        if (point != null) {
            final double latitude = point.latitude;
            final double longitude = point.longitude;

            latlong.setLatitude(latitude);
            latlong.setLongitude(longitude);
            addressLine = new StringBuilder();
            addressLine.append(latlong.getLatitude());
            addressLine.append(",");
            addressLine.append(latlong.getLongitude());

        }

        return addressLine != null ? addressLine.toString() : "";

    }
	/**
	 * Plain degrees as "lat,lng", e.g. (37.5, -122.25) gives "37.5,-122.25".
	 */
	public static String getGeoPointAsString(LatLng geoPointToBeString) {
		// Unlike getLatLong, a null point throws here instead of giving an empty string.
		return new StringBuilder(String.valueOf(geoPointToBeString.latitude))
				.append(",").append(geoPointToBeString.longitude).toString();
	}

	/**
	 * Reverse-geocodes at most one address and joins its lines, each followed by a comma, so lines
	 * "A" and "B" give "A,B,". With no result or on an I/O failure it returns "Not Available"; a
	 * null point is not checked.
	 */
	public static String getAddressFromLatLng(LatLng point, Context context) {

		StringBuilder addressLine = new StringBuilder("Not Available");

		Location latlong = new Location(LocationManager.GPS_PROVIDER);

		double latitude = point.latitude;
		double longitude = point.longitude;

		latlong.setLatitude(latitude);
		latlong.setLongitude(longitude);
		try {
			Geocoder geoCoder = new Geocoder(context);
			List<Address> addressList = geoCoder.getFromLocation(
					latlong.getLatitude(), latlong.getLongitude(), 1);
			if (addressList.size() > 0) {
				// The placeholder text is cleared only once a result exists.
				addressLine.delete(0, addressLine.length());

				// The bound is inclusive because getMaxAddressLineIndex gives the last index, not
				// a count.
				for (int i = 0; i <= addressList.get(0)
						.getMaxAddressLineIndex(); i++) {
					
					addressLine.append(addressList.get(0).getAddressLine(i));
					addressLine.append(",");
				}

			}

		} catch (IOException e) {
			
			e.printStackTrace();
		}

		return addressLine.toString();
	}

}
