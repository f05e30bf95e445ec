/*
 * Lists three pin colour choices plus an INVALID value.
 */
package com.library.directed.android.carfinder;

enum POSSIBLE_PIN_COLORS {
	RED_PIN, 
	GREEN_PIN,
	PURPLE,
	INVALID
};
