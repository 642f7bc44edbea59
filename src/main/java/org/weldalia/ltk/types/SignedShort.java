// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package org.weldalia.ltk.types;

/** LLRP s16. */
public class SignedShort {

	/** The value. */
	public short f() {
		throw new UnsupportedOperationException("scaffold");
	}
}
