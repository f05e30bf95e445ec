/*
 * Shows an "Add A Vehicle" screen with three tappable choices, each leading to a dialog, plus a
 * menu entry that launches DeviceListActivity to pick a Bluetooth device. Picker results arrive
 * through onCustomActivityResult, which passes them to the earlier activity in the car tab history
 * when that history holds more than two entries and otherwise handles them in onActivityResult.
 * There the picked address is checked against the stored device address. A missing or different
 * stored address produces a toast, and a match starts a connection through the shared bluetooth
 * service unless it is already connected or connecting.
 */
package com.library.directed.android.bluetooth;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.library.directed.android.R;
import com.library.directed.android.utils.AppHeader;
import com.library.directed.android.utils.AppUtils;
import com.library.directed.android.utils.CarTabActivityGroup;
import com.library.directed.android.utils.CustomActivity;
import com.library.directed.android.utils.Helper;
import com.library.directed.android.utils.ServerCommunication;
import com.library.directed.android.utils.ViperActivity;

public class BluetoothDevices extends ViperActivity implements View.OnClickListener, CustomActivity{

	private AppHeader mAppHeader;
	private TextView cellBasedVehicle;
	private TextView bluetoothVehicleOnly;
	private TextView linkBluetooth;
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The layout must be set before the findViewById calls below, or they return null and the
        // listener setup fails.
        setContentView(R.layout.bluetoothdevice);
        
        mAppHeader=(AppHeader)findViewById(R.id.AppHeader);
        cellBasedVehicle = (TextView)findViewById(R.id.cellbased_vehicle);
        bluetoothVehicleOnly = (TextView)findViewById(R.id.bluetooth_vehicle_only);
        linkBluetooth =(TextView)findViewById(R.id.link_bluetooth);
        
        mAppHeader.setBackgroundResource(R.drawable.header_tab);
        mAppHeader.setHeaderText("Add A Vehicle");
        
        cellBasedVehicle.setOnClickListener(this);
        bluetoothVehicleOnly.setOnClickListener(this);
        linkBluetooth.setOnClickListener(this);
    }

	@Override
	protected void loginSetUp() {
	}

	@Override
	protected void notifyCars() {
	}
	
	@Override
	public void doAction(String dataType) {

		// Only "link", matched case-insensitively, opens dialog 20, and only if
		// blutoothConnectionCheck returns true; other values do nothing, and a null dataType
		// throws a NullPointerException.
		if(dataType.equalsIgnoreCase("link")){
			if(blutoothConnectionCheck())
			{
				showDialog(20);	
			}
		}
	}
	
	@Override
	public void onCustomActivityResult(int requestCode, int resultCode,
			Intent data) {
		final LocalActivityManager lm = CarTabActivityGroup.carTabActivityGroup.localActivityManager;
		final int size = CarTabActivityGroup.carTabActivityGroup.historyArray.size();
		// With a history of 3 entries, the result goes to the entry at index 1; with 2 or fewer,
		// this activity handles it itself.
		if(size>2){
		
		// Forward the result to the activity below this one in the tab history
		final CustomActivity ca = (CustomActivity) lm.getActivity(CarTabActivityGroup.carTabActivityGroup.historyArray.get(size-2).id);


		ca.onCustomActivityResult(requestCode, resultCode, data);
		}else{
			onActivityResult(requestCode, resultCode, data);
		}
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		
		case 22: {
		
			// Request 22 reopens dialog 20 only on RESULT_OK; any other result code is ignored.
			if(resultCode == Activity.RESULT_OK)
			{
				showDialog(20);
			}
			}
			break;
			
		case 123: 
			if (resultCode == Activity.RESULT_OK)
			{
				String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
				Log.e("address","adresss value is :"+address);

				BluetoothDevice device = mBluetoothAdapter
						.getRemoteDevice(address);

				// The stored address read here is what the picked address is compared against;
				// getSelectedDevice(13) supplies the name shown when they differ.
				String BTaddress = Helper.getInstance(
						getApplicationContext()).getSelectedDevice(12);

				if (TextUtils.isEmpty(BTaddress)) {
					// The toast for a missing stored address changes its wording depending on
					// ServerCommunication.isActive().
					if(ServerCommunication.isActive())
						Toast.makeText(getApplicationContext(),
								"Link to the BT device first", Toast.LENGTH_SHORT).show();
					else
					Toast.makeText(getApplicationContext(),
							"Add the BT device first", Toast.LENGTH_SHORT).show();
				} else if (address.equals(BTaddress)) {
					// If bluetoothService is null, a matching address does nothing and shows no
					// toast.
					if(AppUtils.getAppUtilsObject().bluetoothService!=null)
					{
					
					// 3 = connected, 2 = connecting
					if(AppUtils.getAppUtilsObject().bluetoothService.getState()== 3)
						Toast.makeText(getApplicationContext(),
							"Already Connected.", Toast.LENGTH_SHORT).show();
					else if(AppUtils.getAppUtilsObject().bluetoothService.getState()!= 2)
					{
						AppUtils.getAppUtilsObject().bluetoothService.connect(device);
					Toast.makeText(getApplicationContext(),
					 "Attempting to Connect",
					 Toast.LENGTH_SHORT).show();
					}
					}
				} else {
					Toast.makeText(
							getApplicationContext(),
							"Attempt Failed. Currently selected device has been linked to "
									+ Helper.getInstance(
											getApplicationContext())
											.getSelectedDevice(13)
									+ ". ", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	@Override
	public void onClick(View iView) {
		if (iView.getId() == R.id.cellbased_vehicle) {
			// The text goes into sDialogMessage before showDialog(0), so dialog 0 serves both this
			// prompt and the no-login link prompt with different messages.
			sDialogMessage = getString(R.string.cellbased_vehicle_dialog);
			showDialog(0);
			
		} else if (iView.getId() == R.id.bluetooth_vehicle_only) {
			bluetoothVehicleType = "bluetoothonly";
			showDialog(76);
			
		} else if (iView.getId() == R.id.link_bluetooth) {
			String alertPhrase;
			
			// Without login, the link tap only shows a message; with login, the connection check
			// must pass before the type is set and dialog 20 opens; other modes do nothing.
			switch(checkMode()){
			case BLUETOOTH_NO_LOGIN :
				alertPhrase =getString(R.string.link_bluetooth_dialog);
				sDialogMessage = alertPhrase; 
				showDialog(0);
				break;
			case BLUETOOTH_LOGIN:
				if(blutoothConnectionCheck())
				{
					bluetoothVehicleType = "bluetoothcars";
					showDialog(20);
				}
				break;
				default: break;
			}
			
		}
		
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.bt_menu_option, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Intent serverIntent = new Intent(this,
				DeviceListActivity.class);
		// The parent starts the picker, so the result goes to the parent rather than straight to
		// this activity; 123 is the request code that onActivityResult matches.
		getParent().startActivityForResult(
				serverIntent,
				123);
	 // Every item selection opens the picker, whichever item was chosen.
	 return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if ((Boolean) getSharedPrefValue("bluetoothCheck",
				dataTypes.booleanValue)) {
			// The size check stops repeated prepare calls from adding the item again; if the
			// inflated menu already has items, nothing is added.
			if (menu.size() < 1) {
				menu.add("Connect a device");
				menu.getItem(0).setIcon(android.R.drawable.ic_menu_search);
			}
		} else {
			// When the bluetoothCheck preference is false, the menu is emptied, inflated items
			// included.
			menu.clear();
		}
		return true;
	}
	
	

}
