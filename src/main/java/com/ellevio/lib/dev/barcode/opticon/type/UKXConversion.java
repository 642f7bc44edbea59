/*
 * Defines two scanner settings, each pairing a two-character command string's bytes (platform
 * default charset) with the label that toString returns.
 */
package com.ellevio.lib.dev.barcode.opticon.type;

public enum UKXConversion {
	ConversionAXDisable("DP".getBytes(),"Conversion A -> X disable"),
	ConversionAXEnable("DQ".getBytes(),"Conversion A -> X enable"),
	;
	
	private byte[] commandBytes;
	private String description;
	
	UKXConversion(byte[] bytes, String description)
	{
		this.commandBytes = bytes;
		this.description = description;
	}
	
	public String toString()
	{
		return description;
	}
}
