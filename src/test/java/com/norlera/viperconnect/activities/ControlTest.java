/*
 * Drives the Control tab's Z-Wave screens through the UI and checks both what they show and the
 * attributes HomeService records for each device id. Each test starts from HomeService.reset(), so
 * the devices are back at the seeded values listed above. openDevice sets the paid plan before
 * logging in, because an unpaid account is refused at the device screen. Attribute values are read
 * back as strings, and the thermostat is checked in both Fahrenheit and Celsius.
 */
package com.norlera.viperconnect.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norlera.viperconnect.AppHost;
import com.norlera.viperconnect.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import standin.HomeService;

/**
 * Z-Wave device list, thermostat, switch and door lock, dimmer. The seeded panel
 * has Hall Thermostat (20: Heat, set point 72 F, fan 2, 71.5 F measured), Front Door Lock (21:
 * secured), Porch Light (22: off) and Lounge Dimmer (23: level 60).
 */
@RunWith(RobolectricTestRunner.class)
public class ControlTest {

	private static final String USER = "demo@home.test";

	/**
	 * Runs before each test, so the commands one test sends to the devices don't carry over into
	 * the next.
	 */
	@Before
	public void seed() {
		HomeService.reset();
	}

	/** Logs in with the paid plan and opens the device of the Control tab with the given name. */
	private static Activity openDevice(String name) throws Exception {
		// The plan has to be set before logging in for the device screens to open.
		HomeService.setPlan(USER, "1");
		Activity app = HomeUser.loggedIn();
		HomeUser.tap(app, R.id.control);
		HomeUser.tapRow((ListView) app.findViewById(R.id.smartenergylist), name);
		return app;
	}

