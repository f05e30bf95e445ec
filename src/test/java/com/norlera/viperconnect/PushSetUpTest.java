/*
 * Checks the push configuration the application sets up when it starts. The first test reads
 * PushManager.shared() as the test runner's own application start left it. The second writes a
 * saved panel id into the credentials preferences, calls onCreate again and compares the state
 * before and after. Both tests read the same shared PushManager, so their results depend on what
 * onCreate leaves there.
 */
package com.norlera.viperconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.library.directed.android.pushnotification.PushNotificationReceiver;
import com.library.directed.android.utils.AppUtils;
import com.urbanairship.push.CustomPushNotificationBuilder;
import com.urbanairship.push.PushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** The push set-up ViperHomeApplication does at each start. */
@RunWith(RobolectricTestRunner.class)
public class PushSetUpTest {

	@Test
	public void demoStartRegistersTheReceiverAndTagsTheDeviceForDemoPushes() {
		PushManager push = PushManager.shared();
		assertTrue(push.isPushEnabled());
		assertEquals(PushNotificationReceiver.class, push.getIntentReceiver());
		// With no panel saved, the device carries exactly one tag, the demo one; the second test
		// expects it to be gone once a panel is saved.
		assertEquals(Collections.singleton("ANDROID_DEMO"), push.getTags());
		assertTrue(push.getPreferences().isSoundEnabled());
		assertTrue(push.getPreferences().isVibrateEnabled());

		CustomPushNotificationBuilder builder = push.getNotificationBuilder();
		assertEquals(R.layout.notification_layout, builder.layout);
		assertEquals(R.id.subject, builder.layoutSubjectId);
		assertEquals(R.id.message, builder.layoutMessageId);
		// the notification sound is one of the app's raw sounds
		Uri sound = builder.soundUri;
		// The sound is a resource URI whose last path segment is a numeric resource id, so parsing
		// that segment and asking for its type name shows it points into res/raw.
		assertEquals("android.resource", sound.getScheme());
		assertEquals("raw", RuntimeEnvironment.getApplication().getResources()
				.getResourceTypeName(Integer.parseInt(sound.getLastPathSegment())));
	}

	@Test
	public void startWithASavedPanelKeepsThePushIdAndDropsTheDemoTag() {
		// Captured before the restart so the test can check the restart leaves the APID unchanged.
		String apid = PushManager.shared().getAPID();
		// Cleared first, so the later equality shows onCreate itself copied the APID into this
		// field.
		AppUtils.pushNotificationID = null;
		RuntimeEnvironment.getApplication().getSharedPreferences("viperhome_credentials", 0).edit()
				.putString("panelID", "100234").commit();
		// the next start of the app, with the panel saved
		RuntimeEnvironment.getApplication().onCreate();
		assertEquals(apid, PushManager.shared().getAPID());
		assertEquals(apid, AppUtils.pushNotificationID);
		assertTrue(PushManager.shared().getTags().isEmpty());
	}
}
