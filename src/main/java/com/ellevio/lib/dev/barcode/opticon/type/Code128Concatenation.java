/*
 * Code 128 concatenation toggle; each constant keeps command bytes and a label that toString
 * yields.
 */
package com.ellevio.lib.dev.barcode.opticon.type;

public enum Code128Concatenation {
    DisableConcatenation("MP".getBytes(), "Disable concatenation"),
    EnableConcatenation("MO".getBytes(), "Enable concatenation");

    /**
     * Assigned once per constant by the constructor and shared by every use of that constant.
     */
    private byte[] commandBytes;
    private String description;

    private Code128Concatenation(byte[] commandBytes, String description) {
        this.commandBytes = commandBytes;
        this.description = description;
    }

    public String toString() {
        return description;
    }
}
