/*
 * Codabar space insertion toggle; each constant carries its command bytes and the description that
 * toString returns.
 */
package com.ellevio.lib.dev.barcode.opticon.type;

public enum CodabarSpaceInsertion {
    /**
     * Disable comes first, so values()[0] is DisableSpaceInsertion with code HE.
     */
    DisableSpaceInsertion("HE".getBytes(), "Disable space insertion"),
    EnableSpaceInsertion("HD".getBytes(), "Enable space insertion");

    private byte[] commandBytes;
    private String description;

    private CodabarSpaceInsertion(byte[] commandBytes, String description) {
        this.commandBytes = commandBytes;
        this.description = description;
    }

    public String toString() {
        return description;
    }
}
