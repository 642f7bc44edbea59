/*
 * Maps code page choices to numeric codes, each paired with a display label that toString returns.
 * The base pages use 1 to 3 and the ISO 2022 national variants use 81 to 90.
 */
package com.ellevio.lib.dev.barcode.honeywell.type;

/**
 * Code Page Type
 */
public enum CodePageType {
	
	/**
	 * CP ISO646
	 */
	CP_ISO646(1, "CP ISO646"),

	/**
	 * ISO 2022
	 */
	ISO2022(2, "ISO 2022"),

	/**
	 * CP Binary
	 */
	CP_Binary(3, "CP Binary"),

	/**
	 * This and several other constants carry an empty label, so toString on them yields no text.
	 * Compare the constants themselves or use name() to tell them apart.
	 */
	ISO2022_25_Fra(81, ""),

	ISO2022_11_Swe(82, ""),

	ISO2022_69_Fra(83, ""),

	ISO2022_11_Ger(84, ""),

	ISO2022_11_Ita(85, ""),

	ISO2022_11_Swi(86, ""),

	/**
	 * ISO 2022 11_UK
	 */
	ISO2022_11_UK(87, "ISO 2022 11 UK"),

	ISO2022_11_Dan(88, ""),

	ISO2022_11_Nor(89, ""),

	ISO2022_11_Spa(90, ""),

	;
	
    // //////////////////////////////////////////////////////////////////////////
    // Fields
    // //////////////////////////////////////////////////////////////////////////
	
	private int code;
	private String label;

    // //////////////////////////////////////////////////////////////////////////
    // Constructors
    // //////////////////////////////////////////////////////////////////////////

	private CodePageType(int code, String label) {
		this.code = code;
		this.label = label;
	}
	
	@Override
    public String toString() {
        return label;
    }
	
}
