/*
 * Lists image formats with numeric codes 0 to 6 and 8, each with a display label that toString
 * returns. No constant uses code 7, so from Bmp on the code and ordinal() differ: Bmp has ordinal
 * 7 but code 8.
 */
package com.ellevio.lib.dev.barcode.honeywell.type;

/**
 * Image Format Type
 */
public enum ImageFormatType {
	
	/**
	 * KIM
	 */
	Kim(0, ""),

	/**
	 * TIFF binary
	 */
	Tiff(1, "TIFF binary"),

	/**
	 * TIFF binary group 4, compressed
	 */
	TiffG4(2, "TIFF binary group 4, compressed"),

	/**
	 * TIFF grayscale
	 */
	TiffGray(3, "TIFF grayscale"),

	/**
	 * Uncompressed Binary
	 */
	UncompBinary(4, "Uncompressed Binary"),

	/**
	 * Uncompressed Grayscale
	 */
	UncompGray(5, "Uncompressed Grayscale"),

	/**
	 * JPEG
	 */
	Jpeg(6, "JPEG"),

	/**
	 * Bitmap
	 */
	Bmp(8, "Bitmap"),

	;
	
    // //////////////////////////////////////////////////////////////////////////
    // Fields
    // //////////////////////////////////////////////////////////////////////////
	
	private int code;
	private String label;

    // //////////////////////////////////////////////////////////////////////////
    // Constructors
    // //////////////////////////////////////////////////////////////////////////

	private ImageFormatType(int code, String label) {
		this.code = code;
		this.label = label;
	}
	
	/**
	 * Returns the display label. For Kim that label is empty, so use name() where a readable
	 * identifier is needed.
	 */
	@Override
    public String toString() {
        return label;
    }
	
}
