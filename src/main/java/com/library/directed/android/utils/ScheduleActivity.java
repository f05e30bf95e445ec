package com.library.directed.android.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.library.directed.android.R;
import com.library.directed.android.modelclass.ScheduleDataSet;
import com.library.directed.android.track.SmartFenceMap;
import com.library.directed.android.track.TrackDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 *		ScheduleActivity -- Contains the common methods used by the alert activities
 *		for the time schedule functionality
 */
public abstract class ScheduleActivity extends ViperActivity implements DialogInterface.OnClickListener{

	/**
	 * Order is Monday to Sunday. Index i matches the i-th dash-separated flag in dataSet.days, and
	 * the indexes returned by the day picker address this array.
	 */
	protected int[] daysInTextView = {R.id.monday, R.id.tuesday, R.id.wednesday, R.id.thursday, R.id.friday,
			R.id.saturday, R.id.sunday};
	/**
	 * Highlight colour for selected day labels; clearSelectedDays turns them back to black.
	 */
	protected final int BLUE_COLOR = Color.rgb(16, 134, 214);

	//	Start and End date while resetting the date and time view in the date and time picker
	protected static final int START_DATE = 2;
	protected static final int END_DATE = 3;

	//	Start and End time indicators
	protected static final int START_TIME  = 4;
	protected static final int END_TIME = 5;

	private static final String CURRENT = "current";

	//	Start or end date time indicator
	protected int startOrEndDate = -1;
	protected int startOrEndTime = -1;

	protected int alertType = 0 ;

	//	Set when Weekly is selected after 23:30 and the start date was moved to the next day,
	//	so the displayed date is shifted back by one day.
	protected boolean isGreaterThanElevanThirty = false;


	//	For showing the schedule time in the EditTextView and used for validation
	protected TextView startDateView, endDateView, repeatView;
	protected String startDate, endDate;

	protected String[] wheelArray;

	protected String radius, verificationData = "";

	protected ToggleButton speedAlertToggle , scheduleAlertToggle;

	//	To hold the Toggle button on off status.
	protected boolean isAlertOn = false;

	protected ScheduleDataSet dataSet;

	//	The date and time picker dialog
	private Dialog dialog;

	private int mYear, mMonth, mDay, mHour, mMinute;

	protected String deviceId;


	//	Method to get the values of Schedule Alert from the database and also validate if the saved
	//	scheduled value's units is same as the current preferences set.
	protected void getAlertDataFromDatabase(){

		TrackDatabase database = TrackDatabase.getInstance(getApplicationContext());

		dataSet = database.getAlertData(alertType, deviceId);

		isAlertOn = dataSet.speedAlertToggleValue;

		//	If the saved units do not match the current preferences then reset the selected
		//	position so the client selects again with the units matching the current preferences.
		if(!dataSet.units.equals(AppUtils.getAppUtilsObject().getUnitsPref(1).replace("km/h", "kmph"))){
			// position indexes dataSet.wheelArray in getVerificationData, so index 0 must exist
			// there.
			dataSet.position = 0;
		}
	}


	//	Method to show date and time.
	/**
	 * 	This method converts the dates in server format to the local phone provided date time
	 * 	format and also used for any application to show the date and time strings
	 *  
	 * @param isWeekly 				: This indicates the repeat option with values <- Weekly, Never
	 * 
	 * @throws ParseException		: Exception raised when parsing the String to Date or vice versa 
	 */
	private void showTime(boolean isWeekly) throws ParseException{

		String startTime = getSavedDateInDisplayFormat(dataSet.startDate, isWeekly);
		String endTime = getSavedDateInDisplayFormat(dataSet.endDate, isWeekly);

		startDateView.setText(startTime);
		endDateView.setText(endTime);
	}

