/*
 * Drives SnakeEyes end to end: a car is parked and given a note, the view is opened from the More
 * menu, and each compass turn is checked against the drawables of its two arrows and its eye. The
 * helper turn sends one orientation event through the shadow SensorManager and reads three
 * backgrounds back with background. The camera must receive its surface callbacks before it
 * previews. In the last loop the phone is moved by new fixes around the parked car, and the eye
 * must light at each matching azimuth.
 */
package com.library.directed.android.carfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.SurfaceHolder;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.library.directed.android.CarUser;
import com.library.directed.android.R;
import com.library.directed.android.utils.MoreActivityGroup;
import com.norlera.viperconnect.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** SnakeEyes: the camera view that points the way to the parked car. */
@RunWith(RobolectricTestRunner.class)
public class SnakeEyesTest {

	/**
	 * Taken from SmartParkTest so that the spot parked here is the one that test's helpers work
	 * with.
	 */
	static final double LAT = SmartParkTest.LAT, LNG = SmartParkTest.LNG;

	/** The compass turns to the azimuth; returns the backgrounds of left arrow, eye, right arrow. */
	private static java.util.List<Integer> turn(AugmentedFeature eyes, float azimuth, SensorManager sensors) {
		// Only the first value, the azimuth, varies. The sensor looked up here exists only because
		// the test adds it to the shadow manager first.
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION))
						.setValues(new float[] { azimuth, 0, 0 }).build());
		// The list keeps screen order (left arrow, eye, right arrow), which is why the ids are not
		// in numeric order.
		return Arrays.asList(background(eyes, R.id.ImageView02), background(eyes, R.id.ImageView03),
				background(eyes, R.id.ImageView01));
	}

	private static int background(AugmentedFeature eyes, int id) {
		// The shadow records the resource a drawable was loaded from, so the result compares
		// directly with R.drawable ids.
		return shadowOf(eyes.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void theEyeLightsUpWhenTheCameraFacesTheCar() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// This must run before any turn, or the orientation sensor that turn looks up would not be
		// registered.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		// the phone is 1 km south of where the car is parked, with a note
		SmartPark park = SmartParkTest.open(LAT - 0.01, LNG);
		SmartParkTest.park(park, LAT, LNG);
		SmartParkTest.note(CarUser.dialog(), "Blue pillar");
		CarUser.dialog().findViewById(R.id.Button01).performClick();

		// SmartPark starts the activity, so the next line reads the started intent from park's
		// shadow and not from the menu group.
		MoreActivityGroup.moreActivityGroup.onOptionsItemSelected(new RoboMenuItem(R.id.snakeeyes));
		Intent started = shadowOf(park).getNextStartedActivity();
		AugmentedFeature eyes = Robolectric.buildActivity(AugmentedFeature.class, started).setup().get();

		// the camera opens on the preview surface and previews
		AugmentedFeature.CustomCameraView camera = (AugmentedFeature.CustomCameraView)
				((LinearLayout) eyes.findViewById(R.id.LinearLayout02)).getChildAt(0);
		SurfaceHolder holder = camera.getHolder();
		// No surface exists under Robolectric, so the callbacks are fired by hand: created first,
		// then changed to 640 by 480. Only after that is the camera expected to be previewing.
		for (SurfaceHolder.Callback c : shadowOf(camera).getFakeSurfaceHolder().getCallbacks())
			c.surfaceCreated(holder);
		shadowOf(camera).getFakeSurfaceHolder().emitSurfaceChanged(0, 640, 480);
		assertTrue(shadowOf(camera.cam_device).isPreviewing());

		// Every expected azimuth is the compass bearing from phone to car less 90 degrees. The car
		// is due north (bearing 0), so the eye turns yellow at 270, while 0 and 200 light only one
		// arrow each.
		assertEquals(Arrays.asList(R.drawable.arrow_left_disabled, R.drawable.snake_yellow, R.drawable.arrow_right_disabled),
				turn(eyes, 270, sensors));
		assertEquals(Arrays.asList(R.drawable.arrow_left_enabled, R.drawable.snake_white, R.drawable.arrow_right_disabled),
				turn(eyes, 0, sensors));
		assertEquals(Arrays.asList(R.drawable.arrow_left_disabled, R.drawable.snake_white, R.drawable.arrow_right_enabled),
				turn(eyes, 200, sensors));

		// the note and the (missing) picture of the spot
		eyes.findViewById(R.id.Button08).performClick();
		AppHost.settle();
		// The note saved before SnakeEyes opened comes back in the dialog's TextView01.
		assertEquals("Blue pillar", ((TextView) CarUser.dialog().findViewById(R.id.TextView01)).getText().toString());
		eyes.findViewById(R.id.Button07).performClick();
		// No picture of the spot was ever taken, so the picture button only toasts.
		assertEquals("No Pic", ShadowToast.getTextOfLatestToast());

		// the car north-west, north-east, south-east and south-west of the phone: facing it lights the eye
		double[][] around = { { -0.01, 0.01, 225 }, { -0.01, -0.01, 315 }, { 0.01, -0.01, 45 }, { 0.01, 0.01, 135 } };
		// Each row holds the phone's latitude and longitude offsets and the azimuth that faces the
		// car. Offsets of -0.01 and +0.01 put the car north-west (bearing 315), so the expected
		// azimuth is 225.
		for (double[] phone : around) {
			CarUser.tap(park, R.id.find);
			SmartParkTest.fix(LAT + phone[0], LNG + phone[1]);
			assertEquals(Arrays.asList(R.drawable.arrow_left_disabled, R.drawable.snake_yellow, R.drawable.arrow_right_disabled),
					turn(eyes, (float) phone[2], sensors));
		}
	}
}
