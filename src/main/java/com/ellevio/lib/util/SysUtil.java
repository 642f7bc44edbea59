// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.ellevio.lib.util;

/** Thread helpers. */
public final class SysUtil {

	private SysUtil() {
	}

	/** Sleeps for the given milliseconds. */
	public static void sleep(int millis) {
		throw new UnsupportedOperationException("scaffold");
	}

	/** Sleeps for the given milliseconds (the receive loops' poll pause). */
	public static void a(int millis) {
		throw new UnsupportedOperationException("scaffold");
	}
}
