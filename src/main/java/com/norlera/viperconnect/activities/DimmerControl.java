/*
 * Shows one dimmer device and lets the user switch it fully on or off with a toggle, or set a
 * level by dragging a slider. Each change is sent to the server in the background as a multilevel
 * switch command. The fragment arguments set the device name, the toggle and the slider when the
 * view is created. When DataCache.panelID is empty, a demo dialog replaces the request, and its
 * handler can open the learn-more web view. The dimmerClicked flag is set by a toggle press and
 * cleared by any slider change, and it tells the finished task whether to move the slider to 99 or
 * 0.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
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

public class DimmerControl extends FragmentHelper implements CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener{
	/*
	 * DimmerControl.java will be used to toogle the dimmer button And slide
	 * the SeekBar to change the light level
	 */
	private TextView deviceName;
	/**
	 * Sent with every command so the server knows which device to act on.
	 */
	private int deviceID;
	/**
	 * Holds the most recently started task; each change creates a new one because an AsyncTask
	 * instance can execute only once.
	 */
	private ZWaveExecuteAction mExecuteAction;

	/**
	 * Shown in onPreExecute and dismissed in onPostExecute of every command task.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Result of the last server call, which doInBackground returns; when offline no call is made,
	 * so it still holds the previous response or the initial empty object.
	 */
	private ZwaveAction zwaveAction = new ZwaveAction();
	private ToggleButton toogleDimmer;
	/**
	 * Slider progress as text, recorded on touch start and on each progress change, then sent when
	 * the drag stops.
	 */
	private String brightnessLevel;
	private SeekBar mSlideIndicator;
	private String devicename;
	/**
	 * Raw level from the arguments: "0" means off, and any other value means on and is also used
	 * as the slider position.
	 */
	private String dimmerToggleValue;
	private ArrayList<SmartEnergyAttributes> energyAttributes;
	private SmartEnergyAttributes smartEnergyAttributes = new SmartEnergyAttributes();
	/**
	 * True only between a toggle press and the next slider progress change.
	 */
	private boolean dimmerClicked=false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		/*
		 * Inflating the dimmer_control layout and calling ((BaseActivity)
		 * getActivity()).headerChange() to hide the header and Footer views
		 */
		mView = inflater.inflate(R.layout.dimmer_control, container, false);
		((BaseActivity) getActivity()).headerChange(getString(R.string.dimmer_switch), 8, 8, -1);
		((BaseActivity) getActivity()).toogelNavigation(R.id.control);
		energyAttributes = new ArrayList<SmartEnergyAttributes>();
		deviceName = (TextView) mView.findViewById(R.id.deviceName);
		toogleDimmer = (ToggleButton) mView.findViewById(R.id.dimmeralert);
		toogleDimmer.setOnCheckedChangeListener(this);
		mSlideIndicator = (SeekBar) mView.findViewById(R.id.indicator);
		mSlideIndicator.setOnSeekBarChangeListener(this);

		/*
		 * Getting the device id and device name passing to the serverside
		 * through ID to get the server status and setting the device name to
		 * the textview by using deviceName to get the reference of the textview
		 * and setting the name
		 */

		deviceID = getArguments().getInt(getString(R.string.device_id));
		devicename = getArguments().getString(getString(R.string.device_name));
		dimmerToggleValue = getArguments().getString(getString(R.string.thermostat_toogle_value));

		if (!TextUtils.isEmpty(devicename))
			deviceName.setText(devicename);

		// Example: "40" checks the toggle and sets the slider to 40, while "0" unchecks it and
		// sets 0. No request is sent because the toggle is not pressed, and a non-numeric value
		// makes Integer.valueOf throw NumberFormatException.
		if (!TextUtils.isEmpty(dimmerToggleValue)) {
			if (dimmerToggleValue.equals("0"))
				toogleDimmer.setChecked(false);
			else
				toogleDimmer.setChecked(true);

			mSlideIndicator.setProgress(Integer.valueOf(dimmerToggleValue));
		}
		return mView;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * android.widget.SeekBar.OnSeekBarChangeListener#onProgressChanged
	 * (android.widget.SeekBar, int, boolean)
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Every progress change clears the flag, including programmatic ones from onCreateView and
		// onPostExecute, so a later success moves the slider only after another toggle press.
		dimmerClicked = false;
		// Without a panel the bar still moves but brightnessLevel is left unchanged; the demo
		// dialog appears when the drag stops.
		if (!TextUtils.isEmpty(DataCache.panelID)) {
			mSlideIndicator.setProgress(progress);
			brightnessLevel = String.valueOf(progress);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * android.widget.SeekBar.OnSeekBarChangeListener#onStartTrackingTouch
	 * (android.widget.SeekBar)
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Recording the level here means a tap with no movement still has a value to send when
		// tracking stops.
		brightnessLevel = String.valueOf(seekBar.getProgress());
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * android.widget.SeekBar.OnSeekBarChangeListener#onStopTrackingTouch
	 * (android.widget.SeekBar)
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Builds a single "Value" attribute holding the slider level, for example "55", and wraps
		// it in a SWITCH_MULTILEVEL_SET command.
		if (!TextUtils.isEmpty(DataCache.panelID)) {
			try {
				smartEnergyAttributes = new SmartEnergyAttributes();
				energyAttributes = new ArrayList<SmartEnergyAttributes>();
				smartEnergyAttributes.name = "Value";
				smartEnergyAttributes.value = brightnessLevel;
				energyAttributes.add(smartEnergyAttributes);

				String jsonvalue = ZWaveActionJsonvalue.getInstance().ZwaveJson(energyAttributes, "SWITCH_MULTILEVEL_SET",
						"COMMAND_CLASS_SWITCH_MULTILEVEL");
				// A fresh task is needed for each drag; the JSON arrives in doInBackground as
				// params[0].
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
			// Its result is handled by mHandler, where arg1 3 may open the learn-more page.
			shodialog(DialogConstants.DEMO_DIALOG_WITH_LEARNMORE_OK, mHandler, getString(R.string.dimmer_slider_demo), "");
		}

	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.CompoundButton.OnCheckedChangeListener#onCheckedChanged
	 * (android.widget.CompoundButton, boolean)
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// isPressed limits requests to real taps, so setChecked calls in onCreateView do not send
		// commands.
		if (buttonView.getId() == R.id.dimmeralert && toogleDimmer.isPressed()) {
			dimmerClicked = true;
			if (!TextUtils.isEmpty(DataCache.panelID)) {

				if (isChecked) {

					try {
						smartEnergyAttributes = new SmartEnergyAttributes();
						energyAttributes = new ArrayList<SmartEnergyAttributes>();
						smartEnergyAttributes.name = "Value";
						// 99 is sent for on and 0 for off, the same values onPostExecute later
						// applies to the slider.
						smartEnergyAttributes.value = "99";
						energyAttributes.add(smartEnergyAttributes);

						String jsonvalue = ZWaveActionJsonvalue.getInstance().ZwaveJson(energyAttributes, "SWITCH_MULTILEVEL_SET",
								"COMMAND_CLASS_SWITCH_MULTILEVEL");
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
						smartEnergyAttributes.value = "0";
						energyAttributes.add(smartEnergyAttributes);
						String jsonvalue = ZWaveActionJsonvalue.getInstance().ZwaveJson(energyAttributes, "SWITCH_MULTILEVEL_SET",
								"COMMAND_CLASS_SWITCH_MULTILEVEL");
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
				// Same demo dialog and handler as the slider, with a toggle-specific message.
				shodialog(DialogConstants.DEMO_DIALOG_WITH_LEARNMORE_OK, mHandler, getString(R.string.dimmer_demo), "");
			}

		}
	}

	/*
	 * The handler to handle the demo dialog result and open the learn more
	 * web view when the user asks for it
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {

			final Bundle bundle = msg.getData();
			// arg1 3 matches the shodialog(DialogConstants.DEMO_DIALOG_WITH_LEARNMORE_OK, mHandler, ...) calls. Other values are ignored.
			switch (msg.arg1) {
			case 3:

				final String data = bundle.getString(ViperHomeApplication.getAppContext().getString(R.string.learn_more));

				if (!TextUtils.isEmpty(data)) {
					// Opens the web view only when the returned text matches the learn_more
					// string, passing the URL and the title as arguments.
					if (data.equalsIgnoreCase(getString(R.string.learn_more))) {

						ViperConnectWebView webView = new ViperConnectWebView();

						Bundle webviewBundle = new Bundle();

						webviewBundle.putString(getString(R.string.learn_more), getString(R.string.learn_more_url));
						webviewBundle.putString(getString(R.string.learn_more_title), getString(R.string.learn_more));
						webView.setArguments(webviewBundle);
						// Opens the web view fragment through the helper's add.
						add(webView);

					}
				}
				break;

			default:
				break;
			}
		};

	};


	/**
	 * Runs one dimmer command: it shows a loading dialog, posts the JSON with the user details and
	 * deviceID, then updates the slider or reports the error code.
	 */
	public class ZWaveExecuteAction extends AsyncTask<String, Void, ZwaveAction> {

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before the request, so the dialog covers the whole call.
			progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading));

		}
		
		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected ZwaveAction doInBackground(String... params) throws NullPointerException {
			try {
				// When the network status is false no request is made, and the previous
				// zwaveAction is returned unchanged.
				if (ViperHomeApplication.getNetworkStatus()) {
					zwaveAction = ServerUtils.getInstance(ViperHomeApplication.getAppContext()).zWaveExecuteAction(getUserDetails(), params[0],deviceID);
				} else {
					shodialog(DialogConstants.GENERAL_DIALOG_WITH_OK, null, getString(R.string.offline_message), "");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			return zwaveAction;
		}

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(ZwaveAction result) {
			super.onPostExecute(result);

			// A responseCode of 0 counts as success. Example: pressing the toggle on and
			// succeeding sets the slider to 99, while after a drag dimmerClicked is false and the
			// slider stays where the user left it.
			if (result != null && result.responseCode == 0) {
				if (toogleDimmer.isChecked() && dimmerClicked) {
					mSlideIndicator.setProgress(99);
				} else if (!toogleDimmer.isChecked() && dimmerClicked) {
					mSlideIndicator.setProgress(0);
				}
			} else if (result != null) {
				// A nonzero code goes to ErrorHandling; a null result shows no message.
				ErrorHandling(result.responseCode);
			}
			// Reached on every outcome, so the loading dialog never outlives the task.
			progressDialog.dismiss();
		}

	}

}
