package com.library.directed.android.pushnotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.library.directed.android.RootTab;
import com.library.directed.android.constants.AppConstants;
import com.library.directed.android.utils.AppUtils;
import com.urbanairship.push.PushManager;

/**
 * Receives the push broadcasts. The push service shows the notification itself (with the
 * notification builder set at start); when the user opens it, RootTab is started. A RootTab that
 * is already running gets the intent in onNewIntent, which makes it log in again and show the
 * home tab, so the latest state is fetched.
 */
public class PushNotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (PushManager.ACTION_PUSH_RECEIVED.equals(action)) {
			AppUtils.writeLog("Push received: " + intent.getStringExtra(PushManager.EXTRA_ALERT));
			context.getSharedPreferences("credentials", Context.MODE_PRIVATE).edit()
					.putString(AppConstants.PARSE_RESPONSE, intent.getStringExtra(PushManager.EXTRA_ALERT)).commit();
		} else if (PushManager.ACTION_NOTIFICATION_OPENED.equals(action)) {
			AppUtils.writeLog("Push opened: " + intent.getStringExtra(PushManager.EXTRA_ALERT));
			Intent launch = new Intent(context, RootTab.class);
			// Started from a receiver, so it needs a task of its own.
			launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(launch);
		}
	}
}
