/*
 * Defines two settings, each pairing a two-character command string's bytes, encoded with the
 * platform default charset, with the label toString returns.
 */
package com.ellevio.lib.dev.barcode.opticon.type;

public enum UpcE1Conversion {
	DisableUpcE1("KP".getBytes(),"Disable UPC-E1"),
	EnableUpcE1("KQ".getBytes(),"Ensable UPC-E1"),
	;
	
	private byte[] commandBytes;
	private String description;

	UpcE1Conversion(byte[] bytes, String description)
	{
		this.commandBytes = bytes;
		this.description = description;
	}
	
	public String toString()
	{
		return description;
	}
}
