package com.ellevio.lib.util;

/** Dump text of bytes, for the receive logs. */
public final class HexDump {

	private HexDump() {
	}

	/** Dump of length bytes of data from offset: upper-case hex, a space between bytes. */
	public static String dump(byte[] data, int offset, int length) {
		StringBuilder text = new StringBuilder();
		// Reads data[offset] through data[offset + length - 1]. A range past the array's end
		// throws.
		for (int i = offset; i < offset + length; i++) {
			if (i > offset) {
				text.append(' ');
			}
			// The & 0xFF mask gives 0 to 255, so the byte -1 prints as FF.
			text.append(String.format("%02X", data[i] & 0xFF));
		}
		return text.toString();
	}
}
