// Stand-in for the sign-in/share SDK's SessionEvents: keeps the login errors reported to it.
package com.library.directed.android.share;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SessionEvents {
    private static final List<String> loginErrors = new ArrayList<String>();

    private SessionEvents() {
    }

    public static void onLoginError(String error) {
        Log.w("SessionEvents", "login error: " + error);
        loginErrors.add(error);
    }

    public static List<String> getLoginErrors() {
        return Collections.unmodifiableList(loginErrors);
    }
}
