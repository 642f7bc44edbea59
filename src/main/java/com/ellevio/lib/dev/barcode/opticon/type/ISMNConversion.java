/*
 * ISMN conversion off, on, or if possible, each pairing command bytes with a toString label.
 */
package com.ellevio.lib.dev.barcode.opticon.type;

public enum ISMNConversion {
    /**
     * IO, IP and IQ run in declaration order, so ordinal and code order agree here.
     */
    DisableISMNConversion("IO".getBytes(), "Disable ISMN conversion"),
    EnableISMNConversion("IP".getBytes(), "Enable ISMN conversion"),
    EnableISMNIfPossible("IQ".getBytes(), "Enable ISMN if possible");

    private byte[] commandBytes;
    private String description;

    private ISMNConversion(byte[] commandBytes, String description) {
        this.commandBytes = commandBytes;
        this.description = description;
    }

    public String toString() {
        return description;
    }
}
