/*
 * Lists the I2of5 check digit verification settings, with byte codes 0 to 2, each with a label
 * that toString returns in place of the constant name.
 */
package com.ellevio.lib.dev.barcode.motorola.type;

public enum I2of5CheckDigitVerification {
    Disable(0, "Disable"),
    UssCheckDigit (1, "USS Check Digit"),
    OpccCheckDigit(2, "OPCC Check Digit");

    //== Fields
    private byte code;
    private String label;

    //== Ctors
    private I2of5CheckDigitVerification(int code, String label) {
        this.code = (byte)code;
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
