/*
 * Lets the user view and edit two weekly schedules for one vehicle, each with an on/off state, a
 * time of day and weekdays, plus one shared temperature condition (above or below a value), and
 * submits them to the server. onCreate wires the views, then either logs in through LogincDAS1 or
 * goes straight to GetSchedule, whose result initializeView and updateViewsOnResponse push into
 * the toggles, time labels and blue day markers. Edits come back through the shared time picker,
 * the degree dialog and WeekListActivity results handled in onActivityResult. The Set button gets
 * a location in setSchedule, then SetSchedule builds a two-entry JSON array with addScheduleJSON
 * and posts it. A string snapshot from getVerificationData is retaken after each load and each
 * save, and it decides whether leaving by back key or tab change asks for confirmation first.
 */
package com.library.directed.android.smartschedule;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.library.directed.android.R;
import com.library.directed.android.RootTab;
import com.library.directed.android.ViperApplication;
import com.library.directed.android.modelclass.Cars;
import com.library.directed.android.modelclass.ErrorResponse;
import com.library.directed.android.modelclass.GetScheduleResponse;
import com.library.directed.android.utils.AppHeader;
import com.library.directed.android.utils.AppUtils;
import com.library.directed.android.utils.ConfigurationChange;
import com.library.directed.android.utils.CustomActivity;
import com.library.directed.android.utils.Helper;
import com.library.directed.android.utils.MoreActivityGroup;
import com.library.directed.android.utils.MyLocation;
import com.library.directed.android.utils.ParseResponse;
import com.library.directed.android.utils.ServerCommunication;
import com.library.directed.android.utils.ViperActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs as an embedded child activity: dialogs, progress dialogs and child activities use
 * getParent() as their context or launcher, and results are handled by onCustomActivityResult and
 * onActivityResult.
 */
public class SmartScheduling extends ViperActivity implements View.OnClickListener, CustomActivity, ConfigurationChange{
	
