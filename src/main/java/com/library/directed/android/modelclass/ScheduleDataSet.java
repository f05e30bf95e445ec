/*
 * Serializable holder of schedule and speed-alert settings that is seeded with a start and an end
 * time when constructed. The constructor calls initializeDate, which writes startDate and endDate
 * as text in a fixed GMT-8 zone. getDateInServerFormat(String, String) turns such text back into a
 * Calendar, choosing the pattern from the repeat value or from the device's 12- or 24-hour
 * setting.
 */
package com.library.directed.android.modelclass;

import android.text.TextUtils;

import com.library.directed.android.utils.AppUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class ScheduleDataSet implements Serializable {

    private static final long serialVersionUID = 1L;
    public boolean speedAlertToggleValue = false;
    public boolean scheduleToggleValue = false;
    public int alertType = -1;
    public String units = "mph";
    public String repeat = "Never";
    /**
     * Seven dash-separated slots, all 0 by default.
     */
    public String days = "0-0-0-0-0-0-0";
    public String startDate;
    public String endDate;
    public String[] wheelArray;
    public String deviceId = "";
    public String assetId;
    public int position = 0;
    /**
     * Read once per instance; later changes to the hour setting do not update it.
     */
    public int clockType = AppUtils.getAppUtilsObject().is24hour() ? 24 : 12;
    public String address = null;
    public String geoPoint = null;

    public ScheduleDataSet()
    {
        initializeDate();
    }

    private String getDateInServerFormat(Date date)
    {

        // HH:mm gives 24-hour text whatever clockType holds.
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, MMM dd, yyyy HH:mm");
        // Formats in GMT-8, the same zone as the calendar used in initializeDate.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT-8"));
        return dateFormat.format(date);
    }

    // Default window: starts in 30 minutes, ends an hour after that, in server time
    public void initializeDate()
    {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT-8"));
        // The same calendar is advanced twice, so the end is 30 + 60 = 90 minutes from now, one
        // hour after the start.
        calendar.add(Calendar.MINUTE, 30);
        startDate = getDateInServerFormat(new Date(calendar.getTimeInMillis()));
        calendar.add(Calendar.MINUTE, 60);

        endDate = getDateInServerFormat(new Date(calendar.getTimeInMillis()));

    }

    /**
     * Parses in the device's default time zone, unlike initializeDate, which formats in GMT-8.
     */
    public Calendar getDateInServerFormat(String dateStr, String scheduleRepeat) throws ParseException {
        // A non-empty repeat selects the server patterns, while a null or empty repeat falls
        // through to the device clock patterns.
        if (!TextUtils.isEmpty(scheduleRepeat)) {
            SimpleDateFormat serverFormat;

            // Weekly text is read as a date only, so the Calendar lands at midnight and any
            // trailing time text is ignored.
            if (scheduleRepeat.equals("Weekly")) {
                serverFormat = new SimpleDateFormat("EEE, MMM dd, yyyy");
            } else {
                serverFormat = new SimpleDateFormat("EEE, MMM dd, yyyy HH:mm");
            }
            Date date = serverFormat.parse(dateStr);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            return calendar;
        } else {
            // 12-hour pattern with an AM/PM marker, used unless the device is set to 24-hour.
            String format = "EEE, MMM dd, yyyy hh:mm a";

            if (AppUtils.getAppUtilsObject().is24hour()) {
                format = "EEE, MMM dd, yyyy HH:mm";
            }

            SimpleDateFormat formatter = new SimpleDateFormat(format);

            // Passes ParseException up to the caller when the text does not start with the chosen
            // pattern.
            Date date = formatter.parse(dateStr);

            Calendar calendar = Calendar.getInstance();

            calendar.setTime(date);
            return calendar;
        }
    }
}
