package com.library.directed.android;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.library.directed.android.bluetooth.BluetoothService;
import com.library.directed.android.bluetooth.DeviceListActivity;
import com.library.directed.android.constants.AppConstants;
import com.library.directed.android.constants.Databaseconstants;
import com.library.directed.android.dtc.modelclass.Auxiliary;
import com.library.directed.android.homealarm.HomeControls;
import com.library.directed.android.modelclass.Cars;
import com.library.directed.android.modelclass.ErrorResponse;
import com.library.directed.android.modelclass.GetAvailableActions;
import com.library.directed.android.modelclass.LocateHistoryData;
import com.library.directed.android.modelclass.MessageText;
import com.library.directed.android.modelclass.Messages;
import com.library.directed.android.modelclass.PlanPurchase;
import com.library.directed.android.modelclass.ResponseSummary;
import com.library.directed.android.track.TrackDatabase;
import com.library.directed.android.utils.AppHeader;
import com.library.directed.android.utils.AppUtils;
import com.library.directed.android.utils.Helper;
import com.library.directed.android.utils.MapUtils;
import com.library.directed.android.utils.MyLocation;
import com.library.directed.android.utils.ServerCommunication;
import com.library.directed.android.utils.SlideMenu;
import com.library.directed.android.utils.ViperActivity;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

/**
 * Home tab showing the car controls. In active mode the controls send commands to the car
 * (over the server or Bluetooth); in demo mode they only show what the buttons do.
 */
public class HomeTab extends ViperActivity implements SensorEventListener,View.OnClickListener { 

    /**
     * Set to true only by setCarCommand, for a remote start on an interface-type-two unit whose
     * capability string has '1' at index 7. onPostExecute reads it and clears it, and a success
     * then chains a poll task.
     */
    public boolean isEnhancedRemoteCommand = false;
    /**
     * When true, sendCommand uses the enhanced device call with a command sequence number, and
     * doInBackground routes the task to that poll. onPostExecute resets it after each answer and
     * sets it again only for a chained poll.
     */
    public boolean isPollCommand =false;
    /**
     * Name of the car a command targets. It is shown in vehicleName with a trailing colon, which
     * later code strips back off for dialog titles.
     */
    private String selectedVehicleName;
    
    /** The slide menu panel width. */
    private int panelWidth;
    /**
     * Layout params of RootTab.tabHost. For the two app names that get the slide menu, onCreate
     * widens them to the full screen width so the expand and collapse animations slide the whole
     * tab host.
     */
    private FrameLayout.LayoutParams slidingPanelParameters;
    /**
     * Both views live inside transparentPanel, not in the main layout. mArmStatus shows the
     * "sending" text, and vehicleName holds the car name that later dialogs and notifications read
     * back.
     */
    private TextView mArmStatus,vehicleName;
    /**
     * Base command keys, sent as they are when no override applies. setCarCommand appends
     * "_status" or "_nostatus" to them, and getCommandStatus matches these suffixed forms against
     * the constants below.
     */
    private static final String ARM_COMMAND="arm";
    private static final String DISARM_COMMAND="disarm";
    private static final String TRUNK_COMMAND="trunk";
	private static final String PANIC_COMMAND="panic";
	/**
	 * The remote key also selects the poll path: doInBackground sends "remote" with a sequence
	 * number when isPollCommand is set.
	 */
	private static final String REMOTE_COMMAND="remote";
	private static final String ARM_COMMAND_STATUS="arm_status";
	private static final String ARM_NO_STATUS="arm_nostatus";
	private static final String DISARM_COMMAND_STATUS="disarm_status";
	private static final String DISARM_NO_STATUS="disarm_nostatus";
	private static final String TRUNK_COMMAND_STATUS="trunk_status";
	private static final String TRUNK_NO_STATUS="trunk_nostatus";
	private static final String PANIC_COMMAND_STATUS="panic_status";
	private static final String PANIC_NO_STATUS="panic_nostatus";
	private static final String REMOTE_COMMAND_STATUS="remote_status";
	private static final String REMOTE_NO_STATUS="remote_nostatus";
	/**
	 * Button-level aux keys. setCarCommand always replaces them with an interface- and
	 * driver-specific string before sending, while getCarCommand maps them to display labels.
	 */
	private static final String AUX1_COMMAND="aux1";
	private static final String AUX2_COMMAND="aux2";
	/* Aux1 commands for interface type 2, per driver type */
	private static final String AUX1_IT2_DT1="AUX2";
	private static final String AUX1_IT2_DT2="FN_AUX1_REM2_ON";
	private static final String AUX1_IT2_DT3="FN_AUX1_REM3_ON";
	/* Commands for driver type 2 */
	private static final String FN_UNLOCK_REM2_STATUS="FN_UNLOCK_ALL_REM2_ON_STATUS";
	private static final String FN_UNLOCK_REM2_NO_STATUS="FN_UNLOCK_ALL_REM2_ON_NOSTATUS";
	private static final String FN_LOCK_REM2_STATUS="FN_LOCK_REM2_ON_STATUS";
	private static final String FN_LOCK_REM2_NO_STATUS="FN_LOCK_REM2_ON_NOSTATUS";
	private static final String FN_TRUNK_REM2_STATUS="FN_TRUNK_REM2_ON_STATUS";
	private static final String FN_TRUNK_REM2_NO_STATUS="FN_TRUNK_REM2_ON_NOSTATUS";
	private static final String FN_PANIC_REM2_STATUS="FN_PANIC_REM2_ON_STATUS";
	private static final String FN_PANIC_REM2_NO_STATUS="FN_PANIC_REM2_ON_NOSTATUS";
	
	/**
	 * Driver-type-three variants. getCommandStatus picks them when the car's auxiliary record has
	 * a driver type equal to drivertypes[2].
	 */
	private static final String FN_UNLOCK_REM3_STATUS="FN_UNLOCK_ALL_REM3_ON_STATUS";
	private static final String FN_UNLOCK_REM3_NO_STATUS="FN_UNLOCK_ALL_REM3_ON_NOSTATUS";
	private static final String FN_LOCK_REM3_STATUS="FN_LOCK_REM3_ON_STATUS";
	private static final String FN_LOCK_REM3_NO_STATUS="FN_LOCK_REM3_ON_NOSTATUS";
	private static final String FN_TRUNK_REM3_STATUS="FN_TRUNK_REM3_ON_STATUS";
	private static final String FN_TRUNK_REM3_NO_STATUS="FN_TRUNK_REM3_ON_NOSTATUS";
	private static final String FN_PANIC_REM3_STATUS="FN_PANIC_REM3_ON_STATUS";
	private static final String FN_PANIC_REM3_NO_STATUS="FN_PANIC_REM3_ON_NOSTATUS";
	/* Aux2 commands for interface type 2, per driver type */
	private static final String AUX2_IT2_DT1="AUX3";
	private static final String AUX2_IT2_DT2="FN_AUX2_REM2_ON";
	private static final String AUX2_IT2_DT3="FN_AUX2_REM3_ON";
	
	/**
	 * Aux strings used when the interface is not type two. They equal the driver-type-one values
	 * of the type-two tables, so for the main driver both interface types send the same aux
	 * string.
	 */
	private static final String AUX1_INTERFACE_TYPE_1="AUX2";
    private static final String AUX2_INTERFACE_TYPE_1="AUX3";
    /**
     * isInterfaceTypetwo is recomputed from the selected device in loginSetUp, notifyCars,
     * processMessage and activeModeProcess. Only isProgressVisible starts as true; the BLOCK
     * handler reads it to decide whether the spinner shows while the buttons are dimmed.
     */
    public boolean isInterfaceTypetwo,isProgressVisible = true;
    public String interfacetype;
    /**
     * The capabilities value is treated as a string of '0' and '1' characters, and index 7 picks
     * the status or no-status command variant. When empty it is replaced by 24 zeros, so index 7
     * reads '0' and the no-status variant is used.
     */
    private String planName,mBinaryCustomerDeviceCapabilities;
    /**
     * Holds 1 or 0 from the capability check in setCarCommand. onPostExecute resets it to -1 after
     * each answer, so a later command never reuses a stale value.
     */
    private int commandstatus;
    /**
     * binary_extended_status is the 24-character binary form written by convertHexToBinary and
     * read by index in updateAppmessge. previousCommand is read from the "prviouscommand"
     * preference and holds "Enable" or "Disable" for the PKE toggle.
     */
    private String binary_extended_status,previousCommand;
    /**Animation variable*/
	AlphaAnimation alpha;
	/**public variable string commandToBeSend, holds the type of command which will be sent or sent to the car */
	public String commandToBeSend;
	/**
	 * The message codes understood by CustomUIHandler. Background threads post them so that every
	 * view change happens on the UI thread.
	 */
	private static final int UNBLOCK = 1;
	private static final int BLOCK = 2;
	private static final int OFFLINE=3;
	private static final int POWER_USER_UNBLOCK = 4;
	/**
	 * These statics are shared across instances. appHeader is used by CustomUIHandler and must be
	 * set in onCreate before any message is handled.
	 */
	public static int analogValues;
	public static ViewGroup mContainer;
	/**
	 * Session id from the last login. It stays null when the login fails and keeps its earlier
	 * value when ModifyUILogin runs offline, because the login is then skipped.
	 */
	public static String sessionid;
	public static AppHeader appHeader = null;
	/**Text Panic Demo mode*/
	String panicDemoDialoge="Press Panic to stop panic alert.";
	/**Animations that hide and show the status layout*/
    private Animation PopDown,popUp;
    /**stores the Resources from Activity*/
    Resources resources;
    /**stores the demo mode messages*/
    String[] lockDemoDialoge,unlockDemoDialoge,trunkDemoDialoge,smartstartDemoDialoge;
    /**
     * Each counter indexes its demo array as count % 3, so taps cycle 0, 1, 2, 0. For example, the
     * fourth lock tap has count 3 and shows entry 0. Each demo array must hold at least three
     * entries.
     */
    private int lockDialogDemoCount = 0,unLockDialogDemoCount = 0, trunkDialogDemoCount=0, smartstartDialogDemoCount=0;
    /**
     * Cached by getCommandStatus; every call overwrites it with a fresh lookup for the selected
     * device.
     */
    private Auxiliary auxiliarydata = null;
    /**
     * Matched with equals against Auxiliary.drivertype. Index 0 is used as the default when the
     * stored driver type is null in the aux branch of setCarCommand.
     */
    private String[] drivertypes = {"Main Driver","Driver #2","Driver #3"}; 
    private NotificationManager mNotificationManager;
    int messagecount,index;
    /** Whether the phone is currently held the right way up, used to detect a flip.*/
	private boolean isFlipped = true;
	/**
	 * Read from the "userconfirmation" preference. When it is true, onClick only records the tap
	 * through activeModeProcess, and the command is sent later by checkUserMode through
	 * processMessage once the login finishes.
	 */
	private boolean isPowerUserMode = false;
	/**
	 * Mirrors the "isCarFinder" preference, which defaults to true. When set, a successful lock
	 * also requests a location to save the parking spot.
	 */
	private boolean isSmartParkCheck = false;
	public int size;
	/**
	 * Car count from fetchCarDetails or getDeviceListAndPlan. checkUserMode treats a value above 0
	 * as "cars loaded" and a value below 0 as "local data missing, ask the server".
	 */
	int result = -1;
	/**
	 * A tap recorded in power-user mode, with -1 meaning none is pending. checkUserMode replays it
	 * through processMessage and then resets it to -1.
	 */
	private int clickedID = -1;
	private String userName;
	private ResponseSummary responseSummary;
	private ListView carlist;
	private Button howtobuy;
	private Button selectBrand;
	public static ArrayList<GetAvailableActions> getAvailableActions =null;
	/** stores the RelativeLayout which contains the car images*/
	public static RelativeLayout mCarControls = null;
	/**for gravity support*/
	public static boolean isClicked = true;
	/**for gravity support*/
	public static boolean fromCarTab=false;
	/**
	 * Flags set by other screens before this tab is shown. onResume reads them to choose which
	 * view to show, and onPause clears fromHomeAlarm and fromCarTab.
	 */
	public static boolean fromAuxillarySelector=false;
	public static int AuxiliaryChoiceposition=0;
	public static boolean fromHomeAlarm=false;
	/**
	 * Stays null until onResume creates it for the motion feature. registerSensor and
	 * unRegisterSensor do nothing while it is null.
	 */
	private SensorManager sensorManager = null;
	/**Used to determine the focus for Gravity view support*/
	private boolean focusHomeTab = false;
	/**
	 * Set to true in onPause and false once a flip is detected. onResume registers the sensor
	 * again only while it is true.
	 */
	public boolean mFliped = false;
	/**Response of the Smart Schedule login*/
	ErrorResponse response;
	/** Layout holding the status widgets, animated in and out with the popup_show and popup_hide animations. */
    private RelativeLayout statusLayout;
    /**
     * Panel laid over the car controls while a command is being sent to the car.
     */
    private View transparentPanel;
    /**
     * The most recently started task. Each send replaces it, and onPause cancels it when the
     * activity is finishing and power-user mode is off.
     */
    public SendCarCommand sendCommand;
    /**Car control buttons*/
    private ImageView lockCar,unlockCar,panicCar,trunkCar,StartCar;    
    /**used for Auxiliary button*/
    private TextView aux1_size,aux2_size;
    /**containers for the Aux buttons*/
	LinearLayout aux1,aux2;
	/**Whether a response to the last Bluetooth command has been read*/
	private boolean isRead = false;
	/**Progress bar shown while the account is loading*/
	private ProgressBar progressBar;
	/**Location sent with the Smart Schedule update*/
	private Location currentLocation;
	/**Pending location request*/
	MyLocation myLocation;
    /**Media Players for the click, panic and engine start sounds*/
    private MediaPlayer clickSoundMediaPlayer,panicMediaPlayer,smartStartMediaPlayer;
    private ImageView bluetoothLogo;
    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";
	/**
	 * Listens for the "bluetoothCheck" broadcast so it can drop every Bluetooth connection when
	 * the preference has been switched off.
	 */
	private BlueToothUnCheckReceiver bluetoothUnCheckReceiver;

	/**Saves the parking spot once the location is known*/
	public MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
		// Starts at -1. A null location leaves it unchanged, so fetchFromGeoTAg then receives
		// whatever value it held before.
		long result = -1L;

