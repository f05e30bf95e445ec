/*
 * Callback carrying a request code, a result code and a result Intent.
 */
package com.library.directed.android.utils;

import android.content.Intent;

public interface CustomActivity {
	void onCustomActivityResult(int requestCode, int resultCode, Intent data);
}
