/*
 * Shows a single device, picking a toggle layout or a switch-image layout from the subtype
 * argument and filling both from the passed toggle value. A user action builds a one-entry
 * attribute list, turns it into a JSON string with ZWaveActionJsonvalue and runs it through the
 * ZWaveExecuteAction task. That task shows a progress dialog, sends the JSON with the device id
 * through ServerUtils and passes a nonzero response code to ErrorHandling. When DataCache.panelID
 * is empty, a demo dialog is shown instead, and its learn-more reply comes back through mHandler.
 */
package com.norlera.viperconnect.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norlera.viperconnect.R;
import com.norlera.viperconnect.ViperHomeApplication;
import com.norlera.viperconnect.constants.DataCache;
import com.norlera.viperconnect.modelclass.SmartEnergyAttributes;
import com.norlera.viperconnect.modelclass.ZwaveAction;
import com.norlera.viperconnect.serverutils.ServerUtils;
import com.norlera.viperconnect.viperconnectutils.FragmentHelper;
import com.norlera.viperconnect.viperconnectutils.ZWaveActionJsonvalue;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import com.norlera.viperconnect.constants.DialogConstants;

/*
 * This is the fragment of Energy Smart Switch Devices 
 * Some operations are Executed in this fragment like Execute the operation using json 
 * 
 * Json Request and Response is handled in doBackground method of AsyncTask
 * 
 */

