/*
 * Lists GS1 DataBar Limited security levels 1 to 4, each with a byte code and a display label that
 * toString returns.
 */
package com.ellevio.lib.dev.barcode.motorola.type;

public enum Gs1DataBarLimitedSecurityLevel {

    Level1 (1, "GS1 DataBar Limited Security Level 1"),
    Level2(2, "GS1 DataBar Limited Security Level 2"),
    Level3(3, "GS1 DataBar Limited Security Level 3"),
    Level4(4, "GS1 DataBar Limited Security Level 4");

    //== Fields
    private byte code;
    private String label;

    //== Ctors
    private Gs1DataBarLimitedSecurityLevel(int code, String label) {
        this.code = (byte)code;
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
