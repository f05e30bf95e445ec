/*
 * Shows two checkboxes for picking a temperature unit and keeps at most one of them checked,
 * storing the chosen unit's text under the "unitsofmeasurment" shared-preference key. onCreateView
 * restores the checks from that stored text. onCheckedChanged writes the text whenever a box
 * becomes checked and clears the other box.
 */
package com.norlera.viperconnect.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.norlera.viperconnect.R;
import com.norlera.viperconnect.viperconnectutils.FragmentHelper;

/**
 * Contains CheckBoxes for Units conversion manually if the user wants
 */
public class UnitsOfMeasure extends FragmentHelper implements
		CompoundButton.OnCheckedChangeListener {

	private CheckBox fahrenhiet, celsius;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.units_of_measurment, container, false);
		((BaseActivity) getActivity()).headerChange(
				getString(R.string.units_of_measure), View.GONE, View.VISIBLE, -1);
		fahrenhiet = (CheckBox) mView.findViewById(R.id.fahreinheit);
		// Listeners are attached before the saved value is restored, so the setChecked calls below
		// also run onCheckedChanged and write the same value back.
		fahrenhiet.setOnCheckedChangeListener(this);
		celsius = (CheckBox) mView.findViewById(R.id.celsius);
		celsius.setOnCheckedChangeListener(this);
		String units = (String) getSharedPrefValue("unitsofmeasurment", dataTypes.StringValue);
		// With nothing stored, neither box is checked; any stored text that is not the Fahrenheit
		// string selects Celsius.
		if (!TextUtils.isEmpty(units)) {
			if (units.equalsIgnoreCase(getString(R.string.fahrenhiet))) {
				fahrenhiet.setChecked(true);
				celsius.setChecked(false);
			} else {
				fahrenhiet.setChecked(false);
				celsius.setChecked(true);
			}
		}
		return mView;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getId() == R.id.fahreinheit) {
			// Only a box becoming checked writes the preference; unchecking, including the uncheck
			// triggered from the other branch, stores nothing.
			if (isChecked) {
				writeSharedPrefValue("unitsofmeasurment",
						getString(R.string.fahrenhiet), dataTypes.StringValue);
				celsius.setChecked(false);
			}
		} else {
			if (buttonView.getId() == R.id.celsius) {
				if (isChecked) {
					writeSharedPrefValue("unitsofmeasurment",
							getString(R.string.celsius), dataTypes.StringValue);
					fahrenhiet.setChecked(false);
				}
			}
		}

	}
}
