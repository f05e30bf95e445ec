/*
 * Lets the user pick a meter duration of at least 15 minutes on a 24-hour TimePicker, schedules an
 * AlarmManager wake-up for TimeStampService before it runs out, and broadcasts the deadline to
 * ParkingMeter. onCreate shows the parked time and the elapsed time as ParkingMeter does, then
 * sends an isSet=false "setMeter" broadcast. onClick reuses that same Intent, switching isSet to
 * true and adding the deadline in epoch milliseconds under "seconds".
 */
package com.library.directed.android.carfinder;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.TextView;
import android.widget.TimePicker;

import com.library.directed.android.R;
import com.library.directed.android.constants.Databaseconstants;
import com.library.directed.android.utils.Helper;
import com.library.directed.android.utils.MoreActivityGroup;
import com.library.directed.android.utils.ServerCommunication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SetMeter extends Activity  implements View.OnClickListener {

	private String mTimeParked;
	/**
	 * The picker starts at 0 h 15 min, which is also the shortest duration onClick accepts.
	 */
	private static final int currentHour = 0;
	private static final int currentMinute = 15;
	private TimePicker mTimePicker;
	private Chronometer mElapsedTime;
	/**
	 * Created in onCreate and reused in onClick, so the isSet=true broadcast is the same Intent
	 * with its extras updated.
	 */
	private Intent broadcastIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.set_meter);
		
		mTimePicker = (TimePicker) findViewById(R.id.TimePicker01);
		mTimePicker.setIs24HourView(true);
		mTimePicker.setCurrentHour(currentHour);
		mTimePicker.setCurrentMinute(currentMinute);

		TextView timeParkedTextView = (TextView) findViewById(R.id.TextView05);
		
		mElapsedTime = (Chronometer) findViewById(R.id.Chronometer01);

		// Stays null when no car_finder row matches, which makes onClick record the start time in
		// the setmeter preference.
		mTimeParked = null;
		
		Databaseconstants databaseConnection = new Databaseconstants(getApplicationContext(), "db", null, 0);
		SQLiteDatabase savedInformation = databaseConnection.getReadableDatabase();
		
		String intructionsData = null;
		String[] selectionArgs = null;
		
		// Uses the same row filter as ParkingMeter: the Helper.selectdata id when
		// ServerCommunication is active, otherwise rows with no air_id.
		if(ServerCommunication.isActive())
		{
			intructionsData = "SELECT * FROM car_finder WHERE air_id=? ORDER BY date DESC";
			selectionArgs = new String[] { String.valueOf(Helper.getInstance(getApplicationContext()).selectdata()) };
		}
		else
			intructionsData = "SELECT * FROM car_finder WHERE air_id IS NULL " + " ORDER BY date DESC";
		
		Cursor fetchMessage = null;
		
		// Any exception from the query leaves mTimeParked null.
		try
		{
			fetchMessage = savedInformation.rawQuery(intructionsData, selectionArgs);

			if(fetchMessage.moveToFirst())
			{
				mTimeParked = fetchMessage.getString(fetchMessage.getColumnIndex("date"));
			}
		}
		catch(Exception e1)
		{
		}

		if (fetchMessage != null)
			fetchMessage.close();
		savedInformation.close();
		databaseConnection.close();
		SimpleDateFormat formatterToBeDisplayed = new SimpleDateFormat("hh:mm a"); 

		Date parkedTime = new Date();
		
		SharedPreferences parkingSettings = getSharedPreferences("parkingUtil", 0);
		String demoTime = parkingSettings.getString("setmeter", null);
		

		if(mTimeParked != null)
		{
			try
			{
				// Parsed with a fixed pattern, whereas onClick and ParkingMeter use
				// savingDateFormat; on failure parkedTime stays at now and the chronometer starts
				// near zero.
				SimpleDateFormat formatter = new SimpleDateFormat("dd/MMM/yy - hh:mm:ss a");
				parkedTime = formatter.parse(mTimeParked);
			} 
			catch (ParseException e) 
			{
			}
			String temp = formatterToBeDisplayed.format(parkedTime);
			// append keeps the layout's existing label text in front of the time.
			timeParkedTextView.append(temp);
			Calendar currentDate = Calendar.getInstance();
			long diff = currentDate.getTimeInMillis() - parkedTime.getTime();
			mElapsedTime.setBase(SystemClock.elapsedRealtime() - diff);    
			mElapsedTime.start();
		}else if(demoTime != null){
			try
			{
				SimpleDateFormat formatter = new SimpleDateFormat("dd/MMM/yy - hh:mm:ss a");
				parkedTime = formatter.parse(demoTime);
			} 
			catch (ParseException e) 
			{
			}
			String temp = formatterToBeDisplayed.format(parkedTime);
			// The formatted time is replaced, so this branch always shows "00:00".
			temp = "00:00";
			timeParkedTextView.append(temp);
			Calendar currentDate = Calendar.getInstance();
			long diff = currentDate.getTimeInMillis() - parkedTime.getTime();
			mElapsedTime.setBase(SystemClock.elapsedRealtime() - diff);    
			mElapsedTime.start();
			// Resetting the base to now and stopping leaves the chronometer at 00:00, matching
			// ParkingMeter's setmeter branch.
			mElapsedTime.setBase(SystemClock.elapsedRealtime());
			mElapsedTime.stop();
		}
		

		Button startMeter = (Button) findViewById(R.id.Button01);
		startMeter.setOnClickListener(this);
		
		broadcastIntent=new Intent();
		broadcastIntent.putExtra("isSet",false);
		broadcastIntent.setAction("setMeter");
		// Tells a listening ParkingMeter to rebuild its countdown from the stored deadline.
		this.sendBroadcast(broadcastIntent);
	}

		@Override
		public void onClick(View v) 
		{
			mTimePicker.clearFocus();
			int timePickerHour = mTimePicker.getCurrentHour();
			int timePickerMin = mTimePicker.getCurrentMinute();
	
			// Durations under 15 minutes are not scheduled: the minute is bumped to 15 and the
			// user must press again.
			if (timePickerHour == 0 && timePickerMin < 15) 
			{
				mTimePicker.setCurrentMinute(15);
			}
			else 
			{
				AlarmManager am =(AlarmManager)getSystemService(Context.ALARM_SERVICE);
				Intent i = new Intent(getApplicationContext(), TimeStampService.class);
				// Request code 0 and flags 0 make this the same PendingIntent that ParkingMeter's
				// stop button cancels; setting it again replaces any earlier alarm.
				PendingIntent mAlarmSender = PendingIntent.getService(getApplicationContext(), 0, i, 0);
				
					if(mTimeParked == null) 
					{
						SimpleDateFormat formatter = new SimpleDateFormat(ServerCommunication.getInstance(getApplicationContext()).savingDateFormat());
						Calendar c=Calendar.getInstance();
						String  dateNow=formatter.format(c.getTime());		
						SharedPreferences set_meter=getSharedPreferences("parkingUtil", 0);
						SharedPreferences.Editor editor=set_meter.edit();
						editor.putString("setmeter", dateNow);
						editor.commit();
					}
			
		
					// 1 h 30 min gives (3600 + 1800) * 1000 = 5,400,000; the int product peaks at
					// 86,340,000 for 23:59.
					long seconds = (mTimePicker.getCurrentHour() * 60 * 60 + mTimePicker.getCurrentMinute() * 60) * 1000;
	
					// 5,400,000 ms fires at now + 4,500,000, which is 15 minutes before the end.
					// Only exactly 0:15 reaches the else branch, which fires at now + 600,000,
					// five minutes before the end.
					if(seconds > 15 * 60 * 1000) 
					{
						long triggerAtTime = System.currentTimeMillis()+ (seconds - (15 * 60 * 1000));
						
						am.set(am.RTC_WAKEUP, triggerAtTime, mAlarmSender);            		
				        
				        long triggerAtTimeFive=System.currentTimeMillis()+ (seconds - (5 * 60 * 1000));
				        
				        // Stores the five-minute mark and triggeredAt 15; the else branch stores
				        // only triggeredAt 5.
				        SharedPreferences triggerAtFive = getSharedPreferences("triggerAtTime", 0);
				        SharedPreferences.Editor mEditor = triggerAtFive.edit();
				        mEditor.putLong("value", triggerAtTimeFive);
				        mEditor.putInt("triggeredAt", 15);
				        mEditor.commit();
						
			            Helper.getInstance(getApplicationContext()).toggleAlarm(true);
			            
					}
					else 
					{
						long triggerAtTime = System.currentTimeMillis()+ (seconds - (5 * 60 * 1000));
						am.set(am.RTC_WAKEUP, triggerAtTime, mAlarmSender);
						SharedPreferences triggerAtFive = getSharedPreferences("triggerAtTime", 0);
				        SharedPreferences.Editor mEditor = triggerAtFive.edit();
				        mEditor.putInt("triggeredAt", 5);
				        mEditor.commit();
				        Helper.getInstance(getApplicationContext()).toggleAlarm(true);             
					}
					// Turns the duration into an absolute deadline, which ParkingMeter stores and
					// subtracts the current time from.
					seconds += System.currentTimeMillis();
					Bundle bundle=new Bundle();
					
					broadcastIntent.putExtra("isSet",true);
					bundle.putLong("seconds", seconds);
					broadcastIntent.putExtras(bundle);
					broadcastIntent.setAction("setMeter");
					this.sendBroadcast(broadcastIntent);
				
                MoreActivityGroup.moreActivityGroup.back();
			}// close else condition
		}//close on click method

}
