// Stand-in for the sign-in/share SDK's Facebook object: one session per app id. authorize makes the
// session valid (a new random token, no expiry) and reports onComplete; dialog keeps what was posted
// and reports onComplete with a post id. No network.
package com.library.directed.android.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Facebook {
    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    private static final Map<String, Facebook> instances = new HashMap<String, Facebook>();

    private final String appId;
    private String accessToken;
    /** Expiry in ms since the epoch; 0 means the token does not expire. */
    private long accessExpires;
    private String[] permissions = new String[0];
    private final List<String> postedActions = new ArrayList<String>();
    private final List<Bundle> postedParams = new ArrayList<Bundle>();

    private Facebook(String appId) {
        this.appId = appId;
    }

    public static synchronized Facebook getInstance(String appId) {
        Facebook facebook = instances.get(appId);
        if (facebook == null) {
            facebook = new Facebook(appId);
            instances.put(appId, facebook);
        }
        return facebook;
    }

    public boolean isSessionValid() {
        return accessToken != null
                && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
    }

    public void authorize(Activity activity, String[] permissions, int activityCode,
            DialogListener listener) {
        this.permissions = permissions.clone();
        accessToken = UUID.randomUUID().toString();
        accessExpires = 0;
        Bundle values = new Bundle();
        values.putString("access_token", accessToken);
        values.putString("expires_in", "0");
        listener.onComplete(values);
    }

    /** authorize completes at once, so no authorization is ever waiting for an activity result. */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }

    public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
        postedActions.add(action);
        postedParams.add(new Bundle(parameters));
        Bundle values = new Bundle();
        values.putString("post_id", appId + "_" + postedParams.size());
        listener.onComplete(values);
    }

    public String getAppId() {
        return appId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String token) {
        accessToken = token;
    }

    public long getAccessExpires() {
        return accessExpires;
    }

    public void setAccessExpires(long time) {
        accessExpires = time;
    }

    public String[] getPermissions() {
        return permissions.clone();
    }

    /** The actions passed to dialog, in order (e.g. "stream.publish"). */
    public List<String> getPostedActions() {
        return Collections.unmodifiableList(postedActions);
    }

    /** Copies of the parameters passed to dialog, in order. */
    public List<Bundle> getPostedParams() {
        return Collections.unmodifiableList(postedParams);
    }
}
