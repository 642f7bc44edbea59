package com.dordavo.octane;

import org.weldalia.ltk.types.UnsignedShort;

/** Receive sensitivity table row: the LTK index and the sensitivity in dBm. */
public class RxSensitivityTableEntry {

	/**
	 * The row's index in the reader's table, kept as the LTK type.
	 */
	public UnsignedShort index;
	public double sensitivityInDbm;
}