public class SmartEnergyDevices extends FragmentHelper implements CompoundButton.OnCheckedChangeListener,
		View.OnTouchListener {

	private RelativeLayout switchLayout, alertLayout;
	private ImageView switchImage;
	private TextView deviceName;
	private ToggleButton toogleTemperature;
	private int deviceID;
	private String devicename, toogle;
	private String deviceSubType;
	/**
	 * Shared with ZWaveExecuteAction, which resets it to null and then stores each server reply in
	 * it.
	 */
	private ZwaveAction zwaveAction = new ZwaveAction();
	/**
	 * Set by onCreateView and by touch-down, then read on touch-up to choose between the "On" and
	 * "Off" commands.
	 */
	private boolean switchStatus = false;
	private ZWaveExecuteAction mExecuteAction;
	private SmartEnergyAttributes smartEnergyAttributes = new SmartEnergyAttributes();
	private ArrayList<SmartEnergyAttributes> energyAttributes;
	private ProgressDialog progressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.thermostatdevice, container, false);
		energyAttributes = new ArrayList<SmartEnergyAttributes>();
		((BaseActivity) getActivity()).navigationVisibility(View.VISIBLE);
		((BaseActivity) getActivity()).toogelNavigation(R.id.control);
		switchLayout = (RelativeLayout) mView.findViewById(R.id.switchlayout);
		switchLayout.setOnTouchListener(this);
		alertLayout = (RelativeLayout) mView.findViewById(R.id.alertlayout);
		switchImage = (ImageView) mView.findViewById(R.id.switchimage);
		deviceName = (TextView) mView.findViewById(R.id.deviceName);
		toogleTemperature = (ToggleButton) mView.findViewById(R.id.thermostatalert);
		toogleTemperature.setOnCheckedChangeListener(this);
		// All four arguments are read unguarded, and deviceSubType must not be null because
		// equalsIgnoreCase is called on it below.
		deviceID = getArguments().getInt(getString(R.string.device_id));
		devicename = getArguments().getString(getString(R.string.device_name));
		deviceSubType = getArguments().getString(getString(R.string.device_subtype));
		toogle = getArguments().getString(getString(R.string.thermostat_toogle_value));
		// Subtype "64" shows only the toggle layout and subtype "16" only the switch layout; any
		// other subtype leaves both layouts as inflated.
		if (deviceSubType.equalsIgnoreCase("64")) {

			switchLayout.setVisibility(View.GONE);
			alertLayout.setVisibility(View.VISIBLE);
			// A null or empty toggle value leaves the control at its default; "255" checks the
			// toggle, and any other value, such as "0", unchecks it.
			if (!TextUtils.isEmpty(toogle)) {
				if (toogle.equals("255")) {
					toogleTemperature.setChecked(true);
				} else {
					toogleTemperature.setChecked(false);
				}
			}
		} else if (deviceSubType.equalsIgnoreCase("16")) {

			switchLayout.setVisibility(View.VISIBLE);
			alertLayout.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(toogle)) {
				if (toogle.equals("255")) {
					switchStatus = true;
					switchImage.setBackgroundResource(R.drawable.switch_btn_on);
				} else {
					switchStatus = false;
					switchImage.setBackgroundResource(R.drawable.switch_btn_off);
				}
			}
		}
		if (!TextUtils.isEmpty(devicename)) {
			deviceName.setText(devicename);
		}
		// Both handled subtypes set the same header, the device name with both header items
		// hidden; any other subtype leaves the header unchanged.
		initializeView();
		return mView;
	}

	private void initializeView() {
		if (deviceSubType.equalsIgnoreCase("16")) {
			((BaseActivity) getActivity()).headerChange(devicename, View.GONE, View.GONE, -1);
		} else if (deviceSubType.equalsIgnoreCase("64")) {
			((BaseActivity) getActivity()).headerChange(devicename, View.GONE, View.GONE, -1);
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.thermostatalert:

			// setChecked in onCreateView also fires this listener, so only a press by the user
			// sends a command.
			if (toogleTemperature.isPressed()) {

				// Without a panel id, or for a subtype other than "64", no command is sent and the
				// demo dialog opens with mHandler as its reply handler.
				if (!TextUtils.isEmpty(DataCache.panelID) && deviceSubType.equalsIgnoreCase("64")) {

					try {
						if (isChecked) {

							// New objects are built on each press, so the list always holds
							// exactly one attribute: "Secured" when checked, "Unsecured" when
							// unchecked.
							smartEnergyAttributes = new SmartEnergyAttributes();
							energyAttributes = new ArrayList<SmartEnergyAttributes>();
							smartEnergyAttributes.name = "Door Lock Mode";
							smartEnergyAttributes.value = "Secured";
							energyAttributes.add(smartEnergyAttributes);
							String jsonvalue = ZWaveActionJsonvalue.getInstance().ZwaveJson(energyAttributes,
									"DOOR_LOCK_OPERATION_SET", "COMMAND_CLASS_DOOR_LOCK");
							mExecuteAction = new ZWaveExecuteAction();
							// Each press starts a new task, and mExecuteAction keeps only the
							// latest one.
							mExecuteAction.execute(jsonvalue);
						} else {

							smartEnergyAttributes = new SmartEnergyAttributes();
							energyAttributes = new ArrayList<SmartEnergyAttributes>();
							smartEnergyAttributes.name = "Door Lock Mode";
							smartEnergyAttributes.value = "Unsecured";
							energyAttributes.add(smartEnergyAttributes);
							String jsonvalue = ZWaveActionJsonvalue.getInstance().ZwaveJson(energyAttributes,
									"DOOR_LOCK_OPERATION_SET", "COMMAND_CLASS_DOOR_LOCK");
							mExecuteAction = new ZWaveExecuteAction();
							mExecuteAction.execute(jsonvalue);
						}

					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

				} else {
					shodialog(DialogConstants.DEMO_DIALOG_WITH_LEARNMORE_OK, mHandler, getString(R.string.door_lock_demo), "");

				}
			}

			break;

		default:
			break;
		}

	}

	public class ZWaveExecuteAction extends AsyncTask<String, Void, ZwaveAction> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground; the dialog stays up until onPostExecute
			// dismisses it.
			progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading));

		}

		@Override
		protected ZwaveAction doInBackground(String... args) throws NullPointerException {
			zwaveAction = null;
			try {
				// When there is no network, zwaveAction stays null and the server is not called.
				if (ViperHomeApplication.getNetworkStatus()) {
					zwaveAction = ServerUtils.getInstance(ViperHomeApplication.getAppContext()).zWaveExecuteAction(
							getUserDetails(), args[0], deviceID);
				} else {
					shodialog(DialogConstants.GENERAL_DIALOG_WITH_OK, null, getString(R.string.offline_message), "");

				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The shared zwaveAction field is returned. When offline or on an encoding error, it
			// is null, so no result from a previous run is reported.
			return zwaveAction;
		}

		@Override
		protected void onPostExecute(ZwaveAction result) {
			super.onPostExecute(result);
			// A null result shows nothing more, and a response code of 0 passes silently; only a
			// nonzero code reaches ErrorHandling.
			if (result != null) {
				if (result.responseCode != 0) {
					ErrorHandling(result.responseCode);
				}
			}
			progressDialog.dismiss();

		}
	}

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			// Only messages with arg1 equal to 3 are handled; their bundle holds a string under
			// the learn-more key.
			switch (msg.arg1) {
			case 3:
				String data = bundle.getString(ViperHomeApplication.getAppContext().getString(R.string.learn_more));
				if (!TextUtils.isEmpty(data)) {

					// Opens the page only when the returned string matches the learn-more label
					// itself.
					if (data.equalsIgnoreCase(getString(R.string.learn_more))) {

						ViperConnectWebView webView = new ViperConnectWebView();
						Bundle bundle2 = new Bundle();
						bundle2.putString(getString(R.string.learn_more), getString(R.string.learn_more_url));
						bundle2.putString(getString(R.string.learn_more_title), getString(R.string.learn_more));
						webView.setArguments(bundle2);
						add(webView);
					}
				}
				break;

			default:
				break;
			}
		}

	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The y coordinate is relative to switchLayout, the view this listener is attached to.
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The upper half turns the switch on and the lower half turns it off. For a height of
			// 200, y 40 gives on and y 150 gives off, while y 100 keeps the previous state.
			if (y < switchLayout.getHeight() / 2) {
				switchStatus = true;
				switchImage.setBackgroundResource(R.drawable.switch_btn_on);

			} else if (y > switchLayout.getHeight() / 2) {
				switchStatus = false;
				switchImage.setBackgroundResource(R.drawable.switch_btn_off);
			}

			break;
		case MotionEvent.ACTION_UP:
			// Every release sends a command for the current switchStatus, even when the press did
			// not change it.
			if (!TextUtils.isEmpty(DataCache.panelID)) {

				if (switchStatus) {

					try {
						smartEnergyAttributes = new SmartEnergyAttributes();
						energyAttributes = new ArrayList<SmartEnergyAttributes>();
						smartEnergyAttributes.name = "Value";
						smartEnergyAttributes.value = "On";
						// The BASIC_SET command carries a single "Value" attribute of "On" or
						// "Off".
						energyAttributes.add(smartEnergyAttributes);
						String jsonvalue = ZWaveActionJsonvalue.getInstance().ZwaveJson(energyAttributes, "BASIC_SET",
								"COMMAND_CLASS_BASIC");
						mExecuteAction = new ZWaveExecuteAction();
						mExecuteAction.execute(jsonvalue);

					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

				} else {

					try {
						smartEnergyAttributes = new SmartEnergyAttributes();
						energyAttributes = new ArrayList<SmartEnergyAttributes>();
						smartEnergyAttributes.name = "Value";
						smartEnergyAttributes.value = "Off";
						energyAttributes.add(smartEnergyAttributes);
						String jsonvalue = ZWaveActionJsonvalue.getInstance().ZwaveJson(energyAttributes, "BASIC_SET",
								"COMMAND_CLASS_BASIC");
						mExecuteAction = new ZWaveExecuteAction();
						mExecuteAction.execute(jsonvalue);

					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			} else {
				// A touch without a panel id still moves the switch image on touch-down, but the
				// release only shows the demo dialog.
				shodialog(DialogConstants.DEMO_DIALOG_WITH_LEARNMORE_OK, mHandler, getString(R.string.switch_demo), "");
			}
			break;

		default:
			break;
		}
		// Returning true consumes ACTION_DOWN, which is needed for the matching ACTION_UP to reach
		// this listener.
		return true;
	}
}
