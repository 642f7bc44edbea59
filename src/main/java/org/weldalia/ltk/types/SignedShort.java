/*
 * Holds one immutable Java short, so values run from -32768 to 32767.
 */
package org.weldalia.ltk.types;

/** LLRP s16. */
public class SignedShort {

	private final short value;

	public SignedShort(short value) {
		this.value = value;
	}

	/** The value. */
	public short toShort() {
		return value;
	}
}
