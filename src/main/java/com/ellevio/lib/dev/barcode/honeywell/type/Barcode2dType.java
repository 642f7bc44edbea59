package com.ellevio.lib.dev.barcode.honeywell.type;

/**
 * Symbologies of 2D scans, by the identifier character a scan starts with. The characters are the
 * AIM symbology identifier letters (ISO/IEC 15424); the scanner's own table is not in this tree.
 */
public enum Barcode2dType {

	Code39('A'),
	Code128('C'),
	EanUpc('E'),
	Codabar('F'),
	Code93('G'),
	Interleaved2of5('I'),
	Pdf417('L'),
	QrCode('Q'),
	MaxiCode('U'),
	DataMatrix('d'),
	Gs1DataBar('e'),
	Aztec('z'),
	/** Any character not listed. */
	Unknown('\0'),
	;

	private final char code;

	private Barcode2dType(char code) {
		this.code = code;
	}

	/** The symbology with this identifier character, Unknown for one not listed. */
	public static Barcode2dType fromValue(char code) {
		// Matching is case-sensitive: 'd' is DataMatrix and 'D' is Unknown. '\0' matches Unknown's
		// own code, which gives the same result as an unlisted character.
		for (Barcode2dType type : values()) {
			if (type.code == code) {
				return type;
			}
		}
		return Unknown;
	}
}
