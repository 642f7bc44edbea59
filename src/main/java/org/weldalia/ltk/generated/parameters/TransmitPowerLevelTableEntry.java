package org.weldalia.ltk.generated.parameters;

import org.weldalia.ltk.types.SignedShort;
import org.weldalia.ltk.types.UnsignedShort;

/** Transmit power level table row. */
public class TransmitPowerLevelTableEntry {

	private final UnsignedShort index;
	private final SignedShort power;

	public TransmitPowerLevelTableEntry(UnsignedShort index, SignedShort power) {
		this.index = index;
		this.power = power;
	}

	/** Index. */
	public UnsignedShort getIndex() {
		return index;
	}

	/** Power in hundredths of a dBm. */
	public SignedShort getPower() {
		// A value of 3000 stands for 30.00 dBm.
		return power;
	}
}
