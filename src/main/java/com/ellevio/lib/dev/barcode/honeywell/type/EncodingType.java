/*
 * Names four encoding modes with codes 0x00 to 0x03, each with a display label that toString
 * returns. The code is kept as a byte.
 */
package com.ellevio.lib.dev.barcode.honeywell.type;

/**
 * Encoding Type
 */
public enum EncodingType {
	
	/**
	 * Autodiscriminate
	 */
	Autodiscriminate(0x00, "Autodiscriminate"),

	/**
	 * Raw Format
	 */
	RawFormat(0x01, "Raw Format"),

	/**
	 * Alphanumeric Encoding
	 */
	AlphanumericEncoding(0x02, "Alphanumeric Encoding"),

	/**
	 * Numeric Encoding
	 */
	NumericEncoding(0x03, "Numeric Encoding"),
	
	;
	
    // //////////////////////////////////////////////////////////////////////////
    // Fields
    // //////////////////////////////////////////////////////////////////////////
	
	@SuppressWarnings("unused")
	private byte code;
	private String label;

    // //////////////////////////////////////////////////////////////////////////
    // Constructors
    // //////////////////////////////////////////////////////////////////////////

	private EncodingType(int code, String label) {
		// Narrows the int argument to a byte. The values used here, 0x00 to 0x03, fit without
		// change, while a value above 0x7F would wrap to a negative byte.
		this.code = (byte) code;
		this.label = label;
	}
	
	@Override
    public String toString() {
        return label;
    }
	
}
