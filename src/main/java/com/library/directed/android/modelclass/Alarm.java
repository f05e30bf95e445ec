/*
 * Plain holder pairing a session token with a numeric response code; both fields are
 * package-private.
 */
package com.library.directed.android.modelclass;

public class Alarm {

    String sessionToken;
    int responseCode;

}
