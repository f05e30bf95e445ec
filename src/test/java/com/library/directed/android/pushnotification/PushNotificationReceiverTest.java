/*
 * Sends push broadcasts straight to the receiver class that PushManager reports as registered,
 * each carrying an alert text. A received push must start no activity, while an opened
 * notification must start RootTab as a new task.
 */
package com.library.directed.android.pushnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.norlera.viperconnect.AppHost;
import com.library.directed.android.RootTab;
import com.urbanairship.push.PushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Pushes handed to the receiver the app registered with the push service. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationReceiverTest {

	private static void push(Application app, String action) throws Exception {
		// setClass makes the broadcast explicit, so it reaches only the app's push receiver.
		Intent intent = new Intent(action).setClass(app, PushManager.shared().getIntentReceiver());
		intent.putExtra(PushManager.EXTRA_ALERT, "Front Door opened");
		app.sendBroadcast(intent);
		// Delivers the queued broadcast so that its onReceive runs before the assertions.
		AppHost.idle();
	}

	@Test
	public void aReceivedPushOpensNothingAndAnOpenedOneStartsRootTab() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		push(app, PushManager.ACTION_PUSH_RECEIVED);
		// Receiving a push alone must leave no started activity on the application's shadow.
		assertNull(shadowOf(app).getNextStartedActivity());

		push(app, PushManager.ACTION_NOTIFICATION_OPENED);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(RootTab.class.getName(), started.getComponent().getClassName());
		// Starting an activity from a receiver's context, which is not an activity, requires
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
