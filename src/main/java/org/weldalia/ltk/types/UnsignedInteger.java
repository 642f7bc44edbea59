package org.weldalia.ltk.types;

import java.math.BigInteger;

/** LLRP u32. */
public class UnsignedInteger {

	/**
	 * Kept in a long, so every u32 value fits without turning negative.
	 */
	private final long value;

	/** The value is kept as given. */
	public UnsignedInteger(long value) {
		// No range check: values outside 0..4294967295 are stored as given.
		this.value = value;
	}

	/** The value as an int (bits as they are). */
	public int toInteger() {
		// Narrowing keeps only the low 32 bits, so 4294967295 becomes -1.
		return (int) value;
	}

	/** The value as a BigInteger. */
	public BigInteger toBigInteger() {
		return BigInteger.valueOf(value);
	}

	/** The value as a long. */
	public long toLong() {
		return value;
	}

	/** Equal to another UnsignedInteger of the same value. */
	@Override
	public boolean equals(Object other) {
		// Equality is by value alone, so two separate wrappers of 7 are equal.
		return other instanceof UnsignedInteger && ((UnsignedInteger) other).value == value;
	}

	@Override
	public int hashCode() {
		// Matches equals: equal values give equal hashes.
		return Long.hashCode(value);
	}
}
