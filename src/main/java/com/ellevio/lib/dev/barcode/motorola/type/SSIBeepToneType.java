/*
 * Lists the three beep tone settings, with byte codes 0 to 2, each with a display label that
 * toString returns in place of the constant name.
 */
package com.ellevio.lib.dev.barcode.motorola.type;

public enum SSIBeepToneType {
    High(0, "High Frequency"),
    Medium(1, "Medium Frequency"),
    Low(2, "Low Frequency");

    //== Fields
    private byte code;
    private String label;

    //== Ctors
    private SSIBeepToneType(int code, String label) {
        this.code = (byte)code;
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
