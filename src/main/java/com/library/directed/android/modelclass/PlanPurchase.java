/*
 * Reply record with a numeric code, two flags stored as strings and a portal URL.
 */
package com.library.directed.android.modelclass;

public class PlanPurchase {

	public String newActivationFlag;
	public String webportalurl;
	public String updateFlag;
	public int code;
}
