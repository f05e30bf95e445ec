package com.norlera.viperconnect.views;

/**
 * Groups the callback for slide menu item clicks, which receives the clicked item's id.
 */
public interface SlideMenuInterface {

    interface OnSlideMenuItemClickListener {
        void onSlideMenuItemClick(int itemId);
    }

}
