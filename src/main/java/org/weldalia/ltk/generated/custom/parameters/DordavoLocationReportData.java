package org.weldalia.ltk.generated.custom.parameters;

import org.weldalia.ltk.generated.parameters.Custom;
import org.weldalia.ltk.types.UnsignedInteger;

/** Vendor custom parameter; LLRPKnownCustom matches it by the pair (r, q) = (vendor, subtype). */
public class DordavoLocationReportData extends Custom {

	public static final UnsignedInteger r = new UnsignedInteger(25882);
	/**
	 * Subtype 62. Vendor 25882 is shared, so this value must stay distinct from the others.
	 */
	public static final UnsignedInteger q = new UnsignedInteger(62);
}
