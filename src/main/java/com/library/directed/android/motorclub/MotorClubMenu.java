package com.library.directed.android.motorclub;

import java.util.ArrayList;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.library.directed.android.MoreTab;
import com.library.directed.android.R;
import com.library.directed.android.constants.AppConstants;
import com.library.directed.android.modelclass.History;
import com.library.directed.android.utils.AppHeader;
import com.library.directed.android.utils.MoreActivityGroup;
import com.library.directed.android.utils.ServerCommunication;
import com.library.directed.android.utils.ViperActivity;

/**
 * Description:This class deals with all Motor club menu 
 * 
 * Based on selection of options class will call the next activity
 * 
 *
 */
public class MotorClubMenu extends ViperActivity implements OnClickListener 
{

	/**
	 * Builds the menu, sets the header for the app variant and drops any stored "motorClubMain"
	 * history entry.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.motorclub_menu);
		
		ImageView b = (ImageView) findViewById(R.id.Button01);
		b.setOnClickListener(this);

		ImageView b1 = (ImageView) findViewById(R.id.Button03);
		b1.setOnClickListener(this);
		
		
		appHeader = (AppHeader) findViewById(R.id.AppHeader);
		appHeader.thumbImageEnable(true);
		// The SmartStart build has its own branded header image; other builds use the generic tab
		// header plus text.
		if (AppConstants.appName.equals("SmartStart")) 
		{
			appHeader.setBackgroundResource(R.drawable.viper_motor_club);
		} 
		else 
		{
			appHeader.setBackgroundResource(R.drawable.header_tab);
			appHeader.setHeaderText("SmartStart Motor Club");
		}
		// Login setup follows registerListener so the header thumb reflects the current session
		// state from the start.
		registerListener();

		loginSetUp();
		
		// clear the history of Motor Club Main
		ArrayList<History> historyArray = MoreActivityGroup.moreActivityGroup.historyArray;
		// Only the first "motorClubMain" entry is removed. The loop must stop right after the
		// removal, because a for-each over a list that was just changed cannot go on.
		for(History h: historyArray)
		{
			if(h.id.equals("motorClubMain"))
			{
				MoreActivityGroup.moreActivityGroup.historyArray.remove(h);
				break;
			}
		}	
	}
	/**
	 * override of onClick method
	 */
	@Override
	public void onClick(View v) 
	{
		// Tags are set in the layout and must match the strings below; any other tag is ignored.
		String clickedOn = v.getTag().toString();
		if (clickedOn.equals("roadside_assistance"))
		{
			MoreTab.replaceActivity("roadSideAssistance", MotorClubMenu.this,RoadsideAssistance.class, true);// replace the activity .
		}
		else if (clickedOn.equals("my_account"))
		{
			MoreTab.replaceActivity("roadSideAssistance", MotorClubMenu.this,MotorClubAccount.class, true);// replace the activity.
		}
	}
	/**
	 * Not required
	 */
	@Override
	public void doAction(String data) 
	{
	
	}
	
	/**
	 * setting up login status
	 */
	@Override
	protected void loginSetUp() 
	{
		// The header thumb shows whether a server session is active.
		if(ServerCommunication.isActive()==true)
		{
			appHeader.setThumbImage();
		}
		else
		{
			appHeader.resetThumbImage();
		}
	}
	
	/**
	 * redirect the screen to the motor club launch page
	 */
	protected void notifyCars()
	{
	// Any car change sends the user back to the motor club launch page.
	redirectToMotorClubLaunchPage();				
	}

}
