/*
 * Plain record of three address lines, notes, date, airId, coordinates and whether a picture
 * exists.
 */
package com.library.directed.android.modelclass;

public class CarFinder {

    public String mAddressLine1;
    public String mAddressLine2;
    public String mAddressLine3;
    public String mNotes;
    public String mDate;
    public String mAirId;
    /**
     * Boxed Doubles, so coordinates can be null when unset.
     */
    public Double mLatitude;
    public Double mLongitude;
    public boolean mPictureAvailable;
}
