package com.dordavo.octane;

import org.weldalia.ltk.types.UnsignedShort;

/** Transmit power table row: a = LTK index, b = power in dBm. */
public class TxPowerTableEntry {

	/**
	 * Public and mutable. a starts null and b starts 0 until assigned.
	 */
	public UnsignedShort a;
	public double b;
}
