/*
 * Maps the full lower-case UUID strings of a few standard GATT attributes to readable names for
 * the log; lookup falls back to the caller's default.
 */
package com.garrobex.blelib;

import java.util.HashMap;

/** Names of the standard GATT services, characteristics and descriptors the log shows. */
public class BLEGattAttributes {
	/**
	 * Filled once by the static block below and only read after that.
	 */
	private static final HashMap<String, String> attributes = new HashMap<String, String>();

	static {
		attributes.put("00001800-0000-1000-8000-00805f9b34fb", "Generic Access");
		attributes.put("00001801-0000-1000-8000-00805f9b34fb", "Generic Attribute");
		attributes.put("0000180a-0000-1000-8000-00805f9b34fb", "Device Information");
		attributes.put("0000180f-0000-1000-8000-00805f9b34fb", "Battery Service");
		attributes.put("00002a00-0000-1000-8000-00805f9b34fb", "Device Name");
		attributes.put("00002a06-0000-1000-8000-00805f9b34fb", "Alert Level");
		attributes.put("00002a19-0000-1000-8000-00805f9b34fb", "Battery Level");
		attributes.put("00002a29-0000-1000-8000-00805f9b34fb", "Manufacturer Name String");
		attributes.put("00002902-0000-1000-8000-00805f9b34fb", "Client Characteristic Configuration");
	}

	/** The name of a known UUID, else defaultName. */
	public static String lookup(String uuid, String defaultName) {
		// The key match is exact, so a UUID in upper case or in short form finds no name and gets
		// defaultName.
		String name = attributes.get(uuid);
		return name == null ? defaultName : name;
	}
}
