/*
 * Activity with no content view that exists to show a dialog: onCreate opens dialog 0, whose
 * message cycles through the demo strings. "Tell me more" launches QRLink with a URL through
 * AppUtils, and "Maybe later" finishes the activity. Dialog 1 is an Ok dialog built from
 * mDialogTitle and mDialogMessage that also finishes on confirm.
 */
package com.library.directed.android.homealarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Window;

import com.library.directed.android.R;
import com.library.directed.android.newreader.QRLink;
import com.library.directed.android.utils.AppUtils;

public class CustomDialogue extends Activity {
	private int mDemoCount = 0;
	private String[] mDemoString;
	Resources resources;
	String[] mailto;
	private String mDialogTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, which is why this runs
		// ahead of everything else.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDemoString = getResources().getStringArray(R.array.demo_string);
		resources = getResources();
		mailto = resources.getStringArray(R.array.homecontrolmail);
		// There is no content view, so this dialog is the activity's whole interface.
		showDialog(0);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {

		case 0:
			// Post-increment with modulo 3 cycles the index 0, 1, 2, 0: the first showing uses 0
			// and the fourth uses 3 % 3 = 0, so demo_string needs at least three entries.
			int index = mDemoCount++ % 3;
			((AlertDialog) dialog).setMessage(mDemoString[index]);
			break;

		case 1:
			((AlertDialog) dialog).setMessage(mDialogMessage);
			break;
		}
		super.onPrepareDialog(id, dialog);
	}

	private String mDialogMessage;

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 0:
			// An empty message is set at build time so that onPrepareDialog has a message to
			// replace with the demo string.
			AlertDialog adb = new AlertDialog.Builder(this).setMessage("")
					.setPositiveButton("Tell me more",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									try {

										Intent tellmeMorelink = new Intent(
												CustomDialogue.this,
												QRLink.class);
										tellmeMorelink.putExtra("fromactivity",
												getString(R.string.custom_dialog));
										tellmeMorelink.putExtra(
												"tellmeMoreURI",
												getString(R.string.url_tell_me_more));
										AppUtils.getAppUtilsObject()
												.replaceActivity("tellmeMorelink",
														0, tellmeMorelink);

									} catch (ActivityNotFoundException exception) {
										// A failed launch is only logged, and unlike the negative
										// button, this branch never calls finish.
										exception.printStackTrace();
									}

								}
							})
					.setNegativeButton("Maybe later",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									CustomDialogue.this.finish();
								}
							}).create();
			return adb;
		case 1:
			// The title is read only here, at creation, while onPrepareDialog refreshes just the
			// message on later showings.
			adb = new AlertDialog.Builder(this).setTitle(mDialogTitle)
					.setMessage(mDialogMessage)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							CustomDialogue.this.finish();

						}
					}).create();
			return adb;

		}

		return super.onCreateDialog(id);
	}
}
