// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.ellevio.lib.dev.rfid.param;

/** An int range, ends included. */
public class RangeValue {

	public RangeValue(int min, int max) {
		throw new UnsupportedOperationException("scaffold");
	}

	public int getMin() {
		throw new UnsupportedOperationException("scaffold");
	}

	public int getMax() {
		throw new UnsupportedOperationException("scaffold");
	}
}
