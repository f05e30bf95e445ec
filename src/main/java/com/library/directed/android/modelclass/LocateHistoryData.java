/*
 * Location history entry that orders itself by its date string, parsed with the yyyy-MM-dd
 * HH:mm:ss pattern. Sorting a list of these entries therefore puts the oldest first.
 */
package com.library.directed.android.modelclass;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class LocateHistoryData implements Comparable<LocateHistoryData> {

    /**
     * Each instance has its own formatter, and compareTo parses the other entry's date with this
     * one.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public String date;
    public String timeOfFix = null;
    public String fastSpeedDay;
    public String timeDiff;
    public String fix_status;
    public String update_time;
    public String longitude;
    public String latitude;
    public String type;
    public int eventCode;
    public int successCode;
    public String heading;
    public String speed;
    public String assetId;
    public String id;
    public String shortName;
    public String description;
    public String address;
    public String esn;

    /**
     * Returns 1 when this date is later, -1 when earlier and 0 when equal; for example, 10:00:00
     * against 09:59:59 on the same day gives 1.
     */
    @Override
    public int compareTo(LocateHistoryData locationData) {

        int retval = 0;

        try {
            Long firstDateInSeconds = dateFormat.parse(this.date).getTime();
            Long secondDateInSeconds = dateFormat.parse(locationData.date).getTime();

            if (firstDateInSeconds > secondDateInSeconds) {
                retval = 1;
            } else if (!firstDateInSeconds.equals(secondDateInSeconds)) {
                retval = -1;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return retval;
    }
}
