// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package org.weldalia.ltk.types;

/** LLRP u32v. */
public class UnsignedIntegerArray {

	/** Number of elements. */
	public int d() {
		throw new UnsupportedOperationException("scaffold");
	}

	/** Element at index. */
	public UnsignedInteger b(int index) {
		throw new UnsupportedOperationException("scaffold");
	}
}
