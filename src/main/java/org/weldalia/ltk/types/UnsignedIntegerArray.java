package org.weldalia.ltk.types;

/** LLRP u32v. */
public class UnsignedIntegerArray {

	private final long[] values;

	public UnsignedIntegerArray(long... values) {
		// Copied, so later writes to the caller's array do not show here. A call with no arguments
		// gives size 0.
		this.values = values.clone();
	}

	/** Number of elements. */
	public int size() {
		return values.length;
	}

	/** Element at index. */
	public UnsignedInteger get(int index) {
		// A new wrapper on every call. An index outside 0..size()-1 throws.
		return new UnsignedInteger(values[index]);
	}
}
