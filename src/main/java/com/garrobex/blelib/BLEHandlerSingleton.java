package com.garrobex.blelib;

// The one BLE scanner of the app.
public class BLEHandlerSingleton {
	/**
	 * Created once at class load, so every getInstance returns this same object.
	 */
	private static final LIBHandler instance = new LIBHandler();

	public static LIBHandlerAPIscanner getInstance() {
		return instance;
	}
}
