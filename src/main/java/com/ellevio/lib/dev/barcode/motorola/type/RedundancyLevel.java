/*
 * Lists redundancy levels 1 to 4, each with a byte code and a display label, and toString returns
 * the label.
 */
package com.ellevio.lib.dev.barcode.motorola.type;

public enum RedundancyLevel {
    RedundancyLevel1(1, "Redundancy Level 1"),
    RedundancyLevel2(2, "Redundancy Level 2"),
    RedundancyLevel3(3, "Redundancy Level 3"),
    RedundancyLevel4(4, "Redundancy Level 4");

    //== Fields
    private byte code;
    private String label;

    //== Ctors
    private RedundancyLevel(int code, String label) {
        this.code = (byte)code;
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
