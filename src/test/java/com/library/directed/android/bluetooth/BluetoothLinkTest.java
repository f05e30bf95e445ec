/*
 * Robolectric tests of a car's Bluetooth module, played by Module's shadow device and socket and
 * driven through CarUser's screen helpers. They cover linking a module to a car, sending unlock
 * from Home, reconnecting through the device list, and adding and removing Bluetooth-only
 * vehicles. When the module answers OK the command stays local; when it answers ERR the command
 * goes to the server. Each test begins with Module.linked() or Module.powerOn(), which resets the
 * shadow devices.
 */
package com.library.directed.android.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.library.directed.android.CarUser;
import com.library.directed.android.R;
import com.library.directed.android.RootTab;
import com.library.directed.android.ViperApplication;
import com.library.directed.android.modelclass.Cars;
import com.library.directed.android.utils.AppUtils;
import com.norlera.viperconnect.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import standin.CarService;

/** Link a Bluetooth module to a car, send car commands over it from Home, unlink and remove. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothLinkTest {

	@Test
	public void linkUnlockOverBluetoothThenUnlink() throws Exception {
		RootTab root = Module.linked();
		// Column 13 of the selected car holds the module name; linked() has already waited for the
		// address in column 12.
		assertEquals(Module.NAME, Module.selected(13));

		// On opening, Home asks the module for its smart key state, and Module.home answers "PKE
		// ON".
		assertEquals("setpkeq", Module.home(root));
		CarUser.tap(CarUser.shown(root), R.id.unlock_car);
		assertEquals("unlock", Module.sent());
		Module.reply("OK");
		assertTrue(AppHost.texts(CarUser.dialog().getWindow().getDecorView()).contains("Unlock command sent over Bluetooth."));
		assertEquals(true, CarService.state("4660000101").get("locked")); // the server was not asked
		CarUser.dialog().dismiss();

		// Tab 1 is Cars, where each car's row opens its My Vehicle page.
		CarUser.tab(root, 1);
		Module.tapItem(Module.vehicle(root, 0), "Unlink Viper BT");
		assertEquals("Unlink the Bluetooth module from this vehicle?", CarUser.alertMessage());
		CarUser.press(AlertDialog.BUTTON_POSITIVE);
		// Unlinking empties the selected car's address column.
		assertEquals("", Module.selected(12));
		assertEquals("BT device has been successfully removed.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void commandTheModuleRefusesGoesToTheServer() throws Exception {
		RootTab root = Module.linked();
		Module.home(root);
		CarUser.tap(CarUser.shown(root), R.id.unlock_car);
		assertEquals("unlock", Module.sent());
		Module.reply("ERR");
		CarUser.waitFor(() -> !(Boolean) CarService.state("4660000101").get("locked"));
	}

	@Test
	public void deviceListConnectsOnlyTheLinkedModule() throws Exception {
		RootTab root = Module.linked();
		Module.home(root);
		Module.socket().getInputStreamFeeder().close(); // the car drives off: the link drops
		CarUser.waitFor(() -> AppUtils.getAppUtilsObject().bluetoothService.getState() == BluetoothService.STATE_NONE);
		// With the shadow devices reset, the bonded set below holds an unrelated headset and the
		// module, so the device list offers both.
		ShadowBluetoothDevice.reset(); // back in range with a fresh link
		BluetoothDevice headset = ShadowBluetoothDevice.newInstance("00:22:33:DD:EE:FF");
		shadowOf(headset).setName("Headset");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Arrays.asList(headset, Module.device)));

		// Rows read as name, newline, address. The headset is refused with a toast because the car
		// is linked to the module.
		pickFromDeviceList(root, "Headset\n00:22:33:DD:EE:FF");
		assertEquals("Attempt Failed. Currently selected device has been linked to Viper BT. ", ShadowToast.getTextOfLatestToast());
		pickFromDeviceList(root, "Viper BT\n" + Module.ADDRESS);
		// Picking the module's row reconnects, and the unlock that follows goes over the new link.
		CarUser.waitFor(() -> AppUtils.getAppUtilsObject().bluetoothService.getState() == BluetoothService.STATE_CONNECTED);
		CarUser.tap(CarUser.shown(root), R.id.unlock_car);
		assertEquals("unlock", Module.sent());
	}

	@Test
	public void bluetoothOnlyVehicleIsAddedAndRemoved() throws Exception {
		Module.powerOn();
		RootTab root = bluetoothOnlyAdded();
		CarUser.waitFor(() -> names().contains(Module.NAME));

		// The row is found by name, since the new vehicle's place in the list is not fixed.
		Module.tapItem(Module.vehicle(root, names().indexOf(Module.NAME)), "Remove Viper BT");
		assertEquals("Remove this Bluetooth vehicle?", CarUser.alertMessage());
		CarUser.press(AlertDialog.BUTTON_POSITIVE);
		// Only the account's own three cars remain.
		assertEquals(Arrays.asList("My Sedan", "Family Van", "Old Truck"), names());
	}

	/** Logged in, the module picked for a Bluetooth-only vehicle from the Add screen. */
	private static RootTab bluetoothOnlyAdded() throws Exception {
		// Module.pick needs the Add screen's dialog to be open, so the steps run in this order.
		RootTab root = CarUser.loggedIn();
		Module.bluetoothOn(root);
		CarUser.tap(Module.addScreen(root), R.id.bluetooth_vehicle_only);
		CarUser.press(AlertDialog.BUTTON_POSITIVE);
		Module.pick(root);
		return root;
	}

	/** A module that reports no name is added under its address. */
	@Test
	public void namelessBluetoothOnlyVehicleIsAddedUnderItsAddress() throws Exception {
		Module.powerOn();
		// With no name reported, the vehicle should be listed under ADDRESS.
		shadowOf(Module.device).setName(null);
		RootTab root = bluetoothOnlyAdded();
		CarUser.waitFor(() -> names().contains(Module.ADDRESS));
	}

	/** With two cars, removing the selected one leaves the other selected. */
	@Test
	public void removingTheSelectedOfTwoCarsSelectsTheOther() throws Exception {
		Module.powerOn();
		// This account's only car is Coupe, so the Bluetooth vehicle becomes the second of two.
		RootTab root = CarUser.loggedIn("second@example.com", "Other456");
		Module.bluetoothOn(root);
		CarUser.tap(Module.addScreen(root), R.id.bluetooth_vehicle_only);
		CarUser.press(AlertDialog.BUTTON_POSITIVE);
		Module.pick(root);
		CarUser.waitFor(() -> names().contains(Module.NAME));
		ListView list = (ListView) CarUser.shown(root).findViewById(R.id.ListView01);
		// Row 1 is the added Bluetooth vehicle. Clicking it selects it, which column 3 then shows
		// by name.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		CarUser.settle();
		assertEquals(Module.NAME, Module.selected(3));

		CarUser.tab(root, 1);
		Module.tapItem(Module.vehicle(root, 1), "Remove Viper BT");
		CarUser.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("Coupe"), names());
		// After the removal, the remaining car becomes the selected one.
		assertEquals("Coupe", Module.selected(3));
	}

	/**
	 * Names are in the order of ViperApplication.cars, which is the order the Cars list uses.
	 */
	private static List<String> names() {
		List<String> names = new ArrayList<>();
		for (Cars car : ViperApplication.cars)
			names.add(car.carName);
		return names;
	}

	/** Home's menu, Connect a device: the device list opens; the row is tapped and its result returns to Home. */
	@SuppressWarnings("unchecked")
	private static void pickFromDeviceList(RootTab root, String row) throws Exception {
		CarUser.shown(root).onOptionsItemSelected(new RoboMenuItem());
		// The start is recorded on RootTab, the activity that hosts Home.
		ShadowActivity.IntentForResult started = shadowOf((Activity) root).getNextStartedActivityForResult();
		// Request code 123 is what Home uses for the device list.
		assertEquals(123, started.requestCode);
		Activity list = Robolectric.buildActivity(DeviceListActivity.class, started.intent).setup().get();
		ListView paired = (ListView) list.findViewById(R.id.paired_devices);
		// The row is located by its text, because the bonded devices come from a HashSet with no
		// set order.
		int position = ((android.widget.ArrayAdapter<String>) paired.getAdapter()).getPosition(row);
		View item = paired.getAdapter().getView(position, null, paired);
		paired.performItemClick(item, position, position);
		// Clicking a row finishes the list and leaves a result code and intent for Home to read.
		assertTrue(list.isFinishing());
		// The result goes back to Home as the platform hands it to an embedded activity
		// (ActivityGroup.dispatchActivityResult); Robolectric would give it to RootTab itself.
		ReflectionHelpers.callInstanceMethod(Activity.class, CarUser.shown(root), "onActivityResult",
				ClassParameter.from(int.class, started.requestCode),
				ClassParameter.from(int.class, shadowOf(list).getResultCode()),
				ClassParameter.from(Intent.class, shadowOf(list).getResultIntent()));
		// Settling lets the connection Home starts from that result run before the caller asserts
		// on it.
		CarUser.settle();
	}
}
