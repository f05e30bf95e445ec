/*
 * Collects a guest's first name, last name and email, validates them, and derives an
 * eight-character account id from the last name. It stores the member as a row in the local
 * motorclubtable and marks the registration in the "MotorClubRegistered" preferences. The submit
 * button and the Enter key both lead to validateUserDetail. Back is redirected to the More tab's
 * activity group. After a successful registration a dialog is shown, and doAction then replaces
 * this screen with MotorClubMenu.
 */
package com.library.directed.android.motorclub;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.library.directed.android.MoreTab;
import com.library.directed.android.R;
import com.library.directed.android.constants.AppConstants;
import com.library.directed.android.constants.Databaseconstants;
import com.library.directed.android.utils.AppHeader;
import com.library.directed.android.utils.MoreActivityGroup;
import com.library.directed.android.utils.ServerCommunication;
import com.library.directed.android.utils.ViperActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GuestRegistraion extends ViperActivity implements View.OnClickListener
	{

		/**
		 * Written into the membertype column of every row this screen inserts.
		 */
		public static final String MEMBER_TYPE = "Guest";

		@Override
		public boolean dispatchKeyEvent(KeyEvent event)
			{
				// Enter is checked only on ACTION_DOWN, so one key press submits once, and the
				// event still continues to super.
				if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
					{
						validateUserDetail();
					}
				else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
					{
						// Back is consumed here and handed to the activity group hosting the More
						// tab, instead of finishing this activity directly.
						MoreActivityGroup.moreActivityGroup.back();
						return true;
					}
				return super.dispatchKeyEvent(event);
			}

		@Override
		protected void onCreate(Bundle savedInstanceState)
			{
				super.onCreate(savedInstanceState);
				setContentView(R.layout.guest_registration);

				TextView textHeading = (TextView) findViewById(R.id.TextView01);
				textHeading.setText("Guest Membership Sign-Up");

				TextView textDesc = (TextView) findViewById(R.id.TextView02);
				// New line to show on new line in text view
				textDesc.setText(Html.fromHtml(getResources().getString(R.string.MotorClub_GuestRegistration)));

				ImageView buttonSubmit = (ImageView) findViewById(R.id.Button01);
				buttonSubmit.setOnClickListener(this);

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

		/**
		 * Returns the new row id, or -1 if binding or inserting throws; validateUserDetail treats
		 * any value above -1 as success. The membersince column is filled by SQLite's strftime
		 * with no time argument, which means the current UTC date in YYYY-MM-DD form.
		 */
		public long insertUserDetails(String firstName, String lastName, String email, String airID)
			{
				long rowID = -1;
				Databaseconstants db = new Databaseconstants(getApplicationContext(), "db", null, 0);
				SQLiteDatabase inst = db.getWritableDatabase();

				String sqlStatement = "insert into motorclubtable(firstname,lastname,email,membertype,membersince,air_id)" + " VALUES (?,?,?,?,strftime('%Y-%m-%d'),?)";

				SQLiteStatement sqlStmt = inst.compileStatement(sqlStatement);
				try
					{
						// bindString rejects null values by throwing, and the catch below turns
						// that into a -1 result.
						sqlStmt.bindString(1, firstName);
						sqlStmt.bindString(2, lastName);
						sqlStmt.bindString(3, email);
						sqlStmt.bindString(4, MEMBER_TYPE);
						sqlStmt.bindString(5, airID);

						rowID = sqlStmt.executeInsert();
					}
				catch (Exception e)
					{
					}
				// The statement is closed first, then the helper and the database, whether or not
				// the insert succeeded.
				sqlStmt.close();
				db.close();
				inst.close();
				return rowID;
			}

		private void validateUserDetail()
			{
				String airID = null;
				String FirstName = ((EditText) findViewById(R.id.EditText01)).getText().toString();
				String LastName = ((EditText) findViewById(R.id.EditText02)).getText().toString();
				String Email = ((EditText) findViewById(R.id.EditText03)).getText().toString();

				if (getCurrentFocus() != null)
					{
						InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
					}
				// All three fields are required; comparing against "" is an emptiness test, so a
				// field holding only spaces still passes.
				if (FirstName.equalsIgnoreCase("") || LastName.equalsIgnoreCase("") || Email.equalsIgnoreCase(""))
					{
						sDialogMessage = "Please provide all information";
						showDialog(0);
						return;
					}
				Pattern pattern = Pattern.compile(".+@.+\\.[a-z]+");
				Matcher m = pattern.matcher(Email);
				if (!m.matches())
					{
						sDialogMessage = "Please Enter Valid E-mail ID";
						showDialog(0);
						return;
					}

				// Account id: up to four letters of the last name, zero-padded to eight characters
				int intLastName = LastName.length();
				// Examples: "Jones" gives "Jone0001", "Lee" gives "Lee00001", "Li" gives
				// "Li000001" and "X" gives "X0000001". Letter case is kept as typed.
				if (intLastName > 4 || intLastName == 4)
					{
						airID = LastName.substring(0, 4).concat("0001");
					}
				else if (intLastName == 3)
					{
						airID = LastName.concat("00001");
					}
				else if (intLastName == 2)
					{
						airID = LastName.concat("000001");
					}
				else if (intLastName == 1)
					{
						airID = LastName.concat("0000001");
					}

				if (insertUserDetails(FirstName, LastName, Email, airID) > -1)
					{
						// Mode 0 is MODE_PRIVATE. MotorClubAccount later reads airID back from
						// this file to find the inserted row.
						SharedPreferences sp = getSharedPreferences("MotorClubRegistered", 0);
						SharedPreferences.Editor editor = sp.edit();
						editor.putBoolean("isRegistered", true);
						editor.putString("airID", airID);
						// With an active server session the stored username is copied from the
						// "credentials" preferences; otherwise the fixed name "demo" is stored.
						if(ServerCommunication.isActive())
							{
								SharedPreferences sp1 = getSharedPreferences("credentials", 0);
								editor.putString("username",sp1.getString("username", null));
							}
						else
							{
								editor.putString("username","demo");
							}						
						// commit writes synchronously, so the flag is saved before the success
						// dialog appears.
						editor.commit();
						sDialogMessage = "Registration Complete";						
						showDialog(9);
					}
				else
					{
						sDialogMessage = "Registration Unsuccessful";
						showDialog(0);
					}
			}

		@Override
		public void onClick(View v)
			{
				validateUserDetail();
			}

		@Override
		public void doAction(String value)
			{
				// Runs as the follow-up to this screen's dialogs and moves on to the motor club
				// menu.
				MoreTab.replaceActivity("motorClubMenu", this, MotorClubMenu.class, true);
			}

		@Override
		protected void loginSetUp()
			{
				if (ServerCommunication.isActive())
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