	/**
	 * 	This method should be called for loading the schedule data saved in the database to the
	 * 	UI(user interface) fields
	 * 
	 * @throws ParseException	: Exception raised when parsing the String to Date or vice versa 
	 */
	protected void loadScheduleData() throws ParseException{

		repeatView.setText(dataSet.repeat);

		boolean isWeekly = false;

		if(dataSet.repeat.equals("Weekly")){

			isWeekly = true;

			//	Show the Layout relative to Weekly mode
			((RelativeLayout)findViewById(R.id.weekly)).setVisibility(View.VISIBLE);

			//	Highlight the saved days.
			String []daysArray = dataSet.days.split("-");


			// The bound comes from the seven labels, so dataSet.days must split into at least
			// seven fields or this throws.
			for(int index = 0, size = daysInTextView.length;  index < size;  index++){

				if(daysArray[index].equals("1")){
					((TextView)findViewById(daysInTextView[index])).setTextColor(BLUE_COLOR);
				}
			}
		}

		//	Show the saved date time from the local database or web to the UI.
		showTime(isWeekly);


	}

	/**
	 * This function returns the current schedule values as a single string which is used
	 * for verifying whether the schedule was changed elsewhere.
	 * 
	 * @return							: String including all the verification attributes  
	 * 
	 * @throws ParseException 			: Exception raised when parsing the String to Date or vice versa
	 */
	protected String getVerificationData() throws ParseException{

		String data = "";

		if(dataSet != null){

			data += "" + dataSet.speedAlertToggleValue;

			String endData = ""+dataSet.scheduleToggleValue;

			//	Included only if the schedule value is on
			if(dataSet.scheduleToggleValue) {

				// The parts are joined with no separators. The displayed text is used, so the
				// 12/24-hour setting and the device time zone change the result.
				endData += "" + startDateView.getText()     +

						endDateView.getText()  	   +

						dataSet.repeat;
			}

			//	Fence based
			endData += "" + SmartFenceMap.isEqualAddress;

			//	Speed based
			if(alertType != 1){

				// For alertType 1 the wheel value is left out.
				data += "" + dataSet.wheelArray[dataSet.position] + endData;
			}else{

				data += endData;
			}

		}

		return data;
	}


