/*
 * Shows the two roadside hotline buttons and decides which one the user may use from the
 * secure-plan check and the stored motor club membership. isGuestUser yields true, false or null.
 * onCreate uses it to hide one button, and the member-hotline click uses it to call, warn, or send
 * the user to the motor club main screen when no record exists. notifyCars toggles the same
 * buttons again, but from the secure-plan check alone.
 */
package com.library.directed.android.motorclub;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.library.directed.android.R;
import com.library.directed.android.constants.Databaseconstants;
import com.library.directed.android.utils.AppHeader;
import com.library.directed.android.utils.AppUtils;
import com.library.directed.android.utils.MoreActivityGroup;
import com.library.directed.android.utils.ServerCommunication;
import com.library.directed.android.utils.ViperActivity;

/**
 * Description: RoadsideAssistance hot line  
 * 
 *
 */
public class RoadsideAssistanceHotline extends ViperActivity implements
		OnClickListener {
	ImageView guestAssistance, memeberHotline;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.roadside_assistance_hotline);

		appHeader = (AppHeader) findViewById(R.id.AppHeader);
		appHeader.setBackgroundResource(R.drawable.road_side_assistance);
		guestAssistance = (ImageView) findViewById(R.id.ImageView01);
		guestAssistance.setOnClickListener(this);
		memeberHotline = (ImageView) findViewById(R.id.ImageView02);
		memeberHotline.setOnClickListener(this);
		appHeader.thumbImageEnable(true);
		registerListener();

		loginSetUp();
		
		Boolean isGuest = isGuestUser();
		
		// A null result leaves both buttons visible.
		if(isGuest!=null)
		{
			// A non-guest sees only the member hotline, and a guest sees only guest assistance.
			if(isGuest==false)
			{
				guestAssistance.setVisibility(View.GONE);
			}else
			{
				memeberHotline.setVisibility(View.GONE);
			}
		}
		
	}
	
	
	/**
	 * A user with a secure plan is never a guest. Without one the user counts as
	 * guest, or null is returned if no motor club record is stored.
	 */
	public Boolean isGuestUser()
	{
		boolean isSecure = AppUtils.getAppUtilsObject().checkForField8();
		AppUtils.writeLog("isSecure: "+isSecure);
		
		// With a secure plan the database is not read and the method returns false.
		if(isSecure==false)
		{
			SharedPreferences motorClubPref = getSharedPreferences("MotorClubRegistered", 0);
			String airID = motorClubPref.getString("airID", null);
			
			Databaseconstants databaseconstants = new Databaseconstants(this.getApplicationContext(),
					"db", null, 0);

			String getUserInfo = "select lastname , membertype,membersince from motorclubtable where air_id = ?";
			SQLiteDatabase dBase = databaseconstants.getReadableDatabase();
			// The air id stored in the "MotorClubRegistered" preferences selects the row.
			// String.valueOf turns a missing id into the text "null".
			Cursor cur = dBase.rawQuery(getUserInfo, new String[] { String.valueOf(airID) });
			int type = cur.getColumnIndex("membertype");
			
			// No matching row means no motor club record, so null is returned after the cursor and
			// database are closed.
			if (cur.moveToNext() == false) {
				cur.close();
				dBase.close();
				databaseconstants.close();
				return null;
			}
			// The member type is compared without regard to case, so "Guest" and "GUEST" both
			// count.
			if(cur.getString(type).equalsIgnoreCase("guest"))
			{
				cur.close();
				dBase.close();
				databaseconstants.close();
				return true;
			}
			cur.close();
			dBase.close();
			databaseconstants.close();
		}
		// Reached with isSecure false only for a non-guest record, so that case also returns true.
		// For example, a "premium" member without the secure plan is treated as a guest.
		return isSecure==false;
	}
	
	/**
	 * onClick() that will invoke dialer.
	 */
	@Override
	public void onClick(View v) {
		String clickedOn = v.getTag().toString();
		if (clickedOn.equals("guest_assistance")) {
			// ACTION_CALL places the call at once, without the dialer step, so the app needs the
			// phone-call permission.
			Intent intent = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:5555550101"));
			startActivity(intent);
		} else if (clickedOn.equals("member_hotline")) {
			
			Boolean isGuest = isGuestUser();
			if(isGuest != null)
			{
				if(isGuest==true)
				{
					sDialogMessage = "Member services require an SmartStart Secure service plan";
					showDialog(0);
				}else
				{
					Intent intent = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:5555550102"));
					startActivity(intent);
				}
			}
			else
			{
				// With no stored record, the history is cleared before switching to the motor club
				// main screen under the id "motorClubMain".
				MoreActivityGroup.moreActivityGroup.ClearHistry();
				Intent nextIntent = new Intent(RoadsideAssistanceHotline.this,
						MotorClubMain.class);
				AppUtils.getAppUtilsObject().replaceActivity("motorClubMain",
						0, nextIntent);
			}
		}
	}

	@Override
	public void doAction(String data) {

	}

	@Override
	protected void loginSetUp() {
		if (ServerCommunication.isActive() == true) {
			appHeader.setThumbImage();
		} else {
			appHeader.resetThumbImage();
		}
	}
	/**
	 * notify cars
	 */
	protected void notifyCars() {
		redirectToMotorClubLaunchPage();
		// Unlike onCreate, this branch never leaves both buttons visible, since it ignores whether
		// a motor club record exists.
		if(AppUtils.getAppUtilsObject().checkForField8() == true)
		{
			AppUtils.writeLog("Secure plan");
			guestAssistance.setVisibility(View.GONE);
			memeberHotline.setVisibility(View.VISIBLE);
		}
		else
		{
			AppUtils.writeLog("Unsecure plan");
			memeberHotline.setVisibility(View.GONE);
			guestAssistance.setVisibility(View.VISIBLE);
		}
	}
}
