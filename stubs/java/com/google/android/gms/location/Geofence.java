// Stand-in for the play-services Geofence: as in the library, an interface that tells its request id,
// built with Geofence.Builder. The region, transitions and expiry given to the builder are not read
// back from it; the geofence helpers read them from SimpleGeofenceStore by the request id.
package com.google.android.gms.location;

public interface Geofence {
    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;

    String getRequestId();

    final class Builder {
        private String requestId;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            return this;
        }

        public Geofence build() {
            final String id = requestId;
            return new Geofence() {
                public String getRequestId() {
                    return id;
                }
            };
        }
    }
}
