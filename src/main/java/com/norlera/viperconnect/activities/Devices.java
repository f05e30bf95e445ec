/*
 * Lists the devices of the current panel in a ListView, each row showing a type icon, the device
 * name and up to four status icons. When DataCache.panelID is non-empty, GetDevices fetches the
 * list from the server in the background. Otherwise DemoDeviceList parses the bundled
 * demo-devices.json asset. Both tasks share the deviceResponse and progressDialog fields, map each
 * device's flags to drawable ids in onPostExecute, and then call displayDevices. The slide-menu
 * item re-runs the server fetch; in demo mode it shows a dialog instead, whose learn-more answer
 * reaches mDemoHandler and opens a web view.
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
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norlera.viperconnect.R;
import com.norlera.viperconnect.ViperHomeApplication;
import com.norlera.viperconnect.constants.DataCache;
import com.norlera.viperconnect.modelclass.Deviceresponse;
import com.norlera.viperconnect.modelclass.DevicesModel;
import com.norlera.viperconnect.serverutils.ServerUtils;
import com.norlera.viperconnect.views.SlideMenuInterface;
import com.norlera.viperconnect.viperconnectutils.AppParser;
import com.norlera.viperconnect.viperconnectutils.FragmentHelper;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import com.norlera.viperconnect.constants.DialogConstants;

public class Devices extends FragmentHelper implements
		SlideMenuInterface.OnSlideMenuItemClickListener {
	private ListView deviceListView;
	private GetDevices getDevices;
	/**
	 * Holds the latest result. Both tasks overwrite it in doInBackground, and displayDevices reads
	 * it.
	 */
	private Deviceresponse deviceResponse;
	/**
	 * Shared by both tasks: created in onPreExecute and dismissed in onPostExecute.
	 */
	private ProgressDialog progressDialog;
	private DeviceAdapter deviceAdapter;
	private DemoDeviceList mDemoDeviceList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.devices, container, false);
		deviceListView = (ListView) mView.findViewById(R.id.devicelist);
		((BaseActivity) getActivity()).setInterfaceListener(this);
		((BaseActivity) getActivity()).navigationVisibility(View.VISIBLE);
		((BaseActivity) getActivity()).toogelNavigation(R.id.more);
		((BaseActivity) getActivity()).headerChange(getString(R.string.devices), View.VISIBLE, View.VISIBLE, -1);
		// This instance is what the field holds until a task's doInBackground replaces it, and it
		// is what DemoDeviceList returns if parsing fails.
		deviceResponse = new Deviceresponse();
		// Both tasks need the activity for the progress dialog and getString, so nothing starts
		// unless the fragment is attached.
		if (isAdded()) {
			if (!TextUtils.isEmpty(DataCache.panelID)) {
				getDevices = new GetDevices();
				getDevices.execute();
			} else {
				try {
					InputStream is = ViperHomeApplication.getAppContext()
							.getAssets().open("demo-devices.json");
					int size = is.available();

					byte[] buffer = new byte[size];

					is.read(buffer);
					is.close();
					// The asset bytes are decoded with the platform default charset, and parsing
					// is handed to DemoDeviceList so it runs off the UI thread.
					String bufferString = new String(buffer);
					mDemoDeviceList = new DemoDeviceList();
					mDemoDeviceList.execute(bufferString);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return mView;
	}

	/**
	 * A new adapter is built from the current deviceResponse on every call, so a refresh replaces
	 * the whole list instead of updating rows.
	 */
	private void displayDevices() {
		DevicesModel[] array = deviceResponse.devicesModels
				.toArray(new DevicesModel[deviceResponse.devicesModels.size()]);
		deviceAdapter = new DeviceAdapter(getActivity(),
				R.layout.device_list_support, array);
		deviceListView.setAdapter(deviceAdapter);
	}

	@Override
	public void onSlideMenuItemClick(int itemId) {

			// Refresh works only against a real panel; without a panel ID the demo dialog is shown
			// and the list is left as it is.
			if (!TextUtils.isEmpty(DataCache.panelID)) {
				getDevices = new GetDevices();
				getDevices.execute();
			} else {
				shodialog(DialogConstants.DEMO_DIALOG_WITH_LEARNMORE_OK, mDemoHandler, getString(R.string.device_refresh), "");
			}
	}

	private class GetDevices extends
			AsyncTask<Deviceresponse, Deviceresponse, Deviceresponse> {

		protected void onPreExecute() {
			super.onPreExecute();		
			progressDialog = ProgressDialog.show(getActivity(), "",
					getString(R.string.loading));
		};

		@Override
		protected Deviceresponse doInBackground(Deviceresponse... params) {
			// When offline, the result is null, so onPostExecute skips the list and only dismisses
			// the progress dialog.
			if(ViperHomeApplication.getNetworkStatus()){
				deviceResponse = ServerUtils.getInstance(
						ViperHomeApplication.getAppContext()).getDevices(
						getUserDetails());
			}else{
				deviceResponse = null;
				shodialog(DialogConstants.GENERAL_DIALOG_WITH_OK, null, getString(R.string.offline_message),"");
			}			
			return deviceResponse;
		}

		protected void onPostExecute(Deviceresponse result) {
			super.onPostExecute(result);
			if(result != null){
				// Success means response code 0 with at least one device. Any other code, or code
				// 0 with an empty list, is passed to ErrorHandling.
				if (result.responseCode == 0 && result.devicesModels.size() > 0) {
					for (DevicesModel devicesModel : result.devicesModels) {
						devicesModel.icon = getDeviceImage(devicesModel.type);
						devicesModel.title = devicesModel.Name;
						if (devicesModel.isLocked) {
							devicesModel.lockicon = R.drawable.device_lock;
						}
						if (devicesModel.isTampered) {
							devicesModel.tampericon = R.drawable.device_sensor;
						}
						if (devicesModel.HasLowBattery) {
							devicesModel.lowbatteryicon = R.drawable.device_low_battery;
						}
						if (devicesModel.HasSupervisionFault) {
							devicesModel.supervisionFaulticon = R.drawable.devices_alarm_tripped;
						}
						// The door check runs after the lock check, so it wins. For an open type 2
						// device with isLocked set, lockicon first becomes the lock drawable and
						// then the open-door drawable.
						if (devicesModel.type == 2
								&& devicesModel.isOpen) {
							devicesModel.lockicon = R.drawable.device_door_open;
						} else {
							if (devicesModel.type == 2
									&& !devicesModel.isOpen) {
								devicesModel.lockicon = R.drawable.device_door_closed;
							}
						}
					}
					displayDevices();
				} else {
					ErrorHandling(result.responseCode);
				}
			}
			
			// The dialog is dismissed on every path, including a null result.
			progressDialog.dismiss();
		}
	}

	public class DemoDeviceList extends
			AsyncTask<String, Void, Deviceresponse> {

		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(getActivity(), "",
					getString(R.string.loading));
		};

		@Override
		protected Deviceresponse doInBackground(String... params)
				throws NullPointerException {
			try {
				// On a JSONException the trace is printed and the current deviceResponse is
				// returned unchanged.
				deviceResponse = AppParser.getInstance().getDevices(params[0]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return deviceResponse;

		}

		protected void onPostExecute(Deviceresponse result) {
			super.onPostExecute(result);
			// Same icon mapping as GetDevices, but with no response-code check. An empty list is
			// reported using the code held in deviceResponse.
			if (result.devicesModels.size() > 0) {
				for (DevicesModel deviceModel : result.devicesModels) {
					deviceModel.icon = getDeviceImage(deviceModel.type);
					deviceModel.title = deviceModel.Name;
					if (deviceModel.isLocked) {
						deviceModel.lockicon = R.drawable.device_lock;
					}
					if (deviceModel.isTampered) {
						deviceModel.tampericon = R.drawable.device_sensor;
					}
					if (deviceModel.HasLowBattery) {
						deviceModel.lowbatteryicon = R.drawable.device_low_battery;
					}
					if (deviceModel.HasSupervisionFault) {
						deviceModel.supervisionFaulticon = R.drawable.devices_alarm_tripped;
					}
					if (deviceModel.type == 2 && deviceModel.isOpen) {
						deviceModel.lockicon = R.drawable.device_door_open;
					} else {
						if (deviceModel.type == 2 && !deviceModel.isOpen) {
							deviceModel.lockicon = R.drawable.device_door_closed;
						}
					}
				}
				displayDevices();
			} else {
				ErrorHandling(deviceResponse.responseCode);
			}
			progressDialog.dismiss();
		}
	}

	/**
	 * Binds each DevicesModel in the array to one row of the given layout. The context must be an
	 * Activity, because its layout inflater is used.
	 */
	public class DeviceAdapter extends ArrayAdapter<DevicesModel> {
		int layoutResourceId;
		Context context;
		DevicesModel data[] = null;

		public DeviceAdapter(Context context, int layoutResourceId,
				DevicesModel[] data) {
			super(context, layoutResourceId, data);
			this.layoutResourceId = layoutResourceId;
			this.context = context;
			this.data = data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			DeviceHolder holder = null;

			// Only a newly inflated row looks up its six child views and stores them in a
			// DeviceHolder tag. Recycled rows read the tag and skip findViewById.
			if (row == null) {
				LayoutInflater inflater = ((Activity) context)
						.getLayoutInflater();
				row = inflater.inflate(layoutResourceId, parent, false);
				holder = new DeviceHolder();
				holder.imgIcon = (ImageView) row
						.findViewById(R.id.deviceimage);
				holder.txtTitle = (TextView) row.findViewById(R.id.devicename);
				holder.locked = (ImageView) row.findViewById(R.id.locked);
				holder.tampered = (ImageView) row.findViewById(R.id.tampered);
				holder.lowbattery = (ImageView) row
						.findViewById(R.id.lowbattery);
				holder.supervisionfault = (ImageView) row
						.findViewById(R.id.supervisionfault);
				row.setTag(holder);
			} else {
				holder = (DeviceHolder) row.getTag();
			}

			DevicesModel device = data[position];
			holder.txtTitle.setText(device.title);
			holder.imgIcon.setImageResource(device.icon);
			// Every icon is set on every bind, whatever the device's flags, so a recycled row
			// shows this device's values and not those of the row it last held.
			holder.locked.setImageResource(device.lockicon);
			holder.tampered.setImageResource(device.tampericon);
			holder.lowbattery.setImageResource(device.lowbatteryicon);
			holder.supervisionfault.setImageResource(device.supervisionFaulticon);
			return row;
		}

		class DeviceHolder {
			private ImageView imgIcon;
			private TextView txtTitle;
			private ImageView locked;
			private ImageView tampered;
			private ImageView lowbattery;
			private ImageView supervisionfault;
		}
	}

	/**
	 * Only arg1 value 3 is handled. If the bundle's string under the learn-more key equals the
	 * learn-more text, ignoring case, a web view fragment is added with the learn-more URL and
	 * title. Any other value does nothing.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mDemoHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.arg1){			
			case 3:
				String LearnMore = bundle.getString(ViperHomeApplication
						.getAppContext().getString(R.string.learn_more));
				if (!TextUtils.isEmpty(LearnMore)
						&& LearnMore
								.equalsIgnoreCase(getString(R.string.learn_more))) {
					ViperConnectWebView webview = new ViperConnectWebView();
					// A fresh bundle carries the web view's arguments, so nothing from the
					// dialog's bundle is passed on.
					bundle = new Bundle();
					bundle.putString(getString(R.string.learn_more),
							getString(R.string.learn_more_url));
					bundle.putString(getString(R.string.learn_more_title),
							getString(R.string.learn_more));
					webview.setArguments(bundle);
					add(webview);
				}
				break;
			}
		}
	};
}
