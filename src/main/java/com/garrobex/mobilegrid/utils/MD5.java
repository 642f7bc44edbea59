package com.garrobex.mobilegrid.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 (RFC 1321). calculateMD5 gives a file's digest as hex; an engine instance hashes byte values
 * (held in shorts) from a given initial state of four words instead of the standard one.
 */
public class MD5 {
	/**
	 * Rotation amounts, four per round: round r uses S[4r..4r+3] in turn.
	 */
	private static final int[] S = {7, 12, 17, 22, 5, 9, 14, 20, 4, 11, 16, 23, 6, 10, 15, 21};
	private static final int[] K = new int[64];
	static {
		// K[i] = floor(|sin(i+1)| * 2^32); e.g. K[0] = 0xd76aa478. The long step keeps values
		// above 2^31 as their low 32 bits; a direct int cast would clamp them.
		for (int i = 0; i < 64; i++) K[i] = (int) (long) Math.floor(Math.abs(Math.sin(i + 1)) * 4294967296.0);
	}

	private final int[] state = new int[4];
	private final byte[] block = new byte[64];
	private long count;

	/**
	 * seed needs at least four ints; only the first four are used.
	 */
	public MD5(int[] seed) {
		Init(seed);
	}

	/** The file's MD5 as lower-case hex, or "" when it can't be read. */
	public static String calculateMD5(File file) {
		try (InputStream in = new FileInputStream(file)) {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) digest.update(buffer, 0, n);
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest()) hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		} catch (IOException | NoSuchAlgorithmException e) {
			return "";
		}
	}

	/** Starts a new digest from the four state words given. */
	public void Init(int[] seed) {
		// Init must be called again before reuse, since Final leaves count past the padding.
		System.arraycopy(seed, 0, state, 0, 4);
		count = 0;
	}

	/** Adds the first length values, each one byte. */
	public void Update(short[] data, int length) {
		// Each short is cut to its low eight bits, so 256 hashes like 0.
		for (int i = 0; i < length; i++) add((byte) data[i]);
	}

	private void add(byte b) {
		// count is the byte total; its low six bits are the position in the 64-byte block.
		block[(int) (count++ & 63)] = b;
		if ((count & 63) == 0) transform();
	}

	/** Pads, and gives the 16 digest bytes (0..255). */
	public short[] Final() {
		// The length is taken before padding; e.g. 3 bytes give bits = 24. Padding runs to 56 mod
		// 64, and the 8 length bytes then fill the block.
		long bits = count * 8;
		add((byte) 0x80);
		while ((count & 63) != 56) add((byte) 0);
		for (int i = 0; i < 8; i++) add((byte) (bits >>> (8 * i)));
		short[] digest = new short[16];
		// Output is little-endian: byte 0 is the low byte of state[0].
		for (int i = 0; i < 16; i++) digest[i] = (short) ((state[i / 4] >>> (8 * (i % 4))) & 0xff);
		return digest;
	}

	private void transform() {
		int[] x = new int[16];
		// The block's bytes become sixteen little-endian words.
		for (int i = 0; i < 64; i++) x[i / 4] |= (block[i] & 0xff) << (8 * (i % 4));
		int a = state[0], b = state[1], c = state[2], d = state[3];
		for (int i = 0; i < 64; i++) {
			int f, g;
			if (i < 16) { f = (b & c) | (~b & d); g = i; }
			else if (i < 32) { f = (d & b) | (~d & c); g = (5 * i + 1) % 16; }
			else if (i < 48) { f = b ^ c ^ d; g = (3 * i + 5) % 16; }
			else { f = c ^ (b | ~d); g = (7 * i) % 16; }
			// The registers turn by one each step: a takes d, d takes c, c takes b.
			int t = d;
			d = c;
			c = b;
			b = b + Integer.rotateLeft(a + f + K[i] + x[g], S[(i / 16) * 4 + i % 4]);
			a = t;
		}
		state[0] += a;
		state[1] += b;
		state[2] += c;
		state[3] += d;
	}
}