	/**
	 * Display and get saved Date with the current phone timezone and time setting
	 * 
	 * @param currentDate
	 * @param isDate
	 * @return
	 * @throws ParseException
	 */
	private String getSavedDateInDisplayFormat(String currentDate,boolean isDate) throws ParseException {

		// Saved dates are wall-clock times in a fixed GMT-8 zone and are shown in the device zone.
		// A saved 10:00 shows as 18:00 on a device set to GMT.
		SimpleDateFormat format =   new SimpleDateFormat("EEE, MMM dd, yyyy HH:mm");
		format.setTimeZone(TimeZone.getTimeZone("GMT-8"));
		java.util.Date date = format.parse(currentDate);
		// Callers pass isWeekly here. Weekly schedules show only the date; others show date and
		// time in the 12- or 24-hour format.
		if (isDate) {

			SimpleDateFormat format1 = new SimpleDateFormat(
					"EEE, MMM dd, yyyy");
			format1.setTimeZone(TimeZone.getDefault());
			// Takes back the one-day move made when Weekly was chosen at 23:30 or later.
			if (isGreaterThanElevanThirty) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);
				calendar.add(Calendar.DATE, -1);

				date = calendar.getTime();
			}
			currentDate = format1.format(date);
		} else {

			SimpleDateFormat format2;
			if (AppUtils.getAppUtilsObject().is24hour()) {
				format2 = new SimpleDateFormat("EEE, MMM dd, yyyy HH:mm");
			} else {
				format2 = new SimpleDateFormat("EEE, MMM dd, yyyy hh:mm a");
			}
			format2.setTimeZone(TimeZone.getDefault());
			currentDate = format2.format(date);
		}

		return currentDate;
	}

	/**
	 * Inverse of the parsing in getSavedDateInDisplayFormat: writes the date as GMT-8 wall time in
	 * the saved pattern.
	 */
	private String getTimeInDisplayFormat(java.util.Date date) {

		SimpleDateFormat format = new SimpleDateFormat("EEE, MMM dd, yyyy HH:mm");
		format.setTimeZone(TimeZone.getDefault());
		SimpleDateFormat format1 = new SimpleDateFormat(
				"EEE, MMM dd, yyyy HH:mm");
		format1.setTimeZone(TimeZone.getTimeZone("GMT-8"));
		return format1.format(date);
	}


	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog;

		final RelativeLayout mDateTimeDialogView;
		final DateTimePicker mDateTimePicker;


		switch(id){

		// Shown from onActivityResult when all seven days were picked; the repeat is then set to
		// Never.
		case 18:
			// The parent activity is the dialog context, so this activity must be embedded in one.
			dialog = new AlertDialog.Builder(getParent())

					.setMessage(getString(R.string.all_week_day_pattern))

					.setCancelable(false)

					.setPositiveButton("Ok", this)

					.create();

			break;


		case 10 :

			dialog = new AlertDialog.Builder(getParent())

					.setMessage(getString(R.string.no_week_selected))

					.setPositiveButton("Ok", this)

					.create();

			break;

		// Date and time picker. Both buttons close it with removeDialog, so each showDialog(17)
		// builds a fresh view.
		case 17:

			// Inflate the DateTime view from the XML
			mDateTimeDialogView = (RelativeLayout) getLayoutInflater().inflate(
					R.layout.date_time_dialog, null);

			// Initialize the DateTimePicker widget
			mDateTimePicker = (DateTimePicker) mDateTimeDialogView
					.findViewById(R.id.DateTimePicker);

			// Get the AlertDialog's buttons
			Button setButton = (Button) mDateTimeDialogView
					.findViewById(R.id.SetDateTime);
			Button cancelButton = (Button) mDateTimeDialogView
					.findViewById(R.id.CancelDialog);

			// OnClickListener for the Set button, validates and records the selected date/time
			setButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {


					Calendar calenderCurrent;
					Date date, currentDate;
					mDateTimePicker.clearAllFocus();
					// This constructor adds 1900 to the year. Every Date compared with it here is
					// built the same way, so only their order counts.
					date = new Date(
							mDateTimePicker.get(Calendar.YEAR),
							mDateTimePicker.get(Calendar.MONTH),
							mDateTimePicker.get(Calendar.DAY_OF_MONTH),
							mDateTimePicker.get(Calendar.HOUR_OF_DAY),
							mDateTimePicker.get(Calendar.MINUTE)
							);

					/**
					 * The Start date must come after the current time, the End date
					 * must come after the Start date.
					 */


					calenderCurrent = Calendar.getInstance();

					if (startOrEndDate == START_DATE) {
						if(repeatView.getText().equals("Weekly")){



							// True only from 23:30 to 23:59.
							if(calenderCurrent.get(Calendar.HOUR_OF_DAY) >= 23 && calenderCurrent.get(Calendar.MINUTE) >= 30){

								//	From 23:30 on, the earliest Weekly start is the next day,
								//	so compare against the next date.
								calenderCurrent.add(Calendar.DATE, 1);

								currentDate = new Date(
										calenderCurrent.get(Calendar.YEAR),
										calenderCurrent.get(Calendar.MONTH),
										calenderCurrent.get(Calendar.DAY_OF_MONTH),
										calenderCurrent.get(Calendar.HOUR_OF_DAY),
										calenderCurrent.get(Calendar.MINUTE));

							}else{
								//	The Start date and time must be at least 30 min after
								//	the current time
								calenderCurrent.add(Calendar.MINUTE, 30);

								currentDate = new Date(
										calenderCurrent.get(Calendar.YEAR),
										calenderCurrent.get(Calendar.MONTH),
										calenderCurrent.get(Calendar.DAY_OF_MONTH),
										calenderCurrent.get(Calendar.HOUR_OF_DAY),
										calenderCurrent.get(Calendar.MINUTE));
							}

						}else{
						//	The Start date and time must be at least 30 min after
						//	the current time
						calenderCurrent.add(Calendar.MINUTE, 30);

						currentDate = new Date(
								calenderCurrent.get(Calendar.YEAR),
								calenderCurrent.get(Calendar.MONTH),
								calenderCurrent.get(Calendar.DAY_OF_MONTH),
								calenderCurrent.get(Calendar.HOUR_OF_DAY),
								calenderCurrent.get(Calendar.MINUTE));
						}

						// The picked fields are stored only when this check passes. Otherwise the
						// picker is reset to the current value and stays open.
						if (AppUtils.getAppUtilsObject().compareTwoDates(date, currentDate)) {

							mYear = mDateTimePicker.get(Calendar.YEAR);
							mMonth = mDateTimePicker.get(Calendar.MONTH);
							mDay = mDateTimePicker.get(Calendar.DAY_OF_MONTH);

							mHour = mDateTimePicker.get(Calendar.HOUR_OF_DAY);
							mMinute = mDateTimePicker.get(Calendar.MINUTE);

							updateDate();

							removeDialog(id);
						}
						else{

							// If the Date and Time set is not greater then 30 mins
							//
							resetDateTimePicker(ScheduleActivity.this.dialog);

						}
					} else {
						try {
							Calendar calenderStart;
							if(repeatView.getText().equals("Weekly")){
								
								calenderStart = dataSet
								.getDateInServerFormat(startDateView.getText().toString(), "Weekly");
							}else{
							
								calenderStart = dataSet
								.getDateInServerFormat(startDateView.getText().toString(), null);
							}

							Date tempStart = new Date(
									calenderStart
									.get(Calendar.YEAR),
									calenderStart
									.get(Calendar.MONTH),
									calenderStart
									.get(Calendar.DAY_OF_MONTH),
									calenderStart
									.get(Calendar.HOUR_OF_DAY),
									calenderStart
									.get(Calendar.MINUTE));


							if (AppUtils.getAppUtilsObject().compareTwoDates(date,
									tempStart)) {

								mYear = mDateTimePicker.get(Calendar.YEAR);
								mMonth = mDateTimePicker.get(Calendar.MONTH);
								mDay = mDateTimePicker.get(Calendar.DAY_OF_MONTH);
								
								// In Weekly mode only the date is picked, so the end keeps the
								// current hour and minute.
								if(repeatView.getText().equals("Weekly")){
									
									mHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
									mMinute = Calendar.getInstance().get(Calendar.MINUTE);
									
								}else{
									
									mHour = mDateTimePicker.get(Calendar.HOUR_OF_DAY);
									mMinute = mDateTimePicker.get(Calendar.MINUTE);
									
								}

								updateDate();

								removeDialog(id);
							} else {

								// If the End Date and Time set is not after the Start date
								// 
								resetDateTimePicker(ScheduleActivity.this.dialog);

								Toast.makeText(
										getApplicationContext(),
										"The End date must chronologically come after the Start date.",
										Toast.LENGTH_SHORT).show();
							}

						} catch (ParseException e) {
							e.printStackTrace();
						}
					}

				}
			});

			cancelButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					removeDialog(id);
				}
			});

			mDateTimePicker.setIs24HourView(AppUtils.getAppUtilsObject().is24hour());

			// Kept in a field so the Set listener can reset this same dialog.
			this.dialog = new AlertDialog.Builder(getParent()).setView(mDateTimeDialogView).create();
			dialog = this.dialog;
			break;
		default:

			dialog = super.onCreateDialog(id);

			break;

		}
		return dialog;
	}


	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		switch(id){

		case 17:

			// Runs before every show, so the picker opens on the current start or end value.
			resetDateTimePicker(dialog);

			break;

		default:
			break;
		}


		super.onPrepareDialog(id, dialog);
	}


	//	Method to reset or initialize the dates and time to focus on respective Start or End pickers.
	//
	private void resetDateTimePicker(Dialog dialog){

		Calendar calenderStart;

		DateTimePicker mDateTimePicker = (DateTimePicker) dialog
				.findViewById(R.id.DateTimePicker);


		mDateTimePicker.setIs24HourView(AppUtils.getAppUtilsObject().is24hour());
		
		//	In Weekly mode switching between the date and time views is disabled
		if(repeatView.getText().equals("Weekly")){
			
			// Weekly picks a date only. Nothing here enables these buttons again on this dialog.
			dialog.findViewById(R.id.SwitchToDate).setEnabled(false);
			
			dialog.findViewById(R.id.SwitchToTime).setEnabled(false);
		}
		
		try {

			if (startOrEndDate == START_DATE) {
				
				if(repeatView.getText().equals("Weekly")){
					
					if(Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 23 &&
						Calendar.getInstance().get(Calendar.MINUTE) >= 30 ){
						//	From 23:30 on, add one more day to the saved start date.
						calenderStart = dataSet
								.getDateInServerFormat(dataSet.startDate, "EEE, MMM dd, yyyy HH:mm");
						
						// Weekly start defaults to one day ahead: the saved start plus one day at
						// 23:30 or later, otherwise now plus one day.
						calenderStart.add(Calendar.DATE, 1);
						
					}else{
						//	Start from the next day of the current date and time.
						calenderStart = Calendar.getInstance();
						
						calenderStart.add(Calendar.DATE, 1);
					}
				}else{
				
					calenderStart = dataSet
							.getDateInServerFormat(startDateView.getText().toString(), null);
				}
				
				mDateTimePicker.updateDate(calenderStart);
			} else {
				
				if(repeatView.getText().equals("Weekly")){
					
					calenderStart = dataSet
							.getDateInServerFormat(endDateView.getText().toString(), "Weekly");
							
				}else{
				
					calenderStart = dataSet
							.getDateInServerFormat(endDateView.getText().toString(), null);
				}
				
				mDateTimePicker.updateDate(calenderStart);
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	private void updateDate() {

		// Empty means the picked fields mYear to mMinute are used.
		String isNow = "";

		//	Without a Start or End indicator the current date is shown
		if (startOrEndDate == -1) {

			isNow = CURRENT;
		}

		displayDate(isNow);
	}

	/**
	 * Display the selected or current date in the TextView
	 */
	private void displayDate(String isNow) {
		Calendar calender;
		java.util.Date date;

		SimpleDateFormat format;

		if(dataSet.repeat.equals("Weekly")){

			format = new SimpleDateFormat(
					"EEE, MMM dd, yyyy");

		} else if (AppUtils.getAppUtilsObject().is24hour())
			format = new SimpleDateFormat("EEE, MMM dd, yyyy HH:mm");
		else
			format = new SimpleDateFormat("EEE, MMM dd, yyyy hh:mm a");

		calender = Calendar.getInstance();

		if (!isNow.equals(CURRENT)) {

			// Only year to minute are set; seconds and milliseconds stay from the current time.
			calender.set(mYear, mMonth, mDay, mHour, mMinute);
			date = calender.getTime();
		} else {

			date = new java.util.Date();
		}
		switch (startOrEndDate) {

		case START_DATE:

			if(repeatView.getText().equals("Weekly")){

				//	To hold the date in server side format for writing to the database and
				//	displaying purpose
				dataSet.startDate = getTimeInDisplayFormat(date);
				String currentDate = format.format(date);
				startDateView.setText(currentDate); 
				// The Weekly end defaults to one day after the start.
				calender.add(Calendar.DATE,1);
				date = calender.getTime();
				dataSet.endDate = getTimeInDisplayFormat(date);
				currentDate = format.format(date);
				endDateView.setText(currentDate);

			}else{

				//	To hold the date in server side format for writing to the database and
				//	displaying purpose
				dataSet.startDate = getTimeInDisplayFormat(date);
				String currentDate = format.format(date);
				startDateView.setText(currentDate); 

				// Other repeats get an end one hour after the start: 09:15 gives 10:15, and 23:30
				// rolls over to 00:30 the next day.
				calender.add(Calendar.HOUR_OF_DAY, 1);

				date = calender.getTime();

				dataSet.endDate = getTimeInDisplayFormat(date);
				currentDate = format.format(date);
				endDateView.setText(currentDate);
			}
			break;
		// Only the end changes; the start is kept.
		case END_DATE:
			//	To hold the date in server side format for writing to the database and
			//	displaying purpose
			dataSet.endDate = getTimeInDisplayFormat(date);
			String currentDate=format.format(date);
			endDateView.setText(currentDate);

			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		// Request 2 returns the repeat choice; request 1 returns the selected days.
		if(requestCode == 2){

			if(resultCode == RESULT_OK){

				// The repeat picker returns its choice as the intent action. An empty one still
				// overwrites dataSet.repeat but leaves the views unchanged.
				dataSet.repeat = data.getAction();

				if(!TextUtils.isEmpty(dataSet.repeat)){
					
					repeatView.setText(dataSet.repeat);

					if(dataSet.repeat.equals("Weekly")){
						
						((RelativeLayout)findViewById(R.id.weekly)).setVisibility(View.VISIBLE);

						//	Initially set the time of the start date as intial time.
						try {
							Calendar calender = Calendar.getInstance();

							if(calender.get(Calendar.HOUR_OF_DAY) >= 23 &&
									calender.get(Calendar.MINUTE) >= 30){

								//	From 23:30 on, the start and end dates are moved to the
								//	next date.
								calender.add(Calendar.DATE, 1);

								SimpleDateFormat mDisplayFormat = new SimpleDateFormat("EEE, MMM dd, yyyy HH:mm");
								mDisplayFormat.setTimeZone(TimeZone.getTimeZone("GMT-8"));
								
								//	Keep the values such that when the user has choose other then 
								//	weekly the same values can be reverted back.
								startDate = dataSet.startDate;
								endDate = dataSet.endDate;
								
								dataSet.startDate = mDisplayFormat.format(calender.getTime());
								
								// Start and end both become the next day at the current time.
								dataSet.endDate = dataSet.startDate;

								// Read by getSavedDateInDisplayFormat, which then shows the date
								// one day earlier.
								isGreaterThanElevanThirty = true;
							}else{
								isGreaterThanElevanThirty = false;
							}

							showTime(true);

						} catch (ParseException e) {
							e.printStackTrace();
						}

						//	Clear all the selected days
						clearSelectedDays();


					}else{

						//	Hide the Layout when weekly is not selected.
						((RelativeLayout)findViewById(R.id.weekly)).setVisibility(View.GONE);

						// Non-weekly schedules keep no selected days.
						dataSet.days = "0-0-0-0-0-0-0";
						
						try {
							
							//	Make the start and end dates same as it was.
							if(!TextUtils.isEmpty(startDate)){
								
								dataSet.startDate = startDate;
								dataSet.endDate = endDate;
							}
							
							showTime(false);
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				}

			}
		}else if(requestCode == 1){

			if(resultCode == RESULT_OK){

				//	Clear all the selected days
				clearSelectedDays();

				dataSet.days = data.getExtras().getString("stringExtra");

				// Selecting every day is treated as Never, and dialog 18 tells the user.
				if(dataSet.days.equals("1-1-1-1-1-1-1")){

					showDialog(18);

					dataSet.repeat = "Never";

				}else{
					dataSet.repeat = "Weekly";
				}

				// Values must be 0 to 6 (Monday first) to index daysInTextView; any other value
				// throws.
				ArrayList<Integer> selectedDays = data
						.getIntegerArrayListExtra("stringArrayExtra");

				
				for(int index = 0 , size = selectedDays.size(); index < size; index++){

					((TextView)findViewById(daysInTextView[selectedDays.get(index)])).setTextColor(BLUE_COLOR);
				}

			}
		}

	}

	/**
	 * Clear the existing selected days.
	 */
	private void clearSelectedDays(){

		for(int index = 0, size = daysInTextView.length ;  index < size;  index++){

			((TextView)findViewById(daysInTextView[index])).setTextColor(Color.BLACK);

		}

		// This also resets dataSet.days, so callers must write the new days after this call.
		dataSet.days = "0-0-0-0-0-0-0";
	}

	/**
	 * Get a saved Date in the current phone timezone and time setting
	 * 
	 * @param currentDate
	 * @param type
	 * @return
	 * @throws ParseException
	 */

	protected Date getDateInDisplayFormat(String currentDate,String type) throws ParseException {

		// Parses the saved GMT-8 wall time, then round-trips it through the device-zone display
		// format.
		SimpleDateFormat format =   new SimpleDateFormat("EEE, MMM dd, yyyy HH:mm");
		format.setTimeZone(TimeZone.getTimeZone("GMT-8"));
		java.util.Date date = format.parse(currentDate);
		SimpleDateFormat format1;
		if (AppUtils.getAppUtilsObject().is24hour())
			format1 = new SimpleDateFormat("EEE, MMM dd, yyyy HH:mm");
		else
			format1 = new SimpleDateFormat("EEE, MMM dd, yyyy hh:mm a");

		format1.setTimeZone(TimeZone.getDefault());
		String current = format1.format(date);

		date = format1.parse(current);

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);

		// type must not be null. Never moves the result 28 minutes earlier, so 10:00 becomes
		// 09:32.
		if(type.equals("Never")){

			calendar.add(Calendar.MINUTE, -28);
		}

		return calendar.getTime();

	}
}
