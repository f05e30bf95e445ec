package com.library.directed.android.track;

import android.content.Context;
import android.text.TextUtils;

import com.library.directed.android.modelclass.ResponseSummary;
import com.library.directed.android.modelclass.Schedule;
import com.library.directed.android.modelclass.ScheduleDataSet;
import com.library.directed.android.utils.AppUtils;
import com.library.directed.android.utils.ServerCommunication;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

/**
 * Puts the time schedule of a track alert on the server. A schedule is a pair of server
 * schedules: one runs the alert's "on" action when the window opens, the other its "off" action
 * when it closes. Their action names match the filters ServerCommunication.deleteTrackAlerts uses,
 * so deleting the track alerts of a type removes them again.
 */
public class TrackAlertUtils {

	private static TrackAlertUtils trackAlertUtils;

	private final Context context;

	private TrackAlertUtils(Context context) {
		this.context = context;
	}

	public static TrackAlertUtils getObject(Context context) {
		if (trackAlertUtils == null) {
			trackAlertUtils = new TrackAlertUtils(context.getApplicationContext());
		}
		return trackAlertUtils;
	}

	/**
	 * With the alert and its schedule on, creates the schedules for the alert type of dataSet;
	 * otherwise deletes the schedules of that type stored on the server for the car.
	 *
	 * @return 0 on success, else the status code of the failing server call
	 */
	public int scheduleToggle(ScheduleDataSet dataSet) throws ClientProtocolException,
			ParseException, IOException, JSONException {

		ServerCommunication serverCommunication = ServerCommunication.getInstance(context);

		String assetId = dataSet.assetId;
		if (TextUtils.isEmpty(assetId)) {
			assetId = TrackDatabase.getInstance(context).getAssetId(dataSet.deviceId);
		}

		if (!(dataSet.speedAlertToggleValue && dataSet.scheduleToggleValue)) {
			return serverCommunication.deleteTrackAlerts(dataSet.alertType, assetId).mStatusCode;
		}

		String onAction, onParam, offAction, offParam;
		switch (dataSet.alertType) {
		case 0:
			onAction = "set_speed_alert";
			onParam = dataSet.wheelArray[dataSet.position] + dataSet.units;
			offAction = "set_speed_alert";
			offParam = "200mph";
			break;
		case 1:
			onAction = "enable_movement_alert";
			onParam = "";
			offAction = "disable_movement_alert";
			offParam = "";
			break;
		case 2:
		case 3:
			String zone = dataSet.alertType == 2 ? "zone2" : "zone3";
			String units = AppUtils.getAppUtilsObject().getUnitsPref(1).equals("mph")
					? "miles" : "km";
			String center = dataSet.geoPoint != null ? dataSet.geoPoint : "";
			onAction = "set_geo_" + zone;
			onParam = dataSet.wheelArray[dataSet.position] + units + "," + center;
			offAction = "set_geo_" + zone;
			offParam = "0.00" + units + "," + center;
			break;
		default:
			return -1;
		}

		Date start = parseSavedDate(dataSet.startDate);
		Date end = parseSavedDate(dataSet.endDate);
		boolean weekly = "Weekly".equals(dataSet.repeat);

		Schedule onSchedule = newSchedule(onAction, onParam, start, end, weekly, dataSet.days,
				assetId);
		Schedule offSchedule = newSchedule(offAction, offParam, start, end, weekly,
				dataSet.days, assetId);
		if (weekly) {
			// A weekly alert is on for the whole of each chosen day.
			onSchedule.scheduleTime = "00:00:00";
			offSchedule.scheduleTime = "23:59:59";
		} else {
			onSchedule.scheduleTime = formatServerDate(start);
			offSchedule.scheduleTime = formatServerDate(end);
		}

		ResponseSummary responseSummary = serverCommunication.createSchedule(onSchedule);
		if (responseSummary.mStatusCode == 0) {
			responseSummary = serverCommunication.createSchedule(offSchedule);
		}
		return responseSummary.mStatusCode;
	}

	/**
	 * Start and End are the alert window. A "Never" repeat runs once at its ScheduleTime; a
	 * weekly one runs on the days of Interval (the "d-d-d-d-d-d-d" pattern, Monday first).
	 */
	private Schedule newSchedule(String action, String actionParam, Date start, Date end,
			boolean weekly, String days, String assetId) {
		Schedule schedule = new Schedule();
		schedule.action = action;
		schedule.actionParam = actionParam;
		schedule.start = formatServerDate(start);
		schedule.end = formatServerDate(end);
		schedule.assets = assetId;
		if (weekly) {
			schedule.type = "weekly";
			schedule.interval = days;
			schedule.maxActions = "0";
		} else {
			schedule.type = "once";
			// A single space tells createSchedule to leave Interval out.
			schedule.interval = " ";
			schedule.maxActions = "1";
		}
		return schedule;
	}

	/**
	 * Schedule dates are kept as GMT-8 wall time in the "EEE, MMM dd, yyyy HH:mm" pattern.
	 */
	private Date parseSavedDate(String savedDate) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat("EEE, MMM dd, yyyy HH:mm");
		format.setTimeZone(TimeZone.getTimeZone("GMT-8"));
		return format.parse(savedDate);
	}

	/**
	 * The server takes dates as "yyyy-MM-dd HH:mm:ss" in GMT-8.
	 */
	private String formatServerDate(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("GMT-8"));
		return format.format(date);
	}
}
