/*
 * Shows the screen reached after a panic has been sent, with a button to call emergency services
 * and a button to send an all clear with the device's coordinates. onCreateView requests a
 * location that fills mCurrentLoction. The dial button opens a confirmation dialog whose yes
 * answer, delivered to mHandler, starts a phone call. The clear button runs AllClearCommand, which
 * needs a panel ID, a known location and a network connection before it calls the server. Results
 * come back as an ErrorResponse, where code 0 means success.
 */
package com.norlera.viperconnect.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.norlera.viperconnect.R;
import com.norlera.viperconnect.ViperHomeApplication;
import com.norlera.viperconnect.constants.AppConstant;
import com.norlera.viperconnect.constants.DataCache;
import com.norlera.viperconnect.modelclass.ErrorResponse;
import com.norlera.viperconnect.serverutils.ServerUtils;
import com.norlera.viperconnect.views.SlideMenuInterface;
import com.norlera.viperconnect.viperconnectutils.FragmentHelper;
import com.library.directed.android.utils.MyLocation;
import com.norlera.viperconnect.constants.DialogConstants;

public class PersonalPanic extends FragmentHelper implements View.OnClickListener,
		SlideMenuInterface.OnSlideMenuItemClickListener {
	private AllClearCommand allClearCommand;
	private MyLocation myLocation;
	/**
	 * Null until the location callback fires, so pressing clear before then ends in the location
	 * toast.
	 */
	private Location mCurrentLoction;
	private ProgressDialog mProgressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.personal_panic, container, false);
		((BaseActivity) getActivity()).headerChange("", 8, 4,
				R.drawable.viperwatch_network_topbar);
		((BaseActivity) getActivity()).RefreshImageChange(
				R.drawable.viperwatch_selector, AppConstant.REFRESH_IMAGE_STATUS.AVAILABLE,
				8, "");
		((BaseActivity) getActivity()).setInterfaceListener(this);
		
		ImageView clear = (ImageView) mView.findViewById(R.id.clear);
		clear.setOnClickListener(this);
		ImageView dial = (ImageView) mView.findViewById(R.id.dial);
		dial.setOnClickListener(this);
		
		myLocation = new MyLocation();
		myLocation.getLocation(ViperHomeApplication.getAppContext(),
				new MyLocation.LocationResult() {
					@Override
					public void gotLocation(Location location) {
						mCurrentLoction = location;
					}
				});
		return mView;
	}

	// msg.arg1 tells which dialog the answer belongs to
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.arg1) {
			// A yes answer places a call to the number in the tel_911 resource. ACTION_CALL starts
			// the call directly instead of opening the dialer first, which requires the call phone
			// permission.
			case 8:
				String value = bundle.getString(ViperHomeApplication
						.getAppContext().getString(R.string.yes));
				if (!TextUtils.isEmpty(value)
						&& value.equalsIgnoreCase(getString(R.string.yes))) {
					final Intent callIntent = new Intent();
					callIntent.setAction(Intent.ACTION_CALL);
					callIntent.setData(Uri.parse(getString(R.string.tel_911)));
					callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(callIntent);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.dial) {
			shodialog(
					DialogConstants.PANIC_DIALOG,
					mHandler,
					getString(R.string.emergency_services),
					"");
		}else if(v.getId() == R.id.clear){
			// Without a panel ID the clear button does nothing and no progress dialog is shown.
			if(!TextUtils.isEmpty(DataCache.panelID)){
				allClearCommand = new AllClearCommand();
				allClearCommand.execute();
			}
		}
	}

	private class AllClearCommand extends
			AsyncTask<String, Void, ErrorResponse> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = ProgressDialog.show(getActivity(), "",
					getString(R.string.loading));
		}

		@Override
		protected ErrorResponse doInBackground(String... params) {
			ErrorResponse errorResponse = new ErrorResponse();
			// The coordinates are read once here, so a location update that arrives during the
			// request is not sent.
			if (!TextUtils.isEmpty(DataCache.panelID) && mCurrentLoction != null && ViperHomeApplication.getNetworkStatus()) {
				errorResponse = ServerUtils.getInstance(
						ViperHomeApplication.getAppContext()).allClear(
						getUserDetailsDCScall(), mCurrentLoction.getLatitude(),
						mCurrentLoction.getLongitude());
			}else{
				// A null result makes onPostExecute show the location toast; being offline is
				// also told by this dialog.
				errorResponse = null;
				if (!ViperHomeApplication.getNetworkStatus())
					shodialog(DialogConstants.GENERAL_DIALOG_WITH_OK, null, getString(R.string.offline_message), "");
			}
			return errorResponse;
		}

		@Override
		protected void onPostExecute(ErrorResponse result) {
			mProgressDialog.dismiss();
			// Code 0 confirms the all clear in a dialog. Any other code shows the server
			// description along with the error_code text followed by the number.
			if (result != null) {
				if (result.code == 0) {
					shodialog(DialogConstants.GENERAL_DIALOG_WITH_OK, null, getString(R.string.allclear_success),"");
				} else {
					shodialog(DialogConstants.GENERAL_DIALOG_WITH_OK, null, result.description, getString(R.string.error_code)+result.code);
				}
			}else{
				Toast.makeText(getActivity(),getString(R.string.location_not_enabled),Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	@Override
	public void onSlideMenuItemClick(int itemId) {
		// itemId is ignored, so every menu item opens personal settings.
		PersonalSettings personalSettings=new PersonalSettings();
		add(personalSettings);
	}
}
