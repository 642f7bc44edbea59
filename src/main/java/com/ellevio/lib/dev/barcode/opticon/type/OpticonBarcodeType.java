// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.ellevio.lib.dev.barcode.opticon.type;

/** Symbologies of Opticon scans. */
public enum OpticonBarcodeType {
	;

	/** The symbology with this type byte. */
	public static OpticonBarcodeType a(byte code) {
		throw new UnsupportedOperationException("scaffold");
	}
}
