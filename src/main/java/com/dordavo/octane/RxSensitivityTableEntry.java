package com.dordavo.octane;

import org.weldalia.ltk.types.UnsignedShort;

/** Receive sensitivity table row: a = LTK index, b = sensitivity in dBm. */
public class RxSensitivityTableEntry {

	/**
	 * Public and mutable. a starts null and b starts 0 until assigned.
	 */
	public UnsignedShort a;
	public double b;
}
