/*
 * Lists the choices for handling UPC/EAN supplementals, each with a byte code and a display label
 * that toString returns in place of the constant name.
 */
package com.ellevio.lib.dev.barcode.motorola.type;

public enum DecodeUpcEanSupplementals {
    Ignore (0, "Ignore UPC/EAN With Supplementals"),
    Decode(1, "Decode UPC/EAN With Supplementals"),
    Autodiscriminate(2, "Autodiscriminate UPC/EAN Supplementals"),
    Smart(3, "Enable Smart Supplemental Mode"),
    Code37X(4, "Enable 378/379 Supplemental Mode"),
    Code978(5, "Enable 978 Supplemental Mode");

    //== Fields
    private byte code;
    private String label;

    //== Ctors
    private DecodeUpcEanSupplementals(int code, String label) {
        this.code = (byte)code;
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
