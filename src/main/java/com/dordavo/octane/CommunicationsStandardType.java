// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.dordavo.octane;

/** Regulatory standard a reader runs under. */
public enum CommunicationsStandardType {
	;

	/** The standard with this LLRP code. */
	public static CommunicationsStandardType a(int code) {
		throw new UnsupportedOperationException("scaffold");
	}
}
