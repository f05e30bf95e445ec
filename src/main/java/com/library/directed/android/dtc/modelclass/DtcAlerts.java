/*
 * Wraps a list of DtcAlert records that starts empty, so callers can add straight away.
 */
package com.library.directed.android.dtc.modelclass;

import java.util.ArrayList;

public class DtcAlerts {
	public ArrayList<DtcAlert> dtcalerts = new ArrayList<DtcAlert>();

}
