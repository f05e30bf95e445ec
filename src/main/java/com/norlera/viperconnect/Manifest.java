package com.norlera.viperconnect;

public final class Manifest {
    public static final class permission {
        /**
         * Permission required to receive messages sent to the app using Push Notifications.
         */
        public static final String C2D_MESSAGE="com.norlera.viperconnect.permission.C2D_MESSAGE";
        /**
         * Like C2D_MESSAGE, this permission name is prefixed with the app's package name.
         */
        public static final String MAPS_RECEIVE = "com.norlera.viperconnect.permission.MAPS_RECEIVE";
    }
}
