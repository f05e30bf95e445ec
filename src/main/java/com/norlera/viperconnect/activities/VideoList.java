/*
 * Lists cameras in a ListView and opens playback or a plan dialog when a row is tapped. When
 * DataCache.panelID is set, GetAccountPlanValue fetches the account plan and then starts
 * GetCameraList, which loads the cameras from the server. Otherwise a single demo camera is passed
 * through DemoCameraList. The three tasks share the progressDialog and cameraResponse fields, and
 * the field planValue decides what a row tap does. The slide-menu item reloads the list, and
 * mHandler reacts to dialog buttons by opening a web page or the start screen.
 */
package com.norlera.viperconnect.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norlera.viperconnect.R;
import com.norlera.viperconnect.ViperHomeApplication;
import com.norlera.viperconnect.constants.DataCache;
import com.norlera.viperconnect.modelclass.CameraDetails;
import com.norlera.viperconnect.modelclass.CameraResponse;
import com.norlera.viperconnect.modelclass.GetAccountPlan;
import com.norlera.viperconnect.serverutils.ServerUtils;
import com.norlera.viperconnect.views.SlideMenuInterface;
import com.norlera.viperconnect.viperconnectutils.FragmentHelper;
import com.norlera.viperconnect.constants.DialogConstants;

public class VideoList extends FragmentHelper implements
		AdapterView.OnItemClickListener, SlideMenuInterface.OnSlideMenuItemClickListener {

	private ListView mCameraListView;

	private TextView notAvailableText;

	private CameraResponse cameraResponse;

	private GetAccountPlan getAccountPlan;

	private GetCameraList mCameraList;

	private GetAccountPlanValue mGetAccountPlan;

	private DemoCameraList mDemoCameraList;

	/**
	 * A tap opens playback when this is 1 and shows the premium-plan dialog when it is 0; any
	 * other value makes taps do nothing.
	 */
	private int planValue;

	/**
	 * Each task's onPreExecute assigns a new dialog here, and its onPostExecute dismisses whatever
	 * this field holds at that moment.
	 */
	private ProgressDialog progressDialog;

	/**
	 * msg.arg1 selects which dialog replied, and the button text is read from the bundle under a
	 * string-resource key.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.arg1) {
			case 3:
				String data = bundle.getString(ViperHomeApplication
						.getAppContext().getString(R.string.learn_more));
				if (!TextUtils.isEmpty(data)
						&& data.equalsIgnoreCase(getString(R.string.learn_more))) {
					ViperConnectWebView webView = new ViperConnectWebView();
					Bundle webviewBundle = new Bundle();
					webviewBundle.putString(getString(R.string.learn_more),
							getString(R.string.learn_more_url));
					webviewBundle.putString(getString(R.string.learn_more_title),
							getString(R.string.learn_more));
					webView.setArguments(webviewBundle);
					VideoList.this.add(webView);
				}
				break;
			case 10:
				data = bundle.getString(ViperHomeApplication.getAppContext()
						.getString(R.string.video));
				if (!TextUtils.isEmpty(data)
						&& data.equalsIgnoreCase(getString(R.string.ok))) {
					// With "apps" this opens DashBoard and with "home" it opens HomeControl; any
					// other start screen stays on this list.
					String startscreen = (String) getSharedPrefValue(
							"startscreen", dataTypes.StringValue);
					if (startscreen.equals(getString(R.string.apps))) {
						DashBoard dashBoard = new DashBoard();
						VideoList.this.add(dashBoard);
					} else if (startscreen.equals(getString(R.string.home))) {
						HomeControl homeControl = new HomeControl();
						VideoList.this.add(homeControl);
					}
				}
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.videolist, container, false);
		mCameraListView = (ListView) mView.findViewById(R.id.cameralist);

		((BaseActivity) getActivity()).setInterfaceListener(this);
		((BaseActivity) getActivity()).navigationVisibility(View.VISIBLE);
		((BaseActivity) getActivity()).toogelNavigation(R.id.video);
		((BaseActivity) getActivity()).headerChange(
				getString(R.string.video), View.VISIBLE, View.VISIBLE, -1);
		notAvailableText = (TextView) mView.findViewById(R.id.notavailable);
		cameraResponse = new CameraResponse();
		// A panel ID selects the server path; without one the fragment runs in demo mode.
		if (!TextUtils.isEmpty(DataCache.panelID)) {
			// Taps show the plan dialog until the plan reply sets a different value.
			planValue = 0;
			mGetAccountPlan = new GetAccountPlanValue();
			mGetAccountPlan.execute();
		} else {
			// The demo entry gets Id -1 and DeviceType 1, and planValue 1 lets it open VideoPlay.
			planValue = 1;
			CameraDetails cameraDemo = new CameraDetails();
			cameraDemo.cameraName = getString(R.string.demo_camera);
			cameraDemo.Id = -1;
			cameraDemo.DeviceType = 1;
			cameraResponse.cameraDetails.add(cameraDemo);
			mDemoCameraList = new DemoCameraList();
			mDemoCameraList.execute(cameraResponse);
		}
		mCameraListView.setOnItemClickListener(this);
		return mView;
	}

	/**
	 * The array is copied from cameraResponse, so it must be rebuilt after that field changes. The
	 * adapter is only set while the fragment is attached, because it needs getActivity for
	 * inflating rows.
	 */
	private void displayCameras() {
		CameraDetails[] array = cameraResponse.cameraDetails
				.toArray(new CameraDetails[cameraResponse.cameraDetails.size()]);
		if (isAdded()) {
			CameraListAdapter mCamerListAdapter = new CameraListAdapter(
					getActivity(), R.layout.video_list_support, array);
			mCameraListView.setAdapter(mCamerListAdapter);
		}
	}

	/**
	 * Reuses convertView with a holder so findViewById runs once per inflated row. It shows title
	 * and icon, which the tasks fill in before display, not cameraName and DeviceType.
	 */
	public class CameraListAdapter extends ArrayAdapter<CameraDetails> {

		Context context;
		int layoutResourceId;
		CameraDetails data[] = null;

		public CameraListAdapter(Context context, int layoutResourceId,
				CameraDetails[] data) {
			super(context, layoutResourceId, data);
			this.layoutResourceId = layoutResourceId;
			this.context = context;
			this.data = data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			CameraHolder holder;
			if (row == null) {
				LayoutInflater inflater = ((Activity) context)
						.getLayoutInflater();
				row = inflater.inflate(layoutResourceId, parent, false);
				holder = new CameraHolder();
				holder.cameraIcon = (ImageView) row
						.findViewById(R.id.cameraimage);
				holder.cameraTitle = (TextView) row
						.findViewById(R.id.cameraname);
				row.setTag(holder);
			} else {
				holder = (CameraHolder) row.getTag();
			}
			CameraDetails device = data[position];
			holder.cameraTitle.setText(device.title);
			holder.cameraIcon.setImageResource(device.icon);
			return row;
		}

		class CameraHolder {
			private ImageView cameraIcon;
			private TextView cameraTitle;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long arg3) {
		// position indexes the same cameraDetails list the adapter array was copied from, so the
		// tapped row and the camera match.
		if (position >= 0 && planValue == 1) {
			CameraDetails camera = cameraResponse.cameraDetails.get(position);
			VideoPlay videoPlay = new VideoPlay();
			Bundle bundle = new Bundle();
			bundle.putInt(getString(R.string.camera_id), camera.Id);
			bundle.putString(getString(R.string.camera_name), camera.cameraName);
			videoPlay.setArguments(bundle);
			add(videoPlay);
		} else if (position >= 0 && planValue == 0) {
			shodialog(DialogConstants.PLAN_DIALOG, mHandler,
					getString(R.string.premimum_plandemo_video), "");
		}
	}

	@Override
	public void onSlideMenuItemClick(int itemId) {
		// Refreshes the list from the server when a panel exists; in demo mode it only shows a
		// dialog.
		if (!TextUtils.isEmpty(DataCache.panelID)) {
			mCameraList = new GetCameraList();
			mCameraList.execute();
		} else {
			shodialog(DialogConstants.DEMO_DIALOG_WITH_LEARNMORE_OK, mHandler,
					getString(R.string.video_dialog_refresh_demo), null);
		}
	}

	/**
	 * doInBackground keeps the reply in the field getAccountPlan, and onPostExecute reads that
	 * field rather than its result parameter. Offline, no request is made and the field keeps its
	 * earlier value, null on the first run.
	 */
	public class GetAccountPlanValue extends
			AsyncTask<GetAccountPlan, Void, GetAccountPlan> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(getActivity(), "",
					getString(R.string.loading));
		}

		@Override
		protected GetAccountPlan doInBackground(GetAccountPlan... params)
				throws NullPointerException {
			if (ViperHomeApplication.getNetworkStatus()) {
				getAccountPlan = ServerUtils
						.getInstance(ViperHomeApplication.getAppContext())
						.getPlan(getUserDetailsForAccountPlan());
			} else {
				shodialog(DialogConstants.GENERAL_DIALOG_WITH_OK, null,
						getString(R.string.offline_message), "");
			}
			return getAccountPlan;
		}

		@Override
		protected void onPostExecute(GetAccountPlan result) {
			super.onPostExecute(result);
			if (getAccountPlan != null) {
				// Response 0 is treated as success; on any other code planValue keeps its earlier
				// value.
				if (getAccountPlan.Response == 0) {
					planValue = getAccountPlan.planValue;
				}
			}
			progressDialog.dismiss();
			// The camera list is fetched whatever the plan outcome, but only while the fragment is
			// still attached.
			if (isAdded()) {
				mCameraList = new GetCameraList();
				mCameraList.execute();
			}
		}
	}

	public class GetCameraList extends
			AsyncTask<CameraResponse, Void, CameraResponse> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(getActivity(), "",
					getString(R.string.loading));
		}

		@Override
		protected CameraResponse doInBackground(CameraResponse... params)
				throws NullPointerException {
			// Starts from the list already held, so offline this returns the current list without
			// a request.
			CameraResponse response = cameraResponse;
			if (ViperHomeApplication.getNetworkStatus()) {
				response = ServerUtils
						.getInstance(ViperHomeApplication.getAppContext())
						.getCameras(getUserDetails());
			} else {
				shodialog(DialogConstants.GENERAL_DIALOG_WITH_OK, null,
						getString(R.string.offline_message), "");

			}
			return response;
		}

		@Override
		protected void onPostExecute(CameraResponse result) {
			super.onPostExecute(result);
			// The cameraResponse field is replaced only when the list shown is rebuilt from this
			// reply.
			CameraResponse response = result;
			// A null reply only dismisses the dialog. Code 0 with cameras fills icon and title and
			// shows them. Code 0 with none shows an empty list and the no-camera text. Any other
			// code goes to ErrorHandling and leaves the old list in place.
			if (response != null) {
				if (response.responseCode == 0
						&& result.cameraDetails.size() > 0) {
					cameraResponse = response;
					for (CameraDetails cameraModel : result.cameraDetails) {
						cameraModel.icon = getDeviceImage(cameraModel.DeviceType);
						cameraModel.title = cameraModel.cameraName;
					}
					displayCameras();
				} else if (response.responseCode == 0
						&& result.cameraDetails.size() <= 0) {
					cameraResponse = response;
					displayCameras();
					notAvailableText.setText(getString(R.string.no_camera));
					notAvailableText.setVisibility(View.VISIBLE);
				} else {
					ErrorHandling(response.responseCode);
				}
			}
			progressDialog.dismiss();
		}
	}

	public class DemoCameraList extends
			AsyncTask<CameraResponse, Void, CameraResponse> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(getActivity(), "",
					getString(R.string.loading));
		}

		@Override
		protected CameraResponse doInBackground(CameraResponse... params)
				throws NullPointerException {
			// The demo list goes through a task only so it reuses the same dialog and display
			// steps as a server reply.
			cameraResponse = params[0];
			return cameraResponse;
		}

		@Override
		protected void onPostExecute(CameraResponse result) {
			super.onPostExecute(result);
			// Icons come from getDeviceImage by DeviceType; an empty list leaves the ListView
			// without an adapter.
			if (result.cameraDetails.size() > 0) {
				for (CameraDetails cameraModel : result.cameraDetails) {
					cameraModel.icon = getDeviceImage(cameraModel.DeviceType);
					cameraModel.title = cameraModel.cameraName;
				}
				displayCameras();
			}
			progressDialog.dismiss();
		}
	}
}
