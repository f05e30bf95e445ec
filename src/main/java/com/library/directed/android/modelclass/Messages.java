/*
 * Holds a list of MessageText entries that starts empty.
 */
package com.library.directed.android.modelclass;

import java.util.ArrayList;

public class Messages {
	public ArrayList<MessageText> message=new ArrayList<MessageText>();
}
