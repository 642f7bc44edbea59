package org.weldalia.ltk.generated.parameters;

import org.weldalia.ltk.types.UnsignedIntegerArray;

/** One frequency hop table, in kHz. */
public class FrequencyHopTable {

	private final UnsignedIntegerArray frequencies;

	/**
	 * The array is kept as given, not copied, and may be null.
	 */
	public FrequencyHopTable(UnsignedIntegerArray frequencies) {
		this.frequencies = frequencies;
	}

	/** The frequencies. */
	public UnsignedIntegerArray getFrequencies() {
		return frequencies;
	}
}
