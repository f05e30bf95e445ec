/*
 * Shows when the car was parked, a chronometer of the time since parking, and an LCD countdown of
 * the time left on the parking meter. The parked time comes from the newest car_finder row, or,
 * when there is none, from the "setmeter" preference that SetMeter writes. The meter deadline is a
 * wall-clock time in epoch milliseconds kept under "value" in the "timeRemaining" preferences.
 * onCreate, onResume and SetMeterReceiver each subtract the current time from it and start a
 * TimeRemainingOnMeter countdown only when the result is positive. SetMeter sends "setMeter"
 * broadcasts, which the receiver registered in onCreate handles until onDestroy.
 */
package com.library.directed.android.carfinder;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.library.directed.android.R;
import com.library.directed.android.RootTab;
import com.library.directed.android.constants.Databaseconstants;
import com.library.directed.android.utils.AppHeader;
import com.library.directed.android.utils.AppUtils;
import com.library.directed.android.utils.Helper;
import com.library.directed.android.utils.ServerCommunication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ParkingMeter extends Activity implements View.OnClickListener{
	
	public AppHeader appHeader;
	/**
	 * Holds the deadline read from or written to preferences, but onTick overwrites it with the
	 * remaining milliseconds, and onPause and the stop button zero it. The countdown is therefore
	 * always rebuilt from the preference, not from this field.
	 */
	private static long sSeconds = 0L;
	private String mTimeParked = null;
	private Chronometer mElapsedTime;
	private TextView timeParkedTextView;
	protected static final boolean ALARM_ON = true;
	protected static final boolean ALARM_OFF = false;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it still receives broadcasts while
	 * this activity is paused behind SetMeter.
	 */
	SetMeterReceiver setMeterReceiver;

	private Date mParkedTime;
	private Calendar mCurrentDate;
	private TextView lcdDisplay;
	/**
	 * The one live countdown; each path that starts a new one cancels the previous one first, so
	 * two timers never write the LCD together.
	 */
	private TimeRemainingOnMeter mTimeRemainingOnMeter;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parking_meter);
		
		appHeader=(AppHeader)findViewById(R.id.AppHeader);
		appHeader.changeHeaderBackground(getApplicationContext(), R.drawable.parkingmeter_title);
		
		ImageView setMeter = (ImageView) findViewById(R.id.setmeter);
		setMeter.setOnClickListener(this);

		ImageView stopMeter = (ImageView) findViewById(R.id.stopbtn);
		stopMeter.setOnClickListener(this);

		timeParkedTextView = (TextView) findViewById(R.id.TextView05);

		mElapsedTime = (Chronometer) findViewById(R.id.Chronometer01);
		
		lcdDisplay=(TextView)findViewById(R.id.lcd_display);
		Typeface face=Typeface.createFromAsset(getAssets(), "fonts/digit_font.TTF");
		lcdDisplay.setTypeface(face);

		timeParkedTextView.setText("00:00");
		
		Cursor currentDataCursor = null; //stores parking id's details from data base
		String fetchData = null;
		String[] selectionArgs = null;
		boolean isParkingInformationSaved = false;
		
		//checking car_finder table for saved parking data
		Databaseconstants databaseConnection = new Databaseconstants(getApplicationContext(), "db", null, 0);
		SQLiteDatabase savedInformation = databaseConnection.getReadableDatabase(); // enters into db in read mode
		// With ServerCommunication active, only rows for the id returned by Helper.selectdata
		// count; otherwise only rows with no air_id count.
		if(ServerCommunication.isActive())
		{
			fetchData = "SELECT * FROM car_finder WHERE air_id=? ORDER BY parking_id DESC";
			selectionArgs = new String[] { String.valueOf(Helper.getInstance(getApplicationContext()).selectdata()) };
		}
		else
			fetchData = "SELECT * FROM car_finder WHERE air_id IS NULL " + " ORDER BY parking_id DESC";
		
		// An SQLException leaves isParkingInformationSaved false, so the screen falls back to the
		// setmeter preference.
		try
		{
			currentDataCursor = savedInformation.rawQuery(fetchData, selectionArgs);
			if(currentDataCursor.moveToFirst())
				isParkingInformationSaved = true;
		}
		catch(SQLException e1) {
		}
		
		// The cursor stays null if rawQuery threw before returning.
		if(currentDataCursor != null)
			currentDataCursor.close();
		
		savedInformation.close();
		databaseConnection.close();

		SharedPreferences parkingSettings = getSharedPreferences("parkingUtil", 0);

		// SetMeter writes the time the meter was started when no parking row existed; it is used
		// only when the query above found nothing.
		String setmeterString = parkingSettings.getString("setmeter", null);
		
		if(isParkingInformationSaved)
		{
			Databaseconstants saveMeterDetails = new Databaseconstants(getApplicationContext(), "db", null, 0); //opens db to read the latest parking time
			SQLiteDatabase saveMeterInformation= saveMeterDetails.getReadableDatabase();

			String fetchmeterdata=null;
			String[] meterSelectionArgs = null;
			
			if(ServerCommunication.isActive())
			{
				fetchmeterdata = "SELECT * FROM car_finder WHERE air_id=? ORDER BY date DESC";
				meterSelectionArgs = new String[] { String.valueOf(Helper.getInstance(getApplicationContext()).selectdata()) };
			}
			else
				fetchmeterdata = "SELECT * FROM car_finder WHERE air_id IS NULL " + " ORDER BY date DESC";    

			Cursor saveMeterCursor = saveMeterInformation.rawQuery(fetchmeterdata, meterSelectionArgs);
			
			if(saveMeterCursor.moveToFirst())
				mTimeParked = saveMeterCursor.getString(saveMeterCursor.getColumnIndex("date"));

			saveMeterCursor.close();
			saveMeterInformation.close();
			saveMeterDetails.close();
			 

			SimpleDateFormat formatterToBeDisplayed = new SimpleDateFormat("hh:mm a"); 

			String temp = new String();
			// Defaults to now, so if parsing fails the difference below is about zero and the
			// chronometer starts near 00:00.
			mParkedTime = new Date();

			if(mTimeParked != null)
			{
				try
				{
					SimpleDateFormat formatter = new SimpleDateFormat(ServerCommunication.getInstance(getApplicationContext()).savingDateFormat());
					mParkedTime = formatter.parse(mTimeParked);
					temp = formatterToBeDisplayed.format(mParkedTime);
					timeParkedTextView.setText(temp);
				}
				catch (ParseException e)
				{
				}
				mCurrentDate = Calendar.getInstance();
				// Chronometer counts from a base on the elapsedRealtime clock, so moving the base
				// back by the wall-clock gap makes it show that gap: parked 90 s ago gives base =
				// elapsedRealtime - 90000 and a display starting at 01:30.
				long diff = mCurrentDate.getTimeInMillis() - mParkedTime.getTime();
				mElapsedTime.setBase(SystemClock.elapsedRealtime() - diff);
				mElapsedTime.start();
			}
		}
		else if(setmeterString != null)
		{
			mParkedTime = new Date();
			try
			{
				SimpleDateFormat formatter = new SimpleDateFormat(ServerCommunication.getInstance(getApplicationContext()).savingDateFormat());
				mParkedTime = formatter.parse(setmeterString);
				timeParkedTextView.setText("00:00");
			}
			catch (ParseException e)
			{
			}

			long diff = Calendar.getInstance().getTimeInMillis() - mParkedTime.getTime();
			mElapsedTime.setBase(SystemClock.elapsedRealtime() - diff);    
			mElapsedTime.start();
			// The base is reset to now and the chronometer is stopped right after starting, so in
			// this branch it ends up showing 00:00 and not running.
			mElapsedTime.setBase(SystemClock.elapsedRealtime());
			mElapsedTime.stop();

			if(mTimeRemainingOnMeter != null)
				mTimeRemainingOnMeter.cancel();
		}

		// A stored 0 (after the stop button) or a past deadline gives a negative remainder, so no
		// countdown starts.
		SharedPreferences getSeconds = getSharedPreferences("timeRemaining", 0);
		sSeconds = getSeconds.getLong("value", 0L);
		long seconds = sSeconds - System.currentTimeMillis();

		if (seconds > 0)
		{
			mTimeRemainingOnMeter = new TimeRemainingOnMeter(seconds, 1000);
			mTimeRemainingOnMeter.start();
		}

		// The LCD starts at 00:00:00; a started countdown overwrites it on its first tick.
		lcdDisplay.setText(formatTime(0));
		
		//checking network availability
		AppUtils.checkNetworkStatus(this);
		
		//registering the receiver for set meter broadcasts
		regiserSetMeter();
		
	}
	
	@Override
	protected void onDestroy() {
		unregisterSetMeter();
		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Replaces any countdown from onCreate or the receiver with one recomputed from the stored
		// deadline, so time spent paused is taken into account.
		if(mTimeRemainingOnMeter != null)
			mTimeRemainingOnMeter.cancel();
		// Restarts the chronometer that onPause stopped, but only when a saved parking time
		// exists.
		if(mTimeParked != null)
			mElapsedTime.start();
		SharedPreferences getSeconds = getSharedPreferences("timeRemaining", 0);
		sSeconds = getSeconds.getLong("value", 0L);
		long seconds = sSeconds - System.currentTimeMillis();
		if (seconds > 0)
		{
			mTimeRemainingOnMeter = new TimeRemainingOnMeter(seconds, 1000);
			mTimeRemainingOnMeter.start();
		}
	}

	@Override
	protected void onPause() 
	{
		// Stops updates while the screen is hidden; the deadline stays in preferences so that
		// onResume can rebuild the countdown.
		if(mTimeRemainingOnMeter != null)
			mTimeRemainingOnMeter.cancel();
		sSeconds = 0L;
		mElapsedTime.stop();
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Back cancels the countdown and then falls through to the default key handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			if(mTimeRemainingOnMeter != null)
				mTimeRemainingOnMeter.cancel();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Splits milliseconds into zero-padded hours, minutes and seconds, with the hours taken modulo
	 * 60: 3,725,000 ms gives 3725 s, 62 min and 1 h, then remainders of 5 s and 2 min, so
	 * "01:02:05".
	 */
	private String formatTime(long millis)
	{
		long seconds = millis / 1000;
		long minutes = seconds / 60;
		long hours = minutes / 60;
		seconds = seconds % 60;
		minutes = minutes % 60;
		hours = hours % 60;

		String secondsD = String.valueOf(seconds);
		String minutesD = String.valueOf(minutes);
		String hoursD = String.valueOf(hours);

		if (seconds < 10)
			secondsD = "0" + seconds;
		if (minutes < 10)
			minutesD = "0" + minutes;
		if (hours < 10)
			hoursD = "0" + hours;

		return hoursD + ":" + minutesD + ":" + secondsD;
	}

	@Override
	public void onClick(View v) 
	{
		// Passes SetMeter to AppUtils.replaceActivity under the id "setMeter".
		if(v.getId() == R.id.setmeter)
		{
			Intent setMeter = new Intent(this, SetMeter.class);
			AppUtils.appUtilsObject.replaceActivity("setMeter",0,setMeter);
		}
		if(v.getId() == R.id.stopbtn) 
		{
			if(mTimeRemainingOnMeter != null)
				mTimeRemainingOnMeter.cancel();
			lcdDisplay.setText(formatTime(0));
			// Storing 0 as the deadline makes later onCreate, onResume and isSet=false paths
			// compute a negative remainder and leave the countdown off.
			sSeconds = 0;
			SharedPreferences timeRemaining = getSharedPreferences("timeRemaining", 0);
			SharedPreferences.Editor mEditor = timeRemaining.edit();
			mEditor.putLong("value", 0);
			mEditor.commit();

			// Helper's alarm is switched off and cancelled only when a saved parking row exists.
			if(mTimeParked != null) 
			{
				Helper.getInstance(getApplicationContext()).toggleAlarm(ALARM_OFF);
				Helper.getInstance(getApplicationContext()).cancelAlarm();
			}

			Intent intent =new Intent(this.getApplicationContext(), TimeStampService.class);
			PendingIntent sender = PendingIntent.getService(this.getApplicationContext(), 0, intent, 0);
			AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
			// AlarmManager.cancel matches by target and Intent.filterEquals. This removes the
			// meter warning SetMeter scheduled for TimeStampService with request code 0.
			am.cancel(sender);
		}

	}
	
	/**
	 * Built with the remaining milliseconds, not the deadline, and ticks once a second to refresh
	 * the LCD.
	 */
	public class TimeRemainingOnMeter extends CountDownTimer 
	{
		public TimeRemainingOnMeter(long millisInFuture, long countDownInterval) 
		{
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() 
		{
			// When time runs out, the LCD returns to zero and Helper.toggleAlarm is called with
			// ALARM_OFF.
			lcdDisplay.setText(formatTime(0));
			mTimeRemainingOnMeter.cancel();
			Helper.getInstance(getApplicationContext()).toggleAlarm(ALARM_OFF);
		}

		@Override
		public void onTick(long millisUntilFinished) 
		{
			sSeconds = millisUntilFinished;
			lcdDisplay.setText(formatTime(millisUntilFinished));
		}
	}
	
	/**
	 * Matches only the "setMeter" action, which SetMeter sends with an isSet extra.
	 */
	private void regiserSetMeter()
	{
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("setMeter");
		
		setMeterReceiver=new SetMeterReceiver();
		registerReceiver(setMeterReceiver, intentFilter);
	}
	
	private void unregisterSetMeter()
	{
		// Guards against unregistering when registration never ran.
		if(setMeterReceiver!=null)
		{
			unregisterReceiver(setMeterReceiver);
		}
	}
	
	
	/**
	 * When isSet is true, the broadcast carries a new deadline in the "seconds" extra, which is
	 * stored and counted down. When isSet is false (sent as SetMeter opens), the countdown is only
	 * rebuilt from the stored deadline, as in onResume.
	 */
	public class SetMeterReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent) {
			
			long seconds;
			Bundle clickedOn=intent.getExtras();
			boolean isSet=intent.getBooleanExtra("isSet", false);
			
			if(isSet)
			{
				if(mTimeParked != null) 
				{
					if (mTimeRemainingOnMeter != null)
						mTimeRemainingOnMeter.cancel();
					mElapsedTime.start();
					// SetMeter has already added the current time, so the extra is an absolute
					// deadline and is stored unchanged.
					sSeconds = clickedOn.getLong("seconds");
					SharedPreferences timeRemaining = getSharedPreferences("timeRemaining", 0);
					SharedPreferences.Editor mEditor = timeRemaining.edit();
					mEditor.putLong("value", sSeconds);
					mEditor.commit();
					
					seconds = sSeconds - System.currentTimeMillis();

					if(seconds > 0)
					{
						mTimeRemainingOnMeter = new TimeRemainingOnMeter(seconds, 1000);
						mTimeRemainingOnMeter.start();
					}
				}
				else
				{
					// With no parking row, the chronometer is reset from the setmeter time
					// SetMeter just wrote, as in onCreate, leaving it at 00:00 and stopped.
					SharedPreferences parkingSettings = getSharedPreferences("parkingUtil", 0);
					String setmeterString = parkingSettings.getString("setmeter", null);
					          
					if(setmeterString != null)
					{
						mParkedTime = new Date();
						try
						{
							SimpleDateFormat formatter = new SimpleDateFormat(ServerCommunication.getInstance(getApplicationContext()).savingDateFormat());
							mParkedTime = formatter.parse(setmeterString);
							timeParkedTextView.setText("00:00");
						}
						catch (ParseException e)
						{
						}

						Calendar currentDate = Calendar.getInstance();
						long diff = currentDate.getTimeInMillis() - mParkedTime.getTime();
						mElapsedTime.setBase(SystemClock.elapsedRealtime() - diff);    
						mElapsedTime.start();
						mElapsedTime.setBase(SystemClock.elapsedRealtime());
						mElapsedTime.stop();

						if (mTimeRemainingOnMeter != null)
							mTimeRemainingOnMeter.cancel();
					}
					
					if (mTimeRemainingOnMeter != null)
						mTimeRemainingOnMeter.cancel();
					sSeconds = clickedOn.getLong("seconds");
					SharedPreferences timeRemaining = getSharedPreferences("timeRemaining", 0);
					SharedPreferences.Editor mEditor = timeRemaining.edit();
					mEditor.putLong("value", sSeconds);
					mEditor.commit();
					seconds = sSeconds - System.currentTimeMillis();
					
					if(seconds > 0)
					{
						mTimeRemainingOnMeter = new TimeRemainingOnMeter(seconds, 1000);
						mTimeRemainingOnMeter.start();
					}
				}
			}
			else
			{
				
				if (mTimeRemainingOnMeter != null)
					mTimeRemainingOnMeter.cancel();
				if(mTimeParked != null)
				{
					// Resumes the chronometer only when a saved parking time exists; the countdown
					// below is rebuilt from the stored deadline.
					mElapsedTime.start();
				}
				SharedPreferences getSeconds = getSharedPreferences("timeRemaining", 0);
				sSeconds = getSeconds.getLong("value", 0L);
				seconds = sSeconds - System.currentTimeMillis();
				
				if (seconds > 0)
				{
					mTimeRemainingOnMeter = new TimeRemainingOnMeter(seconds, 1000);
					mTimeRemainingOnMeter.start();
				
				}
				
			}
			
		}
		
	}
}
