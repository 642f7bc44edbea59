/*
 * Lists OCR font choices with codes 0 to 5, in the same order as ordinal(). Each has a display
 * label that toString returns.
 */
package com.ellevio.lib.dev.barcode.honeywell.type;

/**
 * OCR Type
 */
public enum OcrType {
	
	/**
	 * All OCR Off
	 */
	OffAll(0, "All OCR Off"),

	/**
	 * OcrA and OcrB carry empty labels, so toString gives no text for either and they print
	 * identically.
	 */
	OcrA(1, ""),

	OcrB(2, ""),

	/**
	 * U.S. Currency
	 */
	USCurrency(3, "U.S. Currency"),

	/**
	 * MICR E-13B
	 */
	MicrE13B(4, "MICR E-13B"),

	/**
	 * SEMI Font
	 */
	SemiFont(5, "SEMI Font"),

	;
	
    // //////////////////////////////////////////////////////////////////////////
    // Fields
    // //////////////////////////////////////////////////////////////////////////
	
	private int code;
	private String label;

    // //////////////////////////////////////////////////////////////////////////
    // Constructors
    // //////////////////////////////////////////////////////////////////////////

	private OcrType(int code, String label) {
		this.code = code;
		this.label = label;
	}
	
	@Override
    public String toString() {
        return label;
    }
	
}
