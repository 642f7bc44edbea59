package com.ellevio.lib.dev.barcode.opticon.type;

/**
 * Symbologies of Opticon scans, by the type byte after a scan's data. The bytes are the AIM
 * symbology identifier letters (ISO/IEC 15424); the scanner's own table is not in this tree.
 */
public enum OpticonBarcodeType {

	Code39('A'),
	Telepen('B'),
	Code128('C'),
	EanUpc('E'),
	Codabar('F'),
	Code11('H'),
	Msi('M'),
	Plessey('P'),
	Iata2of5('R'),
	/** Any byte not listed. */
	Unknown(0),
	;

	private final byte code;

	private OpticonBarcodeType(int code) {
		// The cast keeps the low eight bits. Every letter here is below 128, so it compares equal
		// to the byte as read.
		this.code = (byte) code;
	}

	/** The symbology with this type byte, Unknown for one not listed. */
	public static OpticonBarcodeType fromValue(byte code) {
		// Byte 0 matches Unknown's own code, the same result as any unlisted byte.
		for (OpticonBarcodeType type : values()) {
			if (type.code == code) {
				return type;
			}
		}
		return Unknown;
	}
}
