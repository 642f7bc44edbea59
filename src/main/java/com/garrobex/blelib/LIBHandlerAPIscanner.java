/*
 * Declares the control surface of a Bluetooth LE scanner: callbacks, scan state, start and stop.
 */
package com.garrobex.blelib;

public interface LIBHandlerAPIscanner {
	void SetCallbacksScanner(LIBCallbacksScanner callbacks);

	boolean isScanning();

	void startBLEScan();

	void stopBLEScan();
}
