// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package org.weldalia.ltk.generated.parameters;

import org.weldalia.ltk.types.UnsignedShort;

/** Lowest and highest inventory search count. */
public class SearchCountRange {

	/** Lowest count. */
	public UnsignedShort e() {
		throw new UnsupportedOperationException("scaffold");
	}

	/** Highest count. */
	public UnsignedShort f() {
		throw new UnsupportedOperationException("scaffold");
	}
}
