/*
 * Lets the user pick US, metric or UK units from a single-choice list and pushes the choice to the
 * server. A tap maps the row to a server value and a local value, saves the local one to the
 * "credentials" preferences and starts UpdateMeasurement. If the network check or
 * ServerCommunication.isActive() fails, it just closes the screen. The task runs readUserDetail,
 * which after a good read calls updateUserDetail and then getAlertsForAssets; that one reposts
 * each returned alert through updateAlertsMetrics with the new measurement. On success the screen
 * sets RESULT_OK and shows dialog 2, whose Ok button finishes the activity; onPause cancels a
 * running task and closes the progress dialog.
 */
package com.library.directed.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.library.directed.android.modelclass.Alert;
import com.library.directed.android.modelclass.Cars;
import com.library.directed.android.modelclass.ResponseSummary;
import com.library.directed.android.utils.AppHeader;
import com.library.directed.android.utils.AppParser;
import com.library.directed.android.utils.AppUtils;
import com.library.directed.android.utils.Helper;
import com.library.directed.android.utils.ServerCommunication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class provides UI to change the units of measurment either US, UK or
 * metric
 * 
 * 
 */
public class DistanceUnits extends ListActivity implements DialogInterface.OnClickListener {

	/**
	 * Held so onPause can cancel a task that is still running when the screen leaves the
	 * foreground.
	 */
	private UpdateMeasurement updateMeasurement;
	public AppHeader appHeader;
	/**
	 * Shared by the task, which opens it in onPreExecute and closes it on completion, and by
	 * onPause, which closes it if it is still showing.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.distance_unit);

		appHeader = (AppHeader) findViewById(R.id.AppHeader);

		appHeader.changeHeaderBackground(getApplicationContext(),
				R.drawable.header_tab);
		appHeader.setHeaderText("Units of Measurement");

		initializeViews();
	}

	/**
	 * Id 1 is the offline message and id 2 the success message; both Ok buttons go to this
	 * activity's onClick, which finishes it. Other ids fall through to the platform.
	 */
	@Override
	protected Dialog onCreateDialog(int id)

	{
		if (id == 1)

			return new AlertDialog.Builder(this)
					.setMessage(getString(R.string.offline_message))
					.setPositiveButton("Ok", this).create();

		else if (id == 2)

			return new AlertDialog.Builder(this)
					.setMessage(getString(R.string.distance_units))
					.setPositiveButton("Ok", this).create();

		else

			return super.onCreateDialog(id);
	}

	/**
	 * Checks the row matching the stored local unit, so the row order must match the switch in
	 * onListItemClick (0 US, 1 metric, 2 UK). Any stored value other than "US" or "metric" checks
	 * row 2.
	 */
	private void initializeViews() {
		final ListView listView = getListView();

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.simple_list_item_single_choice,
				getResources().getStringArray(R.array.units_preference));
		setListAdapter(adapter);

		if (AppUtils.getAppUtilsObject().getUnitsPrefLocal().equals("US"))
			listView.setItemChecked(0, true);
		else if (AppUtils.getAppUtilsObject().getUnitsPrefLocal()
				.equals("metric"))
			listView.setItemChecked(1, true);
		else
			listView.setItemChecked(2, true);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		String measurementTypeServer = null;
		String measurementTypeLocal = null;

		SharedPreferences.Editor unitsSharedPref = ViperApplication.sAppContext
				.getSharedPreferences("credentials", MODE_PRIVATE).edit();

