/*
 * Shows the roadside assistance screen, with one button that opens the hotline screen and one that
 * asks whether to dial 911. The emergency button only sets the dialog text and shows dialog 1.
 * Dialing happens separately in doAction, which opens the phone dialer unless it is passed "no".
 * The header's login thumbnail follows the server session state on create.
 */
package com.library.directed.android.motorclub;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.library.directed.android.MoreTab;
import com.library.directed.android.R;
import com.library.directed.android.utils.AppHeader;
import com.library.directed.android.utils.ServerCommunication;
import com.library.directed.android.utils.ViperActivity;

/**
 * Description: This class is used for RoadsideAssistance 
 * 
 *
 */
public class RoadsideAssistance extends ViperActivity implements
		OnClickListener, android.content.DialogInterface.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.roadside_assistance);
		appHeader = (AppHeader) findViewById(R.id.AppHeader);
		appHeader.setBackgroundResource(R.drawable.road_side_assistance);
		ImageView b = (ImageView) findViewById(R.id.Button01);
		b.setOnClickListener(this);

		ImageView b1 = (ImageView) findViewById(R.id.Button02);
		b1.setOnClickListener(this);
		// Done after the buttons are wired and before loginSetUp, which sets or resets the
		// thumbnail this call enables.
		appHeader.thumbImageEnable(true);
		
		registerListener();

		loginSetUp();
	}
    
	/**
	 * onClick override which will call respective screen corresponding to options.
	 */
	@Override
	public void onClick(View v) {
		String clickedOn = v.getTag().toString();
		// Each button is told apart by its view tag, not its id, so the layout tags must match
		// these strings.
		if (clickedOn.equals("yes")) {
			MoreTab.replaceActivity("RoadsideAssistanceHotline",
					RoadsideAssistance.this, RoadsideAssistanceHotline.class,
					true);
		} else if (clickedOn.equals("emergency")) {
			// The message field is set before showDialog so the dialog shows this text.
			sDialogMessage = "Are you sure you want to dial 911 emergency services?";
			showDialog(1);
		}
	}
	/**
	 * overridden  onClick() of dialogInterface 
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
	/**
	 *  (dial 911), if user want to call 911.
	 */
	@Override
	public void doAction(String data) {
		// Any value other than exactly "no" starts dialing; ACTION_DIAL only fills in the dialer,
		// and the user still has to press call.
		if (!data.equals("no")) {
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:911"));
			startActivity(intent);
		}
	}

	@Override
	protected void loginSetUp() {
		if (ServerCommunication.isActive() == true) {
			appHeader.setThumbImage();
		} else {
			appHeader.resetThumbImage();
		}
	}

	protected void notifyCars() {
		redirectToMotorClubLaunchPage();
	}
}
