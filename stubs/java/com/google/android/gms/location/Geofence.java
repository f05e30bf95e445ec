// Stand-in for the play-services Geofence: a circular region with an id, transition types and
// expiry, built with Geofence.Builder. Its getters let the geofence helpers register it as a
// platform proximity alert.
package com.google.android.gms.location;

public final class Geofence {
    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;
    public static final long NEVER_EXPIRE = -1L;

    private final String requestId;
    private final int transitionTypes;
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final long expirationDuration;

    private Geofence(Builder b) {
        requestId = b.requestId;
        transitionTypes = b.transitionTypes;
        latitude = b.latitude;
        longitude = b.longitude;
        radius = b.radius;
        expirationDuration = b.expirationDuration;
    }

    public String getRequestId() {
        return requestId;
    }

    public int getTransitionTypes() {
        return transitionTypes;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    /** Milliseconds until the fence expires, or NEVER_EXPIRE. */
    public long getExpirationDuration() {
        return expirationDuration;
    }

    public static final class Builder {
        private String requestId;
        private int transitionTypes;
        private double latitude;
        private double longitude;
        private float radius;
        private long expirationDuration = NEVER_EXPIRE;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            this.expirationDuration = durationMillis;
            return this;
        }

        public Geofence build() {
            return new Geofence(this);
        }
    }
}
