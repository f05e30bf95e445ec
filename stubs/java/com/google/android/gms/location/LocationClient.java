// Stand-in for the play-services LocationClient (only the static getGeofenceTransition is called).
// The geofence helpers use platform proximity alerts, so the transition is read from the
// LocationManager.KEY_PROXIMITY_ENTERING extra that the platform puts on the alert's intent.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.LocationManager;

public final class LocationClient {
    private LocationClient() {
    }

    /** GEOFENCE_TRANSITION_ENTER or _EXIT, or -1 when the intent carries no transition. */
    public static int getGeofenceTransition(Intent intent) {
        if (intent == null || !intent.hasExtra(LocationManager.KEY_PROXIMITY_ENTERING)) {
            return -1;
        }
        return intent.getBooleanExtra(LocationManager.KEY_PROXIMITY_ENTERING, false)
                ? Geofence.GEOFENCE_TRANSITION_ENTER
                : Geofence.GEOFENCE_TRANSITION_EXIT;
    }
}
