package com.library.directed.android.newreader;

import com.google.zxing.client.result.ParsedResult;

/**
 * Turns a parsed scan into the text the code reader hands back. ResultHandlerFactory picks the
 * subclass from the parsed result's type.
 */
public abstract class ResultHandler {

	private final ParsedResult result;

	ResultHandler(CaptureActivity activity, ParsedResult result) {
		this.result = result;
	}

	public final ParsedResult getResult() {
		return result;
	}

	/** The text the scan returns to the screen that started it. */
	public abstract CharSequence getDisplayContents();
}
