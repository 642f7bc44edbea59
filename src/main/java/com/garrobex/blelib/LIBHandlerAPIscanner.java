// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.blelib;

public interface LIBHandlerAPIscanner {
	void SetCallbacksScanner(LIBCallbacksScanner callbacks);

	boolean isScanning();

	void startBLEScan();

	void stopBLEScan();
}
