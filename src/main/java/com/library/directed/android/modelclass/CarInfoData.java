/*
 * Pairs a string list, starting empty, with an integer error code.
 */
package com.library.directed.android.modelclass;

import java.util.ArrayList;

public class CarInfoData {

    public ArrayList<String> carInfoData = new ArrayList<>();
    public int errorCode;

}
