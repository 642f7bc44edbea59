package org.weldalia.ltk.generated.custom.parameters;

import org.weldalia.ltk.generated.parameters.Custom;
import org.weldalia.ltk.types.UnsignedInteger;

/** Vendor custom parameter; LLRPKnownCustom matches it by the pair (n, m) = (vendor, subtype). */
public class DordavoLoopSpec extends Custom {

	public static final UnsignedInteger n = new UnsignedInteger(25882);
	/**
	 * Subtype 33. It is the only discriminator, since the vendor value is the same everywhere.
	 */
	public static final UnsignedInteger m = new UnsignedInteger(33);
}
