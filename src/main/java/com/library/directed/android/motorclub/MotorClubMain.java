/*
 * Entry screen of the motor club flow in the More tab, offering learn-more and guest-registration
 * buttons. Each button replaces the current screen through MoreTab.replaceActivity under a named
 * key: MotorClubLearnMore or GuestBenefits. The header follows the same appName rule as the other
 * motor club screens, and the thumbnail tracks ServerCommunication.isActive(). registerListener in
 * onCreate pairs with unRegisterReceicer in onPause.
 */
package com.library.directed.android.motorclub;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.library.directed.android.MoreTab;
import com.library.directed.android.R;
import com.library.directed.android.constants.AppConstants;
import com.library.directed.android.utils.AppHeader;
import com.library.directed.android.utils.ServerCommunication;
import com.library.directed.android.utils.ViperActivity;

public class MotorClubMain extends ViperActivity implements View.OnClickListener
	{		
		@Override
		protected void onCreate(Bundle savedInstanceState)
			{
				
				super.onCreate(savedInstanceState);
				setContentView(R.layout.motorclub_main);
				
				ImageView buttonLearnMore = (ImageView) findViewById(R.id.Button02);
				buttonLearnMore.setOnClickListener(this);
				
				ImageView buttonRegistration = (ImageView) findViewById(R.id.Button03);
				buttonRegistration.setOnClickListener(this);
				
				appHeader = (AppHeader) findViewById(R.id.AppHeader);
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
				loginSetUp();
			}
		@Override
		public void onClick(View v)
			{
				String tag = v.getTag().toString();
				// This screen's tag is spelled "guest_registration", unlike "guest_registraion" in
				// MotorClubLearnMore; both lead to GuestBenefits under the same "guest_benefits"
				// key.
				if(tag.equals("guest_registration"))
					{
						MoreTab.replaceActivity("guest_benefits", this, GuestBenefits.class,false);
					}
				else if(tag.equals("learn_more"))
					{
						MoreTab.replaceActivity("learn_more", this, MotorClubLearnMore.class,false);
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
				// A car notification redirects to the registered-member page, as on the other
				// pre-registration screens.
				redirectToMotorClubRegisteredPage();
			}
		
		@Override
		protected void onPause()
			{
				super.onPause();
				unRegisterReceicer();
			}
	}
