/*
 * Computes CRCs bit by bit, without a lookup table, from a Parameters set giving width,
 * polynomial, initial value, input and output reflection and final XOR. compute reads those fields
 * directly. Widths up to 64 work because the register lives in a long and is trimmed to the width
 * only at the end.
 */
package com.garrobex.sionfclib;

public class CRC
{
	public static class Parameters
	{
		/* common CRC-16 definitions */
		public static final Parameters CCITT_FALSE = new Parameters(16, 0x1021L, 0xffffL, false, false, 0x0000L);
		public static final Parameters ARC = new Parameters(16, 0x8005L, 0x0000L, true, true, 0x0000L);
		public static final Parameters XMODEM = new Parameters(16, 0x1021L, 0x0000L, false, false, 0x0000L);
		public static final Parameters KERMIT = new Parameters(16, 0x1021L, 0x0000L, true, true, 0x0000L);

		/* common CRC-32 definitions */
		public static final Parameters CRC32 = new Parameters(32,0x04c11db7L, 0xffffffffL, true, true, 0xffffffffL);
		public static final Parameters CRC32_DEFAULT =  CRC32;

		public static final Parameters CRC32C = new Parameters(32,0x1edc6f41L, 0xffffffffL, true, true, 0xffffffffL);
		public static final Parameters CRC32C_DEFAULT =  CRC32C;

		public static final Parameters CRC32_ALT = new Parameters(32,0x741B8CD7L, 0xffffffffL, true, true, 0xffffffffL);

		/* CRC-64 definitions */
		public static final Parameters CRC64_A = new Parameters(64, 0x1BL,
				0xFFFFFFFFFFFFFFFFL, true, true, 0xFFFFFFFFFFFFFFFFL);
		public static final Parameters CRC64_B = new Parameters(64,
				4823603603198064275L, 0xFFFFFFFFFFFFFFFFL, true, true,
				0xFFFFFFFFFFFFFFFFL);

		public static final Parameters CRC16_X25 = new Parameters(16, 0x1021L, 0xFFFFL, true, true, 0xFFFF);
		
		public static final Parameters CRC16_ALT1 = new Parameters(16, 0x1021L, 0x6363L, true, true, 0xFFFF);
		public static final Parameters CRC16_ALT2 = new Parameters(16, 0x1021L, 0xC6C6L, true, true, 0x0000);

		private int width;
		private long polynomial;
		private boolean reflectInput;
		private boolean reflectOutput;
		private long initValue;
		private long xorOut;

		public Parameters(int width, long polynomial, long initValue,
				boolean reflectInput, boolean reflectOutput, long xorOut) {
			this.width = width;
			this.polynomial = polynomial;
			this.reflectInput = reflectInput;
			this.reflectOutput = reflectOutput;
			this.initValue = initValue;
			this.xorOut = xorOut;
		}
	}

	/**
	 * Mirrors the low dataLen bits, so bit 0 swaps places with bit dataLen-1, and copies bits
	 * above dataLen unchanged; for example, reflectBits(0x01, 8) gives 0x80.
	 */
	private static long reflectBits(long data, int dataLen) {
		long reflection = data;

		for (int bit = 0; bit < dataLen; ++bit) {
			long mask = 1L << (dataLen - bit - 1);

			if ((data & (1L << bit)) != 0)
				reflection |= mask;
			else
				reflection &= ~mask;
		}

		return reflection;
	}

	public static long compute(Parameters parameters, byte[] bytes) {
		long crc = parameters.initValue;
		// mask picks out the register's top bit. For width 64 the shift inside widthMask overflows
		// to zero, and subtracting one still gives all ones.
		long mask = 1L << (parameters.width - 1);
		long widthMask = (mask << 1) - 1L;

		for (int i = 0; i < bytes.length; ++i) {
			byte b = bytes[i];

			long data = b &0xFF;
			if (parameters.reflectInput)
				data = reflectBits(data, 8);

			// Each byte enters at the top of the register (bits 8 to 15 for width 16), which suits
			// the MSB-first shifting below.
			crc ^= ((data) << (parameters.width - 8));

			for (int j = 0; j < 8; ++j) {
				// Bits shifted past the width are not cleared here; they never reach the top-bit
				// test, and the final mask drops them.
				if ((crc & mask) != 0)
					crc = (crc << 1) ^ parameters.polynomial;
				else
					crc <<= 1;
			}
		}

		if (parameters.reflectOutput)
			crc = reflectBits(crc, parameters.width);

		crc ^= parameters.xorOut;

		return (crc & widthMask);

	}
}
