/*
 * Shows the user's vehicles in a single-choice list backed by the shared ViperApplication.cars
 * list, and sets which buttons, header icons and list are visible according to the mode returned
 * by checkMode(). Tapping a row marks that car as the only flagged one, passes it to insertflag,
 * broadcasts "com.package.NOTIFY_CARS" and switches to tab 0; tapping a row's arrow stores the car
 * in deviceInfo and opens MyVehicle. When the "homeCarMotion" preference is on and no car has an
 * international plan, an orientation listener is registered, and a pitch between -150 and -175
 * degrees jumps to the home tab. A receiver for the "bluetoothCheck" action updates the header and
 * list when that preference changes.
 */
package com.library.directed.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.library.directed.android.bluetooth.BluetoothDevices;
import com.library.directed.android.constants.AppConstants;
import com.library.directed.android.modelclass.Cars;
import com.library.directed.android.modelclass.DeviceInfo;
import com.library.directed.android.utils.AppHeader;
import com.library.directed.android.utils.AppUtils;
import com.library.directed.android.utils.ViperActivity;

public class CarTab extends ViperActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, SensorEventListener {
	private ListView deviceListView;
	/**
	 * Static so it can be reached without this instance; a new adapter replaces it each time
	 * initializeView runs.
	 */
	public static MyVehiclesAdapter deviceListAdapater;
	private Button mHowToBuy;
	private Button mSelectBrand;
	private BlueToothUnCheckReceiver bluetoothUnCheckReceiver;
	private SensorManager sensorManager = null;
	/**
	 * Set both by getView, for each flagged row it draws, and by a row's arrow click just before
	 * MyVehicle opens.
	 */
	public static Cars deviceInfo;
	private boolean isBluetoothCheck = false;
	private String planName;
	/**
	 * Read from the "homeCarMotion" preference only in onResume, so the loginSetUp call made from
	 * onCreate still sees the default false.
	 */
	private boolean isHomeCarMotion;

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.cars);
		// Must be assigned before initializeView, because loginSetUp can call registerSensor,
		// which uses sensorManager without a null check.
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// Set before initializeView because loginSetUp compares appName to choose the brand
		// button's visibility.
		AppConstants.appName = getString(R.string.app_name);
		initializeView();
	}

	private void initializeView() {

		mHowToBuy = (Button) findViewById(R.id.Button02);
		mSelectBrand = (Button) findViewById(R.id.selectBrand);
		deviceListView = (ListView) findViewById(R.id.ListView01);
		deviceListAdapater = new MyVehiclesAdapter();
		deviceListView.setAdapter(deviceListAdapater);

		appHeader = (AppHeader) findViewById(R.id.AppHeader);
		appHeader.changeHeaderBackground(getApplicationContext(),
				R.drawable.my_vehicles);
		ImageView bluetooth = (ImageView) appHeader
				.findViewById(R.id.bluetoothadd);
		bluetooth.setOnClickListener(this);
		deviceListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		deviceListView.setItemChecked(0, true);
		mHowToBuy.setOnClickListener(this);
		mSelectBrand.setOnClickListener(this);
		deviceListView.setOnItemClickListener(this);
		// Runs after every view and listener above is assigned, because each mode changes the
		// visibility of those views.
		loginSetUp();
		registerListener();
		bluetoothUnCheckReceiver = new BlueToothUnCheckReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("bluetoothCheck");
		registerReceiver(bluetoothUnCheckReceiver, intentFilter);
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.Button02) {
			try {
				AppUtils.getAppUtilsObject().howToBuy(
						CarTab.this,
						getString(R.string.how_to_buy));
			} catch (Exception e) {

				e.printStackTrace();
			}

		} else if (v.getId() == R.id.selectBrand) {
			// Loads the saved brand, with "nobrand" as the default, into the inherited brand field
			// before dialog 23 is shown.
			SharedPreferences sharedPrefRead = CarTab.this
					.getSharedPreferences("credentials", 0);
			brand = sharedPrefRead.getString("carbrand", "nobrand");

			// preferred brand dialog
			showDialog(23);
		}
		else if(v.getId()==R.id.bluetoothadd){
			Intent deviceScreen = new Intent(ViperApplication.sAppContext,
					BluetoothDevices.class);
			AppUtils.getAppUtilsObject().replaceActivity("BluetoothDevices", 2,
					deviceScreen);
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parentView, View view,
			int position, long id) {

		TabHost.HomeTapClicked = true;

		// Clears every flag first so exactly one car is flagged; tapping row 2 of three cars
		// leaves the flags false, false, true.
		for (Cars device : ViperApplication.cars) {

			device.flag = "false";
		}
		ViperApplication.cars.get(position).flag = "true";
		AppUtils.getAppUtilsObject().insertflag(
				ViperApplication.cars.get(position));
		AppUtils.getAppUtilsObject().sendLoginBroadCast(
				"com.package.NOTIFY_CARS");
		RootTab.tabHost.setCurrentTab(0);

	}

	/**
	 * Caches a row's child views in the row's tag so a recycled row skips findViewById; arrow
	 * holds the view with id thumbnail and thumbnail holds imgview.
	 */
	static class ViewHolder {
		TextView message;
		ImageView btn;
		ImageView thumbnail;
		ImageView arrow;
	}

	public class MyVehiclesAdapter extends BaseAdapter {

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Inflates only when the list gives no recycled row to reuse.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) CarTab.this
						.getApplicationContext().getSystemService(
								Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(
						R.layout.car_listview_supporrting, null);

				holder = new ViewHolder();
				holder.message = (TextView) convertView
						.findViewById(R.id.message);
				holder.arrow = (ImageView) convertView
						.findViewById(R.id.thumbnail);
				holder.thumbnail = (ImageView) convertView
						.findViewById(R.id.imgview);
				holder.btn = (ImageView) convertView
						.findViewById(R.id.RadioButton01);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Keeps the row's image children from taking focus, so a tap on the row still reaches
			// onItemClick.
			holder.btn.setFocusable(false);
			holder.btn.setFocusableInTouchMode(false);
			holder.arrow.setFocusable(false);
			holder.arrow.setFocusableInTouchMode(false);
			holder.message.setText(ViperApplication.cars.get(position).carName);
			// Raw thumbnail bytes take precedence over a ready bitmap; with neither, the view is
			// made INVISIBLE so the row keeps its layout space.
			if (ViperApplication.cars.get(position).thmb_array != null) {
				holder.thumbnail.setVisibility(View.VISIBLE);
				Bitmap bitmapimage = BitmapFactory.decodeByteArray(
						ViperApplication.cars.get(position).thmb_array, 0,
						ViperApplication.cars.get(position).thmb_array.length);
				// Either side counting is enough: an 80x40 bitmap gets adjusted bounds, a 50x50
				// one does not.
				if (bitmapimage.getHeight() >= 60
						|| bitmapimage.getWidth() >= 60) {
					holder.thumbnail.setAdjustViewBounds(true);
				}
				holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				holder.thumbnail.setImageBitmap(bitmapimage);
			} else {
				if (ViperApplication.cars.get(position).thumbnail != null) {
					holder.thumbnail.setVisibility(View.VISIBLE);
					holder.thumbnail
							.setImageBitmap(ViperApplication.cars
									.get(position).thumbnail);
				} else {

					holder.thumbnail.setVisibility(View.INVISIBLE);
				}
			}
			// A new listener is attached on every call so a recycled row captures its current
			// position, not the one it was first drawn for.
			holder.arrow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					CarTab.deviceInfo = ViperApplication.cars
							.get(position);
					Intent myVehicles = new Intent(
							ViperApplication.sAppContext, MyVehicle.class);
					AppUtils.getAppUtilsObject().replaceActivity("MyVehicle",
							2, myVehicles);
				}
			});
			// Besides showing the check image, a flagged row overwrites deviceInfo, so deviceInfo
			// follows the last flagged row drawn.
			if ((ViperApplication.cars.get(position).flag)
					.equalsIgnoreCase("true")) {
				holder.btn.setVisibility(View.VISIBLE);
				CarTab.deviceInfo = ViperApplication.cars
						.get(position);

			} else {
				holder.btn.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

		@Override
		public int getCount() {

			// A null car list counts as empty, so the list shows no rows instead of throwing.
			return ViperApplication.cars != null ? ViperApplication.cars.size()
					: 0;
		}

		@Override
		public DeviceInfo getItem(int position) {

			return ViperApplication.cars.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

	}

	@Override
	public void doAction(String response) {

	}

	@Override
	protected void loginSetUp() {

		// Each of the four modes sets the same controls; the two login modes also decide whether
		// the motion sensor runs.
		switch (checkMode()) {
		case NO_BLUETOOTH_NO_LOGIN:
			// With neither bluetooth nor login, the list is hidden and invalidated, and the brand
			// button appears only when appName is "Directed".
			if (deviceListAdapater != null) {
				deviceListAdapater.notifyDataSetInvalidated();
			}
			appHeader.setBluetoothVisiblity(View.GONE);
			mHowToBuy.setVisibility(View.VISIBLE);
			if(AppConstants.appName.equals("Directed")){
			mSelectBrand.setVisibility(View.VISIBLE);
			}else{
				mSelectBrand.setVisibility(View.GONE);
			}
			deviceListView.setVisibility(View.GONE);
			appHeader.resetThumbImage();
			break;
		case NO_BLUETOOTH_LOGIN:
			appHeader.setThumbImage();
			mHowToBuy.setVisibility(View.INVISIBLE);
			mSelectBrand.setVisibility(View.INVISIBLE);
			appHeader.setBluetoothVisiblity(View.GONE);
			deviceListView.setVisibility(View.VISIBLE);
			if (deviceListAdapater != null) {
				deviceListAdapater.notifyDataSetChanged();
			}
			// Stops at the first car with an international plan; planName keeps the last plan
			// examined, so for plans [A, intl, B] it ends holding intl.
			boolean isInternational = false;
			if (ViperApplication.cars != null
					&& !ViperApplication.cars.isEmpty()) {

				for (Cars dev : ViperApplication.cars) {
					planName = dev.planName;
					if (AppUtils.getAppUtilsObject()
							.checkForInternationalPlan(planName)) {
						isInternational = true;
						break;
					}
				}

			}
			// The sensor runs only when no car has an international plan and homeCarMotion is
			// true; otherwise it is unregistered.
			if (isInternational) {
				unRegisterSensor();
			} else {

				if (isHomeCarMotion) {
					registerSensor();
				} else {
					unRegisterSensor();
				}
			}
			break;
		case BLUETOOTH_NO_LOGIN:
			appHeader.setThumbImage();
			appHeader.setBluetoothVisiblity(View.VISIBLE);
			mHowToBuy.setVisibility(View.INVISIBLE);
			// INVISIBLE for SmartStart keeps the button's space in the layout, while GONE removes
			// it.
			if(AppConstants.appName.equals("SmartStart"))
			{
				mSelectBrand.setVisibility(View.INVISIBLE);
			}
			else{
				mSelectBrand.setVisibility(View.GONE);
				
			}
			deviceListView.setVisibility(View.VISIBLE);
			if (deviceListAdapater != null) {
				deviceListAdapater.notifyDataSetChanged();
			}
			break;
		case BLUETOOTH_LOGIN:
			appHeader.setThumbImage();
			mHowToBuy.setVisibility(View.INVISIBLE);
			mSelectBrand.setVisibility(View.INVISIBLE);
			appHeader.setBluetoothVisiblity(View.VISIBLE);
			deviceListView.setVisibility(View.VISIBLE);
			if (deviceListAdapater != null) {
				deviceListAdapater.notifyDataSetChanged();
			}
			// Same scan as in NO_BLUETOOTH_LOGIN, kept as a separate local.
			boolean isinternational = false;
			if (ViperApplication.cars != null
					&& !ViperApplication.cars.isEmpty()) {

				for (Cars dev : ViperApplication.cars) {
					planName = dev.planName;
					if (AppUtils.getAppUtilsObject()
							.checkForInternationalPlan(planName)) {
						isinternational = true;
						break;
					}
				}

			}
			if (isinternational) {
				unRegisterSensor();
			} else {

				if (isHomeCarMotion) {
					registerSensor();
				} else {
					unRegisterSensor();
				}

			}

			break;

		default:
			break;
		}

	}

	@Override
	protected void notifyCars() {

		// Calls the adapter without a null check, so it relies on initializeView having run.
		deviceListAdapater.notifyDataSetChanged();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		// For TYPE_ORIENTATION, values[1] is pitch in degrees; both bounds are exclusive, so -160
		// triggers while -150 and -175 do not.
		float y_value = event.values[1];
		if (y_value < -150 && y_value > -175) {
			HomeTab.fromCarTab = true;
			RootTab.tabHost.setCurrentTab(0);
			// Unregistering right after the jump makes one registration trigger at most one tab
			// switch.
			unRegisterSensor();
		}

	}

	private void unRegisterSensor() {

		// Guards calls made before onCreate has fetched the sensor service.
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
	}

	public void registerSensor() {
		// Uses the UI delivery rate; registering the same listener again does not add a second
		// trigger path since onSensorChanged unregisters it.
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
				SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	protected void onPause() {

		super.onPause();
		// Stops sensor updates while the screen is not in front; onResume registers again if the
		// preference allows.
		unRegisterSensor();
	}

	@Override
	protected void onResume() {

		super.onResume();
		isBluetoothCheck = (Boolean) getSharedPrefValue("bluetoothCheck",
				dataTypes.booleanValue);
		// The header bluetooth icon follows the stored "bluetoothCheck" value each time the screen
		// returns.
		if (!isBluetoothCheck) {
			appHeader.setBluetoothVisiblity(View.GONE);
		} else {
			appHeader.setBluetoothVisiblity(View.VISIBLE);
		}
		SharedPreferences cartabSharedPref = CarTab.this
				.getSharedPreferences("credentials",
						MODE_PRIVATE);
		isHomeCarMotion = cartabSharedPref.getBoolean("homeCarMotion", false);
		// As in loginSetUp, an international plan on any car keeps the motion trigger off.
		boolean isInternational = false;
		// Unlike loginSetUp, this loop does not stop early; |= accumulates the result over all
		// cars, and a null list counts as none international.
		if (ViperApplication.cars != null) {
			for (Cars dev : ViperApplication.cars) {
				isInternational |= AppUtils.getAppUtilsObject()
						.checkForInternationalPlan(dev.planName);
			}
		}
		if (isHomeCarMotion && !isInternational) {
			registerSensor();
		}
	}

	/**
	 * Broadcast receiver for the bluetooth check and uncheck broadcast. The
	 * checked state is read from the shared preferences and the header and
	 * vehicle list are updated accordingly.
	 */
	protected class BlueToothUnCheckReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			final String action = intent.getAction();
			if ("bluetoothCheck".equals(action)) {
				boolean isBluetoothCheck = (Boolean) getSharedPrefValue(
						"bluetoothCheck", dataTypes.booleanValue);
				if (isBluetoothCheck) {
					// The header icon is shown only when HomeTab.sessionid is empty, while the
					// list is shown whether or not a session exists.
					if (TextUtils.isEmpty(HomeTab.sessionid)) {

						appHeader.setBluetoothVisiblity(View.VISIBLE);
					}
					deviceListView.setVisibility(View.VISIBLE);
					if (deviceListAdapater != null) {

						deviceListAdapater.notifyDataSetChanged();
					}

				} else {

					appHeader.setBluetoothVisiblity(View.GONE);
				}
			}
		}

	}
}
