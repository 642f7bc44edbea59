/*
 * Lists the composite beep modes, each pairing a byte code from 0 to 2 with a display label, and
 * toString returns that label instead of the constant name.
 */
package com.ellevio.lib.dev.barcode.motorola.type;

public enum CompositeBeepMode {
    SingleBeepAfterBothAreDecoded (0, "Single Beep After Both are Decoded"),
    BeepAsEachCodeTypeIsDecoded(1, "Beep as Each Code Type is Decoded"),
    DoubleBeepAfterBothAreDecoded(2, "Double Beep After Both are Decoded");

    //== Fields
    private byte code;
    private String label;

    //== Ctors
    private CompositeBeepMode(int code, String label) {
        this.code = (byte)code;
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
