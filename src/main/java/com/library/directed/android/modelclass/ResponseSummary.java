/*
 * Outcome record whose status code is -1 until it is set, kept beside message, sequence and error
 * strings.
 */
package com.library.directed.android.modelclass;

public class ResponseSummary {

	public int mStatusCode = -1;
	public String mErrorMessage;
	public String appMessage;
	public String commandSequenceNumber;
	public String error_response = null;


}
