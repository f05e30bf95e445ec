/*
 * Shows the details of one location, a parked car or the user's own position, built from the
 * intent extras latitude, longitude, address and notes. initializeView fills the screen and starts
 * a background thread that looks up up to three address lines and a static map image, then posts
 * both to the UI thread. onClick sends each tapped row to a bookmark save, a managed dialog
 * (picture, notes, share) or a directions broadcast. A receiver registered in onCreate and
 * unregistered in onDestroy hides the contacts and share rows when a "booleanExtra" broadcast
 * arrives.
 */
package com.library.directed.android.carfinder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.library.directed.android.HomeTab;
import com.library.directed.android.R;
import com.library.directed.android.modelclass.PreviousHistoryData;
import com.library.directed.android.track.TrackDatabase;
import com.library.directed.android.utils.AppHeader;
import com.library.directed.android.utils.AppUtils;
import com.library.directed.android.utils.BitmapUtils;
import com.library.directed.android.utils.Helper;
import com.library.directed.android.utils.MapUtils;
import com.library.directed.android.utils.MoreActivityGroup;
import com.library.directed.android.utils.ViperActivity;

import java.util.ArrayList;

public class MyCarDetails extends ViperActivity implements View.OnClickListener {

	RelativeLayout contacts;
	RelativeLayout viewpicture;
	RelativeLayout viewnote;
	RelativeLayout relativelayout;
	RelativeLayout share;
	RelativeLayout bookmarks;
	
