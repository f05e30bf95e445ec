package com.library.directed.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * Four digit passcode screen, used two ways.
 * <ul>
 * <li>Lock: RootTab starts it with a Bundle under Intent.EXTRA_INTENT holding siteURL
 * "fromscreen1" and pwd, the stored passcode. The right code starts RootTab again with
 * IS_FROM_SECURITY_LOCK set; a wrong one is cleared and reported.</li>
 * <li>Set: SettingsNew starts it for a result with no extras. The code is entered twice; when both
 * match it is saved as the default preference "password" and RESULT_OK is returned.</li>
 * </ul>
 */
public class SecurityLock extends Activity implements View.OnClickListener {

	private static final int PASSCODE_LENGTH = 4;
	private static final int MESSAGE_DIALOG = 1;

	private final int[] digitButtons = { R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4,
			R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9 };
	private final int[] digitFields = { R.id.p1, R.id.p2, R.id.p3, R.id.p4 };

	/** The stored passcode in lock mode, null in set mode. */
	private String storedPasscode;
	/** In set mode, the first entry while waiting for its confirmation. */
	private String firstEntry;
	private StringBuilder entered = new StringBuilder();
	private TextView title;
	private String dialogTitle, dialogMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lock);

		Bundle lockData = getIntent().getBundleExtra(Intent.EXTRA_INTENT);
		if (lockData != null && "fromscreen1".equals(lockData.getString("siteURL"))) {
			storedPasscode = lockData.getString("pwd");
		}

		title = (TextView) findViewById(R.id.pwdtitle);
		title.setText(storedPasscode != null ? "Enter Passcode" : "Set Passcode");

		for (int id : digitButtons) {
			findViewById(id).setOnClickListener(this);
		}
		findViewById(R.id.backsp).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.backsp) {
			if (entered.length() > 0) {
				entered.deleteCharAt(entered.length() - 1);
			}
		} else {
			for (int digit = 0; digit < digitButtons.length; digit++) {
				if (v.getId() == digitButtons[digit] && entered.length() < PASSCODE_LENGTH) {
					entered.append(digit);
				}
			}
		}
		showEntered();
		if (entered.length() == PASSCODE_LENGTH) {
			codeEntered(entered.toString());
		}
	}

	/** Marks as many fields as digits entered; the digits themselves are not shown. */
	private void showEntered() {
		for (int index = 0; index < digitFields.length; index++) {
			((TextView) findViewById(digitFields[index])).setText(index < entered.length() ? "\u2022" : "");
		}
	}

	private void codeEntered(String code) {
		entered.setLength(0);
		showEntered();
		if (storedPasscode != null) {
			if (code.equals(storedPasscode)) {
				Intent rootTab = new Intent(this, RootTab.class);
				rootTab.putExtra("IS_FROM_SECURITY_LOCK", true);
				startActivity(rootTab);
				finish();
			} else {
				showMessage("Incorrect Passcode", "The passcode entered is not correct. Please try again.");
			}
		} else if (firstEntry == null) {
			firstEntry = code;
			title.setText("Confirm Passcode");
		} else if (code.equals(firstEntry)) {
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
					getApplicationContext()).edit();
			editor.putString("password", code);
			editor.commit();
			setResult(RESULT_OK);
			finish();
		} else {
			firstEntry = null;
			title.setText("Set Passcode");
			showMessage("Passcode Mismatch", "The passcodes entered do not match. Please enter the new passcode again.");
		}
	}

	private void showMessage(String messageTitle, String message) {
		dialogTitle = messageTitle;
		dialogMessage = message;
		showDialog(MESSAGE_DIALOG);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == MESSAGE_DIALOG) {
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.lock_dialog);
			dialog.findViewById(R.id.Button02).setVisibility(View.GONE);
			dialog.findViewById(R.id.Button03).setVisibility(View.GONE);
			((Button) dialog.findViewById(R.id.Button01)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			return dialog;
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		if (id == MESSAGE_DIALOG) {
			((TextView) dialog.findViewById(R.id.alertTitle)).setText(dialogTitle);
			((TextView) dialog.findViewById(R.id.TextView01)).setText(dialogMessage);
		}
		super.onPrepareDialog(id, dialog);
	}
}
