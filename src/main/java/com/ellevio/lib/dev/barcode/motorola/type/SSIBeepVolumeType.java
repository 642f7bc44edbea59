/*
 * Lists the three beep volume settings, with byte codes 0 to 2 from High to Low, each with a label
 * that toString returns.
 */
package com.ellevio.lib.dev.barcode.motorola.type;

public enum SSIBeepVolumeType {
    High(0, "High"),
    Medium(1, "Medium"),
    Low(2, "Low");

    //== Fields
    private byte code;
    private String label;

    //== Ctors
    private SSIBeepVolumeType(int code, String label) {
        this.code = (byte)code;
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
