/*
 * Wraps a Device in a Protocol900MA that is created once, when the module is constructed.
 */
package com.ellevio.lib.dev.rfid.module;

import com.ellevio.lib.dev.rfid.device.Device;
import com.ellevio.lib.dev.rfid.protocol.Protocol900MA;

public class Module900MA {

	private Protocol900MA protocol;

	public Module900MA(Device device) {
		protocol = new Protocol900MA(device);
	}
}
