/*
 * Error reply record: numeric code, description, two integer flags and a portal URL.
 */
package com.library.directed.android.modelclass;

public class ErrorResponse {

	public int code;
	public String description;
	public int newActivationFlag;
	public int updateFlag;
	public String webportalurl;
}
