// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.ellevio.lib.system.device;

import com.ellevio.lib.system.device.type.ATDeviceType;

/** Facts about the handheld the library runs on. */
public final class ATDeviceManager {

	private ATDeviceManager() {
	}

	public static ATDeviceType getDeviceType() {
		throw new UnsupportedOperationException("scaffold");
	}
}
