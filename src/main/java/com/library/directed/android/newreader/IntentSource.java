/*
 * Package-private enum of four plain constants with no fields or methods.
 */
package com.library.directed.android.newreader;

enum IntentSource {
	NATIVE_APP_INTENT,
	PRODUCT_SEARCH_LINK,
	ZXING_LINK,
	NONE
}
