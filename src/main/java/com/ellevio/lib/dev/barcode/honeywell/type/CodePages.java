/*
 * Pairs each code page with a numeric code and a display label that toString returns. The
 * declaration order does not follow the codes, which run 1 to 3 and then jump around between 82
 * and 99. So neither ordinal() nor values() order can stand in for the code.
 */
package com.ellevio.lib.dev.barcode.honeywell.type;

/**
 * CodePages
 */
public enum CodePages {
	
	ISO646(1, ""),
	
	ISO2022(2, ""),
	
	CP_Binary(3, "Binary Code page"),
	
	/**
	 * ISO /IEC 646-121 CAN
	 */
	ISO646_121_CAN(95, "ISO /IEC 646-121 CAN"),
	
	/**
	 * ISO /IEC 646-122 CAN
	 */
	ISO646_122_CAN(96, "ISO /IEC 646-122 CAN"),
	
	ISO646_14_JPN(98, ""),
	
	ISO646_57_CHN(99, ""),
	
	/**
	 * Codes drop back here after the earlier 95 to 99, with 87 following 99. Any lookup by code
	 * has to scan values() rather than index by position.
	 */
	ISO646_04_GBR(87, ""),
	
	ISO646_69_FRA(83, ""),
	
	ISO646_21_DEU(84, ""),
	
	ISO646_CH_CHE(86, ""),
	
	ISO646_11_SWE(82, ""),
	
	ISO646_207_IRL(97, ""),
	
	ISO646_08_DNK(88, ""),
	
	ISO646_60_NOR(94, ""),
	
	ISO646_15_ITA(85, ""),
	
	ISO646_16_PRT(92, ""),
	
	ISO646_17_ESP(90, ""),
	
	ISO646_85_ESP(91, ""),
	
	;
	
    // //////////////////////////////////////////////////////////////////////////
    // Fields
    // //////////////////////////////////////////////////////////////////////////
	
	private int code;
	private String label;

    // //////////////////////////////////////////////////////////////////////////
    // Constructors
    // //////////////////////////////////////////////////////////////////////////

	private CodePages(int code, String label) {
		this.code = code;
		this.label = label;
	}
	
	@Override
    public String toString() {
        return label;
    }
	
}
