package com.ellevio.lib.dev.barcode.honeywell.type;

/**
 * GS1 Emulation Type
 */
public enum GS1EmulationType {
	
	/**
	 * GS1 Emulation Off
	 */
	GS1EmulationOff(0, "GS1 Emulation Off"),

	/**
	 * GS1-128 Emulation
	 */
	GS1128Emulation(1, "GS1-128 Emulation"),

	/**
	 * GS1 DataBar Emulation
	 */
	GS1DataBarEmulation(2, "GS1 DataBar Emulation"),

	/**
	 * GS1 Code Expansion Off
	 */
	GS1CodeExpansionOff(3, "GS1 Code Expansion Off"),

	/**
	 * EAN 8 to EAN 13 Conversion
	 */
	EAN8toEAN13Conversion(4, "EAN8 to EAN13 Conversion"),

	;
	
    // //////////////////////////////////////////////////////////////////////////
    // Fields
    // //////////////////////////////////////////////////////////////////////////
	
	private int code;
	private String label;

    // //////////////////////////////////////////////////////////////////////////
    // Constructors
    // //////////////////////////////////////////////////////////////////////////

	private GS1EmulationType(int code, String label) {
		this.code = code;
		this.label = label;
	}
	
	@Override
    public String toString() {
        return label;
    }
	
}
