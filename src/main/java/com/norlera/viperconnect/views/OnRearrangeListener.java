package com.norlera.viperconnect.views;

/**
 * Callback receiving an item's old and new index when a rearrangement moves it.
 */
public interface OnRearrangeListener {

    void onRearrange(int oldIndex,int newIndex);
}
