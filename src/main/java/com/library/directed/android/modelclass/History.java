/*
 * Pairs an Android View with a string id.
 */
package com.library.directed.android.modelclass;

import android.view.View;

public class History {
    public View view;
    public String id;
}
