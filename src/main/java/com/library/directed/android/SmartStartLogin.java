/*
 * Runs a login screen whose username and password are prefilled from the "credentials"
 * preferences. A tap on login, or a pending "SmartstartLogin" flag in onResume, starts
 * MakeLogincall, which saves the credentials and gets a session id from ServerCommunication. On
 * success it prunes the local car tables, records the login and starts GetPlan. GetPlan loads the
 * device list and plan, stores a web portal URL and shows either the terms page or the saved
 * messages. doAction dispatches string codes from the dialogs and both tasks. The pieces share
 * HomeTab.sessionid, ViperApplication.cars, the response field, the sDialog fields and several
 * preference files.
 */
package com.library.directed.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.library.directed.android.constants.Databaseconstants;
import com.library.directed.android.modelclass.AlertData;
import com.library.directed.android.modelclass.Cars;
import com.library.directed.android.modelclass.ErrorResponse;
import com.library.directed.android.modelclass.Messages;
import com.library.directed.android.modelclass.PlanPurchase;
import com.library.directed.android.utils.AppHeader;
import com.library.directed.android.utils.AppUtils;
import com.library.directed.android.utils.Base64;
import com.library.directed.android.utils.CustomActivity;
import com.library.directed.android.utils.Helper;
import com.library.directed.android.utils.MoreActivityGroup;
import com.library.directed.android.utils.ParseResponse;
import com.library.directed.android.utils.ServerCommunication;
import com.library.directed.android.utils.ViperActivity;
import com.urbanairship.push.PushManager;

