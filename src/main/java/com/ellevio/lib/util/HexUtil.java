package com.ellevio.lib.util;

/** Hex text of byte arrays: two upper-case digits a byte, nothing between. */
public final class HexUtil {

	private HexUtil() {
	}

	public static String toHexString(byte[] data) {
		return toHexRange(data, 0, data.length);
	}

	/** Hex text of length bytes of data from offset. */
	public static String toHexRange(byte[] data, int offset, int length) {
		StringBuilder text = new StringBuilder();
		for (int i = offset; i < offset + length; i++) {
			// The mask keeps a negative byte to two digits, so -1 prints FF. offset+length must
			// stay within data.
			text.append(String.format("%02X", data[i] & 0xFF));
		}
		return text.toString();
	}
}
