/*
 * Offers the two power modes, byte code 0 for Continuous and 1 for Low, each with a label that
 * toString returns.
 */
package com.ellevio.lib.dev.barcode.motorola.type;

public enum SSIPowerMode {
    Continuous(0, "Continuos Power"),
    Low(1, "Low Power");

    //== Fields
    private byte code;
    private String label;

    //== Ctors
    private SSIPowerMode(int code, String label) {
        this.code = (byte)code;
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
