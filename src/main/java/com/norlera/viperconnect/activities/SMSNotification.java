/*
 * Collects a contact name, a phone number and one SMS carrier, then submits them to the server as
 * an SMS notification contact. When a panel ID is cached, a background task loads the carrier list
 * into a single-choice list on view creation. Tapping the choose-provider text asks the server for
 * the phone's carrier and preselects the matching row. The chosen carrier reaches the submit task
 * through the adapter: the row drawn as selected writes its name into carrierList. All three
 * background tasks share the progressDialog field, and without a panel ID each action shows a demo
 * dialog instead.
 */
package com.norlera.viperconnect.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norlera.viperconnect.R;
import com.norlera.viperconnect.ViperHomeApplication;
import com.norlera.viperconnect.constants.DataCache;
import com.norlera.viperconnect.modelclass.Carriers;
import com.norlera.viperconnect.modelclass.ErrorResponse;
import com.norlera.viperconnect.modelclass.GetCarriers;
import com.norlera.viperconnect.modelclass.GetPhoneCarrier;
import com.norlera.viperconnect.modelclass.ServiceProvider;
import com.norlera.viperconnect.serverutils.ServerUtils;
import com.norlera.viperconnect.viperconnectutils.ContactsJson;
import com.norlera.viperconnect.viperconnectutils.FragmentHelper;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import com.norlera.viperconnect.constants.DialogConstants;

