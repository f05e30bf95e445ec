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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norlera.viperconnect.R;
import com.norlera.viperconnect.ViperHomeApplication;
import com.norlera.viperconnect.constants.DataCache;
import com.norlera.viperconnect.modelclass.GetAccountPlan;
import com.norlera.viperconnect.modelclass.SmartEnergyDeviceDetails;
import com.norlera.viperconnect.modelclass.SmartEnergyResponse;
import com.norlera.viperconnect.serverutils.ServerUtils;
import com.norlera.viperconnect.views.SlideMenuInterface;
import com.norlera.viperconnect.viperconnectutils.AppParser;
import com.norlera.viperconnect.viperconnectutils.FragmentHelper;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import com.norlera.viperconnect.constants.DialogConstants;

/**
 * SmartEnergy - Controls
 */
public class Control extends FragmentHelper implements AdapterView.OnItemClickListener, SlideMenuInterface.OnSlideMenuItemClickListener
{
	private GetSmartEnergyDevice mSmartEnergyDevice;
	private GetDemoSmartEnergyDevice mGetDemoSmartEnergyDevice;
	private ListView mSmartEnergyDeviceList;
	private SmartEnergyResponse smartEnergyRepsonse;
	private TextView notAvailableText;
	private GetAccountPlanValue mGetAccountPlan;
	private GetAccountPlan getAccountPlan;
	private int planValue;
	private ProgressDialog progressDialog;

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() 
	{	
		public void handleMessage(Message msg) 
		{
			Bundle bundle = msg.getData();
			switch (msg.arg1) 
			{
				// Code 3 comes from the demo-refresh dialog in onSlideMenuItemClick. Other codes,
				// such as the 0 used by the premium and offline dialogs, are ignored.
				case 3:
					//When the user is using the demo device, open the "learn more" page
					//if it was chosen in the dialog
					String currentPackage = bundle.getString(ViperHomeApplication.getAppContext().getString(R.string.learn_more));
					if(!TextUtils.isEmpty(currentPackage) && currentPackage.equalsIgnoreCase(getString(R.string.learn_more)))			
					{
						ViperConnectWebView webView = new ViperConnectWebView();
						Bundle bundles = new Bundle();
						bundles.putString(getString(R.string.learn_more), getString(R.string.learn_more_url));
						bundles.putString(getString(R.string.learn_more_title), getString(R.string.learn_more));
						webView.setArguments(bundles);
						add(webView);
					}
					break;
					
				default:
					break;
				};
		};
	};

	/**
	* Method to add layout components to the for the Control fragment
	* Method returns a view.
	* 
	* @param  LayoutInflater
	*         ViewGroup
	*         Bundle
	* @return View
	*/
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mView = inflater.inflate(R.layout.control, container, false);
		mSmartEnergyDeviceList = (ListView) mView.findViewById(R.id.smartenergylist);
		((BaseActivity) getActivity()).setInterfaceListener(this);
		((BaseActivity) getActivity()).navigationVisibility(0);
		((BaseActivity ) getActivity()).toogelNavigation(R.id.control);

		((BaseActivity) getActivity()).headerChange(getString(R.string.control), 0, 0, -1);
		notAvailableText = (TextView)mView.findViewById(R.id.notavailable);

		smartEnergyRepsonse = new SmartEnergyResponse();

		// With a saved panel, planValue stays 0 until the server returns a plan, so taps only show
		// the premium dialog. Demo mode sets 1, so demo devices open their screens.
		if(!TextUtils.isEmpty(DataCache.panelID) && isAdded())
		{
			planValue =  0;
			//Get the plan value that is to be set for the respective account.
			mGetAccountPlan = new GetAccountPlanValue();
			mGetAccountPlan.execute();
		}
		else
		{
			planValue =  1;
			try 
			{
				//Open and read from the Asset Demo Json file this method will initiate at the first
				//time of the screen creation
				InputStream is = ViperHomeApplication.getAppContext().getAssets().open("demo-controls.json");
				// The buffer is sized by available() and filled by one read. The string is decoded
				// with the platform default charset.
				int size = is.available();
			
				byte[] buffer = new byte[size];
	            is.read(buffer);
	            is.close();
	            
	            String bufferString = new String(buffer);
	            
	    		//Parse the Json Response
		    	mGetDemoSmartEnergyDevice = new GetDemoSmartEnergyDevice();
		    	mGetDemoSmartEnergyDevice.execute(bufferString);
			} 
			catch (IOException e) 
			{	
				// On an IOException the demo task never starts, so the list stays empty.
				e.printStackTrace();
			}
		}

