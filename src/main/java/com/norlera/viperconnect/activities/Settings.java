/*
 * Shows the settings menu with rows for credentials, units of measure, start screen and personal
 * settings, each opening its own fragment through add. On creation it reads shared preferences to
 * show the log-on state, user name, units and start screen, and writes defaults for units and
 * start screen when they are empty. Tapping credentials opens Login, or when logged in clears the
 * cached panel ID and the stored login preferences. The branch taken depends on the label's
 * current text, not on the stored preference.
 */
package com.norlera.viperconnect.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlera.viperconnect.R;
import com.norlera.viperconnect.ViperHomeApplication;
import com.norlera.viperconnect.constants.DataCache;
import com.norlera.viperconnect.viperconnectutils.FragmentHelper;
import com.library.directed.android.constants.AppConstants;
import com.norlera.viperconnect.constants.DialogConstants;

public class Settings extends FragmentHelper implements View.OnClickListener {

	private TextView logOnText;
	private TextView userName;
	private TextView units;
	private TextView startscreen;

	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mView = inflater
				.inflate(R.layout.settings__viperhome, container, false);
		((BaseActivity) getActivity()).headerChange(
				getString(R.string.settings), View.GONE, View.VISIBLE, -1);
		((BaseActivity) getActivity()).navigationVisibility(View.VISIBLE);
		((BaseActivity) getActivity()).toogelNavigation(R.id.more);

		RelativeLayout buttoncredentials = (RelativeLayout) mView
				.findViewById(R.id.credentialsLayout);
		buttoncredentials.setOnClickListener(this);

		RelativeLayout buttonunitsofmeasure = (RelativeLayout) mView
				.findViewById(R.id.unitsLayout);
		buttonunitsofmeasure.setOnClickListener(this);

		RelativeLayout viperwatch = (RelativeLayout) mView
				.findViewById(R.id.viperwatchsettings);
		viperwatch.setOnClickListener(this);

		RelativeLayout mystart = (RelativeLayout) mView
				.findViewById(R.id.startscreenLayout);
		mystart.setOnClickListener(this);

		// The SmartStart build hides the start-screen row and its image.
		if (AppConstants.appName.equalsIgnoreCase("SmartStart")) {
			mystart.setVisibility(View.GONE); // For SmartStart
			mView.findViewById(R.id.ImageView04).setVisibility(View.GONE); // For SmartStart
		} else {
			mystart.setVisibility(View.VISIBLE);
			mView.findViewById(R.id.ImageView04).setVisibility(View.VISIBLE);
		}

		logOnText = (TextView) mView.findViewById(R.id.logon);
		userName = (TextView) mView.findViewById(R.id.usernametext);
		units = (TextView) mView.findViewById(R.id.unitstext);
		startscreen = (TextView) mView.findViewById(R.id.startscreentext);
		// The user counts as logged in when the "terms" preference equals "yes"; only then is the
		// stored user name shown.
		if (((String) getSharedPrefValue("terms", dataTypes.StringValue))
				.equals("yes")) {
			logOnText.setText(getString(R.string.log_out));
			userName.setText(((String) getSharedPrefValue("username",
					dataTypes.StringValue)));
		} else {
			logOnText.setText(getString(R.string.logon));
		}
		String s = (String) getSharedPrefValue("unitsofmeasurment",
				dataTypes.StringValue);
		// Only the last two characters of the stored unit value are shown; a 10-character value
		// shows the characters at index 8 and 9.
		if (!TextUtils.isEmpty(s)) {
			s = s.substring((s.length() - 2), (s.length()));
			units.setText(s);
		} else {
			// On first use the Fahrenheit string is stored as the default and read back, so the
			// display goes through the same two-character trim.
			writeSharedPrefValue("unitsofmeasurment",
					getString(R.string.fahrenhiet), dataTypes.StringValue);
			String temp = (String) getSharedPrefValue("unitsofmeasurment",
					dataTypes.StringValue);
			temp = temp.substring((temp.length() - 2), (temp.length()));
			units.setText(temp);

		}
		s = (String) getSharedPrefValue("startscreen", dataTypes.StringValue);
		if (!TextUtils.isEmpty(s)) {
			startscreen.setText(s);
		} else {
			// On first use the apps string is stored as the start screen default and read back for
			// display.
			writeSharedPrefValue("startscreen", getString(R.string.apps),
					dataTypes.StringValue);
			String temp = (String) getSharedPrefValue("startscreen",
					dataTypes.StringValue);
			startscreen.setText(temp);
		}
		return mView;

	}

	@SuppressWarnings("unchecked")
	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.credentialsLayout) {
			// The label text picks the branch: the log-on text opens Login, and any other text
			// logs the user out.
			if (logOnText.getText().toString()
					.equalsIgnoreCase(getString(R.string.logon))) {
				Login login = new Login();
				add(login);
			} else {
				logOnText.setText(R.string.logon);
				userName.setText("");
				// An empty panel ID sends screens such as SMSNotification down their demo-dialog
				// path.
				DataCache.panelID = "";
				removeSharedPrefValue("terms");
				removeSharedPrefValue("username");
				removeSharedPrefValue("password");
				removeSharedPrefValue("usercode");
				removeSharedPrefValue("panelID");
				removeSharedPrefValue("showoverlay");
				removeSharedPrefValue("checkedallitemsevents");
				removeSharedPrefValue("checkedallitemsdevices");

				// SmartStart also clears the viperhomelogin flag in the default preferences, and
				// commit writes it synchronously.
				if (AppConstants.appName.equalsIgnoreCase("SmartStart")) {
					SharedPreferences settings = PreferenceManager
							.getDefaultSharedPreferences(ViperHomeApplication.getAppContext());
					SharedPreferences.Editor sharedPreference = settings.edit();
					sharedPreference.putBoolean("viperhomelogin", false);
					sharedPreference.commit();
				}
				shodialog(DialogConstants.GENERAL_DIALOG_WITH_OK, null, getString(R.string.logout), "");
			}
		} else if (v.getId() == R.id.unitsLayout) {
			UnitsOfMeasure unitsOfMeasure = new UnitsOfMeasure();
			Bundle units = new Bundle();
			// The preference key is passed so the units screen knows which preference to change.
			units.putString(getString(R.string.units_of_measure),
					"unitsofmeasurment");
			unitsOfMeasure.setArguments(units);
			add(unitsOfMeasure);
		} else if (v.getId() == R.id.startscreenLayout) {
			MyStartScreen myscreenUnitsOfMeasure = new MyStartScreen();
			Bundle screenUnits = new Bundle();
			// Same pattern as the units row: the start screen editor receives the "startscreen"
			// preference key.
			screenUnits.putString(getString(R.string.start_screen),
					"startscreen");
			myscreenUnitsOfMeasure.setArguments(screenUnits);
			add(myscreenUnitsOfMeasure);
		} else if (v.getId() == R.id.viperwatchsettings) {
			PersonalSettings personalSettings = new PersonalSettings();
			add(personalSettings);
		}

	}

}
