package com.library.directed.android.utils;

/**
 * Base64 encoding (RFC 4648 standard alphabet, padded, no line breaks).
 */
public class Base64 {

	private Base64() {
	}

	/**
	 * Encodes the bytes, for example "abc".getBytes() gives "YWJj".
	 */
	public static String encodeBytes(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}
}
