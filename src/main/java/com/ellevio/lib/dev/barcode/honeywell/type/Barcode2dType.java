// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.ellevio.lib.dev.barcode.honeywell.type;

/** Symbologies of 2D scans. */
public enum Barcode2dType {
	;

	/** The symbology with this identifier character. */
	public static Barcode2dType a(char code) {
		throw new UnsupportedOperationException("scaffold");
	}
}
