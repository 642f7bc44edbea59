package org.weldalia.ltk.generated.parameters;

import org.weldalia.ltk.types.UnsignedShort;

/** Lowest and highest transmit power index. */
public class PowerIndexRange {

	private final UnsignedShort lowest;
	private final UnsignedShort highest;

	/**
	 * The order is not checked, so lowest may exceed highest if given that way.
	 */
	public PowerIndexRange(UnsignedShort lowest, UnsignedShort highest) {
		this.lowest = lowest;
		this.highest = highest;
	}

	/** Lowest index. */
	public UnsignedShort getLowest() {
		return lowest;
	}

	/** Highest index. */
	public UnsignedShort getHighest() {
		return highest;
	}
}
