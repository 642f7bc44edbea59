/*
 * Holds one immutable boolean, read back through toBoolean.
 */
package org.weldalia.ltk.types;

/** LLRP u1. */
public class Bit {

	private final boolean value;

	public Bit(boolean value) {
		this.value = value;
	}

	/** The value. */
	public boolean toBoolean() {
		return value;
	}
}
