package com.library.directed.android.newreader;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

/**
 * Any scan that is not a link. The raw text of the code is returned unchanged, so a VIN bar code
 * comes back as its 17 characters rather than as zxing's description of the VIN.
 */
public final class TextResultHandler extends ResultHandler {

	private final Result rawResult;

	public TextResultHandler(CaptureActivity activity, ParsedResult result, Result rawResult) {
		super(activity, result);
		this.rawResult = rawResult;
	}

	@Override
	public CharSequence getDisplayContents() {
		return rawResult.getText();
	}
}
