/*
 * Lists the trigger modes, each with a byte code and a label that toString returns. The codes are
 * 0, 2, 4, 7 and 8, so they do not follow ordinal().
 */
package com.ellevio.lib.dev.barcode.motorola.type;

public enum SSITriggerMode {
    Level(0, "Level"),
    Pulse(2, "Pulse"),
    Continuous(4, "Continuous"),
    Blinking(7, "Blinking"),
    Host(8, "Host");

    //== Fields
    private byte code;
    private String label;

    //== Ctors
    private SSITriggerMode(int code, String label) {
        this.code = (byte)code;
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
