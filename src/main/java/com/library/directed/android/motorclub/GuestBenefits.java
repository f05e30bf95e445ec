/*
 * Shows the guest membership benefits screen inside the More tab, built from a fixed heading and
 * an HTML string resource. The cancel button removes the view through MoreTab, and the next button
 * swaps in the GuestRegistraion screen. The header style depends on AppConstants.appName. onCreate
 * calls registerListener and then loginSetUp, which sets the header thumbnail from
 * ServerCommunication.isActive(). onPause calls unRegisterReceicer to pair with that registration,
 * and notifyCars sends the user to the registered-member page.
 */
package com.library.directed.android.motorclub;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.library.directed.android.MoreTab;
import com.library.directed.android.R;
import com.library.directed.android.constants.AppConstants;
import com.library.directed.android.utils.AppHeader;
import com.library.directed.android.utils.ServerCommunication;
import com.library.directed.android.utils.ViperActivity;

public class GuestBenefits extends ViperActivity implements View.OnClickListener
	{

		@Override
		protected void onCreate(Bundle savedInstanceState)
			{
				super.onCreate(savedInstanceState);
				setContentView(R.layout.guest_benefits);
				ImageView buttonCancel = (ImageView) findViewById(R.id.Button01);
				buttonCancel.setOnClickListener(this);
				ImageView buttonNext = (ImageView) findViewById(R.id.Button02);
				buttonNext.setOnClickListener(this);

				TextView textHeading = (TextView) findViewById(R.id.TextView01);
				textHeading.setText("Guest Membership");

				TextView textDesc = (TextView) findViewById(R.id.TextView02);
				// New line to show on new line in text view
				textDesc.setText(Html.fromHtml(getResources().getString(R.string.MotorClub_GuestBenefits)));

				appHeader = (AppHeader) findViewById(R.id.AppHeader);
				// The "SmartStart" build shows the motor club image as the whole header; every
				// other build uses the generic tab background and writes the title as text.
				if (AppConstants.appName.equals("SmartStart"))
					{
						appHeader.setBackgroundResource(R.drawable.viper_motor_club);
					}
				else
					{
						appHeader.setBackgroundResource(R.drawable.header_tab);
						appHeader.setHeaderText("SmartStart Motor Club");
					}
				appHeader.thumbImageEnable(true);	
				registerListener();
				// This runs after registerListener so the thumbnail matches the session state when
				// the screen first appears.
				loginSetUp();
			}

		@Override
		public void onClick(View v)
			{
				// Both buttons share this handler and are told apart by the tags set in the
				// layout; a tag other than "cancel" or "next" does nothing.
				String tag = v.getTag().toString();

				if (tag.equals("cancel"))
					{
						MoreTab.removeView();
					}
				else if (tag.equals("next"))
					{
						MoreTab.replaceActivity("guest_reg", this, GuestRegistraion.class, false);
					}
			}

		@Override
		public void doAction(String value)
			{

			}

		@Override
		protected void loginSetUp()
			{
				if(ServerCommunication.isActive())
					appHeader.setThumbImage();
				else
					appHeader.resetThumbImage();				
			}

		@Override
		protected void notifyCars()
			{
				redirectToMotorClubRegisteredPage();			
			}
		
		@Override
		protected void onPause()
			{
				super.onPause();
				unRegisterReceicer();
			}

	}
