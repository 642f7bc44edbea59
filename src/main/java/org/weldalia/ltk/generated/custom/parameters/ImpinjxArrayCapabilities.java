package org.weldalia.ltk.generated.custom.parameters;

import org.weldalia.ltk.generated.parameters.Custom;
import org.weldalia.ltk.types.UnsignedInteger;

/** Vendor custom parameter; LLRPKnownCustom matches it by the pair (t, s) = (vendor, subtype). */
public class ImpinjxArrayCapabilities extends Custom {

	public static final UnsignedInteger t = new UnsignedInteger(25882);
	/**
	 * Subtype 47. This class uses the same vendor value, 25882, as the Dordavo classes.
	 */
	public static final UnsignedInteger s = new UnsignedInteger(47);
}
