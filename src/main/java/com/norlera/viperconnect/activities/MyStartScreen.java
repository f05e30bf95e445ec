/*
 * Lets the user pick one of three start screens using checkboxes that act as a single choice,
 * storing the pick as a string under the "startscreen" preference. onCreateView attaches the
 * listener before restoring the saved choice, so the restore also runs through onCheckedChanged
 * and writes the same value back. onCheckedChanged keeps the other two boxes unchecked.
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

public class MyStartScreen extends FragmentHelper implements
		CompoundButton.OnCheckedChangeListener {
	private CheckBox apps, home, cars;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater
				.inflate(R.layout.mystartscreen, container, false);
		((BaseActivity) getActivity()).headerChange(
				getString(R.string.start_screen), 8, 0, -1);
		
		apps = (CheckBox) mView.findViewById(R.id.apps);
		apps.setOnCheckedChangeListener(this);
		
		home = (CheckBox) mView.findViewById(R.id.home);
		home.setOnCheckedChangeListener(this);
		
		cars = (CheckBox) mView.findViewById(R.id.cars);
		cars.setOnCheckedChangeListener(this);
		
		// An empty or missing value leaves all three boxes unchecked. Any non-empty value that
		// matches neither the apps string nor the home string selects cars, and the listener then
		// stores the cars string in its place.
		String units=(String) getSharedPrefValue("startscreen",dataTypes.StringValue);
		if(!TextUtils.isEmpty(units)){
			if(units.equalsIgnoreCase(getString(R.string.apps))){
				apps.setChecked(true);
				home.setChecked(false);
				cars.setChecked(false);
			}else if(units.equalsIgnoreCase(getString(R.string.home))){
				apps.setChecked(false);
				home.setChecked(true);
				cars.setChecked(false);
			}else{
				apps.setChecked(false);
				home.setChecked(false);
				cars.setChecked(true);
			}
		}
		return mView;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(buttonView.getId()==R.id.apps){
			// Only a check writes the preference, so unchecking the selected box keeps the old
			// stored value. The setChecked(false) calls on the other boxes arrive here with
			// isChecked false and write nothing.
			if(isChecked){
				writeSharedPrefValue("startscreen",getString(R.string.apps), dataTypes.StringValue);
				home.setChecked(false);
				cars.setChecked(false);
			}
		}else if(buttonView.getId()==R.id.home){
			if(isChecked){
				writeSharedPrefValue("startscreen",getString(R.string.home), dataTypes.StringValue);
				apps.setChecked(false);
				cars.setChecked(false);
			}
		}else if(buttonView.getId()==R.id.cars){
			if(isChecked){
				writeSharedPrefValue("startscreen",getString(R.string.cars), dataTypes.StringValue);
				apps.setChecked(false);
				home.setChecked(false);
			}
		}
	}

}
