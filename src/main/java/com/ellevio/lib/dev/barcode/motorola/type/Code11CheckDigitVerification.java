/*
 * Lists the Code11 check digit verification settings, each holding a byte code from 0 to 2 and a
 * display label that toString returns in place of the constant name.
 */
package com.ellevio.lib.dev.barcode.motorola.type;

public enum Code11CheckDigitVerification {
    Disable (0, "Disable"),
    OneCheckDigit (1, "One Check Digit"),
    TwoCheckDigit (2, "Twn Check Digit");

    //== Fields
    private byte code;
    private String label;

    //== Ctors
    private Code11CheckDigitVerification(int code, String label) {
        this.code = (byte)code;
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
