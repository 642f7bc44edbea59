// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.dordavo.octane;

/** Reader models. */
public enum ReaderModel {
	XArray,
	XArrayEAP,
	XArrayWM,
	XSpan;

	/** The model with this model code. */
	public static ReaderModel a(int code) {
		throw new UnsupportedOperationException("scaffold");
	}
}
