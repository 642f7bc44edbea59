/*
 * Offers the two MSI check digit algorithm choices, with byte codes 0 and 1, each with a display
 * label that toString returns.
 */
package com.ellevio.lib.dev.barcode.motorola.type;

public enum MsiCheckDigitAlgorithm {
    Mod10Mod11 (0, "MOD 10 / MOD11"),
    Mod10Mod10(1, "MOD 10 / MOD10");

    //== Fields
    private byte code;
    private String label;

    //== Ctors
    private MsiCheckDigitAlgorithm(int code, String label) {
        this.code = (byte)code;
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
