/*
 * Callback interface receiving a start tag name, an end tag name and a value string.
 */
package com.library.directed.android.dtc.modelclass;

public interface TagModel {
	public void onGotValue(String val);

	public void onStartTag(String tagName);

	public void onEndTag(String tagName);
}
