// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.ellevio.lib.util;

/** Integers read from byte arrays. */
public final class BitConvert {

	private BitConvert() {
	}

	/** The 4 bytes at offset as an int. */
	public static int toInt32(byte[] data, int offset) {
		throw new UnsupportedOperationException("scaffold");
	}

	/** The 2 bytes at offset as a short. */
	public static short toInt16(byte[] data, int offset) {
		throw new UnsupportedOperationException("scaffold");
	}
}
