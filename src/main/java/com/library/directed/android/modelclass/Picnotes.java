/*
 * Pairs a notes string with an Android Bitmap image.
 */
package com.library.directed.android.modelclass;

import android.graphics.Bitmap;

public class Picnotes {

	public String mNotes;
	public Bitmap mbitmap;
}
