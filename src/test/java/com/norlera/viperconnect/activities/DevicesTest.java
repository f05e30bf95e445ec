/*
 * Opens the More tab's device list as a logged-in user and checks the adapter's DevicesModel items
 * rather than the drawn rows. openDevices navigates there, checks the screen and its header, and
 * returns the list's adapter. The tests then read that adapter by index, or by title through
 * device. The second test makes the stored password differ from the server's to see the refusal.
 */
package com.norlera.viperconnect.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.norlera.viperconnect.R;
import com.norlera.viperconnect.modelclass.DevicesModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.HomeService;

/** The panel's devices, listed from the More tab. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {

	@Before
	public void seed() {
		// Each test starts from the seeded panel.
		HomeService.reset();
	}

	private static ListAdapter openDevices(Activity app) throws Exception {
		HomeUser.tap(app, R.id.more);
		HomeUser.tap(app, R.id.devices);
		assertTrue(HomeUser.screen(app) instanceof Devices);
		assertEquals(app.getString(R.string.devices), HomeUser.header(app));
		// Returns null when no adapter was ever set on the list; the refusal test relies on this.
		return ((ListView) app.findViewById(R.id.devicelist)).getAdapter();
	}

	/**
	 * A linear search by title: the first match is returned, and a missing name fails the test
	 * with that name in the message.
	 */
	private static DevicesModel device(ListAdapter adapter, String name) {
		for (int i = 0; i < adapter.getCount(); i++)
			if (((DevicesModel) adapter.getItem(i)).title.equals(name))
				return (DevicesModel) adapter.getItem(i);
		throw new AssertionError("no device " + name);
	}

	@Test
	public void moreShowsThePanelsDevicesWithTheirState() throws Exception {
		ListAdapter devices = openDevices(HomeUser.loggedIn());
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < devices.getCount(); i++)
			names.add(((DevicesModel) devices.getItem(i)).title);
		// The panel's sensors and cameras come first, then the four Z-Wave devices in the same
		// order as on the Control tab.
		assertEquals(Arrays.asList("Front Door", "Back Door", "Living Room Motion", "Key Fob", "Hall Siren", "Porch Camera",
				"Garage Camera", "Hall Thermostat", "Front Door Lock", "Porch Light", "Lounge Dimmer"), names);
		assertEquals(R.drawable.device_window_door_sensor, device(devices, "Front Door").icon);
		// A door sensor carries its closed state in lockicon, separate from the icon for its type.
		assertEquals(R.drawable.device_door_closed, device(devices, "Front Door").lockicon);
		assertEquals(R.drawable.device_keyfob, device(devices, "Key Fob").icon);
		// The key fob's low battery shows through its own icon field.
		assertEquals(R.drawable.device_low_battery, device(devices, "Key Fob").lowbatteryicon);
		assertEquals(R.drawable.device_lock, device(devices, "Front Door Lock").lockicon);
		assertNull(HomeUser.dialog());
	}

	@Test
	public void aPasswordChangedElsewhereGetsTheServersRefusal() throws Exception {
		Activity app = HomeUser.loggedIn();
		RuntimeEnvironment.getApplication().getSharedPreferences("viperhome_credentials", 0).edit()
				.putString("password", "old-password").commit();
		ListAdapter devices = openDevices(app);
		// After the refusal no adapter is set on the list.
		assertNull(devices);
		assertEquals(app.getString(R.string.login_invalid_password), HomeUser.alertMessage());
	}
}
