package com.dordavo.octane;

import org.weldalia.ltk.types.UnsignedShort;

/** Transmit power table row: the LTK index and the power in dBm. */
public class TxPowerTableEntry {

	/**
	 * The row's index in the reader's table, kept as the LTK type.
	 */
	public UnsignedShort index;
	public double powerInDbm;
}
