/*
 * ISBN conversion off, on, or if possible, each with command bytes and the label toString returns.
 */
package com.ellevio.lib.dev.barcode.opticon.type;

public enum ISBNConversion {
    DisableISBNConversion("IB".getBytes(), "Disable ISBN conversion"),
    EnableISBNConversion("IA".getBytes(), "Enable ISBN conversion"),
    /**
     * Code IK is not adjacent to IA and IB.
     */
    EnableISBNIfPossible("IK".getBytes(), "Enable ISBN if possible");

    private byte[] commandBytes;
    private String description;

    private ISBNConversion(byte[] commandBytes, String description) {
        this.commandBytes = commandBytes;
        this.description = description;
    }

    public String toString() {
        return description;
    }
}
