package com.library.directed.android.newreader;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.URIParsedResult;

/**
 * A scanned link. The link is returned as zxing parsed it, so a link written without a scheme
 * comes back with "http://" in front.
 */
public final class URIResultHandler extends ResultHandler {

	public URIResultHandler(CaptureActivity activity, ParsedResult result) {
		super(activity, result);
	}

	@Override
	public CharSequence getDisplayContents() {
		return ((URIParsedResult) getResult()).getURI();
	}
}
