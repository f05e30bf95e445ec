/*
 * Collects an email address and sends it to the server in a background task, reporting the outcome
 * through dialogs. Save first checks ViperApplication.sHasNetwork and the address format, then
 * runs EmailAdress, which adds the text to mailArrayList and calls ContactEmail. Back, Cancel and
 * the choice of dialog id depend on the "fromactivity" extra. Back and Cancel finish the screen
 * for "Home" and otherwise step back through MoreActivityGroup.
 */
package com.library.directed.android;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.library.directed.android.modelclass.ErrorResponse;
import com.library.directed.android.utils.AppHeader;
import com.library.directed.android.utils.MoreActivityGroup;
import com.library.directed.android.utils.ServerCommunication;
import com.library.directed.android.utils.ViperActivity;

import java.util.ArrayList;

public class Email extends ViperActivity implements View.OnClickListener {

	EditText email;
	String email_text, fromactivity;
	private EmailAdress emailAddress;
	/**
	 * Addresses are only added, never removed, so each Save sends every address entered so far on
	 * this screen.
	 */
	ArrayList<String> mailArrayList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.email);
		mailArrayList = new ArrayList<String>();
		// The extras must be present and contain "fromactivity"; the value is compared with equals
		// throughout, so a missing value throws when first used.
		fromactivity = getIntent().getExtras().getString("fromactivity");
		AppHeader appHeader = (AppHeader) findViewById(R.id.AppHeader);
		appHeader.setBackgroundResource(R.drawable.header_tab);
		appHeader.setHeaderText("Email");
		Button save = (Button) findViewById(R.id.savebtn);
		save.setOnClickListener(this);

		Button cancel = (Button) findViewById(R.id.cacnelbtn);
		cancel.setOnClickListener(this);

		email = (EditText) findViewById(R.id.email_edit);

	}

	public void onBackPressed() {
		if (fromactivity.equals("Home"))
			finish();
		else
			MoreActivityGroup.moreActivityGroup.back();
	}

	@Override
	protected void notifyCars() {

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.savebtn) {
			email_text = email.getText().toString();

			if (ViperApplication.sHasNetwork) {
				if (email_text
						.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]+")) {

					emailAddress = new EmailAdress();
					emailAddress.execute();
				} else {
					if (fromactivity.equals("Home")) {
						sDialogTitle = "Email";
						sDialogMessage = "The email address format you have entered is invalid.";
						showDialog(66);
					} else {
						sDialogTitle = "Email";
						sDialogMessage = "The email address format you have entered is invalid.";
						showDialog(67);
					}
				}

			} else {
				if (fromactivity.equals("Home")) {
					sDialogMessage = getString(R.string.offline_message);
					showDialog(72);
				} else {
					sDialogMessage = getString(R.string.offline_message);
					showDialog(0);
				}
			}
		} else if (v.getId() == R.id.cacnelbtn) {
			if (fromactivity.equals("Home"))
				finish();
			else
				MoreActivityGroup.moreActivityGroup.back();
		}
	}

	class EmailAdress extends AsyncTask<Void, Void, ErrorResponse> {

		@Override
		protected void onPreExecute() {
			// Outside Home the progress dialog is shown on the parent activity.
			if (fromactivity.equals("Home"))
				progressDialog = ProgressDialog.show(Email.this,
						"Email Register",
						"Registering your Email.\nPlease wait...");
			else
				progressDialog = ProgressDialog.show(getParent(),
						"Email Register",
						"Registering your Email.\nPlease wait...");
			super.onPreExecute();
		}

		@Override
		protected ErrorResponse doInBackground(Void... params) {
			// Returns null for empty text or when offline; onPostExecute then only closes the
			// progress dialog.
			ErrorResponse errorResponse = null;
			if (!TextUtils.isEmpty(email_text)) {
				mailArrayList.add(email_text.toString());
				// The network is checked again on the worker thread; the offline dialog is posted
				// with runOnUiThread because dialogs must be shown from the UI thread.
				if (ViperApplication.sHasNetwork) {
					errorResponse = ServerCommunication.getInstance()
							.ContactEmail(mailArrayList);
				} else {
					runOnUiThread(new Runnable() {
						public void run() {
							if (fromactivity.equals("Home")) {
								sDialogMessage = getString(R.string.offline_message);
								showDialog(72);
							} else {
								sDialogMessage = getString(R.string.offline_message);
								showDialog(0);
							}
						}
					});
				}
			}
			return errorResponse;

		}

		@Override
		protected void onPostExecute(ErrorResponse result) {
			// Closed before the cancel check, so the dialog closes even for a cancelled task.
			progressDialog.dismiss();
			if (!isCancelled()) {
				if (result != null) {
					// Code 0 shows the referral message and any other code the default error; the
					// dialog id is 69 from Home and 67 otherwise.
					if (result.code == 0) {

						if (fromactivity.equals("Home")) {
							sDialogTitle = "Referral Contact";
							sDialogMessage = getString(R.string.referalpage);
							showDialog(69);
						} else {
							sDialogTitle = "Referral Contact";
							sDialogMessage = getString(R.string.referalpage);
							showDialog(67);
						}

					}

					else {
						if (fromactivity.equals("Home")) {
							sDialogTitle = "Referral Contact";
							sDialogMessage = getString(R.string.default_bad_error_code);
							showDialog(69);
						} else {
							sDialogTitle = "Referral Contact";
							sDialogMessage = getString(R.string.default_bad_error_code);
							showDialog(67);
						}
					}

				}
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Only a "success" action (in any case) on a screen opened from "More" steps back through
	 * MoreActivityGroup; every other combination finishes the activity.
	 */
	@Override
	public void doAction(String action) {
		if (action.equalsIgnoreCase("success")
				&& fromactivity.equals("More")) {
			MoreActivityGroup.moreActivityGroup.back();
		}
		else {
			Email.this.finish();
		}
	}

	@Override
	protected void loginSetUp() {
		
	}
}
