/*
 * Lists the three scan angle settings with byte codes 5 to 7, so each code is ordinal() plus five,
 * and toString returns the label.
 */
package com.ellevio.lib.dev.barcode.motorola.type;

public enum SSIScanAngleType {
    Narrow(5, "Narrow Angle"),
    Medium(6, "Medium Angle"),
    Wide(7, "Wide Angle");

    //== Fields
    private byte code;
    private String label;

    //== Ctors
    private SSIScanAngleType(int code, String label) {
        this.code = (byte)code;
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
