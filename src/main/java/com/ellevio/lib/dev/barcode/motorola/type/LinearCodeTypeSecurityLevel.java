/*
 * Lists linear code type security levels 1 to 4, each with a byte code equal to its level and a
 * label that toString returns.
 */
package com.ellevio.lib.dev.barcode.motorola.type;

public enum LinearCodeTypeSecurityLevel {
    Level1(1, "Linear Code Type Security Level 1"),
    Level2(2, "Linear Code Type Security Level 2"),
    Level3(3, "Linear Code Type Security Level 3"),
    Level4(4, "Linear Code Type Security Level 4");

    //== Fields
    private byte code;
    private String label;

    //== Ctors
    private LinearCodeTypeSecurityLevel(int code, String label) {
        this.code = (byte)code;
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
