/*
 * Drives a home security panel screen. Its buttons arm away, arm stay, disarm or raise a panic,
 * and the status icon and button states follow the panel state the server returns. Without a panel
 * ID or network, each click only shows a demo dialog; with them, it starts a background task, and
 * the first display and the refresh menu item run a status task. The tasks share the launchCall
 * flag, the state and armpartition fields and the postHeader array, and each hides the overlay and
 * resets launchCall when it finishes. A successful result is saved to shared preferences under
 * four keys, so the last known status can be shown again after a failure, and mHandler acts on
 * dialog answers.
 */
package com.norlera.viperconnect.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlera.viperconnect.R;
import com.norlera.viperconnect.ViperHomeApplication;
import com.norlera.viperconnect.constants.DataCache;
import com.norlera.viperconnect.modelclass.ErrorResponse;
import com.norlera.viperconnect.modelclass.FaultDevices;
import com.norlera.viperconnect.serverutils.ServerUtils;
import com.norlera.viperconnect.views.SlideMenuInterface;
import com.norlera.viperconnect.viperconnectutils.FragmentHelper;
import com.library.directed.android.utils.MyLocation;
import com.norlera.viperconnect.viperconnectutils.SystemState;

import java.io.IOException;
import com.norlera.viperconnect.constants.DialogConstants;

@SuppressLint("HandlerLeak")
public class HomeControl extends FragmentHelper  implements View.OnClickListener,SlideMenuInterface.OnSlideMenuItemClickListener{

	
	/**
	 * The command buttons and the status icon. setStatusChange sets the buttons' enabled states,
	 * and blockUI disables all four while a task runs.
	 */
	private ImageView armAway,armStay,disArm,system_status,panic;
	
	private RelativeLayout statusLayout;
	private TextView mArmStatus;
	private ProgressBar progressBar;
	private HomeCommand mHomeCommand;
	private InitializeViews initializeViews;

	private View transparentPanel;
	private PanicCommand mPanicCommand;
	
	/**
	 * True while no home, status or panic task is running. Only the refresh menu item checks it,
	 * and each task's onPostExecute sets it back to true.
	 */
	private boolean launchCall = true;
	private MyLocation myLocation;
	/**
	 * Latest fix from the MyLocation callback. It stays null until the callback runs, and
	 * PanicCommand will not send without it.
	 */
	private Location mCurrentLoction;
	/**
	 * Partition chosen in a task's doInBackground from the command text. It keeps its old value
	 * when the text matches none of the three labels.
	 */
	private SystemState.ArmPartitions armpartition;
	/**
	 * Result shared by HomeCommand and InitializeViews. HomeCommand's onPostExecute saves from
	 * this field, which holds the same object its doInBackground returned.
	 */
	private SystemState state;
	
	/**
	 * The last command sent. Index 0 is the command label string and index 1 is "true" or "false"
	 * for forced; the handler reuses the array to resend a command as forced.
	 */
	private String[] postHeader = new String[2];
	
	/**
	 * Handles the answers of the dialogs shown by this screen.
	 */
	private final Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			
			Bundle bundle = msg.getData();
			
