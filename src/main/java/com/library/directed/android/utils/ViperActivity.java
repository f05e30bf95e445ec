/*
 * Abstract base for the app's screens that builds and refreshes numbered dialogs, runs server
 * calls off the UI thread, and manages Bluetooth discovery and pairing. Subclasses supply
 * doAction, loginSetUp and notifyCars, and most dialog buttons pass their outcome to doAction as a
 * string, so each subclass decides what an answer means. Dialog text travels through the shared
 * fields sDialogTitle and sDialogMessage. Callers must set them before showDialog, because
 * onCreateDialog reads them once and onPrepareDialog copies them in again on each later show. For
 * Bluetooth, registerForBTReceiver and listBTDevicesInRange fill mArrayAdapter, a tap in dialog 20
 * calls processBT to connect, and mParentHandler's connected message calls saveBluetoothDatainDB
 * to record the car.
 */
package com.library.directed.android.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.library.directed.android.CarTab;
import com.library.directed.android.DealerBuy;
import com.library.directed.android.HomeTab;
import com.library.directed.android.R;
import com.library.directed.android.RootTab;
import com.library.directed.android.TabHost;
import com.library.directed.android.ViperApplication;
import com.library.directed.android.bluetooth.BluetoothService;
import com.library.directed.android.carfinder.MakeANote;
import com.library.directed.android.constants.Databaseconstants;
import com.library.directed.android.modelclass.Cars;
import com.library.directed.android.modelclass.ErrorResponse;
import com.library.directed.android.motorclub.MotorClubMain;
import com.library.directed.android.motorclub.MotorClubMenu;
import com.library.directed.android.track.TrackDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;

/**
 * Implements DialogInterface.OnClickListener so that this activity can be passed as a button
 * listener; its onClick only dismisses, which gives plain Ok, Cancel and No buttons a close-only
 * behaviour.
 */