public class SMSNotification extends FragmentHelper implements
		View.OnClickListener, AdapterView.OnItemClickListener, View.OnTouchListener {

	private ProgressDialog progressDialog;
	private EditText contactName;
	private EditText contactPhone;
	private TextView chooseProviderForMe;
	private ListView providerList;
	/**
	 * Holds at most one carrier name and is replaced each time the selected row is drawn; it stays
	 * empty until a selection has been rendered, which makes submit refuse to send.
	 */
	private ArrayList<String> carrierList;
	private CarrierAdapter carrierAdapter;

	/**
	 * Last carrier list fetched; the load task sets it to null when offline.
	 */
	private GetCarriers getCarriers;
	private GetPhoneCarrier getPhoneCarriers;
	
	/**
	 * Result of the last submit; when offline the submit task returns whatever this already held,
	 * initially a new ErrorResponse.
	 */
	private ErrorResponse errorResponse;
	private ServiceProvider provider;
	private ArrayList<ServiceProvider> serviceProvider;
	
	private GetCarriersList getCarriersList;
	private GetPhoneCarrierList getPhoneCarrierlist;
	private SubmitSMSNotification smsNotification;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.sms_notification, container, false);
		((BaseActivity) getActivity()).headerChange("", View.GONE, View.GONE,
				R.drawable.viperwatch_network_topbar);

		getCarriers = new GetCarriers();
		getPhoneCarriers = new GetPhoneCarrier();
		errorResponse = new ErrorResponse();
		
		provider = new ServiceProvider();
		carrierList = new ArrayList<String>();

		contactName = (EditText) mView.findViewById(R.id.contactname);
		contactPhone = (EditText) mView.findViewById(R.id.contactphone);

		chooseProviderForMe = (TextView) mView.findViewById(R.id.chooseprovider);
		chooseProviderForMe.setOnTouchListener(SMSNotification.this);

		Button submit = (Button) mView.findViewById(R.id.submit);
		submit.setOnClickListener(SMSNotification.this);

		providerList = (ListView) mView.findViewById(R.id.contactphoneprovider);
		providerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		providerList.setOnItemClickListener(SMSNotification.this);
		
		// Carriers are fetched only when a panel ID is cached; otherwise the list stays empty and
		// the submit and choose-provider actions show the demo dialog.
		if (!TextUtils.isEmpty(DataCache.panelID)) {
			getCarriersList = new GetCarriersList();
			getCarriersList.execute();
		}
		return mView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			if (!TextUtils.isEmpty(DataCache.panelID)) {
				// All three inputs are required, and carrierList is non-empty only once a carrier
				// row has been drawn as selected.
				if (!TextUtils.isEmpty(contactName.getText().toString())
						&& !TextUtils.isEmpty(contactPhone.getText().toString())
						&& carrierList.size() > 0) {
					
					smsNotification = new SubmitSMSNotification();
					smsNotification.execute();
					
				} else {
					// Only the first missing item is reported, checked in the order name, phone,
					// provider.
					if (TextUtils.isEmpty(contactName.getText().toString()))
						shodialog(DialogConstants.GENERAL_DIALOG_WITH_OK, null,
								getString(R.string.please_enter_contact_name),
								"");
					else if (TextUtils.isEmpty(contactPhone.getText().toString()))
						shodialog(DialogConstants.GENERAL_DIALOG_WITH_OK, null,
								getString(R.string.please_enter_contact_phone),
								"");
					else
						shodialog(DialogConstants.GENERAL_DIALOG_WITH_OK, null,
								getString(R.string.please_selct_service_provider),
								"");
				}
			} else {
				shodialog(DialogConstants.DEMO_DIALOG_WITH_LEARNMORE_OK, mDemoHandler, getString(R.string.network_demo), "");
			}
			break;

		// Any other clicked view shows the demo dialog.
		default:
			shodialog(DialogConstants.DEMO_DIALOG_WITH_LEARNMORE_OK, mDemoHandler, getString(R.string.network_demo), "");
			break;
		}
	}

	/**
	 * Draws carriers as radio-button rows and keeps the single selection itself in selectedIndex,
	 * where -1 means nothing is selected, instead of relying on the ListView's checked state.
	 */
	public class CarrierAdapter extends ArrayAdapter<Carriers> {

		Context context;
		int layoutResourceId;
		Carriers data[] = null;
		int selectedIndex = -1;

		public CarrierAdapter(Context context, int layoutResourceId,
				Carriers[] data) {
			super(context, layoutResourceId, data);
			this.layoutResourceId = layoutResourceId;
			this.context = context;
			this.data = data;
		}

		public void setSelectedIndex(int index) {
			selectedIndex = index;
		}

		/**
		 * Returns the carrier name at the index; used to match the carrier name the server returns
		 * for a phone number.
		 */
		public String getdata(int index) {
			return data[index].name;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			CarrierHolder holder = null;

			// Recycled rows keep their view lookups in the holder tag, so findViewById runs only
			// once for each inflated row.
			if (row == null) {
				LayoutInflater inflater = ((Activity) context)
						.getLayoutInflater();
				row = inflater.inflate(layoutResourceId, parent, false);

				holder = new CarrierHolder();
				holder.checkBox = (RadioButton) row.findViewById(R.id.checkbox);
				holder.txtTitle = (TextView) row.findViewById(R.id.providertext);
				row.setTag(holder);
			} else {
				holder = (CarrierHolder) row.getTag();
			}

			Carriers device = data[position];
			holder.txtTitle.setText(device.name);
			// Drawing the selected row also replaces the fragment's carrierList with a one-element
			// list holding its name. A selection therefore reaches submit only after that row is
			// drawn, for example after notifyDataSetChanged.
			if (selectedIndex == position) {
				holder.checkBox.setChecked(true);
				carrierList = new ArrayList<String>();
				carrierList.add(data[selectedIndex].name);
			} else {
				holder.checkBox.setChecked(false);
			}
			return row;
		}

		class CarrierHolder {
			private RadioButton checkBox;
			private TextView txtTitle;
		}
	}

	/**
	 * Copies the carriers into a fixed array for the adapter; a new adapter replaces any earlier
	 * one, so a previous selection is dropped.
	 */
	private void displayCarriers() {
		final Carriers[] carrierSelection = getCarriers.carriers
				.toArray(new Carriers[getCarriers.carriers.size()]);
		carrierAdapter = new CarrierAdapter(getActivity(),
				R.layout.carrier_list_support, carrierSelection);
		providerList.setAdapter(carrierAdapter);
	}

	/**
	 * Stores the tapped position and redraws the list, so getView updates the radio buttons and
	 * carrierList.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		carrierAdapter.setSelectedIndex(position);
		carrierAdapter.notifyDataSetChanged();
	}

	/**
	 * Turns the text grey on press and back to the menu colour on release, and acts only on
	 * ACTION_UP. Returning true consumes the whole gesture.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
			chooseProviderForMe.setTextColor(Color.GRAY);
		} else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
			chooseProviderForMe.setTextColor(getResources().getColor(
					R.color.menu_selected));
			
			switch (view.getId()) {
			case R.id.chooseprovider:
				if (!TextUtils.isEmpty(DataCache.panelID)) {
					// The carrier lookup is keyed on the typed phone number, so the phone field
					// must be filled first.
					if (TextUtils.isEmpty(contactPhone.getText().toString()))
						shodialog(DialogConstants.GENERAL_DIALOG_WITH_OK, null, getString(R.string.please_enter_contact_phone), "");
					else {
						getPhoneCarrierlist = new GetPhoneCarrierList();
						getPhoneCarrierlist.execute();
					}
				} else {
					shodialog(DialogConstants.DEMO_DIALOG_WITH_LEARNMORE_OK, mDemoHandler, getString(R.string.network_demo),"");
				}
				break;

			default:
				shodialog(DialogConstants.DEMO_DIALOG_WITH_LEARNMORE_OK, mDemoHandler, getString(R.string.network_demo),"");
				break;
			}

		}
		return true;
	}

	/**
	 * Passed with the success dialog after submit; for arg1 9 it goes back when the bundle holds
	 * the yes string under the yes key.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			Bundle bundle = msg.getData();

			switch (msg.arg1) {

			case 9: {
				String yesAction = bundle.getString(ViperHomeApplication
						.getAppContext().getString(R.string.yes));
				if (!TextUtils.isEmpty(yesAction)
						&& yesAction
								.equalsIgnoreCase(getString(R.string.yes)))
					backPressed();

				break;
			}
			default:
				break;
			}
		}
	};
	
	/**
	 * Passed with every demo dialog; for arg1 3 with the learn-more string it opens the learn-more
	 * page.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mDemoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			Bundle bundle = msg.getData();

			switch (msg.arg1) {
			
			case 3: {
				String yesAction = bundle.getString(ViperHomeApplication
						.getAppContext().getString(R.string.learn_more));
				if (!TextUtils.isEmpty(yesAction)
						&& yesAction.equalsIgnoreCase(getString(R.string.learn_more))) {
					
					// no dialog exists yet when nothing has been loaded
					if (progressDialog != null && progressDialog.isShowing())
						progressDialog.dismiss();
					
					// The URL and title are passed to the web view under keys taken from string
					// resources.
					ViperConnectWebView webView = new ViperConnectWebView();
					Bundle webviewBundle = new Bundle();
					webviewBundle.putString(getString(R.string.learn_more), getString(R.string.learn_more_url));
					webviewBundle.putString(getString(R.string.learn_more_title), getString(R.string.learn_more));
					webView.setArguments(webviewBundle);
					add(webView);
				}
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Shows a progress dialog, fetches carriers in the background, and fills the list only when
	 * the response code is 0 and at least one carrier came back.
	 */
	private class GetCarriersList extends AsyncTask<Void, Void, GetCarriers> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(getActivity(), "",
					getString(R.string.loading_service_provider));
		}

		@Override
		protected GetCarriers doInBackground(Void... unused) {
			if (ViperHomeApplication.getNetworkStatus())
				getCarriers = ServerUtils.getInstance(
						ViperHomeApplication.getAppContext()).getCarriers();
			else {
				// A null result makes onPostExecute skip straight to dismissing the progress
				// dialog.
				getCarriers = null;
				shodialog(DialogConstants.GENERAL_DIALOG_WITH_OK, null,
						getString(R.string.offline_message), "");
			}
			return getCarriers;
		}

		@Override
		protected void onPostExecute(GetCarriers response) {
			super.onPostExecute(response);

			if (response != null) {
				if (response.responseCode == 0 && response.carriers.size() > 0) {
					displayCarriers();
				} else {
					// A non-zero code, or code 0 with an empty list, goes to ErrorHandling; in the
					// empty case it receives 0.
					ErrorHandling(response.responseCode);
				}
			}
			progressDialog.dismiss();
		}
	}
	
	/**
	 * Looks up the carrier for the typed phone number and preselects the matching row in the list.
	 */
	private class GetPhoneCarrierList extends
			AsyncTask<Void, Void, GetPhoneCarrier> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(getActivity(), "",
					getString(R.string.loading));
		}

		@Override
		protected GetPhoneCarrier doInBackground(Void... unused) {
			if (ViperHomeApplication.getNetworkStatus())
				getPhoneCarriers = ServerUtils.getInstance(
						ViperHomeApplication.getAppContext()).getPhoneCarriers(
						contactPhone.getText().toString(), getUserDetailsDCScall());
			else {
				getPhoneCarriers = null;
				shodialog(DialogConstants.GENERAL_DIALOG_WITH_OK, null,
						getString(R.string.offline_message), "");
			}
			return getPhoneCarriers;
		}

		@Override
		protected void onPostExecute(GetPhoneCarrier response) {
			super.onPostExecute(response);

			if (response != null) {
				if (response.responseCode == 0) {
					// Scans every row and, for example, selects row 2 when its name equals the
					// returned result ignoring case; if several rows match, the last match stays
					// selected. When the list never loaded, carrierAdapter is null and nothing is
					// selected.
					for (int i = 0; carrierAdapter != null && i < carrierAdapter.getCount(); i++) {
						if (carrierAdapter.getdata(i).equalsIgnoreCase(response.result)) {
							carrierAdapter.setSelectedIndex(i);
							carrierAdapter.notifyDataSetChanged();
						} 
					}

				} else {
					// A non-zero code shows the server's description text.
					shodialog(DialogConstants.GENERAL_DIALOG_WITH_OK, null, response.description, "");
				}
			}
			progressDialog.dismiss();
		}
	}
	
	/**
	 * Builds the contact as JSON from the form and carrierList, sends it, then reports success or
	 * the server's error.
	 */
	private class SubmitSMSNotification extends
			AsyncTask<Void, Void, ErrorResponse> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(getActivity(), "",
					getString(R.string.loading_service_provider));
		}

		@Override
		protected ErrorResponse doInBackground(Void... unused) {
			
			String jsonValue = "";
			
			// Adds one ServiceProvider for each entry in carrierList, which holds at most one.
			// Carrier and name are URL-encoded and the phone is sent as typed.
			serviceProvider = new ArrayList<ServiceProvider>();
			provider = new ServiceProvider();
			for(int i=0; i<carrierList.size(); i++){
				provider.carrier = URLEncoder.encode(carrierList.get(i));
				provider.name = URLEncoder.encode(contactName.getText().toString());
				provider.phone = contactPhone.getText().toString();
				serviceProvider.add(provider);
			}
			
			// If building the JSON throws, the stack trace is printed and the empty jsonValue is
			// sent.
			try {
				jsonValue = ContactsJson.getInstance().SMSJson(serviceProvider);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// Offline, no request is made and the previous errorResponse is returned.
			if (ViperHomeApplication.getNetworkStatus())
				errorResponse = ServerUtils.getInstance(
						ViperHomeApplication.getAppContext()).SubmitSMSNotification(jsonValue, getUserDetailsDCScall());
			else {
				shodialog(DialogConstants.GENERAL_DIALOG_WITH_OK, null,
						getString(R.string.offline_message), "");
			}
			return errorResponse;
		}

		@Override
		protected void onPostExecute(ErrorResponse response) {
			super.onPostExecute(response);

			if (response != null) {
				// Code 0 shows the success dialog with mHandler, which leaves the screen on yes.
				// Other codes show the description with the error-code label and the number
				// appended.
				if (response.code == 0) {
					shodialog(DialogConstants.SMS_DIALOG, mHandler, getString(R.string.contact_submitted_successfully), "");
				} else {
					shodialog(DialogConstants.GENERAL_DIALOG_WITH_OK, null, response.description, getString(R.string.error_code)+response.code);
				}
			}
			progressDialog.dismiss();
		}
	}
}
