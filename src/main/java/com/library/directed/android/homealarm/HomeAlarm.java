/*
 * Shows the home-alarm tab: a branded header with the shared HomeControls view attached beneath
 * it. onResume picks the header logo and optionally starts the orientation sensor. It then
 * reattaches HomeControls and broadcasts HOME_ALARM_LOGIN when a session token already exists.
 * onPause undoes the sensor and view steps, so the two methods must stay paired. A tilt into the
 * pitch window sets HomeTab.fromHomeAlarm and jumps to the first tab.
 */
package com.library.directed.android.homealarm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.library.directed.android.HomeTab;
import com.library.directed.android.R;
import com.library.directed.android.RootTab;
import com.library.directed.android.ViperApplication;
import com.library.directed.android.constants.AppConstants;
import com.library.directed.android.modelclass.Cars;
import com.library.directed.android.utils.AppHeader;
import com.library.directed.android.utils.AppUtils;
import com.library.directed.android.utils.MoreActivityGroup;
import com.library.directed.android.utils.ServerCommunication;
import com.library.directed.android.utils.ViperActivity;

public class HomeAlarm extends ViperActivity implements SensorEventListener {
	public static boolean isLogged = false;
	private SensorManager sensorManager = null;
	HomeControls homeControls;
	RelativeLayout header;
	/**
	 * Built once in onCreate and reused each time HomeControls is added in onResume; the view
	 * fills its parent below the RelativeLayout02 view.
	 */
	RelativeLayout.LayoutParams lp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm);

		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

		lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.BELOW, R.id.RelativeLayout02);
		appHeader = (AppHeader) findViewById(R.id.AppHeader);
		// SmartStart uses the Viper logo as the whole header background, while other apps place it
		// as the image over header_tab, which setLogo may later replace.
		if (AppConstants.appName.equals("SmartStart")) {
			appHeader.setBackgroundResource(R.drawable.viperlogo);
		} else {
			appHeader.setBackgroundResource(R.drawable.header_tab);
			appHeader.setImageSource(R.drawable.viperlogo);
		}

		appHeader.setEnabled(false);

	}

	@Override
	public void doAction(String updateUI) {

	}

	@Override
	public void onBackPressed() {
		// Back is routed to the activity group's back() instead of finishing this activity.
		MoreActivityGroup.moreActivityGroup.back();
	}

	@Override
	protected void onPause() {
		// The sensor is released and HomeControls is detached on every pause. The view must leave
		// this layout because onResume adds it again, and a view that already has a parent cannot
		// be added a second time.
		unRegisterSensor();
		((RelativeLayout) findViewById(R.id.home_alarm_root_control))
				.removeView(homeControls);
		super.onPause();
	}

	@Override
	protected void onResume() {

		// homeCarMotion defaults to false, so the sensor runs only when that preference has been
		// set.
		SharedPreferences credentialsFile = getSharedPreferences("credentials",
				MODE_PRIVATE);

		boolean isHomeCarMotion = credentialsFile.getBoolean("homeCarMotion",
				false);

		if (isHomeCarMotion) {
			registerSensor();
		}

		// When ServerCommunication is active, each car whose flag is "true" sets the logo in turn.
		// With several flagged cars the last one wins; with none, the onCreate header stays. Logos
		// change only for the Directed app.
		if (ServerCommunication.isActive()) {

			for (Cars car : ViperApplication.cars) {

				if (AppConstants.appName.equals("Directed")) {
					if (car.flag.equals("true")) {
						setLogo(car.brand);
					}
				}
			}
		} else {
			// Otherwise the saved carbrand is used, and its default "nobrand" matches no branch in
			// setLogo, so the directed logo appears on header_tab.
			if (AppConstants.appName.equals("Directed")) {
				String BrandName = getSharedPreferences("credentials",
						MODE_PRIVATE).getString("carbrand", "nobrand");

				setLogo(BrandName);
			}

		}

		// The alarm.com controls go below the header; a held session reloads the arming states.
		homeControls = HomeControls.getInstance(getApplicationContext());
		// The current activity is handed over on each resume, since getInstance may return the
		// same object every time.
		homeControls.setActivity(this);
		((RelativeLayout) findViewById(R.id.home_alarm_root_control)).addView(homeControls, lp);
		// sSessionToken is static and is set on login in HomeControlLogin, so a token from an
		// earlier login triggers the broadcast without a new login.
		if (HomeControls.sSessionToken != null)
			sendBroadcast(new Intent(AppConstants.HOME_ALARM_LOGIN));
		super.onResume();
	}

	/**
	 * Brand names compare case-insensitively, so "PYTHON" matches like "Python". BrandName must
	 * not be null, because equalsIgnoreCase is called on it. Any unmatched name falls through to
	 * header_tab with the directed logo.
	 */
	private void setLogo(String BrandName) {

		AppUtils.writeLog("BrandName" + BrandName);

		if (BrandName.equalsIgnoreCase("Astrostart")) {
			appHeader.setBackgroundResource(R.drawable.header_tab);
			appHeader.setImageSource(R.drawable.astrostart);

		}

		else if (BrandName.equalsIgnoreCase("Automate")) {
			appHeader.setBackgroundResource(R.drawable.header_tab);
			appHeader.setImageSource(R.drawable.automate);
		}

		else if (BrandName.equalsIgnoreCase("Autostart")) {
			appHeader.setBackgroundResource(R.drawable.header_tab);
			appHeader.setImageSource(R.drawable.autostart);
		}

		else if (BrandName.equalsIgnoreCase("Clifford")) {

			// Clifford and Python set only the image and keep whatever background the header
			// already has.
			appHeader.setImageSource(R.drawable.clifford);
		} else if (BrandName.equalsIgnoreCase("Python")) {
			appHeader.setImageSource(R.drawable.phython);
		}

		else if (BrandName.equalsIgnoreCase("PolarStart")) {
			appHeader.setBackgroundResource(R.drawable.header_tab);
			appHeader.setImageSource(R.drawable.polarstart);

		} else if (BrandName.equalsIgnoreCase("Nordic Start")) {
			appHeader.setBackgroundResource(R.drawable.header_tab);
			appHeader.setImageSource(R.drawable.nordic);

		} else if (BrandName.equalsIgnoreCase("Command Start")) {
			appHeader.setBackgroundResource(R.drawable.header_tab);
			appHeader.setImageSource(R.drawable.commandstart);

		} else if (BrandName.equalsIgnoreCase("Orbit")) {
			appHeader.setBackgroundResource(R.drawable.header_tab);
			appHeader.setImageSource(R.drawable.orbit);

		} else if (BrandName.equalsIgnoreCase("Premier Defense")) {
			appHeader.setBackgroundResource(R.drawable.header_tab);
			appHeader.setImageSource(R.drawable.premierdefense);

		} else if (BrandName.equalsIgnoreCase("Xtreme")) {
			appHeader.setBackgroundResource(R.drawable.header_tab);
			appHeader.setImageSource(R.drawable.xtreme);

		} else if (BrandName.equalsIgnoreCase("prostart")) {
			appHeader.setBackgroundResource(R.drawable.header_tab);
			appHeader.setImageSource(R.drawable.prostart);

		} else {
			appHeader.setBackgroundResource(R.drawable.header_tab);
			appHeader.setImageSource(R.drawable.directed);

		}

	}

	// Switches to the home tab when the device is tilted into the given pitch range
	public void onSensorChanged(SensorEvent event) {
		// For TYPE_ORIENTATION, values[1] is pitch in degrees from -180 to 180. Only values
		// strictly between -175 and -150 count, so -160 switches tabs while -150 or -178 do not.
		float x_value = event.values[1];
		if (x_value < -150 && x_value > -175) {
			// The flag is set before the tab switch, and the listener is then dropped, so the
			// switch fires once per registration.
			HomeTab.fromHomeAlarm = true;
			RootTab.tabHost.setCurrentTab(0);

			unRegisterSensor();
		}

	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * Called on every pause whether or not the preference registered the listener; unregistering a
	 * listener that was never registered does nothing.
	 */
	private void unRegisterSensor() {
		if (sensorManager != null)
			sensorManager.unregisterListener(this);
	}

	/**
	 * Unlike unRegisterSensor, this has no null check; it relies on onCreate having set
	 * sensorManager before onResume runs.
	 */
	private void registerSensor() {
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
				SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	protected void loginSetUp() {

	}

	@Override
	protected void notifyCars() {

	}

}
