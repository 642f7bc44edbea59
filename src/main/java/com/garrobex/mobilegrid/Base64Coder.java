package com.garrobex.mobilegrid;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Base64 (RFC 4648, with padding) for the cloud requests' fields and bodies. */
public class Base64Coder {
	/** The string's UTF-8 bytes, encoded. */
	public static String encodeString(String s) {
		return new String(encode(s.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * Standard alphabet, '=' padding, no line breaks: e.g. "ab" gives "YWI=".
	 */
	public static char[] encode(byte[] in) {
		return Base64.getEncoder().encodeToString(in).toCharArray();
	}
}
