/*
 * Turns a raw ZXing scan result into a handler object. The result is parsed with ZXing's
 * ResultParser, URI results get a URIResultHandler, and every other type gets a TextResultHandler
 * that also receives the raw result. The private constructor means the class offers only its
 * static factory.
 */
package com.library.directed.android.newreader;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;

public final class ResultHandlerFactory {

	private ResultHandlerFactory() {
	}

	public static ResultHandler makeResultHandler(CaptureActivity activity,
			Result rawResult) {
		ParsedResult result = parseResult(rawResult);
		ResultHandler resultHandler;
		switch (result.getType()) {
		case URI:
			resultHandler = new URIResultHandler(activity, result);
			break;
		default:
			resultHandler = new TextResultHandler(activity, result, rawResult);
		}
		return resultHandler;
	}

	private static ParsedResult parseResult(Result rawResult) {
		return ResultParser.parseResult(rawResult);
	}
}
