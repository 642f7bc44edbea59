package org.weldalia.ltk.generated.parameters;

import org.weldalia.ltk.types.UnsignedShort;

/** Lowest and highest inventory search count. */
public class SearchCountRange {

	private final UnsignedShort lowest;
	private final UnsignedShort highest;

	/**
	 * The order is not checked, so lowest may exceed highest if given that way.
	 */
	public SearchCountRange(UnsignedShort lowest, UnsignedShort highest) {
		this.lowest = lowest;
		this.highest = highest;
	}

	/** Lowest count. */
	public UnsignedShort getLowest() {
		return lowest;
	}

	/** Highest count. */
	public UnsignedShort getHighest() {
		return highest;
	}
}
