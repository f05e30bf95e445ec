/*
 * Wraps a package-private list of Alert records that starts out null.
 */
package com.library.directed.android.modelclass;

import java.util.ArrayList;

public class AlertAsset {

    ArrayList<Alert> alerts;

}
