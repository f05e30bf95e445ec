package com.library.directed.android.carfinder;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.library.directed.android.R;
import com.library.directed.android.RootTab;
import com.library.directed.android.utils.Helper;

/**
 * The service class responsible for showing the parking meter notification
 * and, if required, scheduling itself again.
 */
public class TimeStampService extends Service {

	private NotificationManager mNotificationManager;
	/**
	 * Despite its name, this holds an absolute wall-clock time in milliseconds, as
	 * AlarmManager.RTC_WAKEUP requires. 0 means no further alarm.
	 */
	private long mSeconds;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		SharedPreferences getSeconds = getSharedPreferences("triggerAtTime",
				MODE_PRIVATE);
		// The minutes shown in the notification. A missing value shows 0.
		int minutes = getSeconds.getInt("triggeredAt", 0);
		mSeconds = getSeconds.getLong("value", 0);
		showNotification(minutes);

	}

	private void showNotification(int minutes) {

		// Set the icon, scrolling text and timestamp
		Notification notifyDetails = new Notification(R.drawable.icon,
				"Parking Meter", System.currentTimeMillis());
		CharSequence contentTitle = "Your meter expires in " + minutes
				+ " minutes";
		Intent notifyIntent = new Intent(getApplicationContext(),
				RootTab.class);
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notifyIntent.putExtra("isService", true);
		// FLAG_ONE_SHOT makes the tap intent usable once.
		PendingIntent intent = PendingIntent.getActivity(
				getApplicationContext(), 0, notifyIntent,
				PendingIntent.FLAG_ONE_SHOT);

		notifyDetails.setLatestEventInfo(getApplicationContext(),
				contentTitle, null, intent);

		// Id 1 replaces any earlier meter notification instead of stacking.
		mNotificationManager.notify(1, notifyDetails);

		/*
		 * If a further trigger time is stored, schedule this service again at
		 * that time. Otherwise no alarm is set.
		 */
		if (mSeconds > 0) {
			AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
			// The same intent and request code give the same PendingIntent, so this replaces any
			// earlier alarm for this service.
			PendingIntent mAlarmSender = PendingIntent.getService(
					getApplicationContext(), 0, new Intent(
							getApplicationContext(), TimeStampService.class), 0);
			am.set(AlarmManager.RTC_WAKEUP, mSeconds, mAlarmSender);

			SharedPreferences pref = getSharedPreferences("triggerAtTime",
					MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			/*
			 * Next time show 5 minutes in the notification.
			 */
			editor.putLong("value", 0);
			editor.putInt("triggeredAt", 5);
			editor.commit();
			Helper.getInstance(getApplicationContext()).toggleAlarm(true);
		} else {
			// Mark that there is no alarm set.
			Helper.getInstance(getApplicationContext()).toggleAlarm(false);
		}
		// The service does one notification per start and ends itself.
		stopSelf();
	}

}
