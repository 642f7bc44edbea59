// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.mobilegrid;

public class Base64Coder {
	public static String encodeString(String s) {
		throw new UnsupportedOperationException("scaffold");
	}

	public static char[] encode(byte[] in) {
		throw new UnsupportedOperationException("scaffold");
	}
}
