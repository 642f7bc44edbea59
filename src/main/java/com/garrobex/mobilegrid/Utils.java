// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.mobilegrid;

public class Utils {
	public static boolean isFilePresent(String fileName) {
		throw new UnsupportedOperationException("scaffold");
	}

	public static byte[] readFromFile(String fileName) {
		throw new UnsupportedOperationException("scaffold");
	}
}
