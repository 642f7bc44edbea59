// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package org.weldalia.ltk.generated.parameters;

import org.weldalia.ltk.types.UnsignedIntegerArray;

/** Fixed frequencies, in kHz. */
public class FixedFrequencyTable {

	/** The frequencies. */
	public UnsignedIntegerArray e() {
		throw new UnsupportedOperationException("scaffold");
	}
}
