// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.blelib;

public class ServiceCharacteristic {
	public ServiceCharacteristic(String service, String characteristic) {
	}

	public String getService() {
		throw new UnsupportedOperationException("scaffold");
	}

	public String getCharacteristic() {
		throw new UnsupportedOperationException("scaffold");
	}
}
