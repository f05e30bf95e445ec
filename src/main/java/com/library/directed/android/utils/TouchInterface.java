/*
 * Declares a callback that reports a touched item by its group and child ids.
 */
package com.library.directed.android.utils;

public interface TouchInterface {

	public interface OnTouchInterfaceListener {

		public void onTouchItem(int groupId, int childId);
	}

}