public class SmartStartLogin extends ViperActivity implements View.OnClickListener, CustomActivity {
	/**
	 * Loaded in onCreate from "isRegisteredUser" and set by MakeLogincall on its background
	 * thread. UI runnables read it to decide whether the forgot-password or the change-password
	 * button gets disabled.
	 */
	private boolean isregistered = false;
	private GetPlan getPlan;
	/**
	 * Index of the last saved message. doAction("message") uses it to pick the one dialog whose OK
	 * button continues the login flow.
	 */
	int messagecount;
	int index;
	/**
	 * Set by GetPlan.doInBackground from smartScheduleLogin and read by doAction("login_launch").
	 * While it is still null, login_launch just switches to tab 0.
	 */
	ErrorResponse response;
	/**
	 * Unboxed in the if of onResume, so the preference lookup must yield a Boolean.
	 */
	Boolean shouldLogin;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smartstart_login);
		appHeader = (AppHeader) findViewById(R.id.AppHeader);
		appHeader.changeHeaderBackground(
				getApplicationContext(), R.drawable.header_tab);
		appHeader.setHeaderText("SmartStart Login");
		RelativeLayout user_layout = (RelativeLayout) findViewById(R.id.user_login);
		user_layout.setBackgroundResource(R.drawable.setalert_background);
		// Read before initializeView because that method uses it to choose which buttons start
		// enabled.
		isregistered = (Boolean) getSharedPrefValue("isRegisteredUser",
				dataTypes.booleanValue);
		initializeView();

	}
	private void initializeView() {
		forgotPassword = (Button) findViewById(R.id.forgot_password);
		forgotPassword.setOnClickListener(this);
		changePassword = (Button) findViewById(R.id.change_password);
		changePassword.setOnClickListener(this);
		login = (Button) findViewById(R.id.carControlsLogin);
		login.setOnClickListener(this);
		userNameEditText = (EditText) findViewById(R.id.username);
		// This file holds the terms answer ("terms") and the username and password that
		// MakeLogincall saved on its last attempt.
		SharedPreferences terms = getSharedPreferences("credentials", 0);
		String m_terms = terms.getString("terms", null);
		String usern = terms.getString("username", null);
		String password = terms.getString("pwd", null);

		// The terms page is shown only when "terms" is "no" and Helper.selectflag is false for the
		// saved user. The "planName" flag, set by GetPlan when a car has a prepaid plan, picks the
		// prepaid page over the standard one. sDialogMessage carries the asset URL to dialog 6.
		if (!TextUtils.isEmpty(m_terms)) {
			if (m_terms.equalsIgnoreCase("no")) {

				if (!Helper.getInstance(getApplicationContext()).selectflag(
						usern)) {
					if ((Boolean) getSharedPrefValue("planName",
							dataTypes.booleanValue)){
					sDialogMessage = "file:///android_asset/prepaid.html";
					}else{
						sDialogMessage = "file:///android_asset/terms_smartstart.html";
					}
					showDialog(6);
				}
			}
		}
		// Both values must be present; a saved username with no password is not restored.
		if (usern != null && password != null) {
			userNameEditText.setText(usern);
			((EditText) findViewById(R.id.password)).setText(password);
		}

		// A registered user can change the password but not request a forgotten one.
		if (isregistered) {
			changePassword.setEnabled(true);
			forgotPassword.setEnabled(false);
		} else {

			// Checked after the prefill above, so it tests the saved username. When selectflag is
			// false, the login button keeps its layout state.
			if (Helper.getInstance(getApplicationContext()).selectflag(
					userNameEditText.getText().toString().trim())) {
				login.setEnabled(true);
				forgotPassword.setEnabled(true);
			} else {

				forgotPassword.setEnabled(false);
			}
			// "loginc" defaults to "user", which leaves change-password enabled. Any other value
			// that matches the typed name, ignoring case, disables it. For example, "loginc" =
			// "Ann" with "ann" in the field disables the button, and "Bob" enables it.
			String m_bSkipIntroAtStartup = getSharedPreferences("credentials",
					0).getString("loginc", "user");
			if (!m_bSkipIntroAtStartup.equalsIgnoreCase("user")) {
				if (m_bSkipIntroAtStartup.equalsIgnoreCase(userNameEditText
						.getText().toString().trim())) {
					changePassword.setEnabled(false);
				} else {
					changePassword.setEnabled(true);
				}
			} else {
				changePassword.setEnabled(true);
			}

		}
	}

	@Override
	protected void onResume() {
		// A login is started automatically when "SmartstartLogin" is true. The flag is cleared
		// right after the task starts, so a later resume does not log in again.
		shouldLogin = (Boolean) getSharedPrefValue("SmartstartLogin",
				dataTypes.booleanValue);
		if(shouldLogin){
		if (AppUtils.checkNetworkStatus(getApplicationContext())) {

			makeLoginCall = new MakeLogincall();
			makeLoginCall.execute();
			writeSharedPrefValue("SmartstartLogin",false, dataTypes.booleanValue);
		} else {
			// Offline, the tabs and login button are re-enabled here because no task will do it.
			// The offline text is then shown in dialog 0.
			RootTab.tabHost.getTabWidget().setEnabled(true);
			login.setEnabled(true);
			sDialogMessage = getString(R.string.offline_message);
			runOnUiThread(new Runnable() {
				public void run() {
					showDialog(0);
				}
			});

		}
		}
		super.onResume();
	}
	public void onClick(View v) {
		if (v.getId() == R.id.forgot_password) {
			showDialog(5);
		}
		else if (v.getId() == R.id.change_password) {
			showDialog(4);
		}else if (v.getId() == R.id.carControlsLogin) {
			// The tab widget stays disabled while the login runs. It is re-enabled by the offline
			// branch below or by the tasks' UI runnables.
			RootTab.tabHost.getTabWidget().setEnabled(false);
			// The buttons are locked only when a username is typed. With an empty name,
			// MakeLogincall shows a validation message and enables login again.
			if (userNameEditText.getText().toString() != null
					&& !(userNameEditText.getText().toString().equals(""))) {
				login.setEnabled(false);
				forgotPassword.setEnabled(false);
				changePassword.setEnabled(false);
			}
			// The car list from the previous session is dropped and a logged-out broadcast is sent
			// before the new login begins.
			if (ViperApplication.cars != null) {
				ViperApplication.cars.clear();
				AppUtils.getAppUtilsObject().sendLoginBroadCast(
						"com.package.ACTION_LOGGED_OUT");
			}

			// Removing the cached URL makes GetPlan, or doAction("webview"), rebuild it with the
			// new session id.
			removeSharedPrefValue("webportalUrl");

			if (AppUtils.checkNetworkStatus(getApplicationContext())) {

				makeLoginCall = new MakeLogincall();
				makeLoginCall.execute();
				
			} else {
				RootTab.tabHost.getTabWidget().setEnabled(true);
				login.setEnabled(true);
				sDialogMessage = getString(R.string.offline_message);
				runOnUiThread(new Runnable() {
					public void run() {
						showDialog(0);
					}
				});

			}
		}
	}

	/**
	 * Hides the keypad when enter is pressed with a filled field and goes
	 * back within the activity group when back is pressed.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Enter hides the keypad when either field has text, and the event still goes on to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			String userNameStr = ((EditText) findViewById(R.id.username))
					.getText().toString();
			String passwordEditText = ((EditText) findViewById(R.id.password))
					.getText().toString();
			if (!TextUtils.isEmpty(userNameStr)
					|| !TextUtils.isEmpty(passwordEditText)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						((TextView) findViewById(R.id.password))
								.getWindowToken(), 0);
			}
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Back is acted on only at ACTION_UP. Both the down and up events are consumed, so
			// super never handles back.
			if (event.getAction() == KeyEvent.ACTION_UP) {
				MoreActivityGroup.moreActivityGroup.back();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	 /**
	  * Writes the login and data.date, which MakeLogincall fills with the Base64 of the password,
	  * into the login table. Then it marks that login as the recent one. With "insert or ignore",
	  * a row that breaks a table constraint is skipped without error. An SQLiteException is
	  * printed and swallowed. The return value is always 0L.
	  */
	 public long insertdata(AlertData data) {

	        Databaseconstants db = new Databaseconstants(getApplicationContext(), "db", null, 0);
	        SQLiteDatabase inst;
	        try {
	            inst = db.getWritableDatabase();

	            String sqlStatement = "insert or ignore into login(login,password) VALUES (?,?)";
	            SQLiteStatement sqlStmt = inst.compileStatement(sqlStatement);
	            sqlStmt.bindString(1, data.login);
	            sqlStmt.bindString(2, data.date);

	            sqlStmt.executeInsert();

	            insertrecent(data.login);
	            AppUtils.writeLog("inside insert data in smartstart login");
	            inst.close();

	        } catch (SQLiteException e) {
	            e.printStackTrace();
	        }
	        db.close();

	        return 0L;
	    }
	 
	    /**
	     * Runs two updates in order: the given login is set to recentlogin 'TRUE', then every
	     * other row is set to 'FALSE'. With rows "a" and "b" and login "b", the result is b TRUE
	     * and a FALSE. Any exception is printed and swallowed.
	     */
	    private void insertrecent(String login) {
	        Databaseconstants db;
	        SQLiteDatabase inst;
	        try {
	            db = new Databaseconstants(getApplicationContext(), "db", null, 0);
	            inst = db.getWritableDatabase();
	            String sqlStatement = "update login set recentlogin='TRUE' where login=?";
	            SQLiteStatement sqlQuery = inst.compileStatement(sqlStatement);
	            sqlQuery.bindString(1, login);

	            sqlQuery.execute();

	            String sqlStatement1 = "update login set recentlogin='FALSE' where login!=?";
	            sqlQuery = inst.compileStatement(sqlStatement1);
	            sqlQuery.bindString(1, login);

	            sqlQuery.execute();
	            inst.close();
	            db.close();

	        } catch (Exception e) {
	            e.printStackTrace();
	        }

	    }
	 
	/**
	 * Dismisses whichever dialog reports the click.
	 */
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	/**
	 * The history array of MoreActivityGroup must not be empty, because its last entry names the
	 * activity that receives the result.
	 */
	public void onCustomActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// Delegating to the active activity so that it could use the activity
		// results.
		((CustomActivity) MoreActivityGroup.moreActivityGroup.localActivityManager
				.getActivity(MoreActivityGroup.moreActivityGroup.historyArray
						.get(
								MoreActivityGroup.moreActivityGroup.historyArray
										.size() - 1).id)).onCustomActivityResult(
				requestCode, resultCode, data);
	}

	private Button changePassword;
	private Button forgotPassword;
	private Button login;
	private MakeLogincall makeLoginCall;

	/**
	 * Handles string codes sent by dialogs, by this class and by GetPlan. data must not be null,
	 * because the first comparison already dereferences it.
	 */
	@Override
	public void doAction(String data) {
			if (data.equalsIgnoreCase("0")) {
				// Code "0" is the change-password success: the session id is cleared and dialog 0
				// shows the title and message set here.
				sDialogTitle = "Change Password Succeeded";
				sDialogMessage = "The password was changed. Please quit SmartStart and login in with your new password.";
				HomeTab.sessionid = null;
				changePassword.setEnabled(false);
				forgotPassword.setEnabled(true);
				SharedPreferences savePassword = getSharedPreferences(
						"credentials", 0);
				SharedPreferences.Editor prefsEditor = savePassword.edit();
				prefsEditor.commit();

				showDialog(0);

			} else if (data != null && data.equals("2")) {
				// Code "2" opens ParseResponse.
				Intent responeIntent = new Intent(this, ParseResponse.class);
				startActivity(responeIntent);

			} else if (data.equalsIgnoreCase("maybelater")) {
				// "maybelater" shows dialog 35.
				showDialog(35);

			} else if (data.equalsIgnoreCase("login_sucess")) {
				// "login_sucess", spelled as the callers send it, shows the login-success text in
				// dialog 29.
				sDialogTitle="";
				sDialogMessage = getString(R.string.login_success);
				showDialog(29);

				
			}else if(data.equalsIgnoreCase("service_expired")){
				
				// "service_expired" shows its text in dialog 45.
				sDialogTitle="";
				sDialogMessage = getString(R.string.service_expired);
				showDialog(45);
				
			}
			else if (data.equalsIgnoreCase("login_launch")) {
				// Branches on the flags GetPlan stored. updateFlag 1 with newActivationFlag 1
				// reports success. updateFlag 1 alone logs in again. newActivationFlag 1 reports
				// success, and 2 reports an expired service. Any other combination, or no
				// response, sets HomeTapClicked and switches to tab 0.
				if (response != null) {
					if (response.updateFlag == 1
							&& response.newActivationFlag == 1) {
						
						 doAction("login_sucess");
					} else if (response.updateFlag == 1) {
						RootTab.tabHost.getTabWidget().setEnabled(false);
						if (userNameEditText.getText().toString() != null
								&& !(userNameEditText.getText().toString()
										.equals(""))) {
							login.setEnabled(false);
							forgotPassword.setEnabled(false);
							changePassword.setEnabled(false);
						}
						if (ViperApplication.cars != null) {
							ViperApplication.cars.clear();
							AppUtils.getAppUtilsObject().sendLoginBroadCast(
									"com.package.ACTION_LOGGED_OUT");
						}

						// Before logging in again, the row count of the cars table is stored as
						// the string "VechileSize". GetPlan.onPostExecute compares the reloaded
						// car list against it; for example, 2 stored and 3 loaded opens
						// ReferFriend.
						if (!TextUtils.isEmpty(HomeTab.sessionid)) {
							Databaseconstants database = new Databaseconstants(
									ViperApplication.sAppContext, "db", null, 0);
							SQLiteDatabase writableDatabase = database
									.getWritableDatabase();
							Cursor vechileCursor = writableDatabase.query(
									"cars", new String[] { "device_id" }, null,
									null, null, null, null);
							String vechileCount = String.valueOf(vechileCursor
									.getCount());
							writeSharedPrefValue("VechileSize", vechileCount,
									dataTypes.StringValue);
							vechileCursor.close();
							writableDatabase.close();
							database.close();
						}
						

						if (AppUtils.checkNetworkStatus(getApplicationContext())) {

							makeLoginCall = new MakeLogincall();
							makeLoginCall.execute();
						} else {
							RootTab.tabHost.getTabWidget().setEnabled(true);
							login.setEnabled(true);
							sDialogMessage = getString(R.string.offline_message);
							runOnUiThread(new Runnable() {
								public void run() {
									showDialog(0);
								}
							});

						}
					} else if (response.newActivationFlag == 1) {
						doAction("login_sucess");
					} else if (response.newActivationFlag == 2) {
						doAction("service_expired");
					} else {
						TabHost.HomeTapClicked = true;
						runOnUiThread(new Runnable() {
							public void run() {
								RootTab.tabHost.setCurrentTab(0);
							}
						});

					}
				} else {
					TabHost.HomeTapClicked = true;
					runOnUiThread(new Runnable() {
						public void run() {
							RootTab.tabHost.setCurrentTab(0);
						}
					});
				}
			} else if(data.equalsIgnoreCase("message")){
				// One AlertDialog per saved message is shown at once on the parent activity. Only
				// the last one gets an OK handler, which deletes the saved list and continues with
				// "login_launch". For 3 messages, messagecount is 2, so the dialog for i = 2
				// continues. An empty list shows nothing and does not continue, while a missing
				// list goes straight to "login_launch".
				runOnUiThread(new Runnable() {
				public void run() {
					String json = getSharedPreferences("message_List", 0)
							.getString("message", null);
					Messages messages = null;
					if (json != null) {
						messages = ServerCommunication.getInstance()
								.parseMessage(json);
					}
					if (messages != null) {
						if (messages.message.size() > 0) {
						messagecount = messages.message.size() - 1;
						for (int i = 0; i < messages.message.size(); i++) {
							index = i;
							sDialogTitle = "";
							sDialogMessage = messages.message.get(i).messagetext;
							if (!isFinishing()) {
							if (index == messagecount) {
								new AlertDialog.Builder(getParent())
										.setMessage(sDialogMessage)
										.setTitle(sDialogTitle)
										.setPositiveButton(
												"Ok",

												new AlertDialog.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														SharedPreferences.Editor s = getSharedPreferences(
																"message_List",
																0).edit();
														s.remove("message");
														s.commit();
														doAction("login_launch");
													}
												}).show();
							} else {
								new AlertDialog.Builder(getParent())
										.setMessage(sDialogMessage)
										.setTitle(sDialogTitle)
										.setPositiveButton(
												"Ok",

												new AlertDialog.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
													}

												}).show();
							}}
						}
						}
					} else {
						doAction("login_launch");
					}
				}});
			}else if (data.equalsIgnoreCase("webview")) {
					// When no URL is cached, one is fetched with getAccountService and cached with
					// SessionID and email parameters. That call runs on the caller's thread. If
					// the account service returns an empty URL, nothing is cached and nothing
					// opens.
					if (TextUtils.isEmpty(getSharedPrefValue("webportalUrl",
							dataTypes.StringValue).toString())) {

						PlanPurchase errorResponse = ServerCommunication
								.getInstance().getAccountService();
						if (!TextUtils.isEmpty(errorResponse.webportalurl))
						writeSharedPrefValue("webportalUrl",
								errorResponse.webportalurl + "?SessionID="
										+ HomeTab.sessionid + "&email="+ getSharedPrefValue(
												"username",
												dataTypes.StringValue),
								dataTypes.StringValue);
					}

					LaunchWebview.sWebUrl = getSharedPrefValue("webportalUrl",
							dataTypes.StringValue).toString();
					if (!TextUtils.isEmpty(LaunchWebview.sWebUrl)) {
						// LaunchWebview opens only with a non-empty URL and sHasNetwork set;
						// otherwise the offline message goes to dialog 0.
						if (ViperApplication.sHasNetwork) {
							LaunchWebview.sWebUrl = getSharedPrefValue("webportalUrl",
									dataTypes.StringValue).toString();
							
							
							Intent webview = new Intent(
									getApplicationContext(),
									LaunchWebview.class);
							webview.putExtra("fromactivity", "Login");
							startActivity(webview);
						} else {
							sDialogMessage = getString(R.string.offline_message);
							showDialog(0);
						}
					}
				} else if (data.equalsIgnoreCase("carcontrol")) {
					// "carcontrol" sets HomeTapClicked and switches to tab 0 on the UI thread.
					TabHost.HomeTapClicked = true;
					runOnUiThread(new Runnable() {
						public void run() {
							RootTab.tabHost.setCurrentTab(0);
						}
					});

				} else {
					// Any other code is parsed as an integer server error, so text that is not a
					// number throws NumberFormatException. Error 31 goes to dialog 98 and all
					// others to dialog 0.
					int serverResponse = Integer.valueOf(data);
					sDialogTitle = "Error Changing Password";
					sDialogMessage = AppUtils.getAppUtilsObject()
							.getUserFriendlyErrorMessage(
									getApplicationContext(),
									serverResponse, null);
					if (serverResponse == 31)
						showDialog(98);
					else
						showDialog(0);

				}

	}

	protected void loginSetUp() {

	}

	/**
	 * Performs the login. It reads the fields on the UI thread in onPreExecute, and then calls the
	 * server, writes preferences and changes the database in doInBackground.
	 */
	class MakeLogincall extends AsyncTask<Void, Void, ErrorResponse> {

		String userNameStr;
		String passwordEditText;
		ProgressBar progressBar;

		@Override
		protected void onPreExecute() {

			// The username is trimmed and the password is not, so a password with spaces is sent
			// exactly as typed.
			userNameStr = ((EditText) findViewById(R.id.username)).getText()
					.toString().trim();
			passwordEditText = ((EditText) findViewById(R.id.password))
					.getText().toString();
			progressBar = (ProgressBar) findViewById(R.id.ProgressBar);
			// The spinner is shown only when both fields are filled. A validation failure never
			// shows it.
			if (!TextUtils.isEmpty(userNameStr)
					&& !TextUtils.isEmpty(passwordEditText)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						((TextView) findViewById(R.id.password))
								.getWindowToken(), 0);
				progressBar.setVisibility(View.VISIBLE);
			}
			super.onPreExecute();
		}

		@Override
		protected ErrorResponse doInBackground(Void... params) {
			// Save the credentials and log in when both fields are filled.
			if (!TextUtils.isEmpty(userNameStr)
					&& !TextUtils.isEmpty(passwordEditText)) {
				final AlertData alertData = new AlertData();
				alertData.login = userNameStr;
				alertData.pwd = passwordEditText;

				// The credentials are committed before the server call, so they are prefilled next
				// time even if the login fails.
				SharedPreferences savePassword = SmartStartLogin.this
						.getSharedPreferences("credentials", 0);
				SharedPreferences.Editor prefsEditor = savePassword.edit();
				prefsEditor.putString("username", alertData.login);
				prefsEditor.putString("pwd", alertData.pwd);
				prefsEditor.commit();
				// The result is a String session id on success. Any other value is treated as an
				// Integer error code in the failure branch below.
				final Object returnedValue = ServerCommunication.getInstance(
						getApplicationContext()).login(alertData.login,
						alertData.pwd);
				if (returnedValue instanceof String) {
					HomeTab.sessionid = (String) returnedValue;
					writeSharedPrefValue("isRegisteredUser", true,
							dataTypes.booleanValue);
				}

				else
					HomeTab.sessionid = null;

				// On success, the saved icon orders are removed and every car's Bluetooth service
				// is stopped on the UI thread.
				if (HomeTab.sessionid != null) {
					removeSharedPrefValue("non_international_icon_order");
					removeSharedPrefValue("international_icon_order");
					isregistered = true;
					SharedPreferences motorClubPrefs = getSharedPreferences("MotorClubRegistered", 0);
					SharedPreferences.Editor edit = motorClubPrefs.edit();
					edit.putBoolean("isRegistered", false);
					runOnUiThread(new Runnable() {
						public void run() {
							if (ViperApplication.cars != null) {
								for (Cars car : ViperApplication.cars) {
									if (car.bluetoothService != null) {
										car.bluetoothService.stop();
									}
								}
							}

						}

					});

					Databaseconstants db = null;
					SQLiteDatabase inst=null;
					try {
						db = new Databaseconstants(getApplicationContext(), "db", null, 0);
						inst = db.getReadableDatabase();

					// Rows in car_finder without an air_id and rows in cars without an asset_id
					// are deleted. An SQLException is printed, and the database is still closed
					// below.
					String fetchData = "DELETE FROM car_finder WHERE air_id IS NULL";
					SQLiteStatement SQLStmt = inst.compileStatement(fetchData);
					SQLStmt.execute();
					inst.delete("cars", "asset_id  IS NULL", null);
					}catch (SQLException e) {
						e.printStackTrace();
					}
					if(inst!=null){
						inst.close();
					}
					if(db!=null){
						db.close();
					}
					
					// The Base64 of the password bytes, in the platform charset, goes into the
					// date field, which insertdata writes to the password column. GetPlan is
					// started only after this write.
					String Temp=null;
					Temp=Base64.encodeBytes(alertData.pwd.getBytes());
					alertData.date=Temp;
					insertdata(alertData);
					getPlan = new GetPlan();
					getPlan.execute();

				} else {
					// On failure, IS_SUCCESSFULL_LOGIN is set to false and a logged-out broadcast
					// is sent. Error 31 shows dialog 98 and leaves the buttons as they are. Other
					// codes show dialog 0, unless the activity is finishing, and re-enable login
					// and forgot-password.
					isregistered = false;

					runOnUiThread(new Runnable() {
						public void run() {
							SharedPreferences getSuccessData = getApplicationContext()
									.getSharedPreferences(
											"IS_SUCCESSFULL_LOGIN", 0);
							final SharedPreferences.Editor editor = getSuccessData
									.edit();
							editor.putBoolean("IS_SUCCESSFULL_LOGIN", false);
							editor.commit();
							if (Helper.getInstance(getApplicationContext())
									.selectflag(alertData.login)) {
								forgotPassword.setEnabled(false);
							} else {
								if (RootTab.tabHost != null) {
									RootTab.tabHost.getTabWidget().setEnabled(
											true);
									login.setEnabled(true);
									forgotPassword.setEnabled(true);
								}

							}
							
							sDialogTitle = null;
							sDialogMessage = AppUtils.getAppUtilsObject()
									.getUserFriendlyErrorMessage(getApplicationContext(), (Integer) returnedValue, null);
							AppUtils.getAppUtilsObject().sendLoginBroadCast(
									"com.package.ACTION_LOGGED_OUT");
							if (((Integer) returnedValue) == 31) {
								showDialog(98);
							} else {
								if (!isFinishing()) {
									showDialog(0);
								}
								login.setEnabled(true);
								forgotPassword.setEnabled(true);

								changePassword.setEnabled(false);
							}
							progressBar.setVisibility(View.INVISIBLE);

						}
					});

				}

				// This runnable is queued after the branch runnables, so it sets the final button
				// state: forgot-password is disabled when registered, and change-password is
				// disabled otherwise.
				runOnUiThread(new Runnable() {

					public void run() {
						if (isregistered) {
							forgotPassword.setEnabled(false);
						} else {

							changePassword.setEnabled(false);
						}

					}

				});

			} else {
				// When both fields are empty, the username message wins.
				if (TextUtils.isEmpty(userNameStr))
					sDialogMessage = getString(R.string.username_validation);
				else if (TextUtils.isEmpty(passwordEditText))
					sDialogMessage = getString(R.string.password_validation);
				runOnUiThread(new Runnable() {
					public void run() {
						showDialog(0);
						login.setEnabled(true);
						forgotPassword.setEnabled(false);
						changePassword.setEnabled(false);

					}
				});

			}
			// Always returns null, and onPostExecute is empty, so all UI updates go through
			// runOnUiThread.
			return null;

		}

		@Override
		protected void onPostExecute(ErrorResponse result) {

		}

	}

	/**
	 * Runs after a successful login to load the device list and plan, build the portal URL and
	 * choose the next screen. It also stores the response that doAction("login_launch") reads.
	 */
	class GetPlan extends AsyncTask<Void, Void, ErrorResponse> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected ErrorResponse doInBackground(Void... params) {
			// The successful-login flag and the push id are saved before any network call.
			SharedPreferences getSuccessData = getApplicationContext().getSharedPreferences("IS_SUCCESSFULL_LOGIN", 0);
			SharedPreferences.Editor edit = getSuccessData.edit();
			edit.putBoolean("IS_SUCCESSFULL_LOGIN", true);
			// As RootTab does for a logged-in start: the push id, for the token registered on the terms.
			AppUtils.pushNotificationID = PushManager.shared().getAPID();

			edit.commit();
			String usern = (String) getSharedPrefValue("username",	dataTypes.StringValue);
			String password = (String) getSharedPrefValue("pwd",
					dataTypes.StringValue);

			// A result of 0 takes the path that stores the version, updates car info and checks
			// the terms. Any other value is shown as an error.
			int result = AppUtils.getAppUtilsObject().getDeviceListAndPlan(getApplicationContext());
			response = ServerCommunication.getInstance().smartScheduleLogin(
					usern, password);
			// The URL is the server's webportalurl plus "?SessionID=" and "&email=". For example,
			// "P" with session "abc" and user "u" gives "P?SessionID=abc&email=u". An empty string
			// is stored when the server sends no URL.
			if (TextUtils.isEmpty(response.webportalurl)) {
				writeSharedPrefValue("webportalUrl", "",
						dataTypes.StringValue);
			} else {
				writeSharedPrefValue("webportalUrl", response.webportalurl
						+ "?SessionID=" + HomeTab.sessionid + "&email="+usern,
						dataTypes.StringValue);
			}
			if (result == 0) {
				// versionName stays null, and is stored as null, when the package lookup fails.
				String versionName = null;
				try {
					versionName = getPackageManager()
							.getPackageInfo(getPackageName(), 0).versionName;
				} catch (PackageManager.NameNotFoundException e1) {
					e1.printStackTrace();
				}
				writeSharedPrefValue("appVersion", versionName,
						dataTypes.StringValue);
				try {
					// A failure in updateCarInfo is printed, and the terms check still runs.
					Helper.getInstance(getApplicationContext()).updateCarInfo();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// selectflag is false while the terms are not yet accepted. In that case "terms"
				// is set to "no" and the page is chosen from the cars. The first car with a
				// prepaid plan sets "planName" and stops the loop; otherwise the standard page
				// stays. With no cars, sDialogMessage keeps its earlier value.
				if (!Helper.getInstance(getApplicationContext()).selectflag(
						(String) getSharedPrefValue("username",
								dataTypes.StringValue))) {
					SharedPreferences Operation = getSharedPreferences("credentials", 0);
					SharedPreferences.Editor saveTermsAcceptedOrNot = Operation.edit();
					saveTermsAcceptedOrNot.putString("terms", "no");
					saveTermsAcceptedOrNot.commit();

					if (ViperApplication.cars != null)

						for (Cars cars : ViperApplication.cars) {
							String planName = cars.planName;
							if (AppUtils.getAppUtilsObject()
									.checkForPrepaidPlan(planName)) {
								writeSharedPrefValue("planName", true,
										dataTypes.booleanValue);
								sDialogMessage = "file:///android_asset/prepaid.html";
								break;
							} else {

								sDialogMessage = "file:///android_asset/terms_smartstart.html";
							}

						}

					runOnUiThread(new Runnable() {

						public void run() {
							if (RootTab.tabHost != null) {
								RootTab.tabHost.getTabWidget().setEnabled(true);

								login.setEnabled(true);
								forgotPassword.setEnabled(true);
								changePassword.setEnabled(true);
								findViewById(R.id.ProgressBar).setVisibility(View.GONE);
								// IS_LOGIN is written to the default preferences of the parent
								// activity. Dialog 6 is then shown, and a BadTokenException from a
								// closed window is only printed.
								SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getParent());
								final SharedPreferences.Editor spe = prefs.edit();
								spe.putBoolean("IS_LOGIN", true);
								spe.commit();
								try {
									showDialog(6);
								} catch (WindowManager.BadTokenException e) {
									e.printStackTrace();
								}
								} 
							}

					});

				} else {

					// Once the terms are accepted, the message badge on tab 4 is hidden and the
					// flow goes on to doAction("message"), then to "login_launch". Nothing happens
					// if RootTab.tabHost is null.
					runOnUiThread(new Runnable() {

						public void run() {
							if (RootTab.tabHost != null) {
								RootTab.tabHost.getTabWidget().setEnabled(true);
								final TextView messageCount = ((TextView) RootTab.tabHost
										.getTabWidget().getChildAt(4)
										.findViewById(R.id.alertview));
								messageCount.setVisibility(View.GONE);
								doAction("message");
							}

						}

					});

				}
			} else {

				// Without a network, the offline text is shown instead of the mapped error. Error
				// 31 goes to dialog 98.
				if (!ViperApplication.sHasNetwork) {
					sDialogMessage = getString(R.string.offline_message);
				}else{
					sDialogMessage = AppUtils.getAppUtilsObject().getUserFriendlyErrorMessage(getApplicationContext(), result, null);
				}
				runOnUiThread(new Runnable() {
					public void run() {
						if (RootTab.tabHost != null) {
							RootTab.tabHost.getTabWidget().setEnabled(true);
							login.setEnabled(true);
							forgotPassword.setEnabled(true);
							changePassword.setEnabled(true);
							findViewById(R.id.ProgressBar).setVisibility(View.GONE);
							try {
								if (result == 31)
									showDialog(98);
								else
									showDialog(0);
							} catch (WindowManager.BadTokenException e) {
								e.printStackTrace();
							}

						}

					}
				});

			}
			return null;
		}

		protected void onPostExecute(ErrorResponse result) {
			// Compares the reloaded car list with the count that login_launch stored. If
			// "VechileSize" is "1" and there are now 2 cars, ReferFriend replaces the current
			// activity and the key is removed. An empty count skips the check, and a stored count
			// needs a non-null car list.
			String vechileCount = getSharedPrefValue("VechileSize",
					dataTypes.StringValue).toString();
			if (!TextUtils.isEmpty(vechileCount) ) {
				if (!TextUtils.isEmpty(vechileCount)) {
					if (ViperApplication.cars.size() > 0) {
						if (ViperApplication.cars.size() > Integer
								.valueOf(vechileCount)) {
							Intent aboutIntent = new Intent(
									getApplicationContext(), ReferFriend.class);
							aboutIntent
									.putExtra("fromactivity", "More");
							AppUtils.getAppUtilsObject().replaceActivity(
									"referafriend", 0, aboutIntent);
							removeSharedPrefValue("VechileSize");
							getSharedPrefValue("VechileSize",
									dataTypes.StringValue).toString();
						}
					}
				}
			}
			super.onPostExecute(result);
		}

	}

	@Override
	protected void notifyCars() {
		
	}

}
