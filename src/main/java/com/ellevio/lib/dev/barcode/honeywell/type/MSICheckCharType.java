package com.ellevio.lib.dev.barcode.honeywell.type;

/**
 * MSI Check Character Type
 */
public enum MSICheckCharType {
	
	/**
	 * Validate Type 10, but Don’t Transmit
	 */
	ValidateType10ButDontTransmit(0, "Validate Type 10, but Don’t Transmit"),

	/**
	 * Validate Type 10 and Transmit
	 */
	ValidateType10AndTransmit(1, "Validate Type 10 and Transmit"),

	/**
	 * Validate 2 Type 10 Chars, but Don’t Transmit
	 */
	Validate2Type10CharsButDontTransmit(2, "Validate 2 Type 10 Chars, but Don’t Transmit"),

	/**
	 * Validate 2 Type 10 Chars and Transmit
	 */
	Validate2Type10CharsAndTransmit(3, "Validate 2 Type 10 Chars and Transmit"),

	/**
	 * Validate Type 11 then Type 10 Char, but Don’t Transmit
	 */
	ValidateType11ThenType10CharButDontTransmit(4, "Validate Type 11 then Type 10 Char, but Don’t Transmit"),

	/**
	 * Validate Type 11 then Type 10 Char and Transmit
	 */
	ValidateType11ThenType10CharAndTransmit(5, "Validate Type 11 then Type 10 Char and Transmit"),

	/**
	 * Disable MSI Check Characters
	 */
	DisableMSICheckCharacters(6, "Disable MSI Check Characters"),

	;
	
    // //////////////////////////////////////////////////////////////////////////
    // Fields
    // //////////////////////////////////////////////////////////////////////////
	
	private int code;
	private String label;

    // //////////////////////////////////////////////////////////////////////////
    // Constructors
    // //////////////////////////////////////////////////////////////////////////

	private MSICheckCharType(int code, String label) {
		this.code = code;
		this.label = label;
	}
	
	@Override
    public String toString() {
        return label;
    }
	
}
