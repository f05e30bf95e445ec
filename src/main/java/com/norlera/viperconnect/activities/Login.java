/*
 * Login screen that collects a username, password and user code, pre-filled from shared
 * preferences. onClick checks that all three are non-empty, saves the username and, if the network
 * is up, runs LoginApi. LoginApi saves all three values and starts ViperHomeLogin on the UI
 * thread, passing mHandler. mHandler gets the login result (arg1 0) and then the dialog answer
 * (arg1 2), and moves to the dashboard or back.
 */
package com.norlera.viperconnect.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlera.viperconnect.R;
import com.norlera.viperconnect.ViperHomeApplication;
import com.norlera.viperconnect.viperconnectutils.FragmentHelper;
import com.norlera.viperconnect.viperconnectutils.ViperHomeLogin;
import com.norlera.viperconnect.constants.DialogConstants;

/**
 * To handle login related actions
 * 
 * 
 */
@SuppressLint("HandlerLeak")
public class Login extends FragmentHelper implements View.OnClickListener {

	private EditText userName;
	private EditText passWord;
	private EditText userCode;
	private String userNameValue;
	private String passwordValue;
	private String userCodeValue;
	private ViperHomeLogin mViperHomeLogin;
	private ProgressDialog progressDialog;
	private LoginApi loginApi;
	private ImageView login;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.login, container, false);
		login = (ImageView) mView.findViewById(R.id.Login);
		login.setOnClickListener(this);
		userName = (EditText) mView.findViewById(R.id.username);
		passWord = (EditText) mView.findViewById(R.id.password);
		userCode = (EditText) mView.findViewById(R.id.usercode);
		((BaseActivity) getActivity()).setHeaderVisiblity(View.VISIBLE);
		((BaseActivity) getActivity()).headerChange(getString(R.string.settings),View.GONE,View.VISIBLE,-1);
		initializeView();
		return mView;
	}

	/**
	 * Initializing the views and getting the username, password and user code
	 */
	private void initializeView() {
		// The fields are filled only when both a username and a password were saved earlier.
		String username = (String) getSharedPrefValue("username",dataTypes.StringValue);
		String password = (String) getSharedPrefValue("password",dataTypes.StringValue);
		String usercode = (String) getSharedPrefValue("usercode",dataTypes.StringValue);

		if (username != null && password != null) {
			userName.setText(username);
			passWord.setText(password);
			userCode.setText(usercode);
		}
	}

	/**
	 * Handling the click based on the id
	 * */
	@Override
	public void onClick(View view) {

		if (view.getId() == R.id.Login) {
			if (userName.getText().toString() != null&& !userName.getText().toString().equals("")
					&& passWord.getText().toString() != null
					&& !passWord.getText().toString().equals("")
					&& userCode.getText().toString() != null
					&& !userCode.getText().toString().equals("")) {
				// The button is disabled only when all three fields have text, to block repeat
				// taps. It is re-enabled when offline or when the login result arrives.
				login.setEnabled(false);
			}
			// Only the username is trimmed, so leading or trailing spaces count in the password
			// and the user code.
			userNameValue = ((EditText) mView.findViewById(R.id.username)).getText().toString().trim();
			passwordValue = ((EditText) mView.findViewById(R.id.password)).getText().toString();
			userCodeValue = ((EditText) mView.findViewById(R.id.usercode)).getText().toString();
			if (!TextUtils.isEmpty(userNameValue)) {
				if (!TextUtils.isEmpty(passwordValue)) {
					if (!TextUtils.isEmpty(userCodeValue)) {
						// The username is saved even when the network check below fails.
						writeSharedPrefValue("username", userNameValue,FragmentHelper.dataTypes.StringValue);
						if (ViperHomeApplication.getNetworkStatus() == true) {
							loginApi = new LoginApi();
							loginApi.execute();
						} else {
							shodialog(DialogConstants.GENERAL_DIALOG_WITH_OK, null,getString(R.string.offline_message),"");
							login.setEnabled(true);
						}
					} else {
						shodialog(DialogConstants.GENERAL_DIALOG_WITH_OK, null,getString(R.string.usercode_validation),"");
					}
				} else {
					shodialog(DialogConstants.GENERAL_DIALOG_WITH_OK, null,getString(R.string.password_validation),"");
				}
			} else {
				shodialog(DialogConstants.GENERAL_DIALOG_WITH_OK, null,getString(R.string.username_validation),"");
				login.setEnabled(true);
			}
		}

	}

	/**
	 * To initiate an AsyncTask to call login api in background
	 * */
	private class LoginApi extends AsyncTask<Void, Void, Void> {

		protected void onPreExecute() {
			userNameValue = ((EditText) mView.findViewById(R.id.username)).getText().toString().trim();
			passwordValue = ((EditText) mView.findViewById(R.id.password)).getText().toString();
			userCodeValue = ((EditText) mView.findViewById(R.id.usercode)).getText().toString();
			// The fields are read again here. The progress dialog and keyboard hiding happen only
			// when all three are non-empty, which the checks in onClick already ensure on this
			// path.
			if (!TextUtils.isEmpty(userNameValue)
					&& !TextUtils.isEmpty(passwordValue)
					&& !TextUtils.isEmpty(userCodeValue)) {
				progressDialog = ProgressDialog.show(Login.this.getActivity(),"",Login.this.getString(R.string.logging));
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getString(R.string.input_method));
				// Hides the soft keyboard using the password field's window token.
				imm.hideSoftInputFromWindow(((TextView) mView.findViewById(R.id.password)).getWindowToken(), 0);
			}
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The values are saved before ViperHomeLogin starts, so it can read them from
			// preferences.
			writeSharedPrefValue("username", userNameValue,FragmentHelper.dataTypes.StringValue);
			writeSharedPrefValue("password", passwordValue,FragmentHelper.dataTypes.StringValue);
			writeSharedPrefValue("usercode", userCodeValue,FragmentHelper.dataTypes.StringValue);
			// ViperHomeLogin is created and started on the UI thread; its results come back only
			// through mHandler.
			Login.this.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {	
					mViperHomeLogin = new ViperHomeLogin(getFragmentManager(),mHandler);
					mViperHomeLogin.execute();
				}
			});
			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
		}
	}
	
	/**
	 * To handle the handler calls based on the position obtained from the dialog fired based on the message obtained from the handler
	 * */
	private final Handler mHandler = new Handler() {
		String status;
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.arg1) {
			case 0:
				String errorCode = bundle.getString("error_code");
				// Closes the progress dialog opened in LoginApi.onPreExecute and re-enables the
				// button, whatever the result.
				progressDialog.dismiss();
				login.setEnabled(true);
				if(!TextUtils.isEmpty(errorCode)){	
					// The error code "0" means success and opens the login dialog with mHandler,
					// so its answer comes back here. Any other code is parsed to an int for
					// ErrorHandling.
					if(errorCode.equals("0")){	
						shodialog(DialogConstants.LOGIN_DIALOG_WITH_OK, mHandler, "file:///android_asset/ViperHome_TC.html","");	
					} else {
						ErrorHandling(Integer.valueOf(errorCode));
					}
				}
				break;
			case 2:
				status = bundle.getString(getString(R.string.message));	
				progressDialog.dismiss();
				// On a "yes" answer: if the back stack holds exactly 2 entries, it is cleared and
				// DashBoard is added; otherwise one entry is popped.
				if (!TextUtils.isEmpty(status)&& status.equals("yes")) {
					int entryCount = getEntryCount();
					if(entryCount ==2){
						backStackRemoved();		
						DashBoard dashBoard = new DashBoard();
						add(dashBoard);
					} else {
						backPressed();
					}	
				} 
				break;
			default:
				break;
			}
		}
	};
}
