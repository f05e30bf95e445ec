/*
 * Configures passive keyless entry on the selected car over Bluetooth. Two thumbs of a custom seek
 * bar hold the unlock and lock thresholds, and buttons toggle smart lock, request the threshold
 * pair, put the unit to sleep or open GeoDisable. Every outgoing command goes through
 * sendBTCommand, which writes to the shared AppUtils service. Replies come back through
 * mBluetoothHandler, which turns the raw text into a ResponseSummary for updateUI. commandToBeSend
 * links the two sides and must be set before a command is sent, because the handler and updateUI
 * read each reply by it; a five-second timer reports a write that gets no answer.
 */
package com.library.directed.android.bluetooth;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.library.directed.android.R;
import com.library.directed.android.ViperApplication;
import com.library.directed.android.modelclass.Cars;
import com.library.directed.android.modelclass.ResponseSummary;
import com.library.directed.android.utils.AppHeader;
import com.library.directed.android.utils.AppUtils;
import com.library.directed.android.utils.Helper;
import com.library.directed.android.utils.SeekBarCustom;
import com.library.directed.android.utils.ViperActivity;

/**
 * Acts as its own click listener for the four image buttons and as the seek bar's listener, so
 * both user paths end in sendBTCommand.
 */
public class BluetoothPKE extends ViperActivity implements View.OnClickListener , SeekBarCustom.SeekBarChangeListener
{

	private AppHeader appHeader;
	private ImageView setLock,setUnlock,geoDisable,sleepMode;
	private SeekBarCustom lockUnlockSeek;
	private TextView unlockTextView,lockTextView;
	private BlueToothUnCheckReceiver bluetoothUnCheckReceiver;
	/**
	 * Reset to true on each resume; initializeBTState sets it false when blutoothConnectionCheck
	 * fails, and then does nothing until the next onResume.
	 */
	private boolean shouldCheckBT = true;
	
	/**
	 * updateUI and the handler compare commandToBeSend with ==, which matches only interned string
	 * literals, so it must only ever be assigned literals. setPKESLValue mirrors the "setpkesl"
	 * preference, which this class writes only as "0,0" or "1,2".
	 */
	private String commandToBeSend,setPKESLValue;
	/**
	 * Set false when a write is echoed and true when a reply arrives, so the timer's onFinish can
	 * tell whether the last write went unanswered.
	 */
	private boolean isRead = false;
	/**
	 * A single 5000 ms countdown whose tick interval equals its length. Handler case 3 restarts it
	 * on every write, and case 2 cancels it on every read.
	 */
	private CountDownTimer responseTimeOut = new CountDownTimer(5000,5000) 
	{

		@Override
		public void onTick(long millisUntilFinished) 
		{
			
			
		}
		@Override
		public void onFinish() 
		{
			// Posts 8 when getSelectedDevice(1) is empty and 9 otherwise; the handler turns either
			// into a ResponseSummary with that status code.
			if(!isRead)
			{
				if(TextUtils.isEmpty(Helper.getInstance(getApplicationContext()).getSelectedDevice(1)))
					mBluetoothHandler.obtainMessage(8).sendToTarget();
				else
					mBluetoothHandler.obtainMessage(9).sendToTarget();
			}
		}
	};
	/*
	 * Function to initialize the UI elements in the Layout
	 */
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		/*
		 * Call the layout and show up on the screen
		 */
		setContentView(R.layout.geopke);
		
		/*
		 * Method to initialize the Widgets in the layout
		 */
		appHeader = (AppHeader)findViewById(R.id.AppHeader);
		appHeader.setBackgroundResource(R.drawable.header_tab);
		appHeader.setBackgroundResource(R.drawable.geodisable_header);
		
		setLock=(ImageView)findViewById(R.id.smartlock);
		setUnlock=(ImageView)findViewById(R.id.geolock);
		unlockTextView = (TextView)findViewById(R.id.unlocktext);
		lockTextView = (TextView)findViewById(R.id.locktext);
		lockUnlockSeek=(SeekBarCustom) findViewById(R.id.unlockseek);
		geoDisable=(ImageView)findViewById(R.id.geodisable);
		sleepMode=(ImageView)findViewById(R.id.sleepmode);

		setLock.setOnClickListener(this);
		setUnlock.setOnClickListener(this);
		geoDisable.setOnClickListener(this);
		sleepMode.setOnClickListener(this);
		
		lockUnlockSeek.setSeekBarChangeListener(this);
		
