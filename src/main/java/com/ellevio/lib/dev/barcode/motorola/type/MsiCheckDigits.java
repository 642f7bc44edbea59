/*
 * Offers the two MSI check digit count choices, each with a display label that toString returns.
 */
package com.ellevio.lib.dev.barcode.motorola.type;

public enum MsiCheckDigits {
    OneCheckDigit (0, "One MSI Check Digit"),
    TwoCheckDigit (2, "Twn MSI Check Digit");

    //== Fields
    private byte code;
    private String label;

    //== Ctors
    private MsiCheckDigits(int code, String label) {
        this.code = (byte)code;
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
