// Stand-in for the play-services ConnectionResult (only SUCCESS is used).
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
