/*
 * Defines four UPC-A settings, one for each combination of leading zero and CD transmission, each
 * pairing a two-character command string's bytes with the label that toString returns.
 */
package com.ellevio.lib.dev.barcode.opticon.type;

public enum UpcALeadingZeroCDTransmission {
	UpcANoLeadingZeroTransmitCD("E3".getBytes(),"UPC-A, No leading zero, transmit CD"),
	UpcANoLeadingZeroNotTransmitCD("E5".getBytes(),"UPC-A, No leading zero, not transmit CD"),
	UpcALeadingZeroTransmitCD("E2".getBytes(),"UPC-A, Leading zero, transmit CD"),
	UpcALeadingZeroNotTransmitCD("E4".getBytes(),"UPC-A, Leading zero, not transmit CD"),
	;
	
	/**
	 * The bytes come from String.getBytes with the platform default charset and are fixed per
	 * constant; toString exposes only the description.
	 */
	private byte[] commandBytes;
	private String description;
	
	UpcALeadingZeroCDTransmission(byte[] bytes, String description)
	{
		this.commandBytes = bytes;
		this.description = description;
	}
	
	public String toString()
	{
		return description;
	}
}
