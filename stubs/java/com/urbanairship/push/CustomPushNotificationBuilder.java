// Stand-in for the push SDK's CustomPushNotificationBuilder: the icon, layout and sound a push
// notification is shown with, as public fields the app fills in.
package com.urbanairship.push;

import android.net.Uri;

public class CustomPushNotificationBuilder {
    public int statusBarIconDrawableId;
    public int layout;
    public int layoutIconId;
    public int layoutSubjectId;
    public int layoutMessageId;
    public Uri soundUri;
}
