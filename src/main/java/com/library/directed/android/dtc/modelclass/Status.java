/*
 * Holds a code and description pair as strings, both starting null.
 */
package com.library.directed.android.dtc.modelclass;

public class Status {
	public String Code;
	public String Description;
}
