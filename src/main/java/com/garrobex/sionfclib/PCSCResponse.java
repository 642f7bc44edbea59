// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.sionfclib;

public class PCSCResponse {
	public static String getResponseString(int code) {
		throw new UnsupportedOperationException("scaffold");
	}
}
