/*
 * Checks the entered address, then registers it on a background task while a progress dialog
 * covers the screen. A bad address, no network or a failed reply each show one reusable message
 * dialog, whose text passes through dialogMessage. A successful reply leads to openTabs, which
 * saves a flag, starts RootTab and finishes this screen. onPause cancels a running task and closes
 * the progress dialog.
 */
package com.library.directed.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import com.library.directed.android.modelclass.ErrorResponse;
import com.library.directed.android.utils.AppUtils;
import com.library.directed.android.utils.ServerCommunication;

/**
 * Registration offered by LaunchScreen's Try it. The e-mail address is sent with
 * ServerCommunication.RegisterEmail; on success IS_REGISTER is saved, so Try it goes straight to
 * the demo tabs next time, and the tabs open. Skip opens the tabs without registering.
 */
public class RegisterPage extends Activity implements View.OnClickListener {

	private static final int MESSAGE_DIALOG = 0;

	private EditText emailText;
	private ProgressDialog progressDialog;
	private RegisterEmail registerEmail;
	/**
	 * Read by onPrepareDialog, so it must be set before showDialog, as showMessage does.
	 */
	private String dialogMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registerpage);

		emailText = (EditText) findViewById(R.id.email_text);
		findViewById(R.id.submit).setOnClickListener(this);
		findViewById(R.id.skipit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.submit) {
			String email = emailText.getText().toString().trim();
			if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
				showMessage("Please enter a valid e-mail address.");
			} else if (!AppUtils.checkNetworkStatus(getApplicationContext())) {
				showMessage(getString(R.string.offline_message));
			} else {
				// A new task each time, since an AsyncTask can be executed only once.
				registerEmail = new RegisterEmail();
				registerEmail.execute(email);
			}
		} else if (v.getId() == R.id.skipit) {
			openTabs();
		}
	}

	/** Opens the tabs the way LaunchScreen does for a registered user. */
	private void openTabs() {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
				getApplicationContext()).edit();
		// Both Skip and a successful registration pass through here, so this flag is set either
		// way.
		editor.putBoolean("isregisterpage", true);
		editor.commit();
		Intent tabs = new Intent(this, RootTab.class);
		tabs.putExtra("launch", true);
		tabs.putExtra("IS_FROM_SECURITY_LOCK", true);
		startActivity(tabs);
		finish();
	}

	private void showMessage(String message) {
		dialogMessage = message;
		showDialog(MESSAGE_DIALOG);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == MESSAGE_DIALOG) {
			// The empty message makes the dialog build its message view, so the setMessage in
			// onPrepareDialog can show text later.
			return new AlertDialog.Builder(this).setMessage("").setPositiveButton("Ok", null).create();
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		if (id == MESSAGE_DIALOG) {
			((AlertDialog) dialog).setMessage(dialogMessage);
		}
		super.onPrepareDialog(id, dialog);
	}

	@Override
	protected void onPause() {
		// A cancelled task gets onCancelled instead of onPostExecute, so no dialog or tab start
		// follows once the screen is paused.
		if (registerEmail != null && registerEmail.getStatus() == AsyncTask.Status.RUNNING) {
			registerEmail.cancel(true);
			registerEmail = null;
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onPause();
	}

	/** Sends the address; the reply is null when the request failed. */
	private class RegisterEmail extends AsyncTask<String, Void, ErrorResponse> {

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(RegisterPage.this, "",
					getString(R.string.pleaseWait), true);
		}

		@Override
		protected ErrorResponse doInBackground(String... email) {
			return ServerCommunication.getInstance(getApplicationContext()).RegisterEmail(email[0]);
		}

		@Override
		protected void onPostExecute(ErrorResponse response) {
			progressDialog.dismiss();
			if (response == null) {
				showMessage(getString(R.string.offline_message));
			} else if (response.code == 0) {
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
						getApplicationContext()).edit();
				editor.putBoolean("IS_REGISTER", true);
				editor.commit();
				openTabs();
			} else {
				showMessage(response.description);
			}
		}
	}
}
