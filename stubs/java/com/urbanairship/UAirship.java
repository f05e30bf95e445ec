// Stand-in for the push SDK's UAirship: takeOff sets up the push manager, which makes (once, then
// keeps in the app's preferences) the device's push id. No network.
package com.urbanairship;

import android.app.Application;

import com.urbanairship.push.PushManager;

public final class UAirship {
    private UAirship() {
    }

    public static void takeOff(Application application) {
        PushManager.init(application);
    }
}
