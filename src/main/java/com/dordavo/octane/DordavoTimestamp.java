// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.dordavo.octane;

import java.util.Date;

/** A time reported by the reader. */
public class DordavoTimestamp {

	/** The time as a local date. */
	public Date a() {
		throw new UnsupportedOperationException("scaffold");
	}
}
