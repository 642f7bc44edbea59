package org.weldalia.ltk.types;

/** LLRP u16. */
public class UnsignedShort {

	/**
	 * Kept in an int, so 0..65535 stays non-negative. No range check is made.
	 */
	private final int value;

	public UnsignedShort(int value) {
		// Any int is accepted and stored as given.
		this.value = value;
	}

	/** The value as an int. */
	public int toInteger() {
		return value;
	}
}
