/*
 * Lists barcode modules, each with a numeric code and a label returned by toString; None has code
 * 0.
 */
package com.ellevio.lib.system.device.type;

public enum BarcodeModuleType {
	
	None(0, "None"),
	AT1D955M_1(1, "AT1D955M-1"),
	AT2D5X80I_1(2, "AT2D5X80-1"),
	AT2D4710M_1(3, "AT2D4710M-1"),
	AT2DMDI3x00(4, "AT2DMDI-3x00"),
	;
	
	private int code;
	private String label;
	
	private BarcodeModuleType(int code, String label) {
		this.code = code;
		this.label = label;
	}
	
	/**
	 * For example, AT2DMDI3x00 prints as AT2DMDI-3x00.
	 */
	@Override
    public String toString() {
        return this.label;
    }
	
}
