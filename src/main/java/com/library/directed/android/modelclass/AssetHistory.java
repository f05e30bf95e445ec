/*
 * Carries offset, page and count numbers with a LocateHistoryData list that starts empty.
 */
package com.library.directed.android.modelclass;

import java.util.ArrayList;

public class AssetHistory {
    public int offset;
    public int page;
    public int count;
    public ArrayList<LocateHistoryData> locateHistory = new ArrayList<>();
}
