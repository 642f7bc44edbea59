/*
 * Names three inverse-reading modes with codes 0x00 to 0x02 and labels returned by toString. The
 * code is stored as a byte.
 */
package com.ellevio.lib.dev.barcode.honeywell.type;

/**
 * Inverse Type
 */
public enum InverseType {
	
	/**
	 * Regular
	 */
	Regular(0x00, "Regular"),

	/**
	 * Inverse Only
	 */
	InverseOnly(0x01, "Inverse Only"),

	/**
	 * Inverse Autodetect
	 */
	InverseAutodetect(0x02, "Inverse Autodetect"),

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

	private InverseType(int code, String label) {
		// The cast to byte leaves these small codes unchanged. ordinal() equals the code for every
		// constant here.
		this.code = (byte) code;
		this.label = label;
	}
	
	@Override
    public String toString() {
        return label;
    }
	
}
