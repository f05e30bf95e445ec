// Stand-in for the maps SDK's MapsInitializer: the stand-in maps need no set-up, so initialize succeeds.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static void initialize(Context context) throws GooglePlayServicesNotAvailableException {
    }
}
