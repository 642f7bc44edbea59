// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.blelib;

public class BLEHandlerSingleton {
	public static LIBHandlerAPIscanner getInstance() {
		throw new UnsupportedOperationException("scaffold");
	}
}