		//Set click listener for each of the item form the list
		mSmartEnergyDeviceList.setOnItemClickListener(this);

		return mView;
	}

	/**
	* Method to display the list of device
	* Method returns a void.
	* 
	* @param  No param
	* @return void
	*/
	private void displaySmartEnergyDevices()
	{
		//Add the Devices Details to the data.
		SmartEnergyDeviceDetails data[] = smartEnergyRepsonse.smartEnergyDeviceDetails.
				toArray(new SmartEnergyDeviceDetails[smartEnergyRepsonse.smartEnergyDeviceDetails.size()]);

		//And add the data to the Adapter Class
		if(isAdded())
		{
			// The adapter is only set while attached, because getActivity() is null once the
			// fragment is detached.
			SmartEnergyDeviceAdapter mSmartEnergyDeviceAdapter = new SmartEnergyDeviceAdapter(getActivity(),		    		 
					  R.layout.video_list_support, data);
			mSmartEnergyDeviceList.setAdapter(mSmartEnergyDeviceAdapter);
		}
	}

	/**
	* Implements AdapterView.OnItemClickListener
	* Method to set onItemClick to all the individual device 
	* Method returns a void.
	* 
	* @param  AdapterView<?>
	        View
	        int - position
	        long
	* @return void
	*/
	@Override
	public void onItemClick(AdapterView<?>ar, View v, int position, long arg3) 
	{	
		// Taps are served only on plan value 1. Any other value shows the premium-plan dialog,
		// whose code 0 the handler ignores.
		if(position>=0 && planValue==1)
		{
			// The device is read from the adapter's own array, so row and device match.
			SmartEnergyDeviceDetails data = (SmartEnergyDeviceDetails) ar.getItemAtPosition(position);
			
			// subType is compared as a string. "2", "999" and any unlisted subtype do nothing.
			if (data.subType.equalsIgnoreCase("2"))
			{
			}
			else if (data.subType.equalsIgnoreCase("8"))
			{
				//If its thermostat this part will be called.
				Thermosatat thermosatat = new Thermosatat();
				Bundle bundle = new Bundle();
				bundle.putInt(getString(R.string.device_id),data.Id);
				bundle.putString(getString(R.string.device_name),data.deviceName);
				bundle.putString(getString(R.string.device_subtype),data.subType);

				// Attribute names are matched exactly, ignoring case. Null values are skipped, so
				// the receiving screen sees the key missing rather than null. A later attribute
				// with the same name overwrites an earlier one.
				for(int i=0;i<data.attributes.size();i++)
				{
					
					if(data.attributes.get(i).name.equalsIgnoreCase(getString(R.string.mode)))
					{
						if(data.attributes.get(i).value != null)
							bundle.putString(getString(R.string.thermostat_toogle_value), data.attributes.get(i).value);
					}
					else if(data.attributes.get(i).name.equalsIgnoreCase(getString(R.string.value)))
					{
						if(data.attributes.get(i).value != null)
							bundle.putString(getString(R.string.target_temp_value), data.attributes.get(i).value);
					}
					else if(data.attributes.get(i).name.equalsIgnoreCase(getString(R.string.fanlevel)))
					{
						if(data.attributes.get(i).value != null)
							bundle.putString(getString(R.string.fan_level_value), data.attributes.get(i).value);
					}
					else if(data.attributes.get(i).name.equalsIgnoreCase(getString(R.string.sensor_scale_multi_value)))
					{
						if(data.attributes.get(i).value != null)
							bundle.putString(getString(R.string.sensor_scale_multi_value), data.attributes.get(i).value);
					}
					else if(data.attributes.get(i).name.equalsIgnoreCase(getString(R.string.thermo_setpoint_scale)))
					{
						if(data.attributes.get(i).value != null)
							bundle.putString(getString(R.string.thermo_setpoint_scale), data.attributes.get(i).value);
					}
					else if(data.attributes.get(i).name.equalsIgnoreCase(getString(R.string.thermo_setpoint_precision)))
					{
						if(data.attributes.get(i).value != null)
							bundle.putString(getString(R.string.thermo_setpoint_precision), data.attributes.get(i).value);
					}
					else if(data.attributes.get(i).name.equalsIgnoreCase(getString(R.string.thermo_setpoint_scale)))
					{
						if(data.attributes.get(i).value != null)
							bundle.putString(getString(R.string.thermo_setpoint_scale), data.attributes.get(i).value);
					}
					else if(data.attributes.get(i).name.equalsIgnoreCase(getString(R.string.thermo_setpoint_size)))
					{
						if(data.attributes.get(i).value != null)
							bundle.putString(getString(R.string.thermo_setpoint_size), data.attributes.get(i).value);
					}
				}

				thermosatat.setArguments(bundle);
				add(thermosatat);
			}
			else if (data.subType.equalsIgnoreCase("64"))
			{
				//If its doorlock this part will be called.
				SmartEnergyDevices smartEnergy = new SmartEnergyDevices();
				Bundle bundle = new Bundle();
				bundle.putInt(getString(R.string.device_id),data.Id);
				bundle.putString(getString(R.string.device_name),data.deviceName);
				bundle.putString(getString(R.string.device_subtype),data.subType);
				
				for(int i=0;i<data.attributes.size();i++)
				{
					// This is a substring match, so any attribute whose name contains the text is
					// taken. The last match wins.
					if(data.attributes.get(i).name.contains(getString(R.string.doorlock_text_name)))
					{
						if(data.attributes.get(i).value != null)
							bundle.putString(getString(R.string.thermostat_toogle_value), data.attributes.get(i).value);
					}
				}
				
				smartEnergy.setArguments(bundle);
				add(smartEnergy);
			}
			else if (data.subType.equalsIgnoreCase("16"))
			{
				//if it is a switch this will be called
				SmartEnergyDevices smartEnergy = new SmartEnergyDevices();
				Bundle bundle = new Bundle();
				bundle.putInt(getString(R.string.device_id),data.Id);
				bundle.putString(getString(R.string.device_name),data.deviceName);
				bundle.putString(getString(R.string.device_subtype),data.subType);

				for(int i=0;i<data.attributes.size();i++)
				{
					if(data.attributes.get(i).name.contains(getString(R.string.switch_text_name)))
					{
						if(data.attributes.get(i).value != null)
							bundle.putString(getString(R.string.thermostat_toogle_value), data.attributes.get(i).value);
					}
				}

				smartEnergy.setArguments(bundle);
				add(smartEnergy);

			}
			else if (data.subType.equalsIgnoreCase("17"))
			{
				//if it is a dimmer control will come to this part of the Code.
				DimmerControl dimmerControl = new DimmerControl();
				Bundle bundle = new Bundle();
				bundle.putInt(getString(R.string.device_id),data.Id);
				bundle.putString(getString(R.string.device_name),data.deviceName);
				bundle.putString(getString(R.string.device_subtype),data.subType);

				for(int i=0;i<data.attributes.size();i++)
				{
					if(data.attributes.get(i).name.contains(getString(R.string.dimmer_text_name)))
					{
						if(data.attributes.get(i).value != null)
							bundle.putString(getString(R.string.thermostat_toogle_value), data.attributes.get(i).value);
					}
				}
				dimmerControl.setArguments(bundle);
				add(dimmerControl);
			}
			else if (data.subType.equalsIgnoreCase("999"))
			{

			}
		}
		else
		{
			shodialog(DialogConstants.GENERAL_DIALOG_WITH_OK, mHandler, getString(R.string.premimum_plandemo_control),"");
		}
	}

	/**
	* Implements SlideMenuInterface.OnSlideMenuItemClickListener
	* Onlick add on slide menu item this method will be called
	* Method takes a param of Integer
	* 
	* @param  itemID of each item in the slide menu 
	* @return void
	*/
	@Override
	public void onSlideMenuItemClick(int itemId) 
	{
		// Refresh only calls the server for a real panel. Demo mode shows the code 3 dialog, where
		// "learn more" opens the web page.
		if(!TextUtils.isEmpty(DataCache.panelID))
		{
			mSmartEnergyDevice = new GetSmartEnergyDevice();
			mSmartEnergyDevice.execute();
		}
		else
		{
			shodialog(DialogConstants.DEMO_DIALOG_WITH_LEARNMORE_OK, mHandler, getString(R.string.control_refresh_demo), "");
		}
	}

	/**
	* Class to parse the demo Json data to get the response.
	*/
	public class GetDemoSmartEnergyDevice extends AsyncTask<String, Void, SmartEnergyResponse>
	{
		protected void onPreExecute()
		{
			super.onPreExecute();
    		// All three tasks share one progressDialog field. Each onPostExecute dismisses
    		// whichever dialog was shown last.
    		progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading));
		};

		/**
		* Method to store the reponse in the Model Class.
		* 
		* @param  Multiple param of Data Type String, the first being the Json data
		* 
		* @return the parsed SmartEnergyResponse
		*/
		@Override
		protected SmartEnergyResponse doInBackground(String... string) 
		{
			try 
			{
				// The result is written to the field. On a JSONException the previous response is
				// returned, which is the empty one from onCreateView unless it was replaced.
				smartEnergyRepsonse = AppParser.getInstance().getSmartEnergyDevice(string[0]);
			} 
			catch (JSONException e) 
			{	
				e.printStackTrace();
			}
			return smartEnergyRepsonse;
		}

		/**
		* Method used to perform teh ui changes accroding to the repsonse
		* 
		* @param  SmartEnergyResponse - where all the reuqired data is stored for further process.
		* @return void
		*/
		@Override
		protected void onPostExecute(SmartEnergyResponse smartEnergyResponses) 
		{
			super.onPostExecute(smartEnergyResponses);
			//Create a array list and add each of the device detais to the ListView.
			if(smartEnergyResponses.smartEnergyDeviceDetails.size() > 0)
			{
				for(SmartEnergyDeviceDetails smartEnergyDevices:smartEnergyResponses.smartEnergyDeviceDetails)
				{
					// The adapter reads icon and title, so both are filled before the list is
					// shown.
					smartEnergyDevices.icon = getDeviceImage(smartEnergyDevices.DeviceType);
					smartEnergyDevices.title = smartEnergyDevices.deviceName;
				}
				displaySmartEnergyDevices();
			}
			progressDialog.dismiss();
		}
	}


	/**
	 * Class to make service call to get the account plan.
	 */
	public class GetAccountPlanValue extends AsyncTask<GetAccountPlan, Void, GetAccountPlan>
	{
		protected void onPreExecute()
		{
			super.onPreExecute();
			progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading));
		};

		/**
		 * Method to store the reponse in the Model Class.
		 * This method will initiate the Network/non Network based on the connnection made
		 * 
		 * @return the account plan
		 */
		@Override
		protected GetAccountPlan doInBackground(GetAccountPlan... temp) throws NullPointerException 
		{
			// This reads the flag cached by ViperHomeApplication, not a live connectivity check.
			if(ViperHomeApplication.getNetworkStatus())
				//Getting the plan value from the ServerUtil .
				getAccountPlan = ServerUtils.getInstance(ViperHomeApplication.getAppContext()).
						getPlan(getUserDetailsForAccountPlan());
			else
				shodialog(DialogConstants.GENERAL_DIALOG_WITH_OK, null, getString(R.string.offline_message), ""); 
			// When offline the field is left unchanged, so it is null unless an earlier call set
			// it.
			return getAccountPlan;		
		}

		/**
		 * Method used to perform teh ui changes accroding to the repsonse
		 * 
		 * @param  response - the account plan
		 * @return void
		 */
		@Override
		protected void onPostExecute(GetAccountPlan response) 
		{
			super.onPostExecute(response);

			//AccountPlan value default set value as 0.
			if(getAccountPlan != null && getAccountPlan.Response == 0)
				planValue = getAccountPlan.planValue;

			progressDialog.dismiss();
			// The device list is fetched only after the plan lookup ends, so planValue is settled
			// before rows can be tapped. It is skipped if the fragment was detached meanwhile.
			if (isAdded()) 
			{
				mSmartEnergyDevice = new GetSmartEnergyDevice();
				mSmartEnergyDevice.execute();
			}
		}
	}
	
	/**
	 * Class to make service call to get the smart energy devices.
	 */
	public class GetSmartEnergyDevice extends AsyncTask<SmartEnergyResponse, Void, SmartEnergyResponse>
	{
		protected void onPreExecute()
		{
			super.onPreExecute();
    		progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading));
		};

		/**
		* Method to store the reponse in the Model Class.
		* This method will initiate the Network/non Network based on the connnection made
		* 
		* @return the response, or null when offline
		*/
		@Override
		protected SmartEnergyResponse doInBackground(SmartEnergyResponse... string) throws NullPointerException 
		{
			if(ViperHomeApplication.getNetworkStatus())
				smartEnergyRepsonse = ServerUtils.getInstance(ViperHomeApplication.getAppContext()).
						getSmartEnergyDevices(getUserDetails(), "116");
			else
			{
				// Clearing the field makes onPostExecute skip all list handling when offline.
				smartEnergyRepsonse =  null;
				shodialog(DialogConstants.GENERAL_DIALOG_WITH_OK, null, getString(R.string.offline_message), ""); 
			}
			return smartEnergyRepsonse;		
		}

		/**
		* Method used to perform teh ui changes according to the repsonse
		* 
		* @param  smartEnergyResponses - where all the required data is stored for further process.
		* @return void
		*/
		@Override
		protected void onPostExecute(SmartEnergyResponse smartEnergyResponses) 
		{
			super.onPostExecute(smartEnergyResponses);
			//Process the reponse only if it is not null
			if(smartEnergyRepsonse != null)
			{
				//Checking whether the response code is equals to 0 ie success
				if(smartEnergyRepsonse.responseCode == 0)
				{
					//Create a array list and add each of the device details to the ListView.
					if(smartEnergyResponses.smartEnergyDeviceDetails.size() > 0)
					{
						
						for(SmartEnergyDeviceDetails smartEnergyDevices:smartEnergyResponses.smartEnergyDeviceDetails)
						{
							smartEnergyDevices.icon = getDeviceImage(smartEnergyDevices.DeviceType);
							smartEnergyDevices.title = smartEnergyDevices.deviceName;
						}
						displaySmartEnergyDevices();
					}
					else
					{
						// A successful response with no devices shows the not-available text
						// instead of the list.
						notAvailableText.setText(getString(R.string.smartenergy_not_available));
						notAvailableText.setVisibility(View.VISIBLE);
					}
				}
				else
					ErrorHandling(smartEnergyRepsonse.responseCode);
			}
			progressDialog.dismiss();
		}
	}

	/**
	 * Adapter Class created to set the data to our own defined listview.
	 */
	public class SmartEnergyDeviceAdapter extends ArrayAdapter<SmartEnergyDeviceDetails> 
	{
		int layoutResourceId;  
		Context context; 
		SmartEnergyDeviceDetails[] data = null; 

		public SmartEnergyDeviceAdapter(Context context, int layoutResourceId, SmartEnergyDeviceDetails[] data) 
		{
			super(context, layoutResourceId, data);
			this.layoutResourceId = layoutResourceId;
			this.context = context;
			this.data = data; 
		}
		/**
		* Method to set the adapter and the values in the adapter at runtime.
		* 
		* @param  postion - each row of the adapter, 
		* @param  convertView - view for each row
		* @param  parent - ViewGrouo 
		* 
		* @return the row view
		*/
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View row = convertView;
			DeviceHolder holder = null;

			// The holder is created only when a row is inflated. It is stored in the tag and
			// reused when the row is recycled.
			if(row == null) 
			{
				LayoutInflater inflater = ((Activity)context).getLayoutInflater();  
				row = inflater.inflate(layoutResourceId, parent, false);
				holder = new DeviceHolder();  
				holder.deviceIcon = (ImageView)row.findViewById(R.id.cameraimage);
				holder.deviceTitle = (TextView)row.findViewById(R.id.cameraname);
				row.setTag(holder);
			}
			else 
			{  
				holder = (DeviceHolder)row.getTag();  
			}
			// The data array is a snapshot taken when the adapter was built. Later changes to the
			// response list do not reach it.
			SmartEnergyDeviceDetails device = data[position];  
			holder.deviceTitle.setText(device.title);
			holder.deviceIcon.setImageResource(device.icon);			  
			return row; 
		}   

		//It serves a container to display the data of the bean. 
		class DeviceHolder 
		{  
			private ImageView deviceIcon;  
			private TextView deviceTitle;  
		}
	}
}
