// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.ellevio.lib.dev.rfid;

/** Settings shared by the RFID classes. */
public final class GlobalData {

	private GlobalData() {
	}

	/** Whether messages of this level are logged. */
	public static boolean isLogLevel(int level) {
		throw new UnsupportedOperationException("scaffold");
	}
}
