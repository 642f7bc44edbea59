// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package org.weldalia.ltk.generated.custom.parameters;

import org.weldalia.ltk.generated.parameters.Custom;
import org.weldalia.ltk.types.UnsignedInteger;

/** Vendor custom parameter; LLRPKnownCustom matches it by the pair (m, l). */
public class DordavoDirectionDiagnosticData extends Custom {

	public static UnsignedInteger m;
	public static UnsignedInteger l;
}