		@Override
		public void gotLocation(Location location) {
			if(location != null) {
				// The address lookup and database insert run on the callback's thread, and only
				// the follow-up is handed to the UI thread.
				ArrayList<String> currentAddress = MapUtils.getMapUtilsObject(getApplicationContext()).getAddress(location.getLatitude(), location.getLongitude());
				result = Helper.getInstance(getApplicationContext()).insertParkingDetail(getApplicationContext(), currentAddress, location);
			}
			// fetchFromGeoTAg dismisses a dialog, so it has to run on the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					fetchFromGeoTAg(result);
				}
			});
		}
	};

	/**Updates the UI state of the car controls*/
	private Handler CustomUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// UNBLOCK and POWER_USER_UNBLOCK both enable the buttons at full alpha 255; the only
			// difference is that the power-user case leaves the spinner visible while the
			// background login goes on. BLOCK dims the buttons to alpha 70 out of 255 and disables
			// them.
			switch (msg.what) {
			case UNBLOCK:
				appHeader.setThumbImage();
				progressBar.setVisibility(View.INVISIBLE);
				toggleUI(true);
				transparencyUI(255);
				break;
			case BLOCK:
				appHeader.resetThumbImage();
				toggleUI(false);
				transparencyUI(70);
				if(!isProgressVisible) {
					progressBar.setVisibility(View.INVISIBLE);
					break;
				}
				progressBar.setVisibility(View.VISIBLE);
				break;
			case OFFLINE:
				progressBar.setVisibility(View.INVISIBLE);
				// The shared dialog text has to be set before showDialog(0) builds the dialog.
				// BadTokenException is caught because the window may already be gone when the
				// message arrives.
				sDialogMessage = getString(R.string.offline_message);
				try {
					showDialog(0);
				} catch(WindowManager.BadTokenException e) {
					e.printStackTrace();
				}
				break;
			case POWER_USER_UNBLOCK:
				appHeader.setThumbImage();
				progressBar.setVisibility(View.VISIBLE);
				toggleUI(true);
				transparencyUI(255);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Request 1 returns a bitmap under the "data" extra, which is saved as the parked
    	// location's picture. Request 4 carries its text in the intent action, which is saved as
    	// the parked location's note.
    	if(requestCode == 1) {
    		if(resultCode == RESULT_OK) {
    			Bitmap bitMap = (Bitmap) data.getExtras().get("data");
    			Helper.getInstance(getApplicationContext()).updatePictureForParkedLocation(bitMap);
    		}
    	} else if(requestCode == 4) {
    		if(resultCode == RESULT_OK) {
    			String value = data.getAction();
    			Helper.getInstance(getApplicationContext()).updateNotesForParkedLocation(value);
    		}
    	}else if(requestCode==22){
    		if(resultCode==RESULT_OK){
    			AppUtils.writeLog("User has accepted to use BT feature");
    			// Request 22 connects to the address stored for the selected car, but only after
    			// the user has accepted, and only when a shared Bluetooth service exists.
    			BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(Helper.getInstance(getApplicationContext()).getSelectedDevice(12));
			    // Attempt to connect to the device
    			if(AppUtils.getAppUtilsObject().bluetoothService!=null){
    				AppUtils.getAppUtilsObject().bluetoothService.connect(device);
            	}
    		}
    	}else if (requestCode == 123) {
            // When DeviceListActivity returns with a device to connect
            if (resultCode == RESULT_OK) {
                // Get the device MAC address
                String address = data.getExtras()
                                     .getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                // Get the BLuetoothDevice object
                BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
                // Request 123 comes from DeviceListActivity. The tapped address must equal the
                // address stored for the selected car; otherwise the toast names the device the
                // stored one is linked to and nothing connects.
                String BTaddress = Helper.getInstance(getApplicationContext()).getSelectedDevice(12);
                if(TextUtils.isEmpty(BTaddress)){
                	if(ServerCommunication.isActive())
                		Toast.makeText(getApplicationContext(), "Link to the BT device first", Toast.LENGTH_SHORT).show();
                	else
                		Toast.makeText(getApplicationContext(), "Add the BT device first", Toast.LENGTH_SHORT).show();
                }else{
                	//The tapped device should be the selected BT device
                	if(address.equals(BTaddress)){
                	// Attempt to connect to the device, unless already connected or connecting
                	if(AppUtils.getAppUtilsObject().bluetoothService!=null){
                		// The code treats state 3 as already connected and skips a new connect
                		// while the state is 2. Any other state starts a connect attempt.
                		if(AppUtils.getAppUtilsObject().bluetoothService.getState() == 3)
                    		Toast.makeText(getApplicationContext(), "Already Connected.", Toast.LENGTH_SHORT).show();
                    	else if(AppUtils.getAppUtilsObject().bluetoothService.getState() != 2) {
                    		AppUtils.getAppUtilsObject().bluetoothService.connect(device);
                    		Toast.makeText(getApplicationContext(), "Attempting to Connect", Toast.LENGTH_SHORT).show();
                    	}
                	}
	                }else
	                	Toast.makeText(getApplicationContext(), "Attempt Failed. Currently selected device has been linked to "+Helper.getInstance(getApplicationContext()).getSelectedDevice(13)+". ", Toast.LENGTH_SHORT).show();
                }
             } 
        }
    	
    	// Super is called last, after the request-specific handling above.
    	super.onActivityResult(requestCode, resultCode, data);
    }
	
	/**Initialize the Home Tab UI elements*/
	private void initializeViews(){
		// Order matters here: mCarControls must already be set by onCreate because the overlay is
		// added to it, and mArmStatus and vehicleName come from the overlay, not the main layout.
		AppUtils.writeLog("on initialize view called");
		lockCar=(ImageView)findViewById(R.id.lock_car);
		unlockCar=(ImageView)findViewById(R.id.unlock_car);
		trunkCar=(ImageView)findViewById(R.id.trunck_car);
		panicCar=(ImageView)findViewById(R.id.panic_car);
		StartCar=(ImageView)findViewById(R.id.start_car);
		aux1=(LinearLayout)findViewById(R.id.aux1container);
		aux2=(LinearLayout)findViewById(R.id.aux2container);
		aux1_size=(TextView)findViewById(R.id.aux_1);
		aux2_size=(TextView)findViewById(R.id.aux_2);
		progressBar=(ProgressBar)findViewById(R.id.ProgressBar);
		// The overlay is inflated with no parent, hidden, and stacked over the car controls.
		// SendCarCommand and showOverlay show it during a send.
		transparentPanel = getLayoutInflater().inflate(R.layout.transparent_root_panel,  null);
		mArmStatus = (TextView) transparentPanel.findViewById(R.id.arm_status);
		vehicleName = (TextView) transparentPanel.findViewById(R.id.vehicle_name);
		transparentPanel.setVisibility(View.GONE);
		mCarControls.addView(transparentPanel);
		lockCar.setOnClickListener(this);
		trunkCar.setOnClickListener(this);
		unlockCar.setOnClickListener(this);
		panicCar.setOnClickListener(this);
		StartCar.setOnClickListener(this);
		aux1.setOnClickListener(this);
		aux2.setOnClickListener(this);
		// Aux button resources are set before loginSetUp, which may start a PKE query that writes
		// into mArmStatus.
		AppUtils.getAppUtilsObject().setAuxButtonResources();
		// loginSetUp runs before the Bluetooth adapter is fetched. Nothing it reaches in
		// initializeBTState uses mBluetoothAdapter.
		loginSetUp();
		registerListener();
		
		// Get local Bluetooth adapter
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        bluetoothLogo = (ImageView)findViewById(R.id.bt_logo);
        bluetoothLogo.setOnClickListener(this);
		bluetoothUnCheckReceiver = new BlueToothUnCheckReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("bluetoothCheck");
		// Registered under the custom action "bluetoothCheck", which other code broadcasts when
		// the Bluetooth preference changes.
		registerReceiver(bluetoothUnCheckReceiver, intentFilter);
	}
	
	/**Sets up the header and the car controls and starts loading the account.*/
    @Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout must be set before any findViewById call, and mCarControls and appHeader must
		// be set before initializeViews runs.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Width of the slide-menu panel, taken as 75% of the screen. For example, a
        // 1080-pixel-wide screen gives 810. The animations translate by 0.75 of the tab host's
        // width, and ExpandAnimation then sets a left margin of this same width.
        panelWidth = (int) ((dm.widthPixels) * 0.75);
        AppUtils.writeLog("on Create called"+panelWidth);
        mContainer = (ViewGroup)findViewById(R.id.container);
        mContainer.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
		mCarControls = (RelativeLayout)findViewById(R.id.car_root_control);
		/* Get application name from localized resources. */
        AppConstants.appName = getString(R.string.app_name);
        appHeader = (AppHeader) findViewById(R.id.AppHeader);
		resources =getResources();
		lockDemoDialoge = resources.getStringArray(R.array.lockDemoDialoge);
		unlockDemoDialoge =resources.getStringArray(R.array.unlockDemoDialoge); 
		smartstartDemoDialoge = resources.getStringArray(R.array.smartstartDemoDialoge);
		trunkDemoDialoge =resources.getStringArray(R.array.trunkDemoDialoge);
		
			    // For the two app names with a slide menu, the menu buttons are shown and wired to
			    // onClick, and the tab host is widened to the full screen width. For any other
			    // name only the header background is set.
			    if(AppConstants.appName.equals("SmartStart")){
			    	appHeader.setBackgroundResource(R.drawable.viperlogo);
					RelativeLayout rl = (RelativeLayout)appHeader.findViewById(R.id.menulayout);
					ImageView menu = (ImageView)findViewById(R.id.menu);
					menu.setBackgroundResource(R.drawable.slide_smartstart_menu_selector);
					rl.setVisibility(View.VISIBLE); 
					rl.setOnClickListener(this);
					menu.setOnClickListener(this);
					slidingPanelParameters = (FrameLayout.LayoutParams) RootTab.tabHost.getLayoutParams();
					slidingPanelParameters.width=dm.widthPixels;
					RootTab.tabHost.setLayoutParams(slidingPanelParameters);
				} else if (AppConstants.appName.equals("Viper")) {
					appHeader.setBackgroundResource(R.drawable.viperlogo);
					RelativeLayout rl = (RelativeLayout)appHeader.findViewById(R.id.menulayout);
					ImageView menu = (ImageView)findViewById(R.id.menu);
					menu.setBackgroundResource(R.drawable.slide_smartstart_menu_selector);
					rl.setVisibility(View.VISIBLE); 
					rl.setOnClickListener(this);
					menu.setOnClickListener(this);
					slidingPanelParameters = (FrameLayout.LayoutParams) RootTab.tabHost.getLayoutParams();
					slidingPanelParameters.width=dm.widthPixels;
					RootTab.tabHost.setLayoutParams(slidingPanelParameters);
			   } else {
					appHeader.setBackgroundResource(R.drawable.header_tab);
					appHeader.setBackgroundResource(R.drawable.viperlogo);
			   }
			    
	     // initializeViews needs appHeader and mCarControls, which are set above, and it calls
	     // loginSetUp, so it must run before the preferences below are read.
	     appHeader.thumbImageEnable(true);
	     initializeViews();
		
		userName = (String) getSharedPrefValue("username", dataTypes.StringValue);
		isPowerUserMode = (Boolean) getSharedPrefValue("userconfirmation",  dataTypes.booleanValue);
		isSmartParkCheck = getSharedPreferences("credentials", MODE_PRIVATE).getBoolean("isCarFinder", true);
		AppUtils.writeLog("smart park confirmation"+isSmartParkCheck);
		mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		AppUtils.writeLog("on create called in home tab");
		// Starts loading the account in the background; the buttons stay blocked or unblocked
		// according to the messages it posts.
		updateDefaultView();
	}

    /**
     * Called from LoginThread when ModifyUILogin throws. A JSON failure shows the bad-error-code
     * text with 31, and any other failure shows the offline text. The buttons are then made
     * clickable and enabled again on the UI thread.
     */
    private void handleException(boolean isJsonException) {
    	String errorMessage;
    	if(isJsonException) {
    		errorMessage = String.format(getString(R.string.bad_error_code), 31);
    	} else {
    		errorMessage = getString(R.string.offline_message);
    	}
        final String finalMessage = errorMessage;
        runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), finalMessage, Toast.LENGTH_SHORT).show();
				toggleClickable(true);
				toggleUI(true);
			}
		});
	}

	/**
     * Logs in when the network is available, resets some settings after an app update and then loads the cars.
     * @throws SocketTimeoutException 
     */
	private void ModifyUILogin() throws ClientProtocolException, IllegalArgumentException, JSONException, IOException, SocketTimeoutException {
		// Runs on LoginThread, so every view change here goes through CustomUIHandler or
		// runOnUiThread.
		if (ViperApplication.sHasNetwork) {
		AppUtils.writeLog("network");
		sessionid = login();		
		// After a successful login the stored "appVersion" is compared with the installed version.
		// On a change the motion feature is switched off, Bluetooth is switched on, Smart Schedule
		// is logged into again, and the new version is stored, so the reset happens once per
		// update.
		if(sessionid !=null){
			String usern = (String) getSharedPrefValue("username",dataTypes.StringValue);
			String password = (String) getSharedPrefValue("pwd",dataTypes.StringValue);
			String currentVersion = null;
			String previousVersion;
			try {
				currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			previousVersion = (String) getSharedPrefValue("appVersion",dataTypes.StringValue);
			if(!currentVersion.equals(previousVersion)){
				writeSharedPrefValue("homeCarMotion", false, dataTypes.booleanValue);
				writeSharedPrefValue("bluetoothCheck", true, dataTypes.booleanValue);
				ServerCommunication.getInstance().smartScheduleLogin(usern,password);
				writeSharedPrefValue("appVersion", currentVersion, dataTypes.StringValue);
			}
		}
		} else {
			// Offline, the login is skipped and sessionid keeps its earlier value.
			CustomUIHandler.obtainMessage(OFFLINE).sendToTarget();
		}
		AppUtils.writeLog("checkusermode call");
		// Runs whether or not the network is up, so the cars are loaded from local data when no
		// session is available.
		checkUserMode(sessionid);
	}

	/**
     * Logs in with the saved credentials.
     *@return the session id, or null when the login fails
     *@throws SocketTimeoutException 
     */
	private String login() throws SocketTimeoutException {
		// A login is attempted only when both the username and the password are stored; otherwise
		// null is returned without touching the tabs.
		String sessionid = null;
		SharedPreferences settings = getSharedPreferences("credentials", 0);
		String usern = settings.getString("username", null);
		final String password = settings.getString("pwd", null);
		AppUtils.writeLog("session login");
		if (usern != null && password != null) {
			// The tab widget is disabled while the blocking login call runs and enabled again at
			// the end, so the user cannot switch tabs halfway through.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (RootTab.tabHost != null) {
						RootTab.tabHost.getTabWidget().setEnabled(false);
					}
				}
			});
			final Object returnedValue = ServerCommunication.getInstance(getApplicationContext()).login(usern, password);
			// The server returns either a String session id or an Integer error code, which is
			// turned into a user-friendly message.
			if (returnedValue instanceof String) {
				sessionid = (String)returnedValue;
			} else {
				sDialogMessage = AppUtils.getAppUtilsObject().getUserFriendlyErrorMessage(getApplicationContext(), (Integer)returnedValue, null);
				AppUtils.getAppUtilsObject().sendLoginBroadCast("com.package.ACTION_LOGGED_OUT");
			
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						try {
						PopDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.popup_hide);
						if(statusLayout != null) {
							statusLayout.setAnimation(PopDown);
							statusLayout.setVisibility(View.GONE);
						}
						if(transparentPanel != null && transparentPanel.getVisibility() == View.VISIBLE) {
							transparentPanel.setVisibility(View.GONE);
						}
						AppUtils.writeLog("Login call fails");
						// On failure the status popup and overlay are hidden and the buttons are
						// blocked. Error 31 gets dialog 98 and every other code gets dialog 0.
						CustomUIHandler.obtainMessage(BLOCK).sendToTarget();
						isPowerUserMode = false;
						if((Integer)returnedValue !=31){
							showDialog(0);
						}else
							showDialog(98);
						} catch(WindowManager.BadTokenException e) {
							e.printStackTrace();
						}
					}
				});
			}
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (RootTab.tabHost != null) {
						RootTab.tabHost.getTabWidget().setEnabled(true);
					}
				}
			});
		}
		return sessionid;
	} 
	
	private ResponseSummary sendCommand(String commandType, String commandSequenceNumber) throws ClientProtocolException, JSONException, IOException{
		// The device id comes from the selected car. A poll sends the command sequence number with
		// the enhanced call, and any other command uses the plain call.
		String deviceId = Helper.getInstance(getApplicationContext()).getSelectedDevice(2);
		if(isPollCommand) {
			responseSummary = ServerCommunication.getInstance().sendEnhancedDeviceCommand(deviceId, commandType, commandSequenceNumber);
		} else {
			responseSummary = ServerCommunication.getInstance().sendDeviceCommand(deviceId, commandType);
		}
		// The result is also stored in the responseSummary field, which setCarCommand returns.
		return responseSummary;
	}
	   
	   ResponseSummary setCarCommand(String commandType) {
		   
		    String analogRemotevalue; 
		    String analogArmvalue; 
		    String analogDisarmvalue; 
		    String analogTrunkvalue; 
		    String analogPanicvalue; 
		    int analogRemoteOveride = 1;
		    int analogArmOveride = 1;            
		    int analogDisarmOveride = 1;
		    int analogTrunkOveride = 1;    
		    int analogPanicOveride = 1;  
		    try{
		    	// The display label of the command is stored under "commandToBeSend", where
		    	// onResume reads it to word a pending notification dialog.
		    	String command = getCarCommand(commandType);
		    
		    /**store the type of command which is now being send for future purpose*/
		    writeSharedPrefValue("commandToBeSend", command, dataTypes.StringValue);
		    // The five stored run-time values are parsed as integers. Any value other than 1
		    // replaces the default override of 1; a null value keeps 1.
		    final String engineRunTimeRemote = Helper.getInstance(getApplicationContext()).getSelectedDevice(7);
		    final String engineRunTimeArm = Helper.getInstance(getApplicationContext()).getSelectedDevice(8);
		    final String engineRunTimeDisarm = Helper.getInstance(getApplicationContext()).getSelectedDevice(9);
		    final String engineRunTimeTrunk = Helper.getInstance(getApplicationContext()).getSelectedDevice(10);
		    final String engineRunTimePanic = Helper.getInstance(getApplicationContext()).getSelectedDevice(11);
		    
		    if(engineRunTimeRemote!=null){
			    if(Integer.parseInt(engineRunTimeRemote)!=1){
			    	analogRemotevalue = engineRunTimeRemote;
			    	analogRemoteOveride=Integer.parseInt(analogRemotevalue);
			    }
		    }
		    if(engineRunTimeArm!=null){
			    if(Integer.parseInt(engineRunTimeArm)!=1){
			    	analogArmvalue = engineRunTimeArm;
			    	analogArmOveride=Integer.parseInt(analogArmvalue);
			    }
		    }
		    if(engineRunTimeDisarm!=null){
			    if(Integer.parseInt(engineRunTimeDisarm)!=1){
			    	analogDisarmvalue = engineRunTimeDisarm;
			    	analogDisarmOveride=Integer.parseInt(analogDisarmvalue);
			    }
		    }
		    if(engineRunTimeTrunk!=null){
			    if(Integer.parseInt(engineRunTimeTrunk)!=1){
			    	analogTrunkvalue = engineRunTimeTrunk;
			    	analogTrunkOveride=Integer.parseInt(analogTrunkvalue);
			    }
		    }
		    if(engineRunTimePanic!=null){
			    if(Integer.parseInt(engineRunTimePanic)!=1){
			    	analogPanicvalue = engineRunTimePanic;
			    	analogPanicOveride=Integer.parseInt(analogPanicvalue);
			    }
		    }
		    // Each base command follows the same rule. With override 1, or on an interface that is
		    // not type two, the plain key is sent. Otherwise capability index 7 picks the
		    // "_status" or "_nostatus" form through getCommandStatus. For example, "arm" with
		    // override 2 on a type-two unit whose capabilities have '1' at index 7 becomes
		    // "arm_status", and for driver type two that maps to FN_LOCK_REM2_ON_STATUS.
		    if(commandType.equalsIgnoreCase(REMOTE_COMMAND)){	    	
		    	if(analogRemoteOveride==1){
		    		sendCommand(commandType,null); 
		    	}else{
		    		if(!isInterfaceTypetwo){
			    		sendCommand(commandType,null); 
		    		}else if(isInterfaceTypetwo){
		    			commandstatus = (mBinaryCustomerDeviceCapabilities.charAt(7)=='1') ? 1 : 0;
		    			if(commandstatus ==1){
		    				// Only the remote start with status sets this flag, so only it chains
		    				// a poll in onPostExecute.
		    				isEnhancedRemoteCommand = true;
		    				sendCommand(getCommandStatus(commandType+"_status"),null); 
		    			}else{
			    			sendCommand(getCommandStatus(commandType+"_nostatus"),null); 
		    			}
		    		}
		   	   }
		    }else if(commandType.equalsIgnoreCase(ARM_COMMAND)){
		     	if(analogArmOveride==1){
		    		sendCommand(commandType,null);
		     	}else{
                   if(!isInterfaceTypetwo){
                   sendCommand(commandType,null);
                   }else if(isInterfaceTypetwo){
              		 commandstatus = (mBinaryCustomerDeviceCapabilities.charAt(7)=='1') ? 1 : 0;
    		    			if(commandstatus==1){
    			    			sendCommand(getCommandStatus(commandType+"_status"),null); 
    		    			}else{
    			    			sendCommand(getCommandStatus(commandType+"_nostatus"),null); 
    		    			}
              	   }
                 }
		    }else if(commandType.equalsIgnoreCase(DISARM_COMMAND)){
			    if(analogDisarmOveride==1){
				sendCommand(commandType,null);
	    		}else{
                   if(!isInterfaceTypetwo){
                     sendCommand(commandType,null);
                    }else if(isInterfaceTypetwo){
              		 commandstatus = (mBinaryCustomerDeviceCapabilities.charAt(7)=='1') ? 1 : 0;
    		    			if(commandstatus==1){
    			    			sendCommand(getCommandStatus(commandType+"_status"),null); 
    		    			}else{
    			    			sendCommand(getCommandStatus(commandType+"_nostatus"),null);
    		    			}
              	   }
                 }
		    }else if(commandType.equalsIgnoreCase(TRUNK_COMMAND)){
		    	if(analogTrunkOveride==1){
			sendCommand(commandType,null);
	    		}else{
                 if(!isInterfaceTypetwo){
                sendCommand(commandType,null);
                }else if(isInterfaceTypetwo){
            		 commandstatus = (mBinaryCustomerDeviceCapabilities.charAt(7)=='1') ? 1 : 0;
  		    			if(commandstatus==1){
  			    			sendCommand(getCommandStatus(commandType+"_status"),null); 
  		    			}else{
  			    			sendCommand(getCommandStatus(commandType+"_nostatus"),null); 
  		    			}
            	   }
               }
		    }
		    else if(commandType.equalsIgnoreCase(PANIC_COMMAND)){
		    	if(analogPanicOveride==1){
			    sendCommand(commandType,null);
	    		}else{
	                 if(!isInterfaceTypetwo){
	                sendCommand(commandType,null);
	                }else if(isInterfaceTypetwo){
	            		 commandstatus = (mBinaryCustomerDeviceCapabilities.charAt(7)=='1') ? 1 : 0;
	  		    			if(commandstatus==1){
	  			    			sendCommand(getCommandStatus(commandType+"_status"),null); 
	  		    			}else{
	  			    			sendCommand(getCommandStatus(commandType+"_nostatus"),null); 
	  		    			}
	            	   }
	               }
		    }
		    else if(commandType.equalsIgnoreCase(AUX1_COMMAND) || commandType.equalsIgnoreCase(AUX2_COMMAND)){
		    	// The aux keys never go out as they are. Off interface type two they become the
		    	// fixed AUX strings. On type two they follow the stored driver type, and an
		    	// unrecognised driver type leaves the original key in place.
		    	if(commandType.equalsIgnoreCase(AUX1_COMMAND) && !isInterfaceTypetwo){
			    	commandType = AUX1_INTERFACE_TYPE_1;
			    	sendCommand(commandType,null);
		    	}else if(commandType.equalsIgnoreCase(AUX2_COMMAND) && !isInterfaceTypetwo){
		    		commandType = AUX2_INTERFACE_TYPE_1;
		    		sendCommand(commandType,null);
		    	}else if(commandType.equalsIgnoreCase(AUX1_COMMAND) && isInterfaceTypetwo ){
		    		/*Interface type 2: the command depends on the driver type*/
		    		AppUtils.writeLog("Aux Commands"+commandType);
		    		Auxiliary auxiliarydata =  TrackDatabase.getInstance(getApplicationContext()).getSingleAuxiliaryObject(Helper.getInstance(getApplicationContext()).getSelectedDevice(2));
		    		// A missing driver type counts as the main driver, so such a car gets the
		    		// driver-type-one aux string.
		    		if(auxiliarydata.drivertype == null) {
    					auxiliarydata.drivertype = drivertypes[0];
    				}
		    		if(auxiliarydata.drivertype.equals(drivertypes[0])){
		    			commandType = AUX1_IT2_DT1;
		    		}else if(auxiliarydata.drivertype.equals(drivertypes[1])){
		    			commandType=AUX1_IT2_DT2;
		    		}else if(auxiliarydata.drivertype.equals(drivertypes[2])){
		    			commandType=AUX1_IT2_DT3;
		    		}
			    	sendCommand(commandType,null);
		    	}else if(commandType.equalsIgnoreCase(AUX2_COMMAND) && isInterfaceTypetwo ){
		    		Auxiliary auxiliarydata =  TrackDatabase.getInstance(getApplicationContext()).getSingleAuxiliaryObject(Helper.getInstance(getApplicationContext()).getSelectedDevice(2));
		    		if(auxiliarydata.drivertype == null) {
    					auxiliarydata.drivertype = drivertypes[0];
    				}
		    		if(auxiliarydata.drivertype.equals(drivertypes[0])){
		    			commandType = AUX2_IT2_DT1;
		    		}else if(auxiliarydata.drivertype.equals(drivertypes[1])){
		    			commandType=AUX2_IT2_DT2;
		    		}else if(auxiliarydata.drivertype.equals(drivertypes[2])){
		    			commandType=AUX2_IT2_DT3;
		    		}
		    		sendCommand(commandType,null);
		    	}
		    }
		    
		    } catch(ClientProtocolException e) {
		    	handlingNetworkChangeException(false);
				e.printStackTrace();
			} catch(JSONException e) {
				handlingNetworkChangeException(true);
				e.printStackTrace();
			} catch(IOException e) {
				handlingNetworkChangeException(false);
				e.printStackTrace();
			}
		    return responseSummary;
	}

	/**
	 * Works like handleException but reports through dialog 0 instead of a toast. It also clears
	 * responseSummary, hides the status popup and overlay, and enables the buttons again.
	 */
	private void handlingNetworkChangeException(boolean isJsonException) {
		if(isJsonException) {
    		sDialogMessage = String.format(getString(R.string.bad_error_code), 31);
    	} else {
    		sDialogMessage = getString(R.string.offline_message);
    	}
		runOnUiThread(new Runnable() {
							
				@Override
				public void run() {
					responseSummary = null;
					toggleUI(true);
					progressBar.setVisibility(View.INVISIBLE);
					PopDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.popup_hide);
					if(statusLayout != null) {
						statusLayout.setAnimation(PopDown);
						statusLayout.setVisibility(View.GONE);
					}
					if(transparentPanel != null && transparentPanel.getVisibility() == View.VISIBLE) {
						transparentPanel.setVisibility(View.GONE);
					}
					try {
					showDialog(0);
					} catch(WindowManager.BadTokenException e) {
						e.printStackTrace();
					}
				}
			});
	}	     
		    
	   @Override
	   public boolean dispatchKeyEvent(KeyEvent event) {
	    	// On back, any sound that is still playing is reset. Exceptions from a player in a bad
	    	// state are swallowed so the back key is always passed on.
	    	if (event.getKeyCode() == KeyEvent.KEYCODE_BACK ) {
	    		try {
					  if (clickSoundMediaPlayer != null && clickSoundMediaPlayer.isPlaying()) {
						  clickSoundMediaPlayer.reset();
					  }
					  if (panicMediaPlayer != null && panicMediaPlayer.isPlaying()) {
						  panicMediaPlayer.reset();
				      }
					  if (smartStartMediaPlayer != null && smartStartMediaPlayer.isPlaying()) {
						  smartStartMediaPlayer.reset();
				      }
	    		} catch(Exception e) {
	    			
	    		}
			 }
			return super.dispatchKeyEvent(event);
		}

		/**Refreshes the logo, pending notification dialogs, sounds, car list view and Bluetooth state when the tab is shown.*/
		@Override
		protected void onResume() {
			
			// The header image is restored first, because BLOCK or the home-alarm path may have
			// reset it.
			appHeader.setThumbImage();
			if(RootTab.fromViperconnect) {
				updateDefaultView();
				RootTab.fromViperconnect = false;
			}
			
 			  // This calls the base class's checkUserMode, not the override in this file. When it
 			  // returns true, the flagged car's brand sets the header logo for one app name;
 			  // otherwise the stored "carbrand", defaulting to "nobrand", is used and unknown
 			  // brands fall back to the default logo.
 			  if(super.checkUserMode(sessionid)) {
 				 try{
			     if(ViperApplication.cars != null) {
			      for(final Cars car : ViperApplication.cars) {
			    	  if(AppConstants.appName.equals("Directed")&&car.flag.equals("true")){
			    		  setLogo(car.brand);
			    	  }
			      }
				 }
 				 }catch(NullPointerException e){
 					 e.printStackTrace();
 				 }
			   } else if(AppConstants.appName.equals("Directed")) {
				   SharedPreferences credentials = this.getSharedPreferences("credentials", MODE_PRIVATE);
				   String brandName = credentials.getString("carbrand","nobrand");
				   setLogo(brandName);
			   }
		    mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		    Boolean shouldLogin = (Boolean) getSharedPrefValue("makeLogin", dataTypes.booleanValue);
			String notificationID = (String) getSharedPrefValue("powerUserMode", dataTypes.StringValue);
			// When "makeLogin" is set, the rows in the cars table are counted into "VechileSize"
			// (when a session exists), the account is reloaded, and the flag is cleared.
			// checkUserMode later compares this count with the loaded cars to decide whether to
			// open ReferFriend.
			if(shouldLogin) {
				isPowerUserMode = (Boolean) getSharedPrefValue("userconfirmation", dataTypes.booleanValue);
				String sessionID = sessionid;
				if(!TextUtils.isEmpty(sessionID)) {
					Databaseconstants db = new Databaseconstants(ViperApplication.sAppContext, "db", null, 0);
					SQLiteDatabase database = db.getWritableDatabase();
					Cursor cursor = database.query("cars", new String[]{"device_id"},
									null, null,
									null, null, null);
					String vechile_count = String.valueOf(cursor.getCount());
					writeSharedPrefValue("VechileSize", vechile_count, dataTypes.StringValue);
					cursor.close();
					database.close();
					db.close();
				}
				updateDefaultView();
				RootTab.shouldLogin = false;
				SharedPreferences makeLogin = getSharedPreferences("credentials", MODE_PRIVATE);
				SharedPreferences.Editor editor = makeLogin.edit();
				editor.putBoolean("makeLogin", false);
				editor.commit();
			}
			// Shows again, as a dialog, a result that showNotification stored while the app was in
			// the background. "isNotify" is removed first, so the result is shown once.
			if( (Boolean) getSharedPrefValue("userconfirmation", dataTypes.booleanValue) && (Boolean) getSharedPrefValue("isNotify", dataTypes.booleanValue) && notificationID.equals("2")) {
				removeSharedPrefValue("isNotify");
				String carName = (String) getSharedPrefValue("powerUserVehicleName", dataTypes.StringValue);
			    String commandToBeSend = (String) getSharedPrefValue("powerUserMessage", dataTypes.StringValue);
			    String statusCode = (String) getSharedPrefValue("isStatusCode", dataTypes.StringValue);
			    String commandName = (String) getSharedPrefValue("commandToBeSend", dataTypes.StringValue);
			    if(!(TextUtils.isEmpty(carName) || TextUtils.isEmpty(commandToBeSend))) {
				    sDialogTitle = carName; 
				    sDialogMessage = commandToBeSend;
				    // Status 90 and 85 use their message templates with the stored command label
				    // and car name, and any other nonzero code gets a user-friendly error. Status
				    // 0, which includes 89 stored as 0, keeps the stored message.
				    if(!TextUtils.isEmpty(statusCode) && TextUtils.isDigitsOnly (statusCode) && Integer.valueOf(statusCode) == 90) {
		   			  sDialogMessage = String.format(getString(R.string.app_message_dialog), commandName, carName);
		   		    } else if(!TextUtils.isEmpty(statusCode) && TextUtils.isDigitsOnly (statusCode) && Integer.valueOf(statusCode) == 85) {
		   			  sDialogMessage = String.format(getString(R.string.template_j), commandName, carName);
		   		    } else if(!TextUtils.isEmpty(statusCode) && TextUtils.isDigitsOnly (statusCode) && Integer.valueOf(statusCode) != 0) {
		   		      sDialogMessage = AppUtils.getAppUtilsObject().getUserFriendlyErrorMessage(getApplicationContext(), Integer.valueOf(statusCode), carName);
		   		    }
				    showDialog(0);	
				    removeSharedPrefValue("powerUserMessage");
				    removeSharedPrefValue("powerUserVehicleName");
				    removeSharedPrefValue("powerUserMode");
				    removeSharedPrefValue("isStatusCode");
				    removeSharedPrefValue("commandToBeSend");
			    }
			}
			isSmartParkCheck = getSharedPreferences("credentials", MODE_PRIVATE).getBoolean("isCarFinder", true);
			transparencyUI(255);
			try {
				// The click sound file depends on the SDK string. If creating the player fails,
				// onClick skips the sound.
				if(Integer.parseInt(Build.VERSION.SDK) == 8) {
					clickSoundMediaPlayer  = MediaPlayer.create(getApplicationContext(), R.raw.fob_sound);	
				} else {
					clickSoundMediaPlayer  = MediaPlayer.create(getApplicationContext(), R.raw.fob_sound2);
				}
			} catch(Exception e) {
				
			}
			if(TabHost.HomeTapClicked) {
				isClicked = true;
				TabHost.HomeTapClicked = false;
				mCarControls.setVisibility(View.VISIBLE);
			}
		    SharedPreferences credentials = this.getSharedPreferences("credentials", 0);
		    // The orientation sensor is registered only when the motion preference is on, mFliped
		    // was set by onPause, and the tab was not opened from the car tab or the home alarm.
		    if(credentials.getBoolean("homeCarMotion", false) && mFliped && !fromCarTab && !fromHomeAlarm)
		    {
		    	sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		    	registerSensor();	
		    }
		    // Opened from the car tab, this tab shows a copy of the car list using CarTab's
		    // adapter and hides the car controls. An active account sees the list, while an
		    // inactive one sees the purchase button and, for one app name, the brand button.
		    if (fromCarTab) {
		    	RelativeLayout dublicateCarTabView = (RelativeLayout) findViewById(R.id.RelativeLayout02);
		    	dublicateCarTabView.setVisibility(View.VISIBLE);
		    	carlist = (ListView) findViewById(R.id.ListView01);
		    	howtobuy = (Button) findViewById(R.id.Button02);
		    	selectBrand = (Button)findViewById(R.id.selectBrand);
		    	if(CarTab.deviceListAdapater !=null ){
		    		carlist.setAdapter(CarTab.deviceListAdapater);
		    		}
		    	appHeader.changeHeaderVisibility(true);
		    	if(ServerCommunication.isActive()) {
		    		if(howtobuy != null) {
		    			howtobuy.setVisibility(View.GONE);
		    		}
		    		if(selectBrand !=null){
		    			selectBrand.setVisibility(View.GONE);
		    		}
		    		carlist.setVisibility(View.VISIBLE);
		    	} else {
		    		if(howtobuy != null) {
		    			howtobuy.setVisibility(View.VISIBLE);
		    		}
		    		if(selectBrand != null){
		    			if(AppConstants.appName.equals("Directed")){
		    				selectBrand.setVisibility(View.VISIBLE);
		    			}else
		    				selectBrand.setVisibility(View.GONE);
		    		}
		    		carlist.setVisibility(View.GONE);
		    	}
		    	isClicked = false;
				mCarControls.setVisibility(View.GONE);
				RootTab.tabHost.getTabWidget().focusCurrentTabWithoutModifyingCurrentTab(2, 0);
		    } else if(fromHomeAlarm) {
		    	isClicked = true;
		    	appHeader.resetThumbImage();
		    }
		    // The aux label size follows aux1's text length, or aux2's when aux1 is empty, and the
		    // same size is applied to both labels.
		    if(ServerCommunication.isActive() && fromAuxillarySelector){
		    	Auxiliary auxiliarydata =  TrackDatabase.getInstance(getApplicationContext()).getSingleAuxiliaryObject(Helper.getInstance(getApplicationContext()).getSelectedDevice(2));
		    	if(auxiliarydata != null && !TextUtils.isEmpty(auxiliarydata.aux1text)){
			    		int aux1_length=auxiliarydata.aux1text.length();
			    		fitToAuxButton(aux1_length);
		    	}else if(auxiliarydata != null && !TextUtils.isEmpty(auxiliarydata.aux2text)){
			    		int aux2_length=auxiliarydata.aux2text.length();
			    		fitToAuxButton(aux2_length);
		    	}
		    }
		    // Bluetooth state is refreshed on every resume so that the logo and handlers follow
		    // the car that is selected now.
		    initializeBTState();
			super.onResume();
		}
		
		private void fitToAuxButton(int aux_length) {
			// Shorter labels get larger sizes: length 1 gives 30, 2 gives 25, 3 gives 20, 4 gives
			// 15, 5 gives 13 and 6 gives 10. The value is converted with convertPixelsToDp and
			// applied in sp, the unit TextView.setTextSize(float) uses.
			float aux_dp=0;
				switch(aux_length){
				  case 1: aux_dp=30; 
				  break;
				  case 2: aux_dp=25;
				  break;
				  case 3: aux_dp=20; 
				  break;
				  case 4: aux_dp=15;
				  break;
				  case 5: aux_dp=13; 
				  break;
				  case 6: aux_dp=10;
				  break;
        	      default:
        	    	  break;
				  }
				aux1_size.setTextSize(convertPixelsToDp(aux_dp, getApplicationContext()));
				aux2_size.setTextSize(convertPixelsToDp(aux_dp, getApplicationContext()));
		}

		/**
		 * This method converts device specific pixels to density independent
		 * pixels.
		 * 
		 * @param px
		 *            A value in px (pixels) unit. Which we need to convert into
		 *            db
		 * @param context
		 *            Context to get resources and device specific display
		 *            metrics
		 * @return A float value to represent dp equivalent to px value
		 */
		public static float convertPixelsToDp(float px, Context context) {
			Resources resources = context.getResources();
			DisplayMetrics metrics = resources.getDisplayMetrics();
			// The density is scaled against the 160 dpi baseline. For example, at 480 dpi the
			// factor is 3, so 30 px becomes 10.
			float dp = px / (metrics.densityDpi / 160f);
			AppUtils.writeLog("aux_dp value="+dp);
			return dp;
		}
		
		private void initializeBTState() {
			 // Works only when cars are loaded, the bluetoothCheck preference is on, and the base
			 // class's connection check passes.
			 if(ViperApplication.cars != null && 
					 (Boolean) getSharedPrefValue("bluetoothCheck", dataTypes.booleanValue)){
				 if(blutoothConnectionCheck()){
					    for(final Cars car : ViperApplication.cars) {
						    // A BluetoothService is created lazily for each car, bound to that
						    // car's address and to mHandler, and started.
						    if(car.bluetoothService==null){
					    		car.bluetoothService = new BluetoothService(this,car.bluetoothAddress);
					    		car.bluetoothService.setHandler(mHandler);
					    		car.bluetoothService.start(); 
					    	}
						   // The flagged car's service becomes the shared one that sendMessage and
						   // the onActivityResult connections use. State 0 gets a start, and state
						   // 3 shows the logo.
						   if(car.flag.equals("true")){
							   AppUtils.getAppUtilsObject().bluetoothService = car.bluetoothService;
							   AppUtils.getAppUtilsObject().bluetoothService.setHandler(mHandler);
							   if(AppUtils.getAppUtilsObject().bluetoothService.getState() == 0){
								   AppUtils.getAppUtilsObject().bluetoothService.start();
							   }else if(AppUtils.getAppUtilsObject().bluetoothService.getState() == 3){
								    toggleBTLogovisibility(View.VISIBLE);
								   }
							   if(!TextUtils.isEmpty(car.bluetoothAddress) && 
								   AppUtils.getAppUtilsObject().bluetoothService.getState() == 3){
								   // When the flagged car is already connected, its PKE state is
								   // queried with "setpkeq". The reply handler stores "Enable" or
								   // "Disable", which the Bluetooth logo tap later toggles.
								   final String sendingCarCommand = getString(R.string.handling_car_command);
								   selectedVehicleName = car.carName; 
								   vehicleName.setText(selectedVehicleName+":");
								   sDialogTitle = selectedVehicleName;
								    if(!TextUtils.isEmpty(sDialogTitle))
								    {// query the PKE status of the connected car
								    	sDialogMessage = getString(R.string.pke_status);
							    		sendCommand = new SendCarCommand();
							            sendCommand.execute("setpkeq");
							    		mArmStatus.setText(String.format(sendingCarCommand,getString(R.string.pke_status)));
								    }
							    }
					       }else{
					    	   // A non-flagged car keeps mHandler but hides the logo. Because it
					    	   // may be handled after the flagged car, the check after the loop
					    	   // shows the logo again when the shared service is in state 3.
					    	   car.bluetoothService.setHandler(mHandler);
					    	   toggleBTLogovisibility(View.GONE);
						   }
					     }
					if(AppUtils.getAppUtilsObject().bluetoothService != null && AppUtils.getAppUtilsObject().bluetoothService.getState() == 3){
						   toggleBTLogovisibility(View.VISIBLE);	   
					}
				}
			}
		 }
	   
		private void registerSensor() {
			
			// Orientation events are requested at UI rate, and values[1] is read as the pitch in
			// degrees in onSensorChanged.
			if(sensorManager != null)
				sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_UI);
		}
		
		private void unRegisterSensor() {
			
			if(sensorManager !=null)
				sensorManager.unregisterListener(this);
			
		}
		
		@Override
		public void onAccuracyChanged(Sensor arg0, int arg1) {
					
		}

		/**Detects the phone being turned over, toggles isClicked and unregisters the sensor */
		@Override
		public void onSensorChanged(final SensorEvent event) {
			// A flip is a pitch between -175 and -150 while isFlipped is true. It toggles
			// isClicked once and unregisters the sensor. For example, -160 triggers it. A pitch
			// between -50 and 0 sets isFlipped again, but only while the sensor is still
			// registered.
			float y_value = event.values[1];
			if( y_value < -150.0 && y_value > -175.0 && isFlipped)
			{
				mFliped = false;
				unRegisterSensor();
				isClicked = !isClicked;
				isFlipped=false;
			}
			if(y_value < 0.0 && y_value > -50.0 && !isFlipped){
				isFlipped = true;
			}
		}

		@Override
		protected void onPause() {

			// The per-visit flags are reset, and mFliped is set so the next onResume may register
			// the sensor again.
			mFliped = true;
			focusHomeTab = false;
			fromHomeAlarm = false;
			fromCarTab = false;
			isClicked = true;
			unRegisterSensor();
			try {
				if (clickSoundMediaPlayer != null && clickSoundMediaPlayer.isPlaying()) {
					clickSoundMediaPlayer.reset();
				}
				if (panicMediaPlayer != null && panicMediaPlayer.isPlaying()) {
					panicMediaPlayer.reset();
				}
				if (smartStartMediaPlayer != null && smartStartMediaPlayer.isPlaying()) {
					smartStartMediaPlayer.reset();
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
			// When the activity is finishing, a running command task is cancelled unless
			// power-user mode is on, so a power user's command finishes anyway. Every Bluetooth
			// service is stopped and the home-controls instance is cleared.
			if(isFinishing()) {
				isPowerUserMode = getSharedPreferences("credentials", MODE_PRIVATE).getBoolean("userconfirmation", false);
				if(!isPowerUserMode) {
					if(sendCommand != null && sendCommand.getStatus() == AsyncTask.Status.RUNNING) {
						sendCommand.cancel(true);
						sendCommand = null;
					}
				}
				stopAllCurrentConnection();
				HomeControls.sGlobalInstance = null;
			}
			super.onPause();
		}
		
		/** Interface that gets called when theres a sub menu bar click */
		private static SlideMenu.OnSlideMenuItemClickListener clickInterfaceListener;
		
		/**
		 * Sets the Activity listener.
		 * 
		 * @param cb
		 *            the new Activity listener.
		 */
		public static void setInterfaceListener(SlideMenu.OnSlideMenuItemClickListener cb) {
			// The listener is static, so it outlives the activity until it is replaced.
			clickInterfaceListener = cb;
		}


		/**Handles the slide menu and car control button clicks*/
		@Override
		public void onClick(final View v) {
			
			final int id = v.getId();
			
			// For app names other than the one that uses RootTab.menupanel, a menu tap goes first
			// to the listener as item 5 and then slides the tab host; with no listener it does
			// nothing. For that one name the panel is shown and slid directly. RootTab.isExpanded
			// records which way the next tap slides.
			if (v.getId() == R.id.menulayout || v.getId() == R.id.menu) {     
				if(!AppConstants.appName.equalsIgnoreCase("SmartStart") && clickInterfaceListener!=null) {
					clickInterfaceListener.onSlideMenuItemClick(5);
					if (!RootTab.isExpanded) {
						RootTab.isExpanded = true;
						new ExpandAnimation(RootTab.tabHost, panelWidth, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
								TranslateAnimation.RELATIVE_TO_SELF, 0.75f, TranslateAnimation.ABSOLUTE, 0.0f,
								TranslateAnimation.ABSOLUTE, 0.0f);
					} else {
						RootTab.isExpanded = false;
						new CollapseAnimation(RootTab.tabHost, panelWidth, TranslateAnimation.RELATIVE_TO_SELF,
								0.75f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
								TranslateAnimation.ABSOLUTE, 0.0f, TranslateAnimation.ABSOLUTE, 0.0f);
						}
				} else if(AppConstants.appName.equals("SmartStart")) {
					if (!RootTab.isExpanded) {
						RootTab.isExpanded = true;
						RootTab.menupanel.setVisibility(View.VISIBLE);
						new ExpandAnimation(RootTab.tabHost, panelWidth, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
								TranslateAnimation.RELATIVE_TO_SELF, 0.75f, TranslateAnimation.ABSOLUTE, 0.0f,
								TranslateAnimation.ABSOLUTE, 0.0f);
					} else {
						RootTab.isExpanded = false;
						new CollapseAnimation(RootTab.tabHost, panelWidth, TranslateAnimation.RELATIVE_TO_SELF, 0.75f, 
								TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
								TranslateAnimation.ABSOLUTE, 0.0f, TranslateAnimation.ABSOLUTE, 0.0f);
					}
				}
			}else
			{
			 // Each car-control tap plays the click sound, when the player exists, before the mode
			 // decides what happens.
			 if(clickSoundMediaPlayer != null) {
				 clickSoundMediaPlayer.start();
			 }
			 	// Power users always take the active path. Otherwise the base class's checkMode
			 	// decides: no Bluetooth and no login means demo, any login means active, and
			 	// Bluetooth without a login means active only when a device is selected.
			 	if(isPowerUserMode) {
			 		activeModeProcess(id);
			 	} else {
				   switch(checkMode()) {
				   		case NO_BLUETOOTH_NO_LOGIN : demoModeProcess(id);
				   									 break;
				   		case BLUETOOTH_LOGIN :
				   		case NO_BLUETOOTH_LOGIN : activeModeProcess(id);
				   	 							  break;
				   		case BLUETOOTH_NO_LOGIN : previousCommand = (String) getSharedPrefValue("prviouscommand", dataTypes.StringValue);
				   								  if(Helper.getInstance(getApplicationContext()).getSelectedDevice(3) != null) {
				   									  activeModeProcess(id);
				   								  } else {
				   									demoModeProcess(id);
				   								  }
				   							  	  break;
				   		default :
				   			break;
				   	} 
			 	}
				
			}
		}

		@Override
		public void doAction(String data) {

			// Handles action strings sent from dialogs and other screens; an empty string does
			// nothing.
			if(!TextUtils.isEmpty(data)) {
				if(data.equals("not_bt"))
				{
					// Confirmation case: activeModeProcess wrote the pending command into
					// mArmStatus before showing dialog 1, and that text is read back here to
					// decide whether trunk, start or panic is sent now.
					if(mArmStatus.getText().toString().contains(getString(R.string.trunk_command))){
						sendCommand = new SendCarCommand();
						sendCommand.execute("trunk");
						sDialogMessage = getString(R.string.trunk_success);
						}
					else if(mArmStatus.getText().toString().contains(getString(R.string.start_command))){
						sendCommand = new SendCarCommand();
			            sendCommand.execute("remote");
					    }
					else if(mArmStatus.getText().toString().contains(getString(R.string.panic_command))){
						sendCommand = new SendCarCommand();
						sendCommand.execute("panic");
						sDialogMessage = getString(R.string.panic_success);
					   }
				}else if(data.equals("discovery_finished")){
					// When discovery ends and the shared service is not in state 2, the failure
					// goes through updateUI as a made-up status: 9 when the selected device has a
					// value at index 1, otherwise -99.
					if(AppUtils.getAppUtilsObject().bluetoothService != null && AppUtils.getAppUtilsObject().bluetoothService.getState() != 2){
						unregisterBTReceiver();
						ResponseSummary message1 = new ResponseSummary();
						String bluetoothAddress = Helper.getInstance(getApplicationContext()).getSelectedDevice(1);
						if(TextUtils.isEmpty(bluetoothAddress))
							message1.mStatusCode =  9;
						else
							message1.mStatusCode = -99;
						updateUI(message1); 
					}
				}else if(data.equals("extraDevice")) {
					if(AppUtils.getAppUtilsObject().bluetoothService != null){
						AppUtils.getAppUtilsObject().bluetoothService.setHandler(mHandler);
					}
		    	} else if(data.equalsIgnoreCase("maybelater")) {
					if(!isFinishing()) {
						showDialog(35);
					}
				} else if(data.equalsIgnoreCase("login_sucess")) {
					if(!isFinishing()) {
						sDialogTitle = "";
						sDialogMessage = getString(R.string.login_success);
						showDialog(29);
					}
				} else if(data.equalsIgnoreCase("webview")) {
					// The portal URL is built once, from the account service plus the session id
					// and username, and then reused. The page opens only when the network is up.
					if(TextUtils.isEmpty(getSharedPrefValue("webportalUrl", dataTypes.StringValue).toString())) {
						PlanPurchase pp = ServerCommunication.getInstance().getAccountService();
						if(!TextUtils.isEmpty(pp.webportalurl))
						writeSharedPrefValue("webportalUrl", pp.webportalurl+"?SessionID="+sessionid+"&email="+getSharedPrefValue("username", dataTypes.StringValue), dataTypes.StringValue);
					}
					LaunchWebview.sWebUrl = getSharedPrefValue("webportalUrl", dataTypes.StringValue).toString();
					if (!TextUtils.isEmpty(LaunchWebview.sWebUrl)) {
						LaunchWebview.sWebUrl = getSharedPrefValue("webportalUrl", dataTypes.StringValue).toString();
						if(ViperApplication.sHasNetwork) {
							Intent webview = new Intent(getApplicationContext(), LaunchWebview.class);
							webview.putExtra("fromactivity", "Home");
			    			startActivity(webview);
						} else {
							sDialogMessage = getString(R.string.offline_message);
							showDialog(0);
						}
					}
				} else if(data.equalsIgnoreCase("service_expired")) {
					if(!isFinishing()) {
						sDialogTitle = "";
						sDialogMessage =  getString(R.string.service_expired);
						showDialog(45);
					}
				} else if(data.equalsIgnoreCase("login_launch")) {
					// Depends on the Smart Schedule login response that checkUserMode stored, so
					// it only works after a load that found cars. Both flags at 1, or only the
					// activation flag at 1, mean success. Only the update flag at 1 refreshes the
					// cars, and an activation flag of 2 means the service has expired.
					if(response.updateFlag == 1 && response.newActivationFlag == 1) {
						doAction("login_sucess");
					} else if(response.updateFlag == 1) {
						if(!isFinishing()) {
							SharedPreferences credentials = this.getSharedPreferences("credentials", MODE_PRIVATE);
							SharedPreferences.Editor editor = credentials.edit();
							editor.putBoolean("webviewclose", true);
							editor.commit();
							String sessionID = sessionid;
							if(!TextUtils.isEmpty(sessionID)) {
								Databaseconstants db = new Databaseconstants(ViperApplication.sAppContext, "db", null, 0);
								SQLiteDatabase database = db.getWritableDatabase();
								Cursor cursor = database.query("cars", new String[]{"device_id"},
												null, null,
												null, null, null);
								String vechile_count = String.valueOf(cursor.getCount());
								writeSharedPrefValue("VechileSize", vechile_count, dataTypes.StringValue);
								cursor.close();
								database.close();
								db.close();
							}
							updateDefaultView();
						}
					} else if(response.newActivationFlag == 2) {
						doAction("service_expired");
					} else if(response.newActivationFlag == 1) {
						doAction("login_sucess");
					}
				} else if(data.equalsIgnoreCase("carcontrol")) {
					// The tab switch is posted to the UI thread because this action can arrive
					// from a background thread.
					TabHost.HomeTapClicked = true;
					runOnUiThread(new Runnable()  {
						@Override
						public void run() {
							RootTab.tabHost.setCurrentTab(0);
						}
				});
				}
			}
		}
	
	/**Sets up the header logo, the motion sensor and the Bluetooth state for an active account*/
	@Override
	protected void loginSetUp() {
		// Works only for an active account. Power-user mode is switched off, and the interface
		// type is read from the selected device before the car loop.
		if(ServerCommunication.isActive()) {
			appHeader.setThumbImage();
			isPowerUserMode = false;
			boolean isInternational = false;
			if(ViperApplication.cars !=null){
				interfacetype = Helper.getInstance(getApplicationContext()).getSelectedDevice(4);
				isInterfaceTypetwo = AppUtils.getAppUtilsObject().checkForInterfaceType(interfacetype,2);
				try {
         		    // planName ends up holding the last car's plan. A single international plan
         		    // among the cars turns the motion sensor off.
         		    for(final Cars cars : ViperApplication.cars) {
	 					planName = cars.planName;
						if(AppUtils.getAppUtilsObject().checkForInternationalPlan(planName)) {
							isInternational = true;
						}
						if(AppConstants.appName.equals("Directed")&&cars.flag.equals("true")){
							setLogo(cars.brand);
						}
			      } 
		      }catch(Exception e){
		    	  e.printStackTrace();
		      }
         		if(isInternational) {
         			unRegisterSensor();
         		} else {
         			registerSensor();
         		}
         		// The Bluetooth state is refreshed after the sensor choice, still inside the
         		// active-account and car checks.
         		initializeBTState();
          }
        }
	}
	
	private void setLogo(String brandName){
		
		      AppUtils.writeLog("BrandName"+brandName);
			// Brand names are matched ignoring case, each to its header image; any unknown name
			// gets the default image.
			if(brandName.equalsIgnoreCase("Astrostart")){
				appHeader.setBackgroundResource(R.drawable.header_tab);
				appHeader.setImageSource(R.drawable.astrostart);
			}else if(brandName.equalsIgnoreCase("Automate")){
				appHeader.setBackgroundResource(R.drawable.header_tab);
				appHeader.setImageSource(R.drawable.automate);
			}else if(brandName.equalsIgnoreCase("Autostart")){
				appHeader.setBackgroundResource(R.drawable.header_tab);
				appHeader.setImageSource(R.drawable.autostart);
			}else if(brandName.equalsIgnoreCase("Clifford")){
				appHeader.setBackgroundResource(R.drawable.header_tab);
				appHeader.setImageSource(R.drawable.clifford);
			}else if(brandName.equalsIgnoreCase("Python")){
				appHeader.setBackgroundResource(R.drawable.header_tab);
				appHeader.setImageSource(R.drawable.phython);
			}else if(brandName.equalsIgnoreCase("PolarStart")){
				appHeader.setBackgroundResource(R.drawable.header_tab);
				appHeader.setImageSource(R.drawable.polarstart);
			}else if(brandName.equalsIgnoreCase("Nordic Start")){
				appHeader.setBackgroundResource(R.drawable.header_tab);
				appHeader.setImageSource(R.drawable.nordic);
			}else if(brandName.equalsIgnoreCase("Command Start")){
				appHeader.setBackgroundResource(R.drawable.header_tab);
				appHeader.setImageSource(R.drawable.commandstart);
			}else if(brandName.equalsIgnoreCase("Orbit")){
				appHeader.setBackgroundResource(R.drawable.header_tab);
				appHeader.setImageSource(R.drawable.orbit);
			}else if(brandName.equalsIgnoreCase("Premier Defense")){
				appHeader.setBackgroundResource(R.drawable.header_tab);
				appHeader.setImageSource(R.drawable.premierdefense);
			}else if(brandName.equalsIgnoreCase("Xtreme")){
				appHeader.setBackgroundResource(R.drawable.header_tab);
				appHeader.setImageSource(R.drawable.xtreme);
			}else if(brandName.equalsIgnoreCase("prostart")){
				appHeader.setBackgroundResource(R.drawable.header_tab);
				appHeader.setImageSource(R.drawable.prostart);
			}else{
				appHeader.setBackgroundResource(R.drawable.header_tab);
				appHeader.setImageSource(R.drawable.directed);
			}
	}
	
	/**Refreshes the state for the selected car*/
	@Override
	protected void notifyCars() { 
			    // Called after the selected car changes. The aux resources and Bluetooth state are
			    // refreshed first, then the plan and interface type, then the logo. A null car
			    // list is caught as a NullPointerException.
			    AppUtils.getAppUtilsObject().setAuxButtonResources();
			    initializeBTState();
			    planName = Helper.getInstance(getApplicationContext()).getSelectedDevice(6);
				interfacetype = Helper.getInstance(getApplicationContext()).getSelectedDevice(4);
				isInterfaceTypetwo = AppUtils.getAppUtilsObject().checkForInterfaceType(interfacetype,2);
				 try {
				  for(final Cars car : ViperApplication.cars) {
						if(AppConstants.appName.equals("Directed")&&car.flag.equals("true")){
							setLogo(car.brand);
						}
			     }
				 }catch(NullPointerException e) {
					 e.printStackTrace();
				 }
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}
	  
	 private String getSuccessBTMsg(String command) {
		 // Maps a command key to its Bluetooth success text. "setpke1" gives the enable text, and
		 // any other unmatched key, including "setpkeq", gives the disable text.
		 return command.equals("trunk")?getString(R.string.bluetooth_success_command,getString(R.string.trunk_command)):
			 	command.equals("disarm")?getString(R.string.bluetooth_success_command,getString(R.string.unlock_command)):
			 	command.equals("panic")?getString(R.string.bluetooth_success_command,getString(R.string.panic_command)):
			 	command.equals("remote")?getString(R.string.bluetooth_success_command,getString(R.string.start_command)):
			 	command.equals("aux1")?getString(R.string.bluetooth_success_command,getString(R.string.aux_1)):
			 	command.equals("aux2")?getString(R.string.bluetooth_success_command,getString(R.string.aux_2)):
			 	command.equals("arm")?getString(R.string.bluetooth_success_command,getString(R.string.lock_command)):
			 	command.equals("setpke1")?getString(R.string.pke_enable):
			 		getString(R.string.pke_disable);
	 }
	 
	 private void fetchFromGeoTAg(Long status) {
			// Runs after a location callback and closes any open progress dialog.
			if (progressDialog != null && progressDialog.isShowing()){
		        progressDialog.dismiss();
		     }
		 	 if(status > -1) {
		 		ServerCommunication.isActive();
			 }
	 }
		
	   /**
	    * Returns the input unchanged for the main driver, for a car with no auxiliary record, and
	    * for any unmatched key. Driver types two and three swap the arm, disarm, trunk and panic
	    * variants for their FN_ strings, while remote variants stay the same for every driver
	    * type.
	    */
	   public String getCommandStatus(String commandType) throws ClientProtocolException, JSONException, IOException {
		   String commandToBeSend;
		   commandToBeSend = commandType;
		   auxiliarydata =  TrackDatabase.getInstance(getApplicationContext()).getSingleAuxiliaryObject(Helper.getInstance(getApplicationContext()).getSelectedDevice(2));
	    	if(auxiliarydata != null){
	    		if(auxiliarydata.drivertype.equals(drivertypes[0])){
	    			if(commandType.equalsIgnoreCase(ARM_COMMAND_STATUS)){
		    			commandToBeSend = ARM_COMMAND_STATUS;
		    		}else if(commandType.equalsIgnoreCase(ARM_NO_STATUS)){
		    			commandToBeSend = ARM_NO_STATUS;
		    		}else if(commandType.equalsIgnoreCase(DISARM_COMMAND_STATUS)){
		    			commandToBeSend = DISARM_COMMAND_STATUS;
		    		}else if(commandType.equalsIgnoreCase(DISARM_NO_STATUS)){
		    			commandToBeSend = DISARM_NO_STATUS;
		    		}else if(commandType.equalsIgnoreCase(TRUNK_COMMAND_STATUS)){
		    			commandToBeSend = TRUNK_COMMAND_STATUS;
		    		}else if(commandType.equalsIgnoreCase(TRUNK_NO_STATUS)){
		    			commandToBeSend = TRUNK_NO_STATUS;
		    		}else if(commandType.equalsIgnoreCase(PANIC_COMMAND_STATUS)){
		    			commandToBeSend = PANIC_COMMAND_STATUS;
		    		}else if(commandType.equalsIgnoreCase(PANIC_NO_STATUS)){
		    			commandToBeSend = PANIC_NO_STATUS;
		    		}else if(commandType.equalsIgnoreCase(REMOTE_COMMAND_STATUS)){
		    			commandToBeSend = REMOTE_COMMAND_STATUS;
		    		}else if(commandType.equalsIgnoreCase(REMOTE_NO_STATUS)){
		    			commandToBeSend = REMOTE_NO_STATUS;
		    		}
	    		}else if(auxiliarydata.drivertype.equals(drivertypes[1])){
	    			AppUtils.writeLog("Driver Type ==2");
	    			if(commandType.equalsIgnoreCase(ARM_COMMAND_STATUS)){
		    			commandToBeSend = FN_LOCK_REM2_STATUS;
		    		}else if(commandType.equalsIgnoreCase(ARM_NO_STATUS)){
		    			commandToBeSend = FN_LOCK_REM2_NO_STATUS;
		    		}else if(commandType.equalsIgnoreCase(DISARM_COMMAND_STATUS)){
		    			commandToBeSend = FN_UNLOCK_REM2_STATUS;
		    		}else if(commandType.equalsIgnoreCase(DISARM_NO_STATUS)){
		    			commandToBeSend = FN_UNLOCK_REM2_NO_STATUS;
		    		}else if(commandType.equalsIgnoreCase(TRUNK_COMMAND_STATUS)){
		    			commandToBeSend = FN_TRUNK_REM2_STATUS;
		    		}else if(commandType.equalsIgnoreCase(TRUNK_NO_STATUS)){
		    			commandToBeSend = FN_TRUNK_REM2_NO_STATUS;
		    		}else if(commandType.equalsIgnoreCase(PANIC_COMMAND_STATUS)){
		    			commandToBeSend = FN_PANIC_REM2_STATUS;
		    		}else if(commandType.equalsIgnoreCase(PANIC_NO_STATUS)){
		    			commandToBeSend =FN_PANIC_REM2_NO_STATUS;
		    		}else if(commandType.equalsIgnoreCase(REMOTE_COMMAND_STATUS)){
		    			commandToBeSend = REMOTE_COMMAND_STATUS;
		    		}else if(commandType.equalsIgnoreCase(REMOTE_NO_STATUS)){
		    			commandToBeSend = REMOTE_NO_STATUS;
		    		}
	    		}else if(auxiliarydata.drivertype.equals(drivertypes[2])){
	    			AppUtils.writeLog("Driver Type ==3");
	    			if(commandType.equalsIgnoreCase(ARM_COMMAND_STATUS)){
		    			commandToBeSend = FN_LOCK_REM3_STATUS;
		    		}else if(commandType.equalsIgnoreCase(ARM_NO_STATUS)){
		    			commandToBeSend = FN_LOCK_REM3_NO_STATUS;
		    		}else if(commandType.equalsIgnoreCase(DISARM_COMMAND_STATUS)){
		    			commandToBeSend = FN_UNLOCK_REM3_STATUS;
		    		}else if(commandType.equalsIgnoreCase(DISARM_NO_STATUS)){
		    			commandToBeSend = FN_UNLOCK_REM3_NO_STATUS;
		    		}else if(commandType.equalsIgnoreCase(TRUNK_COMMAND_STATUS)){
		    			commandToBeSend = FN_TRUNK_REM3_STATUS;
		    		}else if(commandType.equalsIgnoreCase(TRUNK_NO_STATUS)){
		    			commandToBeSend = FN_TRUNK_REM3_NO_STATUS;
		    		}else if(commandType.equalsIgnoreCase(PANIC_COMMAND_STATUS)){
		    			commandToBeSend = FN_PANIC_REM3_STATUS;
		    		}else if(commandType.equalsIgnoreCase(PANIC_NO_STATUS)){
		    			commandToBeSend =FN_PANIC_REM3_NO_STATUS;
		    		}else if(commandType.equalsIgnoreCase(REMOTE_COMMAND_STATUS)){
		    			commandToBeSend = REMOTE_COMMAND_STATUS;
		    		}else if(commandType.equalsIgnoreCase(REMOTE_NO_STATUS)){
		    			commandToBeSend = REMOTE_NO_STATUS;
		    		}
	    		}
	    	}else{
	    		if(commandType.equalsIgnoreCase(ARM_COMMAND_STATUS)){
	    			commandToBeSend = ARM_COMMAND_STATUS;
		    		}else if(commandType.equalsIgnoreCase(ARM_NO_STATUS)){
			    		commandToBeSend = ARM_NO_STATUS;
			    	}else if(commandType.equalsIgnoreCase(DISARM_COMMAND_STATUS)){
			    		commandToBeSend = DISARM_COMMAND_STATUS;
			    	}else if(commandType.equalsIgnoreCase(DISARM_NO_STATUS)){
			    		commandToBeSend = DISARM_NO_STATUS;
			    	}else if(commandType.equalsIgnoreCase(TRUNK_COMMAND_STATUS)){
			    		commandToBeSend = TRUNK_COMMAND_STATUS;
			    	}else if(commandType.equalsIgnoreCase(TRUNK_NO_STATUS)){
			    		commandToBeSend = TRUNK_NO_STATUS;
			    	}else if(commandType.equalsIgnoreCase(PANIC_COMMAND_STATUS)){
			    		commandToBeSend = PANIC_COMMAND_STATUS;
			    	}else if(commandType.equalsIgnoreCase(PANIC_NO_STATUS)){
			    		commandToBeSend = PANIC_NO_STATUS;
			    	}else if(commandType.equalsIgnoreCase(REMOTE_COMMAND_STATUS)){
			    		commandToBeSend = REMOTE_COMMAND_STATUS;
			    	}else if(commandType.equalsIgnoreCase(REMOTE_NO_STATUS)){
			    		commandToBeSend = REMOTE_NO_STATUS;
			    	}
	    	}
	    	return commandToBeSend;
	   }
 
    public boolean updateSmartscheduleLocationBool() {
		 // True as soon as any car's asset id is stored as true in preferences. The car list must
		 // not be null.
		 for(int i =0 ;i<ViperApplication.cars.size();i++){
			 if(getSmartScheduleStatus(ViperApplication.cars.get(i).assetId)){
				 return true;
			 }
		 }
        return false;
    }
    
    public boolean getSmartScheduleStatus(String asset_id) {
          	return (Boolean) getSharedPrefValue(asset_id, dataTypes.booleanValue);
    } 

    /**Checks that the app message ends with six hex digits*/
    public boolean decodeAppMsg(String app_msg) {
    	// Strings shorter than six characters return false before substring is reached. For
    	// example, "xx1A2B3C" checks only "1A2B3C".
    	return app_msg.length() >= 6 && AppUtils.isHex(app_msg.substring(app_msg.length() - 6));
    }
    
    public static ArrayList<LocateHistoryData> alerts=null;
    /**
     * Started by checkUserMode after the cars load. The alert fetch runs on its own thread and
     * leaves the static list unchanged when an exception is thrown.
     */
    class AlertsThread {
    	Thread alertsThread = new Thread(new Runnable() {        	
              @Override
              public void run() {
            	  try {
            		  Object result = ServerCommunication.getInstance(getApplicationContext()).getAlerts(Helper.getInstance(HomeTab.this).getAssetIds(), getApplicationContext());
            		  if (result instanceof ArrayList)  {
            			  alerts = (ArrayList<LocateHistoryData>) result;
            		  } else {
            			  alerts = null;
            		  }
            	  }
            	catch (ClientProtocolException e) {
            		e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch(IllegalStateException e) {
					e.printStackTrace();
				}
                  // Only the first alert is shown. Its title is the short name, and its text is
                  // the event description plus either the raw date, when fix_status is "invalid
                  // Time", or the update time converted to the user's time zone.
                  if(alerts!=null && !alerts.isEmpty()){
                	  size = alerts.size();
                	  SharedPreferences sharedPreferences = HomeTab.this.getSharedPreferences("credentials",0);
    				  SharedPreferences.Editor editor = sharedPreferences.edit();
    			      editor.putInt("alert_size", size);
                      editor.commit();
                      final LocateHistoryData lhData= alerts.get(0);
                      sDialogTitle = lhData.shortName;
                      String fixStatusValue = lhData.fix_status;
                      if(!TextUtils.isEmpty(fixStatusValue)) {
                    	  if(!TextUtils.isEmpty(lhData.date) &&
                    			  fixStatusValue.equals("invalid Time")) {
                      			sDialogMessage = getEventDescription(lhData.eventCode, lhData.assetId)+"\n"+lhData.date;
                      	  } else {
                      		try {
								sDialogMessage = getEventDescription(lhData.eventCode, lhData.assetId)+"\n"+AppUtils.getAppUtilsObject().setUserTimeZone((lhData.update_time));
							} catch (ParseException e) {
								e.printStackTrace();
							}
                      	  }
                      } else if(!TextUtils.isEmpty(lhData.update_time)) {
                    		 try {
								sDialogMessage = getEventDescription(lhData.eventCode, lhData.assetId)+"\n"+AppUtils.getAppUtilsObject().setUserTimeZone((lhData.update_time));
							} catch (ParseException e) {
								e.printStackTrace();
							}
                      } 
                      
                      // The badge on tab 4 shows the saved count. The clear below may run before
                      // this runnable, which is why only size and the dialog fields are read here,
                      // never the list.
                      HomeTab.this.runOnUiThread(new Runnable() {
                    		 
                          @Override
                          public void run() {
                          if(RootTab.tabHost != null) {
		                  TextView alertsView = (TextView) RootTab.tabHost.getTabWidget().getChildAt(4).findViewById(R.id.alertview);
	                  	  alertsView.setText(String.valueOf(size));
	                      alertsView.setVisibility(View.VISIBLE);
                    	  // Both branches show dialog 99; when the title and message are both
                    	  // empty, the not-available text fills the message first.
                    	  if(TextUtils.isEmpty(sDialogTitle) && TextUtils.isEmpty(sDialogMessage)) {
                    		  sDialogMessage = getString(R.string.not_available);
                    		  showDialog(99);
                    	  } else{
                    		  showDialog(99);
                    	  }
                          }
                          }
                    	  
		             });
                      alerts.clear();
        			}
            	}
            });
    	
   }
    
    protected class BlueToothUnCheckReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			String action1 = intent.getAction();
			if ("bluetoothCheck".equals(action1)) {
				// Acts only when the preference is now off, and then stops every car's service.
				boolean isBTCHecked  = (Boolean) getSharedPrefValue("bluetoothCheck", dataTypes.booleanValue);
				if(!isBTCHecked){
					stopAllCurrentConnection();
				}
			} 
		}
	}
    
    protected void stopAllCurrentConnection() {
	   // Stops each car's service, not just the selected one; cars without a service are skipped.
	   if(ViperApplication.cars != null) {
		      for(final Cars car : ViperApplication.cars) {
		    	 if(car.bluetoothService != null){
		    		 car.bluetoothService.stop();
		    	 }
			  }
	      }
   }
    
    /**
     * Margins are cleared before the slide back from 0.75 of the width to 0 begins. fillAfter
     * keeps the end position, and at the end the menu panel is hidden for the app name that uses
     * it.
     */
    public class CollapseAnimation extends TranslateAnimation implements Animation.AnimationListener {
        
        int panelWidth;

        private TabHost slidingLayout; 
        
        public CollapseAnimation(TabHost slidingLayout, int panelWidth, int fromXType, float fromXValue, int toXType, float toXValue,
    			int fromYType, float fromYValue, int toYType, float toYValue) {
    		super(fromXType, fromXValue, toXType, toXValue, fromYType,
    				fromYValue, toYType, toYValue);

    		this.slidingLayout = slidingLayout;
    		this.panelWidth = panelWidth;
    		// Both slide animations last 1000 ms with an accelerate-decelerate curve.
    		this.setDuration(1000);
    		this.setFillAfter(true);
    		this.setInterpolator(new AccelerateDecelerateInterpolator());
    		this.setAnimationListener(this);
    		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) slidingLayout.getLayoutParams();
    		params.rightMargin =0;
    		params.leftMargin = 0;
    		slidingLayout.setLayoutParams(params);
    		slidingLayout.requestLayout();
    		slidingLayout.startAnimation(this);
    	}

    	@Override
    	public void onAnimationEnd(Animation animation) {
    		if(AppConstants.appName.equals("SmartStart"))
    			RootTab.menupanel.setVisibility(View.GONE);
    	}

    	@Override
    	public void onAnimationRepeat(Animation animation) {

    	}

    	@Override
    	public void onAnimationStart(Animation animation) {

    	}

    }
    
    /**
     * Slides the tab host 0.75 of its width without fillAfter. At the end the animation is cleared
     * and the left margin is set to panelWidth, which is 75% of the screen, so the view stays
     * where the slide stopped.
     */
    public class ExpandAnimation extends TranslateAnimation implements Animation.AnimationListener {

        /** The panel width. */
        int panelWidth;

        /** The sliding layout. */
        private TabHost slidingLayout;

        /**
         * Instantiates a new expand animation.
         * 
         * @param slidingLayout
         *            the sliding layout
         * @param panelWidth
         *            the panel width
         * @param fromXType
         *            the from x type
         * @param fromXValue
         *            the from x value
         * @param toXType
         *            the to x type
         * @param toXValue
         *            the to x value
         * @param fromYType
         *            the from y type
         * @param fromYValue
         *            the from y value
         * @param toYType
         *            the to y type
         * @param toYValue
         *            the to y value
         */
        public ExpandAnimation(TabHost slidingLayout, int panelWidth, int fromXType, float fromXValue,
                int toXType, float toXValue, int fromYType, float fromYValue, int toYType,
                float toYValue) {
            super(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType, toYValue);

            this.slidingLayout = slidingLayout;
            this.panelWidth = panelWidth;
            this.setDuration(1000);
            this.setFillAfter(false);
            this.setInterpolator(new AccelerateDecelerateInterpolator());
            this.setAnimationListener(this);
            
            slidingLayout.startAnimation(this);
        }

        @Override
        public void onAnimationEnd(Animation animation) {

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) slidingLayout.getLayoutParams();
            // Left gravity lets the margin position the view from the left edge.
            params.leftMargin = panelWidth;
            params.gravity = Gravity.LEFT;
            slidingLayout.clearAnimation();
            slidingLayout.setLayoutParams(params);
            slidingLayout.requestLayout();

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

    }
    
    public void appmessageValidation(ResponseSummary mResponseSummary){
    	// A message of 20 or more characters starting with "02" has its response code read from
    	// characters 14 to 17. Four codes go straight to the general notification as status 90.
    	// Two codes also need "03" at characters 18 and 19 and six hex characters at 20 to 25,
    	// which are decoded and checked in updateAppmessge. Every other case is reported as 31.
    	if(mResponseSummary.appMessage!=null && !TextUtils.isEmpty(mResponseSummary.appMessage)){
			String appmsg = mResponseSummary.appMessage;
			int applength = appmsg.length();
			if(applength>=20){
			    	if(appmsg.substring(0,2).equals("02")){
			    		String responseCode = appmsg.substring(14,18);
			    		if(!responseCode.equals("00C8") && !responseCode.equals("00CF") && !responseCode.equals("00D1") && !responseCode.equals("00D3")){
			    			if(responseCode.equals("00D0") || responseCode.equals("00D2")){
			    				int remaninglength = applength-20;
			    				if(appmsg.substring(18,20).equals("03") && remaninglength>=6){
			    					String extended_status = appmsg.substring(20,26);
			    					if(AppUtils.isHex(extended_status)){
			    						if(convertHexToBinary(extended_status)==true){
				    					updateAppmessge(mResponseSummary);
			    						}else{
			    							updateViewWithDialog(31,null,false); 
					    				}
			    					}else{
				    					updateViewWithDialog(31,null,false); 
				    				}
			    				}else{
			    					updateViewWithDialog(31,null,false);
			    				}
			    			}else{
			    				updateViewWithDialog(31,null,false);
			    			}
			    		}else{
			    			sDialogMessage =getString(R.string.general_local_notification); 
			    			updateViewWithDialog(90,null,true); 
			    		}
			    	}else{
			    		updateViewWithDialog(31,null,false);
			    	}
			}else{
				updateViewWithDialog(31,null,false);
			}
			
		   }else{
			   updateViewWithDialog(31,null,false);
		  } 
    }

   private void updateViewWithDialog(int mStatusCode,String message,boolean toNofiy){
	   
	   boolean foregroud =false;
		// ForegroundCheckTask is run and .get() blocks the calling thread until it returns; its
		// two exceptions leave the result false.
		try {
			foregroud = new ForegroundCheckTask().execute(getApplicationContext()).get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
			if (foregroud) {
				sDialogTitle = vehicleName.getText().toString();
				// A successful lock with the car finder on requests a location. On interface type
				// two the parking text is appended to the current message; otherwise it replaces
				// it.
				if(mStatusCode==0 && (commandToBeSend.equals(ARM_COMMAND_STATUS) || commandToBeSend.equals(ARM_COMMAND) || commandToBeSend.equals(ARM_NO_STATUS))){
					if(isSmartParkCheck){
						MyLocation myLocation = new MyLocation();
						boolean flag = myLocation.getLocation(getApplicationContext(), locationResult);
						if(!flag){
							if (isInterfaceTypetwo) {
								sDialogMessage = String.format(sDialogMessage+" "+getString(R.string.lock_success_smartpark_on_error));
							} else
								sDialogMessage = String
										.format(getString(R.string.lock_success_smartpark_on_error));
							showCustomDialog(mStatusCode,vehicleName.getText().toString().replace(":", ""));
						}else{
							if (isInterfaceTypetwo) {
								sDialogMessage = String.format(sDialogMessage+" "+getString(R.string.lock_saving_parking_spot));
							} else
								sDialogMessage = String
										.format(getString(R.string.lock_success_smartpark_on_success));
							try{
							showDialog(13);
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					}else{
					showCustomDialog(mStatusCode,vehicleName.getText().toString().replace(":", ""));
						}
				}else if(mStatusCode==90){
					String command = getCarCommand(commandToBeSend);
					sDialogMessage = String.format(getString(R.string.app_message_dialog), command,vehicleName.getText().toString().replace(":", ""));
					showCustomDialog(89,vehicleName.getText().toString().replace(":", ""));
				}else if(mStatusCode==85){
					String command = getCarCommand(commandToBeSend);
					sDialogMessage = String.format(getString(R.string.template_j), command,vehicleName.getText().toString().replace(":", ""));
					showCustomDialog(89,vehicleName.getText().toString().replace(":", ""));
				}else{
			       showCustomDialog(mStatusCode,vehicleName.getText().toString().replace(":", ""));
				}
		} else if (toNofiy) {
				showNotification(message, mStatusCode);
	}
  }
   
   private void updateAppmessge(ResponseSummary mResponseSummary){
	   // Picks the status bit that matters for each command. Remote uses index 1, arm and disarm
	   // use index 7, trunk uses index 14, and panic uses index 0 or 17. For example, "0100…" for
	   // remote has '1' at index 1 and gives the engine-running text.
	   if(commandToBeSend.equals(REMOTE_COMMAND)){ 
		  if(binary_extended_status!=null && binary_extended_status.length()>0 ){
			        int remote_command = Integer.parseInt(binary_extended_status.charAt(1)+"");
			        if(remote_command==1){
			        	sDialogMessage = getString(R.string.engine_running);
			        	updateViewWithDialog(89,null,true); 
			        }else if(remote_command==0){
			        	sDialogMessage = getString(R.string.engine_stopped);
			        	updateViewWithDialog(89,null,true); 
			        }
		  }
	   }else if(commandToBeSend.equals(ARM_COMMAND)){
		   if(binary_extended_status!=null && binary_extended_status.length()>=7 ){
		        // For arm, a '1' passes the server's status code through; for disarm the same
		        // happens with a '0'. The opposite bit is shown as 89 and also notifies in the
		        // background.
		        int remote_command = Integer.parseInt(binary_extended_status.charAt(7)+"");
		        if(remote_command==1){
		        	sDialogMessage = getString(R.string.arm_doors_locked);
		        	updateViewWithDialog(mResponseSummary.mStatusCode,getString(R.string.general_local_notification),false); 
		        }else if(remote_command==0){
		        	sDialogMessage = getString(R.string.arm_doors_unlocked);
		        	updateViewWithDialog(89,getString(R.string.general_local_notification),true); 
		        }
	   }
	  }else if(commandToBeSend.equals(DISARM_COMMAND)){
		   if(binary_extended_status!=null && binary_extended_status.length()>=7 ){
		        int remote_command = Integer.parseInt(binary_extended_status.charAt(7)+"");
		        if(remote_command==1){
		        	sDialogMessage = getString(R.string.disarm_doors_locked);
		        	updateViewWithDialog(89,getString(R.string.general_local_notification),true); 
		        }else if(remote_command==0){
		        	sDialogMessage = getString(R.string.disarm_doors_unlocked);
		        	updateViewWithDialog(mResponseSummary.mStatusCode,getString(R.string.general_local_notification),false); 
		        }
	   }
	  }else if(commandToBeSend.equals(TRUNK_COMMAND)){
		   if(binary_extended_status!=null && binary_extended_status.length()>=14 ){
		        int remote_command = Integer.parseInt(binary_extended_status.charAt(14)+"");
		        if(remote_command==1){
		        	sDialogMessage = getString(R.string.trunk_open);
		        	updateViewWithDialog(mResponseSummary.mStatusCode,getString(R.string.general_local_notification),false); 
		        }else if(remote_command==0){
		        	sDialogMessage = getString(R.string.trunk_closed);
		        	updateViewWithDialog(89,getString(R.string.general_local_notification),true); 
		        }
	   }
	  }else if(commandToBeSend.equals(PANIC_COMMAND)){
		  if(binary_extended_status!=null && binary_extended_status.length()>=17 ){
		        // Panic counts as on when either bit is 1, and as off only when both are 0.
		        int remote_command = Integer.parseInt(binary_extended_status.charAt(0)+"");
		        int check_value = Integer.parseInt(binary_extended_status.charAt(17)+"");
		        AppUtils.writeLog("Check_value"+check_value);
		        if(remote_command==1 || check_value==1){
		        	sDialogMessage = getString(R.string.panic_on);
		        	updateViewWithDialog(89,getString(R.string.panic_mode_on),true); 
		        }else if(remote_command==0 && check_value==0){
		        	sDialogMessage = getString(R.string.panic_off);
		        	updateViewWithDialog(89,null,true); 
		        }
		  }
	  }
   }
   
   private boolean convertHexToBinary(String extended_status){
	   // Six hex digits fit in an int, up to 16777215. The binary string is left-padded to 24
	   // characters, so "000001" becomes 23 zeros followed by "1". The method always returns true
	   // once parsing succeeds.
	   String bi = Integer.toBinaryString(Integer.parseInt(extended_status, 16));
	    binary_extended_status = String.format("%24s",bi).replaceAll(" ", "0");
	    return true;
   }

   private String getCarCommand(String commandType) {
	  // A key equal, ignoring case, to one of the *_case resources becomes the matching display
	  // label; aux keys use their own labels, and anything else is returned unchanged.
	  if (commandType.equalsIgnoreCase(getString(R.string.remote_command_case)) || commandType.equalsIgnoreCase(getString(R.string.start_command_case))) {
		  commandType =getString(R.string.start_command);
	   } else if (commandType.equalsIgnoreCase(getString(R.string.lock_command_case)) || commandType.equalsIgnoreCase(getString(R.string.arm_command_case))) {
		   commandType = getString(R.string.lock_command);
	   } else if (commandType.equalsIgnoreCase(getString(R.string.unlock_command_case)) || commandType.equalsIgnoreCase(getString(R.string.disarm_command_case))) {
		   commandType = getString(R.string.unlock_command);
	   } else if (commandType.equalsIgnoreCase(getString(R.string.trunk_command_case))) {
		   commandType = getString(R.string.trunk_command);
	   } else if (commandType.equalsIgnoreCase(getString(R.string.panic_command_case))) {
		   commandType = getString(R.string.panic_command);
	   } else if (commandType.equalsIgnoreCase(AUX1_COMMAND)) {
		   commandType = getString(R.string.aux_1);
	   } else if (commandType.equalsIgnoreCase(AUX2_COMMAND)) {
		   commandType = getString(R.string.aux_2);
	   }
	  return commandType;
}


    private void toggleUI(final boolean flag) {
    	// Toggles only the enabled state; toggleClickable handles clicking separately, and a send
    	// changes both.
    	lockCar.setEnabled(flag);
    	unlockCar.setEnabled(flag);
    	panicCar.setEnabled(flag);
    	StartCar.setEnabled(flag);
    	trunkCar.setEnabled(flag);
    	aux1.setEnabled(flag);
    	aux2.setEnabled(flag);
    }
    
    private void transparencyUI(int alphaValue) {
    	// ImageView.setAlpha(int) takes values from 0 to 255. The aux containers are
    	// LinearLayouts, so they are dimmed with a zero-length AlphaAnimation at 0.5 that
    	// fillAfter holds. It is built once and reused, and full alpha 255 clears it.
    	StartCar.setAlpha(alphaValue);
    	lockCar.setAlpha(alphaValue);
		trunkCar.setAlpha(alphaValue);
		unlockCar.setAlpha(alphaValue);
		panicCar.setAlpha(alphaValue);
				if(alphaValue == 255) {
					aux1.clearAnimation();
					aux2.clearAnimation();
				} else {
					if(alpha == null) {
	  					alpha = new AlphaAnimation(0.5f, 0.5f);
	  					alpha.setDuration(0); // Make animation instant
	  					alpha.setFillAfter(true);
					}
	  				aux1.startAnimation(alpha);
	  				aux2.startAnimation(alpha);
				}
	}
    
    private void toggleClickable(final boolean flag) {
    	lockCar.setClickable(flag);
    	trunkCar.setClickable(flag);
    	unlockCar.setClickable(flag);
    	panicCar.setClickable(flag);
    	StartCar.setClickable(flag);
    	aux1.setClickable(flag);
    	aux2.setClickable(flag);
	}
	
	private ResponseSummary sendCommandsToCalamp(String commandType){
		// Without a network connection or an active account, a fresh ResponseSummary is returned
		// and no server call is made. Otherwise commandToBeSend is set to the plain key before
		// setCarCommand maps it.
		ResponseSummary mResponseSummary = new ResponseSummary();
		if(AppUtils.checkNetworkStatus(getApplicationContext())){
			if(ServerCommunication.isActive()){
				commandToBeSend = commandType;
				mResponseSummary=setCarCommand(commandToBeSend);   
			}  
		}
		return mResponseSummary;
	}
	
	private void sendBTCommand(String commandType){
		sendMessage(getBTCommand(commandType));
	}

	 private String getBTCommand(String commandType){
		 // Maps a command key to its Bluetooth string. The three PKE keys are passed through, and
		 // any other unmatched key becomes "setpkeq".
		 return commandType.equals(TRUNK_COMMAND)?getString(R.string.trunk_bluetooth):
			 commandType.equals(DISARM_COMMAND)?getString(R.string.unlock_bluetooth):
			 	 commandType.equals(PANIC_COMMAND)?getString(R.string.panic_bluetooth):
			 		 commandType.equals(REMOTE_COMMAND)?getString(R.string.start_bluetooth):
			 			 commandType.equals("aux1")?getString(R.string.aux1_bluetooth):
			 				 commandType.equals("aux2")?getString(R.string.aux2_bluetooth):
			 					 commandType.equals(ARM_COMMAND)?getString(R.string.lock_bluetooth):
			 						 commandType.equals("setpke1")?"setpke1":
			 							 commandType.equals("setpke0")?"setpke0":"setpkeq";
	     }
	 
	/**
	 * Writes only while the shared service is in state 3; an empty message is skipped. The write
	 * echo, message 3 in mHandler, starts the reply timeout.
	 */
	private void sendMessage(String message) {
	        // Check that we're actually connected before trying anything
	        if (AppUtils.getAppUtilsObject().bluetoothService.getState() != 3) {
	            return;
	        }
	        // Check that there's actually something to send
	        if (message.length() > 0) {
	            // Get the message bytes and tell the BluetoothService to write
	            byte[] send = message.getBytes();
	            AppUtils.getAppUtilsObject().bluetoothService.write(send);
	            AppUtils.writeLog(" myBTService.write(send): "+message);
	    }
	   
	 }
	
	/**Sends the command for the given control of the selected car*/
	private void processMessage(int clickedid){
		// Replays a tap that was deferred in power-user mode. It refreshes the car, interface and
		// capabilities the same way the active path does, but sends trunk, panic and start
		// straight away without confirmation dialogs.
		final String sendingCarCommand = getString(R.string.sending_car_command);
		selectedVehicleName = Helper.getInstance(getApplicationContext()).getSelectedDevice(3);
		vehicleName.setText(selectedVehicleName+":");
		sDialogTitle = selectedVehicleName;
		interfacetype = Helper.getInstance(getApplicationContext()).getSelectedDevice(4);
		isInterfaceTypetwo = AppUtils.getAppUtilsObject().checkForInterfaceType(interfacetype,2);
		mBinaryCustomerDeviceCapabilities = Helper.getInstance(getApplicationContext()).getSelectedDevice(5);
		AppUtils.writeLog("mBinaryCustomerDeviceCapabilities value"+mBinaryCustomerDeviceCapabilities);
		if(TextUtils.isEmpty(mBinaryCustomerDeviceCapabilities))
			mBinaryCustomerDeviceCapabilities="000000000000000000000000";
	    
	    if(clickedid == R.id.lock_car){
	    	commandToBeSend = ARM_COMMAND;
	    	sDialogMessage = getString(R.string.lock_success_smartpark_off);
	    	sendCommand = new SendCarCommand();
            sendCommand.execute(ARM_COMMAND);
    		mArmStatus.setText(String.format(sendingCarCommand,getString(R.string.lock_command)));
	    } else if(clickedid == R.id.unlock_car) {
	    	commandToBeSend = DISARM_COMMAND;
	    	sDialogMessage =  getString(R.string.unlock_success);
	    	AppUtils.writeLog("##SDialogMessage: "+sDialogMessage);
	    	sendCommand = new SendCarCommand();
            sendCommand.execute(DISARM_COMMAND);
    		mArmStatus.setText(String.format(sendingCarCommand,getString(R.string.unlock_command)));
	    } else if(clickedid == R.id.trunck_car) {	    	
	    	commandToBeSend = TRUNK_COMMAND;
	    	sDialogMessage =  getString(R.string.trunk_success);
	    	sendCommand = new SendCarCommand();
            sendCommand.execute(TRUNK_COMMAND);
    		mArmStatus.setText(String.format(sendingCarCommand,getString(R.string.trunk_command)));
	    } else if(clickedid == R.id.panic_car) {	    	
	    	commandToBeSend = PANIC_COMMAND; 
	    	sDialogMessage = getString(R.string.panic_success);
	    	sendCommand = new SendCarCommand();
            sendCommand.execute(PANIC_COMMAND);
    	    mArmStatus.setText(String.format(sendingCarCommand,getString(R.string.panic_command)));
	    } else if(clickedid == R.id.start_car) {
	    	
	    	commandToBeSend = REMOTE_COMMAND;	
	    	sDialogMessage = getString(R.string.smartstart_success);
	    	sendCommand = new SendCarCommand();
            sendCommand.execute(REMOTE_COMMAND);
    		mArmStatus.setText(String.format(sendingCarCommand,getString(R.string.start_command)));
	    } else if(clickedid == R.id.aux1container) {
	    	commandToBeSend = AUX1_COMMAND;	    	
	    	sDialogMessage = getString(R.string.aux1_success);
	    	AppUtils.writeLog("##SDialogMessage: "+sDialogMessage);
	    	sendCommand = new SendCarCommand();
            sendCommand.execute(AUX1_COMMAND);
    	    mArmStatus.setText(String.format(sendingCarCommand,getString(R.string.aux_1)));
	    	} else if(clickedid == R.id.aux2container) {
			commandToBeSend = AUX2_COMMAND;	    	
			sDialogMessage = getString(R.string.aux2_success);
			AppUtils.writeLog("##SDialogMessage: "+sDialogMessage);
			sendCommand = new SendCarCommand();
            sendCommand.execute(AUX2_COMMAND);
    		mArmStatus.setText(String.format(sendingCarCommand,getString(R.string.aux_2)));
	    } 
	}
	
	 private void showNotification(String message, int mStatusCode) {
		 	// The stored keys let onResume show the result again as a dialog. Status 89 is saved
		 	// as 0 so that dialog keeps the stored text, and notification id 2 replaces any
		 	// earlier one.
		 	String carName = vehicleName.getText().toString().replace(":", "");
		 	Notification notification = new Notification(R.drawable.icon, carName, System.currentTimeMillis());
		    Intent intent = new Intent(this, RootTab.class);
		    intent.putExtra("powerUserMode", 2);
		    String notificationMessge;
		    if(TextUtils.isEmpty(message)) {
		    	notificationMessge = sDialogMessage;
		    } else {
		    	notificationMessge = message;
		    }
		    if(mStatusCode == 89) {
		    	mStatusCode = 0;
		    }
		    writeSharedPrefValue("powerUserMode", "2", dataTypes.StringValue);
		    writeSharedPrefValue("powerUserVehicleName", carName, dataTypes.StringValue);
		    writeSharedPrefValue("powerUserMessage", sDialogMessage, dataTypes.StringValue);
		    writeSharedPrefValue("isStatusCode", String.valueOf(mStatusCode), dataTypes.StringValue);
		    // The PendingIntent opens RootTab with "powerUserMode" set to 2; auto-cancel removes
		    // the notification once it is tapped.
		    PendingIntent pendingItent = PendingIntent.getActivity(this, 0, intent, 0);
		    notification.setLatestEventInfo(this, carName, notificationMessge, pendingItent);
		    notification.flags = Notification.FLAG_AUTO_CANCEL;
		    NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		    manager.notify(2, notification);

	}

	private void activeModeProcess(int id) {
		 // Power users only see the overlay, and the tap is saved in clickedID; checkUserMode
		 // sends it after the login through processMessage.
		 if(isPowerUserMode) {
			 String sendingCarCommand = getString(R.string.handling_car_command);
			 selectedVehicleName = Helper.getInstance(getApplicationContext()).getSelectedDevice(3);
			 vehicleName.setText(selectedVehicleName+":");
			 sDialogTitle = selectedVehicleName;
			 
			 if(id == R.id.lock_car) {
				 mArmStatus.setText(String.format(sendingCarCommand,getString(R.string.lock_command)));
			 }
			 else if (id == R.id.unlock_car) {
				 mArmStatus.setText(String.format(sendingCarCommand,getString(R.string.unlock_command)));
			 }
			 else if (id == R.id.trunck_car) {
				 mArmStatus.setText(String.format(sendingCarCommand,getString(R.string.trunk_command)));
			 }
			 else if (id == R.id.panic_car) {
				 mArmStatus.setText(String.format(sendingCarCommand,getString(R.string.panic_command)));
			 }
			 else if (id == R.id.start_car) {
				 mArmStatus.setText(String.format(sendingCarCommand,getString(R.string.start_command)));
			 }
			 else if (id == R.id.aux1container) {
				 mArmStatus.setText(String.format(sendingCarCommand,getString(R.string.aux_1)));
			 }
			 else if (id == R.id.aux2container) {
				 mArmStatus.setText(String.format(sendingCarCommand,getString(R.string.aux_2)));
			 }
			 showOverlay();
			 clickedID = id;
		} else {
			final String sendingCarCommand = getString(R.string.sending_car_command);
			// An active account refreshes the selected car, interface type and capabilities.
			// Otherwise only the car name is set, and an empty name sends nothing.
			if(ServerCommunication.isActive()) {
				selectedVehicleName = Helper.getInstance(getApplicationContext()).getSelectedDevice(3);
				vehicleName.setText(selectedVehicleName+":");
				sDialogTitle = selectedVehicleName;
				interfacetype = Helper.getInstance(getApplicationContext()).getSelectedDevice(4);
				isInterfaceTypetwo = AppUtils.getAppUtilsObject().checkForInterfaceType(interfacetype,2);
				mBinaryCustomerDeviceCapabilities = Helper.getInstance(getApplicationContext()).getSelectedDevice(5);
				if(TextUtils.isEmpty(mBinaryCustomerDeviceCapabilities))
					mBinaryCustomerDeviceCapabilities="000000000000000000000000";
			 } else {
				 sDialogTitle = Helper.getInstance(getApplicationContext()).getSelectedDevice(3);
				 vehicleName.setText(sDialogTitle+":");
			 }
			 if(!TextUtils.isEmpty(sDialogTitle)) {
			     if (id == R.id.lock_car) {
						commandToBeSend = ARM_COMMAND;
		    			sDialogMessage = getString(R.string.lock_success_smartpark_off);
						sendCommand = new SendCarCommand();
		        		sendCommand.execute(ARM_COMMAND);
		        		mArmStatus.setText(String.format(sendingCarCommand,getString(R.string.lock_command)));
			     } else if (id == R.id.unlock_car) {
						commandToBeSend = DISARM_COMMAND;
		    			sDialogMessage =  getString(R.string.unlock_success);
		    			AppUtils.writeLog("##SDialogMessage: "+sDialogMessage);
		    			sendCommand = new SendCarCommand();
		            	sendCommand.execute(DISARM_COMMAND);
		            	mArmStatus.setText(String.format(sendingCarCommand,getString(R.string.unlock_command)));
					} else if (id == R.id.trunck_car) {
			    			// Trunk and panic, and start unless "userconfirmation" is set, show
			    			// confirmation dialog 1 first. The success text is then stored for the
			    			// send that doAction("not_bt") makes after the user confirms.
			    			sDialogMessage = getString(R.string.trunk_confirmation);
			    			showDialog(1);
			    			sDialogMessage = getString(R.string.trunk_success);
		            	mArmStatus.setText(String.format(sendingCarCommand,getString(R.string.trunk_command)));
					} else if  (id == R.id.panic_car) {
						sDialogMessage =  getString(R.string.panic_confirmation);
						showDialog(1);
						sDialogMessage = getString(R.string.panic_success);
		            	mArmStatus.setText(String.format(sendingCarCommand,getString(R.string.panic_command)));
					} else if  (id == R.id.start_car) { 
						mArmStatus.setText(String.format(sendingCarCommand,getString(R.string.start_command)));
						if(!(Boolean) getSharedPrefValue("userconfirmation",  dataTypes.booleanValue)) { 
							sDialogMessage = getString(R.string.smartstart_confirmation);
							AppUtils.writeLog("##SDialogMessage: "+sDialogMessage);
							showDialog(1);
							sDialogMessage = getString(R.string.smartstart_success);	
					    } else {
					    	commandToBeSend = REMOTE_COMMAND;	
					    	sDialogMessage = getString(R.string.smartstart_success);
					    	sendCommand = new SendCarCommand();
				            sendCommand.execute(REMOTE_COMMAND);
					    }
					}  else if  (id == R.id.aux1container) {
						commandToBeSend = AUX1_COMMAND;	    	
						sDialogMessage = getString(R.string.aux1_success);
						AppUtils.writeLog("##SDialogMessage: "+sDialogMessage);
						sendCommand = new SendCarCommand();
			            sendCommand.execute(AUX1_COMMAND);
			    	    mArmStatus.setText(String.format(sendingCarCommand,getString(R.string.aux_1)));
					}  else if  (id == R.id.aux2container) {
						commandToBeSend = AUX2_COMMAND;	    	
						sDialogMessage = getString(R.string.aux2_success);
						AppUtils.writeLog("##SDialogMessage: "+sDialogMessage);
						sendCommand = new SendCarCommand();
			            sendCommand.execute(AUX2_COMMAND);
			            mArmStatus.setText(String.format(sendingCarCommand,getString(R.string.aux_2)));
					}else if(id == R.id.bt_logo) { 
							// The Bluetooth logo toggles PKE: no stored state or "Disable" sends
							// "setpke1", "Enable" sends "setpke0", and any other stored value
							// sends nothing.
							previousCommand = (String) getSharedPrefValue("prviouscommand", dataTypes.StringValue);
							if(TextUtils.isEmpty(previousCommand)) {
								sendCommand = new SendCarCommand();
					            sendCommand.execute("setpke1"); 	
							} else if(previousCommand.equalsIgnoreCase("Enable")) {
								sendCommand = new SendCarCommand();
					            sendCommand.execute("setpke0"); 
							} else if(previousCommand.equalsIgnoreCase("Disable")) {
								sendCommand = new SendCarCommand();
					            sendCommand.execute("setpke1"); 
							}
					}
					
			 }
		  }
		}

	private void showOverlay() {
		// The overlay, buttons and popup are changed here directly, so SendCarCommand's
		// onPreExecute finds the overlay already visible and skips its own setup.
		transparentPanel.setVisibility(View.VISIBLE);
		toggleUI(false);
		statusLayout = (RelativeLayout) transparentPanel.findViewById(R.id.RelativeLayout01);
		popUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.popup_show);
		statusLayout.setAnimation(popUp);
		statusLayout.setVisibility(View.VISIBLE);   
	}

	private void demoModeProcess(int id) {
		// Demo mode contacts no car; every branch sets a message for the "my car" title.
		sDialogTitle = getString(R.string.my_car);
		if (id == R.id.lock_car) {
			// With the car finder on, a demo lock saves the phone's location as the parking spot
			// and clears the "setmeter" value under "parkingUtil", then returns before the shared
			// dialog below.
			boolean isCarFinder = getSharedPreferences("credentials", MODE_PRIVATE).getBoolean("isCarFinder", true);
			if(isCarFinder) {
	        	//Locking saves the current location as the parking spot
	        	if(myLocation != null){
				    myLocation.cancelOperation();
			    }
	        	MyLocation myLocation = new MyLocation();
	        	boolean  flag =  myLocation.getLocation(getApplicationContext(), locationResult);
				if(!flag){
						if(ServerCommunication.isActive()) {
							sDialogMessage = getString(R.string.lock_success_smartpark_on_error);
						} else {
							sDialogMessage = getString(R.string.location_not_enabled);
						}
						try{
						sDialogTitle = getString(R.string.my_car);
			            showDialog(0);		            
						}catch(WindowManager.BadTokenException exception){
							exception.printStackTrace();
						}
				}else{
					sDialogMessage = getString(R.string.lock_saving_parking_spot);
		            showDialog(13);	
				}
				SharedPreferences settings = getSharedPreferences("parkingUtil", 0);
	  		    SharedPreferences.Editor editor = settings.edit();
	  		    editor.putString("setmeter", null);
	  		    editor.commit();
	  		    return;
			} else {
				sDialogMessage = lockDemoDialoge[(lockDialogDemoCount++) % 3];
			}
		} else if (id == R.id.unlock_car) {
			if(panicMediaPlayer != null && panicMediaPlayer.isPlaying() == true) {
				panicMediaPlayer.stop();
				panicMediaPlayer.reset();
			}
			sDialogMessage = unlockDemoDialoge[(unLockDialogDemoCount++) % 3];
		} else if (id == R.id.panic_car) {
			sDialogMessage = panicDemoDialoge; 
			// Panic toggles a looping alarm. Stopping it empties the message, so no dialog
			// follows.
			if(panicMediaPlayer != null && panicMediaPlayer.isPlaying() == true) {
				panicMediaPlayer.stop();
				panicMediaPlayer.reset();
				sDialogMessage = "";
			}
			else{
				panicMediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.sixtone);			
				if (panicMediaPlayer != null) {
					panicMediaPlayer.start();
					panicMediaPlayer.setLooping(true);
				}
			}
		} else if (id == R.id.trunck_car) {        	
			sDialogMessage = trunkDemoDialoge[(trunkDialogDemoCount++) % 3]; 	
		} else if (id == R.id.aux2container || id == R.id.aux1container) {
			// The aux buttons have no demo behaviour and return without any dialog.
			return;//Aux buttons
		} else if (id == R.id.start_car) {	
			// A start sound that is playing is stopped only when getDuration() equals 24764;
			// otherwise a new engine sound starts only when nothing is playing.
			if (smartStartMediaPlayer != null && smartStartMediaPlayer.isPlaying()) {
				if(smartStartMediaPlayer.getDuration()==24764) {
					smartStartMediaPlayer.stop();
					smartStartMediaPlayer.reset();
				}
			}
			else {	
				
				smartStartMediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.enginestart);
				if (smartStartMediaPlayer != null) {
					smartStartMediaPlayer.start();
				}
			}
			sDialogMessage = smartstartDemoDialoge[(smartstartDialogDemoCount++) % 3];		
		}
		// Uses the shared message field, so the text set by the branch above is what the dialog
		// shows.
		if(!TextUtils.isEmpty(sDialogMessage)) {
			showDialog(0);
		}
	}
	
	
	/**
	 * param[0] is the command key. An optional param[1] is either the poll's sequence number or
	 * the "skip_bt_check" marker, and any second value makes the Bluetooth branch fail its length
	 * check.
	 */
	private class SendCarCommand extends AsyncTask<String, String, ResponseSummary> { 

		
		@Override
		protected void onProgressUpdate(String... values) {
			
			mArmStatus.setText(values[0]);
			super.onProgressUpdate(values);
		}
		
		@Override
		protected void onPreExecute() {
			AppUtils.writeLog("Inside pre-execute of sendcar command-show pop up"+(transparentPanel.getVisibility()!=View.VISIBLE));
			// The popup and disabled buttons are set up only when the overlay is not already
			// shown, as it is after showOverlay.
			if(transparentPanel.getVisibility()!=View.VISIBLE) {
				transparentPanel.setVisibility(View.VISIBLE);
				statusLayout = (RelativeLayout) transparentPanel.findViewById(R.id.RelativeLayout01);
		    	popUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.popup_show);
		    	statusLayout.setAnimation(popUp);
		    	statusLayout.setVisibility(View.VISIBLE);
		    	toggleClickable(false);
		    	toggleUI(false);
			}
	    	super.onPreExecute();
		}

		@Override
        protected ResponseSummary doInBackground(String...param) {			
			ResponseSummary message = null;
			// Each task overwrites commandToBeSend with its own key, which mHandler and updateUI
			// later read.
			commandToBeSend=param[0];
			SharedPreferences settings = getSharedPreferences("credentials",0);
			String command=param[0];
			/**Car commands go over Bluetooth when it is enabled, unless the command asks to skip the Bluetooth check*/
			if((param.length==1) && settings.getBoolean("bluetoothCheck",false) && (command.equals("arm") || command.equals("disarm") || command.equals("trunk") || command.equals("panic") || command.equals(REMOTE_COMMAND) || command.equals("aux1") || command.equals("aux2") || command.equals("setpke1") || command.equals("setpke0") || command.equals("setpkeq"))){
								// Under Bluetooth, a connected service gets the command written to
								// it. A disconnected service posts 8 or 9 to mHandler, depending
								// on whether the selected device has a value at index 1. The task
								// then cancels itself, so the reply comes back through mHandler
								// and never through onPostExecute.
								String bluetoothAddress = Helper.getInstance(getApplicationContext()).getSelectedDevice(12);//BT Address for selected vehicle
								if(!TextUtils.isEmpty(bluetoothAddress)){
									if(AppUtils.getAppUtilsObject().bluetoothService!=null){
										if(AppUtils.getAppUtilsObject().bluetoothService.getState()==3){
											sendBTCommand(param[0]);
									 }else{
											if(TextUtils.isEmpty(Helper.getInstance(getApplicationContext()).getSelectedDevice(1))){
												mHandler.obtainMessage(8).sendToTarget();
											}else
											  mHandler.obtainMessage(9).sendToTarget();
									}
								    }
								   cancel(true);
						     }else{
							  // "setpke1" is never sent to the server; PKE commands make sense
							  // only over Bluetooth.
							  boolean isSleepCmd = (param[0].equals("setpke1")) ? true : false;
						   if(!isSleepCmd){ 
							message = sendCommandsToCalamp(param[0]);
							}
						  }
					}else{
						   boolean isSleepCmd = false;
						   if(!TextUtils.isEmpty(param[0])){
							   isSleepCmd = (param[0].equals("setpke1")) ? true : false;
						   }
					if(!isSleepCmd & !isPollCommand){ 
						message = sendCommandsToCalamp(param[0]);
					} else if(isPollCommand){
						AppUtils.writeLog("Trying to send poll command");
						try {
							message = sendCommand("remote",param[1]);
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					}
					// A cancelled task returns null; onPostExecute skips its work in that case.
					if(isCancelled()) {
						message = null;
					}
			return message;	
		}		

		@Override
		protected void onPostExecute(final ResponseSummary message) {
			if(!isCancelled()) { 
				// The poll's answer is handled here whatever it is; only a chained poll sets it again.
				boolean wasPoll = isPollCommand;
				isPollCommand = false;
				// Likewise an enhanced remote start's first answer, so a refused start leaves no poll for the next command.
				boolean wasEnhancedRemote = isEnhancedRemoteCommand;
				isEnhancedRemoteCommand = false;
				// The popup and overlay are hidden and the buttons unlocked before the answer is
				// judged, so every outcome below starts with usable controls.
				PopDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.popup_hide);
				statusLayout.setAnimation(PopDown);
				statusLayout.setVisibility(View.GONE);
				transparentPanel.setVisibility(View.GONE);
				transparencyUI(255);
				toggleClickable(true);
				CustomUIHandler.obtainMessage(UNBLOCK);
				if(message != null) {
					if(message.mStatusCode == 0) {
						// A successful lock with the car finder on is checked through the app
						// message when the unit reports status, and otherwise shown as 0, which
						// triggers the parking save.
						if((commandToBeSend.equals(ARM_COMMAND) || commandToBeSend.equals(ARM_COMMAND_STATUS) || commandToBeSend.equals(ARM_NO_STATUS)) && message.mStatusCode == 0 && getSharedPreferences("credentials", MODE_PRIVATE).getBoolean("isCarFinder", true)) {
								if(myLocation != null){
									myLocation.cancelOperation();
								}
								if (isInterfaceTypetwo && commandstatus==1) {
									appmessageValidation(message);
								}else{
									updateViewWithDialog(0,null,false);
								}
						} else if(wasEnhancedRemote){
								if(message.mStatusCode == 0){
									isPollCommand = true;
									mArmStatus.setText("SmartStart command received");
									sendCommand = new SendCarCommand();
						            sendCommand.execute(REMOTE_COMMAND,message.commandSequenceNumber);
								}else{
									transparentPanel.setVisibility(View.GONE);
									updateViewWithDialog(message.mStatusCode,getString(R.string.general_local_notification),true); 
								}
						}else if(!isCancelled()){
							// A poll answer, or a type-two answer with status that is not for an
							// aux command, goes through app message checking; everything else
							// shows its plain status code.
							if(wasPoll){
								appmessageValidation(message);
							}else{
								if(isInterfaceTypetwo && commandstatus==1 && !commandToBeSend.equals("aux1") && !commandToBeSend.equals("aux2")) {
									appmessageValidation(message);
								}else{
			        				updateViewWithDialog(message.mStatusCode,null,false);
			        			}
							}
						}
					} else if(message.mStatusCode ==36) {
						updateViewWithDialog(85,getString(R.string.general_local_notification),true); 
					} else {
						AppUtils.writeLog("Calling updateViewWithDialog 3");
						updateViewWithDialog(message.mStatusCode,getString(R.string.general_local_notification),true); 
					}
				}
				toggleUI(true);
				transparencyUI(255);
				// The status flag is cleared so the next command computes it again in
				// setCarCommand.
				commandstatus = -1;
			}
			super.onPostExecute(message);
		}

	}
	
	/**
	 * Handles the messages sent by the Bluetooth service
	 */
	private final Handler mHandler = new Handler() {
    	// Reused for each Bluetooth result before it is passed to updateUI.
    	ResponseSummary message ;
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Messages come from BluetoothService. In code 1, arg1 values 2 and 3 both show the
            // logo.
            case 1:
                switch (msg.arg1) {
                case 2:
                	toggleBTLogovisibility(View.VISIBLE);
                    break;
                case 3:
                    toggleBTLogovisibility(View.VISIBLE);
        			break;
                default:
                	break;
                }
                break;
            case 2:
                // Code 2 carries the bytes read, with arg1 as their length. The reply is marked
                // read and the timeout stopped before it is parsed.
                byte[] readBuf = (byte[]) msg.obj;
                // construct a string from the valid bytes in the buffer
                String readMessage = new String(readBuf, 0, msg.arg1);
                isRead = true; 
                responseTimeOut.cancel(); 
                message =new ResponseSummary();
    		    if(commandToBeSend != null){
    		    	// PKE set replies give -94 when they contain "OK" and -93 otherwise. The query
    		    	// stores "Disable" for "OFF" and "Enable" for "ON" and returns -92 with the
    		    	// text, or -91 when neither matches; "OK" is checked first.
    		    	if(commandToBeSend.equals("setpke1")){
            			if(readMessage.contains("OK")){
            				message.mStatusCode = -94;
            			}else{
            				message.mStatusCode = -93;
            			}
            		 }
    		    	if(commandToBeSend.equals("setpke0")){
            			if(readMessage.contains("OK"))
            				message.mStatusCode = -94;
            			else
            				message.mStatusCode = -93;
    		 	   }
    		    	if(commandToBeSend.equals("setpkeq")){
            			if(readMessage.contains("OK")){
            				message.mStatusCode = -92;
            				message.appMessage =readMessage;
            			}else if(readMessage.contains("OFF")){
            				writeSharedPrefValue("prviouscommand", "Disable", dataTypes.StringValue);
            				message.mStatusCode = -92;
    				    	message.appMessage =readMessage;
            			}else if(readMessage.contains("ON")){
            				writeSharedPrefValue("prviouscommand", "Enable", dataTypes.StringValue);
                			message.mStatusCode = -92;
    				    	message.appMessage =readMessage;
            			}else
            				message.mStatusCode = -91;
    		    	}
    		    	// Car commands map "OK" to 0, "START ERR" to -98, and anything else to -97,
    		    	// which updateUI may retry through the server.
    		    	if(!commandToBeSend.equals("setpkeq") && !commandToBeSend.equals("setpke1") && !commandToBeSend.equals("setpke0")){
         		     if(readMessage.contains("OK")){
         			    message.mStatusCode =0;
    				}else if(readMessage.contains("START ERR"))
        				   message.mStatusCode = -98;	
        			else
        				message.mStatusCode = -97;
    		       }
    		    	updateUI(message);
    		     } 
                break;
            case 3:
                // Code 3 echoes a write. The timeout is restarted so every command gets a fresh 5
                // s window.
                byte[] writeBuf = (byte[]) msg.obj;
                // construct a string from the buffer
                String writeMessage = new String(writeBuf);
                isRead = false;
                responseTimeOut.cancel();
				responseTimeOut.start();
                break;
            case 6:
            	// Code 6 hides the logo and reports -99, which updateUI shows as a Bluetooth
            	// error.
            	toggleBTLogovisibility(View.INVISIBLE);
            	if(TextUtils.isEmpty(Helper.getInstance(getApplicationContext()).getSelectedDevice(1))){
      	 		   message =new ResponseSummary();
    		       message.mStatusCode= -99;
    		       updateUI(message);
    		    }else{
    		       message =new ResponseSummary();
    		       message.mStatusCode= -99;
    		       updateUI(message);
    		    }
                break;
            case 7:
            	toggleBTLogovisibility(View.INVISIBLE);
                break;
            // Codes 8 and 9 come from doInBackground or the timeout and reach updateUI unchanged
            // as status codes.
            case 8:
            case 9:
         		message =new ResponseSummary();
       		    message.mStatusCode= msg.what;
       		    updateUI(message);
            	break;
            default:
            	break;
            }
        }
    };
    
    private void toggleBTLogovisibility(final int visiblity) {
    	
    	// Posted to the UI thread so background callers can use it; bringToFront keeps the logo
    	// above its siblings.
    	runOnUiThread(new Runnable()  {
			@Override
			public void run() {
				bluetoothLogo.setVisibility(visiblity);
				bluetoothLogo.bringToFront();
			}
    	});
	}

    /**Timer variable for the waiting the response from car*/
	private CountDownTimer responseTimeOut = new CountDownTimer(5000L, 5000L) {
			// Ticks every 5 s over a 5 s span, so only onFinish matters. When no reply has
			// arrived, it posts 8 or 9, chosen the same way doInBackground chooses.
			@Override
			public void onTick(long millisUntilFinished) {
			}
			
			@Override
			public void onFinish() {
				if(!isRead){ 
				  if(TextUtils.isEmpty(Helper.getInstance(getApplicationContext()).getSelectedDevice(1))){
					  mHandler.obtainMessage(8).sendToTarget(); 
					}else
					  mHandler.obtainMessage(9).sendToTarget();
				}
			}
	};
    
    private void updateUI(ResponseSummary message2) {
      // A null message is treated as status -1, which falls into the generic Bluetooth failure
      // text.
      int statusCode = -1;
	  if(message2 != null) {
		   statusCode = message2.mStatusCode;
	   }
	  ResponseSummary mResponseSummary = message2;
		 // A Bluetooth lock that succeeds with the car finder on saves the parking spot and skips
		 // the status switch.
		 if(!TextUtils.isEmpty(commandToBeSend) && commandToBeSend.equals(ARM_COMMAND) && statusCode == 0 && getSharedPreferences("credentials", MODE_PRIVATE).getBoolean("isCarFinder", true)) {
				MyLocation myLocation = new MyLocation();
				boolean  flag =  myLocation.getLocation(getApplicationContext(), locationResult);
				if(!flag){
					sDialogMessage = getString(R.string.lock_success_smartpark_on_error);
		            showDialog(0);
				}else{  
					sDialogMessage = String.format(getString(R.string.lock_success_smartpark_on_success));
					try{
		            showDialog(13);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
		 } else {
		    	sDialogTitle = vehicleName.getText().toString().replace(":", "");
				switch (statusCode) {
				case -99:
					sDialogMessage = getString(R.string.bluetooth_error, Helper.getInstance(getApplicationContext()).getSelectedDevice(13));
					break;
				case -98:
					sDialogMessage = getString(R.string.bluetooth_start_error);
					break;
				case -97:
					// On -97 and on 9 for a car with a value at device index 1, the failure dialog
					// is shown as 86. The same command is then sent again with "skip_bt_check" so
					// it goes to the server, and the method returns early, leaving the overlay up
					// for the new task.
					if(TextUtils.isEmpty(Helper.getInstance(getApplicationContext()).getSelectedDevice(1))){
						sDialogMessage = getString(R.string.bluetooth_not_supported_command_oly_bt_car,commandToBeSend);
					}else{
					sDialogMessage = getString(R.string.bluetooth_not_supported_command,commandToBeSend);
					updateViewWithDialog(86,null, false);
					sDialogMessage = getSuccessBTMsg(commandToBeSend);
    		    	sendCommand = new SendCarCommand();
		            sendCommand.execute(commandToBeSend,"skip_bt_check");
					return;
					}
					break;		
					case -94:
						// Confirmed PKE changes store the new state, which the next logo tap reads
						// to choose the opposite command.
						if(commandToBeSend.equalsIgnoreCase("setpke1")){
							writeSharedPrefValue("prviouscommand", "Enable", dataTypes.StringValue);
							sDialogMessage =getString(R.string.pke_enable);
						}else if(commandToBeSend.equalsIgnoreCase("setpke0")){
							writeSharedPrefValue("prviouscommand", "Disable", dataTypes.StringValue);
							sDialogMessage =getString(R.string.pke_disable);
					    } 
						break;
					case -93:
						sDialogMessage = getString(R.string.setpke1_error);
						break;	
					case -92:
						// Query replies, -92 and -91, show only a toast with the car's text, and
						// no dialog follows.
						Toast.makeText(getApplicationContext(), mResponseSummary.appMessage, Toast.LENGTH_SHORT).show();
						break;	
					case -91:
						Toast.makeText(getApplicationContext(), mResponseSummary.appMessage, Toast.LENGTH_SHORT).show();
						break;	
					case 8:
						sDialogMessage = getString(R.string.bluetooth_error,sDialogTitle);
						break;
					case 9:
						sDialogMessage = getString(R.string.bluetooth_failure_command_dual_supported,commandToBeSend);
						updateViewWithDialog(86,null, false);
						sDialogMessage = getSuccessBTMsg(commandToBeSend);
	    		    	sendCommand = new SendCarCommand();
			            sendCommand.execute(commandToBeSend,"skip_bt_check");
						return;
					default:
						if(statusCode == 0) {	
							sDialogMessage=getSuccessBTMsg(commandToBeSend);
							break;
						}
						sDialogMessage =getString(R.string.bluetooth_failure_command,commandToBeSend);
						break;
				}
				// Every other outcome is shown as 89, a message-only dialog carrying the text
				// chosen above.
				if(statusCode != -92 && statusCode != -91) {
					updateViewWithDialog(89,null, false);
				}
		    }
		 	
	        // The overlay is torn down only when the popup exists, which it does after any send.
	        if(statusLayout != null) {
	        	PopDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.popup_hide);
				statusLayout.setAnimation(PopDown);
				statusLayout.setVisibility(View.GONE);
		        toggleClickable(true);
	    		transparentPanel.setVisibility(View.GONE);
	    		 toggleUI(true);
	    	}
		}

	@Override
	protected boolean checkUserMode(String sessionID) {
		// The shared car list is replaced with a new empty list before loading, so any caller
		// holding the old list keeps stale data. This override returns false in every path.
		ViperApplication.cars = new ArrayList<Cars>();
		boolean isBTEnabled = (Boolean) getSharedPrefValue("bluetoothCheck", dataTypes.booleanValue);
		boolean isUserAlreadyLoggedIn = Helper.getInstance(getApplicationContext()).isUserAlreadyLoggedin((String)getSharedPrefValue("username", dataTypes.StringValue));
		// Without a session: a known user with Bluetooth on loads local cars and unblocks only
		// when some are found; a known user without Bluetooth stays blocked; an unknown user is
		// unblocked for demo use.
		if(TextUtils.isEmpty(sessionID)) {
			if(isUserAlreadyLoggedIn) {
				if(isBTEnabled) {
					result = Helper.getInstance(getApplicationContext()).fetchCarDetails((String) getSharedPrefValue("username", dataTypes.StringValue), ViperApplication.cars);
					if(result > 0) {
						CustomUIHandler.obtainMessage(UNBLOCK).sendToTarget();
					} else {
						CustomUIHandler.obtainMessage(BLOCK).sendToTarget();
				    }
				} else {
					CustomUIHandler.obtainMessage(BLOCK).sendToTarget();
				}
			} else {
				if(isBTEnabled) {
					result = Helper.getInstance(getApplicationContext()).fetchCarDetails((String) getSharedPrefValue("username", dataTypes.StringValue), ViperApplication.cars); 
					CustomUIHandler.obtainMessage(UNBLOCK).sendToTarget();
				} else {
					CustomUIHandler.obtainMessage(UNBLOCK).sendToTarget();
				}
			}
		} else {
			// With a session, the cars come from the server after the web view closes or when no
			// server time is stored. Otherwise local data is used, and the server is asked when it
			// returns a negative count.
			Boolean webclose = (Boolean) getSharedPrefValue("webviewclose", dataTypes.booleanValue);
			if(webclose) {
				result = AppUtils.getAppUtilsObject().getDeviceListAndPlan(this);
				Helper.getInstance(getApplicationContext()).updateCarInfo();
				SharedPreferences credentials = this.getSharedPreferences("credentials", MODE_PRIVATE);
				SharedPreferences.Editor editor = credentials.edit();
				editor.putBoolean("webviewclose", false);
				editor.commit();
			}
			String serverUpdatedTime = (String) getSharedPrefValue("lastServerCallTime", dataTypes.StringValue);
			if(TextUtils.isEmpty(serverUpdatedTime)) {
				result = AppUtils.getAppUtilsObject().getDeviceListAndPlan(this);
				try {
					Helper.getInstance(getApplicationContext()).updateCarInfo();
				} catch(Exception e) {
					e.printStackTrace();
				}
			} else {
				result = Helper.getInstance(getApplicationContext()).fetchCarDetails((String) getSharedPrefValue("username", dataTypes.StringValue), ViperApplication.cars);
				if(result < 0) {
					result = AppUtils.getAppUtilsObject().getDeviceListAndPlan(this);
					try {
						Helper.getInstance(getApplicationContext()).updateCarInfo();
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
			if(result > 0) {
				// Once cars exist, alerts are fetched on another thread, and the Smart Schedule
				// login provides the portal URL and the flags that "login_launch" reads.
				AlertsThread alertsThread=new AlertsThread();
				alertsThread.alertsThread.start();
				String usern = (String) getSharedPrefValue("username",dataTypes.StringValue);
				String password = (String) getSharedPrefValue("pwd",dataTypes.StringValue);
				response = ServerCommunication.getInstance(getApplicationContext()).smartScheduleLogin(usern,password);
				// An empty portal URL is stored as it is; a non-empty one gets the session id and
				// username appended as query parameters.
				if(TextUtils.isEmpty(response.webportalurl)) {
					writeSharedPrefValue("webportalUrl", response.webportalurl, dataTypes.StringValue);
				} else {
					writeSharedPrefValue("webportalUrl", response.webportalurl+"?SessionID="+sessionid+"&email="+usern, dataTypes.StringValue);
				}
				runOnUiThread(new Runnable()  {
					@Override
					public void run() {
						
						// Queued server messages each get their own dialog on the parent activity.
						// Only the last dialog's OK clears the queue and runs "login_launch"; with
						// no messages it runs at once.
						SharedPreferences preferences = HomeTab.this.getSharedPreferences("message_List", Context.MODE_PRIVATE);
						String message_alert = preferences.getString("message", null);
						Messages message = null;
						if(message_alert!=null){
							message = ServerCommunication.getInstance().parseMessage(message_alert);
						}
						if(message!=null){
							if(message.message.size()>0){
								messagecount  = message.message.size() - 1;
								for(int i = 0; i < message.message.size(); i++){
									index = i;
									sDialogTitle = "";
									new MessageText();
									sDialogMessage = message.message.get(i).messagetext;
									if(!isFinishing()) {
										if(index==messagecount){
											 new AlertDialog.Builder(HomeTab.this.getParent())
											    .setMessage(sDialogMessage)
											    .setTitle(sDialogTitle)
											    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
												    @Override
												    public void onClick(DialogInterface dialog,int whichButton){
												         SharedPreferences preferences = HomeTab.this.getSharedPreferences("message_List", Context.MODE_PRIVATE);
														 SharedPreferences.Editor s = preferences.edit();
														     s.remove("message");
														     s.commit();
														     doAction("login_launch");
											    }
											  }).show();
										}else{
											new AlertDialog.Builder(HomeTab.this.getParent())
											    .setMessage(sDialogMessage)
											    .setTitle(sDialogTitle)
											    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
												    @Override
												    public void onClick(DialogInterface dialog,int whichButton){
											    }
											  }).show();
										}
									}
								}	
						     }
					      }else{
					        	doAction("login_launch");
					      }
					}
				});
				// A tap deferred in power-user mode is replayed now on the UI thread; otherwise
				// the buttons are unblocked.
				if(clickedID!=-1){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							processMessage(clickedID);
							clickedID= -1;							
						}
					});
				} else {
					CustomUIHandler.obtainMessage(UNBLOCK).sendToTarget();
				}
			} else {
				CustomUIHandler.obtainMessage(BLOCK).sendToTarget();
			}
		}
		sendBroadcast(new Intent("com.package.ACTION_LOGGED"));
		// When more cars are loaded now than the stored "VechileSize" count, ReferFriend is opened
		// and the count removed. For example, a stored "1" with two cars loaded opens it.
		if(!TextUtils.isEmpty(sessionid)) {
			String vehicleCount = getSharedPrefValue("VechileSize", dataTypes.StringValue).toString();
 			if(ViperApplication.cars != null && !TextUtils.isEmpty(vehicleCount) &&
 					ViperApplication.cars.size() > 0 && (ViperApplication.cars.size() > Integer.valueOf(vehicleCount))) {
 				Intent aboutIntent = new Intent(getApplicationContext(), ReferFriend.class);
 				aboutIntent.putExtra("fromactivity", "Home");
				startActivity(aboutIntent);
 				removeSharedPrefValue("VechileSize");
 				getSharedPrefValue("VechileSize", dataTypes.StringValue).toString();
 			}
		}
		return false;
	}

	private void updateDefaultView() {
		// Without a username the cars load from local data on this thread. Otherwise the stored
		// brand is dropped and the login runs on LoginThread. Power users get POWER_USER_UNBLOCK
		// so they can tap at once; other users stay blocked and start the login only when
		// selectflag returns true.
		userName = (String) getSharedPrefValue("username", dataTypes.StringValue);
		if(TextUtils.isEmpty(userName)) {
			checkUserMode(null);
		} else {
			SharedPreferences credentials = this.getSharedPreferences("credentials", MODE_PRIVATE);
			SharedPreferences.Editor editor = credentials.edit();
			editor.remove("carbrand");
			editor.commit();
			if(isPowerUserMode){
				if(Helper.getInstance(getApplicationContext()).selectflag(userName)){
					CustomUIHandler.obtainMessage(POWER_USER_UNBLOCK).sendToTarget();
					new LoginThread().start();
				 } else {
					CustomUIHandler.obtainMessage(POWER_USER_UNBLOCK).sendToTarget();
					new LoginThread().start();
				}
			} else  {
				if(Helper.getInstance(getApplicationContext()).selectflag(userName)){
					AppUtils.writeLog("if-else-power user-on create home tab"); 
					CustomUIHandler.obtainMessage(BLOCK).sendToTarget();
					new LoginThread().start();
				 } else {
					 AppUtils.writeLog("else-power user-on create home tab");
					CustomUIHandler.obtainMessage(BLOCK).sendToTarget();
				} 
			  }
			}  
		}

		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			    // Inflate the menu; this adds items to the action bar if it is present.
		        MenuInflater inflater = getMenuInflater();
		        inflater.inflate(R.menu.bt_menu_option, menu);
		        return true;
		 }
		
		 @Override
		 public boolean onOptionsItemSelected(MenuItem item) {
		        // Launch the DeviceListActivity to see devices and do scan
		 		Intent serverIntent = new Intent(this, DeviceListActivity.class);
			    startActivityForResult(serverIntent, 123);
		        return true;
		 }
		
		 @Override
		 public boolean onPrepareOptionsMenu(Menu menu) {
		    	// One search item is added while Bluetooth is on and the menu is empty; otherwise
		    	// the menu is cleared.
		    	if((Boolean) getSharedPrefValue("bluetoothCheck", dataTypes.booleanValue)) {
		    		if(menu.size() < 1){
				    	menu.add("Connect a device");
				    	menu.getItem(0).setIcon(android.R.drawable.ic_menu_search);
		    		}
		    	} else {
		    		menu.clear();
		    	}
			return true;
		}
		
		/**
		 * Runs ModifyUILogin off the UI thread. A SocketTimeoutException is an IOException and so
		 * reaches the IOException branch, and each failure shows a toast through handleException.
		 */
		public class LoginThread extends Thread{
			
			 @Override
			 public void run() {
			     try {
					ModifyUILogin();
				} catch (ClientProtocolException e) {
					handleException(false);
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					handleException(false);
					e.printStackTrace();
				} catch (JSONException e) {
					handleException(true);
					e.printStackTrace();
				} catch (IOException e) {
					handleException(false);
					e.printStackTrace();
				}
			}
		}

	/**Sends the current location after a successful Smart Schedule login*/
	public class CustomlogincDAS extends LogincDAS{
		@Override
		protected void onPostExecute(final ErrorResponse errorResponse) { 
			// Only login code 0 sends currentLocation, which must be set by then, on a new thread.
			// Success stores its latitude and longitude as strings, code 31 shows dialog 98, and
			// any other code goes to handlecDAsStatusCode on the UI thread.
			if(errorResponse.code == 0) {
				// Only successful Smart Schedule Login should send Smart Schedule request to Server
				new Thread() {
					@Override
					public void run() {
						ErrorResponse errorResponse = ServerCommunication.getInstance(getApplicationContext()).updateLocation(currentLocation);
						if(errorResponse.code == 0) {
							
							writeSharedPrefValue("smartschedulelatitude", currentLocation.getLatitude()+"", dataTypes.StringValue);
							writeSharedPrefValue("smartschedulelongitude", currentLocation.getLongitude()+"", dataTypes.StringValue);
							
						} else if(errorResponse.code == 31) {
							sDialogMessage = AppUtils.getAppUtilsObject().getUserFriendlyErrorMessage(getApplicationContext(), 31, null);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showDialog(98);
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									handlecDAsStatusCode(errorResponse);
								}
							});
						}
					} 
				}.start();
			} else {
				AppUtils.writeLog("Smart Schedule Login failed");
			}
			super.onPostExecute(errorResponse);
		} 
	}
		 
    /**
     * The foreground check runs as a background task, and updateViewWithDialog blocks on its
     * result.
     */
    class ForegroundCheckTask extends AsyncTask<Context, Void, Boolean> {
	
	    @Override
	    protected Boolean doInBackground(Context... params) {
	      final Context context = params[0].getApplicationContext();
	      return isAppOnForeground(context);
	    }
	    
	    private boolean isAppOnForeground(Context context) {
	      ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	      List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
	      // Counts as foreground only when a process named after this package has foreground
	      // importance; a null process list means false.
	      if (appProcesses == null) {
	        return false;
	      }
	      final String packageName = context.getPackageName();
	      for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
	        if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
	          return true;
	        }
	      }
	      return false;
	    }
	  }

}
