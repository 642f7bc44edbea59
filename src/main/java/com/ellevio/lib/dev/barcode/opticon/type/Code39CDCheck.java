/*
 * Code 39 CD check toggle, storing command bytes and display text returned by toString.
 */
package com.ellevio.lib.dev.barcode.opticon.type;

public enum Code39CDCheck {
    /**
     * Ordinal 0 here, yet its code is C1, not C0.
     */
    NotCheckCD("C1".getBytes(), "Not check CD"),
    CheckCD("C0".getBytes(), "Check CD");

    private byte[] commandBytes;
    private String description;

    private Code39CDCheck(byte[] commandBytes, String description) {
        this.commandBytes = commandBytes;
        this.description = description;
    }

    public String toString() {
        return description;
    }
}
