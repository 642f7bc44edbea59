/*
 * ISSN conversion off, on, or if possible, each holding command bytes and the toString label.
 */
package com.ellevio.lib.dev.barcode.opticon.type;

public enum ISSNConversion {
    DisableISSNConversion("HN".getBytes(), "Disable ISSN conversion"),
    EnableISSNConversion("HO".getBytes(), "Enable ISSN conversion"),
    /**
     * Code 4V uses a digit prefix, unlike the H prefix of the other two.
     */
    EnableISSNIfPossible("4V".getBytes(), "Enable ISSN if possible");

    private byte[] commandBytes;
    private String description;

    private ISSNConversion(byte[] commandBytes, String description) {
        this.commandBytes = commandBytes;
        this.description = description;
    }

    public String toString() {
        return description;
    }
}
