/*
 * Schedule record whose string fields all default to empty strings rather than null, and whose
 * ScheduleLocation is created when the record is constructed.
 */
package com.library.directed.android.modelclass;

public class GetScheduleResponse
{
	public String asset_id="";
	public String days="";
	public String schedule_nbr="";
	public String schedule_status="";
	public String temperature="";
	public String temperature_operator="";
	public String temperature_unit="";
	public String time="";
	public ScheduleLocation scheduleLocation = new ScheduleLocation();

	/**
	 * Inner, non-static class, so creating one on its own needs an enclosing GetScheduleResponse
	 * instance; its four fields also default to empty strings.
	 */
	public class ScheduleLocation
	{
		public String latitude = "";
		public String longitude = "";
		public String short_timezone = "";
		public String timezone = "";
	}
}
