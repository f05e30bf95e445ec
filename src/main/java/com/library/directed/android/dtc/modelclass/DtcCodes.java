/*
 * Wraps a list of DtcCode entries that starts empty rather than null.
 */
package com.library.directed.android.dtc.modelclass;

import java.util.ArrayList;

public class DtcCodes {
	public ArrayList<DtcCode> dtcCodes = new ArrayList<DtcCode>();

}