			// arg1 selects the branch; any value without a case falls to default and is ignored.
			switch (msg.arg1) {
			
			case 1: {
				
				String data = bundle.getString(ViperHomeApplication.getAppContext().getString(R.string.alarm));
				
				// Only a force-arm answer that has an earlier command resends it. postHeader[0]
				// still holds that command's label, so the overlay shows the matching text again.
				if(!TextUtils.isEmpty(data) && data.equals(ViperHomeApplication.getAppContext().getString(R.string.force_arm)) && postHeader[0]!=null){
					
					// resend the last command as a forced one
					if(postHeader[0].equals(ViperHomeApplication.getAppContext().getString(R.string.arming_away))){
						toggleStatusLayout(true, ViperHomeApplication.getAppContext().getString(R.string.arming_away));
					}else if(postHeader[0].equals(ViperHomeApplication.getAppContext().getString(R.string.arming_stay))){
						toggleStatusLayout(true, ViperHomeApplication.getAppContext().getString(R.string.arming_stay));
					}else if(postHeader[0].equals(ViperHomeApplication.getAppContext().getString(R.string.disarm))){
						toggleStatusLayout(true, ViperHomeApplication.getAppContext().getString(R.string.disarm));
					}
					
					// HomeCommand passes this through Boolean.valueOf, so the server call goes out
					// as forced.
					postHeader[1]="true";
					
					mHomeCommand = new HomeCommand();
					mHomeCommand.execute(postHeader);
					// The break ends the case here, so the arm-cancel check below never runs after
					// a resend.
					break;
				}
				
				if(!TextUtils.isEmpty(data) && data.equals(ViperHomeApplication.getAppContext().getString(R.string.arm_cancel))){
					
					// Restoring the saved status re-enables the buttons that a task's blockUI left
					// disabled when no status was applied.
					restoreSavedStatus();
				}
				break;
			}
			
			case 3: {
				
				String data = bundle.getString(ViperHomeApplication.getAppContext().getString(R.string.learn_more));
				
				if(!TextUtils.isEmpty(data) && data.equalsIgnoreCase(getString(R.string.learn_more))){
					
					// Opens the learn-more page in a web view screen, passing the URL and the
					// title through its arguments bundle.
					ViperConnectWebView webView = new ViperConnectWebView();
					Bundle webviewBundle = new Bundle();
					webviewBundle.putString(getString(R.string.learn_more), getString(R.string.learn_more_url));
					webviewBundle.putString(getString(R.string.learn_more_title), getString(R.string.learn_more));
					webView.setArguments(webviewBundle);
					add(webView);
				}
				break;
			}
			
			case 8: {
				
				String data = bundle.getString(ViperHomeApplication.getAppContext().getString(R.string.yes));
				
				if(!TextUtils.isEmpty(data) && data.equalsIgnoreCase(getString(R.string.yes))){
					
					// The overlay is shown here, before the task starts, because PanicCommand's
					// onPreExecute does not show it.
					toggleStatusLayout(true, ViperHomeApplication.getAppContext().getString(R.string.panic));
					
					mPanicCommand = new PanicCommand();
					mPanicCommand.execute(new String[0]);
				}
				break;
			}
			
			default:
				break;
			}
		}
	};
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		mView=inflater.inflate(R.layout.homecontrol, container, false);
		
		
		((BaseActivity) getActivity()).navigationVisibility(0);
		
		((BaseActivity) getActivity()).toogelNavigation(R.id.home);
		
		armAway=(ImageView) mView.findViewById(R.id.arm_away);
		armStay=(ImageView) mView.findViewById(R.id.arm_stay);
		disArm=(ImageView) mView.findViewById(R.id.disarm);
		system_status=(ImageView) mView.findViewById(R.id.system_status);
		panic=(ImageView) mView.findViewById(R.id.panic);
		
		armAway.setOnClickListener(this);
		armStay.setOnClickListener(this);
		disArm.setOnClickListener(this);
		system_status.setOnClickListener(this);
		panic.setOnClickListener(this);
		
		LayoutInflater inflater1 =  (LayoutInflater) ViperHomeApplication.getAppContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The overlay panel is inflated with no parent; toggleStatusLayout later adds it to mView
		// and removes it again.
		transparentPanel = inflater1.inflate( R.layout.transparent_root_panel_viperhome, null);
		
		progressBar = (ProgressBar)transparentPanel.findViewById(R.id.ProgressBar01);
		
		// Cancels a lookup left over from an earlier view, so only this request feeds
		// mCurrentLoction.
		if(myLocation!=null){
			myLocation.cancelOperation();
		}
		
		myLocation = new MyLocation();
		myLocation.getLocation(ViperHomeApplication.getAppContext(), new MyLocation.LocationResult() {
			
			@Override
			public void gotLocation(Location location) {
				
				// Overwritten on each callback; PanicCommand reads whatever fix is here when it
				// runs.
				mCurrentLoction = location;
				
			}
		});
		
		
		((BaseActivity) getActivity()).setInterfaceListener(this);
		((BaseActivity) getActivity()).headerChange("", 0, 0, R.drawable.topbar_viper);
		((BaseActivity) getActivity()).navigationVisibility(0);
		((BaseActivity) getActivity()).setHeaderVisiblity(0);
		
		
		return mView;
		
		
	}

	
	@Override
	public void onResume() {

		super.onResume();
		
		((BaseActivity) getActivity()).navigationVisibility(0);
		
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		
		
		// A status refresh runs only with a panel ID, the network up and the fragment attached.
		// With a panel but no network the offline dialog shows, and with no panel ID nothing
		// happens.
		if ((DataCache.panelID!=null  && !TextUtils.isEmpty(DataCache.panelID))&&isAdded() && ViperHomeApplication.getNetworkStatus()) {

			initializeViews = new InitializeViews();
			initializeViews.execute(new SystemState[0]);

		} else {
			if(DataCache.panelID!=null && !TextUtils.isEmpty(DataCache.panelID) && !ViperHomeApplication.getNetworkStatus()){
				
				shodialog(DialogConstants.GENERAL_DIALOG_WITH_OK,null,getString(R.string.offline_message),"");
				
			}
			
		}

	}

	@Override
	public void onClick(View v) {
		
		// Online mode needs a non-empty panel ID and the network. Anything else falls to the demo
		// branch, where every button only explains itself in a dialog.
		if((!TextUtils.isEmpty(DataCache.panelID)) && ViperHomeApplication.getNetworkStatus()){ // works for online mode
			
			if(v.getId() == R.id.arm_away){
				
				
				toggleStatusLayout(true, ViperHomeApplication.getAppContext().getString(R.string.arming_away));
				
				// The label doubles as the command text: HomeCommand maps it to a partition and
				// sends it to the server, and "false" marks the command as not forced.
				postHeader[0]=ViperHomeApplication.getAppContext().getString(R.string.arming_away);
				postHeader[1]="false";
				
				
				mHomeCommand = new HomeCommand();
				mHomeCommand.execute(postHeader);
				
				
			}else if(v.getId() == R.id.arm_stay){
				
				toggleStatusLayout(true, ViperHomeApplication.getAppContext().getString(R.string.arming_stay));
				
				postHeader[0]=ViperHomeApplication.getAppContext().getString(R.string.arming_stay);
				postHeader[1]="false";
				
				mHomeCommand = new HomeCommand();
				mHomeCommand.execute(postHeader);
				
			}else if(v.getId() == R.id.disarm){
				
				// The overlay says disarming, while postHeader holds the disarm label, which is
				// the text HomeCommand matches to partition None.
				toggleStatusLayout(true, ViperHomeApplication.getAppContext().getString(R.string.disarming));
				
				postHeader[0]=ViperHomeApplication.getAppContext().getString(R.string.disarm);
				postHeader[1]="false";
				
				
				mHomeCommand = new HomeCommand();
				mHomeCommand.execute(postHeader);
				
				
			}else if(v.getId() == R.id.system_status){
				
				// no action for the status icon in online mode
				
			}else if(v.getId() == R.id.panic){
				
				// Panic first asks for confirmation; the command runs only when the handler later
				// receives a yes answer.
				shodialog(DialogConstants.PANIC_DIALOG,mHandler,getString(R.string.panic_confirmation_dialog),"");
				
			}
			
		}else{ // works for demo mode
			
			
			if(v.getId() == R.id.arm_away){
				
				shodialog(DialogConstants.DEMO_DIALOG_WITH_LEARNMORE_OK,mHandler,getString(R.string.arm_away_demo),"");
				
			}else if(v.getId() == R.id.arm_stay){
				
				shodialog(DialogConstants.DEMO_DIALOG_WITH_LEARNMORE_OK,mHandler,getString(R.string.arm_stay_demo),"");
				
			}else if(v.getId() == R.id.system_status){
				
				shodialog(DialogConstants.DEMO_DIALOG_WITH_LEARNMORE_OK,mHandler,getString(R.string.status_demo),"");
				
			}else if(v.getId() == R.id.disarm){
				
				shodialog(DialogConstants.DEMO_DIALOG_WITH_LEARNMORE_OK,mHandler,getString(R.string.disarm_demo),"");
				
			}else if(v.getId() == R.id.panic){
				
				shodialog(DialogConstants.DEMO_DIALOG_WITH_LEARNMORE_OK,mHandler,getString(R.string.panic_demo),"");
				
				
			}
				
		}

	}



	/**
	 * Sets the status icon and which command buttons work. Any listed alarm, or any listed arm
	 * partition, leaves only disarm enabled, and Disarmed leaves only the two arm buttons enabled.
	 * For example, Armed with partition Day shows the armed-stay icon with disarm enabled, and
	 * Armed with None falls to the ready icon with arming enabled. A systemStates value outside
	 * these three changes nothing, and the status icon's own enabled state is never set here.
	 */
	private void setStatusChange(SystemState state){
		
		if(state.systemStates==SystemState.SysStates.Alarmed){
			
			switch(state.alarmstate){
			
			case Burglary : system_status.setImageResource(R.drawable.intrusion_alarm);
							armAway.setEnabled(false);
							armStay.setEnabled(false);
							disArm.setEnabled(true);
							
							break;
			case Panic :	system_status.setImageResource(R.drawable.panic_alarm);		
							armAway.setEnabled(false);
							armStay.setEnabled(false);
							disArm.setEnabled(true);
							break;
			case Flood :	system_status.setImageResource(R.drawable.waterleakage_alarm);
							armAway.setEnabled(false);
							armStay.setEnabled(false);
							disArm.setEnabled(true);
							break;
			case Fire :		system_status.setImageResource(R.drawable.fire_alarm);
							armAway.setEnabled(false);
							armStay.setEnabled(false);
							disArm.setEnabled(true);
							break;
			case SafetyAlarm: system_status.setImageResource(R.drawable.safety_alarm);
								armAway.setEnabled(false);
								armStay.setEnabled(false);
								disArm.setEnabled(true);
								break;
			case OtherAlarm: system_status.setImageResource(R.drawable.status_alarm_triggered);
								armAway.setEnabled(false);
								armStay.setEnabled(false);
								disArm.setEnabled(true);
								break;
			default : system_status.setImageResource(R.drawable.status_system_is_ready);
						armAway.setEnabled(true);
						armStay.setEnabled(true);
						disArm.setEnabled(false);
						break;
			}
		}else if(state.systemStates==SystemState.SysStates.Armed){
			
			switch(state.partition){
			
			case Full : system_status.setImageResource(R.drawable.status_armed_away);
						armAway.setEnabled(false);
						armStay.setEnabled(false);
						disArm.setEnabled(true);
						break;
			case Day : system_status.setImageResource(R.drawable.status_armed_stay);
						armAway.setEnabled(false);
						armStay.setEnabled(false);
						disArm.setEnabled(true);
						break;
			case Custom : system_status.setImageResource(R.drawable.custom_armed);
						armAway.setEnabled(false);
						armStay.setEnabled(false);
						disArm.setEnabled(true);
						break;
			default : system_status.setImageResource(R.drawable.status_system_is_ready);
						armAway.setEnabled(true);
						armStay.setEnabled(true);
						disArm.setEnabled(false);
						break;
			}
			
			
		}else if(state.systemStates==SystemState.SysStates.Disarmed){
			
			system_status.setImageResource(R.drawable.status_disarmed);
			armAway.setEnabled(true);
			armStay.setEnabled(true);
			disArm.setEnabled(false);
			
		}
	}
	
	/** Shows the last known status again, when a command or refresh has saved one. */
	private void restoreSavedStatus() {
		// Enum valueOf throws on a name that is not a constant, so restoring runs only when all
		// four keys hold a value.
		if (!hasSavedStatus()) {
			return;
		}
		SystemState state=new SystemState();
		// The keys hold enum names written by String.valueOf after a successful result and are
		// read back with valueOf.
		state.armtype=SystemState.ArmTypes.valueOf((String)getSharedPrefValue("ArmType", dataTypes.StringValue));
		state.alarmstate=SystemState.AlarmStatus.valueOf((String)getSharedPrefValue("Alarmstate", dataTypes.StringValue));
		state.systemStates=SystemState.SysStates.valueOf((String)getSharedPrefValue("SystemStates", dataTypes.StringValue));
		state.partition=SystemState.ArmPartitions.valueOf((String)getSharedPrefValue("Partition", dataTypes.StringValue));
		setStatusChange(state);
	}
	
	private boolean hasSavedStatus() {
		for (String key : new String[]{"ArmType", "Alarmstate", "SystemStates", "Partition"}) {
			String value = (String)getSharedPrefValue(key, dataTypes.StringValue);
			// String.valueOf writes "null" for a null field, so that text counts as missing, just
			// like an empty value.
			if (TextUtils.isEmpty(value) || "null".equals(value)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Called from the onPreExecute of the home and status tasks. setStatusChange re-enables the
	 * three buttons afterwards but not the status icon.
	 */
	private void blockUI() {
		toggleEnable(armAway, false);
		toggleEnable(armStay, false);
		toggleEnable(disArm, false);
		toggleEnable(system_status, false);
				
	}
	
	private void toggleEnable(ImageView view, boolean isDisArm){
		view.setEnabled(isDisArm);
	}
	
	/**
	 * method will show transparent view with the message sent.
	 * @param isVisible is current status
	 * @param s is message to be shown;
	 */
	private void toggleStatusLayout(boolean isVisible, String s) {


		if(isVisible){

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT);

			statusLayout=(RelativeLayout) transparentPanel.findViewById(R.id.transparent_panel_root);
			// An alpha of 180 out of 255 leaves the panel background partly see-through over the
			// screen.
			statusLayout.getBackground().setAlpha(180);
			layoutParams.addRule(RelativeLayout.BELOW, R.id.AppHeader);
			statusLayout.bringToFront();
			mArmStatus=(TextView) transparentPanel.findViewById(R.id.arm_status);
			// The panel is then removed and re-added, because addView throws when the child
			// already has a parent. Re-adding also places it last, drawn on top.
			mArmStatus.setText(s);

			((RelativeLayout)mView).removeView(transparentPanel);
			((RelativeLayout)mView).addView(transparentPanel,layoutParams);

			resumeProgressBarAnimation();


		}else{

			((ViewGroup)mView).removeView(transparentPanel);

		}


	}
	
	public void resumeProgressBarAnimation(){
		
		// Hiding and showing a visible bar again makes it redraw on the re-added panel, so its
		// animation runs.
		if(progressBar.getVisibility()==View.VISIBLE){
			progressBar.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		}

	}
	
	/**
	 * Executes when user clicks on any item
	 * of menu is clicked
	 */
	@Override
	public void onSlideMenuItemClick(int itemId) {

		// With a panel ID, refresh runs only for the refresh item, with no task running and the
		// network up. Any other item, a running task or no network shows the offline dialog;
		// without a panel ID every item shows the demo dialog.
		if((!TextUtils.isEmpty(DataCache.panelID))){
			
			if (itemId == R.id.refreshimage && launchCall && ViperHomeApplication.getNetworkStatus()) {
				
				initializeViews = new InitializeViews();
				initializeViews.execute(new SystemState[0]);
			} else {
				shodialog(DialogConstants.GENERAL_DIALOG_WITH_OK,null, getString(R.string.offline_message), "");
			}
			
		}else{
			
			shodialog(DialogConstants.DEMO_DIALOG_WITH_LEARNMORE_OK,mHandler,getString(R.string.home_refresh_demo),"");
			
		}
		
	}

/**
 * Sends an arm or disarm command off the UI thread and applies the returned state. Its params are
 * the two postHeader entries.
 */
private class HomeCommand extends AsyncTask<String, Void, SystemState> {
		
		@Override
		protected void onPreExecute() {
			launchCall = false;
			blockUI();
			super.onPreExecute();
		}
		
		@Override
		protected SystemState doInBackground(String... params) {
			
			try {
			
			// Maps the label to a partition: arming away gives Full, arming stay gives Day and
			// disarm gives None.
			if (params[0].equals(ViperHomeApplication.getAppContext().getString(R.string.arming_away))) {
				
				armpartition = SystemState.ArmPartitions.Full;
				
			} else if(params[0].equals(ViperHomeApplication.getAppContext().getString(R.string.arming_stay))) {
				
				armpartition = SystemState.ArmPartitions.Day;
				
			} else if(params[0].equals(ViperHomeApplication.getAppContext().getString(R.string.disarm))) {
				
				armpartition = SystemState.ArmPartitions.None;
			}
			
			// Only the text "true", in any case, gives true; anything else, null included, gives
			// false.
			boolean isforced = Boolean.valueOf(params[1]);
			
				// Panel and network are checked again, since they can change between the click and
				// the run. The offline dialog is posted to the UI thread because doInBackground
				// runs on a worker thread.
				if((!TextUtils.isEmpty(DataCache.panelID)) && ViperHomeApplication.getNetworkStatus()){

					state = ServerUtils.getInstance(ViperHomeApplication.getAppContext())
							.homeControlCommand(getUserDetails(), params[0], armpartition, isforced );
				   
				}else{
					
					state = null;
					getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							shodialog(DialogConstants.GENERAL_DIALOG_WITH_OK,null,getString(R.string.offline_message),"");
						}
					});
					
				}
				
				
			} catch (IOException e) {
				
				
				e.printStackTrace();
				// A null result makes onPostExecute restore the last saved status.
				state = null;
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						shodialog(DialogConstants.GENERAL_DIALOG_WITH_OK,null,getString(R.string.offline_message),"");
					}
				});
			}
			
			return state;
		}

		@Override
		protected void onPostExecute(SystemState result) {

			String string = "";
			// The overlay is hidden first, whatever the outcome.
			toggleStatusLayout(false, null);


			if(result != null) {

				

				// Fault devices win over the response code. Their labels go into a failure dialog,
				// and the state is neither saved nor applied, so the buttons stay as blockUI left
				// them.
				if(result.faultdevices.size() > 0) {

					String isOpen = "";
					String isSv = "";
					String isTm = "";

					for (FaultDevices mFaultDevices : result.faultdevices) {

						// A comma goes only before the second and later labels of each list.
						// Devices A (open) and B (open and tampered) give isOpen "A,B", isTm "B"
						// and the message "Open Devices: A,B\nDevice Tampered: B".
						isOpen += (mFaultDevices.isOpen ? ((isOpen.length() > 0 ? "," : "") + mFaultDevices.label) : "");					
						isSv += (mFaultDevices.isSpvLst ? ((isSv.length() > 0 ? "," : "") + mFaultDevices.label) : "");
						isTm += (mFaultDevices.isTampered ? ((isTm.length() > 0 ? "," : "") + mFaultDevices.label) : "");

					}

					string = "";

					if(isOpen.length() > 0)
						string += "Open Devices: " + isOpen;
					if(isSv.length() > 0)
						string += "\nConnection Lost: " + isSv;
					if(isTm.length() > 0)
						string += "\nDevice Tampered: " + isTm;

					shodialog(DialogConstants.ALARM_FAIL_DIALOG,mHandler,string,
							ViperHomeApplication.getAppContext().getString(R.string.arm_failed));

				}else if(result.responseCode==0){

					// state is the object doInBackground returned, so these lines save the same
					// values as result, as enum names for restoreSavedStatus.
					writeSharedPrefValue("ArmType", String.valueOf(state.armtype), dataTypes.StringValue);
					writeSharedPrefValue("Alarmstate", String.valueOf(state.alarmstate), dataTypes.StringValue);
					writeSharedPrefValue("SystemStates", String.valueOf(state.systemStates), dataTypes.StringValue);
					writeSharedPrefValue("Partition", String.valueOf(state.partition), dataTypes.StringValue);
					
					setStatusChange(result);
					
					// Each of the three arm types gets its own success dialog; any other arm type
					// shows none.
					if(result.armtype==SystemState.ArmTypes.ArmedAway){
						shodialog(DialogConstants.GENERAL_DIALOG_WITH_OK,mHandler,ViperHomeApplication.getAppContext().getString(R.string.arm_away_success),"");
					}else if(result.armtype==SystemState.ArmTypes.ArmStay){
						shodialog(DialogConstants.GENERAL_DIALOG_WITH_OK,mHandler,ViperHomeApplication.getAppContext().getString(R.string.arm_stay_success),"");
					}else if(result.armtype==SystemState.ArmTypes.Disarmed){
						shodialog(DialogConstants.GENERAL_DIALOG_WITH_OK,mHandler,ViperHomeApplication.getAppContext().getString(R.string.disarm_success),"");
					}

				}else {


					// ErrorHandling comes from FragmentHelper and reacts to the code before the
					// status is restored.
					ErrorHandling(result.responseCode);
					

					// A response code of -1 skips restoring the cached status. Every other
					// non-zero code restores it, when one has been saved, after the error is handled.
					if (result.responseCode != -1) {

							restoreSavedStatus();
					}

				}

			}else{

				// A null result comes from the offline branch or an IOException, and both have
				// already posted the offline dialog.
				restoreSavedStatus();
			}
			launchCall = true;
			super.onPostExecute(result);
		}
	}

	
