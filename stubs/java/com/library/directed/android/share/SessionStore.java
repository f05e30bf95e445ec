// Stand-in for the sign-in/share SDK's SessionStore: saves a session's token and expiry in the
// app's preferences and restores them.
package com.library.directed.android.share;

import android.content.Context;
import android.content.SharedPreferences;

public final class SessionStore {
    private static final String KEY = "facebook-session";
    private static final String TOKEN = "access_token";
    private static final String EXPIRES = "expires_in";

    private SessionStore() {
    }

    public static boolean save(Facebook session, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
        editor.putString(TOKEN, session.getAccessToken());
        editor.putLong(EXPIRES, session.getAccessExpires());
        return editor.commit();
    }

    public static boolean restore(Facebook session, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        session.setAccessToken(prefs.getString(TOKEN, null));
        session.setAccessExpires(prefs.getLong(EXPIRES, 0));
        return session.isSessionValid();
    }
}
