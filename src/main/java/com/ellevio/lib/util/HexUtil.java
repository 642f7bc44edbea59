// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.ellevio.lib.util;

/** Hex text of byte arrays. */
public final class HexUtil {

	private HexUtil() {
	}

	public static String toHexString(byte[] data) {
		throw new UnsupportedOperationException("scaffold");
	}

	/** Hex text of length bytes of data from offset. */
	public static String toHexRange(byte[] data, int offset, int length) {
		throw new UnsupportedOperationException("scaffold");
	}
}
