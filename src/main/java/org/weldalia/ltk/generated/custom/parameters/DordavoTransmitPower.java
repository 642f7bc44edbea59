// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package org.weldalia.ltk.generated.custom.parameters;

import org.weldalia.ltk.generated.parameters.Custom;
import org.weldalia.ltk.types.UnsignedInteger;

/** Vendor custom parameter; LLRPKnownCustom matches it by the pair (n, m). */
public class DordavoTransmitPower extends Custom {

	public static UnsignedInteger n;
	public static UnsignedInteger m;
}
