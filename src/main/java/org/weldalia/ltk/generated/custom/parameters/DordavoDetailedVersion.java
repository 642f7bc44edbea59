// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package org.weldalia.ltk.generated.custom.parameters;

import org.weldalia.ltk.generated.parameters.Custom;
import org.weldalia.ltk.types.UTF8String;
import org.weldalia.ltk.types.UnsignedInteger;

/** Vendor custom parameter; LLRPKnownCustom matches it by the pair (v, u). */
public class DordavoDetailedVersion extends Custom {

	public static UnsignedInteger v;
	public static UnsignedInteger u;

	/** Software version. */
	public UTF8String g() {
		throw new UnsupportedOperationException("scaffold");
	}

	/** Hardware version. */
	public UTF8String h() {
		throw new UnsupportedOperationException("scaffold");
	}
}
