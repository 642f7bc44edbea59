// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.ellevio.lib.util;

/** Dump text of bytes, for the receive logs. */
public final class HexDump {

	private HexDump() {
	}

	/** Dump of length bytes of data from offset. */
	public static String a(byte[] data, int offset, int length) {
		throw new UnsupportedOperationException("scaffold");
	}
}
