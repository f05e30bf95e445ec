/*
 * Shows buttons that arm away, arm stay, disarm or refresh a home alarm, and runs the server
 * traffic in background tasks. getInstance builds a single shared instance; its constructor starts
 * a status load when the stored keep-logged-in flag is set, and a homeAlarmLogin broadcast starts
 * another. InitializeViews gets a session token if none is held and then the arming state list;
 * SendCommand posts an arming command, then a verify command, then reloads the list. Both tasks
 * first disable all buttons and lay a progress panel over the view, then remove it and let
 * updateUI re-enable buttons from the first arming state.
 */
package com.library.directed.android.homealarm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.library.directed.android.R;
import com.library.directed.android.RootTab;
import com.library.directed.android.TabHost;
import com.library.directed.android.ViperApplication;
import com.library.directed.android.modelclass.ArmingState;
import com.library.directed.android.utils.AppUtils;
import com.library.directed.android.utils.ServerCommunication;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * <code>HomeControls</code> com.library.directed.android.homealarm. View giving
 * the user the capability to arm, disarm and refresh the home alarm status.
 */
public class HomeControls extends RelativeLayout implements View.OnClickListener {

	/**
	 * Sent unchanged as the Haiku parameter of every send and verify request built by
	 * getSendArmingCommandPostHeader.
	 */
	private static final String sHaiku = "In the haiku zone. Writing like kabuki queens. Black shirts in the bar.";

	/**
	 * The three arming codes are both the values read from validArmingStates in updateUI and the
	 * DesiredArmingState sent to the server.
	 */
	private static final int DISAARMED = 1;

	private static final int ARMED_STAY = 2;

	private static final int ARMED_AWAY = 3;

	/**
	 * Null until InitializeViews or the parser stores one; onClick builds commands only while it
	 * is non-null, and Parsing replaces it whenever a response carries response code 1.
	 */
	public static String sSessionToken = null;

	/**
	 * Global instance of the Home Alarm Main View
	 */
	public static HomeControls sGlobalInstance = null;

	/**
	 * Holds the Arming States Data reciecved from Service
	 * 
	 */
	public static ArrayList<ArmingState> armingStateList;

	public boolean resetFlag;

	private Button armAway;

	private Button armStay;

	private Button disArm;

	private Button refresh;

	/**
	 * Overlay holding the progress bar and status text; it has no parent of its own and is
	 * attached to rootControl only while a task runs.
	 */
	private View transparentPanel;

	private View rootControl;

	private ProgressBar pb;

	private RelativeLayout statusLayout;

	private TextView mArmStatus;

	/**
	 * Set through setActivity; without it the powered-by button only clears
	 * TabHost.HomeTapClicked.
	 */
	private Activity mActivity;

