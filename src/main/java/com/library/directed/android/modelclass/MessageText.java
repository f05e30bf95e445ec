/*
 * Wraps a single message text string in a public field.
 */
package com.library.directed.android.modelclass;

public class MessageText {

	public String messagetext;
}
