/*
 * Tab label text with a clickable flag that defaults to true.
 */
package com.library.directed.android.modelclass;

public class VehicleTab {

	public String displayCarTab;
	public boolean isCarTabClickable=true;
}
