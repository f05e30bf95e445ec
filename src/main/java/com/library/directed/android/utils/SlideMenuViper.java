/*
 * Declares a no-argument callback for a click on a slide menu item.
 */
package com.library.directed.android.utils;

public interface SlideMenuViper 
{
	
	public interface  OnSlideViperMenuItemClickListener
	{
	    void onSlidVipereMenuItemClick();
    }

}
