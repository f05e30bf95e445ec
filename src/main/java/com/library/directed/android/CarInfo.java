/*
 * Shows a vehicle's details as a list of labelled rows (Air ID, make, model, year, VIN and,
 * outside international plans, motor club status), lets the user edit some of them, and sends the
 * edits to the server. onCreate builds the header labels and the adapter, then starts GetCarInfo,
 * which fills mCarInfoData in the background. The adapter pairs each header index with the same
 * index in mCarInfoData.carInfoData. onItemClick records key and position, doAction then either
 * validates the new value and runs GetCarDetails or launches a barcode scan for the VIN, and
 * GetCarDetails writes the accepted value back at that position. onItemClick must therefore run
 * before doAction and GetCarDetails. Scan results come back through onActivityResult.
 */
package com.library.directed.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.library.directed.android.modelclass.CarInfoData;
import com.library.directed.android.modelclass.ResponseSummary;
import com.library.directed.android.newreader.CaptureActivity;
import com.library.directed.android.newreader.CaptureActivityHandler;
import com.library.directed.android.utils.AppHeader;
import com.library.directed.android.utils.AppUtils;
import com.library.directed.android.utils.CarTabActivityGroup;
import com.library.directed.android.utils.CustomActivity;
import com.library.directed.android.utils.Helper;
import com.library.directed.android.utils.ParseResponse;
import com.library.directed.android.utils.ServerCommunication;
import com.library.directed.android.utils.ViperActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class CarInfo extends ViperActivity implements DialogInterface.OnClickListener,
		AdapterView.OnItemClickListener, CustomActivity {
	private ArrayList<String> mHeaderText;
	private CarInfoData mCarInfoData;
	private TextView carInfoFooter;
	private String mCarName;
	private CarInfoAdapter carInfoAdapter;
	private String key;
	public CarInfo carinfo;
	private int position;
	private GetCarInfo getCarInfo;
	private GetCarDetails getCarDetails;
	private HashMap<String, String> keyValue;
	private String carPlanName;
	/**
	 * Static, so one flag is shared by every CarInfo instance. onItemClick clears it, and
	 * dispatchKeyEvent sets it again.
	 */
	private static boolean isBack = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_info);

		appHeader = (AppHeader) findViewById(R.id.AppHeader);
		appHeader.changeHeaderBackground(getApplicationContext(),
				R.drawable.car_info);
		
		carInfoFooter = (TextView) findViewById(R.id.car_info_footer);

		// Takes the car name from the shared CarTab device info. It is used for the footer text
		// and as the title of the progress dialogs.
		mCarName = CarTab.deviceInfo.carName;

		mHeaderText = new ArrayList<String>();

		ListView carInfoList = (ListView) findViewById(R.id.car_info_list);
		carInfoAdapter = new CarInfoAdapter(this);
		carInfoList.setAdapter(carInfoAdapter);
		carInfoList.setOnItemClickListener(this);
		// The plan name is read in notifyCars, which must run before the international-plan check
		// below.
		loginSetUp();
		notifyCars();
		// Both lists share their first five labels, so the row positions for Air ID through VIN
		// are the same either way. Only the non-international list gets a sixth motor club row and
		// the default footer.
		if (AppUtils.getAppUtilsObject().checkForInternationalPlan(
				carPlanName)) {
			mHeaderText.add("The AirId is ");
			mHeaderText.add("Make:");
			mHeaderText.add("Model:");
			mHeaderText.add("Year:");
			mHeaderText.add("VIN:");

		} else {
			mHeaderText.add("The AirId is ");
			mHeaderText.add("Make:");
			mHeaderText.add("Model:");
			mHeaderText.add("Year:");
			mHeaderText.add("VIN:");
			mHeaderText.add("Motor Club Membership Status:");
			carInfoFooter.setText(String.format(getString(R.string.car_info_footer_default), mCarName));
		}

		// Data is fetched only when the network is up and ServerCommunication reports active.
		// Otherwise an offline message dialog is shown and the list keeps its header-only rows.
		if (AppUtils.checkNetworkStatus(getApplicationContext())
				&& ServerCommunication.isActive()) {
			getCarInfo = new GetCarInfo();
			getCarInfo.execute();
		} else {

			sDialogMessage = getString(R.string.offline_message);
			showDialog(0);
		}

	}

	/**
	 * Handles a value for the field chosen in onItemClick. The parameter named date is the entered
	 * value, whatever the field. An empty value shows the demo-VIN message, and "2" opens
	 * ParseResponse. For the VIN field (key Field1), "VIN" or "VIN_LINK" starts a one-dimensional
	 * barcode scan with request code 0. Any other value is sent to the server.
	 */
	public void doAction(String date) {
		AppUtils.writeLog("Value of date in doAction" + date);
		if (TextUtils.isEmpty(date)) {
			sDialogMessage = getString(R.string.msg_demo_vin);
			showDialog(0);
		} else if (date.equals("2")) {
			Intent responeIntent = new Intent(this, ParseResponse.class);
			startActivity(responeIntent);
		} else if (key.equals("Field1")
				&& (date.equals("VIN") || date.equals("VIN_LINK"))) {
			Intent readerIntent = new Intent(
					"com.library.directed.android.newreader.SCAN");
			readerIntent.putExtra("SCAN_MODE", "ONE_D_MODE");
			getParent().startActivityForResult(readerIntent, 0);
		} else {
			// Year values must be exactly four digits, because matches() tests the whole string.
			// For example, "2012" passes, while "12" or "2012a" shows the year validation dialog
			// and sends nothing.
			if (key.equals("Field4")) {
				Pattern pattern = Pattern.compile("[0-9]{4}");

				Matcher matcher = pattern.matcher(date);

				if (!matcher.matches()) {
					sDialogMessage = getString(R.string.msg_year_validation);
					showDialog(0);
					return;
				}
			}
			// The request carries the car name under "Name" plus the one edited field. For
			// example, a model edit gives {Name: carName, Field6: newModel}.
			keyValue = new HashMap<String, String>();
			keyValue.put("Name", CarTab.deviceInfo.carName);
			keyValue.put(key, date);
			getCarDetails = new GetCarDetails(keyValue);
			getCarDetails.execute();

		}
	}

	/**
	 * Sends the whole map for the current asset id and returns the server's summary. Network and
	 * JSON exceptions go to the caller.
	 */
	private ResponseSummary sendChangeCarName(HashMap<String, String> carName)
			throws ClientProtocolException, JSONException, IOException {
		ResponseSummary responseSummary = ServerCommunication.getInstance(
				getApplicationContext()).changeVehicleName(
				CarTab.deviceInfo.assetId, carName);
		return responseSummary;
	}

	@Override
	protected void loginSetUp() {
	}

	@Override
	protected void notifyCars() {
		// carPlanName stays null when the server is not active. The plan check in onCreate then
		// receives null.
		if (ServerCommunication.isActive()) {
			carPlanName = CarTab.deviceInfo.planName;
			AppUtils.writeLog("Car plan Name" + carPlanName);
		}
	}

	@Override
	protected void onPause() {
		// Tasks are cancelled only when the activity is finishing. A cancelled task's
		// onPostExecute skips its UI work, so it does not touch the adapter that is nulled here.
		if (isFinishing()) {
			if (getCarInfo != null
					&& getCarInfo.getStatus() == AsyncTask.Status.RUNNING) {
				getCarInfo.cancel(true);
			}
			getCarInfo = null;
			carInfoAdapter = null;

			if (getCarDetails != null
					&& getCarDetails.getStatus() == AsyncTask.Status.RUNNING) {
				getCarDetails.cancel(true);
			}
			getCarDetails = null;

		}
		super.onPause();
	}

	/**
	 * Loads the car's data off the UI thread, with a progress dialog shown on the parent activity.
	 * The result replaces mCarInfoData.
	 */
	public class GetCarInfo extends AsyncTask<Void, Void, CarInfoData> {

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(getParent(), mCarName,
					"Retrieving Info");
		}

		@Override
		protected CarInfoData doInBackground(Void... params) {
			try {
				// A fresh list is built each time with the Air ID at index 0. The server's values
				// follow from index 1 on, which keeps them aligned with the header labels.
				mCarInfoData = new CarInfoData();
				mCarInfoData.carInfoData.add(CarTab.deviceInfo.airId);
				final CarInfoData carInfoData = ServerCommunication.getInstance(
						getApplicationContext()).readAsset(
						CarTab.deviceInfo.assetId);
				if (carInfoData != null && carInfoData.carInfoData != null) {

					// Server values are appended only when errorCode is 0. Otherwise the list
					// holds just the Air ID, and an error dialog is posted to the UI thread. Code
					// 31 uses dialog 98, and every other code uses dialog 0.
					if (carInfoData.errorCode == 0) {
						mCarInfoData.carInfoData
								.addAll(carInfoData.carInfoData);
					} else {
						runOnUiThread(new Runnable() {

							public void run() {
								sDialogMessage = AppUtils
										.getAppUtilsObject()
										.getUserFriendlyErrorMessage(
												getApplicationContext(),
												carInfoData.errorCode, null);
								if (carInfoData.errorCode == 31) {
									showDialog(98);
								} else {
									showDialog(0);
								}

							}
						});
					}
				}
			} catch (ClientProtocolException e) {
				postErrorDisplayMessage(-1);
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (IOException e) {
				postErrorDisplayMessage(-1);
				e.printStackTrace();
			}
			return mCarInfoData;
		}

		@Override
		protected void onPostExecute(CarInfoData result) {
			if (!isCancelled()) {
				if (result != null) {
					if (result.errorCode == 0) {

						// Shows the demo-VIN message at most once, for the first empty value
						// found, thanks to the break.
						for (String text : mCarInfoData.carInfoData) {
							if (TextUtils.isEmpty(text)) {
								sDialogMessage = getString(R.string.msg_demo_vin);
								showDialog(0);
								AppUtils.writeLog("Car info data values contains N/A");
								break;
							}
						}

						// The motor club status is the sixth entry
						if (mCarInfoData.carInfoData.size() > 5) {
							String statusCode = mCarInfoData.carInfoData.get(5);
							if (!TextUtils.isEmpty(statusCode)
									&& TextUtils.isDigitsOnly(statusCode)) {
								switch (Integer.valueOf(statusCode)) {
									case 0:
										carInfoFooter.setText(String.format(
												getString(R.string.car_info_footer_zero),
												mCarName));
										break;
			
									case 1:
										carInfoFooter.setText(String.format(
												getString(R.string.car_info_footer_one),
												mCarName));
										break;
			
								}
							}
							
						}
						carInfoAdapter.notifyDataSetChanged();
					}
				}
				// The progress dialog is dismissed only when the task was not cancelled.
				progressDialog.dismiss();
			}

		}

	}

	/**
	 * Must run on the UI thread because it shows a dialog. Error code 31 uses dialog 98 and all
	 * other codes use dialog 0. The message also takes the selected device entry for index 3.
	 */
	private void getErrorDisplayMessage(int errorCode) {

		sDialogMessage = AppUtils.getAppUtilsObject()
				.getUserFriendlyErrorMessage(getApplicationContext(),
						errorCode,
						Helper.getInstance(getApplicationContext())
								.getSelectedDevice(3));
		if (errorCode == 31) {
			showDialog(98);
		} else {
			showDialog(0);
		}
	}

	/**
	 * Lets background code such as doInBackground raise an error dialog by posting
	 * getErrorDisplayMessage to the UI thread.
	 */
	private void postErrorDisplayMessage(final int errorCode) {
		runOnUiThread(new Runnable() {

			public void run() {
				getErrorDisplayMessage(errorCode);
			}
		});
	}

	public void onItemClick(AdapterView<?> parent, View v, int position,
			final long id) {

		// Ignores taps on rows with no loaded value. For example, before the load finishes the
		// list holds at most the Air ID, so tapping Make (position 1) does nothing.
		if (mCarInfoData == null || mCarInfoData.carInfoData.size() <= position) {
			return;
		}
		String clickedOn = mHeaderText.get(position);
		this.position = position;

		// Labels are matched against resource strings with contains(), and the key names the
		// server field to update. VIN maps to Field1, make to Field5, model to Field6 and year to
		// Field4.
		if (clickedOn.contains(getString(R.string.vin))) {

			key = "Field1";

			// A VIN of "N/A" or empty opens dialog 95 with the launch-VIN message. A known VIN is
			// shown in dialog 94.
			if (mCarInfoData.carInfoData.get(position).equals("N/A")
					|| TextUtils.isEmpty(mCarInfoData.carInfoData.get(position))) {
				sDialogTitle = mHeaderText.get(position);
				sDialogMessage = getString(R.string.msg_launch_vin);
				showDialog(95);

			} else {
				sDialogTitle = mHeaderText.get(position);
				sDialogMessage = mCarInfoData.carInfoData.get(position);
				showDialog(94);
			}

		} else {

			if (clickedOn.contains(getString(R.string.make))) {

				key = "Field5";

			} else if (clickedOn.contains(getString(R.string.model))) {

				key = "Field6";

			} else if (clickedOn.contains(getString(R.string.year))) {

				key = "Field4";
			}

			if (mCarInfoData.carInfoData.size() >= 0) {

				sDialogMessage = mCarInfoData.carInfoData.get(position);
				sDialogTitle = mHeaderText.get(position);
				AppUtils.writeLog("Dialogmessage" + mHeaderText.get(position)
						+ mCarInfoData.carInfoData.get(position));
			}
			// Dialog 97 shows the current value under its label. isBack is cleared while it is
			// shown.
			showDialog(97);
			isBack = false;
		}

	}

	/**
	 * Sends one field update off the UI thread. When the server status is 0, it replaces the value
	 * at the tapped position.
	 */
	public class GetCarDetails extends AsyncTask<Void, Void, ResponseSummary> {

		ResponseSummary responseSummary = null;

		/**
		 * This field hides the outer activity's keyValue. The task only reads the map passed to
		 * its constructor.
		 */
		HashMap<String, String> keyValue;

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(getParent(), mCarName,
					"Updating Info");
		}

		public GetCarDetails(HashMap<String, String> keyValue) {
			this.keyValue = keyValue;

		}

		@Override
		protected ResponseSummary doInBackground(Void... params) {
			try {
				responseSummary = sendChangeCarName(keyValue);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return responseSummary;
		}

		@Override
		protected void onPostExecute(ResponseSummary responseSummary) {
			if (!isCancelled()) {
				if (responseSummary != null) {
					if (responseSummary.mStatusCode == 0) {
						for (int i = 0; i < mCarInfoData.carInfoData.size(); i++) {

							AppUtils.writeLog("Value of car infos "
									+ mCarInfoData.carInfoData.get(i));

						}

						for (int i = 0; i < mHeaderText.size(); i++) {

							AppUtils.writeLog("Header of car info "
									+ mHeaderText.get(i));

						}

						AppUtils.writeLog("Position of Car info tab" + position);
						// Remove then add at the same index keeps the list size and row alignment.
						// The new value is looked up with the outer key field as it is when the
						// result arrives.
						mCarInfoData.carInfoData.remove(position);
						mCarInfoData.carInfoData.add(position,
								keyValue.get(key));

						carInfoAdapter.notifyDataSetChanged();
					} else {
						// A non-zero status shows the matching error, and a null summary (after
						// any caught exception) shows the generic error -1.
						getErrorDisplayMessage(responseSummary.mStatusCode);

					}
				} else {
					getErrorDisplayMessage(-1);
				}

				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Renders one row per header label. Each row shows the value at the same index of
	 * mCarInfoData.carInfoData.
	 */
	public class CarInfoAdapter extends BaseAdapter {

		/**
		 * Three view types let ListView recycle rows per type. The visibility changes made on the
		 * Air ID row therefore never reach a recycled make/model row.
		 */
		private static final int VIEW_TYPE_COUNT = 3;

		private static final int AIR_ID_VIEW_TYPE = 0;

		private static final int ACCESSORY_VIEW_TYPE = 1;
		
		private static final int MOTOR_CLUB_STATUS_TYPE = 2;

		public Context mContext;

		public CarInfoAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getViewTypeCount() {
			return VIEW_TYPE_COUNT;
		}
		
		@Override
        public int getItemViewType(int position) {
			String checkForClickableRow = mHeaderText.get(position);
			
			// Row type comes from the label text. The Air ID and motor club rows get their own
			// types, and every other row is an editable accessory row.
			if (checkForClickableRow.contains(getString(R.string.air_id_is))) {
                return AIR_ID_VIEW_TYPE;
            } else if (checkForClickableRow.contains(getString(R.string.motor_club_membership_status))) {
            	return MOTOR_CLUB_STATUS_TYPE;
            } else {
                return ACCESSORY_VIEW_TYPE;
            }

        }

		/**
		 * Air ID and motor club rows cannot be clicked, so onItemClick only sees make, model, year
		 * and VIN taps.
		 */
		@Override
		public boolean isEnabled(int position) {
			boolean enabled;
            switch(getItemViewType(position)) {
                case AIR_ID_VIEW_TYPE:
                case MOTOR_CLUB_STATUS_TYPE:
                    enabled = false;
                    break;
                default:
                    enabled = true;
            }
            return enabled;
		}

		@Override
		public int getCount() {

			// The count follows the labels, not the data, so rows appear before the load finishes.
			// dispatchKeyEvent clears the labels, which empties the list.
			return mHeaderText.size();
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			int type = getItemViewType(position);
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.car_info_supporting, null);
				holder.headerText = (TextView) convertView
						.findViewById(R.id.TextView01);
				holder.contentText = (TextView) convertView
						.findViewById(R.id.TextView02);
				holder.airIdText = (TextView) convertView.findViewById(R.id.airIdText);
				holder.accessoryView = (ImageView) convertView.findViewById(R.id.accessory_view);
				holder.airIdText.setTextColor(Color.BLUE);
				convertView.setTag(holder);
			} else {

				holder = ((ViewHolder) convertView.getTag());
			}

			holder.headerText.setText(mHeaderText.get(position));
			// Values are filled only once the list holds more than the Air ID alone. Before that,
			// rows show just their label.
			if (mCarInfoData != null && mCarInfoData.carInfoData.size() > 1) {

				String contentDetails = mCarInfoData.carInfoData
						.get(position);
				if (!TextUtils.isEmpty(contentDetails)) {
					// The Air ID row shows its value in the blue airIdText and hides both the
					// normal text and the accessory image.
					if (type == AIR_ID_VIEW_TYPE) {
						LinearLayout firstRow = (LinearLayout) convertView.findViewById(R.id.firstRow);
                        firstRow.setGravity(Gravity.CENTER_VERTICAL);
                        holder.airIdText.setVisibility(View.VISIBLE);
                        holder.contentText.setVisibility(View.GONE);
						holder.airIdText.setText(contentDetails);
						holder.accessoryView.setVisibility(View.GONE);
					} else if (type == ACCESSORY_VIEW_TYPE) {
						holder.contentText.setText(contentDetails);
						holder.accessoryView.setVisibility(View.VISIBLE);
					} else if (type == MOTOR_CLUB_STATUS_TYPE) {
						// The motor club value passes through AppUtils.function before it is
						// shown, and the row has no accessory image.
						contentDetails = AppUtils.function(contentDetails, true);
						holder.contentText.setText(contentDetails);
						holder.accessoryView.setVisibility(View.GONE);
					}
				} else {
					// An empty value clears both text views, so a recycled row does not keep an
					// old value.
					holder.contentText.setText("");
					holder.airIdText.setText("");
				}
			}

			return convertView;
		}

		public class ViewHolder {
			TextView headerText;
			TextView contentText;
			TextView airIdText;
			ImageView accessoryView;
		}

	}

	/**
	 * Forwards to onActivityResult, so a result delivered through CustomActivity gets the same
	 * handling. This includes request code 0, used by the VIN scan started in doAction.
	 */
	public void onCustomActivityResult(int requestCode, int resultCode,
			Intent data) {
		onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Back key events are consumed; other keys go to the default handling. Releasing back with
	 * isBack set clears the headers and steps the activity group back. Any other case, apart from
	 * pressing back down with isBack set, resets isBack.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && isBack) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				if (mHeaderText != null && mHeaderText.size() > 0) {
					mHeaderText.clear();
				}
				CarTabActivityGroup.carTabActivityGroup.back();
			}
		} else {
			isBack = true;
			if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
				return super.dispatchKeyEvent(event);
			}
		}
		return true;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 0 is the VIN scan started in doAction. The scanned text is read from static
		// fields of the scanner classes, not from the Intent.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				String format = "";
				String readerresult = CaptureActivityHandler.result;
				format = CaptureActivity.format;
				AppUtils.writeLog("Format of QR code" + format);

				if (readerresult != null) {

					AppUtils.writeLog("Reader result"
							+ TextUtils.isDigitsOnly(readerresult));
					AppUtils.writeLog("Reader result1" + (readerresult.length() == 17));

					// A 17-character result goes to dialog 94. The pattern match here only writes
					// a log and does not block the dialog. Any other length also opens dialog 94,
					// plus a toast with the VIN length message.
					if (readerresult.length() == 17) {

						AppUtils.writeLog("Reader result length satisfied"
								+ readerresult.length());

						Pattern pattern = Pattern.compile("^[A-Z0-9a-z_]+$");
						Matcher matchers = pattern.matcher(readerresult);

						if (matchers.find()) {
							AppUtils.writeLog("VIN code pattern matched"
									+ readerresult);

						}
						sDialogMessage = readerresult;
						AppUtils.writeLog("Dialog message in onActivityresult"
								+ sDialogMessage);
						showDialog(94);

					} else {
						sDialogMessage = readerresult;
						showDialog(94);
						Toast.makeText(getApplicationContext(),
								getString(R.string.msg_vin_length_validation),
								Toast.LENGTH_LONG).show();
					}
				} else {
					// A successful result with no scanned text shows the no-scan message.
					sDialogMessage = getString(R.string.msg_vin_noscan);
					showDialog(0);

				}

				AppUtils.writeLog("Format of QR code" + format);
				AppUtils.writeLog("Reader result" + readerresult);

			} else if (resultCode == RESULT_CANCELED) {

				AppUtils.writeLog("Result cancelled in QR");

			}

		}
	}

}