		// getHeight is 0 until the seek bar has been laid out, so the thumbs are initialized on
		// the first global layout pass. The listener then removes itself, so initialize runs once.
		ViewTreeObserver observer = lockUnlockSeek.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
               
                lockUnlockSeek.initialize(lockUnlockSeek.getHeight());
                findViewById(R.id.unlockseek).getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    
            }
        });

		
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		// Defaults smart lock to "0,0" when nothing is stored, so on first use onClick's toggle
		// finds one of its two known values.
		if(TextUtils.isEmpty((String)getSharedPrefValue("setpkesl",dataTypes.StringValue))){
			writeSharedPrefValue("setpkesl","0,0",dataTypes.StringValue);
			setPKESLValue = "0,0";
		}else{
			setPKESLValue = (String)getSharedPrefValue("setpkesl",dataTypes.StringValue);
		}
		
		// Unregistering the receiver left by an earlier resume keeps only one registered, because
		// onResume can run many times before onDestroy.
		if(bluetoothUnCheckReceiver != null)
			unregisterReceiver(bluetoothUnCheckReceiver);
		bluetoothUnCheckReceiver =  new BlueToothUnCheckReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("bluetoothCheck");
		registerReceiver(bluetoothUnCheckReceiver, intentFilter);
		
		shouldCheckBT = true;
		// Services are set up before the query because sendBTCommand writes only through the
		// shared AppUtils service. The unlock query starts a chain: its reply in updateUI sends
		// the lock query.
		initializeBTState();
		commandToBeSend = "setpke?u";
		sendBTCommand("setpke?u");
		
		
	}
	@Override
	protected void onDestroy()
	{
		if(bluetoothUnCheckReceiver != null)
			unregisterReceiver(bluetoothUnCheckReceiver);
		super.onDestroy();
	}
	/**
	 * Stops each car's service but leaves the objects in place. A later initializeBTState
	 * therefore reuses them, only re-attaching the handler and restarting the flagged car's
	 * service when its state is 0.
	 */
	protected void stopAllCurrentConnection()
	{
		if(ViperApplication.cars!=null)
		{
			for(Cars car: ViperApplication.cars)
			{
				if(car.bluetoothService!=null)
				car.bluetoothService.stop();
			}
		}
	}
	/**
	 * Runs only when the car list exists, the "bluetoothCheck" preference is true, shouldCheckBT
	 * is true and blutoothConnectionCheck succeeds. A car with no service gets one started on its
	 * own address, and every car's service gets mBluetoothHandler. The car whose flag is "true"
	 * becomes the shared service.
	 */
	private void initializeBTState() 
	{
		if(ViperApplication.cars != null)
		{
			if(((Boolean)getSharedPrefValue("bluetoothCheck",dataTypes.booleanValue)))
			{
				if(shouldCheckBT)
				if(blutoothConnectionCheck())
				{
					for(Cars car: ViperApplication.cars )
					{
						if( car.bluetoothService == null)
						{
							car.bluetoothService = new BluetoothService(this, car.bluetoothAddress);
							car.bluetoothService.setHandler(mBluetoothHandler);
							car.bluetoothService.start();
	
						}
						if (car.flag.equals("true"))
						{
							AppUtils.getAppUtilsObject().bluetoothService = car.bluetoothService;
							AppUtils.getAppUtilsObject().bluetoothService.setHandler(mBluetoothHandler);
	
							// restart the service when it is idle
							if (AppUtils.getAppUtilsObject().bluetoothService.getState() == 0)
							{
								AppUtils.getAppUtilsObject().bluetoothService.start();
							}
						}
						else
						{
							car.bluetoothService.setHandler(mBluetoothHandler);
						}
					}
					
					shouldCheckBT =true;
				}
				else
					shouldCheckBT = false;
			}
		}
		
	}
	/**
	 * Parses base-16 text, so "E8" gives 232. Text that fails to parse, including values past the
	 * int range, prints the exception and returns 0.
	 */
	private int hexadecimaltodecimal(String value)
	{
		int decimal=0;
		
		try
		{
			decimal =Integer.parseInt(value,16);
		}
		catch(NumberFormatException ex)
		{
			ex.printStackTrace();
		}
		return decimal;
		
	}

	/**
	 * Gives lower-case hex with no padding, so 240 becomes "f0" and a lock thumb at 240 sends
	 * "setpkelf0".
	 */
	private String decimaltohexadecimal(int decimal)
	{
		String hexBuilder=Integer.toHexString(decimal); 
		return hexBuilder.toString();

	}
	@Override
	public void doAction(String data) 
	{
		if(data!=null){
			if(!data.equalsIgnoreCase(getString(R.string.unlock_range_set))){
				if(data.equalsIgnoreCase(getString(R.string.lock_range_set))){
					
				}
			}
		}
	}
	@Override
	protected void loginSetUp() 
	{
		
	}
	/*
	 * implementation of abstract class
	 */
	@Override
	protected void notifyCars() 
	{
		
	}
	@Override
	public void onClick(View v)
	{
		Intent geoIntent;
		if(v.getId() == R.id.smartlock)
		{
			commandToBeSend = "setpkesl";
			// "0,0" sends the enable command and stores "1,2", and "1,2" does the reverse; any
			// other stored value sends nothing. The preference is written before the device
			// replies, and updateUI reads the new value to choose the enabled or disabled dialog.
			if(setPKESLValue.equalsIgnoreCase("0,0")){
				sendBTCommand("setpkesl,1,2");
				writeSharedPrefValue("setpkesl","1,2",dataTypes.StringValue);
			}else if(setPKESLValue.equalsIgnoreCase("1,2")){
				sendBTCommand("setpkesl,0,0");
				writeSharedPrefValue("setpkesl","0,0",dataTypes.StringValue);
			}
			setPKESLValue = (String)getSharedPrefValue("setpkesl",dataTypes.StringValue);
		}
		else if(v.getId() == R.id.geolock)
		{
			// This asks for both thresholds at once. The handler accepts its reply only at exactly
			// 10 characters, and updateUI splits it on the comma.
			commandToBeSend = "setpkem,4";
			sendBTCommand("setpkem,4");
		}
		else if(v.getId() == R.id.geodisable)
		{
			geoIntent = new Intent(getApplicationContext(), GeoDisable.class);
			AppUtils.getAppUtilsObject().replaceActivity("geodisable", 2, geoIntent);
		}
		else if(v.getId() == R.id.sleepmode)
		{
			// Sends only when getSelectedDevice(12) is non-empty. The sent text comes from the
			// sleep_bluetooth string, while commandToBeSend records "SLEEP" to match the reply.
			String BTAddress= Helper.getInstance(getApplicationContext()).getSelectedDevice(12);
			if(!TextUtils.isEmpty(BTAddress)){
				commandToBeSend = "SLEEP";
				sendBTCommand(getString(R.string.sleep_bluetooth));
			}
		}
	}
	
	/**
	 * The else branches belong to the state check. With an empty address or no shared service
	 * nothing happens at all; a service whose state is not 3 posts 8 or 9 to the handler instead
	 * of writing.
	 */
	private void sendBTCommand(String value) 
	{
		String BTAddress= Helper.getInstance(getApplicationContext()).getSelectedDevice(12);
		
		if(!TextUtils.isEmpty(BTAddress))
		if(AppUtils.getAppUtilsObject().bluetoothService != null)
		if(AppUtils.getAppUtilsObject().bluetoothService.getState() == 3)
				sendMessage(value);
		else if(TextUtils.isEmpty(Helper.getInstance(getApplicationContext()).getSelectedDevice(1)))
			mBluetoothHandler.obtainMessage(8).sendToTarget();
		else
			mBluetoothHandler.obtainMessage(9).sendToTarget();
	}
	/**
	 * Rechecks state 3 and skips empty strings, so nothing is written for "". The text goes out as
	 * getBytes in the platform default charset.
	 */
	private void sendMessage(String message) 
	{
		if (AppUtils.getAppUtilsObject().bluetoothService.getState() != 3)
		{

			return;
		}

		if (message.length() > 0)
		{
			byte[] send = message.getBytes();
			AppUtils.getAppUtilsObject().bluetoothService.write(send);
		}
	}
	
	/**
	 * A null summary leaves the code at -1 and does nothing. Status 0 picks a success branch by
	 * commandToBeSend; any other code shows an error dialog, checking the fixed codes first and
	 * then the command.
	 */
	private void updateUI(ResponseSummary message)
	{
		int mStatusCode =-1;
		if(message!=null)
			mStatusCode = message.mStatusCode;
		if(mStatusCode == 0)
		{
			if(commandToBeSend == "setpke?l")
			{
				if(message.appMessage != null)
				if(!TextUtils.isEmpty(message.appMessage)){
					
					lockUnlockSeek.SetProgressValue(-1, hexadecimaltodecimal(message.appMessage));
					lockTextView.setText(String.valueOf(hexadecimaltodecimal(message.appMessage)));
					
				}
				
			}
			else if(commandToBeSend == "setpke?u")
			{
				if(message.appMessage != null)
				if(!TextUtils.isEmpty(message.appMessage)){
					
					lockUnlockSeek.SetProgressValue(hexadecimaltodecimal(message.appMessage), -1);
					unlockTextView.setText(String.valueOf(hexadecimaltodecimal(message.appMessage)));
				}
				// Chains the lock query after the unlock reply; this pending value survives the
				// reset at the end of the success branch.
				commandToBeSend = "setpke?l";
				sendBTCommand("setpke?l");
			}
			else if(commandToBeSend == "setpkem,4")
			{		
					if(message.appMessage != null)
					if(!TextUtils.isEmpty(message.appMessage)){
						// For an appMessage of "F0,1F OK", values[0] "F0" gives 240, which is
						// kept. values[1] is cut at the space to "1F", which gives 31 and is
						// raised to 224.
						String[] values = message.appMessage.split(",");
						
						/*
						 * set unlock threshold value
						 * Unlock value is kept between 224 and 255.
						 */
						if(values[0]!=null){
							int s1 = hexadecimaltodecimal(values[0]);
							/*
							 * Check unlock command  value if command less than 224 then set as 224
							 */
							if(s1<224){
								s1=224;
								
							}
							/*
							 * If unlock value is above 255 then set as 255
							 */
							else if(s1>255){
								
								s1=255;
							}
							
							lockUnlockSeek.SetProgressValue(s1 ,-1);
							
							unlockTextView.setText(String.valueOf(s1));
						}
						
						/*
						 * set lock threshold value
						 * Lock value is kept between 224 and 255.
						 */
						
						if(values[1]!=null){
							String[] s2 = values[1].split(" ");
							int s1 = hexadecimaltodecimal(s2[0]);	
							/*
							 * Check lock command  value if command less than 224 then set as 224
							 */
							if(s1<224){
								s1=224;
								
							}
							/*
							 * If lock value is above 255 then set as 255
							 */
							else if(s1>255){
								
								s1=255;
							}
							lockUnlockSeek.SetProgressValue(-1,s1 );
							
							lockTextView.setText(String.valueOf(s1));
						}
						
					}
			}
			else if(commandToBeSend == "setpkel0")
			{
				sDialogMessage = getString(R.string.passive_lock_disbaled);
				showDialog(0);
			}
			else if(commandToBeSend == "setpkel1")
			{
				sDialogMessage = getString(R.string.passive_lock_enable);
				showDialog(0);
			}
			

			else if(commandToBeSend == "setpkeu0")
			{
				sDialogMessage = getString(R.string.passive_unlock_disbaled);
				showDialog(0);
			}
			else if(commandToBeSend == "setpkeu1")
			{
				sDialogMessage = getString(R.string.passive_unlock_enable);
				showDialog(0);
			}
			else if(commandToBeSend == "setpkell" || commandToBeSend == "setpkel")
			{
				if(message.appMessage != null)
				if(!TextUtils.isEmpty(message.appMessage)){
					// Only the text before the first space is read as the hex threshold, and the
					// confirmation uses dialog id 75 instead of 0.
					String[] s2 = message.appMessage.split(" ");
					lockUnlockSeek.SetProgressValue(-1, hexadecimaltodecimal(s2[0]));
					lockTextView.setText(String.valueOf(hexadecimaltodecimal(s2[0])));
					sDialogMessage = getString(R.string.lock_range_set);
					showDialog(75);
				}
			}
			else if(commandToBeSend == "setpkeuu" || commandToBeSend == "setpkeu")
			{
				if(message.appMessage != null)
				if(!TextUtils.isEmpty(message.appMessage)){
					String[] s2 = message.appMessage.split(" ");
					lockUnlockSeek.SetProgressValue(hexadecimaltodecimal(s2[0]), -1);
					unlockTextView.setText(String.valueOf(hexadecimaltodecimal(s2[0])));
					sDialogMessage = getString(R.string.unlock_range_set);
					showDialog(75);
				}
			}
			
			else if(commandToBeSend == "setpkepa0")
			{
				sDialogMessage = getString(R.string.auto_lock_disable);
				showDialog(0);
			}
			else if(commandToBeSend == "setpkepa1")
			{
				sDialogMessage = getString(R.string.auto_lock_enable);
				showDialog(0);
			}
				
			else if(commandToBeSend == "SLEEP")
			{
				sDialogMessage = getString(R.string.sleep_success);
				showDialog(0);
				
			}
			else if(commandToBeSend.contains("setpkesl"))
			{
				if(setPKESLValue.equalsIgnoreCase("0,0")){
					sDialogMessage = getString(R.string.smartlock_disable);
					showDialog(0);
				}else if(setPKESLValue.equalsIgnoreCase("1,2")){
					sDialogMessage = getString(R.string.smartlock_enable);
					showDialog(0);
				}
			}
			// keep the pending lock query, clear anything else
			if(commandToBeSend != "setpke?l")
				commandToBeSend = "";
		}
		else if(mStatusCode!=-1)
		{
			// The handler sets -97 for replies containing ER; the dialog names the pending
			// command.
			if(mStatusCode == -97)
			{
				if(TextUtils.isEmpty(Helper.getInstance(getApplicationContext()).getSelectedDevice(1)))
					sDialogMessage = getString(R.string.bluetooth_not_supported_command_oly_bt_car,commandToBeSend);
				else
					sDialogMessage = getString(R.string.bluetooth_not_supported_command, commandToBeSend);
				showDialog(0);
			}
			else if(mStatusCode == -99)
			{
				// -99 comes from handler case 6, and the dialog shows getSelectedDevice(13).
				sDialogMessage = getString(R.string.bluetooth_error, Helper.getInstance(getApplicationContext()).getSelectedDevice(13));
				showDialog(0);
			}
			else if(mStatusCode == 8)
			{
				// 8 comes from the timeout or from sendBTCommand when getSelectedDevice(1) is
				// empty. 9 has no branch of its own and is reported through the command-based
				// branches below.
				sDialogMessage = getString(R.string.bluetooth_error,sDialogTitle);
				showDialog(0);
			}
			else if(mStatusCode == -98)
			{
				sDialogMessage = getString(R.string.bluetooth_start_error);
				showDialog(0);
			}
			else if(mStatusCode!=0 && commandToBeSend== "setpkel0" || commandToBeSend== "setpkel1")
			{
				sDialogMessage = getString(R.string.setpkel_error);
				showDialog(0);
			}
			else if(mStatusCode!=0 && commandToBeSend== "setpkel0" || commandToBeSend== "setpkel1"
					|| commandToBeSend== "setpkeu0" || commandToBeSend== "setpkeu1"
					|| commandToBeSend== "setpkem,4" || commandToBeSend== "setpke?l"
					|| commandToBeSend== "setpke?u")
			{
				sDialogMessage = getString(R.string.setpkel_error);
				showDialog(0);
			}
			else if(mStatusCode!=0 && commandToBeSend == "setpkel" 
					|| commandToBeSend == "setpkell"
					|| commandToBeSend == "setpkeuu"
					|| commandToBeSend == "setpkeu")
			{
				sDialogMessage = getString(R.string.setpkelxx_error);
				showDialog(0);
			}
			else if(mStatusCode!=0 && commandToBeSend == "setpkepa0" || commandToBeSend == "setpkepa1")
			{
				sDialogMessage = getString(R.string.setpkeltx_error);
				showDialog(0);
			}
				
			else if(commandToBeSend == "SLEEP")
			{
				sDialogMessage = getString(R.string.sleep_failure);
				showDialog(0);
			}
			else if(commandToBeSend == "SLEEP")
			{
				sDialogMessage = getString(R.string.sleep_failure);
				showDialog(0);
			}
			else if(commandToBeSend.contains("setpkesl"))
			{
				sDialogMessage = getString(R.string.setpkel_error);
				showDialog(0);
				
			}
		}
 	}
	
	/**
	 * Listens for the app's "bluetoothCheck" broadcast and stops every car connection once that
	 * preference is off. It is registered in onResume and removed in onDestroy.
	 */
	protected class BlueToothUnCheckReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent) 
		{	
			String action = intent.getAction();
			if ("bluetoothCheck".equals(action)) 
			{	
				if(!((Boolean)getSharedPrefValue("bluetoothCheck",dataTypes.booleanValue)))
				stopAllCurrentConnection();
			}
			
		}
		
	}
    /**
     * Message 3 carries the written bytes and arms the timeout, and 2 carries arg1 bytes of reply
     * text. 6, 8 and 9 become fixed status codes, and every message except 1 and 3 ends in
     * updateUI.
     */
    @SuppressLint("HandlerLeak")
	private final Handler mBluetoothHandler = new Handler() 
    {
    	// Replaced with a fresh summary on each 2, 6, 8 or 9 message before updateUI reads it.
    	ResponseSummary message;
    	@Override
        public void handleMessage(Message msg)
    	{
            switch (msg.what)
            {
				case 1:
					// connection state changes need no handling here
					break;
					
				case 3:
					
					byte[] writeBuf = (byte[]) msg.obj;
					// The written text is not used; only isRead and the restarted five-second
					// timeout matter here.
					new String(writeBuf);
					isRead = false;
					responseTimeOut.cancel();
					responseTimeOut.start();
				    break;
				    
				case 2: 
					
				    byte[] readBuf = (byte[]) msg.obj;
                    // Only the first arg1 bytes of the buffer are decoded as the reply.
                    String readMessage = new String(readBuf, 0, msg.arg1);
                    isRead = true;
                    responseTimeOut.cancel();
                    
                    
                    message = new ResponseSummary();
					
                    (Toast.makeText(getApplicationContext(), readMessage, Toast.LENGTH_SHORT)).show();
					// Threshold queries expect a bare hex number. "START ERR" gives -98, anything
					// containing ER gives -97, and text that parses as hex becomes status 0 with
					// the text as appMessage; anything else keeps ResponseSummary's default
					// status.
					if((commandToBeSend == "setpke?l")|| (commandToBeSend == "setpke?u"))
					{
						if(readMessage.contains("START ERR"))
						{
							message.mStatusCode = -98;
						}
						else if(readMessage.contains("ERR") || readMessage.contains("ER"))
						{
							message.mStatusCode = -97;
						}
						else
						{
							boolean flag;
							
							try
							{
								Long.parseLong(readMessage,16);
								flag = true;
								
							}
							catch(NumberFormatException ex)
							{
								flag = false;
								ex.printStackTrace();	
							}
							
							if(flag)
							{
								message.mStatusCode = 0;
								message.appMessage = readMessage;
							}
						}
					}
					
					else
					{
						// Other commands succeed on any reply containing OK. setpkem,4 also needs
						// exactly 10 characters, or it is reported as -97.
						if(readMessage.contains("OK"))
						{
							if((commandToBeSend.equalsIgnoreCase("setpkem,4")) && (readMessage.length() == 10))   
							{
								message.mStatusCode = 0;
							    message.appMessage = readMessage;
							}
							else if(!(commandToBeSend.equalsIgnoreCase("setpkem,4")))
							{
								message.mStatusCode = 0;
								message.appMessage = readMessage; 
							}
							else
							{
								message.mStatusCode = -97;
							}
						}
						else if(readMessage.contains("START ERR"))
						{
							message.mStatusCode = -98;
						}
						else if(readMessage.contains("ERR") || readMessage.contains("ER") )
						{
							message.mStatusCode = -97;
						}
						
					}
					updateUI(message);
				    break;

            	// Both pass through as their own status code so updateUI can report a reply that
            	// never came.
            	case 9:
            	case 8:
            		message = new ResponseSummary();
					message.mStatusCode = msg.what;	
					updateUI(message);
					break;
            		
				case 6:
					
					// Both branches set -99, which updateUI shows as bluetooth_error.
					if(TextUtils.isEmpty(Helper.getInstance(getApplicationContext()).getSelectedDevice(1)) )
					{
						message = new ResponseSummary();
						message.mStatusCode = -99;	
					} 
					else
					{
						message = new ResponseSummary();
						message.mStatusCode = -99;
					} 
					updateUI(message);
					break;				
            }
        }
 
    };
	/**
	 * Thumb 2 is the lock threshold, sent from endThumbValue; thumb 1 is the unlock threshold from
	 * startThumbValue; any other thumb sends nothing. The value is appended in hex, so 230 on
	 * thumb 1 sends "setpkeue6".
	 */
	@Override
	public void SeekBarValueChanged(int startThumbValue,int endThumbValue) 
	{

		int seekBarSelectedThumb = lockUnlockSeek.selectedThumb();
		if(seekBarSelectedThumb==2)
		{
			commandToBeSend = "setpkel";
			sendBTCommand("setpkel" + this.decimaltohexadecimal(endThumbValue));
			
		}
		else if(seekBarSelectedThumb==1)
		{
			commandToBeSend = "setpkeu";
			sendBTCommand("setpkeu" + this.decimaltohexadecimal(startThumbValue));
		}
	}
}
