/*
 * Defines two settings, each pairing a two-character command string's bytes, encoded with the
 * platform default charset, with the label toString returns.
 */
package com.ellevio.lib.dev.barcode.opticon.type;

public enum UpcAEConversion {
	TransmitUPCE("6Q".getBytes(),"Transmit UPC-E"),
	TransmitAsUPCA("6P".getBytes(),"Transmit as UPC-A"),
	;
	
	private byte[] commandBytes;
	private String description;
	
	UpcAEConversion(byte[] bytes, String description)
	{
		this.commandBytes = bytes;
		this.description = description;
	}
	
	public String toString()
	{
		return description;
	}
}
