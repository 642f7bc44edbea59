/*
 * Pairs a table index with a signed sensitivity offset, both fixed at construction.
 */
package org.weldalia.ltk.generated.parameters;

import org.weldalia.ltk.types.SignedShort;
import org.weldalia.ltk.types.UnsignedShort;

/** Receive sensitivity table row. */
public class ReceiveSensitivityTableEntry {

	private final UnsignedShort index;
	/**
	 * Offset from -80 dBm, so a stored 10 reads as 10 - 80 = -70 dBm, and a negative value falls
	 * below -80 dBm.
	 */
	private final SignedShort sensitivity;

	public ReceiveSensitivityTableEntry(UnsignedShort index, SignedShort sensitivity) {
		this.index = index;
		this.sensitivity = sensitivity;
	}

	/** Index. */
	public UnsignedShort getIndex() {
		return index;
	}

	/** Sensitivity in dB above -80 dBm. */
	public SignedShort getSensitivity() {
		return sensitivity;
	}
}
