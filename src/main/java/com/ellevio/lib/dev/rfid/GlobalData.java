package com.ellevio.lib.dev.rfid;

import android.util.Log;

/** Settings shared by the RFID classes. */
public final class GlobalData {

	/** Tag whose Android log level sets how much the library logs. */
	public static final String LOG_TAG = "ellevio";

	private GlobalData() {
	}

	/**
	 * Whether messages of this level (an android.util.Log priority; 2 is VERBOSE) are logged: as
	 * Log.isLoggable says for LOG_TAG.
	 */
	public static boolean isLogLevel(int level) {
		// LOG_TAG must stay at most 23 characters, or Log.isLoggable throws on older Android
		// versions.
		return Log.isLoggable(LOG_TAG, level);
	}
}
