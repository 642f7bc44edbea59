/*
 * Lists image transfer protocol choices as code and label pairs, with codes 0, 2, 3 and 4. No
 * constant has code 1, so code matches ordinal() only for None.
 */
package com.ellevio.lib.dev.barcode.honeywell.type;

/**
 * Image Protocol Type
 */
public enum ImageProtocolType {
	
	/**
	 * None (RAW)
	 */
	None(0, "None (RAW)"),

	/**
	 * None (Default USE)
	 */
	USE(2, "None (Default USE)"),

	/**
	 * HModem
	 */
	HModem(3, "HModem"),

	/**
	 * HModem Compressed
	 */
	HModemCOmpressed(4, "HModem Compressed"),

	;
	
    // //////////////////////////////////////////////////////////////////////////
    // Fields
    // //////////////////////////////////////////////////////////////////////////
	
	private int code;
	private String label;

    // //////////////////////////////////////////////////////////////////////////
    // Constructors
    // //////////////////////////////////////////////////////////////////////////

	private ImageProtocolType(int code, String label) {
		this.code = code;
		this.label = label;
	}
	
	/**
	 * Returns the label, so None prints as None (RAW) and USE prints as None (Default USE).
	 */
	@Override
    public String toString() {
        return label;
    }
	
}
