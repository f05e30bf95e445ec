package com.library.directed.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norlera.viperconnect.AppHost;
import com.norlera.viperconnect.ViperHomeApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import standin.CarService;

/** The Home tab's auto login with its alerts popup and badge; the flip-phone motion control. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

	/** Leaves the car part and enters it again from the dashboard tile; returns the new RootTab. */
	static RootTab reenter(RootTab root) throws Exception {
		root.finish();
		Activity base = (Activity) ViperHomeApplication.sBaseActivityContext;
		CarUser.tap(base, com.norlera.viperconnect.R.id.smartstart);
		return (RootTab) AppHost.follow(base);
	}

	@Test
	public void autoLoginShowsTheNewAlertAndItsCount() throws Exception {
		// the first auto login notes the time alerts were asked for; the next one shows what came since
		RootTab root = reenter(CarUser.loggedIn());
		CarUser.waitFor(() -> HomeTab.sessionid != null);
		CarUser.settle();
		assertEquals(null, CarUser.dialog());
		CarService.addDtc(CarControlsTest.SEDAN, "P0301");
		root = reenter(root);
		CarUser.waitFor(() -> HomeTab.sessionid != null && CarUser.dialog() != null);
		assertEquals("My Sedan", String.valueOf(shadowOf((AlertDialog) CarUser.dialog()).getTitle()));
		assertTrue(CarUser.alertMessage().startsWith("Engine trouble code reported\n"));
		TextView badge = (TextView) RootTab.tabHost.getTabWidget().getChildAt(4).findViewById(R.id.alertview);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("1", badge.getText().toString());
	}

	@Test
	public void flippingThePhoneOnTheCarsTabShowsTheHomeTab() throws Exception {
		RootTab root = CarUser.loggedIn();
		flipOnTheCarsTab(root);
		assertEquals(0, RootTab.tabHost.getCurrentTab());
		assertTrue(HomeTab.fromCarTab);
	}

	/** Turns the motion setting on, opens the Cars tab and turns the phone face down (pitch -160 degrees). */
	static void flipOnTheCarsTab(RootTab root) throws Exception {
		SensorManager sensors = (SensorManager) root.getSystemService(Context.SENSOR_SERVICE);
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sensors).addSensor(orientation);
		CarUser.tab(root, 4);
		CarUser.tapIcon(CarUser.shown(root), "Settings");
		CarUser.tap(CarUser.shown(root), R.id.homer_car_motion);
		assertTrue(((CheckBox) CarUser.shown(root).findViewById(R.id.homer_car_motion)).isChecked());
		CarUser.tab(root, 1);
		assertTrue(CarUser.shown(root) instanceof CarTab);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(orientation, new float[] { 0f, -160f, 0f }).build());
		CarUser.settle();
	}

	@Test
	public void anInternationalPlanKeepsTheCarsTabStillWhenFlipped() throws Exception {
		RootTab root = CarUser.loggedIn();
		VehicleTest.buyPlan(root, "4660000101", "International Basic");
		flipOnTheCarsTab(root);
		assertEquals(1, RootTab.tabHost.getCurrentTab());
	}
}
