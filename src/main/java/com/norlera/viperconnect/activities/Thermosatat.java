/*
 * Shows one thermostat's mode, fan level, current temperature and target temperature, all taken
 * from the fragment arguments, and sends Z-Wave commands that change them. onCreateView binds the
 * views and reads the arguments, then initializeView converts temperatures into the user's
 * preferred unit and places the circular slider. A button press or a slider release builds a fresh
 * list of SmartEnergyAttributes, turns it into JSON through ZWaveActionJsonvalue, and runs it on a
 * new ZWaveExecuteAction. The offSuccess flag carries an off press through to onPostExecute, and
 * temperatureValue() must run before any slider use because it sets slideTempartureLimit and the
 * slider maximum. With no panel ID, each control shows a demo dialog instead, and mHandler opens a
 * learn-more web view from it.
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
import android.widget.ImageButton;
import android.widget.TextView;

import com.norlera.viperconnect.R;
import com.norlera.viperconnect.ViperHomeApplication;
import com.norlera.viperconnect.constants.DataCache;
import com.norlera.viperconnect.modelclass.SmartEnergyAttributes;
import com.norlera.viperconnect.modelclass.ZwaveAction;
import com.norlera.viperconnect.serverutils.ServerUtils;
import com.norlera.viperconnect.views.SeekBarCustomCircular;
import com.norlera.viperconnect.viperconnectutils.FragmentHelper;
import com.norlera.viperconnect.viperconnectutils.ZWaveActionJsonvalue;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import com.norlera.viperconnect.constants.DialogConstants;

public class Thermosatat extends FragmentHelper implements View.OnClickListener,
		com.norlera.viperconnect.views.SeekBarCustomCircular.OnCircleSeekBarChangeListener {
	/**
	 * Passed to the server with every command in doInBackground, so each request targets this one
	 * device.
	 */
	private int deviceID;
	private String deviceSubType;
	private ImageButton heat, cool, off;
	private ImageButton levelUp, levelDown;
	private TextView level;
	/**
	 * toogle is the incoming mode ("1"/"Heat", "2"/"Cool", anything else treated as off); levelFan
	 * is fan-level text whose last character the level buttons parse as the current level.
	 */
	private String toogle, levelFan;
	private TextView currentTemperture;
	private TextView targetTemperature;
	private SeekBarCustomCircular picker;
	private ProgressDialog progressDialog;
	private SmartEnergyAttributes smartEnergyAttributes = new SmartEnergyAttributes();
	private ArrayList<SmartEnergyAttributes> energyAttributes;
	private String temperaturevalue = "";
	private ZWaveExecuteAction mExecuteAction;
	/**
	 * Fan level kept between 0 and 5 by the level buttons; level up from 5 wraps to 0.
	 */
	private int levelValue = 0;
	private ZwaveAction zwaveAction = new ZwaveAction();
	private String currentlyText;
	private String targetTemperatureValue;
	private String precisionScaleSize, devicename;
	private String temperatureType;
	/**
	 * Either "F" or "C", set only inside temperatureValue(); it picks the slider offset of 35 or 1
	 * in initializeView and onProgressChanged.
	 */
	private String slideTempartureLimit;
	private String precisionScale;
	private String precision, scale, size;
	/**
	 * The code treats 1 as a device that reports Fahrenheit and any other value as Celsius,
	 * converting whenever the user's unit differs.
	 */
	private int precisionType;
	/**
	 * Set only by the off press and read in onPostExecute, so only a successful off command
	 * disables the other controls; reset after every task.
	 */
	private boolean offSuccess=false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.thermostat, container, false);
		energyAttributes = new ArrayList<SmartEnergyAttributes>();
		((BaseActivity) getActivity()).navigationVisibility(0);
		((BaseActivity) getActivity()).toogelNavigation(R.id.control);
		// precisionScaleSize and scale below read the same argument key, so both hold the setpoint
		// scale.
		deviceID = getArguments().getInt(getString(R.string.device_id));
		deviceSubType = getArguments().getString(
				getString(R.string.device_subtype));
		toogle = getArguments().getString(
				getString(R.string.thermostat_toogle_value));
		levelFan = getArguments().getString(
				getString(R.string.fan_level_value));
		devicename=  getArguments().getString(
				getString(R.string.device_name));
		currentlyText = getArguments().getString(
				getString(R.string.sensor_scale_multi_value));
		precisionScaleSize = getArguments().getString(
				getString(R.string.thermo_setpoint_scale));
		targetTemperatureValue=getArguments().getString(
				getString(R.string.target_temp_value));
		precision=getArguments().getString(getString(R.string.thermo_setpoint_precision));
		scale=getArguments().getString(getString(R.string.thermo_setpoint_scale));
		size=getArguments().getString(getString(R.string.thermo_setpoint_size));
		currentTemperture = (TextView) mView.findViewById(R.id.currentlytextvalue);
		targetTemperature = (TextView) mView.findViewById(R.id.targetvalue);
		level = (TextView) mView.findViewById(R.id.level);
		heat = (ImageButton) mView.findViewById(R.id.heat);
		cool = (ImageButton) mView.findViewById(R.id.cool);
		off = (ImageButton) mView.findViewById(R.id.off);
		levelUp = (ImageButton) mView.findViewById(R.id.levelup);
		levelDown = (ImageButton) mView.findViewById(R.id.leveldown);
		heat.setOnClickListener(this);
		cool.setOnClickListener(this);
		off.setOnClickListener(this);
		levelUp.setOnClickListener(this);
		levelDown.setOnClickListener(this);
		picker = (SeekBarCustomCircular) mView.findViewById(R.id.indicator);
		picker.setCircleSeekBarChangeListener(this);
		// The user's unit preference, compared case-insensitively with the fahrenheit and celsius
		// strings here and in onStopProgress.
		temperatureType = (String) getSharedPrefValue(
				"unitsofmeasurment",
				FragmentHelper.dataTypes.StringValue);
		initializeView();
		return mView;
	}

	private void initializeView() {
		// Only subtype "8" fills in the view; for other subtypes the widgets keep their layout
		// defaults and slideTempartureLimit stays unset.
		if (deviceSubType.equalsIgnoreCase("8")) {
			((BaseActivity) getActivity())
					.headerChange(devicename, View.GONE, View.GONE,
							-1);

			// Both branches call temperatureValue() before the slider progress is set further
			// down, because that call sets the slider max and slideTempartureLimit; an empty scale
			// counts as 0, a Celsius device.
			if (!TextUtils.isEmpty(precisionScaleSize)) {
				precisionType=Integer.valueOf(precisionScaleSize);
				precisionScale = temperatureValue();
			} else {
				precisionType=0;
				precisionScale = temperatureValue();
			}
			// A disabled button marks the active mode, and the slider is enabled only in heat or
			// cool; an empty toogle leaves every control at its layout state.
			if (!TextUtils.isEmpty(toogle)) {
				if (toogle.equals("2") || toogle.equalsIgnoreCase("Cool")) {
					cool.setEnabled(false);
					heat.setEnabled(true);
					off.setEnabled(true);
					picker.setEnabled(true);
				} else if (toogle.equals("1") || toogle.equalsIgnoreCase("Heat")) {
					heat.setEnabled(false);
					cool.setEnabled(true);
					off.setEnabled(true);
					picker.setEnabled(true);
				} else {
					off.setEnabled(false);
					heat.setEnabled(true);
					cool.setEnabled(true);
					picker.setEnabled(false);
				}
			}

			if (getArguments().getString(
					getString(R.string.target_temp_value)) != null) {
				// Example: device in Fahrenheit with "72" and user in Celsius gives (72-32)*5/9 =
				// 22.2, shown as "22°C"; device in Celsius with "22" and user in Fahrenheit gives
				// 71.6, shown as "72°F". Converted values overwrite targetTemperatureValue, so the
				// slider below works in the user's unit.
				if (precisionType==1 && temperatureType.equalsIgnoreCase(getString(R.string.fahrenhiet))) {
					targetTemperature.setText(targetTemperatureValue
							+ precisionScale);
				}else if (precisionType==1 && temperatureType.equalsIgnoreCase(getString(R.string.celsius))) {
					targetTemperatureValue = String.valueOf(Math.round(convertFahrenheitToCelsius(Float.valueOf(targetTemperatureValue))));
					targetTemperature.setText(targetTemperatureValue
							+ precisionScale);
				}else if(precisionType!=1 && temperatureType.equalsIgnoreCase(getString(R.string.fahrenhiet))){
					targetTemperatureValue = String.valueOf(Math.round(convertCelsiusToFahrenheit(Float.valueOf(targetTemperatureValue))));
					targetTemperature.setText(targetTemperatureValue
							+ precisionScale);
				
				}else if(precisionType!=1 && temperatureType.equalsIgnoreCase(getString(R.string.celsius))){
					targetTemperature.setText(targetTemperatureValue
							+ precisionScale);
				
				}
			} else {
				targetTemperature.setText("0" + precisionScale);
			}

			if (getArguments().getString(
					getString(R.string.sensor_scale_multi_value)) != null) {
				if (precisionType==1 && temperatureType.equalsIgnoreCase(getString(R.string.fahrenhiet))) {
					// The sensor value is in tenths and integer division truncates, so "725" shows
					// 72.
					currentTemperture.setText((Integer.valueOf(currentlyText) / 10) + precisionScale);
				}else if(precisionType==1 && temperatureType.equalsIgnoreCase(getString(R.string.celsius))){
					// "725" becomes 72.5 °F, which converts to 22.5 °C and rounds to 23.
					currentTemperture.setText(Math.round(convertFahrenheitToCelsius(Integer.valueOf(currentlyText) / 10f)) + precisionScale);
				}else if(precisionType!=1 && temperatureType.equalsIgnoreCase(getString(R.string.fahrenhiet))){
					// "215" becomes 21.5 °C, which converts to 70.7 °F and rounds to 71.
					currentTemperture.setText(Math.round(convertCelsiusToFahrenheit(Integer.valueOf(currentlyText) / 10f)) + precisionScale);
				}else if(precisionType!=1 && temperatureType.equalsIgnoreCase(getString(R.string.celsius))){
					currentTemperture.setText((Integer.valueOf(currentlyText) / 10) + precisionScale);
				}
			} else {
				currentTemperture.setText("0" + precisionScale);
			}
			
			// Here levelFan stays a bare number from the arguments, so "3" shows as the level
			// label plus 3, and a later level press parses that last digit.
			if (!TextUtils.isEmpty(levelFan)) {
				level.setText(getString(R.string.level)
						+ " "
						+ levelFan);
				levelValue = Integer.valueOf(levelFan);
			} else {
				// levelValue stays 0, and the level label keeps its layout text.
				levelFan = getActivity().getString(R.string.level0);
			}
			if (targetTemperatureValue != null && 
					!TextUtils.isEmpty(targetTemperatureValue)) {
				// The value is either the raw argument or a Math.round result, so it parses as a
				// whole number here.
				int temperature = Integer.valueOf(targetTemperatureValue);
				// The Fahrenheit slider spans 35 to 95 (max 60) and the Celsius slider spans 1 to
				// 34 (max 33); for example 72 °F gives progress 37 and 22 °C gives progress 21.
				if (slideTempartureLimit.equalsIgnoreCase("F")) {

					picker.setProgress(temperature - 35);
				} else {
					picker.setProgress(temperature - 1);
				}
			}
		}
	}

	/**
	 * Reads the unit preference again, sets the slider maximum and slideTempartureLimit to match
	 * it, and returns the degree suffix; an empty preference falls back to Fahrenheit, and any
	 * non-empty value other than the fahrenheit string counts as Celsius.
	 */
	public String temperatureValue() {
		String precisionScale;
		String temperatureType = (String) getSharedPrefValue(
				"unitsofmeasurment",
				FragmentHelper.dataTypes.StringValue);
		if (!TextUtils.isEmpty(temperatureType)) {
			if (temperatureType.equalsIgnoreCase(getString(R.string.fahrenhiet))) {
				slideTempartureLimit = "F";
				picker.setMax(60);
				precisionScale = "\u00B0F";
			} else {
				slideTempartureLimit = "C";
				picker.setMax(33);

				precisionScale = "\u00B0C";
			}
		} else {
			slideTempartureLimit = "F";
			picker.setMax(60);
			precisionScale = "\u00B0F";
		}

		return precisionScale;
	}

	private float convertFahrenheitToCelsius(float fahrenheit) {
		// Example: 212 gives (212-32)*5/9 = 100.
		return ((fahrenheit - 32) * 5 / 9);
	}

	private float convertCelsiusToFahrenheit(float celsius) {
		// Example: 20 gives 20*9/5+32 = 68.
		return ((celsius * 9) / 5) + 32;
	}

	@Override
	public void onClick(View view) {
		// An empty panel ID puts every control into demo mode: dialogs are shown and nothing is
		// sent.
		if (!TextUtils.isEmpty(DataCache.panelID)) {
			if (view.getId() == R.id.heat) {
				// Unlike cool and off, the task start and the button updates here sit after the
				// try, so they run whichever way JSON building ends.
				String jsonvalue = null;
				try {
					// A new attribute object and list for each command keep attributes from
					// earlier commands out of this JSON.
					smartEnergyAttributes = new SmartEnergyAttributes();
					energyAttributes = new ArrayList<SmartEnergyAttributes>();
					smartEnergyAttributes.name = "Mode";
					smartEnergyAttributes.value = "Heat";
					energyAttributes.add(smartEnergyAttributes);
					jsonvalue = ZWaveActionJsonvalue.getInstance().ZwaveJson(
							energyAttributes, "THERMOSTAT_MODE_SET",
							"COMMAND_CLASS_THERMOSTAT_MODE");
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				mExecuteAction = new ZWaveExecuteAction();
				mExecuteAction.execute(jsonvalue);
				// The buttons switch at once without waiting for the server; onPostExecute changes
				// controls only for the off command.
				heat.setEnabled(false);
				cool.setEnabled(true);
				off.setEnabled(true);
				picker.setEnabled(true);
			} else if (view.getId() == R.id.cool) {
				try {
					smartEnergyAttributes = new SmartEnergyAttributes();
					energyAttributes = new ArrayList<SmartEnergyAttributes>();
					smartEnergyAttributes.name = "Mode";
					smartEnergyAttributes.value = "Cool";
					energyAttributes.add(smartEnergyAttributes);
					String jsonvalue = ZWaveActionJsonvalue.getInstance()
							.ZwaveJson(energyAttributes,
									"THERMOSTAT_MODE_SET",
									"COMMAND_CLASS_THERMOSTAT_MODE");
					mExecuteAction = new ZWaveExecuteAction();
					mExecuteAction.execute(jsonvalue);
					heat.setEnabled(true);
					cool.setEnabled(false);
					off.setEnabled(true);
					picker.setEnabled(true);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			} else if (view.getId() == R.id.levelup) {

				// Example: "Level 2" reads its last character 2, becomes 3, and is rebuilt as
				// "Level 3"; at 5 the else branch resets to "Level 0".
				if (levelValue < 5 && levelValue >= 0) {
					levelValue = Integer.valueOf(levelFan.substring(levelFan.length() - 1));
					levelValue = levelValue + 1;
					levelFan = getString(R.string.level) + " "+ String.valueOf(levelValue);
				} else {
					levelValue = 0;
					levelFan = getString(R.string.level) + " "+ String.valueOf(levelValue);
				}
				String jsonvalue = null;
				try {
					smartEnergyAttributes = new SmartEnergyAttributes();
					energyAttributes = new ArrayList<SmartEnergyAttributes>();
					smartEnergyAttributes.name = "Fan Mode";
					// The new level number is sent as the Fan Mode value.
					smartEnergyAttributes.value = String.valueOf(levelValue);
					energyAttributes.add(smartEnergyAttributes);
					jsonvalue = ZWaveActionJsonvalue
							.getInstance()
							.ZwaveJson(
									energyAttributes,
									"THERMOSTAT_FAN_MODE_SET",
									"COMMAND_CLASS_THERMOSTAT_FAN_MODE");
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				mExecuteAction = new ZWaveExecuteAction();
				mExecuteAction.execute(jsonvalue);
				// The label changes right away, whatever the server later answers.
				level.setText(levelFan);

			} else if (view.getId() == R.id.leveldown) {
				if (levelValue > 0 && levelValue <= 5) {
					// Like level-up, this reads the last digit of levelFan. A press at 0 keeps the
					// level at 0.
					levelValue = Integer.valueOf(levelFan.substring(levelFan.length() - 1));
					levelValue = levelValue - 1;
					levelFan = getString(R.string.level) + " "+ String.valueOf(levelValue);
				} else {
					levelValue = 0;
					levelFan = getString(R.string.level) + " "+ String.valueOf(levelValue);
				}
				String jsonvalue = null;
				try {
					smartEnergyAttributes = new SmartEnergyAttributes();
					energyAttributes = new ArrayList<SmartEnergyAttributes>();
					smartEnergyAttributes.name = "Fan Mode";
					smartEnergyAttributes.value = String.valueOf(levelValue);
					energyAttributes.add(smartEnergyAttributes);
					jsonvalue = ZWaveActionJsonvalue
							.getInstance()
							.ZwaveJson(
									energyAttributes,
									"THERMOSTAT_FAN_MODE_SET",
									"COMMAND_CLASS_THERMOSTAT_FAN_MODE");
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				mExecuteAction = new ZWaveExecuteAction();
				mExecuteAction.execute(jsonvalue);
				level.setText(levelFan);

			} else if (view.getId() == R.id.off) {
				try {
					// The flag is raised before sending so onPostExecute can tell this task was an
					// off command; the buttons change only after response code 0.
					offSuccess=true;
					smartEnergyAttributes = new SmartEnergyAttributes();
					energyAttributes = new ArrayList<SmartEnergyAttributes>();
					smartEnergyAttributes.name = "Mode";
					smartEnergyAttributes.value = "Off";
					energyAttributes.add(smartEnergyAttributes);
					String jsonvalue = ZWaveActionJsonvalue.getInstance()
							.ZwaveJson(energyAttributes,
									"THERMOSTAT_MODE_SET",
									"COMMAND_CLASS_THERMOSTAT_MODE");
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
			// In demo mode each control shows its own explanatory dialog, and a learn-more choice
			// comes back through mHandler.
			if (view.getId() == R.id.heat) {
				shodialog(DialogConstants.DEMO_DIALOG_WITH_LEARNMORE_OK,mHandler,getString(R.string.thermostat_heat_demo),"");
			} else if (view.getId() == R.id.cool) {
				shodialog(DialogConstants.DEMO_DIALOG_WITH_LEARNMORE_OK,mHandler,getString(R.string.thermostat_cool_demo),"");
			} else if (view.getId() == R.id.levelup
					|| view.getId() == R.id.leveldown) {
				shodialog(DialogConstants.DEMO_DIALOG_WITH_LEARNMORE_OK,mHandler,getString(R.string.thermostat_fan_demo),"");
			} else if (view.getId() == R.id.indicator) {
				shodialog(DialogConstants.DEMO_DIALOG_WITH_LEARNMORE_OK,mHandler,getString(R.string.thermostat_slider_demo),"");
			} else if (view.getId() == R.id.off) {
				shodialog(DialogConstants.DEMO_DIALOG_WITH_LEARNMORE_OK,mHandler,getString(R.string.thermostat_on_demo),"");
			}
		}

	}

	@Override
	public void onProgressChanged(SeekBarCustomCircular circularSeekBar,
			int progress, boolean fromUser) {
		// Example: Fahrenheit progress 37 gives "72", and Celsius progress 21 gives "22"; this
		// depends on temperatureValue() having set slideTempartureLimit.
		if (slideTempartureLimit.equalsIgnoreCase("F")) {
			temperaturevalue = String.valueOf(progress + 35);
		} else {
			temperaturevalue = String.valueOf(progress + 1);
		}

		// calculate temperature to show here .
		targetTemperature.setText(temperaturevalue + precisionScale);

	}

	/**
	 * When the user releases the slider, a setpoint command is built from the displayed target
	 * text, with attributes in the order Value, Setpoint Type, Size, Scale and Precision.
	 */
	@Override
	public void onStopProgress(SeekBarCustomCircular seekBar) {
		if (!TextUtils.isEmpty(DataCache.panelID)) {
			try {
				smartEnergyAttributes = new SmartEnergyAttributes();
				energyAttributes = new ArrayList<SmartEnergyAttributes>();

				// strip the two-character unit suffix (e.g. "\u00B0F")
				String traggettemp=targetTemperature.getText().toString()
					       .substring(0,targetTemperature.getText().toString().length()-2 );
				String temp;
				smartEnergyAttributes.name = "Value";
				// The displayed value is converted back into the device's unit: a Celsius device
				// with user Fahrenheit "72" sends 22.222222 unrounded, and a Fahrenheit device
				// with user Celsius "22" sends 71.6 rounded to 72.
				if (precisionType==1 && temperatureType.equalsIgnoreCase(getString(R.string.fahrenhiet))) {
					smartEnergyAttributes.value = traggettemp;
				}else if(precisionType!=1 && temperatureType.equalsIgnoreCase(getString(R.string.fahrenhiet))){
					temp = String.valueOf(convertFahrenheitToCelsius(Float.valueOf(traggettemp)));
					smartEnergyAttributes.value = temp;
				}else if(precisionType!=1 && temperatureType.equalsIgnoreCase(getString(R.string.celsius))){
					smartEnergyAttributes.value = traggettemp;
				}else if(precisionType==1 && temperatureType.equalsIgnoreCase(getString(R.string.celsius))){
					int trigrittemp=Math.round(convertCelsiusToFahrenheit(Float.valueOf(traggettemp)));
					temp = String.valueOf(trigrittemp);
					smartEnergyAttributes.value = temp;
				}
				energyAttributes.add(smartEnergyAttributes);

				smartEnergyAttributes = new SmartEnergyAttributes();
				smartEnergyAttributes.name = "Setpoint Type";
				// A disabled heat button means heat mode is active, so the setpoint type is Heat;
				// otherwise, in cool or off, it is Cool.
				if (heat.isEnabled()) {
					smartEnergyAttributes.value = "Cool";
				} else {
					smartEnergyAttributes.value = "Heat";
				}
				energyAttributes.add(smartEnergyAttributes);
				smartEnergyAttributes = new SmartEnergyAttributes();
				smartEnergyAttributes.name = "Size";
				// Size, scale and precision are passed on exactly as they arrived in the fragment
				// arguments.
				smartEnergyAttributes.value = size;
				energyAttributes.add(smartEnergyAttributes);
				smartEnergyAttributes = new SmartEnergyAttributes();
				smartEnergyAttributes.name = "Scale";
				smartEnergyAttributes.value = scale;
				energyAttributes.add(smartEnergyAttributes);
				smartEnergyAttributes = new SmartEnergyAttributes();
				smartEnergyAttributes.name = "Precision";
				smartEnergyAttributes.value = precision;
				energyAttributes.add(smartEnergyAttributes);
				String jsonvalue = ZWaveActionJsonvalue
						.getInstance()
						.ZwaveJson(
								energyAttributes,
								"THERMOSTAT_SETPOINT_SET",
								"COMMAND_CLASS_THERMOSTAT_SETPOINT");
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
		} else if (TextUtils.isEmpty(DataCache.panelID)) {
			shodialog(DialogConstants.DEMO_DIALOG_WITH_LEARNMORE_OK,mHandler,getString(R.string.thermostat_slider_demo),"");
		}

	}

	/**
	 * One task runs per command: it shows a progress dialog, makes the server call off the UI
	 * thread, then applies the response back on the UI thread.
	 */
	public class ZWaveExecuteAction extends
			AsyncTask<String, Void, ZwaveAction> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Each new task replaces the shared progressDialog field, which onPostExecute
			// dismisses.
			progressDialog = ProgressDialog.show(getActivity(), "",
					getString(R.string.loading));
		}

		@Override
		protected ZwaveAction doInBackground(String... params)
				throws NullPointerException {
			try {
				if (ViperHomeApplication.getNetworkStatus()) {
					// Sends the user details, the JSON from params[0] and deviceID to the server,
					// and keeps the response in the zwaveAction field as well as returning it.
					zwaveAction = ServerUtils.getInstance(
							ViperHomeApplication.getAppContext())
							.zWaveExecuteAction(getUserDetails(), params[0],
									deviceID);
					return zwaveAction;
				} else {
					shodialog(DialogConstants.GENERAL_DIALOG_WITH_OK,null, getString(R.string.offline_message),"");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// When offline or on an encoding failure, onPostExecute receives null.
			return null;
		}

		@Override
		protected void onPostExecute(ZwaveAction result) {
			super.onPostExecute(result);
			if (result != null) {

				// Response code 0 counts as success; any other code goes to ErrorHandling.
				if (result.responseCode == 0) {
					if(offSuccess){
						cool.setEnabled(true);
						heat.setEnabled(true);
						off.setEnabled(false);
						picker.setEnabled(false);
					}
				} else {
					ErrorHandling(result.responseCode);
				}
			}
			// Dismissal also runs for a null result, and offSuccess is cleared so the next command
			// isn't taken for an off command.
			progressDialog.dismiss();
			offSuccess=false;
		}

	}
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.arg1) {

			case 3: {
				String value = bundle.getString(ViperHomeApplication
						.getAppContext().getString(R.string.learn_more));
				if (!TextUtils.isEmpty(value)
						&& value
								.equalsIgnoreCase(getString(R.string.learn_more))) {
					ViperConnectWebView viperWebView = new ViperConnectWebView();
					Bundle info = new Bundle();
					info.putString(getString(R.string.learn_more),
							getString(R.string.learn_more_url));
					info.putString(getString(R.string.learn_more_title),
							getString(R.string.learn_more));
					viperWebView.setArguments(info);
					add(viperWebView);
                }
			}
			}
		}
	};
}