	public class HomeAlarmLoginReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each login broadcast starts a new status load on this shared view.
			new InitializeViews().execute();
		}
	}

	/**
	 * Global instance holder of the Home Alarm view
	 * 
	 * @param appContext
	 *            - context of the application
	 * @return Global instance of the Home Alarm view
	 */
	public static HomeControls getInstance(Context appContext) {
		// The context of the first call builds the instance and registers its receiver; contexts
		// passed in later calls are ignored.
		if (sGlobalInstance != null)
			return sGlobalInstance;
		sGlobalInstance = new HomeControls(appContext, null);
		return sGlobalInstance;
	}

	/**
	 * Id holder Constructor of the view
	 * 
	 * @param context
	 * @param attrs
	 */
	private HomeControls(Context context, AttributeSet attrs) {
		super(context, attrs);
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(infService);
		// With attachToRoot true the layout is added to this view and inflate returns this view,
		// so rootControl is this RelativeLayout.
		rootControl = layoutInflater.inflate(R.layout.home_controls, this, true);
		armAway = (Button) findViewById(R.id.arm_away);
		armStay = (Button) findViewById(R.id.arm_stay);
		disArm = (Button) findViewById(R.id.disarm);
		refresh = (Button) findViewById(R.id.system_status);
		armAway.setOnClickListener(this);
		armStay.setOnClickListener(this);
		disArm.setOnClickListener(this);
		refresh.setOnClickListener(this);
		Button poweredBy = (Button) findViewById(R.id.powered_by);
		poweredBy.setOnClickListener(this);
		HomeAlarmLoginReceiver alertsBroadCastReceiver = new HomeAlarmLoginReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("homeAlarmLogin");
		// Registered on the context passed in, so any homeAlarmLogin broadcast it receives reloads
		// the status.
		context.registerReceiver(alertsBroadCastReceiver, intentFilter);
		// Inflated without a parent so toggleStatusLayout can attach and detach it freely.
		transparentPanel = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.transparent_root_panel, null);

		SharedPreferences homeControlPref = ViperApplication.sAppContext.getSharedPreferences("HomeControlCredentials", 0);
		pb = (ProgressBar) transparentPanel.findViewById(R.id.ProgressBar01);
		// A stored keep-logged-in flag starts loading at construction instead of waiting for the
		// login broadcast; the preference is read through the application context, not the one
		// passed in.
		if (homeControlPref.getBoolean("keepMeLoggedIn", false))
			new InitializeViews().execute();
	}

	public void setActivity(Activity activity) {
		mActivity = activity;
	}
	
	/**
	 * Only re-enables buttons. blockUI disables them before each task, so a button stays disabled
	 * unless the first arming state lists it as valid. Only refresh is re-enabled while
	 * armingStateList is null.
	 */
	private void updateUI() {
		Button systemStatus = (Button) findViewById(R.id.system_status);
		if (armingStateList != null) {
			// Only the first arming state is read. Example: validArmingStates [1, 3] enables
			// disArm and armAway, while armStay stays disabled from blockUI; codes outside 1 to 3
			// are ignored.
			for (Integer validStates : armingStateList.get(0).validArmingStates) {
				switch (validStates) {
					case DISAARMED:
						toggleEnable(disArm, true);
						break;
					case ARMED_STAY:
						toggleEnable(armStay, true);
						break;
					case ARMED_AWAY:
						toggleEnable(armAway, true);
						break;
				}
			}
			TypedArray icons = getResources().obtainTypedArray(R.array.system_status);
			// The arming state code indexes the system_status array, so state 2 draws the third
			// icon on the refresh button.
			systemStatus.setBackgroundDrawable(icons.getDrawable(armingStateList.get(0).armingState));
			icons.recycle();
		}
		// Refresh is re-enabled after every task, so the user can retry after a failed load.
		toggleEnable(refresh, true);
	}

	private void blockUI() {
		toggleEnable(armAway, false);
		toggleEnable(armStay, false);
		toggleEnable(disArm, false);
		toggleEnable(refresh, false);
	}

	private void toggleEnable(Button view, boolean enabled) {
		view.setEnabled(enabled);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// The powered-by button works with or without a session; a negative request code asks for
		// no result back.
		if (viewId==R.id.powered_by) {
			TabHost.HomeTapClicked=false;
			if (mActivity != null) {
				Intent poweredBy = new Intent(ViperApplication.sAppContext, PoweredBy.class);
				mActivity.startActivityForResult(poweredBy, -1);
			}
		} else if (sSessionToken != null) {
			// Every button below, refresh included, needs a session token and a loaded arming
			// state list; without the list getCustomerId yields -1 and the click is dropped.
			int customerId = getCustomerId();
			if (customerId == -1)
				return;
			// Slot 0 holds the send request and slot 1 the verify request, and SendCommand posts
			// them in that order.
			String[] postHeader = new String[2];
			if (viewId == R.id.arm_away) {
				RootTab.sDialogTitle = "Arm Away Action";
				postHeader[0] = getSendArmingCommandPostHeader("ThirdPartySendArmingCommand",
						customerId, ARMED_AWAY, getPartition());
				postHeader[1] = getSendArmingCommandPostHeader("ThirdPartyVerifyArmingCommand",
						customerId, ARMED_AWAY, getPartition());
				new SendCommand().execute(postHeader);
			} else if (viewId == R.id.arm_stay) {
				RootTab.sDialogTitle = "Arm Stay Action";
				postHeader[0] = getSendArmingCommandPostHeader("ThirdPartySendArmingCommand",
						customerId, ARMED_STAY, getPartition());
				postHeader[1] = getSendArmingCommandPostHeader("ThirdPartyVerifyArmingCommand",
						customerId, ARMED_STAY, getPartition());
				new SendCommand().execute(postHeader);
			} else if (viewId == R.id.disarm) {
				RootTab.sDialogTitle = "Disarm Action";
				postHeader[0] = getSendArmingCommandPostHeader("ThirdPartySendArmingCommand",
						customerId, DISAARMED, getPartition());
				postHeader[1] = getSendArmingCommandPostHeader("ThirdPartyVerifyArmingCommand",
						customerId, DISAARMED, getPartition());
				new SendCommand().execute(postHeader);
			} else if (viewId == R.id.system_status) {
				new InitializeViews().execute();
			}
		} else {
			// Without a session token the root activity shows its dialog 0 instead of contacting
			// the server.
			AppUtils.sRootActivityContext.showDialog(0);
		}
	}

	private int getCustomerId() throws NullPointerException {
		int customerId = -1;
		if ((sSessionToken != null) && armingStateList != null)
			customerId = armingStateList.get(0).customerId;
		return customerId;
	}

	private int getPartition() {
		// Every command targets partition 1.
		return 1;
	}

	private void toggleStatusLayout(boolean isVisible, String title) {
		if (isVisible) {
			// Re-attaching the panel as the last child draws it over the buttons; it is removed
			// first because addView rejects a view that already has a parent, and removing a view
			// that is not attached changes nothing.
			statusLayout = (RelativeLayout) transparentPanel.findViewById(R.id.RelativeLayout01);
			statusLayout.bringToFront();
			mArmStatus = (TextView) transparentPanel.findViewById(R.id.arm_status);
			mArmStatus.setText(title);
			((RelativeLayout) rootControl).removeView(transparentPanel);
			((RelativeLayout) rootControl).addView(transparentPanel);
			resumeProgressBarAnimation();
		} else {
			((ViewGroup) rootControl).removeView(transparentPanel);
		}
	}

	private String getSendArmingCommandPostHeader(String action, int customerId,
			int desiredArmingState, int partition) {
		// Example: action ThirdPartyVerifyArmingCommand, customer 42, state 1 gives
		// Action=ThirdPartyVerifyArmingCommand&SessionToken=<token>&ApplicationBuildNumber=1&Haiku=<sHaiku>&CustomerId=42&DesiredArmingState=1&Partition=1;
		// the build number is fixed at 1.
		String sample = "Action=%s&SessionToken=%s&ApplicationBuildNumber=%d&Haiku=%s&CustomerId=%d&DesiredArmingState=%d&Partition=%d";
		String postHeader = String.format(sample, action, sSessionToken, 1, sHaiku, customerId,
				desiredArmingState, partition);
		return postHeader;
	}

	private boolean sendCommand(String postHeader) {
		boolean result = false;
		if (postHeader != null) {
			try {
				String is = ServerCommunication
						.getInstance(ViperApplication.sAppContext).getInputStream(postHeader);
				// The parser yields null on an empty response, false on an unknown response code,
				// and otherwise the optional success flag or true; TRUE.equals turns null into
				// false, and any caught exception also leaves false.
				result = Boolean.TRUE.equals(Parsing.getInstance().getSendArmingCommanResponse(is));
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Resume Progress Bar animation during load on bringing back to
	 * foreground
	 */
	public void resumeProgressBarAnimation() {
		// A visible bar is hidden and shown again to restart it; a hidden bar is left alone.
		if(pb.getVisibility() == View.VISIBLE) {			
			pb.setVisibility(View.INVISIBLE);
			pb.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Task to Initializing Home Control Contents and verifying Arming States
	 * 
	 */
	private class InitializeViews extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			// Buttons are disabled before the overlay appears, so no button can start another task
			// while this one runs.
			blockUI();
			toggleStatusLayout(true, ViperApplication.sAppContext
					.getString(R.string.home_control_updatin_status));
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				String is;
				// A token is fetched only when none is held; Parsing returns one only for response
				// code 0, otherwise null, and the list request is then skipped.
				if (sSessionToken == null) {
					is = ServerCommunication.getInstance(ViperApplication.sAppContext)
							.getInputStream(0);
					sSessionToken = Parsing.getInstance().getSessionToken(is);
				}
				if (!TextUtils.isEmpty(sSessionToken)) {
					is = ServerCommunication.getInstance(ViperApplication.sAppContext)
							.getInputStream(1);
					// Parsing returns null for an unknown response code, which clears the list and
					// leaves only refresh enabled; on an exception the previous list is kept.
					armingStateList = Parsing.getInstance().getArmingStates(is);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread, and the overlay is removed and buttons re-enabled even when
			// loading failed.
			toggleStatusLayout(false, null);
			updateUI();
			super.onPostExecute(result);
		}
	}

	/**
	 * Task to Send and verify the Arming Commands
	 * 
	 */
	private class SendCommand extends AsyncTask<String, Boolean, Boolean> {

		@Override
		protected void onPreExecute() {
			try {
				toggleStatusLayout(true, "Receiving Arm State");
				blockUI();
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// The outcome of the send request is published at once, so the user sees a dialog
			// before the verify step.
			Boolean result = sendCommand(params[0]);
			publishProgress(result);
			/**
			 * Verifying the command and retrieving latest arming states if the
			 * send command was successful
			 */
			if (result) {
				// The verify request is posted only after a successful send; its outcome becomes
				// the task result, and the arming states are reloaded whether or not it verified.
				result = sendCommand(params[1]);
				try {
					String is = ServerCommunication.getInstance(
							ViperApplication.sAppContext).getInputStream(1);
					armingStateList = Parsing.getInstance().getArmingStates(is);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		/**
		 * Showing the progress of Send command
		 */
		@Override
		protected void onProgressUpdate(Boolean... values) {
			// This dialog reports only the send step; onPostExecute shows a second one for the
			// whole command.
			if (values[0])
				RootTab.sDialogMessage = "Arming command received.";
			else
				RootTab.sDialogMessage = "Sending Arm command failed.";
			if (AppUtils.sRootActivityContext != null)
				AppUtils.sRootActivityContext.showDialog(1);
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result)
				RootTab.sDialogMessage = "Arming command received";
			else
				RootTab.sDialogMessage = "Error Sending command";
			// The overlay is removed before the final dialog, and the buttons are rebuilt from the
			// reloaded list, or from the old list if the send failed.
			toggleStatusLayout(false, null);
			if (AppUtils.sRootActivityContext != null)
				AppUtils.sRootActivityContext.showDialog(1);
			updateUI();
			super.onPostExecute(result);
		}
	}
}
