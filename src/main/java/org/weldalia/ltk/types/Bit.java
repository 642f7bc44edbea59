// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package org.weldalia.ltk.types;

/** LLRP u1. */
public class Bit {

	/** The value. */
	public boolean f() {
		throw new UnsupportedOperationException("scaffold");
	}
}
