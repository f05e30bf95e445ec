/*
 * Shows a vehicle's diagnostic trouble code history in a list and lets the user refresh it or open
 * one entry's details. On start it takes the car name and asset id from the car tab or the helper.
 * getAssetID then either logs in to the cDAS server with LogincDAS1, when no session id is held,
 * or fetches the history at once with GetDTCHistory. A successful login chains straight into the
 * history task, and doAction can first ask the server for current codes on a background thread
 * before fetching again. Results go into the static dtcAlerts list, which the adapter and item
 * clicks read by position; fromactivity picks titles, filtering and the activity group used for
 * back navigation.
 */
package com.library.directed.android.dtc;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.library.directed.android.CarTab;
import com.library.directed.android.R;
import com.library.directed.android.ViperApplication;
import com.library.directed.android.dtc.modelclass.DtcAlert;
import com.library.directed.android.modelclass.ErrorResponse;
import com.library.directed.android.utils.AppHeader;
import com.library.directed.android.utils.AppUtils;
import com.library.directed.android.utils.CarTabActivityGroup;
import com.library.directed.android.utils.Helper;
import com.library.directed.android.utils.MoreActivityGroup;
import com.library.directed.android.utils.ServerCommunication;
import com.library.directed.android.utils.StatusTabActivityGroup;
import com.library.directed.android.utils.ViperActivity;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;

