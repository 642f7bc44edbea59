/*
 * Three Code 39 output modes, normal, full ASCII, or full ASCII if possible, each with command
 * bytes and a toString label.
 */
package com.ellevio.lib.dev.barcode.opticon.type;

public enum Code39FullASCIIConversion {
    /**
     * Same D5 bytes as Code39ItPharmConversion.NormalCode39.
     */
    NormalCode39("D5".getBytes(), "Normal Code 39"),
    FullASCIICode39("D4".getBytes(), "Full ASCII Code 39"),
    FullASCIICode39IfPossible("+K".getBytes(), "Full ASCII Code 39 if possible");

    private byte[] commandBytes;
    private String description;

    private Code39FullASCIIConversion(byte[] commandBytes, String description) {
        this.commandBytes = commandBytes;
        this.description = description;
    }

    public String toString() {
        return description;
    }
}
