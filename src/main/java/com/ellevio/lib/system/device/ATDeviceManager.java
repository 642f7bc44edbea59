package com.ellevio.lib.system.device;

import android.os.Build;

import com.ellevio.lib.system.device.type.ATDeviceType;

/** Facts about the handheld the library runs on. */
public final class ATDeviceManager {

	private ATDeviceManager() {
	}

	/** The type whose label is the handheld's model name (Build.MODEL); Unknown for any other model. */
	public static ATDeviceType getDeviceType() {
		for (ATDeviceType type : ATDeviceType.values()) {
			// An exact, case-sensitive match against Build.MODEL. The first match wins.
			if (type.toString().equals(Build.MODEL)) {
				return type;
			}
		}
		return ATDeviceType.Unknown;
	}
}
