/*
 * Lists RFID modules, each with a numeric code and a label that toString returns.
 */
package com.ellevio.lib.system.device.type;

public enum RfidModuleType {
	
	None(0, "None"),
	I900MA(1, "I900MA"),
	AT6EM_1(2, "AT6EM-1"),
	AT9200P_1(3, "AT9200P-1"),
	ATX00S_1(4, "ATX00S-1"),
	;
	
	private int code;
	private String label;
	
	private RfidModuleType(int code, String label) {
		this.code = code;
		this.label = label;
	}
	
	/**
	 * For example, AT9200P_1 prints as AT9200P-1.
	 */
	@Override
    public String toString() {
        return this.label;
    }
	
}
