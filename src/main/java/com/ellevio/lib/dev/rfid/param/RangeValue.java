/*
 * Holds an int range fixed at construction, with both ends readable through getters.
 */
package com.ellevio.lib.dev.rfid.param;

/** An int range, ends included. */
public class RangeValue {

	private final int min;
	private final int max;

	public RangeValue(int min, int max) {
		this.min = min;
		this.max = max;
	}

	public int getMin() {
		return this.min;
	}

	public int getMax() {
		return this.max;
	}
}
