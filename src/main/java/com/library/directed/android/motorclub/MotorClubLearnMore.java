/*
 * Shows the motor club description, rendered from an HTML string resource under a fixed heading.
 * It offers two buttons: register opens GuestBenefits through MoreTab.replaceActivity, and "maybe
 * later" returns through the More tab's activity group. Header styling follows
 * AppConstants.appName, and the thumbnail follows ServerCommunication.isActive(). onCreate calls
 * registerListener, onPause calls unRegisterReceicer, and doAction has nothing to do.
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
import com.library.directed.android.utils.MoreActivityGroup;
import com.library.directed.android.utils.ServerCommunication;
import com.library.directed.android.utils.ViperActivity;

public class MotorClubLearnMore extends ViperActivity implements View.OnClickListener
	{

		@Override
		protected void onCreate(Bundle savedInstanceState)
			{
				super.onCreate(savedInstanceState);
				setContentView(R.layout.learn_more);

				TextView textDesc = (TextView) findViewById(R.id.TextView01);
				// New line to show on new line in text view
				textDesc.setText(Html.fromHtml(getResources().getString(R.string.MotorClub_LearnMore)));
				
				TextView textHeading = (TextView) findViewById(R.id.TextView02);
				textHeading.setText("About Viper Motor Club");

				ImageView buttonRegisterForm = (ImageView) findViewById(R.id.Button03);
				buttonRegisterForm.setOnClickListener(this);

				ImageView buttonMayBeLater = (ImageView) findViewById(R.id.Button02);
				buttonMayBeLater.setOnClickListener(this);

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
				// The tag is matched exactly as spelled in the layout ("guest_registraion"), and
				// it leads to GuestBenefits under the key "guest_benefits".
				if (tag.equals("guest_registraion"))
					{
						MoreTab.replaceActivity("guest_benefits", this, GuestBenefits.class, false);
					}
				else if (tag.equals("may_be_later"))
					{
						// Leaves without registering by stepping back in the More tab's activity
						// group rather than finishing this activity.
						MoreActivityGroup.moreActivityGroup.back();
					}
			}

		@Override
		public void doAction(String value)
			{
				
			}

		@Override
		protected void loginSetUp()
			{
				// The thumbnail image is set while a server session is active and reset otherwise.
				if (ServerCommunication.isActive())
					appHeader.setThumbImage();
				else
					appHeader.resetThumbImage();				
			}

		@Override
		protected void notifyCars()
			{
				// On a car notification the user is sent to the registered-member page.
				redirectToMotorClubRegisteredPage();
			}
		
		@Override
		protected void onPause()
			{
				super.onPause();
				unRegisterReceicer();
			}
	}
