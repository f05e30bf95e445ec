package com.library.directed.android.utils;

import java.util.ArrayList;

/**
 * Postal codes read by Zipcodeparser. The list is static and shared; Zipcodeparser empties it when
 * a Response element opens.
 */
public class ZipParsedDataSet {

	public static ArrayList<String> zipcode = new ArrayList<String>();

	/** Adds one piece of PostalCodeNumber text to zipcode. */
	public void setExtractedString(String extractedString) {
		zipcode.add(extractedString);
	}
}
