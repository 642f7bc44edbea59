package org.weldalia.ltk.generated.custom.parameters;

import org.weldalia.ltk.generated.parameters.Custom;
import org.weldalia.ltk.types.UnsignedInteger;

/** Vendor custom parameter; LLRPKnownCustom matches it by the pair (p, o) = (vendor, subtype). */
public class DordavoBeaconConfiguration extends Custom {

	public static final UnsignedInteger p = new UnsignedInteger(25882);
	/**
	 * Subtype 49 tells this apart from the other vendor 25882 parameters; keep it unique.
	 */
	public static final UnsignedInteger o = new UnsignedInteger(49);
}
