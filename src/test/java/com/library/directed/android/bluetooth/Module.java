package com.library.directed.android.bluetooth;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;

import com.library.directed.android.CarUser;
import com.library.directed.android.R;
import com.library.directed.android.RootTab;
import com.library.directed.android.utils.Helper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The car's Bluetooth module for the Bluetooth tests, played by Robolectric's Bluetooth shadows:
 * the phone's adapter is on, the module is found by a scan, and its serial link is the shadow
 * socket, whose streams carry what the app sends and the replies the test feeds.
 */
class Module {

	static final String ADDRESS = "00:11:22:AA:BB:CC", NAME = "Viper BT";

	static BluetoothDevice device;

	/** Bluetooth on in the phone, and a fresh module. */
	static void powerOn() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
				Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		ShadowBluetoothDevice.reset();
		device = ShadowBluetoothDevice.newInstance(ADDRESS);
		shadowOf(device).setName(NAME);
	}

	/**
	 * Logged in, Bluetooth turned on in Settings, and the module linked to the selected car (My
	 * Sedan) from Cars, Add, Link Bluetooth; returns on the Cars tab.
	 */
	static RootTab linked() throws Exception {
		powerOn();
		RootTab root = CarUser.loggedIn();
		bluetoothOn(root);
		Activity add = addScreen(root);
		CarUser.tap(add, R.id.link_bluetooth);
		pick(root);
		CarUser.waitFor(() -> ADDRESS.equals(selected(12)));
		return root;
	}

	/** More, Settings, Bluetooth ticked: the app moves to the Cars tab. */
	static void bluetoothOn(RootTab root) throws Exception {
		CarUser.tab(root, 4);
		CarUser.tapIcon(CarUser.shown(root), "Settings");
		CarUser.tap(CarUser.shown(root), R.id.Bluetooth_Check);
	}

	/** The Add A Vehicle screen, from the add button of the Cars tab. */
	static Activity addScreen(RootTab root) throws Exception {
		CarUser.tap(CarUser.shown(root), R.id.bluetoothadd);
		return CarUser.shown(root);
	}

	/** The scan finds the module and the user picks it in the list of the Bluetooth dialog. */
	static void pick(RootTab root) throws Exception {
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		CarUser.settle();
		ListView list = (ListView) CarUser.dialog().findViewById(R.id.listBTDevices);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		CarUser.settle();
	}

	/**
	 * The Home tab, which finds the linked module connected and asks for its smart key state; the
	 * module answers "PKE ON". Returns what Home sent.
	 */
	static String home(RootTab root) throws Exception {
		CarUser.tab(root, 0);
		String asked = sent();
		reply("PKE ON");
		return asked;
	}

	/** The socket of the module's serial link. */
	static ShadowBluetoothSocket socket() throws Exception {
		return shadowOf(device.createRfcommSocketToServiceRecord(null));
	}

	/** What the app has sent to the module since the last call (waits up to 5 s for it). */
	static String sent() throws Exception {
		InputStream in = socket().getOutputStreamSink();
		for (int i = 0; i < 100 && in.available() == 0; i++) {
			CarUser.settle();
			Thread.sleep(50);
		}
		byte[] b = new byte[in.available()];
		int n = in.read(b);
		return new String(b, 0, Math.max(n, 0));
	}

	/** The module answers; the app reads it and shows the outcome. */
	static void reply(String answer) throws Exception {
		OutputStream out = socket().getInputStreamFeeder();
		out.write(answer.getBytes());
		out.flush();
		Thread.sleep(200);
		CarUser.settle();
	}

	/** Cars tab: taps the arrow of the car's row, which opens its My Vehicle page. */
	static Activity vehicle(RootTab root, int row) throws Exception {
		ListView cars = (ListView) CarUser.shown(root).findViewById(R.id.ListView01);
		cars.getAdapter().getView(row, null, cars).findViewById(R.id.thumbnail).performClick();
		CarUser.settle();
		return CarUser.shown(root);
	}

	/** My Vehicle: taps the entry with the text. */
	static void tapItem(Activity vehicle, String text) throws Exception {
		ListView list = (ListView) vehicle.findViewById(R.id.vehicle_operations);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (text.equals(list.getAdapter().getItem(i))) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				CarUser.settle();
				return;
			}
		throw new AssertionError("no entry " + text);
	}

	/** A column of the selected car (Helper.getSelectedDevice): 12 address, 13 module name. */
	static String selected(int which) {
		return Helper.getInstance(RuntimeEnvironment.getApplication()).getSelectedDevice(which);
	}
}
