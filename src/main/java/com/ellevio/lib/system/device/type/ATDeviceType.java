/*
 * Lists the known device models, each with a numeric code and a display label that toString
 * returns instead of the constant name.
 */
package com.ellevio.lib.system.device.type;

public enum ATDeviceType {

	Unknown(0, "UNKNOWN"),
	AT911(1, "AT911"),
	AT911N(2, "AT911N"),
	AT511(3, "AT511"),
	AT311(4, "AT311"),
	AT312(5, "AT312"),
	AT911_HILTI_US(6, "AT911(HILTI[US])"),
	AT911_HILTI_EU(7, "AT911(HILTI[EU])"),
	XCRF1003(8, "XCRF1003 (INVENGO)"),
	AT911N_HILTI_US(9, "AT911N(HILTI[US])"),
	AT911N_HILTI_EU(10, "AT911N(HILTI[EU])"),
	AT870A(11, "AT870A")
	;

	private final int code;
	private final String label;

	private ATDeviceType(int code, String label) {
		this.code = code;
		this.label = label;
	}

	/**
	 * For example, AT911_HILTI_US prints as AT911(HILTI[US]).
	 */
	@Override
    public String toString() {
        return this.label;
    }
	
}
