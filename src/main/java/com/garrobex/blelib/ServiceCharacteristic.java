package com.garrobex.blelib;

/** One characteristic's UUID with the UUID of the service it belongs to. */
public class ServiceCharacteristic {
	private final String service;
	private final String characteristic;

	/**
	 * Both are kept as the strings given; nothing here checks their UUID format.
	 */
	public ServiceCharacteristic(String service, String characteristic) {
		this.service = service;
		this.characteristic = characteristic;
	}

	public String getService() {
		return service;
	}

	public String getCharacteristic() {
		return characteristic;
	}
}
