/*
 * Wraps the array of fixed frequencies, in kHz, that FrequencyInformation holds beside its hop
 * tables; the getter returns the stored array.
 */
package org.weldalia.ltk.generated.parameters;

import org.weldalia.ltk.types.UnsignedIntegerArray;

/** Fixed frequencies, in kHz. */
public class FixedFrequencyTable {

	private final UnsignedIntegerArray frequencies;

	public FixedFrequencyTable(UnsignedIntegerArray frequencies) {
		this.frequencies = frequencies;
	}

	/** The frequencies. */
	public UnsignedIntegerArray getFrequencies() {
		return frequencies;
	}
}