	/**
	 * Loaded once in onCreate; while it is null, tapping the picture row only shows a "No Pic"
	 * toast.
	 */
	private Bitmap sThumbnail = null;
	TextView myTextView, address;
	/**
	 * Kept as the raw string extras; they are joined into "lat,lng" text for the map URL,
	 * bookmarks and shared links, and parsed with Double.valueOf only for the address lookup.
	 */
	String latitude, longitude;
	TextView bookMarksText;
	/**
	 * Written by the background thread and then read inside the Runnable it posts, so the UI side
	 * reads it only after the lookup has finished.
	 */
	String addressText = "";
	/**
	 * Inflated on the first picture tap and reused after that; dialog 0 uses it as its content
	 * view.
	 */
	private View mView = null;
	private GetChosenAction getChosenAction;
	private String mNotes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_car);

		initializeView();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("booleanExtra");
		getChosenAction = new GetChosenAction();
		registerReceiver(getChosenAction, intentFilter);

		// Runs after initializeView, so the lookup thread is already running when the thumbnail is
		// fetched.
		sThumbnail = Helper.getInstance(getApplicationContext()).getRecentParkedPicture(getApplicationContext());

		return;
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate, so the receiver is removed before the
		// activity goes away.
		unregisterReceiver(getChosenAction);
		super.onDestroy();
	}

	private void initializeView() {
		
		contacts=(RelativeLayout)findViewById(R.id.Contacts);
        contacts.setOnClickListener(this);
        
		address = (TextView) findViewById(R.id.address);
		bookmarks = (RelativeLayout) findViewById(R.id.Bookmarks);
		bookmarks.setOnClickListener(this);
		viewpicture = (RelativeLayout) findViewById(R.id.viewpicture);
		viewnote = (RelativeLayout) findViewById(R.id.viewnote);
		relativelayout = (RelativeLayout) findViewById(R.id.relativeLayout03);
		contacts=(RelativeLayout)findViewById(R.id.Contacts);
      contacts.setOnClickListener(this);
		appHeader = (AppHeader) findViewById(R.id.AppHeader);
		appHeader.setBackgroundResource(R.drawable.smartpark);
        myTextView = (TextView) findViewById(R.id.mytext);
        latitude = getIntent().getStringExtra("latitude");
		longitude = getIntent().getStringExtra("longitude");
		// When the extra is absent the default true applies, giving the "My Car" layout; false
		// switches to "Me" and hides the directions, picture and note rows.
		boolean toBeShown = getIntent().getBooleanExtra("show_direction_option", true);
		if (toBeShown) {
			((RelativeLayout)findViewById(R.id.directions_to_here)).setOnClickListener(this);
			((RelativeLayout)findViewById(R.id.directions_from_here)).setOnClickListener(this);
			viewpicture.setOnClickListener(this);
			viewnote.setOnClickListener(this);
			myTextView.setText("My Car");			
		} else {
			myTextView.setText("Me");
			relativelayout.setVisibility(View.GONE);
			((RelativeLayout)findViewById(R.id.directions_to_here)).setVisibility(View.GONE);
			((RelativeLayout)findViewById(R.id.directions_from_here)).setVisibility(View.GONE);
			viewpicture.setVisibility(View.GONE);
			viewnote.setVisibility(View.GONE);
		}

		String addressData = getIntent().getStringExtra("address");

		// An address such as "1 Main St, Springfield" is shown as two lines, "1 Main St" and "
		// Springfield".
		if (TextUtils.isEmpty(addressData)) {
			addressData = "";
		} else {
			addressData = addressData.replace(",", "\n");
		}

		address.setText(addressData);
		share = (RelativeLayout) findViewById(R.id.Share);
		share.setOnClickListener(this);

		// Resolve the address and load the static map image off the UI thread
		new Thread(new Runnable() {

			@Override
			public void run() {

				// The lookup runs only when the intent supplied an address, so with no address the
				// label falls through to the not-available text below.
				if (!TextUtils.isEmpty(address.getText().toString())) {
					ArrayList<String> addressData = MapUtils.getMapUtilsObject(
							getApplicationContext()).getAddress(
							Double.valueOf(latitude),
							Double.valueOf(longitude));
					if (addressData != null && addressData.size() > 0) {

						// With five address lines returned, only the first three are appended,
						// each followed by a newline.
						int index = Math.min(addressData.size(), 3);
						for (int i = 0; i < index; i++) {
							addressText = addressText.concat(addressData.get(i)
									+ "\n");
						}
					}
				}

				// Requests a 100x100 roadmap tile at zoom 15, centred on the raw latitude and
				// longitude strings.
				Bitmap bitmap = new BitmapUtils()
						.loadImage("http://maps.google.com/maps/api/staticmap?center="
								+ latitude
								+ ","
								+ longitude
								+ "&zoom=15&size=100x100&maptype=roadmap&sensor=true");

				// View changes must happen on the UI thread, so the bitmap and text are applied
				// from a posted Runnable.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						if (bitmap != null) {
							((ImageView) findViewById(R.id.map_location))
									.setImageBitmap(bitmap);
						}
						// The looked-up lines replace the comma-split intent address; if the
						// lookup returned nothing, the not-available string is shown instead.
						if (!TextUtils.isEmpty(addressText)) {
							address.setText(addressText);
						} else {
							address.setText(getString(R.string.not_available_full));
						}
					}
				});
			}
		}).start();

		return;
	}

	@Override
	protected void loginSetUp() {

	}

	@Override
	protected void notifyCars() {

	}

	@Override
	public void onClick(View view) {

		int viewId = view.getId();

		if (viewId == R.id.Contacts) {
			// Build.VERSION.SDK is a string, so it is parsed to compare the API level; level 4 and
			// below only get a toast.
			if (Integer.parseInt(Build.VERSION.SDK) <= 4) {
				Toast.makeText(getApplicationContext(), "Not Supported",
						Toast.LENGTH_LONG).show();
			} else {
				// The contacts dialog opens only once the address label holds real text, not the
				// not-available string.
				if(address.getText().equals(getString(R.string.not_available_full))) {
					AppUtils.ToastUtils("Address "+ getString(R.string.not_available_full));	
				}		
				else
				{
					showDialog(21);
				}
			}
		} else if (viewId == R.id.Share) {
			showDialog(20);
		} else if (viewId == R.id.Bookmarks) {
			// The address rows are saved with the intent's address (commas turned into line
			// breaks), not the looked-up lines shown on screen.
			if(TextUtils.isEmpty(address.getText()) || address.getText().equals(getString(R.string.not_available_full))) {
				AppUtils.ToastUtils("Address "+ getString(R.string.not_available_full));	
			} else {
				PreviousHistoryData previousHistoryData = new PreviousHistoryData();
				previousHistoryData.address = getIntent().getStringExtra("address").replace(",", "\n");
				previousHistoryData.alertType = 4;
				// The point is stored as "lat,lng" text, as the other saved addresses are.
				previousHistoryData.geoPoint = latitude + "," + longitude;
				previousHistoryData.startDate = "";				
				TrackDatabase.getInstance(getApplicationContext()).saveAddress(previousHistoryData);
				Toast.makeText(this, "Bookmark added", Toast.LENGTH_SHORT).show();
			}
		} else if (viewId == R.id.viewpicture) {
			if (sThumbnail != null) {

				if (mView == null) {
					LayoutInflater layoutInflator = LayoutInflater.from(getApplicationContext());
					mView = layoutInflator.inflate(R.layout.view_pic,
							null);
				}

				((ImageView) mView.findViewById(R.id.ImageView01))
						.setImageBitmap(sThumbnail);

				showDialog(0);
			} else {
				Toast.makeText(getApplicationContext(), "No Pic",
						Toast.LENGTH_SHORT).show();
			}
		} else if (viewId == R.id.viewnote) {
			// The notes are read again on each tap so that onCreateDialog and onPrepareDialog see
			// the current value.
			mNotes = getIntent().getStringExtra("notes");
			AppUtils.writeLog("Noteeees1"+mNotes);
			if (TextUtils.isEmpty(mNotes)) {
				AppUtils.ToastUtils("No notes");
			} else {
				showDialog(1);
			}
		} else if (viewId == R.id.directions_to_here) {
			sendRouteDirections("directions_to_here");
		} else if (viewId == R.id.directions_from_here) {
			sendRouteDirections("directions_from_here");
		}
	}

	/**
	 * Runs each time a managed dialog is shown, while onCreateDialog runs only the first time, so
	 * the picture view and the notes text are set again here.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		switch (id) {
		case 0:
			if (mView != null) {
				((AlertDialog) dialog).setView(mView);
			}
			break;

		case 1:
			if (mNotes!=null) {
				((TextView) ((AlertDialog) dialog)
						.findViewById(R.id.TextView01)).setText(mNotes);
			}
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id) {

		Dialog dialog = null;

		switch (id) {
		
		case 0: {
			AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
			builder.setMessage("Pic")
					.setView(mView)
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog,
										final int which) {
									dismissDialog(id);
								}
							});
			dialog = builder.create();

			break;
		}

		case 1: {
			View customDialogue = LayoutInflater.from(getApplicationContext()).inflate(R.layout.notes_dialog, null);
			TextView message = (TextView) customDialogue.findViewById(R.id.TextView01);
			Button okButton = (Button) customDialogue.findViewById(R.id.Button01);
			message.setText(mNotes);
			AppUtils.writeLog("Noteeees2"+mNotes);
			okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					dismissDialog(id);
				}
			});

			dialog = new AlertDialog.Builder(getParent()).setView(customDialogue).create();

			break;
		}

		case 20: {
			final CharSequence[] items = { "Send Email", "Send Message",
					"Cancel" };
			
			final String sent_from = getString(R.string.Smartparkmail);
			dialog = new AlertDialog.Builder(getParent())
					.setTitle("")
					.setItems(items,
							new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,
										final int item) {
									String latLong = latitude + "," + longitude;
									String carName = "";
									// A car name, followed by a blank line, is added only when a
									// session id is set.
									if (!TextUtils.isEmpty(HomeTab.sessionid)) {
										carName = String.format("%s\n\n", Helper.getInstance(getApplicationContext()).getSelectedDevice(3));
									}
									switch (item) {
									case 0:
										if (!TextUtils.isEmpty(latLong)) {
											// With carName "Car A\n\n", the mail body is that
											// name, then the maps link with the coordinates, a
											// blank line and the sender text.
											String data = String.format("%shttp://maps.google.com/maps?q="+ latLong + "\n\n"+sent_from, carName);
											final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
											emailIntent.setType("plain/text");
											emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Dude, here's my car");
											emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, data);
											startActivity(Intent.createChooser(emailIntent,null));
										}
										break;
									case 1:
										if (!TextUtils.isEmpty(latLong)) {
											// In the SMS text an empty carName becomes one
											// newline; otherwise a newline goes before it, so the
											// name sits on its own line under the greeting.
											if (TextUtils.isEmpty(carName)) {
												carName += "\n";
											} else {
												carName = "\n" + carName;
											}
											String data = String.format("Dude, here's my car \n%shttp://maps.google.com/maps?q="+ latLong + "\n\n"+sent_from, carName);
											Intent smsIntent = new Intent(Intent.ACTION_VIEW);
											smsIntent.putExtra("sms_body", data);
											smsIntent.setType("vnd.android-dir/mms-sms");
											startActivity(smsIntent);
										}
										break;
									case 2:
										// Dismissing with the captured id closes this share
										// dialog, dialog 20.
										dismissDialog(id);
										break;
									}
								}
							}).create();

			break;
		}
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public void doAction(String addressData) {

		switch (Integer.parseInt(addressData)) {

		case 0:

			Intent adddContactsIntent = new Intent(this, AddContacts.class);
			adddContactsIntent.putExtra("operation","new");
			adddContactsIntent.putExtra("address", getIntentData());
			AppUtils.writeLog("Address@@" + addressData);
			// The screen is swapped through AppUtils.replaceActivity instead of startActivity, and
			// the raw address extra goes with it.
			AppUtils.getAppUtilsObject().replaceActivity("Alert",
					0, adddContactsIntent);

			break;

		case 1:
			final Intent intent = new Intent(this, ViewContact.class);
			intent.putExtra("operation","new");
			intent.putExtra("address", getIntentData());

			AppUtils.writeLog("Intent passed for view contact");
			AppUtils.getAppUtilsObject().replaceActivity("Alert",
					0, intent);

			break;

		default:
			break;

		}

	}

	/**
	 * Returns the address extra as received, with commas kept, or null when the extra is absent.
	 */
	private String getIntentData() {

		String address = getIntent().getStringExtra("address");
		return (address);
	}
	
	/**
	 * Registered without a handler, so onReceive runs on the main thread and can change the views
	 * directly.
	 */
	public class GetChosenAction extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("booleanExtra")) {
				contacts.setVisibility(View.INVISIBLE);
				share.setVisibility(View.INVISIBLE);
			}
		}

	}

	/**
	 * Goes back in the activity group first, then broadcasts "getGeoPoint" with
	 * "directions_to_here" or "directions_from_here" as its string extra.
	 */
	private void sendRouteDirections(String data) {
		MoreActivityGroup.moreActivityGroup.back();
		Intent broadcast = new Intent();
		broadcast.putExtra("stringExtra", data);
		broadcast.setAction("getGeoPoint");
		sendBroadcast(broadcast);
		AppUtils.writeLog("broadcast sent");
	}
}
