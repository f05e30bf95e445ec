/*
 * Plain record of five string fields plus integer type and status values.
 */
package com.library.directed.android.modelclass;

public class DtcCodes {
    // alert dtccodes
    public String assetId, numOfCodes, alertTime, uri, dtcCodeURI;
    public int type, status;
}
