/*
 * Code 39 concatenation toggle; each constant pairs command bytes with the label toString shows.
 */
package com.ellevio.lib.dev.barcode.opticon.type;

public enum Code39Concatenation {
    /**
     * Plus-prefixed code; getBytes gives two bytes under an ASCII-compatible charset.
     */
    DisableConcatenation("+M".getBytes(), "Disable concatenation"),
    EnableConcatenation("+L".getBytes(), "Enable concatenation");

    private byte[] commandBytes;
    private String description;

    private Code39Concatenation(byte[] commandBytes, String description) {
        this.commandBytes = commandBytes;
        this.description = description;
    }

    public String toString() {
        return description;
    }
}
