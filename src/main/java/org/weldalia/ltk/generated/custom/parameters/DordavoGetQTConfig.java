package org.weldalia.ltk.generated.custom.parameters;

import org.weldalia.ltk.generated.parameters.Custom;
import org.weldalia.ltk.types.UnsignedInteger;

/** Vendor custom parameter; LLRPKnownCustom matches it by the pair (o, n) = (vendor, subtype). */
public class DordavoGetQTConfig extends Custom {

	public static final UnsignedInteger o = new UnsignedInteger(25882);
	/**
	 * Subtype 22 tells this apart from the other vendor 25882 parameters; keep it unique.
	 */
	public static final UnsignedInteger n = new UnsignedInteger(22);
}
