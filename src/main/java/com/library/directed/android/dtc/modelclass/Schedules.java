/*
 * Wraps a list of Scudule entries; the constructor sets it to an empty list.
 */
package com.library.directed.android.dtc.modelclass;

import java.util.ArrayList;

public class Schedules {
	public ArrayList<Scudule> schedules;

	public Schedules() {
		schedules = new ArrayList<Scudule>();
	}
}
