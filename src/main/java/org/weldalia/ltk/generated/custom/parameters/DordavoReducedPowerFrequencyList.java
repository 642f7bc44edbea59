// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package org.weldalia.ltk.generated.custom.parameters;

import org.weldalia.ltk.generated.parameters.Custom;
import org.weldalia.ltk.types.UnsignedInteger;

/** Vendor custom parameter; LLRPKnownCustom matches it by the pair (p, o). */
public class DordavoReducedPowerFrequencyList extends Custom {

	public static UnsignedInteger p;
	public static UnsignedInteger o;
}
