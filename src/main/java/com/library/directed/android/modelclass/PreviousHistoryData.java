/*
 * Plain record of a start date, geoPoint, address, deviceId and an integer alert type.
 */
package com.library.directed.android.modelclass;

public class PreviousHistoryData {

	   public String startDate;
	   public String geoPoint;
	   public String address;
	   public String deviceId;
	   public int alertType;

}
