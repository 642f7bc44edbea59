package org.weldalia.ltk.generated.custom.parameters;

import org.weldalia.ltk.generated.parameters.Custom;
import org.weldalia.ltk.types.UnsignedInteger;

/** Vendor custom parameter; LLRPKnownCustom matches it by the pair (s, r) = (vendor, subtype). */
public class DordavoBlockPermalock extends Custom {

	public static final UnsignedInteger s = new UnsignedInteger(25882);
	/**
	 * Subtype 16 tells this apart from the other vendor 25882 parameters; keep it unique.
	 */
	public static final UnsignedInteger r = new UnsignedInteger(16);
}
