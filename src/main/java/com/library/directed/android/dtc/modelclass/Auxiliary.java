/*
 * Plain data holder for two auxiliary values, their texts and a driver type.
 */
package com.library.directed.android.dtc.modelclass;

public class Auxiliary {
	public String aux1;
	public String aux1text;
	public String aux2;
	public String aux2text;
	public String drivertype;
}