	private RelativeLayout vehicle_Layout;
	private RelativeLayout scheduler1_time_layout;
	private RelativeLayout scheduler1_week_layout;
	private RelativeLayout scheduler2_time_layout;
	private RelativeLayout scheduler2_week_layout;
	private RelativeLayout schedule1_setter;
	private RelativeLayout schedule2_setter;
	private RelativeLayout degree_layout;
	private LinearLayout linearLayout1;
	private LinearLayout linearLayout2;
	private LinearLayout linearLayout3;
	private ToggleButton schedule1_toggle_btn;
	private ToggleButton schedule2_toggle_btn;
	private RadioButton aboveRadioBtn;
	private RadioButton belowRadioButton;
	private RadioGroup radioGroup;
	private Intent intent;
	private SimpleDateFormat timeFormat;
	private TextView vehicle_name;
	private TextView schedule1_time_text;
	private TextView schedule2_time_text;
	private TextView degreeValueText;
	private Location currentLocation;
	private Button setButton;
	private Button plusBtn;
	private Button minusBtn;
	private Button degree_et;
	private TimePickerDialog timePickerDialog;
	/**
	 * Scratch calendar that the single TimePickerDialog reads from and writes to; updateDisplay
	 * copies it into calender1 or calender2 according to schedulerSelect.
	 */
	private Calendar calender;
	/**
	 * Times of schedule 1 and schedule 2; addScheduleJSON sends their hour and minute.
	 */
	private Calendar calender1;
	private Calendar calender2;
	/**
	 * Comma-separated indices into daysInTextView1 (0 is Sunday, 6 is Saturday), e.g. "1,3,5" for
	 * Monday, Wednesday and Friday. Empty means no day, which blocks enabling that schedule on
	 * Set.
	 */
	private String scheduledays1="";
	private String scheduledays2="";
	private String assetID;
	/**
	 * Filled in onCreate from ViperApplication.cars; public and static, so other classes can read
	 * it without a reference to this activity.
	 */
	public static ArrayList<Cars> scheduleCarlist;
	/**
	 * Snapshot of getVerificationData taken on create, after a server load and after a successful
	 * save; a different live value means unsaved edits.
	 */
	private String verificationString="";
	/**
	 * Tab to switch to once the leave-confirmation dialog (14) is accepted; -1, as the back key
	 * passes, means only go back.
	 */
	private int tabIndex=-1;
	private boolean clicked=false;
	/**
	 * Request body for SetSchedule; it is created empty in the location callback right before each
	 * send, so entries from an earlier send never carry over.
	 */
	private	JSONArray setScheduleJsonArray;
	/**
	 * Set when GetSchedule ended with an ErrorResponse; LogincDAS1 then skips starting another
	 * GetSchedule after a successful login.
	 */
	private boolean isShowErrorDialog =false;
	private View degree_picker;
	private LayoutInflater factory;
	/**
	 * Temperature threshold in the unit chosen by unitSelectBool; reset by the above/below radio
	 * buttons and set by the degree dialog or server data.
	 */
	private int degree_value;
	/**
	 * True for Fahrenheit (units preference "US"), false for Celsius; selects the labels, preset
	 * thresholds, the plus-button limit and the unit letter sent to the server.
	 */
	private boolean unitSelectBool;
	private final int TIME_DIALOG_ID=100;
	private final int DEGREE_DIALOG_ID=111;
	/**
	 * Which schedule the shared time picker edits: true for schedule 1, false for schedule 2.
	 */
	private boolean schedulerSelect;
	protected GetSchedule getSchedule;
	protected LogincDAS1 logincDAS1;
	protected SetSchedule setSchedulecall;
	/**
	 * Text color marking a selected day; clearselecteddays resets unselected labels to black.
	 */
	protected int BLUE_COLOR = Color.rgb(16, 134, 214);
	/**
	 * Server time followed directly by the short zone name, e.g. "07:30 PM" and "EST" give "07:30
	 * PMEST"; parseServerTime reads only the leading time, which onClick uses to preload the
	 * picker. Null until a schedule loads.
	 */
	private String serverSchedule1Time;
	private String serverSchedule2Time;
	private ArrayList<GetScheduleResponse> getScheduleResponseList;
	/**
	 * Day label ids in week order, index 0 Sunday to 6 Saturday; the server's day numbers and the
	 * integers WeekListActivity returns are used directly as indices into it.
	 */
	protected int[] daysInTextView1 = { R.id.sunday,R.id.monday,R.id.tuesday, R.id.wednesday, R.id.thursday,R.id.friday,R.id.saturday };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smartscheduling);
		// The units preference is read once here, so a change of preference only shows on the next
		// create.
		String unit = AppUtils.getAppUtilsObject().getUnitsPrefLocal();
		unitSelectBool=getUnitboolean(unit);
		appHeader = (AppHeader) findViewById(R.id.AppHeader);
		appHeader.setBackgroundResource(R.drawable.smartschedule);
		setButton =(Button)findViewById(R.id.set);
		setButton.setOnClickListener(this);
		calender = Calendar.getInstance();
		calender1 = Calendar.getInstance();
		calender2 = Calendar.getInstance();
		// Device 12/24-hour format for time labels, fixed at creation.
		timeFormat=getDeviceTimeFormat();
		intent=new Intent(this,WeekListActivity.class);
		factory = LayoutInflater.from(this);
		// The degree picker layout is inflated once and reused as the view of the degree dialog;
		// its plus and minus buttons are wired in onCreateDialog.
		degree_picker = factory.inflate(R.layout.degree_picker_dialog, null);
		plusBtn=(Button)degree_picker.findViewById(R.id.plus_btn);
		minusBtn=(Button)degree_picker.findViewById(R.id.minus_btn);
		degree_et=(Button)degree_picker.findViewById(R.id.deg_btn);
		vehicle_Layout=(RelativeLayout)findViewById(R.id.vehicle_layout);
		TextView title_vehicle=(TextView)vehicle_Layout.findViewById(R.id.Title);
		title_vehicle.setText("Vehicle");
		vehicle_Layout.setOnClickListener(this);
		vehicle_name=(TextView)vehicle_Layout.findViewById(R.id.Timetext);
		linearLayout1=(LinearLayout)findViewById(R.id.linearLayout1);
		scheduler1_time_layout=(RelativeLayout)linearLayout1.findViewById(R.id.time_schedule);
		scheduler1_time_layout.setOnClickListener(this);
		schedule1_setter=(RelativeLayout)linearLayout1.findViewById(R.id.schedule_setter1);
		schedule1_toggle_btn=(ToggleButton)schedule1_setter.findViewById(R.id.toggleButton1);
		// Schedule 1's time and weekday rows follow its toggle. The listener reads
		// scheduler1_week_layout, which is assigned just below; this works because it only fires
		// later, e.g. when initializeView calls setChecked.
		schedule1_toggle_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(schedule1_toggle_btn.isChecked())
				{
					scheduler1_time_layout.setVisibility(LinearLayout.VISIBLE);	
					scheduler1_week_layout.setVisibility(LinearLayout.VISIBLE);

				}
				else
				{
					scheduler1_time_layout.setVisibility(LinearLayout.GONE);
					scheduler1_week_layout.setVisibility(LinearLayout.GONE);					
				}
			}
		});
		scheduler1_week_layout=(RelativeLayout)linearLayout1.findViewById(R.id.weekly);
		scheduler1_week_layout.setOnClickListener(this);
		schedule1_time_text=(TextView)linearLayout1.findViewById(R.id.Timetext);
			
		linearLayout2=(LinearLayout)findViewById(R.id.linearLayout2);
		scheduler2_time_layout=(RelativeLayout)linearLayout2.findViewById(R.id.time_schedule_2);
		scheduler2_time_layout.setOnClickListener(this);
		schedule2_setter=(RelativeLayout)linearLayout2.findViewById(R.id.schedule_setter2);
		schedule2_toggle_btn=(ToggleButton)schedule2_setter.findViewById(R.id.toggleButton2);
		schedule2_toggle_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(schedule2_toggle_btn.isChecked())
				{
					scheduler2_time_layout.setVisibility(LinearLayout.VISIBLE);	
					scheduler2_week_layout.setVisibility(LinearLayout.VISIBLE);

				}
				else
				{
					scheduler2_time_layout.setVisibility(LinearLayout.GONE);
					scheduler2_week_layout.setVisibility(LinearLayout.GONE);					
				}
			}
		});
		scheduler2_week_layout=(RelativeLayout)linearLayout2.findViewById(R.id.weekly2);
		scheduler2_week_layout.setOnClickListener(this);
		schedule2_time_text=(TextView)linearLayout2.findViewById(R.id.Timetext);
		radioGroup=(RadioGroup)findViewById(R.id.radioGroup1);
		aboveRadioBtn=(RadioButton)findViewById(R.id.above);
		belowRadioButton=(RadioButton)findViewById(R.id.below);
		// Switching above/below resets the threshold to a preset: above gives 80 F or 30 C, below
		// gives 32 F or 0 C, discarding any value chosen in the degree dialog.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(aboveRadioBtn.isChecked()){
					if (unitSelectBool) {
						degreeValueText.setText("80 degrees F");
						degree_value=80;
					}
					else{
						degreeValueText.setText("30 degrees C");
						degree_value=30;
					}
				}
				else{
					if (unitSelectBool) {
						degreeValueText.setText("32 degrees F");
						degree_value=32;
					}
					else{
						degreeValueText.setText("0 degrees C");
						degree_value=0;
					}
				}
			}
		});
		linearLayout3=(LinearLayout)findViewById(R.id.linearLayout3);
		degree_layout=(RelativeLayout)linearLayout3.findViewById(R.id.degree_layout);
		degree_layout.setOnClickListener(this);
		degreeValueText=(TextView)degree_layout.findViewById(R.id.degree_text);	
		// Same preset as the radio listener, applied once for whichever radio button the layout
		// starts checked.
		if(aboveRadioBtn.isChecked()){
			if (unitSelectBool) {
				degreeValueText.setText("80 degrees F");
				degree_value=80;
			}
			else{
				degreeValueText.setText("30 degrees C");
				degree_value=30;
			}
		}
		else{
			if (unitSelectBool) {
				degreeValueText.setText("32 degrees F");
				degree_value=32;
			}
			else{
				degreeValueText.setText("0 degrees C");
				degree_value=0;
			}
		}
		// Change listeners do not fire for the starting state, so the rows' initial visibility is
		// synced to the toggles by hand.
		if(schedule1_toggle_btn.isChecked())
		{
			scheduler1_time_layout.setVisibility(LinearLayout.VISIBLE);	
			scheduler1_week_layout.setVisibility(LinearLayout.VISIBLE);
		}
		else
		{
			scheduler1_time_layout.setVisibility(LinearLayout.GONE);
			scheduler1_week_layout.setVisibility(LinearLayout.GONE);					
		}
		if(schedule2_toggle_btn.isChecked())
		{
			scheduler2_time_layout.setVisibility(LinearLayout.VISIBLE);	
			scheduler2_week_layout.setVisibility(LinearLayout.VISIBLE);
		}
		else
		{
			scheduler2_time_layout.setVisibility(LinearLayout.GONE);
			scheduler2_week_layout.setVisibility(LinearLayout.GONE);					
		}
		// Baseline snapshot before any server data; initializeView retakes it after loading.
		verificationString=getVerificationData();
		// One picker serves both schedules; onClick moves it to the right time with updateTime
		// before showing it.
		timePickerDialog = new TimePickerDialog(getParent(),
                mTimeSetListener, calender.get(Calendar.HOUR_OF_DAY), calender.get(Calendar.MINUTE),
                DateFormat.is24HourFormat(getApplicationContext()));
		// Work needs an active server session and a loaded car list; otherwise dialog 19 is shown.
		if (ServerCommunication.isActive() && ViperApplication.cars != null) {
			scheduleCarlist=cloneList(ViperApplication.cars);
			// getSelectedDevice(1) gives the asset id used by every request and
			// getSelectedDevice(3) the vehicle name shown on screen and in dialog titles.
			assetID=Helper.getInstance(getApplicationContext()).getSelectedDevice(1);
			vehicle_name.setText(Helper.getInstance(getApplicationContext()).getSelectedDevice(3));
			// Without a CDAS session id, log in first; LogincDAS1.onPostExecute then starts
			// GetSchedule itself.
			if (TextUtils.isEmpty(AppUtils.getAppUtilsObject().getCDAS_SESS_ID())) {
				if (AppUtils.checkNetworkStatus(getApplicationContext())) {
					logincDAS1 = new LogincDAS1();
					logincDAS1.execute();
				} else {
					sDialogMessage = getString(R.string.offline_message);
					showDialog(0);
				}
			}
			else{
				if (AppUtils.checkNetworkStatus(getApplicationContext()) && ServerCommunication.isActive()) {
					getSchedule=new GetSchedule();
					getSchedule.execute();	
				} else {
					sDialogMessage = getString(R.string.offline_message);
					showDialog(0);
				}
			}

		} else {
			showDialog(19);
		}
	}
	
	
	/**
	 * Locale.US on the 12-hour pattern keeps the AM/PM marker in English; the 24-hour pattern has
	 * no marker, so the default locale does not matter there.
	 */
	private SimpleDateFormat getDeviceTimeFormat() {
		SimpleDateFormat timeFormat1;
		if (DateFormat.is24HourFormat(getApplicationContext())) {
			timeFormat1 = new SimpleDateFormat("HH:mm");
		} else {
			timeFormat1 = new SimpleDateFormat("hh:mm a", Locale.US);
		}
		return timeFormat1;
	}

	/**
	 * Reads a server time whatever 12/24-hour setting it was saved under: with an AM/PM marker
	 * ("07:30 PM") as 12-hour, without one ("19:30") as 24-hour. Text after it is ignored.
	 */
	private Date parseServerTime(String time) throws ParseException {
		try {
			return new SimpleDateFormat("hh:mm a", Locale.US).parse(time);
		} catch (ParseException e) {
			return new SimpleDateFormat("HH:mm").parse(time);
		}
	}

	/**
	 * Cancels whichever request is running and closes its progress dialog so no result handler
	 * touches this screen after it leaves the foreground; a cancelled AsyncTask skips
	 * onPostExecute, and the handlers also check isCancelled.
	 */
	@Override
	protected void onPause() {

		if (logincDAS1 != null
				&& logincDAS1.getStatus() == AsyncTask.Status.RUNNING) {
			logincDAS1.cancel(true);
			
			logincDAS1 = null;
			progressDialog.cancel();
			AppUtils.writeLog("onpause inside login Schedulecall");
		}
		if (getSchedule != null
				&& getSchedule.getStatus() == AsyncTask.Status.RUNNING) {
			getSchedule.cancel(true);
			getSchedule = null;
			progressDialog.cancel();
			AppUtils.writeLog("onpause inside getSchedule");
		}
		if (setSchedulecall != null
				&& setSchedulecall.getStatus() == AsyncTask.Status.RUNNING) {
			setSchedulecall.cancel(true);
			setSchedulecall = null;
			progressDialog.cancel();
			AppUtils.writeLog("onpause inside setSchedulecall");
		}
		super.onPause();
	}

	/**
	 * Only the exact string "US" selects Fahrenheit; null or any other value gives Celsius.
	 */
	private boolean getUnitboolean(String unitsPrefLocal) {
		boolean boolUnit;
		
		if ("US".equals(unitsPrefLocal)) {
			boolUnit = true;
		} else {
			boolUnit = false;
		}
		return boolUnit;
	}

	/**
	 * Resets both schedules to off with no days, then applies each server entry: schedule_nbr 1 or
	 * 2 fills that slot and other numbers leave both slots alone. Temperature fields are shared,
	 * so every entry overwrites them and the last one wins. A null or empty list leaves only the
	 * reset, which is what a failed save with no cached list shows.
	 */
	private void initializeView(
			ArrayList<GetScheduleResponse> getScheduleResponseList) {
		schedule1_time_text.setText(timeFormat.format(calender1.getTime()));
		schedule2_time_text.setText(timeFormat.format(calender2.getTime()));
		// Unchecking the toggles hides their rows through the listeners set in onCreate.
		schedule1_toggle_btn.setChecked(false);
		schedule2_toggle_btn.setChecked(false);
		clearselecteddays(1);
		scheduledays1 = "";
		clearselecteddays(2);
		scheduledays2 = "";
		if (getScheduleResponseList != null) {
			if (getScheduleResponseList.size() != 0) {
				for (int item = 0; item < getScheduleResponseList.size(); item++) {
					// A schedule_nbr, temperature_operator or temperature that is not an integer
					// throws NumberFormatException, which this method does not catch.
					switch (Integer.parseInt(getScheduleResponseList.get(item).schedule_nbr)) {
					case 1:
						scheduledays1 = getScheduleResponseList.get(item).days;
						serverSchedule1Time = getScheduleResponseList.get(item).time+ getScheduleResponseList.get(item).scheduleLocation.short_timezone;
						updateViewsOnResponse(schedule1_toggle_btn,schedule1_time_text,scheduler1_week_layout,calender1,getScheduleResponseList.get(item));
						break;
					case 2:
						scheduledays2 = getScheduleResponseList.get(item).days;
						serverSchedule2Time = getScheduleResponseList.get(item).time+ getScheduleResponseList.get(item).scheduleLocation.short_timezone;
						updateViewsOnResponse(schedule2_toggle_btn,schedule2_time_text,scheduler2_week_layout,calender2,getScheduleResponseList.get(item));
						break;
					default:
						break;
					}
					// Checking a radio button fires the onCreate listener, which writes a preset
					// threshold; degree_value is set from the server only after that, so the
					// server value is what remains.
					if (Integer.parseInt(getScheduleResponseList.get(item).temperature_operator) == 0) {
						aboveRadioBtn.setChecked(true);
					} else {
						belowRadioButton.setChecked(true);
					}
					degree_value = Integer.parseInt(getScheduleResponseList.get(item).temperature);
					degreeValueText.setText(degree_value + " degree "+ getScheduleResponseList.get(item).temperature_unit);
					
				}
			}
		}
		// Retaking the snapshot makes the loaded values the baseline, so leaving without edits
		// does not prompt.
		verificationString=getVerificationData();
	}

	/**
	 * Fills one schedule's views from a server entry: a non-zero schedule_status checks the
	 * toggle, the label shows the time in device format plus the short zone name (or the full zone
	 * when there is none), and the calendar gets the parsed time. Day numbers index
	 * daysInTextView1, e.g. "0,6" turns Sunday and Saturday blue; an empty days string splits to
	 * no entries.
	 */
	private void updateViewsOnResponse(ToggleButton schedule_toggle_btn,TextView schedule_time_text,RelativeLayout scheduler_week_layout,Calendar calender,GetScheduleResponse getScheduleResponse) {
		
		schedule_toggle_btn.setChecked(Integer.parseInt(getScheduleResponse.schedule_status)!=0);
		String regionFormatTime= convertToUserRegionFormat(getScheduleResponse.time);
		String serverTime;
			if(getScheduleResponse.scheduleLocation.short_timezone!=null){
				AppUtils.writeLog("Short time sone "+ getScheduleResponse.scheduleLocation.short_timezone);
				serverTime = getScheduleResponse.time+" "+getScheduleResponse.scheduleLocation.short_timezone;
				schedule_time_text.setText(regionFormatTime+" "+getScheduleResponse.scheduleLocation.short_timezone);
			}
			else{
				schedule_time_text.setText(regionFormatTime+" "+getScheduleResponse.scheduleLocation.timezone);
				serverTime = getScheduleResponse.time+" "+getScheduleResponse.scheduleLocation.timezone;
			}
			try {
				// Only the time of day is parsed, so the calendar's date becomes
				// SimpleDateFormat's default of 1 January 1970; only hour and minute are read
				// later. On a parse failure the calendar keeps its previous value.
				calender.setTime(parseServerTime(serverTime));
			} catch (ParseException e) {
				AppUtils.writeLog("new excepti at 1 calander");
				e.printStackTrace();
			}
		String[] iconsOrder = TextUtils.split(getScheduleResponse.days, ",");
		for (int i = 0; i < iconsOrder.length; i++) {
			((TextView) scheduler_week_layout.findViewById(daysInTextView1[Integer.valueOf(iconsOrder[i]).intValue()])).setTextColor(BLUE_COLOR);
		}
	}

	/**
	 * Parses a server time with parseServerTime and reformats it in the device's own locale for
	 * display. If parsing fails, the input is returned unchanged.
	 */
	private String convertToUserRegionFormat(String time) {
		
		SimpleDateFormat timeFormat1;
		if (DateFormat.is24HourFormat(getApplicationContext())) {
			// Default locale here, so the AM/PM marker may be localized; the result only feeds the
			// label and the snapshot and is never parsed back.
			timeFormat1 = new SimpleDateFormat("HH:mm", Locale.getDefault());
		} else {
			timeFormat1 = new SimpleDateFormat("hh:mm a", Locale.getDefault());
		}
		try {
			time= timeFormat1.format(parseServerTime(time));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return time;
	}


	/**
	 * Dispatches by view id. The vehicle, weekday and time rows open other screens or dialogs
	 * whose results return through onActivityResult or mTimeSetListener; Set validates and starts
	 * the save.
	 */
	@Override
	public void onClick(View v) {
		
			if(v.getId()==R.id.vehicle_layout){
				if (ViperApplication.cars != null) {
					// Request code 3 marks car selection; onActivityResult treats any
					// non-cancelled result whose code is not 1 or 2 as a new vehicle.
					getParent().startActivityForResult(new Intent(this,SmartScheduleCarList.class), 3);
				} else {
					Toast.makeText(getApplicationContext(),"No Cars Found", Toast.LENGTH_SHORT).show();
				}
			}
			else if(v.getId()==R.id.time_schedule){
				schedulerSelect=true;
				try {
					AppUtils.writeLog("schedule1 text time"+ serverSchedule1Time);
					// Preloads the picker with the server's schedule time when one was loaded;
					// otherwise calender keeps whatever the picker last set. updateTime is needed
					// because showDialog reuses the dialog it created the first time.
					if(!TextUtils.isEmpty(serverSchedule1Time)){
						calender.setTime(parseServerTime(serverSchedule1Time));
					}
				} catch (ParseException e) {
					AppUtils.writeLog("datreparsing error");		
					e.printStackTrace();
				}
				timePickerDialog.updateTime(calender.get(Calendar.HOUR_OF_DAY),calender.get(Calendar.MINUTE));
				showDialog(TIME_DIALOG_ID);
			}
			else if(v.getId()==R.id.weekly){
				// The current comma-separated days go to WeekListActivity so it can preselect
				// them; the same Intent object is reused and the extra is overwritten each time.
				intent.putExtra("selecteddays", scheduledays1);
				getParent().startActivityForResult(intent, 1);
			}
			else if(v.getId()==R.id.time_schedule_2){
				schedulerSelect=false;
				try {
					if(!TextUtils.isEmpty(serverSchedule2Time)){
						calender.setTime(parseServerTime(serverSchedule2Time));
					}
				} catch (ParseException e) {
					AppUtils.writeLog("datreparsing error");	
					e.printStackTrace();
				}
				timePickerDialog.updateTime(calender.get(Calendar.HOUR_OF_DAY),calender.get(Calendar.MINUTE));
				showDialog(TIME_DIALOG_ID);
			}
			else if(v.getId()==R.id.weekly2){
				intent.putExtra("selecteddays", scheduledays2);
				getParent().startActivityForResult(intent, 2);
			}
			else if(v.getId()==R.id.degree_layout){
				// Seeds the dialog's counter from degree_value on every opening, so an edit closed
				// with Cancel does not survive to the next opening.
				degree_et.setText(""+degree_value);
				showDialog(DEGREE_DIALOG_ID);
			}
			else if(v.getId()==R.id.set){
				if (AppUtils.checkNetworkStatus(getApplicationContext()) && ServerCommunication.isActive()) {
					// Each enabled schedule needs at least one day; with both off the request is
					// still sent and disables scheduling. The progress dialog opened here is
					// closed by SetSchedule, or by setSchedule when no location is available.
					if(schedule1_toggle_btn.isChecked() || schedule2_toggle_btn.isChecked()){
						if(schedule1_toggle_btn.isChecked()){
							if(TextUtils.isEmpty(scheduledays1)){
								sDialogMessage="You must specify at least one day of the week to enable a schedule.";
								showDialog(0);
								return;
							}
						}
						if(schedule2_toggle_btn.isChecked()){
							if(TextUtils.isEmpty(scheduledays2)){
								sDialogMessage="You must specify at least one day of the week to enable a schedule.";
								showDialog(0);
								return;
							}
						}
						progressDialog= ProgressDialog.show(getParent(),vehicle_name.getText()+"\nEnabling SmartSchedule", "Please Wait...");
						setSchedule();
					}
					else{
						progressDialog= ProgressDialog.show(getParent(),vehicle_name.getText()+"\nDisabling SmartSchedule", "Please Wait...");
						setSchedule();
					}
				}
				else{
					sDialogMessage = getString(R.string.offline_message);
					showDialog(0);
				}
			}
	}
	
	
	/**
	 * Saving needs the current location, which addScheduleJSON sends as the schedule location and
	 * SetSchedule stores in preferences on success. The request starts only from the location
	 * callback; a false return from getLocation closes the progress dialog and shows
	 * location_not_enabled.
	 */
	public void setSchedule()
	{
		
		MyLocation myLocation = new MyLocation();
		boolean isGPSEnabled = myLocation.getLocation(getApplicationContext(),new MyLocation.LocationResult() {
			@Override
			public void gotLocation(Location location) {
				if(location!=null)
				{
					currentLocation=location;
					setScheduleJsonArray=new JSONArray();
					setSchedulecall= new SetSchedule();
					setSchedulecall.execute();
				}
				else
				{
					progressDialog.cancel();
					// The toast is posted to the UI thread because the callback may arrive on
					// another thread.
					runOnUiThread(new Runnable() {	
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(),R.string.location_not_enabled, Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		});
		if(!isGPSEnabled){
			progressDialog.cancel();
			Toast.makeText(getApplicationContext(),R.string.location_not_enabled, Toast.LENGTH_LONG).show();
		}
	}
	
	
	/**
	 * Loads the schedules for assetID. The result is a list of GetScheduleResponse, an
	 * ErrorResponse, or null, which onPostExecute treats as an expired session.
	 */
	protected class GetSchedule extends AsyncTask<Void,Void,Object>{
		
		@Override
		protected void onPreExecute() {
			progressDialog= ProgressDialog.show(getParent(),vehicle_name.getText()+"\nRetrieving Schedules", "Please Wait...");
			super.onPreExecute();
		}


		@Override
		protected Object doInBackground(Void... params) {
			// The shared map is replaced with a new empty one on every run, so the lookup below
			// always misses and the server is always asked.
			ViperApplication.getScheduleResponseList = new HashMap<String, ArrayList<GetScheduleResponse>>();
				try {
					if (ViperApplication.getScheduleResponseList.get(assetID) == null) {
						Object responseObject = ServerCommunication.getInstance(getApplicationContext()).parseGetscheduleResponse(getScheduleResponseList, assetID);
						if (null != responseObject) {
								// A list is cached under the asset id, where SetSchedule's error
								// path reads it back; any other object, such as an ErrorResponse,
								// is returned without caching.
								if (responseObject instanceof ArrayList) {
									ViperApplication.getScheduleResponseList.put(assetID,(ArrayList) responseObject);
							 		return responseObject;
								}
								else{
									return responseObject;
								}
							} 
						} 
							// A null server response falls through to here; the fresh map has
							// nothing for the asset, so null is returned. An exception ends the
							// same way below.
							return ViperApplication.getScheduleResponseList.get(assetID);
						} catch (Exception e) {
				e.printStackTrace();
			}
				return ViperApplication.getScheduleResponseList.get(assetID);
		}
		

		@Override
		protected void onPostExecute(Object result) {
			// A list fills the screen, and an empty list also tells the user nothing was found. An
			// ErrorResponse goes to handleErrorCode and sets isShowErrorDialog. Null clears the
			// stored session id, auth key and security code plus the cache, then leaves the
			// screen.
			if(!isCancelled()){
				progressDialog.cancel();
				if (result != null) {
					if(result instanceof ArrayList){
						isShowErrorDialog=false;
						initializeView((ArrayList<GetScheduleResponse>)result);
						progressDialog.cancel();
						
						if(((ArrayList<GetScheduleResponse>)result).size()==0){
							sDialogTitle =vehicle_name.getText().toString();
							sDialogMessage = "No data from the server";
							showDialog(0);
						}
					}
					else if(result instanceof ErrorResponse)
					{
						isShowErrorDialog=true;
						handleErrorCode((ErrorResponse) result);
					}
				}
				else{
					isShowErrorDialog=false;
					Toast.makeText(getApplicationContext(),"Session Timed out", Toast.LENGTH_LONG).show();
					AppUtils.getAppUtilsObject().setCDAS_SESS_ID(null);
					AppUtils.getAppUtilsObject().setCDAS_AUTH_KEY(null);
					AppUtils.getAppUtilsObject().setCDAS_SECURITY_CODE(null);
					ViperApplication.getScheduleResponseList.clear();
					MoreActivityGroup.moreActivityGroup.back();
				}
			}
		
			super.onPostExecute(result);
		}
	}
	
	
	/**
	 * Login step run when no session id exists. On code 0 it starts GetSchedule unless an earlier
	 * GetSchedule already reported an error; other codes go to handleErrorCode, and a null
	 * response shows default_bad_error_code.
	 */
	public class LogincDAS1 extends LogincDAS {

		@Override
		protected void onPreExecute() {
			progressDialog= ProgressDialog.show(getParent(),"", "Please Wait...");
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ErrorResponse errorResponse) {
			if(!isCancelled()){
				if (errorResponse != null) {
					if (errorResponse.code == 0) {
						progressDialog.cancel();
						AppUtils.writeLog("Get Schedule server call"+ errorResponse.code);
						if(isShowErrorDialog){
							return;
						}
						getSchedule=new GetSchedule();
						getSchedule.execute();
						
					} else {
						progressDialog.cancel();
						handleErrorCode(errorResponse);
					}
				} else {
					progressDialog.cancel();
					sDialogMessage = getString(R.string.default_bad_error_code);
					showDialog(0);
				}
				// Reached only when not cancelled and not after the early return for
				// isShowErrorDialog.
				super.onPostExecute(errorResponse);
			}
		}
	}
	
	/**
	 * Writes the picked hour and minute into the shared calender; updateDisplay decides which
	 * schedule receives them.
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener =
            new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            calender.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calender.set(Calendar.MINUTE, minute);
            updateDisplay();
        }
    };	
	
    /**
     * Copies calender into calender1 or calender2 by schedulerSelect and relabels that schedule
     * with the time and the device's zone name, e.g. "07:30 PM EST". The new label changes the
     * snapshot string, so leaving then asks for confirmation.
     */
    private void updateDisplay() {
    	if(schedulerSelect){
    		calender1.setTime(calender.getTime());
    		String time1=appendDaylightwithTime();
    		schedule1_time_text.setText(time1);
    	}
    	else{
    		calender2.setTime(calender.getTime());
    		String time2=appendDaylightwithTime();
    		schedule2_time_text.setText(time2);
    	}
    }



	/**
	 * Formats the selected schedule's calendar with timeFormat and appends the default zone's
	 * short name after a space.
	 */
	private String appendDaylightwithTime() {
		StringBuilder dateWithThreeLetterGMT;
		if (schedulerSelect) {
			dateWithThreeLetterGMT = new StringBuilder(timeFormat.format(calender1.getTime()));
		} else {
			dateWithThreeLetterGMT = new StringBuilder(timeFormat.format(calender2.getTime()));
		}
		// inDaylightTime reports whether daylight saving is in effect now, so the short name
		// matches the current season.
		TimeZone tz = TimeZone.getDefault();
		dateWithThreeLetterGMT.append(" ");
		boolean daylight = tz.inDaylightTime(new Date());
		dateWithThreeLetterGMT.append(tz.getDisplayName(daylight, TimeZone.SHORT));
		
		return dateWithThreeLetterGMT.toString();
	}

    /**
     * Builds each dialog the first time showDialog asks for its id; later calls reuse that
     * instance, which is why the picker time and counter text are refreshed in onClick before
     * showing. Unknown ids go to the base class.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
        case 14:
            // Leave confirmation. Yes leaves through doAction(null) and, when a tab change started
            // it, switches to the saved tabIndex with the saved clicked flag; No only closes the
            // dialog.
            dialog=new AlertDialog.Builder(getParent())
            .setMessage(sDialogMessage)
            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(tabIndex>-1){
						doAction(null);
						RootTab.tabHost.changeTab(tabIndex, clicked);
					}
					else{
						doAction(null);
					}
				}
			})
			.setNegativeButton("No", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			})
			.create();
            break;
		
        case TIME_DIALOG_ID:
        	dialog=timePickerDialog;
        	break;	
        case DEGREE_DIALOG_ID:
			// Plus stops at 120 in Fahrenheit or 50 in Celsius; minus stops at -40 in both, the
			// reading where the two scales meet. E.g. at 120 F, plus leaves 120.
			plusBtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (unitSelectBool) {
								if(Integer.parseInt(degree_et.getText().toString())<120)
									degree_et
											.setText(""
													+ (Integer.parseInt(degree_et
															.getText()
															.toString()) + 1));
							} else {
								if(Integer.parseInt(degree_et.getText().toString())<50)
									degree_et
											.setText(""
													+ (Integer.parseInt(degree_et
															.getText()
															.toString()) + 1));
							}

						}
					});
			minusBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (unitSelectBool) {
						if(Integer.parseInt(degree_et.getText().toString())>-40)
							degree_et
									.setText(""
											+ (Integer
													.parseInt(degree_et.getText()
															.toString()) - 1));
					} else {
						if(Integer.parseInt(degree_et.getText().toString())>-40)
							degree_et
									.setText(""
											+ (Integer
													.parseInt(degree_et.getText()
															.toString()) - 1));

					}
				}
			});
        	
        	AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
			dialog= builder
			.setTitle(unitSelectBool?getString(R.string.smartschedulr_unit_preference_f):getString(R.string.smartschedulr_unit_preference_c))
			.setView(degree_picker)
			.setPositiveButton("Set",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog1,int whichButton) {
					// Only Set copies the counter into degree_value and the label; Cancel leaves
					// both unchanged.
					degree_value = Integer.parseInt(degree_et.getText()
							.toString());
					if (unitSelectBool) {
						degreeValueText.setText(degree_value+ " degrees F");
				}
					else{
						degreeValueText.setText(degree_value+ " degrees C");
					}

				}
			})
			.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog1,int whichButton) {
					dialog1.dismiss();
				}
			}).create();
        	break;
     
        default:
        	dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }
    
	
	/**
	 * Results with code 0 (RESULT_CANCELED) are ignored. Request codes 1 and 2 carry weekday picks
	 * for schedule 1 or 2; any other code with data is a vehicle choice.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode!=0 && (requestCode==1 || requestCode==2)){
		// The returned integers are day indices joined in the given order, e.g. [1, 3, 5] gives
		// "1,3,5" and an empty list gives "". All seven labels are reset to black before the
		// picked ones turn blue.
		ArrayList<Integer> selected = data
				.getIntegerArrayListExtra("stringArrayExtra");
		int size=selected.size();
		switch (requestCode) {
		case 1:
			clearselecteddays(requestCode);
			if(size==0){
				scheduledays1="";
			}
			for(int i=0;i<size;i++){
				if(i==0){
					scheduledays1=(selected.get(i)+"");
				}
				else{
					scheduledays1=scheduledays1+","+(selected.get(i)+"");
				}
			}
			for(int index=0;index<size;index++){
				((TextView) scheduler1_week_layout.findViewById(daysInTextView1[selected.get(index)])).setTextColor(BLUE_COLOR);
			}
			break;
		case 2:
			clearselecteddays(requestCode);
			if(size==0){
				scheduledays2="";
			}
			for(int i=0;i<size;i++){
				if(i==0){
					scheduledays2=(selected.get(i)+"");
				}
				else{
					scheduledays2=scheduledays2+","+(selected.get(i)+"");
				}
			}
			for(int index=0;index<size;index++){
				((TextView) scheduler2_week_layout.findViewById(daysInTextView1[selected.get(index)])).setTextColor(BLUE_COLOR);
			}
			break;
		
		default:
			break;
		}
		}
		 else if(resultCode!=0 && data != null) {
	    	 // A new vehicle switches assetID and reloads its schedules; initializeView then
	    	 // replaces whatever was on screen and retakes the snapshot.
	    	 String carname = data.getStringExtra("stringExtra");
	        assetID=data.getStringExtra("assetid");
	        vehicle_name.setText(carname);
	    	 getSchedule=new GetSchedule();
	    	 getSchedule.execute();
	     }
	}
	
	/**
	 * Resets every day label of schedule 1 or 2 to black; any other code changes nothing.
	 */
	private void clearselecteddays(int requestcode){
		int size=daysInTextView1.length;
		switch (requestcode) {
		case 1:
			for(int index=0;index<size;index++){
				((TextView) scheduler1_week_layout.findViewById(daysInTextView1[index])).setTextColor(Color.BLACK);
			}
			
			break;
		case 2:
			for(int index=0;index<size;index++){
				((TextView) scheduler2_week_layout.findViewById(daysInTextView1[index])).setTextColor(Color.BLACK);
			}
			break;
		default:
			break;
		}
	}

	
	/**
	 * Handles actions by string: "2" opens ParseResponse, "CDAS" logs in again through LogincDAS1,
	 * other strings do nothing. Null leaves the screen, clearing cached schedules first only when
	 * online with an active session.
	 */
	@Override
	public void doAction(String str) {
		if(str!=null)
		{
			if(str.equals("2"))
			{
				Intent responeIntent = new Intent(this,ParseResponse.class);
				startActivity(responeIntent);
			}
			else if(str.equals("CDAS"))
			{
				logincDAS1 = new LogincDAS1();
				logincDAS1.execute();
			}
		}
		else
		{
			if (AppUtils.checkNetworkStatus(getApplicationContext()) && ServerCommunication.isActive()) {
				ViperApplication.getScheduleResponseList.clear();
				MoreActivityGroup.moreActivityGroup.back();
			}
			else
			{
				MoreActivityGroup.moreActivityGroup.back();
			}
				
		}
	}


	/**
	 * This and loginSetUp below are empty overrides: this screen takes no action on either
	 * callback.
	 */
	@Override
	protected void notifyCars() {	
	}

	@Override
	protected void loginSetUp() {
	}

	/**
	 * Hands results on to onActivityResult so both routes go through the same handling.
	 */
	@Override
	public void onCustomActivityResult(int requestCode, int resultCode,
			Intent data) {	
		onActivityResult(requestCode, resultCode, data);
	}
	
	
	

	/**
	 * Posts setScheduleJsonArray, filled in onPreExecute, and reports the outcome to the user.
	 */
	protected class SetSchedule extends AsyncTask<Void,Void,ErrorResponse> {
		
		
		@Override
		protected void onPreExecute() {
			// Both schedules are always sent, a disabled one with status "0", so turning both off
			// disables scheduling on the server. This runs on the thread that calls execute,
			// setSchedule's location callback off the main thread; it only reads the toggles.
			addScheduleJSON(scheduledays1,1,schedule1_toggle_btn.isChecked(),calender1.getTime());
			addScheduleJSON(scheduledays2,2,schedule2_toggle_btn.isChecked(),calender2.getTime());
			
			super.onPreExecute();
		}
		

		@Override
		protected ErrorResponse doInBackground(Void... params) {
			
			// By now onPreExecute has added two entries, one per schedule number.
			return  ServerCommunication.getInstance(getApplicationContext()).setSchedule(setScheduleJsonArray.toString());
		}
		
		@Override
		protected void onPostExecute(ErrorResponse errorResponse){
			
			super.onPostExecute(errorResponse);
			
			// On code 0: the message depends on whether any schedule is enabled, preferences get
			// the asset's enabled flag and the location used, the asset's cached list is dropped,
			// and the snapshot is retaken so back no longer prompts. Other codes restore the view
			// from the list cached by the last GetSchedule (null resets it to blank), with code 31
			// routed to dialog 98. Null clears the session as GetSchedule does.
			if(!isCancelled()){	
				progressDialog.cancel();
				if (errorResponse != null) {
					if (errorResponse.code == 0) {
						if(!(schedule1_toggle_btn.isChecked() || schedule2_toggle_btn.isChecked())){
							sDialogMessage = "SmartSchedule disabled.";
						}
						else{
							sDialogMessage = "SmartSchedule is enabled for "+vehicle_name.getText().toString()+". We'll watch the weather at this location and give you a 10-minute heads-up when it's time to start your car.";
						}
						// Stores true under the asset id when either toggle is on and false when
						// both are off.
						writeSharedPrefValue(assetID, !(schedule1_toggle_btn.isChecked() || schedule2_toggle_btn.isChecked())?false:true, dataTypes.booleanValue);
						writeSharedPrefValue("smartschedulelatitude", ""+currentLocation.getLatitude(), dataTypes.StringValue);
						writeSharedPrefValue("smartschedulelongitude", ""+currentLocation.getLongitude(), dataTypes.StringValue);
						ViperApplication.getScheduleResponseList.remove(assetID);
						verificationString=getVerificationData();
						showDialog(9);
					} else {
						initializeView(ViperApplication.getScheduleResponseList.get(assetID));
						sDialogTitle =vehicle_name.getText().toString();
						sDialogMessage = AppUtils.getAppUtilsObject().getUserFriendlyErrorMessage(getApplicationContext(),errorResponse.code, null);
						if (errorResponse.code == 31) {
							showDialog(98);
						} else {
							handlecDAsStatusCode(errorResponse);
						}
					}
				}
				else {
					Toast.makeText(getApplicationContext(),"Session Timed out", Toast.LENGTH_LONG).show();
					AppUtils.getAppUtilsObject().setCDAS_SESS_ID(null);
					AppUtils.getAppUtilsObject().setCDAS_AUTH_KEY(null);
					AppUtils.getAppUtilsObject().setCDAS_SECURITY_CODE(null);
					ViperApplication.getScheduleResponseList.clear();
					MoreActivityGroup.moreActivityGroup.back();
				}
				
			}
		}
	}
	/**
	 * Appends one schedule entry. Temperature, operator (0 above, 1 below) and unit (F or C) come
	 * from the shared controls, so both entries carry the same threshold. E.g. schedule 1 on, days
	 * "1,3", 7:30 PM on a 12-hour device, 80 above in F gives schedule_nbr "1", schedule_status
	 * "1", days "1,3", time "07:30 PM", temperature "80", temperature_operator "0",
	 * temperature_unit "F". A JSONException is only logged and that entry is left out.
	 */
	public void addScheduleJSON(String scheduledays, int schedulenumber,Boolean schedulestatus,Date date) {
		try {
			JSONObject setScheduleBodyjsonObject = new JSONObject();
			JSONObject locationjsonObject = new JSONObject();
			locationjsonObject.put("latitude", currentLocation.getLatitude());
			locationjsonObject.put("longitude", currentLocation.getLongitude());
			// Both zone fields get the same AppUtils.getCurrentTimeZone() value; on read-back
			// updateViewsOnResponse prefers short_timezone.
			locationjsonObject.put("short_timezone", ""+ AppUtils.getCurrentTimeZone());
			locationjsonObject.put("timezone", ""+ AppUtils.getCurrentTimeZone());
			setScheduleBodyjsonObject.put("asset_id", assetID);
			setScheduleBodyjsonObject.put("days", scheduledays);
			setScheduleBodyjsonObject.put("location", locationjsonObject);
			setScheduleBodyjsonObject.put("schedule_nbr", ""+ schedulenumber);
			setScheduleBodyjsonObject.put("schedule_status", schedulestatus ? "1" : "0");
			setScheduleBodyjsonObject.put("temperature", ""+ degree_value);
			setScheduleBodyjsonObject.put("temperature_operator", aboveRadioBtn.isChecked() ? "0" : "1");
			setScheduleBodyjsonObject.put("temperature_unit", unitSelectBool ? "F" : "C");
			setScheduleBodyjsonObject.put("time",convertTimetoServerformat(date));
			setScheduleJsonArray.put(setScheduleBodyjsonObject);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * Only the back key is handled here. It leaves the screen, prompting first when the snapshot differs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			if(keyCode!=KeyEvent.KEYCODE_BACK){
				return super.onKeyDown(keyCode, event);
			}
			if(!verificationString.equalsIgnoreCase(getVerificationData())){
				sDialogMessage=getString(R.string.setAlertLeavingConfirmationMessage);
				// Passing -1 makes a confirmed leave go back without changing tab.
				checkConfigurationChange(-1, false);
			}
			else
			{
				ViperApplication.getScheduleResponseList.clear();
				MoreActivityGroup.moreActivityGroup.back();
			}
		return true;
	}

	/**
	 * With unsaved edits it stores tabIndex and clicked for dialog 14's Yes button and asks first;
	 * otherwise it leaves at once and, when tabIndex is 0 or more, switches to that tab. onKeyDown
	 * passes -1.
	 */
	@Override
	public void checkConfigurationChange(final int tabIndex,final boolean clicked) {
		
		if(!verificationString.equalsIgnoreCase(getVerificationData())){
			
			this.tabIndex=tabIndex;
			this.clicked=clicked;
			
			sDialogMessage=getString(R.string.setAlertLeavingConfirmationMessage);
			showDialog(14);
		}
	
		else
		{
			if(tabIndex>-1){		
				doAction(null);
				RootTab.tabHost.changeTab(tabIndex, clicked);
			}
			else{
				doAction(null);
			}
		}
	
}
	
	
	
	/**
	 * Concatenates both toggle states, displayed times and day strings, then the above flag and
	 * degree_value, e.g. "true07:30 PM EST1,3false07:00 AM ESTtrue80"; the vehicle and unit are
	 * not part of it. Callers compare it with verificationString case-insensitively.
	 */
	protected String getVerificationData() {
		String verificationString="";
		verificationString+=schedule1_toggle_btn.isChecked();
		verificationString+=schedule1_time_text.getText();
		verificationString+=scheduledays1;
		verificationString+=schedule2_toggle_btn.isChecked();
		verificationString+=schedule2_time_text.getText();
		verificationString+=scheduledays2;
		verificationString+=aboveRadioBtn.isChecked();
		verificationString+=degree_value;		
		return verificationString;
	}
	/**
	 * Builds a new list, presized to the source, holding a new Cars made by the Cars(Cars)
	 * constructor for each element.
	 */
	public static ArrayList<Cars> cloneList(ArrayList<Cars> CarList) { 
	     ArrayList<Cars> clonedList = new ArrayList<Cars>(CarList.size()); 
	     for (Cars Car : CarList) { 
	         clonedList.add(new Cars(Car)); 
	     } 
	     return clonedList; 
	}
	
	

	/**
	 * Formats the time for the server: 24-hour when the device uses it,
	 * otherwise 12-hour with AM/PM.
	 * 
	 * @param date the selected schedule time
	 * @return the formatted time string.
	 */
	private String convertTimetoServerformat(Date date) {
		SimpleDateFormat timeFormat1;
		if (DateFormat.is24HourFormat(getApplicationContext())) {
			timeFormat1 = new SimpleDateFormat("HH:mm");
		} else {
			// Same pattern and locale as getDeviceTimeFormat, so the marker is "AM" or "PM" in
			// English, matching parseServerTime's Locale.US pattern.
			timeFormat1 = new SimpleDateFormat("hh:mm a",
					Locale.US);
		}
		return timeFormat1.format(date).toString();
	}
	
	/**
	 * Reads a time with a numeric zone offset, e.g. "07:30 PM -0500", and renders it in the device
	 * zone and 12/24-hour format with the zone's short name appended; on a 12-hour device in GMT
	 * that gives "12:30 AM GMT". useDaylightTime tells whether the zone ever uses daylight saving,
	 * not whether it is in effect now. Both patterns use the default locale, and input that does
	 * not match throws ParseException to the caller.
	 */
	public String getTimeZoneId(final String time) throws ParseException{
		Date dateToBeDisplayed;
		String dateInStringFormat;
			SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a Z");
			dateToBeDisplayed = dateFormat.parse(time);
			SimpleDateFormat format;
			if(DateFormat.is24HourFormat(getApplicationContext())){
				format= new SimpleDateFormat("HH:mm");
			}
			else{
				format= new SimpleDateFormat("hh:mm a");
			}
			format.setTimeZone(TimeZone.getDefault());
			StringBuilder stringBuilder=new StringBuilder(format.format(dateToBeDisplayed));
			stringBuilder.append(" ");
			TimeZone tz =TimeZone.getDefault();
			boolean isDayLightOn = tz.useDaylightTime();
			stringBuilder.append(tz.getDisplayName(isDayLightOn, TimeZone.SHORT));
			dateInStringFormat=stringBuilder.toString();
		
		return dateInStringFormat;
	}

	
}