public abstract class ViperActivity extends Activity implements
		DialogInterface.OnClickListener {

	/**
	 * Holds the last LogincDAS task started from dialog 93's Ok button; a new task is created on
	 * each press because an AsyncTask instance can execute only once.
	 */
	private LogincDAS logincDAS1;
	/**
	 * Shared title text, set before showDialog; onCreateDialog reads it on the first build and
	 * onPrepareDialog on each show, and the input dialogs use it as the field label instead of a
	 * title.
	 */
	protected String sDialogTitle;
	/**
	 * Shared message text; depending on the dialog id it is the alert body, the URL loaded into
	 * the terms web view (6), or the value prefilled into an input field (25, 26, 79, 94, 96, 97).
	 */
	protected String sDialogMessage;
	/**
	 * Must be set by a subclass before dialog 6's Accept is pressed, because the worker thread
	 * there reads its text to store the login id and mark the login row.
	 */
	protected EditText userNameEditText;
	protected NewMoreMenu newMoreMenu;

	protected AppHeader appHeader;
	/**
	 * Current brand name; dialog 23 reads it to preselect its spinners, so it must be non-null
	 * before that dialog is first created, and Ok writes the chosen name back here.
	 */
	protected String brand;

	/**
	 * Backing array for ServiceProvider; it must be assigned before dialog 27 is shown, since
	 * getCount reads its length.
	 */
	protected String[] carriers;
	protected ServiceProvider serviceProvider = new ServiceProvider();
	/**
	 * Both progress dialogs are closed in onPause through dismissPopUp so neither is left showing
	 * over a paused screen.
	 */
	protected ProgressDialog progressDialog;
	/**
	 * Created by mParentHandler when a connection starts and dismissed when the connected or the
	 * failed message arrives.
	 */
	protected ProgressDialog bluetoothProgressDialog;
	/**
	 * Assigned when dialog 6 is built; the inner WebViewClient shows and hides it, null-checked
	 * there because that client can run before dialog 6 exists.
	 */
	private ProgressBar webViewProgressBar;
	/**
	 * Chooses the branch taken in saveBluetoothDatainDB and is reset to an empty string after each
	 * completed save.
	 */
	protected String bluetoothVehicleType;
	/**
	 * The default adapter, or null on hardware without Bluetooth; blutoothConnectionCheck tests it
	 * for null before use.
	 */
	protected BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
			.getDefaultAdapter();
	/**
	 * A plain list of discovered devices in the order found; row positions in
	 * BluetoothDevicesAdapter and the btAddress index both point into it, so its order must hold
	 * between a tap and saveBluetoothDatainDB.
	 */
	protected ArrayList<BluetoothDevice> mArrayAdapter = new ArrayList<BluetoothDevice>();
	/**
	 * Presents mArrayAdapter in dialog 20's list view.
	 */
	protected BluetoothDevicesAdapter bluetoothDevicesAdapter = new BluetoothDevicesAdapter();
	/**
	 * Non-null only while the Bluetooth receiver is registered; registerForBTReceiver and
	 * unregisterBTReceiver use it as the registration flag.
	 */
	protected BlueToothReceiver mReceiver;
	/**
	 * Receiver for the app's login, logout, image and car broadcasts; registered by
	 * registerListener and released in onDestroy.
	 */
	protected AlertsBroadCastReceiver alertsBroadCastReceiver;
	/**
	 * Progress bar of whichever list dialog, 20 or 27, was built last; BlueToothReceiver shows and
	 * hides it as discovery starts and finishes.
	 */
	protected ProgressBar blueToothProgressBar;
	/**
	 * Only read to word the connecting message in mParentHandler; when it is empty the generic
	 * text is shown.
	 */
	private String bluetoothDeviceName;

	/**
	 * Fixed text for dialog 8, so that dialog needs no shared fields.
	 */
	String login_failed = "User name and or password was incorrect. Please re-enter the user name and password";
	String lockSuccessDialog = "Lock Command received at vehicle. Saving parking spot to memory.";

	/**
	 * Runs before every show of a managed dialog, including cached ones, and copies the current
	 * shared title and message into the cached instance so a reused id shows fresh text. Ids
	 * without a case keep whatever they were built with; the base call at the end lets the
	 * framework finish its own preparation.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		switch (id) {

		// Ids 0, 12 and 69 are built as AlertDialogs, so the cast holds; only message and title
		// are refreshed.
		case 0:
		case 12:
		case 69:
			((AlertDialog) dialog).setMessage(sDialogMessage);
			((AlertDialog) dialog).setTitle(sDialogTitle);
			break;

		// Refreshes the Yes/No question of dialog 1 so a later show can ask something different.
		case 1:
			((AlertDialog) dialog).setTitle(sDialogTitle);
			((AlertDialog) dialog).setMessage(sDialogMessage);
			break;

		// The terms dialog reloads the URL held in sDialogMessage on every show; an empty message
		// leaves the page from the previous show in place.
		case 6:
			WebView webview_Terms = (WebView) dialog
					.findViewById(R.id.tc);
			webview_Terms.setWebViewClient(new WebViewClient());
			if (!TextUtils.isEmpty(sDialogMessage)) {
				webview_Terms.loadUrl(sDialogMessage);
			}
			break;

		// Dialog 13 is a plain Dialog with a custom layout, so it is filled through view lookups
		// rather than AlertDialog setters.
		case 13:
			Button okButton = (Button) dialog.findViewById(R.id.Button01);
			// When ServerCommunication reports active, the camera row and its image are made
			// visible as well; otherwise only the Ok button is.
			if (ServerCommunication.isActive()) {
				okButton.setVisibility(View.VISIBLE);
				getSharedPreferences("carFinder", 0);
				SharedPreferences prefs = getSharedPreferences("credentials", 0);
				boolean isUserConfirmation = prefs.getBoolean(
						"userconfirmation", false);
				// With the userconfirmation preference on, the dialog closes itself after about
				// five seconds; the timer ticks each second but ignores the ticks.
				if (isUserConfirmation) {
					okButton.setVisibility(View.VISIBLE);
					final Dialog dialog_Ok = dialog;
					// 5000 ms total with a 1000 ms interval, so onFinish runs once roughly five
					// seconds after start.
					CountDownTimer aCountDownTimer = new CountDownTimer(5000,
							1000) {
						@Override
						public void onTick(long millisUntilFinished) {
						}

						@Override
						public void onFinish() {
							// Skipped when the user has already closed the dialog within those
							// five seconds.
							if (dialog_Ok.isShowing())
								dismissDialog(13);
						}
					};
					aCountDownTimer.start();
				} else {
					okButton.setVisibility(View.VISIBLE);
				}
				LinearLayout cameralayout = (LinearLayout) dialog
						.findViewById(R.id.LinearLayout03);
				cameralayout.setVisibility(View.VISIBLE);
				ImageView image = (ImageView) dialog
						.findViewById(R.id.ImageView02);
				image.setVisibility(View.VISIBLE);
			} else {
				okButton.setVisibility(View.VISIBLE);
			}

			((TextView) dialog.findViewById(R.id.alertTitle))
					.setText(sDialogTitle);
			break;

		case 16:
			((AlertDialog) dialog).setMessage(sDialogMessage);
			break;

		// Each show of the device list restarts discovery: the old receiver is removed, a fresh
		// one registered, a new scan started, and the previous results cleared so stale devices do
		// not reappear.
		case 20:
			unregisterBTReceiver();
			registerForBTReceiver();
			listBTDevicesInRange();
			
			// Clearing after startDiscovery still comes in time, because found-device broadcasts
			// are delivered on the main thread, which is busy running this method until it
			// returns.
			if ((mArrayAdapter != null) && !mArrayAdapter.isEmpty()) {
				mArrayAdapter.clear();
			}
			// Invalidating makes the list redraw from the now empty device list.
			bluetoothDevicesAdapter.notifyDataSetInvalidated();
			break;

		// Email editor: the label takes the title, and a non-empty message prefills the field;
		// otherwise the hint is blanked and the field keeps its earlier text.
		case 25:
			TextView emailTextView = (TextView) dialog
					.findViewById(R.id.username_view);
			EditText emailEditText = (EditText) dialog
					.findViewById(R.id.username_edit);
			
			if (!TextUtils.isEmpty(sDialogMessage)) {
				emailTextView.setText(sDialogTitle);
				emailEditText.setText(sDialogMessage);
			} else {
				emailTextView.setText(sDialogTitle);
				emailEditText.setHint("");
			}
			break;

		// Same pattern as dialog 25 for the phone number field.
		case 26:
			TextView smsTextView = (TextView) dialog
					.findViewById(R.id.username_view);
			EditText smsEditText = (EditText) dialog
					.findViewById(R.id.username_edit);
			if (!TextUtils.isEmpty(sDialogMessage)) {
				smsTextView.setText(sDialogTitle);
				smsEditText.setText(sDialogMessage);
			} else {
				smsTextView.setText(sDialogTitle);
				smsEditText.setHint("");
			}
			break;

		case 27:
			// Redraws the provider rows from carriers, which may have changed since dialog 27 was
			// built.
			serviceProvider.notifyDataSetInvalidated();
			break;

		case 28:
			((AlertDialog) dialog).setTitle(sDialogTitle);
			((AlertDialog) dialog).setMessage(sDialogMessage);
			break;

		case 50:
			((AlertDialog) dialog).setTitle(sDialogTitle);
			((AlertDialog) dialog).setMessage(sDialogMessage);
			break;

		case 66:
			((AlertDialog) dialog).setMessage(sDialogMessage);
			((AlertDialog) dialog).setTitle(sDialogTitle);
			break;

		case 75:
			((AlertDialog) dialog).setMessage(sDialogMessage);
			((AlertDialog) dialog).setTitle(sDialogTitle);
			break;
			
		// Car name editor: refreshes label and prefilled name from the shared fields on each show.
		case 79:
			TextView carName = (TextView) dialog
			.findViewById(R.id.username_view);
			EditText carNameEditText = (EditText) dialog
			.findViewById(R.id.username_edit);
			if (!TextUtils.isEmpty(sDialogMessage)) {
				carName.setText(sDialogTitle);
				carNameEditText.setText(sDialogMessage);
			} else {
				carName.setText(sDialogTitle);
				carNameEditText.setHint("");
			}
			break;
			
		case 93:
			((AlertDialog) dialog).setMessage(sDialogMessage);
			((AlertDialog) dialog).setTitle(sDialogTitle);
			break;

		// Vehicle editor: with no message the field shows a prompt hint instead of being
		// prefilled.
		case 94:
			TextView vinLinkTextView = (TextView) dialog
			.findViewById(R.id.username_view);
			EditText vinLinkEditText = (EditText) dialog
			.findViewById(R.id.username_edit);
			
			if (!TextUtils.isEmpty(sDialogMessage)) {
				vinLinkTextView.setText(sDialogTitle);
				vinLinkEditText.setText(sDialogMessage);
			} else {
				vinLinkTextView.setText(sDialogTitle);
				vinLinkEditText.setHint("Please Enter Vehicle information");
			}
			break;

		case 95:
			((AlertDialog) dialog).setTitle(sDialogTitle);
			((AlertDialog) dialog).setMessage(sDialogMessage);
			break;

		// Only a non-empty message is applied, and removing the key listener leaves the value
		// visible but not editable; the label is left as built.
		case 96:
			TextView textViewVin_CarName_Update = (TextView) dialog
			.findViewById(R.id.username_view);
			EditText editText_Vin_CarName_update = (EditText) dialog
			.findViewById(R.id.username_edit);
			
			if (!TextUtils.isEmpty(sDialogMessage)) {
				editText_Vin_CarName_update.setText(sDialogMessage);
				editText_Vin_CarName_update.setKeyListener(null);
			} 
			break;

		// Same refresh as dialog 94 but for the text-entry layout used by dialog 97.
		case 97:
			TextView textViewVin_CarName = (TextView) dialog
			.findViewById(R.id.username_view);
			EditText editText_Vin_CarName = (EditText) dialog
			.findViewById(R.id.username_edit);
			
			if (!TextUtils.isEmpty(sDialogMessage)) {
				textViewVin_CarName.setText(sDialogTitle);
				editText_Vin_CarName.setText(sDialogMessage);
			} else {
				textViewVin_CarName.setText(sDialogTitle);
				editText_Vin_CarName.setHint("Please Enter Vehicle information");
			}
			break;

		case 98:
			((AlertDialog) dialog).setTitle(sDialogTitle);
			((AlertDialog) dialog).setMessage(sDialogMessage);
			break;

		case 99:
			((AlertDialog) dialog).setTitle(sDialogTitle);
			((AlertDialog) dialog).setMessage(sDialogMessage);
			break;

		default:
			break;
		}
		super.onPrepareDialog(id, dialog);
	}

	/**
	 * Builds each managed dialog the first time its id is shown; the framework caches the result,
	 * so values read here (shared text, brand, car name) are captured once and only
	 * onPrepareDialog can update them later. Most builders take getParent() as context, so these
	 * screens need a parent activity; an id with no case yields null.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		
		// Option lists for the share (3), contact (21) and bookmark (87) menus; the chosen index
		// selects the case in each menu's click handler.
		CharSequence[] items = { "Send Email", "Send Message", "Cancel" };
		CharSequence[] mConfigArray = { "Create Contact", "Add to existing contact",
				"Cancel" };

		CharSequence[] items_bookamrk = { "Open in Browser", "Email Link",
				"Cancel" };
		Dialog dialog = null;
		switch (id) {
		// Generic Ok alert; the Ok button uses this activity's onClick, which only closes it.
		case 0:
			dialog = new AlertDialog.Builder(getParent())
					.setMessage(sDialogMessage)
					.setPositiveButton("Ok", this)
					.setCancelable(true).setTitle(sDialogTitle)
					.create();
			break;
			
		// Yes sends "not_bt" to doAction and No sends the dialog_no string resource, so the
		// subclass can tell them apart.
		case 1:
			dialog = new AlertDialog.Builder(getParent())
					.setMessage(sDialogMessage)
					.setTitle(sDialogTitle)
					.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							doAction("not_bt");
						}
					})
					.setNeutralButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									doAction(getString(R.string.dialog_no));
								}
							}).create();
			break;
		
		// Prefilled with CarTab.deviceInfo.carName when first built only; onPrepareDialog has no
		// case 2, so later shows keep the text from that first build.
		case 2:
			LayoutInflater factory = LayoutInflater.from(this);
			final View editCarName = factory.inflate(
					R.layout.alert_dialog_single_entry, null);

			TextView carN = (TextView) editCarName
			.findViewById(R.id.username_view);
			carN.setText("Car Name");

			TextView editCarNameView = (TextView) editCarName
			.findViewById(R.id.username_edit);
			editCarNameView.setText(CarTab.deviceInfo.carName);

			dialog = new AlertDialog.Builder(getParent())
					.setTitle("Edit Car Name")
					.setView(editCarName)
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog1,
										int whichButton) {
									EditText vinNumberEditview = (EditText) editCarName
											.findViewById(R.id.username_edit);
									String enteredCarName = vinNumberEditview
											.getText().toString();
									doAction(enteredCarName);
								}
							}).setNegativeButton("Cancel", this).create();
			break;

		// Share menu: email, text message, or cancel.
		case 3:
			dialog = new AlertDialog.Builder(getParent())
					.setTitle("")
					.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
					switch (item) {
					case 0:
						// Send Email
						Intent emailIntent = new Intent(
								android.content.Intent.ACTION_SEND);
						// The chooser lets the user pick an app for the message, whose body is the
						// store link string resource.
						emailIntent.setType("plain/text");
						emailIntent.putExtra(
								android.content.Intent.EXTRA_SUBJECT,
								getString(R.string.email_subject));
						emailIntent.putExtra(
								android.content.Intent.EXTRA_TEXT,
								getString(R.string.android_market_link));
						startActivity(Intent.createChooser(emailIntent,
								null));
						break;

					// Opens the messaging app with an empty recipient and a body ending in the
					// store link string.
					case 1:
						// Send Message
						Intent sendIntent = new Intent(Intent.ACTION_VIEW);
						sendIntent.putExtra("address", "");
						sendIntent.putExtra("sms_body", "Here\ufffds a great app I thought you would like\n\n"+ getString(R.string.android_market_link));
						sendIntent.setType("vnd.android-dir/mms-sms");
						startActivity(sendIntent);
						break;

					// The Cancel item dismisses through the managed id captured as the final
					// parameter.
					case 2:
						dismissDialog(id);
						break;

					default:
						break;
					}
				}
			}).create();
			break;

		// Password change: Ok checks the network, that both fields match, and the password rules,
		// then sends the change on a worker thread and hands the numeric server result to doAction
		// as a string on the UI thread. A mismatch or rule failure reuses dialog 0 with new shared
		// text.
		case 4:
			LayoutInflater factry1 = LayoutInflater.from(this);
			final View textEntryView1 = factry1.inflate(
					R.layout.alert_dialog_text_entry, null);
			TextView textPasswordRules1 = (TextView) textEntryView1
					.findViewById(R.id.password_rules);
			textPasswordRules1.setText(Html.fromHtml(getResources().getString(
					R.string.html_password_rules)));
			dialog = new AlertDialog.Builder(getParent())
			.setTitle("Change Password")
			.setView(textEntryView1)
			.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// With no network the click does nothing further and both fields keep
							// their text.
							boolean isNetworkOn = AppUtils.checkNetworkStatus(getApplicationContext());
							if(isNetworkOn){
							EditText newPassword = (EditText) textEntryView1
									.findViewById(R.id.username_edit);
							EditText confirmNewPassword = (EditText) textEntryView1
									.findViewById(R.id.password_edit);

							String newPasswordText = newPassword
									.getText().toString();
							String confirmNewPasswordText = confirmNewPassword
									.getText().toString();
							// Equality is tested first; two empty fields are equal and then go on
							// to passwordValidation.
							if (newPasswordText.equals(confirmNewPasswordText)) {
								boolean isNewPasswordValidated = AppUtils
										.getAppUtilsObject()
										.passwordValidation(
												newPasswordText);
								if (isNewPasswordValidated) {
									final String passwordToSend = newPasswordText;
									// The network call runs off the UI thread; only doAction
									// returns through runOnUiThread, because the subclass may
									// touch views.
									new Thread(new Runnable() {
										public void run() {
											int serverResponse = changepassword(passwordToSend);
											final String data = String.valueOf(serverResponse);
											runOnUiThread(new Runnable() {
												public void run() {
													// Example: a successful change returns 0, so
													// doAction receives "0"; a request that throws
													// leaves -1 and doAction receives "-1".
													doAction(data);
												}
											});
										}
									}).start();
								} else {
									sDialogTitle = "Password Alert";
									sDialogMessage = "The password entered does not meet the security rules. Please read the security rules before changing your password.";
									showDialog(0);
								}
							} else {
								sDialogTitle = "Error Changing Password";
								sDialogMessage = "There was an error changing the password. Please make sure that passwords entered are the same and none of the fields are left blank";
								showDialog(0);
							}

							// Both fields are cleared at once, before the worker finishes, so the
							// cached dialog opens empty next time.
							newPassword.setText("");
							confirmNewPassword.setText("");
						}
						}
					})
			.setNegativeButton("Cancel", this).create();
			break;

		// Forgot-password request by user name, sent on a worker thread with the outcome shown in
		// a dialog.
		case 5:
			LayoutInflater factry = LayoutInflater.from(this);
			final View textEntryView2 = factry.inflate(
					R.layout.alert_dialog_single_entry, null);
			dialog = new AlertDialog.Builder(getParent())
			.setTitle("")
			.setView(textEntryView2)
			.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					boolean isNetworkOn = AppUtils.checkNetworkStatus(getApplicationContext());
					if(isNetworkOn){
						EditText newUserName = (EditText) textEntryView2
						.findViewById(R.id.username_edit);

						String userNameText = newUserName
						.getText().toString();
						// An empty name shows the failure text without contacting the server.
						if (TextUtils.isEmpty(userNameText)) {
							sDialogTitle = "Forgot Password Failed";
							sDialogMessage = "There was an error trying to send the forgot password command.";
							showDialog(0);
						} else {
							final String userNameToSend = userNameText;
							new Thread(new Runnable() {
								public void run() {
									// Stays -1 when the request throws, which then takes the
									// failure branch below.
									int serverResponse = -1;
									try {
										serverResponse = ServerCommunication
										.getInstance(
												getApplicationContext())
												.forgorPassword(userNameToSend);
									} catch (ClientProtocolException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}
									final int result = serverResponse;
									runOnUiThread(new Runnable() {
										public void run() {
											// 0 is treated as success; any other value is turned
											// into text by getUserFriendlyErrorMessage.
											if (result == 0) {
												sDialogTitle = "Forgot Password Succeeded";
												sDialogMessage = "You will receive an email with your new password and instructions on how to login with the new password.";
											} else {
												sDialogTitle = "Forgot Password Failed";
												sDialogMessage = AppUtils
												.getAppUtilsObject()
												.getUserFriendlyErrorMessage(
														getApplicationContext(),
														result, null);
											}

											// Result 31 shows dialog 98, whose Ok starts
											// ErrorReportDebug; every other result shows dialog 0.
											if (result == 31)
											{
												showDialog(98);
											}
											else
											{
												showDialog(0);
											}
										}
									});
								}
							}).start();
						}
					}
				}
			})
			.setNegativeButton("Cancel", this).create();
			break;

		// Terms dialog: loads the URL in sDialogMessage, cannot be cancelled, and on Accept
		// registers the device token when the tab host exists, then stores acceptance and the car
		// list on a worker thread.
		case 6:
			LayoutInflater factory1 = LayoutInflater.from(this);
			final View textEntryView3 = factory1.inflate(
					R.layout.alert_dialog_text_view, null);
			WebView webview_Terms = (WebView) textEntryView3
					.findViewById(R.id.tc);

			RelativeLayout layout = (RelativeLayout) textEntryView3
					.findViewById(R.id.main);
			webViewProgressBar = (ProgressBar) textEntryView3
					.findViewById(R.id.pb1);

			webview_Terms.setWebViewClient(new WebViewClient());
			webViewProgressBar.setVisibility(View.VISIBLE);
			layout.setBackgroundColor(Color.WHITE);
			
			// Loaded here when built; onPrepareDialog loads it again on every later show.
			webview_Terms.loadUrl(sDialogMessage);

			dialog = new AlertDialog.Builder(getParent())
			.setTitle("Terms and Conditions")
			.setView(textEntryView3)
			.setPositiveButton("Accept",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {

							webViewProgressBar.setVisibility(View.VISIBLE);

							// Token registration happens only once RootTab.tabHost has been
							// created.
							if (RootTab.tabHost != null) {
								final ServerCommunication serverCommunication = ServerCommunication
										.getInstance(getApplicationContext());
								serverCommunication.registerDeviceToken();
							}

							// Preference and database writes run on their own thread;
							// doAction("message") below runs without waiting for it, so the
							// subclass cannot assume the cars are stored yet.
							Thread mgetdevicelist = new Thread(
									new Runnable() {
										public void run() {

											SharedPreferences preferences = getSharedPreferences(
													"credentials", 0);

											SharedPreferences.Editor editor = preferences
													.edit();

											// Marks the terms as accepted and records the login id
											// taken from the user name field.
											editor.putString("terms", "yes");
											editor.putString("loginid",
													userNameEditText.getText()
															.toString());

											editor.commit();

											// Stores ViperApplication.cars under that login;
											// insertcardata also marks the first car as the
											// selected one.
											insertcardata(
													ViperApplication.cars,
													userNameEditText
															.getText()
															.toString());
											
											// Then sets loginflag on the login row for the same
											// name.
											updateflag(userNameEditText
													.getText()
													.toString());
										}
									});

							mgetdevicelist.start();

							doAction("message");
						}

					}).setCancelable(false).create();
			break;

		// Built on this activity rather than the parent and uses the fixed login_failed text.
		case 8:
			dialog = new AlertDialog.Builder(this)
			.setTitle("Login Failed")
			.setMessage(login_failed)
			.setPositiveButton("Ok",
					this).create();
			break;

		// Not cancelable, so Ok is the only way out and it always calls doAction(null).
		case 9:
			dialog = new AlertDialog.Builder(getParent()).setMessage(
					sDialogMessage).setCancelable(false).setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								doAction(null);
							}
					}).create();
			break;

		// No buttons and not cancelable; showCustomDialog closes it with a three-second timer.
		case 12:
			dialog = new AlertDialog.Builder(getParent())
					.setMessage(sDialogMessage)
					.setCancelable(false)
					.setTitle(sDialogTitle)
					.create();
			break;

		// Custom lock dialog: Ok closes it, Button02 launches the camera with request code 1, and
		// Button03 opens MakeANote with request code 4; their results arrive in this activity's
		// onActivityResult.
		case 13:
			dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.lock_dialog);
			TextView lockMessage = (TextView) dialog
					.findViewById(R.id.TextView01);
			lockMessage.setText(sDialogMessage);

			TextView titleTextView = (TextView) dialog
					.findViewById(R.id.alertTitle);
			titleTextView.setText(sDialogTitle);

			Button cancel = (Button) dialog.findViewById(R.id.Button02);
			Button takeNote = (Button) dialog.findViewById(R.id.Button03);
			Button ok = (Button) dialog.findViewById(R.id.Button01);
			final Dialog dialog_lock = dialog;
			ok.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog_lock.dismiss();
				}
			});

			cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent_Sub = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(intent_Sub, 1);
				}
			});

			takeNote.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent t = new Intent(getApplicationContext(),
							MakeANote.class);
					startActivityForResult(t, 4);
				}
			});
			break;

		// Ok calls sessionRenewal straight from the click.
		case 15:
			dialog = new AlertDialog.Builder(getParent())
					.setMessage(sDialogMessage)
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									sessionRenewal();
								}
							})
					.setCancelable(true).setTitle(sDialogTitle)
					.create();
			break;

		// YES calls doAction(null); NO only closes through this activity's onClick.
		case 16:
			dialog = new AlertDialog.Builder(getParent())
					.setMessage(sDialogMessage)
					.setCancelable(false)
					.setPositiveButton("YES",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						doAction(null);
					}
			}).setNegativeButton("NO", this).create();
			break;

		// Learn More closes the dialog, steps the more-tab group back, and opens DealerBuy only
		// when the network is up; the other button just steps back.
		case 19:
			AlertDialog.Builder advertBuilder = new AlertDialog.Builder(
												getParent());
			
			dialog = advertBuilder
					.setMessage(
									"SmartStart: Remote Starter. Weatherman. Mind Reader.")
					.setCancelable(false)
					.setPositiveButton("Learn More",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,int which) {
									dismissDialog(19);

									MoreActivityGroup.moreActivityGroup.back();

									if (AppUtils
											.checkNetworkStatus(getParent())) {

										Intent web = new Intent(getParent(),
												DealerBuy.class);
										
										web.putExtra("dealerbuy", "");
										
										startActivity(web);
									}
								}

							}).setNegativeButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									MoreActivityGroup.moreActivityGroup.back();
								}
							}).create();
			break;

		// Bluetooth device list over bluetoothDevicesAdapter; a tap stops discovery, stores the
		// row in btAddress, passes it to processBT as a digit string, and removes the dialog so
		// the next show rebuilds it.
		case 20:
			LayoutInflater blueToothLockInflater = LayoutInflater
					.from(getApplicationContext());
			View blueToothLockView = blueToothLockInflater.inflate(
					R.layout.bluetooth_device_names, null);
			blueToothProgressBar = (ProgressBar) blueToothLockView
					.findViewById(R.id.progressBarBluetooth);
			blueToothProgressBar.setVisibility(View.VISIBLE);

			ListView lockListView = (ListView) blueToothLockView
					.findViewById(R.id.listBTDevices);
			lockListView.setAdapter(bluetoothDevicesAdapter);

			AlertDialog.Builder lockBuilder = new AlertDialog.Builder(
					getParent());
			lockBuilder.setTitle("BlueTooth Devices");
			lockBuilder.setView(blueToothLockView);
			Dialog lockDialog = new Dialog(getParent());
			lockDialog = lockBuilder.create();
			lockListView
					.setOnItemClickListener(new ListView.OnItemClickListener() {

						public void onItemClick(AdapterView<?> arg0, View arg1,
								int position, long arg3) {
							blueToothProgressBar.setVisibility(View.GONE);

							unregisterBTReceiver();
							// btAddress must equal the row index, because saveBluetoothDatainDB
							// later reads mArrayAdapter at that index. Example: tapping the third
							// row stores 2 and calls processBT("2").
							btAddress =   Integer.valueOf(position);
							processBT(String.valueOf(position));
							
							// removeDialog drops the cached instance, unlike dismissDialog, so the
							// list and blueToothProgressBar are rebuilt on the next show.
							removeDialog(20);
						}

					});
			dialog = lockDialog;
			break;

		// Contact menu: items 0 and 1 pass "0" or "1" to doAction, item 2 dismisses.
		case 21:
			dialog = new AlertDialog.Builder(getParent()).setTitle("")
					.setItems(mConfigArray, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							switch (item) {
							case 0:
								doAction("0");
								break;
							case 1:
								doAction("1");
								break;
							case 2:
								dismissDialog(id);
								break;
							default:
								break;
							}
						}
					}).create();
			break;

		// Brand picker with two spinners: Spinner02 lists the brands, and Spinner01 lists
		// sub-brands that apply only when the brand is Autostart.
		case 23:
			LayoutInflater factoryChangeBrand = LayoutInflater.from(this.getParent());

			final View textEntryViewChangeBrand = factoryChangeBrand.inflate(
					R.layout.demo_brand_select, null, true);

			final Spinner spAstart = (Spinner) textEntryViewChangeBrand
					.findViewById(R.id.Spinner01);
			ArrayAdapter<CharSequence> autostart = ArrayAdapter
					.createFromResource(getApplicationContext(),
							R.array.autostart_brandnames,
							android.R.layout.simple_spinner_item);
			
			autostart
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			
			spAstart.setAdapter(autostart);

			final Spinner spBrand = (Spinner) textEntryViewChangeBrand
					.findViewById(R.id.Spinner02);
			ArrayAdapter<CharSequence> brands = ArrayAdapter.createFromResource(
					getApplicationContext(), R.array.brandnames,
					android.R.layout.simple_spinner_item);
			brands.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spBrand.setAdapter(brands);

			// Only the Autostart entry shows the sub-brand spinner; every other entry hides it.
			spBrand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

					if (parent.getItemAtPosition(pos).toString().equalsIgnoreCase("Astrostart")) {
						spAstart.setVisibility(View.GONE);
					} else if (parent.getItemAtPosition(pos).toString().equalsIgnoreCase("Automate")) {
						spAstart.setVisibility(View.GONE);
					} else if (parent.getItemAtPosition(pos).toString().equalsIgnoreCase("Autostart")) {
						spAstart.setVisibility(View.VISIBLE);
					} else if (parent.getItemAtPosition(pos).toString().equalsIgnoreCase("Clifford")) {
						spAstart.setVisibility(View.GONE);
					} else if (parent.getItemAtPosition(pos).toString().equalsIgnoreCase("Python")) {
						spAstart.setVisibility(View.GONE);
					} else {
						spAstart.setVisibility(View.GONE);
					}
				}

				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});

			// Maps the stored brand to spinner positions that follow the order of the brandnames
			// and autostart_brandnames array resources. Example: "Orbit" selects brand position 3
			// (Autostart) and sub-brand 4; an unknown name selects position 0 and hides the
			// sub-brand spinner.
			if (brand.equalsIgnoreCase("Astrostart")) {
				spAstart.setVisibility(View.GONE);
				spBrand.setSelection(1);
			} else if (brand.equalsIgnoreCase("Automate")) {
				spAstart.setVisibility(View.GONE);
				spBrand.setSelection(2);
			} else if (brand.equalsIgnoreCase("Autostart")) {
				spAstart.setVisibility(View.VISIBLE);
				spAstart.setSelection(0);
				spBrand.setSelection(3);
			} else if (brand.equalsIgnoreCase("Clifford")) {
				spAstart.setVisibility(View.GONE);
				spBrand.setSelection(4);
			} else if (brand.equalsIgnoreCase("Python")) {
				spAstart.setVisibility(View.GONE);
				spBrand.setSelection(5);
			} else if (brand.equalsIgnoreCase("PolarStart")) {
				spAstart.setVisibility(View.VISIBLE);
				spAstart.setSelection(1);
				spBrand.setSelection(3);
			} else if (brand.equalsIgnoreCase("Nordic Start")) {
				spAstart.setVisibility(View.VISIBLE);
				spAstart.setSelection(2);
				spBrand.setSelection(3);
			} else if (brand.equalsIgnoreCase("Command Start")) {
				spAstart.setVisibility(View.VISIBLE);
				spAstart.setSelection(3);
				spBrand.setSelection(3);
			} else if (brand.equalsIgnoreCase("Orbit")) {
				spAstart.setVisibility(View.VISIBLE);
				spAstart.setSelection(4);
				spBrand.setSelection(3);
			} else if (brand.equalsIgnoreCase("Premier Defense")) {
				spAstart.setVisibility(View.VISIBLE);
				spAstart.setSelection(5);
				spBrand.setSelection(3);
			} else if (brand.equalsIgnoreCase("prostart")) {
				spAstart.setVisibility(View.VISIBLE);
				spAstart.setSelection(6);
				spBrand.setSelection(3);
			} else if (brand.equalsIgnoreCase("Xtreme")) {
				spAstart.setVisibility(View.VISIBLE);
				spAstart.setSelection(7);
				spBrand.setSelection(3);
			} else {
				spAstart.setVisibility(View.GONE);
				spBrand.setSelection(0);
			}

			dialog = new AlertDialog.Builder(getParent())
					.setTitle("Please select a Brand Name")
					.setView(textEntryViewChangeBrand)
					.setNegativeButton("Cancel", this)
					.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
						// Choosing Autostart saves the sub-brand name as brand; any other choice
						// saves the brand name itself.
						public void onClick(DialogInterface dialog, int whichButton) {
							if (spBrand.getSelectedItem().toString()
									.equalsIgnoreCase("autostart")) {
								brand = spAstart.getSelectedItem().toString();
							} else {
								brand = spBrand.getSelectedItem().toString();
							}

							// When checkUserMode is true, loginSetUp runs; otherwise the brand is
							// only stored under carbrand in the credentials preferences.
							if (checkUserMode(HomeTab.sessionid)) {
								loginSetUp();
							} else {
								SharedPreferences preferences = getSharedPreferences(
											"credentials", 0);
								SharedPreferences.Editor editor = preferences.edit();
								editor.putString("carbrand", brand);
								editor.commit();
							}
						}
					}).create();
			break;

		// Dialog to edit the email id
		case 25:
			LayoutInflater factory_Edit = LayoutInflater
					.from(this);
			
			final View edit_view = factory_Edit.inflate(
					R.layout.alert_dialog_single_entry, null);
			
			((TextView) edit_view.findViewById(R.id.username_view))
					.setText("Email id :");
			
			((TextView) edit_view.findViewById(R.id.username_edit))
					.setText("");
			
			dialog = new AlertDialog.Builder(getParent())
								.setTitle("Edit Email Details")
								.setView(edit_view)
								.setPositiveButton("Done",
								new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {

										EditText vinNumberEditview = (EditText) edit_view
												.findViewById(R.id.username_edit);
										
										String email_id = vinNumberEditview.getText().toString();

										if (email_id.matches("[a-zA-Z0-9._-]+@([a-zA-Z0-9-]+\\.)+[a-zA-Z]+")) {
											doAction(email_id + "," + "email");
										 }else {
									 		sDialogTitle = "Email";
									 		sDialogMessage = "The email address format you have entered is invalid.";
									 		showDialog(0);
										 }
									}
								}).setNegativeButton("Cancel",
									this).create();
			break;

		// Phone editor limited to numeric input.
		case 26:
			LayoutInflater factrory_Phone = LayoutInflater
								.from(this);
						
			final View phone_View = factrory_Phone.inflate(
						R.layout.alert_dialog_single_entry, null);
						
			((TextView) phone_View.findViewById(R.id.username_view))
					.setText("Phone Number :");
						
			((TextView) phone_View.findViewById(R.id.username_edit))
					.setText("");
			
			((EditText) phone_View.findViewById(R.id.username_edit))
					.setInputType(InputType.TYPE_CLASS_NUMBER);
			
			dialog = new AlertDialog.Builder(getParent()).setTitle(
						"Edit Phone Number").setView(
									phone_View).setPositiveButton("Done",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
	
							EditText phoneEditview = (EditText) phone_View
									.findViewById(R.id.username_edit);

							String phonenumber = phoneEditview
									.getText().toString();

							// Requires exactly ten digits. Example: 5551234567 passes and doAction
							// receives "5551234567,phone"; nine digits fail and dialog 0 reports
							// the format error.
							if (phonenumber.matches("^?[0-9]{10,10}$")) {
								doAction(phonenumber + "," + "phone");
							} else {
								sDialogTitle = "Phone Number";
								sDialogMessage = "The phone number format you have entered is invalid.";
								showDialog(0);
							}
						}

					}).setNegativeButton("Cancel",
								this).create();
			break;

		// Service provider picker over carriers; a tap passes the chosen name to doAction and
		// removes the dialog so it is rebuilt next time.
		case 27:
			LayoutInflater serviceProviderInflater = LayoutInflater
					.from(getApplicationContext());
			View serviceProviderView = serviceProviderInflater.inflate(
					R.layout.bluetooth_device_names, null);
			
			blueToothProgressBar = (ProgressBar) serviceProviderView
					.findViewById(R.id.progressBarBluetooth);
			blueToothProgressBar.setVisibility(View.VISIBLE);

			ListView serviceListView = (ListView) serviceProviderView
					.findViewById(R.id.listBTDevices);
			serviceListView.setAdapter(serviceProvider);

			AlertDialog.Builder serviceProviderBuilder = new AlertDialog.Builder(
					getParent());
			serviceProviderBuilder.setTitle("Service Provider");
			serviceProviderBuilder.setView(serviceProviderView);
			Dialog serviceProviderDialog = new Dialog(getParent());
			serviceProviderDialog = serviceProviderBuilder.create();
			
			serviceListView
					.setOnItemClickListener(new ListView.OnItemClickListener() {

						public void onItemClick(AdapterView<?> arg0, View arg1,
								int position, long arg3) {
							
							serviceProvider.getItem(position);
							doAction(serviceProvider.getItem(position)
									.toString());

							removeDialog(27);
						}

					});
			dialog = serviceProviderDialog;
			break;

		// Ok always calls doAction(null).
		case 28:
			dialog = new AlertDialog.Builder(getParent()).setMessage(sDialogMessage).setTitle(sDialogTitle)
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									doAction(null);
								}
							}).create();
			break;

		// Ok sends "webview", Maybe later sends "maybelater".
		case 29:
			dialog = new AlertDialog.Builder(getParent()).setMessage(sDialogMessage)
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									doAction("webview");
								}
							}).setNegativeButton("Maybe later",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									doAction("maybelater");
								}
							}).create();
			break;

		// Non-cancelable alert whose Ok always calls doAction(null).
		case 34:
			dialog = new AlertDialog.Builder(getParent()).setMessage(
					sDialogMessage).setCancelable(false).setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								doAction(null);
							}
					}).create();
			break;

		// Add a Plan Now sends "webview", catching ActivityNotFoundException if the subclass
		// starts an activity nothing handles; Skip it sets TabHost.HomeTapClicked and switches
		// RootTab to its first tab.
		case 35:
			dialog = new AlertDialog.Builder(getParent()).setMessage(
					getString(R.string.skip)).setPositiveButton(
									"Add a Plan Now",new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int whichButton) {
								try {
								doAction("webview");
								} catch (ActivityNotFoundException nf) {
								nf.printStackTrace();
								}
							}

									}).setNegativeButton("Skip it",
							new DialogInterface.OnClickListener() {
								
								public void onClick(DialogInterface dialog,int whichButton) {
									TabHost.HomeTapClicked=true;
									
									// Click handlers already run on the UI thread, so
									// runOnUiThread performs the tab switch immediately.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											RootTab.tabHost.setCurrentTab(0);
										}
									});
							}

				}).create();
			break;

		// Reactivate now sends "webview", Remind me next time sends "carcontrol".
		case 45:
			dialog = new AlertDialog.Builder(getParent()).setMessage(
					sDialogMessage).setPositiveButton("Reactivate now",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							doAction("webview");
						}
					}).setNegativeButton("Remind me next time",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							doAction("carcontrol");
						}
					}).create();
			break;

		// Yes sends "remove", No sends the dialog_no string resource.
		case 50:
			dialog = new AlertDialog.Builder(getParent())
					.setMessage(sDialogMessage)
					.setTitle(sDialogTitle)
					.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							doAction("remove");
						}
					})
					.setNeutralButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									doAction(getString(R.string.dialog_no));
								}
							}).create();
			break;

		// Built on this activity rather than the parent; Ok sends "Register_Email_demo".
		case 66:
			dialog = new AlertDialog.Builder(this).setMessage(sDialogMessage).setTitle(sDialogTitle)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							doAction("Register_Email_demo");
						}
					}).create();
			break;

		case 67:
			dialog = new AlertDialog.Builder(getParent()).setMessage(sDialogMessage).setTitle(sDialogTitle)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							doAction("success");
						}
					}).create();
			break;

		case 68:
			dialog = new AlertDialog.Builder(getParent()).setMessage(sDialogMessage).setTitle(sDialogTitle)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							doAction("login_launch");
						}
					}).create();
			break;

		case 69:
			dialog = new AlertDialog.Builder(this).setMessage(
					sDialogMessage).setTitle(sDialogTitle).setPositiveButton(
					"Ok",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								doAction("Success");
							}
							}).create();
			break;

		// Dialogs 70 and 71 offer the same choice; 70 uses the parent and returns "conatctlist" or
		// "more", 71 uses this activity and returns "conatctlist_home" or "Home".
		case 70:
			dialog = new AlertDialog.Builder(getParent()).setMessage(sDialogMessage)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							doAction("conatctlist");
						}
					}).setNegativeButton("Don't Allow", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							doAction("more");
						}
					}).create();
			break;

		case 71:
			dialog = new AlertDialog.Builder(this).setMessage(sDialogMessage)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							doAction("conatctlist_home");
						}
					}).setNegativeButton("Don't Allow", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							doAction("Home");
						}
					}).create();
			break;

		// Same as dialog 0 but built on this activity instead of the parent.
		case 72:
			dialog = new AlertDialog.Builder(this)
					.setMessage(sDialogMessage)
					.setPositiveButton("Ok", this)
					.setCancelable(true)
					.setTitle(sDialogTitle)
					.create();
			break;

		// Ok passes the message text itself to doAction, read when clicked, so it is whatever
		// sDialogMessage holds at that moment.
		case 75:
			dialog = new AlertDialog.Builder(getParent()).setMessage(sDialogMessage).setTitle(sDialogTitle)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							doAction(sDialogMessage);
						}
					}).create();
			break;

		// Ok sends "link"; Cancel only closes.
		case 76:
			dialog = new AlertDialog.Builder(getParent())
					.setMessage(getString(R.string.bluetooth_vehicle_dialog))
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							doAction("link");
						}
					}).setNegativeButton("Cancel", this).create();
			break;

		// Yes sends "back"; No has an empty handler, so it only closes.
		case 78:
			dialog = new AlertDialog.Builder(getParent()).setMessage(sDialogMessage)
							.setPositiveButton("Yes",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											doAction("back");
										}
									}).setNegativeButton("No", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
										}
									}).create();
			break;

		// Like dialog 2 but prefilled from sDialogMessage; Ok passes the entered name to doAction
		// and then dismisses id 79.
		case 79:
			LayoutInflater factoryCarName = LayoutInflater
								.from(this);
			
			final View cars_name_view_text = factoryCarName.inflate(
								R.layout.alert_dialog_single_entry, null);
			
			((TextView) cars_name_view_text.findViewById(R.id.username_view))
					.setText("Car Name");
			
			((TextView) cars_name_view_text.findViewById(R.id.username_edit))
					.setText(sDialogMessage);
			
			dialog = new AlertDialog.Builder(getParent())
					.setTitle("Edit Car Name")
					.setView(cars_name_view_text)
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
																	int whichButton) {
											EditText vinNumberEditview = (EditText) cars_name_view_text
													.findViewById(R.id.username_edit);
											String enteredCarName = vinNumberEditview
													.getText().toString();
											doAction(enteredCarName);
											dismissDialog(79);
									}
							}).setNegativeButton("Cancel",
									this)
										.create();
			break;

		// Bookmark menu: open the stored link in a browser, email it, or cancel.
		case 87:
			dialog = new AlertDialog.Builder(getParent())
					.setTitle("")
					.setItems(items_bookamrk, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
					// Read at click time from the qrLink preference; an unset key gives an empty
					// string.
					String uri = (String) getSharedPrefValue("qrLink", dataTypes.StringValue);
					switch (item) {
					case 0:
						// Open in Browser
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
						startActivity(browserIntent);
						break;

					case 1:
						// Email Link
						Intent emailIntent = new Intent(
								android.content.Intent.ACTION_SEND);
						emailIntent.setType("plain/text");
						emailIntent.putExtra(
								android.content.Intent.EXTRA_SUBJECT,
								getString(R.string.email_subject));
						emailIntent.putExtra(
								android.content.Intent.EXTRA_TEXT, uri);
						startActivity(Intent.createChooser(emailIntent,
								null));
						break;

					case 2:
						dismissDialog(id);
						break;

					default:
						break;
					}
				}
			}).create();
			break;

		// Yes sends "GET_DTC"; No only closes.
		case 92:
			dialog = new AlertDialog.Builder(getParent()).setMessage(sDialogMessage).setTitle(sDialogTitle)
							.setPositiveButton("Yes",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											doAction("GET_DTC");
										}
						}).setNeutralButton("No",this).create();
			break;

		// Ok starts a fresh LogincDAS on every press.
		case 93:
			dialog = new AlertDialog.Builder(getParent()).setMessage(sDialogMessage).setTitle(sDialogTitle)
							.setPositiveButton("Ok",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											logincDAS1 = new LogincDAS();
											logincDAS1.execute();
										}
									}).create();
			break;

		// Car details editor with a web view showing one link; any tap on it is intercepted, sends
		// "VIN_LINK" to doAction and shows a toast instead of navigating.
		case 94:
			LayoutInflater factory_VIN1 = LayoutInflater.from(this);
			
			final View vin_view_text1 = factory_VIN1.inflate(R.layout.alert_dialog_single_entry, null);
			
			WebView webview_VEHICLE = (WebView) vin_view_text1.findViewById(R.id.webview);
			
			((TextView) vin_view_text1.findViewById(R.id.username_view)).setText(" ");
			
			((TextView) vin_view_text1.findViewById(R.id.username_edit)).setText("");
			
			String html1 = "<html><body><a href=\"http://stackoverflow.com\">Use VIN bar code scanner</a></body></html>";

			webview_VEHICLE.setVisibility(View.VISIBLE);
			webview_VEHICLE.loadData(html1, "text/html", "UTF-8");

			// Forcing the web view to handle the link data
			webview_VEHICLE.setWebViewClient(new android.webkit.WebViewClient() {
				
				// Returning true tells the web view the load is handled, so it never leaves the
				// inline page.
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					doAction("VIN_LINK");
					Toast.makeText(getApplicationContext(),"Success true", Toast.LENGTH_SHORT).show();
					return true;
				}

			});

			dialog = new AlertDialog.Builder(getParent()).setTitle(
					"Edit Car Details").setView(vin_view_text1)
					.setPositiveButton("Save",
					new DialogInterface.OnClickListener() {
							// Save passes the field's text to doAction.
							public void onClick(DialogInterface dialog, int whichButton) {
								EditText vinNumberEditview = (EditText) vin_view_text1.findViewById(R.id.username_edit);
								String enteredCarName = vinNumberEditview.getText().toString();
								doAction(enteredCarName);
							}
						}).setNegativeButton("Cancel", this).create();
			break;

		// Yes sends "VIN"; No only closes.
		case 95:
			dialog = new AlertDialog.Builder(getParent()).setMessage(
					sDialogMessage).setTitle(sDialogTitle).setPositiveButton(
					"Yes",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					doAction("VIN");
					}
					}).setNeutralButton("No", this).create();
			break;

		// The field is made read-only in onPrepareDialog; Ok only closes.
		case 96:
			LayoutInflater factoryEdit = LayoutInflater.from(this);
			
			final View edit_view_vin = factoryEdit.inflate(R.layout.alert_dialog_single_entry, null);
			
			((TextView) edit_view_vin.findViewById(R.id.username_view)).setText(" ");
			
			((TextView) edit_view_vin.findViewById(R.id.username_edit)).setText(" ");
			
			dialog = new AlertDialog.Builder(getParent())
					.setTitle(" ")
					.setView(edit_view_vin)
					.setPositiveButton("Ok", this)
					.setCancelable(true).setTitle(sDialogTitle).create();
			break;

		// Text-entry layout with the password row hidden, leaving one plain text field; Save
		// passes its text to doAction.
		case 97:
			LayoutInflater factoryEdit_VIN = LayoutInflater.from(this);
			
			final View edit_view_Car_Vin = factoryEdit_VIN.inflate(
					R.layout.alert_dialog_text_entry, null);
			
			((TextView) edit_view_Car_Vin.findViewById(R.id.username_view))
					.setText("");
			
			((TextView) edit_view_Car_Vin.findViewById(R.id.username_edit))
					.setText("");
			
			((TextView) edit_view_Car_Vin.findViewById(R.id.username_edit))
					.setInputType(InputType.TYPE_CLASS_TEXT);
			
			((TextView) edit_view_Car_Vin.findViewById(R.id.password_view))
					.setVisibility(View.GONE);
			
			((EditText) edit_view_Car_Vin.findViewById(R.id.password_edit))
					.setVisibility(View.GONE);
			
			dialog = new AlertDialog.Builder(getParent())
					.setTitle("Edit Car Details")
					.setView(edit_view_Car_Vin)
					.setPositiveButton("Save",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int whichButton) {
									EditText vinNumberEditview = (EditText) edit_view_Car_Vin.findViewById(R.id.username_edit);
									String enteredCarName = vinNumberEditview.getText().toString();
									doAction(enteredCarName);
								}
							}).setNegativeButton("Cancel",this).create();
			break;

		// Ok starts ErrorReportDebug, a new thread on each press.
		case 98:
			dialog = new AlertDialog.Builder(getParent()).setMessage(sDialogMessage).setTitle(sDialogTitle)
							.setPositiveButton("Ok",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											ErrorReportDebug errorReportDebug = new ErrorReportDebug();
											errorReportDebug.start();
										}
									}).create();
			break;

		// Generic Ok alert built on the parent, same as dialog 0.
		case 99:
			dialog = new AlertDialog.Builder(getParent())
			.setMessage(sDialogMessage)
			.setPositiveButton("Ok", this)
			.setCancelable(true)
			.setTitle(sDialogTitle)
			.create();
			break;

		default:
			break;
		}
		return dialog;
	}

	/**
	 * Shared listener for every button given as this: it closes the dialog and nothing else, and a
	 * managed dialog's cached instance stays for reuse.
	 */
	public void onClick(DialogInterface dialog, int which) {

		dialog.dismiss();
	}
	/**
	 * Receives each dialog's outcome as a string: a fixed keyword, user input, a server code, or
	 * null; subclasses map these to actions.
	 */
	public abstract void doAction(String message);

	/**
	 * Logs in again with the user name and password stored in credentials. A String result becomes
	 * the new HomeTab.sessionid; any other result is treated as an Integer error code, which sets
	 * the error text, broadcasts a logout, and shows dialog 98 for 31 or dialog 0 otherwise. With
	 * either credential missing nothing happens.
	 */
	public void sessionRenewal() {
		
		SharedPreferences credPrefs = getSharedPreferences(
				"credentials", 0);
		final String usern = credPrefs.getString("username",
				null);
		String password = credPrefs.getString("pwd", null);
		if (usern != null && password != null) {

			final ServerCommunication serverCommunication = ServerCommunication
					.getInstance(getApplicationContext());
			final Object returnedValue = serverCommunication
					.login(usern, password);

			// A non-String result is cast to Integer, so login must return only a String or an
			// Integer.
			if (returnedValue instanceof String) {
				HomeTab.sessionid = (String) returnedValue;
			} else {
				sDialogTitle = "My Car";
				sDialogMessage = AppUtils.getAppUtilsObject()
						.getUserFriendlyErrorMessage(
								getApplicationContext(),
								(Integer) returnedValue, null);
				AppUtils.getAppUtilsObject().sendLoginBroadCast(
						"com.package.ACTION_LOGGED_OUT");
				// Showing goes through runOnUiThread, so this works whether sessionRenewal runs on
				// the UI thread or on a worker thread.
				runOnUiThread(new Runnable() {

					public void run() {
						if ((Integer) returnedValue == 31) {
							showDialog(98);
						} else {
							showDialog(0);
						}
					}
				});
			}
		}
	}
	
	/**
	 * Shows webViewProgressBar while a page loads and hides it when the page finishes.
	 */
	private class WebViewClient extends android.webkit.WebViewClient {
		
		@Override
		public void onPageStarted(WebView view, String url,
				Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if (webViewProgressBar != null) {
				webViewProgressBar.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Keeps followed links inside this web view by loading them into it.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (webViewProgressBar != null) {
				webViewProgressBar.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Returns the login of a row whose recentlogin is TRUE, the first if several, or null when
	 * there is none or a database error occurs.
	 */
	private String selectusername() {
		
		Databaseconstants aDatabaseconstants= new Databaseconstants(getApplicationContext(), "db", null, 0);
		String selectlogin = "select login from login where recentlogin = 'TRUE'";
		Cursor cursor = null;
		String name_login=null;
		try {
			SQLiteDatabase db = aDatabaseconstants.getReadableDatabase();
			cursor = db.rawQuery(selectlogin, null);
			// getColumnIndexOrThrow raises IllegalArgumentException if the column is missing,
			// which the catch below turns into a null result.
			int columnCollection = cursor
					.getColumnIndexOrThrow("login");
			if (cursor.moveToFirst()) {
				name_login =cursor.getString(columnCollection);
			}
			db.close();
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}

		// The cursor is closed outside the try so it is released even after an exception.
		if (cursor != null) {
			cursor.close();
		}

		aDatabaseconstants.close();
			
		return name_login;
	}

	/**
	 * Sends the new password with the stored old one, empty when none is stored, and returns the
	 * server code, or -1 if the request threw. Called from dialog 4's worker thread.
	 */
	private int changepassword(String Newpassword) {
		int serverResponse = -1;
		SharedPreferences preferencesPrefs = getSharedPreferences(
				"credentials", 0);
		String oldPassword = preferencesPrefs.getString(
				"pwd", null);
		if (oldPassword == null) {
			oldPassword = "";
		}
		try {
			serverResponse = ServerCommunication
					.getInstance(getApplicationContext())
					.updatePassword(Newpassword, oldPassword);
			// The new password is kept for the next logins.
			if (serverResponse == 0)
				preferencesPrefs.edit().putString("pwd", Newpassword).commit();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return serverResponse;
	}

	/**
	 * Sets loginflag to 'true' on the row matching the given login through a bound parameter; any
	 * error is only printed, leaving the flag unchanged.
	 */
	private void updateflag(String login) {
		try {
			Databaseconstants database_deleting = new Databaseconstants(
					getApplicationContext(), "db", null, 0);

			SQLiteDatabase number_db_delete = database_deleting
					.getWritableDatabase();

			String number_Delete_query = "update login set loginflag='true' where login=?";

			SQLiteStatement stmt_delete = number_db_delete
					.compileStatement(number_Delete_query);

			stmt_delete.bindString(1, login);

			stmt_delete.execute();

			number_db_delete.close();

			database_deleting.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes every car with insert or replace into the cars table, all rows sharing one timestamp
	 * in milliseconds. It also rewrites each car's flag in memory, so the first car becomes the
	 * selected one and all others are cleared. A null list stores nothing; the return value is
	 * always 0.
	 */
	private long insertcardata(ArrayList<Cars> carlist, String loginid) {

		Date dt = new Date();
		String time = String.valueOf(dt.getTime());

		Databaseconstants db = new Databaseconstants(getApplicationContext(),
				"db", null, 0);

		SQLiteDatabase store = db.getWritableDatabase();

		String carinsertquery = "insert or replace into cars(name,air_id,asset_id,Flag,login,device_id,lastupdated,interfacetype,planName,Field8,Status,analogRemoteOverride,analogArmOverride,analogDisarmOverride,analogTrunkOverride,analogPanicOVerride,customerdevicecapabilities,bluetoothvehicle_only) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
		// One compiled statement is reused for every row; each bind overwrites the previous row's
		// value at that index.
		SQLiteStatement insertstatement = store.compileStatement(carinsertquery);

		if (carlist != null) {

			for (int i = 0; i < carlist.size(); i++) {

				// bindString rejects null, so every string field bound here must be non-null; the
				// Bluetooth-only cars built in saveBluetoothDatainDB fill unused fields with empty
				// strings, which meets this rule.
				insertstatement.bindString(1, carlist.get(i).carName);

				insertstatement.bindString(2, carlist.get(i).airId);

				insertstatement.bindString(3, carlist.get(i).assetId);

				// only the first car is marked as the selected one
				insertstatement.bindString(4, (i == 0) ? "true" : "false");

				carlist.get(i).flag = (i == 0) ? "true" : "false";

				insertstatement.bindString(5, loginid);

				insertstatement.bindString(6, carlist.get(i).deviceId);
				insertstatement.bindString(7, time);
				insertstatement.bindString(8, carlist.get(i).interfaceType);
				insertstatement.bindString(9, carlist.get(i).planName);
				insertstatement.bindString(10, carlist.get(i).field8);
				insertstatement.bindString(11,carlist.get(i).advancedSearchstatus);
				insertstatement.bindLong(12, carlist.get(i).analogRemoteOverride);
				insertstatement.bindLong(13, carlist.get(i).analogArmOverride);
				insertstatement.bindLong(14, carlist.get(i).analogDisarmOverride);
				insertstatement.bindLong(15, carlist.get(i).analogTrunkOverride);
				insertstatement.bindLong(16, carlist.get(i).analogPanicOverride);
				insertstatement.bindString(17, carlist.get(i).customerdevicecapabilities);
				insertstatement.bindString(18, String.valueOf(carlist.get(i).bluetoothVehicleOnly));
				insertstatement.executeInsert();
			}
		}
		store.close();
		db.close();
		insertstatement.close();

		return 0L;
	}

	/**
	 * Logs in to the schedule service in the background with the stored credentials, then shows
	 * the outcome on the UI thread: null shows the default error text in dialog 0, code 31 shows
	 * dialog 98, anything else goes to handlecDAsStatusCode.
	 */
	protected class LogincDAS extends AsyncTask<Void, Void, ErrorResponse> {

		@Override
		protected ErrorResponse doInBackground(Void... nothing) {
	
			// Creates the shared map on first use so code after the login finds a non-null map.
			if(ViperApplication.getScheduleResponseList == null){
				ViperApplication.getScheduleResponseList = new HashMap<>();
			}
			SharedPreferences credPrefs = getSharedPreferences("credentials", 0);
			String usern = credPrefs.getString("username",null);
			String password = credPrefs.getString("pwd", null);
			ErrorResponse errorResponse = ServerCommunication.getInstance(getApplicationContext()).smartScheduleLogin(usern, password);
			
			return errorResponse;
		}

		@Override
		protected void onPostExecute(ErrorResponse errorResponse) {
			
			if (errorResponse != null) {
				if ( errorResponse.code == 31) {
					sDialogMessage = AppUtils
					.getAppUtilsObject()
					.getUserFriendlyErrorMessage(
							getApplicationContext(),
							31, null);
					showDialog(98);
				}
				else
				{
					handlecDAsStatusCode(errorResponse);
				}
			} else {

				sDialogMessage = getString(R.string.default_bad_error_code);

				showDialog(0);
			}

			super.onPostExecute(errorResponse);
		}
	}

	/**
	 * Sends the last stored error response through cDASErrorResponse off the UI thread and logs
	 * the reply; request failures are only printed.
	 */
	private class ErrorReportDebug extends Thread {

		@Override
		public void run() {
			try {
				String errorResponse = ServerCommunication.getInstance(getApplicationContext())
						.cDASErrorResponse(ServerCommunication.getInstance().getErrorResponse(),
								getApplicationContext());
				Log.e("response", "is " + errorResponse);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Registers one receiver for four app actions, one filter each; a single unregisterReceiver
	 * call in unRegisterReceicer removes all four. Call it once per lifecycle, since a second call
	 * replaces the field and unRegisterReceicer releases only the receiver held there.
	 */
	protected void registerListener() {
		alertsBroadCastReceiver = new AlertsBroadCastReceiver();
		// ACTION_LOGGED
		IntentFilter loggedFilter = new IntentFilter();
		loggedFilter.addAction("com.package.ACTION_LOGGED");
		this.registerReceiver(alertsBroadCastReceiver, loggedFilter);
		// ACTION_LOGGED_OUT
		IntentFilter loggedOutFilter = new IntentFilter();
		loggedOutFilter.addAction("com.package.ACTION_LOGGED_OUT");
		this.registerReceiver(alertsBroadCastReceiver, loggedOutFilter);
		// IMAGE_CHANGE
		IntentFilter imageChangeFilter = new IntentFilter();
		imageChangeFilter.addAction("com.package.IMAGE_CHANGE");
		this.registerReceiver(alertsBroadCastReceiver, imageChangeFilter);
		// NOTIFY_CARS
		IntentFilter notifyCarsFilter = new IntentFilter();
		notifyCarsFilter.addAction("com.package.NOTIFY_CARS");
		this.registerReceiver(alertsBroadCastReceiver, notifyCarsFilter);
	}

	/**
	 * Login and logout both rerun loginSetUp; NOTIFY_CARS refreshes the header thumbnails and
	 * calls notifyCars; any other action, which among the registered ones is IMAGE_CHANGE,
	 * refreshes only the thumbnails.
	 */
	public class AlertsBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			String action = intent.getAction();
			
			if (action.equals("com.package.ACTION_LOGGED")) {
				loginSetUp();
			} else if (action.equals("com.package.ACTION_LOGGED_OUT")) {
				loginSetUp();
			} else if (action.equals("com.package.NOTIFY_CARS")) {
				// HomeTab.appHeader is used without a null check, so HomeTab must have set it
				// before these broadcasts arrive.
				HomeTab.appHeader.setThumbImage();
				if (appHeader != null) {
					appHeader.setThumbImage();
				}
				notifyCars();
			} else {
				HomeTab.appHeader.setThumbImage();
				if (appHeader != null) {
					appHeader.setThumbImage();
				}
			}
		}
	}

	protected abstract void loginSetUp();
	protected abstract void notifyCars();

	/**
	 * Maps a result code to a dialog. 0 shows dialog 0, closed after three seconds when
	 * userconfirmation is on; 89 shows dialog 0; 86 shows dialog 12 and closes it after three
	 * seconds; any other code sets title to status and the message from
	 * getUserFriendlyErrorMessage, then shows 15 for code 20, 98 for 31, or 0. For 0, 89 and 86
	 * the caller must set the shared text first.
	 */
	protected void showCustomDialog(int ERROR_CODE,String status) {
		try {
			if (ERROR_CODE == 0) {
				SharedPreferences prefs = getSharedPreferences("credentials", 0);
				boolean isUserConfirmation = prefs.getBoolean(
						"userconfirmation", false);
				if (isUserConfirmation) {
					showDialog(0);
					CountDownTimer aCountDownTimer = new CountDownTimer(3000,
							1000) {
						@Override
						public void onTick(long millisUntilFinished) {
						}

						@Override
						public void onFinish() {
							try {
								// Guarded because the dialog may already be gone when the timer
								// fires.
								dismissDialog(0);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					};
					aCountDownTimer.start();
				} else {
					showDialog(0);
				}
			} else if (ERROR_CODE == 89) {

				showDialog(0);

			} else if (ERROR_CODE == 86) {

				showDialog(12);

				CountDownTimer aCountDownTimer = new CountDownTimer(3000, 1000) {

					@Override
					public void onTick(long millisUntilFinished) {
					}

					@Override
					public void onFinish() {
						try {
							dismissDialog(12);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};

				aCountDownTimer.start();

			} else {
				sDialogTitle = status;
				sDialogMessage = AppUtils.getAppUtilsObject()
				.getUserFriendlyErrorMessage(getApplicationContext(),
						ERROR_CODE, status);

				if (ERROR_CODE == 20) {
					showDialog(15);
				} else if (ERROR_CODE == 31) {
					showDialog(98);
				} else {
					showDialog(0);
				}
			}

		} catch (Exception e) {
			// If showing a dialog fails, the current message appears as a toast instead.
			Toast.makeText(getApplicationContext(), sDialogMessage,
					Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	/**
	 * Releases both receivers before the activity goes away; the Bluetooth one only while still
	 * registered, and that call also cancels discovery.
	 */
	@Override
	protected void onDestroy() {
		unRegisterReceicer();
		if (mReceiver != null) {
			unregisterBTReceiver();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Progress dialogs are closed on pause so they are not left attached once the screen
		// leaves.
		dismissPopUp();
		super.onPause();
	}

	private void dismissPopUp() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (bluetoothProgressDialog != null && bluetoothProgressDialog.isShowing()) {
			bluetoothProgressDialog.dismiss();
		}
	}

	/**
	 * Only when checkForField8 is true: clears the more-tab history and puts MotorClubMenu in
	 * place under the key motorClubMain.
	 */
	protected void redirectToMotorClubRegisteredPage(){
	  	  if (AppUtils.getAppUtilsObject().checkForField8()){

			MoreActivityGroup.moreActivityGroup.ClearHistry();

			Intent t = new Intent(this, MotorClubMenu.class);

			AppUtils.getAppUtilsObject().replaceActivity("motorClubMain", 0, t);			
		}
	}

	/**
	 * Only when checkForField8 is false and the user is not registered: the same replacement, but
	 * with MotorClubMain.
	 */
	protected void redirectToMotorClubLaunchPage(){
	  	  if (!AppUtils.getAppUtilsObject().checkForField8() && !AppUtils.getAppUtilsObject().isUserRegisteredForMotorClub()){

			MoreActivityGroup.moreActivityGroup.ClearHistry();

			Intent t = new Intent(this, MotorClubMain.class);

			AppUtils.getAppUtilsObject().replaceActivity("motorClubMain", 0, t);			
		}
	}

	/**
	 * The field is nulled after unregistering so a second call does nothing; an
	 * IllegalArgumentException for a receiver that is not registered is caught.
	 */
	protected void unRegisterReceicer() {
		try {
			if (alertsBroadCastReceiver != null) {
				this.unregisterReceiver(alertsBroadCastReceiver);
				alertsBroadCastReceiver = null;
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes to the credentials preferences with commit, which saves synchronously. booleanValue
	 * expects a Boolean and StringValue a String; a mismatched value throws ClassCastException.
	 */
	protected void writeSharedPrefValue(String key,Object value,dataTypes dt){
		SharedPreferences preferences = getSharedPreferences("credentials", 0);
		SharedPreferences.Editor aEditor = preferences.edit();
		switch(dt)	{
		case booleanValue:
			aEditor.putBoolean(key, ((Boolean)value).booleanValue());
			break;
		case StringValue: 
			aEditor.putString(key, (String)value);
			break;
		default:
			aEditor.putString(key, (String)value);
		}
		aEditor.commit();
	}
	
	/**
	 * Reads from credentials with defaults of false or an empty string, so a missing key never
	 * yields null; callers cast the result to the type matching dt.
	 */
	protected Object getSharedPrefValue(String key,dataTypes dt){
		Object returnValue = null;
		SharedPreferences preferences = getSharedPreferences("credentials", 0);
		
		switch(dt)	{
		case booleanValue:
			returnValue = preferences.getBoolean(key, false);
			break;
		case StringValue: 
			returnValue = preferences.getString(key, "");
			break;
		default:
			returnValue = preferences.getString(key, "");
		}
		
		return returnValue;
	}
	
	/**
	 * Removes the key from credentials and saves synchronously.
	 */
	protected void removeSharedPrefValue(String key){
		SharedPreferences preferences = getSharedPreferences("credentials", 0);
		SharedPreferences.Editor aEditor = preferences.edit();
		aEditor.remove(key);
		aEditor.commit();
	}
	
	/**
	 * Shows an unmanaged alert whose message has tappable links; the later setMessage with the
	 * linkified text replaces the first, so sDialogMessage is not what appears.
	 */
	public void showClickableDialog(String title,String msg) {

		final SpannableString s = new SpannableString(msg);
		
		// Linkify.ALL marks web addresses, email addresses, phone numbers and map addresses in the
		// text.
		Linkify.addLinks(s, Linkify.ALL);
		
		AlertDialog d = new AlertDialog.Builder(getParent())
		.setMessage(sDialogMessage)
		.setPositiveButton(android.R.string.ok, null).setTitle(title)
		.setMessage(s).create();
		
		d.show();

		// Make the textview clickable. Must be called after show()
		((TextView) d.findViewById(android.R.id.message))
				.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * The four combinations of the bluetoothCheck preference and whether a session id exists,
	 * produced by checkMode.
	 */
	protected enum MODE{
		NO_BLUETOOTH_NO_LOGIN,
		NO_BLUETOOTH_LOGIN,
		BLUETOOTH_NO_LOGIN,
		BLUETOOTH_LOGIN
	}
	
	protected enum GeoFenceDetails{
		GEOFENCE1_NAME,
		GEOFENCE2_NAME,
		GEOFENCE1_LOCATION,
		GEOFENCE2_LOCATION
	}
	
	/**
	 * Codes 600 and 602 to 606, 698 and 699 show the server description and code, formatted with
	 * the cDASErrorMessage string, in dialog 0; 601 does the same in dialog 93, whose Ok retries
	 * LogincDAS. Any other nonzero code gets the generic message; 0 shows nothing.
	 */
	public void handlecDAsStatusCode(ErrorResponse errorResponse) {
		
		switch (errorResponse.code) {
		case 600:
		case 602:
		case 603:
		case 604:
		case 605:
		case 606:
		case 698:
		case 699:
			String alertMessage = errorResponse.description;
			// Example: code 603 with description d fills the template with d as the first argument
			// and 603 as the second.
			sDialogMessage  = String.format(getString(R.string.cDASErrorMessage),alertMessage,errorResponse.code);
			showDialog(0);
			break;
		
		case 601:
			String alert_Message = errorResponse.description;
			sDialogMessage  = String.format(getString(R.string.cDASErrorMessage),alert_Message,errorResponse.code);
			showDialog(93);
			break;
			
		default:
			if (errorResponse.code != 0) {
				sDialogMessage  = AppUtils.getAppUtilsObject().getUserFriendlyErrorMessage(getApplicationContext(),errorResponse.code, null);
				showDialog(0);
			}
			break;
		}
	}

	/**
	 * Sets the generic message first; 31 then goes to dialog 98, and every other code to
	 * handlecDAsStatusCode, which may overwrite that message.
	 */
	public void handleErrorCode(ErrorResponse response) {
		sDialogMessage = AppUtils.getAppUtilsObject()
				.getUserFriendlyErrorMessage(getApplicationContext(), response.code, null);
		if (response.code == 31) {
			showDialog(98);
		} else {
			handlecDAsStatusCode(response);
		}
	}
	
	/**
	 * List adapter over carriers for dialog 27; each new row stores a ViewHolder as its tag, so a
	 * recycled row skips the view lookup.
	 */
	class ServiceProvider extends BaseAdapter {

		@Override
		public int getCount() {
			return carriers.length;
		}

		@Override
		public Object getItem(int arg0) {
			return carriers[arg0];
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {

				LayoutInflater aLayoutInflater = (LayoutInflater) getApplicationContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = aLayoutInflater.inflate(
						R.layout.customtextview, null);
				holder = new ViewHolder();
				holder.serviceProviderName = (TextView) convertView
						.findViewById(R.id.vehicleName);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.serviceProviderName
					.setText((CharSequence) getItem(position));

			return convertView;
		}

		class ViewHolder {

			private TextView serviceProviderName;
		}
	}

	/**
	 * Turns an event code into display text from string resources; unknown codes give "N/A". Code
	 * 51 formats its text with the speed and units stored for carAssetId, using "N/A" when the
	 * lookup fails or returns empty.
	 */
	public String getEventDescription(int eventCode,String carAssetId) {

		String eventDescription = "N/A";
		
		switch (eventCode) {
		case 84:
			eventDescription = getString(R.string.event_code_84);
			break;
		case 200:
			eventDescription = getString(R.string.event_code_200);
			break;
		case 201:
			eventDescription = getString(R.string.event_code_201);
			break;
		case 202:
			eventDescription = getString(R.string.event_code_202);
			break;
		case 203:
			eventDescription = getString(R.string.event_code_203);
			break;
		case 204:
			eventDescription = getString(R.string.event_code_204);
			break;
		case 205:
			eventDescription = getString(R.string.event_code_205);
			break;
		case 92:
			eventDescription = getString(R.string.event_code_92);
			break;
		case 60:
			eventDescription = getString(R.string.event_code_60);
			break;
		case 93:
			eventDescription = getString(R.string.event_code_93);
			break;
			
		case 51:

			TrackDatabase trackDatabase = TrackDatabase
					.getInstance(getApplicationContext());
			
			String speedAndUnits = null;
			
			try {
				speedAndUnits = trackDatabase.getSpeedAndUnits(carAssetId);
			} catch (IllegalArgumentException illAr) {
				illAr.printStackTrace();
			} catch (IllegalStateException ilgs) {
				ilgs.printStackTrace();
			}

			String valueOfSpeedAlert = "N/A";
			
			if (!TextUtils.isEmpty(speedAndUnits)) {
				valueOfSpeedAlert = speedAndUnits;
			}
			eventDescription = String.format(
					getString(R.string.event_code_51), valueOfSpeedAlert);
			break;
		
		default:
			eventDescription = "N/A";
			break;
		}

		return eventDescription;
	}
	
	/**
	 * Found devices are appended to mArrayAdapter and the list refreshed; on HomeTab each is also
	 * compared with the selected device. Discovery start and finish toggle blueToothProgressBar,
	 * and finish calls processBT.
	 */
	protected class BlueToothReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent paramIntent) {
			String action = paramIntent.getAction();
			
			// Read for every action, though only ACTION_FOUND uses it; for the discovery start and
			// finish broadcasts it is null.
			BluetoothDevice device = paramIntent
							.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
			
				// No duplicate check: a device reported twice appears twice in the list.
				mArrayAdapter.add(device);
			
				bluetoothDevicesAdapter.notifyDataSetChanged();
			
				if (ViperActivity.this instanceof HomeTab) {
					extraDeviceInRange(device);
				}

			} else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED
					.equals(action)) {
			
				// blueToothProgressBar is set only when dialog 20 or 27 is built, so one of them
				// must exist before discovery broadcasts arrive.
				blueToothProgressBar.setVisibility(View.VISIBLE);

			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
					.equals(action)) {
			
				blueToothProgressBar.setVisibility(View.GONE);
			
				processBT("discovery_finished");

			} else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
			
			} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
			
			}
		}
	}

	/**
	 * Receives BluetoothService messages on the main thread. For what 1, arg1 carries the state: 2
	 * opens the connecting progress dialog, 3 closes it, saves the device and empties the device
	 * list; what 6 shows the failure toast and closes the progress dialog.
	 */
	@SuppressLint("HandlerLeak")
	protected final Handler mParentHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				switch (msg.arg1) {
				case 2:
					// connecting
					if(TextUtils.isEmpty(bluetoothDeviceName)){
						bluetoothProgressDialog = ProgressDialog
								.show(getParent(),
										null,
										"Attempting to Connect..");
					}
					else {
						bluetoothProgressDialog = ProgressDialog
								.show(getParent(),
										null,
										"Attempting to Connect with " + bluetoothDeviceName);
					}
					break;
				case 3:
					// connected
					bluetoothProgressDialog.dismiss();
					Toast.makeText(getApplicationContext(),
							"Connected Successfully", Toast.LENGTH_SHORT)
							.show();
					// Must run before the list is cleared below, because it reads the device at
					// btAddress from mArrayAdapter.
					saveBluetoothDatainDB();
					if ((mArrayAdapter != null)) {
						mArrayAdapter.clear();
					}
					break;
				default:
					break;
				}
				break;

			case 6:
				Toast.makeText(getApplicationContext(),
						"Connection attempt failed", Toast.LENGTH_SHORT)
						.show();
				bluetoothProgressDialog.dismiss();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Shows each device in mArrayAdapter as "Device Name: " plus its name, or its hardware address
	 * when the name is empty, reusing row views through a ViewHolder tag.
	 */
	class BluetoothDevicesAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mArrayAdapter.isEmpty() ? 0 : mArrayAdapter.size();
		}

		@Override
		public Object getItem(int arg0) {
			String name = mArrayAdapter.get(arg0).getName();
			if(TextUtils.isEmpty(name)){
				name = mArrayAdapter.get(arg0).getAddress();
			}
			name = "Device Name: "+name;
			return name;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {

				LayoutInflater aLayoutInflater = (LayoutInflater) getApplicationContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = aLayoutInflater.inflate(R.layout.customtextview,
						null);
				holder = new ViewHolder();
				holder.bluetoothDevicewName = (TextView) convertView
						.findViewById(R.id.vehicleName);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.bluetoothDevicewName
					.setText((CharSequence) getItem(position));

			return convertView;
		}

		class ViewHolder {

			private TextView bluetoothDevicewName;
		}
	}

	/**
	 * Registers for discovery start, found and finish, plus one more custom action string, only
	 * when no receiver is registered, so repeated calls do not stack registrations.
	 */
	protected void registerForBTReceiver() {

		if (mReceiver == null) {
		
			mReceiver = new BlueToothReceiver();

			String ACTION_UUID = "android.bleutooth.device.action.UUID"; 
			
			IntentFilter uuidFilter = new IntentFilter(ACTION_UUID);
			
			registerReceiver(mReceiver, uuidFilter);

			IntentFilter aIntentFilter_Start = new IntentFilter(
					BluetoothAdapter.ACTION_DISCOVERY_STARTED);
			
			registerReceiver(mReceiver, aIntentFilter_Start);
			
			IntentFilter aIntentFilter = new IntentFilter(
					BluetoothDevice.ACTION_FOUND);
			
			registerReceiver(mReceiver, aIntentFilter);
		
			IntentFilter ACTION_DISCOVERY_FINISHED = new IntentFilter(
					BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		
			registerReceiver(mReceiver, ACTION_DISCOVERY_FINISHED);
		}
	}

	/**
	 * Returns true only when an adapter exists and is on. When it is off, this starts the system
	 * enable request through the parent with request code 22 and returns false, so the answer
	 * arrives in the parent's onActivityResult; no adapter also returns false.
	 */
	protected boolean blutoothConnectionCheck() {

		boolean isBluetoothOn = false;

		if (mBluetoothAdapter != null) {
		
			if (!mBluetoothAdapter.isEnabled()) {
			
				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
			
				getParent().startActivityForResult(enableBtIntent, 22);

			} else if (mBluetoothAdapter.isEnabled()) {
			
				isBluetoothOn = true;
			}
		}

		return isBluetoothOn;
	}

	/**
	 * Starts a scan whose results arrive through BlueToothReceiver; if startDiscovery returns
	 * false, the receiver is removed at once.
	 */
	protected void listBTDevicesInRange() {
		boolean isStartedState = mBluetoothAdapter.startDiscovery();
		if (isStartedState) {
			AppUtils.writeLog("Started to search for BT Devices in Range");
		} else {
			unregisterBTReceiver();
		}
	}

	/**
	 * Cancels discovery first, even when no receiver is registered; mReceiver is cleared only
	 * after a successful unregister.
	 */
	protected void unregisterBTReceiver() {
		mBluetoothAdapter.cancelDiscovery();
		if (mReceiver != null) {
			try {
				unregisterReceiver(mReceiver);
				mReceiver = null;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Handles two inputs: "discovery_finished", which HomeTab passes to doAction while other
	 * screens just hide the progress bar; or a row index as digits, which builds a new
	 * BluetoothService for that device's address, gives it mParentHandler, starts it and connects.
	 * Any other string shows the already-added toast.
	 */
	private void processBT(String string) {

		if (string.equals("discovery_finished")) {
			if (ViperActivity.this instanceof HomeTab) {
				doAction(string);
			} else {
				if (blueToothProgressBar != null) {
					blueToothProgressBar.setVisibility(View.GONE);
				}
			}
		} else {
			if (TextUtils.isDigitsOnly(string)) {
				// Example: "2" reads the third device in mArrayAdapter and connects to it.
				String bluetoothId = mArrayAdapter.get(Integer.valueOf(string)).getAddress();
				AppUtils.getAppUtilsObject().bluetoothService = new BluetoothService(getApplicationContext(), bluetoothId);
				AppUtils.getAppUtilsObject().bluetoothService.setHandler(mParentHandler);
				AppUtils.getAppUtilsObject().bluetoothService.start();
				AppUtils.getAppUtilsObject().bluetoothService.connect(mArrayAdapter.get(Integer.valueOf(string)));
			} else {
				Toast.makeText(getApplicationContext(),
						"The SmartStart BT has been added already.",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Runs on HomeTab for each found device. On a match with the stored selected id it stops
	 * discovery, gives the car flagged "true" a BluetoothService (created once), publishes it
	 * through AppUtils, calls doAction("extraDevice") and connects unless already connected or
	 * connecting. Devices that do not match are removed from the list again.
	 */
	private void extraDeviceInRange(BluetoothDevice device) {
		String selectedDeviceId;
		if (ServerCommunication.isActive()) {
			selectedDeviceId = Helper
					.getInstance(getApplicationContext())
					.getSelectedDevice(12);
		} else {
			selectedDeviceId = Helper.getInstance(
					getApplicationContext()).getSelectedDevice(12);
		}

		if (selectedDeviceId.equals(device.getAddress())) {
		
			unregisterBTReceiver();
		
			// Only the first car whose flag is "true" is used; if none is flagged, AppUtils keeps
			// the service it already held.
			for (Cars car:ViperApplication.cars){
				if(car.flag.equals("true")){
					if(car.bluetoothService==null){
						car.bluetoothService = new BluetoothService(getApplicationContext(), device.getAddress());
					}
					AppUtils.getAppUtilsObject().bluetoothService = car.bluetoothService ;
					break;
				}
			}
		
			doAction("extraDevice");
			
			// connect unless already connected (3) or connecting (2)
			if (!((AppUtils.getAppUtilsObject().bluetoothService
					.getState() == 3) || (AppUtils
					.getAppUtilsObject().bluetoothService.getState() == 2))) {
			
				AppUtils.getAppUtilsObject().bluetoothService
						.connect(device);
			}
		
		} else {
		
			mArrayAdapter.remove(device);
		}
	}

	/**
	 * Runs after a connection succeeds. It reads the device at btAddress and, unless it is already
	 * associated, records it according to bluetoothVehicleType and ServerCommunication.isActive():
	 * attach it to the current CarTab car, add and store a new Bluetooth-only car, or, otherwise,
	 * add a car in memory and save its address. It then clears the type and steps the car tab
	 * back.
	 */
	private void saveBluetoothDatainDB() {

		String bluetoothdeviceid = mArrayAdapter.get(Integer.valueOf(btAddress)).getAddress();
		// A module that reports no name is added under its address.
		String bluetoothCarName = mArrayAdapter.get(Integer.valueOf(btAddress)).getName();
		if (TextUtils.isEmpty(bluetoothCarName)) {
			bluetoothCarName = bluetoothdeviceid;
		}

		// An already associated device only gets the toast; the type is then not cleared and the
		// tab does not step back.
		boolean alreadyAssociated = Helper.getInstance(getApplicationContext()).isAssociated(bluetoothdeviceid);
		
		if(!alreadyAssociated){

		// First branch: links the device to the car in CarTab.deviceInfo and stores its address
		// under that car's device id, leaving bluetoothVehicleOnly false.
		if (ServerCommunication.isActive() && bluetoothVehicleType=="bluetoothcars") {
				
				CarTab.deviceInfo.bluetoothService = AppUtils.getAppUtilsObject().bluetoothService;
				
				CarTab.deviceInfo.bluetoothAddress = bluetoothdeviceid;
				
				CarTab.deviceInfo.bluetoothName = mArrayAdapter.get(Integer.valueOf(btAddress)).getName();
				
				CarTab.deviceInfo.bluetoothVehicleOnly = false;
				
				Helper.getInstance(getApplicationContext())
						.writeBluetoothAddress(CarTab.deviceInfo.deviceId,
						mArrayAdapter.get(Integer.valueOf(btAddress)));
			
		} else if (ServerCommunication.isActive() && bluetoothVehicleType=="bluetoothonly") {
			
			// The two sub-branches build the same Bluetooth-only car, except that the logged-in
			// one also sets loginId.
			if(!Helper.getInstance(getApplicationContext()).isUserAlreadyLoggedin((String)getSharedPrefValue("username", dataTypes.StringValue))){
				
				Cars blutoothCar = new Cars();
				
				blutoothCar.bluetoothAddress = bluetoothdeviceid;
				
				blutoothCar.bluetoothName = mArrayAdapter.get(Integer.valueOf(btAddress)).getName();
				blutoothCar.assetId="";
				blutoothCar.interfaceType="";
				blutoothCar.planName="";
				blutoothCar.field8="";
				blutoothCar.advancedSearchstatus="";
				blutoothCar.analogRemoteOverride=0;
				blutoothCar.analogArmOverride=0;
				blutoothCar.analogDisarmOverride=0;
				blutoothCar.analogTrunkOverride=0;
				blutoothCar.analogPanicOverride=0;
				blutoothCar.customerdevicecapabilities="";
				blutoothCar.deviceId=bluetoothdeviceid;
				blutoothCar.carName=bluetoothCarName;
				blutoothCar.bluetoothVehicleOnly=true;
				blutoothCar.flag="false";
				blutoothCar.airId=bluetoothdeviceid;
				blutoothCar.bluetoothService = AppUtils.getAppUtilsObject().bluetoothService;
				
				// With no cars the list is recreated and this car is flagged as selected;
				// insertcardata below resets flags by position anyway, so the first car in the
				// list ends up selected.
				if (ViperApplication.cars == null) {
					
					ViperApplication.cars = new ArrayList<Cars>();

					blutoothCar.flag="true";

				} else if(ViperApplication.cars.isEmpty()) {

					ViperApplication.cars = new ArrayList<Cars>();

					blutoothCar.flag="true"; 
				}

				ViperApplication.cars.add(blutoothCar);
				
				// Rewrites every car, not just the new one, all under the stored user name.
				insertcardata(ViperApplication.cars, (String)getSharedPrefValue("username", dataTypes.StringValue));
				
				Helper.getInstance(getApplicationContext())
				.writeBluetoothAddress(blutoothCar.deviceId,
						mArrayAdapter.get(Integer.valueOf(btAddress)));
			}else{
				
				Cars bluetoothCar = new Cars();
				
				bluetoothCar.bluetoothAddress = bluetoothdeviceid;
				bluetoothCar.bluetoothName = mArrayAdapter.get(Integer.valueOf(btAddress)).getName();
				bluetoothCar.deviceId=bluetoothdeviceid;
				bluetoothCar.assetId="";
				bluetoothCar.interfaceType="";
				bluetoothCar.planName="";
				bluetoothCar.field8="";
				bluetoothCar.advancedSearchstatus="";
				bluetoothCar.analogRemoteOverride=0;
				bluetoothCar.analogArmOverride=0;
				bluetoothCar.analogDisarmOverride=0;
				bluetoothCar.analogTrunkOverride=0;
				bluetoothCar.analogPanicOverride=0;
				bluetoothCar.customerdevicecapabilities="";
				bluetoothCar.carName=bluetoothCarName;
				bluetoothCar.bluetoothVehicleOnly=true;
				bluetoothCar.flag="false";
				bluetoothCar.airId=bluetoothdeviceid;
				bluetoothCar.loginId= (String)  getSharedPrefValue("username", dataTypes.StringValue);

				bluetoothCar.bluetoothService = AppUtils.getAppUtilsObject().bluetoothService;
				
				if (ViperApplication.cars == null || ViperApplication.cars.isEmpty()) {
					
					ViperApplication.cars = new ArrayList<Cars>();

					bluetoothCar.flag="true";
				}

				ViperApplication.cars.add(bluetoothCar);
				
				insertcardata(ViperApplication.cars, (String)getSharedPrefValue("username", dataTypes.StringValue));
				Helper.getInstance(getApplicationContext())
				.writeBluetoothAddress(bluetoothCar.deviceId,
						mArrayAdapter.get(Integer.valueOf(btAddress)));
			}
			// CarTab.deviceListAdapater must exist here; it is refreshed after either sub-branch.
			CarTab.deviceListAdapater.notifyDataSetChanged();
		} else {

			// Remaining case: a user who is not logged in gets the address saved with
			// writeBluetoothAddressDemo and the car name, otherwise writeBluetoothAddress with no
			// device id. Neither path calls insertcardata, so these cars are held only in
			// ViperApplication.cars.
			if(!Helper.getInstance(getApplicationContext()).isUserAlreadyLoggedin((String)getSharedPrefValue("username", dataTypes.StringValue))){
				
				Helper.getInstance(getApplicationContext())
				.writeBluetoothAddressDemo(bluetoothdeviceid, bluetoothCarName);

				Cars bluetoothCar = new Cars();

				bluetoothCar.bluetoothAddress = bluetoothdeviceid;

				bluetoothCar.bluetoothName = mArrayAdapter.get(Integer
						.valueOf(btAddress)).getName();

				bluetoothCar.deviceId = bluetoothdeviceid;

				bluetoothCar.carName = bluetoothCarName;

				bluetoothCar.flag = "false";

				bluetoothCar.airId = bluetoothdeviceid;

				bluetoothCar.bluetoothService = AppUtils
						.getAppUtilsObject().bluetoothService;

				if (ViperApplication.cars == null
						|| ViperApplication.cars.isEmpty()) {

					ViperApplication.cars = new ArrayList<Cars>();

					bluetoothCar.flag = "true";
				}

				ViperApplication.cars.add(bluetoothCar);

			}else {
							
				Helper.getInstance(getApplicationContext())
						.writeBluetoothAddress(null, mArrayAdapter
						.get(Integer.valueOf(btAddress)));

				Cars bluetoothCar = new Cars();

				bluetoothCar.bluetoothAddress = bluetoothdeviceid;

				bluetoothCar.bluetoothName = mArrayAdapter.get(Integer
						.valueOf(btAddress)).getName();

				bluetoothCar.deviceId = bluetoothdeviceid;

				bluetoothCar.carName = mArrayAdapter.get(Integer
						.valueOf(btAddress)).getName();

				bluetoothCar.flag = "false";

				bluetoothCar.airId = bluetoothdeviceid;

				bluetoothCar.bluetoothService = AppUtils
						.getAppUtilsObject().bluetoothService;

				if (ViperApplication.cars == null
						|| ViperApplication.cars.isEmpty()) {

					ViperApplication.cars = new ArrayList<Cars>();

					bluetoothCar.flag = "true";
				}

				ViperApplication.cars.add(bluetoothCar);
			}

			CarTab.deviceListAdapater.notifyDataSetChanged();
		}
		// Reset so the next save starts without a leftover type.
		bluetoothVehicleType="";
		CarTabActivityGroup.carTabActivityGroup.back();
	}else
	{ 
		Toast.makeText(getApplicationContext(),
				"The SmartStart BT has been added already.",
				Toast.LENGTH_SHORT).show();
	}
	}

	/**
	 * Crosses session presence with the bluetoothCheck preference. Example: an empty
	 * HomeTab.sessionid with bluetoothCheck true gives BLUETOOTH_NO_LOGIN.
	 */
	protected MODE checkMode(){
		
		Boolean isBTenabled = (Boolean)getSharedPrefValue("bluetoothCheck", dataTypes.booleanValue);
		
		return TextUtils.isEmpty(HomeTab.sessionid) ?(isBTenabled ? MODE.BLUETOOTH_NO_LOGIN : MODE.NO_BLUETOOTH_NO_LOGIN) : (isBTenabled ? MODE.BLUETOOTH_LOGIN : MODE.NO_BLUETOOTH_LOGIN);
	}

	/**
	 * Tells the shared-preference helpers which getter or putter to use.
	 */
	public enum dataTypes
	{
		booleanValue,
		StringValue
	}

	/**
	 * Index into mArrayAdapter of the tapped device, set by dialog 20's list and read by
	 * saveBluetoothDatainDB; it is 0 before any tap.
	 */
	private int btAddress;

	/**
	 * Returns false only when sessionData is empty, the stored user is not marked logged in, and
	 * bluetoothCheck is off; a non-empty session always gives true. Example: no session, not
	 * logged in, Bluetooth on gives true.
	 */
	protected boolean checkUserMode(String sessionData){
		
		boolean isBTEnabled = (Boolean)getSharedPrefValue("bluetoothCheck", dataTypes.booleanValue);
		
		boolean isUserAlreadyLoggedIn = Helper.getInstance(getApplicationContext()).isUserAlreadyLoggedin((String)getSharedPrefValue("username", dataTypes.StringValue));
		
		boolean sessionBoolean = true;
		
		if(TextUtils.isEmpty(sessionData)){
			if((isUserAlreadyLoggedIn)){
				sessionBoolean = true;
			}
			else if((isBTEnabled)){
				sessionBoolean = true; 
			}
			else{
				sessionBoolean = false;
			}
		}
		return sessionBoolean;
	}
}
