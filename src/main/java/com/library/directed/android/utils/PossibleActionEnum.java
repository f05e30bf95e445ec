package com.library.directed.android.utils;

/**
 * What the SmartPark map is asked to draw next: nothing, the route to the parked car, or
 * directions from or to a chosen place.
 */
public enum PossibleActionEnum {
	INVALID, FIND_MY_CAR, DIRECTION_FROM_HERE, DIRECTION_TO_HERE
}