/**
 * Fetches the current panel state by sending the status-update text as a non-forced command with
 * partition None. It saves the state when the response code is 0 and shows it.
 */
private class InitializeViews extends AsyncTask<SystemState, Void, SystemState>{
	
	@Override
	protected void onPreExecute() {
		
		launchCall = false;
		blockUI();
		// This task shows its own overlay, while HomeCommand relies on its callers to show one.
		toggleStatusLayout(true,ViperHomeApplication.getAppContext().getString(R.string.home_control_updatin_status));
		super.onPreExecute();
	}
	@Override
	protected SystemState doInBackground(SystemState... params) {
		
		try {
			
			
				if((!TextUtils.isEmpty(DataCache.panelID)) && ViperHomeApplication.getNetworkStatus()){

					armpartition = SystemState.ArmPartitions.None;
					
					state =ServerUtils.getInstance(ViperHomeApplication.getAppContext())
							.homeControlCommand(getUserDetails(), ViperHomeApplication.getAppContext().getString(R.string.home_control_updatin_status), armpartition, false);
					
					// Saving happens on the worker thread, so the preferences hold the new state
					// before onPostExecute runs.
					if(state!=null && state.responseCode==0){
						
						writeSharedPrefValue("ArmType", String.valueOf(state.armtype), dataTypes.StringValue);
						writeSharedPrefValue("Alarmstate", String.valueOf(state.alarmstate), dataTypes.StringValue);
						writeSharedPrefValue("SystemStates", String.valueOf(state.systemStates), dataTypes.StringValue);
						writeSharedPrefValue("Partition", String.valueOf(state.partition), dataTypes.StringValue);
					}
				   
				}else{
					
					getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							shodialog(DialogConstants.GENERAL_DIALOG_WITH_OK,null,getString(R.string.offline_message),"");
						}
					});
				}
				
				
			} catch (IOException e) {
				
				
				e.printStackTrace();
			}
		// state is not cleared on IOException or offline, so the field's earlier value, possibly
		// null, is returned.
		return state;
		
	}
	
	@Override
	protected void onPostExecute(SystemState result) {
		toggleStatusLayout(false, null);
		String string = "";
		
		
		if(result != null) {
			
			// Fault devices are handled as in HomeCommand: a failure dialog is shown, and the
			// buttons stay disabled.
			if(result.faultdevices.size() > 0) {

				String isOpen = "";
				String isSv = "";
				String isTm = "";

				for (FaultDevices mFaultDevices : result.faultdevices) {

					isOpen += (mFaultDevices.isOpen ? ((isOpen.length() > 0 ? "," : "") + mFaultDevices.label) : "");					
					isSv += (mFaultDevices.isSpvLst ? ((isSv.length() > 0 ? "," : "") + mFaultDevices.label) : "");
					isTm += (mFaultDevices.isTampered ? ((isTm.length() > 0 ? "," : "") + mFaultDevices.label) : "");

				}

				string = "";

				if(isOpen.length() > 0)
					string += "Open Devices: " + isOpen;
				if(isSv.length() > 0)
					string += "\nConnection Lost: " + isSv;
				if(isTm.length() > 0)
					string += "\nDevice Tampered: " + isTm;

				shodialog(DialogConstants.ALARM_FAIL_DIALOG,mHandler,string,
						ViperHomeApplication.getAppContext().getString(R.string.arm_failed));

			}else if(result.responseCode==0){
				
				// A successful refresh updates the icon and buttons without a dialog.
				setStatusChange(result);

			}else {


				ErrorHandling(result.responseCode);
				

				if (result.responseCode != -1) {

					// Only codes 28, 29 and 2 restore the saved status here, and only when ArmType
					// and Alarmstate are stored; any other non-zero code leaves the buttons as
					// blockUI left them.
					if (result.responseCode == 28 || result.responseCode == 29 || result.responseCode == 2 ) {
						
							// restore the last known status
							SystemState state=new SystemState();
							if(!TextUtils.isEmpty((String)getSharedPrefValue("ArmType", dataTypes.StringValue))&&!TextUtils.isEmpty((String)getSharedPrefValue("Alarmstate", dataTypes.StringValue))){
								
							state.armtype=SystemState.ArmTypes.valueOf((String)getSharedPrefValue("ArmType", dataTypes.StringValue));
							state.alarmstate=SystemState.AlarmStatus.valueOf((String)getSharedPrefValue("Alarmstate", dataTypes.StringValue));
							state.systemStates=SystemState.SysStates.valueOf((String)getSharedPrefValue("SystemStates", dataTypes.StringValue));
							state.partition=SystemState.ArmPartitions.valueOf((String)getSharedPrefValue("Partition", dataTypes.StringValue));
							setStatusChange(state);
							
							}
						
					}

				}

			}

		}
		
		launchCall = true;
		
		super.onPostExecute(result);
	}
}
	

	/**
	 * Sends the panic command with the current coordinates. onPreExecute clears launchCall but
	 * does not block the buttons.
	 */
	private class PanicCommand extends AsyncTask<String, Void, ErrorResponse> {
		
		@Override
		protected void onPreExecute() {
			launchCall = false;
			
			super.onPreExecute();
		}
		
		@Override
		protected ErrorResponse doInBackground(String... params) {
			
			ErrorResponse result = new ErrorResponse();
			
			// The panic needs a panel ID, a location fix and the network; if any is missing,
			// nothing is sent.
			if((!TextUtils.isEmpty(DataCache.panelID)) && mCurrentLoction!=null && ViperHomeApplication.getNetworkStatus() ) {
				
				result= ServerUtils.getInstance(ViperHomeApplication.getAppContext())
						.sendPanicCommand(getUserDetailsDCScall(), mCurrentLoction.getLatitude(), mCurrentLoction.getLongitude());
			   
	
			}else{   
				// no panel, no location or no network
				result = null;
				
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// The network is checked again to pick the message: offline shows the
						// dialog, and otherwise a missing panel ID or location both show the
						// location toast.
						if(!ViperHomeApplication.getNetworkStatus()){
							shodialog(DialogConstants.GENERAL_DIALOG_WITH_OK,null,getString(R.string.offline_message),"");
						}else{
							Toast.makeText(getActivity(), getString(R.string.location_not_enabled), Toast.LENGTH_SHORT).show();
						}
					}
				});
				
			}
			
			return result;
		}

		@Override
		protected void onPostExecute(ErrorResponse result) {
			
			toggleStatusLayout(false, null);
			
			// A null result already had its message posted from doInBackground, so only the
			// overlay is hidden.
			if(result != null) {
				
				// Code 0 opens the PersonalPanic screen. Any other code shows the server's
				// description, with the error code in the dialog title.
				if(result.code == 0) {
					
					PersonalPanic personalPanic=new PersonalPanic();
					add(personalPanic);
					
				}else {
					shodialog(DialogConstants.GENERAL_DIALOG_WITH_OK,null,result.description, getString(R.string.error_code) + result.code);

				}
				
			}
			
			launchCall = true;
			
			super.onPostExecute(result);
		}
	}

}
