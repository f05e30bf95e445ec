/*
 * Holds a timezone, latitude and longitude, each kept as a string.
 */
package com.library.directed.android.dtc.modelclass;

public class Location {
	public String timezone;
	public String latitude;
	public String longitude;
}
