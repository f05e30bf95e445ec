/*
 * Shows the vehicle alerts list for an active session. On creation it fills the list from the
 * local track database, then, when the network is up, fetches new alerts on a background task,
 * sets the tab badge count, pops a dialog for the first alert and reloads the list from the
 * database. The adapter draws each entry's name, description and a timestamp picked from fix
 * status, date and update time. Tapping an entry with event code 202 runs GetDTCHistory, which
 * logs in first through CustomlogincDAS when no session id is stored, keeps the DTC records whose
 * converted time matches the tapped alert and opens DTCHistory with them; other entries open the
 * map. Clearing from the options menu empties the list and deletes the stored alerts on a separate
 * thread.
 */
package com.library.directed.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.library.directed.android.dtc.DTCHistory;
import com.library.directed.android.dtc.modelclass.DtcAlert;
import com.library.directed.android.modelclass.ErrorResponse;
import com.library.directed.android.modelclass.LocateHistoryData;
import com.library.directed.android.track.TrackDatabase;
import com.library.directed.android.utils.AppHeader;
import com.library.directed.android.utils.AppUtils;
import com.library.directed.android.utils.Helper;
import com.library.directed.android.utils.ParseResponse;
import com.library.directed.android.utils.ServerCommunication;
import com.library.directed.android.utils.ViperActivity;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;

public class AlertsTab extends ViperActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener
{

	private TextView alertView;
	private Button howToBuy;
	private ListView alertsList;
	/**
	 * Backing list of the adapter, null until the first local load. Loads replace the reference
	 * and doAction clears it in place, so getCount reads it fresh on every call.
	 */
	private ArrayList<LocateHistoryData> alertsData;
	private AlertsListAdapter alertsListAdapter;
	private GetAlertsAsync getAlertsAsync;

