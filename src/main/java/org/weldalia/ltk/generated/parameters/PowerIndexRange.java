// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package org.weldalia.ltk.generated.parameters;

import org.weldalia.ltk.types.UnsignedShort;

/** Lowest and highest transmit power index. */
public class PowerIndexRange {

	/** Lowest index. */
	public UnsignedShort e() {
		throw new UnsupportedOperationException("scaffold");
	}

	/** Highest index. */
	public UnsignedShort f() {
		throw new UnsupportedOperationException("scaffold");
	}
}
