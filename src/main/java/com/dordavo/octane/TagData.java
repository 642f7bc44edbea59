package com.dordavo.octane;

/** Tag memory contents (EPC, TID, read data) as 16-bit words. */
public class TagData {

	private final short[] words;

	/** No words. */
	public TagData() {
		words = new short[0];
	}

	/** Words from hex digits, four to a word, e.g. "E2801001". */
	public TagData(String hex) {
		if (hex.length() % 4 != 0)
			throw new IllegalArgumentException("Hex length must be a multiple of 4: " + hex);
		words = new short[hex.length() / 4];
		// Each 4-digit group is 0..0xFFFF. The cast wraps anything above 0x7FFF, so "FFFF" is
		// stored as -1.
		for (int i = 0; i < words.length; i++)
			words[i] = (short) Integer.parseInt(hex.substring(4 * i, 4 * i + 4), 16);
	}

	/** The words as upper-case hex, four digits each, without separators. */
	@Override
	public String toString() {
		StringBuilder hex = new StringBuilder(4 * words.length);
		// The 0xFFFF mask undoes the sign, so -1 prints as FFFF again.
		for (short word : words)
			hex.append(String.format("%04X", word & 0xFFFF));
		return hex.toString();
	}
}
