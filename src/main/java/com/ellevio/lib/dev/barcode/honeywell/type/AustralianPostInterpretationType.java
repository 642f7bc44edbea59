/*
 * Lists four Australian Post interpretation modes, each tying a numeric code from 0 to 3 to a
 * display label. The label is what toString returns, so printing a constant or concatenating it
 * into a string shows the label, not the constant name.
 */
package com.ellevio.lib.dev.barcode.honeywell.type;

/**
 * Australian PostInterpretation Type
 */
public enum AustralianPostInterpretationType {
	
	/**
	 * Bar Output
	 */
	BarOutput(0, "Bar Output"),

	/**
	 * Numeric N Table
	 */
	NumericNTable(1, "Numeric N Table"),

	/**
	 * Alphanumeric C Table
	 */
	AlphanumericCTable(2, "Alphanumeric C Table"),

	/**
	 * Combination N and C Tables
	 */
	CombinationNandCTables(3, "Combination N and C Tables"),

	;
	
    // //////////////////////////////////////////////////////////////////////////
    // Fields
    // //////////////////////////////////////////////////////////////////////////
	
	private int code;
	private String label;

    // //////////////////////////////////////////////////////////////////////////
    // Constructors
    // //////////////////////////////////////////////////////////////////////////

	private AustralianPostInterpretationType(int code, String label) {
		this.code = code;
		this.label = label;
	}
	
	/**
	 * Returns the label rather than name(), so valueOf(toString()) does not round-trip:
	 * valueOf("Bar Output") finds no constant.
	 */
	@Override
    public String toString() {
        return label;
    }
	
}
