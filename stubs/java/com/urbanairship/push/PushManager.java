// Stand-in for the push SDK's PushManager: keeps the receiver class, preferences, notification
// builder and tags the app gives it. The push id (APID) is made at take-off as a random UUID and
// kept in the app's preferences so it stays the same across launches. No network.
package com.urbanairship.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public final class PushManager {
    public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.PUSH_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.NOTIFICATION_OPENED";
    public static final String ACTION_REGISTRATION_FINISHED = "com.urbanairship.push.REGISTRATION_FINISHED";
    public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";
    public static final String EXTRA_PUSH_ID = "com.urbanairship.push.PUSH_ID";
    public static final String EXTRA_NOTIFICATION_ID = "com.urbanairship.push.NOTIFICATION_ID";
    public static final String EXTRA_APID = "com.urbanairship.push.APID";
    public static final String EXTRA_REGISTRATION_VALID = "com.urbanairship.push.REGISTRATION_VALID";

    private static final String PREFS_NAME = "com.urbanairship.push";
    private static final String KEY_APID = "apid";

    private static PushManager instance;

    private final String apid;
    private final PushPreferences preferences;
    private boolean pushEnabled;
    private Class<?> intentReceiver;
    private CustomPushNotificationBuilder notificationBuilder;
    private Set<String> tags = new HashSet<String>();

    private PushManager(String apid) {
        this.apid = apid;
        this.preferences = new PushPreferences(apid);
    }

    /** Called by UAirship.takeOff. */
    public static void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String apid = prefs.getString(KEY_APID, null);
        if (apid == null) {
            apid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_APID, apid).commit();
        }
        instance = new PushManager(apid);
    }

    public static PushManager shared() {
        return instance;
    }

    public static void enablePush() {
        instance.pushEnabled = true;
    }

    public boolean isPushEnabled() {
        return pushEnabled;
    }

    public void setIntentReceiver(Class<?> receiver) {
        intentReceiver = receiver;
    }

    public Class<?> getIntentReceiver() {
        return intentReceiver;
    }

    public PushPreferences getPreferences() {
        return preferences;
    }

    public void setNotificationBuilder(CustomPushNotificationBuilder builder) {
        notificationBuilder = builder;
    }

    public CustomPushNotificationBuilder getNotificationBuilder() {
        return notificationBuilder;
    }

    public void setTags(Set<String> tags) {
        this.tags = new HashSet<String>(tags);
    }

    public Set<String> getTags() {
        return Collections.unmodifiableSet(tags);
    }

    public String getAPID() {
        return apid;
    }
}
