/*
 * Collects home-control credentials and logs in on a background task. onCreate prefills the form
 * from the HomeControlCredentials preferences when keepMeLoggedIn is set. The button or Enter
 * calls login, which saves that flag and starts HomeAlarmLoginAsyn. The task validates input,
 * stores the credentials, fetches the session response through ServerCommunication, stores the
 * parsed token in HomeControls.sSessionToken and maps the response code to a message. Its result
 * is used as a dialog id: 10 shows a failure dialog that only dismisses, and 11 shows a success
 * dialog that leaves this screen for HomeAlarm.
 */
package com.library.directed.android.homealarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.library.directed.android.R;
import com.library.directed.android.RootTab;
import com.library.directed.android.constants.ParserConstants;
import com.library.directed.android.utils.AppHeader;
import com.library.directed.android.utils.AppUtils;
import com.library.directed.android.utils.MoreActivityGroup;
import com.library.directed.android.utils.ServerCommunication;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as a click listener twice over: View clicks come from the login button, and DialogInterface
 * clicks come from the failure dialog's Ok.
 */
public class HomeControlLogin extends Activity implements View.OnClickListener,
		android.content.DialogInterface.OnClickListener {

	EditText username;
	EditText password;
	CheckBox remember;
	Button loginButton;
	public AppHeader appHeader;
	/**
	 * Title and message are written by doInBackground off the UI thread and read only when a
	 * dialog is built or prepared after onPostExecute.
	 */
	private String mDialogTitle;
	private String mDialogMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_control_login);
		appHeader = (AppHeader) findViewById(R.id.AppHeader);

		appHeader.changeHeaderBackground(getApplicationContext(),
				R.drawable.header_tab);
		appHeader.setHeaderText("Home Control Login");
		username = (EditText) findViewById(R.id.home_control_username);
		password = (EditText) findViewById(R.id.home_control_pwd);
		remember = (CheckBox) findViewById(R.id.remember_me);
		SharedPreferences homeControlPref = getSharedPreferences("HomeControlCredentials",
				MODE_PRIVATE);
		// Fields are prefilled only when the remember flag was saved as true; missing values come
		// back as empty strings.
		if (homeControlPref.getBoolean("keepMeLoggedIn", false)) {
			username.setText(homeControlPref.getString("username", ""));
			password.setText(homeControlPref.getString("pwd", ""));
			remember.setChecked(true);
		}
		loginButton = (Button) findViewById(R.id.home_control_login);
		loginButton.setOnClickListener(this);

	}

	private void login() {
		AppUtils.writeLog("login call made");
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// vin is the password field looked up again; its window token is used to hide the keyboard
		// before the request.
		EditText vin = (EditText) findViewById(R.id.home_control_pwd);
		imm.hideSoftInputFromWindow(vin.getWindowToken(), 0);

		
		// The remember flag is saved on every attempt before any validation, so unchecking it
		// sticks even if the login then fails. The username and password are saved later, inside
		// the task.
		SharedPreferences.Editor homeControlPref = getSharedPreferences("HomeControlCredentials", MODE_PRIVATE).edit();
		homeControlPref.putBoolean("keepMeLoggedIn", remember.isChecked());
		homeControlPref.commit();
		// A fresh task is created per call, since an AsyncTask instance can execute only once.
		new HomeAlarmLoginAsyn().execute();
	}

	class HomeAlarmLoginAsyn extends AsyncTask<Void, Void, Integer> {
		private ProgressBar progressBar;
		private String homeControlUserName;
		private String homeControlPassword;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loginButton.setEnabled(false);
			progressBar = (ProgressBar) findViewById(R.id.ProgressBar);
			progressBar.setVisibility(View.VISIBLE);
			// Field text is read here on the UI thread, because doInBackground must not touch
			// views.
			homeControlUserName = username.getText().toString();
			homeControlPassword = password.getText().toString();
			// The tabs stay disabled until onPostExecute re-enables them.
			toggleUI(false);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// The result doubles as a dialog id: 10 means failure and 11 means success.
			int code = 0;
			mDialogTitle = "Login Failure";
			// An empty username or password returns 10 without any network call.
			if (TextUtils.isEmpty(homeControlPassword)
					|| TextUtils.isEmpty(homeControlUserName)) {
				mDialogMessage = "Please provide all information.";
				code = 10;

			} else {
				SharedPreferences.Editor homeControlPref = getSharedPreferences(
						"HomeControlCredentials", MODE_PRIVATE).edit();
				homeControlPref.putString("username", homeControlUserName);
				homeControlPref.putString("pwd", homeControlPassword);
				homeControlPref.commit();
				String sessionTokenResponse = "";
				
				try {
					// Argument or IO errors end the task early with 10 and "Server Error".
					sessionTokenResponse = ServerCommunication.getInstance(
							HomeControlLogin.this).getInputStream(0);
					AppUtils.writeLog("Home control response received");
				} catch (IllegalArgumentException e) {
					mDialogMessage = "Server Error";
					return 10;
				} catch (IOException e) {

					e.printStackTrace();
					mDialogMessage = "Server Error";
					return 10;
				}
				// An empty response body also counts as a server error.
				if (!TextUtils.isEmpty(sessionTokenResponse)) {

					try {
						// Token storage, the booleanExtra preference and the homeAlarmLogin
						// broadcast all run before the status code is read, so they happen for any
						// response that parses.
						HomeControls.sSessionToken = Parsing.getInstance()
								.getSessionToken(sessionTokenResponse);
						
						homeControlPref = getSharedPreferences("HomeControlCredentials", MODE_PRIVATE).edit();							
						homeControlPref.putBoolean("booleanExtra", true);
					    homeControlPref.commit();
									    
					    Intent broadcastIntent = new Intent();
					    broadcastIntent.setAction("homeAlarmLogin");
					    sendBroadcast(broadcastIntent);
					    
						int statusCode = getReponseCode(sessionTokenResponse);
						AppUtils.writeLog("status code" + statusCode);
						mDialogTitle = "Login Failure";
						// The message is derived first and overwritten on success. For code 0 this
						// gives "Unknown error", which is then replaced by an empty message; code
						// 3 keeps "Locked out" and returns 10.
						mDialogMessage = getErrorMessageForTheResponse(statusCode);
						if (statusCode == 0) {
							mDialogTitle = "Login Success";
							mDialogMessage = "";
							code = 11;
						} else {
							code = 10;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// Parsing failures end here, including a response code that is missing or
						// not a number.
						mDialogMessage = "Server Error";
						code = 10;
					}
				} else {
					mDialogMessage = "Server Error";
					code = 10;
				}

			}
			return code;
		}

		@Override
		protected void onPostExecute(Integer result) {
			progressBar.setVisibility(View.GONE);
			loginButton.setEnabled(true);
			// Runs on the UI thread and shows the dialog whose id equals the task result.
			showDialog(result);
			toggleUI(true);
			super.onPostExecute(result);
		}
	}

	/**
	 * Enables or disables the whole tab widget through the static RootTab.tabHost, keeping the
	 * user on this tab while the request runs.
	 */
	private void toggleUI(boolean enabaled) {

		RootTab.tabHost.getTabWidget().setEnabled(enabaled);

	}

	@Override
	public void onClick(View v) {
		login();
	}

	private int getReponseCode(String response) throws JSONException {
		int statusCode = -1;
		// An empty response yields -1, which getErrorMessageForTheResponse maps to "Unknown
		// error". getInt throws JSONException if the key is missing or not a number.
		if (!TextUtils.isEmpty(response)) {
			JSONObject homeControlRoot = new JSONObject(response);
			statusCode = homeControlRoot
					.getInt(ParserConstants.RESPONSE_CODE);

		}
		return statusCode;
	}

	/**
	 * Codes 1 to 5 have fixed messages; 0, -1 and any other value give "Unknown error".
	 */
	private String getErrorMessageForTheResponse(int code) {
		String errorMessage = "";
		switch (code) {
		case 1:
			errorMessage = "Bad credentials";
			break;
		case 2:
			errorMessage = "Unexpected error";
			break;
		case 3:
			errorMessage = "Locked out";
			break;
		case 4:
			errorMessage = "Legal agreements haven\u2019t been accepted";
			break;
		case 5:
			errorMessage = "Insufficient permissions";
			break;
		default:
			errorMessage = "Unknown error";
			break;
		}
		return errorMessage;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Enter triggers login only on the first key-down, so a held key does not resend, and the
		// event still goes on to super. Back is consumed after stepping back in the activity
		// group.
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			login();
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			MoreActivityGroup.moreActivityGroup.back();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Title and message are reapplied on every showing, because onCreateDialog builds each dialog
	 * only once per id, so repeated attempts show the current text.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		((AlertDialog) dialog).setTitle(mDialogTitle);
		((AlertDialog) dialog).setMessage(mDialogMessage);
		super.onPrepareDialog(id, dialog);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 10:
			// Dialogs are built on the parent activity's context, so this screen has to run inside
			// a parent, since getParent() is null otherwise. Neither dialog is cancellable, which
			// leaves Ok as the only way out.
			AlertDialog adb = new AlertDialog.Builder(getParent())
			.setTitle(mDialogTitle).setMessage(mDialogMessage)
			.setPositiveButton("Ok", this).setCancelable(false).create();
			return adb;
		case 11:
			adb = new AlertDialog.Builder(getParent())
			.setTitle(mDialogTitle).setMessage(mDialogMessage)
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Success steps back twice in the activity group, then replaces the current
					// activity with HomeAlarm under the tag "homeAlarm".
					MoreActivityGroup.moreActivityGroup.back();
					MoreActivityGroup.moreActivityGroup.back();
					Intent parkingMeterIntent = new Intent(getApplicationContext(), HomeAlarm.class);
					AppUtils.getAppUtilsObject().replaceActivity(
							"homeAlarm", 0, parkingMeterIntent);
					
				}
			}).setCancelable(false).create();
			return adb;
		}
		return super.onCreateDialog(id);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The failure dialog's Ok only dismisses, leaving the form in place for another attempt.
		dialog.dismiss();

	}

}
