/*
 * Shows two auxiliary rows under the current car's name and opens AuxiliarySelector for whichever
 * row is tapped. Each row sends the selector an extra under its own key, aux_selector_1 or
 * aux_selector_2. The selector picks the slot it edits only by which key is present, so these keys
 * must match the reads in AuxiliarySelector.onCreate.
 */
package com.library.directed.android.auxiliarycommands;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.library.directed.android.CarTab;
import com.library.directed.android.R;
import com.library.directed.android.utils.AppHeader;
import com.library.directed.android.utils.AppUtils;
import com.library.directed.android.utils.ViperActivity;

public class AuxButtons extends ViperActivity implements OnClickListener
{

	@Override
	protected void notifyCars() {
	}

	@Override
	protected void loginSetUp() {
	}

	@Override
	public void doAction(String data) {
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{	
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.aux_buttons);
		appHeader = (AppHeader) findViewById(R.id.AppHeader);
	    appHeader.setBackgroundResource(R.drawable.header_tab);
	    appHeader.setHeaderText(getString(R.string.aux_buttons));	   
	    initializeView();
	}

	private void initializeView() 
	{
		RelativeLayout aux1 = (RelativeLayout) findViewById(R.id.auxilary1);
		aux1.setOnClickListener(this);
		RelativeLayout aux2 = (RelativeLayout) findViewById(R.id.auxilary2);
		aux2.setOnClickListener(this);
		TextView car_title = (TextView) findViewById(R.id.title);
		// Reads the shared CarTab.deviceInfo, so it has to be set before this screen is created.
		car_title.setText(CarTab.deviceInfo.carName);
	}
    
	@Override
	public void onClick(View v)
	{		
		if(v.getId() == R.id.auxilary1)
		{
			Intent aux_selection1 = new Intent(this, AuxiliarySelector.class);
			aux_selection1.putExtra("aux_selector_1", getString(R.string.aux1));
			// The extra's value is a string resource, but the selector only checks it for null;
			// the intent is handed to the shared AppUtils object under the selector-1 title
			// instead of being started here.
			AppUtils.getAppUtilsObject().replaceActivity(getString(R.string.auxillary_selector_1), 2, aux_selection1);
		}
		else if(v.getId() == R.id.auxilary2)
		{
			Intent aux_selection2 = new Intent(this, AuxiliarySelector.class);
			aux_selection2.putExtra("aux_selector_2", getString(R.string.aux2));
			AppUtils.getAppUtilsObject().replaceActivity(getString(R.string.auxillary_selector_2), 2, aux_selection2);
		}
	}
}
