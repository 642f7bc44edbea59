// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.blelib;

public class BLEGattAttributes {
	public static String lookup(String uuid, String defaultName) {
		throw new UnsupportedOperationException("scaffold");
	}
}
