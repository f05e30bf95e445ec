/*
 * One alert record kept as public strings, plus its DtcCode list, which starts empty rather than
 * null.
 */
package com.library.directed.android.dtc.modelclass;

import java.util.ArrayList;

public class DtcAlert {
	public String type;
	public String status;
	public String asset_id;
	public String alert_time;
	public String update_time;
	public String id;
	public String dtc_count;
	public ArrayList<DtcCode> dtccodes = new ArrayList<DtcCode>();

}
