// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package org.weldalia.ltk.types;

/** LLRP u16. */
public class UnsignedShort {

	/** The value as an int. */
	public int b() {
		throw new UnsupportedOperationException("scaffold");
	}
}