	private static String text(Activity app, int id) {
		return ((TextView) app.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the resource id the view's background was inflated from, so a test can tell the on
	 * and off switch images apart.
	 */
	private static int background(Activity app, int id) {
		return shadowOf(app.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void zwaveDeviceListIsShownButRefusedToAnUnpaidAccount() throws Exception {
		Activity app = HomeUser.loggedIn();
		HomeUser.tap(app, R.id.control);
		ListView devices = (ListView) app.findViewById(R.id.smartenergylist);
		// The list is shown even without the paid plan; the refusal only comes when a row is
		// opened.
		assertEquals(Arrays.asList("Hall Thermostat", "Front Door Lock", "Porch Light", "Lounge Dimmer"), AppHost.texts(devices));

		HomeUser.tapRow(devices, "Hall Thermostat");
		// The screen stays the generic Control one, and the premium-plan alert appears instead of
		// the thermostat.
		assertTrue(HomeUser.screen(app) instanceof Control);
		assertEquals(app.getString(R.string.premimum_plandemo_control), HomeUser.alertMessage());
	}

	@Test
	public void thermostatModeFanAndSetPoint() throws Exception {
		Activity app = openDevice("Hall Thermostat");
		assertTrue(HomeUser.screen(app) instanceof Thermosatat);
		assertEquals("Hall Thermostat", HomeUser.header(app));
		// The 71.5 F reading shows as 71 here.
		assertEquals("71\u00B0F", text(app, R.id.currentlytextvalue));
		assertEquals("72\u00B0F", text(app, R.id.targetvalue));
		assertEquals(app.getString(R.string.level) + " 2", text(app, R.id.level));
		// The button of the current mode is disabled, so only the other modes can be picked.
		assertFalse(app.findViewById(R.id.heat).isEnabled());

		HomeUser.tap(app, R.id.cool);
		assertEquals("Cool", HomeService.zwaveAttribute(USER, 20, "Mode"));
		assertFalse(app.findViewById(R.id.cool).isEnabled());
		assertTrue(app.findViewById(R.id.heat).isEnabled());

		HomeUser.tap(app, R.id.levelup);
		assertEquals("3", HomeService.zwaveAttribute(USER, 20, "Fan Mode"));
		assertEquals(app.getString(R.string.level) + " 3", text(app, R.id.level));
		HomeUser.tap(app, R.id.levelup);
		HomeUser.tap(app, R.id.levelup);
		HomeUser.tap(app, R.id.leveldown);
		// Starting from 3, two ups and one down give 3 + 1 + 1 − 1 = 4, on the panel and in the
		// label alike, so each tap sends its own step.
		assertEquals("4", HomeService.zwaveAttribute(USER, 20, "Fan Mode"));
		assertEquals(app.getString(R.string.level) + " 4", text(app, R.id.level));

		// the dial runs clockwise from the top over 35..95 F: its left point is 80 F
		View dial = app.findViewById(R.id.indicator);
		// The touch lands 15 dp in from the left edge at half height; dp are turned into pixels
		// with the screen density.
		float inset = 15 * app.getResources().getDisplayMetrics().density;
		HomeUser.touch(dial, inset, dial.getHeight() / 2f);
		// The range 35..95 F is 60 F wide and the left point is three quarters of a clockwise turn
		// from the top, so 35 + 0.75 × 60 = 80.
		assertEquals("80\u00B0F", text(app, R.id.targetvalue));
		assertEquals("80", HomeService.zwaveAttribute(USER, 20, "Value"));

		HomeUser.tap(app, R.id.off);
		assertEquals("Off", HomeService.zwaveAttribute(USER, 20, "Mode"));
		assertFalse(app.findViewById(R.id.off).isEnabled());
		// In Off mode the dial stops taking input, and the mode change raises no dialog.
		assertFalse(dial.isEnabled());
		assertNull(HomeUser.dialog());

		HomeUser.tap(app, R.id.heat);
		assertEquals("Heat", HomeService.zwaveAttribute(USER, 20, "Mode"));
		// Going back to Heat makes the dial usable again.
		assertTrue(dial.isEnabled());
	}

	@Test
	public void aCelsiusUserSeesTheFahrenheitThermostatInCelsius() throws Exception {
		HomeService.setPlan(USER, "1");
		Activity app = HomeUser.loggedIn();
		HomeUser.tap(app, R.id.more);
		HomeUser.tap(app, R.id.settings);
		HomeUser.tap(app, R.id.unitsLayout);
		// Units are switched to Celsius in settings before the thermostat is opened.
		HomeUser.tap(app, R.id.celsius);
		HomeUser.tap(app, R.id.control);
		HomeUser.tapRow((ListView) app.findViewById(R.id.smartenergylist), "Hall Thermostat");
		// The 72 F set point gives (72 − 32) × 5/9 ≈ 22.2 and the 71.5 F reading gives ≈ 21.9;
		// both show as 22 °C.
		assertEquals("22\u00B0C", text(app, R.id.targetvalue));
		// 71.5 F measured
		assertEquals("22\u00B0C", text(app, R.id.currentlytextvalue));
	}

	@Test
	public void switchTurnsOnAndDoorLockUnlocks() throws Exception {
		Activity app = openDevice("Porch Light");
		assertTrue(HomeUser.screen(app) instanceof SmartEnergyDevices);
		assertEquals("Porch Light", HomeUser.header(app));
		// The seeded switch is off, so its background is the off image.
		assertEquals(R.drawable.switch_btn_off, background(app, R.id.switchimage));
		// the upper half of the switch is on
		HomeUser.touch(app.findViewById(R.id.switchlayout), 10, 10);
		assertEquals(R.drawable.switch_btn_on, background(app, R.id.switchimage));
		// The switch's on state reaches HomeService as 255.
		assertEquals("255", HomeService.zwaveAttribute(USER, 22, "Value"));

		// Back returns to the device list; settle lets the list come back before the next row is
		// tapped.
		app.onBackPressed();
		HomeUser.settle();
		HomeUser.tapRow((ListView) app.findViewById(R.id.smartenergylist), "Front Door Lock");
		assertEquals("Front Door Lock", HomeUser.header(app));
		// The lock opens in the same screen class, with the switch hidden and the lock toggle
		// shown.
		assertEquals(View.GONE, app.findViewById(R.id.switchlayout).getVisibility());
		ToggleButton lock = (ToggleButton) app.findViewById(R.id.thermostatalert);
		assertTrue(lock.isChecked());
		// a touch on the lock panel beside its toggle sends nothing
		HomeUser.touch(app.findViewById(R.id.alertlayout), 10, 10);
		assertNull(HomeUser.dialog());
		// Door Lock Mode still holds its seeded secured value, so the touch beside the toggle sent
		// no command.
		assertEquals("255", HomeService.zwaveAttribute(USER, 21, "Door Lock Mode"));

		HomeUser.touch(lock, lock.getWidth() / 2f, lock.getHeight() / 2f);
		assertFalse(lock.isChecked());
		// Unlocking sends 0 for Door Lock Mode.
		assertEquals("0", HomeService.zwaveAttribute(USER, 21, "Door Lock Mode"));
		assertNull(HomeUser.dialog());
	}

	@Test
	public void dimmerTurnsOffThenSlidesToALevel() throws Exception {
		Activity app = openDevice("Lounge Dimmer");
		assertTrue(HomeUser.screen(app) instanceof DimmerControl);
		assertEquals("Lounge Dimmer", text(app, R.id.deviceName));
		ToggleButton toggle = (ToggleButton) app.findViewById(R.id.dimmeralert);
		SeekBar slider = (SeekBar) app.findViewById(R.id.indicator);
		assertTrue(toggle.isChecked());
		// The slider starts at the seeded level of 60.
		assertEquals(60, slider.getProgress());

		HomeUser.touch(toggle, toggle.getWidth() / 2f, toggle.getHeight() / 2f);
		assertFalse(toggle.isChecked());
		assertEquals("0", HomeService.zwaveAttribute(USER, 23, "Value"));
		// Turning the toggle off sends 0 and also moves the slider to 0.
		assertEquals(0, slider.getProgress());

		HomeUser.touch(slider, slider.getWidth() * 0.4f, slider.getHeight() / 2f);
		int level = slider.getProgress();
		// The touch is at 40% of the slider's width; the check accepts any level strictly between
		// 30 and 50 and then requires that exact level on the panel.
		assertTrue("level " + level, level > 30 && level < 50);
		assertEquals(String.valueOf(level), HomeService.zwaveAttribute(USER, 23, "Value"));
	}

	@Test
	public void aCommandTheServerRefusesShowsItsErrorAndChangesNothing() throws Exception {
		Activity app = openDevice("Porch Light");
		// the password was changed elsewhere while the screen is open
		RuntimeEnvironment.getApplication().getSharedPreferences("viperhome_credentials", 0).edit()
				.putString("password", "old-password").commit();
		// The stored password no longer matches the server's, so the switch command is refused
		// with the invalid-password text and the value stays at 0.
		HomeUser.touch(app.findViewById(R.id.switchlayout), 10, 10);
		assertEquals(app.getString(R.string.login_invalid_password), HomeUser.alertMessage());
		assertEquals("0", HomeService.zwaveAttribute(USER, 22, "Value"));
	}
}
