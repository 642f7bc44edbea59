// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.mobilegrid.mgap;

public class ScanEvent extends BaseEvent {

	public boolean getDeviceEnable(int iDeviceID) {
		throw new UnsupportedOperationException("scaffold");
	}

	public boolean getDeviceShow(int iDeviceID) {
		throw new UnsupportedOperationException("scaffold");
	}
}
