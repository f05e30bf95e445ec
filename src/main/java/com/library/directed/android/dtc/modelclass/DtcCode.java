/*
 * Holds one code with its uri and receive time, all as strings.
 */
package com.library.directed.android.dtc.modelclass;

public class DtcCode {
	public String code;
	public String uri;
	public String receive_time;
}
