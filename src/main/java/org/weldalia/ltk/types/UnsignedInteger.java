// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package org.weldalia.ltk.types;

import java.math.BigInteger;

/** LLRP u32. */
public class UnsignedInteger {

	/** The value as an int (bits as they are). */
	public int b() {
		throw new UnsupportedOperationException("scaffold");
	}

	/** The value as a BigInteger. */
	public BigInteger c() {
		throw new UnsupportedOperationException("scaffold");
	}

	/** The value as a long. */
	public long f() {
		throw new UnsupportedOperationException("scaffold");
	}

	@Override
	public boolean equals(Object other) {
		throw new UnsupportedOperationException("scaffold");
	}

	@Override
	public int hashCode() {
		throw new UnsupportedOperationException("scaffold");
	}
}
