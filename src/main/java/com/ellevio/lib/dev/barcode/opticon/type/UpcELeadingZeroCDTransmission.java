/*
 * Defines four UPC-E settings, one for each combination of leading zero and CD transmission, each
 * pairing a two-character command string's bytes with the label that toString returns.
 */
package com.ellevio.lib.dev.barcode.opticon.type;

public enum UpcELeadingZeroCDTransmission {
	UpcENoLeadingZeroTransmitCD("E7".getBytes(),"UPC-E, No leading zero, transmit CD"),
	UpcENoLeadingZeroNotTransmitCD("E9".getBytes(),"UPC-E, No leading zero, not transmit CD"),
	UpcELeadingZeroTransmitCD("E6".getBytes(),"UPC-E, Leading zero, transmit CD"),
	UpcELeadingZeroNotTransmitCD("E8".getBytes(),"UPC-E, Leading zero, not transmit CD"),
	;
	
	/**
	 * The bytes come from String.getBytes with the platform default charset and are fixed per
	 * constant; toString exposes only the description.
	 */
	private byte[] commandBytes;
	private String description;
	
	UpcELeadingZeroCDTransmission(byte[] bytes, String description)
	{
		this.commandBytes = bytes;
		this.description = description;
	}
	
	public String toString()
	{
		return description;
	}
}
