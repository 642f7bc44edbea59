package com.ellevio.lib.util;

/** Thread helpers. */
public final class SysUtil {

	private SysUtil() {
	}

	/** Sleeps for the given milliseconds; an interrupt ends the sleep early and stays set. */
	public static void sleep(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Catching the exception cleared the interrupt flag; setting it again lets the caller
			// see the interrupt.
			Thread.currentThread().interrupt();
		}
	}
}
