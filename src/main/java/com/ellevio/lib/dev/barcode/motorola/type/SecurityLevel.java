/*
 * Lists security levels 0 to 3, each with a byte code equal to both its level and its ordinal(),
 * plus a display label that toString returns.
 */
package com.ellevio.lib.dev.barcode.motorola.type;

public enum SecurityLevel {

    SecurityLevel0 (0, "Security Level 0"),
    SecurityLevel1 (1, "Security Level 1"),
    SecurityLevel2 (2, "Security Level 2"),
    SecurityLevel3 (3, "Security Level 3");

    //== Fields
    private byte code;
    private String label;

    //== Ctors
    private SecurityLevel(int code, String label) {
        this.code = (byte)code;
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }

}
