package com.library.directed.android.utils;

/**
 * Holds the callback definition for clicks on the slide menu items.
 *
 */
public interface SlideMenu {


	/**
	 * Callback to be invoked when a item in the slide menu has been
	 * clicked.
	 */
	interface OnSlideMenuItemClickListener {

		/**
		 * @param itemId The id of the clicked menu item
		 */
		void onSlideMenuItemClick(int itemId);

	}

}
