package org.weldalia.ltk.generated.custom.parameters;

import org.weldalia.ltk.generated.parameters.Custom;
import org.weldalia.ltk.types.UnsignedInteger;

/** Vendor custom parameter; LLRPKnownCustom matches it by the pair (q, p) = (vendor, subtype). */
public class DordavoDISpec extends Custom {

	public static final UnsignedInteger q = new UnsignedInteger(25882);
	/**
	 * Subtype 63 tells this apart from the other vendor 25882 parameters; keep it unique.
	 */
	public static final UnsignedInteger p = new UnsignedInteger(63);
}