		// Both US and UK send "Imperial" to the server and only the local value tells them apart,
		// so row 2 maps to ("Imperial", "UK").
		switch (position) {
		case 0:
			measurementTypeServer = "Imperial";
			measurementTypeLocal = "US";
			break;
		case 1:
			measurementTypeServer = "metric";
			measurementTypeLocal = "metric";
			break;
		case 2:
			measurementTypeServer = "Imperial";
			measurementTypeLocal = "UK";
			break;
		}
		// The local choice is saved only when online and the server is active, and before the
		// request starts, so it stays saved even if the request later fails; offline, the screen
		// closes with nothing saved and no result set.
		if (AppUtils.checkNetworkStatus(DistanceUnits.this)
				&& ServerCommunication.isActive()) {
			unitsSharedPref.putString("units_local", measurementTypeLocal);
			unitsSharedPref.commit();
			updateMeasurement = new UpdateMeasurement(measurementTypeServer);
			updateMeasurement.execute();
		} else {
			this.finish();
		}

	}

	public class UpdateMeasurement extends
			AsyncTask<Void, Void, ResponseSummary> {

		/**
		 * The server-side value, "Imperial" or "metric"; it is sent in the requests, returned as
		 * the result Intent's action and passed to writeUnitsPref.
		 */
		private String measurementType;

		public UpdateMeasurement(String measurementType) {
			super();
			this.measurementType = measurementType;
		}

		@Override
		protected void onPreExecute() {
			// This form of ProgressDialog.show is not cancelable, so the user waits for completion
			// unless onPause cancels the task.
			progressDialog = ProgressDialog
					.show(DistanceUnits.this, null,
							"Updating Units of Measurement \n Please Wait. .");
			super.onPreExecute();
		}

		@Override
		protected ResponseSummary doInBackground(Void... params) {
			// Any network or JSON exception is printed and null is returned, which onPostExecute
			// treats as failure. An exception from the alert updates also discards the successful
			// read summary, so no success dialog is shown even though the user record may already
			// have changed.
			ResponseSummary responseSummary = null;

			try {
				responseSummary = readUserDetail(measurementType);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return responseSummary;
		}

		@Override
		protected void onPostExecute(ResponseSummary result) {
			// On cancel, onPause has already closed the dialog.
			if (!isCancelled()) {
				progressDialog.dismiss();
			}

			// Success is judged only by the status of the first read in readUserDetail; the
			// responses of the user and alert updates are not checked.
			if ((result != null) && (result.mStatusCode == 0)) {
				showDialog(2);
				Intent data = new Intent();
				// The caller receives the server unit value as the Intent action, for example
				// "metric" for row 1.
				data.setAction(measurementType);
				setResult(RESULT_OK, data);
				// Persist user preferences here; the dialog's Ok closes this screen.
				AppUtils.getAppUtilsObject().writeUnitsPref(measurementType);
			}

			super.onPostExecute(result);
		}

	}

	@Override
	protected void onPause() {
		// cancel(true) may interrupt the background requests; the progress dialog is closed here
		// so it does not stay over a paused screen.
		if ((updateMeasurement != null)
				&& (updateMeasurement.getStatus() == AsyncTask.Status.RUNNING)) {
			updateMeasurement.cancel(true);
		}

		if ((progressDialog != null) && (progressDialog.isShowing())) {
			progressDialog.dismiss();
		}
		super.onPause();
	}

	/**
	 * Reads the user record, and only if its status is 0 and Return.Results has a non-empty Id and
	 * Measurement does it update the user's unit and then the alerts. The existing Measurement is
	 * only tested for emptiness, not compared with the new value. Returns the read's summary, not
	 * those of the follow-up requests.
	 */
	private ResponseSummary readUserDetail(String measurementType)
			throws JSONException, ClientProtocolException, IOException {
		StringBuilder Url = ServerCommunication.getInstance(DistanceUnits.this)
				.buildUrl(R.string.baseUrl, R.string.readUserDetail);
		// The session id is added as a query parameter only when one is set; each request in this
		// class builds its URL this way.
		if (!TextUtils.isEmpty(HomeTab.sessionid)) {
			Url.append("?sessid=" + HomeTab.sessionid);
		}
		String data = ServerCommunication.getInstance(DistanceUnits.this)
				.getInputStreamWithCookie(Url.toString(), 0);
		ResponseSummary responseSummary = null;
		if (!TextUtils.isEmpty(data)) {
			responseSummary = AppParser.getInstance().parseStandardCalampSummary(
					data);
			if (responseSummary.mStatusCode == 0) {
				// The raw response is parsed a second time to reach the nested fields; a missing
				// Return, Results, Id or Measurement key throws JSONException out to
				// doInBackground.
				JSONObject rootObject = new JSONObject(data);
				JSONObject returnObject = rootObject.getJSONObject("Return");
				JSONObject resultsObject = returnObject
						.getJSONObject("Results");
				String userId = resultsObject.getString("Id");

				if (!TextUtils.isEmpty(userId)) {
					String measurement = resultsObject.getString("Measurement");

					if (!TextUtils.isEmpty(measurement)) {
						updateUserDetail(userId, measurementType);
						getAlertsForAssets(measurementType);
					}
				}

			}

		}
		return responseSummary;
	}

	/**
	 * Appends the user id to the path before the query string and posts the server unit value; the
	 * summary is returned but readUserDetail ignores it.
	 */
	private ResponseSummary updateUserDetail(String userId,
			String measurementType) throws JSONException,
			ClientProtocolException, IOException {

		StringBuilder Url = ServerCommunication.getInstance(DistanceUnits.this)
				.buildUrl(R.string.baseUrl, R.string.updateUserDetail);
		Url.append(userId);
		if (!TextUtils.isEmpty(HomeTab.sessionid)) {
			Url.append("?sessid=" + HomeTab.sessionid);
		}
		ResponseSummary responseSummary = null;
		String data = ServerCommunication.getInstance(DistanceUnits.this)
				.postInputStream(Url.toString(), 1, measurementType, null);

		if (!TextUtils.isEmpty(data)) {
			responseSummary = AppParser.getInstance().parseStandardCalampSummary(
					data);
		}

		return responseSummary;

	}

	/**
	 * Joins the asset ids of all devices with commas. For assets 11 and 12, "11,12," is cut to
	 * "11,12" and then "/100" is appended. With no devices, no request is made and null is
	 * returned.
	 */
	private ResponseSummary getAlertsForAssets(String measurementType) throws JSONException, 
			ClientProtocolException, IOException {
		StringBuilder Url = ServerCommunication.getInstance(DistanceUnits.this)
				.buildUrl(R.string.baseUrl, R.string.getAlertsForAssets);
		StringBuilder deviceId = new StringBuilder();
		ArrayList<Cars> pdata = Helper.getInstance(DistanceUnits.this)
				.getListOfDevice();
		if (pdata.isEmpty()) {
			return null;
		}
		for (Cars deviceInfo : pdata) {
			deviceId.append(deviceInfo.assetId);
			deviceId.append(",");
		}
		Url.append(deviceId.substring(0, deviceId.lastIndexOf(",")));
		Url.append("/100");
		
		if (!TextUtils.isEmpty(HomeTab.sessionid)) {
			Url.append("?sessid=" + HomeTab.sessionid);
		}

		String data = ServerCommunication.getInstance(DistanceUnits.this)
				.getInputStreamWithCookie(Url.toString(), 0);

		ResponseSummary responseSummary = null;
		if (!TextUtils.isEmpty(data)) {
			responseSummary = AppParser.getInstance().parseStandardCalampSummary(
					data);
			if (responseSummary.mStatusCode == 0) {
				Alert alert;
				JSONObject rootObject = new JSONObject(data);
				JSONObject returnObject = rootObject.getJSONObject("Return");
				JSONObject resultsObject = returnObject
						.getJSONObject("Results");
				JSONArray alertObject = resultsObject.getJSONArray("Alerts");

				// Alerts are posted one at a time inside the loop, so a missing key or failing
				// request in one alert stops the remaining ones and the exception reaches
				// doInBackground.
				for (int i = 0, count = alertObject.length(); i < count; i++) {
					alert = new Alert();
					JSONObject alertdetailObject = new JSONObject();
					alertdetailObject = alertObject.getJSONObject(i);
					alert.id = alertdetailObject.getString("Id");
					alert.email =alertdetailObject.getString("Email"); 
					alert.phone =alertdetailObject.getString("Phone");
					alert.textMessage =alertdetailObject.getString("TextMessage");
					alert.carrier =alertdetailObject.getString("Carrier");
					alert.timeZone =alertdetailObject.getString("Timezone");
					alert.language =alertdetailObject.getString("Language");
					alert.measurement =alertdetailObject.getString("Measurement");
					// Assets and Types arrays are flattened to comma-joined strings to fit single
					// form values.
					alert.assetId = getAssetsId(alertdetailObject.getJSONArray("Assets"));
					alert.types = getTypes(alertdetailObject.getJSONArray("Types"));

					List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
					nameValuePair.add(new BasicNameValuePair("Email", alert.email));
					nameValuePair.add(new BasicNameValuePair("Phone",alert.phone));
					nameValuePair.add(new BasicNameValuePair("TextMessage",alert.textMessage));
					nameValuePair.add(new BasicNameValuePair("Carrier",alert.carrier));
					nameValuePair.add(new BasicNameValuePair("Timezone", alert.timeZone));
					// Only Measurement is replaced with the new server unit; every other value is
					// sent back as read.
					nameValuePair.add(new BasicNameValuePair("Measurement",measurementType));
					nameValuePair.add(new BasicNameValuePair("Language",alert.language));
					nameValuePair.add(new BasicNameValuePair("Assets",alert.assetId));
					nameValuePair.add(new BasicNameValuePair("Types",alert.types));
					updateAlertsMetrics(alert.id,nameValuePair);
				}
			}
		}
		return responseSummary;
	}

	/**
	 * Joins asset_id values, so [{"asset_id":5},{"asset_id":9}] gives "5,9". An empty array
	 * gives an empty string.
	 */
	private String getAssetsId(JSONArray assetsObject) throws JSONException {
		StringBuilder assetId = new StringBuilder();
		for (int i = 0, count = assetsObject.length(); i < count; i++) {
			JSONObject AssetObject = new JSONObject();
			AssetObject = assetsObject.getJSONObject(i);
			// get() returns the id whether it is a number or a string, and append writes either as
			// text.
			assetId.append(AssetObject.get("asset_id"));
			assetId.append(",");
		}

		if (assetId.length() == 0) {
			return "";
		}
		return assetId.substring(0, assetId.lastIndexOf(","));
	}
	
	/**
	 * Joins the type strings, so ["a","b"] gives "a,b". An empty array gives
	 * an empty string.
	 */
	private String getTypes(JSONArray assetsObject) throws JSONException {
		StringBuilder assetId = new StringBuilder();
		for (int i = 0, count = assetsObject.length(); i < count; i++) {
			assetId.append(assetsObject.getString(i));
			assetId.append(",");
		}

		if (assetId.length() == 0) {
			return "";
		}
		return assetId.substring(0, assetId.lastIndexOf(","));
	}

	/**
	 * Puts the alert id in the path, then the session query, and posts the pairs; the summary is
	 * returned but getAlertsForAssets ignores it.
	 */
	private ResponseSummary updateAlertsMetrics(String id, List<NameValuePair> param) throws JSONException,
	ClientProtocolException, IOException {
		StringBuilder Url = ServerCommunication.getInstance(DistanceUnits.this)
		.buildUrl(R.string.baseUrl, R.string.updateAlerts);
		Url.append(id);
		
		if (!TextUtils.isEmpty(HomeTab.sessionid)) {
		Url.append("?sessid=" + HomeTab.sessionid);
		}
	
		String data =ServerCommunication.getInstance(DistanceUnits.this).postInputStream(Url.toString(),2,param, null);
		ResponseSummary responseSummary = null;
		if (!TextUtils.isEmpty(data)) {
			responseSummary = AppParser.getInstance().parseStandardCalampSummary(data);
			}
			return responseSummary;
	
	}
	/**
	 * Handles Ok from both dialogs; after dialog 2 the result set in onPostExecute reaches the
	 * caller when the activity finishes.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.finish();

	}

}
