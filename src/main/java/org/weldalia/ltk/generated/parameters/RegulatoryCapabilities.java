// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package org.weldalia.ltk.generated.parameters;

import org.weldalia.ltk.types.UnsignedShort;

/** Regulatory capabilities of a reader. */
public class RegulatoryCapabilities {

	/** Communications standard code. */
	public UnsignedShort e() {
		throw new UnsupportedOperationException("scaffold");
	}

	/** UHF band capabilities. */
	public UHFBandCapabilities f() {
		throw new UnsupportedOperationException("scaffold");
	}
}
