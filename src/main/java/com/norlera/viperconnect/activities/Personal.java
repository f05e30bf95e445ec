/*
 * Shows the personal screen, whose panic button sends a panic command with the device's
 * coordinates after the user confirms, then opens PersonalPanic on success. onCreateView starts a
 * location request whose callback fills mCurrentLoction. onClick opens a dialog tied to mHandler,
 * and the handler reacts to the answer by starting PanicCommand or opening a web view fragment.
 * PanicCommand runs the request off the UI thread and reports an offline state, a missing location
 * or a server error. Without a panel ID in DataCache, only a demo dialog is shown.
 */
package com.norlera.viperconnect.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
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

public class Personal extends FragmentHelper implements View.OnClickListener,
		SlideMenuInterface.OnSlideMenuItemClickListener {
	private PanicCommand mPanicCommand;
	private MyLocation myLocation;
	/**
	 * Stays null until the location callback fires, so a panic confirmed before then falls into
	 * the no-location branch of PanicCommand.
	 */
	private Location mCurrentLoction;
	private ProgressDialog mProgressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.personal, container, false);
		((BaseActivity) getActivity()).setInterfaceListener(Personal.this);
		((BaseActivity) getActivity()).headerChange(
				getString(R.string.personal), 0, 0, -1);
		((BaseActivity) getActivity()).RefreshImageChange(
				R.drawable.viperwatch_selector, AppConstant.REFRESH_IMAGE_STATUS.AVAILABLE,
				8, "");
		((BaseActivity) getActivity()).setHeaderVisiblity(View.VISIBLE);

		ImageView panic = (ImageView) mView.findViewById(R.id.personal_panic);
		panic.setOnClickListener(this);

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
			// The answer arrives in the bundle keyed by the button text. A yes answer creates a
			// new PanicCommand each time, because an AsyncTask instance can run only once.
			case 8:
				String value = bundle.getString(ViperHomeApplication
						.getAppContext().getString(R.string.yes));
				if (!TextUtils.isEmpty(value)
						&& value.equalsIgnoreCase(getString(R.string.yes))) {
					mPanicCommand = new PanicCommand();
					mPanicCommand.execute();
				}
				break;
			case 3:
				String valueLearn = bundle.getString(ViperHomeApplication
						.getAppContext().getString(R.string.learn_more));
				if (!TextUtils.isEmpty(valueLearn)
						&& valueLearn.equalsIgnoreCase(getString(R.string.learn_more))) {
					// The learn more answer opens a web view fragment whose arguments carry the
					// URL under the learn_more key and the title under learn_more_title.
					ViperConnectWebView viper = new ViperConnectWebView();
					Bundle bun = new Bundle();
					bun.putString(getString(R.string.learn_more),
							getString(R.string.learn_more_url));
					bun.putString(getString(R.string.learn_more_title),
							getString(R.string.learn_more));
					viper.setArguments(bun);
					add(viper);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.personal_panic) {
			// With a panel ID the user must confirm the panic. Without one, a demo dialog is shown
			// instead, and its answer also goes to mHandler.
			if (!TextUtils.isEmpty(DataCache.panelID)) {
				shodialog(
						DialogConstants.PANIC_DIALOG,
						mHandler,
						getString(R.string.panic_confirmation_dialog),
						"");
			}else{
				shodialog(DialogConstants.DEMO_DIALOG_WITH_LEARNMORE_OK, mHandler,	getString(R.string.panic_demo), "");
			}
		}
	}

	private class PanicCommand extends AsyncTask<String, Void, ErrorResponse> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = ProgressDialog.show(getActivity(), "",
					getString(R.string.panic));
		}

		@Override
		protected ErrorResponse doInBackground(String... params) {
			ErrorResponse errorResponse = new ErrorResponse();
			// The server is called only when all three hold: a panel ID is cached, a location has
			// arrived and the network is up.
			if (!TextUtils.isEmpty(DataCache.panelID) && mCurrentLoction != null && ViperHomeApplication.getNetworkStatus()) {
				errorResponse = ServerUtils.getInstance(
						ViperHomeApplication.getAppContext()).sendPanicCommand(
						getUserDetailsDCScall(), mCurrentLoction.getLatitude(),
						mCurrentLoction.getLongitude());
			} else {
				// A null result makes onPostExecute show nothing more, because the user is told
				// here. The message is posted to the UI thread because this method runs on a
				// background thread. Being offline takes precedence over the location message.
				errorResponse = null;
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(!ViperHomeApplication.getNetworkStatus()){
							shodialog(DialogConstants.GENERAL_DIALOG_WITH_OK, null, getString(R.string.offline_message), "");
						}else{
							Toast.makeText(getActivity(),getString(R.string.location_not_enabled),Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
			return errorResponse;
		}

		@Override
		protected void onPostExecute(ErrorResponse result) {
			mProgressDialog.dismiss();
			if(result!=null){
				// Code 0 means success and moves to the panic screen. Any other code shows the
				// server's description with the code appended to the error_code text; for example,
				// code 5 gives that text followed by 5.
				if(result.code==0){
					PersonalPanic personalPanic=new PersonalPanic();
					add(personalPanic);
				}else{
					shodialog(DialogConstants.GENERAL_DIALOG_WITH_OK, null, result.description, getString(R.string.error_code)+result.code);
				}
			}
			super.onPostExecute(result);
		}
	}
	
	@Override
	public void onSlideMenuItemClick(int itemId) {
		// itemId is ignored, so any menu item opens the personal settings fragment.
		PersonalSettings personalSettings=new PersonalSettings();
		add(personalSettings);
	}
}
