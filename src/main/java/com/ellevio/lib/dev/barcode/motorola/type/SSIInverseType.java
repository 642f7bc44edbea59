/*
 * Lists the inverse type choices, with byte codes 0 to 2, each with a display label that toString
 * returns instead of the constant name.
 */
package com.ellevio.lib.dev.barcode.motorola.type;

public enum SSIInverseType {
    Regular(0, "Regular"),
    InverseOnly(1, "Inverse Only"),
    InverseAutodetect(2, "Inverse Autodetect");

    //== Fields
    private byte code;
    private String label;

    //== Ctors
    private SSIInverseType(int code, String label) {
        this.code = (byte)code;
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