	/**
	 * Written by GetDTCHistory on its background thread and read again in onPostExecute of the
	 * same task.
	 */
	private ArrayList<DtcAlert> dtcAlertList = null;
	/**
	 * Set by the GetDTCHistory and CustomlogincDAS constructors and read by updateDTCHistoryView
	 * as the car name extra, so the most recent tap decides which name DTCHistory receives.
	 */
	private String carName;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alerts);
		initializeView();
		// Without an active session nothing is loaded, and loginSetUp (run from initializeView)
		// has already hidden the list and shown the how-to-buy button.
		if (ServerCommunication.isActive()) {
			// The stored alerts are shown first so the list is filled while the network request is
			// still running.
			getAlertsFromLocalDataBase();
			if (AppUtils.checkNetworkStatus(getApplicationContext())
					&& ServerCommunication.isActive()) {
				getAlertsAsync = new GetAlertsAsync();
				getAlertsAsync.execute();
			} else {
				// The text is placed in sDialogMessage before showDialog so it is in place when
				// dialog 0 is shown.
				sDialogMessage = getString(R.string.offline_message);
				showDialog(0);
			}
		}
	}

	private void initializeView()
	{
		// the alerts tab is the fifth tab of the root tab host
		alertView = (TextView) RootTab.tabHost.getTabWidget().getChildAt(
				4).findViewById(R.id.alertview);
		alertsList = (ListView) findViewById(R.id.ListView01);
		alertsList.setOnItemClickListener(this);
		// The empty view is shown whenever the adapter reports a count of 0, which includes the
		// case where alertsData is still null.
		alertsList.setEmptyView(findViewById(R.id.empty));
		alertsListAdapter = new AlertsListAdapter();
		alertsList.setAdapter(alertsListAdapter);
		howToBuy = (Button) findViewById(R.id.Button02);
		howToBuy.setOnClickListener(this);
		appHeader = (AppHeader) findViewById(R.id.AppHeader);
		appHeader.changeHeaderBackground(getApplicationContext(),
				R.drawable.alertmessages);
		appHeader.thumbImageEnable(true);

		// Must run after howToBuy, alertsList and appHeader are assigned, because loginSetUp
		// dereferences all three.
		loginSetUp();
		registerListener();
	}

	/**
	 * Display custom alert dialog for the first received alert
	 * 
	 * @param alertsData
	 */
	public void showCustomAlertDialog(final ArrayList<LocateHistoryData> alertsData)
	{
		// Posted to the UI thread because GetAlertsAsync calls this from doInBackground. The title
		// is the first entry's short name and the message is its event description followed by a
		// time line.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				String fixStatusValue = null;

				if (alertsData != null) {

					LocateHistoryData alertData = alertsData.get(0);
					sDialogTitle = alertData.shortName;
					fixStatusValue = alertData.fix_status;
					// An "invalid Time" fix status with a date present shows the raw date.
					// Otherwise update_time is converted to the user's time zone, and a
					// ParseException drops the time line and keeps just the description.
					if (!TextUtils.isEmpty(fixStatusValue)) {
						if (!TextUtils.isEmpty(alertData.date) && fixStatusValue.equals("invalid Time")) {
							sDialogMessage = getEventDescription(alertData.eventCode, alertData.assetId) + "\n" + alertData.date;

						} else {
							try {
								sDialogMessage = getEventDescription(alertData.eventCode, alertData.assetId) + "\n"
										+ AppUtils.getAppUtilsObject().setUserTimeZone(alertData.update_time);
							} catch (ParseException e) {
								sDialogMessage = getEventDescription(alertData.eventCode, alertData.assetId);
								e.printStackTrace();
							}
						}
					} else if (!TextUtils.isEmpty(alertData.update_time)) {
						try {
							sDialogMessage = getEventDescription(alertData.eventCode, alertData.assetId) + "\n"
									+ AppUtils.getAppUtilsObject().setUserTimeZone(alertData.update_time);
						} catch (ParseException e) {
							sDialogMessage = getEventDescription(alertData.eventCode, alertData.assetId);
							e.printStackTrace();
						}
					}
					showDialog(99);
				}

			}
		});
	}

	private void showAlertSize(final ArrayList<LocateHistoryData> alerts)
	{
		// Also called from doInBackground, so the badge update is posted to the UI thread. For
		// example, three alerts set the badge text to "3" and make it visible; a null or empty
		// list leaves the badge as it was.
		runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				if (alerts != null && !alerts.isEmpty()) {
					int size = alerts.size();
					// tabHost is a static field of RootTab and is checked for null before the
					// fifth tab's badge is looked up.
					if (RootTab.tabHost != null) {
						TextView alertsView = (TextView) RootTab.tabHost.getTabWidget().getChildAt(4)
								.findViewById(R.id.alertview);
						alertsView.setText(String.valueOf(size));
						alertsView.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Clearing first keeps the Clear item from being added again each time the menu is
		// prepared, since onCreateOptionsMenu has already added one.
		menu.clear();
		if (ServerCommunication.isActive()) {
			menu.add(getString(R.string.clear)).setIcon(R.drawable.clear);
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		if (ServerCommunication.isActive()) {
			menu.add(getString(R.string.clear)).setIcon(R.drawable.clear);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		// A loaded but empty list only shows a toast. A list that was never loaded (null) still
		// goes to the confirmation dialog 16.
		if (alertsData != null && alertsData.isEmpty()) {
			Toast.makeText(getApplicationContext(), getString(R.string.no_contents), Toast.LENGTH_SHORT).show();
		} else {
			sDialogMessage = getString(R.string.alert_clear_dialog);
			showDialog(16);
		}
		return true;
	}

	@Override
	protected void onResume()
	{
		// Resets the "alert_size" counter in the "credentials" preferences to 0 whenever the tab
		// is shown. onPause repeats the reset, and commit writes it synchronously.
		SharedPreferences prefs = getSharedPreferences("credentials", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("alert_size", 0);
		editor.commit();
		super.onResume();
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.Button02) {
			AppUtils.getAppUtilsObject().howToBuy(this, getString(R.string.how_to_buy));
		}
	}

	@Override
	protected void onPause()
	{
		SharedPreferences prefs = getSharedPreferences("credentials", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("alert_size", 0);
		editor.commit();
		// Hides the tab badge when the user leaves the tab.
		alertView.setVisibility(View.GONE);
		super.onPause();
	}

	@Override
	public void doAction(String data)
	{
		// The list is cleared and the adapter invalidated at once, and the database delete runs on
		// its own thread so the UI does not wait for it.
		if (alertsData != null) {
			alertsData.clear();
			alertsListAdapter.notifyDataSetInvalidated();
			alertView.setVisibility(View.GONE);
			Thread del = new Thread(new Runnable()
			{

				@Override
				public void run()
				{
					TrackDatabase.getInstance(getApplicationContext()).deleteAlerts();
				}
			});
			del.start();
		}
		if (data != null) {
			// A data value of "2" also opens ParseResponse, whether or not alerts were cleared.
			if (data != null && data.equals("2")) {
				Intent responeIntent = new Intent(this, ParseResponse.class);
				startActivity(responeIntent);
			}
		}

	}

	@Override
	protected void notifyCars()
	{
	}

	@Override
	protected void loginSetUp()
	{
		// An active session hides the how-to-buy button and shows the header thumbnail. Otherwise
		// the list is hidden and the button is offered.
		if (ServerCommunication.isActive()) {
			howToBuy.setVisibility(View.INVISIBLE);
			appHeader.setThumbImage();
		} else {
			alertsList.setVisibility(View.INVISIBLE);
			howToBuy.setVisibility(View.VISIBLE);
			appHeader.resetThumbImage();
		}
	}

	private void getAlertsFromLocalDataBase()
	{
		// Makes sure alertsData is non-null even when the database returns no list.
		if (alertsData == null) {
			alertsData = new ArrayList<LocateHistoryData>();
		}

		TrackDatabase trackDatabase = TrackDatabase.getInstance(getApplicationContext());
		ArrayList<LocateHistoryData> alerts = trackDatabase.getAlerts();
		if (alerts != null) {
			alertsData = alerts;
			alertsListAdapter.notifyDataSetChanged();
			// Scrolls back to the top after the list reference is replaced.
			alertsList.setSelectionAfterHeaderView();
		}
	}

	/**
	 * The result is -1 after an exception or an empty server list, 0 when the server returned an
	 * error code, and the alert count otherwise. For example, 4 alerts give 4, set the badge to
	 * "4", show the dialog for the first stored alert, and then onPostExecute swaps the list in.
	 */
	public class GetAlertsAsync extends AsyncTask<Void, Integer, Integer>
	{

		ProgressBar progressBar;
		/**
		 * The list to display is read back from the track database rather than taken from the
		 * server response.
		 */
		ArrayList<LocateHistoryData> latestAlerts;

		@Override
		protected void onProgressUpdate(Integer... values)
		{
			// The error code is turned into a user message. Code 31 uses dialog 98 and every other
			// code uses dialog 0.
			sDialogMessage = AppUtils.getAppUtilsObject().getUserFriendlyErrorMessage(getApplicationContext(), values[0], null);
			if (values[0] == 31) {
				showDialog(98);
			} else {
				showDialog(0);
			}
			AppUtils.writeLog("dialog showed");
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPreExecute()
		{
			progressBar = (ProgressBar) findViewById(R.id.ProgressBar);
			progressBar.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params)
		{
			int result = -1;
			try {
				// Requests alerts for all asset ids known to Helper. The response is either a list
				// of alerts or an error code.
				Object status = ServerCommunication.getInstance(getApplicationContext()).getAlerts(
						Helper.getInstance(AlertsTab.this).getAssetIds(), getApplicationContext());
				if (status != null && status instanceof ArrayList<?>) {
					@SuppressWarnings("unchecked")
					ArrayList<LocateHistoryData> alerts = (ArrayList<LocateHistoryData>) status;
					if (alerts != null && alerts.size() > 0) {
						result = alerts.size();
						if (result > 0) {
							// The badge shows the server count, while the list shows the database
							// contents.
							showAlertSize(alerts);
						}
						TrackDatabase trackDatabase = TrackDatabase.getInstance(getApplicationContext());
						latestAlerts = trackDatabase.getAlerts();
						showCustomAlertDialog(latestAlerts);

					}
				} else {
					// anything other than a list is an error code
					publishProgress((Integer) status);
					return 0;
				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			// Both -1 and 0 hide the badge and leave the current list untouched.
			if (result > 0) {
				alertsData = latestAlerts;
				alertsListAdapter.notifyDataSetChanged();
				alertsList.setSelectionAfterHeaderView();
			} else {
				alertView.setVisibility(View.GONE);
			}

			progressBar.setVisibility(View.GONE);
			super.onPostExecute(result);

		}
	}

	class AlertsListAdapter extends BaseAdapter
	{

		/**
		 * Per-row scratch value kept in a field and overwritten on every getView call.
		 */
		String fixStatus;

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// Rows are inflated only once and reused through the ViewHolder tag, which avoids
			// repeated findViewById calls.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.listview_supporrting, null);
				holder = new ViewHolder();
				holder.vehicleName = (TextView) convertView.findViewById(R.id.vehicleName);
				holder.alertMessage = (TextView) convertView.findViewById(R.id.alertMessage);
				holder.date = (TextView) convertView.findViewById(R.id.timeStamp);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.vehicleName.setText(alertsData.get(position).shortName + ":");

			String description;
			// Event code 51 shows the server-supplied description verbatim. Every other code is
			// translated by getEventDescription.
			if (alertsData.get(position).eventCode == 51) {
				description = alertsData.get(position).description;
			} else {

				description = getEventDescription(alertsData.get(position).eventCode, alertsData.get(position).assetId);
			}
			holder.alertMessage.setText(description);

			fixStatus = alertsData.get(position).fix_status;
			// Cleared first because a recycled row still carries the previous row's time.
			holder.date.setText("");
			if (!TextUtils.isEmpty(fixStatus)) {
				if (!TextUtils.isEmpty(alertsData.get(position).date) && fixStatus.equals("invalid Time")) {
					holder.date.setText(alertsData.get(position).date);
					AppUtils.writeLog("Date Time from Alerts Tab" + alertsData.get(position).date);
				} else {
					try {
						holder.date.setText(AppUtils.getAppUtilsObject().setUserTimeZone(alertsData.get(position).update_time));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			} else if (!TextUtils.isEmpty(alertsData.get(position).update_time)) {
				try {
					holder.date.setText(AppUtils.getAppUtilsObject().setUserTimeZone(alertsData.get(position).update_time));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else if (!TextUtils.isEmpty(alertsData.get(position).date)) {
				try {
					holder.date.setText(AppUtils.getAppUtilsObject().setUserTimeZone(alertsData.get(position).date));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

			return convertView;
		}

		@Override
		public int getCount()
		{

			return alertsData != null ? alertsData.size() : 0;
		}

		@Override
		public LocateHistoryData getItem(int position)
		{

			return alertsData.get(position);
		}

		@Override
		public long getItemId(int position)
		{

			return position;
		}

	}

	class ViewHolder
	{

		private TextView vehicleName;
		private TextView alertMessage;
		private TextView date;
	}

	@Override
	public void onItemClick(AdapterView<?> parentView, View view, int positon, long id)
	{

		// Taps do nothing while the device is offline.
		if (AppUtils.checkNetworkStatus(AlertsTab.this)) {
			// DTC alerts open their history, all others are shown on the map
			if (alertsData.get(positon).eventCode == 202) {
				String alertassetId = alertsData.get(positon).assetId;
				String alertCarName = alertsData.get(positon).shortName;
				new GetDTCHistory(positon, alertassetId, alertCarName).execute();

			} else {
				AppUtils.getAppUtilsObject().handleLocateMap(this, alertsData.get(positon), true);
			}

		}
	}

	@SuppressWarnings("unchecked")
	protected class GetDTCHistory extends AsyncTask<Void, Integer, Object>
	{
		/**
		 * Position in alertsData of the tapped alert. onPostExecute reads that alert's time
		 * through this index, so the list must not change while the task runs.
		 */
		int alertindex = 0;
		String assetID;

		GetDTCHistory(int alertpos, String alertassetID, String alertCarName)
		{
			this.alertindex = alertpos;
			this.assetID = alertassetID;
			carName = alertCarName;
		}

		@Override
		protected void onPreExecute()
		{
			// The progress dialog is reused across runs and built on the parent activity because
			// this screen sits inside a tab.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(getParent());
			}
			progressDialog.setMessage("Retrieving DTC alert \nPlease Wait...");
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
			super.onPreExecute();

		}

		@Override
		protected Object doInBackground(Void... params)

		{
			Object response = null;
			Object result = null;
			try {
				// Without a session id the task returns null at once. onPostExecute then does
				// nothing and the progress dialog stays up until CustomlogincDAS finishes.
				if (TextUtils.isEmpty(AppUtils.getAppUtilsObject().getCDAS_SESS_ID())) {
					// log in first; the login task restarts this request
					new CustomlogincDAS(alertindex, assetID, carName).execute();
					return null;
				} else {
					try {
						// Starts from an empty list, so an IO failure ends up returning an empty
						// list and leads to the "no DTC" dialog. A response that is not a list is
						// returned as is for error handling.
						dtcAlertList = new ArrayList<DtcAlert>();
						response = ServerCommunication.getInstance(getApplicationContext()).parseDtcHistoryResponses(assetID);
						if (response instanceof ArrayList<?>) {
							dtcAlertList = (ArrayList<DtcAlert>) response;
						} else {
							return response;

						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

			result = dtcAlertList;

			return result;
		}

		@Override
		protected void onPostExecute(Object result)
		{

			String timetocompare = null;
			// A null result only comes from the login path, which leaves the progress dialog to
			// CustomlogincDAS.
			if (result != null) {
				progressDialog.cancel();

				if (result instanceof ArrayList<?>) {
					dtcAlertList = (ArrayList<DtcAlert>) result;
					ArrayList<DtcAlert> temparry = new ArrayList<DtcAlert>();
					if ((dtcAlertList != null) && (dtcAlertList.size() > 0)) {
						for (int index = 0; index < dtcAlertList.size(); index++) {
							// The tapped alert's time is rebuilt on every pass using the same
							// precedence as its list row. The one difference is that the "invalid
							// Time" date is also converted to the user's time zone here.
							if (!(alertsData.get(alertindex).fix_status == null)) {
								if ((alertsData.get(alertindex).date != null) && (alertsData.get(alertindex).fix_status.contains("invalid Time"))) {
									try {
										timetocompare = AppUtils.getAppUtilsObject().setUserTimeZone(alertsData.get(alertindex).date);
									} catch (ParseException e) {
										e.printStackTrace();
									}
								} else if (!TextUtils.isEmpty(alertsData.get(alertindex).update_time)) {
									try {
										timetocompare = AppUtils.getAppUtilsObject().setUserTimeZone(alertsData.get(alertindex).update_time);
									} catch (ParseException e) {
										e.printStackTrace();
									}
								}

							} else {

								if (!TextUtils.isEmpty(alertsData.get(alertindex).update_time)) {
									try {
										timetocompare = AppUtils.getAppUtilsObject().setUserTimeZone(alertsData.get(alertindex).update_time);
									} catch (ParseException e) {
										e.printStackTrace();
									}
								}
							}
							try {
								// keep only the DTC alerts raised at the time of the selected alert
								if (AppUtils.getAppUtilsObject().setUserTimeZone(dtcAlertList.get(index).alert_time)
										.equals(timetocompare)) {

									// Each match overwrites the stored "dtc_id_value", so the id
									// of the last matching record is what remains.
									if (!TextUtils.isEmpty(dtcAlertList.get(index).id)) {
										String dtcIdValue = dtcAlertList.get(index).id;
										writeSharedPrefValue("dtc_id_value", dtcIdValue, dataTypes.StringValue);
									}
									temparry.add(dtcAlertList.get(index));

								}
							} catch (NumberFormatException e) {
								e.printStackTrace();
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
					}
					// The matches are handed over through the static DTCHistory.dtcAlerts before
					// that screen is opened.
					if (temparry.size() >= 1) {
						DTCHistory.dtcAlerts = temparry;
						updateDTCHistoryView(true);
					} else {
						updateDTCHistoryView(false);
					}

				} else if (result instanceof ErrorResponse) {
					// An ErrorResponse from the history request goes to the shared error handler.
					handleErrorCode((ErrorResponse) result);
				}
			}
		}
	}

	private void updateDTCHistoryView(boolean status)
	{
		// On success, replaces the current screen in tab group 0 with DTCHistory. Without matches
		// it shows the alerts dialog instead.
		if (status) {
			Intent dTCHistory = new Intent(getApplicationContext(), DTCHistory.class);
			dTCHistory.putExtra("fromactivity", getString(R.string.alert));
			dTCHistory.putExtra("alertCarName", carName);
			dTCHistory.putExtra("whichTabGroup", 0);
			AppUtils.getAppUtilsObject().replaceActivity(getString(R.string.dtcHistory), 0, dTCHistory);
		} else {
			sDialogMessage = getString(R.string.alerts_dialog);
			showDialog(0);
		}

	}

	/**
	 * Logs in and then restarts GetDTCHistory with the same position, asset and car. The progress
	 * dialog opened by the first run stays on screen through the retry.
	 */
	private class CustomlogincDAS extends LogincDAS
	{
		private String assetID;
		private int alertindex = 0;

		CustomlogincDAS(int alertpos, String alertassetID, String alertCarName)
		{
			alertindex = alertpos;
			assetID = alertassetID;
			carName = alertCarName;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ErrorResponse errorResponse)
		{
			if (errorResponse != null) {
				// Code 0 means the login succeeded, so the history request is sent again. Any
				// other code closes the progress dialog and reports the error.
				if (errorResponse.code == 0) {
					new GetDTCHistory(alertindex, assetID, carName).execute();
				} else {

					progressDialog.cancel();
					handleErrorCode(errorResponse);

				}
			} else {
				// A missing response closes the progress dialog and shows the generic error
				// message.
				progressDialog.cancel();
				sDialogMessage = getString(R.string.default_bad_error_code);
				showDialog(0);
			}

		}
	}
}
