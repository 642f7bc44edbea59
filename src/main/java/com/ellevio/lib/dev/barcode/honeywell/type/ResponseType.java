/*
 * Names the response outcomes with codes 0x00, 0x06, 0x05 and 0x15, each stored as a char, with
 * display labels that toString returns. The declaration order does not follow the codes, so
 * ordinal() cannot serve as a code.
 */
package com.ellevio.lib.dev.barcode.honeywell.type;

/**
 * Response Type
 */
public enum ResponseType {
	
	/**
	 * Unknown
	 */
	Unknown(0x00, "Unknown"),

	/**
	 * Success
	 */
	Success(0x06, "Success"),

	/**
	 * Invalid Tag
	 */
	InvalidTag(0x05, "Invalid Tag"),

	/**
	 * Invalid Value
	 */
	InvalidValue(0x15, "Invalid Value"),

	;
	
    // //////////////////////////////////////////////////////////////////////////
    // Fields
    // //////////////////////////////////////////////////////////////////////////
	
	private char code;
	private String label;

    // //////////////////////////////////////////////////////////////////////////
    // Constructors
    // //////////////////////////////////////////////////////////////////////////

	private ResponseType(int code, String label) {
		// Casting to char keeps each code's numeric value. For example, 0x15 becomes the char with
		// value 21.
		this.code = (char) code;
		this.label = label;
	}
	
	@Override
    public String toString() {
        return label;
    }
	
}