public class DTCHistory extends ViperActivity
		implements AdapterView.OnItemClickListener, View.OnClickListener {
	private String carName;
	private DTCHistoryAdapter dtcHistoryAdapter;
	private ListView alertsList;
	private String assetId;
	/**
	 * Static list that the adapter and onItemClick index by position. It stays null until a fetch
	 * returns a list, and GetDTCHistory.onPostExecute replaces it as a whole.
	 */
	public static ArrayList<DtcAlert> dtcAlerts = null;
	private GetDTCHistory getDTCHistory;
	/**
	 * Set by the DTC button so the next GetDTCHistory shows the "Starting Code Retrieval" message;
	 * onPreExecute clears it, so only one run uses it.
	 */
	private boolean isGetDTCRefresh = false;
	private TextView getDTCbutton;
	private LogincDAS1 logincDAS1;
	/**
	 * True while a login started from getAssetID is running. LogincDAS1 then leaves its dialog
	 * open, and GetDTCHistory opens none of its own, so one dialog spans both tasks until
	 * onPostExecute cancels it.
	 */
	private boolean showProgressBar = false;
	private String fromactivity;
	/**
	 * Set when a row with status "2" is tapped, to choose the "Updating Status" message; reset in
	 * onPostExecute.
	 */
	private boolean pressForUpdate = false;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		this.loadViews();
	}

	public void loadViews() {
		this.setContentView(R.layout.dtc);
		Intent intent = getIntent();
		fromactivity = intent.getStringExtra("fromactivity");
		appHeader = (AppHeader) findViewById(R.id.AppHeader);
		appHeader.setBackgroundResource(R.drawable.header_tab);
		appHeader.setHeaderText("DTC History");
		getDTCbutton = (TextView) findViewById(R.id.dtc_button);
		getDTCbutton.setOnClickListener(this);
		// Group 2 reads from CarTab.deviceInfo. Any other value, including the -1 default, reads
		// slots 3 and 1 of the helper's selected device.
		int whichgroup = getIntent().getIntExtra("whichTabGroup", -1);
		if (whichgroup == 2) {
			carName = CarTab.deviceInfo.carName;
			assetId = CarTab.deviceInfo.assetId;
		} else {
			carName = Helper.getInstance(getApplicationContext())
					.getSelectedDevice(3);
			assetId = Helper.getInstance(getApplicationContext())
					.getSelectedDevice(1);
		}
		// Coming from the alert screen, the car name is taken from the intent while assetId is
		// kept. Both the alert and status entries hide the get-DTC button.
		if (fromactivity != null && fromactivity.equals(getString(R.string.alert))) {
			carName = getIntent().getStringExtra("alertCarName");
			appHeader.setHeaderText(this.getString(R.string.header_dtc_alert));
			getDTCbutton.setVisibility(View.GONE);
		} else if (fromactivity != null
				&& fromactivity.equals(getString(R.string.status))) {
			appHeader.setHeaderText(this.getString(R.string.header_dtc_alert));
			getDTCbutton.setVisibility(View.GONE);
		}
		alertsList = (ListView) findViewById(R.id.ListView01);
		dtcHistoryAdapter = new DTCHistoryAdapter();
		alertsList.setAdapter(dtcHistoryAdapter);
		alertsList.setOnItemClickListener(this);
		// notifyCars has an empty body in this class.
		this.notifyCars();
		((TextView) findViewById(R.id.title)).setText(this.carName);
		// Loading starts only after the adapter is attached, because every task ends by notifying
		// it.
		this.getAssetID();
	}

	@Override
	public void onBackPressed() {
		// Back returns through the activity group that matches how this screen was entered, with
		// the car tab group as the default.
		if (fromactivity != null && fromactivity.equals(getString(R.string.alert))) {
			MoreActivityGroup.moreActivityGroup.back();
		} else if (fromactivity != null
				&& fromactivity.equals(getString(R.string.status))) {
			StatusTabActivityGroup.statusTabActivityGroup.back();
		} else {
			CarTabActivityGroup.carTabActivityGroup.back();
		}

	}

	/**
	 * Dialog 19 is shown when the server is inactive or no cars are loaded. With no session id,
	 * the login task runs and then fetches the history itself. With a session, the history is
	 * fetched directly, except on entry from the alert screen.
	 */
	private void getAssetID() {
		if (ServerCommunication.isActive() && ViperApplication.cars != null) {

			if (TextUtils.isEmpty(AppUtils.getAppUtilsObject()
					.getCDAS_SESS_ID())) {
				if (AppUtils.checkNetworkStatus(getApplicationContext())) {
					showProgressBar = true;
					logincDAS1 = new LogincDAS1();
					logincDAS1.execute();
				} else {
					sDialogMessage = this.getString(R.string.offline_message);
					showDialog(0);
				}
			} else {
				if (AppUtils.checkNetworkStatus(getApplicationContext())
						&& ServerCommunication.isActive()) {
					// Alerts opened from the alert screen don't load the full history
					if (fromactivity == null || !fromactivity.equals(getString(R.string.alert))) {
						getDTCHistory = new GetDTCHistory();
						getDTCHistory.execute();
					}
				} else {
					sDialogMessage = this.getString(R.string.offline_message);
					showDialog(0);
				}
			}
		} else {
			this.showDialog(19);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Clearing first stops the menu items from being added again each time the menu is
		// prepared.
		menu.clear();
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.dtc_history_menu, menu);
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.dtc_history_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// Unlike getAssetID, this path does not check for a session id before fetching. It returns
		// true for every item.
		if (itemId == R.id.get_dtc) {
			if (ServerCommunication.isActive() && ViperApplication.cars != null) {
				if (AppUtils.checkNetworkStatus(getApplicationContext())
						&& ServerCommunication.isActive()) {
					getDTCHistory = new GetDTCHistory();
					getDTCHistory.execute();
				} else {
					sDialogMessage = this.getString(R.string.offline_message);
					showDialog(0);
				}
			} else {
				this.showDialog(19);
			}
		}
		return true;
	}

	@Override
	public void doAction(String action) {
		// The isEmpty check already covers null. An empty action only calls the empty notifyCars.
		if (!TextUtils.isEmpty(action) && action != null) {
			if (action.equals("CDAS")) {
				if (AppUtils.checkNetworkStatus(getApplicationContext())) {
					logincDAS1 = new LogincDAS1();
					logincDAS1.execute();
				} else {
					sDialogMessage = this.getString(R.string.offline_message);
					showDialog(0);
				}

			} else if (action.equals("GET_DTC")) {
				if (TextUtils.isEmpty(AppUtils.getAppUtilsObject()
						.getCDAS_SESS_ID())) {
					if (AppUtils.checkNetworkStatus(getApplicationContext())) {
						logincDAS1 = new LogincDAS1();
						logincDAS1.execute();
					} else {
						sDialogMessage = this.getString(R.string.offline_message);
						showDialog(0);
					}
				} else {
					if (AppUtils.checkNetworkStatus(getApplicationContext())
							&& ServerCommunication.isActive()) {
						// The request runs off the UI thread; its answer is handled back on it.
						new Thread() {
							public void run() {
								try {
									final ErrorResponse statuscode = ServerCommunication
											.getInstance(getApplicationContext())
											.getCurrentDTCCode(assetId);
									AppUtils.writeLog("dtc status code" + statuscode);
									runOnUiThread(new Runnable() {
										public void run() {
											// Code 0 reloads the history to show the new
											// retrieval; any other code goes to the shared error
											// handler. Exceptions are only printed, so the screen
											// is left unchanged.
											if (statuscode.code == 0) {
												getDTCHistory = new GetDTCHistory();
												getDTCHistory.execute();
											} else {
												DTCHistory.this.handleErrorCode(statuscode);
											}
										}
									});
								} catch (ClientProtocolException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}.start();

					} else {
						sDialogMessage = this.getString(R.string.offline_message);
						showDialog(0);
					}
				}
			}
		} else {
			this.notifyCars();
		}
	}

	@Override
	protected void notifyCars() {
	}

	@Override
	protected void loginSetUp() {
	}

	/**
	 * Every call reads the static dtcAlerts afresh, so notifyDataSetChanged after replacing the
	 * list is what redraws the rows.
	 */
	class DTCHistoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null or empty list gives a count of 0, so getView is never asked for a row.
			int count = 0;
			if (dtcAlerts != null && !dtcAlerts.isEmpty()) {
				AppUtils.writeLog("DTC Alert size" + dtcAlerts.size());
				count = dtcAlerts.size();
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			// Returns the row's status string rather than the DtcAlert itself.
			return dtcAlerts.get(position).status;

		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when no recycled view is passed in; otherwise its holder
			// is read back from the tag.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getApplicationContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.dtc_history_supporting, null);
				holder = new ViewHolder();
				holder.dtcAlertTextView = (TextView) v
						.findViewById(R.id.first_text);
				holder.dtcAlertTime = (TextView) v
						.findViewById(R.id.second_text);
				holder.dtcAlertStatus = (TextView) v
						.findViewById(R.id.third_text);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			if (dtcAlerts != null) {
				String type = dtcAlerts.get(position).type;
				// Text is set only when type is all digits; for example "1" maps to DTC REQUEST.
				if (!TextUtils.isEmpty(type) && TextUtils.isDigitsOnly(type)) {
					holder.dtcAlertTextView.setText(getType(Integer
							.parseInt(type)));
				}

			}
			try {
				String alertTime = dtcAlerts.get(position).alert_time;
				if (!TextUtils.isEmpty(alertTime)) {
					holder.dtcAlertTime.setText(AppUtils.getAppUtilsObject()
							.setUserTimeZone(alertTime));
				}
			} catch (ParseException e) {
				holder.dtcAlertTime
						.setText(DTCHistory.this
								.getString(R.string.not_available));
				e.printStackTrace();
			}

			String dtcCount = dtcAlerts.get(position).dtc_count;
			// The status line needs dtc_count and status to be numeric. The size of dtccodes is
			// the number retrieved and dtc_count is the number available: status "2" with 3 codes
			// and dtc_count "5" reads "3/5 codes retrieved. Press for update."
			if (!TextUtils.isEmpty(dtcCount) && TextUtils.isDigitsOnly(dtcCount)
					&& !TextUtils.isEmpty(dtcAlerts.get(position).status)
					&& TextUtils.isDigitsOnly(dtcAlerts.get(position).status)) {
				holder.dtcAlertStatus.setText(getStatus(
						Integer.parseInt(dtcAlerts.get(position).status),
						dtcAlerts.get(position).dtccodes.size(),
						dtcAlerts.get(position).dtc_count));

			}

			return v;
		}

		private String getType(int type) {
			// 0 is an alert, 1 a request, and any other number shows NOT AVAILABLE.
			switch (type) {
			case 0:
				return "DTC ALERT";

			case 1:
				return "DTC REQUEST";
			default:
				return "NOT AVAILABLE";
			}
		}

		private String getStatus(int statusCode, int numberOfCodes,
				String available_codes) {
			// For example, status 0 with 2 codes gives "2 active codes(s).". Status 2 with no
			// codes asks the user to press for an update.
			switch (statusCode) {
			case 0:
				return String.format("%d active codes(s).", numberOfCodes);

			case 1:
				return "Code retrieval failed";
			case 2:
				return (numberOfCodes <= 0) ? "No codes retrieved yet. Press for update."
						: String.format("%d/%d codes retrieved. Press for update.",
								numberOfCodes, Integer.parseInt(available_codes));

			default:
				return "NOT AVAILABLE";
			}
		}

		class ViewHolder {
			private TextView dtcAlertTextView;
			private TextView dtcAlertTime;
			private TextView dtcAlertStatus;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Status "0" opens the detail screen, "1" warns that retrieval failed, and "2" re-fetches
		// with the update message. Any other status shows the zero-codes dialog only when the
		// entry holds no codes. codeSize is read first, so dtccodes must not be null.
		if (dtcAlerts.get(position).status != null) {
			int codeSize = dtcAlerts.get(position).dtccodes
					.size();
			if (dtcAlerts.get(position).status.equals("0")) {
				Intent dtcDeatilsIntent = new Intent(DTCHistory.this,
						DTCAlertDetail.class);
				// The detail screen gets the row's index into dtcAlerts and the same fromactivity.
				dtcDeatilsIntent.putExtra("position", position);
				dtcDeatilsIntent.putExtra("fromactivity", fromactivity);
				if (fromactivity != null
						&& fromactivity.equals(getString(R.string.alert))) {
					// Group index 0 is used on the alert path, 4 on the status path and 2 on the
					// cars path, matching the groups used in onBackPressed.
					AppUtils.getAppUtilsObject().replaceActivity(
							getString(R.string.dtcAlertDetail),
							0, dtcDeatilsIntent);// alert
				} else if (fromactivity != null
						&& fromactivity.equals(getString(R.string.status))) {
					AppUtils.getAppUtilsObject().replaceActivity(
							getString(R.string.dtcAlertDetail),
							4, dtcDeatilsIntent);// Status
				} else {
					AppUtils.getAppUtilsObject().replaceActivity(
							getString(R.string.dtcAlertDetail),
							2, dtcDeatilsIntent);// Cars
				}

			} else if (dtcAlerts.get(position).status.equals("1")) {
				sDialogTitle = this.getString(R.string.warning);
				sDialogMessage = String.format(
						getString(R.string.dtc_warning) , carName);
				showDialog(0);
			} else if (dtcAlerts.get(position).status.equals("2")) {
				pressForUpdate = true;
				getDTCHistory = new GetDTCHistory();
				getDTCHistory.execute();

			} else if (codeSize == 0) {
				sDialogTitle = carName;
				sDialogMessage = String
						.format(getString(R.string.zero_dtc_code), carName);
				showDialog(0);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The refresh flag is set before dialog 92 is shown, so whichever history fetch runs next
		// shows the code-retrieval message.
		if (v.getId() == R.id.dtc_button) {
			isGetDTCRefresh = true;
			sDialogMessage = String.format(
					this.getString(R.string.get_dtc), carName);
			showDialog(92);
		}
	}

	/**
	 * Async task to fetch the history of dtc codes
	 */
	protected class GetDTCHistory extends AsyncTask<Void, Void, Object> {

		@Override
		protected void onPreExecute() {
			// Order decides the message. A pending refresh wins, then a press-for-update.
			// Otherwise, without a login dialog up (showProgressBar false), the history message
			// is shown.
			if (isGetDTCRefresh) {
				// getParent() supplies the dialog's context, the group activity that hosts this
				// screen.
				progressDialog = ProgressDialog.show(DTCHistory.this.getParent(),
						null, "Starting Code Retrieval \nPlease Wait...");
			} else if (pressForUpdate) {
				progressDialog = ProgressDialog.show(DTCHistory.this.getParent(),
						null, "Updating Status \nPlease Wait...");
			} else if (!showProgressBar) {
				progressDialog = ProgressDialog.show(DTCHistory.this.getParent(),
						null, "Retrieving DTC History \nPlease Wait...");
			}
			isGetDTCRefresh = false;
			super.onPreExecute();
		}

		/**
		 * Exceptions are printed and yield null. onPostExecute treats null as an expired session.
		 */
		protected Object doInBackground(Void... params) {
			Object result = null;
			try {
				result = ServerCommunication.getInstance(getApplicationContext())
						.parseDtcHistoryResponses(assetId);

			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Both flags are reset before the cancel check, so a cancelled task still clears them.
			showProgressBar = false;
			pressForUpdate = false;
			if (!isCancelled()) {
				// This cancels either this task's own dialog or the login dialog it took over
				// while showProgressBar was true.
				progressDialog.cancel();
				if (result != null) {
					if (result instanceof ArrayList) {
						ArrayList<DtcAlert> temparry = new ArrayList<DtcAlert>();
						ArrayList<DtcAlert> serverarry = new ArrayList<DtcAlert>();
						serverarry = (ArrayList<DtcAlert>) result;
						// An empty list shows a toast but, outside alert mode, still replaces
						// dtcAlerts, so the list empties.
						if (serverarry.size() == 0) {
							Toast.makeText(DTCHistory.this.getApplicationContext(),
									"No DTC Alerts", Toast.LENGTH_LONG).show();
						} else if (serverarry != null && serverarry.size() > 0) {
						}
						// In alert mode, only the first entry whose id equals the id stored under
						// "dtc_id_value" is kept. If none matches, dtcAlerts is left as it was.
						if (fromactivity != null
								&& fromactivity.equals(getString(R.string.alert))) {
							// Show only the alert whose id was stored when the alert was opened
							String isdtcAlert = (String) getSharedPrefValue(
									"dtc_id_value", ViperActivity.dataTypes.StringValue);
							DtcAlert dtcAlertData;
							String serverdtcId;
							for (int index = 0, indexSize = serverarry.size(); index < indexSize; index++) {
								dtcAlertData = serverarry.get(index);
								serverdtcId = dtcAlertData.id;
								if (isdtcAlert.equals(serverdtcId)) {
									temparry.add(serverarry.get(index));
									break;
								}
							}
							if (temparry.size() >= 1) {
								dtcAlerts = temparry;
								dtcHistoryAdapter.notifyDataSetChanged();
							}

						} else {
							dtcAlerts = serverarry;
							dtcHistoryAdapter.notifyDataSetChanged();
						}
					} else if (result instanceof ErrorResponse) {
						ErrorResponse res = (ErrorResponse) result;
						handleErrorCode(res);
					}
				} else {
					// Clearing the session id, auth key and security code makes the next
					// getAssetID or GET_DTC log in again.
					Toast.makeText(getApplicationContext(), "Session Timed out",
							Toast.LENGTH_LONG).show();
					dtcHistoryAdapter.notifyDataSetChanged();
					alertsList.setSelectionAfterHeaderView();
					AppUtils.getAppUtilsObject().setCDAS_SESS_ID(null);
					AppUtils.getAppUtilsObject().setCDAS_AUTH_KEY(null);
					AppUtils.getAppUtilsObject().setCDAS_SECURITY_CODE(null);
				}
			}
			super.onPostExecute(result);
		}

	}

		
	
	/**
	 * Async task to log in to cDas server.
	 */
	public class LogincDAS1 extends LogincDAS {
		public LogincDAS1(){
			super();
		}
		@Override
		protected void onPreExecute() {
				// This message is shown for every login, including those started from doAction.
				progressDialog = ProgressDialog.show( DTCHistory.this.getParent(), null,
						"Retrieving DTC History \nPlease Wait...");
				super.onPreExecute();
		}

		
		@Override
		protected void onPostExecute(ErrorResponse resultCode) {
			if (!isCancelled()) {
				// Code 0 starts the history fetch. The dialog is kept when showProgressBar is set
				// so GetDTCHistory can take it over. Any other code closes the dialog and goes to
				// the cDAS status handler. super.onPostExecute runs only when the task was not
				// cancelled.
				if (resultCode.code == 0) {
					if(!showProgressBar)
						progressDialog.cancel();
					getDTCHistory = new GetDTCHistory();
					getDTCHistory.execute();
				} else {
					progressDialog.cancel();
					DTCHistory.this.handlecDAsStatusCode(resultCode);
				}
				super.onPostExecute(resultCode);
			}
		}
	}
}
