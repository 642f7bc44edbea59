package com.ellevio.lib.util;

/** Integers read from byte arrays, least significant byte first. */
public final class BitConvert {

	private BitConvert() {
	}

	/** The 4 bytes at offset as an int. */
	public static int toInt32(byte[] data, int offset) {
		// The masks stop sign extension. For example, bytes 01 00 00 80 give 0x80000001, a
		// negative int.
		return (data[offset] & 0xFF)
				| (data[offset + 1] & 0xFF) << 8
				| (data[offset + 2] & 0xFF) << 16
				| (data[offset + 3] & 0xFF) << 24;
	}

	/** The 2 bytes at offset as a short. */
	public static short toInt16(byte[] data, int offset) {
		return (short) ((data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8);
	}
}
