/*
 * Keeps a file lock and its channel in static fields shared by the whole process, and releases
 * both either by calling unlock2 directly or from a thread meant to run at shutdown.
 */
package com.ellevio.lib.system.device.lock;

import com.ellevio.lib.diagnostics.ATLog;

import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public class DeviceLock {

    // Constants

	private static final String TAG = DeviceLock.class.getSimpleName();

	/**
	 * Its run method only calls unlock2, so it can be handed to Runtime.addShutdownHook to let the
	 * lock go when the JVM exits.
	 */
	public static class HookShutdown extends Thread {

		@Override
		public void run() {

			ATLog.debug(TAG, "+++ DEBUG. unlock");
			DeviceLock.unlock2();
			ATLog.debug(TAG, "--- DEBUG. unlock");

		}

	}

    // Members

	private static FileChannel channel = null;
	private static FileLock lock = null;

    // Public Methods

	public static boolean unlock2() {

		boolean result = false;

		try {

			// With no lock held, nothing is touched and false is returned.
			if (lock != null) {

				// The lock is released before its channel is closed; an exception from either is
				// logged and gives false.
				lock.release();
				channel.close();
				result = true;

				ATLog.debug(TAG, "DEBUG. unlock() - Released an exclusive lock successfully.");

			}

		} catch (Exception e) {
			ATLog.debug(TAG, e, "ERROR. unlock() - Failed to unlock");
		}

		return result;
	}

}
