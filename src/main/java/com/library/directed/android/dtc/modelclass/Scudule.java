/*
 * One schedule entry: number, status, days, time, asset id, an eagerly created Location, and three
 * temperature strings.
 */
package com.library.directed.android.dtc.modelclass;

public class Scudule {
	public String schedule_nbr;
	public String schedule_status;
	public String days;
	public String time;
	public String asset_id;
	public Location location = new Location();
	public String temperature_unit;
	public String temperature;
	public String temperature_operator;
}
